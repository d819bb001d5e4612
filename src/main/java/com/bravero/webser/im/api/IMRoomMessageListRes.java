/*
 * Response for a room message list that carries the room itself, a process code and the messages
 * on a CommonRes. The three fields are independent and each is null until set, and nothing here
 * checks that the messages belong to imRoom.
 */
package com.bravero.webser.im.api;

import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.dto.im.IMRoomMessage;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class IMRoomMessageListRes extends CommonRes {
    private IMRoom imRoom;
    private Integer process;
    private List<IMRoomMessage> list;

    public Integer getProcess() {
        return process;
    }

    public void setProcess(Integer process) {
        this.process = process;
    }

    public List<IMRoomMessage> getList() {
        return list;
    }

    public void setList(List<IMRoomMessage> list) {
        this.list = list;
    }

    public IMRoom getImRoom() {
        return imRoom;
    }

    public void setImRoom(IMRoom imRoom) {
        this.imRoom = imRoom;
    }
}
