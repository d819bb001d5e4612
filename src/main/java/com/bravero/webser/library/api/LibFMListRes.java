/*
 * Response carrying a list of LibFM entries and a count next to the CommonRes fields.
 */
package com.bravero.webser.library.api;

import com.dw.btime.dto.library.LibFM;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class LibFMListRes extends CommonRes {
	private static final long serialVersionUID = 1L;
	private List<LibFM> libFMList;
	/**
	 * An Integer, unlike the Long counts in the other list responses. It is set apart from the
	 * list rather than computed from it.
	 */
	private Integer count;
	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public List<LibFM> getLibFMList() {
		return libFMList;
	}

	public void setLibFMList(List<LibFM> libFMList) {
		this.libFMList = libFMList;
	}

	

	

}
