/*
 * Renders one community video post as a list row: author header, a time and baby-age line, post
 * text with an optional share tag and post tags, a 16:9 video thumbnail, and a like/comment/share
 * bar. onFinishInflate looks up the child views and attaches click handlers once. setInfo then
 * copies the post's ids, tracking data and like state into fields that those handlers read, so
 * every tap reports the most recently bound post. Bitmaps arrive through the ITarget callbacks and
 * are matched by requestTag against the file list that setInfo stored. Most taps log an ad-monitor
 * event and forward to CommunityPostItemView.OnOperListener, while video taps go to
 * OnItemVideoClickListener.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.AdMonitor;
import com.dw.btime.R;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CommunityMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTClickSpanTextView;
import com.dw.btime.view.BTMovementMethodNoSelection;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;

import java.util.Date;
import java.util.List;

/**
 * Implements ITarget<Bitmap> so the image loader can hand back avatar and thumbnail bitmaps, and
 * both span listener interfaces so share-tag and post-tag clicks inside contentView come back to
 * this view.
 */
public class CommunityPostVideoItemView extends LinearLayout implements ITarget<Bitmap>, BTClickSpanTextView.OnClickableSpanListener, BTClickSpanTextView.OnNewClickableSpanListener {
    /**
     * Text size passed to BTViewUtils.measureTextViewHeight in checkFullText; the measured height
     * is divided by the post's singleLineHeight to estimate the line count.
     */
    public static final int CONTENT_TV_SIZE = 15;

    private Context context;
    private ImageView avatarView;
    private TextView followButton;
    private MonitorTextView displayNameView;
    private TextView timeView;
    private BTClickSpanTextView contentView;
    private TextView allTopicView;
    private ImageView overlayView;
    private ImageView videoThumbView;
    private ImageView videoPlayView;
    private TextView zanCountView;
    private ImageView zanIconView;
    private TextView commentCountView;
    private TextView shareCountView;
    private View operBar;
    private View zanButton;
    private View commentButton;
    private View shareButton;

    /**
     * The fields from here to fileItems are overwritten on each setInfo call and read later by the
     * click handlers, so a tap always uses the values of the post bound last.
     */
    private long postId;
    private long cid;
    private long userId;
    /**
     * Follow taps act only while relation is 0; setInfo resets it to 0 when the post has no
     * userItem.
     */
    private int relation = 0;
    private String gender;
    private String shareUrl;
    private String logTrackInfo;
    /**
     * Handed to AdMonitor.addMonitorLog on each tracked tap.
     */
    private List<AdTrackApi> adTrackApiList;
    /**
     * Holds the post's full file list so loadResult can find which item a finished image request
     * belongs to.
     */
    private List<FileItem> fileItems;

    private boolean fullTextShown = false;

    /**
     * Set to null after its first inflation, which is how inflateIdentification knows the
     * identification views already exist.
     */
    private ViewStub identificationStub;
    private View identificationView;
    private ImageView identificationThumb;
    private MonitorTextView identificationDesc;


    /**
     * Video taps are ignored while this is null.
     */
    private FileItem videoItem;

    private OnItemVideoClickListener videoClickListener;
    private CommunityPostItemView.OnOperListener operListener;

    /**
     * Set by playZanAnimation and reset only from postItem.zaning when setInfo binds a post, so
     * the zan button sends onLike at most once per bind, and not at all if the item arrives with
     * zaning already true.
     */
    private boolean zanned = false;
    /**
     * Like state of the bound post; onLike receives !liked as the requested new state.
     */
    private boolean liked;
    /**
     * True when the post's commentNum is zero or less; passed to onComment.
     */
    private boolean noComment;
    private Animation zanAnimation;


    /**
     * Screen width in pixels read at construction; used as the measuring width in checkFullText.
     */
    private int screenWidth = getResources().getDisplayMetrics().widthPixels;
    private int tagColor;

