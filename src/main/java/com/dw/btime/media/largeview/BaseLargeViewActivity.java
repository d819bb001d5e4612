/*
 * Shows a pager of photos and videos. onCreate reads the list and its options from the intent (or
 * from the engine config), and initItems turns each entry into a FileItem at the same index.
 * doOnNext then puts the items on a LargeViewAdapter. For each page, the adapter creates a
 * PhotoView and, for videos, a play button. loadImage works out the item's source only when the
 * page is built and caches what it finds on the item. Page changes keep mSelectedPosition, the
 * indicator dots and the "n/total" label in step and then call the subclass hooks. Static helpers
 * convert the selected ids to and from their list of selecting times.
 */
package com.dw.btime.media.largeview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.alianalytics.IALiAnalyticsV1;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.dialog.BTDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Pages through photos and videos. Opened as is it shows the "gson_list" entries (urls, file data
 * or local paths) from "position", with a page indicator; the subclasses add their own bars over it
 * through the view stubs of the layout and the hooks below.
 */
public class BaseLargeViewActivity extends BaseActivity implements AddPhotoHelper.OnHelperResultListener {
    protected View mRoot;
    protected ViewPager mViewPager;
    protected PagerAdapter mAdapter;
    protected LinearLayout mIndicator;
    protected TextView mThumbNumTv;
    protected View mDeleteView;
    protected View mEditView;
    protected View mPickerView;
    protected AddPhotoHelper mAddPhotoHelper;

    /**
     * Filled from the engine config when "large_list" is set, and otherwise from the intent.
     */
    protected ArrayList<String> mGsonList;
    /**
     * Optional, parallel to mGsonList by index.
     */
    protected ArrayList<String> mCacheFiles;
    protected List<FileItem> mFileItemList;
    /**
     * Kept equal to the pager page by the page listener, and clamped in doOnNext.
     */
    protected int mSelectedPosition;
    protected long mBid;
    protected long itemId;
    protected int mState;
    protected int mMaxPhotos;
    protected int mMinPhotos;
    protected boolean mLarge;
    protected boolean mViewLocaFile;
    protected boolean mIsPicker;
    protected boolean mIsEvent;
    protected boolean mFromMsg;
    protected boolean mFromCommunity;
    protected boolean mFromTimeLine;
    protected boolean mFromLocalTimeLine;
    /**
     * False here; a subclass that sets it makes the back key call alphaSlideOut instead of back.
     */
    protected boolean mNeedAlphaOut;

