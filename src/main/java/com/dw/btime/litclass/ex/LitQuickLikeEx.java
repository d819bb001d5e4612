package com.dw.btime.litclass.ex;

import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.QuickLike;

/**
 * A class-activity quick like waiting to be sent, kept with its activity and log ids.
 */
public class LitQuickLikeEx {
	private Activity activity = null;
	private QuickLike quickLike = null;
	private int logTrackId;
	private int activityId;

	public LitQuickLikeEx(Activity activity, QuickLike quickLike, int logTrackId, int activityId) {
		this.activity = activity;
		this.quickLike = quickLike;
		this.logTrackId = logTrackId;
		this.activityId = activityId;
	}

	public QuickLike getQuickLike() {
		return quickLike;
	}
}
