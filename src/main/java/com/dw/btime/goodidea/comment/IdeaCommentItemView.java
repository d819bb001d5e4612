/*
 * Renders one CommentItem as a row. setInfo stores the item's ids and like state in fields, then
 * fills the name, time and age, like count, joined text, up to REPLY_NUM reply lines plus a "more"
 * row, and records the first picture. Views are looked up in onFinishInflate, so the view must be
 * inflated from a layout holding those ids before setInfo is called. Taps go through
 * OnCommentOperListener with the commentId and logTrackInfo stored by the last setInfo. Bitmaps
 * arrive later through the targets returned by getAvatar and getThumb. zanPending blocks a second
 * like tap until setInfo brings a new zaning value.
 */
package com.dw.btime.goodidea.comment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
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
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTClickSpanTextView;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;

import java.util.Date;
import java.util.List;

public class IdeaCommentItemView extends LinearLayout implements BTClickSpanTextView.OnClickableSpanListener {

    /**
     * Maximum number of reply lines drawn under a comment; further replies add a "more" row
     * instead.
     */
    public static final int REPLY_NUM = 2;
    private ImageView avatarView;
    private ImageView thumbView;
    private MonitorTextView nameView;
    private TextView timeView;
    private MonitorTextView contentView;

    private LinearLayout replyLayout;
    private TextView  zanCountView;
    private ImageView zanIcon;
    private Animation zanAnim;

    private Context context;

    /**
     * liked, commentId and logTrackInfo come from the last bound CommentItem; the click handlers
     * read these fields, so they refer to the row currently shown.
     */
    private boolean liked = false;
    private long commentId;
    private String logTrackInfo;

    private long userId;
    /**
     * First picture of the bound item, passed to onCommentThumbClick; it is not cleared when a
     * later item has no picture, but the thumb is hidden then.
     */
    private FileItem thumbItem = null;
    /**
     * Author gender from setInfo, used by setAvatar to choose a default image when the bitmap is
     * null.
     */
    private String gender;
    private boolean zanPending = false;

    // 回复评论一行样式
    private int textColor;

    private OnCommentOperListener listener;

    private View lineView;
    private int replyPaddingTop;
    private int replyPaddingBottom;
    private int moreReplyPaddingLeft;
    private int moreReplyPaddingRight;
    /**
     * Padding of replyLayout as inflated, so bindReplies can restore it; without this, a reused
     * row would keep the "more" padding from an earlier comment.
     */
    private int[] replyLayoutPadding;


    public interface OnCommentOperListener {
        public void onAvatar(long userId);
        public void onLongReplyClick(long commentId,long replyId);
        public void onCommentThumbClick(FileItem item,String logTrackInfo);
        public void onReply(long userId, long cid, String info,long commentId);
        public void onCommentLiked(long comId, boolean isLiked, String logTrackInfo);
        public void onReplyMoreClick(long commentId);
    }

