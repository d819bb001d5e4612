/*
 * Response wrapper built on CommonRes that carries a list of AwardResultInfo, which stays null
 * until setInfos is called.
 */
package com.bravero.webser.event.operation;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class AwardResultInfosRes extends CommonRes {
	
	private List<AwardResultInfo> infos;

	public List<AwardResultInfo> getInfos() {
		return infos;
	}

	public void setInfos(List<AwardResultInfo> infos) {
		this.infos = infos;
	}
}
