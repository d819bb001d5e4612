package com.dw.btime.getui;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.bravero.webser.push.api.PushMessageData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class GetuiReceiverService extends GTIntentService {
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        if (payload != null) {
            String data = new String(payload);
            if (TextUtils.isEmpty(data))
                return;
            Gson gson = GsonUtil.createGson();
            PushMessageData msgData = null;
            try {
                msgData = gson.fromJson(data, PushMessageData.class);
            } catch (Exception e) {
                // 阻止闪退
                e.printStackTrace();
            }
            if (msgData == null || msgData.getUid() == null)
                return;
            long uid = BTEngine.singleton().getUserMgr().getUID();
            if (msgData.getUid() != uid)
                return;
            if (msgData.getMsgType() != null &&
                    msgData.getMsgType() == 0) {
                if (msgData.getType() == null)
                    return;
                int type = msgData.getType();
                int action = msgData.getAction() != null ? msgData.getAction() : 0;
                int soundId = (msgData.getSoundId() != null) ? msgData.getSoundId() : 0;
                int lightId = (msgData.getLightId() != null) ? msgData.getLightId() : 0;
                int vibrateId = (msgData.getVibrateId() != null) ? msgData.getVibrateId() : 0;
                long gid = (msgData.getGid() != null) ? msgData.getGid() : 0;
                int groupType = msgData.getGroupType() == null ? 0 : msgData.getGroupType();
                final Config config = BTEngine.singleton().getConfig();
                int unreadNotifiCount = 0;
                if (msgData.getUnreadNotifi() != null) {
                    unreadNotifiCount = msgData.getUnreadNotifi();
                }

                if (msgData.getUnreadNews() != null) {
                    int unreadNews = msgData.getUnreadNews();
                    config.setUnreadNewsCount(unreadNews);
                    if (unreadNews > 0) {
                        BTEngine.singleton().getLitNewsMgr().resetLitNewsRefreshTime();
                    }
                }
                int unreadMaimai = 0;
                if (msgData.getUnreadMaimai() != null) {
                    unreadMaimai = msgData.getUnreadMaimai();
                }
                int unreadLib = 0;
                if (msgData.getUnreadLib() != null) {
                    unreadLib = msgData.getUnreadLib();
                }
                int unreadCommunity = 0;
                if (msgData.getUnreadCommunity() != null) {
                    unreadCommunity = msgData.getUnreadCommunity();
                }
                int unreadIm = 0;
                if (msgData.getUnreadIm() != null) {
                    unreadIm = msgData.getUnreadIm();
                }
                if (unreadIm <= 0) {
                    BTEngine.singleton().getImMgr().resetUnreadCountNoCloud();
                }
                if (!TextUtils.isEmpty(msgData.getMsgText())) {
                    if (!TextUtils.isEmpty(msgData.getQbb6Url())) {
                        BTEngine.singleton().getNotifyMgr().showQbb6urlNotification(
                                context, type, msgData.getMsgText(), msgData.getQbb6Url(),
                                soundId > 0, vibrateId > 0, lightId > 0,
                                10000, "Getui",
                                msgData.getLogTrackInfo(), groupType, gid);
                    } else if (type == 10002 ||
                            type == 10003 ||
                            type == 10005 ||
                            type == 10007) {
                        // 普通文本类通知，短滞消息
                        BTEngine.singleton().getNotifyMgr()
                                .showNewsNotification(context, type, msgData.getMsgText(),
                                        soundId > 0, vibrateId > 0,
                                        lightId > 0, action, "Getui",
                                        msgData.getLogTrackInfo(), groupType, gid);
                    } else {
                        BTEngine.singleton().getNotifyMgr()
                                .showNotification(context, type, msgData.getMsgText(),
                                        soundId > 0, vibrateId > 0,
                                        lightId > 0, action, "Getui",
                                        msgData.getLogTrackInfo(), groupType, gid);
                    }
                } else if (type == 10001) {
                    //只显示数量的通知类型
                    String notifyText = null;
                    if (unreadNotifiCount > 0) {
                        notifyText = context.getResources().getString(R.string.str_notification_only,
                                unreadNotifiCount);
                    }
                    if (notifyText != null) {
                        BTEngine.singleton().getNotifyMgr()
                                .showNotification(context, type, notifyText,
                                        soundId > 0, vibrateId > 0,
                                        lightId > 0, action, "Getui",
                                        msgData.getLogTrackInfo(), groupType, gid);
                    }
                }
                if (Utils.isOperator()) {
                    //运营用户每次推送都加下提示收通知栏
                    BTEngine.singleton().getNotifyMgr()
                            .showNotification(context, 2000, msgData.getMsgText(),
                                    soundId > 0, vibrateId > 0,
                                    lightId > 0, action, "Getui",
                                    msgData.getLogTrackInfo(), groupType, gid);
                }
                config.setLastPushRecTime(System.currentTimeMillis());
            }
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context,
                                             GTNotificationMessage msg) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        if (!TextUtils.isEmpty(clientid) &&
                !clientid.equals(BTEngine.singleton().getConfig().getGetuiClientId())) {
            BTEngine.singleton().getPushMgr().boundGetuiPushService(clientid);
        }
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }
}
