/*
 * Integer type tags for music items: 1 for audio, 2 for chapters.
 */
package com.dw.btime.musicplayer.bbmusic;

/**
 * 音乐项的类型
 */
public class BBType {
    public static final int BBTYPE_AUDIO = 1;
    public static final int BBTYPE_CHAPTER = 2;
}
