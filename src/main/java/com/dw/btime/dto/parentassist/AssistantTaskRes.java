package com.dw.btime.dto.parentassist;

import com.dw.btime.dto.commons.CommonRes;

public class AssistantTaskRes extends CommonRes {

    private AssistantTask task;

    public AssistantTask getTask() {
        return task;
    }

    public void setTask(AssistantTask task) {
        this.task = task;
    }
}
