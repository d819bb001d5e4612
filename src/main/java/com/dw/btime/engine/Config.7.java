package com.dw.btime.engine;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextUtils;
import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.dto.community.HotKey;
import com.dw.btime.dto.file.FarmData;
import com.dw.btime.dto.file.FileType;
import com.dw.btime.dto.library.LibSearchKey;
import com.dw.btime.dto.vaccine.VaccineInfo;
import com.dw.btime.engine.dao.FarmDao;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app's fixed directory paths, built from the roots in BaseConfig, and preference-backed
 * lists. Each list is cached in a field after the first successful parse of its stored JSON.
 */
@SuppressLint("UseSparseArrays")
public class Config extends BaseConfig{
    /**
     * Video output goes under the camera directory, and music, font and IM files go under "qbb6"
     * on external storage. Upload and capture temporaries go under CACHE_DIR.
     */
    public static final String VIDEO_DIR = new File(CAMERA_DIR, "qbb6").getPath();
    public static final String BBSTORY_VIDEO_DIR = new File(CAMERA_DIR, "bbstory").getPath();
    public static final String MUSIC_DIR = new File(SDCARD_DIR, "qbb6/music").getPath();
    public static final String FONT_DIR = new File(SDCARD_DIR, "qbb6/font").getPath();
    public static final String IM_DIR = new File(SDCARD_DIR, "qbb6/im").getPath();
    public static final String UPLOAD_ACT_DIR = new File(CACHE_DIR, "upload_tmp/act").getPath();
    public static final String UPLOAD_EVENT_DIR = new File(CACHE_DIR, "upload_tmp/event").getPath();
    public static final String UPLOAD_PREGNANT_DIR = new File(CACHE_DIR, "upload_tmp/preg").getPath();
    public static final String UPLOAD_COMMUNITY_DIR = new File(CACHE_DIR, "upload_tmp/community").getPath();
    public static final String UPLOAD_IM_DIR = new File(CACHE_DIR, "upload_tmp/im").getPath();
    public static final String CAPTURE_TEMP_DIR = new File(CACHE_DIR, "capture").getPath();


    /**
     * The following directories sit under FILES_CACHE_DIR or under the mall and forum roots
     * defined in BaseConfig.
     */
    public static final String DELETE_CACHE_DIR = new File(FILES_CACHE_DIR, "delete").getPath();
    public static final String SNS_FILES_DIR = new File(FILES_CACHE_DIR, "sns").getPath();
    public static final String MARKET_FILES_DIR = new File(FILES_CACHE_DIR, "market").getPath();
    public static final String LITVIEWS_FILES_DIR = new File(FILES_CACHE_DIR, "litnews").getPath();
    public static final String FEEDBACK_FILES_DIR = new File(FILES_CACHE_DIR, "feedback").getPath();
    public static final String MALL_GOOD_FILES_DIR = new File(MALL_FILES_DIR, "good").getPath();
    public static final String MALL_NOTICE_FILES_DIR = new File(MALL_FILES_DIR, "notice").getPath();
    public static final String MALL_TEMPLATE_FILES_DIR = new File(MALL_FILES_DIR, "template").getPath();
    public static final String MALL_DETAIL_FILES_DIR = new File(MALL_FILES_DIR, "detail").getPath();
    public static final String FORUM_PROMOTION_FILES_DIR = new File(FORUM_FILES_DIR, "promotion").getPath();
    public static final String FORUM_CATEGORY_FILES_DIR = new File(FORUM_FILES_DIR, "category").getPath();
    public static final String TREASURY_FILES_DIR = new File(FILES_CACHE_DIR, "treasury").getPath();
    public static final String EVENT_FILES_DIR = new File(FILES_CACHE_DIR, "event").getPath();
    public static final String PREGNENT_FILES_DIR = new File(FILES_CACHE_DIR, "preg").getPath();
    public static final String AD_BANNER_FILES_DIR = new File(FILES_CACHE_DIR , "adBanner").getPath();
    public static final String COMMUNITY_FILES_DIR = new File(FILES_CACHE_DIR, "community").getPath();
    /**
     * Lyrics live inside the treasury cache directory, so anything that removes that directory
     * tree also removes them. The field must stay declared after TREASURY_FILES_DIR, because Java
     * rejects a forward reference to a static field by simple name in an initializer.
     */
    public static final String LRC_FILES_DIR = new File(TREASURY_FILES_DIR, "lrc").getPath();
    public static final String IM_FILES_DIR = new File(FILES_CACHE_DIR, "im").getPath();
    public static final String BBSTORY_DIR = new File(FILES_CACHE_DIR, "bbstory").getPath();
    /**
     * These three paths nest under BBSTORY_DIR and must stay declared after it for the same
     * initialization-order reason.
     */
    public static final String BBSTORY_MUSIC_DIR = new File(BBSTORY_DIR, "music").getPath();
    public static final String BBSTORY_TEMPLATE_DIR = new File(BBSTORY_DIR, "template").getPath();
    public static final String BBSTORY_TEXT_DIR = new File(BBSTORY_DIR, "text").getPath();
    public static final String IDEA_CACHE = new File(FILES_CACHE_DIR, "idea").getPath();
    public static final String COURSE_CACHE = new File(FILES_CACHE_DIR, "course").getPath();

