/*
 * Extends the logistics exception order with the data an interface response needs. It adds
 * receiver and identity JSON strings, the latest tracking status, an express info object, an order
 * tracking URL, a remark count and the close-apply status. One instance therefore carries the
 * MallOrder fields, the exception fields and these. Apart from secret and trackInfo, the added
 * fields match those of MallOrderData, and every accessor stores or returns its reference
 * directly.
 */
package com.bravero.webser.mall.opt;

/**
 * 组装接口中的订单数据 -- 物流异常订单
 *
 */
public class MallLogisticsExceptionOrderData extends MallLogisticsExceptionOrder {
	//收货人信息的JSON
	private String receiverJson;
	//收货人身份的JSON --留个扩展
	private String idcardJson;
	//最新的跟踪状态
	private Integer trackOrderStatus;
	
	//物流单号和物流公司名称
	private MallExpressInfo expressInfo;

	//是订单的物流地址，不是快递公司
	private String expressUrl;
	
	private Integer remarkCount;	//售后备注计数
	
	private Integer closeApplystatus;	//关单/关包裹状态

	public String getReceiverJson() {
		return receiverJson;
	}

	public void setReceiverJson(String receiverJson) {
		this.receiverJson = receiverJson;
	}

	public String getIdcardJson() {
		return idcardJson;
	}

	public void setIdcardJson(String idcardJson) {
		this.idcardJson = idcardJson;
	}

	public Integer getTrackOrderStatus() {
		return trackOrderStatus;
	}

	public void setTrackOrderStatus(Integer trackOrderStatus) {
		this.trackOrderStatus = trackOrderStatus;
	}

	/**
	 * Returns the held MallExpressInfo object itself, so edits made through it show up in this
	 * order too.
	 */
	public MallExpressInfo getExpressInfo() {
		return expressInfo;
	}

	public void setExpressInfo(MallExpressInfo expressInfo) {
		this.expressInfo = expressInfo;
	}

	public String getExpressUrl() {
		return expressUrl;
	}

	public void setExpressUrl(String expressUrl) {
		this.expressUrl = expressUrl;
	}

	public Integer getRemarkCount() {
		return remarkCount;
	}

	public void setRemarkCount(Integer remarkCount) {
		this.remarkCount = remarkCount;
	}

	public Integer getCloseApplystatus() {
		return closeApplystatus;
	}

	public void setCloseApplystatus(Integer closeApplystatus) {
		this.closeApplystatus = closeApplystatus;
	}
}
