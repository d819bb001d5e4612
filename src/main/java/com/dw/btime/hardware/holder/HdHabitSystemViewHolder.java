/*
 * Binds a system-provided habit row: its text, plus a divider that is hidden on the last item.
 */
package com.dw.btime.hardware.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.hardware.model.HdHabitItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdHabitSystemViewHolder extends BaseRecyclerHolder {

    private TextView contentText;
    private View dividerView;


    public HdHabitSystemViewHolder(View itemView) {
        super(itemView);
        contentText = (TextView) itemView.findViewById(R.id.content_tv);
        dividerView = itemView.findViewById(R.id.divider_view);
    }

    public void setInfo(HdHabitItem habitItem) {
        if(habitItem==null){
            return;
        }
        // Empty or null content hides the text view completely instead of showing a blank line.
        if(TextUtils.isEmpty(habitItem.getContent())){
            BTViewUtils.setViewGone(contentText);
        }else{
            BTViewUtils.setViewVisible(contentText);
            // Only reached with non-empty content, so the null fallback never takes effect.
            String content = habitItem.getContent() == null ? "" : habitItem.getContent();
            contentText.setText(content);
        }
        // isLast drops the divider under the final row of a group.
        if(habitItem.isLast()){
            BTViewUtils.setViewGone(dividerView);
        }else{
           BTViewUtils.setViewVisible(dividerView);
        }
    }

    public static int getLayoutId() {
        return R.layout.item_hd_habit_system;
    }
}
