/*
 * Serializable pair of a category id and the LibFood entries under it, shaped like CategoryRecipe
 * and CategoryWiki.
 */
package com.bravero.webser.library.api;

import java.io.Serializable;
import java.util.List;

public class CategoryFood implements Serializable{

	private Integer categoryId;
	private List<LibFood> foods;
	public Integer getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}
	public List<LibFood> getFoods() {
		return foods;
	}
	public void setFoods(List<LibFood> foods) {
		this.foods = foods;
	}
	
	
}
