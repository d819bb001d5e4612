/*
 * Response holding a list of view ranges and a startId, on top of CommonRes.
 */
package com.bravero.webser.activity.api;

import com.dw.btime.dto.activity.ActivityViewRange;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class ActivityViewRangeListRes extends CommonRes {

    /**
     * Package-private fields; startId is set on its own and nothing here ties it to the list.
     */
    List<ActivityViewRange> viewRangeList;
    Long startId;

    public List<ActivityViewRange> getViewRangeList() {
        return viewRangeList;
    }

    public void setViewRangeList(List<ActivityViewRange> viewRangeList) {
        this.viewRangeList = viewRangeList;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

}
