/*
 * Response extending CommonRes with a list of ApplicationOpt and a separate allCount. The two are
 * set independently, and nothing here ties allCount to the list's size.
 */
package com.bravero.webser.commons.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class ApplicationOptListRes extends CommonRes {
	
	private List<ApplicationOpt> applicationOptList;
	
	private Integer allCount;

	public List<ApplicationOpt> getApplicationOptList() {
		return applicationOptList;
	}

	public void setApplicationOptList(List<ApplicationOpt> applicationOptList) {
		this.applicationOptList = applicationOptList;
	}

	public Integer getAllCount() {
		return allCount;
	}

	public void setAllCount(Integer allCount) {
		this.allCount = allCount;
	}

	
}
