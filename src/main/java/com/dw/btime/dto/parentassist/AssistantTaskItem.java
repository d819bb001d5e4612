/*
 * Serializable task entry with an itemId, status, title, des, moreInfo, url and tracking text. It
 * also has a complete flag, the one field with a setter, so an existing item can be marked
 * complete.
 */
package com.dw.btime.dto.parentassist;

import java.io.Serializable;

public class AssistantTaskItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private Integer itemId;

    public Integer getItemId() {
        return itemId;
    }

    /**
     * A boxed Boolean, where null means unset and is not the same as false. status is a separate
     * field, and setComplete does not update it.
     */
    private Boolean complete;

    public Boolean getComplete() {
        return complete;
    }

    public void setComplete(Boolean complete) {
        this.complete = complete;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String des;

    public String getDes() {
        return des;
    }

    private String moreInfo;

    public String getMoreInfo() {
        return moreInfo;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String url;

    public String getUrl() {
        return url;
    }
}
