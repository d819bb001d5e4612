package com.dw.btime.engine;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextUtils;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.GenericSignatureFormatError;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lint's advice to swap the Long-keyed maps for sparse arrays is suppressed, because those maps go
 * through Gson as HashMap<Long, Long>.
 */
@SuppressLint("UseSparseArrays")
public class Config extends BaseConfig{
    private String lockScreenPwd = "";
    private boolean isLockScreenOn = false;
    private boolean isLockScreenShow = false;
    private int lockScreenState = 0;
    private int lockScreenErrorCount = 0;

    /**
     * Each cache is null until first loaded from preferences. The getters treat null as "not
     * loaded yet".
     */
    private ArrayList<InviItem> inviItems = null;
    private ArrayList<AlarmItem> alarmItems = null;
    private ArrayList<FirstTimeItem> firstTimeItemsA = null;
    private ArrayList<FirstTimeItem> firstTimeItemsB = null;
    private ArrayList<FirstTimeItem> firstTimeItemsC = null;
    private ArrayList<FirstTimeItem> firstTimeItemsD = null;
    private List<Integer> hiddenCategoryIds = null;

    private HashMap<Long, Long> babyBirthdayMap = null;

    private int ccdVersion;

    private SharedPreferences preferences;

    private String cachedText = null;
    private boolean cacheReady = false;

    private boolean dirty;
    private HashMap<Long, Long> growthTimeMap;
    private HashMap<Long, Long> lastUpdatePgntWeightTimes;

