package com.dw.btime.view;

import android.content.Context;
import android.view.View;

import com.dw.btime.musicplayer.bbmusic.BBMusicItem;

import java.util.List;

/**
 * The play list sheet of the audio player screen: the hardware play list sheet, with the playing
 * flag following the play state the screen passes in.
 */
public class TreasuryPlayListActionBar extends HdPlayListActionBar {
    private boolean playing;

    public TreasuryPlayListActionBar(Context context, List<BBMusicItem> items, int playingId, View bottomBar) {
        super(context, items, playingId);
    }

    @Override
    public void update(int musicId, boolean isPlaying) {
        playing = isPlaying;
        super.update(musicId, isPlaying);
    }

    @Override
    protected int getCurPlayStatus() {
        return playing ? 1 : 3;
    }
}
