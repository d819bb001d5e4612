/*
 * Renders one comment row (avatar, name, time or age line, like count, text, an optional thumbnail
 * and up to two reply lines with a "more replies" footer) and forwards taps to an
 * OnCommentOperListener. onFinishInflate looks up the child views and attaches the click handlers,
 * so the view must come from layout inflation before setInfo is called. setInfo copies per-row
 * state (commentId, uid, gender, liked, zaning, logTrackInfo) into fields that the click handlers
 * and the default-avatar logic read later. Bitmaps arrive separately: the image loader fills the
 * targets from getAvatar and getThumb, which call setAvatar and setThumb. In simple mode the
 * separator, thumbnail and reply area are hidden.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTClickSpanTextView;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.MonitorTextView;

import java.util.Date;
import java.util.List;

public class TreasuryCommentItemView extends LinearLayout implements BTClickSpanTextView.OnClickableSpanListener {
    private ImageView avatarView;
    private ImageView thumbView;//略缩图
    private ImageView lineView;//列表项底部分隔线
    private MonitorTextView nameView;
    private TextView timeView;
    private TextView likeNumView;
    private ImageView zanView;
    private MonitorTextView contentView;
    private LinearLayout replyLayout;
    private Context context;
    private boolean liked = false;
    private int nameColor;
    /**
     * First file item of the bound comment; the thumbnail click handler passes it to
     * onCommentThumbClick.
     */
    private FileItem thumbItem = null;
    private String gender;
    private long uid;
    /**
     * Blocks repeated like taps while the like animation is pending; playZanAnimation sets it, and
     * in this class it is only cleared when setInfo copies data.zaning.
     */
    private boolean zaning = false;
    private Animation zanAnimation;
    private long commentId;
    private String logTrackInfo;
    private OnCommentOperListener operListener;
    /**
     * The reply paddings are read once in the constructors (left and right share one dimension)
     * and applied to replyLayout only when the "more replies" footer is added.
     */
    private int replyPaddingTop;
    private int replyPaddingBottom;
    private int moreReplyPaddingLeft;
    private int moreReplyPaddingRight;

    /**
     * Every constructor loads the same four reply paddings and then calls init.
     */
    public TreasuryCommentItemView(Context context) {
        super(context);
        replyPaddingTop = getResources().getDimensionPixelSize(
                R.dimen.community_comment_reply_padding_top);
        replyPaddingBottom = getResources().getDimensionPixelSize(
                R.dimen.community_comment_reply_padding_bottom);
        moreReplyPaddingLeft = getResources().getDimensionPixelSize(
                R.dimen.community_comment_reply_more_padding_left_and_right);
        moreReplyPaddingRight = getResources().getDimensionPixelSize(
                R.dimen.community_comment_reply_more_padding_left_and_right);
        init(context);
    }

    public TreasuryCommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        replyPaddingTop = getResources().getDimensionPixelSize(
                R.dimen.community_comment_reply_padding_top);
        replyPaddingBottom = getResources().getDimensionPixelSize(
                R.dimen.community_comment_reply_padding_bottom);
        moreReplyPaddingLeft = getResources().getDimensionPixelSize(
                R.dimen.community_comment_reply_more_padding_left_and_right);
        moreReplyPaddingRight = getResources().getDimensionPixelSize(
                R.dimen.community_comment_reply_more_padding_left_and_right);
        init(context);

    }

    public TreasuryCommentItemView(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        replyPaddingTop = getResources().getDimensionPixelSize(
                R.dimen.community_comment_reply_padding_top);
        replyPaddingBottom = getResources().getDimensionPixelSize(
                R.dimen.community_comment_reply_padding_bottom);
        moreReplyPaddingLeft = getResources().getDimensionPixelSize(
                R.dimen.community_comment_reply_more_padding_left_and_right);
        moreReplyPaddingRight = getResources().getDimensionPixelSize(
                R.dimen.community_comment_reply_more_padding_left_and_right);
        init(context);
    }

    /**
     * Keeps the context for inflating reply views, caches the reply-name span color and loads the
     * like animation once so each tap can restart the same instance.
     */
    private void init(Context context) {
        this.context = context;
        nameColor = this.getResources().getColor(R.color.community_own_top_text_nor_light);
        zanAnimation = AnimationUtils.loadAnimation(context, R.anim.community_zan_anim);
    }

    public void setOnCommentOperListener(OnCommentOperListener operListener) {
        this.operListener = operListener;
    }

    /**
     * Shows the icon for the state the tap will produce (the unliked icon when currently liked,
     * and the reverse) before animating; liked itself is not flipped here and only changes on the
     * next setInfo.
     */
    private void playZanAnimation() {
        if (zanView != null && zanAnimation != null) {
            if (liked) {
                zanView.setImageResource(R.drawable.ic_comment_common_praise);
            } else {
                zanView.setImageResource(R.drawable.ic_comment_common_praised);
            }
            // Cancelling and clearing first makes a repeated start replay from the beginning
            // instead of continuing an earlier run.
            zanAnimation.cancel();
            zanView.clearAnimation();
            zanView.startAnimation(zanAnimation);
            zaning = true;
        }
    }

    /**
     * setInfo uses these views without null checks, so calling it before inflation has finished
     * would throw a NullPointerException.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (ImageView) findViewById(R.id.user_avatar);
        thumbView = (ImageView) findViewById(R.id.thumb);
        lineView = (ImageView) findViewById(R.id.line);
        nameView = (MonitorTextView) findViewById(R.id.displayName);
        timeView = (TextView) this.findViewById(R.id.time_tv);
        likeNumView = (TextView) findViewById(R.id.zan_tv);
        zanView = (ImageView) findViewById(R.id.zan_iv);
        contentView = (MonitorTextView) findViewById(R.id.content_tv);
        replyLayout = (LinearLayout) findViewById(R.id.replay_view);

        findViewById(R.id.btn_zan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an animation is pending the tap is ignored; otherwise the listener
                // receives the requested new state !liked with the row's tracking info.
                if (!zaning) {
                    playZanAnimation();
                    if (operListener != null) {
                        operListener.onCommentLiked(commentId, !liked, logTrackInfo);
                    }
                }
            }
        });

        thumbView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    operListener.onCommentThumbClick(thumbItem, logTrackInfo);
                }
            }
        });

        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    operListener.onAvatar(uid);
                }
            }
        });
    }

    /**
     * If any of the three views is missing, nothing is hidden.
     */
    private void hideDetailViews() {
        if (lineView == null || thumbView == null
                || replyLayout == null) {
            return;
        }
        lineView.setVisibility(GONE);
        thumbView.setVisibility(GONE);
        replyLayout.setVisibility(GONE);
    }

    /**
     * A null data argument leaves the previous row's content and state in place, which matters
     * when views are recycled.
     */
    public void setInfo(TreasuryCommentItem data, boolean simpleItem) {
        if (data == null) {
            return;
        }
        zaning = data.zaning;
        commentId = data.commentId;
        logTrackInfo = data.logTrackInfo;
        liked = data.liked;
        Date babyBirthday = data.babyBirthday;
        int babyType = data.babyType;
        if (data.libUserItem != null) {
            gender = data.libUserItem.gender;
            uid = data.libUserItem.uid;
            if (!TextUtils.isEmpty(data.libUserItem.screenName)) {
                nameView.setBTTextSmall(data.libUserItem.screenName);
            } else {
                nameView.setText("");
            }
            if (data.libUserItem.avatarItem != null) {
                // Writes the head size into the data's avatar item so the image request for it
                // uses that display size.
                data.libUserItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                data.libUserItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }
        } else {
            // Resets the user fields so an avatar tap or the default avatar does not reuse the
            // previous row's user.
            uid = 0;
            gender = null;
            nameView.setText("");
        }
        nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        // With subType 0 the line is the "published at age" prefix plus the age, or empty when
        // there is no age. Otherwise it is the formatted time, the spacer string and the age, and
        // it falls back to the age form when createTime is null. For example, a subType 1 comment
        // with no createTime and a known age shows the prefix and the age.
        String timeText = "";
        String formatTime = data.createTime == null ? "" :
                BTDateUtils.getTimeSpan4(context, data.createTime.getTime());
        String ageText = Utils.getBabyAge(context, babyBirthday, data.createTime, babyType);
        if (data.subType == 0) {
            if (!TextUtils.isEmpty(ageText)) {
                StringBuilder timeLines = new StringBuilder();
                timeLines.append(getResources().getString(R.string.publish_at_age_of_baby_no_blank)).append(ageText);
                timeText = timeLines.toString();
            } else {
                timeText = "";
            }
        } else {
            if (!TextUtils.isEmpty(formatTime)) {
                StringBuilder timeLines = new StringBuilder();
                timeLines.append(formatTime).append(getResources().getString(R.string.str_space_help)).append(ageText);
                timeText = timeLines.toString();
            } else if (!TextUtils.isEmpty(ageText)) {
                StringBuilder timeLines = new StringBuilder();
                timeLines.append(getResources().getString(R.string.publish_at_age_of_baby_no_blank)).append(ageText);
                timeText = timeLines.toString();
            } else {
                timeText = "";
            }
        }
        if (!TextUtils.isEmpty(timeText)) {
            timeView.setText(timeText);
            timeView.setVisibility(VISIBLE);
        } else {
            timeView.setText("");
            // INVISIBLE rather than GONE keeps the line's space in the row.
            timeView.setVisibility(INVISIBLE);
        }

        // For operator accounts the line is prefixed with the commentId and uid and is always
        // shown, even when the time text was empty.
        if (Utils.isOperator()) {
            String timeTextInfo = timeView.getText().toString().trim();
            StringBuilder timeLines = new StringBuilder();
            timeLines.append("commentId : ").append(commentId).append(", uid : ").append(uid).append(", ").append(timeTextInfo);
            timeView.setText(timeLines.toString());
            timeView.setVisibility(VISIBLE);
        }
        if (liked) {
            zanView.setImageResource(R.drawable.ic_comment_common_praised);
        } else {
            zanView.setImageResource(R.drawable.ic_comment_common_praise);
        }
        // The count is shown only when positive, formatted by CommunityUtils; zero or negative
        // hides it.
        if (data.likeNum > 0) {
            BTViewUtils.setViewVisible(likeNumView);
            String likeNum = CommunityUtils.getCommunityFormatNum(getContext(), data.likeNum);
            likeNumView.setText(likeNum);
        } else {
            BTViewUtils.setViewGone(likeNumView);
            likeNumView.setText("");
        }

        // Non-empty content pieces are joined with no separator and the result is trimmed; when
        // nothing remains, the content view is removed from layout.
        StringBuilder builder = new StringBuilder();
        if (data.contents != null) {
            for (String str : data.contents) {
                if (!TextUtils.isEmpty(str)) {
                    builder.append(str);
                }
            }
        }
        if (!TextUtils.isEmpty(builder)) {
            contentView.setBTText(builder.toString().trim());
            contentView.setVisibility(VISIBLE);
        } else {
            contentView.setText("");
            contentView.setVisibility(GONE);
        }

        if (simpleItem) {
            hideDetailViews();
        } else {
            if (data.replyItemList != null && !data.replyItemList.isEmpty()) {
                // The larger of replyNum and the list size is passed as the total, so the footer
                // appears when either exceeds two; for example, replyNum 5 with two loaded replies
                // shows two reply lines and a footer for 5.
                addReplies(Math.max(data.replyNum, data.replyListSize), data.replyItemList);
                replyLayout.setVisibility(VISIBLE);
            } else {
                replyLayout.setVisibility(GONE);
            }
            // Only visibility and display size are set here; the thumbnail bitmap comes later
            // through the getThumb target.
            setDetailItemPhoto(data.fileItemList);
            if (lineView != null) {
                lineView.setVisibility(VISIBLE);
            }
        }
        // The bottom row hides its separator here.
        if (data.isBottom) {
            setLastLineGone();
        }
    }

    /**
     * Only the first file is used. A null first element still shows the thumbnail view but leaves
     * thumbItem unchanged.
     */
    private void setDetailItemPhoto(List<FileItem> fileItemList) {
        if (fileItemList != null && !fileItemList.isEmpty()) {
            thumbView.setVisibility(VISIBLE);
            FileItem fileItem = fileItemList.get(0);
            if (fileItem != null) {
                thumbItem = fileItem;
                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_detail_comment_pic_width);
                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_detail_comment_pic_height);
            }
        } else {
            thumbView.setVisibility(GONE);
        }
    }

    public void setLastLineGone() {
        if (lineView != null) {
            BTViewUtils.setViewGone(lineView);
        }
    }

    /**
     * Previous children are removed on each bind so a recycled row does not keep old replies. At
     * most the first two replies become lines, and null entries or null views are skipped.
     */
    private void addReplies(int totalNum, List<TreasuryReplyItem> replies) {
        if (replyLayout == null || replies == null || replies.isEmpty()) {
            return;
        }
        replyLayout.removeAllViews();
        final int size = replies.size();
        boolean showMoreView = totalNum > 2;
        TreasuryReplyItem replyItem = null;
        final int len = Math.min(size, 2);
        for (int i = 0; i < len; i++) {
            replyItem = replies.get(i);
            if (replyItem != null) {
                View view = createReplyView(replyItem);
                if (view != null) {
                    replyLayout.addView(view);
                }
            }
        }

        if (showMoreView) {
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;

            LinearLayout moreReplyView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.community_reply_more, null);
            MonitorTextView moreReplyTv = (MonitorTextView) moreReplyView.findViewById(R.id.more_reply_tv);
            // The plural form is chosen by totalNum, and totalNum is also the number formatted
            // into the text.
            moreReplyTv.setBTText(getResources().getQuantityString(R.plurals.str_community_reply_more_tip,
                    totalNum, totalNum));
            replyLayout.setPadding(moreReplyPaddingLeft, replyPaddingTop, moreReplyPaddingRight, replyPaddingBottom);
            replyLayout.addView(moreReplyView, params);
            moreReplyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operListener != null) {
                        operListener.onReplyMoreClick(commentId);
                    }
                }
            });
        }
    }

    /**
     * Builds the text as name plus colon and reply, or as name, the reply word, the target name,
     * then colon and reply when replyTo is non-zero. Empty names become two spacer strings so
     * their spans are not zero-length. Span offsets follow from the lengths: with a
     * three-character name and a reply word of length r, the author span is [0,3) and the target
     * span starts at 3+r and runs for the target name's length.
     */
    private View createReplyView(TreasuryReplyItem replyItem) {
        if (replyItem == null) {
            return null;
        }
        String space = getResources().getString(R.string.str_space_help);
        BTClickSpanTextView moreTv = (BTClickSpanTextView) LayoutInflater.from(context).inflate(R.layout.community_reply_item, null);
        String name = replyItem.userName;
        String nameTo = replyItem.userToName;
        String reply = getResources().getString(R.string.str_community_reply);
        String data = getResources().getString(R.string.str_community_maohao) + (replyItem.data == null ? "" : replyItem.data);
        if (TextUtils.isEmpty(name)) {
            name = space + space;
        }
        if (TextUtils.isEmpty(nameTo)) {
            nameTo = space + space;
        }
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        int start1 = 0;
        int end1 = name.length();
        int start0 = end1 + reply.length();
        int end0 = start0 + nameTo.length();
        // When replyTo is 0, only the author name is colored and clickable; otherwise the target
        // name also gets a span carrying uidTo.
        if (replyItem.replyTo == 0) {
            moreTv.setSpannableString(name + data.trim());
            moreTv.setOnClickableSpanListener(this);
            moreTv.addForegroundColorSpan(nameColor, start1, end1, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            moreTv.addClickableSpan(nameColor, start1, end1, SpannableString.SPAN_INCLUSIVE_INCLUSIVE, replyItem.uid);
        } else {
            moreTv.setSpannableString(name + reply + nameTo + data.trim());
            moreTv.setOnClickableSpanListener(this);
            moreTv.addForegroundColorSpan(nameColor, start1, end1, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            moreTv.addClickableSpan(nameColor, start1, end1, SpannableString.SPAN_INCLUSIVE_INCLUSIVE, replyItem.uid);
            moreTv.addForegroundColorSpan(nameColor, start0, end0, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            moreTv.addClickableSpan(nameColor, start0, end0, SpannableString.SPAN_INCLUSIVE_INCLUSIVE, replyItem.uidTo);
        }
        // Span clicks call onSpanClick with the span's uid; a tap elsewhere on the line goes to
        // ReplyClickListener and a long press to ReplyLongClickListener.
        moreTv.setup(true);
        moreTv.setOnClickListener(new ReplyClickListener(replyItem.uid, replyItem.replyId, name));
        moreTv.setOnLongClickListener(new ReplyLongClickListener(replyItem.replyId));
        moreTv.setMovementMethod(BTMovementMethod.getInstance());
        moreTv.setHighlightColor(getResources().getColor(R.color.community_reply_name_sel));
        return moreTv;
    }

    public ITarget<Bitmap> getAvatar() {
        return avatarTarget;
    }

    /**
     * Image-loader callback that ignores the load state and forwards the bitmap to setAvatar.
     */
    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap result, int state) {
            applyAvatar(result, state);
        }

        public void applyAvatar(Bitmap bitmap, int state) {
            setAvatar(bitmap);
        }
    };

    /**
     * Image-loader callback that forwards the bitmap to setThumb, ignoring the state.
     */
    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap result, int state) {
            applyThumb(result, state);
        }

        public void applyThumb(Bitmap bitmap, int state) {
            setThumb(bitmap);
        }
    };

    public ITarget<Bitmap> getThumb() {
        return thumbTarget;
    }

    /**
     * A null bitmap shows the male default when Utils.isMan accepts the gender from the last
     * setInfo, otherwise the female default.
     */
    public void setAvatar(Bitmap bitmap) {
        if (avatarView == null) {
            return;
        }
        if (bitmap == null) {
            if (Utils.isMan(gender)) {
                avatarView.setImageResource(R.drawable.ic_relative_default_m);
            } else {
                avatarView.setImageResource(R.drawable.ic_relative_default_f);
            }
        } else {
            avatarView.setImageBitmap(bitmap);
        }
    }

    /**
     * A null bitmap shows a solid color placeholder instead of leaving the previous image.
     */
    public void setThumb(Bitmap bitmap) {
        if (thumbView == null) {
            return;
        }
        if (bitmap == null) {
            Drawable d = new ColorDrawable(0xffeeeeee);
            thumbView.setImageDrawable(d);
        } else {
            thumbView.setImageBitmap(bitmap);
        }
    }

    /**
     * Name spans in reply lines route to onAvatar with the span's uid.
     */
    @Override
    public void onSpanClick(long uid) {
        if (operListener != null) {
            operListener.onAvatar(uid);
        }
    }

    /**
     * Captures the reply author, the reply id and the prebuilt "reply to" prompt, which may
     * contain the spacer placeholder when the author name was empty. commentId is read from the
     * outer view at click time, so it reflects the comment most recently bound.
     */
    class ReplyClickListener implements View.OnClickListener {
        private String replyText;
        private long replyId;
        private long uid;

        public ReplyClickListener(long uid, long replyId, String name) {
            String nameText = getResources().getString(R.string.str_reply_format, name);
            this.replyText = nameText;
            this.replyId = replyId;
            this.uid = uid;
        }

        @Override
        public void onClick(View v) {
            if (operListener != null) {
                operListener.onReply(uid, replyId, replyText, commentId);
            }
        }
    }

    class ReplyLongClickListener implements View.OnLongClickListener {
        private long replyId;

        public ReplyLongClickListener(long replyId) {
            this.replyId = replyId;
        }

        /**
         * Returns true, consuming the long press, only when a listener exists; otherwise false
         * lets normal handling continue.
         */
        @Override
        public boolean onLongClick(View v) {
            if (operListener != null) {
                operListener.onLongReplyClick(commentId, replyId);
                return true;
            }
            return false;
        }
    }

    /**
     * Callbacks for row interactions; onCommentLiked receives the requested new like state, not
     * the current one.
     */
    public interface OnCommentOperListener {
        void onCommentThumbClick(FileItem item, String logTrackInfo);

        void onCommentLiked(long commentId, boolean like, String logTrackInfo);

        void onAvatar(long uid);

        void onReply(long uid, long replyId, String nameText, long commentId);

        void onLongReplyClick(long commentId, long replyId);

        void onReplyMoreClick(long commentId);
    }
}
