/*
 * Holds text style in public fields; size is a primitive float that reads 0 when unset, while the
 * other numbers may be null.
 */
package com.dw.btime.dto.img.book;

import java.io.Serializable;

public class TextProperties implements Serializable {

    private static final long serialVersionUID = 1L;

    public String color;
    public float size;
    public String url;
    public Boolean bold;
    public Boolean italic;
    public Float lineSpace;
    public Integer alignment;
    public Float wordSpace;
}
