/*
 * Serializable wrapper around a list of MallTag; the no-arg constructor leaves the list null, and
 * both the one-arg constructor and setList keep the caller's list reference.
 */
package com.bravero.webser.mall.api;

import com.dw.btime.dto.mall.MallTag;
import java.io.Serializable;
import java.util.List;

public class MallTagList implements Serializable {
	
	private List<MallTag> list;

	public MallTagList() {};
	
	public MallTagList(List<MallTag> list) {
		this.list = list;
	}
	
	public List<MallTag> getList() {
		return list;
	}

	public void setList(List<MallTag> list) {
		this.list = list;
	}
	
}
