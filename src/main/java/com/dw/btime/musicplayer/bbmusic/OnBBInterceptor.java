/*
 * Callback interface with a single no-argument, no-result hook, onPayInterceptor.
 */
package com.dw.btime.musicplayer.bbmusic;

/**
 * 音乐播放拦截器
 */
public interface OnBBInterceptor {

    void onPayInterceptor();
}
