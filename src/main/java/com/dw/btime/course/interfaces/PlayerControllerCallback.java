package com.dw.btime.course.interfaces;

/**
 * Player events sent back to the host of a course or goods video player.
 */
public interface PlayerControllerCallback {
    void playCurrentVideoOrAudio(long chapterId);

    void playNext();

    void fullScreen(boolean fullScreen);

    void requestAgain();

    void addPlayerLog(long position, long chapterId);

    void onVideoStateChanged(int videoState);

    void onPlayerProgress(long progress, long duration, int bufferPercent);

    boolean canNextTipShow(long chapterId);
}
