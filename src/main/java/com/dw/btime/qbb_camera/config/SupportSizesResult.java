package com.dw.btime.qbb_camera.config;

import android.graphics.Rect;

import java.util.List;

/**
 * The sizes one camera supports, each as a Rect at (0, 0).
 */
public class SupportSizesResult {
    public List<Rect> mSupportPictureSizes;
    public List<Rect> mSupportPreviewSizes;
    public List<Rect> mSupportVideoSizes;
}
