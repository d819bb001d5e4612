/*
 * One entry's Long itemId with its title, url, icon and logTrackInfo strings; each has a getter
 * only and is null until deserialized.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class ParentingNutritionAdviceCardItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    /**
     * itemId is a boxed Long, so compare ids with equals rather than ==.
     */
    private Long itemId;

    public Long getItemId() {
        return itemId;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String icon;

    public String getIcon() {
        return icon;
    }
}
