/*
 * Adapter for the recipe main list that renders ten row kinds, each selected by a
 * BaseItem.itemType constant. getView builds a view for the row type only when none is recycled,
 * then binds the item on every call. Row clicks go to the activity. The list from setItems is
 * stored by reference, so removeItem and destroy change the caller's list. Closing a feed ad
 * blacklists the ad, removes its row, broadcasts the closure with a task id kept on the activity,
 * and logs a "Cancel" event.
 */
package com.dw.btime.treasury.recipe;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.treasury.recipe.view.RecipeDailyFoodItem;
import com.dw.btime.treasury.recipe.view.RecipeDailyFoodView;
import com.dw.btime.treasury.recipe.view.RecipeItemView;
import com.dw.btime.treasury.recipe.view.RecipeMainHeadBannersItem;
import com.dw.btime.treasury.recipe.view.RecipeMainHeadBannersView;
import com.dw.btime.treasury.recipe.view.RecipeModuleTitleItem;
import com.dw.btime.treasury.recipe.view.RecipeModuleTitleView;
import com.dw.btime.treasury.recipe.view.RecipeNutritionPlanItem;
import com.dw.btime.treasury.recipe.view.RecipeNutritionPlanView;
import com.dw.btime.treasury.view.TreasuryNavItem;
import com.dw.btime.treasury.view.TreasuryNavView;
import com.dw.btime.treasury.view.TreasuryRecipeItem;
import com.dw.btime.view.AdBannerItem;
import com.dw.btime.view.BaseItem;

import java.util.List;

public class RecipeMainAdapter extends BaseAdapter {
    /**
     * Each constant must equal the itemType of its items and stay within 0..9, as getViewTypeCount
     * returns 10. TYPE_MORE is also the fallback type for positions outside the list.
     */
    public static final int TYPE_MORE = 0;
    public static final int TYPE_HEAD_BANNERS = 1;
    public static final int TYPE_NAV = 2;
    public static final int TYPE_DAILY_FOOD = 3;
    public static final int TYPE_NUTRITION_PLAN = 4;
    public static final int TYPE_RECOMMEND = 5;
    public static final int TYPE_MODULE_TITLE = 6;
    public static final int TYPE_DIV = 7;
    public static final int TYPE_DIV_NO_LINE = 8;
    public static final int TYPE_FEED_AD = 9;
    /**
     * The caller's own list, not a copy, because setItems only assigns the reference.
     */
    private List<BaseItem> items;
    private RecipeMainActivity activity;

