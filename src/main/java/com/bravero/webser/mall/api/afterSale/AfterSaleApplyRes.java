/*
 * Response that adds to CommonRes an AfterSaleApply, lists of AfterSaleReason and AfterSaleType, a
 * MallGoods and a title string, each null until its setter is called.
 */
package com.bravero.webser.mall.api.afterSale;

import com.dw.btime.dto.mall.afterSale.AfterSaleType;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.mall.MallGoods;

import java.util.List;

public class AfterSaleApplyRes extends CommonRes {

	private AfterSaleApply afterSaleAppy;

	private List<AfterSaleReason> afterSaleReasons;

	private List<AfterSaleType> afterSaleTypes ;

	private MallGoods mallGoods;

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public AfterSaleApply getAfterSaleAppy() {
		return afterSaleAppy;
	}

	public void setAfterSaleAppy(AfterSaleApply afterSaleAppy) {
		this.afterSaleAppy = afterSaleAppy;
	}

	public MallGoods getMallGoods() {
		return mallGoods;
	}

	public void setMallGoods(MallGoods mallGoods) {
		this.mallGoods = mallGoods;
	}

	/**
	 * Both list setters keep the caller's list reference, so later changes made to that list show
	 * through this response.
	 */
	public List<AfterSaleReason> getAfterSaleReasons() {
		return afterSaleReasons;
	}

	public void setAfterSaleReasons(List<AfterSaleReason> afterSaleReasons) {
		this.afterSaleReasons = afterSaleReasons;
	}

	public List<AfterSaleType> getAfterSaleTypes() {
		return afterSaleTypes;
	}

	public void setAfterSaleTypes(List<AfterSaleType> afterSaleTypes) {
		this.afterSaleTypes = afterSaleTypes;
	}
}
