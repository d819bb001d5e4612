/*
 * One module's Integer type, title and String data payload; all three have getters only and are
 * null until deserialized.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class ParentingCourseDetailModule implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;

    public Integer getType() {
        return type;
    }

    private String data;

    public String getData() {
        return data;
    }

    private String title;

    public String getTitle() {
        return title;
    }
}
