package com.dw.btime.musicplayer.bbmusic;

/**
 * 循环模式
 */
public enum BBPlayMode {
    order,//顺序播放
    singleCycle,//单曲循环
    random,//随机播放
}
