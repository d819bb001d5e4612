/*
 * Carries the fields of one QQ authorization as plain properties; setters store values exactly as
 * given, with no validation or conversion.
 */
package com.dw.btime.engine;

/** A QQ authorization: token, lifetime in seconds and when it was granted. */
public class QQAuthInfo {
    private String token;
    /**
     * A String rather than a number, so callers must parse it before combining it with authTime.
     */
    private String expires;
    private long authTime;
    private String openId;
    private String snsUid;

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
}
