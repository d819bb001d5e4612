/*
 * Extends the common response with a list of IMAgentStatus entries. The setter keeps the caller's
 * list reference and the getter returns it.
 */
package com.bravero.webser.im.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class IMAgentStatusListRes extends CommonRes {
	List<IMAgentStatus> statusList;

	public List<IMAgentStatus> getStatusList() {
		return statusList;
	}

	public void setStatusList(List<IMAgentStatus> statusList) {
		this.statusList = statusList;
	}

}
