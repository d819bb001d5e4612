/*
 * Row for a weekday number, with static helpers that convert between that number and a list
 * position.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.view.BaseItem;

public class HdWeekItem extends BaseItem {
    private int week;

    public HdWeekItem(int type, int week) {
        super(type);
        update(week);
    }

    public void update(int week) {
        this.week = week;
    }


    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    /**
     * 0-6代表一周，0为sunday
     *
     * @param position
     * @return
     */
    public static int transformPositionToWeek(int position) {
        // Position 0 maps to 1 and position 6 wraps to 0, so positions 0 to 6 run from Monday to
        // Sunday.
        return (position + 1) % 7;
    }

    /**
     * 0-6代表一周，0为sunday
     *
     * @param week
     * @return
     */
    public static int transformWeekToPosition(int week) {
        // Inverse of the mapping above for weeks 0 to 6: week 0 gives position 6, and week 3 gives
        // position 2.
        return week == 0 ? 6 : week - 1;
    }
}
