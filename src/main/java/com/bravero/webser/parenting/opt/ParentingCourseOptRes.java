/*
 * Carries one ParentingCourseOpt as the payload of a CommonRes response. It stays null until
 * setCourseOpt is called.
 */
package com.bravero.webser.parenting.opt;

import com.bravero.webser.commons.api.CommonRes;

public class ParentingCourseOptRes extends CommonRes{
    private ParentingCourseOpt courseOpt;

    public ParentingCourseOpt getCourseOpt() {
        return courseOpt;
    }

    public void setCourseOpt(ParentingCourseOpt courseOpt) {
        this.courseOpt = courseOpt;
    }
}
