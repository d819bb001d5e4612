/*
 * Bundles one seller entry application for transfer: the application record, its brand
 * applications, a status value and contact details, plus two deprecated fields kept alongside. All
 * state is plain mutable fields set through setters. Nothing links the lists to sellerApply or
 * checks status, so callers must fill them consistently.
 */
package com.bravero.webser.mall.api.seller;

import java.io.Serializable;
import java.util.List;

/**
 * 商家入驻申请数据（申请信息、品牌申请列表、状态及联系人）
 */
public class SellerApplyData implements Serializable {
	/**
	 * Fields have no access modifier, so same-package code can read and write them directly,
	 * bypassing the accessors.
	 */
	SellerApply sellerApply;
	List<SellerBrandApply> brandApplyList;
	Integer status; //当前状态
	String contactName;	//联系人名
	String contactPhone;	//联系手机
	String remarks; //申请备注

	/**
	 * Only the fields are marked deprecated; their getters and setters are not, so callers using
	 * the accessors get no deprecation warning.
	 */
	@Deprecated
	SellerRegisterInfo regInfo;	//注册信息
	@Deprecated
	List<SellerBrand> sellerBrandList;

	public String getContactName() {
		return contactName;
	}
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	public SellerRegisterInfo getRegInfo() {
		return regInfo;
	}
	public void setRegInfo(SellerRegisterInfo regInfo) {
		this.regInfo = regInfo;
	}
	public String getContactPhone() {
		return contactPhone;
	}
	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}
	public List<SellerBrand> getSellerBrandList() {
		return sellerBrandList;
	}
	public void setSellerBrandList(List<SellerBrand> sellerBrandList) {
		this.sellerBrandList = sellerBrandList;
	}
	public SellerApply getSellerApply() {
		return sellerApply;
	}
	public void setSellerApply(SellerApply sellerApply) {
		this.sellerApply = sellerApply;
	}
	public List<SellerBrandApply> getBrandApplyList() {
		return brandApplyList;
	}
	public void setBrandApplyList(List<SellerBrandApply> brandApplyList) {
		this.brandApplyList = brandApplyList;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
