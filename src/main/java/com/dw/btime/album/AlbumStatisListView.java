/*
 * Shows a cloud album as a pull-to-refresh list of summary rows (all photos, all videos,
 * favourites, last upload) followed by year headers and month cells, either for one baby or, when
 * fromClass is set, for one class. The host sets the id, the flags and the media type, then calls
 * setActivity to add headers and register a reply handler, and then onStart. onStart draws the
 * statistics already cached by ActivityMgr or LitClassMgr, or asks them to refresh. Replies come
 * in on the message looper and are matched against refreshRequestId or moreRequestId. They rebuild
 * or extend mItems through the baby or class helper, and then StatisAdapter redraws. Row taps are
 * turned into a year, month and media type and passed to BrowserToListener.
 */
package com.dw.btime.album;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.album.help.BabyAlbumStatisHelper;
import com.dw.btime.album.help.CellItem;
import com.dw.btime.album.help.LitAlbumStatisHelper;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.litclass.ActivityStatis;
import com.bravero.webser.litclass.api.ActivityStatisListRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.event.EventPostGameCreateActivity;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.language.DateConverter;
import com.dw.btime.view.BTListBaseView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

public class AlbumStatisListView extends BTListBaseView {
    /**
     * Host screen, set by setActivity and cleared by onDestroy. addHeaderViews and updateList read
     * it directly, so setActivity has to run before the first list is built.
     */
    private AlbumActivity activity;
    private long babyId;
    private LayoutInflater inflater;
    private StatisAdapter adapter;
    /**
     * Bit mask of what to count: bit 1 selects photos and bit 2 selects videos. So 3 asks for both
     * and 2 asks for videos only. It is split into two booleans before each request or cache
     * lookup.
     */
    private int mediaType;
    /**
     * Passed to the helper on every initHelper call, so a change takes effect at the next list
     * rebuild.
     */
    private boolean lastUploadShown;
    private BabyAlbumStatisHelper babyHelper;
    private long classId;
    private LitAlbumStatisHelper litHelper;
    /**
     * Row kinds stored in BaseItem.itemType. The adapter returns them unchanged as view types, so
     * they must stay within 0 to 6 to match getViewTypeCount.
     */
    public static final int TYPE_MORE = 0;
    public static final int TYPE_TOTAL_PHOTO = 1;
    public static final int TYPE_TOTAL_VIDEO = 2;
    public static final int TYPE_TOTAL_FAV = 3;
    public static final int TYPE_TOTAL_LAST_UPLOAD = 4;
    public static final int TYPE_YEAR = 5;
    public static final int TYPE_MONTH = 6;
    /**
     * Reference date for the age label under each month cell. It is the baby's birthday, or the
     * class creation time when fromClass is set. It stays null until setBabyId or setClassId finds
     * the record.
     */
    private Date birthday;
    private BabyData baby;
    /**
     * File id to count map, filtered by updateSelectPhotoNum to the currently selected paths. The
     * baby helper applies it to month cells whenever jumpToBBStory is set.
     */
    private LongSparseArray<Long> selectPhotoNums;
    /**
     * List position restored with setSelection after each full rebuild. Values of 0 or less leave
     * the scroll position alone.
     */
    private int lastSelectPos;
    private ProgressListener progressListener;
    private EmptyViewListener emptyViewListener;
    private BrowserToListener browserToListener;
    /**
     * In this mode month cells show selected-photo counts, and onStart may jump straight into the
     * all-photos browser.
     */
    private boolean jumpToBBStory = false;
    private boolean backToBBStory = false;
    /**
     * One shared more-row instance. It is appended whenever the server reports more data, and
     * appendList strips it before adding new rows so it stays last and is never duplicated.
     */
    private BaseItem moreItem = new BaseItem(TYPE_MORE);
    /**
     * Ids of the outstanding refresh and load-more requests. Zero means none is pending, and a
     * reply whose id matches neither is ignored apart from the state reset.
     */
    private int refreshRequestId = 0, moreRequestId = 0;
    private boolean fromMall = false;
    private boolean fromCommunity = false;
    private boolean fromClass = false;
    private boolean fromChooseAvatar = false;
    private View headView;
    private View searchView;
    /**
     * Chooses which header removeHeaderView drops: true removes the search bar and false removes
     * the head view.
     */
    private boolean needHeadView = true;
    public void setIsJumpBBStory(boolean jumpToBBStory) {
        this.jumpToBBStory = jumpToBBStory;
    }

    public void setBackToBBStory(boolean backToBBStory) {
        this.backToBBStory = backToBBStory;
    }

    public AlbumStatisListView(Context context) {
        super(context);
        initInflater(context);
    }

