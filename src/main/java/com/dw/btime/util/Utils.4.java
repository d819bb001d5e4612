package com.dw.btime.util;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import com.dw.btime.AgencySNS;
import com.dw.btime.AlarmReceiver;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.PraiseData;
import com.dw.btime.dto.litclass.PraiseGroup;
import com.dw.btime.dto.vaccine.VaccineInfo;
import com.dw.btime.engine.AlarmItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.FirstTimeItem;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Utils {
    private static Thread workerThread = null;

    private static boolean initialized = false;

    /**
     * The list searched first depends on showPregDefault, with the other list as fallback. Both
     * branches end at the same default drawable, so the result is never 0.
     */
    public static int getFtResId(long ftId, final boolean showPregDefault) {
        int resId = 0;
        Config config = BTEngine.singleton().getConfig();
        if (showPregDefault) {
            resId = findFirstTimeResId(config.getPregFTItems(), ftId);
            if (resId <= 0) {
                resId = findFirstTimeResId(config.getFTItems(), ftId);
            }
        } else {
            resId = findFirstTimeResId(config.getFTItems(), ftId);
            if (resId <= 0) {
                resId = findFirstTimeResId(config.getPregFTItems(), ftId);        
            }
        }
        if (resId <= 0) {
            if (!showPregDefault) {
                resId = R.drawable.ic_ft_default;
            } else {
                resId = R.drawable.ic_ft_default;
            }
        }
        return resId;
    }

    /**
     * Same lookup as getFtResId, using the big icon lists and the big default.
     */
    public static int getFtResIdBig(long ftId, final boolean showPregDefault) {
        int resId = 0;
        Config config = BTEngine.singleton().getConfig();
        if (showPregDefault) {
            resId = findFirstTimeResId(config.getPregFTItemsBig(), ftId);
            if (resId <= 0) {
                resId = findFirstTimeResId(config.getFTItemsBig(), ftId);
            }
        } else {
            resId = findFirstTimeResId(config.getFTItemsBig(), ftId);
            if (resId <= 0) {
                resId = findFirstTimeResId(config.getPregFTItemsBig(), ftId);        
            }
        }
        if (resId <= 0) {
            if (!showPregDefault) {
                resId = R.drawable.ic_ft_default_big;
            } else {
                resId = R.drawable.ic_ft_default_big;
            }
        }
        return resId;
    }
    
    /**
     * Returns the resId of the first item with a matching ftId, or 0 when there is none. Callers
     * treat any value of 0 or less as not found.
     */
    private static int findFirstTimeResId(List<FirstTimeItem> items, long ftId) {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                FirstTimeItem item = items.get(i);
                if (item != null && item.ftId == ftId) {
                    return item.resId;
                }
            }
        }
        return 0;
    }

    /**
     * Schedules one alarm per stored AlarmItem. Each PendingIntent is told apart by its request
     * code together with the intent type set below. The extras do not take part in intent
     * matching.
     */
    private static void scheduleVaccAlarms(Context context) {
        ArrayList<AlarmItem> items = BTEngine.singleton().getConfig().getAlarmItems();
        if(items != null){
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for (int i = 0; i < items.size(); i++) {

                Intent intent = new Intent(context, AlarmReceiver.class);
                intent.setType(String.valueOf(items.get(i).intentType));
                intent.putExtra("alarm_baby_name", items.get(i).babyName);
                intent.putExtra("alarm_baby_id", items.get(i).bid);
                intent.putExtra("alarm_vacc_name", items.get(i).vaccName);                    
                intent.putExtra("alarm_vacc_time", items.get(i).oriTime);
                intent.putExtra("alarm_prompt_time", items.get(i).days);
                intent.putExtra("alarm_requestcode", items.get(i).requestCode);
                intent.putExtra("alarm_type", items.get(i).type);
                // With flags 0, an existing PendingIntent that matches is returned as it is, so
                // its extras stay those of the first registration.
                PendingIntent pi = PendingIntent.getBroadcast(context, items.get(i).requestCode, intent, 0);

                // trigger hour depends on the alarm type and on whether it fires on the day itself
                long it = 0;
                // Trigger hour by type: 0 fires at 18:00 when days is 0 and at 7:00 otherwise; 1
                // to 4 fire at 7:00; 5 fires at 8:00 when days is 0 and at 18:00 otherwise.
                if(items.get(i).type == 0){
                    if(items.get(i).days == 0f){
                        it = DateUtils.getCustomTimeInMillis(new Date(items.get(i).time), 18, 0, 0, 0);
                    }
                    else{
                        it = DateUtils.getCustomTimeInMillis(new Date(items.get(i).time), 7, 0, 0, 0);
                    }
                }else if(items.get(i).type == 1){
                    it = DateUtils.getCustomTimeInMillis(new Date(items.get(i).time), 7, 0, 0, 0);
                }else if(items.get(i).type == 2){
                    it = DateUtils.getCustomTimeInMillis(new Date(items.get(i).time), 7, 0, 0, 0);
                }else if(items.get(i).type == 3){
                    it = DateUtils.getCustomTimeInMillis(new Date(items.get(i).time), 7, 0, 0, 0);
                }else if(items.get(i).type == 4){
                    it = DateUtils.getCustomTimeInMillis(new Date(items.get(i).time), 7, 0, 0, 0);
                }
                else if(items.get(i).type == 5){
                    if(items.get(i).days == 0f){
                        it = DateUtils.getCustomTimeInMillis(new Date(items.get(i).time), 8, 0, 0, 0);
                    }
                    else{
                        it = DateUtils.getCustomTimeInMillis(new Date(items.get(i).time), 18, 0, 0, 0);
                    }
                }

                // A type outside 0 to 5 leaves the trigger at 0, so it fails this check and
                // nothing is scheduled. Times already in the past are skipped too.
                if(it > System.currentTimeMillis()){				
                    // From KitKat on, set() may be deferred by the system, so setExact() is needed
                    // to fire at the chosen hour.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        mgr.set(AlarmManager.RTC_WAKEUP, it, pi);
                    }else {
                        mgr.setExact(AlarmManager.RTC_WAKEUP, it, pi);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds each intent with the same component, type and request code used when scheduling, so
     * cancel() finds the matching PendingIntent. The stored list must still be present here, which
     * is why it is cleared only afterwards.
     */
    public static void cancelAllVaccAlarms(Context context) {
        ArrayList<AlarmItem> items = BTEngine.singleton().getConfig().getAlarmItems();
        if (items != null) {
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            for (int i = 0; i < items.size(); i++) {
                PendingIntent pi = null;
                Intent intent = new Intent(context, AlarmReceiver.class);       
                intent.setType(String.valueOf(items.get(i).intentType));
                intent.putExtra("alarm_baby_name", items.get(i).babyName);
                intent.putExtra("alarm_baby_id", items.get(i).bid);
                intent.putExtra("alarm_vacc_name", items.get(i).vaccName);                    
                intent.putExtra("alarm_vacc_time", items.get(i).oriTime);
                intent.putExtra("alarm_prompt_time", items.get(i).days);
                intent.putExtra("alarm_requestcode", items.get(i).requestCode);

                // Failures while building a PendingIntent are swallowed, including
                // NoSuchMethodError, so one bad item does not stop the rest from being cancelled.
                try {
                    pi = PendingIntent.getBroadcast(context, items.get(i).requestCode, intent, 0);
                }catch (Exception e) { 
                }catch(NoSuchMethodError e){
                }
                if (pi != null) {
                    try {
                        mgr.cancel(pi);
                    } catch (Exception e) {
                        BTLog.e("btime", "AlarmManager update was not canceled. " + e.toString());
                    }
                }
            }

        }
        // Runs even when there was no list, so the stored alarm items always end up cleared.
        BTEngine.singleton().getConfig().clearAlarmItems();
    }


    /**
     * Returns the first vaccine whose id matches, or null. Entries with a null id are skipped.
     */
    public static VaccineInfo getVaccineInfoById(int vacId){
        VaccineInfo vi = null;
        List<VaccineInfo> vis = BTEngine.singleton().getConfig().getVaccineList();
        if(vis != null){
            for (int j = 0; j < vis.size(); j++) {
                vi = vis.get(j);
                if(vi != null && vi.getId() != null && vi.getId().intValue() == vacId){
                    return vi;
                }
            }
        }
        return null;
    }

    /**
     * Comparing Integer with int unboxes, so values are compared. The null check before it keeps
     * unboxing from throwing.
     */
    public static int getActiItemCount(List<ActivityItem> items, int type) {
        int count = 0;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item != null && item.getType() != null &&
                        item.getType() == type) {
                    count++;
                }
            }
        }
        return count;
    }
    
    public static int getlitActiItemCount(List<com.dw.btime.dto.litclass.ActivityItem> items, int type) {
        int count = 0;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                com.dw.btime.dto.litclass.ActivityItem item = items.get(i);
                if (item != null && item.getType() != null &&
                        item.getType() == type) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * True only when the class is known to the manager and has a relationship set.
     */
    public static boolean allowShare(long classId) {
    	LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(classId);
    	return litClass != null && litClass.getRelShipWithClass() != null;
    }

    /**
     * Reads the type-3 item of the activity. Its data is JSON holding a second JSON string with
     * the list of praise groups. Group names are joined with "、" and put after the title string.
     * Returns null when anything is absent, fails to parse or yields no names.
     */
    public static String getLitPraiseContent(Context context,
                                             com.dw.btime.dto.litclass.Activity
                                                     act) {
        if (act == null)
            return null;
        com.dw.btime.dto.litclass.ActivityItem item =
                getLitActiItem(act.getItemList(), 3);
        if (item == null)
            return null;
        List<PraiseGroup> timeGroups = null;
        String json = item.getData();
        if (json != null) {
            PraiseData data = null;
            // A parse failure is only logged, so execution falls through to the null return.
            try {
                data = GsonUtil.createGson().fromJson(json,
                        PraiseData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (data != null) {
                String groupJson = data.getGroupJson();
                if (!TextUtils.isEmpty(groupJson)) {
                    Type listType = new TypeToken<List<PraiseGroup>>() {
                    }.getType();
                    try {
                        timeGroups = GsonUtil.createGson().fromJson(groupJson,
                                listType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (timeGroups != null) {
            StringBuilder groupName = new StringBuilder();
            for (PraiseGroup group : timeGroups) {
                if (group == null || TextUtils.isEmpty(group.getName()))
                    continue;
                if (groupName.length() > 0) {
                    groupName.append("、");
                }
                groupName.append(group.getName());
            }
            if (!TextUtils.isEmpty(groupName)) {
                return context.getResources().getString(R.string
                        .str_lit_class_praise_baby_title) + groupName.toString();
            }
        }
        return null;
    }

    /**
     * Removes only the first item of the given type, then stops.
     */
    public static void removeActiItem(List<ActivityItem> items, int type) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item != null && item.getType() != null &&
                        item.getType() == type) {
                    items.remove(i);
                    return;
                }
            }
        }
    }

    public static ActivityItem getActiItem(List<ActivityItem> items, int type) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item != null && item.getType() != null &&
                        item.getType() == type) {
                    return item;
                }
            }
        }
        return null;
    }

    public static com.dw.btime.dto.litclass.ActivityItem getLitActiItem(List<com.dw.btime.dto.litclass.ActivityItem> items, int type) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                com.dw.btime.dto.litclass.ActivityItem item = items.get(i);
                if (item != null && item.getType() != null &&
                        item.getType() == type) {
                    return item;
                }
            }
        }
        return null;
    }

    public static com.dw.btime.dto.litclass.ActivityItem getLitActiItem(List<com.dw.btime.dto.litclass.ActivityItem> items, long itemId) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                com.dw.btime.dto.litclass.ActivityItem item = items.get(i);
                // Long compared with long unboxes, so this is a value comparison. The null check
                // keeps unboxing from throwing.
                if (item != null && item.getItemid() != null &&
                        item.getItemid() == itemId) {
                    return item;
                }
            }
        }
        return null;
    }

    public static ActivityItem getActiItem(List<ActivityItem> items, long itemId) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item != null && item.getItemid() != null &&
                        item.getItemid() == itemId) {
                    return item;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns null rather than an empty list when no item matches.
     */
    public static List<ActivityItem> getActiItems(List<ActivityItem> items, int type) {
        List<ActivityItem> activityItems = null;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item != null && item.getType() != null &&
                        item.getType() == type) {
                    if (activityItems == null) {
                        activityItems = new ArrayList<ActivityItem>();
                    }
                    activityItems.add(item);
                }
            }
        }
        return activityItems;
    }
    
    public static List<com.dw.btime.dto.litclass.ActivityItem> getLitActiItems(List<com.dw.btime.dto.litclass.ActivityItem> items, int type) {
        List<com.dw.btime.dto.litclass.ActivityItem> activityItems = null;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                com.dw.btime.dto.litclass.ActivityItem item = items.get(i);
                if (item != null && item.getType() != null &&
                        item.getType() == type) {
                    if (activityItems == null) {
                        activityItems = new ArrayList<com.dw.btime.dto.litclass.ActivityItem>();
                    }
                    activityItems.add(item);
                }
            }
        }
        return activityItems;
    }

    /**
     * With add set, keeps the MUST_ADD and SELECT_ADD types; otherwise keeps MUST and SELECT. A
     * null input gives null, while a list with no matches gives an empty list.
     */
    public static List<VaccineInfo> getVaccineByType(boolean add, List<VaccineInfo> vaccs) {
        List<VaccineInfo> infos = null;
        VaccineInfo info = null;
        if(vaccs != null){
            infos = new ArrayList<VaccineInfo>();
            for(int i=0;i<vaccs.size();i++){
                info = vaccs.get(i);
                if(info != null && info.getType() != null){
                    if(add){
                        if(info.getType() == CommonUI.VaccineType.VACCINE_TYPE_MUST_ADD ||
                                info.getType() == CommonUI.VaccineType.VACCINE_TYPE_SELECT_ADD){
                            infos.add(info);
                        }
                    }else{
                        //non-additional
                        if(info.getType() == CommonUI.VaccineType.VACCINE_TYPE_MUST ||
                                info.getType() == CommonUI.VaccineType.VACCINE_TYPE_SELECT){
                            infos.add(info);
                        }
                    }
                }
            }
        }

        return infos;
    }

    /**
     * Return values: 0 means no task, -1 means the baby was registered today, 1 means neither
     * weight nor height is recorded, and a larger number is the whole days since record 0 when
     * that is more than 30 days.
     */
    public static int hasGrowthTask(BabyData baby) {
        if (baby != null && getBabyRight(baby) == 1) {
            if (BTDateUtils.isDueDate(baby.getBirthday())) {
                return 0;
            }
            // 30 days
            if (System.currentTimeMillis() - BTEngine.singleton().getConfig().getGrowthTimeByBID(baby.getBID()) < 2592000000L){
                return 0;
            }
            // The first check keeps a registration time in the future from counting as today.
            if (baby.getRegTime() != null && System.currentTimeMillis() >= baby.getRegTime().getTime()
                    && DateUtils.isTheSameDay(baby.getRegTime().getTime(), System.currentTimeMillis())) {
                return -1;
            }
            if ((baby.getWeight() != null && baby.getWeight() != 0)
                    || (baby.getHeight() != null && baby.getHeight() != 0)){
                List<GrowthData> datas = BTEngine.singleton().getGrowthMgr().getGrowthList(baby.getBID(), false);
                if (datas != null && !datas.isEmpty()) {
                    GrowthData firstGrowth = datas.get(0);
                    if (firstGrowth.getRecordTime() != null) {
                        // Both times are cut to midnight, so the difference is a whole number of
                        // days. For example, 45 days gives 45 * 86400000 ms and returns 45.
                        long firstRecordTime = DateUtils.getCustomTimeInMillis(firstGrowth.getRecordTime(), 0, 0, 0, 0);
                        long now = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
                        // Exactly 30 days is not enough; only a gap strictly longer returns a day
                        // count.
                        if (now - firstRecordTime > 2592000000L) {
                            long time = now - firstRecordTime;
                            time /= 1000;
                            time /= 60;
                            time /= 60;
                            time /= 24;
                            return (int)time;
                        }
                    }
                    return 0;
                } else {
                    return 0;
                }
            } else {
                return 1;
            }
        }
        return 0;
    }

    /**
     * A non-empty share URL wins. Otherwise the URL is built from the test or live host, the
     * secret (if any) and the activity id as given by ShortUrlUtil.convertLongTo62. The secret
     * goes directly before the id, with no separator.
     */
    public static String getActiUrl(Activity dynamic) {
        if (dynamic == null)
            return null;
        String url;
        if (!TextUtils.isEmpty(dynamic.getShareUrl())) {
            url = dynamic.getShareUrl();
        } else if (TextUtils.isEmpty(dynamic.getSecret())) {
            if (BTEngine.singleton().getConfig().isTestServer()) {
                url = "http://test.photoshare.example/post/" + ShortUrlUtil.convertLongTo62(dynamic.getActid());
            }else{
                url = "http://www.photoshare.example/post/" + ShortUrlUtil.convertLongTo62(dynamic.getActid());
            }
        } else {
            if (BTEngine.singleton().getConfig().isTestServer()) {
                url = "http://test.photoshare.example/post/" + dynamic.getSecret() +
                        ShortUrlUtil.convertLongTo62(dynamic.getActid());
            } else {
                url = "http://www.photoshare.example/post/" + dynamic.getSecret() +
                        ShortUrlUtil.convertLongTo62(dynamic.getActid());
            }
        }
        return url;
    }


    /**
     * Same rules as getActiUrl, for class activities.
     */
    public static String getLitActiUrl(com.dw.btime.dto.litclass.Activity dynamic) {
        if (dynamic == null)
            return null;
        String url;
        if (!TextUtils.isEmpty(dynamic.getShareUrl())) {
            url = dynamic.getShareUrl();
        } else if (TextUtils.isEmpty(dynamic.getSecret())) {
            if (BTEngine.singleton().getConfig().isTestServer()) {
                url = "http://test.photoshare.example/post/" + ShortUrlUtil.convertLongTo62(dynamic.getActid());
            }else{
                url = "http://www.photoshare.example/post/" + ShortUrlUtil.convertLongTo62(dynamic.getActid());
            }
        } else {
            if (BTEngine.singleton().getConfig().isTestServer()) {
                url = "http://test.photoshare.example/post/" + dynamic.getSecret() +
                        ShortUrlUtil.convertLongTo62(dynamic.getActid());
            } else {
                url = "http://www.photoshare.example/post/" + dynamic.getSecret() +
                        ShortUrlUtil.convertLongTo62(dynamic.getActid());
            }
        }
        return url;
    }

    /**
     * Gson exceptions for malformed JSON are not caught here, so they reach the caller.
     */
    public static List<String> getReplyNameList(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        Type listType = new TypeToken<ArrayList<String>>() {}.getType();
        List<String> result = GsonUtil.createGson().fromJson(jsonStr, listType);
        return result;
    }

    public static List<Long> getReplyToList(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        Type listType = new TypeToken<ArrayList<Long>>() {}.getType();
        List<Long> result = GsonUtil.createGson().fromJson(jsonStr, listType);
        return result;
    }

    /**
     * Names and ids are paired by index. An id equal to the current user shows the "me" string
     * instead of the name. Ids of 0 or below are skipped, as are ids without a non-empty name at
     * that index.
     */
    public static String getReplyNameString(Context context, String replyName,
                                            String replyTo) {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        List<String> names = Utils.getReplyNameList(replyName);
        List<Long> ids = Utils.getReplyToList(replyTo);
        // Either list being absent or empty yields null, not an empty string.
        if (names == null || names.isEmpty() || ids == null || ids.isEmpty()) {
            return null;
        }
        String nameString = null;
        // Example: ids [5, 9, 0], names ["A", "B", "C"], current uid 9 gives "A,<me>" after the
        // trailing comma is removed.
        for (int j = 0; j < ids.size(); j++) {
            long id = ids.get(j);
            if (id > 0) {
                if (id == uid) {
                    if (TextUtils.isEmpty(nameString)) {
                        nameString = context.getResources().getString(R.string.me) + ",";
                    } else {
                        nameString += context.getResources().getString(R.string.me) + ",";
                    }
                } else if (j < names.size()) {
                    String name = names.get(j);
                    if (!TextUtils.isEmpty(name)) {
                        if (TextUtils.isEmpty(nameString)) {
                            nameString = name + ",";
                        } else {
                            nameString += name + ",";
                        }
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(nameString) && nameString.endsWith(",")) {
            nameString = nameString.substring(0, nameString.length() - 1);
        }
        return nameString;
    }

    /**
     * Days outside 1..294 (294 = 42 weeks) show the due-date text. Inside the range, 66 days gives
     * 9 weeks 3 days (format5), 63 gives 9 weeks (format6), and 5 gives 5 days (format9).
     */
    public static String getPregTimeString(final Context context,
                                           long dueDate, Date date) {
        int pregDays = BTDateUtils.calculateDay(dueDate, date);
        String time;
        if (pregDays <= 0 || pregDays > 294) {
            time = context.getString(R.string.str_baby_due_time);
        } else {
            int pregWeeks = pregDays / 7;
            int morenDays = pregDays % 7;
            if (pregWeeks == 0) {
                time = context.getResources().getString(R.string.str_pgnt_format9, morenDays);
            } else {
                if (morenDays == 0) {
                    time = context.getResources().getString(R.string.str_pgnt_format6, pregWeeks);
                } else {
                    time = context.getResources().getString(R.string.str_pgnt_format5, pregWeeks, morenDays);
                }
            }
        }
        return time;
    }
    
    /**
     * Loads every image item and calls matchPhoto once, when the callback for the last image
     * arrives, whether it loaded or failed.
     */
    public static void downloadImage(final BaseActivity activity, final Activity activityData, final
    AgencySNS.onPuzzleImageListener listener) {
        if (activityData == null) {
            return;
        }
        List<ActivityItem> items = activityData.getItemList();
        final int imageCount = Utils.getActiItemCount(items, 0);
        int currentCount = 0;
        ActivityItem item;
        // The loop bound is the number of type-0 items, not the list size.
        for (int i = 0; i < imageCount; i++) {
            item = items.get(i);
            if (item != null && item.getType() != null && item.getType() == 0) {
                currentCount++;
                if (!TextUtils.isEmpty(item.getData())) {
                    final FileData fileData = FileDataUtils.createFileData(item.getData());
                    if (fileData != null) {
                        String url = null;
                        String thumb = null;
                        // 580 is used for both the requested width and height of the fit-in URL
                        // and the download.
                        int size = 580;
                        String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, size, size, true);
                        if (urls != null) {
                            url = urls[0];
                            thumb = urls[1];
                            if (!TextUtils.isEmpty(thumb)) {
                                // This is the 1-based position among image items; only the image
                                // with position imageCount triggers matchPhoto.
                                final int index = currentCount;
                                // once the last image has finished (loaded or failed), match the photos
                                BTImageLoader.downloadImage(SimpleImageLoader.with(activity), url, thumb, 1, size, size,
                                        new ITarget() {
                                    @Override
                                    public void loadResult(Object o, int requestTag) {
                                        onBitmapLoaded((Bitmap) o, requestTag);
                                    }

                                    @Override
                                    public void loadError(Drawable drawable, int requestTag) {
                                        if (index == imageCount) {
                                            Utils.matchPhoto(activityData, imageCount, listener);
                                        }
                                    }

                                    public void onBitmapLoaded(Bitmap bitmap, int requestTag) {
                                        if (index == imageCount) {
                                            Utils.matchPhoto(activityData, imageCount, listener);
                                        }
                                    }

                                    @Override
                                    public void loadPlaceholder(Drawable drawable, int requestTag) {
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

}
