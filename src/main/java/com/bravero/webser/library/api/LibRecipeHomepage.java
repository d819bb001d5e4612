/*
 * Gathers what one recipe homepage response carries: the current meal, a search key, two banner
 * lists, per-bid meal groups, nutrient plans, recipes, recommended items and the titles over the
 * plan and recipe sections. It is a plain serializable holder: each list is stored and returned as
 * the same instance, and any field left unset stays null.
 */
package com.bravero.webser.library.api;

import com.dw.btime.dto.library.LibRecipe;
import com.dw.btime.dto.library.LibRecipeNutrientPlan;
import com.dw.btime.dto.library.LibRecommendItem;
import com.bravero.webser.ad.api.AdBanner;

import java.io.Serializable;
import java.util.List;

public class LibRecipeHomepage implements Serializable{
	
	/**
	 * Boxed Integer, so it can be null when no current meal has been set; this class gives its
	 * values no meaning.
	 */
	private Integer currentMeal;
	private String searchKey;
	private List<AdBanner> banners;
	/**
	 * One LibRecipeBabyMeal per bid, each grouping that bid's meals.
	 */
	private List<LibRecipeBabyMeal> babyMeals;
	private List<LibRecipeNutrientPlan> plans;
	private List<LibRecipe> recipes;
	private String planTitle;
	private String recommentRecipeTitle;
	private List<LibRecommendItem> recommendItems;

	public Integer getCurrentMeal() {
		return currentMeal;
	}

	public void setCurrentMeal(Integer currentMeal) {
		this.currentMeal = currentMeal;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public List<AdBanner> getBanners() {
		return banners;
	}

	public void setBanners(List<AdBanner> banners) {
		this.banners = banners;
	}

	public List<LibRecommendItem> getRecommendItems() {
		return recommendItems;
	}

	public void setRecommendItems(List<LibRecommendItem> recommendItems) {
		this.recommendItems = recommendItems;
	}

	public List<LibRecipeBabyMeal> getBabyMeals() {
		return babyMeals;
	}

	public void setBabyMeals(List<LibRecipeBabyMeal> babyMeals) {
		this.babyMeals = babyMeals;
	}

	public List<LibRecipeNutrientPlan> getPlans() {
		return plans;
	}

	public void setPlans(List<LibRecipeNutrientPlan> plans) {
		this.plans = plans;
	}

	public List<LibRecipe> getRecipes() {
		return recipes;
	}

	public void setRecipes(List<LibRecipe> recipes) {
		this.recipes = recipes;
	}

	public String getPlanTitle() {
		return planTitle;
	}

	public void setPlanTitle(String planTitle) {
		this.planTitle = planTitle;
	}

	public String getRecommentRecipeTitle() {
		return recommentRecipeTitle;
	}

	public void setRecommentRecipeTitle(String recommentRecipeTitle) {
		this.recommentRecipeTitle = recommentRecipeTitle;
	}

	

    /**
     * Declared after the accessors above, but serialized like the other fields; it is a banner
     * list kept apart from banners.
     */
    private List<AdBanner> feedsBanner;

    public List<AdBanner> getFeedsBanner() {
        return feedsBanner;
    }

    public void setFeedsBanner(List<AdBanner> feedsBanner) {
        this.feedsBanner = feedsBanner;
    }
}
