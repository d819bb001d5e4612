/*
 * Shows one QuestionAnswerItem as the author's avatar, name and baby age, the answer text, an
 * image grid and a like/comment bar. setAnswer copies ids, counts and the liked flag from the item
 * into this view's own fields, and the click handlers later pass those fields to the listeners.
 * Passing null to setAnswer blanks the view and disables the bar. As an ITarget<Bitmap> the view
 * receives image-load results and routes each one to the grid cell whose FileItem carries the
 * matching request tag. OnAnswerOperationBarClickHelper is a ready-made like handler that flips
 * the icon, animates it, and sends the like change through the idea manager.
 */
package com.dw.btime.goodidea.question;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.IDeaMgr;
import com.dw.btime.goodidea.IdeaAnswerMultiImgView;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorTextView;

import java.util.Date;
import java.util.List;

public class QuestionAnswerItemView extends FrameLayout implements View.OnClickListener, ITarget<Bitmap> {

    private ImageView avatarView;
    private MonitorTextView userNameView;
    private TextView babyTimeView;
    private MonitorTextView contentView;
    private ImageView zanIconView;
    private TextView commentCountView;
    private MonitorTextView zanCountView;
    private View commentButton;
    private View zanButton;
    private ImageView talentIconView;
    private View localMaskView;

    private IdeaAnswerMultiImgView multiImgView;
    private IdeaAnswerMultiImgView.MultImgListener multImgListener;

    /**
     * When null, avatar, name, baby-time and comment clicks are ignored.
     */
    private OnClickListener itemListener;
    /**
     * When null, like taps are ignored without showing the network tip either.
     */
    private OnAnswerOperationBarClick operationBarClick;
    /**
     * These ids, counts and the liked flag are snapshots taken by the last non-null setAnswer, and
     * the click handlers read them. setAnswer(null) resets only the counts.
     */
    private long questionId;
    private long answerId;
    private long userId;

    private int commentNum;
    private int praiseNum;
    private boolean liked;
    private long answerUid;

    private QuestionAnswerItem answer;
    /**
     * The images whose request tags loadResult searches; when null, load results are dropped.
     */
    private List<FileItem> fileItems;

    public QuestionAnswerItemView(Context context) {
        this(context, null);
    }

    public QuestionAnswerItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionAnswerItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to this frame makes the inflated children its own, so the findViewById calls
        // below resolve inside this view.
        LayoutInflater.from(context).inflate(R.layout.item_question_answer_view, this, true);
        multiImgView = (IdeaAnswerMultiImgView) findViewById(R.id.answer_imgview);
        avatarView = (ImageView) findViewById(R.id.img_question_answer_user_avatar);
        userNameView = (MonitorTextView) findViewById(R.id.tv_question_answer_user_name);
        babyTimeView = (TextView) findViewById(R.id.tv_question_answer_user_baby_time);
        contentView = (MonitorTextView) findViewById(R.id.tv_question_answer_content);
        commentCountView = (TextView) findViewById(R.id.tv_community_idea_operation_bar_comment_num);
        zanIconView = (ImageView) findViewById(R.id.img_community_idea_operation_bar_zan);
        zanCountView = (MonitorTextView) findViewById(R.id.tv_community_idea_operation_bar_zan_num);
        commentButton = findViewById(R.id.view_community_idea_operation_comment);
        zanButton = findViewById(R.id.view_community_idea_operation_zan);
        talentIconView = (ImageView) findViewById(R.id.talent);
        localMaskView = findViewById(R.id.img_question_answer_local_mask);

