/*
 * CommonRes response carrying a list of SaleSeckillSetBanner; the setter keeps the caller's list
 * reference as given.
 */
package com.bravero.webser.mall.opt.sale;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SaleSeckillSetBannerListRes extends CommonRes{
    private List<SaleSeckillSetBanner> banners;

    public List<SaleSeckillSetBanner> getBanners() {
        return banners;
    }

    public void setBanners(List<SaleSeckillSetBanner> banners) {
        this.banners = banners;
    }
}
