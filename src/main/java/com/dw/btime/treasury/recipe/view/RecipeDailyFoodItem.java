/*
 * Collects the recipe icons of a daily meal plan into FileItems for image loading. It walks each
 * LibRecipeBabyMeal's meals and then each meal's recipes, skipping null entries and recipes
 * without an icon. Each remaining recipe gets one FileItem in fileItemHashMap, keyed by the bid,
 * meal value and recipe id. babyMeals and currentMeal are kept as given for whatever draws the
 * item.
 */
package com.dw.btime.treasury.recipe.view;

import android.text.TextUtils;

import com.dw.btime.dto.library.LibRecipe;
import com.bravero.webser.library.api.LibRecipeBabyMeal;
import com.dw.btime.dto.library.LibRecipeMeal;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.HashMap;
import java.util.List;

public class RecipeDailyFoodItem extends BaseItem {

    /**
     * Kept by reference. The map is built once in the constructor and is not rebuilt if this list
     * changes later.
     */
    public List<LibRecipeBabyMeal> babyMeals;

    /**
     * Stored unchanged; nothing here checks it against the meals list.
     */
    public int currentMeal = 0;

    public HashMap<String, FileItem> fileItemHashMap;

    public RecipeDailyFoodItem(int itemType, List<LibRecipeBabyMeal> babyMeals, int currentMeal) {
        super(itemType);
        this.babyMeals = babyMeals;
        this.currentMeal = currentMeal;
        // The map is created even for a null meal list, so readers get an empty map instead of
        // null.
        fileItemHashMap = new HashMap<>();
        if (babyMeals != null) {
            for (int i = 0; i < babyMeals.size(); i++) {
                LibRecipeBabyMeal libRecipeBabyMeal = babyMeals.get(i);
                if (libRecipeBabyMeal != null) {
                    List<LibRecipeMeal> libRecipeMealList = libRecipeBabyMeal.getMeals();
                    if (libRecipeMealList != null) {
                        for (int j = 0; j < libRecipeMealList.size(); j++) {
                            LibRecipeMeal libRecipeMeal = libRecipeMealList.get(j);
                            if (libRecipeMeal != null) {
                                List<LibRecipe> libRecipes = libRecipeMeal.getRecipes();
                                if (libRecipes != null) {
                                    for (int k = 0; k < libRecipes.size(); k++) {
                                        LibRecipe libRecipe = libRecipes.get(k);
                                        if (libRecipe != null) {
                                            String icon = libRecipe.getIcon();
                                            if (!TextUtils.isEmpty(icon)) {
                                                // A null bid, meal value or recipe id falls back to
                                                // 0, so recipes missing them can end up sharing a
                                                // key.
                                                long bid = 0;
                                                if (libRecipeBabyMeal.getBid() != null) {
                                                    bid = libRecipeBabyMeal.getBid();
                                                }
                                                int mealState = 0;
                                                if (libRecipeMeal.getMeal() != null) {
                                                    mealState = libRecipeMeal.getMeal();
                                                }
                                                int rid = 0;
                                                if (libRecipe.getId() != null) {
                                                    rid = libRecipe.getId();
                                                }
                                                // The key is the three decimal values joined with
                                                // "_", e.g. bid 12, meal 3, rid 45 gives "12_3_45". This also
                                                // overwrites the item's own key on each pass, so
                                                // afterwards it holds the last recipe's key.
                                                key = String.valueOf(bid) + "_" + mealState + "_" + rid;

                                                // The index k is the recipe's place within its own
                                                // meal, not across the whole day.
                                                FileItem fileItem = new FileItem(itemType, k, key);
                                                fileItem.id = rid;
                                                // Icons containing "http" are used as direct URLs,
                                                // and others are kept as gsonData.
                                                if (icon.contains("http")) {
                                                    fileItem.url = icon;
                                                } else {
                                                    fileItem.gsonData = icon;
                                                }
                                                // An equal key replaces the earlier entry. For
                                                // example, the same recipe id appearing twice in one
                                                // meal under the same bid leaves only the later
                                                // FileItem.
                                                fileItemHashMap.put(key, fileItem);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
