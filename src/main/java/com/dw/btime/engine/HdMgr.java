/*
 * Wraps the backend endpoints for paired hardware devices and the real-time messages exchanged
 * with them, and caches what comes back. HTTP calls go through mRPCClient; their listeners store
 * each parsed response in a map keyed by hdUid, themeType or themeId, and most maps are also
 * written as JSON to the bindPrefs SharedPreferences file. The matching getters reload a map from
 * prefs when it is null or empty in memory. Device commands take a separate path: sendAISMqttMsg
 * gives each one a request id and arms a timeout on mHandler, and processMsg or
 * processMsgForStatus cancels that timeout when the reply arrives, updates the device caches and
 * forwards the reply through the engine's message looper. clearCache wipes bindPrefs and most
 * in-memory maps, while settingsPrefs keeps per-device playback settings.
 */
package com.dw.btime.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.dw.btime.MyApplication;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.commons.SelfButtonDTO;
import com.dw.btime.dto.commons.SelfButtonGroupDTO;
import com.dw.btime.dto.hardware.audio.HDAudioFullListRes;
import com.dw.btime.dto.hardware.audio.HDAudioLikeRes;
import com.dw.btime.dto.hardware.audio.HDChildSongAudioFullListRes;
import com.dw.btime.dto.hardware.audio.HDDailyListenAudioFullListRes;
import com.dw.btime.dto.hardware.audio.HDEdifyEnglishAudioFullListRes;
import com.dw.btime.dto.hardware.audio.HDEdifySinologyAudioFullListRes;
import com.dw.btime.dto.hardware.audio.HDStoryAudioFullListRes;
import com.dw.btime.dto.hardware.audio.HDThemeListRes;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.bind.HDBindInfoDetailRes;
import com.dw.btime.dto.hardware.bind.HDBindInfoRes;
import com.dw.btime.dto.hardware.habit.HDHabit;
import com.dw.btime.dto.hardware.habit.HDHabitData;
import com.dw.btime.dto.hardware.habit.HDHabitFullListRes;
import com.dw.btime.dto.hardware.habit.HDHabitRes;
import com.dw.btime.dto.hardware.home.HDHomeDailyListenItem;
import com.dw.btime.dto.hardware.home.HDHomePageRes;
import com.dw.btime.dto.hardware.im.AISAlarmData;
import com.dw.btime.dto.hardware.im.AISAlarmListRespData;
import com.dw.btime.dto.hardware.im.AISAudioData;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.im.AISConfigPushRespData;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.dto.hardware.im.AISPlayActionPushData;
import com.dw.btime.dto.hardware.im.AisAlarmMusicRespData;
import com.dw.btime.dto.hardware.sleep.HDSleepAlbum;
import com.dw.btime.dto.hardware.sleep.HDSleepAlbumListRes;
import com.dw.btime.dto.hardware.theme.HDThemeAlbumListData;
import com.dw.btime.dto.hardware.theme.HDThemeAlbumListRes;
import com.dw.btime.dto.hardware.theme.HDThemeAlbumSearchRes;
import com.dw.btime.dto.hardware.theme.HDThemeDetailRes;
import com.dw.btime.dto.hardware.theme.HDThemeTypeDetailRes;
import com.dw.btime.dto.hardware.theme.HDThemeTypeHomeRes;
import com.dw.btime.hardware.HdExecutorService;
import com.dw.btime.hardware.helper.HdMusicController;
import com.dw.btime.hardware.model.HdThemeItem;
import com.dw.btime.hardware.model.HdTipConfig;
import com.dw.btime.hardware.utils.HdCostTimeUtils;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HdMgr extends BaseMgr{
    public static final int MAX_REQUEST_COUNT = 20;
    public static final int S_OUTLINE_SERVER = 0;
    public static final int S_OUTLINE_Client = 1;
    public static final String S_KEY_HD_TIP_CONFIG = "s_key_hd_tip_config";
    public static final String IM_AIS_MSG = "im_ais_msg";
    public static final String IM_AIS_STATUS = "im_ais_status";
    public static final String S_GET_AIS_AI_STORY_INFO = "get_ais_ai_story_info";
    public static final String S_GET_AIS_ALARM_MUSIC_INFO = "s_get_ais_alarm_music_info";
    public static final String IM_AIS_TIME_OUT_MSG = "im_ais_time_out_msg";
    public static final String S_KEY_HD_SWITCH = "s_key_hd_switch";
    public static final String S_KEY_THEME_ID = "s_key_theme_id";
    public static final String S_KEY_HD_RED_DOT_REMIND = "s_key_hd_red_dot_remind";
    /**
     * Shared by every HdMgr instance and guarded by requestIdLock, so ids stay unique even when
     * commands are sent from several threads.
     */
    private static int requestIdSeed = 0;
    private static final Object requestIdLock = new Object();
    private String curHdAddress;
    public long mBid;
    /**
     * In-memory copy of the bound-device list, mirrored to the "s_key_bind_list" pref by every
     * method that changes it. getBindDevicesCache reloads it from prefs whenever it is empty.
     */
    public List<HDBindInfo> mBindDevicesListCache = new ArrayList<>();
    //<hdUid, 绑定后的详情>
    private Map<Long, HDHomePageRes> hdHomeCache;
    //<hdUid, dailyListenCache>
    private Map<Long,HDDailyListenAudioFullListRes> dailyListenCache = new HashMap<>();
    /**
     * Keyed by hdUid and persisted under "s_key_sleep_album". postSetSleepAlbum edits the album
     * objects in place to move the selected flag, then saves the whole map again.
     */
    private Map<Long, List<HDSleepAlbum>> sleepAlbumCache = new HashMap<>();
    //<hdUid, &英> 全量数据
    private Map<Long, HDEdifyEnglishAudioFullListRes> englishAudioCache =  new HashMap<>();
    //<hdUid, &中> 全量数据
    private Map<Long, HDEdifySinologyAudioFullListRes> sinologyAudioCache = new HashMap<>();
    //<themeType, 对应主题数据>
    private HashMap<Integer, HDThemeListRes> audioThemeCache = new HashMap<>();
    //<hdUid, 儿歌全量数据>
    private Map<Long, HDChildSongAudioFullListRes> childSongCache = new HashMap<>();
    //<hdUid, 故事列表>
    private Map<Long, HDStoryAudioFullListRes> storyAudioCache = new HashMap<>();
    //<hdUid, 亲子习惯全量列表>
    private Map<Long, HDHabitFullListRes> habitFullCache = new HashMap<>();
    //<themeId, theme>
    private Map<Long, HdThemeItem> themeCache = new HashMap<>();
    private Map<Integer,String> idNameCache = new HashMap<>();
    //<deviceId, status>
    private Map<Long, AISDeviceStatusRespData> aisDeviceStatusCache = new HashMap<>();
    //<hdUid, config>
    private Map<Long, AISConfigPushRespData> aisConfigCache = new HashMap<>();
    //<hdUid, alarmList>
    private Map<Long, List<AISAlarmData>> aisAlarmListCache = new HashMap<>();
    //<hdUid, musicInfo>
    private Map<Long, List<AISAudioData>> alarmMusicCache = new HashMap<>();
    //<hdUid, audioList>
    private HashMap<Long, HDAudioFullListRes> themeAudioListCache;
    /**
     * bindPrefs holds the caches, the bound-device list, the switch state and hdUid, and
     * clearCache wipes it. settingsPrefs holds per-device play lists, play modes and the overlay
     * flag, and clearCache does not touch it.
     */
    private SharedPreferences bindPrefs, settingsPrefs;
    /**
     * Maps each outgoing command's request id to the device id it was sent to. The timeout handler
     * uses it to find which device stopped answering.
     */
    private Map<Integer, Long> requestSendUidMap = new HashMap<>();
    private static final int S_KEY_HD_SWITCH_OPEN = 1;
    /**
     * 0 means "not read yet", and isHdOpen then loads the value from prefs. clearCache sets -1,
     * which isHdOpen treats as closed without reading prefs until setHdOpen is called again.
     */
    private int hdOpenState;
    //daily listen 预览
    private LongSparseArray<List<HDHomeDailyListenItem>> hdDailyListenList;
    /**
     * In-memory only, keyed by the string built in getHdThemeTypeHomeDataFromCache. It is filled
     * by getHdTypeThemeData and getHdHomeClickTypeData and emptied by clearTypeHomeCache.
     */
    private HashMap<String, HDThemeAlbumListData> typeHomeCache;
    /**
     * Raised by the timeout handler and set back to 0 whenever a reply is delivered. None of the
     * code here reads it for a decision.
     */
    private int retryCount;
    /**
     * The current device uid. Reads should go through getHdUid, which falls back to the persisted
     * "hdUid" pref while the field is 0. Several callbacks read the field directly.
     */
    private long hdUid;

    /**
     * Returns the incremented seed, so the first id is 1. Once the seed passes Integer.MAX_VALUE -
     * 15 it is reset to 0 and the next id is 1 again, so every id is positive. processMsg depends
     * on that: it treats 0 as an unsolicited push and drops negatives.
     */
    public int generateRequestID() {
        int requestId = 0;
        synchronized (requestIdLock) {
            requestId = ++requestIdSeed;
            // Example: when the seed becomes Integer.MAX_VALUE - 14, that value is returned and
            // the seed resets to 0, so the following call returns 1.
            if(requestIdSeed > Integer.MAX_VALUE - 15) {
                requestIdSeed = 0;
            }
        }
        return requestId;
    }

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                if (msg.obj instanceof AISBaseMsg) {
                    AISBaseMsg AISBaseMsg = (AISBaseMsg) msg.obj;
                    int requestId = msg.what;
                    int cmdType = msg.arg1;
                    int msgType = AISBaseMsg.getMsgType() == null ? -1 : AISBaseMsg.getMsgType();
                    // Resolves the device the timed-out command was addressed to. The id comes
                    // back as 0 when it is not in requestSendUidMap, and the offline marking below
                    // then skips it.
                    long sendUid = getSendRequestIdByRequestId(requestId);
                    AISBaseMsg.setSendUid(sendUid);
                    BTLog.d("BluetoothDevice", "连接超时了， requestId = " + requestId + ";cmdType = " + cmdType + ";msgType = " + msgType + "; content = " + AISBaseMsg.getContent());
                    // Only a command that really went out and got no answer makes the device count
                    // as offline. When arg2 is 1 the message was never sent, so the cached online
                    // state is left as it was.
                    if (msg.arg2 == 0) {
                        long oppidSend = AISBaseMsg.getSendUid() == null ? -1 : AISBaseMsg.getSendUid();
                        if (oppidSend > 0) {
                            AISDeviceStatusRespData cacheData = getAisDeviceStatusCache(oppidSend);
                            // getAisDeviceStatusCache returns an empty object rather than null for
                            // unknown devices, so the null check on getOnLine is enough. The
                            // status is written back only when it flips from online to offline.
                            if (cacheData.getOnLine() != null && cacheData.getOnLine()) {
                                cacheData.setOnLine(false);
                                putAisDeviceStatusCache(oppidSend, cacheData);
                            }
                        }
                        // Counts timeouts up to a ceiling of 3: the check runs before the
                        // increment, so the value goes 0, 1, 2, 3 and then stays. Commands sent
                        // with cmdType 7 are not counted.
                        if(retryCount <= 2 && msg.arg1 != 7){
                            retryCount++;
                        }
                    }
                    // Every timeout is forwarded to IM_AIS_TIME_OUT_MSG listeners, whether or not
                    // the message was actually sent.
                    BTEngine.singleton().getMessageLooper().sendMessage(IM_AIS_TIME_OUT_MSG, msg);
                }
            }
        }
    };
    /**
     * Per-hdUid tip settings, held in memory only and filled through setHdTipConfig.
     */
    Map<Long, HdTipConfig> tipConfigCache = new HashMap<>();

    public HdMgr() {
        super("HdMgr");
    }

    public String getCurHdAddress() {
        return curHdAddress;
    }

    public void setCurHdAddress(String curHdAddress) {
        this.curHdAddress = curHdAddress;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        HdMusicController.getInstance().init(context);
        bindPrefs = context.getSharedPreferences("btimeHD.setting", Context.MODE_PRIVATE);
        settingsPrefs = context.getSharedPreferences("btimeHD.setting_v2", Context.MODE_PRIVATE);
    }


    public int getBindDevices(){
        return getBindDevices(false);
    }

    /**
     * Fetches the account's bound devices and replaces the cached list with the server's. With
     * refreshCache set, it also picks a current device and queues a status request for each bound
     * device.
     */
    public int getBindDevices(final boolean refreshCache){
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {

            }

            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
                if(stat == 0){
                    HDBindInfoDetailRes hdBindInfoDetailRes = (HDBindInfoDetailRes)res;
                    if(hdBindInfoDetailRes == null){
                        return;
                    }
                    List<HDBindInfo> bindDevicesList = hdBindInfoDetailRes.getList();
                    // An empty or missing list from the server means nothing is bound. The cache
                    // is replaced with a new empty list and the persisted copy is removed, so a
                    // later getBindDevicesCache also returns empty.
                    if(bindDevicesList == null || bindDevicesList.size() == 0){
                        mBindDevicesListCache = new ArrayList<>();
                        bindPrefs.edit().remove("s_key_bind_list").apply();
                        return;
                    }else{
                        if(refreshCache){
                            for(int i = 0; i < bindDevicesList.size(); i++){
                                HDBindInfo hdBindInfo = bindDevicesList.get(i);
                                // Entries without a positive hdUid are skipped, so they neither
                                // become the current device nor get a status request.
                                if(hdBindInfo == null || hdBindInfo.getHdUid() == null || hdBindInfo.getHdUid() <= 0){
                                    continue;
                                }
                                long uid = hdBindInfo.getHdUid();
                                // Only the first valid device becomes current, and only if no
                                // hdUid was set before, either in memory or in prefs. An existing
                                // choice is never overwritten here.
                                if(getHdUid() == 0){
                                    setHdUid(uid);
                                }
                                // Each request is posted to mHandler's looper instead of being
                                // sent inline, so the sends run after this callback returns. The
                                // lambda captures the per-iteration uid, so each post targets its
                                // own device.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendGetAisStoryInfo(uid);
                                    }
                                });
                            }
                            // Runs after the loop so the music controller gets the final current
                            // uid, whether it was just chosen or set earlier.
                            HdMusicController.getInstance().bindHdUid(getHdUid());
                        }
                        // The existing list object is cleared and refilled rather than replaced,
                        // so anyone holding the reference from getBindDevicesCache sees the new
                        // contents.
                        if(mBindDevicesListCache == null){
                            mBindDevicesListCache = new ArrayList<>();
                        }else{
                            mBindDevicesListCache.clear();
                        }
                        mBindDevicesListCache.addAll(bindDevicesList);
                        //保存到本地
                        String listJsn = GsonUtil.createGson().toJson(mBindDevicesListCache);
                        bindPrefs.edit().putString("s_key_bind_list", listJsn).apply();
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/hd/bind/devices/get", null, HDBindInfoDetailRes.class, listener, null);
    }

    /**
     * Fetches the full daily-listen audio set for one device and caches it under that hdUid. Read
     * it back with getHDDailyListenAudioFullListResCache.
     */
    public int getHdAudioDailyListenFull(final long hdUid){
        HashMap<String, Object> params = new HashMap<>();
        // A non-positive hdUid is left out of the request, but the response is still cached under
        // that value, so a call with 0 fills the 0 key.
        if (hdUid > 0){
            params.put("hdUid", hdUid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {
            }
            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
                if(stat == 0){
                    HDDailyListenAudioFullListRes dailyListenRes = (HDDailyListenAudioFullListRes)res;
                    if(dailyListenRes == null){
                        return;
                    }
                    if(dailyListenCache == null){
                        dailyListenCache = new HashMap<>();
                    }
                    dailyListenCache.put(hdUid,dailyListenRes);
                    // The endpoint path doubles as the prefs key. The whole map is written on each
                    // update, so every hdUid's entry is saved again.
                    saveCacheToPrefs("/hd/audio/daily/listen/full/get", dailyListenCache);
                }
            }
        };
        return mRPCClient.runGetHttps("/hd/audio/daily/listen/full/get", params, HDDailyListenAudioFullListRes.class, listener, null);
    }

    /**
     * Unlike the other fetchers, hdUid is sent even when it is not positive.
     */
    public int getSleepAlBumList(final long hdUid){
        HashMap<String, Object> params = new HashMap<>();
        params.put("hdUid", hdUid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {
            }
            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
                if(stat == 0){
                    HDSleepAlbumListRes dailyListenRes = (HDSleepAlbumListRes)res;
                    if(dailyListenRes == null){
                        return;
                    }
                    List<HDSleepAlbum> list = dailyListenRes.getList();
                    // An empty album list is not stored, so the previous list for this hdUid stays
                    // in the cache.
                    if(list == null || list.size() == 0){
                        return;
                    }
                    if(sleepAlbumCache == null){
                        sleepAlbumCache = new HashMap<>();
                    }
                    sleepAlbumCache.put(hdUid,list);
                    saveCacheToPrefs("s_key_sleep_album", sleepAlbumCache);
                }
            }
        };
        return mRPCClient.runGetHttps("/hd/sleep/album/get", params, HDSleepAlbumListRes.class, listener, null);
    }

    /**
     * Fetches the full habit list, sending hdUid and bid only when they are positive. The result
     * is cached per hdUid for postAddHabit and postDeleteHabit to edit locally.
     */
    public int getFullHabitList(final long hdUid, long bid) {
        HashMap<String, Object> params = new HashMap<>();
        if (hdUid > 0) {
            params.put("hdUid", hdUid);
        }
        if(bid > 0){
            params.put("bid", bid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {
            }
            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
                if(stat == 0){
                    HDHabitFullListRes habitFullListRes = (HDHabitFullListRes)res;
                    if(habitFullListRes == null){
                        return;
                    }
                    if(habitFullCache == null){
                        habitFullCache = new HashMap<>();
                    }
                    habitFullCache.put(hdUid, habitFullListRes);
                    //存本地
                    saveCacheToPrefs("/hd/habit/list/full/get", habitFullCache);
                }
            }
        };
        return mRPCClient.runGetHttps("/hd/habit/list/full/get", params, HDHabitFullListRes.class, listener, null);
    }

    /**
     * Same flow as the other full-list fetchers: the result is cached in memory per hdUid and
     * saved under the endpoint path. getChildSongAudioCache reads it back.
     */
    public int getFullChildSongAudioList(final long hdUid){
        HashMap<String, Object> params = new HashMap<>();
        if (hdUid > 0) {
            params.put("hdUid", hdUid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {
            }
            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
                if(stat == 0){
                    HDChildSongAudioFullListRes hdFullListRes = (HDChildSongAudioFullListRes)res;
                    if(hdFullListRes == null){
                        return;
                    }
                    if(childSongCache == null){
                        childSongCache = new HashMap<>();
                    }
                    childSongCache.put(hdUid, hdFullListRes);
                    saveCacheToPrefs("/hd/audio/child/song/full/get",childSongCache);
                }
            }
        };
        return mRPCClient.runGetHttps("/hd/audio/child/song/full/get", params, HDChildSongAudioFullListRes.class, listener, null);
    }

    /**
     * Story list counterpart of getFullChildSongAudioList. getStoryAudioCache reads the result.
     */
    public int getFullStoryAudioList(final long hdUid){
        HashMap<String, Object> params = new HashMap<>();
        if (hdUid > 0) {
            params.put("hdUid", hdUid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {
            }
            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
                if(stat == 0){
                    HDStoryAudioFullListRes hdFullListRes = (HDStoryAudioFullListRes)res;
                    if(hdFullListRes == null){
                        return;
                    }
                    if(storyAudioCache == null){
                        storyAudioCache = new HashMap<>();
                    }
                    storyAudioCache.put(hdUid, hdFullListRes);
                    saveCacheToPrefs("/hd/audio/story/full/get", storyAudioCache);
                }
            }
        };
        return mRPCClient.runGetHttps("/hd/audio/story/full/get", params, HDStoryAudioFullListRes.class, listener, null);
    }

    /**
     * Caches the English edify set per hdUid. getEnglishAudioCache reads it back.
     */
    public int getFullEnglishEdifyAudios(final long hdUid){
        HashMap<String, Object> params = new HashMap<>();
        if (hdUid > 0) {
            params.put("hdUid", hdUid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {
            }
            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
                if(stat == 0){
                    HDEdifyEnglishAudioFullListRes audioFullListRes = (HDEdifyEnglishAudioFullListRes)res;
                    if(audioFullListRes != null){
                        if(englishAudioCache == null){
                            englishAudioCache = new HashMap<>();
                        }
                        englishAudioCache.put(hdUid, audioFullListRes);
                        saveCacheToPrefs("/hd/audio/edify/english/full/get", englishAudioCache);
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/hd/audio/edify/english/full/get", params, HDEdifyEnglishAudioFullListRes.class, listener, null);
    }

    /**
     * Caches the sinology edify set per hdUid. getSinologyAudioCache reads it back.
     */
    public int getFullSinologyEdifyAudios(final long hdUid){
        HashMap<String, Object> params = new HashMap<>();
        if (hdUid > 0) {
            params.put("hdUid", hdUid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {
            }
            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
                if(stat == 0){
                    HDEdifySinologyAudioFullListRes audioFullListRes = (HDEdifySinologyAudioFullListRes)res;
                    if(audioFullListRes != null){
                        if(sinologyAudioCache == null){
                            sinologyAudioCache = new HashMap<>();
                        }
                        sinologyAudioCache.put(hdUid, audioFullListRes);
                        saveCacheToPrefs("/hd/audio/edify/sinology/full/get", sinologyAudioCache);
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/hd/audio/edify/sinology/full/get", params, HDEdifySinologyAudioFullListRes.class, listener, null);
    }

    /**
     * Paged theme fetch that uses -1 as "omit". themeType, startId, startIndex and listId are sent
     * when they are 0 or more, and count only when it is positive. Example: getAudioTheme(0, -1,
     * -1, -1, 0) sends just themeType=0.
     */
    public int getAudioTheme(final int themeType, final long startId, final long startIndex, long listId, int count){
        HashMap<String, Object> params = new HashMap<>();
        if (themeType > -1) {
            params.put("themeType", themeType);
        }
        if(startId > -1){
            params.put("startId",startId);
        }
        if(startIndex > -1){
            params.put("startIndex",startIndex);
        }
        if(listId > -1){
            params.put("listId",listId);
        }
        if(count > 0){
            params.put("count",count);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {
            }
            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
                if(stat == 0){
                    HDThemeListRes hdThemeListRes = (HDThemeListRes)res;
                    if(hdThemeListRes != null){
                        if(audioThemeCache == null){
                            audioThemeCache = new HashMap<>();
                        }
                        // Keyed by themeType alone, so a later page of the same type replaces the
                        // earlier one in the cache.
                        audioThemeCache.put(themeType,hdThemeListRes);
                        saveCacheToPrefs("/hd/audio/theme/get", audioThemeCache);
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/hd/audio/theme/get", params, HDThemeListRes.class, listener, null);
    }

    /**
     * Parameters are sent only when positive, so 0 means omit here. The response is kept in memory
     * only, keyed by themeId.
     */
    public int getThemeAlbumAudios(final long themeId, final long startId, final long startIndex, final long listId){
        HashMap<String, Object> params = new HashMap<>();
        if (themeId > 0) {
            params.put("themeId", themeId);
        }
        if(startId > 0){
            params.put("startId",startId);
        }
        if(startIndex > 0){
            params.put("startIndex",startIndex);
        }
        if(listId > 0){
            params.put("listId",listId);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {
            }
            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
                if(stat == 0){
                    HDAudioFullListRes audioFullListRes = (HDAudioFullListRes)res;
                    if(audioFullListRes != null){
                        if(themeAudioListCache == null){
                            themeAudioListCache = new HashMap<>();
                        }
                        themeAudioListCache.put(themeId,audioFullListRes);
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/hd/audio/album/get/by/theme", params, HDAudioFullListRes.class, listener, null);
    }

    /**
     * Reports the chosen edify theme to the server. Each value is sent only when positive, and the
     * response does not change any cache.
     */
    public int postUpdateEdifyTheme(final long hdUid, final long themeId, final long themeType){
        HashMap<String, Object> postParms = new HashMap<>();
        if(hdUid > 0){
            postParms.put("hdUid",hdUid);
        }
        if(themeId > 0){
            postParms.put("themeId",themeId);
        }
        if(themeType > 0){
            postParms.put("themeType",themeType);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {
            }
            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
            }
        };
        return mRPCClient.runPostHttps("/hd/audio/edify/theme/update", postParms, null, CommonRes.class, listener);
    }

    /**
     * Binds a device and inserts or updates it in the cached list. On success the list is saved
     * back to "s_key_bind_list".
     */
    public int postBindHardware(@NonNull final String deviceId, final long bid){
        HashMap<String,Object> params = new HashMap<>();
        params.put("deviceId", deviceId);
        if(bid > 0){
            params.put("bid",bid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {
            }
            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
                if(stat == 0){
                    HDBindInfoRes hdBindInfoRes = (HDBindInfoRes)res;
                    if(hdBindInfoRes == null){
                        return;
                    }
                    HDBindInfo hdBindInfo = hdBindInfoRes.getHdBindInfo();
                    if(hdBindInfo == null){
                        return;
                    }
                    if (mBindDevicesListCache == null) {
                        mBindDevicesListCache = new ArrayList<>();
                    }
                    boolean isExist = false;
                    // Insert or update by deviceId, ignoring case. The first match is replaced in
                    // place so its list position is kept; with no match the new entry is appended.
                    for (int i = 0; i < mBindDevicesListCache.size(); i++) {
                        HDBindInfo info = mBindDevicesListCache.get(i);
                        if (info != null && info.getDeviceId() != null
                                && hdBindInfo.getDeviceId() != null
                                && hdBindInfo.getDeviceId().equalsIgnoreCase(info.getDeviceId())) {
                            mBindDevicesListCache.set(i, hdBindInfo);
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        mBindDevicesListCache.add(hdBindInfo);
                    }
                    //保存到本地
                    String listJsn = GsonUtil.createGson().toJson(mBindDevicesListCache);
                    bindPrefs.edit().putString("s_key_bind_list", listJsn).apply();
                }
            }
        };
        return mRPCClient.runPostHttps("/hd/bind", params, null, HDBindInfoRes.class, listener);
    }

    /**
     * productId and deviceSn are always put into the params, even when null, while roomId and
     * hdUid are added only when positive.
     */
    public int postUnbindHardware(@NonNull final String deviceId, final long roomId, String productId, String deviceSn, final long hdUid){
        HashMap<String,Object> params = new HashMap<>();
        params.put("deviceId", deviceId);
        if(roomId > 0){
            params.put("roomId",roomId);
        }
        params.put("productId", productId);
        params.put("deviceSn", deviceSn);
        if(hdUid > 0){
            params.put("hdUid",hdUid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {
                if(ErrorCode.isOK(lParam)){

                }
            }
            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
                // The local entry is removed only on success. On failure the device stays in the
                // cache.
                if(ErrorCode.isOK(stat)){
                    removeBindDeviceCache(deviceId);
                }
            }
        };
        return mRPCClient.runPostHttps("/hd/bind/remove", params, null, CommonRes.class, listener);
    }

    /**
     * Unlike the other calls, the cache update runs in onResponse and checks lParam == 0 rather
     * than the stat argument of afterResponse.
     */
    public int postBindBabyUpdate(@NonNull String deviceId, @NonNull final long bid, long hdUid){
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId",deviceId);
        if(bid > 0){
            params.put("bid",bid);
        }
        if(hdUid > 0){
            params.put("hdUid",hdUid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {
                if(lParam == 0){
                    HDBindInfoRes hdBindInfoRes = (HDBindInfoRes)object;
                    if(hdBindInfoRes == null){
                        return;
                    }
                    // Starts from getBindDevicesCache, which may reload the list from prefs, so
                    // the update applies to the persisted list even when memory is empty.
                    List<HDBindInfo> list = getBindDevicesCache();
                    if(list == null){
                        list = new ArrayList<>();
                    }
                    HDBindInfo newBindInfo = hdBindInfoRes.getHdBindInfo();
                    boolean isExist = false;
                    for (int i=0;i<list.size();i++){
                        HDBindInfo cachedBindInfo = list.get(i);
                        // deviceIds are compared case-sensitively here, and the loop does not
                        // break, so every matching entry is replaced.
                        if(newBindInfo != null && cachedBindInfo != null && TextUtils.equals(newBindInfo.getDeviceId(), cachedBindInfo.getDeviceId())) {
                            list.set(i, newBindInfo);
                            isExist = true;
                        }
                    }
                    if (!isExist) {
                        list.add(newBindInfo);
                    }
                    //保存到本地
                    String listJsn = GsonUtil.createGson().toJson(list);
                    SharedPreferences.Editor editor = bindPrefs.edit();
                    editor.putString("s_key_bind_list", listJsn);
                    editor.apply();
                    // The cache field is set to this list last, after the list has been saved to
                    // prefs.
                    mBindDevicesListCache = list;
                }
            }
            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
            }
        };
        return mRPCClient.runPostHttps("/hd/bind/baby/update", params, null, HDBindInfoRes.class, listener);
    }

    /**
     * The new habit is appended to the cached custom list only when a cache already exists for the
     * given hdUid. Without one, nothing is cached until the next full fetch.
     */
    public int postAddHabit(final long hdUid, HDHabit hdHabit){
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {
            }
            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
                if(stat == 0){
                    HDHabitRes hdHabitRes = (HDHabitRes)res;
                    if(hdHabitRes != null){
                        HDHabit newHdHabit = hdHabitRes.getHdHabit();
                        HDHabitFullListRes resCache = getHabitFullListCache(hdUid);
                        if(resCache != null){
                            List<HDHabit> list = resCache.getCustomList();
                            if(list == null){
                                list = new ArrayList<>();
                            }
                            list.add(newHdHabit);
                            resCache.setCustomList(list);
                            habitFullCache.put(hdUid, resCache);
                            saveCacheToPrefs("/hd/habit/list/full/get", habitFullCache);
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/hd/habit/add", null, hdHabit, HDHabitRes.class, listener);
    }

    /**
     * week is not sent to the server. It is used only to find the non-custom habit in the local
     * cache.
     */
    public int postDeleteHabit(final long hdUid, final long habitId, final int type, final int week, long bid){
        HashMap<String, Object> params = new HashMap<>();
        if(hdUid > 0){
            params.put("hdUid",hdUid);
        }
        if(habitId > 0){
            params.put("hId",habitId);
        }
        if(bid > 0){
            params.put("bid",bid);
        }
        params.put("type",type);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {
            }
            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
                if(stat == 0){
                    // The lookup uses the current device from the field, not the hdUid argument,
                    // so the local removal affects the current device's cache.
                    HDHabitFullListRes resCache = getHabitFullListCache(HdMgr.this.hdUid);
                    if(resCache != null){
                        boolean isUpdate = false;
                        List<HDHabit> list = resCache.getCustomList();
                        if(list != null && list.size() > 0){
                            for (int i=0;i<list.size();i++){
                                HDHabit habit = list.get(i);
                                // getId() returns a Long, and comparing it with the long habitId
                                // unboxes it, so the match is by value.
                                if(habit != null && habit.getId() != null && habit.getId() == habitId){
                                    list.remove(i);
                                    isUpdate = true;
                                    break;
                                }
                            }
                        }
                        // not a custom habit: look it up in the list of the given week
                        if(!isUpdate){
                            HDHabitData hdHabitData = null;
                            List<HDHabitData> hdHabitDataList = resCache.getList();
                            if(hdHabitDataList != null && hdHabitDataList.size() > 0){
                                for (int i=0;i<hdHabitDataList.size();i++){
                                    HDHabitData data = hdHabitDataList.get(i);
                                    if(data != null && data.getWeek() != null && data.getWeek() == week){
                                        hdHabitData = data;
                                        break;
                                    }
                                }
                                if(hdHabitData != null){
                                    List<HDHabit> hdHabitList = hdHabitData.getList();
                                    if(hdHabitList != null && hdHabitList.size() > 0){
                                        for (int i=0;i<hdHabitList.size();i++){
                                            HDHabit hdHabit = hdHabitList.get(i);
                                            if(hdHabit != null && hdHabit.getId() != null && hdHabit.getId() == habitId){
                                                hdHabitList.remove(i);
                                                isUpdate = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if(isUpdate){
                            // The cached objects were edited in place, so saving habitFullCache is
                            // enough to persist the removal. Nothing is saved when no habit
                            // matched.
                            saveCacheToPrefs("/hd/habit/list/full/get", habitFullCache);
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/hd/habit/del", params, null, CommonRes.class, listener);
    }

    /**
     * Both ids must be positive. Otherwise no request is sent and 0 is returned, which no real
     * request id can be.
     */
    public int postSetSleepAlbum(final long hdUid, final long albumId){
        if(hdUid > 0 && albumId > 0){
            HashMap<String, Object> params = new HashMap<>();
            params.put("hdUid",hdUid);
            params.put("albumId",albumId);
            CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
                @Override
                public void onResponse(int wParam, int lParam, Object object) {

                }

                @Override
                public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
                    if (stat == 0) {
                        if(sleepAlbumCache != null){
                            List<HDSleepAlbum> list = sleepAlbumCache.get(hdUid);
                            if(list != null){
								for (int i=0;i<list.size();i++){
									HDSleepAlbum cache = list.get(i);
									// Null entries and entries without an id get -1. Since albumId
									// is positive, they can never match, so setSelected(true) is
									// never called on a null entry.
									long id = cache == null || cache.getId() == null ? -1 : cache.getId();
									if(cache != null){
										cache.setSelected(false);
									}
									// After this loop, exactly the albums whose id equals albumId
									// are selected, and every other non-null album is cleared.
									if(albumId == id){
										cache.setSelected(true);
									}
								}
								sleepAlbumCache.put(hdUid,list);
								saveCacheToPrefs("s_key_sleep_album", sleepAlbumCache);
							}
                        }
                    }
                }
            };
            return mRPCClient.runPostHttps("/hd/sleep/album/set", params, null, CommonRes.class, listener);
        }
        return 0;
    }

    public void setRedCountTime(long time){
        putLong(S_KEY_HD_RED_DOT_REMIND, time);
    }

    /**
     * True while fewer than 7 days have passed since setRedCountTime. If the time was never set
     * the default 0 is used, the gap is decades, and the result is false.
     */
    public boolean isNeedShowRedCount(){
        long time = Calendar.getInstance().getTimeInMillis() - getLong(S_KEY_HD_RED_DOT_REMIND, 0);
        // Example: a time saved 36 hours ago gives 129,600,000 / 86,400,000 = 1.5 days, which is
        // under 7, so the red count shows.
        float day = time/(24 * 3600 * 1000 * 1.0f);
        return day < 7;
    }

    /**
     * Returns null when the key is missing, empty or not valid JSON, since parse errors are
     * caught. The result is an unchecked generic cast, so callers must pass a Type that matches
     * the variable they assign to.
     */
    private <T>T loadCacheFromPrefs(String key,Type type){
        String json = bindPrefs.getString(key,null);
        if(TextUtils.isEmpty(json)){
            return null;
        }
        T t = null;
        try {
            t = GsonUtil.createGson().fromJson(json,type);
        }catch (Exception e){
            e.printStackTrace();
        }
        return t;
    }

    /**
     * The map is written with apply, so the save is asynchronous but is seen at once by later
     * reads from the same prefs object.
     */
    private void saveCacheToPrefs(String key, Object obj){
        String json = GsonUtil.createGson().toJson(obj);
        bindPrefs.edit().putString(key,json).apply();
    }

    /**
     * Returns null when nothing is stored, because loadCacheFromPrefs returns null without
     * throwing. getBindDevicesCache handles that case.
     */
    private List<HDBindInfo> loadBindDevicesFromPrefs(){
        List<HDBindInfo> list;
        try {
            Type type = new TypeToken<List<HDBindInfo>>(){}.getType();
            list =  loadCacheFromPrefs("s_key_bind_list", type);
        }catch (Exception e){
            list = new ArrayList<>();
        }
        return list;
    }

    public void putBoolean(String key, boolean data) {
        bindPrefs.edit().putBoolean(key, data).apply();
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        return bindPrefs.getBoolean(key, defaultValue);
    }

    public void putLong(String key, long data) {
        bindPrefs.edit().putLong(key, data).apply();
    }

    public long getLong(String key, long defaultValue) {
        return bindPrefs.getLong(key, defaultValue);
    }

    /**
     * Sets the field and persists the value, so getHdUid can restore it after a restart.
     */
    public void setHdUid(long uid){
        hdUid = uid;
        putLong("hdUid",hdUid);
    }

    /**
     * Only a 0 field triggers the prefs read. After clearCache both the field and the pref are
     * gone, so this returns 0 until setHdUid runs.
     */
    public long getHdUid(){
        if(hdUid == 0){
            hdUid = getLong("hdUid",0);
        }
        return hdUid;
    }
    /**
     * In-memory only. clearCache does not empty this map.
     */
    public void putThemeCache(long themeId, HdThemeItem hdThemeData){
        if(themeCache == null){
            themeCache = new HashMap<>();
        }
        themeCache.put(themeId, hdThemeData);
    }

    public HdThemeItem getThemeCache(long themeId){
        if(themeCache != null){
            return themeCache.get(themeId);
        }
        return null;
    }

    /**
     * Falls back to prefs only when the map is null or empty. Once any theme is held in memory, a
     * missing themeId returns null without checking prefs.
     */
    public HDAudioFullListRes getThemeAudioListCache(long themeId){
        if(themeAudioListCache == null || themeAudioListCache.size() == 0){
            themeAudioListCache =  loadCacheFromPrefs("/hd/audio/album/get/by/theme", new TypeToken<HashMap<Long, HDAudioFullListRes>>(){}.getType());
        }
        if(themeAudioListCache != null && themeAudioListCache.size() > 0){
            return themeAudioListCache.get(themeId);
        }
        return null;
    }

    /**
     * Same lazy reload as the other getters, keyed by themeType. It returns null when neither
     * memory nor prefs has that type.
     */
    public HDThemeListRes getAudioThemeListCache(int themeType){
        if(audioThemeCache == null || audioThemeCache.size() == 0){
            audioThemeCache =  loadCacheFromPrefs("/hd/audio/theme/get", new TypeToken<HashMap<Integer, HDThemeListRes>>(){}.getType());
        }
        if(audioThemeCache != null && audioThemeCache.size() > 0){
            return audioThemeCache.get(themeType);
        }
        return null;
    }

    /**
     * The response is stored even if the parsed object is null, in which case a later
     * getHdHomeResFromCache returns null for that hdUid.
     */
    public int getHdHomeData(final long hdUid){
        HashMap<String, Object> params = new HashMap<>();
        if (hdUid > 0) {
            params.put("hdUid", hdUid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {
            }
            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
                if (stat == 0) {
                    HDHomePageRes resData = (HDHomePageRes) res;
                    if(hdHomeCache == null){
                        hdHomeCache = new HashMap<>();
                    }
                    hdHomeCache.put(hdUid,resData);
                    saveCacheToPrefs("/hd/home/page/get", hdHomeCache);
                }
            }
        };
        return mRPCClient.runGetHttps("/hd/home/page/get", params, HDHomePageRes.class, listener, null);
    }

    /**
     * Unlike the other getters, this one reloads from prefs only while the map is null, not when
     * it is empty. After clearCache empties it, the cached home pages come back null until the
     * next fetch.
     */
    public HDHomePageRes getHdHomeResFromCache(long hdUid){
        if(hdHomeCache == null){
            try {
                Type type = new TypeToken<HashMap<Long,HDHomePageRes>>(){}.getType();
                hdHomeCache =  loadCacheFromPrefs("/hd/home/page/get", type);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (hdHomeCache != null) {
            return hdHomeCache.get(hdUid);
        }
        return null;
    }

    /**
     * Reloads from prefs only when the map is null or empty. After that, a missing hdUid returns
     * null without another prefs read.
     */
    public HDEdifyEnglishAudioFullListRes getEnglishAudioCache(long hdUid){
        if(englishAudioCache == null || englishAudioCache.size() == 0){
            englishAudioCache =  loadCacheFromPrefs("/hd/audio/edify/english/full/get", new TypeToken<HashMap<Long, HDEdifyEnglishAudioFullListRes>>(){}.getType());
        }
        if(englishAudioCache != null && englishAudioCache.size() > 0){
            return englishAudioCache.get(hdUid);
        }
        return null;
    }

    public HDEdifySinologyAudioFullListRes getSinologyAudioCache(long hdUid){
        if(sinologyAudioCache == null || sinologyAudioCache.size() == 0){
            sinologyAudioCache =  loadCacheFromPrefs("/hd/audio/edify/sinology/full/get", new TypeToken<HashMap<Long, HDEdifySinologyAudioFullListRes>>(){}.getType());
        }
        if(sinologyAudioCache != null && sinologyAudioCache.size() > 0){
            return sinologyAudioCache.get(hdUid);
        }
        return null;
    }

    public HDChildSongAudioFullListRes getChildSongAudioCache(long hdUid){
        if(childSongCache == null || childSongCache.size() == 0){
            childSongCache =  loadCacheFromPrefs("/hd/audio/child/song/full/get", new TypeToken<HashMap<Long, HDChildSongAudioFullListRes>>(){}.getType());
        }
        if(childSongCache != null && childSongCache.size() > 0){
            return childSongCache.get(hdUid);
        }
        return null;
    }

    public HDStoryAudioFullListRes getStoryAudioCache(long hdUid){
        if(storyAudioCache == null || storyAudioCache.size() == 0){
            storyAudioCache =  loadCacheFromPrefs("/hd/audio/story/full/get", new TypeToken<HashMap<Long, HDStoryAudioFullListRes>>(){}.getType());
        }
        if(storyAudioCache != null && storyAudioCache.size() > 0){
            return storyAudioCache.get(hdUid);
        }
        return null;
    }

    /**
     * Collects the positive hdUids of the bound devices in list order. It returns an empty list
     * when nothing is bound.
     */
    public List<Long> getHdUidCache(){
        List<HDBindInfo> list = getBindDevicesCache();
        List<Long> hdUids = new ArrayList<>();
        if(list != null && list.size() > 0){
            for (int i=0;i<list.size();i++){
                if(list.get(i) != null && list.get(i).getHdUid() != null && list.get(i).getHdUid() > 0){
                    hdUids.add(list.get(i).getHdUid());
                }
            }
        }
        return hdUids;
    }

    /**
     * Returns the live cached list, not a copy, so callers that change it change the cache. If
     * nothing is bound in memory or in prefs, a new empty list is returned without being stored.
     */
    public List<HDBindInfo> getBindDevicesCache(){
        if(mBindDevicesListCache != null && mBindDevicesListCache.size() > 0){
            return mBindDevicesListCache;
        }
        List<HDBindInfo> list = loadBindDevicesFromPrefs();
        if(list != null){
            mBindDevicesListCache = list;
            return mBindDevicesListCache;
        }
        return new ArrayList<>();
    }

    public boolean isHasBindDevice(){
        List<HDBindInfo> list = getBindDevicesCache();
        return list != null && list.size() > 0;
    }

    /**
     * Matching ignores case, as in postBindHardware. It returns the first match, or null for an
     * empty id or no match.
     */
    public HDBindInfo getBindDeviceCache(String deviceId){
        if(TextUtils.isEmpty(deviceId)){
            return null;
        }
        List<HDBindInfo> bindDevicesCache = getBindDevicesCache();
        if(bindDevicesCache != null){
           for (int i=0;i<bindDevicesCache.size();i++){
               HDBindInfo hdBindInfo = bindDevicesCache.get(i);
               if(deviceId.equalsIgnoreCase(hdBindInfo.getDeviceId())){
                   return hdBindInfo;
               }
           }
        }
        return null;
    }

    /**
     * Non-positive uids return null at once. Otherwise each entry's hdUid is unboxed and compared
     * by value.
     */
    public HDBindInfo getBindDeviceCacheByHdUid(long hdUid){
        if(hdUid <= 0){
            return null;
        }
        List<HDBindInfo> bindDevicesCache = getBindDevicesCache();
        if(bindDevicesCache != null){
            for (int i=0;i<bindDevicesCache.size();i++){
                HDBindInfo hdBindInfo = bindDevicesCache.get(i);
                if(hdUid == hdBindInfo.getHdUid()){
                    return hdBindInfo;
                }
            }
        }
        return null;
    }

    /**
     * Never returns null: when nothing is cached for the hdUid, a new empty response object is
     * returned. That object is not stored.
     */
    public HDDailyListenAudioFullListRes getHDDailyListenAudioFullListResCache(long hdUid){
        if(dailyListenCache == null || dailyListenCache.size() == 0){
            dailyListenCache =  loadCacheFromPrefs("/hd/audio/daily/listen/full/get", new TypeToken<HashMap<Long,HDDailyListenAudioFullListRes>>(){}.getType());
        }
        HDDailyListenAudioFullListRes hdDailyListenAudioFullListRes = null;
        if(dailyListenCache != null && dailyListenCache.size() > 0){
            hdDailyListenAudioFullListRes = dailyListenCache.get(hdUid);
        }
        if(hdDailyListenAudioFullListRes == null){
            hdDailyListenAudioFullListRes = new HDDailyListenAudioFullListRes();
        }
        return hdDailyListenAudioFullListRes;
    }

    /**
     * Returns the cached object itself. postAddHabit and postDeleteHabit rely on this and edit it
     * in place before saving the map.
     */
    public HDHabitFullListRes getHabitFullListCache(long hdUid){
        if(habitFullCache == null || habitFullCache.size() == 0){
            habitFullCache = loadCacheFromPrefs("/hd/habit/list/full/get", new TypeToken<HashMap<Long,HDHabitFullListRes>>(){}.getType());
        }
       if(habitFullCache != null && habitFullCache.size() > 0){
           return  habitFullCache.get(hdUid);
       }
        return null;
    }


    /**
     * Parses a raw config JSON and stores it under deviceId, persisting the whole map under
     * "s_key_ais_config". Empty or unparseable input leaves the cache unchanged.
     */
    public void putAisConfigCache(long deviceId, String json){
        if(TextUtils.isEmpty(json)){
            return;
        }
        if(aisConfigCache == null){
            aisConfigCache = new HashMap<>();
        }
        AISConfigPushRespData cacheData = null;
        try {
            cacheData = GsonUtil.createGson().fromJson(json,AISConfigPushRespData.class);
        }catch (Exception e){
        }
        if(cacheData != null){
            aisConfigCache.put(deviceId,cacheData);
            String aisConfigCacheJsn = GsonUtil.createGson().toJson(aisConfigCache);
            bindPrefs.edit().putString("s_key_ais_config", aisConfigCacheJsn).apply();
        }
    }

    /**
     * Never returns null. An unknown device gets a new empty config object that is not stored.
     */
    public AISConfigPushRespData getAisConfigCache(long deviceId){
        if(aisConfigCache == null || aisConfigCache.size() == 0){
            aisConfigCache =  loadCacheFromPrefs("s_key_ais_config", new TypeToken<Map<Long,AISConfigPushRespData>>(){}.getType());
        }
        AISConfigPushRespData aisConfigPushRespData = null;
        if(aisConfigCache != null && aisConfigCache.size() > 0){
            aisConfigPushRespData = aisConfigCache.get(deviceId);
        }
        if(aisConfigPushRespData == null){
            aisConfigPushRespData = new AISConfigPushRespData();
        }
        return aisConfigPushRespData;
    }

    /**
     * Parses the status JSON and stores it under deviceId. It also pushes the resulting play mode
     * to HdMusicController.
     */
    public void putAisDeviceStatusCache(long deviceId, String json){
        if(TextUtils.isEmpty(json)){
            return;
        }
        if(aisDeviceStatusCache == null){
            aisDeviceStatusCache = new HashMap<>();
        }
        AISDeviceStatusRespData cacheData = null;
        try {
            cacheData = GsonUtil.createGson().fromJson(json,AISDeviceStatusRespData.class);
            // A status whose online flag is missing or false is saved with play mode 8. If the
            // JSON parses to null, the NPE here is caught, cacheData stays null, and nothing is
            // stored.
            boolean isOnLine = cacheData.getOnLine() == null ? false : cacheData.getOnLine();
            if(!isOnLine){
                cacheData.setPlayMode(8);
            }
        }catch (Exception e){
        }
        if(cacheData != null){
            aisDeviceStatusCache.put(deviceId,cacheData);
            // Only this String overload updates the music controller. The object overload below
            // just stores the status and persists it.
            HdMusicController.getInstance().setCurPlayMode(cacheData.getPlayMode());
            String aisStatusJsn = GsonUtil.createGson().toJson(aisDeviceStatusCache);
            bindPrefs.edit().putString("s_key_ais_device_status", aisStatusJsn).apply();
        }
    }

    /**
     * Stores an already parsed status without the offline play-mode rule or the music-controller
     * update. The timeout handler uses it to mark a device offline.
     */
    public void putAisDeviceStatusCache(long deviceId, AISDeviceStatusRespData dataRes){
        if(dataRes != null){
            if(aisDeviceStatusCache == null){
                aisDeviceStatusCache = new HashMap<>();
            }
            aisDeviceStatusCache.put(deviceId,dataRes);
            String aisStatusJsn = GsonUtil.createGson().toJson(aisDeviceStatusCache);
            bindPrefs.edit().putString("s_key_ais_device_status", aisStatusJsn).apply();
        }
    }

    /**
     * Never returns null. Unknown devices get an empty status whose getOnLine() is null, which
     * callers treat as not online.
     */
    public AISDeviceStatusRespData getAisDeviceStatusCache(long deviceId){
        if(aisDeviceStatusCache == null || aisDeviceStatusCache.size() == 0){
            aisDeviceStatusCache =  loadCacheFromPrefs("s_key_ais_device_status", new TypeToken<Map<Long,AISDeviceStatusRespData>>(){}.getType());
        }
        AISDeviceStatusRespData aisConfigPushRespData = null;
        if(aisDeviceStatusCache != null && aisDeviceStatusCache.size() > 0){
            aisConfigPushRespData = aisDeviceStatusCache.get(deviceId);
        }
        if(aisConfigPushRespData == null){
            aisConfigPushRespData = new AISDeviceStatusRespData();
        }
        return aisConfigPushRespData;
    }

    /**
     * A null list in the parsed data leaves the previous alarm list in place. An empty list
     * replaces it.
     */
    public void putAisAlarmListCache(long deviceId, String json){
        if(aisAlarmListCache == null){
            aisAlarmListCache = new HashMap<>();
        }
        AISAlarmListRespData cacheData = null;
        try {
            cacheData = GsonUtil.createGson().fromJson(json,AISAlarmListRespData.class);
        }catch (Exception e){
        }
        if(cacheData != null) {
            List<AISAlarmData> aisAlarmDataList = cacheData.getList();
            if(aisAlarmDataList != null){
                aisAlarmListCache.put(deviceId,aisAlarmDataList);
                String aisAlarmListCacheJsn = GsonUtil.createGson().toJson(aisAlarmListCache);
                bindPrefs.edit().putString("s_key_ais_alarm_list", aisAlarmListCacheJsn).apply();
            }
        }
    }

    /**
     * Always returns a list, empty when the device has no entry, and the empty list is not stored.
     */
    public List<AISAlarmData> getAisAlarmListCache(long deviceId){
        if(aisAlarmListCache == null || aisAlarmListCache.size() == 0){
            aisAlarmListCache =  loadCacheFromPrefs("s_key_ais_alarm_list", new TypeToken<Map<Long,List<AISAlarmData>>>(){}.getType());
        }
        if(aisAlarmListCache == null){
            return new ArrayList<>();
        }
        List<AISAlarmData> aisAlarmDataList = aisAlarmListCache.get(deviceId);
        if(aisAlarmDataList == null){
            aisAlarmDataList = new ArrayList<>();
        }
        return aisAlarmDataList;
    }

    /**
     * Scans the whole list without breaking, so if several alarms share the id the last one wins.
     * It returns null when none match.
     */
    public AISAlarmData getAisAlarmListCache(long deviceId, int id){
        List<AISAlarmData> aisAlarmDataList = getAisAlarmListCache(deviceId);
        AISAlarmData aisAlarmData = null;
        for (int i=0;i<aisAlarmDataList.size();i++){
            if(aisAlarmDataList.get(i) != null && aisAlarmDataList.get(i).getId() != null && aisAlarmDataList.get(i).getId() == id){
                aisAlarmData = aisAlarmDataList.get(i);
            }
        }
        return aisAlarmData;
    }

    /**
     * Stores the alarm music list only when it has at least one item. An empty or unparseable
     * payload keeps the previous list for that hdUid.
     */
    public void putAlarmMusicCache(long hdUid, String json){
        if(TextUtils.isEmpty(json)){
            return;
        }
        if(alarmMusicCache == null){
            alarmMusicCache = new HashMap<>();
        }
        AisAlarmMusicRespData cacheData = null;
        try {
            cacheData = GsonUtil.createGson().fromJson(json,AisAlarmMusicRespData.class);
        }catch (Exception e){
        }
        if(cacheData != null && cacheData.getList() != null && cacheData.getList().size() > 0){
            alarmMusicCache.put(hdUid,cacheData.getList());
            String aisStatusJsn = GsonUtil.createGson().toJson(alarmMusicCache);
            bindPrefs.edit().putString(S_GET_AIS_ALARM_MUSIC_INFO, aisStatusJsn).apply();
        }
    }

    /**
     * Always returns a list, new and empty when nothing is cached for the hdUid.
     */
    public List<AISAudioData> getAlarmMusicCache(long hdUid){
        if(alarmMusicCache == null || alarmMusicCache.size() == 0){
            alarmMusicCache =  loadCacheFromPrefs(S_GET_AIS_ALARM_MUSIC_INFO, new TypeToken<Map<Long,List<AISAudioData>>>(){}.getType());
        }
        List<AISAudioData> aisAudioDataList = null;
        if(alarmMusicCache != null){
            aisAudioDataList = alarmMusicCache.get(hdUid);
        }
        if(aisAudioDataList == null){
            aisAudioDataList = new ArrayList<>();
        }
        return aisAudioDataList;
    }

    /**
     * Always returns a list. The albums are the cached objects themselves, so changing their
     * selected flag changes the cache.
     */
    public List<HDSleepAlbum> getSleepAlbumsCache(long hdUid){
        if(sleepAlbumCache == null || sleepAlbumCache.size() == 0){
            sleepAlbumCache =  loadCacheFromPrefs("s_key_sleep_album", new TypeToken<Map<Long,List<HDSleepAlbum>>>(){}.getType());
        }
        List<HDSleepAlbum> list = new ArrayList<>();
        if(sleepAlbumCache != null && sleepAlbumCache.size() > 0){
            list = sleepAlbumCache.get(hdUid);
        }
        if(list == null){
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Uses the hdUid field directly rather than getHdUid, so it reads the 0 key until the field
     * has been set.
     */
    public HdTipConfig getHdTipConfig(){
        return  getHdTipConfig(hdUid);
    }

    /**
     * A missing entry gives a new config that is not put into the cache. A change made to it is
     * lost unless setHdTipConfig is called.
     */
    public HdTipConfig getHdTipConfig(long hdUid){
        if(tipConfigCache == null){
            tipConfigCache = new HashMap<>();
        }
        HdTipConfig hdTipConfig = tipConfigCache.get(hdUid);
        if(hdTipConfig == null){
            hdTipConfig = new HdTipConfig();
        }
        // A config that is not from the current day is reset before it is returned. For a cached
        // config the reset changes the stored object too.
        if(!hdTipConfig.isCurDay()){
            hdTipConfig.reset();
        }
        return hdTipConfig;
    }

    /**
     * A null config is ignored, so an existing entry can't be removed through this method.
     */
    public void setHdTipConfig(long hdUid, HdTipConfig config){
        if(config == null){
            return;
        }
        if(tipConfigCache == null){
            tipConfigCache = new HashMap<>();
        }
        tipConfigCache.put(hdUid,config);
    }

    /**
     * Sends a new empty message with cmdType 4 to the device. The returned request id is the one a
     * reply or timeout will carry.
     */
    public int sendGetAisStatus(long deviceId){
        AISBaseMsg aisBaseMsg = new AISBaseMsg();
        return sendAISMqttMsg(deviceId, 4, aisBaseMsg);
    }

    public int sendGetAisConfig(long sf){
        AISBaseMsg aisBaseMsg = new AISBaseMsg();
        aisBaseMsg.setMsgType(2);
        return sendGetAisStatus(sf);
    }

    public int sendGetAisStoryInfo(long sf){
        AISBaseMsg aisBaseMsg = new AISBaseMsg();
        aisBaseMsg.setCmdType(1);
        aisBaseMsg.setMsgType(7);
        return sendGetAisStatus(sf);
    }

    /**
     * This and the senders below all use cmdType 1 and differ only in msgType and optional
     * content. Each returns the request id from sendAISMqttMsg.
     */
    public int sendSetAisConfig(long deviceId, String content){
        AISBaseMsg aisBaseMsg = new AISBaseMsg();
        aisBaseMsg.setContent(content);
        aisBaseMsg.setMsgType(3);
        return sendAISMqttMsg(deviceId, 1, aisBaseMsg);
    }

    public int sendGetAisSelfCheckInfo(long deviceId){
        AISBaseMsg aisBaseMsg = new AISBaseMsg();
        aisBaseMsg.setMsgType(4);
        return sendAISMqttMsg(deviceId, 1, aisBaseMsg);
    }

    public int sendSetAisTalkMIUrl(long deviceId, String content){
        AISBaseMsg aisBaseMsg = new AISBaseMsg();
        aisBaseMsg.setContent(content);
        aisBaseMsg.setMsgType(6);
        return sendAISMqttMsg(deviceId, 1, aisBaseMsg);
    }

    public int sendSetAisPlayMode(long deviceId, String content){
        AISBaseMsg aisBaseMsg = new AISBaseMsg();
        aisBaseMsg.setMsgType(8);
        aisBaseMsg.setContent(content);
        return sendAISMqttMsg(deviceId, 1, aisBaseMsg);
    }

    public int sendGetAisAlarm(long deviceId){
        AISBaseMsg aisBaseMsg = new AISBaseMsg();
        aisBaseMsg.setMsgType(10);
        return sendAISMqttMsg(deviceId, 1, aisBaseMsg);
    }

    public int sendSetAisAlarm(long deviceId, String content){
        AISBaseMsg aisBaseMsg = new AISBaseMsg();
        aisBaseMsg.setMsgType(9);
        aisBaseMsg.setContent(content);
        return sendAISMqttMsg(deviceId, 1, aisBaseMsg);
    }

    public int sendSetBaby(long deviceId, String content){
        AISBaseMsg aisBaseMsg = new AISBaseMsg();
        aisBaseMsg.setMsgType(11);
        aisBaseMsg.setContent(content);
        return sendAISMqttMsg(deviceId, 1, aisBaseMsg);
    }
    
    public int sendUnBind(long deviceId){
        AISBaseMsg aisBaseMsg = new AISBaseMsg();
        aisBaseMsg.setMsgType(14);
        return sendAISMqttMsg(deviceId, 1, aisBaseMsg);
    }

    /**
     * hdUid is passed as the target in the same slot the other senders call deviceId.
     */
    public int sendPlayAction(long hdUid, String content){
        AISBaseMsg AISBaseMsg = new AISBaseMsg();
        AISBaseMsg.setMsgType(5);
        AISBaseMsg.setContent(content);
        return sendAISMqttMsg(hdUid,1,AISBaseMsg);
    }

    /**
     * Builds the play-action payload with action 6 and no extra data, and sends it as compact JSON
     * with msgType 5, the same type sendPlayAction uses.
     */
    public int sendSelectAction(long hdUid) {
        AISBaseMsg AISBaseMsg = new AISBaseMsg();
        AISPlayActionPushData data = new AISPlayActionPushData(6, null);
        AISBaseMsg.setMsgType(5);
        String json = GsonUtil.createGsonWithoutFormat().toJson(data);
        AISBaseMsg.setContent(json);
        return sendAISMqttMsg(hdUid,1,AISBaseMsg);
    }

    /**
     * Carries no data. Listeners on "s_message_home_refresh" just reload their views.
     */
    public void sendRefreshHomeMsg() {
        BTEngine.singleton().getMessageLooper().sendMessage("s_message_home_refresh", Message.obtain());
    }

    public int sendGetListInfo(long deviceId){
        AISBaseMsg aisBaseMsg = new AISBaseMsg();
        aisBaseMsg.setMsgType(12);
        return sendAISMqttMsg(deviceId, 1, aisBaseMsg);
    }

    public int sendGetAlarmMusicList(long deviceId){
        AISBaseMsg aisBaseMsg = new AISBaseMsg();
        aisBaseMsg.setMsgType(13);
        return sendAISMqttMsg(deviceId, 1, aisBaseMsg);
    }

    /**
     * Handles a device reply: cancels its pending timeout, updates the caches that match its
     * msgType and hands the message to IM_AIS_MSG listeners on the app's main handler.
     */
    public void processMsg(long requestId, int cmdType, AISBaseMsg AISBaseMsg){
        if(AISBaseMsg == null){
            return;
        }

        // The request id arrives as a long and is narrowed to int to match the ids from
        // generateRequestID.
        int rid = Long.valueOf(requestId).intValue();
        HdCostTimeUtils.printCostTime(rid);

        int msgType = AISBaseMsg.getMsgType() == null ? -1 : AISBaseMsg.getMsgType();
        // Negative ids are dropped. 0 marks a push the client did not request and is renamed -1000
        // so listeners can tell it apart. Any positive id cancels the timeout armed in
        // sendAISMqttMsg.
        if(rid < 0){
            return;
        }else if(rid == 0){
            rid = -1000;
            AISBaseMsg.setRequestId(rid);
        }else{
            mHandler.removeMessages(rid);
        }

        BTLog.d("BluetoothDevice", "接收到消息 ===> ;requestId = " + rid + "cmdType : " + cmdType + ";msgType: " + msgType + "==>" + AISBaseMsg.getContent());
        Message msg = Message.obtain();
        cacheMsgByType(rid, msgType, AISBaseMsg);
        // Read after cacheMsgByType on purpose, since that call can change the message type from 2
        // to 5, and listeners get the changed value in arg1.
        int msgTypeFinal = AISBaseMsg.getMsgType() != null ? AISBaseMsg.getMsgType() : -1;
        msg.what = rid;
        msg.arg1 = msgTypeFinal;
        msg.obj = AISBaseMsg;
        // Delivery and the retryCount reset run on MyApplication's handler, not on the calling
        // thread.
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                retryCount = 0;
                BTEngine.singleton().getMessageLooper().sendMessage(IM_AIS_MSG, msg);
            }
        });
    }

    /**
     * Variant for status replies. The content is stored as the device's status and also as its
     * config, and the message goes to IM_AIS_STATUS listeners with cmdType in arg1 instead of
     * msgType.
     */
    public void processMsgForStatus(long requestId, int cmdType, long oppsid, AISBaseMsg AISBaseMsg){
        if(AISBaseMsg == null){
            return;
        }

        int rid = Long.valueOf(requestId).intValue();
        int msgType = AISBaseMsg.getMsgType() == null ? -1 : AISBaseMsg.getMsgType();
        HdCostTimeUtils.printCostTime(rid);
        if(rid < 0){
            return;
        }else if(rid == 0){
            // Here -1000 stays local: it is put into msg.what but, unlike in processMsg, not
            // written back into the message's requestId.
            rid = -1000;
        }else{
            mHandler.removeMessages(rid);
        }
        BTLog.d("BluetoothDevice", "接收到消息 ===> ;requestId = " + rid + "cmdType : " + cmdType  +";msgType: " + msgType + "==>" + AISBaseMsg.getContent());

        Message msg = Message.obtain();
        //用于保存状态
        putAisDeviceStatusCache(oppsid, AISBaseMsg.getContent());
        putAisConfigCache(oppsid, AISBaseMsg.getContent());
        msg.what = rid;
        msg.arg1 = cmdType;
        msg.obj = AISBaseMsg;
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                retryCount = 0;
                BTEngine.singleton().getMessageLooper().sendMessage(IM_AIS_STATUS, msg);
            }
        });
    }

    /**
     * Routes a reply's content to the matching cache by msgType. Messages without a sender uid or
     * with empty content are not cached at all.
     */
    private void cacheMsgByType(int requestId, int msgType,AISBaseMsg msg) {
        if(msg.getSendUid() == null || TextUtils.isEmpty(msg.getContent())){
            return;
        }
        long oppsid = msg.getSendUid();
        String content = msg.getContent();
        switch (msgType) {
            case 2:
                putAisDeviceStatusCache(oppsid, content);
                // A type-2 reply is stored as a status and then changed to type 5, so listeners
                // handle it like a normal status update.
                msg.setMsgType(5);
                break;
            case 3:
                putAisConfigCache(oppsid, content);
                break;
            case 5:
                putAisDeviceStatusCache(oppsid, content);
                break;
            case 9:
                // Case 9 stores the music list under the current hdUid field, not under the sender
                // uid used by the other cases.
                putAlarmMusicCache(hdUid,content);
                break;
        }
    }

    /**
     * Returns the request id at once; the send itself happens on HdExecutorService. If no reply
     * cancels it, the timeout message armed there later reaches mHandler.
     */
    public int sendAISMqttMsg(final long deviceId, final int cmdType,@NonNull final AISBaseMsg AISBaseMsg){
        final int requestId = generateRequestID();
        HdCostTimeUtils.putStartTime(requestId);
        // The id-to-device mapping is saved before the background task starts, so it already
        // exists whenever a reply or timeout looks it up.
        saveSendUidByRequestId(requestId, deviceId);
        HdExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = requestId;
                msg.arg1 = cmdType;
                msg.obj = AISBaseMsg;
                int msgType = AISBaseMsg.getMsgType() == null ? 0 : AISBaseMsg.getMsgType();
                String msgData = "hdUid = " + deviceId + ";requestId = " + requestId + ";cmdType = " + msg.arg1 + ";msgType = " + msgType + "; content = " + AISBaseMsg.getContent();
                long delayTime;
                // When connected, the command is sent and a 3000 ms timeout is armed with arg2 0.
                // When not, nothing is sent and a 500 ms timeout with arg2 1 reports the failure
                // quickly without marking the device offline.
                if (BTEngine.singleton().getImMgr().isConnected()) {
                    BTLog.d("BluetoothDevice", "连接成功 ==>" + msgData);
                    BTEngine.singleton().getImMgr().sendAIStoryMsg(deviceId, requestId, cmdType, AISBaseMsg);
                    msg.arg2 = 0;
                    delayTime = 3000;
                } else {
                    msg.arg2 = 1;
                    BTLog.d("BluetoothDevice", "连接失败 ==>" + msgData);
                    delayTime = 500;
                }
                mHandler.sendMessageDelayed(msg, delayTime);
            }
        });
        return requestId;
    }

    /**
     * Resets state for a signed-out account. Every step is inside one try block, so an exception
     * skips the rest.
     */
    public void clearCache(){
        try {
            // -1 rather than 0 stops isHdOpen from reloading a stale switch value from the prefs
            // cleared below.
            hdOpenState = -1;
            hdUid = 0;
            if(bindPrefs != null){
                // Clears the entire bindPrefs file: the bound-device list, hdUid, the switch, and
                // every persisted cache and flag stored there. settingsPrefs keeps its play lists
                // and modes.
                bindPrefs.edit().clear().apply();
            }
            if(tipConfigCache != null){
                tipConfigCache.clear();
            }
            if(mBindDevicesListCache != null){
                mBindDevicesListCache.clear();
            }
            if(dailyListenCache != null){
                dailyListenCache.clear();
            }
            if(sleepAlbumCache != null){
                sleepAlbumCache.clear();
            }
            if(habitFullCache != null){
                habitFullCache.clear();
            }
            if(sinologyAudioCache != null){
                sinologyAudioCache.clear();
            }
            if(englishAudioCache != null){
                englishAudioCache.clear();
            }
            if(aisConfigCache != null){
                aisConfigCache.clear();
            }
            if(aisDeviceStatusCache != null){
                aisDeviceStatusCache.clear();
            }
            if(aisAlarmListCache != null){
                aisAlarmListCache.clear();
            }
            if(childSongCache != null){
                childSongCache.clear();
            }
            if(storyAudioCache != null){
                storyAudioCache.clear();
            }
            if(audioThemeCache != null){
                audioThemeCache.clear();
            }
            if(idNameCache != null){
                idNameCache.clear();
            }
            if(hdHomeCache != null){
                hdHomeCache.clear();
            }
            if(alarmMusicCache != null){
                alarmMusicCache.clear();
            }
        }catch (Exception e){
        }
    }

    /**
     * The tip-config key and the cached device status are both keyed by the hdUid of the removed
     * entry, not by deviceId. Only the first device matching ignoring case is removed. Any exception here
     * is swallowed, so a failure leaves the remaining steps undone.
     */
    private void removeBindDeviceCache(String deviceId){
        try {
            long removedUid = 0;
            if(mBindDevicesListCache != null && mBindDevicesListCache.size() > 0){
                for(int i=0;i<mBindDevicesListCache.size();i++){
                    HDBindInfo hdBindInfo = mBindDevicesListCache.get(i);
                    if(hdBindInfo != null && deviceId != null){
                        if(deviceId.equalsIgnoreCase(hdBindInfo.getDeviceId())){
                            removedUid = hdBindInfo.getHdUid() == null ? 0 : hdBindInfo.getHdUid();
                            mBindDevicesListCache.remove(i);
                            break;
                        }
                    }
                }
            }
            if(bindPrefs != null){
                // The tip-config pref key is S_KEY_HD_TIP_CONFIG followed by the uid. If no device
                // matched, removedUid is 0 and the key for uid 0 is removed.
                bindPrefs.edit().remove(S_KEY_HD_TIP_CONFIG + removedUid).apply();
            }
            //保存到本地
            String bindJsn = GsonUtil.createGson().toJson(mBindDevicesListCache);
            SharedPreferences.Editor editor = bindPrefs.edit();
            editor.putString("s_key_bind_list",bindJsn);
            editor.apply();

            // Replaces the in-memory status map with the persisted one before removing the entry,
            // so the saved map comes only from prefs.
            aisDeviceStatusCache =  loadCacheFromPrefs("s_key_ais_device_status", new TypeToken<Map<Long,AISDeviceStatusRespData>>(){}.getType());
            if (aisDeviceStatusCache != null && aisDeviceStatusCache.containsKey(removedUid)){
                aisDeviceStatusCache.remove(removedUid);
                saveCacheToPrefs("s_key_ais_device_status", aisDeviceStatusCache);
            }
        }catch (Exception e){

        }
    }
    
    /**
     * Recreates the map if it is null, so the mapping is always recorded.
     */
    public void saveSendUidByRequestId(int requestId, long oppsid){
        if (requestSendUidMap == null) {
            requestSendUidMap = new HashMap<>();
        }
        requestSendUidMap.put(requestId, oppsid);
    }

    /**
     * Returns 0 for unknown ids. The timeout handler treats 0 as "no device" and skips the offline
     * update.
     */
    public long getSendRequestIdByRequestId(int requestId){
        if(requestSendUidMap == null){
            return 0;
        }
        long result = 0;
        Long tmpResult = requestSendUidMap.get(requestId);
        if(tmpResult != null){
            result = tmpResult;
        }
        return result;
    }

    /**
     * The hardware entry is open only when some group holds a button of type 1011. An empty or
     * missing list, or no such button, stores 0.
     */
    public void checkHdSwitch(List<SelfButtonGroupDTO> entryList){
        if(entryList == null || entryList.size() == 0){
            setHdOpen(0);
            return;
        }
        for(int i=0;i<entryList.size();i++){
            SelfButtonGroupDTO groupDTO = entryList.get(i);
            if(groupDTO == null || groupDTO.getButtonDTOS() == null){
                continue;
            }
            for(int j=0;j<groupDTO.getButtonDTOS().size();j++){
                SelfButtonDTO buttonDTO = groupDTO.getButtonDTOS().get(j);
                if(buttonDTO != null && buttonDTO.getButtonType() != null
                        && buttonDTO.getButtonType() == 1011){
                    setHdOpen(1);
                    return;
                }
            }
        }
        setHdOpen(0);
    }

    /**
     * Reads prefs only while the state is 0. A stored 0 therefore re-reads prefs on every call,
     * and only 1 counts as open.
     */
    public boolean isHdOpen() {
        if(hdOpenState == 0){
            hdOpenState = bindPrefs.getInt(S_KEY_HD_SWITCH, 0);
        }
        return hdOpenState == S_KEY_HD_SWITCH_OPEN;
    }

    /**
     * Updates the in-memory state and the pref together, so a later isHdOpen needs no prefs read.
     */
    public void setHdOpen(int hdOpen) {
        BTLog.d("BluetoothDevice","switch-" + hdOpen);
        this.hdOpenState = hdOpen;
        bindPrefs.edit().putInt(S_KEY_HD_SWITCH, hdOpen).apply();
    }

    public void setHardwareKeyDesOverlay(int overlay){
        settingsPrefs.edit().putInt("key_hardware_key_des_overlay",overlay).apply();
    }

    public int getHardwareKeyDesOverlay(){
        int overlay = settingsPrefs.getInt("key_hardware_key_des_overlay",0);
        return overlay;
    }

    /**
     * Each device has its own key, made by adding deviceId to "s_key_play_list".
     */
    public void setPlayList(long deviceId, List<BBMusicItem> playList) {
        String listJsn = GsonUtil.createGson().toJson(playList);
        settingsPrefs.edit().putString("s_key_play_list" + deviceId, listJsn).apply();
    }

    /**
     * A missing key gives an empty string, which Gson parses to null, so callers may get null as
     * well as an empty list after a parse error.
     */
    public List<BBMusicItem> getPlayList(long deviceId) {
        String listJsn;
        listJsn = settingsPrefs.getString("s_key_play_list" + deviceId, "");
        Type sType = new TypeToken<List<BBMusicItem>>() {
        }.getType();
        List<BBMusicItem> list;
        try {
            list = GsonUtil.createGson().fromJson(listJsn, sType);
        } catch (Exception e) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Non-positive values are ignored, so the stored id can't be reset to 0 here.
     */
    public void setCurAiu(long deviceId, long aiu) {
        if (aiu > 0) {
            settingsPrefs.edit().putLong("s_key_cur_aid" + deviceId, aiu).apply();
        }
    }

    public long getCurAid(long deviceId) {
        long aiu = settingsPrefs.getLong("s_key_cur_aid" + deviceId, 0);
        return aiu;
    }

    public void setCurPlayMode(long deviceId, int playMode) {
        settingsPrefs.edit().putInt("s_key_cur_play_mode" + deviceId, playMode).apply();
    }

    /**
     * Defaults to 2 for a device with no saved mode.
     */
    public int getCurPlayMode(long deviceId) {
        return settingsPrefs.getInt("s_key_cur_play_mode" + deviceId, 2);
    }

    /**
     * The key joins type, hdUid and dataType. Example: type 3, hdUid 42 and "more" give
     * "type3hdUid42more". Note that the argument order is (hdUid, type) here but (type, hdUid) in
     * the setter.
     */
    public HDThemeAlbumListData getHdThemeTypeHomeDataFromCache(long hdUid,int type,String dataType){
        String strKey = "type" + type + "hdUid" + hdUid+dataType;
        HDThemeAlbumListData hdThemeAlbumListData= null;
        try {
            if(typeHomeCache!=null){
                hdThemeAlbumListData= typeHomeCache.get(strKey);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return hdThemeAlbumListData;
    }

    /**
     * Overwrites any earlier entry for the same key. The cache lives in memory only and clearCache
     * leaves it alone.
     */
    public void setHdThemeTypeHomeDataToCache(int type,long hdUid,String dataType,HDThemeAlbumListData data){
        String strKey = "type" + type + "hdUid" + hdUid+dataType;
        if(typeHomeCache == null){
            typeHomeCache= new HashMap<>();
        }
        typeHomeCache.put(strKey,data);
    }

    public void clearTypeHomeCache(){
        if(typeHomeCache!=null){
            typeHomeCache.clear();
        }
    }

    /**
     * Splits the response into "more" and "recommend" entries of typeHomeCache, skipping any part
     * that is null.
     */
    public int getHdTypeThemeData(final int type, final long hdUid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type",type);
        if (hdUid > 0) {
            params.put("hdUid", hdUid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {
            }
            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
                if (stat == 0) {
                    HDThemeTypeDetailRes resData = (HDThemeTypeDetailRes) res;
                    if(resData != null){
                        HDThemeAlbumListData moreData =  resData.getMoreDatas();
                        if(moreData != null){
                            setHdThemeTypeHomeDataToCache(type,hdUid,"more",moreData);
                        }
                        HDThemeAlbumListData recommendData =  resData.getRecommendDatas();
                        if(recommendData != null){
                            setHdThemeTypeHomeDataToCache(type,hdUid,"recommend",recommendData);
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/hd/theme/type/detail/get", params, HDThemeTypeDetailRes.class, listener, null);
    }

    /**
     * Paging parameters are sent only when positive. The response is not cached here.
     */
    public int getMoreHdTypeThemeData(final int type, final long listId,final long startId,final int startIndex,final long hdId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type",type);
        if(listId > 0){
            params.put("listId",listId);
        }
        if(startId > 0){
            params.put("startId",startId);
        }
        if(startIndex > 0){
            params.put("startIndex",startIndex);
        }
        if (hdId > 0) {
            params.put("hdUid", hdId);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {
            }
            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
            }
        };
        return mRPCClient.runGetHttps("/hd/theme/album/list/get/by/type", params, HDThemeAlbumListRes.class, listener, null);
    }


    /**
     * Fills the same two typeHomeCache keys as getHdTypeThemeData, so whichever response arrives
     * last wins.
     */
    public int getHdHomeClickTypeData(final int type, final long hdId){
        HashMap<String, Object> params = new HashMap<>();
        params.put("type",type);
        if (hdId > 0) {
            params.put("hdUid", hdId);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {
            }
            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
                if (stat == 0) {
                    HDThemeTypeHomeRes resData = (HDThemeTypeHomeRes) res;
                    if(resData != null){
                        HDThemeAlbumListData moreData =  resData.getMoreData();
                        if(moreData != null){
                            setHdThemeTypeHomeDataToCache(type,hdId,"more",moreData);
                        }
                        HDThemeAlbumListData recommendData =  resData.getRecommendData();
                        if(recommendData != null){
                            setHdThemeTypeHomeDataToCache(type,hdId,"recommend",recommendData);
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/hd/theme/type/home/get", params, HDThemeTypeHomeRes.class, listener, null);
    }

    public int getHdThemeDetail(final long themeId) {
        HashMap<String, Object> params = new HashMap<>();
        if (themeId > 0) {
            params.put("themeId", themeId);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {
            }
            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
                // Adds the requested themeId to the response bundle so a receiver can tell which
                // theme the result belongs to.
                bundle.putLong(S_KEY_THEME_ID, themeId);
            }
        };
        return mRPCClient.runGetHttps("/hd/theme/detail/get", params, HDThemeDetailRes.class, listener, null);
    }

    /**
     * All three values are sent as given, with no positivity checks, unlike most requests here.
     */
    public int requestSelect(final long hdId, final long themeId, final int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("hdUid", hdId);
        params.put("themeId", themeId);
        params.put("type", type);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {

            }

            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {

            }
        };
        return mRPCClient.runPostHttps("/hd/theme/update/recommend/by/selected", params, null, CommonRes.class, listener);
    }

    /**
     * The keyword is URI-encoded before being sent, and the page size is fixed at 20. The refresh
     * flag goes back in the response bundle, so a receiver can tell a reload from an appended
     * page.
     */
    public int requestHdSearchResult(final CharSequence kw, final long startId, final int startIndex, final long listId, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(kw)) {
            params.put("key", Utils.paramURIEncode(kw.toString()));
        }
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        params.put("count", 20);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {

            }

            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
                bundle.putBoolean("refresh", refresh);
            }
        };
        return mRPCClient.runGetHttps("/hd/theme/album/list/search", params, HDThemeAlbumSearchRes.class, listener, null);
    }

    public int requestHdAudioLikeStatus(final long audioId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("audioId", audioId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {

            }

            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
                // Returns the audioId in the response bundle under "item_id" so the result can be
                // matched to its item.
                bundle.putLong("item_id", audioId);
            }
        };
        return mRPCClient.runGetHttps("/hd/audio/like/status/get", params, HDAudioLikeRes.class, listener, null);
    }

    /**
     * Sends like as a boolean to add or remove the theme. No local cache changes.
     */
    public int requestCollectTheme(final long themeId, final boolean like) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("themeId", themeId);
        params.put("like", like);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int wParam, int lParam, Object object) {
            }

            @Override
            public void afterResponse(int reqId, int stat, Object res, Bundle bundle) {
            }
        };
        return mRPCClient.runPostHttps("/hd/theme/like", params, null, CommonRes.class, listener);
    }

    /**
     * In-memory preview lists keyed by hdUid. They are not persisted and clearCache does not clear
     * them.
     */
    public void setHdDailyListen(long hdUid,List<HDHomeDailyListenItem> list){
        if(hdDailyListenList == null){
            hdDailyListenList = new LongSparseArray<>();
        }
        hdDailyListenList.put(hdUid,list);
    }

    public List<HDHomeDailyListenItem> getHdDailyListenList(long hdUid){
        if(hdDailyListenList != null){
            return hdDailyListenList.get(hdUid);
        }
        return null;
    }

    /**
     * Formats a digit string as HH:MM. Strings of 1 to 3 characters are left-padded with zeros to
     * 4; any other length gives "". playTime must be non-null.
     */
    public static String getShowPlayTime(final String playTime) {
        String result = "";
        String tmpTime = playTime;
        // Example: "930" needs 1 zero, so it becomes "0930", and the split below gives "09:30".
        // "1230" needs no padding and gives "12:30".
        if (tmpTime.length() < 4 && tmpTime.length() > 0) {
            int dif = 4 - tmpTime.length();
            StringBuilder sb = new StringBuilder(tmpTime);
            StringBuilder addStr = new StringBuilder();
            for (int i = 0; i < dif; i++) {
                addStr.append("0");
            }
            addStr.append(sb);
            tmpTime = addStr.toString();
        }
        try {
            if (!TextUtils.isEmpty(tmpTime) && tmpTime.length() == 4) {
                // The first two characters become the part before the colon and the last two the
                // part after it. Content is not checked, so "ab12" gives "ab:12".
                result = tmpTime.substring(0, 2) + ":" + tmpTime.substring(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
