/*
 * Holds the fields that user, room and service chat messages share, as a plain Serializable bean.
 * Each subclass constructor sets convertType to its own kind, so a stored message records which
 * subclass it was built as. Constructors that take a live or server message set type before
 * calling initAudioPlayState, because that method reads type.
 */
package com.dw.btime.im.structv1;

import com.dw.btime.im.struct.IMBaseMsg;

import java.io.Serializable;

/**
 * Shared fields of a stored chat message (the V1 tables keep it as JSON). Constants for the int
 * fields are those of {@link com.dw.btime.im.struct.IMBaseMsg}.
 */
public class IMBaseMsgV1 implements Serializable {
    /**
     * Server DTO constructors leave this at 0 when the message has no id.
     */
    protected long msgId;
    protected long fromUid;
    protected int type;
    protected long createDate;
    protected String content;
    protected int sendStatus;
    protected int send;
    protected int local;
    /**
     * Set only by subclass constructors, to ROOM, P2P or SERVICE.
     */
    protected int convertType;
    /**
     * An int, unlike the long server msgId.
     */
    protected int localId;
    protected int updateState;
    /**
     * Set by initAudioPlayState from type; the setter can overwrite it afterwards.
     */
    protected int audioPlayState;
    protected int timeStatus;
    protected int postProc;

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
    public int getSendStatus() {
        return sendStatus;
    }
    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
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
    public int getPostProc() {
        return postProc;
    }
    public void setPostProc(int postProc) {
        this.postProc = postProc;
    }

    /** Voice messages (type 3) start unplayed, every other type as played. */
    protected void initAudioPlayState() {
        // Reads type, so it must run after type is assigned. Called while type is still 0, it
        // yields PLAY.
        audioPlayState = type == 3 ? IMBaseMsg.AudioPlayState.NOTPLAY : IMBaseMsg.AudioPlayState.PLAY;
    }
}
