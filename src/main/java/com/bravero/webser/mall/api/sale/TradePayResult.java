/*
 * Serializable record of a trade's receiver name, phone and ship address, its payment amount and
 * payStatus, a tip, customer service text and the supported MallTradePayInfo entries. Every field
 * starts null. Nothing here computes or checks these values, so each holds exactly what the caller
 * set.
 */
package com.bravero.webser.mall.api.sale;

import com.dw.btime.dto.mall.MallTradePayInfo;

import java.io.Serializable;
import java.util.List;

public class TradePayResult implements Serializable {
	private String shipAddress;
	private String receiverName;
	private String receiverPhone;
	/**
	 * payment is a Long and not a decimal type, so it holds whole numbers in whatever unit the
	 * caller uses, and mixing units would not be caught here.
	 */
	private Long payment;
	private Integer payStatus;
	private String tip;
	private String customerServiceInfo;
	/**
	 * Serializing this object requires every MallTradePayInfo in the list to be serializable.
	 */
	private List<MallTradePayInfo> supportedPayInfos;

	public String getShipAddress() {
		return shipAddress;
	}

	public void setShipAddress(String shipAddress) {
		this.shipAddress = shipAddress;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverPhone() {
		return receiverPhone;
	}

	public void setReceiverPhone(String receiverPhone) {
		this.receiverPhone = receiverPhone;
	}

	public Long getPayment() {
		return payment;
	}

	public void setPayment(Long payment) {
		this.payment = payment;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public Integer getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(Integer payStatus) {
		this.payStatus = payStatus;
	}

	public String getCustomerServiceInfo() {
		return customerServiceInfo;
	}

	public void setCustomerServiceInfo(String customerServiceInfo) {
		this.customerServiceInfo = customerServiceInfo;
	}

	public List<MallTradePayInfo> getSupportedPayInfos() {
		return supportedPayInfos;
	}

	public void setSupportedPayInfos(List<MallTradePayInfo> supportedPayInfos) {
		this.supportedPayInfos = supportedPayInfos;
	}
}
