/*
 * Shows the photos and videos of class activities full screen, with a top bar, a description panel
 * and an action bar for sharing, favouring, editing, saving and deleting. Items come from one
 * LitClassMgr list (favourites, a year/month album, or local plus last upload) and are flattened
 * into the parallel lists mediaItems, mGsonList and mFileItemList; the shared index
 * mSelectedPosition picks the current entry in each. Paging to the last item can ask the server
 * for more activities. Replies to list, like, delete and update requests arrive through message
 * receivers, which reload the lists and move the selection. The back key and the back button leave
 * through finishWithResult, which reports whether data changed or media was deleted.
 */
package com.dw.btime.media.largeview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.dw.btime.AddShareRecorder;
import com.dw.btime.AgencySNS;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.ActivityListRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.litclass.LitClassCommentActivity;
import com.dw.btime.litclass.LitClassNoticeDetailActivity;
import com.dw.btime.litclass.LitClassWorkDetailActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.parentassist.ParentAstBabyList;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.TextViewEx;
import com.dw.btime.view.VideoActionBar;
import com.dw.btime.view.dialog.BTDialog;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Receives the end of its own bar show and hide animations and the action bar's clicks. Most
 * behaviour depends on albumReview: when it is set, the current item's own activity is used;
 * otherwise the single activity the screen was opened with is used.
 */
