/*
 * One photo setting option: a type, whether it is the default choice, a title and des text, and a
 * photo size and width.
 */
package com.dw.btime.dto.commons;

import java.io.Serializable;

public class ClientPhotoConfigData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;

    public Integer getType() {
        return type;
    }

    private Boolean defaultChoice;

    public Boolean getDefaultChoice() {
        return defaultChoice;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    /**
     * Size is a Long while width is an Integer; both may be null.
     */
    private Long photoSize;

    public Long getPhotoSize() {
        return photoSize;
    }

    private Integer photoWidth;

    public Integer getPhotoWidth() {
        return photoWidth;
    }

    private String des;

    public String getDes() {
        return des;
    }
}
