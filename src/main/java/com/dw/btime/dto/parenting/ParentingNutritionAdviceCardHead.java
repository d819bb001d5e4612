/*
 * Keeps a title, detail, photo, url and logTrackInfo as plain strings, each readable through a
 * getter. None has a setter, so every field stays null unless deserialization fills it.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class ParentingNutritionAdviceCardHead implements Serializable {

    private static final long serialVersionUID = 1L;

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String photo;

    public String getPhoto() {
        return photo;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String detail;

    public String getDetail() {
        return detail;
    }
}
