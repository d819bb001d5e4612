/*
 * Describes one promotion item detail: its own ID, status, the space ID (sid) and item ID (proId)
 * it belongs to, a title and description, and six nested payload objects. Each setter stores the
 * given reference as is and each getter returns it, with no checks, so unset fields stay null.
 */
package com.bravero.webser.promotion.opt;

import java.io.Serializable;

public class PromotionItemDetailOpt implements Serializable {
	/**
	 * A fixed serialVersionUID keeps Java serialization compatible while the class changes
	 * compatibly; altering it makes earlier serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -5015821375101597303L;
	private Long pdId;                                  //推广项详情ID
	/**
	 * Boxed Integer, so an unset status is null rather than 0, and unboxing it to int then throws
	 * NullPointerException.
	 */
	private Integer status;								//状态
	private Long sid;									//推广位ID
	private Long proId;									//推广项ID
	private String spaceTitle;							//推广项标题
	private String spaceDesc;							//推广项描述
	/**
	 * The six payload fields are independent: nothing here limits a detail to one of them, so any
	 * combination, including none, can be set at once.
	 */
	private PromotionOverlayData overlayData;						//推广项覆层数据
	private PromotionActivityTipData activityTipData;				//推广项活动提示数据
	private PromotionPregnantKnowledgeData pregnantKnowledgeData;	//推广项孕期小百科数据
	private PromotionCommunityFeedsData communityFeedsData;			//推广项兔妈社区Feeds数据
	private PromotionNewsData newsData;								//推广项阅读发现项数据
	private PromotionMessageData messageData;						//推广项消息页数据
	
	public Long getPdId() {
		return pdId;
	}
	
	public void setPdId(Long pdId) {
		this.pdId = pdId;
	}
	
	public Integer getStatus() {
		return status;
	}
	
	public void setStatus(Integer status) {
		this.status = status;
	}
	
	public Long getSid() {
		return sid;
	}
	
	public void setSid(Long sid) {
		this.sid = sid;
	}
	
	public Long getProId() {
		return proId;
	}
	
	public void setProId(Long proId) {
		this.proId = proId;
	}
	
	public String getSpaceTitle() {
		return spaceTitle;
	}
	
	public void setSpaceTitle(String spaceTitle) {
		this.spaceTitle = spaceTitle;
	}
	
	public String getSpaceDesc() {
		return spaceDesc;
	}
	
	public void setSpaceDesc(String spaceDesc) {
		this.spaceDesc = spaceDesc;
	}
	
	public PromotionOverlayData getOverlayData() {
		return overlayData;
	}
	
	public void setOverlayData(PromotionOverlayData overlayData) {
		this.overlayData = overlayData;
	}
	
	public PromotionActivityTipData getActivityTipData() {
		return activityTipData;
	}
	
	public void setActivityTipData(PromotionActivityTipData activityTipData) {
		this.activityTipData = activityTipData;
	}
	
	public PromotionPregnantKnowledgeData getPregnantKnowledgeData() {
		return pregnantKnowledgeData;
	}
	
	public void setPregnantKnowledgeData(
			PromotionPregnantKnowledgeData pregnantKnowledgeData) {
		this.pregnantKnowledgeData = pregnantKnowledgeData;
	}
	
	public PromotionCommunityFeedsData getCommunityFeedsData() {
		return communityFeedsData;
	}
	
	public void setCommunityFeedsData(
			PromotionCommunityFeedsData communityFeedsData) {
		this.communityFeedsData = communityFeedsData;
	}
	
	public PromotionNewsData getNewsData() {
		return newsData;
	}
	
	public void setNewsData(PromotionNewsData newsData) {
		this.newsData = newsData;
	}

	public PromotionMessageData getMessageData() {
		return messageData;
	}

	public void setMessageData(PromotionMessageData messageData) {
		this.messageData = messageData;
	}
	
}
