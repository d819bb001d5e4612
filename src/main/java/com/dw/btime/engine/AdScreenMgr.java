/*
 * Keeps the app's full-screen ad overlays. It fetches them from the server, stores them through
 * AdScreenOverlayDao, downloads their images and decides which one may be shown for a given type.
 * Type 1001 (start pages) lives in startPageOverlays and is fetched by refreshStartPage; every
 * other type lives in overlays and is fetched by refreshAdScreen. Each fetch compares the server
 * list with the local one by aid, wipes the counters and image of dropped ads and replaces the
 * stored rows. Per-ad show, skip and enter counts and last show times are JSON maps in the
 * ad_screen_preference_v2 preferences, cached lazily in fields and keyed by createKey, while start
 * page images are downloaded one by one on a background thread fed by startPageQueue.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dw.btime.AdScreenActivity;
import com.dw.btime.MyApplication;
import com.dw.btime.core.net.download.DownloadItem;
import com.dw.btime.core.net.download.DownloadUtils;
import com.dw.btime.core.net.download.OnDownloadListener;
import com.dw.btime.core.utils.MD5Digest;
import com.bravero.webser.ad.api.AdOverlay;
import com.bravero.webser.ad.api.AdOverlayListRes;
import com.dw.btime.dto.ad.AdOverlayRectUrl;
import com.dw.btime.dto.ad.IAd;
import com.bravero.webser.ad.opt.AdPreviewItemRes;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.dao.AdScreenOverlayDao;
import com.dw.btime.util.BTDeviceInfoUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Every HTTPS request here goes through mRPCClient from BaseMgr. init must run before any other
 * method, because prefs and context are only set there.
 */
public class AdScreenMgr extends BaseMgr {
    private Context context;
    /**
     * True from the moment refreshAdScreen sends its request until its response has been handled.
     * While it is set, a second refresh returns -1 and lockUpdate refuses. It is volatile so that
     * the value written in the response callback is seen by other threads.
     */
    private volatile boolean refreshing;
    /**
     * Held true while a caller shows an ad after lockUpdate returned true. A successful
     * refreshAdScreen response polls it every 2 ms and applies the new list only after
     * unlockUpdate clears it.
     */
    private volatile boolean updateLocked;
    private SharedPreferences prefs;
    /**
     * Lazy caches of the persisted per-ad maps, all keyed by createKey. Each stays null until it
     * is first read from prefs, and while a cache is null the matching clear method does nothing.
     */
    private HashMap<String, Long> lastShowTimes;
    private HashMap<String, Integer> skipedCounts;
    private HashMap<String, Integer> showedCounts;
    private HashMap<String, Integer> enteredCounts;
    /**
     * Marks, by createKey, the overlays whose image download started in downloadOverlayImage and
     * has not yet reached onDownload. lockUpdate uses it so that it does not start a second
     * download for the same image.
     */
    private volatile HashMap<String, Boolean> downloadingFlags;
    /**
     * For each type other than 1001, holds the key of the overlay last chosen, mirrored to the
     * current_show_ad_key preference. Type 1001 never enters this map and uses its own preference
     * instead.
     */
    private HashMap<Integer, String> currentShowAdKeys;//<type,key>

    /**
     * Overlays of every type except 1001, taken from the DAO at init or from the last successful
     * refreshAdScreen.
     */
    private List<AdOverlay> overlays;
    //当前启动页服务端返回的
    private List<AdOverlay> startPageOverlays;
    /**
     * Only stored and read through its accessor pair; nothing in this class acts on it.
     */
    private boolean adWebViewLaunched = false;

    /**
     * Non-null exactly while the start page download thread is running. It is set and cleared
     * under this object's monitor, so only one thread drains startPageQueue at a time.
     */
    private Runnable startPageRunnable;
    /**
     * Start pages waiting for their image download, consumed from the head. Every access is
     * synchronized on this object.
     */
    private ArrayList<AdOverlay> startPageQueue = new ArrayList<>();
    /**
     * The download the worker thread is running right now, so that refreshStartPage can cancel it
     * when a new list arrives.
     */
    private AdStartPageDownloadItem currentDownloadItem;
    /**
     * Id of the refreshStartPage request in flight, or 0 when there is none. Repeated calls return
     * this id instead of sending a new request.
     */
    private int pendingRequestId = 0;

    public AdScreenMgr() {
        super("RPC-AdScreenMgr");
    }

    public boolean isAdWebViewLaunched() {
        return adWebViewLaunched;
    }

    public void setAdWebViewLaunched(boolean adWebViewLaunched) {
        this.adWebViewLaunched = adWebViewLaunched;
    }

    @Override
    public void init(Context context) {
        super.init(context);

        this.context = context;
        prefs = this.context.getSharedPreferences("ad_screen_preference_v2",
                Context.MODE_PRIVATE);
        loadOverlaysAsync();
        if (BTEngine.singleton().getConfig().getAdScreenLocalTime() > 0 && !isPullSucc()) {
            refreshAdScreen();
        }
    }

    //请求展示广告启动页面的时间
    public long getLastStartPageTime() {
        // Wall-clock milliseconds. The value is 0 when nothing was saved, which makes the
        // 10-minute checks pass on first use.
        long lastStartPageTime = prefs.getLong("last_start_page_time", 0);
        return lastStartPageTime;
    }

    //保存请求展示广告启动页面的时间
    public void setLastStartPageTime(long lastStartPageTime) {
        // apply() writes to disk in the background, but the new value is readable through the same
        // preferences at once.
        prefs.edit().putLong("last_start_page_time", lastStartPageTime).apply();
    }

    private void clearLastStartPageTime(){
        prefs.edit().remove("last_start_page_time").apply();
    }

