/*
 * Binds one class-dynamic list entry to a row view that shows header text, collapsible content, a
 * thumbnail grid, an audio player, a like/comment/share bar, quick likes and the leading comments.
 * Child views are looked up once in onFinishInflate, so either setInfo overload should run only
 * after inflation. Each overload copies the item's ids into fields and then switches zones on or
 * off and adjusts their margins one by one. Taps are forwarded to the OnOperListener with the
 * stored activity id and index, and the play and seek handlers reuse the audio path and URL found
 * during binding. As an image target, the view routes each loaded bitmap by request tag to the
 * thumbnail slot of the matching file item.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.NetWorkUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiImageView;
import com.dw.btime.view.ActiListItemView;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.TextViewEx;
import com.dw.btime.view.activity.ActivityAudioZone;
import com.dw.btime.view.activity.ActivityCommentItemView;
import com.dw.btime.view.activity.ActivityCommentMoreItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Row view for the class dynamic list. It also acts as a bitmap load target, so image requests can
 * deliver their results straight into this row's thumbnails.
 */
public class ClassDynamicNewActivityItemView extends DynamicListBaseItemView implements ITarget<Bitmap> {
    private View photoZone;
    private ActiImageView actiImageView;
    private ImageView playBtn;
    /**
     * Audio player strip. It is shown only when the bound item carries audio data.
     */
    private ActivityAudioZone audioZone;

    private ImageView bottomDivLine;
    private TextView fullTextTv;

    private View operBar;
    private ImageView operTopLine;
    private ImageView operBottomLine;
    private View btnZan;
    private View btnComment;
    private View btnShare;
    private ImageView zanIcon;

    /**
     * Loaded once in onFinishInflate and restarted on each like tap. Its end listener puts back
     * the zanIcon drawable.
     */
    private Animation zanAnim;

    /**
     * Local audio file path and remote URL for the bound item. setAudioInfo fills them, and the
     * play and seek handlers in this view read them.
     */
    private String audioPath;
    private String audioUrl;

    /**
     * Like state copied from the item in setInfo. A like tap sends the negation of this value to
     * the listener but does not change it, so it only changes on the next bind.
     */
    private boolean liked = false;

    private ActiListItemView.OnCommentClickListener commentClickListener;

    private ActivityCommentMoreItemView commentMoreView;
    private View commentZoneView;
    private View quickLikeZoneComment;
    private LinearLayout commentZone;
    /**
     * Pool of comment row views, reused by position across binds so recycled rows don't inflate
     * new views each time.
     */
    private List<ActivityCommentItemView> commentViews = null;

    private OnOperListener operListener;
    /**
     * All files of the bound item, kept so loadResult can map an incoming request tag to a
     * thumbnail index.
     */
    private List<FileItem> fileItems;

    public ClassDynamicNewActivityItemView(Context context) {
        super(context);
    }

    public ClassDynamicNewActivityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCommentClickListener(ActiListItemView.OnCommentClickListener listener) {
        this.commentClickListener = listener;
    }

    public void setOnOperListener(OnOperListener listener) {
        this.operListener = listener;
    }

