/*
 * Serializable set of assets for a loading stage and a producing stage, with a picture and a text
 * for each, plus an Integer style. All five fields have getters only. Style is boxed, so it may be
 * null and must be checked before unboxing.
 */
package com.bravero.webser.bbstory.api;

import java.io.Serializable;

public class TemplateMaterial implements Serializable {

    private static final long serialVersionUID = 1L;

    private String loadingPicture;

    public String getLoadingPicture() {
        return loadingPicture;
    }

    private String producingPicture;

    public String getProducingPicture() {
        return producingPicture;
    }

    private String loadingText;

    public String getLoadingText() {
        return loadingText;
    }

    private String producingText;

    public String getProducingText() {
        return producingText;
    }

    private Integer style;

    public Integer getStyle() {
        return style;
    }
}
