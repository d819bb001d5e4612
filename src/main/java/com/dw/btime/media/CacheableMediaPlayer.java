/*
 * Extends MediaPlayer so that a music url maps to a file in the music folder named from the url,
 * and that file plays instead of the url when it exists and is not empty. Otherwise the url is
 * streamed. When download-while-playing is set and the url is http or https, a background thread
 * also downloads the same url into a temporary file, which is renamed to the cache name only when
 * complete. reset and release interrupt that thread.
 */
package com.dw.btime.media;

import android.text.TextUtils;

import com.dw.btime.engine.Config;
import com.dw.btime.mediapicker.cache.MD5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A MediaPlayer for music urls: a url already kept in the music folder plays from there, and
 * with download-while-playing set a streamed url is kept there as it plays.
 */
public class CacheableMediaPlayer extends android.media.MediaPlayer {
    /**
     * Off by default, so streamed urls are not kept unless this is set.
     */
    private boolean downloadWhilePlaying;
    private Thread downloadThread;

    public void setDownLoadWhilePlaying(boolean download) {
        downloadWhilePlaying = download;
    }

    public void setErrorListener(OnErrorListener listener) {
        setOnErrorListener(listener);
    }

    /** Plays {@code url}; {@code urlShow} names the track in logs. */
    public void setDataSource(String url, String urlShow) throws IOException {
        File cached = TextUtils.isEmpty(url) ? null : cacheFile(url);
        // An empty file counts as not cached.
        if (cached != null && cached.exists() && cached.length() > 0) {
            setDataSource(cached.getAbsolutePath());
            return;
        }
        setDataSource(url);
        // cached is non-null only for a non-empty url, so startsWith is never called on null here.
        if (downloadWhilePlaying && cached != null && (url.startsWith("http:") || url.startsWith("https:"))) {
            startDownload(url, cached);
        }
    }

    private static File cacheFile(String url) {
        return new File(Config.getMusicPath(), new MD5FileNameGenerator().generator(url));
    }

    private void startDownload(final String url, final File target) {
        downloadThread = new Thread("music-cache") {
            @Override
            public void run() {
                // Writing to a side file keeps a partial download from being taken as cached by
                // setDataSource.
                File tmp = new File(target.getPath() + ".tmp");
                HttpURLConnection conn = null;
                try {
                    File dir = target.getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(tmp);
                    try {
                        byte[] buffer = new byte[16 * 1024];
                        int c;
                        // Interruption is checked between reads, so a stop takes effect after the
                        // current read returns.
                        while ((c = in.read(buffer)) != -1 && !isInterrupted()) {
                            out.write(buffer, 0, c);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    // Renamed only after the whole stream has been read; the result of renameTo is
                    // not checked.
                    if (!isInterrupted()) {
                        tmp.renameTo(target);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // Removes the temporary file left by a failed or interrupted download; after a
                    // successful rename it is already gone.
                    tmp.delete();
                }
            }
        };
        downloadThread.start();
    }

    /**
     * Only asks the thread to stop; it does not wait for the thread to finish.
     */
    private void stopDownload() {
        if (downloadThread != null) {
            downloadThread.interrupt();
            downloadThread = null;
        }
    }

    @Override
    public void reset() {
        stopDownload();
        super.reset();
    }

    @Override
    public void release() {
        stopDownload();
        super.release();
    }
}
