/*
 * Shows the title and description of a theme type heading. setHeadDes writes "" for null or empty
 * values, so a reused heading clears the old text instead of keeping it.
 */
package com.dw.btime.hardware.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdThemeTypeHeadHolder extends BaseRecyclerHolder {
    private TextView desTv;
    private TextView titleTv;

    public HdThemeTypeHeadHolder(View itemView) {
        super(itemView);
        desTv = itemView.findViewById(R.id.tv_song_head_today_choice_des);
        titleTv = itemView.findViewById(R.id.tv_song_head_today_choice_title);
    }

    public void setHeadDes(String title, String des){
        if(!TextUtils.isEmpty(des)){
            desTv.setText(des);
        }else{
            desTv.setText("");
        }
        if(!TextUtils.isEmpty(title)){
            titleTv.setText(title);
        }else{
            titleTv.setText("");
        }
    }
}
