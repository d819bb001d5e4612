/*
 * Holds a URL and log-track info for one list entry, stored exactly as passed in.
 */
package com.dw.btime.community.posttag.items;

import com.dw.btime.view.BaseItem;

public class PostTagTrialMoreItem extends BaseItem {
    public String logTrackInfo;
    public String url;

    public PostTagTrialMoreItem(int itemKey, String url, String logTrackInfo) {
        super(itemKey);
        this.url = url;
        this.logTrackInfo = logTrackInfo;
    }
}
