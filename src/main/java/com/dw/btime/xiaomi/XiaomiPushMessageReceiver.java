/*
 * Handles Xiaomi push SDK callbacks for the signed-in user. A successful register result hands its
 * first command argument to the push manager. Arriving notifications and pass-through messages
 * both send their JSON content to processMsg, which updates unread counters, records the receive
 * time and logs a reach event. A clicked notification is parsed the same way and opens
 * MainTabActivity with the message's routing data as extras. Each path acts only on content that
 * parses, has a uid equal to the current user's, has msgType 0 and has a non-null type.
 */
package com.dw.btime.xiaomi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dw.btime.AliAnalytics;
import com.dw.btime.MainTabActivity;
import com.bravero.webser.push.api.PushMessageData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaomiPushMessageReceiver extends PushMessageReceiver {
    public static final String TAG = "XiaomiPushMessageReceiver";

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Only a register command with result code 0 and at least one argument binds, using the
        // first argument; other commands are ignored.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L && arguments != null && arguments.size() > 0) {
                BTEngine.singleton().getPushMgr().boundXiaomiPushService(arguments.get(0));
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context,
                                        MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Same rule as onCommandResult, so a successful register result arriving through either
        // callback binds the service.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L && arguments != null && arguments.size() > 0) {
                BTEngine.singleton().getPushMgr().boundXiaomiPushService(arguments.get(0));
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context,
                                             MiPushMessage message) {
        if(message == null){
            return;
        }
        String msg = message.getContent();
        // Empty content is dropped here; non-empty but malformed content is handled by
        // processMsg's parse guard.
        if(TextUtils.isEmpty(msg)){
            return;
        }
        processMsg(msg);
    }

    @Override
    public void onNotificationMessageClicked(Context context,
                                             MiPushMessage message) {
        if(message == null){
            return;
        }
        String msg = message.getContent();
        Gson gson = GsonUtil.createGson();
        PushMessageData message1 = null;
        // A parse exception is printed and leaves message1 null, which the next check turns into a
        // silent return.
        try{
            message1 = gson.fromJson(msg, PushMessageData.class);
        }catch(Exception e){
            e.printStackTrace();
        }
        // Same filters as processMsg: ignore other users' messages, any msgType but 0, and a
        // missing type.
        if(message1 == null || message1.getUid() == null)
            return;
        if(message1.getUid() != BTEngine.singleton().getUserMgr().getUID())
            return;
        if(message1.getMsgType() == null || message1.getMsgType() != 0)
            return;

        if(message1.getType() == null)
            return;
        int	type = message1.getType();
        // Missing action, group id and group type default to 0 so every extra is set.
        int action = message1.getAction() != null ? message1.getAction() : 0;
        long gid = message1.getGid() == null ? 0 : message1.getGid();
        int groupType = message1.getGroupType() != null ? message1.getGroupType() : 0;

        Intent intent = new Intent(context, MainTabActivity.class);
        intent.putExtra("msg_group_id", gid);
        intent.putExtra("msg_group_type", groupType);
        // NEW_TASK is needed because the start comes from a receiver context, not an Activity;
        // CLEAR_TOP removes activities above an existing MainTabActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The timestamp gives each launch intent a different action string from earlier ones.
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        intent.putExtra("fromnotification", true);
        intent.putExtra("push_channel", "Xiaomi");
        intent.putExtra("push_logtrackinfo", message1.getLogTrackInfo());
        // A non-empty qbb6 URL overrides whatever action the push carried with 10000 and passes
        // the URL along.
        if(!TextUtils.isEmpty(message1.getQbb6Url())){
            action = 10000;
            intent.putExtra("notification_qbb6url", message1.getQbb6Url());
        }
        intent.putExtra("action_type", action);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void onReceivePassThroughMessage(Context context,
                                            MiPushMessage message) {
        if(message == null){
            return;
        }
        String msg = message.getContent();
        if(TextUtils.isEmpty(msg)){
            return;
        }
        processMsg(msg);
    }

    private void processMsg(String msg){
        Gson gson = GsonUtil.createGson();
        PushMessageData message = null;
        try{
            message = gson.fromJson(msg, PushMessageData.class);
        }catch(Exception e){
            e.printStackTrace();
        }
        if(message == null || message.getUid() == null)
            return;
        if(message.getUid() != BTEngine.singleton().getUserMgr().getUID())
            return;
        if(message.getMsgType() == null || message.getMsgType() != 0)
            return;
        if(message.getType() == null)
            return;
        int type = message.getType();

        int action = message.getAction() != null ? message.getAction() : 0;

        Config config = BTEngine.singleton().getConfig();
        // Unread news is updated only when the push carries it; a positive count also resets the
        // lit-news refresh time.
        if (message.getUnreadNews() != null) {
            int unread = message.getUnreadNews();
            config.setUnreadNewsCount(unread);
            if (unread > 0) {
                BTEngine.singleton().getLitNewsMgr().resetLitNewsRefreshTime();
            }
        }
        // A missing IM count counts as 0, so a push without it, or with 0 or less, resets the
        // local unread IM count.
        int unread = message.getUnreadIm() != null ? message.getUnreadIm() : 0;
        if(unread <= 0){
            BTEngine.singleton().getImMgr().resetUnreadCountNoCloud();
        }
        config.setLastPushRecTime(System.currentTimeMillis());

        // Mirrors the click path so the logged action matches the one a click would send.
        if(!TextUtils.isEmpty(message.getQbb6Url())){
            action = 10000;
        }

        // Logs channel Xiaomi with type and final action as strings; for example, type 3 with a
        // qbb6 URL logs action "10000".
        AliAnalytics.logPushV3("System_Message", "Reach", message.getLogTrackInfo(),
                AliAnalytics.getPushLogExtInfo("Xiaomi", String.valueOf(type), String.valueOf(action)));
    }
}
