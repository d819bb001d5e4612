/*
 * Serializable entry for one progress record: its time, its description, a user's name and avatar,
 * and a list of RecordData attached to it.
 */
package com.bravero.webser.mall.api.afterSale;

import com.dw.btime.dto.mall.afterSale.RecordData;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ConsultationRecord implements Serializable{

	/**
	 * Boxed Long, so an entry whose id was never set reads as null.
	 */
	private Long id;

	/**
	 * 进展时间
	 */
	private Date recordTime;

	/**
	 * 进展描述
	 */
	private String recordDes;

	/**
	 * 用户名字
	 */
	private String userName;

	/**
	 * 用户头像
	 */
	private String avatar;

	/**
	 * Kept by reference from setRecordDatas; it is null rather than empty when never set.
	 */
	private List<RecordData> recordDatas;

	public Date getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(Date recordTime) {
		this.recordTime = recordTime;
	}

	public String getRecordDes() {
		return recordDes;
	}

	public void setRecordDes(String recordDes) {
		this.recordDes = recordDes;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public List<RecordData> getRecordDatas() {
		return recordDatas;
	}

	public void setRecordDatas(List<RecordData> recordDatas) {
		this.recordDatas = recordDatas;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
