/*
 * Wraps a list of ad banners as one list row, turning each non-null banner that has at least one
 * picture into an AdBannerItem stored in mAdBanners, in input order.
 */
package com.dw.btime.treasury.recipe.view;

import com.bravero.webser.ad.api.AdBanner;
import com.dw.btime.view.AdBannerItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class RecipeMainHeadBannersItem extends BaseItem {

    public List<AdBannerItem> mAdBanners;

    public RecipeMainHeadBannersItem(int type, List<AdBanner> banners) {
        super(type);
        // The inherited file list is left empty, because the pictures belong to the individual
        // AdBannerItems.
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
        // banners must not be null. Null banners and banners whose picture list is null or empty
        // are skipped, so mAdBanners can be shorter than the input, or empty.
        for (int i = 0; i < banners.size(); i++) {
            AdBanner banner = banners.get(i);
            if (banner != null)
                if (banner.getPictureList() != null &&banner.getPictureList().size() > 0) {
                    AdBannerItem item = new AdBannerItem(type, banner, false);
                    mAdBanners.add(item);
                }
        }
    }
}
