package com.dw.btime.util;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.widget.TextView;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.dto.remind.UserRemindConfig;
import com.dw.btime.dto.user.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.UserMgr;
import com.dw.btime.engine.dao.ext.IMServiceMsgDao;
import com.dw.btime.engine.dao.ext.IMServiceMsgV1Dao;
import com.dw.btime.engine.dao.ext.IMUsualContactDao;
import com.dw.btime.engine.dao.ext.IMUsualContactV1Dao;
import com.dw.btime.im.struct.IMServiceMessage;
import com.dw.btime.im.struct.IMUsualContact;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.module.qbb_fun.utils.DeviceInfoUtils;
import com.dw.btime.view.BTURLSpan;
import com.dw.btime.view.dialog.BTDialog;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Utils {
    private static boolean initialized = false;
    private static Thread avatarUploadThread = null;

    /**
     * Moves every stored service message into the V1 table. A null or empty old table counts as
     * already migrated, so it is cleared and dropped and true is returned. Null rows are skipped.
     */
    private static boolean migrateServiceMessages() {
        List<IMServiceMessage> oldMessages = IMServiceMsgDao.Instance().queryAll();
        if (oldMessages == null || oldMessages.isEmpty()) {
            IMServiceMsgDao.Instance().deleteAll();
            IMServiceMsgDao.Instance().dropTable();
            return true;
        }
        List<IMServiceMessageV1> newMessages = new ArrayList<IMServiceMessageV1>();
        IMServiceMessageV1 newMessage;
        for (IMServiceMessage oldMessage : oldMessages) {
            if (oldMessage == null) {
                continue;
            }
            newMessage = new IMServiceMessageV1();
            newMessage.setLocal(oldMessage.getLocal());
            newMessage.setToUid(oldMessage.getToUid());
            newMessage.setUpdateState(oldMessage.getUpdateState());
            newMessage.setType(oldMessage.getType());
            newMessage.setMsgId(oldMessage.getMsgId());
            newMessage.setContent(oldMessage.getContent());
            newMessage.setAudioPlayState(oldMessage.getAudioPlayState());
            newMessage.setConvertType(oldMessage.getConvertType());
            newMessage.setCreateDate(oldMessage.getCreateDate());
            newMessage.setFromUid(oldMessage.getFromUid());
            newMessage.setLocalId(oldMessage.getLocalId());
            newMessage.setSend(oldMessage.getSend());
            newMessage.setTimeStatus(oldMessage.getTimeStatus());
            // The old status field maps onto sendStatus in V1; every other field keeps its name.
            newMessage.setSendStatus(oldMessage.getStatus());
            newMessage.setDirection(oldMessage.getDirection());
            newMessage.setServiceType(oldMessage.getServiceType());
            newMessages.add(newMessage);
        }
        int result = IMServiceMsgV1Dao.Instance().insertList(newMessages);
        // The old table is emptied and dropped only after the insert reports rows. If the insert
        // fails, the old data stays in place and a later call can try again.
        if (result > 0) {
            IMServiceMsgDao.Instance().deleteAll();
            IMServiceMsgDao.Instance().dropTable();
        }
        return result > 0;
    }

    /**
     * Same migration for usual contacts. A null or empty old table is dropped and counts as
     * success, null rows are skipped, and the old table goes only after rows are inserted.
     */
    private static boolean migrateUsualContacts() {
        List<IMUsualContact> oldContacts = IMUsualContactDao.Instance().queryAll();
        if (oldContacts == null || oldContacts.isEmpty()) {
            IMUsualContactDao.Instance().deleteAll();
            IMUsualContactDao.Instance().dropTable();
            return true;
        }
        List<IMUsualContactV1> newContacts = new ArrayList<IMUsualContactV1>();
        IMUsualContactV1 newContact;
        for (IMUsualContact oldContact : oldContacts) {
            if (oldContact == null) {
                continue;
            }
            newContact = new IMUsualContactV1();
            newContact.uid = oldContact.uid;
            newContact.addTime = oldContact.addTime;
            newContact.avatar = oldContact.avatar;
            newContact.isService = oldContact.isService;
            newContact.nickname = oldContact.nickname;
            newContact.relative = oldContact.relative;
            newContact.updateTime = oldContact.updateTime;
            newContacts.add(newContact);
        }
        int result = IMUsualContactV1Dao.Instance().insertList(newContacts);
        // Dropping before a successful insert would lose the contacts, so the result check comes
        // first.
        if (result > 0) {
            IMUsualContactDao.Instance().deleteAll();
            IMUsualContactDao.Instance().dropTable();
        }
        return result > 0;
    }

    /**
     * Finds this process by matching its pid. It returns null when the list is null, nothing
     * matches, or the lookup throws.
     */
    public static String getProcessName(Context context) {
        try {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> runningProcList = am.getRunningAppProcesses();
            if (runningProcList == null) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo runningProcInfo : runningProcList) {
                if (runningProcInfo.pid == android.os.Process.myPid()) {
                    return runningProcInfo.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when babyId is in the user's off list. A missing config or list means false.
     */
    public static boolean isBabyDisturb(long babyId) {
        UserRemindConfig userRemindConfig = BTEngine.singleton().getConfig().getUserRemindConfig();
        if (userRemindConfig != null) {
            ArrayList<Long> dndBids = userRemindConfig.getOffBabies();
            if(dndBids == null) {
                return false;
            }

            for(Long bid: dndBids){
                // Comparing Long with long unboxes the element, so values are compared rather than
                // references. The null check comes first so that unboxing cannot throw.
                if(bid != null && bid == babyId){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same check as isBabyDisturb, but against the list of classes that are switched off.
     */
    public static boolean isClassDisturb(long classId) {
        UserRemindConfig userRemindConfig = BTEngine.singleton().getConfig().getUserRemindConfig();
        if (userRemindConfig != null) {
            ArrayList<Long> dndBids = userRemindConfig.getOffLitClasses();
            if(dndBids == null) {
                return false;
            }

            for(Long bid: dndBids){
                if(bid != null && bid == classId){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Listeners are matched by the action string, so these strings must match the registered keys
     * exactly.
     */
    public static void sendUserRemindChangedAction() {
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("action_user_remind_change", msg);
    }

    public static void sendFontChange() {
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("action_is_font_change", msg);
    }

    /**
     * Starts at most one upload thread at a time. The call is ignored for an empty path, a file
     * that does not exist, or while an earlier thread is still recorded.
     */
    public static void uploadAvatarAsyn(final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File f = new File(path);
        if(!f.exists()){
            return;
        }
        if (avatarUploadThread != null) {
            return;
        }
        avatarUploadThread = new Thread("uploadAvatarThread") {
            @Override
            public void run() {
                BTEngine.singleton().getUserMgr().uploadHead(path, new UserMgr.FileUploadListener() {
                    @Override
                    public void onFileUpload(int errCode, int error, FileData fileData) {
                        if (ErrorCode.isOK(errCode) &&
                                fileData != null) {
                            String avatarString = GsonUtil.createGson().toJson(fileData);
                            UserData ud = new UserData();
                            ud.setUID(BTEngine.singleton().getUserMgr().getUID());
                            ud.setAvatar(avatarString);
                            BTEngine.singleton().getUserMgr().updateProFile(ud, false, 0);
                        }
                        // The local file is deleted whether the upload succeeded or not.
                        BTFileUtils.deleteFile(path);
                    }
                });
                // Cleared once uploadHead returns, so a later call can start a new thread.
                avatarUploadThread = null;
            }
        };
        avatarUploadThread.start();
    }

    /**
     * Returns the value of the first query pair that contains name. It returns null when either
     * argument is empty, there is no '?', or nothing follows it. It returns "" when no pair
     * contains name. Example: "a?id=5&x=1" with "id" gives "5".
     */
    public static String getValueByName(String urlString, String name) {
        if (TextUtils.isEmpty(urlString) || TextUtils.isEmpty(name)) {
            return null;
        }
        String ret = "";
        int index = urlString.indexOf("?");
        if (index < 0) {
            return null;
        }
        String parameters = urlString.substring(index + 1);
        if (TextUtils.isEmpty(parameters)) {
            return null;
        }
        String[] array = parameters.split("&");
        if (array.length > 0) {
            for (String s : array) {
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                // Matching uses contains, so name can sit anywhere in the pair. Only the text
                // "name=" is stripped from the pair that matched.
                if (s.contains(name)) {
                    ret = s.replace(name + "=", "");
                    break;
                }
            }
        }
        return ret;
    }

    public static boolean hasBaby() {
        List<BabyData> babys = BTEngine.singleton().getBabyMgr().getBabyList();
        return babys != null && !babys.isEmpty();
    }

    public static boolean isOperator() {
        return false;
    }

    public static void setOperator(boolean flag) {
        BTEngine.singleton().getConfig().setOperator(flag);
    }

    public static String getPinyin(Context context, String text) {
        String p = null;
        try {
            p = BTPinyinUtils.getInstance(context).getPinyin(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p;
    }

    /**
     * Returns {start, end} of the keyword match in text. It returns {-1, -1} when nothing matches
     * or the lookup throws.
     */
    public static int[] getHanyuIndexFromPinyin(Context context,
                                                String text, String keyword) {
        int[] index = {-1, -1};
        BTPinyinUtils.MatchedResult result = null;
        try {
            result = BTPinyinUtils.getInstance(context).getMatchedResult(text, keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null) {
            index[0] = result.start;
            index[1] = result.end;
        }
        return index;
    }

    /**
     * Returns one entry per line of errorInfo, or null for empty input.
     */
    public static String[] splitCouponErrorInfo(String errorInfo) {
        if (TextUtils.isEmpty(errorInfo)) {
            return null;
        }
        String[] info = null;
        try {
            info = errorInfo.split("\n");
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, and the user still has to place
     * the call. Failures such as having no dialer are printed and swallowed.
     */
    public static void call(Context context, String phoneNum) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On confirm, the listener runs first and then 4G playback is remembered as allowed. The
     * download dialog below does not save that flag.
     */
    public static void showPlayVideoNotInWifiDlg(android.app.Activity activity,
                                                 final OnCheckVideoPlayListener videoListener) {
        BTDialog.showCommonDialog(activity, R.string.str_flow_prompt,
                R.string.str_play_video_in_not_wifi_tip,
                R.layout.bt_custom_hdialog, true,
                R.string.str_continue_play, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (videoListener != null) {
                            videoListener.goPlayVideo();
                        }
                        BTEngine.singleton().getCommonMgr().setAllowPlayVideoIn4G(true);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    public static void showDownloadVideoNotInWifiDlg(BaseActivity activity,
                                                     final OnCheckVideoPlayListener videoListener) {
        BTDialog.showCommonDialog(activity, R.string.str_flow_prompt,
                R.string.str_download_video_in_not_wifi_tip,
                R.layout.bt_custom_hdialog, true,
                R.string.str_continue, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (videoListener != null) {
                            videoListener.goPlayVideo();
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }


    public interface OnCheckVideoPlayListener {
        void goPlayVideo();
    }

    public static void pauseMusicService() {
        BTEngine.singleton().getBroadcastMgr().sendPauseMusicService();
    }


    /**
     * Integer division truncates, so anything below 51 * 1024 * 1024 of the reported figure counts
     * as low.
     */
    public static boolean isLowSDAvailableStore() {
        return (StorageUtils.getSDAvailableStore() / (1024 * 1024)) <= 50;
    }

    public static void showLowSDStorePrompt(Context context) {
        BTDialog.showCommonDialog(context, R.string.str_prompt,
                R.string.str_timeline_sdcard_no_space, R.layout.bt_custom_hdialog, true,
                R.string.growth_input_tip2_nid, 0, null);
    }

    /**
     * A null file or null duration counts as 0, so it is treated as short. When the duration is
     * short this also shows a tip before returning true.
     */
    public static boolean isVideoDurationShort(android.app.Activity activity, FileData data) {
        long v = 0;
        if (data != null && data.getDuration() != null) {
            v = data.getDuration();
        }

        if (v < 5000) {
            CommonUI.showTipInfo(activity, R.string.str_bcamera_video_short_prompt);
            return true;
        }
        return false;
    }

    /**
     * Reads the overlay index from app info. It falls back to 0 when the key is missing or its
     * value is not an integer, and a null value also ends in the caught exception.
     */
    public static int getOverlayIndex() {
        int overlayIndex = 0;
        HashMap<String, String> appInfo = BtimeSwitcher.getAppInfo();
        if (appInfo != null && appInfo.containsKey("guide_overlay_index")) {
            String sidx = appInfo.get("guide_overlay_index");
            try {
                overlayIndex = Integer.valueOf(sidx);
            } catch (Exception ignore) {
            }
        }
        return overlayIndex;
    }

    /**
     * Receivers read the ids from the message's data bundle under the keys "id" and "actId".
     */
    public static void sendActUpdateAfterBCamera(long id, long actId) {
        Message msg = Message.obtain();
        Bundle bundle = msg.getData();
        bundle.putLong("id", id);
        bundle.putLong("actId", actId);
        BTEngine.singleton().getMessageLooper().sendMessage("update_activity_after_bcamera", msg);
    }
    /**
     * Returns the first item whose type equals contentType. Null items and items with a null type
     * are skipped, and null is returned when nothing matches.
     */
    public static HomeWorkSubmitDataItem getHomeworkSubmitDataItem(List<HomeWorkSubmitDataItem> list, int contentType) {
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                HomeWorkSubmitDataItem item = list.get(i);
                if (item != null && item.getType() != null && item.getType() == contentType)
                    return item;
            }
        }
        return null;
    }

    /**
     * Counts items of contentType under the same rules, so a null list gives 0.
     */
    public static int getHomeworkSubmitItemCount(List<HomeWorkSubmitDataItem> list, int contentType) {
        int count = 0;
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                HomeWorkSubmitDataItem item = list.get(i);
                if (item != null && item.getType() != null && item.getType() == contentType)
                    count++;
            }
        }
        return count;
    }


    /**
     * Puts a space after the 4th, 8th and 12th characters only. For example, "1234567890123456"
     * becomes "1234 5678 9012 3456". A 12-character input ends with a space, and anything past the
     * 16th character stays unspaced.
     */
    public static String formatCard(String number) {
        if (TextUtils.isEmpty(number)) return number;
        try {
            char[] cs = number.toCharArray();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < cs.length; i++) {
                builder.append(cs[i]);
                if (i == 3 || i == 7 || i == 11) {
                    builder.append(" ");
                }
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static class ErrorTpye {
        public static final int ERROR_VIDEO_LOG = 302;
        public static final int ERROR_LOG = 301;
        public static final int ERROR_MD5 = 20098;
        public static final int ERROR_CRASH = 20010;
        public static final int ERROR_NETWORK_PING_LOG=20099;
        public static final int ERROR_NETWORK_TRACERT_LOG=20100;
        public static final int ERROR_UPLOAD_LOG=20002;
    }

    public static final class NotificationType {
        public static final int NOTI_ACT_FAIL = 1000;
        public static final int NOTI_GROW_ACT = 1001;
    }

    public static void sendTcpLogToServer(final String logPath, final String zipPath, final String type) {

    }

    public static void reportToBugly(final String msg){

    }

    public static class WechatExtData {
        public int what;
        public long tid;
        public long oid;
        public String url;
        public long wechatTag;
        public String logTrackInfo;

        public WechatExtData(int what, long tid, long oid, String url, String logTrackInfo) {
            this.what = what;
            this.tid = tid;
            this.oid = oid;
            this.url = url;
            this.logTrackInfo = logTrackInfo;
        }
    }

    public static class AlarmType {
        public static final int VACCINE = 0;
        public static final int BIRTHDAY = 1;
        public static final int LUNAR_BIRTHDAY = 2;
        public static final int HUNDRED_DAY = 3;
        public static final int THIRTY_DAY = 4;
        public static final int PRENATAL_CARE = 5;
        public static final int MALL_NOTICE = 6;
    }

    public static class SnsState {
        public static final int UNBIND = 1;
        public static final int BINDED = 2;
        public static final int OVER = 3;
    }

    /**
     * Huawei and Vivo get variant 1, while Samsung, Oppo and Meizu get variant 2. The first branch
     * wins if more than one check is true. The two methods below follow the same mapping.
     */
    public static int getParentingEvaluationBg() {
        int resId = R.drawable.bg_parent_evaluation;
        if (DeviceInfoUtils.isHuawei() || DeviceInfoUtils.isVivo()) {
            resId = R.drawable.bg_parent_evaluation1;
        } else if (DeviceInfoUtils.isSamsung() || DeviceInfoUtils.isOppo() || DeviceInfoUtils.isMeizu()) {
            resId = R.drawable.bg_parent_evaluation2;
        }
        return resId;
    }

    public static int getParentingHeadBg() {
        int resId = R.drawable.parenting_cover;
        if (DeviceInfoUtils.isHuawei() || DeviceInfoUtils.isVivo()) {
            resId = R.drawable.parenting_cover1;
        } else if (DeviceInfoUtils.isSamsung() || DeviceInfoUtils.isOppo() || DeviceInfoUtils.isMeizu()) {
            resId = R.drawable.parenting_cover2;
        }
        return resId;
    }


    public static int getEvaluationListBg() {
        int resId = R.drawable.bg_evaluation_list_top;
        if (DeviceInfoUtils.isHuawei() || DeviceInfoUtils.isVivo()) {
            resId = R.drawable.bg_evaluation_list_top1;
        } else if (DeviceInfoUtils.isSamsung() || DeviceInfoUtils.isOppo() || DeviceInfoUtils.isMeizu()) {
            resId = R.drawable.bg_evaluation_list_top2;
        }
        return resId;
    }
    public static void showMusicBarLoading() {
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("chapter_show_loading", msg);
    }

    public static void hideMusicBarLoading() {
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("chapter_hide_loading", msg);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity.
     */
    public static void backHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }

    public static boolean isOriQualityType(final int original) {
        return 3 == original;
    }

    public static void sendRefreshFtActList() {
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("refresh_ft_activity_list", msg);
    }

    public static void sendWifiTo4GAction() {
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("wifi_change_4g", msg);
    }

    public static void send4GToWifiAction() {
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("4g_change_wifi", msg);
    }

    /**
     * Gives mm:ss for 0 to 3599 seconds, each part zero-padded to two digits. For example, 125
     * gives "02:05".
     */
    public static String formatAudioTime(long seconds) {
        String minute = null;
        String second = null;
        if (seconds < 10) {
            minute = "00";
            second = "0" + seconds;
        } else if (seconds >= 10 && seconds < 60) {
            minute = "00";
            second = seconds + "";
        } else if (seconds >= 60) {
            long minuteInt = seconds / 60;
            long secondInt = seconds % 60;
            if (minuteInt < 10) {
                minute = "0" + minuteInt;
            } else if (minuteInt >= 10 && minuteInt < 60) {
                minute = minuteInt + "";
            }

            if (secondInt < 10) {
                second = "0" + secondInt;
            } else if (secondInt >= 10 && secondInt < 60) {
                second = secondInt + "";
            }
        }

        return minute + ":" + second;
    }


    /**
     * Appends hundredths to formatAudioTime. Zero or negative input gives "00:00.00". For example,
     * 65432 gives "01:05.43".
     */
    public static String formatAudioTimeMs(long milliseconds){
        if(milliseconds <= 0){
            return "00:00.00";
        }
        long seconds = milliseconds / 1000;
        // The remainder is divided by 10, so the fraction is in hundredths, 0 to 99, and later
        // padded to two digits.
        long ms = (milliseconds % 1000) / 10;
        String msString = null;
        if(ms < 10){
            msString = "0"+ ms;
        }else{
            msString = String.valueOf(ms);
        }

        return formatAudioTime(seconds)+"."+msString;
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss once there is at least one hour. A negative
     * duration gives "".
     */
    public static String getDurationString(long duration) {
        String result = "";
        if (duration >= 0) {
            // Adding 500 rounds to the nearest second. For example, 59500 becomes 60 and prints
            // "01:00", and 3725499 becomes 3725 and prints "01:02:05".
            duration = (duration + 500)/1000;
            long hour = duration / 3600;
            long minute = (duration % 3600) / 60;
            long second = duration % 60;

            result = hour > 0 ?
                    String.format(Locale.getDefault(),"%02d:%02d:%02d", hour, minute, second):
                    String.format(Locale.getDefault(),"%02d:%02d", minute, second);
        }
        return result;
    }

    public static void sendUpdateVaccTip() {
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("action_update_vacc_tip", msg);
    }


    /**
     * Swaps every URLSpan in the view's text for a BTURLSpan with the given colour, keeping the
     * same range and URL. The text is copied into a new SpannableString and set back on the view
     * at the end.
     */
    public static void replaceWithBTURLSpan(TextView view, int color) {
        if (view != null && view.getText() != null) {
            Spannable spannable = new SpannableString(view.getText());
            URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
            if (urlSpans != null && urlSpans.length > 0) {
                for (URLSpan u : urlSpans) {
                    if (u != null) {
                        try {
                            // Start and end must be read before removeSpan, because a removed span
                            // no longer reports its range.
                            int start = spannable.getSpanStart(u);
                            int end = spannable.getSpanEnd(u);
                            spannable.removeSpan(u);
                            BTURLSpan btUrlSpan = new BTURLSpan(u.getURL(), color);
                            spannable.setSpan(btUrlSpan, start, end, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            view.setText(spannable);
        }
    }

    public static class LatLong implements Serializable {
        private static final long serialVersionUID = 1L;
        public double latitude;
        public double longitude;

        public LatLong() {

        }
        public LatLong(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

    }

    public static class RecommandType {
        public static final int TYPE_SMS = 1001;
        public static final int TYPE_QQ = 105;
        public static final int TYPE_QQZONE = 104;
        public static final int TYPE_WCHAT_TIMELINE = 103;
        public static final int TYPE_WCHAT = 102;
        public static final int TYPE_TENCENT = 101;
        public static final int TYPE_SINA = 100;
        public static final int TYPE_NONE = 0;
    }

    // Caps the value by the first limit, then by the second.
    private static int clamp(int x, int firstLimit, int secondLimit) {
        if (x >= firstLimit) {
            x = firstLimit;
        }
        // The result is the smallest of the three values, e.g. clamp(15, 10, 20) gives 10 and
        // clamp(15, 10, 8) gives 8.
        return x >= secondLimit ? secondLimit : x;
    }

    public static String generateEventMainQbb6Url() {
        return "qbb6url://module?module=event";

    }

    /**
     * Maps quality 3 to "1", 1 to "3" and 2 to "2", and anything else to "0". 3 is also the value
     * isOriQualityType accepts.
     */
    public static String getQualityLogType(final int quality) {
        if (quality == 3) {
            return "1";
        } else if (quality == 1) {
            return "3";
        } else if (quality == 2) {
            return "2";
        }
        return "0";
    }

}
