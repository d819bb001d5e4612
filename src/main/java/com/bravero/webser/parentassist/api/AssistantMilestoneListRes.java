/*
 * Response extending CommonRes with a milestone list, a default completed day, paging markers
 * start and startId, a listId and a done flag; it declares getters only.
 */
package com.bravero.webser.parentassist.api;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class AssistantMilestoneListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Integer defaultCompletedDay;

    public Integer getDefaultCompletedDay() {
        return defaultCompletedDay;
    }

    private List<AssistantMilestone> milestoneList;

    public List<AssistantMilestone> getMilestoneList() {
        return milestoneList;
    }

    private Integer start;

    public Integer getStart() {
        return start;
    }

    private Long startId;

    public Long getStartId() {
        return startId;
    }

    private Long listId;

    public Long getListId() {
        return listId;
    }

    /**
     * Boxed Boolean, so callers must treat null as distinct from false.
     */
    private Boolean done;

    public Boolean getDone() {
        return done;
    }
}
