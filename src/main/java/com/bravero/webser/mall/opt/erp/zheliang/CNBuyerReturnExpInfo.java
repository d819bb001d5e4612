/*
 * Pairs a LogisticsNo and a CheckMsg with a list of CNBuyerMessage entries. The element type also
 * implements Serializable, which Java serialization needs for each entry in the list.
 */
package com.bravero.webser.mall.opt.erp.zheliang;

import java.io.Serializable;
import java.util.List;

public class CNBuyerReturnExpInfo implements Serializable {

	/**
	 * A fixed serialVersionUID lets instances serialized earlier still deserialize after
	 * compatible changes to the class; changing the value makes those stored forms fail to load.
	 */
	private static final long serialVersionUID = -2646064345009398036L;

	/**
	 * Capitalized fields still give the bean properties logisticsNo and checkMsg through their
	 * accessors.
	 */
	private String LogisticsNo;
	
	private String CheckMsg;
	
	private List<CNBuyerMessage> message;

	public String getLogisticsNo() {
		return LogisticsNo;
	}

	public void setLogisticsNo(String logisticsNo) {
		LogisticsNo = logisticsNo;
	}

	public String getCheckMsg() {
		return CheckMsg;
	}

	public void setCheckMsg(String checkMsg) {
		CheckMsg = checkMsg;
	}

	public List<CNBuyerMessage> getMessage() {
		return message;
	}

	public void setMessage(List<CNBuyerMessage> message) {
		this.message = message;
	}
}
