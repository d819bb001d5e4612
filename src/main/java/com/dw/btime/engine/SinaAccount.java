/*
 * Plain holder for one bound Weibo account: a union id and access token with its lifetime and
 * grant time, plus a display name, all stored unchecked.
 */
package com.dw.btime.engine;

/** The Weibo account bound to the user, as kept in Config. */
public class SinaAccount {
    private String unionId;
    private String token;
    private String screenName;
    /**
     * Text, unlike the numeric authTime, so it needs parsing before any time arithmetic.
     */
    private String expires;
    private long authTime;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getExpires() {
        return expires;
    }

    public long getAuthTime() {
        return authTime;
    }
}
