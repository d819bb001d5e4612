/*
 * Response that adds three template strings, mmsTemplate, weixinTemplate and qqTemplate, to the
 * fields inherited from CommonRes. Its accessors store and return each value as given, with no
 * checks or defaults.
 */
package com.bravero.webser.commons.api;

public class InviteTempRes extends CommonRes {
	private static final long serialVersionUID = 5725219055002554585L;

	private String mmsTemplate;
	private String weixinTemplate;
	private String qqTemplate;

	public void setMmsTemplate(String mmsTemplate) {
		this.mmsTemplate = mmsTemplate;
	}

	public String getMmsTemplate() {
		return mmsTemplate;
	}
	public void setWeixinTemplate(String weixinTemplate) {
		this.weixinTemplate = weixinTemplate;
	}
	public String getWeixinTemplate() {
		return weixinTemplate;
	}
	public void setQqTemplate(String qqTemplate) {
		this.qqTemplate = qqTemplate;
	}
	public String getQqTemplate() {
		return qqTemplate;
	}
}
