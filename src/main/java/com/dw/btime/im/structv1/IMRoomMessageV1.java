/*
 * Turns a live protocol room message or a server DTO into the stored V1 room message. Every
 * constructor marks convertType ROOM. The two converting constructors copy the fields, call
 * initAudioPlayState once type is known, and mark join, rename and similar tip types as UPDATE so
 * the engine rebuilds their text. The live constructor gets timeStatus from ImMgr using roomId and
 * createDate; the DTO constructor takes it from the caller.
 */
package com.dw.btime.im.structv1;

import android.text.TextUtils;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.message.Message;
import com.dw.btime.im.struct.IMBaseMsg;

import java.util.List;

public class IMRoomMessageV1 extends IMBaseMsgV1 {
    /** Longest text kept for a type-25 message. */
    private static final int MAX_LIMITED_CONTENT = 100;

    private long roomId;
    private long toUid;
    private List<Long> atUids;

    public IMRoomMessageV1() {
        // Every field but convertType keeps its default.
        this.convertType = IMBaseMsg.ConvertType.ROOM;
    }

    /** Built from a live room message. */
    public IMRoomMessageV1(int send, int sendStatus, Message.BaseRoomMessage msg) {
        // A null message, or one without a type, passes type 0. Delegating lets other callers pass
        // a raw number that the enum does not know.
        this(send, sendStatus, msg != null && msg.hasType() ? msg.getType().getNumber() : 0, msg);
    }

    /** Built from a live room message whose type the caller has read (it may be unknown to the enum). */
    public IMRoomMessageV1(int send, int sendStatus, int type, Message.BaseRoomMessage msg) {
        this.convertType = IMBaseMsg.ConvertType.ROOM;
        this.send = send;
        this.sendStatus = sendStatus;
        // With a null message only convertType, send and sendStatus are set, and timeStatus is not
        // computed.
        if (msg != null) {
            this.msgId = msg.getMessageId();
            this.roomId = msg.getRoomId();
            this.fromUid = msg.getFromUserId();
            this.type = type;
            this.createDate = msg.getCreateDate();
            this.postProc = msg.getPostProc();
            initAudioPlayState();
            // Empty content is skipped, so content stays null rather than "".
            if (!TextUtils.isEmpty(msg.getContent())) {
                this.content = msg.getContent();
            }
            this.updateState = isUpdateType(this.type) ? IMBaseMsg.UpdateState.UPDATE : IMBaseMsg.UpdateState.FINISH;
            // Runs last, after roomId and createDate are assigned, because both feed the lookup.
            timeStatus = BTEngine.singleton().getImMgr().getRoomMsgTimeStatus(roomId, createDate);
        }
    }

    /** Built from a server DTO; timeStatus is given by the caller. */
    public IMRoomMessageV1(int send, int sendStatus, com.dw.btime.dto.im.IMRoomMessage msg, int timeStatus) {
        this.convertType = IMBaseMsg.ConvertType.ROOM;
        this.send = send;
        this.sendStatus = sendStatus;
        if (msg != null) {
            // Each boxed field is null-checked before unboxing, and a missing value leaves the
            // field at 0.
            if (msg.getMid() != null) {
                this.msgId = msg.getMid();
            }
            if (msg.getRoomId() != null) {
                this.roomId = msg.getRoomId();
            }
            if (msg.getCreatedBy() != null) {
                this.fromUid = msg.getCreatedBy();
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
            initAudioPlayState();
            // Unlike the live constructor, this copies the content as is, null or empty included.
            this.content = msg.getContent();
            this.updateState = isUpdateType(this.type) ? IMBaseMsg.UpdateState.UPDATE : IMBaseMsg.UpdateState.FINISH;
            this.timeStatus = timeStatus;
        }
    }

    /** Join, rename, kick-out, revoke, owner-transfer, limited-access and join-initiative tips: the engine rebuilds their text. */
    private static boolean isUpdateType(int type) {
        // For example, type 16 gives true and type 19 gives false; any type outside these seven
        // gives false.
        return type == 4 || type == 8 || type == 9 || (type >= 15 && type <= 18);
    }

    /** The text shown for a type-25 message: never null, cut to MAX_LIMITED_CONTENT characters. */
    public static String getLimitedMessageContent(String content) {
        if (content == null) {
            return "";
        }
        // 150 characters come back as the first 100; exactly 100 are returned unchanged.
        return content.length() > MAX_LIMITED_CONTENT ? content.substring(0, MAX_LIMITED_CONTENT) : content;
    }

    public long getRoomId() {
        return roomId;
    }
    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }
    public long getToUid() {
        return toUid;
    }
    public void setToUid(long toUid) {
        this.toUid = toUid;
    }
    public List<Long> getAtUids() {
        return atUids;
    }
    public void setAtUids(List<Long> atUids) {
        this.atUids = atUids;
    }
}
