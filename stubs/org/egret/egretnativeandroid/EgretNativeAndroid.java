// Stand-in for the Egret native engine (a renderer, not rebuilt here). It keeps the interfaces
// registered by name and an empty root view, and writes what reaches the game to the log under
// the tag "EgretNativeAndroid". callFromGame plays the game's script.
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";
    private static EgretNativeAndroid current;

    public final Config config = new Config();

    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout rootLayout;

    public static class Config {
        public boolean useCutout;
        public boolean immersiveMode;
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public int loadingTimeout;
    }

    public EgretNativeAndroid(Context context) {
        this.context = context;
        current = this;
    }

    /** The engine made last, as the game's script sees it. */
    public static EgretNativeAndroid current() {
        return current;
    }

    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public boolean initialize(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            Log.e(TAG, "initialize refused: " + url);
            return false;
        }
        Log.i(TAG, "initialize " + url);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        if (rootLayout == null) {
            rootLayout = new FrameLayout(context);
            rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return rootLayout;
    }

    /** Stops the game: its interfaces are dropped. Its view stays where the app put it. */
    public void exitGame() {
        Log.i(TAG, "exitGame");
        interfaces.clear();
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /** Hands a message to the game: here it is written to the log. */
    public void callExternalInterface(String name, String message) {
        Log.i(TAG, name + " " + message);
    }

    /** The game's side: calls the interface registered under name, as the game's script would. */
    public void callFromGame(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface == null) {
            Log.e(TAG, "no interface " + name);
            return;
        }
        nativeInterface.callback(message);
    }
}
