/*
 * Records one student card swipe: school, class, card number, the uploaded file data as a JSON
 * string, the swipe time, a sign point and a channel, each held through plain accessors.
 */
package com.bravero.webser.litclass.opt.yunEdu;

import java.util.Date;

/**
 * 学生刷卡考勤信息
 */
public class StudentCardSignInfo {
    private Long schoolID;

    private Long classID;

    private String cardNum;

    private String fileDataJson;

    private Date signTime;

    private Integer signPoint;

    private Integer channel;

    public Long getSchoolID() {
        return schoolID;
    }

    public void setSchoolID(Long schoolID) {
        this.schoolID = schoolID;
    }

    public Long getClassID() {
        return classID;
    }

    public void setClassID(Long classID) {
        this.classID = classID;
    }

    public String getCardNum() {
        return cardNum;
    }

    /**
     * The card number is text here, while CardSignData keeps it as a Long, so copying between the
     * two needs an explicit conversion.
     */
    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getFileDataJson() {
        return fileDataJson;
    }

    /**
     * The JSON is stored as one string and is never parsed in this class.
     */
    public void setFileDataJson(String fileDataJson) {
        this.fileDataJson = fileDataJson;
    }

    public Date getSignTime() {
        return signTime;
    }

    public void setSignTime(Date signTime) {
        this.signTime = signTime;
    }

    public Integer getSignPoint() {
        return signPoint;
    }

    public void setSignPoint(Integer signPoint) {
        this.signPoint = signPoint;
    }

    public Integer getChannel() {
        return channel;
    }

    public void setChannel(Integer channel) {
        this.channel = channel;
    }
}
