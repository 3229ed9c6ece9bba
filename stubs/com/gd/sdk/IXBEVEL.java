// Stand-in for the game SDK (start, sign-in, member centre, customer service, billing and event
// recording: services not rebuilt here). It signs in at once with a new session, answers every
// purchase unpaid, shows plain dialogs, and writes what it is given to the log under "IXBEVEL".
package com.gd.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;
import com.gd.sdk.listener.GamedreamerCheckServerListener;
import com.gd.sdk.listener.GamedreamerLoginListener;
import com.gd.sdk.listener.GamedreamerMemberListener;
import com.gd.sdk.listener.GamedreamerPayListener;
import com.gd.sdk.listener.GamedreamerStartListener;

import java.util.Map;
import java.util.UUID;

/**
 * Start, sign-in and server check each call their listener before returning, and sign-in passes a
 * null server with its new user. The purchase answer is posted to the main looper, so it arrives
 * only once that looper runs. The member centre reports a logout only when its Log out button is
 * pressed.
 */
public class IXBEVEL {
    private static final String TAG = "IXBEVEL";

    public static void gamedreamerStart(Activity activity, GamedreamerStartListener listener) {
        Log.i(TAG, "start");
        listener.onSuccess();
    }

    public static void gamedreamerLogin(Activity activity, GamedreamerLoginListener listener) {
        User user = new User(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        Log.i(TAG, "login " + user.getSessionId());
        listener.onLogin(user, null);
    }

    public static void gamedreamerCheckServer(Activity activity, Map<String, String> params, GamedreamerCheckServerListener listener) {
        Server server = new Server(params.get("serverCode"));
        Log.i(TAG, "checkServer " + server);
        listener.onCheckServer(server);
    }

    public static void gamedreamerStartGameForEventRecorded(Activity activity) {
        Log.i(TAG, "startGame recorded");
    }

    public static void gamedreamerNewRoleName(Activity activity, String roleId, String roleName) {
        Log.i(TAG, "newRole " + roleId + " " + roleName);
    }

    public static void gamedreamerSaveRoleName(Activity activity, String roleId, String roleName, String roleLevel) {
        Log.i(TAG, "saveRole " + roleId + " " + roleName + " " + roleLevel);
    }

    /** No billing here: every purchase answers unpaid, later on the main thread as a billing screen would. */
    public static void gamedreamerSinglePay(Activity activity, Map<String, String> params, final GamedreamerPayListener listener) {
        Log.i(TAG, "pay " + params + " unpaid");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPayResult(false, 0);
            }
        });
    }

    public static void gamedreamerMemberCenter(final Activity activity, final GamedreamerMemberListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Member centre")
                .setPositiveButton("Log out", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gamedreamerLogout(activity);
                        listener.onLogout();
                    }
                })
                .setNegativeButton("Close", null)
                .show();
    }

    public static void gamedreamerLogout(Activity activity) {
        Log.i(TAG, "logout");
    }

    public static Dialog gamedreamerCs(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle("Customer service")
                .setNegativeButton("Close", null)
                .create();
    }

    public static void gamedreamerEvent(Activity activity, String event, Map<String, Object> values) {
        Log.i(TAG, "event " + event + " " + values);
    }
}
