/*
 * Shows one library category as a single ListView whose rows are BaseItem subclasses told apart by
 * itemType: a parenting news feed, an album grid, category tag rows, recipe lists, or an audio
 * home page, with ad banners mixed in. onCreate picks the mode from contentType, categoryId and
 * the embedded flag. It shows cached data from TreasuryMgr or sends a request, then registers a
 * message receiver. Each receiver drops replies whose requestId differs from the stored one, then
 * rebuilds mItems through a show method or extends it through an append method. ItemAdapter reads
 * mItems directly to build and bind row views. Scroll callbacks drive per-row "View" logging and
 * the slide-up and slide-down signals.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.bravero.webser.ad.api.AdBanner;
import com.dw.btime.dto.library.Category;
import com.dw.btime.dto.library.LibAlbum;
import com.dw.btime.dto.library.LibAlbumListRes;
import com.bravero.webser.library.api.LibAudioHomeItems;
import com.bravero.webser.library.api.LibPlaylist;
import com.dw.btime.dto.library.LibRecipe;
import com.dw.btime.dto.library.LibRecommendItem;
import com.dw.btime.dto.parenting.ParentingDailyNewsItem;
import com.dw.btime.dto.parenting.ParentingDailyNewsListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.parenting.view.ParentingDailyNewsHolder;
import com.dw.btime.parenting.view.ParentingDailyNewsListItem;
import com.dw.btime.treasury.TreasuryAlbumActivity;
import com.dw.btime.treasury.TreasuryTagListActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.AdBannerItem;
import com.dw.btime.view.BTListBaseView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.CloseableBannerView;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the list, its adapter and the paging state for one tab of a ViewPager. It also receives
 * album cell clicks, because every TreasuryAlbumItemView row is bound with this view as its
 * listener.
 */
public class TreasuryContentListView extends BTListBaseView implements TreasuryAlbumItemView.OnItemClickListener {
    private OnBannerClickListener bannerClickListener;
    private OnSubCategoryClickListener subCategoryClickListener;
    private OnContentItemClickListener contentItemClickListener;
    private OnQbb6UrlItemClickListener qbb6UrlItemClickListener;
    /**
     * Set to the most recent AutoScrollAdBannerView bound in getView for a type 10 row; it is
     * overwritten each time such a row is bound.
     */
    private AutoScrollAdBannerView autoScrollBanner;
    /**
     * Banners fetched in showCategoryItems for the audio home page. Both showCategoryItems and
     * appendAlbums read them to insert a closeable banner row after a chosen album row.
     */
    private List<AdBanner> banners;

    private OnTreasuryListScrollListener listScrollListener;

    /**
     * Stays -1 until onCreate runs. It selects the layout branch, the title styling and the page
     * name; getPageName returns null for any value other than 0, 2 or 5.
     */
    private int contentType = -1;
    /**
     * Together with contentType 5, picks between the by-category album request (not embedded) and
     * the audio home items with well-chosen paging (embedded).
     */
    private boolean isEmbedded = false;
    /**
     * Id of the album request in flight. Both album receivers ignore messages carrying any other
     * id, and a successful reply resets it to 0, so a late duplicate reply is dropped.
     */
    private int albumRequestId = 0;
    private int contentWidth;
    private int categoryId;
    private Handler handler;
    private ItemAdapter adapter;
    /**
     * Index in mItems of the single top banner row (type 0), or -1 when there is none.
     * addLogInCache and resetBannerScreenState use it to reach that row.
     */
    private int bannerPosition = -1;
    //parenting news
    private boolean isParentingList = false;
    /**
     * Paging cursor for the parenting feed. The ids and index below are copied from each
     * successful reply and sent back unchanged by loadMore.
     */
    private int parentingRequestId = 0;
    private long parentingListId;
    private long parentingStartId;
    private int parentingStartIndex;
    /**
     * Top banner for the parenting feed after the blacklist check. It is kept so that a refresh
     * can rebuild the list with the same banner.
     */
    private AdBanner banner;
    private GestureDetector gestureDetector;
    /**
     * While true, the next logVisibleItems call logs every visible row once and then clears the
     * flag; after that only rows that newly enter the screen are logged.
     */
    private boolean needVisibilityLog = true;
    /**
     * Positions and top-child offset from the previous scroll callback, used to work out the
     * scroll direction and which edge row is new.
     */
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastTopOffset = 0;
    private boolean scrollingDown = false;
    /**
     * Start cursor from the latest album or home-items reply. Embedded audio mode passes it to
     * requestWellChosenAlbums to fetch the next page.
     */
    private int albumStart = 0;
    /**
     * Pixel sizes read once in the constructor and reused when binding recipe images and album
     * rows.
     */
    private int pictureWidth;
    private int pictureHeight;
    private int thumbHeight;
    private int contentPaddingLeft;
    private ViewPager viewPager;
    /**
     * Index of this view's tab. isCurrentTab compares it with the Integer stored as the
     * ViewPager's tag.
     */
    private int curTab;

