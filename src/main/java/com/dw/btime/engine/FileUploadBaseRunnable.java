/*
 * Holds the shared state for chunked file uploads: per-upload fields, a lazily built HTTP client,
 * and static maps of total and uploaded block counts for each upload. Activity, little-class
 * activity and homework maps are keyed by createKey(parentId, itemId), while event and IM maps are
 * keyed by a single Long. The static getters turn those counts into a whole percent, either for
 * one upload or averaged over every upload whose key starts with the parent id, and cap it at 99.
 * The delete and clear methods drop entries for one key or for a whole kind, and cancel reaches
 * the upload body through mFileBody.
 */
package com.dw.btime.engine;

import android.text.TextUtils;

import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.engine.dao.ActivityDao;
import com.dw.btime.engine.dao.HomeWorkSubmitDataDao;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.util.BTLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FileUploadBaseRunnable implements Runnable {
    /**
     * These kinds are passed to clearFileSize and stored in mProgressType. ACT and PRE_ACT share
     * the activity maps.
     */
    public static final int PROGRESS_TYPE_ACT = 0;
    public static final int PROGRESS_TYPE_EVENT = 1;
    public static final int PROGRESS_TYPE_PRE_ACT = 2;
    public static final int PROGRESS_TYPE_IM = 3;
    public static final int PROGRESS_TYPE_LIT_ACT = 4;
    public static final int PROGRESS_TYPE_LIT_HOME_WORK = 5;
    protected long mId;
    protected LocalFileData mLocalFile;
    protected FileBodyEx mFileBody;
    protected long mFilelength;
    protected String md5String;
    protected FileUploadListener mListener;
    protected boolean mRunning;
    protected boolean mIMUpload = false;
    /**
     * Static and concurrent, so every runnable instance and any thread calling the static getters
     * share one table. Values are block counts. Each uploaded map pairs with the total map of the
     * same kind under the same key.
     */
    public static ConcurrentHashMap<String, Integer> mActUploadedBlocks = new ConcurrentHashMap<String, Integer>();
    public static ConcurrentHashMap<String, Integer> mLitActUploadedBlocks = new ConcurrentHashMap<String, Integer>();
    public static ConcurrentHashMap<Long, Integer> mImUploadedBlocks = new ConcurrentHashMap<Long, Integer>();
    public static ConcurrentHashMap<Long, Integer> mEventUploadedBlocks = new ConcurrentHashMap<Long, Integer>();
    public static ConcurrentHashMap<String, Integer> mActTotalBlocks = new ConcurrentHashMap<String, Integer>();
    public static ConcurrentHashMap<String, Integer> mLitActTotalBlocks = new ConcurrentHashMap<String, Integer>();
    public static ConcurrentHashMap<Long, Integer> mEventTotalBlocks = new ConcurrentHashMap<Long, Integer>();
    public static ConcurrentHashMap<Long, Integer> mImTotalBlocks = new ConcurrentHashMap<Long, Integer>();
    public static ConcurrentHashMap<String, Integer> mLitWorkUploadedBlocks = new ConcurrentHashMap<String, Integer>();
    public static ConcurrentHashMap<String, Integer> mLitWorkTotalBlocks = new ConcurrentHashMap<String, Integer>();
    private HttpClient httpClient;
    /**
     * Guards creation and shutdown of httpClient.
     */
    protected Object mLock = new Object();
    protected long mActId;
    /**
     * Volatile so that a cancel from another thread is seen by isCanceled.
     */
    private volatile boolean canceled = false;
    protected int mProgressType;

    public FileUploadBaseRunnable(LocalFileData localFile, long filelength,
                                  FileUploadListener listener, long id, long actId, int type) {
        mListener = listener;
        mLocalFile = localFile;
        // Stays null until a body is assigned. A cancel before that only sets the flag.
        mFileBody = null;
        mFilelength = filelength;
        // The digest comes from the upload temp path at construction, not at run time. A null
        // localFile throws NullPointerException here.
        md5String = MD5Digest.getFileMD5(localFile.getUploadTempPath());
        mRunning = true;
        mId = id;
        mActId = actId;
        mProgressType = type;
    }

    public void setIMUpload(boolean isIm) {
        this.mIMUpload = isIm;
    }

    /**
     * Joins the two ids with an underscore, e.g. createKey(5, 12) gives "5_12". The prefix "5_"
     * used by the aggregate getters matches that key but not "55_1".
     */
    public static String createKey(long actId, long id) {
        return actId + "_" + id;
    }

    /**
     * Empties both maps of one kind. ACT and PRE_ACT clear the same activity maps, and any other
     * type value does nothing.
     */
    public static void clearFileSize(int type) {
        if (type == PROGRESS_TYPE_EVENT) {
            if (mEventTotalBlocks != null) {
                mEventTotalBlocks.clear();
            }
            if (mEventUploadedBlocks != null) {
                mEventUploadedBlocks.clear();
            }
        } else if (type == PROGRESS_TYPE_ACT || type == PROGRESS_TYPE_PRE_ACT) {
            if (mActTotalBlocks != null) {
                mActTotalBlocks.clear();
            }
            if (mActUploadedBlocks != null) {
                mActUploadedBlocks.clear();
            }
        } else if (type == PROGRESS_TYPE_IM) {
            if (mImTotalBlocks != null) {
                mImTotalBlocks.clear();
            }
            if (mImUploadedBlocks != null) {
                mImUploadedBlocks.clear();
            }
        } else if (type == PROGRESS_TYPE_LIT_ACT) {
            if (mLitActTotalBlocks != null) {
                mLitActTotalBlocks.clear();
            }
            if (mLitActUploadedBlocks != null) {
                mLitActUploadedBlocks.clear();
            }
        } else if (type == PROGRESS_TYPE_LIT_HOME_WORK) {
            if (mLitWorkTotalBlocks != null) {
                mLitWorkTotalBlocks.clear();
            }
            if (mLitWorkUploadedBlocks != null) {
                mLitWorkUploadedBlocks.clear();
            }
        }
    }

    /**
     * For each key starting with "actId_", adds that upload's whole percent divided by localSize,
     * with integer division at each step. Example: 5_1 at 4 of 10 blocks and 5_2 at 10 of 10, with
     * localSize 2, gives (40/2)+(100/2) = 70. A key with no uploaded entry adds 0, a total of 0 is
     * skipped, and an exception returns what was summed so far.
     */
    public static int getProgress(long actId) {
        int allProgress = 0;
        try {
            ActivityDao.Instance().getLocalActivityCount(actId);
            ArrayList<Long> localActivities = ActivityDao.Instance().queryLocalActivityIds(actId);
            if (mActTotalBlocks != null) {
                // The divisor counts this activity's keys plus the local ids that no key ends
                // with. getActivityCount also removes the matched ids from localActivities.
                int localSize = getActivityCount(localActivities, mActTotalBlocks, actId);
                for (Map.Entry<String, Integer> each : mActTotalBlocks.entrySet()) {
                    if (each == null) {
                        continue;
                    }
                    String key = null;
                    if (each.getKey() != null) {
                        key = each.getKey();
                    }
                    int value = 0;
                    if (each.getValue() != null) {
                        value = each.getValue();
                    }

                    if (!TextUtils.isEmpty(key)) {
                        if (key.startsWith(String.valueOf(actId) + "_")) {
                            int uploaded = 0;
                            if (mActUploadedBlocks != null &&
                                    mActUploadedBlocks.containsKey(key)) {
                                uploaded = mActUploadedBlocks.get(key);
                            }
                            if (value > 0) {
                                allProgress += (uploaded * 100 / value) / localSize;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Capped at 99, so this method never returns 100, even when every block is recorded.
        if (allProgress > 99)
            allProgress = 99;
        return allProgress;
    }

    /**
     * Same averaging as getProgress. The divisor here is the larger of two numbers: the number of
     * keys for this activity and the stored local count. If both are 0, no key matches.
     */
    public static int getLitProgress(long actId) {
        int allProgress = 0;
        try {
            int localFilesCount = LitClassActivityDao.Instance().getLocalActivityCount(actId);
            if (mLitActTotalBlocks != null) {
                localFilesCount =  Math.max(getMapSize(mLitActTotalBlocks, actId), localFilesCount);
                for (Map.Entry<String, Integer> each : mLitActTotalBlocks.entrySet()) {
                    if (each == null) {
                        continue;
                    }
                    String key = null;
                    if (each.getKey() != null) {
                        key = each.getKey();
                    }
                    int value = 0;
                    if (each.getValue() != null) {
                        value = each.getValue();
                    }

                    if (!TextUtils.isEmpty(key)) {
                        if (key.startsWith(String.valueOf(actId) + "_")) {
                            int uploaded = 0;
                            if (mLitActUploadedBlocks != null &&
                                    mLitActUploadedBlocks.containsKey(key)) {
                                uploaded = mLitActUploadedBlocks.get(key);
                            }
                            if (value > 0) {
                                // Example: a stored count of 3 and two keys at 50% and 100% give
                                // (50/3)+(100/3) = 16+33 = 49.
                                allProgress += (uploaded * 100 / value) / localFilesCount;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (allProgress > 99)
            allProgress = 99;
        return allProgress;
    }

    /**
     * Same averaging over the homework maps. The divisor is the larger of the number of keys for
     * this class and the stored local homework count.
     */
    public static int getLitWorkProgress(long workId) {
        int allProgress = 0;
        try {
            int localFilesCount = HomeWorkSubmitDataDao.Instance().getLocalHomeWorkCount(workId);
            if (mLitWorkTotalBlocks != null) {
                localFilesCount =  Math.max(getMapSize(mLitWorkTotalBlocks, workId), localFilesCount);
                for (Map.Entry<String, Integer> each : mLitWorkTotalBlocks.entrySet()) {
                    if (each == null) {
                        continue;
                    }
                    String key = null;
                    if (each.getKey() != null) {
                        key = each.getKey();
                    }
                    int value = 0;
                    if (each.getValue() != null) {
                        value = each.getValue();
                    }

                    if (!TextUtils.isEmpty(key)) {
                        if (key.startsWith(String.valueOf(workId) + "_")) {
                            int uploaded = 0;
                            if (mLitWorkUploadedBlocks != null &&
                                    mLitWorkUploadedBlocks.containsKey(key)) {
                                uploaded = mLitWorkUploadedBlocks.get(key);
                            }
                            if (value > 0) {
                                // Example: a stored count of 1 and a single key at 7 of 8 blocks
                                // give 700/8 = 87, divided by 1, so 87.
                                allProgress += (uploaded * 100 / value) / localFilesCount;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (allProgress > 99)
            allProgress = 99;
        return allProgress;
    }

    /**
     * Percent for one homework key: uploaded*100/total with integer division. It is 0 when either
     * count is absent or total is 0, and it is capped at 99. Example: 3 of 4 blocks gives 75.
     */
    public static int getSingleWorkProgress(long actId, long id) {
        String key = createKey(actId, id);
        int uploaded = 0;
        int total = 0;
        if (mLitWorkUploadedBlocks != null) {
            if (mLitWorkUploadedBlocks.get(key) == null) {
                uploaded = 0;
            } else
                uploaded = mLitWorkUploadedBlocks.get(key);
        }
        if (mLitWorkTotalBlocks != null) {
            if (mLitWorkTotalBlocks.get(key) == null) {
                total = 0;
            } else {
                total = mLitWorkTotalBlocks.get(key);
            }
        }
        int allProgress = 0;
        if (total > 0) {
            allProgress = uploaded * 100 / total;
        }
        BTLog.d("FileUploadBaseRunnable", "getSingleWorkProgress: uploaded : " +uploaded + ",total : " + total);

        if (allProgress > 99)
            allProgress = 99;
        return allProgress;
    }

    /**
     * Drops both the total and the uploaded count for createKey(actId, preActId). An absent key is
     * skipped.
     */
    public static void deleteProgress(long actId, long preActId) {
        String key = createKey(actId, preActId);
        if (mActTotalBlocks != null && mActTotalBlocks.containsKey(key)) {
            mActTotalBlocks.remove(key);
        }
        if (mActUploadedBlocks != null && mActUploadedBlocks.containsKey(key)) {
            mActUploadedBlocks.remove(key);
        }
    }

    /**
     * Removes only the uploaded count and keeps the total, so this upload reads as 0 percent until
     * its count is set again.
     */
    public static void deleteUploadedProgress(long actId, long preActId) {
        String key = createKey(actId, preActId);
        if (mActUploadedBlocks != null && mActUploadedBlocks.containsKey(key)) {
            mActUploadedBlocks.remove(key);
        }
    }

    /**
     * Same as deleteProgress, applied to the little-class activity maps.
     */
    public static void deleteLitProgress(long cid, long actId) {
        String key = createKey(cid, actId);
        if (mLitActTotalBlocks != null && mLitActTotalBlocks.containsKey(key)) {
            mLitActTotalBlocks.remove(key);
        }
        if (mLitActUploadedBlocks != null && mLitActUploadedBlocks.containsKey(key)) {
            mLitActUploadedBlocks.remove(key);
        }
    }

    /**
     * Same as deleteProgress, applied to the homework maps.
     */
    public static void deleteHomeworkProgress(long cid, long workId) {
        String key = createKey(cid, workId);
        if (mLitWorkTotalBlocks != null && mLitWorkTotalBlocks.containsKey(key)) {
            mLitWorkTotalBlocks.remove(key);
        }
        if (mLitWorkUploadedBlocks != null && mLitWorkUploadedBlocks.containsKey(key)) {
            mLitWorkUploadedBlocks.remove(key);
        }
    }

    /**
     * Removes only the uploaded count, so this key reads as 0 percent while its total stays.
     */
    public static void deleteLitUploadedProgress(long cid, long actId) {
        String key = createKey(cid, actId);
        if (mLitActUploadedBlocks != null && mLitActUploadedBlocks.containsKey(key)) {
            mLitActUploadedBlocks.remove(key);
        }
    }

    /**
     * Removes only the uploaded homework count and keeps the total.
     */
    public static void deleteWorkUploadedProgress(long cid, long workId) {
        String key = createKey(cid, workId);
        if (mLitWorkUploadedBlocks != null && mLitWorkUploadedBlocks.containsKey(key)) {
            mLitWorkUploadedBlocks.remove(key);
        }
    }

    /**
     * Event overload. Event maps are keyed by the Long id alone, not by createKey.
     */
    public static void deleteProgress(long id) {
        if (mEventTotalBlocks != null && mEventTotalBlocks.containsKey(id)) {
            mEventTotalBlocks.remove(id);
        }
        if (mEventUploadedBlocks != null && mEventUploadedBlocks.containsKey(id)) {
            mEventUploadedBlocks.remove(id);
        }
    }

    public LocalFileData getLocalFileData() {
        return mLocalFile;
    }


    /**
     * Sets the flag first, then stops a body write in progress, which fails with an IOException at
     * its next chunk.
     */
    public void cancel() {
        canceled = true;
        if (mFileBody != null) {
            mFileBody.cancel();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * The base run does no work.
     */
    @Override
    public void run() {

    }

    /**
     * Connect timeout is 60 s, socket read timeout is 90 s, and the socket buffer is 8192 bytes.
     */
    private HttpParams createHttpParams() {
        HttpParams params = new BasicHttpParams();

        // 设置连接超时和 Socket 超时时间
        HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
        HttpConnectionParams.setSoTimeout(params, 90 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        return params;
    }

    /**
     * Builds the client once under mLock and keeps it until switchNetworkType discards it. Any
     * exception is printed and swallowed, so getHttpClient can still return null afterwards.
     */
    protected void createHttpClient() {
        synchronized (mLock) {
            try {
                if (httpClient == null) {
                    HttpParams params = createHttpParams();
                    SchemeRegistry schemeRegistry = new SchemeRegistry();

                    schemeRegistry.register(
                            new Scheme("http", PlainSocketFactory.getSocketFactory(),
                                    80));

                    SSLSocketFactory sslFactory = BTEngine.singleton().getCloudCommand().initBTSSLSocketFactory(true);
                    // 校验主机名与证书是否一致
                    sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

                    schemeRegistry.register(
                            new Scheme("https", sslFactory, 443));

                    // A thread-safe connection manager lets several requests share this one
                    // client.
                    ClientConnectionManager cm = new ThreadSafeClientConnManager(
                            params, schemeRegistry);
                    httpClient = new DefaultHttpClient(cm, params);

                    ArrayList<Header> headers = new ArrayList<Header>();
                    // Set as the client's default headers, so each request carries Connection:
                    // Close and no connection is kept open for reuse.
                    headers.add(new BasicHeader("Connection", "Close"));

                    httpClient.getParams().setParameter(
                            "http.default-headers", headers);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Read without mLock. Returns null before createHttpClient succeeds or after
     * switchNetworkType.
     */
    protected HttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Shuts down the connection manager and drops the client, so the next createHttpClient call
     * builds a new one.
     */
    public void switchNetworkType() {
        synchronized (mLock) {
            if (httpClient != null) {
                ClientConnectionManager cm = httpClient.getConnectionManager();
                cm.shutdown();
                httpClient = null;
            }
        }
    }

    /**
     * Counts keys starting with "actId_". A null map counts 0, empty keys are skipped, and an
     * exception returns the count so far.
     */
    protected static int getMapSize(Map<String, Integer> map, long actId) {
        if (map == null) {
            return 0;
        }
        int size = 0;
        try {
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                if (entry == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(entry.getKey())) {
                    if (entry.getKey().startsWith(String.valueOf(actId) + "_")) {
                        size++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }


    /**
     * Counts keys starting with "actId_", then adds the local ids that no key ends with. Example:
     * keys 5_1 and 5_2 with local ids [1, 3] give 2 keys; id 1 is matched and id 3 is left, so the
     * result is 3. The suffix match is tried on each key, whatever its prefix. Matched ids are
     * removed from the caller's list in place.
     */
    protected static int getActivityCount(List<Long> localActivityList, Map<String, Integer> map, long actId) {
        if (map == null) {
            return 0;
        }
        int size = 0;
        try {
            List<Long> hasUsedList = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                if (entry == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(entry.getKey())) {
                    if(entry.getKey().startsWith(String.valueOf(actId) + "_")) {
                        size ++;
                    }
                    Long localActId = findActivityId(localActivityList, entry.getKey()); // 如果map中的数据真实存在活动中，需减去活动总数
                    if (localActId != null) {
                        hasUsedList.add(localActId);
                    }
                }
            }
            if (localActivityList != null) {
                localActivityList.removeAll(hasUsedList);
                size = size + localActivityList.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Returns the first non-null local id whose decimal text, after "_", ends the key, or null if
     * none does.
     */
    private static Long findActivityId(List<Long> localFiles, String id) {
        if (localFiles == null || localFiles.isEmpty()) {
            return null;
        }

        for (Long localFile : localFiles) {
            if (localFile == null) {
                continue;
            }

            // Prefixing "_" keeps id 2 from matching "5_12", while id 12 does match it.
            if (id.endsWith("_" + String.valueOf(localFile))) {
                return localFile;
            }
        }
        return null;
    }

}
