/*
 * Copies one LibSearchKey into the display and tracking fields of a hot-keyword grid cell.
 */
package com.dw.btime.treasury.search.adapter;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.library.LibSearchKey;
import com.dw.btime.view.BaseItem;

import java.util.List;

public class HotKeyItem extends BaseItem {
    public String title;
    /**
     * Stays -1 when the key has no type; the fragment sends it as the category "Type".
     */
    public int type = -1;
    public String qbb6url;
    public String logTrackInfo;
    public List<AdTrackApi> trackApiList;
    public boolean isHighLight;
    /**
     * Stays -1 when the key has no from; the fragment's onVisible re-logs only these items, and
     * from 2 opens a category tab.
     */
    public int from = -1;

    public HotKeyItem(int viewType, LibSearchKey key) {
        super(viewType);
        if (key != null) {
            this.title = key.getKey();
            this.qbb6url = key.getRedirectUrl();
            this.logTrackInfo = key.getLogTrackInfo();
            this.trackApiList = key.getTrackApiList();
            // Highlighted only when the value is exactly 1; null or any other value means not
            // highlighted.
            this.isHighLight = key.getHighlight() != null
                    && key.getHighlight() == 1;
            if(key.getFrom() != null){
                this.from = key.getFrom();
            }
            if(key.getType() != null){
                this.type = key.getType();
            }
        }
    }
}
