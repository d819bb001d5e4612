/*
 * Serializable value object for one brand application, holding identifiers, brand names,
 * authorization type and period, delivery region codes, uploaded document page strings and
 * timestamps. It has no logic: every field is read and written only through plain getters and
 * setters. None is validated, so rules such as authTimeStart coming before authTimeEnd are left to
 * callers.
 */
package com.bravero.webser.mall.api.seller;

import java.io.Serializable;
import java.util.Date;

public class SellerBrandApplyData implements Serializable{
	/**
	 * Fixing the serial version keeps serialized instances readable after compatible field
	 * changes; changing this number makes Java serialization reject older streams with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 3206135802940639399L;
	
	/**
	 * Identifiers are boxed Long values, so an unset one is null rather than zero; unboxing a null
	 * into long throws NullPointerException.
	 */
	Long sid;
	Long cid;
	Long applyId;
	Long brandId;
	String brandName;
	String brandEname;
	String onSaleUrl;
	/**
	 * Stored as a raw Integer code; no values are defined in this class.
	 */
	Integer authType;
	/**
	 * The authorization period is two independent Dates; java.util.Date is mutable and the getters
	 * return the stored instance, so a caller changing it changes this object.
	 */
	Date authTimeStart;
	Date authTimeEnd;
	/**
	 * Region codes are Integers with no lookup here; they are carried exactly as given.
	 */
	Integer deliveryProvinceCode;
	Integer deliveryCityCode;
	/**
	 * The page fields hold strings only; nothing here checks their format or that any is present.
	 */
	String trademarkPage;
	String brandAuthPage;
	String testReportPage;
	String cbQualificationPage;	//进出口卫生检验检疫证书
	String cbCustomDeclarePage;	//原产地报关单证明
	String cbAuthPage;
	String cbOtherPage;
	/**
	 * addTime and updateTime are plain fields; nothing in this class sets them automatically.
	 */
	Date addTime;
	Date updateTime;
	/**
	 * A second, separate period for the quality report, with the same mutability and null behavior
	 * as the authorization dates.
	 */
	Date qualityReportStartTime;
	Date qualityReportEndTime;
	
	public Long getSid() {
		return sid;
	}
	public void setSid(Long sid) {
		this.sid = sid;
	}
	public Long getCid() {
		return cid;
	}
	public void setCid(Long cid) {
		this.cid = cid;
	}
	public Long getBrandId() {
		return brandId;
	}
	public void setBrandId(Long brandId) {
		this.brandId = brandId;
	}
	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	public String getBrandEname() {
		return brandEname;
	}
	public void setBrandEname(String brandEname) {
		this.brandEname = brandEname;
	}
	public String getOnSaleUrl() {
		return onSaleUrl;
	}
	public void setOnSaleUrl(String onSaleUrl) {
		this.onSaleUrl = onSaleUrl;
	}
	public Integer getAuthType() {
		return authType;
	}
	public void setAuthType(Integer authType) {
		this.authType = authType;
	}
	public Date getAuthTimeStart() {
		return authTimeStart;
	}
	public void setAuthTimeStart(Date authTimeStart) {
		this.authTimeStart = authTimeStart;
	}
	public Date getAuthTimeEnd() {
		return authTimeEnd;
	}
	public void setAuthTimeEnd(Date authTimeEnd) {
		this.authTimeEnd = authTimeEnd;
	}
	public Integer getDeliveryProvinceCode() {
		return deliveryProvinceCode;
	}
	public void setDeliveryProvinceCode(Integer deliveryProvinceCode) {
		this.deliveryProvinceCode = deliveryProvinceCode;
	}
	public Integer getDeliveryCityCode() {
		return deliveryCityCode;
	}
	public void setDeliveryCityCode(Integer deliveryCityCode) {
		this.deliveryCityCode = deliveryCityCode;
	}
	public String getTrademarkPage() {
		return trademarkPage;
	}
	public void setTrademarkPage(String trademarkPage) {
		this.trademarkPage = trademarkPage;
	}
	public String getBrandAuthPage() {
		return brandAuthPage;
	}
	public void setBrandAuthPage(String brandAuthPage) {
		this.brandAuthPage = brandAuthPage;
	}
	public String getTestReportPage() {
		return testReportPage;
	}
	public void setTestReportPage(String testReportPage) {
		this.testReportPage = testReportPage;
	}
	public String getCbQualificationPage() {
		return cbQualificationPage;
	}
	public void setCbQualificationPage(String cbQualificationPage) {
		this.cbQualificationPage = cbQualificationPage;
	}
	public String getCbCustomDeclarePage() {
		return cbCustomDeclarePage;
	}
	public void setCbCustomDeclarePage(String cbCustomDeclarePage) {
		this.cbCustomDeclarePage = cbCustomDeclarePage;
	}
	public String getCbAuthPage() {
		return cbAuthPage;
	}
	public void setCbAuthPage(String cbAuthPage) {
		this.cbAuthPage = cbAuthPage;
	}
	public String getCbOtherPage() {
		return cbOtherPage;
	}
	public void setCbOtherPage(String cbOtherPage) {
		this.cbOtherPage = cbOtherPage;
	}
	public Date getAddTime() {
		return addTime;
	}
	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	public Long getApplyId() {
		return applyId;
	}
	public void setApplyId(Long applyId) {
		this.applyId = applyId;
	}
	public Date getQualityReportStartTime() {
		return qualityReportStartTime;
	}
	public void setQualityReportStartTime(Date qualityReportStartTime) {
		this.qualityReportStartTime = qualityReportStartTime;
	}
	public Date getQualityReportEndTime() {
		return qualityReportEndTime;
	}
	public void setQualityReportEndTime(Date qualityReportEndTime) {
		this.qualityReportEndTime = qualityReportEndTime;
	}
	
	
}
