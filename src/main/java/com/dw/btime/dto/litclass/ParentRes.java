/*
 * Response carrying one Parent and one Student beside what CommonRes holds. No setters are
 * declared, so both are only read through this class and are null when absent.
 */
package com.dw.btime.dto.litclass;

import com.bravero.webser.commons.api.CommonRes;

public class ParentRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Parent parent;

    public Parent getParent() {
        return parent;
    }

    private Student student;

    public Student getStudent() {
        return student;
    }
}
