/*
 * Response for a list of inviters that also holds separate self amount, index and rank values, so
 * one reply carries both the list and the requester's own figures.
 */
package com.bravero.webser.event.invite;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class EventInviteInviterInfoListRes extends CommonRes {
	
	private List<EventInviteInviterInfo> inviterInfos;
	
	private Integer selfAmount;
	
	/**
	 * selfIndex and selfRank are independent fields, and nothing here ties either one to a
	 * position in inviterInfos.
	 */
	private Integer selfIndex;
	
	private Integer selfRank;
	
	public Integer getSelfRank() {
		return selfRank;
	}

	public void setSelfRank(Integer selfRank) {
		this.selfRank = selfRank;
	}

	public List<EventInviteInviterInfo> getInviterInfos() {
		return inviterInfos;
	}

	public void setInviterInfos(List<EventInviteInviterInfo> inviterInfos) {
		this.inviterInfos = inviterInfos;
	}

	public Integer getSelfAmount() {
		return selfAmount;
	}

	public void setSelfAmount(Integer selfAmount) {
		this.selfAmount = selfAmount;
	}

	public Integer getSelfIndex() {
		return selfIndex;
	}

	public void setSelfIndex(Integer selfIndex) {
		this.selfIndex = selfIndex;
	}
}
