/*
 * Holds one food entry of a nutrition-advice card. Null strings from the source become empty
 * strings, the title is cut to six characters, and a non-empty icon is wrapped in a FileItem for
 * image loading. The constructor also derives the item key from the id. update refreshes the
 * fields of an existing item and keeps that key.
 */
package com.dw.btime.parenting.view;

import android.text.TextUtils;

import com.dw.btime.dto.parenting.ParentingNutritionAdviceCardItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

public class ParentingNutritionFoodItem extends BaseItem {
    public long itemId;
    public String title;
    public String url;
    public String icon;

    public String logTrackInfo;

    public ParentingNutritionFoodItem(int type, ParentingNutritionAdviceCardItem foodData) {
        super(type);

        if (foodData != null) {
            logTrackInfo = foodData.getLogTrackInfo();
            // A null id becomes 0; the card's merge in ParentingNutritionCardItem.update matches
            // items on this value.
            itemId = foodData.getItemId() == null ? 0 : foodData.getItemId();
            title = foodData.getTitle() == null ? "" : foodData.getTitle();
            // Cuts after six UTF-16 chars, for example "ABCDEFGH" becomes "ABCDEF", so the title
            // fits the narrow cell.
            if (title.length() > 6) {
                title = title.substring(0, 6);
            }
            url = foodData.getUrl() == null ? "" : foodData.getUrl();
            icon = foodData.getIcon() == null ? "" : foodData.getIcon();

            // Only set here; update reuses it, so a merged item keeps its key even if its id
            // changed.
            key = createKey(itemId);
            if (!TextUtils.isEmpty(icon)) {
                FileItem fileItem = new FileItem(0, 0, 2, key);
                // A string containing "http" is used as a URL; otherwise it goes into gsonData. An
                // empty icon builds no FileItem.
                if (icon.contains("http")) {
                    fileItem.url = icon;
                } else {
                    fileItem.gsonData = icon;
                }
                avatarItem = fileItem;
            }
        }
    }

    /**
     * Same defaults and truncation as the constructor, but an empty icon now clears avatarItem. A
     * null source resets the fields to null rather than to empty strings.
     */
    public void update(ParentingNutritionAdviceCardItem foodData) {
        if (foodData != null) {
            logTrackInfo = foodData.getLogTrackInfo();
            itemId = foodData.getItemId() == null ? 0 : foodData.getItemId();
            title = foodData.getTitle() == null ? "" : foodData.getTitle();
            if (title.length() > 6) {
                title = title.substring(0, 6);
            }
            url = foodData.getUrl() == null ? "" : foodData.getUrl();
            icon = foodData.getIcon() == null ? "" : foodData.getIcon();
            if (!TextUtils.isEmpty(icon)) {
                FileItem fileItem = new FileItem(0, 0, 2, key);
                if (icon.contains("http")) {
                    fileItem.url = icon;
                } else {
                    fileItem.gsonData = icon;
                }
                avatarItem = fileItem;
            } else {
                avatarItem = null;
            }
        } else {
            itemId = 0;

            title = null;

            url = null;

            icon = null;

            logTrackInfo = null;

            avatarItem = null;
        }
    }
}
