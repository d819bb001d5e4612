/*
 * Holds yesterday's and last week's play durations from the home statistics card, reading a null
 * duration as 0.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.dto.hardware.home.HDHomeStatisCard;
import com.dw.btime.view.BaseLogItem;

public class HdHomeStatisItem extends BaseLogItem {

    public long yestodayPlayDuration;
    public long lastWeekPlayDuration;

    public HdHomeStatisItem(int type, HDHomeStatisCard card) {
        super(type);
        updateFromCard(card);
    }

    /**
     * With a null card, both durations stay 0 and logTrackInfo is not touched.
     */
    private void updateFromCard(HDHomeStatisCard card) {
        if (card != null) {
            logTrackInfo = card.getLogTrackInfo();
            lastWeekPlayDuration = null == card.getLastWeekPlayDuration() ? 0 : card.getLastWeekPlayDuration();
            yestodayPlayDuration = null == card.getYestodayPlayDuration() ? 0 : card.getYestodayPlayDuration();
        }
    }
}
