/*
 * Holds homework details as a serializable bean of nullable fields, each written by its setter and
 * returned unchanged by its getter. Counts, status codes, owner details and the group string are
 * independent fields. Nothing here derives one from another or checks their ranges.
 */
package com.bravero.webser.litclass.api;

import java.io.Serializable;

public class HomeWorkData implements Serializable {
    private String remarkData;
    /**
     * allNum and completeNum are stored separately and never compared, so completeNum can exceed
     * allNum, for example allNum 30 with completeNum 31.
     */
    private Integer allNum;
    private Integer completeNum;
    private Integer readStatus;
    private Integer completeStatus;
    private Integer remarkStatus;
    private Long endTime;
    private Long ownerUid;
    private String ownerAvatar;
    private Integer submitType;
    /**
     * Because the accessors are named getAll and setAll, JavaBeans introspection reports this
     * field as the property all rather than isAll. Any tool that maps by accessor names reads and
     * writes it under that name.
     */
    private Boolean isAll;
    /**
     * Kept as an unparsed String; any JSON structure inside it is neither read nor validated here.
     */
    private String groupJson;
    /**
     * remarkNum is independent of remarkStatus and remarkData, so setting one leaves the others
     * unchanged.
     */
    private Integer remarkNum;

    public Integer getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(Integer readStatus) {
        this.readStatus = readStatus;
    }

    public Integer getCompleteStatus() {
        return completeStatus;
    }

    public void setCompleteStatus(Integer completeStatus) {
        this.completeStatus = completeStatus;
    }

    public Integer getRemarkStatus() {
        return remarkStatus;
    }

    public void setRemarkStatus(Integer remarkStatus) {
        this.remarkStatus = remarkStatus;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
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

    public Integer getSubmitType() {
        return submitType;
    }

    public void setSubmitType(Integer submitType) {
        this.submitType = submitType;
    }

    public Boolean getAll() {
        return isAll;
    }

    public void setAll(Boolean all) {
        isAll = all;
    }

    public String getGroupJson() {
        return groupJson;
    }

    public void setGroupJson(final String groupJson) {
        this.groupJson = groupJson;
    }

    public Integer getAllNum() {
        return allNum;
    }

    public void setAllNum(Integer allNum) {
        this.allNum = allNum;
    }

    public Integer getCompleteNum() {
        return completeNum;
    }

    public void setCompleteNum(Integer completeNum) {
        this.completeNum = completeNum;
    }

    public Integer getRemarkNum() {
        return remarkNum;
    }

    public void setRemarkNum(Integer remarkNum) {
        this.remarkNum = remarkNum;
    }

    public String getRemarkData() { return remarkData; }

    public void setRemarkData(String remarkData) { this.remarkData = remarkData; }

}
