package com.dw.btime.core.net.download;

import android.graphics.Bitmap;

public interface OnDownloadListener {
    void onProgress(String url, int loaded, int totalSize);

    /**
     * The end of a download: errCode 0 and the saved file's path on success, else the HTTP status
     * (100 when none came). The bitmap is decoded only when the item asked for it.
     */
    void onDownload(int errCode, boolean fromCache, Bitmap bitmap, String fileName);

    void onError(String url, String errMsg);
}
