/*
 * Playback contract for course video: start by URL, play, pause, resume, seek, stop, release,
 * query duration, position and buffer, set volume and listeners, and return the View to show.
 */
package com.dw.btime.course.view;

import android.view.View;

public interface ICCVideoPlayer {
    void initPlayer(String videoUrl);
    void playCC();
    void playCC(String url);
    void releaseCC();
    void stopCC();
    void pauseCC();
    void resumeCC();
    void seekCCTo(long pos);
    long getCCVideoDuration();
    long getCCVideoCurrentPosition();
    int getCCBufferPercentage();
    boolean isCCVideoPlaying();
    void setVolume(int vol);
    void setCallback(ICCVideoCallback c);
    void setClickListener(View.OnClickListener l);
    View playerView();
}
