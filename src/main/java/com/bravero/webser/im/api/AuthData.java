/*
 * Carries what an IM client receives after authentication: a token with an expiry in seconds, a
 * device id, a list of connector addresses, and a TLS certificate with its version. AuthRes holds
 * one instance next to IMParams.
 */
package com.bravero.webser.im.api;

import java.util.List;

/**
 * Fields are package-private, so other classes in com.bravero.webser.im.api can read or write them
 * without the accessors. Boxed fields default to null.
 */
public class AuthData {
	String token;
	Integer expireSec;
	Long deviceId;
	/**
	 * setAddList stores the caller's list reference and getAddList returns that same reference, so
	 * changes through either side are shared.
	 */
	List<IMConnectorAddress> addList;
	String certTLS;
	Integer certVersion;
	
	
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public Integer getExpireSec() {
		return expireSec;
	}
	public void setExpireSec(Integer expireSec) {
		this.expireSec = expireSec;
	}
	public Long getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(Long deviceId) {
		this.deviceId = deviceId;
	}
	public List<IMConnectorAddress> getAddList() {
		return addList;
	}
	public void setAddList(List<IMConnectorAddress> addList) {
		this.addList = addList;
	}
	public String getCertTLS() {
		return certTLS;
	}
	public void setCertTLS(String certTLS) {
		this.certTLS = certTLS;
	}
	public Integer getCertVersion() {
		return certVersion;
	}
	public void setCertVersion(Integer certVersion) {
		this.certVersion = certVersion;
	}
}
