/*
 * Checks MainActivity end to end under Robolectric, with InitServer answering the init request and
 * the engine and SDK stubs writing what they receive to the log. setUp starts the server and fakes
 * a GL ES 2.0 device before the activity is built. It then polls until the engine has logged one
 * start with the game url, so each test opens on a started engine. Game messages go in through the
 * engine's J2N interface via j2n, and replies come back as "N2J " log lines, parsed as JSON;
 * dialogs, toasts, started intents and the clipboard are read through Robolectric shadows.
 */
package com.syrivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Log tags of the engine stub and the SDK stub; logs, count and replies filter the shared log
     * by them.
     */
    private static final String ENGINE = "EgretNativeAndroid";
    private static final String SDK = "IXBEVEL";

    private MockWebServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * callFromGame only reaches interfaces set on this instance, so a test that builds another
     * activity reassigns this field.
     */
    private EgretNativeAndroid engine;

    @Before
    public void setUp() throws Exception {
        // start() points the initUrl setting at the server, which has to happen before the
        // activity sends its init request; the GL ES 2.0 device must likewise exist before
        // setup().
        server = InitServer.start();
        playGlEs2Device();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        engine = EgretNativeAndroid.current();
        // The engine starts only after the init request's HTTP answer, so the start is polled for
        // rather than assumed done after setup().
        waitFor(() -> starts() == 1);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Under Robolectric the device reports OpenGL ES 0; the app needs 2.0. */
    static void playGlEs2Device() {
        ConfigurationInfo info = new ConfigurationInfo();
        // 0x20000 is version 2.0 in reqGlEsVersion's form, with the major version in the upper 16
        // bits; the engine stub's checkGlEsVersion needs at least this.
        info.reqGlEsVersion = 0x20000;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 s in all; each round idles the main looper, so work
        // posted there runs before the condition is read again.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is read once more after the loop, so one that turns true in the last round
        // still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static List<String> logs(String tag) {
        // Messages only, in the order they were logged.
        return messages(ShadowLog.getLogsForTag(tag));
    }

    private static List<String> messages(List<ShadowLog.LogItem> items) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : items) {
            messages.add(item.msg);
        }
        return messages;
    }

    static int count(String tag, String message) {
        int n = 0;
        // Only exact matches count, so a start with another url is not counted.
        for (String logged : logs(tag)) {
            if (logged.equals(message)) n++;
        }
        return n;
    }

    private static List<JSONObject> replies() throws Exception {
        List<JSONObject> replies = new ArrayList<>();
        // The engine stub logs each callExternalInterface as the name, a space and the message, so
        // substring(4) drops "N2J "; a line that isn't JSON fails the test with a JSONException.
        for (String logged : logs(ENGINE)) {
            if (logged.startsWith("N2J ")) replies.add(new JSONObject(logged.substring(4)));
        }
        return replies;
    }

    private static <T> T last(List<T> list) {
        // An empty list throws IndexOutOfBoundsException, so lastReply fails any test in which no
        // reply was sent.
        return list.get(list.size() - 1);
    }

    private static JSONObject lastReply() throws Exception {
        return last(replies());
    }

    private void j2n(String event, String data) {
        // data is spliced in as raw JSON, so callers pass "{}" for none. If J2N is not registered,
        // the engine stub logs "no interface J2N" and nothing else happens.
        engine.callFromGame("J2N", "{\"event\":\"" + event + "\",\"data\":" + data + ",\"err\":\"hw_jp\"}");
        // Runs what the handler posted to the main thread before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int starts() {
        // Each successful initialize with the game url logs this line once, so the count rises by
        // one with each restart.
        return count(ENGINE, "initialize " + InitServer.gameUrl(server));
    }

    private ProgressBar bar() {
        return activity.findViewById(R.id.id_loading_progress);
    }

    private String percent() {
        return ((TextView) activity.findViewById(R.id.id_loading_text)).getText().toString();
    }

    private static void clickOn(AlertDialog dialog, int button) {
        // Idling after the click lets anything it posted to the main thread run before the test
        // checks.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine is running again with the known url, its view back in content, J2N answered. */
    private void assertRestarted(int startsBefore) throws Exception {
        // Zero progress and text show the loading screen was reset. A reply to jqInit shows J2N
        // was registered again, since the engine stub's exitGame drops every interface.
        assertEquals(startsBefore + 1, starts());
        assertEquals(0, bar().getProgress());
        assertEquals("0%", percent());
        assertSame(activity.findViewById(R.id.content), engine.getRootFrameLayout().getParent());
        int before = replies().size();
        j2n("jqInit", "{}");
        assertEquals(before + 1, replies().size());
    }

    @Test
    public void launchShowsLoadingScreen() {
        ImageView image = activity.findViewById(R.id.id_loading_image);
        // getCreatedFromResId checks which resource the drawable came from, not its pixels.
        assertEquals(R.mipmap.hw_jp_loading, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(0, bar().getProgress());
        assertEquals("0%", percent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_loading_lin).getVisibility());
        assertTrue(logs(SDK).contains("start"));
    }

    @Test
    public void initRequestStartsEngineHiddenWithAnsweredUrl() throws Exception {
        // takeRequest returns the init request that setUp's activity already sent.
        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals("1000000", url.queryParameter("version"));
        assertEquals("android", url.queryParameter("platform"));
        assertEquals(Locale.getDefault().getLanguage(), url.queryParameter("sysLanguage"));
        FrameLayout root = engine.getRootFrameLayout();
        assertSame(activity.findViewById(R.id.content), root.getParent());
        // The engine's view is in content from the start but stays INVISIBLE until closeLoading,
        // as closeLoadingShowsEngine checks.
        assertEquals(View.INVISIBLE, root.getVisibility());
    }

    @Test
    public void jqInitRepliesWithUrlAndStatus() throws Exception {
        j2n("jqInit", "{}");
        JSONObject reply = lastReply();
        assertEquals("jqInit", reply.getString("event"));
        assertEquals(InitServer.gameUrl(server), reply.getJSONObject("data").getString("url"));
        assertEquals(InitServer.STATUS, reply.getJSONObject("data").getString("status"));
    }

    @Test
    public void failedRequestShowsRetryDialogAndOkAsksAgain() throws Exception {
        // the next start's init request is answered 500, the one after it with the url
        server.setDispatcher(new Dispatcher() {
            // Counts requests to this dispatcher only; it replaces InitServer's and answers every
            // path, not just /pack/init/.
            private int requests;

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Post-increment: the first call sees 0 and gets the 500, and every later call
                // gets the answer.
                return requests++ == 0 ? new MockResponse().setResponseCode(500) : InitServer.answer(server);
            }
        });
        // setUp's activity already had its answer, so this second activity's init request is the
        // first that this dispatcher sees.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        engine = EgretNativeAndroid.current();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof GdDialogView);
        clickOn(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        // no url is known, so OK sends the init request again, and the engine starts with its url
        waitFor(() -> starts() == 2);
        assertSame(activity.findViewById(R.id.content), engine.getRootFrameLayout().getParent());

        // with the server gone the request fails, and the dialog is shown again
        server.shutdown();
        // A third activity, whose request finds no server at all rather than a 500.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting for a dialog other than the first tells the new failure apart from the old one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof GdDialogView);
    }

    @Test
    public void retryDialogOkRestartsEngine() throws Exception {
        // runProgress first moves progress to 25% (1 of 4), so the zero checks in assertRestarted
        // prove a reset.
        for (String event : new String[] {"showLoadingMsg", "loginFail"}) {
            j2n("runProgress", "{\"total\":4,\"cur\":1}");
            j2n(event, "{}");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            // Read just before the click, so the loop's second pass counts from the first pass's
            // restart.
            int startsBefore = starts();
            clickOn(dialog, DialogInterface.BUTTON_POSITIVE);
            assertRestarted(startsBefore);
        }
    }

    @Test
    public void engineErrorsOpenRetryDialog() {
        Dialog previous = null;
        for (String error : new String[] {"load", "start", "stopRunning"}) {
            // Each of these errors must open a fresh GdDialogView; assertNotSame against the
            // previous one (null on the first pass) rules out a dialog merely left showing.
            engine.callFromGame("@onError", "{\"error\":\"" + error + "\"}");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof GdDialogView && dialog.isShowing());
            assertNotSame(previous, dialog);
            previous = dialog;
        }
        // An unlisted error opens no dialog, so the latest is still the one from stopRunning.
        engine.callFromGame("@onError", "{\"error\":\"other\"}");
        assertSame(previous, ShadowDialog.getLatestDialog());
        // JSON with no error key opens none either and logs the parse-failure line checked below.
        engine.callFromGame("@onError", "{}");
        assertSame(previous, ShadowDialog.getLatestDialog());
        assertTrue(logs("MainActivity").contains("onError message failed to analyze"));
    }

    @Test
    public void reloadGameRestartsEngine() throws Exception {
        j2n("reloadGame", "{}");
        // One exitGame shows the old game was stopped before the restart, which assertRestarted(1)
        // expects to take starts from 1 to 2.
        assertEquals(1, count(ENGINE, "exitGame"));
        assertRestarted(1);
    }

    @Test
    public void jqLoginRepliesWithNewSession() throws Exception {
        j2n("jqLogin", "{}");
        JSONObject first = lastReply().getJSONObject("data");
        // The SDK stub makes a new random session id and token at each login, so differing replies
        // show each reply comes from its own login.
        j2n("jqLogin", "{}");
        JSONObject second = lastReply().getJSONObject("data");
        assertFalse(first.getString("sessionid").equals(second.getString("sessionid")));
        assertFalse(first.getString("token").equals(second.getString("token")));
    }

    @Test
    public void jqCheckServerRepliesThenRecordsStart() throws Exception {
        j2n("jqCheckServer", "{}");
        // Had the SDK been called, its stub would have logged "checkServer Server null" for the
        // missing code, so that line's absence shows it was not reached.
        assertTrue(replies().isEmpty());
        assertFalse(logs(SDK).contains("checkServer Server null"));

        j2n("jqCheckServer", "{\"serverCode\":\"600\"}");
        JSONObject data = lastReply().getJSONObject("data");
        assertEquals("success", data.getString("status"));
        assertFalse(data.has("serverCode"));
        // getLogs keeps every tag in one sequence, so indexOf compares order across SDK and engine
        // lines.
        List<String> all = messages(ShadowLog.getLogs());
        // The server check comes before the start is recorded, and the next line checks that the
        // reply does too.
        assertTrue(all.indexOf("checkServer Server 600") < all.indexOf("startGame recorded"));
        assertTrue(all.lastIndexOf("N2J " + lastReply()) < all.indexOf("startGame recorded"));
    }

    @Test
    public void roleRecordsReplyWithoutRoleKeys() throws Exception {
        // Role id and name go to the SDK; only the other keys, here serverCode, come back in the
        // reply's data.
        j2n("jqRoleCreate", "{\"roleID\":\"7\",\"Rolename\":\"Aoi\",\"serverCode\":\"600\"}");
        assertTrue(logs(SDK).contains("newRole 7 Aoi"));
        assertEquals("{\"serverCode\":\"600\"}", lastReply().getJSONObject("data").toString());

        // Selection also passes rolelevel to the SDK; the reply again keeps only serverCode.
        j2n("jqRoleSelection", "{\"roleID\":\"7\",\"Rolename\":\"Aoi\",\"rolelevel\":\"12\",\"serverCode\":\"600\"}");
        assertTrue(logs(SDK).contains("saveRole 7 Aoi 12"));
        assertEquals("{\"serverCode\":\"600\"}", lastReply().getJSONObject("data").toString());
    }

    @Test
    public void jqPayIsUnpaid() throws Exception {
        // Sent without j2n, so the main looper is not idled here.
        engine.callFromGame("J2N", "{\"event\":\"jqPay\",\"data\":{\"proItemId\":\"gem1\",\"subject_id\":\"3\",\"roleLevel\":\"12\",\"order\":\"a\"},\"err\":\"hw_jp\"}");
        // the purchase answers after the game has sent another message
        j2n("runProgress", "{\"total\":4,\"cur\":1}");
        // The map the SDK gets holds only proItemid, spelled that way; subject_id, roleLevel and
        // order are not passed.
        assertTrue(logs(SDK).contains("pay {proItemid=gem1} unpaid"));
        assertEquals("チャージ失敗", ShadowToast.getTextOfLatestToast());
        assertEquals("jqPay", lastReply().getString("event"));
        assertEquals("{\"order\":\"a\"}", lastReply().getJSONObject("data").toString());
    }

    @Test
    public void memberCentreLogoutRestartsEngine() throws Exception {
        // Progress is moved off zero first so assertRestarted can see it reset.
        j2n("runProgress", "{\"total\":4,\"cur\":1}");
        j2n("jqUserCenter", "{}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // In the SDK stub, the member centre's positive button logs logout and then calls
        // onLogout.
        clickOn(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(logs(SDK).contains("logout"));
        assertEquals(1, count(ENGINE, "exitGame"));
        // The jqUserCenter reply is the first reply, sent before the restart that the jqInit in
        // assertRestarted is answered by.
        assertEquals("jqUserCenter", replies().get(0).getString("event"));
        assertRestarted(1);
    }

    @Test
    public void accountSwitchRestartsAndExitCloses() throws Exception {
        // Switching accounts logs out and restarts, with no reply and without closing the
        // activity.
        j2n("jqSAccount", "{}");
        assertTrue(logs(SDK).contains("logout"));
        assertEquals(2, starts());
        assertTrue(replies().isEmpty());
        assertFalse(activity.isFinishing());

        j2n("jqExitApp", "{}");
        // The switch's restart accounted for the first logout and exitGame, so each count reaches
        // 2 only if exit adds one more.
        assertEquals(2, count(SDK, "logout"));
        assertEquals(2, count(ENGINE, "exitGame"));
        assertTrue(activity.isFinishing());
        assertTrue(replies().isEmpty());
    }

    @Test
    public void jqConversationShowsCustomerService() throws Exception {
        j2n("jqConversation", "{}");
        // The SDK stub's gamedreamerCs only creates its dialog, so a showing dialog means the app
        // showed it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("jqConversation", lastReply().getString("event"));
    }

    @Test
    public void analyticsEventsRecordedWithAfKey() throws Exception {
        j2n("create_role", "{\"content\":\"r1\"}");
        // content reaches the SDK under the key af_key.
        assertTrue(logs(SDK).contains("event create_role {af_key=r1}"));
        j2n("unknown_event", "{\"content\":\"r1\"}");
        // An unknown event reaches no SDK call: the last SDK line is still create_role's.
        assertEquals("event create_role {af_key=r1}", last(logs(SDK)));
        assertTrue(replies().isEmpty());
    }

    @Test
    public void backKeySendsBtnBack() throws Exception {
        // Back does not finish the activity; it goes to the game as a modoOnEvent carrying
        // btnBack, with an empty err unlike the game's own messages.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("N2J {\"event\":\"modoOnEvent\",\"data\":{\"event\":\"btnBack\"},\"err\":\"\"}",
                last(logs(ENGINE)));
    }

    @Test
    public void runProgressShowsPercent() {
        // Percent is cur / total × 100: 50 of 200 gives 25, and 100 of 200 gives 50.
        j2n("runProgress", "{\"total\":200,\"cur\":50}");
        assertEquals(25, bar().getProgress());
        assertEquals("25%", percent());
        j2n("runProgress", "{\"total\":200,\"cur\":100}");
        assertEquals(50, bar().getProgress());
        assertEquals("50%", percent());
        // A fractional cur leaves the text at the last value, 50%; the bar is not checked here.
        j2n("runProgress", "{\"total\":200,\"cur\":12.5}");
        assertEquals("50%", percent());
    }

    @Test
    public void closeLoadingShowsEngine() throws Exception {
        // The root view, INVISIBLE since the start, becomes VISIBLE, and the message is answered.
        j2n("closeLoading", "{}");
        assertEquals(View.VISIBLE, engine.getRootFrameLayout().getVisibility());
        assertEquals("closeLoading", lastReply().getString("event"));
    }

    @Test
    public void jqFbShareRepliesWithShareResult() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        j2n("jqFbShare", "{\"link\":\"https://game.example/s\"}");
        ShadowActivity.IntentForResult share = shadow.getNextStartedActivityForResult();
        // The share is started for a result with requestCode 2, and the share stub puts the link
        // in EXTRA_TEXT.
        assertEquals(2, share.requestCode);
        assertEquals("https://game.example/s", share.intent.getStringExtra(Intent.EXTRA_TEXT));

        // receiveResult hands the activity a result for that request; RESULT_OK is answered with
        // success.
        shadow.receiveResult(share.intent, Activity.RESULT_OK, null);
        assertEquals("success", lastReply().getJSONObject("data").getString("status"));
        assertEquals("jqFbShare", lastReply().getString("event"));
        // A second result for the same request is answered too, here fail for RESULT_CANCELED.
        shadow.receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        assertEquals("fail", lastReply().getJSONObject("data").getString("status"));
    }

    @Test
    public void jqLineShareOpensLink() throws Exception {
        j2n("jqLineShare", "{\"link\":\"https://line.example/s\"}");
        // This share is a plain ACTION_VIEW of the link, not started for a result, and it is
        // answered with success straight away.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://line.example/s", intent.getDataString());
        assertEquals("{\"status\":\"success\"}", lastReply().getJSONObject("data").toString());
    }

    @Test
    public void setClipboardDataCopiesContent() throws Exception {
        j2n("setClipboardData", "{\"content\":\"code-42\"}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, lastReply().getJSONObject("data").getInt("status"));
    }

    @Test
    public void lifecycleReachesEngineAndStatesAreLogged() {
        // pause and resume from the activity lifecycle each reach the engine, seen as its last log
        // line.
        controller.pause();
        assertEquals("pause", last(logs(ENGINE)));
        controller.resume();
        assertEquals("resume", last(logs(ENGINE)));
        // @onState and LOG are interfaces the app registers beside J2N; the engine stub calls them
        // the way the game's script would.
        engine.callFromGame("@onState", "{\"state\":\"starting\"}");
        engine.callFromGame("@onState", "{\"state\":\"running\"}");
        engine.callFromGame("LOG", "hello");
        List<String> logged = logs("MainActivity");
        assertTrue(logged.contains("stateEngineStarted"));
        assertTrue(logged.contains("stateEngineRunning"));
        assertTrue(logged.contains("callback() called with: s = [hello]"));
        // Destroying the activity stops the engine, so exitGame is the last line it logs.
        controller.pause().stop().destroy();
        assertEquals("exitGame", last(logs(ENGINE)));
    }
}
