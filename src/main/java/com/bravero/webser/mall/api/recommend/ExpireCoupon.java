/*
 * Wraps a MallCouponModel together with an addDate. Serializing it only works if MallCouponModel
 * is serializable as well.
 */
package com.bravero.webser.mall.api.recommend;

import com.dw.btime.dto.mall.MallCouponModel;

import java.io.Serializable;
import java.util.Date;

public class ExpireCoupon implements Serializable {
	private MallCouponModel model;
	private Date addDate;
	/**
	 * The constructor sets only model, so addDate stays null until setAddDate is called.
	 */
	public ExpireCoupon(MallCouponModel c) {
        setModel(c);
	}
	public Date getAddDate() {
		return addDate;
	}
	public void setAddDate(Date addDate) {
		this.addDate = addDate;
	}
	public MallCouponModel getModel() {
		return model;
	}
	public void setModel(MallCouponModel model) {
		this.model = model;
	}
}
