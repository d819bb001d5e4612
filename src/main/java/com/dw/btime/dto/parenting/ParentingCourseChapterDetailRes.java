/*
 * A CommonRes subclass that adds one ParentingCourseDetail and a list of ParentingCourseChapter
 * entries; both have getters only and are null when absent.
 */
package com.dw.btime.dto.parenting;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class ParentingCourseChapterDetailRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private ParentingCourseDetail course;

    public ParentingCourseDetail getCourse() {
        return course;
    }

    private List<ParentingCourseChapter> chapters;

    public List<ParentingCourseChapter> getChapters() {
        return chapters;
    }
}
