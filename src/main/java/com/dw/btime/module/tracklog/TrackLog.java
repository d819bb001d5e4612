/*
 * Collects app events as records and posts them to a log hub in JSON batches. Each public log call
 * builds a record from the caller's map plus fixed fields. addRecord then stamps the time, the
 * user and a persisted serial number, queues the record and, if no flush is pending, schedules one
 * on a lazily created single-thread executor. flush posts up to 50 queued records per request,
 * together with the channel, version and token from the subclass, removes them on success and
 * repeats until the queue is empty. Nothing is posted until setLogHubUrl gives a url, and
 * isLogHubOpen gates both adding and posting.
 */
package com.dw.btime.module.tracklog;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.StringDef;
import android.text.TextUtils;
import android.util.Log;

import com.dw.btime.core.utils.GsonUtil;
import com.dw.loghub.builder.QbbNetHitBuilder;
import com.dw.loghub.log.OnLogControllerInitialized;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's event log: each log task becomes one record (with a serial number, time, user and
 * app fields) in a queue that is posted in batches, as JSON, to the log hub url.
 */
public abstract class TrackLog {
    public static TrackLog Instance;

    /**
     * Source-retained StringDef: lint can check arguments annotated with it against these strings;
     * nothing is kept at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({"Custom_Event", "ParentingV3", "LifeV3", "PageEvent", "BbstoryV3", "ActivityV3", "Web", "shoppingV3",
            "TimelineV3", "MainTabV3", "CommunityV3", "LoginV3", "MessageV3", "PushV3", "advertisementV3", "EventV3",
            "LitClassV3", "AIV3", "AppMonitor", "Mine"})
    public @interface Typedef_BrwsLocation {
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({"Qbb_Timeline", "Page_AppMonitor", "Origin", "Sticker_Store", "BP_Photo_Edit", "Community_Main",
            "Community_Tag_Detail", "Community_Tag_More", "Community_User_Info", "Community_Batch_Follow_List",
            "Community_Batch_Follow_List_Overlay", "Sticker_Editor", "Change_Password", "Qbb_Cloud_Album", "AI_MAIN",
            "AI_AudioList", "AI_TingTingList", "AI_BIND_DEVICE", "AI_BIND_DEVICE_FAIL", "AI_SEARCH_DEVICE_FAIL",
            "AI_THEME_LIST", "AI_THEME_DETAIL", "AI_SLEEP"})
    public @interface Typedef_BhvType {
    }

    private static final String TAG = "TrackLog";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Preference key under which the last serial number survives restarts.
     */
    private static final String KEY_SERIAL = "serial_num";
    /** Records posted in one request; a batch is posted this many seconds after the first record waits. */
    private static final int BATCH_SIZE = 50;
    private static final long FLUSH_DELAY_SECONDS = 10;

    /**
     * Static, so it is shared by all instances; each page event overwrites it.
     */
    private static volatile String referPageName;

    private final Context context;
    private final boolean debug;
    private final SharedPreferences preferences;
    /**
     * Guarded by this; records are kept in the order they were added, and flush always takes from
     * the head.
     */
    private final List<HashMap<String, String>> queue = new ArrayList<>();
    /**
     * Calls run synchronously on the executor thread, each limited to 20 s for connecting and for
     * reading.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    /**
     * Created by addRecord and dropped by unInitLogService; its single thread runs its scheduled
     * flushes one at a time.
     */
    private ScheduledExecutorService executor;
    /**
     * True from scheduling until the flush starts, so records added in between share one post.
     */
    private boolean flushScheduled;
    private long serialNum;
    /**
     * Read by the flush thread without the lock, hence volatile.
     */
    private volatile String logHubUrl;
    private volatile boolean openLogHubWww;
    private volatile String uid;

    public TrackLog(Application application, Context context, OnLogControllerInitialized initCallback, boolean debug) {
        // When application is null, context must be non-null to supply its application context.
        this.context = application != null ? application : context.getApplicationContext();
        this.debug = debug;
        preferences = this.context.getSharedPreferences("track_log", Context.MODE_PRIVATE);
        // Numbering continues from the last persisted value across app starts.
        serialNum = preferences.getLong(KEY_SERIAL, 0);
        if (initCallback != null) {
            // Runs synchronously at the end of this constructor, before any subclass constructor
            // body.
            initCallback.onInitialized();
        }
    }

