/*
 * Response with a ParentTip and a list of MCellItem entries, the same shape as
 * ParentAssistWeekInfoListRes. Each setter stores the given reference without copying it.
 */
package com.bravero.webser.parentassist.api;

import com.dw.btime.dto.parentassist.ParentTip;
import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.commons.api.cell.MCellItem;

import java.util.List;

public class ParentV1AssistListRes extends CommonRes {
	private ParentTip tip;
	private List<MCellItem> itemList;
	public void setTip(ParentTip tip) {
		this.tip = tip;
	}
	public ParentTip getTip() {
		return tip;
	}
	public List<MCellItem> getItemList() {
		return itemList;
	}
	public void setItemList(List<MCellItem> itemList) {
		this.itemList = itemList;
	}
	
}
