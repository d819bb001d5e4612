/*
 * Opens a media file with the platform MediaExtractor through reflection and finds its first video
 * track. setDataSource must come first: it creates the extractor on first use, throws
 * NullPointerException if creation fails, and lets a failing setDataSource call propagate. Until
 * then, getVideoFormat returns null and release does nothing.
 */
package com.dw.videosplitter;

import android.text.TextUtils;

import java.lang.reflect.Method;

class TMediaExtractor {
    private static Class sClass;
    private static Method sSetDataSource;
    private static Method sGetTrackCount;
    private static Method sGetTrackFormat;
    private static Method sRelease;

    static {
        sClass = TReflecter.findClass("android.media.MediaExtractor");
        sSetDataSource = TReflecter.findPublicMethod(sClass,
                "setDataSource", String.class);
        sGetTrackCount = TReflecter.findPublicMethod(sClass, "getTrackCount");
        sGetTrackFormat = TReflecter.findPublicMethod(sClass, "getTrackFormat", int.class);
        sRelease = TReflecter.findPublicMethod(sClass, "release");
    }

    private Object mExtractor = null;

    private int getTrackCount() {
        Object ret = null;

        try {
            ret = TReflecter.invokeInstanceMethod(sGetTrackCount, mExtractor);
        } catch (Throwable throwable) {

        }

        // Any failure counts as zero tracks, so the loop in getVideoFormat simply does not run.
        if (ret == null) {
            return 0;
        }

        return ((Integer) ret).intValue();
    }

    private Object getTrackFormat(int index) {
        Object format = null;
        try {
            format = TReflecter.invokeInstanceMethod(sGetTrackFormat, mExtractor, index);
        } catch (Throwable throwable) {

        }

        return format;
    }

    public TMediaFormat getVideoFormat() {
        TMediaFormat format = null;

        if (mExtractor == null)
            return null;

        int trackCount = getTrackCount();
        // Tracks are scanned in order and the first whose mime starts with "video/" wins, so an
        // audio track at 0 and "video/avc" at 1 return track 1. Unreadable formats and empty mime
        // values are skipped.
        for (int i = 0; i < trackCount; i++) {
            Object trackFormat = getTrackFormat(i);

            if (trackFormat != null) {
                format = new TMediaFormat(trackFormat);
                String mime = format.mime();
                if (!TextUtils.isEmpty(mime) && mime.startsWith("video/")) {
                    return format;
                }
            }
        }

        return null;
    }

    public void release() {
        if (mExtractor == null)
            return;

        try {
            TReflecter.invokeInstanceMethod(sRelease, mExtractor);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * The extractor is created once and reused; later calls pass a new path to that same object.
     */
    public void setDataSource(String path) throws Throwable {
        if (mExtractor == null) {
            try {
                mExtractor = sClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }

        if (mExtractor == null) {
            throw new NullPointerException();
        }

        TReflecter.invokeInstanceMethod(sSetDataSource, mExtractor, path);
    }
}
