/*
 * Base task for handling messages: each instance holds a Context, a topic, a listener and either a
 * timestamp or an MqttMessage, depending on the constructor used. run() is empty here, so work
 * happens only where a subclass overrides it. Subclasses report unread counts through
 * notifyUnreadMsgGetted. The static helpers classify message type codes and fill a record's des
 * summary text from the latest message.
 */
package com.dw.btime.engine.MsgHandlingCenter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.dw.btime.R;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.structv1.IMBaseMsgV1;
import com.dw.btime.im.structv1.IMRecordV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class BaseMsgRunnable implements Runnable {
    protected int topic = 0;
    protected long lastTime = 0L;
    protected MsgHandlingCenterListener mListener;
    protected Context context;
    protected MqttMessage message;
    /**
     * This constructor leaves message null and the other leaves lastTime at 0, so code reading
     * these fields must match the constructor used.
     */
    public BaseMsgRunnable(Context context, int topic, long lastTime, MsgHandlingCenterListener listener) {
        this.topic = topic;
        this.lastTime = lastTime;
        this.mListener = listener;
        this.context = context;
    }
    public BaseMsgRunnable(Context context, int topic, MqttMessage message, MsgHandlingCenterListener listener) {
        this.topic = topic;
        this.message = message;
        this.mListener = listener;
        this.context = context;
    }
    @Override
    public void run() {

    }
    /**
     * Passes the count and time straight to the listener, and does nothing when no listener was
     * given.
     */
    protected void notifyUnreadMsgGetted(int newUnreadCount, long time) {
        if (mListener != null) {
            mListener.onUnreadMsgGetted(newUnreadCount, time);
        }
    }
    /**
     * True for exactly ten type codes. Codes 4, 8, 9, 15, 16, 17 and 18 also get raw content in
     * updateRecordDes, while 5, 10 and 19 fall to its default text there.
     */
    public static boolean isTips(int msgType) {
        return (msgType == 4
                || msgType == 18
                || msgType == 9
                || msgType == 8
                || msgType == 10
                || msgType == 5
                || msgType == 16
                || msgType == 15
                || msgType == 17
                || msgType == 19);
    }
    /**
     * Sets only record.des and returns unchanged when either argument is null. Every branch except
     * the raw-content, HTML and 25 cases reads resources, so context must be non-null for those.
     */
    public static void updateRecordDes(Context context, IMRecordV1 record,
                                       IMBaseMsgV1 message) {
        if(record == null || message == null){
            return;
        }
        int type = message.getType();
        switch(type) {
            // The text depends on ImMgr.isSupportedShareData. Supported data gets the spec format
            // with the link label, and anything else gets the unidentified-content text.
            case 7:
                if (ImMgr.isSupportedShareData(message)) {
                    record.des = context.getResources().getString(R.string.str_im_record_des_spec, context.getResources().getString(R.string.str_im_record_des_link));
                } else {
                    record.des = context.getResources().getString(R.string.str_im_unident_message_content);
                }
                break;
            // these types show their raw content
            case -10000:
            case 12:
            case 1:
            case 4:
            case 8:
            case 9:
            case 15:
            case 16:
            case 17:
            case 18:
                record.des = message.getContent();
                break;
            // Content is parsed as HTML and only its plain text is kept. If parsing throws, the
            // trace is printed and record.des keeps whatever value it had.
            case 22:
                try {
                    Spanned spanned = Html.fromHtml(message.getContent());
                    record.des = spanned.toString();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            // Types 2, 3 and 6 share the str_im_record_des_spec format and differ only in the
            // label inserted.
            case 2:
                record.des = context.getResources().getString(R.string.str_im_record_des_spec, context.getResources().getString(R.string.str_photo));
                break;
            case 3:
                record.des = context.getResources().getString(R.string.str_im_record_des_spec, context.getResources().getString(R.string.str_im_record_des_audio));
                break;
            case 6:
                record.des = context.getResources().getString(R.string.str_im_record_des_spec, context.getResources().getString(R.string.str_im_record_des_video));
                break;
            case 25:
                record.des = IMRoomMessageV1.getLimitedMessageContent(message.getContent());
                break;
            default :
                record.des = context.getResources().getString(R.string.str_im_unident_message_content);
                break;
        }
    }
}
