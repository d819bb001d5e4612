/*
 * Extracts zip archives from files or app assets into a directory, packs a file or directory tree
 * into a zip, lists an archive's entries, and opens one entry as a stream. Both extraction methods
 * pass each output path through checkInsideDir. That check compares canonical paths, so an entry
 * name with ".." or an absolute path cannot write outside the target directory. unZipFolder and
 * getRealFileName re-decode entry names: they take the characters as ISO-8859-1 bytes and decode
 * those bytes as GB2312. zipFolder drives zipEntryRecursive, which names each entry relative to
 * the parent of the source. All methods are static and share no state.
 */
package com.dw.btime.core.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * 解压文件夹到指定目录
     *
     * @param zipFile   zip文件
     * @param descDir   解压到的文件夹目录
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static int unZipFolder(File zipFile, String descDir) throws IOException {
        // A null or empty destination returns 0 without opening the archive. Every path returns 0,
        // so the result carries no status; failures surface only as IOException.
        if (TextUtils.isEmpty(descDir)) {
            return 0;
        }
        File desDirFile= new File(descDir);
        if (!desDirFile.exists()) {
            desDirFile.mkdirs();
        }
        // Normalised to an absolute path with a trailing separator, so entry names can be appended
        // by plain string concatenation.
        descDir = desDirFile.getAbsolutePath() + File.separator;

        ZipFile zip = new ZipFile(zipFile);
        try {
        String name = "";
        Enumeration<? extends ZipEntry> entries = zip.entries();
        ZipEntry entry = null;
        byte[] buf = new byte[1024];
        int readedBytes;
        while (entries.hasMoreElements()) {
            try {
                // If fetching one entry throws, the error is logged and that entry is skipped
                // instead of aborting the whole extraction.
                entry = (ZipEntry) entries.nextElement();
            } catch (Exception e) {
                e.printStackTrace();
                entry = null;
            }
            if (entry == null) {
                continue;
            }
            if (entry.isDirectory()) {
                // Directory names are re-decoded from ISO-8859-1 bytes as GB2312 before the
                // directory is created, matching the decoding getRealFileName applies to file
                // entries.
                name = descDir + new String(entry.getName().getBytes("8859_1"), "GB2312");
                File decompressDirFile = new File(name);
                checkInsideDir(desDirFile, decompressDirFile);
                decompressDirFile.mkdir();
                continue;
            }
            // The path is checked twice: once with the raw entry name and once with the decoded
            // path from getRealFileName, because decoding can change which path the name resolves
            // to.
            checkInsideDir(desDirFile, new File(descDir, entry.getName()));
            File outFile = getRealFileName(descDir, entry.getName());
            checkInsideDir(desDirFile, outFile);
            // The output stream closes in its own finally even if reading the entry fails; the
            // archive closes in the outer finally.
            OutputStream os = new BufferedOutputStream(new FileOutputStream(outFile));
            try {
                InputStream is = new BufferedInputStream(zip.getInputStream(entry));
                try {
                    while ((readedBytes = is.read(buf, 0, 1024)) != -1) {
                        os.write(buf, 0, readedBytes);
                    }
                } finally {
                    is.close();
                }
            } finally {
                os.close();
            }
        }
        } finally {
            zip.close();
        }
        return 0;
    }

    /**
     * Throws unless the file's canonical path equals the directory or starts with the directory
     * plus a separator. Example: dir /data/out and file /data/out/../x resolve to /data/x, which
     * lacks the prefix /data/out/, so it throws. The appended separator stops /data/outside from
     * counting as inside /data/out.
     */
    private static void checkInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        if (!filePath.equals(dirPath) && !filePath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target dir: " + file.getPath());
        }
    }

    /**
     * Splits the name on "/" and re-decodes every segment as GB2312, keeping a segment unchanged
     * if that charset is unsupported. It also creates the parent directories as a side effect.
     * Example: base "/d/" and name "a/b/c.txt" create /d/a/b and return /d/a/b/c.txt. A name
     * without "/" is appended as is, with no decoding.
     */
    public static File getRealFileName(String baseDir, String absFileName) {
        String[] dirs = absFileName.split("/");
        File ret = new File(baseDir);
        String substr;
        if (dirs.length > 1) {
            for (int i = 0; i < dirs.length - 1; i++) {
                substr = dirs[i];
                try {
                    substr = new String(substr.getBytes("8859_1"), "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                ret = new File(ret, substr);
            }
            // Only the parent directories are created here; the file itself is created later by
            // the caller's FileOutputStream.
            if (!ret.exists()) {
                ret.mkdirs();
            }
            substr = dirs[dirs.length - 1];
            try {
                substr = new String(substr.getBytes("8859_1"), "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ret = new File(ret, substr);
            return ret;
        } else {
            ret = new File(ret, absFileName);
        }
        return ret;
    }

    /**
     * 压缩整个文件夹中的所有文件，生成指定名称的zip压缩包
     *
     * @param srcPath      要压缩的路径下的所有文件夹/文件，支持文件夹或文件
     * @param zipFilePath  压缩后存放路径
     */
    public static void zipFolder(String srcPath, String zipFilePath) throws Exception {
        // Entries are named relative to the parent of srcPath, so the archive root holds the
        // source's own name. Example: srcPath /sd/data yields entries "data/…". finish writes the
        // central directory before close.
        ZipOutputStream zos = new ZipOutputStream(
                new FileOutputStream(zipFilePath));
        try {
            File srcFile = new File(srcPath);
            zipEntryRecursive(srcFile.getParent() + File.separator, srcFile.getName(), zos);
            zos.finish();
        } finally {
            zos.close();
        }
    }

    private static void zipEntryRecursive(String parentPath, String entryName, ZipOutputStream zos) throws Exception {
        if (zos == null) {
            return;
        }
        // The on-disk path is rebuilt each call by concatenating the fixed parent path with the
        // growing entry name.
        File file = new File(parentPath + entryName);
        if (file.isFile()) {
            ZipEntry entry = new ZipEntry(entryName);
            FileInputStream fis = new FileInputStream(file);
            try {
                zos.putNextEntry(entry);
                int readedBytes;
                byte[] buf = new byte[4 * 1024];
                while ((readedBytes = fis.read(buf)) != -1) {
                    zos.write(buf, 0, readedBytes);
                }
                zos.closeEntry();
            } finally {
                fis.close();
            }
        } else {
            // An empty directory gets its own entry ending in File.separator so it survives
            // extraction; a non-empty directory is represented only by its children's entries.
            String fileList[] = file.list();
            if (fileList.length <= 0) {
                ZipEntry entry = new ZipEntry(entryName + File.separator);
                zos.putNextEntry(entry);
                zos.closeEntry();
            }
            for (int i = 0; i < fileList.length; i++) {
                ZipUtils.zipEntryRecursive(parentPath, entryName + File.separator
                        + fileList[i], zos);
            }
        }
    }

    /**
     * 解压指定zip压缩包中特定的文件，返回InputStream
     *
     * @param zipPath      压缩文件路径
     * @param filePath     文件路径
     * @return InputStream  返回压缩文件数据
     */
    public static InputStream upZip(String zipPath, String filePath) throws Exception {
        // The returned stream keeps the ZipFile open. The caller must close the stream, and that
        // close also closes the archive.
        final ZipFile zipFile = new ZipFile(zipPath);
        ZipEntry zipEntry = zipFile.getEntry(filePath);
        if (zipEntry == null) {
            // A missing entry closes the archive before throwing FileNotFoundException, so no file
            // handle stays open.
            zipFile.close();
            throw new FileNotFoundException("Zip entry not found: " + filePath);
        }
        InputStream entryStream;
        try {
            entryStream = zipFile.getInputStream(zipEntry);
        } catch (Exception e) {
            zipFile.close();
            throw e;
        }
        // Closing the wrapper closes the entry stream first and then, in a finally block, the
        // archive.
        return new FilterInputStream(entryStream) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    zipFile.close();
                }
            }
        };
    }

    /**
     * 返回Zip文件中的条目列表<br>
     * 条目可能是文件也可能是目录
     *
     * @param zipFilePath  压缩文件路径
     * @param folderOnly   是否包含文件夹
     * @param fileOnly     是否包含文件
     * @return             返回压缩文件列表
     */
    public static List<File> getFileList(String zipFilePath, boolean folderOnly,
                                         boolean fileOnly) throws Exception {
        // folderOnly true includes directory entries and fileOnly true includes file entries. Both
        // true lists everything; both false returns an empty list. The File objects hold paths
        // relative to the archive root, not locations on disk.
        List<File> fileList = new ArrayList<File>();
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(
                zipFilePath));
        ZipEntry zipEntry;
        while ((zipEntry = inZip.getNextEntry()) != null) {
            String szName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                // Drops the last character, which is the trailing slash of a directory entry name.
                szName = szName.substring(0, szName.length() - 1);
                File folder = new File(szName);
                if (folderOnly) {
                    fileList.add(folder);
                }
            } else {
                File file = new File(szName);
                if (fileOnly) {
                    fileList.add(file);
                }
            }
        }
        inZip.close();
        return fileList;
    }

    /**
     * Reads the asset archive sequentially without re-decoding names. Every file and directory
     * path is checked against desPath before it is created.
     */
    public static void unZipFromAssets(Context context, String zipFileName, String desPath) throws IOException {
        File fileDirectory = new File(desPath);
        if (!fileDirectory.exists()) {
            fileDirectory.mkdirs();
        }
        AssetManager assetManager = context.getAssets();
        InputStream in = assetManager.open(zipFileName);

        ZipInputStream zipInputStream = new ZipInputStream(in);
        try {
        ZipEntry zipEntry = zipInputStream.getNextEntry();
        // A single 1 MiB buffer is reused for every entry.
        byte[] buffer = new byte[1024 * 1024];
        int count = 0;
        while (zipEntry != null) {
            //如果不是目录
            if (!zipEntry.isDirectory()) {
                File file = new File(desPath + File.separator + zipEntry.getName());
                checkInsideDir(fileDirectory, file);
                try {
                    // createNewFile throws when the parent directory is missing; the catch creates
                    // the parents and retries once.
                    file.createNewFile(); // 创建文件
                } catch (IOException e) {
                    File parent = new File(file.getParent());
                    parent.mkdirs(); // 创建文件夹
                    file.createNewFile();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    // read returns data only up to the end of the current entry, so the loop stops
                    // there and getNextEntry then advances to the next one.
                    while ((count = zipInputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, count);
                    }
                } finally {
                    fileOutputStream.close();
                }
            } else {
                // 创建目录
                File file = new File(desPath + File.separator + zipEntry.getName());
                checkInsideDir(fileDirectory, file);
                file.mkdir();
            }

            zipEntry = zipInputStream.getNextEntry();
        }

        } finally {
            zipInputStream.close();
        }
    }
}
