/*
 * Callback passing an AdBanner together with its ParentingAdBannerItem, for blocking that banner.
 */
package com.dw.btime.parenting.interfaces;

import com.bravero.webser.ad.api.AdBanner;
import com.dw.btime.parenting.view.ParentingAdBannerItem;

public interface OnParentingAdBlockListener {
    void onAdBannerBlock(AdBanner banner, ParentingAdBannerItem item);
}
