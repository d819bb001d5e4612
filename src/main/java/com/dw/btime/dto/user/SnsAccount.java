/*
 * Describes one sns account. snsType, snsToken and snsUid have getters and setters; expireDate,
 * uid and userDetail can only be set; screenName can only be read. Values are stored as given
 * without checks, and expireDate keeps the caller's mutable Date object.
 */
package com.dw.btime.dto.user;

import com.bravero.webser.user.api.SnsUserDetail;
import java.util.Date;
import java.io.Serializable;

public class SnsAccount implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date expireDate;

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    private String snsToken;

    public String getSnsToken() {
        return snsToken;
    }

    public void setSnsToken(String snsToken) {
        this.snsToken = snsToken;
    }

    private String snsUid;

    public String getSnsUid() {
        return snsUid;
    }

    public void setSnsUid(String snsUid) {
        this.snsUid = snsUid;
    }

    private Long uid;

    public void setUid(Long uid) {
        this.uid = uid;
    }

    private Integer snsType;

    public Integer getSnsType() {
        return snsType;
    }

    public void setSnsType(Integer snsType) {
        this.snsType = snsType;
    }

    private SnsUserDetail userDetail;

    public void setUserDetail(SnsUserDetail userDetail) {
        this.userDetail = userDetail;
    }

    private String screenName;

    public String getScreenName() {
        return screenName;
    }
}
