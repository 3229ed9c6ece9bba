package com.syrivex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import okhttp3.mockwebserver.MockWebServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app: the init-server stand-in, then MainActivity under Robolectric on a device with
 * OpenGL ES 2.0. Once the engine has been started with the init server's url, it plays the game's
 * side from the file named by -Dgame, one J2N message a line. The app's log lines, the N2J replies
 * among them, are printed as they come, and the loading text after each message. A share screen
 * that a message starts is closed as shared. Run alone: mvn -q test -Dtest=Launch -Dgame=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        MockWebServer server = InitServer.start();
        MainActivityTest.playGlEs2Device();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView percent = activity.findViewById(R.id.id_loading_text);
        final String started = "initialize " + InitServer.gameUrl(server);
        MainActivityTest.waitFor(() -> MainActivityTest.count("EgretNativeAndroid", started) > 0);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("game")))) {
            if (!line.trim().isEmpty()) {
                System.out.println("J2N " + line);
                EgretNativeAndroid.current().callFromGame("J2N", line);
                shadowOf(Looper.getMainLooper()).idle();
                // the share screen, when one was started, is closed as shared
                ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
                if (share != null && share.requestCode >= 0) {
                    System.out.println("share screen: RESULT_OK");
                    shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, null);
                }
                System.out.println("loading " + percent.getText());
            }
        }
        server.shutdown();
    }
}
