/*
 * Response object that adds a list of department coupons to CommonRes. The list stays null until
 * set.
 */
package com.bravero.webser.mall.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class MallCouponDepartmentListRes extends CommonRes {

	private List<MallCouponDepartment> couponDepartments; //分馆优惠券列表

	public List<MallCouponDepartment> getCouponDepartments() {
		return couponDepartments;
	}

	public void setCouponDepartments(List<MallCouponDepartment> couponDepartments) {
		this.couponDepartments = couponDepartments;
	}

}
