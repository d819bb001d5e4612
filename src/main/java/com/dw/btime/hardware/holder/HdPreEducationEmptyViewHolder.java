/*
 * Holds an empty-state row. The constructor looks up a text view and an image view and forces the
 * item view visible, and setInfo leaves them as the layout defines them.
 */
package com.dw.btime.hardware.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.hardware.model.HdEmptyItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdPreEducationEmptyViewHolder extends BaseRecyclerHolder {
    private TextView contentView;
    private ImageView emptyImageView;

    public HdPreEducationEmptyViewHolder(View itemView) {
        super(itemView);

        contentView = itemView.findViewById(R.id.content_tv);
        emptyImageView = itemView.findViewById(R.id.empty_iv);
        // The row is made visible when the holder is created, whatever the layout's initial
        // visibility.
        BTViewUtils.setViewVisible(itemView);
    }

    public void setInfo(HdEmptyItem info){
    }


    public static int getLayoutId(){
        return R.layout.item_hd_pre_edu_empty;
    }
}
