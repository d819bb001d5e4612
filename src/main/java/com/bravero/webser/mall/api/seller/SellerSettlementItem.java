/*
 * Serializable row describing one settlement line: sub-order status, order number, goods name and
 * quantity, money fields, region name, pending amount, add time and linked order. No logic
 * combines the amounts; each is stored and returned unchanged by its accessors.
 */
package com.bravero.webser.mall.api.seller;

import java.io.Serializable;
import java.util.Date;

public class SellerSettlementItem implements Serializable {

	//子订单状态
	private String normalOrderStatus;
	/**
	 * 商品订单号
	 */
	private Long oid;
	/**
	 * 商品名称
	 */
	private String goodName;
	/**
	 * 商品数量
	 */
	private Integer num;
	/**
	 * 采购价
	 */
	private Long purchase;
	/**
	 * 邮费
	 */
	private Long postFee;
	/**
	 * 税费
	 */
	private Long taxation;
	/**
	 * 返利
	 */
	private Long rebate;
	/**
	 * 补贴
	 */
	private Long discount;
	/**
	 * 省市名称
	 */
	private String proviceName;
	/**
	 *待结算
	 */
	private Float forPayment;
	/**
	 * 添加时间
	 */
	private Date addTime;
	
	
	/**
	 * 关联订单
	 */
	private String linkOrder;
	
	public String getNormalOrderStatus() {
		return normalOrderStatus;
	}

	public void setNormalOrderStatus(String normalOrderStatus) {
		this.normalOrderStatus = normalOrderStatus;
	}

	public Long getOid() {
		return oid;
	}
	public void setOid(Long oid) {
		this.oid = oid;
	}
	public String getGoodName() {
		return goodName;
	}
	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public Integer getNum() {
		return num;
	}
	public void setNum(Integer num) {
		this.num = num;
	}
	
	/**
	 * purchase, postFee, taxation, rebate and discount are boxed Long values with no unit defined
	 * here, so null means unset and unboxing a null throws NullPointerException.
	 */
	public Long getPurchase() {
		return purchase;
	}

	public void setPurchase(Long purchase) {
		this.purchase = purchase;
	}

	public Long getPostFee() {
		return postFee;
	}
	
	public void setPostFee(Long postFee) {
		this.postFee = postFee;
	}
	public Long getTaxation() {
		return taxation;
	}
	public void setTaxation(Long taxation) {
		this.taxation = taxation;
	}
	public Long getRebate() {
		return rebate;
	}
	public void setRebate(Long rebate) {
		this.rebate = rebate;
	}
	public Long getDiscount() {
		return discount;
	}
	public void setDiscount(Long discount) {
		this.discount = discount;
	}
	
	public String getProviceName() {
		return proviceName;
	}
	public void setProviceName(String proviceName) {
		this.proviceName = proviceName;
	}
	/**
	 * forPayment is a Float rather than a Long, so it can hold fractional values; a Float carries
	 * about seven significant digits, so large amounts lose precision.
	 */
	public Float getForPayment() {
		return forPayment;
	}
	
	public void setForPayment(Float forPayment) {
		this.forPayment = forPayment;
	}
	
	/**
	 * The Date is returned as stored; java.util.Date is mutable, so changing it through the getter
	 * alters this item.
	 */
	public Date getAddTime() {
		return addTime;
	}
	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}
	public String getLinkOrder() {
		return linkOrder;
	}
	public void setLinkOrder(String linkOrder) {
		this.linkOrder = linkOrder;
	}
	
}
