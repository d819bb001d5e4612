/*
 * Binds one row of an alarm audio choice list. setInfo writes the title, shows or removes the
 * bottom divider, then hands off to notifyItem for the selection mark. Callers can also use
 * notifyItem alone to refresh only the mark after the selection changes, without setting the title
 * again.
 */
package com.dw.btime.hardware.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.hardware.model.HdAisAudioItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdAlarmAudioViewHolder extends BaseRecyclerHolder {
    private TextView titleView;
    private ImageView flagView;
    private View bottomLineView;
    public HdAlarmAudioViewHolder( View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title_tv);
        flagView = itemView.findViewById(R.id.flag_iv);
        bottomLineView = itemView.findViewById(R.id.bottom_line_view);
    }

    public void setInfo(HdAisAudioItem hdAudioItem) {
        titleView.setText(hdAudioItem.getTitle());
        if (hdAudioItem.isHasBottomLine()) {
            BTViewUtils.setViewVisible(bottomLineView);
        } else {
            BTViewUtils.setViewGone(bottomLineView);
        }

        notifyItem(hdAudioItem);
    }

    public  void notifyItem(HdAisAudioItem item){
        if(item.isSelect()){
            BTViewUtils.setViewVisible(flagView);
        }else {
            // The unselected mark is made invisible rather than gone, so it keeps its space and
            // the row layout does not shift when the selection toggles.
            BTViewUtils.setViewInVisible(flagView);
        }
    }

    public static int getLayoutId() {
        return R.layout.item_hd_alarm_audio;
    }
}
