/*
 * Holds one relative record: a link between a user and a bid, with relationship code and name,
 * contact details, title, inviter, visit time and count, status, avatar, a rights code, order and
 * timestamps, on top of the two tracking strings inherited from BaseObject. Every setter stores
 * its argument as given and every getter returns the stored field, except getRight, which derives
 * its result from the guardian flag.
 */
package com.bravero.webser.baby.api;

import com.bravero.webser.base.BaseObject;

import java.util.Date;

public class Relative  extends BaseObject{
	/**
	 * Fixed serialization id; changing it makes instances serialized under the old value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 5484217128033731975L;

	private Long id;
	private Long bid;
	private Long uid; //user id
	private Boolean guardian; //is guardian
	private Integer relationship;
	private String rsName; // relationship name
	private String phone;
	private String email;
	private String title;
	private String pwd;
	private Long inviter;
	private Date visitTime;
	private Integer visitNum;
	private Integer status;
	private String avatar;
	/**
	 * The stored rights code; a caller reading through getRight sees it only when guardian is not
	 * TRUE.
	 */
	private Integer right;//权限标注
	private Date createTime;
	private Date updateTime;
	private Integer babyOrder;
	private Long optUid;
	
	public void setID(Long id) {
		this.id = id;
	}
	public Long getID() {
		return this.id;
	}
	public void setBID(Long bid) {
		this.bid = bid;
	}
	public Long getBID() {
		return this.bid;
	}
	public void setUID(Long uid) {
		this.uid = uid;
	}
	public Long getUID() {
		return this.uid;
	}
	public void setGuardian(Boolean guardian) {
		this.guardian = guardian;
	}
	public Boolean isGuardian() {
		return this.guardian;
	}
	public void setRelationship(Integer relationship) {
		this.relationship = relationship;
	}
	public Integer getRelationship() {
		return this.relationship;
	}
	public void setRsName(String rsName) {
		this.rsName = rsName;
	}
	public String getRsName() {
		return this.rsName;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPhone() {
		return this.phone;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getEmail() {
		return this.email;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return this.title;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getPwd() {
		return this.pwd;
	}
	public void setInviter(Long inviter) {
		this.inviter = inviter;
	}
	public Long getInviter() {
		return this.inviter;
	}
	public Date getVisitTime() {
		return visitTime;
	}
	public void setVisitTime(Date visitTime) {
		this.visitTime = visitTime;
	}
	public Integer getVisitNum() {
		return visitNum;
	}
	public void setVisitNum(Integer visitNum) {
		this.visitNum = visitNum;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	/**
	 * Returns 1 for a guardian and the stored right otherwise. The null check comes first because
	 * unboxing a null guardian would throw NullPointerException. Examples: guardian TRUE, right 3
	 * gives 1; guardian FALSE or null, right 3 gives 3; guardian null, right null gives null.
	 * Being final, no subclass can change this rule.
	 */
	public final Integer getRight() {
		if ((this.guardian != null) && this.guardian) {
			return 1;
		} else {
			return this.right;
		}
	}
	public final void setRight(Integer right) {
		this.right = right;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public Integer getBabyOrder() {
		return babyOrder;
	}
	public void setBabyOrder(Integer babyOrder) {
		this.babyOrder = babyOrder;
	}
	public Long getOptUid() {
		return optUid;
	}
	public void setOptUid(Long optUid) {
		this.optUid = optUid;
	}
}
