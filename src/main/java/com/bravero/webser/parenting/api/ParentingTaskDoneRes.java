/*
 * Response extending CommonRes that reports a completed task: its id, completion counts overall,
 * per user and per baby, avatars of users who finished, and the baby's data; only getters are
 * declared.
 */
package com.bravero.webser.parenting.api;

import com.bravero.webser.baby.api.BabyData;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class ParentingTaskDoneRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Long taskId;

    public Long getTaskId() {
        return taskId;
    }

    /**
     * The three counts are separate fields; nothing here derives one from another or keeps them
     * consistent.
     */
    private Integer allTaskDoneCount;

    public Integer getAllTaskDoneCount() {
        return allTaskDoneCount;
    }

    private Integer userDoneCount;

    public Integer getUserDoneCount() {
        return userDoneCount;
    }

    private Integer babyDoneCount;

    public Integer getBabyDoneCount() {
        return babyDoneCount;
    }

    private List<String> completedUserAvtars;

    public List<String> getCompletedUserAvtars() {
        return completedUserAvtars;
    }

    private BabyData babyData;

    public BabyData getBabyData() {
        return babyData;
    }
}
