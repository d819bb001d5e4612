/*
 * Serializable wrapper for a single list of MallLinkItemModel; the setter keeps the caller's list
 * reference, and the getter returns that same list.
 */
package com.bravero.webser.mall.opt;

import java.io.Serializable;
import java.util.List;

public class MallLinkItemModelListRes implements Serializable {

	private List<MallLinkItemModel> linkItemModels;

	public List<MallLinkItemModel> getLinkItemModels() {
		return linkItemModels;
	}

	public void setLinkItemModels(List<MallLinkItemModel> linkItemModels) {
		this.linkItemModels = linkItemModels;
	}
	
}
