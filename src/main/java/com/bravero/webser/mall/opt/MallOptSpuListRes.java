/*
 * Extends CommonRes to return a list of MallSpuData together with a count. Both fields are set
 * independently.
 */
package com.bravero.webser.mall.opt;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.mall.api.MallSpuData;

import java.util.List;

/**
 * spu列表返回值
 *
 */
public class MallOptSpuListRes extends CommonRes {
	
	private List<MallSpuData> spuDatas;
	
	/**
	 * Nothing here ties count to spuDatas.size(), so the two can differ.
	 */
	private Integer count;

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public List<MallSpuData> getSpuDatas() {
		return spuDatas;
	}

	public void setSpuDatas(List<MallSpuData> spuDatas) {
		this.spuDatas = spuDatas;
	}
	
	

}
