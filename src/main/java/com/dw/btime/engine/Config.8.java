package com.dw.btime.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dw.btime.AliAnalytics;
import com.dw.btime.community.view.CommunityIds;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.remind.UserRemindConfig;
import com.dw.btime.usermsg.InterActionMsgBaseActivity;
import com.dw.btime.util.BTDeviceInfoUtils;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("UseSparseArrays")
public class Config extends BaseConfig {
    public static String APP_KEY = "YOUR_APP_KEY";
    public static String HOST_NAME = "http://api.appserver.example";
    public static String LOGHUB_API = "/logtrack/log/upload/v5";
    public static String LOGHUB_HOST_OFFICIAL = "https://apilog.appserver.example";
    public static String LOGHUB_HOST_PRER = "https://apilogprer.appserver.example";
    public static String LOGHUB_HOST_TEST = "https://apilogtest.appserver.example";

    private Context context;
    private SharedPreferences preferences;

    private String cachedText = null;
    private boolean cacheReady = false;
    private HashMap<String, Long> keyIdMap = null;
    private HashMap<Long, CommunityIds> communityIdsMap = null;
    private HashMap<Long, Long> babyCountMap = null;
    private long lastCheckAvatarTime = 0;
    private HashMap<Long, Long> secKillTopicDates;
    private HashMap<Long, Long> lastTipTimeMap;
    private HashMap<Long, Integer> dailyCountMap;
    private HashMap<Long, Long> cachedFlagMap;
	private UserRemindConfig userRemindConfig = null;
	//------------------------------------------------------------------------------
	private static final String USER_REMIND_CONFIG = "user_remind_config" ;

