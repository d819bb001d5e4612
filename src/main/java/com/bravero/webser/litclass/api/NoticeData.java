/*
 * Holds notice details as a serializable bean of nullable fields. Each field is written by its
 * setter and returned unchanged by its getter, with no validation.
 */
package com.bravero.webser.litclass.api;

import java.io.Serializable;

public class NoticeData implements Serializable {
    private Long ndid;
    private String des;
    /**
     * receiveNum and allNum are stored separately and never compared, so a pair such as receiveNum
     * 12 with allNum 10 is accepted as is.
     */
    private Integer receiveNum;
    private Integer allNum;
    private Integer status;
    private Long ownerUid;
    private String ownerAvatar;
    /**
     * A Boolean object, so it may be null as well as true or false. Unboxing null into a boolean
     * condition throws NullPointerException.
     */
    private Boolean pushToIM;

    public Boolean getPushToIM() {
        return pushToIM;
    }

    public void setPushToIM(Boolean pushToIM) {
        this.pushToIM = pushToIM;
    }

    public Long getNdid() {
        return ndid;
    }

    public void setNdid(Long ndid) {
        this.ndid = ndid;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public Long getOwnerUid() {
        return ownerUid;
    }

    public void setOwnerUid(Long ownerUid) {
        this.ownerUid = ownerUid;
    }

    public String getOwnerAvatar() {
        return ownerAvatar;
    }

    public void setOwnerAvatar(String ownerAvatar) {
        this.ownerAvatar = ownerAvatar;
    }

    public Integer getReceiveNum() {
        return receiveNum;
    }

    public void setReceiveNum(Integer receiveNum) {
        this.receiveNum = receiveNum;
    }

    public Integer getAllNum() {
        return allNum;
    }

    public void setAllNum(Integer allNum) {
        this.allNum = allNum;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
