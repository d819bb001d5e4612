/*
 * Adds prepare, position, stop, seek-to-last and remaining-time events to the base listener, and
 * redeclares onPlay and onPaused with the same signatures.
 */
package com.dw.btime.musicplayer.bbmusic;

public interface OnBBMusicPlayStateListener extends OnBaseBBMusicPlayStateListener {

    void onPrepare();
    void onPosition(int position);
    void onStopped();
    void onPaused();
    void onPlay(BBMusicItem musicItem);
    void onSeekToLast(int duration);
    void onRemain(int remain, long endTime);
}
