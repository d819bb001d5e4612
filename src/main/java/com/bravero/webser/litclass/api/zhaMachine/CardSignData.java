/*
 * Carries one card swipe from an attendance device: the upload id, card, school, user, role type,
 * in/out direction, uploaded items and swipe time. It is a plain holder with paired getters and
 * setters and no checks, so each field is null until set and keeps whatever the caller last set.
 * The list and date are stored by reference, and toString prints every field, including the
 * transient signSettingID.
 */
package com.bravero.webser.litclass.api.zhaMachine;

import com.dw.btime.dto.litclass.zhaMachine.CardSignDataItem;
import java.util.Date;
import java.util.List;

/**
 * 学生/老师刷卡的信息
 */
public class CardSignData {
    //上传数据的ID
    private Long dataID;
    //考勤卡的卡号
    private Long cardID;
    //设备所在的学校
    private Long schoolID;
    //刷卡的用户ID
    private Long userID;
    //考勤设置ID，不参与序列化
    private transient Long signSettingID;
    //1：老师  2：学生
    private Integer type;
    //1：进  2：出
    private Integer direction;
    //刷卡上传的文件信息，不只有照片，还有其他信息
    private List<CardSignDataItem> items;
    //刷卡时间
    private Date signTime;

    public Long getDataID() {
        return dataID;
    }

    public void setDataID(Long dataID) {
        this.dataID = dataID;
    }

    public Long getCardID() {
        return cardID;
    }

    public void setCardID(Long cardID) {
        this.cardID = cardID;
    }

    public Long getSchoolID() {
        return schoolID;
    }

    public void setSchoolID(Long schoolID) {
        this.schoolID = schoolID;
    }

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public Long getSignSettingID() {
        return signSettingID;
    }

    /**
     * Serializers that honor the transient modifier leave this field out, so a copy rebuilt from
     * serialized form has null here and the value must be set again.
     */
    public void setSignSettingID(Long signSettingID) {
        this.signSettingID = signSettingID;
    }

    public Integer getType() {
        return type;
    }

    /**
     * Boxed, so an unset type is null and unboxing it into an int throws NullPointerException; the
     * setter also accepts values other than 1 or 2.
     */
    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getDirection() {
        return direction;
    }

    public void setDirection(Integer direction) {
        this.direction = direction;
    }

    public List<CardSignDataItem> getItems() {
        return items;
    }

    /**
     * The list is kept as given, not copied, so later changes the caller makes to it show through
     * getItems.
     */
    public void setItems(List<CardSignDataItem> items) {
        this.items = items;
    }

    public Date getSignTime() {
        return signTime;
    }

    public void setSignTime(Date signTime) {
        this.signTime = signTime;
    }

    @Override
    public String toString() {
        return "CardSignData{" +
                "dataID=" + dataID +
                ", cardID=" + cardID +
                ", schoolID=" + schoolID +
                ", userID=" + userID +
                ", signSettingID=" + signSettingID +
                ", type=" + type +
                ", direction=" + direction +
                ", items=" + items +
                ", signTime=" + signTime +
                '}';
    }
}
