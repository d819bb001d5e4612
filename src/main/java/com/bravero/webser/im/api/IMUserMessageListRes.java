/*
 * Response for a user message list that carries the IMUser, a process code and the IMUserMessage
 * list on a CommonRes. It mirrors IMRoomMessageListRes with a user in place of a room, and its
 * comment lists the same 0 to 3 process codes as IMServiceMessageListRes.
 */
package com.bravero.webser.im.api;

import com.dw.btime.dto.im.IMUser;
import com.dw.btime.dto.im.IMUserMessage;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class IMUserMessageListRes extends CommonRes {
	private IMUser imUser;
	//0 未开始 1 萌芽 2 播种 3 成长
    private Integer process;
    private List<IMUserMessage> list;
    
	public Integer getProcess() {
		return process;
	}
	public void setProcess(Integer process) {
		this.process = process;
	}
	public List<IMUserMessage> getList() {
		return list;
	}
	public void setList(List<IMUserMessage> list) {
		this.list = list;
	}
	public IMUser getImUser() {
		return imUser;
	}
	public void setImUser(IMUser imUser) {
		this.imUser = imUser;
	}
    
}