    /**
     * The only constructor takes an AttributeSet, so the view is built by layout inflation. The
     * tag color and like animation are loaded once here and reused for every bound post.
     */
    public CommunityPostVideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        this.context = context;
        tagColor = getResources().getColor(R.color.community_share_tag);
        this.zanAnimation = AnimationUtils.loadAnimation(context, R.anim.community_zan_anim);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        identificationStub = findViewById(R.id.vs_community_post_identification);
        operBar = findViewById(R.id.oper_bar);
        // operBar must be assigned first; otherwise initOperBar returns early and leaves the zan,
        // comment and share views null, and setInfo dereferences them.
        initOperBar();

        avatarView = findViewById(R.id.user_avatar);
        followButton = findViewById(R.id.btn_follow);
        displayNameView = findViewById(R.id.displayName);
        timeView = findViewById(R.id.time_tv);
        contentView = findViewById(R.id.content_tv);
        allTopicView = findViewById(R.id.all_tv);
        videoThumbView = findViewById(R.id.iv_community_post_video);
        videoPlayView = findViewById(R.id.iv_community_post_video_play);

        // A tap on the text body opens the post; taps on spans inside it are routed to the
        // onSpanClick methods through the movement method that setInfo installs.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    AdMonitor.addMonitorLog(context, adTrackApiList, 2);
                    operListener.onContentClick(postId, logTrackInfo);
                }
            }
        });

        // The "all text" link reports through onAllTopicClick; unlike the other handlers, it logs
        // the monitor event after forwarding.
        allTopicView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    operListener.onAllTopicClick(postId, logTrackInfo);
                    AdMonitor.addMonitorLog(context, adTrackApiList, 2);
                }
            }
        });

        // The avatar and the display name both lead to the author's page through onAvatarClick
        // with the bound userId.
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    AdMonitor.addMonitorLog(context, adTrackApiList, 2);
                    operListener.onAvatarClick(userId);
                }
            }
        });
        displayNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    AdMonitor.addMonitorLog(context, adTrackApiList, 2);
                    operListener.onAvatarClick(userId);
                }
            }
        });
        // The thumbnail and the play icon behave the same way; neither logs a monitor event.
        videoThumbView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoClickListener != null && videoItem != null) {
                    videoClickListener.onItemVideoClick(videoItem, logTrackInfo);
                }
            }
        });

        videoPlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoClickListener != null && videoItem != null) {
                    videoClickListener.onItemVideoClick(videoItem, logTrackInfo);
                }
            }
        });

    }

    /**
     * setInfo attaches this listener only when relation is 0. The relation check is repeated at
     * click time, so a tap after a rebind to a followed author does nothing.
     */
    private View.OnClickListener followListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (relation == 0 && operListener != null) {
                operListener.onFollow(userId, postId, logTrackInfo);
            }
        }
    };


    /**
     * Chooses the icon for the state the tap requests: if liked is true it shows the unliked icon,
     * and if false it shows the liked one. Cancelling and clearing first lets a repeated start
     * replay the animation from its beginning.
     */
    private void playZanAnimation() {
        if (zanIconView != null && zanAnimation != null) {
            if (liked) {
                zanIconView.setImageResource(R.drawable.ic_community_item_like);
            } else {
                zanIconView.setImageResource(R.drawable.ic_community_item_liked);
            }
            zanAnimation.cancel();
            zanIconView.clearAnimation();
            zanIconView.startAnimation(zanAnimation);
            zanned = true;
        }
    }

    public void setOnOperListener(CommunityPostItemView.OnOperListener listener) {
        this.operListener = listener;
    }

    public void setOnVideoClickListener(OnItemVideoClickListener listener) {
        this.videoClickListener = listener;
    }

    /**
     * Finds the operation bar's buttons and count views inside operBar and wires them; setInfo
     * later enables or disables the same three buttons.
     */
    private void initOperBar() {
        if (operBar == null) {
            return;
        }

        zanButton = operBar.findViewById(R.id.btn_zan);
        zanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation plays even with no operListener, but onLike is sent only when one
                // is set. Example: with liked false, the icon turns to liked and onLike(cid,
                // postId, true, logTrackInfo) is sent.
                if (!zanned) {
                    playZanAnimation();
                    if (operListener != null) {
                        AdMonitor.addMonitorLog(context, adTrackApiList, 2);
                        operListener.onLike(cid, postId, !liked, logTrackInfo);
                    }
                }
            }
        });
        commentButton = operBar.findViewById(R.id.btn_comment);
        commentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    AdMonitor.addMonitorLog(context, adTrackApiList, 2);
                    operListener.onComment(postId, noComment, logTrackInfo);
                }
            }
        });

        shareButton = operBar.findViewById(R.id.btn_share);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    AdMonitor.addMonitorLog(context, adTrackApiList, 2);
                    operListener.onMoreClick(cid, postId);
                }
            }
        });

        shareCountView = operBar.findViewById(R.id.share_tv);
        zanCountView = operBar.findViewById(R.id.zan_tv);
        zanIconView = operBar.findViewById(R.id.zan_iv);
        commentCountView = operBar.findViewById(R.id.comment_tv);
    }

    private void setOperBarVisible(boolean visible) {
        if (operBar == null) {
            return;
        }
        if (visible) {
            BTViewUtils.setViewVisible(operBar);
        } else {
            BTViewUtils.setViewGone(operBar);
        }
    }

    /**
     * Binds one post to this recycled row. The identification banner is updated first, even for a
     * null post; a null post changes nothing else. isOverlayInCurrent shows the overlay and hides
     * the operation bar, editing only hides the bar, and showFollow allows the follow button for
     * other users.
     */
    public void setInfo(final CommunityPostItem postItem, boolean isOverlayInCurrent, boolean editing, boolean showFollow) {
        setPostIdentification(postItem);
        if (postItem != null) {
            fileItems = postItem.getAllFileList();
            if (isOverlayInCurrent) {
                BTViewUtils.setViewVisible(overlayView);
                setOperBarVisible(false);
            } else if (editing) {
                BTViewUtils.setViewGone(overlayView);
                setOperBarVisible(false);
            } else {
                BTViewUtils.setViewGone(overlayView);
                setOperBarVisible(true);
            }

            // Copying zaning restores the per-bind guard that the zan button checks.
            zanned = postItem.zaning;
            this.cid = postItem.cid;
            this.logTrackInfo = postItem.logTrackInfo;
            this.adTrackApiList = postItem.adTrackApiList;
            this.postId = postItem.pid;
            this.userId = postItem.uid;
            this.shareUrl = postItem.shareBTUrl;
            this.liked = postItem.isLiked;
            this.noComment = postItem.commentNum <= 0;

            String displayName = null;

            Date postBabyBirthDay = postItem.postBabyBirthDay;
            int babyType = postItem.postBabyType;

            if (postItem.userItem != null) {
                gender = postItem.userItem.gender;
                displayName = postItem.userItem.displayName;
                relation = postItem.userItem.relation;

                if (postItem.userItem.avatarItem != null) {
                    // The avatar item is marked as a square avatar and given the avatar dimens as
                    // its display size before any load request is made with it.
                    postItem.userItem.avatarItem.isAvatar = true;
                    postItem.userItem.avatarItem.isSquare = true;
                    postItem.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_user_avatar_width);
                    postItem.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_user_avatar_height);
                }

                // Level 201 shows the brand drawable, any other positive level shows the renzheng
                // drawable, and zero or below clears the drawable. Clearing is needed because the
                // view is reused for other posts.
                if (postItem.userItem.level == 201) {
                    displayNameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.ic_community_brand), null);
                } else if (postItem.userItem.level > 0) {
                    displayNameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.ic_community_renzheng), null);
                } else {
                    displayNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

            } else {
                // With no user data the follow button will be treated as "not following".
                relation = 0;
                displayNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            if (!TextUtils.isEmpty(displayName)) {
                displayNameView.setBTTextSmall(displayName);
                displayNameView.setVisibility(View.VISIBLE);
            } else {
                displayNameView.setText("");
                // INVISIBLE keeps the name's space in the header layout, unlike GONE.
                displayNameView.setVisibility(View.INVISIBLE);
            }

            CharSequence timeSpan = Common.getTimeSpan(context, postItem.createTime);
            String babyAge = null;
            babyAge = Utils.getBabyAge(context, postBabyBirthDay, postItem.createTime, babyType);
            // isBuild is true when the birthday or createTime is missing, or when babyType is not
            // 1 and the birthday is not after createTime. It only picks which English prefix is
            // added below.
            boolean isBuild = false;
            if (postBabyBirthDay == null || postItem.createTime == null ||
                    (babyType != 1 && postBabyBirthDay.getTime() <= postItem.createTime.getTime())) {
                isBuild = true;
            }
            if (Config.isEnglish() && !TextUtils.isEmpty(babyAge)) {
                if (isBuild) {
                    babyAge = "  " + getResources().getString(R.string.str_community_english_baby) + babyAge;
                } else {
                    babyAge = "  " + babyAge;
                }
            }

            // When the post shows its time, the time span and a spacing string are placed before
            // the age; otherwise trim removes the two leading spaces added for English.
            if (!TextUtils.isEmpty(timeSpan)) {
                if (postItem.isCommunityShowTime) {
                    babyAge = timeSpan + getResources().getString(R.string.str_space_help) + babyAge;
                } else {
                    babyAge = babyAge.trim();
                }
            }

            // Operated posts are prefixed with the operation tag that CommunityMgr holds for this
            // cid.
            if (postItem.isOperate) {
                babyAge = BTEngine.singleton().getCommunityMgr().getOperTag(this.cid) + ", " + babyAge;
            }


            if (!TextUtils.isEmpty(babyAge)) {
                // The text is set only when it differs from what the recycled view already shows,
                // which avoids a needless relayout.
                if (!TextUtils.equals(timeView.getText(), babyAge)) {
                    timeView.setText(babyAge);
                    BTViewUtils.setViewVisible(timeView);
                }
            } else {
                timeView.setText("");
                BTViewUtils.setViewInVisible(timeView);
            }

            // When Utils.isOperator() is true, the line is forced visible and prefixed with the
            // pid and uid.
            if (Utils.isOperator()) {
                BTViewUtils.setViewVisible(timeView);
                String str = timeView.getText().toString();
                timeView.setText("pid : " + postId + ", uid : " + userId + "#" + str);
            }
            // The "all text" link is hidden and the previous post's spans are cleared first; the
            // branches below show only what this post needs.
            BTViewUtils.setViewGone(allTopicView);
            contentView.resetSpannableString();
            // Overlay and operated posts always show the whole text, with no line limit and no
            // "all text" link.
            if (isOverlayInCurrent || postItem.isOperate) {
                contentView.setMaxLines(Integer.MAX_VALUE);
                if (!TextUtils.isEmpty(postItem.charSequence)) {
                    if (!TextUtils.isEmpty(postItem.shareTag)) {
                        // Span offsets for text + separator + tag. Example: 10 characters of text,
                        // a 2-character separator and a 4-character tag give loc1 10, loc2 12,
                        // loc3 16. The image span covers 10–12, the tag is colored over 12–16, and
                        // one clickable span over 10–16 carries the pid to onSpanClick(long).
                        int loc1 = postItem.charSequence.length();
                        int loc2 = (postItem.charSequence + getResources().getString(R.string.str_community_share_tag)).length();
                        int loc3 = (postItem.charSequence + getResources().getString(R.string.str_community_share_tag) + postItem.shareTag).length();

                        contentView.setBTText(postItem.charSequence + getResources().getString(R.string.str_community_share_tag) + postItem.shareTag);
                        contentView.setOnClickableSpanListener(this);
                        contentView.addImageSpan(R.drawable.ic_community_share_tag, loc1, loc2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        contentView.addForegroundColorSpan(tagColor, loc2, loc3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        contentView.addClickableSpan(tagColor, loc1, loc3, Spanned.SPAN_INCLUSIVE_INCLUSIVE, postItem.pid);

                        // The result of matchPostTags is ignored here because setup and the
                        // movement method are needed anyway for the share-tag spans.
                        CommunityMgr.matchPostTags(contentView, postItem, tagColor);
                        contentView.setup(false);
                        BTMovementMethodNoSelection movementMethod = BTMovementMethodNoSelection.getInstance();
                        contentView.setMovementMethod(movementMethod);
                    } else {
                        contentView.setText(postItem.charSequence);
                        // Without a share tag, spans and the no-selection movement method are set
                        // up only when matchPostTags reports tags in the text.
                        if (CommunityMgr.matchPostTags(contentView, postItem, tagColor)) {
                            contentView.setup(false);
                            BTMovementMethodNoSelection movementMethod = BTMovementMethodNoSelection.getInstance();
                            contentView.setMovementMethod(movementMethod);
                        }
                    }
                    BTViewUtils.setViewVisible(contentView);
                    contentView.setOnNewClickableSpanListener(this);
                } else {
                    contentView.setText("");
                    contentView.setVisibility(View.GONE);
                }
            } else {
                // Before the first measurement the text is left unlimited so checkFullText sees
                // every line. Later binds reuse the cached canFullText: five lines with the "all
                // text" link, or five lines without it.
                if (!postItem.isInited) {
                    contentView.setMaxLines(Integer.MAX_VALUE);
                } else if (postItem.canFullText) {
                    contentView.setMaxLines(5);
                    allTopicView.setText(R.string.str_community_all_text);
                    BTViewUtils.setViewVisible(allTopicView);
                } else {
                    contentView.setMaxLines(5);
                    BTViewUtils.setViewGone(allTopicView);
                }
                if (!TextUtils.isEmpty(postItem.charSequence)) {
                    // A post that can expand shows its plain text only; the share tag is appended
                    // only to posts short enough to show in full.
                    if (postItem.canFullText || TextUtils.isEmpty(postItem.shareTag)) {
                        contentView.setText(postItem.charSequence);
                        if (CommunityMgr.matchPostTags(contentView, postItem, tagColor)) {
                            contentView.setup(false);
                            BTMovementMethodNoSelection movementMethod = BTMovementMethodNoSelection.getInstance();
                            contentView.setMovementMethod(movementMethod);
                        }
                    } else {
                        int loc1 = postItem.charSequence.length();
                        int loc2 = (postItem.charSequence + getResources().getString(R.string.str_community_share_tag)).length();
                        int loc3 = (postItem.charSequence + getResources().getString(R.string.str_community_share_tag) + postItem.shareTag).length();

                        contentView.setBTText(postItem.charSequence + getResources().getString(R.string.str_community_share_tag) + postItem.shareTag);
                        contentView.setOnClickableSpanListener(this);
                        contentView.addImageSpan(R.drawable.ic_community_share_tag, loc1, loc2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        contentView.addForegroundColorSpan(tagColor, loc2, loc3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        contentView.addClickableSpan(tagColor, loc1, loc3, Spanned.SPAN_INCLUSIVE_INCLUSIVE, postItem.pid);

                        CommunityMgr.matchPostTags(contentView, postItem, tagColor);
                        contentView.setup(false);
                        BTMovementMethodNoSelection movementMethod = BTMovementMethodNoSelection.getInstance();
                        contentView.setMovementMethod(movementMethod);
                    }
                    // checkFullText runs only while isInited is false, so the line count is worked
                    // out once per post rather than on every rebind.
                    if (!postItem.isInited) {
                        checkFullText(postItem);
                    }
                    contentView.setOnNewClickableSpanListener(this);
                    BTViewUtils.setViewVisible(contentView);
                } else {
                    contentView.setText("");
                    BTViewUtils.setViewGone(contentView);
                    BTViewUtils.setViewGone(allTopicView);
                }
            }

            this.videoItem = postItem.mVideoItem;
            // fileData is parsed from gsonData on first use and kept on the item, so later binds
            // skip parsing; local items use the local-file parser.
            if (videoItem != null && videoItem.fileData == null && !TextUtils.isEmpty(videoItem.gsonData)) {
                if (videoItem.local) {
                    videoItem.fileData = FileDataUtils.createLocalFileData(videoItem.gsonData);
                } else {
                    videoItem.fileData = FileDataUtils.createFileData(videoItem.gsonData);
                }
            }
            FileItem t;
            if (postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
                t = postItem.fileItemList.get(0);
                if (t != null) {
                    // The first file is sized to the screen width less twice the side padding,
                    // with a 16:9 height. Example: a 1080 px screen and 30 px padding give 1020 ×
                    // 573, since 1020 × 9 / 16 = 573.75 is truncated by the int cast.
                    t.displayWidth = ScreenUtils.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.topic_tag_detail_padding_left_right) * 2;
                    t.displayHeight = (int) (t.displayWidth * 9.0f / 16);
                }
            } else {
                t = null;
            }
            // When the post has no files, null is passed for the thumbnail's size.
            FileDataUtils.adjustViewSizeWithFileItem(videoThumbView, t);

            // Local or operated posts get grey icons and text and disabled buttons. Other posts
            // get normal icons, with the zan icon following isLiked, and enabled buttons. Both
            // branches set every field, so no state leaks from the previous post.
            if (CommunityMgr.isLocal(postItem.localState) || postItem.isOperate) {
                zanIconView.setImageResource(R.drawable.ic_community_item_like_disable);
                shareCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_community_item_share_disable), null, null, null);
                commentCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_community_item_comment_disable), null, null, null);
                zanCountView.setTextColor(0xffc8c8c8);
                commentCountView.setTextColor(0xffc8c8c8);
                shareCountView.setTextColor(0xffc8c8c8);
                zanButton.setEnabled(false);
                commentButton.setEnabled(false);
                shareButton.setEnabled(false);
            } else {
                if (postItem.isLiked) {
                    zanIconView.setImageResource(R.drawable.ic_community_item_liked);
                } else {
                    zanIconView.setImageResource(R.drawable.ic_community_item_like);
                }
                shareCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_community_item_share), null, null, null);
                commentCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_community_item_comment), null, null, null);
                zanCountView.setTextColor(getResources().getColor(R.color.black2));
                commentCountView.setTextColor(getResources().getColor(R.color.black2));
                shareCountView.setTextColor(getResources().getColor(R.color.black2));
                zanButton.setEnabled(true);
                commentButton.setEnabled(true);
                shareButton.setEnabled(true);
            }

            // A positive count is formatted by CommunityUtils; zero shows the label. If a resource
            // is missing the exception is printed and the previous text stays.
            if (postItem.likeNum > 0) {
                try {
                    zanCountView.setText(CommunityUtils.getCommunityFormatNum(getContext(), postItem.likeNum));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                zanCountView.setText(R.string.str_community_zan);
            }

            // The comment count adds comments and replies together.
            long num = postItem.commentNum + postItem.replyNum;
            if (num > 0) {
                commentCountView.setText(CommunityUtils.getCommunityFormatNum(getContext(), num));
            } else {
                commentCountView.setText(R.string.str_community_detail_comment);
            }

            // The button is offered only for other users' posts and only when showFollow is true.
            // Relation 0 gives a clickable follow button; 1 and 2 give the same inert "followed"
            // look, hidden when isRefresh is set.
            if (userId != BTEngine.singleton().getUserMgr().getUID() && showFollow) {
                if (relation == 0) {
                    followButton.setVisibility(View.VISIBLE);
                    followButton.setOnClickListener(followListener);
                    followButton.setClickable(true);
                    followButton.setText(R.string.str_community_follow);
                    followButton.setBackgroundResource(R.drawable.bg_community_unfollow);
                    followButton.setTextColor(getResources().getColor(R.color.G4));
                } else if (relation == 1) {
                    followButton.setVisibility(postItem.isRefresh ? View.GONE : View.VISIBLE);
                    followButton.setOnClickListener(null);
                    followButton.setClickable(false);
                    followButton.setText(R.string.str_community_followed);
                    followButton.setBackgroundResource(R.drawable.bg_community_followed);
                    followButton.setTextColor(getResources().getColor(R.color.G4));
                } else if (relation == 2) {
                    followButton.setVisibility(postItem.isRefresh ? View.GONE : View.VISIBLE);
                    followButton.setOnClickListener(null);
                    followButton.setClickable(false);
                    followButton.setText(R.string.str_community_followed);
                    followButton.setBackgroundResource(R.drawable.bg_community_followed);
                    followButton.setTextColor(getResources().getColor(R.color.G4));
                }
            } else {
                followButton.setVisibility(View.GONE);
                followButton.setOnClickListener(null);
            }

        }
    }

    public void hidePostIdentification() {
        BTViewUtils.setViewGone(identificationView);
    }

    public void showPostIdentification() {
        BTViewUtils.setViewVisible(identificationView);
    }

    /**
     * Shows the banner only when the post has a mark title or a mark icon, inflating it on first
     * need.
     */
    public void setPostIdentification(CommunityPostItem postItem) {
        if (postItem == null) {
            hidePostIdentification();
            return;
        }
        if (TextUtils.isEmpty(postItem.mMarkTitle) && postItem.mMarkIcon == null) {
            hidePostIdentification();
            return;
        }
        inflateIdentification();
        showPostIdentification();

        if (identificationDesc != null) {
            // Defaults to black; an unparsable mark color is caught and black is kept.
            int color = 0xff000000;
            if (!TextUtils.isEmpty(postItem.mMarkColor)) {
                try {
                    color = Color.parseColor(postItem.mMarkColor);
                } catch (Exception e) {
                }
            }
            identificationDesc.setTextColor(color);
            identificationDesc.setText(postItem.mMarkTitle);
        }
        // This only sets the icon's visibility; no image is loaded here, and callers reach the
        // view through getPostIdThumbView.
        if (postItem.mMarkIcon == null) {
            BTViewUtils.setViewGone(identificationThumb);
        } else {
            BTViewUtils.setViewVisible(identificationThumb);
        }
    }

    /**
     * A ViewStub can be inflated only once, so the stub reference is dropped after inflating and
     * later calls keep the views already found.
     */
    private void inflateIdentification() {
        if (identificationStub != null) {
            identificationView = identificationStub.inflate();
            identificationStub = null;
            identificationThumb = identificationView.findViewById(R.id.img_post_identification_thumb);
            identificationDesc = identificationView.findViewById(R.id.tv_post_identification_des);
        }
    }

    public ImageView getPostIdThumbView() {
        return identificationThumb;
    }

    /**
     * Decides whether the text needs collapsing to five lines with an "all text" link, and caches
     * the answer in canFullText. With a known singleLineHeight it measures the text off-screen, so
     * a 40 px line and a 240 px height give 6, which is more than 5 and collapses; 200 px gives
     * exactly 5 and stays full. Without one it waits for layout and reads the real line count.
     */
    private void checkFullText(final CommunityPostItem postItem) {
        if (contentView == null || allTopicView == null) {
            return;
        }

        if (postItem.singleLineHeight > 0) {
            String text = contentView.getText().toString();
            int height = BTViewUtils.measureTextViewHeight(context, text, CONTENT_TV_SIZE, screenWidth);
            if (height / (float) postItem.singleLineHeight > 5) {
                fullTextShown = false;
                contentView.setMaxLines(5);
                allTopicView.setVisibility(View.VISIBLE);
                postItem.canFullText = true;
            } else {
                fullTextShown = true;
                allTopicView.setVisibility(View.GONE);
                postItem.isFullText = false;
                postItem.canFullText = false;
            }
        } else {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    // The view may have been rebound to another post before this ran.
                    if (postId != postItem.pid) {
                        // Clearing isInited makes the next bind of that post run the check again.
                        postItem.isInited = false;
                        return;
                    }
                    int lineCount = contentView.getLineCount();
                    if (lineCount > 5) {
                        fullTextShown = false;
                        contentView.setMaxLines(5);
                        allTopicView.setVisibility(View.VISIBLE);
                        postItem.canFullText = true;
                    } else {
                        fullTextShown = true;
                        allTopicView.setVisibility(View.GONE);
                        postItem.isFullText = false;
                        postItem.canFullText = false;
                    }
                }
            });

        }
        // Set right away on both paths, so a rebind before the posted check runs will not queue a
        // second check unless the runnable clears the flag.
        postItem.isInited = true;
    }

    /**
     * A null bitmap, from a failed load or none, falls back to a default avatar chosen by the
     * author's gender as stored by setInfo.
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
     * A null bitmap shows a flat light-grey fill, so a recycled row never keeps the previous
     * post's frame.
     */
    public void setThumb(Bitmap bmp) {
        if (videoThumbView == null) {
            return;
        }
        if (bmp != null) {
            videoThumbView.setImageBitmap(bmp);
        } else {
            videoThumbView.setImageDrawable(new ColorDrawable(0xfff0f0f0));
        }
    }

    /**
     * Fired by the clickable span over the share tag; the id is ignored and the post's share URL
     * is passed on.
     */
    @Override
    public void onSpanClick(long id) {
        if (operListener != null) {
            AdMonitor.addMonitorLog(context, adTrackApiList, 2);
            operListener.onShareTagClick(this.shareUrl);
        }
    }

    /**
     * The monitor event is logged before any checks, even for null data or without a listener. A
     * PostTag with no tid reports 0; plain string data is reported as a title with no URL.
     */
    @Override
    public void onSpanClick(Object data) {
        AdMonitor.addMonitorLog(context, adTrackApiList, 2);
        if (data != null) {
            if (data instanceof PostTag) {
                if (operListener != null) {
                    PostTag postTag = (PostTag) data;
                    long tid = postTag.getTid() != null ? postTag.getTid() : 0L;
                    operListener.onPostTagClick(postTag.getUrl(), tid, postTag.getTitle());
                }
            } else if (data instanceof String) {
                if (operListener != null) {
                    operListener.onPostTagClick(null, 0, (String) data);
                }
            }
        }
    }

    /**
     * Left empty, so the view keeps its current image until the result or an error arrives.
     */
    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int requestTag) {

    }

    /**
     * An error is treated as a null result, which shows the default avatar or the grey thumbnail.
     */
    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap result, int requestTag) {
        // Only the first item whose requestTag matches is used. Results whose tag is not in the
        // current list are dropped, and the item's isAvatar flag picks avatar or thumbnail.
        if (fileItems != null && !fileItems.isEmpty()) {
            for (FileItem item : fileItems) {
                if (item.requestTag == requestTag) {
                    if (item.isAvatar) {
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
     * Receives the bound video FileItem and the post's log track info when the thumbnail or the
     * play icon is tapped.
     */
    public interface OnItemVideoClickListener {
        public void onItemVideoClick(FileItem fileItem, String logTrack);
    }
}
