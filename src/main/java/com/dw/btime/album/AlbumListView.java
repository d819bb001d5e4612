/*
 * Shows a pull-to-refresh list of album rows, each a date title over a grid of photo and video
 * thumbnails, for either a baby's activities or a class's activities depending on isFromClass.
 * onStart fills the list from the engine managers' stored data and then decides whether to refresh
 * from the cloud, page further, or show a full-screen progress. Responses come back through
 * message receivers registered in setActivity, are matched by requestId and merged into items by
 * setupItems. Scrolling to or tapping the trailing more item pages further, and loadState gates
 * paging and refresh requests. Callers set isFromClass, the ids and the listeners before
 * setActivity and onStart, and forward the host's stop, pause, resume and destroy calls.
 */
package com.dw.btime.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.album.help.AlbumListItem;
import com.dw.btime.album.help.BabyAlbumHelper;
import com.dw.btime.album.help.Cell;
import com.dw.btime.album.help.LitAlbumHelper;
import com.dw.btime.core.BTMessageLooper.OnMessageListener;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.RequestManager;
import com.dw.btime.core.imageload.request.image.BitmapRequest;
import com.dw.btime.core.imageload.request.video.VideoThumbnailRequest;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.file.api.DetectInfo;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.ActivityListRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BlockFileUploadBaseRunnable;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.imageloader.CustomOriginalCacheInterceptor;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.core.VideoSplitThumbnailRequest;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.view.Common;
import com.dw.btime.view.PhotoLayout;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;

