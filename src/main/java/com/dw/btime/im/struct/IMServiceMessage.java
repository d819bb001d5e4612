/*
 * Builds a customer-service chat message from either a live service message or a stored DTO,
 * adding the recipient, direction and service-type codes to the shared fields. The live path asks
 * the engine's IM manager for timeStatus using createDate alone, while the DTO path takes it from
 * the caller.
 */
package com.dw.btime.im.struct;

import android.text.TextUtils;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.message.Message;

public class IMServiceMessage extends IMBaseMsg {
	private long toUid;
	private int direction;
	private int serviceType;
	
	public IMServiceMessage() {
		this.convertType = ConvertType.SERVICE;
	}
	
	/**
	 * A null msg leaves every field except convertType at zero, including status and send.
	 */
	public IMServiceMessage(int send, int status, Message.ServiceMessage msg) {
		this.convertType = ConvertType.SERVICE;
		if (msg != null) {
			this.msgId = msg.getMessageId();
			// The agent is recorded as the sender and the message's user as the recipient.
			this.fromUid = msg.getAgentId();
			if (msg.getServiceType() != null) {
				this.serviceType = msg.getServiceType().getNumber();
			}
			if (msg.getDirection() != null) {
				this.direction = msg.getDirection().getNumber();
			}
			this.toUid = msg.getUserId();
			if (msg.getMessageType() != null) {
			    this.type = msg.getMessageType().getNumber();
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
			this.timeStatus = BTEngine.singleton().getImMgr().getServiceMsgTimeStatus(createDate);
		}
	}
	public IMServiceMessage(int send, int status, com.dw.btime.dto.im.IMServiceMessage msg, int timeStatus) {
		this.convertType = ConvertType.SERVICE;
		if (msg != null) {
			if (msg.getMid() != null) {
				this.msgId = msg.getMid();
			}
			// The recipient is always the current user from the user manager, not a DTO field.
			this.toUid = BTEngine.singleton().getUserMgr().getUID();
			if (msg.getAgentId() != null) {
			    this.fromUid = msg.getAgentId();
			}
			if (msg.getMessageType() != null) {
			    this.type = msg.getMessageType();
			}
			if (msg.getCreationDate() != null) {
				this.createDate = msg.getCreationDate();
			}
			// Empty content is skipped, so content stays null.
			if (!TextUtils.isEmpty(msg.getContent())) {
				this.content = msg.getContent();
			}
			if (msg.getDirection() != null) {
			    this.direction = msg.getDirection();
			}
			if (msg.getServiceType() != null) {
			    this.serviceType = msg.getServiceType();
			}
			this.status = status;
			this.send = send;
			// Type 3 starts as NOTPLAY, the same as in the other message kinds.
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
    public int getDirection() {
        return direction;
    }
    public void setDirection(int direction) {
        this.direction = direction;
    }
    public int getServiceType() {
        return serviceType;
    }
    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }
}
