/*
 * Answers questions about files from a path string: whether a regular file is there, what its
 * extension is and which media kind that extension maps to. getMediaType builds on getFileType,
 * which reads only the last path segment from getFileNameByPath, so a dot inside a directory name
 * is never taken as an extension. saveBitmapToFile writes an image and creates any missing parent
 * folders first. deleteFileOrFolder removes a file, or a whole directory tree depth first. The
 * class keeps no state.
 */
package com.dw.btime.core.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Locale;

/** File helpers: existence, extensions and media kinds, saving bitmaps, deleting trees. */
public class FileUtils {

    /** Media kinds by file extension. */
    public static class MediaType {
        /**
         * These are the only values getMediaType returns. UNKNOWN also covers a path with no
         * extension and any extension not listed there.
         */
        public static final int UNKNOWN = 0;
        public static final int IMAGE = 1;
        public static final int AUDIO = 2;
        public static final int VIDEO = 3;

        public MediaType() {
        }
    }

    public static boolean isFileExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // A directory at the path gives false, because only regular files count.
        return file.exists() && file.isFile();
    }

    /** The extension with its dot (".jpg"), or null when the name has none. */
    public static String getFileType(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String name = getFileNameByPath(path);
        // lastIndexOf takes the final dot, so "clip.tar.gz" gives ".gz", and a name like
        // ".nomedia" counts as all extension.
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : null;
    }

    public static String getFileNameByPath(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        // Only '/' splits the path. With no slash, the whole string is the name.
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /** One of MediaType's kinds, from the file's extension. */
    public static int getMediaType(String path) {
        String type = getFileType(path);
        if (type == null) {
            return MediaType.UNKNOWN;
        }
        // Locale.US keeps the lower-casing independent of the device language, so ".JPG" still
        // matches ".jpg".
        switch (type.toLowerCase(Locale.US)) {
            case ".jpg":
            case ".jpeg":
            case ".png":
            case ".bmp":
            case ".gif":
            case ".webp":
            case ".heic":
                return MediaType.IMAGE;
            case ".mp3":
            case ".aac":
            case ".m4a":
            case ".amr":
            case ".wav":
            case ".ogg":
                return MediaType.AUDIO;
            case ".mp4":
            case ".3gp":
            case ".mov":
            case ".mkv":
            case ".avi":
            case ".m4v":
            case ".ts":
                return MediaType.VIDEO;
            default:
                return MediaType.UNKNOWN;
        }
    }

    /** Writes the bitmap as PNG for a ".png" path, else as JPEG; false if it cannot be written. */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // The choice rests only on the extension: "a.PNG" gives PNG, while ".webp" or no extension
        // at all gives JPEG.
        Bitmap.CompressFormat format = ".png".equalsIgnoreCase(getFileType(path))
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            // Android ignores the quality of 90 for PNG, which is lossless. If the folder could
            // not be made, opening the stream throws and the method returns false.
            return bitmap.compress(format, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFileOrFolder(String path) {
        return !TextUtils.isEmpty(path) && deleteFileOrFolder(new File(path));
    }

    public static boolean deleteFileOrFolder(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children go first because File.delete fails on a non-empty directory. Their results are
        // not checked, so the return value reports only whether this top-level entry was removed.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFileOrFolder(child);
                }
            }
        }
        return file.delete();
    }
}
