/*
 * A CommonRes subclass wrapping one ParentingCourseDetail, readable through its getter and null
 * when absent.
 */
package com.dw.btime.dto.parenting;

import com.bravero.webser.commons.api.CommonRes;

public class ParentingCourseDetailRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private ParentingCourseDetail courseDetail;

    public ParentingCourseDetail getCourseDetail() {
        return courseDetail;
    }
}
