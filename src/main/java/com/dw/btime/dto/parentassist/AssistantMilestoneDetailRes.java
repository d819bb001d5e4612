/*
 * Response for milestone detail, built on the common response. It adds paging fields and a done
 * flag to one nested AssistantMilestoneDetail.
 */
package com.dw.btime.dto.parentassist;

import com.bravero.webser.commons.api.CommonRes;

public class AssistantMilestoneDetailRes extends CommonRes {
    /**
     * The paging fields are boxed, so null marks a value that was not sent. The quiz detail
     * response repeats these same four fields with the same types.
     */
    private Integer count;
    private Integer start;
    private Long startId;
    private Long listId;
    private AssistantMilestoneDetail milestoneDetail;
    /**
     * done can be true, false, or null when it was never set. Unboxing it while it is null throws
     * NullPointerException.
     */
    private Boolean done;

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
