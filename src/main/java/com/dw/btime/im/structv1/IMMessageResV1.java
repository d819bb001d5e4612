package com.dw.btime.im.structv1;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

/**
 * Message lists handed from the engine to the chat screens; each list is null until set.
 */
public class IMMessageResV1 extends CommonRes {
    private List<IMUserMessageV1> userMsgList;
    private List<IMServiceMessageV1> serviceMsgList;
    private List<IMRoomMessageV1> roomMsgList;

    public List<IMUserMessageV1> getUserMsgList() {
        return userMsgList;
    }
    public void setUserMsgList(List<IMUserMessageV1> userMsgList) {
        this.userMsgList = userMsgList;
    }
    public List<IMServiceMessageV1> getServiceMsgList() {
        return serviceMsgList;
    }
    public void setServiceMsgList(List<IMServiceMessageV1> serviceMsgList) {
        this.serviceMsgList = serviceMsgList;
    }
    public List<IMRoomMessageV1> getRoomMsgList() {
        return roomMsgList;
    }
    public void setRoomMsgList(List<IMRoomMessageV1> roomMsgList) {
        this.roomMsgList = roomMsgList;
    }
}
