/*
 * Drives the platform MediaCodec decoder through reflection. The static block looks up each method
 * once, and createDecoderByType is the only way to obtain an instance. The expected sequence is
 * configureDecoder, start, repeated input dequeue/queue and output dequeue/release, then stop and
 * release. Lifecycle methods and queueInputBuffer rethrow any Throwable to the caller. The dequeue
 * methods and buffer getters instead print the error and return INFO_TRY_AGAIN_LATER or null.
 */
package com.dw.videosplitter;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;

class TMediaCodec
{
    public static final String CODEC_TYPE_AVC = "video/avc";
    public static final String CODEC_TYPE_HEVC = "video/hevc";
    public static final String CODEC_TYPE_H263 = "video/3gpp";
    public static final String CODEC_TYPE_MPEG4 = "video/mp4v-es";
    /**
     * Same values as the platform's dequeue info codes, so dequeue results can be compared against
     * them.
     */
    public static final int INFO_TRY_AGAIN_LATER = -1;
    public static final int INFO_OUTPUT_FORMAT_CHANGED = -2;
    public static final int INFO_OUTPUT_BUFFERS_CHANGED = -3;
    
    private static Class sClass;
    private static Method sCreateDeodecerType;
    private static Method sConfigure;
    private static Method sStart;
    private static Method sStop;
    private static Method sFlush;
    private static Method sRelease;
    private static Method sQueueInputBuffer;
    private static Method sDequeueInputBuffer;
    private static Method sDequeueOutputBuffer;
    private static Method sReleaseOutputBuffer;
    private static Method sGetInputBuffers;
    private static Method sGetOutputBuffers;
    private static Method sGetOutputFormat;

    private Object mCodec;

    /**
     * The configure and dequeueOutputBuffer lookups need the TMediaFormat and TBufferInfo classes,
     * so loading this class runs their static lookups first.
     */
    static
    {
        sClass = TReflecter.findClass("android.media.MediaCodec");
        sCreateDeodecerType = TReflecter.findPublicMethod(
                sClass, "createDecoderByType", String.class);
        sConfigure = TReflecter.findPublicMethod(sClass, "configure",
                TMediaFormat.mediaFormatClass(), TReflecter.findClass("android.view.Surface"),
                TReflecter.findClass("android.media.MediaCrypto"), int.class);
        sStart = TReflecter.findPublicMethod(sClass, "start");
        sStop = TReflecter.findPublicMethod(sClass, "stop");
        sFlush = TReflecter.findPublicMethod(sClass, "flush");
        sRelease = TReflecter.findPublicMethod(sClass, "release");
        sQueueInputBuffer = TReflecter.findPublicMethod(sClass, "queueInputBuffer",
                int.class, int.class, int.class, long.class, int.class);
        sDequeueInputBuffer = TReflecter.findPublicMethod(sClass, "dequeueInputBuffer", long.class);
        sDequeueOutputBuffer = TReflecter.findPublicMethod(sClass, "dequeueOutputBuffer",
                TBufferInfo.bufferInfoClass(), long.class);
        sReleaseOutputBuffer = TReflecter.findPublicMethod(sClass, "releaseOutputBuffer",
                int.class, boolean.class);
        sGetInputBuffers = TReflecter.findPublicMethod(sClass, "getInputBuffers");
        sGetOutputBuffers = TReflecter.findPublicMethod(sClass, "getOutputBuffers");
        sGetOutputFormat = TReflecter.findPublicMethod(sClass, "getOutputFormat");
    }

    private TMediaCodec()
    {
    }

    /**
     * Returns null when the factory call throws, such as for a MIME type the device has no decoder
     * for.
     */
    public static TMediaCodec createDecoderByType(String name)
    {
        Object codec = null;
        try
        {
            codec = TReflecter.invokeStaticMethod(sCreateDeodecerType, name);

        } catch (Throwable throwable)
        {
            throwable.printStackTrace();
            return null;
        }

        TMediaCodec mediaCodec = new TMediaCodec();
        mediaCodec.mCodec = codec;

        return mediaCodec;
    }

