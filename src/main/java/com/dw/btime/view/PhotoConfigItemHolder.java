/*
 * View holder for one photo option row. setInfo fills the title and description, with empty text
 * for null or empty strings. It shows the top divider only when needTopLine is set and hides the
 * bottom divider on the last row. setSelect picks the title colour from the selected flag.
 * setWidth applies the widths passed in from the adapter, and each text view is resized only if it
 * exists and already has layout params.
 */
package com.dw.btime.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class PhotoConfigItemHolder extends BaseRecyclerHolder {
    private TextView titleView;
    private TextView desView;
    private ImageView bottomLineView;
    private ImageView topLineView;

    public PhotoConfigItemHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        desView = (TextView) itemView.findViewById(R.id.tv_des);
        bottomLineView = (ImageView) itemView.findViewById(R.id.iv_bottom_line);
        topLineView = (ImageView) itemView.findViewById(R.id.iv_top_line);

    }


    public void setWidth(int titleWidth, int desWidth){
        if(titleView != null){
            // The text views' params are cast to RelativeLayout params, so the row layout must
            // place them in a RelativeLayout.
            RelativeLayout.LayoutParams titleLP = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            if(titleLP != null){
                titleLP.width = titleWidth;
                titleView.setLayoutParams(titleLP);
            }
        }
        if(desView != null){
            RelativeLayout.LayoutParams desLP = (RelativeLayout.LayoutParams) desView.getLayoutParams();
            if(desLP != null){
                desLP.width = desWidth;
                desView.setLayoutParams(desLP);
            }
        }
    }

    /**
     * A null item leaves the row as it was.
     */
    public void setInfo(final PhotoConfigItem info) {
        if (info == null) {
            return;
        }

        if(info.needTopLine){
            BTViewUtils.setViewVisible(topLineView);
        }else{
            BTViewUtils.setViewGone(topLineView);
        }

        if(titleView != null){
            if(!TextUtils.isEmpty(info.title)){
                titleView.setText(info.title);
            }else{
                titleView.setText("");
            }
            // The selection colour is applied only when the title view exists, because setSelect
            // uses it without a null check.
            setSelect(info.selected);
        }
        if(!TextUtils.isEmpty(info.des)){
            desView.setText(info.des);
        }else{
            desView.setText("");
        }
        // Hiding the bottom divider on the last row keeps a line from showing under the final
        // option.
        if(info.isLast){
            BTViewUtils.setViewGone(bottomLineView);
        }else{
            BTViewUtils.setViewVisible(bottomLineView);
        }
    }

    /**
     * A selected option gets the highlight text colour and an unselected one gets the regular dark
     * text colour.
     */
    public void setSelect(boolean isSelect){
        if(isSelect){
            titleView.setTextColor(0xffffaa2d);
        }else{
            titleView.setTextColor(0xff333333);
        }
    }
}
