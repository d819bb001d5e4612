/*
 * Static tip row for the device choice list; it binds no data and only supplies the
 * item_hd_choose_device_tip layout id.
 */
package com.dw.btime.hardware.holder;

import android.view.View;

import com.dw.btime.R;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdChooseDeviceTipViewHolder extends BaseRecyclerHolder {
    public HdChooseDeviceTipViewHolder(View itemView) {
        super(itemView);
    }

    public static int getLayoutId() {
        return R.layout.item_hd_choose_device_tip;
    }
}
