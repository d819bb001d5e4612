/*
 * Holds the data for one day cell: whether it belongs to the previous or next month, selection,
 * the marker dot, the day and month numbers, the day's time, and the selectable range. The
 * constructor stores a reference "today" time. isToday() compares it with time by exact equality,
 * so two times on the same day at different hours give false. The public isToday field is separate
 * and is set by the code that builds the items.
 */
package com.dw.btime.view;

public class BTDatePickerItem extends BaseItem {
    public boolean prev;//是否是上月, 上月为true, 本月为false
    public boolean next;//是否是下月, 下月为true, 本月为false
    public boolean needSmallOval;//是否需要显示小圆点
    public boolean selected;
    public int day;//当前时间的day部分, month部分
    public int month;
    public long time;//当前日期的一个具体时间
    public String extInfo;
    public boolean isToday;//是否是今天
    /**
     * Kept private and compared only through isToday(); copy carries it over through the
     * constructor.
     */
    private long todayTime;
    public long minTime;//可选范围的最小时间
    public long maxTime;//可选范围的最大时间
    public int index;
    public BTDatePickerItem(long time) {//构造方法, 传入今天的时间, 用于和time对比
        super(0);
        this.todayTime = time;
    }

    /**
     * Returns null for null input. Otherwise it builds a new item with the same todayTime and
     * every public field copied one by one.
     */
    public static BTDatePickerItem copy(BTDatePickerItem item){
        if(item == null){
            return null;
        }
        BTDatePickerItem cp = new BTDatePickerItem(item.todayTime);
        cp.prev = item.prev;
        cp.next = item.next;
        cp.needSmallOval = item.needSmallOval;
        cp.selected = item.selected;
        cp.day = item.day;
        cp.month = item.month;
        cp.time = item.time;
        cp.extInfo = item.extInfo;
        cp.isToday = item.isToday;
        cp.minTime = item.minTime;
        cp.maxTime = item.maxTime;
        cp.index = item.index;
        return cp;
    }

    /**
     * Exact long equality: time must be the very same value that was passed to the constructor.
     */
    public boolean isToday(){
        return todayTime == time;
    }
}
