/*
 * Export row for one after-sale item, carrying goods and order ids, a title, a quantity, and the
 * money fields as Doubles together with a revision remark. Each value is stored and returned
 * unchanged by its accessor pair.
 */
package com.bravero.webser.mall.opt.afterSale;

public class AfterSaleApplyExport {

	private Long gid;
	private Long oid; 
	private String title;
	private Integer num;
	/**
	 * All amounts here are boxed Doubles, so any of them may be null; AfterSaleApplyData keeps the
	 * matching fees and revision as Longs, so filling this row needs a conversion outside this
	 * class.
	 */
	private Double refundAmount;
	private Double postFee;
	private Double taxation;
	private Double discount;
	private Double rebate;
	/**
	 * revision and reviseRemark are set independently, and nothing here keeps them consistent.
	 */
	private Double revision;
	private String  reviseRemark;
	
	
	
	
	
	public Long getGid() {
		return gid;
	}
	public void setGid(Long gid) {
		this.gid = gid;
	}
	public Long getOid() {
		return oid;
	}
	public void setOid(Long oid) {
		this.oid = oid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Integer getNum() {
		return num;
	}
	public void setNum(Integer num) {
		this.num = num;
	}
	public Double getRefundAmount() {
		return refundAmount;
	}
	public void setRefundAmount(Double refundAmount) {
		this.refundAmount = refundAmount;
	}
	public Double getPostFee() {
		return postFee;
	}
	public void setPostFee(Double postFee) {
		this.postFee = postFee;
	}
	public Double getTaxation() {
		return taxation;
	}
	public void setTaxation(Double taxation) {
		this.taxation = taxation;
	}
	public Double getDiscount() {
		return discount;
	}
	public void setDiscount(Double discount) {
		this.discount = discount;
	}
	public Double getRebate() {
		return rebate;
	}
	public void setRebate(Double rebate) {
		this.rebate = rebate;
	}
	public Double getRevision() {
		return revision;
	}
	public void setRevision(Double revision) {
		this.revision = revision;
	}
	public String getReviseRemark() {
		return reviseRemark;
	}
	public void setReviseRemark(String reviseRemark) {
		this.reviseRemark = reviseRemark;
	}
	
	
	
	
}
