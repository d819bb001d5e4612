/*
 * Response that pairs one task with one BabyData over CommonRes. The two are set separately, and
 * nothing links the task's bid to the baby data held.
 */
package com.dw.btime.dto.parenting;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.commons.api.CommonRes;

public class ParentingTaskRes extends CommonRes{

    private ParentingTask task;
    private BabyData babyData;

    public ParentingTask getTask() {
        return task;
    }

    public void setTask(ParentingTask task) {
        this.task = task;
    }

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }
}