        // The avatar, the name and the baby-age text all report the same userId through
        // onAvatarClick.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onAvatarClick(userId);
                }
            }
        });
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onAvatarClick(userId);
                }
            }
        });
        babyTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onAvatarClick(userId);
                }
            }
        });

        // Passes the comment count captured at the last setAnswer, not a live value.
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onCommentClick(questionId, answerId, answerUid, commentNum);
                }
            }
        });
        // The like button is the only view that uses this class's own onClick.
        zanButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (operationBarClick == null) {
            return;
        }
        int id = v.getId();
        //如果手机无网络，提示之后直接返回
        if (id == R.id.view_community_idea_operation_zan) {
            if (BTNetWorkUtils.networkIsAvailable(getContext())) {
                // liked changes only in setAnswer, so until the item is bound again a second tap
                // reports the same state as the first.
                operationBarClick.onZanClick(zanIconView, liked, questionId, answerId);
            } else {
                CommonUI.showTipInfo(getContext(), R.string.err_current_network_not_work);
            }
        }
    }

    public void setListener(OnClickListener l) {
        this.itemListener = l;
    }

    public void setOnAnswerOperationBarClick(OnAnswerOperationBarClick click) {
        this.operationBarClick = click;
    }

    /**
     * A null answer clears the texts, avatar, images and counts and disables both buttons, but
     * keeps the old ids and userId.
     */
    public void setAnswer(QuestionAnswerItem answer) {
        if (answer == null) {
            BTViewUtils.setViewGone(localMaskView);
            BTViewUtils.setViewGone(talentIconView);
            BTViewUtils.setViewGone(multiImgView);
            this.answer = null;
            fileItems = null;
            setAvatar(null);
            setUserName("");
            setBabyTime(null, null, 0);
            setContent("");
            praiseNum = 0;
            commentNum = 0;
            refreshZanCount();
            commentCountView.setText(R.string.comment);
            zanButton.setEnabled(false);
            commentButton.setEnabled(false);
            return;
        }
        questionId = answer.qid;
        answerId = answer.aid;
        liked = answer.isLiked;
        answerUid = answer.uid;
        this.answer = answer;
        commentNum = answer.commentNum;
        praiseNum = answer.praiseNum;
        // Kept so that later image-load results can be matched to grid cells.
        fileItems = answer.fileItemList;

        if (!TextUtils.isEmpty(answer.userName)) {
            setUserName(answer.userName);
        } else {
            setUserName("");
        }
        userId = answer.uid;
        setBabyTime(answer.mBabyBirthday, answer.mCreateTime, answer.mBabyType);

        //缺省的头像
        if (answer.avatarItem != null
                && (answer.avatarItem.displayWidth == 0 || answer.avatarItem.displayHeight == 0)) {
            // Gives the avatar a fixed target size when either dimension is unset. This writes
            // into the shared item, so the size persists on later binds.
            answer.avatarItem.displayWidth = getContext().getResources().getDimensionPixelOffset(
                    R.dimen.idea_detail_answer_avatar_width_height);
            answer.avatarItem.displayHeight = getContext().getResources().getDimensionPixelOffset(
                    R.dimen.idea_detail_answer_avatar_width_height);
        }

        setContent(answer.contentDes);

        // Level 201 shows the brand badge, any other positive level shows the certified badge, and
        // 0 or below hides the badge.
        if (answer.level == 201) {
            BTViewUtils.setViewVisible(talentIconView);
            talentIconView.setImageResource(R.drawable.ic_community_brand);
        } else if (answer.level > 0) {
            BTViewUtils.setViewVisible(talentIconView);
            talentIconView.setImageResource(R.drawable.ic_community_renzheng);
        } else {
            BTViewUtils.setViewGone(talentIconView);
        }

        updateImages(answer.fileItemList, answer.itemType);

        // For an answer that IDeaMgr.isLocal reports as local, the view shows the mask, greys out
        // and disables both buttons, and shows the plain like and comment labels instead of
        // counts.
        if (IDeaMgr.isLocal(answer.answerLocalStatus)) {
            BTViewUtils.setViewVisible(localMaskView);
            zanIconView.setImageResource(R.drawable.ic_community_item_like_disable);
            commentCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_community_item_comment_disable), null, null, null);
            zanCountView.setTextColor(0xffcccccc);
            commentCountView.setTextColor(0xffcccccc);
            zanButton.setEnabled(false);
            commentButton.setEnabled(false);
            // Zeroing this view's count before refreshZanCount makes the like label show text
            // instead of a number; the item's own praiseNum is left untouched.
            praiseNum = 0;
            refreshZanCount();
            commentCountView.setText(R.string.comment);
        } else {
            BTViewUtils.setViewGone(localMaskView);
            zanButton.setEnabled(true);
            commentButton.setEnabled(true);
            zanCountView.setTextColor(getContext().getResources().getColor(R.color.black2));
            commentCountView.setTextColor(getContext().getResources().getColor(R.color.black2));
            commentCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_community_item_comment), null, null, null);
            if (answer.isLiked) {
                zanIconView.setImageResource(R.drawable.ic_community_item_liked);
            } else {
                zanIconView.setImageResource(R.drawable.ic_community_item_like);
            }
            // A count of 0 shows the word "comment" in place of a number.
            if (answer.commentNum > 0) {
                String commentCount = CommunityUtils.getCommunityFormatNum(getContext(), answer.commentNum);
                commentCountView.setText(commentCount);
            } else {
                commentCountView.setText(R.string.comment);
            }
            refreshZanCount();
        }
    }

    /**
     * The listener is applied on every bind, so a listener set through setMultImagesListener after
     * construction still reaches the grid. setInfo is called even when the list is null or empty
     * and the grid is hidden.
     */
    private void updateImages(List<FileItem> items, int itemType) {
        if (multiImgView == null) {
            return;
        }
        if (items == null || items.isEmpty()) {
            BTViewUtils.setViewGone(multiImgView);
        } else {
            BTViewUtils.setViewVisible(multiImgView);
        }
        multiImgView.setListener(multImgListener);
        multiImgView.setInfo(items, itemType);
    }

    /**
     * index is the grid cell index taken from FileItem.index.
     */
    public void setThumb(Bitmap bitmap, int index) {
        if (multiImgView == null) {
            return;
        }
        multiImgView.setThumb(index, bitmap);
    }

    public void setMultImagesListener(IdeaAnswerMultiImgView.MultImgListener multImgListener) {
        this.multImgListener = multImgListener;
    }

    /**
     * Reads this view's praiseNum rather than the item's, so the local-answer branch can force the
     * label. A count of 0 or below shows the like label; for example, 12 shows the formatted
     * number.
     */
    private void refreshZanCount() {
        if (praiseNum > 0) {
            String praiseCount = CommunityUtils.getCommunityFormatNum(getContext(), praiseNum);
            zanCountView.setText(praiseCount);
        } else {
            zanCountView.setText(R.string.str_like);
        }
    }

    /**
     * A null bitmap restores the default avatar drawable.
     */
    public void setAvatar(Bitmap bitmap) {
        if (avatarView != null) {
            if (bitmap != null) {
                avatarView.setImageBitmap(bitmap);
            } else {
                avatarView.setImageResource(R.drawable.ic_community_recomm_def);
            }
        }
    }

    public void setUserName(String name) {
        if (userNameView != null) {
            userNameView.setBTText(name);
        }
    }

    /**
     * A null birthday clears the age text. In a non-Chinese locale the age text gets a leading
     * space.
     */
    public void setBabyTime(Date birthday, Date createTime, int babyType) {
        if (babyTimeView != null) {
            if (birthday != null) {
                String babyTime = Utils.getBabyAge(getContext(), birthday,
                        createTime, babyType);
                if (!Config.isChinese()) {
                    babyTime = " " + babyTime;
                }
                babyTimeView.setText(babyTime);
            } else {
                babyTimeView.setText("");
            }
        }
    }

    /**
     * The text is still set when the view is hidden, so an old answer's text does not linger.
     */
    public void setContent(String content) {
        if (TextUtils.isEmpty(content)) {
            BTViewUtils.setViewGone(contentView);
        } else {
            BTViewUtils.setViewVisible(contentView);
        }
        if (contentView != null) {
            contentView.setBTText(content, ScreenUtils.dp2px(contentView.getContext(), 15.0f));
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeHolder, int loadArg1) {

    }

    @Override
    public void loadError(Drawable errorDrawable, int loadid) {
        loadResult(null, loadid);
    }

    @Override
    public void loadResult(Bitmap bitmap, int loadid) {
        // Results that arrive after setAnswer(null), or for an answer without images, are dropped.
        if (fileItems == null) {
            return;
        }
        // The first non-avatar item with the matching request tag gets the bitmap
        for (FileItem fileItem : fileItems) {
            // If no FileItem has this tag, the result is ignored.
            if (fileItem.requestTag == loadid && !fileItem.isAvatar) {
                setThumb(bitmap, fileItem.index);
                break;
            }
        }
    }

    /**
     * This nested interface shadows View.OnClickListener inside this class, which is why the
     * anonymous handlers above name View.OnClickListener explicitly.
     */
    public interface OnClickListener {
        void onCommentClick(long questionId, long answerId, long answerUid, int commentNum);

        void onAvatarClick(long userId);
    }

    public interface OnAnswerOperationBarClick {
        void onZanClick(View zanView, boolean liked, long questionId, long answerId);
    }

    /**
     * Loads the like animation once and reuses the same Animation for every tap.
     */
    public static class OnAnswerOperationBarClickHelper implements OnAnswerOperationBarClick {
        private Context context;
        private Animation zanAnimation;

        public OnAnswerOperationBarClickHelper(Context context) {
            this.context = context;
            zanAnimation = AnimationUtils.loadAnimation(context, R.anim.community_zan_anim);
        }

        @Override
        public void onZanClick(View zanView, boolean liked, long questionId, long answerId) {
            playZanAnimation((ImageView) zanView, liked);
            int likeNum = liked ? 0 : 1;
            BTEngine.singleton().getIdeaMgr().requestLikeAnswer(questionId, answerId, likeNum);
            BTEngine.singleton().getIdeaMgr().sendLikeStatusUpdate(questionId, answerId, likeNum);
        }

        /**
         * Switches the icon to the new state straight away, before any reply arrives.
         */
        private void playZanAnimation(final ImageView zanView, boolean liked) {
            if (zanView == null) {
                return;
            }
            if (liked) {
                zanView.setImageResource(R.drawable.ic_community_item_like);
            } else {
                zanView.setImageResource(R.drawable.ic_community_item_liked);
            }
            // Cancelling and clearing first means a tap during a running animation restarts it
            // from the beginning.
            zanAnimation.cancel();
            zanView.clearAnimation();
            zanView.startAnimation(zanAnimation);
        }
    }
}
