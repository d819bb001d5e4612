/*
 * Drives music playback on a bound hardware device through the engine's HdMgr messaging. Callers
 * either push a playlist or album (the sendBBMusic methods) or send a control action (pre, next,
 * play, pause). Each send records pending "ready" state and keeps the returned request id. Replies
 * arrive through the three message-looper receivers registered in the constructor.
 * handleDeviceStatus and handleAlbumPush match them against those ids, promote the ready state to
 * current state, store it in HdMgr and notify registered observers. A nonzero request id blocks
 * further sends of its kind until a reply, a timeout or resetRequestFlags clears it. Play modes 4
 * and 5 block all sends and prompt the user instead.
 */
package com.dw.btime.hardware.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.NetWorkUtils;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.im.AISAlbumPushData;
import com.dw.btime.dto.hardware.im.AISAudioData;
import com.dw.btime.dto.hardware.im.AISAudioPushData;
import com.dw.btime.dto.hardware.im.AISBaseAudioData;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.dto.hardware.im.AISPlayActionPushData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.HdMgr;
import com.dw.btime.hardware.HdNightLightActivity;
import com.dw.btime.hardware.HdSleepActivity;
import com.dw.btime.hardware.utils.HDUtils;
import com.dw.btime.module.uiframe.ActivityStack;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicItemFactory;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.BTDialogHd;

import java.util.ArrayList;
import java.util.List;

public class HdMusicController {

    /**
     * Id of the outstanding set-play-mode request, or 0 when none is pending; handleDeviceStatus
     * treats a reply with this id as a successful send.
     */
    private int setPlayModeRequestId = 0;
    /**
     * Id of the outstanding control action; while it is above 0, pre, next, play and pause drop
     * their calls outside idle play mode.
     */
    private int playActionRequestId = 0;
    /**
     * Id of the last list-info request; handleAlbumPush notifies observers when a reply carries
     * this id.
     */
    private int listInfoRequestId = 0;

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static HdMusicController instance;
    /**
     * Set by init; used for toasts in sendBBMusicAll and the timeout listener, which skips its
     * toasts while it is null.
     */
    private Context context;

    //准备要播放的playmode
    private int readyPlayMode;
    //准备要播放的music
    private long readyMusicId;
    //准备要播放的music列表
    private List<BBMusicItem> readyMusicItems;
    //设备的playStatus
    private int readyPlayStatus;

    //当前真机的playmode
    private int curPlayMode;
    //当前真机的music
    private long curMusicId;
    //当前真机的播放状态
    private int curPlayStatus;
    //当前真机要播放的music列表
    private List<BBMusicItem> curMusicItems;
    //当前绑定宝宝的硬件信息
    private long hdUid;

    //准备要播放的album
    private long readyAlbumId;
    //当前真机的album
    private long curAlbumId;
    /**
     * One push object reused by every control action; only its aid and ctrl are overwritten before
     * each send.
     */
    private AISPlayActionPushData playActionData;
    //监听状态变化的界面
    private List<OnStateChangeObserver> stateObservers;
    //监听音乐发送状态
    private List<OnSendStatusObserver> sendStatusObservers;

    /**
     * The first call builds the instance, and the constructor wires message handling, so nothing
     * is received until some caller has asked for the instance.
     */
    public static HdMusicController getInstance() {
        if (instance == null) {
            instance = new HdMusicController();
        }
        return instance;
    }

