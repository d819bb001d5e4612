package com.dw.btime.engine;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextUtils;
import java.util.ArrayList;
import java.util.HashMap;

/*
 * Fields and accessors backed by shared preferences for mall, feedback, invite,
 * ad screen, video and photo settings, and related timestamps and flags.
 */
@SuppressLint("UseSparseArrays")
public class Config extends BaseConfig {

    /**
     * These strings are the names the values are saved under. Renaming one makes existing installs
     * fall back to the getter's default.
     */
    private static final String KEY_LAST_BB_GALLERY_CLEAN_TIME = "bbstory_clean_time";

    private static final String KEY_MALL_MAIN = "mall_main_url";
    private static final String KEY_NEED_LRC_TIP = "lrc_prompt";
    private static final String KEY_MALL_MAIN_SEARCH = "mall_main_search_support";
    private static final String KEYIMDBUPG = "im_db_upgrade";
    public static final String KEY_LAST_COMMENT_DRAFT_BOX_ACT_ID = "last_comment_draft_box_id";
    public static final String KEY_LAST_COMMENT_DRAFT_BOX_CONTENT = "last_comment_draft_box_content";
    public static final String KEY_FEEDBACK_EXTRA_QQ = "feedback_extra_qq";
    public static final String KEY_FEEDBACK_EXTRA_PHONE = "feedback_extra_phone";

    public static final String KEY_LAST_VIEW_BEANS_TIME = "last_view_bean_time";

    public static final String KEY_INVITE_TEMP_SMS = "invite_temp_sms";
    public static final String KEY_INVITE_TEMP_WCHAT = "invite_temp_wchat";
    public static final String KEY_INVITE_TEMP_QQ = "invite_temp_qq";

    private static final String KEY_LAST_SELECT_PAY_TYPE = "last_select_pay_type";

    private static final String KEY_ACT_SHOW_DAYS = "config_act_show_days";

    private static final  String KEYTESTCUSIP = "is_test_custom_ip";
    private static final  String KEYTESTCUSHOST = "custom_host";
    /**
     * This is the default returned by getCustomHost when no host has been stored.
     */
    public static final  String CUSTOMHOST = "http://apitest.example";

    /**
     * Both ad screen maps stay null until their first setter call, and every reader must handle
     * that.
     */
    private HashMap<Integer, Boolean> adScreenCanLaunch;
    private HashMap<Integer, Boolean> adScreenLaunchIntent;
    private boolean actShowDays;

    private boolean isDebugMode;

    private static final String KEY_MAX_PHOTO_WIDTH = "config_max_photo_width";
    private static final String KEY_MAX_PHOTO_SIZE = "config_max_photo_size";

    private static final String KEY_HTTP_CONNECTION = "config_http_connection";
    private static final String KEY_MAX_VIDEO_DURATION = "config_max_video_duration";
    private static final String KEY_MAX_VIDEO_BITRATE_SOFT = "config_max_video_bitrate_soft";
    private static final String KEY_MAX_VIDEO_RECODE_BITRATE = "config_max_video_recode_bitrate";
    private static final String KEY_VIDEO_CRF = "config_video_crf";
    private static final String KEY_VIDEO_ENCODE_PROFILE = "config_video_profile";

    private static final String KEY_LAST_FEEDBACK_CONTACT = "last_feedback_contact";
    private static final String KEY_ACTIVITY_CHANGED = "activity_changed";
    private static final String KEY_MODULE_SWITCH = "module_switch";
    private static final String KEY_MODULE_FLAG = "module_flag";
    private static final String KEY_LOCAL_TIME_IS_TRUE = "local_time_is_correct";
    private static final String KEY_NEED_SHOW_ADJUST_TIME = "need_adjust_date_time";


    private boolean activityChanged = false;


    private static final String KEY_DEVICE_UUID = "device_uuid";
    private static final String KEY_OS_RELEASE_VERSION = "os_release_version";


    private static final String KEY_COMPLETE_DEVICE_INFO = "complete_device_info";
    private static final String KEY_LAST_QUIT_TIME = "last_quit_time";

    private static final String KEY_LAST_REG_TIME = "last_reg_time";
    private static final String KEY_LAST_CREATE_BID = "last_create_bid";

    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_VACC_0_DAYS_PROMPT = "vacc_0_days_prompt";
    private static final String KEY_ACCDIALOG = "needshowAccdialog";

