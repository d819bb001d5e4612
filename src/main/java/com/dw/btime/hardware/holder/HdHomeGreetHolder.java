/*
 * Binds a greeting row from an HdHomeHabitItem. It shows the content text, passes row taps to an
 * OnClickCallBack, and hides the divider on the bottom item.
 */
package com.dw.btime.hardware.holder;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.hardware.model.HdHomeHabitItem;
import com.dw.btime.hardware.utils.StringUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.OnClickCallBack;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdHomeGreetHolder extends BaseRecyclerHolder {

    private OnClickCallBack callBack;
    private TextView descText;
    private View dividerView;

    public HdHomeGreetHolder(View itemView) {
       super(itemView);
      descText = (TextView)itemView.findViewById(R.id.tv_desc);
       dividerView = itemView.findViewById(R.id.view_divider);
    }

    public static @LayoutRes int getLayoutId(){
        return R.layout.item_hd_home_greet;
    }

    public void setOnClickCallBack(OnClickCallBack callBack){
        this.callBack = callBack;
    }

    public void setInfo(final HdHomeHabitItem habitItem){
        // A null item leaves the row exactly as it was last bound, including its text and click
        // handler.
        if (habitItem!=null){
            // getNoNullString is applied before setText so that null content is never passed
            // straight in.
            descText.setText(StringUtils.getNoNullString(habitItem.content));
            // The handler reads callBack when the row is clicked, so it uses whatever was last set
            // with setOnClickCallBack.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack!= null){
                        callBack.onClickCallBack(habitItem);
                    }
                }
            });
            // The item flagged as bottom has no divider. Every other item shows one, which
            // restores the divider on recycled rows.
            if (habitItem.bottom){
                BTViewUtils.setViewGone(dividerView);
            }else {
                BTViewUtils.setViewVisible(dividerView);
            }
        }
    }
}
