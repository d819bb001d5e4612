package com.dw.btime.util;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.text.TextUtils;
import com.dw.btime.R;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.commons.ClientPhotoConfigData;
import com.dw.btime.dto.commons.SubTabInfo;
import com.dw.btime.dto.commons.TabInfoRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.dw.btime.dto.remind.UserRemindConfig;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.MsgMgr;
import com.dw.btime.engine.SpMgr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Utils {
    private static boolean workerRunning = false;
    private static Thread workerThread = null;

    public static boolean isNotifyClosed(String key) {
        UserRemindConfig config = BTEngine.singleton().getConfig().getUserRemindConfig();
        // Without a remind config or off-item list, nothing counts as closed. key must not be null
        // once the list has entries.
        if (config == null || config.getOffItems() == null) {
            return false;
        }
        ArrayList<String> offItems = config.getOffItems();
        for (int i = 0; i < offItems.size(); i++) {
            if (key.equals(offItems.get(i)))
                return true;
        }
        return false;
    }

    /**
     * 双方同时在同一个租里，并且双方都具有全部权限，并且其中有一个是创建者
     */
    public static boolean hasBothAllRightAndCreator(long babyidA, long babyidB) {
        // A missing baby on either side gives false.
        BabyMgr bm = BTEngine.singleton().getBabyMgr();
        BabyData babyA = bm.getBaby(babyidA);
        BabyData babyB = bm.getBaby(babyidB);
        if (babyA != null && babyB != null) {
            int relativeA;
            if(babyA.getRelationship() != null) {
                relativeA = babyA.getRelationship();
            } else {
                relativeA = -1;
            }

            int relativeB;
            if(babyB.getRelationship() != null) {
                relativeB = babyB.getRelationship();
            } else {
                relativeB = -1;
            }

            // A null relationship is mapped to -1 and rejects the pair, so both relationships must
            // be present and equal.
            if(relativeA == -1 || relativeB == -1) {
                return false;
            }
            //在同一个租里
            if(relativeA != relativeB) {
                return false;
            }
            //都具有完全权限
            if(getBabyRight(babyA) != 1 || getBabyRight(babyB) != 1) {
                return false;
            }
            //有创建者存在
            if(!isBabyCreator(babyidA) && !isBabyCreator(babyidB)) {
                return false;
            }
            return true;
        }
        return false;
    }


    //检查此宝宝是否是此用户创建的
    public static boolean isBabyCreator(long babyIdentifier) {
        BabyMgr bm = BTEngine.singleton().getBabyMgr();
        long uid = BTEngine.singleton().getUserMgr().getUID();
        BabyData baby = bm.getBaby(babyIdentifier);
        // A null creator never matches, so a baby without a creator is never counted as the
        // user's.
        return baby != null
                && baby.getCreator() != null
                && baby.getCreator() == uid;

    }

    //检查此宝宝是否是此用户创建的
    public static boolean isBabyCreator(BabyData baby) {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        return baby != null
                && baby.getCreator() != null
                && baby.getCreator() == uid;

    }

    //检查此宝宝是否具有全部权限
    public static boolean isBabyAllRight(BabyData baby){
        int right = getBabyRight(baby);
        return right == 1;
    }

    //检查此宝宝是否超过指定天数
    public static boolean isBabyNdaysOld(int days, BabyData baby) {
        if (baby != null && baby.getBirthday() != null) {
            long birthday = BTDateUtils.getCustomTimeInMillis(baby.getBirthday(), 0, 0, 0, 0);
            long now = BTDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
            // With both days built from the same 0,0,0,0 arguments, a baby born 10 days ago gives
            // (864000000 + 1) / 86400000 = 10, which passes for days <= 10. A null baby or
            // birthday is never old enough.
            if (((now - birthday + 1)/ 86400000L) >= days) {
                return true;
            }
        }
        return false;
    }

    //是否存在商城Tab
    public static boolean hasMallTab() {
        TabInfoRes tabInfoRes = BTEngine.singleton().getCommonMgr().getLifeTabInfoRes();
        if (tabInfoRes != null) {
            List<SubTabInfo> infoList = tabInfoRes.getList();
            if (infoList != null) {
                for (SubTabInfo info : infoList) {
                    // Only a non-null type equal to 0 counts; a missing tab list gives false.
                    if (info != null && info.getType() != null && info.getType() == 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static int getParentCode(long bid) {
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(bid);
        int role = getRelativeship(baby);
        return getRelaCode(role);
    }

    public static boolean isParentInvite(long bid) {
        // True for parent code 1 or 0, the codes isDaddy and isMommy test.
        return isDaddy(bid) || isMommy(bid);
    }

    public static boolean isDaddy(long bid) {
        return getParentCode(bid) == 1;
    }

    public static boolean isMommy(long bid) {
        return getParentCode(bid) == 0;
    }

    public static boolean isAdimin() {
        BabyMgr bm = BTEngine.singleton().getBabyMgr();
        List<BabyData> babyList = bm.getBabyList();
        if (babyList != null && babyList.size() > 0) {
            for (BabyData baby : babyList) {
                int right = Utils.getBabyRight(baby);
                // True when any baby with right 1 is not in pregnancy state; an empty or null list
                // gives false.
                if (right == 1 && !Utils.isPregnancy(baby))
                    return true;
            }
        }

        return false;
    }

    public static boolean isDuringNoDisturbPeriod() {
        Config config = BTEngine.singleton().getConfig();
        boolean isNDOn = config.isNotifyNoDisturbOn();
        Calendar tCalendar = Calendar.getInstance();

        // With no stored start (0 or less), the start defaults to 22:00.
        long startTimePos = config.getNotifyStartTime();
        if (startTimePos <= 0) {
            tCalendar.setTimeInMillis(System.currentTimeMillis());
            tCalendar.set(Calendar.HOUR_OF_DAY, 22);
            tCalendar.set(Calendar.MINUTE, 0);
        } else {
            tCalendar.setTimeInMillis(startTimePos);
        }
        int startTime = tCalendar.get(Calendar.HOUR_OF_DAY) * 60 + tCalendar.get(Calendar.MINUTE);

        tCalendar.setTimeInMillis(System.currentTimeMillis());
        int duringTime = tCalendar.get(Calendar.HOUR_OF_DAY) * 60 + tCalendar.get(Calendar.MINUTE);

        // With no stored end, the end defaults to 08:00; the added day changes only the date,
        // which is never read.
        long endTimePos = config.getNotifyEndTime();
        if (endTimePos <= 0) {
            tCalendar.setTimeInMillis(System.currentTimeMillis()
                    + 86400000L);
            tCalendar.set(Calendar.HOUR_OF_DAY, 8);
            tCalendar.set(Calendar.MINUTE, 0);
        } else {
            tCalendar.setTimeInMillis(endTimePos);
        }
        int endTime = tCalendar.get(Calendar.HOUR_OF_DAY) * 60 + tCalendar.get(Calendar.MINUTE);

        // With no-disturb off the answer is false whatever the times.
        if (isNDOn) {
            // Times are compared as minutes since midnight, and only the hour and minute of the
            // stored timestamps are read, so their dates do not matter. When the end is later than
            // the start, the window lies within one day and both ends count, e.g. 09:00–12:00 is
            // 540–720.
            if (endTime > startTime) {
                return startTime <= duringTime && endTime >= duringTime;
            } else {
                // Otherwise the window crosses midnight. With the defaults 22:00–08:00 (1320–480),
                // both 23:30 (1410) and 07:00 (420) match, but the exact start and end minutes do
                // not. An equal start and end never match.
                return endTime < startTime && (duringTime < endTime || duringTime > startTime);
            }
        } else {
            return false;
        }
    }

    public static String createNewskey(long msgGrpId, String wxOpenId) {
        // An empty openid gives just the group id, e.g. 12 -> "12"; otherwise openid "abc" gives
        // "12_abc".
        if (TextUtils.isEmpty(wxOpenId))
            return String.valueOf(msgGrpId);

        return msgGrpId + "_" + wxOpenId;
    }

    public static boolean isYunEduClass(LitClass litClas) {
        if (litClas != null && litClas.getBelong() != null) {
            // belong must be present and equal to 2; a null class or belong gives false.
            return litClas.getBelong() == 2;
        }
        return false;
    }

    public static boolean isYunEduClass(long classId) {
        LitClass cls = BTEngine.singleton().getLitClassMgr().getLitClass(classId);
        return isYunEduClass(cls);
    }

    public static boolean isCompletedStuInfo(Student student) {
        // A missing flag counts as not completed.
        if (student != null && student.getHasComplemented() != null) {
            return student.getHasComplemented();
        }
        return false;
    }

    public static boolean canPhotoQualityShow() {
        SpMgr sp = BTEngine.singleton().getSpMgr();
        List<ClientPhotoConfigData> list = null;
        if (sp != null) {
            list = sp.getPhotoConfigDatas();
        }
        // The quality choice is shown only with more than one configured entry.
        if (list != null && list.size() > 1) {
            return true;
        }
        return false;
    }

    public static int getDefaultPhotoQualityType() {
        SpMgr sp = BTEngine.singleton().getSpMgr();
        List<ClientPhotoConfigData> list = null;
        if (sp != null) {
            list = sp.getPhotoConfigDatas();
        }
        return getDefaultPhotoQualityType(list);
    }

    public static int getDefaultPhotoQualityType(List<ClientPhotoConfigData> list) {
        // The first non-null entry whose type is set and whose defaultChoice is true wins; -1 when
        // none is marked.
        if (list != null && !list.isEmpty()) {
            for (ClientPhotoConfigData data : list) {
                if (data != null && data.getType() != null
                        && data.getDefaultChoice() != null
                        && data.getDefaultChoice()) {
                    return data.getType();
                }
            }
        }
        return -1;
    }

    public static boolean hasPhotoQualityType(int type) {
        SpMgr sp = BTEngine.singleton().getSpMgr();
        List<ClientPhotoConfigData> list = null;
        if (sp != null) {
            list = sp.getPhotoConfigDatas();
        }
        return hasPhotoQualityType(list, type);
    }

    public static boolean hasPhotoQualityType(List<ClientPhotoConfigData> list, int type) {
        if (list != null && !list.isEmpty()) {
            for (ClientPhotoConfigData data : list) {
                if (data != null && data.getType() != null
                        && data.getType() == type) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getPhotoQualityTitle(int type) {
        SpMgr sp = BTEngine.singleton().getSpMgr();
        List<ClientPhotoConfigData> list = null;
        if (sp != null) {
            list = sp.getPhotoConfigDatas();
        }
        if (list != null && !list.isEmpty()) {
            // An unknown type falls back to the default entry's title. The result is "" when
            // neither is found, including when the default is -1.
            if (hasPhotoQualityType(list, type)) {
                for (ClientPhotoConfigData data : list) {
                    if (data != null && data.getType() != null
                            && data.getType() == type) {
                        return data.getTitle();
                    }
                }
            } else {
                int defType = getDefaultPhotoQualityType(list);
                for (ClientPhotoConfigData data : list) {
                    if (data != null && data.getType() != null
                            && data.getType() == defType) {
                        return data.getTitle();
                    }
                }
            }
        }
        return "";
    }

    private static long getPhotoSizeByType(int type) {
        SpMgr sp = BTEngine.singleton().getSpMgr();
        List<ClientPhotoConfigData> list = null;
        if (sp != null) {
            list = sp.getPhotoConfigDatas();
        }
        if (list != null && !list.isEmpty()) {
            for (ClientPhotoConfigData data : list) {
                if (data != null && data.getType() != null
                        && data.getType() == type) {
                    long size = 0;
                    // A missing size counts as 0, which makes getMaxPhotoSize fall back to the
                    // global limit.
                    if (data.getPhotoSize() != null) {
                        size = data.getPhotoSize();
                    }
                    return size;
                }
            }
        }
        return 0;
    }

    private static int getPhotoWidthByType(int type) {
        SpMgr sp = BTEngine.singleton().getSpMgr();
        List<ClientPhotoConfigData> list = null;
        if (sp != null) {
            list = sp.getPhotoConfigDatas();
        }
        if (list != null && !list.isEmpty()) {
            for (ClientPhotoConfigData data : list) {
                if (data != null && data.getType() != null
                        && data.getType() == type) {
                    int size = 0;
                    if (data.getPhotoWidth() != null) {
                        size = data.getPhotoWidth();
                    }
                    return size;
                }
            }
        }
        return 0;
    }

    public static long getMaxPhotoSize(int type) {
        long size = getPhotoSizeByType(type);
        // A zero or negative per-type size, including that of an unknown type, uses the global
        // config value.
        if (size <= 0) {
            size = BTEngine.singleton().getConfig().getMaxPhotoSize();
        }
        return size;
    }

    public static int getMaxPhotoWidth(int type) {
        int width = getPhotoWidthByType(type);
        // Same fallback for width.
        if (width <= 0) {
            width = BTEngine.singleton().getConfig().getMaxPhotoWidth();
        }
        return width;
    }

    /**
     * 当前宝宝是否怀孕状态
     */
    public static boolean isPregnancy(long babyIdentifier) {
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyIdentifier);
        int babyType = 0;
        // A null baby or type leaves 0, so neither isPregnancy nor isBorned is true.
        if (baby != null && baby.getBabyType() != null) {
            babyType = baby.getBabyType();
        }
        return babyType == 1;
    }

    /**
     * 当前宝宝是否怀孕状态
     */
    public static boolean isPregnancy(BabyData baby) {
        int babyType = 0;
        if (baby != null && baby.getBabyType() != null) {
            babyType = baby.getBabyType();
        }
        return babyType == 1;
    }


    /**
     * 当前宝宝是否出生状态
     */
    public static boolean isBorned(long babyIdentifier) {
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyIdentifier);
        int babyType = 0;
        if (baby != null && baby.getBabyType() != null) {
            babyType = baby.getBabyType();
        }
        return babyType == 2;
    }

    /**
     * 当前宝宝是否出生状态
     */
    public static boolean isBorned(BabyData baby) {
        int babyType = 0;
        if (baby != null && baby.getBabyType() != null) {
            babyType = baby.getBabyType();
        }
        return babyType == 2;
    }

    /**
     * Only a non-empty string can give true: null or "" returns false. Text that is not a JSON
     * array of numbers, as well as "null" or "[]", returns true.
     */
    public static boolean isEmptyList(String artilceIdString) {
        boolean ret = false;
        if (!TextUtils.isEmpty(artilceIdString)) {
            Gson gson = GsonUtil.createGson();
            ArrayList<Long> ids = null;
            try {
                // Parse errors are swallowed and leave ids null, which counts as empty.
                ids = gson.fromJson(artilceIdString, new TypeToken<ArrayList<Long>>() {
                }.getType());
            } catch (Exception e) {
            }
            if (ids == null || ids.isEmpty()) {
                ret = true;
            }
        }
        return ret;
    }

    public static int getMsgCount() {
        MsgMgr mMgr = BTEngine.singleton().getMsgMgr();
        return mMgr.getUnReadCountInAll() + mMgr.getNewsCount() + getIMMsgCount();
    }

    public static int getMsgCountWithCheck() {
        MsgMgr mMgr = BTEngine.singleton().getMsgMgr();
        // The news count is added only when this message group exists, whereas getMsgCount adds it
        // unconditionally.
        UserMsgGroupInfo systemMessage = mMgr.getUserMsgGroup(5, 3002L);
        int count = mMgr.getUnReadCountInAll() + getIMMsgCount();
        if (systemMessage != null) {
            count += mMgr.getNewsCount();
        }

        return count;
    }

    public static int getNomalMsgCount() {
        MsgMgr mMgr = BTEngine.singleton().getMsgMgr();
        return mMgr.getUnReadCountInAll();
    }

    public static int getIMMsgCount() {
        return BTEngine.singleton().getImMgr().getIMUnReadCount();
    }

    public static boolean isLetterOrDigital(String password) {
        if(TextUtils.isEmpty(password)) {
            return false;
        }

        // Whole-string match of ASCII letters and digits. Empty input is rejected above because *
        // would accept it.
        return password.matches("[0-9a-zA-Z]*");
    }

    public static void openBrowser(Context context, String url) {
        // The URL passes through addTrackIdToURL before parsing. REORDER_TO_FRONT brings an
        // existing instance of the target activity forward instead of stacking a new one.
        String addr = addTrackIdToURL(context, url);
        Uri contentUrl = Uri.parse(addr);
        Intent it = new Intent(Intent.ACTION_VIEW, contentUrl);
        it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(it);
    }

    public static boolean hasAudioPermission() {
        // A leftover test file is removed first so createNewFile starts afresh. If the file cannot
        // be created, the check fails before the microphone is touched.
        File file = new File(Config.SDCARD_DIR + "/test.pcm");
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        int bufferSize = 0;
        short[] buffer;
        DataOutputStream dos = null;
        AudioRecord mRecord = null;
        try {
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            int frequency = 8000;
            int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
            int EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;
            // Mono 16-bit PCM at 8000 Hz with the smallest buffer the device reports; a single
            // read is enough to tell whether the microphone delivers data.
            bufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, EncodingBitRate);
            mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
                    channelConfiguration, EncodingBitRate, bufferSize);
            buffer = new short[bufferSize];
            mRecord.startRecording();
            // The read blocks until samples arrive or it fails. ERROR_INVALID_OPERATION here is
            // reported as no permission.
            int result = mRecord.read(buffer, 0, bufferSize);
            if (AudioRecord.ERROR_INVALID_OPERATION == result) {
                mRecord.release();
                mRecord = null;
                return false;
            }
            mRecord.stop();
            mRecord.release();
            mRecord = null;
            dos.close();
            if (file.exists()) {
                file.delete();
            }
        } catch (Throwable t) {
            BTLog.e("AudioRecord", "Recording Failed");
            if (mRecord != null) {
                mRecord.release();
                mRecord = null;
            }
            return false;
        }
        return true;
    }

    public static float calculateMinWidth(int[] size) {
        if(size == null) {
            return 0;
        }
        // Reads size[0] and size[1], so a non-null array needs two entries. A side under 10
        // returns the flat 1280 before the ratio below could use a zero or tiny side.
        if(size[0] < 10 || size[1] < 10) {
            return 1280;
        }
        // Ratio of long side to short side, always 1 or more. From 2.5 up the result is min(long
        // side, sqrt(3145728 / ratio) * ratio, 16000): a 1000x4000 image has ratio 4 and gives
        // min(4000, 886.8 * 4 = 3547.5) = 3547.5. Below 2.5 it is 1280.
        float radio = Math.max(size[0], size[1]) / (float) Math.min(size[0], size[1]);
        if(radio >= 2.5) {
            return (float) Math.min(Math.max(size[0], size[1]),
                    Math.min(Math.sqrt(3145728 / radio) * radio, 16000.0));
        } else {
            return 1280;
        }
    }

    public static float getWidth(int[] fileSize, float targetHeight) {
        if(fileSize == null) {
            return 0;
        }
        float need;
        try {
            // This is float division, so a zero height gives Infinity or NaN rather than an
            // exception; the catch only sees an array shorter than two. Example: 400x300 at height
            // 150 gives 150 * 400 / 300 = 200.
            need = (targetHeight * fileSize[0] / fileSize[1]);
        } catch (Exception e) {
            e.printStackTrace();
            need = 0;
        }
        return need;
    }

    public static float getHeight(int[] fileSize, float targetWidth) {
        if(fileSize == null) {
            return 0;
        }
        float need;
        try {
            // Mirror of getWidth: 400x300 at width 200 gives 200 * 300 / 400 = 150. A zero width
            // gives Infinity or NaN, not 0.
            need = (targetWidth * fileSize[1] / fileSize[0]);
        } catch (Exception e) {
            e.printStackTrace();
            need = 0;
        }
        return need;
    }

    public static float getMaxRadio(ArrayList<String> picList){
        float maxRadio = 0f;
        // Blank paths are skipped; the result is 0 when no picture gives a larger ratio.
        if(picList != null && !picList.isEmpty()) {
            for (String pic : picList) {
                if(TextUtils.isEmpty(pic)) {
                    continue;
                }
                int[] size = FileDataUtils.getFileSize(pic);
                float radio = BTBitmapUtils.getRadio(size);
                if(radio > maxRadio) {
                    maxRadio = radio;
                }
            }
        }
        return maxRadio;
    }

    /**
     * type 为 1 或生日晚于当前日期时，返回预产期文字
     */
    public static String getBabyAge(Context ctx, Date birthdayDate, Date todayDate, int type) {
        String ret = "";
        if (birthdayDate == null || todayDate == null)
            return ret;

        // Type 1 or a birthday after todayDate gives the due-date text instead of an age.
        if (type == 1 || birthdayDate.getTime() > todayDate.getTime()) {
            return BTDateUtils.getDueDateString(ctx, birthdayDate, todayDate, false, false);
        } else {
            // Both dates go through getCustomTimeInMillis with the same 0,0,0,0 arguments, so the
            // fields below are compared day against day.
            long birthday = DateUtils.getCustomTimeInMillis(birthdayDate, 0, 0, 0, 0);
            Calendar b_c = Calendar.getInstance();
            b_c.setTimeInMillis(birthday);

            long now = DateUtils.getCustomTimeInMillis(todayDate, 0, 0, 0, 0);
            Calendar n_c = Calendar.getInstance();
            n_c.setTimeInMillis(now);

            int day = n_c.get(Calendar.DAY_OF_MONTH) - b_c.get(Calendar.DAY_OF_MONTH);
            int m_ys = n_c.get(Calendar.MONTH) - b_c.get(Calendar.MONTH);
            int y_ys = n_c.get(Calendar.YEAR) - b_c.get(Calendar.YEAR);
            // A negative day difference borrows a month, and the day count then comes from the
            // length of the month before today. Born Jan 20, today Mar 5 gives 1 month and (28 -
            // 20) + 5 = 13 days in a 28-day February. If the birth day is on or after that month's
            // last day, as for Jan 31 to Mar 1, the day count is just that month's day of month
            // (1).
            if (day < 0) {
                m_ys = m_ys - 1;
                n_c.add(Calendar.MONTH, -1);
                if (n_c.getActualMaximum(Calendar.DAY_OF_MONTH) > b_c.get(Calendar.DAY_OF_MONTH)) {
                    day = (n_c.getActualMaximum(Calendar.DAY_OF_MONTH) - b_c.get(Calendar.DAY_OF_MONTH))
                            + n_c.get(Calendar.DAY_OF_MONTH);
                } else {
                    day = n_c.get(Calendar.DAY_OF_MONTH);
                }
            }
            // A negative month difference borrows a year. Adding 12 and taking % 12 keeps it in
            // 0..11, e.g. Nov to Feb gives -9 -> 3 months and one year fewer. A borrow from the
            // day step can reach -12, which becomes 0.
            if (m_ys < 0) {
                m_ys = 12 + m_ys;
                m_ys = m_ys % 12;
                y_ys = y_ys - 1;
            }
            // Two years or more show only the year count, with a different string from 6 months
            // on. Exactly one year shows years and months, or years alone at 0 months.
            if (y_ys > 1) {
                if (m_ys >= 6) {
                    ret = ctx.getResources().getString(R.string.str_forum_topic_detail_baby_age_4,
                            y_ys);
                } else {
                    ret = ctx.getResources().getString(R.string.str_forum_topic_detail_baby_age_3,
                            y_ys);
                }
            } else {
                if (y_ys > 0) {
                    if (m_ys > 0) {
                        ret = ctx.getResources().getString(
                                R.string.str_forum_topic_detail_baby_age_month, y_ys, m_ys);
                    } else {
                        ret = ctx.getResources().getString(
                                R.string.str_forum_topic_detail_baby_age_3, y_ys);
                    }
                } else {
                    if (m_ys > 0) {
                        ret = ctx.getResources().getString(R.string.str_forum_topic_detail_baby_age_2,
                                m_ys);
                    } else {
                        // Under one month the day is shown 1-based, so the birth day itself is day
                        // 1.
                        ret = ctx.getResources().getString(R.string.str_forum_topic_detail_baby_age_1,
                                (day + 1));
                    }
                }
            }
        }
        return ret;
    }

    /**
     * type 为 1 或生日晚于当前时间时，返回社区推荐用户的日期文字
     */
    public static String getCommunityBabyAge(Context ctx, Date infantbirthday, int type) {
        String detail = "";
        if (infantbirthday == null)
            return detail;
        // Same breakdown and strings as getBabyAge, measured against the current date instead of a
        // passed one.
        if (type == 1 || infantbirthday.getTime() > System.currentTimeMillis()) {
            return BTDateUtils.getCommunityRecommUserDateString(ctx, infantbirthday, null, false, false);
        } else {
            long birthday = DateUtils.getCustomTimeInMillis(infantbirthday, 0, 0, 0, 0);
            Calendar b_c = Calendar.getInstance();
            b_c.setTimeInMillis(birthday);

            long nowTimeMillis = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
            Calendar n_c = Calendar.getInstance();
            n_c.setTimeInMillis(nowTimeMillis);

            int day = n_c.get(Calendar.DAY_OF_MONTH) - b_c.get(Calendar.DAY_OF_MONTH);
            int m_ys = n_c.get(Calendar.MONTH) - b_c.get(Calendar.MONTH);
            int y_ys = n_c.get(Calendar.YEAR) - b_c.get(Calendar.YEAR);
            if (day < 0) {
                m_ys = m_ys - 1;
                n_c.add(Calendar.MONTH, -1);
                if (n_c.getActualMaximum(Calendar.DAY_OF_MONTH) > b_c.get(Calendar.DAY_OF_MONTH)) {
                    day = (n_c.getActualMaximum(Calendar.DAY_OF_MONTH) - b_c.get(Calendar.DAY_OF_MONTH))
                            + n_c.get(Calendar.DAY_OF_MONTH);
                } else {
                    day = n_c.get(Calendar.DAY_OF_MONTH);
                }
            }
            if (m_ys < 0) {
                m_ys = 12 + m_ys;
                m_ys = m_ys % 12;
                y_ys = y_ys - 1;
            }
            if (y_ys > 1) {
                if (m_ys >= 6) {
                    detail = ctx.getResources().getString(R.string.str_forum_topic_detail_baby_age_4,
                            y_ys);
                } else {
                    detail = ctx.getResources().getString(R.string.str_forum_topic_detail_baby_age_3,
                            y_ys);
                }
            } else {
                if (y_ys > 0) {
                    if (m_ys > 0) {
                        detail = ctx.getResources().getString(
                                R.string.str_forum_topic_detail_baby_age_month, y_ys, m_ys);
                    } else {
                        detail = ctx.getResources().getString(
                                R.string.str_forum_topic_detail_baby_age_3, y_ys);
                    }
                } else {
                    if (m_ys > 0) {
                        detail = ctx.getResources().getString(R.string.str_forum_topic_detail_baby_age_2,
                                m_ys);
                    } else {
                        detail = ctx.getResources().getString(R.string.str_forum_topic_detail_baby_age_1,
                                (day + 1));
                    }
                }
            }
        }
        return detail;
    }
}
