/*
 * Response that extends the common response with a single task, which stays null until setTask is
 * called.
 */
package com.dw.btime.dto.parenting.parentingtaskpro;

import com.bravero.webser.commons.api.CommonRes;

public class ParentingTaskProRes extends CommonRes {
    private ParentingTaskPro task;

    public ParentingTaskPro getTask() {
        return task;
    }

    public void setTask(ParentingTaskPro task) {
        this.task = task;
    }
}
