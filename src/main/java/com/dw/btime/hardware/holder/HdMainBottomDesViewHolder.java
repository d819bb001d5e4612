/*
 * A holder for the bottom description row that binds no data; getLayoutId gives the layout
 * resource it uses.
 */
package com.dw.btime.hardware.holder;

import android.view.View;

import com.dw.btime.R;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdMainBottomDesViewHolder extends BaseRecyclerHolder {
    public HdMainBottomDesViewHolder(View itemView) {
        super(itemView);
    }
    
    public static int getLayoutId() {
        return R.layout.item_hd_main_bottom_des;
    }
}
