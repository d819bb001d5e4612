/*
 * A CommonRes subclass that returns a list of ParentingCourse entries together with listId,
 * startId, startIndex and a walletAmount.
 */
package com.dw.btime.dto.parenting;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class ParentingCourseListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<ParentingCourse> courses;

    public List<ParentingCourse> getCourses() {
        return courses;
    }

    private Long listId;

    public Long getListId() {
        return listId;
    }

    private Long startId;

    public Long getStartId() {
        return startId;
    }

    private Integer startIndex;

    public Integer getStartIndex() {
        return startIndex;
    }

    /**
     * walletAmount is a Long with no unit defined in this class; it is null when the response does
     * not set it.
     */
    private Long walletAmount;

    public Long getWalletAmount() {
        return walletAmount;
    }
}
