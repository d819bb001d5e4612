/*
 * Response carrying a list of TeacherSubject objects from the litclass api package beside what
 * CommonRes holds. The getter returns the stored list itself.
 */
package com.dw.btime.dto.litclass;

import com.bravero.webser.litclass.api.TeacherSubject;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class TeacherSubjectListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<TeacherSubject> teacherSubjects;

    public List<TeacherSubject> getTeacherSubjects() {
        return teacherSubjects;
    }
}
