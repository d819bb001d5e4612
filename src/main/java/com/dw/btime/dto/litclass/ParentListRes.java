/*
 * Extends CommonRes with a list of Parent entries and one Student, both read-only and null until
 * filled.
 */
package com.dw.btime.dto.litclass;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class ParentListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<Parent> parents;

    public List<Parent> getParents() {
        return parents;
    }

    private Student student;

    public Student getStudent() {
        return student;
    }
}
