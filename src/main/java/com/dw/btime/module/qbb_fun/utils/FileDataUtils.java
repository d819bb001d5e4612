/*
 * Turns stored JSON into FileData or LocalFileData objects with Gson, rejecting text that is empty
 * or does not start with an object brace before parsing. It also decides from recorded sizes, or
 * from the file itself, whether an image counts as long.
 */
package com.dw.btime.module.qbb_fun.utils;

import android.text.TextUtils;

import com.dw.btime.core.utils.GsonUtil;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;

/** Parses the JSON that items keep of their server (FileData) or local (LocalFileData) files. */
public class FileDataUtils {

    /** The server file described by json, or null when json is not one. */
    public static FileData createFileData(String json) {
        try {
            // Any exception from the throwing variant becomes null, so null covers bad JSON,
            // non-object text and a missing fid alike.
            return createFileDataThrowEx(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static FileData createFileDataThrowEx(String json) throws Exception {
        if (TextUtils.isEmpty(json) || !json.trim().startsWith("{")) {
            return null;
        }
        FileData fd = GsonUtil.createGson().fromJson(json, FileData.class);
        // A FileData without a fid is treated as not a server file.
        return fd != null && fd.getFid() != null ? fd : null;
    }

    public static LocalFileData createLocalFileData(String json) {
        if (TextUtils.isEmpty(json) || !json.trim().startsWith("{")) {
            return null;
        }
        try {
            return GsonUtil.createGson().fromJson(json, LocalFileData.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isGIF(String path) {
        return BTBitmapUtils.isGIF(path);
    }

    public static boolean isLongImage(FileData fd) {
        if (fd == null || fd.getWidth() == null || fd.getHeight() == null) {
            return false;
        }
        // Missing width or height means not long; otherwise only a getRadio result strictly above
        // LONG_IMAGE_RADIUS counts.
        return BTBitmapUtils.getRadio(new int[]{fd.getWidth(), fd.getHeight()}) > BTBitmapUtils.LONG_IMAGE_RADIUS;
    }

    public static boolean isLongImage(LocalFileData fd) {
        if (fd == null) {
            return false;
        }
        // Recorded sizes are used only when both are positive; otherwise BTBitmapUtils examines
        // the file at getExistFilePath.
        if (fd.getWidth() != null && fd.getHeight() != null && fd.getWidth() > 0 && fd.getHeight() > 0) {
            return BTBitmapUtils.getRadio(new int[]{fd.getWidth(), fd.getHeight()}) > BTBitmapUtils.LONG_IMAGE_RADIUS;
        }
        return BTBitmapUtils.isLongImage(fd.getExistFilePath());
    }
}
