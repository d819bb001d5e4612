/*
 * Serializable pair of a boxed id and a content string, each written only through its setter. A
 * field stays null until it is set.
 */
package com.dw.btime.dto.hardware.im;

import java.io.Serializable;

public class AisHabitData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public void setId(Long id) {
        this.id = id;
    }

    private String content;

    public void setContent(String content) {
        this.content = content;
    }
}
