/*
 * Copies the title, subhead, description, URL, card type and track info from a home card DTO into
 * a header row.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.dto.hardware.home.HDHomeBaseCard;
import com.dw.btime.view.BaseLogItem;

public class HdHomeTitleItem extends BaseLogItem {
    public String title;
    public String subhead;
    public String desc;
    public String url;

    public int type;

    public HdHomeTitleItem(int type, HDHomeBaseCard item) {
        super(type);
        update(item);
    }

    public void update(HDHomeBaseCard item) {
        // A null item leaves every field unchanged.
        if (item == null)
            return;

        logTrackInfo = item.getLogTrackInfo();
        // -1 marks a missing type. This field is separate from the view type passed to the
        // constructor.
        type = (null == item.getType() ? -1 : item.getType());
        title = item.getTitle();
        subhead = item.getSubhead();
        desc = item.getDesc();
        url = item.getUrl();
    }
}
