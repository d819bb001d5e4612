/*
 * Binds one duration option in a list: a title built from the item's minutes, an optional divider,
 * and a check icon plus highlight colour for the selected option. setSelectStatus is public, so
 * the selection can be toggled without rebinding the title.
 */
package com.dw.btime.hardware.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.hardware.model.HdTimeItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdTimeViewHolder extends BaseRecyclerHolder {
    private TextView titleTv;
    private ImageView selectImage;
    private View dividerView;
    private int selectedColor;
    private int normalColor;

    public HdTimeViewHolder(View itemView) {
        super(itemView);
        titleTv = (TextView) itemView.findViewById(R.id.title_tv);
        selectImage = (ImageView) itemView.findViewById(R.id.select_iv);
        dividerView = itemView.findViewById(R.id.divider_view);
        // Both colours are read once here, so each selection change only applies a stored int.
        selectedColor = itemView.getContext().getResources().getColor(R.color.Y1);
        normalColor = itemView.getContext().getResources().getColor(R.color.color_333333);
    }

    public void setInfo(HdTimeItem item) {
        if (item == null)
            return;
        // 10000 and above means "always on"
        if (item.getTime() >= 10000) {
            titleTv.setText(R.string.str_hd_sleep_light_time_always);
        } else {
            // The minutes value fills the string resource's format argument; for a time of 30, the
            // text is that resource formatted with 30.
            titleTv.setText(itemView.getContext().getString(R.string.str_hd_sleep_light_minute_time, item.getTime()));
        }
        if (item.isDivider()) {
            BTViewUtils.setViewVisible(dividerView);
        } else {
            BTViewUtils.setViewGone(dividerView);
        }
        setSelectStatus(item.isSelect());
    }

    public void setSelectStatus(boolean select) {
        if (select) {
            BTViewUtils.setViewVisible(selectImage);
            titleTv.setTextColor(selectedColor);
        } else {
            BTViewUtils.setViewGone(selectImage);
            titleTv.setTextColor(normalColor);
        }
    }

    public static int getLayoutId() {
        return R.layout.item_hd_time;
    }
}
