// Stand-in for the game SDK's signed-in user (outside code that can't be had).
package com.gd.sdk.dto;

public class User {
    private final String sessionId;
    private final String token;

    public User(String sessionId, String token) {
        this.sessionId = sessionId;
        this.token = token;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }
}
