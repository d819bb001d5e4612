/*
 * Response wrapper adding a list of SellerMsg objects to CommonRes, with no count field.
 */
package com.bravero.webser.mall.api.seller;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SellerMsgListRes extends CommonRes {
	List<SellerMsg> msgList;

	public List<SellerMsg> getMsgList() {
		return msgList;
	}

	public void setMsgList(List<SellerMsg> msgList) {
		this.msgList = msgList;
	}
}
