/*
 * Shows a non-cancelable download dialog, 80% of the screen wide, with a message line, a progress
 * bar and a four-frame flipper. setProgress stores the latest percentage and updates the text and
 * bar. A handler message fires every 300 ms and moves the flipper one frame forward as progress
 * crosses 25, 50 and 75 percent, with mStage tracking which threshold was last passed. show starts
 * that message loop; dismiss and setFinished stop it and reset the stage; uninit drops the flipper
 * and handler so later scheduling does nothing.
 */
package com.dw.btime.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dw.btime.R;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class BaoPaiDownLoadDialog {
    private Context mContext;
    private Dialog mDialog;
    private TextView mMessage;
    private ProgressBar mProgressBar;
    private ViewFlipper mLoadingFlipper;
    private static final int ANIMATION_INTERVAL = 300;
    private static final int ANIMATE_MSG = 1;
    // Stage is 0 below 25%, then 1, 2 and 3 for 25, 50 and 75; advanceStage only raises it by one
    // from the stage just below.
    private int mStage = 0;
    private int mTick = 0;
    // Last value given to setProgress, kept even when negative; each handler tick reads it.
    private int mProgress;

    // Bound to the looper of the thread that built the dialog. Each ANIMATE_MSG checks progress
    // against the thresholds and queues the next tick, so the loop runs until cancelFlip removes
    // pending messages or uninit clears the handler.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case ANIMATE_MSG:
                    mTick++;
                    advanceStage(mProgress);
                    scheduleFlip();
                    break;
            }
        }
    };
    public BaoPaiDownLoadDialog(Context context){
        mContext = context;
        setupDialog(context);
    }
    private void setupDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.baopai_download_dialog, null);
        mMessage = (TextView) view.findViewById(R.id.txtMessageDlg);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mLoadingFlipper = (ViewFlipper) view.findViewById(R.id.pregressLoading);
        populateFlipper();
        mDialog = new Dialog(context);
        mDialog.setCancelable(false);
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        Window window = mDialog.getWindow();
        // For example, a 1080-pixel-wide screen gives an 864-pixel dialog; the height wraps the
        // content.
        int width = (int) (display.widthPixels * 0.8F);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Window features must be requested before content is set, or the platform throws, so this
        // call comes before setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // The color has no alpha bits, so the window background is transparent and only the
        // inflated layout shows.
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
        window.setContentView(view, layoutParams);
    }
    // Clears and re-adds the four frames, so the flipper shows the first image after each call; it
    // does nothing once uninit has cleared the flipper.
    private void populateFlipper() {
        if (mLoadingFlipper == null) {
            return;
        }
        try {
            mLoadingFlipper.removeAllViews();

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ImageView firstView = new ImageView(mContext);
            firstView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            firstView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_loading1));
            mLoadingFlipper.addView(firstView, layoutParams);

            ImageView secondView = new ImageView(mContext);
            secondView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            secondView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_loading2));
            mLoadingFlipper.addView(secondView, layoutParams);

            ImageView thirdView = new ImageView(mContext);
            thirdView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thirdView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_loading3));
            mLoadingFlipper.addView(thirdView, layoutParams);

            ImageView fourthView = new ImageView(mContext);
            fourthView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            fourthView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_loading4));
            mLoadingFlipper.addView(fourthView, layoutParams);

            // The flipper never advances by itself; frames change only through showNext, called
            // from advanceStage.
            mLoadingFlipper.setAutoStart(false);
            mLoadingFlipper.setAnimateFirstView(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // Restarts the tick loop before showing, so a dialog shown again begins polling progress after
    // a fresh 300 ms delay.
    public void show() {
        restartAnimation();
        if (mDialog != null) {
            mDialog.show();
        }
    }
    public boolean isShowing() {
        return mDialog != null ? mDialog.isShowing() : false;
    }
    // Removes any queued tick and resets the counter before queueing a new tick 300 ms ahead.
    private void restartAnimation() {
        cancelFlip();
        mTick = 0;
        scheduleFlip();
    }
    public void dismiss() {
        cancelFlip();
        mStage = 0;
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Rebuild the frames so the next show starts from the first one
        populateFlipper();
    }

    private void showNextFrame() {
        if (mLoadingFlipper != null) {
            mLoadingFlipper.showNext();
            restartAnimation();
        }
    }
    // A stage changes only from the stage just below it. With mStage 0, progress 30 sets stage 1
    // and shows the second frame; a later tick still at 30 changes nothing.
    private void advanceStage(int progress) {
        if (progress >= 75) {
            if (mStage == 2) {
                mStage = 3;
                showNextFrame();
            }
        } else if (progress >= 50) {
            if (mStage == 1) {
                mStage = 2;
                showNextFrame();
            }
        } else if (progress >= 25) {
            if (mStage == 0) {
                mStage = 1;
                showNextFrame();
            }
        }
    }
    // Does nothing until both views exist. Negative values are stored for the handler but leave
    // the text and bar unchanged; progress 40 fills the percent string with "40%".
    public void setProgress(int progress) {
        if (mProgressBar == null || mMessage == null) {
            return;
        }
        mProgress = progress;
        if (progress >= 0) {
            mMessage.setText(mContext.getResources().getString(R.string.str_baopai_percent, progress + "%"));
            mProgressBar.setProgress(progress);
        }
    }
    // Stops frame changes and resets the stage, so a later show starts below the first threshold;
    // the flipper keeps its current frame until dismiss rebuilds it.
    public void setFinished() {
        mMessage.setText(R.string.str_baopai_show_prepare);
        mProgressBar.setProgress(100);
        cancelFlip();
        mTick = 0;
        mStage = 0;
    }

    // After this the handler is null, so scheduleFlip and cancelFlip do nothing and
    // populateFlipper returns early.
    public void uninit() {
        if (mLoadingFlipper != null) {
            mLoadingFlipper.removeAllViews();
            mLoadingFlipper = null;
        }

        if (mHandler != null) {
            mHandler.removeMessages(ANIMATE_MSG);
            mHandler = null;
        }
    }

    private void scheduleFlip() {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(ANIMATE_MSG, ANIMATION_INTERVAL);
        }
    }

    private void cancelFlip() {
        if (mHandler != null) {
            mHandler.removeMessages(ANIMATE_MSG);
        }
    }
}
