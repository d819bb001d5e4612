/*
 * Holds one sale session's state for a countdown row: its id, a status code, a local target time
 * and a countdown length in hours, which MallSecKillStatusTimeView reads and advances.
 */
package com.dw.btime.mall.view;

import com.dw.btime.view.BaseItem;

public class MallSecKillStatusItem extends BaseItem {

    public long setId;
    public int status;
    public long localTopicDate;
    public int countDownHours;

    public MallSecKillStatusItem(int viewType, long setId, long localTopicDate, int status, int countDownHours) {
        super(viewType);
        this.localTopicDate = localTopicDate;
        this.setId = setId;
        this.status = status;
        this.countDownHours = countDownHours;
    }
}
