package com.dw.btime.musicplayer.lrcview;

/**
 * One lyric line and the time (ms) it starts.
 */
public class LrcRow implements Comparable<LrcRow> {
    public long time;
    public String content;

    public LrcRow(long time, String content) {
        this.time = time;
        this.content = content;
    }

    @Override
    public int compareTo(LrcRow another) {
        return Long.compare(time, another.time);
    }
}
