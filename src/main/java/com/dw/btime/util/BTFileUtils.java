/*
 * File helpers for deleting, copying and measuring app files, and for trimming two caches in the
 * background. Each deletion first renames the file to a millisecond-timestamped name under
 * Config.getDeleteFilePath() and then deletes that name, so the rename frees the original path
 * before the delete runs. The static flags chapterCacheCleaning and fileCacheClearing stop a
 * second cleanup from being queued on BTExecutorService while one is pending or running. Each flag
 * is cleared at the end of its own task. Both copyFile variants skip the copy when the destination
 * already has the source's length.
 */
package com.dw.btime.util;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LocalFileData;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class BTFileUtils extends FileUtils {
    /**
     * True from the moment a chapter cache cleanup is queued until that task finishes.
     */
    private static boolean chapterCacheCleaning;
    /**
     * True from the moment a files-cache pass is queued until that task finishes.
     */
    private static boolean fileCacheClearing;

    /**
     * Adds nothing to the base MediaType; it only makes the type reachable through this class.
     */
    public static class MediaType extends com.dw.btime.module.qbb_fun.utils.FileUtils.MediaType {
        public MediaType() {
            super();
        }
    }
    /**
     * Returns true only when the rename succeeds; the result of the following delete is not
     * checked. A null path, an empty path or a missing file returns false.
     */
    public static boolean deleteFile(String path) {
        boolean ok = false;
        if (path == null || path.equals(""))
            return ok;
        File file = new File(path);
        if (file.exists()) {
            try {
                // The current time in milliseconds forms the temporary name, and renaming first
                // detaches the file from its original path.
                File delFile = new File(Config.getDeleteFilePath() + System.currentTimeMillis());
                ok = file.renameTo(delFile);
                delFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ok;
    }
    /**
     * Null-safe overload that discards the boolean result.
     */
    public static void deleteFile(LocalFileData file) {
        if (file != null)
            deleteFile(file.getFilePath());
    }
    /**
     * Recurses into subdirectories first, so each directory is emptied before it is itself renamed
     * and deleted. A null, missing or non-directory argument does nothing.
     */
    public static void deleteFolder(File folder) {
        if (folder == null || !folder.exists() || !folder.isDirectory())
            return;

        try {
            File[] filesInFolder = folder.listFiles();
            if (filesInFolder != null) {
                for (int i = 0; i < filesInFolder.length; i++) {
                    if (filesInFolder[i].isDirectory()) {
                        deleteFolder(filesInFolder[i]);
                    } else {
                        File delFile = new File(Config.getDeleteFilePath() + System.currentTimeMillis());
                        filesInFolder[i].renameTo(delFile);
                        delFile.delete();
                    }
                }
            }
            // The folder is handled after its contents because File.delete removes only empty
            // directories.
            File delFile = new File(Config.getDeleteFilePath() + System.currentTimeMillis());
            folder.renameTo(delFile);
            delFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as deleteFolder, except the folder itself is kept and only emptied.
     */
    public static void deleteFolderFiles(File folder) {
        if (folder == null || !folder.exists() || !folder.isDirectory())
            return;

        try {
            File[] filesInFolder = folder.listFiles();
            if (filesInFolder != null) {
                for (int i = 0; i < filesInFolder.length; i++) {
                    if (filesInFolder[i].isDirectory()) {
                        deleteFolder(filesInFolder[i]);
                    } else {
                        File delFile = new File(Config.getDeleteFilePath() + System.currentTimeMillis());
                        filesInFolder[i].renameTo(delFile);
                        delFile.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies srcFilePath to filePath, creating the destination's parent directories first. It
     * returns quietly when the source is missing. When the destination already exists it copies
     * only if the source is non-empty and the lengths differ, so a 0-byte source never overwrites
     * an existing file and an equal-length destination counts as already copied. Errors are
     * printed, not thrown.
     */
    public static void copyFile(LocalFileData data) {
        if (data != null) {
            String destFile = data.getFilePath();
            String srcFile = data.getSrcFilePath();
            if (!TextUtils.isEmpty(destFile) && !TextUtils.isEmpty(srcFile)) {
                String pFile = getParentFilePath(destFile);
                File file = new File(pFile);
                if (!file.exists()) {
                    file.mkdirs();
                }
                try {
                    File srcFileObj = new File(srcFile);
                    if (!srcFileObj.exists()) {
                        return;
                    }
                    File destFileObj = new File(destFile);
                    if (!destFileObj.exists()) {
                        copyFile(srcFileObj, destFileObj);
                    } else {
                        if (srcFileObj.length() > 0 &&
                                destFileObj.length() != srcFileObj.length()) {
                            copyFile(srcFileObj, destFileObj);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Follows the same skip rules as copyFile(LocalFileData), but a false result from the
     * low-level copy becomes an IOException. A missing source still returns quietly.
     */
    public static void copyFileThrowException(LocalFileData data) throws IOException {
        if (data != null) {
            String destFile = data.getFilePath();
            String srcFile = data.getSrcFilePath();
            if (!TextUtils.isEmpty(destFile) && !TextUtils.isEmpty(srcFile)) {
                String pFile = getParentFilePath(destFile);
                File file = new File(pFile);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File srcFileObj = new File(srcFile);
                if (!srcFileObj.exists()) {
                    return;
                }
                File destFileObj = new File(destFile);
                if (!destFileObj.exists()) {
                    if (!copyFile(srcFileObj, destFileObj)) {
                        throw(new IOException("copyFile error"));
                    }
                } else {
                    if (srcFileObj.length() > 0 &&
                            destFileObj.length() != srcFileObj.length()) {
                        if (!copyFile(srcFileObj, destFileObj)) {
                            throw(new IOException("copyFile error"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null below 1 MiB. The decimal is the leftover bytes in whole tenths of a MiB, e.g. 5,500,000 gives
     * sizeM 5 (5,242,880) and leftover 257,120, so sizeP 2.
     */
    public static String calSize(Context context, long size) {
        String str;
        if (size < 1024 * 1024)// 1M
        {
            return null;
        } else {
            long sizeM = size / (1024 * 1024);
            long sizeP = size - sizeM * 1024 * 1024;
            sizeP = sizeP * 10 / (1024 * 1024);
            str = context.getResources().getString(R.string.str_file_size_unit_mb,
                    String.valueOf(sizeM), String.valueOf(sizeP));
        }
        return str;
    }

    /**
     * Sums the lengths of the direct children of the music cache; for a subdirectory this adds its
     * File.length, not the size of its contents. The whole-MiB figure uses integer division, so
     * 100.9 MiB gives sizeM 100 and does not trigger cleanup, while 105 MiB does.
     */
    public static void checkChapterFileCacheSize() {
        final File cacheDir = new File(Config.BBMUSIC_CACHE);
        long size = 0;
        try {
            if (cacheDir.exists()) {
                File[] files = cacheDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file != null && file.exists()) {
                            size += file.length();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        long sizeM = size / 1024 / 1024;
        BTLog.d("BTFileUtils", "checkChapterFileCacheSize: " + size + ", sizeM : " + sizeM);
        // The flag is set before queueing, so repeated calls while the task is pending queue
        // nothing more.
        if (sizeM > 100 && !chapterCacheCleaning) {
            chapterCacheCleaning = true;
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    deleteFolderFiles(cacheDir);
                    chapterCacheCleaning = false;
                }
            });
        }
    }

    /**
     * On the executor, totals every top-level entry of the files cache except the one named
     * bbmusic. If the total is over 1024 MiB, it deletes entries in listing order until the total
     * falls to 512 MiB or less.
     */
    public static void clearFileCache() {
        if (fileCacheClearing) {
            return;
        }
        fileCacheClearing = true;
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                BTLog.start();
                final File cacheDir = new File(Config.getFilesCachePath());
                // The listing passes the cache directory itself as dir, so the test does not look
                // at each entry; when dir is a directory it comes down to leaving out any entry
                // named bbmusic.
                final File[] files = cacheDir.listFiles(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String filename) {
                        return dir.isFile() || (dir.isDirectory() && !filename.equals("bbmusic"));
                    }

                });
                if (files != null && files.length > 0) {
                    // The running total is held as a float count of bytes.
                    float allFileSize = 0;
                    for (File tmpFile : files) {
                        if (tmpFile != null) {
                            if (tmpFile.isDirectory()) {
                                allFileSize = allFileSize + (float) getFolderSize(tmpFile);
                            } else {
                                allFileSize = allFileSize + tmpFile.length();
                            }
                        }
                    }
                    BTLog.d("CLEAR_FILE", " allFileSize = " + allFileSize + " M");
                    float f = allFileSize / 1024f / 1024f;
                    // Example: with 1.5 GiB cached, the total exceeds 1024 MiB, so entries are
                    // removed one by one; after each removal the total is converted back to MiB
                    // and the loop stops at 512 MiB or below.
                    if (f > 1024) {
                        for (File tmpFile : files) {
                            if (tmpFile != null) {
                                // The size is read before deletion because it cannot be read
                                // afterwards. It is subtracted only when deleteFileOrFolder
                                // reports success, so a failed delete leaves the total unchanged.
                                long fileSize = getFileSize(tmpFile);
                                if (deleteFileOrFolder(tmpFile)) {
                                    BTLog.d("CLEAR_FILE", "tmpFile = " + tmpFile.getName());
                                    allFileSize = allFileSize - (float) fileSize;
                                }
                                float curFileSize = (allFileSize / 1024f / 1024f);
                                BTLog.d("CLEAR_FILE", "current allFileSize = " + curFileSize + " M");
                                if (curFileSize <= 512) {
                                    BTLog.d("CLEAR_FILE", "allFileSize <=" + 512 + " M ,stop delete");
                                    break;
                                }
                            }
                        }
                    }
                }
                // Clearing the flag at the end of the run lets the next clearFileCache call
                // schedule a new pass.
                fileCacheClearing = false;
                BTLog.cost("clearCacheFile");
            }
        });

    }

    /**
     * Size of one entry: the recursive total for a directory, the length for a file, and 0 for
     * null.
     */
    private static long getFileSize(File tmpFile) {
        if (tmpFile == null) {
            return 0;
        }
        if (tmpFile.isDirectory()) {
            return getFolderSize(tmpFile);
        } else {
            return tmpFile.length();
        }
    }

    /**
     * Recursively sums file lengths under a directory. An empty directory, or one whose listFiles
     * returns null, counts as 0.
     */
    private static long getFolderSize(File cacheDir) {
        if (cacheDir == null) {
            return 0;
        }
        long size = 0;
        final File[] files = cacheDir.listFiles();
        if (files != null && files.length > 0) {
            for (File tmpFile : files) {
                if (tmpFile != null) {
                    if (tmpFile.isDirectory()) {
                        size = size + getFolderSize(tmpFile);
                    } else {
                        size = size + tmpFile.length();
                    }
                }
            }
        }
        return size;
    }
}
