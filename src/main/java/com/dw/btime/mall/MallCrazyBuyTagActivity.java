/*
 * Shows one mall tag's sale layouts as a scrolling list. It requests the layout groups for the tag
 * id taken from the intent, flattens each reply into row items with spacer rows between them, and
 * binds each row to a matching custom view. Replies arrive under two message names, one for normal
 * data and one for preview data; a reply either rebuilds the list or, when its request id matches
 * the last load-more, is appended to it. mItems, mIndex, mStart and mRequestId are the state
 * shared by the request calls, the receivers and the adapter. Scroll callbacks drive exposure
 * logging, the go-top button, and stopping or restarting row views, while row clicks open a parsed
 * BTUrl or a web page.
 */
package com.dw.btime.mall;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.sale.SaleLayout;
import com.dw.btime.dto.mall.sale.SaleLayoutGroup;
import com.dw.btime.dto.mall.sale.SaleLayoutGroupListRes;
import com.dw.btime.dto.mall.sale.SaleLayoutItem;
import com.dw.btime.dto.mall.sale.SaleLayoutItemStyle;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.view.IScrollLogListener;
import com.dw.btime.mall.view.MallCrazyBuyB1_1View;
import com.dw.btime.mall.view.MallCrazyBuyB2_1View;
import com.dw.btime.mall.view.MallCrazyBuyB5_1View;
import com.dw.btime.mall.view.MallCrazyBuyB6_1View;
import com.dw.btime.mall.view.MallCrazyBuyB7_1View;
import com.dw.btime.mall.view.MallCrazyBuyBannerItemView;
import com.dw.btime.mall.view.MallCrazyBuyC1_3View;
import com.dw.btime.mall.view.MallCrazyBuyC2View;
import com.dw.btime.mall.view.MallCrazyBuyC4View;
import com.dw.btime.mall.view.MallCrazyBuyD1_1View;
import com.dw.btime.mall.view.MallCrazyBuyE1View;
import com.dw.btime.mall.view.MallCrazyBuyE2View;
import com.dw.btime.mall.view.MallCrazyBuyF1View;
import com.dw.btime.mall.view.MallCrazyBuyF3View;
import com.dw.btime.mall.view.MallCrazyBuyF4View;
import com.dw.btime.mall.view.MallCrazyBuyF5View;
import com.dw.btime.mall.view.MallCrazyBuyX1View;
import com.dw.btime.mall.view.MallCrazyBuyX2View;
import com.dw.btime.mall.view.MallCrazyBuyX3View;
import com.dw.btime.mall.view.MallCrazyBuyY2View;
import com.dw.btime.mall.view.MallCrazyBuyY3View;
import com.dw.btime.mall.view.MallRecommItemView;
import com.dw.btime.mall.view.SaleLayoutUIItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BTRecyclerView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.IQbb6UrlListener;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own list scroll listener, banner-change listener, scroll-log listener and Qbb6
 * click listener, so every row view reports back into the methods of this class rather than into
 * separate handler objects. It also relies on state kept by the base class, such as mItems,
 * mListView, mState, mIsGetMore and mIsScroll.
 */
public class MallCrazyBuyTagActivity extends BTUrlBaseActivity implements IScrollLogListener, MallCrazyBuyBannerItemView.OnBannerChangeListener, IQbb6UrlListener {
    private static final String TAG = MallCrazyBuyTagActivity.class.getSimpleName();
    /**
     * Tag id read from the "id" extra, defaulting to 0. It filters incoming replies in both
     * receivers and is part of the page name used for every analytics event.
     */
    private long mTagId;
    private String mTitle;
    /**
     * Paging index copied from each successful reply, or reset to 0 when the reply has none. It is
     * sent back with the next refresh or load-more request.
     */
    private int mIndex;
    /**
     * Start cursor for load-more requests. It is updated only when a reply carries a start value,
     * so a reply without one keeps the previous value. Refresh and first requests always send 0
     * instead of this field.
     */
    private long mStart;
    /**
     * Id returned by the most recent load-more request. A reply whose requestId equals it, with
     * the id non-zero, is appended to the list instead of replacing it.
     */
    private int mRequestId;
    /**
     * Screen width in pixels. Image rows of types 3 and 21 and the coloured spacer rows of type 20
     * are laid out at this width.
     */
    private int mScreenWidth;
    /**
     * Display density, passed to MallUtils.getHeight when the height of a coloured spacer row of
     * type 20 is worked out.
     */
    private float mDensity;
    private ImageButton mGoTopBtn;
    private ItemAdapter mAdapter;
    /**
     * When true, the next logVisibleItems call logs every visible row once instead of only the
     * newly exposed edge row. onResume sets it again so that rows are logged again after a return
     * to the page.
     */
    private boolean mFirstLayout = true;
    /**
     * Previous first visible position and the exclusive end of the previous visible range.
     * Comparing against them tells which edge row has just come into view.
     */
    private int mLastFirstVisible = 0;
    private int mLastLastVisible = 0;
    /**
     * Top offset of the first child at the last scroll event. It tells the scroll direction while
     * the first visible position stays the same.
     */
    private int mLastChildTop = 0;
    private boolean mScrollingUp = false;
    /**
     * Banner page last reported by onSelected. Exposure logging for a banner row logs only the
     * layout item at this index.
     */
    private int mSelectedPos = 0;
    /**
     * Read from the "operator" extra. When it is set, every request goes to the preview endpoint
     * instead of the group endpoint, and preview replies arrive on their own message name.
     */
    private boolean mIsPreview = false;//是否是预览界面

    /**
     * Reads the intent extras, then wires the title bar, go-top button, pull-to-refresh bar and
     * list, and issues the first request with start 0 and the current mIndex, which is 0 at this
     * point. The return value of the request is not stored, so mRequestId stays 0 and the reply
     * takes the rebuild path in the receivers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTagId = getIntent().getLongExtra("id", 0);
        mTitle = getIntent().getStringExtra("title");
        mIsPreview = getIntent().getBooleanExtra("operator", false);

        setContentView(R.layout.mall_crazy_buy_tag_list);

        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(mTitle);
        mTitleBar.setLeftTool(1);
        // The back arrow closes the page through finishPage.
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                finishPage();
            }
        });

        // A double tap on the title scrolls to the top, the same action as the go-top button.
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                scrollListToTop();
            }
        });

        // Screen metrics are read once here; getView uses them to size full-width image rows and
        // coloured spacers.
        DisplayMetrics metric = getResources().getDisplayMetrics();
        mScreenWidth = metric.widthPixels;
        mDensity = metric.density;
        mGoTopBtn = (ImageButton) findViewById(R.id.go_top_btn);
        // The go-top button shares the scroll-to-top path with the title double tap. Its
        // visibility is managed by updateGoTopVisibility.
        mGoTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollListToTop();
            }
        });

        // The empty view, progress view, refresh bar and list are stored in base-class fields,
        // which setState and setEmptyVisible act on.
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        // Only pulling at the top triggers a refresh; the refresh bar calls back into onDoRefresh,
        // which requests again from start 0.
        mUpdateBar.setNeedRefreshTop(true);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setHeaderDividersEnabled(false);

        // The scroll listener wraps the image loader from SimpleImageLoader.with and also receives
        // this activity as its third argument. The onScroll and onScrollStateChanged overrides
        // below take part in list scrolling alongside it.
        final PauseOnScrollListener listener = new PauseOnScrollListener(SimpleImageLoader.with(this), true, this);
        mListView.setOnScrollListener(listener);
        // When a row view moves to the recycler's scrap heap, its auto-scroll or running state is
        // stopped. The instanceof chain here matches stopItemViews, so a new stoppable view type
        // has to be added here, there and in resumeItemViews.
        mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view instanceof MallCrazyBuyBannerItemView) {
                    ((MallCrazyBuyBannerItemView) view).stopAutoScroll();
                } else if (view instanceof MallCrazyBuyF1View) {
                    ((MallCrazyBuyF1View) view).stop();
                } else if (view instanceof MallCrazyBuyB1_1View) {
                    ((MallCrazyBuyB1_1View) view).stop();
                } else if (view instanceof MallCrazyBuyF3View) {
                    ((MallCrazyBuyF3View) view).stop();
                } else if (view instanceof MallCrazyBuyF4View) {
                    ((MallCrazyBuyF4View) view).stop();
                } else if (view instanceof MallCrazyBuyF5View) {
                    ((MallCrazyBuyF5View) view).stop();
                }
            }
        });
        // State 1 is set while the first request is pending. Every reply resets it to 0 in the
        // message receivers, and onBTMore only issues a request while the state is 0.
        setState(1, false, true, true);
        if (mIsPreview) {
            BTEngine.singleton().getMallMgr().requestPreviewByCid(mTagId, 0, mIndex, true, true);
        } else {
            BTEngine.singleton().getMallMgr().requestGroupByCid(mTagId, 0, mIndex, true, true);
        }
    }


    private void finishPage() {
        finish();
    }

    /**
     * Delegates to BTViewUtils so that the title double tap and the go-top button share a single
     * scroll-to-top path.
     */
    private void scrollListToTop() {
        BTViewUtils.moveListViewToTop(mListView);
    }

