/*
 * Response wrapper that adds a list of AdOverlay items to CommonRes. The list stays null until set
 * and is kept as the caller's reference.
 */
package com.bravero.webser.ad.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class AdOverlayListRes extends CommonRes {
	private List<AdOverlay> overlayList;

	public List<AdOverlay> getOverlayList() {
		return overlayList;
	}

	public void setOverlayList(List<AdOverlay> overlayList) {
		this.overlayList = overlayList;
	}
}
