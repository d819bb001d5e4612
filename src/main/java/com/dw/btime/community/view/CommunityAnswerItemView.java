/*
 * Renders one answer to a question in a community list. It shows the question title, the author
 * row with an optional badge, the time and baby age, the answer text with a five-line collapse and
 * an "all" link, an image grid, and a like and comment bar. setInfo copies ids, counts and the
 * like state into fields, and the click handlers read those fields later. Listeners registered
 * through the setters carry clicks out to the host. The view is the loader's ITarget for grid
 * thumbnails, matched by requestTag, and it also exposes a separate target for the avatar. A like
 * tap updates the count right away and writes the new state back into the bound answer item, so a
 * later rebind shows it.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.IDeaMgr;
import com.dw.btime.goodidea.IdeaAnswerItem;
import com.dw.btime.goodidea.IdeaContainerActivity;
import com.dw.btime.goodidea.IdeaQuestionItem;
import com.dw.btime.goodidea.comment.AddCommentActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;

import java.lang.ref.SoftReference;
import java.util.List;

public class CommunityAnswerItemView extends LinearLayout implements View.OnClickListener, ITarget<Bitmap> {
    /**
     * This text size is given to BTViewUtils.measureTextViewHeight when the answer height is
     * estimated. The estimate uses this constant rather than reading contentTv's own size.
     */
    public static final int CONTENT_TV_SIZE = 15;

    private MonitorTextView questionTitleTv;
    private ImageView avatarImg;
    private MonitorTextView userNameTv;
    private TextView actionTv;
    private MonitorTextView timeTv;
    private CommunityPostImgView imgView;
    private View commentView;
    private TextView commentNumTv;
    private ImageView zanImg;
    private MonitorTextView zanNumTv;
    private View zanView;
    private MonitorTextView contentTv;
    private MonitorTextView allTv;

    private OnQuestionViewClick questionViewClickListener;
    private OnAnswerOperListener operListener;
    private OnAnswerAllListener answerAllListener;

    /**
     * These fields hold values from the most recent successful setInfo. The click handlers and
     * listeners send them out unchanged.
     */
    private String logTrackInfo;
    private long qid;
    private long aid;
    private List<FileItem> fileItems;
    private String gender;

    /**
     * The bound answer is kept so a like toggle can write isLiked and zanNum back into it.
     */
    private IdeaAnswerItem answerItem;
    private int commentNum;
    private int zanNum;
    private boolean isLiked;
    private long uid;

    /**
     * This status is checked with IDeaMgr.isLocal to disable the operation bar. It is also passed
     * to the "all" listener.
     */
    private int answerLocalStatus;

    private OnAnswerOperationBarClick operationBarClickListener;

    /**
     * This adapter is handed to the image grid. Only the two image callbacks do anything, and both
     * open the gallery over the answer's file items. A single-image click always opens the gallery
     * at index 0, while a thumbnail click opens it at the tapped position.
     */
    private CommunityPostItemView.OnOperListener postOperListener = new CommunityPostItemView.OnOperListener() {
        @Override
        public void onContentClick(long mmid, String track) {

        }

        @Override
        public void onSingleClick(int position, long mmid) {
            if (operListener != null) {
                operListener.toPhotoGallery(0, fileItems);
            }
        }

        @Override
        public void onMoreClick(long mmid, long addr) {

        }

        @Override
        public void onThumbClick(int type, long itemId, int position) {
            if (operListener != null) {
                operListener.toPhotoGallery(position, fileItems);
            }
        }

        @Override
        public void onAvatarClick(long uid) {

        }

        @Override
        public void onComment(long itemId, boolean isLiked, String track) {

        }

        @Override
        public void onLike(long itemId, long commentId, boolean like, String track) {

        }

        @Override
        public void onAllTopicClick(long topicId, String track) {

        }

        @Override
        public void onPostTagClick(String type, long indent, String track) {

        }

        @Override
        public void onShareTagClick(String track) {

        }

        @Override
        public void onFollow(long itemId, long uid, String track) {

        }
    };

    /**
     * Default avatars are decoded lazily and held softly, so the system can reclaim them under
     * memory pressure and they are decoded again on the next use.
     */
    private SoftReference<Bitmap> defaultMaleBitmapRef;
    private SoftReference<Bitmap> defaultFemaleBitmapRef;

    public CommunityAnswerItemView(Context context) {
        super(context);
    }

    public CommunityAnswerItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommunityAnswerItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnOperListener(OnAnswerOperListener listener) {
        operListener = listener;
    }

    public void setClickAllListener(OnAnswerAllListener listener) {
        this.answerAllListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // All child lookups and click wiring happen here, so setInfo and the click handlers depend
        // on inflation having finished.
        initViews();
    }

    private void initViews() {
        imgView = (CommunityPostImgView) findViewById(R.id.answer_imgview);
        questionTitleTv = (MonitorTextView) findViewById(R.id.tv_community_question_title);
        avatarImg = (ImageView) findViewById(R.id.img_community_idea_user_avatar);
        userNameTv = (MonitorTextView) findViewById(R.id.tv_community_idea_user_name);
        actionTv = (TextView) findViewById(R.id.tv_community_idea_action);
        timeTv = (MonitorTextView) findViewById(R.id.time_tv);

        commentNumTv = (TextView) findViewById(R.id.tv_community_idea_operation_bar_comment_num);
        zanImg = (ImageView) findViewById(R.id.img_community_idea_operation_bar_zan);
        zanNumTv = (MonitorTextView) findViewById(R.id.tv_community_idea_operation_bar_zan_num);
        commentView = findViewById(R.id.view_community_idea_operation_comment);
        zanView = findViewById(R.id.view_community_idea_operation_zan);

        contentTv = (MonitorTextView) findViewById(R.id.tv_community_answer_content);
        allTv = (MonitorTextView) findViewById(R.id.tv_community_answer_all);

        // Both bar views route to this class's onClick, which tells them apart by view id.
        commentView.setOnClickListener(this);
        zanView.setOnClickListener(this);

        questionTitleTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (questionViewClickListener != null) {
                    questionViewClickListener.onQuestionViewClick(qid, logTrackInfo);
                }
            }
        });

        allTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerAllListener != null) {
                    answerAllListener.onClickAll(qid, aid, logTrackInfo, answerLocalStatus);
                }
            }
        });
    }

    public void setOnAnswerOperationBarClick(OnAnswerOperationBarClick operationBarClick) {
        this.operationBarClickListener = operationBarClick;
    }

    public void setOnQuestionViewClick(OnQuestionViewClick questionViewClick) {
        this.questionViewClickListener = questionViewClick;
    }

    public void setInfo(IdeaQuestionItem questionItem) {
        // With no answer to show, only the name badge is cleared. Every other child keeps the
        // content of the previous binding.
        if (questionItem == null || questionItem.answerItem == null) {
            userNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            return;
        }

        this.logTrackInfo = questionItem.logTrackInfo;

        this.answerLocalStatus = questionItem.answerLocalStatus;

        answerItem = questionItem.answerItem;
        qid = questionItem.qid;
        gender = questionItem.answerItem.gender;

        questionTitleTv.setBTText(questionItem.title);

        // The fold state is cached on the item. On the first bind the text is uncollapsed so its
        // real length can be measured. On later binds canFullText decides between five lines with
        // the "all" link shown, or five lines with the link hidden.
        if (!questionItem.isInited) {
            contentTv.setMaxLines(Integer.MAX_VALUE);
        } else if (questionItem.canFullText) {
            BTViewUtils.setViewVisible(allTv);
            contentTv.setMaxLines(5);
        } else {
            contentTv.setMaxLines(5);
            BTViewUtils.setViewGone(allTv);
        }

        if (TextUtils.isEmpty(questionItem.answerItem.content)) {
            BTViewUtils.setViewGone(allTv);
            BTViewUtils.setViewGone(contentTv);
        } else {
            contentTv.setBTText(questionItem.answerItem.content);
            // Measurement runs only on the first bind with non-empty text, and checkContentLines
            // then marks the item as initialised.
            if (!questionItem.isInited) {
                checkContentLines(questionItem);
            }

            BTViewUtils.setViewVisible(contentTv);
        }

        userNameTv.setBTText(questionItem.answerItem.screenName);

        // A userLevel of exactly 201 shows ic_community_brand, any other positive level shows
        // ic_community_renzheng, and zero or a negative level shows no badge.
        if (questionItem.answerItem.userLevel == 201L) {
            userNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_community_brand), null);
        } else if (questionItem.answerItem.userLevel > 0) {
            userNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_community_renzheng), null);
        } else {
            userNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        actionTv.setText(R.string.answer_a_question);

        // The time line is the time span, then the space string, then the baby age. For example, a
        // span of "2h" with no birthday gives "2h" followed by the space. If both parts are empty,
        // the text is cleared and set INVISIBLE, which keeps its layout space.
        CharSequence timeSpan = Common.getTimeSpan(getContext(), questionItem.answerItem.mCreateTime);
        String babyAge = "";
        if (questionItem.answerItem.mAnswerBabyBirthday != null) {
            babyAge = Utils.getBabyAge(getContext(), questionItem.answerItem.mAnswerBabyBirthday, questionItem.answerItem.mCreateTime,
                    questionItem.answerItem.mAnswerBabyType);
        }

        if (!TextUtils.isEmpty(timeSpan)) {
            babyAge = timeSpan + getResources().getString(R.string.str_space_help) + babyAge;
        }

        if (!TextUtils.isEmpty(babyAge)) {
            timeTv.setText(babyAge);
            timeTv.setVisibility(VISIBLE);
        } else {
            timeTv.setText("");
            timeTv.setVisibility(INVISIBLE);
        }

        // These values change the shared avatar item itself, so whatever loads the avatar from it
        // later will see a square size taken from the dimension resources.
        if (questionItem.answerItem.avatarItem != null) {
            questionItem.answerItem.avatarItem.isSquare = true;
            questionItem.answerItem.avatarItem.displayWidth = getResources().
                    getDimensionPixelOffset(R.dimen.community_own_idea_avatar_width);
            questionItem.answerItem.avatarItem.displayHeight = getResources().
                    getDimensionPixelOffset(R.dimen.community_own_idea_avatar_height);
        }

        if (questionItem.answerItem != null) {
            uid = questionItem.answerItem.uid;
            aid = questionItem.answerItem.aid;
            isLiked = questionItem.answerItem.isLiked;
            // A local answer gets grey disabled icons and text, and both bar views are disabled so
            // onClick cannot fire for it. The remote branch turns them back on, because recycled
            // views may still carry the disabled state.
            if (IDeaMgr.isLocal(questionItem.answerLocalStatus)) {
                zanImg.setImageResource(R.drawable.ic_community_item_like_disable);
                commentNumTv.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.ic_community_item_comment_disable),
                        null, null, null);
                zanNumTv.setTextColor(0xffcccccc);
                commentNumTv.setTextColor(0xffcccccc);
                zanView.setEnabled(false);
                commentView.setEnabled(false);
                zanNum = 0;
                updateZanNum();
                commentNumTv.setText(R.string.comment);
            } else {
                zanView.setEnabled(true);
                commentView.setEnabled(true);
                zanNumTv.setTextColor(getContext().getResources().getColor(R.color.black2));
                commentNumTv.setTextColor(getContext().getResources().getColor(R.color.black2));
                commentNumTv.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.ic_community_item_comment),
                        null, null, null);
                if (isLiked) {
                    zanImg.setImageResource(R.drawable.ic_community_item_liked);
                } else {
                    zanImg.setImageResource(R.drawable.ic_community_item_like);
                }

                // A positive comment count is formatted by CommunityUtils. Zero or less shows the
                // plain "comment" label instead.
                if (questionItem.answerItem.commentNum > 0) {
                    String str = CommunityUtils.getCommunityFormatNum(getContext(), questionItem.answerItem.commentNum);
                    commentNumTv.setText(str);
                } else {
                    commentNumTv.setText(R.string.comment);
                }
            }

            // The counts and files are taken from the item for both branches. updateZanNum then
            // runs again with the item's like count, replacing the text written in the local
            // branch.
            commentNum = questionItem.answerItem.commentNum;
            zanNum = questionItem.answerItem.zanNum;
            fileItems = questionItem.answerItem.getFileItemList();

            updateZanNum();

            bindImages(questionItem.answerItem.fileItemList, questionItem.itemType);
        }
    }

    /**
     * A positive count is formatted by CommunityUtils, and zero or a negative value shows the
     * "like" label instead.
     */
    private void updateZanNum() {
        if (zanNum > 0) {
            String str = CommunityUtils.getCommunityFormatNum(getContext(), zanNum);
            zanNumTv.setText(str);
        } else {
            zanNumTv.setText(R.string.str_like);
        }
    }

    private void bindImages(List<FileItem> fileItems, int type) {
        if (imgView == null) return;

        // An empty or null list hides the grid, but the list is still handed to it along with the
        // listener on every bind.
        if (fileItems == null || fileItems.isEmpty()) {
            BTViewUtils.setViewGone(imgView);
        } else {
            BTViewUtils.setViewVisible(imgView);
        }

        imgView.setListener(postOperListener);
        imgView.setInfo(fileItems, aid, type);
    }

    /**
     * The caller gives this target to the image loader for the avatar. A null result falls back to
     * the gender default avatar.
     */
    public SimpleITarget<Bitmap> getAvatarTarget() {
        return avatarTarget;
    }

    private void setAvatar(Bitmap avatar) {
        if (avatarImg == null) return;

        if (avatar == null) {
            avatarImg.setImageBitmap(getDefaultAvatar(gender));
        } else {
            avatarImg.setImageBitmap(avatar);
        }
    }

    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap resource, int requestTag) {
            setAvatarFromTarget(resource, requestTag);
        }

        public void setAvatarFromTarget(Bitmap resource, int requestTag) {
            setAvatar(resource);
        }
    };

    /**
     * The male default is chosen only when the gender is non-empty and Utils.isMan accepts it.
     * Every other case, including an empty gender, uses the female default. A cached bitmap is
     * reused unless it has been cleared or recycled; otherwise the resource is decoded again and
     * cached once more.
     */
    private Bitmap getDefaultAvatar(String gender) {
        Bitmap defaultBitmap;
        if (!TextUtils.isEmpty(gender)) {
            if (Utils.isMan(gender)) {
                if (defaultMaleBitmapRef != null &&
                        defaultMaleBitmapRef.get() != null &&
                        !defaultMaleBitmapRef.get().isRecycled()) {
                    defaultBitmap = defaultMaleBitmapRef.get();
                } else {
                    defaultBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_relative_default_m);
                    defaultMaleBitmapRef = new SoftReference<>(defaultBitmap);
                }
            } else {
                if (defaultFemaleBitmapRef != null &&
                        defaultFemaleBitmapRef.get() != null &&
                        !defaultFemaleBitmapRef.get().isRecycled()) {
                    defaultBitmap = defaultFemaleBitmapRef.get();
                } else {
                    defaultBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_relative_default_f);
                    defaultFemaleBitmapRef = new SoftReference<>(defaultBitmap);
                }
            }
        } else {
            if (defaultFemaleBitmapRef != null &&
                    defaultFemaleBitmapRef.get() != null &&
                    !defaultFemaleBitmapRef.get().isRecycled()) {
                defaultBitmap = defaultFemaleBitmapRef.get();
            } else {
                defaultBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_relative_default_f);
                defaultFemaleBitmapRef = new SoftReference<>(defaultBitmap);
            }
        }

        return defaultBitmap;
    }

    @Override
    public void onClick(View v) {
        // Without a bar listener, taps do nothing at all, including the local like-count update.
        if (operationBarClickListener == null) return;
        switch (v.getId()) {
            case R.id.view_community_idea_operation_comment: {
                operationBarClickListener.onCommentClick(qid, aid, uid, commentNum);
                break;
            }

            case R.id.view_community_idea_operation_zan: {
                // When offline, a tip is shown and the like state and count are left untouched.
                if (BTNetWorkUtils.networkIsAvailable(getContext())) {
                    // The listener receives the state before the toggle. For example, if the
                    // answer is liked with 3 likes, it gets isLiked true, and then zanNum becomes
                    // 2 and isLiked becomes false. Both values are written to answerItem.
                    operationBarClickListener.onZanClick(zanImg, isLiked, qid, aid);
                    if (isLiked) {
                        zanNum--;
                    } else {
                        zanNum++;
                    }
                    isLiked = !isLiked;
                    answerItem.isLiked = isLiked;
                    answerItem.zanNum = zanNum;
                    updateZanNum();
                } else {
                    CommonUI.showTipInfo(getContext(), R.string.err_current_network_not_work);
                    return;
                }
                break;
            }
        }
    }

    /**
     * This works out whether the answer needs more than five lines. It sets canFullText and the
     * visibility of the "all" link, then marks the item as initialised so the check is not
     * repeated.
     */
    private void checkContentLines(final IdeaQuestionItem ideaItem) {
        if (contentTv == null || allTv == null) return;

        if (ideaItem.singleLineHeight > 0) {
            // With a known single-line height, the height is estimated now at the screen width
            // minus 2 × 16 dp. For example, 130 px ÷ 20 px = 6.5 lines, which is more than 5, so
            // the text is collapsed.
            int controlWidth = ScreenUtils.getScreenWidth(getContext());
            controlWidth = controlWidth - ScreenUtils.dp2px(getContext(), 16) * 2;
            int h = BTViewUtils.measureTextViewHeight(getContext(),
                    contentTv.getText().toString(),
                    CONTENT_TV_SIZE, controlWidth);
            float lCount = (float) h / (float) ideaItem.singleLineHeight;
            if (lCount > 5) {
                contentTv.setMaxLines(5);
                allTv.setVisibility(VISIBLE);
                ideaItem.canFullText = true;
            } else {
                allTv.setVisibility(GONE);
                ideaItem.canFullText = false;
            }
        } else {
            // Without a line height, the check waits until after layout and reads the real line
            // count. isInited is set before this runs, so a rebind in between uses the older
            // canFullText value.
            contentTv.post(new Runnable() {
                @Override
                public void run() {
                    if (contentTv.getLineCount() > 5) {
                        contentTv.setMaxLines(5);
                        allTv.setVisibility(VISIBLE);
                        ideaItem.canFullText = true;
                    } else {
                        allTv.setVisibility(GONE);
                        ideaItem.canFullText = false;
                    }
                }
            });
        }
        ideaItem.isInited = true;
    }

    /**
     * This default bar handler opens comment screens and sends like requests. One animation
     * instance is shared by all the like icons it updates.
     */
    public static class OnAnswerOperationBarClickHelper implements OnAnswerOperationBarClick {
        private Context context;
        private Animation zanAnim;

        public OnAnswerOperationBarClickHelper(Context context) {
            this.context = context;
            zanAnim = AnimationUtils.loadAnimation(context, R.anim.community_zan_anim);
        }

        @Override
        public void onCommentClick(long qid, long aid, long uid, int commentNum) {
            if (context == null) return;

            // An answer with no comments goes straight to the add-comment screen. Otherwise the
            // answer detail screen opens.
            if (commentNum <= 0) {
                Intent intent = AddCommentActivity.buildIntentToComment(context, aid);
                context.startActivity(intent);
            } else {
                Intent intent = IdeaContainerActivity.buildIntentToAnswerDetail(context, qid, aid, true, true, false, -1);
                context.startActivity(intent);
            }
        }

        @Override
        public void onZanClick(View v, boolean isLiked, long qid, long aid) {
            updateZanImage((ImageView) v, isLiked);
            //点赞(赞：like：1，取消赞：like：0)
            int like = isLiked ? 0 : 1;
            // The request goes through the idea manager singleton. The view has already changed
            // its count, so this call does not update it.
            BTEngine.singleton().getIdeaMgr().requestLikeAnswer(qid, aid, like);
        }

        private void updateZanImage(ImageView zanImage, boolean isLiked) {
            if (zanImage == null) return;

            // The icon shows the state after the tap: an answer that was liked gets the unliked
            // icon.
            if (isLiked) {
                zanImage.setImageResource(R.drawable.ic_community_item_like);
            } else {
                zanImage.setImageResource(R.drawable.ic_community_item_liked);
            }
            // The animation is cancelled and cleared before it starts, so repeated taps restart it
            // from the beginning.
            zanAnim.cancel();
            zanImage.clearAnimation();
            zanImage.startAnimation(zanAnim);
        }
    }

    public interface OnAnswerOperationBarClick {
        void onCommentClick(long qid, long aid, long uid, int commentNum);

        void onZanClick(View v, boolean isLiked, long qid, long aid);
    }

    public interface OnQuestionViewClick {
        void onQuestionViewClick(long qid, String track);
    }

    public interface OnAnswerOperListener {
        void toPhotoGallery(int index, List<FileItem> list);
    }

    public interface OnAnswerAllListener {
        void onClickAll(long qid, long aid, String track, int answerLocalStatus);
    }

    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int requestTag) {

    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        // A failed load is passed on as a null bitmap for the matching slot.
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap resource, int requestTag) {
        if (fileItems != null) {
            for (FileItem fileItem : fileItems) {
                // Avatar items are skipped, because the avatar arrives through avatarTarget. Only
                // the first grid item with a matching tag is updated.
                if (fileItem.requestTag == requestTag && !fileItem.isAvatar) {
                    setThumb(resource, fileItem.index);
                    break;
                }
            }
        }
    }

    public void setThumb(Bitmap bmp, int position) {
        if (imgView == null) return;
        // The grid takes the position first and then the bitmap, which is the reverse of this
        // method's own order.
        imgView.setThumb(position, bmp);
    }
}
