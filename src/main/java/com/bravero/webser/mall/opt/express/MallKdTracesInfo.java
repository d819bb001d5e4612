/*
 * Holds one trace record: an accept time, an accept station and a remark, all as unparsed strings.
 */
package com.bravero.webser.mall.opt.express;

import java.io.Serializable;

public class MallKdTracesInfo implements Serializable{

	/**
	 * The capitalized field names do not affect the bean properties, which come from the accessors
	 * as acceptTime, acceptStation and remark.
	 */
	private String AcceptTime;
	
	private String AcceptStation;

	private String Remark;
	
	public String getAcceptTime() {
		return AcceptTime;
	}

	public void setAcceptTime(String acceptTime) {
		AcceptTime = acceptTime;
	}

	public String getAcceptStation() {
		return AcceptStation;
	}

	public void setAcceptStation(String acceptStation) {
		AcceptStation = acceptStation;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}
	
}
