/*
 * Shows one answer the user uploaded as a list row. The row holds the question title, the author's
 * name with a level badge, the time and baby age, answer text that folds at five lines, the
 * images, and an upload status bar. Child views are looked up in onFinishInflate, so callers bind
 * data through setInfo only after inflation. Thumbnail loads come back through this view as an
 * ITarget and are matched to fileItems by request tag, while avatar bitmaps arrive through the
 * separate avatarTarget. Image taps leave through OnAnswerOperListener, and resend or delete taps
 * leave through OnReUploadListener with the ids saved by setInfo.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.goodidea.IdeaAnswerItem;
import com.dw.btime.goodidea.IdeaQuestionItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.List;

/**
 * Implements ITarget<Bitmap> so that thumbnail loads for the answer images land in loadResult and
 * loadError below.
 */
public class CommunityUploadAnswerItemView extends LinearLayout implements View.OnClickListener,
        ITarget<Bitmap> {
    private MonitorTextView questionTitleTv;
    private ImageView avatarIv;
    private MonitorTextView userNameTv;
    private TextView actionTv;
    private MonitorTextView timeTv;
    private MonitorTextView contentTv;
    private MonitorTextView allTv;
    private CommunityPostImgView imgView;
    private MonitorTextView uploadStateTv;
    /**
     * Text size handed to BTViewUtils.measureTextViewHeight when updateFullTextState estimates how
     * tall the answer content is.
     */
    public static final int CONTENT_TV_SIZE = 15;

    private MonitorTextView uploadFailedTv, resendTv, deleteTv;

    /**
     * Local upload status copied from the item in setInfo; setUploadStatus works from its
     * argument, not from this field.
     */
    private int answerLocalStatus;


    private ImageView uploadDoneIv, uploadProgressIv, lineIv;
    /**
     * Frame animation taken from uploadProgressIv's drawable in initViews; it is started only for
     * the in-progress status and stopped for the done and failed statuses.
     */
    private AnimationDrawable uploadAnim;

    /**
     * Default avatars are decoded on demand by getDefaultAvatar and held softly, so the GC may
     * drop them under memory pressure and they are decoded again on the next use.
     */
    private SoftReference<Bitmap> maleAvatarRef;
    private SoftReference<Bitmap> femaleAvatarRef;

    /**
     * Gender of the answer's author, set by setInfo; it picks the male or female default avatar
     * when an avatar load yields null.
     */
    private String gender;


    private IdeaAnswerItem answerItem;


    /**
     * Listener handed to imgView. Only the two image-tap callbacks act, each forwarding fileItems
     * to answerOperListener; the other callbacks do nothing.
     */
    private CommunityPostItemView.OnOperListener operListener = new CommunityPostItemView.OnOperListener() {
        @Override
        public void onLike(long postId, long uid, boolean isLike, String logTrackInfo) {

        }

        @Override
        public void onSingleClick(int index, long postID) {
            if (answerOperListener != null) {
                // A single-image tap always opens the gallery at position 0, whatever index is
                // passed in.
                answerOperListener.toPhotoGallery(0, fileItems);
            }
        }

        @Override
        public void onContentClick(long postId, String logTrackInfo) {

        }

        @Override
        public void onComment(long postId, boolean notify, String logTrackInfo) {

        }

        @Override
        public void onFollow(long uid, long postId, String logTrackInfo) {

        }

        @Override
        public void onPostTagClick(String tag, long logValue, String logKey) {

        }

        @Override
        public void onAvatarClick(long uid) {

        }

        @Override
        public void onShareTagClick(String tag) {

        }

        @Override
        public void onAllTopicClick(long postId, String logTrackInfo) {

        }

        @Override
        public void onMoreClick(long postId, long albumId) {

        }

        @Override
        public void onThumbClick(int index, long postID, int listIndex) {
            // For a tap in a multi-image grid, listIndex rather than index selects the gallery's
            // start position.
            if (answerOperListener != null) {
                answerOperListener.toPhotoGallery(listIndex, fileItems);
            }
        }
    };

    /**
     * The answer's file list, taken from answerItem in setInfo. loadResult searches it and the
     * gallery callbacks pass it on, so it stays null until a successful setInfo.
     */
    private List<FileItem> fileItems;
    private String logTrackInfo;

    private OnReUploadListener reUploadListener;

    /**
     * Ids copied from the item in setInfo and handed back through OnReUploadListener on resend or
     * delete.
     */
    private long questionId;
    private long answerId;

    public void setOnAnswerOperListener(OnAnswerOperListener answerOperListener) {
        this.answerOperListener = answerOperListener;
    }

    private OnAnswerOperListener answerOperListener;

    public CommunityUploadAnswerItemView(Context context) {
        super(context);
    }

    public CommunityUploadAnswerItemView(Context context,
                                         @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommunityUploadAnswerItemView(Context context,
                                         @Nullable AttributeSet attrs,
                                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation has finished, so lookup happens here and not in
        // the constructors; a view built without inflating its layout leaves every view field
        // null.
        initViews();
    }

    private void initViews() {
        questionTitleTv = (MonitorTextView) this.findViewById(R.id.tv_community_upload_answer_question_title);
        avatarIv = (ImageView) findViewById(R.id.img_community_idea_user_avatar);
        userNameTv = (MonitorTextView) findViewById(R.id.tv_community_idea_user_name);
        actionTv = (TextView) findViewById(R.id.tv_community_idea_action);
        // The action label is hidden straight away, so the text setInfo later puts on it is not
        // shown.
        BTViewUtils.setViewGone(actionTv);
        timeTv = (MonitorTextView) findViewById(R.id.time_tv);
        contentTv = (MonitorTextView) findViewById(R.id.tv_community_answer_content);
        allTv = (MonitorTextView) findViewById(R.id.tv_community_answer_all);
        imgView = (CommunityPostImgView) findViewById(R.id.answer_imgview);

        uploadFailedTv = (MonitorTextView) findViewById(R.id.tv_upload_failed);
        uploadStateTv = (MonitorTextView) findViewById(R.id.tv_upload_state);
        resendTv = (MonitorTextView) findViewById(R.id.tv_resend);
        deleteTv = (MonitorTextView) findViewById(R.id.tv_delete);
        lineIv = (ImageView) findViewById(R.id.line);
        uploadProgressIv = (ImageView) findViewById(R.id.upload_pro);
        uploadDoneIv = (ImageView) findViewById(R.id.iv_upload_done);

        // The cast requires the upload_pro image's drawable to be an AnimationDrawable; any other
        // drawable throws ClassCastException during inflation.
        uploadAnim = (AnimationDrawable) uploadProgressIv.getDrawable();

        resendTv.setOnClickListener(this);
        deleteTv.setOnClickListener(this);
    }

    /**
     * Binds one IdeaQuestionItem and also writes back into it. updateFullTextState sets isInited
     * and canFullText, and the avatar FileItem gets its square flag and display size, so later
     * binds of the same item reuse these results.
     */
    public void setInfo(IdeaQuestionItem ideaQuestionItem) {
        // With no item or no answer, only the name badge is cleared; every other view keeps
        // whatever the previous bind left.
        if (ideaQuestionItem == null || ideaQuestionItem.answerItem == null) {
            this.userNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            return;
        }
        logTrackInfo = ideaQuestionItem.logTrackInfo;
        answerLocalStatus = ideaQuestionItem.answerLocalStatus;

        answerItem = ideaQuestionItem.answerItem;

        this.questionId = ideaQuestionItem.qid;
        this.answerId = ideaQuestionItem.aid;

        fileItems = answerItem.getFileItemList();

        this.gender = ideaQuestionItem.answerItem.gender;

        questionTitleTv.setBTText(ideaQuestionItem.title);
        // Folding has three cases. A first bind lets the text run unlimited so its length can be
        // measured; later binds use the saved canFullText, showing allTv with five lines when it
        // is true, or five lines with allTv hidden when it is false.
        if (!ideaQuestionItem.isInited) {
            contentTv.setMaxLines(Integer.MAX_VALUE);
        } else if (ideaQuestionItem.canFullText) {
            BTViewUtils.setViewVisible(allTv);
            contentTv.setMaxLines(5);
        } else {
            contentTv.setMaxLines(5);
            BTViewUtils.setViewGone(allTv);
        }
        // Empty content hides both the text and allTv, overriding the visibility chosen just
        // above.
        if (TextUtils.isEmpty(ideaQuestionItem.answerItem.content)) {
            BTViewUtils.setViewGone(allTv);
            BTViewUtils.setViewGone(contentTv);
        } else {
            contentTv.setBTText(ideaQuestionItem.answerItem.content);
            // Measuring runs only on the first bind; updateFullTextState then marks the item
            // inited, so the branch above handles every later bind.
            if (!ideaQuestionItem.isInited) {
                updateFullTextState(ideaQuestionItem);
            }
            BTViewUtils.setViewVisible(contentTv);
        }
        this.userNameTv.setBTText(ideaQuestionItem.answerItem.screenName);
        // Level 201 gets the ic_community_brand badge, any other positive level gets
        // ic_community_renzheng, and zero or below gets no badge.
        if (ideaQuestionItem.answerItem.userLevel == 201) {
            this.userNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    this.getResources().getDrawable(R.drawable.ic_community_brand),
                    null);
        } else if (ideaQuestionItem.answerItem.userLevel > 0) {
            this.userNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    this.getResources().getDrawable(R.drawable.ic_community_renzheng),
                    null);
        } else {
            this.userNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        actionTv.setText(R.string.answer_a_question);

        CharSequence postTime = Common.getTimeSpan(getContext(), ideaQuestionItem.answerItem.mCreateTime);
        // The line reads time, then a spacer string, then age. With both parts it is time, space,
        // age; with no birthday it is the time and the spacer only; with an empty time it is the
        // age alone.
        String childAgeStr = "";
        if (ideaQuestionItem.answerItem.mAnswerBabyBirthday != null) {
            childAgeStr = Utils.getBabyAge(this.getContext(), ideaQuestionItem.answerItem.mAnswerBabyBirthday, ideaQuestionItem.answerItem.mCreateTime, ideaQuestionItem.answerItem.mAnswerBabyType);
        }
        if (!TextUtils.isEmpty(postTime)) {
            childAgeStr = postTime + getResources().getString(R.string.str_space_help) + childAgeStr;
        }
        if (!TextUtils.isEmpty(childAgeStr)) {
            timeTv.setText(childAgeStr);
            timeTv.setVisibility(VISIBLE);
        } else {
            timeTv.setText("");
            // INVISIBLE rather than GONE keeps the row's space when there is nothing to show.
            timeTv.setVisibility(INVISIBLE);
        }

        // The avatar request is sized from the dimens on the shared avatarItem. This view does not
        // start the avatar load; the result comes in through getAvatarTarget.
        if (ideaQuestionItem.answerItem.avatarItem != null) {
            ideaQuestionItem.answerItem.avatarItem.isSquare = true;
            ideaQuestionItem.answerItem.avatarItem.displayWidth = this.getResources().getDimensionPixelOffset(R.dimen.community_own_idea_avatar_width);
            ideaQuestionItem.answerItem.avatarItem.displayHeight = this.getResources().getDimensionPixelOffset(R.dimen.community_own_idea_avatar_height);
        }
        setImageList(ideaQuestionItem.answerItem.fileItemList, ideaQuestionItem.itemType);

        // The status is read from the item on every bind, so a reused row shows the status of the
        // item now bound to it.
        setUploadStatus(ideaQuestionItem.answerLocalStatus);
    }

    /**
     * Public, so callers can push a new status without rebinding. Zero or below means done, 3
     * means failed with resend and delete shown, and any other positive value, such as 1 or 2,
     * counts as in progress with the animation running.
     */
    public void setUploadStatus(int status) {
        if (status <= 0) {
            //发布完成
            BTViewUtils.setViewGone(uploadProgressIv);
            if (uploadAnim != null) {
                uploadAnim.stop();
            }
            BTViewUtils.setViewVisible(uploadDoneIv);
            BTViewUtils.setViewGone(uploadFailedTv);
            BTViewUtils.setViewGone(lineIv);
            BTViewUtils.setViewGone(resendTv);
            BTViewUtils.setViewGone(deleteTv);
            BTViewUtils.setViewVisible(uploadStateTv);
            uploadStateTv.setText(R.string.str_community_post_uploaded);
        } else if (status == 3) {
            //帖子发布失败
            BTViewUtils.setViewGone(uploadProgressIv);
            if (uploadAnim != null) {
                uploadAnim.stop();
            }
            BTViewUtils.setViewGone(uploadDoneIv);
            BTViewUtils.setViewVisible(uploadFailedTv);
            BTViewUtils.setViewVisible(lineIv);
            BTViewUtils.setViewVisible(resendTv);
            BTViewUtils.setViewVisible(deleteTv);
            BTViewUtils.setViewGone(uploadStateTv);
        } else {
            //帖子发布中
            BTViewUtils.setViewVisible(uploadProgressIv);
            if (uploadAnim != null) {
                uploadAnim.start();
            }
            BTViewUtils.setViewGone(uploadDoneIv);
            BTViewUtils.setViewGone(uploadFailedTv);
            BTViewUtils.setViewGone(lineIv);
            BTViewUtils.setViewGone(resendTv);
            BTViewUtils.setViewGone(deleteTv);
            BTViewUtils.setViewVisible(uploadStateTv);
            uploadStateTv.setText(R.string.str_community_post_uploading);
        }
    }

    /**
     * A null or empty list hides imgView. The list and the listener are still passed to
     * imgView.setInfo, so the image view is rebound either way.
     */
    private void setImageList(List<FileItem> iList, int itemType) {
        if (imgView == null) {
            return;
        }
        if (iList == null || iList.isEmpty()) {
            BTViewUtils.setViewGone(imgView);
        } else {
            BTViewUtils.setViewVisible(imgView);
        }
        imgView.setListener(operListener);
        imgView.setInfo(iList, answerId, itemType);
    }

    /**
     * Avatar loads use this target, so their results do not reach loadResult below, which looks
     * only at non-avatar items.
     */
    public SimpleITarget<Bitmap> getAvatarTarget() {
        return avatarTarget;
    }

    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bmp, int requestTag) {
            setAvatarResult(bmp, requestTag);
        }

        public void setAvatarResult(Bitmap bitmap, int requestTag) {
            setAvatar(bitmap);
        }
    };

    /**
     * A null bitmap, as from a failed or absent avatar, falls back to the gender's default avatar.
     */
    private void setAvatar(Bitmap bitmap) {
        if (avatarIv == null) {
            return;
        }
        if (bitmap == null) {
            avatarIv.setImageBitmap(getDefaultAvatar(gender));
        } else {
            avatarIv.setImageBitmap(bitmap);
        }
    }

    /**
     * A gender that Utils.isMan accepts gets the male default; any other gender, and an empty or
     * null one, gets the female default. Each cached bitmap is decoded again if its soft reference
     * was cleared or the bitmap was recycled.
     */
    private Bitmap getDefaultAvatar(String gender) {
        Bitmap defaultAvatar;
        if (!TextUtils.isEmpty(gender)) {
            if (Utils.isMan(gender)) {
                if (maleAvatarRef == null ||
                        maleAvatarRef.get() == null ||
                        maleAvatarRef.get().isRecycled()) {
                    defaultAvatar = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_relative_default_m);
                    maleAvatarRef = new SoftReference<>(defaultAvatar);
                } else {
                    defaultAvatar = maleAvatarRef.get();
                }
            } else {
                if (femaleAvatarRef == null ||
                        femaleAvatarRef.get() == null ||
                        femaleAvatarRef.get().isRecycled()) {
                    defaultAvatar = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_relative_default_f);
                    femaleAvatarRef = new SoftReference<>(defaultAvatar);
                } else {
                    defaultAvatar = femaleAvatarRef.get();
                }
            }
        } else {
            if (femaleAvatarRef == null ||
                    femaleAvatarRef.get() == null ||
                    femaleAvatarRef.get().isRecycled()) {
                defaultAvatar = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_relative_default_f);
                femaleAvatarRef = new SoftReference<>(defaultAvatar);
            } else {
                defaultAvatar = femaleAvatarRef.get();
            }
        }
        return defaultAvatar;
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing until setOnReUploadListener has been called.
        if (reUploadListener == null) return;
        int id = v.getId();
        if (id == R.id.tv_resend) {
            reUploadListener.onReUpload(questionId, answerId);
        } else if (id == R.id.tv_delete) {
            reUploadListener.onDelete(questionId, answerId);
        }
    }

    public void setOnReUploadListener(OnReUploadListener onReUploadListener) {
        this.reUploadListener = onReUploadListener;
    }

    public interface OnReUploadListener {
        void onReUpload(long qid, long aid);

        void onDelete(long qid, long aid);
    }

    /**
     * Decides whether the content needs folding at five lines. With a known singleLineHeight, it
     * estimates the height off screen at the screen width less 16dp on each side, then divides by
     * one line's height; for example, 300px over a 40px line gives 7.5 lines, so the text folds.
     * Without it, the check waits for layout through post and reads the real line count.
     */
    private void updateFullTextState(final IdeaQuestionItem item) {
        if (this.contentTv == null || allTv == null) return;
        if (item.singleLineHeight > 0) {
            int hNum = BTViewUtils.measureTextViewHeight(getContext(), this.contentTv.getText().toString(), CONTENT_TV_SIZE, ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 16) * 2);
            float num = (float) hNum / item.singleLineHeight;
            if (num > 5) {
                contentTv.setMaxLines(5);
                allTv.setVisibility(VISIBLE);
                item.canFullText = true;
            } else {
                allTv.setVisibility(GONE);
                item.canFullText = false;
            }
        } else {
            // post runs after the pending layout pass, so getLineCount reflects the unlimited
            // maxLines set in setInfo rather than an unmeasured view.
            this.contentTv.post(new Runnable() {
                @Override
                public void run() {
                    int lineCount = contentTv.getLineCount();
                    if (lineCount > 5) {
                        contentTv.setMaxLines(5);
                        allTv.setVisibility(VISIBLE);
                        item.canFullText = true;
                    } else {
                        allTv.setVisibility(GONE);
                        item.canFullText = false;
                    }
                }
            });
        }
        // isInited is set at once, even when the check is still queued; until that check runs,
        // canFullText keeps its earlier value.
        item.isInited = true;
    }

    /**
     * listIndex is the image's slot in imgView, which loadResult takes from FileItem.index.
     */
    public void setThumb(Bitmap thumb, int listIndex) {
        if (imgView == null) {
            return;
        }
        imgView.setThumb(listIndex, thumb);
    }

    @Override
    public void loadError(Drawable drawable, int i) {
        // A failed thumbnail is passed on as a null bitmap, so the matching image slot receives
        // null.
        loadResult(null, i);
    }

    @Override
    public void loadResult(Bitmap bitmap, int requestTag) {
        // Thumbnails are matched by requestTag against fileItems; results that arrive before
        // setInfo, or carry a tag that no item has, are dropped.
        if (fileItems != null) {
            // the first non-avatar item with this request tag receives the thumb
            for (FileItem ii : fileItems) {
                if (ii.requestTag == requestTag && !ii.isAvatar) {
                    setThumb(bitmap, ii.index);
                    break;
                }
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int i) {

    }


    /**
     * Implemented by the host to open the image gallery at index over the whole file list.
     */
    public interface OnAnswerOperListener {
        void toPhotoGallery(int index, List<FileItem> fileItems);
    }

    public interface OnQuestionViewClick {
        void onQuestionViewClick(long qid, String logInfo);
    }
}
