/*
 * Keeps advertising banners for one main category in memory, in AdBannerDao and in a private
 * SharedPreferences file, and picks which banner of a type to show. refreshAdBanner pulls the list
 * from "/ad/banner/list/get/v1", replaces the stored rows and starts picture downloads.
 * getAdBanner then rotates among banners that are inside their period and not locally hidden,
 * keeping each choice for cacheWindowMs. lockUpdate and unlockUpdate bracket a caller's use of a
 * banner so a refresh response waits before swapping the list. Other ad types (1220, 1221, 1202,
 * 1204) have their own single-shot requests, each throttled by a request time kept in preferences.
 * init must run first because every path reads prefs and context.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dw.btime.core.net.download.DownloadItem;
import com.dw.btime.core.net.download.DownloadUtils;
import com.dw.btime.core.net.download.OnDownloadListener;
import com.dw.btime.core.utils.MD5Digest;
import com.bravero.webser.ad.api.AdBanner;
import com.bravero.webser.ad.api.AdBannerExtInfo;
import com.bravero.webser.ad.api.AdBannerListRes;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.dao.AdBannerDao;
import com.dw.btime.util.BTDeviceInfoUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Uses the inherited mRPCClient for every network call. Times for period and rotation checks come
 * from getServerNowMillis rather than the raw device clock.
 */
public class AdBannerMgr extends BaseMgr {
    /**
     * Keys inside the "ad_banner_preference_v1" preferences file; deleteAll clears all of them at
     * once.
     */
    private static final String KEY_PULL_SUCCEEDED = "ad_banner_pull_succ";
    private static final String KEY_CURRENT_BANNER_KEY = "current_banner_key";
    private static final String KEY_CURRENT_SHOW_BANNER_TIME = "current_show_banner_time";
    private static final String KEY_RECORD_AD_DATE = "ad_banner_local_display_date";
    private static final String KEY_ADD_ACT_AD_REQUEST_TIME = "add_act_ad_request_time";
    private static final String KEY_PGNT_AD_REQUEST_TIME = "pgnt_ad_request_time";
    private static final String KEY_RECIPE_AD_REQUEST_TIME = "recipe_main_ad_request_time";
    private static final String KEY_MUSIC_AD_REQUEST_TIME = "music_main_ad_request_time";
    /**
     * How long a chosen banner stays current for its type before getAdBanner rotates away from it:
     * 10 * 60 * 1000 = 600000 ms.
     */
    private static long cacheWindowMs = 10 * 60 * 1000;

    /**
     * True from the start of refreshAdBanner until its response is handled, so a second refresh or
     * a lockUpdate returns at once.
     */
    private volatile boolean updating;
    /**
     * While true, a successful refresh response spins in 2 ms sleeps before touching banners, so a
     * caller holding a banner from lockUpdate is not disturbed.
     */
    private volatile boolean updateLocked;
    /**
     * Server time from the last refresh response, paired with syncElapsedTime (the elapsedRealtime
     * at that moment); 0 means no server time is known yet.
     */
    private long serverTime;
    private long syncElapsedTime;
    /**
     * Banners of the main category; filled asynchronously from the database at init and replaced
     * whole by each successful refresh, so it can be null right after init.
     */
    private List<AdBanner> banners;
    /**
     * Per banner key, the time before which that banner stays hidden; loaded lazily from prefs and
     * written back on each change.
     */
    private volatile HashMap<String, Long> localDisplayDates;
    /**
     * Per banner type, the key of the banner currently being shown, mirrored to prefs as JSON.
     */
    private volatile HashMap<Integer, String> currentBannerKeys;
    /**
     * Per banner type, the time the current banner first became current, mirrored to prefs as
     * JSON.
     */
    private volatile HashMap<Integer, Long> currentShowTimes;
    /**
     * In-memory only: true from the moment a picture download starts until onDownload reports
     * back, which stops lockUpdate from starting a second download.
     */
    private volatile HashMap<String, Boolean> downloadedFlags;
    private Context context;
    /**
     * Single-banner caches for ad types 1220 and 1221, filled lazily from the database or replaced
     * by requestAddActAd.
     */
    private AdBanner addActAdCache;
    private AdBanner pgntAdCache;
    /**
     * Banner lists for types 1202 and 1204; after a response they hold the whole returned list,
     * not just what was stored.
     */
    private List<AdBanner> recipeMainAds;
    private List<AdBanner> musicMainAds;
    private SharedPreferences prefs;

    AdBannerMgr() {
        super("RPC-AdBannerMgr");
    }

