/*
 * Each method maps one int to another: player position to player position, player position to UI,
 * and UI progress to player position.
 */
package com.dw.btime.musicplayer.bbmusic;

/**
 * UI显示的进度和歌曲直接带有空白裁剪产生的进度跳跃，引起的UI和歌曲的矫正接口
 */
public interface OnBBJumpSeekListener {
    int correctPlayer(int position);

    int correctPlayerToUI(int position);

    int correctUIToPlayer(int progress);

}
