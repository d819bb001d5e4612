/*
 * Callback that receives one BBApiResponse when an API request completes.
 */
package com.dw.btime.musicplayer.bbmusic;

/**
 * api请求回调
 */
public interface OnBBApiResponseListener {
    void onResponse(BBApiResponse response);
}
