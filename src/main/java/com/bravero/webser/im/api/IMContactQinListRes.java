/*
 * CommonRes subclass holding a list of IMContactQin objects under qinList, which stays null until
 * setQinList assigns it.
 */
package com.bravero.webser.im.api;

import com.dw.btime.dto.im.IMContactQin;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class IMContactQinListRes extends CommonRes {
	
	private List<IMContactQin> qinList;

	public List<IMContactQin> getQinList() {
		return qinList;
	}

	public void setQinList(List<IMContactQin> qinList) {
		this.qinList = qinList;
	}

}
