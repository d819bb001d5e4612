/*
 * Wraps a ParentingAdCard for the parenting list, taking the first banner of the card as the one
 * shown and turning the first picture of that banner into at most one FileItem. The constructor
 * also sets pid and the key from the banner, while update refreshes only the banner, tracking info
 * and picture item and keeps the key and pid from construction. ParentingAdBannerHolder reads
 * fileItemList, adBanner and logTrackInfo from it.
 */
package com.dw.btime.parenting.view;

import com.bravero.webser.ad.api.AdBanner;
import com.bravero.webser.parenting.api.ParentingAdCard;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.ArrayList;
import java.util.List;

public class ParentingAdBannerItem extends ParentingBaseCardItem {
    public String logTrackInfo;
    /**
     * Stays 0 when the first banner has no pid.
     */
    public long pid;
    /**
     * All banners from the card; only the first is used.
     */
    public List<AdBanner> adBanners;
    public AdBanner adBanner;

    public ParentingAdBannerItem(int itemType, ParentingAdCard card) {
        super(itemType, card);
        if (card != null) {
            logTrackInfo = card.getLogTrackInfo();
            adBanners = card.getAdBanners();
            if (adBanners != null && !adBanners.isEmpty()) {
                adBanner = adBanners.get(0);
            }
            if (adBanner != null) {
                pid = adBanner.getPid() != null ? adBanner.getPid() : pid;
                // The key comes from the ad id and is shared with the picture item.
                key = createKey(adBanner.getAid());
                // fileItemList is left null when the banner has no pictures. A null first picture
                // yields a one-element list holding null, so readers must check the entry.
                if (adBanner.getPictureList() != null && !adBanner.getPictureList().isEmpty()) {
                    fileItemList = new ArrayList<>();
                    String picUrl = adBanner.getPictureList().get(0);
                    if (picUrl != null) {
                        FileItem newItem = new FileItem(itemType, 0, 2, key);
                        if (picUrl.contains("http")) {
                            newItem.url = picUrl;
                        } else {
                            newItem.gsonData = picUrl;
                        }
                        fileItemList.add(newItem);
                    } else {
                        fileItemList.add(null);
                    }
                }
            }

        }
    }

    /**
     * A missing card, banner list, first banner or picture list sets the matching fields to null
     * rather than keeping old values; a null card also clears adBanners.
     */
    public void update(ParentingAdCard card) {
        if (card != null) {
            logTrackInfo = card.getLogTrackInfo();
            adBanners = card.getAdBanners();
            if (adBanners != null && !adBanners.isEmpty()) {
                adBanner = adBanners.get(0);
                if (adBanner != null) {
                    if (adBanner.getPictureList() != null && !adBanner.getPictureList().isEmpty()) {
                        fileItemList = new ArrayList<>();
                        String picUrl = adBanner.getPictureList().get(0);
                        if (picUrl != null) {
                            FileItem newItem = new FileItem(itemType, 0, 2, key);
                            if (picUrl.contains("http")) {
                                newItem.url = picUrl;
                            } else {
                                newItem.gsonData = picUrl;
                            }
                            fileItemList.add(newItem);
                        } else {
                            fileItemList.add(null);
                        }
                    } else {
                        fileItemList = null;
                    }
                } else {
                    adBanner = null;
                    fileItemList = null;
                }
            } else {
                adBanner = null;
                fileItemList = null;
            }
        } else {
            adBanners = null;
            adBanner = null;
            fileItemList = null;
        }
    }
}
