package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken (a Facebook sign-in needs a registered Facebook app
 * and Facebook's servers, which this build has not). Only the members the app reads from a
 * successful login, which the stand-in never gives.
 */
public final class AccessToken {

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
