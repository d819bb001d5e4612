/*
 * Shows the picker's media in a swipeable full-screen view and lets the user select, deselect and
 * confirm items, then returns the choice to the calling screen as an activity result. onCreate
 * reads the intent extras (select mode, limits, current selection, quality type), wires up the bar
 * views and, in video mode, builds the video item list, off the main thread when there are more
 * than 1000 paths. Each page change runs onPhotoChanged, which syncs the title, select toggle,
 * quality label and thumbnail strip with mSelectedPosition. toggleSelection checks the file and
 * asks checkCanAddPhoto before changing mSelectedFiles, the shared list that the button text, the
 * size label and the result all read. confirmSelection and back both pack paths, indexes, quality
 * type and media type into the result, and hand lists over 500 entries through static fields on
 * MediaPicker instead of the Intent.
 */
package com.dw.btime.media.largeview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.video.VideoThumbnailRequest;
import com.dw.btime.dto.commons.ClientPhotoConfigData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.fd.FdNewBaby;
import com.dw.btime.mediapicker.MediaPicker;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTVideoUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.OnQualityPhotoChangedListener;
import com.dw.btime.view.PhotoConfigView;
import com.dw.btime.view.dialog.BTDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on inherited state from BaseLargeViewActivity (mGsonList of source paths, mFileItemList,
 * mSelectedPosition, mAdapter, mViewPager, mLarge). It receives its own bar animation callbacks
 * and the thumbnail strip's click and selection queries.
 */
public class PickerLargeViewActivity extends BaseLargeViewActivity implements Animation.AnimationListener, PreviewThumbsView.OnPreviewListener {
    /**
     * The next onResume copies this into AddPhotoHelper.mFrom and then resets it. -99 means
     * nothing is pending. It is public static, so any caller can set it before this screen
     * resumes.
     */
    public static int mTempFrom = -99;
    /**
     * Selected source paths in the order they were added. They are matched against mGsonList
     * entries by string equality. The list stays null until something is selected, unless the
     * caller passed one. With large_selected_list it is the list held in the engine config, not a
     * copy from the Intent.
     */
    private ArrayList<String> mSelectedFiles;
    private TextView mOkTv;
    private TextView mSelectTv;
    private TextView mTitleTv;
    private View mTopBar;
    private View mBottomBar;
    private View mBottomMask;
    private AnimationSet mTopShowAnim;
    private AnimationSet mTopHideAnim;
    private AnimationSet mBottomShowAnim;
    private AnimationSet mBottomHideAnim;
    /**
     * Positions in mGsonList of the selected paths. updateSelectedIndexes fills it just before a
     * result is built.
     */
    private ArrayList<Integer> mSelectedIndexes;
    private TextView mSelectedDesTv;
    private PreviewThumbsView mThumbsView;
    private View mHasPhotoRemind;
    private View mDivider;
    /**
     * True only for select_mode 2. In that mode the bottom bar is hidden, items are built as
     * videos, the size checks are reduced to "file exists", and results carry media_type 3.
     */
    private boolean mIsVideoMode;
    /**
     * If a caller passes a non-empty title, confirming always goes through the quality-changed
     * dialog, even when the quality type was never changed.
     */
    private String mQualityChangedTitle;
    /**
     * Read when the quality label is tapped and in onAnimationEnd, which uses it to decide whether
     * the bars end VISIBLE or INVISIBLE.
     */
    private boolean mBarsShown = true;
    private boolean mMultiSelect = true;
    private boolean mAlbumReview = false;
    private boolean mFromMall = false;
    private boolean mVideoOnly = false;
    private boolean mIsBBStory = false;
    private boolean mShowBottomBar = true;
    /**
     * select_mode from the intent. 2 is video mode and 3 builds mixed photo/video items. In
     * results, 1 maps to media_type 1 and any other non-video value maps to 4.
     */
    private int mSelectMode = 1;
    /**
     * When set, onPhotoChanged hides the select toggle on video pages and shows a reminder there
     * if a photo is already selected. It also picks the count/max text format in mixed mode.
     */
    private boolean mIsExclusion = false;
    /**
     * Entrance 1 makes thumbnail positions index the pager directly, and thumbnails count as
     * checked when their path is selected. Any other value (default 2) finds pages by path and
     * highlights only the current page. With 2, removing the last selection also hides the strip.
     */
    private int mEntrance;
    private boolean mNeedThumbBar;
    private TextView mQualityTv;
    private boolean mQualityShow = false;
    private PhotoConfigView mPhotoConfigView;
    /**
     * Quality type passed in by the caller, -1 when none. confirmSelection compares it with
     * mQualityType to decide whether the change dialog is needed.
     */
    private int mOriginalQualityType = -1;
    /**
     * Changed only by the quality popup. It is returned in the result only when a photo is
     * selected.
     */
    private int mQualityType = -1;//记录用户的 选择需要保存的图片大小
    /**
     * Tokens indexed in step with pager positions. They are handed to the thumbnail strip on each
     * toggle, and getCurrentDateToken gives 0 when the array is missing or too short.
     */
    private long[] mDateTokens;
    private boolean mToStickerEditor;
    private boolean mIsNewBabyFd = false;
    /**
     * Posted to the main handler after the async item build, behind the post that fills
     * mFileItemList. It hides the waiting dialog, refreshes the pager adapter and runs doOnNext,
     * which also resyncs the bars through onPhotoChanged.
     */
    private Runnable mBuildDoneRunnable = new Runnable() {
        @Override
        public void run() {
            hideBTWaittingDialog();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            doOnNext();
        }
    };
    /**
     * Set by finishWithResult so it only builds one result.
     */
    private boolean mResultSending = false;

