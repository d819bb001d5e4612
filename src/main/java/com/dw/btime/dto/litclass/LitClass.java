/*
 * Carries one class's profile: cid, name, school, cover, description, location, type text, and
 * counts of activities, students and teachers. It also holds right, relShipWithClass, belong, a
 * Student and an overlay flag. Presentation fields and the three counts have setters. cid, right,
 * relShipWithClass, student, belong, roomId, status, secret, creator and logTrackInfo are
 * read-only to other Java code. The counts are plain stored values that change only through their
 * setters.
 */
package com.dw.btime.dto.litclass;

import java.util.Date;
import java.io.Serializable;

public class LitClass implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long cid;

    public Long getCid() {
        return cid;
    }

    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * right, relShipWithClass, belong and status are boxed Integers with no setters. Each is null
     * until filled inside the class or by reflection, and unboxing null throws
     * NullPointerException.
     */
    private Integer right;

    public Integer getRight() {
        return right;
    }

    private Integer relShipWithClass;

    public Integer getRelShipWithClass() {
        return relShipWithClass;
    }

    private Student student;

    public Student getStudent() {
        return student;
    }

    /**
     * Boxed Boolean: unset reads as null, not false, so Boolean.TRUE.equals(getNeedShowOverlay())
     * is the null-safe test.
     */
    private Boolean needShowOverlay;

    public Boolean getNeedShowOverlay() {
        return needShowOverlay;
    }

    public void setNeedShowOverlay(Boolean needShowOverlay) {
        this.needShowOverlay = needShowOverlay;
    }

    private Integer belong;

    public Integer getBelong() {
        return belong;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private Integer order;

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    private Integer actiNum;

    public Integer getActiNum() {
        return actiNum;
    }

    public void setActiNum(Integer actiNum) {
        this.actiNum = actiNum;
    }

    private Integer studentNum;

    public Integer getStudentNum() {
        return studentNum;
    }

    public void setStudentNum(Integer studentNum) {
        this.studentNum = studentNum;
    }

    /**
     * The setter sits here while getTeacherNum is declared further down; both touch this same
     * field.
     */
    private Integer teacherNum;

    public void setTeacherNum(Integer teacherNum) {
        this.teacherNum = teacherNum;
    }

    private Long roomId;

    public Long getRoomId() {
        return roomId;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private String schoolName;

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    private String cover;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    private String des;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    /**
     * litClassType is a String, unlike the Integer type codes elsewhere here, so comparisons use
     * equals rather than ==.
     */
    private String litClassType;

    public String getLitClassType() {
        return litClassType;
    }

    public void setLitClassType(String litClassType) {
        this.litClassType = litClassType;
    }

    private String location;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Only a getter exists, so the value is set inside the class or by reflection and is exposed
     * as is to every caller of getSecret.
     */
    private String secret;

    public String getSecret() {
        return secret;
    }

    private Long creator;

    public Long getCreator() {
        return creator;
    }

    public Integer getTeacherNum() {
        return teacherNum;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }
}
