/*
 * Response that wraps a single task on top of the common response; the task stays null until it is
 * set.
 */
package com.dw.btime.dto.parentassist;

import com.bravero.webser.commons.api.CommonRes;

public class AssistantTaskRes extends CommonRes {

    private AssistantTask task;

    public AssistantTask getTask() {
        return task;
    }

    public void setTask(AssistantTask task) {
        this.task = task;
    }
}