    public abstract String getChannel(Context context);

    public abstract String getVersionName(Context context);

    public abstract int getVersionCode(Context context);

    public abstract String getToken();

    /** While the log hub is closed, new records are dropped and nothing is posted. */
    public abstract boolean isLogHubOpen();

    /** openLogHubWww: also print every posted batch to logcat (the test hubs). */
    public void setLogHubUrl(String logHubUrl, boolean openLogHubWww) {
        // flush reads both at each batch; with an empty url it stops and the records stay queued.
        this.logHubUrl = logHubUrl;
        this.openLogHubWww = openLogHubWww;
    }

    public void loginUser(String uid) {
        // Only records added afterwards carry this uid; those already queued keep theirs.
        this.uid = uid;
    }

    public void logoutUser() {
        uid = null;
    }

    /** The page last left (logged by logHitPageEvent). */
    public static String getReferPageName() {
        return referPageName;
    }

    /** The serial number of the last record, kept across starts. */
    public synchronized long getAliLogNum() {
        return serialNum;
    }

    public synchronized void resetAliLogNum() {
        // The next record gets serial number 1.
        serialNum = 0;
        preferences.edit().remove(KEY_SERIAL).apply();
    }

    public synchronized void recoverSerialNum(long serialNum) {
        // Also persisted, so recovering 120 gives the next record 121, even after a restart.
        this.serialNum = serialNum;
        preferences.edit().putLong(KEY_SERIAL, serialNum).apply();
    }

    public void logHitPageEvent(String pageId, String referPageId, long duration, Map<String, String> logMaps) {
        // The caller's map is copied, and the fixed keys below override the same keys in it.
        HashMap<String, String> record = newRecord(logMaps);
        put(record, "Location", "Page");
        put(record, "Page_Id", pageId);
        put(record, "Refer_Page_Id", referPageId);
        put(record, "Duration", String.valueOf(duration));
        // Set even when the hub is closed and addRecord drops the record.
        referPageName = pageId;
        addRecord(record);
    }

    public void pushTask(String typeLocation, String typeBhv, String refer, String utParam, HashMap<String, String> logMaps) {
        // Null arguments are left out, so keys of the same name from logMaps survive.
        HashMap<String, String> record = newRecord(logMaps);
        put(record, "Location", typeLocation);
        put(record, "Bhv_Type", typeBhv);
        put(record, "Refer", refer);
        put(record, "Ut_Param", utParam);
        addRecord(record);
    }

    public void logEvent(String eventId, String pageName, long duration, Map<String, String> logMaps) {
        HashMap<String, String> record = newRecord(logMaps);
        put(record, "Location", "Custom_Event");
        put(record, "Bhv_Type", pageName);
        put(record, "Refer", eventId);
        // Duration is written only when positive, unlike page events.
        if (duration > 0) {
            put(record, "Duration", String.valueOf(duration));
        }
        addRecord(record);
    }

    /** requestType is the kind of call ("API", "Download", "Upload"); ok whether it succeeded. */
    public void logNetworkEvent(QbbNetHitBuilder builder, String requestType, boolean ok) {
        if (builder != null) {
            // Adds the request type and outcome to the builder, then logs it through the overload
            // below.
            logNetworkEvent(builder.property("Request_Type", requestType).ok(ok));
        }
    }

    public void logNetworkEvent(QbbNetHitBuilder builder) {
        if (builder != null) {
            HashMap<String, String> record = newRecord(builder.build());
            // Overrides any Location the builder produced.
            put(record, "Location", "Network");
            addRecord(record);
        }
    }

    public void logHubEvent(Map<String, String> logMaps) {
        // The caller's map plus time, user and serial number, with no fixed location.
        addRecord(newRecord(logMaps));
    }

