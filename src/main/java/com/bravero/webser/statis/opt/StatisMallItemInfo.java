/*
 * Bean holding one row of view and click counters, a pv and a uv for each, along with page,
 * datasrc and dataid values; all fields are nullable wrappers or Strings passed straight through
 * their accessors.
 */
package com.bravero.webser.statis.opt;

import java.util.Date;

public class StatisMallItemInfo {
	private Long id;
	/**
	 * There are two separate timestamps: bzTime and addTime are set independently, and nothing
	 * here relates one to the other.
	 */
	private Date bzTime;
	private String page;
	private Integer datasrc;
	private Long dataid;
	/**
	 * Underscore names carry into the bean property names view_pv, view_uv, click_pv and click_uv
	 * through the accessors, so name-based mapping must use that spelling.
	 */
	private Long view_pv;
	private Long view_uv;
	private Long click_pv;
	private Long click_uv;
	private Date addTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getBzTime() {
		return bzTime;
	}

	public void setBzTime(Date bzTime) {
		this.bzTime = bzTime;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public Integer getDatasrc() {
		return datasrc;
	}

	public void setDatasrc(Integer datasrc) {
		this.datasrc = datasrc;
	}

	public Long getDataid() {
		return dataid;
	}

	public void setDataid(Long dataid) {
		this.dataid = dataid;
	}

	public Long getView_pv() {
		return view_pv;
	}

	public void setView_pv(Long view_pv) {
		this.view_pv = view_pv;
	}

	public Long getView_uv() {
		return view_uv;
	}

	public void setView_uv(Long view_uv) {
		this.view_uv = view_uv;
	}

	public Long getClick_pv() {
		return click_pv;
	}

	public void setClick_pv(Long click_pv) {
		this.click_pv = click_pv;
	}

	public Long getClick_uv() {
		return click_uv;
	}

	public void setClick_uv(Long click_uv) {
		this.click_uv = click_uv;
	}

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

}
