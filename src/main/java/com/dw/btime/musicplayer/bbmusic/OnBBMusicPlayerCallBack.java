/*
 * Events BBMusicService sends to its owner: state changes, logic and control actions, the
 * seek-to-last request after preparation, and seek completion.
 */
package com.dw.btime.musicplayer.bbmusic;

/**
 * 封装bbmusicService的一些回调
 */
public interface OnBBMusicPlayerCallBack {

    void onLogicAction(BBLogicAction action);

    void onControlAction(String action);

    void onStateChanged(BBState state);

    void onSeekToLast();

    void onSeekCompleted();
}
