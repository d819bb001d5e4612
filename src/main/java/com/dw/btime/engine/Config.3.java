package com.dw.btime.engine;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextUtils;
import com.dw.btime.dto.remind.UnreadRelativeRecommend;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Lint suppression for babyTypeMap, which stays a HashMap because Gson fills it through a
 * TypeToken for HashMap<Integer, Long>.
 */
@SuppressLint("UseSparseArrays")
public class Config extends BaseConfig {
    private boolean dirty;
    private String  cachedText = null;
    private int     launchCount = 0;
    private int     downloadRetryCount = 0;
    private int     pendingTaskCount = 0;
    private boolean hasNewInGoodCard = false;
    private int     mallCartCount = 0;
    private long    babyUpdateCloudTime = 0;
    private long    babyUpdateLocalTime = 0;
    private long    eventCloudTime = 0;
    private long    eventLocalTime = 0;
    private long    lastLikeId = 0;
    private long    lastFollowId = 0;
    private long    eventFlagCloudTime = 0;
    private long    eventFlagLocalTime = 0;
    private long    communityFlagCloudTime = 0;
    private long    communityFlagLocalTime = 0;
    private long    lastLoginUserId;
    private long    lastRefreshTime;

    private ArrayList<UnreadRelativeRecommend> unreadRecommends = null;

    private boolean isFirstLaunch;
    private boolean isLogout = false;
    private boolean isGuideEnabled = true;
    private boolean isTipEnabled = true;
    private boolean isAnimationEnabled = true;
    private boolean isSoundEnabled = true;
    private Object pendingDataObject = null;

    private int     versionCode = 0;
    private int     pendingDataState = 0;
    private SharedPreferences preferences;
    private UpdateVersionItem updateVersionCurrent = null;
    private UpdateVersionItem updateVersionLatest = null;
    private SinaAuthInfo sinaAuthInfo = null;
    private QQAuthInfo qqAuthInfo = null;
    private WeiXinAuthInfo weiXinAuthInfo = null;
    private String currentLang;

    private HashMap<Integer, Long> babyTypeMap = null;
    
    private SinaAccount sinaAccount = null;
    private QQAccount qqAccount = null;
    private WeiXinAccount weiXinAccount = null;
    private SNSUserDetail snsUserDetail = null;

    /**
     * Uses apply(), which writes to disk in the background. Most setters here use commit(), which
     * writes on the calling thread and ignores its boolean result.
     */
    public void setVersionCode(int code) {
        versionCode = code;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("key_version_code", code);
        editor.apply();
    }

    public boolean isUpgrade() {
        // A missing key counts as an upgrade, so a fresh install reports true until
        // setIsUpgrade(false) is called.
        return preferences.getBoolean("key_is_upgrade", true);//default is upgrade
    }

