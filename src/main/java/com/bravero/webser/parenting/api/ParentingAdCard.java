/*
 * Extends ParentingBaseCard with a single list of AdBanner entries, exposed through a plain getter
 * and setter.
 */
package com.bravero.webser.parenting.api;

import com.dw.btime.dto.parenting.ParentingBaseCard;
import com.bravero.webser.ad.api.AdBanner;

import java.util.List;

public class ParentingAdCard extends ParentingBaseCard {

    private List<AdBanner> adBanners;

    public List<AdBanner> getAdBanners() {
        return adBanners;
    }

    public void setAdBanners(List<AdBanner> adBanners) {
        this.adBanners = adBanners;
    }
}
