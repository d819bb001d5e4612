/*
 * Response that adds startId, start, listId, count, done and an AssistantMilestoneDetail to the
 * CommonRes fields. The scalar fields match AssistantEvaluationQuizDetailRes by name and type, so
 * code can copy them between the two responses one to one.
 */
package com.bravero.webser.parentassist.api;

import com.bravero.webser.commons.api.CommonRes;

public class AssistantMilestoneDetailRes extends CommonRes {

    private Long startId;
    private Integer start;
    private Long listId;
    private Integer count;
    private Boolean done;
    /**
     * The detail object is held by reference and every field defaults to null.
     */
    private AssistantMilestoneDetail milestoneDetail;


    public AssistantMilestoneDetail getMilestoneDetail() {
        return milestoneDetail;
    }

    public void setMilestoneDetail(AssistantMilestoneDetail milestoneDetail) {
        this.milestoneDetail = milestoneDetail;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Boolean getDone() {
        return done;
    }

    public void setDone(Boolean done) {
        this.done = done;
    }



}
