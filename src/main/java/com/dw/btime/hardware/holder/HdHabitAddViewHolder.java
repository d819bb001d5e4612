/*
 * Binds the "add habit" row. It greys out the row once five custom habits exist and passes clicks
 * to an OnAddHabitClickListener.
 */
package com.dw.btime.hardware.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.hardware.model.HdHabitAddItem;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdHabitAddViewHolder extends BaseRecyclerHolder {

    private View addView;
    private TextView addTextView;

    /**
     * Both colours are resolved once in the constructor and reused on every bind.
     */
    private int disabledColor, activeColor;

    public HdHabitAddViewHolder(View itemView) {
        super(itemView);
        addView = itemView.findViewById(R.id.add_view);
        addTextView = (TextView) itemView.findViewById(R.id.add_tv);

        activeColor = itemView.getContext().getResources().getColor(R.color.Y1);
        disabledColor = Color.parseColor("#a0a0a0");

    }

    public void setInfo(HdHabitAddItem addItem,final OnAddHabitClickListener clickListener) {
        // Five or more custom habits give the grey text and the "nor" background. Fewer than five
        // give the highlight colour. Only the look changes: the click still reaches the listener.
        if(addItem.getCustomCount() >= 5){
            addTextView.setTextColor(disabledColor);
            addView.setBackgroundResource(R.drawable.bg_hd_habit_add_nor);
        }else{
            addTextView.setTextColor(activeColor);
            addView.setBackgroundResource(R.drawable.bg_hd_habit_add_hl);
        }
        // The listener is passed on every bind and captured in this handler, so binding again
        // replaces it.
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null){
                    clickListener.onAddHabitClick(v);
                }
            }
        });
    }

    public static int getLayoutId(){
        return R.layout.item_hd_habit_add;
    }

    public interface OnAddHabitClickListener {
        void onAddHabitClick(View v);
    }
}