    /**
     * A null surface and crypto with flags 0 set the codec up as a decoder that writes to
     * ByteBuffers, which getOutputBuffers then exposes.
     */
    public void configureDecoder(TMediaFormat format) throws Throwable
    {
        TReflecter.invokeInstanceMethod(sConfigure,
                mCodec, format.format(), null, null, 0);
    }

    public int dequeueInputBuffer(long timeoutUs)
    {
        Object ret = null;
        try
        {
            ret = TReflecter.invokeInstanceMethod(sDequeueInputBuffer,
                    mCodec, timeoutUs);
        } catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        // A failed call and a real timeout both end here as -1, so callers cannot tell them apart.
        if (ret == null)
        {
            return INFO_TRY_AGAIN_LATER;
        }

        return ((Integer) ret).intValue();
    }

    public int dequeueOutputBuffer(TBufferInfo info, long timeoutUs)
    {
        Object ret = null;
        try
        {
            // info.bufferInfo() creates the platform object on first use and the codec fills that
            // same object, so the TBufferInfo getters afterward read this call's offset, size,
            // time and flags.
            ret = TReflecter.invokeInstanceMethod(sDequeueOutputBuffer,
                    mCodec, info.bufferInfo(), timeoutUs);
        } catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        if (ret == null)
        {
            return INFO_TRY_AGAIN_LATER;
        }

        return ((Integer) ret).intValue();
    }

    public void flush() throws Throwable
    {
        TReflecter.invokeInstanceMethod(sFlush, mCodec);
    }

    /**
     * The array is indexed by the values dequeueInputBuffer returns; null means the call failed.
     */
    public ByteBuffer[] getInputBuffers()
    {
        Object ret = null;
        try
        {
            ret = TReflecter.invokeInstanceMethod(sGetInputBuffers, mCodec);
        } catch (Throwable throwable)
        {
            throwable.printStackTrace();

        }

        if (ret == null)
        {
            return null;
        }

        return (ByteBuffer[]) ret;
    }

    public TMediaFormat getOutpuFormat()
    {
        try
        {
            Object format = TReflecter.invokeInstanceMethod(sGetOutputFormat, mCodec);
            // Wraps whatever object the call returns; on failure, null is returned instead of a
            // TMediaFormat.
            return new TMediaFormat(format);
        } catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        return null;
    }

    public ByteBuffer[] getOutputBuffers()
    {
        Object ret = null;
        try
        {
            ret = TReflecter.invokeInstanceMethod(sGetOutputBuffers, mCodec);
        } catch (Throwable throwable)
        {
            throwable.printStackTrace();

        }

        if (ret == null)
        {
            return null;
        }

        return (ByteBuffer[]) ret;
    }

    /**
     * index must come from dequeueInputBuffer. offset and size locate the filled bytes in that
     * buffer, and flags can carry buffer flag values such as end of stream.
     */
    public void queueInputBuffer(int index, int offset, int size,
                                 long presentationTimeUs, int flags) throws Throwable
    {
        TReflecter.invokeInstanceMethod(sQueueInputBuffer,
                mCodec, index, offset, size, presentationTimeUs, flags);
    }

    public void release() throws Throwable
    {
        TReflecter.invokeInstanceMethod(sRelease, mCodec);
    }

    /**
     * Each output index from dequeueOutputBuffer must come back here once it has been read;
     * failures are only printed.
     */
    public void releaseOutputBuffer(int index, boolean render)
    {
        try
        {
            TReflecter.invokeInstanceMethod(sReleaseOutputBuffer,
                    mCodec, index, render);
        } catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    public void start() throws Throwable
    {
        TReflecter.invokeInstanceMethod(sStart, mCodec);
    }

    public void stop() throws Throwable
    {
        TReflecter.invokeInstanceMethod(sStop, mCodec);
    }
};
