package com.dw.btime.engine.MsgHandlingCenter;

import android.content.Context;

import com.dw.btime.R;
import com.dw.btime.engine.dao.ext.IMServiceMsgV1Dao;
import com.dw.btime.im.structv1.IMRecordV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/** Service (customer care) messages: the conversation record of the service chat. */
public class ServiceMsgRunnable extends BaseMsgRunnable {

    public ServiceMsgRunnable(Context context, int topic, MqttMessage message, MsgHandlingCenterListener listener) {
        super(context, topic, message, listener);
    }

    /** The record of the service conversation (type 2), described by its latest message. */
    public static IMRecordV1 generateIMRecord(Context context) {
        IMRecordV1 record = new IMRecordV1();
        record.type = 2;
        record.title = context.getResources().getString(R.string.str_im_service);
        IMServiceMessageV1 msg = IMServiceMsgV1Dao.Instance().queryLast();
        if (msg != null) {
            record.contentType = msg.getType();
            record.updateTime = msg.getCreateDate();
            record.status = msg.getSendStatus();
            updateRecordDes(context, record, msg);
        }
        return record;
    }
}
