// Stand-in for a class of the maker's ffmpeg wrapper library (com.dw.ffwrapper, the older package of com.dw.videosplitter), which is not in this repository: a media file's details, filled in by the native library through TVideoSplitter.nativeGetMediaInfo.
package com.dw.ffwrapper;

import android.text.TextUtils;

import java.io.File;

public final class TMediaInfo {
    public static final int TVIDEO_CODEC_H263 = 5;
    public static final int TVIDEO_CODEC_H264 = 28;
    public static final int TVIDEO_CODEC_H265 = 0x48323635;
    public static final int TVIDEO_CODEC_MPEG4 = 13;
    public static final int T_CODEC_UNSUPPORT = 0;
    public static final int TAUDIO_CODEC_AAC = 0x15002;
    public static final int TAUDIO_CODEC_AMR_NB = 0x12000;
    public static final int TAUDIO_CODEC_AMR_WB = 0x12001;
    public static final int TAUDIO_CODEC_QCELP = 0x15018;

    public int mDuration = 0;
    public String mCreationTime;
    public boolean mHasVideo = false;
    public int mVideoCodec = T_CODEC_UNSUPPORT;
    public int mVideoDuration = 0;
    public int mVideoWidth = 0;
    public int mVideoHeight = 0;
    public int mVideoBitrate = 0;
    public int mVideoRotation = 0;
    public int mVideoFPSNum = 0;
    public int mVideoFPSDen = -1;
    public boolean mHasAudio = false;
    public int mAudioCodec = T_CODEC_UNSUPPORT;
    public int mAudioDuration = 0;
    public int mAudioChannel = 0;
    public int mAudioSampleRate = 0;
    public int mAudioBitrate = 0;
    public int mAudioBitDepth = 0;

    private TMediaInfo() {}

    private static boolean isVideoCodecSupported(int codec) {
        return codec == TVIDEO_CODEC_MPEG4 || codec == TVIDEO_CODEC_H263 || codec == TVIDEO_CODEC_H264 || codec == TVIDEO_CODEC_H265;
    }

    private static boolean isAudioCodecSupported(int codec) {
        return codec == TAUDIO_CODEC_AAC || codec == TAUDIO_CODEC_AMR_NB || codec == TAUDIO_CODEC_AMR_WB || codec == TAUDIO_CODEC_QCELP;
    }

    public static TMediaInfo getMediaInfo(String fileName) {
        if (TextUtils.isEmpty(fileName) || !new File(fileName).isFile()) {
            return null;
        }
        TMediaInfo info = new TMediaInfo();
        if (TVideoSplitter.nativeGetMediaInfo(fileName, info) != 0) {
            return null;
        }
        if (!info.mHasVideo || !isVideoCodecSupported(info.mVideoCodec)) {
            info.mVideoCodec = T_CODEC_UNSUPPORT;
        }
        if (!info.mHasAudio || !isAudioCodecSupported(info.mAudioCodec)) {
            info.mAudioCodec = T_CODEC_UNSUPPORT;
        }
        return info;
    }

    public static int getKeyFramePos(String fileName, int pos, boolean forward) {
        if (TextUtils.isEmpty(fileName) || !new File(fileName).isFile() || pos < 0) {
            return 0;
        }
        return TVideoSplitter.nativeGetKeyFramePos(fileName, pos, forward);
    }

    /** A file is supported when it has a video track in a supported codec, and any audio track is in one too. */
    public boolean isSupport() {
        return getUnSupportReason() == null;
    }

    public String getUnSupportReason() {
        if (!mHasVideo) {
            return "no video track";
        }
        if (mVideoCodec == T_CODEC_UNSUPPORT) {
            return "video codec not supported";
        }
        if (mHasAudio && mAudioCodec == T_CODEC_UNSUPPORT) {
            return "audio codec not supported";
        }
        return null;
    }
}
