/*
 * Serializable message payload that pairs a feed activity with the quick like placed on it. Both
 * parts come from the general activity DTO package.
 */
package com.bravero.webser.msg.api;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.QuickLike;

import java.io.Serializable;

public class MsgActivityQuickLike implements Serializable {
	
	/**
	 * Holds the liked activity, so a reader does not need a second lookup to show what was liked.
	 */
	private Activity activity;
	
	private QuickLike quickLike;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setQuickLike(QuickLike quickLike) {
		this.quickLike = quickLike;
	}

	public QuickLike getQuickLike() {
		return quickLike;
	}

}
