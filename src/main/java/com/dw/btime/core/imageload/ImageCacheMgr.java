/*
 * Caches decoded bitmaps in memory under string keys and drops the least recently used entries
 * once the total byte count passes a limit. The limit comes from screen width, device storage size
 * and heap size. Views add to and take from a display count on each entry. A second, separate pool
 * holds soft references to mutable bitmaps so a new decode can reuse their memory. The two
 * structures are guarded by different locks: lock for cacheMap and its size, reuseLock for the
 * reuse pool.
 */
package com.dw.btime.core.imageload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.dw.btime.core.utils.StorageUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ImageCacheMgr {
    private static ImageCacheMgr instance = null;
    /**
     * The true argument sets access order, so iteration starts from the entry used longest ago.
     * Both eviction loops remove from the front for that reason.
     */
    private LinkedHashMap<String, CacheEntry> cacheMap = new LinkedHashMap<String, CacheEntry>(50, 0.75f, true);
    private long maxCacheSize = 0;
    /**
     * Total of getByteCount over cached bitmaps, in bytes. It can drift, and setBitmap recomputes
     * it before every insertion.
     */
    private long currentCacheSize;
    private final Object lock = new Object();
    private final Object reuseLock = new Object();

    public static boolean reuseBitmap = true;
    /**
     * Vector capacity matches MAX_REUSABLE_COUNT, and addToReuseList never lets the pool grow past
     * it.
     */
    private List<SoftReference<Bitmap>> reusableBitmaps = new Vector<>(30);
    private static final int MAX_REUSABLE_COUNT = 30;

    public ImageCacheMgr() {
    }

    public static synchronized ImageCacheMgr getInstance() {
        if (instance == null) {
            instance = new ImageCacheMgr();
        }
        return instance;
    }

    public int getBitmapCacheSize(Bitmap bitmap) {
        if (bitmap == null)
            return 0;
        return bitmap.getByteCount();
    }

    public void init(boolean useReuseList, int screenWidth) {
        updateMaxCacheSize(screenWidth);
        ImageCacheMgr.reuseBitmap = useReuseList;
    }

    public long getMaxCacheSize() {
        return maxCacheSize;
    }

    public void setMaxCacheSize(int width) {
        updateMaxCacheSize(width);
    }

    public void destroyCache() {
        clearCache();
    }

    private void updateMaxCacheSize(int width) {
        int screenCacheLevel = getScreenCacheLevel(width);
        int storageLevel = getRomCacheLevel();
        int memoryLevel = getMemoryCacheLevel();
        // Takes the smaller of the positive levels. Example: width 1080 gives 192, 1500 MB of
        // storage gives 96, and a 256 MB heap gives 64, so the limit is 64 MiB. A storage level of
        // 0 leaves the screen level unchanged.
        if (screenCacheLevel > 0 && storageLevel > 0) {
            screenCacheLevel = Math.min(screenCacheLevel, storageLevel);
        } else if (screenCacheLevel <= 0 && storageLevel <= 0)
            screenCacheLevel = 0; //default

        if (screenCacheLevel > 0 && memoryLevel > 0) {
            screenCacheLevel = Math.min(screenCacheLevel, memoryLevel);
            // Level is in MiB: 64 × 1024 × 1024 = 67,108,864 bytes.
            maxCacheSize = screenCacheLevel * 1024 * 1024;
        } else if (screenCacheLevel > 0) {
            maxCacheSize = screenCacheLevel * 1024 * 1024;
        } else if (memoryLevel > 0) {
            maxCacheSize = memoryLevel * 1024 * 1024;
        }
        Logger.d("ImageCacheMgr", "maxCacheSize = " + maxCacheSize);
    }

    /**
     * @param screenWidth physical pixel
     */
    private int getScreenCacheLevel(int screenWidth) {
        int screenCacheLevel;
        // Width in physical pixels. Example: 800 falls into the 720 band, giving 96 MiB.
        if (screenWidth >= 1080) {
            screenCacheLevel = 192;
        } else if (screenWidth >= 720) {
            screenCacheLevel = 96;
        } else if (screenWidth >= 480) {
            screenCacheLevel = 16;
        } else if (screenWidth >= 320) {
            screenCacheLevel = 8;
        } else {
            screenCacheLevel = 4;
        }
        return screenCacheLevel;
    }

    /**
     * 根据手机Rom尺寸获取缓存等级,该尺寸不是用户能使用的尺寸, 此处等同于sdcard尺寸
     */
    private int getRomCacheLevel() {
        long totalSize = StorageUtils.getRomTotalSize();
        // Converts bytes to MiB. A size of 0 or less, such as an unknown size, gives level 0,
        // which updateMaxCacheSize treats as no limit from storage.
        long size = totalSize / 1024 / 1024;
        int level = 0;
        if (size > 0) {
            if (size >= 2048) {
                level = 192;
            } else if (size >= 1024) {
                level = 96;
            } else if (size >= 512) {
                level = 16;
            } else if (size >= 256) {
                level = 4;
            } else {
                level = 2;
            }
        }
        return level;
    }

    private int getMemoryCacheLevel() {
        // A quarter of the largest heap, in MiB. Example: 512 MiB gives 128.
        long size = (Runtime.getRuntime().maxMemory()) / 1024 / 1024 / 4;
        return (int) size;
    }

    public void releaseHalfCache() {
        // Frees at least half of the counted bytes, starting from the least recently used entry.
        // Example: 100 MB cached gives a target of 50 MB, and entries are removed until their
        // sizes add up to 50 MB or more, or the map is empty.
        long targetSize = currentCacheSize / 2;
        synchronized (lock) {
            while (targetSize > 0 && !cacheMap.isEmpty()) {
                try {
                    Iterator<Map.Entry<String, CacheEntry>> iterator = cacheMap.entrySet().iterator();
                    Map.Entry<String, CacheEntry> firstEntry = iterator.next();
                    if (firstEntry == null)
                        continue;
                    String key = firstEntry.getKey();
                    CacheEntry entry = firstEntry.getValue();
                    cacheMap.remove(key);

                    int size = getBitmapCacheSize(entry.getBitmap2());
                    currentCacheSize -= size;
                    targetSize -= size;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Bitmap getBitmap(String key) {
        if (key == null)
            return null;
        synchronized (lock) {
            // This get moves the entry to the most recent place, so it has to run under lock, and
            // lookups keep an entry safe from eviction.
            CacheEntry entry = cacheMap.get(key);
            return entry != null ? entry.getBitmap2() : null;
        }
    }

    // 重新统计当前缓存总大小
    private void recalculateCurrentSize() {
        synchronized (lock) {
            currentCacheSize = 0;
            // Works from a copy of the values, so iteration does not walk the live map.
            List<CacheEntry> entries = new ArrayList<>(cacheMap.values());
            for (CacheEntry entry : entries) {
                if (entry == null)
                    continue;
                currentCacheSize += getBitmapCacheSize(entry.getBitmap2());
            }
        }
    }

    public void increaseDisplayCount(Bitmap bmp) {
        if (bmp == null) {
            return;
        }
        List<CacheEntry> entries;
        synchronized (lock) {
            // The values are copied under lock and then searched by identity outside it. Only the
            // first entry holding this exact bitmap object is counted, and bitmaps not in the
            // cache are ignored.
            entries = new ArrayList<>(cacheMap.values());
        }
        for (CacheEntry entry : entries) {
            if (entry == null) continue;
            if (entry.getBitmap2() == bmp) {
                entry.addDisplayRef();
                return;
            }
        }
    }

    public void decreaseDisplayCount(Bitmap bmp) {
        List<CacheEntry> entries;
        synchronized (lock) {
            entries = new ArrayList<>(cacheMap.values());
        }
        for (CacheEntry entry : entries) {
            if (entry == null) continue;
            if (entry.getBitmap2() == bmp) {
                entry.releaseDisplayRef();
                return;
            }
        }
    }

    public void setBitmap(String key, Bitmap bitmap) {
        // Runs before taking lock, since recalculateCurrentSize takes the same lock itself.
        recalculateCurrentSize();
        synchronized (lock) {
            CacheEntry entry = new CacheEntry(bitmap);
            CacheEntry oldEntry = cacheMap.put(key, entry);
            // When a key is replaced, the old bitmap's bytes are subtracted so they are not
            // counted twice.
            if (oldEntry != null)
                currentCacheSize -= getBitmapCacheSize(oldEntry.getBitmap2());
            currentCacheSize += getBitmapCacheSize(bitmap);
            // Example: with a 64 MB limit, 60 MB cached and an 8 MB bitmap added, the total is 68
            // MB and the excess is 4 MB. The oldest entries are removed until at least 4 MB is
            // freed. The new entry is the most recent, so it goes last, and only when it alone
            // exceeds the limit.
            long targetSize = currentCacheSize - maxCacheSize;
            while (targetSize > 0 && !cacheMap.isEmpty()) {
                try {
                    Iterator<Map.Entry<String, CacheEntry>> iterator = cacheMap.entrySet().iterator();
                    Map.Entry<String, CacheEntry> firstEntry = iterator.next();
                    if (firstEntry != null) {
                        String targetKey = firstEntry.getKey();
                        CacheEntry targetEntry = firstEntry.getValue();
                        cacheMap.remove(targetKey);
                        int size = getBitmapCacheSize(targetEntry.getBitmap2());
                        currentCacheSize -= size;
                        targetSize -= size;
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Bitmap getBitmapFromReusableList(BitmapFactory.Options options) {
        synchronized (reuseLock) {
            Bitmap bitmap = null;
            if (reusableBitmaps != null && !reusableBitmaps.isEmpty()) {
                final Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps.iterator();
                Bitmap item;
                while (iterator.hasNext()) {
                    item = iterator.next().get();
                    // Cleared references and immutable bitmaps are removed as the scan passes
                    // them. A bitmap that fits is taken out of the pool, so two decodes never get
                    // the same bitmap.
                    if (null != item && item.isMutable()) {
                        if (canReuseBitmap(item, options)) {
                            bitmap = item;
                            iterator.remove();
                            break;
                        }
                    } else {
                        iterator.remove();
                    }
                }
                Log.d("ImageCacheMgr", "getBitmapFromReusableList: bitmap = " + bitmap + ", size = " + reusableBitmaps.size());
            }
            // Returns null when the pool is empty or no bitmap fits, so the caller has to allocate
            // a new one.
            return bitmap;
        }
    }

    public boolean addToReuseList(Bitmap bmp) {
        // Returns false when reuse is turned off, the bitmap is null, or the pool already holds 30
        // entries. In those cases the bitmap is not kept.
        if (bmp != null && reuseBitmap) {
            synchronized (reuseLock) {
                if (reusableBitmaps == null) {
                    reusableBitmaps = new Vector<SoftReference<Bitmap>>(MAX_REUSABLE_COUNT);
                }
                if (reusableBitmaps.size() < MAX_REUSABLE_COUNT) {
                    reusableBitmaps.add(new SoftReference<>(bmp));
                    Log.d("ImageCacheMgr", "addToReuseList: bitmap = " + bmp + ", size = " + reusableBitmaps.size());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param dstBmp  目标Bitmap
     * @param options options of newly decoding Bitmap
     */
    private static boolean canReuseBitmap(Bitmap dstBmp, BitmapFactory.Options options) {
        final boolean bmpReusable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Example: a 4000×3000 source with inSampleSize 2 decodes to 2000×1500. At 4 bytes per
            // pixel that is 12,000,000 bytes, which must fit within the candidate's allocation.
            // The pixel size is taken from the candidate's config.
            final int width = options.outWidth / options.inSampleSize;
            final int height = options.outHeight / options.inSampleSize;
            final int byteCount = width * height * getBytesPerPixel(dstBmp.getConfig());
            bmpReusable = byteCount <= dstBmp.getAllocationByteCount();
        } else {
            // Before KitKat, reuse needs exactly the same dimensions and no subsampling.
            bmpReusable = (dstBmp.getWidth() == options.outWidth
                    && dstBmp.getHeight() == options.outHeight
                    && options.inSampleSize == 1);
        }
        return bmpReusable;
    }

    private static int getBytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565) {
            return 2;
        } else if (config == Bitmap.Config.ARGB_4444) {
            return 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                config == Bitmap.Config.RGBA_F16) {
            return 8;
        }
        return 1;
    }

    public void clearCache() {
        synchronized (lock) {
            // Only cacheMap is emptied. currentCacheSize keeps its value until the next setBitmap
            // recomputes it, and the reuse pool is left untouched.
            cacheMap.clear();
        }
        System.gc();
    }

    static class CacheEntry {
        Bitmap bitmap;
        /**
         * Number of views currently showing this bitmap, changed only through addDisplayRef and
         * releaseDisplayRef.
         */
        int displayCount;

        CacheEntry(Bitmap bmp) {
            bitmap = bmp;
        }

        void addDisplayRef() {
            ++this.displayCount;
        }

        void releaseDisplayRef() {
            --this.displayCount;
        }

        Bitmap getBitmap2() {
            return bitmap;
        }
    }
}
