// Stand-in for the Egret runtime's player interface (outside code that can't be had): only the
// callback type that the app registers.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
