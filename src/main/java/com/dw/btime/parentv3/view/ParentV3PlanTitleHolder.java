/*
 * Recycler holder that shows a plan title in its one text view; setTitle writes the string as
 * given.
 */
package com.dw.btime.parentv3.view;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class ParentV3PlanTitleHolder extends BaseRecyclerHolder {
    private TextView titleView;

    public ParentV3PlanTitleHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title_tv);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
