package com.dw.btime.dto.litclass;

import com.bravero.webser.commons.api.CommonRes;

/**
 * Response wrapping one Teacher beside CommonRes; the value is null when no teacher was set.
 */
public class TeacherRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Teacher teacher;

    public Teacher getTeacher() {
        return teacher;
    }
}
