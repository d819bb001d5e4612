package com.dw.btime.util;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import com.dw.btime.CommonUI;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.dto.vaccine.BabyVaccineItem;
import com.dw.btime.dto.vaccine.VaccineInfo;
import com.dw.btime.engine.AlarmItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.PregnantMgr;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Utils {

    /**
     * 获取班级头像地址
     */
    public static String getAvatarPath(LitClass litClass, int width, int height) {
        if (litClass == null) {
            return null;
        }
        String avatar = litClass.getAvatar();
        if (TextUtils.isEmpty(avatar)) {
            return null;
        }
        FileData fileData = FileDataUtils.createFileData(avatar);
        if (fileData == null) {
            return null;
        }
        // The URL helper's result is read at index 1, so fewer than two entries yields null.
        String[] urls = ImageUrlUtil.getFitInImageUrl(fileData, width, height, true, true);
        if (urls != null && urls.length > 1) {
            return urls[1];
        }
        return null;
    }

    /**
     * 获取班级头像地址
     */
    public static String getAvatarPath(long classId, int width, int height) {
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(classId);
        if (litClass == null) {
            return null;
        }
        String avatar = litClass.getAvatar();
        if (TextUtils.isEmpty(avatar)) {
            return null;
        }
        FileData fileData = FileDataUtils.createFileData(avatar);
        if (fileData == null) {
            return null;
        }
        String[] urls = ImageUrlUtil.getFitInImageUrl(fileData, width, height, true, true);
        if (urls != null && urls.length > 1) {
            return urls[1];
        }
        return null;
    }

    /**
     * Returns the GrowthData parsed from the first item of type 3, or null when there is none.
     * Later type-3 items are ignored.
     */
    public static GrowthData isSt(Activity act) {
        GrowthData result = null;
        if(act == null) return null;
        List<ActivityItem> items = act.getItemList();
        if (items != null) {
            Gson gson = GsonUtil.createGson();
            ActivityItem item;
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                if (item != null) {
                    if (item.getType() == 3) {
                        result = gson.fromJson(item.getData(), GrowthData.class);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the PregnantWeight parsed from the first item of type 8, or null when there is none.
     */
    public static PregnantWeight isPregSt(Activity activity) {
        PregnantWeight pregnantWeight = null;
        if (activity == null) return pregnantWeight;
        List<ActivityItem> items = activity.getItemList();
        if (items != null) {
            Gson gson = GsonUtil.createGson();
            ActivityItem item;
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                if (item != null) {
                    if (item.getType() == 8) {
                        pregnantWeight = gson.fromJson(item.getData(), PregnantWeight.class);
                        break;
                    }
                }
            }
        }
        return pregnantWeight;
    }

    private static boolean initialized = false;
    private static Thread workerThread = null;

    public static void createShortCut(Context context, int icon, int resourceId) {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // With duplicate set to false, the launcher is asked not to add a second copy of an
        // existing shortcut.
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources().getString(resourceId));
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
                context.getApplicationContext(), icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        // The shortcut relaunches the class of the given context, so pass the activity the
        // shortcut should open.
        Intent intent2 = new Intent(context.getApplicationContext(), context.getClass());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);
        context.sendBroadcast(shortcut);
    }

    /**
     * Keeps at most 5 characters and marks a cut with "...": "abcdefg" becomes "abcde...". Null or
     * empty input gives "".
     */
    public static String mergeOwner(String owner) {
        String ret = "";
        if(!TextUtils.isEmpty(owner)){
            if(owner.length() > 5){
                ret = owner.substring(0, 5) + "...";
            }else{
                ret = owner;
            }
        }
        return ret;
    }

    public static int getRelativeRight(Relative relative) {
        // A null relative or a null right both default to 2.
        return relative == null ? 2 : (relative.getRight() != null ? relative.getRight() : 2);
    }

    /**
     * 获取宝宝的权限
     */
    public static int getBabyRight(BabyData bd) {
        return bd == null ? 2 : (bd.getRight() != null ? bd.getRight() : 2);
    }

    /**
     * 获取班级的权限
     */
    public static int getLitClassRight(long classId) {
        return getLitClassRight(BTEngine.singleton().getLitClassMgr().getLitClass(classId));
    }

    /**
     * 获取班级的权限
     */
    public static int getLitClassRight(LitClass litClass) {
        // Classes default to 3 when missing or without a right, unlike babies and relatives, which
        // default to 2.
        return litClass == null ? 3
                : (litClass.getRight() != null ? litClass.getRight()
                : 3);
    }

    /**
     * 获取班级跟宝宝的关系
     */
    public static int getLitClassShip(long classId) {
        return getLitClassShip(BTEngine.singleton().getLitClassMgr().getLitClass(classId));
    }

    /**
     * 获取班级跟宝宝的关系
     */
    public static int getLitClassShip(LitClass litClass) {
        // Defaults to 2 when the class or its relationship is missing.
        return litClass == null ? 2
                : (litClass.getRelShipWithClass() != null ? litClass.getRelShipWithClass()
                : 2);
    }

    /**
     * 获取班级和宝宝的关系
     */
    public static int getLitClassStuShip(LitClass litClass) {
        // Returns 0 when the class, its student or the relationship is missing.
        if (litClass != null && litClass.getStudent() != null &&
                litClass.getStudent().getRelationship() != null) {
            return litClass.getStudent().getRelationship();
        } else {
            return 0;
        }
    }

    /**
     * 维系的班级是否存在该宝宝
     */
    public static boolean hasLitClassStu(LitClass litClass) {
        return (litClass != null && litClass.getStudent() != null);
    }

    /**
     * 班级是否需要展示浮层
     */
    public static boolean needShowOverlay(LitClass litClass) {
        // getNeedShowOverlay() is a Boolean, so a null value counts as false rather than being
        // unboxed.
        return litClass != null
                && litClass.getNeedShowOverlay() != null
                && litClass.getNeedShowOverlay();
    }

    /**
     * 获取亲友团跟宝宝的关系
     */
    public static int getRelativeship(BabyData baby) {
        // Returns 0 when the baby or its relationship is missing.
        return baby != null ? (baby.getRelationship() != null ? baby.getRelationship() : 0) : 0;
    }

    /**
     * 是否为近亲：权限为1，或关系码在0到3之间
     */
    public static boolean closeRelative(BabyData baby) {
        boolean isMy = false;
        if (baby != null) {
            int right = getBabyRight(baby);
            if (right == 1) {
                isMy = true;
            } else {
                Integer relationship = baby.getRelationship();
                if (relationship != null) {
                    // getRelaCode returns -1 for an unknown id, which falls outside 0..3 and so
                    // counts as not close.
                    int ret = getRelaCode(relationship);
                    if (ret >= 0 && ret <= 3) {
                        isMy = true;
                    }
                }
            }
        }
        return isMy;
    }

    /**
     * 关系码在0到3之间即为近亲
     */
    public static boolean closeRelative(int rela) {
        int ret = getRelaCode(rela);
        if (ret >= 0 && ret <= 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 关系码为0到3时视为长辈
     */
    public static boolean isOlder(int rela) {
        boolean isMy = false;
        int ret = getRelaCode(rela);
        // Same 0..3 range as closeRelative(int), so both return the same answer for any input.
        if (ret == 3 || ret == 2 || ret == 1 || ret == 0) {
            isMy = true;
        }
        return isMy;
    }

    /**
     * Maps a relationship id to its code using the configured list, taking the first match.
     * Returns -1 when the list is null or nothing matches.
     */
    public static int getRelaCode(int rela) {
        int ret = -1;
        List<RelationshipCode> relaList = BTEngine.singleton().getConfig().getRelationshipList(true);
        if (relaList != null) {
            for (int i = 0; i < relaList.size(); i++) {
                RelationshipCode rc = relaList.get(i);
                if (rc != null && rc.getId() != null && rela == rc.getId() && rc.getCode() != null) {
                    ret = rc.getCode();
                    break;
                }
            }
        }
        return ret;
    }

    private static List<AlarmItem> getBirthdayAlarms(List<BabyData> babyDatas) {
        List<AlarmItem> alarms = null;
        BabyData bd;
        Date birthday;
        Date curDate = null;
        int curYear, birthMonth, birthDay;
        long birthTs, todayTs;
        boolean isMy = false;
        Calendar calendar = Calendar.getInstance();
        if (babyDatas != null) {
            for (int i = 0; i < babyDatas.size(); i++) {
                bd = babyDatas.get(i);
                if (bd == null || Utils.isPregnancy(bd)) {
                    continue;
                }
                birthday = bd.getBirthday();
                if (birthday == null) {
                    continue;
                }
                // The birthday is moved into the current year at local midnight. Calendar is
                // lenient by default, so a Feb 29 birthday in a non-leap year rolls to Mar 1.
                curDate = new Date();
                calendar.setTime(curDate);
                curYear = calendar.get(Calendar.YEAR);
                calendar.setTime(birthday);
                birthMonth = calendar.get(Calendar.MONTH);
                birthDay = calendar.get(Calendar.DATE);
                calendar.set(Calendar.YEAR, curYear);
                calendar.set(Calendar.MONTH, birthMonth);
                calendar.set(Calendar.DAY_OF_MONTH, birthDay);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                birthTs = calendar.getTimeInMillis();
                todayTs = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);

                // Only birthdays from today through 60 whole days ahead are kept. The day count
                // uses integer division, so 60 days and 23 hours still counts as 60.
                if (BTDateUtils.isDueDate(birthday)
                        || birthTs < todayTs || (birthTs - todayTs) / 1000 / 60 / 60 / 24 > 60) {
                    continue;
                }
                // Same rule as closeRelative(BabyData): right 1, or a relationship code from 0 to
                // 3.
                if (Utils.getBabyRight(bd) == 1) {
                    isMy = true;
                } else if (bd.getRelationship() != null) {
                    int ret = getRelaCode(bd.getRelationship());
                    if (ret >= 0 && ret <= 3) {
                        isMy = true;
                    } else {
                        isMy = false;
                    }
                } else {
                    isMy = false;
                }
                if (alarms == null) {
                    alarms = new ArrayList<AlarmItem>();
                }
                AlarmItem bItem = new AlarmItem();
                bItem.babyName = bd.getNickName();
                bItem.bid = bd.getBID();
                bItem.time = birthTs;
                bItem.isBabyClose = isMy;
                bItem.type = 1;
                bItem.intentType = System.currentTimeMillis();
                alarms.add(bItem);
                AlarmItem bItemNl = new AlarmItem();
                bItemNl.babyName = bd.getNickName();
                bItemNl.bid = bd.getBID();
                // The lunar-calendar alarm is added whenever the solar one passes the window; its
                // own time is not range-checked here.
                bItemNl.time = LunarSolarUtils.getTimeFromLunar(birthday);
                bItemNl.isBabyClose = isMy;
                bItemNl.type = 2;
                bItemNl.intentType = System.currentTimeMillis();
                alarms.add(bItemNl);
            }
        }
        return alarms;
    }

    private static List<AlarmItem> getMonthAgeAlarms(List<BabyData> babyDatas) {
        List<AlarmItem> alarms = null;
        BabyData bd;
        long birthTs;
        boolean isMy = false;
        if (babyDatas != null) {
            for (int i = 0; i < babyDatas.size(); i++) {
                bd = babyDatas.get(i);
                if (bd == null || Utils.isPregnancy(bd)) {
                    continue;
                }
                // Month-age alarms are counted from the birthday truncated to midnight.
                birthTs = DateUtils.getCustomTimeInMillis(bd.getBirthday(), 0, 0, 0, 0);
                if (Utils.getBabyRight(bd) == 1) {
                    isMy = true;
                } else if (bd.getRelationship() != null) {
                    int ret = getRelaCode(bd.getRelationship());
                    if (ret >= 0 && ret <= 3) {
                        isMy = true;
                    } else {
                        isMy = false;
                    }
                } else {
                    isMy = false;
                }

                if (alarms == null) {
                    alarms = new ArrayList<AlarmItem>();
                }
                //month age
                AlarmItem monthAge = new AlarmItem();
                monthAge.babyName = bd.getNickName();
                monthAge.isBabyClose = isMy;
                monthAge.bid = bd.getBID() == null ? 0 : bd.getBID();
                // 2592000000 ms is 30 days (30 × 86400000), so the month-age alarm falls on
                // midnight of the 30th day after birth. No date window is applied here; past
                // entries are dropped later by the time >= curDate check in setVaccAlarmIntent.
                monthAge.time = 2592000000L + birthTs;
                monthAge.type = 4;
                monthAge.intentType = System.currentTimeMillis();
                alarms.add(monthAge);
                //100 days
                AlarmItem ageTen = new AlarmItem();
                ageTen.babyName = bd.getNickName();
                ageTen.isBabyClose = isMy;
                ageTen.bid = bd.getBID();
                // 8553600000 ms is 99 days (99 × 86400000). Counting the birth day as day one,
                // this lands on the 100th day.
                ageTen.time = birthTs + 8553600000L;
                ageTen.type = 3;
                ageTen.intentType = System.currentTimeMillis();
                alarms.add(ageTen);
            }
        }
        return alarms;
    }

    private static List<AlarmItem> getPrenatalCareAlarms(List<BabyData> babyDatas) {
        List<AlarmItem> alarms = null;
        BabyData bd;
        if (babyDatas != null) {
            PregnantMgr pregnantMgr = BTEngine.singleton().getPregnantMgr();
            for (int i = 0; i < babyDatas.size(); i++) {
                bd = babyDatas.get(i);
                // Only pregnancy records created by this user get prenatal care alarms.
                if (!Utils.isPregnancy(bd) || !Utils.isBabyCreator(bd)) {
                    continue;
                }
                List<PrenatalCareData> cares = pregnantMgr.getCareDataList(bd.getBID());
                if (cares != null) {
                    PrenatalCareData care;
                    for (int j = 0; j < cares.size(); j++) {
                        care = cares.get(j);
                        // Exams dated before today's midnight are skipped; an exam later today is
                        // still kept.
                        if (care == null || DateUtils.getCustomTimeInMillis(care.getExamDate(), 0, 0, 0, 0) < DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0)) {
                            continue;
                        }
                        if (alarms == null) {
                            alarms = new ArrayList<AlarmItem>();
                        }
                        AlarmItem ageTen = new AlarmItem();
                        ageTen.babyName = bd.getNickName();
                        ageTen.bid = bd.getBID() == null ? 0 : bd.getBID();
                        ageTen.vaccName = care.getName();
                        ageTen.time = care.getExamDate() == null ? System.currentTimeMillis() : care.getExamDate().getTime();
                        ageTen.oriTime = care.getExamDate() == null ? System.currentTimeMillis() : care.getExamDate().getTime();
                        ageTen.type = 5;
                        ageTen.intentType = System.currentTimeMillis();
                        alarms.add(ageTen);
                    }
                }
            }
        }
        return alarms;
    }

    private static List<AlarmItem> getVaccineAlarms(List<BabyData> babyDatas) {
        Gson gson = GsonUtil.createGson();
        List<AlarmItem> alarms = null;
        BabyData bd;
        // babyDatas is dereferenced without a null check; the only caller shown passes it only
        // when non-null.
        for (int i = 0; i < babyDatas.size(); i++) {
            bd = babyDatas.get(i);
            if (bd == null || isPregnancy(bd)) {
                continue;
            }
            // Vaccine alarms are built only for babies whose right is 1.
            if (Utils.getBabyRight(bd) != 1) {
                continue;
            }
            List<BabyVaccineItem> items = BTEngine.singleton().getVaccineMgr().getVaccineListByBid(bd.getBID());
            if (items == null) {
                continue;
            }
            VaccineInfo vaccineInfo;
            BabyVaccineItem item;
            // Reset for each baby, so same-day merging never spans two babies.
            long lastVaccTime = 0;
            for (int j = 0; j < items.size(); j++) {
                item = items.get(j);
                // Only items in the uncompleted state that have a vaccination date become alarms.
                if (item != null
                        && item.getStatus() != null
                        && item.getStatus() == CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED
                        && item.getVaccDate() != null) {
                    vaccineInfo = null;
                    // Lookup by id comes first; the JSON in getVaccInfo is only a fallback, and a
                    // parse failure just leaves vaccineInfo null so the item is skipped.
                    if (item.getVaccId() != null) {
                        vaccineInfo = getVaccineInfoById(item.getVaccId());
                    }
                    if (vaccineInfo == null && !TextUtils.isEmpty(item.getVaccInfo())) {
                        try {
                            vaccineInfo = gson.fromJson(item.getVaccInfo(),
                                    VaccineInfo.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (vaccineInfo != null) {
                        long curVaccTime;
                        if (lastVaccTime == 0) {
                            curVaccTime = DateUtils
                                    .getCustomTimeInMillis(item.getVaccDate(), 0, 0, 0, 0);
                        } else {
                            curVaccTime = DateUtils
                                    .getCustomTimeInMillis(item.getVaccDate(), 0, 0, 0, 0);
                            // same day as the previous alarm: merge the vaccine names
                            if (lastVaccTime == curVaccTime) {
                                String vaccName = vaccineInfo.getName();
                                if (!TextUtils.isEmpty(vaccName) && alarms.size() > 0
                                        && alarms.get(alarms.size() - 1) != null) {
                                    String orgVaccName = alarms.get(alarms.size() - 1).vaccName;
                                    if (!vaccName.equals(orgVaccName)) {
                                        alarms.get(alarms.size() - 1).vaccName = orgVaccName + "," +
                                                vaccName;
                                    }
                                }
                                continue;
                            }
                        }
                        AlarmItem vItem = new AlarmItem();
                        vItem.babyName = bd.getNickName();
                        vItem.bid = bd.getBID() == null ? 0 : bd.getBID();
                        vItem.vaccName = vaccineInfo.getName();
                        vItem.time = item.getVaccDate() == null ?
                                System.currentTimeMillis() : item.getVaccDate().getTime();
                        vItem.oriTime = item.getVaccDate() == null ?
                                System.currentTimeMillis() : item.getVaccDate().getTime();
                        vItem.type = 0;
                        vItem.intentType = System.currentTimeMillis();
                        if (alarms == null) {
                            alarms = new ArrayList<AlarmItem>();
                        }
                        alarms.add(vItem);
                        lastVaccTime = curVaccTime;
                    }
                }
            }
        }
        return alarms;
    }

    public static void setVaccAlarmIntent(final Context context) {
        // Re-entry guard: a call made while a run is queued or in progress returns at once. The
        // flag is cleared only at the very end of run().
        if (initialized) {
            return;
        }
        initialized = true;
        // The list is built on an executor thread, not on the caller's thread.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                List<BabyData> babyDatas = BTEngine.singleton().getBabyMgr().getBabyList();
                ArrayList<AlarmItem> temp = new ArrayList<AlarmItem>();
                if (babyDatas != null) {
                    List<AlarmItem> alarmItems = new ArrayList<AlarmItem>();
                    //birthday
                    List<AlarmItem> birthAlarms = getBirthdayAlarms(babyDatas);
                    if (birthAlarms != null) {
                        alarmItems.addAll(birthAlarms);
                    }
                    //month and age
                    List<AlarmItem> monthAges = getMonthAgeAlarms(babyDatas);
                    if (monthAges != null) {
                        alarmItems.addAll(monthAges);
                    }
                    List<AlarmItem> careAlarms = getPrenatalCareAlarms(babyDatas);
                    if (careAlarms != null) {
                        alarmItems.addAll(careAlarms);
                    }
                    //vaccine
                    if (!isNotifyClosed("1")) {
                        List<AlarmItem> vAlarms = getVaccineAlarms(babyDatas);
                        if (vAlarms != null) {
                            alarmItems.addAll(vAlarms);
                        }
                    }

                    if (alarmItems.size() > 0) {
                        long curDate = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
                        AlarmItem alarmItem;
                        for (int i = 0; i < alarmItems.size(); i++) {
                            alarmItem = alarmItems.get(i);
                            if (alarmItem != null) {
                                if (alarmItem.type == 0) {
                                    if (alarmItem.time >= curDate) {
                                        AlarmItem alarmItemTemp = new AlarmItem();
                                        alarmItemTemp.days = 0f;
                                        alarmItemTemp.babyName = alarmItem.babyName;
                                        alarmItemTemp.bid = alarmItem.bid;
                                        alarmItemTemp.oriTime = alarmItem.oriTime;
                                        alarmItemTemp.time = alarmItem.time;
                                        alarmItemTemp.vaccName = alarmItem.vaccName;
                                        // requestCode is read before the add, so each scheduled
                                        // item gets its index in temp (0, 1, 2, ...). This keeps
                                        // the codes unique within one run; every other branch
                                        // follows the same order.
                                        alarmItemTemp.requestCode = temp.size();
                                        alarmItemTemp.type = alarmItem.type;
                                        alarmItemTemp.intentType = alarmItem.intentType;
                                        temp.add(alarmItemTemp);

                                        AlarmItem halfDayItemTemp = new AlarmItem();
                                        // The half-day item has the same time as the day-of item
                                        // and differs only in days (0.5), so both must be kept as
                                        // separate entries.
                                        halfDayItemTemp.days = 0.5f;
                                        halfDayItemTemp.babyName = alarmItem.babyName;
                                        halfDayItemTemp.bid = alarmItem.bid;
                                        halfDayItemTemp.oriTime = alarmItem.oriTime;
                                        halfDayItemTemp.time = alarmItem.time;
                                        halfDayItemTemp.vaccName = alarmItem.vaccName;
                                        halfDayItemTemp.requestCode = temp.size();
                                        halfDayItemTemp.type = alarmItem.type;
                                        halfDayItemTemp.intentType = alarmItem.intentType;
                                        temp.add(halfDayItemTemp);

                                        if (alarmItem.time - 86400000L >= curDate) {
                                            AlarmItem alarmItemTemp2 = new AlarmItem();
                                            alarmItemTemp2.days = 1f;
                                            alarmItemTemp2.babyName = alarmItem.babyName;
                                            alarmItemTemp2.bid = alarmItem.bid;
                                            alarmItemTemp2.oriTime = alarmItem.oriTime;
                                            alarmItemTemp2.time = alarmItem.time - 86400000L;
                                            alarmItemTemp2.vaccName = alarmItem.vaccName;
                                            alarmItemTemp2.requestCode = temp.size();
                                            alarmItemTemp2.type = alarmItem.type;
                                            alarmItemTemp2.intentType = alarmItem.intentType;
                                            temp.add(alarmItemTemp2);

                                            // The 3-days-before check is nested inside the
                                            // 1-day-before check. That costs nothing, because any
                                            // time 3 days ahead also passes the 1-day test. For
                                            // example, a vaccine 2 days out gets 0, 0.5 and 1 day
                                            // entries but no 3-day entry.
                                            if (alarmItem.time - 259200000L >= curDate) {
                                                AlarmItem alarmItemTemp3 = new AlarmItem();
                                                alarmItemTemp3.days = 3f;
                                                alarmItemTemp3.babyName = alarmItem.babyName;
                                                alarmItemTemp3.bid = alarmItem.bid;
                                                alarmItemTemp3.oriTime = alarmItem.oriTime;
                                                alarmItemTemp3.time = alarmItem.time - 259200000L;
                                                alarmItemTemp3.vaccName = alarmItem.vaccName;
                                                alarmItemTemp3.requestCode = temp.size();
                                                alarmItemTemp3.type = alarmItem.type;
                                                alarmItemTemp3.intentType = alarmItem.intentType;
                                                temp.add(alarmItemTemp3);
                                            }

                                        }
                                    }
                                } else if (alarmItem.type == 1 || alarmItem.type == 2
                                        || alarmItem.type == 4 || alarmItem.type == 3) {
                                    if (alarmItem.time >= curDate) {
                                        AlarmItem alarmItemTemp = new AlarmItem();
                                        alarmItemTemp.days = 0f;
                                        alarmItemTemp.babyName = alarmItem.babyName;
                                        alarmItemTemp.bid = alarmItem.bid;
                                        alarmItemTemp.time = alarmItem.time;
                                        alarmItemTemp.requestCode = temp.size();
                                        alarmItemTemp.type = alarmItem.type;
                                        alarmItemTemp.intentType = alarmItem.intentType;
                                        temp.add(alarmItemTemp);

                                        // For birthday, lunar birthday, month-age and 100-day
                                        // items, only close relatives (isBabyClose) get the 1-day
                                        // and 3-day advance reminders. Everyone else gets only the
                                        // day-of entry.
                                        if (alarmItem.isBabyClose) {
                                            // 1 day before
                                            if (alarmItem.time
                                                    - 86400000L >= curDate) {
                                                AlarmItem alarmItemTemp2 = new AlarmItem();
                                                alarmItemTemp2.days = 1f;
                                                alarmItemTemp2.babyName = alarmItem.babyName;
                                                alarmItemTemp2.bid = alarmItem.bid;
                                                alarmItemTemp2.time = alarmItem.time
                                                        - 86400000L;
                                                alarmItemTemp2.requestCode = temp.size();
                                                alarmItemTemp2.type = alarmItem.type;
                                                alarmItemTemp2.intentType = alarmItem.intentType;
                                                temp.add(alarmItemTemp2);
                                            }
                                            // 3 days before
                                            if (alarmItem.time
                                                    - 259200000L >= curDate) {
                                                AlarmItem alarmItemTemp3 = new AlarmItem();
                                                alarmItemTemp3.days = 3f;
                                                alarmItemTemp3.babyName = alarmItem.babyName;
                                                alarmItemTemp3.bid = alarmItem.bid;
                                                alarmItemTemp3.time = alarmItem.time
                                                        - 259200000L;
                                                alarmItemTemp3.requestCode = temp.size();
                                                alarmItemTemp3.type = alarmItem.type;
                                                alarmItemTemp3.intentType = alarmItem.intentType;
                                                temp.add(alarmItemTemp3);
                                            }
                                        }
                                    }
                                } else if (alarmItem.type == 5) {
                                    if (alarmItem.time >= curDate) {
                                        AlarmItem alarmItemTemp = new AlarmItem();
                                        alarmItemTemp.days = 0f;
                                        alarmItemTemp.babyName = alarmItem.babyName;
                                        alarmItemTemp.bid = alarmItem.bid;
                                        alarmItemTemp.oriTime = alarmItem.oriTime;
                                        alarmItemTemp.time = alarmItem.time;
                                        alarmItemTemp.vaccName = alarmItem.vaccName;
                                        alarmItemTemp.requestCode = temp.size();
                                        alarmItemTemp.type = alarmItem.type;
                                        alarmItemTemp.intentType = alarmItem.intentType;
                                        temp.add(alarmItemTemp);

                                        // Prenatal care items get the day-of reminder and one
                                        // 1-day-before reminder, with no half-day or 3-day
                                        // entries.
                                        if (alarmItem.time - 86400000L >= curDate) {
                                            AlarmItem alarmItemTemp2 = new AlarmItem();
                                            alarmItemTemp2.days = 1f;
                                            alarmItemTemp2.babyName = alarmItem.babyName;
                                            alarmItemTemp2.bid = alarmItem.bid;
                                            alarmItemTemp2.oriTime = alarmItem.oriTime;
                                            alarmItemTemp2.time = alarmItem.time - 86400000L;
                                            alarmItemTemp2.vaccName = alarmItem.vaccName;
                                            alarmItemTemp2.requestCode = temp.size();
                                            alarmItemTemp2.type = alarmItem.type;
                                            alarmItemTemp2.intentType = alarmItem.intentType;
                                            temp.add(alarmItemTemp2);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Existing alarms are cancelled before the new list is saved and scheduled, so
                // stale reminders do not survive. When there are no babies, temp stays empty and
                // this still clears everything.
                Utils.cancelAllVaccAlarms(context);
                //配置文件保存
                BTEngine.singleton().getConfig().addAlarmItems(temp);
                try {
                    scheduleVaccAlarms(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                initialized = false;
            }
        });
    }

   
}
