/*
 * Wraps one LibRecipeNutrientPlan in a CommonRes response, storing and returning the same plan
 * instance given to setPlan.
 */
package com.bravero.webser.library.api;

import com.dw.btime.dto.library.LibRecipeNutrientPlan;
import com.bravero.webser.commons.api.CommonRes;

public class LibRecipeNutrientPlanRes extends CommonRes  {
	
	private LibRecipeNutrientPlan plan;

	public LibRecipeNutrientPlan getPlan() {
		return plan;
	}

	public void setPlan(LibRecipeNutrientPlan plan) {
		this.plan = plan;
	}
	
	

}
