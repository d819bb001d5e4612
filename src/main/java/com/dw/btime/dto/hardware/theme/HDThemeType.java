/*
 * Serializable pairing of a title string with an Integer type. HDThemeTypeHomeRes lists these in
 * its types field.
 */
package com.dw.btime.dto.hardware.theme;

import java.io.Serializable;

public class HDThemeType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }
}
