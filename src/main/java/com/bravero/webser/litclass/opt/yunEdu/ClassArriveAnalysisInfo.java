/*
 * Holds one class's arrival figures for a business day: the class, total students, arrived and
 * absent counts, the attendance rate as text, and the day. No field is derived from another.
 */
package com.bravero.webser.litclass.opt.yunEdu;

import java.util.Date;

/**
 * 到校情况统计
 */
public class ClassArriveAnalysisInfo {

    private Long classID;

    private String className;

    private Integer studentTotalNum;

    private Integer studentArriveNum;

    private Integer absenceNum;

    private String attendanceRate;

    private Date bizDay;

    public Long getClassID() {
        return classID;
    }

    public void setClassID(Long classID) {
        this.classID = classID;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Integer getStudentTotalNum() {
        return studentTotalNum;
    }

    public void setStudentTotalNum(Integer studentTotalNum) {
        this.studentTotalNum = studentTotalNum;
    }

    public Integer getStudentArriveNum() {
        return studentArriveNum;
    }

    public void setStudentArriveNum(Integer studentArriveNum) {
        // Counts are set independently and never checked against each other: with a total of 30
        // and 28 arrived, absence reads 2 only if the caller sets it to 2.
        this.studentArriveNum = studentArriveNum;
    }

    public Integer getAbsenceNum() {
        return absenceNum;
    }

    public void setAbsenceNum(Integer absenceNum) {
        this.absenceNum = absenceNum;
    }

    public String getAttendanceRate() {
        return attendanceRate;
    }

    public void setAttendanceRate(String attendanceRate) {
        // The rate is a String, so it is stored exactly as the caller formatted it and is not
        // recomputed from the counts.
        this.attendanceRate = attendanceRate;
    }

    public Date getBizDay() {
        return bizDay;
    }

    public void setBizDay(Date bizDay) {
        this.bizDay = bizDay;
    }

}
