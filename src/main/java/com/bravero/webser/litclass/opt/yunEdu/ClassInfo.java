/*
 * Describes one class: its ids, its school, its name, the teacher entries, student and parent
 * counts, a status and an avatar. Every field is set and read through a plain getter and setter
 * pair, and nothing is computed or validated, so each field is null until set.
 */
package com.bravero.webser.litclass.opt.yunEdu;

import java.util.List;

/**
 * 班级信息
 */
public class ClassInfo {

    private Long classID;

    private Long schoolID;

    private Long cid;

    private String name;

    private List<ClassTeacherInfo> infos;

    private Integer studentTotalNum;

    private Integer studentActiveNum;

    private Integer parentTotalNum;

    private Integer parentActiveNum;
    //班级状态
    private Integer status;
    //班级头像
    private String avatar;

    public Long getClassID() {
        return classID;
    }

    public void setClassID(Long classID) {
        this.classID = classID;
    }

    public Long getSchoolID() {
        return schoolID;
    }

    public void setSchoolID(Long schoolID) {
        this.schoolID = schoolID;
    }

    public Long getCid() {
        return cid;
    }

    /**
     * cid is a Long kept apart from classID; nothing here ties the two together.
     */
    public void setCid(Long cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ClassTeacherInfo> getInfos() {
        return infos;
    }

    /**
     * The teacher list is stored by reference, not copied, so changes the caller makes to it later
     * show through getInfos.
     */
    public void setInfos(List<ClassTeacherInfo> infos) {
        this.infos = infos;
    }

    public Integer getStudentTotalNum() {
        return studentTotalNum;
    }

    public void setStudentTotalNum(Integer studentTotalNum) {
        this.studentTotalNum = studentTotalNum;
    }

    public Integer getStudentActiveNum() {
        return studentActiveNum;
    }

    /**
     * Active counts are not checked against totals, so an active number larger than its total is
     * accepted.
     */
    public void setStudentActiveNum(Integer studentActiveNum) {
        this.studentActiveNum = studentActiveNum;
    }

    public Integer getParentTotalNum() {
        return parentTotalNum;
    }

    public void setParentTotalNum(Integer parentTotalNum) {
        this.parentTotalNum = parentTotalNum;
    }

    public Integer getParentActiveNum() {
        return parentActiveNum;
    }

    public void setParentActiveNum(Integer parentActiveNum) {
        this.parentActiveNum = parentActiveNum;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
