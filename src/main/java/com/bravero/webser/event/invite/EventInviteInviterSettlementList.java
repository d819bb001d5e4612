/*
 * Serializable pair of an integer total and a list of EventInviteInviterSettlement entries.
 */
package com.bravero.webser.event.invite;

import java.io.Serializable;
import java.util.List;

public class EventInviteInviterSettlementList implements Serializable {
	
	/**
	 * The total is stored apart from the list and is not summed from its entries. Bean mappers see
	 * this property as tatalAmount.
	 */
	private Integer tatalAmount;
	
	private List<EventInviteInviterSettlement> list;

	public Integer getTatalAmount() {
		return tatalAmount;
	}

	public void setTatalAmount(Integer tatalAmount) {
		this.tatalAmount = tatalAmount;
	}

	public List<EventInviteInviterSettlement> getList() {
		return list;
	}

	public void setList(List<EventInviteInviterSettlement> list) {
		this.list = list;
	}
}
