/*
 * Builds the list-item model for a class-dynamic message about a comment or a quick like on a
 * class activity. Both constructors and the two matching update methods copy cid and actId from
 * the activity when present. They then wrap the comment or like in a CommentItem or QuickLikeItem,
 * whose owner becomes ownId, and classify the activity's media through updateAvatar. Constructors
 * finish with the inherited setBaseData, while updates finish with updateBaseData(msg).
 * update(Activity) refreshes only the fields that come from the activity, plus its media items.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;

import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.Comment;
import com.dw.btime.dto.litclass.QuickLike;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.litclass.view.QuickLikeItem;
import com.dw.btime.util.Utils;

import java.util.List;

public class ClassDynamicCommentLikeItem extends ClassDynamicListBaseItem {
    public String des;
    public boolean needDiv = false;
    public CommentItem commentItem;
    public QuickLikeItem likeItem;

    public ClassDynamicCommentLikeItem(UserMsg msg, int position, Comment comment, Activity activity, Context context) {
        super(msg, position);
        this.activity = activity;
        // cid and actId keep their current values when the activity lacks them, so a partly filled
        // activity does not clear them.
        if(this.activity.getCid() != null) {
            cid = this.activity.getCid();
        }
        if(this.activity.getActid() != null) {
            actId = this.activity.getActid();
        }
        if(comment != null) {
            commentItem = new CommentItem(0, comment, false, context);
            // ownId comes from the wrapped comment's owner; with a null comment it is left
            // unchanged and no CommentItem is built.
            ownId = commentItem.owner;
        }
        updateAvatar();
        setBaseData();
    }

    public ClassDynamicCommentLikeItem(UserMsg msg, int position, QuickLike like, Activity activity) {
        super(msg, position);
        this.activity = activity;
        if(this.activity.getCid() != null) {
            cid = this.activity.getCid();
        }
        if(this.activity.getActid() != null) {
            actId = this.activity.getActid();
        }
        if(like != null) {
            likeItem = new QuickLikeItem(0, like);
            ownId = likeItem.owner;
        }
        updateAvatar();
        setBaseData();
    }

    /**
     * Despite the name, this sets des and actType from the activity. Video wins over audio and
     * audio over picture, so an activity with pictures and a video gets actType 1; with none of
     * the three, actType keeps its previous value.
     */
    private void updateAvatar() {
        if(activity != null) {
            des = activity.getDes();
            List<ActivityItem> activityItems = activity.getItemList();
            // item types: 0 picture, 1 video, 2 audio
            boolean isHasAudio = Utils.getLitActiItem(activityItems, 2) != null;
            boolean isHasVideo = Utils.getLitActiItem(activityItems, 1) != null;
            boolean isHasPic = Utils.getLitActiItem(activityItems, 0) != null;
            if(isHasVideo) {
                actType = 1;
            } else if(isHasAudio) {
                actType = 2;
            } else if(isHasPic) {
                actType = 0;
            } 
        }
    }

    /**
     * Refresh for a like message; it ends with updateBaseData(msg) instead of setBaseData so the
     * new message is passed through.
     */
    public void update(UserMsg msg, QuickLike like, Activity activity) {
        this.activity = activity;
        if(this.activity.getCid() != null) {
            cid = this.activity.getCid();
        }
        if(this.activity.getActid() != null) {
            actId = this.activity.getActid();
        }
        if(like != null) {
            likeItem = new QuickLikeItem(0, like);
            ownId = likeItem.owner;
        }
        updateAvatar();
        updateBaseData(msg);
    }

    public void update(UserMsg msg, Comment comment, Activity activity, Context context) {
        this.activity = activity;
        if(this.activity.getCid() != null) {
            cid = this.activity.getCid();
        }
        if(this.activity.getActid() != null) {
            actId = this.activity.getActid();
        }
        if(comment != null) {
            commentItem = new CommentItem(0, comment, false, context);
            ownId = commentItem.owner;
        }
        updateAvatar();
        updateBaseData(msg);
    }

    /**
     * A null activity is ignored and the previous one kept; cid, actId and the comment or like
     * wrapper are not touched here.
     */
    public void update(Activity activity) {
        if(activity != null) {
            this.activity = activity;
            updateAvatar();
            updateActivityItems();
        }
    }
}
