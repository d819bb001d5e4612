package com.dw.btime.musicplayer.bbmusic;

/**
 * 播放歌曲状态
 */
public enum BBState {
    Stopped, // 停止状态
    Preparing, // 正在准备
    Playing, // 正在播放
    Paused, // 暂停
    /**
     * The service only reports Completed to listeners and never stores it.
     */
    Completed // 播放完成
}
