/*
 * Plain holder of one music API request's parameters and the listener meant to receive its result.
 */
package com.dw.btime.musicplayer.bbmusic;

public class BBApiRequest {
    /**
     * 类型
     */
    public BBSource bbSource;

    /**
     * 是向后还是向前
     */
    public boolean isNext;


    public long chapterId;

    public int fmId;

    public String secret;

    public BBPlayMode bbPlayMode;

    public OnBBApiResponseListener listener;
}
