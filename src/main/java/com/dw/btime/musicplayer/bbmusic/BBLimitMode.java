package com.dw.btime.musicplayer.bbmusic;

/**
 * Kind of limit applied: by item count, by time, or none.
 */
public enum BBLimitMode {
    count,//条数
    time,//时间
    none
}
