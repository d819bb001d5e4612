/*
 * Writes and reads byte and text files under the configured cache directory through BTFileUtils.
 * Separately, it records file paths with their sizes through FileCacheDao. The String-named save
 * and read methods resolve the name against cacheDir, while addFile takes its path as given.
 */
package com.dw.btime.engine;

import com.dw.btime.engine.dao.FileCacheDao;
import com.dw.btime.util.BTFileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

public class FileCacheMgr {
    private static FileCacheMgr instance = null;
    /**
     * Read once, when the instance is built. A later change to the config path does not move it.
     */
    private String cacheDir = Config.getFilesCachePath();

    public static FileCacheMgr Instance() {
        if (instance == null) {
            instance = new FileCacheMgr();
        }
        return instance;
    }

    public synchronized void addFile(String filename) {
        File file = new File(filename);
        // A missing file is skipped without recording anything.
        if (!file.exists()) {
            return;
        }
        long size = file.length();
        FileCacheDao.Instance().insert(filename, size);
    }

    public synchronized void deleteAll() {
        FileCacheDao.Instance().deleteAll();
    }

    /**
     * 写文件
     *
     * @param newStr 新的字符串
     */
    public boolean saveStringToFile(String filename, String newStr) throws IOException {
        // getBytes uses the platform default charset. A null newStr throws NullPointerException
        // here.
        return saveDataToFile(filename, newStr.getBytes(), false);
    }

    public boolean saveStringToFile(String filename, String newStr, boolean append) throws IOException {
        return saveDataToFile(filename, newStr.getBytes(), append);
    }

    public boolean saveDataToFile(String filename, byte[] data) throws IOException {
        File file = new File(cacheDir, filename);
        return saveDataToFile(file, data, false);
    }

    public boolean saveDataToFile(String filename, byte[] data, boolean append) throws IOException {
        File file = new File(cacheDir, filename);
        return saveDataToFile(file, data, append);
    }

    public boolean saveDataToFile(File file, byte[] data, boolean append) throws IOException {
        // A null file or null data returns false without touching disk. Otherwise the result is
        // whatever BTFileUtils.writeFile reports.
        if (file != null && data != null) {
            return BTFileUtils.writeFile(new ByteArrayInputStream(data), file, append);
        }
        return false;
    }

    public byte[] readDataFromFile(String filename) {
        File file = new File(cacheDir, filename);
        return BTFileUtils.readFileData(file);
    }

    public String readTxtFromFile(String filename) {
        File file = new File(cacheDir, filename);
        return BTFileUtils.readTxtFile(file.getAbsolutePath());
    }

}
