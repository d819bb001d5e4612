/*
 * Ad banner item that adds first and last flags; the constructor passes its arguments straight to
 * AdBannerItem.
 */
package com.dw.btime.treasury.view;

import com.bravero.webser.ad.api.AdBanner;
import com.dw.btime.view.AdBannerItem;

public class TreasuryArticleAdItem extends AdBannerItem {
    public boolean last;
    public boolean first;

    public TreasuryArticleAdItem(int type, AdBanner adBanner, boolean rt) {
        super(type, adBanner, rt);
    }
}
