/*
 * Response that extends the common response with data about a done task. It carries the task id, a
 * count string, baby data, the participant both as a Long and as a Relative, an avatar, two text
 * contents, and an indicator button's title and skip value. Every field is a nullable reference
 * with plain accessors, so each one can be left unset on its own.
 */
package com.dw.btime.dto.parenting.parentingtaskpro;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.Relative;
import com.bravero.webser.commons.api.CommonRes;

public class ParentingTaskProDoneRes extends CommonRes {
    private Long taskId;
    private String babyDoneCountStr;
    private BabyData babyData;
    /**
     * Here participator is a Long, unlike in ParentingTaskPro, where the field of the same name is
     * a Relative; the Relative is held separately in relative.
     */
    private Long participator;
    private Relative relative;
    private String avatar;
    private String doneContent;
    private String firstTimeContent;
    private String indicatorBtnTitle;
    /**
     * This is an Integer, so an unset skip value is null rather than 0.
     */
    private Integer indicatorBtnSkip;

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getBabyDoneCountStr() {
        return babyDoneCountStr;
    }

    public void setBabyDoneCountStr(String babyDoneCountStr) {
        this.babyDoneCountStr = babyDoneCountStr;
    }

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    public Long getParticipator() {
        return participator;
    }

    public void setParticipator(Long participator) {
        this.participator = participator;
    }

    public Relative getRelative() {
        return relative;
    }

    public void setRelative(Relative relative) {
        this.relative = relative;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDoneContent() {
        return doneContent;
    }

    public void setDoneContent(String doneContent) {
        this.doneContent = doneContent;
    }

    public String getFirstTimeContent() {
        return firstTimeContent;
    }

    public void setFirstTimeContent(String firstTimeContent) {
        this.firstTimeContent = firstTimeContent;
    }

    public String getIndicatorBtnTitle() {
        return indicatorBtnTitle;
    }

    public void setIndicatorBtnTitle(String indicatorBtnTitle) {
        this.indicatorBtnTitle = indicatorBtnTitle;
    }

    public Integer getIndicatorBtnSkip() {
        return indicatorBtnSkip;
    }

    public void setIndicatorBtnSkip(Integer indicatorBtnSkip) {
        this.indicatorBtnSkip = indicatorBtnSkip;
    }
}
