/*
 * Copies a nutrient plan's fields into a list row item and leaves null boxed numbers at their
 * defaults. It turns the picture and icon strings into FileItems in fileItemList, with the picture
 * first and the icon after it. A string that contains "http" is stored as a URL, and any other
 * string as gsonData. update refreshes the fields and replaces only the picture or icon whose
 * string changed.
 */
package com.dw.btime.treasury.recipe.view;

import android.text.TextUtils;

import com.dw.btime.dto.library.LibRecipeNutrientPlan;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;

public class RecipeNutritionPlanItem extends BaseItem {
    public String name;
    public String title;
    public int pid;
    /**
     * The plan's own type, kept apart from the row type passed to the constructor.
     */
    public int type;
    public boolean like;
    public int recoRecipeCount;
    public int commentNum;
    public String secret;
    public String url;
    public String picture;
    public String icon;
    public String logTrackInfo;
    /**
     * Set by the caller. RecipeNutritionPlanView reads these flags to add extra top or bottom
     * padding.
     */
    public boolean isFirst = false;
    public boolean isLast = false;
    /**
     * The icon's FileItem, also held in fileItemList after the picture, if there is one.
     */
    public FileItem mPicItem;

    public RecipeNutritionPlanItem(LibRecipeNutrientPlan plan, int type) {
        super(type);
        if (plan != null) {
            name = plan.getTag();
            logTrackInfo = plan.getLogTrackInfo();
            // Each null boxed value leaves its field at its default of 0 or false.
            if (plan.getPid() != null) {
                pid = plan.getPid();
            }
            if (plan.getType() != null) {
                this.type = plan.getType();
            }
            if (plan.getCommentNum() != null) {
                commentNum = plan.getCommentNum();
            }
            title = plan.getTitle();
            if (plan.getLike() != null) {
                like = plan.getLike();
            }
            if (plan.getRecoRecipeCount() != null) {
                recoRecipeCount = plan.getRecoRecipeCount();
            }
            secret = plan.getSecret();
            url = plan.getUrl();

            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }

            // The picture takes slot 0 when present, so the icon gets index 1. Without a picture
            // the icon gets index 0.
            int index = 0;
            picture = plan.getPicture();
            if (!TextUtils.isEmpty(picture)) {
                // This uses the constructor's row type parameter, not the plan type field.
                FileItem fileItem = new FileItem(type, index, key);
                // Matched anywhere in the string, so any value containing "http" is treated as a
                // URL.
                if (picture.contains("http")) {
                    fileItem.url = picture;
                } else {
                    fileItem.gsonData = picture;
                }
                fileItemList.add(fileItem);
                index++;
            }
            icon = plan.getIcon();
            if (!TextUtils.isEmpty(icon)) {
                mPicItem = new FileItem(type, index, key);
                if (icon.contains("http")) {
                    mPicItem.url = icon;
                } else {
                    mPicItem.gsonData = icon;
                }
                fileItemList.add(mPicItem);
            }
        }
    }

    /**
     * Leaves the plan type as it is. A picture or icon is replaced only when the new string is
     * non-empty and differs from the stored one.
     */
    public void update(LibRecipeNutrientPlan plan) {
        if (plan != null) {
            name = plan.getTag();
            logTrackInfo = plan.getLogTrackInfo();
            if (plan.getPid() != null) {
                pid = plan.getPid();
            }
            title = plan.getTitle();
            if (plan.getLike() != null) {
                like = plan.getLike();
            }
            if (plan.getRecoRecipeCount() != null) {
                recoRecipeCount = plan.getRecoRecipeCount();
            }
            if (plan.getCommentNum() != null) {
                commentNum = plan.getCommentNum();
            }
            secret = plan.getSecret();
            url = plan.getUrl();

            int index = 0;
            if (!TextUtils.isEmpty(plan.getPicture())
                    && !TextUtils.equals(picture, plan.getPicture())) {
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                } else if (!TextUtils.isEmpty(picture) && fileItemList.size() > 0) {
                    // Slot 0 holds the picture when one was set, so only that entry is replaced.
                    fileItemList.remove(0);
                }
                picture = plan.getPicture();
                FileItem fileItem = new FileItem(itemType, index, key);
                if (picture.contains("http")) {
                    fileItem.url = picture;
                } else {
                    fileItem.gsonData = picture;
                }
                // Inserting at 0 keeps the picture ahead of any icon already in the list.
                fileItemList.add(index, fileItem);
                index++;
            }

            if (!TextUtils.isEmpty(plan.getIcon())
                    && !TextUtils.equals(icon, plan.getIcon())) {
                // Worked out after any picture change above. For example, with picture "a" and
                // icon "b" stored the list is [a, b], so a new icon "c" removes slot 1 and the
                // list becomes [a, c].
                int iconSlot = TextUtils.isEmpty(picture) ? 0 : 1;
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                } else if (!TextUtils.isEmpty(icon) && fileItemList.size() > iconSlot) {
                    // The icon sits in slot 1 when a picture is present, otherwise in slot 0.
                    fileItemList.remove(iconSlot);
                }
                icon = plan.getIcon();
                mPicItem = new FileItem(itemType, index, key);
                if (icon.contains("http")) {
                    mPicItem.url = icon;
                } else {
                    mPicItem.gsonData = icon;
                }
                // Appended, so the icon stays after the picture.
                fileItemList.add(mPicItem);
            }
        }
    }
}
