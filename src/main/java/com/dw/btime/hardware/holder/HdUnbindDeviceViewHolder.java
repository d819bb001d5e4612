/*
 * Holds a row whose content comes entirely from its layout; there is no data to bind, only the
 * layout id.
 */
package com.dw.btime.hardware.holder;

import android.view.View;

import com.dw.btime.R;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdUnbindDeviceViewHolder extends BaseRecyclerHolder {
    public HdUnbindDeviceViewHolder(View itemView) {
        super(itemView);
    }
    public static int getLayoutId() {
        return R.layout.item_hd_unbind_device;
    }
}
