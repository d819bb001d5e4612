/*
 * Renders one message row from whichever item it is given through the many setInfo overloads. Each
 * overload calls resetState, copies the ids it needs into fields, fills the name, action, time and
 * content views, and shows or hides the picture, reply button and divider lines. The click
 * handlers set up in onFinishInflate read those fields later, so a tap on the avatar, name,
 * thumbnail, reply button or share tag reports the most recently bound item. Images arrive through
 * the avatarTarget and commentTarget callbacks; a null avatar falls back to a cached default
 * chosen by gender. onFinishInflate must run before any setInfo call, because every overload uses
 * the child views it looks up.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.IDeaMgr;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.goodidea.msg.MsgIdeaAnswerItem;
import com.dw.btime.goodidea.msg.MsgIdeaCommentItem;
import com.dw.btime.goodidea.msg.MsgIdeaLikeAnswerItem;
import com.dw.btime.goodidea.msg.MsgIdeaLikeCommentItem;
import com.dw.btime.goodidea.msg.MsgIdeaReply2CommentItem;
import com.dw.btime.goodidea.msg.MsgIdeaReply2ReplyItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.treasury.view.LibCommentItem;
import com.dw.btime.treasury.view.LibReplyItem;
import com.dw.btime.treasury.view.LibUserItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTClickSpanTextView;
import com.dw.btime.view.BTMovementMethodNoSelection;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;

import java.lang.ref.SoftReference;
import java.util.Date;

public class CommunityMsgUserInfoView extends RelativeLayout implements BTClickSpanTextView.OnClickableSpanListener{
    /**
     * Read only by setAvatar, and only when the loaded bitmap is null. Idea overloads set it to
     * null, and getDefaultAvatar treats null like an empty string, so those rows fall back to the
     * female default picture.
     */
    private String gender;
    /**
     * Reported by avatar and name clicks, and passed as parentUid to onMsgReply. resetState does
     * not clear it, so an overload that skips setting it keeps the previous bind's value.
     */
    private long userId;
    /**
     * Decides where a reply-button tap goes. A positive value sends it to ideaReplyClickListener.
     * Zero, which resetState restores before every bind, sends it to
     * avatarClickListener.onMsgReply.
     */
    private long aid;
    private long commentId;
    /**
     * Together with aid and commentId, this chooses the idea reply path: 0 leads to
     * onReply2Comment and a positive value leads to onReply2Reply. Both paths also need a positive
     * replyUid.
     */
    private long rid;
    private long replyId;
    /**
     * Both idea reply callbacks need this to be positive. When it is 0, the reply tap does nothing
     * on the idea path.
     */
    private long replyUid;
    /**
     * type and id are written only by setIdAndType and forwarded unchanged to onMsgReply. No
     * setInfo call or resetState touches them.
     */
    private int type;
    private int id;

    /**
     * Hint for the onMsgReply path, formatted from the row's display name. resetState does not
     * clear it.
     */
    private String replyHintText;
    /**
     * Hint for the idea reply callbacks. resetState sets it to an empty string, and only the idea
     * comment and reply overloads fill it again.
     */
    private String replyHint;
    private MonitorTextView nameTv;
    private TextView actionTv;
    private TextView timeTv;
    private MonitorTextView replyTv;
    private BTClickSpanTextView commentTv;
    private ImageView avatarIv;
    private ImageView commentPicIv;
    private ImageView lineIv, topLineIv;
    /**
     * File handed to the thumbnail click. It may be null if no bind set it or if the first file in
     * the list was null.
     */
    private FileItem thumbItem;

    /**
     * Default avatars are held through soft references. When the runtime clears one or the bitmap
     * is recycled, getDefaultAvatar decodes the resource again.
     */
    private SoftReference<Bitmap> defaultWomanBitmapRef;
    private SoftReference<Bitmap> defaultManBitmapRef;

    /**
     * logTrackInfo, shareUrl and pid are written only by the CommunityCommentItem overload and
     * read by onSpanClick. resetState does not clear them.
     */
    private String logTrackInfo;
    private String shareUrl;
    private long pid;
    /**
     * This initializer can call getResources() because Java runs field initializers after
     * super(context, attrs) has attached the context.
     */
    private int shareTagColor = getResources().getColor(R.color.community_share_tag);

    /**
     * All four listeners are optional. Every handler checks for null before calling one, so an
     * unset listener just ignores the tap.
     */
    private OnCommunityMsgAvatarClickListener avatarClickListener;
    private OnCommunityMsgThumbClickListener thumbClickListener;
    private OnIdeaMsgReplyClickListener ideaReplyClickListener;
    private OnShareTagClickListener shareTagClickListener;

    /**
     * The only constructor takes an AttributeSet, which is the signature used when the view is
     * inflated from a layout. Child views are looked up later, in onFinishInflate.
     */
    public CommunityMsgUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up the children and wires their clicks. avatarIv, nameTv, commentPicIv and replyTv
     * must exist in the layout, because setOnClickListener is called on them right away and a
     * missing id throws a NullPointerException.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameTv = findViewById(R.id.comment_display_name);
        actionTv = findViewById(R.id.comment_action);
        timeTv = findViewById(R.id.time_tv);
        replyTv = findViewById(R.id.reply_tv);
        commentTv = findViewById(R.id.comment_tv);
        avatarIv = findViewById(R.id.avatar);
        commentPicIv = findViewById(R.id.comment_pic);
        lineIv = findViewById(R.id.line);
        topLineIv = findViewById(R.id.top_line);
        // The avatar and the name both open the same user, taken from userId at tap time rather
        // than at bind time.
        avatarIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (avatarClickListener != null) {
                    avatarClickListener.onMsgAvatarClick(userId);
                }
            }
        });
        nameTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (avatarClickListener != null) {
                    avatarClickListener.onMsgAvatarClick(userId);
                }
            }
        });
        // Passes whatever thumbItem holds when tapped. The answer overload sets thumbItem but
        // always hides this view, so for that bind the tap cannot happen.
        commentPicIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (thumbClickListener != null) {
                    thumbClickListener.onMsgThumbClick(thumbItem);
                }
            }
        });
        // The two blocks below are independent, but their aid tests are opposite. One tap
        // therefore reaches at most one listener family: onMsgReply when aid <= 0, and an idea
        // callback when aid > 0.
        replyTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (avatarClickListener != null && aid <= 0) {
                    avatarClickListener.onMsgReply(replyHintText, commentId, replyId, userId, type, id);
                }

                // Worked trace for a reply-to-reply bind with aid 7, commentId 3, rid 9 and
                // replyUid 12. The first test fails because commentId is not 0, the second fails
                // because rid is not 0, and the third calls onReply2Reply(7, 3, 9, hint, 12). With
                // aid 7, commentId 3 and replyUid 0, no branch matches and nothing is called.
                if (ideaReplyClickListener != null) {
                    if (aid > 0 && commentId == 0) { //answer comment
                        ideaReplyClickListener.onComment(aid);
                    } else if (aid > 0 && commentId > 0 && replyUid > 0 && rid == 0) { // reply to comment
                        ideaReplyClickListener.onReply2Comment(aid, commentId, replyUid, replyHint);
                    } else if (aid > 0 && commentId > 0 && rid > 0 && replyUid > 0) { // reply to reply
                        ideaReplyClickListener.onReply2Reply(aid, commentId,
                                rid, replyHint, replyUid);
                    }
                }
            }
        });
    }

    /**
     * Each listener setter only stores the reference. Passing null turns the matching callback
     * off.
     */
    public void setOnCommunityMsgAvatarClickListener(OnCommunityMsgAvatarClickListener clickListener) {
        this.avatarClickListener = clickListener;
    }

    public void setOnCommunityMsgThumbClickListener(OnCommunityMsgThumbClickListener clickListener) {
        this.thumbClickListener = clickListener;
    }

    public void setIdeaMsgReplyClickListener(OnIdeaMsgReplyClickListener clickListener) {
        this.ideaReplyClickListener = clickListener;
    }

    public void setOnShareTagClickListener(OnShareTagClickListener shareTagClickListener) {
        this.shareTagClickListener = shareTagClickListener;
    }

    /**
     * Binds a reply to a reply on an idea answer. The row shows the replying user (replyUid), so
     * avatar and name taps open that user. aid, commentId, rid and replyUid are kept so the reply
     * button takes the onReply2Reply path when rid and replyUid are positive.
     */
    public void setInfo(MsgIdeaReply2ReplyItem rItem) {
        // Runs before anything else so the previous item's aid, commentId, rid and replyUid cannot
        // steer this row's reply routing.
        resetState();
        if (rItem != null) {
            gender = null;
            aid = rItem.aid;
            rid = rItem.rid;
            replyUid = rItem.replyUid;
            replyHint = getContext().getResources().getString(R.string.str_reply_format, rItem.replyUserName);
            commentTv.setVisibility(VISIBLE);
            commentPicIv.setVisibility(GONE);
            lineIv.setVisibility(View.GONE);
            topLineIv.setVisibility(View.GONE);

            String displayName = null;
            long replyBigV = -1;
            Date birthday = null;
            int babyType = 0;
            commentId = rItem.commentId;
            // replyId mirrors rid here. It is only read by the onMsgReply path, which this bind
            // does not reach when aid is positive.
            replyId = rItem.rid;
            userId = rItem.replyUid;
            displayName = rItem.replyUserName;
            replyBigV = rItem.replyUserLevel;
            birthday = rItem.babyBirthday;
            babyType = rItem.babyType;
            replyHintText = getResources().getString(R.string.str_reply_format, displayName);
            // Writes the list head size into the caller's avatar FileItem. The item itself is
            // changed, not a copy held by this view.
            if (rItem.avatarItem != null) {
                rItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                rItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }
            if (!TextUtils.isEmpty(displayName)) {
                actionTv.setText(R.string.reply_me);
                // When the replier's id equals the item's quid, the str_idea_vector string is
                // appended to the displayed name.
                if (userId == rItem.quid) {
                    nameTv.setBTTextSmall(displayName + getResources().getString(R.string.str_idea_vector));
                } else {
                    nameTv.setBTTextSmall(displayName);
                }
                BTViewUtils.setViewVisible(actionTv);
            }else {
                nameTv.setText("");
                BTViewUtils.setViewGone(actionTv);
            }
            // Called on every bind so a level icon left by the previous item is cleared when this
            // level is 0 or less.
            setBigVBrand(replyBigV);
            CharSequence timeStr = Common.getTimeSpan(getContext(), rItem.createTime);
            String age = Utils.getBabyAge(getContext(), birthday, rItem.createTime, babyType);

            // Builds the line as time span, then the str_space_help separator, then age. If the
            // time span T is empty, only the age A shows; otherwise the text is T, separator, A.
            if (!TextUtils.isEmpty(timeStr)) {
                age = timeStr + getResources().getString(R.string.str_space_help) + age;
            }
            if (!TextUtils.isEmpty(age)) {
                timeTv.setText(age);
                timeTv.setVisibility(View.VISIBLE);
            } else {
                timeTv.setText("");
                timeTv.setVisibility(View.INVISIBLE);
            }
            // A deleted reply hides the reply button and shows the aite string followed by the
            // deleted notice in place of the content.
            if (rItem.isReplyDeleted) {
                BTViewUtils.setViewGone(replyTv);
                String content = getResources().getString(R.string.aite) + getResources().getString(R.string.str_community_msg_deleted);
                commentTv.setText(content);
                CommunityUtils.fitTextView(getContext(), commentTv, false);
            } else {
                BTViewUtils.setViewVisible(replyTv);
                if (!TextUtils.isEmpty(rItem.replyContent)) {
                    // Lines are reset to unlimited because the answer overload limits this same
                    // reused view to 3 lines.
                    commentTv.setMaxLines(Integer.MAX_VALUE);
                    commentTv.setBTText(rItem.replyContent.trim());
                } else {
                    commentTv.setText("");
                }
            }
        }
    }


    /**
     * Same layout as the reply-to-reply bind, except rid comes straight from the item and decides
     * the route. rid 0 with positive aid, commentId and replyUid calls onReply2Comment; a positive
     * rid calls onReply2Reply.
     */
    public void setInfo(MsgIdeaReply2CommentItem rItem) {
        resetState();
        if (rItem != null) {
            gender = null;
            aid = rItem.aid;
            commentId = rItem.commentId;
            rid = rItem.rid;
            replyUid = rItem.replyUid;
            replyHint = getContext().getResources().getString(R.string.str_reply_format, rItem.replyUserName);
            commentTv.setVisibility(VISIBLE);
            commentPicIv.setVisibility(GONE);
            lineIv.setVisibility(View.GONE);
            topLineIv.setVisibility(View.GONE);

            String displayName = null;
            long replyBigV = -1;
            Date birthday = null;
            int babyType = 0;
            replyId = rItem.rid;
            userId = rItem.replyUid;
            displayName = rItem.replyUserName;
            replyBigV = rItem.replyUserLevel;
            birthday = rItem.babyBirthday;
            babyType = rItem.babyType;
            replyHintText = getResources().getString(R.string.str_reply_format, displayName);
            if (rItem.avatarItem != null) {
                rItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                rItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }

            if (!TextUtils.isEmpty(displayName)) {
                actionTv.setText(R.string.reply_me);
                if (userId == rItem.quid) {
                    nameTv.setBTTextSmall(displayName + getResources().getString(R.string.str_idea_vector));
                } else {
                    nameTv.setBTTextSmall(displayName);
                }
                BTViewUtils.setViewVisible(actionTv);
            }else {
                nameTv.setText("");
                BTViewUtils.setViewGone(actionTv);
            }

            setBigVBrand(replyBigV);

            CharSequence timeStr = Common.getTimeSpan(getContext(), rItem.createTime);
            String age = Utils.getBabyAge(getContext(), birthday, rItem.createTime, babyType);
            // Only this overload adds the prefix. When Config.isChinese() is false and the age is
            // non-empty, the age becomes "Baby " plus age, and then the time span and separator
            // are put in front.
            if (!Config.isChinese() && !TextUtils.isEmpty(age)) {
                age = "Baby " + age;
            }
            if (!TextUtils.isEmpty(timeStr)) {
                age = timeStr + getResources().getString(R.string.str_space_help) + age;
            }
            if (!TextUtils.isEmpty(age)) {
                timeTv.setText(age);
                timeTv.setVisibility(View.VISIBLE);
            } else {
                timeTv.setText("");
                timeTv.setVisibility(View.INVISIBLE);
            }
            if (rItem.isReplyDeleted) {
                replyTv.setVisibility(GONE);
                String content = getResources().getString(R.string.aite) + getResources().getString(R.string.str_community_msg_deleted);
                commentTv.setText(content);
                CommunityUtils.fitTextView(getContext(), commentTv, false);
            } else {
                replyTv.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(rItem.replyContent)) {
                    commentTv.setMaxLines(Integer.MAX_VALUE);
                    commentTv.setBTText(rItem.replyContent.trim());
                } else {
                    commentTv.setText("");
                }
            }
        }
    }

    /**
     * Binds a like on an idea answer. The content, picture, reply button and lines are hidden
     * before the null check, so even a null item leaves them hidden. aid stays 0, but the reply
     * button is gone, so no reply route can be taken.
     */
    public void setInfo(MsgIdeaLikeAnswerItem item) {
        resetState();
        replyTv.setVisibility(GONE);
        commentTv.setVisibility(GONE);
        commentPicIv.setVisibility(GONE);
        lineIv.setVisibility(View.GONE);
        topLineIv.setVisibility(View.GONE);
        if (item != null) {
            gender = null;

            String displayName = null;
            long likeBigV = -1;
            Date birthday = null;
            int babyType = 0;
            userId = item.likeAnswerUserId;
            displayName = item.likeAnswerUserName;
            birthday = item.babyBirthday;
            babyType = item.babyType;
            likeBigV = item.likeAnswerUserLevel;
            if (item.avatarItem != null) {
                item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                item.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }

            if (!TextUtils.isEmpty(displayName)) {
                actionTv.setText(R.string.str_community_msg_zan);
                long quid = item.quid;
                // The name gets the str_idea_vector suffix when the liking user's id equals the
                // item's quid.
                if (quid == item.likeAnswerUserId) {
                    nameTv.setBTTextSmall(displayName + getResources().getString(R.string.str_idea_vector));
                } else {
                    nameTv.setBTTextSmall(displayName);
                }
                BTViewUtils.setViewVisible(actionTv);
            }else {
                nameTv.setText("");
                BTViewUtils.setViewGone(actionTv);
            }

            setBigVBrand(likeBigV);

            CharSequence timeStr = Common.getTimeSpan(getContext(), item.createTime);
            String age = Utils.getBabyAge(getContext(), birthday, item.createTime, babyType);
            if (!TextUtils.isEmpty(timeStr)) {
                age = timeStr + getResources().getString(R.string.str_space_help) + age;
            }
            if (!TextUtils.isEmpty(age)) {
                timeTv.setText(age);
                timeTv.setVisibility(View.VISIBLE);
            } else {
                timeTv.setText("");
                timeTv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Chooses the icon drawn to the right of the name. Any positive level other than 201 gets
     * ic_community_renzheng. Zero or less, including the -1 that callers pass when no level is
     * known, removes the icon. The removal matters because compound drawables stay on a reused
     * view.
     */
    private void setBigVBrand(long bigV) {
        // level 201 marks a brand account
        if (bigV == 201) {
            Drawable renzhengDrawable = getResources().getDrawable(R.drawable.ic_community_brand);
            nameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, renzhengDrawable, null);
        } else {
            if (bigV > 0) {
                Drawable renzhengDrawable = getResources().getDrawable(R.drawable.ic_community_renzheng);
                nameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, renzhengDrawable, null);
            } else {
                nameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    /**
     * Binds a like on a comment. It works like the answer-like bind, but hides the content views
     * only when the item is non-null and never adds the name suffix.
     */
    public void setInfo(MsgIdeaLikeCommentItem item) {
        resetState();
        if (item != null) {
            replyTv.setVisibility(GONE);
            commentTv.setVisibility(GONE);
            commentPicIv.setVisibility(GONE);
            lineIv.setVisibility(View.GONE);
            topLineIv.setVisibility(View.GONE);
            gender = null;

            String displayName = null;
            long likeBigV = -1;
            Date birthday = null;
            int babyType = 0;
            userId = item.likeUid;
            displayName = item.likeUserName;
            birthday = item.babyBirthday;
            babyType = item.babyType;
            likeBigV = item.likeUserLevel;

            if (item.avatarItem != null) {
                item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                item.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }

            if (!TextUtils.isEmpty(displayName)) {
                actionTv.setText(R.string.str_community_msg_zan);
                nameTv.setBTTextSmall(displayName);
                BTViewUtils.setViewVisible(actionTv);
            }else {
                nameTv.setText("");
                BTViewUtils.setViewGone(actionTv);
            }

            setBigVBrand(likeBigV);

            CharSequence timeStr = Common.getTimeSpan(getContext(), item.createTime);
            String age = Utils.getBabyAge(getContext(), birthday, item.createTime, babyType);
            if (!TextUtils.isEmpty(timeStr)) {
                age = timeStr + getResources().getString(R.string.str_space_help) + age;
            }
            if (!TextUtils.isEmpty(age)) {
                timeTv.setText(age);
                timeTv.setVisibility(View.VISIBLE);
            } else {
                timeTv.setText("");
                timeTv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Binds a comment on an idea answer. replyUid is the commenter and rid stays 0 from
     * resetState, so with positive aid, cid and commentUserId a reply tap calls
     * onReply2Comment(aid, cid, commentUserId, hint). For example, aid 4, cid 8 and commenter 15
     * lead to onReply2Comment(4, 8, 15, hint).
     */
    public void setInfo(MsgIdeaCommentItem cItem) {
        resetState();
        if (cItem != null) {
            gender = null;
            aid = cItem.aid;
            commentId = cItem.cid;
            replyUid = cItem.commentUserId;
            replyHint = getContext().getResources().getString(R.string.str_reply_format, cItem.commentUserName);
            commentTv.setVisibility(VISIBLE);
            commentPicIv.setVisibility(VISIBLE);
            lineIv.setVisibility(View.GONE);
            topLineIv.setVisibility(View.GONE);
            String displayName = null;
            long commentBigV = -1;
            Date birthday = null;
            int babyType = 0;
            userId = cItem.commentUserId;
            displayName = cItem.commentUserName;
            birthday = cItem.babyBirthday;
            babyType = cItem.babyType;
            commentBigV = cItem.commentUserLevel;

            if (cItem.avatarItem != null) {
                cItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                cItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }

            if (!TextUtils.isEmpty(displayName)) {
                actionTv.setText(R.string.comment_me);
                if (userId == cItem.quid) {
                    nameTv.setBTTextSmall(displayName + getResources().getString(R.string.str_idea_vector));
                } else {
                    nameTv.setBTTextSmall(displayName);
                }
                BTViewUtils.setViewVisible(actionTv);
            }else {
                nameTv.setText("");
                BTViewUtils.setViewGone(actionTv);
            }

            setBigVBrand(commentBigV);

            CharSequence timeStr = Common.getTimeSpan(getContext(), cItem.createTime);
            String age = Utils.getBabyAge(getContext(), birthday, cItem.createTime, babyType);
            if (!TextUtils.isEmpty(timeStr)) {
                age = timeStr + getResources().getString(R.string.str_space_help) + age;
            }
            if (!TextUtils.isEmpty(age)) {
                timeTv.setText(age);
                timeTv.setVisibility(View.VISIBLE);
            } else {
                timeTv.setText("");
                timeTv.setVisibility(View.INVISIBLE);
            }

            // Copying into a builder turns a null or empty commentContent into empty text, and
            // that selects the blank-content branch below.
            StringBuilder strBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(cItem.commentContent)) {
                strBuilder.append(cItem.commentContent);
            }
            replyTv.setVisibility(View.VISIBLE);
            // A deleted comment shows the aite string plus the deleted notice and hides the reply
            // button, so a removed comment cannot be answered from this row.
            if (cItem.isDelete) {
                replyTv.setVisibility(GONE);
                String content = getResources().getString(R.string.aite)
                        + getResources().getString(R.string.str_community_msg_deleted);
                commentTv.setMaxLines(Integer.MAX_VALUE);
                commentTv.setText(content);
                CommunityUtils.fitTextView(getContext(), commentTv, false);
            } else {
                replyTv.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(strBuilder)) {
                    commentTv.setMaxLines(Integer.MAX_VALUE);
                    commentTv.setBTText(strBuilder.toString().trim());
                } else {
                    commentTv.setText("");
                }

            }

            // thumbItem is assigned and sized even for a deleted comment, but the picture view is
            // hidden then, so the thumbnail cannot be tapped.
            if (cItem.commentPhoto != null) {
                thumbItem = cItem.commentPhoto;
                thumbItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_width);
                thumbItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_height);
                if (cItem.isDelete) {
                    BTViewUtils.setViewGone(commentPicIv);
                }else {
                    commentPicIv.setVisibility(VISIBLE);
                }
            } else {
                commentPicIv.setVisibility(GONE);
            }

        }
    }

    /**
     * Binds an idea answer. commentId stays 0 from resetState, so with a positive aid a reply tap
     * always calls onComment(aid). replyHint stays empty, and onComment does not receive it.
     */
    public void setInfo(MsgIdeaAnswerItem cItem) {
        resetState();
        if (cItem != null) {
            aid = cItem.aid;
            gender = null;
            commentTv.setVisibility(VISIBLE);
            lineIv.setVisibility(View.GONE);
            topLineIv.setVisibility(View.GONE);
            String displayName = null;
            long commentBigV = -1;
            Date birthday = null;
            int babyType = 0;
            userId = cItem.answerUserId;
            displayName = cItem.answerUserName;
            birthday = cItem.mAnswerBabyBirthday;
            babyType = cItem.mAnswerBabyType;
            commentBigV = cItem.answerLevel;

            if (cItem.avatarItem != null) {
                cItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                cItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }

            if (!TextUtils.isEmpty(displayName)) {
                actionTv.setText(R.string.answer_me);
                nameTv.setBTTextSmall(displayName);
                BTViewUtils.setViewVisible(actionTv);
            }else {
                nameTv.setText("");
                BTViewUtils.setViewGone(actionTv);
            }

            setBigVBrand(commentBigV);

            CharSequence timeStr = Common.getTimeSpan(getContext(), cItem.createTime);
            String age = Utils.getBabyAge(getContext(), birthday, cItem.createTime, babyType);
            if (!TextUtils.isEmpty(timeStr)) {
                age = timeStr + getResources().getString(R.string.str_space_help) + age;
            }
            if (!TextUtils.isEmpty(age)) {
                timeTv.setText(age);
                timeTv.setVisibility(View.VISIBLE);
            } else {
                timeTv.setText("");
                timeTv.setVisibility(View.INVISIBLE);
            }

            StringBuilder strBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(cItem.answerContent)) {
                strBuilder.append(cItem.answerContent);
            }
            replyTv.setVisibility(View.VISIBLE);
            // Deletion is detected with IDeaMgr.isDeleted on the status and uses a separate
            // str_answer_msg_deleted text.
            if (IDeaMgr.isDeleted(cItem.status)) {
                replyTv.setVisibility(GONE);
                String content = getResources().getString(R.string.aite)
                        + getResources().getString(R.string.str_answer_msg_deleted);
                commentTv.setMaxLines(Integer.MAX_VALUE);
                commentTv.setText(content);
                CommunityUtils.fitTextView(getContext(), commentTv, false);
            } else {
                if (!TextUtils.isEmpty(strBuilder)) {
                    // Only this overload truncates, limiting the content to 3 lines with an
                    // ellipsis at the end. The other overloads set unlimited lines again when they
                    // show content.
                    commentTv.setMaxLines(3);
                    commentTv.setEllipsize(TextUtils.TruncateAt.END);
                    commentTv.setBTText(strBuilder.toString().trim());
                } else {
                    commentTv.setText("");
                }

            }

            // The photo is sized and stored, but the next statement hides the picture view
            // whatever the photo is, so the answer photo is never shown in this row.
            if (cItem.answerPhoto != null) {
                thumbItem = cItem.answerPhoto;
                thumbItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_width);
                thumbItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_height);
            }
            BTViewUtils.setViewGone(commentPicIv);
        }
    }

    /**
     * Binds a like given by a community user, with the like time passed in separately. The baby
     * age uses the getBabyAge overload without a reference time, and the level icon is cleared
     * directly because this item carries no level. aid stays 0, and the reply button is hidden.
     */
    public void setInfo(CommunityUserItem uItem, Date likeTime) {
        resetState();
        if (uItem != null) {
            replyTv.setVisibility(GONE);
            commentTv.setVisibility(GONE);
            commentPicIv.setVisibility(GONE);
            lineIv.setVisibility(View.GONE);
            topLineIv.setVisibility(View.GONE);

            String displayName = null;
            Date birthday = null;
            int babyType = 0;
            userId = uItem.uid;
            displayName = uItem.displayName;
            gender = uItem.gender;
            birthday = uItem.babyBirth;
            babyType = uItem.babyType;
            if (uItem.avatarItem != null) {
                uItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                uItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }

            if (!TextUtils.isEmpty(displayName)) {
                actionTv.setText(R.string.str_community_msg_zan);
                nameTv.setBTTextSmall(displayName);
                BTViewUtils.setViewVisible(actionTv);
            }else {
                nameTv.setText("");
                BTViewUtils.setViewGone(actionTv);
            }
            nameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            CharSequence timeStr = Common.getTimeSpan(getContext(), likeTime);
            // Unlike the sibling binds, no reference date is passed here, only the birthday and
            // baby type.
            String age = Utils.getBabyAge(getContext(), birthday, babyType);
            if (!TextUtils.isEmpty(timeStr)) {
                age = timeStr + getResources().getString(R.string.str_space_help) + age;
            }
            if (!TextUtils.isEmpty(age)) {
                timeTv.setText(age);
                timeTv.setVisibility(View.VISIBLE);
            } else {
                timeTv.setText("");
                timeTv.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * Binds a like from a library user. The baby birthday and type come from the arguments instead
     * of the user item, and the age is measured at likeTime. This item has no level, so the icon
     * is removed.
     */
    public void setInfo(LibUserItem uItem, Date babyBirth, int babyType, Date likeTime) {
        resetState();
        if (uItem != null) {
            replyTv.setVisibility(GONE);
            commentTv.setVisibility(GONE);
            commentPicIv.setVisibility(GONE);
            lineIv.setVisibility(View.GONE);
            topLineIv.setVisibility(View.GONE);

            userId = uItem.uid;
            gender = uItem.gender;
            String displayName = uItem.screenName;

            if (uItem.avatarItem != null) {
                uItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                uItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }

            if (!TextUtils.isEmpty(displayName)) {
                actionTv.setText(R.string.str_community_msg_zan);
                nameTv.setBTTextSmall(displayName);
                BTViewUtils.setViewVisible(actionTv);
            }else {
                nameTv.setText("");
                BTViewUtils.setViewGone(actionTv);
            }
            nameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            CharSequence timeStr = Common.getTimeSpan(getContext(), likeTime);
            String age = Utils.getBabyAge(getContext(), babyBirth, likeTime, babyType);
            if (!TextUtils.isEmpty(timeStr)) {
                age = timeStr + getResources().getString(R.string.str_space_help) + age;
            }
            if (!TextUtils.isEmpty(age)) {
                timeTv.setText(age);
                timeTv.setVisibility(View.VISIBLE);
            } else {
                timeTv.setText("");
                timeTv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Binds a follow notice and is the only overload that shows both divider lines. All user data
     * comes from the nested userItem. When that is null, the name stays empty, level -1 removes
     * the icon, and gender and userId are not written.
     */
    public void setInfo(CommunityFollowItem fItem) {
        resetState();
        if (fItem != null) {
            replyTv.setVisibility(GONE);
            commentTv.setVisibility(GONE);
            commentPicIv.setVisibility(GONE);
            lineIv.setVisibility(View.VISIBLE);
            topLineIv.setVisibility(View.VISIBLE);

            String displayName = null;
            Date babyBirth = null;
            int babyType = 0;
            long bigV = -1;
            babyBirth = fItem.followBabyBirthDay;
            babyType = fItem.followBabyType;
            if (fItem.userItem != null) {
                gender = fItem.userItem.gender;
                displayName = fItem.userItem.displayName;
                bigV = fItem.userItem.level;
                userId = fItem.userItem.uid;
                if (fItem.userItem.avatarItem != null) {
                    fItem.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                    fItem.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
                }
            }

            if (!TextUtils.isEmpty(displayName)) {
                actionTv.setText(R.string.str_community_msg_follow);
                nameTv.setBTTextSmall(displayName);
                BTViewUtils.setViewVisible(actionTv);
            }else {
                nameTv.setText("");
                BTViewUtils.setViewGone(actionTv);
            }

            setBigVBrand(bigV);

            CharSequence timeStr = Common.getTimeSpan(getContext(), fItem.createTime);
            String age = Utils.getBabyAge(getContext(), babyBirth, fItem.createTime, babyType);
            if (!TextUtils.isEmpty(timeStr)) {
                age = timeStr + getResources().getString(R.string.str_space_help) + age;
            }
            if (!TextUtils.isEmpty(age)) {
                timeTv.setText(age);
                timeTv.setVisibility(View.VISIBLE);
            } else {
                timeTv.setText("");
                timeTv.setVisibility(View.INVISIBLE);
            }
        }
    }




    /**
     * Binds a community comment and stores the share URL, pid and log info used by onSpanClick.
     * commentId is copied and replyId set to 0 only when userItem is present, so a reply tap sends
     * onMsgReply(hint, commentId, 0, userId, type, id).
     */
    public void setInfo(CommunityCommentItem cItem) {
        resetState();
        if (cItem != null) {
            commentTv.setVisibility(VISIBLE);
            commentPicIv.setVisibility(VISIBLE);
            lineIv.setVisibility(View.GONE);
            topLineIv.setVisibility(View.GONE);

            shareUrl = cItem.shareBTUrl;
            pid = cItem.pid;
            logTrackInfo = cItem.logTrackInfo;

            String displayName = null;
            Date babyBirthday = null;
            int babyType = 0;
            long commentBigV = -1;
            babyBirthday = cItem.babyBirthday;
            babyType = cItem.babyType;
            if (cItem.userItem != null) {
                gender = cItem.userItem.gender;
                userId = cItem.userItem.uid;
                commentId = cItem.commentId;
                replyId = 0;
                displayName = cItem.userItem.displayName;
                commentBigV = cItem.userItem.level;
                replyHintText = getResources().getString(R.string.str_reply_format, displayName);
                if (cItem.userItem.avatarItem != null) {
                    cItem.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                    cItem.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
                }
            }
            if (!TextUtils.isEmpty(displayName)) {
                actionTv.setText(R.string.comment_me);
                nameTv.setBTTextSmall(displayName);
                BTViewUtils.setViewVisible(actionTv);
            }else {
                nameTv.setText("");
                BTViewUtils.setViewGone(actionTv);
            }

            setBigVBrand(commentBigV);

            CharSequence timeStr = Common.getTimeSpan(getContext(), cItem.createTime);
            String age = Utils.getBabyAge(getContext(), babyBirthday, cItem.createTime, babyType);
            if (!TextUtils.isEmpty(timeStr)) {
                age = timeStr + getResources().getString(R.string.str_space_help) + age;
            }
            if (!TextUtils.isEmpty(age)) {
                timeTv.setText(age);
                timeTv.setVisibility(View.VISIBLE);
            } else {
                timeTv.setText("");
                timeTv.setVisibility(View.INVISIBLE);
            }

            // The content parts are joined with no separator. For example, ["Hi ", "there"] gives
            // "Hi there", and trim then removes outer spaces only.
            StringBuilder strBuilder = new StringBuilder();
            if (cItem.contents != null) {
                for (String sItem : cItem.contents) {
                    strBuilder.append(sItem);
                }
            }
            // The result is kept in a local because it is read twice: for the content and for the
            // picture.
            boolean deleted = CommunityUtils.isDeleted(cItem.status);
            if (deleted) {
                replyTv.setVisibility(GONE);
                String content = getResources().getString(R.string.aite)
                        + getResources().getString(R.string.str_community_msg_deleted);
                commentTv.setMaxLines(Integer.MAX_VALUE);
                commentTv.setText(content);
                CommunityUtils.fitTextView(getContext(), commentTv, false);
            } else {
                replyTv.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(strBuilder)) {
                    commentTv.setMaxLines(Integer.MAX_VALUE);
                    commentTv.setBTText(strBuilder.toString().trim());
                } else {
                    commentTv.setText("");
                }
                // Appends the share tag after the current text and the
                // growth_height_weight_space_1 separator, and records the tag's range. A
                // 4-character text with a separator of length s gives start = 4 + s, and a
                // 5-character tag gives end = start + 5. The span carries the item's pid, and
                // onSpanClick compares that pid before acting.
                if (!TextUtils.isEmpty(cItem.shareTag)) {
                    String contentStr = commentTv.getText() + getResources().getString(R.string.growth_height_weight_space_1);
                    int start = contentStr.length();
                    contentStr = contentStr + cItem.shareTag;
                    int end = contentStr.length();
                    commentTv.setBTText(contentStr);
                    // The view reports span taps to onSpanClick on this class.
                    // resetSpannableString runs first so only the new tag span is registered.
                    commentTv.setOnClickableSpanListener(this);
                    commentTv.resetSpannableString();
                    commentTv.addClickableSpan(shareTagColor, start, end, 18, cItem.pid);

                    // A TextView sends touches to clickable spans only through a movement method,
                    // so this is required for the tag tap to work.
                    BTMovementMethodNoSelection movement = BTMovementMethodNoSelection.getInstance();
                    commentTv.setup(false);
                    commentTv.setMovementMethod(movement);
                }
            }
            // Only the first file is used as the thumbnail. If that entry is null, the picture
            // still shows and a tap passes null to the thumb listener.
            if (!deleted && cItem.fileItemList != null && !cItem.fileItemList.isEmpty()) {
                thumbItem = cItem.fileItemList.get(0);
                if (thumbItem != null) {
                    thumbItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_width);
                    thumbItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_height);
                }
                commentPicIv.setVisibility(VISIBLE);
            } else {
                commentPicIv.setVisibility(GONE);
            }
        }
    }

    /**
     * Binds a community reply. commentId and replyId come from the item whether or not userItem
     * exists, and onMsgReply later receives both. gender is not written here.
     */
    public void setInfo(CommunityReplyItem rItem) {
        resetState();
        if (rItem != null) {
            commentTv.setVisibility(VISIBLE);
            commentPicIv.setVisibility(GONE);
            lineIv.setVisibility(View.GONE);
            topLineIv.setVisibility(View.GONE);

            String displayName = null;
            Date babyBirthday = null;
            int babyType = 0;
            long commentBigV = -1;
            babyBirthday = rItem.babyBirthday;
            babyType = rItem.babyType;
            commentId = rItem.commentId;
            replyId = rItem.replyId;
            if (rItem.userItem != null) {
                userId = rItem.userItem.uid;
                displayName = rItem.userItem.displayName;
                commentBigV = rItem.userItem.level;
                replyHintText = getResources().getString(R.string.str_reply_format, displayName);
                if (rItem.userItem.avatarItem != null) {
                    rItem.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                    rItem.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
                }
            }
            if (!TextUtils.isEmpty(displayName)) {
                actionTv.setText(R.string.reply_me);
                nameTv.setBTTextSmall(displayName);
                BTViewUtils.setViewVisible(actionTv);
            }else {
                nameTv.setText("");
                BTViewUtils.setViewGone(actionTv);
            }

            setBigVBrand(commentBigV);

            CharSequence timeStr = Common.getTimeSpan(getContext(), rItem.createTime);
            String age = Utils.getBabyAge(getContext(), babyBirthday, rItem.createTime, babyType);
            if (!TextUtils.isEmpty(timeStr)) {
                age = timeStr + getResources().getString(R.string.str_space_help) + age;
            }
            if (!TextUtils.isEmpty(age)) {
                timeTv.setText(age);
                timeTv.setVisibility(View.VISIBLE);
            } else {
                timeTv.setText("");
                timeTv.setVisibility(View.INVISIBLE);
            }

            if (CommunityUtils.isDeleted(rItem.status)) {
                replyTv.setVisibility(GONE);
                String content = getResources().getString(R.string.aite)
                        + getResources().getString(R.string.str_community_msg_deleted);
                commentTv.setMaxLines(Integer.MAX_VALUE);
                commentTv.setText(content);
                CommunityUtils.fitTextView(getContext(), commentTv, false);
            } else {
                replyTv.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(rItem.data)) {
                    commentTv.setMaxLines(Integer.MAX_VALUE);
                    commentTv.setBTText(rItem.data.trim());
                } else {
                    commentTv.setText("");
                }

            }

        }
    }

    /**
     * Binds a library comment. Deletion is checked with TreasuryMgr.isMsgDelete instead of
     * CommunityUtils, and the level icon is removed because the user item carries no level.
     */
    public void setInfo(LibCommentItem cItem) {
        resetState();
        if (cItem != null) {
            commentTv.setVisibility(VISIBLE);
            commentPicIv.setVisibility(VISIBLE);
            lineIv.setVisibility(View.GONE);
            topLineIv.setVisibility(View.GONE);

            String displayName = null;
            Date babyBirthday = null;
            int babyType = 0;
            babyBirthday = cItem.babyBirthday;
            babyType = cItem.babyType;
            if (cItem.libUserItem != null) {
                gender = cItem.libUserItem.gender;
                userId = cItem.libUserItem.uid;
                commentId = cItem.commentId;
                replyId = 0;
                displayName = cItem.libUserItem.screenName;
                replyHintText = getResources().getString(R.string.str_reply_format, displayName);
                if (cItem.libUserItem.avatarItem != null) {
                    cItem.libUserItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                    cItem.libUserItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
                }
            }
            if (!TextUtils.isEmpty(displayName)) {
                actionTv.setText(R.string.comment_me);
                nameTv.setBTTextSmall(displayName);
                BTViewUtils.setViewVisible(actionTv);
            }else {
                nameTv.setText("");
                BTViewUtils.setViewGone(actionTv);
            }
            nameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            CharSequence timeStr = Common.getTimeSpan(getContext(), cItem.createTime);
            String age = Utils.getBabyAge(getContext(), babyBirthday, cItem.createTime, babyType);
            if (!TextUtils.isEmpty(timeStr)) {
                age = timeStr + getResources().getString(R.string.str_space_help) + age;
            }
            if (!TextUtils.isEmpty(age)) {
                timeTv.setText(age);
                timeTv.setVisibility(View.VISIBLE);
            } else {
                timeTv.setText("");
                timeTv.setVisibility(View.INVISIBLE);
            }

            StringBuilder strBuilder = new StringBuilder();
            if (cItem.contents != null) {
                for (String sItem : cItem.contents) {
                    strBuilder.append(sItem);
                }
            }
            boolean deleted = TreasuryMgr.isMsgDelete(cItem.status);
            if (deleted) {
                replyTv.setVisibility(GONE);
                String content = getResources().getString(R.string.aite)
                        + getResources().getString(R.string.str_community_msg_deleted);
                commentTv.setMaxLines(Integer.MAX_VALUE);
                commentTv.setText(content);
                CommunityUtils.fitTextView(getContext(), commentTv, false);
            } else {
                replyTv.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(strBuilder)) {
                    commentTv.setMaxLines(Integer.MAX_VALUE);
                    commentTv.setBTText(strBuilder.toString().trim());
                } else {
                    commentTv.setText("");
                }
            }

            // Follows the same thumbnail rule as the community comment: the first file only, and
            // only when the comment is not deleted.
            if (!deleted && cItem.fileItemList != null && !cItem.fileItemList.isEmpty()) {
                thumbItem = cItem.fileItemList.get(0);
                if (thumbItem != null) {
                    thumbItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_width);
                    thumbItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_height);
                }
                commentPicIv.setVisibility(VISIBLE);
            } else {
                commentPicIv.setVisibility(GONE);
            }

        }
    }


    /**
     * These values are only forwarded to onMsgReply. They persist until the next call, because
     * binds and resetState leave them alone.
     */
    public void setIdAndType(int id, int type) {
        this.type = type;
        this.id =id;
    }
    /**
     * Binds a library reply. Unlike the library comment, the baby birthday and type come from the
     * nested user item, so a null libUserItem leaves the age without a birthday.
     */
    public void setInfo(LibReplyItem rItem) {
        resetState();
        if (rItem != null) {
            commentTv.setVisibility(VISIBLE);
            commentPicIv.setVisibility(GONE);
            lineIv.setVisibility(View.GONE);
            topLineIv.setVisibility(View.GONE);

            String displayName = null;
            Date babyBirthday = null;
            int babyType = 0;
            commentId = rItem.commentId;
            replyId = rItem.replyId;
            if (rItem.libUserItem != null) {
                userId = rItem.libUserItem.uid;
                displayName = rItem.libUserItem.screenName;
                gender = rItem.libUserItem.gender;
                babyBirthday = rItem.libUserItem.babyBirth;
                babyType = rItem.libUserItem.babyType;
                replyHintText = getResources().getString(R.string.str_reply_format, displayName);
                if (rItem.libUserItem.avatarItem != null) {
                    rItem.libUserItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                    rItem.libUserItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
                }
            }
            if (!TextUtils.isEmpty(displayName)) {
                actionTv.setText(R.string.reply_me);
                nameTv.setBTTextSmall(displayName);
                BTViewUtils.setViewVisible(actionTv);
            }else {
                nameTv.setText("");
                BTViewUtils.setViewGone(actionTv);
            }
            nameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            CharSequence timeStr = Common.getTimeSpan(getContext(), rItem.createTime);
            String age = Utils.getBabyAge(getContext(), babyBirthday, rItem.createTime, babyType);
            if (!TextUtils.isEmpty(timeStr)) {
                age = timeStr + getResources().getString(R.string.str_space_help) + age;
            }
            if (!TextUtils.isEmpty(age)) {
                timeTv.setText(age);
                timeTv.setVisibility(View.VISIBLE);
            } else {
                timeTv.setText("");
                timeTv.setVisibility(View.INVISIBLE);
            }
            if (TreasuryMgr.isMsgDelete(rItem.status)) {
                replyTv.setVisibility(GONE);
                String content = getResources().getString(R.string.aite)
                        + getResources().getString(R.string.str_community_msg_deleted);
                commentTv.setMaxLines(Integer.MAX_VALUE);
                commentTv.setText(content);
                CommunityUtils.fitTextView(getContext(), commentTv, false);
            } else {
                replyTv.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(rItem.data)) {
                    commentTv.setMaxLines(Integer.MAX_VALUE);
                    commentTv.setBTText(rItem.data.trim());
                } else {
                    commentTv.setText("");
                }

            }

        }
    }

    /**
     * Image-loader callback for the comment picture. It always writes to commentPicIv, so a load
     * that finishes after the row is rebound still lands in this view.
     */
    private SimpleITarget<Bitmap> commentTarget = new SimpleITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap result, int loadFrom) {
            applyThumb(result, loadFrom);
        }

        public void applyThumb(Bitmap t, int loadFrom) {
            setCommentThumb(t);
        }
    };

    /**
     * Returns the same target instance on every call, so the loader always reports into this view.
     */
    public ITarget<Bitmap> getCommentTarget() {
        return this.commentTarget;
    }

    /**
     * A null bitmap, such as a failed load, is replaced by a solid 0xffeeeeee color drawable, so
     * the picture slot stays filled instead of showing the previous item's image.
     */
    public void setCommentThumb(Bitmap bitmap) {
        if (commentPicIv == null) {
            return;
        }
        if (bitmap == null) {
            ColorDrawable colorDrawable = new ColorDrawable(0xffeeeeee);
            commentPicIv.setImageDrawable(colorDrawable);
        } else {
            commentPicIv.setImageBitmap(bitmap);
        }
    }

    /**
     * Image-loader callback for the avatar. It forwards to setAvatar, which reads the gender at
     * delivery time.
     */
    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap result, int loadFrom) {
            applyAvatar(result, loadFrom);
        }

        public void applyAvatar(Bitmap t, int loadFrom) {
            setAvatar(t);
        }
    };

    public ITarget<Bitmap> getAvatarTarget() {
        return this.avatarTarget;
    }

    /**
     * A null result shows a gender default from getDefaultAvatar, so the avatar is never left
     * empty.
     */
    public void setAvatar(Bitmap bitmap) {
        if (this.avatarIv == null) {
            return;
        }
        if (bitmap == null) {
            this.avatarIv.setImageBitmap(getDefaultAvatar(gender));
        } else {
            this.avatarIv.setImageBitmap(bitmap);
        }
    }

    /**
     * Gives the male default only when gender is non-empty and Utils.isMan accepts it. An empty or
     * null gender, or any other value, gives the female default. Each bitmap is decoded again when
     * its reference is missing, cleared or recycled.
     */
    private Bitmap getDefaultAvatar(String gender) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(gender)) {
            if (Utils.isMan(gender)) {
                if (defaultManBitmapRef == null || defaultManBitmapRef.get() == null || defaultManBitmapRef.get().isRecycled()) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_m);
                    defaultManBitmapRef = new SoftReference<Bitmap>(bitmap);
                } else {
                    bitmap = defaultManBitmapRef.get();
                }
            } else {
                if (defaultWomanBitmapRef == null || defaultWomanBitmapRef.get() == null || defaultWomanBitmapRef.get().isRecycled()) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_f);
                    defaultWomanBitmapRef = new SoftReference<Bitmap>(bitmap);
                } else {
                    bitmap = defaultWomanBitmapRef.get();
                }
            }
        } else {
            if (defaultWomanBitmapRef == null || defaultWomanBitmapRef.get() == null || defaultWomanBitmapRef.get().isRecycled()) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_f);
                defaultWomanBitmapRef = new SoftReference<Bitmap>(bitmap);
            } else {
                bitmap = defaultWomanBitmapRef.get();
            }
        }
        return bitmap;
    }

    /**
     * Clears only the idea reply routing fields: aid, commentId, rid, replyUid and replyHint.
     * userId, replyId, replyHintText, gender, thumbItem, the share fields, type and id keep their
     * values until a later bind or setter writes them.
     */
    private void resetState() {
        this.aid = 0;
        this.commentId = 0;
        this.rid = 0;
        this.replyUid = 0;
        this.replyHint = "";
    }

    /**
     * Receives idea reply taps. The chosen method depends on aid, commentId, rid and replyUid as
     * tested in the reply click handler.
     */
    public interface OnIdeaMsgReplyClickListener {
        void onComment(long aid);
        void onReply2Comment(long aid, long commentId, long replyUid, String hint);
        void onReply2Reply(long aid, long commentId, long rid, String hint, long replyUid);
    }

    /**
     * Receives avatar and name taps, plus reply taps from rows bound with aid 0.
     */
    public interface OnCommunityMsgAvatarClickListener {
        void onMsgAvatarClick(long userId);
        void onMsgReply(String text, long commentId, long replyId, long parentUid, int type, int id);
    }

    public interface OnCommunityMsgThumbClickListener {
        void onMsgThumbClick(FileItem item);
    }

    /**
     * Receives the share URL and log info stored by the last CommunityCommentItem bind.
     */
    public interface OnShareTagClickListener {
        void onShareTagClick(String url, String logTrackInfo);
    }

    /**
     * Acts only when the tapped span's pid equals the pid of the last CommunityCommentItem bind
     * and a share URL is present. Otherwise the tap is ignored.
     */
    @Override
    public void onSpanClick(long pid) {
        if (shareTagClickListener != null
                && pid == this.pid && !TextUtils.isEmpty(shareUrl)){
            shareTagClickListener.onShareTagClick(shareUrl, logTrackInfo);
        }
    }
}
