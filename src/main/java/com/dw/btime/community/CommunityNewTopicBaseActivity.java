/*
 * Base screen for writing a community post: it keeps a text box with a paged smiley panel, a list
 * of attached images or a local video, and the state of uploads. Picker callbacks from
 * AddPhotoHelper feed mAddedFiles, either straight away or through upload results checked against
 * mUploadImgId. The uploadImg, updateFixedThumbView and showPhotoSelectionDlg hooks have empty
 * bodies here. The list-editing methods rebuild or append to mAddedFiles and then call
 * updateFixedThumbView, which redraws the thumbnails. Smiley clicks go through onGridItemClick,
 * which edits the text as either a deletion or an insertion. It then applies smiley spans and
 * moves the cursor.
 */
package com.dw.btime.community;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.community.posttag.TagMonitorEditText;
import com.dw.btime.community.view.CommunityFixedThumbView;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.handler.BTHandler;
import com.dw.btime.engine.handler.BTMessage;
import com.dw.btime.engine.handler.HandlerCallback;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.SoftKeyInputHelper;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ExpressionAdapter;
import com.dw.btime.view.Indicator;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.ScrollLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the AddPhotoHelper result listener, so every picker and capture callback
 * below arrives on this activity.
 */
public class CommunityNewTopicBaseActivity extends BaseActivity implements AddPhotoHelper.OnSimpleHelperResultListener {
    public MonitorEditText mContentEt;
    public TextView mInputCountTv;
    /**
     * Passed to onGridItemClick as maxValue, so it caps how far a smiley insertion can reach in
     * mContentEt.
     */
    public int MAX_CONTENT_COUNT = 2000;// 内容限制最大字数
    protected static final int SHOW_EXPRESS_DELAY = 250;// 打开表情的延迟
    protected static final int SHOW_EXPRESS = 0;// 打开表情的handler
    protected SoftKeyInputHelper softKeyInputHelper;
    protected int mItemWidth;
    protected int mItemHeight;

    protected int mScreenWidth;
    protected int mScreenHeight;
    /**
     * 接受开启表情的handler
     */
    public BTHandler mHandler = new BTHandler(this, new HandlerCallback() {
        @Override
        public boolean handleCallback(BTMessage msg) {
            if (msg.what == SHOW_EXPRESS) {
                setExpressionVisible(true);
            }
            return true;
        }
    });

    // 已上传的数量，用于上传进度提示
    private int uploadedCount = 0;
    // 上传中提示
    protected View mUploadPrompt;
    // 表情分页
    protected ScrollLayout mScrollView;
    //活动是否正在暂停，当前图片是否正在上传
    protected boolean mPause = false;
    /**
     * Id of the upload whose result is awaited. 0 means none, so results that arrive while it is
     * 0, or that carry another id, are ignored.
     */
    protected int mUploadImgId = 0;
    public AddPhotoHelper mAddPhotoHelper;
    // 表情面板
    protected View mExpression;

    protected CommunityFixedThumbView mPhotoZone;
    protected ImageView mVideoThumb;
    protected View mVideoZone;
    protected boolean isLocalVideo;
    protected String mLocalVideoPath;
    protected int mVideoThumbWidth;
    protected int mVideoThumbHeight;

    //默认的用户添加的图片
    protected List<CommunityFixedThumbView.CommunityImgItem> mAddedFiles;
    public int mPhotoCount;
    public SmileyParser mSmileyParser;
    public int MAX_PHOTO_COUNT = 9;

