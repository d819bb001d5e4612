/*
 * Serializable pair of a category id and its LibWiki entries. CategoryListRes keeps a list of
 * these in wikiMap, matched to categories by categoryId.
 */
package com.bravero.webser.library.api;

import java.io.Serializable;
import java.util.List;

public class CategoryWiki implements Serializable{

	private Integer categoryId;
	private List<LibWiki> wikis;
	public Integer getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}
	public List<LibWiki> getWikis() {
		return wikis;
	}
	public void setWikis(List<LibWiki> wikis) {
		this.wikis = wikis;
	}
	
}
