/*
 * Response wrapping one QuickLike on top of CommonRes; it is stored by reference and is null until
 * set.
 */
package com.bravero.webser.litclass.api;

import com.dw.btime.dto.litclass.QuickLike;
import com.bravero.webser.commons.api.CommonRes;

public class QuickLikeRes extends CommonRes {
	
	private QuickLike quickLike;

	public QuickLike getQuickLike() {
		return quickLike;
	}

	public void setQuickLike(QuickLike quickLike) {
		this.quickLike = quickLike;
	}

}