    /**
     * The activity builds views, receives banner, nav, daily food and ad clicks, and supplies the
     * page name and ad logging.
     */
    public RecipeMainAdapter(@NonNull RecipeMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Does not refresh the list, so the caller must call notifyDataSetChanged afterwards.
     */
    public void setItems(List<BaseItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getViewTypeCount() {
        // Matches the ten constants 0 to 9, since Android requires each getItemViewType result to
        // fall within this count.
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return TYPE_MORE;
        }
        // The itemType is returned unchanged, so any item outside 0..9 would break view recycling.
        return items.get(position).itemType;
    }

    @Override
    public Object getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Out-of-range positions yield no view.
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        View view = convertView;
        final BaseItem item = items.get(position);
        // New views are created only when nothing is recycled. ListView recycles within a view
        // type, so a recycled view matches this item's type.
        if (convertView == null) {
            switch (item.itemType) {
                case TYPE_MORE: {
                    view = LayoutInflater.from(activity).inflate(R.layout.list_more, null);
                    break;
                }
                case TYPE_HEAD_BANNERS: {
                    RecipeMainHeadBannersView temp = new RecipeMainHeadBannersView(activity);
                    view = temp;
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                }
                case TYPE_NAV: {
                    TreasuryNavView temp = new TreasuryNavView(activity);
                    view = temp;
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                }
                case TYPE_DAILY_FOOD: {
                    RecipeDailyFoodView temp = new RecipeDailyFoodView(activity);
                    view = temp;
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                }
                case TYPE_NUTRITION_PLAN: {
                    RecipeNutritionPlanView temp = new RecipeNutritionPlanView(activity);
                    view = temp;
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                }
                // Feed ads share RecipeItemView with recommended recipes, but the binding below
                // differs by type.
                case TYPE_FEED_AD:
                case TYPE_RECOMMEND: {
                    RecipeItemView temp = new RecipeItemView(activity);
                    view = temp;
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                }
                case TYPE_MODULE_TITLE: {
                    RecipeModuleTitleView temp = new RecipeModuleTitleView(activity);
                    view = temp;
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                }
                case TYPE_DIV: {
                    view = LayoutInflater.from(activity).inflate(R.layout.recipe_main_list_div, null);
                    break;
                }
                case TYPE_DIV_NO_LINE: {
                    view = LayoutInflater.from(activity).inflate(R.layout.recipe_main_list_div_no_line, null);
                    break;
                }
                default:
                    view = null;
                    break;
            }
        }
        // The instanceof checks skip binding when the view is not the class this type expects.
        if (view != null) {
            switch (item.itemType) {
                case TYPE_HEAD_BANNERS: {
                    if (view instanceof RecipeMainHeadBannersView) {
                        RecipeMainHeadBannersItem bannersItem = (RecipeMainHeadBannersItem) item;
                        RecipeMainHeadBannersView recipeMainHeadBannersView = (RecipeMainHeadBannersView) view;
                        recipeMainHeadBannersView.setBanners(bannersItem);
                        recipeMainHeadBannersView.setAdBannerClickListener(activity);
                        // Auto-scroll is started again on every bind of the banner row.
                        recipeMainHeadBannersView.startAutoScroll();
                    }
                    break;
                }
                case TYPE_NAV: {
                    if (view instanceof TreasuryNavView) {
                        TreasuryNavItem navItem = (TreasuryNavItem) item;
                        TreasuryNavView navView = (TreasuryNavView) view;
                        navView.setRecommendItems(navItem);

                        // Numbers each icon's FileItem by its position, sets loadState to 2 and
                        // clears that icon slot before loadImages fetches the whole list into
                        // navView.
                        for (int i = 0; i < item.getFileItemList().size(); i++) {
                            FileItem fileItem = item.getFileItemList().get(i);
                            if (fileItem != null) {
                                fileItem.index = i;
                                fileItem.loadState = 2;
                                navView.setIcon(null, fileItem.index);
                            }
                        }
                        BTImageLoader.loadImages(activity, item.getFileItemList(), navView);
                        navView.setOnRecommendItemClick(activity);
                    }
                    break;
                }
                case TYPE_DAILY_FOOD: {
                    if (view instanceof RecipeDailyFoodView) {
                        RecipeDailyFoodItem dailyFoodItem = (RecipeDailyFoodItem) item;
                        RecipeDailyFoodView foodView = (RecipeDailyFoodView) view;
                        foodView.setDailyInfo(dailyFoodItem);
                        foodView.setOnRecipeItemClickListener(activity);
                        // The page name is handed to the daily food view only when an activity is
                        // present.
                        if (activity != null) {
                            foodView.setPageName(activity.getPageName());
                        }
                    }
                    break;
                }
                case TYPE_NUTRITION_PLAN: {
                    if (view instanceof RecipeNutritionPlanView) {
                        RecipeNutritionPlanItem nutritionPlanItem = (RecipeNutritionPlanItem) item;
                        RecipeNutritionPlanView nutritionPlanView = (RecipeNutritionPlanView) view;
                        nutritionPlanView.setInfo(nutritionPlanItem);
                        // Only the first file is shown; with no files, null is passed to the
                        // loader.
                        List<FileItem> fileItemList = nutritionPlanItem.getAllFileList();
                        FileItem fileItem = null;
                        if (fileItemList != null && !fileItemList.isEmpty()) {
                            fileItem = fileItemList.get(0);
                        }
                        BTImageLoader.loadImage(activity, fileItem, nutritionPlanView.getPicImg());
                    }
                    break;
                }
                case TYPE_RECOMMEND: {
                    if (view instanceof RecipeItemView) {
                        TreasuryRecipeItem recipeItem = (TreasuryRecipeItem) item;
                        RecipeItemView recipeItemView = (RecipeItemView) view;
                        recipeItemView.setInfo(recipeItem);
                        List<FileItem> fileItemList = recipeItem.getAllFileList();
                        FileItem fileItem = null;
                        if (fileItemList != null && !fileItemList.isEmpty()) {
                            fileItem = fileItemList.get(0);
                        }
                        BTImageLoader.loadImage(activity, fileItem, recipeItemView.getPicImg());
                    }
                    break;
                }
                case TYPE_MODULE_TITLE: {
                    if (view instanceof RecipeModuleTitleView) {
                        RecipeModuleTitleItem recipeModuleTitleItem = (RecipeModuleTitleItem) item;
                        RecipeModuleTitleView recipeModuleTitleView = (RecipeModuleTitleView) view;
                        recipeModuleTitleView.setInfo(recipeModuleTitleItem);
                    }
                    break;
                }
                case TYPE_FEED_AD: {
                    if (view instanceof RecipeItemView) {
                        final AdBannerItem adItem = (AdBannerItem) item;
                        RecipeItemView adBannerView = (RecipeItemView) view;
                        adBannerView.setInfo(adItem);
                        List<FileItem> fileItemList = adItem.getAllFileList();
                        FileItem fileItem = null;
                        if (fileItemList != null && !fileItemList.isEmpty()) {
                            fileItem = fileItemList.get(0);
                        }
                        BTImageLoader.loadImage(activity, fileItem, adBannerView.getPicImg());
                        // The listener is replaced on every bind, so the captured position is the
                        // one from the latest getView for this view.
                        adBannerView.setOnCloseBtnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BTEngine.singleton().getConfig().addAdToBlackList(adItem.adBaseItem);
                                // The row is removed right after blacklisting, before the
                                // broadcast, so the list updates even when no pid is available.
                                removeItem(position);
                                // Stores a fresh close-task id on the activity. The broadcast is
                                // sent only when the ad has a pid.
                                activity.mRid = BTEngine.singleton().getBroadcastMgr().generateAdCloseTaskId();
                                if (adItem.adBaseItem != null && adItem.adBaseItem.getPid() != null) {
                                    BTEngine.singleton().getBroadcastMgr().sendAdBeenClosed(adItem.adBaseItem.getPid(), activity.mRid);
                                }
                                if (activity != null) {
                                    activity.addAdLog("Cancel", adItem.logTrackInfo, null);
                                }
                            }
                        });
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return view;
    }

    /**
     * Removes the row at index from the shared list and refreshes. A stale index shifts to the
     * following row or throws if it is past the end.
     */
    private void removeItem(int index) {
        if (items != null) {
            items.remove(index);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the shared list without notifying the list view.
     */
    public void destroy() {
        if (items != null) {
            items.clear();
        }
    }
}
