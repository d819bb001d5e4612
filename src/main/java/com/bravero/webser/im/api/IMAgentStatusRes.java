/*
 * Extends the common response with one IMAgentStatus, held in a package-private field and null
 * until set.
 */
package com.bravero.webser.im.api;

import com.bravero.webser.commons.api.CommonRes;

public class IMAgentStatusRes extends CommonRes {
	IMAgentStatus status;

	public IMAgentStatus getStatus() {
		return status;
	}

	public void setStatus(IMAgentStatus status) {
		this.status = status;
	}


}
