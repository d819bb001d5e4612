/*
 * Holds the module's photo size limits and directory paths, and builds file locations.
 * makeOutputFile gives a timestamped JPEG path under DCIM/qbb6 on external storage.
 * getDownloadCacheFile gives one file per URL name inside a bp_download folder in the app cache,
 * which deleteCacheFile removes as a whole.
 */
package com.dw.btime.module.baopai.base;

import android.content.Context;
import android.os.Environment;

import com.dw.btime.core.utils.FileUtils;
import com.dw.btime.engine.BaseConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BPConfig extends BaseConfig {
    public static final int PHOTO_OUTPUT_WIDTH = 4096;
    public static final int PHOTO_OUTPUT_HEIGHT = 4096;
    public static final int PHOTO_NORMAL_OUTPUT_WIDTH = 1280;
    public static final int PHOTO_NORMAL_OUTPUT_HEIGHT = 1280;
    public static int CROP_CIRCLE_DIAMETER = 28;

    /**
     * Resolved once at class load from FILES_CACHE_DIR inherited from BaseConfig, so later changes
     * to that value are not reflected here.
     */
    public static String FILTER_DIR = new File(FILES_CACHE_DIR, "filters").getAbsolutePath();

    public static String STICKER_DIR = new File(FILES_CACHE_DIR,"bpStickers").getAbsolutePath();

    public static File makeOutputFile() {
        // The pattern has one-second resolution, so two calls within the same second return the
        // same path. Neither the file nor its folders are created.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String filename = timeStampFormat.format(new Date());
        return new File(Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_DCIM + File.separator + "qbb6" + File.separator + "IMG_" + filename + ".jpg");
    }

    public static String DOWNLOAD_CACHE = "bp_download";
    /**
     * Returns null for a null context. Otherwise it creates the cache folder if needed and names
     * the file from the URL, so URLs whose extracted names are equal share one file.
     */
    public static File getDownloadCacheFile(Context context, String url) {
        if (context != null) {
            File directory = new File(context.getCacheDir(), DOWNLOAD_CACHE);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            String name = FileUtils.getFileNameByPath(url);
            return new File(directory, name);
        } else {
            return null;
        }
    }

    /**
     * The context must not be null here, since getCacheDir is called on it directly.
     */
    public static void deleteCacheFile(Context context) {
        File directory = new File(context.getCacheDir(), DOWNLOAD_CACHE);
        FileUtils.deleteFileOrFolder(directory);
    }

}
