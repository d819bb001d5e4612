/*
 * Response of MallItemRecommend entries (the class in this package) on top of CommonRes, with an
 * isNext Boolean that stays null unless set.
 */
package com.bravero.webser.mall.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.ArrayList;

public class MallItemRecommendListRes  extends CommonRes{
	private ArrayList<MallItemRecommend> list;
	/**
	 * Because the getter is getIsNext, JavaBeans naming exposes the property as isNext.
	 */
	private Boolean isNext;
	public ArrayList<MallItemRecommend> getList() {
		return list;
	}

	public void setList(ArrayList<MallItemRecommend> list) {
		this.list = list;
	}

	public Boolean getIsNext() {
		return isNext;
	}

	public void setIsNext(Boolean isNext) {
		this.isNext = isNext;
	}
}