    /** Drops every record not yet posted. */
    public synchronized void clearAllLog() {
        // Serial numbers keep counting; a batch already copied by a running flush is still posted.
        queue.clear();
    }

    /** Posts what is queued, then stops the worker; a later record starts a new one. */
    public void unInitLogService() {
        ScheduledExecutorService old;
        // The executor is taken and cleared under the lock, so the next addRecord builds a fresh
        // one instead of scheduling on a stopped executor.
        synchronized (this) {
            old = executor;
            executor = null;
            flushScheduled = false;
        }
        if (old != null) {
            // Submitted before shutdown, which still runs tasks already submitted, so the queue is
            // posted before the thread ends.
            old.execute(this::flush);
            old.shutdown();
        }
    }

    private static HashMap<String, String> newRecord(Map<String, String> logMaps) {
        // Works on a copy so the caller's map is never changed; a null map gives an empty record.
        HashMap<String, String> record = new HashMap<>();
        if (logMaps != null) {
            record.putAll(logMaps);
        }
        return record;
    }

    private static void put(HashMap<String, String> record, String key, String value) {
        // Null values are skipped, so the key is absent from the JSON instead of being written as
        // null.
        if (value != null) {
            record.put(key, value);
        }
    }

    private void addRecord(HashMap<String, String> record) {
        // A closed hub drops the record before it takes a serial number.
        if (!isLogHubOpen()) {
            return;
        }
        put(record, "Log_Time", String.valueOf(System.currentTimeMillis()));
        put(record, "Uid", uid);
        // Increment, persist and enqueue happen together under the lock, so serial numbers follow
        // queue order.
        synchronized (this) {
            serialNum++;
            preferences.edit().putLong(KEY_SERIAL, serialNum).apply();
            record.put("Serial_Num", String.valueOf(serialNum));
            queue.add(record);
            if (!flushScheduled) {
                flushScheduled = true;
                if (executor == null) {
                    executor = Executors.newSingleThreadScheduledExecutor();
                }
                // The first record into an empty queue is posted after 10 s; if 60 records are
                // left from a failed post, the next record triggers an immediate flush.
                executor.schedule(this::flush, queue.size() >= BATCH_SIZE ? 0 : FLUSH_DELAY_SECONDS, TimeUnit.SECONDS);
            }
        }
    }

    /** Posts the queue batch by batch; a batch that fails stays queued for the next record's flush. */
    private void flush() {
        synchronized (this) {
            // Cleared before posting, so records added while this runs schedule another flush.
            flushScheduled = false;
        }
        while (true) {
            // The url is read once per batch; a change takes effect at the next batch.
            String url = logHubUrl;
            if (!isLogHubOpen()) {
                return;
            }
            List<HashMap<String, String>> batch;
            synchronized (this) {
                if (TextUtils.isEmpty(url) || queue.isEmpty()) {
                    return;
                }
                // Copies up to 50 oldest records so the HTTP call runs without the lock; 120
                // queued go out as 50, 50 and 20.
                batch = new ArrayList<>(queue.subList(0, Math.min(BATCH_SIZE, queue.size())));
            }
            HashMap<String, Object> body = new HashMap<>();
            body.put("channel", getChannel(context));
            body.put("versionName", getVersionName(context));
            body.put("versionCode", getVersionCode(context));
            body.put("token", getToken());
            body.put("logs", batch);
            String json = GsonUtil.createGson().toJson(body);
            if (debug || openLogHubWww) {
                Log.d(TAG, json);
            }
            // Posts the body synchronously on the worker thread; the try block closes the
            // response.
            Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
            try (Response response = httpClient.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    Log.w(TAG, "log upload: HTTP " + response.code());
                    // A non-2xx answer stops this flush and keeps the batch queued.
                    return;
                }
            } catch (Exception e) {
                Log.w(TAG, "log upload failed", e);
                return;
            }
            synchronized (this) {
                // clearAllLog may have emptied the queue meanwhile.
                for (HashMap<String, String> record : batch) {
                    // Records are removed by content equality, which the distinct Serial_Num in
                    // each record keeps apart.
                    queue.remove(record);
                }
            }
        }
    }
}
