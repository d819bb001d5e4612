package com.dw.btime.litclass.ex;

import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.Comment;

/**
 * A class-activity comment waiting to be sent, kept with its activity and log ids.
 */
public class LitCommentEx {
	private Activity activity = null;
	private Comment comment = null;
	private int logTrackId;
	private int activityId;

	public LitCommentEx(Activity activity, Comment comment, int logTrackId, int activityId) {
		this.activity = activity;
		this.comment = comment;
		this.logTrackId = logTrackId;
		this.activityId = activityId;
	}

	public Comment getComment() {
		return comment;
	}
}