    /**
     * Sets mFirstLayout before logging, so every row still visible after the return is logged as a
     * view again. It then restarts the stoppable row views that onPause stopped. File loading
     * restarts only when the list is not in the middle of a scroll, as reported by mIsScroll from
     * the base class.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mListView != null) {
            mFirstLayout = true;
            logVisibleItems(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
        resumeItemViews();
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    /**
     * Stops banner auto-scroll and the other stoppable rows that are currently on screen. Rows
     * already in the scrap heap were stopped earlier by the recycler listener.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopItemViews();
    }

    /**
     * Walks only the children attached to the list; recycled views are handled by the recycler
     * listener instead. A null child is skipped.
     */
    private void stopItemViews() {
        if (mListView == null) {
            return;
        }
        int count = mListView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mListView.getChildAt(i);
            if (view == null) {
                continue;
            }
            if (view instanceof MallCrazyBuyBannerItemView) {
                ((MallCrazyBuyBannerItemView) view).stopAutoScroll();
            } else if (view instanceof MallCrazyBuyF1View) {
                ((MallCrazyBuyF1View) view).stop();
            } else if (view instanceof MallCrazyBuyB1_1View) {
                ((MallCrazyBuyB1_1View) view).stop();
            } else if (view instanceof MallCrazyBuyF3View) {
                ((MallCrazyBuyF3View) view).stop();
            } else if (view instanceof MallCrazyBuyF4View) {
                ((MallCrazyBuyF4View) view).stop();
            } else if (view instanceof MallCrazyBuyF5View) {
                ((MallCrazyBuyF5View) view).stop();
            }
        }
    }

    /**
     * Counterpart of stopItemViews. Banner rows start auto-scroll again, and F1, B1_1, F3, F4 and
     * F5 rows call reStart, again only for children that are currently attached.
     */
    private void resumeItemViews() {
        if (mListView == null) {
            return;
        }
        int count = mListView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mListView.getChildAt(i);
            if (view == null) {
                continue;
            }
            if (view instanceof MallCrazyBuyBannerItemView) {
                ((MallCrazyBuyBannerItemView) view).startAutoScroll();
            } else if (view instanceof MallCrazyBuyF1View) {
                ((MallCrazyBuyF1View) view).reStart();
            } else if (view instanceof MallCrazyBuyB1_1View) {
                ((MallCrazyBuyB1_1View) view).reStart();
            } else if (view instanceof MallCrazyBuyF3View) {
                ((MallCrazyBuyF3View) view).reStart();
            } else if (view instanceof MallCrazyBuyF4View) {
                ((MallCrazyBuyF4View) view).reStart();
            } else if (view instanceof MallCrazyBuyF5View) {
                ((MallCrazyBuyF5View) view).reStart();
            }
        }
    }


    /**
     * Detaches the adapter on destroy, so the list no longer asks it for rows after the activity
     * is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListView != null) {
            mListView.setAdapter(null);
        }
    }


    /**
     * Shows the go-top button once the first visible position reaches 32 and hides it below that.
     * For example, a first visible position of 31 keeps it GONE and 32 makes it VISIBLE.
     * Visibility is only changed when it differs from the current value, and nothing happens
     * without a list or a button.
     */
    private void updateGoTopVisibility() {
        if (mListView == null) {
            return;
        }
        final int firstVisiblePosition = mListView.getFirstVisiblePosition();
        final boolean showGoTop = firstVisiblePosition >= 32;
        if (mGoTopBtn != null) {
            final int visibility = mGoTopBtn.getVisibility();
            if (showGoTop) {
                if (visibility == View.GONE || visibility == View.INVISIBLE) {
                    mGoTopBtn.setVisibility(View.VISIBLE);
                }
            } else {
                if (visibility == View.VISIBLE) {
                    mGoTopBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Go-top visibility is recalculated only when scrolling settles to idle, not on every scroll
     * frame.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                updateGoTopVisibility();
            }
            break;
        }
    }

    /**
     * Every scroll frame feeds exposure logging; logVisibleItems itself decides whether a new edge
     * row has come into view.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        logVisibleItems(view, firstVisibleItem, visibleItemCount);
    }


    /**
     * Registers two receivers with identical bodies, one for normal layout data and one for
     * preview data. A change to one handler has to be copied into the other.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/mall/v4/sale/layout/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The loading state is reset for every message with this name, even one that
                // belongs to another tag or another page and is ignored afterwards.
                setState(0, false, false, true);
                long id = 0;
                int requestId = 0;
                boolean fromCategory = false;
                Bundle extra = msg.getData();
                if (extra != null) {
                    id = extra.getLong("id", 0);
                    requestId = extra.getInt("requestId", 0);
                    fromCategory = extra.getBoolean("from_mall_tag", false);
                }
                // Only replies for this tag id that carry the from_mall_tag flag are used. A
                // message without a data bundle has id 0 and the flag false, so it is dropped.
                if (id == mTagId && fromCategory) {
                    // A reply counts as load-more only when a load-more has been issued, so
                    // mRequestId is non-zero, and the ids match. The first request and refresh
                    // requests do not update mRequestId, so their replies rebuild the list.
                    boolean reuqestMore = mRequestId != 0 && mRequestId == requestId;

                    if (BaseActivity.isMessageOK(msg)) {
                        List<SaleLayoutGroup> groups = null;
                        SaleLayoutGroupListRes filters = (SaleLayoutGroupListRes) msg.obj;
                        boolean hasMore = false;
                        if (filters != null) {
                            groups = filters.getGroups();
                            // A missing index resets mIndex to 0, while a missing start leaves
                            // mStart unchanged. hasMore defaults to false, in which case the list
                            // closes with the end row.
                            if (filters.getIndex() != null) {
                                mIndex = filters.getIndex();
                            } else {
                                mIndex = 0;
                            }
                            if (filters.getStart() != null) {
                                mStart = filters.getStart();
                            }
                            if (filters.getHasMore() != null) {
                                hasMore = filters.getHasMore();
                            }
                        }
                        if (reuqestMore) {
                            appendGroups(groups, hasMore);
                        } else {
                            refreshGroups(groups, hasMore);
                        }
                    } else {
                        // On failure with rows already shown, a failed load-more calls
                        // appendGroups with null, so the trailing more row is removed and nothing
                        // is added. A failed refresh leaves the existing rows as they are. With no
                        // rows at all, the empty view is shown.
                        if (mItems != null && mItems.size() != 0) {
                            if (reuqestMore) {
                                appendGroups(null, false);
                            }
                        } else {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });

        // Preview replies go through exactly the same steps as the normal receiver above,
        // including the tag id and from_mall_tag filter.
        registerMessageReceiver("/mall/v4/sale/preview/layout/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, true);
                long id = 0;
                int requestId = 0;
                boolean fromCategory = false;
                Bundle extra = msg.getData();
                if (extra != null) {
                    id = extra.getLong("id", 0);
                    requestId = extra.getInt("requestId", 0);
                    fromCategory = extra.getBoolean("from_mall_tag", false);
                }
                if (id == mTagId && fromCategory) {
                    // Same load-more test as the normal receiver: a non-zero mRequestId equal to
                    // the reply's requestId.
                    boolean reuqestMore = mRequestId != 0 && mRequestId == requestId;

                    if (BaseActivity.isMessageOK(msg)) {
                        List<SaleLayoutGroup> groups = null;
                        SaleLayoutGroupListRes filters = (SaleLayoutGroupListRes) msg.obj;
                        boolean hasMore = false;
                        if (filters != null) {
                            groups = filters.getGroups();
                            if (filters.getIndex() != null) {
                                mIndex = filters.getIndex();
                            } else {
                                mIndex = 0;
                            }
                            if (filters.getStart() != null) {
                                mStart = filters.getStart();
                            }
                            if (filters.getHasMore() != null) {
                                hasMore = filters.getHasMore();
                            }
                        }
                        if (reuqestMore) {
                            appendGroups(groups, hasMore);
                        } else {
                            refreshGroups(groups, hasMore);
                        }
                    } else {
                        if (mItems != null && mItems.size() != 0) {
                            if (reuqestMore) {
                                appendGroups(null, false);
                            }
                        } else {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });
    }


    // maps a server layout type to the adapter's item type
    private int toItemType(int type, SaleLayout layout) {
        // Returns -1 for any server type not listed, and both list builders skip such layouts
        // entirely. Several server types share one row view: for example, 51 and 52 use the same
        // B1_1 row as 5 and 6, and 33 and 41 both map to 19, the Y2 row. Every value returned here
        // has to stay below getViewTypeCount, which is 35.
        switch (type) {
            case 5:
            case 6:
                return 4;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                return 5;
            case 12:
            case 13:
            case 14:
                return 6;
            case 15:
            case 16:
                return 7;
            case 17:
            case 18:
                return 8;
            case 20:
            case 22:
                return 9;
            case 21:
                return 10;
            case 23:
                return 11;
            case 25:
            case 26:
                return 12;
            case 30:
                return 13;
            case 31:
            case 32:
                return 14;
            case 33:
                return 19;
            case 35:
                return 15;
            case 36:
            case 37:
                return 16;
            case 38:
                return 17;
            case 40:
                return 18;
            case 41:
                return 19;
            case 45:
                return 20;
            case 46:
                return 21;
            case 49:
            case 50:
                return 26;
            case 51:
            case 52:
                return 4;
            case 53:
            case 54:
                return 27;
            case 55:
            case 56:
                return 28;
            case 57:
                return 29;
            // Type 0 depends on its content. Exactly one layout item gives the single full-width
            // image row 3; any other count, including an empty or null item list, gives the banner
            // row 2.
            case 0:
                if (layout.getLayoutItems() != null
                        && layout.getLayoutItems().size() == 1) {
                    return 3;
                }
                return 2;
            case 43:
                return 31;
            case 100:
                return 33;
            default:
                return -1;
        }
    }

    /**
     * Rebuilds the whole row list from a reply. For each layout it reuses the previous
     * SaleLayoutUIItem with the same layout key and updates it from the new layout; otherwise it
     * creates a new one. It inserts spacer rows at group starts, between neighbouring rows and at
     * group ends, and finally appends a more row (0) or an end row (34). A null groups list
     * produces an empty list and shows the empty view.
     */
    private void refreshGroups(List<SaleLayoutGroup> groups, boolean hasMore) {
        List<BaseItem> items = new ArrayList<>();
        if (groups != null) {
            // i counts only groups that have at least one layout, so the first-group check below
            // ignores null or empty groups that come before it.
            int i = 0;
            for (SaleLayoutGroup group : groups) {
                if (group == null) {
                    continue;
                }
                List<SaleLayout> layouts = group.getLayouts();
                if (layouts == null || layouts.isEmpty()) {
                    continue;
                }
                // id carries over between layouts of the same group. A layout without its own id
                // is keyed with the id of the layout before it, or with 0 if there was none.
                long id = 0;
                // lastType starts at -1 for each group, so the first row of a group never gets a
                // between-rows divider.
                int lastType = -1;
                for (int j = 0; j < layouts.size(); j++) {
                    SaleLayout layout = layouts.get(j);
                    // Layouts with a null type or a type that toItemType maps to -1 are skipped
                    // without changing lastType.
                    if (layout == null || layout.getType() == null || toItemType(layout.getType(), layout) == -1) {
                        continue;
                    }
                    if (layout.getId() != null) {
                        id = layout.getId();
                    }
                    int type = layout.getType();

                    // The key combines the server type and the id through
                    // MallUtils.createLayoutKey; matching on it is how an earlier row object is
                    // found again on refresh.
                    String key = MallUtils.createLayoutKey(type, id);
                    SaleLayoutUIItem item = null;
                    //找原来的item数据，有则更新；无则新建
                    if (mItems != null) {
                        // Spacer, more and end rows are plain BaseItems, so their types are
                        // excluded before the cast to SaleLayoutUIItem. A matched row is removed
                        // from mItems so a second layout with the same key cannot match it again.
                        for (int k = 0; k < mItems.size(); k++) {
                            BaseItem oItem = mItems.get(k);
                            if (oItem == null || oItem.itemType == 0 ||
                                    oItem.itemType == 1 ||
                                    oItem.itemType == 22 ||
                                    oItem.itemType == 23 ||
                                    oItem.itemType == 24 ||
                                    oItem.itemType == 25 ||
                                    oItem.itemType == 30 ||
                                    oItem.itemType == 32 ||
                                    oItem.itemType == 34) {
                                continue;
                            }
                            SaleLayoutUIItem uiItem = (SaleLayoutUIItem) oItem;
                            if (TextUtils.equals(uiItem.layoutKey, key)) {
                                item = uiItem;
                                item.update(layout);
                                mItems.remove(k);
                                break;
                            }
                        }
                    }
                    // Only a layout with no match creates a new row object, using the view type
                    // from toItemType.
                    if (item == null) {
                        int itemType = toItemType(type, layout);
                        item = new SaleLayoutUIItem(itemType, layout);
                    }

                    // Types in this set get a white spacer of the 20px dimension (23) above the
                    // group's first row. The test is on index j, so it applies only when the
                    // group's very first layout is kept. Separately, a type 40 row that opens the
                    // first counted group gets a grey spacer (25) above it.
                    if (j == 0) {//第一行，加20px间距
                        if (type == 5 ||
                                type == 7 ||
                                type == 9 ||
                                type == 11 ||
                                type == 12 ||
                                type == 15 ||
                                type == 17 ||
                                type == 20 ||
                                type == 21 ||
                                type == 22 ||
                                type == 30 ||
                                type == 51 ||
                                type == 53 ||
                                type == 55) {
                            items.add(new BaseItem(23));
                        }

                        if (i == 0) {
                            if (type == 40) {
                                items.add(new BaseItem(25));
                            }
                        }

                    }

                    // divider between two adjacent rows
                    if (lastType == type) {
                        // The same type twice in a row: types 0, 35, 36, 37, 41 and 43 get the
                        // grey 20px spacer (25), 40 gets the grey 10px spacer (24), 33 gets the
                        // 6px divider layout (30), and 38 gets the inset 1dp line (32). Other
                        // repeated types get no divider.
                        if (lastType == 0 ||
                                lastType == 35 ||
                                lastType == 36 ||
                                lastType == 37 ||
                                lastType == 41 ||
                                lastType == 43
                                ) {
                            items.add(new BaseItem(25));
                        }

                        if (lastType == 40) {
                            items.add(new BaseItem(24));
                        }

                        if (lastType == 33) {
                            items.add(new BaseItem(30));
                        }

                        if (lastType == 38) {
                            items.add(new BaseItem(32));
                        }

                    } else {
                        // Neighbouring rows of different types get a grey spacer (25) exactly when
                        // both types belong to {35, 36, 37, 40, 41, 43}; the ten clauses cover all
                        // fifteen such pairs in both orders. For example, 36 followed by 41 gets a
                        // spacer, 36 followed by 5 does not, and lastType -1 at a group start
                        // never matches.
                        if ((lastType == 41 &&
                                (type == 36 ||
                                        type == 37 ||
                                        type == 35 ||
                                        type == 40)) ||

                                (type == 41 &&
                                        (lastType == 36 ||
                                                lastType == 37 ||
                                                lastType == 35 ||
                                                lastType == 40)) ||

                                (lastType == 43 &&
                                        (type == 36 ||
                                                type == 37 ||
                                                type == 35 ||
                                                type == 40 ||
                                                type == 41)) ||

                                (type == 43 &&
                                        (lastType == 36 ||
                                                lastType == 37 ||
                                                lastType == 35 ||
                                                lastType == 40 ||
                                                lastType == 41)) ||

                                (lastType == 40 &&
                                        (type == 36 ||
                                                type == 37 ||
                                                type == 35)) ||

                                (type == 40 &&
                                        (lastType == 36 ||
                                                lastType == 37 ||
                                                lastType == 35)) ||

                                (lastType == 35 &&
                                        (type == 36 ||
                                                type == 37)) ||

                                (type == 35 &&
                                        (lastType == 36 ||
                                                lastType == 37)) ||

                                (lastType == 36 &&
                                        type == 37) ||

                                (lastType == 37 &&
                                        type == 36)) {
                            items.add(new BaseItem(25));
                        }
                    }

                    // The layout row itself is added after any spacers chosen above, so a spacer
                    // always comes before the row it separates from the previous one.
                    items.add(item);

                    // After a group's last layout, types 5, 7, 9, 11, 12, 15, 17, 51, 53 and 55
                    // add a white spacer of the 10px dimension (22). Types 20, 21, 22 and 30 get a
                    // top spacer but no bottom one. Every group then ends with the group gap row
                    // (1).
                    if (j == layouts.size() - 1) {
                        if (type == 5 ||
                                type == 7 ||
                                type == 9 ||
                                type == 11 ||
                                type == 12 ||
                                type == 15 ||
                                type == 17 ||
                                type == 51 ||
                                type == 53 ||
                                type == 55) {
                            items.add(new BaseItem(22));
                        }

                        items.add(new BaseItem(1));//组间间距
                    }

                    // lastType is updated only for layouts that are kept, so a skipped layout does
                    // not break a run of equal types.
                    lastType = type;

                }

                i++;
            }

            //是否有more

            if (hasMore) {
                // hasMore chooses the closing row: the load-more row (0, the type
                // getBTItemMoreType reports) when more data exists, otherwise the end row (34).
                items.add(new BaseItem(0));
            } else {
                items.add(new BaseItem(34));
            }
        }

        // File loading is stopped before the row list is replaced.
        stopFileLoad();
        mItems = items;
        // The empty view is shown whenever no rows were built, which includes a null groups list.
        if (mItems != null && !mItems.isEmpty()) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }
        // The adapter is created on the first result and only notified afterwards, since it reads
        // mItems directly.
        if (mAdapter == null) {
            mAdapter = new ItemAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Adds a load-more page to the end of mItems. It first removes the last load-more row (0) and
     * the last end row (34), searching from the end. It then builds rows with the same spacer
     * rules as refreshGroups, but it always creates new row objects and has no first-group spacer
     * for type 40. With null groups nothing is appended, and no more or end row is added back.
     */
    private void appendGroups(List<SaleLayoutGroup> groups, boolean hasMore) {
        // A null mItems starts a new list, so an append that arrives before any rebuild still
        // produces rows.
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            if (mItems.size() > 0) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem oItem = mItems.get(i);
                    if (oItem != null && oItem.itemType == 0) {
                        mItems.remove(i);
                        break;
                    }
                }
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem oItem = mItems.get(i);
                    if (oItem != null && oItem.itemType == 34) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }

        // Layout ids are not read here because rows are never reused on append. A group with an
        // empty layout list simply produces no rows.
        if (groups != null) {
            for (SaleLayoutGroup group : groups) {
                if (group == null) {
                    continue;
                }
                List<SaleLayout> layouts = group.getLayouts();
                if (layouts == null) {
                    continue;
                }
                int lastType = -1;
                for (int j = 0; j < layouts.size(); j++) {
                    SaleLayout layout = layouts.get(j);
                    // The same skip rule as refreshGroups: a null layout, a null type or an
                    // unmapped type adds nothing and leaves lastType unchanged.
                    if (layout == null || layout.getType() == null || toItemType(layout.getType(), layout) == -1) {
                        continue;
                    }
                    int type = layout.getType();

                    int itemType = toItemType(type, layout);
                    // The top white spacer (23) uses the same type set as refreshGroups, again
                    // keyed to index j being 0.
                    if (j == 0) {
                        if (type == 5 ||
                                type == 7 ||
                                type == 9 ||
                                type == 11 ||
                                type == 12 ||
                                type == 15 ||
                                type == 17 ||
                                type == 20 ||
                                type == 21 ||
                                type == 22 ||
                                type == 30 ||
                                type == 51 ||
                                type == 53 ||
                                type == 55) {
                            mItems.add(new BaseItem(23));
                        }


                    }
                    SaleLayoutUIItem item = new SaleLayoutUIItem(itemType, layout);
                    // divider between two adjacent rows
                    if (lastType == type) {
                        // The same-type divider choices are the same as in refreshGroups; the two
                        // copies need to be kept in step.
                        if (lastType == 0 ||
                                lastType == 35 ||
                                lastType == 36 ||
                                lastType == 37 ||
                                lastType == 41 ||
                                lastType == 43) {
                            mItems.add(new BaseItem(25));
                        }

                        if (lastType == 40) {
                            mItems.add(new BaseItem(24));
                        }

                        if (lastType == 33) {
                            mItems.add(new BaseItem(30));
                        }

                        if (lastType == 38) {
                            mItems.add(new BaseItem(32));
                        }

                    } else {
                        // The same mixed-type rule as refreshGroups: a grey spacer between any two
                        // different types from {35, 36, 37, 40, 41, 43}.
                        if ((lastType == 41 &&
                                (type == 36 ||
                                        type == 37 ||
                                        type == 35 ||
                                        type == 40)) ||

                                (type == 41 &&
                                        (lastType == 36 ||
                                                lastType == 37 ||
                                                lastType == 35 ||
                                                lastType == 40)) ||

                                (lastType == 43 &&
                                        (type == 36 ||
                                                type == 37 ||
                                                type == 35 ||
                                                type == 40 ||
                                                type == 41)) ||

                                (type == 43 &&
                                        (lastType == 36 ||
                                                lastType == 37 ||
                                                lastType == 35 ||
                                                lastType == 40 ||
                                                lastType == 41)) ||

                                (lastType == 40 &&
                                        (type == 36 ||
                                                type == 37 ||
                                                type == 35)) ||

                                (type == 40 &&
                                        (lastType == 36 ||
                                                lastType == 37 ||
                                                lastType == 35)) ||

                                (lastType == 35 &&
                                        (type == 36 ||
                                                type == 37)) ||

                                (type == 35 &&
                                        (lastType == 36 ||
                                                lastType == 37)) ||

                                (lastType == 36 &&
                                        type == 37) ||

                                (lastType == 37 &&
                                        type == 36)) {
                            mItems.add(new BaseItem(25));
                        }
                    }

                    mItems.add(item);

                    // The group end spacer and group gap follow the same rules as in
                    // refreshGroups.
                    if (j == layouts.size() - 1) {
                        if (type == 5 ||
                                type == 7 ||
                                type == 9 ||
                                type == 11 ||
                                type == 12 ||
                                type == 15 ||
                                type == 17 ||
                                type == 51 ||
                                type == 53 ||
                                type == 55) {
                            mItems.add(new BaseItem(22));
                        }

                        mItems.add(new BaseItem(1));
                    }
                    lastType = type;

                }
            }
            // The closing row depends only on this page's hasMore, since the previous more and end
            // rows were removed above.
            if (hasMore) {
                mItems.add(new BaseItem(0));
            } else {
                mItems.add(new BaseItem(34));
            }
        }

        // The adapter is normally already set here, because appends follow a first result; it is
        // created only when missing.
        stopFileLoad();
        if (mAdapter == null) {
            mAdapter = new ItemAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Horizontal row views report their own exposure events here, and each one is logged as a
     * view.
     */
    @Override
    public void onScrollLoged(int position, long time, int type, String logInfo) {
        logTrack(true, logInfo);
    }

    /**
     * A banner page change updates mSelectedPos, which logItemTrackAt uses later, and logs that
     * page's info straight away.
     */
    @Override
    public void onSelected(int position, long time, int type, String logInfo) {
        mSelectedPos = position;
        logTrack(true, logInfo);
    }


    /**
     * Adapter over mItems that creates a row view from the item type when no recycled view is
     * given, and then binds the item. A recycled view always matches the type because
     * getItemViewType returns itemType, so item type numbers have to stay within 0 to 34 as set by
     * getViewTypeCount.
     */
    private class ItemAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A position outside mItems yields a null item and a null view.
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            View view = convertView;
            // Views are built only when nothing is recycled. The blocks below set up fixed size,
            // colour and content descriptions once; the row's data is bound after this chain, for
            // both new and recycled views.
            if (view == null) {
                if (item.itemType == 2) {
                    view = LayoutInflater.from(MallCrazyBuyTagActivity.this)
                            .inflate(R.layout.mall_crazy_buy_banner_item_view,
                                    parent, false);
                } else if (item.itemType == 3) {
                    // Type 3 starts as a grey placeholder image; binding sets its real height from
                    // the image size.
                    view = new ImageView(MallCrazyBuyTagActivity.this);
                    ((ImageView) view).setImageDrawable(new ColorDrawable(0xfff8f8f8));
                    ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setBackgroundColor(0x00000000);
                } else if (item.itemType == 4) {
                    view = LayoutInflater.from(MallCrazyBuyTagActivity.this)
                            .inflate(R.layout.mall_crazy_b1_1,
                                    parent, false);
                } else if (item.itemType == 5) {
                    view = LayoutInflater.from(MallCrazyBuyTagActivity.this)
                            .inflate(R.layout.mall_crazy_buy_b2_1,
                                    parent, false);
                } else if (item.itemType == 6) {
                    view = LayoutInflater.from(MallCrazyBuyTagActivity.this)
                            .inflate(R.layout.mall_crazy_buy_b5_1,
                                    parent, false);
                } else if (item.itemType == 7) {
                    view = LayoutInflater.from(MallCrazyBuyTagActivity.this)
                            .inflate(R.layout.mall_crazy_buy_b6_1,
                                    parent, false);
                } else if (item.itemType == 8) {
                    view = LayoutInflater.from(MallCrazyBuyTagActivity.this)
                            .inflate(R.layout.mall_crazy_buy_b7_1,
                                    parent, false);
                } else if (item.itemType == 9) {
                    view = LayoutInflater.from(MallCrazyBuyTagActivity.this)
                            .inflate(R.layout.mall_crazy_buy_c1_3, parent, false);
                } else if (item.itemType == 10) {
                    view = LayoutInflater.from(MallCrazyBuyTagActivity.this)
                            .inflate(R.layout.mall_crazy_buy_c2, parent, false);
                } else if (item.itemType == 11) {
                    view = LayoutInflater.from(MallCrazyBuyTagActivity.this)
                            .inflate(R.layout.mall_crazy_buy_c4, parent, false);
                    view.setContentDescription("C4");
                } else if (item.itemType == 12) {
                    view = LayoutInflater.from(MallCrazyBuyTagActivity.this)
                            .inflate(R.layout.mall_crazy_buy_d1_1, parent, false);
                } else if (item.itemType == 13) {
                    view = LayoutInflater.from(MallCrazyBuyTagActivity.this)
                            .inflate(R.layout.mall_crazy_buy_e1, parent, false);
                } else if (item.itemType == 14) {
                    view = LayoutInflater.from(MallCrazyBuyTagActivity.this)
                            .inflate(R.layout.mall_crazy_buy_e2, parent, false);
                } else if (item.itemType == 15) {
                    // X1 rows get explicit list layout params, with full width and wrapped height.
                    view = LayoutInflater.from(MallCrazyBuyTagActivity.this)
                            .inflate(R.layout.mall_crazy_buy_x1, parent, false);
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                } else if (item.itemType == 16) {
                    // X2, X3 and recommendation rows are built in code rather than inflated from a
                    // layout.
                    view = new MallCrazyBuyX2View(MallCrazyBuyTagActivity.this);
                } else if (item.itemType == 17) {
                    view = new MallCrazyBuyX3View(MallCrazyBuyTagActivity.this);
                    view.setContentDescription("X3");
                } else if (item.itemType == 18) {
                    view = new MallRecommItemView(MallCrazyBuyTagActivity.this);
                } else if (item.itemType == 19) {
                    view = LayoutInflater.from(MallCrazyBuyTagActivity.this)
                            .inflate(R.layout.mall_crazy_buy_y2,
                                    parent, false);
                } else if (item.itemType == 31) {
                    view = LayoutInflater.from(MallCrazyBuyTagActivity.this)
                            .inflate(R.layout.mall_crazy_buy_y3,
                                    parent, false);
                } else if (item.itemType == 20) {
                    // Type 20 is a coloured spacer; binding replaces its default 20px-dimension
                    // height with the height from the layout style.
                    view = new ImageView(MallCrazyBuyTagActivity.this);
                    ((ImageView) view).setImageDrawable(
                            new ColorDrawable(0xfff8f8f8));
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0x00000000);
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_20px_div))
                    );
                } else if (item.itemType == 21) {
                    // Type 21 is an image row; binding replaces its default 30px-dimension height
                    // with the image's scaled height.
                    view = new ImageView(MallCrazyBuyTagActivity.this);
                    ((ImageView) view).setImageDrawable(
                            new ColorDrawable(0xfff8f8f8));
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0x00000000);
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_30px_div))
                    );
                } else if (item.itemType == 1) {
                    // Group gap row (1): grey, with its height taken from
                    // mall_crazy_buy_group_div_height.
                    view = new ImageView(MallCrazyBuyTagActivity.this);
                    ((ImageView) view).setImageDrawable(
                            new ColorDrawable(0xfff8f8f8));
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0x00000000);
                    view.setLayoutParams(new AbsListView.LayoutParams(
                                    AbsListView.LayoutParams.MATCH_PARENT,
                                    getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_group_div_height)
                            )
                    );
                } else if (item.itemType == 22) {
                    // White spacers: 22 uses the 10px dimension and goes below certain groups, and
                    // 23 uses the 20px dimension and goes above them.
                    view = new ImageView(MallCrazyBuyTagActivity.this);
                    ((ImageView) view).setImageDrawable(
                            new ColorDrawable(0xffffffff));
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0x00000000);
                    view.setLayoutParams(new AbsListView.LayoutParams(
                                    AbsListView.LayoutParams.MATCH_PARENT,
                                    getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_10px_div)
                            )
                    );
                } else if (item.itemType == 23) {
                    view = new ImageView(MallCrazyBuyTagActivity.this);
                    ((ImageView) view).setImageDrawable(
                            new ColorDrawable(0xffffffff));
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0x00000000);
                    view.setLayoutParams(new AbsListView.LayoutParams(
                                    AbsListView.LayoutParams.MATCH_PARENT,
                                    getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_20px_div)
                            )
                    );
                } else if (item.itemType == 24) {
                    // Grey spacers between rows: 24 uses the 10px dimension and 25 uses the 20px
                    // dimension.
                    view = new ImageView(MallCrazyBuyTagActivity.this);
                    ((ImageView) view).setImageDrawable(
                            new ColorDrawable(0xfff8f8f8));
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0x00000000);
                    view.setLayoutParams(new AbsListView.LayoutParams(
                                    AbsListView.LayoutParams.MATCH_PARENT,
                                    getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_10px_div)
                            )
                    );
                } else if (item.itemType == 25) {
                    view = new ImageView(MallCrazyBuyTagActivity.this);
                    ((ImageView) view).setImageDrawable(
                            new ColorDrawable(0xfff8f8f8));
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0x00000000);
                    view.setLayoutParams(new AbsListView.LayoutParams(
                                    AbsListView.LayoutParams.MATCH_PARENT,
                                    getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_20px_div)
                            )
                    );
                } else if (item.itemType == 32) {
                    // Type 32 is a 1dp line inset by 12dp on both sides. The white background
                    // fills the padding, so the grey drawable shows only in the middle.
                    view = new ImageView(MallCrazyBuyTagActivity.this);
                    ((ImageView) view).setImageDrawable(
                            new ColorDrawable(0xfff8f8f8));
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0xffffffff);
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_1dp_div)
                    );
                    view.setPadding(ScreenUtils.dp2px(view.getContext(), 12), 0, ScreenUtils.dp2px(view.getContext(), 12), 0);
                    view.setLayoutParams(params);
                    view.setContentDescription("DIV_1DP");
                } else if (item.itemType == 0) {
                    // The load-more row keeps a holder with its progress bar in the view tag,
                    // which the type 0 binding reads back.
                    view = LayoutInflater.from(MallCrazyBuyTagActivity.this).inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder mih = new Common.MoreItemHolder();
                    mih.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(mih);
                } else if (item.itemType == 26) {
                    view = LayoutInflater.from(MallCrazyBuyTagActivity.this)
                            .inflate(R.layout.mall_crazy_buy_f1_view, parent, false);

                } else if (item.itemType == 27) {
                    view = LayoutInflater.from(MallCrazyBuyTagActivity.this)
                            .inflate(R.layout.mall_crazy_buy_f3_view, parent, false);
                } else if (item.itemType == 28) {
                    view = LayoutInflater.from(MallCrazyBuyTagActivity.this)
                            .inflate(R.layout.mall_crazy_buy_f4_view, parent, false);
                } else if (item.itemType == 29) {
                    view = LayoutInflater.from(MallCrazyBuyTagActivity.this)
                            .inflate(R.layout.mall_crazy_buy_f5_view, parent, false);
                } else if (item.itemType == 33) {
                    // Type 33 is a centred 15sp title with 20dp top padding and a white
                    // background. Binding fills it from the first layout item's extra info.
                    view = new TextView(MallCrazyBuyTagActivity.this);
                    TextView tv = ((TextView) view);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    tv.setGravity(Gravity.CENTER_HORIZONTAL);
                    tv.setTextColor(0xff323232);
                    view.setPadding(0, ScreenUtils.dp2px(view.getContext(), 20), 0, 0);
                    view.setBackgroundColor(0xffffffff);
                    view.setLayoutParams(new AbsListView.LayoutParams(
                                    AbsListView.LayoutParams.MATCH_PARENT,
                                    AbsListView.LayoutParams.WRAP_CONTENT
                            )
                    );
                    view.setContentDescription("TN");
                } else if (item.itemType == 30) {
                    view = LayoutInflater.from(MallCrazyBuyTagActivity.this)
                            .inflate(R.layout.mall_crazy_buy_6px_div, parent, false);
                } else if (item.itemType == 34) {
                    // End row (34), shown after the last page.
                    view = LayoutInflater.from(MallCrazyBuyTagActivity.this).inflate(R.layout.list_end, parent, false);
                    view.setContentDescription("END");
                }
            }
            //refresh
            if (item.itemType == 2) {
                // Binding checks the view class before each cast. Each row gets this activity as
                // its Qbb6 click listener and, where a row uses them, as its banner or scroll-log
                // listener.
                if (view instanceof MallCrazyBuyBannerItemView) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyBannerItemView b1 = (MallCrazyBuyBannerItemView) view;
                    b1.setInfo(uiItem);
                    b1.setQbb6UrlListener(MallCrazyBuyTagActivity.this);
                    b1.setOnBannerChangeListener(MallCrazyBuyTagActivity.this);
                }
            } else if (item.itemType == 3) {
                // A single-image row is clickable only when it has a first layout item. The click
                // passes that item's id, url, data source and log info to onQbb6Click, with a null
                // id or data source passed as 0.
                SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                if (uiItem.layoutItems != null && !uiItem.layoutItems.isEmpty()) {
                    SaleLayoutItem layoutItem = uiItem.layoutItems.get(0);
                    if (layoutItem != null) {
                        final String url = layoutItem.getUrl();
                        final long id = layoutItem.getId() == null ? 0 : layoutItem.getId();
                        final int dataSource = layoutItem.getDataSource() == null ? 0 : layoutItem.getDataSource();
                        final String extraInfo = layoutItem.getLogTrackInfo();
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onQbb6Click(id, url, dataSource, extraInfo);
                            }
                        });
                    }
                }
                if (uiItem.fileItemList != null && !uiItem.fileItemList.isEmpty()) {
                    FileItem fileItem = uiItem.fileItemList.get(0);
                    if (fileItem != null) {
                        if (!TextUtils.isEmpty(fileItem.gsonData)) {
                            try {
                                FileData fileData = FileDataUtils.createFileData(fileItem.gsonData);
                                if (fileData != null) {
                                    // Height is scaled to the screen width using integer math,
                                    // multiplying first: a 750x300 image on a 1080px screen gives
                                    // 300*1080/750 = 432. A zero width makes the division throw,
                                    // which the catch absorbs, so the row keeps its earlier layout
                                    // params.
                                    int width = fileData.getWidth() == null ? 0 : fileData.getWidth();
                                    int height = fileData.getHeight() == null ? 0 : fileData.getHeight();
                                    height = height * mScreenWidth / width;
                                    view.setLayoutParams(new AbsListView.LayoutParams(mScreenWidth, height));
                                    // The computed display size is written onto the file item that
                                    // is passed to BTImageLoader.
                                    fileItem.displayWidth = mScreenWidth;
                                    fileItem.displayHeight = height;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        fileItem.index = 0;
                    }
                    BTImageLoader.loadImage(MallCrazyBuyTagActivity.this, fileItem, (ImageView) view);
                } else {
                    // With no file item, the image is replaced by a light grey placeholder.
                    if (view instanceof ImageView) {
                        ((ImageView) view).setImageDrawable(new ColorDrawable(0xffeeeeee));
                    }
                }
            } else if (item.itemType == 4) {
                if (view instanceof MallCrazyBuyB1_1View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyB1_1View b11 = (MallCrazyBuyB1_1View) view;
                    b11.setInfo(uiItem);
                    b11.setQbb6UrlListener(MallCrazyBuyTagActivity.this);
                    // Each slot gets its index and is cleared with setThumb(null, i) before
                    // loadImages, so a recycled view starts the load without the previous row's
                    // thumbs.
                    if (uiItem.fileItemList != null) {
                        for (int i = 0; i < uiItem.fileItemList.size(); i++) {
                            FileItem fileItem = uiItem.fileItemList.get(i);
                            if (fileItem != null) {
                                fileItem.index = i;
                                b11.setThumb(null, i);
                            }
                        }
                    }
                    BTImageLoader.loadImages(MallCrazyBuyTagActivity.this, uiItem.fileItemList, b11);
                }
            } else if (item.itemType == 5) {
                if (view instanceof MallCrazyBuyB2_1View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyB2_1View b21 = (MallCrazyBuyB2_1View) view;
                    b21.setInfo(uiItem);
                    b21.setQbb6UrlListener(MallCrazyBuyTagActivity.this);
                    if (uiItem.fileItemList != null) {
                        for (int i = 0; i < uiItem.fileItemList.size(); i++) {
                            FileItem fileItem = uiItem.fileItemList.get(i);
                            if (fileItem != null) {
                                fileItem.index = i;
                                b21.setThumb(null, i);
                            }
                        }
                    }
                    BTImageLoader.loadImages(MallCrazyBuyTagActivity.this, uiItem.fileItemList, b21);
                }
            } else if (item.itemType == 6) {
                if (view instanceof MallCrazyBuyB5_1View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyB5_1View b51 = (MallCrazyBuyB5_1View) view;
                    b51.setInfo(uiItem);
                    b51.setQbb6UrlListener(MallCrazyBuyTagActivity.this);
                    if (uiItem.fileItemList != null) {
                        for (int i = 0; i < uiItem.fileItemList.size(); i++) {
                            FileItem fileItem = uiItem.fileItemList.get(i);
                            if (fileItem != null) {
                                fileItem.index = i;
                                b51.setThumb(null, i);
                            }
                        }
                    }
                    BTImageLoader.loadImages(MallCrazyBuyTagActivity.this, uiItem.fileItemList, b51);
                }
            } else if (item.itemType == 7) {
                if (view instanceof MallCrazyBuyB6_1View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyB6_1View b61 = (MallCrazyBuyB6_1View) view;
                    b61.setInfo(uiItem);
                    b61.setQbb6UrlListener(MallCrazyBuyTagActivity.this);
                    if (uiItem.fileItemList != null) {
                        for (int i = 0; i < uiItem.fileItemList.size(); i++) {
                            FileItem fileItem = uiItem.fileItemList.get(i);
                            if (fileItem != null) {
                                // B6_1 rows, and D1_1 rows below, also set fitType 1 on their file
                                // items before loading.
                                fileItem.fitType = 1;
                                fileItem.index = i;
                                b61.setThumb(null, i);
                            }
                        }
                    }
                    BTImageLoader.loadImages(MallCrazyBuyTagActivity.this, uiItem.fileItemList, b61);
                }
            } else if (item.itemType == 8) {
                if (view instanceof MallCrazyBuyB7_1View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyB7_1View b71 = (MallCrazyBuyB7_1View) view;
                    b71.setInfo(uiItem);
                    b71.setQbb6UrlListener(MallCrazyBuyTagActivity.this);
                    if (uiItem.fileItemList != null) {
                        for (int i = 0; i < uiItem.fileItemList.size(); i++) {
                            FileItem fileItem = uiItem.fileItemList.get(i);
                            if (fileItem != null) {
                                fileItem.index = i;
                                b71.setThumb(null, i);
                            }
                        }
                    }
                    BTImageLoader.loadImages(MallCrazyBuyTagActivity.this, uiItem.fileItemList, b71);
                }
            } else if (item.itemType == 9) {
                // C1_3, C2 and C4 rows also get this activity as their scroll-log listener, so
                // their horizontal scrolling reports through onScrollLoged.
                if (view instanceof MallCrazyBuyC1_3View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyC1_3View c13 = (MallCrazyBuyC1_3View) view;
                    c13.setInfo(uiItem);
                    c13.setScrollLogListener(MallCrazyBuyTagActivity.this);
                    c13.setQbb6UrlListener(MallCrazyBuyTagActivity.this);
                }
            } else if (item.itemType == 10) {
                if (view instanceof MallCrazyBuyC2View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyC2View c2 = (MallCrazyBuyC2View) view;
                    c2.setInfo(uiItem);
                    c2.setScrollLogListener(MallCrazyBuyTagActivity.this);
                    c2.setQbb6UrlListener(MallCrazyBuyTagActivity.this);
                }
            } else if (item.itemType == 11) {
                if (view instanceof MallCrazyBuyC4View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyC4View c4 = (MallCrazyBuyC4View) view;
                    c4.setInfo(uiItem);
                    c4.setQbb6UrlListener(MallCrazyBuyTagActivity.this);
                    c4.setScrollLogListener(MallCrazyBuyTagActivity.this);
                    c4.setViewpager(null);
                }
            } else if (item.itemType == 12) {
                if (view instanceof MallCrazyBuyD1_1View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyD1_1View d11 = (MallCrazyBuyD1_1View) view;
                    d11.setInfo(uiItem);
                    d11.setQbb6UrlListener(MallCrazyBuyTagActivity.this);
                    if (uiItem.fileItemList != null) {
                        for (int i = 0; i < uiItem.fileItemList.size(); i++) {
                            FileItem fileItem = uiItem.fileItemList.get(i);
                            if (fileItem != null) {
                                fileItem.fitType = 1;
                                fileItem.index = i;
                                d11.setThumb(null, i);
                            }
                        }
                    }
                    BTImageLoader.loadImages(MallCrazyBuyTagActivity.this, uiItem.fileItemList, d11);
                }
            } else if (item.itemType == 13) {
                if (view instanceof MallCrazyBuyE1View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyE1View e1 = (MallCrazyBuyE1View) view;
                    e1.setInfo(uiItem);
                    e1.setQbb6UrlListener(MallCrazyBuyTagActivity.this);
                    if (uiItem.fileItemList != null) {
                        for (int i = 0; i < uiItem.fileItemList.size(); i++) {
                            FileItem fileItem = uiItem.fileItemList.get(i);
                            if (fileItem != null) {
                                fileItem.index = i;
                                e1.setThumb(null, i);
                            }
                        }
                    }
                    BTImageLoader.loadImages(MallCrazyBuyTagActivity.this, uiItem.fileItemList, e1);
                }
            } else if (item.itemType == 14) {
                if (view instanceof MallCrazyBuyE2View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyE2View e2 = (MallCrazyBuyE2View) view;
                    e2.setInfo(uiItem);
                    e2.setQbb6UrlListener(MallCrazyBuyTagActivity.this);
                    // Single-image rows take the first file item, or null if there is none, set
                    // its index to 0, clear the thumb and pass the item to loadImage. A null item
                    // still goes through loadImage.
                    FileItem fileItem = null;
                    if (uiItem.fileItemList != null && !uiItem.fileItemList.isEmpty()) {
                        fileItem = uiItem.fileItemList.get(0);
                        if (fileItem != null) {
                            fileItem.index = 0;
                        }
                    }
                    e2.setThumb(null);
                    BTImageLoader.loadImage(MallCrazyBuyTagActivity.this, fileItem, e2.getThumbIv());
                }
            } else if (item.itemType == 15) {
                if (view instanceof MallCrazyBuyX1View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyX1View x1View = (MallCrazyBuyX1View) view;
                    x1View.setInfo(uiItem);
                    x1View.setScrollLogListener(MallCrazyBuyTagActivity.this);
                    x1View.setQbb6UrlListener(MallCrazyBuyTagActivity.this);
                    FileItem fileItem = null;
                    if (uiItem.fileItemList != null && !uiItem.fileItemList.isEmpty()) {
                        fileItem = uiItem.fileItemList.get(0);
                        if (fileItem != null) {
                            fileItem.index = 0;
                        }
                    }
                    x1View.setThumb(null);
                    BTImageLoader.loadImage(MallCrazyBuyTagActivity.this, fileItem, x1View.getThumb());
                }
            } else if (item.itemType == 16) {
                if (view instanceof MallCrazyBuyX2View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyX2View x2View = (MallCrazyBuyX2View) view;
                    x2View.setInfo(uiItem);
                    x2View.setQbb6UrlListener(MallCrazyBuyTagActivity.this);
                    FileItem fileItem = null;
                    if (uiItem.fileItemList != null && !uiItem.fileItemList.isEmpty()) {
                        fileItem = uiItem.fileItemList.get(0);
                        if (fileItem != null) {
                            fileItem.index = 0;
                        }
                    }
                    x2View.setBanner(null);
                    BTImageLoader.loadImage(MallCrazyBuyTagActivity.this, fileItem, x2View.getBannerIv());
                }
            } else if (item.itemType == 17) {
                if (view instanceof MallCrazyBuyX3View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyX3View x3View = (MallCrazyBuyX3View) view;
                    x3View.setInfo(uiItem);
                    x3View.setQbb6UrlListener(MallCrazyBuyTagActivity.this);
                    FileItem fileItem = null;
                    if (uiItem.fileItemList != null && !uiItem.fileItemList.isEmpty()) {
                        fileItem = uiItem.fileItemList.get(0);
                    }
                    // X3 rows pass the first file item without setting its index, unlike the other
                    // single-image rows.
                    x3View.setThumb(null);
                    BTImageLoader.loadImage(MallCrazyBuyTagActivity.this, fileItem, x3View.getPicImg());
                }
            } else if (item.itemType == 18) {
                if (view instanceof MallRecommItemView) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallRecommItemView x3View = (MallRecommItemView) view;
                    x3View.setInfo(uiItem);
                    x3View.setQbb6UrlListener(MallCrazyBuyTagActivity.this);
                    // The left and right thumbs are loaded from the first two file items; reaching
                    // a third item returns from getView at once. With no list at all, both thumbs
                    // get loadImage with null.
                    if (uiItem.fileItemList != null) {
                        for (int i = 0; i < uiItem.fileItemList.size(); i++) {
                            FileItem fileItem = uiItem.fileItemList.get(i);
                            if (fileItem != null) {
                                fileItem.index = i;
                            }
                            if (i == 0) {
                                BTImageLoader.loadImage(MallCrazyBuyTagActivity.this, fileItem, x3View.getLeftThumbIv());
                            } else if (i == 1) {
                                BTImageLoader.loadImage(MallCrazyBuyTagActivity.this, fileItem, x3View.getRightThumbIv());
                            } else {
                                return view;
                            }
                        }
                    } else {
                        BTImageLoader.loadImage(MallCrazyBuyTagActivity.this, null, x3View.getLeftThumbIv());
                        BTImageLoader.loadImage(MallCrazyBuyTagActivity.this, null, x3View.getRightThumbIv());
                    }
                }
            } else if (item.itemType == 19) {
                if (view instanceof MallCrazyBuyY2View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyY2View x3View = (MallCrazyBuyY2View) view;
                    x3View.setInfo(uiItem);
                    x3View.setQbb6UrlListener(MallCrazyBuyTagActivity.this);
                    FileItem fileItem = null;
                    if (uiItem.fileItemList != null && !uiItem.fileItemList.isEmpty()) {
                        fileItem = uiItem.fileItemList.get(0);
                        if (fileItem != null) {
                            fileItem.index = 0;
                        }
                    }
                    x3View.setThumb(null);
                    BTImageLoader.loadImage(MallCrazyBuyTagActivity.this, fileItem, x3View.getThumb());
                }
            } else if (item.itemType == 31) {
                if (view instanceof MallCrazyBuyY3View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyY3View x3View = (MallCrazyBuyY3View) view;
                    x3View.setInfo(uiItem);
                    x3View.setQbb6UrlListener(MallCrazyBuyTagActivity.this);
                    FileItem fileItem = null;
                    if (uiItem.fileItemList != null && !uiItem.fileItemList.isEmpty()) {
                        fileItem = uiItem.fileItemList.get(0);
                        if (fileItem != null) {
                            fileItem.index = 0;
                        }
                    }
                    x3View.setThumb(null);
                    BTImageLoader.loadImage(MallCrazyBuyTagActivity.this, fileItem, x3View.getThumb());
                }
            } else if (item.itemType == 20) {
                // The coloured spacer takes its height and RGB values from the first layout item's
                // style, each defaulting to 0 when absent. The colour is made fully opaque with
                // alpha 255, and the width is forced to the screen width. For example, r, g and b
                // of 248 give the same grey as the placeholder rows.
                SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                if (uiItem.layoutItems != null && !uiItem.layoutItems.isEmpty()) {
                    SaleLayoutItem layoutItem = uiItem.layoutItems.get(0);
                    if (layoutItem != null) {
                        SaleLayoutItemStyle style = layoutItem.getStyle();
                        if (style != null) {
                            try {
                                int orHeight = style.getHeight() == null ? 0 : style.getHeight();
                                int r = style.getR() == null ? 0 : style.getR();
                                int g = style.getG() == null ? 0 : style.getG();
                                int b = style.getB() == null ? 0 : style.getB();
                                int height = MallUtils.getHeight(mDensity, orHeight);
                                AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
                                if (params == null) {
                                    params = new AbsListView.LayoutParams(mScreenWidth, height);
                                } else {
                                    params.width = mScreenWidth;
                                    params.height = height;
                                }
                                view.setLayoutParams(params);
                                int color = Color.argb(255, r, g, b);
                                ((ImageView) view).setImageDrawable(new ColorDrawable(color));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The row is visible whenever it has a first layout item, even if that item
                    // has no style; with no layout items it is GONE.
                    view.setVisibility(View.VISIBLE);

                } else {
                    view.setVisibility(View.GONE);
                }
            } else if (item.itemType == 21) {
                SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                // The same width scaling as type 3, but applied to the existing layout params when
                // they are present. A missing width or height in the file data throws when unboxed
                // and is caught, which leaves the default height in place.
                if (uiItem.fileItemList != null && !uiItem.fileItemList.isEmpty()) {
                    FileItem fileItem = uiItem.fileItemList.get(0);
                    if (fileItem != null) {
                        if (!TextUtils.isEmpty(fileItem.gsonData)) {
                            try {
                                FileData fileData = FileDataUtils.createFileData(fileItem.gsonData);
                                if (fileData != null) {
                                    int width = fileData.getWidth();
                                    int height = fileData.getHeight();

                                    height = height * mScreenWidth / width;
                                    AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
                                    if (params == null) {
                                        params = new AbsListView.LayoutParams(mScreenWidth, height);
                                    } else {
                                        params.width = mScreenWidth;
                                        params.height = height;
                                    }
                                    view.setLayoutParams(params);
                                    fileItem.displayHeight = height;
                                    fileItem.displayWidth = mScreenWidth;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        fileItem.index = 0;
                    }
                    BTImageLoader.loadImage(MallCrazyBuyTagActivity.this, fileItem, (ImageView) view);
                    view.setVisibility(View.VISIBLE);
                } else {
                    // Without an image, the view is cleared through loadImage with null and
                    // hidden.
                    BTImageLoader.loadImage(MallCrazyBuyTagActivity.this, null, (ImageView) view);
                    view.setVisibility(View.GONE);
                }
            } else if (item.itemType == 33) {
                // The title comes from the first layout item's extra info.
                if (view instanceof TextView) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    if (uiItem.layoutItems != null && !uiItem.layoutItems.isEmpty()) {
                        SaleLayoutItem layoutItem = uiItem.layoutItems.get(0);
                        if (layoutItem.getExtraInfo() != null) {
                            ((TextView) view).setText(layoutItem.getExtraInfo().getTitle());
                        }
                    }
                }
            } else if (item.itemType == 26) {
                // F1 rows set their listeners before setInfo, then load a single thumb from the
                // first file item.
                if (view instanceof MallCrazyBuyF1View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyF1View f1View = (MallCrazyBuyF1View) view;
                    f1View.setQbb6UrlListener(MallCrazyBuyTagActivity.this);
                    f1View.setScrollLogListener(MallCrazyBuyTagActivity.this);
                    f1View.setInfo(uiItem);

                    FileItem fileItem = null;
                    if (uiItem.fileItemList != null && !uiItem.fileItemList.isEmpty()) {
                        fileItem = uiItem.fileItemList.get(0);
                        if (fileItem != null) {
                            fileItem.index = 0;
                        }
                    }
                    f1View.setThumb(null);
                    BTImageLoader.loadImage(MallCrazyBuyTagActivity.this, fileItem, f1View.getThumb());
                }
            } else if (item.itemType == 27) {
                if (view instanceof MallCrazyBuyF3View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyF3View b11 = (MallCrazyBuyF3View) view;
                    b11.setInfo(uiItem);
                    b11.setQbb6UrlListener(MallCrazyBuyTagActivity.this);
                    if (uiItem.fileItemList != null) {
                        for (int i = 0; i < uiItem.fileItemList.size(); i++) {
                            FileItem fileItem = uiItem.fileItemList.get(i);
                            if (fileItem != null) {
                                fileItem.index = i;
                                b11.setThumb(null, i);
                            }
                        }
                    }
                    BTImageLoader.loadImages(MallCrazyBuyTagActivity.this, uiItem.fileItemList, b11);
                }
            } else if (item.itemType == 28) {
                // F3 and F4 rows load every file item into indexed slots, in the same way as the B
                // rows.
                if (view instanceof MallCrazyBuyF4View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyF4View b11 = (MallCrazyBuyF4View) view;
                    b11.setInfo(uiItem);
                    b11.setQbb6UrlListener(MallCrazyBuyTagActivity.this);
                    if (uiItem.fileItemList != null) {
                        for (int i = 0; i < uiItem.fileItemList.size(); i++) {
                            FileItem fileItem = uiItem.fileItemList.get(i);
                            if (fileItem != null) {
                                fileItem.index = i;
                                b11.setThumb(null, i);
                            }
                        }
                    }
                    BTImageLoader.loadImages(MallCrazyBuyTagActivity.this, uiItem.fileItemList, b11);
                }
            } else if (item.itemType == 29) {
                if (view instanceof MallCrazyBuyF5View) {
                    SaleLayoutUIItem uiItem = (SaleLayoutUIItem) item;
                    MallCrazyBuyF5View b11 = (MallCrazyBuyF5View) view;
                    b11.setInfo(uiItem);
                    b11.setQbb6UrlListener(MallCrazyBuyTagActivity.this);
                    FileItem fileItem = null;
                    if (uiItem.fileItemList != null && !uiItem.fileItemList.isEmpty()) {
                        fileItem = uiItem.fileItemList.get(0);
                        if (fileItem != null) {
                            fileItem.index = 0;
                        }
                    }
                    b11.setThumb(null);
                    BTImageLoader.loadImage(MallCrazyBuyTagActivity.this, fileItem, b11.getThumb());
                }
            } else if (item.itemType == 0) {
                // The more row's spinner follows mIsGetMore, a flag kept by the base class.
                Common.MoreItemHolder mih = (Common.MoreItemHolder) view.getTag();
                if (mih != null) {
                    if (mIsGetMore) {
                        mih.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        mih.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return view;
        }

        /**
         * The count follows mItems directly, so any change to mItems has to be followed by
         * notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        /**
         * Item ids are not used; every row reports 0.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Has to exceed the largest itemType in use, which is 34, because the list uses the item
         * type as its recycling bucket.
         */
        @Override
        public int getViewTypeCount() {
            return 35;
        }

        /**
         * Returns the raw itemType, so a view is only ever recycled into a row of the same type.
         */
        @Override
        public int getItemViewType(int position) {
            BaseItem baseItem = (BaseItem) getItem(position);
            return baseItem.itemType;
        }
    }

    /**
     * The image cache location for this page comes from Config's mall goods path.
     */
    @Override
    public String getBTCacheDirName() {
        return Config.getMallGoodCachePath();
    }

    /**
     * Returns 0, the item type of the load-more row appended when more data exists.
     */
    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    /**
     * Issues a load-more only while the state is 0, so calls made while another request holds a
     * non-zero state are ignored. It sends the saved mStart and mIndex and keeps the returned id
     * in mRequestId, so the matching reply is appended instead of rebuilding the list.
     */
    @Override
    public void onBTMore() {
        if (super.mState == 0) {
            setState(3, false, false, true);
            if (mIsPreview) {
                mRequestId = BTEngine.singleton().getMallMgr().requestPreviewByCid(mTagId, mStart, mIndex, false, true);
            } else {
                mRequestId = BTEngine.singleton().getMallMgr().requestGroupByCid(mTagId, mStart, mIndex, false, true);
            }
        }
    }

    /**
     * Pull-to-refresh requests again from start 0 with the current mIndex. The returned id is not
     * kept, so its reply is told apart from a load-more by not matching mRequestId and rebuilds
     * the list.
     */
    @Override
    public void onDoRefresh(RefreshableView v) {
        super.onDoRefresh(v);
        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        if (mIsPreview) {
            mallMgr.requestPreviewByCid(mTagId, 0, mIndex, true, true);
        } else {
            mallMgr.requestGroupByCid(mTagId, 0, mIndex, true, true);
        }
    }

    /**
     * An empty url does nothing. Otherwise the click is logged first; a url that BTUrl.parser
     * accepts is opened in-app through loadBTUrl with this page name, and any other url opens the
     * Help web page activity with title type 1.
     */
    @Override
    public void onQbb6Click(long id, String url, int dataSource, String logInfo) {
        if (!TextUtils.isEmpty(url)) {
            logTrack(false, logInfo);
            BTUrl btUrl = BTUrl.parser(url);
            if (btUrl != null) {
                loadBTUrl(btUrl, null, 1, getPageName());
            } else {
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("webview_url", url);
                intent.putExtra("webview_title_type", 1);
                startActivity(intent);
            }
        }
    }


    /**
     * For example, tag 123 gives "Mall_Category_123"; every analytics event sent by logTrack
     * carries this name.
     */
    @Override
    public String getPageName() {
        return "Mall_Category_" + mTagId;
    }


    /**
     * Logs exposure for rows as they come into view. While mFirstLayout is set, it logs every
     * visible position once, and waits without clearing the flag while nothing is visible. After
     * that it works out the scroll direction and logs only the row that has just appeared at the
     * leading edge: the top row when moving toward the start, and the bottom row when moving
     * toward the end.
     */
    private void logVisibleItems(AbsListView listView, int firstVisible, int visibleCount) {
        if (mFirstLayout) {
            if (visibleCount <= 0) {
                return;
            }
            mFirstLayout = false;
            int headerCount = getHeaderCount();
            for (int i = firstVisible; i < firstVisible + visibleCount; i++) {
                int position;
                if (i < headerCount) {
                    //header
                    handleHeaderScroll();
                } else {
                    //item
                    position = i - headerCount;
                    logItemTrackAt(position);
                }
            }
        } else {
            // With the first position unchanged, a larger top offset than before means the content
            // moved down, toward the start; an equal offset keeps the previous direction. When the
            // first position changes, a smaller value means moving toward the start.
            View topView = listView.getChildAt(0);
            int top = topView == null ? 0 : topView.getTop();

            if (firstVisible == mLastFirstVisible) {
                if (top > mLastChildTop) {
                    mScrollingUp = true;
                } else if (top < mLastChildTop) {
                    mScrollingUp = false;
                }
            } else {
                mScrollingUp = firstVisible < mLastFirstVisible;
            }

            int headerCount = getHeaderCount();
            if (mScrollingUp) {
                // Moving toward the start, the new top row is logged only when the first visible
                // position changed; for example, going from 5 to 4 logs position 4 minus the
                // headers.
                if (firstVisible != mLastFirstVisible) {
                    if (firstVisible < headerCount) {
                        handleHeaderScroll();
                    } else {
                        int position = firstVisible - headerCount;
                        logItemTrackAt(position);
                    }
                }
            } else {
                // Moving toward the end, the bottom row is logged when the exclusive end of the
                // range changed. For example, first position 3 with 5 visible ends at 8, so
                // position 7 minus the headers is logged.
                if (firstVisible + visibleCount != mLastLastVisible) {
                    int position = firstVisible + visibleCount - headerCount - 1;
                    logItemTrackAt(position);
                }
            }

            // mLastChildTop is tracked only after the first full pass; that pass leaves it
            // unchanged.
            mLastChildTop = top;
        }
        // Both range markers are updated on every call, including the first pass, so the next call
        // compares against this call's range.
        mLastFirstVisible = firstVisible;
        mLastLastVisible = firstVisible + visibleCount;
    }

    /**
     * Returns the list's header view count, or 0 when there is no list or no headers.
     */
    private int getHeaderCount() {
        int headerCount = 0;
        if (mListView != null && mListView.getHeaderViewsCount() > 0) {
            headerCount = mListView.getHeaderViewsCount();
        }
        return headerCount;
    }

    private void handleHeaderScroll() {

    }

    /**
     * Logs view events for one adapter position. Spacer, more and end rows are ignored, and
     * banners log only the page at mSelectedPos. X1 and F1 rows (15 and 26) log their first layout
     * item and, for an X1 view, the visible children; rows 9 to 11 log their visible recycler
     * children; any other row logs all its layout items.
     */
    private void logItemTrackAt(int position) {
        if (mItems == null || position < 0 || position >= mItems.size()) {
            return;
        }
        BaseItem item = mItems.get(position);
        if (item == null || item.itemType == 0 ||
                item.itemType == 1 ||
                item.itemType == 22 ||
                item.itemType == 23 ||
                item.itemType == 24 ||
                item.itemType == 25 ||
                item.itemType == 30 ||
                item.itemType == 32 ||
                item.itemType == 34) {
            return;
        }

        SaleLayoutUIItem saleLayoutItem = (SaleLayoutUIItem) item;

        if (item.itemType == 2) {
            //banner: only the selected page
            List<SaleLayoutItem> tempItems = saleLayoutItem.layoutItems;
            // A banner whose selected page is out of range for its items logs nothing.
            if (tempItems == null || mSelectedPos < 0 || mSelectedPos >= tempItems.size()) {
                return;
            }
            SaleLayoutItem layoutItem = tempItems.get(mSelectedPos);
            if (layoutItem != null) {
                logTrack(true, layoutItem.getLogTrackInfo());
            }
        } else if (item.itemType == 15 || item.itemType == 26) {

            List<SaleLayoutItem> layoutItems = saleLayoutItem.layoutItems;
            if (layoutItems == null || layoutItems.isEmpty()) {
                return;
            }
            SaleLayoutItem layoutItem = layoutItems.get(0);
            if (layoutItem != null) {
                logTrack(true, layoutItem.getLogTrackInfo());
            }

            if (mListView == null) {
                return;
            }
            int firstVisiblePosition = mListView.getFirstVisiblePosition();
            int headerCount = getHeaderCount();
            // The on-screen child index is the adapter position plus the header count minus the
            // first visible position. A row that is off screen gives null and stops here.
            View view = mListView.getChildAt(position - firstVisiblePosition + headerCount);
            if (view == null) {
                return;
            }
            if (view instanceof MallCrazyBuyX1View) {
                MallCrazyBuyX1View x1View = (MallCrazyBuyX1View) view;
                int firstVisibleItem = x1View.getFirstVisibleItemPosition();
                int visibleNum = x1View.getVisibleCount();
                // Children map to layout items offset by one, since item 0 was already logged
                // above. For example, first visible child 2 with 3 visible logs items 3, 4 and 5,
                // skipping any index past the end of the list.
                for (int i = firstVisibleItem + 1; i < firstVisibleItem + visibleNum + 1; i++) {
                    if (i < layoutItems.size()) {
                        layoutItem = layoutItems.get(i);
                        if (layoutItem != null) {
                            logTrack(true, layoutItem.getLogTrackInfo());
                        }
                    }
                }
            }
        } else if (item.itemType == 9 || item.itemType == 10 || item.itemType == 11) {
            //horizontally scrolling rows: only the visible children
            List<SaleLayoutItem> layoutItems = saleLayoutItem.layoutItems;
            if (layoutItems == null || layoutItems.isEmpty()) {
                return;
            }
            if (mListView == null) {
                return;
            }
            int firstVisiblePosition = mListView.getFirstVisiblePosition();
            int headerCount = getHeaderCount();
            View view = mListView.getChildAt(position - firstVisiblePosition + headerCount);
            if (view == null) {
                return;
            }
            // Only a row whose view is itself a BTRecyclerView is logged here, for the layout
            // items at the visible child positions that exist in the list.
            if (view instanceof BTRecyclerView) {
                BTRecyclerView recyclerView = (BTRecyclerView) view;
                int firstVisibleItem = recyclerView.getFirstVisibleItemPosition();
                int visibleNum = recyclerView.getVisibleCount();
                for (int i = firstVisibleItem; i < firstVisibleItem + visibleNum; i++) {
                    if (i < layoutItems.size()) {
                        SaleLayoutItem layoutItem = layoutItems.get(i);
                        if (layoutItem != null) {
                            logTrack(true, layoutItem.getLogTrackInfo());
                        }
                    }
                }
            }
        } else {
            //other不滚动的复合model
            List<SaleLayoutItem> layoutItems = saleLayoutItem.layoutItems;
            if (layoutItems == null || layoutItems.isEmpty()) {
                return;
            }
            SaleLayoutItem layoutItem;
            for (int i = 0; i < layoutItems.size(); i++) {
                layoutItem = layoutItems.get(i);
                if (layoutItem != null) {
                    logTrack(true, layoutItem.getLogTrackInfo());
                }
            }

        }

    }
    /**
     * Sends one analytics event, "View" for exposure or "Click" for taps, tagged with the page
     * name and the item's log info.
     */
    private void logTrack(boolean isView, String logTrackInfo) {
        AliAnalytics.logMallV3(getPageName(), isView ? "View" : "Click", logTrackInfo);
    }



}
