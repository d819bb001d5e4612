/*
 * Builds a row item for a baby-dynamic message from an Activity. It copies the id, owner and text
 * fields and derives a title and actType from the kinds of items the activity holds. It merges the
 * server's comments and quick likes with the local ones that ActivityMgr keeps for the same actId.
 * Entries without an owner name, and likes of type 9999, are dropped. The constructor finishes
 * with setBaseData. update refills the same lists in place and finishes with updateBaseData, so
 * one item can be reused across data changes.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;

import java.util.ArrayList;
import java.util.List;

public class BabyDynamicActivityItem extends BabyDynamicListBaseItem {
    /**
     * With a null activity, only the base setup and setBaseData run, and every activity field
     * keeps its default.
     */
    public BabyDynamicActivityItem(Context context, Activity activity, UserMsg msg, int position) {
        super(msg, position);
        if (activity != null) {
            this.activity = activity;
            // The server comment count is the base; the local comment count is added after the
            // merge.
            if (activity.getCommentNum() != null) {
                commentNum = activity.getCommentNum();
            } else {
                commentNum = 0;
            }
            // An empty description or owner name leaves the previous value in place instead of
            // clearing it.
            if (!TextUtils.isEmpty(activity.getDes())) {
                content = activity.getDes();
            }
            if (activity.getBID() != null) {
                bid = activity.getBID();
            }
            applyActivityTitleAndType(context);
            if (!TextUtils.isEmpty(activity.getOwnerName())) {
                ownerName = activity.getOwnerName();
            }

            if (activity.getOwner() != null) {
                ownId = activity.getOwner();
            }
            // actId must be set before the local comments and likes are fetched, because both
            // lookups are keyed by it.
            if (activity.getActid() != null) {
                actId = activity.getActid();
            }
            commentList = new ArrayList<ActiListItem.ActCommentItem>();
            List<Comment> localComments = BTEngine.singleton().getActivityMgr().getLocalComments(actId);
            // The server comments are first converted by ActiListItem.getCommentList, then local
            // comments with new ids are appended.
            List<Comment> comments = mergeComments(com.dw.btime.view.ActiListItem.getCommentList(activity.getCommentList()), localComments);
            if (localComments != null && !localComments.isEmpty()) {
                // Every local comment is counted, including one whose id was already in the server
                // list and so was not appended. For example, a server count of 5 plus 2 local
                // comments, one of them a duplicate, gives commentNum 7 but only one appended
                // comment.
                commentNum += localComments.size();
            }
            if (comments != null) {
                for (int i= 0; i < comments.size(); i++) {
                    if (comments.get(i) != null && !TextUtils.isEmpty(comments.get(i).getOwnerName())) {
                        commentList.add(new ActiListItem.ActCommentItem(comments.get(i), 0, false, context));
                    }
                }
            }

            likeList = new ArrayList<ActiListItem.QuickLikeItem>();
            List<QuickLike> localQuickLikes = BTEngine.singleton().getActivityMgr().getLocalQuickLikes(actId);
            // A local like replaces the server like from the same owner and is appended otherwise.
            List<QuickLike> list = mergeQuickLikes(activity.getLikeList(), localQuickLikes);
            if (list!= null) {
                for (int i= 0; i < list.size(); i++) {
                    // likes of type 9999 are left out
                    if (list.get(i) != null && !TextUtils.isEmpty(list.get(i).getOwnerName())
                            && (list.get(i).getType() == null || list.get(i).getType() != 9999)) {
                        likeList.add(new ActiListItem.QuickLikeItem(list.get(i)));
                    }
                }
            }
        }
        setBaseData();
    }

    /**
     * The first match in this order decides: growth (3), weight (8), video (1), audio (2), picture
     * (0). A video with a story item (1000) gets the story-upload title instead of the video
     * title. With none of these, the generic record title is used and actType keeps its previous
     * value. For example, an activity with both pictures and a video gets the video title and
     * actType 1.
     */
    private void applyActivityTitleAndType(Context context) {
        if (activity != null) {
            List<ActivityItem> list = activity.getItemList();
            boolean hasStoryItem = Utils.getActiItem(list, 1000) != null;
            boolean hasAudio = Utils.getActiItem(list, 2) != null;
            boolean hasVideo = Utils.getActiItem(list, 1) != null;
            boolean hasgrowth = Utils.getActiItem(list, 3) != null;
            boolean hasWeight = Utils.getActiItem(list, 8) != null;
            boolean hasPic = Utils.getActiItem(list, 0) != null;
            if (hasgrowth) {
                title = context.getResources().getString(R.string.str_baby_dynamic_growth_update);
                actType = 3;
            } else if (hasWeight) {
                title = context.getResources().getString(R.string.str_baby_dynamic_pgnt_weight_update);
                actType = 8;
            } else if (hasVideo) {
                if (hasStoryItem) {
                    title = context.getResources().getString(R.string.str_baby_dynamic_bbstory_upload);
                } else {
                    title = context.getResources().getString(R.string.str_baby_dynamic_video_update);
                }
                actType = 1;
            } else if (hasAudio) {
                title = context.getResources().getString(R.string.str_baby_dynamic_audio_update);
                actType = 2;
            } else if (hasPic) {
                title = context.getResources().getString(R.string.str_baby_dynamic_photo_update);
                actType = 0;
            } else {
                title = context.getResources().getString(R.string.str_baby_dynamic_record_update);
            }
        } else {
            title = context.getResources().getString(R.string.str_baby_dynamic_record_update);
        }

        // This is computed even when activity is null, using the ActiListItem check on whatever
        // activity is held.
        isUnSupportActivity = ActiListItem.isUnSupportActivity(activity);
    }

    /**
     * Returns null only when both lists are null, and otherwise returns whichever list is present.
     * When both are present, local comments whose id is not in the server list are appended to the
     * server list itself, so the caller gets that same list object back, now changed.
     */
    private List<Comment> mergeComments(List<Comment> listServer, List<Comment> listLocal) {
        if (listServer == null && listLocal == null) {
            return null;
        }
        if (listServer == null) {
            return listLocal;
        }
        if (listLocal == null)  {
            return listServer;
        }

        for (int i = 0; i < listLocal.size(); i++) {
            if (listLocal.get(i) != null && !containsComment(listServer, listLocal.get(i))) {
                listServer.add(listLocal.get(i));
            }
        }
        return listServer;
    }

    /**
     * Merges likes by owner: a local like replaces the server like with the same owner at its
     * index, and any other local like is appended. For example, server [A owner 1, B owner 2] and
     * local [C owner 2, D owner 3] give [A, C, D].
     */
    private List<QuickLike> mergeQuickLikes(List<QuickLike> listServer, List<QuickLike> listLocal) {
        if (listServer == null && listLocal == null) {
            return null;
        }
        if (listServer == null) {
            return listLocal;
        }
        if (listLocal == null) {
            return listServer;
        }
        for (int i = 0; i < listLocal.size(); i++) {
            if (listLocal.get(i) != null && !replaceQuickLike(listServer, listLocal.get(i))) {
                listServer.add(listLocal.get(i));
            }
        }
        return listServer;
    }

    private boolean containsComment(List<Comment> comments, Comment comment) {
        // A comment without an id never counts as present, so the merge always appends it.
        if (comment == null || comment.getId() == null) {
            return false;
        }
        long cid = comment.getId();
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                Comment c = comments.get(i);
                // The Long id is unboxed before comparing, so ids are compared by value, not by
                // reference.
                if (c != null && c.getId() != null && c.getId() == cid) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean replaceQuickLike(List<QuickLike> comments, QuickLike quickLike) {
        if (quickLike == null || quickLike.getOwner() == null) {
            return false;
        }
        // Only the first server like with the same owner is replaced, and the search stops there.
        long ownId = quickLike.getOwner();
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                QuickLike oldLike = comments.get(i);
                if (oldLike != null && oldLike.getOwner() != null && oldLike.getOwner() == ownId) {
                    comments.set(i, quickLike);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same derivation as the constructor, but it also sets needBottom. It clears and refills the
     * existing comment and like lists rather than allocating new ones, and resets commentNum from
     * the server count. updateBaseData runs even when activity is null.
     */
    public void update(Context context, UserMsg userMsg, Activity activity) {
        needBottom = true;
        if (activity != null) {
            this.activity = activity;
            if (!TextUtils.isEmpty(activity.getDes())) {
                content = activity.getDes();
            }
            if (activity.getBID() != null) {
                bid = activity.getBID();
            }
            applyActivityTitleAndType(context);

            if (activity.getOwner() != null) {
                ownId = activity.getOwner();
            }
            if (activity.getActid() != null) {
                actId = activity.getActid();
            }
            if (!TextUtils.isEmpty(activity.getOwnerName())) {
                ownerName = activity.getOwnerName();
            }

            if (activity.getCommentNum() != null) {
                commentNum = activity.getCommentNum();
            } else {
                commentNum= 0;
            }

            if (commentList != null) {
                commentList.clear();
            } else {
                commentList = new ArrayList<ActiListItem.ActCommentItem>();
            }
            List<Comment> localComments = BTEngine.singleton().getActivityMgr().getLocalComments(actId);
            List<Comment> comments = mergeComments(com.dw.btime.view.ActiListItem.getCommentList(activity.getCommentList()), localComments);
            if (localComments != null && !localComments.isEmpty()) {
                commentNum += localComments.size();
            }
            if (comments != null) {
                for (int i= 0; i < comments.size(); i++) {
                    if (comments.get(i) != null && !TextUtils.isEmpty(comments.get(i).getOwnerName())) {
                        commentList.add(new ActiListItem.ActCommentItem(comments.get(i), 0, false, context));
                    }
                }
            }

            if (likeList != null) {
                likeList.clear();
            } else {
                likeList = new ArrayList<ActiListItem.QuickLikeItem>();
            }
            List<QuickLike> localQuickLikes = BTEngine.singleton().getActivityMgr().getLocalQuickLikes(actId);
            List<QuickLike> list = mergeQuickLikes(activity.getLikeList(), localQuickLikes);
            if (list!= null) {
                for (int i= 0; i < list.size(); i++) {
                    // likes of type 9999 are left out
                    if (list.get(i) != null && !TextUtils.isEmpty(list.get(i).getOwnerName())
                            && (list.get(i).getType() == null || list.get(i).getType() != 9999)) {
                        likeList.add(new ActiListItem.QuickLikeItem(list.get(i)));
                    }
                }
            }
        }
        updateBaseData(userMsg);
    }
}
