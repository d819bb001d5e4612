/*
 * Shows an audio item's play, pause or download state through an icon and an optional progress
 * view. stateChanged picks the icon and the visibility from a state code. setPosition steps the
 * icon drawable's level through 1, 2 and 3 to animate playback, and each level applies to
 * whichever drawable the icon holds at the time. The duration is only stored and returned.
 */
package com.dw.btime.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;

@SuppressLint("DefaultLocale")
public class AudioPlayerView extends LinearLayout {
    private long duration;
    private View downloadProgressView;
    private ImageView playStateIv;
    /**
     * Current drawable level: 0 after inflation, then cycled from 1 to 3.
     */
    private int animLevel = 0;
    private int state;

    public AudioPlayerView(Context context) {
        super(context);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        downloadProgressView = findViewById(R.id.audio_download_progress);
        playStateIv = (ImageView) findViewById(R.id.play_state);
        // Resets the level so the icon starts at 0, whatever level the drawable held before.
        if(playStateIv.getDrawable() != null){
            playStateIv.getDrawable().setLevel(0);
        }
    }


    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * States 0 and 3 show the play icon. State 1 shows the progress view if the layout has one,
     * and otherwise sets the level to 1. Any other value shows the pause icon. The progress view
     * is optional, so each branch checks it for null.
     */
    public void stateChanged(int state) {
        this.state = state;
        if (state == 0 || state == 3) {
            if (downloadProgressView != null) {
                downloadProgressView.setVisibility(GONE);
            }
            playStateIv.setVisibility(VISIBLE);
            playStateIv.setImageResource(R.drawable.ic_event_audio_state_play);
        } else if (state == 1) {
            // 下载中，显示下载进度
            if (downloadProgressView != null) {
                downloadProgressView.setVisibility(VISIBLE);
                playStateIv.setVisibility(GONE);
            }else{
                //刷新图标等级
                animLevel = 1;
                if(playStateIv.getDrawable() != null){
                    playStateIv.getDrawable().setLevel(animLevel);
                }
            }
        } else {
            //显示暂停按钮
            if (downloadProgressView != null) {
                downloadProgressView.setVisibility(GONE);
                playStateIv.setVisibility(VISIBLE);
            }
            playStateIv.setImageResource(R.drawable.ic_event_audio_state_pause);
        }
    }

    /**
     * 推进播放动画的图标等级（1到3循环），position未使用
     */
    public void setPosition(int position) {
        // Example: from level 3 the increment gives 4, which wraps back to 1; right after
        // inflation, the first call moves the level from 0 to 1.
        animLevel++;
        if (animLevel >= 4) {
            animLevel = 1;
        }
        if(playStateIv.getDrawable() != null){
            playStateIv.getDrawable().setLevel(animLevel);
        }
    }


}
