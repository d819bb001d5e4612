/*
 * Plain holder for a play mode, week and music id, and not a list row. update sets all three in
 * one call, while each setter changes one, and every field starts at 0.
 */
package com.dw.btime.hardware.model;

public class HdMusicCacheItem {
    private int playMode;
    private int week;
    private long musicId;


    public void update(int playMode, int week, long musicId) {
        this.playMode = playMode;
        this.week = week;
        this.musicId = musicId;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }


    public long getMusicId() {
        return musicId;
    }

    public void setMusicId(long musicId) {
        this.musicId = musicId;
    }
}