    private String cachedText = null;
    private boolean cacheReady = false;
    private ArrayList<FileType> fileTypeList = null;
    private ArrayList<FarmData> farmDataList = null;
    private List<VaccineInfo> vaccineInfos = null;
    private List<LibSearchKey> searchHotKeys = null;
    private List<LibSearchKey> forumSearchHotKeys = null;
    private List<LibSearchKey> articleSearchHotKeys = null;
    private List<LibSearchKey> recipeSearchHotKeys = null;
    private List<LibSearchKey> saleSearchHotKeys = null;
    private List<LibSearchKey> foodSearchHotKeys = null;
    private List<HotKey> communitySearchHotKeys = null;
    private ArrayList<RelationshipCode> relationshipCodes = null;

    private SharedPreferences preferences;
    /**
     * Synchronized so that the lazy load and the setter do not interleave on the cached field.
     */
    public synchronized  ArrayList<RelationshipCode> getRelationshipList(boolean isRefresh){
        // Unlike the hot-key getters, any non-null list, even an empty one, is returned from the
        // cache without touching preferences.
        if (relationshipCodes != null)
            return relationshipCodes;
        // The empty-string default makes a missing key and a stored empty value behave the same.
        String json = preferences.getString("relationshipList", "");
        if(TextUtils.isEmpty(json)){
            // With nothing stored, a client-config refresh is only requested. This call still
            // returns null, and a caller sees the list only on a later call after the refresh has
            // stored it.
            if(isRefresh){
                BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
            }
            return null;
        }
        Gson gson = GsonUtil.createGson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // RelationshipCode objects rather than generic maps. Every getter and setter below relies
        // on the same pattern.
        Type type = new TypeToken<ArrayList<RelationshipCode>>(){}.getType();
        try {
            relationshipCodes = gson.fromJson(json, type);
        }catch (Exception e){
            e.printStackTrace();
        }
        return relationshipCodes;
    }