    private static final String KEY_LAST_OPEN_APP_TIME = "last_open_app_time";

    private static final String KEY_LAST_VIEW_BABY = "last_view_baby";
    private static final String KEY_LAST_VIEW_LITCLASS = "last_view_lit_class";
    private static final String KEY_RELADIALOG = "needshowreladialog";
    private static final String KEY_REFRESH_VACC_TIME = "refresh_vacc_time";
    private static final String KEY_TAKE_PHOTO_TIME = "take_photo_time";
    private static final String KEY_UPLOAD_PHOTO_TIME = "upload_photo_time";
    private static final String KEY_ADD_ACT_PROMPT = "add_activity_prompt";
    
    public static final String KEY_VERSION_CODE = "key_version_code";


    private static final String KEY_USER_CONFIG_GET_TIME = "user_config_get_time";



    private String lastPost;

    private String serAppInfo;

    private boolean isMsgNotifyShown;

    private boolean isCommunityTipShown;

    private long pendingDataTime = 0;
    private String activityTextHistory;
    private String forumTextHistory;

    private String feedbackContact;

    private int versionCode = 0;
    private String versionName = null;
    private String videoVersionName = null;
    private String moduleSwitch;
    private String moduleFlag;
    private ArrayList<String> mediaGsonList;
    private ArrayList<String> mediaGsonCache;
    private long[] mediaDateTokens;
    private String osReleaseVersion = null;
    private boolean isPendingDataReady = false;
    private long lastRegTime = 0;
    private long createBid = 0;
    private String invisOwnNames = "";
    private String invisIds = "";
    private String siteUrl = "";



    /**
     * Setters here finish with either commit() or apply(). commit() blocks until the write reaches
     * disk, while apply() returns at once and writes in the background. Both make the new value
     * visible to later reads through this instance at once.
     */
    private SharedPreferences preferences;

    /**
     * The list reference is kept as given, and later changes by the caller show through
     * getSelectedList.
     */
    public void setSelectedFileList(ArrayList<String> list) {
        mediaGsonCache = list;
    }

    public ArrayList<String > getSelectedList() {
        return mediaGsonCache;
    }


    /**
     * The array reference is kept as given rather than copied here.
     */
    public void setMediaDateToken(long[] array) {
        mediaDateTokens = array;
    }

    public long[] getMediaDateTokens() {
        return mediaDateTokens;
    }

    public ArrayList<String> getMediaGsonList() {
        return mediaGsonList;
    }

    public void setMallOpen(int open) {
        preferences.edit().putInt("mall_open", open).commit();
    }

    /**
     * Only the stored value 1 means open. An unset key also counts as open, and any other number
     * means closed.
     */
    public boolean isMallOpen() {
        return preferences.getInt("mall_open", 1) == 1;
    }

