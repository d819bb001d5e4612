/*
 * Serializable pair of a category id and the LibRecipe entries filed under it. CategoryListRes
 * holds a list of these as recipeMap, so a lookup by category scans that list for the id.
 */
package com.bravero.webser.library.api;

import com.dw.btime.dto.library.LibRecipe;
import java.io.Serializable;
import java.util.List;

public class CategoryRecipe implements Serializable{

	private Integer categoryId;
	private List<LibRecipe> recipes;
	public Integer getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}
	public List<LibRecipe> getRecipes() {
		return recipes;
	}
	public void setRecipes(List<LibRecipe> recipes) {
		this.recipes = recipes;
	}
	
	
}
