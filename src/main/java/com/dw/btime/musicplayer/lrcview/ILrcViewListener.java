package com.dw.btime.musicplayer.lrcview;

/**
 * Told when the user drags the lyrics to another line.
 */
public interface ILrcViewListener {
    void onLrcSeeked(int newPosition, LrcRow row);

    void onLrcClick();
}
