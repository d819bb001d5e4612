package com.bravero.webser.library.api;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.commons.api.SearchItem;
import com.bravero.webser.forum.api.ForumUserInfo;

import java.util.List;

/**
 * Holds four independent lists, and each stays null until its setter is called, so readers must
 * check for null. No position pairing between topicList and topicUserList is kept here.
 */
public class LibSearchItemListRes extends CommonRes {

	private List<SearchItem> adList;
	/**
	 * getList and setList are final, so subclasses cannot change how this list is read or written.
	 */
	private List<SearchItem> list;
	/**
	 * 话题列表
	 */
	private List<SearchItem> topicList;
	/**
	 * 话题相关用户列表
	 */
	private List<ForumUserInfo> topicUserList;

	/**
	 * 广告列表
	 * 
	 * @return the adList
	 */
	public List<SearchItem> getAdList() {
		return adList;
	}

	/**
	 * 广告列表
	 * 
	 * @param adList
	 *            the adList to set
	 */
	public void setAdList(List<SearchItem> adList) {
		this.adList = adList;
	}

	/**
	 * @return the list
	 */
	public final List<SearchItem> getList() {
		return list;
	}

	/**
	 * @param list
	 *            the list to set
	 */
	public final void setList(List<SearchItem> list) {
		this.list = list;
	}

	/**
	 * @param topicList
	 *            the topicList to set
	 */
	public void setTopicList(List<SearchItem> topicList) {
		this.topicList = topicList;
	}

	/**
	 * @return the topicList
	 */
	public List<SearchItem> getTopicList() {
		return topicList;
	}

	/**
	 * @param topicUserList
	 *            the topicUserList to set
	 */
	public void setTopicUserList(List<ForumUserInfo> topicUserList) {
		this.topicUserList = topicUserList;
	}

	/**
	 * @return the topicUserList
	 */
	public List<ForumUserInfo> getTopicUserList() {
		return topicUserList;
	}

}
