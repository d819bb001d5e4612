/*
 * Plain holder for one bound WeChat account: union and open ids, an access token with its lifetime
 * and grant time, and a display name, all stored without checks.
 */
package com.dw.btime.engine;

/** The WeChat account bound to the user, as kept in Config. */
public class WeiXinAccount {
    private String unionid;
    private String openId;
    private String token;
    private String screenName;
    /**
     * Kept as text, unlike authTime, so time arithmetic needs parsing first.
     */
    private String expires;
    private long authTime;

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getOpenId() {
        return openId;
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
