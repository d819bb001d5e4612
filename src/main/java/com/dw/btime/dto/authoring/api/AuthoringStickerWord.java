/*
 * Serializable text element for a sticker: a type, a color string, the content, a size held as
 * Double and margins held as Float.
 */
package com.dw.btime.dto.authoring.api;

import java.io.Serializable;

public class AuthoringStickerWord implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;

    public Integer getType() {
        return type;
    }

    private String color;

    public String getColor() {
        return color;
    }

    private String content;

    public String getContent() {
        return content;
    }

    /**
     * Size and margins use different boxed types, Double and Float, so arithmetic that mixes them
     * widens the Float to double.
     */
    private Double width;

    public Double getWidth() {
        return width;
    }

    private Double height;

    public Double getHeight() {
        return height;
    }

    private Float marginX;

    public Float getMarginX() {
        return marginX;
    }

    private Float marginY;

    public Float getMarginY() {
        return marginY;
    }
}
