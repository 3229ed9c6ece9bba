/*
 * Hosts an Egret native game engine in a portrait, screen-on activity and bridges it to the
 * IXBEVEL SDK for login, payments, server checks, sharing and event tracking. Startup is gated on
 * IXBEVEL.gamedreamerStart: its success shows the splash image, sends an async HTTP init request
 * for the game url and status, and registers the engine's callback interfaces. A good init
 * response runs initialize, which loads the url into the engine and swaps its root view into the
 * content layout, hidden until the game sends closeLoading. Messages from the game arrive on J2N
 * as JSON with event, data and err; most replies go back on N2J in the same envelope with data
 * edited. Request, engine and bridge failures route to a retry dialog that restarts the engine and
 * registers the interfaces again.
 */
package com.syrivex;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gd.sdk.IXBEVEL;
import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;
import com.gd.sdk.listener.GamedreamerCheckServerListener;
import com.gd.sdk.listener.GamedreamerLoginListener;
import com.gd.sdk.listener.GamedreamerMemberListener;
import com.gd.sdk.listener.GamedreamerPayListener;
import com.gd.sdk.listener.GamedreamerStartListener;
import com.ixbevel.GDTwitterSDK;
import com.ixbevel.dto.GDTwitterShareResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single screen that owns the engine instance, the loading overlay views and the state of the last
 * bridge message; every reply to the game goes through the N2J interface.
 */
public class MainActivity extends Activity {
    private final String TAG = "MainActivity";

    public static final String appState = "state";
    public static final String appError = "error";
    /**
     * State values matched in handleStateEvent, where they are only logged.
     */
    public static final String stateEngineStarted = "starting";
    public static final String stateEngineRunning = "running";
    /**
     * Error values matched in handleErrorEvent; each of these three opens the retry dialog.
     */
    public static final String errorIndexLoadFailed = "load";
    public static final String errorJSLoadFailed = "start";
    public static final String errorJSCorrupted = "stopRunning";

    /**
     * Created once in onCreate and reused across restarts: every restart path calls exitGame and
     * then initialize on this same instance.
     */
    private EgretNativeAndroid nativeAndroid;
    /**
     * Null until the first initialize; each initialize removes the current one from rl_content and
     * adds the engine's root in its place.
     */
    private FrameLayout rootLayout = null;

    private RelativeLayout rl_content;

    private ImageView id_loading_image;

    private TextView id_loading_text;
    private ProgressBar id_loading_progress;

    /**
     * Made visible on each initialize; hideLoadingView does not touch it and only reveals the
     * engine root.
     */
    private LinearLayout id_loading_lin;

    // Twitter
    private int TWITTER_SHARE_REQUEST_CODE = 2;

    private static final String petitionVersion = "1000001";
    /**
     * Sent as the version query parameter of the init request.
     */
    private static final String formalVersion = "1000000";
    /**
     * Base address for the init request. The version, platform and language query parameters are
     * added in reQuestFormalUrlApi. The system property "initUrl" replaces it.
     */
    private String mUrl = System.getProperty("initUrl", "https://api.game.example/pack/init/packageName/com.example.game.android");

    /**
     * Filled from the init response. url stays null until a response parses, and showDialog and
     * reloadGame check it to choose between re-requesting and re-initializing; both values are
     * echoed to the game on jqInit.
     */
    private String url, status;

    //-------------communicate with native and egret
    private JSONObject messageObject;
    /**
     * Hold the most recent J2N message and are replaced by each one; onActivityResult builds the
     * jqFbShare reply from whatever they hold when the share result comes back.
     */
    private JSONObject dataObject;
    private String event;

    // main-thread handler
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout and views are bound first, the engine is created and
        // checked, its config is set, and only then is the SDK started, whose success triggers
        // everything else.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        rl_content = findViewById(R.id.content);
        id_loading_image = findViewById(R.id.id_loading_image);
        id_loading_text = findViewById(R.id.id_loading_text);
        id_loading_progress = findViewById(R.id.id_loading_progress);
        id_loading_lin = findViewById(R.id.id_loading_lin);



        // 创建native对象
        nativeAndroid = new EgretNativeAndroid(this);

