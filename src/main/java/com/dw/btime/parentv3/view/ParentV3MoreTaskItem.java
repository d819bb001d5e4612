/*
 * List item model holding a URL for a "more" row, plus an optional tracking string set after
 * construction.
 */
package com.dw.btime.parentv3.view;

import com.dw.btime.view.BaseItem;

public class ParentV3MoreTaskItem extends BaseItem {
    public String url;
    public String logTrackInfo;

    public ParentV3MoreTaskItem(int itemType, String requestMoreUrl) {
        super(itemType);
        this.url = requestMoreUrl;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }
}
