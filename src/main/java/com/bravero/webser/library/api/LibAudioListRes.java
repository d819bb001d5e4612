/*
 * Response carrying a page of LibAudio items, a Long count and an updateTime, next to the
 * CommonRes fields.
 */
package com.bravero.webser.library.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class LibAudioListRes extends CommonRes {
	/**
	 * Set apart from list, not taken from its size.
	 */
	private Long count;
	private List<LibAudio> list;
	private Long updateTime;
	public Long getCount() {
		return count;
	}
	public void setCount(Long count) {
		this.count = count;
	}
	/**
	 * Final, so subclasses cannot override the list accessors.
	 */
	public final List<LibAudio> getList() {
		return list;
	}
	public final void setList(List<LibAudio> list) {
		this.list = list;
	}
	public Long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}
	
	
}
