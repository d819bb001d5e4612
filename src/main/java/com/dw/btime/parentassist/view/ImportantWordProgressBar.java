/*
 * Shows a milestone's percentage sentence and title, and animates a progress bar up to a target
 * taken from the integer percent. setup styles the percent inside a formatted string, stores the
 * tens digit as percentLevel, and resets the bar. It then posts a ProgressRunnable on the app-wide
 * handler. Each run advances currentProgress by a step that depends on the target and reposts
 * itself every 20 ms until the target is reached. Detaching removes the pending run so the
 * animation stops with the view.
 */
package com.dw.btime.parentassist.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.bravero.webser.parentassist.api.AssistantMilestonePercent;
import com.dw.btime.util.ScreenUtils;

public class ImportantWordProgressBar extends RelativeLayout {
    private TextView percentTv;
    private TextView milestoneTv;
    private ProgressBar progressBar;
    /**
     * Created once and reused, so removeCallbacks in setup and onDetachedFromWindow cancel the
     * same posted instance.
     */
    private ProgressRunnable progressRunnable;
    /**
     * Tens of the integer percent, e.g. 0 to 10 for 0 to 100; the run turns it into a target of
     * level * 50.
     */
    private int percentLevel;
    /**
     * May pass the target by part of a step; advanceProgress clamps what the bar shows.
     */
    private int currentProgress;

    public ImportantWordProgressBar(Context context) {
        super(context);
    }

    public ImportantWordProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImportantWordProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        percentTv = findViewById(R.id.percent_tv);
        milestoneTv = findViewById(R.id.milestone_tv);
        progressBar = findViewById(R.id.progressbar);
        // The max is 500, while the target is (percent / 10) * 50. For example, 87 gives level 8
        // and a target of 400, i.e. 400 of 500.
        progressBar.setMax(500);
    }

    public void setup(AssistantMilestonePercent milestonePercent){
        if(milestonePercent == null){
            return;
        }
        String percent = milestonePercent.getPercentString();
        if(!TextUtils.isEmpty(percent)){
            int color = 0xFFFEBF28;
            int len = percent.length();
            // Styles the first len characters of the formatted text, which lines up with the
            // percent only if the string resource puts the argument first; e.g. "87%" colors and
            // enlarges characters 0 to 3.
            String text = getResources().getString(R.string.str_percent_baby_start, percent);
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ForegroundColorSpan(color), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(1.4f), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            percentTv.setText(spannableString);
        }else{
            percentTv.setText("");
        }

        // A null integer percent gives level 0, so the bar stays empty.
        int p = milestonePercent.getPercentInteger() == null ? 0 : milestonePercent.getPercentInteger();
        percentLevel = p / 10;

        if(!TextUtils.isEmpty(milestonePercent.getTitle())){
            milestoneTv.setText(milestonePercent.getTitle());
        }else{
            milestoneTv.setText("");
        }

        int width = ScreenUtils.getScreenWidth(getContext());
        // Screens wider than 720 px get a 15sp title, others 14sp.
        if(width > 720){
            milestoneTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        }else{
            milestoneTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        }

        // Starts again from 0; removing any pending run before posting keeps a repeated setup from
        // running two animation chains at once.
        progressBar.setProgress(0);
        currentProgress = 0;
        if(progressRunnable == null){
            progressRunnable = new ProgressRunnable();
        }
        if(MyApplication.mHandler != null){
            MyApplication.mHandler.removeCallbacks(progressRunnable);
            MyApplication.mHandler.postDelayed(progressRunnable, 15);
        }
    }

    /**
     * Step size grows with the target: above 400 it is 10, above 300 it is 8, above 100 it is 6,
     * otherwise 4. E.g. a target of 400 uses 8 and arrives after 50 runs. A target of 0 adds 4 but
     * still shows 0.
     */
    private void advanceProgress(int total){
        if(total > 400){
            currentProgress += 10;
        }else if(total > 300){
            currentProgress += 8;
        }else if(total > 100){
            currentProgress += 6;
        }else{
            currentProgress += 4;
        }
        progressBar.setProgress(currentProgress > total ? total : currentProgress);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(progressRunnable != null && MyApplication.mHandler != null){
            MyApplication.mHandler.removeCallbacks(progressRunnable);
        }
    }

    class ProgressRunnable implements Runnable{

        private ProgressRunnable() {
        }

        @Override
        public void run() {
            // Recomputed on every run, so a setup during an animation changes the target of the
            // chain already running.
            int total = percentLevel * 50;
            advanceProgress(total);
            // Stops once the target is reached or passed; otherwise it runs again in 20 ms, so a
            // target of 400 takes about one second.
            if(currentProgress >= total){
                if(MyApplication.mHandler != null) {
                    MyApplication.mHandler.removeCallbacks(this);
                }
            }else if(MyApplication.mHandler != null){
                MyApplication.mHandler.postDelayed(this, 20);
            }
        }
    }
}
