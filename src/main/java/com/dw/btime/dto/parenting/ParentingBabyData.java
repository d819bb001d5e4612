/*
 * Pairs one baby record with a completed count. Both are boxed and stay null until set, so a
 * reader must handle a null completedCount apart from 0.
 */
package com.dw.btime.dto.parenting;

import com.bravero.webser.baby.api.BabyData;

import java.io.Serializable;

public class ParentingBabyData implements Serializable {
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