    /**
     * Every instance built here registers its own three listeners with the engine's message
     * looper; unRegister removes the same three by key.
     */
    public HdMusicController() {
        BTEngine.singleton().getMessageLooper().registerReceiver("im_ais_msg", mOnMessageListener);
        BTEngine.singleton().getMessageLooper().registerReceiver("im_ais_time_out_msg", mTimeOutMessageListener);
        BTEngine.singleton().getMessageLooper().registerReceiver("im_ais_status", statusListener);
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Clears both pending request ids; the control-action id is cleared only after the 250 ms
     * delay in resetRequestFlags.
     */
    public void initRequestId() {
        resetRequestFlags();
    }

    /**
     * Removes the send-status observers but keeps the list object for later registrations.
     */
    public void clearSendStatusObservers() {
        if (sendStatusObservers != null) {
            sendStatusObservers.clear();
        }
    }

    /**
     * In idle play mode this resends the whole current playlist starting at curMusicId instead of
     * sending a control action. Otherwise it is dropped while a control request is pending or
     * while mode 4 or 5 is active, and it then sends control code 4 with the current music id.
     */
    public void pre() {
        if (HDUtils.isIdlePlayMode(hdUid)) {
            resend(curMusicId);
            return;
        }
        if (playActionRequestId > 0) {
            return;
        }

        if (!isCanSendAlbum()) {
            return;
        }

        if (playActionData == null) {
            playActionData = new AISPlayActionPushData(4, curMusicId);
        } else {
            playActionData.setAid(curMusicId);
            playActionData.setCtrl(4);
        }
        String json = GsonUtil.createGsonWithoutFormat().toJson(playActionData);
        playActionRequestId = BTEngine.singleton().getHdMgr().sendPlayAction(hdUid, json);
    }

    /**
     * In idle play mode the following playlist item is resent as the start track, wrapping around.
     * For example, with list [a, b, c] and c current, index 2 becomes (2 + 1) % 3 = 0, so a is
     * sent. When the current id is not in the list, curMusicId is resent. Outside idle mode this
     * sends control code 5.
     */
    public void next() {
        if (HDUtils.isIdlePlayMode(hdUid)) {
            long musicId = curMusicId;
            BBMusicItem bbMusicItem = getNextMusicItem();
            if (bbMusicItem != null) {
                musicId = bbMusicItem.musicId;
            }
            resend(musicId);
            return;
        }
        if (playActionRequestId > 0) {
            return;
        }
        if (!isCanSendAlbum()) {
            return;
        }
        if (playActionData == null) {
            playActionData = new AISPlayActionPushData(5, curMusicId);
        } else {
            playActionData.setAid(curMusicId);
            playActionData.setCtrl(5);
        }
        String json = GsonUtil.createGsonWithoutFormat().toJson(playActionData);
        playActionRequestId = BTEngine.singleton().getHdMgr().sendPlayAction(hdUid, json);
    }

    /**
     * In idle play mode the argument is ignored and curMusicId is resent. Otherwise readyMusicId
     * takes curMusicId when musicId is -1, while the push carries musicId exactly as passed, with
     * control code 1.
     */
    public void play(long musicId) {
        if (HDUtils.isIdlePlayMode(hdUid)) {
            resend(curMusicId);
            return;
        }

        if (playActionRequestId > 0) {
            return;
        }
        if (!isCanSendAlbum()) {
            return;
        }
        if (musicId == -1) {
            readyMusicId = curMusicId;
        } else {
            readyMusicId = musicId;
        }
        if (playActionData == null) {
            playActionData = new AISPlayActionPushData(1, musicId);
        } else {
            playActionData.setAid(musicId);
            playActionData.setCtrl(1);
        }
        String json = GsonUtil.createGsonWithoutFormat().toJson(playActionData);
        playActionRequestId = BTEngine.singleton().getHdMgr().sendPlayAction(hdUid, json);
    }

    /**
     * Same guards as pre, sending control code 3 with the current music id.
     */
    public void pause() {
        if (HDUtils.isIdlePlayMode(hdUid)) {
            resend(curMusicId);
            return;
        }

        if (playActionRequestId > 0) {
            return;
        }
        if (!isCanSendAlbum()) {
            return;
        }
        if (playActionData == null) {
            playActionData = new AISPlayActionPushData(3, curMusicId);
        } else {
            playActionData.setAid(curMusicId);
            playActionData.setCtrl(3);
        }
        String json = GsonUtil.createGsonWithoutFormat().toJson(playActionData);
        playActionRequestId = BTEngine.singleton().getHdMgr().sendPlayAction(hdUid, json);
    }


    /**
     * 空闲播放模式下重新发送歌单
     */
    public void resend(long musicId) {
        // Refreshes the play mode from the value HdMgr stores for this device, then resends the
        // current list. A nonzero curAlbumId makes sendBBMusicAll push only the album id, without
        // a list.
        curPlayMode = BTEngine.singleton().getHdMgr().getCurPlayMode(hdUid);
        sendBBMusicInternal(hdUid, curAlbumId, musicId, curMusicItems, curPlayMode, null);

    }

    /**
     * Album id 0 routes sendBBMusicAll to its list-only branch.
     */
    public void sendBBMusic(long hdUid, long musicId, List<BBMusicItem> musicItems, int playMode, String specialAlbumTitle) {
        sendBBMusicInternal(hdUid, 0, musicId, musicItems, playMode, specialAlbumTitle);
    }

    public void sendBBMusicAlbum(long hdUid, long albumId, long musicId, List<BBMusicItem> musicItems, int playMode, String specialAlbumTitle) {
        sendBBMusicInternal(hdUid, albumId, musicId, musicItems, playMode, specialAlbumTitle);
    }

    /**
     * Checks run in this order: resolve the device uid, require a cached online status, refuse
     * modes 4 and 5, drop the call while a set-play-mode request is pending, require a list or an
     * album id, require a uid. Only then is the ready state stored and the push sent.
     * needConvertPlayList sends both the album id and a converted list; otherwise a positive album
     * id sends the album alone, and a list is sent alone when there is no album.
     */
    public void sendBBMusicAll(long hdUid, long albumId, long musicId, List<BBMusicItem> musicItems,
                               int playMode, String specialAlbumTitle, boolean needConvertPlayList) {
        // With no uid given, the uid is chosen from HdMgr's current uid, falling back to the
        // bound-device scan in bindHdUid.
        if (hdUid > 0) {
            this.hdUid = hdUid;
        } else {
            getInstance().bindHdUid(BTEngine.singleton().getHdMgr().getHdUid());
        }

        //音乐先判断设备的状态
        AISDeviceStatusRespData deviceStatusRespData = BTEngine.singleton().getHdMgr().getAisDeviceStatusCache(this.hdUid);
        if (deviceStatusRespData == null) {
            CommonUI.showHdErrorToast(context, R.string.str_hd_play_send_fail);
            return;
        }
        // getOnLine returns a Boolean; null counts as offline.
        boolean isOnline = deviceStatusRespData.getOnLine() != null && deviceStatusRespData.getOnLine();
        if (!isOnline) {
            CommonUI.showHdErrorToast(context, R.string.str_hd_play_send_fail);
            return;
        }

        //特定音乐播放模式下需要先close当前的playmode
        if (!isCanSendAlbum()) {
            return;
        }

        // A set-play-mode request is still waiting for its reply or timeout, so this send is
        // dropped without feedback.
        if (setPlayModeRequestId > 0) {
            return;
        }
        if ((musicItems == null || musicItems.size() == 0) && albumId <= 0) {
            return;
        }
        if (this.hdUid <= 0) {
            return;
        }
        // The ready state stays until handleDeviceStatus sees the reply with setPlayModeRequestId,
        // copies it into the current fields and clears it.
        readyAlbumId = albumId;
        readyMusicId = musicId;
        readyMusicItems = musicItems;
        readyPlayMode = playMode;


        AISAudioPushData audioPushData = new AISAudioPushData();
        audioPushData.setAlbumTitle(specialAlbumTitle);
        audioPushData.setPlayMode(readyPlayMode);
        // The id is narrowed to int, so ids beyond the int range are truncated in the push.
        audioPushData.setaId((int) readyMusicId);
        // sendBBMusicInternal always passes false, so this branch is reached only through direct
        // calls to sendBBMusicAll.
        if (needConvertPlayList) {
            //自定义的歌单需要转换playlist
            List<AISBaseAudioData> dataList = buildAudioDataList();
            audioPushData.setAlbumId(readyAlbumId);
            audioPushData.setList(dataList);
            String json = GsonUtil.createGsonWithoutFormat().toJson(audioPushData);
            setPlayModeRequestId = BTEngine.singleton().getHdMgr().sendSetAisPlayMode(this.hdUid, json);
        } else if (readyAlbumId > 0) {
            audioPushData.setAlbumId(readyAlbumId);
            String json = GsonUtil.createGsonWithoutFormat().toJson(audioPushData);
            setPlayModeRequestId = BTEngine.singleton().getHdMgr().sendSetAisPlayMode(this.hdUid, json);
        } else {
            audioPushData.setList(buildAudioDataList());
            String json = GsonUtil.createGsonWithoutFormat().toJson(audioPushData);
            setPlayModeRequestId = BTEngine.singleton().getHdMgr().sendSetAisPlayMode(this.hdUid, json);
        }

    }

    /**
     * Builds at most 20 entries. readyMusicItems must be non-null. A list longer than 20 starts at
     * readyMusicId and wraps. For example, with 25 items and the ready id at index 22, indices 22,
     * 23, 24 and then 0 to 16 are taken, 20 in all. A list of 20 or fewer starts at index 0.
     */
    private List<AISBaseAudioData> buildAudioDataList() {
        int max = 20;
        int curItemIndex = 0;
        int addCount = readyMusicItems.size() > max ? max : readyMusicItems.size();
        //表示需要计算从哪条音乐开始作为列表首条
        if (readyMusicItems.size() > max) {
            // The first pass finds any match, so the second half of the range is never reached.
            // When no item matches, the start stays at index 0.
            for (int i = 0; i < readyMusicItems.size() * 2; i++) {
                BBMusicItem bbMusicItem = readyMusicItems.get(i % readyMusicItems.size());
                if (bbMusicItem != null && bbMusicItem.musicId == readyMusicId) {
                    curItemIndex = i;
                    break;
                }
            }
        }

        List<BBMusicItem> sourceMusicItems = new ArrayList<>();
        List<AISBaseAudioData> audioDatas = new ArrayList<>();
        // The bound of twice the size allows wrapping past the end. Null items are skipped without
        // counting, so with nulls present, items from the second pass repeat earlier ones until
        // addCount is reached.
        for (int i = curItemIndex; i < readyMusicItems.size() * 2; i++) {
            BBMusicItem bbMusicItem = readyMusicItems.get(i % readyMusicItems.size());
            if (bbMusicItem != null) {
                BBMusicItem musicItem = readyMusicItems.get(i % readyMusicItems.size());
                sourceMusicItems.add(musicItem);
                int aid = (int) musicItem.musicId;
                String key = musicItem.secret;
                int playCount = musicItem.playCount;
                AISBaseAudioData aisAudioData = new AISBaseAudioData(aid, key);
                aisAudioData.setPlayCount(playCount);
                audioDatas.add(aisAudioData);
            }
            // The ready list is replaced by exactly the items sent, so the list saved on success
            // matches the device's list. If addCount is never reached, readyMusicItems is left
            // unchanged.
            if (audioDatas.size() >= addCount) {
                readyMusicItems = sourceMusicItems;
                break;
            }
        }

        return audioDatas;
    }

    /**
     * Every internal send goes through the full checks with needConvertPlayList set to false.
     */
    private void sendBBMusicInternal(long hdUid, long albumId, long musicId, List<BBMusicItem> musicItems,
                                     int playMode, String specialAlbumTitle) {
        sendBBMusicAll(hdUid, albumId, musicId, musicItems, playMode, specialAlbumTitle, false);
    }


    /**
     * The reply is handled by handleAlbumPush, which notifies observers when its id matches
     * listInfoRequestId. Nothing is sent while no device is bound.
     */
    public void sendGetListInfo() {
        if (hdUid > 0) {
            listInfoRequestId = BTEngine.singleton().getHdMgr().sendGetListInfo(hdUid);
        }
    }

    /**
     * Refreshes curPlayMode from the status cache when it holds a mode, otherwise keeps the last
     * known one. In modes 4 and 5 it returns false and shows the close-mode prompt as a side
     * effect, so every blocked send raises a prompt.
     */
    public boolean isCanSendAlbum() {
        AISDeviceStatusRespData deviceStatusRespData = BTEngine.singleton().getHdMgr().getAisDeviceStatusCache(hdUid);
        if (deviceStatusRespData != null && deviceStatusRespData.getPlayMode() != null) {
            curPlayMode = deviceStatusRespData.getPlayMode();
        }
        //4: 睡眠模式, 5: 护眼台灯模式
        if (curPlayMode == 5 || curPlayMode == 4) {
            showClosePlayModeDialog(curPlayMode);
            return false;
        }
        return true;

    }

    /**
     * The prompt names the active mode, and its confirm button opens the matching screen. With no
     * top activity, nothing is shown.
     */
    private void showClosePlayModeDialog(int playMode) {
        if (playMode != 5 && playMode != 4) {
            return;
        }
        final Activity activity = ActivityStack.getTopActivity();
        if (activity == null) {
            return;
        }
        String title = activity.getString(R.string.str_prompt);
        String content;
        String playModeTitle;
        if (playMode == 4) {
            playModeTitle = activity.getString(R.string.str_hd_sleep_title);
        } else {
            playModeTitle = activity.getString(R.string.str_hd_night_light_title);
        }
        content = activity.getString(R.string.str_hd_play_close_play_mode, playModeTitle);
        BTDialogHd.showCommonDialog(activity, title,
                content, R.layout.bt_custom_hdialog, true,
                activity.getString(R.string.str_hd_play_close_play_mode_confirm, playModeTitle),
                activity.getString(R.string.str_hd_common_cancel),
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (playMode == 4) {
                            HdSleepActivity.startActivity(activity);
                        } else {
                            HdNightLightActivity.startActivity(activity);
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });

    }


    public void unRegister() {
        BTEngine.singleton().getMessageLooper().unregisterReceiver("im_ais_msg", mOnMessageListener);
        BTEngine.singleton().getMessageLooper().unregisterReceiver("im_ais_time_out_msg", mTimeOutMessageListener);
        BTEngine.singleton().getMessageLooper().unregisterReceiver("im_ais_status", statusListener);
    }

    /**
     * Keeps the given uid only if its cached status is online. Otherwise it scans the bound
     * devices and takes the first online one, or the first device when none are online. For
     * example, [A offline, B online] gives B, and [A offline, B offline] gives A. With no bound
     * devices, hdUid is left unchanged. A null uid in the bind info is treated as 0.
     */
    public void bindHdUid(long uid) {
        HdMgr mgr = BTEngine.singleton().getHdMgr();
        if (uid > 0) {
            AISDeviceStatusRespData deviceStatusRespData = mgr.getAisDeviceStatusCache(uid);
            if (deviceStatusRespData != null
                    && deviceStatusRespData.getOnLine() != null && deviceStatusRespData.getOnLine()) {
                this.hdUid = uid;
                return;
            }
        }
        List<HDBindInfo> lst = mgr.getBindDevicesCache();
        if (lst != null && lst.size() > 0) {
            for (int i = 0; i < lst.size(); i++) {
                HDBindInfo info = lst.get(i);
                // A null uid maps to 0, whose status lookup then decides whether it counts as
                // online.
                long curHdUid = info.getHdUid() == null ? 0 : info.getHdUid();
                AISDeviceStatusRespData statusInfo = mgr.getAisDeviceStatusCache(curHdUid);
                boolean isHdOnline = statusInfo == null ? false : (statusInfo.getOnLine() == null ? false : statusInfo.getOnLine());
                if (i == 0) {
                    this.hdUid = curHdUid;
                }
                if (isHdOnline) {
                    this.hdUid = curHdUid;
                    return;
                }
            }
        }
    }

    /**
     * Acts only on the currently bound uid. Mode 8 with status 2 passes through notifyObserver
     * unchanged, so observers receive onAiStop.
     */
    public void unBindHdUid(long uid) {
        if (hdUid == uid) {
            hdUid = 0;
            curMusicId = 0;
            curPlayMode = 8;
            curPlayStatus = 2;
            curMusicItems = new ArrayList<>();
            notifyObserver();
        }
    }

    /**
     * An unparsable status only clears the pending ids. Modes 4, 5, 6, 8 and 14 update only the
     * mode and skip the music fields. Otherwise the current id and mode are stored in HdMgr, and
     * msgId selects the follow-up. Negative ids other than -1000 are stored without notifying
     * anyone.
     */
    private void handleDeviceStatus(int msgId, String content) {
        AISDeviceStatusRespData amsg = null;
        try {
            amsg = GsonUtil.createGsonWithoutFormat().fromJson(content, AISDeviceStatusRespData.class);
        } catch (Exception ignored) {

        }
        if (amsg == null) {
            resetRequestFlags();
            return;
        }
        HdMgr mgr = BTEngine.singleton().getHdMgr();
        //通知设备的状态
        notifyObserverDeviceStatus(amsg.getOnLine() != null && amsg.getOnLine());
        //更新音乐信息
        curPlayStatus = amsg.getPlaystatus() == null ? getReadyPlayStatus() : amsg.getPlaystatus();
        int playMode = amsg.getPlayMode() == null ? getReadyPlayMode() : amsg.getPlayMode();
        if (playMode == 5 || playMode == 4 || playMode == 6
                || playMode == 8 || playMode == 14) {
            curPlayMode = playMode;
            notifyObserver();
            // Pending ids are cleared here whatever request this message answers.
            resetRequestFlags();
            return;
        }
        // A null or 0 aid both give 0, which later branches fill in from HdMgr or from the ready
        // id.
        curMusicId = amsg.getaId() == null || amsg.getaId() == 0 ? 0 : amsg.getaId();
        curPlayMode = amsg.getPlayMode() == null ? getReadyPlayMode() : amsg.getPlayMode();
        mgr.setCurAiu(hdUid, curMusicId);
        mgr.setCurPlayMode(hdUid, curPlayMode);
        // On the set-mode reply, the pending ids are cleared first so new sends are accepted. A
        // missing id is filled from readyMusicId, success is signalled, and the ready list becomes
        // the current list and is stored. Observers are then notified before the ready state is
        // cleared.
        if (msgId == setPlayModeRequestId) {
            resetRequestFlags();
            if (curMusicId == 0) {
                curMusicId = readyMusicId;
                mgr.setCurAiu(hdUid, curMusicId);
            }
            notifySendStatus(true);
            // On the list path this is the trimmed list that buildAudioDataList left in
            // readyMusicItems.
            curMusicItems = readyMusicItems;
            mgr.setPlayList(hdUid, curMusicItems);
            notifyObserver();
            resetReadyState();
        } else if (msgId == playActionRequestId) {
            resetRequestFlags();
            if (curMusicId == 0) {
                curMusicId = mgr.getCurAid(hdUid);
            }
            mgr.setCurAiu(hdUid, curMusicId);
            mgr.setCurPlayMode(hdUid, curPlayMode);
            notifyObserver();
        } else if (msgId > 0) {
            if (curMusicId == 0) {
                curMusicId = mgr.getCurAid(hdUid);
            }
            if (isNotInPlayList(curMusicId)) {
                sendGetListInfo();
            } else {
                notifyObserver();
            }
        } else if (msgId == -1000) {
            if (curMusicId == 0) {
                curMusicId = mgr.getCurAid(hdUid);
            }
            if (isNotInPlayList(curMusicId)) {
                sendGetListInfo();
            } else {
                notifyObserver();
            }
        }
    }

    /**
     * setPlayModeRequestId clears at once and the control id after 250 ms on the main handler. The
     * delayed runnable clears whatever id is current when it runs, including one set by a send
     * made within those 250 ms.
     */
    private void resetRequestFlags() {
        setPlayModeRequestId = 0;
        //为了防止pre和next出现冲突添加延時
        MyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playActionRequestId = 0;
            }
        }, 250);
    }

    /**
     * 判断当前发送的音乐id是否不在歌单内
     */
    private boolean isNotInPlayList(long songId) {
        // An empty or missing list is reloaded from HdMgr first; if it is still empty, every id
        // counts as not in the list.
        if (curMusicItems == null || curMusicItems.size() == 0) {
            curMusicItems = BTEngine.singleton().getHdMgr().getPlayList(hdUid);
        }
        if (curMusicItems == null || curMusicItems.size() == 0) {
            return true;
        }
        for (int i = 0; i < curMusicItems.size(); i++) {
            BBMusicItem item = curMusicItems.get(i);
            if (item != null && item.musicId == songId) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mode 8 and status 1 become the fallbacks that handleDeviceStatus uses when a later status
     * omits those fields.
     */
    private void resetReadyState() {
        readyAlbumId = 0;
        readyMusicId = 0;
        readyMusicItems = null;
        readyPlayMode = 8;
        readyPlayStatus = 1;

    }

    /**
     * Empty or unparsable content is ignored, and so are pushes in modes 8, 4, 5, 6 and 14. A
     * missing mode counts as 2. An empty list only updates the mode and notifies. Otherwise the
     * list is converted, stored as both current and ready list and saved to HdMgr, and observers
     * are notified only for id -1000 or the list-info reply.
     */
    private void handleAlbumPush(int msgId, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        AISAlbumPushData amsg = null;
        try {
            amsg = GsonUtil.createGson().fromJson(content, AISAlbumPushData.class);
        } catch (Exception ignored) {

        }
        if (amsg == null) {
            return;
        }
        int playMode = amsg.getPlayMode() == null ? 2 : amsg.getPlayMode();
        if (playMode == 8 || playMode == 4 || playMode == 5
                || playMode == 6 || playMode == 14) {
            return;
        }
        curPlayMode = amsg.getPlayMode() != null ? amsg.getPlayMode() : 2;
        if (amsg.getList() == null || amsg.getList().size() == 0) {
            notifyObserver();
            return;
        }
        List<AISAudioData> aisAudioDatas = amsg.getList();
        // This local shadows the field; both hold the same value here, since the field was set
        // just above.
        int curPlayMode = amsg.getPlayMode() == null ? this.curPlayMode : amsg.getPlayMode();
        int aid = amsg.getaId() == null ? 0 : amsg.getaId();
        long albumId = amsg.getAlbumId() == null ? 0 : amsg.getAlbumId();
        // The current id changes only when the push carries a positive aid.
        if (aid > 0) {
            curMusicId = aid;
            BTEngine.singleton().getHdMgr().setCurAiu(hdUid, curMusicId);
        }
        List<BBMusicItem> curMusicItems = BBMusicItemFactory.generateBBMusicItemListWithAisAudio(albumId, aisAudioDatas, null,
                amsg.getAlbumTitle(), null, curPlayMode);
        getInstance().setCurMusicItems(curMusicItems);
        BTEngine.singleton().getHdMgr().setCurPlayMode(hdUid, this.curPlayMode);
        BTEngine.singleton().getHdMgr().setPlayList(hdUid, curMusicItems);
        if (msgId == -1000) {
            notifyObserver();
        } else if (msgId == listInfoRequestId) {
            notifyObserver();
        }

    }

    /**
     * 更新界面上的音乐状态
     */
    public void notifyObserver() {

        if (curPlayMode == 5 || curPlayMode == 4
                || curPlayMode == 14 || curPlayMode == 8) {
            if (curPlayStatus == 1) {
                curPlayStatus = 3;
            }
        }
        int playStatus = curPlayStatus;
        if (stateObservers != null && stateObservers.size() > 0) {
            for (int i = 0; i < stateObservers.size(); i++) {
                if (stateObservers.get(i) != null) {
                    if (playStatus == 3) {
                        stateObservers.get(i).onAiPause();
                    } else if (playStatus == 2) {
                        stateObservers.get(i).onAiStop();
                    } else {
                        BBMusicItem item = getCurMusicItem();
                        stateObservers.get(i).onAiPlay(item);
                    }

                }
            }
        }
    }


    /**
     * 更新界面上的设备状态
     */
    public void notifyObserverDeviceStatus(boolean isOnline) {
        if (stateObservers != null && stateObservers.size() > 0) {
            for (int i = 0; i < stateObservers.size(); i++) {
                if (stateObservers.get(i) != null) {
                    stateObservers.get(i).onAiStatus(isOnline);
                }
            }
        }
    }

    /**
     * 发送状态
     */
    public void notifySendStatus(boolean isSuccess) {
        if (sendStatusObservers != null && sendStatusObservers.size() > 0) {
            for (int i = 0; i < sendStatusObservers.size(); i++) {
                OnSendStatusObserver observer = sendStatusObservers.get(i);
                if (observer != null) {
                    if (isSuccess) {
                        observer.onSendSuccess();
                    } else {
                        observer.onSendFailure();
                    }
                }
            }
        }
    }

    /**
     * The list is created lazily and duplicates are kept, so an observer added twice is notified
     * twice.
     */
    public void registerObserver(OnStateChangeObserver observer) {
        if (stateObservers == null) {
            stateObservers = new ArrayList<>();
        }
        stateObservers.add(observer);
    }

    public void unRegisterObserver(OnStateChangeObserver observer) {
        if (stateObservers != null) {
            stateObservers.remove(observer);
        }
    }

    /**
     * Same lazy list and duplicate rules as registerObserver, for send results.
     */
    public void registerSendStatusListenerObserver(OnSendStatusObserver observer) {
        if (sendStatusObservers == null) {
            sendStatusObservers = new ArrayList<>();
        }
        sendStatusObservers.add(observer);
    }

    public void unRegisterSendStatusListenerObserver(OnSendStatusObserver observer) {
        if (sendStatusObservers != null) {
            sendStatusObservers.remove(observer);
        }
    }


    public List<BBMusicItem> getReadyMusicItems() {
        return readyMusicItems;
    }

    public void setReadyMusicItems(List<BBMusicItem> readyMusicItems) {
        this.readyMusicItems = readyMusicItems;
    }

    /**
     * Loads from HdMgr only when the field is null, not when it is empty.
     */
    public List<BBMusicItem> getCurMusicItems() {
        if (curMusicItems == null) {
            curMusicItems = BTEngine.singleton().getHdMgr().getPlayList(hdUid);
        }
        return curMusicItems;
    }

    /**
     * Setting both lists keeps a later resend or list build working from the same items.
     */
    public void setCurMusicItems(List<BBMusicItem> curMusicItems) {
        this.curMusicItems = curMusicItems;
        this.readyMusicItems = this.curMusicItems;
    }

    public int getReadyPlayMode() {
        return readyPlayMode;
    }

    public void setReadyPlayMode(int readyPlayMode) {
        this.readyPlayMode = readyPlayMode;
    }

    public long getReadyMusicId() {
        return readyMusicId;
    }

    public void setReadyMusicId(long readyMusicId) {
        this.readyMusicId = readyMusicId;
    }

    public int getReadyPlayStatus() {
        return readyPlayStatus;
    }

    public void setReadyPlayStatus(int readyPlayStatus) {
        this.readyPlayStatus = readyPlayStatus;
    }

    public int getCurPlayMode() {
        return curPlayMode;
    }

    public void setCurPlayMode(int curPlayMode) {
        this.curPlayMode = curPlayMode;
    }

    public long getCurMusicId() {
        return curMusicId;
    }

    public void setCurMusicId(long curMusicId) {
        this.curMusicId = curMusicId;
    }

    public int getCurPlayStatus() {
        return curPlayStatus;
    }

    public void setCurPlayStatus(int curPlayStatus) {
        this.curPlayStatus = curPlayStatus;
    }

    public long getHdUid() {
        return hdUid;
    }

    public long getReadyAlbumId() {
        return readyAlbumId;
    }

    public void setReadyAlbumId(long readyAlbumId) {
        this.readyAlbumId = readyAlbumId;
    }

    public long getCurAlbumId() {
        return curAlbumId;
    }

    public void setCurAlbumId(long curAlbumId) {
        this.curAlbumId = curAlbumId;
    }

    /**
     * Wraps backwards from the first item to the last. For example, with 4 items, index 0 becomes
     * 3.
     */
    public BBMusicItem getPreMusicItem() {
        if (curMusicItems == null) {
            return null;
        }
        int index = getCurMusicItemIndex();
        if (index == -1) {
            return null;
        }
        if (index == 0) {
            index = curMusicItems.size() - 1;
        } else {
            index--;
        }
        return curMusicItems.get(index);

    }

    /**
     * Wraps forwards, so the last item is followed by the first. Returns null when the current id
     * is not found.
     */
    public BBMusicItem getNextMusicItem() {
        int index = getCurMusicItemIndex();

        if (index == -1) {
            return null;
        }

        if (curMusicItems == null) {
            return null;
        }

        index = (index + 1) % curMusicItems.size();
        return curMusicItems.get(index);

    }

    /**
     * A linear scan returning the first match; -1 when no id is set, the list is empty or the id
     * is absent.
     */
    public int getCurMusicItemIndex() {
        if (curMusicId <= 0) {
            return -1;
        }
        if (curMusicItems == null || curMusicItems.size() == 0) {
            return -1;
        }
        for (int i = 0; i < curMusicItems.size(); i++) {
            if (curMusicItems.get(i).musicId == curMusicId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets status 3 when no id is set or the list is empty, but not when the id is simply absent
     * from the list.
     */
    public BBMusicItem getCurMusicItem() {
        if (curMusicId <= 0) {
            setCurPlayStatus(3);
            return null;
        }
        if (curMusicItems == null || curMusicItems.size() == 0) {
            setCurPlayStatus(3);
            return null;
        }
        for (int i = 0; i < curMusicItems.size(); i++) {
            if (curMusicItems.get(i).musicId == curMusicId) {
                return curMusicItems.get(i);
            }
        }
        return null;
    }

    public void setHdUid(long hdUid) {
        this.hdUid = hdUid;
    }

    /**
     * Callbacks are delivered by notifyObserver and notifyObserverDeviceStatus.
     */
    public interface OnStateChangeObserver {
        void onAiPlay(BBMusicItem musicItem);

        void onAiPause();

        void onAiStop();

        void onAiStatus(boolean isOnline);
    }

    /**
     * Results of set-play-mode requests, delivered by notifySendStatus.
     */
    public interface OnSendStatusObserver {

        void onSendSuccess();

        void onSendFailure();
    }

    /**
     * msg.obj must be an AISBaseMsg. Messages with id 0 or from any sender other than the bound
     * device are dropped; arg1 selects the handler, and other types are ignored.
     */
    public BTMessageLooper.OnMessageListener mOnMessageListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            AISBaseMsg amsg = (AISBaseMsg) msg.obj;
            int msgId = msg.what;
            long uid = amsg.getSendUid() == null ? -1 : amsg.getSendUid();
            if (msgId == 0 || uid != hdUid) {
                return;
            }
            String content = amsg.getContent();
            switch (msg.arg1) {
                // 歌单推送
                case 8: {
                    handleAlbumPush(msgId, content);
                    break;
                }
                // 设备状态
                case 5: {
                    handleDeviceStatus(msgId, content);
                    break;
                }
            }
        }
    };

    /**
     * Every message from the bound device is passed to handleDeviceStatus, whatever its type.
     */
    private BTMessageLooper.OnMessageListener statusListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            AISBaseMsg amsg = (AISBaseMsg) msg.obj;
            int msgId = msg.what;
            int msgType = amsg.getMsgType() == null ? -1 : amsg.getMsgType();
            long uid = amsg.getSendUid() == null ? -1 : amsg.getSendUid();
            if (msgId == 0 || uid != hdUid) {
                return;
            }
            String content = amsg.getContent();
            handleDeviceStatus(msgId, content);

        }
    };

    /**
     * A timeout with id 0 or from another sender only clears the pending ids. For response type 1
     * with message type 5 or 8, the ids are cleared and a set-mode failure is signalled, followed
     * by a toast chosen by network state and showTips. Other response types only mark status 3
     * when the network is up and showTips is 0. Any exception is swallowed.
     */
    public BTMessageLooper.OnMessageListener mTimeOutMessageListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            try {
                AISBaseMsg amsg = (AISBaseMsg) msg.obj;
                int msgId = msg.what;
                int msgType = amsg.getMsgType() == null ? -1 : amsg.getMsgType();
                int showTips = msg.arg2;
                int responseType = msg.arg1;
                long uid = amsg.getSendUid() == null ? -1 : amsg.getSendUid();
                if (msgId == 0 || uid != hdUid) {
                    //如果超时，需要重置对应发送的请求
                    resetRequestFlags();
                    return;
                }
                if (responseType == 1) {
                    //切换播放模式和设置playaction
                    if (msgType == 5
                            || msgType == 8) {
                        // Captured before resetRequestFlags zeroes the id, which would otherwise
                        // make the comparison always false.
                        boolean isSetPlayMode = msgId == setPlayModeRequestId;
                        resetRequestFlags();
                        if (isSetPlayMode) {
                            notifySendStatus(false);
                        }
                        if (context != null) {
                            if (NetWorkUtils.networkIsAvailable(context)) {
                                if (showTips == 1) {
                                    CommonUI.showTipInfo(context, R.string.err_network);
                                } else {
                                    CommonUI.showHdErrorToast(context, com.dw.btime.R.string.str_hd_play_send_fail);
                                    // Status 3 makes notifyObserver report onAiPause.
                                    setCurPlayStatus(3);
                                    notifyObserver();
                                }
                            } else {
                                CommonUI.showTipInfo(context, R.string.err_network);
                            }
                        }
                    }
                } else {
                    if (context != null && NetWorkUtils.networkIsAvailable(context)) {
                        if (showTips == 0) {
                            setCurPlayStatus(3);
                            notifyObserver();
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    };
}
