/*
 * Returns one AssistantMilestoneDetail in a CommonRes response together with start, startId,
 * listId, count and done. These five match fields of MiniProgramEvaluationQuizDetailRes by name
 * and type, but the two classes are separate and share no code. Nothing is computed here, and all
 * six fields start null.
 */
package com.bravero.webser.parenting.miniprogram;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.parentassist.api.AssistantMilestoneDetail;

public class MiniProgramMilestoneDetailRes extends CommonRes {

    private Integer start;

    private Long startId;

    private Long listId;

    private Integer count;

    /**
     * A Boolean object, so readers see null, not false, when it was never set.
     */
    private Boolean done;

    private AssistantMilestoneDetail milestoneDetail;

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

    public AssistantMilestoneDetail getMilestoneDetail() {
        return milestoneDetail;
    }

    public void setMilestoneDetail(AssistantMilestoneDetail milestoneDetail) {
        this.milestoneDetail = milestoneDetail;
    }
}
