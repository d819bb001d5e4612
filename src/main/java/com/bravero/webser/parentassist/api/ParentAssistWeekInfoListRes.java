/*
 * Response pairing a ParentTip with a list of MCellItem entries. Its fields match
 * ParentV1AssistListRes, but the two are unrelated types, so neither can be assigned to the other.
 */
package com.bravero.webser.parentassist.api;

import com.dw.btime.dto.parentassist.ParentTip;
import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.commons.api.cell.MCellItem;

import java.util.List;

public class ParentAssistWeekInfoListRes extends CommonRes {
	private ParentTip tip;
	private List<MCellItem> itemList;

	public ParentTip getTip() {
		return tip;
	}

	public void setTip(ParentTip tip) {
		this.tip = tip;
	}

	public List<MCellItem> getItemList() {
		return itemList;
	}

	public void setItemList(List<MCellItem> itemList) {
		this.itemList = itemList;
	}
}
