/*
 * Serializable holder for a seller's two contact sets, business and finance, each with a name,
 * phone, QQ and email, alongside sid. Every field except sid is a String, and values pass through
 * getters and setters without validation or formatting.
 */
package com.bravero.webser.mall.api.seller;

import java.io.Serializable;

public class SellerContact implements Serializable {
	
	/**
	 * A boxed Long, so it is null until set; the fields are package-private and reachable directly
	 * from same-package code.
	 */
	Long sid;
	String bizContactName;       //商务联系人
	String bizPhone;             //手机号码
	String bizQQ;                //QQ
	String bizEmail;                //Email
	/**
	 * The finance group mirrors the business group field for field; adding a contact attribute
	 * means adding it to both groups and their accessors.
	 */
	String financeContactName;       //财务联系人
	String financePhone;             //手机号码
	String financeQQ;                //QQ
	String financeEmail;             //Email	
	
	public Long getSid() {
		return sid;
	}
	public void setSid(Long sid) {
		this.sid = sid;
	}
	public String getBizContactName() {
		return bizContactName;
	}
	public void setBizContactName(String bizContactName) {
		this.bizContactName = bizContactName;
	}
	public String getBizPhone() {
		return bizPhone;
	}
	public void setBizPhone(String bizPhone) {
		this.bizPhone = bizPhone;
	}
	public String getBizQQ() {
		return bizQQ;
	}
	public void setBizQQ(String bizQQ) {
		this.bizQQ = bizQQ;
	}
	public String getBizEmail() {
		return bizEmail;
	}
	public void setBizEmail(String bizEmail) {
		this.bizEmail = bizEmail;
	}
	public String getFinanceContactName() {
		return financeContactName;
	}
	public void setFinanceContactName(String financeContactName) {
		this.financeContactName = financeContactName;
	}
	public String getFinancePhone() {
		return financePhone;
	}
	public void setFinancePhone(String financePhone) {
		this.financePhone = financePhone;
	}
	public String getFinanceQQ() {
		return financeQQ;
	}
	public void setFinanceQQ(String financeQQ) {
		this.financeQQ = financeQQ;
	}
	public String getFinanceEmail() {
		return financeEmail;
	}
	public void setFinanceEmail(String financeEmail) {
		this.financeEmail = financeEmail;
	}
}
