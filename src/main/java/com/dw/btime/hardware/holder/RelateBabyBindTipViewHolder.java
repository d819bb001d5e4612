/*
 * Holds a fixed tip row with no bound data, so the adapter only needs its layout id to inflate it.
 */
package com.dw.btime.hardware.holder;

import android.view.View;

import com.dw.btime.R;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class RelateBabyBindTipViewHolder extends BaseRecyclerHolder {

    public RelateBabyBindTipViewHolder(View itemView) {
        super(itemView);

    }

    public static int getLayoutId(){
        return R.layout.item_hd_relate_baby_bind_tip;
    }
}
