/*
 * Scans the device's photo and video library with a native face detector and turns the detected
 * face ages into data for baby-related tips and picker screens. A background MediaStoreScanTask
 * walks newer MediaStore rows, runs the detector and stores one age record per face in
 * FaceAgeDetDao, keeping a date-taken watermark in preferences so later scans only look at newer
 * media. refreshFdData and getOldBabyFdTimes read those records back in a window of three around
 * an age, building per-baby FaceData in an in-memory map and day buckets for the picker. A second
 * flow, ActivityScanTask, queries a date range, groups files by day, caps and batches them, and
 * reports matching photos and videos through FDCallBack. Both flows keep a preference-backed list
 * of paths whose decoding did not finish, so those files are skipped afterwards; init must run
 * before anything touches prefs or context.
 */
package com.dw.btime.fd;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.dw.btime.R;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.BTThumbnailUtils;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.dao.FaceAgeDetDao;
import com.dw.btime.fd.struct.FaceAgeDetItem;
import com.dw.btime.fd.struct.FaceData;
import com.dw.btime.fd.struct.FdFile;
import com.dw.btime.fd.struct.FdGroup;
import com.dw.btime.mediapicker.MediaDateItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTVideoUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.fd.TAge;
import com.dw.fd.TFD;
import com.dw.fd.TFaceResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public class FDMgr {
    /**
     * Message key posted by sendCloseOldBabyTipAction with the baby id in msg.obj.
     */
    public static final String KEY_CLOSE_OLD_BABY_TIP = "key_close_old_baby_tip";
    public static final String ACTION_REFRESH_OLD_BABY_TIP_THUMB = "refresh_old_baby_tip_thumb";
    /**
     * Age centre for queryOldBabyFaces; that query only runs when this is at least 0 and
     * pickerLastUploadTime is positive.
     */
    public static int pickerAge;
    /**
     * When later than pickerLastUploadTime, queryOldBabyFaces filters by detect time from here
     * instead of by create time from the upload time.
     */
    public static long pickerDetectTime = 0;
    public static long pickerLastUploadTime = 0;
    public static boolean fdOldBaby = false;

    public static final int ALLOW_FD_BABY_AGE = 29;

    /**
     * One URI for the external Files table, so a single query returns both images and videos.
     */
    private static final Uri filesUri = MediaStore.Files.getContentUri("external");
    /**
     * Bound in order to the nine '?' placeholders of every selection built here: two media types,
     * two image MIME types, then five video MIME types. Changing the count or order here without
     * changing the selection strings misbinds the query.
     */
    private static final String[] mediaSelectionArgs = new String[]
            {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                    String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
                    "image/jpeg", "image/jpg", "video/mp4", "video/3gp", "video/3gpp", "video/3gpp2", "video/ext-mp4"
            };
    /**
     * Cursors are read by position, not by name: 0 is _ID, 1 DATA, 5 MIME_TYPE, 6 WIDTH, 7 HEIGHT,
     * 8 DATE_TAKEN and 10 DURATION. Reordering this array breaks every getInt/getLong/getString
     * index below.
     */
    private static final String[] queryProjection = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.VideoColumns.RESOLUTION,
            MediaStore.Images.ImageColumns.ORIENTATION,
            MediaStore.Files.FileColumns.SIZE,
    };
    /**
     * Shared by openCursor, closeCursor and MediaStoreScanTask; it is non-null only while a scan
     * is running, and closeCursor resets it so the next scan opens a fresh query.
     */
    private Cursor cursor;
    private SharedPreferences prefs;
    /**
     * Watermark loaded at scan start; when positive, openCursor only returns rows whose DATE_TAKEN
     * is greater than it.
     */
    private long lastDetectDateTaken;
    /**
     * Used by MediaStoreScanTask, while pickerDetector serves ActivityScanTask, so each flow
     * creates and releases its own native instance.
     */
    private TFD detector;
    private TFD pickerDetector;
    /**
     * Wall-clock time the current MediaStoreScanTask started reading rows; saveFaceAge stamps it
     * into every record it inserts.
     */
    private long lastScanTime;
    /**
     * Set by scanMediaStore before scheduling a task and cleared in that task's finally block, so
     * while it is true further scanMediaStore calls return without starting another task.
     */
    private volatile boolean scanning = false;
    private Context context;
    /**
     * Per-baby FaceData keyed by baby id; created lazily by putFdData, written under fdDataLock
     * and set back to null by deleteAll.
     */
    private LongSparseArray<FaceData> fdDataMap;
    /**
     * The most recent ActivityScanTask; starting a new one or calling stopScaning cancels it
     * first.
     */
    private ActivityScanTask scanTask;
    private final Object fdDataLock = new Object();
    /**
     * Held for the whole of ActivityScanTask.run, so a newly started task blocks until a cancelled
     * one has released pickerDetector and returned.
     */
    private final ReentrantLock pickerScanLock = new ReentrantLock();

    private static FDMgr sInstance;

    private FDMgr() {
    }

    /**
     * Stores the context and opens the "fd_preferences" file that all the get/update helpers below
     * read; it returns sInstance, so it is meant to be chained after instance().
     */
    public FDMgr init(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("fd_preferences", Context.MODE_PRIVATE);
        FdNewBaby.updateMaxFileNum(context);
        return sInstance;
    }

    /**
     * Creates the single manager lazily on first use; init still has to be called before methods
     * that use prefs or context.
     */
    public static FDMgr instance() {
        if (sInstance == null) {
            sInstance = new FDMgr();
        }
        return sInstance;
    }

    /**
     * Drops all per-baby FaceData; the next putFdData starts a new empty map.
     */
    public void deleteAll() {
        synchronized (fdDataLock) {
            LongSparseArray<FaceData> map = fdDataMap;
            if (map != null) {
                map.clear();
                fdDataMap = null;
            }
        }
    }

    //初始化人脸检测模块
    private synchronized void initDetector() {
        // A fresh native detector is created at the start of every MediaStoreScanTask and released
        // in that task's finally block.
        detector = new TFD();
        detector.FD_init(12, 50);
    }

    //反初始化
    private synchronized void releaseDetector() {
        detector.FD_unInit();
    }

    /**
     * Runs detection on a packed RGB buffer; the row stride is width * 3 because bitmapToRgbBytes
     * writes three bytes per pixel, so a 640-pixel-wide frame has 1920-byte rows.
     */
    private synchronized TFaceResult detectFaces(byte[] rgb, int width,
                                                 int height) {
        return detector.FD_detect(rgb, width, height, width * 3);
    }

    /**
     * Lets the native side decode the file itself; the second argument is forwarded unchanged, and
     * both callers in this class pass 480L.
     */
    private synchronized TFaceResult detectFacesByPath(String filePath, long dateTaken) {
        return detector.FD_detect(filePath, dateTaken);
    }

    /**
     * The baby id is boxed into msg.obj, so receivers of KEY_CLOSE_OLD_BABY_TIP read it back as a
     * Long.
     */
    public static void sendCloseOldBabyTipAction(long bid) {
        Message msg = Message.obtain();
        msg.obj = bid;
        BTEngine.singleton().getMessageLooper().sendMessage(KEY_CLOSE_OLD_BABY_TIP, msg);
    }

    private void loadLastDetectDateTaken() {
        // Defaults to 0 when nothing was saved, which makes openCursor omit the date filter and
        // consider the whole library.
        lastDetectDateTaken = prefs.getLong("key_last_detect_DateTaken", 0l);
    }

    /**
     * Updates the in-memory watermark as well as the stored one, so a later openCursor in the same
     * process uses the new value even before loadLastDetectDateTaken runs again.
     */
    private void saveLastDetectDateTaken(long lastDetectDateTaken) {
        this.lastDetectDateTaken = lastDetectDateTaken;
        prefs.edit().putLong("key_last_detect_DateTaken", lastDetectDateTaken).apply();
    }

    public void updateLastCloseTime(long babyId) {
        // Per-baby keys are the prefix and the id joined by an underscore, so baby 42 uses
        // "key_last_close_time_42"; the other per-baby helpers below build their keys the same
        // way.
        String key = String.format("%s_%s", "key_last_close_time", babyId);
        prefs.edit().putLong(key, System.currentTimeMillis()).apply();
    }

    public void removeLastCloseTime(long babyId) {
        String key = String.format("%s_%s", "key_last_close_time", babyId);
        prefs.edit().remove(key).apply();
    }

    public long getLastCloseTime(long babyId) {
        String key = String.format("%s_%s", "key_last_close_time", babyId);
        return prefs.getLong(key, 0l);
    }

    public void updateCloseTipCount(long babyId, int count) {
        String key = String.format("%s_%s", "key_close_tip_count", babyId);
        prefs.edit().putInt(key, count).apply();
    }

    public int getCloseTipCount(long babyId) {
        String key = String.format("%s_%s", "key_close_tip_count", babyId);
        return prefs.getInt(key, 0);
    }

    public void updateLastShowTime(long babyId) {
        String key = String.format("%s_%s", "key_last_show_time", babyId);
        prefs.edit().putLong(key, System.currentTimeMillis()).apply();
    }

    public long getLastShowTime(long babyId) {
        String key = String.format("%s_%s", "key_last_show_time", babyId);
        return prefs.getLong(key, 0l);
    }

    public void updateLastDetectTime(long babyId, long detectTime) {
        // Read back by refreshFdData, which filters records by detect time from this value when it
        // is later than the last upload time.
        String key = String.format("%s_%s", "key_last_tip_show_detect_time", babyId);
        prefs.edit().putLong(key, detectTime).apply();
    }

    public long getLastDetectTime(long babyId) {
        String key = String.format("%s_%s", "key_last_tip_show_detect_time", babyId);
        return prefs.getLong(key, 0l);
    }

    public void updateLastDetectTimeForNormalDay(long babyId, long detectTime) {
        String key = String.format("%s_%s", "key_last_tip_show_detect_time_for_normal_day", babyId);
        // Uses commit rather than apply, so the value is on disk when this returns; refreshFdData
        // keeps only records detected after this time when it is positive.
        prefs.edit().putLong(key, detectTime).commit();
    }

    public long getLastDetectTimeForNormalDay(long babyId) {
        String key = String.format("%s_%s", "key_last_tip_show_detect_time_for_normal_day", babyId);
        return prefs.getLong(key, 0l);
    }

    public void recordDetectTimeForNormalDay(long babyId, long detectTime) {
        // Stored under its own key, separate from the value that refreshFdData filters on.
        String key = String.format("%s_%s", "key_last_tip_show_detect_time_for_normal_day_for_record", babyId);
        prefs.edit().putLong(key, detectTime).apply();
    }

    public long getRecordDetectTimeForNormalDay(long babyId) {
        String key = String.format("%s_%s", "key_last_tip_show_detect_time_for_normal_day_for_record", babyId);
        return prefs.getLong(key, 0l);
    }

    //加入解码错列表，下次不再检测
    private synchronized void addProblemFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        String imagesStr = prefs.getString("key_problem_file_path_list", null);
        Gson gson = GsonUtil.createGson();
        ArrayList<String> fileList = null;
        if (!TextUtils.isEmpty(imagesStr)) {
            try {
                Type type = (Type) new TypeToken<ArrayList<String>>() {
                }.getType();
                fileList = gson.fromJson(imagesStr, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (fileList == null) {
            fileList = new ArrayList<String>();
        }
        if (!fileList.contains(filePath)) {
            fileList.add(filePath);
            prefs.edit().putString("key_problem_file_path_list", gson.toJson(fileList)).commit();
            BTLog.d("FDMgr", "addProblemFilePath: " + filePath);
        }
    }

    /**
     * Rewrites the stored JSON whenever a list could be parsed, even if the path was not in it;
     * with no stored or unparseable text nothing is written.
     */
    private synchronized void removeProblemFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        String imagesStr = prefs.getString("key_problem_file_path_list", null);
        Gson gson = GsonUtil.createGson();
        ArrayList<String> fileList = null;
        if (!TextUtils.isEmpty(imagesStr)) {
            try {
                Type type = (Type) new TypeToken<ArrayList<String>>() {
                }.getType();
                fileList = gson.fromJson(imagesStr, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (fileList != null) {
            fileList.remove(filePath);
            prefs.edit().putString("key_problem_file_path_list", gson.toJson(fileList)).commit();
            BTLog.d("FDMgr", "removeProblemFilePath: " + filePath);
        }
    }

    /**
     * An empty or null path counts as a problem file, so detection callers skip it; the stored
     * JSON is parsed again on every call.
     */
    private synchronized boolean isProblemFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return true;
        }
        boolean ret = false;
        String imagesStr = prefs.getString("key_problem_file_path_list", null);
        Gson gson = GsonUtil.createGson();
        ArrayList<String> fileList = null;
        if (!TextUtils.isEmpty(imagesStr)) {
            try {
                Type type = (Type) new TypeToken<ArrayList<String>>() {
                }.getType();
                fileList = gson.fromJson(imagesStr, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (fileList != null) {
            ret = fileList.contains(filePath);
        }
        return ret;
    }

    /**
     * Opens the scan cursor once. Images qualify only as JPEG of at least 480 x 480, and videos
     * only as one of the five listed MIME types with a duration above 0 and under 180000 ms (three
     * minutes). When the watermark is positive, only rows taken after it are added. Any exception
     * leaves cursor null, which the scan task logs and treats as nothing to do.
     */
    private void openCursor() {
        if (cursor == null) {
            try {
                String dateStr = "";
                if (lastDetectDateTaken > 0) {
                    dateStr = MediaStore.Images.Media.DATE_TAKEN + "> " + lastDetectDateTaken;
                    dateStr = " AND (" + dateStr + ")";
                }
                String selection;
                if (!TextUtils.isEmpty(dateStr)) {
                    selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE
                            + " = ? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?)"
                            + " AND ((" + MediaStore.Files.FileColumns.MIME_TYPE + " in (?, ?)"
                            + " AND (" + MediaStore.Files.FileColumns.WIDTH + " >= 480 AND "
                            + MediaStore.Files.FileColumns.HEIGHT + " >= 480))"
                            + " OR ((" + MediaStore.Files.FileColumns.MIME_TYPE + " in (?, ?, ?, ?, ?))"
                            + " AND " + MediaStore.Video.Media.DURATION + " > 0"
                            + " AND " + MediaStore.Video.Media.DURATION + "< " + 180000 + "))"
                            + dateStr;
                } else {
                    selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE
                            + " = ? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?)"
                            + " AND ((" + MediaStore.Files.FileColumns.MIME_TYPE + " in (?, ?)"
                            + " AND (" + MediaStore.Files.FileColumns.WIDTH + " >= 480 AND "
                            + MediaStore.Files.FileColumns.HEIGHT + " >= 480))"
                            + " OR ((" + MediaStore.Files.FileColumns.MIME_TYPE + " in (?, ?, ?, ?, ?))"
                            + " AND " + MediaStore.Video.Media.DURATION + " > 0"
                            + " AND " + MediaStore.Video.Media.DURATION + "< " + 180000 + "))";
                }
                // Newest first: rows with a null or 0 DATE_TAKEN fall back to DATE_MODIFIED, which
                // is in seconds and so is multiplied by 1000 to compare with millisecond values (a
                // modified time of 5 sorts as 5000); ties sort by _ID, and LIMIT 1000 is appended
                // to the order clause to cap the rows.
                String sort = "case ifnull(" + MediaStore.Images.Media.DATE_TAKEN
                        + ",0) when 0 then " + MediaStore.Files.FileColumns.DATE_MODIFIED
                        + "*1000 else " + MediaStore.Images.Media.DATE_TAKEN
                        + " end DESC, " + MediaStore.Files.FileColumns._ID + " DESC LIMIT 1000";
                cursor = context.getContentResolver().query(filesUri,
                        queryProjection, selection, mediaSelectionArgs, sort);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void closeCursor() {
        if (cursor != null) {
            try {
                cursor.close();
                cursor = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True as soon as one baby in the list is not a pregnancy entry, has a mom or dad relation and
     * has Utils.getBabyRight equal to 1; a null or empty list gives false.
     */
    private boolean hasOwnerBaby() {
        List<BabyData> babyList = BTEngine.singleton().getBabyMgr().getBabyList();
        if (babyList != null && !babyList.isEmpty()) {
            for (BabyData data : babyList) {
                if (data != null && !Utils.isPregnancy(data)
                        && BabyMgr.isMomOrDad(data))
                    if (Utils.getBabyRight(data) == 1) {
                        return true;
                    }

            }
        }
        return false;
    }

    /**
     * Each gate returns silently: feature switch off, not logged in, no qualifying baby, or a scan
     * already flagged as running. Otherwise the flag is set before the task is queued, so a second
     * call made meanwhile is ignored.
     */
    public void scanMediaStore() {
        if (!BtimeSwitcher.isFDOpen()) {
            return;
        }
        if (!BTEngine.singleton().isLogin()) {
            return;
        }
        if (!hasOwnerBaby()) {
            return;
        }
        if (scanning) return;
        scanning = true;
        BTExecutorService.execute(new MediaStoreScanTask());
    }

    /**
     * Age window of three either side of pickerAge, clamped at 0, so pickerAge 2 searches 0 to 5.
     * Returns null when pickerAge is negative or no upload time is set.
     */
    private List<FaceAgeDetItem> queryOldBabyFaces() {
        List<FaceAgeDetItem> list = null;
        if (FDMgr.pickerAge >= 0 && pickerLastUploadTime > 0) {
            int beginAge = FDMgr.pickerAge - 3;
            int endAge = FDMgr.pickerAge + 3;
            if (beginAge < 0) {
                beginAge = 0;
            }
            if (pickerDetectTime > pickerLastUploadTime) {
                //查询指定时间后的数据
                list = FaceAgeDetDao.Instance().queryListByDetectTime(pickerDetectTime, beginAge, endAge);
            } else {
                list = FaceAgeDetDao.Instance().queryListByCreateTime(pickerLastUploadTime, beginAge, endAge);
            }
        }
        return list;
    }

    /**
     * Returns null when no records are queried. Records are sorted by createTime ascending (null
     * entries count as 0, sort first and are then skipped), and consecutive records on the same
     * calendar day share one MediaDateItem holding their pathIds. Each item's time is the start of
     * that day plus 1 ms and its label uses the data_format_1 pattern. Because the list is sorted,
     * every day appears in exactly one item.
     */
    public List<MediaDateItem> getOldBabyFdTimes() {
        MediaDateItem dateItem;
        List<FaceAgeDetItem> list = queryOldBabyFaces();
        if (list == null) {
            return null;
        }
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o, Object t1) {
                return compareCreateTime((FaceAgeDetItem) o, (FaceAgeDetItem) t1);
            }

            public int compareCreateTime(FaceAgeDetItem a, FaceAgeDetItem b) {
                long l1 = a == null ? 0 : a.createTime;
                long l2 = b == null ? 0 : b.createTime;
                if (l1 > l2) {
                    return 1;
                } else if (l1 == l2) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.data_format_1), Locale.getDefault());
        List<MediaDateItem> dateItems = new ArrayList<MediaDateItem>();
        dateItem = null;
        int lastYear = -1;
        int lastMonth = -1;
        int lastDay = -1;
        Calendar c = Calendar.getInstance();
        for (FaceAgeDetItem faceAgeDetItem : list) {
            if (faceAgeDetItem == null) {
                continue;
            }
            String createTimeTxt = sdf.format(new Date(faceAgeDetItem.createTime));
            c.setTimeInMillis(faceAgeDetItem.createTime);
            // A day change, including the first record, starts a new bucket; otherwise the record
            // joins the current bucket.
            if (lastYear != c.get(Calendar.YEAR) || lastMonth != c.get(Calendar.MONTH) || lastDay != c.get(Calendar.DAY_OF_MONTH)) {
                lastYear = c.get(Calendar.YEAR);
                lastMonth = c.get(Calendar.MONTH);
                lastDay = c.get(Calendar.DAY_OF_MONTH);
                long createTime = BTDateUtils.getCustomTimeInMillis(new Date(faceAgeDetItem.createTime), 0, 0, 0, 0) + 1;
                dateItem = new MediaDateItem(createTime, 0, createTimeTxt);
                if (dateItem.fdPathIdList == null) {
                    dateItem.fdPathIdList = new ArrayList<Long>();
                }
                dateItems.add(dateItem);
                dateItem.fdPathIdList.add(faceAgeDetItem.pathId);
            } else {
                if (dateItem != null) {
                    dateItem.fdPathIdList.add(faceAgeDetItem.pathId);
                }
            }
        }
        return dateItems;
    }

    /**
     * Rebuilds the FaceData for one baby from stored records within three of the given age (lower
     * bound clamped at 0). Records pointing at missing files are deleted first. If a normal-day
     * detect time is stored, only records detected after it count. A new entry needs at least 6
     * remaining records, while an existing entry is updated from any non-empty result and a tip
     * refresh is broadcast; an empty result removes the entry. For example, 5 records create
     * nothing for a new baby but do refresh an existing one.
     */
    private void refreshFdData(final long babyId, long lastUploadTime, int age) {
        int beginAge = age - 3;
        int endAge = age + 3;
        if (beginAge < 0) {
            beginAge = 0;
        }
        List<FaceAgeDetItem> list = null;
        long ts = getLastDetectTime(babyId);
        // When the last tip's detect time is later than the last upload time, records are selected
        // by detect time from that point; otherwise by create time from the upload.
        if (ts > lastUploadTime) {
            //查询指定时间后的数据
            list = FaceAgeDetDao.Instance().queryListByDetectTime(ts, beginAge, endAge);
        } else {
            list = FaceAgeDetDao.Instance().queryListByCreateTime(lastUploadTime, beginAge, endAge);
        }
        deleteMissingFiles(list);
        //有记录时间时，只保留该时间之后检测的数据
        long normalDayDetectTime = getLastDetectTimeForNormalDay(babyId);
        List<FaceAgeDetItem> keptItems = null;
        // Filtering is strictly greater than the stored time, so a record detected exactly at it
        // is dropped.
        if (normalDayDetectTime > 0) {
            if (list != null && !list.isEmpty()) {
                keptItems = null;
                for (FaceAgeDetItem faceAgeDetItem : list) {
                    if (faceAgeDetItem != null) {
                        if (faceAgeDetItem.detectTime > normalDayDetectTime) {
                            if (keptItems == null) {
                                keptItems = new ArrayList<FaceAgeDetItem>();
                            }
                            keptItems.add(faceAgeDetItem);
                        }
                    }
                }
            } else {
                keptItems = null;
            }
        } else {
            keptItems = list;
        }
        if (keptItems != null && keptItems.size() > 0) {
            // The first kept record supplies the thumbnail path, detect time and pathId, so which
            // record that is depends on the order the DAO query returns.
            FaceAgeDetItem newestItem = keptItems.get(0);
            int count = keptItems.size();
            FaceData data = getFdData(babyId);
            if (data == null) {
                if (count >= 6) {
                    data = new FaceData();
                    data.age = age;
                    data.lastUploadTime = lastUploadTime;
                    data.bid = babyId;
                    data.newestPath = newestItem != null ? newestItem.path : null;
                    data.lastDetectTime = newestItem == null ? 0 : newestItem.detectTime;
                    data.pathId = newestItem == null ? 0 : newestItem.pathId;
                    putFdData(babyId, data);
                }
            } else {
                data.age = age;
                data.lastUploadTime = lastUploadTime;
                data.bid = babyId;
                data.newestPath = newestItem != null ? newestItem.path : null;
                data.lastDetectTime = newestItem == null ? 0 : newestItem.detectTime;
                data.pathId = newestItem == null ? 0 : newestItem.pathId;
                notifyOldBabyTipRefresh();
                BTLog.d("FDMgr", "requestFdListSyn: newestPath = " + data.newestPath);
            }
        } else {
            removeFdData(babyId);
        }
    }

    /**
     * Posted after an existing FaceData entry is updated, so observers of
     * ACTION_REFRESH_OLD_BABY_TIP_THUMB can reload the tip thumbnail.
     */
    private void notifyOldBabyTipRefresh() {
        BTEngine.singleton().getMessageLooper().sendMessage(ACTION_REFRESH_OLD_BABY_TIP_THUMB, Message.obtain());
    }

    /**
     * Runs refreshFdData on the executor; the caller sees the result later through getFdData or
     * the refresh broadcast.
     */
    public void requestFdList(final long babyId, final long lastUploadTime, final int age) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                refreshFdData(babyId, lastUploadTime, age);
            }
        });
    }

    /**
     * A record with an empty path or a file that no longer exists is deleted from the DAO by
     * pathId and removed from the given list in place; if the file check throws, the record stays.
     */
    private void deleteMissingFiles(List<FaceAgeDetItem> list) {
        if (list == null || list.isEmpty()) return;
        List<FaceAgeDetItem> deleteFList = new ArrayList<FaceAgeDetItem>();
        for (FaceAgeDetItem faceAgeDetItem : list) {
            if (faceAgeDetItem == null) continue;
            if (TextUtils.isEmpty(faceAgeDetItem.path)) {
                deleteFList.add(faceAgeDetItem);
                FaceAgeDetDao.Instance().delete(faceAgeDetItem.pathId);
            } else {
                try {
                    File file = new File(faceAgeDetItem.path);
                    if (!file.exists()) {
                        deleteFList.add(faceAgeDetItem);
                        FaceAgeDetDao.Instance().delete(faceAgeDetItem.pathId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (!deleteFList.isEmpty()) {
            list.removeAll(deleteFList);
        }
    }

    /**
     * Null data is ignored, so the map never holds null values.
     */
    private void putFdData(long bid, FaceData data) {
        if (data == null) return;
        synchronized (fdDataLock) {
            if (fdDataMap == null) {
                fdDataMap = new LongSparseArray<FaceData>();
            }
            fdDataMap.put(bid, data);
        }
    }

    public FaceData getFdData(long bid) {
        // The field is copied to a local first, so a concurrent deleteAll that nulls it cannot
        // cause a NullPointerException between the check and the lookup.
        LongSparseArray<FaceData> map = fdDataMap;
        if (map != null) {
            return map.get(bid);
        }
        return null;
    }

    public void removeFdData(long bid) {
        synchronized (fdDataLock) {
            LongSparseArray<FaceData> map = fdDataMap;
            if (map != null) {
                map.remove(bid);
            }
        }
    }

    /**
     * Returns true only when a detection result was stored. It returns false if the pathId already
     * has a record, the path is empty or listed as a problem, a video yields no thumbnail, the
     * detector returns null, or the brightness value is above 3.5; a NaN brightness also fails the
     * check because it is not less than or equal to 3.5.
     */
    private boolean detectAndSaveFile(long pathId, String path, long dateTaken, boolean isVideo) {
        FaceAgeDetItem item = FaceAgeDetDao.Instance().query(pathId);
        if (item != null) {
            return false;
        }
        //排除解码错的文件
        if (isProblemFilePath(path)) {
            return false;
        }
        if (!TextUtils.isEmpty(path)) {
            TFaceResult faceRet = null;
            try {
                if (isVideo) {
                    // Videos are analysed from a single thumbnail frame turned into an RGB buffer;
                    // images are decoded by the detector from the path.
                    Bitmap bitmap = BTThumbnailUtils.createVideoThumbnail(path, 1);
                    if (bitmap == null) {
                        return false;
                    }
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    byte[] b = bitmapToRgbBytes(width, height, bitmap);
                    // The path is listed before detection and unlisted after it, so if detection
                    // never returns the path stays listed and later scans skip it; a thrown
                    // exception also skips the removal, leaving the path listed.
                    addProblemFilePath(path);
                    faceRet = detectFaces(b, width, height);
                    removeProblemFilePath(path);
                } else {
                    addProblemFilePath(path);
                    faceRet = detectFacesByPath(path, 480L);
                    removeProblemFilePath(path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (faceRet == null) {
                return false;
            }
            //亮度异常值超过3.5的不保存
            if (!(faceRet.brightnessException <= 3.5f)) {
                return false;
            }
            int faceNum = faceRet.number;
            List<TAge> ages = faceRet.ages;
            // Saved even when no faces were found, in which case saveAges writes a single record
            // with age -1.
            saveAges(ages, pathId, path, faceNum, dateTaken);
            return true;
        }
        return false;
    }

    /**
     * Writes one record per non-null detected age, rounding to the nearest integer: 2.6 becomes 3
     * and 0.4 becomes 0, which saveFaceAge then stores as -1. An empty or null age list writes one
     * record with age -1.
     */
    private void saveAges(List<TAge> ageList, long pathId, String path, int faceNum, long dateTaken) {
        if (ageList == null || ageList.isEmpty()) {
            saveFaceAge(pathId, path, faceNum, -1, dateTaken);
            return;
        }
        for (TAge tAge : ageList) {
            if (tAge == null) {
                continue;
            }
            int ageInt = (int) (tAge.age + 0.5f);
            saveFaceAge(pathId, path, faceNum, ageInt, dateTaken);
        }
    }

    private void saveFaceAge(long pathId, String path, int faceNum, int age, long dateTaken) {
        // Ages below 1 share the -1 marker used for files with no age, and every record is stamped
        // with the current scan's start time.
        int itemAge = age < 1 ? -1 : age;
        FaceAgeDetItem item = FaceAgeDetItem.build(pathId, path, faceNum, itemAge, dateTaken, lastScanTime);
        FaceAgeDetDao.Instance().insert(item);
    }

    //初始化人脸检测模块
    private synchronized void initPickerDetector() {
        // A separate native instance lets ActivityScanTask own its detector lifetime independently
        // of MediaStoreScanTask.
        pickerDetector = new TFD();
        pickerDetector.FD_init(12, 50);
    }

    //反初始化
    private synchronized void releasePickerDetector() {
        pickerDetector.FD_unInit();
    }

    /**
     * All detector calls, init and release methods, and the problem-list helpers are synchronized
     * on this manager, so calls from the two scan tasks never run at the same moment.
     */
    private synchronized TFaceResult detectPickerByPath(String filePath, long dateTaken) {
        return pickerDetector.FD_detect(filePath, dateTaken);
    }

    private synchronized TFaceResult detectPickerFaces(byte[] rgb, int width,
                                                       int height) {
        return pickerDetector.FD_detect(rgb, width, height, width * 3);
    }

    /**
     * Background pass over the newest qualifying media: create detector, load watermark, open
     * cursor, then detect row by row until the cursor ends or 99 files have been stored. Images
     * whose BTBitmapUtils.getRadio value exceeds 2.5 are skipped. The finally block releases the
     * detector, closes the cursor and clears the scanning flag even after an exception.
     */
    class MediaStoreScanTask implements Runnable {
        private long startTime;

        @Override
        public void run() {
            int detectCount = 0;
            long lastDateTaken = 0;
            try {
                startTime = SystemClock.elapsedRealtime();
                initDetector();
                loadLastDetectDateTaken();
                openCursor();
                if (cursor != null) {
                    lastScanTime = System.currentTimeMillis();
                    if (cursor.moveToFirst()) {
                        do {
                            // Pauses 2 ms per row, so a full 1000-row cursor spends at least two
                            // seconds sleeping.
                            SystemClock.sleep(2);
                            int w = cursor.getInt(6);
                            int h = cursor.getInt(7);
                            String mimeType = cursor.getString(5);
                            boolean isVideo = false;
                            if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("video/")) {
                                isVideo = true;
                            }
                            if (!isVideo) {
                                try {
                                    float radio = BTBitmapUtils.getRadio(new int[]{w, h});
                                    if (radio > 2.5f) {
                                        // In a do-while, continue jumps to the moveToNext
                                        // condition, so skipped rows still advance the cursor.
                                        continue;
                                    }
                                } catch (Exception e) {
                                }
                            }
                            long pathId = cursor.getLong(0);
                            String path = cursor.getString(1);
                            long dateTaken = cursor.getLong(8);
                            boolean ret = detectAndSaveFile(pathId, path, dateTaken, isVideo);
                            // Because rows come newest first, this takes the date of the first row
                            // that reaches detection, whether or not detection succeeded; rows
                            // skipped for their ratio do not set it.
                            if (lastDateTaken == 0) {
                                lastDateTaken = dateTaken;
                            }
                            if (ret) {
                                detectCount++;
                            }
                            if (detectCount >= 99) {
                                break;
                            }
                        } while (cursor.moveToNext());
                    }
                    // The watermark only moves forward when at least one file was stored, so a
                    // pass that saved nothing is looked at again in full next time.
                    if (detectCount > 0 && lastDateTaken > 0) {
                        saveLastDetectDateTaken(lastDateTaken);
                    }
                } else {
                    BTLog.d("FDMgr", "cursor can't init");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                releaseDetector();
                closeCursor();
                scanning = false;
            }
        }
    }

    //创建活动
    public void createActivitiesByScanMediaStore(FDCallBack callBack, long beginDateTaken, int[] monthOptions, long fromDate, long toDate) {
        if (scanTask != null) {
            scanTask.cancel();
            scanTask = null;
        }
        scanTask = new ActivityScanTask(callBack, beginDateTaken, monthOptions, fromDate, toDate);
        BTExecutorService.execute(scanTask);
    }

    public void stopScaning() {
        if (scanTask != null) {
            scanTask.cancel();
            scanTask = null;
        }
    }

    //Bitmap转换为Rgb格式Bytes，用于FD检测
    private static byte[] bitmapToRgbBytes(int w, int h, Bitmap bmp) {
        byte[] rgb = new byte[w * h * 3];
        try {
            int[] array = new int[w * h];
            bmp.getPixels(array, 0, w, 0, 0, w, h);
            argbToRgbBytes(rgb, array, w, h);
            bmp.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rgb;
    }

    /**
     * Drops alpha and writes red, green, blue in row-major order; for example 0xFF336699 becomes
     * 0x33, 0x66, 0x99. The loops assume array holds at least w * h pixels.
     */
    private static void argbToRgbBytes(byte[] buffer, int[] array, int w,
                                       int h) {
        int i = 0;
        int j = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                try {
                    int clr = array[i];
                    byte r = (byte) ((array[i] & 0x00FF0000) >> 16);
                    byte g = (byte) ((array[i] & 0x0000FF00) >> 8);
                    byte b = (byte) ((array[i] & 0x000000FF) >> 0);
                    buffer[j++] = r;
                    buffer[j++] = g;
                    buffer[j++] = b;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
            }
        }
    }

    /**
     * Builds event suggestions for a date range. run queries media, groups it by day, caps each
     * day and the total, splits each day into batches of up to 20 photos plus up to 2 videos, then
     * detects faces in an age window derived from each day's distance to the start date and
     * reports matches through the callback. It checks cancelled between stages and between day
     * batches.
     */
    class ActivityScanTask implements Runnable {
        FDCallBack callback;
        long startDate;
        int[] allowedMonths;
        long sinceDate;
        long untilDate;

        //每天最多筛选的照片、视频数量（半年内较多）
        int maxPhotosPerGroup = 60;
        /**
         * Caps applied per day by trimGroupImages; the constructor lowers them to 30 photos and 3
         * videos when the start date is more than 180 days ago.
         */
        int maxVideosPerGroup = 6;
        /**
         * Starts false and becomes true when run ends or on cancel(), which also drops the
         * callback, so later notify calls do nothing.
         */
        volatile boolean cancelled = false;

        /**
         * totalGroups is fixed before detection starts and doneGroups counts finished day batches;
         * their ratio drives onAllProgress.
         */
        int totalGroups;
        int doneGroups;

        private long startTime;

        /**
         * ageDays counts whole days between midnight of the start date and midnight today; for a
         * start date 200 days back this is 200, which exceeds 6 * 30, so the lower caps apply.
         */
        ActivityScanTask(FDCallBack callBack, long beginDateTaken, int[] monthOptions, long fromDate, long toDate) {
            this.callback = callBack;
            startDate = beginDateTaken;
            allowedMonths = monthOptions;
            sinceDate = fromDate;
            untilDate = toDate;
            long time = BTDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
            long time2 = BTDateUtils.getCustomTimeInMillis(new Date(beginDateTaken), 0, 0, 0, 0);
            long ageDays = (time - time2 + 1) / DateUtils.DAY_IN_MILLIS;
            if (ageDays > 6 * 30) {
                maxPhotosPerGroup = 30;
                maxVideosPerGroup = 3;
            }
        }

        /**
         * Besides the flag, clearing the callback silences the notify helpers at once, even in the
         * middle of a stage that only checks cancelled at its end.
         */
        public void cancel() {
            cancelled = true;
            callback = null;
        }

        /**
         * Calendar months start at 0, so one is added to compare against 1-based options: a March
         * photo has MONTH 2 and matches the option 3. A null array allows every month, while an
         * empty array allows none.
         */
        private boolean isAllowedMonth(long dateTaken) {
            if (allowedMonths != null) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(dateTaken);
                int month = c.get(Calendar.MONTH);
                int month2 = month + 1;
                boolean allowIt = false;
                for (int i = 0; i < allowedMonths.length; i++) {
                    if (allowedMonths[i] == month2) {
                        allowIt = true;
                        break;
                    }
                }
                return allowIt;
            } else {
                return true;
            }
        }

        /**
         * Matches "screenshot" anywhere in the lower-cased path, so folder names count as well as
         * file names.
         */
        private boolean isScreenshot(String path) {
            boolean ret = false;
            try {
                if (!TextUtils.isEmpty(path) && path.toLowerCase().contains("screenshot")) {
                    ret = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        /**
         * Upper bound is untilDate, or the last millisecond of today when untilDate is 0 or less.
         * Lower bound is the start day, or, when sinceDate is positive, the later of sinceDate and
         * the start day floored to midnight. The filters match openCursor but without a row limit,
         * and rows with a null DATE_TAKEN fail the range test and are left out. Results are newest
         * first.
         */
        private List<FdFile> queryMediaFiles(long today, long rootTime) {
            long time1 = today;
            long time2 = untilDate > 0 ? untilDate : time1 + DateUtils.DAY_IN_MILLIS - 1;
            long sinceTime = sinceDate;
            if (sinceTime > 0) {
                sinceTime = sinceTime > rootTime ? sinceTime : rootTime;
                rootTime = BTDateUtils.getCustomTimeInMillis(new Date(sinceTime), 0, 0, 0, 0);
            }
            String dateSelection = "(" + MediaStore.Images.Media.DATE_TAKEN + " >= " + rootTime + " AND " + MediaStore.Images.Media.DATE_TAKEN + " <= " + time2 + ")";
            String selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE
                    + " = ? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?)"
                    + " AND ((" + MediaStore.Files.FileColumns.MIME_TYPE + " in (?, ?)"
                    + " AND (" + MediaStore.Files.FileColumns.WIDTH + " >= 480 AND "
                    + MediaStore.Files.FileColumns.HEIGHT + " >= 480))"
                    + " OR ((" + MediaStore.Files.FileColumns.MIME_TYPE + " in (?, ?, ?, ?, ?))"
                    + " AND " + MediaStore.Video.Media.DURATION + " > 0"
                    + " AND " + MediaStore.Video.Media.DURATION + "< " + 180000 + "))"
                    + " AND " + dateSelection;
            String sort = "case ifnull(" + MediaStore.Images.Media.DATE_TAKEN
                    + ",0) when 0 then " + MediaStore.Files.FileColumns.DATE_MODIFIED
                    + "*1000 else " + MediaStore.Images.Media.DATE_TAKEN
                    + " end DESC, " + MediaStore.Files.FileColumns._ID + " DESC";
            List<FdFile> fileList = new ArrayList<FdFile>();
            Cursor cursor = context.getContentResolver().query(filesUri,
                    queryProjection, selection, mediaSelectionArgs, sort);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            // Pauses 2 ms per row, as in MediaStoreScanTask.
                            SystemClock.sleep(2);
                            int width = cursor.getInt(6);
                            int height = cursor.getInt(7);
                            String mimeType = cursor.getString(5);
                            boolean isVideo = false;
                            if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("video/")) {
                                isVideo = true;
                            }
                            if (!isVideo) {
                                try {
                                    float radio = BTBitmapUtils.getRadio(new int[]{width, height});
                                    if (radio > 2.5f) {
                                        continue;
                                    }
                                } catch (Exception e) {
                                }
                            }
                            long pathId = cursor.getLong(0);
                            String path = cursor.getString(1);
                            long dateTaken = cursor.getLong(8);
                            FdFile fdFile = new FdFile();
                            fdFile.width = width;
                            fdFile.height = height;
                            fdFile.dateTaken = dateTaken;
                            fdFile.path = path;
                            fdFile.isVideo = isVideo;
                            fdFile.pathId = pathId;
                            fdFile.duration = cursor.getLong(10);
                            // For videos, a zero width or height from MediaStore is replaced by
                            // the size read from the file, and a rotation of 90 or 270 swaps the
                            // stored size, so a 1920 x 1080 clip rotated 90 is reported as 1080 x
                            // 1920.
                            if (isVideo) {
                                int rotation = BTVideoUtils.getVideoRotation(path);
                                int[] wh = BTVideoUtils.getVideoWidthAndHeight(path);
                                if (width == 0 || height == 0) {
                                    if (wh != null) {
                                        try {
                                            width = wh[0];
                                            height = wh[1];
                                            fdFile.width = width;
                                            fdFile.height = height;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (rotation == 90 || rotation == 270) {
                                    fdFile.width = height;
                                    fdFile.height = width;
                                }
                            }
                            fileList.add(fdFile);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return fileList;
        }

        /**
         * Relies on the newest-first order: consecutive files with the same midnight join the
         * current group and a change of day opens a new one, so groups come out newest day first.
         * days is whole days since the start date, e.g. 2.5 days later gives 2.
         */
        private void groupFilesByDay(List<FdGroup> groupList, List<FdFile> fileList, long rootTime) {
            if (fileList == null || fileList.isEmpty()) return;
            long curDay = -1;
            FdGroup group = null;
            FdGroup group2 = null;
            for (FdFile file : fileList) {
                if (file == null) continue;
                long day = BTDateUtils.getCustomTimeInMillis(new Date(file.dateTaken), 0, 0, 0, 0);
                if (curDay >= 0 && curDay == day) {
                    group2 = group;
                } else {
                    group2 = new FdGroup();
                    group2.time = day;
                    group2.days = (day - rootTime) / DateUtils.DAY_IN_MILLIS;
                    if (group2.fileList == null) {
                        group2.fileList = new ArrayList<FdFile>();
                    }
                    groupList.add(group2);
                }
                if (group2.fileList != null) {
                    group2.fileList.add(file);
                }
                group = group2;
                curDay = day;
            }
        }

        /**
         * Keeps the first photos and videos of each day in list order, which is newest first, up
         * to the per-day caps; with caps 60 and 6, a day with 70 photos and 8 videos keeps 60 and
         * 6.
         */
        private void trimGroupImages(List<FdGroup> groupList) {
            if (groupList == null || groupList.isEmpty()) return;
            int photoCount = 0;
            int videoCount = 0;

            for (FdGroup group : groupList) {
                if (group == null || group.fileList == null) continue;
                photoCount = 0;
                videoCount = 0;
                List<FdFile> deleteFList = new ArrayList<FdFile>();
                for (FdFile file : group.fileList) {
                    if (file.isVideo) {
                        if (videoCount >= maxVideosPerGroup) {
                            deleteFList.add(file);
                        } else {
                            videoCount++;
                        }
                    } else {
                        if (photoCount >= maxPhotosPerGroup) {
                            deleteFList.add(file);
                        } else {
                            photoCount++;
                        }
                    }
                }
                if (!deleteFList.isEmpty()) {
                    group.fileList.removeAll(deleteFList);
                }
            }
        }

        /**
         * Takes day groups in order until their running file count reaches FdNewBaby.MAX_FILE_NUM,
         * trims the surplus from the end of the group that crossed it, and drops all later groups.
         * With a cap of 100 and groups of 40, 50 and 30, the third group loses its last 20 files
         * and the output holds three groups totalling 100.
         */
        private List<FdGroup> limitTotalFiles(List<FdGroup> groupList) {
            List<FdGroup> outList = new ArrayList<FdGroup>();
            if (groupList == null || groupList.isEmpty()) return outList;
            int count = 0;
            List<FdFile> deleteFList = null;
            for (FdGroup group : groupList) {
                if (group.fileList == null) continue;
                count += group.fileList.size();
                outList.add(group);
                if (count >= FdNewBaby.MAX_FILE_NUM) {
                    int delNum = count - FdNewBaby.MAX_FILE_NUM;
                    if (delNum > 0) {
                        deleteFList = new ArrayList<FdFile>(delNum);
                        for (int i = group.fileList.size() - 1; i >= 0; i--) {
                            deleteFList.add(group.fileList.get(i));
                            delNum--;
                            if (delNum <= 0) {
                                break;
                            }
                        }
                        group.fileList.removeAll(deleteFList);
                    }
                    break;
                }
            }
            return outList;
        }

        /**
         * Counts groups the same way limitTotalFiles selects them, so on its output the result is
         * the number of day groups that will be detected; it is the denominator for progress.
         */
        private int countGroups(List<FdGroup> groupList) {
            int groups = 0;
            if (groupList == null || groupList.isEmpty()) return groups;
            int count = 0;
            for (FdGroup group : groupList) {
                if (group.fileList == null) continue;
                count += group.fileList.size();
                groups++;
                if (count >= FdNewBaby.MAX_FILE_NUM) {
                    break;
                }
            }
            return groups;
        }

        /**
         * Each day group becomes one batch. Photos go into sub-groups of at most 20, each topped
         * up with up to two videos, and any videos left over get a sub-group of their own. For 45
         * photos and 7 videos: 20+2, 20+2, 5+2, then one single-video sub-group; exactly 20 photos
         * stay in one sub-group because only more than 20 splits.
         */
        private void splitGroupsIntoBatches(List<FdGroup> groupList, List<List<FdGroup>> batchesList) {
            if (groupList == null || groupList.isEmpty() || batchesList == null) return;
            for (FdGroup group : groupList) {
                if (group.fileList == null) continue;
                List<FdGroup> groups = new ArrayList<FdGroup>();
                batchesList.add(groups);
                List<FdFile> fileList = filterByVideo(group, false);
                List<FdFile> videoList = filterByVideo(group, true);
                try {
                    while (true) {
                        FdGroup group2 = new FdGroup();
                        groups.add(group2);
                        group2.priority = group.priority;
                        group2.time = group.time;
                        group2.days = group.days;
                        group2.fileList = new ArrayList<FdFile>();
                        if (fileList.size() > 20) {
                            List<FdFile> fileList2 = new ArrayList<FdFile>(20);
                            for (int i = 0; i < 20; i++) {
                                fileList2.add(fileList.get(i));
                            }
                            group2.fileList.addAll(fileList2);
                            fillWithVideos(group2.fileList, videoList);
                            fileList.removeAll(fileList2);
                        } else {
                            group2.fileList.addAll(fileList);
                            fillWithVideos(group2.fileList, videoList);
                            break;
                        }
                    }
                    if (videoList.size() > 0) {
                        for (FdFile video : videoList) {
                            FdGroup group2 = new FdGroup();
                            groups.add(group2);
                            group2.priority = group.priority;
                            group2.time = group.time;
                            group2.days = group.days;
                            group2.fileList = new ArrayList<FdFile>();
                            group2.fileList.add(video);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Moves up to two videos from the front of videoList into fileList, so each video lands in
         * exactly one sub-group.
         */
        private void fillWithVideos(List<FdFile> fileList, List<FdFile> videoList) {
            if (videoList != null && videoList.size() > 0) {
                List<FdFile> fileList2 = new ArrayList<FdFile>();
                for (FdFile video : videoList) {
                    if (fileList2.size() >= 2) {
                        break;
                    }
                    fileList2.add(video);
                }
                fileList.addAll(fileList2);
                videoList.removeAll(fileList2);
            }
        }

        /**
         * Preserves the group's order, so photos and videos each stay newest first.
         */
        private List<FdFile> filterByVideo(FdGroup group, boolean isVideo) {
            List<FdFile> files = new ArrayList<FdFile>();
            if (group == null || group.fileList == null) return files;
            for (FdFile file : group.fileList) {
                if (isVideo) {
                    if (file.isVideo) {
                        files.add(file);
                    }
                } else {
                    if (!file.isVideo) {
                        files.add(file);
                    }
                }
            }
            return files;
        }

        /**
         * Cancellation is checked once per day batch, so a cancelled task finishes the current
         * day's sub-groups first. Progress is completed days over totalGroups, clamped to 0 to
         * 100: 3 of 8 gives 37. Catching Error too means, for example, an OutOfMemoryError ends
         * detection instead of escaping run, whose finally still releases the detector.
         */
        private void detectBatches(List<List<FdGroup>> batchesList, long rootTime) {
            if (batchesList == null || batchesList.isEmpty()) return;
            try {
                for (List<FdGroup> groups : batchesList) {
                    if (cancelled) {
                        return;
                    }
                    for (FdGroup group : groups) {
                        SystemClock.sleep(2);
                        detectGroup(group, rootTime);
                    }
                    doneGroups++;
                    if (totalGroups > 0) {
                        int progress = doneGroups * 100 / totalGroups;
                        if (progress < 0) {
                            progress = 0;
                        }
                        if (progress > 100) {
                            progress = 100;
                        }
                        notifyAllProgress(progress);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }

        /**
         * Derives an age window from the day's distance to the start date in 30-day months: a day
         * 400 days later gives 13 months, plus 3 is 16, divided by 12 is 1, so the window is 0 to
         * 4. It then keeps detected photos and the first two detected videos and reports them in
         * descending time order: photos before videos when the newest photo is newer than the
         * first video, otherwise interleaved by comparing with the second video.
         */
        private void detectGroup(FdGroup group, long rootTime) {
            if (group == null || group.fileList == null) return;
            final long MONTH_MILLS = 30L * 24 * 60 * 60 * 1000;
            long days = group.time - rootTime;
            int month = (int) (days / MONTH_MILLS);
            month += 3;
            int age = month / 12;
            int beginAge = age - 3;
            int endAge = age + 3;
            if (beginAge < 0) {
                beginAge = 0;
            }
            List<String> paths = new ArrayList<String>();
            List<Integer> widths = new ArrayList<Integer>();
            List<Integer> heights = new ArrayList<Integer>();
            FdFile lastVideo = null;
            FdFile lastVideo2 = null;
            long lastPhotoTime = -1;
            boolean detected = false;
            long lastTime = -1;
            for (FdFile file : group.fileList) {
                if (file == null) {
                    continue;
                }
                if (isScreenshot(file.path)) continue;
                if (!isAllowedMonth(file.dateTaken)) {
                    continue;
                }
                //相邻时间相差不足三秒的，则认为一样，不再检测
                if (lastTime > 0 && Math.abs(lastTime - file.dateTaken) <= 3000) {
                    detected = true;
                } else {
                    detected = detectFileInAgeRange(file, beginAge, endAge);
                }
                if (detected) {
                    if (file.isVideo) {
                        if (lastVideo == null) {
                            lastVideo = file;
                        } else if (lastVideo2 == null) {
                            lastVideo2 = file;
                        }
                    } else {
                        if (lastPhotoTime < 0) {
                            lastPhotoTime = file.dateTaken;
                        }
                        widths.add(file.width);
                        heights.add(file.height);
                        paths.add(file.path);
                    }
                    lastTime = file.dateTaken;
                }
            }

            // With no detected photos the day's midnight stands in, which is not later than any
            // video of that day, so the video-first branch is taken.
            if (lastPhotoTime < 0) {
                lastPhotoTime = group.time;
            }
            long lastVideoTime = lastVideo != null ? lastVideo.dateTaken : -1;
            long lastVideoTime2 = lastVideo2 != null ? lastVideo2.dateTaken : -1;
            if (lastPhotoTime > lastVideoTime) {
                if (!paths.isEmpty()) {
                    notifyPhotoListReady(paths, group.time, widths, heights);
                }
                if (lastVideo != null) {
                    notifyVideoReady(lastVideo.path, lastVideo.dateTaken, lastVideo.width, lastVideo.height, lastVideo.duration);
                }
                if (lastVideo2 != null) {
                    notifyVideoReady(lastVideo2.path, lastVideo2.dateTaken, lastVideo2.width, lastVideo2.height, lastVideo2.duration);
                }
            } else {
                if (lastVideo != null) {
                    notifyVideoReady(lastVideo.path, lastVideo.dateTaken, lastVideo.width, lastVideo.height, lastVideo.duration);
                }
                if (lastPhotoTime < lastVideoTime2) {
                    if (lastVideo2 != null) {
                        notifyVideoReady(lastVideo2.path, lastVideo2.dateTaken, lastVideo2.width, lastVideo2.height, lastVideo2.duration);
                    }
                    if (!paths.isEmpty()) {
                        notifyPhotoListReady(paths, group.time, widths, heights);
                    }
                } else {
                    if (!paths.isEmpty()) {
                        notifyPhotoListReady(paths, group.time, widths, heights);
                    }
                    if (lastVideo2 != null) {
                        notifyVideoReady(lastVideo2.path, lastVideo2.dateTaken, lastVideo2.width, lastVideo2.height, lastVideo2.duration);
                    }
                }
            }
        }

        /**
         * Uses pickerDetector with the same problem-list bracketing and brightness rule as
         * detectAndSaveFile, but stores nothing; it returns true if any unrounded detected age
         * lies within beginAge to endAge inclusive.
         */
        private boolean detectFileInAgeRange(FdFile fdFile, int beginAge, int endAge) {
            //排除解码错的文件
            if (isProblemFilePath(fdFile.path)) {
                return false;
            }
            TFaceResult faceRet = null;
            try {
                if (fdFile.isVideo) {
                    Bitmap bitmap = BTThumbnailUtils.createVideoThumbnail(fdFile.path, 1);
                    if (bitmap == null) {
                        return false;
                    }
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    byte[] b = bitmapToRgbBytes(width, height, bitmap);
                    addProblemFilePath(fdFile.path);
                    faceRet = detectPickerFaces(b, width, height);
                    removeProblemFilePath(fdFile.path);
                } else {
                    addProblemFilePath(fdFile.path);
                    faceRet = detectPickerByPath(fdFile.path, 480L);
                    removeProblemFilePath(fdFile.path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (faceRet == null) {
                return false;
            }
            //亮度异常值超过3.5的不计入
            if (!(faceRet.brightnessException <= 3.5f)) {
                return false;
            }
            List<TAge> ageList = faceRet.ages;
            if (ageList != null && !ageList.isEmpty()) {
                for (TAge tAge : ageList) {
                    if (tAge != null && tAge.age >= beginAge && tAge.age <= endAge) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * The lock is taken before the try, so the finally always unlocks it, even when the task
         * returns early on cancellation. The finally also releases pickerDetector and sets
         * cancelled; onScanEnd reaches the callback only if cancel has not cleared it.
         */
        @Override
        public void run() {
            pickerScanLock.lock();
            try {
                startTime = SystemClock.elapsedRealtime();
                initPickerDetector();
                if (cancelled) {
                    return;
                }
                notifyScanStart();
                long time = BTDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
                long rootTime = BTDateUtils.getCustomTimeInMillis(new Date(startDate), 0, 0, 0, 0);
                if (cancelled) {
                    return;
                }
                List<FdFile> fileList = queryMediaFiles(time, rootTime);
                if (cancelled) {
                    return;
                }
                SystemClock.sleep(2);
                List<FdGroup> groupList = new ArrayList<FdGroup>();
                groupFilesByDay(groupList, fileList, rootTime);
                if (cancelled) {
                    return;
                }
                SystemClock.sleep(2);
                trimGroupImages(groupList);
                if (cancelled) {
                    return;
                }
                List<FdGroup> outGroupList = limitTotalFiles(groupList);
                if (cancelled) {
                    return;
                }
                totalGroups = countGroups(outGroupList);
                if (cancelled) {
                    return;
                }
                List<List<FdGroup>> batchesList = new ArrayList<List<FdGroup>>();
                splitGroupsIntoBatches(outGroupList, batchesList);
                if (cancelled) {
                    return;
                }
                SystemClock.sleep(2);
                detectBatches(batchesList, rootTime);
                // With no groups detectBatches reports no progress, so a single 100 marks
                // completion for listeners.
                if (totalGroups <= 0) {
                    notifySingleProgress(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                releasePickerDetector();
                notifyScanEnd();
                cancelled = true;
                pickerScanLock.unlock();
            }
        }

        /**
         * Each notify helper copies the callback to a local first, so a concurrent cancel that
         * nulls the field cannot cause a NullPointerException between the check and the call.
         */
        private void notifyScanStart() {
            FDCallBack cb = callback;
            if (cb != null) {
                cb.onScanStart();
            }
        }

        private void notifySingleProgress(final int progress) {
            FDCallBack cb = callback;
            if (cb != null) {
                cb.onSingleItemProgress(progress);
            }
        }

        private void notifyVideoReady(final String videoPath, final long dateTaken, final int width, final int height, final long duration) {
            FDCallBack cb = callback;
            if (cb != null) {
                cb.onOneVideoReady(videoPath, dateTaken, width, height, duration);
            }
        }

        private void notifyPhotoListReady(final List<String> imagePathList, final long time, final List<Integer> widthList, final List<Integer> heightList) {
            FDCallBack cb = callback;
            if (cb != null) {
                cb.onPhotoListReady(imagePathList, time, widthList, heightList);
            }
        }

        private void notifyAllProgress(final int progress) {
            FDCallBack cb = callback;
            if (cb != null) {
                cb.onAllProgress(progress);
            }
        }

        private void notifyScanEnd() {
            FDCallBack cb = callback;
            if (cb != null) {
                cb.onScanEnd();
            }
        }
    }
}
