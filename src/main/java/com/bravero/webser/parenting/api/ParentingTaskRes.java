/*
 * Pairs one ParentingTask with a BabyData in a CommonRes response; both start null and are stored
 * by reference, with no check that they belong together.
 */
package com.bravero.webser.parenting.api;

import com.dw.btime.dto.parenting.ParentingTask;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.commons.api.CommonRes;

public class ParentingTaskRes extends CommonRes {

    private ParentingTask task;

    private BabyData babyData;

    public ParentingTask getTask() {
        return task;
    }

    public void setTask(ParentingTask task) {
        this.task = task;
    }

    public BabyData getBabyData()
    {
        return babyData;
    }

    public void setBabyData(BabyData bd) {
        this.babyData=bd;
    }
}
