/*
 * Renders one row of a baby activity feed. The row can show the owner and title, a relative time,
 * text that collapses to five lines, growth or pregnancy measurements, photo thumbnails, an audio
 * player, a like/comment/share bar, quick-like reactions and a short comment list. onFinishInflate
 * looks up the child views once and wires their clicks to listener callbacks that read the
 * currently bound activity id. setInfo rebinds everything from a BabyDynamicListBaseItem each time
 * the row is reused, so it must run after inflation. Fields such as liked, audioPath, audioUrl and
 * fileItems keep the last bound item's state for those listeners. As an ITarget<Bitmap>, the view
 * also receives image-load results and routes each bitmap to the thumbnail whose FileItem carries
 * the matching requestTag.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.NetWorkUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiImageView;
import com.dw.btime.view.ActiListItem;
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
 * Fields used here but not declared here (mActId, mIndex, mBid, mOwnerId, mLogTrackInfo, mDivLine,
 * mTitleTv, mContentTv, mTimeTv, mAvatarIv, mQuickLikeZone, mOnAvatarClickListener) come from
 * DynamicListBaseItemView. setInfo writes them, and the click handlers read them.
 */
public class BabyDynamicNewActivityItemView extends DynamicListBaseItemView implements ITarget<Bitmap> {
    private ImageView divBottomLine;

    private ActiImageView photoImage;
    private ImageView playBtn;
    private ActivityAudioZone audioZone;
    private TextView fullTextBtn;
    /**
     * Set only by setupAudio: a local file path for local audio, or urls[1] and urls[0] for remote
     * audio. The play and seek listeners read both fields, so they always refer to the last bound
     * item.
     */
    private String audioPath;
    private String audioUrl;
    private TextView zanText;
    private ImageView zanIcon;

    private ActiListItemView.OnCommentClickListener commentClickListener;
    private LinearLayout commentZone;
    private View photoZone;
    private View growthZone;
    private TextView growthHeight;
    private View operBar;
    private ImageView operBottomLine;
    private ActivityCommentMoreItemView moreCommentView;
    private View btnZan;
    private View btnComment;
    private View btnShare;
    private View zanLayout;
    /**
     * Copied from item.isLiked in setInfo. The like click sends !liked but does not flip this
     * field, so it changes only when the row is rebound.
     */
    private boolean liked = false;
    /**
     * Every file of the bound item, taken from getAllFileList. loadResult searches it to turn an
     * image request tag into a thumbnail index.
     */
    private List<FileItem> fileItems;

    private Animation zanAnim;
    private View commentQuickLikeZone;
    private View commentZoneView;

    public BabyDynamicNewActivityItemView(Context context) {
        super(context);
    }

    public BabyDynamicNewActivityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCommentClickListener(ActiListItemView.OnCommentClickListener listener) {
        commentClickListener = listener;
    }

    private DynamicListBaseItemView.OnOperListener operListener;

    public void setOnOperListener(DynamicListBaseItemView.OnOperListener listener) {
        operListener = listener;
    }

