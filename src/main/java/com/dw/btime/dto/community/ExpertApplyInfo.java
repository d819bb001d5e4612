/*
 * Write-only application to an expert: expert id and name, a reason, a phone number, a user name
 * and uid, and a certificate string. Every field has a setter and none a getter, so nothing in
 * this class reads the values back.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;

public class ExpertApplyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long expId;

    public void setExpId(Long expId) {
        this.expId = expId;
    }

    private String expName;

    public void setExpName(String expName) {
        this.expName = expName;
    }

    private String reason;

    public void setReason(String reason) {
        this.reason = reason;
    }

    private String phoneNum;

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    private String userName;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    private Long uid;

    public void setUid(Long uid) {
        this.uid = uid;
    }

    /**
     * Stored as a plain String; the setter does no format check.
     */
    private String certificate;

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }
}
