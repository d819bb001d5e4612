/*
 * Row item for a single comment or quick like on an activity. Each constructor copies the
 * activity's bid and actId and wraps the comment or like in an ActiListItem item, taking ownId
 * from that wrapper's owner. It then derives des, actType and isUnSupportActivity from the
 * activity before setBaseData. The update overloads repeat this and end with updateBaseData, while
 * update(Activity) refreshes only the activity-derived state and calls updateActivityItems.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;

import java.util.List;

public class BabyDynamicCommentLikeItem extends BabyDynamicListBaseItem {
    public ActiListItem.ActCommentItem commentItem;
    public ActiListItem.QuickLikeItem likeItem;
    public String des;
    /**
     * Defaults to false and is never set in this class.
     */
    public boolean needDiv = false;


    /**
     * activity must be non-null here, because its getBID is read before any null check.
     */
    public BabyDynamicCommentLikeItem(UserMsg userMsg, int position, Comment comment, Activity activity, Context context) {
        super(userMsg, position);
        this.activity = activity;
        if (this.activity.getBID() != null) {
            bid = this.activity.getBID();
        }
        if (this.activity.getActid() != null) {
            actId = this.activity.getActid();
        }

        // A null comment leaves commentItem null and ownId at its previous value.
        if (comment != null) {
            commentItem = new ActiListItem.ActCommentItem(comment, 0, false, context);
            ownId = commentItem.owner;
        }

        applyActivityDisplayState();
        setBaseData();
    }

    public BabyDynamicCommentLikeItem(UserMsg userMsg, int position, QuickLike like, Activity activity) {
        super(userMsg, position);
        this.activity = activity;
        if (this.activity.getBID() != null) {
            bid = this.activity.getBID();
        }
        if (this.activity.getActid() != null) {
            actId = this.activity.getActid();
        }

        if (like != null) {
            likeItem = new ActiListItem.QuickLikeItem(like);
            ownId = likeItem.owner;
        }

        applyActivityDisplayState();

        setBaseData();
    }

    /**
     * Uses the same priority as the activity row, growth then weight, video, audio and picture,
     * but with no title and no story-item case. If none match, actType keeps its previous value.
     */
    private void applyActivityDisplayState() {
        if (activity != null) {
            des = activity.getDes();
            List<ActivityItem> aList = activity.getItemList();
            boolean hasAudio = Utils.getActiItem(aList, 2) != null;
            boolean hasVideo = Utils.getActiItem(aList, 1) != null;
            boolean hasgrowth = Utils.getActiItem(aList, 3) != null;
            boolean hasWeight = Utils.getActiItem(aList, 8) != null;
            boolean hasPic = Utils.getActiItem(aList, 0) != null;
            if (hasgrowth) {
                actType = 3;
            } else if (hasWeight) {
                actType = 8;
            } else if (hasVideo) {
                actType = 1;
            } else if (hasAudio) {
                actType = 2;
            } else if (hasPic) {
                actType = 0;
            }

            isUnSupportActivity = ActiListItem.isUnSupportActivity(activity);
        }
    }

    /**
     * A null like keeps the earlier likeItem and ownId, and commentItem is never cleared here.
     */
    public void update(UserMsg item, QuickLike like, Activity activity) {
        this.activity = activity;
        if (this.activity.getBID() != null) {
            bid = this.activity.getBID();
        }
        if (this.activity.getActid() != null) {
            actId = this.activity.getActid();
        }

        if (like != null) {
            likeItem = new ActiListItem.QuickLikeItem(like);
            ownId = likeItem.owner;
        }

        applyActivityDisplayState();

        updateBaseData(item);
    }

    public void update(UserMsg item, Comment comment, Activity activity, Context context) {
        this.activity = activity;
        if (this.activity.getBID() != null) {
            bid = this.activity.getBID();
        }
        if (this.activity.getActid() != null) {
            actId = this.activity.getActid();
        }

        if (comment != null) {
            commentItem = new ActiListItem.ActCommentItem(comment, 0, false, context);
            ownId = commentItem.owner;
        }

        applyActivityDisplayState();
        updateBaseData(item);
    }

    /**
     * A null activity is ignored completely, so the item keeps its old activity data.
     */
    public void update(Activity activity) {
        if (activity != null) {
            this.activity = activity;
            applyActivityDisplayState();

            updateActivityItems();
        }
    }
}
