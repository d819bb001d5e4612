/*
 * Shows local photos full screen on top of BaseLargeViewActivity. It adds a top bar with a
 * position title, back and delete, plus an optional edit button, an optional photo-quality chooser
 * with a dimming mask, and an optional next button. onCreate reads intent flags, inflates the
 * delete stub and wires the listeners. Deleting and editing change mGsonList, mFileItemList and
 * mCacheFiles at the same index, then refresh the adapter, the title and the quality label. back()
 * and the next button both end in finishWithResult, which returns the list state, quality type,
 * edit flag and whether next was tapped. Taps on the image toggle the bars with 200 ms animations,
 * and their end callback settles topBar's final visibility.
 */
package com.dw.btime.media.largeview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.dto.commons.ClientPhotoConfigData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BCameraConstants;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.PhotoConfigView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class DeleteLargeViewActivity extends BaseLargeViewActivity implements Animation.AnimationListener {

    private boolean barsVisible = true;
    private View topBar;
    private View bottomMask;
    private View bottomBar;
    private TextView titleView;
    private View progressView;
    private long actId = 0l;
    private TextView qualityTv;
    private View editView;
    private PhotoConfigView photoConfigView;
    private boolean editShow = true;
    private boolean fromCamera = false;
    private boolean fromLitClass = false;
    private boolean editStarted = false;
    private boolean isEdited = false;

    private AnimationSet showAnimation, hideAnimation;
    private View nextButton;
    private boolean showNextBtn = false;
    private Animation nextBtnInAnim;
    private Animation nextBtnOutAnim;
    private int qualityType = -1;
    private boolean showQuality = false;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent keys must match the ones the caller puts. qualityType stays -1 when no
        // "selected_quality_type" is supplied.
        boolean qualityChoiceShow = getIntent().getBooleanExtra("quality_chooice_show", false);
        qualityType = getIntent().getIntExtra("selected_quality_type", -1);

        actId = getIntent().getLongExtra("actId", 0);
        mViewLocaFile = getIntent().getBooleanExtra("view_local_file", false);
        fromCamera = getIntent().getBooleanExtra("from_camera", false);
        fromLitClass = getIntent().getBooleanExtra("from_lit_class", false);
        showNextBtn = getIntent().getBooleanExtra("show_next_btn", false);
        editShow = getIntent().getBooleanExtra("edit_show", true);
        ViewStub stub = (ViewStub) findViewById(R.id.vs_delete);
        // A ViewStub can be inflated only once; every view looked up below comes from this
        // inflated layout.
        mDeleteView = stub.inflate();

        // nextButton is looked up only in this case and stays null otherwise, which is why the bar
        // animations check both nextButton and showNextBtn.
        if (showNextBtn) {
            nextButton = mDeleteView.findViewById(R.id.btn_largeview_next);
            nextButton.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithResult(true);
                }
            }));
            BTViewUtils.setViewVisible(nextButton);
        }

        // Both the global setting and the caller's flag are needed. The value is fixed after
        // onCreate and decides whether the quality label and chooser appear at all.
        showQuality = Utils.canPhotoQualityShow() && qualityChoiceShow;
        photoConfigView = (PhotoConfigView) mDeleteView.findViewById(R.id.photo_quality_pop);
        // On a pick, the new type is stored first so that updateQualityText reads it.
        // Original-quality types show the title plus the total file size; other types show only
        // the title.
        photoConfigView.setListener(new PhotoConfigView.PhotoConfigClickListener() {
            @Override
            public void onConfigClick(int type) {
                qualityType = type;
                if (Utils.isOriQualityType(qualityType)) {
                    //更新原图大小
                    updateQualityText();
                } else {
                    qualityTv.setText(Utils.getPhotoQualityTitle(qualityType));
                }
                setBottomMaskVisible(false);
            }
        });

        topBar = mDeleteView.findViewById(R.id.top_bar);
        topBar.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        titleView = (TextView) topBar.findViewById(R.id.title);
        topBar.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        });

        editView = mDeleteView.findViewById(R.id.tv_edit);
        bottomBar = mDeleteView.findViewById(R.id.del_bottom_bar);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bounds check, because deletes can leave mSelectedPosition outside the shrunken
                // list.
                if (mSelectedPosition >= 0 && mFileItemList != null && mSelectedPosition < mFileItemList.size()) {
                    FileItem fileItem = mFileItemList.get(mSelectedPosition);
                    String draftPath = null;
                    if (fileItem != null) {
                        draftPath = fileItem.cachedFile;
                    }
                    if(FileDataUtils.isGIF(draftPath)){
                        CommonUI.showTipInfo(DeleteLargeViewActivity.this, R.string.str_gif_not_support_edit);
                        return;
                    }

                    // The target size depends on the source. Timeline edits take the maximum width
                    // for the quality type (square), except type 3, which passes 0×0. Community
                    // edits use 4096×4096, and anything else uses 1280×1280.
                    if (mFromTimeLine || mFromLocalTimeLine) {
                        int width = 0;
                        int height = 0;
                        // quality type 3 keeps the original size
                        boolean originalType = (qualityType == 3);
                        if (!originalType) {
                            width = Utils.getMaxPhotoWidth(qualityType);
                            height = width;
                        }
                        mAddPhotoHelper.editPhotoFromBPModule(mBid, 0, mSelectedPosition, draftPath, null, width, height,
                                "timeline_edit");
                    } else if (mFromCommunity) {
                        mAddPhotoHelper.editPhotoFromBPModule(0, 0, mSelectedPosition, draftPath, null, 4096, 4096,
                                "community_edit");
                    } else {
                        mAddPhotoHelper.editPhotoFromBPModule(0, 0, mSelectedPosition, draftPath, null, 1280, 1280);
                    }
                }
            }
        });

        // This visibility must be set before updateQualityLayout runs, because that method hides
        // the whole bottom bar when the edit view is not VISIBLE.
        if (editShow && BCameraConstants.isBCamaraOpen(DeleteLargeViewActivity.this)) {
            editView.setVisibility(View.VISIBLE);
        } else {
            editView.setVisibility(View.GONE);
        }

        qualityTv = (TextView) mDeleteView.findViewById(R.id.quality_tv);
        // Runs after qualityTv, editView and bottomBar are all assigned; it returns early if any
        // of them is null.
        updateQualityLayout();
        bottomMask = mDeleteView.findViewById(R.id.bottom_mask);
        bottomMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoConfig(false);
            }
        });
        progressView = mDeleteView.findViewById(R.id.progress);
        // State 0 hides the progress spinner; only state 3 shows it.
        updateState(0);

        // The title is 1-based position over adapter count; for example, position 0 of 5 items
        // shows "1/5".
        String str = (mSelectedPosition + 1) + "/" + getAdapterCount();
        titleView.setText(str);
        changeIndicatorState(false);
        updateQualityText();
    }

    /**
     * Stores the state in the inherited mState and shows the progress view only for state 3.
     */
    private void updateState(int state) {
        mState = state;
        if (mState == 3) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void back() {
        // The first back press only closes an open quality popup and its mask. The viewer closes
        // on a later press.
        if (photoConfigView != null && photoConfigView.isShowing()) {
            photoConfigView.hide();
            setBottomMaskVisible(false);
            return;
        }
        finishWithResult(false);
    }

    /**
     * The result is always RESULT_OK, whether the user pressed back or next; "call_next" tells the
     * two apart. When mLarge is set, "gson_list" is left out and the engine config's media gson
     * list is set to null instead.
     */
    private void finishWithResult(boolean nextBtnClick) {
        Intent i = new Intent();
        i.putStringArrayListExtra("filename", mCacheFiles);
        if (!mLarge) {
            i.putStringArrayListExtra("gson_list", mGsonList);
        } else {
            BTEngine.singleton().getConfig().setMediaGsonList(null);
        }
        i.putExtra("selected_quality_type", qualityType);
        i.putExtra("is_edited", isEdited);
        i.putExtra("large_list", mLarge);
        i.putExtra("actId", actId);
        i.putExtra("call_next", nextBtnClick);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Maps each non-empty string of the set, in iteration order, to the string form of its
     * selection time from getSelectingDate. The result is null when the set is null or holds no
     * non-empty entry. For example, {"a","b"} with {a=100} gives ["100", current millis]. A key
     * mapped to a null value throws inside getSelectingDate, and that entry is skipped by the
     * catch.
     */
    public static ArrayList<String> covert2LinkedList(LinkedHashSet<String> lists, HashMap<String, Long> selectingOrder) {
        ArrayList<String> result = null;
        if (lists != null) {
            Object[] object = lists.toArray();
            if (null != lists) {
                for (int i = 0; i < object.length; i++) {
                    String str = (String) object[i];
                    if (!TextUtils.isEmpty(str)) {
                        if (null == result) {
                            result = new ArrayList<String>();
                        }
                        try {
                            result.add(String.valueOf(getSelectingDate(selectingOrder, str)));
                        } catch (Exception e) {
                            continue;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the mapped time for str, or the current time in milliseconds when the map is null or
     * lacks the key.
     */
    public static long getSelectingDate(HashMap<String, Long> selectingOrder, String str) {
        long currentTimeMillis = System.currentTimeMillis();
        if (null != selectingOrder && selectingOrder.containsKey(str)) {
            Long time = selectingOrder.get(str);
            currentTimeMillis = time.longValue();
        }
        return currentTimeMillis;
    }

    @Override
    protected void onPhotoChanged(int pos) {
        // Ignores pos and reads mSelectedPosition, so the base class must update that field before
        // calling this.
        String str = (mSelectedPosition + 1) + "/" + getAdapterCount();
        titleView.setText(str);
    }


    @Override
    protected void onImageViewClick() {
        // In event mode a tap closes the viewer instead of toggling the bars.
        if (mIsEvent) {
            back();
        } else {
            if (barsVisible) {
                hideBars();
            } else {
                showBars();
            }
        }
    }

    private void hideBars() {
        // The flag is set before the animation starts, because onAnimationEnd reads it to decide
        // topBar's final visibility.
        barsVisible = false;
        initAnimations();

        // Cancels any running show animation so the hide starts from the current state.
        topBar.clearAnimation();
        if (isVisible(topBar)) {
            topBar.startAnimation(hideAnimation);
        }
        if (nextButton != null && showNextBtn) {
            // The out animation's end listener sets the next button to GONE.
            nextButton.startAnimation(nextBtnOutAnim);
        }
    }

    private void showBars() {
        barsVisible = true;
        initAnimations();

        topBar.clearAnimation();
        if (!isVisible(topBar)) {
            topBar.startAnimation(showAnimation);
        }
        if (nextButton != null && showNextBtn) {
            // The button is made visible before its in animation starts; a GONE view would not be
            // drawn while animating.
            BTViewUtils.setViewVisible(nextButton);
            nextButton.startAnimation(nextBtnInAnim);
        }
    }

    /**
     * Builds the animations lazily and reuses them afterwards. The show set fades in while sliding
     * from one own height above down to rest; the hide set does the reverse. Both sets report this
     * activity as listener.
     */
    private void initAnimations() {
        if (showAnimation == null) {
            showAnimation = new NonBoundsAnimationSet();
            showAnimation.setInterpolator(new AccelerateInterpolator());
            showAnimation.addAnimation(new AlphaAnimation(0, 1));
            showAnimation.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1,
                    TranslateAnimation.RELATIVE_TO_SELF, 0));
            showAnimation.setDuration(200);
            showAnimation.setAnimationListener(this);
        }

        if (hideAnimation == null) {
            hideAnimation = new NonBoundsAnimationSet();
            hideAnimation.setInterpolator(new AccelerateInterpolator());
            hideAnimation.addAnimation(new AlphaAnimation(1, 0));
            hideAnimation.addAnimation(new NonBoundsTranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                    0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, -1));
            hideAnimation.setDuration(200);
            hideAnimation.setAnimationListener(this);
        }

        if (showNextBtn) {
            if (nextBtnInAnim == null) {
                nextBtnInAnim = AnimationUtils.loadAnimation(this, R.anim.large_next_btn_in);
            }
            if (nextBtnOutAnim == null) {
                nextBtnOutAnim = AnimationUtils.loadAnimation(this, R.anim.large_next_btn_out);
                nextBtnOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        BTViewUtils.setViewGone(nextButton);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
    }

    /**
     * Treats a null view as not visible.
     */
    private static boolean isVisible(View view) {
        if (view != null) {
            return view.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the bar state on resume, so the bar matches barsVisible even if an animation
        // did not finish while the activity was away.
        if (barsVisible) {
            topBar.setVisibility(View.VISIBLE);
        } else {
            topBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationStart(Animation arg0) {

    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        // Shared by the show and hide sets, so it follows barsVisible rather than which animation
        // ended. INVISIBLE keeps the bar's layout space.
        if (barsVisible) {
            topBar.setVisibility(View.VISIBLE);
        } else {
            topBar.setVisibility(View.INVISIBLE);
        }
    }

    private void deleteCurrent() {
        // Deleting works only when viewing local files. Files are removed from disk only when
        // fromCamera is set.
        if (!mViewLocaFile) {
            return;
        }
        if (null == mGsonList || mGsonList.isEmpty()) {
            return;
        }
        // For the last remaining item, all three lists are cleared, qualityType goes back to -1,
        // and back() returns the empty lists to the caller.
        if (mGsonList.size() == 1) {
            if (fromCamera) {
                BTFileUtils.deleteFile(mGsonList.get(0));
            }
            mGsonList.clear();
            mFileItemList.clear();
            if (mCacheFiles != null) {
                mCacheFiles.clear();
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            qualityType = -1;
            back();
        } else {
            // mSelectedPosition is clamped into [0, size-1] before removing, so the same index is
            // removed from each parallel list.
            if (mSelectedPosition >= mGsonList.size()) {
                mSelectedPosition = mGsonList.size() - 1;
            }
            if (mSelectedPosition < 0) {
                mSelectedPosition = 0;
            }
            try {
                String removePath = mGsonList.remove(mSelectedPosition);
                mFileItemList.remove(mSelectedPosition);
                if (fromCamera) {
                    BTFileUtils.deleteFile(removePath);
                }
                mCacheFiles.remove(mSelectedPosition);
            } catch (Exception e) {
            }
            // Clamps again after the removal. For example, deleting index 2 of 3 leaves 2 items,
            // so the position becomes 1 and the title shows "2/..." with the new adapter count.
            if (mSelectedPosition >= mGsonList.size()) {
                mSelectedPosition = mGsonList.size() - 1;
            }
            if (mSelectedPosition >= mFileItemList.size()) {
                mSelectedPosition = mFileItemList.size() - 1;
            }
            String str = (mSelectedPosition + 1) + "/" + getAdapterCount();
            titleView.setText(str);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            updateQualityText();
        }
    }

    /**
     * Only acts when showQuality is set. For original-quality types it appends the summed length
     * of all cached files; a path with no file adds 0, because File.length returns 0 for a missing
     * file.
     */
    private void updateQualityText() {
        if (qualityTv == null) {
            return;
        }
        if (showQuality) {
            String text = Utils.getPhotoQualityTitle(qualityType);
            if (Utils.isOriQualityType(qualityType)) {
                float total = 0;
                if (mCacheFiles != null && !mCacheFiles.isEmpty()) {
                    for (String filename : mCacheFiles) {
                        if (!TextUtils.isEmpty(filename)) {
                            File file = new File(filename);
                            total += file.length();
                        }
                    }
                } else {
                    text += "";
                    qualityTv.setText(text);
                    return;
                }
                //保留1位小数
                float mb = (int) ((total / 1024 / 1024 + 0.05f) * 10) / 10f;
                if (mb <= 0.0f) {
                    qualityTv.setText(text);
                } else {
                    text += getResources().getString(R.string.original_photo_format, String.valueOf(mb));
                    qualityTv.setText(text);
                }

            } else {
                qualityTv.setText(text);
            }
        }
    }

    /**
     * Opening reloads the config list from the SP manager each time and passes the current
     * qualityType as the selection. The mask follows show even when the popup was already in that
     * state.
     */
    private void showPhotoConfig(boolean show) {
        if (photoConfigView != null) {
            if (show) {
                if (!photoConfigView.isShowing()) {
                    List<ClientPhotoConfigData> list = BTEngine.singleton().getSpMgr().getPhotoConfigDatas();
                    photoConfigView.show(list, 3, false, qualityType);
                }
            } else {
                if (photoConfigView.isShowing()) {
                    photoConfigView.hide();
                }
            }
            setBottomMaskVisible(show);
        }
    }

    /**
     * The mask's click listener closes the popup, so hiding the mask goes together with closing
     * it.
     */
    private void setBottomMaskVisible(boolean show) {
        if (show) {
            BTViewUtils.setViewVisible(bottomMask);
        } else {
            BTViewUtils.setViewGone(bottomMask);
        }
    }

    /**
     * With quality shown, the edit view sits at the right with 24 dp right padding next to the
     * quality label. Otherwise the edit view is centered without padding, and the listener on
     * qualityTv is removed.
     */
    private void updateQualityLayout() {
        if (qualityTv == null || editView == null || bottomBar == null) {
            return;
        }
        if (showQuality) {
            qualityTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rechecks showQuality at click time.
                    if (showQuality) {
                        showPhotoConfig(true);
                    }
                }
            });
            BTViewUtils.setViewVisible(qualityTv);

            // The layout params are read as FrameLayout params. When none are set, a match-width,
            // wrap-height set is created before the gravity changes.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) editView.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            editView.setLayoutParams(lp);
            int padding = ScreenUtils.dp2px(this, 24);
            editView.setPadding(0, 0, padding, 0);
        } else {
            qualityTv.setOnClickListener(null);
            BTViewUtils.setViewGone(qualityTv);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) editView.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lp.gravity = Gravity.CENTER;
            editView.setLayoutParams(lp);
            editView.setPadding(0, 0, 0, 0);
            //两个都不显示时，隐藏底部
            if (editView.getVisibility() != View.VISIBLE) {
                bottomBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onEditPhoto(String data, String ext) {
        // Called with the edit result. In local-file mode the edited file replaces the entry in
        // place and the size label is refreshed. Otherwise the result goes on to the lit-class or
        // activity editor, and editStarted records whether that started.
        if (mViewLocaFile) {
            replaceEditedFile(data, ext);
            updateQualityText();
        } else if (fromLitClass) {
            editStarted = mAddPhotoHelper.editLitActivityFromBCamera(data, 0, 0, 0,
                    ext, false);
        } else {
            editStarted = mAddPhotoHelper.editActivityFromBCamera(data,
                    0, 0, 0, ext, false, mFromMsg);
        }
    }

    /**
     * ext is parsed into a long array that names which list index was edited. An out-of-range
     * index is ignored, and an array too short for index 2 throws, which is caught and printed.
     */
    private void replaceEditedFile(String data, String ext) {
        if (mGsonList == null) {
            return;
        }
        long[] infos = mAddPhotoHelper.parseBCameraExtInfo(ext);
        if (infos == null) {
            return;
        }
        try {
            int index = (int) infos[2];//which picture position
            if (index < 0 || index >= mGsonList.size()) {
                return;
            }
            // Must run before mCacheFiles is overwritten below, because it passes the old cached
            // path together with the new one.
            updateCacheFile(index, data);
            isEdited = true;
            // mGsonList, the FileItem and mCacheFiles at this index all end up pointing at the new
            // path.
            mGsonList.set(index, data);
            updateFileItem(data, index);
            mCacheFiles.set(index, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips empty data and out-of-range indexes. Otherwise it hands the current cached path and
     * the new path to AddPhotoHelper.updateBpEditInfo.
     */
    private void updateCacheFile(int index, String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if (mCacheFiles != null && index >= 0 && index < mCacheFiles.size()) {
            AddPhotoHelper.updateBpEditInfo(mCacheFiles.get(index), data);
        }
    }

    /**
     * Points the item's gsonData and cachedFile at the new path and clears fileData, then
     * refreshes the adapter. An empty list, empty data or an invalid index leaves everything
     * untouched.
     */
    private void updateFileItem(String data, int index) {
        if (mFileItemList == null || mFileItemList.isEmpty() || TextUtils.isEmpty(data)) {
            return;
        }
        FileItem fileItem = null;
        if (index >= 0 && index < mFileItemList.size()) {
            fileItem = mFileItemList.get(index);
        }
        if (fileItem != null) {
            fileItem.gsonData = data;
            fileItem.cachedFile = data;
            fileItem.fileData = null;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void alphaSlideOut() {
        back();
        overridePendingTransition(0, R.anim.photo_gallery_slide_out);
    }

    /**
     * Reports that it alters only the transformation matrix, never the view bounds; it is used for
     * the hide slide of the top bar.
     */
    static class NonBoundsTranslateAnimation extends TranslateAnimation {
        public NonBoundsTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
                                           int fromYType, float fromYValue, int toYType, float toYValue) {
            super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
        }

        @Override
        public boolean willChangeBounds() {
            return false;
        }

        @Override
        public boolean willChangeTransformationMatrix() {
            return true;
        }
    }

    static class NonBoundsAnimationSet extends AnimationSet {
        NonBoundsAnimationSet() {
            // Passing false means the children do not share the set's interpolator. Like the
            // translate subclass, it reports a matrix change with no bounds change.
            super(false);
        }

        @Override
        public boolean willChangeBounds() {
            return false;
        }

        @Override
        public boolean willChangeTransformationMatrix() {
            return true;
        }
    }
}
