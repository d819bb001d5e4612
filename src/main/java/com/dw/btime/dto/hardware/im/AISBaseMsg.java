/*
 * Mutable message envelope with a msgType, a sendUid, a content string, a cmdType and a requestId.
 * Each can be read and written freely, with no checks.
 */
package com.dw.btime.dto.hardware.im;

import java.io.Serializable;

public class AISBaseMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer msgType;

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    private Long sendUid;

    public Long getSendUid() {
        return sendUid;
    }

    public void setSendUid(Long sendUid) {
        this.sendUid = sendUid;
    }

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    private Integer cmdType;

    public Integer getCmdType() {
        return cmdType;
    }

    public void setCmdType(Integer cmdType) {
        this.cmdType = cmdType;
    }

    /**
     * requestId is an Integer, so its values stop at 2147483647 and it stays null until set;
     * nothing here generates or checks it.
     */
    private Integer requestId;

    public Integer getRequestId() {
        return requestId;
    }

    public void setRequestId(Integer requestId) {
        this.requestId = requestId;
    }
}
