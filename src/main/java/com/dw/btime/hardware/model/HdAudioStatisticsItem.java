/*
 * Holds the two listening-time totals of a daily statistics card, one for last week and one for
 * yesterday, as a list item.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.dto.hardware.audio.HDDailyListenStaticsCard;
import com.dw.btime.view.BaseItem;

public class HdAudioStatisticsItem extends BaseItem {

    //上周听音频总时长
    private long lastWeekPlayDuration;
    //昨天
    private long yesterdayPlayDuration;

    public HdAudioStatisticsItem(int type, HDDailyListenStaticsCard item) {
        super(type);
        update(item);
    }

    /**
     * A null card keeps the previous totals, and a missing total becomes 0. Values are copied as
     * given, with no unit conversion.
     */
    public void update(HDDailyListenStaticsCard item) {
        if (item == null) {
            return;
        }
        this.lastWeekPlayDuration = item.getLastWeekPlayDuration() == null ? 0 : item.getLastWeekPlayDuration();
        this.yesterdayPlayDuration = item.getYestodayPlayDuration() == null ? 0 : item.getYestodayPlayDuration();

    }

    public long getLastWeekPlayDuration() {
        return lastWeekPlayDuration;
    }

    public void setLastWeekPlayDuration(long lastWeekPlayDuration) {
        this.lastWeekPlayDuration = lastWeekPlayDuration;
    }

    public long getYesterdayPlayDuration() {
        return yesterdayPlayDuration;
    }

    public void setYesterdayPlayDuration(long yesterdayPlayDuration) {
        this.yesterdayPlayDuration = yesterdayPlayDuration;
    }
}
