/*
 * One assistant task, built on the base object type, made up of a task id, the timeline it belongs
 * to and its list of task items. The single-task response and both lists in the completed-task
 * response carry it.
 */
package com.dw.btime.dto.parentassist;

import com.bravero.webser.base.BaseObject;

import java.util.List;

public class AssistantTask extends BaseObject {

    private Integer taskId;
    private AssistantTimeline timeline;
    private List<AssistantTaskItem> items;

    public Integer getTaskId() {
        return taskId;
    }

    public void setTaskId(Integer taskId) {
        this.taskId = taskId;
    }

    public AssistantTimeline getTimeline() {
        return timeline;
    }

    public void setTimeline(AssistantTimeline timeline) {
        this.timeline = timeline;
    }

    public List<AssistantTaskItem> getItems() {
        return items;
    }

    public void setItems(List<AssistantTaskItem> items) {
        this.items = items;
    }
}
