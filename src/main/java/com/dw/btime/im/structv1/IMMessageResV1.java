/*
 * Carries message lists from the engine to the chat screens on top of the CommonRes fields. One
 * list per conversation kind is offered, but nothing here forces only one to be set.
 */
package com.dw.btime.im.structv1;

import com.bravero.webser.commons.api.CommonRes;

import java.util.ArrayList;
import java.util.List;

/**
 * Message lists handed from the engine to the chat screens; each list is null until set.
 */
public class IMMessageResV1 extends CommonRes {
    private ArrayList<IMUserMessageV1> userMsgList;
    private ArrayList<IMServiceMessageV1> serviceMsgList;
    /**
     * Declared as a List, while the other two are ArrayLists, so any List implementation can be
     * stored here.
     */
    private List<IMRoomMessageV1> roomMsgList;

    public ArrayList<IMUserMessageV1> getUserMsgList() {
        return userMsgList;
    }
    public void setUserMsgList(ArrayList<IMUserMessageV1> userMsgList) {
        this.userMsgList = userMsgList;
    }
    public ArrayList<IMServiceMessageV1> getServiceMsgList() {
        return serviceMsgList;
    }
    public void setServiceMsgList(ArrayList<IMServiceMessageV1> serviceMsgList) {
        this.serviceMsgList = serviceMsgList;
    }
    public List<IMRoomMessageV1> getRoomMsgList() {
        return roomMsgList;
    }
    public void setRoomMsgList(List<IMRoomMessageV1> roomMsgList) {
        this.roomMsgList = roomMsgList;
    }
}
