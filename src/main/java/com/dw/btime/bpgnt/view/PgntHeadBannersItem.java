/*
 * Turns an ad card's banners into AdBannerItem objects for the head banner view. Banners without a
 * picture are dropped, and the card's log track info is copied.
 */
package com.dw.btime.bpgnt.view;

import android.support.annotation.NonNull;

import com.bravero.webser.ad.api.AdBanner;
import com.bravero.webser.parenting.api.ParentingAdCard;
import com.dw.btime.view.AdBannerItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class PgntHeadBannersItem extends BaseItem {
    public List<AdBannerItem> mAdBanners;
    public String mLogTrackInfo;

    public PgntHeadBannersItem(int type, @NonNull ParentingAdCard adCard) {
        super(type);
        // The inherited fileItemList is left empty for this item; picture data is held by each
        // AdBannerItem instead.
        if (fileItemList == null) {
            fileItemList = new ArrayList<>();
        } else {
            fileItemList.clear();
        }

        if (mAdBanners == null) {
            mAdBanners = new ArrayList<>();
        } else {
            mAdBanners.clear();
        }

        List<AdBanner> adBanners = adCard.getAdBanners();
        if (adBanners != null && !adBanners.isEmpty()) {
            for (int j = 0; j < adBanners.size(); j++) {
                AdBanner banner = adBanners.get(j);
                // Null banners and banners without pictures are skipped, so mAdBanners may be
                // shorter than the card's list, or empty.
                if (banner != null && banner.getPictureList() != null && banner.getPictureList().size() > 0) {
                    AdBannerItem item = new AdBannerItem(type, banner, false);
                    mAdBanners.add(item);
                }
            }
        }
        mLogTrackInfo = adCard.getLogTrackInfo();
    }
}
