/*
 * Binds an empty-state row with an optional image and a message, both taken from an HdEmptyItem.
 */
package com.dw.btime.hardware.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.hardware.model.HdEmptyItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdHabitEmptyViewHolder extends BaseRecyclerHolder {

    private TextView contentText;
    private ImageView emptyImage;

    public HdHabitEmptyViewHolder(View itemView) {
        super(itemView);
        contentText = (TextView) itemView.findViewById(R.id.content_tv);
        emptyImage = (ImageView) itemView.findViewById(R.id.empty_iv);
        // The whole row is forced visible when the holder is created.
        BTViewUtils.setViewVisible(itemView);
    }

    public void setInfo(HdEmptyItem hdEmptyItem) {
        if(hdEmptyItem==null){
            return;
        }
        if(emptyImage != null){
            // A resource id above 0 shows that image. Otherwise the image is made invisible but
            // keeps its space, so the text stays in the same position.
            if(hdEmptyItem.getDrawResId()>0){
               BTViewUtils.setViewVisible(emptyImage);
                emptyImage.setImageResource(hdEmptyItem.getDrawResId());
            }else{
                BTViewUtils.setViewInVisible(emptyImage);
            }
        }
        // The null checks let layouts without the text or image view reuse this holder.
        if(contentText!= null){
            contentText.setText(hdEmptyItem.getContent());
        }
    }

    public static int getLayoutId(){
        return R.layout.item_hd_habit_empty;
    }
}
