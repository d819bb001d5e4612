/*
 * Serializable bean whose fields are all Long, String or Integer, themselves serializable, so
 * instances pass through Java serialization with no extra handling.
 */
package com.bravero.webser.mall.api;

import java.io.Serializable;

public class MallLogistics implements Serializable {

	private Long oid;//子订单ID
	private String url;//查询物流URL
	private String jsonData;//查询物流所需参数的json字符串

	/**
	 * No values for type are defined in this class; it is stored and returned unchanged.
	 */
	private Integer type;
	
	public void setOid(Long oid) {
		this.oid = oid;
	}
	public Long getOid() {
		return oid;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
	}
	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}
	public String getJsonData() {
		return jsonData;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Integer getType() {
		return type;
	}
	
}