    /**
     * Reports false when no listener is set, so like taps are never blocked in that case.
     */
    private boolean isLikeInProgress() {
        if (operListener != null) {
            return operListener.isLiking();
        }
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bottomDivLine = (ImageView) findViewById(R.id.div_bottom);
        // The top divider is an inherited field, while the bottom divider is declared here.
        // setInfo toggles both.
        mDivLine = (ImageView) findViewById(R.id.div);
        photoZone = findViewById(R.id.photo_zone);
        actiImageView = (ActiImageView) photoZone.findViewById(R.id.acti_image);
        playBtn = (ImageView) photoZone.findViewById(R.id.btn_play);
        actiImageView.setListener(new ActiImageView.OnThumbClickListener() {
            @Override
            public void onThumbClick(int index) {
                if (operListener != null) {
                    operListener.onThumbClick(mActId, index);
                }
            }
        });
        playBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    // Forwards a tap on the play overlay with the constant 1, the activity id and
                    // the row index.
                    operListener.onSingleClick(1, mActId, mIndex);
                }
            }
        });
        audioZone = (ActivityAudioZone) findViewById(R.id.audio_zone);
        audioZone.setOnPlayViewClickListener(new ActivityAudioZone.OnPlayViewClickListener() {
            @Override
            public void onClick() {
                if (operListener != null) {
                    operListener.onAudioPlay(mActId, audioPath, audioUrl, mIndex);
                }
            }

            @Override
            public void onSeekTo(int progress) {
                boolean localFileExisted = false;
                File localFile = null;
                if (!TextUtils.isEmpty(audioPath)) {
                    localFile = new File(audioPath);
                }
                if (localFile != null && localFile.exists()) {
                    localFileExisted = true;
                } else {
                    localFileExisted = false;
                }
                if (!localFileExisted && !NetWorkUtils.networkIsAvailable(getContext())) {
                    audioZone.setProgressBar(0);
                } else if (operListener != null) {
                    operListener.onSeekTo(progress, mActId, mIndex);
                }
            }
        });

        zanAnim = AnimationUtils.loadAnimation(getContext(), R.anim.community_zan_anim);
        zanAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the like animation finishes, the icon switches to the
                // ic_community_item_like drawable. playLikeAnim sets ic_community_item_liked just
                // before the animation starts.
                zanIcon.setImageResource(R.drawable.ic_community_item_like);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        //头布局相关view初始化
        mAvatarIv = (ImageView) findViewById(R.id.iv_head_avatar);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mTitleTv = (MonitorTextView) findViewById(R.id.tv_title);
        mContentTv = (TextViewEx) findViewById(R.id.tv_content);
        // The avatar click reports owner id, teacher flag and sid as set by the latest setInfo
        // call.
        mAvatarIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAvatarClickListener != null) {
                    mOnAvatarClickListener.onAvatarClick(mOwnerId, mIsTeacher, mSid);
                }
            }
        });

        operBar = findViewById(R.id.oper_bar);
        fullTextTv = (TextView) findViewById(R.id.tv_full_text);
        // The full-text link is optional in the layout, so its listener is attached only if the
        // view exists.
        if (fullTextTv != null) {
            fullTextTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operListener != null) {
                        operListener.onDetail(mActId);
                    }
                }
            });
        }

        quickLikeZoneComment = findViewById(R.id.comment_quick_like_zone);
        mQuickLikeZone = findViewById(R.id.act_quick_like_zone);
        commentZoneView = findViewById(R.id.comment_zone_view);
        commentZone = (LinearLayout) findViewById(R.id.act_comment_zone);
        // initOperBar must run after operBar is found above, because it returns early when the bar
        // is absent.
        initOperBar();

        initQuickZone();
    }

    /**
     * Wires like, comment and share buttons inside the operation bar and also looks up the two
     * divider lines. If the layout has no operation bar, those buttons, zanIcon and both dividers
     * stay null.
     */
    private void initOperBar() {
        if (operBar == null) {
            return;
        }
        operTopLine = (ImageView) findViewById(R.id.oper_top_line);
        operBottomLine = (ImageView) findViewById(R.id.oper_bottom_Line);
        btnZan = operBar.findViewById(R.id.btn_zan);
        btnZan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the listener reports a like still in progress. This stops
                // repeated taps from sending overlapping requests.
                if (!isLikeInProgress()) {
                    playLikeAnim();
                    if (operListener != null) {
                        operListener.onLike(mActId, !liked, mLogTrackInfo);
                    }
                }
            }
        });

        btnComment = operBar.findViewById(R.id.btn_comment);
        btnComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    operListener.showCommentBar(mActId);
                }
            }
        });

        btnShare = operBar.findViewById(R.id.btn_share);
        btnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler calls the listener without a null check, so a listener must be set
                // before share can be tapped.
                operListener.onShare(mActId, mCid);
            }
        });

        zanIcon = (ImageView) operBar.findViewById(R.id.zan_iv);
    }

    /**
     * Same call the audio zone's click handler makes, using the path and URL from the last bind.
     * Here too the listener must be set first.
     */
    public void onAudioPlay() {
        operListener.onAudioPlay(mActId, audioPath, audioUrl, mIndex);
    }

    /**
     * Binds a regular dynamic item. The width, load size and quality values pass through to the
     * thumbnail grid unchanged. Nothing happens for a null item, so the row keeps its previous
     * content.
     */
    public void setInfo(ClassDynamicListBaseItem item, int with, int loadWidth, int loadHeight, int quality) {
        if (item != null) {
            fileItems = item.getAllFileList();

            // The teacher flag changes only when the owner type is known. With a null owner type
            // it keeps the value from the previous bind of this recycled view.
            if (item.activity != null && item.activity.getOwnerType() != null) {
                mIsTeacher = item.activity.getOwnerType() == 1;
            }
            // A null sid is cleared.
            if (item.parent != null && item.parent.getSid() != null) {
                mSid = item.parent.getSid();
            } else {
                mSid = 0;
            }

            if (item.needTop) {
                mDivLine.setVisibility(VISIBLE);
            } else {
                mDivLine.setVisibility(GONE);
            }
            if (item.needBottom) {
                bottomDivLine.setVisibility(VISIBLE);
            } else {
                bottomDivLine.setVisibility(GONE);
            }

            liked = item.isLiked;

            mActId = item.actId;
            mLogTrackInfo = item.logTrackInfo;
            mCid = item.cid;
            mOwnerId = item.ownId;

            // Builds the header from owner name and title, with a single space between them only
            // when both are present. For example, owner A and title B give "A B", title only gives
            // "B", and neither gives an empty header.
            StringBuilder stringBuilder = new StringBuilder("");

            if(!TextUtils.isEmpty(item.ownerName)){
                stringBuilder.append(item.ownerName);
            }

            if(!TextUtils.isEmpty(item.title)){
                if(TextUtils.isEmpty(item.ownerName)){
                    stringBuilder.append(item.title);
                }else{
                    String title = " "+item.title;
                    stringBuilder.append(title);
                }
            }

            if (mTitleTv != null) {
                mTitleTv.setBTText(stringBuilder.toString());
            }

            if (mTimeTv != null) {
                CharSequence timeStr = Common.getDynamicTimeSpan(getContext(), item.createtime);
                // The relative time span is wrapped in a string resource template before display.
                timeStr = getContext().getString(R.string.str_add_relationship_visit_time, timeStr);
                mTimeTv.setText(timeStr);
                mTimeTv.setVisibility(VISIBLE);
            }

            // The top line of the operation bar is hidden for every item bound through this
            // overload.
            operTopLine.setVisibility(GONE);
            if (mContentTv != null) {
                int padding32 = getResources()
                        .getDimensionPixelSize(R.dimen.baby_dynamic_content_padding_bottom_small);
                int padding40 = getResources()
                        .getDimensionPixelSize(R.dimen.baby_dynamic_content_padding_bottom_large);
                int paddingTop = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_content_padding_top);
                // The smaller bottom padding goes with the truncated state, where the full-text
                // link below takes up space. Untruncated content gets the larger padding.
                if (!TextUtils.isEmpty(item.content)) {
                    mContentTv.setBTText(item.content);
                    mContentTv.setVisibility(VISIBLE);
                    // The truncation result is cached on the item. Once it has been measured,
                    // later binds of the same item apply it directly and skip another layout pass.
                    if (item.hasMoreTextInited) {
                        if (item.hasMoreText) {
                            mContentTv.setMaxLines(5);
                            fullTextTv.setVisibility(VISIBLE);
                            mContentTv.setPadding(0, paddingTop, 0, padding32);
                        } else {
                            mContentTv.setMaxLines(Integer.MAX_VALUE);
                            fullTextTv.setVisibility(GONE);
                            mContentTv.setPadding(0, paddingTop, 0, padding40);
                        }
                    } else {
                        mContentTv.setMaxLines(Integer.MAX_VALUE);
                        // The line count is known only after the text is laid out. So the text is
                        // first shown without a line limit, measured in a posted runnable, and cut
                        // to 5 lines when it runs longer. The result is then stored on the item
                        // for later binds.
                        mContentTv.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mContentTv.getLineCount() > 5) {
                                    item.hasMoreText = true;
                                    mContentTv.setMaxLines(5);
                                    fullTextTv.setVisibility(VISIBLE);
                                    mContentTv.setPadding(0, paddingTop, 0, padding32);
                                } else {
                                    item.hasMoreText = false;
                                    fullTextTv.setVisibility(GONE);
                                    mContentTv.setPadding(0, paddingTop, 0, padding40);
                                }
                                item.hasMoreTextInited = true;
                            }
                        });
                    }
                } else {
                    // With no content, the text is cleared and the view collapsed, and the
                    // full-text link is hidden too.
                    mContentTv.setText("");
                    mContentTv.setMaxLines(1);
                    mContentTv.setVisibility(GONE);
                    fullTextTv.setVisibility(GONE);
                }
            }

            // Unknown activity types hide the operation bar here. The actType 4 and 7 check at the
            // end of this method sets the final bar visibility.
            if (LitActivityItem.isUnKnowLitAct(item.actType)) {
                if (operBar != null) {
                    operBar.setVisibility(GONE);
                }
            } else {
                if (operBar != null) {
                    operBar.setVisibility(VISIBLE);
                }
            }

            // For actType 3 or 7, needAudio needs an activity with an item list that
            // getLitActiItem finds an entry in for 1. For any other type it is true only when
            // actType is 1.
            boolean needAudio = item.actType == 3 || item.actType == 7
                    ? item.activity != null && item.activity.getItemList() != null
                    && Utils.getLitActiItem(item.activity.getItemList(), 1) != null
                    : item.actType == 1;
            int thumbNum = 0;
            // With needAudio set, at most the first file is shown, as a poster. With three files
            // that gives thumbNum 1, while the same three files without needAudio give thumbNum 3.
            if (needAudio) {
                FileItem audioPosterItem = null;
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    audioPosterItem = item.fileItemList.get(0);
                }
                thumbNum = audioPosterItem == null ? 0 : 1;
            } else {
                thumbNum = item.fileItemList == null ? 0 : item.fileItemList.size();
            }
            actiImageView.setThumbNum(thumbNum);
            if (thumbNum > 0) {
                photoZone.setVisibility(VISIBLE);
                LinearLayout.LayoutParams llp =
                        (LinearLayout.LayoutParams) photoZone.getLayoutParams();
                if (llp != null) {
                    // actType 4 uses a different bottom margin under the photo zone from all other
                    // types.
                    if (item.actType == 4) {
                        llp.bottomMargin = getResources()
                                .getDimensionPixelSize(R.dimen.lit_class_notice_detail_divider);
                    } else {
                        llp.bottomMargin = getResources()
                                .getDimensionPixelSize(R.dimen.class_dynamic_photo_bottom_margin);
                    }
                    photoZone.setLayoutParams(llp);
                }
                actiImageView.setImageViewState(item.fileItemList, with, loadWidth,
                        loadHeight, quality);
                // The play overlay appears on the poster only when needAudio holds but no audio
                // data is attached. With audio data, the audio zone below takes over playback.
                if (needAudio && item.audioData == null) {
                    playBtn.setVisibility(VISIBLE);
                } else {
                    playBtn.setVisibility(GONE);
                }
            } else {
                photoZone.setVisibility(GONE);
            }
            // Must come after the photo zone's visibility is decided, because setAudioInfo reads
            // it to choose the audio zone's bottom margin.
            setAudioInfo(item);

            boolean showLikeZone = false;
            boolean showCommentZone = false;
            if (mQuickLikeZone != null) {
                if (item.likeList != null && !item.likeList.isEmpty()) {
                    mQuickLikeZone.setVisibility(VISIBLE);
                    setLitQuickLikeInfo(item.likeList);
                    showLikeZone = true;
                } else {
                    mQuickLikeZone.setVisibility(GONE);
                }
            }
            // Only the first comments and any marked after-more are built as rows; the rest are
            // summarised by the more row.
            if (commentZone != null) {
                if (item.commentList != null && !item.commentList.isEmpty()) {
                    commentZoneView.setVisibility(VISIBLE);
                    setCommentViews(item.commentList, item.commentNum);
                    showCommentZone = true;
                } else {
                    commentZoneView.setVisibility(GONE);
                }
            }
            // The quick-like zone loses its large bottom margin when a comment zone follows it.
            if (showLikeZone) {
                setQuickLikeMargin(showCommentZone);
            }
            // The bottom divider and the shared like/comment container show when either zone has
            // content, and hide together otherwise.
            if (showLikeZone || showCommentZone) {
                if (operBottomLine != null) {
                    operBottomLine.setVisibility(VISIBLE);
                }
                if (quickLikeZoneComment != null) {
                    quickLikeZoneComment.setVisibility(VISIBLE);
                }
            } else {
                if (operBottomLine != null) {
                    operBottomLine.setVisibility(GONE);
                }
                if (quickLikeZoneComment != null) {
                    quickLikeZoneComment.setVisibility(GONE);
                }
            }

            // This runs last, so for actType 4 and 7 the bar stays hidden even for types the
            // earlier check made visible.
            if(item.actType == 4 || item.actType == 7){
                operBar.setVisibility(GONE);
            }else{
                operBar.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * True only for a non-null item that has audio data. It uses the same test setAudioInfo
     * applies to show the audio zone.
     */
    public static boolean hasAudio(ClassDynamicListBaseItem item) {
        return item != null && item.audioData != null;
    }

    /**
     * Moves the audio zone's progress bar, for example while playback reports progress.
     */
    public void setAudioProgress(int progress) {
        audioZone.setProgressBar(progress);
    }

    /**
     * Binds a praise-receive item. It follows the same steps as the other overload, but sets the
     * teacher flag from receiveType, builds the header from the title alone, pads the content
     * differently, does not touch the log track info or photo margins, and treats only actType 3
     * as needing an audio check.
     */
    public void setInfo(ClassDynamicPraiseReceiveItem item, int with, int loadWidth, int loadHeight, int quality) {
        if (item != null) {
            fileItems = item.getAllFileList();

            mIsTeacher = item.receiveType == 1;
            if (item.parent != null && item.parent.getSid() != null) {
                mSid = item.parent.getSid();
            } else {
                mSid = 0;
            }

            if (item.needTop) {
                mDivLine.setVisibility(VISIBLE);
            } else {
                mDivLine.setVisibility(GONE);
            }
            if (item.needBottom) {
                bottomDivLine.setVisibility(VISIBLE);
            } else {
                bottomDivLine.setVisibility(GONE);
            }

            liked = item.isLiked;

            mActId = item.actId;
            mCid = item.cid;
            mOwnerId = item.ownId;

            StringBuilder stringBuilder = new StringBuilder("");


            if(!TextUtils.isEmpty(item.title)){
                stringBuilder.append(item.title);
            }

            if (mTitleTv != null) {
                mTitleTv.setBTText(stringBuilder.toString());
            }

            if (mTimeTv != null) {
                CharSequence timeStr = Common.getDynamicTimeSpan(getContext(), item.createtime);
                timeStr = getContext().getString(R.string.str_add_relationship_visit_time, timeStr);
                mTimeTv.setText(timeStr);
                mTimeTv.setVisibility(VISIBLE);
            }

            // Truncated content gets zero bottom padding, and full content gets the single
            // dynamic_content_padding value.
            if (mContentTv != null) {
                int padding = getResources()
                        .getDimensionPixelSize(R.dimen.dynamic_content_padding);
                if (!TextUtils.isEmpty(item.content)) {
                    mContentTv.setBTText(item.content);
                    mContentTv.setVisibility(VISIBLE);
                    if (item.hasMoreTextInited) {
                        if (item.hasMoreText) {
                            mContentTv.setMaxLines(5);
                            fullTextTv.setVisibility(VISIBLE);
                            mContentTv.setPadding(0, 0, 0, 0);
                        } else {
                            mContentTv.setMaxLines(Integer.MAX_VALUE);
                            fullTextTv.setVisibility(GONE);
                            mContentTv.setPadding(0, 0, 0, padding);
                        }
                    } else {
                        mContentTv.setMaxLines(Integer.MAX_VALUE);
                        mContentTv.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mContentTv.getLineCount() > 5) {
                                    item.hasMoreText = true;
                                    mContentTv.setMaxLines(5);
                                    fullTextTv.setVisibility(VISIBLE);
                                    mContentTv.setPadding(0, 0, 0, 0);
                                } else {
                                    item.hasMoreText = false;
                                    fullTextTv.setVisibility(GONE);
                                    mContentTv.setPadding(0, 0, 0, padding);
                                }
                                item.hasMoreTextInited = true;
                            }
                        });
                    }
                } else {
                    mContentTv.setText("");
                    mContentTv.setMaxLines(1);
                    mContentTv.setVisibility(GONE);
                    fullTextTv.setVisibility(GONE);
                }
            }

            // Unknown types hide the bar and the media, like and comment zones, and skip the rest
            // of the binding.
            if (LitActivityItem.isUnKnowLitAct(item.actType)) {
                if (operBar != null) {
                    operBar.setVisibility(GONE);
                }
                photoZone.setVisibility(GONE);
                audioZone.setVisibility(GONE);
                if (mQuickLikeZone != null) {
                    mQuickLikeZone.setVisibility(GONE);
                }
                if (commentZoneView != null) {
                    commentZoneView.setVisibility(GONE);
                }
                if (quickLikeZoneComment != null) {
                    quickLikeZoneComment.setVisibility(GONE);
                }
                if (operBottomLine != null) {
                    operBottomLine.setVisibility(GONE);
                }
                return;
            } else {
                if (operBar != null) {
                    operBar.setVisibility(VISIBLE);
                }
            }

            // Unlike the other overload, actType 7 falls to the default branch here, so for it
            // needAudio is false.
            boolean needAudio = item.actType == 3
                    ? item.activity != null && item.activity.getItemList() != null
                    && Utils.getLitActiItem(item.activity.getItemList(), 1) != null
                    : item.actType == 1;
            int thumbNum = 0;
            if (needAudio) {
                FileItem audioPosterItem = null;
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    audioPosterItem = item.fileItemList.get(0);
                }
                thumbNum = audioPosterItem == null ? 0 : 1;
            } else {
                thumbNum = item.fileItemList == null ? 0 : item.fileItemList.size();
            }
            actiImageView.setThumbNum(thumbNum);
            if (thumbNum > 0) {
                photoZone.setVisibility(VISIBLE);
                actiImageView.setImageViewState(item.fileItemList, with, loadWidth,
                        loadHeight, quality);
                if (needAudio && item.audioData == null) {
                    playBtn.setVisibility(VISIBLE);
                } else {
                    playBtn.setVisibility(GONE);
                }
            } else {
                photoZone.setVisibility(GONE);
            }
            // A praise-receive item is passed where a ClassDynamicListBaseItem is expected, so it
            // is a subtype and shares the same audio fields.
            setAudioInfo(item);

            boolean showLikeZone = false;
            boolean showCommentZone = false;
            if (mQuickLikeZone != null) {
                if (item.likeList != null && !item.likeList.isEmpty()) {
                    mQuickLikeZone.setVisibility(VISIBLE);
                    setLitQuickLikeInfo(item.likeList);
                    showLikeZone = true;
                } else {
                    mQuickLikeZone.setVisibility(GONE);
                }
            }
            if (commentZone != null) {
                if (item.commentList != null && !item.commentList.isEmpty()) {
                    commentZoneView.setVisibility(VISIBLE);
                    setCommentViews(item.commentList, item.commentNum);
                    showCommentZone = true;
                } else {
                    commentZoneView.setVisibility(GONE);
                }
            }
            if (showLikeZone) {
                setQuickLikeMargin(showCommentZone);
            }
            if (showLikeZone || showCommentZone) {
                if (operBottomLine != null) {
                    operBottomLine.setVisibility(VISIBLE);
                }
                if (quickLikeZoneComment != null) {
                    quickLikeZoneComment.setVisibility(VISIBLE);
                }
            } else {
                if (operBottomLine != null) {
                    operBottomLine.setVisibility(GONE);
                }
                if (quickLikeZoneComment != null) {
                    quickLikeZoneComment.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Exposes the audio strip so callers can drive it directly, for example to update playback
     * state.
     */
    public ActivityAudioZone getAudioZone() {
        return audioZone;
    }

    /**
     * Sets the bitmap for one thumbnail slot. It does nothing before inflation, when the grid is
     * not yet found.
     */
    public void setImage(Bitmap bitmap, int index) {
        if (actiImageView != null) {
            actiImageView.setImage(bitmap, index);
        }
    }

    /**
     * Shows the audio strip for items with audio data, sizes it from the first file item and
     * restores the saved progress. It also records the path and URL that the play and seek
     * handlers use. Items without audio data hide the strip, and audioPath and audioUrl keep their
     * old values.
     */
    private void setAudioInfo(ClassDynamicListBaseItem item) {
        if (item.audioData != null) {
            audioZone.setVisibility(VISIBLE);
            FileItem audioPlayBtnItem = null;
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                audioPlayBtnItem = item.fileItemList.get(0);
            }
            audioZone.setFileItemWH(audioPlayBtnItem);
            audioZone.setProgressBar(item.audioProgress);
            int duration = 0;
            // With localAudio set, audioData must be a LocalFileData, or the cast throws. The path
            // comes from its source file and no URL is kept.
            if (item.localAudio) {
                LocalFileData localFileData = (LocalFileData) item.audioData;
                audioPath = localFileData.getSrcFilePath();
                audioUrl = null;
                // A missing duration leaves it at 0, so the strip shows a zero length.
                if (localFileData.getDuration() != null) {
                    duration = localFileData.getDuration();
                }
            } else {
                FileData fileData = (FileData) item.audioData;
                // Element 0 is used as the remote URL and element 1 as the local path. When the
                // array is null, both fields are null.
                String[] path = ImageUrlUtil.getFileUrl(fileData);
                if (fileData != null && fileData.getDuration() != null) {
                    duration = fileData.getDuration();
                }
                audioPath = null;
                audioUrl = null;
                if (path != null) {
                    audioPath = path[1];
                    audioUrl = path[0];
                }
            }
            audioZone.setDuration(duration);
            // Elapsed time is derived from the percentage progress with integer math. For example,
            // a duration of 120 at progress 25 gives 120 * 25 / 100 = 30, and at progress 0 it
            // gives 0.
            audioZone.setDurationTv(duration * item.audioProgress / 100);
            LinearLayout.LayoutParams llp =
                    (LinearLayout.LayoutParams) audioZone.getLayoutParams();
            if (llp == null) {
                llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            // With photos above, the strip gets no bottom margin. Without them, a 9dp bottom
            // margin separates it from what follows. Both cases use the same side margins.
            if (photoZone.getVisibility() == VISIBLE) {
                llp.setMargins(getResources().getDimensionPixelSize(R.dimen.acti_content_left_padding),
                        0,
                        getResources().getDimensionPixelSize(R.dimen.acti_content_right_padding),
                        0);
            } else {
                llp.setMargins(getResources().getDimensionPixelSize(R.dimen.acti_content_left_padding),
                        0,
                        getResources().getDimensionPixelSize(R.dimen.acti_content_right_padding),
                        ScreenUtils.dp2px(getContext(), 9.0f));
            }
            audioZone.setLayoutParams(llp);
        } else {
            audioZone.setVisibility(GONE);
        }
    }

    /**
     * Sets the quick-like zone's bottom margin: 0 when a comment zone follows, and the large
     * margin when the likes are the last zone. It creates layout params if the view has none.
     */
    private void setQuickLikeMargin(boolean hasMessage) {
        if (mQuickLikeZone == null) {
            return;
        }
        LinearLayout.LayoutParams llp =
                (LinearLayout.LayoutParams) mQuickLikeZone.getLayoutParams();
        if (llp == null) {
            llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        llp.bottomMargin =
                hasMessage ? 0 : getResources().getDimensionPixelSize(R.dimen.baby_dynamic_quick_like_margin_bottom_large);
        mQuickLikeZone.setLayoutParams(llp);
    }

    /**
     * Shows the liked icon at once and restarts the animation from the beginning. Cancelling and
     * clearing first lets a second tap replay it instead of being ignored.
     */
    private void playLikeAnim() {
        if (zanIcon == null || zanAnim == null) {
            return;
        }
        zanIcon.setImageResource(R.drawable.ic_community_item_liked);
        zanAnim.cancel();
        zanIcon.clearAnimation();
        zanIcon.startAnimation(zanAnim);
    }

    /**
     * Rebuilds the comment zone from scratch and reuses pooled row views by position. With 5
     * comments where items 0 to 2 are regular and item 4 is after-more, the first loop adds items
     * 0 to 2 and index reaches 3. Because 5 > 3 the more row is added next, and then the second
     * loop adds item 4 using pooled slot 3.
     */
    private void setCommentViews(List<CommentItem> comments, int commentNum){
        if (commentZone != null) {
            commentZone.removeAllViews();
            // The more row depends on the total list size, not on how many rows are actually
            // shown.
            boolean needCommentMore = comments.size() > 3;
            if (commentViews == null) {
                commentViews = new ArrayList<ActivityCommentItemView>();
            }
            int index = 0;
            for (int i = 0; i < comments.size(); i++) {
                CommentItem item = comments.get(i);
                // Only the first three list positions are considered for the leading rows. Null
                // entries and after-more entries among them are skipped, not replaced by later
                // items.
                if (i >= 3) {
                    break;
                }
                if (item != null && !item.isAfterMore) {
                    ActivityCommentItemView v = null;
                    // A pooled view is reused when the slot exists. Otherwise a new row is
                    // inflated without attaching it and appended to the pool, so the pool grows to
                    // the largest count shown so far.
                    if (index >= 0 && index < commentViews.size()) {
                        v = commentViews.get(index);
                    }
                    if (v == null) {
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        v = (ActivityCommentItemView) inflater.inflate(R.layout.activity_comment_item_view,
                                commentZone, false);
                        commentViews.add(v);
                    }
                    v.setOnCommentClickListener(commentClickListener);
                    v.setInfo(item);
                    // If addView throws, the error is printed and index does not advance, so the
                    // next comment reuses the same pooled slot.
                    try {
                        commentZone.addView(v);
                        index++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (needCommentMore) {
                // The single more row is inflated once and then reused. It gets the current
                // comment count and activity id on every bind.
                if (commentMoreView == null) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    commentMoreView = (ActivityCommentMoreItemView) inflater.inflate(R.layout.activity_comment_more_item_view,
                            commentZone, false);
                }
                commentMoreView.setInfo(commentNum, mActId);
                commentMoreView.setOnCommentClickListener(commentClickListener);
                try {
                    commentZone.addView(commentMoreView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // After-more comments come after the more row and are taken from the whole list, not
            // just the first three. They continue filling the pool from where the first loop
            // stopped.
            for (int i = 0; i < comments.size(); i++) {
                CommentItem item = comments.get(i);
                if (item != null && item.isAfterMore) {
                    ActivityCommentItemView v = null;
                    if (index >= 0 && index < commentViews.size()) {
                        v = commentViews.get(index);
                    }
                    if (v == null) {
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        v = (ActivityCommentItemView) inflater.inflate(R.layout.activity_comment_item_view,
                                commentZone, false);
                        commentViews.add(v);
                    }
                    v.setOnCommentClickListener(commentClickListener);
                    v.setInfo(item);
                    try {
                        commentZone.addView(v);
                        index++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap resource, int requestTag) {
        if (fileItems != null) {
            for (FileItem fileItem : fileItems) {
                if (fileItem != null && fileItem.requestTag == requestTag) {
                    setImage(resource, fileItem.index);
                    break;
                }
            }
        }
    }
}
