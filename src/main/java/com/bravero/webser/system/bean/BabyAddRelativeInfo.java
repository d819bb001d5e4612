/*
 * Carries one record of per-baby figures for adding relatives as a Serializable bean: a bid and
 * uid, two creation times, a channel, and invite, open and phone fields split by weiXin, qq and
 * mes. Every field is a String and is only stored and returned, with no parsing, validation or
 * defaulting. Unset fields stay null, and whatever text the source gives for a time or a count
 * comes back unchanged.
 */
package com.bravero.webser.system.bean;

import java.io.Serializable;

/**
 * 宝宝添加亲友入口统计
 */
public class BabyAddRelativeInfo implements Serializable {
	/**
	 * Fixed so the serialized form keeps this identifier when fields are added or reordered;
	 * without it the JVM would derive one from the class shape, and older serialized instances
	 * would fail to deserialize after any such change.
	 */
	private static final long serialVersionUID = -4508700559340858836L;

	private String bid;
	private String uid;
	private String babyCraeteTime;
	private String userCreateTime;
	private String channel;
	/**
	 * Invite fields exist for three channels, weiXin, qq and mes, but only weiXin has the
	 * InviteSuccess and InviteFail follow-ups below; qq has no further fields at all.
	 */
	private String weiXinInvite;
    private String qqInvite;
    private String mesInvite;
    private String weiXinInviteSuccess;
    private String weiXinInviteFail;
    /**
     * The Open, PhoneNew and PhoneOld fields, and their Success variants, come in weiXin and mes
     * pairs only.
     */
    private String weiXinOpen;
    private String mesOpen;
    private String weiXinPhoneNew;
    private String mesPhoneNew;
    private String weiXinPhoneOld;
    private String mesPhoneOld;
    private String weiXinPhoneNewSuccess;
    private String mesPhoneNewSuccess;
    private String weiXinPhoneOldSuccess;
    private String mesPhoneOldSuccess;
    private String relativesNum;
    
	/**
	 * The JavaBeans property name comes from this accessor pair, babyCraeteTime, so renaming
	 * either method changes the property name reported by JavaBeans introspection.
	 */
	public String getBabyCraeteTime() {
		return babyCraeteTime;
	}
	public void setBabyCraeteTime(String babyCraeteTime) {
		this.babyCraeteTime = babyCraeteTime;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUserCreateTime() {
		return userCreateTime;
	}
	public void setUserCreateTime(String userCreateTime) {
		this.userCreateTime = userCreateTime;
	}
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public String getWeiXinInvite() {
		return weiXinInvite;
	}
	public void setWeiXinInvite(String weiXinInvite) {
		this.weiXinInvite = weiXinInvite;
	}
	public String getQqInvite() {
		return qqInvite;
	}
	public void setQqInvite(String qqInvite) {
		this.qqInvite = qqInvite;
	}
	public String getMesInvite() {
		return mesInvite;
	}
	public void setMesInvite(String mesInvite) {
		this.mesInvite = mesInvite;
	}
	public String getWeiXinInviteSuccess() {
		return weiXinInviteSuccess;
	}
	public void setWeiXinInviteSuccess(String weiXinInviteSuccess) {
		this.weiXinInviteSuccess = weiXinInviteSuccess;
	}
	public String getWeiXinOpen() {
		return weiXinOpen;
	}
	public void setWeiXinOpen(String weiXinOpen) {
		this.weiXinOpen = weiXinOpen;
	}
	public String getMesOpen() {
		return mesOpen;
	}
	public void setMesOpen(String mesOpen) {
		this.mesOpen = mesOpen;
	}
	public String getWeiXinPhoneNew() {
		return weiXinPhoneNew;
	}
	public void setWeiXinPhoneNew(String weiXinPhoneNew) {
		this.weiXinPhoneNew = weiXinPhoneNew;
	}
	public String getMesPhoneNew() {
		return mesPhoneNew;
	}
	public void setMesPhoneNew(String mesPhoneNew) {
		this.mesPhoneNew = mesPhoneNew;
	}
	public String getWeiXinPhoneOld() {
		return weiXinPhoneOld;
	}
	public void setWeiXinPhoneOld(String weiXinPhoneOld) {
		this.weiXinPhoneOld = weiXinPhoneOld;
	}
	public String getMesPhoneOld() {
		return mesPhoneOld;
	}
	public void setMesPhoneOld(String mesPhoneOld) {
		this.mesPhoneOld = mesPhoneOld;
	}
	public String getWeiXinPhoneNewSuccess() {
		return weiXinPhoneNewSuccess;
	}
	public void setWeiXinPhoneNewSuccess(String weiXinPhoneNewSuccess) {
		this.weiXinPhoneNewSuccess = weiXinPhoneNewSuccess;
	}
	public String getMesPhoneNewSuccess() {
		return mesPhoneNewSuccess;
	}
	public void setMesPhoneNewSuccess(String mesPhoneNewSuccess) {
		this.mesPhoneNewSuccess = mesPhoneNewSuccess;
	}
	public String getWeiXinPhoneOldSuccess() {
		return weiXinPhoneOldSuccess;
	}
	public void setWeiXinPhoneOldSuccess(String weiXinPhoneOldSuccess) {
		this.weiXinPhoneOldSuccess = weiXinPhoneOldSuccess;
	}
	public String getMesPhoneOldSuccess() {
		return mesPhoneOldSuccess;
	}
	public void setMesPhoneOldSuccess(String mesPhoneOldSuccess) {
		this.mesPhoneOldSuccess = mesPhoneOldSuccess;
	}
	public String getRelativesNum() {
		return relativesNum;
	}
	public void setRelativesNum(String relativesNum) {
		this.relativesNum = relativesNum;
	}
	/**
	 * These weiXinInviteFail accessors sit apart from the other weiXin invite accessors but behave
	 * the same, a plain store and return with no check.
	 */
	public String getWeiXinInviteFail() {
		return weiXinInviteFail;
	}
	public void setWeiXinInviteFail(String weiXinInviteFail) {
		this.weiXinInviteFail = weiXinInviteFail;
	}
	
}
