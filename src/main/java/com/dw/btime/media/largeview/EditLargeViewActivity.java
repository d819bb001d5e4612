/*
 * Shows a full-screen pager of an album's photos and videos and lets the user share, favorite,
 * save, delete, edit or fetch the original of the current one, while a top bar, a description and
 * an "n/m" counter follow the selection. The list comes from the activity manager's cached
 * activities (favorites, a local-and-last-upload list, or one year and month): buildItemList
 * flattens them into ActivityItems, and setMediaItems or addActivityItems copy those into
 * mediaItems and the inherited gson list, both indexed by mSelectedPosition. Paging past the end
 * asks the cloud for more, and the reply arrives through the message receivers registered in
 * onRegisterMessageReceiver, which also handle favorite, delete, update and new-activity replies
 * by reloading the list. Action-bar taps arrive in onVideoAction, and finishWithResult builds the
 * result intent that reports whether data changed or media was deleted.
 */
package com.dw.btime.media.largeview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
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
import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommentActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.bravero.webser.activity.api.ActivityListRes;
import com.dw.btime.dto.activity.FirstTimeData;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.parentassist.ParentAstBabyList;
import com.dw.btime.util.BTActivityUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.TextViewEx;
import com.dw.btime.view.VideoActionBar;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditLargeViewActivity extends BaseLargeViewActivity implements Animation.AnimationListener, VideoActionBar.OnVideoActionBarClickListener {
    private View topBar;
    private TextView titleView;
    private TextViewEx descView;
    private View progressView;
    private VideoActionBar actionBar;
    /**
     * Captured when the activity object is created; several methods below call
     * BTEngine.singleton().getActivityMgr() again instead of using this field.
     */
    private ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
    /**
     * Loaded in onCreate and played only by toggleDescription when it hides the description; its
     * end listener refreshes the action bar.
     */
    private Animation descFadeAnim;
    /**
     * This and the next three sets are built lazily by initAnimations on the first show or hide,
     * and each reports to this activity's onAnimationEnd, which applies the final visibility.
     */
    private AnimationSet topShowAnim;
    private AnimationSet descShowAnim;
    private AnimationSet topHideAnim;
    private AnimationSet descHideAnim;
    /**
     * Intended state of the top bar and description; onAnimationEnd and onResume turn it into
     * visibility, and toggleDescription clears it when it fades the description out.
     */
    private boolean controlsShown = true;
    /**
     * True while an edit submitted through mAddPhotoHelper waits for the "/acti/update" reply;
     * that handler then keeps the same item selected instead of moving to a neighbour, and resets
     * the flag whatever the outcome.
     */
    private boolean editPending = false;
    /**
     * 3 while a request for more activities is running, with the progress view shown, and 0
     * otherwise; requestMoreActivity2 only sends when it is 0, so at most one request is
     * outstanding.
     */
    private int loadState;
    /**
     * Bit mask read from the intent, 7 when absent; buildItemList tests bits 1 and 2 of it to
     * decide which item types enter the list.
     */
    private int albumType = 0;
    /**
     * Set when a cloud list page or a favorite add or remove succeeds, and returned as
     * "data_updated" so the caller knows to refresh.
     */
    private boolean dataUpdated = false;
    /**
     * Last values computed by updateActionBarState for the activity of the current item.
     */
    private boolean allowDelete, allowFavor;
    /**
     * Filled together with mGsonList, entry for entry, so one index names the same media in both;
     * addActivityItems also appends to mFileItemList at the same time.
     */
    private List<MediaItem> mediaItems;
    /**
     * Activity the screen opened on; it follows the displayed activity in onPhotoChanged, after
     * deletes and updates, and on "/acti/new", and is used for favorites, delete prompts, playback
     * and the result intent.
     */
    private long actId = 0;
    /**
     * Together with month, -1 and -1 selects the local-and-last-upload list and disables cloud
     * paging in requestMoreActivity2.
     */
    private int year = 0;
    private int month = 0;
    /**
     * Used instead of the per-item lookup whenever albumReview is false; replaced with a fresh
     * lookup when an "/acti/update" reply arrives in that mode.
     */
    private Activity fixedActivity = null;
    /**
     * Activity whose description is showing; onPhotoChanged compares against it so the description
     * is only replaced when the pager crosses into another activity.
     */
    private long currentActId = 0;
    /**
     * Cleared by a drag and set by settling or idle; onScrollStateChanged reads it to tell a pull
     * past the last page from an ordinary page change.
     */
    private boolean scrolling = false;
    private boolean moreLoading = false;
    /**
     * Id returned by the latest cloud request; "/acti/get" replies that carry any other id are
     * ignored.
     */
    private int requestId = 0;
    /**
     * Elapsed-realtime stamp set by loadMoreActivities; handleActivityList re-requests after an
     * empty page only within 10 seconds of it.
     */
    private long lastRequestTime = 0;
    /**
     * True when browsing a whole album list with a per-item activity lookup, cloud paging and
     * comments; false when viewing the items of fixedActivity alone.
     */
    private boolean albumReview = false;
    /**
     * Passed as favorOnly to every reload so the list stays limited to favored items once opened
     * that way.
     */
    private boolean favorite = false;
    /**
     * Set only when a confirmed delete was actually sent, and returned as "media_delete".
     */
    private boolean mediaDeleted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The share handler set up here is released in onDestroy.
        BTEngine.singleton().getAgencySNS().initWbShareHandler(this);
        mNeedAlphaOut = true;
        actId = getIntent().getLongExtra("actId", 0);
        year = getIntent().getIntExtra("year", 0);
        month = getIntent().getIntExtra("month", 0);
        albumReview = getIntent().getBooleanExtra("album_review", false);
        albumType = getIntent().getIntExtra("album_type", 7);
        // Looked up once, before any reload; it may be null, and then updateActionBarState leaves
        // the action bar untouched outside album review.
        fixedActivity = activityMgr.findActivity(mBid, actId);
        favorite = getIntent().getBooleanExtra("is_fav", false);

        // The edit overlay lives in a ViewStub that this class inflates, and every top-bar view
        // below is looked up inside it.
        mEditView = ((ViewStub) findViewById(R.id.vs_edit)).inflate();
        topBar = mEditView.findViewById(R.id.top_bar);
        titleView = (TextView) topBar.findViewById(R.id.title);
        View btnBack = topBar.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        View btnMore = topBar.findViewById(R.id.btn_more);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDescription();
            }
        });
        // Local-file, picker and event modes are read-only, so the more button that toggles the
        // description is hidden there.
        if(isReadOnlyMode()){
            btnMore.setVisibility(View.GONE);
        }else{
            btnMore.setVisibility(View.VISIBLE);
        }
        View btnComment = topBar.findViewById(R.id.btn_comment);
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openComment();
            }
        });
        // Comments need an album item with its activity id, so the button only appears in album
        // review outside picker mode.
        if (albumReview && !mIsPicker) {
            btnComment.setVisibility(View.VISIBLE);
        } else {
            btnComment.setVisibility(View.GONE);
        }

        descView = (TextViewEx) mEditView.findViewById(R.id.acti_des);
        // Scrolling movement lets a long description scroll inside its box; setDescriptionText
        // scrolls back to the top for each new text.
        descView.setMovementMethod(ScrollingMovementMethod.getInstance());
        progressView = mEditView.findViewById(R.id.progress);

        // Starts idle with the progress view hidden, which also lets the first
        // requestMoreActivity2 call go through.
        setLoadState(0);
        descFadeAnim = AnimationUtils.loadAnimation(this, R.anim.timebar_translate_alpha_fade);
        descFadeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the fade the action bar is recomputed and shown for the current item.
                updateActionBarState();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        //show related activity
        reloadActivities(actId, itemId, favorite, true);
        // Must run after the reload, because buildItemList sets mSelectedPosition to the requested
        // item; selecting the third of ten items shows "3/10".
        String str = (mSelectedPosition + 1) + "/" + getAdapterCount();
        titleView.setText(str);
        changeIndicatorState(false);
    }

    @Override
    protected void onScrollStateChanged(int state){
        // Drag clears scrolling, settling sets it, and idle checks it before setting it again;
        // drag then idle on the last page (pulling past the end) loads more, while drag, settle,
        // idle (a real page change) does not.
        switch(state){
            case 0: // idle
                if(mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount() - 1 &&
                        !scrolling){
                    loadMoreActivities();
                }
                // Setting the flag at idle means a further idle without a fresh drag can't trigger
                // a second load.
                scrolling = true;
                break;
            case 1: // dragging
                scrolling = false;
                break;
            case 2: // settling
                scrolling = true;
                break;
            default:
                break;
        }
    }

    /**
     * Stops early when the manager reports nothing more on the cloud for this baby, year, month
     * and type, and stamps the time that bounds the retries in handleActivityList.
     */
    private void loadMoreActivities(){
        if(moreLoading){
            return;
        }
        if(!BTEngine.singleton().getActivityMgr().hasMoreActivityOnCloud(mBid, year, month, albumType)){
            return;
        }
        lastRequestTime = SystemClock.elapsedRealtime();
        requestMoreActivity2();
    }

    private void requestMoreActivity2(){
        // Only album review with a concrete year and month pages from the cloud; the -1 and -1
        // list is built purely from local data.
        if(!albumReview ||(year == -1 && month == -1)){
            return;
        }
        // The reply handler resets the state to 0, so calls made while a request is pending are
        // dropped rather than queued.
        if(loadState == 0){
            requestId = BTEngine.singleton().getActivityMgr().requestMoreActivity(mBid, "baby", year, month, albumType);
            setLoadState(3);
        }
    }

    /**
     * Local-file view, picker mode and event mode all count as read-only.
     */
    private boolean isReadOnlyMode(){
        return mViewLocaFile || mIsPicker || mIsEvent;
    }

    @Override
    protected void onImageViewLongClick(){
        super.onImageViewLongClick();
        // A long press toggles the description only in editable album review; elsewhere it just
        // does what the base class does.
        if(!isReadOnlyMode() && albumReview){
            toggleDescription();
        }
    }

    /**
     * Flattens a cloud page into items of type 0, type 1 or no type, stamping each with its
     * activity's id so later lookups by item find the right activity.
     */
    private void handleActivityList(List<Activity> activityList){
        List<ActivityItem> activityItems = new ArrayList<>();
        //convert activities to activity items
        if(activityList != null){
            for(Activity act : activityList){
                List<ActivityItem> items = act.getItemList();
                if(items != null){
                    for(ActivityItem actitem : items){
                        if(actitem != null && (actitem.getType() == null ||
                                actitem.getType() == 0 || actitem.getType() == 1)){
                            actitem.setActid(act.getActid());
                            activityItems.add(actitem);
                        }
                    }
                }
            }
        }

        // New items are appended and the pager moves one page forward onto the first of them: with
        // ten items at index 9 and four appended, the position becomes 10 and the title "11/14".
        if(activityItems.size() > 0){
            addActivityItems(activityItems, mBid);
            if(mAdapter != null){
                mAdapter.notifyDataSetChanged();
            }
            //refresh to next item
            if(mSelectedPosition < getAdapterCount()){
                mSelectedPosition ++;
            }
            mViewPager.setCurrentItem(mSelectedPosition);
            String str = (mSelectedPosition + 1) + "/" + getAdapterCount();
            titleView.setText(str);
        }else{
            // An empty page within 10 seconds of the first request is followed by another request
            // while the cloud still reports more, so empty months are skipped until something
            // arrives; after 10 seconds it stops. The reply handler has already reset loadState to
            // 0, which lets requestMoreActivity2 send.
            if(SystemClock.elapsedRealtime() - lastRequestTime < 10 * 1000){
                if(!BTEngine.singleton().getActivityMgr().hasMoreActivityOnCloud(mBid, year, month, albumType)){
                    return;
                }
                //continue request until got anything
                requestMoreActivity2();
            }
        }
    }

    /**
     * Replaces the whole list: mediaItems is new, while mGsonList is cleared in place so the same
     * list object is kept, and initItems then rebuilds the inherited page items from it.
     */
    private void setMediaItems(List<ActivityItem> items, long bid) {
        mediaItems = new ArrayList<>();
        if (mGsonList == null) {
            mGsonList = new ArrayList<>();
        } else {
            mGsonList.clear();
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                mediaItems.add(new MediaItem(ActivityMgr.isLocal(items.get(i)), items.get(i), bid));
                mGsonList.add(items.get(i).getData());
            }
        }
        initItems();
    }

    /**
     * Appends without clearing; baseCount is the current gson list size, so with 10 entries
     * already present the input item at position 0 gets index and key 10, position 1 gets 11, and
     * so on. Null items and items with empty data are skipped in all three lists at once, and a
     * null type counts as 0.
     */
    public void addActivityItems(List<ActivityItem> items, long bid) {
        if(mediaItems == null){
            mediaItems = new ArrayList<>();
        }
        if(mGsonList == null){
            mGsonList = new ArrayList<>();
        }
        int baseCount = mGsonList.size();
        if(items != null){
            for(int i = 0; i < items.size(); i++){
                if(items.get(i) != null && !TextUtils.isEmpty(items.get(i).getData())){
                    int type;
                    if(items.get(i).getType() != null){
                        type = items.get(i).getType();
                    }else{
                        type = 0;
                    }
                    FileItem item = new FileItem(type, i + baseCount, BaseItem.createKey(i + baseCount));
                    // Data starting with "http" is kept as a URL, anything else as gson data.
                    if(items.get(i).getData().startsWith("http")){
                        item.url = items.get(i).getData();
                    }else{
                        item.gsonData = items.get(i).getData();
                    }
                    if(mFileItemList == null){
                        mFileItemList = new ArrayList<>();
                    }
                    mFileItemList.add(item);
                    mediaItems.add(new MediaItem(ActivityMgr.isLocal(items.get(i)), items.get(i), bid));
                    mGsonList.add(items.get(i).getData());
                }
            }
        }
    }

    /**
     * Only state 3 shows the progress view; any other value hides it.
     */
    private void setLoadState(int state){
        loadState = state;
        if(state == 3){
            progressView.setVisibility(View.VISIBLE);
        }else{
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * In album review the activity is looked up from the current item, otherwise fixedActivity is
     * used; an out-of-range position, a null item or an unknown activity returns silently and
     * leaves the action bar as it was.
     */
    private void updateActionBarState(){
        Activity activity;
        if(albumReview){
            if(mediaItems == null || mSelectedPosition < 0 || mSelectedPosition >= mediaItems.size()){
                return;
            }
            MediaItem item = mediaItems.get(mSelectedPosition);
            if(item == null){
                return;
            }
            activity = activityMgr.findActivity(mBid, item.actId);
        }else{
            activity = fixedActivity;
        }
        if(activity == null){
            return;
        }
        // Delete and favor rights and the edit ban are all derived from the activity, so they
        // change as the pager crosses activities.
        allowDelete = isAllowActivityDel(activity);
        allowFavor = isAllowActivityFavor(activity);
        boolean forbidded = BTActivityUtils.isForbidActivityEdit(activity);
        updateActionBar(allowDelete, allowFavor, forbidded);
    }

    private void showDescription(Activity activity){
        // An empty description, a missing activity or picker mode clears the text and hides the
        // view with INVISIBLE, which keeps its space in the layout.
        if (activity == null || TextUtils.isEmpty(activity.getDes()) || mIsPicker) {
            descView.setText("");
            descView.setVisibility(View.INVISIBLE);
            return;
        }
        setDescriptionText(activity);
        // With controls hidden the new text is set but kept invisible, so paging while controls
        // are hidden doesn't bring the description back.
        if(controlsShown){
            descView.setVisibility(View.VISIBLE);
        }else{
            descView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Converts smiley codes in the trimmed description into spans; any exception from parsing is
     * logged and the view keeps its previous text.
     */
    private void setDescriptionText(Activity activity){
        try {
            descView.scrollTo(0, 0);
            SmileyParser parser = SmileyParser.getInstance();
            CharSequence text = parser.addSmileySpans(this, activity.getDes().trim(), false);
            descView.setText(text);
        }catch (StringIndexOutOfBoundsException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void updateActionBar(boolean allowDelete, boolean allowFavor, boolean isForbiddedEdit) {
        // The action bar is created once; the ownership flag passed to it comes from the baby
        // right at that moment (0 or 1 count as own) and is not recomputed later.
        if (actionBar == null) {
            BabyData immutableBaby = BTEngine.singleton().getBabyMgr().getBaby(mBid);
            int babyRight = Utils.getBabyRight(immutableBaby);
            boolean isOwnRight = babyRight == 1 || babyRight == 0;
            actionBar = new VideoActionBar(this, mRoot, isOwnRight);
            actionBar.setListener(this);
        }
        // Parses the current item's gson string into FileData; it can be null, and the size and
        // GIF checks below then treat it as unknown.
        FileData fileData = FileDataUtils.createFileData(getCurrentFilePath());
        boolean isVideo = isCurrentVideo();
        actionBar.setDeleteTvVisible(allowDelete);
        actionBar.setFavorBtnVisible(allowFavor);
        if(isVideo){
            actionBar.setEditTvVisible(false);
        }else{
            // On a mobile network the file size is shown, 0 when FileData or its size is missing;
            // on other networks it is hidden.
            if(BTNetWorkUtils.isMobileNetwork(this)){
                actionBar.showFileSize(true, fileData != null && fileData.getSize() != null ? fileData.getSize() : 0);
            }else{
                actionBar.showFileSize(false, 0);
            }
            // Editing a photo needs an activity that isn't barred from editing, delete rights and
            // a non-GIF file.
            actionBar.setEditTvVisible(!isForbiddedEdit && allowDelete && !FileDataUtils.isGIF(fileData));
        }
        // The original-file button needs delete rights and an original copy, and is told whether
        // the item is a video.
        actionBar.setOriginalTvVisible(allowDelete && hasOriginalFile(fileData), isVideo);

        if (allowFavor) {
            actionBar.setFavorBtnState(isFavorite());
        }
        actionBar.showActionBar();
    }

    /**
     * Combines the actId field with the current item's id, so it depends on actId having followed
     * the pager in onPhotoChanged.
     */
    private boolean isFavorite() {
        return (BTEngine.singleton().getActivityMgr().isFavor(mBid, actId, getCurrentItemId()));
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // Picker mode reports "ok" false; the small-list mode returns the possibly edited gson
        // list as "filename"; large-list mode clears the list kept in the engine config instead.
        if (mIsPicker) {
            intent.putExtra("ok", false);
        }else if(!mLarge){
            intent.putStringArrayListExtra("filename", mGsonList);
        }else{
            BTEngine.singleton().getConfig().setMediaGsonList(null);
        }
        // These extras are added in every mode, so callers can always read the update, delete and
        // activity id flags.
        intent.putExtra("large_list", mLarge);
        intent.putExtra("data_updated", dataUpdated);
        intent.putExtra("media_delete", mediaDeleted);
        intent.putExtra("actId", actId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns the stored time for the key, or the current time in milliseconds when the map is
     * null or lacks the key.
     */
    public static long getSelectingDate(HashMap<String, Long> selectingData, String key) {
        long date = System.currentTimeMillis();
        if (selectingData != null && selectingData.containsKey(key)) {
            date = selectingData.get(key);
        }
        return date;
    }

    private void reloadActivities(long actId, long itemId, boolean favorOnly, boolean resort){
        // Rebuilds from cached data; buildItemList also moves mSelectedPosition onto the requested
        // item when it is found.
        setMediaItems(buildItemList(actId, itemId, favorOnly), mBid);
        // The initial load passes true and lets the inherited doOnNext set up the pager; later
        // reloads only notify the existing adapter.
        if(resort){
            doOnNext();
        }else if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
        Activity activity;
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        activity = activityMgr.findActivity(mBid, actId);
        if(activity == null){
            // Queries the same source as buildItemList, so the fallback is the first activity of
            // the list just shown; if that list is empty, currentActId is left unchanged and the
            // description is hidden.
            List<Activity> activityList;
            if(favorOnly){
                activityList = activityMgr.getFavActivityList(mBid);
            }else{
                if(year == -1 && month == -1){
                    activityList = activityMgr.getLocalAndLastUploadActivityList(mBid, albumType);
                }else{
                    activityList = activityMgr.getActivityList(mBid, year, month, albumType);
                }
            }
            if(activityList != null && activityList.size() > 0){
                activity = activityList.get(0);
                if(activity.getActid() != null){
                    currentActId = activity.getActid();
                }
            }
        }else{
            currentActId = actId;
        }
        showDescription(activity);
    }

    /**
     * Besides returning the list, sets mSelectedPosition to the index of the requested item in the
     * returned list; if it isn't found, the position keeps its old value.
     */
    private List<ActivityItem> buildItemList(long actId, long itemId, boolean favOnly){
        List<Activity> activityList;
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        if(favOnly){
            activityList = activityMgr.getFavActivityList(mBid);
        }else{
            if(year == -1 && month == -1){
                activityList = activityMgr.getLocalAndLastUploadActivityList(mBid, albumType);
            }else{
                activityList = activityMgr.getActivityList(mBid, year, month, albumType);
            }
        }
        List<ActivityItem> itemList = new ArrayList<>();
        if(activityList != null){
            long acId;
            ActivityItem item = null;
            for(Activity activity : activityList){
                if(activity == null){
                    continue;
                }
                //not allowed for local activity in picker mode
                if (mIsPicker && ActivityMgr.isLocal(activity)) {
                    continue;
                }
                if(activity.getActid() != null){
                    acId = activity.getActid();
                }else{
                    acId = 0;
                }
                List<ActivityItem> items = activity.getItemList();
                if(items != null){
                    for(int i = 0; i < items.size(); i ++){
                        item = items.get(i);
                        long fileId = 0;
                        if(item.getItemid() != null){
                            fileId = item.getItemid();
                        }
                        //skip the non-favorites activity item
                        if(favOnly && !activityMgr.isFavor(mBid, acId, fileId)){
                            continue;
                        }
                        //not allowed for local activity item in picker mode
                        if (mIsPicker && ActivityMgr.isLocal(item)) {
                            continue;
                        }
                        int type;
                        if(item.getType() == null){
                            type = 0;
                        }else{
                            type = item.getType();
                        }
                        //album type bit 1 selects photos (type 0), bit 2 selects videos (type 1)
                        if(((albumType & 1) == 1 && type == 0) ||
                                ((albumType & 2) == 2 && type == 1)){
                            if(acId == actId){
                                if(itemId > 0){
                                    if(item.getItemid() != null && item.getItemid() == itemId){
                                        mSelectedPosition = itemList.size();
                                    }
                                }else{
                                    //a non-positive item id holds the negated index inside the activity
                                    if(i == -itemId){
                                        mSelectedPosition = itemList.size();
                                    }
                                }
                            }
                            // Each item carries its activity id so later per-item lookups and
                            // favorites find the right activity.
                            item.setActid(acId);
                            itemList.add(item);
                        }
                    }
                }
            }
        }
        return itemList;
    }

    @Override
    protected void onPhotoChanged(int position) {
        // The counter is updated even in local-file view, before the early returns.
        String str = (mSelectedPosition + 1) + "/" + getAdapterCount();
        titleView.setText(str);
        if(mViewLocaFile){
            return;
        }
        if(mediaItems == null || mediaItems.isEmpty() || mediaItems.size() <= position){
            return;
        }
        MediaItem item = mediaItems.get(position);
        // Staying inside the same activity changes nothing else, so the description isn't reset or
        // scrolled back while paging through one activity.
        if(item == null || currentActId == item.actId){
            return;
        }
        currentActId = item.actId;
        Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mBid, item.actId);
        showDescription(activity);
        if(activity != null && activity.getActid() != null){
            // actId follows the displayed activity, so favorites, delete prompts, playback and the
            // result intent use it.
            actId = activity.getActid();
        }
    }

    @Override
    protected void onImageViewClick() {
        // A single tap toggles the top bar and description with the slide-and-fade animations.
        if (controlsShown) {
            hideControls();
        } else {
            showControls();
        }
    }

    @Override
    protected void onVideoClick() {
        FileItem curItem = null;
        try {
            // mFileItemList is indexed by mSelectedPosition; an out-of-range position is logged
            // and nothing plays.
            curItem = mFileItemList.get(mSelectedPosition);
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }
        if(curItem != null){
            playItemVideo(curItem);
        }
    }

    private void playItemVideo(FileItem fileItem){
        // Only video items whose file data has been parsed are played, using the actId field and
        // baby id.
        if(fileItem.isVideo && fileItem.fileData != null){
            playVideo(this.actId, this.mBid, fileItem.local, fileItem.fileData, false, false, true);
        }
    }

    private void hideControls() {
        // The flag is set first so onAnimationEnd applies the hidden state; pending animations are
        // cleared, and only views that are visible now are animated out.
        controlsShown = false;
        initAnimations();
        topBar.clearAnimation();
        descView.clearAnimation();
        if (isViewVisible(topBar)) {
            topBar.startAnimation(topHideAnim);
        }
        if (isViewVisible(descView)) {
            descView.startAnimation(descHideAnim);
        }
    }

    private void showControls() {
        controlsShown = true;
        initAnimations();
        topBar.clearAnimation();
        descView.clearAnimation();
        // Views already visible are left alone, and the description only animates in when it has
        // text.
        if (!isViewVisible(topBar)) {
            topBar.startAnimation(topShowAnim);
        }
        if (!isViewVisible(descView) && !TextUtils.isEmpty(descView.getText().toString())) {
            descView.startAnimation(descShowAnim);
        }
    }

    /**
     * Show sets fade in and slide from one own height away (top from above at -1, description from
     * below at +1) into place; hide sets reverse that motion. All last 200 ms with an accelerating
     * curve and call back into this activity.
     */
    private void initAnimations() {
        if (topShowAnim == null) {
            topShowAnim = new TransformAnimationSet();
            topShowAnim.setInterpolator(new AccelerateInterpolator());
            Animation anim = new AlphaAnimation(0, 1);
            topShowAnim.addAnimation(anim);
            anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0);
            topShowAnim.addAnimation(anim);
            topShowAnim.setDuration(200);
            topShowAnim.setAnimationListener(this);
        }
        if (descShowAnim == null) {
            descShowAnim = new TransformAnimationSet();
            descShowAnim.setInterpolator(new AccelerateInterpolator());
            Animation anim = new AlphaAnimation(0, 1);
            descShowAnim.addAnimation(anim);
            anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
            descShowAnim.addAnimation(anim);
            descShowAnim.setDuration(200);
            descShowAnim.setAnimationListener(this);
        }
        if (topHideAnim == null) {
            topHideAnim = new TransformAnimationSet();
            topHideAnim.setInterpolator(new AccelerateInterpolator());
            Animation anim = new AlphaAnimation(1, 0);
            topHideAnim.addAnimation(anim);
            anim = new TransformTranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f);
            topHideAnim.addAnimation(anim);
            topHideAnim.setDuration(200);
            topHideAnim.setAnimationListener(this);
        }
        if (descHideAnim == null) {
            descHideAnim = new TransformAnimationSet();
            descHideAnim.setInterpolator(new AccelerateInterpolator());
            Animation anim = new AlphaAnimation(1, 0);
            descHideAnim.addAnimation(anim);
            anim = new TransformTranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f);
            descHideAnim.addAnimation(anim);
            descHideAnim.setDuration(200);
            descHideAnim.setAnimationListener(this);
        }
    }

    /**
     * View animations don't change visibility, so the end state is set here: shown keeps an empty
     * description invisible, hidden makes both views invisible.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (controlsShown) {
            topBar.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(descView.getText().toString())) {
                descView.setVisibility(View.VISIBLE);
            } else {
                descView.setVisibility(View.INVISIBLE);
            }
        } else {
            topBar.setVisibility(View.INVISIBLE);
            descView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes through finishWithResult so the caller always gets the result extras.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes every key-up, so none reaches the base class.
        return true;
    }

    @Override
    protected boolean needInit() {
        return false;
    }

    /**
     * A null view counts as not visible.
     */
    private static boolean isViewVisible(View v) {
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /**
     * Type 1 is the video type; reads mediaItems at mSelectedPosition without a range check, so
     * callers rely on a valid position.
     */
    private boolean isCurrentVideo() {
        MediaItem item = mediaItems.get(mSelectedPosition);
        return item != null && item.type == 1;
    }

    private void toggleDescription() {
        if (descView != null) {
            // Hiding clears controlsShown, plays the fade and sets INVISIBLE at once; the fade's
            // end refreshes the action bar. When the description is already hidden, only the
            // action bar is recomputed and shown.
            if (isViewVisible(descView)) {
                controlsShown = false;
                descView.clearAnimation();
                descView.startAnimation(descFadeAnim);
                descView.setVisibility(View.INVISIBLE);
            } else {
                updateActionBarState();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the remembered control state on return, for example after the comment or
        // share screens.
        if (controlsShown) {
            topBar.setVisibility(View.VISIBLE);
        } else {
            topBar.setVisibility(View.INVISIBLE);
            descView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void alphaSlideOut() {
        // Leaves through finishWithResult so the result is set, then swaps the default exit for
        // the slide-out animation.
        finishWithResult();
        overridePendingTransition(0, R.anim.photo_gallery_slide_out);
    }

    @Override
    public String getPageName() {
        return "Album_Photo_Largeview";
    }

    /**
     * Both helper classes report that they move and fade the view through the transformation
     * matrix only, without changing its bounds; the set is built with shareInterpolator false.
     */
    static class TransformAnimationSet extends AnimationSet{
        TransformAnimationSet(){
            super(false);
        }

        @Override
        public boolean willChangeBounds(){
            return false;
        }

        @Override
        public boolean willChangeTransformationMatrix(){
            return true;
        }
    }

    static class TransformTranslateAnimation extends TranslateAnimation{

        TransformTranslateAnimation(int fromXType, float fromXValue, int toXType,
                                    float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
            super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
        }

        @Override
        public boolean willChangeBounds(){
            return false;
        }

        @Override
        public boolean willChangeTransformationMatrix(){
            return true;
        }
    }

    private void openComment() {
        // Needs a valid current item; the comment screen opens for that item's activity and is
        // marked as coming from the album.
        if (mediaItems == null || mSelectedPosition < 0 || mSelectedPosition >= mediaItems.size()) {
            return;
        }
        MediaItem item = mediaItems.get(mSelectedPosition);
        if(item == null){
            return;
        }

        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("bid", mBid);
        intent.putExtra("actId", item.actId);
        intent.putExtra("from_album", true);
        startActivity(intent);
    }

    /**
     * The edited item's index is element 2 of the ids parsed from the extra info; a parse failure
     * or an index outside mGsonList leaves everything unchanged.
     */
    protected void editPhoto(String filePath, String gsonStr){
        if(mGsonList == null){
            return;
        }
        long[] ids = mAddPhotoHelper.parseBCameraExtInfo(gsonStr);
        //we need to get the edit item's index to update the path
        int index = -1;
        if (ids != null) {
            try {
                index = (int) ids[2];
            }catch (Exception e){
                e.printStackTrace();
            }
            if (index >= 0 && index < mGsonList.size()) {
                // The gson entry and media item are both replaced at the same index so the two
                // lists stay aligned before the adapter redraws.
                mGsonList.set(index, filePath);
                updateMediaItem(filePath, index);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * An empty string, a missing list or an out-of-range index is ignored.
     */
    public void updateMediaItem(String gsonData, int index){
        if(TextUtils.isEmpty(gsonData) || mediaItems == null){
            return;
        }
        if(index < 0 || index >= mediaItems.size()){
            return;
        }
        mediaItems.set(index, new MediaItem(gsonData));
    }

    /**
     * Returns the current item's gson string, which callers parse into FileData, or null when the
     * position is outside the list.
     */
    private String getCurrentFilePath(){
        if(mediaItems != null && !mediaItems.isEmpty() &&
                mSelectedPosition >= 0 && mSelectedPosition < mediaItems.size()){
            return mediaItems.get(mSelectedPosition).gsonData;
        }
        return null;
    }

    @Override
    public void onVideoAction(int action) {
        /*
         * not allowed for edit when files are uploading in album mode
         */
        if (isCurrentLocal()) {
            CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
            return;
        }

        MediaItem currentItem = null;
        boolean isVideo;
        Activity activity;
        if(albumReview) {
            currentItem = mediaItems.get(mSelectedPosition);
            if (currentItem == null) {
                return;
            }
            isVideo = currentItem.type == 1;
            activity = activityMgr.findActivity(mBid, currentItem.actId);
        }else{
            // Outside album review the item is a video when fixedActivity holds any item of type
            // 1.
            isVideo = Utils.getActiItem(fixedActivity.getItemList(), 1) != null;
            activity = fixedActivity;
        }

        if(activity == null){
            return;
        }
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(mBid);
        boolean isPregnancy = false;
        //share title is the baby's nickname
        String title = "";
        if (baby != null) {
            isPregnancy = Utils.isPregnancy(baby);
            if(!isPregnancy) {
                title = baby.getNickName() + this.getResources().getString(R.string.str_title_bar_title_addnew1);
            }
        }
        //share des is the remark in activity
        String desTemp = "";

        // A growth record's text replaces the activity description; otherwise the description is
        // used, wrapped together with the FirstTimeData text when a type 7 item is present.
        GrowthData growthData = Utils.isSt(activity);
        if (growthData != null) {
            desTemp = Utils.getGrowthDes(this, growthData);
        }else{
            ActivityItem item = Utils.getActiItem(activity.getItemList(), 7);
            if (!TextUtils.isEmpty(activity.getDes())) {
                desTemp = activity.getDes();
            }
            if (item != null) {
                String ftJson = item.getData();
                Gson gson = GsonUtil.createGson();
                if (!TextUtils.isEmpty(ftJson)) {
                    FirstTimeData ft = gson.fromJson(ftJson, FirstTimeData.class);
                    if(ft != null){
                        desTemp = getString(R.string.str_share_ft_content, ft.getDes(), desTemp);
                    }
                }
            }
        }

        String tag = "";
        if (Utils.isPregnancy(baby)) {
            // The tag is a pregnancy-time string or an age-at-activity string built from the
            // activity time, formatted and followed by a space.
            tag = Utils.getPregTimeString(this, baby != null ? baby.getBID() : 0, activity.getActiTime());
        } else {
            if (baby != null) {
                tag = BTShareUtils.getShareTag(this, baby.getBirthday(), activity.getActiTime());
            }
        }
        if (!TextUtils.isEmpty(tag)) {
            if (Utils.isPregnancy(baby)) {
                tag = this.getResources().getString(R.string.str_share_tag1, tag) + " ";
            } else {
                tag = this.getResources().getString(R.string.str_share_tag, tag) + " ";
            }
        }
        // Falls back first to the nickname title, then to a fixed string that depends on
        // pregnancy.
        String des = tag + desTemp;
        if (TextUtils.isEmpty(des)) {
            des = title;
        }
        if (TextUtils.isEmpty(des)) {
            if (Utils.isPregnancy(baby)) {
                des = this.getResources().getString(R.string.str_share_sina_title_3);
            } else {
                des = this.getString(R.string.str_share_sina_title_1);
            }
        }
        // shareKey is the activity's log tracking info; snsType is set only by share cases, so the
        // non-share actions 100 to 105 write no share log.
        String shareKey = activity.getLogTrackInfo();
        String snsType = "";

        switch (action) {
            // Cases 0 and 1 send the same media with last argument 0 or 1; case 0 replaces the
            // title with a fixed string for a pregnancy, case 1 always uses the nickname title.
            case 0: {
                snsType = "Sns_Type_Wechat";
                if (isVideo) {
                    String title1 = "";
                    if (Utils.isPregnancy(baby)) {
                        title1 = this.getResources().getString(R.string.str_share_sina_title_3);
                    } else {
                        title1 = title;
                    }
                    BTEngine.singleton().getAgencySNS().sendActVideoMessage(title1, des.toString(),
                            getCurrentItem().cachedFile, Utils.getActiUrl(activity), 0, "activity");
                } else {
                    String title1 = "";
                    if (Utils.isPregnancy(baby)) {
                        title1 = this.getResources().getString(R.string.str_share_sina_title_3);
                    } else {
                        title1 = title;
                    }
                    BTEngine.singleton().getAgencySNS().sendMessageToWX(title1, "", getCurrentItem().cachedFile,
                            "", 0, "activity");
                }
                break;
            }
            case 1: {
                snsType = "Sns_Type_Wechat_Quan";
                if (isVideo) {
                    BTEngine.singleton().getAgencySNS().sendActVideoMessage(title, des.toString(),
                            getCurrentItem().cachedFile, Utils.getActiUrl(activity), 1, "activity");
                } else {
                    BTEngine.singleton().getAgencySNS().sendMessageToWX(title, "", getCurrentItem().cachedFile,
                            "", 1, "activity");
                }
                break;
            }
            case 4: {
                snsType = "Sns_Type_Weibo";
                // Sina state 2 shares at once; any other state starts authorization first, and
                // authSinaAndShare sends the image after success.
                if (Utils.getSinaState() == 2) {
                    if (isVideo) {
                        BTEngine.singleton().getAgencySNS().sendActiToSina(this, activity, getCurrentItem().cachedFile, null, null, mBid, "activity");
                    } else {
                        BTEngine.singleton().getAgencySNS().sendImageToSina(this, getCurrentItem().cachedFile, "activity", mBid);
                    }
                } else {
                    authSinaAndShare(false, 0);
                }
                break;
            }
            case 2: {
                snsType = "Sns_Type_QQ";
                if (isVideo) {
                    // Videos are shared as a link with text and an image path from
                    // getCurrentShareImagePath; photos as the cached image only.
                    BTEngine.singleton().getAgencySNS().shareToQQ(this, Utils.getActiUrl(activity), title, getCurrentShareImagePath(),
                            des.toString(), false, null, "activity");
                } else {
                    BTEngine.singleton().getAgencySNS().shareToQQ(this, "", "", getCurrentItem().cachedFile, "",
                            true, null, "activity");
                }
                break;
            }
            case 3: {
                snsType = "Sns_Type_QQ_Zone";
                BTEngine.singleton().getAgencySNS().shareToQzone(this, title, Utils.getActiUrl(activity),
                        des.toString(), Utils.getActPhotoUrl(activity), null, false, "activity");
                break;
            }
            case 11: {
                snsType = "Sns_Type_Timeline";
                // Picks a baby first; the choice comes back as request 186 in onActivityResult,
                // which goes on to the share editor.
                Intent intent = new Intent(this, ParentAstBabyList.class);
                intent.putExtra("from_activity_share", true);
                startActivityForResult(intent, 186);
                break;
            }
            case 100:
                toggleFavorite();
                break;
            case 101:
                saveCurrentMedia();
                break;
            case 102:
                confirmDelete();
                break;
            case 103:
                // currentItem is only set in album review, so editing and original-file fetches do
                // nothing outside it.
                if(currentItem == null){
                    break;
                }
                // File data is parsed lazily from the item's gson string and cached on the item
                // for later calls.
                if (currentItem.fileData == null && mediaItems != null &&
                        mSelectedPosition >= 0 && mSelectedPosition < mediaItems.size()) {
                    currentItem.fileData = FileDataUtils.createFileData(mediaItems.get(mSelectedPosition).gsonData);
                }
                if (currentItem.fileData != null) {
                    try {
                        String[] urls = ImageUrlUtil.getFileUrl((FileData) currentItem.fileData);
                        if (urls != null) {
                            if (isVideo) {
                                // Videos that are too short are not sent to editing.
                                if (!Utils.isVideoDurationShort(this, (FileData) currentItem.fileData)) {
                                    mAddPhotoHelper.editVideoFromBCamera(mBid, currentItem.actId, currentItem.itemId, urls[1], urls[0]);
                                }
                            } else {
                                // The last argument tags the edit with its entry point: timeline,
                                // community, or none.
                                if(mFromTimeLine) {
                                    mAddPhotoHelper.editPhotoFromBPModule(mBid, currentItem.actId, currentItem.itemId,
                                            null, GsonUtil.createGson().toJson(currentItem.fileData), 0, 0, "timeline_edit");
                                }else if(mFromCommunity) {
                                    mAddPhotoHelper.editPhotoFromBPModule(mBid, currentItem.actId, currentItem.itemId,
                                            null, GsonUtil.createGson().toJson(currentItem.fileData), 0, 0, "community_edit");
                                }else {
                                    mAddPhotoHelper.editPhotoFromBPModule(mBid, currentItem.actId, currentItem.itemId,
                                            null, GsonUtil.createGson().toJson(currentItem.fileData), 0, 0);
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case 104:
                if(currentItem == null){
                    break;
                }
                if (currentItem.fileData == null && mediaItems != null && mSelectedPosition >= 0 && mSelectedPosition < mediaItems.size()) {
                    currentItem.fileData = FileDataUtils.createFileData(mediaItems.get(mSelectedPosition).gsonData);
                }
                if (currentItem.fileData != null) {
                    try {
                        FileData fileData = (FileData) currentItem.fileData;
                        // Cases 104 and 105 do the same thing: request the original file by fid
                        // and secret.
                        mAddPhotoHelper.toOriginFile(fileData.getFid(), fileData.getSecret(), 0, 0, isVideo);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case 105:
                if(currentItem == null){
                    break;
                }
                if (currentItem.fileData == null && mediaItems != null && mSelectedPosition >= 0 && mSelectedPosition < mediaItems.size()) {
                    currentItem.fileData = FileDataUtils.createFileData(mediaItems.get(mSelectedPosition).gsonData);
                }
                if (currentItem.fileData != null) {
                    try {
                        FileData fileData = (FileData) currentItem.fileData;
                        mAddPhotoHelper.toOriginFile(fileData.getFid(), fileData.getSecret(), 0, 0, isVideo);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(snsType)) {
            addShareLog(shareKey, snsType);
        }
    }

    private void authSinaAndShare(boolean removeWeiboToken, int requestCode) {
        // On success (flag 0) only the cached image is sent, even when the current item is a
        // video.
        BTEngine.singleton().getAgencySNS().authFromSina(this, removeWeiboToken, requestCode, new AgencySNS.OnSinaAuthListener() {
            @Override
            public void onAuth(int flag, String accessToken, String expiresIn, String uid) {
                if (flag == 0) {
                    BTEngine.singleton().getAgencySNS().sendImageToSina(
                            EditLargeViewActivity.this, getCurrentItem().cachedFile, "activity", mBid);
                }
            }
        });
    }

    private void toggleFavorite(){
        /*
         * not allowed for favor when files are uploading in album mode
         */
        if (isCurrentLocal()) {
            CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
            return;
        }

        if (isFavorite()) {
            removeFavorite();
        } else {
            addFavorite();
        }
    }

    private void addFavorite() {
        // The favor call gets the actId field, the current item id and the activity time in
        // milliseconds, 0 when the activity or its time is unknown.
        long baseActId = actId;
        long baseTime = 0;
        MediaItem item = mediaItems.get(mSelectedPosition);
        long itemId = 0;
        if (item != null) {
            itemId = item.itemId;
            Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mBid, baseActId);
            if (activity != null && activity.getActiTime() != null) {
                baseTime = activity.getActiTime().getTime();
            }
        }
        BTEngine.singleton().getActivityMgr().addFavorFiles(mBid, baseActId, itemId, baseTime);
    }

    private void removeFavorite() {
        // Removes using the same actId and item id pair that isFavorite checks.
        BTEngine.singleton().getActivityMgr().deleteFavorFiles(mBid, actId, getCurrentItemId());
    }

    private long getCurrentItemId() {
        // 0 when the current entry is null.
        long itemId = 0;
        MediaItem item = mediaItems.get(mSelectedPosition);
        if (item != null) {
            itemId = item.itemId;
        }
        return itemId;
    }

    private boolean isCurrentLocal() {
        MediaItem item = mediaItems.get(mSelectedPosition);
        return item != null && item.local;
    }

    private void confirmDelete() {
        String deleteTip = "";
        // Type 0 asks for prompt kind 1 and type 1 for kind 2; any other type leaves the prompt
        // empty.
        MediaItem item = mediaItems.get(mSelectedPosition);
        if (item == null) {
            return;
        }
        if (item.type == 0) {
            deleteTip = CommonUI.getDeleteActPrompt(this, mBid, actId, 1);
        } else if (item.type == 1) {
            deleteTip = CommonUI.getDeleteActPrompt(this, mBid, actId, 2);
        }

        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), deleteTip,
                R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // mediaDeleted is set only when the delete request was actually sent.
                        if(deleteCurrent()) {
                            mediaDeleted = true;
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private boolean deleteCurrent() {
        MediaItem item = mediaItems.get(mSelectedPosition);
        if (item == null) {
            return false;
        }
        // Without a network, error 200 is shown and nothing is sent.
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showError(this, 200);
            return false;
        }

        // On success the wait dialog stays up until the "/acti/del/single" or "/acti/update"
        // handler hides it.
        if (deleteOrUpdatePhotoActivity((FileData) getCurrentFileData(), mBid, item.actId, mFromMsg)) {
            showWaitDialog();
            return true;
        }
        return false;
    }

    private String getCurrentShareImagePath() {
        MediaItem item = mediaItems.get(mSelectedPosition);
        if (item == null)
            return null;

        // A local item shares its source file path; a remote one shares the cached file, or else
        // element 1 of the fit-in URLs at size 0 by 0.
        if (item.local) {
            if (item.fileData == null)
                item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
            return item.fileData != null ? ((LocalFileData) item.fileData).getSrcFilePath() : null;
        } else {
            FileItem fileItem = getCurrentItem();
            String curImg = null;
            if (fileItem != null) {
                curImg = fileItem.cachedFile;
            }
            if (TextUtils.isEmpty(curImg)) {
                if (item.fileData == null)
                    item.fileData = FileDataUtils.createFileData(item.gsonData);
                String media[] = ImageUrlUtil.getFitinImageUrl((FileData) item.fileData, 0, 0, true);
                if (media == null)
                    return null;
                curImg = media[1];
            }
            return curImg;
        }
    }

    private void saveCurrentMedia() {
        MediaItem item = mediaItems.get(mSelectedPosition);
        if (item == null)
            return;
        // Logs the download event with the page name, then saves by type, local flag and current
        // file data.
        if (item.type == 1) {
            AliAnalytics.logTimeLineV3(getPageName(), "Download_Video", null, null);
            saveVideo(item.local, getCurrentFileData());
        } else {
            AliAnalytics.logTimeLineV3(getPageName(), "Download_Photo", null, null);
            savePhoto(item.local, getCurrentFileData());
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/acti/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int reqId = data.getInt("requestId", 0);
                // Request id 0 and ids other than the latest are ignored, so an old reply can't
                // change state.
                if (reqId == 0) {
                    return;
                }
                if (reqId == requestId) {
                    // The load state is reset before handling so handleActivityList can send a
                    // follow-up request.
                    setLoadState(0);
                    if (BaseActivity.isMessageOK(msg)) {
                        dataUpdated = true;
                        ActivityListRes res = (ActivityListRes)msg.obj;
                        List<Activity> items = res.getList();
                        handleActivityList(items);
                    } else if (BaseActivity.isMessageError(msg)) {
                        CommonUI.showError(EditLargeViewActivity.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/acti/item/like/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    dataUpdated = true;
                    CommonUI.showTipInfo(EditLargeViewActivity.this, R.string.favorite_add);
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(EditLargeViewActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(EditLargeViewActivity.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/acti/item/like/del", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {

                if (BaseActivity.isMessageOK(msg)) {
                    dataUpdated = true;
                    CommonUI.showTipInfo(EditLargeViewActivity.this, R.string.favorite_remove);
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(EditLargeViewActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(EditLargeViewActivity.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {

                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    if(albumReview) {
                        MediaItem nextItem;
                        // The neighbour to keep selected is the previous item when the last one
                        // was deleted, otherwise the next: with five items, deleting index 4
                        // targets index 3, deleting index 2 targets the item that moves into index
                        // 2 after reload.
                        if (mSelectedPosition >= mediaItems.size() - 1) {
                            nextItem = getPreviousItem();
                        } else {
                            nextItem = getNextItem();
                        }
                        long newActId = 0;
                        long newItemId = 0;
                        if (nextItem != null) {
                            newActId = nextItem.actId;
                            newItemId = nextItem.itemId;
                        }
                        // The reload picks that neighbour by its activity and item ids, and actId
                        // then takes the activity whose description is shown.
                        reloadActivities(newActId, newItemId, favorite, false);
                        actId = currentActId;
                        // An empty list after the delete closes the screen with the result extras.
                        if (mediaItems.size() <= 0) {
                            finishWithResult();
                            return;
                        }
                        if (titleView != null) {
                            String str;
                            // A selection left past the end is shown as the last item, for example
                            // "4/4".
                            if(mSelectedPosition >= mediaItems.size()){
                                str = mediaItems.size() + "/" + mediaItems.size();
                            }else {
                                str = (mSelectedPosition + 1) + "/" + mediaItems.size();
                            }
                            titleView.setText(str);
                        }
                    }else{
                        // Outside album review the deleted item's activity is the whole view, so
                        // the screen closes with "act_delete".
                        Intent intent = new Intent();
                        intent.putExtra("act_delete", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    CommonUI.showError(EditLargeViewActivity.this, msg.arg1);
                }
            }
        });

        registerMessageReceiver("/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle bundle = msg.getData();
                if (BaseActivity.isMessageOK(msg)) {
                    if(albumReview) {
                        MediaItem nextItem;
                        // After an edit the same item stays selected; after a delete reported as
                        // an update, the neighbour is chosen as in the delete handler.
                        if (editPending) {
                            nextItem = mediaItems.get(mSelectedPosition);
                        } else if (mSelectedPosition >= mediaItems.size() - 1) {
                            nextItem = getPreviousItem();
                        } else {
                            nextItem = getNextItem();
                        }
                        long newActId = 0;
                        long newItemId = 0;
                        if (nextItem != null) {
                            newActId = nextItem.actId;
                            newItemId = nextItem.itemId;
                        }
                        reloadActivities(newActId, newItemId, favorite, false);
                        actId = currentActId;
                        if (mediaItems.size() <= 0) {
                            finishWithResult();
                            return;
                        }
                        if (titleView != null) {
                            String str;
                            if(mSelectedPosition >= mediaItems.size()){
                                str = mediaItems.size() + "/" + mediaItems.size();
                            }else {
                                str = (mSelectedPosition + 1) + "/" + mediaItems.size();
                            }
                            titleView.setText(str);
                        }
                    }else{
                        // Outside album review fixedActivity is looked up again from the reply;
                        // only items with type exactly 0 are kept.
                        long actId = bundle.getLong("actid", 0);
                        fixedActivity = activityMgr.findActivity(mBid, actId);
                        List<ActivityItem> items = null;
                        try {
                            items = fixedActivity.getItemList();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        List<ActivityItem> photoItemList = null;
                        if (items != null) {
                            for (int i = 0; i < items.size(); i++) {
                                ActivityItem item = items.get(i);
                                if (item != null && item.getType() != null && item.getType() == 0) {
                                    if (photoItemList == null) {
                                        photoItemList = new ArrayList<>();
                                    }
                                    photoItemList.add(item);
                                }
                            }
                        }

                        if (photoItemList != null) {
                            // The selection is clamped into the new list: with three photos and
                            // position 4 it becomes 2. With no photos left the screen closes
                            // without setting a result.
                            if(mSelectedPosition >= photoItemList.size()){
                                mSelectedPosition = photoItemList.size() - 1;
                            }
                            if(mSelectedPosition < 0){
                                mSelectedPosition = 0;
                            }
                            setMediaItems(photoItemList, mBid);
                            if(mAdapter != null){
                                mAdapter.notifyDataSetChanged();
                            }
                            if (titleView != null) {
                                String temp = (mSelectedPosition + 1) + "/" + mediaItems.size();
                                titleView.setText(temp);
                            }
                        } else {
                            finish();
                        }
                    }
                }
                // Cleared after every reply, success or error, so the next update chooses a
                // neighbour again.
                editPending = false;
            }
        });

        registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                if (!BaseActivity.isMessageOK(msg)) {
                    return;
                }
                if(!albumReview){
                    return;
                }
                try {
                    long id = data.getLong("actid", 0);
                    long temId = data.getLong("lactid", 0);

                    MediaItem item = mediaItems.get(mSelectedPosition);
                    // Only when the current item belongs to the activity named by "lactid" does
                    // actId switch to the reply's "actid" and the list reload around the same item
                    // id.
                    if (item != null && temId == item.actId) {
                        actId = id;
                        reloadActivities(id, getCurrentItemId(), favorite, false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clamps to the list: one before the current position, the first item when that is negative,
     * or the last when it is past the end.
     */
    private MediaItem getPreviousItem(){
        int position = mSelectedPosition - 1;
        if(position >= 0 && position < mediaItems.size()){
            return mediaItems.get(position);
        }else if(position < 0){
            return mediaItems.get(0);
        }else if(position >= mediaItems.size()){
            return mediaItems.get(mediaItems.size() - 1);
        }
        return null;
    }

    /**
     * Same clamping one after the current position, so at the last index it returns the last item
     * itself.
     */
    private MediaItem getNextItem(){
        int position = mSelectedPosition + 1;
        if(position >= 0 && position < mediaItems.size()){
            return mediaItems.get(position);
        }else if(position < 0){
            return mediaItems.get(0);
        }else if(position >= mediaItems.size()){
            return mediaItems.get(mediaItems.size() - 1);
        }
        return null;
    }

    @Override
    public void onEditPhoto(String gsonData, String extInfo) {
        // In local-file view the edited data replaces list entries in place; otherwise the edit is
        // submitted and, if accepted, the list reloads around the current item.
        if(mViewLocaFile){
            editPhoto(gsonData, extInfo);
        }else{
            editPending = mAddPhotoHelper.editActivityFromBCamera(gsonData, 0, 0, 0, extInfo, false, mFromMsg);
            if (editPending) {
                MediaItem item = mediaItems.get(mSelectedPosition);
                long newActId = 0;
                long newItemId = 0;
                if (item != null) {
                    newActId = item.actId;
                    newItemId = item.itemId;
                }
                reloadActivities(newActId, newItemId, favorite, false);
            }
        }
    }

    @Override
    public void onEditVideo(String fileName, int videoDuration, int videoWidth, long videoSize, int bakTime, String extInfo) {
        // Accepted video edits reload around the current item and wait for "/acti/update".
        editPending = mAddPhotoHelper.editActivityFromBCamera(fileName, videoDuration, videoWidth, videoSize, extInfo, true, mFromMsg);
        if (editPending) {
            MediaItem item = mediaItems.get(mSelectedPosition);
            long newActId = 0;
            long newItemId = 0;
            if (item != null) {
                newActId = item.actId;
                newItemId = item.itemId;
            }
            reloadActivities(newActId, newItemId, favorite, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are passed to the Sina and Tencent handlers first, whatever the request code, so
        // their auth flows can finish.
        SsoHandler sinaSso = BTEngine.singleton().getAgencySNS().getSsoHandler();
        if (sinaSso != null) {
            sinaSso.authorizeCallBack(requestCode, resultCode, data);
        }
        if (BTEngine.singleton().getAgencySNS().getTencentUiListener() != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, BTEngine.singleton().getAgencySNS().getTencentUiListener());
        }

        switch (requestCode){
            case 136: {
                // Rolls the current item back to the returned FileData; when accepted, the wait
                // dialog stays until the update reply arrives.
                if (data != null) {
                    FileData fileData = (FileData) data.getSerializableExtra("filedate");
                    try {
                        MediaItem item = mediaItems.get(mSelectedPosition);
                        if (item != null) {
                            editPending = mAddPhotoHelper.editActivityFromRollBack(fileData, mBid, actId, item.itemId, false, mFromMsg);
                            if (editPending) {
                                showWaitDialog();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 186: {
                if (resultCode != RESULT_OK) {
                    return;
                }

                // The chosen baby id goes to the share editor with type 2 for a video and 1 for a
                // photo; outside album review the item id is 0.
                long bid = 0;
                if (data != null) {
                    bid = data.getLongExtra("bid", 0);
                }
                Intent intent = new Intent(this, AddShareRecorder.class);
                intent.putExtra("from_activity_share", true);
                intent.putExtra("bid", bid);
                MediaItem item = null;
                boolean isVideo;
                Activity activity;
                if(albumReview) {
                    item = mediaItems.get(mSelectedPosition);
                    if (item == null) {
                        return;
                    }
                    isVideo = item.type == 1;
                    activity = activityMgr.findActivity(mBid, item.actId);
                }else{
                    isVideo = Utils.getActiItem(fixedActivity.getItemList(), 1) != null;
                    activity = fixedActivity;
                }
                if (isVideo) {
                    intent.putExtra("timeline_share_type", 2);
                } else {
                    intent.putExtra("timeline_share_type", 1);
                }

                intent.putExtra("itemId", item != null ? item.itemId : 0);
                intent.putExtra("activity_content", activity);
                startActivityForResult(intent, 187);
                break;
            }
            case 187: {
                if (resultCode != RESULT_OK) {
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the share handler set up in onCreate.
        BTEngine.singleton().getAgencySNS().releaseWbShareHandler(this);
    }
}
