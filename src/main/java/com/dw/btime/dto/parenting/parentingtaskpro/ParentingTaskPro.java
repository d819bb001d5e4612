/*
 * Holds one task as a mutable bean with plain getters and setters and no checks, so every field
 * may be null, including the boxed numbers. The task carries text fields, optional read and video
 * modules, a completion status, a participant and a list of strings named completedUserAvatars.
 */
package com.dw.btime.dto.parenting.parentingtaskpro;

import com.bravero.webser.baby.api.Relative;
import com.bravero.webser.base.BaseObject;

import java.util.List;

public class ParentingTaskPro extends BaseObject {
    private Long taskId;
    private Long bid;
    private String title;
    private String des;
    private ReadModule readModule;
    private VideoModule videoModule;
    /**
     * This is a boxed Integer rather than an int, so a status that was never set stays null, and
     * unboxing it directly would throw a NullPointerException.
     */
    private Integer completeStatus;
    private Relative participator;
    /**
     * The list is stored and returned by reference, so later changes to the list that was passed
     * in, or to the one returned, show up in this object.
     */
    private List<String> completedUserAvatars;
    private String userDone;

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public ReadModule getReadModule() {
        return readModule;
    }

    public void setReadModule(ReadModule readModule) {
        this.readModule = readModule;
    }

    public VideoModule getVideoModule() {
        return videoModule;
    }

    public void setVideoModule(VideoModule videoModule) {
        this.videoModule = videoModule;
    }

    public Integer getCompleteStatus() {
        return completeStatus;
    }

    public void setCompleteStatus(Integer completeStatus) {
        this.completeStatus = completeStatus;
    }

    public Relative getParticipator() {
        return participator;
    }

    public void setParticipator(Relative participator) {
        this.participator = participator;
    }

    public List<String> getCompletedUserAvatars() {
        return completedUserAvatars;
    }

    public void setCompletedUserAvatars(List<String> completedUserAvatars) {
        this.completedUserAvatars = completedUserAvatars;
    }

    public String getUserDone() {
        return userDone;
    }

    public void setUserDone(String userDone) {
        this.userDone = userDone;
    }
}
