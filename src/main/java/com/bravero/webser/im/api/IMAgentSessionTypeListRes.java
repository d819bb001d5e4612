/*
 * Extends the common response with a package-private list of IMAgentSessionType entries, stored
 * and returned by reference, null until set.
 */
package com.bravero.webser.im.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class IMAgentSessionTypeListRes extends CommonRes {
	List<IMAgentSessionType> typeList;

	public List<IMAgentSessionType> getTypeList() {
		return typeList;
	}

	public void setTypeList(List<IMAgentSessionType> typeList) {
		this.typeList = typeList;
	}
	
}
