package com.dw.btime.engine.MsgHandlingCenter;

import android.content.Context;

import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.GsonUtil;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles chat messages one at a time, in arrival order, on its own thread. Topic 2 carries room
 * messages and 3 user messages; "ais" carries the devices' answers.
 */
public class MsgHandlingCenter {
    private static MsgHandlingCenter instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Context context;
    private MsgHandlingCenterListener listener;

    public static synchronized MsgHandlingCenter Instance() {
        if (instance == null) {
            instance = new MsgHandlingCenter();
        }
        return instance;
    }

    private MsgHandlingCenter() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(MsgHandlingCenterListener listener) {
        this.listener = listener;
    }

    /** Queues an arrived message by its topic; unknown topics are dropped. */
    public void addMessage(String topic, MqttMessage message) {
        if ("ais".equals(topic)) {
            // a device's answer goes to the device manager: a status (cmdType 4) or any other reply
            AISBaseMsg msg = GsonUtil.createGson().fromJson(new String(message.getPayload()), AISBaseMsg.class);
            long requestId = msg.getRequestId() == null ? 0 : msg.getRequestId();
            int cmdType = msg.getCmdType() == null ? 0 : msg.getCmdType();
            if (cmdType == 4) {
                BTEngine.singleton().getHdMgr().processMsgForStatus(requestId, cmdType, msg.getSendUid() == null ? 0 : msg.getSendUid(), msg);
            } else {
                BTEngine.singleton().getHdMgr().processMsg(requestId, cmdType, msg);
            }
            return;
        }
        int type;
        try {
            type = Integer.parseInt(topic);
        } catch (NumberFormatException e) {
            return;
        }
        if (type == 2) {
            addRunnable(new RoomMsgRunnable(context, type, message, listener));
        } else if (type == 3) {
            addRunnable(new UserMsgRunnable(context, type, message, listener));
        }
    }

    /** Queues a task, such as the sync of a room's or user's unread messages (topic 5). */
    public void addRunnable(Runnable runnable) {
        executor.execute(runnable);
    }
}
