/*
 * Shows an hours/minutes/seconds countdown for one seckill id in three TextViews, and redraws it
 * on each tick of the shared MallSecKillHandler. Each redraw rereads the remaining time from
 * MallMgr.getCountdownTime in milliseconds and converts it to seconds. setUpView must give the
 * views before anything is drawn, and setUpTime must give the id and listener key before start.
 * When the time runs out, the reset listener is called if one is set; otherwise the counter
 * unregisters itself. The display then shows 00:00:00.
 */
package com.dw.btime.mall;

import android.widget.TextView;

import com.dw.btime.engine.BTEngine;

public class MallSecKillCounter implements MallSecKillHandler.OnHandleMessageListener{

    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;
    /**
     * Set to -1 until setUpTime reads the time. start registers for ticks only when this is 0 or
     * more.
     */
    private long remainingSeconds = -1;

    private long secKillId;
    /**
     * The key this counter is registered under in MallSecKillHandler. stop removes it with the
     * same key.
     */
    private String listenerKey;
    private OnSecKillTimeResetListener resetListener;

    public interface OnSecKillTimeResetListener {
        void onSecKillReset();
    }

    public void setOnSecKillTimeResetListener(OnSecKillTimeResetListener listener){
        resetListener = listener;
    }

    private void updateCountdownView() {
        long hour = 0;
        long twoDigitSecond = 0;

        // Does nothing until setUpView has given all three views.
        if (hourView == null || minuteView == null || secondView == null) {
            return;
        }

        refreshRemainingTime();

        // Days are folded into the hours, so the hour can go above 24. For example, 90061 s gives
        // 1 day, 1 hour, 1 minute and 1 second, which is shown as "25", "01", "01".
        if (remainingSeconds > 0) {
            long day = remainingSeconds / (24 * 60 * 60);
            long left = remainingSeconds % (24 * 60 * 60);
            long minute = 0;
            long second = 0;
            //计算小时
            if (left > 0) {
                hour = left / 3600;
                left = left % 3600;
                //计算分钟
                if (left > 0) {
                    minute = left / 60;
                    second = left % 60;
                }

                if (second > 0) {
                    twoDigitSecond = second;
                }
            }

            hour += day * 24L;

            if (hour >= 10) {
                hourView.setText(String.valueOf(hour));
            } else {
                hourView.setText("0" + String.valueOf(hour));
            }

            if (minute >= 10) {
                minuteView.setText(String.valueOf(minute));
            } else {
                minuteView.setText("0" + String.valueOf(minute));
            }

            if (twoDigitSecond >= 10) {
                twoDigitSecond = second;
                secondView.setText(String.valueOf(second));
            } else {
                secondView.setText("0" + String.valueOf(second));
            }
        } else {
            // This branch runs once the remaining time reaches zero or less.
            if(resetListener == null){
                stop();
            }else {
                resetListener.onSecKillReset();
            }
            resetCountdownView();
        }
    }

    private void resetCountdownView() {
        hourView.setText("00");
        minuteView.setText("00");
        secondView.setText("00");
    }

    public void setUpView(TextView hourText, TextView minuteText, TextView secondText) {
        hourView = hourText;
        minuteView = minuteText;
        secondView = secondText;
    }

    public void setUpTime(long id, String listenerKey) {
        this.listenerKey = listenerKey;
        // The handler ignores a key that is already registered, so calling this again with the
        // same key keeps the first listener.
        MallSecKillHandler.getInstance().addOnHandleMessageListener(this.listenerKey, this);

        this.secKillId = id;
        refreshRemainingTime();
    }

    private void refreshRemainingTime() {
        // Integer division drops partial seconds, for example 1999 ms becomes 1 s.
        remainingSeconds = BTEngine.singleton().getMallMgr().getCountdownTime(secKillId)/1000;
    }

    public void start() {
        // countImmediately asks for a tick now, so the display updates without waiting for the
        // next scheduled one.
        if (remainingSeconds >= 0) {
            MallSecKillHandler.getInstance().addOnHandleMessageListener(listenerKey, this);
            this.countImmediately();
        } else {
            resetCountdownView();
        }
    }

    /**
     * Switches to another seckill id and redraws right away, before start registers again.
     */
    public void resetTime(long killId) {
        this.secKillId = killId;
        refreshRemainingTime();
        updateCountdownView();
        start();
    }

    public void reStart() {
        refreshRemainingTime();
        updateCountdownView();
        start();
    }

    public void stop() {
        MallSecKillHandler msh = MallSecKillHandler.getInstance();
        if(msh != null)
            msh.removeOnHandleMessageListener(listenerKey);
    }

    public void countImmediately() {
        MallSecKillHandler msh = MallSecKillHandler.getInstance();
        if(msh != null)
            msh.countImmediately();
    }

    @Override
    public void handleMsg() {
        updateCountdownView();
    }
}
