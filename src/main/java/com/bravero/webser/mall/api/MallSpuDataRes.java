/*
 * Response wrapper that adds one MallSpuData, null until setSpuData is called, to what CommonRes
 * holds.
 */
package com.bravero.webser.mall.api;

import com.bravero.webser.commons.api.CommonRes;

public class MallSpuDataRes extends CommonRes {

	private MallSpuData spuData;

	public MallSpuData getSpuData() {
		return spuData;
	}

	public void setSpuData(MallSpuData spuData) {
		this.spuData = spuData;
	}

}
