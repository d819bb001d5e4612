/*
 * A ParentingBaseCard with a list of ParentingCourse entries, stored and returned as the same
 * reference.
 */
package com.dw.btime.dto.parenting;

import java.util.List;

public class ParentingCourseCard extends ParentingBaseCard {
    private List<ParentingCourse> courses;

    public List<ParentingCourse> getCourses() {
        return courses;
    }

    public void setCourses(List<ParentingCourse> courses) {
        this.courses = courses;
    }
}
