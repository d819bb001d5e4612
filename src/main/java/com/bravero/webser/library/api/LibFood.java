/*
 * Food library item extending LibBaseItem. It adds an alias, an eat status held both as a string
 * and as a list of EatStatus entries, its categories, an eatStatusBaby string, counters for stay
 * time and comments, a PageContent and a url. CategoryFood groups these per category, and
 * LibFoodRes and LibFoodListRes return them. Each accessor reads or writes its field directly.
 */
package com.bravero.webser.library.api;

import com.dw.btime.dto.library.Category;
import com.dw.btime.dto.library.PageContent;
import java.util.List;

public class LibFood extends LibBaseItem{
	private String alias;
	/**
	 * Kept as a plain String next to the structured eatStatusList. The class does not derive one
	 * from the other, so a caller that changes one must update the other itself.
	 */
	private String eatStatus;
	private List<EatStatus> eatStatusList;
	private List<Category> categories;
	private String eatStatusBaby;
	private Integer stayAvgTime;
	/**
	 * commentNumber and commentatorNumber are two independent counters. Neither is computed from
	 * the other here.
	 */
	private Integer commentNumber;
	private Integer commentatorNumber;
	private PageContent page;
	private String url;
	
	
	public PageContent getPage() {
		return page;
	}

	public void setPage(PageContent page) {
		this.page = page;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	public String getEatStatus() {
		return eatStatus;
	}

	public void setEatStatus(String eatStatus) {
		this.eatStatus = eatStatus;
	}

	public List<EatStatus> getEatStatusList() {
		return eatStatusList;
	}

	public void setEatStatusList(List<EatStatus> eatStatusList) {
		this.eatStatusList = eatStatusList;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	public String getEatStatusBaby() {
		return eatStatusBaby;
	}

	public void setEatStatusBaby(String eatStatusBaby) {
		this.eatStatusBaby = eatStatusBaby;
	}

	public Integer getStayAvgTime() {
		return stayAvgTime;
	}

	public void setStayAvgTime(Integer stayAvgTime) {
		this.stayAvgTime = stayAvgTime;
	}

	public Integer getCommentNumber() {
		return commentNumber;
	}

	public void setCommentNumber(Integer commentNumber) {
		this.commentNumber = commentNumber;
	}

	public Integer getCommentatorNumber() {
		return commentatorNumber;
	}

	public void setCommentatorNumber(Integer commentatorNumber) {
		this.commentatorNumber = commentatorNumber;
	}
	
	

}
