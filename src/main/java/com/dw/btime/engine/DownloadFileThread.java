package com.dw.btime.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one url to a local file on its own thread. The file is written under a temporary
 * name and renamed when complete; the listener gets 0 (with the decoded bitmap when asked for)
 * or -1.
 */
public class DownloadFileThread extends Thread {

    public interface OnDownloadListener {
        void onDownload(int result, Bitmap bitmap, String url, String localPath);

        void onProgress(String url, String localPath, int progress, int max);
    }

    /** The same callbacks, as the story maker names them. */
    public interface OnDownloadNewListener extends OnDownloadListener {
        /** Called instead of onDownload when the transfer fails. */
        void onError(String url, String errMsg);
    }

    private final String url;
    private final String localPath;
    private final boolean needBitmap;
    private final OnDownloadListener listener;
    private volatile boolean canceled;
    private volatile int downloadedSize;

    public DownloadFileThread(String url, String localPath, boolean needBitmap, OnDownloadListener listener) {
        this.url = url;
        this.localPath = localPath;
        this.needBitmap = needBitmap;
        this.listener = listener;
    }

    /** Stops the transfer; the listener is not called. */
    public void cancel() {
        canceled = true;
    }

    public void resetDownLoadedSize() {
        downloadedSize = 0;
    }

    @Override
    public void run() {
        int result = -1;
        String errMsg = null;
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        File tmp = new File(localPath + ".tmp");
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                int max = conn.getContentLength();
                File parent = tmp.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while (!canceled && (n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        downloadedSize += n;
                        if (listener != null) {
                            listener.onProgress(url, localPath, downloadedSize, max);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (!canceled) {
                    File dest = new File(localPath);
                    dest.delete();
                    if (tmp.renameTo(dest)) {
                        result = 0;
                        if (needBitmap) {
                            bitmap = BitmapFactory.decodeFile(localPath);
                        }
                    }
                }
            } else {
                errMsg = "HTTP " + conn.getResponseCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg = e.toString();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            tmp.delete();
        }
        if (!canceled && listener != null) {
            if (result != 0 && listener instanceof OnDownloadNewListener) {
                ((OnDownloadNewListener) listener).onError(url, errMsg);
            } else {
                listener.onDownload(result, bitmap, url, localPath);
            }
        }
    }
}
