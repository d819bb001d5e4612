/*
 * Holds a list row's redirect URL and tracking string, with the row's view type passed to
 * BaseItem.
 */
package com.dw.btime.treasury.view;

import com.dw.btime.view.BaseItem;

public class TreasuryDetailItem extends BaseItem {
    public String logTrackInfo;
    public String redirectUrl;

    public TreasuryDetailItem(String redirectUrl, int type, String logTrackInfo) {
        super(type);
        this.redirectUrl = redirectUrl;
        this.logTrackInfo = logTrackInfo;
    }
}
