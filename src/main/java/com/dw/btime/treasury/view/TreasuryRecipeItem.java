/*
 * Builds a list-row model for a recipe from a LibRecipe, copying its fields and turning its icon
 * and thumb strings into FileItem entries for the image loader. The constructor fills every field
 * and appends the icon entry and then the thumb entry to the inherited fileItemList. update
 * refreshes the same fields in place. It swaps an icon or thumb entry only when the incoming
 * string is non-empty and differs, so the icon stays at index 0 and the thumb comes after it.
 * getAllFileList hands that same list out.
 */
package com.dw.btime.treasury.view;

import android.text.TextUtils;

import com.dw.btime.dto.library.Category;
import com.dw.btime.dto.library.LibRecipe;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TreasuryRecipeItem extends BaseItem {
    public String logTrackInfo;
    public int recId;
    public String recipeCategory;
    public int recType;
    public int status;
    public String subDes;
    public String meal;
    public String title;
    public String des;
    public Date publishTime;
    public String icon;
    public String picture;
    public String url;
    public String thumb;
    public String shareUrl;
    public int startMonth;
    public int endMonth;
    public int likeNum;
    public int commentNum;
    public boolean liked;
    public String secret;
    public int showTag;

    public int loadState = 0;
    public Object loadTag = null;
    public String cacheFile;

    public boolean first;
    public boolean last;

    public TreasuryRecipeItem(LibRecipe recipe, int viewType) {
        super(viewType);
        if(recipe != null) {
            // Only the first category's name is kept; a null or empty category list leaves
            // recipeCategory untouched (null in a new item).
            if (recipe.getCategories() != null && !recipe.getCategories().isEmpty()) {
                recipeCategory = ((Category) recipe.getCategories().get(0)).getName();
            }
            logTrackInfo = recipe.getLogTrackInfo();
            picture = recipe.getPicture();
                // The boxed getters are null-checked because auto-unboxing a null Integer would
                // throw NullPointerException; a missing id leaves recId at 0.
                if (recipe.getId() != null) {
                    recId = recipe.getId();
                }
            // The key must be computed after recId is read and before the FileItems are built,
            // since each FileItem carries it; a recipe without an id gets createKey(0).
            key = createKey(recId);

                if (recipe.getType() != null) {
                    recType = recipe.getType();
                }
                if (recipe.getStatus() != null) {
                    status = recipe.getStatus();
                }
                subDes = recipe.getSupDes();
                meal = recipe.getMeal();
                title = recipe.getName();
                des = recipe.getMainDes();
                shareUrl = recipe.getShareUrl();
                if (recipe.getPublishTime() != null) {
                    publishTime = recipe.getPublishTime();
                }
                // offIdx is the index passed to each FileItem: the icon gets 0 and the thumb gets
                // 1 if an icon entry was added, otherwise 0.
                int offIdx = 0;
                icon = recipe.getIcon();
                if(!TextUtils.isEmpty(icon)){
                    FileItem fileItem = new FileItem(itemType, offIdx, key);
                    // Any string containing "http" is treated as a URL; anything else is stored in
                    // gsonData instead.
                    if(icon.contains("http")){
                        fileItem.url = icon;
                    }else{
                        fileItem.gsonData = icon;
                    }
                    // The list is created lazily, so it stays null when the recipe has neither
                    // icon nor thumb, and getAllFileList then returns null.
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    fileItemList.add(fileItem);
                    offIdx ++;
                }
                thumb = recipe.getThumb();
                if(!TextUtils.isEmpty(thumb)){
                    FileItem fileItem = new FileItem(itemType, offIdx, key);
                    if(thumb.contains("http")){
                        fileItem.url = thumb;
                    }else{
                        fileItem.gsonData = thumb;
                    }
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    fileItemList.add(fileItem);
                }
                url = recipe.getUrl();
                if (recipe.getStartMonth() != null) {
                    startMonth = recipe.getStartMonth();
                }
                if (recipe.getEndMonth() != null) {
                    endMonth = recipe.getEndMonth();
                }
                if (recipe.getLikeNum() != null) {
                    likeNum = recipe.getLikeNum();
                }
                if (recipe.getLiked() != null) {
                    liked = recipe.getLiked();
                }
                if (recipe.getCommentNum() != null) {
                    commentNum = recipe.getCommentNum();
                }
                secret = recipe.getSecret();

                if (recipe.getShowTag() != null) {
                    showTag = recipe.getShowTag();
                }
        }
    }

    /**
     * Null boxed values keep the previous numbers here, but string fields such as subDes, title
     * and url are overwritten even with null. The key is not recomputed, even if the id changes.
     */
    public void update(LibRecipe recipe) {
        if(recipe != null) {
            if (recipe.getCategories() != null && !recipe.getCategories().isEmpty()) {
                recipeCategory = ((Category) recipe.getCategories().get(0)).getName();
            }
            logTrackInfo = recipe.getLogTrackInfo();
            picture = recipe.getPicture();
            if (recipe.getId() != null) {
                recId = recipe.getId();
            }
            if (recipe.getType() != null) {
                recType = recipe.getType();
            }
            if (recipe.getStatus() != null) {
                status = recipe.getStatus();
            }
            subDes = recipe.getSupDes();
            meal = recipe.getMeal();
            title = recipe.getName();
            des = recipe.getMainDes();
            if (recipe.getPublishTime() != null) {
                publishTime = recipe.getPublishTime();
            }
            int offIdx = 0;
            // Slot 0 holds the icon entry when an icon exists: the old one is removed and the new
            // one inserted at index 0.
            if (!TextUtils.isEmpty(recipe.getIcon()) && !TextUtils.equals(icon, recipe.getIcon())) {
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }else if (!TextUtils.isEmpty(icon) && fileItemList.size() > 0) {
                    fileItemList.remove(0);
                }
                icon = recipe.getIcon();
                FileItem fileItem = new FileItem(itemType, offIdx, key);
                if (icon.contains("http")) {
                    fileItem.url = icon;
                } else {
                    fileItem.gsonData = icon;
                }
                fileItemList.add(0, fileItem);
                offIdx ++;
            }
            if (!TextUtils.isEmpty(recipe.getThumb()) && !TextUtils.equals(thumb, recipe.getThumb())) {
                // The index is recomputed because the icon branch may not have run. Example: icon
                // present, thumb "x" to "y": list [i, x] drops index 1, leaving [i], and the new
                // thumb is appended as [i, y].
                offIdx = TextUtils.isEmpty(icon) ? 0 : 1;
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }else if (!TextUtils.isEmpty(thumb) && fileItemList.size() > offIdx) {
                    fileItemList.remove(offIdx);
                }
                thumb = recipe.getThumb();
                // offIdx is 1 here when an icon entry is present, otherwise 0.
                FileItem fileItem = new FileItem(itemType, offIdx, key);
                if (thumb.contains("http")) {
                    fileItem.url = thumb;
                } else {
                    fileItem.gsonData = thumb;
                }
                fileItemList.add(fileItem);
            }
            url = recipe.getUrl();
            shareUrl = recipe.getShareUrl();
            if (recipe.getStartMonth() != null) {
                startMonth = recipe.getStartMonth();
            }
            if (recipe.getEndMonth() != null) {
                endMonth = recipe.getEndMonth();
            }
            if (recipe.getLikeNum() != null) {
                likeNum = recipe.getLikeNum();
            }
            if (recipe.getLiked() != null) {
                liked = recipe.getLiked();
            }
            if (recipe.getCommentNum() != null) {
                commentNum = recipe.getCommentNum();
            }
            secret = recipe.getSecret();

            if (recipe.getShowTag() != null) {
                showTag = recipe.getShowTag();
            }
        }

    }

    /**
     * Returns the item's own list rather than a copy, and it may be null.
     */
    @Override
    public List<FileItem> getAllFileList() {
        return fileItemList;
    }
}
