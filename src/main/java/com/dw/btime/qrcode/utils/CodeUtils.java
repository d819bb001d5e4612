package com.dw.btime.qrcode.utils;

import android.graphics.Bitmap;

public class CodeUtils {

    /** Result of decoding a camera frame. */
    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }
}
