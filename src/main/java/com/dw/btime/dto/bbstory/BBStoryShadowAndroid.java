/*
 * Serializable shadow settings with a colorStr, an Integer radius and Integer x and y offsets, all
 * read-only. BBStoryFontDataAndroid uses this type for both bkgShadow and textShadow.
 */
package com.dw.btime.dto.bbstory;

import java.io.Serializable;

public class BBStoryShadowAndroid implements Serializable {

    private static final long serialVersionUID = 1L;

    private String colorStr;

    public String getColorStr() {
        return colorStr;
    }

    private Integer radius;

    public Integer getRadius() {
        return radius;
    }

    private Integer offsetX;

    public Integer getOffsetX() {
        return offsetX;
    }

    private Integer offsetY;

    public Integer getOffsetY() {
        return offsetY;
    }
}
