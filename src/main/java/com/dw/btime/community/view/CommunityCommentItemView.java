/*
 * Renders one community comment row: avatar, name with a level badge, a time and baby-age line, a
 * like button with count, the comment text with an optional clickable share tag, up to two replies
 * with a "more" row, and a thumbnail. The views are looked up in onFinishInflate, so the layout
 * must be inflated before setInfo is called. setInfo copies ids and state from a
 * CommunityCommentItem into fields, and the click handlers read those fields when a tap happens.
 * Every user action goes out through OnCommentOperListener. Bitmaps arrive later through the
 * ITarget callbacks and are matched by request tag against the file list captured in setInfo.
 */
package com.dw.btime.community.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTClickSpanTextView;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.BTMovementMethodNoSelection;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

@SuppressLint("InflateParams")
public class CommunityCommentItemView extends LinearLayout implements ITarget<Bitmap>, BTClickSpanTextView.OnClickableSpanListener {
    private ImageView avatarView;
    private ImageView thumbView;//详情图
    private ImageView lineView;

    private MonitorTextView displayNameView;
    private TextView timeView;
    private TextView zanCountView;
    private ImageView zanIconView;
    private BTClickSpanTextView contentView;

    private LinearLayout replyContainer;
    private MonitorTextView moreReplyView;
    private OnCommentOperListener operListener;

    /**
     * Like state from the last setInfo. A tap on the like button reports the opposite value but
     * does not change this field.
     */
    private boolean liked = false;
    private String gender;
    /**
     * Snapshot of info.getAllFileList() taken in setInfo. loadResult searches it to decide whether
     * a finished request is the avatar or the thumbnail.
     */
    private List<FileItem> fileItems;
    private long userId;
    private long commentId;
    private String logTrackInfo;

    /**
     * First non-null photo of the comment, set in setDetailItemPhoto and passed to
     * onCommentThumbClick. It keeps its old value when a later comment has no photos.
     */
    private FileItem thumbItem = null;
    private int replyPaddingTop;
    private int replyPaddingBottom;
    private int replyMorePaddingLeft;
    private int replyMorePaddingRight;
    /**
     * Set while the like animation runs, or copied from info.zaning. While it is true, like taps
     * are ignored. In this class only setInfo sets it back to false.
     */
    private boolean zaning = false;
    private int nameColor;
    private int shareTagColor;
    private Animation zanAnimation;
    private String shareUrl;
    /**
     * Post id that setInfo registers as the id of the share tag span. onSpanClick compares span
     * ids against it to tell the share tag apart from user names.
     */
    private long pid;
    private Context context;


