/*
 * Finds and checks storage for the app. getCacheDirectory falls back from external storage to the
 * context's internal cache and then to a fixed path under /data/data. hasStorage reports whether
 * external storage is mounted and, when write access is needed, proves it by creating and deleting
 * a probe file in Config.CACHE_DIR. getSDAvailableStore and checkSDCardFull build on hasStorage,
 * so a card that fails the probe reads as -1 bytes and as full.
 */
package com.dw.btime.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.dw.btime.engine.Config;

import java.io.File;
import java.io.IOException;

public class StorageUtils {

    /**
     * Serializes folder creation and the probe file in canWriteToSdCard, so probes in this class
     * don't remove each other's .probe mid-check.
     */
    private final static Object lock = new Object();

    /**
     * Returns application cache directory. Cache directory will be created on SD card
     * <i>("/Android/data/[app_package_name]/cache")</i> if card is mounted and app has appropriate permission. Else -
     * Android defines cache directory on device's file system.
     *
     * @param context
     * @param preferExternal Whether prefer external location for cache
     * @return Cache {@link File directory}.
     */
    public static File getCacheDirectory(Context context, boolean preferExternal) {
    	// Stays empty when the state query throws; an empty state never equals MEDIA_MOUNTED, so
    	// the code falls back to the internal cache.
    	String state = "";
    	try {
    		state = Environment.getExternalStorageState();
    	} catch(NullPointerException e) {
    	} catch (IncompatibleClassChangeError e) {
    	}
        File appCacheDir = null;
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(state) && hasWriteExternalPermission(context)) {
            appCacheDir = getExternalCacheDirectory(context);
        }
        // Reached when external storage was not preferred, not mounted or lacked permission, or
        // when its cache folder could not be made.
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        // Last resort: the path is built by hand and is neither created nor checked, so callers
        // must test that it exists.
        if (appCacheDir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    /**
     * 获取存放在<i>("/Android/data/[app_package_name]/cache/[dirName]")</i>目录中的缓存目录<br />
     * 如果外部存储不可用则从getCacheDirectory方法拿<br />
     * 如果以上设备都不可用则返回不可用的File, 必须做是否存在的检查！
     *
     * @param context
     * @param dirName 目录的名字
     * @return 返回一个文件实例
     */
    public static File getIndividualCacheDirectory(Context context, String dirName) {
        File appCacheDir = getCacheDirectory(context, true);
        // mkdir makes only the last level and relies on the cache folder already existing; if it
        // fails, the shared cache folder itself is returned, e.g. dirName "img" yields
        // .../cache/img or just .../cache.
        File individualCacheDir = new File(appCacheDir, dirName);
        if(individualCacheDir.exists() || individualCacheDir.mkdir()) {
            appCacheDir = individualCacheDir;
        }
        return appCacheDir;
    }
    
    private static File getExternalCacheDirectory(Context context) {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        // Returning null on a failed mkdirs makes getCacheDirectory fall back to internal cache;
        // .nomedia is written only when the folder is newly made, and a failed write is just
        // logged.
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                return null;
            }
            try {
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return appCacheDir;
    }

    private static boolean hasWriteExternalPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
    
    private static boolean canWriteToSdCard() {
    	String dir = Config.CACHE_DIR;
        File d = new File (dir);
        try {
        	if (!d.isDirectory()) {
        		synchronized (lock) {
	        		if (!d.mkdirs())
	        			return false;
        		}
	        }
	        // createNewFile returns false when the file already exists, so a stale probe is
	        // removed first; only a fresh create-then-delete counts as writable.
	        File testFile = new File(dir, ".probe");
	        synchronized (lock) {
	        	if (testFile.exists())
	        		testFile.delete();
	        	if (testFile.createNewFile()) {
	        		testFile.delete();
	        		return true;
	        	}
	        }
        } catch (IOException e) {
     	}
        return false;
    }
    
    public static boolean hasStorage(boolean requireWriteAccess) {
        try {
            String state = Environment.getExternalStorageState();
            // A read-only mount counts only when write access is not required; any exception from
            // the state query or the probe gives false.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if (requireWriteAccess) {
                    return canWriteToSdCard();
                } else {
                    return true;
                }
            } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                return true;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return false;
    }
    
    public static boolean isSDCardValid() {
        return hasStorage(true);
    }
    
    /**
     * 获得ROM的存储总空间大小
     */
    @SuppressWarnings("deprecation")
    public static long getRomTotalSize() {
    	try {
			File path = Environment.getDataDirectory();
			if (path != null) {
				StatFs stat = new StatFs(path.getPath());
				long blockSize = 0;
				long blockCount = 0;
				// API 18+ uses the long getters; older int results go into long fields, so
				// 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 without int
				// overflow. A null path or any exception returns 0.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					blockSize = stat.getBlockSizeLong();
					blockCount = stat.getBlockCountLong();
				} else {
					blockSize = stat.getBlockSize();
					blockCount = stat.getBlockCount();
				}
				return blockSize * blockCount;
			}
		} catch (Exception e) {
		}
        return 0;
    }
    
    /**
    * @return sdCard可用空间, 不可用时返回-1
    */
    @SuppressWarnings("deprecation")
    public static long getSDAvailableStore() {
        long blockSize = 0;
        long availableBlocks = 0;
        long freeBytes;
        // Free space is reported only when the card passes the write probe; a failed probe or a
        // StatFs that throws both give -1.
        if(isSDCardValid()) {
            File file = Environment.getExternalStorageDirectory();
            StatFs fs;
            try{
            	fs = new StatFs(file.getPath());
            } catch (Exception e) {
            	return -1;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				blockSize = fs.getBlockSizeLong();
				availableBlocks = fs.getAvailableBlocksLong();
			} else {
				blockSize = fs.getBlockSize();
				availableBlocks = fs.getAvailableBlocks();
			}
            freeBytes = blockSize * availableBlocks;
        } else {
        	freeBytes = -1;
        }
        return freeBytes;
    }
    
    public static boolean checkSDCardFull() {
    	long size = getSDAvailableStore();
    	// The threshold is 104,857,600 bytes (100 MiB); -1 from an unavailable card also counts as
    	// full.
    	return (size <= 100 * 1024 * 1024);
    }
}
