/*
 * Holds the row that offers adding a new device; it binds no data and only supplies the
 * item_hd_add_new_device layout id for inflation.
 */
package com.dw.btime.hardware.holder;

import android.view.View;

import com.dw.btime.R;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdAddNewDeviceViewHolder extends BaseRecyclerHolder {
    public HdAddNewDeviceViewHolder(View itemView) {
        super(itemView);
    }

    public static int getLayoutId() {
        return R.layout.item_hd_add_new_device;
    }
}
