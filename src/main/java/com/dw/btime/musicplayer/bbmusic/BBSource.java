/*
 * Tags where a playable item comes from, each with a numeric code (1 to 3) and a text name;
 * BBProgressMgr saves progress only for Chapter.
 */
package com.dw.btime.musicplayer.bbmusic;

/**
 * 播放资源来源
 */
public enum BBSource {
    FM(1, "FM"),
    Chapter(2, "Chapter"),
    None(3, "None");

    public int code;
    public String name;

    BBSource(int code, String name) {
        this.code = code;
        this.name = name;
    }
}
