/*
 * Holds one status entry made of Status, Result and CreateTime, each kept as a raw string with no
 * parsing.
 */
package com.bravero.webser.mall.opt.erp.zheliang;

import java.io.Serializable;

public class CNBuyerMessage implements Serializable {

	private String Status;
	
	private String Result;
	
	private String CreateTime;

	/**
	 * The fields start with capitals, but the accessors follow bean naming, so the property names
	 * are status, result and createTime.
	 */
	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getResult() {
		return Result;
	}

	public void setResult(String result) {
		Result = result;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
}
