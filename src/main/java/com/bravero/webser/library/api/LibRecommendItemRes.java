/*
 * Wraps a single LibRecommendItem as the data of a CommonRes response, with a fixed
 * serialVersionUID and no checks on what is set.
 */
package com.bravero.webser.library.api;

import com.dw.btime.dto.library.LibRecommendItem;
import com.bravero.webser.commons.api.CommonRes;

public class LibRecommendItemRes extends CommonRes {
    
	private static final long serialVersionUID = 1L;
 
	private LibRecommendItem data;

	public LibRecommendItem getData() {
		return data;
	}

	public void setData(LibRecommendItem data) {
		this.data = data;
	}
}
