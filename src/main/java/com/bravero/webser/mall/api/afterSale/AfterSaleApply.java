/*
 * Serializable form of an after-sale request, holding its type, descriptions, returned-goods count
 * and reason, refund amount, the upper limits on that count and amount, proof data, dates, status
 * and two related ids. Every field is a boxed or reference type behind a plain getter and setter,
 * so any of them can be null and nothing is validated here. In particular no code in this class
 * ties refundAmount to refundAmountLimit, returnGoodsNum to returnGoodsNumLimit, or endDate to
 * addTime.
 */
package com.bravero.webser.mall.api.afterSale;

import java.io.Serializable;
import java.util.Date;

public class AfterSaleApply implements Serializable {

	private Long id;

	/**
	 * 售后类型
	 */
	private Integer afterSaleType;

	/**
	 * 售后描述
	 */
	private String afterSaleDes;

	/**
	 * 退货商品数量
	 */
	private Integer returnGoodsNum;

	/**
	 * 商品id
	 */
	private Long gid;

	/**
	 * 退货原因
	 */
	private Long returnGoodsReason;

	/**
	 * 退款金额
	 */
	private Long refundAmount;

	/**
	 * 退款金额上限
	 */
	private Long refundAmountLimit;

	/**
	 * 退货描述
	 */
	private String returnGoodsDes;

	/**
	 * 描述链接地址
	 */
	private String desUrl;

	/**
	 * 凭证上传
	 */
	private String proofJson;

	/**
	 * 提交时间
	 */
	private Date addTime;

	/**
	 * 截止日期
	 */
	private Date endDate;

	/**
	 * 售后单的状态
	 */
	private Integer status;

	/**
	 * 退货商品数量上限
	 */
	private Integer returnGoodsNumLimit;

	/**
	 * Held apart from addTime, which the class keeps as the submission time; it changes only
	 * through setUpdateTime.
	 */
	private Date updateTime;

	/**
	 * Stored alongside gid with no link between the two in this class, so each must be set on its
	 * own.
	 */
	private Long oid;

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * The proof data stays one raw string; nothing here parses or checks it.
	 */
	public String getProofJson() {
		return proofJson;
	}

	public void setProofJson(String proofJson) {
		this.proofJson = proofJson;
	}

	public String getDesUrl() {
		return desUrl;
	}

	public void setDesUrl(String desUrl) {
		this.desUrl = desUrl;
	}

	public String getReturnGoodsDes() {
		return returnGoodsDes;
	}

	public void setReturnGoodsDes(String returnGoodsDes) {
		this.returnGoodsDes = returnGoodsDes;
	}

	/**
	 * Returns the cap paired with refundAmount; null when it was never set, and no comparison with
	 * refundAmount happens here.
	 */
	public Long getRefundAmountLimit() {
		return refundAmountLimit;
	}

	public void setRefundAmountLimit(Long refundAmountLimit) {
		this.refundAmountLimit = refundAmountLimit;
	}

	public Long getRefundAmount() {
		return refundAmount;
	}

	public void setRefundAmount(Long refundAmount) {
		this.refundAmount = refundAmount;
	}

	public Integer getReturnGoodsNum() {
		return returnGoodsNum;
	}

	public void setReturnGoodsNum(Integer returnGoodsNum) {
		this.returnGoodsNum = returnGoodsNum;
	}

	public Integer getAfterSaleType() {
		return afterSaleType;
	}

	public void setAfterSaleType(Integer afterSaleType) {
		this.afterSaleType = afterSaleType;
	}

	public Long getGid() {
		return gid;
	}

	public void setGid(Long gid) {
		this.gid = gid;
	}

	/**
	 * The reason is a Long, unlike the free-text returnGoodsDes that sits beside it.
	 */
	public Long getReturnGoodsReason() {
		return returnGoodsReason;
	}

	public void setReturnGoodsReason(Long returnGoodsReason) {
		this.returnGoodsReason = returnGoodsReason;
	}

	public String getAfterSaleDes() {
		return afterSaleDes;
	}

	public void setAfterSaleDes(String afterSaleDes) {
		this.afterSaleDes = afterSaleDes;
	}

	/**
	 * Returns the cap paired with returnGoodsNum; null when it was never set, and no comparison
	 * with returnGoodsNum happens here.
	 */
	public Integer getReturnGoodsNumLimit() {
		return returnGoodsNumLimit;
	}

	public void setReturnGoodsNumLimit(Integer returnGoodsNumLimit) {
		this.returnGoodsNumLimit = returnGoodsNumLimit;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}
}
