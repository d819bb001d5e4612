/*
 * Callbacks from a video player's controls to their host: play, next, replay, full-screen toggle,
 * progress and state reports, and logging by video and media id.
 */
package com.dw.btime.parentv3.interfaces;

public interface OnPlayerControllerCallback {
    void addPlayerLog(long videoId, long mediaId);
    void play();
    void playNext();
    void replay();
    void fullScreen(boolean fullScreen);
    void onPlayerProgress(long videoId, long mediaId, int position);
    void onVideoStateChanged(int videoState);
}
