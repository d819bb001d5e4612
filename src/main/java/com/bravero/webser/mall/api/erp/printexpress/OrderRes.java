/*
 * Single-trade counterpart of OrderListRes: it carries one WodaTrade in info, which is null until
 * setInfo is called.
 */
package com.bravero.webser.mall.api.erp.printexpress;

public class OrderRes extends PrintExpressRes {
	private WodaTrade info;

	public WodaTrade getInfo() {
		return info;
	}

	public void setInfo(WodaTrade info) {
		this.info = info;
	}

}
