package com.dw.btime.core.net.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dw.btime.core.net.CommandHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** One file to fetch from a URL into a path; the bytes go to a ".tmp" file that is renamed at the end. */
public class DownloadItem {
    private static final OkHttpClient baseClient = new OkHttpClient();

    private final String url;
    private final String filePath;
    private final boolean needBitmap;
    private final OnDownloadListener listener;
    public boolean needALiLog;
    private int connectTimeOut = 30000;
    private int readTimeOut = 30000;
    private volatile boolean canceled;
    private volatile Call call;

    public DownloadItem(String url, String filePath, boolean needBitmap, OnDownloadListener listener) {
        this.url = url;
        this.filePath = filePath;
        this.needBitmap = needBitmap;
        this.listener = listener;
    }

    public DownloadItem(String url, String filePath, boolean needBitmap, boolean needALiLog, OnDownloadListener listener) {
        this(url, filePath, needBitmap, listener);
        this.needALiLog = needALiLog;
    }

    public void setHttpConnectTimeOut(int millis) {
        this.connectTimeOut = millis;
    }

    public void setHttpReadTimeOut(int millis) {
        this.readTimeOut = millis;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    /** Stops the download; no end callback follows. */
    public void cancel() {
        canceled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Downloads on the calling thread. */
    public void download() {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            if (listener != null) {
                listener.onError(url, "invalid url or file path");
            }
            return;
        }
        Object log = needALiLog ? CommandHelper.getInstance().logAliyunNetwork(hostOf(url), "GET", true) : null;
        File dst = new File(filePath);
        File tmp = new File(filePath + ".tmp");
        int code = 100;
        int status = -1;
        long loaded = 0;
        try {
            File dir = dst.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            OkHttpClient client = baseClient.newBuilder()
                    .connectTimeout(connectTimeOut, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                    .build();
            call = client.newCall(new Request.Builder().url(url).get().build());
            if (canceled) {
                return;
            }
            try (Response response = call.execute()) {
                status = response.code();
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    code = status;
                } else {
                    int total = (int) body.contentLength();
                    byte[] buf = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            if (canceled) {
                                return;
                            }
                            out.write(buf, 0, n);
                            loaded += n;
                            if (listener != null) {
                                listener.onProgress(url, (int) loaded, total);
                            }
                        }
                    }
                    if (dst.exists()) {
                        dst.delete();
                    }
                    code = tmp.renameTo(dst) ? 0 : 100;
                }
            }
        } catch (IOException e) {
            if (canceled) {
                return;
            }
            CommandHelper.getInstance().hitAliNetWorkError(log, null, url, e);
        } finally {
            if (tmp.exists()) {
                tmp.delete();
            }
            if (log != null) {
                CommandHelper.getInstance().hitAliNetWorkFinally(log, null, loaded, url, code, status);
            }
        }
        if (canceled || listener == null) {
            return;
        }
        Bitmap bitmap = null;
        if (code == 0 && needBitmap) {
            bitmap = BitmapFactory.decodeFile(filePath);
        }
        listener.onDownload(code, false, bitmap, code == 0 ? filePath : null);
    }

    private static String hostOf(String url) {
        try {
            return new java.net.URL(url).getHost();
        } catch (Exception e) {
            return null;
        }
    }
}
