/*
 * Binds one row of an alarm repeat choice list. setInfo writes the title, toggles the bottom
 * divider and calls notifyFlag. Callers may also use notifyFlag alone to refresh only the check
 * mark after a selection change.
 */
package com.dw.btime.hardware.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.hardware.model.HdRepeatItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdAlarmRepeatViewHolder extends BaseRecyclerHolder {
    private TextView titleView;
    private ImageView flagView;
    private View bottomLineView;
    public HdAlarmRepeatViewHolder( View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title_tv);
        flagView = itemView.findViewById(R.id.flag_iv);
        bottomLineView = itemView.findViewById(R.id.bottom_line_view);
    }

    public void setInfo(HdRepeatItem hdRepeatItem) {
        titleView.setText(hdRepeatItem.getTitle());
        if (hdRepeatItem.isHasBottomLine()) {
            BTViewUtils.setViewVisible(bottomLineView);
        } else {
            BTViewUtils.setViewGone(bottomLineView);
        }

        notifyFlag(hdRepeatItem);
    }

    public  void notifyFlag(HdRepeatItem item){
        if(item.isSelect()){
            BTViewUtils.setViewVisible(flagView);
        }else {
            // Unlike the audio row, an unselected mark here is gone, so it gives up its space in
            // the layout.
            BTViewUtils.setViewGone(flagView);
        }
    }

    public static int getLayoutId() {
        return R.layout.item_hd_alarm_repeat;
    }

}
