/*
 * Holds the fields shared by every chat message kind, stored as int codes whose allowed values
 * live in the nested constant classes. Subclasses for person-to-person, room and service chats
 * fill these protected fields in their constructors, and each one pins convertType to its own
 * ConvertType value. Because the class is Serializable, a message and its subclass fields can be
 * passed through Java serialization.
 */
package com.dw.btime.im.struct;

import java.io.Serializable;

public class IMBaseMsg implements Serializable{
	protected long msgId;
	protected long fromUid;
	protected int type;
	protected long createDate;
	protected String content;
	/**
	 * status takes SendStatus codes and send takes SendType codes. As with every int field here,
	 * the zero default maps to the first entry of its table, so these start as CREATE and ME.
	 */
	protected int status;
	protected int send;
	protected int local;
	/**
	 * Holds one of the ConvertType codes. Every subclass constructor sets it, so the zero default
	 * of P2P only shows on an IMBaseMsg built directly.
	 */
	protected int convertType;
	protected int localId;
	protected int updateState;
	protected int audioPlayState;
	protected int timeStatus;
	
    public static class UpdateState {
        public static final int FINISH = 0;
        public static final int UPDATE = 1;
    }

	public static class AudioPlayState {
		public static final int PLAY = 0;
		public static final int NOTPLAY = 1;
	}
	
	public static class ConvertType {
		public static final int P2P = 0;
		public static final int ROOM = 1;
		public static final int SERVICE = 2;
	}
	
	public static class SendType {
		public static final int ME = 0;
		public static final int OTHER = 1;
	}
	
	public static class SendStatus {
		public static final int CREATE = 0;
		public static final int SENDING = 1;
		public static final int SUCCESS = 2;
		public static final int FAILED = 3;
	}

	/**
	 * Unlike the other tables, zero here means NOT_DISPLAY, so a message whose timeStatus is never
	 * set counts as NOT_DISPLAY.
	 */
	public static class TimeStatus {
		public static final int DISPLAY = 1;
		public static final int NOT_DISPLAY = 0;
	}
	
	public long getMsgId() {
		return msgId;
	}
	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}
	public long getFromUid() {
		return fromUid;
	}
	public void setFromUid(long fromUid) {
		this.fromUid = fromUid;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getCreateDate() {
		return createDate;
	}
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getSend() {
		return send;
	}
	public void setSend(int send) {
		this.send = send;
	}
	public int getLocal() {
		return local;
	}
	public void setLocal(int local) {
		this.local = local;
	}
	public int getConvertType() {
		return convertType;
	}
	public void setConvertType(int convertType) {
		this.convertType = convertType;
	}
	public int getLocalId() {
		return localId;
	}
	public void setLocalId(int localId) {
		this.localId = localId;
	}
	public int getUpdateState() {
		return updateState;
	}
	public void setUpdateState(int updateState) {
		this.updateState = updateState;
	}    
    public int getAudioPlayState() {
		return audioPlayState;
	}
	public void setAudioPlayState(int audioPlayState) {
		this.audioPlayState = audioPlayState;
	}
	
	public int getTimeStatus() {
		return timeStatus;
	}
	
	public void setTimeStatus(int timeStatus) {
		this.timeStatus = timeStatus;
	}
}