    /**
     * The parsed value is cached in memory. An empty preference or a parse failure returns null,
     * and the next call tries the preference again.
     */
    public UserRemindConfig getUserRemindConfig() {
    	if(userRemindConfig!=null){
    		return userRemindConfig ;
    	}
		String value = preferences.getString(USER_REMIND_CONFIG, "");
		if (TextUtils.isEmpty(value))
			return null;
		Gson gson = GsonUtil.createGson();
		try {
			userRemindConfig = gson.fromJson(value, UserRemindConfig.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userRemindConfig ;
	}

    /**
     * The cache is replaced even when the value is null. Null removes the stored key, so the
     * getter then returns null.
     */
    public void  setUserRemindConfig(UserRemindConfig userRemindConfig){
    	this.userRemindConfig = userRemindConfig ;
    	String value = null;
    	if(userRemindConfig!=null){
			Gson gson = GsonUtil.createGson();
			value = gson.toJson(userRemindConfig) ;
    	}
		SharedPreferences.Editor editor = preferences.edit();
		if(TextUtils.isEmpty(value)){
			editor.remove(USER_REMIND_CONFIG) ;
		}else{
			editor.putString(USER_REMIND_CONFIG, value);
		}
		editor.commit() ;
    }

    //新手引导是否要更新
    private static final int GUIDE_PAGE_VERSION_INT = 4;
    /**
     * Returns false only when both sides are small, for example 320x480. A 480x320 screen still
     * continues to the version check.
     */
    public boolean isGuideUpdated(int width, int height) {
        if (width < 480 && height < 800) {
            return false;
        }

        // The guide shows again whenever the stored version is below 4.
        return GUIDE_PAGE_VERSION_INT > getGuidePageVersion();
    }

    /**
     * Switches the API environment: 0 test, 1 official, 2 official preview, 3 custom url, 4 build.
     * Any other type keeps the current host and key but still pushes them to the native engine
     * below.
     */
    public void setServerUrl(int type, String url) {
        if (type == 0) {
            // 测试环境
            HOST_NAME = "http://apitest.appserver.example";
            APP_KEY = "YOUR_TEST_APP_KEY";
            // Types 0 and 4 both pass 2 here and share the test key and test log hub. Only their
            // host differs.
            setIsTestCustom(2);
            AliAnalytics.setLogHubUrl(LOGHUB_HOST_TEST + LOGHUB_API, true);
        } else if (type == 1) {
            // 正式环境
            HOST_NAME = "http://api.appserver.example";
            APP_KEY = "YOUR_APP_KEY";
            setIsTestCustom(1);
            AliAnalytics.setLogHubUrl(LOGHUB_HOST_OFFICIAL + LOGHUB_API, false);
        } else if (type == 2) {
            //正式预览
            HOST_NAME = "http://apiprer.appserver.example";
            APP_KEY = "YOUR_APP_KEY";
            setIsTestCustom(3);
            AliAnalytics.setLogHubUrl(LOGHUB_HOST_PRER + LOGHUB_API, false);
        } else if (type == 3) {
            // 自定义
            HOST_NAME = url;
            APP_KEY = "YOUR_TEST_APP_KEY";
            // A custom url still runs with the test app key and the test log hub.
            setIsTestCustom(4);
            AliAnalytics.setLogHubUrl(LOGHUB_HOST_TEST + LOGHUB_API, true);
        }else if(type == 4){
            //构建环境
            HOST_NAME = "http://apidev.appserver.example";
            APP_KEY = "YOUR_TEST_APP_KEY";
            setIsTestCustom(2);
            AliAnalytics.setLogHubUrl(LOGHUB_HOST_TEST + LOGHUB_API, true);
        }
        // The static fields must be set before this point, because the host and key sent to
        // setHost and the native engine are read from them.
        cachedText = new String(HOST_NAME);
        setHost(cachedText);

        BTEngine.singleton().native_setAppKey(APP_KEY);
        BTEngine.singleton().native_setHost(HOST_NAME);
    }

    /**
     * Returns 0 for an unknown identity. If nothing is stored, an empty map is cached, so the
     * preference is not read again for the life of this object.
     */
    public long getRepeatedMommyDaddyTime(String identity) {
        if (keyIdMap == null) {
            keyIdMap = loadRepeatedMommyDaddyTimes();
            if (keyIdMap == null) {
                keyIdMap = new HashMap<String, Long>();
                return 0;
            }
        }
        if (keyIdMap.get(identity) != null) {
            return keyIdMap.get(identity);
        }
        return 0;
    }

    public void setRepeatedMommyDaddyTime(long time, String identity) {
        if (keyIdMap == null) {
            keyIdMap = new HashMap<String, Long>();
        }
        keyIdMap.put(identity, time);
        saveRepeatedMommyDaddyTimes(keyIdMap);
    }

    private void saveRepeatedMommyDaddyTimes(HashMap<String, Long> map) {
        if (map != null) {
            String str = "";
            try {
                Type type = new TypeToken<HashMap<String, Long>>() {}
                        .getType();
                Gson gson = GsonUtil.createGson();
                str = gson.toJson(map, type);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty serialization is not written, so the previously stored JSON stays in place.
            if (!TextUtils.isEmpty(str)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("repeat_mommy_daddy", str);
                editor.commit();
            }
        }
    }

    private HashMap<String, Long> loadRepeatedMommyDaddyTimes() {
        String str = preferences.getString("repeat_mommy_daddy", "");
        if (TextUtils.isEmpty(str)) return null;
        HashMap<String, Long> map = null;
        try {
            Type type = new TypeToken<HashMap<String, Long>>() {}
                    .getType();
            Gson gson = GsonUtil.createGson();
            map = gson.fromJson(str, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public void setConfigUserType(int userType) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("user_type", userType);
        editor.commit();
    }

    /**
     * -1 means no user type has been stored.
     */
    public int getConfigUserType() {
        return preferences.getInt("user_type", -1);
    }

    public void setConfigUserComeInTime(int time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("lit_news_comein_time", time);
        editor.commit();
    }

    public int getConfiguserComeInTime() {
        return preferences.getInt("lit_news_comein_time", 0);
    }

    public void setConfigNewsDialogShow(boolean isShow) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("lit_news_dialog_show", isShow);
        editor.commit();
    }

    public boolean getConfigNewsDialogShow() {
        return preferences.getBoolean("lit_news_dialog_show", false);
    }

    public void setConfigPhoneBindShow(boolean isShow) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("user_phone_bind_showed", isShow);
        editor.commit();
    }

    public boolean isConfigPhoneBindShow() {
        return preferences.getBoolean("user_phone_bind_showed", false);
    }

    public void setConfigEventRedTime(int time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("event_red_poi_time", time);
        editor.commit();
    }

    public int getConfigEventRedTime() {
        return preferences.getInt("event_red_poi_time", 0);
    }

    public String getRepeatedBabysNeed2Merge() {
        return preferences.getString("repeated_baby_id_need_to_merge", null);
    }

    /**
     * A null or empty string removes the key. The getter then returns null.
     */
    public void setRepeatedBabysNeed2Merge(String str) {
        SharedPreferences.Editor editor = preferences.edit();
        if (!TextUtils.isEmpty(str)) {
            editor.putString("repeated_baby_id_need_to_merge", str);
        } else {
            editor.remove("repeated_baby_id_need_to_merge");
        }
        editor.commit();
    }

    public List<String> getRepeatedBabysNot2Merge() {
        String str = preferences.getString("repeated_baby_id_not_merge", "");
        if (TextUtils.isEmpty(str)) return null;
        List<String> list = null;
        try {
            Type type = new TypeToken<List<String>>() {}.getType();
            Gson gson = GsonUtil.createGson();
            list = gson.fromJson(str, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A null list, or one that fails to serialize, removes the key. The getter returns null when
     * the key is absent.
     */
    public void setRepeatedBabysNot2Merge(List<String> list) {
        String str = "";
        if (list != null) {
            try {
                Type type = new TypeToken<List<String>>() {}.getType();
                Gson gson = GsonUtil.createGson();
                str = gson.toJson(list, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (!TextUtils.isEmpty(str)) {
            editor.putString("repeated_baby_id_not_merge", str);
        } else {
            editor.remove("repeated_baby_id_not_merge");
        }
        editor.commit();
    }

    /*************************************************************
     * 换模版时间
     *************************************************************/

    public long getChangeModelTime(long bid) {
        if (babyCountMap == null) {
            String json = preferences.getString("pgnt_change_model_time", null);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Long>>() {}.getType();
                try {
                    babyCountMap = gson.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (babyCountMap != null && babyCountMap.containsKey(bid)) {
                    return babyCountMap.get(bid);
                }
            }
        } else {
            if (babyCountMap.containsKey(bid)) {
                return babyCountMap.get(bid);
            }
        }
        return 0;
    }


    /**
     * Only the in-memory map is consulted. If it has not been loaded yet, the method returns
     * without reading or writing the preference. Storage is rewritten only when at least one id
     * was removed.
     */
    public void removeChangeModelTimeByBID(List<BabyData> babyList) {
        if (babyList == null) return;
        if (babyCountMap == null) return;
        boolean isChange = false;
        for (int i = 0; i < babyList.size(); i++) {
            long bid = babyList.get(i).getBID();
            if (babyCountMap.containsKey(bid)) {
                babyCountMap.remove(bid);
                isChange = true;
            }
        }
        if (isChange) {
            String json = "";
            try {
                Type type = new TypeToken<HashMap<Long, Long>>() {}.getType();
                Gson gson = GsonUtil.createGson();
                json = gson.toJson(babyCountMap, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("pgnt_change_model_time", json);
            editor.commit();
        }
    }

    /**
     * Merges into the stored map when one exists. It starts a new map only when the preference is
     * empty, then always rewrites the whole map.
     */
    public void updateChangeModelTimeByBID(long bid, long time) {
        if (babyCountMap == null) {
            String json = preferences.getString("pgnt_change_model_time", null);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Long>>() {}.getType();
                try {
                    babyCountMap = gson.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (babyCountMap != null) {
                    babyCountMap.put(bid, time);
                }
            } else {
                babyCountMap = new HashMap<Long, Long>();
                babyCountMap.put(bid, time);
            }
        } else {
            babyCountMap.put(bid, time);
        }

        String json = "";
        try {
            Type type = new TypeToken<HashMap<Long, Long>>() {}.getType();
            Gson gson = GsonUtil.createGson();
            json = gson.toJson(babyCountMap, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pgnt_change_model_time", json);
        editor.commit();
    }

    /**
     * Always re-reads the stored map before merging, so the preference, not the cached field, is
     * the base for the write. A null ids argument changes nothing.
     */
    public void setCommunityIds(long bid, CommunityIds ids) {
        if (ids == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        SharedPreferences.Editor editor = preferences.edit();
        try {
            Type type = new TypeToken<HashMap<Long, CommunityIds>>() {}.getType();
            communityIdsMap = gson.fromJson(preferences.getString("community_start_id", ""), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (communityIdsMap == null) {
            communityIdsMap = new HashMap<Long, CommunityIds>();
        }
        communityIdsMap.put(bid, ids);
        editor.putString("community_start_id", gson.toJson(communityIdsMap));
        editor.commit();
    }

    public void removeCommunityIds() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("community_start_id");
        editor.commit();
    }

    public CommunityIds getCommunityIds(long bId) {
        if (communityIdsMap == null) {
            Gson gson = GsonUtil.createGson();
            try {
                Type type = new TypeToken<HashMap<Long, CommunityIds>>() {}.getType();
                communityIdsMap = gson.fromJson(preferences.getString("community_start_id", ""), type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (communityIdsMap != null) {
            return communityIdsMap.get(bId);
        }
        return null;
    }

    public int getChannel() {
        return BTDeviceInfoUtils.getChannel(context);
    }

    /**
     * Ids of 0 or less remove the key. The getter then returns 0, so 0 means nothing viewed.
     */
    public void setMsgContentLastViewId(long lastViewId) {
        if (lastViewId > 0) {
            preferences.edit().putLong("msg_content_last_view_id", lastViewId).commit();
        } else {
            preferences.edit().remove("msg_content_last_view_id").commit();
        }
    }

    public long getMsgContentLastViewId() {
        return preferences.getLong("msg_content_last_view_id", 0);
    }
    public void setMsgFollowLastViewId(long lastViewId) {
        if (lastViewId > 0) {
            preferences.edit().putLong("msg_follow_last_view_id", lastViewId).commit();
        } else {
            preferences.edit().remove("msg_follow_last_view_id").commit();
        }
    }

    public long getMsgFollowLastViewId() {
        return preferences.getLong("msg_follow_last_view_id", 0);
    }

    public void setMsgLikeLastViewId(long lastViewId) {
        if (lastViewId > 0) {
            preferences.edit().putLong("msg_like_last_view_id", lastViewId).commit();
        } else {
            preferences.edit().remove("msg_like_last_view_id").commit();
        }
    }

    public long getMsgLikeLastViewId() {
        return preferences.getLong("msg_like_last_view_id", 0);
    }

    /**
     * Null removes the stored item. The getter returns null for a missing value or one that fails
     * to parse.
     */
    public void setMsgFollowLikeItem(InterActionMsgBaseActivity.FollowLikeItem followLikeItem) {
        if (followLikeItem != null) {
            Gson gson = GsonUtil.createGson();
            preferences.edit().putString("msg_follow_like_item", gson.toJson(followLikeItem)).commit();
        } else {
            preferences.edit().remove("msg_follow_like_item").commit();
        }
    }

    public InterActionMsgBaseActivity.FollowLikeItem getMsgFollowLikeItem() {
        String str = preferences.getString("msg_follow_like_item", "");
        if (!TextUtils.isEmpty(str)) {
            Gson gson = GsonUtil.createGson();
            try {
                return gson.fromJson(str, InterActionMsgBaseActivity.FollowLikeItem.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void setCommunityCommentDelete(boolean isDelete) {
        preferences.edit().putBoolean("community_comment_delete", isDelete).commit();
    }

    public boolean isCommunityCommentDelete() {
        return preferences.getBoolean("community_comment_delete", false);
    }

    /**
     * Keyed by baby id. If the getter has not loaded the stored map first, the write starts from a
     * new map holding only this entry.
     */
    public void setMallSecKillTopicDate(long bid, long time){
        if(secKillTopicDates == null){
            secKillTopicDates = new HashMap<Long, Long>();
        }
        secKillTopicDates.put(bid, time);

        Gson gson = GsonUtil.createGson();
        preferences.edit().putString("mall_seckill_topic_date", gson.toJson(secKillTopicDates)).commit();
    }

    public long getMallSecKillTopicDate(long bid){
        if(secKillTopicDates == null){
            String json = preferences.getString("mall_seckill_topic_date","");
            if(!TextUtils.isEmpty(json)){
                Gson gson = GsonUtil.createGson();
                try{
                    secKillTopicDates = gson.fromJson(json, new TypeToken<HashMap<Long, Long>>(){}.getType());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        if(secKillTopicDates != null && secKillTopicDates.containsKey(bid)){
            return secKillTopicDates.get(bid);
        }
        return 0;
    }

    public void setMallSecKillLocalTopicDate(long bid, long time){
        if(lastTipTimeMap == null){
            lastTipTimeMap = new HashMap<Long, Long>();
        }
        lastTipTimeMap.put(bid, time);
        Gson gson = GsonUtil.createGson();
        try{
            preferences.edit().putString("mall_seckill_local_date", gson.toJson(lastTipTimeMap)).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public long getMallSecKillLocalTopicDate(long bid){
        if(lastTipTimeMap == null){
            String json = preferences.getString("mall_seckill_local_date","");
            if(!TextUtils.isEmpty(json)){
                Gson gson = GsonUtil.createGson();
                try{
                    lastTipTimeMap = gson.fromJson(json, new TypeToken<HashMap<Long, Long>>(){}.getType());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        if(lastTipTimeMap != null && lastTipTimeMap.containsKey(bid)){
            return lastTipTimeMap.get(bid);
        }
        return 0;
    }

    public void setMallSecKillHours(long bid, int hours){
        if(dailyCountMap == null){
            dailyCountMap = new HashMap<Long, Integer>();
        }

        dailyCountMap.put(bid, hours);

        Gson gson = GsonUtil.createGson();
        preferences.edit().putString("mall_seckill_hours", gson.toJson(dailyCountMap)).commit();
    }

    /**
     * Values are stored per baby id. Returns 0 when no hours are recorded for that baby.
     */
    public int getMallSecKillHours(long bid){
        if(dailyCountMap == null){
            String json = preferences.getString("mall_seckill_hours", "");
            if(!TextUtils.isEmpty(json)){
                Gson gson = GsonUtil.createGson();
                try{
                    dailyCountMap = gson.fromJson(json, new TypeToken<HashMap<Long, Integer>>(){}.getType());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        if(dailyCountMap != null && dailyCountMap.containsKey(bid)){
            return dailyCountMap.get(bid);
        }

        return 0;
    }

    /**
     * Clears both the cache and the preference, so the next getter call finds nothing and returns
     * 0.
     */
    public void removeMallSecKillTopicDate(){
        if(secKillTopicDates != null){
            secKillTopicDates.clear();
            secKillTopicDates = null;
        }
        preferences.edit().remove("mall_seckill_topic_date").commit();
    }

    public void removeMallSecKillLocalTopicDate(){
        if(lastTipTimeMap != null){
            lastTipTimeMap.clear();
            lastTipTimeMap = null;
        }
        preferences.edit().remove("mall_seckill_local_date").commit();
    }

    public void removeMallSecKillHours(){
        if(dailyCountMap != null){
            dailyCountMap.clear();
            dailyCountMap = null;
        }
        preferences.edit().remove("mall_seckill_hours").commit();
    }
    /**
     * Entries are keyed by the signed-in user's UID, read on every call. Switching users reads a
     * different entry from the same cached map. A missing entry returns 0.
     */
    public long getMsgGroupUpdateTime(){
        long uid = BTEngine.singleton().getUserMgr().getUID();
        if(cachedFlagMap == null) {
            String json = null;
            try{
                json = preferences.getString("msg_group_update_time", null);
            }catch (Exception e){
                e.printStackTrace();
            }

            if(!TextUtils.isEmpty(json)){
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Long>>(){}.getType();
                try{
                    cachedFlagMap = gson.fromJson(json, type);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        if(cachedFlagMap != null && cachedFlagMap.containsKey(uid)){
           return cachedFlagMap.get(uid);
        }
        return 0;
    }

    /**
     * Loads the stored map before adding the entry, so entries for other UIDs stay in the
     * rewritten JSON.
     */
    public void setMsgGroupUpdateTime(long pts){
        if(cachedFlagMap == null){
            String json = null;
            try{
                json = preferences.getString("msg_group_update_time", null);
            }catch (Exception e){
                e.printStackTrace();
            }

            if(!TextUtils.isEmpty(json)){
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Long>>(){}.getType();
                try{
                    cachedFlagMap = gson.fromJson(json, type);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        if(cachedFlagMap == null){
            cachedFlagMap = new HashMap<>();
        }
        cachedFlagMap.put(BTEngine.singleton().getUserMgr().getUID(), pts);
        String json = "";
        try {
            Type type = new TypeToken<HashMap<Long, Long>>() {}.getType();
            json = GsonUtil.createGson().toJson(cachedFlagMap, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("msg_group_update_time", json);
        editor.commit();
    }

    /**
     * Synchronized together with initMsgGroupUnreadCount, so reads and writes of this key through
     * one instance never interleave. A null map leaves the stored value as it is.
     */
    public synchronized void updateMsgGroupUnreadCount(ConcurrentHashMap<String, Integer> groupUnreadCountMap){
        if(groupUnreadCountMap != null){
            String json = null;
            try{
                json = GsonUtil.createGson().toJson(groupUnreadCountMap);
            }catch (Exception e){
                e.printStackTrace();
            }
            preferences.edit().putString("msg_group_unread_count", json).commit();
        }
    }

    /**
     * Returns null when nothing is stored or the JSON fails to parse. The ConcurrentHashMap
     * TypeToken makes Gson build that concrete class.
     */
    public synchronized ConcurrentHashMap<String, Integer> initMsgGroupUnreadCount(){
        String json = preferences.getString("msg_group_unread_count", null);
        if(!TextUtils.isEmpty(json)){
            Type type = new TypeToken<ConcurrentHashMap<String, Integer>>(){}.getType();
            try{
                return GsonUtil.createGson().fromJson(json, type);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    public long getLastCheckAvatarTime() {
        // Zero or less means not loaded yet, so a stored 0 is read again on every call.
        if(lastCheckAvatarTime <= 0) {
            lastCheckAvatarTime = preferences.getLong("last_check_avatar_time", 0);
        }
        return lastCheckAvatarTime;
    }

    public void setLastCheckAvatarTime(long time) {
        lastCheckAvatarTime = time;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_check_avatar_time", lastCheckAvatarTime);
        editor.commit();
    }
}
