/*
 * Shows the countdown header for one session: a title chosen by status and a MallSecKillTimeBar
 * counting toward the item's local target time. setInfo must run before the counter can fire a
 * reset, because the reset callback changes the stored item. On each reset the target moves
 * forward by the item's countdown length and is saved to config, so the countdown continues across
 * sessions.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mall.MallSecKillCounter;

public class MallSecKillStatusTimeView extends RelativeLayout implements MallSecKillCounter.OnSecKillTimeResetListener {

    private MallSecKillTimeBar timeBar;
    private TextView titleView;
    private MallSecKillStatusItem statusItem;

    public MallSecKillStatusTimeView(Context context) {
        super(context);
    }

    public MallSecKillStatusTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MallSecKillStatusTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        timeBar = (MallSecKillTimeBar) findViewById(R.id.seckill_bar);
        titleView = (TextView) findViewById(R.id.title_tv);
    }

    /**
     * Status 1 shows the "starts in" title and any other status shows the "ends in" title. The
     * listener is registered before setUp starts the counter, so a reset that fires at once still
     * reaches this view.
     */
    public void setInfo(MallSecKillStatusItem item) {
        if (item == null)
            return;

        statusItem = item;

        if (statusItem.status == 1)
            titleView.setText(R.string.str_mall_seckill_start_left);
        else
            titleView.setText(R.string.str_mall_seckill_end_left);

        timeBar.setOnSecKillTimeResetListener(this);
        timeBar.setUp(statusItem.key, statusItem.localTopicDate);
    }

    public void stop() {
        if (timeBar != null)
            timeBar.stop();
    }

    public void reStart() {
        if (timeBar != null)
            timeBar.reStart();
    }

    @Override
    public void onSecKillReset() {
        // Moves the target forward by one countdown period in milliseconds; for example, 2 hours
        // adds 7,200,000. The new value is persisted by set id and then given to the running
        // counter.
        statusItem.localTopicDate += statusItem.countDownHours * 3600 * 1000;
        BTEngine.singleton().getConfig().setMallSecKillLocalTopicDate(statusItem.setId, statusItem.localTopicDate);
        timeBar.resetUp(statusItem.localTopicDate);
    }
}