    /**
     * Reads the paddings, the name and share tag colors and the like animation once per view, so
     * that setInfo and setReplyList can reuse them on every bind.
     */
    public CommunityCommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        replyPaddingTop = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_padding_top);
        replyPaddingBottom = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_padding_bottom);
        replyMorePaddingLeft = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_more_padding_left_and_right);
        replyMorePaddingRight = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_more_padding_left_and_right);
        nameColor = getResources().getColor(R.color.B1);
        zanAnimation = AnimationUtils.loadAnimation(context, R.anim.community_zan_anim);
        shareTagColor = getResources().getColor(R.color.community_share_tag);
    }

    public void setOnCommentOperListener(OnCommentOperListener listener) {
        this.operListener = listener;
    }

    /**
     * Shows the icon for the state that comes after the tap: if the comment is currently liked, it
     * shows the unliked icon. It then plays the bounce and sets zaning to block repeated taps.
     */
    private void playZanAnimation() {
        if (zanIconView == null || zanAnimation == null) {
            return;
        }
        if (liked) {
            zanIconView.setImageResource(R.drawable.ic_comment_common_praise);
        } else {
            zanIconView.setImageResource(R.drawable.ic_comment_common_praised);
        }
        // Cancels and clears any running animation first, so that a second tap restarts it instead
        // of being dropped.
        zanAnimation.cancel();
        zanIconView.clearAnimation();
        zanIconView.startAnimation(zanAnimation);
        zaning = true;
    }


    /**
     * Binds the child views from the inflated layout and sets click handlers. Each handler reads
     * commentId, userId and thumbItem at click time, so one set of handlers stays valid across
     * rebinds of a recycled row.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (ImageView) findViewById(R.id.user_avatar);
        thumbView = (ImageView) findViewById(R.id.thumb);
        lineView = (ImageView) findViewById(R.id.line);

        displayNameView = (MonitorTextView) findViewById(R.id.displayName);
        timeView = (TextView) findViewById(R.id.time_tv);
        zanCountView = (TextView) findViewById(R.id.zan_tv);
        zanIconView = (ImageView) findViewById(R.id.zan_iv);
        contentView = (BTClickSpanTextView) findViewById(R.id.content_tv);

        replyContainer = (LinearLayout) findViewById(R.id.replay_view);
        moreReplyView = (MonitorTextView) findViewById(R.id.more_reply_tv);

        findViewById(R.id.btn_zan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!zaning) {
                    playZanAnimation();
                    if (operListener != null) {
                        // Sends the requested new state (!liked). The caller is expected to update
                        // the item and bind it again through setInfo.
                        operListener.onCommentLiked(commentId, !liked, logTrackInfo);
                    }
                }
            }
        });

        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (operListener != null) {
                    operListener.onAvatar(userId);
                }
            }
        });

        thumbView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (operListener != null) {
                    operListener.onCommentThumbClick(thumbItem, commentId, logTrackInfo);
                }
            }
        });

        displayNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (operListener != null) {
                    operListener.onAvatar(userId);
                }
            }
        });
    }

    /**
     * Does nothing unless all three views were found at inflate time.
     */
    private void hideDetailViews() {
        if (lineView == null || thumbView == null || replyContainer == null) {
            return;
        }
        lineView.setVisibility(View.GONE);
        thumbView.setVisibility(View.GONE);
        replyContainer.setVisibility(View.GONE);
    }


    /**
     * @param isDetailView 为true时隐藏分隔线、详情图和回复列表
     */
    public void setInfo(CommunityCommentItem info, boolean isDetailView) {

        if (info == null) {
            return;
        }
        fileItems = info.getAllFileList();

        // Restores the in-flight animation flag from the item, so a recycled row keeps blocking
        // taps while that comment's like request is pending.
        zaning = info.zaning;

        commentId = info.commentId;
        logTrackInfo = info.logTrackInfo;
        liked = info.isLiked;
        shareUrl = info.shareBTUrl;
        pid = info.pid;
        // The last row gets a transparent divider (color 0); every other row gets the L1 color.
        if (info.isBottom) {
            lineView.setImageDrawable(new ColorDrawable(0));
        } else {
            lineView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.L1)));
        }

        Date babyBirthday = info.babyBirthday;
        int babyType = info.babyType;

        if (info.userItem != null) {
            gender = info.userItem.gender;
            userId = info.userItem.uid;
            if (!TextUtils.isEmpty(info.userItem.displayName)) {
                displayNameView.setBTTextSmall(info.userItem.displayName);
            } else {
                displayNameView.setText("");
            }
            if (info.userItem.avatarItem != null) {
                // Writes the avatar size onto the shared avatar FileItem, so the item itself
                // carries the intended display size.
                info.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.answer_detail_comment_list_avatar_width);
                info.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.answer_detail_comment_list_avatar_height);
            }
            // Level 201 gets the brand badge, any other positive level gets the verified badge,
            // and zero or a negative level clears the badge.
            if (info.userItem.level == 201L) {
                displayNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_community_brand), null);
            } else if (info.userItem.level > 0L) {
                displayNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_community_renzheng), null);
            } else {
                displayNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } else {
            // With no user, a tap on the avatar or the name reports uid 0.
            userId = 0;
            displayNameView.setText("");
            displayNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        CharSequence time = Common.getTimeSpan(context, info.createTime);
        String babyAge = Utils.getBabyAge(context, babyBirthday, info.createTime, babyType);
        if (!TextUtils.isEmpty(time)) {
            // Joins the relative time and the baby age with the space string. When the time is
            // empty, only the baby age is shown.
            babyAge = time + getResources().getString(R.string.str_space_help) + babyAge;
        }
        if (!TextUtils.isEmpty(babyAge)) {
            timeView.setText(babyAge);
            timeView.setVisibility(VISIBLE);
        } else {
            timeView.setText("");
            // INVISIBLE rather than GONE, so the row keeps its height when there is no time text.
            timeView.setVisibility(INVISIBLE);
        }

        // In operator mode the comment id and uid are put in front of the time text, and the line
        // is shown even if the text was empty.
        if (Utils.isOperator()) {
            String oldText = timeView.getText().toString().trim();
            String strId = "commentId : " + commentId + ", uid : " + userId + ", ";
            timeView.setText(strId + oldText);
            timeView.setVisibility(VISIBLE);
        }
        if (liked) {
            zanIconView.setImageResource(R.drawable.ic_comment_common_praised);
        } else {
            zanIconView.setImageResource(R.drawable.ic_comment_common_praise);
        }
        if (info.likeNum > 0) {
            BTViewUtils.setViewVisible(zanCountView);
            zanCountView.setText(CommunityUtils.getCommunityFormatNum(getContext(), info.likeNum));
        } else {
            BTViewUtils.setViewGone(zanCountView);
            zanCountView.setText("");
        }

        // Joins the non-empty content pieces without separators; null and empty entries are
        // skipped.
        StringBuilder contents = new StringBuilder();
        if (info.contents != null) {
            Iterator<String> iterator = info.contents.iterator();
            while (iterator.hasNext()) {
                String item = iterator.next();
                if (!TextUtils.isEmpty(item)) {
                    contents.append(item);
                }
            }
        }
        if (!TextUtils.isEmpty(contents)) {
            contentView.setBTText(contents.toString().trim());
            contentView.setVisibility(VISIBLE);
        } else {
            contentView.setText("");
            contentView.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(info.shareTag)) {
            // Builds the text as the current content plus a separator, then adds the tag. The span
            // covers the tag's characters: with content "Hi", a one-character separator and a
            // four-character tag, start is 3 and end is 7. The span id is pid, which onSpanClick
            // uses to recognise the tag.
            CharSequence shareTagText = contentView.getText() + getResources().getString(R.string.growth_height_weight_space_1);
            int start = shareTagText.length();
            int end = shareTagText.length() + info.shareTag.length();
            contentView.setBTText(shareTagText + info.shareTag);
            contentView.setVisibility(VISIBLE);
            contentView.setOnClickableSpanListener(this);
            contentView.addClickableSpan(shareTagColor, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE, info.pid);
            BTMovementMethodNoSelection method = BTMovementMethodNoSelection.getInstance();
            // Sets a movement method without text selection, so the share tag span reacts to taps.
            contentView.setup(false);
            contentView.setMovementMethod(method);
        }

        // Detail mode returns here, so the reply list and the thumbnail are neither built nor
        // updated.
        if (isDetailView) {
            hideDetailViews();
            return;
        }

        if (info.replyList != null && !info.replyList.isEmpty()) {
            // The "more" count uses the larger of the two totals, because the loaded reply list
            // may be shorter than the server count.
            setReplyList(Math.max(info.replyListSize, info.replyNum), info.replyList);
            replyContainer.setVisibility(VISIBLE);
        } else {
            replyContainer.setVisibility(GONE);
        }
        // Only sets up the thumbnail view and its size; the bitmap itself arrives through
        // loadResult.
        setDetailItemPhoto(info.fileItemList);

    }

    /**
     * 在详情页设定详情图片
     *
     * @param fileItems
     */
    private void setDetailItemPhoto(List<FileItem> fileItems) {
        // Only the first file is used. If that entry is null, the view is shown without updating
        // thumbItem.
        if (fileItems != null && !fileItems.isEmpty()) {
            thumbView.setVisibility(VISIBLE);
            // Writes the detail picture size onto the FileItem, just as the avatar size is written
            // in setInfo.
            FileItem item = fileItems.get(0);
            if (item != null) {
                thumbItem = item;
                item.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_detail_comment_pic_width);
                item.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_detail_comment_pic_height);
            }
        } else {
            thumbView.setVisibility(GONE);
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void setReplyList(int totalCount, List<CommunityReplyItem> replyList) {
        if (replyContainer == null || replyList == null || replyList.isEmpty()) {
            return;
        }
        // Clears old reply rows so that a recycled view does not pile up rows from an earlier
        // comment.
        replyContainer.removeAllViews();
        boolean hasMore = false;
        // The "more" row appears only when the total is above two. For example, a total of 5 and a
        // list of 3 gives two reply rows plus a "more" row showing 5.
        if (totalCount > 2) {
            hasMore = true;
        }
        int count = Math.min(replyList.size(), 2);
        for (int i = 0; i < count; i++) {
            CommunityReplyItem replyItem = replyList.get(i);
            if (replyItem != null) {
                View view = createReplyView(replyItem);
                if (view != null) {
                    replyContainer.addView(view);
                }
            }
        }

        if (hasMore) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // This local inflated row shadows the moreReplyView field, which is not used here.
            LinearLayout moreReplyView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.community_reply_more, null);
            MonitorTextView textView = (MonitorTextView) moreReplyView.findViewById(R.id.more_reply_tv);
            // Plural string chosen and formatted with totalCount.
            String moreCountText = context.getResources().getQuantityString(R.plurals.str_community_reply_more_tip, totalCount, totalCount);
            textView.setText(moreCountText);
            // Padding is applied only when the "more" row is added; otherwise the container keeps
            // whatever padding it already had.
            replyContainer.setPadding(replyMorePaddingLeft, replyPaddingTop, replyMorePaddingRight, replyPaddingBottom);
            replyContainer.addView(moreReplyView, params);
            moreReplyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (operListener != null) {
                        operListener.onReplyMoreClick(commentId);
                    }
                }
            });
        }
    }

    private View createReplyView(CommunityReplyItem replyItem) {
        if (replyItem == null) {
            return null;
        }
        // Two copies of the space string stand in for an empty sender or recipient name, so the
        // span ranges below still cover real characters.
        String nullTag = "";
        String colon = getResources().getString(R.string.str_space_help);
        nullTag =  colon+colon;
        BTClickSpanTextView replyTv = (BTClickSpanTextView) LayoutInflater.from(context).inflate(R.layout.community_reply_item, null);
        int defaultPadding = getResources().getDimensionPixelSize(R.dimen.community_reply_nomal_padding);
        replyTv.setPadding(0, defaultPadding, 0, defaultPadding);
        String fromName = replyItem.userName;
        String toName = replyItem.userToName;
        String replyTag = getResources().getString(R.string.str_community_reply);
        String colonTag = getResources().getString(R.string.str_community_maohao);
        // The colon is placed before the content, and the whole content is trimmed only when
        // joined below.
        String replyContent = colonTag + replyItem.data;
        if (TextUtils.isEmpty(fromName)) {
            fromName = nullTag;
        }
        if (TextUtils.isEmpty(toName)) {
            toName = nullTag;
        }

        if (!TextUtils.isEmpty(replyContent)) {
            // The recipient span starts after the sender name and the reply word. With sender
            // "Ann", a two-character reply word and recipient "Bo", the spans are 0 to 3 and 5 to
            // 7.
            int fromLength = fromName.length();
            int replyTagLength = fromName.length() + replyTag.length();
            int toLength = toName.length();
            // replyTo of 0 means a plain reply showing "sender: text". Otherwise the row reads
            // "sender reply-word recipient: text", and both names are coloured and clickable with
            // their own uids.
            if (replyItem.replyTo == 0) {
                replyTv.setSpannableString(fromName + replyContent.trim());
                replyTv.setOnClickableSpanListener(this);
                replyTv.addForegroundColorSpan(nameColor, 0, fromLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                replyTv.addClickableSpan(nameColor, 0, fromLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE, replyItem.uid);
            } else {
                replyTv.setSpannableString(fromName + replyTag + toName + replyContent.trim());
                replyTv.setOnClickableSpanListener(this);
                replyTv.addForegroundColorSpan(nameColor, 0, fromLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                replyTv.addClickableSpan(nameColor, 0, fromLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE, replyItem.uid);
                replyTv.addForegroundColorSpan(nameColor, replyTagLength, replyTagLength + toLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                replyTv.addClickableSpan(nameColor, replyTagLength, replyTagLength + toLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE, replyItem.uidTo);
            }
            // A tap on a name span goes to onSpanClick with that user's uid. A tap elsewhere on
            // the row fires ReplyClickListener, and a long press fires ReplyLongClickListener.
            replyTv.setup(true);
            replyTv.setOnClickListener(new ReplyClickListener(replyItem.uid, replyItem.replyId, fromName));
            replyTv.setOnLongClickListener(new ReplyLongClickListener(replyItem.replyId));
            replyTv.setMovementMethod(BTMovementMethod.getInstance());
            replyTv.setHighlightColor(getResources().getColor(R.color.community_reply_name_sel));
            return replyTv;
        }
        return null;
    }

    /**
     * A null bitmap, which is also what failed loads pass, falls back to a default avatar chosen
     * by the gender saved in setInfo.
     */
    public void setAvatar(Bitmap bmp) {
        if (avatarView == null) {
            return;
        }
        if (bmp == null) {
            if (Utils.isMan(gender)) {
                avatarView.setImageResource(R.drawable.ic_relative_default_m);
            } else {
                avatarView.setImageResource(R.drawable.ic_relative_default_f);
            }
        } else {
            avatarView.setImageBitmap(bmp);
        }
    }

    /**
     * A null bitmap shows a fixed plain color instead of a picture.
     */
    public void setThumb(Bitmap bmp) {
        if (thumbView == null) {
            return;
        }
        if (bmp == null) {
            thumbView.setImageDrawable(new ColorDrawable(0xffeeeeee));
        } else {
            thumbView.setImageBitmap(bmp);
        }
    }

    /**
     * Span ids are either the share tag's pid or a user uid. An id that equals pid opens the share
     * URL only when there is one; every other id is sent to onAvatar as a user.
     */
    @Override
    public void onSpanClick(long id) {
        if (operListener != null) {
            if (id == pid && !TextUtils.isEmpty(shareUrl)) {
                operListener.onShareTagClick(shareUrl, logTrackInfo);
            } else {
                operListener.onAvatar(id);
            }
        }

    }

    /**
     * Created for each reply row. The reply prefix string is built from the sender's name once, at
     * creation. commentId is read from the outer view when the row is clicked.
     */
    class ReplyClickListener implements View.OnClickListener {

        private long uid;
        private long replyId;
        private String replyPrefix;

        @SuppressLint("StringFormatInvalid")
        public ReplyClickListener(long uid, long replyId, String userName) {
            // Uses the name as displayed, which is the space placeholder when the sender had no
            // name.
            replyPrefix = getResources().getString(R.string.str_reply_format, userName);
            this.replyId = replyId;
            this.uid = uid;
        }

        @Override
        public void onClick(View view) {
            if (operListener != null) {
                operListener.onReply(uid, replyId, replyPrefix, commentId);
            }
        }

    }

    class ReplyLongClickListener implements View.OnLongClickListener {

        private long replyId;

        public ReplyLongClickListener(long replyId) {
            this.replyId = replyId;
        }

        @Override
        public boolean onLongClick(View view) {
            if (operListener != null) {
                operListener.onLongReplyClick(commentId, replyId);
                // Returns true, which consumes the long press, only when a listener exists.
                return true;
            }
            return false;
        }

    }


    /**
     * A failed load goes through the same path as a null bitmap, so the default avatar or the
     * plain thumbnail appears.
     */
    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap result, int requestTag) {
        if (null != fileItems) {
            for (FileItem fileItem : fileItems) {
                // The first FileItem with a matching tag decides the target. A tag that is not in
                // the list is ignored.
                if (fileItem.requestTag == requestTag) {
                    if (fileItem.isAvatar) {
                        setAvatar(result);
                    } else {
                        setThumb(result);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Intentionally empty: the previous image stays while a request is running.
     */
    @Override
    public void loadPlaceholder(Drawable placeholderDrawable, int requestTag) {

    }

    /**
     * Receives every action from the row. Ids come from the last setInfo, and the like callback
     * gets the requested new state.
     */
    public interface OnCommentOperListener {
        /**
         * 回复评论
         *
         * @param commentId
         * @param replyId
         */
        void onReply(long uid, long replyId, String prefix, long commentId);

        void onAvatar(long uid);

        void onCommentThumbClick(FileItem item, long itemId, String logTrackInfo);

        /**
         * 长按回复
         *
         * @param commentId
         * @param replyId
         */
        void onLongReplyClick(long commentId, long replyId);

        /**
         * 点击更多回复
         *
         * @param commentId
         */
        void onReplyMoreClick(long commentId);


        /**
         * 赞或取消赞评论
         *
         * @param commentId
         * @param isLiked
         */
        void onCommentLiked(long commentId, boolean isLiked, String logTrackInfo);

        /**
         * Called only for the share tag span, with the URL that setInfo stored.
         */
        void onShareTagClick(String url, String logTrackInfo);

    }

}
