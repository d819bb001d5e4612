/*
 * Holds static, process-wide state for scanned media grouped by day: per-day path lists, per-day
 * photo and video records tagged with an activity id, and activity times. Each day key is computed
 * from a timestamp with the time-of-day fields set to 0. The add methods create the maps lazily,
 * so every getter returns null before the first add and after clearAll. Records are later pruned
 * against lists of paths that are still valid. Two helpers post named messages on the engine's
 * message looper.
 */
package com.dw.btime.fd;

import android.content.Context;
import android.os.Message;
import android.util.LongSparseArray;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.fd.struct.FdFile;
import com.dw.btime.fd.struct.FdNewData;
import com.dw.btime.module.qbb_fun.utils.DeviceInfoUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FdNewBaby {

    /**
     * 新宝宝弹窗动画
     */
    public static final String FD_NEW_BABY_OVERLAY_ACTION = "fd_new_baby_overlay_show_action";
    /**
     * 新宝宝空状态退出
     */
    public static final String FD_NEW_BABY_EMPTY_RETURN_ACTION = "fd_new_baby_empty_return_action";

    /**
     * Upper bound on files read per scan. It stays 2000 until updateMaxFileNum runs.
     */
    public static int MAX_FILE_NUM = 2000;

    /**
     * 手机空间够 每次扫描会读取此最大值数量的文件
     */
    static void updateMaxFileNum(Context context) {
        // Divides the RAM figure by 1024 three times; for example, 6442450944 gives 6.0, which
        // falls in the second band and sets 1200. Band limits are inclusive, so exactly 4.0 still
        // gives 600.
        float totalRamGb = DeviceInfoUtils.getTotalRam(context) / 1024f / 1024f / 1024f;
        BTLog.d("FdNewBaby", "TotalRam : " + totalRamGb);
        if (totalRamGb <= 4) {
            MAX_FILE_NUM = 600;
        } else if (totalRamGb <= 8) {
            MAX_FILE_NUM = 1200;
        } else if (totalRamGb <= 16) {
            MAX_FILE_NUM = 1800;
        } else {
            MAX_FILE_NUM = 2000;
        }
    }

    /**
     * Day key to scanned file paths.
     */
    private static LongSparseArray<List<String>> fileListMap;
    /**
     * Activity id to activity time.
     */
    private static LongSparseArray<Long> actTimeMap;
    /**
     * Day key to the photo and video records found for that day.
     */
    private static LongSparseArray<List<FdNewData>> fdDataMap;

    /**
     * These public fields are set outside this class. clearAll resets currentDayTime, the two
     * lists and fdNewBaby, but leaves fdNewBabyAllFiles as it is.
     */
    public static long currentDayTime;
    public static List<String> currentFileList;
    public static List<String> currentRestFileList;

    public static boolean fdNewBaby;
    public static boolean fdNewBabyAllFiles;

    public static void clearAll() {
        if (fileListMap != null) {
            fileListMap.clear();
            fileListMap = null;
        }

        if (actTimeMap != null) {
            actTimeMap.clear();
            actTimeMap = null;
        }

        if (fdDataMap != null) {
            fdDataMap.clear();
            fdDataMap = null;
        }

        // The lists are cleared in place before being dropped, so any other holder of the same
        // list object sees it empty.
        if (currentFileList != null) {
            currentFileList.clear();
            currentFileList = null;
        }

        if (currentRestFileList != null) {
            currentRestFileList.clear();
            currentRestFileList = null;
        }
        currentDayTime = 0;
        fdNewBaby = false;
    }

    public static void addFdNewData(long actId, long actTime,
                                    List<String> fileList,
                                    List<Integer> widthList,
                                    List<Integer> heightList) {
        // Non-positive times are ignored. Widths and heights are read at the same index as each
        // path, so a shorter or null size list throws. The catch then drops the whole record
        // before putFdData is reached.
        if (actTime > 0) {
            try {
                Date date = new Date(actTime);
                long dayTime = BTDateUtils.getCustomTimeInMillis(date, 0, 0, 0, 0);
                FdNewData data = new FdNewData();
                data.actId = actId;
                data.actTime = actTime;
                data.isVideo = false;
                data.fileList = new ArrayList<>();
                if (fileList != null) {
                    for (int i = 0; i < fileList.size(); i++) {
                        FdFile file = new FdFile();
                        data.fileList.add(file);
                        file.path = fileList.get(i);
                        file.width = widthList.get(i);
                        file.height = heightList.get(i);
                    }
                }
                putFdData(dayTime, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A video record holds one file with its duration instead of a file list. It is dropped when
     * actTime is not positive.
     */
    public static void addFdNewData(long actId, long actTime, String filePath, int width, int height, long duration) {
        if (actTime > 0) {
            try {
                Date date = new Date(actTime);
                long dayTime = BTDateUtils.getCustomTimeInMillis(date, 0, 0, 0, 0);
                FdNewData data = new FdNewData();
                data.actId = actId;
                data.actTime = actTime;
                data.isVideo = true;
                data.videoFile = new FdFile();
                data.videoFile.width = width;
                data.videoFile.height = height;
                data.videoFile.duration = duration;
                data.videoFile.path = filePath;
                putFdData(dayTime, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends without checking for an existing record with the same actId. Repeated adds therefore
     * create duplicates, and getFdData returns the earliest one.
     */
    private static void putFdData(long dayTime, FdNewData data) {
        if (fdDataMap == null) {
            fdDataMap = new LongSparseArray<>();
        }
        List<FdNewData> list = fdDataMap.get(dayTime);
        if (list == null) {
            list = new ArrayList<>();
            fdDataMap.put(dayTime, list);
        }
        list.add(data);
    }

    public static List<FdNewData> getFdDataList(long dayTime) {
        if (fdDataMap != null) {
            return fdDataMap.get(dayTime);
        }
        return null;
    }

    public static class FileInfo {
        public long date;
        public String filename;
    }

    /**
     * Counts one per video record and the list size per photo record. For example, a day with one
     * video and a photo record of 3 paths adds 4.
     */
    public static int getAllFdFileList() {
        int count = 0;
        try {
            if (fdDataMap != null) {
                int size = fdDataMap.size();
                for (int i = 0; i < size; i++) {
                    long dayTime = fdDataMap.keyAt(i);
                    List<FdNewData> fdNewDatas = fdDataMap.get(dayTime);
                    count += countFiles(fdNewDatas);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    private static int countFiles(List<FdNewData> fdNewDatas) {
        int count = 0;
        if (fdNewDatas != null && !fdNewDatas.isEmpty()) {
            for (FdNewData fdData : fdNewDatas) {
                if (fdData == null) {
                    continue;
                }
                if (fdData.isVideo) {
                    count++;
                } else if (fdData.fileList != null) {
                    count += fdData.fileList.size();
                }
            }
        }

        return count;
    }

    public static FdNewData getFdData(long actId, long dayTime) {
        List<FdNewData> fdDataList = getFdDataList(dayTime);
        if (fdDataList != null && !fdDataList.isEmpty()) {
            for (FdNewData data : fdDataList) {
                if (data.actId == actId) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Drops from the record's file list every file whose path is not in the given list, which
     * shadows the static field of the same name. For example, paths a, b, c checked against [a, c]
     * leave a and c. Nothing happens if either argument or the file list is null.
     */
    public static void checkFdDataFileList(FdNewData fdData, List<String> currentFileList) {
        if (currentFileList != null && fdData != null && fdData.fileList != null) {
            List<FdFile> fileInfoList = new ArrayList<>();
            for (FdFile file : fdData.fileList) {
                if (!currentFileList.contains(file.path)) {
                    fileInfoList.add(file);
                }
            }

            if (!fileInfoList.isEmpty()) {
                fdData.fileList.removeAll(fileInfoList);
            }
        }
    }

    public static void removeFdData(FdNewData deleteData, long dayTime) {
        List<FdNewData> fdDataList = getFdDataList(dayTime);
        if (deleteData != null && fdDataList != null) {
            fdDataList.remove(deleteData);
        }
    }

    public static void removeFileList(long dayTime) {
        if (fileListMap != null) {
            fileListMap.remove(dayTime);
        }
    }

    /**
     * Removes every occurrence of each listed path from that day's list. Unknown days are ignored.
     */
    public static void removeFileList(long dayTime, List<String> removeList) {
        if (fileListMap != null) {
            List<String> fileList = fileListMap.get(dayTime);
            if (fileList != null && removeList != null) {
                fileList.removeAll(removeList);
            }
        }
    }

    /**
     * Appends all paths as given, duplicates included. addFileToMap, by contrast, skips null and
     * already present paths.
     */
    public static void addFileListToMap(long dayTime, List<String> fileList) {
        if (fileListMap == null) {
            fileListMap = new LongSparseArray<>();
        }
        List<String> list = fileListMap.get(dayTime);
        if (list == null) {
            list = new ArrayList<>();
            fileListMap.put(dayTime, list);
        }
        if (fileList != null) {
            list.addAll(fileList);
        }
    }

    public static void addFileToMap(long dayTime, String filePath) {
        if (fileListMap == null) {
            fileListMap = new LongSparseArray<>();
        }
        List<String> list = fileListMap.get(dayTime);
        if (list == null) {
            list = new ArrayList<>();
            fileListMap.put(dayTime, list);
        }

        if (filePath != null && !list.contains(filePath)) {
            list.add(filePath);
        }
    }

    public static List<String> getFileListByDate(long dayTime) {
        if (fileListMap != null) {
            return fileListMap.get(dayTime);
        }
        return null;
    }

    /**
     * Builds a new list on each call from all days with a key above 0, in ascending key order. A
     * path listed on two days appears twice.
     */
    public static List<String> getAllFileList() {
        if (fileListMap != null) {
            int size = fileListMap.size();
            List<String> fileList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                long key = fileListMap.keyAt(i);
                if (key > 0) {
                    List<String> files = fileListMap.get(key);
                    if (files != null) {
                        fileList.addAll(files);
                    }
                }
            }
            return fileList;
        }
        return null;
    }

    /**
     * Returns all listed paths minus those in currentFileList, and removeAll drops every
     * occurrence. When currentFileList is null, the full list is returned.
     */
    public static List<String> getCurrentRestFileList() {
        List<String> allFileList = getAllFileList();
        if (allFileList != null && currentFileList != null) {
            allFileList.removeAll(currentFileList);
        }
        return allFileList;
    }

    /**
     * Keeps only keys above 0. They come out ascending because LongSparseArray keeps its keys
     * sorted.
     */
    public static List<Long> getAllDayTimeList() {
        if (fileListMap != null) {
            int size = fileListMap.size();
            List<Long> dayTimeList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                long key = fileListMap.keyAt(i);
                if (key > 0) {
                    dayTimeList.add(key);
                }
            }
            return dayTimeList;
        }
        return null;
    }

    public static void addActTimeToMap(long actId, long actTime) {
        if (actTimeMap == null) {
            actTimeMap = new LongSparseArray<>();
        }
        actTimeMap.put(actId, actTime);
    }

    /**
     * Returns 0 for ids never added, and also before the map exists.
     */
    public static long getActTimeByActId(long actId) {
        if (actTimeMap != null && actTimeMap.get(actId) != null) {
            return actTimeMap.get(actId);
        }
        return 0;
    }

    public static boolean containDataPath(String dataPath) {
        if (currentFileList != null) {
            return currentFileList.contains(dataPath);
        }
        return false;
    }

    /**
     * Prunes the records stored for currentDate in place. A video stays only if its path is in
     * validFiles; a photo record keeps only its valid files and is removed when none match.
     * Returns the removed records, an empty list when nothing was removed, or null when the day
     * has no records. For example, a photo record with a, b, c and validFiles [a, c] keeps a and c
     * and is not returned.
     */
    public static List<FdNewData> checkCurrentFdDataList(List<String> validFiles, long currentDate) {
        List<FdNewData> fdNewDataList = FdNewBaby.getFdDataList(currentDate);
        if (fdNewDataList != null && !fdNewDataList.isEmpty()) {
            List<FdNewData> removeDataList = new ArrayList<>();
            for (FdNewData fdData : fdNewDataList) {
                if (fdData == null) {
                    continue;
                }

                if (fdData.isVideo) {
                    if (!containsFile(validFiles, fdData.videoFile)) {
                        removeDataList.add(fdData);
                    }
                } else if (containsAnyFile(validFiles, fdData.fileList)) {
                    retainFiles(validFiles, fdData.fileList);
                    if (fdData.fileList == null || fdData.fileList.isEmpty()) {
                        removeDataList.add(fdData);
                    }
                } else {
                    removeDataList.add(fdData);
                }
            }

            if (!removeDataList.isEmpty()) {
                fdNewDataList.removeAll(removeDataList);
            }

            return removeDataList;
        }
        return null;
    }

    /**
     * A null path list counts as containing nothing.
     */
    private static boolean containsFile(List<String> paths, FdFile file) {
        return paths != null && paths.contains(file.path);
    }

    private static boolean containsAnyFile(List<String> paths, List<FdFile> files) {
        if (files != null) {
            for (FdFile file : files) {
                if (containsFile(paths, file)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void retainFiles(List<String> paths, List<FdFile> files) {
        if (files != null) {
            List<FdFile> fileList = new ArrayList<>();
            for (FdFile file : files) {
                if (containsFile(paths, file)) {
                    fileList.add(file);
                }
            }
            // Clears and refills the list in place rather than replacing it, so the record keeps
            // its existing list object.
            files.clear();
            files.addAll(fileList);
        }
    }

    /**
     * Returns the first photo record whose list is null or holds fewer than 20 files, skipping
     * videos and nulls. For example, records of 25 and 7 files yield the second. Returns null when
     * none fits.
     */
    public static FdNewData getFitFdData(List<FdNewData> fileList) {
        if (fileList != null && !fileList.isEmpty()) {
            for (FdNewData fdData : fileList) {
                if (fdData == null) {
                    continue;
                }
                if (!fdData.isVideo) {
                    if (fdData.fileList == null || fdData.fileList.size() < 20) {
                        return fdData;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 发送新宝宝弹窗出现的广播
     */
    public static void sendFdNewBabyOverlayAction() {
        // Posts an empty Message under the overlay action name on the engine's message looper.
        BTEngine.singleton().getMessageLooper().sendMessage(FD_NEW_BABY_OVERLAY_ACTION, Message.obtain());
    }

    /**
     * 发送新宝宝空状态退出的广播
     */
    public static void sendFdNewBabyEmptyReturnAction() {
        // Posts an empty Message under the empty-return action name on the engine's message
        // looper.
        BTEngine.singleton().getMessageLooper().sendMessage(FD_NEW_BABY_EMPTY_RETURN_ACTION, Message.obtain());
    }
}
