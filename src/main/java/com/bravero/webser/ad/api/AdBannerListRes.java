/*
 * Response wrapper that adds a list of AdBanner items to CommonRes. The list is null until
 * setBannerList is called and is kept as the caller's reference.
 */
package com.bravero.webser.ad.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class AdBannerListRes extends CommonRes {
	private List<AdBanner> bannerList;

	public List<AdBanner> getBannerList() {
		return bannerList;
	}

	public void setBannerList(List<AdBanner> bannerList) {
		this.bannerList = bannerList;
	}
}
