package com.dw.btime.huawei;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.dto.push.HWHMSPushMessageBody;
import com.bravero.webser.push.api.PushMessageData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.NotifyMgr;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.google.gson.Gson;
import com.huawei.hms.support.api.push.PushReceiver;

public class MyReceiver extends PushReceiver {

    //当客户端成功连接Push服务端时，接收Push Token将通过如下方法返回
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "token = " + token + "," + "belongId = " + belongId;

        // The token is bound only when it differs from the one held in Config, so a repeated
        // identical token causes no rebinding.
        if (!token.equals(BTEngine.singleton().getConfig().getHuaweiClientId())) {
            BTEngine.singleton().getPushMgr().boundHuaweiPushService(token);
        }

    }

    //收到自定义解析的Push消息时将调用如下方法
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            String text = new String(msg, "UTF-8");
            if (!TextUtils.isEmpty(text)) {
                HWHMSPushMessageBody msgBody = null;
                Gson gson = GsonUtil.createGson();
                // A body that fails to parse leaves msgBody null and the push is ignored.
                try {
                    msgBody = gson.fromJson(text, HWHMSPushMessageBody.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (msgBody != null && msgBody.getContent() != null) {
                    PushMessageData data = msgBody.getContent();
                    long uid = BTEngine.singleton().getUserMgr().getUID();
                    // Pushes addressed to another account are dropped, so a device that switched
                    // users never shows the previous user's notifications.
                    if (data.getUid() != uid) {
                        return false;
                    }
                    // Only msgType 0 is handled; a missing msgType counts as unsupported and the
                    // message is ignored.
                    if (data.getMsgType() == null || data.getMsgType() != 0) {
                        return false;
                    }
                    if (data.getType() == null) {
                        return false;
                    }
                    int type = data.getType();
                    // Missing optional fields fall back to 0, so sound, vibrate and light stay off
                    // unless the push sets them above 0.
                    int action = data.getAction() != null ? data.getAction() : 0;
                    int sound = data.getSoundId() != null ? data.getSoundId() : 0;
                    int light = data.getLightId() != null ? data.getLightId() : 0;
                    int vibrate = data.getVibrateId() != null ? data.getVibrateId() : 0;
                    long gid = data.getGid() != null ? data.getGid() : 0;
                    int groupType = data.getGroupType() != null ? data.getGroupType() : 0;
                    Config config = BTEngine.singleton().getConfig();
                    int unreadAck = 0;
                    if (data.getUnreadNotifi() != null) {
                        unreadAck = data.getUnreadNotifi();
                    }
                    if (data.getUnreadNews() != null) {
                        int unreadNews = data.getUnreadNews();
                        config.setUnreadNewsCount(unreadNews);
                        if (unreadNews > 0) {
                            BTEngine.singleton().getLitNewsMgr().resetLitNewsRefreshTime();
                        }
                    }
                    data.getUnreadMaimai();
                    if (data.getUnreadLib() != null) {
                        int unreadLib = data.getUnreadLib();
                    }
                    if (data.getUnreadCommunity() != null) {
                        int unreadCommunity = data.getUnreadCommunity();
                    }
                    int unreadIm = data.getUnreadIm() == null ? 0 : data.getUnreadIm();
                    // A missing or non-positive IM count clears the local unread IM count.
                    if (unreadIm <= 0) {
                        BTEngine.singleton().getImMgr().resetUnreadCountNoCloud();
                    }
                    if (!TextUtils.isEmpty(data.getMsgText())) {
                        // A qbb6 URL takes priority over the type, so even a news type (10002,
                        // 10003, 10005, 10007) opens as a URL notification when one is present.
                        if (!TextUtils.isEmpty(data.getQbb6Url())) {
                            NotifyMgr notifyMgr = BTEngine.singleton().getNotifyMgr();
                            notifyMgr.showQbb6urlNotification(context,
                                    type, data.getMsgText(), data.getQbb6Url(), sound > 0, vibrate > 0, light > 0,
                                    10000, "Huawei", data.getLogTrackInfo(), groupType, gid);
                        } else if (type == 10002
                                || type == 10003
                                || type == 10005
                                || type == 10007) {
                            // 资讯类消息
                            BTEngine.singleton().getNotifyMgr().showNewsNotification(context,
                                    type, data.getMsgText(), sound > 0, vibrate > 0, light > 0,
                                    action, "Huawei", data.getLogTrackInfo(), groupType, gid);
                        } else {
                            BTEngine.singleton().getNotifyMgr().showNotification(context,
                                    type, data.getMsgText(), sound > 0, vibrate > 0, light > 0,
                                    action, "Huawei", data.getLogTrackInfo(), groupType, gid);
                        }
                    } else {
                        // Without message text, only type 10001 produces a notification, titled
                        // from the unread count, and only when that count is above 0.
                        if (type == 10001) {
                            String title = null;
                            if (unreadAck > 0) {
                                title = context.getResources().getString(R.string.str_notification_only, unreadAck);
                            }
                            if (title != null) {
                                BTEngine.singleton().getNotifyMgr().showNotification(context,
                                        type, title, sound > 0, vibrate > 0, light > 0,
                                        action, "Huawei", data.getLogTrackInfo(), groupType, gid);
                            }
                        }
                    }
                    // Operator builds get an extra type 2000 notification for every accepted push,
                    // including ones that showed nothing above.
                    if (Utils.isOperator()) {
                        BTEngine.singleton().getNotifyMgr().showNotification(context,
                                2000, data.getMsgText(), sound > 0, vibrate > 0, light > 0,
                                action, "Huawei", data.getLogTrackInfo(), groupType, gid);
                    }
                    // The receive time is stored only for pushes that passed the user, msgType and
                    // type checks.
                    config.setLastPushRecTime(System.currentTimeMillis());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every path returns false, including rejected and failed pushes.
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
    }

    /**
     * 与push服务器的连接状态回调
     * @param connectState true:与push服务器的连接状态为已连接<br>
     * false:与push服务器的连接状态为已断开<br>
     */
    @Override
    public void onPushState(Context context, boolean connectState) {

    }
}
