/*
 * Response with one list of SaleSeckillSet in a package-private field that starts null and is read
 * or replaced through the accessors.
 */
package com.bravero.webser.mall.api.sale;

import com.dw.btime.dto.mall.sale.SaleSeckillSet;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SaleSeckillSetListRes extends CommonRes {
	List<SaleSeckillSet> setList;

	public List<SaleSeckillSet> getSetList() {
		return setList;
	}

	public void setSetList(List<SaleSeckillSet> setList) {
		this.setList = setList;
	}
}