    /**
     * Restores the type-to-key map from its JSON preference. When the string is missing or fails
     * to parse, currentShowAdKeys stays null and callers create an empty map.
     */
    private void loadCurrentShowAdKeys() {
        String value = prefs.getString("current_show_ad_key", null);
        if (!TextUtils.isEmpty(value)) {
            try {
                Type type = new TypeToken<HashMap<Integer, String>>() {}.getType();
                currentShowAdKeys = GsonUtil.createGson().fromJson(value, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops both the cache and its preference. Afterwards getShowIndexes finds no current key, so
     * the next getAdScreenOverlay call starts from the first valid overlay of the type.
     */
    private void clearCurrentShowAdKeys() {
        if (currentShowAdKeys != null) {
            currentShowAdKeys.clear();
            currentShowAdKeys = null;
        }
        prefs.edit().remove("current_show_ad_key").apply();
    }

    /**
     * Type 1001 is routed to its own preference. For other types the map is loaded if needed,
     * updated and written back whole as JSON; if serialization throws, a null string is stored,
     * which removes the entry.
     */
    private void putCurrentShowAdKey(int type, String key) {
        if(type == 1001){
            putCurrentShowStartPageKey(key);
            return;
        }

        if (currentShowAdKeys == null) {
            loadCurrentShowAdKeys();
        }

        if (currentShowAdKeys == null) {
            currentShowAdKeys = new HashMap<>();
        }

        currentShowAdKeys.put(type, key);

        String content = null;
        try {
            content = GsonUtil.createGson().toJson(currentShowAdKeys);
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefs.edit().putString("current_show_ad_key", content).apply();
    }

    /**
     * Mirror of putCurrentShowAdKey: type 1001 reads its own preference, other types read the
     * lazily loaded map. Returns null when nothing is stored for the type.
     */
    private String getCurrentShowAdKey(int type) {
        if(type == 1001){
            return getCurrentShowStartPageKey();
        }

        if (currentShowAdKeys == null) {
            loadCurrentShowAdKeys();
        }

        if (currentShowAdKeys != null && currentShowAdKeys.containsKey(type)) {
            return currentShowAdKeys.get(type);
        }
        return null;
    }

    /**
     * Builds the key used by every per-ad map and by the current-key records. For example, type
     * 1001 and aid 42 give "1001_42".
     */
    public static String createKey(int type, int aid) {
        String key = type + "_" + aid;
        return key;
    }

    /**
     * A null overlay or missing fields fall back to type -1 and aid 0. So a null overlay maps to
     * "-1_0", and overlays of one type that lack an aid share a single key.
     */
    public static String createKey(AdOverlay overlay) {
        int type = -1;
        int aid = 0;
        if (overlay != null) {
            type = overlay.getType() != null ? overlay.getType() : -1;
            aid = overlay.getAid() != null ? overlay.getAid().intValue() : 0;
        }
        return createKey(type, aid);
    }

    /**
     * Runs on BTInitExecutor. It reads both lists from the DAO, refills startPageQueue under the
     * monitor with every stored start page, then starts the download worker, which skips images
     * already on disk.
     */
    private void loadOverlaysAsync() {
        BTInitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //广告列表不包括广告启动页
                overlays = AdScreenOverlayDao.Instance().queryListWithoutType(1001);
                startPageOverlays = AdScreenOverlayDao.Instance().queryListByType(1001);

                synchronized (AdScreenMgr.this) {
                    if(startPageQueue != null){
                        startPageQueue.clear();
                    }else {
                        startPageQueue = new ArrayList<>();
                    }

                    if(startPageOverlays != null){
                        startPageQueue.addAll(startPageOverlays);
                    }
                }

                startDownloadingStartPages();
            }
        });
    }



    /**
     * True when at least 10 minutes (600,000 ms) have passed since setLastStartPageTime. For
     * example, saved at 1,000,000 and now 1,500,000 gives a gap of 500,000, so the result is
     * false.
     */
    public boolean isStartPageTimeIntervalOk() {
        long time = System.currentTimeMillis();
        long lastStartPageTime = getLastStartPageTime();
        return (time - lastStartPageTime) >= 10 * 60 * 1000;
    }

    /**
     * Decides whether an ad of aoType may be shown now. On true it leaves updateLocked set, so a
     * refreshAdScreen response waits, and the caller must then call unlockUpdate; every false
     * return clears the flag again. The checks run in this order: no refresh in flight, ad screen
     * enabled in config, last pull succeeded (otherwise a refresh starts), an overlay chosen by
     * getAdScreenOverlay, its image path known and the file on disk (otherwise a download starts
     * unless one is running), and for type 1001 the 10-minute gap.
     */
    public boolean lockUpdate(int aoType) {
        if (refreshing) {
            return false;
        }

        // Set before the checks, so a refresh response arriving meanwhile does not replace
        // overlays while getAdScreenOverlay reads them.
        updateLocked = true;
        if (BTEngine.singleton().getConfig().getAdScreenLocalTime() <= 0) {
            updateLocked = false;
            return false;
        }

        if (!isPullSucc()) {
            refreshAdScreen();
            updateLocked = false;
            return false;
        }

        // getAdScreenOverlay may record the chosen overlay as the current one for the type, even
        // when a later check here returns false.
        AdOverlay overlay = getAdScreenOverlay(aoType);
        if (overlay == null){
            updateLocked = false;
            return false;
        }

        createKey(overlay);
        String imgPath = getAdScreenImagePath(overlay);
        if (TextUtils.isEmpty(imgPath)) {
            updateLocked = false;
            return false;
        }

        File imgFile = new File(imgPath);
        if (!imgFile.exists()) {
            if (!isDownloading(overlay)) {
                downloadOverlayImage(overlay);
            }
            updateLocked = false;
            return false;
        }

        if(aoType == 1001){
            long time = System.currentTimeMillis();
            long lastStartPageTime = getLastStartPageTime();
            if(time - lastStartPageTime < 10 * 60 * 1000){
                //不到10分钟，不去拉取
                updateLocked = false;
                return false;
            }
        }

        updateLocked = true;
        return updateLocked;
    }

    /**
     * An overlay shown too recently is blocked. The interval is in milliseconds and is compared
     * with the currentTimeMillis gap; for example, interval 60,000, last show 100,000 and now
     * 130,000 give 30,000 < 60,000, so the overlay is limited. With no recorded show the last time
     * is 0, and with interval 0 the overlay is never limited. A null overlay counts as limited.
     */
    private boolean isShowIntervalLimited(AdOverlay overlay) {
        if (overlay == null) {
            return true;
        }

        String key = createKey(overlay);
        long showInterval = getShowIntervalLimit(overlay);

        long lastShowTime = getLastShowTime(key);
        long time = System.currentTimeMillis();

        if(time - lastShowTime < showInterval){
            return true;
        }
        return  false;
    }

    /**
     * A skip limit that is 0 or absent means no limit. Otherwise the limit is reached once the
     * recorded skips equal it; for example, limit 3 with 3 skips gives true. A null overlay counts
     * as reached.
     */
    private boolean isSkipLimitReached(AdOverlay overlay) {
        if (overlay == null) {
            return true;
        }
        String key = createKey(overlay);
        int skipedCount = getSkipCountLimit(overlay);
        int allSkipCount = getSkipedCount(key);
        if (skipedCount > 0 && allSkipCount >= skipedCount) {
            return true;
        }

        return false;
    }

    /**
     * Same rule as the skip limit, applied to the entered count: a limit of 0 disables the check,
     * otherwise the limit is reached once entered >= limit.
     */
    private boolean isEnterLimitReached(AdOverlay overlay) {
        if (overlay == null) {
            return true;
        }
        String key = createKey(overlay);
        int skipedCount = getEnterCountLimit(overlay);
        int enteredCount = getEnteredCount(key);
        if (skipedCount > 0 && enteredCount >= skipedCount) {
            return true;
        }
        return false;
    }

    /**
     * Unlike the skip and enter limits, 0 is not treated as unlimited here. With maxCount absent
     * the limit is 0 and 0 >= 0, so the overlay is always reported as reached. With maxCount 5, 5
     * shows count as reached and 4 do not.
     */
    private boolean isShowLimitReached(AdOverlay overlay) {
        if (overlay == null) {
            return true;
        }

        String key = createKey(overlay);

        int maxShowCount = getMaxCountLimit(overlay);
        int showCount = getShowedCount(key);
        if (showCount >= maxShowCount) {
            return true;
        }
        return false;
    }

    /**
     * False for a null overlay, for an unknown key, or once onDownload has reset the flag.
     */
    private boolean isDownloading(AdOverlay overlay) {
        if (overlay != null) {
            String key = createKey(overlay);
            if (downloadingFlags != null && downloadingFlags.containsKey(key)) {
                return downloadingFlags.get(key);
            }
        }
        return false;
    }

    /**
     * Creates the map on first use; its keys follow createKey like all other per-ad state.
     */
    private void setDownloading(AdOverlay overlay, boolean downloading) {
        if (overlay == null) {
            return;
        }
        String key = createKey(overlay);
        if (downloadingFlags == null) {
            downloadingFlags = new HashMap<>();
        }
        downloadingFlags.remove(key);
        downloadingFlags.put(key, downloading);
    }

    /**
     * Releases the hold taken by a true lockUpdate. A refreshAdScreen response waiting on
     * updateLocked proceeds after this.
     */
    public void unlockUpdate() {
        updateLocked = false;
    }

    /**
     * Fetches the list of overlays other than start pages. Returns -1 if a refresh is already in
     * flight, otherwise the value runPostHttps returns. refreshing stays true until the listener
     * runs, whether the request succeeds or fails.
     */
    public int refreshAdScreen() {
        if (refreshing) {
            return -1;
        }

        refreshing = true;

        DeviceInfo deviceInfo = BTDeviceInfoUtils.getDeviceInfo(context.getApplicationContext());
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            // A weak reference, so a pending request does not keep the manager alive. If the
            // reference has been cleared, the callback ends at once.
            private WeakReference<AdScreenMgr> ref = new WeakReference<>(AdScreenMgr.this);

            @Override
            public void onResponse(int requestId, int errCode, Object retObj) {
                AdScreenMgr mgr = ref.get();
                if (mgr == null) {
                    return;
                }

                boolean succ = errCode == 0;
                if (succ) {
                    // Busy-waits in 2 ms steps while a caller holds lockUpdate, so the list is not
                    // swapped under an ad that is being shown.
                    while (mgr.updateLocked) {
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    AdOverlayListRes res = (AdOverlayListRes) retObj;
                    if (res != null) {
                        List<AdOverlay> newOverlays = res.getOverlayList();
                        // These are local overlays whose aid is absent from the server list. Their
                        // counters, last show time and cached image are removed, but the counters
                        // only when the related cache is already loaded.
                        List<AdOverlay> deleteOverlays = filterNewOverlays(newOverlays);
                        if (deleteOverlays != null && !deleteOverlays.isEmpty()) {
                            for (AdOverlay overlay : deleteOverlays) {
                                if (overlay == null) {
                                    continue;
                                }
                                clearShowedCount(overlay);
                                clearEnteredCount(overlay);
                                clearLastShowTime(overlay);
                                clearSkipedCount(overlay);

                                if (overlay.getImgUrl() != null) {
                                    String data = overlay.getImgUrl().getImgData();
                                    String[] imgPaths = getImagePaths(data);
                                    // Index 1 is the local file path that getImagePaths derives.
                                    if (imgPaths != null && imgPaths.length > 1) {
                                        BTFileUtils.deleteFile(imgPaths[1]);
                                    }
                                }
                            }
                        }

                        // Replaces every stored row except start pages, which refreshStartPage
                        // manages.
                        AdScreenOverlayDao.Instance().deleteWithoutTye(1001);
                        AdScreenOverlayDao.Instance().insertList(newOverlays);

                        // Clears the per-type current keys, so rotation restarts on the new list.
                        clearCurrentShowAdKeys();

                        if (newOverlays != null && !newOverlays.isEmpty()) {
                            for (AdOverlay overlay : newOverlays) {
                                if (overlay == null) {
                                    continue;
                                }
                                // downloadOverlayImage skips images that are already on disk.
                                downloadOverlayImage(overlay);
                            }
                        }
                        overlays = newOverlays;
                    }
                }
                // Stores the outcome. A false value makes init and lockUpdate start a new refresh
                // later.
                mgr.setPullSucc(succ);
                mgr.refreshing = false;
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object retObj, Bundle bundle) {

            }
        };

        String url = "/ad/overlay/list/get/v1";
        int ret = mRPCClient.runPostHttps(url, null, deviceInfo, AdOverlayListRes.class, listener);
        return ret;
    }

    /**
     * 获得差集: 本地广告 - overlays, 即服务器已经不存在、需要删除的广告
     *
     * @param overlays 服务器返回的广告
     * @return
     */
    private List<AdOverlay> filterNewOverlays(List<AdOverlay> overlays) {
        List<AdOverlay> deleteAids = null;
        // A null server list returns null, so no local overlay is deleted; a missing or empty
        // local list also returns null. Matching uses the aid only, so an overlay whose aid now
        // comes back under another type is kept.
        if (overlays == null) {
            return null;
        }
        if (this.overlays != null && this.overlays.size() > 0) {
            deleteAids = new ArrayList<>();
            for (int i = 0; i < this.overlays.size(); i++) {
                AdOverlay overlay = this.overlays.get(i);
                if (overlay != null && !containsAid(overlays, overlay)) {
                    deleteAids.add(overlay);
                }
            }
        }
        return deleteAids;
    }

    /**
     * 在overlays中是否存在myOverlay的aid
     *
     * @param overlays
     * @param myOverlay
     * @return
     */
    private boolean containsAid(List<AdOverlay> overlays, AdOverlay myOverlay) {
        // Compares by aid only. A local overlay without an aid is treated as aid 0, and server
        // entries without an aid are skipped.
        if (overlays == null || overlays.isEmpty() || myOverlay == null) {
            return false;
        }
        int myAid = myOverlay.getAid() == null ? 0 : myOverlay.getAid().intValue();
        for (AdOverlay overlay : overlays) {
            if (overlay == null || overlay.getAid() == null) {
                continue;
            }
            int aid = overlay.getAid().intValue();
            if (myAid == aid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wipes every piece of ad state: the tracked preference keys, then every entry in the
     * preferences through clear(), the in-memory caches and flags, the start page queue and all
     * DAO rows. startPageOverlays is emptied in place rather than set to null, and a running
     * worker finds the queue empty on its next pass and exits.
     */
    public void deleteAll() {
        clearLastStartPageTime();
        clearCurrentShowAdKeys();
        clearCurrentShowStartPageKey();


        refreshing = false;
        updateLocked = false;
        if (downloadingFlags != null) {
            downloadingFlags.clear();
            downloadingFlags = null;
        }

        if (overlays != null) {
            overlays.clear();
            overlays = null;
        }
        if (lastShowTimes != null) {
            lastShowTimes.clear();
            lastShowTimes = null;
        }
        if (skipedCounts != null) {
            skipedCounts.clear();
            skipedCounts = null;
        }
        if (showedCounts != null) {
            showedCounts.clear();
            showedCounts = null;
        }

        if (enteredCounts != null) {
            enteredCounts.clear();
            enteredCounts = null;
        }

        if (startPageOverlays != null){
            startPageOverlays.clear();
        }

        synchronized (this) {
            if(startPageQueue != null){
                startPageQueue.clear();
            }
        }

        prefs.edit().clear().apply();
        AdScreenOverlayDao.Instance().deleteAll();
    }

    public int getAdScreenPresentDuration(AdOverlay overlay) {
        // Milliseconds. The value is 3000 unless the overlay sets showDuration.
        int presentDuration = 3 * 1000;
        if (overlay != null) {
            presentDuration = overlay.getShowDuration() != null ? overlay.getShowDuration() : presentDuration;
        }
        return presentDuration;
    }

    /**
     * Local file path of the overlay's image, derived from its image data by getImagePaths. It is
     * null when there is no data, and can also be null when the non-http branch yields no URL
     * pair.
     */
    public String getAdScreenImagePath(AdOverlay overlay) {
        if (overlay != null && overlay.getImgUrl() != null) {
            String data = overlay.getImgUrl().getImgData();
            String[] imgPaths = getImagePaths(data);
            if (imgPaths != null) {
                return imgPaths[1];
            }
        }
        return null;
    }

    /**
     * Returns a copy of the overlay's touch rectangles sorted by ascending priority. The Gson
     * round trip builds new objects, so sorting leaves the overlay's own list untouched. The
     * result is null when the overlay or its urls are null, or when the copy fails.
     */
    public List<AdOverlayRectUrl> getAdScreenTouchRect(AdOverlay overlay) {
        List<AdOverlayRectUrl> touchRects = null;
        if(overlay == null)
            return touchRects;

        if (overlay.getImgUrl() != null) {
            List<AdOverlayRectUrl> urls = overlay.getImgUrl().getUrls();
            if(urls != null){
                try {
                    Type type = new TypeToken<ArrayList<AdOverlayRectUrl>>() {}.getType();
                    Gson gson = GsonUtil.createGson();
                    String jsonStr = gson.toJson(urls);
                    touchRects = gson.fromJson(jsonStr, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if(touchRects != null && touchRects.size() > 1){
            //按优先级从小到大排序
            Collections.sort(touchRects, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    AdOverlayRectUrl left = (AdOverlayRectUrl) lhs;
                    AdOverlayRectUrl right = (AdOverlayRectUrl) rhs;

                    return compareUrls(left, right);
                }

                //正序 从小到大
                public int compareUrls(AdOverlayRectUrl left, AdOverlayRectUrl right){
                    int priorityLeft = left.getPriority() == null ? 0 : left.getPriority();
                    int priorityRight = right.getPriority() == null ? 0 : right.getPriority();
                    int result = priorityLeft - priorityRight;

                    if (result > 0){
                        return 1;
                    } else if(result < 0){
                        return -1;
                    } else{
                        return 0;
                    }
                }

            });
        }
        return touchRects;
    }

    public int getAdScreenMode(AdOverlay overlay) {
        // Falls back to IAd.OverlayMode.LAUNCH when the overlay or its mode is null.
        int retMode = IAd.OverlayMode.LAUNCH;
        if (overlay != null) {
            retMode = overlay.getMode() == null ? IAd.OverlayMode.LAUNCH : overlay.getMode();
        }
        return retMode;
    }

    /**
     * The aid is that of the overlay currently shown for the type; only when none is stored does it
     * come from getAdScreenOverlay. It is -1 when nothing is found.
     */
    public void clickAdScreen(int type, int statisType) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("aid", getAidByType(type));
        data.put("statisType", statisType);

        mRPCClient.runPostHttps("/ad/overlay/visit", data, null, CommonRes.class, null);
    }

    /**
     * Records, in the milliseconds read by isShowIntervalLimited, when the overlay with this key
     * was shown. The persisted map is loaded on first use, then written back whole with commit(),
     * which saves synchronously before returning.
     */
    public void setAdScreenLastShowTime(String key, long value) {
        if (lastShowTimes == null) {
            String content = prefs.getString("ad_screen_last_show_time", null);
            if (!TextUtils.isEmpty(content)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<String, Long>>() {}.getType();
                try {
                    lastShowTimes = gson.fromJson(content, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (lastShowTimes != null) {
                    lastShowTimes.remove(key);
                    lastShowTimes.put(key, value);
                }
            } else {
                lastShowTimes = new HashMap<>();
                lastShowTimes.put(key, value);
            }
        } else {
            lastShowTimes.remove(key);
            lastShowTimes.put(key, value);
        }

        String content = "";
        try {
            Type type = new TypeToken<HashMap<Integer, Long>>() {}.getType();
            content = GsonUtil.createGson().toJson(lastShowTimes, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ad_screen_last_show_time", content);
        editor.commit();
    }

    /**
     * Reads the last show time for a key and loads the cache from prefs on the first call. Returns
     * 0 when nothing is stored for the key.
     */
    private long getLastShowTime(String key) {
        long ret = 0;
        if (lastShowTimes == null) {
            String content = prefs.getString("ad_screen_last_show_time", null);
            if (!TextUtils.isEmpty(content)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<String, Long>>() {}.getType();
                try {
                    lastShowTimes = gson.fromJson(content, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (lastShowTimes != null) {
                    Long retObj = lastShowTimes.get(key);
                    if (retObj != null) {
                        ret = retObj;
                    }
                }
            }
        } else {
            Long retObj = lastShowTimes.get(key);
            if (retObj != null) {
                ret = retObj;
            }
        }
        return ret;
    }

    /**
     * Writes to prefs only when a loaded cache actually held the key. With no cache loaded,
     * nothing is removed.
     */
    private void clearLastShowTime(AdOverlay overlay) {
        if (lastShowTimes == null) {
            return;
        }

        String key = createKey(overlay);
        boolean need_save = false;
        Long retObj = lastShowTimes.remove(key);
        if (retObj != null) {
            need_save = true;
        }

        if (need_save) {
            String content = "";
            try {
                Type type = new TypeToken<HashMap<Integer, Long>>() {}.getType();
                content = GsonUtil.createGson().toJson(lastShowTimes, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ad_screen_last_show_time", content);
            editor.apply();
        }
    }

    /**
     * Adds one skip for the key; for example, 2 stored skips become 3. getSkipedCount runs first
     * and loads the cache as a side effect, so the load branch below mostly runs when nothing has
     * been stored yet. The map is saved with commit().
     */
    public void incAdScreenSkipedCount(String key) {
        int skipedCount = getSkipedCount(key);
        if (skipedCounts == null) {
            String content = prefs.getString("ad_screen_skiped_count", null);
            if (!TextUtils.isEmpty(content)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<String, Integer>>() {}.getType();
                try {
                    skipedCounts = gson.fromJson(content, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (skipedCounts != null) {
                    skipedCounts.remove(key);
                    skipedCounts.put(key, ++skipedCount);
                }
            } else {
                skipedCounts = new HashMap<>();
                skipedCounts.put(key, ++skipedCount);
            }
        } else {
            skipedCounts.remove(key);
            skipedCounts.put(key, ++skipedCount);
        }

        String content = "";
        try {
            Type type = new TypeToken<HashMap<String, Integer>>() {}.getType();
            content = GsonUtil.createGson().toJson(skipedCounts, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ad_screen_skiped_count", content);
        editor.commit();
    }

    /**
     * 获取跳过数
     */
    private int getSkipedCount(String key) {
        // Returns 0 when the key or the stored map is missing. The first call parses the
        // preference into skipedCounts.
        int ret = 0;
        if (skipedCounts == null) {
            String content = prefs.getString("ad_screen_skiped_count", null);
            if (!TextUtils.isEmpty(content)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<String, Integer>>() {}.getType();
                try {
                    skipedCounts = gson.fromJson(content, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (skipedCounts != null) {
                    Integer retObj = skipedCounts.get(key);
                    if (retObj != null) {
                        ret = retObj;
                    }
                }
            }
        } else {
            Integer retObj = skipedCounts.get(key);
            if (retObj != null) {
                ret = retObj;
            }
        }
        return ret;
    }

    /**
     * Same pattern as clearLastShowTime, for skip counts, saved with apply().
     */
    private void clearSkipedCount(AdOverlay overlay) {
        if (skipedCounts == null) {
            return;
        }

        String key = createKey(overlay);
        boolean need_save = false;
        Integer retObj = skipedCounts.remove(key);
        if (retObj != null) {
            need_save = true;
        }

        if (need_save) {
            String content = "";
            try {
                Type type = new TypeToken<HashMap<String, Integer>>() {}.getType();
                content = GsonUtil.createGson().toJson(skipedCounts, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ad_screen_skiped_count", content);
            editor.apply();
        }
    }

    private int getShowedCount(String key) {
        // Returns the shown count for the key, or 0 when absent. isShowLimitReached compares it
        // with maxCount.
        int ret = 0;
        if (showedCounts == null) {
            String content = prefs.getString("ad_screen_showed_count", null);
            if (!TextUtils.isEmpty(content)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<String, Integer>>() {}.getType();
                try {
                    showedCounts = gson.fromJson(content, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (showedCounts != null) {
                    Integer retObj = showedCounts.get(key);
                    if (retObj != null) {
                        ret = retObj;
                    }
                }
            }
        } else {
            Integer retObj = showedCounts.get(key);
            if (retObj != null) {
                ret = retObj;
            }
        }
        return ret;
    }

    /**
     * Adds one show for the key with the same steps as incAdScreenSkipedCount, but saves with
     * apply(), which writes in the background.
     */
    public void incAdScreenShowedCount(String key) {
        int showedCount = getShowedCount(key);
        if (showedCounts == null) {
            String content = prefs.getString("ad_screen_showed_count", null);
            if (!TextUtils.isEmpty(content)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<String, Integer>>() {}.getType();
                try {
                    showedCounts = gson.fromJson(content, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (showedCounts != null) {
                    showedCounts.remove(key);
                    showedCounts.put(key, ++showedCount);
                }
            } else {
                showedCounts = new HashMap<>();
                showedCounts.put(key, ++showedCount);
            }
        } else {
            showedCounts.remove(key);
            showedCounts.put(key, ++showedCount);
        }

        String content = "";
        try {
            Type type = new TypeToken<HashMap<String, Integer>>() {}.getType();
            content = GsonUtil.createGson().toJson(showedCounts, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ad_screen_showed_count", content);
        editor.apply();
    }

    /**
     * Same pattern as clearLastShowTime, for show counts.
     */
    private void clearShowedCount(AdOverlay overlay) {
        if (showedCounts == null) {
            return;
        }
        String key = createKey(overlay);
        boolean need_save = false;
        Integer retObj = showedCounts.remove(key);
        if (retObj != null) {
            need_save = true;
        }

        if (need_save) {
            String content = "";
            try {
                Type type = new TypeToken<HashMap<String, Integer>>() {}.getType();
                content = GsonUtil.createGson().toJson(showedCounts, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ad_screen_showed_count", content);
            editor.apply();
        }
    }

    /**
     * Adds one to the entered count for the key, which isEnterLimitReached compares with
     * enterCount. Saved with apply().
     */
    public void incAdScreenEnteredCount(String key) {
        int enteredCount = getEnteredCount(key);
        if (enteredCounts == null) {
            String content = prefs.getString("ad_screen_entered_count", null);
            if (!TextUtils.isEmpty(content)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<String, Integer>>() {}.getType();
                try {
                    enteredCounts = gson.fromJson(content, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (enteredCounts != null) {
                    enteredCounts.remove(key);
                    enteredCounts.put(key, ++enteredCount);
                }
            } else {
                enteredCounts = new HashMap<>();
                enteredCounts.put(key, ++enteredCount);
            }
        } else {
            enteredCounts.remove(key);
            enteredCounts.put(key, ++enteredCount);
        }

        String content = "";
        try {
            Type type = new TypeToken<HashMap<String, Integer>>() {}.getType();
            content = GsonUtil.createGson().toJson(enteredCounts, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ad_screen_entered_count", content);
        editor.apply();
    }

    private int getEnteredCount(String key) {
        // Returns 0 when the key or the stored map is missing; the first call loads enteredCounts
        // from prefs.
        int ret = 0;
        if (enteredCounts == null) {
            String content = prefs.getString("ad_screen_entered_count", null);
            if (!TextUtils.isEmpty(content)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<String, Integer>>() {}.getType();
                try {
                    enteredCounts = gson.fromJson(content, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (enteredCounts != null) {
                    Integer retObj = enteredCounts.get(key);
                    if (retObj != null) {
                        ret = retObj;
                    }
                }
            }
        } else {
            Integer retObj = enteredCounts.get(key);
            if (retObj != null) {
                ret = retObj;
            }
        }
        return ret;
    }

    /**
     * Same pattern as the other clear methods, but saved with commit().
     */
    private void clearEnteredCount(AdOverlay overlay) {
        if (enteredCounts == null) {
            return;
        }
        String key = createKey(overlay);
        boolean need_save = false;
        Integer retObj = enteredCounts.remove(key);
        if (retObj != null) {
            need_save = true;
        }

        if (need_save) {
            String content = "";
            try {
                Type type = new TypeToken<HashMap<String, Integer>>() {}.getType();
                content = GsonUtil.createGson().toJson(enteredCounts, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ad_screen_entered_count", content);
            editor.commit();
        }
    }

    /**
     * The fallback to getAdScreenOverlay can record a new current key for the type as a side
     * effect.
     */
    private int getAidByType(int type) {
        AdOverlay overlay = findCurrentShowOverlay(type);
        if (overlay == null) {
            overlay = getAdScreenOverlay(type);
        }
        if (overlay != null) {
            return overlay.getAid() != null ? overlay.getAid().intValue() : -1;
        }
        return -1;
    }

    /**
     * The raw image data string: either an http URL or data that FileDataUtils parses, as
     * getImagePaths tells them apart.
     */
    private String getOverlayImageData(AdOverlay overlay) {
        if (overlay != null && overlay.getImgUrl() != null) {
            return overlay.getImgUrl().getImgData();
        }
        return null;
    }

    private void setPullSucc(boolean succ) {
        // Persisted, so the outcome of the last pull survives restarts.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ad_screen_pull_succ", succ);
        editor.apply();
    }

    private boolean isPullSucc() {
        // Defaults to true, so init and lockUpdate start no refresh until a pull has actually
        // failed.
        return prefs.getBoolean("ad_screen_pull_succ",true);
    }

    /**
     * 如果已经有广告展示,返回当前存在的广告,否则去查找一个
     * @param type
     * @return
     */
    public AdOverlay getAdScreenOverlay(int type) {
        //start page由AdScreenMgr单独管理
        if(type != 1001){
            //已经有展示的广告
            if(hasCurrentShowAdKey(type)){
                // For types other than 1001, a still-valid current overlay is returned as it is,
                // so the same ad keeps showing until it becomes invalid. Start pages go straight
                // to rotation.
                AdOverlay overlay = findCurrentShowOverlay(type);
                if(isOverlayValid(overlay)){
                    return overlay;
                }
            }
        }

        List<AdOverlay> actOverlays = getOverlaysByType(type);

        // showCount counts the overlays of the type that are inside their time window.
        // showCurrentIndex is the position of the current key, or 0 when there is none.
        int[] arrays = getShowIndexes(type, actOverlays);
        int showCount = arrays[0];
        int showCurrentIndex = arrays[1];

        if (actOverlays != null) {
            // Forward pass from the current position. When more than one overlay is in time, the
            // current one is skipped, so the next valid one is chosen and recorded. For example,
            // with A, B, C and current B at index 1, B is skipped, C is valid, and C becomes
            // current and is returned.
            for(int i = showCurrentIndex; i < actOverlays.size(); i++) {
                AdOverlay overlay = actOverlays.get(i);
                if (overlay == null || overlay.getType() == null || overlay.getType() != type ) {
                    continue;
                }
                if(isOverlayValid(overlay)){
                    //有多个广告才去轮换展示，否则继续展示
                    if(showCount > 1){
                        // With no stored key, isCurrentShowAdKeyChanged is true, so index 0 is not
                        // skipped.
                        if(i == showCurrentIndex && !isCurrentShowAdKeyChanged(overlay)){
                            continue;
                        }
                        updateCurrentShowAdKey(overlay);
                    }
                    return overlay;
                }
            }

            //从第0个检索
            for(int i = 0; i <= showCurrentIndex && i < actOverlays.size(); i++){
                AdOverlay overlay = actOverlays.get(i);
                if (overlay == null || overlay.getType() == null || overlay.getType() != type ) {
                    continue;
                }
                if(isOverlayValid(overlay)){
                    //有多个广告才去轮换展示，否则继续展示
                    if(showCount > 1){
                        updateCurrentShowAdKey(overlay);
                    }
                    return overlay;
                }
            }
        }

        return null;
    }

    /**
     * Returns {count of non-null overlays inside their time range, index of the overlay matching
     * the stored current key}. The count checks only the time range, not the other limits. The
     * index stays 0 when no key is stored or none matches.
     */
    private int[] getShowIndexes(int type, List<AdOverlay> actOverlays){
        int showCount = 0;
        int showCurrentIndex = 0;
        int[] arrays = new int[2];

        String currentKey = getCurrentShowAdKey(type);
        if (actOverlays != null) {
            for (int i = 0; i < actOverlays.size(); i++) {
                AdOverlay overlay = actOverlays.get(i);
                if(overlay == null){
                    continue;
                }

                if (!TextUtils.isEmpty(currentKey)) {
                    String key = createKey(overlay);
                    if (TextUtils.equals(key, currentKey)) {
                        showCurrentIndex = i;
                    }
                }

                if (!isOutsideTimeRange(overlay)) {
                    showCount++;
                }
            }
        }

        arrays[0] = showCount;
        arrays[1] = showCurrentIndex;

        return arrays;
    }

    /**
     * For type 1001, returns the live startPageOverlays list itself, which may be null. For other
     * types, returns a new list filtered by type, which is empty when overlays is null.
     */
    private List<AdOverlay> getOverlaysByType(int type){
        List<AdOverlay> actOverlays = null;
        if(type == 1001) {
            actOverlays = startPageOverlays;
        }
        else {
            actOverlays = new ArrayList<>();
            if (overlays != null) {
                for (int i = 0; i < overlays.size(); i++) {
                    AdOverlay overlay = overlays.get(i);
                    if (overlay == null || overlay.getType() == null || overlay.getType() != type) {
                        continue;
                    }
                    actOverlays.add(overlay);
                }
            }
        }
        return actOverlays;
    }

    private boolean hasCurrentShowAdKey(int type){
        String key = getCurrentShowAdKey(type);
        return !TextUtils.isEmpty(key);
    }


    /**
     * Looks up the overlay whose key equals the stored current key for the type. Returns null when
     * no key is stored or that overlay is no longer in the list.
     */
    private AdOverlay findCurrentShowOverlay(int type){
        AdOverlay overlay = null;
        String key = getCurrentShowAdKey(type);
        if(TextUtils.isEmpty(key)){
            return null;
        }

        if(type == 1001){
            if(startPageOverlays != null && !startPageOverlays.isEmpty()){
                for(AdOverlay anOverlay : startPageOverlays){
                    if(anOverlay == null) continue;

                    String tmpKey = createKey(anOverlay);
                    if(TextUtils.equals(tmpKey, key)){
                        overlay = anOverlay;
                        break;
                    }
                }
            }
        }
        else{
            if(overlays != null){
                for(AdOverlay anOverlay : overlays){
                    if(anOverlay == null || anOverlay.getType() == null || type != anOverlay.getType()){
                        continue;
                    }
                    String tmpKey = createKey(anOverlay);
                    if(TextUtils.equals(tmpKey, key)){
                        overlay = anOverlay;
                        break;
                    }
                }
            }
        }
        return overlay;
    }

    /**
     * Writes the overlay's key as the current one for its type, skipping the write when it is
     * already stored. An overlay without a type is stored under 0.
     */
    private void updateCurrentShowAdKey(AdOverlay overlay){
        if(overlay == null){
            return;
        }

        String key = createKey(overlay);
        int type = overlay.getType() == null ? 0 : overlay.getType();

        String perKey = getCurrentShowAdKey(type);
        if (!TextUtils.isEmpty(perKey) && TextUtils.equals(perKey, key)) {
            //重复统计去除
            return;
        }
        putCurrentShowAdKey(type, key);
    }

    /**
     * True when no key is stored for the type or when the stored key differs from this overlay's
     * key. False for a null overlay.
     */
    private boolean isCurrentShowAdKeyChanged(AdOverlay overlay){
        boolean ifChanged = true;
        if(overlay == null){
            return  false;
        }

        int type = 0;
        if(overlay.getType() != null){
            type = overlay.getType();
        }

        String key = createKey(overlay);
        String currentKey = getCurrentShowAdKey(type);
        if(TextUtils.isEmpty(currentKey)){
            return ifChanged;
        }

        if(TextUtils.equals(currentKey, key)){
            ifChanged = false;
        }
        return ifChanged;
    }

    /**
     * Epoch milliseconds of the start time, or 0 when absent, so a missing start never delays an
     * overlay.
     */
    private long getStartTimeMillis(AdOverlay overlay) {
        long ret = 0;
        if (overlay != null) {
            ret = overlay.getStartTime() == null ? 0 : overlay.getStartTime().getTime();
        }
        return ret;
    }

    /**
     * Returns 0 when the end time is absent, which isOutsideTimeRange and isExpired treat as
     * already ended.
     */
    private long getEndTimeMillis(AdOverlay overlay) {
        long ret = 0;
        if (overlay != null) {
            ret = overlay.getEndTime() == null ? 0 : overlay.getEndTime().getTime();
        }
        return ret;
    }

    private int getSkipCountLimit(AdOverlay overlay) {
        int ret = 0;
        if (overlay != null) {
            ret = overlay.getSkipCount() == null ? 0 : overlay.getSkipCount();
        }
        return ret;
    }

    private int getEnterCountLimit(AdOverlay overlay) {
        int ret = 0;
        if (overlay != null) {
            ret = overlay.getEnterCount() != null ? overlay.getEnterCount() : 0;
        }
        return ret;
    }

    private int getMaxCountLimit(AdOverlay overlay) {
        int ret = 0;
        if (overlay != null) {
            ret = overlay.getMaxCount() != null ? overlay.getMaxCount() : 0;
        }
        return ret;
    }

    /**
     * Milliseconds, compared with currentTimeMillis gaps; 0 when absent.
     */
    private int getShowIntervalLimit(AdOverlay overlay) {
        int ret = 0;
        if (overlay != null) {
            ret = overlay.getShowInterval() == null ? 0 : overlay.getShowInterval();
        }
        return ret;
    }

    /**
     * An overlay is inside when start <= now < end. For example, with start 1,000 and end 5,000,
     * now 1,000 is inside and now 5,000 is outside. A null overlay has start and end 0, so it is
     * always outside.
     */
    private boolean isOutsideTimeRange(AdOverlay overlay) {
        long time = System.currentTimeMillis();
        long starTimeMillis = getStartTimeMillis(overlay);
        long endTimeMillis = getEndTimeMillis(overlay);

        if (time < starTimeMillis || time >= endTimeMillis) {
            return true;
        }
        return false;
    }

    /**
     * Checks only the end time. The start page worker uses it to drop ads whose time has run out.
     */
    private boolean isExpired(AdOverlay overlay) {
        long timeMillis = System.currentTimeMillis();
        return timeMillis >= getEndTimeMillis(overlay);
    }

    /**
     * 下载广告挂件图片
     */
    private void downloadOverlayImage(AdOverlay overlay) {
        // Skips when the remote URL or the local path is missing, or when the file already exists.
        // Otherwise it marks the overlay as downloading and starts an async download to the local
        // path.
        String data = getOverlayImageData(overlay);
        String[] arrays = getImagePaths(data);
        if (arrays == null || TextUtils.isEmpty(arrays[0]) || TextUtils.isEmpty(arrays[1])) {
            return;
        }
        File file = new File(arrays[1]);
        if (file.exists()) {
            return;
        }
        setDownloading(overlay, true);
        DownloadItem downloadItem = new DownloadItem(arrays[0], arrays[1], false, new OnDownloadListener() {
            private WeakReference<AdScreenMgr> ref = new WeakReference<>(AdScreenMgr.this);

            @Override
            public void onDownload(int resultCode, boolean isCache, Bitmap bitmap, String localPath) {
                AdScreenMgr mgr = ref.get();
                if (mgr == null) {
                    return;
                }
                // Clears the flag whatever resultCode says, so lockUpdate can start the download
                // again if the file is still missing.
                setDownloading(overlay, false);
            }

            @Override
            public void onProgress(String srcCodes, int totalBytes, int downloadedBytes) {

            }

            @Override
            public void onError(String msg, String e) {

            }
        });

        DownloadUtils.downloadAsync(downloadItem);
    }


    /**
     * Returns {remote URL, local file path}, or null for empty data. Data containing http is taken
     * as the URL itself and stored under Config.AD_SCREEN_DIR as the URL's MD5 plus the text from
     * its last dot, so a URL ending in .jpg gives AD_SCREEN_DIR/md5.jpg. If MD5 is unavailable,
     * the raw URL is appended instead. Other data is parsed as FileData and turned into a URL pair
     * fitted to the display size; both entries stay null if that yields nothing.
     */
    private String[] getImagePaths(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        String[] arrays = new String[2];
        if (data.contains("http")) {
            arrays[0] = data;
            int index = data.lastIndexOf('.');
            String ext = "";
            if (index >= 0) {
                ext = data.substring(index);
            }
            arrays[1] = Config.AD_SCREEN_DIR + File.separator;
            try {
                MD5Digest digest = new MD5Digest();
                arrays[1] += digest.md5crypt(data);
                arrays[1] += ext;
            } catch (NoSuchAlgorithmException e) {
                arrays[1] += data;
            }
        } else {
            FileData retFileData = FileDataUtils.createFileData(data);
            Point point = ScreenUtils.getDisplaySize(context);
            String[] retArray = ImageUrlUtil.getFitinImageUrl(retFileData, point.x, point.y, false);
            if (retArray != null) {
                arrays[0] = retArray[0];
                arrays[1] = retArray[1];
            }
        }
        return arrays;
    }

    /**
     * Resets the counters, last show times and downloading flags, both in memory and in prefs.
     * Removing the pull result makes isPullSucc read its default true. Overlays, current keys and
     * DAO rows stay, and commit() saves synchronously.
     */
    public void clearAdScreenLocalData() {
        //重置时间戳
        if (lastShowTimes != null) {
            lastShowTimes.clear();
        }
        //重置跳过次数
        if (skipedCounts != null) {
            skipedCounts.clear();
        }
        //重置展示次数
        if (showedCounts != null) {
            showedCounts.clear();
        }
        //重置进入次数
        if (enteredCounts != null) {
            enteredCounts.clear();
        }
        if (downloadingFlags != null) {
            downloadingFlags.clear();
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("ad_screen_pull_succ");
        editor.remove("ad_screen_showed_count");
        editor.remove("ad_screen_skiped_count");
        editor.remove("ad_screen_entered_count");
        editor.remove("ad_screen_last_show_time");
        editor.commit();
    }


    /**
     * 客户端获取预览广告
     */
    public int requestPreViewAd(long undeleted_aid, int typeFrom) {
        // Sends the display width and height along with the aid and typeFrom. The listener ignores
        // the reply, and the method returns the value runPostHttps returns.
        Point point = ScreenUtils.getDisplaySize(context);


        HashMap<String, Object> data = new HashMap<>();
        data.put("width", point.x);
        data.put("height", point.y);
        data.put("aid", undeleted_aid);
        data.put("typeFrom", typeFrom);

        DeviceInfo deviceInfo = BTDeviceInfoUtils.getDeviceInfo(BTEngine.singleton().getContext());
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object arg) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object arg, Bundle extarg) {

            }
        };

        String url = "/ad/preview/item/get";
        return mRPCClient.runPostHttps(url, data, deviceInfo, AdPreviewItemRes.class, listener);
    }

    /**
     * An overlay may show only if all five checks pass: inside its time window, past its show
     * interval, below its max show count, and below its skip and enter limits. A null overlay
     * fails the first check.
     */
    public boolean isOverlayValid(AdOverlay overlay){
        if(isOutsideTimeRange(overlay))
            return false;

        if(isShowIntervalLimited(overlay))
            return false;

        if(isShowLimitReached(overlay))
            return false;

        if(isSkipLimitReached(overlay))
            return false;

        if(isEnterLimitReached(overlay))
            return false;

        return true;
    }

    /**
     * Returns the first start page, in list order, that has an aid, passes isOverlayValid and has
     * an image file on disk with non-zero length. Returns null otherwise.
     */
    public AdOverlay findCanShowStartPage(){
        if(isStartPageEmpty())
            return null;

        AdOverlay retOverlay = null;
        for(int i = 0; i < startPageOverlays.size(); i++){
            AdOverlay overlay = startPageOverlays.get(i);
            if(overlay == null || overlay.getAid() == null){
                continue;
            }

            if(!isOverlayValid(overlay)){
                continue;
            }

            String imgPath = getAdScreenImagePath(overlay);
            if (!TextUtils.isEmpty(imgPath) && new File(imgPath).exists() && new File(imgPath).length() > 0) {
                retOverlay = overlay;
                break;
            }
        }
        return retOverlay;
    }

    /**
     * Like findCanShowStartPage, but it does not require an aid or a downloaded image. A null
     * entry simply fails isOverlayValid.
     */
    public AdOverlay findAvailableStartPage(){
        AdOverlay retOverlay = null;
        if(isStartPageEmpty())
            return null;

        for(int i = 0; i < startPageOverlays.size(); i++) {
            AdOverlay overlay = startPageOverlays.get(i);
            if(isOverlayValid(overlay)){
                retOverlay = overlay;
                break;
            }
        }
        return retOverlay;
    }

    public boolean isStartPageEmpty() {
        return startPageOverlays == null || startPageOverlays.isEmpty();
    }

    /**
     * Linear search by aid. Returns null when the list is empty or no overlay matches.
     */
    public AdOverlay getStartPageByAid(long aid) {
        if(startPageOverlays != null && !startPageOverlays.isEmpty()){
            for(AdOverlay overlay : startPageOverlays){
                if(overlay != null && overlay.getAid() != null && overlay.getAid() == aid){
                    return  overlay;
                }
            }
        }

        return null;
    }

    /**
     * The start page current key lives in its own preference and is read and written directly,
     * without a cache.
     */
    private void putCurrentShowStartPageKey(String key){
        prefs.edit().putString("current_show_ad_start_page_key", key).apply();
    }

    private String getCurrentShowStartPageKey(){
        return prefs.getString("current_show_ad_start_page_key", null);
    }

    private void clearCurrentShowStartPageKey(){
        prefs.edit().remove("current_show_ad_start_page_key").apply();
    }

    private void saveStartPageRefreshTime(){
        // Wall-clock time of the last successful refreshStartPage. getLastRefreshStartPageTime
        // returns 0 before the first one.
        prefs.edit().putLong("refresh_ad_start_page_time", System.currentTimeMillis()).apply();
    }

    public long getLastRefreshStartPageTime(){
        long lastStartPageTime = prefs.getLong("refresh_ad_start_page_time", 0);
        return lastStartPageTime;
    }

    /**
     * Fetches the start page list; while a request is pending, its id is returned and nothing is
     * sent. needShowAid is reset to Long.MIN_VALUE, the value the download callback treats as no
     * start page awaited. When ifLogTiming is set, the round-trip time measured with
     * elapsedRealtime is logged.
     */
    public int refreshStartPage(final boolean ifLogTiming) {
        if(pendingRequestId != 0){
            return pendingRequestId;
        }

        AdScreenActivity.needShowAid = Long.MIN_VALUE;
        DeviceInfo deviceInfo = BTDeviceInfoUtils.getDeviceInfo(context.getApplicationContext());
        final long currentTime = SystemClock.elapsedRealtime();
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int i, final int errCode, Object retObj) {
                // Cleared first, so a failed response still lets the next call send a new request.
                pendingRequestId = 0;
                if(ifLogTiming){
                    AdScreenActivity.logRequest(errCode == 0, SystemClock.elapsedRealtime() - currentTime);
                }

                if (errCode == 0) {
                    saveStartPageRefreshTime();
                    AdOverlayListRes res = (AdOverlayListRes) retObj;
                    if (res != null) {
                        List<AdOverlay> newOverlays = res.getOverlayList();
                        // Same aid-based difference as refreshAdScreen: dropped start pages lose
                        // their counters and cached image.
                        List<AdOverlay> deleteOverlays = filterNewStartPages(newOverlays);
                        if (deleteOverlays != null && !deleteOverlays.isEmpty()) {
                            for (AdOverlay overlay : deleteOverlays) {
                                if (overlay == null) {
                                    continue;
                                }
                                clearShowedCount(overlay);
                                clearEnteredCount(overlay);
                                clearLastShowTime(overlay);
                                clearSkipedCount(overlay);

                                if (overlay.getImgUrl() != null) {
                                    String data = overlay.getImgUrl().getImgData();
                                    String[] imgPaths = getImagePaths(data);
                                    if (imgPaths != null && imgPaths.length > 1) {
                                        BTFileUtils.deleteFile(imgPaths[1]);
                                    }
                                }
                            }
                        }

                        // Replaces only type 1001 rows, mirroring refreshAdScreen, which replaces
                        // all the others.
                        AdScreenOverlayDao.Instance().deleteByType(1001);
                        AdScreenOverlayDao.Instance().insertList(newOverlays);
                        startPageOverlays = newOverlays;
                        synchronized (AdScreenMgr.this) {
                            if(startPageQueue != null){
                                startPageQueue.clear();
                            }else {
                                startPageQueue = new ArrayList<>();
                            }
                        }

                        // Moves the first overlay that fails isOverlayValid to the end before
                        // queueing; because of the break, at most one overlay moves. For example,
                        // with A invalid and B, C valid, the queue is B, C, A. newOverlays is also
                        // startPageOverlays, so the stored order changes too.
                        if (newOverlays != null) {
                            ArrayList<AdOverlay> tmpList = new ArrayList<>();
                            for(AdOverlay anOverlay : newOverlays){
                                if(!isOverlayValid(anOverlay)){
                                    tmpList.add(anOverlay);
                                    break;
                                }
                            }
                            if(!tmpList.isEmpty()){
                                newOverlays.removeAll(tmpList);
                                newOverlays.addAll(tmpList);
                            }

                            synchronized (AdScreenMgr.this) {
                                startPageQueue.addAll(newOverlays);
                            }
                        }

                        // Cancels the old list's download in progress before the worker is started
                        // or continues with the refilled queue.
                        if(currentDownloadItem != null) {
                            currentDownloadItem.cancel();
                        }

                        startDownloadingStartPages();
                    }
                }

                // Notifies listeners on the main handler under the request URL name, with the
                // error code in arg1 (-2 is reported as 0) and the request id in the data bundle.
                // This runs on success and failure alike.
                final Message msg = new Message();
                if(errCode == -2){
                    msg.arg1  = 0;
                }else{
                    msg.arg1 = errCode;
                }
                msg.getData().putInt("requestId", i);
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BTEngine.singleton().getMessageLooper().sendMessage("/ad/overlay/list/get/v2", msg);
                    }
                });
            }

            @Override
            public void afterResponse(int requestId, int rc, Object arg, Bundle extarg) {

            }
        };

        String url = "/ad/overlay/list/get/v2";
        pendingRequestId = mRPCClient.runPostHttps(url, null, deviceInfo, AdOverlayListRes.class, listener);
        return pendingRequestId;
    }

    /**
     * Starts a single worker thread unless startPageRunnable shows that one is already running.
     * The worker takes start pages from the head of startPageQueue and fetches their images one at
     * a time. When the queue is empty, it clears startPageRunnable and exits under the same lock,
     * so a later call either sees a running worker that will consume newly queued items or starts
     * a fresh one.
     */
    private synchronized void startDownloadingStartPages(){
        if(startPageRunnable == null){
            startPageRunnable = new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        AdOverlay overlay = null;
                        synchronized (AdScreenMgr.this) {
                            if(startPageQueue == null || startPageQueue.isEmpty()){
                                startPageRunnable = null;
                                break;
                            }

                            // The empty check and remove(0) run under the same lock.
                            try{
                                overlay = startPageQueue.remove(0);
                            }catch (IndexOutOfBoundsException e){

                            }
                        }

                        // Null, aid-less and ended start pages are dropped without a broadcast.
                        if(overlay == null || overlay.getAid() == null || isExpired(overlay)){
                            continue;
                        }

                        String data = getOverlayImageData(overlay);
                        String[] arrays = getImagePaths(data);
                        // With no URL pair, the aid is reported as finished with downloaded false
                        // and time 0, so listeners still hear about it.
                        if (arrays == null || TextUtils.isEmpty(arrays[0]) || TextUtils.isEmpty(arrays[1])) {
                            BTEngine.singleton().getBroadcastMgr()
                                    .sendAdStartPageDownloadFinish(overlay.getAid(), 0, false);
                            continue;
                        }
                        File file = new File(arrays[1]);
                        // A cached image needs no download and no broadcast.
                        if (file.exists()) {
                            continue;
                        }

                        // currentDownloadItem is set while the item runs, so refreshStartPage can
                        // cancel it.
                        AdStartPageDownloadItem item = new AdStartPageDownloadItem(overlay, arrays[0], arrays[1]);
                        currentDownloadItem = item;
                        item.run();
                        currentDownloadItem = null;
                    }
                }
            };
            Thread thread = new Thread(startPageRunnable);
            thread.start();
        }
    }


    /**
     * 获得差集: 本地启动页 - overlays, 即服务器已经不存在、需要删除的启动页
     *
     * @param overlays 服务器返回的启动页
     * @return
     */
    private List<AdOverlay> filterNewStartPages(List<AdOverlay> overlays) {
        List<AdOverlay> deleteAids = null;
        // Same aid-based difference as filterNewOverlays, taken against startPageOverlays.
        if (overlays == null) {
            return null;
        }
        if (startPageOverlays != null && startPageOverlays.size() > 0) {
            deleteAids = new ArrayList<>();
            for (int i = 0; i < startPageOverlays.size(); i++) {
                AdOverlay overlay = startPageOverlays.get(i);
                if (overlay != null && !containsAid(overlays, overlay)) {
                    deleteAids.add(overlay);
                }
            }
        }
        return deleteAids;
    }


    /**
     * Wraps one start page image download, timed from run(). Its callback coordinates with
     * AdScreenActivity through needShowAid and broadCastLock.
     */
    public static class AdStartPageDownloadItem implements Runnable{
        private long startTime;
        private OnDownloadListener listener;
        private DownloadItem downloadItem;
        private AdOverlay overlay;

        AdStartPageDownloadItem(final AdOverlay overlay, String url, String path){
            this.overlay = overlay;
            listener = new OnDownloadListener() {

                @Override
                public void onDownload(int resultCode, boolean isCache, Bitmap bitmap, String localPath) {
                    // A missing aid is reported as -1.
                    long aid = overlay.getAid() != null ? overlay.getAid() : -1;
                    long downloadTime = SystemClock.elapsedRealtime() - startTime;
                    // The finish broadcast is sent only while some start page is awaited, that is,
                    // while needShowAid is not the Long.MIN_VALUE value. The thread then waits up
                    // to 1000 ms on broadCastLock, returns early if notified, and skips the wait
                    // if needShowAid was reset in the meantime.
                    if(AdScreenActivity.needShowAid != Long.MIN_VALUE){
                        boolean downloaded = resultCode == 0;
                        BTEngine.singleton().getBroadcastMgr()
                                .sendAdStartPageDownloadFinish(aid, downloadTime, downloaded);
                        synchronized (AdScreenActivity.broadCastLock){
                            try {
                                if(AdScreenActivity.needShowAid != Long.MIN_VALUE){
                                    AdScreenActivity.broadCastLock.wait(1000);//等待监听完成
                                }
                            } catch (Exception e) {
                            }
                        }
                    }

                    // If this download is the awaited one, the Long.MIN_VALUE value is restored
                    // first, so the result is logged once. A show is logged when resultCode is 0
                    // and a download failure otherwise.
                    if(aid == AdScreenActivity.needShowAid && aid != Long.MIN_VALUE){
                        AdScreenActivity.needShowAid = Long.MIN_VALUE;
                        if(resultCode == 0){
                            AdScreenActivity.logAdScreenShow(overlay, downloadTime, false);
                        }else{
                            AdScreenActivity.logAdScreenDownloadFail(overlay);
                        }
                    }
                }

                @Override
                public void onProgress(String url, int downloadedBytes, int totalBytes) {

                }

                @Override
                public void onError(String url, String error) {
                    // Errors are only logged here.
                    BTLog.w("AdScreenMgr", "AdStartPageDownload Error:" + url +" " + error);
                }
            };

            downloadItem = new DownloadItem(url, path, false, listener);
        }

        @Override
        public void run(){
            if(downloadItem != null) {
                // startTime is set just before the download starts, so the time measured in
                // onDownload begins at the download itself.
                startTime = SystemClock.elapsedRealtime();
                downloadItem.download();
            }
        }

        /**
         * Stops the underlying DownloadItem; refreshStartPage calls this when a new list arrives.
         */
        public void cancel(){
            downloadItem.cancel();
        }
    }

}
