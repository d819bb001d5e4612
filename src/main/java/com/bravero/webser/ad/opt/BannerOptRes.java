/*
 * Response type adding a single BannerOpt, null until set, to whatever CommonRes already carries.
 */
package com.bravero.webser.ad.opt;

import com.bravero.webser.commons.api.CommonRes;

public class BannerOptRes extends CommonRes {
    private BannerOpt bannerOpt;

    public BannerOpt getBannerOpt() {
        return bannerOpt;
    }

    public void setBannerOpt(BannerOpt bannerOpt) {
        this.bannerOpt = bannerOpt;
    }
}
