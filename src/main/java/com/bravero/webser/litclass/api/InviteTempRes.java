/*
 * Response carrying a class plus two template-and-content string pairs, one pair per field prefix,
 * beside the CommonRes fields. Every string is stored as given; no formatting or substitution
 * happens here.
 */
package com.bravero.webser.litclass.api;

import com.dw.btime.dto.litclass.LitClass;
import com.bravero.webser.commons.api.CommonRes;

public class InviteTempRes extends CommonRes {
	private LitClass litClass;
	/**
	 * mmsTemplate and mmsLitClassContent are independent strings, as are the weixin pair. Nothing
	 * here fills a template with its content, so a consumer that combines them must do it itself.
	 */
	private String mmsTemplate;
	private String mmsLitClassContent;
	private String weixinTemplate;
	private String weixinLitClassContent;
	
	public LitClass getLitClass() {
		return litClass;
	}
	public void setLitClass(LitClass litClass) {
		this.litClass = litClass;
	}
	public String getMmsTemplate() {
		return mmsTemplate;
	}
	public void setMmsTemplate(String mmsTemplate) {
		this.mmsTemplate = mmsTemplate;
	}
	public String getMmsLitClassContent() {
		return mmsLitClassContent;
	}
	public void setMmsLitClassContent(String mmsLitClassContent) {
		this.mmsLitClassContent = mmsLitClassContent;
	}
	public String getWeixinTemplate() {
		return weixinTemplate;
	}
	public void setWeixinTemplate(String weixinTemplate) {
		this.weixinTemplate = weixinTemplate;
	}
	public String getWeixinLitClassContent() {
		return weixinLitClassContent;
	}
	public void setWeixinLitClassContent(String weixinLitClassContent) {
		this.weixinLitClassContent = weixinLitClassContent;
	}	
}
