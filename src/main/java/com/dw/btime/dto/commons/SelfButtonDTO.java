/*
 * One configurable button: a type, url, title, des text, icon and logTrackInfo string, plus a
 * local flag. Only buttonType, local and title have setters, so those three can be changed through
 * this class after the object is filled, while the other fields have no method here that writes
 * them.
 */
package com.dw.btime.dto.commons;

import java.io.Serializable;

public class SelfButtonDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer buttonType;

    public Integer getButtonType() {
        return buttonType;
    }

    public void setButtonType(Integer buttonType) {
        this.buttonType = buttonType;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    /**
     * Boolean wrapper, so null, true and false are three distinct states.
     */
    private Boolean local;

    public Boolean getLocal() {
        return local;
    }

    public void setLocal(Boolean local) {
        this.local = local;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String des;

    public String getDes() {
        return des;
    }

    private String icon;

    public String getIcon() {
        return icon;
    }
}
