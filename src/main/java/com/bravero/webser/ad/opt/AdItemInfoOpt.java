/*
 * Gathers the editable parts of one ad into a single Serializable object: its AdBasicInfo,
 * optional settings for flow, banner, overlay, tip and search formats, targeting info, a list of
 * AdStatisOpt entries, an AdTag and typeFrom. Each part is an independent nullable reference, and
 * nothing here requires that only the part matching the ad's format be set.
 */
package com.bravero.webser.ad.opt;

import java.io.Serializable;
import java.util.List;

public class AdItemInfoOpt implements Serializable {
	private AdBasicInfo basicInfo;
	private AdFlowOpt flowOpt;
	private AdBannerOpt bannerOpt;
	private AdOverlayOpt overlayOpt;
	private AdTargetInfo targetInfo;
	/**
	 * This list is shared by reference, and AdItemOpt carries a list of the same element type.
	 */
	private List<AdStatisOpt> statisOptList;
	private AdTipOpt tipOpt;
	private AdSearchOpt searchOpt;
	//广告的标签
	private AdTag adTag;
	/**
	 * typeFrom is kept next to basicInfo rather than inside it, and AdItemOpt holds a field of the
	 * same name.
	 */
	private Integer typeFrom;
	
	public List<AdStatisOpt> getStatisOptList() {
		return statisOptList;
	}
	public void setStatisOptList(List<AdStatisOpt> statisOptList) {
		this.statisOptList = statisOptList;
	}
	public AdBannerOpt getBannerOpt() {
		return bannerOpt;
	}
	public void setBannerOpt(AdBannerOpt bannerOpt) {
		this.bannerOpt = bannerOpt;
	}
	public AdBasicInfo getBasicInfo() {
		return basicInfo;
	}
	public void setBasicInfo(AdBasicInfo basicInfo) {
		this.basicInfo = basicInfo;
	}
	public AdFlowOpt getFlowOpt() {
		return flowOpt;
	}
	public void setFlowOpt(AdFlowOpt flowOpt) {
		this.flowOpt = flowOpt;
	}
	public AdOverlayOpt getOverlayOpt() {
		return overlayOpt;
	}
	public void setOverlayOpt(AdOverlayOpt overlayOpt) {
		this.overlayOpt = overlayOpt;
	}
	public AdTargetInfo getTargetInfo() {
		return targetInfo;
	}
	public void setTargetInfo(AdTargetInfo targetInfo) {
		this.targetInfo = targetInfo;
	}
	public Integer getTypeFrom() {
		return typeFrom;
	}
	public void setTypeFrom(Integer typeFrom) {
		this.typeFrom = typeFrom;
	}
	public AdTipOpt getTipOpt() {
		return tipOpt;
	}
	public void setTipOpt(AdTipOpt tipOpt) {
		this.tipOpt = tipOpt;
	}
	public AdTag getAdTag() {
		return adTag;
	}
	public void setAdTag(AdTag adTag) {
		this.adTag = adTag;
	}
	public AdSearchOpt getSearchOpt() {
		return searchOpt;
	}
	public void setSearchOpt(AdSearchOpt searchOpt) {
		this.searchOpt = searchOpt;
	}
}
