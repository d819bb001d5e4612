/*
 * Plays a progress animation after an evaluation, driven by a runnable reposted every 20 ms on the
 * application's shared handler. showView sets the texts, stores the listener and restarts from 0.
 * Each tick adds 5 toward a max of 250, holding at 200 until the listener reports the message
 * done, unless leaving is set. At 250 the listener's onEnd fires and pending ticks are removed.
 * Detaching from the window also removes them and drops the listener.
 */
package com.dw.btime.parentassist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.MyApplication;
import com.dw.btime.R;

public class ParentAssistEvaluationDoneView extends RelativeLayout {
    private ProgressBar progressBar;
    private TextView titleTv, desTv;
    private OnProgressEndListener endListener;
    /**
     * When true the hold at 200 is skipped, so progress runs straight through to 250.
     */
    private boolean leaving = false;
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                // Starting from 0, 40 ticks of +5 reach 200, about 800 ms at 20 ms each. Once
                // released, 10 more ticks reach 250.
                int progress = progressBar.getProgress();
                // hold at 200 until the message is done, unless leaving
                if (!leaving && progress >= 200 && !isMessageDone()) {
                    // If the shared handler is null no further tick is scheduled, and the bar
                    // stays where it is.
                    if (MyApplication.mHandler != null) {
                        MyApplication.mHandler.postDelayed(progressRunnable, 20);
                    }
                } else {
                    // At 250 onEnd fires and pending ticks are removed, so the end is reported once.
                    if (progress >= 250) {
                        if (endListener != null) {
                            endListener.onEnd();
                        }
                        stopProgress();
                    } else {
                        progress = progress + 5;
                        progressBar.setProgress(progress);
                        if (MyApplication.mHandler != null) {
                            MyApplication.mHandler.postDelayed(progressRunnable, 20);
                        }
                    }
                }
            }
        }
    };


    public ParentAssistEvaluationDoneView(Context context) {
        super(context);
    }

    public ParentAssistEvaluationDoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentAssistEvaluationDoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        titleTv = findViewById(R.id.title_tv);
        desTv = findViewById(R.id.des_tv);
        // The max of 250 matches the runnable's thresholds: 200 is the waiting point and 250 the
        // end.
        progressBar.setMax(250);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing pending ticks keeps the runnable from driving a detached view. Clearing the
        // listener stops onEnd from being delivered after the view is gone.
        stopProgress();
        endListener = null;
    }

    /**
     * Without a listener the message never counts as done, so a non-leaving run waits at 200 until
     * ticks are removed.
     */
    private boolean isMessageDone() {
        if (endListener != null) {
            return endListener.getMessageDone();
        }
        return false;
    }

    private void stopProgress() {
        if (progressRunnable != null) {
            if (MyApplication.mHandler != null) {
                MyApplication.mHandler.removeCallbacks(progressRunnable);
            }
        }
    }

    /**
     * Progress is reset to 0 before the first tick is posted, so each showView starts the bar from
     * empty.
     */
    private void startProgress() {
        progressBar.setProgress(0);
        if (MyApplication.mHandler != null) {
            MyApplication.mHandler.post(progressRunnable);
        }
    }


    /**
     * leaving selects the "already done / leaving" texts and also disables the hold at 200.
     */
    public void showView(boolean leaving,OnProgressEndListener listener) {
        endListener = listener;
        this.leaving = leaving;
        if (leaving){
            titleTv.setText(R.string.str_parent_assist_evaluation_already);
            desTv.setText(R.string.str_parent_assist_evaluation_leaving);
        }else {
            titleTv.setText(R.string.str_parent_assist_evaluation_done);
            desTv.setText(R.string.str_parent_assist_evaluation_creating);
        }
        startProgress();
    }

    /**
     * getMessageDone is polled on every tick while the bar is held at 200. onEnd is called when
     * the bar reaches 250, after which the tick chain stops.
     */
    public interface OnProgressEndListener {
        boolean getMessageDone();
        void onEnd();
    }
}