    public void setIsUpgrade(boolean isupgrade) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("key_is_upgrade", isupgrade);
        editor.commit();
    }

    public boolean isPhotoVideoOverlayShown() {
        return preferences.getBoolean("guide_photo_video_need_show", false);
    }

    public void setPhotoVideoOverlayShown(boolean shown) {
        preferences.edit().putBoolean("guide_photo_video_need_show", shown).apply();
    }

    public int getShowPgntDatePickTipCount() {
        return preferences.getInt("pgnt_date_pick_tip", 0);
    }

    public void setShowPgntDatePickTipCount(int cnt) {
        preferences.edit().putInt("pgnt_date_pick_tip", cnt).apply();
    }

    /**
     * A null date is ignored and the last stored time is kept. The time is stored as epoch
     * milliseconds.
     */
    public void setShowPgntDatePickShowTime(Date dt) {
        if (dt == null) return;
        preferences.edit().putLong("pgnt_date_pick_tip_last_show_time", dt.getTime()).apply();
    }

    public long getShowPgntDatePickShowTime() {
        // 0 means no show time was ever stored.
        return preferences.getLong("pgnt_date_pick_tip_last_show_time", 0);
    }

    /**
     * Held only in memory, so it starts at 0 on each launch.
     */
    public int getVideoVersionCode() {
        return pendingDataState;
    }

    public void setVideoVersionCode(int version) {
        pendingDataState = version;
    }

    /**
     * Held only in memory and never persisted. The same object reference is handed back.
     */
    public Object getSelObject() {
        return pendingDataObject;
    }

    public void setSelObject(Object obj) {
        this.pendingDataObject = obj;
    }

    /**
     * The field starts true, so the first call loads the stored value. Once it is false the
     * preference is not read again, and only the setter can turn it back on. The next three
     * switches work the same way.
     */
    public boolean isNofiMsgOn() {
        if (isGuideEnabled)
            isGuideEnabled = preferences.getBoolean("notification_msg", true);//默认为开:
        return isGuideEnabled;
    }

    public void setNofiMsgOn(boolean guide) {
        this.isGuideEnabled = guide;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notification_msg", isGuideEnabled);
        editor.commit();
    }

    public boolean isNotifyAudioOn() {
        if(isTipEnabled)
            isTipEnabled = preferences.getBoolean("notification_audio", true);//默认为开:
        return isTipEnabled;
    }

    public void setNotifyAudioOn(boolean tip) {
        this.isTipEnabled = tip;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notification_audio", isTipEnabled);
        editor.commit();
    }

    public boolean isNotifyVibrateOn() {
        if (isAnimationEnabled)
            isAnimationEnabled = preferences.getBoolean("notification_vibrate", true);//默认为开:
        return isAnimationEnabled;
    }

    public void setNotifyVibrateOn(boolean animation) {
        this.isAnimationEnabled = animation;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notification_vibrate", isAnimationEnabled);
        editor.commit();
    }

    /**
     * The start time lives in lastLoginUserId. It is reloaded only while it is 0 or negative, so a
     * stored value of 0 makes every call read the preference. It is 0 when nothing is stored.
     */
    public long getNotifyStartTime() {
        if (lastLoginUserId <= 0)
            lastLoginUserId = preferences.getLong("notification_start_time", 0);
        return lastLoginUserId;
    }

    public void setNotifyStartTime(long sttime) {
        this.lastLoginUserId = sttime;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("notification_start_time", lastLoginUserId);
        editor.commit();
    }

    /**
     * The end time lives in lastRefreshTime and follows the same reload rule as the start time.
     */
    public long getNotifyEndTime() {
        if (lastRefreshTime <= 0)
        lastRefreshTime = preferences.getLong("notification_end_time", 0);
        return lastRefreshTime;
    }

    public void setNotifyEndTime(long endtime) {
        this.lastRefreshTime = endtime;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("notification_end_time", lastRefreshTime);
        editor.commit();
    }

    public boolean isNotifyNoDisturbOn() {
        if(isSoundEnabled)
        isSoundEnabled = preferences.getBoolean("notification_no_disturb", true);//默认为开:
        return isSoundEnabled;
    }

    public void setNotifyNoDisturbOn(boolean disturb) {
        this.isSoundEnabled = disturb;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notification_no_disturb", isSoundEnabled);
        editor.commit();
    }

    /**
     * Only the in-memory flag is returned. The "islogout" key written by the setter is never read
     * back here.
     */
    public boolean isLogout() {
        return isLogout;
    }

    public void setLogout(boolean logout) {
        this.isLogout = logout;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("islogout", isLogout);
        editor.commit();
    }

    /**
     * Returns the count of the first entry whose bid matches, or 0 if the list is null, empty or
     * has no match. The bid is checked for null before == unboxes it for a value comparison.
     */
    public int getUnreadRelativeCount(long id) {
        if (unreadRecommends != null && unreadRecommends.size() > 0) {
            for (int i = 0; i < unreadRecommends.size(); i++) {
                UnreadRelativeRecommend urr = unreadRecommends.get(i);
                if (urr != null && urr.getBid() != null && urr.getBid() == id)
                    return urr.getNum();
            }
        }
        return 0;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here.
     */
    public void setUnreadRelativeCount(ArrayList<UnreadRelativeRecommend> unreadRecommends) {
        this.unreadRecommends = unreadRecommends;
    }

    /**
     * Sets the count to 0 on every matching entry, not just the first. The entries are shared with
     * the list passed to setUnreadRelativeCount.
     */
    public void resetUnreadRelativeCount(long id) {
        if (unreadRecommends!= null && unreadRecommends.size() > 0) {
            for (int i = 0; i < unreadRecommends.size(); i++) {
                UnreadRelativeRecommend urr = unreadRecommends.get(i);
                if (urr != null && urr.getBid() != null && urr.getBid() == id)
                    urr.setNum(0);
            }
        }
    }

    public boolean hasNewInGoodCard() {
        return hasNewInGoodCard;
    }

    public void setHasNewInGoodCard(boolean hasNewInGoodCard) {
        this.hasNewInGoodCard = hasNewInGoodCard;
    }

    /**
     * Reads the preference on every call. The isFirstLaunch field is only a copy of the last
     * result.
     */
    public boolean needMallCustomPrompt() {
        isFirstLaunch = preferences.getBoolean("need_mall_custom_prompt", true);
        return isFirstLaunch;
    }

    public void setNeedMallCustomPrompt(boolean firstLaunch) {
        this.isFirstLaunch = firstLaunch;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("need_mall_custom_prompt", isFirstLaunch);
        editor.commit();
    }
    
    /**
     * Coupon count is kept in pendingTaskCount, in memory only.
     */
    public int getUnreadMallCouponCount() {
        return pendingTaskCount;
    }

    public void setUnreadMallCouponCount(int count) {
        pendingTaskCount = count;
    }

    /**
     * Unread mall count is kept in downloadRetryCount, in memory only.
     */
    public int getUnreadMallCount() {
        return downloadRetryCount;
    }

    public void setUnreadMallCount(int count) {
        downloadRetryCount = count;
    }
    
    public int getMallCartCount() {
        return mallCartCount;
    }

    public void setMallCartCount(int count) {
        this.mallCartCount = count;
    }

    /**
     * Unread news count is kept in launchCount, in memory only.
     */
    public int getUnreadNewsCount() {
        return launchCount;
    }

    public void setUnreadNewsCount(int count) {
        launchCount = count;
    }

    /**
     * Local times are reloaded from preferences on every call. -1 means never stored. Their cloud
     * counterparts live only in memory and start at 0.
     */
    public long getEventLocalTime() {
        eventLocalTime = preferences.getLong("event_local_time", -1L);
        return eventLocalTime;
    }

    public void setEventLocalTime(long time) {
        this.eventLocalTime = time;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("event_local_time", this.eventLocalTime);
        editor.commit();
    }

    public int getMallAreaItemCount() {
        return preferences.getInt("mall_area_item_count", 0);
    }

    public void setMallAreaItemCount(int cnt) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("mall_area_item_count", cnt);
        editor.commit();
    }

    public long getEventCloudTime() {
        return eventCloudTime;
    }

    public void setEventCloudTime(long eventTime) {
        this.eventCloudTime = eventTime;
    }

    public long getBabyUpdateCloudTime() {
        return babyUpdateCloudTime;
    }

    public void setBabyUpdateCloudTime(long babyUpdateCloudTime) {
        this.babyUpdateCloudTime = babyUpdateCloudTime;
    }

    public long getBabyUpdateLocalTime() {
        babyUpdateLocalTime = preferences.getLong("baby_update_local_time", -1L);
        return babyUpdateLocalTime;
    }

    public void setBabyUpdateLocalTime(long babyUpdateLocalTime) {
        this.babyUpdateLocalTime = babyUpdateLocalTime;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("baby_update_local_time", this.babyUpdateLocalTime);
        editor.commit();
    }

    /**
     * Sale cloud time is kept in lastLikeId, in memory only.
     */
    public long getSaleCloudTime() {
        return lastLikeId;
    }

    public void setSaleCloudTime(long saleCloudTime) {
        this.lastLikeId = saleCloudTime;
    }

    /**
     * Sale local time is kept in lastFollowId. It is reloaded each call, with -1 when absent.
     */
    public long getSaleLocalTime() {
        lastFollowId = preferences.getLong("sale_local_time", -1L);
        return lastFollowId;
    }

    public void setSaleLocalTime(long saleLocalTime) {
        this.lastFollowId = saleLocalTime;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("sale_local_time", this.lastFollowId);
        editor.commit();
    }

    public long getEventFlagLocalTime() {
        eventFlagLocalTime = preferences.getLong("event_flag_local_time", -1L);
        return eventFlagLocalTime;
    }

    public void setEventFlagLocalTime(long eventFlagLocalTime) {
        this.eventFlagLocalTime = eventFlagLocalTime;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("event_flag_local_time", this.eventFlagLocalTime);
        editor.commit();
    }

    public long getEventFlagCloudTime() {
        return eventFlagCloudTime;
    }

    public void setEventFlagCloudTime(long time) {
        this.eventFlagCloudTime = time;
    }

    public long getCommunityFlagCloudTime() {
        return communityFlagCloudTime;
    }

    public void setCommunityFlagCloudTime(long communityFlagCloudTime) {
        this.communityFlagCloudTime = communityFlagCloudTime;
    }

    public long getCommunityFlagLocalTime() {
        communityFlagLocalTime = preferences.getLong("community_flag_local_time", -1L);
        return communityFlagLocalTime;
    }

    public void setCommunityFlagLocalTime(long communityFlagLocalTime) {
        this.communityFlagLocalTime = communityFlagLocalTime;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("community_flag_local_time", this.communityFlagLocalTime);
        editor.commit();
    }

    /**
     * Unlike the other cloud times, the parenting ones are persisted, with -1 when absent.
     */
    public long getParentingFlagCloudTime() {
        return preferences.getLong("parenting_flag_cloud_time", -1L);
    }

    public void setParentingFlagCloudTime(long parentingFlagCloudTime) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("parenting_flag_cloud_time", parentingFlagCloudTime);
        editor.commit();
    }

    public long getParentingFlagLocalTime() {
        return preferences.getLong("parenting_flag_local_time", -1L);
    }

    public void setParentingFlagLocalTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("parenting_flag_local_time", time);
        editor.commit();
    }

    public long getParentingBabyFlagCloudTime() {
        return preferences.getLong("parenting_baby_flag_cloud_time", -1L);
    }

    public void setParentingBabyFlagCloudTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("parenting_baby_flag_cloud_time", time);
        editor.commit();
    }

    public long getParentingBabyFlagLocalTime() {
        return preferences.getLong("parenting_baby_flag_local_time", -1L);
    }

    public void setParentingBabyFlagLocalTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("parenting_baby_flag_local_time", time);
        editor.commit();
    }

    /**
     * Ad times use 0, not -1, when nothing is stored.
     */
    public long getAdScreenLocalTime() {
        return preferences.getLong("ad_screen_local_time", 0L);
    }

    public void setAdScreenLocalTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("ad_screen_local_time", time);
        editor.commit();
    }

    public long getAdBannerLocalTime() {
        return preferences.getLong("ad_banner_local_time", 0L);
    }

    public void setAdBannerLocalTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("ad_banner_local_time", time);
        editor.commit();
    }

    public String getLanguage() {
        return currentLang;
    }

    public void setLanguage(String lang) {
        this.currentLang = lang;
    }

    /**
     * Never returns null. A missing, empty or unparsable value gives an empty UpdateVersionItem,
     * which is cached in memory but not saved. After the first call the cache wins, so preference
     * changes made elsewhere are not seen.
     */
    public UpdateVersionItem getUpdateVersionItem() {
        if (updateVersionCurrent != null) {
            return updateVersionCurrent;
        }
        String text = preferences.getString("update_version", null);
        if (text != null && text.length() > 0) {
            Gson gson = GsonUtil.createGson();
            try {
                updateVersionCurrent = gson.fromJson(text, UpdateVersionItem.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // fromJson returns null for the JSON text "null", and the field stays null if parsing
            // throws. Both cases fall back to an empty item.
            if (updateVersionCurrent == null) {
                updateVersionCurrent = new UpdateVersionItem();
            }
            return updateVersionCurrent;
        }
        updateVersionCurrent = new UpdateVersionItem();
        return updateVersionCurrent;
    }

    /**
     * Null is ignored and the stored item is left as it is. removeUpdateVersionItem is the way to
     * clear it.
     */
    public void setUpdateVersionItem(UpdateVersionItem item) {
        if(item == null) return;
        this.updateVersionCurrent = item;
        final Gson gson = GsonUtil.createGson();
        String text = gson.toJson(updateVersionCurrent);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("update_version", text);
        editor.commit();
    }

    /**
     * Clearing the cache first makes the next get rebuild an empty item instead of returning the
     * old one.
     */
    public void removeUpdateVersionItem() {
        updateVersionCurrent = null;
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("update_version");
        editor.apply();
    }

    /**
     * Same rules as getUpdateVersionItem, under the "video_version" key.
     */
    public UpdateVersionItem getVideoVersionItem() {
        if (updateVersionLatest != null) {
            return updateVersionLatest;
        }
        String text = preferences.getString("video_version", null);
        if (text != null && text.length() > 0) {
            Gson gson = GsonUtil.createGson();
            try {
                updateVersionLatest = gson.fromJson(text, UpdateVersionItem.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (updateVersionLatest == null) {
                updateVersionLatest = new UpdateVersionItem();
            }
            return updateVersionLatest;
        }
        updateVersionLatest = new UpdateVersionItem();
        return updateVersionLatest;
    }

    public void setVideoVersionItem(UpdateVersionItem item) {
        if(item == null) return;
        this.updateVersionLatest = item;
        final Gson gson = GsonUtil.createGson();
        String text = gson.toJson(updateVersionLatest);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("video_version", text);
        editor.commit();
    }

    /**
     * Can return null when nothing is stored or parsing fails. A null result is not cached, so
     * each such call reads the preference again.
     */
    public QQAccount getQQAccount() {
        if (qqAccount != null) {
            return qqAccount;
        }
        String text = preferences.getString("sns_qq_account", null);
        if (TextUtils.isEmpty(text)) {
            return qqAccount;
        }
        Gson gson = GsonUtil.createGson();
        try {
            qqAccount = gson.fromJson(text, QQAccount.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qqAccount;
    }

    /**
     * Null stores "" instead of removing the key. The getter treats "" as absent through
     * TextUtils.isEmpty. The other account setters and setSNSUserInfo do the same.
     */
    public void setQQAccount(QQAccount qqAccount) {
        this.qqAccount = qqAccount;
        String text = "";
        if(qqAccount != null) {
            final Gson gson = GsonUtil.createGson();
            text = gson.toJson(qqAccount);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sns_qq_account", text);
        editor.commit();
    }

    public WeiXinAccount getWechatAccount() {
        if (weiXinAccount != null) {
            return weiXinAccount;
        }
        String text = preferences.getString("sns_wechat_account", null);
        if (TextUtils.isEmpty(text)) {
            return weiXinAccount;
        }
        Gson gson = GsonUtil.createGson();
        try {
            weiXinAccount = gson.fromJson(text, WeiXinAccount.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weiXinAccount;
    }

    public void setWechatAccount(WeiXinAccount weiXinAccount) {
        this.weiXinAccount = weiXinAccount;
        String text = "";
        if(weiXinAccount != null) {
            final Gson gson = GsonUtil.createGson();
            text = gson.toJson(weiXinAccount);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sns_wechat_account", text);
        editor.commit();
    }

    public SNSUserDetail getSNSUserInfo() {
        if (snsUserDetail != null) {
            return snsUserDetail;
        }
        String text = preferences.getString("sns_user_info", null);
        if (TextUtils.isEmpty(text)) {
            return snsUserDetail;
        }
        Gson gson = GsonUtil.createGson();
        try {
            snsUserDetail = gson.fromJson(text, SNSUserDetail.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return snsUserDetail;
    }

    public void setSNSUserInfo(SNSUserDetail snsAuthInfo) {
        this.snsUserDetail = snsAuthInfo;
        String text = "";
        if(snsAuthInfo != null) {
            final Gson gson = GsonUtil.createGson();
            text = gson.toJson(snsAuthInfo);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sns_user_info", text);
        editor.commit();
    }

    public SinaAccount getSinaAccount() {
        if (sinaAccount != null) {
            return sinaAccount;
        }
        String text = preferences.getString("sns_sina_account", null);
        if (TextUtils.isEmpty(text)) {
            return sinaAccount;
        }
        Gson gson = GsonUtil.createGson();
        try {
            sinaAccount = gson.fromJson(text, SinaAccount.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sinaAccount;
    }

    public void setSinaAccount(SinaAccount sinaAccount) {
        this.sinaAccount = sinaAccount;
        String text = "";
        if(sinaAccount != null){
            final Gson gson = GsonUtil.createGson();
            text = gson.toJson(sinaAccount);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sns_sina_account", text);
        editor.commit();
    }

    public QQAuthInfo getQQAuthInfo() {
        if (qqAuthInfo != null) {
            return qqAuthInfo;
        }
        String text = preferences.getString("qq_info", null);
        if (TextUtils.isEmpty(text)) {
            return qqAuthInfo;
        }
        Gson gson = GsonUtil.createGson();
        try {
            qqAuthInfo = gson.fromJson(text, QQAuthInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qqAuthInfo;
    }

    /**
     * Unlike the account setters, the auth-info setters remove the key on null, so "" is never
     * stored under it.
     */
    public void setQQAuthInfo(QQAuthInfo qqAuthInfo) {
        this.qqAuthInfo = qqAuthInfo;
        String text = "";
        if(qqAuthInfo != null) {
            final Gson gson = GsonUtil.createGson();
            text = gson.toJson(qqAuthInfo);
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (!TextUtils.isEmpty(text)) {
            editor.putString("qq_info", text);
        } else {
            editor.remove("qq_info");
        }
        editor.commit();
    }

    public WeiXinAuthInfo getWeiXinAuthInfo() {
        if (weiXinAuthInfo != null) {
            return weiXinAuthInfo;
        }
        String text = preferences.getString("weixin_info", null);
        if (TextUtils.isEmpty(text)) {
            return weiXinAuthInfo;
        }
        Gson gson = GsonUtil.createGson();
        try {
            weiXinAuthInfo = gson.fromJson(text, WeiXinAuthInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weiXinAuthInfo;
    }

    public void setWeiXinAuthInfo(WeiXinAuthInfo weiXinAuthInfo) {
        this.weiXinAuthInfo = weiXinAuthInfo;
        String text = "";
        if(weiXinAuthInfo != null) {
            final Gson gson = GsonUtil.createGson();
            text = gson.toJson(weiXinAuthInfo);
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (!TextUtils.isEmpty(text)) {
            editor.putString("weixin_info", text);
        } else {
            editor.remove("weixin_info");
        }
        editor.commit();
    }

    public SinaAuthInfo getSinaAuthInfo() {
        if (sinaAuthInfo != null) {
            return sinaAuthInfo;
        }
        String text = preferences.getString("sina_info", null);
        if (TextUtils.isEmpty(text)) {
            return sinaAuthInfo;
        }
        Gson gson = GsonUtil.createGson();
        try {
            sinaAuthInfo = gson.fromJson(text, SinaAuthInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sinaAuthInfo;
    }

    public void setSinaAuthInfo(SinaAuthInfo sinaAuthInfo) {
        this.sinaAuthInfo = sinaAuthInfo;
        String text = "";
        if(sinaAuthInfo != null) {
            final Gson gson = GsonUtil.createGson();
            text = gson.toJson(sinaAuthInfo);
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (!TextUtils.isEmpty(text)) {
            editor.putString("sina_info", text);
        } else {
            editor.remove("sina_info");
        }
        editor.commit();
    }
    
    /**
     * Returns 0 when the id has no entry. The map is loaded once. If the stored text is empty or
     * fails to parse, the map stays null and the next call tries again.
     */
    public long getTreasuryTagTimeByType(int bid) {
        long time = 0;
        if (babyTypeMap == null) {
            String text = preferences.getString("last_get_treasury_tag_time", null);
            if (!TextUtils.isEmpty(text)) {
                Gson gson = GsonUtil.createGson();
                // The TypeToken keeps the generic types. Decoding into a plain Map would give
                // Gson's default String keys and Double values, and containsKey with an Integer
                // would never match.
                Type type = new TypeToken<HashMap<Integer, Long>>() {}.getType();
                try {
                    babyTypeMap = gson.fromJson(text, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (babyTypeMap != null && babyTypeMap.containsKey(bid)) {
                    time = babyTypeMap.get(bid);
                }
            }
        } else {
            if (babyTypeMap.containsKey(bid)) {
                time = babyTypeMap.get(bid);
            }
        }
        return time;
    }
    
    /**
     * Updates the cached map and rewrites the whole map as JSON. For example, bid 3 at time 1000
     * is saved as {"3":1000}. JSON object keys are strings, and the TypeToken turns them back into
     * Integer when read.
     */
    public void updateTreasuryTagTimeByType(int bid, long time) {
        final Type type = new TypeToken<HashMap<Integer, Long>>() {}.getType();
        if (babyTypeMap == null) {
            String text = preferences.getString("last_get_treasury_tag_time", null);
            if (!TextUtils.isEmpty(text)) {
                Gson gson = GsonUtil.createGson();
                try {
                    babyTypeMap = gson.fromJson(text, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the stored text does not parse, the map stays null, so the new time is not
                // recorded.
                if (babyTypeMap != null) {
                    babyTypeMap.put(bid, time);
                }
            } else {
                // With no stored text, this starts a new map holding just this entry.
                babyTypeMap = new HashMap<Integer, Long>();
                babyTypeMap.put(bid, time);
            }
        } else {
            babyTypeMap.put(bid, time);
        }

        String text = "";
        try {
            final Gson gson = GsonUtil.createGson();
            // Passing the type writes the map with its declared key and value types.
            text = gson.toJson(babyTypeMap, type);
        }catch (Exception e){
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("last_get_treasury_tag_time",text);
        editor.commit();
    }
}
