/*
 * Extends MallSeller with seller management data. It covers company type and status, contact name
 * and phone, a receive address, user ids as a string, a settlement day, pay info in both JSON and
 * object form, schedule and topic limits, approved brand ids, general item picture JSON and
 * protocol status. Every field is a boxed or reference value that starts null. Each accessor
 * stores or returns it directly, with no parsing, validation or syncing between fields.
 */
package com.bravero.webser.mall.opt;

import com.dw.btime.dto.mall.MallSeller;

public class MallSellerData extends MallSeller {
	
	private Integer companyType;
	
	private Integer status;
	
	private String contactUserPhone;
	
	private String contactUserName;
	
	private String receiveAddress;
	
	/**
	 * The ids are kept in one String rather than a list, and this class never splits them, so
	 * their format is up to the callers that fill and read them.
	 */
	private String userIds;
	
	/**
	 * No range check: any Integer, including null, is stored.
	 */
	private Integer settlementDay;
	
	/**
	 * payInfoJson and payInfo are set independently. Nothing here parses the JSON into payInfo or
	 * writes payInfo back to JSON, so the two disagree unless callers keep them in step.
	 */
	private String payInfoJson;
	
	private MallSellerPayInfo payInfo;
	
	/**
	 * scheduleLimit and topicLimit are only stored here; nothing in this class enforces them, and
	 * null means unset.
	 */
	private Integer scheduleLimit;
	
	private Integer topicLimit;
	
	/**
	 * Held as one String; not split or checked here.
	 */
	private String brandApplyPassIds;
	
	/**
	 * Raw JSON text; never parsed by this class.
	 */
	private String generalItemPicJson;
	
	private Integer protocolStatus;

	public Integer getCompanyType() {
		return companyType;
	}

	public void setCompanyType(Integer companyType) {
		this.companyType = companyType;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getContactUserPhone() {
		return contactUserPhone;
	}

	public void setContactUserPhone(String contactUserPhone) {
		this.contactUserPhone = contactUserPhone;
	}

	public String getContactUserName() {
		return contactUserName;
	}

	public void setContactUserName(String contactUserName) {
		this.contactUserName = contactUserName;
	}

	public String getReceiveAddress() {
		return receiveAddress;
	}

	public void setReceiveAddress(String receiveAddress) {
		this.receiveAddress = receiveAddress;
	}

	public String getUserIds() {
		return userIds;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	
	public Integer getSettlementDay() {
		return settlementDay;
	}

	public void setSettlementDay(Integer settlementDay) {
		this.settlementDay = settlementDay;
	}

	public String getPayInfoJson() {
		return payInfoJson;
	}

	public void setPayInfoJson(String payInfoJson) {
		this.payInfoJson = payInfoJson;
	}

	/**
	 * Returns the held MallSellerPayInfo reference, so changes through it alter this seller's
	 * data.
	 */
	public MallSellerPayInfo getPayInfo() {
		return payInfo;
	}

	public void setPayInfo(MallSellerPayInfo payInfo) {
		this.payInfo = payInfo;
	}

	public Integer getScheduleLimit() {
		return scheduleLimit;
	}

	public void setScheduleLimit(Integer scheduleLimit) {
		this.scheduleLimit = scheduleLimit;
	}

	public Integer getTopicLimit() {
		return topicLimit;
	}

	public void setTopicLimit(Integer topicLimit) {
		this.topicLimit = topicLimit;
	}

	public String getBrandApplyPassIds() {
		return brandApplyPassIds;
	}

	public void setBrandApplyPassIds(String brandApplyPassIds) {
		this.brandApplyPassIds = brandApplyPassIds;
	}

	public String getGeneralItemPicJson() {
		return generalItemPicJson;
	}

	public void setGeneralItemPicJson(String generalItemPicJson) {
		this.generalItemPicJson = generalItemPicJson;
	}

	public Integer getProtocolStatus() {
		return protocolStatus;
	}

	public void setProtocolStatus(Integer protocolStatus) {
		this.protocolStatus = protocolStatus;
	}
	
	

}
