/*
 * Serializable pair of a Comment from dto.litclass and an Activity from the litclass api package.
 * The two types come from different packages despite the shared litclass prefix.
 */
package com.dw.btime.dto.msg;

import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.Comment;
import java.io.Serializable;

public class MsgLitClassActivityComment implements Serializable {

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
