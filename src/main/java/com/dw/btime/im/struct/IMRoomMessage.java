/*
 * Builds a room chat message from a live room message, a live system message or a stored DTO. Each
 * constructor copies ids, type and dates, derives audioPlayState from the type and updateState
 * from the message kind, and sets timeStatus either through the engine's IM manager or from the
 * caller.
 */
package com.dw.btime.im.struct;

import android.text.TextUtils;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.message.Message;
import com.dw.btime.util.GsonUtil;

public class IMRoomMessage extends IMBaseMsg {
	
	private long roomId;
	
	public IMRoomMessage() {
		this.convertType = ConvertType.ROOM;
	}
	
	/**
	 * When msg is null the fields stay at their zero defaults, but status and send are still taken
	 * from the arguments.
	 */
	public IMRoomMessage(int send, int status, Message.BaseRoomMessage msg) {
		this.convertType = ConvertType.ROOM;
		this.status = status;
		this.send = send;
		if (msg != null) {
			this.msgId = msg.getMessageId();
			this.roomId = msg.getRoomId();
			this.fromUid = msg.getFromUserId();
			if (msg.getType() != null) {
				this.type = msg.getType().getNumber();
			}
			// Type 3 starts as NOTPLAY; every other type, including the 0 left by a null type,
			// starts as PLAY.
			if (this.type == 3) {
				this.audioPlayState = AudioPlayState.NOTPLAY;
			} else {
				this.audioPlayState = AudioPlayState.PLAY;
			}
			this.createDate = msg.getCreateDate();
			if (!TextUtils.isEmpty(msg.getContent())) {
                // Join, rename and kick-out notices are flagged UPDATE and other kinds FINISH.
                // When the content is empty neither branch runs, so content stays null and
                // updateState keeps its FINISH default.
                if (msg.getType() == Message.MessageType.MT_JOIN_ROOM ||
                        msg.getType() == Message.MessageType.MT_UPDATE_ROOM_NAME ||
                        msg.getType() == Message.MessageType.MT_KICK_OUT) {
                    this.updateState = UpdateState.UPDATE;
                    this.content = msg.getContent();
                } else {
                    this.updateState = UpdateState.FINISH;
                    this.content = msg.getContent();
                }
			}
            // Runs after roomId and createDate are set, because the manager derives the status
            // from them.
            timeStatus = BTEngine.singleton().getImMgr().getRoomMsgTimeStatus(roomId, createDate);
		}
	}
    public IMRoomMessage(int send, int status, Message.BaseSystemMessage msg) {
        this.convertType = ConvertType.ROOM;
        // Set before the null check, so even a null msg yields UPDATE. Content is never copied
        // from a system message.
        this.updateState = UpdateState.UPDATE;
        if (msg != null) {
            this.msgId = msg.getMessageId();
            if (msg.getType() != null) {
                this.type = msg.getType().getNumber();
            }
            this.createDate = msg.getCreateDate();
            IMKickData kickData = null;
            if (!TextUtils.isEmpty(msg.getContent())) {
                // A parse failure is printed and swallowed, which leaves kickData null. roomId and
                // fromUid then stay 0, and timeStatus is looked up with roomId 0.
                try {
                    kickData = GsonUtil.createGson().fromJson(msg.getContent(), IMKickData.class);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (kickData != null) {
                if (kickData.getRoomId() != null) {
                    this.roomId = kickData.getRoomId();
                }
                if (kickData.getKickOutBy() != null) {
                    this.fromUid = kickData.getKickOutBy();
                }
            }
            this.status = status;
            this.send = send;
            timeStatus = BTEngine.singleton().getImMgr().getRoomMsgTimeStatus(roomId, createDate);
        }
    }
	/**
	 * Here the caller supplies timeStatus instead of the manager computing it. Null DTO fields
	 * leave the matching field at zero.
	 */
	public IMRoomMessage(int send, int status, com.dw.btime.dto.im.IMRoomMessage msg, int timeStatus) {
		this.convertType = ConvertType.ROOM;
		this.status = status;
		this.send = send;
		if (msg != null) {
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
			if (this.type == 3) {
				this.audioPlayState = AudioPlayState.NOTPLAY;
			} else {
				this.audioPlayState = AudioPlayState.PLAY;
			}
            switch (this.type) {
            case 4:
            case 8:
            case 9://公告类，需要进行更新操作
                this.updateState = UpdateState.UPDATE;
                this.content = msg.getContent();
                break;
            default://聊天类，不需要进行更新操作
                this.updateState = UpdateState.FINISH;
                this.content = msg.getContent();
                break;
            }
            this.timeStatus = timeStatus;
		}
	}

	public long getRoomId() {
		return roomId;
	}

	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}
}
