package com.dw.btime.engine;

import android.os.Environment;

import java.io.File;

/**
 * The storage roots that Config builds its folders on.
 */
public class BaseConfig {
    public static final String SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String CACHE_DIR = new File(SDCARD_DIR, "familyapp/cache").getPath();
    public static final String FILES_CACHE_DIR = new File(CACHE_DIR, "files").getPath();
    public static final String LOG_DIR = new File(CACHE_DIR, "log").getPath();

    public static String getFilesCachePath() {
        return FILES_CACHE_DIR;
    }
}
