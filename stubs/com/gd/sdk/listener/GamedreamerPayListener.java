// Stand-in for the game SDK's listener (outside code that can't be had).
package com.gd.sdk.listener;

public interface GamedreamerPayListener {
    void onPayResult(boolean isPaySuccess, int code);
}
