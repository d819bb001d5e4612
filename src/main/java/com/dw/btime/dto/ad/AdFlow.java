/*
 * Extends AdBaseItem with display content: a flow type, tag and photo lists, a description URL, a
 * display title, description text, a video string and a position. Like its base, it exposes only
 * getters.
 */
package com.dw.btime.dto.ad;

import java.util.List;

public class AdFlow extends AdBaseItem {

    private static final long serialVersionUID = 1L;

    private Integer flowType;

    public Integer getFlowType() {
        return flowType;
    }

    /**
     * The getters return the stored lists themselves, so callers share those list objects and see
     * null when a list is unset.
     */
    private List<String> tagList;

    public List<String> getTagList() {
        return tagList;
    }

    private List<String> photoList;

    public List<String> getPhotoList() {
        return photoList;
    }

    private String desUrl;

    public String getDesUrl() {
        return desUrl;
    }

    private String displayTitle;

    public String getDisplayTitle() {
        return displayTitle;
    }

    private String adDescription;

    public String getAdDescription() {
        return adDescription;
    }

    private String video;

    public String getVideo() {
        return video;
    }

    private Integer position;

    public Integer getPosition() {
        return position;
    }
}
