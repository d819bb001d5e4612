/*
 * Response object holding a single MItemData cell alongside the CommonRes fields; itemData stays
 * null until set.
 */
package com.bravero.webser.community.api;

import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.commons.cell.MItemData;

public class ItemDataRes extends CommonRes{

	private MItemData itemData;

	public MItemData getItemData() {
		return itemData;
	}

	public void setItemData(MItemData itemData) {
		this.itemData = itemData;
	}
	
}
