/*
 * Serializable pair of one baby's data and a completed count; the completed-task list response
 * carries a list of these. completedCount is boxed, so it reads as null rather than zero when it
 * was never set.
 */
package com.dw.btime.dto.parentassist;

import com.bravero.webser.baby.api.BabyData;

import java.io.Serializable;

public class ParentBabyData implements Serializable {
    private BabyData babyData;
    private Integer completedCount;

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    public Integer getCompletedCount() {
        return completedCount;
    }

    public void setCompletedCount(Integer completedCount) {
        this.completedCount = completedCount;
    }
}