    protected int mVideoWidth = 0;
    protected int mVideoHeight = 0;
    protected int mStartPos;
    protected int mEndPos;
    protected int mVideoMode;
    protected int mVideoDuration;
    /**
     * -1 until onCaptureVideo stores the trim-bar positions.
     */
    protected int mLeftTrimBarLeft = -1;
    protected int mRightTrimBarLeft = -1;
    protected int mScrollPos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Thumbnail size used when loading the video or first-image preview in loadVideoThumb.
        mVideoThumbWidth = getResources().getDimensionPixelSize(R.dimen.community_video_thumb_width);
        mVideoThumbHeight = getResources().getDimensionPixelSize(R.dimen.community_video_thumb_height);
        mAddPhotoHelper = new AddPhotoHelper();
        // The helper needs this activity as both context and listener before any picker is opened.
        // onDestroy undoes it with unInitHelper.
        mAddPhotoHelper.initHelper(this, false, this);
        mScreenWidth = ScreenUtils.getScreenWidth(this);
        mScreenHeight = ScreenUtils.getScreenHeight(this);

    }


    /**
     * Must run after the layout holding expression_bar, exp_indicator and sv_expression has been
     * set, because every view is looked up by id.
     */
    protected void initSmiley() {
        mSmileyParser = SmileyParser.getInstance();
        mExpression = findViewById(R.id.expression_bar);
        final Indicator indicator = (Indicator) findViewById(R.id.exp_indicator);
        ImageView divider = (ImageView) mExpression.findViewById(R.id.divider);
        divider.setVisibility(View.INVISIBLE);
        mScrollView = (ScrollLayout) findViewById(R.id.sv_expression);
        int size = SmileyParser.DEFAULT_SMILEY_RES_IDS_V2.length;
        // Each page holds 31 smileys, matching hashCombine. For example, 100 smileys give
        // ceil(100/31) = 4 pages.
        int pageCount = (int) Math.ceil(size * 1.00 / 31);
        for (int i = 0; i < pageCount; i++) {
            //填装贴图，并添加点击事件监听
            GridView gridView = (GridView) LayoutInflater.from(this).inflate(R.layout.expression_grid, null);
            // Each grid gets its page index, so the adapter can show that page's slice of the
            // shared resource array.
            gridView.setAdapter(new ExpressionAdapter(this, SmileyParser.DEFAULT_SMILEY_RES_IDS_V2, i));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clicks are ignored unless mContentEt exists and has focus, so a smiley never
                    // lands in an unfocused box.
                    if (mContentEt != null && mContentEt.isFocused()) {
                        onGridItemClick(mContentEt, parent, view, position, id, MAX_CONTENT_COUNT);
                    }
                }
            });
            mScrollView.addView(gridView);
        }
        // The page count must be set on both the scroll layout and the indicator so that paging
        // and the dots stay in step.
        mScrollView.setPageCount(pageCount);
        indicator.setPageCount(pageCount, R.drawable.page_exp_indicator_focused,
                R.drawable.page_exp_indicator_unfocused, getResources().getDimensionPixelSize(
                        R.dimen.indicator_left_margin));
        // Keeps the indicator's focused dot on the page the user scrolled to.
        mScrollView.setPageSelectListener(new ScrollLayout.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int index) {
                indicator.setCurrentPage(index, R.drawable.page_exp_indicator_focused, R.drawable.page_exp_indicator_unfocused);
            }
        });
    }

    /**
     * 获取最后一次操作的宝宝。如果没有则获取列表中第一个有权限的baby或者返回0
     */
    protected long getLastViewBaby() {
        BTEngine engine = BTEngine.singleton();
        long bid = 0;
        long lastBid = 0;
        BabyMgr bm = engine.getBabyMgr();
        BabyData baby;
        // The last viewed baby is used only if Utils.getBabyRight gives 1 for it. Otherwise the
        // list is scanned in order for the first baby whose right is 1 and whose id is not null.
        // The result stays 0 when none match or the list is null or empty.
        lastBid = engine.getConfig().getLastViewBaby();
        baby = bm.getBaby(lastBid);
        int right = Utils.getBabyRight(baby);
        if (right == 1) {
            bid = lastBid;
        } else {
            List<BabyData> babyDataList = bm.getBabyList();
            if (babyDataList != null && !babyDataList.isEmpty()) {
                for (int i = 0; i < babyDataList.size(); i++) {
                    baby = babyDataList.get(i);
                    if (baby != null && baby.getBID() != null) {
                        right = Utils.getBabyRight(baby);
                        if (right == 1) {
                            bid = baby.getBID();
                            break;
                        }
                    }
                }
            }
        }
        return bid;
    }


    @Override
    public void onDestroy() {
        // Tears down the helper, the attached files, the keyboard helper and the handler.
        super.onDestroy();
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.unInitHelper();
        }
        if (mAddedFiles != null) {
            mAddedFiles.clear();
            mAddedFiles = null;
        }
        if (softKeyInputHelper != null) {
            softKeyInputHelper.detach();
            softKeyInputHelper = null;
        }
        if (mHandler != null) {
            // Dropping pending messages stops a delayed SHOW_EXPRESS from opening the panel after
            // destruction. The field is nulled afterwards, so any later use must check for null.
            mHandler.removeCallbacksAndMessages();
            mHandler = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAddPhotoHelper != null) {
            // Lets the photo helper save and restore its own state across activity recreation.
            mAddPhotoHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * 设置表情是否展示出来
     *
     * @param isShow 是否应该展示
     */
    public void setExpressionVisible(boolean isShow) {
        if (mExpression != null) {
            if (isShow) {
                // The keyboard is hidden before the panel is shown, so the panel takes the
                // keyboard's place. Asking to show a panel that is already visible does nothing.
                if (mExpression.getVisibility() == View.INVISIBLE || mExpression.getVisibility() == View.GONE) {
                    hideSoftKeyBoard(mContentEt);
                    mExpression.setVisibility(View.VISIBLE);
                }
            } else {
                if (mExpression.getVisibility() == View.VISIBLE) {
                    // Hiding uses GONE, so the panel gives up its layout space.
                    mExpression.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyBoard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    /**
     * 显示软键盘
     */
    public void showSoftKeyBoard(EditText editText) {
        KeyBoardUtils.showSoftKeyBoard(editText);
    }

    /**
     * Builds a smiley tag with the id zero-padded to three digits: 7 gives "[img007]" and 42 gives
     * "[img042]". Negative ids and ids of 1000 or more give an empty string. Every tag for 0 to
     * 999 is 8 characters long, which the delete logic in onGridItemClick relies on.
     */
    protected String getImgString(int id) {
        if (id < 0) {
            return "";
        } else if (id >= 0 && id < 10) {
            return "[img00" + id + "]";
        } else if (id >= 10 && id < 100) {
            return "[img0" + id + "]";
        } else if (id >= 100 && id < 1000) {
            return "[img" + id + "]";
        } else {
            return "";
        }
    }

    /**
     * The delete key is a special grid position, decided by SmileyParser.isDelete from the page
     * and position. Any other position inserts the smiley at the cursor. Both branches leave text
     * and index set for the shared tail, which checks the length filter, reapplies smiley spans
     * and places the cursor.
     */
    protected void onGridItemClick(EditText view, AdapterView<?> parent, View v,
                                   int position, long id, int maxValue) {
        if (view == null) return;
        int curScreen = mScrollView.getCurScreen();
        int index;
        CharSequence text;
        if (SmileyParser.isDelete(position, curScreen, mScrollView.getPageCount())) {
            text = view.getText();
            if (TextUtils.isEmpty(text)) return;
            // startIndex is the length of a full tag, 8 characters as given by getImgString(0).
            int startIndex = getImgString(0).length();
            int editStart = view.getSelectionStart();
            index = editStart;
            // For a TagMonitorEditText with a selected range, a real DEL key event is sent
            // instead, so that view's own key handling removes the selection.
            if (editStart < view.getSelectionEnd() && view instanceof TagMonitorEditText) {
                view.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6));
                return;
            }
            if (editStart == 0) {
                return;
            } else if (editStart == 1) {
                index = editStart - 1;
                text = text.subSequence(editStart, text.length());
            } else if (editStart > 1 && editStart < startIndex) {
                int i = Utils.checkExpression(editStart, text.toString());
                if (i <= 0) {
                    if (view instanceof TagMonitorEditText) {
                        view.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6));
                        return;
                    } else {
                        index = editStart - 1;
                        text = view.getEditableText().delete(index, editStart);
                    }
                } else {
                    index = editStart - i;
                    text = view.getEditableText().delete(index, editStart);
                }
            } else if (editStart >= startIndex) {
                // With the cursor at 8 or more, the 8 characters before it are checked first. For
                // example, with the cursor at 10 after "ab[img012]", the slice from 2 to 10 is
                // "[img012]" and is deleted whole.
                index = editStart - startIndex;
                CharSequence subSequence = text.subSequence(index, editStart);
                if (!TextUtils.isEmpty(subSequence)
                        && subSequence.toString().startsWith("[img")
                        && subSequence.toString().endsWith("]")) {
                    text = view.getEditableText().delete(index, editStart);
                } else {
                    // When the last 8 characters are not a bracketed tag, the same checkExpression
                    // fallback as the short case applies.
                    int i = Utils.checkExpression(editStart, text.toString());
                    if (i <= 0) {
                        if (view instanceof TagMonitorEditText) {
                            view.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6));
                            return;
                        } else {
                            index = editStart - 1;
                            text = view.getEditableText().delete(index, editStart);
                        }
                    } else {
                        index = editStart - i;
                        text = view.getEditableText().delete(index, editStart);
                    }
                }
            }
        } else {// 插入表情
            // 插入表情之前获取光标位置
            index = view.getSelectionStart();
            // 通过页码和下标计算整个空间下的下标值
            int i = CommunityNewTopicBaseActivity.this.hashCombine(curScreen, position);
            CharSequence charSequence = mSmileyParser.getText(i);
            Map<String, String> param = new HashMap<>();
            param.put("Result", charSequence.toString());
            Flurry.logEvent("Click Expression", param);
            // 判断插入贴纸之后是否超过maxValue
            int count = 0;
            if (!TextUtils.isEmpty(charSequence)) count = charSequence.length();
            // Compares the cursor position plus the inserted length with maxValue. For example,
            // with maxValue 2000, the cursor at 1995 and an 8-character smiley, 1995 + 8 = 2003 is
            // at least 2000, so a tip is shown and nothing is inserted.
            if (index + count >= maxValue) {
                CommonUI.showTipInfo(this, R.string.str_comment_text_count_limit);
                return;
            }
            // Works on a copy, so the view's text is only replaced by the setText call below.
            Editable edt = new SpannableStringBuilder(view.getText());
            // 将表情插入

            if (index < 0 || index == edt.length()) {
                edt.append(charSequence);
            } else {
                // The cast relies on SpannableStringBuilder.subSequence returning a
                // SpannableStringBuilder.
                SpannableStringBuilder leftText = (SpannableStringBuilder) edt.subSequence(0, index);
                edt = leftText.append(charSequence).append(edt.subSequence(index, edt.length()));
            }
            text = edt;
            if (TextUtils.isEmpty(edt)) return;
            // Moves the cursor past the inserted smiley. For example, cursor 5 plus an 8-character
            // smiley gives 13.
            index = index + charSequence.length();
        }


        //效验文本的长度
        InputFilter[] filters = view.getFilters();
        if (filters != null) {
            for (InputFilter filter : filters) {
                if (filter instanceof InputFilter.LengthFilter) {
                    InputFilter.LengthFilter lengthFilter = (InputFilter.LengthFilter) filter;
                    Class<? extends InputFilter.LengthFilter> lengthFilterClass = lengthFilter.getClass();
                    try {
                        Field mMax = lengthFilterClass.getDeclaredField("mMax");
                        mMax.setAccessible(true);
                        int max = mMax.getInt(lengthFilter);
                        //判断文本框长度 和max 的关系
                        if (index > max) {
                            return;
                        }
                        break;
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                        break;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        break;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }
        // 将贴纸插入后，设置该文本
        text = mSmileyParser.addSmileySpans(this, text, false);
        if (text == null || TextUtils.isEmpty(text)) {
            view.setText("");
        } else {
            try {
                view.setText(text);
                view.requestFocus();

                // An index of -1 (no selection) puts the cursor at the start. Errors from setText
                // or setSelection, such as an index past the end, are logged and ignored.
                if (index >= 0) {
                    view.setSelection(index);
                } else {
                    view.setSelection(0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSelectPhoto(String path, long pictureId, boolean update) {
        // A single picked photo is uploaded at once. Its item is added to mAddedFiles only once
        // the upload result arrives.
        uploadImg(path);
    }

    @Override
    public void onEditPhoto(String oPath, String tPath) {

    }

    @Override
    public void onEditVideo(String path, int startPos, int endPos, long fileSize, int videoMode, String thumbPath) {

    }

    @Override
    public void onSelectPhotoList(ArrayList<String> pathList, long[] idList, int[] heightList, int[] widthList, boolean update, int actionId) {
        // A picked list is added as local items without uploading.
        addSelectedPaths(pathList);
    }

    /**
     * Result handler for one upload in a batch. It runs on the UI thread, records the result, and
     * updates the waiting-dialog title with the count of finished uploads out of the batch size.
     * It then either finishes the batch or starts the next path, so uploads run one after another.
     */
    public void callback(final ArrayList<String> pathList, final int result, final int uploadId, final String imgPath, final FileData fileData) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onUploadDone(result, uploadId, imgPath, fileData);
                uploadedCount++;
                updateBTWaittingDialogTitle(getResources().getString(R.string.str_community_file_upload_progress_tip, uploadedCount, pathList.size()));
                // After the last path, the counter is reset, the dialog is hidden and the
                // thumbnails are redrawn. A failed last upload still ends the batch this way.
                if (isLastPath(pathList, imgPath)) {
                    uploadedCount = 0;
                    hideBTWaittingDialog(true);
                    updateFixedThumbView();
                } else {
                    String nextPath = getNextPath(pathList, imgPath);
                    uploadImg(nextPath, pathList);
                }
            }
        });
    }

    /**
     * Matching uses string equality against the final entry, so a path equal to it ends the batch
     * wherever that path occurs. A null or empty list never counts as last.
     */
    private boolean isLastPath(ArrayList<String> pathList, String path) {
        if (pathList == null || pathList.isEmpty()) return false;
        return TextUtils.equals(pathList.get(pathList.size() - 1), path);
    }

    /**
     * Returns the entry after the first match. An empty path returns the first entry. When the
     * match is the last entry, the position equals the size and null is returned. When nothing
     * matches, the position stays 0, so the first entry is returned.
     */
    private String getNextPath(ArrayList<String> pathList, String path) {
        if (pathList == null || pathList.isEmpty()) return null;
        if (TextUtils.isEmpty(path)) return pathList.get(0);
        int position = 0;
        for (int i = 0; i < pathList.size(); i++) {
            if (TextUtils.equals(pathList.get(i), path)) {
                position = i + 1;
                break;
            }
        }
        String result = null;
        if (position >= 0 && position < pathList.size()) {
            result = pathList.get(position);
        }
        return result;
    }

    /**
     * Has an empty body in this class. onSelectPhoto calls it.
     */
    protected void uploadImg(String path) {

    }

    /**
     * Has an empty body in this class. callback calls it with the next path of a batch.
     */
    protected void uploadImg(String path, ArrayList<String> pathList) {

    }

    private void onUploadDone(int result, int uploadId, String imgPath, FileData fileData) {
        // Only the awaited upload is accepted. Resetting the id to 0 makes any repeat of the same
        // result ignored.
        if (uploadId == mUploadImgId && mUploadImgId != 0) {
            mUploadImgId = 0;
            // On success a local, non-cloud item is appended, with the uploaded FileData attached.
            // Thumbnails are not redrawn here; callback redraws them once the batch ends.
            if (ErrorCode.isOK(result)) {
                if (mAddedFiles == null) {
                    mAddedFiles = new ArrayList<>();
                }
                CommunityFixedThumbView.CommunityImgItem item = new CommunityFixedThumbView.CommunityImgItem();
                item.path = imgPath;
                item.fileData = fileData;
                item.isCloud = false;
                mAddedFiles.add(item);
            } else {
                if (!mPause) {
                    CommonUI.showTipInfo(this, R.string.str_forum_post_uploading_falied);
                }
            }
        }
    }

    @Override
    public void onSelectVideoList(ArrayList<String> pathList, long[] idList, int[] heightList, int[] widthList, long[] durationList) {

    }

    @Override
    public void onCaptureVideo(String url, Uri uri, int videoWidth, int videoHeight, long fileSize, int startPos, int endPos, int duration, int videoMode, int leftTrimBarLeft, int rightTrimBarLeft, int scrollPos) {
        // A null url ignores the capture entirely and leaves the earlier video state unchanged.
        if(url == null){
            return;
        }
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mStartPos = startPos;
        mEndPos = endPos;
        mVideoMode = videoMode;
        mVideoDuration = duration;

        // In video mode 1 the end point is moved to the full duration. For example, a 30000-long
        // clip with endPos 12000 keeps mEndPos 30000.
        if (mVideoMode == 1) {
            mEndPos = mVideoDuration;
        }
        mLeftTrimBarLeft = leftTrimBarLeft;
        mRightTrimBarLeft = rightTrimBarLeft;
        mScrollPos = scrollPos;
        // Marks the attachment as a local video. isVideo and loadVideoThumb then take the
        // local-video branch.
        isLocalVideo = true;
        mLocalVideoPath = url;
        updateFixedThumbView();
    }

    @Override
    public void onClipDelete() {

    }

    protected void updateFixedThumbView() {

    }


    @Override
    public void onSelectCloudVideo(String path) {

    }

    /**
     * Replaces the first attached item in place using only the first path. A null or empty list
     * clears all items instead.
     */
    protected void updateCommentFile(ArrayList<String> paths){
        if(paths == null || paths.isEmpty()){
            if(mAddedFiles != null){
                mAddedFiles.clear();
            }
            return;
        }
        CommunityFixedThumbView.CommunityImgItem oldItem = null;
        if(mAddedFiles != null && !mAddedFiles.isEmpty()){
            oldItem = mAddedFiles.get(0);
        }
        String path = paths.get(0);
        // Nothing changes when the first path is empty or no item exists yet, so this method only
        // updates an existing item and never adds one.
        if(TextUtils.isEmpty(path) || oldItem == null){
            return;
        }
        boolean isCloud = false;
        FileData fileData = null;
        try{
            // The path is first parsed as FileData. If that gives null, or getFitinImageUrl gives
            // null, the method returns and leaves the old item untouched.
            fileData = FileDataUtils.createFileDataThrowEx(path);
            if(fileData == null){
                return;
            }
            String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, mItemWidth, mItemHeight, true);
            if (urls == null) {
                return;
            }
            oldItem.fileData = fileData;
            oldItem.isCloud = true;
            // Uses urls[1] when that file exists on disk, else urls[4]. The same rule is used
            // wherever cloud items are built.
            if(BTFileUtils.isFileExist(urls[1])){
                oldItem.path = urls[1];
            } else {
                oldItem.path = urls[4];
            }
            isCloud = true;
        }catch(Exception e){
            e.printStackTrace();
        }
        // Reached as a local path only when parsing threw. The item then keeps the raw path as a
        // non-cloud file.
        if(!isCloud){
            oldItem.isCloud = false;
            oldItem.path = path;
        }
    }

    protected void setUploadPromptVisible(boolean isShow) {
        if (mUploadPrompt != null) {
            if (isShow) {
                // Showing fades in only when the prompt is hidden, and hiding fades out only when
                // it is visible, so repeated calls do not restart the animation. Hiding uses
                // INVISIBLE, so the prompt keeps its layout space.
                if (mUploadPrompt.getVisibility() == View.INVISIBLE || mUploadPrompt.getVisibility() == View.GONE) {
                    mUploadPrompt.setVisibility(View.VISIBLE);
                    mUploadPrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                }
            } else {
                if (mUploadPrompt.getVisibility() == View.VISIBLE) {
                    mUploadPrompt.setVisibility(View.INVISIBLE);
                    mUploadPrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                }
            }
        }
    }

    /**
     * Single-upload result handler. It always hides the upload prompt, then applies the same id
     * check as onUploadDone. Unlike onUploadDone, it redraws the thumbnails itself after a
     * successful add.
     */
    public void uploadImgDone(final int result, final int uploadId, final String imgPath, final FileData fileData) {
        setUploadPromptVisible(false);
        if (uploadId == mUploadImgId && mUploadImgId != 0) {
            mUploadImgId = 0;
            if (ErrorCode.isOK(result)) {
                if (mAddedFiles == null) {
                    mAddedFiles = new ArrayList<CommunityFixedThumbView.CommunityImgItem>();
                }
                CommunityFixedThumbView.CommunityImgItem item = new CommunityFixedThumbView.CommunityImgItem();
                item.path = imgPath;
                item.fileData = fileData;
                item.isCloud = false;
                mAddedFiles.add(item);
                updateFixedThumbView();
            } else {
                if (!mPause) {
                    CommonUI.showTipInfo(this, R.string.str_forum_post_uploading_falied);
                }
            }
        }
    }

    protected void showPhotoSelectionDlg(){

    }

    protected void loadVideoThumb() {
        if (isLocalVideo) {
            // Shows the placeholder first, so an old thumbnail is not left on screen while the
            // frame at the trim start mStartPos loads.
            setVideoThumb(null);
            String fromUrl = mLocalVideoPath;
            if (!TextUtils.isEmpty(fromUrl)) {
                BTImageLoader.loadVideoThumbnail(this, fromUrl, mVideoThumbWidth, mVideoThumbHeight, true, mStartPos, thumbTarget, Request.generateRequestTag());
            }
        } else {
            // For non-local attachments, the preview comes from the first item's FileData. The
            // method returns early when the list is empty or that FileData is null.
            if (mAddedFiles == null || mAddedFiles.isEmpty()) return;
            String fullUrl = null;
            String wantUrl = null;
            String largerUrl = null;
            String picType = null;
            int filesize = 0;
            //得到这个单张图片放在小图显示
            CommunityFixedThumbView.CommunityImgItem imgItem = mAddedFiles.get(0);
            if (imgItem != null) {
                if (imgItem.fileData == null) return;
                String[] urls = ImageUrlUtil.getFitinImageUrl(imgItem.fileData, mVideoThumbWidth, mVideoThumbHeight, true);
                if (urls != null) {
                    // getFitinImageUrl supplies the wanted url at index 0, the full url at 1 and a
                    // type at 2. Only for type "larger" are the larger url at 4 and the size at 5
                    // read; any other type uses size 0.
                    wantUrl = urls[0];
                    fullUrl = urls[1];
                    picType = urls[2];
                    if ("larger".equals(picType)) {
                        largerUrl = urls[4];
                        filesize = Integer.parseInt(urls[5]);
                    }else {
                        filesize = 0;
                    }
                }
                // Loading happens only when a full url exists. The result goes to thumbTarget,
                // which calls setVideoThumb.
                if (!TextUtils.isEmpty(fullUrl)) {
                    BTImageLoader.loadImage(this, wantUrl, largerUrl, fullUrl, 1, mVideoThumbWidth, mVideoThumbHeight, filesize, thumbTarget, Request.generateRequestTag());
                }
            }
        }
    }

    /**
     * True for a captured local video, or when the first attached item's FileData is a video. An
     * empty list or a null first item gives false.
     */
    protected boolean isVideo(){
        if(isLocalVideo){
            return true;
        }
        if(mAddedFiles != null && !mAddedFiles.isEmpty()){
            CommunityFixedThumbView.CommunityImgItem firstFile = mAddedFiles.get(0);
            if(firstFile != null){
                return FileDataUtils.isVideo(firstFile.fileData);
            }
        }
        return false;
    }

    /**
     * Rebuilds the list from a shared set of paths. Every item gets isShare true. Empty paths are
     * skipped.
     */
    protected void initAddedFiles(ArrayList<String> pathList, ArrayList<String> fullPathList) {
        if(mAddedFiles != null){
            mAddedFiles.clear();
        }
        if(pathList == null || pathList.isEmpty()){
            return;
        }
        for (int i = 0; i < pathList.size(); i++) {
            String path = pathList.get(i);
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            // A path containing "http" becomes a cloud item whose url is that path and whose local
            // path is the entry at the same index in fullPathList. So fullPathList must be
            // non-null and at least as long as pathList whenever such paths appear.
            if (path.contains("http")) {
                CommunityFixedThumbView.CommunityImgItem cloudImage = new CommunityFixedThumbView.CommunityImgItem();
                cloudImage.isShare = true;
                cloudImage.url = path;
                cloudImage.isCloud = true;
                cloudImage.path = fullPathList.get(i);
                if (mAddedFiles == null) {
                    mAddedFiles = new ArrayList<>();
                }
                mAddedFiles.add(cloudImage);
                continue;
            }
            boolean isCloud = false;
            FileData fileData = null;
            try {
                // Other paths are tried as FileData. A null FileData or null urls skips the path
                // entirely, while an exception falls through to a plain local item.
                fileData = FileDataUtils.createFileDataThrowEx(path);
                if (fileData == null) {
                    continue;
                }
                String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, mItemWidth, mItemHeight, true);
                if (urls == null) {
                    continue;
                }
                CommunityFixedThumbView.CommunityImgItem cloudImage = new CommunityFixedThumbView.CommunityImgItem();
                cloudImage.fileData = fileData;
                cloudImage.isShare = true;
                cloudImage.isCloud = true;
                if (BTFileUtils.isFileExist(urls[1])) {
                    cloudImage.path = urls[1];
                } else {
                    cloudImage.path = urls[4];
                }
                if (mAddedFiles == null) {
                    mAddedFiles = new ArrayList<>();
                }
                mAddedFiles.add(cloudImage);
                isCloud = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isCloud) {
                CommunityFixedThumbView.CommunityImgItem localImage = new CommunityFixedThumbView.CommunityImgItem();
                localImage.isCloud = false;
                localImage.isShare = true;
                localImage.path = path;
                if (mAddedFiles == null) {
                    mAddedFiles = new ArrayList<>();
                }
                mAddedFiles.add(localImage);
            }
        }
    }

    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int errorCode) {
            showThumb(bitmap, errorCode);
        }

        public void showThumb(Bitmap bitmap, final int result) {
            setVideoThumb(bitmap);
        }
    };

    protected void setVideoThumb(Bitmap bitmap) {
        if (mVideoThumb == null) return;
        // A null bitmap shows a solid-color placeholder.
        if (bitmap == null) {
            mVideoThumb.setImageDrawable(new ColorDrawable(0xFFEEEEEE));
            return;
        }
        mVideoThumb.setImageBitmap(bitmap);
    }

    /**
     * Appends one local item per non-empty path to the end of the list. It then always redraws the
     * thumbnails, even when every path was skipped.
     */
    private void addSelectedPaths(ArrayList<String> pathList) {
        if (pathList == null) return;
        for (String path : pathList) {
            if (TextUtils.isEmpty(path)) continue;
            if (mAddedFiles == null) mAddedFiles = new ArrayList<>();
            CommunityFixedThumbView.CommunityImgItem item = new CommunityFixedThumbView.CommunityImgItem();
            item.isCloud = false;
            item.path = path;
            mAddedFiles.add(item);
        }
        updateFixedThumbView();
    }

    /**
     * Rebuilds the list in the order of the given paths, so items whose path is absent are
     * dropped. Existing items are reused when findAddedItem matches them, and new items are made
     * for the rest by the same cloud-then-local rule as initAddedFiles. Null or empty input clears
     * the list instead. Thumbnails are not redrawn here.
     */
    protected void updateAddedFiles(ArrayList<String> path) {
        if (path == null || path.isEmpty()) {
            if (mAddedFiles != null)
                mAddedFiles.clear();
            return;
        }
        ArrayList<CommunityFixedThumbView.CommunityImgItem> itemList = new ArrayList<>();
        for (String p : path) {
            if (TextUtils.isEmpty(p)) continue;
            CommunityFixedThumbView.CommunityImgItem item = findAddedItem(p);
            if (item != null) {
                itemList.add(item);
                continue;
            }
            boolean isCloud = false;
            FileData fileData = null;
            try {
                fileData = FileDataUtils.createFileDataThrowEx(p);
                if (fileData == null) {
                    continue;
                }
                String[] url = ImageUrlUtil.getFitinImageUrl(fileData, mItemWidth, mItemHeight, true);
                if (url == null) {
                    continue;
                }
                CommunityFixedThumbView.CommunityImgItem cloudImage = new CommunityFixedThumbView.CommunityImgItem();
                cloudImage.fileData = fileData;
                cloudImage.isCloud = true;
                if (BTFileUtils.isFileExist(url[1])) {
                    cloudImage.path = url[1];
                } else {
                    cloudImage.path = url[4];
                }
                itemList.add(cloudImage);
                isCloud = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isCloud) {
                CommunityFixedThumbView.CommunityImgItem item1 = new CommunityFixedThumbView.CommunityImgItem();
                item1.isCloud = false;
                item1.path = p;
                itemList.add(item1);
            }
        }
        // The list is replaced, not cleared, so code holding the old list keeps the old items.
        mAddedFiles = itemList;
    }

    private CommunityFixedThumbView.CommunityImgItem findAddedItem(String path){
        // Returns the first item that matches. A cloud item matches when the path equals its
        // FileData serialized to JSON with Gson, or equals its display path. A local item matches
        // only by path. Null items are skipped.
        if(!TextUtils.isEmpty(path) && mAddedFiles != null && !mAddedFiles.isEmpty()){
            for(CommunityFixedThumbView.CommunityImgItem item : mAddedFiles){
                if(item == null){
                    continue;
                }
                if(item.isCloud){
                    String json = GsonUtil.createGson().toJson(item.fileData);
                    if(path.equals(json) || path.equals(item.path)){
                        return item;
                    }
                }else{
                    if(path.equals(item.path)){
                        return item;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onSelectCloudPhotos(List<String> fcuns, ArrayList<String> urls) {
        // Each string is parsed into FileData, and one that cannot be parsed or mapped to urls is
        // skipped. The urls argument is not read. Thumbnails are redrawn only when the list had
        // entries.
        if (fcuns != null && fcuns.size() > 0) {
            if (mAddedFiles == null) {
                mAddedFiles = new ArrayList<>();
            }
            for (String fcun : fcuns) {
                try {
                    FileData file = FileDataUtils.createFileData(fcun);
                    if (file == null) {
                        continue;
                    }
                    String[] url = ImageUrlUtil.getFitinImageUrl(file, mItemWidth, mItemHeight, true);
                    if (url == null) {
                        continue;
                    }
                    CommunityFixedThumbView.CommunityImgItem cloudImage = new CommunityFixedThumbView.CommunityImgItem();
                    cloudImage.fileData = file;
                    cloudImage.isCloud = true;
                    if (BTFileUtils.isFileExist(url[1])) {
                        cloudImage.path = url[1];
                    } else {
                        cloudImage.path = url[4];
                    }
                    mAddedFiles.add(cloudImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            updateFixedThumbView();
        }
    }

    /**
     * 通过页码和下标计算整个空间下的下标值
     *
     * @param pageIndex       页码
     * @param indexInCurscren 当前页码下的下标值
     * @return 通过页码和下标计算整个空间下的下标值
     */
    private int hashCombine(int pageIndex, int indexInCurscren) {
        // 31 matches the page size in initSmiley. For example, page 2, position 5 gives 2 * 31 + 5
        // = 67.
        return pageIndex * 31 + indexInCurscren;
    }
}
