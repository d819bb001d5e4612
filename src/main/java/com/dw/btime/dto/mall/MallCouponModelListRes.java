/*
 * Response body that extends CommonRes with an ArrayList of MallCouponModel entries, stored and
 * returned as given.
 */
package com.dw.btime.dto.mall;

import com.bravero.webser.commons.api.CommonRes;

import java.util.ArrayList;

public class MallCouponModelListRes  extends CommonRes {
    private ArrayList<MallCouponModel> list;
	public ArrayList<MallCouponModel> getList() {
		return list;
	}
	public void setList(ArrayList<MallCouponModel> list) {
		this.list = list;
	}

}
