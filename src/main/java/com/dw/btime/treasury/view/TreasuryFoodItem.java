/*
 * List model for one food entry, built from a LibFood by copying its fields and turning its
 * picture string into a single FileItem for image loading. update refreshes the same fields from a
 * newer LibFood, keeps the key set at construction, and rebuilds the file list only when the
 * picture string changed. getAllFileList returns that list, which stays null if the constructor
 * saw no picture and no later update supplied one. The display and load fields below are not set
 * by this class.
 */
package com.dw.btime.treasury.view;

import android.text.TextUtils;

import com.bravero.webser.library.api.EatStatus;
import com.bravero.webser.library.api.LibFood;
import com.dw.btime.dto.library.PageContent;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class TreasuryFoodItem extends BaseItem {
    public int foodId;
    public String logTrackInfo;
    public PageContent page;
    public boolean liked;
    public int commentNum;
    public String secret;
    public String des;
    public String title;
    public String alias;
    public String url;
    public String picture;
    public String eatStatus;
    public String eatStatusBaby;
    public List<EatStatus> eatList;

    public boolean isDividerHidden;
    public String cacheFile;
    public String shareUrl;
    public int loadState;
    public Object loadTag;
    public boolean first;
    public boolean last;
    public boolean isBottom;

    /**
     * A null food leaves every field at its default and the key unassigned.
     */
    public TreasuryFoodItem(int itemType, LibFood food) {
        super(itemType);
        if (food != null) {
            logTrackInfo = food.getLogTrackInfo();
            // The id is unboxed only when present, so a null id keeps foodId at 0 and the key is
            // built from 0.
            if (food.getId() != null) {
                foodId = food.getId();
            }
            // The key comes from foodId and is passed to the FileItem below; update never
            // recomputes it, even if a later LibFood carries another id.
            key = createKey(foodId);
            if (food.getPage() != null) {
                page = food.getPage();
            }
            if (food.getLiked() != null) {
                liked = food.getLiked();
            }
            if (food.getCommentNum() != null) {
                commentNum = food.getCommentNum();
            } else {
                commentNum = 0;
            }
            secret = food.getSecret();
            des = food.getDes();
            title = food.getTitle();
            alias = food.getAlias();
            url = food.getUrl();
            picture = food.getPicture();
            if (!TextUtils.isEmpty(picture)){
                FileItem fileItem = new FileItem(itemType, 0, key);
                // A picture string containing "http" is used as a direct URL; any other non-empty
                // value is stored raw in gsonData.
                if (picture.contains("http")) {
                    fileItem.url = picture;
                } else {
                    fileItem.gsonData = picture;
                }

                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItemList.add(fileItem);
            }
            eatStatus = food.getEatStatus();
            eatStatusBaby = food.getEatStatusBaby();
            shareUrl = food.getShareUrl();
            // A null status list leaves eatList unchanged, which means null at construction.
            if (food.getEatStatusList() != null) {
                eatList = food.getEatStatusList();
            }
        }
    }

    public void update(LibFood food) {
        if (food != null) {
            logTrackInfo = food.getLogTrackInfo();
            if (food.getId() != null) {
                foodId = food.getId();
            }
            if (food.getPage() != null) {
                page = food.getPage();
            }
            if (food.getLiked() != null) {
                liked = food.getLiked();
            }
            // A missing comment count resets to 0 instead of keeping the old value, unlike page
            // and liked, which keep theirs.
            if (food.getCommentNum() != null) {
                commentNum = food.getCommentNum();
            } else {
                commentNum = 0;
            }
            secret = food.getSecret();
            des = food.getDes();
            title = food.getTitle();
            shareUrl = food.getShareUrl();
            alias = food.getAlias();
            url = food.getUrl();
            // TextUtils.equals treats two nulls as equal, so the list is rebuilt only when the
            // picture string really changed. A picture changed to empty leaves an empty, non-null
            // list.
            if (!TextUtils.equals(this.picture, food.getPicture())) {
                picture = food.getPicture();
                if (fileItemList == null) {
                    fileItemList = new ArrayList<FileItem>();
                }else {
                    fileItemList.clear();
                }
                if (!TextUtils.isEmpty(picture)) {
                    FileItem fileItem = new FileItem(itemType, 0, key);
                    if (picture.contains("http")) {
                        fileItem.url = picture;
                    } else {
                        fileItem.gsonData = picture;
                    }
                    fileItemList.add(fileItem);
                }
            }
            eatStatus = food.getEatStatus();
            if (food.getEatStatusList() != null) {
                eatList = food.getEatStatusList();
            }
            eatStatusBaby = food.getEatStatusBaby();
        }
    }

    /**
     * Returns the item's own list, which may be null.
     */
    @Override
    public List<FileItem> getAllFileList() {
        return fileItemList;
    }
}
