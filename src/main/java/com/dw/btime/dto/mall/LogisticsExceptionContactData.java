/*
 * Serializable payload pairing a list of Long oid values with one content string; both are stored
 * and returned as given, without checks.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;
import java.util.List;

public class LogisticsExceptionContactData implements Serializable{

	private List<Long> oidList;
	private String content;
	public List<Long> getOidList() {
		return oidList;
	}
	public void setOidList(List<Long> oidList) {
		this.oidList = oidList;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	
}
