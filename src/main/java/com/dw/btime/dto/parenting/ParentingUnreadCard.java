package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class ParentingUnreadCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer day;

    public Integer getDay() {
        return day;
    }

    private Integer itemCount;

    public Integer getItemCount() {
        return itemCount;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }
}
