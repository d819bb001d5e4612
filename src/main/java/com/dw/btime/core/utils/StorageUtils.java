package com.dw.btime.core.utils;

import android.os.Environment;
import android.os.StatFs;

/** Storage sizes for the loader (the app's own helper, com.dw.btime.util.StorageUtils, needs the engine). */
public class StorageUtils {
    /** Total bytes of the internal data partition, 0 if unknown. */
    public static long getRomTotalSize() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getBlockSizeLong() * stat.getBlockCountLong();
        } catch (Exception e) {
            return 0;
        }
    }
}
