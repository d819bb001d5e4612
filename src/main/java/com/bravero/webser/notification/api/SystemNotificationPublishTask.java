/*
 * Serializable description of one publish job for a system notification: its id, whether it
 * targets everyone or the listed user ids, whether to push, and a client type code.
 */
package com.bravero.webser.notification.api;

import java.io.Serializable;
import java.util.ArrayList;

public class SystemNotificationPublishTask implements Serializable {
	private Integer id;
	private Boolean all;
	private Boolean needPush;	//是否需要推送
	/**
	 * Declared as ArrayList, a type that itself implements Serializable, rather than as the List
	 * interface.
	 */
	private ArrayList<Long> uidList;
	private Integer clientType;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	/**
	 * Returns false when all was never set, whereas getAll returns the raw value, which may be
	 * null.
	 */
	public Boolean isAll() {
		return all!=null && all;
	}
	public void setAll(Boolean all) {
		this.all = all;
	}
	public Boolean getAll() {
		return all;
	}
	public void setNeedPush(Boolean needPush) {
		this.needPush = needPush;

	}
	public Boolean getNeedPush() {
		return needPush;
	}
	public ArrayList<Long> getUidList() {
		return uidList;
	}
	public void setUidList(ArrayList<Long> uidList) {
		this.uidList = uidList;
	}
	public void setClientType(Integer clientType) { this.clientType = clientType;}
	public Integer getClientType() {return clientType;}
}
