/*
 * A CommonRes subclass carrying a single ParentingCourseChapter, exposed through a getter only.
 */
package com.dw.btime.dto.parenting;

import com.bravero.webser.commons.api.CommonRes;

public class ParentingCourseChapterRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private ParentingCourseChapter courseChapter;

    public ParentingCourseChapter getCourseChapter() {
        return courseChapter;
    }
}
