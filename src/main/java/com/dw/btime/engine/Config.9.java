package com.dw.btime.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import com.dw.btime.R;
import com.dw.btime.dto.ad.AdBaseItem;
import com.dw.btime.dto.commons.ClientVideoBitrateData;
import com.dw.btime.dto.user.UserData;
import com.dw.btime.login.model.OfflineKeepUserInfo;
import com.dw.btime.mine.LanguageManager;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressLint("UseSparseArrays")
public class Config extends BaseConfig {
    private Context context;
    private SharedPreferences preferences;
    private String cachedText = null;
    private boolean cacheReady = false;

    private HashMap<Long, Boolean> babyDynamicNeedRefresh = null;
    private HashMap<Long, Boolean> classDynamicNeedRefresh = null;

    public void setBabyDynamicHistoryId(HashMap<String, Long> ids) {
        String idsListText = null;
        try {
            Gson gson = GsonUtil.createGson();
            idsListText = gson.toJson(ids);
        } catch (Exception e) { e.printStackTrace(); }
        SharedPreferences.Editor sp = preferences.edit();
        sp.putString("baby_dynamic_history_id", idsListText);
        sp.commit();
    }

    public HashMap<String, Long> getBabyDynamicHistoryId() {
        String idsListText = preferences.getString("baby_dynamic_history_id", null);
        if (!TextUtils.isEmpty(idsListText)) {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<HashMap<String, Long>>() {}.getType();
            HashMap<String, Long> list = null;
            try{
                list = gson.fromJson(idsListText, type);
            } catch (Exception e) { e.printStackTrace(); }
            return list;
        }
        return null;
    }

    /**
     * The map is loaded from preferences only on first use, and after that the in-memory copy is
     * the only source: every call writes the whole map back, so preferences always match the last
     * call. If the stored text cannot be parsed, the map starts empty and the next write keeps
     * only this one entry. Gson writes the Long keys as JSON object keys, for example {"12":true}.
     */
    public void setBabyDynamicNeedRefresh(long bid, boolean needRefresh) {
        if (babyDynamicNeedRefresh == null) {
            String strBid = preferences.getString("dynamic_refresh_baby", null);
            if (!TextUtils.isEmpty(strBid)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Boolean>>() {}.getType();
                try {
                    babyDynamicNeedRefresh = gson.fromJson(strBid, type);
                }catch (Exception ex) {
                }
                if (babyDynamicNeedRefresh == null) {
                    babyDynamicNeedRefresh = new HashMap<>();
                }
                babyDynamicNeedRefresh.put(bid, needRefresh);
            }else {
                babyDynamicNeedRefresh = new HashMap<>();
                babyDynamicNeedRefresh.put(bid, needRefresh);
            }
        }else {
            babyDynamicNeedRefresh.put(bid, needRefresh);
        }
        String content = "";
        try {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<HashMap<Long, Boolean>>() {}.getType();
            content = gson.toJson(babyDynamicNeedRefresh, type);
        }catch (Exception e){
        }
        SharedPreferences.Editor sp = preferences.edit();
        sp.putString("dynamic_refresh_baby", content);
        sp.commit();
    }

    /**
     * Returns false both for a bid that was never set and when nothing is stored. When preferences
     * hold nothing, the map stays null, so later calls read preferences again until a set call
     * creates it.
     */
    public boolean needBabyDynamicNeedRefresh(long bid) {
        if (babyDynamicNeedRefresh == null) {
            String strBid = preferences.getString("dynamic_refresh_baby", null);
            if (!TextUtils.isEmpty(strBid)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Boolean>>() {}.getType();
                try {
                    babyDynamicNeedRefresh = gson.fromJson(strBid, type);
                }catch (Exception ex) {
                }
            }
        }
        if (babyDynamicNeedRefresh != null && babyDynamicNeedRefresh.containsKey(bid)){
            return babyDynamicNeedRefresh.get(bid);
        }
        return false;
    }

