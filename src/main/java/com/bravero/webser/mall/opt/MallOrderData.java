/*
 * Extends MallOrder with display data for an order. It adds a secret string, a remark count, a
 * tracking URL, an express info object, receiver and identity JSON strings, the close-apply status
 * and tracking info. Each field has a direct getter and setter, starts null, and is never derived
 * from the others in this class.
 */
package com.bravero.webser.mall.opt;

import com.bravero.webser.mall.api.MallOrder;

public class MallOrderData extends MallOrder {

	/**
	 * Plain String returned by getSecret like any other field; no masking or encoding happens
	 * here.
	 */
	private String secret;
	
	private Integer remarkCount;  //售后备注计数
	
	private String expressUrl; //订单的物流跟踪web端url地址

	//物流单号和物流公司名称
	private MallExpressInfo expressInfo;
	//收货人信息的JSON
	private String receiverJson;
	//收货人身份的JSON --留个扩展
	private String idcardJson;
	
	//关单/关包裹状态
	private Integer closeApplystatus;
	
	//物流跟踪信息
	private String trackInfo;

	public Integer getRemarkCount() {
		return remarkCount;
	}

	public void setRemarkCount(Integer remarkCount) {
		this.remarkCount = remarkCount;
	}

	public String getExpressUrl() {
		return expressUrl;
	}

	public void setExpressUrl(String expressUrl) {
		this.expressUrl = expressUrl;
	}

	/**
	 * Returns the held MallExpressInfo reference, so edits through it change this order's value.
	 */
	public MallExpressInfo getExpressInfo() {
		return expressInfo;
	}

	public void setExpressInfo(MallExpressInfo expressInfo) {
		this.expressInfo = expressInfo;
	}

	public void setReceiverJson(String receiverJson) {
		this.receiverJson = receiverJson;
	}

	public String getReceiverJson() {
		return receiverJson;
	}

	public String getIdcardJson() {
		return idcardJson;
	}

	public void setIdcardJson(String idcardJson) {
		this.idcardJson = idcardJson;
	}

	public Integer getCloseApplystatus() {
		return closeApplystatus;
	}

	public void setCloseApplystatus(Integer closeApplystatus) {
		this.closeApplystatus = closeApplystatus;
	}

	/**
	 * Tracking info is a single string; nothing here parses it or relates it to expressInfo.
	 */
	public String getTrackInfo() {
		return trackInfo;
	}

	public void setTrackInfo(String trackInfo) {
		this.trackInfo = trackInfo;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

}
