/*
 * Serializable pairing of a Comment and an Activity, both from the dto.activity package and both
 * read-only here.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.Comment;
import java.io.Serializable;

public class MsgActivityComment implements Serializable {

    private static final long serialVersionUID = 1L;

    private Comment comment;

    public Comment getComment() {
        return comment;
    }

    private Activity activity;

    public Activity getActivity() {
        return activity;
    }
}
