/*
 * Works out facts about item files that come either as server FileData json or as local
 * LocalFileData json: whether they are videos or GIFs, their ids and pixel sizes, whether they
 * fall below size or ratio limits, and what display size they should have. Type checks on server
 * files map the file type number to a content type through FarmMgr, while local files are judged
 * by their path. It also fetches pictures into the cache files that ImageUrlUtil names, and cuts
 * local videos by passing ffmpeg arguments to TFFWrapper.
 */
package com.dw.btime.util;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.BaseActivity;
import com.dw.btime.core.net.download.DownloadItem;
import com.dw.btime.core.net.download.DownloadUtils;
import com.dw.btime.core.utils.BitmapUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.videosplitter.TFFWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's helpers around server (FileData) and local (LocalFileData) files of items. */
public class FileDataUtils extends com.dw.btime.module.qbb_fun.utils.FileDataUtils {

    /**
     * Only the server form counts here, because the test is whether createFileData yields an
     * object.
     */
    public static boolean isFileData(String json) {
        return createFileData(json) != null;
    }

    /** The server id of the file json describes (server or local), 0 when none. */
    public static long getFileId(String json) {
        // The server form is tried first. Only when json doesn't parse as FileData is it read as
        // LocalFileData, and a null fid there also gives 0.
        FileData fd = createFileData(json);
        if (fd != null) {
            return fd.getFid();
        }
        LocalFileData lfd = createLocalFileData(json);
        if (lfd != null && lfd.getFid() != null) {
            return lfd.getFid();
        }
        return 0;
    }

    private static String contentType(Integer fileType) {
        // A null file type gives null, which every caller reads as an unknown type. The string is
        // tested by callers for a "video" prefix or a "gif" substring.
        return fileType == null ? null : FarmMgr.getInstance().getContentType(fileType);
    }

    public static boolean isVideo(Integer fileType) {
        String type = contentType(fileType);
        return type != null && type.startsWith("video");
    }

    public static boolean isVideo(FileData fd) {
        if (fd == null) {
            return false;
        }
        // A known content type decides the result. Only an unknown type falls through to the
        // duration and width test below.
        String type = contentType(fd.getFileType());
        if (type != null) {
            return type.startsWith("video");
        }
        // no type list yet: a file with a play time and a picture size is a video
        return fd.getDuration() != null && fd.getDuration() > 0 && fd.getWidth() != null && fd.getWidth() > 0;
    }

    public static boolean isVideo(LocalFileData fd) {
        // Local files are judged by the media type of their source path, not by a type number.
        return fd != null && isVideo(fd.getSrcFilePath());
    }

    public static boolean isVideo(String path) {
        return FileUtils.getMediaType(path) == FileUtils.MediaType.VIDEO;
    }

    public static boolean isGIF(FileData fd) {
        String type = fd == null ? null : contentType(fd.getFileType());
        // The content type is lowercased first, so "GIF" also matches. A null fd or an unknown
        // type gives false.
        return type != null && type.toLowerCase().contains("gif");
    }

    public static boolean isGIF(LocalFileData fd) {
        // This tests getExistFilePath, while isVideo(LocalFileData) tests getSrcFilePath.
        return fd != null && isGIF(fd.getExistFilePath());
    }

    public static boolean isGIF(FileItem item) {
        if (item == null) {
            return false;
        }
        Object data = item.fileData;
        // When no object is parsed yet, the json is parsed by the item's local flag. The result is
        // not stored back on the item.
        if (data == null) {
            data = item.local ? createLocalFileData(item.gsonData) : createFileData(item.gsonData);
        }
        if (data instanceof FileData) {
            return isGIF((FileData) data);
        }
        if (data instanceof LocalFileData) {
            return isGIF((LocalFileData) data);
        }
        // Reached when neither parse gives an object; the raw json then goes to the String
        // overload.
        return isGIF(item.gsonData);
    }

    public static boolean isLongImage(String json, boolean local) {
        if (local) {
            return isLongImage(createLocalFileData(json));
        }
        return isLongImage(createFileData(json));
    }

    public static boolean isLongImage(FileItem item) {
        if (item == null) {
            return false;
        }
        // An object already parsed on the item is used first. gsonData is parsed only when
        // fileData is of neither type.
        if (item.fileData instanceof FileData) {
            return isLongImage((FileData) item.fileData);
        }
        if (item.fileData instanceof LocalFileData) {
            return isLongImage((LocalFileData) item.fileData);
        }
        return isLongImage(item.gsonData, item.local);
    }

    /** {width, height} of a server file (json) or a local picture. */
    public static int[] getFileSize(String pathOrJson) {
        // Json that parses as FileData gives its stored width and height, with a missing side as
        // 0. Any other string is taken as an image path and measured by BitmapUtils.
        FileData fd = createFileData(pathOrJson);
        if (fd != null) {
            return new int[]{fd.getWidth() == null ? 0 : fd.getWidth(), fd.getHeight() == null ? 0 : fd.getHeight()};
        }
        return BitmapUtils.getImageSize(pathOrJson, false);
    }

