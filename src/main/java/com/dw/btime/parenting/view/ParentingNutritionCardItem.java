/*
 * Builds the view model for a nutrition-advice card from a ParentingNutritionAdviceCard. It
 * flattens the card's head into banner fields, wraps the banner photo in a FileItem for image
 * loading, and turns each food entry into a ParentingNutritionFoodItem. update refreshes an
 * existing model in place. Food items whose ids still appear are reused rather than rebuilt.
 */
package com.dw.btime.parenting.view;

import com.dw.btime.dto.parenting.ParentingNutritionAdviceCard;
import com.dw.btime.dto.parenting.ParentingNutritionAdviceCardItem;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain data read by ParentingNutritionCardHolder.setInfo; the m-prefixed fields map one to one
 * onto the views there.
 */
public class ParentingNutritionCardItem extends ParentingBaseCardItem {
    public long mItemId;
    public String mTitle;
    public String mBannerPhoto;
    public String mBannerUrl;
    public String mBannerTitle;
    public String mAction;
    public String mFoodTitle;
    public List<ParentingNutritionFoodItem> mParentingNutritionFoodItems;

    public String logTrackInfo;
    public String headLogTrackInfo;

    /**
     * A null card leaves every field at its default. A missing head leaves the banner fields,
     * including mBannerPhoto, null, so no avatarItem is built.
     */
    public ParentingNutritionCardItem(int type,
                                      ParentingNutritionAdviceCard d) {
        super(type, d);
        if (d != null) {
            logTrackInfo = d.getLogTrackInfo();
            mItemId = d.getNadviceId();
            mTitle = d.getTitle();
            if (d.getHead() != null) {
                headLogTrackInfo = d.getHead().getLogTrackInfo();
                mBannerPhoto = d.getHead().getPhoto();
                mBannerUrl = d.getHead().getUrl();
                mBannerTitle = d.getHead().getTitle();
                mAction = d.getHead().getDetail();
            }

            // Key is derived from the type and the inherited puId, and it is also the key given to
            // the banner FileItem.
            key = type + createKey(puId);
            if (mBannerPhoto != null) {
                FileItem fileItem = new FileItem(type, 0, 2, key);
                // Any string containing "http" is treated as a direct URL; anything else is stored
                // as gsonData for the FileItem to interpret.
                if (mBannerPhoto.contains("http")) {
                    fileItem.url = mBannerPhoto;
                } else {
                    fileItem.gsonData = mBannerPhoto;
                }
                avatarItem = fileItem;
            }

            mFoodTitle = d.getItemListTitle();
            // Entries are copied in order and a null element still produces a food item; a null
            // source list leaves the food list null, which hides the strip.
            if (d.getItems() != null) {
                mParentingNutritionFoodItems = new ArrayList<>();
                for (int i = 0; i < d.getItems().size(); i++) {
                    mParentingNutritionFoodItems.add(new ParentingNutritionFoodItem(0, d.getItems().get(i)));
                }
            }
        }
    }

    /**
     * Unlike the constructor, every field is overwritten. A missing head clears all banner fields,
     * and a null card resets the whole item. The key is left as the constructor built it.
     */
    public void update(ParentingNutritionAdviceCard d) {
        super.update(d);
        if (d != null) {
            logTrackInfo = d.getLogTrackInfo();

            mItemId = d.getNadviceId();

            mTitle = d.getTitle();

            if (d.getHead() != null) {
                this.headLogTrackInfo = d.getHead().getLogTrackInfo();

                this.mBannerPhoto = d.getHead().getPhoto();

                this.mBannerUrl = d.getHead().getUrl();

                this.mBannerTitle = d.getHead().getTitle();

                this.mAction = d.getHead().getDetail();
            } else {
                this.headLogTrackInfo = null;

                this.mBannerPhoto = null;

                this.mBannerUrl = null;

                this.mBannerTitle = null;

                this.mAction = null;
            }

            if (mBannerPhoto != null) {
                FileItem fileItem = new FileItem(itemType, 0, 2, key);
                if (mBannerPhoto.contains("http")) {
                    fileItem.url = mBannerPhoto;
                } else {
                    fileItem.gsonData = mBannerPhoto;
                }
                avatarItem = fileItem;
            } else {
                avatarItem = null;
            }

            mFoodTitle = d.getItemListTitle();
            // Merge by item id: each incoming entry takes the first old item with that id, updates
            // it and removes it from the old list, so one old object is never reused twice. Null
            // entries are skipped. Example: old ids [5, 7] and new ids [7, 9] give the reused item
            // 7 plus a new item 9, in the new order. Item 5 is dropped.
            if (d.getItems() != null) {
                List<ParentingNutritionFoodItem> items = new ArrayList<>();
                ParentingNutritionAdviceCardItem foodData;
                for (int i = 0; i < d.getItems().size(); i++) {
                    foodData = d.getItems().get(i);
                    if (foodData == null) {
                        continue;
                    }
                    // A null id counts as 0, so several id-less entries match old items whose id
                    // is 0, one at a time.
                    long itemId = foodData.getItemId() == null ? 0 : foodData.getItemId();
                    ParentingNutritionFoodItem updateItem = null;
                    if (mParentingNutritionFoodItems != null) {
                        ParentingNutritionFoodItem foodItem;
                        for (int j = 0; j < mParentingNutritionFoodItems.size(); j++) {
                            foodItem = mParentingNutritionFoodItems.get(j);
                            if (foodItem.itemId == itemId) {
                                foodItem.update(foodData);
                                updateItem = foodItem;
                                mParentingNutritionFoodItems.remove(j);
                                break;
                            }
                        }
                    }
                    if (updateItem == null) {
                        updateItem = new ParentingNutritionFoodItem(0, foodData);
                    }
                    items.add(updateItem);
                }
                mParentingNutritionFoodItems = items;
            } else {
                mParentingNutritionFoodItems = null;
            }
        } else {
            this.mItemId = 0L;

            this.mTitle = null;

            this.mBannerPhoto = null;

            this.mBannerUrl = null;

            this.mBannerTitle = null;

            this.mAction = null;

            this.mFoodTitle = null;

            mParentingNutritionFoodItems = null;

            logTrackInfo = null;

            this.headLogTrackInfo = null;

            avatarItem = null;
        }
    }
}
