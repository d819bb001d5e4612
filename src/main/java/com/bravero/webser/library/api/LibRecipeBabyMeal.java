/*
 * Pairs the value bid with its list of LibRecipeMeal entries on top of BaseObject; both fields
 * stay null until set, and the list kept is the caller's own instance.
 */
package com.bravero.webser.library.api;

import com.dw.btime.dto.library.LibRecipeMeal;
import com.bravero.webser.base.BaseObject;

import java.util.List;

public class LibRecipeBabyMeal extends BaseObject{
	
	private Long bid;
	
	private List<LibRecipeMeal> meals;

	public Long getBid() {
		return bid;
	}

	public void setBid(Long bid) {
		this.bid = bid;
	}

	public List<LibRecipeMeal> getMeals() {
		return meals;
	}

	public void setMeals(List<LibRecipeMeal> meals) {
		this.meals = meals;
	}
	

}
