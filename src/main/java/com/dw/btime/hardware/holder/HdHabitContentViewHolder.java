/*
 * Binds one user habit row. A tap sends the habit and a long press deletes it; both are reported
 * to OnHabitItemClickListener along with the row's adapter position.
 */
package com.dw.btime.hardware.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.hardware.model.HdHabitItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdHabitContentViewHolder extends BaseRecyclerHolder {

    private TextView contentText;
    private View dividerView;

    public HdHabitContentViewHolder(View itemView) {
        super(itemView);
        contentText = (TextView) itemView.findViewById(R.id.content_tv);
        dividerView = itemView.findViewById(R.id.divider_view);
    }

    public void setInfo(HdHabitItem hdHabitItem, final OnHabitItemClickListener clickListener) {
        if(hdHabitItem==null){
            return;
        }
        String content = hdHabitItem.getContent();
        // Empty content clears the text view.
        if(!TextUtils.isEmpty(content)){
            contentText.setText(content);
        } else {
            contentText.setText("");
        }
        // The divider is shown on every row here, with no check for the last item.
        BTViewUtils.setViewVisible(dividerView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null){
                    // getAdapterPosition is read at click time, not at bind time, so it follows
                    // later moves. It can be RecyclerView.NO_POSITION (-1) if the row is being
                    // removed.
                    clickListener.onSendHabitClick(v,getAdapterPosition());
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(clickListener!=null){
                    clickListener.onDeleteHabitClick(v,getAdapterPosition());
                }
                // Returning true consumes the long press, so no normal click fires after it.
                return true;
            }
        });
    }

    public static int getLayoutId(){
        return R.layout.item_hd_habit_content;
    }


    public interface OnHabitItemClickListener {
        void onSendHabitClick(View v, int position);
        void onDeleteHabitClick(View v, int position);
    }
}
