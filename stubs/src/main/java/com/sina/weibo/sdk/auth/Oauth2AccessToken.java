// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which can't be had here: a sign-in token.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private final String token;
    private final String uid;
    private final long expiresTime;

    public Oauth2AccessToken(String token, String uid, long expiresTime) {
        this.token = token;
        this.uid = uid;
        this.expiresTime = expiresTime;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
