/*
 * Serializable font settings: width, height and alignment as Integer, a colorStr, a font size and
 * letter spacing as Float, a font weight, and two BBStoryShadowAndroid objects named bkgShadow and
 * textShadow. Every value is read-only here and may be null.
 */
package com.dw.btime.dto.bbstory;

import java.io.Serializable;

public class BBStoryFontDataAndroid implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer width;

    public Integer getWidth() {
        return width;
    }

    private Integer height;

    public Integer getHeight() {
        return height;
    }

    private Integer alignment;

    public Integer getAlignment() {
        return alignment;
    }

    private String colorStr;

    public String getColorStr() {
        return colorStr;
    }

    /**
     * Font size and letter spacing are Float rather than Integer like the sizes above, so
     * fractional values are kept.
     */
    private Float fontSize;

    public Float getFontSize() {
        return fontSize;
    }

    private Float letterSpacing;

    public Float getLetterSpacing() {
        return letterSpacing;
    }

    private Integer fontWeight;

    public Integer getFontWeight() {
        return fontWeight;
    }

    private BBStoryShadowAndroid bkgShadow;

    public BBStoryShadowAndroid getBkgShadow() {
        return bkgShadow;
    }

    private BBStoryShadowAndroid textShadow;

    public BBStoryShadowAndroid getTextShadow() {
        return textShadow;
    }
}
