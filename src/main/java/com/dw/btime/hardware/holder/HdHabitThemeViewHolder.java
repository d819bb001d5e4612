/*
 * Binds a theme heading row and falls back to a string resource when the title is empty.
 */
package com.dw.btime.hardware.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.hardware.model.HdThemeItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdHabitThemeViewHolder extends BaseRecyclerHolder {

    private TextView titleText;

    public HdHabitThemeViewHolder(View itemView) {
        super(itemView);
        titleText = (TextView)itemView.findViewById(R.id.title_tv);
    }


    public void setInfo(HdThemeItem hdThemeItem) {
        // A null item hides the title. Non-null items make it visible again, which matters when
        // the holder is recycled.
        if(hdThemeItem==null){
            BTViewUtils.setViewGone(titleText);
            return;
        }
        String title = hdThemeItem.getTitle();
        // A null or empty title is replaced by the no-theme tip string, so the row is never blank.
        if(TextUtils.isEmpty(title)){
            title = itemView.getContext().getString(R.string.str_hd_habit_no_theme_tip);
        }
        BTViewUtils.setViewVisible(titleText);
        titleText.setText(title);
    }

    public static int getLayoutId(){
        return R.layout.item_hd_habit_theme;

    }
}
