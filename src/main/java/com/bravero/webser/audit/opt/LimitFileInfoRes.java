/*
 * Response that carries a list of LimitFileInfo entries plus an Integer allCount, on top of the
 * CommonRes base.
 */
package com.bravero.webser.audit.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

@SuppressWarnings("serial")
public class LimitFileInfoRes extends CommonRes {
	private List<LimitFileInfo> limitFileList;
    /**
     * Not derived from limitFileList; an empty list can come with a non-zero count, and the count
     * is null when never set.
     */
    private Integer allCount;

	public List<LimitFileInfo> getLimitFileList() {
		return limitFileList;
	}

	public void setLimitFileList(List<LimitFileInfo> limitFileList) {
		this.limitFileList = limitFileList;
	}

    public Integer getAllCount() {
        return allCount;
    }

    public void setAllCount(Integer allCount) {
        this.allCount = allCount;
    }
}
