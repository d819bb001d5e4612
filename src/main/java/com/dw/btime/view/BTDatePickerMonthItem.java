/*
 * Holds one month of the picker: whether it contains today, its start and end times, and its day
 * cells.
 */
package com.dw.btime.view;

import java.util.List;

public class BTDatePickerMonthItem extends BaseItem {
    public boolean todayMonth;
    public long start;
    public long end;
    public List<BTDatePickerItem> dayItems;

    public BTDatePickerMonthItem() {
        super(0);
    }
}
