/*
 * Carries a title, icon, url, Integer type and logTrackInfo string, each exposed by a getter only,
 * so instances cannot be changed through their methods once deserialized.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class ParentingAssociatedItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String icon;

    public String getIcon() {
        return icon;
    }

    /**
     * type is boxed, so a missing value reads as null rather than 0.
     */
    private Integer type;

    public Integer getType() {
        return type;
    }
}
