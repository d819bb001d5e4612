/*
 * Serializable request parameters for authentication: client fields (appKey, deviceUUID, ipHost,
 * versionCode, channel, weAppType), three wx-prefixed strings and an optional BabyData. Everything
 * is a nullable wrapper or reference set through plain setters, and this class checks none of the
 * values.
 */
package com.bravero.webser.auth.api;

import com.bravero.webser.baby.api.BabyData;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's shape, and adding or
 * removing a field changes it for older serialized forms.
 */
public class AuthParam implements Serializable {
	
	private String appKey;
	
	private String deviceUUID;
	
	private String ipHost;
	
	private Integer versionCode;
	
	/**
	 * The three wx-prefixed strings are held exactly as given; this class neither decodes nor
	 * pairs them up.
	 */
	private String wxEncryptedData;
	
	private String wxIV;
	
	private String wxLoginCode;
	
	private Integer channel;
	
	private Integer weAppType;
	
	/**
	 * Serialized along with the rest of this object, so a non-null value has to be serializable
	 * whenever an AuthParam is serialized.
	 */
	private BabyData babyData;
	
	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	}

	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}

	public String getIpHost() {
		return ipHost;
	}

	public void setIpHost(String ipHost) {
		this.ipHost = ipHost;
	}

	public Integer getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(Integer versionCode) {
		this.versionCode = versionCode;
	}

	public String getWxEncryptedData() {
		return wxEncryptedData;
	}

	public void setWxEncryptedData(String wxEncryptedData) {
		this.wxEncryptedData = wxEncryptedData;
	}

	public String getWxIV() {
		return wxIV;
	}

	public void setWxIV(String wxIV) {
		this.wxIV = wxIV;
	}

	public String getWxLoginCode() {
		return wxLoginCode;
	}

	public void setWxLoginCode(String wxLoginCode) {
		this.wxLoginCode = wxLoginCode;
	}

	public Integer getChannel() {
		return channel;
	}

	public void setChannel(Integer channel) {
		this.channel = channel;
	}

	public Integer getWeAppType() {
		return weAppType;
	}

	public void setWeAppType(Integer weAppType) {
		this.weAppType = weAppType;
	}

	public BabyData getBabyData() {
		return babyData;
	}

	public void setBabyData(BabyData babyData) {
		this.babyData = babyData;
	}
}
