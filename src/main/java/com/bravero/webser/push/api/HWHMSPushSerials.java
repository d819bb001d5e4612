/*
 * Serializable middle layer holding one HWHMSPushMessage, null until set.
 */
package com.bravero.webser.push.api;

import java.io.Serializable;

public class HWHMSPushSerials implements Serializable{
	private HWHMSPushMessage msg; //名字固定
	public HWHMSPushMessage getMsg() {
		return msg;
	}

	public void setMsg(HWHMSPushMessage msg) {
		this.msg = msg;
	}
}
