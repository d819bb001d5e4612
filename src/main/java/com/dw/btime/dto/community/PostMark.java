/*
 * Serializable holder of three display strings, title, color and icon, each readable through a
 * getter and set by no method in the class.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;

public class PostMark implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }

    private String color;

    public String getColor() {
        return color;
    }

    private String icon;

    public String getIcon() {
        return icon;
    }
}
