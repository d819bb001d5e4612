/*
 * Adapts Android's VideoView to ICCVideoPlayer, so callers drive playback through the CC methods
 * and learn about state through an ICCVideoCallback. Each state change goes to CCVideoCallbacker
 * with the current callback and an int code: 0 when prepared, 1 after pause, 2 after start or
 * resume, 3 on completion, 4 on stop and 5 on error. The MediaPlayer is captured only in
 * onPrepared, so a volume set earlier is stored and applied then. Two separate saved positions
 * serve pauseCC/resumeCC and onSaveStateWhenPause/onRestoreWhenResume.
 */
package com.dw.btime.course.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;

public class KitCCVideoPlayer extends VideoView implements ICCVideoPlayer {

    private Uri videoUri;
    private int savedPosition;
    private ICCVideoCallback callback;
    /**
     * -1 means no volume has been requested; onPrepared applies only values of 0 or above.
     */
    private int volume = -1;
    /**
     * Kept apart from savedPosition so that lifecycle save/restore and pauseCC/resumeCC do not
     * overwrite each other.
     */
    private int pausedPosition;

    /**
     * Listeners are installed here, so every instance reports prepare, completion and error.
     */
    public KitCCVideoPlayer(Context context) {
        super(context);
        this.context = context;
        setupListeners();
    }

    private Context context;
    /**
     * Set in onPrepared and cleared by stopCC; setVolume takes effect immediately only while this
     * is set.
     */
    private MediaPlayer mediaPlayer;

    private View.OnClickListener clickListener;

    private void setupListeners() {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                if (volume >= 0) {
                    setVolume(volume);
                }
                CCVideoCallbacker.callback(callback, 0);
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                CCVideoCallbacker.callback(callback, 3);
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                CCVideoCallbacker.callback(callback, 5);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
    }

    @Override
    public void setClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (clickListener != null) {
                clickListener.onClick(this);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * An empty URL shows a tip and keeps the previous videoUri.
     */
    private void setVideoUrl(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            CommonUI.showTipInfo(context, R.string.str_cc_video_invalid_url);
        } else {
            videoUri = Uri.parse(videoUrl);
        }
    }

    @Override
    public boolean isCCVideoPlaying() {
        return isPlaying();
    }

    @Override
    public long getCCVideoDuration() {
        return getDuration();
    }

    @Override
    public long getCCVideoCurrentPosition() {
        return getCurrentPosition();
    }

    @Override
    public int getCCBufferPercentage() {
        return getBufferPercentage();
    }

    @Override
    public void initPlayer(String videoUrl) {
        setVideoUrl(videoUrl);
        if (videoUri != null) {
            setVideoURI(videoUri);
        }
        start();
        CCVideoCallbacker.callback(callback, 2);
    }

    @Override
    public void seekCCTo(long pos) {
        // The position is narrowed to int milliseconds for VideoView.seekTo.
        seekTo((int) pos);
    }

    @Override
    public void playCC() {
        start();
        CCVideoCallbacker.callback(callback, 2);
    }

    @Override
    public void playCC(String url) {
        stopCC();
        initPlayer(url);
    }

    @Override
    public void resumeCC() {
        try {
            resume();
            if (savedPosition > 0) {
                seekTo(savedPosition);
                savedPosition = 0;
            }
            start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CCVideoCallbacker.callback(callback, 2);
    }

    @Override
    public void pauseCC() {
        // The position is read before pausing so resumeCC can return to it.
        savedPosition = getCurrentPosition();
        try {
            pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CCVideoCallbacker.callback(callback, 1);
    }

    @Override
    public void stopCC() {
        mediaPlayer = null;
        try {
            suspend();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CCVideoCallbacker.callback(callback, 4);
    }

    @Override
    public void releaseCC() {
        stopCC();
        try {
            stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCallback(ICCVideoCallback c) {
        this.callback = c;
    }

    /**
     * Only records the position; onRestoreWhenResume seeks back to it without starting playback.
     */
    public void onSaveStateWhenPause() {
        pausedPosition = getCurrentPosition();
    }

    public void onRestoreWhenResume() {
        try {
            resume();
            if (pausedPosition > 0) {
                seekTo(pausedPosition);
                pausedPosition = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVolume(int vol) {
        this.volume = vol;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(vol, vol);
        }
    }

    @Override
    public View playerView() {
        return this;
    }
}
