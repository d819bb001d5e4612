package com.dw.btime.engine;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextUtils;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps per-baby settings in maps, each persisted as one JSON string in SharedPreferences. Lint
 * would suggest SparseArray for Long keys, but Gson reads each stored JSON object back into a
 * HashMap through a TypeToken, so the maps stay HashMaps.
 */
@SuppressLint("UseSparseArrays")
public class Config extends BaseConfig{
    private SharedPreferences preferences;
    private String cachedText = null;
    private boolean cacheReady = false;
    private boolean flag;

    /**
     * Holds the cover-tip flag per baby id, stored under "need_show_cover_tip". Each map below
     * stays null until its first get or update reads the stored JSON. Null means "not loaded yet",
     * not "empty".
     */
    private HashMap<Long, Boolean> babyVisibleMap = null;
    /**
     * Holds the vaccination refresh time per baby id, stored under "refresh_vacc_time_by_baby".
     */
    private HashMap<Long, Long> babyGenderMap = null;
    /**
     * Holds the growth time per baby id, stored under "growth_time_by_baby".
     */
    private HashMap<Long, Long> babyStatusMap = null;
    /**
     * Holds the activity privacy prompt flag per baby id, stored under "act_privacy_prompt".
     */
    private HashMap<Long, Boolean> actPrivacyPrompts = null;
    /**
     * Holds the WeChat invite text per baby id, stored under "invite_content_wchat".
     */
    private HashMap<Long, String> babyNameMap = null;
    /**
     * Holds the SMS invite text per baby id, stored under "invite_content_sms".
     */
    private HashMap<Long, String> babyAvatarMap = null;
    /**
     * Holds the last "push other" time per baby id, stored under "activity_push_other_time".
     */
    private HashMap<Long, Long> childIdMap;
    /**
     * Holds the last Pgnt weight update time per baby id, stored under
     * "last_update_pgnt_weight_time".
     */
    private HashMap<Long, Long> lastUpdatePgntWeightTimes;


    /**
     * Returns true (show the tip) when nothing is stored, the stored JSON cannot be parsed, or bid
     * has no entry. The instance lock makes the lazy load and the lookup one step relative to
     * other synchronized callers.
     */
    public synchronized boolean isNeedShowCoverTip(long bid) {
        if(babyVisibleMap == null) {
            String op = preferences.getString("need_show_cover_tip", null);
            // isEmpty covers both a missing key and an empty string left behind when serialization
            // failed. In both cases the map stays null, so the next call reads the preferences
            // again.
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                // The anonymous TypeToken subclass keeps the generic HashMap<Long, Boolean> type
                // at runtime. Without it, erasure would leave Gson no key or value types to build
                // the map from.
                Type typeOfObjectsMap = new TypeToken < HashMap < Long, Boolean >>() {
                }.getType();
                try {
                    babyVisibleMap = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A parse failure also leaves the map null, so the next call reads and parses the
                // stored text again.
                if (babyVisibleMap == null) {
                    return true;
                } else if (babyVisibleMap.containsKey(bid)) {
                    return babyVisibleMap.get(bid);
                }
            }
        } else {
            if (babyVisibleMap.containsKey(bid))
                return babyVisibleMap.get(bid);
        }
        return true;
    }

