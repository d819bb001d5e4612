package com.bravero.webser.library.api;

import com.bravero.webser.commons.api.SearchItem;

import java.io.Serializable;
import java.util.List;

/**
 * needMore is a primitive boolean, so it defaults to false and is never null, unlike libType. Bean
 * tools see it as the property needMore through isNeedMore.
 */
public class SearchGroup implements Serializable {
	/**
	 * 内容类型
	 */
	private Integer libType;
	
	private List<SearchItem> list;
	/**
	 * 是否需要更多按钮
	 */
	private boolean needMore;
	/**
	 * 显示的标题
	 * 如音频、故事等
	 */
	private String title;

	public Integer getLibType() {
		return libType;
	}

	public void setLibType(Integer libType) {
		this.libType = libType;
	}

	/**
	 * @return the list
	 */
	public List<SearchItem> getList() {
		return list;
	}

	/**
	 * @param list
	 *            the list to set
	 */
	public void setList(List<SearchItem> list) {
		this.list = list;
	}

	/**
	 * @return the needMore
	 */
	public boolean isNeedMore() {
		return needMore;
	}

	/**
	 * @param needMore
	 *            the needMore to set
	 */
	public void setNeedMore(boolean needMore) {
		this.needMore = needMore;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

}
