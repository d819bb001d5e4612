/*
 * Write-only pairing of a Student and a Parent set through setters. No getters are declared, so
 * Java callers cannot read the references back.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class LitClassStudentInitData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Student student;

    public void setStudent(Student student) {
        this.student = student;
    }

    private Parent parent;

    public void setParent(Parent parent) {
        this.parent = parent;
    }
}
