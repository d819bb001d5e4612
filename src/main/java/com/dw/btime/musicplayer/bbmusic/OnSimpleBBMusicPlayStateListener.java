/*
 * Implements every OnBBMusicPlayStateListener method as a no-op, so a subclass overrides only the
 * events it needs. Because onPlay and onPaused are included, an instance also serves wherever the
 * base listener is expected.
 */
package com.dw.btime.musicplayer.bbmusic;

public class OnSimpleBBMusicPlayStateListener implements OnBBMusicPlayStateListener {
    @Override
    public void onPrepare() {

    }

    @Override
    public void onPosition(int position) {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onPlay(BBMusicItem musicItem) {

    }

    @Override
    public void onSeekToLast(int duration) {

    }

    @Override
    public void onRemain(int remain, long endTime) {

    }
}
