/*
 * Holder for a title row whose text view forwards clicks to an optional listener and shows one of
 * two left icons depending on the selected state.
 */
package com.dw.btime.view;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class FtListTitleHolder extends BaseRecyclerHolder {
    public TextView titleTv;
    private OnFtCheckedListener checkedListener;
    public FtListTitleHolder(View itemView) {
        super(itemView);
        titleTv = itemView.findViewById(R.id.ft_title);
        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a listener is set are dropped.
                if (checkedListener != null){
                    checkedListener.onClickCheck();
                }
            }
        });
    }

    public void setFtCheckedListener(OnFtCheckedListener listener) {
        this.checkedListener = listener;
    }

    public void setSelected(boolean selected) {
        if (titleTv != null) {
            // Only the left compound drawable is set; passing 0 leaves the other three sides
            // without a drawable.
            titleTv.setCompoundDrawablesWithIntrinsicBounds(selected ? R.drawable.ic_ft_set_sel : R.drawable.ic_ft_set_nor, 0, 0, 0);
        }
    }

    public interface OnFtCheckedListener{
        void onClickCheck();
    }

}
