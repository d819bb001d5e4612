/*
 * A compound audio widget: a player button, a seek bar whose progress is treated as a percent of
 * the duration, and a "position / duration" label. It finds its children in onFinishInflate and
 * reports taps and finished drags through OnPlayViewClickListener. The host pushes state, progress
 * and position back in, and can check isSeeking() so that it skips progress updates while the user
 * is dragging. Times are treated as milliseconds and shown rounded to whole seconds.
 */
package com.dw.btime.view.activity;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.dw.btime.R;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.AudioPlayerView;
import com.dw.btime.view.MonitorTextView;

public class ActivityAudioZone extends FrameLayout {

    private View singleAudioZone;
    private AudioPlayerView audioPlayerView;
    private SeekBar seekBar;
    private MonitorTextView durationTv;
    private int duration;
    /**
     * Last state passed to stateChanged(); setPosition() treats 0 specially.
     */
    private int playState;
    /**
     * True between the start and end of a drag on the seek bar.
     */
    private boolean seeking = false;
    private OnPlayViewClickListener playViewClickListener;

    public ActivityAudioZone(@NonNull Context context) {
        super(context);
    }

    public ActivityAudioZone(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityAudioZone(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPlayViewClickListener(OnPlayViewClickListener playViewClickListener) {
        this.playViewClickListener = playViewClickListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        singleAudioZone = findViewById(R.id.single_audio_zone);
        audioPlayerView = (AudioPlayerView) findViewById(R.id.event_audio);
        durationTv = (MonitorTextView) findViewById(R.id.tv_duration);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // While dragging, only the label follows the thumb; the seek request goes out once, when
        // the touch is released.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 to 100 is scaled by the duration: 90000 ms at 50 gives 45000. The
                // product stays within int only while the duration is at most about 21.4 million
                // ms.
                int draggingPosition = duration * progress / 100;
                setDurationTv(draggingPosition);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                int progress = seekBar.getProgress();
                // The same scaling as during the drag, so the seek target matches the last label
                // shown.
                int draggingPosition = duration * progress / 100;
                if (playViewClickListener != null) {
                    playViewClickListener.onSeekTo(draggingPosition);
                }
            }
        });

        if (audioPlayerView != null) {
            // The player tap is forwarded only if the player view exists in the inflated layout.
            audioPlayerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (playViewClickListener != null) {
                        playViewClickListener.onClick();
                    }
                }
            });
        }
    }

    public boolean isSeeking() {
        return seeking;
    }

    /**
     * Builds a colored "position / duration" text. Adding 500 before dividing by 1000 rounds to
     * the nearest second: 59600 ms becomes 60 s, which shows as "01:00".
     */
    private SpannableStringBuilder buildTimeText(int position) {
        int positionS = position + 500;
        positionS /= 1000;
        int positionMin = positionS / 60;
        int positionSec = positionS % 60;
        String positionStr = String.format("%02d:%02d", positionMin, positionSec);

        int durationS = duration + 500;
        durationS /= 1000;
        int durationMin = durationS / 60;
        int durationSec = durationS % 60;
        String durationStr = String.format("%02d:%02d", durationMin, durationSec);

        // The text comes from a format resource; the coloring below assumes the position string
        // starts the result.
        String text = getResources().getString(R.string.str_timeline_audio_duration_format, positionStr, durationStr);
        int positionLen = positionStr.length();
        // The first positionStr.length() characters get the position color and everything after
        // them gets the duration color, including the separator and any other text from the
        // resource.
        int splitIdx = positionLen;
        int superIdx = text.length();

        SpannableStringBuilder ssText = new SpannableStringBuilder(text);

        ForegroundColorSpan split = new ForegroundColorSpan(getResources().getColor(R.color.timeline_audio_position));
        ssText.setSpan(split, 0, splitIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan dur = new ForegroundColorSpan(getResources().getColor(R.color.timeline_audio_duration));
        ssText.setSpan(dur, splitIdx, superIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssText;
    }

    /**
     * Stored only; the label and the seek mapping use it the next time they run, so call this
     * before a seek or position update.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDurationTv(int position) {
        if (durationTv != null) {
            durationTv.setText(buildTimeText(position));
        }
    }

    public int getDuration() {
        return duration;
    }

    public void stateChanged(int state) {
        playState = state;
        if (audioPlayerView != null) {
            audioPlayerView.stateChanged(state);
        }

    }

    /**
     * In state 0 the label shows the full duration as the position, whatever position is passed
     * in.
     */
    public void setPosition(int position) {
        if (playState == 0) {
            setDurationTv(duration);
        } else {
            setDurationTv(position);
        }
    }

    public void setProgressBar(int progress) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    /**
     * Fills in default display dimensions when either one is zero or negative; the item passed in
     * is changed in place and a null item is ignored.
     */
    public void setFileItemWH(FileItem fileItem) {
        if (fileItem == null) return;
        if (fileItem.displayHeight <= 0 || fileItem.displayWidth <= 0) {
            fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.timeline_audio_zone_photo_width);
            fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.timeline_audio_zone_photo_height);
        }
    }

    public void setCustomBackground(int color) {
        if (singleAudioZone != null) {
            singleAudioZone.setBackgroundColor(color);
        }
    }

    public interface OnPlayViewClickListener {
        void onClick();

        void onSeekTo(int draggingPosition);
    }
}
