/*
 * Card carrying a list of AdBanner objects over the shared card fields; the setter keeps the list
 * reference it receives.
 */
package com.dw.btime.dto.parenting;

import com.bravero.webser.ad.api.AdBanner;

import java.util.List;

public class ParentingPreAdCard extends ParentingBaseCard{

    private List<AdBanner> adBanners;

    public List<AdBanner> getAdBanners() {
        return adBanners;
    }

    public void setAdBanners(List<AdBanner> adBanners) {
        this.adBanners = adBanners;
    }
}