        // 检查运行环境是否支持OpenGL ES 2.0
        if (!nativeAndroid.checkGlEsVersion()) {
            // Returning here leaves the SDK unstarted, so no init request is sent and no game is
            // loaded.
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        /**
         * 设置egret信息
         */
        nativeAndroid.config.useCutout = true;
        // Engine config is set before any initialize call reads it, and it stays the same across
        // later restarts.
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;

        // The game load waits for the SDK start. On success the interfaces are registered right
        // after the async request is sent, so they are in place before initialize can run.
        IXBEVEL.gamedreamerStart(this, new GamedreamerStartListener() {
            @Override
            public void onSuccess() {
                showView();
                reQuestFormalUrlApi();
                setExternalInterfaces();
            }

            @Override
            public void onExit() {
                // Ends the whole process rather than just finishing the activity.
                System.exit(0);
            }
        });
    }

    /**
     * 请求游戏正式地址
     */
    private void reQuestFormalUrlApi() {
        // A new client is built on each call, including every retry from the dialog.
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(mUrl).newBuilder();         //解析网络请求地址的
        // On an English-locale device the query becomes
        // version=1000000&platform=android&sysLanguage=en on top of mUrl.
        urlBuilder.addQueryParameter("version", formalVersion);
        urlBuilder.addQueryParameter("platform", "android");
        urlBuilder.addQueryParameter("sysLanguage", Locale.getDefault().getLanguage());
        builder.url(urlBuilder.build());
        Call call = client.newCall(builder.build());
        // OkHttp runs these callbacks on a background thread, so UI work is posted with
        // runOnUiThread, and initialize posts itself.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-successful HTTP status is taken as a failed request: the body is closed
                // and the retry dialog is shown.
                if (response.isSuccessful()) {
                    // ResponseBody.string() reads the whole body and closes it, so only the
                    // failure branch needs an explicit close.
                    String string = response.body().string();
                    try {
                        // response carries "url" and "status"
                        JSONObject jsonObject = new JSONObject(string);
                        // getString throws if "url" or "status" is missing; the retry dialog is
                        // then shown instead of initialize.
                        url = jsonObject.getString("url");
                        status = jsonObject.getString("status");
                        // url and status are both assigned before initialize, so the engine loads
                        // the new url and jqInit replies carry the matching status.
                        initialize();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse errors reuse the failure path, so bad JSON shows the same retry
                        // dialog as a network error.
                        onFailure(call, new IOException(e));
                    }
                } else {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    private void showView() {
        Resources res = getResources();
        // Loads the splash drawable into the loading image; CENTER_CROP fills the view and trims
        // whatever overflows.
        Drawable gd = res.getDrawable(R.mipmap.hw_jp_loading);
        id_loading_image.setImageDrawable(gd);
        id_loading_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }


    /**
     * This is the retry dialog. OK stops the engine, resets the loading bar, re-initializes once a
     * URL is known or else sends the init request again, and registers the interfaces again.
     */
    private void showDialog() {
        // Only the OK action is wired; the dialog has no listener for any other choice.
        final GdDialogView dialogView = new GdDialogView(MainActivity.this);
        dialogView.setDialogListener(new GdDialogView.DialogListener() {
            @Override
            public void onOk() {
                // The bar and its text are reset to 0% together with the engine stop, so a restart
                // starts its progress from zero.
                if (nativeAndroid != null) {
                    nativeAndroid.exitGame();
                    id_loading_progress.setProgress(0);
                    id_loading_text.setText("0%");
                }
                // If no init response has parsed yet, there is no url to load, so the request is
                // sent again instead.
                if (url != null) {
                    initialize();
                } else {
                    reQuestFormalUrlApi();
                }
                // Every restart path calls this again after exitGame, so the handlers are
                // registered on the restarted engine.
                setExternalInterfaces();
            }
        });
        dialogView.show();
        // The dialog cannot be dismissed by an outside tap; it stays until OK is pressed.
        dialogView.setCanceledOnTouchOutside(false);
    }

    /**
     * Posted to the UI thread because it is called from OkHttp and from bridge callbacks. The
     * engine root is added hidden, in place of the one added before, and stays hidden until
     * closeLoading.
     */
    private void initialize() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When loading the url fails, the dialog is shown and the view swap below still
                // runs.
                if (!nativeAndroid.initialize(url)) {
                    showDialog();
                }
                // Removing the previous root first keeps repeated restarts from stacking engine
                // views in rl_content.
                rl_content.removeView(rootLayout);
                rootLayout = nativeAndroid.getRootFrameLayout();
                // Hidden until the game sends closeLoading, which calls hideLoadingView.
                rootLayout.setVisibility(View.INVISIBLE);
                id_loading_lin.setVisibility(View.VISIBLE);

                rl_content.addView(rootLayout);
            }
        });
    }


    /**
     * Only reveals the engine root; the loading views are left as they are.
     */
    private void hideLoadingView() {
        rootLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the engine with the activity; onResume resumes it.
        nativeAndroid.pause();
        // Keeps the soft keyboard hidden when the activity comes back.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not close the activity; the game gets
        // {"event":"modoOnEvent","data":{"event":"btnBack"},"err":""} on N2J and decides what to
        // do.
        try {
            JSONObject dataObject = new JSONObject();
            dataObject.put("event", "btnBack");

            JSONObject messageObject = new JSONObject();
            messageObject.put("event", "modoOnEvent");
            messageObject.put("data", dataObject);
            messageObject.put("err", "");

            String backMessage = messageObject.toString();
            if (nativeAndroid != null) {
                nativeAndroid.callExternalInterface("N2J", backMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the external interface function
     */
    private void setExternalInterfaces() {
        //Set callback function,name is "@onError","@onState","LOG","J2N"
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    // The engine sends JSON such as {"error":"load"}; the value picks a case in
                    // handleErrorEvent. Unparseable messages are logged and return before the raw
                    // message is logged.
                    JSONObject object = new JSONObject(message);
                    String appErrorLog = object.getString(appError);
                    handleErrorEvent(appErrorLog);

                } catch (JSONException e) {
                    Log.e(TAG, "onError message failed to analyze");
                    return;
                }
                Log.e(TAG, "Native get onError message: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    // Same shape as @onError with the "state" key. Unlike @onError, a parse
                    // failure still falls through to the raw-message log.
                    JSONObject object = new JSONObject(message);
                    String appStateLog = object.getString(appState);
                    handleStateEvent(appStateLog);

                } catch (JSONException e) {
                    Log.e(TAG, " onState message failed to analyze");
                }
                Log.e(TAG, "Native get onState message: " + message);
            }
        });

        nativeAndroid.setExternalInterface("LOG", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Debug-logs the game's text as is, with no parsing or reply.
                Log.d(TAG, "callback() called with: s = [" + message + "]");
            }
        });

        nativeAndroid.setExternalInterface("J2N", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String j2nMessage) {
                // Any exception below, such as a missing key, a bad number or a failing call, is
                // caught at the end and printed, so that message gets no reply.
                try {
                    /*
                     * event:表示主事件類型
                     * data:表示事件內容，類型爲JSON對象
                     * err:表示  業務類型，用於區別不同業務
                     * */
                    messageObject = new JSONObject(j2nMessage);
                    // getString and getJSONObject throw when event or data is missing, so such
                    // messages are dropped before the switch.
                    event = messageObject.getString("event");
                    dataObject = messageObject.getJSONObject("data");


                    // Events not listed here do nothing and get no reply.
                    switch (event) {
                        case "jqInit":
                            // The url and status from the init response are added to the game's
                            // own data and sent back in the same envelope.
                            dataObject.put("url", url);
                            dataObject.put("status", status);
                            messageObject.put("data", dataObject);
                            String message = messageObject.toString();
                            if (nativeAndroid != null) {
                                nativeAndroid.callExternalInterface("N2J", message);
                            }
                            //url地址返回 url
                            //status id设置 status
                            break;
                        case "jqLogin":

                            // The reply is built from this message, not from the shared fields,
                            // which a later J2N message replaces. The same holds below.
                            final JSONObject loginMessage = messageObject;
                            final JSONObject loginData = dataObject;
                            // Opens the SDK login. On success the session id and token are added
                            // to the original data and sent back on N2J.
                            IXBEVEL.gamedreamerLogin(MainActivity.this, new GamedreamerLoginListener() {
                                @Override
                                public void onLogin(User user, Server server) {

                                    String sessionid = user.getSessionId();
                                    String token = user.getToken();

                                    String callResultMessage = null;

                                    try {

                                        loginData.put("sessionid", sessionid);//返回sessionid
                                        loginData.put("token", token);//返回token
                                        loginMessage.put("data", loginData);
                                        callResultMessage = loginMessage.toString();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (nativeAndroid != null) {
                                        nativeAndroid.callExternalInterface("N2J", callResultMessage);
                                    }
                                }
                            });
                            break;
//                 {"event":"jqCheckServer","err":"hw_jp","data":{"serverCode":"600"}};
                        case "jqCheckServer":

                            HashMap<String, String> hashMap = new HashMap<>();
                            // With data {"serverCode":"600"}, the SDK gets serverCode=600, and the
                            // reply data becomes {"status":"success"} once the check returns.
                            hashMap.put("serverCode", dataObject.getString("serverCode"));//serverCode
                            final JSONObject checkMessage = messageObject;
                            final JSONObject checkData = dataObject;
                            IXBEVEL.gamedreamerCheckServer(MainActivity.this, hashMap, new GamedreamerCheckServerListener() {
                                @Override
                                public void onCheckServer(Server server) {

                                    String message = null;
                                    // 获取服务器的状态
                                    try {

                                        // The server code is removed and a success status added;
                                        // this callback then records the start-game event with the
                                        // SDK after replying.
                                        checkData.remove("serverCode");//服务器Id
                                        checkData.put("status", "success");//是否成功
                                        checkMessage.put("data", checkData);
                                        message = checkMessage.toString();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (nativeAndroid != null) {
                                        nativeAndroid.callExternalInterface("N2J", message);
                                    }

                                    // 进入游戏埋点
                                    IXBEVEL.gamedreamerStartGameForEventRecorded(MainActivity.this);
                                }
                            });
                            break;
                        case "jqRoleCreate":
                            // The SDK call needs both roleID and Rolename; if either is missing,
                            // getString throws before the call and no reply is sent.
                            IXBEVEL.gamedreamerNewRoleName(MainActivity.this, dataObject.getString("roleID"), dataObject.getString("Rolename"));
                            // The reply echoes the data minus the role fields, so any other keys
                            // the game sent come back unchanged.
                            dataObject.remove("roleID");//角色id
                            dataObject.remove("Rolename");//角色名
                            messageObject.put("data", dataObject);
                            String roleCreateMessage = messageObject.toString();
                            if (nativeAndroid != null) {
                                nativeAndroid.callExternalInterface("N2J", roleCreateMessage);
                            }
                            break;
                        case "jqRoleSelection":

                            // Same as jqRoleCreate, plus rolelevel; all three are removed before
                            // the reply.
                            IXBEVEL.gamedreamerSaveRoleName(MainActivity.this, dataObject.getString("roleID"), dataObject.getString("Rolename"), dataObject.getString("rolelevel"));

                            dataObject.remove("roleID");//角色id
                            dataObject.remove("Rolename");//角色名
                            dataObject.remove("rolelevel");//角色等级
                            messageObject.put("data", dataObject);
                            String roleSelectionMessage = messageObject.toString();
                            if (nativeAndroid != null) {
                                nativeAndroid.callExternalInterface("N2J", roleSelectionMessage);
                            }
                            break;
                        case "runProgress":
                            // Both values arrive as strings and are parsed. A non-numeric value,
                            // or a total of 0 in the division, throws into the outer catch and the
                            // bar is left as it was.
                            int total = Integer.parseInt(dataObject.getString("total"));
                            int cur = Integer.parseInt(dataObject.getString("cur"));
                            // The bar shows cur of total in percent, e.g. total 200 and cur 50
                            // set 25.
                            id_loading_progress.setProgress(cur * 100 / total);
                            // The text reads the value back from the bar, so it shows what the bar
                            // accepted rather than the raw quotient; integer division truncates,
                            // e.g. cur 1 of total 3 shows 33%.
                            id_loading_text.setText(id_loading_progress.getProgress() + "%");
                            break;
                        case "jqPay":

                            HashMap<String, String> p = new HashMap<>();
                            // The game's proItemId is passed to the SDK under the key proItemid.
                            p.put("proItemid", dataObject.getString("proItemId"));
                            final JSONObject payMessage = messageObject;
                            final JSONObject payData = dataObject;

                            IXBEVEL.gamedreamerSinglePay(MainActivity.this, p, new GamedreamerPayListener() {
                                @Override
                                public void onPayResult(boolean isPaySuccess, int code) {
                                    String callPayMessage = null;
                                    try {
                                        // The payment fields are stripped from the data, and the
                                        // reply goes out on both outcomes; only the toast differs,
                                        // and the SDK's code is logged along with the message.
                                        payData.remove("subject_id");
                                        payData.remove("proItemId");
                                        payData.remove("roleLevel");
                                        payMessage.put("data", payData);
                                        callPayMessage = payMessage.toString();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (isPaySuccess) {
                                        //支付成功
                                        if (nativeAndroid != null) {
                                            nativeAndroid.callExternalInterface("N2J", callPayMessage);
                                            Toast.makeText(MainActivity.this, "チャージ成功", Toast.LENGTH_LONG).show();
                                            Log.d(TAG, "onPayResult() called with: callPayMessage = [" + callPayMessage + code + "]");
                                        }
                                    } else {
                                        //支付失敗
                                        if (nativeAndroid != null) {
                                            nativeAndroid.callExternalInterface("N2J", callPayMessage);
                                            Toast.makeText(MainActivity.this, "チャージ失敗", Toast.LENGTH_LONG).show();
                                            Log.d(TAG, "onPayResult() called with: callPayMessage = [" + callPayMessage + code + "]");
                                        }
                                    }
                                }
                            });
                            break;
                        case "jqUserCenter":
                            final JSONObject userCenterObject = messageObject;
                            // Opens the SDK member screen; nothing happens here until the user
                            // logs out from it.
                            IXBEVEL.gamedreamerMemberCenter(MainActivity.this, new GamedreamerMemberListener() {
                                @Override
                                public void onLogout() {
                                    if (nativeAndroid != null) {
                                        // A logout from the member screen restarts the engine at
                                        // 0%, registers the interfaces again, and then sends the
                                        // original message back unchanged.
                                        nativeAndroid.exitGame();
                                        id_loading_progress.setProgress(0);
                                        id_loading_text.setText("0%");
                                    }
                                    //引擎完成退出 重新通知egret initialize success
                                    initialize();

                                    setExternalInterfaces();

                                    String userCenterMessage = userCenterObject.toString();
                                    if (nativeAndroid != null) {
                                        nativeAndroid.callExternalInterface("N2J", userCenterMessage);
                                    }
                                }
                            });
                            break;
                        case "exitGame":
                        case "jqExitApp":
                            // Logs out of the SDK, stops the engine and finishes the activity; no
                            // reply is sent.
                            IXBEVEL.gamedreamerLogout(MainActivity.this);
                            if (nativeAndroid != null) {
                                nativeAndroid.exitGame();
                                id_loading_progress.setProgress(0);
                                id_loading_text.setText("0%");
                            }
                            finish();
                            break;
                        case "closeLoading":
                            // Reveals the engine root and echoes the message unchanged as
                            // acknowledgement.
                            hideLoadingView();
                            String closeLoadingMessage = messageObject.toString();
                            if (nativeAndroid != null) {
                                nativeAndroid.callExternalInterface("N2J", closeLoadingMessage);
                            }
                            break;
                        case "showLoadingMsg":
                        case "loginFail":
                            // These events open the retry dialog and get no reply.
                            showDialog();
                            break;
                        case "jqConversation":
                            // Shows the object returned by IXBEVEL.gamedreamerCs and echoes the
                            // message at once.
                            IXBEVEL.gamedreamerCs(MainActivity.this).show();
                            String conversationMessage = messageObject.toString();
                            if (nativeAndroid != null) {
                                nativeAndroid.callExternalInterface("N2J", conversationMessage);
                            }
                            break;
                        case "jqFbShare":
                            // Starts the Twitter share with the request code; the reply comes
                            // later from onActivityResult, not from here.
                            GDTwitterSDK.twitterShareWord(MainActivity.this, dataObject.getString("link"), TWITTER_SHARE_REQUEST_CODE);
                            break;
                        case "jqLineShare":
                            // Opens the link with ACTION_VIEW. If no app can handle it,
                            // startActivity throws into the outer catch and no reply is sent.
                            Uri uri = Uri.parse(dataObject.getString("link"));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            dataObject.remove("link");
                            // Success is reported as soon as the view intent starts, with the link
                            // removed from the data.
                            dataObject.put("status", "success");
                            messageObject.put("data", dataObject);
                            String jqLineShare = messageObject.toString();
                            if (nativeAndroid != null) {
                                nativeAndroid.callExternalInterface("N2J", jqLineShare);
                            }
                            break;
                        case "jqSAccount":
                            // Logs out and restarts the engine. Unlike reloadGame, it does not
                            // check url first, and no reply is sent.
                            IXBEVEL.gamedreamerLogout(MainActivity.this);
                            if (nativeAndroid != null) {
                                nativeAndroid.exitGame();
                                id_loading_progress.setProgress(0);
                                id_loading_text.setText("0%");
                            }
                            initialize();
                            setExternalInterfaces();
                            break;
                        case "reloadGame":
                            // Restarts the engine. If url is still null the engine is stopped but
                            // not reloaded, though the interfaces are still registered.
                            if (nativeAndroid != null) {
                                nativeAndroid.exitGame();
                                id_loading_progress.setProgress(0);
                                id_loading_text.setText("0%");
                            }
                            if (url != null) {
                                initialize();
                            }
                            setExternalInterfaces();
                            break;
                        case "setClipboardData":
                            // The clipboard write is posted to the main thread. The N2J reply
                            // below goes out before it runs, and the runnable reads "content" from
                            // this message's data.
                            final JSONObject clipboardObject = dataObject;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText("Label", clipboardObject.getString("content"));
                                        clipboardManager.setPrimaryClip(clip);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            // The status here is the number 1, not the string "success" used by
                            // other replies.
                            dataObject.put("status", 1);
                            messageObject.put("data", dataObject);
                            messageObject.put("event", "setClipboardData");
                            String clipboardData = messageObject.toString();
                            if (nativeAndroid != null) {
                                nativeAndroid.callExternalInterface("N2J", clipboardData);
                            }
                            break;
                        case "clearance_plot":
                        case "bosom_friends":
                        case "main_mission":
                        case "official_rank":
                        case "attendant":
                        case "friend_level":
                        case "attendant_level":
                        case "first_open":
                        case "create_role":
                        case "VIP10":
                        case "VIP9":
                        case "VIP8":
                        case "VIP7":
                        case "VIP6":
                        case "VIP5":
                        case "VIP4":
                        case "VIP3":
                        case "VIP2":
                        case "VIP1":
                        case "enter_payment":
                        case "start_game":
                        case "first_purchase":
                        case "sign1":
                        case "sign2":
                        case "sign3":
                        case "sign4":
                        case "sign5":
                        case "sign6":
                        case "sign7":
                            // Each of these names is forwarded to the SDK as a tracked event with
                            // af_key set to data.content; no reply is sent, and a missing content
                            // key skips the call.
                            Map<String, Object> events = new HashMap<>();
                            events.put("af_key", dataObject.getString("content"));
                            IXBEVEL.gamedreamerEvent(MainActivity.this, event, events);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the share request code is handled. The reply reuses the shared message fields and
        // forces event to jqFbShare, since a later J2N message may have replaced them with another
        // event.
        if (requestCode == TWITTER_SHARE_REQUEST_CODE) {
            GDTwitterShareResult result = GDTwitterSDK.handleShareResult(resultCode, data);
            String jqFbShare = null;
            // status is "success" or "fail" depending on the share result; the rest of the data is
            // whatever the shared field holds.
            if (result.isSuccess) {
                try {
                    dataObject.put("status", "success");
                    messageObject.put("data", dataObject);
                    messageObject.put("event", "jqFbShare");
                    jqFbShare = messageObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    dataObject.put("status", "fail");
                    messageObject.put("data", dataObject);
                    messageObject.put("event", "jqFbShare");
                    jqFbShare = messageObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (nativeAndroid != null) {
                nativeAndroid.callExternalInterface("N2J", jqFbShare);
            }
        }
    }

    /**
     * 处理引擎错误事件
     *
     */
    private void handleErrorEvent(String appError) {
        // Values other than these three are ignored.
        switch (appError) {
            case errorIndexLoadFailed: {
                //没有网络，入口文件加载失败或者服务器出错
                showDialog();
                Log.e(TAG, "errorIndexLoadFailed");
                break;
            }
            case errorJSLoadFailed: {
                //js加载失败
                showDialog();
                Log.e(TAG, "errorJSLoadFailed");
                break;
            }
            case errorJSCorrupted: {
                //js崩溃
                showDialog();
                Log.e(TAG, "errorJSCorrupted");
                break;
            }
        }
    }

    private void handleStateEvent(String appState) {
        // Both known states are only logged; unknown ones are ignored.
        switch (appState) {
            case stateEngineStarted: {
                Log.e(TAG, "stateEngineStarted");
                break;
            }
            case stateEngineRunning: {
                Log.e(TAG, "stateEngineRunning");
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The engine is stopped when the activity is destroyed; exceptions are caught so teardown
        // finishes.
        super.onDestroy();
        try {
            if (nativeAndroid != null) {
                nativeAndroid.exitGame();
                id_loading_progress.setProgress(0);
                id_loading_text.setText("0%");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
