/*
 * Plain holder for one bound QQ account, pairing its open id and access token with a lifetime and
 * a grant time; the class only stores values and never checks or converts them.
 */
package com.dw.btime.engine;

/** The QQ account bound to the user, as kept in Config. */
public class QQAccount {
    private String openId;
    private String token;
    private String screenName;
    private String unionId;
    /**
     * Kept as text, unlike the numeric authTime, so any time arithmetic needs parsing first.
     */
    private String expires;
    private long authTime;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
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

    public String getUnionId() {
        return unionId;
    }

    public String getExpires() {
        return expires;
    }

    public long getAuthTime() {
        return authTime;
    }
}
