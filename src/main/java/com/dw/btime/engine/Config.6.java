package com.dw.btime.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.user.UserData;
import com.dw.btime.dto.user.membership.dto.UserMembershipInfoDTO;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The maps here are keyed by boxed Long ids, so the lint hint to use SparseArray is turned off.
 */
@SuppressLint("UseSparseArrays")
public class Config extends BaseConfig {

	public static String APP_KEY		= "YOUR_APP_KEY";
	public static String APP_SECRET	= "YOUR_APP_SECRET";
	public static String FILE_HOST  = "http://apifile.service.example";
    public static String HOST_NAME = "http://api.service.example";

    private long updateVideoTime;
    private HashMap<Long, Long> longMap;
    private boolean isNetworkAvailable;
    private boolean isNotificationEnabled;
    private boolean dirty;
    private int lastVersionCode = -1;
    private int greenColorType = -1;
    private String cachedText = null;
    private String token = null;
    private UserData user = null;
    private UserMembershipInfoDTO membershipInfo = null;
    private boolean firstStart = true;
    private boolean needLauncher = true;
    private boolean isCrashReportEnabled = false;
    private boolean actHasFileNotExist = false;
    private boolean eventHasFileNotExist = false;
    private boolean isAutoPlayEnabled = false;
    private boolean isHdEnabled = false;
    private boolean cacheReady = false;
    private boolean isTutorialShown = false;
    private boolean isUpdateChecked = false;
    private boolean handsetMode = false;
    private boolean hasAdjustLargeFont = false;
    private boolean isShareEnabled = true;
    private long firstEnterAppTime = 0L;
    // baby id -> uids allowed to see the activities
    private HashMap<Long, ArrayList<Long>> activityVisibleMap = null;
    private int comeCacheTime = 0;
    private int comeTimes = 0;
    private Context context;
    private SharedPreferences preferences;
    private int guidePageVersion;

	public static String getUploadTmpFileDir() {
	    return CACHE_DIR;
    }

	public String getFileHost() {
		return FILE_HOST;
	}

    public int getGuidePageVersion() {
        return guidePageVersion;
    }

    public void setGuidePageVersion(int version) {
        this.guidePageVersion = version;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("guide_page_version", this.guidePageVersion);
        // commit writes synchronously and blocks the caller until the write finishes.
        editor.commit();
    }

    public long getLastGetTreasuryBannerTime() {
        return preferences.getLong("last_get_treasury_banner_time", 0L);
    }

    public void setLastGetTreasuryBannerTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_get_treasury_banner_time", time);
        editor.commit();
    }

    public long getFirstEnterAppTime() {
        return firstEnterAppTime;
    }

    public void setFirstEnterAppTime(long time) {
        firstEnterAppTime = time;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("first_enter_app_time", firstEnterAppTime);
        // Saved with apply, so the call returns before the value reaches disk.
        editor.apply();
    }

    public long getLastPushRecTime() {
        return preferences.getLong("last_push_rec_time", 0L);
    }

    public void setLastPushRecTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_push_rec_time", time);
        editor.commit();
    }

    public long getLastVerifyTime() {
        return preferences.getLong("last_verify_invite", 0L);
    }

    public void setLastVerifyTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_verify_invite", time);
        editor.commit();
    }

    /**
     * Reread from preferences on every call. Returns 0 when never set.
     */
    public long getUpdateVideoTime() {
        updateVideoTime = preferences.getLong("update_video_time", 0);
        return updateVideoTime;
    }

    public void setUpdateVideoTime(long ti_time) {
        SharedPreferences.Editor editor = preferences.edit();
        updateVideoTime = ti_time;
        editor.putLong("update_video_time", updateVideoTime);
        editor.commit();
    }

    public long getLastSyncGetuiTokenTime() {
        return preferences.getLong("sync_getui_token_time", 0L);
    }

    public void setLastSyncGetuiTokenTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("sync_getui_token_time", time);
        editor.commit();
    }

    public long getLastSyncXiaomiTokenTime() {
        return preferences.getLong("sync_xiaomi_token_time", 0L);
    }

    public void setLastSyncXiaomiTokenTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("sync_xiaomi_token_time", time);
        editor.commit();
    }

    public long getLastSyncHuaweiTokenTime() {
        return preferences.getLong("sync_huawei_token_time", 0L);
    }

    public void setLastSyncHuaweiTokenTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("sync_huawei_token_time", time);
        editor.commit();
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public boolean getUserConfigSetState() {
        return preferences.getBoolean("user_config_set_state", true);
    }

    public void setUserConfigSetState(boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("user_config_set_state", state);
        editor.commit();
    }

    // Uploads the locally stored visible lists as activity view ranges, off the main thread
    public void createActivityViewRangeIfNeed() {
        // Reads the stored JSON directly rather than activityVisibleMap, so it sees only values
        // already saved. A new thread is started on every call.
        new Thread() {
            @Override
            public void run() {
                String json = preferences.getString("activity_visible_list", "");
                HashMap<Long, ArrayList<Long>> visibleMap = null;
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = GsonUtil.createGson();
                    try {
                        visibleMap = gson.fromJson(json, new TypeToken<HashMap<Long, ArrayList<Long>>>() {}.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                        visibleMap = null;
                    }
                }
                if (visibleMap != null) {
                    for (Map.Entry<Long, ArrayList<Long>> entry : visibleMap.entrySet()) {
                        if (entry == null) {
                            continue;
                        }
                        Long bid = entry.getKey();
                        ArrayList<Long> uidList = entry.getValue();
                        // Entries with a null or non-positive bid or a null uid list are skipped.
                        // Each remaining entry sends one request, named from the
                        // str_add_new_privacy_family string.
                        if (bid != null && bid > 0L && uidList != null) {
                            ActivityViewRange range = new ActivityViewRange();
                            range.setUid(BTEngine.singleton().getUserMgr().getUID());
                            range.setBid(bid);
                            range.setUidList(uidList);
                            range.setName(context.getString(com.dw.btime.R.string.str_add_new_privacy_family));
                            BTEngine.singleton().getActivityMgr().requestAddActivityViewRange(range, true);
                        }
                    }
                }
            }
        }.start();
    }

    public void resetGrowthTime() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("last_update_growth_time");
        editor.commit();
    }

    public void resetPgntWeightTime() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("last_update_pgnt_weight_time");
        editor.commit();
    }

    /**
     * lastVersionCode holds the title bar type here, and a negative value means not yet loaded.
     * The first load reads the stored value. If none is stored, it derives the type from
     * Build.MODEL and saves it, so later calls and later launches skip the model lookup.
     */
    public int getTitlebarType() {
        if (lastVersionCode < 0) {
            lastVersionCode = preferences.getInt("title_bar_type", -1);
            if (lastVersionCode < 0) {
                lastVersionCode = Utils.getTitlebarTypeByModel(context, Build.MODEL);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("title_bar_type", lastVersionCode);
                editor.apply();
            }
        }
        return lastVersionCode;
    }

    public void setTitlebarType(int titlebarType) {
        lastVersionCode = titlebarType;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("title_bar_type", lastVersionCode);
        editor.apply();
    }

    /**
     * While the field is negative, the type is derived from Build.MODEL and stored. After that the
     * field is returned as is.
     */
    public int getGreenColorType() {
        if (greenColorType < 0) {
            greenColorType = Utils.getGreenColorByModel(context, Build.MODEL);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("green_color_type", greenColorType);
            editor.commit();
        }
        return greenColorType;
    }

    public void setGreenColorType(int greenColorType) {
        this.greenColorType = greenColorType;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("green_color_type", greenColorType);
        editor.commit();
    }

    /**
     * True when the cached or stored user has a null account type or one greater than zero. False
     * when there are no preferences or no user. Fills the user cache the same way getUser does.
     */
    public boolean lastIsVisitor() {
        if (preferences != null) {
            if (user == null) {
                String usert = preferences.getString("user_data", null);
                if (!TextUtils.isEmpty(usert)) {
                    Gson gson = GsonUtil.createGson();
                    try {
                        user = gson.fromJson(usert, UserData.class);
                        if (!TextUtils.isEmpty(user.getPhone()))
                            user.setPhone(PwdMaker.decodePhone(user.getPhone()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (user != null && (user.getAccountType() == null || (user.getAccountType() != null && user.getAccountType() > 0)))
                return true;
        }
        return false;
    }

    public String getAppKey() {
		return APP_KEY;
	}

	public final String getAppSecret() {
		return APP_SECRET;
	}

	public boolean isUploadInWifi() {
        isNetworkAvailable = preferences.getBoolean("uploadbywlan", false);
        return isNetworkAvailable;
    }
    public void setIsUploadInWifi(boolean is) {
        SharedPreferences.Editor editor = preferences.edit();
        isNetworkAvailable = is;
        editor.putBoolean("uploadbywlan", isNetworkAvailable);
        editor.commit();
    }
    /**
     * Defaults to true when the key has never been written. The value is cached in
     * isNotificationEnabled.
     */
    public boolean isSWDecoderOnly() {
        isNotificationEnabled = preferences.getBoolean("sw_decoder_only", true);
        return isNotificationEnabled;
    }
    public void setSWDecoderOnly(boolean only) {
        SharedPreferences.Editor editor = preferences.edit();
        isNotificationEnabled = only;
        editor.putBoolean("sw_decoder_only", isNotificationEnabled);
        editor.commit();
    }

    public boolean isVideoSavingPlay() {
        return preferences.getBoolean("video_saving_play", true);
    }

    public void setVideoSavingPlay(boolean play) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("video_saving_play", play);
        editor.commit();
    }

    public boolean isPromptInVideoError() {
        dirty = preferences.getBoolean("prompt_in_video_error", true);
        return dirty;
    }

    public void setPromptInVideoError(boolean dirty) {
        SharedPreferences.Editor editor = preferences.edit();
        this.dirty = dirty;
        editor.putBoolean("prompt_in_video_error", this.dirty);
        editor.commit();
    }

	public boolean IsFirstStart() {
		firstStart = preferences.getBoolean("firststart", true);
		return firstStart;
	}
    public void setFirstStart(boolean isfirststart) {
        SharedPreferences.Editor editor = preferences.edit();
        firstStart = isfirststart;
        editor.putBoolean("firststart", firstStart);
        editor.commit();
    }
	/**
	 * Preferences are reread only while the cached flag is true. Once it turns false it stays
	 * false in memory until setNeedRefreshConfig changes it.
	 */
	public boolean needRefreshConfig() {
        if(isShareEnabled) {//优化避免执行耗时操作
            isShareEnabled = preferences.getBoolean("refresh_config", true);
        }
        return isShareEnabled;
	}
	public void setNeedRefreshConfig(boolean isCfg) {
        isShareEnabled = isCfg;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("refresh_config", isShareEnabled);
        editor.apply();
	}
    public boolean isNeedLauncher() {
        return needLauncher;
    }
    public void setNeedLauncher(boolean isNeed) {
        needLauncher = isNeed;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("needlauncher", needLauncher);
        editor.apply();
    }
    public int getComeCacheTime() {
        comeCacheTime = preferences.getInt("is_cache_come_time", 0);
        return comeCacheTime;
    }
    public void setComeCacheTime(int comeCacheTime) {
        this.comeCacheTime = comeCacheTime;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("is_cache_come_time", this.comeCacheTime);
        editor.commit();
    }
    /**
     * A cached value of 0 or less is reread on every call. Once a positive count is cached, only
     * setComeTimes changes it.
     */
    public int getComeTimes() {
        if(comeTimes <= 0) {//优化避免执行耗时操作
            comeTimes = preferences.getInt("come_time", 0);
        }
        return comeTimes;
    }
    public void setComeTimes(int comeTimes) {
        SharedPreferences.Editor editor = preferences.edit();
        this.comeTimes = comeTimes;
        editor.putInt("come_time", this.comeTimes);
        editor.commit();
    }
    /**
     * Reread only while false. Once true, only the setter can make it false again.
     */
    public boolean isRelativeListEntered() {
        if(!cacheReady) {//优化避免执行耗时操作
            cacheReady = preferences.getBoolean("has_relative_list_entered", false);
        }
        return cacheReady;
    }
    public void setRelativeListEntered(boolean enter) {
        cacheReady = enter;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("has_relative_list_entered", cacheReady);
        editor.commit();
    }
    public boolean isLikeBarClicked() {
        isHdEnabled = preferences.getBoolean("like_bar_clicked", false);
        return isHdEnabled;
    }
    public void setIsLikeBarClicked(boolean clicked) {
        isHdEnabled = clicked;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("like_bar_clicked", isHdEnabled);
        editor.commit();
    }
    /**
     * Kept in memory only; this flag is never written to preferences.
     */
    public boolean isActHasFileNotExist() {
        return actHasFileNotExist;
    }
    public void setActHasFileNotExist(boolean actHasFileNotExist) {
        this.actHasFileNotExist = actHasFileNotExist;
    }
    public boolean isEventHasFileNotExist() {
        return eventHasFileNotExist;
    }

    public void setEventHasFileNotExist(boolean eventHasFileNotExist) {
        this.eventHasFileNotExist = eventHasFileNotExist;
    }
    /**
     * Held in isAutoPlayEnabled and kept in memory only, never written to preferences.
     */
    public boolean isTokenInvalid() {
        return isAutoPlayEnabled;
    }
    public void setTokenInvalid(boolean tokenInvalid) {
        isAutoPlayEnabled = tokenInvalid;
    }
    /**
     * Reread only while false. Once true, only setIsLargeFont can make it false again.
     */
    public boolean isLargeFont() {
        if(!isUpdateChecked) {//优化避免执行耗时操作
            isUpdateChecked = preferences.getBoolean("is_large_font", false);
        }
        return isUpdateChecked;
    }

    public void setIsLargeFont(boolean isLargeFont) {
        // Any explicit font choice also marks the font as adjusted, and that mark is committed
        // before the choice itself is saved.
        setHasAdjustLargeFont(true);
        isUpdateChecked = isLargeFont;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_large_font", isUpdateChecked);
        editor.apply();
    }
    /**
     * Reread only while false. Once true, only the setter can make it false again.
     */
    public boolean isHandsetMode() {
        if(!handsetMode) {//优化避免执行耗时操作
            handsetMode = preferences.getBoolean("is_handset_mode", false);
        }
        return handsetMode;
    }

    public void setIsHandsetMode(boolean isHandsetMode) {
        handsetMode = isHandsetMode;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_handset_mode", handsetMode);
        editor.commit();
    }
    /**
     * Reread only while false. Once true, only the setter can make it false again.
     */
    public boolean hasAdjustLargeFont() {
        if(!hasAdjustLargeFont) {//优化避免执行耗时操作
            hasAdjustLargeFont = preferences.getBoolean("has_adjust_font", false);
        }
        return hasAdjustLargeFont;
    }
    public void setHasAdjustLargeFont(boolean clicked) {
        hasAdjustLargeFont = clicked;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("has_adjust_font", hasAdjustLargeFont);
        editor.commit();
    }
    /**
     * Reread only while false. Once true, only the setter can make it false again.
     */
    public boolean isNeedShowInviteOverlay() {
        if(!isTutorialShown) {//优化避免执行耗时操作
            isTutorialShown = preferences.getBoolean("need_show_invite_overlay", false);
        }
        return isTutorialShown;
    }
    public void setNeedShowInviteOverlay(boolean tutorialShown) {
        isTutorialShown = tutorialShown;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("need_show_invite_overlay", isTutorialShown);
        editor.commit();
    }
    /**
     * Defaults to true when never written, and is reread on every call.
     */
    public boolean isNeedOffLinePrompt() {
        isCrashReportEnabled = preferences.getBoolean("need_off_line_prompt", true);
        return isCrashReportEnabled;
    }

    public synchronized void setNeedOffLinePrompt(boolean needOffLinePrompt) {
        isCrashReportEnabled = needOffLinePrompt;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("need_off_line_prompt", isCrashReportEnabled);
        editor.commit();
    }

    /**
     * Exact string match on cachedText, which must be non-null here. Both schemes match, but a
     * trailing slash or any other path does not.
     */
    public boolean isTestServer() {
        return (cachedText.equals("http://apitest.service.example") || cachedText.equals("https://apitest.service.example"));
    }

    public boolean isDevServer() {
        return (cachedText.equals("http://apidev.service.example") || cachedText.equals("https://apidev.service.example"));
    }

    public boolean isPrerServer() {
        return (cachedText.equals("http://apiprer.service.example") || cachedText.equals("https://apiprer.service.example"));
    }

    /**
     * Same exact match as the other server checks, against the production host.
     */
    public boolean isOfficialServer() {
        return (cachedText.equals("http://api.service.example") || cachedText.equals("https://api.service.example"));
    }

	/**
	 * With real set, the compile-time HOST_NAME is returned. Otherwise it returns cachedText as
	 * last set, which may be null.
	 */
	public String getHost(boolean real) {
		if(real) {
		    return HOST_NAME;
		} else {
            return cachedText;
		}
	}

    public String getFileHttpsHost() {
        return getFileHost().replace("http", "https");
    }

    public String getHttpsHost() {
        String host = "";
        if(!TextUtils.isEmpty(cachedText)) {
            host = cachedText;
        } else {
            host = HOST_NAME;
        }
        host = host.replace("http", "https");
        return host;
    }

    public void setHost(String host) {
        this.cachedText = host;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("host", this.cachedText);
        editor.apply();
    }

    /**
     * Reread while the cached token is null or empty, so a cleared token costs a preference read
     * on every call.
     */
    public String getToken() {
		if (TextUtils.isEmpty(token)) {
			token = preferences.getString("token", null);
		}
		return token;
	}
	public void setToken(String token) {
		this.token = token;
		SharedPreferences.Editor editor = preferences.edit();
		// A null or empty token removes the key instead of storing an empty value.
		if(!TextUtils.isEmpty(token)) {
			editor.putString("token", this.token);
		}
		else {
			editor.remove("token");
		}
		editor.commit();
	}
	/**
	 * Returns the cached user if there is one. Otherwise it parses the stored JSON, decodes the
	 * phone and caches the result. If parsing throws, user stays null and null is returned.
	 */
	public UserData getUser() {
		if(user!=null){
			return user;
		}else{
			String usert=preferences.getString("user_data", "");
			if(usert.length()<=0){
				return null;
			}else{
				Gson gson = GsonUtil.createGson();
				try {
					user=gson.fromJson(usert, UserData.class);
					if (!TextUtils.isEmpty(user.getPhone())) {
						user.setPhone(PwdMaker.decodePhone(user.getPhone()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return user;
			}
		}
	}

	/**
	 * The stored JSON carries the encoded phone while the cached user keeps the plain one. u
	 * itself is changed and then restored during the call, so its phone is briefly encoded.
	 */
	public void setUser(UserData u) {
		 user = u;
		 String usert="";
		 String phone="";
		 if(u!=null){
			 phone=u.getPhone();
		 }
		 if(u!=null){
			 if(!TextUtils.isEmpty(phone)){
				 //加密手机号，然后存到Preference
				 u.setPhone(PwdMaker.encodePhone(phone));
			 }
			 Gson gson = GsonUtil.createGson();
			 usert = gson.toJson(u);
			 //将原先phone重新设置回去，保证内存中的user对象是正确状态
			 u.setPhone(phone);
		 }
			 
		 // A null user is stored as an empty string, which getUser reads back as no user.
		 SharedPreferences.Editor editor = preferences.edit();
		 editor.putString("user_data", usert);
		 editor.commit();
		 // Runs only after the new user has been committed, and never when the user is cleared.
		 if (user != null) {
             clearOfflineKeepingUserData();
         }
	}

	public void setUserMemberShipInfoDTo(UserMembershipInfoDTO u) {
		membershipInfo = u;
			 String usert="";
			 // A null DTO is stored as an empty string, which the getter reads back as null.
			 if(u!=null){
				 Gson gson = GsonUtil.createGson();
				 usert = gson.toJson(u);
			 }
			 SharedPreferences.Editor editor = preferences.edit();
			 editor.putString("user_membership_info", usert);
			 editor.commit();
	 }

	/**
	 * Same lazy load as getUser, without any phone decoding. An empty stored string means no info.
	 */
	public UserMembershipInfoDTO getUserMemberShipInfoDTo() {
		if(membershipInfo!=null){
			return membershipInfo;
		}else{
			String usert=preferences.getString("user_membership_info", "");
			if(usert.length()<=0){
				return null;
			}else{
				Gson gson = GsonUtil.createGson();
				try {
					membershipInfo=gson.fromJson(usert, UserMembershipInfoDTO.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return membershipInfo;
			}
		}
	}

    /**
     * Loads the whole map from JSON on first use. If nothing is stored or parsing throws, the map
     * stays null and the load is tried again on the next call. The list returned is the one held
     * in the map, so changing it changes the cache without saving it.
     */
    public synchronized ArrayList<Long> getActVisibleList(long bid) {
        if (activityVisibleMap == null) {
            String json = preferences.getString("activity_visible_list", "");
            if (!TextUtils.isEmpty(json)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, ArrayList<Long>>>() {}.getType();
                try {
                    activityVisibleMap = gson.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (activityVisibleMap != null && activityVisibleMap.containsKey(bid)) {
            return activityVisibleMap.get(bid);
        }
        return null;
    }

    /**
     * Replaces the list for bid, then serializes the whole map and writes it with commit, so the
     * cost grows with the number of stored babies.
     */
    public void setActVisibleList(long bid, ArrayList<Long> list) {
        Type type = new TypeToken<HashMap<Long, ArrayList<Long>>>() {}.getType();
        if (activityVisibleMap == null) {
            String json = preferences.getString("activity_visible_list", null);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = GsonUtil.createGson();
                try {
                    activityVisibleMap = gson.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (activityVisibleMap != null) {
                    if (activityVisibleMap.containsKey(bid)) {
                        activityVisibleMap.remove(Long.valueOf(bid));
                    }
                    activityVisibleMap.put(bid, list);
                }
            } else {
                // With nothing stored yet, the map starts empty and holds only this entry.
                activityVisibleMap = new HashMap<>();
                activityVisibleMap.put(bid, list);
            }
        } else {
            if (activityVisibleMap.containsKey(bid)) {
                activityVisibleMap.remove(Long.valueOf(bid));
            }
            activityVisibleMap.put(bid, list);
        }
        String json = "";
        try {
            json = GsonUtil.createGson().toJson(activityVisibleMap, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("activity_visible_list", json);
        editor.commit();
    }

    /**
     * A null list is ignored. Preferences are rewritten only when at least one bid was actually
     * present and removed.
     */
    public void removeActVisibleByBID(List<BabyData> babies) {
        synchronized (this) {
            if (babies == null) {
                return;
            }
            if (activityVisibleMap == null) {
                String json = preferences.getString("activity_visible_list", "");
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = GsonUtil.createGson();
                    Type type = new TypeToken<HashMap<Long, ArrayList<Long>>>() {}.getType();
                    try {
                        activityVisibleMap = gson.fromJson(json, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (activityVisibleMap == null) {
                return;
            }
            boolean changed = false;
            for (int index = 0; index < babies.size(); index++) {
                long bid = babies.get(index).getBID();
                if (activityVisibleMap.containsKey(bid)) {
                    activityVisibleMap.remove(Long.valueOf(bid));
                    changed = true;
                }
            }
            if (changed) {
                String json = "";
                try {
                    Type type = new TypeToken<HashMap<Long, ArrayList<Long>>>() {}.getType();
                    json = GsonUtil.createGson().toJson(activityVisibleMap, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("activity_visible_list", json);
                editor.commit();
            }
        }
    }

    /**
     * Single-bid form of the list version. Nothing is written when bid is absent.
     */
    public synchronized void removeActVisibleByBID(long bid) {
        if (activityVisibleMap == null) {
            String json = preferences.getString("activity_visible_list", "");
            if (!TextUtils.isEmpty(json)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, ArrayList<Long>>>() {}.getType();
                try {
                    activityVisibleMap = gson.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (activityVisibleMap == null) {
            return;
        }
        boolean changed = false;
        if (activityVisibleMap.containsKey(bid)) {
            activityVisibleMap.remove(Long.valueOf(bid));
            changed = true;
        }
        if (changed) {
            String json = "";
            try {
                Type type = new TypeToken<HashMap<Long, ArrayList<Long>>>() {}.getType();
                json = GsonUtil.createGson().toJson(activityVisibleMap, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("activity_visible_list", json);
            editor.commit();
        }
    }

}
