// Stand-in for the game SDK's listener (outside code that can't be had).
package com.gd.sdk.listener;

import com.gd.sdk.dto.Server;

public interface GamedreamerCheckServerListener {
    void onCheckServer(Server server);
}
