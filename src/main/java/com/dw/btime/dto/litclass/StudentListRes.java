/*
 * Response holding a list of Student beside CommonRes; the getter returns the stored list itself,
 * which is null when absent.
 */
package com.dw.btime.dto.litclass;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class StudentListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<Student> students;

    public List<Student> getStudents() {
        return students;
    }
}