    /**
     * Only touches a map that is already loaded. When the map is null, this returns without
     * changing preferences. The stored JSON is rewritten only when at least one id was actually
     * removed.
     */
    public void removeLastUpdatePgntWeightTimeByBID(List<BabyData> babyData) {
        synchronized (this) {
            if(babyData == null || lastUpdatePgntWeightTimes == null)
                return;
            boolean hasDel = false;
            for(int i = 0; i < babyData.size(); i++) {
                long bid = babyData.get(i).getBID();
                if(lastUpdatePgntWeightTimes.containsKey(bid)) {
                    lastUpdatePgntWeightTimes.remove(bid);
                    hasDel = true;
                }
            }
            if(hasDel) {
                // If serialization throws, the empty string is stored. The readers treat it like a
                // missing value and return 0.
                String s = "";
                try {
                    Type fsonMapType = new TypeToken<HashMap<Long, Long>>() {}.getType();
                    s = GsonUtil.createGson().toJson(lastUpdatePgntWeightTimes, fsonMapType);
                } catch (Exception e) {

                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("last_update_pgnt_weight_time", s);
                editor.commit();
            }
        }
    }

    /**
     * Dropping the cache and the key together means the next lookup reloads from preferences,
     * finds nothing, and returns 0.
     */
    public void clearUpdatePgntWeightTime() {
        if(lastUpdatePgntWeightTimes != null) {
            lastUpdatePgntWeightTimes.clear();
            lastUpdatePgntWeightTimes = null;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("last_update_pgnt_weight_time");
        editor.commit();
    }

    /**
     * Returns 0 when the baby has no entry, when nothing is stored, or when the stored JSON fails
     * to parse. The map is loaded from preferences only on the first call that finds it null.
     */
    public long getLastUpdateGrowthTimeByBID(long bid) {
        long time = 0;
        if(growthTimeMap == null) {
            String s = preferences.getString("last_update_growth_time", null);
            if (!TextUtils.isEmpty(s)) {
                Gson gson = GsonUtil.createGson();
                // The TypeToken makes Gson build Long keys, which containsKey(bid) needs to match.
                // Read as a raw Map, the JSON object keys would stay Strings and every lookup
                // would miss.
                Type fsonMapType = new TypeToken<HashMap<Long, Long>>(){}.getType();
                try {
                    growthTimeMap = gson.fromJson(s, fsonMapType);
                }catch (Exception e) {
                }
                if(growthTimeMap != null && growthTimeMap.containsKey(bid)) {
                    time = growthTimeMap.get(bid);
                }
            }
        }else {
            if(growthTimeMap.containsKey(bid))
                time = growthTimeMap.get(bid);
        }
        return time;
    }

    public void updateLastUpdateGrowthTime(long bid, long lastUpdateTime) {
        if(growthTimeMap == null) {
            String s = preferences.getString("last_update_growth_time", null);
            if (!TextUtils.isEmpty(s)) {
                Gson gson = GsonUtil.createGson();
                Type fsonMapType = new TypeToken<HashMap<Long, Long>>(){}.getType();
                try {
                    growthTimeMap = gson.fromJson(s, fsonMapType);
                }catch (Exception e) {
                }
                // If the stored JSON fails to parse, the map stays null.
                if(growthTimeMap != null) {
                    growthTimeMap.remove(bid);
                    growthTimeMap.put(bid, lastUpdateTime);
                }
            }else {
                growthTimeMap = new HashMap<>();
                growthTimeMap.put(bid, lastUpdateTime);
            }
        }
        else {
            growthTimeMap.remove(bid);
            growthTimeMap.put(bid, lastUpdateTime);
        }
        // A failed serialization stores an empty string, which replaces the whole stored map with
        // nothing.
        String s = "";
        try {
            Type fsonMapType = new TypeToken<HashMap<Long, Long>>(){}.getType();
            s = GsonUtil.createGson().toJson(growthTimeMap, fsonMapType);
        } catch (Exception e) {

        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("last_update_growth_time", s);
        editor.commit();
    }

    public void removeLastUpdateGrowthTimeByBID(List<BabyData> babyData) {
        synchronized (this) {
            if(babyData == null || growthTimeMap == null)
                return;
            boolean hasDel = false;
            for(int i = 0; i < babyData.size(); i++) {
                long bid = babyData.get(i).getBID();
                if(growthTimeMap.containsKey(bid)) {
                    growthTimeMap.remove(bid);
                    hasDel = true;
                }
            }
            if(hasDel) {
                String s = "";
                try {
                    Type fsonMapType = new TypeToken<HashMap<Long, Long>>() {}.getType();
                    s = GsonUtil.createGson().toJson(growthTimeMap, fsonMapType);
                } catch (Exception e) {

                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("last_update_growth_time", s);
                editor.commit();
            }
        }
    }

    public void clearUpdateGrowthTime() {
        if(growthTimeMap != null) {
            growthTimeMap.clear();
            growthTimeMap = null;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("last_update_growth_time");
        editor.commit();
    }

    /**
     * The visit times are kept in babyBirthdayMap under the "update_visite_time" key. These
     * methods synchronize on this instance, and so do the synchronized blocks in the remove
     * methods.
     */
    public synchronized long getVisiteTimeByBID(long bid) {
        long time = 0;
        if(babyBirthdayMap == null) {
            String s = preferences.getString("update_visite_time", null);
            if (!TextUtils.isEmpty(s)) {
                Gson gson = GsonUtil.createGson();
                Type fsonMapType = new TypeToken<HashMap<Long, Long>>(){}.getType();
                try {
                    babyBirthdayMap = gson.fromJson(s, fsonMapType);
                }catch (Exception e) {
                }
                if(babyBirthdayMap != null && babyBirthdayMap.containsKey(bid)) {
                    time = babyBirthdayMap.get(bid);
                }
            }
        }else {
            if(babyBirthdayMap.containsKey(bid))
                time = babyBirthdayMap.get(bid);
        }
        return time;
    }

    public synchronized void updateVisiteTimeByBID(long bid, long visiteTime) {
        if(babyBirthdayMap == null) {
            String s = preferences.getString("update_visite_time", null);
            if (!TextUtils.isEmpty(s)) {
                Gson gson = GsonUtil.createGson();
                Type fsonMapType = new TypeToken<HashMap<Long, Long>>(){}.getType();
                try {
                    babyBirthdayMap = gson.fromJson(s, fsonMapType);
                }catch (Exception e) {
                }
                if(babyBirthdayMap != null) {
                    babyBirthdayMap.put(bid, visiteTime);
                }
            }else {
                babyBirthdayMap = new HashMap<>();
                babyBirthdayMap.put(bid, visiteTime);
            }
        }
        else {
            babyBirthdayMap.put(bid, visiteTime);
        }
        String s = "";
        try {
            Type fsonMapType = new TypeToken<HashMap<Long, Long>>(){}.getType();
            s = GsonUtil.createGson().toJson(babyBirthdayMap, fsonMapType);
        } catch (Exception e) {

        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("update_visite_time", s);
        editor.commit();
    }

    /**
     * This uses the same monitor as getVisiteTimeByBID and updateVisiteTimeByBID, so a removal
     * cannot interleave with their load or write.
     */
    public void removeVisiteTimeByBID(List<BabyData> babyData) {
        synchronized (this) {
            if(babyData == null || babyBirthdayMap == null)
                return;
            boolean hasDel = false;
            for(int i =0; i < babyData.size(); i++) {
                long bid = babyData.get(i).getBID();
                if(babyBirthdayMap.containsKey(bid)) {
                    babyBirthdayMap.remove(bid);
                    hasDel = true;
                }
            }
            if(hasDel) {
                String s = "";
                try {
                    Type fsonMapType = new TypeToken<HashMap<Long, Long>>() {
                    }.getType();
                    s = GsonUtil.createGson().toJson(babyBirthdayMap, fsonMapType);
                } catch (Exception e) {

                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("update_visite_time", s);
                editor.commit();
            }
        }
    }

    /**
     * Never returns null. The returned list is the cache itself, so changes made through it
     * persist only when addRemovedForumBanner next writes.
     */
    public List<Integer> getForumRemovedBanners() {
        if (hiddenCategoryIds != null) {
            return hiddenCategoryIds;
        }
        String json = preferences.getString("forum_removed_banners", null);
        if(TextUtils.isEmpty(json)) {
            hiddenCategoryIds = new ArrayList<>();
            return hiddenCategoryIds;
        }
        Gson gson = GsonUtil.createGson();
        Type fsonListType = new TypeToken<List<Integer>>() {}.getType();
        try {
            hiddenCategoryIds = gson.fromJson(json,fsonListType);
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        if(hiddenCategoryIds == null) {
            hiddenCategoryIds = new ArrayList<Integer>();
        }
        return hiddenCategoryIds;
    }

    public void addRemovedForumBanner(int cid) {
        if (hiddenCategoryIds == null) {
            hiddenCategoryIds = new ArrayList<Integer>();
        }
        // A duplicate id returns early, so nothing is written.
        if (!hiddenCategoryIds.contains(cid)) {
            hiddenCategoryIds.add(cid);
        }else {
            return;
        }
        String result = "";
        try {
            Type fsonListType = new TypeToken<List<Integer>>() {}.getType();
            result = GsonUtil.createGson().toJson(hiddenCategoryIds, fsonListType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty result is not written, so the previously stored list is kept.
        if(!TextUtils.isEmpty(result)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("forum_removed_banners", result);
            editor.commit();
        }
    }

    /**
     * Never returns null. A missing value or unparsable JSON yields a new empty list, which is
     * cached so later calls skip parsing.
     */
    public ArrayList<FirstTimeItem> getFTItems() {
        if(firstTimeItemsA != null)
            return firstTimeItemsA;
        String s = preferences.getString("first_time_list", null);
        if(TextUtils.isEmpty(s)) {
            firstTimeItemsA = new ArrayList<FirstTimeItem>();
            return firstTimeItemsA;
        }
        Gson gson = GsonUtil.createGson();
        Type fsonObjectsType = new TypeToken<ArrayList<FirstTimeItem>>(){}.getType();
        try {
            firstTimeItemsA = gson.fromJson(s, fsonObjectsType);
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Gson can return null for JSON such as "null", so the empty-list fallback is needed here
        // as well as on parse failure.
        if (firstTimeItemsA == null) {
            firstTimeItemsA = new ArrayList<FirstTimeItem>();
        }
        return firstTimeItemsA;
    }

    /**
     * The caller's list becomes the cache by reference, so later changes the caller makes to it
     * show up in the cache. A null or empty list is ignored, so this method cannot clear the
     * stored items.
     */
    public void addFTItems(ArrayList<FirstTimeItem> items) {
        try {
            if (items == null || items.size() <= 0) {
                return;
            }
            // The previous list is emptied before being dropped. Anyone still holding the list
            // returned by getFTItems will see it become empty.
            if (firstTimeItemsA != null) {
                firstTimeItemsA.clear();
                firstTimeItemsA = null;
            }
            firstTimeItemsA = items;
            String s = null;
            try {
                Type fsonObjectsType = new TypeToken<ArrayList<FirstTimeItem>>() {
                }.getType();
                s = GsonUtil.createGson().toJson(firstTimeItemsA, fsonObjectsType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Nothing is written when serialization fails, so the previous stored JSON is kept
            // while the cache holds the new list.
            if (!TextUtils.isEmpty(s)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("first_time_list", s);
                editor.commit();
            }
        }catch(NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    public ArrayList<FirstTimeItem> getPregFTItems() {
        if(firstTimeItemsB != null)
            return firstTimeItemsB;
        String s = preferences.getString("preg_first_time_list", null);
        if(TextUtils.isEmpty(s)) {
            firstTimeItemsB = new ArrayList<FirstTimeItem>();
            return firstTimeItemsB;
        }
        Gson gson = GsonUtil.createGson();
        Type fsonObjectsType = new TypeToken<ArrayList<FirstTimeItem>>(){}.getType();
        try {
            firstTimeItemsB = gson.fromJson(s, fsonObjectsType);
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (firstTimeItemsB == null) {
            firstTimeItemsB = new ArrayList<FirstTimeItem>();
        }
        return firstTimeItemsB;
    }

    public void addPregFTItems(ArrayList<FirstTimeItem> items) {
        try {
            if (items == null || items.size() <= 0) {
                return;
            }
            if (firstTimeItemsB != null) {
                firstTimeItemsB.clear();
                firstTimeItemsB = null;
            }
            firstTimeItemsB = items;
            String s = null;
            try {
                Type fsonObjectsType = new TypeToken<ArrayList<FirstTimeItem>>() {
                }.getType();
                s = GsonUtil.createGson().toJson(firstTimeItemsB, fsonObjectsType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(s)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("preg_first_time_list", s);
                editor.commit();
            }
        }catch(NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    public ArrayList<FirstTimeItem> getFTItemsBig() {
        if(firstTimeItemsC != null)
            return firstTimeItemsC;
        String s = preferences.getString("first_time_list_big", null);
        if(TextUtils.isEmpty(s)) {
            firstTimeItemsC = new ArrayList<FirstTimeItem>();
            return firstTimeItemsC;
        }
        Gson gson = GsonUtil.createGson();
        Type fsonObjectsType = new TypeToken<ArrayList<FirstTimeItem>>(){}.getType();
        try {
            firstTimeItemsC = gson.fromJson(s, fsonObjectsType);
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (firstTimeItemsC == null) {
            firstTimeItemsC = new ArrayList<FirstTimeItem>();
        }
        return firstTimeItemsC;
    }

    public void addFTItemsBig(ArrayList<FirstTimeItem> items) {
        try {
            if (items == null || items.size() <= 0) {
                return;
            }
            if (firstTimeItemsC != null) {
                firstTimeItemsC.clear();
                firstTimeItemsC = null;
            }
            firstTimeItemsC = items;
            String s = null;
            try {
                Type fsonObjectsType = new TypeToken<ArrayList<FirstTimeItem>>() {
                }.getType();
                s = GsonUtil.createGson().toJson(firstTimeItemsC, fsonObjectsType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(s)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("first_time_list_big", s);
                editor.commit();
            }
        }catch(NoSuchMethodError e) {

        }

    }

    public ArrayList<FirstTimeItem> getPregFTItemsBig() {
        if(firstTimeItemsD != null)
            return firstTimeItemsD;
        String s = preferences.getString("preg_first_time_list_big", null);
        if(TextUtils.isEmpty(s)) {
            firstTimeItemsD = new ArrayList<FirstTimeItem>();
            return firstTimeItemsD;
        }
        Gson gson = GsonUtil.createGson();
        Type fsonObjectsType = new TypeToken<ArrayList<FirstTimeItem>>(){}.getType();
        try {
            firstTimeItemsD = gson.fromJson(s, fsonObjectsType);
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (firstTimeItemsD == null) {
            firstTimeItemsD = new ArrayList<FirstTimeItem>();
        }
        return firstTimeItemsD;
    }

    public void addPregFTItemsBig(ArrayList<FirstTimeItem> items) {
        try {
            if (items == null || items.size() <= 0) {
                return;
            }
            if (firstTimeItemsD != null) {
                firstTimeItemsD.clear();
                firstTimeItemsD = null;
            }
            firstTimeItemsD = items;
            String s = null;
            try {
                Type fsonObjectsType = new TypeToken<ArrayList<FirstTimeItem>>() {
                }.getType();
                s = GsonUtil.createGson().toJson(firstTimeItemsD, fsonObjectsType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(s)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("preg_first_time_list_big", s);
                editor.commit();
            }
        }catch(NoSuchMethodError e) {

        }
    }

    /**
     * Parsing the alarm list can throw linkage and reflection errors as well as exceptions. Each
     * of them leaves an empty list, so callers always get a non-null result.
     */
    public ArrayList<AlarmItem> getAlarmItems() {
        if(alarmItems != null)
            return alarmItems;
        try {
            String s = preferences.getString("alarm_intent", null);
            if(s != null && s.length() > 0) {
                Gson gson = GsonUtil.createGson();
                Type fsonObjectsType = new TypeToken<ArrayList<AlarmItem>>(){}.getType();
                try {
                    alarmItems = gson.fromJson(s, fsonObjectsType);
                }catch (Exception e) {
                    e.printStackTrace();
                }catch (NoSuchFieldError e) {
                    e.printStackTrace();
                }
            }else {
                alarmItems = new ArrayList<AlarmItem>();
                return alarmItems;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            alarmItems = null;
        }catch (GenericSignatureFormatError e) {
            e.printStackTrace();
            alarmItems = null;
        }catch(IncompatibleClassChangeError e) {
            e.printStackTrace();
            alarmItems = null;
        }
        // Covers both the caught parse errors and a parse that produced null.
        if(alarmItems == null) {
            alarmItems = new ArrayList<AlarmItem>();
        }
        return alarmItems;
    }

    /**
     * A null or empty list is ignored. Use clearAlarmItems to empty the stored alarms.
     */
    public void addAlarmItems(ArrayList<AlarmItem> items) {
        if(items == null || items.size() <= 0) {
            return;
        }
        if(alarmItems != null) {
            alarmItems.clear();
            alarmItems = null;
        }
        alarmItems = items;
        String s = null;
        try {
            Type fsonObjectsType = new TypeToken<ArrayList<AlarmItem>>(){}.getType();
            s = GsonUtil.createGson().toJson(alarmItems, fsonObjectsType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(s)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("alarm_intent", s);
            editor.commit();
        }
    }

    /**
     * When the cache is loaded, it is emptied rather than nulled. Holders of the list see it
     * empty, and the stored value becomes an empty JSON array.
     */
    public void clearAlarmItems() {
        if(alarmItems != null)
            alarmItems.clear();
        String s = "";
        try {
            Type fsonObjectsType = new TypeToken<ArrayList<AlarmItem>>(){}.getType();
            s = GsonUtil.createGson().toJson(alarmItems, fsonObjectsType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("alarm_intent", s);
        editor.commit();
    }

    /**
     * Every item loaded from preferences has its failed flag reset. A failure mark therefore never
     * outlives a reload of this cache.
     */
    public ArrayList<InviItem> getInviItems() {
        if(inviItems != null)
            return inviItems;
        String s = preferences.getString("invite", null);
        if(s != null && s.length() > 0) {
            Gson gson = GsonUtil.createGson();
            Type fsonObjectsType = new TypeToken<ArrayList<InviItem>>(){}.getType();
            try {
                inviItems = gson.fromJson(s, fsonObjectsType);
            }catch (Exception e) {
                e.printStackTrace();
            }

            if(inviItems == null) {
                inviItems = new ArrayList<InviItem>();
            }else {
                for(int i = 0; i < inviItems.size(); i++) {
                    inviItems.get(i).setFailed(false);
                }
            }
            return inviItems;
        }else {
            inviItems = new ArrayList<InviItem>();
            return inviItems;
        }
    }

    /**
     * Incoming items are matched on getInviteIds. A match keeps the stored item and only clears
     * its failed flag; the incoming item's other data is not copied. Null entries are skipped.
     */
    public void addInvis(ArrayList<InviItem> items) {
        if(items == null || items.size() <= 0) {
            return;
        }
        // Called for its side effect of loading inviItems, which the loop below reads directly.
        getInviItems();
        for(int i = 0; i < items.size(); i++) {
            InviItem needItem = items.get(i);
            if(needItem != null) {
                boolean isFind = false;
                for(int n = 0; n < inviItems.size(); n++) {
                    InviItem inviItem = inviItems.get(n);
                    if(inviItem != null && needItem.getInviteIds().equals(inviItem.getInviteIds())) {
                        isFind = true;
                        inviItem.setFailed(false);
                        break;
                    }
                }
                if(isFind == false) {
                    inviItems.add(needItem);
                }
            }
        }
        String s = "";
        try {
            Type fsonObjectsType = new TypeToken<ArrayList<InviItem>>(){}.getType();
            s = GsonUtil.createGson().toJson(inviItems, fsonObjectsType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("invite", s);
        editor.commit();
    }

    /**
     * Matching here uses getInvitationId, not getInviteIds. The loop does not break, so the last
     * matching item decides the result. Returns null for a null or empty id and when nothing
     * matches.
     */
    public String getPersonFromInvis(String inviteId) {
        String person = null;
        if(inviteId == null || inviteId.equals("")) {
            return person;
        }
        getInviItems();
        for(int i = 0; i < inviItems.size(); i++) {
            InviItem inviItem = inviItems.get(i);
            if(inviItem != null && inviteId.equals(inviItem.getInvitationId())) {
                person = inviItem.getPerson();
            }
        }
        return person;
    }

    /**
     * Only the first item with equal getInviteIds is removed. Preferences are rewritten only when
     * something was removed.
     */
    public void removeInvis(String inviteIds) {
        if(inviteIds == null || inviteIds.equals(""))
            return;
        getInviItems();
        boolean hasDel = false;
        for(int i = 0; i < inviItems.size(); i++) {
            InviItem inviItem = inviItems.get(i);
            if(inviItem != null) {
                if(inviteIds.equals(inviItem.getInviteIds())) {
                    inviItems.remove(inviItem);
                    hasDel = true;
                    break;
                }
            }
        }
        if(hasDel) {
            String s = "";
            try {
                Type fsonObjectsType = new TypeToken<ArrayList<InviItem>>(){}.getType();
                s = GsonUtil.createGson().toJson(inviItems, fsonObjectsType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("invite", s);
            editor.commit();
        }
    }

    /**
     * The failed mark is set only in memory and nothing is written, so it lasts only until the
     * cache is next loaded from preferences.
     */
    public void addInvisFailed(String inviteIds) {
        if(inviteIds == null || inviteIds.equals(""))
            return;
        getInviItems();
        for(int i = 0; i < inviItems.size(); i++) {
            InviItem inviItem = inviItems.get(i);
            if(inviItem != null) {
                if(inviteIds.equals(inviItem.getInviteIds())) {
                    inviItem.setFailed(true);
                    break;
                }
            }
        }
    }

    /**
     * Returns the field as it stands and does not read preferences, unlike getLockScreenTryCount.
     */
    public String getLockScreenPwd() {
        return lockScreenPwd;
    }

    /**
     * The password and ccd version are written with commit, which blocks until the write finishes.
     * The other lock-screen setters use apply, which writes in the background.
     */
    public void setLockScreenPwd(String lockScreenPwd) {
        this.lockScreenPwd = lockScreenPwd;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lock_screen_pwd", this.lockScreenPwd);
        editor.commit();
    }

    public boolean isLockScreenOn() {
        return isLockScreenOn;
    }

    public void setLockScreenOn(boolean lockScreenOn) {
        isLockScreenOn = lockScreenOn;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_lock_screen_on", isLockScreenOn);
        editor.apply();
    }

    public boolean isLockScreenShow() {
        return isLockScreenShow;
    }

    public void setLockScreenShow(boolean lockScreenShow) {
        isLockScreenShow = lockScreenShow;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_lock_screen_show", isLockScreenShow);
        editor.apply();
    }

    public int getLockScreenState() {
        return lockScreenState;
    }

    public void setLockScreenState(int lockScreenState) {
        this.lockScreenState = lockScreenState;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("lock_screen_state", this.lockScreenState);
        editor.apply();
    }

    /**
     * Reads preferences on every call. apply updates the in-memory preferences at once, so a value
     * set by setLockScreenTryCount is visible here right away.
     */
    public int getLockScreenTryCount() {
        lockScreenErrorCount = preferences.getInt("lock_screen_try_count", 0);
        return lockScreenErrorCount;
    }

    public void setLockScreenTryCount(int lockScreenTryCount) {
        this.lockScreenErrorCount = lockScreenTryCount;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("lock_screen_try_count", this.lockScreenErrorCount);
        editor.apply();
    }

    /**
     * Reads preferences on every call, so the field only mirrors the last value read or set.
     */
    public int getCcdVersion() {
        ccdVersion = preferences.getInt("ccd_version", 0);
        return ccdVersion;
    }

    public void setCcdVersion(int version) {
        ccdVersion = version;
        SharedPreferences.Editor edt = preferences.edit();
        edt.putInt("ccd_version", ccdVersion);
        edt.commit();
    }

}