    /**
     * Same load, merge and full write-back rules as the baby map, kept under its own key so baby
     * and class flags never overwrite each other.
     */
    public void setClassDynamicNeedRefresh(long bid, boolean needRefresh) {
        if (classDynamicNeedRefresh == null) {
            String strBid = preferences.getString("dynamic_refresh_class", null);
            if (!TextUtils.isEmpty(strBid)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Boolean>>() {}.getType();
                try {
                    classDynamicNeedRefresh = gson.fromJson(strBid, type);
                }catch (Exception ex) {
                }
                if (classDynamicNeedRefresh == null) {
                    classDynamicNeedRefresh = new HashMap<>();
                }
                classDynamicNeedRefresh.put(bid, needRefresh);
            }else {
                classDynamicNeedRefresh = new HashMap<>();
                classDynamicNeedRefresh.put(bid, needRefresh);
            }
        }else {
            classDynamicNeedRefresh.put(bid, needRefresh);
        }
        String content = "";
        try {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<HashMap<Long, Boolean>>() {}.getType();
            content = gson.toJson(classDynamicNeedRefresh, type);
        }catch (Exception e){
        }
        SharedPreferences.Editor sp = preferences.edit();
        sp.putString("dynamic_refresh_class", content);
        sp.commit();
    }

    public boolean needClassDynamicNeedRefresh(long bid) {
        if (classDynamicNeedRefresh == null) {
            String strBid = preferences.getString("dynamic_refresh_class", null);
            if (!TextUtils.isEmpty(strBid)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Boolean>>() {}.getType();
                try {
                    classDynamicNeedRefresh = gson.fromJson(strBid, type);
                }catch (Exception ex) {
                }
            }
        }
        if (classDynamicNeedRefresh != null && classDynamicNeedRefresh.containsKey(bid)){
            return classDynamicNeedRefresh.get(bid);
        }
        return false;
    }

    public void setOperator(boolean isOperator) {
        preferences.edit().putBoolean("is_operator", isOperator).commit();
    }

    public boolean isOperator() {
        return preferences.getBoolean("is_operator", false);
    }

    final private static String AD_BANNER_BLACK_LIST = "ad_black_list_new";
    /**
     * A null or empty map returns before anything is written, so the stored list is never cleared
     * here; removeAdBannerBlackList is the only way to drop it.
     */
    public void setAdBannerBlackList(HashMap<Long, Long> blacklist) {
        //    key: pid, value: 加入黑名单的时间
        if(blacklist == null || blacklist.isEmpty()) return;
        SharedPreferences.Editor sp = preferences.edit();
        try {
            Gson gson = GsonUtil.createGson();
            if(blacklist.isEmpty()) {
                sp.remove(AD_BANNER_BLACK_LIST);
            }else {
                sp.putString(AD_BANNER_BLACK_LIST, gson.toJson(blacklist));
            }
            sp.apply();
        } catch (Exception e) { e.printStackTrace(); }
    }

    private static final String AD_BLACK_AID_LIST = "ad_black_aid_list";
    /**
     * 保存计划类型为 1 的广告 aid 黑名单
     */

