/*
 * Carries a list of IMServiceMessage objects plus a process code on a CommonRes. Its process
 * comment lists codes 0 to 3, which is a different set from the one on IMRoomUser's process field.
 */
package com.bravero.webser.im.api;

import com.dw.btime.dto.im.IMServiceMessage;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class IMServiceMessageListRes extends CommonRes {

	private List<IMServiceMessage> list;
	
	// 0 未开始 1 萌芽 2 播种 3 成长
    private Integer process;

	public List<IMServiceMessage> getList() {
		return list;
	}

	public void setList(List<IMServiceMessage> list) {
		this.list = list;
	}

    public Integer getProcess() {
        return process;
    }

    public void setProcess(Integer process) {
        this.process = process;
    }
	
}
