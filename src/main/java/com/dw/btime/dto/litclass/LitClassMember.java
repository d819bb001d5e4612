/*
 * Holds a class's Teacher and Student lists, both read-only and returned as stored. null means a
 * list was never filled, and edits to a returned list affect this object.
 */
package com.dw.btime.dto.litclass;

import java.util.List;
import java.io.Serializable;

public class LitClassMember implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Teacher> teachers;

    public List<Teacher> getTeachers() {
        return teachers;
    }

    private List<Student> students;

    public List<Student> getStudents() {
        return students;
    }
}
