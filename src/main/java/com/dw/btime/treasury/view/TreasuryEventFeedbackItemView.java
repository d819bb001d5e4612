/*
 * Displays one event feedback entry's text and customer label. The two text views are looked up in
 * onFinishInflate, so this view must come from layout inflation before setInfo is called.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;

public class TreasuryEventFeedbackItemView extends RelativeLayout {
    private TextView feedbackView;
    private TextView customerView;

    /**
     * Only the constructor used by layout inflation is provided.
     */
    public TreasuryEventFeedbackItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        feedbackView = (TextView) findViewById(R.id.tv_feedback);
        customerView = (TextView) findViewById(R.id.tv_customer);
    }

    /**
     * A null item leaves the previously shown text in place.
     */
    public void setInfo(TreasuryEventFeedbackItem item) {
        if (item == null) {
            return;
        }
        feedbackView.setText(item.feedback);
        customerView.setText(item.customer);
    }
}
