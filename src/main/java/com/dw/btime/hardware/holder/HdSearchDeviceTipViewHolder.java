/*
 * Holds a static tip row for the device search list; it binds no data, so all it shows comes from
 * its layout.
 */
package com.dw.btime.hardware.holder;

import android.view.View;

import com.dw.btime.R;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdSearchDeviceTipViewHolder extends BaseRecyclerHolder {
    public HdSearchDeviceTipViewHolder(View itemView) {
        super(itemView);
    }

    public static int getLayoutId(){
        return R.layout.item_hd_search_device_tip;
    }
}
