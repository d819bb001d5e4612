/*
 * Turns a class activity and its message into a list item. setActivity copies the owner, ids and
 * text, picks the title and actType from the activity items, and builds the comment and like lists
 * by merging the server data with the local ones the class manager keeps for the same actId.
 * setBaseData or updateBaseData then adds avatar, media and liked state. update clears the old
 * lists first, since setActivity only appends to them.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.text.TextUtils;

import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.R;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.Comment;
import com.dw.btime.dto.litclass.QuickLike;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.litclass.view.QuickLikeItem;
import com.dw.btime.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class activity list item. Comments and quick likes merge the server lists with those the class
 * manager holds locally for the same actId.
 */
public class ClassDynamicActivityItem extends ClassDynamicListBaseItem {

    public ClassDynamicActivityItem(Context context, Activity activity, UserMsg msg, int type) {
        super(msg, type);
        setActivity(context, activity);
        setBaseData();
    }

    /**
     * A null msg keeps the message fields. A null activity keeps the activity fields.
     */
    public void update(Context context, UserMsg msg, Activity activity) {
        needBottom = true;
        // Cleared only with a new activity: with null, setActivity returns early and the old lists
        // must stay.
        if (activity != null && commentList != null) {
            commentList.clear();
        }
        if (activity != null && likeList != null) {
            likeList.clear();
        }
        setActivity(context, activity);
        updateBaseData(msg);
    }

    private void setActivity(Context context, Activity activity) {
        if (activity == null) {
            return;
        }
        this.activity = activity;
        // Null fields keep their earlier values, so a partial activity does not zero ids already
        // set.
        if (activity.getCid() != null) {
            cid = activity.getCid();
        }
        if (activity.getActid() != null) {
            actId = activity.getActid();
        }
        if (activity.getOwner() != null) {
            ownId = activity.getOwner();
        }
        if (!TextUtils.isEmpty(activity.getOwnerName())) {
            ownerName = activity.getOwnerName();
        }
        if (!TextUtils.isEmpty(activity.getDes())) {
            content = activity.getDes();
        }
        applyTitleAndType(context);

        // Example: server count 5, two local comments, one already in the server list, gives 5 + 2
        // - 1 = 6.
        commentNum = activity.getCommentNum() != null ? activity.getCommentNum() : 0;
        if (commentList == null) {
            commentList = new ArrayList<CommentItem>();
        }
        List<Comment> localComments = BTEngine.singleton().getLitClassMgr().getLocalComments(actId);
        if (localComments != null && !localComments.isEmpty()) {
            commentNum += localComments.size();
        }
        List<Comment> comments = new ArrayList<Comment>();
        if (activity.getCommentList() != null) {
            comments.addAll(activity.getCommentList());
        }
        if (localComments != null) {
            for (Comment local : localComments) {
                // A local comment whose id is already in the server list is not added again, and
                // the count added for it above is taken back.
                if (local != null && !containsComment(comments, local)) {
                    comments.add(local);
                } else if (local != null) {
                    commentNum--;
                }
            }
        }
        for (Comment comment : comments) {
            // Comments without an owner name stay counted in commentNum but get no row.
            if (comment != null && !TextUtils.isEmpty(comment.getOwnerName())) {
                commentList.add(new CommentItem(0, comment, false, context));
            }
        }

        if (likeList == null) {
            likeList = new ArrayList<QuickLikeItem>();
        }
        List<QuickLike> likes = new ArrayList<QuickLike>();
        if (activity.getLikeList() != null) {
            likes.addAll(activity.getLikeList());
        }
        List<QuickLike> localLikes = BTEngine.singleton().getLitClassMgr().getLocalQuickLikes(actId);
        if (localLikes != null) {
            for (QuickLike local : localLikes) {
                // A local like replaces the server like of the same owner in place, keeping its
                // position; a like from a new owner goes to the end.
                if (local != null && !replaceQuickLike(likes, local)) {
                    likes.add(local);
                }
            }
        }
        for (QuickLike like : likes) {
            if (like != null && !TextUtils.isEmpty(like.getOwnerName())
                    && (like.getType() == null || like.getType() != 9999)) {
                likeList.add(new QuickLikeItem(0, like));
            }
        }
    }

    /**
     * Priority: unsupported, praise, notice, homework, video, audio, picture.
     */
    private void applyTitleAndType(Context context) {
        List<ActivityItem> list = activity.getItemList();
        if (!LitActivityItem.isSupportLitAct(activity)) {
            title = context.getResources().getString(R.string.str_baby_dynamic_dynamic_update);
            actType = LitActivityItem.UNKNOW_TYPE;
        } else if (Utils.getLitActiItem(list, 3) != null) {
            title = context.getResources().getString(R.string.str_class_dynamic_praise_add);
            actType = 3;
        } else if (Utils.getLitActiItem(list, 4) != null) {
            title = context.getResources().getString(R.string.str_class_dynamic_notice_add);
            actType = 4;
        } else if (Utils.getLitActiItem(list, 7) != null) {
            title = context.getResources().getString(R.string.str_class_dynamic_homework_add);
            actType = 7;
        } else if (Utils.getLitActiItem(list, 1) != null) {
            title = context.getResources().getString(R.string.str_baby_dynamic_video_update);
            actType = 1;
        } else if (Utils.getLitActiItem(list, 2) != null) {
            title = context.getResources().getString(R.string.str_baby_dynamic_audio_update);
            actType = 2;
        } else if (Utils.getLitActiItem(list, 0) != null) {
            title = context.getResources().getString(R.string.str_baby_dynamic_photo_update);
            actType = 0;
        } else {
            // Only the title is set here; actType keeps its earlier value.
            title = context.getResources().getString(R.string.str_baby_dynamic_record_update);
        }
    }

    private boolean containsComment(List<Comment> comments, Comment comment) {
        // A comment with no id can never match, so it is always added and counted.
        if (comment.getId() == null) {
            return false;
        }
        for (Comment c : comments) {
            if (c != null && c.getId() != null && c.getId().longValue() == comment.getId().longValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * One like per owner: a local like takes the slot of the server like of the same owner.
     */
    private boolean replaceQuickLike(List<QuickLike> likes, QuickLike quickLike) {
        if (quickLike.getOwner() == null) {
            return false;
        }
        for (int i = 0; i < likes.size(); i++) {
            QuickLike old = likes.get(i);
            if (old != null && old.getOwner() != null && old.getOwner().longValue() == quickLike.getOwner().longValue()) {
                likes.set(i, quickLike);
                return true;
            }
        }
        return false;
    }
}
