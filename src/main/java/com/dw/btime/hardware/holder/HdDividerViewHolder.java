/*
 * Sizes and colours a plain divider row from an HdDividerItem, with its height given in dp.
 */
package com.dw.btime.hardware.holder;

import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.R;
import com.dw.btime.hardware.model.HdDividerItem;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdDividerViewHolder extends BaseRecyclerHolder {
    public HdDividerViewHolder(View itemView) {
        super(itemView);
    }

    public void setInfo(HdDividerItem dividerItem) {
        // The height is converted from dp to pixels. For example, 10dp on a density-3 screen
        // becomes 30px.
        int height = ScreenUtils.dp2px(itemView.getContext(), dividerItem.getHeight());
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // A view that has not been attached yet may have no layout params, so full-width params
        // are created.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        itemView.setLayoutParams(params);
        // A colour resource of 0 or below leaves the current background unchanged, so a recycled
        // row can keep an earlier colour.
        if (dividerItem.getColorRes() > 0) {
            itemView.setBackgroundResource(dividerItem.getColorRes());
        }
    }

    public static int getLayoutId() {
        return R.layout.item_hd_divider;
    }
}
