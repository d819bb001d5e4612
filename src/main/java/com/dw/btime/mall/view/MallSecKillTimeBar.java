/*
 * Wraps a MallSecKillCounter that drives three TextViews for hours, minutes and seconds. The
 * counter is created on first use by setUp, resetUp or listener registration, so these may be
 * called in any order. stop and reStart do nothing until one of them has run.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.mall.MallSecKillCounter;

public class MallSecKillTimeBar extends LinearLayout{

    private TextView hourView;
    private TextView minView;
    private TextView secView;

    private MallSecKillCounter counter;

    public MallSecKillTimeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MallSecKillTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MallSecKillTimeBar(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hourView = (TextView) findViewById(R.id.hour_tv);
        minView = (TextView) findViewById(R.id.min_tv);
        secView = (TextView) findViewById(R.id.sec_tv);
    }

    /**
     * Ignored if inflation has not yet found all three digit views; sizes are in sp.
     */
    public void setSize(int size) {
        if (hourView == null || minView == null || secView == null)
            return;
        hourView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        minView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        secView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Binds the digit views before setting the target time and starting, so the first tick has
     * views to write to.
     */
    public void setUp(String key, long localTopicDate) {
        if (counter == null) {
            counter = new MallSecKillCounter();
        }
        counter.setUpView(hourView, minView, secView);
        counter.setUpTime(localTopicDate, key);
        counter.start();
    }

    /**
     * Changes the target on the existing counter without rebinding views or calling start.
     */
    public void resetUp(long localTopicDate) {
        if (counter == null) {
            counter = new MallSecKillCounter();
        }
        counter.resetTime(localTopicDate);
    }

    public void setOnSecKillTimeResetListener(MallSecKillCounter.OnSecKillTimeResetListener l) {
        if (counter == null) {
            counter = new MallSecKillCounter();
        }
        counter.setOnSecKillTimeResetListener(l);
    }

    public void stop() {
        if (counter != null)
            counter.stop();
    }

    public void reStart() {
        if (counter != null) {
            counter.reStart();
        }
    }
}
