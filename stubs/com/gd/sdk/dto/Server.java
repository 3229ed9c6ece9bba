// Stand-in for the game SDK's server record (outside code that can't be had).
package com.gd.sdk.dto;

public class Server {
    private final String serverCode;

    public Server(String serverCode) {
        this.serverCode = serverCode;
    }

    @Override
    public String toString() {
        return "Server " + serverCode;
    }
}
