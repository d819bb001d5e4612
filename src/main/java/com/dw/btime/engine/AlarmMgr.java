/*
 * Schedules mall reminders and a daily baodou check-in reminder through AlarmManager, and keeps
 * their state in the private "alarm_config" preferences. Mall reminders are grouped by the minute
 * of their trigger time. noticeMap holds one notice per minute code, titleMap holds the goods
 * titles registered for that minute, and both maps are written back to preferences as JSON after
 * each change. onInitContext must run first: it sets the context and preferences that every other
 * instance method uses, reloads both maps and re-applies the check-in alarm to match its stored
 * flag. Each notice's alarm fires three minutes before its trigger time and sends a broadcast to
 * AlarmReceiver.
 */
package com.dw.btime.engine;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.dw.btime.AlarmReceiver;
import com.dw.btime.MainTabActivity;
import com.dw.btime.R;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlarmMgr extends BaseMgr {
    public static final String ALARM_TYPE_BAODOU_CHECKIN = "type_baodou_check_in";
    private static final String KEY_ENABLE_BAODOU_CHECKIN = "key_enable_baodou_checkin";

    public static final int MALL_PUSH_TYPE = -1000;
    /**
     * Set in onInitContext and used to build intents, read string resources and reach
     * AlarmManager.
     */
    private Context context;
    private static final String MALL_NOTICE_KEY = "mall_alarm_notice";
    private static final String MALL_TITLE_KEY = "mall_alarm_title";
    private SharedPreferences prefs;
    /**
     * Notices keyed by the minute code from getNotificationId. It stays null until loaded or first
     * needed, and is created empty on demand.
     */
    private HashMap<Integer, MallAlarmNotice> noticeMap;
    /**
     * Titles of the goods registered under each minute code, in the order they were added. The
     * last one names the notice.
     */
    private HashMap<Integer, List<MallTitleItem>> titleMap;


    public AlarmMgr() {
        super("AlarmMgr");
    }

    @Override
    void onInitContext(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("alarm_config", Context.MODE_PRIVATE);
        loadMallNotices();
        loadMallTitles();
        // Registers or cancels the check-in alarm so that AlarmManager matches the stored flag,
        // for example after the process restarts.
        if(isBaodouCheckInEnable()){
            openBaodouCheckInRemind();
        }else{
            cancelBaodouCheckInRemind();
        }
    }

    private void loadMallNotices(){
        // Loads only when no map is in memory, so a later call never overwrites in-memory changes.
        // A missing, empty or unparsable value leaves the map null, and callers create an empty
        // one when they need it.
        if(noticeMap == null) {
            String json = prefs.getString(MALL_NOTICE_KEY, null);
            if(!TextUtils.isEmpty(json)){
                Type type = new TypeToken<HashMap<Integer, MallAlarmNotice>>(){}.getType();
                Gson gson = GsonUtil.createGson();
                try {
                    noticeMap = gson.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                    noticeMap = null;
                }
            }
        }
    }

    private void loadMallTitles(){
        // Follows the same load rule as loadMallNotices, here for the per-minute title lists.
        if(titleMap == null) {
            String json = prefs.getString(MALL_TITLE_KEY, null);
            if(!TextUtils.isEmpty(json)){
                Type type = new TypeToken<HashMap<Integer, List<MallTitleItem>>>(){}.getType();
                Gson gson = GsonUtil.createGson();
                try {
                    titleMap = gson.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                    titleMap = null;
                }
            }
        }
    }

    /**
     * Removes the first title whose goodsId matches from the list for code. Returns that list,
     * which may now be empty, or null when no list exists. The title map is saved only if an item
     * was removed and update is true.
     */
    private List<MallTitleItem> removeMallTitle(int code, long goodsId, boolean update){
        boolean change = false;
        List<MallTitleItem> list = null;
        if(titleMap != null){
            list = titleMap.get(code);
            if(list != null){
                for(int i = 0; i < list.size(); i++){
                    MallTitleItem item = list.get(i);
                    if(item != null && item.goodsId == goodsId){
                        list.remove(i);
                        change = true;
                        break;
                    }
                }
            }
        }
        if(change && update){
            Gson gson = GsonUtil.createGson();
            prefs.edit().putString(MALL_TITLE_KEY, gson.toJson(titleMap)).commit();
        }
        return list;
    }

    private PendingIntent mallAlarmIntent(int code, MallAlarmNotice notice){
        // A notice scheduled in this process keeps its PendingIntent, but after a reload the
        // transient field is null. The broadcast is then looked up by request code. Extras do not
        // take part in PendingIntent matching, so a bare intent to AlarmReceiver finds it, and
        // FLAG_NO_CREATE yields null when none is registered.
        if(notice.alarmIntent != null) return notice.alarmIntent;
        Intent intent = new Intent(context, AlarmReceiver.class);
        return PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_NO_CREATE);
    }

    private void cancelAlarm(PendingIntent alarmIntent){
        // Null here means mallAlarmIntent found no registered alarm.
        if(alarmIntent == null) return;
        try {
            AlarmManager am = (AlarmManager)context.getSystemService(
                    Context.ALARM_SERVICE);
            am.cancel(alarmIntent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 取消某个具体提醒
     */
    public void cancelMallAlarmNotice(int code, long goodsId){
        // Rejects the zero code that getNotificationId returns for a null time, and any negative
        // code.
        if(code <= 0) return;
        List<MallTitleItem> list = removeMallTitle(code, goodsId, true);
        if(noticeMap == null){
            noticeMap = new HashMap<>();
        }
        MallAlarmNotice notice = noticeMap.get(code);
        if(notice != null){
            // The existing alarm is cancelled in every case, and it is rescheduled below only if
            // other goods remain in the same minute.
            cancelAlarm(mallAlarmIntent(code, notice));
            if(list != null && !list.isEmpty()){
                // The most recently added remaining title names the notice. The text uses the
                // single-item string when one title is left and the multi-item string otherwise;
                // for example, with two titles left it uses tip2.
                MallTitleItem last = list.get(list.size() - 1);
                String goodsName = notice.goodsName;
                if(last != null) {
                    goodsName = last.title;
                    notice.goodsName = last.title;
                }
                notice.text = context.getResources().getString(
                        list.size() == 1 ? R.string.str_mall_seckill_noti_tip1 : R.string.str_mall_seckill_noti_tip2,
                        goodsName);
                scheduleMallNotice(code, notice);
            } else {
                noticeMap.remove(code);
            }
            // Saved whether the notice was rescheduled or removed. The title map was already saved
            // by removeMallTitle.
            Gson gson = GsonUtil.createGson();
            prefs.edit().putString(MALL_NOTICE_KEY, gson.toJson(noticeMap)).commit();
        }
    }

    /**
     * Alarms are cancelled while the maps still hold their notices; nulling the maps first
     * would leave those alarms scheduled. The stored keys are removed as well, so a later load
     * finds nothing.
     */
    public void deleteAll(){
        cancelAllMallAlarms();
        if(noticeMap != null){
            noticeMap.clear();
            noticeMap = null;
        }
        if(titleMap != null){
            titleMap.clear();
            titleMap = null;
        }
        cancelBaodouCheckInRemind();
    }

    /**
     * 删除所有秒杀提醒
     */
    private void cancelAllMallAlarms(){
        // Each alarm is cancelled before its entry is removed, because the notice supplies the
        // PendingIntent. Entries with a null value are left in place.
        if(noticeMap != null){
            Iterator<Map.Entry<Integer, MallAlarmNotice>> iterator = noticeMap.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<Integer, MallAlarmNotice> entry = iterator.next();
                if(entry  != null && entry.getValue() != null) {
                    cancelAlarm(mallAlarmIntent(entry.getKey(), entry.getValue()));
                    iterator.remove();
                }
            }
        }
        if(titleMap != null){
            Iterator<Map.Entry<Integer, List<MallTitleItem>>> iterator = titleMap.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<Integer, List<MallTitleItem>> entry = iterator.next();
                if(entry != null && entry.getValue() != null) {
                    entry.getValue().clear();
                    iterator.remove();
                }
            }
        }
        // The keys are removed rather than written as empty JSON, and commit writes them
        // synchronously before returning.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(MALL_TITLE_KEY);
        editor.remove(MALL_NOTICE_KEY);
        editor.commit();
    }

    /**
     * 每分钟一个提醒
     */
    public static int getNotificationId(Date triggerTime){
        if(triggerTime == null) return 0;
        // Counts whole minutes since the epoch, so all reminders set for the same minute share one
        // code and one alarm. For example, 1,700,000,000,000 ms gives 1,700,000,000 s and then
        // 28,333,333 minutes.
        return (int)(triggerTime.getTime() / 1000 / 60);
    }

    /**
     * Appends a title to the list for code, creating the map and the list as needed, and then
     * saves the whole title map.
     */
    private void addMallTitle(int code, String title, long goodsId){
        if(titleMap == null){
            titleMap = new HashMap<>();
        }
        List<MallTitleItem> list = titleMap.get(code);
        if(list == null){
            list = new ArrayList<>();
            titleMap.put(code, list);
        }
        MallTitleItem item = new MallTitleItem();
        item.goodsId = goodsId;
        item.title = title;
        list.add(item);
        Gson gson = GsonUtil.createGson();
        prefs.edit().putString(MALL_TITLE_KEY, gson.toJson(titleMap)).commit();
    }

    public void setMallAlarmNotice(String uri, Date triggerTime, String title, long goodsId) {
        // Rejects a trigger time less than three minutes ahead, because the alarm is set three
        // minutes early. With now at 10:00:00, a trigger at 10:02:00 gives 9:59:00 and is dropped,
        // while one at 10:05:00 gives 10:02:00 and is kept.
        if(TextUtils.isEmpty(uri) || triggerTime == null || triggerTime.getTime() - 3 * 60 * 1000L < System.currentTimeMillis()) return;
        int code = getNotificationId(triggerTime);
        if(code <= 0) return;
        // Drops any earlier entry for the same goods without saving, because addMallTitle saves
        // the map right after. Setting the same goods again therefore does not duplicate its
        // title.
        removeMallTitle(code, goodsId, false);
        addMallTitle(code, title, goodsId);
        if(noticeMap == null){
            noticeMap = new HashMap<>();
        }
        MallAlarmNotice notice = noticeMap.get(code);
        if(notice != null){
            cancelAlarm(mallAlarmIntent(code, notice));
            // An existing notice keeps its url and trigger time. Its text stays the single-item
            // string only when it already equals that string for this title, as when the same
            // goods is set again; otherwise it becomes the multi-item string naming the new title.
            String expected = context.getResources().getString(R.string.str_mall_seckill_noti_tip1, title);
            if(!notice.text.equals(expected)){
                notice.text = context.getResources().getString(R.string.str_mall_seckill_noti_tip2, title);
            }
        } else {
            // A new notice starts with the single-item text and takes this call's url and trigger
            // time.
            notice = new MallAlarmNotice();
            noticeMap.put(code, notice);
            notice.url = uri;
            notice.triggerTime = triggerTime.getTime();
            notice.requestCode = code;
            notice.goodsName = title;
            notice.text = context.getResources().getString(R.string.str_mall_seckill_noti_tip1, title);
        }
        // Scheduling runs for new and existing notices alike, because any earlier alarm for this
        // code was cancelled above.
        scheduleMallNotice(code, notice);
        Gson gson = GsonUtil.createGson();
        prefs.edit().putString(MALL_NOTICE_KEY, gson.toJson(noticeMap)).commit();
    }

    /**
     * Registers the notice's broadcast for three minutes before its triggerTime, using the minute
     * code as the request code.
     */
    private void scheduleMallNotice(int code, MallAlarmNotice notice){
        if(notice == null) return;
        try {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("alarm_type", 6);
            intent.putExtra("url", notice.url);
            intent.putExtra("alarm_requestcode", code);
            intent.putExtra("title", notice.text);
            // FLAG_CANCEL_CURRENT discards any PendingIntent with this request code, so the new
            // extras, including the updated text, take effect.
            PendingIntent pi = PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager)context.getApplicationContext().getSystemService(
                    Context.ALARM_SERVICE);
            // Kept on the notice so that a later cancel needs no lookup. The field is transient
            // and is not written to preferences.
            notice.alarmIntent = pi;
            // From KitKat on, set is inexact and may be delayed, so setExact keeps the reminder on
            // time.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                am.set(AlarmManager.RTC_WAKEUP, notice.triggerTime  - 3 * 60 * 1000L, pi);
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, notice.triggerTime - 3 * 60 * 1000L, pi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the entries for a code and saves both maps without touching AlarmManager. When a map
     * is null, Gson writes the text "null", which a later load parses back to a null map.
     */
    public void removeAlarmAfterNotice(int alarmCode) {
        Gson gson = GsonUtil.createGson();
        if(titleMap != null){
            titleMap.remove(alarmCode);
        }
        if(noticeMap != null){
            noticeMap.remove(alarmCode);
        }
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(MALL_TITLE_KEY, gson.toJson(titleMap));
        editor.putString(MALL_NOTICE_KEY, gson.toJson(noticeMap));
        editor.commit();
    }

    /**
     * One stored reminder per minute code. text becomes the "title" extra sent to AlarmReceiver.
     */
    static class MallAlarmNotice {
        public String url;
        public String text;
        public int requestCode;
        public long triggerTime;
        public String goodsName;
        public transient PendingIntent alarmIntent;
    }

    static class MallTitleItem {
        public String title;
        public long goodsId;
    }

    /**
     * 开启宝豆签到提醒,提醒开启后每天中午12:00会提醒用户签到
     */
    public void openBaodouCheckInRemind() {
        AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (am == null){
            return;
        }
        // The type, package, component and request code 4095 must match the intent built in
        // cancelBaodouCheckInRemind, or that cancel would not find this alarm. FLAG_CANCEL_CURRENT
        // replaces any earlier PendingIntent.
        Intent i = new Intent(context.getApplicationContext(), AlarmReceiver.class);
        i.setType(ALARM_TYPE_BAODOU_CHECKIN);
        i.setPackage(context.getPackageName());
        PendingIntent sender = PendingIntent.getBroadcast(context, 4095, i, PendingIntent.FLAG_CANCEL_CURRENT);
        // This is noon today in the default time zone. If noon has already passed, the first
        // alarm is set for noon tomorrow and then repeats daily.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
        // apply writes the flag asynchronously, and onInitContext reads it back to restore or
        // cancel the alarm.
        prefs.edit().putBoolean(KEY_ENABLE_BAODOU_CHECKIN, true).apply();
    }

    /**
     * 取消宝豆签到提醒，取消后将不再有提醒
     */
    public void cancelBaodouCheckInRemind(){
        AlarmManager am = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (am == null){
            return;
        }
        Intent i = new Intent(context.getApplicationContext(), AlarmReceiver.class);
        i.setType(ALARM_TYPE_BAODOU_CHECKIN);
        i.setPackage(context.getPackageName());
        // FLAG_UPDATE_CURRENT makes getBroadcast return a PendingIntent even when none exists, so
        // am.cancel always gets one. sender.cancel then invalidates it as well.
        PendingIntent sender = PendingIntent.getBroadcast(context, 4095, i, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(sender);
        sender.cancel();
        prefs.edit().putBoolean(KEY_ENABLE_BAODOU_CHECKIN, false).apply();
    }

    /**
     * 宝豆签到提醒是否开启
     */
    public boolean isBaodouCheckInEnable(){
        return prefs.getBoolean(KEY_ENABLE_BAODOU_CHECKIN,false);
    }

    /**
     * 生成宝豆签到提醒的Intent
     */
    public static Intent buildBaodouIntent(Context context){
        // Opens MainTabActivity with the module URI as an extra. FLAG_ACTIVITY_CLEAR_TOP brings an
        // existing instance forward and closes the activities above it.
        Intent intent = new Intent(context, MainTabActivity.class);
        String uri = String.format("qbb6url://module?module=%s&sub_module=%s", "user", "baodou");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setType(AlarmMgr.ALARM_TYPE_BAODOU_CHECKIN);
        intent.setPackage(context.getPackageName());
        intent.putExtra("push_channel", AlarmMgr.ALARM_TYPE_BAODOU_CHECKIN);
        intent.putExtra("fromnotification", true);
        intent.putExtra("notification_qbb6url", uri);
        return intent;
    }
}
