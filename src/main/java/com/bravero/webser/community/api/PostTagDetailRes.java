/*
 * Response that pairs a PostTag with an ItemDataList and four numeric values carried alongside
 * them. Nothing here derives those numbers from the list, so the code that fills the response must
 * keep them consistent with it.
 */
package com.bravero.webser.community.api;

import com.dw.btime.dto.community.PostTag;
import com.bravero.webser.commons.api.CommonRes;

public class PostTagDetailRes extends CommonRes {

    private PostTag postTag;
    private ItemDataList list;
    /**
     * startIndex, listId, startId and section are independent boxed values, and any of them may be
     * null. Unboxing a missing one to int or long throws NullPointerException.
     */
    private Integer startIndex;
    private Long listId;
    private Long startId;
    private Integer section;
	public PostTag getPostTag() {
		return postTag;
	}
	public void setPostTag(PostTag postTag) {
		this.postTag = postTag;
	}
	public ItemDataList getList() {
		return list;
	}
	public void setList(ItemDataList list) {
		this.list = list;
	}
	public Integer getStartIndex() {
		return startIndex;
	}
	public void setStartIndex(Integer startIndex) {
		this.startIndex = startIndex;
	}
	public Long getListId() {
		return listId;
	}
	public void setListId(Long listId) {
		this.listId = listId;
	}
	public Long getStartId() {
		return startId;
	}
	public void setStartId(Long startId) {
		this.startId = startId;
	}
	public Integer getSection() {
		return section;
	}
	public void setSection(Integer section) {
		this.section = section;
	}
}
