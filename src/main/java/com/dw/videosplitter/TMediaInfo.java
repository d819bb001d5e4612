/*
 * Describes a media file's duration, creation time, and video and audio stream properties, which
 * native code fills in. getMediaInfo checks that the path names an existing regular file, lets
 * TVideoSplitter.nativeGetMediaInfo fill a new instance, and returns null if that call reports
 * nonzero. It then sets a codec field to T_CODEC_UNSUPPORT when its stream is absent or its id is
 * outside the accepted set, so callers can test that one field. getKeyFramePos applies the same
 * path checks before asking native code for a key frame position.
 */
package com.dw.videosplitter;

import android.text.TextUtils;

import java.io.File;

public final class TMediaInfo
{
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
    
    /**
     * Video accepts the four TVIDEO ids and audio the four TAUDIO ids. T_CODEC_UNSUPPORT is in
     * neither list, so it is never treated as supported.
     */
    private static boolean isCodecSupported(boolean isVideo, int codecId)
    {
        if (isVideo)
            return codecId == TVIDEO_CODEC_MPEG4 ||
                    codecId == TVIDEO_CODEC_H263 ||
                    codecId == TVIDEO_CODEC_H264 ||
                    codecId == TVIDEO_CODEC_H265;
        else
            return codecId == TAUDIO_CODEC_AAC ||
                    codecId == TAUDIO_CODEC_AMR_NB ||
                    codecId == TAUDIO_CODEC_AMR_WB||
                    codecId == TAUDIO_CODEC_QCELP;
    }

    /**
     * Private, so instances come only from getMediaInfo.
     */
    private TMediaInfo()
    {
    	
    }
    
    public static int getKeyFramePos(String fileName, int pos, boolean forward)
    {
    	if (TextUtils.isEmpty(fileName))
        {
            return 0;
        }

        File file = new File(fileName);
        if (!file.exists() || !file.isFile())
        {
            return 0;
        }
        
        // An empty name, a missing file, a directory or a negative pos all return 0 without
        // calling native code.
        if(pos < 0)
        {
        	return 0;
        }
        
        return TVideoSplitter.nativeGetKeyFramePos(fileName, pos, forward);
    }
    
    public static TMediaInfo getMediaInfo(String fileName)
    {
    	if (TextUtils.isEmpty(fileName))
        {
            return null;
        }

        File file = new File(fileName);
        if (!file.exists() || !file.isFile())
        {
            return null;
        }
        
        TMediaInfo info = new TMediaInfo();
        if(TVideoSplitter.nativeGetMediaInfo(fileName, info) != 0)
        {
        	info = null;
        }
        
        
        if(info != null)
        {
        	// For example, mHasVideo true with mVideoCodec 28 keeps 28, while an unlisted id or
        	// mHasVideo false leaves 0. Audio follows the same rule.
        	if(!info.mHasVideo || !isCodecSupported(true, info.mVideoCodec))
            {
        		info.mVideoCodec = T_CODEC_UNSUPPORT;
            }
            
            if(!info.mHasAudio || !isCodecSupported(false, info.mAudioCodec))
            {
            	info.mAudioCodec = T_CODEC_UNSUPPORT;
            }
        }
        
        return info;
    }
    
    @Override
    public String toString()
    {
    	StringBuffer info = new StringBuffer();
    	info.append("[MEDIA INFO]: ");

        info.append("file duration = " + mDuration + ", creation_time = " + mCreationTime);
        info.append(", has_video = " + mHasVideo + ", has_audio = " + mHasAudio);

        // Video and audio details are appended only for streams that are present, each on its own
        // line.
        if (mHasVideo)
        {
            info.append("\nvideo_codec = " + mVideoCodec + ", video_duration = " + mVideoDuration);
            info.append(", width = " + mVideoWidth + ", height = " + mVideoHeight);
            info.append(", rotation = " + mVideoRotation + ", bitrate = " + mVideoBitrate);
            info.append(", fps num = " + mVideoFPSNum + ", den = " + mVideoFPSDen);
        }

        if (mHasAudio)
        {
            info.append("\naudio_codec = " + mAudioCodec + ", audio_duration = " + mAudioDuration);
            info.append(", channel = " + mAudioChannel + ", samplerate = " + mAudioSampleRate
                    + ", bitrate = " + mAudioBitrate + ", depth = " + mAudioBitDepth);
        }
        
        return info.toString();
    }
};