    /**
     * Returns false when no operListener is set. A like tap then still plays the animation but
     * reports nothing.
     */
    private boolean isLikeInProgress() {
        return operListener != null ? operListener.isLiking() : false;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        divBottomLine = (ImageView) findViewById(R.id.div_bottom);
        mDivLine = (ImageView) findViewById(R.id.div);
        growthZone = findViewById(R.id.growth_zone);
        growthHeight = (TextView) findViewById(R.id.growth_height);
        zanLayout = findViewById(R.id.ll_zan);

        photoZone = findViewById(R.id.photo_zone);
        photoImage = (ActiImageView) photoZone.findViewById(R.id.acti_image);
        playBtn = (ImageView) photoZone.findViewById(R.id.btn_play);
        // A thumbnail tap forwards its position in the photo grid together with the bound activity
        // id.
        photoImage.setListener(new ActiImageView.OnThumbClickListener() {
            @Override
            public void onThumbClick(int pos) {
                if (operListener != null) {
                    operListener.onThumbClick(mActId, pos);
                }
            }
        });

        playBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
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

            // A seek is forwarded only when the audio can really be reached. That means either a
            // non-empty audioPath naming an existing file, or an available network; && binds
            // tighter than ||. Otherwise the progress bar is reset to 0, so the thumb does not
            // stay at a position that cannot play.
            @Override
            public void onSeekTo(int percent) {
                File audioFile = null;
                if (!TextUtils.isEmpty(audioPath)) {
                    audioFile = new File(audioPath);
                }
                if (audioFile != null && audioFile.exists() ||
                        NetWorkUtils.networkIsAvailable(getContext())) {
                    if (operListener != null) {
                        operListener.onSeekTo(percent, mActId, mIndex);
                    }
                } else {
                    audioZone.setProgressBar(0);
                }
            }
        });

        // The animation is loaded once and reused by playLikeAnim for every tap; its listener
        // callbacks do nothing.
        zanAnim = AnimationUtils.loadAnimation(getContext(), R.anim.community_zan_anim);
        zanAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mAvatarIv = (ImageView) findViewById(R.id.iv_head_avatar);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mTitleTv = (MonitorTextView) findViewById(R.id.tv_title);
        mContentTv = (TextViewEx) findViewById(R.id.tv_content);

        mAvatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAvatarClickListener != null) {
                    // Avatar taps go to the inherited avatar listener with the owner id, not to
                    // operListener.
                    mOnAvatarClickListener.onAvatarClick(mOwnerId, false, 0L);
                }
            }
        });

        operBar = findViewById(R.id.oper_bar);
        fullTextBtn = (TextView) findViewById(R.id.tv_full_text);
        if (fullTextBtn != null) {
            fullTextBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operListener != null) {
                        operListener.onDetail(mActId);
                    }
                }
            });
        }
        // The outer comment/quick-like container, the quick-like strip and the comment wrapper are
        // looked up here. setInfo toggles their visibility based on whether likes or comments
        // exist.
        commentQuickLikeZone = findViewById(R.id.comment_quick_like_zone);
        mQuickLikeZone = findViewById(R.id.act_quick_like_zone);
        commentZoneView = findViewById(R.id.comment_zone_view);
        commentZone = (LinearLayout) findViewById(R.id.act_comment_zone);
        // initOperBar needs operBar, which is assigned above, so this call has to stay after that
        // lookup.
        initOperBar();
        initQuickZone();
    }

    private ImageView operTopLine;

    /**
     * If the layout has no oper bar, the method returns early and btnZan, zanIcon, zanText,
     * operTopLine and operBottomLine all stay null.
     */
    private void initOperBar() {
        if (operBar == null)
            return;
        operTopLine = (ImageView) findViewById(R.id.oper_top_line);
        operBottomLine = (ImageView) findViewById(R.id.oper_bottom_Line);
        btnZan = operBar.findViewById(R.id.btn_zan);
        btnZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a like request is pending, taps are ignored. Otherwise the animation plays
                // for the target state and onLike receives !liked plus the tracking info from the
                // last setInfo.
                if (!isLikeInProgress()) {
                    playLikeAnim(!liked);

                    if (operListener != null) {
                        operListener.onLike(mActId, !liked, mLogTrackInfo);
                    }
                }
            }
        });

        btnZan.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returns the listener's result, or false when there is no listener. Under the
                // Android long-click contract, false leaves the event unconsumed.
                return operListener != null ? operListener.onLongClickLike(mActId, !liked, mLogTrackInfo) : false;
            }
        });

        btnComment = operBar.findViewById(R.id.btn_comment);
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    operListener.showCommentBar(mActId);
                }
            }
        });
        btnShare = operBar.findViewById(R.id.btn_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    operListener.onShare(mActId, mBid);
                }
            }
        });
        zanIcon = (ImageView) operBar.findViewById(R.id.zan_iv);
        zanText = (TextView) operBar.findViewById(R.id.zan_tv);
    }

    /**
     * Utils.isSt yields the activity's GrowthData, or null, in which case the text is left
     * untouched. Height and head are divided by 10 and weight by 1000 before formatting. For
     * example, h=756 becomes "75.6" and w=9250 becomes "9.25". Zero, negative and null values are
     * treated as absent.
     */
    private void setupGrowth(BabyDynamicListBaseItem item) {
        GrowthData growthData = Utils.isSt(item.activity);
        if (growthData == null) {
            return;
        }
        Integer h = growthData.getHeight();
        Integer w = growthData.getWeight();
        Integer hw = growthData.getHead();

        String height = null;
        String weight = null;
        String head = null;

        if (h != null && h > 0) {
            height = String.valueOf(h / 10.0F);
        }

        if (w != null && w > 0) {
            weight = String.valueOf(w / 1000.0F);
        }

        if (hw != null && hw > 0) {
            head = String.valueOf(hw / 10.0F);
        }

        int showCount = 0;
        String description = "";

        // Despite their names, these flags are true when the value is missing, which is why each
        // branch below tests the negation.
        boolean hasHeight = TextUtils.isEmpty(height);
        boolean hasWeight = TextUtils.isEmpty(weight);
        boolean hasHead = TextUtils.isEmpty(head);

        if (!hasHeight) {
            ++showCount;
            description += getResources().getString(R.string.growth_description_str_h1,
                    height);
        }

        if (!hasWeight) {
            // showCount is 1 only when a height was added, so the spacer string goes between
            // height and weight and never before a leading weight.
            if (showCount == 1) {
                description += getResources().getString(R.string.growth_height_weight_space_16);
            }

            ++showCount;
            description += getResources().getString(R.string.growth_description_str_w1,
                    weight);
        }

        // Head text gets a separator that depends on how many values came first: the spacer string
        // after one, a newline after two, nothing when head stands alone. With all three present,
        // the result is height, spacer, weight, a line break, then head.
        if (!hasHead) {
            if (showCount == 1) {
                description += getResources().getString(R.string.growth_height_weight_space_16);
            } else if (showCount == 2) {
                description += "\n";
            }

            description += getResources().getString(R.string.growth_description_str_hw1,
                    head);
        }

        // If all values were missing, the description stays empty and the measurement text is
        // hidden rather than shown blank.
        if (!TextUtils.isEmpty(description)) {
            growthHeight.setText(description);
            growthHeight.setVisibility(VISIBLE);
        } else {
            growthHeight.setVisibility(GONE);
        }
    }

    /**
     * Same formatting as setupGrowth, applied to PregnantWeight: only height (divided by 10) and
     * weight (divided by 1000). A spacer is added between them only when both are present, and
     * there is no head value and no line break.
     */
    private void setupPreGrowth(BabyDynamicListBaseItem item) {
        PregnantWeight pregnantWeight = Utils.isPregSt(item.activity);
        if (pregnantWeight == null)
            return;
        String height = null;
        String weight = null;
        Integer h = pregnantWeight.getHeight();
        Integer w = pregnantWeight.getWeight();
        if (h != null && h > 0) {
            height = String.valueOf(h / 10.0F);
        }
        if (w != null && w > 0) {
            weight = String.valueOf(w / 1000.0F);
        }

        int showCount = 0;
        String description = "";

        boolean hasHeight = TextUtils.isEmpty(height);
        boolean hasWeight = TextUtils.isEmpty(weight);

        if (!hasHeight) {
            ++showCount;
            description += getResources().getString(R.string.growth_description_str_h1, height);
        }

        if (!hasWeight) {
            if (showCount == 1) {
                description += getResources().getString(R.string.growth_height_weight_space_16);
            }
            description += getResources().getString(R.string.growth_description_str_w1, weight);
        }

        if (!TextUtils.isEmpty(description)) {
            growthHeight.setText(description);
            growthHeight.setVisibility(VISIBLE);
        } else {
            growthHeight.setVisibility(GONE);
        }
    }

    /**
     * Must be called after inflation on every bind, because each branch sets visibility both ways
     * to undo state left by the item previously shown in this recycled row. A null item returns at
     * once and leaves the old content visible. The width, height and margin values are passed
     * through to the photo grid.
     */
    public void setInfo(final BabyDynamicListBaseItem item, int viewWidth, int viewHeight, int marginTop, int marginBottom) {
        if (item == null)
            return;
        fileItems = item.getAllFileList();
        if (item.needTop)
            mDivLine.setVisibility(VISIBLE);
        else
            mDivLine.setVisibility(GONE);
        if (item.needBottom)
            divBottomLine.setVisibility(VISIBLE);
        else
            divBottomLine.setVisibility(GONE);

        // These ids are read later by the click listeners, so they are stored before any child
        // view is bound.
        liked = item.isLiked;
        mActId = item.actId;
        mLogTrackInfo = item.logTrackInfo;
        mBid = item.bid;
        mOwnerId = item.ownId;

        // Joins owner name and title with one space only when both are present. For example, "Mom"
        // and "added photos" give "Mom added photos", while a missing owner name gives just the
        // title.
        StringBuilder stringObservableSb = new StringBuilder("");
        if (!TextUtils.isEmpty(item.ownerName)) {
            stringObservableSb.append(item.ownerName);
        }
        if (!TextUtils.isEmpty(item.title)) {
            if (TextUtils.isEmpty(item.ownerName)) {
                stringObservableSb.append(item.title);
            } else {
                stringObservableSb.append(" " + item.title);
            }
        }
        if (mTitleTv != null) {
            mTitleTv.setBTText(stringObservableSb.toString());
        }

        if (mTimeTv != null) {
            CharSequence relativeTime = Common.getDynamicTimeSpan(getContext(),
                    item.createtime);
            String visitTxt = getContext().getString(R.string.str_add_relationship_visit_time, relativeTime);
            mTimeTv.setText(visitTxt);
            mTimeTv.setVisibility(VISIBLE);
        }
        // operTopLine is read without a null check. It is assigned only when initOperBar found an
        // oper bar.
        operTopLine.setVisibility(GONE);

        // actType 3 shows GrowthData measurements and actType 8 shows PregnantWeight measurements.
        // Both hide the text body and the full-text button. Every other type shows the content
        // text instead.
        if (item.actType == 3) {
            growthZone.setVisibility(VISIBLE);
            mContentTv.setVisibility(GONE);
            fullTextBtn.setVisibility(GONE);
            setupGrowth(item);
        } else if (item.actType == 8) {
            growthZone.setVisibility(VISIBLE);
            mContentTv.setVisibility(GONE);
            fullTextBtn.setVisibility(GONE);
            setupPreGrowth(item);
        } else {
            growthZone.setVisibility(GONE);
            if (mContentTv != null) {
                final int contentPaddingBottomSmall = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_content_padding_bottom_small);
                final int contentPaddingBottomLarge = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_content_padding_bottom_large);
                final int contentPaddingTop = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_content_padding_top);
                if (!TextUtils.isEmpty(item.content)) {
                    mContentTv.setBTText(item.content);
                    mContentTv.setVisibility(View.VISIBLE);

                    // The measurement result is cached on the item. A recycled row therefore
                    // applies the known outcome immediately: either five lines plus the full-text
                    // button with small bottom padding, or unlimited lines with large bottom
                    // padding.
                    if (item.hasMoreTextInited) {
                        if (item.hasMoreText) {
                            mContentTv.setMaxLines(5);
                            fullTextBtn.setVisibility(VISIBLE);
                            mContentTv.setPadding(0, contentPaddingTop, 0, contentPaddingBottomSmall);
                        } else {
                            mContentTv.setMaxLines(Integer.MAX_VALUE);
                            fullTextBtn.setVisibility(GONE);
                            mContentTv.setPadding(0, contentPaddingTop, 0, contentPaddingBottomLarge);
                        }
                    } else {
                        // The limit is lifted first so that a five-line clamp left from a previous
                        // item cannot cap the line count measured in the posted runnable.
                        mContentTv.setMaxLines(Integer.MAX_VALUE);
                        // Line count is known only after layout; collapse to five lines if longer
                        mContentTv.post(new Runnable() {
                            @Override
                            public void run() {
                                // More than five laid-out lines marks the item as having more
                                // text. Five or fewer leaves the full text visible. Either way the
                                // result is stored on the item so later binds skip this
                                // measurement.
                                if (mContentTv.getLineCount() > 5) {
                                    item.hasMoreText = true;
                                    mContentTv.setMaxLines(5);
                                    fullTextBtn.setVisibility(VISIBLE);
                                    mContentTv.setPadding(0, contentPaddingTop, 0, contentPaddingBottomSmall);
                                } else {
                                    item.hasMoreText = false;
                                    fullTextBtn.setVisibility(GONE);
                                    mContentTv.setPadding(0, contentPaddingTop, 0, contentPaddingBottomLarge);
                                }
                                item.hasMoreTextInited = true;
                            }
                        });
                    }
                } else {
                    // An empty body clears the text and hides both the text and the full-text
                    // button, so no gap is left.
                    mContentTv.setText("");
                    mContentTv.setMaxLines(1);
                    mContentTv.setVisibility(View.GONE);
                    fullTextBtn.setVisibility(GONE);
                }
            }
        }

        // Unsupported activities override whatever the type branch chose and always show the
        // fallback tip in the content view, even for the measurement types.
        if (item.isUnSupportActivity) {
            mContentTv.setText(Common.getUnsupportTip(getContext()));
            mContentTv.setVisibility(View.VISIBLE);
        }
        // actType 1 shows at most one thumbnail, the first file; every other type shows one per
        // list entry. For example, four files give 1 for actType 1 and 4 for any other type, and a
        // null list gives 0.
        int thumbNum = 0;
        if (item.actType == 1) {
            FileItem fileItem = (item.fileItemList != null && !item.fileItemList.isEmpty())
                    ? item.fileItemList.get(0) : null;
            if (fileItem != null) {
                thumbNum = 1;
            }
        } else {
            thumbNum = (item.fileItemList != null) ? item.fileItemList.size() : 0;
        }
        photoImage.setThumbNum(thumbNum);
        if (thumbNum > 0) {
            photoZone.setVisibility(VISIBLE);
            photoImage.setImageViewState(item.fileItemList, viewWidth, viewHeight, marginTop, marginBottom);
            // The play overlay appears only for actType 1 items that carry no audio data. For any
            // other case with thumbnails it is hidden.
            if (item.actType == 1 && item.audioData == null) {
                playBtn.setVisibility(VISIBLE);
            } else {
                playBtn.setVisibility(GONE);
            }
        } else {
            photoZone.setVisibility(GONE);
        }

        // setupAudio runs after the photo zone's visibility is set, because it reads that
        // visibility to choose its bottom margin.
        setupAudio(item);
        boolean hasQuickLike = false;
        boolean hasComment = false;

        if (mQuickLikeZone != null) {
            if (zanIcon != null && zanText != null) {
                // A liked item shows the icon and short label for the user's quick-like type. An
                // unliked item resets to the default like icon and the like string.
                if (item.isLiked) {
                    zanIcon.setImageResource(getQuickLikeDrawable(item.curUserLikeType));
                    zanText.setText(getQuickLikeStr(getContext(), item.curUserLikeType));
                } else {
                    zanIcon.setImageResource(R.drawable.ic_community_item_like);
                    zanText.setText(getResources().getString(R.string.str_like));
                }
            }

            if (item.likeList != null && !item.likeList.isEmpty()) {
                mQuickLikeZone.setVisibility(VISIBLE);
                setQuickLikeInfo(item.likeList);
                hasQuickLike = true;
            } else {
                hasQuickLike = false;
                mQuickLikeZone.setVisibility(GONE);
            }
        }
        if (commentZone != null) {
            if (item.commentList != null && !item.commentList.isEmpty()) {
                commentZoneView.setVisibility(VISIBLE);
                setupComments(item.commentList, item.commentNum);
                hasComment = true;
            } else {
                hasComment = false;
                commentZoneView.setVisibility(GONE);
            }
        }
        // Only when the quick-like strip is shown does its bottom margin depend on whether
        // comments follow it.
        if (hasQuickLike) {
            setQuickLikeMargin(hasComment);
        }
        // The bottom divider and the combined container are hidden only when there are neither
        // quick likes nor comments. Otherwise both are shown.
        if (!hasQuickLike && !hasComment) {
            if (operBottomLine != null) {
                operBottomLine.setVisibility(GONE);
            }
            if (commentQuickLikeZone != null) {
                commentQuickLikeZone.setVisibility(GONE);
            }
        } else {
            if (operBottomLine != null) {
                operBottomLine.setVisibility(VISIBLE);
            }
            if (commentQuickLikeZone != null) {
                commentQuickLikeZone.setVisibility(VISIBLE);
            }
        }

    }

    /**
     * Returns false for a null item; otherwise returns whether the item carries any audio data.
     */
    public static boolean hasAudio(BabyDynamicListBaseItem item) {
        boolean result = false;
        if (item != null) {
            result = (item.audioData != null);
        }
        return result;
    }

    public void setAudioProgress(int percent) {
        audioZone.setProgressBar(percent);
    }

    public ActivityAudioZone getAudioZone() {
        return audioZone;
    }

    /**
     * The second argument is used as a thumbnail position. loadResult passes FileItem.index here,
     * not the raw request tag.
     */
    public void setImage(Bitmap bm, int requestTag) {
        if (photoImage != null) {
            photoImage.setImage(bm, requestTag);
        }
    }

    /**
     * Shows the audio zone only when audioData is non-null. The cast depends on localAudio:
     * LocalFileData for local audio, FileData otherwise. audioPath and audioUrl are reset on every
     * remote bind so values from a previous item do not leak.
     */
    private void setupAudio(BabyDynamicListBaseItem item) {
        if (item.audioData != null) {
            audioZone.setVisibility(View.VISIBLE);
            audioZone.setCustomBackground(Color.parseColor("#FDFBF7"));
            FileItem fileItem = (item.fileItemList != null && !item.fileItemList.isEmpty())
                    ? item.fileItemList.get(0) : null;
            audioZone.setFileItemWH(fileItem);
            // item.audioProgress is a percentage, so the elapsed time is computed from it with
            // integer division. For example, duration 60 at 25 percent shows 15, and duration 7 at
            // 50 percent shows 3.
            audioZone.setProgressBar(item.audioProgress);
            int duration = 0;
            if (item.localAudio) {
                LocalFileData audioData = (LocalFileData) item.audioData;
                audioPath = audioData.getSrcFilePath();
                audioUrl = null;
                if (audioData.getDuration() != null) {
                    duration = audioData.getDuration();
                }
            } else {
                FileData audioData = (FileData) item.audioData;
                String[] urls = ImageUrlUtil.getFileUrl(audioData);
                if (audioData != null && audioData.getDuration() != null) {
                    duration = audioData.getDuration();
                }
                audioPath = null;
                audioUrl = null;
                if (urls != null) {
                    // Index 1 of the returned array is kept as the local path and index 0 as the
                    // remote URL. Both stay null when urls is null.
                    audioPath = urls[1];
                    audioUrl = urls[0];
                }
            }
            audioZone.setDuration(duration);
            audioZone.setDurationTv((duration * item.audioProgress) / 100);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                    audioZone.getLayoutParams();
            // Falls back to full-width, wrap-content params when none are set yet, so the margins
            // below always have an object to apply to.
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // The side margins are the same in both cases. The extra 9dp bottom margin is added
            // only when no photos sit below the audio zone.
            if (photoZone.getVisibility() == VISIBLE) {
                lp.setMargins(getResources().getDimensionPixelSize(R.dimen.acti_content_left_padding),
                        0, getResources().getDimensionPixelSize(R.dimen.acti_content_right_padding), 0);
            } else {
                lp.setMargins(getResources().getDimensionPixelSize(R.dimen.acti_content_left_padding),
                        0, getResources().getDimensionPixelSize(R.dimen.acti_content_right_padding), ScreenUtils.dp2px(getContext(), 9.0F));
            }
            audioZone.setLayoutParams(lp);
        } else {
            audioZone.setVisibility(View.GONE);
        }
    }

    /**
     * Quick-like bottom margin: 0 when a comment list follows directly, or the large dimension
     * when the strip is last in the container.
     */
    private void setQuickLikeMargin(boolean hasComment) {
        if (mQuickLikeZone == null) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mQuickLikeZone.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.bottomMargin = hasComment ? 0 : getResources().getDimensionPixelSize(R.dimen.baby_dynamic_quick_like_margin_bottom_large);
        mQuickLikeZone.setLayoutParams(layoutParams);
    }

    /**
     * Only liking swaps the icon to the liked drawable; unliking keeps the current icon until the
     * next setInfo. Cancelling and clearing before the restart makes rapid taps replay the
     * animation from the beginning.
     */
    private void playLikeAnim(boolean isLiked) {
        if (zanIcon != null && zanAnim != null) {
            if (isLiked) {
                zanIcon.setImageResource(R.drawable.ic_community_item_liked);
            }
            zanAnim.cancel();
            zanIcon.clearAnimation();
            zanIcon.startAnimation(zanAnim);
        }
    }

    /**
     * A pool of comment rows indexed by commentIndex. Rows inflated once are reused across binds
     * instead of being inflated again.
     */
    private List<ActivityCommentItemView> commentViews = null;

    /**
     * removeAllViews detaches the pooled rows first, so they can be added again. The first pass
     * looks only at list positions 0 to 2, and null or isAfterMore entries there still use up a
     * position. The "more" row appears when the list has over three entries and shows totalSize,
     * not the list size. The second pass then appends every isAfterMore entry from the whole list.
     * For example, five ordinary comments give three rows plus the "more" row.
     */
    private void setupComments(List<ActiListItem.ActCommentItem> commentList, int totalSize) {
        if (commentZone != null) {
            commentZone.removeAllViews();
            boolean showMore = commentList.size() > 3;
            if (commentViews == null) {
                commentViews = new ArrayList<>();
            }
            int commentIndex = 0;
            for (int i = 0; i < commentList.size() && i < 3; ++i) {
                ActiListItem.ActCommentItem comment = commentList.get(i);
                if (comment != null && !comment.isAfterMore) {
                    ActivityCommentItemView v = null;
                    // commentIndex continues across both passes, so pooled rows are handed out in
                    // display order. A new row is inflated only when the pool is too short.
                    if (commentIndex >= 0 && commentIndex < commentViews.size()) {
                        v = commentViews.get(commentIndex);
                    }
                    if (v == null) {
                        v = (ActivityCommentItemView) LayoutInflater.from(getContext())
                                .inflate(R.layout.activity_comment_item_view, commentZone, false);
                        commentViews.add(v);
                    }
                    v.setOnCommentClickListener(commentClickListener);
                    v.setInfo(comment);
                    // If addView fails, the error is logged and commentIndex is not advanced, so
                    // the same pooled row is offered to the next comment.
                    try {
                        commentZone.addView(v);
                        ++commentIndex;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (showMore) {
                if (moreCommentView == null) {
                    moreCommentView = (ActivityCommentMoreItemView)
                            LayoutInflater.from(getContext())
                                    .inflate(R.layout.activity_comment_more_item_view, commentZone, false);
                }
                moreCommentView.setInfo(totalSize, mActId);
                moreCommentView.setOnCommentClickListener(commentClickListener);
                try {
                    commentZone.addView(moreCommentView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Entries flagged isAfterMore are placed after the "more" row wherever they sit in the
            // list, including positions 0 to 2, which the first pass skipped.
            for (int i = 0; i < commentList.size(); ++i) {
                ActiListItem.ActCommentItem comment = commentList.get(i);
                if (comment != null && comment.isAfterMore) {
                    ActivityCommentItemView v = null;
                    if (commentIndex >= 0 && commentIndex < commentViews.size()) {
                        v = commentViews.get(commentIndex);
                    }
                    if (v == null) {
                        v = (ActivityCommentItemView) LayoutInflater.from(getContext())
                                .inflate(R.layout.activity_comment_item_view, commentZone, false);
                        commentViews.add(v);
                    }
                    v.setOnCommentClickListener(commentClickListener);
                    v.setInfo(comment);
                    try {
                        commentZone.addView(v);
                        ++commentIndex;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Placeholders and errors both route a null bitmap to the thumbnail that matches the request
     * tag, clearing that slot instead of leaving a stale image from a recycled row.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable drawable, int requestTag) {
        loadResult(null, requestTag);
    }

    /**
     * Scans fileItems for the first item whose requestTag matches and draws the bitmap at that
     * item's index. If nothing matches, or no item has been bound, the result is dropped.
     */
    @Override
    public void loadResult(Bitmap bitmap, int requestTag) {
        if (fileItems != null) {
            for (FileItem fileItem : fileItems) {
                if (fileItem != null && fileItem.requestTag == requestTag) {
                    setImage(bitmap, fileItem.index);
                    break;
                }
            }
        }
    }

    /**
     * Returns the like area's on-screen coordinates as {x, y}, or {0, 0} when the layout has no
     * like area.
     */
    public int[] getPraiseLocation() {
        int[] location = new int[2];
        if (zanLayout != null) {
            zanLayout.getLocationOnScreen(location);
        }
        return location;
    }

    /**
     * Maps like types 1 to 5 to their short label strings. Any other value returns an empty
     * string.
     */
    public static String getQuickLikeStr(Context context, int likeType) {
        String likeStr = "";
        if (likeType == 1) {
            likeStr = context.getResources().getString(R.string.str_quicklike_cute_short);
        } else if (likeType == 2) {
            likeStr = context.getResources().getString(R.string.str_quicklike_love_short);
        } else if (likeType == 5) {
            likeStr = context.getResources().getString(R.string.str_quicklike_amaze_short);
        } else if (likeType == 3) {
            likeStr = context.getResources().getString(R.string.str_quicklike_emb_short);
        } else if (likeType == 4) {
            likeStr = context.getResources().getString(R.string.str_quicklike_risus_short);
        }
        return likeStr;
    }

    /**
     * Maps like types to icons: types 3 and 5 share one drawable, and any type outside 1 to 5
     * returns 0.
     */
    public static int getQuickLikeDrawable(int likeType) {
        int resId = 0;
        if (likeType == 1) {
            resId = R.drawable.ic_new_quicklike_bud1;
        } else if (likeType == 2) {
            resId = R.drawable.ic_community_item_liked;
        } else if (likeType == 5 ||
                likeType == 3) {
            resId = R.drawable.ic_new_quicklike_lol1;
        } else if (likeType == 4) {
            resId = R.drawable.ic_new_quicklike_happy1;
        }
        return resId;
    }
}