    /**
     * Opens the preferences before anything else reads them. It queues the database load, retries
     * the main pull if the last one failed and local ad time is enabled, and zeroes the four
     * request times when the DAO reports an update.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        this.context = context;
        prefs = this.context.getSharedPreferences("ad_banner_preference_v1", Context.MODE_PRIVATE);
        loadBannersFromDb();
        if (BTEngine.singleton().getConfig().getAdBannerLocalTime() > 0
                && !isPullSucceeded()) {
            refreshAdBanner(1100);
        }
        if (AdBannerDao.hasUpdated) {
                // The DAO flag is cleared first so the reset happens once. A stored time of 0
                // makes every later "now minus time" throttle check pass.
                AdBannerDao.hasUpdated = false;
                setAddActAdRequestTime(0);
                setPgntAdRequestTime(0);
                setMusicMainAdRequestTime(0);
                setRecipeMainAdRequestTime(0);
        }
    }

    void uninit() {
        releaseClient();
    }

    /**
     * Loads any saved map first so entries for other types survive the write. commit() writes
     * synchronously on the calling thread.
     */
    private void saveCurrentBannerKey(int type, String key) {
        if (currentBannerKeys == null) {
            loadCurrentBannerKeys();
        }
        if (currentBannerKeys == null) {
            currentBannerKeys = new HashMap<>();
        }
        // A null key removes the current choice for the type in practice: getCurrentBannerKey then
        // returns null and hasCurrentBannerKey is false.
        currentBannerKeys.put(type, key);
        String json = null;
        try {
            json = GsonUtil.createGson().toJson(currentBannerKeys);
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefs.edit().putString(KEY_CURRENT_BANNER_KEY, json).commit();
    }

    /**
     * On missing or unparsable JSON the field stays null; the save methods then start from an
     * empty map.
     */
    private void loadCurrentBannerKeys() {
        String json = prefs.getString(KEY_CURRENT_BANNER_KEY, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                Type type = new TypeToken<HashMap<Integer, String>>() {}.getType();
                currentBannerKeys = GsonUtil.createGson().fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String getCurrentBannerKey(int type) {
        if (currentBannerKeys == null) {
            loadCurrentBannerKeys();
        }
        if (currentBannerKeys != null && currentBannerKeys.containsKey(type)) {
            return currentBannerKeys.get(type);
        }
        return null;
    }

    /**
     * Same load-merge-commit pattern as saveCurrentBannerKey, for the show time of each type.
     */
    private void saveCurrentShowTime(int type, long time) {
        if (currentShowTimes == null) {
            loadCurrentShowTimes();
        }
        if (currentShowTimes == null) {
            currentShowTimes = new HashMap<>();
        }
        currentShowTimes.put(type, time);
        String json = null;
        try {
            json = GsonUtil.createGson().toJson(currentShowTimes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefs.edit().putString(KEY_CURRENT_SHOW_BANNER_TIME, json).commit();
    }

    private void loadCurrentShowTimes() {
        String json = prefs.getString(KEY_CURRENT_SHOW_BANNER_TIME, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                Type type = new TypeToken<HashMap<Integer, Long>>() {}.getType();
                currentShowTimes = GsonUtil.createGson().fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when no time is stored; isShownWithinWindow then sees a huge gap from now and
     * treats the window as expired.
     */
    private long getCurrentShowTime(int type) {
        if (currentShowTimes == null) {
            loadCurrentShowTimes();
        }
        if (currentShowTimes != null && currentShowTimes.containsKey(type)) {
            return currentShowTimes.get(type);
        }
        return 0;
    }

    /**
     * Records a banner as current for its type only when it differs from the saved key. Repeated
     * displays of the same banner therefore keep the original show time, and rotation happens
     * cacheWindowMs after it first became current.
     */
    private void markBannerShown(AdBanner banner) {
        if (banner == null) {
            return;
        }
        String key = createKey(banner);
        // A null type falls back to 0 here, while createKey uses -1 for a null type.
        int type = 0;
        if (banner.getType() != null) {
            type = banner.getType();
        }
        String oldKey = getCurrentBannerKey(type);
        if (!TextUtils.isEmpty(oldKey) && TextUtils.equals(oldKey, key)) {
            return;
        }
        saveCurrentBannerKey(type, key);
        saveCurrentShowTime(type, getServerNowMillis());
    }

    /**
     * Unlike the other loaders this checks only for null, so an empty stored string goes to Gson,
     * and any parse failure leaves the map null.
     */
    private void loadLocalDisplayDates() {
        String json = prefs.getString(KEY_RECORD_AD_DATE, null);
        if (json != null) {
            Type type = new TypeToken<HashMap<String, Long>>() {}.getType();
            try {
                localDisplayDates = GsonUtil.createGson().fromJson(json, type);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 for an empty key or no saved entry, which isHiddenUntilLocalTime reads as "not
     * hidden".
     */
    private long getLocalDisplayDate(String key) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        if (localDisplayDates == null) {
            loadLocalDisplayDates();
        }
        if (localDisplayDates != null && localDisplayDates.containsKey(key)) {
            return localDisplayDates.get(key);
        }
        return 0;
    }

    /**
     * Empty keys are ignored. Otherwise the whole map is re-serialised and committed on each call.
     */
    private void saveLocalDisplayDate(String key, long dateMs) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (localDisplayDates == null) {
            loadLocalDisplayDates();
        }
        if (localDisplayDates == null) {
            localDisplayDates = new HashMap<String, Long>();
        }
        localDisplayDates.put(key, dateMs);
        prefs.edit().putString(KEY_RECORD_AD_DATE, GsonUtil.createGson().toJson(localDisplayDates)).commit();
    }

    /**
     * Drops a banner's hidden-until time and writes the map back only when an entry was actually
     * removed.
     */
    private void removeLocalDisplayDate(AdBanner banner) {
        if (localDisplayDates == null) {
            loadLocalDisplayDates();
        }
        if (localDisplayDates == null) {
            return;
        }
        String key = createKey(banner);
        boolean changed = false;
        if (localDisplayDates.containsKey(key)) {
            localDisplayDates.remove(key);
            changed = true;
        }
        if (changed) {
            String json = "";
            try {
                Type type = new TypeToken<HashMap<String, Long>>() {}.getType();
                json = GsonUtil.createGson().toJson(localDisplayDates, type);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_RECORD_AD_DATE, json);
            editor.commit();
        }
    }

    /**
     * Hides a banner until its next slot. The start time's hour and minute are placed on today's
     * date, then the interval in hours (24 unless extInfo gives a positive value) is added until
     * the time is no longer before now. Example: start 09:30, now 14:00, interval 6 gives 09:30,
     * then 15:30, which is saved. Banners without extInfo are left unchanged.
     */
    public void setAdLocalDisplayDate(AdBanner banner) {
        if (banner == null) {
            return;
        }
        Date startTime = banner.getStartTime();
        String key = createKey(banner);
        AdBannerExtInfo extInfo = banner.getExtInfo();
        if (extInfo == null) {
            return;
        }
        int time = 24;
        if (extInfo.getShowTimeInterval() != null && extInfo.getShowTimeInterval() > 0) {
            time = extInfo.getShowTimeInterval();
        }
        long date = alignToShowHour(startTime);
        long nowTime = getServerNowMillis();
        while (date < nowTime) {
            // 60L keeps the hours-to-milliseconds product in long arithmetic; with int, intervals
            // above about 596 hours would overflow.
            date = date + (time * 60L * 60L * 1000L);
        }
        saveLocalDisplayDate(key, date);
    }

    private void setPullSucceeded(boolean succeeded) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_PULL_SUCCEEDED, succeeded);
        editor.commit();
    }

    /**
     * Missing flag counts as success, so only an explicit failed pull triggers a retry.
     */
    private boolean isPullSucceeded() {
        return prefs.getBoolean(KEY_PULL_SUCCEEDED, true);
    }

    /**
     * Builds "type_aid", for example type 1100 and aid 42 give "1100_42".
     */
    public static String createKey(int type, int aid) {
        return type + "_" + aid;
    }

    /**
     * Null parts fall back to type -1 and aid 0, so a null banner yields "-1_0".
     */
    public static String createKey(AdBanner banner) {
        int type = -1;
        int aid = 0;
        if (banner != null) {
            if (banner.getType() != null) {
                type = banner.getType();
            }
            if (banner.getAid() != null) {
                aid = banner.getAid().intValue();
            }
        }
        return createKey(type, aid);
    }

    /**
     * Runs on BTInitExecutor, so banners is assigned on that thread some time after init returns.
     */
    private void loadBannersFromDb() {
        BTInitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                banners = AdBannerDao.Instance().queryBanners(1100, -9999);
            }
        });
    }

    /**
     * Returns true only when the chosen banner for the category has its picture file on disk. In
     * that case updateLocked stays set and the caller must call unlockUpdate; until it does, a
     * refresh response keeps waiting. Every other outcome clears the lock and returns false, after
     * starting a refresh (failed last pull) or a download (missing file) where needed.
     */
    public boolean lockUpdate(int category) {
        if (updating) {
            return false;
        }
        // Set before the checks so a refresh response arriving during getAdBanner waits instead of
        // replacing banners mid-selection.
        updateLocked = true;
        if (BTEngine.singleton().getConfig().getAdBannerLocalTime() <= 0) {
            updateLocked = false;
            return false;
        }
        if (!isPullSucceeded()) {
            refreshAdBanner(category);
            updateLocked = false;
            return false;
        }
        AdBanner banner = getAdBanner(category);
        if (banner == null) {
            updateLocked = false;
            return false;
        }
        String path = getAdScreenImagePath(banner);
        if (TextUtils.isEmpty(path)) {
            updateLocked = false;
            return false;
        }
        if (!new File(path).exists()) {
            // Skips a new download when one for this banner is already pending.
            if (!isBannerDownloaded(banner)) {
                downloadBannerPicture(banner);
            }
            updateLocked = false;
            return false;
        } else {
            updateLocked = true;
            return updateLocked;
        }
    }

    /**
     * True only while a download started by downloadBannerPicture is pending for this banner key.
     */
    private boolean isBannerDownloaded(AdBanner banner) {
        if (banner != null) {
            String key = createKey(banner);
            if (downloadedFlags != null && downloadedFlags.containsKey(key)) {
                return downloadedFlags.get(key);
            }
        }
        return false;
    }

    private void setBannerDownloaded(AdBanner banner, boolean val) {
        if (banner != null) {
            String key = createKey(banner);
            if (downloadedFlags == null) {
                downloadedFlags = new HashMap<>();
            }
            downloadedFlags.remove(key);
            downloadedFlags.put(key, val);
        }
    }

    public void unlockUpdate() {
        updateLocked = false;
    }

    /**
     * Returns today's date (by server-adjusted now) at the hour and minute of the given date, in
     * the default time zone, with seconds and milliseconds zeroed. Example: start 2 days ago at
     * 08:15, now 11:00, gives today at 08:15. A null date gives 0.
     */
    private long alignToShowHour(Date date) {
        if (date == null) {
            return 0;
        }
        long nowTime = getServerNowMillis();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        c.setTime(new Date(nowTime));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    /**
     * Returns -1 while a refresh is already running, otherwise the id from runPostHttps. updating
     * is cleared only inside the response, so a request that never answers keeps later refreshes
     * blocked.
     */
    public int refreshAdBanner(final int category) {
        if (updating) {
            return -1;
        }
        updating = true;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("adType", category);
        DeviceInfo deviceInfo = BTDeviceInfoUtils.getDeviceInfo(context.getApplicationContext());
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            // The listener holds the manager only weakly, so a dropped manager makes the response
            // a no-op that leaves updating untouched.
            private WeakReference<AdBannerMgr> mgrRef = new WeakReference<>(AdBannerMgr.this);

            @Override
            public void onResponse(int postId, int res, Object data) {
                AdBannerMgr mgr = mgrRef.get();
                if (mgr != null) {
                    boolean succeeded = res==0?true:false;
                    if (succeeded) {
                        // Busy-waits on the response thread until unlockUpdate or a failed
                        // lockUpdate clears the flag.
                        while (updateLocked) {
                            try {
                                Thread.sleep(2);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        AdBannerListRes resp = (AdBannerListRes)data;
                        if (resp != null) {
                            if (resp.getServerTime() != null) {
                                // A missing server time resets serverTime to 0, so
                                // getServerNowMillis falls back to the device clock.
                                serverTime = resp.getServerTime().getTime();
                            } else {
                                serverTime = 0;
                            }
                            syncElapsedTime = SystemClock.elapsedRealtime();
                            List<AdBanner> list = resp.getBannerList();
                            // Banners dropped by the server lose their hidden-until entry and
                            // their cached picture file (index 1 of the resolved paths).
                            List<AdBanner> diff = diffBanners(list);
                            if (diff != null && !diff.isEmpty()) {
                                for (AdBanner b : diff) {
                                    if (b == null) continue;
                                    removeLocalDisplayDate(b);
                                    String pic = Utils.getPicture(b.getPictureList());
                                    String[] names = resolvePicturePaths(pic);
                                    if (names != null && names.length > 1) {
                                        BTFileUtils.deleteFile(names[1]);
                                    }
                                }
                            }
                            // Stored rows for the category are replaced entirely, under the same
                            // -9999 value that loadBannersFromDb queries with.
                            AdBannerDao.Instance().deleteAll(category, -9999);
                            AdBannerDao.Instance().insertList(list, -9999);
                            // The current show time and key for the category are reset so
                            // selection starts fresh on the new list.
                            saveCurrentShowTime(category, 0);
                            saveCurrentBannerKey(category, null);
                            if (list != null) {
                                for (AdBanner b : list) {
                                    if (b == null) continue;
                                    downloadBannerPicture(b);
                                }
                            }
                            // The in-memory list is swapped last, after the database and downloads
                            // are set up.
                            banners = list;
                        }
                    }
                    // Runs on both success and error, so a failed pull is remembered and retried
                    // by the next init or lockUpdate.
                    mgr.setPullSucceeded(succeeded);
                    mgr.updating = false;
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object arg, Bundle extarg) {
            }

        };
        return mRPCClient.runPostHttps("/ad/banner/list/get/v1", params, deviceInfo, AdBannerListRes.class, listener);
    }

    public void setAddActAdRequestTime(long time) {
        prefs.edit().putLong(KEY_ADD_ACT_AD_REQUEST_TIME, time).apply();
    }

    /**
     * -1 when never stored, which makes any "now minus time" throttle check pass.
     */
    public long getAddActRequestTime() {
        return prefs.getLong(KEY_ADD_ACT_AD_REQUEST_TIME, -1);
    }

    public void resetAddActAdRefreshTime() {
        prefs.edit().remove(KEY_ADD_ACT_AD_REQUEST_TIME).apply();
    }

    public void setPgntAdRequestTime(long time) {
        prefs.edit().putLong(KEY_PGNT_AD_REQUEST_TIME, time).apply();
    }

    public long getPgntAdRequestTime() {
        return prefs.getLong(KEY_PGNT_AD_REQUEST_TIME, -1);
    }

    public void resetPgntAdRequestTime() {
        prefs.edit().remove(KEY_PGNT_AD_REQUEST_TIME).apply();
    }

    /**
     * Serves the cached banner for 1220 or 1221 if it exists and the last successful request was
     * under 5 minutes ago (300000 ms), returning 0. Otherwise it starts a request and returns its
     * id. Other ad types use time 0 and a null cache, so they always go to the network.
     */
    public int getAddActAd(int adType, OnAddActAdRequestCallBack callBack) {
        long time = 0;
        if (adType == 1220) {
            time = getAddActRequestTime();
        } else if (adType == 1221) {
            time = getPgntAdRequestTime();
        }
        AdBanner adBanner = getAddActAdCache(adType);
        if (adBanner != null && System.currentTimeMillis() - time < 1000 * 60 * 5) {
            if (callBack != null) {
                callBack.OnAddActAdBannerGet(adBanner);
            }
            return 0;
        }
        return requestAddActAd(adType, callBack);
    }

    /**
     * Lazily reads the first stored banner for 1220 (value 65518) or 1221 (value 65501). Once set,
     * the field is reused until requestAddActAd or deleteAll replaces it; other types return null.
     */
    public AdBanner getAddActAdCache(int adType) {
        if (adType == 1220) {
            if (addActAdCache == null) {
                ArrayList<AdBanner> adBanners = AdBannerDao.Instance().queryBanners(adType, 65518);
                if (adBanners != null && !adBanners.isEmpty()) {
                    addActAdCache = adBanners.get(0);
                }
            }
            return addActAdCache;
        } else if (adType == 1221) {
            if (pgntAdCache == null) {
                ArrayList<AdBanner> adBanners = AdBannerDao.Instance().queryBanners(adType, 65501);
                if (adBanners != null && !adBanners.isEmpty()) {
                    pgntAdCache = adBanners.get(0);
                }
            }
            return pgntAdCache;
        }
        return null;
    }

    /**
     * On success it stamps the request time, replaces the stored row with the first non-null
     * banner, and passes it to the callback (null when the list is empty). On error nothing is
     * stored and the callback is not called.
     */
    public int requestAddActAd(final int adType, final OnAddActAdRequestCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("adType", adType);
        DeviceInfo deviceInfo = BTDeviceInfoUtils.getDeviceInfo(this.context
                .getApplicationContext());
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int errorCode,
                    Object response) {
                if (errorCode == 0) {
                    if (adType == 1220) {
                        setAddActAdRequestTime(System.currentTimeMillis());
                        List<AdBanner> list = ((AdBannerListRes)response).getBannerList();
                        // The cache is cleared before the loop so an empty response leaves it null
                        // rather than stale.
                        addActAdCache = null;
                        AdBannerDao.Instance().deleteAll(adType, 65518);
                        if (list != null && !list.isEmpty()) {
                            for (AdBanner adBanner : list) {
                                if (adBanner == null) continue;
                                addActAdCache = adBanner;
                                AdBannerDao.Instance().insert(adBanner, 65518);
                                break;
                            }
                        }
                        if (callBack != null) {
                            callBack.OnAddActAdBannerGet(addActAdCache);
                        }
                    } else if (adType == 1221) {
                        setPgntAdRequestTime(System.currentTimeMillis());
                        List<AdBanner> list = ((AdBannerListRes)response).getBannerList();
                        pgntAdCache = null;
                        AdBannerDao.Instance().deleteAll(adType, 65501);
                        if (list != null && !list.isEmpty()) {
                            for (AdBanner adBanner : list) {
                                if (adBanner == null) continue;
                                pgntAdCache = adBanner;
                                AdBannerDao.Instance().insert(adBanner, 65501);
                                break;
                            }
                        }
                        if (callBack != null) {
                            callBack.OnAddActAdBannerGet(pgntAdCache);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode,
                    Object response, Bundle bundle) {
            }
        };
        return this.mRPCClient.runPostHttps("/ad/banner/list/get/v1", params, deviceInfo, AdBannerListRes.class, listener);
    }

    private void setRecipeMainAdRequestTime(long time) {
        prefs.edit().putLong(KEY_RECIPE_AD_REQUEST_TIME, time).apply();
    }

    private long getRecipeMainAdRequestTime() {
        return prefs.getLong(KEY_RECIPE_AD_REQUEST_TIME, -1);
    }

    /**
     * Memoised: once set, the database is not read again. After a response the field holds the
     * whole returned list even though only one banner is stored.
     */
    @Nullable
    public List<AdBanner> getRecipeMainAds() {
        if (recipeMainAds != null) return recipeMainAds;
        recipeMainAds = AdBannerDao.Instance().queryBanners(1202, 56780);
        return recipeMainAds;
    }

    /**
     * Returns 0 without a request when the last successful one was under 5 minutes ago, otherwise
     * the request id.
     */
    public int requestRecipeAds() {
        if (System.currentTimeMillis() - getRecipeMainAdRequestTime() < 1000 * 60 * 5) {
            return 0;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("adType", 1202);
        DeviceInfo deviceInfo = BTDeviceInfoUtils.getDeviceInfo(this.context
                .getApplicationContext());
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int errorCode,
                    Object response) {
                if (errorCode == 0) {
                    setRecipeMainAdRequestTime(System.currentTimeMillis());
                    List<AdBanner> list = ((AdBannerListRes)response).getBannerList();
                    AdBannerDao.Instance().deleteAll(1202, 56780);
                    if (list != null && !list.isEmpty()) {
                        // only the first non-null banner is stored
                        for (AdBanner adBanner : list) {
                            if (adBanner == null) continue;
                            AdBannerDao.Instance().insert(adBanner, 56780);
                            break;
                        }
                    }
                    // The field takes the response list as returned, which may be null.
                    recipeMainAds = list;
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode,
                    Object response, Bundle bundle) {
            }
        };
        return mRPCClient.runPostHttps("/ad/banner/list/get/v1", params, deviceInfo, AdBannerListRes.class, listener);
    }

    private void setMusicMainAdRequestTime(long time) {
        prefs.edit().putLong(KEY_MUSIC_AD_REQUEST_TIME, time).apply();
    }

    private long getMusicMainAdRequestTime() {
        return prefs.getLong(KEY_MUSIC_AD_REQUEST_TIME, -1);
    }

    /**
     * Memoised like getRecipeMainAds, under the value 48042.
     */
    @Nullable
    public List<AdBanner> getMusicMainAds() {
        if (musicMainAds != null) return musicMainAds;
        musicMainAds = AdBannerDao.Instance()
                .queryBanners(1204, 48042);
        return musicMainAds;
    }

    /**
     * Same throttle as requestRecipeAds, but every returned banner is stored, not just the first.
     */
    public int requestMusicTopAds() {
        if (System.currentTimeMillis() - getMusicMainAdRequestTime() < 1000 * 60 * 5) {
            return 0;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("adType", 1204);
        DeviceInfo deviceInfo = BTDeviceInfoUtils.getDeviceInfo(this.context.getApplicationContext());
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int errorCode,
                    Object response) {
                if (errorCode == 0) {
                    setMusicMainAdRequestTime(System.currentTimeMillis());
                    List<AdBanner> list = ((AdBannerListRes)response).getBannerList();
                    AdBannerDao.Instance().deleteAll(1204, 48042);
                    if (list != null && !list.isEmpty()) {
                        AdBannerDao.Instance().insertList(list, 48042);
                    }
                    musicMainAds = list;
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode,
                    Object response, Bundle bundle) {
            }
        };
        return mRPCClient.runPostHttps("/ad/banner/list/get/v1", params, deviceInfo, AdBannerListRes.class, listener);
    }

    /**
     * Returns the old banners whose aid no longer appears in the new list. The result is null for
     * a null new list or when there were no old banners. An empty new list returns every old
     * banner, since containsBannerAid is then false for each.
     */
    private List<AdBanner> diffBanners(List<AdBanner> newBannerList) {
        if (newBannerList == null) {
            return null;
        }
        List<AdBanner> diff = null;
        if (banners != null && banners.size() > 0) {
            diff = new ArrayList<>();
            for (int i = 0; i < banners.size(); i++) {
                AdBanner oldBanner = banners.get(i);
                if (oldBanner == null) continue;
                boolean has = containsBannerAid(newBannerList, oldBanner);
                if (!has) diff.add(oldBanner);
            }
        }
        return diff;
    }

    /**
     * Matches on aid only, type is ignored. A null old aid compares as 0, and new banners with a
     * null aid are skipped.
     */
    private boolean containsBannerAid(List<AdBanner> newBannerList, AdBanner oldBanner) {
        if (newBannerList == null || newBannerList.isEmpty() || oldBanner == null) {
            return false;
        }
        int oldAid = 0;
        if (oldBanner.getAid() != null) {
            oldAid = oldBanner.getAid().intValue();
        }
        for (AdBanner newBanner : newBannerList) {
            if (newBanner == null || newBanner.getAid() == null) continue;
            int aid = newBanner.getAid().intValue();
            if (aid == oldAid) return true;
        }
        return false;
    }

    /**
     * Resets in-memory state and clears the whole preferences file. Clearing the file removes the
     * pull flag (so it reads as succeeded) and every request time (so they read as -1 and
     * throttles pass).
     */
    public void deleteAll() {
        updating = false;
        updateLocked = false;
        if (downloadedFlags != null) {
            downloadedFlags.clear();
            downloadedFlags = null;
        }
        if (banners != null) {
            banners.clear();
            banners = null;
        }
        if (downloadedFlags != null) {
            downloadedFlags.clear();
            downloadedFlags = null;
        }
        if (localDisplayDates != null) {
            localDisplayDates.clear();
            localDisplayDates = null;
        }
        if (currentBannerKeys != null) {
            currentBannerKeys.clear();
            currentBannerKeys = null;
        }
        if (currentShowTimes != null) {
            currentShowTimes.clear();
            currentShowTimes = null;
        }
        addActAdCache = null;
        recipeMainAds = null;
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Returns the local file path (index 1) for the banner's picture, or null when there is no
     * picture list or it resolves to nothing.
     */
    public String getAdScreenImagePath(AdBanner banner) {
        if (banner == null || banner.getPictureList() == null) {
            return null;
        }
        String pic = Utils.getPicture(banner.getPictureList());
        String[] files = resolvePicturePaths(pic);
        if (files != null) {
            return files[1];
        }
        return null;
    }

    private String getPictureUrl(AdBanner banner) {
        if (banner == null) {
            return null;
        }
        if (banner.getPictureList() == null) {
            return null;
        }
        return Utils.getPicture(banner.getPictureList());
    }

    /**
     * Returns {count, position}. count is the number of non-null banners inside their valid
     * period; hidden-until times are not considered here. position is the index of the type's
     * current key in the list, with the last match winning, or 0 when the key is absent.
     */
    private int[] findBannerPosition(int type, List<AdBanner> list) {
        int count = 0;
        int position = 0;
        int[] result = new int[2];
        String key = getCurrentBannerKey(type);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                AdBanner item = list.get(i);
                if (item == null) continue;
                if (!TextUtils.isEmpty(key)) {
                    String itemKey = createKey(item);
                    if (TextUtils.equals(itemKey, key)) {
                        position = i;
                    }
                }
                boolean timeFilter = isOutsideValidPeriod(item);
                if (!timeFilter) {
                    count++;
                }
            }
        }
        result[0] = count;
        result[1] = position;
        return result;
    }

    /**
     * Keeps the current banner while its window lasts and it is still valid and not hidden.
     * Otherwise it scans from the current banner's index to the end, then wraps from 0 up to that
     * index. Example: valid A, B, C with B current for 12 minutes: index 1, B is skipped by
     * shouldReplaceBanner, so C is returned and marked current.
     */
    public AdBanner getAdBanner(int type) {
        if (hasCurrentBannerKey(type)) {
            if (isShownWithinWindow(type)) {
                AdBanner current = findCurrentBanner(type);
                if (!isOutsideValidPeriod(current) && !isHiddenUntilLocalTime(current)) {
                    return current;
                }
            }
        }
        List<AdBanner> list = getBannersByType(type);
        int[] position = findBannerPosition(type, list);
        int count = position[0];
        int index = position[1];
        if (list != null) {
            for (int i = index; i < list.size(); i++) {
                AdBanner item = list.get(i);
                if (item == null
                        || item.getType() == null || item.getType() != type) {
                    continue;
                }
                boolean timeFilter = isOutsideValidPeriod(item);
                if (timeFilter) continue;
                boolean localFilter = isHiddenUntilLocalTime(item);
                if (localFilter) continue;
                // With a single valid banner nothing is skipped or recorded; with more than one,
                // only the item at the current index can be skipped.
                if (count > 1 && i == index && shouldReplaceBanner(item)) {
                    continue;
                } else {
                    if (count > 1) {
                        markBannerShown(item);
                    }
                    return item;
                }
            }
            // The wrap-around part stops before index, so the item there is not checked twice.
            for (int i = 0; i < index; i++) {
                AdBanner item = list.get(i);
                if (item == null
                        || item.getType() == null || item.getType() != type) {
                    continue;
                }
                boolean timeFilter = isOutsideValidPeriod(item);
                if (timeFilter) continue;
                boolean localFilter = isHiddenUntilLocalTime(item);
                if (localFilter) continue;
                if (count > 1) {
                    markBannerShown(item);
                }
                return item;
            }
        }
        return null;
    }

    /**
     * Returns a new list in the same order, never null, with null entries and null types left out.
     */
    private List<AdBanner> getBannersByType(int type) {
        List<AdBanner> results = new ArrayList<>();
        if (banners != null) {
            for (AdBanner banner : banners) {
                if (banner == null ||  banner.getType() == null) continue;
                if (type == banner.getType()) results.add(banner);
            }
        }
        return results;
    }

    private boolean hasCurrentBannerKey(int type) {
        String key = getCurrentBannerKey(type);
        return !TextUtils.isEmpty(key);
    }

    /**
     * True while fewer than cacheWindowMs have passed since the type's show time, for example 9
     * minutes (540000 ms) against the 600000 ms window.
     */
    private boolean isShownWithinWindow(int type) {
        long time = getCurrentShowTime(type);
        long now = getServerNowMillis();
        return now - time <= cacheWindowMs;
    }

    /**
     * Looks up the current key among banners of the same type; null when no key is saved or the
     * banner is no longer in the list.
     */
    private AdBanner findCurrentBanner(int type) {
        String key = getCurrentBannerKey(type);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (banners != null) {
            for (AdBanner banner : banners) {
                if (banner == null || banner.getType() == null || type != banner.getType()) {
                    continue;
                }
                String candidate = createKey(banner);
                if (TextUtils.equals(candidate, key)) {
                    return banner;
                }
            }
        }
        return null;
    }

    /**
     * False when the type has no current key. After the window expires it is true only for the
     * current banner, so rotation moves past it. Within the window it is true for any other
     * banner, so the current one is kept.
     */
    private boolean shouldReplaceBanner(AdBanner adBanner) {
        if (adBanner == null) {
            return true;
        }
        int type = 0;
        if (adBanner.getType() != null) {
            type = adBanner.getType();
        }
        String item = createKey(adBanner);
        String currentKey = getCurrentBannerKey(type);
        if (TextUtils.isEmpty(currentKey)) {
            return false;
        }
        long time = getCurrentShowTime(type);
        long now = getServerNowMillis();
        if (now - time > cacheWindowMs) {
            return TextUtils.equals(currentKey, item);
        }
        return !TextUtils.equals(currentKey, item);
    }

    /**
     * A missing start time counts as 0, so the banner is active from the epoch onward.
     */
    private long getStartTimeMillis(AdBanner banner) {
        if (banner == null) {
            return 0;
        }
        return banner.getStartTime() != null ? banner.getStartTime().getTime()
                : 0;
    }

    /**
     * A missing end time counts as 0, which makes isOutsideValidPeriod true for that banner.
     */
    private long getEndTimeMillis(AdBanner banner) {
        if (banner == null) {
            return 0;
        }
        return banner.getEndTime() != null ? banner.getEndTime().getTime()
                : 0;
    }

    /**
     * Half-open period [start, end): a banner ending exactly now is already outside. A null banner
     * gives start and end 0, so it is outside too.
     */
    private boolean isOutsideValidPeriod(AdBanner banner) {
        long now = getServerNowMillis();
        long start = getStartTimeMillis(banner);
        long end = getEndTimeMillis(banner);
        return now < start || now >= end;
    }

    /**
     * A null banner counts as hidden. A banner with no saved time (0 or less) counts as visible.
     */
    private boolean isHiddenUntilLocalTime(AdBanner banner) {
        if (banner == null) {
            return true;
        }
        String key = createKey(banner);
        long ms = getLocalDisplayDate(key);
        if (ms <= 0) {
            return false;
        }
        long nowTime = getServerNowMillis();
        return nowTime < ms;
    }

    // Server time advanced by elapsed time since the last sync; local clock is used when within one minute of it.
    private long getServerNowMillis() {
        // Before the first sync, or when the server sent no time, the device clock is used
        // directly.
        if (serverTime <= 0) {
            return System.currentTimeMillis();
        }
        // elapsedRealtime is monotonic and ignores device clock changes. Example: server time T,
        // synced 30 s ago, gives T + 30000; if the device clock is within 60 s of that, the device
        // value is returned.
        long sinceSync = SystemClock.elapsedRealtime() - syncElapsedTime;
        long syncedTime = serverTime + sinceSync;
        long local = System.currentTimeMillis();
        long diff = Math.abs(syncedTime - local);
        if (diff < 60000L) {
            return local;
        }
        return syncedTime;
    }

    /**
     * Downloads only when both URL and local path resolve and the file is missing. The pending
     * flag is set before the async download starts and cleared only in onDownload, whatever its
     * result code.
     */
    private void downloadBannerPicture(final AdBanner banner) {
        String pic = getPictureUrl(banner);
        final String[] files = resolvePicturePaths(pic);
        if (files == null || TextUtils.isEmpty(files[0])
                || TextUtils.isEmpty(files[1])) {
            return;
        }
        File md5File = new File(files[1]);
        if (!md5File.exists()) {
            setBannerDownloaded(banner, true);
            DownloadItem item = new DownloadItem(files[0], files[1], false,
                    new OnDownloadListener() {
                        private WeakReference<AdBannerMgr> mgrRef = new WeakReference<>(AdBannerMgr.this);

                        @Override
                        public void onProgress(String url, int progress, int total) {

                        }

                        @Override
                        public void onDownload(int resultCode, boolean isLocalFile, Bitmap bitmap, String itemId) {
                            AdBannerMgr mgr = mgrRef.get();
                            if (mgr == null) {
                                return;
                            }
                            setBannerDownloaded(banner, false);
                        }

                        @Override
                        public void onError(String url, String itemId) {

                        }

                    });
            DownloadUtils.downloadAsync(item);
        }
    }

    /**
     * Returns {remote URL, local path}, or null for an empty input. Strings containing "http" map
     * to AD_BANNER_FILES_DIR/<md5 of the URL><text from the last dot>; anything else goes through
     * FileData and a fit-in URL for the screen size. When that yields nothing, both entries stay
     * null.
     */
    private String[] resolvePicturePaths(String picPath) {
        if (TextUtils.isEmpty(picPath)) {
            return null;
        }
        String[] results = new String[2];
        if (picPath.contains("http")) {
            results[0] = picPath;
            String ext = "";
            int index = picPath.lastIndexOf('.');
            if (index >= 0) {
                ext = picPath.substring(index);
            }
            results[1] = Config.AD_BANNER_FILES_DIR
                    + File.separator;
            try {
                MD5Digest md5Digest = new MD5Digest();
                results[1] = results[1] + md5Digest.md5crypt(picPath);
                results[1] = results[1] + ext;
            } catch (NoSuchAlgorithmException e) {
                // If MD5 is unavailable, the raw URL is appended as the file name instead of the
                // hash, after the directory separator.
                results[1] = results[1] + picPath;
            }
        } else {
            FileData fileData = FileDataUtils.createFileData(picPath);
            Point screen = ScreenUtils.getDisplaySize(context);
            String[] fitinResults = ImageUrlUtil.getFitinImageUrl(
                    fileData, screen.x, screen.y, false);
            if (fitinResults != null) {
                results[0] = fitinResults[0];
                results[1] = fitinResults[1];
            }
        }
        return results;
    }

    /**
     * Receives the banner from the cache or a fresh response, possibly null when the server
     * returned none.
     */
    public interface OnAddActAdRequestCallBack {
        public void OnAddActAdBannerGet(AdBanner banner);
    }
}
