/*
 * Serializable record of one seller's ERP connection settings: type and name, the key, secret and
 * sessionKey strings, warehouse, shop and logistics codes, an API URL, appsid, and the Long values
 * optUid, provider and sid. Fields are private and reachable only through the accessors, which
 * store and return values unchanged.
 */
package com.bravero.webser.mall.api.seller;

import java.io.Serializable;

public class SellerErpInfo implements Serializable {
	private Long id;
	/**
	 * A raw Integer with no named values in this class; null when unset.
	 */
	private Integer erpType;
	private String erpName;
	/**
	 * These strings are returned exactly as stored, with no masking or encoding, so anything that
	 * serializes this object includes them.
	 */
	private String key;
	private String secret;
	private String warehouse;
	private String sessionKey;
	private String shopCode;
	/**
	 * Kept as a plain String; no URL parsing or checking happens here.
	 */
	private String apiUrl;
	private String logisticsCode;
	private String appsid;
	/**
	 * Boxed Longs, so each is null until set.
	 */
	private Long optUid;
	private Long provider;
	private Long sid;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Integer getErpType() {
		return erpType;
	}
	public void setErpType(Integer erpType) {
		this.erpType = erpType;
	}
	public String getErpName() {
		return erpName;
	}
	public void setErpName(String erpName) {
		this.erpName = erpName;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getSecret() {
		return secret;
	}
	public void setSecret(String secret) {
		this.secret = secret;
	}
	public String getWarehouse() {
		return warehouse;
	}
	public void setWarehouse(String warehouse) {
		this.warehouse = warehouse;
	}
	public String getSessionKey() {
		return sessionKey;
	}
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	public String getShopCode() {
		return shopCode;
	}
	public void setShopCode(String shopCode) {
		this.shopCode = shopCode;
	}
	public Long getProvider() {
		return provider;
	}
	public void setProvider(Long provider) {
		this.provider = provider;
	}
	public Long getSid() {
		return sid;
	}
	public void setSid(Long sid) {
		this.sid = sid;
	}
	public String getApiUrl() {
		return apiUrl;
	}
	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}
	public String getLogisticsCode() {
		return logisticsCode;
	}
	public void setLogisticsCode(String logisticsCode) {
		this.logisticsCode = logisticsCode;
	}
	public String getAppsid() {
		return appsid;
	}
	public void setAppsid(String appsid) {
		this.appsid = appsid;
	}
	public Long getOptUid() {
		return optUid;
	}
	public void setOptUid(Long optUid) {
		this.optUid = optUid;
	}
	
}
