/*
 * Serializable wrapper around a single list of PostTagFeedItem; the list is stored and returned as
 * the same reference.
 */
package com.bravero.webser.community.api;

import com.dw.btime.dto.community.PostTagFeedItem;
import java.io.Serializable;
import java.util.List;

public class PostTagFeedItemList implements Serializable{
	private List<PostTagFeedItem> list;

	public List<PostTagFeedItem> getList() {
		return list;
	}

	public void setList(List<PostTagFeedItem> list) {
		this.list = list;
	}
}
