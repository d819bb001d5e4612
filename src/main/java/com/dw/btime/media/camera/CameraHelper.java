package com.dw.btime.media.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.OrientationEventListener;

import java.util.List;

/**
 * Camera helpers: open a camera by facing, round device orientation, pick a size.
 */
public class CameraHelper {
    private static final int ORIENTATION_HYSTERESIS = 5;

    /** Opens the first camera facing cameraFacing (Camera.CameraInfo.CAMERA_FACING_*), or null. */
    public static Camera getDefaultCamera(int cameraFacing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing) {
                try {
                    return Camera.open(i);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Rounds a sensor orientation to 0, 90, 180 or 270, keeping the current one until the reading
     * is well past the half-way point.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = dist >= 45 + ORIENTATION_HYSTERESIS;
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * The largest size within max and at least min (a 0 bound is no bound) whose height/width
     * ratio (short side over long side) is within tolerance of ratio; null if none.
     */
    public static Rect findNestedSize(List<Rect> sizes, int maxWidth, int maxHeight, int minWidth, int minHeight,
                                      float ratio, float tolerance) {
        if (sizes == null) {
            return null;
        }
        int maxLong = Math.max(maxWidth, maxHeight);
        int maxShort = Math.min(maxWidth, maxHeight);
        int minLong = Math.max(minWidth, minHeight);
        int minShort = Math.min(minWidth, minHeight);
        Rect best = null;
        for (Rect size : sizes) {
            int l = Math.max(size.width(), size.height());
            int s = Math.min(size.width(), size.height());
            if (l == 0 || (maxLong > 0 && (l > maxLong || s > maxShort)) || l < minLong || s < minShort) {
                continue;
            }
            float r = ratio > 1 ? (float) l / s : (float) s / l;
            if (Math.abs(r - ratio) > tolerance + 0.001f) {
                continue;
            }
            if (best == null || l * s > best.width() * best.height()) {
                best = size;
            }
        }
        return best;
    }
}
