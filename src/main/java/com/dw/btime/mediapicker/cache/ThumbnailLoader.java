/*
 * Makes grid thumbnails of picker media on a two-thread pool and hands them back on the main
 * thread. loadImage first looks in an in-memory LRU cache. On a miss it queues one job per key,
 * and that job reads a JPEG file in cacheDir or else renders a new thumbnail and writes it there.
 * The pending set, the memory cache and the released flag are shared between the caller's thread
 * and the workers. After release() no new work starts and no callback is delivered.
 */
package com.dw.btime.mediapicker.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.dw.btime.mediapicker.IImage;
import com.dw.btime.mediapicker.ImageGallery;
import com.dw.btime.mediapicker.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads square thumbnails of picker media off the main thread, keeping them in memory and as
 * JPEG files in the cache folder.
 */
public class ThumbnailLoader {

    public interface LoadedCallback {
        void onLoaded(IImage image, Bitmap bitmap);
    }

    /** Runs a job on the loader's thread. */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Callbacks are posted here, so onLoaded always runs on the main thread even though the bitmap
     * was made on a worker.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> memory;
    /**
     * Holds the keys whose job is queued or running. It is only touched while holding its own
     * lock, because the caller and both workers all use it.
     */
    private final Set<String> pending = new HashSet<>();
    private final File cacheDir;
    private final MD5FileNameGenerator fileNameGenerator = new MD5FileNameGenerator();
    /**
     * Volatile, so workers and posted callbacks see a release() made on another thread.
     */
    private volatile boolean released;

    public ThumbnailLoader(int screenWidth, File cacheDir) {
        this.cacheDir = cacheDir;
        // about four screens of a four-column grid
        memory = new LruCache<>(96);
    }

    /**
     * The key joins id, path and size. For example, id 42, path /a.jpg and 100x100 give
     * "42_/a.jpg_100x100", so one image at two sizes is cached twice.
     */
    private static String key(IImage image, int width, int height) {
        return image.getId() + "_" + image.getDataPath() + "_" + width + "x" + height;
    }

    public Bitmap getCached(IImage image, int width, int height) {
        return image == null ? null : memory.get(key(image, width, height));
    }

    /** The thumbnail when it is ready; otherwise null, and {@code callback} gets it later. */
    public Bitmap loadImage(final IImage image, final int width, final int height, final LoadedCallback callback) {
        if (image == null || released) {
            return null;
        }
        final String key = key(image, width, height);
        Bitmap cached = memory.get(key);
        if (cached != null) {
            return cached;
        }
        synchronized (pending) {
            // A key that is already pending returns null with no new job. Only the first caller's
            // callback is told when the bitmap is ready.
            if (!pending.add(key)) {
                return null;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = released ? null : load(key, image, width, height);
                synchronized (pending) {
                    // The key leaves pending before the bitmap reaches memory. A request arriving
                    // in between may queue a second job, which then finds the disk file.
                    pending.remove(key);
                }
                if (bitmap != null) {
                    memory.put(key, bitmap);
                }
                // The callback is posted even when the bitmap is null, so the caller learns the
                // load failed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!released && callback != null) {
                            callback.onLoaded(image, bitmap);
                        }
                    }
                });
            }
        });
        return null;
    }

    /** Runs {@code job} on the loader's thread. */
    public void execute(Runnable job) {
        if (!released) {
            executor.execute(job);
        }
    }

    private Bitmap load(String key, IImage image, int width, int height) {
        // The disk name is the MD5 of the whole key, so the file differs for each size.
        File file = cacheDir != null ? new File(cacheDir, fileNameGenerator.generator(key)) : null;
        if (file != null && file.exists()) {
            // A file that can't be decoded falls through and is rendered again.
            Bitmap cached = BitmapFactory.decodeFile(file.getPath());
            if (cached != null) {
                return cached;
            }
        }
        Bitmap thumb;
        try {
            thumb = ImageGallery.makeMiniThumbBitmap(width, height, image);
        } catch (Throwable e) {
            return null;
        }
        if (thumb != null && file != null) {
            try {
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                FileOutputStream out = new FileOutputStream(file);
                try {
                    thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                // If writing fails, the partial file is removed so a later load does not read it
                // back.
                file.delete();
            }
        }
        return thumb;
    }

    public void clear() {
        memory.clear();
    }

    public void release() {
        // The flag is set before shutdownNow, so jobs and posted callbacks that are already queued
        // see it and do nothing.
        released = true;
        executor.shutdownNow();
        memory.clear();
    }
}
