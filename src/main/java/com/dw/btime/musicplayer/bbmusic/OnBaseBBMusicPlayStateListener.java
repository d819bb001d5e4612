/*
 * Minimal listener notified when an item starts playing and when playback pauses.
 */
package com.dw.btime.musicplayer.bbmusic;

public interface OnBaseBBMusicPlayStateListener {

    void onPlay(BBMusicItem musicItem);
    void onPaused();

}
