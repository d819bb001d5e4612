/*
 * Response body for an IM message fetch, extending CommonRes with separate lists of user, service
 * and room messages. The user and service lists are typed as ArrayList and the room list as List.
 */
package com.dw.btime.im.struct;

import com.bravero.webser.commons.api.CommonRes;

import java.util.ArrayList;
import java.util.List;

public class IMMessageRes extends CommonRes {
    private ArrayList<IMUserMessage> userMsgList;
    private ArrayList<IMServiceMessage> serviceMsgList;
    private List<IMRoomMessage> roomMsgList;



    /**
     * Returns the field itself, so changes a caller makes to the list change this response.
     */
    public ArrayList<IMUserMessage> getUserMsgList() {
        return userMsgList;
    }

    public void setUserMsgList(ArrayList<IMUserMessage> userMsgList) {
        this.userMsgList = userMsgList;
    }


    public ArrayList<IMServiceMessage> getServiceMsgList() {
        return serviceMsgList;
    }

    public void setServiceMsgList(ArrayList<IMServiceMessage> serviceMsgList) {
        this.serviceMsgList = serviceMsgList;
    }

    public List<IMRoomMessage> getRoomMsgList() {
        return roomMsgList;
    }

    public void setRoomMsgList(List<IMRoomMessage> roomMsgList) {
        this.roomMsgList = roomMsgList;
    }
}
