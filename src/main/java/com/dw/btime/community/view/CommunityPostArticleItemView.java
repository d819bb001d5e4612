/*
 * Binds a community post that links to an article into one vertical list item. The item shows an
 * author row with avatar, name, badge and follow button, a time and baby-age line, and expandable
 * post text with tag and share-tag spans. Below that come the article title and cover, an
 * identification mark inflated from a stub, and a like, comment and share bar. The host calls
 * setInfo on each bind; it copies ids, like state and tracking data into fields that the click
 * listeners read when clicked, so clicks report the post bound most recently. Image loads come
 * back through the ITarget callbacks and are routed by request tag to the avatar or the cover.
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
 * Serves as the image-load target for the bound post's file items and as the listener for both
 * span-click callbacks of its content text view.
 */
public class CommunityPostArticleItemView extends LinearLayout implements
        ITarget<Bitmap>, BTClickSpanTextView.OnClickableSpanListener, BTClickSpanTextView.OnNewClickableSpanListener {
    /**
     * Text size used when measuring the content height in setupFullText to estimate how many lines
     * the post text needs.
     */
    public static final int CONTENT_TV_SIZE = 15;

    private ImageView avatarView;
    private TextView followBtn;
    private MonitorTextView displayNameView;
    private TextView timeView;
    private BTClickSpanTextView contentView;
    private TextView allTextView;
    private ImageView articleImageView;
    private TextView tagView;
    private TextView titleView;

    /**
     * These ids are copied from the bound post in setInfo, and every click handler reads them when
     * the click happens rather than capturing the item.
     */
    private long cid;
    private long pid;
    private long uid;
    private String shareUrl;
    private String userGender;
    private String logTrackInfo;
    /**
     * Like state at bind time: the like click sends its negation as the requested new state, and
     * playZanAnimation picks its icon from it.
     */
    private boolean liked;
    /**
     * True when the bound post's commentNum is zero or negative; it is passed along in onComment.
     */
    private boolean noComments;
    /**
     * Every file item of the bound post; loadResult searches it by request tag to decide which
     * image view a loaded bitmap belongs to.
     */
    private List<FileItem> fileItems;
    private List<AdTrackApi> adTrackApiList;

    private CommunityPostItemView.OnOperListener operListener;
    private OnItemArticleClickListener itemArticleClickListener;
    /**
     * Display width in pixels, read once at construction and used as the measuring width in
     * setupFullText.
     */
    private final int screenWidth;

    private boolean fullTextShown = false;

    /**
     * These stay null until inflateIdentification inflates the stub the first time a post carries
     * a mark.
     */
    private ImageView identificationThumb;
    private MonitorTextView identificationDesView;
    private ViewStub identificationStub;
    private View identificationView;
    private Context context;

    /**
     * Loads the share tag color, screen width and like animation once; shareTagColor and
     * zanAnimation are declared further down with the bar fields but set here.
     */
    public CommunityPostArticleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;
        shareTagColor = getResources().getColor(R.color.community_share_tag);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        zanAnimation = AnimationUtils.loadAnimation(context, R.anim.community_zan_anim);
    }

    /**
     * Looks up the child views after XML inflation, and initOperBar has to run after operBar is
     * found. The listeners are attached once here and read the current fields when clicked, so
     * later setInfo calls need not attach them again.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        identificationStub = findViewById(R.id.vs_community_post_identification);
        operBar = findViewById(R.id.oper_bar);
        initOperBar();
        avatarView = findViewById(R.id.user_avatar);
        followBtn = findViewById(R.id.btn_follow);
        displayNameView = findViewById(R.id.displayName);
        timeView = findViewById(R.id.time_tv);
        contentView = findViewById(R.id.content_tv);
        allTextView = findViewById(R.id.all_tv);
        articleImageView = findViewById(R.id.iv_community_post_article);
        tagView = findViewById(R.id.tv_community_post_article_tag);
        titleView = findViewById(R.id.tv_community_post_article_tittle);

        // Logs the tracking list first, then reports a content click with the current pid and
        // tracking info.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(operListener != null) {
                    AdMonitor.addMonitorLog(context, adTrackApiList, 2);
                    operListener.onContentClick(pid, logTrackInfo);
                }
            }
        });

        // Here the callback runs before the monitor log, the reverse of the other handlers.
        allTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    operListener.onAllTopicClick(pid, logTrackInfo);
                    AdMonitor.addMonitorLog(context, adTrackApiList, 2);
                }
            }
        });
        // The avatar and the display name both report onAvatarClick with the author's uid.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    AdMonitor.addMonitorLog(context, adTrackApiList, 2);
                    operListener.onAvatarClick(uid);
                }
            }
        });
        displayNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    AdMonitor.addMonitorLog(context, adTrackApiList, 2);
                    operListener.onAvatarClick(uid);
                }
            }
        });
        // The cover, tag and title all behave alike: nothing happens unless an article listener is
        // set and the post had a non-empty shareBTUrl, and none of them logs through AdMonitor.
        articleImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemArticleClickListener != null && !TextUtils.isEmpty(shareUrl)) {
                    itemArticleClickListener.onItemArticleClick(shareUrl, logTrackInfo);
                }
            }
        });
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemArticleClickListener != null && !TextUtils.isEmpty(shareUrl)) {
                    itemArticleClickListener.onItemArticleClick(shareUrl, logTrackInfo);
                }
            }
        });
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemArticleClickListener != null && !TextUtils.isEmpty(shareUrl)) {
                    itemArticleClickListener.onItemArticleClick(shareUrl, logTrackInfo);
                }
            }
        });
    }

    /**
     * Either listener may be null; every handler checks for null before calling it.
     */
    public void setOnOperListener(CommunityPostItemView.OnOperListener l) {
        operListener = l;
    }
    public void setOnItemArticleClickListener(OnItemArticleClickListener l) {
        itemArticleClickListener = l;
    }

    // oper bar logic
    private boolean zaning = false;
    /**
     * Color for the share tag text and its clickable span, also passed to
     * CommunityMgr.matchPostTags for post tags.
     */
    private int shareTagColor;
    /**
     * These bar views stay null if the layout has no oper_bar, since initOperBar then returns
     * early.
     */
    private View operBar, zanButton, commentButton, shareButton;
    private TextView shareCountView, zanCountView, commentCountView;
    private ImageView zanIconView;
    private Animation zanAnimation;
    /**
     * Wires the like, comment and share buttons inside the bar and keeps references to the count
     * and icon views that setInfo fills.
     */
    private void initOperBar() {
        if (operBar == null) {
            return;
        }
        zanButton = operBar.findViewById(R.id.btn_zan);
        zanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While zaning is set, further like clicks are ignored. playZanAnimation sets the
                // flag, and setInfo copies it back from the post item on each bind; liked itself
                // only changes on the next setInfo.
                if (!zaning) {
                    playZanAnimation();
                    if (operListener != null) {
                        AdMonitor.addMonitorLog(context, adTrackApiList, 2);
                        operListener.onLike(cid, pid, !liked, logTrackInfo);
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
                    operListener.onComment(pid, noComments, logTrackInfo);
                }
            }
        });

        // The share button reports onMoreClick with cid and pid.
        shareButton = operBar.findViewById(R.id.btn_share);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    AdMonitor.addMonitorLog(context, adTrackApiList, 2);
                    operListener.onMoreClick(cid, pid);
                }
            }
        });

        shareCountView = operBar.findViewById(R.id.share_tv);
        zanCountView = operBar.findViewById(R.id.zan_tv);
        zanIconView = operBar.findViewById(R.id.zan_iv);
        commentCountView = operBar.findViewById(R.id.comment_tv);
    }

    /**
     * Shows the icon for the state the click moves to, so a liked post gets the plain like icon.
     * It cancels and clears any running animation so the new one starts from the beginning, then
     * sets zaning. If the icon view or animation is missing, nothing runs and zaning is left
     * unchanged.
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
            zaning = true;
        }
    }

    /**
     * Gone rather than invisible, so a hidden bar takes no space in the item.
     */
    private void setOperBarVisible(boolean visible) {
        if (operBar == null) return;
        if (visible) {
            BTViewUtils.setViewVisible(operBar);
        } else {
            BTViewUtils.setViewGone(operBar);
        }
    }

    /**
     * Binds one post: preview and isHideBar each hide the bar, and isGroup is required for the
     * follow button to appear. The identification mark is handled first even for a null item,
     * which only hides the mark and changes nothing else.
     */
    public void setInfo(CommunityPostItem postItem, boolean preview, boolean isHideBar, boolean isGroup) {
        setPostIdentification(postItem);
        if(null != postItem) {
            fileItems = postItem.getAllFileList();
            // The bar is visible only when neither preview nor isHideBar is set.
            if(preview) {
                setOperBarVisible(false);
            } else {
                if (isHideBar) {
                    setOperBarVisible(false);
                } else {
                    setOperBarVisible(true);
                }
            }

            // Every click handler reads these fields, so they are refreshed here before any click
            // on the new post can be handled.
            zaning = postItem.zaning;
            cid = postItem.cid;
            logTrackInfo = postItem.logTrackInfo;
            adTrackApiList = postItem.adTrackApiList;
            pid = postItem.pid;
            uid = postItem.uid;
            shareUrl = postItem.shareBTUrl;
            liked = postItem.isLiked;
            // A commentNum of zero or less counts as no comments; replyNum plays no part in this
            // flag.
            noComments = postItem.commentNum <= 0;

            Date postBabyBirthday = postItem.postBabyBirthDay;
            int spayType = postItem.postBabyType;
            // Holds the author's display name and stays null without a userItem, which later hides
            // the name view.
            String bssid = null;
            if(postItem.userItem != null) {
                userGender = postItem.userItem.gender;
                bssid = postItem.userItem.displayName;
                userRelation = postItem.userItem.relation;
                // Marks the avatar item in place as a square avatar and sizes it from the avatar
                // dimension resources; loadResult sends bitmaps for any item with isAvatar set to
                // avatarView.
                if(postItem.userItem.avatarItem != null) {
                    postItem.userItem.avatarItem.isAvatar = true;
                    postItem.userItem.avatarItem.isSquare = true;
                    postItem.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_user_avatar_width);
                    postItem.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_user_avatar_height);

                }
                // A level of exactly 201 gets the brand badge, any other positive level gets the
                // other badge, and zero or less gets none; the 201 check must come first because
                // 201 is positive too.
                if (postItem.userItem.level == 201L) {
                    displayNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_community_brand), null);
                } else if (postItem.userItem.level > 0) {
                    displayNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_community_renzheng), null);
                } else {
                    displayNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            } else {
                // Without user info the relation resets to 0, the value that shows an active
                // follow button.
                userRelation = 0;
                displayNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // Invisible rather than gone keeps the name's space in the row.
            if (!TextUtils.isEmpty(bssid)) {
                displayNameView.setBTTextSmall(bssid);
                displayNameView.setVisibility(VISIBLE);
            } else {
                displayNameView.setText("");
                displayNameView.setVisibility(INVISIBLE);
            }

            CharSequence curTimeText = Common.getTimeSpan(context, postItem.createTime);
            String babyAgeText = Utils.getBabyAge(context, postBabyBirthday, postItem.createTime, spayType);
            // babyExist defaults to true and turns false only when both dates exist and either
            // spayType is 1 or the birthday is later than createTime; for example, a birthday one
            // millisecond after the post time gives false.
            boolean babyExist = true;
            if(postBabyBirthday != null && postItem.createTime != null) {
                if (spayType == 1) {
                    babyExist = false;
                } else {
                    if (postBabyBirthday.getTime() > postItem.createTime.getTime()) {
                        babyExist = false;
                    } else {
                        babyExist = true;
                    }
                }
            }
            // In English the age gets two leading spaces, plus the baby prefix string only when
            // babyExist is true.
            if (Config.isEnglish() && !TextUtils.isEmpty(babyAgeText)) {
                if (!babyExist) babyAgeText = "  " +babyAgeText;
                else babyAgeText = "  " + getResources().getString(R.string.str_community_english_baby) + babyAgeText;
            }
            // With a time span and isCommunityShowTime set, the line is time, spacer and age.
            // Without isCommunityShowTime it is just the trimmed age, and with no time span it is
            // the age as is.
            String text = null;
            if (!TextUtils.isEmpty(curTimeText)) {
                if (postItem.isCommunityShowTime) {
                    text = curTimeText + getResources().getString(R.string.str_space_help) + babyAgeText;
                } else {
                    text = babyAgeText.trim();
                }
            } else {
                text = babyAgeText;
            }

            // Operated posts get the manager's operation tag for this cid, followed by a comma, in
            // front of the line.
            if (postItem.isOperate) {
                text = BTEngine.singleton().getCommunityMgr().getOperTag(cid) + ", " + text;
            }

            // The text is set only when it differs from what the view already shows, which avoids
            // resetting identical text on rebinds.
            if(!TextUtils.isEmpty(text)) {
                if (!TextUtils.equals(timeView.getText(), text)) {
                    timeView.setText(text);
                    BTViewUtils.setViewVisible(timeView);
                }
            } else {
                timeView.setText("");
                BTViewUtils.setViewInVisible(timeView);
            }
            // For operator accounts the line is forced visible and prefixed with pid and uid; it
            // reads back the view's current text, so it must run after the text is set above.
            if(Utils.isOperator()) {
                BTViewUtils.setViewVisible(timeView);
                String s = timeView.getText().toString();
                timeView.setText("pid : " + pid + ", uid : " + uid + "#" + s);
            }

            // allTextView starts hidden on every bind, and the branches below show it again only
            // when the text can be expanded.
            BTViewUtils.setViewGone(allTextView);
            contentView.resetSpannableString();
            // Preview and operated posts always show the whole text with no line limit and no
            // all-text link.
            if (preview || postItem.isOperate) {
                contentView.setMaxLines(Integer.MAX_VALUE);
                if(!TextUtils.isEmpty(postItem.charSequence)) {
                    // Without a share tag the plain text is shown, and the span-aware setup and
                    // movement method are applied only when matchPostTags returns true.
                    if (TextUtils.isEmpty(postItem.shareTag)) {
                        contentView.setText(postItem.charSequence);
                        if (CommunityMgr.matchPostTags(contentView, postItem, shareTagColor)) {
                            contentView.setup(false);
                            BTMovementMethodNoSelection movementMethod = BTMovementMethodNoSelection.getInstance();
                            contentView.setMovementMethod(movementMethod);
                        }
                    } else {
                        // The share tag is appended after the post text. For example, with 10
                        // characters of text, a 1-character share tag string and a 4-character
                        // tag, startIndex is 10, imageEndIndex 11 and endIndex 15. The image
                        // covers the share tag string, the color covers the tag text, and the
                        // clickable span covers both.
                        int startIndex = postItem.charSequence.length();
                        int imageEndIndex = (postItem.charSequence + getResources().getString(R.string.str_community_share_tag)).length();
                        int endIndex = (postItem.charSequence + getResources().getString(R.string.str_community_share_tag) + postItem.shareTag).length();
                        String total = postItem.charSequence + getResources().getString(R.string.str_community_share_tag) + postItem.shareTag;
                        contentView.setBTText(total);
                        // Registered for the clickable span added below, which carries the post
                        // id.
                        contentView.setOnClickableSpanListener(this);
                        contentView.addImageSpan(R.drawable.ic_community_share_tag, startIndex, imageEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        contentView.addForegroundColorSpan(shareTagColor, imageEndIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        contentView.addClickableSpan(shareTagColor, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE, postItem.pid);

                        // set link when share tag exist
                        CommunityMgr.matchPostTags(contentView, postItem, shareTagColor);
                        contentView.setup(false);
                        BTMovementMethodNoSelection movementMethod = BTMovementMethodNoSelection.getInstance();
                        contentView.setMovementMethod(movementMethod);
                    }
                    BTViewUtils.setViewVisible(contentView);
                    contentView.setOnNewClickableSpanListener(this);
                } else {
                    contentView.setText("");
                    contentView.setVisibility(View.GONE);
                }
            } else {
                // Before the first measurement the text has no line limit, so setupFullText can
                // count the real lines. Once isInited is set, the stored canFullText chooses a
                // 5-line clamp with or without the all-text link.
                if (!postItem.isInited) {
                    contentView.setMaxLines(Integer.MAX_VALUE);
                } else {
                    if (postItem.canFullText) {
                        contentView.setMaxLines(5);
                        allTextView.setText(R.string.str_community_all_text);
                        BTViewUtils.setViewVisible(allTextView);
                    } else {
                        contentView.setMaxLines(5);
                        BTViewUtils.setViewGone(allTextView);
                    }
                }


                if(!TextUtils.isEmpty(postItem.charSequence)) {
                    // When the text can be expanded the share tag is left off, so the clamped text
                    // ends with the post itself; otherwise any share tag is appended as in the
                    // preview branch.
                    if (postItem.canFullText || TextUtils.isEmpty(postItem.shareTag)) {
                        contentView.setText(postItem.charSequence);
                        if (CommunityMgr.matchPostTags(contentView, postItem, shareTagColor)) {
                            contentView.setup(false);
                            BTMovementMethodNoSelection movementMethod = BTMovementMethodNoSelection.getInstance();
                            contentView.setMovementMethod(movementMethod);
                        }
                    } else {
                        int startIndex = postItem.charSequence.length();
                        int imageEndIndex = (postItem.charSequence + getResources().getString(R.string.str_community_share_tag)).length();
                        int endIndex = (postItem.charSequence + getResources().getString(R.string.str_community_share_tag) + postItem.shareTag).length();
                        String total = postItem.charSequence + getResources().getString(R.string.str_community_share_tag) + postItem.shareTag;
                        contentView.setBTText(total);
                        contentView.setOnClickableSpanListener(this);
                        contentView.addImageSpan(R.drawable.ic_community_share_tag, startIndex, imageEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        contentView.addForegroundColorSpan(shareTagColor, imageEndIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        contentView.addClickableSpan(shareTagColor, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE, postItem.pid);

                        // set link when share tag exist
                        CommunityMgr.matchPostTags(contentView, postItem, shareTagColor);
                        contentView.setup(false);
                        BTMovementMethodNoSelection movementMethod = BTMovementMethodNoSelection.getInstance();
                        contentView.setMovementMethod(movementMethod);
                    }

                    // The text is measured only on this item's first bind; setupFullText marks the
                    // item as inited straight away.
                    if(!postItem.isInited)
                        setupFullText(postItem);

                    contentView.setOnNewClickableSpanListener(this);
                    BTViewUtils.setViewVisible(contentView);
                } else {
                    contentView.setText("");
                    BTViewUtils.setViewGone(contentView);
                    BTViewUtils.setViewGone(allTextView);
                }
            }

            // Yields the banner or null either way; a missing banner or an empty title clears the
            // title view.
            CommunityMediaBannerItem mediaBannerItem = null != postItem.mMediaBanner ? postItem.mMediaBanner : null;
            titleView.setText(mediaBannerItem == null || TextUtils.isEmpty(mediaBannerItem.title) ? "" : mediaBannerItem.title);

            // Only the first file item sizes the cover: its width is the screen width minus twice
            // the side padding, and its height is 0.5625 of that, truncated. For example, a 1080
            // px screen and 30 px padding give 1020 by 573. With no file item, null is passed to
            // adjustViewSizeWithFileItem.
            FileItem fileItem = null;
            if (postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
                fileItem = postItem.fileItemList.get(0);
                if (fileItem != null) {
                    fileItem.displayWidth = ScreenUtils.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.topic_tag_detail_padding_left_right) * 2;
                    fileItem.displayHeight = (int) (fileItem.displayWidth * 0.5625f);
                }
            }
            FileDataUtils.adjustViewSizeWithFileItem(articleImageView, fileItem);

            // Posts that CommunityMgr.isLocal reports for their localState, and operated posts,
            // get disabled icons, a fixed text color and disabled buttons. Every other post gets
            // normal icons, the like icon chosen by isLiked, and enabled buttons. Both branches
            // set every one of these elements, so a recycled view does not keep the other state.
            if(CommunityMgr.isLocal(postItem.localState) || postItem.isOperate) {
                zanIconView.setImageResource(R.drawable.ic_community_item_like_disable);
                shareCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_community_item_share_disable), null, null, null);
                commentCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_community_item_comment_disable), null, null, null);
                zanCountView.setTextColor(-3618616);
                commentCountView.setTextColor(-3618616);
                shareCountView.setTextColor(-3618616);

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

            // Zero or negative likes show the label string instead of a count; if formatting
            // throws Resources.NotFoundException, it is caught and the previous text stays.
            if (postItem.likeNum > 0) {
                try {
                    zanCountView.setText(CommunityUtils.getCommunityFormatNum(getContext(), postItem.likeNum));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                zanCountView.setText(R.string.str_community_zan);
            }
            //评论数+回复数
            long commentSum = postItem.commentNum + postItem.replyNum;
            // Comments and replies are summed for the count; for example, 3 comments and 4 replies
            // show a formatted 7.
            if (commentSum > 0) {
                commentCountView.setText(CommunityUtils.getCommunityFormatNum(getContext(), commentSum));
            } else {
                commentCountView.setText(R.string.str_community_detail_comment);
            }

            // The follow button appears only for posts by someone other than the signed-in user,
            // and only when isGroup is set. Relation 0 shows an active follow button; 1 and 2 show
            // the same non-clickable followed state, hidden while isRefresh is set. Any other
            // relation value leaves the button as the previous bind left it.
            if(uid != BTEngine.singleton().getUserMgr().getUID() && isGroup) {
                if(userRelation == 0) { //add follow
                    followBtn.setVisibility(VISIBLE);
                    followBtn.setOnClickListener(followClickListener);
                    followBtn.setClickable(true);
                    followBtn.setText(R.string.str_community_follow);
                    followBtn.setBackgroundResource(R.drawable.bg_community_unfollow);
                    followBtn.setTextColor(getResources().getColor(R.color.G4));
                }else if(userRelation == 1) {
                    followBtn.setVisibility(postItem.isRefresh ? GONE : VISIBLE);
                    followBtn.setOnClickListener(null);
                    followBtn.setClickable(false);
                    followBtn.setText(R.string.str_community_followed);
                    followBtn.setBackgroundResource(R.drawable.bg_community_followed);
                    followBtn.setTextColor(getResources().getColor(R.color.G4));
                } else if(userRelation == 2) {
                    followBtn.setVisibility(postItem.isRefresh ? GONE : VISIBLE);
                    followBtn.setOnClickListener(null);
                    followBtn.setClickable(false);
                    followBtn.setText(R.string.str_community_followed);
                    followBtn.setBackgroundResource(R.drawable.bg_community_followed);
                    followBtn.setTextColor(getResources().getColor(R.color.G4));
                }
            } else {
                followBtn.setVisibility(View.GONE);
                followBtn.setOnClickListener(null);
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
     * Shows the mark when the item has a title or an icon, inflating the stub on first use;
     * otherwise it hides the mark and returns. The text color falls back to black when mMarkColor
     * is empty or Color.parseColor throws. The thumb is only shown or hidden here, and no image is
     * set on it.
     */
    public void setPostIdentification(final CommunityPostItem item) {
        if (null != item) {
            if (!TextUtils.isEmpty(item.mMarkTitle) || item.mMarkIcon != null) {
                inflateIdentification();
                showPostIdentification();
            } else {
                hidePostIdentification();
                return;
            }

            //set mark description text
            if (null != identificationDesView) {
                int color = Color.BLACK;
                if (!TextUtils.isEmpty(item.mMarkColor)) {
                    try {
                        color = Color.parseColor(item.mMarkColor);
                    } catch (Exception ignored) {
                    }
                }
                identificationDesView.setTextColor(color);
                identificationDesView.setText(item.mMarkTitle);
            }
            if (null == item.mMarkIcon) {
                BTViewUtils.setViewGone(identificationThumb);
            } else {
                BTViewUtils.setViewVisible(identificationThumb);
            }
        } else {
            hidePostIdentification();
        }
    }

    /**
     * A ViewStub can inflate only once, so the stub field is cleared afterwards and later calls
     * reuse the views already found.
     */
    private void inflateIdentification() {
        if (identificationStub != null) {
            identificationView = identificationStub.inflate();
            identificationStub = null;
            identificationThumb = identificationView.findViewById(R.id.img_post_identification_thumb);
            identificationDesView = identificationView.findViewById(R.id.tv_post_identification_des);
        }
    }

    /**
     * Exposes the mark's thumb view, which stays null until a post with a mark has inflated the
     * stub.
     */
    public ImageView getPostIdThumbView() {
        return identificationThumb;
    }

    /**
     * Checks the relation again at click time, so it reports onFollow only while userRelation is
     * still 0.
     */
    private OnClickListener followClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(userRelation == 0 && operListener != null) //add follow
                operListener.onFollow(uid, pid, logTrackInfo);
        }
    };

    /**
     * Decides whether the text needs the 5-line clamp and all-text link, and stores the answer in
     * canFullText. If the item has a singleLineHeight, the line count is estimated at once by
     * measuring the text at CONTENT_TV_SIZE across screenWidth and dividing. For example, 600 px
     * over 100 px per line gives 6.0, which is over 5, so the text is clamped. Otherwise the check
     * is posted to run after layout.
     */
    private void setupFullText(final CommunityPostItem item) {
        if (contentView == null || allTextView == null) {
            return;
        }
        if (item.singleLineHeight > 0) {
            //已经测量过数据
            float lineCont = (float) BTViewUtils.measureTextViewHeight(context, contentView.getText().toString(),
                    CONTENT_TV_SIZE, screenWidth) / item.singleLineHeight;
            if (lineCont > 5.0f) { //lineCont > 5
                fullTextShown = false;
                contentView.setMaxLines(5);
                allTextView.setVisibility(View.VISIBLE);
                item.canFullText = true;
            } else { //lineCont <= 5
                fullTextShown = true;
                allTextView.setVisibility(View.GONE);
                item.isFullText = false;
                item.canFullText = false;
            }
        } else {
            //未测量过数据
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    // The view may have been rebound to another post before this ran.
                    if (pid != item.pid) {
                        item.isInited = false;
                        return;
                    }
                    // getLineCount here counts the text without a limit, because setInfo set
                    // maxLines to unlimited before calling setupFullText on this first bind.
                    if (contentView.getLineCount() > 5) {
                        fullTextShown = false;
                        contentView.setMaxLines(5);
                        allTextView.setVisibility(View.VISIBLE);
                        item.canFullText = true;
                    } else { //lineCont <= 5
                        fullTextShown = true;
                        allTextView.setVisibility(View.GONE);
                        item.isFullText = false;
                        item.canFullText = false;
                    }
                }
            });
        }
        // Set right away, before any posted check has run. Every later bind takes the isInited
        // branch in setInfo and relies on canFullText, unless the check found the view rebound.
        item.isInited = true;
    }

    /**
     * Relation to the author taken from userItem, 0 when there is none; 0 shows the active follow
     * button, and followClickListener acts only on 0.
     */
    private int userRelation = 0;

    /**
     * A null bitmap, as from a failed load, shows a default avatar chosen by the stored gender:
     * Utils.isMan picks one image, and anything else gets the other.
     */
    public void setAvatar(Bitmap bitmap) {
        if(avatarView == null) return;
        if (null == bitmap) {
            if (Utils.isMan(userGender)) {
                avatarView.setImageResource(R.drawable.ic_relative_default_m);
            } else {
                avatarView.setImageResource(R.drawable.ic_relative_default_f);
            }
        } else {
            avatarView.setImageBitmap(bitmap);
        }
    }

    /**
     * A null bitmap falls back to a flat color drawable, so a failed load replaces any earlier
     * image on the cover.
     */
    public void setThumb(Bitmap bitmap) {
        if(articleImageView == null) return;
        if (null != bitmap) {
            articleImageView.setImageBitmap(bitmap);
        } else {
            Drawable defaultPhotoDrawable = new ColorDrawable(0xfff0f0f0);
            articleImageView.setImageDrawable(defaultPhotoDrawable);
        }
    }

    /**
     * Share tag span click: logs, then reports the stored shareUrl.
     */
    @Override
    public void onSpanClick(long id) {//Share Tag
        if(operListener != null){
            AdMonitor.addMonitorLog(context, adTrackApiList, 2);
            operListener.onShareTagClick(shareUrl);
        }
    }

    /**
     * Logs on every span click, even when no listener is set. A PostTag sends its url, its tid (0
     * when null) and its title; a plain String is sent as the title alone; any other span type is
     * ignored.
     */
    @Override
    public void onSpanClick(Object span) {//PostSpan or String span
        AdMonitor.addMonitorLog(context, adTrackApiList, 2);
        if(span != null) {
            if (span instanceof PostTag) { //link
                if(operListener != null) {
                    PostTag tag = (PostTag) span;
                    long id = tag.getTid() != null ? tag.getTid() : 0;
                    operListener.onPostTagClick(tag.getUrl(), id, tag.getTitle());
                }
            } else if (span instanceof String) { //tag and atuser
                if(operListener != null)
                    operListener.onPostTagClick(null, 0, (String)span);
            }
        }
    }

    /**
     * A failed load is handled as a null bitmap, so the same routing shows the default image.
     */
    @Override
    public void loadError(Drawable errorDrawable, int tag) {
        loadResult(null, tag);
    }

    /**
     * Finds the first file item whose requestTag matches and sends the bitmap to the avatar or the
     * cover according to isAvatar; a tag that matches nothing, or a null list, drops the result.
     */
    @Override
    public void loadResult(Bitmap bmp, int tag) {
        if(fileItems == null) return;
        for(FileItem fileItem : fileItems) {
            if(fileItem.requestTag == tag) {
                if (fileItem.isAvatar) {
                    setAvatar(bmp);
                } else {
                    setThumb(bmp);
                }
                return;
            }
        }
    }

    /**
     * Placeholders are ignored, and the views keep what they show until a result or an error
     * arrives.
     */
    @Override
    public void loadPlaceholder(Drawable placeHolder, int tag) {

    }

    /**
     * Callback for clicks on the cover, tag and title, given the post's share URL and its tracking
     * info.
     */
    public interface OnItemArticleClickListener{
        void onItemArticleClick(String shareUrl, String logTrackInfo);
    }

}
