/*
 * Wraps an AdBanner record as a list item. The constructor and update() copy its ids, type, text,
 * tracking data and picture list into public fields, then turn each non-empty picture string into
 * a FileItem. getAllFileList() hands those FileItems to whatever loads the images. Boxed values
 * that are null leave the matching field at its current value: 0 on construction, or the previous
 * value after update().
 */
package com.dw.btime.view;

import android.text.TextUtils;

import com.bravero.webser.ad.api.AdBanner;
import com.bravero.webser.ad.api.AdBannerExtInfo;
import com.dw.btime.dto.ad.AdBaseItem;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AdBannerItem extends BaseItem {
    /**
     * Holds the banner passed to the constructor or the latest update(), so callers can reach
     * fields not copied out here.
     */
    public AdBaseItem adBaseItem;
    public int adId;
    public long pid;
    public int adType;
    public String picture;
    public List<String> pictures; // 图片
    public String name;
    public String displayTitle;
    public String description;
    public String qbb6url;
    public int size;
    public int status;
    public int position;
    public String logTrackInfo;
    public List<AdTrackApi> adTrackApiList;
    public AdBannerExtInfo extInfo;
    /**
     * Set only by the constructor; update() leaves it unchanged.
     */
    public boolean isInCacheUpdate;
    public boolean lastInScreen;
    public String cacheFile;
    public Object loadTag;
    public int categoryId;
    public int loadState;

    /**
     * A null banner leaves every field at its default and fileItemList untouched. The key is
     * derived from adId, so it is set after the aid is read and before any FileItem is built with
     * it.
     */
    public AdBannerItem(int type, AdBanner adBaseItem, boolean isInCacheUpdate) {
        super(type);
        this.isInCacheUpdate = isInCacheUpdate;
        if (adBaseItem != null) {
            this.adBaseItem = adBaseItem;
            if (this.adBaseItem.getPid() != null) {
                this.pid = this.adBaseItem.getPid();
            }
            logTrackInfo = adBaseItem.getLogTrackInfo();
            adTrackApiList = adBaseItem.getTrackApiList();
            if (adBaseItem.getAid() != null) {
                this.adId = adBaseItem.getAid().intValue();
            }
            key = createKey(adId);
            if (adBaseItem.getType() != null) {
                this.adType = adBaseItem.getType();
            }
            if (adBaseItem.getSize() != null) {
                this.size = adBaseItem.getSize();
            }
            if (adBaseItem.getStatus() != null) {
                this.status = adBaseItem.getStatus();
            }
            if (adBaseItem.getPosition() != null) {
                this.position = adBaseItem.getPosition();
            }
            this.description = adBaseItem.getAdDescription();
            this.extInfo = adBaseItem.getExtInfo();
            this.qbb6url = adBaseItem.getDesUrl();
            this.name = adBaseItem.getTitle();
            this.displayTitle = adBaseItem.getDisplayTitle();
            // picture is whatever Utils.getPicture picks from the list, while pictures keeps the
            // whole list for the FileItems below.
            this.picture = Utils.getPicture(adBaseItem.getPictureList());

            this.pictures = adBaseItem.getPictureList();
            if (this.pictures != null && !this.pictures.isEmpty()) {
                // The loop index is passed even when an entry is skipped: for ["", "x"], only one
                // FileItem is built, and it gets 1.
                for (int i = 0; i < this.pictures.size(); i++) {
                    FileItem fileItem = new FileItem(itemType, i, key);
                    String pictureStr = this.pictures.get(i);
                    if (!TextUtils.isEmpty(pictureStr)) {
                        // Strings containing "http" are treated as direct URLs; anything else is
                        // stored as gsonData for the loader to parse.
                        if (pictureStr.contains("http")) {
                            fileItem.url = pictureStr;
                        } else {
                            fileItem.gsonData = pictureStr;
                        }
                        // The list is created lazily, so if no picture is non-empty, fileItemList
                        // can stay null and getAllFileList() returns null.
                        if (fileItemList == null) {
                            fileItemList = new ArrayList<>();
                        }
                        fileItem.id = adId;
                        fileItemList.add(fileItem);
                    }
                }
            }
            lastInScreen = false;
        }
    }

    /**
     * Refreshes the item in place from a newer banner. Unlike the constructor, it does not
     * recompute key, so FileItems reuse the existing key even if the aid changed.
     */
    public void update(AdBanner adBaseItem) {
        if (adBaseItem != null) {
            this.adBaseItem = adBaseItem;
            logTrackInfo = adBaseItem.getLogTrackInfo();
            adTrackApiList = adBaseItem.getTrackApiList();
            if (adBaseItem.getAid() != null) {
                this.adId = adBaseItem.getAid().intValue();
            }
            if (this.adBaseItem.getPid() != null) {
                this.pid = this.adBaseItem.getPid();
            }
            if (adBaseItem.getType() != null) {
                this.adType = adBaseItem.getType();
            }
            if (adBaseItem.getSize() != null) {
                this.size = adBaseItem.getSize();
            }
            if (adBaseItem.getStatus() != null) {
                this.status = adBaseItem.getStatus();
            }
            if (adBaseItem.getPosition() != null) {
                this.position = adBaseItem.getPosition();
            }
            this.description = adBaseItem.getAdDescription();
            this.extInfo = adBaseItem.getExtInfo();
            this.qbb6url = adBaseItem.getDesUrl();
            this.name = adBaseItem.getTitle();
            this.displayTitle = adBaseItem.getDisplayTitle();

            this.picture = Utils.getPicture(adBaseItem.getPictureList());
            this.pictures = adBaseItem.getPictureList();

            // The list is always created and cleared here, so after an update() it is never null.
            // Stale FileItems from the previous banner are dropped before the new ones are added.
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            fileItemList.clear();

            if (this.pictures != null && !this.pictures.isEmpty()) {
                for (int i = 0; i < this.pictures.size(); i++) {
                    FileItem fileItem = new FileItem(itemType, i, key);
                    String pictureStr = this.pictures.get(i);
                    if (!TextUtils.isEmpty(pictureStr)) {
                        if (pictureStr.contains("http")) {
                            fileItem.url = pictureStr;
                        } else {
                            fileItem.gsonData = pictureStr;
                        }
                        fileItem.id = adId;
                        fileItemList.add(fileItem);
                    }
                }
            }
            // Resets the on-screen flag so the refreshed ad is treated as not yet seen.
            lastInScreen = false;
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        return fileItemList;
    }
}
