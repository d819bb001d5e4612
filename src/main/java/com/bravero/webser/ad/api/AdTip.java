/*
 * Serializable tip record with content text, an aid, tracking info and a selected Integer. Only
 * selected has a setter, so it is the one value that can change after the object is filled.
 * Because selected is boxed, an unset value is null rather than 0.
 */
package com.bravero.webser.ad.api;

import java.io.Serializable;

public class AdTip implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;

    public String getContent() {
        return content;
    }

    private Integer selected;

    public Integer getSelected() {
        return selected;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }

    private Long aid;

    public Long getAid() {
        return aid;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }
}