    private void saveAdBlackAidList(ArrayList<Long> ad) {
        // Same rule as the banner map: an empty list leaves the stored list as it is.
        if(ad == null || ad.isEmpty()) return;
        SharedPreferences.Editor sp = preferences.edit();
        try {
            Gson gson = GsonUtil.createGson();
            sp.putString(AD_BLACK_AID_LIST, gson.toJson(ad));
            sp.apply();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Clears both black lists, the pid map and the aid list, because an ad can sit in either one
     * depending on its plan type.
     */
    public void removeAdBannerBlackList() {
        preferences.edit().remove(AD_BANNER_BLACK_LIST).apply();
        preferences.edit().remove(AD_BLACK_AID_LIST).apply();
    }

    /**
     * Returns an empty map when nothing is stored, so callers can put into it without a null
     * check.
     */
    public HashMap<Long, Long> getAdBannerBlackMap() {
        HashMap<Long, Long> blackMap = new HashMap<>();
        String value = preferences.getString(AD_BANNER_BLACK_LIST, null);
        if(!TextUtils.isEmpty(value)) {
            try {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Long>>() {}.getType();
                blackMap = gson.fromJson(value, type);
            } catch (Exception e) { e.printStackTrace(); }
        }
        return blackMap;
    }

    private ArrayList<Long> loadAdBlackAidList() {
        ArrayList<Long> blackList = new ArrayList<>();
        String value = preferences.getString(AD_BLACK_AID_LIST, null);
        if(!TextUtils.isEmpty(value)) {
            try {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<ArrayList<Long>>() {}.getType();
                blackList = gson.fromJson(value, type);
            } catch (Exception e) { e.printStackTrace(); }
        }
        return blackList;
    }

    /**
     * Plan type 1 ads are listed by aid without duplicates. All other ads are listed by pid with
     * the time they were added, and adding the same pid again only updates that time. An ad
     * missing the id its branch needs is ignored.
     */
    public void addAdToBlackList(AdBaseItem adItem) {
        if (adItem == null) return;
        if (isPlanTypeOneAd(adItem)) {
            if(adItem.getAid() != null) {
                ArrayList<Long> ads = loadAdBlackAidList();
                if(!ads.contains(adItem.getAid())) {
                    ads.add(adItem.getAid());
                    saveAdBlackAidList(ads);
                }
            }
        }else {
            if (adItem.getPid() != null) {
                long pid = adItem.getPid();
                HashMap<Long, Long> blackList = getAdBannerBlackMap();
                blackList.put(pid, System.currentTimeMillis());
                setAdBannerBlackList(blackList);
            }
        }
    }

    /**
     * Same split as the item overload: template type 1 goes to the aid list, any other type puts
     * bannerId into the pid map.
     */
    public void addAdToBlackList(int templateType, long bannerId, long aid) {
        final int TYPE_BANNER_AD = 1;
        if (templateType == TYPE_BANNER_AD) {
            ArrayList<Long> ads = loadAdBlackAidList();
            if (!ads.contains(aid)) {
                ads.add(aid);
                saveAdBlackAidList(ads);
            }
        } else {
            HashMap<Long, Long> blackList = getAdBannerBlackMap();
            blackList.put(bannerId, System.currentTimeMillis());
            setAdBannerBlackList(blackList);
        }
    }

    private boolean isPlanTypeOneAd(AdBaseItem adItem) {
        if(adItem != null ) {
            return adItem.getPlanType() != null && adItem.getPlanType() == 1;
        }else {
            return false;
        }
    }

    // 判断广告是否在黑名单中
    public boolean isInAdBlackList(HashMap<Long, Long> blackListInMem, AdBaseItem adItem) {
        if (adItem == null) return false;
        if (isPlanTypeOneAd(adItem)) {
            if(adItem.getAid() != null) return loadAdBlackAidList().contains(adItem.getAid());
        }else {
            if(adItem.getPid() != null) {
                HashMap<Long, Long> banners = blackListInMem == null? getAdBannerBlackMap(): blackListInMem;
                return banners.containsKey(adItem.getPid());
            }
        }
        return false;
    }

    /**
     * A null id for the chosen branch gives false, not a lookup.
     */
    public boolean isInAdBlackList(HashMap<Long, Long> blackListInMem, Long bannerId, Long adId, int templateType) {
        if (templateType == 1) {
            if (adId != null) return loadAdBlackAidList().contains(adId);
        }else {
            if (bannerId != null) {
                HashMap<Long, Long> banners = blackListInMem == null? getAdBannerBlackMap(): blackListInMem;
                return banners.containsKey(bannerId);
            }
        }
        return false;
    }

    final private static String LAST_PING_TIME = "last_ping_time";
    public void setLastPingTime(long time) {
        preferences.edit().putLong(LAST_PING_TIME, time).commit();
    }

    public long getLastPingTime() {
        // 0 means a ping time was never saved.
        long time = preferences.getLong(LAST_PING_TIME, 0);
        return time;
    }

    private String cachedVersionName;
    public String getClassName() {
        return "Btime.class";
    }

    public String getClassPath() {
        return "be1254op855";
    }

    //判断设备是否是新设备
    public boolean isNewDevice(){
        return false;
    }

    private final static String WEBVIEW_USER_AGENT = "webview_user_agent";
    public void setUserAgent(String userAgent) {
        this.cachedVersionName = userAgent;
        preferences.edit().putString(WEBVIEW_USER_AGENT, userAgent).apply();
    }

    public String getUserAgent() {
        // An empty cached value makes the getter read preferences again; the setter updates the
        // cache and preferences together.
        if(TextUtils.isEmpty(cachedVersionName))
            cachedVersionName = preferences.getString(WEBVIEW_USER_AGENT, null);
        return cachedVersionName;
    }

    public void setBBStoryAdjustOverlayFirst(boolean adjustOverlay) {
        preferences.edit().putBoolean("bbstory_adjust_overlay", adjustOverlay).apply();
    }

    public boolean isBBstoryAdjustOverlayFirst() {
        // Defaults to true when the flag was never saved.
        return preferences.getBoolean("bbstory_adjust_overlay", true);
    }

    public void setParentingCount(int count) {
        BTEngine.singleton().getSpMgr().setParentingUnReadCount(count);
    }

    public int getParentingCount() {
       return BTEngine.singleton().getSpMgr().getParentingUnReadCount();
    }

    public void setOfflineKeepingUserData(UserData userData, String avatarLocal) {
        String offlineKeep = "";
        if (null != userData) {
            OfflineKeepUserInfo offlineKeepUserInfo = new OfflineKeepUserInfo();
            offlineKeepUserInfo.setAreaCode(userData.getAreaCode());
            // The phone is stored encoded and decoded again in getOfflineKeepingUserData. A null
            // userData stores an empty string, which the getter treats as no saved user. A null
            // UID is stored as 0.
            offlineKeepUserInfo.setPhone(PwdMaker.encodePhone(userData.getPhone()));
            offlineKeepUserInfo.setAvatar(userData.getAvatar());
            offlineKeepUserInfo.setAvatarLocal(avatarLocal);
            offlineKeepUserInfo.setUid(null == userData.getUID() ? 0 : userData.getUID());
            offlineKeepUserInfo.setGender(userData.getGender());
            Gson gson = GsonUtil.createGson();
            offlineKeep = gson.toJson(offlineKeepUserInfo);
        }
        SharedPreferences.Editor sp = preferences.edit();
        sp.putString("offline_keeping_phone", offlineKeep);
        sp.apply();
    }

    @Nullable
    public OfflineKeepUserInfo getOfflineKeepingUserData() {
        String phone = preferences.getString("offline_keeping_phone", "");
        // An empty stored string means nothing is saved, and null is returned instead of parsing
        // it.
        if (phone.length() <= 0) {
            return null;
        }
        Gson gson = GsonUtil.createGson();
        OfflineKeepUserInfo offlineKeepUserInfo = null;
        try {
            offlineKeepUserInfo = gson.fromJson(phone, OfflineKeepUserInfo.class);
            if (!TextUtils.isEmpty(offlineKeepUserInfo.getPhone())) {
                offlineKeepUserInfo.setPhone(PwdMaker.decodePhone(offlineKeepUserInfo.getPhone()));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return offlineKeepUserInfo;
    }

    public void clearOfflineKeepingUserData() {
        SharedPreferences.Editor sp = preferences.edit();
        sp.remove("offline_keeping_phone");
        sp.apply();
    }

    private final static String KEY_VIDEO_CONFIG = "key_video_config";
    private List<ClientVideoBitrateData> clientVideoBitrates;
    public void setVideoBitrateList(List<ClientVideoBitrateData> list) {
        // The field caches the list, so later reads skip parsing. The getter returns null when
        // nothing is stored or the stored text cannot be parsed.
        this.clientVideoBitrates = list;
        SharedPreferences.Editor sp = preferences.edit();
        Gson gson = GsonUtil.createGson();
        String listText = gson.toJson(list);
        sp.putString(KEY_VIDEO_CONFIG, listText);
        sp.apply();
    }

    public List<ClientVideoBitrateData> getVideoBitrateList() {
        if (clientVideoBitrates != null) {
            return clientVideoBitrates;
        }
        String strValues = preferences.getString(KEY_VIDEO_CONFIG,"");
        if (!TextUtils.isEmpty(strValues)) {
            try{
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<List<ClientVideoBitrateData>>() {}.getType();
                clientVideoBitrates = gson.fromJson(strValues, type);
                return clientVideoBitrates;
            } catch (Exception e) {
            }
        }
        return null;
    }

    private boolean dirty;

    public static void updateCacheAfterSystemLangChange() {
        // 清除 - 育儿顶部tab, 我的-动态-组件, 首页-顶部tab等可生成一个国际化数据的缓存
        BTEngine.singleton().getParentAstMgr().clearParentingTabInfoRes();
        // The tab and button caches are cleared before the client config is refreshed, so the
        // refresh fills them in the new language instead of being wiped afterwards.
        BTEngine.singleton().getCommonMgr().clearTabInfoRes();
        BTEngine.singleton().getSpMgr().clearMineButtonGroupList();

        BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
    }

    /**
     * 切换语言后，清除与语言相关的缓存数据
     */
    public static void updateCacheAfterLangChange() {
        Config config = BTEngine.singleton().getConfig();
        config.setUserMemberShipInfoDTo(null);
        config.removeCommunityIds();
        config.setMsgContentLastViewId(0);
        config.setMsgFollowLastViewId(0);
        config.setMsgLikeLastViewId(0);
        config.setRelationshipList(null);
        config.setSearchHotKeys(null);
        config.setForumSearchHotKeys(null);
        config.setArticleSearchHotKeys(null);
        config.setCommunitySearchHotKeys(null);
        config.setFoodSearchHotKeys(null);
        config.setRecipeSearchHotKeys(null);
        config.setParentingCount(0);

        config.setMallMainUrl(null);
        config.clearUpdateGrowthTime();
        config.clearUpdatePgntWeightTime();
        config.setMallSearchSupport(true, true);
        config.removeMallSecKillHours();
        config.removeMallSecKillLocalTopicDate();
        config.removeMallSecKillTopicDate();
        config.setLastCheckAvatarTime(0);
        config.setMsgGroupUpdateTime(0);
        // 切换语言后，需要删除之前生成的可以国际化的数据
        BTEngine.singleton().getTreasuryMgr().clearTempSp();
        BTEngine.singleton().getIdeaMgr().clearAll();
        BTEngine.singleton().getTreasuryMgr().clearCache();
        // 清除数据库表中数据
        BTEngine.singleton().deleteDBAfterLanguageSwitch();
    }

    public void initLanguage(Context context, String key) {

        if (preferences == null || context == null) {
            return;
        }
        boolean islangChanged = false;
        Locale locale = getLocaleFromLang(key);
        mCurrentLang = key;
        APP_DEFAULT_LOCALE = locale;
        //如果语言是英文，默认取消大字体设置
        if (Locale.ENGLISH.getLanguage().equals(APP_DEFAULT_LOCALE.getLanguage())) {
            setIsLargeFont(false);
        }

        SharedPreferences.Editor spe = preferences.edit();
        // In auto mode the system language is compared with the one saved last time, so a system
        // change clears language caches only once. In this overload a first run with no saved
        // language is not treated as a change.
        if ("lang_auto".equals(key)) {
            //保证系统语言改变只更新一次
            String languageStr = Resources.getSystem().getConfiguration().locale.getLanguage();
            String lastLang = preferences.getString("key_lang_last_used", null);
            if (!TextUtils.isEmpty(lastLang) && !languageStr.equals(lastLang)) {
                islangChanged = true;
            }
            spe.putString("key_lang_last_used", languageStr);
        }
        spe.putString("key_lang", key);
        spe.apply();

        // The static locale fields are set above first, because the cache refresh that may follow
        // reads the new language.
        updateConfiguration(context, locale);

        if (islangChanged) {
            updateCacheAfterSystemLangChange();
        }
    }

    public static String mCurrentLang = null;
    public static Locale APP_DEFAULT_LOCALE;

    /**
     * Unknown keys, and auto mode on a system that is English or Chinese but neither simplified
     * nor traditional, fall back to Locale.getDefault(). Auto mode on any other system language
     * gives Locale.US; for example, a French system shows the app in US English.
     */
    public static Locale getLocaleFromLang(String key) {
        Locale locale = null;
        if ("lang_en".equals(key)) {
            locale = Locale.US;
        } else if ("lang_zh".equals(key)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("lang_zh_tw".equals(key)) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if ("lang_auto".equals(key)) {
            if (LanguageManager.isSystemTraditionalChinese()) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else if (LanguageManager.isSystemSimpleChinese()) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else if (LanguageManager.isSystemEnglish() || LanguageManager.isSystemChinese()) {
                locale = null;
            } else {
                locale = Locale.US;
            }
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale;
    }
    public void initLanguage(Context context) {
        if (preferences == null || context == null) {
            return;
        }
        mCurrentLang = preferences.getString("key_lang", null);
        boolean islangChanged = false;
        // A missing saved mode becomes lang_auto and is written back, so later reads of key_lang
        // find a value.
        if (TextUtils.isEmpty(mCurrentLang)) {
            mCurrentLang = "lang_auto";
        }
        SharedPreferences.Editor spe = preferences.edit();
        spe.putString("key_lang", mCurrentLang);

        APP_DEFAULT_LOCALE = getLocaleFromLang(mCurrentLang);

        //如果语言是英文，默认取消大字体设置
        if (Locale.ENGLISH.getLanguage().equals(APP_DEFAULT_LOCALE.getLanguage())) {
            setIsLargeFont(false);
        }
        if (mCurrentLang.equals("lang_auto")) {
            //保证系统语言改变只更新一次
            String languageStr = Resources.getSystem().getConfiguration().locale.getLanguage();
            String lastLang = preferences.getString("key_lang_last_used", null);
            // Unlike the keyed overload, a first run with no saved language counts as a change
            // here, so caches are cleared once on first start.
            if (!TextUtils.isEmpty(lastLang)) {
                if (!languageStr.equals(lastLang)) {
                    islangChanged = true;
                }
            } else {
                islangChanged = true;
            }
            spe.putString("key_lang_last_used", languageStr);
        }
        spe.apply();

        updateConfiguration(context, APP_DEFAULT_LOCALE);

        // 系统语言变化时清除相关缓存
        if (islangChanged) {
            updateCacheAfterSystemLangChange();
        }
    }

    public void switchLanguage(Context context, String key, Runnable runnable) {
        // An explicit language that is already active returns early. lang_auto is always applied
        // again, so choosing auto picks up a system language that changed since the last call.
        if (mCurrentLang != null && !mCurrentLang.equals("lang_auto") && mCurrentLang.equals(key)) {
            return;
        }
        String lang = null;
        if ("lang_auto".equals(key)) {
            lang = "lang_auto";
        } else if ("lang_zh".equals(key)) {
            lang = "lang_zh";
        } else if ("lang_zh_tw".equals(key)) {
            lang = "lang_zh_tw";
        } else if ("lang_en".equals(key)) {
            lang = "lang_en";
        }
        // Any key that is not one of the four known modes is saved as lang_auto.
        if (lang == null) {
            lang = "lang_auto";
        }

        SharedPreferences.Editor spe = preferences.edit();
        spe.putString("key_lang", lang);
        mCurrentLang = lang;
        if (mCurrentLang.equals("lang_auto")) {
            String languageStr = Resources.getSystem().getConfiguration().locale.getLanguage();
            spe.putString("key_lang_last_used", languageStr);
        }
        spe.apply();

        // The locale is set from the normalized mode, not from the raw key passed in.
        Locale locale = APP_DEFAULT_LOCALE = getLocaleFromLang(mCurrentLang);

        //如果语言是英文，默认取消大字体设置
        if (Locale.ENGLISH.getLanguage().equals(APP_DEFAULT_LOCALE.getLanguage())) {
            if (isLargeFont()) {
                setIsLargeFont(false);
            }
        }
        // The runnable runs only after the new locale is applied to resources, so it sees the
        // switched language. This method does not clear language caches itself.
        updateConfiguration(context, locale);
        if (runnable != null) {
            runnable.run();
        }
    }

    public void switchLanguage(Context context, String key) {
        switchLanguage(context, key, null);
    }

    public Locale getAppLocale() {
        return APP_DEFAULT_LOCALE;
    }

    /**
     * Uses the application context's resources so the locale applies app-wide and not only to the
     * calling component. On N and later, LocaleList.setDefault also changes the process default
     * locale list.
     */
    public void updateConfiguration(Context context, Locale locale) {
        if (context == null || locale == null) {
            return;
        }
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration == null) {
            configuration = new Configuration();
        }
        // Older versions set the locale field directly; setLocale exists only from JELLY_BEAN_MR1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        } else {
            configuration.locale = locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale);
            }
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * On N and later this builds a context with APP_DEFAULT_LOCALE, so initLanguage must have run
     * first. Older versions get the context unchanged and rely on updateConfiguration.
     */
    public Context wrapContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources resources = context.getResources();
            Locale locale = APP_DEFAULT_LOCALE;
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            return context.createConfigurationContext(configuration);
        } else {
            return context;
        }
    }

    /**
     * 获取url中语言参数
     * @return 例： zh-CN  en-US
     */
    public static String getLangUrlParam() {
        // Returns null before any language is initialized. Locale.TRADITIONAL_CHINESE gives zh-TW.
        Locale locale = APP_DEFAULT_LOCALE;
        if (locale == null) {
            return null;
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static boolean isLanguageAuto() {
        return TextUtils.equals("lang_auto", mCurrentLang);
    }

    // 返回当前保存的语言模式
    public String getLastLanguageMode() {
        String langMode = null;
        if (preferences != null) {
            langMode = preferences.getString("key_lang", null);
        }
        return langMode;
    }

    /**
     * Reads APP_DEFAULT_LOCALE directly, so this must only be called after a language is
     * initialized. Only the language is compared, so both Chinese locales count as Chinese in
     * isChinese.
     */
    public static boolean isEnglish() {
        return Locale.ENGLISH.getLanguage().equals(APP_DEFAULT_LOCALE.getLanguage());
    }

    public static boolean isChinese() {
        return Locale.CHINESE.getLanguage().equals(APP_DEFAULT_LOCALE.getLanguage());
    }

    public static String getLanguageModeStr(Context context) {
        if(context == null) {
            return "";
        }
        if(isLanguageAuto()) {
            return context.getString(R.string.str_mine_lang_mode_auto);
        }
        final int curLangId = R.string.str_mine_current_lang;
        return context.getString(curLangId);
    }
}
