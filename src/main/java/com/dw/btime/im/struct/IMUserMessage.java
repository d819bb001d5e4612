/*
 * Builds a person-to-person chat message from either a live user message or a stored DTO, adding
 * the recipient id to the shared fields. The live path treats the current user as the recipient
 * and asks the engine's IM manager for timeStatus using both user ids and createDate. The DTO path
 * copies both ids and takes timeStatus from the caller.
 */
package com.dw.btime.im.struct;

import android.text.TextUtils;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.message.Message;

public class IMUserMessage extends IMBaseMsg{
	private long toUid;
	
	public IMUserMessage() {
		this.convertType = ConvertType.P2P;
	}
	
	public IMUserMessage(int send, int status, Message.BaseUserMessage msg) {
		this.convertType = ConvertType.P2P;
		if (msg != null) {
			this.msgId = msg.getMessageId();
			// Set before the time lookup below, which needs both fromUid and toUid.
			this.toUid = BTEngine.singleton().getUserMgr().getUID();
			this.fromUid = msg.getFromUserId();
			if (msg.getType() != null) {
			    this.type = msg.getType().getNumber();
			}
			this.createDate = msg.getCreateDate();
			if (!TextUtils.isEmpty(msg.getContent())) {
			    this.content = msg.getContent();
			}
			this.status = status;
			this.send = send;
			if (this.type == 3) {
				this.audioPlayState = AudioPlayState.NOTPLAY;
			} else {
				this.audioPlayState = AudioPlayState.PLAY;
			}
			this.timeStatus = BTEngine.singleton().getImMgr().getUserMsgTimeStatus(fromUid, toUid, createDate);
		}
	}
	/**
	 * Null DTO fields, and a null msg, leave the matching fields at zero. status and send are set
	 * only when msg is non-null.
	 */
	public IMUserMessage(int send, int status, com.dw.btime.dto.im.IMUserMessage msg, int timeStatus) {
		this.convertType = ConvertType.P2P;
		if (msg != null) {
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
			if (!TextUtils.isEmpty(msg.getContent())) {
			    this.content = msg.getContent();
			}
			this.status = status;
			this.send = send;
			if (this.type == 3) {
				this.audioPlayState = AudioPlayState.NOTPLAY;
			} else {
				this.audioPlayState = AudioPlayState.PLAY;
			}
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
