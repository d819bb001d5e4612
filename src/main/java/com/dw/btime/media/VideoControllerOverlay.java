/*
 * Draws the playback controls over the video and routes taps. The play button and seek bar report
 * to the Listener set through setListener. The back, rotate, more and delete buttons report to the
 * OnActionListener from the constructor. The player drives the display through showPlaying,
 * showPaused, showEnded, showLoading and setTimes. While playing, each show, click, seek end and
 * switch to playing re-arms a single delayed hide on a main-thread handler; pausing, dragging or
 * hiding cancels it, so the bars stay up whenever playback is not running.
 */
package com.dw.btime.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.R;

import java.util.Locale;

/**
 * Top bar (back, rotate, more, delete) and time bar (play/pause, times, seek bar) over the video.
 * A tap shows them; they hide again after a while of playing.
 */
public class VideoControllerOverlay extends FrameLayout implements ControllerOverlay, View.OnClickListener {
    /**
     * Milliseconds the bars stay up after the last interaction while playing.
     */
    private static final long HIDE_DELAY = 3000;

    private final View mTopBar;
    private final View mTimeBar;
    private final ImageView mPlayBtn;
    private final TextView mCurrentTv;
    private final TextView mDurationTv;
    private final SeekBar mSeekBar;
    private final View mLoading;
    private final View mRotateBtn;
    private final View mMoreBtn;
    private final View mDeleteBtn;
    /**
     * Main-looper handler, so the hide runs on the UI thread; every post and removal of
     * mHideRunnable goes through it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Listener mListener;
    private OnActionListener mActionListener;
    private boolean mDragging;
    private boolean mPlaying;
    private boolean mHidden;

    /**
     * Rechecks state when it fires, so a hide posted while playing does nothing if playback
     * stopped or a drag started in the meantime.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPlaying && !mDragging) {
                hide();
            }
        }
    };

    public VideoControllerOverlay(Context context, OnActionListener actionListener) {
        super(context);
        mActionListener = actionListener;
        LayoutInflater.from(context).inflate(R.layout.video_controller, this, true);
        mTopBar = findViewById(R.id.controller_top_bar);
        mTimeBar = findViewById(R.id.controller_time_bar);
        mPlayBtn = (ImageView) findViewById(R.id.btn_video_play);
        mCurrentTv = (TextView) findViewById(R.id.tv_video_current);
        mDurationTv = (TextView) findViewById(R.id.tv_video_duration);
        mSeekBar = (SeekBar) findViewById(R.id.sb_video);
        mLoading = findViewById(R.id.pb_video_loading);
        mRotateBtn = findViewById(R.id.btn_video_rotate);
        mMoreBtn = findViewById(R.id.btn_video_more);
        mDeleteBtn = findViewById(R.id.btn_video_delete);
        findViewById(R.id.btn_video_back).setOnClickListener(this);
        mRotateBtn.setOnClickListener(this);
        mMoreBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the current-time label here; setTimes writes the label
                // itself after its own setProgress.
                if (fromUser) {
                    mCurrentTv.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A drag blocks both setTimes updates and the auto-hide until the touch ends.
                mDragging = true;
                mHandler.removeCallbacks(mHideRunnable);
                if (mListener != null) {
                    mListener.onSeekStart();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDragging = false;
                if (mListener != null) {
                    // The listener gets the position in milliseconds, because setTimes uses the
                    // duration as the bar's max; for example, max 90000 for a 1:30 video.
                    mListener.onSeekEnd(seekBar.getProgress());
                }
                maybeStartHiding();
            }
        });
    }

    @Override
    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** Whether the seek bar is being dragged. */
    public boolean isDragging() {
        return mDragging;
    }

    public void setRotateVisible(boolean visible) {
        mRotateBtn.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMoreVisible(boolean visible) {
        mMoreBtn.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDeleteVisible(boolean visible) {
        mDeleteBtn.setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean isTimeBarVisible() {
        return mTimeBar.getVisibility() == VISIBLE;
    }

    public void setTimeBarVisible(boolean visible) {
        mTimeBar.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Play/pause reaches the playback listener even without an action listener; the other
        // buttons need the action listener.
        if (id == R.id.btn_video_play) {
            if (mListener != null) {
                mListener.onPlayPause();
            }
        } else if (mActionListener != null) {
            if (id == R.id.btn_video_back) {
                mActionListener.onBack();
            } else if (id == R.id.btn_video_rotate) {
                mActionListener.onRotate();
            } else if (id == R.id.btn_video_more) {
                mActionListener.onMore();
            } else if (id == R.id.btn_video_delete) {
                mActionListener.onDelete();
            }
        }
        // Any click restarts the hide countdown while playing.
        maybeStartHiding();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts on finger-up only. Returning true for every event, including ACTION_DOWN, is what
        // lets the UP reach this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mHidden) {
                show();
            } else if (mPlaying) {
                hide();
            }
        }
        return true;
    }

    @Override
    public void showPlaying() {
        mPlaying = true;
        mLoading.setVisibility(GONE);
        mPlayBtn.setImageResource(android.R.drawable.ic_media_pause);
        maybeStartHiding();
    }

    @Override
    public void showPaused() {
        mPlaying = false;
        mLoading.setVisibility(GONE);
        mPlayBtn.setImageResource(android.R.drawable.ic_media_play);
        show();
    }

    @Override
    public void showEnded() {
        showPaused();
        // Fills the seek bar to its max to mark the end.
        mSeekBar.setProgress(mSeekBar.getMax());
    }

    @Override
    public void showLoading() {
        mLoading.setVisibility(VISIBLE);
    }

    @Override
    public void setTimes(int currentTime, int totalTime) {
        // While dragging, position updates would move the thumb under the user's finger, so they
        // are skipped entirely.
        if (mDragging) {
            return;
        }
        // A negative total, such as an unknown duration, becomes max 0.
        mSeekBar.setMax(Math.max(totalTime, 0));
        mSeekBar.setProgress(currentTime);
        mCurrentTv.setText(formatTime(currentTime));
        mDurationTv.setText(formatTime(totalTime));
    }

    @Override
    public void show() {
        mHidden = false;
        mTopBar.setVisibility(VISIBLE);
        mTimeBar.setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onShown();
        }
        maybeStartHiding();
    }

    @Override
    public void hide() {
        mHidden = true;
        mHandler.removeCallbacks(mHideRunnable);
        mTopBar.setVisibility(GONE);
        mTimeBar.setVisibility(GONE);
    }

    private void maybeStartHiding() {
        // Clears any earlier post first, so at most one hide is pending. When not playing, nothing
        // is posted and the bars stay up.
        mHandler.removeCallbacks(mHideRunnable);
        if (mPlaying) {
            mHandler.postDelayed(mHideRunnable, HIDE_DELAY);
        }
    }

    /**
     * Formats milliseconds as mm:ss, clamping negatives to 0; for example, 125400 ms becomes 125 s
     * and then "02:05". Minutes never roll into hours, so 3725000 ms gives "62:05". Locale.US
     * keeps the digits ASCII.
     */
    static String formatTime(int ms) {
        int s = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
