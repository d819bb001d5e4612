/*
 * Reports the result of completing a task in a CommonRes response: the task id, three separate
 * completion counts, a BabyData, a list of avatar strings and an expiry stamp. The counts are
 * stored as given and are not derived from each other or from the avatar list, so any relation
 * between them is up to the caller.
 */
package com.bravero.webser.parenting.miniprogram;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class MiniProgramTaskDoneRes extends CommonRes {

    /**
     * Boxed Long; null until setTaskId is called.
     */
    private Long taskId;

    /**
     * 该任务用户的完成次数
     */
    private Integer userDoneCount;

    /**
     * 该任务宝宝的完成次数
     */
    private Integer babyDoneCount;

    /**
     * 该任务所有人的完成次数
     */
    private Integer allTaskDoneCount;

    /**
     * Single BabyData reference, null unless setBabyData is called.
     */
    private BabyData babyData;

    /**
     * 完成任务的宝宝对应的人的头像列表
     */
    private List<String> completedUserAvtars;

    /**
     * 有效时间
     */
    private Long expirationTimeStamp;

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Integer getUserDoneCount() {
        return userDoneCount;
    }

    public void setUserDoneCount(Integer userDoneCount) {
        this.userDoneCount = userDoneCount;
    }

    public Integer getBabyDoneCount() {
        return babyDoneCount;
    }

    public void setBabyDoneCount(Integer babyDoneCount) {
        this.babyDoneCount = babyDoneCount;
    }

    public Integer getAllTaskDoneCount() {
        return allTaskDoneCount;
    }

    public void setAllTaskDoneCount(Integer allTaskDoneCount) {
        this.allTaskDoneCount = allTaskDoneCount;
    }

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    /**
     * Returns the stored list itself, so changes made by a reader alter this response.
     */
    public List<String> getCompletedUserAvtars() {
        return completedUserAvtars;
    }

    public void setCompletedUserAvtars(List<String> completedUserAvtars) {
        this.completedUserAvtars = completedUserAvtars;
    }

    public Long getExpirationTimeStamp() {
        return expirationTimeStamp;
    }

    public void setExpirationTimeStamp(Long expirationTimeStamp) {
        this.expirationTimeStamp = expirationTimeStamp;
    }
}
