package com.dw.btime.parenting.view;

import com.dw.btime.dto.parenting.ParentingUnreadCard;
import com.dw.btime.view.BaseItem;

/**
 * Row telling how many items came in over the last days; the list shows it only while both counts
 * are positive.
 */
public class ParentingUnreadCardItem extends BaseItem {
    public int cardIndex;
    public int day;
    public int itemCount;
    public String url;
    public String logTrackInfo;

    public ParentingUnreadCardItem(int itemType, ParentingUnreadCard card) {
        super(itemType);
        update(card);
    }

    /** A null card keeps the current values; missing numbers become 0. */
    public void update(ParentingUnreadCard card) {
        if (card != null) {
            day = card.getDay() == null ? 0 : card.getDay();
            itemCount = card.getItemCount() == null ? 0 : card.getItemCount();
            url = card.getUrl();
            logTrackInfo = card.getLogTrackInfo();
        }
    }
}
