/*
 * Holds a fixed tip row that has no data to bind; only its layout id is supplied.
 */
package com.dw.btime.hardware.holder;

import android.view.View;

import com.dw.btime.R;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdHabitCustomTipViewHolder extends BaseRecyclerHolder {
    public HdHabitCustomTipViewHolder(View itemView) {
        super(itemView);
    }

    public static int getLayoutId(){
        return R.layout.item_hd_habit_custom_tip;
    }
}
