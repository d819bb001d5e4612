/*
 * Renders one community post as a list row or a single-post view. The row holds an author line
 * with avatar, badge and follow button, a time line built from post time and baby age, text
 * content with share-tag and post-tag spans, an image grid, and either an action bar or an
 * upload-status bar. onFinishInflate finds the child views and wires their click handlers once.
 * Each setInfo call then copies the post's ids, like state and tracking data into fields, and
 * those handlers read the fields at click time, so they act on the post bound most recently. Image
 * loads return through the ITarget callbacks and are routed by request tag to the avatar or a
 * thumbnail.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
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
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTClickSpanTextView;
import com.dw.btime.view.BTMovementMethodNoSelection;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Implements ITarget<Bitmap> so the image loader can deliver avatar and thumbnail bitmaps straight
 * to this row. It also implements both span listener interfaces, so taps on the share tag and on
 * post tags inside the content come back here.
 */
public class CommunityPostItemView extends LinearLayout implements ITarget<Bitmap>,
        BTClickSpanTextView.OnClickableSpanListener, BTClickSpanTextView.OnNewClickableSpanListener {

    /**
     * Text size handed to BTViewUtils.measureTextViewHeight when updateFullText estimates the
     * content height off-screen.
     */
    public final static int CONTENT_TV_SIZE = 15;

    private CommunityPostImgView postImgView;
    /**
     * Inflated on first need by inflateIdentification, then set to null so the stub is never
     * inflated a second time.
     */
    private ViewStub identificationStub;
    /**
     * Null until the identification stub is inflated; identificationThumb is what
     * getPostIdThumbView returns.
     */
    private View identificationView;
    private ImageView identificationThumb;
    private MonitorTextView identificationDesView;

    /**
     * In list mode setInfo shows exactly one of these two bars; for a single-post layout it hides
     * both.
     */
    private View operBarView;
    private View uploadBarView;

    private TextView uploadFailedView;
    private TextView uploadStateView;
    private ImageView uploadProgressView;
    private ImageView uploadDoneView;
    private TextView deleteView;
    private TextView resendView;
    private ImageView lineView;
    /**
     * Taken from the progress image's drawable in initUploadBar. It runs while a local post is
     * uploading and is stopped in the failed and uploaded states.
     */
    private AnimationDrawable uploadAnimation;

    private ImageView avatarView;
    private TextView followButton;
    private MonitorTextView displayNameView;
    private TextView timeView;
    private BTClickSpanTextView contentView;
    private TextView allTopicView;
    private View zanButton;
    private TextView likeCountView;
    private ImageView likeIconView;
    private View commentButton;
    private TextView commentCountView;
    private View shareButton;
    private TextView shareCountView;

    /**
     * Every file of the current post, the avatar included, from getAllFileList; loadResult
     * searches this list by request tag.
     */
    private List<FileItem> fileItems;

    /**
     * Colour for the share-tag text and the post-tag spans, read once in the constructor.
     */
    private int shareTagColor;
    /**
     * Ids of the currently bound post. The click handlers are created once but read these at click
     * time, so they follow each rebind.
     */
    private long postId;
    private long userId;
    private long communityId;
    private String userGender;
    private String shareUrl;
    /**
     * Like state from the last bind. A tap does not flip it; the icon swap and the isZan flag sent
     * to onLike both use its opposite.
     */
    private boolean isLiked;
    private boolean isFullText = false;
    /**
     * Blocks repeated like taps. startZanAnimation sets it, and every bind restores it from
     * postItem.zaning.
     */
    private boolean isZaning = false;
    /**
     * True when the post's own comment count is zero or less; replies are not counted here.
     */
    private boolean hasNoComment;
    /**
     * A value of 0 shows an active follow button; 1 and 2 show the followed style.
     */
    private int userRelation = 0;
    private String logTrackInfo;
    private List<AdTrackApi> adTrackApis;
    private Context context;

    private OnOperListener operListener;
    private OnReuploadListener reuploadListener;

    private Animation zanAnimation;
    /**
     * Full screen width in pixels, used as the layout width when updateFullText measures the text
     * height.
     */
    private int screenWidth;

    /**
     * Only the XML constructor exists. The screen width, share-tag colour and like animation are
     * cached here once rather than on every bind.
     */
    public CommunityPostItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;
        shareTagColor = getResources().getColor(R.color.community_share_tag);
        zanAnimation = AnimationUtils.loadAnimation(context, R.anim.community_zan_anim);
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation, so every lookup happens here. initOperBar and
        // initUploadBar each run right after their container is found because they search inside
        // it.
        super.onFinishInflate();
        postImgView = (CommunityPostImgView)findViewById(R.id.post_imgview);
        identificationStub = (ViewStub)findViewById(R.id.vs_community_post_identification);
        operBarView = findViewById(R.id.oper_bar);
        initOperBar();
        uploadBarView = findViewById(R.id.upload_bar);
        initUploadBar();
        avatarView = (ImageView)findViewById(R.id.user_avatar);
        followButton = (TextView) findViewById(R.id.btn_follow);
        displayNameView = (MonitorTextView) findViewById(R.id.displayName);
        timeView = (TextView)findViewById(R.id.time_tv);
        contentView = (BTClickSpanTextView)findViewById(R.id.content_tv);
        allTopicView = (TextView)findViewById(R.id.all_tv);

        // Each handler checks operListener at click time, so a listener set after inflation is
        // still used; with no listener a click neither logs nor forwards.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(operListener != null) {
                    AdMonitor.addMonitorLog(context, adTrackApis, 2);
                    operListener.onContentClick(postId, logTrackInfo);
                }
            }
        });

        allTopicView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(operListener != null) {
                    operListener.onAllTopicClick(postId, logTrackInfo);
                    AdMonitor.addMonitorLog(context, adTrackApis, 2);
                }
            }
        });

        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    AdMonitor.addMonitorLog(context, adTrackApis, 2);
                    operListener.onAvatarClick(userId);
                }
            }
        });
        // Tapping the name opens the same profile callback as tapping the avatar.
        displayNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    AdMonitor.addMonitorLog(context, adTrackApis, 2);
                    operListener.onAvatarClick(userId);
                }
            }
        });
    }

    /**
     * Shows the opposite like icon at once, before the listener hears of the tap. isLiked itself
     * is left for the next bind to update.
     */
    private void startZanAnimation() {
        if(likeIconView == null || zanAnimation == null) {
            return;
        }

        if(isLiked) {
            likeIconView.setImageResource(R.drawable.ic_community_item_like);
        } else {
            likeIconView.setImageResource(R.drawable.ic_community_item_liked);
        }
        // Cancelling and clearing first makes a new tap restart the animation from its start
        // instead of continuing one already running.
        zanAnimation.cancel();
        likeIconView.clearAnimation();
        likeIconView.startAnimation(zanAnimation);
        // Stays true until setInfo copies postItem.zaning, so further taps on this row are ignored
        // until the post is bound again.
        isZaning = true;
    }

    public void setOnOperListener(OnOperListener operListener) {
        this.operListener = operListener;
    }

    public void setOnReuploadListener(OnReuploadListener reuploadListener) {
        this.reuploadListener = reuploadListener;
    }

    /**
     * Runs once from onFinishInflate. If the layout has no upload bar, every upload view stays
     * null and setUploadBarInfo returns early.
     */
    private void initUploadBar() {
        if(uploadBarView == null) {
            return;
        }
        uploadFailedView = (TextView)uploadBarView.findViewById(R.id.tv_upload_failed);
        uploadStateView = (TextView)uploadBarView.findViewById(R.id.tv_upload_state);
        uploadProgressView = (ImageView)uploadBarView.findViewById(R.id.upload_pro);
        uploadDoneView = (ImageView)uploadBarView.findViewById(R.id.iv_upload_done);
        deleteView = (TextView)uploadBarView.findViewById(R.id.tv_delete);
        resendView = (TextView)uploadBarView.findViewById(R.id.tv_resend);
        lineView = (ImageView)uploadBarView.findViewById(R.id.line);
        // The cast requires the progress image's drawable to be an AnimationDrawable; any other
        // drawable type throws ClassCastException during inflation.
        uploadAnimation = (AnimationDrawable) uploadProgressView.getDrawable();

        // Delete and resend report only the postId, and unlike the content and action clicks they
        // write no monitor log.
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reuploadListener != null) {
                    reuploadListener.onDelete(postId);
                }
            }
        });

        resendView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(reuploadListener != null) {
                    reuploadListener.onReupload(postId);
                }
            }
        });
    }

    /**
     * Finds the like, comment and share buttons and their count views; setInfo later enables or
     * disables the three buttons for each post.
     */
    private void initOperBar() {
        if(operBarView == null) {
            return;
        }
        zanButton = operBarView.findViewById(R.id.btn_zan);
        zanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag comes from the bound item, so a like still in progress survives view
                // recycling and keeps blocking taps.
                if(!isZaning) {
                    startZanAnimation();
                    if (operListener != null) {
                        AdMonitor.addMonitorLog(context, adTrackApis, 2);
                        // Sends the target state: an already-liked post sends false, an unliked
                        // one sends true.
                        operListener.onLike(communityId, postId, !isLiked, logTrackInfo);
                    }
                }
            }
        });
        commentButton = operBarView.findViewById(R.id.btn_comment);
        commentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    AdMonitor.addMonitorLog(context, adTrackApis, 2);
                    operListener.onComment(postId, hasNoComment, logTrackInfo);
                }
            }
        });
        shareButton = operBarView.findViewById(R.id.btn_share);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(operListener != null) {
                    AdMonitor.addMonitorLog(context, adTrackApis, 2);
                    // The share button forwards to onMoreClick with the community and post ids,
                    // not to onShareTagClick.
                    operListener.onMoreClick(communityId, postId);
                }
            }
        });

        shareCountView = (TextView)operBarView.findViewById(R.id.share_tv);
        likeCountView = (TextView)operBarView.findViewById(R.id.zan_tv);
        likeIconView = (ImageView) operBarView.findViewById(R.id.zan_iv);
        commentCountView = (TextView)operBarView.findViewById(R.id.comment_tv);
    }

    /**
     * Returns without effect when the layout has no action bar; setUploadBarVisible below does the
     * same for the upload bar.
     */
    private void setOperBarVisible(boolean isVisible) {
        if(operBarView == null) {
            return;
        }
        if (isVisible) {
            BTViewUtils.setViewVisible(operBarView);
        } else {
            BTViewUtils.setViewGone(operBarView);
        }
    }

    private void setUploadBarVisible(boolean isVisible) {
        if(uploadBarView == null) {
            return;
        }
        if (isVisible) {
            BTViewUtils.setViewVisible(uploadBarView);
        } else {
            BTViewUtils.setViewGone(uploadBarView);
        }
    }

    /**
     * Picks the upload bar's look from the post's local state. A local post shows delete plus
     * either the failed row with resend or the animated uploading row. A non-local post shows the
     * uploaded text and the done icon. Each branch sets every view explicitly because the row is
     * recycled and earlier states must not remain.
     */
    private void setUploadBarInfo(int localState) {
        if(uploadProgressView == null || uploadDoneView == null ||
                uploadStateView == null|| deleteView == null ||
                lineView == null || uploadFailedView == null ||
                resendView == null) {
            return ;
        }
        // Any state that CommunityMgr.isLocal accepts gets the delete button; among those, only
        // state 3 gets the resend row.
        if (CommunityMgr.isLocal(localState)) {
            deleteView.setVisibility(View.VISIBLE);
            // 3: upload failed
            if (localState == 3) {
                uploadProgressView.setVisibility(View.GONE);
                if(uploadAnimation != null ) {
                    uploadAnimation.stop();
                }
                uploadFailedView.setVisibility(View.VISIBLE);
                resendView.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                uploadStateView.setVisibility(View.GONE);
                uploadDoneView.setVisibility(View.GONE);
            } else {
                uploadProgressView.setVisibility(View.VISIBLE);
                if(uploadAnimation != null ) {
                    uploadAnimation.start();
                }
                uploadStateView.setVisibility(View.VISIBLE);
                uploadStateView.setText(R.string.str_community_post_uploading);
                uploadFailedView.setVisibility(View.GONE);
                resendView.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                uploadDoneView.setVisibility(View.GONE);
            }
        } else {
            deleteView.setVisibility(View.GONE);
            uploadProgressView.setVisibility(View.GONE);
            if(uploadAnimation != null ) {
                uploadAnimation.stop();
            }
            uploadFailedView.setVisibility(View.GONE);
            resendView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            uploadStateView.setText(R.string.str_community_post_uploaded);
            uploadStateView.setVisibility(View.VISIBLE);
            uploadDoneView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds one post. The ids are copied into fields before the content is bound, and
     * updateFullText's posted check compares against postId, so the assignment must stay above the
     * content code. A null item only hides the identification row and leaves every other view as
     * the previous bind left it.
     */
    public void setInfo(CommunityPostItem postItem, boolean isSingle, boolean showUploadBar, boolean showFollow) {
        // Runs before the null check so that a null item still hides the identification banner.
        setPostIdentification(postItem);
        if(postItem == null) return;
        // Kept so that loadResult can match the request tags of this post's avatar and images.
        fileItems = postItem.getAllFileList();
        // isSingle takes priority over showUploadBar: a single-post layout hides both bars.
        if(isSingle) {
            setOperBarVisible(false);
            setUploadBarVisible(false);
        } else {
            if (showUploadBar) {
                setOperBarVisible(false);
                setUploadBarVisible(true);
            } else {
                setOperBarVisible(true);
                setUploadBarVisible(false);
            }
        }

        // Called whether or not the upload bar is visible; it also starts or stops the progress
        // animation.
        setUploadBarInfo(postItem.localState);

        isZaning = postItem.zaning;

        communityId = postItem.cid;
        logTrackInfo = postItem.logTrackInfo;
        adTrackApis = postItem.adTrackApiList;
        postId = postItem.pid;
        userId = postItem.uid;
        shareUrl = postItem.shareBTUrl;
        isLiked = postItem.isLiked;

        // Example: commentNum 0 with replyNum 4 still gives true, while the count displayed
        // further down adds the replies.
        hasNoComment = postItem.commentNum <= 0;

        Date babyBirthDay = postItem.postBabyBirthDay;
        int babyType = postItem.postBabyType;
        String displayName = null;

        if(postItem.userItem != null) {
            userGender =  postItem.userItem.gender;
            displayName = postItem.userItem.displayName;
            userRelation = postItem.userItem.relation;
            // Marks the avatar file item as a square avatar and sets its display size to the
            // avatar dimensions, writing to the item itself.
            if(postItem.userItem.avatarItem != null) {
                postItem.userItem.avatarItem.isAvatar = true;
                postItem.userItem.avatarItem.isSquare = true;
                postItem.userItem.avatarItem.displayWidth = getResources()
                        .getDimensionPixelSize(R.dimen.community_user_post_item_avatar_width);
                postItem.userItem.avatarItem.displayHeight = getResources()
                        .getDimensionPixelSize(R.dimen.community_user_post_item_avatar_height);
            }

            // A level of exactly 201 gets the brand icon; any other positive level gets the
            // renzheng icon; zero or below clears the end drawable.
            if(postItem.userItem.level == 201L) {
                displayNameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.ic_community_brand), null);
            } else if(postItem.userItem.level > 0){
                displayNameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.ic_community_renzheng), null);
            } else {
                displayNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } else {
            userRelation = 0;
            displayNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // An empty name uses INVISIBLE rather than GONE, so the view keeps its space in the row.
        if (!TextUtils.isEmpty(displayName)) {
            displayNameView.setBTTextSmall(displayName);
            displayNameView.setVisibility(View.VISIBLE);
        } else {
            displayNameView.setText("");
            displayNameView.setVisibility(View.INVISIBLE);
        }
        CharSequence timeSpan = Common.getTimeSpan(context, postItem.createTime);
        String ageStr = Utils.getBabyAge(context, babyBirthDay, postItem.createTime, babyType);

        // isRefreshing stays true unless both dates exist and either babyType is 1 or the birthday
        // falls after the post time. Only when it is true is the English baby prefix added.
        // Example: a birthday before createTime with babyType 0 keeps it true.
        boolean isRefreshing = true;
        if(babyBirthDay != null && postItem.createTime != null) {
            if(babyType == 1 ||
                    babyBirthDay.getTime() > postItem.createTime.getTime()) {
                isRefreshing = false;
            }
        }

        // The two leading spaces separate the age from the time text joined to it below.
        if(Config.isEnglish() && !TextUtils.isEmpty(ageStr)) {
            if(isRefreshing) {
                ageStr = "  " + getResources().getString(R.string.str_community_english_baby)+ageStr;
            } else {
                ageStr = "  " + ageStr;
            }
        }
        // With a time span and isCommunityShowTime, the result is the time, a spacer and the age.
        // Without isCommunityShowTime the age is trimmed of its leading spaces. If the time span
        // is empty, neither step runs.
        if(!TextUtils.isEmpty(timeSpan)) {
            if(postItem.isCommunityShowTime) {
                ageStr = timeSpan + getResources().getString(R.string.str_space_help) + ageStr;
            } else {
                ageStr = ageStr.trim();
            }
        }

        // Operator posts get the community's oper tag in front; for example, tag "T" and age "2y"
        // give "T, 2y".
        if(postItem.isOperate) {
            String operTag = BTEngine.singleton().getCommunityMgr().getOperTag(communityId);
            ageStr = operTag + ", " + ageStr;
        }

        // Text and visibility are touched only when the string changes. Hiding always comes with
        // clearing the text, so the next non-empty string differs and shows the view again.
        if (!TextUtils.isEmpty(ageStr)) {
            if (!TextUtils.equals(timeView.getText(), ageStr)) {
                timeView.setText(ageStr);
                BTViewUtils.setViewVisible(timeView);
            }
        } else {
            timeView.setText("");
            BTViewUtils.setViewInVisible(timeView);
        }

        // Operators see the post and user ids in front of the time text
        if(Utils.isOperator()) {
            BTViewUtils.setViewVisible(timeView);
            // Prefixes whatever the step above left; for example, pid 12, uid 34 and time text
            // "5m" give "pid : 12, uid : 34#5m".
            CharSequence timeText = timeView.getText();
            String timeString = timeText.toString();
            timeString = "pid : " + postId + ", uid : " + userId + "#" +timeString;
            timeView.setText(timeString);
        }

        // The full-text entry starts hidden and the content's span state is reset before either
        // branch adds spans; the branches show the entry again where needed.
        BTViewUtils.setViewGone(allTopicView);
        contentView.resetSpannableString();

        // Single-post and operator posts are never collapsed.
        if (isSingle || postItem.isOperate) {
            contentView.setMaxLines(Integer.MAX_VALUE);
            if (!TextUtils.isEmpty(postItem.charSequence)) {
                if (!TextUtils.isEmpty(postItem.shareTag)) {
                    // The share tag is laid out as the text, then the share-tag string, then the
                    // tag name. With 10 characters of text, a 2-character share-tag string and a
                    // 4-character tag, the image span covers 10–12, the colour span 12–16 and the
                    // click span 10–16. A tap on either the icon or the name therefore reaches
                    // onSpanClick(long).
                    int startPos = postItem.charSequence.length();
                    int spanStart = (postItem.charSequence + getResources()
                            .getString(R.string.str_community_share_tag)).length();
                    int imageStart = startPos;
                    int shareTagEnd = spanStart;
                    int spanEnd = (postItem.charSequence + getResources()
                            .getString(R.string.str_community_share_tag) + postItem.shareTag)
                            .length();
                    contentView.setBTText(postItem.charSequence + getResources()
                            .getString(R.string.str_community_share_tag) + postItem.shareTag);
                    contentView.setOnClickableSpanListener(this);
                    contentView.addImageSpan(R.drawable.ic_community_share_tag, imageStart, shareTagEnd,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    contentView.addForegroundColorSpan(shareTagColor, shareTagEnd, spanEnd,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    contentView.addClickableSpan(shareTagColor, startPos, spanEnd,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE, postItem.pid);
                    // Post-tag spans are added after the share-tag spans and before setup(false).
                    CommunityMgr.matchPostTags(contentView, postItem, shareTagColor);
                    contentView.setup(false);
                    // Clickable spans in a TextView receive taps only when a movement method is
                    // installed.
                    BTMovementMethodNoSelection mBTMethod = BTMovementMethodNoSelection.getInstance();
                    contentView.setMovementMethod(mBTMethod);
                } else {
                    contentView.setText(postItem.charSequence);
                    // The movement method is set only when matchPostTags reports that it added
                    // spans.
                    boolean isSpannable = CommunityMgr.matchPostTags(contentView, postItem, shareTagColor);
                    if (isSpannable) {
                        contentView.setup(false);
                        BTMovementMethodNoSelection mBTMethod = BTMovementMethodNoSelection.getInstance();
                        contentView.setMovementMethod(mBTMethod);
                    }
                }
                BTViewUtils.setViewVisible(contentView);
                contentView.setOnNewClickableSpanListener(this);
            } else {
                contentView.setText("");
                contentView.setVisibility(View.GONE);
            }
        } else {
            // On the first bind the text shows unlimited lines so updateFullText can measure all
            // of it. Later binds reuse its result: 5 lines, with the entry shown when canFullText
            // is set.
            if (!postItem.isInited) {
                contentView.setMaxLines(Integer.MAX_VALUE);
            } else  {
                if (postItem.canFullText) {
                    contentView.setMaxLines(5);
                    allTopicView.setText(R.string.str_community_all_text);
                    BTViewUtils.setViewVisible(allTopicView);
                } else {
                    contentView.setMaxLines(5);
                    BTViewUtils.setViewGone(allTopicView);
                }
            }

            if (!TextUtils.isEmpty(postItem.charSequence)) {
                // Collapsible text never gets the share tag appended, so the tag appears only on
                // posts short enough to show in full.
                if (postItem.canFullText || TextUtils.isEmpty(postItem.shareTag)) {
                    contentView.setText(postItem.charSequence);
                    boolean isSpannable = CommunityMgr.matchPostTags(contentView, postItem,
                            shareTagColor);
                    if (isSpannable) {
                        contentView.setup(false);
                        BTMovementMethodNoSelection mBTMethod = BTMovementMethodNoSelection.getInstance();
                        contentView.setMovementMethod(mBTMethod);
                    }
                } else {
                    int startPos = postItem.charSequence.length();
                    int spanStart = (postItem.charSequence + getResources()
                            .getString(R.string.str_community_share_tag)).length();
                    int imageStart = startPos;
                    int shareTagEnd = spanStart;
                    int spanEnd = (postItem.charSequence + getResources()
                            .getString(R.string.str_community_share_tag) + postItem.shareTag)
                            .length();
                    contentView.setBTText(postItem.charSequence + getResources()
                            .getString(R.string.str_community_share_tag) + postItem.shareTag);
                    contentView.setOnClickableSpanListener(this);
                    contentView.addImageSpan(R.drawable.ic_community_share_tag, imageStart, shareTagEnd,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    contentView.addForegroundColorSpan(shareTagColor, shareTagEnd, spanEnd,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    contentView.addClickableSpan(shareTagColor, startPos, spanEnd,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE, postItem.pid);
                    CommunityMgr.matchPostTags(contentView, postItem, shareTagColor);
                    contentView.setup(false);
                    BTMovementMethodNoSelection mBTMethod = BTMovementMethodNoSelection.getInstance();
                    contentView.setMovementMethod(mBTMethod);
                }

                // The text is measured only on the item's first bind; isInited and canFullText
                // store the result on the item.
                if (!postItem.isInited) {
                    updateFullText(postItem);
                }

                contentView.setOnNewClickableSpanListener(this);
                BTViewUtils.setViewVisible(contentView);
            } else {
                contentView.setText("");
                BTViewUtils.setViewGone(contentView);
                BTViewUtils.setViewGone(allTopicView);
            }
        }

        // The image view gets fileItemList, while loadResult searches the list from
        // getAllFileList.
        setImageList(postItem.fileItemList, postItem.itemType);

        // Local and operator posts cannot be liked, commented on or shared, so they get grey icons
        // and disabled buttons. The else branch restores every one of these because rows are
        // recycled.
        if(CommunityMgr.isLocal(postItem.localState) || postItem.isOperate) {
            likeIconView.setImageResource(R.drawable.ic_community_item_like_disable);
            shareCountView.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.ic_community_item_share_disable),
                    null, null, null);
            commentCountView.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.ic_community_item_comment_disable),
                    null, null, null);
            likeCountView.setTextColor(Color.LTGRAY);
            commentCountView.setTextColor(Color.LTGRAY);
            shareCountView.setTextColor(Color.LTGRAY);
            zanButton.setEnabled(false);
            commentButton.setEnabled(false);
            shareButton.setEnabled(false);
        } else {
            if(postItem.isLiked) {
                likeIconView.setImageResource(R.drawable.ic_community_item_liked);
            } else {
                likeIconView.setImageResource(R.drawable.ic_community_item_like);
            }
            shareCountView.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.ic_community_item_share),
                    null, null, null);
            commentCountView.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.ic_community_item_comment),
                    null, null, null);
            likeCountView.setTextColor(getResources().getColor(R.color.black2));
            commentCountView.setTextColor(getResources().getColor(R.color.black2));
            shareCountView.setTextColor(getResources().getColor(R.color.black2));
            zanButton.setEnabled(true);
            commentButton.setEnabled(true);
            shareButton.setEnabled(true);
        }

        // A count of zero shows the label text instead of 0. A Resources.NotFoundException during
        // formatting is only printed and leaves the previous text in place.
        if(postItem.likeNum > 0) {
            try {
                likeCountView.setText(CommunityUtils.getCommunityFormatNum(getContext(), postItem.likeNum));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } else {
            likeCountView.setText(R.string.str_community_zan);
        }
        // The displayed count sums comments and replies; for example, 3 + 2 shows 5.
        long commentNum = postItem.commentNum + postItem.replyNum;
        if(commentNum > 0) {
            commentCountView.setText(CommunityUtils.getCommunityFormatNum(getContext(), commentNum));
        } else {
            commentCountView.setText(R.string.str_community_detail_comment);
        }

        // Hidden for the viewer's own posts and when the caller passes showFollow false. Relation
        // values other than 0, 1 and 2 leave the button as the last bind set it.
        if (userId != BTEngine.singleton().getUserMgr().getUID() && showFollow) {
            if (userRelation == 0) {
                followButton.setVisibility(View.VISIBLE);
                followButton.setOnClickListener(followClickListener);
                followButton.setClickable(true);
                followButton.setText(R.string.str_community_follow);
                followButton.setBackgroundResource(R.drawable.bg_community_unfollow);
                followButton.setTextColor(getResources().getColor(R.color.G4));
            } else if (userRelation == 1) {
                // A true isRefresh hides the followed label; otherwise it is shown without a click
                // listener.
                followButton.setVisibility(!postItem.isRefresh ?  View.VISIBLE : View.GONE);
                followButton.setOnClickListener(null);
                followButton.setClickable(false);
                followButton.setPadding(0, 0, 0, 0);
                followButton.setText(R.string.str_community_followed);
                followButton.setBackgroundResource(R.drawable.bg_community_followed);
                followButton.setTextColor(getResources().getColor(R.color.G6));
            } else if (userRelation == 2) {
                followButton.setVisibility(!postItem.isRefresh ? View.VISIBLE : View.GONE);
                followButton.setOnClickListener(null);
                followButton.setClickable(false);
                followButton.setPadding(0, 0, 0, 0);
                followButton.setText(R.string.str_community_followed);
                followButton.setBackgroundResource(R.drawable.bg_community_followed);
                followButton.setTextColor(getResources().getColor(R.color.G6));
            }
        } else {
            followButton.setVisibility(View.GONE);
            followButton.setOnClickListener(null);
        }
    }

    /**
     * Checks userRelation again at click time, so it forwards only while the bound user is still
     * unfollowed; it writes no monitor log.
     */
    private OnClickListener followClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (userRelation == 0) {
                if (operListener != null) {
                    operListener.onFollow(userId, postId, logTrackInfo);
                }
            }
        }
    };

    public void hidePostIdentification(){
        BTViewUtils.setViewGone(identificationView);
    }

    public void showPostIdentification() {
        BTViewUtils.setViewVisible(identificationView);
    }

    /**
     * Shows the banner only when the post has a mark title or a mark icon, inflating the stub the
     * first time. The thumbnail is only toggled visible here; no image is set on it in this
     * method.
     */
    public void setPostIdentification(CommunityPostItem postItem) {
        if(postItem == null){
            hidePostIdentification();
            return;
        }
        if(TextUtils.isEmpty(postItem.mMarkTitle) && postItem.mMarkIcon == null) {
            hidePostIdentification();
            return;
        }

        inflateIdentification();
        showPostIdentification();
        if(identificationDesView != null) {
            // An empty or unparsable colour string falls back to black, because the exception from
            // Color.parseColor is dropped.
            int color = Color.BLACK;
            if(!TextUtils.isEmpty(postItem.mMarkColor)) {
                try {
                    color = Color.parseColor(postItem.mMarkColor);
                } catch (Exception e){

                }
            }
            identificationDesView.setTextColor(color);
            identificationDesView.setText(postItem.mMarkTitle);
        }
        if(postItem.mMarkIcon == null) {
            BTViewUtils.setViewGone(identificationThumb);
        } else {
            BTViewUtils.setViewVisible(identificationThumb);
        }
    }

    /**
     * ViewStub.inflate replaces the stub in its parent and can run only once, so the reference is
     * cleared and later calls reuse the views found here.
     */
    private void inflateIdentification(){
        if(identificationStub != null) {
            identificationView = identificationStub.inflate();
            identificationStub = null;
            identificationThumb = (ImageView) identificationView.findViewById(R.id.img_post_identification_thumb);
            identificationDesView = (MonitorTextView) identificationView.findViewById(R.id.tv_post_identification_des);
        }
    }

    /**
     * Returns null until a post with a mark has been bound.
     */
    public ImageView getPostIdThumbView(){
        return identificationThumb;
    }

    // Collapses the content to five lines and shows the "all" entry when the text is longer
    private void updateFullText(final CommunityPostItem postItem){
        // The text is measured in one of two ways. If the item has a singleLineHeight, the height
        // is measured off-screen at screen width and divided by it; for example, 180 px / 30 px =
        // 6 lines, which is more than 5 and collapses the text. Otherwise a posted Runnable reads
        // the laid-out line count.
        if(contentView == null || allTopicView == null) return;
        if(postItem.singleLineHeight > 0){
            float textLine = (float)BTViewUtils.measureTextViewHeight(context,
                    contentView.getText().toString(), CONTENT_TV_SIZE, screenWidth);
            if(textLine / postItem.singleLineHeight > 5){
                isFullText = false;
                contentView.setMaxLines(5);
                allTopicView.setVisibility(View.VISIBLE);
                postItem.canFullText = true;
            } else {
                isFullText = true;
                allTopicView.setVisibility(View.GONE);
                postItem.isFullText = false;
                postItem.canFullText = false;
            }
        } else {
            // Posting lets getLineCount reflect the layout of the text just set; until it runs,
            // the text shows at unlimited lines.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    // The view may have been rebound to another post before this ran.
                    if (postId != postItem.pid) {
                        // Clearing isInited makes the next bind of this item measure it again.
                        postItem.isInited = false;
                        return;
                    }
                    int lineCount = contentView.getLineCount();
                    if(lineCount > 5) {
                        isFullText = false;
                        contentView.setMaxLines(5);
                        allTopicView.setVisibility(View.VISIBLE);
                        postItem.canFullText = true;
                    } else {
                        isFullText = true;
                        allTopicView.setVisibility(View.GONE);
                        postItem.isFullText = false;
                        postItem.canFullText = false;
                    }
                }
            });
        }
        // Set now, before any posted check has run; that check can undo it if the row was rebound
        // first.
        postItem.isInited = true;
    }

    /**
     * The list and the listener reach postImgView.setInfo even when the list is empty, after the
     * visibility has been chosen.
     */
    private void setImageList(List<FileItem> fileItemList, int itemType) {
        if (postImgView == null) return;

        if (fileItemList == null || fileItemList.isEmpty()) {
            BTViewUtils.setViewGone(postImgView);
        } else {
            BTViewUtils.setViewVisible(postImgView);
        }
        postImgView.setListener(operListener);
        postImgView.setInfo(fileItemList, postId, itemType);
    }

    /**
     * A null bitmap, which loadError passes, falls back to a default avatar chosen by Utils.isMan
     * on the gender from the last bind.
     */
    public void setAvatar(Bitmap bitmap) {
        if(avatarView == null) return;
        if(bitmap == null) {
            if(Utils.isMan(userGender)) {
                avatarView.setImageResource(R.drawable.ic_relative_default_m);
            } else {
                avatarView.setImageResource(R.drawable.ic_relative_default_f);
            }
        } else {
            avatarView.setImageBitmap(bitmap);
        }
    }

    /**
     * The index comes from the index field of the matching file item.
     */
    public void setThumb(Bitmap bitmap, int index) {
        if(postImgView == null) return;
        postImgView.setThumb(index, bitmap);
    }

    @Override
    public void onSpanClick(long postId) {
        if(operListener != null) {
            AdMonitor.addMonitorLog(context, adTrackApis, 2);
            operListener.onShareTagClick(shareUrl);
        }
    }
    @Override
    public void onSpanClick(Object data) {
        // This path logs before checking the data or the listener. A PostTag sends its url, its id
        // (null becomes 0) and its title. A plain String is sent as the title with no url and id
        // 0. Other types are ignored.
        AdMonitor.addMonitorLog(context, adTrackApis, 2);
        if (data != null) {
            if (data instanceof PostTag) {
                if (operListener != null) {
                    PostTag tag = (PostTag) data;
                    long tid = tag.getTid() != null ? tag.getTid() : 0;
                    operListener.onPostTagClick(tag.getUrl(), tid, tag.getTitle());
                }
            } else if (data instanceof String) {
                if (operListener != null) {
                    operListener.onPostTagClick(null, 0, (String) data);
                }
            }
        }
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap result, int requestTag) {
        // Only the first file with a matching request tag is updated; a result whose tag is not in
        // the current post's list is dropped.
        if(fileItems == null) return;
        for(FileItem fileItem : fileItems) {
            if(fileItem.requestTag == requestTag) {
                if(fileItem.isAvatar) {
                    setAvatar(result);
                } else {
                    setThumb(result, fileItem.index);
                }
                return;
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable placehold, int requestTag) {}

    /**
     * Callbacks for user actions on the row; the same instance is also passed to
     * CommunityPostImgView through setListener.
     */
    public static interface OnOperListener {
        void onMoreClick(long communityId, long postId);
        void onAvatarClick(long userId);
        void onThumbClick(int requestTag, long postId, int mode);
        void onSingleClick(int index, long postId);
        void onLike(long communityId, long postId, boolean isZan, String logTrackInfo);
        void onComment(long postId, boolean hasNoComment, String logTrackInfo);
        void onContentClick(long postId, String logTrackInfo);
        void onAllTopicClick(long postId, String logTrackInfo);
        /**
         * Receives the bound item's shareBTUrl.
         */
        void onShareTagClick(String teamHomePage);
        void onPostTagClick(String url, long tid, String title);
        void onFollow(long uid, long postId, String logTrackInfo);
    }

    /**
     * Actions from the upload bar for a local post, identified by its postId.
     */
    public static interface OnReuploadListener {
        void onReupload(long postId);
        void onDelete(long postId);
    }
}