    public AlbumStatisListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflater(context);
    }

    public AlbumStatisListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInflater(context);
    }
    private void initInflater(Context context){
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public void setIsFromMall(boolean isFromMall) {
        fromMall = isFromMall;
    }

    public void setmIsFromCommunity(boolean isFromCommunity) {
        this.fromCommunity = isFromCommunity;
    }

    public void setIsFromClass(boolean fromClass) {
        this.fromClass = fromClass;
    }

    public void setIsFromChooseAvatar(boolean fromChooseAvatar) {
        this.fromChooseAvatar = fromChooseAvatar;
    }
    /**
     * Adds a head view whose tap opens the guide through the host. Unless the host is a picker or
     * the view serves a class or an avatar choice, it also adds a search bar. The search bar opens
     * the search container with the class flag, class id and baby id. mListView and activity must
     * already be set, so this runs from setActivity after inflation.
     */
    private void addHeaderViews() {
        headView = inflater.inflate(R.layout.album_list_head_from_mamiyin, null);
        headView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    activity.toMamiYinGuide();
                }
            }
        });
        // Added as not selectable, so list item clicks skip it; its own click listener still
        // handles taps.
        mListView.addHeaderView(headView, null, false);
        if(!activity.isPicker() && !fromClass && !fromChooseAvatar) {
            searchView = inflater.inflate(R.layout.album_top_search, mListView, false);
            TextView searchHint = searchView.findViewById(R.id.search_icon);
            searchHint.setText(R.string.str_activity_search_hint);
            View searchRoot = searchView.findViewById(R.id.search_view);
            searchRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    intent = ActiListContainerActivity.buildActiIntent(getContext(), 3);
                    intent.putExtra("from_lit_class", fromClass);
                    intent.putExtra("lit_class_id", classId);
                    intent.putExtra("bid", babyId);
                    activity.startActivity(intent);
                    AliAnalytics.logActivityV3("Qbb_Cloud_Album", "Open_Search", null, null);
                }
            });
            mListView.addHeaderView(searchView, null, true);
        }
    }
    /**
     * With needHeadView true only the search bar is removed and the head view stays; with it false
     * the head view is removed. Both paths need at least one header and a non-null headView.
     * Removal exceptions are printed and ignored, and updateList calls this after every rebuild.
     */
    private void removeHeaderView(){
        if (needHeadView){
            if (mListView != null && mListView.getHeaderViewsCount() > 0 && headView != null) {
                try {
                    mListView.removeHeaderView(searchView);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }else {
            if (mListView != null && mListView.getHeaderViewsCount() > 0 && headView != null) {
                try {
                    mListView.removeHeaderView(headView);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    public void setNeedHeadView(boolean needHead){
        needHeadView = needHead;
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The refresh bar reports pull gestures back to this view's onDoRefresh.
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.album_list_view);
        // Pauses image loading while the list is flung, so thumbnails load only once scrolling
        // settles.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos,
                                    long arg3) {
                if (adapter == null || mListView == null) {
                    return;
                }
                // pos counts header rows, so subtracting headerCount turns it into an index into
                // mItems. For example, with the head view and the search bar present, pos 2 is
                // item 0. Taps on headers give a negative index, and getItem returns null for
                // that.
                int headerCount = mListView.getHeaderViewsCount();
                BaseItem item = (BaseItem) adapter.getItem(pos - headerCount);
                if (item == null) {
                    return;
                }
                // Local copy, so the per-tap overrides below never change the field used for
                // requests.
                int mediaType = AlbumStatisListView.this.mediaType;
                String modifyType = fromClass ? "class" : "baby";
                if (item.itemType == TYPE_TOTAL_LAST_UPLOAD) {
                    if (browserToListener != null) {
                        browserToListener.onLastUploadRecorder();
                    }
                    return;
                }

                // Year and month stay 0 for the all-photo and all-video rows, which the browser
                // receives as no particular month.
                int year = 0;
                int month = 0;
                if (item.itemType == TYPE_TOTAL_FAV) {
                    CellItem cellItem = (CellItem) item;
                    year = cellItem.year;
                    month = cellItem.month;
                    modifyType = fromClass ? "classLiked" : "babyLiked";
                    // When opened from the mall, favourites are browsed as photos only, whatever
                    // the current mask.
                    if (fromMall) {
                        mediaType = 1;
                    }
                } else if (item.itemType == TYPE_TOTAL_PHOTO) {
                    modifyType = fromClass ? "class" : "baby";
                    mediaType = 1;
                } else if (item.itemType == TYPE_TOTAL_VIDEO) {
                    modifyType = fromClass ? "class" : "baby";
                    mediaType = 2;
                } else if (item.itemType == TYPE_MONTH) {
                    CellItem cellItem = (CellItem) item;
                    year = cellItem.year;
                    month = cellItem.month;
                } else {
                    return;
                }
                if (browserToListener != null) {
                    // Every kind that reaches here is cast to CellItem so its updateTime can be
                    // passed as dataId.
                    browserToListener.onBrowserTo(year, month, mediaType, ((CellItem) item).updateTime, modifyType);
                }

            }
        });
    }

    public void setLastSelectPos(int lastSelectPos) {
        this.lastSelectPos = lastSelectPos;
    }

    @Override
    public String getBTCacheDirName() {
            return null;
    }

    @Override
    public void onBTMore() {
        // mState returns to 0 when any reply arrives, so a new page is requested only when no
        // request is outstanding.
        if (mState == 0) {
            // For example, mediaType 3 gives isPhotoType and isVideoType both true.
            boolean isPhotoType = (mediaType & 1) == 1;
            boolean isVideoType = (mediaType & 2) == 2;
            if (fromClass){
                moreRequestId = BTEngine.singleton().getLitClassMgr().requestMoreMediaStatis(classId, isPhotoType, isVideoType, false);
            }else {
                moreRequestId = BTEngine.singleton().getActivityMgr().requestMoreMediaStatis(babyId, isPhotoType, isVideoType, false);
            }
            // State 3 stays set until the reply handler calls setState(0).
            setState(3, false, false, true);
        }
    }

    /**
     * Starts a full reload of the statistics from the cloud, but only when no request is in
     * flight. The returned id is kept so the reply handler can recognise this response.
     */
    public void onRefresh(boolean showProgress, boolean checkUpload) {
        if (mState == 0) {
            boolean isPhotoType = (mediaType & 1) == 1;
            boolean isVideoType = (mediaType & 2) == 2;
            if (fromClass){
                refreshRequestId = BTEngine.singleton().getLitClassMgr().refreshMediaStatis(classId, isPhotoType, isVideoType, false);
            }else {
                refreshRequestId = BTEngine.singleton().getActivityMgr().refreshMediaStatis(babyId, isPhotoType, isVideoType, false);
            }
            // checkUpload chooses state 1 and otherwise state 2; the reply handler clears either
            // one.
            setState(checkUpload ? 1 : 2,
                    showProgress, false, true);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // A pull gesture refreshes with progress shown and no upload check.
        onRefresh(true, false);
    }

    /**
     * Redraws from the manager's cached statistics without any network request, keeping the more
     * row if the cloud reports more pages.
     */
    public void updateAllList() {
        boolean isPhotoType = (mediaType & 1) == 1;
        boolean isVideoType = (mediaType & 2) == 2;
        if (fromClass) {
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            List<ActivityStatis> statisList = litClassMgr.getMediaStatisList(classId, isPhotoType, isVideoType);
            boolean more = litClassMgr.hasMoreMediaStatisOnCloud(classId);
            updateList(null, statisList, more);
        } else {
            ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
            List<com.dw.btime.dto.activity.ActivityStatis> statisList = activityMgr.getMediaStatisList(babyId, isPhotoType, isVideoType);
            boolean more = activityMgr.hasMoreMediaStatisOnCloud(babyId);
            updateList(statisList, null, more);
        }
    }

    public void toTop() {
        BTViewUtils.moveListViewToTop(mListView);
    }

    public void setProgress(View view) {
        mProgress = view;
    }

    /**
     * setIsFromClass and setIsFromChooseAvatar must be called before this, because fromClass picks
     * which reply path is registered and both flags decide whether the search bar is added.
     * mListView must exist, so this also runs after inflation.
     */
    public void setActivity(AlbumActivity activity) {
        this.activity = activity;
        addHeaderViews();
        if (fromClass) {
            this.activity.registerMessageReceiver("/litclass/acti/album/statis/get", new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    // Replies without a requestId are dropped; 0 is never a live id here.
                    int reqId = msg.getData().getInt("requestId", 0);
                    if (reqId == 0) {
                        return;
                    }
                    LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                    // The state is reset for every reply with an id, before matching, so even an
                    // unmatched reply ends the loading state.
                    setState(0, false, false, true);
                    if (reqId == refreshRequestId) {
                        refreshRequestId = 0;
                        if (BaseActivity.isMessageOK(msg)) {
                            ActivityStatisListRes data = (ActivityStatisListRes) msg.obj;
                            List<ActivityStatis> statisList = data.getList();
                            updateList(null, statisList, litClassMgr.hasMoreMediaStatisOnCloud(classId));
                        } else if (mItems == null || mItems.size() == 0) {
                            List<LitClass> dataList = litClassMgr.getLitClassList();
                            if (dataList != null && dataList.size() > 0) {
                                // msg.arg1 of 1005, like having no classes at all, shows the empty
                                // view without the load-failure flag. Every other failure sets
                                // isLoadFail true.
                                if (msg.arg1 == 1005) {
                                    if (emptyViewListener != null) {
                                        emptyViewListener.showEmptyView(
                                                true, false);
                                    }
                                } else {
                                    if (emptyViewListener != null) {
                                        emptyViewListener.showEmptyView(
                                                true, true);
                                    }
                                }
                            } else {
                                if (emptyViewListener != null) {
                                    emptyViewListener.showEmptyView(
                                            true, false);
                                }
                            }
                        }
                    } else if (moreRequestId == reqId) {
                        moreRequestId = 0;
                        // A failed page arrives with a null obj and leaves the list as it was.
                        // moreRequestId is still cleared, so the more row can ask again.
                        if (msg.obj != null) {
                            ActivityStatisListRes data = (ActivityStatisListRes) msg.obj;
                            List<ActivityStatis> statisList = data.getList();
                            appendList(null, statisList, litClassMgr.hasMoreMediaStatisOnCloud(classId));
                        }
                    }
                }
            });
        } else {
            this.activity.registerMessageReceiver("/acti/album/statis/get", new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    int reqId = msg.getData().getInt("requestId", 0);
                    if (reqId == 0) {
                        return;
                    }
                    setState(0, false, false, true);
                    if (reqId == refreshRequestId) {
                        refreshRequestId = 0;
                        if (BaseActivity.isMessageOK(msg)) {
                            // A successful baby refresh also sets up the host's story picker bar
                            // when the host is in that jump mode.
                            if (AlbumStatisListView.this.activity != null && AlbumStatisListView.this.activity.mIJumpToBBStory) {
                                AlbumStatisListView.this.activity.initBBStoryPickerBar();
                            }
                            com.dw.btime.dto.activity.ActivityStatisListRes data = (com.dw.btime.dto.activity.ActivityStatisListRes) msg.obj;
                            List<com.dw.btime.dto.activity.ActivityStatis> statisList = data.getList();
                            ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
                            updateList(statisList, null, activityMgr.hasMoreMediaStatisOnCloud(babyId));

                        } else if (mItems == null || mItems.size() == 0) {
                            // The baby list decides between a plain empty view (no babies) and the
                            // failure variant.
                            List<BabyData> dataList = BTEngine.singleton().getBabyMgr().getBabyList();
                            if (dataList != null && dataList.size() > 0) {
                                if (msg.arg1 == 1005) {
                                    if (emptyViewListener != null) {
                                        emptyViewListener.showEmptyView(
                                                true, false);
                                    }
                                } else {
                                    if (emptyViewListener != null) {
                                        emptyViewListener.showEmptyView(
                                                true, true);
                                    }
                                }
                            } else {
                                if (emptyViewListener != null) {
                                    emptyViewListener.showEmptyView(
                                            true, false);
                                }
                            }
                        }
                    } else if (moreRequestId == reqId) {
                        moreRequestId = 0;
                        if (msg.obj != null) {
                            com.dw.btime.dto.activity.ActivityStatisListRes data = (com.dw.btime.dto.activity.ActivityStatisListRes) msg.obj;
                            List<com.dw.btime.dto.activity.ActivityStatis> statisList = data.getList();
                            ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
                            appendList(statisList, null, activityMgr.hasMoreMediaStatisOnCloud(babyId));

                        }
                    }
                }
            });
        }
    }

    public void setMediaType(int type) {
        mediaType = type;
    }

    public void showLastUpload(boolean show) {
        lastUploadShown = show;
    }

    /**
     * Switching babies drops the current rows, cancels any outstanding refresh and loads the new
     * baby's birthday for age labels. Calling it with the same id does nothing. If the baby is not
     * found, baby becomes null and birthday keeps its earlier value.
     */
    public void setBabyId(long isbabyId) {
        if (babyId != isbabyId) {
            mItems = null;
            if (mState != 0) {
                setState(0, false, false, true);
                // Only the refresh request is cancelled. Clearing moreRequestId makes a late page
                // reply for the old baby unmatched, so it is ignored.
                BTEngine.singleton().getActivityMgr().cancelRequest(refreshRequestId);
                refreshRequestId = 0;
                moreRequestId = 0;
            }
            babyId = isbabyId;
            baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            if (baby != null) {
                birthday = baby.getBirthday();
            }
        }
    }

    /**
     * Class counterpart of setBabyId. It uses the class creation time as the age reference and
     * cancels through LitClassMgr.
     */
    public void setClassId(long cId) {
        if (classId != cId) {
            mItems = null;
            if (mState != 0) {
                setState(0, false, false, true);
                BTEngine.singleton().getLitClassMgr().cancelRequest(refreshRequestId);
                refreshRequestId = 0;
                moreRequestId = 0;
            }
            classId = cId;
            LitClassMgr classMgr = BTEngine.singleton().getLitClassMgr();
            LitClass litClass = classMgr.getLitClass(classId);
            if (litClass != null) {
                birthday = litClass.getCreateTime();
            }
        }
    }

    public void setOnShowProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void setOnShowEmptyViewListener(EmptyViewListener listener) {
        emptyViewListener = listener;
    }

    public void setOnBrowserToListener(BrowserToListener listener) {
        this.browserToListener = listener;
    }

    @Override
    public int getBTItemMoreType() {
        return TYPE_MORE;
    }

    /**
     * Creates the baby or class helper once and re-initialises it on every call with the current
     * id, flags, lastSelectPos, mediaType and context. A rebuild therefore always reflects setters
     * called since the last one.
     */
    public void initHelper() {
        if (fromClass) {
            if (litHelper == null) {
                litHelper = new LitAlbumStatisHelper();
            }
            litHelper.init(classId, lastUploadShown, lastSelectPos, mediaType, getContext());
        } else {
            if (babyHelper == null) {
                babyHelper = new BabyAlbumStatisHelper();
            }
            babyHelper.init(babyId, lastUploadShown, lastSelectPos, mediaType, getContext());
        }
    }

    /**
     * Called when the screen starts or returns from a browser. With no rows yet it loads from
     * cache or requests a refresh. Otherwise it patches one row with the counts passed in: year
     * and month of -1 target the last-upload row, and a positive year and month target that month
     * cell.
     */
    public void onStart(int year, int month, int photoNum, int videoNum) {
        if (activity == null) {
            return;
        }
        boolean isPhotoType = (mediaType & 1) == 1;
        boolean isVideoType = (mediaType & 2) == 2;
        if (mItems == null || mItems.size() <= 0) {
            if (fromClass) {
                LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                List<ActivityStatis> statisList = litClassMgr.getMediaStatisList(classId, isPhotoType, isVideoType);
                if (statisList == null || statisList.isEmpty()) {
                    // Nothing is cached, so a refresh is requested and the list waits in state 1
                    // for the reply handler to draw it.
                    refreshRequestId = litClassMgr.refreshMediaStatis(classId, isPhotoType, isVideoType, false);
                    setState(1, false, true, true);
                } else {
                    setState(0, false, false, true);
                    updateList(null, statisList, litClassMgr.hasMoreMediaStatisOnCloud(classId));
                    // Cached rows are drawn at once, and a silent refresh follows only if the
                    // manager reports the cache as stale.
                    if (litClassMgr.needRefreshMediaStatis(classId)) {
                        onRefresh(false, false);
                    }
                }
            } else {
                ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
                List<com.dw.btime.dto.activity.ActivityStatis> statisList = activityMgr.getMediaStatisList(babyId, isPhotoType, isVideoType);
                if (statisList == null || statisList.isEmpty()) {
                    refreshRequestId = activityMgr.refreshMediaStatis(babyId, isPhotoType, isVideoType, false);
                    setState(1, false, true, true);
                }else {
                    setState(0, false, false, true);
                    updateList(statisList, null, activityMgr.hasMoreMediaStatisOnCloud(babyId));
                    // The automatic jump happens only in jump mode, when not coming back from the
                    // story screen, and when the story topic or its action is absent or the action
                    // is not 11.
                    if(jumpToBBStory && !backToBBStory  && (EventPostGameCreateActivity.mBBStoryTopic == null || EventPostGameCreateActivity.mBBStoryTopic.getAction() == null || EventPostGameCreateActivity.mBBStoryTopic.getAction() != 11)){
                        if (babyHelper != null && babyHelper.isHasAllPhoto()){
                            if(browserToListener != null) {
                                // Stays -1 unless a TOTAL_PHOTO cell is found, and no jump happens
                                // without a positive updateTime.
                                long updateTime = -1;
                                if(mItems != null && !mItems.isEmpty()) {
                                    for(BaseItem item : mItems) {
                                        if (item instanceof CellItem) {
                                            if (item.itemType == TYPE_TOTAL_PHOTO){
                                                updateTime = ((CellItem) item).updateTime;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if(updateTime > 0) {
                                    browserToListener.onBrowserTo(0, 0, 1, updateTime, "baby");
                                }
                            }
                        }
                    }
                    if (activityMgr.needRefreshMediaStatis(babyId)) {
                        onRefresh(false, false);
                    }
                }
            }
        } else {
            if (year == -1 && month == -1) {
                BaseItem item = mItems.get(0);
                // Only a last-upload row in position 0 is patched; otherwise these counts are
                // ignored.
                if (item.itemType == TYPE_TOTAL_LAST_UPLOAD) {
                    CellItem cellItem = (CellItem) item;
                    // Equal counts return without a redraw; nonzero counts update the row; zero
                    // photos and zero videos remove the row.
                    if (photoNum > 0 || videoNum > 0) {
                        if (cellItem.photoNum == photoNum && cellItem.videoNum == videoNum) {
                            return;
                        }
                        cellItem.photoNum = photoNum;
                        cellItem.videoNum = videoNum;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }else {
                        mItems.remove(0);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if (year > 0 && month > 0 && photoNum >= 0 && videoNum >= 0) {
                for (BaseItem item : mItems) {
                    if (item.itemType == TYPE_MONTH) {
                        CellItem cellItem = (CellItem) item;
                        if (cellItem.year == year && cellItem.month == month) {
                            // Unchanged counts end here, so the cache is not rewritten.
                            if (cellItem.photoNum == photoNum && cellItem.videoNum == videoNum) {
                                return;
                            }
                            cellItem.photoNum = photoNum;
                            cellItem.videoNum = videoNum;
                            if (fromClass) {
                                LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                                List<ActivityStatis> statisList = litClassMgr.getMediaStatisList(classId, isPhotoType, isVideoType);
                                if (statisList != null) {
                                    for (ActivityStatis statis : statisList) {
                                        if (statis == null || statis.getDate() == null) {
                                            continue;
                                        }
                                        int date = statis.getDate();
                                        // Cached dates pack the year and month as yyyymm. For
                                        // example, 201905 gives 201905 / 100 = 2019 and 201905 -
                                        // 201900 = 5, which matches year 2019, month 5. The
                                        // matching cache record is updated to match the cell.
                                        if ((date / 100 == year) && (date - (date / 100 * 100) == month)) {
                                            statis.setPhotoNum(photoNum);
                                            statis.setVideoNum(videoNum);
                                            litClassMgr.updateMediaStatis(statis);
                                            break;
                                        }
                                    }
                                }

                            } else {
                                ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
                                List<com.dw.btime.dto.activity.ActivityStatis> statisList = activityMgr.getMediaStatisList(babyId, isPhotoType, isVideoType);
                                if (statisList != null) {
                                    for (com.dw.btime.dto.activity.ActivityStatis statis : statisList) {
                                        if (statis == null || statis.getDate() == null) {
                                            continue;
                                        }
                                        int date = statis.getDate();
                                        if ((date / 100 == year) && (date - (date / 100 * 100) == month)) {
                                            statis.setPhotoNum(photoNum);
                                            statis.setVideoNum(videoNum);
                                            activityMgr.updateMediaStatis(statis);
                                            break;
                                        }
                                    }
                                }
                            }
                            // A month that still has media is only redrawn; an emptied month is
                            // removed from the list.
                            if (photoNum > 0 || videoNum > 0) {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }else {
                                // The year header just above the removed month also goes when
                                // nothing of that year follows. For [YEAR 2019, MONTH 5, YEAR
                                // 2018] removing MONTH 5 also removes YEAR 2019. For [YEAR 2019,
                                // MONTH 5, MONTH 3] the header stays.
                                int index = mItems.indexOf(item);
                                List<BaseItem> removeList = new ArrayList<>();
                                if (index > 0) {
                                    BaseItem preItem = mItems.get(index - 1);
                                    if(preItem.itemType == TYPE_YEAR){
                                        BaseItem nextItem = null;
                                        if (index < mItems.size()  - 1){
                                            nextItem = mItems.get(index + 1);
                                        }
                                        if(nextItem == null || nextItem.itemType == TYPE_YEAR || nextItem.itemType == TYPE_MORE) {
                                            removeList.add(preItem);
                                        }
                                    }
                                }
                                removeList.add(item);
                                mItems.removeAll(removeList);
                                // Recomputes isLast after the removal. Each month is first marked
                                // not last, and then the month right before each year header is
                                // marked last.
                                try{
                                    if (!mItems.isEmpty()){
                                        for (int i = 0; i < mItems.size(); i ++){
                                            BaseItem needHandleItem = mItems.get(i);
                                            if (needHandleItem != null){
                                                if (needHandleItem.itemType == TYPE_YEAR){
                                                    BaseItem lastItem = mItems.get(i - 1);
                                                    if (lastItem != null && lastItem.itemType == TYPE_MONTH){
                                                        ((CellItem)lastItem).isLast = true;
                                                    }
                                                }else if (needHandleItem.itemType == TYPE_MONTH){
                                                    ((CellItem)needHandleItem).isLast = false;
                                                }
                                            }
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            // At most one month cell matches, so the scan stops after handling it.
                            break;
                        }
                    }
                }
            }
        }
    }

    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Detaching the adapter stops the list from reading mItems. The view must not rebuild its
        // list after this, because activity is now null.
        mListView.setAdapter(null);
        activity = null;
    }

    public void onResume() {

    }

    public void onPause() {

    }

    /**
     * Rebuilds the whole row list through the helper from a fresh statistics list, passing the
     * current mItems as well. It then appends the more row, applies selection counts, and updates
     * the header, the empty view, the scroll position and visibility. Exactly one of the two lists
     * is used, chosen by fromClass.
     */
    private void updateList(List<com.dw.btime.dto.activity.ActivityStatis> statisList, List<ActivityStatis> statisLitList, boolean hasMore) {
        initHelper();
        List<BaseItem> list = null;
        if (fromClass) {
            list = litHelper.makeupList(statisLitList, mItems);
        } else {
            list = babyHelper.makeupList(statisList, mItems);
        }
        if(hasMore) {
            // makeupList must return a non-null list, since the more row is added to it directly.
            list.add(moreItem);
        }
        mItems = list;
        if (jumpToBBStory && babyHelper != null && mItems != null ){
            babyHelper.updateSelectPhotoNum(mItems, selectPhotoNums);
        }
        // The adapter is created on the first build with the host as context and reused
        // afterwards, because it reads mItems directly.
        if (adapter == null) {
            adapter = new StatisAdapter(activity);
            mListView.setAdapter(adapter);
        } else {
            this.adapter.notifyDataSetChanged();
        }
        removeHeaderView();
        if (mItems == null || mItems.isEmpty()) {
            if (emptyViewListener != null) {
                emptyViewListener.showEmptyView(true, false);
            }
        }else {
            if (emptyViewListener != null) {
                emptyViewListener.showEmptyView(false, false);
            }
        }
        if (mListView != null && lastSelectPos > 0) {
            mListView.setSelection(lastSelectPos);
        }
        // When the host reports current view 2, this list is hidden even though its data was
        // rebuilt.
        if (activity.getCurrentView() == 2){
            setVisibility(GONE);
        }
    }

    /**
     * Adds a further page to the existing rows instead of rebuilding them. It removes the trailing
     * more row first, passes the year of the last month cell so the helper can continue the
     * grouping, and adds the more row back if the cloud still has data. A null mItems starts an
     * empty list.
     */
    private void appendList(List<com.dw.btime.dto.activity.ActivityStatis> statisList, List<ActivityStatis> statisLitList, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        }else if (mItems.size() > 0){
            // Scans from the end and removes only the first more row it finds.
            for (int i = mItems.size() - 1; i >= 0; i--){
                BaseItem moreItem = mItems.get(i);
                if (moreItem != null && moreItem.itemType == TYPE_MORE){
                    mItems.remove(i);
                    break;
                }
            }
        }
        // Stays 0 when no month cell exists yet, for example on an empty list.
        int lastYear = 0;
        for (int i = mItems.size() - 1; i >= 0; i--) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == TYPE_MONTH) {
                CellItem cellItem = (CellItem) item;
                lastYear = cellItem.year;
                break;
            }
        }
        initHelper();
        if (fromClass) {
            litHelper.setupList(statisLitList, mItems, lastYear);
        } else {
            babyHelper.setupList(statisList, mItems, lastYear);
        }
        if(hasMore) {
            mItems.add(moreItem);
        }
        if (jumpToBBStory && babyHelper != null && mItems != null) {
            babyHelper.updateSelectPhotoNum(mItems, selectPhotoNums);
        }
        if (adapter == null) {
            adapter = new StatisAdapter(activity);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps counts only for the selected paths that have an entry in selectPhotoNum, keyed by file
     * id. Paths without a count are skipped, and two paths with the same file id keep the later
     * count. It returns without change if either argument is null.
     */
    public void updateSelectPhotoNum(LinkedHashSet<String> selectPhotos, LongSparseArray<Long> selectPhotoNum) {
        if(selectPhotoNum == null || selectPhotos == null){
            return;
        }
        selectPhotoNums = new LongSparseArray<>();
        for (String path : selectPhotos){
            long fileId = FileDataUtils.getFileId(path);
            Long photoNum = selectPhotoNum.get(fileId);
            if (photoNum != null) {
                selectPhotoNums.put(fileId, photoNum);
            }
        }
        // Before the adapter exists the filtered counts are only stored, and updateList applies
        // them on the first build.
        if (adapter != null){
            if (babyHelper != null && mItems != null) {
                babyHelper.updateSelectPhotoNum(mItems, selectPhotoNums);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Picks the count caption for a cell. With both counts positive it joins the photo and video
     * plural strings with a comma, for example 3 photos and 1 video. With only videos it uses the
     * video string. Every other case, including 0 and 0, uses the photo plural with the photo
     * count.
     */
    private static String buildCountText(Context context, int photoNum, int videoNum) {
        String countText;

        if (photoNum > 0 && videoNum > 0) {
            String photoString;
            String videoString;
            Resources resources = context.getResources();
            photoString = resources.getQuantityString(R.plurals.album_only_photo_num, photoNum, photoNum);
            videoString = resources.getQuantityString(R.plurals.album_only_video_num, videoNum, videoNum);
            countText = String.format(photoString + ", " + videoString);
        } else if (videoNum > 0) {
            String videoString = context.getResources().getQuantityString(R.plurals.album_only_video_num, videoNum, videoNum);
            countText = String.format(videoString);
        } else {
            String photoString = context.getResources().getQuantityString(R.plurals.album_only_photo_num, photoNum, photoNum);
            countText = String.format(photoString);
        }
        return countText;
    }

    /**
     * Reads mItems from the enclosing view on every call, so changes to mItems show after
     * notifyDataSetChanged.
     */
    class StatisAdapter extends BaseAdapter {

        private Context context;

        public StatisAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            Object obj = null;
            // Out-of-range positions, such as the negative index from a header tap, return null
            // instead of throwing.
            if (mItems != null && position >= 0 && position < mItems.size()) {
                obj = mItems.get(position);
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // One view type for each row kind from 0 to 6, matching the constants that
            // getItemViewType returns.
            return 7;
        }

        @Override
        public int getItemViewType(int position) {
            // Row kinds are used directly as view types, so a recycled convertView always has the
            // class built for that kind.
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            Common.MoreItemHolder holder;
            BaseItem baseItem = (BaseItem) getItem(position);
            if (view == null) {
                if (baseItem.itemType == TYPE_MORE) {
                    view = inflater.inflate(R.layout.list_more, parent, false);
                    holder = new Common.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    holder.more = view.findViewById(R.id.more_item_tv);
                    holder.loading = view.findViewById(R.id.more_item_loading);
                    view.setTag(holder);
                } else if (baseItem.itemType == TYPE_YEAR) {
                    view = inflater.inflate(R.layout.album_statis_year_item, parent, false);
                } else if (baseItem.itemType == TYPE_TOTAL_VIDEO || baseItem.itemType == TYPE_TOTAL_PHOTO
                        || baseItem.itemType == TYPE_TOTAL_FAV || baseItem.itemType == TYPE_TOTAL_LAST_UPLOAD) {
                    // Summary rows are built in code, and each kind gets a fixed view id.
                    view = new TotalItemView(context);
                    if (baseItem.itemType == TYPE_TOTAL_VIDEO) {
                        view.setId(R.id.cloud_album_total_video);
                    } else if (baseItem.itemType == TYPE_TOTAL_PHOTO) {
                        view.setId(R.id.cloud_album_total_photo);
                    } else if (baseItem.itemType == TYPE_TOTAL_FAV) {
                        view.setId(R.id.cloud_album_total_fav);
                    }else{
                        view.setId(R.id.cloud_album_total_last_upload);
                    }
                } else {
                    view = new MonthItemView(context);
                }
            }
            if (baseItem.itemType == TYPE_MORE) {
                holder = (Common.MoreItemHolder) view.getTag();
                // mIsGetMore switches the more row between its spinner and its tap-to-load text.
                if (mIsGetMore) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.loading.setVisibility(View.VISIBLE);
                    holder.more.setVisibility(View.GONE);
                } else {
                    holder.more.setVisibility(View.VISIBLE);
                    holder.loading.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                }
            } else if (baseItem.itemType == TYPE_YEAR) {
                // The year layout's root is expected to be a TextView; any other root is left
                // unbound.
                if (view instanceof TextView) {
                    CellItem item = (CellItem) baseItem;
                    TextView textView = (TextView) view;
                    String yearText = String.format(getResources().getString(R.string.album_year_item), item.year);
                    textView.setText(yearText);
                }
            } else if (baseItem.itemType == TYPE_TOTAL_VIDEO || baseItem.itemType == TYPE_TOTAL_PHOTO
                    || baseItem.itemType == TYPE_TOTAL_FAV || baseItem.itemType == TYPE_TOTAL_LAST_UPLOAD) {
                try {
                    if (view instanceof TotalItemView) {
                        TotalItemView statisView = ((TotalItemView) view);
                        CellItem item = (CellItem) baseItem;
                        statisView.bindItem(item);
                        FileItem fileItem = item.avatarItem;
                        // The thumbnail is reset to grey before the load starts, so a recycled row
                        // does not keep showing the previous cell's picture.
                        statisView.setThumbnail(null);
                        BTImageLoader.loadImage(getContext(), fileItem, statisView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (baseItem.itemType == TYPE_MONTH) {
                try {
                    if (view instanceof MonthItemView) {
                        MonthItemView statisView = ((MonthItemView) view);
                        CellItem item = (CellItem) baseItem;
                        statisView.bindItem(item);
                        FileItem fileItem = item.avatarItem;
                        statisView.setThumbnail(null);
                        BTImageLoader.loadImage(getContext(), fileItem, statisView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return view;
        }
    }


    /**
     * Summary row that is also an image-load target. The placeholder and error callbacks both fall
     * back to the grey fill, and a loaded result is cast to Bitmap.
     */
    class TotalItemView extends LinearLayout implements ITarget {
        private ImageView thumbnail;
        private TextView titleText;
        private TextView statisText;
        private ImageView videoTag;
        private ImageView maskView;

        @Override
        public void loadPlaceholder(Drawable drawable, int reqIndex) {
            setThumbnailAt(null, reqIndex);
        }

        @Override
        public void loadError(Drawable drawable, int reqIndex) {
            setThumbnailAt(null, reqIndex);
        }

        @Override
        public void loadResult(Object result, int reqIndex) {
            setThumbnailAt((Bitmap) result, reqIndex);
        }

        TotalItemView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.album_statis_total_item, this, true);
            thumbnail = findViewById(R.id.thumbnail);
            videoTag = findViewById(R.id.iv_video_tag);
            maskView = findViewById(R.id.iv_mask);
            titleText = findViewById(R.id.album_title);
            statisText = findViewById(R.id.tv_statis);
        }

        /**
         * Sets the title by row kind and hides the count line when both counts are zero. It shows
         * the video badge and mask only when the cover item is a video. A null cell leaves the
         * view unchanged.
         */
        void bindItem(CellItem cellItem) {
            if (cellItem != null) {
                if (cellItem.itemType == TYPE_TOTAL_FAV) {
                    titleText.setText(R.string.favorite);
                } else if (cellItem.itemType == TYPE_TOTAL_PHOTO) {
                    titleText.setText(R.string.album_all_photo);
                } else if (cellItem.itemType == TYPE_TOTAL_VIDEO) {
                    titleText.setText(R.string.album_all_video);
                } else if (cellItem.itemType == TYPE_TOTAL_LAST_UPLOAD){
                    titleText.setText(R.string.album_last_upload_content);
                }
                String countText = buildCountText(getContext(), cellItem.photoNum, cellItem.videoNum);
                if (cellItem.photoNum > 0 || cellItem.videoNum > 0) {
                    BTViewUtils.setViewVisible(statisText);
                    BTViewUtils.setTextView(statisText, countText);
                } else {
                    BTViewUtils.setViewGone(statisText);
                }
                if (cellItem.avatarItem != null && cellItem.avatarItem.isVideo) {
                    this.videoTag.setVisibility(View.VISIBLE);
                    this.maskView.setVisibility(View.VISIBLE);
                } else {
                    this.videoTag.setVisibility(View.GONE);
                    this.maskView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * A null bitmap is replaced with a solid light grey fill.
         */
        void setThumbnail(Bitmap bitmap) {
            if (bitmap != null) {
                this.thumbnail.setImageBitmap(bitmap);
            } else {
                this.thumbnail.setImageDrawable(
                        new ColorDrawable(0xFFE0E0E0));
            }
        }

        /**
         * reqIndex is not used, since each row shows a single image.
         */
        public void setThumbnailAt(Bitmap bitmap, int reqIndex) {
            setThumbnail(bitmap);
        }

    }


    /**
     * Month cell that is also an image-load target. It shows the month name, the media count, an
     * age label relative to birthday and, in story modes, how many photos are selected.
     */
    class MonthItemView extends LinearLayout implements ITarget {
        private ImageView thumbnail;
        private ImageView videoTag;
        private ImageView maskView;
        private TextView monthText;
        private TextView birthdayText;
        private TextView statisText;
        private TextView selectNumText;

        @Override
        public void loadPlaceholder(Drawable drawable, int reqIndex) {
            setThumbnailAt(null, reqIndex);
        }

        @Override
        public void loadError(Drawable drawable, int reqIndex) {
            setThumbnailAt(null, reqIndex);
        }

        @Override
        public void loadResult(Object result, int reqIndex) {
            setThumbnailAt((Bitmap) result, reqIndex);
        }

        MonthItemView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.album_statis_month_item, this, true);
            thumbnail = findViewById(R.id.thumbnail);
            videoTag = findViewById(R.id.iv_video_tag);
            maskView = findViewById(R.id.iv_mask);
            monthText = findViewById(R.id.month);
            selectNumText = findViewById(R.id.tv_select_num);
            statisText = findViewById(R.id.statis);
            birthdayText = findViewById(R.id.birthday);
        }

        void bindItem(CellItem cellItem) {
            if (cellItem != null) {
                if (cellItem.avatarItem != null && cellItem.avatarItem.isVideo) {
                    this.videoTag.setVisibility(View.VISIBLE);
                    this.maskView.setVisibility(View.VISIBLE);
                } else {
                    this.videoTag.setVisibility(View.GONE);
                    this.maskView.setVisibility(View.GONE);
                }
                String monthStr = DateConverter.formatMonth(cellItem.month);
                monthText.setText(monthStr);
                String countText = buildCountText(getContext(), cellItem.photoNum, cellItem.videoNum);
                statisText.setText(countText);
                String ageTips = formatAgeLabel(birthday, cellItem.year, cellItem.month);
                birthdayText.setText(ageTips);
                // In class mode the age label is kept INVISIBLE, so it holds its space and the
                // layout does not shift.
                birthdayText.setVisibility(fromClass ? INVISIBLE : VISIBLE);
                // Outside both story modes the selected count view keeps whatever visibility the
                // layout gave it.
                if (jumpToBBStory || backToBBStory){
                    if (cellItem.selectPhotoNum > 0){
                        selectNumText.setVisibility(VISIBLE);
                        selectNumText.setText(String.format(getResources().getQuantityString(R.plurals.album_select_photo_num, cellItem.selectPhotoNum, cellItem.selectPhotoNum)));
                    }else {
                        selectNumText.setVisibility(GONE);
                    }
                }
            }
        }

        void setThumbnail(Bitmap bitmap) {
            if (bitmap != null) {
                this.thumbnail.setImageBitmap(bitmap);
            } else {
                this.thumbnail.setImageDrawable(
                        new ColorDrawable(0xFFE0E0E0));
            }
        }

        /**
         * Turns the cell's year and 1-based month into an age label relative to birthday. It
         * returns an empty string when birthday is null, and also when no branch applies.
         */
        private String formatAgeLabel(Date birthday, int year, int month) {
            if (birthday == null) {
                return "";
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(birthday);
            // Calendar.MONTH is 0-based, hence the extra -1. For example, with a March 2018
            // birthday (MONTH 2) and cell 2019-01, monthdiff = 1 - 2 - 1 = -2 and yeardiff = 1,
            // which normalise to 0 years and 10 months.
            int monthdiff = month - cal.get(Calendar.MONTH) - 1;
            int yeardiff = year - cal.get(Calendar.YEAR);
            String yearMonth = "";
            if (monthdiff < 0) {
                yeardiff--;
                monthdiff += 12;
            }
            // For a pregnancy record, every month gets a pregnancy stage label instead of an age.
            if (baby != null && Utils.isPregnancy(baby)){
                yearMonth = formatPregnancyLabel(year, month);
            }else {
                // Months before the reference year and month show a stage label when a due date
                // exists; otherwise they show the before-birth text.
                if (yeardiff < 0) {
                    if (baby != null && baby.getEdcTime() != null){
                        yearMonth = formatPregnancyLabel(year, month);
                    }else {
                        yearMonth = getResources().getString(R.string.album_age_birth_ago);
                    }
                } else if (yeardiff == 0 && monthdiff == 0) {
                    yearMonth = getResources().getString(R.string.album_age_unfull_moon);
                } else if (monthdiff == 0) {
                    yearMonth = getResources().getString(R.string.album_age_year1,
                            yeardiff);
                } else if (yeardiff == 0) {
                    yearMonth = getResources().getString(R.string.album_age_month,
                            monthdiff);
                } else if (yeardiff > 0) {
                    // Ages under two years are shown in months only. For example, 1 year and 3
                    // months gives 15.
                    if (yeardiff < 2) {
                        if (monthdiff > 0) {
                            yearMonth = getResources().getString(R.string.album_age_month,
                                    yeardiff * 12 + monthdiff);
                        }
                    } else {
                        if (monthdiff > 0) {
                            yearMonth = getResources().getString(R.string.album_age_year_and_month2,
                                    yeardiff, monthdiff);
                        }
                    }
                }
            }
            return yearMonth;
        }

        /**
         * Picks a pregnancy stage label for the middle of the given month. The text is empty when
         * the date cannot be parsed or the year or month is not positive.
         */
        private String formatPregnancyLabel(int year, int month) {
            String tips = "";
            String yearMonth = "";
            String monthStr = String.valueOf(month);
            // Builds the 15th of the month, for example 2019-5-15; a single-digit month still
            // parses with the yyyy-MM-dd pattern.
            yearMonth = year + "-" + monthStr + "-" + "15";
            SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = null;
            try {
                date = simple.parse(yearMonth);
            }catch (Exception e){
                e.printStackTrace();
                return "";
            }
            if (year > 0 && month > 0 && date != null){
                int days = BTDateUtils.calculateDay(babyId, date);
                if(days < 0) {
                    tips = getContext().getString(R.string.str_pgnt_pre);
                } else if ((days > 0) && (days <= 294)) {
                    int week =  days/7;

                    if ((week >= 0) && (week <= 14)) {
                        tips = getContext().getResources().getString(R.string.str_pgnt_start_period);
                    } else if ((week >= 15) && (week <= 28)) {
                        tips = getContext().getResources().getString(R.string.str_pgnt_middle_period);
                    } else if ((week >= 29) && (week <= 42)) {
                        tips = getContext().getResources().getString(R.string.str_pgnt_end_period);
                    }
                } else {
                    // A day count of exactly 0, or more than 294, shows the end-period text.
                    tips = getContext().getResources().getString(R.string.str_pgnt_end_period);
                }
            }
            return tips;
        }

        public void setThumbnailAt(Bitmap bitmap, int reqIndex) {
            setThumbnail(bitmap);
        }
    }

    interface ProgressListener {
        void showProgress(boolean show);
    }

    /**
     * isLoadFail tells the host to show its load-failure variant of the empty view rather than the
     * plain one.
     */
    interface EmptyViewListener {
        void showEmptyView(boolean show, boolean isLoadFail);
    }

    interface BrowserToListener {
        /**
         * dataId receives the tapped cell's updateTime; year and month are 0 for the whole-album
         * rows.
         */
        void onBrowserTo(int year, int month, int mediaType, long dataId, String modifyType);
        void onLastUploadRecorder();
    }

    /**
     * The position counts header rows, the same way as the value setLastSelectPos feeds to
     * setSelection. It returns 0 before the list is inflated.
     */
    public int getListFirstVisibleItem() {
        if(mListView != null) {
            return mListView.getFirstVisiblePosition();
        }
        return 0;
    }
}
