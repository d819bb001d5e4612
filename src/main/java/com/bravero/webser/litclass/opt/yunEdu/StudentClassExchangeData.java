/*
 * Serializable pair naming a student and the class to move that student to; both ids are boxed
 * Longs, null until set, and neither is checked.
 */
package com.bravero.webser.litclass.opt.yunEdu;

import java.io.Serializable;

/**
 * 在班级之间交换学生的对象
 */
public class StudentClassExchangeData implements Serializable {

    private Long studentID;

    private Long targetClassID;

    public Long getStudentID() {
        return studentID;
    }

    public void setStudentID(Long studentID) {
        this.studentID = studentID;
    }

    public Long getTargetClassID() {
        return targetClassID;
    }

    public void setTargetClassID(Long targetClassID) {
        this.targetClassID = targetClassID;
    }
}
