/*
 * Turns a live protocol user message or a server DTO into the stored V1 one-to-one message, marked
 * P2P. The live constructor treats the current user as the receiver and gets timeStatus from ImMgr
 * using the two uids and the date. The DTO constructor copies only the non-null fields and takes
 * timeStatus from the caller.
 */
package com.dw.btime.im.structv1;

import android.text.TextUtils;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.message.Message;
import com.dw.btime.im.struct.IMBaseMsg;

public class IMUserMessageV1 extends IMBaseMsgV1 {
    private long toUid;

    public IMUserMessageV1() {
        this.convertType = IMBaseMsg.ConvertType.P2P;
    }

    /** Built from a live message sent to the current user. */
    public IMUserMessageV1(int send, int sendStatus, Message.BaseUserMessage msg) {
        // A null message, or one without a type, passes type 0 to the constructor below.
        this(send, sendStatus, msg != null && msg.hasType() ? msg.getType().getNumber() : 0, msg);
    }

    /** Built from a live message whose type the caller has read (it may be unknown to the enum). */
    public IMUserMessageV1(int send, int sendStatus, int type, Message.BaseUserMessage msg) {
        this.convertType = IMBaseMsg.ConvertType.P2P;
        // With a null message, send and sendStatus are also left at 0, because they are set inside
        // this check.
        if (msg != null) {
            this.msgId = msg.getMessageId();
            // The receiver is always the current user's uid, never a value read from the message.
            this.toUid = BTEngine.singleton().getUserMgr().getUID();
            this.fromUid = msg.getFromUserId();
            this.type = type;
            this.createDate = msg.getCreateDate();
            this.postProc = msg.getPostProc();
            if (!TextUtils.isEmpty(msg.getContent())) {
                this.content = msg.getContent();
            }
            this.sendStatus = sendStatus;
            this.send = send;
            // Runs after type is set, as initAudioPlayState requires.
            initAudioPlayState();
            // Runs after fromUid, toUid and createDate are assigned, because all three feed the
            // lookup.
            this.timeStatus = BTEngine.singleton().getImMgr().getUserMsgTimeStatus(fromUid, toUid, createDate);
        }
    }

    /** Built from a server DTO; timeStatus is given by the caller. */
    public IMUserMessageV1(int send, int sendStatus, com.dw.btime.dto.im.IMUserMessage msg, int timeStatus) {
        this.convertType = IMBaseMsg.ConvertType.P2P;
        if (msg != null) {
            // Boxed fields are null-checked before unboxing, and missing ones stay 0.
            if (msg.getMid() != null) {
                this.msgId = msg.getMid();
            }
            if (msg.getToUser() != null) {
                this.toUid = msg.getToUser();
            }
            if (msg.getFromUser() != null) {
                this.fromUid = msg.getFromUser();
            }
            if (msg.getType() != null) {
                this.type = msg.getType();
            }
            if (msg.getCreationDate() != null) {
                this.createDate = msg.getCreationDate();
            }
            if (msg.getPostProc() != null) {
                this.postProc = msg.getPostProc();
            }
            // Empty content is skipped, leaving content null.
            if (!TextUtils.isEmpty(msg.getContent())) {
                this.content = msg.getContent();
            }
            this.sendStatus = sendStatus;
            this.send = send;
            initAudioPlayState();
            this.timeStatus = timeStatus;
        }
    }

    public long getToUid() {
        return toUid;
    }
    public void setToUid(long toUid) {
        this.toUid = toUid;
    }
}
