/*
 * Pairs a banner's basic info with its ad targeting in one serializable holder; both parts start
 * null and are set and read independently, and the getters return the stored references
 * themselves.
 */
package com.bravero.webser.ad.opt;

import java.io.Serializable;

public class BannerOpt implements Serializable {
    private BannerBasicInfoOpt bannerBasicInfoOpt;

    private AdTargetInfo adTargetInfo;

    public BannerBasicInfoOpt getBannerBasicInfoOpt() {
        return bannerBasicInfoOpt;
    }

    public void setBannerBasicInfoOpt(BannerBasicInfoOpt bannerBasicInfoOpt) {
        this.bannerBasicInfoOpt = bannerBasicInfoOpt;
    }

    public AdTargetInfo getAdTargetInfo() {
        return adTargetInfo;
    }

    public void setAdTargetInfo(AdTargetInfo adTargetInfo) {
        this.adTargetInfo = adTargetInfo;
    }
}