    public synchronized void setRelationshipList(ArrayList<RelationshipCode> relationshipList){
        this.relationshipCodes = relationshipList;
        String json = "";
        try {
            if (relationshipCodes != null) {
                Type type = new TypeToken<ArrayList<RelationshipCode>>() {
                }.getType();
                Gson gson = GsonUtil.createGson();
                json = gson.toJson(relationshipCodes, type);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        SharedPreferences.Editor settingsEditor = preferences.edit();
        // A null list or a failed serialization both leave json empty, and then the key is removed
        // instead of writing an empty value.
        if (!TextUtils.isEmpty(json)) {
            settingsEditor.putString("relationshipList", json);
        } else {
            settingsEditor.remove("relationshipList");
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // The hot-key setters use commit(), which writes synchronously on the calling thread.
        settingsEditor.apply();
    }


    /**
     * Not synchronized, unlike the relationship and vaccine accessors. Once a non-null list is
     * parsed, it is returned for the rest of this object's life without re-reading preferences.
     */
    public ArrayList<FileType> getFileTypeList(){
        if(fileTypeList!=null)
            return fileTypeList;
        String json = preferences.getString("fileTypeList", "");
        if(json.length() <= 0)
            return null;
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<ArrayList<FileType>>(){}.getType();
        try {
            fileTypeList = gson.fromJson(json, type);
        }catch (Exception e){
            e.printStackTrace();
        }
        return fileTypeList;
    }

    /**
     * Lookup goes through FarmMgr and does not consult fileTypeList.
     */
    public int getFileTypeByExt(String ext){
        FarmMgr farmMgr = FarmMgr.getInstance();
        return farmMgr.getFileTypeByExt(ext);
    }

    public List<LibSearchKey> getSearchHotKeys(){
        // An empty cached list counts as not loaded, so each call re-reads and re-parses the
        // stored JSON until a non-empty list is cached. The same rule holds for every hot-key
        // getter below.
        if (searchHotKeys != null && !searchHotKeys.isEmpty())
            return searchHotKeys;
        String json = preferences.getString("search_hot_keys", "");
        if(json.length() <= 0)
            return null;
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<List<LibSearchKey>>(){}.getType();
        try {
            searchHotKeys = gson.fromJson(json, type);
        }catch (Exception e){
            e.printStackTrace();
        }
        return searchHotKeys;
    }

    public void setSearchHotKeys(List<LibSearchKey> keys){
        searchHotKeys = keys;
        String json = "";
        try {
            // A null list skips serialization, leaves json empty and removes the stored key, so a
            // later getter call returns null.
            if (searchHotKeys != null) {
                Type type = new TypeToken<List<LibSearchKey>>() {
                }.getType();
                Gson gson = GsonUtil.createGson();
                json = gson.toJson(keys, type);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        SharedPreferences.Editor settingsEditor = preferences.edit();
        if(!TextUtils.isEmpty(json)) {
            settingsEditor.putString("search_hot_keys", json);
        }else{
            settingsEditor.remove("search_hot_keys");
        }
        settingsEditor.commit();
    }

    public List<LibSearchKey> getForumSearchHotKeys(){
        if (forumSearchHotKeys != null && !forumSearchHotKeys.isEmpty())
            return forumSearchHotKeys;
        String json = preferences.getString("search_forum_hot_keys", "");
        if(json.length() <= 0)
            return null;
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<List<LibSearchKey>>(){}.getType();
        try {
            forumSearchHotKeys = gson.fromJson(json, type);
        }catch (Exception e){
            e.printStackTrace();
        }
        return forumSearchHotKeys;
    }

    public void setForumSearchHotKeys(List<LibSearchKey> keys){
        forumSearchHotKeys = keys;
        String json = "";
        try {
            if (forumSearchHotKeys != null) {
                Type type = new TypeToken<List<LibSearchKey>>() {
                }.getType();
                Gson gson = GsonUtil.createGson();
                json = gson.toJson(keys, type);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        SharedPreferences.Editor settingsEditor = preferences.edit();
        if (!TextUtils.isEmpty(json)) {
            settingsEditor.putString("search_forum_hot_keys", json);
        } else {
            settingsEditor.remove("search_forum_hot_keys");
        }
        settingsEditor.commit();
    }

    public List<LibSearchKey> getArticleSearchHotKeys(){
        if (articleSearchHotKeys != null && !articleSearchHotKeys.isEmpty())
            return articleSearchHotKeys;
        String json = preferences.getString("search_article_hot_keys", "");
        if(json.length() <= 0)
            return null;
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<List<LibSearchKey>>(){}.getType();
        try {
            articleSearchHotKeys = gson.fromJson(json, type);
        }catch (Exception e){
            e.printStackTrace();
        }
        return articleSearchHotKeys;
    }

    public void setArticleSearchHotKeys(List<LibSearchKey> keys){
        articleSearchHotKeys = keys;
        String json = "";
        try {
            if (keys != null) {
                Type type = new TypeToken<List<LibSearchKey>>() {
                }.getType();
                Gson gson = GsonUtil.createGson();
                json = gson.toJson(keys, type);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        SharedPreferences.Editor settingsEditor = preferences.edit();
        if (!TextUtils.isEmpty(json)) {
            settingsEditor.putString("search_article_hot_keys", json);
        } else {
            settingsEditor.remove("search_article_hot_keys");
        }
        settingsEditor.commit();
    }

    public List<LibSearchKey> getFoodSearchHotKeys() {
        if (foodSearchHotKeys != null && !foodSearchHotKeys.isEmpty())
            return foodSearchHotKeys;
        String json = preferences.getString("search_food_hot_keys", "");
        if(json.length() <= 0)
            return null;
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<List<LibSearchKey>>() {
        }.getType();
        try {
            foodSearchHotKeys = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return foodSearchHotKeys;
    }

    public void setFoodSearchHotKeys(List<LibSearchKey> keys) {
        foodSearchHotKeys = keys;
        String json = "";
        try {
            if (foodSearchHotKeys != null) {
                Type type = new TypeToken<List<LibSearchKey>>() {
                }.getType();
                Gson gson = GsonUtil.createGson();
                json = gson.toJson(keys, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor settingsEditor = preferences.edit();
        if (!TextUtils.isEmpty(json)) {
            settingsEditor.putString("search_food_hot_keys", json);
        } else {
            settingsEditor.remove("search_food_hot_keys");
        }
        settingsEditor.commit();
    }

    public List<HotKey> getCommunitySearchHotKeys() {
        if (communitySearchHotKeys != null && !communitySearchHotKeys.isEmpty())
            return communitySearchHotKeys;
        String json = preferences.getString("search_community_hot_keys", "");
        if(json.length() <= 0)
            return null;
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<List<HotKey>>() {
        }.getType();
        try {
            communitySearchHotKeys = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return communitySearchHotKeys;
    }

    public void setCommunitySearchHotKeys(List<HotKey> communitySearchHotKeys) {
        this.communitySearchHotKeys = communitySearchHotKeys;
        String json = "";
        try {
            if (communitySearchHotKeys != null) {
                Type type = new TypeToken<List<HotKey>>() {
                }.getType();
                Gson gson = GsonUtil.createGson();
                json= gson.toJson(communitySearchHotKeys, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor settingsEditor = preferences.edit();
        if (!TextUtils.isEmpty(json)) {
            settingsEditor.putString("search_community_hot_keys", json);
        } else {
            settingsEditor.remove("search_community_hot_keys");
        }
        settingsEditor.commit();
    }

    public List<LibSearchKey> getRecipeSearchHotKeys() {
        if (recipeSearchHotKeys != null && !recipeSearchHotKeys.isEmpty())
            return recipeSearchHotKeys;
        String json = preferences.getString("search_recipe_hot_keys", "");
        if(json.length() <= 0)
            return null;
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<List<LibSearchKey>>() {
        }.getType();
        try {
            recipeSearchHotKeys = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recipeSearchHotKeys;
    }

    public void setRecipeSearchHotKeys(List<LibSearchKey> keys) {
        recipeSearchHotKeys = keys;
        String json = "";
        try {
            if (recipeSearchHotKeys != null) {
                Type type = new TypeToken<List<LibSearchKey>>() {
                }.getType();
                Gson gson = GsonUtil.createGson();
                json = gson.toJson(keys, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor settingsEditor = preferences.edit();
        if (!TextUtils.isEmpty(json)) {
            settingsEditor.putString("search_recipe_hot_keys", json);
        } else {
            settingsEditor.remove("search_recipe_hot_keys");
        }
        settingsEditor.commit();
    }

    public List<LibSearchKey> getSaleSearchHotKeys() {
        if (saleSearchHotKeys != null && !saleSearchHotKeys.isEmpty())
            return saleSearchHotKeys;
        String json = preferences.getString("search_sale_hot_keys", "");
        if(json.length() <= 0)
            return null;
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<List<LibSearchKey>>() {
        }.getType();
        try {
            saleSearchHotKeys = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saleSearchHotKeys;
    }

    public void setSaleSearchHotKeys(List<LibSearchKey> keys) {
        saleSearchHotKeys = keys;
        String json = "";
        try {
            Type type = new TypeToken<List<LibSearchKey>>() {
            }.getType();
            Gson gson = GsonUtil.createGson();
            json = gson.toJson(keys, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the other setters, nothing is removed here: if serialization fails or yields an
        // empty string, the previously stored JSON stays in preferences while the in-memory field
        // already holds the new list.
        if (!TextUtils.isEmpty(json)) {
            SharedPreferences.Editor settingsEditor = preferences.edit();
            settingsEditor.putString("search_sale_hot_keys", json);
            settingsEditor.commit();
        }
    }

    public synchronized List<VaccineInfo> getVaccineList(){
        if(vaccineInfos!=null)
            return vaccineInfos;
        String json = preferences.getString("vaccineDataList", "");
        if(json.length() <= 0)
            return null;
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<List<VaccineInfo>>(){}.getType();
        try {
            vaccineInfos = gson.fromJson(json, type);
        }catch (Exception e){
            e.printStackTrace();
        }
        return vaccineInfos;
    }



    public synchronized void setVaccineList(List<VaccineInfo> vacs){
        // A null or empty list is ignored: both the cached list and the stored JSON keep their
        // previous values, so this setter cannot clear vaccine data.
        if (vacs != null && !vacs.isEmpty()) {
            vaccineInfos = vacs;
            String json = "";
            try {
                // Serialization happens only for a non-empty list, so the stored value is never an
                // empty JSON array.
                Type type = new TypeToken<List<VaccineInfo>>() {}.getType();
                Gson gson = GsonUtil.createGson();
                json = gson.toJson(vacs, type);
            }catch (Exception e){
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(json)) {
                SharedPreferences.Editor settingsEditor = preferences.edit();
                settingsEditor.putString("vaccineDataList", json);
                settingsEditor.apply();
            }
        }
    }

    public ArrayList<FarmData> getOldFarmDataList(){
        // The DAO result is cached on first use. A null result means the query runs again next
        // time. setFarmDataList does not update this field, so after a first load this method
        // keeps returning the old list.
        if(farmDataList==null){
            FarmDao farmDao = FarmDao.Instance();
            farmDataList = farmDao.queryList();
        }
        return farmDataList;
    }

    /**
     * Stores through FarmMgr only; the cached list returned by getOldFarmDataList is left
     * unchanged.
     */
    public void setFarmDataList(ArrayList<FarmData> farmDataList){
        FarmMgr farmMgr = FarmMgr.getInstance();
        farmMgr.setFarmDataList(farmDataList);
    }


    public void clearFarmDb(){
        FarmMgr farmMgr = FarmMgr.getInstance();
        farmMgr.clearFarmDb();
    }

    /**
     * Each static path getter returns a constant computed once when the class loads. Changing a
     * root in BaseConfig therefore needs a restart to take effect.
     */
    public static String getCaptureTempPath(){
        return CAPTURE_TEMP_DIR;
    }
    public static String getUploadActPath(){
        return UPLOAD_ACT_DIR;
    }

    public static String getUploadEventPath(){
        return UPLOAD_EVENT_DIR;
    }

    public static String getUploadPregnantPath(){
        return UPLOAD_PREGNANT_DIR;
    }

    public static String getUploadCommunityPath(){
        return UPLOAD_COMMUNITY_DIR;
    }

    public static String getUploadImPath(){
        return UPLOAD_IM_DIR;
    }

    public static String getMusicPath(){
        return MUSIC_DIR;
    }

    public static String getFontPath(){
        return FONT_DIR;
    }


    public static String getSnsFilePath(){
        return SNS_FILES_DIR;
    }

    public static String getDeleteFilePath(){
        return DELETE_CACHE_DIR;
    }

    public static String getMarketAppCachePath(){
        return MARKET_FILES_DIR;
    }

    public static String getLitNewsCachePath(){
        return LITVIEWS_FILES_DIR;
    }

    public static String getFeedbackCachePath() {
        return FEEDBACK_FILES_DIR;
    }

    public static String getForumCategoryCachePath(){
        return FORUM_CATEGORY_FILES_DIR;
    }

    public static String getAdBannerCachePath(){
        return AD_BANNER_FILES_DIR;
    }

    public static String getTreasuryCachePath(){
        return TREASURY_FILES_DIR;
    }

    public static String getForumPromotionCachePath(){
        return FORUM_PROMOTION_FILES_DIR;
    }

    public static String getMallGoodCachePath(){
        return MALL_GOOD_FILES_DIR;
    }

    public static String getCommunityCachePath(){
        return COMMUNITY_FILES_DIR;
    }

    public static String getLrcCachePath(){
        return LRC_FILES_DIR;
    }

    public static String getIMCachePath(){
        return IM_FILES_DIR;
    }

    public static String getIMPath(){
        return IM_DIR;
    }

    public static String getMallNoticeCachePath(){
        return MALL_NOTICE_FILES_DIR;
    }

    public static String getMallTemplateCachePath(){
        return MALL_TEMPLATE_FILES_DIR;
    }

    public static String getMallDetailCachePath(){
        return MALL_DETAIL_FILES_DIR;
    }

    public static String getVideoPath(){
        return VIDEO_DIR;
    }

    public static String getBBStoryVideoPath(){
        return BBSTORY_VIDEO_DIR;
    }

    public static String getEventCachePath(){
        return EVENT_FILES_DIR;
    }

    public static String getPregnentCachePath(){
        return PREGNENT_FILES_DIR;
    }

    public static String getBBStoryCachePath(){return BBSTORY_DIR;}

    public static String getBBStoryMusicCachePath(){return BBSTORY_MUSIC_DIR;}

    public static String getBBStoryTemplateCachePath(){return BBSTORY_TEMPLATE_DIR;}

    public static String getBBStoryTextCachePath(){return BBSTORY_TEXT_DIR;}

    public static String getIdeaCachePath() {
        return IDEA_CACHE;
    }
    public static String getCourseCachePath() {
        return COURSE_CACHE;
    }

    public boolean getNeedClearCache() {
        // When the flag has never been written, this reports true, so a fresh install is treated
        // as needing a cache clear.
        return preferences.getBoolean("clear_cache", true);
    }

    public void setNeedClearCache(boolean needClearCache) {
        SharedPreferences.Editor settingsEditor = preferences.edit();
        settingsEditor.putBoolean("clear_cache", needClearCache);
        settingsEditor.commit();
    }

    public void setGetuiClientId(String clientId){
        // A null preferences object makes this a no-op instead of throwing. The matching getter
        // returns null in the same case, and the Xiaomi and Huawei accessors follow the same rule.
        if (preferences == null)
            return;
        SharedPreferences.Editor settingsEditor = preferences.edit();
        // An empty or null id removes the stored entry, so the getter returns null instead of an
        // empty string.
        if(!TextUtils.isEmpty(clientId)) {
            settingsEditor.putString("getui_client_id", clientId);
        }else{
            settingsEditor.remove("getui_client_id");
        }
        settingsEditor.commit();
    }

    public String getGetuiClientId(){
        if (preferences == null)
            return null;
        return preferences.getString("getui_client_id", null);
    }

    public void setXiaomiClientId(String clientId){
        if (preferences == null)
            return;
        SharedPreferences.Editor settingsEditor = preferences.edit();
        if(!TextUtils.isEmpty(clientId)) {
            settingsEditor.putString("xiaomi_client_id", clientId);
        }else{
            settingsEditor.remove("xiaomi_client_id");
        }
        settingsEditor.commit();
    }

    public String getXiaomiClientId(){
        if (preferences == null)
            return null;
        return preferences.getString("xiaomi_client_id", null);
    }

    public void setHuaweiClientId(String clientId){
        if (preferences == null)
            return;
        SharedPreferences.Editor settingsEditor = preferences.edit();
        if (!TextUtils.isEmpty(clientId)) {
            settingsEditor.putString("huawei_client_id", clientId);
        } else {
            settingsEditor.remove("huawei_client_id");
        }
        settingsEditor.commit();
    }

    public String getHuaweiClientId(){
        if (preferences == null)
            return null;
        return preferences.getString("huawei_client_id", null);
    }
}