    /**
     * Inflates the layout and wires the list's scroll, recycler, click and touch listeners. No
     * data appears until onCreate has been called with an activity.
     */
    public TreasuryContentListView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.treasury_content_list, this, true);
        mUpdateBar = (RefreshableView) view.findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mProgress = view.findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mListView = (ListView) view.findViewById(R.id.list);
        // Scrolling goes through the image loader's pause-on-scroll listener. This view is passed
        // in too, and its onScroll and onScrollStateChanged overrides drive the logging below.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        // When a carousel row leaves the screen its auto scroll is stopped, so recycled banner
        // views do not keep running off screen.
        mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view instanceof AutoScrollAdBannerView) {
                    ((AutoScrollAdBannerView) view).stopAutoScroll();
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null || mListView == null) {
                    return;
                }
                // Positions from ListView count header views but adapter indices do not. With one
                // header, a click at position 3 reads adapter item 2.
                position = position - mListView.getHeaderViewsCount();
                if (position >= 0 && position < adapter.getCount()) {
                    BaseItem baseItem = (BaseItem) adapter.getItem(position);
                    if (baseItem == null) {
                        return;
                    }
                    // Only parenting news rows are handled here. Every other row type sets its own
                    // click listener in getView or goes through TreasuryAlbumItemView.
                    if (baseItem.itemType == 16) {
                        ParentingDailyNewsListItem item = (ParentingDailyNewsListItem) baseItem;
                        logParentingEvent("Click", item.logTrackInfo);
                        // Clicks report to AdMonitor with 2, while visibility reports in
                        // logItemView use 1.
                        AdMonitor.addMonitorLog(getContext(), item.adTrackApiList, 2);
                        if (qbb6UrlItemClickListener != null) {
                            qbb6UrlItemClickListener.onQbb6UrlClick(item.url);
                        }
                        // The card status change is posted only for items whose aid is zero or
                        // negative.
                        if (item.aid <= 0) {
                            BTEngine.singleton().getParentAstMgr().postCardItemStatusChanged(1, item.dnId, item.puId, 0, false);
                        }
                    }
                }
            }
        });
        // Hands every touch to the gesture detector only to watch for scrolls. Returning false
        // leaves the list free to scroll and handle clicks as usual.
        mListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(event);
                }
                return false;
            }
        });
        // Reading these dimensions once here saves resource lookups on every bind in getView.
        pictureWidth = getResources().getDimensionPixelSize(R.dimen.treasury_article_item_pic_width);
        pictureHeight = getResources().getDimensionPixelSize(R.dimen.treasury_article_item_pic_height);
        thumbHeight = getResources().getDimensionPixelSize(R.dimen.treasury_album_item_thumb_height);
        contentPaddingLeft = getResources().getDimensionPixelSize(R.dimen.treasury_album_item_content_padding_left);
    }

    /**
     * Delegates to the override below, which always returns false, so this also always returns
     * false.
     */
    public boolean canScrollHorizontallyFroyo(int direction) {
        return canScrollHorizontally(direction);
    }

    /**
     * Created at most once. Its onScroll reports a direction from scrollingDown, the flag
     * logVisibleItems keeps up to date. Returning false leaves the event unconsumed.
     */
    private void initGestureDetector() {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (listScrollListener != null) {
                        if (scrollingDown) {
                            listScrollListener.onSlideDown();
                        } else {
                            listScrollListener.onSlideUp();
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Moves the list back to its first row through the shared list utility.
     */
    public void moveToTop() {
        BTViewUtils.moveListViewToTop(mListView);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setCurTab(int curTab) {
        this.curTab = curTab;
    }

    public int getCurTab() {
        return curTab;
    }

    /**
     * The ViewPager's tag must hold the selected tab index as an Integer. Without a pager this
     * returns false, which turns off ad logging, visibility logging and banner auto scroll for
     * this view.
     */
    private boolean isCurrentTab() {
        if (viewPager == null) {
            return false;
        }
        Integer currentTab = (Integer) viewPager.getTag();
        return currentTab != null && currentTab == curTab;
    }

    /**
     * Forces a full visibility pass over the rows now on screen. On the current tab it also marks
     * the top banner row as on screen.
     */
    public void addLogInCache() {
        if (mListView != null) {
            needVisibilityLog = true;
            logVisibleItems(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
        // Nothing more to do when there is no top banner or the list is empty; bannerPosition -1
        // covers lists built by showAlbums and by the audio home branch.
        if (bannerPosition < 0 || mItems == null || mItems.isEmpty()) {
            return;
        }
        if (bannerPosition < mItems.size()) {
            BaseItem baseItem = mItems.get(bannerPosition);
            if (baseItem != null && baseItem.itemType == 0) {
                AdBannerItem item = (AdBannerItem) baseItem;
                if (isCurrentTab()) {
                    if (!item.lastInScreen) {
                        item.lastInScreen = true;
                    }
                }
            }
        }
    }

    /**
     * state 1 shows the initial progress and hides the update bar. State 3 marks a load-more in
     * flight. State 2 is a pull refresh. Any other value, 0 in every caller here, is idle: it
     * restores the bar, clears the load-more flag and finishes the refresh animation. loadMore and
     * onDoRefresh only act while mState is 0.
     */
    public void setState(int state, boolean cache, boolean clean) {
        mState = state;
        if (mState == 1) {
            mProgress.setVisibility(VISIBLE);
            mUpdateBar.setVisibility(GONE);
        } else if (state == 3) {
            setIsGetMore(true);
            mUpdateBar.setRefreshEnabled(false);
        } else if (state == 2) {
            mProgress.setVisibility(GONE);
            // The refresh bar is only started from here when cache is false. onDoRefresh passes
            // true, so its own pull gesture is not restarted.
            if (!cache) {
                if ((!isEmbedded && contentType == 5) || isParentingList) {
                    mUpdateBar.startRefresh(!clean);
                }
            }
        } else {
            mUpdateBar.setVisibility(VISIBLE);
            mProgress.setVisibility(GONE);
            setIsGetMore(false);
            // After each reply, pull-to-refresh is switched off for the non-embedded album mode
            // even though onCreate switched it on, and switched back on for the parenting feed.
            if (!isEmbedded && contentType == 5) {
                mUpdateBar.setRefreshEnabled(false);
            }
            if (isParentingList) {
                mUpdateBar.setRefreshEnabled(true);
            }
            mUpdateBar.finishRefresh();
        }
    }

    /**
     * Must run after construction and before any data is shown. It stores the collaborators, picks
     * the mode, shows cached data when possible or sends the first request, and registers the
     * receiver that will handle the reply.
     */
    public void onCreate(BaseActivity activity, int categoryId, int contentType, int contentWidth,
                         Handler handler, OnBannerClickListener bannerClickListener,
                         OnSubCategoryClickListener subCategoryClickListener, float bannerRatio, boolean embedded) {
        this.contentType = contentType;
        mDestroy = false;
        mActivity = activity;
        this.contentWidth = contentWidth;
        this.handler = handler;
        this.categoryId = categoryId;
        this.bannerClickListener = bannerClickListener;
        this.subCategoryClickListener = subCategoryClickListener;
        this.isEmbedded = embedded;
        // The parenting news feed is the article content type with category id 1100000; every
        // other combination uses the album or category branches.
        isParentingList = (this.contentType == 0) && (categoryId == 1100000);
        if ((!embedded && this.contentType == 5) || isParentingList) {
            mUpdateBar.setRefreshEnabled(true);
        } else {
            mUpdateBar.setRefreshEnabled(false);
        }
        // Shows the progress indicator until cached data is bound or a reply arrives and calls
        // setState(0).
        setState(1, false, true);
        TreasuryMgr treasuryMgr = BTEngine.singleton().getTreasuryMgr();
        if (!embedded && this.contentType == 5) {
            // Cached albums are reused only when the last refresh was at most 300000 ms ago and
            // the cache is non-empty. For example, a refresh 240000 ms ago with 12 cached albums
            // binds them at once with no request; after 360000 ms a fresh first page is requested.
            boolean requestAlbum = System.currentTimeMillis() - treasuryMgr.getAlbumRefreshTimeByCid(this.categoryId) > 300000L;
            List<LibAlbum> albums = treasuryMgr.getAlbums(5, this.categoryId);
            if (!requestAlbum && albums != null && !albums.isEmpty()) {
                showAlbums(albums);
            } else {
                // Requests the first page with zero paging arguments and true. loadMore calls the
                // same method with false and the stored cursor.
                albumRequestId = treasuryMgr.requestAlbumsByCid(this.categoryId, 0, 0, true, 0);
            }
            registerAlbumsByCidListener();
        } else {
            // The banner's ad type comes from the content type. For the parenting feed it is kept
            // only if it is not on the configured blacklist.
            AdBanner banner = treasuryMgr.getBanner(treasuryMgr.getAdType(contentType), categoryId);
            if (isParentingList) {
                HashMap<Long, Long> blackMap = BTEngine.singleton().getConfig().getAdBannerBlackMap();
                if (!BTEngine.singleton().getConfig().isInAdBlackList(blackMap, banner)) {
                    this.banner = banner;
                } else {
                    this.banner = null;
                }
                registerParentingListener();
                // Cached news is bound straight away and the state set to idle. Otherwise a
                // first-page request is sent, and its reply reaches registerParentingListener.
                List<ParentingDailyNewsItem> cacheList = treasuryMgr.getParentingDailyNewsItemList();
                if (cacheList != null && !cacheList.isEmpty()) {
                    setState(0, false, true);
                    showParentingItems(cacheList, this.banner);
                } else {
                    parentingRequestId = treasuryMgr.requestParentingArticle(true, 0, 0, 0);
                }
                // The parenting branch returns here, before initGestureDetector, so no slide
                // callbacks are produced in that mode.
                return;
            } else {
                LibAudioHomeItems items = null;
                // Audio home items are looked up only in embedded audio mode; every other mode
                // falls through to the cached category list.
                if (embedded && this.contentType == 5) {
                    items = treasuryMgr.getAudioHomeItems(contentType, categoryId);
                }

                if (items != null) {
                    showCategoryItems(items, null, banner, contentType);
                } else {
                    List<Category> categories = treasuryMgr.getCategories(contentType, categoryId);
                    if (categories != null && !categories.isEmpty()) {
                        showCategoryItems(null, categories, banner, contentType);
                    } else if (embedded) {
                        setState(0, false, true);
                        setEmptyVisible(true, false, null);
                    }
                }
                registerRecommendListener();
            }
        }
        // Reached by every mode except the parenting feed, which returned earlier.
        initGestureDetector();
    }

    /**
     * Handles replies to parenting feed requests. A reply whose id matches parentingRequestId
     * returns the view to idle, then either stores the new cursor and rebuilds the list (refresh)
     * or appends to it, or handles the failure. Replies with id 0 or any other id are ignored.
     */
    private void registerParentingListener() {
        mActivity.registerMessageReceiver("/parenting/news/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int reqId = msg.getData().getInt("requestId", 0);
                if (reqId != 0 && reqId == parentingRequestId) {
                    setState(0, false, false);
                    boolean isRefresh = msg.getData().getBoolean("refresh", false);
                    if (isMessageOk(msg)) {
                        long startId;
                        int startIndex;
                        long listId;
                        boolean more = false;
                        List<ParentingDailyNewsItem> list = null;
                        ParentingDailyNewsListRes data = (ParentingDailyNewsListRes) msg.obj;
                        if (data != null) {
                            list = data.getList();
                            // Boxed fields in the reply may be null; each falls back to 0 so the
                            // next load-more still sends a cursor.
                            startId = data.getStartId() != null ? data.getStartId() : 0;
                            startIndex = data.getStartIndex() != null ? data.getStartIndex() : 0;
                            listId = data.getListId() != null ? data.getListId() : 0;
                            parentingStartId = startId;
                            parentingStartIndex = startIndex;
                            parentingListId = listId;
                            // A page of 20 or more items is taken to mean more may follow: 20
                            // items add the load-more footer, 19 do not.
                            if (list != null && list.size() >= 20) {
                                more = true;
                            }
                        }
                        if (isRefresh) {
                            // A refresh reuses the banner chosen in onCreate, so the banner stays
                            // at index 0 across refreshes.
                            showParentingItems(list, banner);
                        } else {
                            appendParentingItems(list, more);
                        }
                    } else {
                        // A failure with nothing on screen shows the empty view with its second
                        // flag set. A failed load-more calls append with null only to drop the
                        // footer, which ends paging. A failed refresh over existing items leaves
                        // them as they are.
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        } else {
                            if (!isRefresh) {
                                appendParentingItems(null, false);
                            }
                        }
                    }
                }
            }
        });
    }

    public void setOnContentItemClickListener(OnContentItemClickListener listener) {
        contentItemClickListener = listener;
    }

    public void setOnQbb6UrlItemClickListener(OnQbb6UrlItemClickListener listener) {
        qbb6UrlItemClickListener = listener;
    }

    public void setOnListScrollListener(OnTreasuryListScrollListener listener) {
        listScrollListener = listener;
    }

    /**
     * Ad events are sent only while this tab is selected, so a preloaded neighbouring page in the
     * pager does not log ad views. Parenting events below have no such check.
     */
    private void logAdEvent(String event, String logTrackInfo) {
        if (!isCurrentTab()) {
            return;
        }
        AliAnalytics.logAdV3(getPageName(), event, logTrackInfo);
    }

    private void logParentingEvent(String event, String logTrackInfo) {
        AliAnalytics.logParentingV3(getPageName(), event, logTrackInfo);
    }

    /**
     * Re-logs the rows on screen and restarts banner carousels, but only when this view is the
     * selected tab.
     */
    public void onResume() {
        if (mListView != null && isCurrentTab()) {
            needVisibilityLog = true;
            logVisibleItems(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
            startAutoScrollBanners();
        }
    }

    /**
     * Tells the base list which item type is the load-more footer; the show and append methods add
     * that footer as BaseItem(9).
     */
    @Override
    public int getBTItemMoreType() {
        return 9;
    }

    /**
     * Logs row views in two modes. When needVisibilityLog is set, every visible row is logged
     * once: header positions go to addViewBannerLog and the rest to logItemView with the header
     * count removed. Later calls log only the row entering at the edge the list is moving toward.
     * Both modes store the first and end positions for the next call, except when visibleCount is
     * zero.
     */
    private void logVisibleItems(AbsListView view, int firstVisibleItem, int visibleCount) {
        if (!isCurrentTab()) {
            return;
        }

        if (needVisibilityLog) {
            if (visibleCount <= 0) {
                return;
            }
            needVisibilityLog = false;
            int headerCount = getHeadViewCount();
            int start = firstVisibleItem;
            int end = firstVisibleItem + visibleCount;
            for (int i = start; i < end; i++) {
                if (i < headerCount) {
                    addViewBannerLog();
                } else {
                    // The child index is relative to the first visible row. With first 5 and 3
                    // visible, positions 5, 6 and 7 map to children 0, 1 and 2.
                    logItemView(i - headerCount, mListView.getChildAt(i - start));
                }
            }
        } else {
            // Same first row: a larger top offset means the content moved down. A different first
            // row: a smaller index means it moved down. For example, first row 6 changing to 5
            // sets scrollingDown. Equal offsets keep the previous direction.
            View topView = view.getChildAt(0);
            int topOffset = topView == null ? 0 : topView.getTop();
            if (firstVisibleItem == lastFirstVisible) {
                if (topOffset > lastTopOffset) {
                    scrollingDown = true;
                } else if (topOffset < lastTopOffset) {
                    scrollingDown = false;
                }
            } else {
                if (firstVisibleItem < lastFirstVisible) {
                    scrollingDown = true;
                } else {
                    scrollingDown = false;
                }
            }

            int headerCount = getHeadViewCount();
            // Moving down reveals a row at the top, which is logged only when the first position
            // changed. Moving up reveals one at the bottom: with first 3 and 4 visible, end is 7,
            // and if the last end was 6, adapter row 6 (no headers) is logged from child 3.
            if (scrollingDown) {
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headerCount) {
                        addViewBannerLog();
                    } else {
                        logItemView(firstVisibleItem - headerCount, mListView.getChildAt(0));
                    }
                }
            } else {
                if ((firstVisibleItem + visibleCount) != lastLastVisible) {
                    logItemView(firstVisibleItem + visibleCount - headerCount - 1, mListView.getChildAt(visibleCount - 1));
                }
            }

            // Only the incremental mode updates the stored offset, so the first comparison after a
            // full pass uses the offset from before it.
            lastTopOffset = topOffset;
        }
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleCount;
    }

    /**
     * Returns 0 when there is no list or no header, so callers can subtract the result without
     * checks.
     */
    private int getHeadViewCount() {
        if (mListView != null && mListView.getHeaderViewsCount() > 0) {
            return mListView.getHeaderViewsCount();
        }
        return 0;
    }

    /**
     * Does nothing here. It is protected so that a subclass can log views of header rows, which
     * logVisibleItems sends here.
     */
    protected void addViewBannerLog() {

    }

    /**
     * Logs one row's "View" event by its item type. Positions outside mItems and null items are
     * skipped. The view is only used for type 10, whose carousel logs its own current banner.
     */
    private void logItemView(int position, View view) {
        if (mItems == null || position < 0 || position >= mItems.size()) {
            return;
        }
        BaseItem item = mItems.get(position);
        if (item == null) {
            return;
        }
        // A navigation row logs every recommend entry it holds at once, because all of them appear
        // together in one row.
        if (item.itemType == 12) {
            TreasuryNavItem navItem = (TreasuryNavItem) item;
            if (navItem != null && navItem.items != null) {
                for (int i = 0; i < navItem.items.size(); i++) {
                    LibRecommendItem libRecommendItem = navItem.items.get(i);
                    if (libRecommendItem != null) {
                        AliAnalytics.logParentingV3(getPageName(), "View", libRecommendItem.getLogTrackInfo());
                    }
                }
            }
        } else if (item.itemType == 0) {
            // Both single-banner row types (0 top image, 15 closeable inline) use the tab-gated ad
            // log plus an AdMonitor view report with 1.
            AdBannerItem it = (AdBannerItem) item;
            logAdEvent("View", it.logTrackInfo);
            AdMonitor.addMonitorLog(getContext(), it.adTrackApiList, 1);
        } else if (item.itemType == 3) {
            logParentingEvent("View", ((TreasuryRecipeItem) item).logTrackInfo);
        } else if (item.itemType == 6) {
            // An album row logs each of its two cells separately; a missing second cell at the end
            // of an odd-sized list is skipped.
            TreasuryAlbumDoubleItem doubleItem = (TreasuryAlbumDoubleItem) item;
            if (doubleItem.item1 != null) {
                logParentingEvent("View", doubleItem.item1.logTrackInfo);
            }
            if (doubleItem.item2 != null) {
                logParentingEvent("View", doubleItem.item2.logTrackInfo);
            }
        } else if (item.itemType == 2) {
            // A tag row logs each of its up to three categories.
            CategoryRowItem rowItem = (CategoryRowItem) item;
            if (rowItem.firstCategory != null) {
                AliAnalytics.logParentingV3(getPageName(), "View", rowItem.firstCategory.getLogTrackInfo());
            }
            if (rowItem.secondCategory != null) {
                AliAnalytics.logParentingV3(getPageName(), "View", rowItem.secondCategory.getLogTrackInfo());
            }
            if (rowItem.thirdCategory != null) {
                AliAnalytics.logParentingV3(getPageName(), "View", rowItem.thirdCategory.getLogTrackInfo());
            }
        } else if (item.itemType == 10) {
            if (view != null && view instanceof AutoScrollAdBannerView) {
                AutoScrollAdBannerView autoScrollAdBannerView = (AutoScrollAdBannerView) view;
                autoScrollAdBannerView.addLog(getPageName(), "View");
            }
        } else if (item.itemType == 13) {
            TreasuryPlayListItem playListItem = (TreasuryPlayListItem) item;
            AliAnalytics.logParentingV3(getPageName(), "View", playListItem.logTrackInfo);
            AdMonitor.addMonitorLog(getContext(), playListItem.adTrackApiList, 1);
        } else if (item.itemType == 15) {
            AdBannerItem it = (AdBannerItem) item;
            logAdEvent("View", it.logTrackInfo);
            AdMonitor.addMonitorLog(getContext(), it.adTrackApiList, 1);
        } else if (item.itemType == 16) {
            ParentingDailyNewsListItem newsListItem = (ParentingDailyNewsListItem) item;
            logParentingEvent("View", newsListItem.logTrackInfo);
            AdMonitor.addMonitorLog(getContext(), newsListItem.adTrackApiList, 1);
        }
    }

    /**
     * 更新收藏状态
     *
     * @param id    albId 或 recId
     * @param type  2 食谱 / 5 专辑
     * @param state true收藏/false未收藏
     */
    public void updateFavState(int id, int type, boolean state) {
        // Scans every row because an id can appear in more than one place. The adapter is only
        // notified when at least one item changed.
        boolean update = false;
        if (mItems != null) {
            if (type == 2) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem != null && baseItem.itemType == 3) {
                        TreasuryRecipeItem item = (TreasuryRecipeItem) baseItem;
                        if (item.recId == id) {
                            item.liked = state;
                            update = true;
                        }
                    }
                }
            } else if (type == 5) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    // Both halves of each album row are checked, since the same album id can sit
                    // in either slot.
                    if (baseItem != null && baseItem.itemType == 6) {
                        TreasuryAlbumDoubleItem item = (TreasuryAlbumDoubleItem) baseItem;
                        if (item.item1 != null && item.item1.albId == id) {
                            item.item1.liked = state;
                            update = true;
                        }
                        if (item.item2 != null && item.item2.albId == id) {
                            item.item2.liked = state;
                            update = true;
                        }
                    }
                }
            }
        }
        if (update && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles replies for album recommend lists, which arrive under albumRequestId like the
     * by-category replies. On success it stores the start cursor and either rebuilds through
     * showAlbums or appends. A failed load-more drops the footer; a failed refresh posts message
     * 256 with the category id to the handler.
     */
    private void registerRecommendListener() {
        mActivity.registerMessageReceiver("/lib/album/recommend/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                final Bundle bundle = msg.getData();
                if (bundle == null) {
                    return;
                }
                boolean isRefresh = bundle.getBoolean("refresh");
                int reqId = bundle.getInt("requestId", 0);
                if (reqId == 0) {
                    return;
                }
                if (reqId == albumRequestId) {
                    setState(0, false, false);
                    if (BaseActivity.isMessageOK(msg)) {
                        albumRequestId = 0;
                        // A success with no payload still returns to idle and clears the request
                        // id, but leaves the list and footer as they were.
                        if (msg.obj != null) {
                            LibAlbumListRes res = (LibAlbumListRes) msg.obj;
                            // The start cursor is stored for the next requestWellChosenAlbums call
                            // in loadMore.
                            if (res.getStart() != null) {
                                albumStart = res.getStart();
                            }
                            if (isRefresh) {
                                List<LibAlbum> list = res.getList();
                                showAlbums(list);
                            } else {
                                List<LibAlbum> list = res.getList();
                                appendAlbums(list);
                            }
                        }
                    } else {
                        if (!isRefresh) {
                            appendAlbums(null);
                        } else {
                            if (handler != null) {
                                Message uiMessage = handler.obtainMessage(256);
                                uiMessage.arg1 = TreasuryContentListView.this.categoryId;
                                handler.sendMessageDelayed(uiMessage, 0);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles replies to requestAlbumsByCid, both the first page from onCreate or onDoRefresh and
     * later pages from loadMore.
     */
    private void registerAlbumsByCidListener() {
        mActivity.registerMessageReceiver("/lib/albums/get/by/catagery", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                final Bundle bundle = msg.getData();
                if (bundle == null) {
                    return;
                }
                boolean isRefresh = bundle.getBoolean("refresh");
                int reqId = bundle.getInt("requestId", 0);
                if (reqId == 0) {
                    return;
                }
                if (reqId == albumRequestId) {
                    setState(0, false, false);
                    if (BaseActivity.isMessageOK(msg)) {
                        albumRequestId = 0;
                        // On failure albumRequestId stays set; a failed refresh posts message 256
                        // and a failed load-more removes the footer.
                        if (isRefresh) {
                            if (BaseActivity.isMessageOK(msg)) {
                                LibAlbumListRes res = (LibAlbumListRes) msg.obj;
                                if (res != null) {
                                    List<LibAlbum> list = res.getList();
                                    showAlbums(list);
                                }
                            }
                        } else {
                            // A reply with no payload still goes through appendAlbums, which drops
                            // the footer and so ends further paging.
                            List<LibAlbum> list = null;
                            LibAlbumListRes res = (LibAlbumListRes) msg.obj;
                            if (res != null) {
                                list = res.getList();
                            }
                            appendAlbums(list);
                        }
                    } else if (isRefresh) {
                        if (handler != null) {
                            Message uiMessage = handler.obtainMessage(256);
                            uiMessage.arg1 = TreasuryContentListView.this.categoryId;
                            handler.sendMessageDelayed(uiMessage, 0);
                        }
                    } else {
                        appendAlbums(null);
                    }
                }
            }
        });
    }

    /**
     * Detaching drops the banner and sub-category listeners. They come back only if onCreate runs
     * again, so banner and tag clicks after a reattach reach no listener.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        subCategoryClickListener = null;
        bannerClickListener = null;
    }

    /**
     * Marks the view destroyed and drops the adapter and the remaining listeners. A later show or
     * append call would build a new adapter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroy = true;
        adapter = null;
        qbb6UrlItemClickListener = null;
        contentItemClickListener = null;
        listScrollListener = null;
    }

    /**
     * Rebuilds the parenting list from a page of news: the optional banner first, then one row per
     * non-null item, then a footer when the page had 20 or more. Rows already shown with the same
     * dnId are updated in place and reused, so their row objects survive a refresh.
     */
    private void showParentingItems(List<ParentingDailyNewsItem> list, AdBanner banner) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (banner != null) {
            bannerPosition = 0;
            items.add(new AdBannerItem(0, banner, false));
        }
        boolean headMore = false;
        if (list != null) {
            headMore = list.size() >= 20;
            for (int i = 0; i < list.size(); i++) {
                ParentingDailyNewsItem data = list.get(i);
                if (data == null) {
                    continue;
                }
                long dnId = data.getDnId() == null ? 0 : data.getDnId();
                ParentingDailyNewsListItem itemExist = null;
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        if (mItems.get(j) == null) {
                            continue;
                        }
                        if (mItems.get(j).itemType == 16) {
                            ParentingDailyNewsListItem candidate = (ParentingDailyNewsListItem) mItems.get(j);
                            if (candidate.dnId == dnId) {
                                // Taking the matched row out of the old list means it can be
                                // reused only once. If the page holds dnId 7 twice, the second one
                                // gets a new row.
                                candidate.update(data, -10000L);
                                itemExist = candidate;
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                if (itemExist == null) {
                    itemExist = new ParentingDailyNewsListItem(16, data, -10000L);
                }
                items.add(itemExist);
            }
            if (headMore) {
                items.add(new BaseItem(9));
            }
        }
        // The adapter reads mItems directly, so swapping the list and notifying is enough; on the
        // first call the adapter is created and attached instead.
        mItems = items;
        if (adapter == null) {
            adapter = new ItemAdapter(mActivity);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }
        // Posts message 256 with the category id to the host handler after each rebuild, as
        // showCategoryItems and showAlbums do.
        if (handler != null) {
            Message uiMessage = handler.obtainMessage(256);
            uiMessage.arg1 = TreasuryContentListView.this.categoryId;
            handler.sendMessageDelayed(uiMessage, 0);
        }
    }

    /**
     * Adds a further page to the parenting list. The last footer is found from the end and
     * removed, the new rows are added with no dnId check, and a new footer is added when showMore
     * is set. Calling it with null and false just removes the footer.
     */
    private void appendParentingItems(List<ParentingDailyNewsItem> list, boolean showMore) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else {
            if (mItems.size() > 0) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 9) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ParentingDailyNewsItem data = list.get(i);
                if (data != null) {
                    ParentingDailyNewsListItem newItem = new ParentingDailyNewsListItem(16, data, -10000L);
                    mItems.add(newItem);
                }
            }
        }
        if (showMore) {
            mItems.add(new BaseItem(9));
        }
        if (adapter == null) {
            adapter = new ItemAdapter(mActivity);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the whole list from either audio home items or a list of categories. homeItems takes
     * priority, and in that branch the single top banner argument is not used and bannerPosition
     * stays -1. The category branch lays out each category by contentType. Both end by swapping
     * mItems, refreshing the adapter, toggling the empty view and posting message 256.
     */
    private void showCategoryItems(LibAudioHomeItems homeItems, List<Category> list, AdBanner banner, int contentType) {
        TreasuryMgr treasuryMgr = BTEngine.singleton().getTreasuryMgr();
        List<BaseItem> items = new ArrayList<BaseItem>();
        bannerPosition = -1;
        HashMap<Long, Long> blackMap = BTEngine.singleton().getConfig().getAdBannerBlackMap();
        // A blacklisted top banner is dropped before either branch uses it.
        if (BTEngine.singleton().getConfig().isInAdBlackList(blackMap, banner)) {
            banner = null;
        }
        if (homeItems != null) {
            if (homeItems.getStart() != null) {
                albumStart = homeItems.getStart();
            }
            // The carousel row holds only the music ads that are not blacklisted; if none remain,
            // no carousel row is added.
            List<AdBanner> adBanners = BTEngine.singleton().getAdBannerMgr().getMusicMainAds();
            if (adBanners != null && !adBanners.isEmpty()) {
                List<AdBannerItem> bannerItems = new ArrayList<>();
                for (AdBanner adBanner : adBanners) {
                    if (!BTEngine.singleton().getConfig().isInAdBlackList(blackMap, adBanner)) {
                        bannerItems.add(new AdBannerItem(10, adBanner, false));
                    }
                }
                if (!bannerItems.isEmpty()) {
                    items.add(new AdBannerListItem(10, bannerItems));
                }
            }
            if (homeItems.getCategoryId() != null) {
                // Inline banners for the album grid are fetched with ad type 1205 for the home
                // items' category, and appendAlbums reuses them for later pages.
                banners = treasuryMgr.getBanners(1205, homeItems.getCategoryId());
            }
            List<LibRecommendItem> recommendItems = homeItems.getRecommenditemList();
            if (recommendItems != null) {
                // The navigation row is followed by a spacer row of type 7.
                items.add(new TreasuryNavItem(12, recommendItems));
                items.add(new BaseItem(7));
            }
            List<LibPlaylist> playlists = homeItems.getPlaylistList();
            if (playlists != null && !playlists.isEmpty()) {
                String todayRecommend = treasuryMgr.getTodayRecommendTitle();
                if (TextUtils.isEmpty(todayRecommend)) {
                    todayRecommend = getResources().getString(R.string.today_well_chosen);
                }
                // The "today" title uses linkToTag and category 1000000, so its click opens the
                // tag list with type 13 rather than the content type.
                TitleItem titleItem = new TitleItem(todayRecommend, 11);
                titleItem.iconRes = R.drawable.icon_album_title_well_chosen;
                titleItem.wellChosen = true;
                titleItem.linkToTag = true;
                titleItem.clickable = true;
                titleItem.categoryId = 1000000;
                items.add(titleItem);
                for (int i = 0; i < playlists.size(); i++) {
                    TreasuryPlayListItem playListItem = new TreasuryPlayListItem(13, playlists.get(i));
                    // Spacer rows of type 14 go before the first playlist and after the last; a
                    // single playlist gets both.
                    if (i == 0) {
                        items.add(new BaseItem(14));
                        playListItem.isFirst = true;
                    } else {
                        playListItem.isFirst = false;
                    }
                    items.add(playListItem);
                    if (i == playlists.size() - 1) {
                        items.add(new BaseItem(14));
                    }
                }
            }
            List<LibAlbum> albums = homeItems.getAlbumList();
            if (albums != null && !albums.isEmpty()) {
                HashMap<Long, Long> blackMapNew = BTEngine.singleton().getConfig().getAdBannerBlackMap();
                String specialRecommend = treasuryMgr.getWellChosenTitle();
                if (TextUtils.isEmpty(specialRecommend)) {
                    specialRecommend = getResources().getString(R.string.special_recommend);
                }
                TitleItem titleItem = new TitleItem(specialRecommend, 11);
                titleItem.iconRes = R.drawable.icon_album_title_recommand;
                titleItem.clickable = false;
                titleItem.subtitle = treasuryMgr.getWellChosenSubTitle();
                items.add(titleItem);
                TreasuryAlbumDoubleItem item = null;
                // Albums are paired into rows: even j starts a new row, odd j fills its second
                // cell. Five albums make three rows, the last with an empty second cell.
                for (int j = 0; j < albums.size(); j++) {
                    TreasuryAlbumItem tItem = new TreasuryAlbumItem(albums.get(j), 6);
                    int divId = j % 2;
                    if (divId == 0) {
                        item = new TreasuryAlbumDoubleItem(6);
                        tItem.updateKey(item.key);
                        item.item1 = tItem;
                        items.add(item);
                        if (banners != null && !banners.isEmpty()) {
                            for (AdBanner adBanner : banners) {
                                boolean contins = false;
                                if (adBanner.getAid() != null) {
                                    contins = BTEngine.singleton().getConfig().isInAdBlackList(blackMapNew, adBanner);
                                }
                                if (!contins) {
                                    // An inline banner goes straight after the row whose
                                    // zero-based index is its position minus one. Position 1
                                    // follows the first row; with j = 4 starting row 2, a banner
                                    // at position 3 is inserted.
                                    if (adBanner.getPosition() != null && adBanner.getPosition() - 1 == j / 2) {
                                        items.add(new AdBannerItem(15, adBanner, true));
                                    }
                                }
                            }
                        }
                    } else if (divId == 1) {
                        if (item == null) {
                            item = new TreasuryAlbumDoubleItem(6);
                            items.add(item);
                        }
                        tItem.updateKey(item.key);
                        item.item2 = tItem;
                    }
                }
                // The footer depends only on the reply carrying a start cursor, not on how many
                // albums it returned.
                if (homeItems.getStart() != null) {
                    items.add(new BaseItem(9));
                }
            }
        } else {
            if (banner != null) {
                bannerPosition = 0;
                items.add(new AdBannerItem(0, banner, false));
            }
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    Category data = list.get(i);
                    if (data == null) {
                        continue;
                    }
                    int categoryId = data.getId() != null ? data.getId() : 0;
                    if (contentType == 5) {
                        // Each album category shows its cached albums. When there is more than one
                        // category, each shows at most 4 of them (two rows); a single category
                        // shows them all.
                        List<LibAlbum> libAlbums = treasuryMgr.getAlbums(-1001, categoryId);
                        if (libAlbums != null) {
                            int length = libAlbums.size();
                            if (list.size() > 1) {
                                length = Math.min(libAlbums.size(), 4);
                            }
                            TitleItem titleItem = null;
                            if (length > 0) {
                                titleItem = new TitleItem(data.getName(), 11);
                                items.add(titleItem);
                            }
                            TreasuryAlbumDoubleItem item = null;
                            for (int j = 0; j < length; j++) {
                                TreasuryAlbumItem tItem = new TreasuryAlbumItem(libAlbums.get(j), 6);
                                int divId = j % 2;
                                if (divId == 0) {
                                    item = new TreasuryAlbumDoubleItem(6);
                                    tItem.updateKey(item.key);
                                    item.item1 = tItem;
                                    items.add(item);
                                } else if (divId == 1) {
                                    if (item == null) {
                                        item = new TreasuryAlbumDoubleItem(6);
                                        items.add(item);
                                    }
                                    tItem.updateKey(item.key);
                                    item.item2 = tItem;
                                }
                            }
                            // titleItem is only created when length is positive, so every title
                            // made here is clickable and opens its category.
                            if (titleItem != null) {
                                if (length > 0) {
                                    titleItem.categoryId = categoryId;
                                    titleItem.clickable = true;
                                } else {
                                    titleItem.clickable = false;
                                }
                            }
                        }
                    } else if (contentType == 0) {
                        List<Category> categories = data.getList();
                        if (categories == null) {
                            continue;
                        }
                        if (categories.size() > 0) {
                            TitleItem titleItem = new TitleItem(data.getName(), 17);
                            items.add(titleItem);
                        }
                        // Tags are laid out three per row, rounding up: 7 tags give (7 + 2) / 3 =
                        // 3 rows, the last holding only the seventh tag in its first cell.
                        int rowCount = (categories.size() + 2) / 3;
                        for (int j = 0; j < rowCount; j++) {
                            CategoryRowItem rowItem = new CategoryRowItem(2);
                            int index = 0;
                            for (int k = j * 3; k < j * 3 + 3; k++) {
                                if (k >= 0 && k < categories.size()) {
                                    if (index == 0) {
                                        rowItem.firstCategory = categories.get(k);
                                    } else if (index == 1) {
                                        rowItem.secondCategory = categories.get(k);
                                    } else if (index == 2) {
                                        rowItem.thirdCategory = categories.get(k);
                                    }
                                    index++;
                                }
                            }
                            items.add(rowItem);
                            //add a divider
                            if (j == rowCount - 1) {
                                items.add(new BaseItem(19));
                            }
                        }
                        // A divider of type 18 separates categories but is not added after the
                        // last one. It is still added after a category with an empty tag list.
                        if (i != list.size() - 1) {
                            items.add(new BaseItem(18));
                        }
                    } else if (contentType == 2) {
                        // Each recipe category lists all its cached recipes under a title of type
                        // 1. Only the first is marked first, every one is marked last, and a
                        // MoreItem row ends the group.
                        List<LibRecipe> libRecipes = treasuryMgr.getRecipes(-1000, categoryId);
                        if (libRecipes == null) {
                            continue;
                        }
                        if (libRecipes.size() > 0) {
                            TitleItem titleItem = new TitleItem(data.getName(), 1);
                            items.add(titleItem);
                        }
                        for (int j = 0; j < libRecipes.size(); j++) {
                            TreasuryRecipeItem rItem = new TreasuryRecipeItem(libRecipes.get(j), 3);
                            if (j == 0) {
                                rItem.first = true;
                            } else {
                                rItem.first = false;
                            }
                            rItem.last = true;
                            items.add(rItem);
                        }
                        if (libRecipes.size() > 0) {
                            MoreItem item = new MoreItem(categoryId, data.getName(), 4);
                            items.add(item);
                        }
                    }
                }
            }
        }
        mItems = items;
        if (adapter == null) {
            adapter = new ItemAdapter(mActivity);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }
        if (handler != null) {
            Message uiMessage = handler.obtainMessage(256);
            uiMessage.arg1 = TreasuryContentListView.this.categoryId;
            handler.sendMessageDelayed(uiMessage, 0);
        }
    }

    /**
     * Adds a page of albums to the grid. The trailing footer is removed first; when the list is
     * null, nothing is added and paging stops. A page of 20 or more gets a new footer.
     */
    private void appendAlbums(List<LibAlbum> list) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            if (mItems.size() > 0) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 9) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        boolean more = false;
        if (list != null) {
            more = list.size() >= 20;
            // Counts album rows already present, so that inline banner positions continue from
            // them and are not counted from zero.
            int count = countAlbumItems();
            //fit previous position
            TreasuryAlbumDoubleItem item = null;
            int pos = 0;
            if (mItems.size() > 0) {
                BaseItem baseItem = mItems.get(mItems.size() - 1);
                if (baseItem != null && baseItem.itemType == 6
                        && baseItem instanceof TreasuryAlbumDoubleItem) {
                    TreasuryAlbumDoubleItem itt = (TreasuryAlbumDoubleItem) baseItem;
                    // If the last row has an empty second cell, pos becomes 1 and the first new
                    // album fills it. With 5 albums already shown, new album 0 completes row 3 and
                    // new album 1 starts row 4.
                    if (itt.item2 == null) {
                        item = itt;
                        pos = 1;
                    }
                }
            }
            for (int i = 0; i < list.size(); i++) {
                HashMap<Long, Long> blackMapNew = BTEngine.singleton().getConfig().getAdBannerBlackMap();
                TreasuryAlbumItem tItem = new TreasuryAlbumItem(list.get(i), 6);
                int divId = (i + pos) % 2;
                if (divId == 0) {
                    item = new TreasuryAlbumDoubleItem(6);
                    tItem.updateKey(item.key);
                    item.item1 = tItem;
                    mItems.add(item);
                    if (banners != null && !banners.isEmpty()) {
                        for (AdBanner banner : banners) {
                            boolean contins = false;
                            if (banner.getAid() != null) {
                                contins = BTEngine.singleton().getConfig().isInAdBlackList(blackMapNew, banner);
                            }
                            if (!contins) {
                                // A banner is added after a new row when its position minus one
                                // equals count plus i / 2. With 10 rows present and pos 0, i = 2
                                // starts overall row 11, which takes the banner at position 12.
                                if (banner.getPosition() != null && banner.getPosition() - 1 == count + i / 2) {
                                    mItems.add(new AdBannerItem(15, banner, true));
                                }
                            }
                        }
                    }
                } else if (divId == 1) {
                    // A new row is made here only when an odd slot has no open row to fill.
                    if (item == null) {
                        item = new TreasuryAlbumDoubleItem(6);
                        mItems.add(item);
                    }
                    tItem.updateKey(item.key);
                    item.item2 = tItem;
                }
            }
        }
        if (more) {
            mItems.add(new BaseItem(9));
        }

        if (adapter == null) {
            adapter = new ItemAdapter(mActivity);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts rows, not albums, since each type 6 row holds up to two albums. It expects mItems and
     * its entries to be non-null.
     */
    private int countAlbumItems() {
        int count = 0;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item.itemType == 6) {
                count++;
            }
        }
        return count;
    }

    /**
     * Replaces the list with an album grid headed by a spacer row of type 8. A null list gives an
     * empty list and the empty view. Inline banners are not added on this path.
     */
    private void showAlbums(List<LibAlbum> list) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        boolean more = false;
        if (list != null) {
            items.add(new BaseItem(8));
            more = list.size() >= 20;
            TreasuryAlbumDoubleItem item = null;
            for (int i = 0; i < list.size(); i++) {
                TreasuryAlbumItem tItem = new TreasuryAlbumItem(list.get(i), 6);
                int divId = i % 2;
                if (divId == 0) {
                    item = new TreasuryAlbumDoubleItem(6);
                    tItem.updateKey(item.key);
                    item.item1 = tItem;
                    items.add(item);

                } else if (divId == 1) {
                    if (item == null) {
                        item = new TreasuryAlbumDoubleItem(6);
                        items.add(item);
                    }
                    tItem.updateKey(item.key);
                    item.item2 = tItem;
                }
            }
        }
        if (more) {
            items.add(new BaseItem(9));
        }
        // This layout has no top banner row, so the index is reset and the banner bookkeeping
        // becomes inactive.
        bannerPosition = -1;
        mItems = items;
        if (adapter == null) {
            adapter = new ItemAdapter(mActivity);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }
        if (handler != null) {
            Message uiMessage = handler.obtainMessage(256);
            uiMessage.arg1 = TreasuryContentListView.this.categoryId;
            handler.sendMessageDelayed(uiMessage, 0);
        }
    }

    public int getCid() {
        return categoryId;
    }

    private void notifyContentItemClick(TreasuryRecipeItem item) {
        if (contentItemClickListener != null) {
            contentItemClickListener.onContentItemClick(item);
        }
    }

    /**
     * Pull-to-refresh acts only while idle. The parenting feed and the non-embedded album mode
     * request their first page again; every other mode ignores the gesture.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        TreasuryMgr mgr = BTEngine.singleton().getTreasuryMgr();
        if (mState == 0) {
            if (isParentingList) {
                parentingRequestId = mgr.requestParentingArticle(true, 0, 0, 0);
                setState(2, true, false);
            } else {
                if (!isEmbedded) {
                    albumRequestId = mgr.requestAlbumsByCid(categoryId, 0, 0, true, 0);
                    setState(2, true, false);
                }
            }
        }
    }

    /**
     * Called by an album row cell. position is the adapter index given to the row through
     * setPosition in getView, and first selects the left or right cell. The liked flag is
     * refreshed from the favourites store before the album screen is opened with request code 78.
     */
    @Override
    public void onItemClick(int position, boolean first) {
        if (adapter == null || adapter.getItem(position) == null) {
            return;
        }
        BaseItem item = (BaseItem) adapter.getItem(position);
        if (item.itemType == 6) {
            TreasuryAlbumDoubleItem albumDoubleItem = (TreasuryAlbumDoubleItem) item;
            TreasuryAlbumItem albumItem = null;
            if (first) {
                albumItem = albumDoubleItem.item1;
            } else {
                albumItem = albumDoubleItem.item2;
            }
            if (albumItem != null) {
                albumItem.liked = BTEngine.singleton().getTreasuryMgr().getFavAlbum(albumItem.albId) != null;
                logParentingEvent("Click", albumItem.logTrackInfo);
                Intent intent = new Intent(mActivity, TreasuryAlbumActivity.class);
                intent.putExtra("treasury_album_source", albumItem.source);
                intent.putExtra("treasury_album_pic", albumItem.picture);
                intent.putExtra("treasury_album_title", albumItem.title);
                intent.putExtra("treasury_album_des", albumItem.des);
                intent.putExtra("treasury_album_fav_count", albumItem.likeNum);
                intent.putExtra("treasury_album_is_fav", albumItem.liked);
                intent.putExtra("treasury_album_id", albumItem.albId);
                intent.putExtra("treasury_album_play_num", albumItem.playNum);
                intent.putExtra("treasury_album_innerUrl", albumItem.innerUrl);
                intent.putExtra("logTrackInfo", albumItem.logTrackInfo);
                mActivity.startActivityForResult(intent, 78);
                if (subCategoryClickListener != null) {
                    subCategoryClickListener.onSubCategoryClick(albumItem.albId, null);
                }
            }
        }
    }

    /**
     * When scrolling stops (state 0, idle), the top banner's on-screen flag is cleared if it has
     * left the visible range.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);

        if (scrollState == 0) {
            resetBannerScreenState();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        logVisibleItems(view, firstVisibleItem, visibleItemCount);
    }

    /**
     * Clears lastInScreen for the top banner once it lies outside the first and last visible
     * positions. It is set again when the row is rebound in getView or when addLogInCache runs on
     * the current tab.
     */
    private void resetBannerScreenState() {
        if (mListView == null || mItems == null || bannerPosition < 0) {
            return;
        }

        int firstIndex = mListView.getFirstVisiblePosition();
        int lastIndex = mListView.getLastVisiblePosition();

        if (bannerPosition < mItems.size()) {
            BaseItem item = mItems.get(bannerPosition);
            if (item != null && item.itemType == 0) {
                AdBannerItem abItem = (AdBannerItem) item;

                if (bannerPosition < firstIndex || bannerPosition > lastIndex) {
                    abItem.lastInScreen = false;
                }
            }
        }
    }

    @Override
    public void onBTMore() {
        loadMore();
    }

    /**
     * Loads the next page only while idle and not already loading more. Embedded audio uses the
     * stored start cursor. Non-embedded audio uses the cursor kept by TreasuryMgr plus the count
     * of cached albums. The parenting feed uses its stored cursor. Other content types do nothing.
     * Each path sets state 3 before sending the request.
     */
    private void loadMore() {
        if (mState == 0 && !mIsGetMore) {
            TreasuryMgr mgr = BTEngine.singleton().getTreasuryMgr();
            if (contentType == 5) {
                if (isEmbedded) {
                    setState(3, false, false);
                    albumRequestId = mgr.requestWellChosenAlbums(categoryId, albumStart, false);
                } else {
                    int start = 0;
                    long listId = 0;
                    TreasuryMgr.AlbumMoreStartParam param = mgr.getAlbumMoreStartParamByCid(categoryId);
                    if (param != null) {
                        start = param.startIndex;
                        listId = param.listId;
                    }
                    List<LibAlbum> libAlbums = mgr.getAlbums(5, categoryId);
                    int count = 0;
                    if (libAlbums != null) {
                        count = libAlbums.size();
                    }
                    setState(3, false, false);
                    albumRequestId = mgr.requestAlbumsByCid(categoryId, start, listId, false, count);
                }
            } else if (isParentingList) {
                setState(3, false, false);
                parentingRequestId = mgr.requestParentingArticle(false, parentingListId, parentingStartId, parentingStartIndex);
            }
        }
    }

    @Override
    public String getBTCacheDirName() {
        return Config.getTreasuryCachePath();
    }

    /**
     * Used as the page name in every log call. For example, contentType 2 with category 15 gives
     * "Lib_Recipe_15".
     */
    public String getPageName() {
        if (contentType == 0) {
            return "Lib_Article_" + categoryId;
        } else if (contentType == 2) {
            return "Lib_Recipe_" + categoryId;
        } else if (contentType == 5) {
            return "Lib_Audio_" + categoryId;
        }
        return null;
    }

    /**
     * Starts the visible carousels on the selected tab and stops them on any other.
     */
    public void setAutoScroll() {
        if (isCurrentTab()) {
            startAutoScrollBanners();
        } else {
            stopRunning();
        }
    }

    /**
     * Only rows currently attached to the list are touched; views in the scrap heap were already
     * stopped by the recycler listener.
     */
    public void stopRunning() {
        if (mListView == null) {
            return;
        }
        int childCount = mListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mListView.getChildAt(i);
            if (child != null && child instanceof AutoScrollAdBannerView) {
                AutoScrollAdBannerView adBannerView = (AutoScrollAdBannerView) child;
                adBannerView.stopAutoScroll();
            }
        }
    }

    private void startAutoScrollBanners() {
        if (mListView == null) {
            return;
        }
        int childCount = mListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mListView.getChildAt(i);
            if (child != null && child instanceof AutoScrollAdBannerView) {
                AutoScrollAdBannerView adBannerView = (AutoScrollAdBannerView) child;
                adBannerView.startAutoScroll();
            }
        }
    }

    /**
     * Reports no horizontal scrolling in either direction, so canScrollHorizontallyFroyo also
     * returns false.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    /**
     * Reads the outer mItems on every call, so the show and append methods only need to replace or
     * change that list and call notifyDataSetChanged.
     */
    class ItemAdapter extends BaseAdapter {
        private Context context;

        ItemAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position >= 0
                    && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Item types used here run from 0 to 19, so 20 view types keep every getItemViewType
            // result below the count, as ListView requires.
            return 20;
        }

        @Override
        public int getItemViewType(int position) {
            return ((BaseItem) getItem(position)).itemType;
        }

        /**
         * Builds a view for the row's type only when there is none to recycle; ListView recycles
         * only within the same view type. It then binds that type's data and click handlers, which
         * happens on every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BaseItem item = (BaseItem) getItem(position);
            View view = convertView;

            if (view == null) {
                if (item.itemType == 0) {
                    // A light grey placeholder fills the banner image until the loader replaces
                    // it.
                    view = new ImageView(context);
                    ((ImageView) view).setImageDrawable(new ColorDrawable(0xffeeeeee));
                    ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setBackgroundColor(0);
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(lp);
                } else if (item.itemType == 15) {
                    // Banner rows 15 and 10 and title row 11 are custom views given full-width
                    // list layout params here.
                    view = new CloseableBannerView(getContext());
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(lp);
                } else if (item.itemType == 10) {
                    view = new AutoScrollAdBannerView(getContext());
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(lp);
                } else if (item.itemType == 1) {
                    view = LayoutInflater.from(context).inflate(R.layout.treasury_content_list_title, parent, false);
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(lp);
                } else if (item.itemType == 19) {
                    view = LayoutInflater.from(context).inflate(R.layout.treasury_article_bottom_line, parent, false);
                } else if (item.itemType == 18) {
                    view = LayoutInflater.from(context).inflate(R.layout.treasury_article_divider, parent, false);
                } else if (item.itemType == 17) {
                    view = LayoutInflater.from(context).inflate(R.layout.treasury_article_list_title, parent, false);
                } else if (item.itemType == 11) {
                    view = new TreasuryAlbumTitleView(getContext());
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(lp);
                } else if (item.itemType == 7) {
                    view = new ImageView(context);
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.treasury_divider_height_10dp));
                    view.setLayoutParams(lp);
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                } else if (item.itemType == 14) {
                    view = new ImageView(context);
                    view.setBackgroundColor(0xffffffff);
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.treasury_divider_height_3dp));
                    view.setLayoutParams(lp);
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                } else if (item.itemType == 8) {
                    view = new ImageView(context);
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.treasury_album_top_divider_height));
                    view.setLayoutParams(lp);
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                } else if (item.itemType == 2) {
                    view = new TagGridView(context);
                } else if (item.itemType == 3) {
                    view = new TreasuryArticleItemView(context);
                } else if (item.itemType == 6) {
                    view = new TreasuryAlbumItemView(context);
                } else if (item.itemType == 4) {
                    view = LayoutInflater.from(context).inflate(R.layout.treasury_content_list_more, parent, false);
                } else if (item.itemType == 5) {
                    // A one-pixel divider line spanning the width.
                    view = new ImageView(context);
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                    ((ImageView) view).setImageDrawable(new ColorDrawable(0xffdfdfdf));
                } else if (item.itemType == 9) {
                    // The holder keeps the footer's progress bar, so the bind step can show or
                    // hide it without another lookup.
                    view = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(holder);
                } else if (item.itemType == 12) {
                    view = new TreasuryNavView(getContext());
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ScreenUtils.getScreenWidth(getContext()), AbsListView.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(lp);
                } else if (item.itemType == 13) {
                    view = new TreasuryPlayListView(getContext());
                    int height = getResources().getDimensionPixelOffset(R.dimen.treasury_playlist_item_height);
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
                    view.setLayoutParams(lp);
                } else if (item.itemType == 16) {
                    view = LayoutInflater.from(context).inflate(R.layout.parenting_morning_read_item_view,
                            parent, false);
                    ParentingDailyNewsHolder holder = new ParentingDailyNewsHolder(view);
                    view.setTag(holder);
                }
            }
            // Sizes the banner image from the first file item against contentWidth before loading.
            // A missing file item is still passed to the loader. Binding on the current tab marks
            // the banner as on screen.
            if (item.itemType == 0) {
                final AdBannerItem bannerItem = (AdBannerItem) item;
                if (view instanceof ImageView) {
                    FileItem fileItem = (bannerItem.fileItemList != null && !bannerItem.fileItemList.isEmpty()) ? bannerItem.fileItemList.get(0) : null;
                    if (fileItem != null) {
                        FileDataUtils.adjustFileItemHeightWithFixWidth(fileItem, contentWidth, 0.28f);
                        fileItem.index = 0;
                        FileDataUtils.adjustViewSizeWithFileItem(view, fileItem);
                    }
                    BTImageLoader.loadImage(fileItem, (ImageView) view);
                    if (isCurrentTab()) {
                        if (!bannerItem.lastInScreen) {
                            bannerItem.lastInScreen = true;
                        }
                    }
                    // The click handler is reset on every bind, so a recycled view always reports
                    // the banner it now shows.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdMonitor.addMonitorLog(getContext(), bannerItem.adTrackApiList, 2);
                            logAdEvent("Click", bannerItem.logTrackInfo);
                            if (bannerClickListener != null) {
                                bannerClickListener.onBannerClick(bannerItem);
                            }
                        }
                    });
                }
            }else if (item.itemType == 16) {
                // News rows bind through the holder stored as the view's tag when the view was
                // inflated.
                ParentingDailyNewsListItem newsItem = (ParentingDailyNewsListItem) item;
                ParentingDailyNewsHolder holder = (ParentingDailyNewsHolder) view.getTag();
                holder.setInfo(newsItem, true);
                FileItem fileItem = newsItem.fileItemList != null && !newsItem.fileItemList.isEmpty() ?
                        newsItem.fileItemList.get(0) : null;
                if (fileItem != null) {
                    //fit for daily news size
                    fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_daily_news_thumbnail_width);
                    fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_daily_news_thumbnail_height);
                }
                holder.setImg(null);
                BTImageLoader.loadImage(fileItem, holder.img);
            }else if (item.itemType == 15) {
                // Closing an inline banner notifies the listener, removes this row from mItems and
                // refreshes the list, then logs Close_Ad; the grid rows below move up one place.
                final AdBannerItem bannerItem = (AdBannerItem) item;
                if (view instanceof CloseableBannerView) {
                    CloseableBannerView closeableBannerView = (CloseableBannerView) view;
                    closeableBannerView.setBanner(bannerItem, 0.28f);
                    FileItem fileItem = (bannerItem.fileItemList != null && !bannerItem.fileItemList.isEmpty()) ? bannerItem.fileItemList.get(0) : null;
                    BTImageLoader.loadImage(fileItem, closeableBannerView.getPicImg());
                    if (isCurrentTab()) {
                        if (!bannerItem.lastInScreen) {
                            bannerItem.lastInScreen = true;
                        }
                    }
                    closeableBannerView.setOnCloseBtnClick(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (bannerClickListener != null) {
                                bannerClickListener.onBannerCloseClick(bannerItem);
                            }
                            mItems.remove(item);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            logAdEvent("Close_Ad", bannerItem.logTrackInfo);
                        }
                    });
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdMonitor.addMonitorLog(getContext(), bannerItem.adTrackApiList, 2);
                            logAdEvent("Click", bannerItem.logTrackInfo);
                            if (bannerClickListener != null) {
                                bannerClickListener.onBannerClick(bannerItem);
                            }
                        }
                    });
                }
            }else if (item.itemType == 10) {
                // Each bind of a carousel row gives it the banner list and a listener, then starts
                // auto scrolling. A selected banner is logged as a view and a tapped one as a
                // click before being forwarded.
                if (view instanceof AutoScrollAdBannerView && item instanceof AdBannerListItem) {
                    autoScrollBanner = (AutoScrollAdBannerView) view;
                    autoScrollBanner.setAdBanners((AdBannerListItem) item);
                    autoScrollBanner.setOnAdBannerClickListener(new AutoScrollAdBannerView.OnAdBannerClickListener() {
                        @Override
                        public void onAdBannerSelected(AdBannerItem selectedItem) {
                            if (selectedItem != null) {
                                AliAnalytics.logParentingV3(getPageName(), "View", selectedItem.logTrackInfo);
                                AdMonitor.addMonitorLog(getContext(), selectedItem.adTrackApiList, 1);
                            }
                        }

                        @Override
                        public void onAdBannerClick(AdBannerItem selectedItem) {
                            if (selectedItem != null) {
                                AliAnalytics.logParentingV3(getPageName(), "Click", selectedItem.logTrackInfo);
                                AdMonitor.addMonitorLog(getContext(), selectedItem.adTrackApiList, 2);
                                if (bannerClickListener != null) {
                                    bannerClickListener.onBannerClick(selectedItem);
                                }
                            }
                        }
                    });
                    autoScrollBanner.startAutoScroll();
                }
            } else if (item.itemType == 1) {
                TitleItem titleItem = (TitleItem) item;
                // Any failure while binding the title is caught and ignored, leaving the row as it
                // was.
                try {
                    TextView titleTextView = (TextView) view.findViewById(R.id.text);
                    ImageView line = (ImageView) view.findViewById(R.id.line);
                    titleTextView.setText(titleItem.title);
                    // Album lists get a white title background with the line shown; other content
                    // types use the app background without the line.
                    if (contentType == 5) {
                        titleTextView.setBackgroundColor(0xffffffff);
                        line.setVisibility(VISIBLE);
                    } else {
                        titleTextView.setBackgroundColor(getResources().getColor(R.color.bg));
                        line.setVisibility(GONE);
                    }
                } catch (Exception e) {
                }
            } else if (item.itemType == 17) {
                TitleItem titleItem = (TitleItem) item;
                TextView tv;
                tv = (TextView) view.findViewById(R.id.tv_title);
                if (null != tv) {
                    tv.setText(titleItem.title);
                }
            } else if (item.itemType == 11) {
                // Well-chosen titles get a white background without bottom padding; other titles
                // are transparent with padding.
                if (view instanceof TreasuryAlbumTitleView && item instanceof TitleItem) {
                    TreasuryAlbumTitleView titleView = (TreasuryAlbumTitleView) view;
                    TitleItem titleItem = (TitleItem) item;
                    titleView.setTitleWithIcon(titleItem.title, titleItem.iconRes);
                    titleView.setSubTitle(titleItem.clickable, titleItem.subtitle);
                    if (titleItem.wellChosen) {
                        view.setBackgroundColor(0xffffffff);
                        titleView.setBottomPaddingEnabled(false);
                    } else {
                        view.setBackgroundColor(0x00000000);
                        titleView.setBottomPaddingEnabled(true);
                    }
                    if (titleItem.clickable) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A title with linkToTag opens the tag list as type 13; other
                                // titles open it with the current content type and the title's
                                // category id.
                                int type = contentType;
                                if (((TitleItem) item).linkToTag) {
                                    type = 13;
                                }
                                Intent intent = TreasuryTagListActivity.buildIntent(context, type, ((TitleItem) item).categoryId, ((TitleItem) item).title);
                                context.startActivity(intent);
                                if (subCategoryClickListener != null) {
                                    subCategoryClickListener.onSubCategoryClick(((TitleItem) item).categoryId, null);
                                }
                            }
                        });
                    } else {
                        // A recycled title view may still carry a click handler from a clickable
                        // title, so non-clickable titles clear it.
                        view.setOnClickListener(null);
                    }
                }
            } else if (item.itemType == 2) {
                final CategoryRowItem rowItem = (CategoryRowItem) item;
                if (view instanceof TagGridView) {
                    ((TagGridView) view).bind(rowItem);
                }
            } else if (item.itemType == 3) {

                final TreasuryRecipeItem recipeItem = (TreasuryRecipeItem) item;

                try {
                    // The recipe image is given the fixed display size read in the constructor,
                    // and any bind failure is ignored.
                    if (view instanceof TreasuryArticleItemView) {
                        ((TreasuryArticleItemView) view).setInfo(null, recipeItem);
                        FileItem fileItem = (recipeItem.fileItemList != null && !recipeItem.fileItemList.isEmpty()) ? recipeItem.fileItemList.get(0) : null;
                        if (fileItem != null) {
                            fileItem.index = 0;
                            fileItem.displayWidth = pictureWidth;
                            fileItem.displayHeight = pictureHeight;
                        }
                        BTImageLoader.loadImage(fileItem, ((TreasuryArticleItemView) view).getPicIv());
                    }
                } catch (Exception e) {
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logParentingEvent("Click", recipeItem.logTrackInfo);
                        notifyContentItemClick(recipeItem);
                    }
                });

            } else if (item.itemType == 4) {
                // The extra top image on the "more" row is shown only in album lists.
                final MoreItem moreItem = (MoreItem) item;
                View topIv = view.findViewById(R.id.top_iv);
                if (contentType == 5) {
                    topIv.setVisibility(VISIBLE);
                } else {
                    topIv.setVisibility(GONE);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = TreasuryTagListActivity.buildIntent(context, contentType, moreItem.moreId, moreItem.moreName);
                        context.startActivity(intent);
                        if (subCategoryClickListener != null) {
                            subCategoryClickListener.onSubCategoryClick(moreItem.moreId, null);
                        }
                    }
                });
            } else if (item.itemType == 6) {
                TreasuryAlbumDoubleItem albumDoubleItem = (TreasuryAlbumDoubleItem) item;
                try {
                    // The row keeps its adapter position and this view as listener, so cell taps
                    // reach onItemClick with the right index. The two cell images are loaded with
                    // file index 0 and 1 respectively.
                    if (view instanceof TreasuryAlbumItemView) {
                        ((TreasuryAlbumItemView) view).setInfo(albumDoubleItem, contentWidth, thumbHeight, contentPaddingLeft);
                        ((TreasuryAlbumItemView) view).setPosition(position);
                        ((TreasuryAlbumItemView) view).setListener(TreasuryContentListView.this);
                        FileItem fileItem1 = null;
                        if (albumDoubleItem.item1 != null) {
                            fileItem1 = (albumDoubleItem.item1.fileItemList != null && !albumDoubleItem.item1.fileItemList.isEmpty()) ? albumDoubleItem.item1.fileItemList.get(0) : null;
                            if (fileItem1 != null) {
                                fileItem1.index = 0;
                            }
                        }
                        BTImageLoader.loadImage(getContext(), fileItem1, ((TreasuryAlbumItemView) view).getThumb1());
                        FileItem fileItem2 = null;
                        if (albumDoubleItem.item2 != null) {
                            fileItem2 = (albumDoubleItem.item2.fileItemList != null && !albumDoubleItem.item2.fileItemList.isEmpty()) ? albumDoubleItem.item2.fileItemList.get(0) : null;
                            if (fileItem2 != null) {
                                fileItem2.index = 1;
                            }
                        }
                        BTImageLoader.loadImage(getContext(), fileItem2, ((TreasuryAlbumItemView) view).getThumb2());
                    }
                } catch (Exception e) {
                }
            } else if (item.itemType == 9) {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
                if (holder != null) {
                    // The footer spinner follows mIsGetMore, which setState turns on in state 3
                    // and off when idle.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(GONE);
                    }
                }
            } else if (item.itemType == 12) {
                if (view instanceof TreasuryNavView && item instanceof TreasuryNavItem) {
                    TreasuryNavView navView = (TreasuryNavView) view;
                    navView.setRecommendItems((TreasuryNavItem) item);
                    navView.setOnRecommendItemClick(new TreasuryNavView.OnRecommendItemClick() {
                        @Override
                        public void onClick(LibRecommendItem recommendItem) {
                            if (recommendItem != null) {
                                AliAnalytics.logParentingV3(getPageName(), "Click", recommendItem.getLogTrackInfo());
                                if (qbb6UrlItemClickListener != null) {
                                    qbb6UrlItemClickListener.onQbb6UrlClick(recommendItem.getUrl());
                                }
                            }
                        }
                    });
                    // Each icon's file item gets its list index, and the icon slot is cleared
                    // before the batch load fills the slots by that index.
                    if (item.getFileItemList() != null) {
                        for (int i = 0; i < item.getFileItemList().size(); i++) {
                            FileItem fileItem = (FileItem) item.getFileItemList().get(i);
                            fileItem.index = i;
                            navView.setIcon(null, fileItem.index);
                        }
                    }
                    BTImageLoader.loadImages(getContext(), item.getFileItemList(), navView);
                }
            } else if (item.itemType == 13) {
                // Tapping a playlist opens the album screen directly when it has no URL and a
                // positive album id; with a URL, it goes to the URL listener. With neither, only
                // the click is logged.
                if (view instanceof TreasuryPlayListView && item instanceof TreasuryPlayListItem) {
                    TreasuryPlayListView playListView = (TreasuryPlayListView) view;
                    playListView.setInfo((TreasuryPlayListItem) item);
                    FileItem fileItem = item.getFileItemList() == null || item.getFileItemList().isEmpty() ? null : (FileItem) item.getFileItemList().get(0);
                    BTImageLoader.loadImage(getContext(), fileItem, playListView.getPicImg());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TreasuryPlayListItem playListItem = (TreasuryPlayListItem) item;
                            AliAnalytics.logParentingV3(getPageName(), "Click", playListItem.logTrackInfo);
                            AdMonitor.addMonitorLog(getContext(), playListItem.adTrackApiList, 2);
                            if (TextUtils.isEmpty(playListItem.url)) {
                                if (playListItem.libAlbumId > 0) {
                                    Intent intent = new Intent(getContext(), TreasuryAlbumActivity.class);
                                    intent.putExtra("treasury_album_id", playListItem.libAlbumId);
                                    intent.putExtra("is_module_skip", true);
                                    intent.putExtra("treasury_item_secret", playListItem.secret);
                                    intent.putExtra("logTrackInfo", playListItem.logTrackInfo);
                                    getContext().startActivity(intent);
                                }
                            } else {
                                if (qbb6UrlItemClickListener != null) {
                                    qbb6UrlItemClickListener.onQbb6UrlClick(playListItem.url);
                                }
                            }
                        }
                    });
                }
            }
            return view;
        }
    }

    /**
     * One row of the tag grid. Cells are filled left to right, so only trailing cells can be null;
     * TagGridView.bind clears those.
     */
    class CategoryRowItem extends BaseItem {
        public Category firstCategory;
        public Category secondCategory;
        public Category thirdCategory;

        CategoryRowItem(int type) {
            super(type);
        }
    }

    /**
     * The carousel row. Its file list merges the file lists of all its banners, skipping null
     * banners and null lists, so one image pass covers the whole carousel.
     */
    class AdBannerListItem extends BaseItem {
        public List<AdBannerItem> banners;

        AdBannerListItem(int type, List<AdBannerItem> banners) {
            super(type);
            this.banners = banners;
        }

        @Override
        public List<FileItem> getAllFileList() {
            List<FileItem> fileItemList = new ArrayList<>();
            if (banners != null) {
                for (AdBannerItem adBannerItem : banners) {
                    if (adBannerItem == null || adBannerItem.getAllFileList() == null) {
                        continue;
                    }
                    fileItemList.addAll(adBannerItem.getAllFileList());
                }
            }
            return fileItemList;
        }
    }

    /**
     * Shared by title rows of types 1, 11 and 17. Only type 11 reads the icon, subtitle,
     * clickable, wellChosen, linkToTag and categoryId fields.
     */
    class TitleItem extends BaseItem {
        public String title;
        public String subtitle;
        public int categoryId;
        public boolean clickable = false;
        public boolean wellChosen = false;
        public int iconRes = 0;
        public boolean linkToTag = false;

        TitleItem(String title, int type) {
            super(type);
            this.title = title;
        }
    }

    /**
     * The "more" row at the end of a recipe group, carrying the category id and name that its
     * click passes to the tag list.
     */
    class MoreItem extends BaseItem {
        public int moreId;
        public String moreName;

        MoreItem(int moreId, String moreName, int type) {
            super(type);
            this.moreId = moreId;
            this.moreName = moreName;
        }
    }

    /**
     * Three text cells inflated once and rebound for each CategoryRowItem. All cells share one
     * background drawable instance.
     */
    class TagGridView extends LinearLayout {

        private Context context;
        private TextView tag0View;
        private TextView tag1View;
        private TextView tag2View;
        private Drawable tagBackground;

        public TagGridView(Context context) {
            super(context);
            this.context = context;

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.treasury_tag_grid_item, this, true);
            tag0View = (TextView) view.findViewById(R.id.tv_tag0);
            tag1View = (TextView) view.findViewById(R.id.tv_tag1);
            tag2View = (TextView) view.findViewById(R.id.tv_tag2);
            tagBackground = getResources().getDrawable(R.drawable.treasury_tag_grid_shape);
        }

        @SuppressWarnings("deprecation")
        public void bind(CategoryRowItem rowItem) {
            if (rowItem == null) {
                return;
            }

            if (rowItem.firstCategory != null) {
                bindTag(tag0View, rowItem.firstCategory);
                if (!TextUtils.isEmpty(rowItem.firstCategory.getName())) {
                    tag0View.setBackground(tagBackground);
                    tag0View.setText(rowItem.firstCategory.getName());
                } else {
                    tag0View.setBackground(null);
                    tag0View.setText("");
                }
            } else {
                tag0View.setBackground(null);
                tag0View.setText("");
            }

            if (rowItem.secondCategory != null) {
                bindTag(tag1View, rowItem.secondCategory);
                if (!TextUtils.isEmpty(rowItem.secondCategory.getName())) {
                    tag1View.setBackground(tagBackground);
                    tag1View.setText(rowItem.secondCategory.getName());
                } else {
                    tag1View.setBackground(null);
                    tag1View.setText("");
                }
            } else {
                tag1View.setBackground(null);
                tag1View.setText("");
            }

            if (rowItem.thirdCategory != null) {
                bindTag(tag2View, rowItem.thirdCategory);
                if (!TextUtils.isEmpty(rowItem.thirdCategory.getName())) {
                    tag2View.setBackground(tagBackground);
                    tag2View.setText(rowItem.thirdCategory.getName());
                } else {
                    tag2View.setBackground(null);
                    tag2View.setText("");
                }
            } else {
                tag2View.setBackground(null);
                tag2View.setText("");
            }
        }

        private void bindTag(TextView view, Category category) {
            if (view == null || category == null) {
                return;
            }
            // A missing id becomes 0 and a missing type -1 before they are captured by the
            // listener.
            final int catId = category.getId() != null ? category.getId() : 0;
            final int catType = category.getType() != null ? category.getType() : -1;
            view.setOnClickListener(new TagClickListener(catType, catId, category.getName(), category.getLogTrackInfo()));
        }


        /**
         * Click handler for one tag cell. It opens the tag list for the category's own type and
         * id, sends a Flurry event with the id and name, then notifies the sub-category listener.
         * It is the only caller here that passes a log-track string instead of null.
         */
        class TagClickListener implements View.OnClickListener {

            private int type;
            private int id;
            private String name;
            private String logTrackInfo;

            TagClickListener(int type, int id, String name, String logTrackInfo) {
                this.type = type;
                this.id = id;
                this.name = name;
                this.logTrackInfo = logTrackInfo;
            }

            @Override
            public void onClick(View v) {
                Intent intent = TreasuryTagListActivity.buildIntent(context, type, id, name);
                context.startActivity(intent);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", String.valueOf(id));
                map.put("name", name);
                Flurry.logEvent("Open Library Category 3rd", map);
                if (subCategoryClickListener != null) {
                    subCategoryClickListener.onSubCategoryClick(id, logTrackInfo);
                }
            }
        }
    }

    /**
     * Receives the target URL of a tapped news row, navigation entry or playlist.
     */
    public interface OnQbb6UrlItemClickListener {
        void onQbb6UrlClick(String url);
    }

    /**
     * Receives banner taps from every banner type and close taps from inline closeable banners.
     */
    public interface OnBannerClickListener {
        void onBannerClick(AdBannerItem item);

        void onBannerCloseClick(AdBannerItem item);
    }

    /**
     * Receives the id of a tag, title, "more" or album target after its screen has been started.
     */
    public interface OnSubCategoryClickListener {
        void onSubCategoryClick(int subId, String logTrackInfo);
    }

    /**
     * Receives a tapped recipe row.
     */
    public interface OnContentItemClickListener {
        void onContentItemClick(TreasuryRecipeItem item);
    }

    /**
     * Called from the gesture detector's scroll callback: onSlideDown while scrollingDown is set,
     * onSlideUp otherwise.
     */
    public interface OnTreasuryListScrollListener {
        public void onSlideUp();

        public void onSlideDown();
    }
}
