/*
 * Extends the core file helpers with path and mime-type lookups and stream-based copy, write and
 * read routines. copyFile opens the source and hands the stream to writeFile, and readTxtFile
 * reads through readFileData. Failures in the copy and read paths are printed and reported as
 * false or null.
 */
package com.dw.btime.module.qbb_fun.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/** File helpers of the module: mime types, copying, reading and writing whole files. */
public class FileUtils extends com.dw.btime.core.utils.FileUtils {

    /**
     * Re-exposes the core media kinds that getMimeType compares against getMediaType.
     */
    public static class MediaType extends com.dw.btime.core.utils.FileUtils.MediaType {
        public MediaType() {
            super();
        }
    }

    public static String getParentFilePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File parent = new File(path).getParentFile();
        // A bare name such as a.txt has no parent, so the result is null.
        return parent == null ? null : parent.getAbsolutePath();
    }

    /** The mime type by the file's extension, e.g. "video/mp4"; null when unknown. */
    public static String getMimeType(String path) {
        String ext = getFileType(path);
        if (ext == null) {
            return null;
        }
        // Drops the leading dot and lower-cases the rest, since the map is keyed by bare
        // extensions; ".MP4" becomes "mp4".
        ext = ext.substring(1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // An extension missing from the map gets a type built from its media kind, so a video
        // extension xyz gives video/xyz; other kinds stay null.
        if (type == null) {
            int media = getMediaType(path);
            if (media == MediaType.VIDEO) {
                type = "video/" + ext;
            } else if (media == MediaType.AUDIO) {
                type = "audio/" + ext;
            } else if (media == MediaType.IMAGE) {
                type = "image/" + ext;
            }
        }
        return type;
    }

    /** The extension (".mp3") of an audio url, its query left out; null when it has none. */
    public static String getAudioType(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int q = url.indexOf('?');
        // The query is cut first so that a ?t=1 after song.mp3 cannot end up in the extension.
        String path = q >= 0 ? url.substring(0, q) : url;
        return getFileType(path);
    }

    /** The file name without its folder and extension. */
    public static String getTitleByFilename(String path) {
        String name = getFileNameByPath(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that only starts with a dot, like .nomedia, whole; a.b.mp3 gives
        // a.b.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean copyFile(File src, File dest) {
        if (src == null || dest == null || !src.exists()) {
            return false;
        }
        try (InputStream in = new FileInputStream(src)) {
            // Writes with append false, so an existing dest is overwritten; the try block closes
            // the source stream.
            return writeFile(in, dest, false);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The stream is not closed here because the caller owns it. An IOException partway through
     * propagates and may leave a partly written file.
     */
    public static boolean writeFile(InputStream in, File file, boolean append) throws IOException {
        if (in == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // Missing folders are created so the output stream can open the file.
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
        }
        return true;
    }

    public static byte[] readFileData(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length; the loop is needed because read may return
            // fewer bytes than asked, and it stops at end of file.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String readTxtFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        byte[] data = readFileData(new File(path));
        // Decodes all the bytes as UTF-8.
        return data == null ? null : new String(data, java.nio.charset.StandardCharsets.UTF_8);
    }
}