    /**
     * Loads the stored map if needed, sets the flag for bid and writes the whole map back. With
     * nothing stored, a new map holding only this entry is created. Every call serializes the full
     * map, so the cost grows with the number of babies.
     */
    public void updateCoverTip(long bid, boolean isNeed) {
        Type typeOfObjectsMap = new TypeToken < HashMap < Long, Boolean >>(){}.getType();
        if(babyVisibleMap == null) {
            String op = preferences.getString("need_show_cover_tip", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                try {
                    babyVisibleMap = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (babyVisibleMap != null) {
                    babyVisibleMap.put(bid, isNeed);
                }
            } else {
                babyVisibleMap = new HashMap<Long, Boolean>();
                babyVisibleMap.put(bid, isNeed);
            }
        } else {
            babyVisibleMap.put(bid, isNeed);
        }
        // If serialization throws, an empty string is stored. Readers treat an empty value like a
        // missing key, so the getters then return their defaults.
        String writeStr = "";
        try {
            // Gson writes the Long keys as JSON object names and, through the TypeToken, parses
            // them back into Long keys on load.
            writeStr = GsonUtil.createGson().toJson(babyVisibleMap, typeOfObjectsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("need_show_cover_tip", writeStr);
        // commit() writes synchronously and blocks the calling thread until the preferences file
        // is saved. Its boolean result is ignored.
        editor.commit();
    }


    /**
     * Drops the entries for the given babies from the loaded map, and rewrites storage only if at
     * least one entry was removed. Does nothing when the map has not been loaded yet, so stored
     * entries for those babies stay in preferences. The list must not contain null elements.
     */
    public void removeCoverTip( List<BabyData> l) {
        synchronized (this) {
            if (l != null && babyVisibleMap != null) {
                boolean update = false;
                for (int i = 0; i < l.size(); ++i) {
                    BabyData babyData = l.get(i);
                    long bId = babyData.getBID();
                    if (babyVisibleMap.containsKey(bId)) {
                        babyVisibleMap.remove(bId);
                        update = true;
                    }
                }
                if (update) {
                    Type typeOfObjectsMap = new TypeToken<HashMap<Long, Boolean>>() {
                    }.getType();
                    String writeStr = "";
                    try {
                        writeStr = GsonUtil.createGson().toJson(babyVisibleMap, typeOfObjectsMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("need_show_cover_tip", writeStr);
                    editor.commit();
                }
            }
        }
    }

    /**
     * Returns 0 when nothing is stored, the JSON cannot be parsed, or bid has no entry.
     */
    public long getGrowthTimeByBID(long bid) {
        if(babyStatusMap == null) {
            String op = preferences.getString("growth_time_by_baby", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>() {
                }.getType();
                try {
                    babyStatusMap = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                }
                if (babyStatusMap == null) {
                    return 0;
                } else if (babyStatusMap.containsKey(bid)) {
                    return babyStatusMap.get(bid);
                }
            }
        } else {
            if (babyStatusMap.containsKey(bid))
                return babyStatusMap.get(bid);
        }
        return 0;
    }

    /**
     * Follows the same load, put and rewrite steps as updateCoverTip, for the growth time map.
     */
    public void updateGrowthTimeByBID(long bid, long growthtime) {
        if(babyStatusMap == null) {
            String op = preferences.getString("growth_time_by_baby", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>(){}.getType();
                try {
                    babyStatusMap = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                }
                if (babyStatusMap != null) {
                    babyStatusMap.put(bid, growthtime);
                }
            } else {
                babyStatusMap = new HashMap<Long, Long>();
                babyStatusMap.put(bid, growthtime);
            }
        } else {
            babyStatusMap.put(bid, growthtime);
        }
        String writeStr = "";
        try {
            Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>(){}.getType();
            writeStr = GsonUtil.createGson().toJson(babyStatusMap, typeOfObjectsMap);
        } catch (Exception e) {
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("growth_time_by_baby", writeStr);
        editor.commit();
    }

    /**
     * Only touches a map that is already loaded, and writes only when an entry was actually
     * removed.
     */
    public void removeGrowthTimeByBID( List<BabyData> l) {
        if(l == null || babyStatusMap == null) {
            return;
        }
        boolean update = false;
        for(int i = 0; i < l.size(); ++i) {
            BabyData babyData = l.get(i);
            long bId = babyData.getBID();
            if(babyStatusMap.containsKey(bId)) {
                babyStatusMap.remove(bId);
                update = true;
            }
        }
        if(update) {
            String writeStr = "";
            try {
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>(){}.getType();
                writeStr = GsonUtil.createGson().toJson(babyStatusMap, typeOfObjectsMap);
            } catch (Exception e) {
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("growth_time_by_baby", writeStr);
            editor.commit();
        }
    }

    /**
     * Defaults to false, unlike the cover tip, which defaults to true. Loading comes first, and a
     * single lookup then serves both the freshly loaded and the cached map.
     */
    public boolean isActPrivacyPrompted(long bid) {
        boolean isPrompt = false;
        if (actPrivacyPrompts == null) {
            String s = preferences.getString("act_privacy_prompt", null);
            if (!TextUtils.isEmpty(s)) {
                Gson gson = GsonUtil.createGson();
                Type map = new TypeToken<HashMap<Long, Boolean>>(){}.getType();
                try {
                    actPrivacyPrompts = gson.fromJson(s, map);
                } catch (Exception e) {
                }
            }
        }
        if (actPrivacyPrompts != null) {
            if (actPrivacyPrompts.containsKey(bid))
                isPrompt = actPrivacyPrompts.get(bid);
        }
        return isPrompt;
    }

    /**
     * Loads the stored flags if needed, records prompted for bid and rewrites the whole map.
     */
    public void updateActPrivacyByBID(long bid, boolean prompted) {
        if (actPrivacyPrompts == null) {
            String s = preferences.getString("act_privacy_prompt", null);
            if (!TextUtils.isEmpty(s)) {
                Gson gson = GsonUtil.createGson();
                Type map = new TypeToken<HashMap<Long, Boolean>>() {
                }.getType();
                try {
                    actPrivacyPrompts = gson.fromJson(s, map);
                } catch (Exception e) {
                }
                if(actPrivacyPrompts != null) {
                    actPrivacyPrompts.put(bid, prompted);
                }
            } else {
                actPrivacyPrompts = new HashMap<Long, Boolean>();
                actPrivacyPrompts.put(bid, prompted);
            }

        }else{
            actPrivacyPrompts.put(bid, prompted);
        }
        String output = "";
        try {
            Type map = new TypeToken<HashMap<Long, Long>>() {
            }.getType();
            output = GsonUtil.createGson().toJson(actPrivacyPrompts, map);
        } catch (Exception e) {
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("act_privacy_prompt", output);
        editor.commit();
    }

    /**
     * Removes the given babies from the loaded flags. It returns early when the list is null or
     * the map was never loaded.
     */
    public void removeActPrivacyByBID(List<BabyData> l) {
        if (l == null || actPrivacyPrompts == null) {
            return;
        }
        boolean isRemoved = false;
        for (int i = 0; i < l.size(); ++i) {
            BabyData babyData = l.get(i);
            long bId = babyData.getBID();
            if (actPrivacyPrompts.containsKey(bId)) {
                actPrivacyPrompts.remove(bId);
                isRemoved = true;
            }
        }
        if (isRemoved) {
            String writeStr = "";
            try {
                Type map = new TypeToken<HashMap<Long, Long>>() {
                }.getType();
                writeStr = GsonUtil.createGson().toJson(actPrivacyPrompts, map);
            } catch (Exception e) {
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("act_privacy_prompt", writeStr);
            editor.commit();
        }
    }

    /**
     * Returns 0 when nothing is stored, the JSON cannot be parsed, or bid has no entry.
     */
    public long getVaccTimeByBID(long bid) {
        if(babyGenderMap == null) {
            String op = preferences.getString("refresh_vacc_time_by_baby", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>() {
                }.getType();
                try {
                    babyGenderMap = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                }
                if (babyGenderMap == null) {
                    return 0;
                } else if (babyGenderMap.containsKey(bid)) {
                    return babyGenderMap.get(bid);
                }
            }
        } else {
            if (babyGenderMap.containsKey(bid))
                return babyGenderMap.get(bid);
        }
        return 0;
    }
    /**
     * Runs under the instance lock, so a concurrent synchronized caller cannot see the map half
     * loaded.
     */
    public synchronized void updateVaccTimeByBID(long bid, long updateTime) {
        if(babyGenderMap == null) {
            String op = preferences.getString("refresh_vacc_time_by_baby", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>(){}.getType();
                try {
                    babyGenderMap = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                }
                if(babyGenderMap != null) {
                    babyGenderMap.put(bid, updateTime);
                }
            } else {
                babyGenderMap = new HashMap<Long, Long>();
                babyGenderMap.put(bid, updateTime);
            }
        } else {
            babyGenderMap.put(bid, updateTime);
        }
        String writeStr = "";
        try {
            Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>(){}.getType();
            writeStr = GsonUtil.createGson().toJson(babyGenderMap, typeOfObjectsMap);
        } catch (Exception e) {
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("refresh_vacc_time_by_baby", writeStr);
        editor.commit();

    }
    /**
     * Removes the given babies' refresh times and writes only when something was removed. A null
     * list or an unloaded map leaves storage unchanged.
     */
    public void removeVaccTimeByBID( List<BabyData> l) {
        if(l == null || babyGenderMap == null) {
            return;
        }
        boolean update = false;
        for(int i = 0; i < l.size(); ++i) {
            BabyData babyData = l.get(i);
            long bId = babyData.getBID();
            if(babyGenderMap.containsKey(bId)) {
                babyGenderMap.remove(bId);
                update = true;
            }
        }
        if(update) {
            String writeStr = "";
            try {
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>(){}.getType();
                writeStr = GsonUtil.createGson().toJson(babyGenderMap, typeOfObjectsMap);
            } catch (Exception e) {
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("refresh_vacc_time_by_baby", writeStr);
            editor.commit();
        }
    }

    /**
     * Clears the cached map instead of setting it to null. Later reads then see an empty, loaded
     * map and return 0 without reading preferences again, while the stored key itself is removed.
     */
    public void removeVaccTimeKey() {
        if(babyGenderMap != null) {
            babyGenderMap.clear();
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("refresh_vacc_time_by_baby");
        editor.commit();
    }

    /**
     * Returns an empty string when nothing is stored, the JSON cannot be parsed, or bid has no
     * entry.
     */
    public String getInviteWchatContentByBid(long bid) {
        if(babyNameMap == null) {
            String op = preferences.getString("invite_content_wchat", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, String>>(){}.getType();
                try {
                    babyNameMap = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                }
                if (babyNameMap == null) {
                    return "";
                } else if (babyNameMap.containsKey(bid)) {
                    return babyNameMap.get(bid);
                }
            }
        } else {
            if (babyNameMap.containsKey(bid))
                return babyNameMap.get(bid);
        }
        return "";
    }

    /**
     * Loads the stored texts if needed, stores content for bid and rewrites the whole map under
     * "invite_content_wchat".
     */
    public void updateInviteWchatContentByBid(long bid, String content) {
        if(babyNameMap == null) {
            String op = preferences.getString("invite_content_wchat", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, String>>(){}.getType();
                try {
                    babyNameMap = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                }
                if(babyNameMap != null) {
                    babyNameMap.put(bid, content);
                }
            } else {
                babyNameMap = new HashMap<Long, String>();
                babyNameMap.put(bid, content);
            }
        } else {
            babyNameMap.put(bid, content);
        }
        String writeStr = "";
        try {
            Type typeOfObjectsMap = new TypeToken<HashMap<Long, String>>(){}.getType();
            writeStr = GsonUtil.createGson().toJson(babyNameMap, typeOfObjectsMap);
        } catch (Exception e) {
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("invite_content_wchat", writeStr);
        editor.commit();
    }

    /**
     * Only the already loaded map is changed. Storage is rewritten only when an entry was removed.
     */
    public void removeInviteWchatContentByBid( List<BabyData> l) {
        if(l == null || babyNameMap == null) {
            return;
        }
        boolean update = false;
        for(int i = 0; i < l.size(); ++i) {
            BabyData babyData = l.get(i);
            long bId = babyData.getBID();
            if(babyNameMap.containsKey(bId)) {
                babyNameMap.remove(bId);
                update = true;
            }
        }
        if(update) {
            String writeStr = "";
            try {
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, String>>(){}.getType();
                writeStr = GsonUtil.createGson().toJson(babyNameMap, typeOfObjectsMap);
            } catch (Exception e) {
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("invite_content_wchat", writeStr);
            editor.commit();
        }
    }

    /**
     * Returns an empty string when nothing is stored, the JSON cannot be parsed, or bid has no
     * entry.
     */
    public String getInviteSmsContentByBid(long bid) {
        if(babyAvatarMap == null) {
            String op = preferences.getString("invite_content_sms", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, String>>(){}.getType();
                try {
                    babyAvatarMap = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                }
                if (babyAvatarMap == null) {
                    return "";
                } else if (babyAvatarMap.containsKey(bid)) {
                    return babyAvatarMap.get(bid);
                }
            }
        } else {
            if (babyAvatarMap.containsKey(bid))
                return babyAvatarMap.get(bid);
        }
        return "";
    }

    /**
     * Loads the stored texts if needed, stores content for bid and rewrites the whole map under
     * "invite_content_sms".
     */
    public void updateInviteSmsContentByBid(long bid, String content) {
        if(babyAvatarMap == null) {
            String op = preferences.getString("invite_content_sms", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, String>>(){}.getType();
                try {
                    babyAvatarMap = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                }
                if(babyAvatarMap != null) {
                    babyAvatarMap.put(bid, content);
                }
            } else {
                babyAvatarMap = new HashMap<Long, String>();
                babyAvatarMap.put(bid, content);
            }
        } else {
            babyAvatarMap.put(bid, content);
        }
        String writeStr = "";
        try {
            Type typeOfObjectsMap = new TypeToken<HashMap<Long, String>>(){}.getType();
            writeStr = GsonUtil.createGson().toJson(babyAvatarMap, typeOfObjectsMap);
        } catch (Exception e) {
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("invite_content_sms", writeStr);
        editor.commit();
    }

    /**
     * Only the already loaded map is changed. Storage is rewritten only when an entry was removed.
     */
    public void removeInviteSmsContentByBid( List<BabyData> l) {
        if(l == null || babyAvatarMap == null) {
            return;
        }
        boolean update = false;
        for(int i = 0; i < l.size(); ++i) {
            BabyData babyData = l.get(i);
            long bId = babyData.getBID();
            if(babyAvatarMap.containsKey(bId)) {
                babyAvatarMap.remove(bId);
                update = true;
            }
        }
        if(update) {
            String writeStr = "";
            try {
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, String>>(){}.getType();
                writeStr = GsonUtil.createGson().toJson(babyAvatarMap, typeOfObjectsMap);
            } catch (Exception e) {
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("invite_content_sms", writeStr);
            editor.commit();
        }
    }

    /**
     * Returns 0 when nothing is stored, the JSON cannot be parsed, or bid has no entry.
     */
    public long getLastPushOtherTimeByBID(long bid) {
        if (childIdMap == null) {
            String op = preferences.getString("activity_push_other_time", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>() {
                }.getType();
                try {
                    childIdMap = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                }
                if (childIdMap == null) {
                    return 0;
                } else if (childIdMap.containsKey(bid)) {
                    return childIdMap.get(bid);
                }
            }
        } else {
            if (childIdMap.containsKey(bid))
                return childIdMap.get(bid);
        }
        return 0;
    }

    /**
     * Removing and then putting leaves exactly one entry for bid, holding pushTime. The whole map
     * is then written back.
     */
    public void updateLastPushOtherTime(long bid, long pushTime) {
        if (childIdMap == null) {
            String op = preferences.getString("activity_push_other_time", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>() {
                }.getType();
                try {
                    childIdMap = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                }
                if (childIdMap != null) {
                    childIdMap.remove(bid);
                    childIdMap.put(bid, pushTime);
                }
            } else {
                childIdMap = new HashMap<Long, Long>();
                childIdMap.put(bid, pushTime);
            }
        } else {
            childIdMap.remove(bid);
            childIdMap.put(bid, pushTime);
        }
        String writeStr = "";
        try {
            Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>() {
            }.getType();
            writeStr = GsonUtil.createGson().toJson(childIdMap, typeOfObjectsMap);
        } catch (Exception e) {
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("activity_push_other_time", writeStr);
        editor.commit();
    }

    /**
     * Runs under the instance lock. It returns early when the list is null or the map was never
     * loaded.
     */
    public  void removeLastPushOtherTimeByBID(List<BabyData> l) {
        synchronized (this) {
            if (l == null || childIdMap == null) {
                return;
            }
            boolean update = false;
            for (int i = 0; i < l.size(); ++i) {
                BabyData babyData = l.get(i);
                long bId = babyData.getBID();
                if (childIdMap.containsKey(bId)) {
                    childIdMap.remove(bId);
                    update = true;
                }
            }
            if (update) {
                String writeStr = "";
                try {
                    Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>() {
                    }.getType();
                    writeStr = GsonUtil.createGson().toJson(childIdMap, typeOfObjectsMap);
                } catch (Exception e) {
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("activity_push_other_time", writeStr);
                editor.commit();
            }
        }
    }

    /**
     * Returns 0 when nothing is stored, the JSON cannot be parsed, or bid has no entry.
     */
    public long getLastUpdatePgntWeightTimeByBID(long bid) {
        if (lastUpdatePgntWeightTimes == null) {
            String op = preferences.getString("last_update_pgnt_weight_time", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>() {
                }.getType();
                try {
                    lastUpdatePgntWeightTimes = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                }
                if (lastUpdatePgntWeightTimes == null) {
                    return 0;
                } else if (lastUpdatePgntWeightTimes.containsKey(bid)) {
                    return lastUpdatePgntWeightTimes.get(bid);
                }
            }
        } else {
            if (lastUpdatePgntWeightTimes.containsKey(bid))
                return lastUpdatePgntWeightTimes.get(bid);
        }
        return 0;
    }

    /**
     * Replaces the time for bid in the loaded or freshly created map, then rewrites the whole map.
     */
    public void updateLastUpdatePgntWeightTime(long bid, long time) {
        if (lastUpdatePgntWeightTimes == null) {
            String op = preferences.getString("last_update_pgnt_weight_time", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>() {
                }.getType();
                try {
                    lastUpdatePgntWeightTimes = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                }
                if (lastUpdatePgntWeightTimes != null) {
                    lastUpdatePgntWeightTimes.remove(bid);
                    lastUpdatePgntWeightTimes.put(bid, time);
                }
            } else {
                lastUpdatePgntWeightTimes = new HashMap<Long, Long>();
                lastUpdatePgntWeightTimes.put(bid, time);
            }
        } else {
            lastUpdatePgntWeightTimes.remove(bid);
            lastUpdatePgntWeightTimes.put(bid, time);
        }
        String writeStr = "";
        try {
            Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>() {
            }.getType();
            writeStr = GsonUtil.createGson().toJson(lastUpdatePgntWeightTimes, typeOfObjectsMap);
        } catch (Exception e) {
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("last_update_pgnt_weight_time", writeStr);
        editor.commit();
    }

}
