/*
 * Carries the fields of one Weibo authorization as plain properties; it holds three identifiers
 * (openId, snsUid, uid) beside the token, lifetime and grant time, and stores every value exactly
 * as set.
 */
package com.dw.btime.engine;

/** A Weibo authorization: token, lifetime and when it was granted. */
public class SinaAuthInfo {
    private String token;
    /**
     * Text rather than a number, so it must be parsed before being combined with authTime.
     */
    private String expires;
    private long authTime;
    private String openId;
    private String snsUid;
    private String uid;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public long getAuthTime() {
        return authTime;
    }

    public void setAuthTime(long authTime) {
        this.authTime = authTime;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setSnsUid(String snsUid) {
        this.snsUid = snsUid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
