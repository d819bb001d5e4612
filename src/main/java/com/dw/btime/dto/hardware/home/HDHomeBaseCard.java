/*
 * Common base for home cards, holding a logTrackInfo, a type code and title, subhead, desc and url
 * strings. HDHomeDailyListenCard and HDHomeHabitCard extend it and add only their item lists.
 */
package com.dw.btime.dto.hardware.home;

import java.io.Serializable;

public class HDHomeBaseCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String subhead;

    public String getSubhead() {
        return subhead;
    }

    private String desc;

    public String getDesc() {
        return desc;
    }

    private String url;

    public String getUrl() {
        return url;
    }
}