    /**
     * mSelectMode is read before super.onCreate so it is already set if the base class calls
     * initItems or loadImage during its own setup; those overrides branch on it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //扫图截图，视频，混选
        mSelectMode = getIntent().getIntExtra("select_mode", 1);
        super.onCreate(savedInstanceState);
        mNeedAlphaOut = true;
        mQualityChangedTitle = getIntent().getStringExtra("need_show_quality_changed_tip_title");
        mVideoOnly = getIntent().getBooleanExtra("view_video_only", false);
        boolean largeSelectedList = getIntent().getBooleanExtra("large_selected_list", false);
        mIsNewBabyFd = getIntent().getBooleanExtra("new_baby_fd", false);
        mIsEvent = getIntent().getBooleanExtra("from_event", false);
        mFromMall = getIntent().getBooleanExtra("is_from_mall", false);
        mIsBBStory = getIntent().getBooleanExtra("is_bbstory", false);
        mMultiSelect = getIntent().getBooleanExtra("multi_sel", true);
        // With large_selected_list the selected paths come from the engine config instead of the
        // Intent; onDestroy clears that config entry again.
        if (largeSelectedList) {
            mSelectedFiles = BTEngine.singleton().getConfig().getSelectedList();
        } else {
            mSelectedFiles = getIntent().getStringArrayListExtra("selected_file");
        }
        //大图页添加表情标识
        mToStickerEditor = getIntent().getBooleanExtra("to_sticker_editor", false);
        // The defaults switch the limits off. With min -1 the check "count >= mMinPhotos" passes
        // for any count, including 0. With max 0 every max check is skipped, because each one
        // requires mMaxPhotos > 0.
        mMinPhotos = getIntent().getIntExtra("min_photos", -1);
        mMaxPhotos = getIntent().getIntExtra("max_photos", 0);

        mAlbumReview = getIntent().getBooleanExtra("album_review", false);
        mIsExclusion = getIntent().getBooleanExtra("is_exclusion", false);
        mEntrance = getIntent().getIntExtra("large_view_entrance", 2);
        mNeedThumbBar = getIntent().getBooleanExtra("need_thumb_bar", false);
        mDateTokens = getIntent().getLongArrayExtra("selected_date_tokens");
        ArrayList selectedItems = (ArrayList) getIntent().getSerializableExtra("selected_items");

        // In large mode the date tokens come from the engine config and replace any intent extra;
        // onDestroy clears the config copy.
        if (mLarge) {
            mDateTokens = BTEngine.singleton().getConfig().getMediaDateTokens();
        }
        mIsVideoMode = mSelectMode == 2;

        //获取选择的图片质量
        mOriginalQualityType = getIntent().getIntExtra("selected_quality_type", -1);
        mQualityType = mOriginalQualityType;
        //是否支持选择图片质量
        boolean qualityShow = getIntent().getBooleanExtra("quality_chooice_show", false);
        // The quality chooser needs both the app-wide check in Utils and the caller's request; BB
        // story mode later switches it off again.
        mQualityShow = Utils.canPhotoQualityShow() && (qualityShow);

        // The picker overlay is a ViewStub, so it must be inflated first; every later findViewById
        // in this method searches inside it.
        mPickerView = ((ViewStub) findViewById(R.id.vs_media_picker)).inflate();
        mQualityTv = mPickerView.findViewById(R.id.quality_tv);
        mQualityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup can only be opened while the bars are showing; after hideBars, taps on
                // the hidden label do nothing.
                if (mQualityShow && mBarsShown) {//支持选择照片质量，显示质量选择框
                    toggleQualityPopup(true);
                }
            }
        });
        mBottomMask = mPickerView.findViewById(R.id.bottom_mask);
        mBottomMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQualityShow) {
                    toggleQualityPopup(false);
                }
            }
        });

        // Sets the label's first state: hidden in mixed mode, shown otherwise when quality is
        // enabled. onPhotoChanged corrects it for the first page a few lines below.
        updateQualityVisibility(false);
        mPhotoConfigView = mPickerView.findViewById(R.id.photo_quality_pop);
        mPhotoConfigView.setListener(new PhotoConfigView.PhotoConfigClickListener() {
            @Override
            public void onConfigClick(int configId) {
                // The chosen config id becomes the quality type used by the result and by the
                // dialog text in confirmSelection.
                mQualityType = configId;
                /**
                 * 没有尺寸的发原图
                 */
                if (Utils.isOriQualityType(mQualityType)) {
                    // For original quality, updateQualityText writes the title followed by the
                    // total size of the selected photos.
                    updateQualityText();
                } else {
                    mQualityTv.setText(Utils.getPhotoQualityTitle(mQualityType));
                }

