/*
 * Response that extends CommonRes with one configuration record: an id, a name, a start and end
 * time, a list of AutoPostItem entries, and a random-match flag with its own FileData pool. It
 * also carries a min/max picture count and a status. Every value is stored as given, with no
 * parsing, range checks or consistency checks.
 */
package com.bravero.webser.community.opt;

import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.file.FileData;

import java.util.List;

public class AutoPostRes extends CommonRes{
	
	private Long id;
	private String name;
	/**
	 * Both times are kept as plain strings and never parsed here, so their format, and the order
	 * of start before end, are not checked.
	 */
	private String startTime;   //开始随机的时间
	private String endTime;     // 结束随机时间
	private List<AutoPostItem> itemList;                //我们的自定义图文列表
	/**
	 * A primitive boolean, so it defaults to false. Because the getter is isRandomMatch, bean
	 * tools expose it as the property randomMatch.
	 */
	private boolean randomMatch;						//是否随机匹配
	private List<FileData> randomFidList;				//随机匹配时的资源地址
	/**
	 * The bounds are boxed and may be null, and nothing checks that picNumMin is at most
	 * picNumMax. For example, min 5 and max 2 are stored as given.
	 */
	private Integer picNumMin;
	private Integer picNumMax;
	private Integer status;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public List<AutoPostItem> getItemList() {
		return itemList;
	}
	public void setItemList(List<AutoPostItem> itemList) {
		this.itemList = itemList;
	}
	public boolean isRandomMatch() {
		return randomMatch;
	}
	public void setRandomMatch(boolean randomMatch) {
		this.randomMatch = randomMatch;
	}

	public List<FileData> getRandomFidList() {
		return randomFidList;
	}
	public void setRandomFidList(List<FileData> randomFidList) {
		this.randomFidList = randomFidList;
	}
	public Integer getPicNumMin() {
		return picNumMin;
	}
	public void setPicNumMin(Integer picNumMin) {
		this.picNumMin = picNumMin;
	}
	public Integer getPicNumMax() {
		return picNumMax;
	}
	public void setPicNumMax(Integer picNumMax) {
		this.picNumMax = picNumMax;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	
	
}
