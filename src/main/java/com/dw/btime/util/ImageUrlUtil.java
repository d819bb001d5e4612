/*
 * Builds download urls on the configured file host, together with the cache file paths under the
 * files cache dir, for server files and audio. Image cache names take the form fid_mode_size.jpg,
 * with size being the long side. That lets findOtherSize find the same picture already cached at
 * another size when the wanted file is missing. The host is read from the engine config on first
 * use and kept until getFileConfig runs again.
 */
package com.dw.btime.util;

import android.text.TextUtils;

import com.bravero.webser.library.api.LibAudio;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;

import java.io.File;

/**
 * Download urls and local cache files of server files. Fit-in/fill arrays hold: [0] url,
 * [1] cache file, [2] "larger"/"smaller" when another size of the file is cached already, else "",
 * [3] the wanted size, [4] that other cached file, [5] its long side.
 */
public class ImageUrlUtil {
    private static final String IMAGE_DIR = new File(Config.FILES_CACHE_DIR, "image").getPath();
    private static final String AUDIO_DIR = new File(Config.FILES_CACHE_DIR, "audio").getPath();
    /**
     * Null until the first url is built. It is volatile so that a host reread on one thread is
     * seen by others.
     */
    private static volatile String sFileHost;

    /** (Re)reads the file host that urls are built on. */
    public static void getFileConfig() {
        try {
            Config config = BTEngine.singleton().getConfig();
            // A missing config, or any failure while reading it, falls back to the built-in
            // Config.FILE_HOST.
            sFileHost = config != null ? config.getFileHost() : Config.FILE_HOST;
        } catch (Exception e) {
            sFileHost = Config.FILE_HOST;
        }
    }

    private static String fileHost() {
        if (sFileHost == null) {
            getFileConfig();
        }
        return sFileHost;
    }

    private static String downloadUrl(FileData fd) {
        StringBuilder sb = new StringBuilder(fileHost()).append("/file/download?fid=").append(fd.getFid());
        // The secret is appended only when it is non-empty.
        if (!TextUtils.isEmpty(fd.getSecret())) {
            sb.append("&secret=").append(fd.getSecret());
        }
        return sb.toString();
    }

    private static String ext(FileData fd) {
        Integer type = fd.getFileType();
        // Only video types get .mp4; all other files, unknown types included, are named .jpg.
        if (type != null && FileDataUtils.isVideo(type)) {
            return ".mp4";
        }
        return ".jpg";
    }

    /** The original file: [0] url, [1] cache file. */
    public static String[] getFileUrl(FileData fd) {
        if (fd == null || fd.getFid() == null) {
            return null;
        }
        // For example, a video with fid 42 caches to image/42_ori.mp4, and its url carries no type
        // or size.
        String cache = new File(IMAGE_DIR, fd.getFid() + "_ori" + ext(fd)).getPath();
        return new String[]{downloadUrl(fd), cache};
    }

    public static String[] getLargeImageUrl(FileData fd) {
        return getFitinImageUrl(fd, 0, 0, false);
    }

    public static String[] getFitinImageUrl(FileData fd, int width, int height) {
        return getFitinImageUrl(fd, width, height, true);
    }

    public static String[] getFitinImageUrl(FileData fd, int width, int height, boolean findCached) {
        return build(fd, width, height, "fitin", findCached);
    }

    public static String[] getFitInImageUrl(FileData fd, int width, int height, boolean findCached, boolean square) {
        return build(fd, width, height, square ? "square" : "fitin", findCached);
    }

    public static String[] getFillImageUrl(FileData fd, int width, int height) {
        return build(fd, width, height, "fill", true);
    }

    private static String[] build(FileData fd, int width, int height, String mode, boolean findCached) {
        if (fd == null || fd.getFid() == null) {
            return null;
        }
        // For example, getLargeImageUrl passes 0x0 and gets the cache name 42_fitin.jpg, with no
        // size in the url and no search for other sizes.
        if (width <= 0 || height <= 0) {
            // no display size: the whole picture
            return new String[]{downloadUrl(fd), new File(IMAGE_DIR, fd.getFid() + "_" + mode + ".jpg").getPath(), "", "0", null, "0"};
        }
        // For example, fid 42 with fitin at 300x500 gives size 500, a url ending in
        // &type=fitin&width=300&height=500, and the cache file image/42_fitin_500.jpg. So 300x500
        // and 500x300 share one cache file.
        int size = Math.max(width, height);
        String url = downloadUrl(fd) + "&type=" + mode + "&width=" + width + "&height=" + height;
        String cache = new File(IMAGE_DIR, fd.getFid() + "_" + mode + "_" + size + ".jpg").getPath();
        String[] ret = {url, cache, "", String.valueOf(size), null, "0"};
        // The search runs only when the exact file is missing. ret[2] stays "" when no other size
        // is found.
        if (findCached && !new File(cache).exists()) {
            findOtherSize(fd.getFid() + "_" + mode + "_", size, ret);
        }
        return ret;
    }

    /** Looks for the same picture cached at another size: the nearest larger one first. */
    private static void findOtherSize(String prefix, int size, String[] ret) {
        String[] names = new File(IMAGE_DIR).list();
        if (names == null) {
            return;
        }
        int larger = Integer.MAX_VALUE;
        int smaller = 0;
        for (String name : names) {
            // The prefix ends in "_", so files of fid 420 never match fid 42. Names whose middle
            // part isn't a number are skipped.
            if (!name.startsWith(prefix) || !name.endsWith(".jpg")) {
                continue;
            }
            int s;
            try {
                s = Integer.parseInt(name.substring(prefix.length(), name.length() - 4));
            } catch (NumberFormatException e) {
                continue;
            }
            // Tracks the smallest size above the wanted one and the largest size below it,
            // ignoring an equal size. For example, with 400, 800 and 1200 cached and 500 wanted,
            // larger ends at 800 and smaller at 400.
            if (s > size && s < larger) {
                larger = s;
            } else if (s < size && s > smaller) {
                smaller = s;
            }
        }
        // A larger file always wins over a smaller one, so that example yields "larger",
        // .../42_fitin_800.jpg and "800".
        if (larger != Integer.MAX_VALUE) {
            ret[2] = "larger";
            ret[4] = new File(IMAGE_DIR, prefix + larger + ".jpg").getPath();
            ret[5] = String.valueOf(larger);
        } else if (smaller > 0) {
            ret[2] = "smaller";
            ret[4] = new File(IMAGE_DIR, prefix + smaller + ".jpg").getPath();
            ret[5] = String.valueOf(smaller);
        }
    }

    public static String getAudioCacheFilename(LibAudio audio) {
        if (audio == null || TextUtils.isEmpty(audio.getUrl())) {
            return null;
        }
        String ext = FileUtils.getAudioType(audio.getUrl());
        // The name is the UTF-8 MD5 of the url plus the url's audio extension, or .mp3 when
        // FileUtils finds none, so one url always maps to one file.
        return new File(AUDIO_DIR, MD5Digest.MD5Encode(audio.getUrl(), "UTF-8") + (ext == null ? ".mp3" : ext)).getPath();
    }
}
