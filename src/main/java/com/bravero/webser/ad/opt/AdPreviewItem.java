/*
 * Holds an AdBanner, an AdOverlay and a typeFrom value for a preview. Both ad fields may be set at
 * once or left null, since nothing here makes them exclusive.
 */
package com.bravero.webser.ad.opt;

import com.bravero.webser.ad.api.AdBanner;
import com.bravero.webser.ad.api.AdOverlay;

public class AdPreviewItem {
    private AdBanner adBanner;

    private AdOverlay adOverlay;

    private Integer typeFrom;

    public Integer getTypeFrom() {
        return typeFrom;
    }

    public void setTypeFrom(Integer typeFrom) {
        this.typeFrom = typeFrom;
    }

    public AdBanner getAdBanner() {
        return adBanner;
    }

    public void setAdBanner(AdBanner adBanner) {
        this.adBanner = adBanner;
    }

    public AdOverlay getAdOverlay() {
        return adOverlay;
    }

    public void setAdOverlay(AdOverlay adOverlay) {
        this.adOverlay = adOverlay;
    }
}