                setBottomMaskVisible(false);
            }
        });

        mTopBar = mPickerView.findViewById(R.id.large_view_top_bar);
        mBottomBar = mPickerView.findViewById(R.id.large_view_bottom_bar);
        mTitleTv = mPickerView.findViewById(R.id.large_view_title);
        mSelectedDesTv = mPickerView.findViewById(R.id.tv_large_view_selected_des);
        mOkTv = mPickerView.findViewById(R.id.large_view_selected_photo_ok);
        mSelectTv = mPickerView.findViewById(R.id.large_view_select);
        mThumbsView = mPickerView.findViewById(R.id.view_thumbs_list);
        mDivider = mPickerView.findViewById(R.id.large_view_divider);
        mHasPhotoRemind = mPickerView.findViewById(R.id.large_view_has_photo_remind);

        // The strip is given the selected paths, the serialized items, the start position, this
        // activity as listener and the entrance. Its visibility is decided again at the end of
        // onCreate.
        if (mNeedThumbBar) {
            mThumbsView.init(mSelectedFiles, selectedItems, mSelectedPosition, this, mEntrance);
        } else {
            mThumbsView.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        }

        mSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCurrentSelection();
            }
        });
        // In video-only mode the OK button gets the wider layout and the select toggle is hidden,
        // so confirming takes the current page (confirmSelection adds it when nothing is
        // selected).
        if (mVideoOnly) {
            updateBottomButtonLayout();
            mOkTv.setText(getString(R.string.select_single_video_ok));
            mSelectTv.setVisibility(View.GONE);
        } else {
            mSelectTv.setVisibility(View.VISIBLE);
            if (mMultiSelect) {
                updateSelectButtonText(false);
            } else {
                // In single-select mode there is no OK button; tapping the select toggle ends in
                // checkCanAddPhoto, which finishes at once with that file.
                mOkTv.setVisibility(View.GONE);
            }
        }
        // BB story settings run after the generic branch so they override it: quality is off, the
        // min/max prompt is shown, and the OK text starts at the plain "start" label with the
        // min-count enable rule.
        if (mIsBBStory) {
            mQualityShow = false;
            BTViewUtils.setViewGone(mQualityTv);
            BTViewUtils.setViewVisible(mSelectedDesTv);
            mSelectedDesTv.setText(getString(R.string.please_choose_photos, mMinPhotos, mMaxPhotos));
            mOkTv.setText(R.string.start_to_make);
            updateSelectButtonText(false);
        }
        // Syncs the title, toggle state and quality label for the start position before the user
        // swipes.
        onPhotoChanged(mSelectedPosition);
        mOkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
        View btnBack = mPickerView.findViewById(R.id.large_view_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        changeIndicatorState(false);

        // Video mode builds FileItems from mGsonList. For more than 1000 paths this runs on the
        // executor behind a waiting dialog and doOnNext runs when it is done; otherwise it runs
        // here and doOnNext is called directly. mShowBottomBar is cleared so the bar animations
        // leave the hidden bottom bar alone.
        if (mIsVideoMode) {
            mShowBottomBar = false;
            if (mGsonList != null) {
                if (mGsonList.size() > 1000) {
                    buildFileItemsAsync();
                } else {
                    buildVideoFileItems();
                    doOnNext();
                }
            }
            BTViewUtils.setViewGone(mBottomBar);
        }
        // The final strip visibility also needs a non-empty selection, so a thumb bar that was
        // initialised with no selection stays hidden until the first add.
        if (mNeedThumbBar && mSelectedFiles != null && mSelectedFiles.size() > 0) {
            mThumbsView.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.VISIBLE);
        } else {
            mThumbsView.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes a pending AddPhotoHelper.mFrom value on only once, then clears the marker.
        if (mTempFrom != -99) {
            AddPhotoHelper.mFrom = mTempFrom;
            mTempFrom = -99;
        }

    }

    /**
     * Opening reads the photo configs from the SP manager each time and passes the current quality
     * type so the popup can mark it. The mask follows isShow even when the popup was already in
     * that state.
     */
    private void toggleQualityPopup(boolean isShow) {
        if (mPhotoConfigView != null) {
            if (isShow) {
                if (!mPhotoConfigView.isShowing()) {
                    List<ClientPhotoConfigData> photoConfigDatas = BTEngine.singleton().getSpMgr().getPhotoConfigDatas();
                    mPhotoConfigView.show(photoConfigDatas, 5, false, mQualityType);
                }
            } else {
                if (mPhotoConfigView.isShowing()) {
                    mPhotoConfigView.hide();
                }
            }
            setBottomMaskVisible(isShow);
        }
    }

    /**
     * The bottom mask is visible exactly while the quality popup is meant to be open; tapping it
     * closes the popup.
     */
    private void setBottomMaskVisible(boolean isShow) {
        if (isShow) {
            BTViewUtils.setViewVisible(mBottomMask);
        } else {
            BTViewUtils.setViewGone(mBottomMask);
        }
    }

    /**
     * Does nothing unless quality is enabled. For original quality with a selection, the label
     * becomes the title plus the summed size of the selected non-video files.
     */
    private void updateQualityText() {
        if (mQualityTv == null) {
            return;
        }
        if (mQualityShow) {
            String photoQualityTitle = Utils.getPhotoQualityTitle(mQualityType);
            if (Utils.isOriQualityType(mQualityType)) {
                if (mSelectedFiles != null && !mSelectedFiles.isEmpty()) {
                    float totalSize = 0;
                    for (String o : mSelectedFiles) {
                        // Video paths are skipped so only photo bytes are counted; a path with no
                        // file adds 0, since File.length returns 0 for a missing file.
                        if (!TextUtils.isEmpty(o) && !isVideoPath(o)) {
                            File file = new File(o);
                            totalSize += file.length();
                        }
                    }
                    // 以 MB 为单位，保留一位小数
                    float size = (int) ((totalSize / 1024 / 1024 + 0.05f) * 10);
                    size = size / 10;
                    // A total under 0.05 MB (about 52,429 bytes) rounds to 0.0, so only the title
                    // is shown.
                    if (size <= 0) {
                        mQualityTv.setText(photoQualityTitle);
                    } else {
                        String sizeStr = String.valueOf(size);
                        String format = getResources().getString(R.string.original_photo_format, sizeStr);
                        photoQualityTitle = photoQualityTitle + format;
                        mQualityTv.setText(photoQualityTitle);
                    }
                } else {
                    mQualityTv.setText(photoQualityTitle);
                }
            } else {
                mQualityTv.setText(photoQualityTitle);
            }
        }
    }

    /**
     * 列表较大时异步创建文件列表
     */
    private void buildFileItemsAsync() {
        // The items are built into a local list on an executor thread. Two posts then go to the
        // main handler: the first moves the items into mFileItemList and the second runs
        // mBuildDoneRunnable. A Handler runs posts in order, so the adapter is notified only after
        // the list is filled.
        showBTWaittingDialog();
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<FileItem> items = new ArrayList<>();
                for (int i = 0; i < mGsonList.size(); i++) {
                    String path = mGsonList.get(i);
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    // Each item keeps its source position i and a key made from it; empty paths
                    // produce no item.
                    FileItem fileItem = new FileItem(0, i, BaseItem.createKey(i));
                    fileItem.url = path;
                    fileItem.isVideo = true;
                    fileItem.fitType = 3;
                    items.add(fileItem);
                }
                // When the activity is finishing or the pager is gone, nothing is posted: the list
                // is not swapped and the done callback does not run.
                if (isFinishing() || null == mViewPager) {
                    return;
                }
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An existing list is refilled in place instead of being replaced, so
                        // anything that holds that list object sees the new items.
                        if (mFileItemList != null) {
                            mFileItemList.clear();
                            mFileItemList.addAll(items);
                        } else {
                            mFileItemList = items;
                        }
                    }
                });
                MyApplication.mHandler.post(mBuildDoneRunnable);

            }
        });
    }

    @Override
    protected void initItems() {
        // Mixed mode builds its own items so photos, videos and remote paths each get the right
        // fields; the other modes use the base build.
        if (mSelectMode == 3) {
            buildMixedFileItems();
        } else {
            super.initItems();
        }
    }

    /**
     * Sorts each path into one of three kinds. A path that is not on disk, contains "http" and
     * does not contain "cloudUrl" becomes a url item. Otherwise media type 3 becomes a video item
     * with its url set, and anything else goes into gsonData for the base image loading.
     */
    private void buildMixedFileItems() {
        if (mGsonList == null || mGsonList.isEmpty()) {
            return;
        }
        // An existing list is cleared, and a new one is created only when the first item is added.
        // When mGsonList is empty, the method returns before clearing anything.
        if (mFileItemList != null) {
            mFileItemList.clear();
        }
        for (int i = 0; i < mGsonList.size(); i++) {
            String srcPath = mGsonList.get(i);
            if (TextUtils.isEmpty(srcPath)) {
                continue;
            }
            FileItem fileItem = new FileItem(0, i, BaseItem.createKey(i));
            boolean isExist;
            try {
                // A path that makes File or exists() throw counts as not existing, which lets it
                // go through the http test.
                File srcFile = new File(srcPath);
                isExist = srcFile.exists();
            } catch (Exception e) {
                e.printStackTrace();
                isExist = false;
            }
            if (!isExist && srcPath.contains("http") && !srcPath.contains("cloudUrl")) {
                fileItem.url = srcPath;
            } else {
                int mediaType = BTFileUtils.getMediaType(srcPath);
                if (mediaType == 3) {
                    fileItem.isVideo = true;
                    fileItem.fitType = 3;
                    fileItem.url = srcPath;
                } else {
                    fileItem.gsonData = srcPath;
                }
            }
            if (mFileItemList == null) {
                mFileItemList = new ArrayList<>();
            }
            mFileItemList.add(fileItem);
        }
    }

    @Override
    protected void doOnNext() {
        super.doOnNext();
        onPhotoChanged(mSelectedPosition);
    }

    /**
     * Builds the same video FileItems as buildFileItemsAsync, but on the calling thread; mGsonList
     * positions with empty paths get no item.
     */
    private void buildVideoFileItems() {
        if (mGsonList == null || mGsonList.isEmpty()) {
            return;
        }
        if (mFileItemList != null) {
            mFileItemList.clear();
        } else {
            mFileItemList = new ArrayList<>();
        }

        for (int i = 0; i < mGsonList.size(); i++) {
            String path = mGsonList.get(i);
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            FileItem fileItem = new FileItem(0, i, BaseItem.createKey(i));
            fileItem.url = path;
            fileItem.isVideo = true;
            fileItem.fitType = 3;
            mFileItemList.add(fileItem);

        }
    }

    /**
     * Pins the OK button to the right edge, centered vertically with a fixed right margin. It uses
     * the wider video-only width when mVideoOnly is set, and creates RelativeLayout params if the
     * view has none.
     */
    private void updateBottomButtonLayout() {
        if (mOkTv == null) {
            return;
        }
        int margin = getResources().getDimensionPixelSize(R.dimen.large_normal_text_margin_right);
        int height = getResources().getDimensionPixelSize(R.dimen.large_normal_text_height);
        int normalWidth = getResources().getDimensionPixelSize(R.dimen.large_normal_text_width);
        int width = getResources().getDimensionPixelSize(R.dimen.large_only_video_text_width);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mOkTv.getLayoutParams();
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(mVideoOnly ? width : normalWidth, height);
        } else {
            lp.width = mVideoOnly ? width : normalWidth;
            lp.height = height;
        }
        lp.rightMargin = margin;
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        mOkTv.setLayoutParams(lp);
    }

    ///点击确定
    private void confirmSelection() {
        if (!mIsNewBabyFd && (mSelectedFiles == null || mSelectedFiles.isEmpty())) {
            String srcPath = null;
            // srcPath stays null when the position is out of range, so nothing is added and the
            // "select something" tip follows.
            if (mGsonList != null && !mGsonList.isEmpty() && mSelectedPosition >= 0 && mSelectedPosition < mGsonList.size()) {
                srcPath = mGsonList.get(mSelectedPosition);
            }
            // In the mall flow the current photo must pass FileDataUtils' 960 by 1280 size check
            // before it can be used.
            if (mFromMall && FileDataUtils.checkPhotoSizeInvalid(srcPath, 960, 1280)) {
                //商城定制
                CommonUI.showTipInfo(this, R.string.str_mall_customize_photo_too_small);
                return;
            }
            if (!TextUtils.isEmpty(srcPath)) {
                try {
                    File srcFile = new File(srcPath);
                    // A file that exists but is under 1024 bytes is rejected; a path with no local
                    // file skips this check and is still added.
                    if (srcFile.exists() && srcFile.length() < 1024) {
                        CommonUI.showTipInfo(this, R.string.file_error);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mSelectedFiles == null) {
                    mSelectedFiles = new ArrayList<>();
                }
                mSelectedFiles.add(srcPath);
            }
        }
        if (mSelectedFiles != null && !mSelectedFiles.isEmpty()) {
            //没有选择过 旧的质量 G==-1,选择了原图,不需要提示发送出去的是原图
            if (TextUtils.isEmpty(mQualityChangedTitle)
                    && (mOriginalQualityType < 0 || mOriginalQualityType == mQualityType)) {
                finishWithResult();
                return;
            }
            // The title is replaced with the current quality's title, so the dialog names the
            // quality that will be sent. The new-baby flow uses a different tip string.
            mQualityChangedTitle = Utils.getPhotoQualityTitle(mQualityType);
            BTDialog.showPhotoQualityChangedDlg(this, getResources().getString(mIsNewBabyFd ? R.string.str_quality_photo_change_tip1 : R.string.str_quality_photo_change_tip, mQualityChangedTitle),
                    new OnQualityPhotoChangedListener() {
                        @Override
                        public void onChangedConfirm() {
                            finishWithResult();
                        }
                    });
            return;
        }

        // Reached only when the selection is still empty; the new-baby flow then finishes with ok
        // true but no file list.
        if (mIsNewBabyFd) {
            Intent intent = new Intent();
            intent.putExtra("multi_sel", mMultiSelect);
            intent.putExtra("ok", true);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(0, R.anim.largeview_fade_out);
        } else {
            CommonUI.showTipInfo(this, R.string.import_media_select_photo_null);
        }
    }

    /**
     * Builds the confirmed result. The quality type is included only when a photo is selected.
     * More than 500 paths go through MediaPicker.resultSelectedFiles with large_list set, and more
     * than 500 indexes go through MediaPicker.resultSelectedIndexes with no flag. media_type is 3
     * in video mode, 1 for select_mode 1, and 4 otherwise.
     */
    private void finishWithResult() {
        // Guards against a second result once one has been sent, for example from the dialog
        // callback and the button together.
        if (mResultSending) {//防止多次重复
            return;
        }
        // Set before the Intent is built, so a second call during this one also returns at once.
        mResultSending = true;
        Intent intent = new Intent();
        //选中了图片时才返回图片质量
        if (hasPhotoSelected()) {
            intent.putExtra("selected_quality_type", mQualityType);
        }
        intent.putExtra("multi_sel", mMultiSelect);
        if (mSelectedFiles != null && mSelectedFiles.size() > 500) {
            MediaPicker.resultSelectedFiles = mSelectedFiles;
            intent.putExtra("large_list", true);
        } else {
            intent.putStringArrayListExtra("filename", mSelectedFiles);
        }
        // The indexes are rebuilt from the current selection just before packing, so they match
        // the filename list.
        updateSelectedIndexes();
        if (mSelectedIndexes != null && mSelectedIndexes.size() > 500) {
            MediaPicker.resultSelectedIndexes = mSelectedIndexes;
        } else {
            intent.putIntegerArrayListExtra("index_list", mSelectedIndexes);
        }
        if (mIsVideoMode) {
            intent.putExtra("media_type", 3);
        } else if (mSelectMode == 1) {
            intent.putExtra("media_type", 1);
        } else {
            intent.putExtra("media_type", 4);
        }
        intent.putExtra("ok", true);
        setResult(RESULT_OK, intent);
        finish();

        overridePendingTransition(0, R.anim.largeview_fade_out);
        Flurry.logEvent("Photo select Done");

    }

    @Override
    protected void onVideoClick() {
        FileItem fileItem = mFileItemList.get(mSelectedPosition);
        if (fileItem == null) {
            return;
        }
        playFileItem(fileItem);
    }

    /**
     * Non-video items are ignored. An item with FileData plays through the base playVideo, which
     * gets the item's local data and the event flag. Otherwise a non-empty url plays through
     * BTVideoUtils, and an item with neither does nothing.
     */
    private void playFileItem(FileItem fileItem) {
        if (!fileItem.isVideo) {
            return;
        }
        if (fileItem.fileData != null) {
            playVideo(0L, 0L, fileItem.local, fileItem.fileData, false, mIsEvent, true);
        } else if (!TextUtils.isEmpty(fileItem.url)) {
            BTVideoUtils.playVideo(this, fileItem);
        }
    }

    @Override
    public void putCustomExtras(Intent intent) {
        super.putCustomExtras(intent);
        intent.putExtra("view_video_only", mVideoOnly);
    }

    @Override
    protected void onPhotoChanged(int position) {
        boolean isVideo = false;
        if (mAdapter != null) {
            String indexStr = (position + 1) + "/" + mAdapter.getCount();
            if (mTitleTv != null) {
                mTitleTv.setText(indexStr);
            }
            String path = null;
            if (mGsonList != null && !mGsonList.isEmpty() && position >= 0 && position < mGsonList.size()) {
                path = mGsonList.get(position);
            }
            // In video-only mode the toggle is hidden, so its state is not updated.
            if (mSelectTv != null && !mVideoOnly) {
                if (!TextUtils.isEmpty(path)) {
                    if (mSelectedFiles != null && !mSelectedFiles.isEmpty()) {
                        boolean selected = mSelectedFiles.contains(path);
                        mSelectTv.setSelected(selected);
                    } else {
                        mSelectTv.setSelected(false);
                    }
                } else {
                    mSelectTv.setSelected(false);
                }
            }
        }
        // The reminder is hidden first, so it only shows when the exclusion check below turns it
        // on for this page.
        if (mHasPhotoRemind != null) {
            mHasPhotoRemind.setVisibility(View.GONE);
        }
        if (mFileItemList != null && position >= 0 && position < mFileItemList.size()) {
            FileItem item = mFileItemList.get(position);
            if (item != null) {
                isVideo = item.isVideo;
            }
        }

        if (mSelectTv != null) {
            if (mIsExclusion) {
                //互斥
                if (isVideo) {
                    if (hasPhotoSelected()) {
                        if (mHasPhotoRemind != null) {
                            mHasPhotoRemind.setVisibility(View.VISIBLE);
                        }
                    }
                    mSelectTv.setVisibility(View.GONE);
                } else {
                    mSelectTv.setVisibility(View.VISIBLE);
                }
            }
        }
        updateQualityVisibility(!isVideo);
        if (mThumbsView != null) {
            mThumbsView.selectItem(position);
        }
    }

    /**
     * isCheckedFile adds one to the count for a file that is about to be added. checkCanAddPhoto
     * calls this before the path is appended, so with 2 selected the button already shows 3.
     */
    private void updateSelectButtonText(boolean isCheckedFile) {

        //制作书 选择多张，确定
        if (mIsBBStory) {
            int selectedCount = 0;
            if (mSelectedFiles != null && !mSelectedFiles.isEmpty()) {
                selectedCount = mSelectedFiles.size();
            }
            if (isCheckedFile) {
                selectedCount++;
            }

            if (selectedCount > 0) {
                mOkTv.setText(getString(R.string.start_to_make_count, selectedCount));
            } else {
                mOkTv.setText(getString(R.string.start_to_make));

            }
            // The OK button is enabled once the count reaches the minimum. With min 10, 9 selected
            // plus the file being added gives 10 and enables it; with the default -1 it is always
            // enabled.
            if (selectedCount >= mMinPhotos) {
                mOkTv.setEnabled(true);

            } else {
                mOkTv.setEnabled(false);

            }
        } else if (!mVideoOnly) {
            int selectedCount = 0;
            if (mSelectedFiles != null && !mSelectedFiles.isEmpty()) {
                selectedCount = mSelectedFiles.size();
            }
            if (isCheckedFile) {
                selectedCount += 1;
            }
            // The new-baby flow shows the count only when FdNewBaby.fdNewBabyAllFiles is set;
            // otherwise it shows the plain OK text.
            if (mIsNewBabyFd) {//家庭文件库
                if (selectedCount > 0 && FdNewBaby.fdNewBabyAllFiles) {
                    mOkTv.setText(getString(R.string.select_photo_format_1, selectedCount));
                } else {
                    mOkTv.setText(getString(R.string.select_single_video_ok));
                }
            } else {
                if (selectedCount > 0) {
                    // With a max, mixed mode uses the count/max format only in exclusion mode and
                    // the count-only format otherwise; other modes always use count/max, for
                    // example select_photo_format with 3 and 9. Without a max, only the count is
                    // shown. The sticker editor flow swaps in the next-step strings.
                    if (mMaxPhotos > 0) {
                        //混合
                        if (mSelectMode == 3) {
                            if (mIsExclusion) {
                                if (mToStickerEditor) {
                                    mOkTv.setText(getString(R.string.select_next_step_format_2, selectedCount, mMaxPhotos));
                                } else {
                                    mOkTv.setText(getString(R.string.select_photo_format, selectedCount, mMaxPhotos));
                                }
                            } else {
                                if (mToStickerEditor) {
                                    mOkTv.setText(getString(R.string.select_next_step_format_1, selectedCount));
                                } else {
                                    mOkTv.setText(getString(R.string.select_photo_format_1, selectedCount));
                                }
                            }
                        } else {
                            if (mToStickerEditor) {
                                mOkTv.setText(getString(R.string.select_next_step_format_2, selectedCount, mMaxPhotos));
                            } else {
                                mOkTv.setText(getString(R.string.select_photo_format, selectedCount, mMaxPhotos));
                            }
                        }
                    } else {
                        mOkTv.setText(getString(R.string.select_photo_format_1, selectedCount));
                    }
                } else {
                    if (mToStickerEditor) {
                        mOkTv.setText(getString(R.string.select_next_step));
                    } else {
                        mOkTv.setText(getString(R.string.select_single_video_ok));
                    }
                }
            }
        }
    }

    /**
     * Toggles the current page's path, then reads back whether it ended up selected, because
     * toggleSelection may reject the add or, in single-select mode, finish the screen. The quality
     * label is hidden for videos.
     */
    private void toggleCurrentSelection() {
        String path = null;
        if (mGsonList != null && !mGsonList.isEmpty() && mSelectedPosition >= 0 && mSelectedPosition < mGsonList.size()) {
            path = mGsonList.get(mSelectedPosition);
        }
        toggleSelection(path, true, false);
        boolean selected = false;
        if (mSelectedFiles != null) {
            selected = mSelectedFiles.contains(path);
        }
        //视频不需要显示图片质量
        boolean isVideo = isVideoPath(path);
        updateQualityVisibility(!isVideo);
        mSelectTv.setSelected(selected);
        // For entrance 1 with a thumb bar, OK is enabled only while at least one file is selected.
        if (mNeedThumbBar && mOkTv != null && mEntrance == 1) {
            if (mSelectedFiles != null && !mSelectedFiles.isEmpty()) {
                mOkTv.setEnabled(true);
            } else {
                mOkTv.setEnabled(false);
            }
        }
    }

    /**
     * Gives the token for the current page, or 0 when the tokens are missing or too short.
     */
    private long getCurrentDateToken() {
        if (mDateTokens != null && mSelectedPosition >= 0 && mSelectedPosition < mDateTokens.length) {
            return mDateTokens[mSelectedPosition];
        }
        return 0;
    }

    /**
     * True when any selected path has media type 1. It decides whether the quality type goes into
     * a result and whether the exclusion reminder shows.
     */
    private boolean hasPhotoSelected() {
        if (mSelectedFiles == null) {
            return false;
        }
        for (String path : mSelectedFiles) {
            if (BTFileUtils.getMediaType(path) == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mixed mode shows the label only when isShow is true (not a video); other modes show it
     * whenever quality is enabled. The title set here may then be replaced by updateQualityText
     * with the original-quality size.
     */
    private void updateQualityVisibility(boolean isShow) {
        if (mQualityTv != null) {
            if (mQualityShow) {
                if (mSelectMode == 3) {
                    if (isShow) {//src是视频的话不显示分辨率
                        mQualityTv.setVisibility(View.VISIBLE);
                        mQualityTv.setText(Utils.getPhotoQualityTitle(mQualityType));
                    } else {
                        mQualityTv.setVisibility(View.GONE);
                    }
                } else {
                    mQualityTv.setVisibility(View.VISIBLE);
                    mQualityTv.setText(Utils.getPhotoQualityTitle(mQualityType));
                }
            } else {
                mQualityTv.setVisibility(View.GONE);
            }
        }
        updateQualityText();
    }

    /**
     * Three paths. A path that is already selected (with needThumb) is removed. In multi-select it
     * is checked and then added if checkCanAddPhoto allows. In single-select it is checked and
     * handed to checkCanAddPhoto, which finishes with it. Any failed check shows file_error and
     * changes nothing.
     */
    private void toggleSelection(String path, boolean needThumb, boolean isLv) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        boolean isVideo = isVideoPath(path);
        if (mSelectedFiles != null && mSelectedFiles.contains(path) && needThumb) {
            mSelectedFiles.remove(path);
            // For entrance 2, removing the last selection hides the strip and divider.
            if (mEntrance == 2 && mSelectedFiles.size() == 0) {
                mThumbsView.setVisibility(View.GONE);
                mDivider.setVisibility(View.GONE);
            }
            updateSelectButtonText(false);

            if (mThumbsView != null) {
                // The strip is told about the removal with the current position and date token, so
                // its thumbnails stay in step with mSelectedFiles.
                mThumbsView.toggleSelect(mSelectedPosition, path, false, getCurrentDateToken());
            }
        } else if (mMultiSelect) {
            if (TextUtils.isEmpty(path)) {
                return;
            }
            boolean isExist;
            try {
                File srcFile = new File(path);
                isExist = srcFile.exists();
            } catch (Exception e) {
                e.printStackTrace();
                isExist = false;
            }
            // Video mode only needs the file to exist. Other modes skip the local checks for paths
            // that resolve to FileData; local videos must exist, and local images must exist, have
            // a supported format and be at least 1024 bytes (a 900-byte jpg fails).
            if (mIsVideoMode) {
                if (!isExist) {
                    CommonUI.showTipInfo(this, R.string.file_error);
                    return;
                }
            } else {
                if (!fileDataExists(path)) {
                    if (isVideo) {
                        if (!isExist) {
                            CommonUI.showTipInfo(this, R.string.file_error);
                            return;
                        }
                    } else {
                        if (!isExist || !Utils.isSupportedImageFormat(path)) {
                            CommonUI.showTipInfo(this, R.string.file_error);
                            return;
                        }
                        File srcFile = new File(path);
                        if (!srcFile.exists() || srcFile.length() < 1024) {
                            CommonUI.showTipInfo(this, R.string.file_error);
                            return;
                        }
                    }
                }

            }

            // checkCanAddPhoto has already updated the OK text to count this file when it returns
            // true, so the path is appended right after.
            if (checkCanAddPhoto(path, isVideo)) {
                if (mSelectedFiles == null) {
                    mSelectedFiles = new ArrayList<>();
                }
                mSelectedFiles.add(path);
                if (mNeedThumbBar && mSelectedFiles != null && mSelectedFiles.size() > 0) {
                    mThumbsView.setVisibility(View.VISIBLE);
                    mDivider.setVisibility(View.VISIBLE);
                }
                if (mThumbsView != null) {
                    mThumbsView.toggleSelect(mSelectedPosition, path, true, getCurrentDateToken());
                }
            }
        } else {
            if (!fileDataExists(path)) {
                File srcFile = new File(path);
                if (isVideo) {
                    if (!srcFile.exists()) {
                        CommonUI.showTipInfo(this, R.string.file_error);
                        return;
                    }
                } else {
                    if (!srcFile.exists() || srcFile.length() < 1024) {
                        CommonUI.showTipInfo(this, R.string.file_error);
                        return;
                    }
                }
            }
            // The return value is ignored: in single-select mode checkCanAddPhoto finishes the
            // activity itself on success and shows the tip on failure.
            checkCanAddPhoto(path, isVideoPath(path));
        }
    }

    /**
     * The type is decided in order of preference. A FileData with a file type uses
     * FileDataUtils.isVideo. Otherwise a LocalFileData's existing file path is checked, and
     * failing that the raw path; media type 3 counts as video. An empty path is false.
     */
    private boolean isVideoPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            FileData fileData = findFileData(path);
            if (fileData != null && fileData.getFileType() != null) {
                return FileDataUtils.isVideo(fileData.getFileType());
            } else {
                int type;
                LocalFileData localFileData = findLocalFileData(path);
                if (localFileData != null) {
                    type = BTFileUtils.getMediaType(localFileData.getExistFilePath());
                } else {
                    type = BTFileUtils.getMediaType(path);
                }
                return type == 3;
            }
        }
        return false;
    }

    /**
     * True when the path can be turned into FileData; toggleSelection then skips the local
     * existence and size checks for it.
     */
    private boolean fileDataExists(String path) {
        if (!TextUtils.isEmpty(path)) {
            FileData fileData = findFileData(path);
            return fileData != null;
        }
        return false;
    }

    /**
     * Returns null for an empty path, and otherwise whatever FileDataUtils.createFileData returns.
     */
    @Nullable
    private FileData findFileData(String path) {
        FileData fileData = null;
        if (!TextUtils.isEmpty(path)) {
            fileData = FileDataUtils.createFileData(path);
        }
        return fileData;
    }

    /**
     * The LocalFileData counterpart of findFileData; isVideoPath uses it to test the file's
     * existing path instead of the raw string.
     */
    @Nullable
    private LocalFileData findLocalFileData(String path) {
        LocalFileData fileData = null;
        if (!TextUtils.isEmpty(path)) {
            fileData = FileDataUtils.createLocalFileData(path);
        }
        return fileData;
    }

    @Override
    protected void onImageViewClick() {
        if (mBarsShown) {
            hideBars();
        } else {
            showBars();
        }
    }

    /**
     * The flag is cleared before the animations start, so onAnimationEnd leaves the bars
     * INVISIBLE. The bottom bar is animated only when mShowBottomBar is set.
     */
    private void hideBars() {
        mBarsShown = false;
        ensureBarAnimations();
        mTopBar.startAnimation(mTopHideAnim);
        if (mShowBottomBar) {
            mBottomBar.startAnimation(mBottomHideAnim);
        }
    }

    /**
     * The flag is set after the animations start; the end callback runs later, so it still sees
     * true and leaves the bars VISIBLE.
     */
    private void showBars() {
        ensureBarAnimations();
        mTopBar.startAnimation(mTopShowAnim);
        if (mShowBottomBar) {
            mBottomBar.startAnimation(mBottomShowAnim);
        }
        mBarsShown = true;
    }

    /**
     * Builds the four bar animations once. Each one fades and slides its bar by its own height
     * over 200 ms, and all of them report to this activity's listener.
     */
    private void ensureBarAnimations() {
        if (mTopShowAnim == null) {
            mTopShowAnim = new LargeViewAnimationSet();
            AnimationSet as = mTopShowAnim;
            as.setInterpolator(new AccelerateInterpolator());
            Animation a;
            a = new AlphaAnimation(0.0f, 1.0f);
            as.addAnimation(a);
            // RELATIVE_TO_SELF with -1 starts the top bar one full bar height above its place; the
            // bottom bar starts one height below (1).
            a = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
            as.addAnimation(a);
            as.setDuration(200);
            as.setAnimationListener(this);
        }
        if (mBottomShowAnim == null) {
            mBottomShowAnim = new LargeViewAnimationSet();
            AnimationSet as = mBottomShowAnim;
            as.setInterpolator(new AccelerateInterpolator());
            Animation a;
            a = new AlphaAnimation(0.0f, 1.0f);
            as.addAnimation(a);
            a = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            as.addAnimation(a);
            as.setDuration(200);
            mBottomShowAnim.setAnimationListener(this);
        }
        if (mTopHideAnim == null) {
            mTopHideAnim = new LargeViewAnimationSet();
            AnimationSet as = mTopHideAnim;
            Animation a;
            as.setInterpolator(new AccelerateInterpolator());
            a = new AlphaAnimation(1.0f, 0.0f);
            as.addAnimation(a);
            // The hide slides use SlideTranslateAnimation and move to -1 (top) and +1 (bottom) of
            // the bar's own height.
            a = new SlideTranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
            as.addAnimation(a);
            as.setDuration(200);
            as.setAnimationListener(this);

        }

        if (mBottomHideAnim == null) {
            mBottomHideAnim = new LargeViewAnimationSet();
            AnimationSet as = mBottomHideAnim;
            as.setInterpolator(new AccelerateInterpolator());
            Animation a;
            a = new AlphaAnimation(1.0f, 0.0f);
            as.addAnimation(a);
            a = new SlideTranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
            as.addAnimation(a);
            as.setDuration(200);
            as.setAnimationListener(this);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Both bars are made visible when any bar animation starts, so a show animation can be
        // seen and a hide starts from a visible bar.
        mTopBar.setVisibility(View.VISIBLE);
        if (mShowBottomBar) {
            mBottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (mBarsShown) {
            mTopBar.setVisibility(View.VISIBLE);
            if (mShowBottomBar) {
                mBottomBar.setVisibility(View.VISIBLE);
            }
        } else {
            mTopBar.setVisibility(View.INVISIBLE);
            if (mShowBottomBar) {
                mBottomBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    protected Bitmap loadImage(int position, PhotoView photoView) {
        //选视频 浏览大图的需求
        if (mIsVideoMode) {
            return loadFileItemImage(position, photoView);
            //混合
        } else if (mSelectMode == 3) {
            return loadFileItemImage(position, photoView);
        } else {
            return super.loadImage(position, photoView);
        }
    }

    /**
     * Returns null when the list is missing or the position is past its end. Videos go to the
     * thumbnail loader and other items go to the FileItem overload of loadImage.
     */
    private Bitmap loadFileItemImage(int position, PhotoView photoView) {
        if (null == mFileItemList) {
            return null;
        }
        FileItem fileItem = null;
        if (mFileItemList.size() > 0 && position < mFileItemList.size()) {
            fileItem = mFileItemList.get(position);
        }
        if (null == fileItem) {
            return null;
        }
        if (fileItem.isVideo) {
            return loadVideoThumbnail(fileItem, photoView);
        } else {
            return loadImage(fileItem, photoView);
        }
    }

    /**
     * Starts an asynchronous thumbnail load straight into the photo view and returns null, because
     * the bitmap reaches the view through the request. A new request tag is stored on both the
     * item and the request.
     */
    private Bitmap loadVideoThumbnail(FileItem item, PhotoView photoView) {
        VideoThumbnailRequest request = SimpleImageLoader.with(this).
                thumbnail(item.url);
        item.requestTag = Request.generateRequestTag();
        request.setRequestTag(item.requestTag);
        request.first().into(photoView);
        return null;
    }

    /**
     * shareInterpolator is false, so each child keeps its own interpolator. The overrides report
     * that the set only changes the transformation matrix and not the view's bounds.
     */
    static class LargeViewAnimationSet extends AnimationSet {

        LargeViewAnimationSet() {
            super(false);
        }

        @Override
        public boolean willChangeTransformationMatrix() {
            return true;
        }

        @Override
        public boolean willChangeBounds() {
            return false;
        }
    }

    /**
     * A TranslateAnimation that reports the same matrix-only, no-bounds-change behaviour as
     * LargeViewAnimationSet; it is used for the hide slides.
     */
    static class SlideTranslateAnimation extends TranslateAnimation {

        SlideTranslateAnimation(int fromXType, float fromXValue, int toXType,
                                float toXValue, int fromYType, float fromYValue, int toYType,
                                float toYValue) {
            super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue,
                    toYType, toYValue);
        }

        @Override
        public boolean willChangeTransformationMatrix() {
            return true;
        }

        @Override
        public boolean willChangeBounds() {
            return false;
        }
    }

    /**
     * 验证图片是否能点击.
     * return true 表示能点击
     */
    private boolean checkCanAddPhoto(String file, boolean isVideo) {
        // In single-select mode, choosing a file finishes the screen at once with that one path
        // (media_type 3 for video, 1 otherwise), after the mall 960 by 1280 check.
        if (!mMultiSelect) {
            if (mFromMall && FileDataUtils.checkPhotoSizeInvalid(file, 960, 1280)) {
                //商城定制
                CommonUI.showTipInfo(this, R.string.str_mall_customize_photo_too_small);
                return false;
            }

            Intent intent = new Intent();
            intent.putExtra("multi_sel", mMultiSelect);
            intent.putExtra("filename", file);
            intent.putExtra("media_type", isVideo ? 3 : 1);
            intent.putExtra("ok", true);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        } else {
            //制作故事书
            if (mIsBBStory) {
                // The BB story rules, in order: stop when the count equals the maximum, reject
                // GIFs, reject photos that fail the 300 by 300 size check, and reject those that
                // fail the 2.5 ratio check. When all pass, the button is updated and the file is
                // accepted without the mall check below.
                if (mSelectedFiles != null && mSelectedFiles.size() == mMaxPhotos) {
                    CommonUI.showTipInfo(this, R.string.str_im_number_is_max);
                    return false;
                } else if (FileDataUtils.isGIF(file)) {
                    CommonUI.showTipInfo(this, R.string.file_invalid);
                    return false;
                } else if (FileDataUtils.checkPhotoSizeInvalid(file, 300, 300)) {
                    CommonUI.showTipInfo(this, R.string.file_invalid);
                    return false;
                } else if (FileDataUtils.checkPhotoRatioInvalid(file, 2.5f)) {
                    CommonUI.showTipInfo(this, R.string.file_invalid);
                    return false;
                } else {
                    updateSelectButtonText(true);
                    return true;
                }
            }

            if (mIsNewBabyFd) {//只用于家庭文件库
                int mediaCurCount = 0;
                if (null != mSelectedFiles) {
                    mediaCurCount = mSelectedFiles.size();
                }
                // The new-baby flow counts files still pending in FdNewBaby.currentRestFileList
                // together with the current selection, and rejects the add once that sum reaches
                // FdNewBaby.MAX_FILE_NUM.
                if (null != FdNewBaby.currentRestFileList && FdNewBaby.currentRestFileList.size() > 0) {
                    if (FdNewBaby.currentRestFileList.size() + mediaCurCount >= FdNewBaby.MAX_FILE_NUM) {
                        CommonUI.showTipInfo(this, getString(R.string.str_file_upload_limit_tip));
                        return false;
                    }
                } else if (mediaCurCount >= FdNewBaby.MAX_FILE_NUM) {
                    CommonUI.showTipInfo(this, getString(R.string.str_file_upload_limit_tip));
                    return false;
                }

            } else if (mMaxPhotos > 0 && mSelectMode == 3) {
                // Mixed mode with a max allows at most nine videos, so the tenth is refused while
                // nine are selected. It also caps the total, for example at 9 of a maximum of 9.
                if (isVideo && countSelectedVideos() >= 9) {
                    CommonUI.showTipInfo(this, getResources().getQuantityString(R.plurals.can_only_select_num_videos, 9, 9));
                    return false;
                }
                if (mMaxPhotos > 0 && mSelectedFiles != null && mSelectedFiles.size() >= mMaxPhotos) {
                    CommonUI.showTipInfo(this, getResources().getQuantityString(R.plurals.select_media_up_to, mMaxPhotos, mMaxPhotos));
                    return false;
                }
            } else if (mMaxPhotos > 0) {
                // Other modes with a max stop at mMaxPhotos. The tip uses the video wording in
                // video mode and the photo wording otherwise.
                if (mSelectedFiles != null && mSelectedFiles.size() >= mMaxPhotos) {
                    CommonUI.showTipInfo(this, mIsVideoMode ?
                            getResources().getQuantityString(R.plurals.can_only_select_num_videos, mMaxPhotos, mMaxPhotos) :
                            getResources().getQuantityString(R.plurals.select_photo_up_to, mMaxPhotos, mMaxPhotos));
                    return false;
                }
            }
        }
        // Every multi-select path except BB story reaches this mall check, then updates the button
        // text to count the file being added.
        if (mFromMall && FileDataUtils.checkPhotoSizeInvalid(file, 960, 1280)) {
            //商城定制
            CommonUI.showTipInfo(this, R.string.str_mall_customize_photo_too_small);
            return false;
        }
        updateSelectButtonText(true);
        return true;
    }

    /**
     * Runs isVideoPath on each selected path, so the FileData and LocalFileData lookups happen
     * once per entry.
     */
    private int countSelectedVideos() {
        int count = 0;
        if (mSelectedFiles != null) {
            for (String o : mSelectedFiles) {
                //混合模式下，判断视频不能超过9条
                if (isVideoPath(o)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 更新选择图片的索引
     */
    private void updateSelectedIndexes() {
        if ((mGsonList == null || mGsonList.isEmpty()) || (mSelectedFiles == null || mSelectedFiles.isEmpty())) {
            if (mSelectedIndexes != null) {
                mSelectedIndexes.clear();
            }
            return;
        }
        // Each selected path is mapped to the first equal entry in mGsonList, and paths not found
        // there are left out. For example, list [a, b, c] and selection [c, a] give [2, 0].
        for (int i = 0; i < mSelectedFiles.size(); i++) {
            String srcPath = mSelectedFiles.get(i);
            if (TextUtils.isEmpty(srcPath)) {
                continue;
            }
            for (int j = 0; j < mGsonList.size(); j++) {
                String srcItem = mGsonList.get(j);
                if (TextUtils.equals(srcItem, srcPath)) {
                    if (mSelectedIndexes == null) {
                        mSelectedIndexes = new ArrayList<>();
                    }
                    mSelectedIndexes.add(j);
                    break;
                }
            }
        }
    }

    @Override
    protected void back() {
        if (mPhotoConfigView != null && mPhotoConfigView.isShowing()) {//隐藏图片质量选择框
            mPhotoConfigView.hide();
            setBottomMaskVisible(false);
            return;
        }
        Intent intent = new Intent();
        updateSelectedIndexes();
        if (mSelectedIndexes != null && mSelectedIndexes.size() > 500) {
            MediaPicker.resultSelectedIndexes = mSelectedIndexes;
        } else {
            intent.putIntegerArrayListExtra("index_list", mSelectedIndexes);
        }

        //选中了图片，返回选择的分辨率
        if (hasPhotoSelected()) {
            intent.putExtra("selected_quality_type", mQualityType);
        }
        if (mSelectedFiles != null && mSelectedFiles.size() > 500) {
            MediaPicker.resultSelectedFiles = mSelectedFiles;
            intent.putExtra("large_list", true);
        } else {
            intent.putStringArrayListExtra("filename", mSelectedFiles);
        }
        intent.putExtra("multi_sel", mMultiSelect);
        intent.putExtra("ok", false);

        if (mIsVideoMode) {
            intent.putExtra("media_type", 3);
        } else if (mSelectMode == 1) {
            intent.putExtra("media_type", 1);
        } else {
            intent.putExtra("media_type", 4);
        }
        // In large mode the path list held in the engine config is cleared on the way out.
        if (mLarge) {
            BTEngine.singleton().getConfig().setMediaGsonList(null);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BTEngine.singleton().getConfig().setMediaDateToken(null);
        BTEngine.singleton().getConfig().setSelectedFileList(null);
    }

    @Override
    protected void alphaSlideOut() {
        back();
        overridePendingTransition(0, R.anim.photo_gallery_slide_out);
    }

    @Override
    public void onThumbClick(int position, String path) {
        try {
            if (mEntrance == 1) {
                if (position >= 0 && mViewPager != null) {
                    mViewPager.setCurrentItem(position, false);
                }
            } else {
                if (mGsonList != null && !TextUtils.isEmpty(path)) {
                    int index = mGsonList.indexOf(path);
                    if (index >= 0) {
                        mViewPager.setCurrentItem(index, false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 缩略图是否处于选中状态
     */
    @Override
    public boolean onCheckSelected(String path) {
        // For entrance 1 a thumbnail is checked when its path is selected; otherwise only the
        // current page's path counts, which highlights the page being shown.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (mEntrance == 1) {
            if (mSelectedFiles != null) {
                return mSelectedFiles.contains(path);
            } else {
                return false;
            }
        } else {
            if (mGsonList != null && mSelectedPosition >= 0 && mSelectedPosition < mGsonList.size()) {
                return TextUtils.equals(path, mGsonList.get(mSelectedPosition));
            } else {
                return false;
            }
        }
    }

    @Override
    public String getUrlByIndex(int index) {
        if (mGsonList != null && index >= 0 && index < mGsonList.size()) {
            return mGsonList.get(index);
        }
        return null;
    }
}
