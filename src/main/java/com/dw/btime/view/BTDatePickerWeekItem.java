/*
 * Holds one week row of the picker: whether it contains today, the time of its last day, and its
 * day cells.
 */
package com.dw.btime.view;

import java.util.List;

public class BTDatePickerWeekItem extends BaseItem {
    public boolean todayWeek;
    public long lastDayTime;
    public List<BTDatePickerItem> dayItems;

    public BTDatePickerWeekItem() {
        super(0);
    }
}
