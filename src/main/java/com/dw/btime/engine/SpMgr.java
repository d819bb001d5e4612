/*
 * Stores many small client settings and caches in Android SharedPreferences, spread over five
 * preference files that onInitContext opens. Simple values go straight through commonSp with
 * apply(). Structured values such as gallery records, chapter maps, invite lists and tip maps are
 * saved as JSON through Gson; a parse failure is printed and then treated as no value. A few
 * values are also cached in fields, where a sentinel marks "not loaded yet". Several keys include
 * the current user's UID from BTEngine, so each account keeps its own entry, and deleteAll and
 * deleteAfterLanguageSwitch reset parts of this state.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dw.btime.dto.auth.IAuth;
import com.dw.btime.dto.baby.InviteContentInfo;
import com.dw.btime.dto.commons.ClientPhotoConfigData;
import com.dw.btime.dto.commons.SelfButtonGroupDTO;
import com.dw.btime.dto.commons.TabInfoRes;
import com.dw.btime.engine.dao.TableBlockUpload;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.LocalGalleryRecord;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpMgr extends BaseMgr {
    public static final int MAX_COUNT_OF_PARENT_AUTH_DLG = 3;
    private SharedPreferences galleryRecordSp;
    private SharedPreferences courseListenSp;
    private SharedPreferences goodsCountSp;
    private SharedPreferences mineButtonSp;
    /**
     * In-memory copy of the JSON map stored under key_gallery_record, keyed by galleryRecordKey;
     * null means it has not been loaded, or the stored JSON was missing or unreadable.
     */
    private HashMap<String, LocalGalleryRecord> galleryRecords;
    private SharedPreferences commonSp;
    /**
     * Cache for key_parenting_unread_count; a negative value makes getParentingUnReadCount read
     * the store again.
     */
    private int parentingUnReadCount = -1;
    /**
     * Lazily loaded map from chapterKey (uid_courseId) to chapter id; once it is non-null,
     * getLastPlayedChapter stops reading courseListenSp.
     */
    private Map<String, Long> lastPlayedChapters;
    private List<ClientPhotoConfigData> photoConfigDatas;
    /**
     * Held only in memory and never written to a preference file, so it goes back to -1 in a new
     * process until setMineRecommGiftCloudTime runs again.
     */
    private long mineRecommGiftCloudTime = -1;
    /**
     * Loaded from the store in onInitContext; 0 means no height is known, and getKeyBoardHeight
     * then reads the store again.
     */
    private int keyboardHeight;
    /**
     * -1 means not loaded; getPrivacyPolicySwitch then reads the store, falling back to
     * IAuth.Privacy_Policy_Type.TEXT.
     */
    private int privacyPolicySwitch = -1;

    /**
     * Values stored per user by updateGoodsCartCountState; STATE_DEFAULT is what
     * getGoodsCartCountState returns when nothing was stored.
     */
    public static class GoodsCartCountState {
        public static final int STATE_DEFAULT = 0;//默认值
        public static final int STATE_NEED_SHOW = 1;//需要显示
        public static final int STATE_SHOWED = 2;//已经显示过
        public static final int STATE_NEED_SHOW_TIMES_OVER = 3;//需要显示,但是显示次数超了,永远不能显示
    }

    /**
     * Values kept under guide4_need_show; NONE is the default returned when no state was stored.
     */
    public static class Guide4State {
        public static final int NONE = -1;
        public static final int NEED_SHOW = 0;
        public static final int SHOWED = 1;
    }

    public SpMgr() {
        super("SpMgr");
    }

    /**
     * Opens the five preference files that every other method reads. Most methods use these fields
     * without null checks, so this must have run before they are called.
     */
    @Override
    void onInitContext(Context context) {
        galleryRecordSp = context.getSharedPreferences("local_gallery_record_sp", Context.MODE_PRIVATE);
        commonSp = context.getSharedPreferences("btime_common_sp", Context.MODE_PRIVATE);
        courseListenSp = context.getSharedPreferences("local_course_listen_record_sp", Context.MODE_PRIVATE);
        goodsCountSp = context.getSharedPreferences("local_goods_count_sp", Context.MODE_PRIVATE);
        mineButtonSp = context.getSharedPreferences("local_mine_button_sp", Context.MODE_PRIVATE);

        // The community flag is copied into CommunityMgr.isNeedShowRecommDlg only here, so a later
        // setCommunityShowRecommUserFlag changes the stored value but not this static copy.
        CommunityMgr.isNeedShowRecommDlg = isShowCommunityRecommUser();
        keyboardHeight = commonSp.getInt("key_keyboard_height", 0);
    }

    /**
     * Clears the gallery, common and mine-button files and resets the in-memory caches that mirror
     * them. Clearing commonSp also removes every user-keyed entry that lives in it.
     */
    public void deleteAll() {
        if (galleryRecords != null) {
            galleryRecords.clear();
            galleryRecords = null;
        }
        if (galleryRecordSp != null) {
            galleryRecordSp.edit().clear().apply();
        }
        if (commonSp != null) {
            commonSp.edit().clear().apply();
        }

        if (mineButtonSp != null) {
            mineButtonSp.edit().clear().apply();
        }
        // Goes back to the "not loaded" sentinel so the next read consults the store, which is now
        // empty and yields -1.
        parentingUnReadCount = -1;

        if (photoConfigDatas != null) {
            photoConfigDatas.clear();
            photoConfigDatas = null;
        }
    }

    /**
     * Drops cached content that depends on the display language: the life tab info, the photo
     * configs, all invite drafts and the mine button groups.
     */
    public void deleteAfterLanguageSwitch() {
        updateLifeTabInfoRes(null);
        setPhotoConfigDatas(null);

        // A null list makes setInviteTempList remove the whole invite map for every family, so the
        // family id 0 passed here does not matter.
        setInviteTempList(0, null);

        if (mineButtonSp != null) {
            mineButtonSp.edit().clear().apply();
        }
        parentingUnReadCount = -1;
        if (photoConfigDatas != null) {
            photoConfigDatas.clear();
            photoConfigDatas = null;
        }
    }

    /**
     * Reads from the store only while the cache is negative. Because the stored default is also
     * -1, the store is read again on every call until a count has been set.
     */
    public int getParentingUnReadCount() {
        if (parentingUnReadCount < 0) {
            parentingUnReadCount = commonSp.getInt("key_parenting_unread_count", -1);
        }
        return parentingUnReadCount;
    }

    public void setParentingUnReadCount(int count) {
        parentingUnReadCount = count;
        commonSp.edit().putInt("key_parenting_unread_count", count).apply();
    }

    /**
     * Builds the record key from the three ids; for example, bid 100, type 1 and galleryType 2
     * give "100_1_2".
     */
    private String galleryRecordKey(long bid, int type, int galleryType) {
        return String.format("%s_%s_%s", bid, type, galleryType);
    }

    /**
     * Loads the map only while the cache is null. If the JSON is empty or fails to parse, the
     * cache stays null and callers create an empty map.
     */
    private void loadGalleryRecords() {
        Gson gson = GsonUtil.createGson();
        if (galleryRecords == null) {
            Type type = new TypeToken<HashMap<String, LocalGalleryRecord>>() {
            }.getType();
            String jsonGalleyRecords = galleryRecordSp.getString("key_gallery_record", null);
            if (!TextUtils.isEmpty(jsonGalleyRecords)) {
                try {
                    galleryRecords = gson.fromJson(jsonGalleyRecords, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Records where the user left a gallery for one (bid, type, galleryType) key, then rewrites
     * the whole map as JSON, so each call persists every record.
     */
    public void updateLocalGalleryRecord(long bid, int type, int scrollY,
                                         String folderName, int folderSelection, int include,
                                         String bucketId, String path, long pathBid, int galleryType) {
        Gson gson = GsonUtil.createGson();

        // The stored map must be loaded first; otherwise writing a new map would replace records
        // already saved under other keys.
        loadGalleryRecords();

        if (galleryRecords == null) {
            galleryRecords = new HashMap<>();
        }
        String key = galleryRecordKey(bid, type, galleryType);
        LocalGalleryRecord record = galleryRecords.get(key);
        if (record == null) {
            record = new LocalGalleryRecord();
            galleryRecords.put(key, record);
        }

        // galleryType picks one of three field groups on the same record: 2 writes the video
        // fields, 1 the photo fields and any other value the media fields. Each group keeps its
        // own timestamp.
        if (galleryType == 2) {
            record.videoFolderName = folderName;
            record.videoLastTime = System.currentTimeMillis();
            record.videoScrollY = scrollY;
            record.videoFolderSelection = folderSelection;
            record.videoInclude = include;
            record.videoBucketId = bucketId;
            record.videoPath = path;
            record.videoBid = pathBid;
        } else if (galleryType == 1) {
            record.folderName = folderName;
            record.lastTime = System.currentTimeMillis();
            record.scrollY = scrollY;
            record.folderSelection = folderSelection;
            record.include = include;
            record.bucketId = bucketId;
            record.path = path;
            record.bid = pathBid;
        } else {
            record.mediaFolderName = folderName;
            record.mediaLastTime = System.currentTimeMillis();
            record.mediaScrollY = scrollY;
            record.mediaFolderSelection = folderSelection;
            record.mediaInclude = include;
            record.mediaBucketId = bucketId;
            record.mediaPath = path;
            record.mediaBid = pathBid;
        }
        // The map is written with apply(), so the change reaches disk asynchronously while the
        // in-memory map already holds it.
        galleryRecordSp.edit().putString("key_gallery_record", gson.toJson(galleryRecords)).apply();
    }

    /**
     * Returns the saved record only if the timestamp for the chosen galleryType is recent, so a
     * gallery reopened soon after restores its position. An expired record stays in the map and
     * simply is not returned.
     */
    public LocalGalleryRecord getLastLocalGalleryRecord(long bid, int type, int galleryType) {
        loadGalleryRecords();
        if (galleryRecords == null) {
            galleryRecords = new HashMap<>();
            return null;
        }
        String key = galleryRecordKey(bid, type, galleryType);
        LocalGalleryRecord record = galleryRecords.get(key);
        if (record == null) {
            return null;
        }
        // Chooses the timestamp from the same field group that updateLocalGalleryRecord wrote for
        // this galleryType.
        long lastTime = galleryType == 2 ? record.videoLastTime : (galleryType == 1 ? record.lastTime : record.mediaLastTime);
        // For example, a record written 100 seconds ago passes (100000 < 180000), but one written
        // 200 seconds ago returns null.
        if (System.currentTimeMillis() - lastTime < 180000L) {
            //Maximum retention time:three minutes
            return record;
        }
        return null;
    }

    /**
     * A null argument removes the cached tab info instead of storing a JSON "null".
     */
    public void updateLifeTabInfoRes(TabInfoRes tabInfoRes) {
        if (tabInfoRes == null) {
            commonSp.edit().remove("key_life_tab_info_res").apply();
            return;
        }
        Gson gson = GsonUtil.createGson();
        commonSp.edit().putString("key_life_tab_info_res", gson.toJson(tabInfoRes)).apply();
    }

    /**
     * Returns null when nothing is stored or the JSON cannot be parsed into TabInfoRes.
     */
    public TabInfoRes getLifeTabInfo() {
        TabInfoRes tabInfoRes = null;
        Gson gson = GsonUtil.createGson();
        String json = commonSp.getString("key_life_tab_info_res", null);
        if (!TextUtils.isEmpty(json)) {
            try {
                tabInfoRes = gson.fromJson(json, TabInfoRes.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tabInfoRes;
    }

    public void updateLastLifeTab(int position) {
        commonSp.edit().putInt("key_last_life_selected", position).apply();
    }

    public int getLastLifeTab() {
        // -1 means no tab has been selected yet.
        return commonSp.getInt("key_last_life_selected", -1);
    }

    public void updateUploadServerGetTime() {
        commonSp.edit().putLong("key_upload_server_get_time", System.currentTimeMillis()).apply();
    }

    public void removeUploadServerGetTime() {
        commonSp.edit().remove("key_upload_server_get_time").apply();
    }

    /**
     * 0 means no fetch time has been recorded, or removeUploadServerGetTime cleared it.
     */
    public long getUploadServerGetTime() {
        return commonSp.getLong("key_upload_server_get_time", 0);
    }

    public void updateUploadServerHost(String host) {
        commonSp.edit().putString("key_upload_server_host", host).apply();
    }

    public String getUploadServerHost() {
        // When no host was stored, falls back to the default host from
        // TableBlockUpload.DefaultHost.
        return commonSp.getString("key_upload_server_host", TableBlockUpload.DefaultHost.getDetaultHost());
    }

    public void updateUploadServerArea(String area) {
        commonSp.edit().putString("key_upload_server_area", area).apply();
    }

    public String getUploadServerArea() {
        // "HD1" is the area returned when none was stored.
        return commonSp.getString("key_upload_server_area", "HD1");
    }

    /**
     * Records the check-in time in Config at most once per calendar day; later calls on the same
     * day keep the first time.
     */
    public void setBaodouCheckIn() {
        Config config = BTEngine.singleton().getConfig();
        long currentTime = System.currentTimeMillis();
        if (DateUtils.isTheSameDay(config.getLastViewBeanTime(), currentTime)) {
            return;
        }
        config.setLastViewBeanTime(currentTime);
    }

    /**
     * True when the time saved by setBaodouCheckIn falls on the same day as now.
     */
    public boolean isBaodouCheckInToday() {
        Config config = BTEngine.singleton().getConfig();
        long currentTime = System.currentTimeMillis();
        return DateUtils.isTheSameDay(config.getLastViewBeanTime(), currentTime);
    }

    public void setUpdateUserDataTime() {
        commonSp.edit().putLong("key_update_user_data", System.currentTimeMillis()).apply();
    }

    public long getUpdateUserDataTime() {
        return commonSp.getLong("key_update_user_data", 0);
    }

    /**
     * The flag can only be set to true here; only deleteAll, by clearing commonSp, resets it to
     * false.
     */
    public void setMallVipRemindClose() {
        commonSp.edit().putBoolean("key_mall_vip_remind", true).apply();
    }

    public boolean isMallVipRemindClose() {
        return commonSp.getBoolean("key_mall_vip_remind", false);
    }

    /**
     * Parses the uid-to-referId map kept under deleted_baby_activity_tip and always returns a map.
     * Missing or unreadable JSON gives an empty one, so callers need no null check.
     */
    private HashMap<String, Long> loadDeletedBabyActTips() {
        Gson gson = GsonUtil.createGson();
        HashMap<String, Long> data = null;

        String strData = commonSp.getString("deleted_baby_activity_tip", null);
        if (!TextUtils.isEmpty(strData)) {
            Type type = new TypeToken<HashMap<String, Long>>() {
            }.getType();
            try {
                data = gson.fromJson(strData, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null == data) {
            data = new HashMap<>();
        }
        return data;
    }

    /**
     * Read, increment and write back; the first call stores 1 because the missing key reads as 0.
     */
    public void addCountNewTopicFromPgnt() {
        int count = 0;
        count = commonSp.getInt("key_new_topic_from_pgnt", count);
        count++;
        commonSp.edit().putInt("key_new_topic_from_pgnt", count).apply();
    }

    public int getCountNewTopicFromPgnt() {
        return commonSp.getInt("key_new_topic_from_pgnt", 0);
    }

    /**
     * Keeps one referId per uid; a new referId replaces the previous one for that user.
     */
    public void setDeletedBabyActTip(long uid, long referId) {
        HashMap<String, Long> data = loadDeletedBabyActTips();
        data.put(String.valueOf(uid), referId);
        Gson gson = GsonUtil.createGson();
        String strData = gson.toJson(data);

        commonSp.edit().putString("deleted_baby_activity_tip", strData).apply();
    }

    /**
     * True only when the stored referId for this uid equals the given one. For example, with uid 5
     * mapped to 100, (5, 100) is true and (5, 101) is false.
     */
    public boolean isBabyActTipDeleted(long uid, long referId) {
        HashMap<String, Long> data = loadDeletedBabyActTips();
        Long dataTime = data.get(String.valueOf(uid));
        // dataTime is unboxed for the comparison; the null check comes first so a missing uid
        // cannot throw.
        if (dataTime != null && dataTime == referId) {
            return true;
        }
        return false;
    }

    public void updateGuide4Show(int state) {
        commonSp.edit().putInt("guide4_need_show", state).apply();
    }

    public int getGuide4ShowState() {
        return commonSp.getInt("guide4_need_show", Guide4State.NONE);
    }

    /**
     * Parses the map of suppressed unread keys to the time they were set; missing or unreadable
     * JSON gives an empty map.
     */
    private HashMap<String, String> loadPushClearUnreadKeys() {
        Gson gson = GsonUtil.createGson();
        HashMap<String, String> data = null;

        String strData = commonSp.getString("key_push_clear_unread_count", null);
        if (!TextUtils.isEmpty(strData)) {
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            try {
                data = gson.fromJson(strData, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null == data) {
            data = new HashMap<>();
        }
        return data;
    }

    /**
     * Puts type before referId in the key, so referId 42 with type 3 gives "3_42". It is public
     * static so other classes can build the same key.
     */
    public static String createKey(long referId, int type) {
        return String.format("%s_%s", type, referId);
    }

    /**
     * Returns false once setTcpUnreadKey has recorded this (referId, type), and true again after
     * removeTcpUnreadkey. Each call parses the whole stored map.
     */
    public boolean canTcpUnreadMsgAdd(long referId, int type) {
        HashMap<String, String> data = loadPushClearUnreadKeys();
        String key = createKey(referId, type);
        if (data.containsKey(key)) {
            return false;
        }
        return true;
    }

    /**
     * The stored value is the current time in milliseconds as a string; only the presence of the
     * key is checked by canTcpUnreadMsgAdd.
     */
    public void setTcpUnreadKey(long referId, int type) {
        HashMap<String, String> data = loadPushClearUnreadKeys();
        String key = createKey(referId, type);
        String value = String.valueOf(System.currentTimeMillis());
        data.put(key, value);
        Gson gson = GsonUtil.createGson();
        String strData = gson.toJson(data);
        commonSp.edit().putString("key_push_clear_unread_count", strData).apply();
    }

    public void removeTcpUnreadkey(long referId, int type) {
        HashMap<String, String> data = loadPushClearUnreadKeys();
        String key = createKey(referId, type);
        data.remove(key);
        Gson gson = GsonUtil.createGson();
        String strData = gson.toJson(data);
        commonSp.edit().putString("key_push_clear_unread_count", strData).apply();
    }

    /**
     * Puts the current user's UID before the course id, so different accounts keep separate
     * entries in the same map; for example, uid 7 and course 30 give "7_30".
     */
    private String chapterKey(long courseId) {
        return String.format("%s_%s", BTEngine.singleton().getUserMgr().getUID(), courseId);
    }

    /**
     * Returns the stored chapter id, or -1 for a negative courseId, an unknown course, an empty
     * store or unreadable JSON.
     */
    public long getLastPlayedChapter(long courseId) {
        if (courseId < 0) {
            return -1;
        }
        // Once the map is in memory, a miss returns -1 straight away and the store is not read
        // again.
        if (lastPlayedChapters != null) {
            Long chapterId = lastPlayedChapters.get(chapterKey(courseId));
            if (chapterId != null) {
                return chapterId;
            }
        } else if (courseListenSp != null) {
            String str = courseListenSp.getString("key_course_last_play_chapter", "");
            if (!TextUtils.isEmpty(str)) {
                Type type = new TypeToken<Map<String, Long>>() {
                }.getType();
                try {
                    lastPlayedChapters = GsonUtil.createGson().fromJson(str, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (lastPlayedChapters != null) {
                    Long chapterId = lastPlayedChapters.get(chapterKey(courseId));
                    if (chapterId != null) {
                        return chapterId;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Negative course or chapter ids are ignored. The whole map is written back as JSON on each
     * call.
     */
    public void setLastPlayedChapter(long courseId, long chapterId) {
        if (courseId < 0 || chapterId < 0)
            return;
        // Called only for its side effect of loading the stored map into lastPlayedChapters, so
        // the write below keeps the entries of other courses and users.
        getLastPlayedChapter(courseId);
        if (lastPlayedChapters == null) {
            lastPlayedChapters = new HashMap<>();
        }
        lastPlayedChapters.put(chapterKey(courseId), chapterId);

        Gson gson = GsonUtil.createGson();
        String str = gson.toJson(lastPlayedChapters);
        courseListenSp.edit().putString("key_course_last_play_chapter", str).apply();
    }

    /**
     * An empty stored value is returned as null, so callers see null for both "never set" and "set
     * to empty".
     */
    public String getPoiCode() {
        if (commonSp != null) {
            String poiCode = commonSp.getString("key_poi_code", "");
            if (!TextUtils.isEmpty(poiCode)) {
                return poiCode;
            }
        }
        return null;
    }

    /**
     * Empty or null codes are ignored, so this setter cannot clear a stored code.
     */
    public void setPoiCode(String poiCode) {
        if (TextUtils.isEmpty(poiCode)) {
            return;
        }
        commonSp.edit().putString("key_poi_code", poiCode).apply();
    }

    public void setLastRequestPoiCodeTime() {
        long time = System.currentTimeMillis();
        commonSp.edit().putLong("key_last_request_poi_code_time", time).apply();
    }

    public long getLastRequestPoiCodeTime() {
        // Returns 0 if nothing was recorded or commonSp is not open yet.
        long time = 0;
        if (commonSp != null) {
            time = commonSp.getLong("key_last_request_poi_code_time", time);
        }
        return time;
    }

    /**
     * The field takes the list exactly as given, including an empty list. An empty or null list
     * removes the stored JSON, so an empty list is not kept across a restart.
     */
    public void setPhotoConfigDatas(List<ClientPhotoConfigData> list) {
        photoConfigDatas = list;
        SharedPreferences.Editor editor = commonSp.edit();
        if (list != null && !list.isEmpty()) {
            String json = GsonUtil.createGson().toJson(list);
            editor.putString("key_photo_config_data_list", json);
        } else {
            editor.remove("key_photo_config_data_list");
        }
        editor.apply();
    }

    /**
     * Reads the store whenever the cache is null or empty, so an empty list set earlier is
     * replaced by stored data if any exists. The result may be null.
     */
    public List<ClientPhotoConfigData> getPhotoConfigDatas() {
        if (photoConfigDatas == null || photoConfigDatas.isEmpty()) {
            String json = commonSp.getString("key_photo_config_data_list", null);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<List<ClientPhotoConfigData>>() {
                }.getType();
                try {
                    this.photoConfigDatas = gson.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return photoConfigDatas;
    }

    /**
     * The caller's key is appended to a fixed prefix, so each React Native list keeps its own
     * time; 0 means never updated.
     */
    public void setReactNativeListUpdateTime(String key, long time) {
        commonSp.edit().putLong("s_key_react_native_list_update_time" + key, time).apply();
    }

    public long getReactNativeListUpdateTime(String key) {
        return commonSp.getLong("s_key_react_native_list_update_time" + key, 0);
    }

    /**
     * Uses the caller's key as is in commonSp, so it shares that file's key space with every other
     * entry kept here.
     */
    public void setReactH5(String key, String value) {
        commonSp.edit().putString(key, value).apply();
    }

    public String getReactH5(String key) {
        return commonSp.getString(key, null);
    }

    public void setReactCacheJson(String json) {
        commonSp.edit().putString("s_key_request_json_cache", json).apply();
    }

    public String getReactCacheJson() {
        return commonSp.getString("s_key_request_json_cache", null);
    }

    public void setLastDeleteBundleTime(long time) {
        commonSp.edit().putLong("s_key_last_delete_bundle_time", time).apply();
    }

    public long getLastDeleteBundleTime() {
        return commonSp.getLong("s_key_last_delete_bundle_time", 0);
    }

    public void setLastGetBundlesTime(long time) {
        commonSp.edit().putLong("s_key_get_bundle_list_last_time", time).apply();
    }

    public long getLastGetBundlesTime() {
        return commonSp.getLong("s_key_get_bundle_list_last_time", 0);
    }

    /**
     * A null or empty list removes the entry instead of storing "[]".
     */
    public void setNewBabyList(ArrayList<String> babyOnlineIds) {
        SharedPreferences.Editor editor = commonSp.edit();
        if (babyOnlineIds != null && !babyOnlineIds.isEmpty()) {
            String json = GsonUtil.createGson().toJson(babyOnlineIds);
            editor.putString("key_new_baby_list", json);
        } else {
            editor.remove("key_new_baby_list");
        }
        editor.apply();
    }

    /**
     * Returns null when nothing is stored or parsing fails; otherwise the parsed list of ids.
     */
    public ArrayList<String> getNewBabyList() {
        String json = commonSp.getString("key_new_baby_list", null);
        if (!TextUtils.isEmpty(json)) {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> imgs = null;
            try {
                imgs = gson.fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return imgs;
        }
        return null;
    }

    /**
     * Keeps draft invite lists per family in one JSON map keyed by family id. A null list drops
     * the whole map, an empty list removes only this family, and a non-empty list stores or
     * replaces this family's entry.
     */
    public void setInviteTempList(long familyId, List<InviteContentInfo> inviteList) {
        if (inviteList == null) {
            commonSp.edit().remove("key_invite_temp").apply();
            return;
        }
        Gson gson = GsonUtil.createGson();
        String json = commonSp.getString("key_invite_temp", null);
        Type type = new TypeToken<HashMap<Long, List<InviteContentInfo>>>() {
        }.getType();
        HashMap<Long, List<InviteContentInfo>> inviteKeySet = null;
        try {
            // Gson returns null for a null JSON string, so a missing entry falls into the
            // empty-map branch below.
            inviteKeySet = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (inviteKeySet == null) {
            inviteKeySet = new HashMap<>();
            if (inviteList != null && !inviteList.isEmpty()) {
                inviteKeySet.put(familyId, inviteList);
            }
        } else {
            if (inviteList == null || inviteList.isEmpty()) {
                inviteKeySet.remove(familyId);
            } else {
                inviteKeySet.put(familyId, inviteList);
            }
        }
        SharedPreferences.Editor editor = commonSp.edit();
        editor.putString("key_invite_temp", gson.toJson(inviteKeySet));
        editor.apply();
    }

    /**
     * Returns the saved list for the family, or null if there is none or the JSON cannot be
     * parsed.
     */
    public List<InviteContentInfo> getInviteTempList(long familyId) {
        Gson gson = GsonUtil.createGson();
        String json = commonSp.getString("key_invite_temp", null);
        Type type = new TypeToken<HashMap<Long, List<InviteContentInfo>>>() {
        }.getType();
        HashMap<Long, List<InviteContentInfo>> inviteKeySet = null;
        try {
            inviteKeySet = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (inviteKeySet != null) {
            return inviteKeySet.get(familyId);
        }
        return null;
    }

    /**
     * The key is the owner id and the flag joined by an underscore, for example "55_1"; a null
     * description is not saved.
     */
    public void saveStickerDescription(long ownerId, int isOnlyBaby, String description) {
        if (description != null) {
            commonSp.edit().putString(ownerId + "_" + isOnlyBaby, description).apply();
        }
    }

    public void removeStickerDescription(long ownerId, int isOnlyBaby) {
        commonSp.edit().remove(ownerId + "_" + isOnlyBaby).apply();
    }

    public String getStickerDescription(long ownerId, int isOnlyBaby) {
        // An empty string is returned when no description was saved.
        return commonSp.getString(ownerId + "_" + isOnlyBaby, "");
    }

    /**
     * 更新商品购物车数量状态
     * @param state
     */
    public void updateGoodsCartCountState(int state) {
        // The key ends with the current UID, so each logged-in user has a separate state in
        // goodsCountSp.
        String key = "key_goods_cart_count_state_" + BTEngine.singleton().getUserMgr().getUID();
        goodsCountSp.edit().putInt(key, state).apply();
    }

    /**
     * 获取商品购物车数量的状态
     * @return
     */
    public int getGoodsCartCountState() {
        String key = "key_goods_cart_count_state_" + BTEngine.singleton().getUserMgr().getUID();
        return goodsCountSp.getInt(key, GoodsCartCountState.STATE_DEFAULT);
    }

    /**
     * 已经取消"我的"tab红点
     * @param times
     */
    @Deprecated
    public void updateMyTabRedPointShowTimes(int times) {
        String key = "key_my_tab_red_point_times_" + BTEngine.singleton().getUserMgr().getUID();
        goodsCountSp.edit().putInt(key, times).apply();
    }

    /**
     * 已经取消"我的"tab红点
     */
    @Deprecated
    public int getMyTabRedPointShowTimes() {
        String key = "key_my_tab_red_point_times_" + BTEngine.singleton().getUserMgr().getUID();
        return goodsCountSp.getInt(key, 0);
    }

    /**
     * Joins the two parts with an underscore; for example, "key_parent_auth_dlg_cancel_2" and "77"
     * give "key_parent_auth_dlg_cancel_2_77".
     */
    private String joinKey(String keyHead, String appendOn) {
        return String.format("%s_%s", keyHead, appendOn);
    }

    /**
     * 家长认证弹窗上次显示的时间key
     *
     * @param babyId
     * @return
     */
    public long getParentAuthLastShowTime(long babyId) {
        // babyId 0 is never stored; the getter then returns 0 and the matching setter does
        // nothing.
        if (babyId != 0) {
            String key = joinKey("key_parent_auth_dlg_last_show_time_2", String.valueOf(babyId));
            return commonSp.getLong(key, 0);
        }
        return 0;
    }

    public void setParentAuthShowTime(long babyId, long lastTime) {
        if (babyId != 0) {
            String key = joinKey("key_parent_auth_dlg_last_show_time_2", String.valueOf(babyId));
            commonSp.edit().putLong(key, lastTime).apply();
        }
    }

    /**
     * 取消家长认证弹窗的次数
     *
     * @param babyId
     * @return
     */
    public int getParentAuthCancelCount(long babyId) {
        if (babyId != 0) {
            String key = joinKey("key_parent_auth_dlg_cancel_2", String.valueOf(babyId));
            return commonSp.getInt(key, 0);
        }
        return 0;
    }

    /**
     * Like setParentAuthShowTime, a babyId of 0 is ignored, so the count for that id always reads
     * as 0.
     */
    public void setParentAuthCancelCount(long babyId, int count) {
        if (babyId != 0) {
            String key = joinKey("key_parent_auth_dlg_cancel_2", String.valueOf(babyId));
            commonSp.edit().putInt(key, count).apply();
        }
    }

    /**
     * Saves the group list per user under a key starting with the UID. A null or empty list is
     * ignored, so clearMineButtonGroupList is the only way to remove the entry.
     */
    public void updateMineButtonGroupList(List<SelfButtonGroupDTO> selfButtonGroups) {
        if (selfButtonGroups == null || selfButtonGroups.isEmpty()) {
            return;
        }
        long uid = BTEngine.singleton().getUserMgr().getUID();
        String key = uid + "_key_mine_btn_group_list";
        Gson gson = GsonUtil.createGson();
        try {
            String json = gson.toJson(selfButtonGroups);
            mineButtonSp.edit().putString(key, json).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearMineButtonGroupList() {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        String key = uid + "_key_mine_btn_group_list";
        mineButtonSp.edit().remove(key).apply();
        BTLog.d("client/config", "uid  " + uid);
    }

    /**
     * Returns the current user's stored groups, or null if none were saved or the JSON cannot be
     * parsed.
     */
    public List<SelfButtonGroupDTO> getMineButtonGroupList() {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        String key = uid + "_key_mine_btn_group_list";
        Gson gson = GsonUtil.createGson();
        String json = mineButtonSp.getString(key, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                return gson.fromJson(json, new TypeToken<List<SelfButtonGroupDTO>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 服务器返回的鲜花领取时间
     *
     * @param time
     */
    public void setMineRecommGiftCloudTime(long time) {
        this.mineRecommGiftCloudTime = time;
    }

    public long getMineRecommGiftCloudTime() {
        return this.mineRecommGiftCloudTime;
    }

    /**
     * 领取鲜花时需要记录下鲜花领取时间（-1表示未领取，count表示领取时间示领取的
     * 领取鲜花时可能未联网，故需使用本地记录保存
     *
     * @param time
     */
    public void setMineRecommGiftLocaleTime(long time) {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        // The UID is joined to the key with no separator, so uid 123 gives
        // "123key_mine_recomm_locale_time". commit() writes synchronously, unlike the apply() used
        // by most setters here.
        commonSp.edit().putLong(uid + "key_mine_recomm_locale_time", time).commit();
    }

    public long getMineRecommGiftLocaleTime() {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        // -1 is returned when the current user has not recorded a time.
        return commonSp.getLong(uid + "key_mine_recomm_locale_time", -1);
    }

    /**
     * 将erp时光轴宝贝故事提示图添加到已关闭的列表里
     *
     * @param uniqueKey
     */
    public void addBBStoryTimelineTipUniqueKeyToList(String uniqueKey) {
        if (TextUtils.isEmpty(uniqueKey)) {
            return;
        }
        // The set from getStringSet is copied before it is changed, because SharedPreferences does
        // not allow the returned instance to be modified.
        Set<String> uniqueKeySet = commonSp.getStringSet("key_bbstory_timeline_tip_close_unique_key_list", null);
        if (null == uniqueKeySet) {
            uniqueKeySet = new HashSet<>();
        } else {
            uniqueKeySet = new HashSet<>(uniqueKeySet);
        }
        // A key that is already present causes no write.
        if (!uniqueKeySet.contains(uniqueKey)) {
            uniqueKeySet.add(uniqueKey);
            commonSp.edit().putStringSet("key_bbstory_timeline_tip_close_unique_key_list", uniqueKeySet).apply();
        }
    }

    /**
     * 查看宝贝故事时光轴标题icon关闭标记是否在列表里
     *
     * @param uniqueKey
     * @return
     */
    public boolean hasBBStoryTimelineTipUniqueKeyInList(String uniqueKey) {
        // Empty keys are never stored, so they always report false.
        if (TextUtils.isEmpty(uniqueKey)) {
            return false;
        }
        Set<String> uniqueKeySet = commonSp.getStringSet("key_bbstory_timeline_tip_close_unique_key_list", null);
        if (null != uniqueKeySet && uniqueKeySet.contains(uniqueKey)) {
            return true;
        }
        return false;
    }

    /**
     * 将云端时光轴活动icon添加到已关闭的列表里
     *
     * @param uniqueKey
     */
    public void addTimelineTipUniqueKeyToList(String uniqueKey) {
        if (TextUtils.isEmpty(uniqueKey)) {
            return;
        }
        // Same copy-then-add steps as addBBStoryTimelineTipUniqueKeyToList, on a separate key set
        // for the activity tips.
        Set<String> uniqueKeySet = commonSp.getStringSet("key_timeline_tip_close_unique_key_list", null);
        if (null == uniqueKeySet) {
            uniqueKeySet = new HashSet<>();
        } else {
            uniqueKeySet = new HashSet<>(uniqueKeySet);
        }
        if (!uniqueKeySet.contains(uniqueKey)) {
            uniqueKeySet.add(uniqueKey);
            commonSp.edit().putStringSet("key_timeline_tip_close_unique_key_list", uniqueKeySet).apply();
        }
    }

    /**
     * 查看云端时光轴标题icon关闭标记是否在列表里
     *
     * @param uniqueKey
     * @return
     */
    public boolean hasTimelineTipUniqueKeyInList(String uniqueKey) {
        if (TextUtils.isEmpty(uniqueKey)) {
            return false;
        }
        Set<String> uniqueKeySet = commonSp.getStringSet("key_timeline_tip_close_unique_key_list", null);
        if (null != uniqueKeySet && uniqueKeySet.contains(uniqueKey)) {
            return true;
        }
        return false;
    }

    /**
     * 内容分发-新宝贝故事 新增异步时光轴icon显示时间记录
     *
     * @param bid
     * @param showTime
     */
    public void addBBStoryTimelineTipShowTimeToMap(long bid, long showTime) {
        saveTimelineTipShowTime(bid, showTime, "bbStory");
    }

    /**
     * 活动 新增异步时光轴icon显示时间记录
     *
     * @param bid
     * @param showTime
     */
    public void addActivityTimelineTipShowTimeToMap(long bid, long showTime) {
        saveTimelineTipShowTime(bid, showTime, "activity");
    }

    /**
     * 内容分发-新宝贝故事 获取异步时光轴showTime
     *
     * @param bid
     * @param uniqueId
     */
    public long getBBStoryTimelineTipShowTimeInMap(long bid, long uniqueId) {
        return getTimelineTipShowTime(bid, uniqueId, "bbStory");
    }

    /**
     * 活动 获取异步时光轴showTime
     *
     * @param bid
     * @param uniqueId
     */
    public long getActivityTimelineTipShowTimeInMap(long bid, long uniqueId) {
        return getTimelineTipShowTime(bid, uniqueId, "activity");
    }

    /**
     * Builds an entry key as bid, type and showTime joined by underscores, for example
     * "9_activity_5". The value stored is the current wall-clock time, not showTime. An existing
     * entry is kept, so the first save wins.
     */
    private void saveTimelineTipShowTime(long bid, long showTime, String type) {
        Gson gson = GsonUtil.createGson();
        String uniqueId = String.format("%s_%s_%s", bid, type, showTime);

        String strData = commonSp.getString("key_timeline_tip_show_time_map", null);
        HashMap<String, Long> data = null;

        if (!TextUtils.isEmpty(strData)) {
            Type typeName = new TypeToken<HashMap<String, Long>>() {
            }.getType();
            try {
                data = gson.fromJson(strData, typeName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null == data) {
            data = new HashMap<>();
        }
        if (!data.containsKey(uniqueId)) {
            long nowTimeStamp = System.currentTimeMillis();
            data.put(uniqueId, nowTimeStamp);
            String json = gson.toJson(data);

            commonSp.edit().putString("key_timeline_tip_show_time_map", json).apply();
        }
    }

    /**
     * Rebuilds the same key as saveTimelineTipShowTime; the public getters pass their uniqueId
     * into this showTime slot. Returns the stored time, or 0 if there is none.
     */
    private long getTimelineTipShowTime(long bid, long showTime, String type) {
        Gson gson = GsonUtil.createGson();
        String uniqueId = String.format("%s_%s_%s", bid, type, showTime);


        String strData = commonSp.getString("key_timeline_tip_show_time_map", null);
        HashMap<String, Long> data = null;

        if (!TextUtils.isEmpty(strData)) {
            Type typeName = new TypeToken<HashMap<String, Long>>() {
            }.getType();
            try {
                data = gson.fromJson(strData, typeName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (data != null && data.get(uniqueId) != null) {
            return data.get(uniqueId);
        }
        return 0;
    }

    /**
     * 上次添加的代爸代妈是第一次显示
     *
     * @param parent 代爸代妈
     * @return
     */
    @Deprecated
    public boolean getParentFirstShow(String parent) {
        // Only the two exact labels are recognised; any other label returns false, and a null
        // parent throws NullPointerException from equals.
        if (parent.equals("邀请妈妈")) {
            return commonSp.getBoolean("key_timeline_tip_mom_first_show", true);
        } else if (parent.equals("邀请爸爸")) {
            return commonSp.getBoolean("key_timeline_tip_dad_first_show", true);
        }
        return false;
    }

    /**
     * Defaults to true, so the tip counts as a first show until setParentFirstShow stores false.
     */
    public boolean getParentFirstShow(boolean isDad) {
        if (!isDad) {
            return commonSp.getBoolean("key_timeline_tip_mom_first_show", true);
        } else {
            return commonSp.getBoolean("key_timeline_tip_dad_first_show", true);
        }
    }

    /**
     * 将上次新添加的代爸代妈的显示状态记录下来
     *
     * @param isDad
     */
    public void setParentFirstShow(boolean isDad, boolean isFirst) {
        if (!isDad) {
            commonSp.edit().putBoolean("key_timeline_tip_mom_first_show", isFirst).apply();
        } else {
            commonSp.edit().putBoolean("key_timeline_tip_dad_first_show", isFirst).apply();
        }
    }

    // 返回是否可以显示“第一次添加快速成长相关的提示”
    public boolean getParentFirstShowTime(boolean isDad) {
        long parentFirstShowTime = 0;
        if (isDad) {
            parentFirstShowTime = commonSp.getLong("key_timeline_tip_dad_first_show_time", parentFirstShowTime);
        } else {
            parentFirstShowTime = commonSp.getLong("key_timeline_tip_mom_first_show_time", parentFirstShowTime);
        }

        // True only after a time has been stored and at least 30 whole days have passed; each day
        // is 86,400,000 ms. For example, 29.9 days divides down to 29 and gives false, and a
        // missing time (0) also gives false.
        return parentFirstShowTime > 0 && (System.currentTimeMillis() - parentFirstShowTime) / (24 * 3600 * 1000L) >= 30; //30表示一个月
    }

    /**
     * 将上次添加快速成长相关的来源时间戳记录下来
     *
     * @param isDad
     */
    public void setParentFirstShowTime(boolean isDad) {
        if (!isDad) {
            commonSp.edit().putLong("key_timeline_tip_mom_first_show_time", System.currentTimeMillis()).apply();
        } else {
            commonSp.edit().putLong("key_timeline_tip_dad_first_show_time", System.currentTimeMillis()).apply();
        }
    }

    /**
     * 上次复制的邀请码
     *
     * @return 邀请码
     */
    public String getLastCopyInviteCode() {
        // An empty string is returned when no code has been copied.
        return commonSp.getString("key_last_invite_code", "");
    }

    /**
     * 上次复制的邀请码
     *
     * @param code 邀请码
     */
    public void setLastCopyInviteCode(String code) {
        commonSp.edit().putString("key_last_invite_code", code).apply();
    }

    public void updateCancellationDate(long date) {
        commonSp.edit().putLong("key_cancellation_date", date).apply();
    }

    public long getCancellationDate() {
        // 0 means no cancellation date has been stored.
        return commonSp.getLong("key_cancellation_date", 0);
    }

    /**
     * Read-modify-write through getCameraDownTimes, so the first call stores 1.
     */
    public void increaseCameraDownTimes() {
        int times = getCameraDownTimes();
        times++;
        commonSp.edit().putInt("key_camera_downgrade", times).apply();
    }

    public int getCameraDownTimes() {
        return commonSp.getInt("key_camera_downgrade", 0);
    }

    public boolean isShowCommunityRecommUser() {
        return commonSp.getBoolean("key_community_is_show_recomm_user", false);
    }

    public void setCommunityShowRecommUserFlag(boolean show) {
        // commit() writes synchronously, so the flag is on disk before this method returns.
        commonSp.edit().putBoolean("key_community_is_show_recomm_user", show).commit();
    }

    public void setBabyDynamicLastHasRead(long bid, boolean hasRead) {
        commonSp.edit().putBoolean("key_baby_dynamic_last_has_read" + bid, hasRead).apply();
    }

    public boolean isBabyDynamicLastHasRead(long bid) {
        return commonSp.getBoolean("key_baby_dynamic_last_has_read" + bid, false);
    }

    public String getBabyDynamicLastReadLocation(long bid) {
        return commonSp.getString("key_baby_dynamic_last_read_position_" + bid, null);
    }

    /**
     * Stores the position as "item_offset"; for example, item 12 with offset -30 is saved as
     * "12_-30". A negative item removes the entry, and the getter then returns null.
     */
    public void setBabyDynamicLastReadLocation(long bid, int firstVisibleItem, int pixOffset) {
        if (firstVisibleItem < 0) {
            commonSp.edit().remove("key_baby_dynamic_last_read_position_" + bid).apply();
        } else {
            commonSp.edit().putString("key_baby_dynamic_last_read_position_" + bid, firstVisibleItem + "_" + pixOffset).apply();
        }
    }

    /**
     * A negative time removes the entry; otherwise the time is written synchronously with
     * commit(). The key is the bid followed directly by the key name.
     */
    public void setPgntLastMenstrualTime(long bid, long lastMenstrualTime) {
        if (lastMenstrualTime < 0) {
            commonSp.edit().remove(bid + "key_pgnt_last_menstrual_time").apply();
        } else {
            commonSp.edit().putLong(bid + "key_pgnt_last_menstrual_time", lastMenstrualTime).commit();
        }
    }


    public long getPgntLastMenstrualTime(long bid) {
        // -1 means no time is stored for this bid.
        return commonSp.getLong(bid + "key_pgnt_last_menstrual_time", -1);
    }

    public void setLastLogFlowTime() {
        SharedPreferences.Editor editor = commonSp.edit();
        editor.putLong("key_last_log_flow_time", System.currentTimeMillis());
        editor.apply();
    }

    public long getLastFlowTime() {
        return commonSp.getLong("key_last_log_flow_time", 0);

    }

    /**
     * Heights of zero or less are ignored, so neither the cache nor the store can be reset to 0
     * through this method.
     */
    public void setKeyBoardHeight(int height) {
        if (height > 0) {
            keyboardHeight = height;
            SharedPreferences.Editor editor = commonSp.edit();
            editor.putInt("key_keyboard_height", height);
            editor.apply();
        }
    }

    /**
     * Returns the cached height if it is positive; otherwise reads the store again, which still
     * yields 0 if no height was ever saved.
     */
    public int getKeyBoardHeight() {
        if (keyboardHeight > 0) {
            return keyboardHeight;
        }
        keyboardHeight = commonSp.getInt("key_keyboard_height", 0);
        return keyboardHeight;
    }

    public void putSyncBabyListJson(String babyJson) {
        commonSp.edit().putString("key_sync_baby_list", babyJson).apply();
    }

    public String getSyncBabyListJson() {
        // Returns null when no baby list JSON has been saved.
        return commonSp.getString("key_sync_baby_list", null);
    }

    public void setRegUi(int oemType) {
        commonSp.edit().putInt("key_reg_ui", oemType).apply();
    }

    public int getRegUi() {
        // 0 is returned when no registration UI type was stored.
        return commonSp.getInt("key_reg_ui", 0);
    }

    /**
     * Updates the cache and the store together, so the getter does not read the store again after
     * this.
     */
    public void setPrivacyPolicySwitch(int privacyPolicySwitch) {
        this.privacyPolicySwitch = privacyPolicySwitch;
        commonSp.edit().putInt("key_privacy_policy_switch", privacyPolicySwitch).apply();
    }

    public int getPrivacyPolicySwitch() {
        if (privacyPolicySwitch == -1) {
            privacyPolicySwitch = commonSp.getInt("key_privacy_policy_switch", IAuth.Privacy_Policy_Type.TEXT);
        }
        return privacyPolicySwitch;
    }

    public void setLocalPolicyVersion(int policyVersion) {
        SharedPreferences.Editor editor = commonSp.edit();
        editor.putInt("key_local_policy_version", policyVersion);
        editor.apply();
    }

    public int getLocalPolicyVersion() {
        // -1 is returned until a policy version has been saved.
        return commonSp.getInt("key_local_policy_version", -1);
    }
}
