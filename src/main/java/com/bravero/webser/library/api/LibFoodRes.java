/*
 * Response wrapping a single LibFood, which stays null until setFood is called.
 */
package com.bravero.webser.library.api;

import com.bravero.webser.commons.api.CommonRes;

public class LibFoodRes extends CommonRes {
    private LibFood food;

	public LibFood getFood() {
		return food;
	}

	public void setFood(LibFood food) {
		this.food = food;
	}
	
}
