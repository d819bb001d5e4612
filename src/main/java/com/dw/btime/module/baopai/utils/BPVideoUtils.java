/*
 * Reads a preview frame, the rotation, the resolution and the duration of a video file. The frame
 * and metadata come from MediaMetadataRetriever, which is released in a finally block whenever it
 * was created. Rotation comes from the engine's TMediaKit instead. Errors are swallowed and show
 * up as fallback values: a null frame, rotation 0, a 0x0 resolution or a duration of -1.
 */
package com.dw.btime.module.baopai.utils;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import com.dw.bcap.videoengine.TMediaKit;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BPVideoUtils {
    private static final String TAG = "BPVideoUtils";
    /**
     * Devices at API level GINGERBREAD_MR1 or higher use the public retriever API. Older ones
     * reach a captureFrame method reflectively. Both paths return null when no frame is obtained.
     */
    public static Bitmap getVideoFrame(String filename) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1){
            return getFrameWithRetriever(filename);
        }else{
            return captureFrameByReflection(filename);
        }
    }

    public static int getVideoRotation(String filename) {
         return getVideoRotationByVideoKit(filename);
    }

    /**
     * An empty name or null media info gives 0. Otherwise the value is whatever TMediaKit reports.
     */
    public static int getVideoRotationByVideoKit(String filename) {
        if (!TextUtils.isEmpty(filename)) {
            TMediaKit.TMediaInfo mediaInfo = TMediaKit.getMediaInfo(filename);
            if (mediaInfo != null) {
                return mediaInfo.mVideoRotation;
            }
        }
        return 0;
    }

    /**
     * Looks up setDataSource(String), captureFrame() and release() by name on the retriever class.
     * Each listed reflection failure is printed and yields null.
     */
    private static Bitmap captureFrameByReflection(String inputVideoPath) {
        try {
            final String CLASS_NAME = "android.media.MediaMetadataRetriever";
            Bitmap frame = null;

            Class<?> mediaMetadataRetrieverClass = Class.forName( CLASS_NAME );

            Object mediaObject = mediaMetadataRetrieverClass.newInstance();
            Method setDataSourceMethod = mediaMetadataRetrieverClass.getMethod( "setDataSource", String.class );
            setDataSourceMethod.invoke( mediaObject, inputVideoPath );
            Method captureFrameMethod = mediaMetadataRetrieverClass.getMethod( "captureFrame" );
            frame = (Bitmap) captureFrameMethod.invoke(mediaObject);
            Method releaseMethod = mediaMetadataRetrieverClass.getMethod( "release" );
            releaseMethod.invoke( mediaObject );
            return frame;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Calls getFrameAtTime() with no time argument. Any exception, such as an unreadable path, is
     * swallowed and leaves the frame null, and release still runs in finally.
     */
    private static Bitmap getFrameWithRetriever(String inputVideoPath) throws IOException {
        MediaMetadataRetriever retriever = null;
        Bitmap bitmap = null;

        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(inputVideoPath);
            bitmap = retriever.getFrameAtTime();
        } catch (Exception ex) {
        } finally{
            if (retriever != null){
                retriever.release();
            }
        }
        return bitmap;
    }

    /**
     * Returns (0,0) for an empty path or a failure, and a missing key leaves its coordinate at 0.
     * A non-numeric value throws inside the try, keeping any coordinate parsed earlier: if width
     * parses and height fails, the result is (width, 0).
     */
    public static Point getVideoResolution(String path) {
        Point resolution = new Point();
        if (!TextUtils.isEmpty(path)) {
            MediaMetadataRetriever retr = null;
            try {
                retr = new MediaMetadataRetriever();
                retr.setDataSource(path);
                resolution = new Point();
                String wStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String hStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (wStr != null) {
                    resolution.x = Integer.parseInt(wStr);
                }
                if (hStr != null) {
                    resolution.y = Integer.parseInt(hStr);
                }
            } catch (Exception e) {
            } finally {
                if (retr != null) {
                    try {
                        retr.release();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return resolution;
    }

    /**
     * Returns -1 for an empty path, a missing key or any failure. Otherwise it returns the
     * retriever's duration metadata, which is in milliseconds. Errors from release are ignored.
     */
    public static long getVideoDuration(String path) {
        long duration = -1;
        if (!TextUtils.isEmpty(path)) {
            MediaMetadataRetriever retr = null;
            try {
                retr = new MediaMetadataRetriever();
                retr.setDataSource(path);
                String durationStr = retr.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (durationStr != null) {
                    duration = Long.valueOf(durationStr);
                }
            } catch (Exception e) {
            } finally {
                if (retr != null) {
                    try {
                        retr.release();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return duration;
    }
}
