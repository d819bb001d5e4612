/*
 * Response that carries a list of WodaTrade records in info and a total_num count, on top of
 * PrintExpressRes.
 */
package com.bravero.webser.mall.api.erp.printexpress;

import java.util.List;

public class OrderListRes extends PrintExpressRes {
	private List<WodaTrade> info;
	/**
	 * total_num is a separate field and is not derived from info.size(), so callers set both.
	 */
	private Integer total_num;
	public List<WodaTrade> getInfo() {
		return info;
	}
	public void setInfo(List<WodaTrade> info) {
		this.info = info;
	}
	public Integer getTotal_num() {
		return total_num;
	}
	public void setTotal_num(Integer total_num) {
		this.total_num = total_num;
	}
}
