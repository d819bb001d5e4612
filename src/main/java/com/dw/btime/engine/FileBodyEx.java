/*
 * Streams a file into an HTTP multipart body in 4096-byte chunks. After each chunk it reports
 * bytes written against the file length to the listener. Once cancel has been called from another
 * thread, it aborts with an IOException.
 */
package com.dw.btime.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.FileBody;

/**
 * 带上传进度的FileBody
 */
public class FileBodyEx extends FileBody {
    private ProgressListener listener;
    /**
     * Volatile so that a cancel from another thread is seen by the write loop. It is never
     * cleared, so after cancel every later writeTo on a non-empty file fails.
     */
    private volatile boolean canceled;
    private long totalLength;
    private long bytesWritten;

    public interface ProgressListener {
        public void onProgress(long length, long finished);
    }

    public FileBodyEx(File file) {
        super(file);
        if(file != null)
            totalLength = file.length();
        canceled = false;
        bytesWritten = 0;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        InputStream in = null;
        // Reset so that a repeated write, such as a retry, reports progress from 0 again.
        bytesWritten = 0;
        try {
            in = new FileInputStream(getFile());
            final byte[] tmp = new byte[4096];
            int n;
            while ((n = in.read(tmp)) != -1) {
                if (canceled) {
                    throw new IOException("Canceled");
                }
                out.write(tmp, 0, n);
                bytesWritten += n;
                if (listener != null) {
                    listener.onProgress(totalLength, bytesWritten);
                }
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    public void cancel() {
        canceled = true;
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

}
