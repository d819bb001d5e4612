/*
 * The same shape as ParentingCourseCard, a ParentingBaseCard with a course list, but a separate
 * class so the two card kinds stay distinct types.
 */
package com.dw.btime.dto.parenting;

import java.util.List;

public class ParentingCourseProcessingCard extends ParentingBaseCard {
    private List<ParentingCourse> courses;

    public List<ParentingCourse> getCourses() {
        return courses;
    }

    public void setCourses(List<ParentingCourse> courses) {
        this.courses = courses;
    }
}
