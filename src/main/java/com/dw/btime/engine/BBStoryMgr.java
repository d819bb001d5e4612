/*
 * Manages story tips, story data, templates and photo locations for each bid. It combines
 * in-memory caches, SharedPreferences and DAO tables with HTTPS requests sent through mRPCClient.
 * Tips are read from memory first and then from the tip DAO, while request callbacks write server
 * results into the DAOs and caches that later getters read. A tip can also be built locally from
 * an activity once saveBBStoryLocalActId has recorded a matching local id; its stored
 * tip-to-activity relation (when that activity id is positive) then stops requestTip from storing
 * a server tip over it. Template visibility is a bit mask indexed by the last digit of an mp3
 * title, and init must run before any preference-backed call.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.bravero.webser.bbstory.api.BBStoryActivityItem;
import com.bravero.webser.bbstory.api.BBStoryDataRes;
import com.dw.btime.dto.bbstory.BBStoryTemplateInfoListRes;
import com.bravero.webser.bbstory.api.FileClip;
import com.bravero.webser.bbstory.api.TemplateInfo;
import com.dw.btime.dto.commons.LocationInfoDTO;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.timelinetip.ActivityTip;
import com.dw.btime.dto.timelinetip.BBStoryTip;
import com.dw.btime.dto.timelinetip.TimeLineTipInfoRes;
import com.dw.btime.engine.dao.BBStoryDataDao;
import com.dw.btime.engine.dao.BBStoryTemplateDao;
import com.dw.btime.engine.dao.BBStoryTipDao;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BBStoryMgr extends BaseMgr {

    /**
     * Holds the show-time, tip-to-activity relation and last-closed keys; it is created in init,
     * so every method that uses it needs init to have run first.
     */
    private SharedPreferences prefs;
    
    /**
     * Bits 0, 2 and 6 are set, so isTemplateVisible accepts titles ending in 1, 3 or 7 under this
     * status (1 << 2 = 4 and 69 & 4 = 4 for "3").
     */
    public static final int DEFAULT_TEMPLATE_STATUS = 0b01000101;
    /**
     * Sent as the version parameter of every request made here, and used to filter the templates
     * read back from BBStoryTemplateDao.
     */
    public static final int BBSTORY_SUPPORT_VERSION = 14;
    
    /**
     * Memory layer in front of BBStoryTipDao, keyed by bid; it is created lazily and set back to
     * null by deleteAll.
     */
    private LongSparseArray<BBStoryTip> memoryTips;
    /**
     * Maps a "latitude_longitude" key built by locationKey to a city name; filled by
     * checkPhotoLocation and saveLocationToCache.
     */
    private ArrayMap<String, String> locationCache;
    /**
     * Id returned by the latest location request from checkPhotoLocation, or 0 when that call sent
     * no request.
     */
    private int locationRequestId = 0;
    
    /**
     * In-memory only map from bid to local activity id; a missing entry reads as Long.MIN_VALUE.
     */
    private LongSparseArray<Long> localActIds;
    
    /**
     * Event template responses keyed by event id, filled only by requestEventTemplateList's
     * callback and never persisted.
     */
    private LongSparseArray<BBStoryTemplateInfoListRes> eventTemplateLists = new LongSparseArray<BBStoryTemplateInfoListRes>();
    
    protected BBStoryMgr() {
        super("RPC-BBStoryMgr");
    }
    
    @Override
    void init(Context context) {
        super.init(context);
        
        prefs = context.getSharedPreferences("BBStoryMgr", Context.MODE_PRIVATE);
        locationCache = new ArrayMap<>();
    }
    
    @Override
    void releaseClient() {
        super.releaseClient();
    }

    /**
     * The value saved here is what createLocalTip compares against; a later save for the same bid
     * replaces it.
     */
    public void saveBBStoryLocalActId(long bid, long localActId) {
        if (localActIds == null) {
            localActIds = new LongSparseArray<>();
        }
        localActIds.put(bid, localActId);
    }

    public long getBBStoryLocalActId(long bid) {
        if (localActIds != null) {
            // Long.MIN_VALUE is the "nothing saved" sentinel, also returned before the first save
            // has created the map.
            return localActIds.get(bid, Long.MIN_VALUE);
        }
        return Long.MIN_VALUE;
    }

    public void saveTipShowTime(long bid, long tipId, long time) {
        // Key format is "<bid>_<tipId>_ShowTime", for example bid 5 and tip 7 give "5_7_ShowTime";
        // getTipShowTime returns -1 when it is absent.
        prefs.edit().putLong("" + bid + "_" + tipId + "_ShowTime", time).apply();
    }
    
    public long getTipShowTime(long bid, long tipId) {
        return prefs.getLong("" + bid + "_" + tipId + "_ShowTime", -1);
    }
    
    public void relateTipAndActivity(long bid, long tipId, long activityId) {
        // Turns both ids into strings so the long and String overloads build the same key, for
        // example "5_7_relate".
        relateTipAndActivity("" + bid, "" + tipId, activityId);
    }
    
    public void relateTipAndActivity(String bid, String tipId, long activityId) {
        prefs.edit().putLong(bid + "_" + tipId + "_relate", activityId).apply();
    }
    
    public long getRelativeActivity(long bid, long tipId) {
        return getRelativeActivity("" + bid, "" + tipId);
    }
    
    public long getRelativeActivity(String bid, String tipId) {
        // Returns -1 when no activity was related; requestTip only treats values above 0 as a
        // relation.
        return prefs.getLong(bid + "_" + tipId + "_relate", -1);
    }

    public void deleteMemoryCache() {
        if (memoryTips != null) {
            memoryTips.clear();
        }
    }

    /**
     * Wipes every preference key (show times, relations, last-closed ids) and the in-memory maps;
     * tip, data and template DAO rows are left in place.
     */
    public void clearAll() {
        prefs.edit().clear().apply();
        deleteMemoryCache();
        if (localActIds != null) {
            localActIds.clear();
        }
        if (locationCache != null) {
            locationCache.clear();
        }
    }

    public void setLastCloseTipId(long bid, long tipId) {
        // Key is "<bid>_close"; getLastCloseTipId returns -1 when nothing was stored.
        prefs.edit().putLong(String.valueOf(bid) + "_close", tipId).apply();
    }

    public long getLastCloseTipId(long bid) {
        return prefs.getLong(String.valueOf(bid) + "_close", -1);
    }

    /**
     * Looks up the old tip in memory, or in the DAO if memory has none, before deleting it, so its
     * id can still be read afterwards. The id is saved as the last closed tip only when it is
     * non-null and non-zero, so removing a local tip (id 0) leaves the last-closed value
     * unchanged.
     */
    public void deleteTip(long bid) {
        BBStoryTip oldTip = null;
        if (memoryTips != null) {
            oldTip = memoryTips.get(bid);
            memoryTips.remove(bid);
        }
        if (oldTip == null) {
            oldTip = BBStoryTipDao.Instance().queryTip(bid);
        }

        BBStoryTipDao.Instance().deleteTip(bid);
        if (oldTip != null && oldTip.getTipId() != null && oldTip.getTipId() != 0L) {
            setLastCloseTipId(bid, oldTip.getTipId());
        }
    }

    /**
     * Reads through memory first and then the DAO, caching a DAO hit in memoryTips (creating the
     * map if needed); returns null when neither holds a tip for the bid.
     */
    public BBStoryTip getTip(long bid) {
        BBStoryTip tip = null;
        if (memoryTips != null) {
            tip = memoryTips.get(bid);
        }
        if (tip == null) {
            tip = BBStoryTipDao.Instance().queryTip(bid);
            if (tip != null) {
                if (memoryTips == null) {
                    memoryTips = new LongSparseArray<>();
                }
                memoryTips.put(bid, tip);
            }
        }
        return tip;
    }

    /**
     * Acts only when a local id was saved for this bid and equals localActId; if the map is empty,
     * the ids differ, or the activity cannot be found, nothing happens.
     */
    public void createLocalTip(long bid, long localActId, long activityId) {
        if (localActIds != null && localActIds.size() != 0) {
            long id = localActIds.get(bid, Long.MIN_VALUE);
            if (id == localActId && id != Long.MIN_VALUE) {
                Activity activity = BTEngine.singleton().getActivityMgr().findActivity(bid, activityId);
                if (activity == null)
                    return;
                // Only an activity with an item picked for 1000 gets a tip; empty item data gives
                // story type 0, and non-empty data is parsed as BBStoryActivityItem.
                ActivityItem item = Utils.getActiItem(activity.getItemList(), 1000);
                if (item != null) {
                    String data = item.getData();
                    if (TextUtils.isEmpty(data)) {
                        createTipForActivity(bid, activity, 0);
                    } else {
                        BBStoryActivityItem ai = null;
                        try {
                            // A parse failure is only logged and leaves ai null, which falls
                            // through to story type 0 below.
                            ai = (GsonUtil.createGson()).fromJson(data, BBStoryActivityItem.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (ai != null) {
                            // Story type 2 is carried into the tip; a null or any other value
                            // becomes 0.
                            if (ai.getStoryType() != null
                                    && ai.getStoryType() == 2) {
                                createTipForActivity(bid, activity, 2);
                            } else {
                                createTipForActivity(bid, activity, 0);
                            }
                        } else {
                            createTipForActivity(bid, activity, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a local tip with id 0 that expires at the end of the current day, and stores it only
     * if the activity has a thumbnail item.
     */
    private void createTipForActivity(long bid, Activity activity, int storyType) {
        if (activity == null) {
            return;
        }
        // Clears the last-closed id for the bid; deleteTip below can overwrite it with the id of
        // the tip being replaced.
        setLastCloseTipId(bid, -1);
        BBStoryTip tip = new BBStoryTip();
        tip.setDisplayPriority(9999);
        tip.setBid(bid);
        // Id 0 marks a local tip; the relation saved below is stored under this id, under the key
        // "<bid>_0_relate".
        tip.setTipId(0L);
        tip.setTemplateVersion(14);
        // The end time is today at 23:59:59 in the device's local time zone.
        Date date = new Date();
        date.setHours(23);
        date.setMinutes(59);
        date.setSeconds(59);
        tip.setEndTime(date);
        tip.setStoryType(storyType);
        ActivityItem thumbItem = Utils.getActiItem(activity.getItemList(), 1);
        // Without a thumbnail item nothing is deleted or stored, so any existing tip for the bid
        // stays.
        if (thumbItem != null) {
            tip.setThumb(thumbItem.getData());
            // Deleting first removes the cached and stored tip for this bid before the new one is
            // inserted. The relation written next is what makes requestTip skip server tips while
            // this local tip is in the DAO.
            deleteTip(bid);
            relateTipAndActivity(bid, tip.getTipId(), activity.getActid());
            BBStoryTipDao.Instance().insert(tip);
            // If memoryTips was never created, the next getTip call loads this tip from the DAO
            // instead.
            if (memoryTips != null) {
                memoryTips.put(bid, tip);
            }
        }
    }

    /**
     * Clears tips for every bid from memory and the DAO; preference keys such as relations and
     * last-closed ids are kept.
     */
    public void deleteAll() {
        if (memoryTips != null) {
            memoryTips.clear();
            memoryTips = null;
        }
        BBStoryTipDao.Instance().deleteAll();
    }

    public List<TemplateInfo> getTemplates() {
        // Returns only the stored templates that match BBSTORY_SUPPORT_VERSION.
        return BBStoryTemplateDao.Instance().queryTemplateInfoList(BBSTORY_SUPPORT_VERSION);
    }

    public List<TemplateInfo> getTemplates(int type) {
        return BBStoryTemplateDao.Instance().queryTemplateInfoList(BBSTORY_SUPPORT_VERSION, type);
    }

    /**
     * Fetches timeline tip info for a bid and returns the request id from runGetHttps; the story
     * tip is stored in the DAO in onResponse and cached in memory in afterResponse.
     */
    public int requestTip(final long bid, boolean localActEnable) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bid", bid);
        params.put("version", BBSTORY_SUPPORT_VERSION);
        params.put("androidApiLevel", Build.VERSION.SDK_INT);
        // The local parameter is sent only when localActEnable is true.
        if (localActEnable) {
            params.put("local", 0);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            // Carries whether onResponse stored a story tip over to afterResponse, which caches
            // the tip only in that case.
            boolean hasTip = false;
            @Override
            public void onResponse(int apiid, int status, Object data) {
                if (status == 0) {
                    hasTip = false;
                    TimeLineTipInfoRes res = (TimeLineTipInfoRes) data;
                    if (res != null && res.getInfo() != null) {
                        BBStoryTip tip = res.getInfo().getBbStoryTip();
                        if (tip != null && tip.getTipId() != null) {
                            // If the stored tip has a related activity id above 0, such as a local
                            // tip from createTipForActivity, the server tip is dropped and hasTip
                            // stays false.
                            BBStoryTip oldTip = BBStoryTipDao.Instance().queryTip(bid);
                            if (oldTip != null && oldTip.getTipId() != null) {
                                long actId = getRelativeActivity(bid, oldTip.getTipId());
                                if (actId > 0) {
                                    return;
                                }
                            }
                            hasTip = true;
                            // An update that touches no rows means the tip is new, so it is
                            // inserted instead.
                            if (BBStoryTipDao.Instance().update(tip) <= 0) {
                                BBStoryTipDao.Instance().insert(tip);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int apiid, int status, Object data, Bundle bd) {
                if (status == 0) {
                    TimeLineTipInfoRes res = (TimeLineTipInfoRes) data;
                    if (res != null && res.getInfo() != null) {
                        ActivityTip activityTip = res.getInfo().getActivityTip();
                        // The activity tip is forwarded on every successful response that has
                        // info, even when it is null or the story tip was skipped.
                        BTEngine.singleton().getActivityMgr().addTimelineTips(bid, activityTip);
                        if (hasTip) {
                            BBStoryTip tip = res.getInfo().getBbStoryTip();
                            cacheTip(tip);
                        }
                    }
                }
            }
        };
        // The return value is the request id, which callers can match against later responses.
        return mRPCClient.runGetHttps("/timeline/tip/info/get", params, TimeLineTipInfoRes.class, listener, null);
    }

    /**
     * A tip with a null bid is cached under key 0; any earlier entry for that bid is removed
     * first.
     */
    private void cacheTip(BBStoryTip tip) {
        if (tip != null) {
            if (memoryTips == null) {
                memoryTips = new LongSparseArray<BBStoryTip>();
            }
            long bid = tip.getBid() == null ? 0 : tip.getBid();
            memoryTips.remove(bid);
            memoryTips.put(bid, tip);
        }
    }

    /**
     * Fetches story data by sid and secret. When sid is negative or secret is empty it returns 0
     * and sends no request.
     */
    public int requestBBStoryData(final long sid, final String secret) {
        if (sid < 0 || TextUtils.isEmpty(secret)) {
            return 0;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sid", sid);
        params.put("secret", secret);
        params.put("version", BBSTORY_SUPPORT_VERSION);
        params.put("androidApiLevel", Build.VERSION.SDK_INT);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int apiid, int status, Object data) {
                if (status == 0) {
                    BBStoryDataRes res = (BBStoryDataRes) data;
                    if (res != null) {
                        // Deleting before inserting leaves exactly the latest response stored for
                        // this sid.
                        BBStoryDataDao.Instance().deleteBBStoryData(sid);
                        BBStoryDataDao.Instance().insertBBStoryData(sid, res);
                        if (res.getBbStoryData() != null && res.getBbStoryData().getTemplateInfo() != null) {
                            TemplateInfo templateInfo = res.getBbStoryData().getTemplateInfo();
                            if (templateInfo.getTmpId() != null) {
                                TemplateInfo oldTemplateInfo = BBStoryTemplateDao.Instance().queryTemplateInfo(templateInfo.getTmpId());
                                // A template already in the DAO keeps its stored thumb; a new one
                                // is inserted with its thumb set to null.
                                if (oldTemplateInfo != null) {
                                    templateInfo.setThumb(oldTemplateInfo.getThumb());
                                    BBStoryTemplateDao.Instance().updateTemplateInfo(templateInfo);
                                } else {
                                    templateInfo.setThumb(null);
                                    BBStoryTemplateDao.Instance().insertTemplateInfo(templateInfo);
                                }
                            }
                            // Only a custom file type of 2 triggers location lookups for the
                            // template's clips.
                            if (templateInfo.getFileCustomType() != null
                                    && templateInfo.getFileCustomType() == 2) {
                                checkPhotoLocation(templateInfo);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int apiid, int status, Object data, Bundle bd) {
            }
        };
        return mRPCClient.runGetHttps("/bbstory/get/by/id", params, BBStoryDataRes.class, listener, null);
    }

    /**
     * Callers can compare this id with a location response's id; it is 0 when checkPhotoLocation
     * found nothing to request, or after resetLocationRequestId.
     */
    public int getLocationRequestId() {
        return locationRequestId;
    }

    public void resetLocationRequestId() {
        locationRequestId = 0;
    }

    public void checkPhotoLocation(TemplateInfo templateInfo) {
        // A null template, a null clip list or an empty clip list returns early and leaves
        // locationRequestId unchanged.
        if (templateInfo == null || templateInfo.getFileClipList() == null || templateInfo.getFileClipList().isEmpty()) {
            return;
        }
        checkPhotoLocation(templateInfo.getFileClipList());
    }

    /**
     * Precondition: fileClipList is non-null, which the TemplateInfo overload ensures. Each clip's
     * coordinates are cached with the file's city name when it has one; otherwise they are batched
     * into a single location request, whose id replaces locationRequestId.
     */
    public void checkPhotoLocation(List<FileClip> fileClipList) {
        List<LocationInfoDTO> locationList = new ArrayList<>();
        for (FileClip clip : fileClipList) {
            if (clip != null && !TextUtils.isEmpty(clip.getFile())) {
                FileData fileData = FileDataUtils.createFileData(clip.getFile());
                if (fileData != null) {
                    // A file without GPS info keeps 0 and 0, so it is cached or requested under
                    // the key "0.0_0.0".
                    double latitude = 0, longtitude = 0;
                    String gpsInfo = fileData.getGpsInfo();
                    if (!TextUtils.isEmpty(gpsInfo)) {
                        try {
                            JSONObject json = new JSONObject(gpsInfo);
                            String latiR = json.optString("latiR");
                            String longR = json.optString("longR");
                            String latitudeString = json.optString("lati");
                            String longitudeString = json.optString("long");
                            // The JSON holds rational latitude and longitude strings with their
                            // reference values, which Utils converts to decimal degrees.
                            latitude = Utils.convertRationalLatLonToDouble(latitudeString, latiR);
                            longtitude = Utils.convertRationalLatLonToDouble(longitudeString, longR);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A clip whose GPS JSON cannot be parsed is skipped entirely: it is
                            // neither cached nor requested.
                            continue;
                        }
                    }
                    boolean needCheck = true;
                    if (fileData.getExtInfo() != null && fileData.getExtInfo().getLocationInfo() != null) {
                        String cityName = fileData.getExtInfo().getLocationInfo().getCityName();
                        // A known city name means no request is needed; the name is cached under
                        // the clip's coordinates.
                        if (cityName != null) {
                            needCheck = false;
                            locationCache.put(locationKey(latitude, longtitude), cityName);
                        }
                    }
                    if (needCheck) {
                        LocationInfoDTO info = new LocationInfoDTO();
                        info.setLatitude(latitude);
                        info.setLongitude(longtitude);
                        locationList.add(info);
                    }
                }
            }
        }
        // An empty batch sets the id to 0, so a previous request's id is no longer reported.
        if (!locationList.isEmpty()) {
            locationRequestId = BTEngine.singleton().getCommonMgr().requestLocationInfo(locationList);
        } else {
            locationRequestId = 0;
        }
    }

    public void saveLocationToCache(double latitude, double longitude, String cityName) {
        // Empty city names are not stored, so getLocation keeps returning null for those
        // coordinates.
        if (locationCache != null && !TextUtils.isEmpty(cityName)) {
            locationCache.put(locationKey(latitude, longitude), cityName);
        }
    }

    @Nullable
    public String getLocation(double latitude, double longitude) {
        if (locationCache != null) {
            return locationCache.get(locationKey(latitude, longitude));
        }
        return null;
    }

    private String locationKey(double latitude, double longitude) {
        // Uses Java's default double-to-string form, for example 31.2 and 121.5 give "31.2_121.5".
        return latitude + "_" + longitude;
    }

    /**
     * Fetches the full template list, stores it in BBStoryTemplateDao and preloads each template's
     * loading and producing pictures; it returns the request id.
     */
    public int requestTemplateList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("version", BBSTORY_SUPPORT_VERSION);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int apiid, int status, Object data) {
                if (status == 0) {
                    BBStoryTemplateInfoListRes res = (BBStoryTemplateInfoListRes) data;
                    // An empty or missing list leaves the stored templates untouched and preloads
                    // nothing.
                    if (res.getTemplateInfoList() != null && !res.getTemplateInfoList().isEmpty()) {
                        BBStoryTemplateDao.Instance().insertTemplateInfoList(res.getTemplateInfoList());
                        List<TemplateInfo> templateInfoList = res.getTemplateInfoList();
                        if (templateInfoList != null && !templateInfoList.isEmpty()) {
                            for (TemplateInfo info : templateInfoList) {
                                if (info != null && info.getMaterial() != null) {
                                    String loadingPicture = info.getMaterial().getLoadingPicture();
                                    String producingPicture = info.getMaterial().getProducingPicture();
                                    preloadImages(loadingPicture, producingPicture);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int apiid, int status, Object data, Bundle bd) {
            }
        };
        return mRPCClient.runGetHttps("/bbstory/template/list/get", params, BBStoryTemplateInfoListRes.class, listener, null);
    }

    /**
     * The first call only records the current time; later calls delete the story cache folder once
     * at least 3 days (259,200,000 ms) have passed, then record the time again.
     */
    public void clearResource() {
        long lastCleanTime = BTEngine.singleton().getConfig().getLastBBStoryCleanTime();
        if (lastCleanTime == 0) {
            BTEngine.singleton().getConfig().setLastBBStoryCleanTime(System.currentTimeMillis());
        } else if (System.currentTimeMillis() - lastCleanTime >= 3 * 24 * 60 * 60 * 1000) {
            BTFileUtils.deleteFileOrFolder(Config.getBBStoryCachePath());
            BTEngine.singleton().getConfig().setLastBBStoryCleanTime(System.currentTimeMillis());
        }
    }

    /**
     * Returns true only when the story type is exactly 2; a null template or a null type gives
     * false.
     */
    public static boolean isNewYearMv(TemplateInfo templateInfo) {
        if (templateInfo != null && templateInfo.getStoryType() != null) {
            return templateInfo.getStoryType() == 2;
        }
        return false;
    }

    /**
     * Builds the mask that isTemplateVisible tests. When open, every bit for indices 1 through 9
     * is set; otherwise bits for indices 1 and 3 are always set, plus the index named by the
     * title's last digit.
     */
    public static int getTemplateVisibleStatus(boolean isOpen, String mp3Path) {
        if (isOpen) {
            return 0b11111111111111111111;
        }
        if (TextUtils.isEmpty(mp3Path)) {
            return DEFAULT_TEMPLATE_STATUS;
        }
        String title = BTFileUtils.getTitleByFilename(mp3Path);
        if (TextUtils.isEmpty(title)) {
            return DEFAULT_TEMPLATE_STATUS;
        }
        // For example "song5" gives 0b00010101, which is indices 1, 3 and 5, so the current mp3
        // stays visible; '1', '3', '8', '9' and non-digits fall to 0b00000101.
        char c = title.charAt(title.length() - 1);
        switch (c) {
            case '2':
                return 0b00000111;
            case '4':
                return 0b00001101;
            case '5':
                return 0b00010101;
            case '6':
                return 0b00100101;
            case '7':
                return 0b01000101;
            default:
                return 0b00000101;
        }
    }

    /**
     * Parses the last character of the mp3 title as an index from 1 to 9 and tests bit index-1 of
     * status; an empty path or title, a non-digit, or '0' gives false.
     */
    public static boolean isTemplateVisible(int status, String mp3Path) {
        if (TextUtils.isEmpty(mp3Path)) {
            return false;
        }
        String title = BTFileUtils.getTitleByFilename(mp3Path);
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        String s = "";
        char c = title.charAt(title.length() - 1);
        s += c;
        int index = -1;
        try {
            index = Integer.valueOf(s);
        } catch (Exception ex) {
            return false;
        }
        if (index <= 0) {
            return false;
        } else {
            // The shift binds tighter than &, so "x3" with status 0b101 tests 0b101 & 0b100, which
            // is non-zero and gives true.
            return (status & 1 << (index - 1)) > 0 ? true : false;
        }
    }

    /**
     * Truncates by weight: code points 65 to 122 (letters, plus the few symbols between Z and a)
     * and digits count 1, and any other character counts 2. Copying stops once the count reaches
     * charCount; a null str throws.
     */
    public static String subStr(String str, int charCount) {
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        int count = 0;
        for (int i = 0; i < chars.length && count < charCount; i++) {
            char c = chars[i];
            if (c > 64 && c < 123) {               // A-Z a-z
                sb.append(String.valueOf(c));
                count++;
            } else if (Character.isDigit(c)) {     // 0-9
                sb.append(String.valueOf(c));
                count++;
            } else {                               // 中文
                sb.append(String.valueOf(c));
                count += 2;
            }
        }
        // The ellipsis is added only when something was cut, for example "ab中文cd" with charCount 4
        // gives "ab中..." (counts 1, 2, then 4); an empty result gets none.
        if (sb.length() > 0 && sb.length() < str.length()) {
            sb.append("...");
        }
        return sb.toString();
    }
    
    @Nullable
    public List<TemplateInfo> getEventMvTemplates(long eventId) {
        if (eventTemplateLists != null) {
            BBStoryTemplateInfoListRes res = eventTemplateLists.get(eventId);
            if (res != null) {
                return res.getTemplateInfoList();
            }
        }
        return null;
    }
    
    /**
     * Requests templates for one event id (from = 1, tid = eventId). The response is kept only in
     * eventTemplateLists, not in the template DAO, and its pictures are preloaded.
     */
    public int requestEventTemplateList(final long eventId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("version", BBSTORY_SUPPORT_VERSION);
        params.put("from", 1);
        params.put("tid", eventId);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int apiid, int status, Object data) {
                if (status == 0) {
                    BBStoryTemplateInfoListRes res = (BBStoryTemplateInfoListRes)data;
                    if (res != null) {
                        if (eventTemplateLists == null) {
                            eventTemplateLists = new LongSparseArray<>();
                        }
                        // A newer response for the same event id replaces the previous one.
                        eventTemplateLists.put(eventId, res);
                        List<TemplateInfo> templateInfoList = res.getTemplateInfoList();
                        if (templateInfoList != null && !templateInfoList.isEmpty()) {
                            for (TemplateInfo info : templateInfoList) {
                                if (info != null && info.getMaterial() != null) {
                                    String loadingPicture = info.getMaterial().getLoadingPicture();
                                    String producingPicture = info.getMaterial().getProducingPicture();
                                    preloadImages(loadingPicture, producingPicture);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int apiid, int status, Object data, Bundle bd) {

            }
        };
        return mRPCClient.runGetHttps("/bbstory/template/list/get", params, BBStoryTemplateInfoListRes.class, listener, null);
    }

    @SuppressWarnings("unchecked")
	private void preloadImages(String loadingPicture, String producingPicture) {
        if (!TextUtils.isEmpty(loadingPicture)) {
            FileItem fileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
            // A value containing "http" is loaded as a URL; anything else is passed as gson data.
            if (loadingPicture.contains("http")) {
                fileItem.url = loadingPicture;
            } else {
                fileItem.gsonData = loadingPicture;
            }
            fileItem.fitType = 1;

            BTImageLoader.loadImage((android.app.Activity) null, fileItem, new SimpleITarget() {
				@Override
				public void loadResult(Object url, int resultCode) {
				}
			});
        }
        if (!TextUtils.isEmpty(producingPicture)) {
            FileItem fileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
            if (producingPicture.contains("http")) {
                fileItem.url = producingPicture;
            } else {
                fileItem.gsonData = producingPicture;
            }
            fileItem.fitType = 1;
            BTImageLoader.loadImage((android.app.Activity) null, fileItem, new SimpleITarget() {
				@Override
				public void loadResult(Object url, int resultCode) {	
				}
			});
        }        
    }
}