    public IdeaCommentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public IdeaCommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IdeaCommentItemView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Resources are read once per view, so bindReplies and createReplyView can use the cached
     * sizes, color and animation.
     */
    private void init(Context context) {
        this.context = context;
        replyPaddingTop = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_padding_top);
        replyPaddingBottom = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_padding_bottom);
        moreReplyPaddingLeft = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_more_padding_left_and_right);
        moreReplyPaddingRight = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_more_padding_left_and_right);
        textColor = getResources().getColor(R.color.community_own_top_text_nor_light);
        zanAnim = AnimationUtils.loadAnimation(context, R.anim.community_zan_anim);
    }

    public void setOnCommentOperListener(OnCommentOperListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws the icon for the current liked value and restarts the animation from its beginning;
     * cancel and clearAnimation drop one that is still running. It then sets zanPending, which
     * ignores further taps until setInfo supplies the item's zaning flag.
     */
    private void playZanAnim() {
        if (zanIcon == null || zanAnim == null) {
            return;
        }
        if (liked) {
            zanIcon.setImageResource(R.drawable.ic_comment_common_praised);
        } else {
            zanIcon.setImageResource(R.drawable.ic_comment_common_praise);
        }
        zanAnim.cancel();
        zanIcon.clearAnimation();
        zanIcon.startAnimation(zanAnim);
        zanPending = true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (ImageView) findViewById(R.id.user_avatar);
        thumbView = (ImageView) findViewById(R.id.thumb);
        nameView = (MonitorTextView) findViewById(R.id.displayName);
        timeView = (TextView) findViewById(R.id.time_tv);
        zanCountView = (TextView) findViewById(R.id.zan_tv);
        zanIcon = (ImageView) findViewById(R.id.zan_iv);
        contentView = (MonitorTextView) findViewById(R.id.content_tv);

        replyLayout = (LinearLayout) findViewById(R.id.replay_view);
        replyLayoutPadding = new int[]{replyLayout.getPaddingLeft(), replyLayout.getPaddingTop(), replyLayout.getPaddingRight(), replyLayout.getPaddingBottom()};
        lineView = findViewById(R.id.line);
        // The listener receives the opposite of the shown state, e.g. liked true sends false; the
        // local liked field is not flipped here.
        findViewById(R.id.btn_zan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(zanPending)
                    return;
                playZanAnim();
                if (listener != null) {
                    listener.onCommentLiked(commentId, !liked, logTrackInfo);
                }
            }
        });
        thumbView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onCommentThumbClick(thumbItem,logTrackInfo);
                }
            }
        });
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    listener.onAvatar(userId);
            }
        });
    }

    private void hideThumbAndReplies() {
        if (thumbView == null || replyLayout == null) {
            return;
        }
        thumbView.setVisibility(GONE);
        replyLayout.setVisibility(GONE);
    }


    /**
     * adjustedSize true hides the thumb and replies; false binds the replies and the first
     * picture.
     */
    public void setInfo(CommentItem data, boolean adjustedSize) {
        if (data != null) {
            // Taking the pending flag from the model means a reused view drops a pending state
            // that belonged to another comment.
            zanPending = data.zaning;
            commentId = data.commentId;
            logTrackInfo = data.logTrackInfo;
            liked = data.liked;
            Date mBirthday = data.mBirthday;
            int mBabyType = data.mBabyType;
            if (data.libUserItem != null) {
                gender = data.libUserItem.gender;
                userId = data.libUserItem.uid;
                if (!TextUtils.isEmpty(data.libUserItem.screenName)) {
                    // When the commenter is the question's asker (uid equals quid), the
                    // str_idea_vector string is appended to the screen name.
                    if (data.uid == data.quid) {
                        nameView.setBTTextSmall(data.libUserItem.screenName + getResources().getString(R.string.str_idea_vector));
                    } else {
                        nameView.setBTTextSmall(data.libUserItem.screenName);
                    }
                } else {
                    nameView.setText("");
                }
                if (data.libUserItem.avatarItem != null) {
                    // The avatar's display size is written onto the model's FileItem itself, not
                    // onto the view.
                    data.libUserItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.answer_detail_comment_list_avatar_width);
                    data.libUserItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.answer_detail_comment_list_avatar_width);
                }
            } else {
                userId = 0;
                nameView.setText("");
            }
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // The time line is timeInfo, then str_space_help, then ageInfo; with no time span only
            // the age is used.
            CharSequence timeInfo = Common.getTimeSpan(context, data.createTime);
            String ageInfo = Utils.getBabyAge(context, mBirthday, data.createTime, mBabyType);
            if (!TextUtils.isEmpty(timeInfo)) {
                ageInfo = timeInfo + this.getResources().getString(R.string.str_space_help) + ageInfo;
            }
            if (!TextUtils.isEmpty(ageInfo)) {
                timeView.setText(ageInfo);
                timeView.setVisibility(VISIBLE);
            } else {
                timeView.setText("");
                // INVISIBLE keeps the line's space, while the empty content view below is set to
                // GONE.
                timeView.setVisibility(INVISIBLE);
            }
            if (liked) {
                zanIcon.setImageResource(R.drawable.ic_comment_common_praised);
            } else {
                zanIcon.setImageResource(R.drawable.ic_comment_common_praise);
            }
            // The count text is shown only for a positive like count.
            if (data.likeNum > 0) {
                BTViewUtils.setViewVisible(zanCountView);
                zanCountView.setText(CommunityUtils.getCommunityFormatNum(getContext(), data.likeNum));
            } else {
                BTViewUtils.setViewGone(zanCountView);
                zanCountView.setText("");
            }

            // Text pieces are joined without separators and trimmed at both ends, e.g. ["Hi ",
            // "there "] gives "Hi there".
            StringBuilder sb = new StringBuilder();
            if (data.contents != null) {
                for (String str : data.contents) {
                    if (!TextUtils.isEmpty(str)) {
                        sb.append(str);
                    }
                }
            }
            if(!TextUtils.isEmpty(sb)){
                contentView.setBTText(sb.toString().trim());
                contentView.setVisibility(VISIBLE);
            }else{
                contentView.setText("");
                contentView.setVisibility(GONE);
            }

            if (adjustedSize) {
                hideThumbAndReplies();
            } else {
                if (data.replyItemList != null && !data.replyItemList.isEmpty()) {//有回复信息存在
                    // The total passed is the larger of the server count and the list size, so the
                    // "more" row still appears when replyNum lags behind the list.
                    bindReplies(Math.max(data.replyNum,data.replyListSize), data.replyItemList, data.quid);
                    replyLayout.setVisibility(VISIBLE);

                } else {
                    replyLayout.setVisibility(GONE);
                }
                // This only records and sizes the picture; the bitmap comes later through the
                // getThumb target.
                setDetailItemPhoto(data.fileItemList);
            }

            // The bottom row has no divider line.
            if (data.isBottom) {
                BTViewUtils.setViewGone(lineView);
            } else {
                BTViewUtils.setViewVisible(lineView);
            }
        }
    }

    /**
     * Shows the thumb for the first FileItem only and sets the comment picture size on it; the
     * bitmap arrives later through setThumb.
     */
    private void setDetailItemPhoto(List<FileItem> fileList) {
        if (fileList == null || fileList.isEmpty()) {
            thumbView.setVisibility(GONE);
            return;
        }
        thumbView.setVisibility(VISIBLE);
        FileItem fileItem = fileList.get(0);
        if (fileItem != null) {
            thumbItem = fileItem;
            fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_detail_comment_pic_width);
            fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_detail_comment_pic_height);
        }
    }

    /**
     * Rows from an earlier binding are removed first, and the inflated padding is restored before
     * deciding on the "more" padding.
     */
    private void bindReplies(int replyTotalCount, List<ReplyItem> items,long quid) {
        if (replyLayout == null || items == null || items.isEmpty()) {
            return;
        }
        replyLayout.removeAllViews();
        replyLayout.setPadding(replyLayoutPadding[0], replyLayoutPadding[1], replyLayoutPadding[2], replyLayoutPadding[3]);
        // For example, replyTotalCount 5 with 2 items shows both lines plus a "more" row whose
        // plural text uses 5; a total of 2 with 2 items shows just the two lines.
        boolean needMore = Math.max(replyTotalCount, items.size()) > REPLY_NUM;
        int viewNum = Math.min(items.size(), REPLY_NUM);
        for (int i = 0; i < viewNum; i++) {
            ReplyItem item = items.get(i);
            if (item != null) {
                View replyView = createReplyView(item,quid);
                if (replyView != null) {
                    replyLayout.addView(replyView);
                }
            }
        }
        if (needMore) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.idea_reply_more, null);
            MonitorTextView tv = (MonitorTextView) moreView.findViewById(R.id.more_reply_tv);
            String string = getResources().getQuantityString(R.plurals.str_community_reply_more_tip, replyTotalCount, replyTotalCount);
            tv.setBTText(string);
            // The "more" row switches replyLayout to its own padding; the reset above restores the
            // inflated padding for comments without it.
            replyLayout.setPadding(moreReplyPaddingLeft, replyPaddingTop,moreReplyPaddingRight ,replyPaddingBottom);
            replyLayout.addView(moreView, lp);

            moreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onReplyMoreClick(commentId);
                    }
                }
            });
        }

    }
    /**
     * Long-press handler for one reply line; it returns true only when a listener took the event,
     * so without one the press is not consumed.
     */
    class ReplyLongClickListener implements OnLongClickListener{
        private long replyId;

        public ReplyLongClickListener(long replyId){
            this.replyId = replyId;
        }
        @Override
        public boolean onLongClick(View view) {
            if(listener != null){
                listener.onLongReplyClick(commentId,replyId);
                    return true;
            }
            return false;
        }

    }

    /**
     * Builds the str_reply_format prompt from the replier's displayed name when created. On a tap,
     * it passes the reply id as the listener's cid argument and the outer commentId last.
     */
    class ReplyClickListener implements OnClickListener {
        private long userId;
        private long replyId;
        private String replyText;

        public ReplyClickListener(long userId, long replyId, String replayUserName) {
            replyText = getResources().getString(R.string.str_reply_format, replayUserName);
            this.replyId = replyId;
            this.userId = userId;
        }

        @Override
        public void onClick(View view) {
            if (listener != null)
                listener.onReply(userId, replyId, replyText,commentId);

        }
    }

    /**
     * Builds one reply line as clickable span text: the replier's name and, for replies to another
     * reply, str_community_reply and the target's name, followed by str_community_maohao and the
     * reply text.
     */
    private View createReplyView(ReplyItem item,long quid) {
        if (item == null) {
            return null;
        }
        String cityName = getResources().getString(R.string.str_space_help);
        BTClickSpanTextView replyView = (BTClickSpanTextView) LayoutInflater.from(context).inflate(R.layout.community_reply_item, null);
        // Names of the question's asker get a literal asker suffix; empty names are replaced below
        // by two copies of str_space_help, so the color spans still have a range.
        String userName = item.uid == quid ? item.userName + "(提问者)" : item.userName;
        String replyToName = item.uidTo == quid ? item.userToName + "(提问者)" : item.userToName;
        String replyString = getResources().getString(R.string.str_community_reply);
        String contentString = getResources().getString(R.string.str_community_maohao) + item.data;
        if (TextUtils.isEmpty(userName)) {
            userName = cityName + cityName;
        }
        if (TextUtils.isEmpty(replyToName)) {
            replyToName = cityName + cityName;
        }
        if (TextUtils.isEmpty(contentString)) {
            return null;
        }

        // Span offsets are taken after the suffix and fallback, e.g. userName "Ann" (3), a
        // replyString of length 2 and replyToName "Bo" color [0,3) and [5,7).
        int indexFirst = userName.length();
        int indexFirstLength = (userName + replyString).length();

        int indexSecond = replyToName.length();
        // replyTo 0 marks a reply to the comment itself, which has one colored name; otherwise the
        // target's name gets a second span.
        if(item.replyTo == 0){//回复评论
            replyView.setSpannableString(userName + contentString.trim());
            replyView.setOnClickableSpanListener(this);
            replyView.addForegroundColorSpan(textColor, 0, indexFirst, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }else{//回复二级评论
            replyView.setSpannableString(userName + replyString + replyToName + contentString.trim());
            replyView.setOnClickableSpanListener(this);
            replyView.addForegroundColorSpan(textColor, 0, indexFirst, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            replyView.addForegroundColorSpan(textColor, indexFirstLength, indexSecond + indexFirstLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        }
        // BTMovementMethod lets taps on spans reach onSpanClick, since this view is registered as
        // the span listener.
        replyView.setup(true);
        // Tapping the line starts a reply to this reply's author; a long press passes the reply id
        // instead.
        replyView.setOnClickListener(new ReplyClickListener(item.uid, item.replyId, userName));
        replyView.setOnLongClickListener(new ReplyLongClickListener(item.replyId));
        replyView.setMovementMethod(BTMovementMethod.getInstance());
        replyView.setHighlightColor(getResources().getColor(R.color.community_reply_name_sel));
        return replyView;
    }

    /**
     * A null bitmap falls back to a gender-based default, using the gender from the last setInfo.
     */
    public void setAvatar(Bitmap bitmap) {
        if (avatarView == null)
            return;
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
     * Kept as a field so each getAvatar call returns the same target, which forwards the loaded
     * bitmap to setAvatar.
     */
    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap resource, int requestId) {
            setAvatar(resource);
        }
    };

    public ITarget<Bitmap> getAvatar() {
        return avatarTarget;
    }

    /**
     * Kept as a field like avatarTarget; it forwards the loaded bitmap to setThumb.
     */
    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap resource, int requestId) {
            setThumb(resource);
        }
    };
    public ITarget<Bitmap> getThumb() {
        return thumbTarget;
    }
    /**
     * A null bitmap shows a solid ColorDrawable placeholder instead of leaving an old image.
     */
    public void setThumb(Bitmap bitmap) {
        if (thumbView == null)
            return;
        if (bitmap == null) {
            thumbView.setImageDrawable(new ColorDrawable(0xffeeeeee));
        } else {
            thumbView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onSpanClick(long userId) {
        if (listener != null)
            listener.onAvatar(userId);
    }
}