public class LitEditLargeViewActivity extends BaseLargeViewActivity implements Animation.AnimationListener,
        VideoActionBar.OnVideoActionBarClickListener {
    /**
     * Source of the activity lists and favourite state, and sender of the more, like, unlike and
     * delete requests whose replies come back through the receivers registered in
     * onRegisterMessageReceiver.
     */
    private LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
    private View progressView;
    /**
     * Set to 3 while a more-activities request is in flight, which shows the progress view, and
     * back to 0 when its reply arrives; requestMoreActivities sends nothing unless it is 0.
     */
    private int loadState;
    private View topBar;
    private TextView indicatorText;
    private TextViewEx descView;
    private VideoActionBar actionBar;
    /**
     * Recomputed by refreshMenuState from the current activity each time the action bar is
     * refreshed.
     */
    private boolean allowDelete;
    private boolean allowFavor;
    /**
     * The state the bars should end in; onAnimationEnd and onResume apply it to the real view
     * visibility, so it can change before the views do.
     */
    private boolean barsVisible = true;
    private Animation timeBarAnimation;
    /**
     * Kept in step with mGsonList by index: setMediaItems and addActivityItems append to both
     * together, and mSelectedPosition indexes both.
     */
    private List<MediaItem> mediaItems;
    /**
     * True after an edit of the current item was submitted; the next update reply then keeps the
     * current item selected instead of moving to a neighbour, and every update reply clears it.
     */
    private boolean refreshPending = false;
    /**
     * The activity the screen was opened with; outside albumReview it decides video sharing, the
     * detail page type and the items rebuilt after an update.
     */
    private Activity litActivity;
    /**
     * Bit mask tested in collectActivityItems: bit 1 keeps items of type 0 and bit 2 keeps items
     * of type 1, so the default of 7 keeps both.
     */
    private int albumType = 0;

    /**
     * Sent back to the caller as data_updated; set when more activities load or a like or unlike
     * succeeds.
     */
    private boolean dataUpdated = false;
    private boolean favoriteOnly = false;

    /**
     * Starts as the id from the intent and then follows the current page's activity through
     * onPhotoChanged; likes, favourite checks, delete prompts and video playback use it.
     */
    private long activityId = 0;
    private long litClassId = 0;
    /**
     * With month, -1 and -1 select the local-and-last-upload list instead of a month album, and in
     * that mode requestMoreActivities never sends a request.
     */
    private int year = 0;
    private int month = 0;
    /**
     * Id of the activity whose description is showing; onPhotoChanged compares against it so the
     * description is only rebuilt when paging crosses into another activity.
     */
    private long currentActId = 0;

    /**
     * Tracks the last scroll state so that onScrollStateChanged loads more only when a drag
     * settles directly on the last page.
     */
    private boolean scrolling = false;

    private AnimationSet showTopAnimation;
    private AnimationSet showDescAnimation;
    private AnimationSet hideTopAnimation;
    private AnimationSet hideDescAnimation;

    private boolean loadingMore = false;
    /**
     * Id of the pending more-activities request; the list receiver ignores replies with any other
     * id.
     */
    private int moreRequestId = 0;

    /**
     * Time of the first more-request in a chain; onActivitiesLoaded stops retrying empty results
     * once 10 seconds have passed since it.
     */
    private long lastLoadTime = 0;

    /**
     * Read from the album_review extra; when set, the comment button is shown, more pages can load
     * and deletes move to a neighbouring item instead of closing the screen.
     */
    private boolean albumReview = false;

    /**
     * Sent back as media_delete; set once a delete request has been started from the confirm
     * dialog.
     */
    private boolean mediaDeleted = false;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Weibo share handler set up here is released in onDestroy.
        super.onCreate(savedInstanceState);

        BTEngine.singleton().getAgencySNS().initWbShareHandler(this);
        mNeedAlphaOut = true;
        // The class and activity ids must be read first, since findActivity below needs both to
        // resolve litActivity.
        litClassId = getIntent().getLongExtra("lit_class_id", 0);
        activityId = getIntent().getLongExtra("actId", 0);
        year = getIntent().getIntExtra("year", 0);
        month = getIntent().getIntExtra("month", 0);
        albumReview = getIntent().getBooleanExtra("album_review", false);
        // Without the extra, both item types are kept, because 7 has bits 1 and 2 set.
        albumType = getIntent().getIntExtra("album_type", 7);

        litActivity = litClassMgr.findActivity(litClassId, activityId);
        favoriteOnly = getIntent().getBooleanExtra("is_fav", false);

        // The edit overlay is inflated from its ViewStub here, and every bar view below is looked
        // up inside it, so this must come first.
        mEditView = ((ViewStub) findViewById(R.id.vs_edit)).inflate();
        topBar = mEditView.findViewById(R.id.top_bar);
        indicatorText = (TextView) topBar.findViewById(R.id.title);
        View backBtn = topBar.findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        View moreBtn = topBar.findViewById(R.id.btn_more);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDescription();
            }
        });
        // In read-only mode there is no description toggle to offer, so the more button is removed
        // from the layout.
        if (isReadOnlyMode()) {
            moreBtn.setVisibility(View.GONE);
        } else {
            moreBtn.setVisibility(View.VISIBLE);
        }
        View commentBtn = topBar.findViewById(R.id.btn_comment);
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivityDetail();
            }
        });
        // Comments belong to a single activity, so the button is only offered in album review
        // outside picker mode.
        if (albumReview && !mIsPicker) {
            commentBtn.setVisibility(View.VISIBLE);
        } else {
            commentBtn.setVisibility(View.GONE);
        }

        descView = (TextViewEx) mEditView.findViewById(R.id.acti_des);
        descView.setMovementMethod(ScrollingMovementMethod.getInstance());

        progressView = mEditView.findViewById(R.id.progress);
        // Hides the progress view and sets loadState to 0 so the first more-request is allowed.
        setLoading(0);

        timeBarAnimation = AnimationUtils
                .loadAnimation(this, R.anim.timebar_translate_alpha_fade);
        // Used by toggleDescription to fade the description out; when it ends, refreshMenuState
        // rebuilds and shows the action bar.
        timeBarAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                refreshMenuState();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Builds the lists and selects the opened item: collectActivityItems sets
        // mSelectedPosition, so with the opened item at index 2 of 12 the indicator below reads
        // 3/12.
        loadActivity(activityId, itemId, favoriteOnly, true);
        String countIndicator = "" + (mSelectedPosition + 1) + "/" + getAdapterCount();
        indicatorText.setText(countIndicator);
        changeIndicatorState(false);
    }

    /**
     * True when viewing a local file, picking, or in event mode; these hide the more button and
     * disable the long-press description toggle.
     */
    private boolean isReadOnlyMode() {
        return mViewLocaFile || mIsPicker || mIsEvent;
    }

    /**
     * A load starts only when state 0 arrives right after state 1 while on the last page. State 1
     * clears scrolling, and state 2 or a prior 0 sets it, so a 1, 2, 0 sequence does not trigger a
     * load but a 1, 0 sequence does.
     */
    @Override
    protected void onScrollStateChanged(int scrollState) {
        switch (scrollState) {
            case 0:
                if (mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount() - 1) {
                    if (!scrolling) {
                        loadMoreIfNeeded();
                    }
                }
                scrolling = true;
                break;
            case 1:
                scrolling = false;
                break;
            case 2:
                scrolling = true;
                break;
        }
    }

    /**
     * Checks with the manager that the album has more activities on the server, then stamps
     * lastLoadTime to start the 10 second retry window used by onActivitiesLoaded.
     */
    private void loadMoreIfNeeded() {
        if (loadingMore) return;
        boolean hasMoreOnCloud = litClassMgr.hasMoreActivityOnCloud(litClassId, year, month, albumType);
        if (!hasMoreOnCloud) {
            return;
        }
        lastLoadTime = System.currentTimeMillis();
        requestMoreActivities();
    }

    /**
     * Sends the request only in album review with a real year and month, and only when no other
     * request is in flight (loadState 0). It keeps the request id for the reply filter.
     */
    private void requestMoreActivities() {
        if (!albumReview || (year == -1 && month == -1)) {
            return;
        }
        if (loadState == 0) {
            moreRequestId = litClassMgr.requestMoreActivity(litClassId, "class", year, month, albumType);
            setLoading(3);
        }
    }

    /**
     * Flattens the loaded activities into items of type null, 0 or 1, tagging each with its
     * activity id so later paging and deletes can find its activity.
     */
    private void onActivitiesLoaded(List<Activity> litActivities) {
        List<ActivityItem> litActivityItems = new ArrayList<>();
        if (litActivities != null) {
            for (Activity activity : litActivities) {
                List<ActivityItem> itemList = activity.getItemList();
                if (itemList != null) {
                    for (ActivityItem litActivityItem : itemList) {
                        if (litActivityItem != null
                                && (litActivityItem.getType() == null
                                || litActivityItem.getType() == 0
                                || litActivityItem.getType() == 1)) {
                            litActivityItem.setActid(activity.getActid());
                            litActivityItems.add(litActivityItem);
                        }
                    }
                }
            }
        }

        // New items are appended after the existing ones, and the pager moves one page forward
        // onto the first new item. For example, with 10 items and index 9 selected, adding 5 gives
        // 15 items and index 10.
        if (litActivityItems.size() > 0) {
            addActivityItems(litActivityItems, litClassId);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            if (mSelectedPosition < getAdapterCount()) {
                mSelectedPosition++;
            }
            mViewPager.setCurrentItem(mSelectedPosition);
            String countIndicator = "" + (mSelectedPosition + 1) + "/" + getAdapterCount();
            indicatorText.setText(countIndicator);
        } else {
            // An empty page may be followed by more on the server, so another request is sent
            // until the server reports no more or 10 seconds have passed since lastLoadTime; the
            // retries do not reset that time.
            long current = System.currentTimeMillis();
            //超过请求时间上限
            if (current - lastLoadTime >= 10 * 1000) return;
            boolean hasMoreOnCloud = litClassMgr.hasMoreActivityOnCloud(litClassId, year, month, albumType);
            if (!hasMoreOnCloud) {
                return;
            }
            requestMoreActivities();
        }
    }

    /**
     * Replaces both parallel lists rather than appending, then calls initItems on the fresh data;
     * mediaItems and mGsonList stay the same length because every input item is added to both.
     */
    private void setMediaItems(List<ActivityItem> litActivityItems, long litClassId) {
        mediaItems = new ArrayList<>();
        if (mGsonList == null) {
            mGsonList = new ArrayList<>();
        } else {
            mGsonList.clear();
        }
        if (litActivityItems != null) {
            for (int i = 0; i < litActivityItems.size(); i++) {
                this.mediaItems.add(new MediaItem(LitClassMgr.isLocal(litActivityItems.get(i)), litActivityItems.get(i), litClassId));
                mGsonList.add(litActivityItems.get(i).getData());
            }
        }
        initItems();
    }

    /**
     * Appends to the parallel lists and to mFileItemList, skipping null items and items with empty
     * data. Positions continue from the current mGsonList size: with 5 entries already present,
     * the input item at index 2 gets position and key 7.
     */
    public void addActivityItems(List<ActivityItem> litActivityItems, long litClassId) {
        if (mediaItems == null) {
            mediaItems = new ArrayList<>();
        }
        if (mGsonList == null) {
            mGsonList = new ArrayList<>();
        }
        int currentDataCount = mGsonList.size();
        if (litActivityItems != null) {
            for (int i = 0; i < litActivityItems.size(); i++) {
                if (litActivityItems.get(i) != null
                        && !TextUtils.isEmpty(litActivityItems.get(i).getData())) {
                    int type = litActivityItems.get(i).getType() != null
                            ? litActivityItems.get(i).getType() : 0;
                    FileItem fileItem = new FileItem(type,
                            i + currentDataCount, BaseItem.createKey(i + currentDataCount));
                    // Data starting with "http" is kept as a URL. Anything else is kept as serialized
                    // file data.
                    if (litActivityItems.get(i).getData().startsWith("http")) {
                        fileItem.url = litActivityItems.get(i).getData();
                    } else {
                        fileItem.gsonData = litActivityItems.get(i).getData();
                    }
                    if (mFileItemList == null) {
                        mFileItemList = new ArrayList<>();
                    }
                    mFileItemList.add(fileItem);
                    this.mediaItems.add(new MediaItem(LitClassMgr.isLocal(litActivityItems.get(i)),
                            litActivityItems.get(i), litClassId));
                    mGsonList.add(litActivityItems.get(i).getData());
                }
            }
        }
    }

    /**
     * Only state 3 shows the progress view; every other value hides it.
     */
    private void setLoading(int loadState) {
        this.loadState = loadState;
        switch (loadState) {
            case 3:
                progressView.setVisibility(View.VISIBLE);
                break;
            default:
                progressView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Works out which activity the current page belongs to and rebuilds the action bar from its
     * delete and favour permissions. In album review, an out-of-range selection or an unknown
     * activity leaves the bar unchanged.
     */
    private void refreshMenuState() {
        Activity activity;
        if (albumReview) {
            if (mediaItems == null || mSelectedPosition < 0 || mSelectedPosition >= mediaItems.size()) {
                return;
            }
            MediaItem item = mediaItems.get(mSelectedPosition);
            if (item == null) return;
            activity = litClassMgr.findActivity(litClassId, item.actId);
        } else {
            activity = litActivity;
        }
        if (activity == null) {
            return;
        }

        allowDelete = isAllowActivityDel(activity);
        allowFavor = isAllowActivityFavor(activity);
        ActiListItem.ItemPhoto itemPhoto = null;
        updateActionBar(allowDelete, allowFavor, itemPhoto);
    }

    /**
     * Clears and hides the panel when there is no activity, no text, or picker mode is on.
     * Otherwise it fills the text and shows the panel only while the bars are meant to be visible.
     */
    private void updateDescription(Activity activity) {
        if (activity == null || TextUtils.isEmpty(activity.getDes()) || mIsPicker) {
            descView.setText("");
            descView.setVisibility(View.INVISIBLE);
        } else {
            setDescriptionText(activity);
            if (barsVisible) {
                descView.setVisibility(View.VISIBLE);
            } else {
                descView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Scrolls back to the top so a new description does not open at the old scroll offset. Smiley
     * spans are added to the trimmed text; if that throws, the previous text stays.
     */
    private void setDescriptionText(Activity activity) {
        try {
            descView.scrollTo(0, 0);
            CharSequence text = SmileyParser.getInstance()
                    .addSmileySpans(this, activity.getDes().trim(), false);
            descView.setText(text);
        } catch (Exception e) {
        }
    }

    /**
     * Creates the action bar on first use, then sets its buttons for the current item and shows
     * it.
     */
    private void updateActionBar(boolean delete, boolean favor, ActiListItem.ItemPhoto item) {
        if (actionBar == null) {
            actionBar = new VideoActionBar(this, mRoot);
            actionBar.setListener(this);
        }
        // Whether the activity has an item of type 7 is checked on activityId, which
        // onPhotoChanged keeps pointing at the current page's activity, and that result is passed
        // to updateViewByAllow.
        Activity activity = litClassMgr.findActivity(litClassId, activityId);
        if (activity != null) {
            List<ActivityItem> itemList = activity.getItemList();
            if (Utils.getLitActiItem(itemList, 7) != null) {
                actionBar.updateViewByAllow(false);
            } else {
                actionBar.updateViewByAllow(true);
            }
        } else {
            actionBar.updateViewByAllow(true);
        }
        // File data is parsed from the current item's gson data; it is null when the selection is
        // out of range, and the size shown then falls back to 0.
        FileData data = FileDataUtils.createFileData(getCurrentMediaPath());
        boolean isVideo = isVideoItem();
        actionBar.setDeleteTvVisible(delete);
        actionBar.setFavorBtnVisible(favor);
        if (isVideo) {
            actionBar.setEditTvVisible(false);
        } else {
            // The file size is only shown on a mobile network; otherwise the size display is
            // hidden.
            if (BTNetWorkUtils.isMobileNetwork(this)) {
                actionBar.showFileSize(true, data == null || data.getSize() == null ? 0 : data.getSize());
            } else {
                actionBar.showFileSize(false, 0);
            }
            boolean isGIF = FileDataUtils.isGIF(data);
            actionBar.setEditTvVisible(delete && !isGIF);
        }
        // The original-file option needs delete permission and an original file behind the current
        // data; the video flag lets the bar label it for either media kind.
        actionBar.setOriginalTvVisible(delete && hasOriginalFile(data) ? true : false, isVideo);
        if (favor) {
            actionBar.setFavorBtnState(isFavorite());
        }
        actionBar.showActionBar();
    }

    /**
     * Looks up favourite state for the current item within activityId, the activity of the current
     * page.
     */
    private boolean isFavorite() {
        return litClassMgr.isFavor(litClassId, activityId, getCurrentItemId());
    }

    /**
     * Picker callers get ok=false. For small lists, the possibly edited mGsonList goes back as
     * filename. For large lists, the shared config copy is cleared instead. Every branch adds the
     * change and delete flags and the current activity id.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        if (mIsPicker) {
            intent.putExtra("ok", false);
        } else if (!mLarge) {
            intent.putStringArrayListExtra("filename", mGsonList);
        } else {
            BTEngine.singleton().getConfig().setMediaGsonList(null);
        }
        intent.putExtra("large_list", mLarge);
        intent.putExtra("data_updated", dataUpdated);
        intent.putExtra("media_delete", mediaDeleted);
        intent.putExtra("actId", activityId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reports the result before finishing, then replaces the exit transition with the slide-out
     * animation.
     */
    @Override
    protected void alphaSlideOut() {
        finishWithResult();
        overridePendingTransition(0, R.anim.photo_gallery_slide_out);
    }

    /**
     * After the base handling, a long press toggles the description, but only in album review and
     * outside read-only mode.
     */
    @Override
    protected void onImageViewLongClick() {
        super.onImageViewLongClick();
        if (!isReadOnlyMode() && albumReview) {
            toggleDescription();
        }
    }

    /**
     * Maps each non-empty path, in the set's insertion order, to the string form of its timestamp,
     * using the current time when the path has no entry. Returns null for a null set or one with
     * no usable path. An exception for a path drops that path.
     */
    public static ArrayList<String> covert2LinkedList(LinkedHashSet<String> pathes,
                                                      HashMap<String, Long> takenstamps) {
        if (pathes == null)
            return null;
        ArrayList<String> list = null;
        Object[] arraypaths = pathes.toArray();
        if (pathes != null) {
            for (int i = 0; i < arraypaths.length; i++) {
                String path = (String) arraypaths[i];
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                if (list == null) {
                    list = new ArrayList<String>();
                }
                try {
                    long selectingDate = getSelectingDate(takenstamps, path);
                    list.add(String.valueOf(selectingDate));
                } catch (Exception e) {
                }
            }
        }
        return list;

    }

    /**
     * Returns the stored timestamp for the path, or the current time when the map is null or has
     * no key for it.
     */
    public static long getSelectingDate(HashMap<String, Long> takenstamps, String path) {
        long selectingDate = System.currentTimeMillis();
        if (takenstamps != null && takenstamps.containsKey(path)) {
            selectingDate = takenstamps.get(path);
        }
        return selectingDate;
    }

    /**
     * Rebuilds the lists for actId and selects itemId. notifyChange true goes through doOnNext, as
     * on first load; false only refreshes the adapter, as after a delete, update or edit.
     */
    private void loadActivity(long actId, long itemId, boolean favoriteOnly, boolean notifyChange) {
        List<ActivityItem> litActivityItems = collectActivityItems(actId, itemId, favoriteOnly);
        setMediaItems(litActivityItems, litClassId);
        if (notifyChange) {
            doOnNext();
        } else if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // When actId is not found (such as 0 after the last item was deleted), the description
        // falls back to the first activity of the same list the items came from.
        Activity activity = litClassMgr.findActivity(litClassId, actId);
        List<Activity> list;
        if (activity == null) {
            if (favoriteOnly) {
                list = litClassMgr.getFavActivityList(litClassId);
            } else if (year == -1 && month == -1) {
                list = litClassMgr.getLocalAndLastUploadActivityList(litClassId, albumType);
            } else {
                list = litClassMgr.getActivityList(litClassId, year, month, albumType);
            }
            if (list != null && list.size() > 0) {
                activity = list.get(0);
                if (activity.getActid() != null) {
                    currentActId = activity.getActid();
                }
            }
        }else {
            currentActId = actId;
        }
        updateDescription(activity);
    }

    /**
     * Chooses the same list as loadActivity: favourites first, then local-and-last-upload for year
     * and month -1, else the month album. It flattens that list into items filtered by favourites,
     * picker mode and albumType.
     */
    private List<ActivityItem> collectActivityItems(long actId, long itemId, boolean favoriteOnly) {
        List<Activity> list;
        if (favoriteOnly) {
            list = litClassMgr.getFavActivityList(litClassId);
        } else if (year == -1 && month == -1) {
            list = litClassMgr.getLocalAndLastUploadActivityList(litClassId, albumType);
        } else {
            list = litClassMgr.getActivityList(litClassId, year, month, albumType);
        }
        List<ActivityItem> collectionItems = new ArrayList<>();
        if (list != null) {
            for (Activity activity : list) {
                // In picker mode local activities and local items are skipped, so only server
                // items can be picked.
                if (activity == null || (mIsPicker && LitClassMgr.isLocal(activity))) {
                    continue;
                }
                long activityId = 0;
                if (activity.getActid() != null) {
                    activityId = activity.getActid();
                }
                List<ActivityItem> itemList = activity.getItemList();
                if (itemList != null) {
                    for (int i = 0; i < itemList.size(); i++) {
                        ActivityItem item = itemList.get(i);
                        long id = item.getItemid() != null ? item.getItemid() : 0;
                        if (favoriteOnly && !litClassMgr.isFavor(litClassId, activityId, id)) {//收藏过滤
                            continue;
                        }
                        if (mIsPicker && LitClassMgr.isLocal(item)) {//选择模式下跳过本地条目
                            continue;
                        }
                        int type = item.getType() == null ? 0 : item.getType();
                        // albumType 1 keeps only type 0 items, 2 keeps only type 1 items, and 3 or
                        // 7 keeps both.
                        if ((albumType & 1) == 1 && type == 0 ||
                                (albumType & 2) == 2 && type == 1) {
                            // Inside the requested activity, a positive itemId selects by item id.
                            // Otherwise the index in the activity's item list is matched against
                            // -itemId: 0 selects its first item and -2 selects its third. If
                            // nothing matches, mSelectedPosition keeps its old value.
                            if (activityId == actId) {
                                if (itemId > 0) {
                                    if (item.getItemid() != null
                                            && item.getItemid() == itemId) {
                                        mSelectedPosition = collectionItems.size();
                                    }
                                } else {
                                    if (i == -itemId) {
                                        mSelectedPosition = collectionItems.size();
                                    }
                                }
                            }
                            // Tags each item with its activity id so paging, deleting and liking
                            // can find the activity of any page.
                            item.setActid(activityId);
                            collectionItems.add(item);
                        }
                    }
                }
            }
        }
        return collectionItems;
    }

    /**
     * Updates the count, then rebuilds the description only when the new page belongs to a
     * different activity, and moves activityId to it so favourite, like and delete act on that
     * activity.
     */
    @Override
    protected void onPhotoChanged(int selectedPosition) {
        String totalIndicator = "" + (mSelectedPosition + 1) + "/" + getAdapterCount();
        indicatorText.setText(totalIndicator);
        if (!mViewLocaFile && mediaItems != null && !mediaItems.isEmpty() && mediaItems.size() > selectedPosition) {
            MediaItem item = mediaItems.get(selectedPosition);
            if (item == null) {
                return;
            }
            if (currentActId == item.actId) {
                return;
            }
            currentActId = item.actId;
            Activity activity = litClassMgr.findActivity(litClassId, item.actId);
            updateDescription(activity);
            if (activity != null && activity.getActid() != null) {
                activityId = activity.getActid();
            }
        }
    }


    /**
     * A tap toggles the bars with the slide animations built in initAnimations.
     */
    @Override
    protected void onImageViewClick() {
        if (barsVisible) {
            hideBars();
        } else {
            showBars();
        }
    }

    /**
     * Looks the video up in mFileItemList by mSelectedPosition, relying on that list being filled
     * in the same order as mediaItems.
     */
    @Override
    protected void onVideoClick() {
        FileItem item = mFileItemList.get(mSelectedPosition);
        if (item != null) {
            playVideoItem(item);
        }
    }

    /**
     * Plays only entries marked as video that already carry file data; anything else is ignored.
     */
    private void playVideoItem(FileItem item) {
        if (item.isVideo && item.fileData != null) {
            playVideo(activityId, 0, item.local, item.fileData, false, false, true);
        }
    }

    /**
     * Adds the class id and the lit-class flag to intents built by the base class.
     */
    @Override
    public void putCustomExtras(Intent intent) {
        super.putCustomExtras(intent);
        intent.putExtra("lit_class_id", litClassId);
        intent.putExtra("from_lit_class", true);
    }

    /**
     * Sets the target state first so onAnimationEnd hides the views when the slide finishes. Only
     * views that are visible now are animated.
     */
    private void hideBars() {
        barsVisible = false;
        initAnimations();
        topBar.clearAnimation();
        descView.clearAnimation();
        if (isVisible(topBar)) {
            topBar.startAnimation(hideTopAnimation);
        }
        if (isVisible(descView)) {
            descView.startAnimation(hideDescAnimation);
        }
    }

    /**
     * The description only slides in when it has text, so an empty panel stays hidden after the
     * top bar appears.
     */
    private void showBars() {
        barsVisible = true;
        initAnimations();
        topBar.clearAnimation();
        descView.clearAnimation();
        if (!isVisible(topBar)) {
            topBar.startAnimation(showTopAnimation);
        }
        if (TextUtils.isEmpty(descView.getText().toString())) {
            return;
        }
        if (!isVisible(descView)) {
            descView.startAnimation(showDescAnimation);
        }
    }

    /**
     * Builds the four bar animations once and reuses them. Show animations slide in from one own
     * height outside the screen edge (top bar from above, description from below), and hide
     * animations slide out the same way. All run 200 ms and report to this activity's listener.
     */
    private void initAnimations() {
        if (showTopAnimation == null) {
            showTopAnimation = new NoBoundsAnimationSet();
            showTopAnimation.setInterpolator(new AccelerateInterpolator());
            AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
            showTopAnimation.addAnimation(alpha);
            TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
            showTopAnimation.addAnimation(anim);
            showTopAnimation.setDuration(200);
            showTopAnimation.setAnimationListener(this);
        }
        if (showDescAnimation == null) {
            showDescAnimation = new NoBoundsAnimationSet();
            showDescAnimation.setInterpolator(new AccelerateInterpolator());
            AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
            showDescAnimation.addAnimation(alpha);
            TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            showDescAnimation.addAnimation(anim);
            showDescAnimation.setDuration(200);
            showDescAnimation.setAnimationListener(this);
        }
        if (hideTopAnimation == null) {
            hideTopAnimation = new NoBoundsAnimationSet();
            hideTopAnimation.setInterpolator(new AccelerateInterpolator());
            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
            hideTopAnimation.addAnimation(alpha);
            TranslateAnimation anim = new NoBoundsTranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
            hideTopAnimation.addAnimation(anim);
            hideTopAnimation.setDuration(200);
            hideTopAnimation.setAnimationListener(this);
        }
        if (hideDescAnimation == null) {
            hideDescAnimation = new NoBoundsAnimationSet();
            hideDescAnimation.setInterpolator(new AccelerateInterpolator());
            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
            hideDescAnimation.addAnimation(alpha);
            TranslateAnimation anim = new NoBoundsTranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
            hideDescAnimation.addAnimation(anim);
            hideDescAnimation.setDuration(200);
            hideDescAnimation.setAnimationListener(this);
        }
    }

    /**
     * Treats a null view as not visible.
     */
    private static boolean isVisible(View view) {
        if (view != null) {
            return view.getVisibility() == View.VISIBLE;
        } else {
            return false;
        }
    }

    /**
     * Type 1 is the kind saveCurrent saves as video; the selection is read without a range check.
     */
    private boolean isVideoItem() {
        MediaItem item = mediaItems.get(mSelectedPosition);
        return item != null && item.type == 1;
    }


    /**
     * If the description is visible, it fades out through timeBarAnimation, whose end refreshes
     * the action bar. Otherwise the action bar is refreshed at once; the description itself is not
     * shown here.
     */
    private void toggleDescription() {
        if (descView != null) {
            if (isVisible(descView)) {
                barsVisible = false;
                descView.clearAnimation();
                descView.startAnimation(timeBarAnimation);
                descView.setVisibility(View.INVISIBLE);
            } else {
                refreshMenuState();
            }
        }
    }

    /**
     * Reapplies the target bar state, since animations may not have finished before the screen was
     * paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (barsVisible) {
            topBar.setVisibility(View.VISIBLE);
        } else {
            topBar.setVisibility(View.INVISIBLE);
            descView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Shared end handler for all four slide animations: it sets the final visibility from
     * barsVisible and keeps an empty description hidden.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (barsVisible) {
            topBar.setVisibility(View.VISIBLE);
            String desText = descView.getText().toString();
            if (!TextUtils.isEmpty(desText)) {
                descView.setVisibility(View.VISIBLE);
            } else {
                descView.setVisibility(View.INVISIBLE);
            }
        } else {
            topBar.setVisibility(View.INVISIBLE);
            descView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the notice, work or comment page for the current item's activity. The page type is
     * chosen from litActivity's items, type 4 for notice and then type 7 for work, and the id sent
     * is the item's.
     */
    private void openActivityDetail() {
        if (mediaItems == null || mSelectedPosition < 0 || mSelectedPosition >= mediaItems.size()) {
            return;
        }
        MediaItem item = mediaItems.get(mSelectedPosition);
        if (item == null) return;
        boolean isNotice = litActivity == null ? false : Utils.getLitActiItem(litActivity.getItemList(), 4) != null;
        boolean isWork = litActivity == null ? false : Utils.getLitActiItem(litActivity.getItemList(), 7) != null;
        Intent intent;
        if (isNotice) {
            intent = new Intent(this, LitClassNoticeDetailActivity.class);
        } else if (isWork) {
            intent = new Intent(this, LitClassWorkDetailActivity.class);
        } else {
            intent = new Intent(this, LitClassCommentActivity.class);
            intent.putExtra("from_lit_class", true);
        }
        intent.putExtra("lit_class_id", litClassId);
        intent.putExtra("actId", item.actId);
        intent.putExtra("from_album", true);
        startActivity(intent);
    }

    /**
     * Used when viewing local files: the third key of the camera extra info is the list index to
     * replace. A missing or bad key leaves -1, so nothing changes.
     */
    protected void editPhoto(String filePath, String extInfo) {
        if (mGsonList != null) {
            long[] keys = mAddPhotoHelper.parseBCameraExtInfo(extInfo);
            if (keys != null) {
                int listIndex = -1;
                try {
                    listIndex = (int) keys[2];
                } catch (Exception e) {
                }
                if (listIndex >= 0 && listIndex < mGsonList.size()) {
                    mGsonList.set(listIndex, filePath);
                    updateMediaItem(filePath, listIndex);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Replaces the entry at the index with one built from the edited file path; empty paths and
     * out-of-range indexes are ignored.
     */
    public void updateMediaItem(String filePath, int listIndex) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (mediaItems == null) {
            return;
        }
        if (listIndex >= 0 && listIndex < mediaItems.size()) {
            mediaItems.set(listIndex, new MediaItem(filePath));
        }
    }

    /**
     * Returns null for an empty list or an out-of-range selection, so callers parsing it get null
     * file data.
     */
    private String getCurrentMediaPath() {
        return mediaItems == null || mediaItems.isEmpty() || mSelectedPosition < 0 || mSelectedPosition >= mediaItems.size()
                ? null : mediaItems.get(mSelectedPosition).gsonData;
    }

    /**
     * Handles every action bar button. Uploading items are refused first. Share actions pick the
     * video or image form, and only share actions set a tracker for the share log at the end.
     */
    @Override
    public void onVideoAction(int action) {
        if (isCurrentUploading()) {
            CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
            return;
        }
        String tracker = null;
        boolean videoTypeAction = false;
        MediaItem item = null;
        Activity activity;
        // In album review the current item decides video versus image and its own activity is
        // used. Otherwise the opened activity decides, through whether it has an item of type 1.
        if (albumReview) {
            item = mediaItems.get(mSelectedPosition);
            if (item == null) return;
            videoTypeAction = item.type == 1;
            activity = litClassMgr.findActivity(litClassId, item.actId);
        } else {
            videoTypeAction = Utils.getLitActiItem(litActivity.getItemList(), 1) != null;
            activity = litActivity;
        }

        LitClass litClass = litClassMgr.getLitClass(litClassId);
        String className = litClass != null ? litClass.getName() : "";
        String trackerStr = activity != null ? activity.getLogTrackInfo() : null;
        switch (action) {
            case 0:
                tracker = "Sns_Type_Wechat";
                if (videoTypeAction) {
                    BTEngine.singleton().getAgencySNS().sendActVideoMessage(className, "", getCurrentItem().cachedFile, Utils.getLitActiUrl(activity), 0, "activity");
                } else {
                    BTEngine.singleton().getAgencySNS().sendMessageToWX(className, "", getCurrentItem().cachedFile, "", 0, "activity");
                }
                break;
            case 1:
                tracker = "Sns_Type_Wechat_Quan";
                if (videoTypeAction) {
                    BTEngine.singleton().getAgencySNS().sendActVideoMessage(className, "", getCurrentItem().cachedFile, Utils.getLitActiUrl(activity), 1, "activity");
                } else {
                    BTEngine.singleton().getAgencySNS().sendMessageToWX(className, "", getCurrentItem().cachedFile, "", 1, "activity");
                }
                break;
            case 2:
                tracker = "Sns_Type_QQ";
                if (videoTypeAction) {
                    String title = getResources().getString(R.string.str_title_bar_title_litclass_addnew);
                    String path = getShareFilePath();
                    String summary = getResources().getString(R.string.str_share_qqzone_title_2);
                    BTEngine.singleton().getAgencySNS().shareToQQ(this, Utils.getLitActiUrl(activity), title, path, summary, false, null, "activity");
                } else {
                    BTEngine.singleton().getAgencySNS().shareToQQ(this, "", "", getCurrentItem().cachedFile, "", true, null, "activity");
                }
                break;
            // The QQ zone share always sends the activity link and photo URL, whatever the item
            // type.
            case 3:
                BTEngine.singleton().getAgencySNS().shareToQzone(this, "",
                        Utils.getLitActiUrl(activity), "", Utils.getLitActPhotoUrl(activity), null, false, "activity");
                tracker = "Sns_Type_QQ_Zone";
                break;
            // Shares directly when the Weibo state is 2; otherwise it first asks for
            // authorisation, and authSinaAndShare sends the image once that succeeds.
            case 4:
                tracker = "Sns_Type_Weibo";
                if (Utils.getSinaState() == 2) {
                    if (videoTypeAction) {
                        BTEngine.singleton().getAgencySNS().sendLitActiToSina(this, activity, getCurrentItem().cachedFile,
                                null, null, litClassId, "activity");
                    } else {
                        BTEngine.singleton().getAgencySNS().sendImageToSina(this, getCurrentItem().cachedFile, "activity", 0);
                    }
                } else {
                    authSinaAndShare(false, 0);
                }
                break;
            // Opens the baby list for a result; onActivityResult continues the timeline share
            // under code 186.
            case 11:
                tracker = "Sns_Type_Timeline";
                Intent intent = new Intent(this, ParentAstBabyList.class);
                intent.putExtra("from_activity_share", true);
                startActivityForResult(intent, 186);
                break;
            case 100:
                toggleLike();
                break;
            case 102:
                confirmDelete();
                break;
            // Parses file data on first use and caches it on the item. Element 1 and element 0 of
            // the URL array go to the video or photo editor, and a video is only edited when
            // Utils.isVideoDurationShort returns false.
            case 103:
                if (item != null) {
                    if (item.fileData == null) {
                        item.fileData = FileDataUtils.createFileData(mediaItems.get(mSelectedPosition).gsonData);
                    }
                    if (item.fileData != null) {
                        try {
                            String[] path = ImageUrlUtil.getFileUrl(((FileData) item.fileData));
                            if (path != null) {
                                if (videoTypeAction) {//编辑视频
                                    if (!Utils.isVideoDurationShort(this, ((FileData) item.fileData))) {
                                        mAddPhotoHelper.editVideoFromBCamera(litClassId, item.actId, item.itemId, path[1], path[0]);
                                    }
                                } else {
                                    mAddPhotoHelper.editPhotoFromBPModule(litClassId, item.actId, item.itemId, path[1], path[0], 0, 0, "timeline_edit");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                break;
            case 101:
                saveCurrent();
                break;
            // Both actions fetch the original file for the current item's file id and secret.
            case 104:
            case 105:
                if (item != null) {
                    if (item.fileData == null) {
                        item.fileData = FileDataUtils.createFileData(mediaItems.get(mSelectedPosition).gsonData);
                    }
                    if (item.fileData != null) {
                        try {
                            FileData data = (FileData) item.fileData;
                            mAddPhotoHelper.toOriginFile(data.getFid(), data.getSecret(), 0, 0, videoTypeAction);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }

        // Like, delete, edit, save and original-file actions leave tracker null, so only shares
        // are logged.
        if (!TextUtils.isEmpty(tracker)) {
            addShareLog(trackerStr, tracker);
        }
    }

    /**
     * On an auth state of 0 the current item's cached file is shared as an image; other states
     * send nothing.
     */
    private void authSinaAndShare(final boolean tipFail, final int shareType) {
        AgencySNS.OnSinaAuthListener l = new AgencySNS.OnSinaAuthListener() {
            @Override
            public void onAuth(int authState, String accessToken, String uid, String nickname) {
                if (authState == 0) {
                    AgencySNS agencySNS = BTEngine.singleton().getAgencySNS();
                    agencySNS.sendImageToSina(LitEditLargeViewActivity.this, getCurrentItem().cachedFile, "activity",
                            0);
                }
            }
        };
        BTEngine.singleton().getAgencySNS().authFromSina(this, tipFail, shareType, l);
    }

    /**
     * Uploading items cannot be favoured. Otherwise the favourite state of the current item
     * decides between like and unlike; the receivers report the reply.
     */
    private void toggleLike() {
        if (isCurrentUploading()) {
            CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
            return;
        }
        if (isFavorite()) {
            unlikeActivity();
        } else {
            likeActivity();
        }
    }

    /**
     * Sends the item id of the current page and the activity time of activityId as the select
     * time; both stay 0 when the item or time is missing.
     */
    private void likeActivity() {
        MediaItem item = mediaItems.get(mSelectedPosition);
        long itemId = 0, selectTime = 0;
        if (item != null) {
            itemId = item.itemId;
            Activity activity = litClassMgr.findActivity(litClassId, activityId);
            if (activity != null && activity.getActiTime() != null) {
                selectTime = activity.getActiTime();
            }
        }
        litClassMgr.requestLikeActivity(litClassId, activityId, itemId, selectTime);
    }

    private void unlikeActivity() {
        litClassMgr.requestUnLikeActivity(litClassId, activityId, getCurrentItemId());
    }

    /**
     * Returns 0 when the current entry is null.
     */
    private long getCurrentItemId() {
        MediaItem item = mediaItems.get(mSelectedPosition);
        return item != null ? item.itemId : 0;
    }

    /**
     * A local item counts as still uploading, so sharing and favouring are refused for it.
     */
    private boolean isCurrentUploading() {
        MediaItem item = mediaItems.get(mSelectedPosition);
        if (item == null) return false;
        return item.local;
    }

    /**
     * The prompt depends on the item type (type 0 or 1), and other types get an empty message.
     * mediaDeleted is set only when the confirmed delete request actually starts.
     */
    private void confirmDelete() {
        MediaItem item = mediaItems.get(mSelectedPosition);
        if (item == null) {
            return;
        }
        String text;
        if (item.type == 0) {
            text = CommonUI.getDeleteLitActPrompt(this, litClassId, activityId, 1);
        } else if (item.type == 1) {
            text = CommonUI.getDeleteLitActPrompt(this, litClassId, activityId, 2);
        } else {
            text = "";
        }
        String titile = getResources().getString(
                R.string.str_prompt);
        BTDialog.showCommonDialog(this, titile, text, R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        boolean deleted = deleteCurrent();
                        if (deleted) {
                            mediaDeleted = true;
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Needs a network connection; otherwise it shows an error and returns false. When the request
     * starts, a wait dialog is shown, which the delete and update receivers hide.
     */
    private boolean deleteCurrent() {
        MediaItem item = mediaItems.get(mSelectedPosition);
        if (item == null) {
            return false;
        }

        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showError(this, 200);
            return false;
        }
        FileData fileData = (FileData) getCurrentFileData();
        boolean deleted = deleteOrUpdatePhotoLitActivity(fileData, litClassId, item.actId);
        if (deleted) {
            showWaitDialog();
        }
        return deleted;
    }

    /**
     * A local item uses its source file path and a server item uses element 1 of its URL array;
     * otherwise it returns null.
     */
    private String getShareFilePath() {
        MediaItem item = mediaItems.get(mSelectedPosition);
        if (item == null) {
            return null;
        }

        String path = null;
        if (item.local) {
            LocalFileData localFileData = (LocalFileData) item.fileData;
            path = localFileData.getSrcFilePath();
        } else {
            String[] arr = ImageUrlUtil.getFileUrl((FileData) item.fileData);
            if (arr != null) {
                path = arr[1];
            }
        }
        return path;
    }

    /**
     * Type 1 items go through saveVideo and all others through savePhoto, with the item's local
     * flag telling the base class where the file is.
     */
    private void saveCurrent() {
        MediaItem item = mediaItems.get(mSelectedPosition);
        if (item == null) {
            return;
        }
        if (item.type == 1) {
            saveVideo(item.local, getCurrentFileData());
        } else {
            savePhoto(item.local, getCurrentFileData());
        }
    }

    /**
     * Replies are matched by message name. Only the list receiver also checks a request id, so the
     * like, delete and update receivers act on every such message.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/litclass/acti/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Requests sent elsewhere carry other ids; id 0 and foreign ids are ignored, and
                // only this screen's more-request resets the progress view.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }
                if (requestId == moreRequestId) {
                    setLoading(0);
                    if (isMessageOK(msg)) {
                        dataUpdated = true;
                        List<Activity> activities = ((ActivityListRes) msg.obj).getActivities();
                        onActivitiesLoaded(activities);
                    } else if (isMessageError(msg)) {
                        CommonUI.showError(LitEditLargeViewActivity.this, msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/acti/item/like/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    dataUpdated = true;
                    CommonUI.showTipInfo(LitEditLargeViewActivity.this, R.string.favorite_add);
                } else if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                    CommonUI.showError(LitEditLargeViewActivity.this, getErrorInfo(msg));
                } else {
                    CommonUI.showError(LitEditLargeViewActivity.this, msg.arg1);
                }
            }
        });
        registerMessageReceiver("/litclass/acti/item/like/del", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    dataUpdated = true;
                    CommonUI.showTipInfo(LitEditLargeViewActivity.this, R.string.favorite_remove);
                } else if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                    CommonUI.showError(LitEditLargeViewActivity.this, getErrorInfo(msg));
                } else {
                    CommonUI.showError(LitEditLargeViewActivity.this, msg.arg1);
                }
            }
        });
        // Hides the wait dialog shown by deleteCurrent, then either reloads around a neighbour in
        // album review or closes the screen with act_delete set.
        registerMessageReceiver("/litclass/acti/single/delete",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideWaitDialog();
                        if (BaseActivity.isMessageOK(msg)) {
                            if (albumReview) {
                                MediaItem nextItem = null;
                                // The neighbour is chosen before reloading: the previous item when
                                // the last one was deleted, otherwise the next. Reloading with its
                                // ids makes collectActivityItems select it again in the new list.
                                if (mSelectedPosition >= mediaItems.size() - 1) {
                                    nextItem = getPreviousItem();
                                } else {
                                    nextItem = getNextItem();
                                }

                                long actId = 0, itemId = 0;
                                if (nextItem != null) {
                                    actId = nextItem.actId;
                                    itemId = nextItem.itemId;
                                }
                                loadActivity(actId, itemId, favoriteOnly, false);
                                // Closes the screen when the delete removed the last item.
                                if (mediaItems.size() <= 0) {
                                    finishWithResult();
                                    return;
                                }
                                if (indicatorText != null) {
                                    String totalIndicator;
                                    // If the old selection is now past the end, the count shows
                                    // the last position, such as 4/4 instead of 5/4.
                                    if (mSelectedPosition >= mediaItems.size()) {
                                        totalIndicator = "" + mediaItems.size() + "/" + mediaItems.size();
                                    } else {
                                        totalIndicator = "" + (mSelectedPosition + 1) + "/" + mediaItems.size();
                                    }
                                    indicatorText.setText(totalIndicator);
                                }
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("act_delete", true);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        } else {
                            CommonUI.showError(LitEditLargeViewActivity.this, msg.arg1);
                        }
                    }
                });
        // An update follows either an edit or a delete that left the activity non-empty. It hides
        // the wait dialog, reloads the lists and places the selection.
        registerMessageReceiver("/litclass/acti/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideWaitDialog();
                        Bundle bundle = msg.getData();
                        if (BaseActivity.isMessageOK(msg)) {
                            if (albumReview) {
                                MediaItem productItem;
                                // After an edit the current item stays selected; after a delete
                                // the same neighbour rule as the delete receiver applies.
                                if (refreshPending) {
                                    productItem = mediaItems.get(mSelectedPosition);
                                } else if (mSelectedPosition >= mediaItems.size() - 1) {
                                    productItem = getPreviousItem();
                                } else {
                                    productItem = getNextItem();
                                }
                                long actId = 0, itemId = 0;
                                if (productItem != null) {
                                    actId = productItem.actId;
                                    itemId = productItem.itemId;
                                }
                                loadActivity(actId, itemId, favoriteOnly, false);
                                if (mediaItems.size() <= 0) {
                                    finishWithResult();
                                    return;
                                }
                                if (indicatorText != null) {
                                    String totalIndicator;
                                    if (mSelectedPosition >= mediaItems.size()) {
                                        totalIndicator = "" + mediaItems.size() + "/" + mediaItems.size();
                                    } else {
                                        totalIndicator = "" + (mSelectedPosition + 1) + "/" + mediaItems.size();
                                    }
                                    indicatorText.setText(totalIndicator);
                                }
                            } else {
                                // Outside album review the screen is rebuilt from the updated
                                // activity's type 0 items only. If the activity is missing, the
                                // exception is caught and itemList stays null.
                                long actid = bundle.getLong("actid", 0);
                                litActivity = litClassMgr.findActivity(litClassId, actid);
                                List<ActivityItem> itemList = null;
                                try {
                                    itemList = litActivity.getItemList();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                List<ActivityItem> visibleItem = null;
                                if (itemList != null) {
                                    for (int i = 0; i < itemList.size(); i++) {
                                        ActivityItem item = itemList.get(i);
                                        if (item == null) {
                                            continue;
                                        }
                                        if (item.getType() != null && item.getType() == 0) {
                                            if (visibleItem == null) {
                                                visibleItem = new ArrayList<>();
                                            }
                                            visibleItem.add(item);
                                        }
                                    }
                                }
                                if (visibleItem != null) {
                                    // The selection is clamped into the new list: index 5 with 3
                                    // items left becomes 2, and an empty-to-one case never goes
                                    // below 0.
                                    if (mSelectedPosition >= visibleItem.size()) {
                                        mSelectedPosition = visibleItem.size() - 1;
                                    }
                                    if (mSelectedPosition < 0) {
                                        mSelectedPosition = 0;
                                    }
                                    setMediaItems(visibleItem, litClassId);
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    if (indicatorText != null) {
                                        String totalIndicator = "" + (mSelectedPosition + 1) + "/" + mediaItems.size();
                                        indicatorText.setText(totalIndicator);
                                    }
                                } else {
                                    // No type 0 items are left, so the screen closes without a
                                    // result.
                                    finish();
                                }
                            }
                        }
                        // Cleared after every update reply, whether it succeeded or not, so the
                        // next reply uses the neighbour rule again.
                        refreshPending = false;
                    }
                });
    }

    /**
     * Needs a non-empty list. The index is clamped into range, so at index 0 the first item itself
     * is returned.
     */
    private MediaItem getPreviousItem() {
        int previousIndex = mSelectedPosition - 1;
        if (previousIndex >= 0 && previousIndex < mediaItems.size()) {
            return mediaItems.get(previousIndex);
        } else if (previousIndex < 0) {
            return mediaItems.get(0);
        } else if (previousIndex >= mediaItems.size()) {
            return mediaItems.get(mediaItems.size() - 1);
        }
        return null;
    }

    /**
     * Needs a non-empty list. The index is clamped into range, so on the last item that item
     * itself is returned.
     */
    private MediaItem getNextItem() {
        int nextIndex = mSelectedPosition + 1;
        if (nextIndex >= 0 && nextIndex < mediaItems.size()) {
            return mediaItems.get(nextIndex);
        } else if (nextIndex < 0) {
            return mediaItems.get(0);
        } else if (nextIndex >= mediaItems.size()) {
            return mediaItems.get(mediaItems.size() - 1);
        }
        return null;
    }

    /**
     * Local files are patched in place. Server items are submitted through the helper, and when it
     * accepts the edit the lists are reloaded around the current item.
     */
    @Override
    public void onEditPhoto(String filePath, String extInfo) {
        if (mViewLocaFile) {
            editPhoto(filePath, extInfo);
        } else {
            refreshPending = mAddPhotoHelper.editLitActivityFromBCamera(filePath, 0, 0, 0, extInfo, false);
            if (refreshPending) {
                MediaItem item = mediaItems.get(mSelectedPosition);
                long actId = 0, itemId = 0;
                if (item != null) {
                    actId = item.actId;
                    itemId = item.itemId;
                }
                loadActivity(actId, itemId, favoriteOnly, false);
            }

        }
    }

    /**
     * The trimmed video is submitted the same way as a photo edit, with the trim times passed on,
     * and the lists reload around the current item when the helper accepts it.
     */
    @Override
    public void onEditVideo(String filePath, int startTime, int endTime,
                            long totalTime, int size, String extInfo) {
        refreshPending = mAddPhotoHelper.editLitActivityFromBCamera(filePath, startTime, endTime, totalTime, extInfo, true);
        if (refreshPending) {
            MediaItem item = mediaItems.get(mSelectedPosition);
            long actId = 0, itemId = 0;
            if (item != null) {
                actId = item.actId;
                itemId = item.itemId;
            }
            loadActivity(actId, itemId, favoriteOnly, false);
        }
    }


    /**
     * An animation set reporting that it changes only the transformation matrix and not the view's
     * bounds; its children do not share the set's interpolator.
     */
    static class NoBoundsAnimationSet extends AnimationSet {
        NoBoundsAnimationSet() {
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

    /**
     * Translation that, like the set above, reports matrix-only changes; the hide animations use
     * it.
     */
    static class NoBoundsTranslateAnimation extends TranslateAnimation {
        public NoBoundsTranslateAnimation(int fromXType, float fromXValue, int toXType,
                                          float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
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

    /**
     * Consumes every key-up event, so the back key's release is not passed on after onKeyDown has
     * already finished the screen.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * Back goes through finishWithResult so the caller still gets the change and delete flags;
     * other keys use the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sina and Tencent callbacks get every result first so their authorisation and share flows can
     * finish, and then the screen's own request codes are handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        SsoHandler sinaSsoHandler = BTEngine.singleton().getAgencySNS().getSsoHandler();
        if (sinaSsoHandler != null) {
            sinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        Tencent mTencent = BTEngine.singleton().getAgencySNS().getTencent();
        if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
        long itemId = 0;
        // A returned file from code 136 is submitted as a rollback for the current item. When the
        // helper accepts it, the wait dialog stays until the update reply arrives.
        if (requestCode == 136) {
            if (data != null) {
                FileData fData = (FileData) data.getSerializableExtra("filedate");
                try {
                    MediaItem item = mediaItems.get(mSelectedPosition);
                    if (item != null) {
                        itemId = item.itemId;
                        refreshPending = mAddPhotoHelper.editLitActivityFromRollBack(fData, litClassId, activityId, itemId, false);
                        if (refreshPending) {
                            showWaitDialog();
                        }
                    }

                } catch (Exception e) {
                }

            }
        } else if (requestCode == 186) {
            // After a baby is chosen, the share recorder opens with its bid, the current item id,
            // the activity, and share type 2 for video or 1 otherwise.
            if (resultCode != RESULT_OK) {
                return;
            }
            long bid = 0;
            if (data != null) {
                bid = data.getLongExtra("bid", 0);
            }
            Intent intent = new Intent(this, AddShareRecorder.class);
            intent.putExtra("from_activity_share", true);
            intent.putExtra("bid", bid);
            intent.putExtra("from_lit_class", true);
            MediaItem item = null;
            Activity activity = null;
            boolean videoTypeAction = false;
            if (albumReview) {
                item = mediaItems.get(mSelectedPosition);
                if (item == null) return;
                videoTypeAction = item.type == 1;
                activity = litClassMgr.findActivity(litClassId, item.actId);
            } else {
                videoTypeAction = Utils.getLitActiItem(litActivity.getItemList(), 1) != null;
                activity = litActivity;
            }
            intent.putExtra("timeline_share_type", videoTypeAction ? 2 : 1);
            intent.putExtra("itemId", item != null ? item.itemId : 0);
            intent.putExtra("activity_content", activity);
            startActivityForResult(intent, 187);
        } else if (requestCode == 187) {
            if (resultCode != RESULT_OK) {
                return;
            }
        }
    }

    /**
     * Releases the Weibo handler set up in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BTEngine.singleton().getAgencySNS().releaseWbShareHandler(this);
    }

    /**
     * Fixed page name reported to the base activity.
     */
    @Override
    public String getPageName() {
        return "Album_Photo_Largeview";
    }

    /**
     * Returning false keeps the base class from running its own item setup, since setMediaItems
     * calls initItems after this screen's lists are built.
     */
    @Override
    protected boolean needInit() {
        return false;
    }
}
