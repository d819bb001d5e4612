/*
 * Shows the timeline text above a card. ParentingUtils builds the string from the whole
 * ParentingTimeItem and this holder's context; setInfo only puts it into the single TextView and
 * shows a null string as empty.
 */
package com.dw.btime.parenting.view;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.parenting.ParentingUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

/**
 * Timeline row above a card: the unread count or who read it and when.
 */
public class ParentingTimeHolder extends BaseRecyclerHolder {
    private TextView timeTv;

    public ParentingTimeHolder(View itemView) {
        super(itemView);
        timeTv = itemView.findViewById(R.id.time_tv);
    }

    public void setInfo(ParentingTimeItem item) {
        // A null item leaves the previous text in place on a recycled row.
        if (item == null) {
            return;
        }
        String text = ParentingUtils.getParentingCardTimeSpan(getContext(), item);
        timeTv.setText(text == null ? "" : text);
    }

    @Override
    public void onFontChanged() {
        BTViewUtils.updateTextSizeAfterFontChange(timeTv);
    }
}
