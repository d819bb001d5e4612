/*
 * Static tip row for the alarm list; it binds no data and only supplies the item_hd_alarm_tip
 * layout id.
 */
package com.dw.btime.hardware.holder;

import android.view.View;

import com.dw.btime.R;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdAlarmTipViewHolder extends BaseRecyclerHolder {
    public HdAlarmTipViewHolder(View itemView) {
        super(itemView);
    }

    public static int getLayoutId() {
        return R.layout.item_hd_alarm_tip;
    }
}