    private String mallMainUrl;
    /**
     * A null or empty url clears both the cache and the stored key, so the getter then returns "".
     */
    public void setMallMainUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            mallMainUrl = url;
            preferences.edit().putString(KEY_MALL_MAIN, url).commit();
        } else {
            mallMainUrl = null;
            preferences.edit().remove(KEY_MALL_MAIN).commit();
        }
    }

    /**
     * An empty cached value triggers a reload. When nothing is stored, the result is "" and every
     * call goes back to storage.
     */
    public String getMallMainUrl() {
        if (TextUtils.isEmpty(mallMainUrl)) {
            mallMainUrl = preferences.getString(KEY_MALL_MAIN, "");
        }
        return mallMainUrl;
    }

    /**
     * remove takes precedence over search. After removal, isMallSearchSupport falls back to its
     * default of true.
     */
    public void setMallSearchSupport(boolean search, boolean remove) {
        if (remove) {
            preferences.edit().remove(KEY_MALL_MAIN_SEARCH).commit();
        } else {
            preferences.edit().putBoolean(KEY_MALL_MAIN_SEARCH, search).commit();
        }
    }

    /**
     * An unset key reads as true, so the tip shows until it is turned off.
     */
    public boolean isNeedLrcTip() {
        return preferences.getBoolean(KEY_NEED_LRC_TIP, true);
    }

    public void setNeedLrcTip(boolean need) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_NEED_LRC_TIP, need);
        editor.commit();
    }

    public boolean isMallSearchSupport() {
        return preferences.getBoolean(KEY_MALL_MAIN_SEARCH, true);
    }

    public void setIMDBUpgrade(boolean upgrade) {
        preferences.edit().putBoolean(KEYIMDBUPG, upgrade).commit();
    }

    /**
     * An unset key reads as true.
     */
    public boolean isIMDBUpgrade() {
        return preferences.getBoolean(KEYIMDBUPG, true);
    }

    /**
     * An unset key reads as 0.
     */
    public long getLastCommentActIdFromDraftBox() {
        return preferences.getLong(
                KEY_LAST_COMMENT_DRAFT_BOX_ACT_ID,
                0);
    }

    public void saveLastCommentActIdToDraftBox(long id) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_COMMENT_DRAFT_BOX_ACT_ID, id);
        editor.commit();
    }

    public void setFeedbackExtraQQ(String qq) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_FEEDBACK_EXTRA_QQ, qq);
        editor.commit();
    }

    public String getFeedbackExtraQQ() {
        return preferences.getString(
                KEY_FEEDBACK_EXTRA_QQ,
                "");

    }

    public void setFeedbackExtraPhone(String phone) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_FEEDBACK_EXTRA_PHONE, phone);
        editor.commit();
    }

    public String getFeedbackExtraPhone() {
        return preferences.getString(
                KEY_FEEDBACK_EXTRA_PHONE,
                "");

    }

    public int getLastSelectPayType() {
        return preferences.getInt(
                KEY_LAST_SELECT_PAY_TYPE,
                0);
    }

    public void setLastSelectPayType(int payType) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_LAST_SELECT_PAY_TYPE, payType);
        editor.commit();
    }

    /**
     * Held only in memory and starts at 0.
     */
    public long getCauseGcTime() {
        return causeGcTime;
    }

    public void setCauseGcTime(long time) {
        this.causeGcTime = time;
    }

    private long causeGcTime = 0;

    /**
     * An unset key reads as null, unlike the feedback contact fields, which default to "".
     */
    public String getLastCommentContentFromDraftBox() {
        return preferences.getString(KEY_LAST_COMMENT_DRAFT_BOX_CONTENT, null);
    }

    public void saveLastCommentContentToDraftBox(String content) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LAST_COMMENT_DRAFT_BOX_CONTENT, content);
        editor.commit();
    }

    public void setLastViewBeanTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_VIEW_BEANS_TIME, time);
        editor.commit();
    }

    public long getLastViewBeanTime() {
        return preferences.getLong(KEY_LAST_VIEW_BEANS_TIME, 0);
    }

    public void setSmsInviteTemp(String template) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_INVITE_TEMP_SMS, template);
        editor.commit();
    }

    /**
     * An unset key reads as null, and the same holds for the WeChat and QQ templates.
     */
    public String getSmsInviteTemp() {
        return preferences.getString(KEY_INVITE_TEMP_SMS, null);
    }

    public void setWchatInviteTemp(String template) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_INVITE_TEMP_WCHAT, template);
        editor.commit();
    }

    /**
     * An unset key reads as 0.
     */
    public long getUserConfigTime() {
        return preferences.getLong(KEY_USER_CONFIG_GET_TIME, 0);
    }

    public void setUserConfigGetTime(long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_USER_CONFIG_GET_TIME, value);
        editor.commit();
    }

    public String getWchatInviteTemp() {
        return preferences.getString(KEY_INVITE_TEMP_WCHAT, null);
    }

    public void setQQInviteTemp(String template) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_INVITE_TEMP_QQ, template);
        editor.commit();
    }

    public String getQQInviteTemp() {
        return preferences.getString(KEY_INVITE_TEMP_QQ, null);
    }

    /**
     * Only a true value is cached. Once it is true the stored flag is never read again, while
     * false is re-read from storage on every call.
     */
    public boolean isActShowDays() {
        if(!actShowDays) {
            actShowDays = preferences.getBoolean(KEY_ACT_SHOW_DAYS, false);
        }
        return actShowDays;
    }

    /**
     * Writing the field first lets isActShowDays return true without touching storage once true is
     * set.
     */
    public void setIsActShowDays(boolean show) {
        actShowDays = show;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_ACT_SHOW_DAYS, actShowDays);
        editor.commit();
    }

    /**
     * Only the stored value 4 counts as enabled. Any other number passed to setIsTestCustom,
     * including 1, reads back as false, and an unset key reads as 0, which is false.
     */
    public boolean isTestCustomIp() {
        int bIsCustom = preferences.getInt(KEYTESTCUSIP, 0);
        if (bIsCustom == 4) {
            return true;
        } else {
            return false;
        }
    }

    public void setIsTestCustom(int b) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEYTESTCUSIP, b);
        editor.commit();
    }

    public void setCustomHost(String host) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEYTESTCUSHOST, host);
        editor.commit();
    }

    /**
     * Falls back to CUSTOMHOST when nothing has been stored.
     */
    public String getCustomHost() {
        return preferences.getString(KEYTESTCUSHOST, CUSTOMHOST);
    }

    /**
     * Screens with no entry have no launch intent. This map and adScreenCanLaunch are held only in
     * memory and start empty on each new instance.
     */
    public boolean adScreenLaunchIntent(int screenId) {
        if(adScreenLaunchIntent != null && adScreenLaunchIntent.containsKey(screenId))
            return adScreenLaunchIntent.get(screenId);
        else return false;
    }

    public void setAdScreenLaunchIntent(int screenId, boolean intent) {
        if(adScreenLaunchIntent == null)
            adScreenLaunchIntent = new HashMap<Integer, Boolean>();
        adScreenLaunchIntent.remove(screenId);
        adScreenLaunchIntent.put(screenId, intent);
    }

    /**
     * The default is the opposite of adScreenLaunchIntent: a screen with no entry may launch.
     */
    public boolean adScreenCanLaunch(int screenId) {
        if(adScreenCanLaunch != null && adScreenCanLaunch.containsKey(screenId))
            return adScreenCanLaunch.get(screenId);
        else return true;
    }

    public void setAdScreenCanLaunch(int screenId, boolean canLaunch) {
        if(adScreenCanLaunch == null)
            adScreenCanLaunch = new HashMap<Integer, Boolean>();
        adScreenCanLaunch.remove(screenId);
        adScreenCanLaunch.put(screenId, canLaunch);
    }

    /**
     * Nulling the maps drops every entry, so after this call each screen is back to its default:
     * it can launch and has no launch intent.
     */
    public void clearAdScreenLocalData() {
        if(adScreenCanLaunch != null) {
            adScreenCanLaunch.clone();
            adScreenCanLaunch = null;
        }
        if(adScreenLaunchIntent != null) {
            adScreenLaunchIntent.clone();
            adScreenLaunchIntent = null;
        }
    }

    /**
     * This flag is held in isDebugMode only in memory and is lost when the instance goes away.
     */
    public void setLaunched(boolean boo) {
        isDebugMode = boo;
    }

    public boolean getLaunched() {
        return isDebugMode;
    }

    /**
     * Cached only while positive. A stored 0 or negative value is returned but re-read from
     * storage on every call, and an unset key yields 3000000. The same pattern holds for the other
     * video and photo limits below.
     */
    public int getMaxVideoBitrateSoft() {
        if(maxVideoBitrateSoft <= 0)
            maxVideoBitrateSoft = preferences.getInt(KEY_MAX_VIDEO_BITRATE_SOFT, 3000000);
        return maxVideoBitrateSoft;
    }

    public void setMaxVideoBitrateSoft(int bitrate) {
        maxVideoBitrateSoft = bitrate;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_MAX_VIDEO_BITRATE_SOFT, maxVideoBitrateSoft);
        editor.apply();
    }

    /**
     * An unset key gives 2560000.
     */
    public int getMaxVideoRecodeBitrate() {
        if(maxVideoRecodeBitrate <= 0)
            maxVideoRecodeBitrate = preferences.getInt(KEY_MAX_VIDEO_RECODE_BITRATE, 2560000);
        return maxVideoRecodeBitrate;
    }

    private int maxVideoRecodeBitrate;
    /**
     * Backed by remindCountH. An unset key gives 26.
     */
    public int getVideoCRF() {
        if(remindCountH <= 0)
            remindCountH = preferences.getInt(KEY_VIDEO_CRF, 26);
        return remindCountH;
    }
    private int remindCountH;

    public void setVideoCRF(int crf) {
        remindCountH = crf;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_VIDEO_CRF, remindCountH);
        editor.apply();
    }
    private int remindCountI;
    /**
     * This value is stored under KEY_VIDEO_ENCODE_PROFILE and kept in remindCountI.
     */
    public void setVideoProfile(int level) {
        remindCountI = level;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_VIDEO_ENCODE_PROFILE, remindCountI);
        editor.commit();
    }

    /**
     * The default and the "not cached" marker are both 0, so with no stored value this reads
     * storage on every call.
     */
    public int getHttpConnection() {
        if(httpConnection <= 0)
            httpConnection = preferences.getInt(KEY_HTTP_CONNECTION, 0);
        return httpConnection;
    }
    private int httpConnection;

    public void setHttpConnection(int con) {
        httpConnection = con;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_HTTP_CONNECTION, httpConnection);
        editor.apply();
    }

    public void setMaxVideoRecodeBitrate(int bitrate) {
        maxVideoRecodeBitrate = bitrate;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_MAX_VIDEO_RECODE_BITRATE, maxVideoRecodeBitrate);
        editor.commit();
    }

    /**
     * An unset key gives 180000.
     */
    public int getMaxVideoDuration() {
        if(maxVideoDuration <= 0)
            maxVideoDuration = preferences.getInt(KEY_MAX_VIDEO_DURATION, 180000);
        return maxVideoDuration;
    }
    private int maxVideoDuration;

    public void setMaxVideoDuration(int duration) {
        maxVideoDuration = duration;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_MAX_VIDEO_DURATION, maxVideoDuration);
        editor.apply();
    }
    private int maxVideoBitrateSoft;
    private long lastRemindTime;

    /**
     * Backed by lastRemindTime, which holds a long. An unset key gives 3000000.
     */
    public long getMaxPhotoSize() {
        if(lastRemindTime <= 0)
            lastRemindTime = preferences.getLong(KEY_MAX_PHOTO_SIZE, 3000000);
        return lastRemindTime;
    }

    public void setMaxPhotoSize(long size) {
        lastRemindTime = size;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_MAX_PHOTO_SIZE, lastRemindTime);
        editor.apply();
    }

    /**
     * An unset key gives 4000.
     */
    public int getMaxPhotoWidth() {
        if(maxPhotoWidth <= 0)
            maxPhotoWidth = preferences.getInt(KEY_MAX_PHOTO_WIDTH, 4000);
        return maxPhotoWidth;
    }

    public void setMaxPhotoWidth(int width) {
        maxPhotoWidth = width;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_MAX_PHOTO_WIDTH, maxPhotoWidth);
        editor.commit();
    }
    private int maxPhotoWidth;


    private boolean isRemindEnabled = true;

    /**
     * Held only in memory and starts true for each new instance.
     */
    public boolean isNeedShowGesture() {
        return isRemindEnabled;
    }

    public void setNeedShowGesture(boolean isNeed) {
        isRemindEnabled = isNeed;
    }


    /**
     * Lazily loaded. Because an empty cached value forces a reload, setting "" leaves the next
     * read to return whatever storage holds.
     */
    public String getLastPost() {
        if (TextUtils.isEmpty(lastPost)) {
            lastPost = preferences.getString("forum_last_post_content", null);
        }
        return lastPost;
    }

    /**
     * The argument is cached and stored as is. With Android preferences, storing a null string
     * removes the key.
     */
    public void  setLastPost(String str) {
        lastPost = str;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("forum_last_post_content", lastPost);
        editor.commit();
    }

    public String getSerAppInfo() {
        if (TextUtils.isEmpty(serAppInfo)) {
            serAppInfo = preferences.getString("ser_appinfo", null);
        }
        return serAppInfo;
    }

    /**
     * An empty or null value deletes the key rather than storing "", so getSerAppInfo then returns
     * null.
     */
    public void  setSerAppInfo(String str) {
        serAppInfo = str;
        SharedPreferences.Editor editor = preferences.edit();
        if (!TextUtils.isEmpty(serAppInfo)) {
            editor.putString("ser_appinfo", serAppInfo);
        } else {
            editor.remove("ser_appinfo");
        }
        editor.commit();
    }

    /**
     * The cache rule is the same as in getLastPost: an empty value always goes back to storage.
     */
    public String getActivityTextHistory() {
        if(TextUtils.isEmpty(activityTextHistory)) {
            activityTextHistory = preferences.getString("activity_text_history", null);
        }
        return activityTextHistory;
    }

    public void setActivityTextHistory(String activityTextHistory) {
        this.activityTextHistory = activityTextHistory;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("activity_text_history", this.activityTextHistory);
        editor.commit();
    }

    public String getForumTextHistory() {
        if(TextUtils.isEmpty(forumTextHistory)) {
            forumTextHistory = preferences.getString("forum_text_history", null);
        }
        return forumTextHistory;
    }

    public void setForumTextHistory(String forumTextHistory) {
        this.forumTextHistory = forumTextHistory;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("forum_text_history", this.forumTextHistory);
        editor.commit();
    }

    /**
     * The cache rule is the same as in getLastPost.
     */
    public String getFeedbackContact() {
        if(TextUtils.isEmpty(feedbackContact)) {
            feedbackContact = preferences.getString(KEY_LAST_FEEDBACK_CONTACT, null);
        }
        return feedbackContact;
    }

    public void setFeedbackContact(String contact) {
        feedbackContact = contact;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LAST_FEEDBACK_CONTACT, feedbackContact);
        editor.commit();
    }

    /**
     * This and the neighbouring name, url and version fields are held only in memory and are not
     * persisted by their setters.
     */
    public String getInvisIds() {
        return invisIds;
    }

    public void setInvisIds(String ids) {
        invisIds = ids;
    }

    public String getQbb6Url() {
        return siteUrl;
    }

    public void setQbb6Url(String url) {
        siteUrl = url;
    }

    public String getInvisOwnNames() {
        return invisOwnNames;
    }

    public void setInvisOwnNames(String names) {
        invisOwnNames = names;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String name) {
        versionName = name;
    }

    public String getVideoVersionName() {
        return videoVersionName;
    }

    public void setVideoVersionName(String name) {
        videoVersionName = name;
    }

    /**
     * Cached once positive. A stored 0 or an unset key means storage is read on each call.
     */
    public int getVersionCode() {
        if (versionCode <= 0) {
            versionCode = preferences.getInt(KEY_VERSION_CODE, 0);
        }
        return versionCode;
    }

    private long takePhotoTime = 0;
    private long uploadPhotoTime = 0;

    /**
     * This is re-read from storage on every call, so the stored value wins over the field. The
     * same holds for the other getters that assign before returning: upload time, registration
     * time, create bid, login type and the dialog flags.
     */
    public long getTakePhotoTime() {
        takePhotoTime = preferences.getLong(KEY_TAKE_PHOTO_TIME, 0);
        return takePhotoTime;
    }

    public void setTakePhotoTime(long time) {
        takePhotoTime = time;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_TAKE_PHOTO_TIME, takePhotoTime);
        editor.commit();
    }

    public long getUploadPhotoTime() {
        uploadPhotoTime = preferences.getLong(KEY_UPLOAD_PHOTO_TIME, 0);
        return uploadPhotoTime;
    }

    public void setUploadPhotoTime(long time) {
        uploadPhotoTime = time;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_UPLOAD_PHOTO_TIME, uploadPhotoTime);
        editor.commit();
    }

    /**
     * A missing key yields the current time on each call, and nothing is stored. Until the setter
     * runs, every call returns a later value, so any elapsed-time check against it stays near
     * zero.
     */
    public long getAddActiPrompt() {
        addActiPrompt = preferences.getLong(KEY_ADD_ACT_PROMPT, System.currentTimeMillis());
        return addActiPrompt;
    }

    public void setAddActiPrompt(long prompt) {
        addActiPrompt = prompt;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_ADD_ACT_PROMPT, addActiPrompt);
        editor.apply();
    }

    public void setLastBBStoryCleanTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_BB_GALLERY_CLEAN_TIME, time);
        editor.apply();
    }

    /**
     * An unset key reads as 0.
     */
    public long getLastBBStoryCleanTime() {
        return preferences.getLong(KEY_LAST_BB_GALLERY_CLEAN_TIME, 0);
    }

    private long addActiPrompt = 0;

    /**
     * Returns only the in-memory value, which starts false. The stored copy written by
     * setActiChanged is not read here.
     */
    public boolean isActivityChanged() {
        return activityChanged;
    }

    public void setActiChanged(boolean changed) {
        activityChanged = changed;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_ACTIVITY_CHANGED, activityChanged);
        editor.commit();
    }

    /**
     * Backed by isMsgNotifyShown. An unset key counts as correct.
     */
    public boolean isLocalTimeCorrect() {
        isMsgNotifyShown = preferences.getBoolean(KEY_LOCAL_TIME_IS_TRUE, true);
        return isMsgNotifyShown;
    }

    public void setLocalTimeCorrect(boolean corrent) {
        isMsgNotifyShown = corrent;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_LOCAL_TIME_IS_TRUE, isMsgNotifyShown);
        editor.commit();
    }

    /**
     * Backed by isCommunityTipShown. An unset key means no prompt is needed.
     */
    public boolean isNeedShowAdjustTime() {
        isCommunityTipShown = preferences.getBoolean(KEY_NEED_SHOW_ADJUST_TIME, false);
        return isCommunityTipShown;
    }

    public void setNeedShowAdjustTime(boolean needShow) {
        isCommunityTipShown = needShow;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_NEED_SHOW_ADJUST_TIME, isCommunityTipShown);
        editor.commit();
    }

    /**
     * A missing key yields the current time, and that time is then cached in the field because it
     * is positive. The first call fixes the value for this instance without storing it.
     */
    public long getRefreshVaccTime() {
        if (lastEventId <= 0) {
            lastEventId = preferences.getLong(KEY_REFRESH_VACC_TIME, System.currentTimeMillis());
        }
        return lastEventId;
    }

    public void setRefreshVaccTime(long time) {
        lastEventId = time;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_REFRESH_VACC_TIME, lastEventId);
        editor.commit();
    }

    public String getModuleSwitch() {
        if (TextUtils.isEmpty(moduleSwitch)) {
            moduleSwitch = preferences.getString(KEY_MODULE_SWITCH, null);
        }
        return moduleSwitch;
    }

    /**
     * As in setSerAppInfo, an empty value removes the key, and the getter returns null afterwards.
     */
    public void  setModuleSwitch(String str) {
        moduleSwitch = str;
        SharedPreferences.Editor editor = preferences.edit();
        if (!TextUtils.isEmpty(moduleSwitch)) {
            editor.putString(KEY_MODULE_SWITCH, moduleSwitch);
        } else {
            editor.remove(KEY_MODULE_SWITCH);
        }
        editor.commit();
    }

    public String getModuleFlag() {
        if (TextUtils.isEmpty(moduleFlag)) {
            moduleFlag = preferences.getString(KEY_MODULE_FLAG, null);
        }
        return moduleFlag;
    }

    /**
     * As in setModuleSwitch, an empty value removes the key.
     */
    public void  setModuleFlag(String str) {
        moduleFlag = str;
        SharedPreferences.Editor editor = preferences.edit();
        if (!TextUtils.isEmpty(moduleFlag)) {
            editor.putString(KEY_MODULE_FLAG, moduleFlag);
        } else {
            editor.remove(KEY_MODULE_FLAG);
        }
        editor.commit();
    }

    /**
     * Returns only the in-memory value, which starts as "".
     */
    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String uuid) {
        deviceUuid = uuid;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_DEVICE_UUID, deviceUuid);
        editor.commit();
    }

    private long lastEventId = 0;
    private String deviceUuid = "";

    /**
     * Cached only when non-empty. An unset key returns "" and is re-read on each call.
     */
    public String getOSReleaseVersion() {
        if (TextUtils.isEmpty(osReleaseVersion))
            osReleaseVersion = preferences.getString(KEY_OS_RELEASE_VERSION, "");
        return osReleaseVersion;
    }

    public void setOSReleaseVersion(String version) {
        osReleaseVersion = version;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_OS_RELEASE_VERSION, version);
        editor.commit();
    }

    /**
     * An unset key reads as false.
     */
    public boolean isCompleteDeviceInfo() {
        return preferences.getBoolean(KEY_COMPLETE_DEVICE_INFO, false);
    }

    public void setCompleteDeviceInfo(boolean complete) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_COMPLETE_DEVICE_INFO, complete);
        editor.commit();
    }

    /**
     * Backed by lastCourseId and cached only while positive, so an unset or zero value is re-read
     * every time.
     */
    public long getLastQuitTime() {
        if(lastCourseId <= 0)
            lastCourseId = preferences.getLong(KEY_LAST_QUIT_TIME, 0);
        return lastCourseId;
    }

    public void setLastQuitTime(long time) {
        lastCourseId = time;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_QUIT_TIME, time);
        editor.commit();
    }
    private long lastCourseId = 0;

    public long getLastRegTime() {
        lastRegTime = preferences.getLong(KEY_LAST_REG_TIME, 0);
        return lastRegTime;
    }

    public void setLastRegTime(long time) {
        lastRegTime = time;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_REG_TIME, lastRegTime);
        editor.commit();
    }

    public long getCreateBid() {
        createBid = preferences.getLong(KEY_LAST_CREATE_BID, 0);
        return createBid;
    }

    public void setCreateBid(long bid) {
        createBid = bid;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_CREATE_BID, createBid);
        editor.commit();
    }

    /**
     * As in getAddActiPrompt, an unset key returns the current time afresh on each call without
     * storing it.
     */
    public long getLastOpenAppTime() {
        lastOpenAppTime = preferences.getLong(KEY_LAST_OPEN_APP_TIME, System.currentTimeMillis());
        return lastOpenAppTime;
    }

    public void setLastOpenAppTime(long time) {
        lastOpenAppTime = time;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_OPEN_APP_TIME, lastOpenAppTime);
        editor.apply();
    }

    private long lastOpenAppTime = 0;

    /**
     * Backed by lastBabyId and re-read on every call. An unset key gives 0.
     */
    public long getVacc0DaysPrompt() {
        lastBabyId = preferences.getLong(KEY_VACC_0_DAYS_PROMPT, 0);
        return lastBabyId;
    }

    public void setVacc0DaysPrompt(long bid) {
        SharedPreferences.Editor editor = preferences.edit();
        lastBabyId = bid;
        editor.putLong(KEY_VACC_0_DAYS_PROMPT, lastBabyId);
        editor.commit();
    }
    private long lastBabyId  = 0;

    /**
     * Backed by pendingDataTime under the key "needshowAccdialog". Despite the boolean-like key,
     * the stored value is a long.
     */
    public long getShowAccountDlg() {
        pendingDataTime = preferences.getLong(KEY_ACCDIALOG, 0);
        return pendingDataTime;
    }

    public void setShowAccountDlg(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        pendingDataTime = time;
        editor.putLong(KEY_ACCDIALOG, pendingDataTime);
        editor.commit();
    }


    /**
     * Backed by lastUserId and cached only while positive.
     */
    public long getLastViewBaby() {
        if(lastUserId <= 0)
            lastUserId = preferences.getLong(KEY_LAST_VIEW_BABY, 0);
        return lastUserId;
    }

    public void setLastViewBaby(long bid) {
        lastUserId = bid;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_VIEW_BABY, lastUserId);
        editor.commit();
    }
    private long lastUserId = 0;

    /**
     * Backed by lastFamilyId and cached only while positive.
     */
    public long getLastViewLitClass() {
        if(lastFamilyId <= 0)
            lastFamilyId = preferences.getLong(KEY_LAST_VIEW_LITCLASS, 0);
        return lastFamilyId;
    }

    public void setLastViewLitClass(long gid) {
        lastFamilyId = gid;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_VIEW_LITCLASS, lastFamilyId);
        editor.commit();
    }
    private long lastFamilyId = 0;

    public int getLoginType() {
        loginType = preferences.getInt(KEY_LOGIN_TYPE, 0);
        return loginType;
    }

    public void setLoginType(int type) {
        loginType = type;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_LOGIN_TYPE, loginType);
        editor.commit();
    }
    private int loginType = 0;

    /**
     * Backed by isPendingDataReady. An unset key means the dialog should be shown.
     */
    public boolean isShowRelaDlg() {
        isPendingDataReady = preferences.getBoolean(KEY_RELADIALOG, true);
        return isPendingDataReady;
    }

    public void setShowRelaDlg(boolean is) {
        isPendingDataReady = is;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_RELADIALOG, isPendingDataReady);
        editor.commit();
    }

}