public class AlbumListView  extends RefreshableView
        implements AbsListView.OnScrollListener, RefreshableView.RefreshListener {
    /**
     * Single shared sentinel of type 0 that ends items while the cloud has more. setupItems strips
     * it from the tail before appending new rows and adds it back only when hasMore is true, and
     * onScroll pages only when it is the last item.
     */
    private Common.Item moreItem = new Common.Item(0);

    private ListView listView;
    private AlbumListAdapter adapter;
    private LayoutInflater inflater;
    private AlbumActivity activity;
    private BabyAlbumHelper babyHelper;
    private LitAlbumHelper litHelper;
    private AlbumStatisListView.ProgressListener progressListener;
    private AlbumStatisListView.EmptyViewListener emptyViewListener;
    private OnAlbumUpdateListener albumUpdateListener;
    private OnClickThumbnailListener clickThumbnailListener;
    private OnSelectedListener selectedListener;
    /**
     * Rows shown by the adapter: AlbumListItem entries of type 1, optionally followed by moreItem.
     * It is set to null on refresh, stop or full rebuild so that setupItems starts a new list
     * instead of appending to the old one.
     */
    private List<Common.Item> items = null;
    /**
     * 0 is idle, 1 is the first full-screen load with this view hidden, 2 is a refresh with the
     * pull animation, 3 is paging; see setLoadState. Paging and refresh requests are issued only
     * from 0.
     */
    private int loadState;
    /**
     * True until onStart and again after onStop; while true, list responses are dropped and the
     * empty view is left alone.
     */
    private boolean stopped = true;
    private boolean getMore;
    /**
     * Running count of media from the pages received since the last reset, compared with
     * minLoadMediaNum to decide whether to fetch another page at once. It is reset to 0 before a
     * user-triggered page, a refresh, or a start with nothing cached.
     */
    private int mediaCount = 0;
    private int minLoadMediaNum = 0;
    /**
     * Id of the pending list request as returned by the manager; responses carrying another id are
     * ignored, and a matching response clears it to 0.
     */
    private int requestId = 0;

    private int thumbnailWidth;
    private int thumbnailHeight;
    private int titlePaddingLeft;
    private int titlePaddingTop;
    private long babyId;
    private long classId;

    private boolean paused = false;
    private boolean pendingUpdate = false;
    private boolean scrolling = false;
    private boolean showLocalMedia;
    private boolean selectable;

    /**
     * year and month both -1 select the local and last-upload view, which neither refreshes nor
     * pages; the filter values "babyLiked" and "classLiked" select the favourite lists.
     */
    private int year = 0;
    private int month = 0;
    private int type = 0;
    private String filter = "baby";
    /**
     * photoNum and videoNum stay -1 until the last page is in; setupItems then counts them and
     * clears mediaCountValid, the flag getPhotoNum and getVideoNum check, so a false value means
     * the counts are final.
     */
    private int photoNum = -1;
    private int videoNum = -1;
    private boolean mediaCountValid = true;
    private int lastSelectPos = 0;
    private LinkedHashSet<Long> lastSelectedFiles;
    public static final int MIN_CELL_NUM = 4;
    public static final int MAX_CELL_NUM = 16;

    private boolean isFromMall = false;
    private boolean isFromCommunity = false;
    private boolean isFromClass = false;
    private boolean isJumpBBStory = false;
    private boolean needHeadView = true;
    private View mamiyinHead;

    /**
     * 86,400,000 ms; bindItem compares a row's time span with multiples of it to pick the title
     * format.
     */
    public static final long MILLIS_PER_DAY =  1000l * 60 * 60 * 24;
    public static final int TYPE_ALBUM = 1;

    public interface OnAlbumUpdateListener {
        void onAlbumUpdate();
    }

    public interface OnClickThumbnailListener {
        void onClickThumbnail(long actId, long itemId, int year, int month, int type, String filter);
    }

    public interface OnSelectedListener {
        boolean isSelected(String gsonData);

        boolean onSelected(long actId, String gsonData, long actTime, boolean selected);

        boolean photoLimited();

        boolean enableVideo();
    }

    /**
     * The title padding is 10 dp converted to pixels, with 0.5 added before the int cast so it
     * rounds instead of truncating: at density 2.75 that is 27.5 + 0.5, giving 28.
     */
    public AlbumListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setRefreshListener(this);
        titlePaddingLeft = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, getResources().getDisplayMetrics()) + 0.5);
        titlePaddingTop = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, getResources().getDisplayMetrics()) + 0.5);
    }

    /**
     * Inflates the header and adds it as a non-selectable header. It runs from onFinishInflate,
     * before setupItems first sets an adapter, and a tap reaches the activity only while one is
     * attached.
     */
    private void initViews(){
        mamiyinHead = inflater.inflate(R.layout.album_list_head_from_mamiyin,null);
        mamiyinHead.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity != null){
                    activity.toMamiYinGuide();
                }
            }
        });
        listView.addHeaderView(mamiyinHead,null,false);
    }

    // Removes the header view when it is not needed
    private void isRefreshTimeout(){
        // Runs after every setupItems, so a setNeedHeadView(false) made before data arrives takes
        // effect at the first list build; initViews is the only place the header is added.
        if(!needHeadView && listView!=null && listView.getHeaderViewsCount() >0 &&mamiyinHead!=null){
            listView.removeHeaderView(mamiyinHead);

        }
    }

    public void setNeedHeadView(boolean needHeadView) {
        this.needHeadView = needHeadView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // listView must be looked up before initViews, which adds the header to it.
        listView = (ListView)findViewById(R.id.gallery_list);
        initViews();
        listView.setScrollingCacheEnabled(false);
        // The scrolling cache is off, and scroll events are routed through PauseOnScrollListener,
        // built from the image loader bound to this view with this view as its last argument;
        // onScroll below is what drives paging.
        listView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only records whether the list is moving; touch scrolling and flinging both count as
        // scrolling.
        switch (scrollState) {
        case SCROLL_STATE_IDLE:
            scrolling = false;
            break;
        case SCROLL_STATE_TOUCH_SCROLL:
            scrolling = true;
            break;
        case SCROLL_STATE_FLING:
            scrolling = true;
            break;
        default:
            break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pages when the last adapter position is visible, for example first 12 plus 5 visible
        // equals a total of 17, the state is idle, and the last item is moreItem. mediaCount is
        // reset so the auto-paging threshold counts only media from this new run of pages.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
            if (loadState == 0 && (items != null && items.size() > 0)) {
                Common.Item item = items.get(items.size() - 1);
                if (item.type == 0) {
                    mediaCount = 0;
                    loadMoreActivities();
                }
            }
        }
    }

    /**
     * Position that setupItems restores on builds from local cache; 0 leaves the list where it is.
     */
    public void setLastSelectPos(int pos){
        lastSelectPos = pos;
    }

    public void setLastSelectedFiles(LinkedHashSet<Long> files){
        lastSelectedFiles = files;
    }

    public void setIsFromMall(boolean isFromMall){
        this.isFromMall = isFromMall;
    }

    public void setIsFromCommunity(boolean isFromCommunity){
        this.isFromCommunity = isFromCommunity;
    }

    public void setIsJumpBBStory(boolean isJumpBBStory) {
        this.isJumpBBStory = isJumpBBStory;
    }

    public void setIsFromClass(boolean isFromClass){
        this.isFromClass = isFromClass;
    }

    public int getVideoNum(){
        // Returns the count only after setupItems has seen the last page and cleared
        // mediaCountValid; otherwise -1, since further pages could still add videos.
        if(!mediaCountValid){
            return videoNum;
        }
        return -1;
    }

    public int getPhotoNum(){
        if(!mediaCountValid){
            return photoNum;
        }
        return -1;
    }

    public int getYear(){
        return year;
    }

    public int getMonth(){
        return month;
    }

    public int getType(){
        return type;
    }

    public void toTop() {
        BTViewUtils.moveListViewToTop(listView);
    }

    public void setShowLocalMedia(boolean showLocal) {
        showLocalMedia = showLocal;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setActivity(AlbumActivity activity) {
        // Chooses the class or the baby message channels from isFromClass as it is at the time of
        // the call, so setIsFromClass must come first. Each call registers a new set of receivers.
        this.activity = activity;
        if(isFromClass){
            activity.registerMessageReceiver("/litclass/acti/list/get", new OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    // Responses are dropped after onStop, and messages without a request id are
                    // not answers to this view's requests.
                    if (stopped) return;
                    Bundle bundle = msg.getData();
                    int reqId = bundle.getInt("requestId", 0);
                    if (reqId == 0) return;
                    final LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                    // Only the answer to this view's latest request is used; clearing requestId
                    // makes a second delivery of the same id a no-op.
                    if (reqId == requestId) {
                        requestId = 0;
                        if (BaseActivity.isMessageOK(msg)) {
                            if (albumUpdateListener != null) {
                                albumUpdateListener.onAlbumUpdate();
                            }
                            boolean refresh = bundle.getBoolean("refresh", false);
                            List<Activity> newList = ((ActivityListRes) msg.obj).getActivities();
                            // A page of 20 counts as full: 20 activities means more may exist, and
                            // 19 or fewer means the end was reached.
                            boolean hasMore = newList.size() < 20 ? false : true;
                            // The state goes back to 0 before loadMoreActivities below, which issues
                            // a request only from state 0.
                            setLoadState(0, false);
                            // On refresh, pending image loads are stopped and the list is rebuilt
                            // from scratch. Outside the classLiked filter the manager's stored
                            // list for the month is shown instead of the returned page; for
                            // classLiked the returned page itself is shown.
                            if (refresh) {
                                handleRelease();
                                List<Activity> activityList = newList;
                                if (!"classLiked".equals(filter)) {
                                    activityList = mgr.getActivityList(classId, year, month, type);
                                }
                                initHelper();
                                mediaCount += litHelper.getMediaNum(activityList);
                                items = null;
                                setupItems(null, activityList, hasMore, false);
                            } else {
                                initHelper();
                                mediaCount += litHelper.getMediaNum(newList);
                                setupItems(null, newList, hasMore, false);
                            }
                            // Keeps paging until enough media are shown: with minLoadMediaNum 12,
                            // a first page with 5 media leads to another request, and a second
                            // page with 9 brings the total to 14 and stops. Each page arrives back
                            // through this same handler.
                            if (mediaCount <= minLoadMediaNum && hasMore) {
                                loadMoreActivities();
                            }
                        } else {
                            // The error branch changes the screen only when nothing is shown yet.
                            // The second argument of showEmptyView is true only when classes exist
                            // and arg1 is not 1005; with no classes, or with 1005, it is false.
                            setLoadState(0, false);
                            if (BaseActivity.isMessageError(msg)) {
                                if (items == null || items.size() == 0) {
                                    List<LitClass> litClassList = mgr.getLitClassList();
                                    if (litClassList != null && litClassList.size() > 0) {
                                        if (msg.arg1 == 1005) {
                                            if (emptyViewListener != null) {
                                                emptyViewListener.showEmptyView(true, false);
                                            }
                                        } else if (emptyViewListener != null) {
                                            emptyViewListener.showEmptyView(true, true);
                                        }
                                    } else if (emptyViewListener != null) {
                                        emptyViewListener.showEmptyView(true, false);
                                    }
                                }
                            }
                        }
                    }
                }
            });
            activity.registerMessageReceiver("/litclass/acti/new", new OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    onActivityMessage(msg);
                }
            });
            activity.registerMessageReceiver("/litclass/acti/update", new OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    onActivityMessage(msg);
                }
            });
            activity.registerMessageReceiver("MSG.LITCLASS.ACTIVITY.UPLOAD", new OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    // Sets the upload status on every cell of the reported activity. Within a row,
                    // cells of one activity are taken to be contiguous, so the scan stops at the
                    // first non-matching cell after a match; each row is checked on its own and
                    // the adapter is notified once per changed row.
                    if (items == null) return;
                    Bundle bundle = msg.getData();
                    long actId = bundle.getLong("actid", 0);
                    int status = bundle.getInt("status", 0);
                    for (Common.Item item : items) {
                        if (item != null && item.type == 1) {
                            boolean update = false;
                            AlbumListItem actItem = (AlbumListItem) item;
                            List<Cell> cells = actItem.cells;
                            for (Cell cell : cells) {
                                if (cell != null && cell.actId == actId) {
                                    cell.status = status;
                                    update = true;
                                } else if (update) {
                                    break;
                                }
                            }
                            if (update) {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            });
        }else {
            // Same flow as the class list handler, with ActivityMgr, the babyLiked filter and the
            // baby list deciding the empty view.
            activity.registerMessageReceiver("/acti/get", new OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    if (stopped)
                        return;

                    Bundle bundle = msg.getData();
                    int reqId = bundle.getInt("requestId", 0);
                    if (reqId == 0)
                        return;

                    if (reqId == requestId) {
                        requestId = 0;
                        if (BaseActivity.isMessageOK(msg)) {
                            if (albumUpdateListener != null) {
                                albumUpdateListener.onAlbumUpdate();
                            }
                            boolean refresh = bundle.getBoolean("refresh", false);
                            int getCount = bundle.getInt("count", 0);
                            com.bravero.webser.activity.api.ActivityListRes res = (com.bravero.webser.activity.api.ActivityListRes) msg.obj;
                            java.util.List<com.dw.btime.dto.activity.Activity> newList = res.getList();
                            // A page is full when its size reaches the count the request asked
                            // for, read from the "count" extra: with a count of 30, 30 returned
                            // items means more may exist and 29 means the end.
                            boolean hasMore = (newList.size() < getCount) ? false : true;
                            setLoadState(0, false);
                            if (refresh) {
                                handleRelease();
                                List<com.dw.btime.dto.activity.Activity> activityList = newList;
                                if (!"babyLiked".equals(filter)) {
                                    activityList = BTEngine.singleton().getActivityMgr().getActivityList(babyId, year, month, type);
                                }
                                initHelper();
                                mediaCount += babyHelper.getMediaNum(activityList);
                                items = null;
                                setupItems(activityList, null, hasMore, false);
                            } else {
                                initHelper();
                                mediaCount += babyHelper.getMediaNum(newList);
                                setupItems(newList, null, hasMore, false);
                            }
                            if (mediaCount <= minLoadMediaNum && hasMore) {
                                loadMoreActivities();
                            }
                        } else {
                            setLoadState(0, false);
                            if (BaseActivity.isMessageError(msg)) {
                                if (items == null || items.size() == 0) {
                                    List<BabyData> babyList = BTEngine.singleton().getBabyMgr().getBabyList();
                                    if (babyList != null && babyList.size() > 0) {
                                        if (msg.arg1 == 1005) {
                                            if (emptyViewListener != null) {
                                                emptyViewListener.showEmptyView(true, false);
                                            }
                                        } else if (emptyViewListener != null) {
                                            emptyViewListener.showEmptyView(true, true);
                                        }
                                    } else if (emptyViewListener != null) {
                                        emptyViewListener.showEmptyView(true, false);
                                    }

                                }
                            }
                        }
                    }
                }
            });
            activity.registerMessageReceiver("/acti/new", new OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    onActivityMessage(msg);
                }
            });
            activity.registerMessageReceiver("/acti/update", new OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    onActivityMessage(msg);
                }
            });
            // Mirrors the class upload handler for baby activities.
            activity.registerMessageReceiver("MSG.ACTIVITY.UPLOAD", new OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    if (items == null) return;
                    Bundle bundle = msg.getData();
                    long actId = bundle.getLong("actid", 0);
                    int status = bundle.getInt("status", 0);
                    for (Common.Item item : items) {
                        if (item != null && item.type == 1) {
                            boolean update = false;
                            AlbumListItem actItem = (AlbumListItem) item;
                            List<Cell> cells = actItem.cells;
                            for (Cell cell : cells) {
                                if (cell != null && cell.actId == actId) {
                                    cell.status = status;
                                    update = true;
                                } else if (update) {
                                    break;
                                }
                            }
                            if (update) {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    public void notifyDataSetChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Both values size every thumbnail request in loadThumbnail and choose the fit-in URL, so they
     * must be set before rows bind.
     */
    public void setThumbnailSize(int width, int height) {
        thumbnailWidth = width;
        thumbnailHeight = height;
    }

    /**
     * With the default of 0, a response triggers another page only when the pages counted so far
     * brought no media and more exist.
     */
    public void setMinLoadMediaNum(int minLoadMediaNum){
        this.minLoadMediaNum = minLoadMediaNum;
    }

    public void setBabyId(long babyId) {
        this.babyId = babyId;
    }

    public void setClassId(long classId){
        this.classId = classId;
    }

    public void setOnShowProgressListener(AlbumStatisListView.ProgressListener listener) {
        progressListener = listener;
    }

    public void setOnShowEmptyViewListener(AlbumStatisListView.EmptyViewListener listener) {
        emptyViewListener = listener;
    }

    public void setOnAlbumUpdateListener(OnAlbumUpdateListener listener) {
        albumUpdateListener = listener;
    }

    public void setOnClickThumbnailListener(OnClickThumbnailListener listener) {
        clickThumbnailListener = listener;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        selectedListener = listener;
    }

    /**
     * Creates the helper for the current mode once and re-applies showLocalMedia, type and filter
     * on every call, so values changed by onStart reach the helper before it counts or lays out
     * media.
     */
    public void initHelper(){
        if(isFromClass){
            if(litHelper == null){
                litHelper = new LitAlbumHelper();
            }
            litHelper.setup(showLocalMedia, type, filter);
        }else{
            if(babyHelper == null){
                babyHelper = new BabyAlbumHelper();
            }
            babyHelper.setup(showLocalMedia, type, filter);
        }
    }

    /**
     * Returns without doing anything until setActivity has run. It resets the media totals to
     * unknown, fills the list from stored data, and then chooses between showing it, refreshing,
     * paging or a full-screen first load.
     */
    public void onStart(int year, int month, int type, long lastGetTime, String filter) {
        if (activity == null) return;

        stopped = false;
        this.year = year;
        this.month = month;
        this.type = type;
        this.filter = filter;
        photoNum = -1;
        videoNum = -1;
        mediaCountValid = true;

        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();

        // year and month both -1 show local and last-uploaded activities only: no more item, no
        // cloud request, and pull-to-refresh off. setRefreshEnabled(false) comes after
        // setLoadState(0) because state 0 re-enables refresh.
        if (year == -1 && month == -1) {
            if(isFromClass){
                List<Activity> activityList = litClassMgr.getLocalAndLastUploadActivityList(classId, this.type);
                setupItems(null, activityList, false, true);
            }else{
                List<com.dw.btime.dto.activity.Activity> activityList = mgr.getLocalAndLastUploadActivityList(babyId, this.type);
                setupItems(activityList, null, false, true);
            }
            setLoadState(0, false);
            setRefreshEnabled(false);
        } else {
            setRefreshEnabled(true);
            if(isFromClass){
                List<Activity> activityList = null;
                if ("classLiked".equals(filter)) {
                    activityList = litClassMgr.getFavActivityList(classId);
                } else {
                    activityList = litClassMgr.getActivityList(classId, this.year, this.month, this.type);
                }
                if (activityList != null && !activityList.isEmpty()) {
                    long lastRefreshTime;
                    boolean needRefresh;
                    if ("classLiked".equals(filter)) {
                        lastRefreshTime = litClassMgr.getFavRefreshTime(classId, this.year, this.month, this.type);
                        needRefresh = litClassMgr.needRefreshFav(classId, this.year, this.month, this.type);
                    } else {
                        lastRefreshTime = litClassMgr.getActivityRefreshTime(classId, this.year, this.month, this.type);
                        needRefresh = litClassMgr.needRefreshActivity(classId, this.year, this.month, this.type);
                    }
                    // A caller time newer than the stored refresh time forces a refresh even when
                    // the manager does not ask for one.
                    if (lastGetTime > lastRefreshTime) {
                        needRefresh = true;
                    }
                    initHelper();
                    mediaCount = litHelper.getMediaNum(activityList);
                    // A stored list with no media, or one due for refresh, is shown at once and
                    // then refreshed. setLoadState(0) must come first, because
                    // updateRefreshProVisibility acts only from the idle state.
                    if ((mediaCount <= 0) || needRefresh) {
                        setLoadState(0, false);
                        setupItems(null, activityList, litClassMgr.hasMoreActivityOnCloud(classId, this.year, this.month, this.type), true);
                        updateRefreshProVisibility(false);
                    } else {
                        setLoadState(0, false);
                        boolean hasMore = litClassMgr.hasMoreActivityOnCloud(classId, this.year, this.month, this.type);
                        setupItems(null, activityList, hasMore, true);
                        if (mediaCount <= minLoadMediaNum && hasMore) {
                            loadMoreActivities();
                        }
                    }
                } else {
                    // Nothing stored: a refresh starts in state 1, which hides this view behind
                    // the progress listener until the response arrives.
                    mediaCount = 0;
                    requestId = litClassMgr.refreshActivityList(classId, filter, this.year, this.month, true, this.type);
                    setLoadState(1, false);
                }
            }else{
                // The baby branch follows the class branch step for step, using ActivityMgr and
                // the babyLiked filter.
                List<com.dw.btime.dto.activity.Activity> activityList = null;
                if ("babyLiked".equals(filter)) {
                    activityList = mgr.getFavActivityList(babyId);
                } else {
                    activityList = mgr.getActivityList(babyId, this.year, this.month, this.type);
                }
                if (activityList != null && !activityList.isEmpty()) {
                    long lastRefreshTime;
                    boolean needRefresh;
                    if ("babyLiked".equals(filter)) {
                        lastRefreshTime = mgr.getFavRefreshTime(babyId, this.year, this.month, this.type);
                        needRefresh = mgr.needRefreshFav(babyId, this.year, this.month, this.type);
                    } else {
                        lastRefreshTime = mgr.getActivityRefreshTime(babyId, this.year, this.month, this.type);
                        needRefresh = mgr.needRefreshActivity(babyId, this.year,  this.month, this.type);
                    }
                    if (lastGetTime > lastRefreshTime) {
                        needRefresh = true;
                    }
                    initHelper();
                    mediaCount = babyHelper.getMediaNum(activityList);
                    if ((mediaCount <= 0) || needRefresh) {
                        setLoadState(0, false);
                        setupItems(activityList, null, mgr.hasMoreActivityOnCloud(babyId, this.year, this.month, this.type), true);
                        updateRefreshProVisibility(false);
                    } else {
                        setLoadState(0, false);
                        boolean hasMore = mgr.hasMoreActivityOnCloud(babyId, this.year, this.month, this.type);
                        setupItems(activityList, null, hasMore, true);
                        if (mediaCount <= minLoadMediaNum && hasMore) {
                            loadMoreActivities();
                        }
                    }
                } else {
                    mediaCount = 0;
                    requestId = mgr.refreshActivityList(babyId, filter, this.year, this.month, this.type);
                    setLoadState(1, false);
                }
            }

        }
    }

    /**
     * Detaches the adapter and drops items and adapter, so the next onStart builds a new adapter
     * in setupItems; stopped makes late responses be ignored.
     */
    public void onStop() {
        stopped = true;
        listView.setAdapter(null);
        handleRelease();
        items = null;
        adapter = null;
    }

    /**
     * Clearing activity makes later onStart calls return at once and keeps the header tap from
     * reaching it.
     */
    public void onDestroy() {
        listView.setAdapter(null);
        handleRelease();
        activity = null;
    }

    /**
     * Applies a rebuild that onActivityMessage deferred while paused.
     */
    public void onResume() {
        paused = false;
        if (pendingUpdate) {
            updateAllList();
            pendingUpdate = false;
        }
    }

    public void onPause() {
        paused = true;
    }

    /**
     * Rebuilds every row from the managers' stored lists without a network request, choosing the
     * list the same way as onStart; hasMore stays false in the -1/-1 case. For the liked filters
     * it then asks for a cloud refresh, which starts only if loadState is idle.
     */
    public void updateAllList(){
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        List<Activity> listA = null;
        List<com.dw.btime.dto.activity.Activity> listB = null;
        boolean hasMore = false;
        if (year == -1 && month == -1) {
            if(isFromClass){
                listA = litClassMgr.getLocalAndLastUploadActivityList(classId, type);
            }else{
                listB = mgr.getLocalAndLastUploadActivityList(babyId, type);
            }
        }else {
            if(isFromClass){
                if ("classLiked".equals(filter)) {
                    listA = litClassMgr.getFavActivityList(classId);
                } else {
                    listA = litClassMgr.getActivityList(classId, year, month, type);
                }
                hasMore = litClassMgr.hasMoreActivityOnCloud(classId, year, month, type);
            }else{
                if ("babyLiked".equals(filter)) {
                    listB = mgr.getFavActivityList(babyId);
                } else {
                    listB = mgr.getActivityList(babyId, year, month, type);
                }
                hasMore = mgr.hasMoreActivityOnCloud(babyId, year, month, type);
            }

        }
        handleRelease();
        items = null;
        setupItems(listB, listA, hasMore, false);
        if(isFromClass){
            if ("classLiked".equals(filter)) {
                updateRefreshProVisibility(false);
            }
        }else{
            if ("babyLiked".equals(filter)) {
                updateRefreshProVisibility(false);
            }
        }

    }

    /**
     * Reacts to a new or updated activity by its local id from "lactid": when any shown cell
     * belongs to it, the whole list is rebuilt, or, while paused, marked for a rebuild in
     * onResume. Failed messages and those without a local id are ignored.
     */
    private void onActivityMessage(Message msg) {
        if (items == null) return;
        if (BaseActivity.isMessageOK(msg)) {
            Bundle bundle = msg.getData();
            long localId = bundle.getLong("lactid", 0);
            if (localId == 0) return;
            for (Common.Item item : items) {
                if (item != null && item.type == 1) {
                    AlbumListItem albumItem = (AlbumListItem) item;
                    List<Cell> cells = albumItem.cells;
                    for (Cell cell : cells) {
                        if (cell != null && cell.actId == localId) {
                            if (paused) {
                                pendingUpdate = true;
                            } else {
                                updateAllList();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the file data from gsonData once and keeps it on the cell; local cells get
     * LocalFileData and remote ones FileData, which the casts in loadThumbnail and bindItem rely
     * on.
     */
    private void ensureFileData(Cell cell) {
        if (cell.fileData == null) {
            if (cell.isLocal) {
                cell.fileData = FileDataUtils.createLocalFileData(cell.gsonData);
            } else {
                cell.fileData = FileDataUtils.createFileData(cell.gsonData);
            }
        }
    }

    /**
     * Starts an asynchronous image request that draws into the view, and returns null on every
     * path, so the placeholder set by bindItem stays until the request delivers. It returns early
     * when no file data can be built or no cache path is known.
     */
    private Bitmap loadThumbnail(Cell cell, AlbumThumbnailView view) {
        if (cell.fileData == null) {
            ensureFileData(cell);
            if (cell.fileData == null) {
                return null;
            }
        }

        String fileUrl = null;
        String fileCacheFile = null;
        String originalCacheFile = null;
        int originalFileSize = 0;
        DetectInfo detectInfo = null;
        // Local media are read from their existing file path; remote media get a fit-in URL and
        // cache path sized to the thumbnail, plus face-detection info for the request.
        if (cell.isLocal) {
            LocalFileData localFileData = (LocalFileData)cell.fileData;
            fileCacheFile = localFileData.getExistFilePath();
        } else {
            FileData fileData = (FileData)cell.fileData;
            detectInfo = ImageLoaderUtil.getFaceDetectInfo(fileData);
            String imageUrlResult[] = ImageUrlUtil.getFitinImageUrl(fileData, thumbnailWidth, thumbnailHeight, true);
            if (imageUrlResult != null) {
                fileUrl = imageUrlResult[0];
                fileCacheFile = imageUrlResult[1];
                // When element 2 is "larger", elements 4 and 5 give an original cache file and its
                // size; the size goes into setSize and the file becomes the first cache
                // interceptor. parseInt throws if element 5 is not a number.
                if ("larger".equals(imageUrlResult[2])) {
                    originalCacheFile = imageUrlResult[4];
                    originalFileSize = Integer.parseInt(imageUrlResult[5]);
                }
            }
        }
        if (fileCacheFile == null) {
            return null;
        }
        cell.url = fileUrl;
        cell.cachedFile = fileCacheFile;

        final RequestManager requestManager = SimpleImageLoader.with(activity);
        // A fresh tag is stored on both the cell and the view and set on whichever request is
        // built below, so one bind shares one tag.
        cell.requestTag = Request.generateRequestTag();
        view.requestTag = cell.requestTag;

        // Local videos use their stored start and end positions. When needVideoSplitter says the
        // file needs splitting, the frame at startPos comes from VideoSplitThumbnailRequest sized
        // to the thumbnail; otherwise it comes from a plain video thumbnail request.
        if (cell.isLocal) {
            if (cell.type == 1) {
                LocalFileData localFileData = (LocalFileData) cell.fileData;
                if (localFileData.getVideoStartPos() != null) {
                    cell.startPos = localFileData.getVideoStartPos();
                }
                if (localFileData.getVideoEndPos() != null) {
                    cell.endPos = localFileData.getVideoEndPos();
                }
                if (BlockFileUploadBaseRunnable.needVideoSplitter(localFileData)) {
                    VideoSplitThumbnailRequest videoSplitThumbnailRequest = new VideoSplitThumbnailRequest(requestManager, cell.cachedFile)
                            .getFrameAtTime(cell.startPos)
                            .outWH(thumbnailWidth, thumbnailHeight);
                    videoSplitThumbnailRequest.setRequestTag(cell.requestTag);
                    videoSplitThumbnailRequest.into(view);
                } else {
                    VideoThumbnailRequest videoThumbnailRequest = new VideoThumbnailRequest(requestManager)
                            .thumbnail(cell.cachedFile)
                            .frameAtTime(cell.startPos);
                    videoThumbnailRequest.setRequestTag(cell.requestTag);
                    videoThumbnailRequest.into(view);
                }

            } else {
                BitmapRequest localRequest = requestManager.load(cell.cachedFile).fitOut(thumbnailWidth, thumbnailHeight);
                localRequest.setRequestTag(cell.requestTag);
                localRequest.into(view);
            }
        } else {
            BitmapRequest bitmapRequest = requestManager.load(cell.url)
                    .fitOut(thumbnailWidth, thumbnailHeight);
            ImageLoaderUtil.addFaceInfo(bitmapRequest, detectInfo);
            bitmapRequest.setRequestTag(cell.requestTag);
            bitmapRequest.setSize(originalFileSize);
            // Cache interceptors are added in order: the original cache file, which is null unless
            // the URL result was "larger", then the fit-in cache file.
            bitmapRequest.addCacheInterceptor(new CustomOriginalCacheInterceptor(originalCacheFile))
                    .addCacheInterceptor(new CustomOriginalCacheInterceptor(fileCacheFile));
            bitmapRequest.into(view);
        }
        // Cell state 2 marks that a request has been issued for this cell.
        cell.loadState = 2;
        return null;
    }

    /**
     * Stops every request of the image loader bound to this view; called before the list is
     * rebuilt or discarded.
     */
    private void handleRelease() {
        SimpleImageLoader.with(this).stopAll();
    }

    /**
     * Requests the next page, but only from the idle state; otherwise the call is ignored.
     */
    private void loadMoreActivities() {
        if (loadState == 0) {
            if(isFromClass){
                requestId = BTEngine.singleton().getLitClassMgr().requestMoreActivity(classId, filter, year, month, type);
            }else{
                requestId = BTEngine.singleton().getActivityMgr().requestMoreActivity(babyId, filter, year, month, type);
            }
            setLoadState(3, false);
        }
    }

    /**
     * Starts a cloud refresh only from the idle state, after resetting the media totals and
     * mediaCount. fromPro is true when the pull gesture started it, so setLoadState does not start
     * the refresh animation a second time.
     */
    private void updateRefreshProVisibility(boolean fromPro) {
        if (loadState == 0) {
            photoNum = -1;
            videoNum = -1;
            mediaCountValid = true;
            mediaCount = 0;
            if(isFromClass){
                requestId = BTEngine.singleton().getLitClassMgr().refreshActivityList(classId, filter, year, month, true, type);
            }else{
                requestId = BTEngine.singleton().getActivityMgr().refreshActivityList(babyId, filter, year, month, type);
            }
            setLoadState(2, fromPro);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        updateRefreshProVisibility(true);
    }

    /**
     * Applies the UI for each state: 1 hides this view and shows the external progress, 3 shows
     * the more row as loading, 2 starts the refresh animation unless the user's pull already did,
     * and 0 or any other value shows this view, hides the progress, shows the more row as idle,
     * re-enables refresh and ends the animation.
     */
    private void setLoadState(int state, boolean fromPro) {
        loadState = state;
        if (loadState == 1) {
            if (progressListener != null) {
                progressListener.showProgress(true);
            }
            setVisibility(View.GONE);
        } else if (loadState == 3) {
            setIsGetMore(true);
        } else if (loadState == 2) {
            if (!fromPro) startRefresh(false);
        } else {
            setVisibility(View.VISIBLE);
            if (progressListener != null) {
                progressListener.showProgress(false);
            }
            setIsGetMore(false);
            setRefreshEnabled(true);
            finishRefresh();
        }
    }

    /**
     * Changes the more row in place instead of rebinding: the last child above the footers is
     * checked, so 9 children and 1 footer gives index 7, and it is changed only if its tag is a
     * MoreItemHolder. getView also reads getMore, so a row bound later shows the same state.
     */
    private void setIsGetMore(boolean isGetMore) {
        getMore = isGetMore;
        if (getMore) {
            int count = listView.getFooterViewsCount();
            int childCount = listView.getChildCount();
            if (childCount > count) {
                View view = listView.getChildAt(childCount - count - 1);
                Object o = view.getTag();
                if (o != null && o instanceof Common.MoreItemHolder) {
                    Common.MoreItemHolder holder = (Common.MoreItemHolder) o;
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.loading.setVisibility(View.VISIBLE);
                    holder.more.setVisibility(View.GONE);
                }
            }
        } else {
            int count = listView.getFooterViewsCount();
            int childCount = listView.getChildCount();
            if (childCount > count) {
                View view = listView.getChildAt(childCount - count - 1);
                Object o = view.getTag();
                if (o != null && o instanceof Common.MoreItemHolder) {
                    Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
                    holder.loading.setVisibility(View.GONE);
                    holder.more.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * One row: a title and a PhotoLayout holding one AlbumThumbnailView per cell, reused by the
     * list as a convertView.
     */
    class AlbumItemView extends LinearLayout {
        private Context context;
        private TextView titleView;
        private PhotoLayout photoLayout;

        AlbumItemView(Context _context) {
            super(_context);
            context = _context;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.album_list_item, this, true);

            photoLayout = (PhotoLayout) findViewById(R.id.medias);
            titleView = (TextView) findViewById(R.id.title);
        }

        void bindItem(AlbumListItem info, int position) {
            Calendar ca = DateUtils.calendarInstance();
            ca.setTimeInMillis(info.startTime);
            int startYear = ca.get(Calendar.YEAR);
            int startMonth = ca.get(Calendar.MONTH) + 1;
            int startDay = ca.get(Calendar.DAY_OF_MONTH);
            int startMax = ca.getActualMaximum(Calendar.DAY_OF_MONTH);

            ca.setTimeInMillis(info.endTime);
            int endMonth = ca.get(Calendar.MONTH) + 1;
            int endDay = ca.get(Calendar.DAY_OF_MONTH);

            String title;
            // timeInterval is the number of days left in the start month, counting the start day:
            // starting on the 30th of a 31-day month gives 2, so spans longer than 172,800,000 ms
            // get the format with the end month, spans longer than one day but within that get the
            // start date plus the end day, and one day or less shows the start date alone.
            long interval = info.endTime - info.startTime;
            long timeInterval = startMax - startDay + 1;
            if (timeInterval < 1) {
                timeInterval = 1;
            }
            if (interval > timeInterval *  MILLIS_PER_DAY) {
                ca.setTimeInMillis(info.endTime);
                title = getResources().getString(R.string.str_baby_album_date_title2, startYear, startMonth, startDay, endMonth, endDay);
            } else if (interval > MILLIS_PER_DAY) {
                ca.setTimeInMillis(info.endTime);
                title = getResources().getString(R.string.str_baby_album_date_title1, startYear, startMonth, startDay, endDay);
            } else {
                title = getResources().getString(R.string.str_baby_album_date_title0, startYear, startMonth, startDay);
            }
            titleView.setText(title);
            // Only the first row gets top padding.
            if (position == 0) {
                titleView.setPadding(titlePaddingLeft, titlePaddingTop, 0, 0);
            } else {
                titleView.setPadding(titlePaddingLeft, 0, 0, 0);
            }

            PhotoLayout photoLayout = this.photoLayout;
            List<Cell> cells = info.cells;
            int count = photoLayout.getChildCount();
            int cellCount = cells.size();
            // The layout's children are reused across binds: extra ones are removed, and missing
            // ones are inflated with PhotoLayout.LayoutParams holding their index. The click
            // listener reads the ids from the clicked view, so it stays valid when the view is
            // rebound to another cell.
            if (count > cellCount) {
                photoLayout.removeViews(cellCount, count - cellCount);
            } else {
                for (int i = count; i < cellCount; i++) {
                    AlbumThumbnailView thumbnailView = (AlbumThumbnailView) inflater.inflate(R.layout.album_thumbnail, photoLayout, false);
                    photoLayout.addView(thumbnailView, new PhotoLayout.LayoutParams(i));
                    thumbnailView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v instanceof AlbumThumbnailView) {
                                AlbumThumbnailView thumbnailView = ((AlbumThumbnailView) v);
                                onThumbnailClicked(thumbnailView.getActId(), thumbnailView.getItemId());
                            }
                        }
                    });
                }
            }

            for (int i = 0; i < cellCount; i++) {
                Cell cell = cells.get(i);
                AlbumThumbnailView thumbnailView = (AlbumThumbnailView) photoLayout.getChildAt(i);
                thumbnailView.setFromCommunity(isFromCommunity);
                thumbnailView.setActId(cell.actId);
                thumbnailView.setItemId(cell.itemId);
                thumbnailView.setUploadStatus(cell.status);

                //setCheckAble一定要在setChecked之前设置
                thumbnailView.setCheckable(selectable);

                // Mall mode marks files chosen earlier through lastSelectedFiles. localSelected
                // comes from the selection listener, which must be set because it is called for
                // every cell.
                boolean fromMallSelected = isFileSelected(cell.gsonData);
                thumbnailView.setIsSelected(fromMallSelected);
                boolean localSelected = selectedListener.isSelected(cell.gsonData);
                if (selectable) {
                    final String gsonData = cell.gsonData;
                    final long actTime = cell.actTime;
                    final boolean alreadySelected = thumbnailView.isAlreadySelected();
                    final long actId = cell.actId;
                    // The listener captures this cell's values. photoLimited is read before
                    // onSelected, so it reflects the limit before this change, and a rejected
                    // change is undone with setChecked. In community mode the list is rebound
                    // after any uncheck, or after a check made while not limited, so the other
                    // thumbnails' enabled state follows the new count.
                    thumbnailView.setOnCheckedChangeListener(new CheckImageView.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CheckImageView thumbnail, boolean isChecked) {
                            if (alreadySelected && isChecked) {
                                CommonUI.showCustomThemeMessage(context, R.string.file_already_selected, 0);
                            }
                            boolean limited = selectedListener.photoLimited();
                            if (!selectedListener.onSelected(actId, gsonData, actTime, isChecked)) {
                                thumbnail.setChecked(!isChecked);
                            }
                            if (isFromCommunity && (!limited || !isChecked)) {
                                notifyDataSetChanged();
                            }
                        }
                    });
                    thumbnailView.setChecked(localSelected);
                } else {
                    thumbnailView.setOnCheckedChangeListener(null);
                }

                // Videos take their duration from the parsed file data, 0 when it is missing. In
                // community mode videos are not checkable and are enabled only if the selection
                // listener allows videos.
                if (cell.type == 1) {
                    long duration = 0;
                    if (cell.fileData == null) {
                        ensureFileData(cell);
                    }
                    if (cell.fileData != null) {
                        if (cell.isLocal) {
                            LocalFileData fileData = (LocalFileData)cell.fileData;
                            if (fileData.getDuration() != null) {
                                duration = fileData.getDuration().longValue();
                            }
                        } else {
                            FileData fileData = (FileData)cell.fileData;
                            if (fileData.getDuration() != null) {
                                duration = fileData.getDuration().longValue();
                            }
                        }
                    }
                    if (isFromCommunity) {
                        thumbnailView.setOnCheckedChangeListener(null);
                        thumbnailView.setEnabled(selectedListener.enableVideo());
                        thumbnailView.setCheckable(!isFromCommunity);
                    }
                    thumbnailView.setVideoDuration(duration);
                    thumbnailView.setIsVideoThumbnail(true);
                } else {
                    // In community mode a photo stays enabled if it is selected or the limit is
                    // not reached; a disabled one also loses its listener.
                    if (isFromCommunity) {
                        boolean enable = localSelected || !selectedListener.photoLimited();
                        thumbnailView.setEnabled(enable);
                        if (!enable) {
                            thumbnailView.setOnCheckedChangeListener(null);
                        }
                    }
                    thumbnailView.setIsVideoThumbnail(false);
                }
                // The placeholder is set first, so a recycled view does not keep the previous
                // cell's image while the new request runs.
                Bitmap bitmap = null;
                setThumbnail(thumbnailView, bitmap);
                bitmap = loadThumbnail(cell, thumbnailView);
                if (bitmap != null) {
                    setThumbnail(thumbnailView, bitmap);
                }
            }
        }

        void setThumbnail(AlbumThumbnailView thumbnailView, Bitmap bitmap) {
            if (bitmap != null) {
                thumbnailView.setImageBitmap(bitmap);
            } else {
                thumbnailView.setImageDrawable(new ColorDrawable(0xfff0f0f0));
            }
        }
    }

    /**
     * Reads items directly, so notifying it after each setupItems is enough to show changes.
     */
    class AlbumListAdapter extends BaseAdapter {
        private Context context;

        AlbumListAdapter(Context context) {
            this.context = context;
            // Constructing the adapter resets getMore, so a new list starts with the more row
            // idle.
            getMore = false;
        }

        @Override
        public int getCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (items != null) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // The two view types match Common.Item types 0, the more row, and 1, an album row;
            // getItemViewType returns the type unchanged, so items must have one of these two
            // types.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Common.Item item = (Common.Item) getItem(position);
            return item.type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            Common.Item item = (Common.Item) getItem(position);
            if (itemView == null) {
                if (item.type == 0) {
                    itemView = inflater.inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = itemView.findViewById(R.id.more_item_progress);
                    holder.more = itemView.findViewById(R.id.more_item_tv);
                    holder.loading = itemView.findViewById(R.id.more_item_loading);
                    itemView.setTag(holder);
                    // Tapping the more row pages the same way as scrolling to it, and does nothing
                    // unless the state is idle.
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mediaCount = 0;
                            loadMoreActivities();
                        }
                    });
                } else {
                    itemView = new AlbumItemView(context);
                }
            }

            if (item.type == 0) {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) itemView.getTag();
                if (getMore) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.loading.setVisibility(View.VISIBLE);
                    holder.more.setVisibility(View.GONE);
                } else {
                    holder.more.setVisibility(View.VISIBLE);
                    holder.loading.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                }
            } else {
                AlbumItemView albumItemView = (AlbumItemView) itemView;
                albumItemView.bindItem((AlbumListItem) item, position);
            }
            return itemView;
        }
    }

    //判断该活动id是否为点赞的活动；
    public static boolean isLikedActiItem(List<Long> likeActis, long id) {
        // Each entry is checked for null and then unboxed for the comparison; a null or empty list
        // returns false.
        if (likeActis != null && !likeActis.isEmpty()) {
            for (int i = 0; i < likeActis.size(); i++) {
                if (likeActis.get(i) != null && likeActis.get(i) == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts cells over all album rows, cell type 1 as a video and anything else as a photo, and
     * stores the totals in videoNum and photoNum. setupItems calls it only when no more pages
     * exist, so the totals cover the whole list.
     */
    private void isChildAtTop() {
        int photoCount = 0;
        int videoCount = 0;
        for (Common.Item item : items) {
            if (item != null && item.type == 1) {
                AlbumListItem actItem = (AlbumListItem) item;
                List<Cell> cells = actItem.cells;
                for (Cell cell : cells) {
                    if(cell.type == 1){
                        videoCount++;
                    }else{
                        photoCount++;
                    }
                }
            }
        }
        photoNum = photoCount;
        videoNum = videoCount;
    }


    /**
     * Adds the rows built from one page to items: activities is used in baby mode and
     * localActivities in class mode, and the other argument is ignored. The helper receives the
     * existing list and adds rows to it.
     */
    private void setupItems(List<com.dw.btime.dto.activity.Activity> activities, List<Activity> localActivities, boolean hasMore, boolean fromLocalCache) {
        List<Common.Item> list = items;
        if (list == null) {
            list = new ArrayList<>();
            items = list;
        } else {
            // The trailing more item is removed first so new rows follow the last album row, and
            // it is added back below if more pages exist.
            if (list.size() > 0) {
                if (list.get(list.size() - 1).type == 0) {
                    list.remove(list.size() - 1);
                }
            }
        }

        initHelper();
        if(isFromClass){
            litHelper.setupList(localActivities, list);
        }else{
            babyHelper.setupList(activities, list);
        }

        // With no more pages the totals are complete, so they are counted and mediaCountValid is
        // cleared to publish them.
        if (hasMore) {
            items.add(moreItem);
        } else{
            isChildAtTop();
            mediaCountValid = false;
        }
        // The first build at start or after onStop creates and sets the adapter; later builds only
        // notify it.
        if (adapter == null) {
            adapter = new AlbumListAdapter(activity);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        isRefreshTimeout();
        // The empty view is updated only while started.
        if (items == null || items.isEmpty()) {
            if (!stopped && emptyViewListener != null) {
                emptyViewListener.showEmptyView(true, false);
            }
        } else {
            if (!stopped && emptyViewListener != null) {
                emptyViewListener.showEmptyView(false, false);
            }
        }
        // A remembered position is restored only for builds from local cache made in onStart, so
        // later pages and refreshes don't move the list.
        if (fromLocalCache && listView != null && lastSelectPos > 0) {
            listView.setSelection(lastSelectPos);
        }
    }

    /**
     * Passes the current year, month, type and filter along with the clicked ids.
     */
    private void onThumbnailClicked(long actId, long itemId) {
        if (clickThumbnailListener != null) {
            clickThumbnailListener.onClickThumbnail(actId, itemId, year, month, type, filter);
        }
    }

    public int getListFirstVisibleItem() {
        if (listView != null) {
            return listView.getFirstVisiblePosition();
        }
        return 0;
    }

    /**
     * Only in mall mode: a cell counts as selected when the file id read from its gsonData is in
     * lastSelectedFiles.
     */
    private boolean isFileSelected(String gsonData) {
        if (isFromMall && !TextUtils.isEmpty(gsonData)) {
            long fileId = FileDataUtils.getFileId(gsonData);
            if (lastSelectedFiles != null
                    && lastSelectedFiles.contains(fileId)) {
                return true;
            }
        }
        return false;
    }
}