    private static boolean sizeInvalid(int[] size, int minWidth, int minHeight) {
        // An unknown size (null, or a side of 0 or less) counts as valid, so an unreadable file is
        // never rejected here.
        if (size == null || size[0] <= 0 || size[1] <= 0) {
            return false;
        }
        // Orientation doesn't matter: the short side is held against the smaller minimum and the
        // long side against the larger. For example, 300x800 against 400x300 passes, since 300 <
        // 300 and 800 < 400 are both false, while 250x800 fails on 250 < 300.
        return Math.min(size[0], size[1]) < Math.min(minWidth, minHeight)
                || Math.max(size[0], size[1]) < Math.max(minWidth, minHeight);
    }

    /** True when the picture is smaller than minWidth x minHeight (either way round). */
    public static boolean checkPhotoSizeInvalid(String path, int minWidth, int minHeight) {
        return sizeInvalid(getFileSize(path), minWidth, minHeight);
    }

    public static boolean checkPhotoSizeInvalid(FileData fd, int minWidth, int minHeight) {
        if (fd == null || fd.getWidth() == null || fd.getHeight() == null) {
            return false;
        }
        return sizeInvalid(new int[]{fd.getWidth(), fd.getHeight()}, minWidth, minHeight);
    }

    /** True when the long side is more than maxRatio times the short side. */
    public static boolean checkPhotoRatioInvalid(String path, float maxRatio) {
        int[] size = getFileSize(path);
        if (size == null || size[0] <= 0 || size[1] <= 0) {
            return false;
        }
        // Float division keeps the fraction. For example, 1000x3500 gives 3.5, which is invalid
        // for maxRatio 3, but a ratio equal to the limit passes.
        return Math.max(size[0], size[1]) / (float) Math.min(size[0], size[1]) > maxRatio;
    }

    /** Gives the view the item's display size. */
    public static void adjustViewSizeWithFileItem(View view, FileItem item) {
        // Items whose display size is unset or not positive leave the view untouched.
        if (view == null || item == null || item.displayWidth <= 0 || item.displayHeight <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(item.displayWidth, item.displayHeight);
        } else {
            lp.width = item.displayWidth;
            lp.height = item.displayHeight;
        }
        view.setLayoutParams(lp);
    }

    /** Display width = width; height by the picture's own ratio, else by defRatio (height/width). */
    public static void adjustFileItemHeightWithFixWidth(FileItem item, int width, float defRatio) {
        if (item == null) {
            return;
        }
        float ratio = defRatio;
        // A LocalFileData item yields null here and so gets defRatio.
        FileData fd = item.fileData instanceof FileData ? (FileData) item.fileData : createFileData(item.gsonData);
        if (fd != null && fd.getWidth() != null && fd.getHeight() != null && fd.getWidth() > 0 && fd.getHeight() > 0) {
            // For example, width 600 and a 1000x1500 picture give a ratio of 1.5 and a display
            // height of 900. The int cast drops any fraction.
            ratio = fd.getHeight() / (float) fd.getWidth();
        }
        item.displayWidth = width;
        item.displayHeight = (int) (width * ratio);
    }

    public static void playVideo(BaseActivity activity, FileItem item) {
        BTVideoUtils.playVideo(activity, item);
    }

    /** Fetches the picture at that size into its cache file, in the background. */
    public static void downloadFileData(FileData fd, int width, int height, boolean fitIn) {
        String[] urls = fitIn ? ImageUrlUtil.getFitinImageUrl(fd, width, height, false)
                : ImageUrlUtil.getFillImageUrl(fd, width, height);
        // urls[1] is the cache file, and an existing file means there is nothing to fetch. A null
        // fd makes the builders return null, which also ends the call here.
        if (urls == null || TextUtils.isEmpty(urls[0]) || new File(urls[1]).exists()) {
            return;
        }
        DownloadUtils.downloadAsync(new DownloadItem(urls[0], urls[1], false, null));
    }

    public static boolean clipVideo(LocalFileData fd, String dest) {
        try {
            // Any exception is logged and becomes false, the same as a -1 or -2 result.
            return clipVideoWithException(fd, dest) == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the video's part from its start to its end position (ms) into dest without
     * re-encoding. 0 on success, -1 for nothing to clip, -2 when the file can't be processed.
     */
    public static int clipVideoWithException(LocalFileData fd, String dest) throws Exception {
        if (fd == null || TextUtils.isEmpty(dest) || !FileUtils.isFileExist(fd.getSrcFilePath())) {
            return -1;
        }
        // Positions are kept in milliseconds, but ffmpeg takes seconds. No start position means
        // cutting from 0.
        double start = fd.getVideoStartPos() == null ? 0 : fd.getVideoStartPos() / 1000.0;
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-ss", String.valueOf(start), "-i", fd.getSrcFilePath()));
        // -t is a duration, not an end point: a start of 2000 ms and an end of 7500 ms give -ss
        // 2.0 -t 5.5. A missing or zero end copies to the end of the file.
        if (fd.getVideoEndPos() != null && fd.getVideoEndPos() > 0) {
            cmd.add("-t");
            cmd.add(String.valueOf(fd.getVideoEndPos() / 1000.0 - start));
        }
        cmd.addAll(Arrays.asList("-c", "copy", dest));
        // A non-zero status removes whatever partial output dest holds before -2 is returned.
        if (new TFFWrapper().process(cmd) != 0) {
            new File(dest).delete();
            return -2;
        }
        return 0;
    }
}
