/*
 * Wraps one ParentingCourseChapterOpt as the payload of a CommonRes response. The field is null
 * until setChapterOpt stores a reference.
 */
package com.bravero.webser.parenting.opt;

import com.bravero.webser.commons.api.CommonRes;

public class ParentingCourseChapterOptRes extends CommonRes {
    private ParentingCourseChapterOpt chapterOpt;

    public ParentingCourseChapterOpt getChapterOpt() {
        return chapterOpt;
    }

    public void setChapterOpt(ParentingCourseChapterOpt chapterOpt) {
        this.chapterOpt = chapterOpt;
    }
}
