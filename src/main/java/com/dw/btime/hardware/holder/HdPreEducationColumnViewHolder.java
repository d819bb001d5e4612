/*
 * Holds a static column row; it looks up and binds no views, so everything shown comes from the
 * layout that getLayoutId returns.
 */
package com.dw.btime.hardware.holder;

import android.view.View;

import com.dw.btime.R;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdPreEducationColumnViewHolder extends BaseRecyclerHolder {
    public HdPreEducationColumnViewHolder(View itemView) {
        super(itemView);
    }

    public static int getLayoutId(){
        return  R.layout.item_hd_pre_education_column;
    }
}