    private boolean mCanSave;
    /**
     * Parallel to mGsonList by index; valueAt reads them, giving 0 for missing entries.
     */
    private ArrayList<Integer> mWidths;
    private ArrayList<Integer> mHeights;
    private ArrayList<Integer> mFitTypes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.large_view);
        Intent intent = getIntent();
        mSelectedPosition = intent.getIntExtra("position", 0);
        mLarge = intent.getBooleanExtra("large_list", false);
        if (mLarge) {
            mGsonList = BTEngine.singleton().getConfig().getMediaGsonList();
        } else {
            mGsonList = intent.getStringArrayListExtra("gson_list");
        }
        mCacheFiles = intent.getStringArrayListExtra("filename");
        mBid = intent.getLongExtra("bid", 0);
        itemId = intent.getLongExtra("itemId", 0);
        mCanSave = intent.getBooleanExtra("can_save", false);
        mViewLocaFile = intent.getBooleanExtra("view_local_file", false);
        mIsPicker = intent.getBooleanExtra("media_picker", false);
        mIsEvent = intent.getBooleanExtra("from_event", false);
        mFromMsg = intent.getBooleanExtra("from_im", false);
        mFromCommunity = intent.getBooleanExtra("from_community", false);
        mFromTimeLine = intent.getBooleanExtra("from_timeline", false);
        mFromLocalTimeLine = intent.getBooleanExtra("from_local_timeline", false);
        mMaxPhotos = intent.getIntExtra("max_photos", 0);
        mMinPhotos = intent.getIntExtra("min_photos", -1);
        mWidths = intent.getIntegerArrayListExtra("width");
        mHeights = intent.getIntegerArrayListExtra("height");
        mFitTypes = intent.getIntegerArrayListExtra("fit_type");

        // The helper's results come through onActivityResult, and onDestroy releases it.
        mAddPhotoHelper = new AddPhotoHelper();
        mAddPhotoHelper.initHelper(this, mFromMsg, this);

        mRoot = findViewById(R.id.large_view_root);
        mIndicator = (LinearLayout) findViewById(R.id.large_view_indicator);
        mThumbNumTv = (TextView) findViewById(R.id.large_view_thumb_num);
        mViewPager = (ViewPager) findViewById(R.id.large_view_pager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The position is stored before the hooks run, so getCurrentItem in onPhotoChanged
                // already returns the new page.
                mSelectedPosition = position;
                setThumbNum(position);
                setCurrentPageIndicator(position);
                onPhotoChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                BaseLargeViewActivity.this.onScrollStateChanged(state);
            }
        });
        // When needInit returns false, no adapter is set here; the subclass must call initItems
        // and then doOnNext itself.
        if (needInit()) {
            initItems();
            doOnNext();
        }
        // Runs after doOnNext so the count is known. With needInit false, the count is still 0 and
        // the indicator stays hidden until it is called again.
        changeIndicatorState(true);
    }

    /**
     * False when the subclass fills the lists itself and then calls initItems and doOnNext.
     */
    protected boolean needInit() {
        return true;
    }

    /**
     * One FileItem per entry of mGsonList, at the same index (empty entries stay blank): "http" entries are urls,
     * the rest file data or local paths, read when the page loads.
     */
    protected void initItems() {
        // Reuses the list, so earlier items are dropped on each call.
        if (mFileItemList == null) {
            mFileItemList = new ArrayList<>();
        } else {
            mFileItemList.clear();
        }
        if (mGsonList == null) {
            return;
        }
        for (int i = 0; i < mGsonList.size(); i++) {
            String data = mGsonList.get(i);
            if (TextUtils.isEmpty(data)) {
                // A blank item keeps the later positions aligned with mGsonList and the parallel
                // lists.
                mFileItemList.add(new FileItem(0, i, valueAt(mFitTypes, i), BaseItem.createKey(i)));
                continue;
            }
            FileItem item = new FileItem(0, i, valueAt(mFitTypes, i), BaseItem.createKey(i));
            // The prefix test matches both http and https entries.
            if (data.startsWith("http")) {
                item.url = data;
            } else {
                item.gsonData = data;
            }
            if (mCacheFiles != null && i < mCacheFiles.size()) {
                item.cachedFile = mCacheFiles.get(i);
            }
            item.displayWidth = valueAt(mWidths, i);
            item.displayHeight = valueAt(mHeights, i);
            mFileItemList.add(item);
        }
    }

    /**
     * Returns 0 for a null list, an index out of range or a null element.
     */
    private static int valueAt(List<Integer> list, int index) {
        if (list != null && index >= 0 && index < list.size() && list.get(index) != null) {
            return list.get(index);
        }
        return 0;
    }

    /**
     * Puts the items on the pager at mSelectedPosition and syncs the indicator.
     */
    protected void doOnNext() {
        // The adapter is created once; later calls rely on getItemPosition returning POSITION_NONE
        // to rebuild every page.
        if (mAdapter == null) {
            mAdapter = new LargeViewAdapter();
            mViewPager.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        int count = getAdapterCount();
        // Clamps a stale position: position 5 with 3 items becomes 2, and an empty list gives -1,
        // which then becomes 0.
        if (mSelectedPosition >= count) {
            mSelectedPosition = count - 1;
        }
        if (mSelectedPosition < 0) {
            mSelectedPosition = 0;
        }
        mViewPager.setCurrentItem(mSelectedPosition, false);
        // The dots must exist before setCurrentPageIndicator marks one of them.
        setIndicatorNum();
        setThumbNum(mSelectedPosition);
        setCurrentPageIndicator(mSelectedPosition);
    }

    protected int getAdapterCount() {
        return mFileItemList == null ? 0 : mFileItemList.size();
    }

    protected int getCurrentPageIndex() {
        return mViewPager == null ? 0 : mViewPager.getCurrentItem();
    }

    protected FileItem getCurrentItem() {
        if (mFileItemList != null && mSelectedPosition >= 0 && mSelectedPosition < mFileItemList.size()) {
            return mFileItemList.get(mSelectedPosition);
        }
        return null;
    }

    /**
     * The FileData (or LocalFileData for local items) of the page shown, parsed once.
     */
    protected Object getCurrentFileData() {
        FileItem item = getCurrentItem();
        if (item == null) {
            return null;
        }
        // The parsed data is stored on the item, so the JSON is parsed only once while parsing
        // succeeds.
        if (item.fileData == null && !TextUtils.isEmpty(item.gsonData)) {
            parseFileData(item);
        }
        return item.fileData;
    }

    /**
     * Tries FileData first, then LocalFileData. If neither parses, fileData stays null and the
     * next call tries again.
     */
    private static void parseFileData(FileItem item) {
        FileData fd = FileDataUtils.createFileData(item.gsonData);
        if (fd != null) {
            item.fileData = fd;
            item.isVideo = FileDataUtils.isVideo(fd);
            return;
        }
        LocalFileData lfd = FileDataUtils.createLocalFileData(item.gsonData);
        if (lfd != null) {
            item.fileData = lfd;
            item.local = true;
            item.isVideo = FileDataUtils.isVideo(lfd);
        }
    }

    /**
     * Returns null for a missing list or a position outside it.
     */
    protected Bitmap loadImage(int position, PhotoView photoView) {
        if (mFileItemList == null || position < 0 || position >= mFileItemList.size()) {
            return null;
        }
        return loadImage(mFileItemList.get(position), photoView);
    }

    /**
     * Starts the load of the item into the view and returns null; the view gets the bitmap when
     * it is ready. Local paths and cached files load from disk, file data from its large url.
     */
    protected Bitmap loadImage(FileItem item, PhotoView photoView) {
        if (item == null) {
            return null;
        }
        if (item.fileData == null && !TextUtils.isEmpty(item.gsonData)) {
            parseFileData(item);
        }
        // Sources are tried in this order: the cached file, the url, gsonData as a path, then the
        // parsed file data. The cached file is skipped for videos, so a video still gets its
        // thumbnail.
        if (!TextUtils.isEmpty(item.cachedFile) && new File(item.cachedFile).exists() && !item.isVideo) {
            SimpleImageLoader.with(this).load(new File(item.cachedFile)).into(photoView);
            return null;
        }
        if (!TextUtils.isEmpty(item.url)) {
            if (item.isVideo || FileDataUtils.isVideo(item.url)) {
                SimpleImageLoader.with(this).thumbnail(item.url).into(photoView);
            } else {
                SimpleImageLoader.with(this).load(item.url).into(photoView);
            }
            return null;
        }
        if (TextUtils.isEmpty(item.gsonData)) {
            return null;
        }
        // A path that exists is marked local and cached, so the save and play actions find it.
        File file = new File(item.gsonData);
        if (file.exists()) {
            item.local = true;
            item.cachedFile = item.gsonData;
            item.isVideo = FileDataUtils.isVideo(item.gsonData);
            if (item.isVideo) {
                SimpleImageLoader.with(this).thumbnail(item.gsonData).into(photoView);
            } else {
                SimpleImageLoader.with(this).load(file).into(photoView);
            }
            return null;
        }
        if (item.fileData == null) {
            parseFileData(item);
        }
        if (item.fileData instanceof FileData) {
            // The second url is treated as a local file path and is loaded when it exists;
            // otherwise the first is loaded. cachedFile is set either way, and saving checks that
            // the file exists.
            String[] urls = ImageUrlUtil.getLargeImageUrl((FileData) item.fileData);
            if (urls != null) {
                item.cachedFile = urls[1];
                if (urls[1] != null && new File(urls[1]).exists()) {
                    SimpleImageLoader.with(this).load(new File(urls[1])).into(photoView);
                } else {
                    SimpleImageLoader.with(this).load(urls[0]).into(photoView);
                }
            }
        } else if (item.fileData instanceof LocalFileData) {
            String path = ((LocalFileData) item.fileData).getExistFilePath();
            // When LocalFileData has no existing file path, nothing is loaded.
            if (!TextUtils.isEmpty(path)) {
                item.cachedFile = path;
                if (item.isVideo) {
                    SimpleImageLoader.with(this).thumbnail(path).into(photoView);
                } else {
                    SimpleImageLoader.with(this).load(new File(path)).into(photoView);
                }
            }
        }
        // Always null here; the adapter sets a bitmap only when a subclass's loadImage returns
        // one.
        return null;
    }

    /**
     * Indicator dots and the "n/total" label show only with more than one page.
     */
    protected void changeIndicatorState(boolean show) {
        int visibility = show && getAdapterCount() > 1 ? View.VISIBLE : View.GONE;
        if (mIndicator != null) {
            mIndicator.setVisibility(visibility);
        }
        if (mThumbNumTv != null) {
            mThumbNumTv.setVisibility(visibility);
        }
    }

    protected void setIndicatorNum() {
        if (mIndicator == null) {
            return;
        }
        // Rebuilt from scratch, with one dot per item. The half-size margins on both sides leave
        // one dot size between neighbours.
        mIndicator.removeAllViews();
        int count = getAdapterCount();
        int size = getResources().getDimensionPixelSize(R.dimen.large_view_indicator_size);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(this);
            dot.setImageResource(R.drawable.large_view_indicator);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            mIndicator.addView(dot, lp);
        }
    }

    protected void setCurrentPageIndicator(int position) {
        if (mIndicator == null) {
            return;
        }
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            // Only the dot at position is selected; a position outside the range selects none.
            mIndicator.getChildAt(i).setSelected(i == position);
        }
    }

    protected void setThumbNum(int position) {
        if (mThumbNumTv != null) {
            // The label is 1-based: page 0 of 3 shows "1/3".
            mThumbNumTv.setText((position + 1) + "/" + getAdapterCount());
        }
    }

    protected void onPhotoChanged(int position) {
    }

    protected void onScrollStateChanged(int state) {
    }

    protected void onImageViewClick() {
        back();
    }

    /**
     * Offers saving the page to the phone when the opener allowed it ("can_save").
     */
    protected void onImageViewLongClick() {
        // Long press does nothing unless the opener passed "can_save".
        if (!mCanSave || getCurrentItem() == null) {
            return;
        }
        BTDialog.showListDialog(this, R.string.str_operation,
                new String[]{getString(R.string.str_save_to_phone)}, true,
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int position) {
                        // The item is read again when the entry is picked. It prefers an existing
                        // cached file, and otherwise saves from the parsed file data.
                        FileItem item = getCurrentItem();
                        if (item == null) {
                            return;
                        }
                        if (!TextUtils.isEmpty(item.cachedFile) && new File(item.cachedFile).exists()) {
                            savePhoto(item.cachedFile);
                        } else {
                            savePhoto(item.local, getCurrentFileData());
                        }
                    }
                });
    }

    protected void onVideoClick() {
        FileItem item = getCurrentItem();
        // Only video pages whose data parses start playback.
        if (item != null && item.isVideo && getCurrentFileData() != null) {
            playVideo(0, 0, item.local, item.fileData, false, false, true);
        }
    }

    protected void back() {
        finish();
    }

    protected void alphaSlideOut() {
        back();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here and never reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mNeedAlphaOut) {
                alphaSlideOut();
            } else {
                back();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Logs a share event under this page's name, with the share type as its only parameter.
     */
    protected void addShareLog(String logTrackInfo, String snsType) {
        HashMap<String, String> map = new HashMap<>();
        map.put(IALiAnalyticsV1.ALI_PARAM_SNS_TYPE, snsType);
        AliAnalytics.logEventV3(getPageName(), IALiAnalyticsV1.ALI_BHV_TYPE_SHARE, null, logTrackInfo, map);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.onResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.unInitHelper();
        }
    }

    /**
     * These picker callbacks do nothing here; a subclass overrides the ones it uses.
     */
    @Override
    public void onSelectPhotoList(ArrayList<String> filenames, long[] fileDates, int[] widths, int[] heights,
                                  boolean autoImport, int uploadQuality) {
    }

    @Override
    public void onSelectPhoto(String filename, long fileDate, boolean capture) {
    }

    @Override
    public void onSelectVideoList(ArrayList<String> filenames, long[] fileDates, int[] widths, int[] heights, long[] durations) {
    }

    @Override
    public void onCaptureVideo(String filePath, Uri capturedVideoUri, int videoWidth, int videoHeight, long createTime,
                               int startPos, int eitPos, int clipedDuration, int videoMode, int leftButtonLeft,
                               int rightButtonLeft, int scrollX) {
    }

    @Override
    public void onSelectCloudPhotos(List<String> filenames, ArrayList<String> avatarFilenames) {
    }

    @Override
    public void onSelectCloudVideo(String filename) {
    }

    @Override
    public void onEditPhoto(String file, String extInfo) {
    }

    @Override
    public void onEditVideo(String file, int width, int height, long createTime, int duration, String extInfo) {
    }

    /**
     * Pairs the selected ids, in order, with the saved selecting times.
     */
    public static LongSparseArray<Long> initSelectingDate(LinkedHashSet<Long> ids, ArrayList<String> dates) {
        // Pairs ids and times by iteration order and stops at the shorter of the two. A time that
        // fails to parse is skipped, but the index still advances, so later ids keep their
        // pairing. Ids {7, 9, 4} with times ["100", "x"] give 7 → 100 only.
        LongSparseArray<Long> result = new LongSparseArray<>();
        if (ids == null || dates == null) {
            return result;
        }
        int i = 0;
        for (Long id : ids) {
            if (i >= dates.size()) {
                break;
            }
            try {
                result.put(id, Long.parseLong(dates.get(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            i++;
        }
        return result;
    }

    /**
     * The selecting time of each id as a decimal string, in the set's order; an id without a time
     * gets the current time. Null for an empty set.
     */
    public static ArrayList<String> covert2LinkedList(LinkedHashSet<Long> ids, LongSparseArray<Long> selectingDate) {
        // Returns null rather than an empty list for an empty set.
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        ArrayList<String> result = new ArrayList<>();
        for (Long id : ids) {
            Long time = null;
            if (id != null && selectingDate != null) {
                time = selectingDate.get(id);
            }
            // An id missing from the map, or a null id, gets the current time, so the result
            // always has one entry per id.
            result.add(String.valueOf(time != null ? time : System.currentTimeMillis()));
        }
        return result;
    }

    public static void addSelectingDate(LongSparseArray<Long> selectingDate, long id, long date) {
        if (selectingDate != null) {
            selectingDate.put(id, date);
        }
    }

    public static void removeSelectingDate(LongSparseArray<Long> selectingDate, long id) {
        if (selectingDate != null) {
            selectingDate.remove(id);
        }
    }

    private class LargeViewAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return getAdapterCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page FrameLayout itself is the key object that instantiateItem returns.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged recreate every page, including those whose
            // item did not change.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a frame: a PhotoView fills it, and for a video a play button is
            // centered on top.
            FrameLayout page = new FrameLayout(BaseLargeViewActivity.this);
            PhotoView photoView = new PhotoView(BaseLargeViewActivity.this);
            page.addView(photoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageViewClick();
                }
            });
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onImageViewLongClick();
                    return true;
                }
            });
            // loadImage parses the item first, so isVideo is already set when the check below
            // reads it.
            Bitmap bitmap = loadImage(position, photoView);
            if (bitmap != null) {
                photoView.setImageBitmap(bitmap);
            }
            // The position check guards against a list that shrank.
            FileItem item = position < getAdapterCount() ? mFileItemList.get(position) : null;
            if (item != null && item.isVideo) {
                ImageView play = new ImageView(BaseLargeViewActivity.this);
                play.setImageResource(R.drawable.ic_large_view_video_play);
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onVideoClick();
                    }
                });
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = android.view.Gravity.CENTER;
                page.addView(play, lp);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view; the images are not released here.
            container.removeView((View) object);
        }
    }
}
