/*
 * Shows a mall home screen: a horizontal directory strip, a list of home items for the selected
 * directory followed by recommended goods paired two per row, a goods grid, bottom tabs with cart
 * and unread badges, pull-to-refresh and paging of recommendations. Content is read from MallMgr's
 * caches: onCreate shows what is already cached and then requests fresh data, and the listener and
 * receiver objects it creates are handed this activity, while the public static access methods
 * expose private fields and methods to code outside the class. mItems is the one row model shared
 * by updateList, onMoreRecomm, the image-loading methods and the click handlers, and rows are told
 * apart by their integer type. Photos load only for rows on screen while the list is idle, and
 * handler message 256, once scheduled, reschedules itself to refresh a countdown about once a
 * second.
 */
package com.dw.btime.mall;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.dto.file.FileData;
import com.bravero.webser.mall.api.MallDirectory;
import com.bravero.webser.mall.api.MallHomeItem;
import com.bravero.webser.mall.api.MallHomeItemData;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ImageLoader;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.view.MallDoubleRecommItem;
import com.dw.btime.mall.view.MallHomeItemView;
import com.dw.btime.mall.view.MallHomeUIItem;
import com.dw.btime.mall.view.MallNavRecommItemView;
import com.dw.btime.mall.view.MallRecommItem;
import com.dw.btime.mall.view.MommyBuyRefreshableView;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.MD5Digest;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.Common;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import unnamed.MommyBuyBackListener;
import unnamed.MommyBuyHomeItemsReceiver;
import unnamed.MommyBuyUserRecommReceiver;
import unnamed.MommyBuyDirectoryItemsReceiver;
import unnamed.MommyBuyGoodsCountReceiver;
import unnamed.MommyBuyPhotoLoadCallback;
import unnamed.MommyBuyTitleClickListener;
import unnamed.MommyBuyGotoTopListener;
import unnamed.MommyBuyGridItemClickListener;
import unnamed.MommyBuyGridTouchListener;
import unnamed.MommyBuyDirectoryToggleListener;
import unnamed.MommyBuyBottomBarClickListener;
import unnamed.MommyBuyLeftTabClickListener;
import unnamed.MommyBuyRightTabClickListener;
import unnamed.MommyBuyGridAdapter;
import unnamed.MommyBuyDirectoryClickListener;
import unnamed.MommyBuyListAdapter;

/**
 * Receives home item clicks, nav item clicks and pull-to-refresh callbacks; mItems, mListView,
 * mState, mHandler, mIsScroll and mMoreItem come from the base list activity.
 */
public class MallMommyBuyActivity extends MallRecommBaseListActivity implements MallHomeItemView.OnHomeItemClickListener,
        MallNavRecommItemView.OnNavItemClickListener, MommyBuyRefreshableView.RefreshListener {

    /**
     * Row type codes for divider rows placed in mItems. In this class type 0 rows are cast to
     * MallDoubleRecommItem, type 1 is the "more" footer, and types 2 and 3 are cast to
     * MallHomeUIItem, so new codes must not collide with those.
     */
    public static final int TYPE_DIVIDE_NOR = 5;
    public static final int TYPE_DIVIDE_LINE = 6;
    public static final int TYPE_DIVIDE_RECOM = 4;

    /**
     * Created on the first call to updateList or onMoreRecomm and reused after that, so later data
     * changes only need notifyDataSetChanged.
     */
    private MommyBuyListAdapter itemAdapter;

    private View directoryContainer;
    private HorizontalScrollView directoryScroll;
    private LinearLayout directoryLayout;
    private LinearLayout bottomBar;
    private LinearLayout gridLayout;
    private FrameLayout gridContainer;
    private View leftTab, rightTab;
    private TextView cartBadge, unreadBadge;

    /**
     * Pixel size from dimens, read in onCreate; loadImage uses it instead of the photo's display
     * size for type 2 rows.
     */
    private int itemWidth, itemHeight;

    private GridView gridView;
    private MommyBuyGridAdapter gridAdapter;

    /**
     * 0L selects the home view rather than a directory; it keys the MallMgr caches and chooses
     * between home and directory requests in onDoRefresh and loadMoreRecomm.
     */
    private long directoryId = 0L;
    /**
     * Gate for loadMoreRecomm. It is cleared whenever a fresh first page is requested and set
     * again only through setHasMore.
     */
    private boolean hasMore = false;

    /**
     * The static accessors only read or write the field or forward the call on the given activity,
     * with no checks of their own.
     */
    public static HorizontalScrollView getDirectoryScroll(MallMommyBuyActivity activity) {
        return activity.directoryScroll;
    }

    public static LinearLayout getDirectoryLayout(MallMommyBuyActivity activity) {
        return activity.directoryLayout;
    }

    public static long getDirectoryId(MallMommyBuyActivity activity) {
        return activity.directoryId;
    }

    public static void setDirectoryId(MallMommyBuyActivity activity, long directoryId) {
        activity.directoryId = directoryId;
    }

    public static MommyBuyGridAdapter getGridAdapter(MallMommyBuyActivity activity) {
        return activity.gridAdapter;
    }

    public static void setHasMore(MallMommyBuyActivity activity, boolean hasMore) {
        activity.hasMore = hasMore;
    }

    /**
     * The order matters: views must be bound and the directory strip built before cached data is
     * shown, and the request for fresh home items comes last so the cached content is on screen
     * while it runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        // Switches MallMgr into the mode this screen depends on before any of its data is read.
        mgr.setIsMamiMall(true);
        setContentView(R.layout.activity_mall_mommy_buy);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(this.getResources().getColor(R.color.bg));
        titleBar.setTitle(R.string.back_to_baby);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new MommyBuyBackListener(this));
        titleBar.setOnClickTitleListener(new MommyBuyTitleClickListener(this));

        mEmpty = findViewById(R.id.ll_empty);
        mProgress = findViewById(R.id.pb_loading);
        mMommyUpdateBar = (MommyBuyRefreshableView) findViewById(R.id.rf_update);
        mMommyUpdateBar.setRefreshListener(this);
        mGotoTopLayout = (RelativeLayout) findViewById(R.id.rl_goto_top);
        mGotoTopBtn = (ImageButton) findViewById(R.id.ibtn_top);
        mGotoTopBtn.setOnClickListener(new MommyBuyGotoTopListener(this));
        mListView = (ListView) findViewById(R.id.lv_list);
        mListView.setOnScrollListener(this);

        setupBannerHead();
        initDirectoryViews();
        initTabs();

        // Builds the strip from whatever directories are cached; an empty or null list hides the
        // strip.
        List<MallDirectory> directories = mgr.getMallDirectories();
        updateDirectories(directories);

        // With directoryId still 0L this reads the cached home items. Cached content puts the
        // screen in state 0, and an empty cache uses state 1 with the third flag set.
        List<MallHomeItem> items = mgr.getMallHomeItems(directoryId);
        if (items != null && !items.isEmpty()) {
            updateBannerHead();
            updateList();
            setState(0, false, false);
        } else {
            setState(1, false, true);
        }
        // A fresh first page is requested even when cached items are shown. hasMore is cleared so
        // scrolling cannot ask for a next page until a response sets it again.
        mgr.refreshHomeItems(directoryId, 0L, true);
        hasMore = false;

        itemWidth = this.getResources().getDimensionPixelSize(
                R.dimen.mall_home_item_width);
        itemHeight = this.getResources().getDimensionPixelSize(
                R.dimen.mall_home_item_height);

        requestGoodsCount();
    }

    /**
     * Message 256 is the countdown tick. It updates only the first type 3 row whose homeType is 2
     * and whose homeId is set, because of the break. It then reschedules itself with the time it
     * took subtracted.
     */
    @Override
    protected void handleOwnMessage(Message msg) {
        switch (msg.what) {
            case 256:
                try {
                    long s = System.currentTimeMillis();
                    if (mItems != null && mItems.size() > 0) {
                        for (int i = 0; i < mItems.size(); i++) {
                            if (mItems.get(i) != null && mItems.get(i).type == 3) {
                                MallHomeUIItem item = (MallHomeUIItem) mItems.get(i);
                                if (item != null && item.homeType == 2 && item.homeId != null) {
                                    if (mListView != null) {
                                        int firstVisiblePos = mListView.getFirstVisiblePosition();
                                        int headerViewCount = mListView.getHeaderViewsCount();
                                        // Converts a model index into a child index of the
                                        // ListView. Example: model row 5, first visible position
                                        // 3, one header gives child 3. An off-screen index makes
                                        // getChildAt return null, and updateCountdown ignores a
                                        // null view.
                                        int childIndex = i - firstVisiblePos + headerViewCount;
                                        updateCountdown((MallHomeItemView) mListView.getChildAt(childIndex), item.homeId);
                                    }
                                    break;
                                }
                            }
                        }
                    }
					// Elapsed time for this tick; a tick taking 30 ms schedules the next after 970
					// ms, keeping the period near one second. Any exception thrown earlier is
					// printed and skips this rescheduling.
					long speed = System.currentTimeMillis() - s;
					scheduleBannerRefresh(speed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    public static void accessScheduleBannerRefresh(MallMommyBuyActivity activity, long speed) {
        activity.scheduleBannerRefresh(speed);
    }

    /**
     * The hasMessages check keeps at most one pending tick, so calls from several places cannot
     * stack ticks. If speed exceeds 1000 the delay is negative, which Handler treats as zero.
     */
    private void scheduleBannerRefresh(long speed) {
        if (mHandler != null && !mHandler.hasMessages(256)) {
            Message msg = mHandler.obtainMessage(256);
            mHandler.sendMessageDelayed(msg, 1000 - speed);
        }
    }

    /**
     * The base class asks for the banner type and id; the id is the selected directory.
     */
    @Override
    protected int getBannerType() {
        return 256;
    }

    @Override
    protected long getBannerId() {
        return directoryId;
    }

    /**
     * Binds the directory strip, bottom bar and goods grid. The grid adapter created here is
     * released in onDestroy.
     */
    private void initDirectoryViews() {
        directoryContainer = findViewById(R.id.ll_directory_layout);
        directoryScroll = (HorizontalScrollView) findViewById(R.id.scroll_directories);
        directoryLayout = (LinearLayout) findViewById(R.id.ll_directories);
        bottomBar = (LinearLayout) findViewById(R.id.ll_bottom);
        gridLayout = (LinearLayout) findViewById(R.id.ll_grid_layout);
        gridContainer = (FrameLayout) findViewById(R.id.fl_grid_container);
        gridView = (GridView) findViewById(R.id.grd_view);
        gridAdapter = new MommyBuyGridAdapter(this, this);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new MommyBuyGridItemClickListener(this));
        bottomBar.setOnTouchListener(new MommyBuyGridTouchListener(this));
        findViewById(R.id.ibtn_menu).setOnClickListener(new MommyBuyDirectoryToggleListener(this));
        findViewById(R.id.tv_mall).setOnClickListener(new MommyBuyBottomBarClickListener(this));
    }

    public static void accessSetBottomBarVisible(MallMommyBuyActivity activity, boolean visible) {
        activity.setBottomBarVisible(visible);
    }

    /**
     * Visibility changes only when it differs: showing works from INVISIBLE or GONE, and hiding
     * always uses GONE.
     */
    private void setBottomBarVisible(boolean visible) {
        if (bottomBar != null) {
            if (visible) {
                if (bottomBar.getVisibility() == View.INVISIBLE || bottomBar.getVisibility() == View.GONE) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    bottomBar.setVisibility(View.GONE);
                }
            }
        }
    }

    public static void accessBuildGridRows(MallMommyBuyActivity activity, int dataSize) {
        activity.buildGridRows(dataSize);
    }

    /**
     * Inflates one view per row of three cells and stacks them by top margin inside gridContainer,
     * then sizes gridLayout to all rows.
     */
    private void buildGridRows(int dataSize) {
        // three cells per row
        int no = (dataSize - 1) / 3 + 1;
        int rowHeight = getResources().getDimensionPixelSize(R.dimen.mall_goods_category_item_height);
        for (int i = 1; i <= no; i++) {
            View itemView = LayoutInflater.from(this).inflate(
                    R.layout.mall_mommy_buy_grid_item, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The loop starts at 1, so the first row is offset by one full row height and the last
            // row ends at no+1 row heights, one more than gridLayout's height.
            params.setMargins(0, i * rowHeight, 0, 0);
            gridContainer.addView(itemView, params);
        }
        gridLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight * no));
    }

    public static void accessUpdateDirectories(MallMommyBuyActivity activity, List directories) {
        activity.updateDirectories(directories);
    }

    /**
     * Rebuilds the strip from scratch on each call. Null entries produce no view, and a null or
     * empty list hides the whole container instead.
     */
    private void updateDirectories(List<MallDirectory> directories) {
        if (directories != null && !directories.isEmpty()) {
            directoryContainer.setVisibility(View.VISIBLE);
            directoryLayout.removeAllViews();
            for (int i = 0; i < directories.size(); i++) {
                TextView directoryView = createDirectoryView(directories.get(i), directories.size(), i);
                if (directoryView != null) {
                    directoryLayout.addView(directoryView);
                }
            }
        } else {
            directoryContainer.setVisibility(View.GONE);
        }
    }

    public static void accessHighlightDirectory(MallMommyBuyActivity activity, long directoryId) {
        activity.highlightDirectory(directoryId);
    }

    /**
     * Reads each child's Long tag, set in createDirectoryView, and gives the matching directory
     * size 17 in color c3, the others size 16 in color a2. createDirectoryView uses 16 and 15 for
     * the same two cases.
     */
    private void highlightDirectory(long directoryId) {
        if (directoryLayout != null) {
            for (int i = 0; i < directoryLayout.getChildCount(); i++) {
                View child = directoryLayout.getChildAt(i);
                if (child != null && child instanceof TextView) {
                    TextView tv_directory = (TextView) child;
                    long child_id = (long) tv_directory.getTag();
                    if (child_id == directoryId) {
                        tv_directory.setTextSize(17);
                        tv_directory.setTextColor(getResources().getColor(R.color.text_color_c3));
                    } else {
                        tv_directory.setTextSize(16);
                        tv_directory.setTextColor(getResources().getColor(R.color.text_color_a2));
                    }
                }
            }
        }
    }

    /**
     * A directory with a null id gets id 0, so it matches the home selection. The id is stored as
     * the view's tag, which highlightDirectory reads back. The last item gets a separate right
     * padding so the strip ends with its own margin.
     */
    private TextView createDirectoryView(MallDirectory directory, int size, int index) {
        TextView itemView = null;
        if (directory != null) {
            long id = 0;
            if (directory.getDid() != null) {
                id = directory.getDid();
            }
            itemView = (TextView) LayoutInflater.from(this).inflate(
                    R.layout.mall_mommy_buy_directory_item, null);
            itemView.setText(directory.getName());
            if (id == directoryId) {
                itemView.setTextSize(16);
                itemView.setTextColor(getResources().getColor(R.color.text_color_c3));
            } else {
                itemView.setTextSize(15);
                itemView.setTextColor(getResources().getColor(R.color.text_color_a2));
            }
            int pdLeftRight = getResources().getDimensionPixelSize(
                    R.dimen.mall_mommy_buy_directory_item_pd_lr);
            if (index == size - 1) {
                itemView.setPadding(pdLeftRight, 0,
                        getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_directory_last_item_pd_right), 0);
            } else {
                itemView.setPadding(pdLeftRight, 0, pdLeftRight, 0);
            }
            itemView.setTag(id);
            itemView.setOnClickListener(new MommyBuyDirectoryClickListener(this, null));

        }
        return itemView;
    }

    public static void accessExitPage(MallMommyBuyActivity activity) {
        activity.exitPage();
    }

    private void exitPage() {
        finish();
    }

    /**
     * Badge counts are reread from Config each time the screen returns. Image loading resumes
     * right away unless the list is still scrolling, in which case onScrollStateChanged starts it
     * once the list goes idle.
     */
    @Override
    public void onResume() {
        super.onResume();
        setUnreadCount(BTEngine.singleton().getConfig().getUnreadMallCount());
        setCartCount(BTEngine.singleton().getConfig().getMallCartCount());
        updateNavCounts();
        mPause = false;
        if (!mIsScroll) {
            startImageLoad();
        }
    }

    public static void accessSetCartCount(MallMommyBuyActivity activity, int count) {
        activity.setCartCount(count);
    }

    /**
     * A count of 0 or less hides the badge. 1 to 99 shows the number at the normal size. 100 or
     * more uses the larger size with empty text: 7 shows "7", 150 shows nothing in the bigger
     * badge. The layout params are changed in place.
     */
    private void setCartCount(int count) {
        if (count > 0) {
            setCartBadgeVisible(true);
        } else {
            setCartBadgeVisible(false);
        }
        if (count > 0 && cartBadge != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cartBadge.getLayoutParams();
            int wh = getResources().getDimensionPixelSize(R.dimen.mall_cart_count_wh);
            String content = "" + count;
            if (count >= 100) {
                wh = getResources().getDimensionPixelSize(R.dimen.mall_cart_count_more_wh);
                content = "";
            }
            params.width = wh;
            params.height = wh;
            cartBadge.setText(content);
        }
    }

    /**
     * Same sizing rules as setCartCount, applied to the unread badge.
     */
    private void setUnreadCount(int count) {
        if (count > 0) {
            setUnreadBadgeVisible(true);
        } else {
            setUnreadBadgeVisible(false);
        }
        if (count > 0 && unreadBadge != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) unreadBadge.getLayoutParams();
            int wh = getResources().getDimensionPixelSize(R.dimen.mall_cart_count_wh);
            String content = "" + count;
            if (count >= 100) {
                wh = getResources().getDimensionPixelSize(R.dimen.mall_cart_count_more_wh);
                content = "";
            }
            params.width = wh;
            params.height = wh;
            unreadBadge.setText(content);
        }
    }

    /**
     * The badge is made visible when it is GONE or when mEmpty is INVISIBLE, and hidden only if it
     * is currently VISIBLE.
     */
    private void setCartBadgeVisible(boolean visible) {
        if (cartBadge != null) {
            if (visible) {
                if (cartBadge.getVisibility() == View.GONE || mEmpty.getVisibility() == View.INVISIBLE) {
                    cartBadge.setVisibility(View.VISIBLE);
                }
            } else {
                if (cartBadge.getVisibility() == View.VISIBLE) {
                    cartBadge.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Same visibility rules as setCartBadgeVisible, for the unread badge.
     */
    private void setUnreadBadgeVisible(boolean visible) {
        if (unreadBadge != null) {
            if (visible) {
                if (unreadBadge.getVisibility() == View.GONE || mEmpty.getVisibility() == View.INVISIBLE) {
                    unreadBadge.setVisibility(View.VISIBLE);
                }
            } else {
                if (unreadBadge.getVisibility() == View.VISIBLE) {
                    unreadBadge.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Detaches the grid adapter after the base teardown and drops both references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gridView != null) {
            gridView.setAdapter(null);
            gridView = null;
        }
        if (gridAdapter != null) {
            gridAdapter = null;
        }
    }

    /**
     * Must run before onResume's badge updates, which skip their work while the badge views are
     * still null.
     */
    private void initTabs() {
        leftTab = findViewById(R.id.rl_tab_left);
        rightTab = findViewById(R.id.rl_tab_right);
        cartBadge = (TextView) findViewById(R.id.tv_cart_count);
        unreadBadge = (TextView) findViewById(R.id.tv_unread_count);
        leftTab.setOnClickListener(new MommyBuyLeftTabClickListener(this));
        rightTab.setOnClickListener(new MommyBuyRightTabClickListener(this));
    }

    /**
     * Looks only at the first type 2 row. Inside it, the first item data of type 3 has its count
     * shown through setCount(j, 3), and only if that row's view is on screen. The method returns
     * after that first type 2 row whether or not a match was found.
     */
    private void updateNavCounts() {
        if (mItems == null || mListView == null) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            Common.Item item = mItems.get(i);
            if (item != null && item.type == 2) {
                MallHomeUIItem ui = (MallHomeUIItem) item;
                if (ui.itemList != null) {
                    for (int j = 0; j < ui.itemList.size(); j++) {
                        MallHomeItemData itemData = ui.itemList.get(j);
                        if (itemData != null && itemData.getType() != null && itemData.getType() == 3) {
                            int firstVisiblePos = mListView.getFirstVisiblePosition();
                            int headerViewCount = mListView.getHeaderViewsCount();
                            int childIndex = i - firstVisiblePos + headerViewCount;
                            View v = mListView.getChildAt(childIndex);
                            if (v != null && v instanceof MallNavRecommItemView) {
                                MallNavRecommItemView itemView = (MallNavRecommItemView) v;
                                itemView.setCount(j, 3);
                            }
                            return;
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public void updateList() {
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        List<MallHomeItem> mallHomeItems = mgr.getMallHomeItems(directoryId);
        List<MallItemRecommend> recommItems = mgr.getRecommItems(directoryId);
        List<Common.Item> items = new ArrayList<Common.Item>();
        if (mallHomeItems != null) {
            int size = mallHomeItems.size();
            for (int i = 0; i < size; i++) {
                MallHomeItem mallHomeItem = mallHomeItems.get(i);
                if (mallHomeItem != null && mallHomeItem.getType() != null) {
                    int type = mallHomeItem.getType();
                    // Server type 0 is skipped, type 1 becomes row type 2, and any other value
                    // becomes row type 3.
                    if (type == 0) {
                        continue;
                    } else if (type == 1) {
                        type = 2;
                    } else {
                        type = 3;
                    }
                    String hid = mallHomeItem.getId();
                    MallHomeUIItem uiItem = null;
                    // Reuses an existing row with the same type and homeId, updated in place, so
                    // state such as photo load progress carries over. Removing it from the old
                    // list stops a second home item with the same id from matching it again.
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            if (mItems.get(j) == null || mItems.get(j).type != type) {
                                continue;
                            }
                            uiItem = (MallHomeUIItem) mItems.get(j);
                            if (!TextUtils.isEmpty(uiItem.homeId) && uiItem.homeId.equals(hid)) {
                                uiItem.update(mallHomeItem);
                                mItems.remove(j);
                                break;
                            } else {
                                uiItem = null;
                            }
                        }
                    }
                    if (uiItem == null) {
                        uiItem = new MallHomeUIItem(mallHomeItem, type);
                    }
                    items.add(uiItem);
                    // A line divider goes between home items but not after the last one.
                    if (i != size - 1) {
                        Common.Item divideNor = new Common.Item(TYPE_DIVIDE_LINE);
                        items.add(divideNor);
                    }
                }
            }
            // The separator between home items and recommendations depends on the directory: the
            // recommend divider for the home view, a plain line otherwise. It is added only when
            // both parts are present.
            if (size > 0 && recommItems != null && !recommItems.isEmpty()) {
                if (directoryId == 0L) {
                    Common.Item recom = new Common.Item(TYPE_DIVIDE_RECOM);
                    items.add(recom);
                } else {
                    Common.Item divideNor = new Common.Item(TYPE_DIVIDE_LINE);
                    items.add(divideNor);
                }
            }
        }
        if (recommItems != null) {
            int size = items.size();
            // First pass: each even-index recommendation opens a new pair row followed by a
            // divider, so each pair takes two slots.
            for (int i = 0; i < recommItems.size(); i++) {
                if (i % 2 <= 0) {
                    MallItemRecommend item1 = recommItems.get(i);
                    if (item1 != null) {
                        MallDoubleRecommItem doubleItem = new MallDoubleRecommItem(0);
                        doubleItem.recommItem1 = new MallRecommItem(item1, 0);
                        items.add(doubleItem);
                        Common.Item divideNor = new Common.Item(TYPE_DIVIDE_NOR);
                        items.add(divideNor);
                    }
                }
            }
            // Second pass: each odd-index recommendation fills the second slot of its pair at size
            // + 2*(i/2). Example with size 10: i=1 gives 10, i=3 gives 10+1+1 = 12, i=5 gives 14.
            // For i=1 the extra i/2 is 0, so the i>1 test makes no difference there.
            for (int i = 0; i < recommItems.size(); i++) {
                if (i % 2 > 0) {
                    MallItemRecommend item2 = recommItems.get(i);
                    if (item2 != null) {
                        int index = size + i / 2;
                        if (i > 1) {
                            index += i / 2;
                        }
                        if (index >= 0 && index < items.size()) {
                            MallDoubleRecommItem doubleItem = (MallDoubleRecommItem) items.get(index);
                            if (doubleItem != null) {
                                doubleItem.recommItem2 = new MallRecommItem(item2, 0);
                            }
                        }
                    }
                }
            }
            // The footer is added whenever recommendations are non-null and rows exist, whatever
            // hasMore holds.
            if (items.size() > 0) {
                items.add(mMoreItem);
            }
        }
        // Runs before mItems is replaced, so pending loads for the old rows are cancelled. Reused
        // rows restart as idle and load again when startImageLoad runs.
        stopImageLoad();
        mItems = items;
        if (itemAdapter == null) {
            itemAdapter = new MommyBuyListAdapter(this, this);
            mListView.setAdapter(itemAdapter);
        } else {
            itemAdapter.notifyDataSetChanged();
        }
        // The empty view stays hidden as long as either rows or a banner exist.
        if ((mItems != null && !mItems.isEmpty()) || checkBannerExist()) {
            setEmptyVisible(false, false);
        } else {
            setEmptyVisible(true, false);
        }
    }

    /**
     * Handles photos of home rows (types 2 and 3). Rows off screen have pending loads cancelled
     * and are reset. Rows on screen request any photo not pending (1) or done (2), and a bitmap
     * returned at once is shown without waiting for a callback.
     */
    @Override
    protected void startImageLoad() {
        if (mListView != null) {
            if (mItems != null) {
                int firstPos = mListView.getFirstVisiblePosition();
                int childCount = mListView.getChildCount();
                int headerCount = mListView.getHeaderViewsCount();
                ImageLoader imageLoader = BTEngine.singleton().getImageLoader();
                for (int i = 0; i < mItems.size(); i++) {
                    Common.Item item = mItems.get(i);
                    if (item != null) {
                        if ((item.type == 3
                                || item.type == 2)) {
                            MallHomeUIItem homeItem = (MallHomeUIItem) item;
                            if (homeItem.photoList != null && homeItem.photoList.size() > 0) {
                                // The visible model range is [firstPos - headerCount, firstPos -
                                // headerCount + childCount). With first position 2, one header and
                                // 5 children that is rows 1 to 5.
                                if (i < firstPos - headerCount
                                        || i >= (firstPos - headerCount + childCount)) {
                                    for (int j = 0; j < homeItem.photoList.size(); j++) {
                                        ActiListItem.ItemPhoto photo = homeItem.photoList.get(j);
                                        if (photo != null) {
                                            if (photo.loadState == 1) {
                                                // State is reset only when the loader confirms the
                                                // cancel; otherwise the photo stays pending so the
                                                // arriving callback can still complete it.
                                                if (imageLoader.loadCancel(photo.loadTag)) {
                                                    photo.loadState = 0;
                                                    photo.loadTag = null;
                                                }
                                            } else {
                                                photo.loadState = 0;
                                                photo.loadTag = null;
                                            }
                                        }
                                    }
                                    continue;
                                }
                                for (int j = 0; j < homeItem.photoList.size(); j++) {
                                    ActiListItem.ItemPhoto photo = homeItem.photoList.get(j);
                                    if (photo != null) {
                                        // States other than 1 and 2 are requested again, including
                                        // 3, which onPhotoLoaded sets when a load fails.
                                        if (photo.loadState == 1 || photo.loadState == 2) {
                                            continue;
                                        }
                                        Bitmap bmp = loadImage(homeItem, j);
                                        if (bmp != null) {
                                            photo.loadState = 2;
                                            photo.loadTag = null;
                                            int firstVisiblePos = mListView.getFirstVisiblePosition();
                                            int headerViewCount = mListView.getHeaderViewsCount();
                                            int childIndex = i - firstVisiblePos + headerViewCount;
                                            View v = mListView.getChildAt(childIndex);
                                            if (v != null) {
                                                if (v instanceof MallHomeItemView) {
                                                    ((MallHomeItemView) v).setThumb(bmp, j);
                                                } else if (v instanceof MallNavRecommItemView) {
                                                    ((MallNavRecommItemView) v).setThumb(bmp, j);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // After its own rows, the base class runs its own image loading.
            super.startImageLoad();
        }
    }

    /**
     * Cancels every pending home-row photo, on screen or not, and resets it to idle. Unlike
     * startImageLoad, the result of loadCancel is not checked.
     */
    @Override
    protected void stopImageLoad() {
        if (mItems != null) {
            ImageLoader imageLoader = BTEngine.singleton().getImageLoader();
            for (int i = 0; i < mItems.size(); i++) {
                Common.Item item = mItems.get(i);
                if (item != null) {
                    if ((item.type == 3
                            || item.type == 2)) {
                        MallHomeUIItem homeItem = (MallHomeUIItem) item;
                        if (homeItem.photoList != null && homeItem.photoList.size() > 0) {
                            for (int j = 0; j < homeItem.photoList.size(); j++) {
                                ActiListItem.ItemPhoto photo = homeItem.photoList.get(j);
                                if (photo.loadState == 1) {
                                    imageLoader.loadCancel(photo.loadTag);
                                    photo.loadState = 0;
                                    photo.loadTag = null;
                                }
                            }
                        }
                    }
                }
            }
        }
        super.stopImageLoad();
    }

    /**
     * Works only in state 0, so a pull during loading or paging is ignored. It asks for the first
     * page of home or directory items, enters state 2 and blocks paging until the response sets
     * hasMore.
     */
    @Override
    public void onDoRefresh(MommyBuyRefreshableView view) {
        if (mState == 0) {
            MallMgr mgr = BTEngine.singleton().getMallMgr();
            if (directoryId == 0L) {
                mgr.refreshHomeItems(directoryId, 0L, true);
            } else {
                mgr.refreshDirectoryItems(directoryId, 0L, true);
            }
            setState(2, true, false);
            hasMore = false;
        }
    }

    /**
     * Images load only once the list is idle. Touch scrolling and flinging just set mIsScroll,
     * which onResume also checks.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mIsScroll = false;
                startImageLoad();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mIsScroll = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mIsScroll = true;
                break;
        }
    }

    /**
     * Fires when the last adapter position is visible, for example first 10 plus 6 visible equals
     * total 16. It asks for more only in state 0 and only when the last row is the type 1 footer.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (mState == 0) {
                List<Common.Item> items = mItems;
                if (items != null) {
                    int s = items.size();
                    if (s > 0) {
                        Common.Item footer;
                        footer = items.get(s - 1);
                        if (footer.type == 1) {
                            MallMgr mgr = BTEngine.singleton().getMallMgr();
                            // The home view keys its recommendation cache by
                            // MallSaleType.TYPE_GLOBAL instead of 0L. The number of cached
                            // recommendations is passed on as the count of items already loaded.
                            List<MallItemRecommend> infos = mgr.getRecommItems(directoryId == 0L
                                    ? MallMgr.MallSaleType.TYPE_GLOBAL : directoryId);
                            long count = 0;
                            if (infos != null) {
                                count = infos.size();
                            }
                            loadMoreRecomm(count);
                        }
                    }
                }
            }
        }
    }

    /**
     * Setting state 3 before the request means repeated onScroll calls see a non-zero state and do
     * not send it twice. The returned request id is kept in mMoreRequestId.
     */
    private void loadMoreRecomm(long count) {
        if (mState == 0) {
            if (hasMore) {
                setState(3, false, false);
                MallMgr mgr = BTEngine.singleton().getMallMgr();
                if (directoryId == 0L) {
                    mMoreRequestId = mgr.refreshUserRecommItems(count);
                } else {
                    mMoreRequestId = mgr.refreshDirectoryItems(directoryId, count, false);
                }
            }
        }
    }

    private int requestGoodsCount() {
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        return mgr.requestGoodsCount();
    }

    /**
     * Maps the four server command paths to receivers, each given this activity.
     */
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/mall/home/items/get", new MommyBuyHomeItemsReceiver(this));
        registerMessageReceiver("/mall/v4/user/recommend/items/get", new MommyBuyUserRecommReceiver(this));
        registerMessageReceiver("/mall/directory/items/get", new MommyBuyDirectoryItemsReceiver(this));
        registerMessageReceiver("/mall/v4/goods/count", new MommyBuyGoodsCountReceiver(this));
    }

    /**
     * Appends a page of recommendations to the existing rows without rebuilding them. The passed
     * hasMore parameter, not the field, decides whether a new footer is added.
     */
    @Override
    public void onMoreRecomm(List<MallItemRecommend> recommItems, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<Common.Item>();
        } else if (mItems.size() > 0) {
            // Removes the last footer row, scanning from the end, so new rows go after the
            // existing recommendations.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                Common.Item item = mItems.get(i);
                if (item != null) {
                    if (item.type == 1) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if (recommItems != null && !recommItems.isEmpty()) {
            // If the last pair row has an empty second slot, the first new recommendation fills
            // it. This removes that item from the caller's list so the pairing below starts with
            // the next one. Example: three new items A, B, C complete the old pair with A, then B
            // and C form a new pair.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                Common.Item item = mItems.get(i);
                if (item != null) {
                    if (item.type == 0) {
                        MallDoubleRecommItem last = (MallDoubleRecommItem) item;
                        if (last.recommItem2 == null) {
                            MallItemRecommend temp = recommItems.remove(0);
                            if (temp != null) {
                                last.recommItem2 = new MallRecommItem(temp, 0);
                            }
                        }
                        break;
                    } else {
                        continue;
                    }
                }
            }
            // size is taken before appending, so the second-slot index formula from updateList
            // applies unchanged to the new pairs.
            int size = mItems.size();
            for (int i = 0; i < recommItems.size(); i++) {
                if (i % 2 <= 0) {
                    MallItemRecommend item1 = recommItems.get(i);
                    if (item1 != null) {
                        MallDoubleRecommItem doubleItem = new MallDoubleRecommItem(0);
                        doubleItem.recommItem1 = new MallRecommItem(item1, 0);
                        mItems.add(doubleItem);
                        Common.Item divideNor = new Common.Item(TYPE_DIVIDE_NOR);
                        mItems.add(divideNor);
                    }
                }
            }
            for (int i = 0; i < recommItems.size(); i++) {
                if (i % 2 > 0) {
                    MallItemRecommend item2 = recommItems.get(i);
                    if (item2 != null) {
                        int index = size + i / 2;
                        if (i > 1) {
                            index += i / 2;
                        }
                        if (index >= 0 && index < mItems.size()) {
                            MallDoubleRecommItem doubleItem = (MallDoubleRecommItem) mItems.get(index);
                            if (doubleItem != null) {
                                doubleItem.recommItem2 = new MallRecommItem(item2, 0);
                            }
                        }
                    }
                }
            }
        }
        if (hasMore) {
            mItems.add(mMoreItem);
        }
        // Unlike updateList, mItems is changed in place first, so this cancel covers the old rows
        // and the new ones.
        stopImageLoad();
        if (itemAdapter == null) {
            itemAdapter = new MommyBuyListAdapter(this, this);
            mListView.setAdapter(itemAdapter);
        } else {
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the bitmap if the loader has it at once; otherwise it returns null, and the photo
     * stays pending (1) with a callback that reports through onPhotoLoaded. The callback carries
     * homeId and photo index rather than the row index, since rows can move before it fires.
     */
    public Bitmap loadImage(MallHomeUIItem uiItem, int position) {
        Bitmap bmp = null;
        if (uiItem.photoList != null && !uiItem.photoList.isEmpty()) {
            if (uiItem != null && position >= 0 && position < uiItem.photoList.size()) {
                ActiListItem.ItemPhoto photo = uiItem.photoList.get(position);
                if (photo != null) {
                    String url = null;
                    String filePath = null;
                    String digest;
                    int maxEdge;
                    String key = uiItem.homeId;
                    int width = photo.displayWidth;
                    int height = photo.displayHeight;
                    long fileId = 0L;
                    // Type 2 rows request images at the fixed item size rather than the photo's
                    // own display size.
                    if (uiItem.type == 2) {
                        width = itemWidth;
                        height = itemHeight;
                    }
                    // Photos with a plain http url and no gson data are cached under the mall
                    // goods cache directory, which is created if missing.
                    if (TextUtils.isEmpty(photo.gsonData)
                            && !TextUtils.isEmpty(photo.url)
                            && photo.url.contains("http")) {
                        File cachePath = new File(Config.getMallGoodCachePath());
                        if (!cachePath.exists()) {
                            cachePath.mkdirs();
                        }
                        url = photo.url;
                        digest = null;
                        try {
                            MD5Digest md5 = new MD5Digest();
                            // cache file is named by the md5 of url and home id
                            digest = md5.md5crypt(url + key);
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                        // If the digest could not be made, the file is named after the homeId
                        // alone, so two urls under one home item would share one file.
                        if (TextUtils.isEmpty(digest)) {
                            filePath = Config.getMallGoodCachePath() + File.separator + key + ".jpg";
                        } else {
                            filePath = Config.getMallGoodCachePath() + File.separator + digest + ".jpg";
                        }
                        digest = null;
                        maxEdge = 0;
                    } else {
                        // Other photos need fileData; without it the method returns null and
                        // leaves the load state untouched. getFitinImageUrl returns the url in
                        // slot 0 and the local path in slot 1. When slot 2 is "larger", the digest
                        // and maximum edge come from slots 4 and 5.
                        FileData fileData = (FileData) photo.fileData;
                        if (fileData == null) {
                            return null;
                        }
                        if (fileData.getFid() != null) {
                            fileId = fileData.getFid();
                        }
                        String[] imageDatas = ImageUrlUtil.getFitinImageUrl(fileData, width, height);
                        if (imageDatas != null) {
                            url = imageDatas[0];
                            filePath = imageDatas[1];
                            if ("larger".equals(imageDatas[2])) {
                                digest = imageDatas[4];
                                maxEdge = Integer.parseInt(imageDatas[5]);
                            } else {
                                digest = null;
                                maxEdge = 0;
                            }
                        } else {
                            digest = null;
                            maxEdge = 0;
                        }
                    }
                    // The resolved path and url are written back onto the photo, replacing what it
                    // held.
                    photo.cachedFile = filePath;
                    photo.url = url;

                    // With no file path no request is made, so the state stays unchanged and null
                    // is returned.
                    if (!TextUtils.isEmpty(filePath)) {
                        MommyBuyPhotoLoadCallback loadCallback = new MommyBuyPhotoLoadCallback(this, key, position);
                        photo.loadTag = loadCallback;
                        bmp = BTEngine.singleton().getImageLoader().getBitmapFitIn(filePath, url, digest, maxEdge, fileId, loadCallback, loadCallback);
                        if (bmp == null) {
                            photo.loadState = 1;
                        } else {
                            photo.loadState = 2;
                        }
                    }
                }
            }
        }
        return bmp;
    }

    public static void accessOnPhotoLoaded(MallMommyBuyActivity activity, String key, int position, int code, Bitmap bmp) {
        activity.onPhotoLoaded(key, position, code, bmp);
    }

    /**
     * Ignored after destroy. It acts only on the first home row whose homeId matches, and only if
     * that photo is still pending; a photo reset or cancelled meanwhile ignores a late result.
     */
    private void onPhotoLoaded(String key, int position, int code, Bitmap bmp) {
        if (!mDestroy && mItems != null && mListView != null) {
            for (int i = 0; i < mItems.size(); i++) {
                Common.Item item = mItems.get(i);
                if (item != null) {
                    if ((item.type == 2
                            || item.type == 3)) {
                        MallHomeUIItem homeItem = (MallHomeUIItem) item;
                        if (!TextUtils.isEmpty(key) && key.equals(homeItem.homeId)) {
                            if (position >= 0 && homeItem.photoList.size() > position) {
                                ActiListItem.ItemPhoto photo = homeItem.photoList.get(position);
                                if (photo != null && photo.loadState == 1) {
                                    int headerCount = mListView.getHeaderViewsCount();
                                    int firstPos = mListView.getFirstVisiblePosition();
                                    int childCount = mListView.getChildCount();
                                    photo.loadTag = null;
                                    // A bitmap for a row still on screen is shown and marked done.
                                    // If the row has scrolled away, the photo goes back to idle so
                                    // startImageLoad requests it again when the row reappears.
                                    if (bmp != null) {
                                        photo.loadState = 2;
                                        if (i >= firstPos - headerCount
                                                && i < (firstPos - headerCount + childCount)) {
                                            int firstVisiblePos = mListView.getFirstVisiblePosition();
                                            int headerViewCount = mListView.getHeaderViewsCount();
                                            int childIndex = i - firstVisiblePos + headerViewCount;
                                            View v = mListView.getChildAt(childIndex);
                                            if (v != null) {
                                                if (v instanceof MallHomeItemView) {
                                                    ((MallHomeItemView) v).setThumb(bmp, position);
                                                } else if (v instanceof MallNavRecommItemView) {
                                                    ((MallNavRecommItemView) v).setThumb(bmp, position);
                                                }
                                            }
                                        } else {
                                            photo.loadState = 0;
                                        }
                                    } else {
                                        // A null bitmap with code -1 returns the photo to idle so
                                        // it will be retried; any other code marks it failed (3).
                                        if (code == -1) {
                                            photo.loadState = 0;
                                        } else {
                                            photo.loadState = 3;
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onHomeItemClick(String tag, int position) {
        MallHomeUIItem ui = (MallHomeUIItem) findHomeItem(tag);
        if (ui != null && ui.itemList != null) {
            if (position >= 0 && position < ui.itemList.size()) {
                MallHomeItemData itemData = ui.itemList.get(position);
                if (itemData != null) {
                    openHomeItemUrl(ui.homeId, itemData.getData());
                }
            }
        }
    }

    /**
     * Returns the first home row (type 2 or 3) with a non-empty homeId equal to hid, or null.
     */
    private Common.Item findHomeItem(String hid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                Common.Item item = mItems.get(i);
                if (item != null) {
                    if ((item.type == 3
                            || item.type == 2)) {
                        MallHomeUIItem homeItem = (MallHomeUIItem) item;
                        if (!TextUtils.isEmpty(homeItem.homeId) && homeItem.homeId.equals(hid)) {
                            return item;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * An unparseable url yields a null BTUrl and nothing is opened.
     */
    private void openHomeItemUrl(String hid, String url) {
        BTUrl btUrl = BTUrl.parser(url);
        if (btUrl != null) {
           loadBTUrl(btUrl, null, 0, getPageName());
        }
    }

    @Override
    public void onNavItemCLick(String tag, int position) {
        MallHomeUIItem ui = (MallHomeUIItem) findHomeItem(tag);
        if (ui != null && ui.itemList != null) {
            if (position >= 0 && position < ui.itemList.size()) {
                MallHomeItemData itemData = ui.itemList.get(position);
                if (itemData != null) {
                    openHomeItemUrl(ui.homeId, itemData.getData());
                }
            }
        }
    }

    public static void accessUpdateCountdown(MallMommyBuyActivity activity, MallHomeItemView view, String homeId) {
        activity.updateCountdown(view, homeId);
    }

    /**
     * Asks MallMgr for the remaining time with the second argument true first, then false. The
     * first positive result is shown with the flag false; if neither is positive, the last value
     * is passed with the flag true.
     */
    private void updateCountdown(MallHomeItemView view, String homeId) {
        if (view != null && !TextUtils.isEmpty(homeId)) {
            MallMgr mgr = BTEngine.singleton().getMallMgr();
            long time = mgr.getCountdownTime(mgr.getSecKillTime(homeId, true));
            if (time > 0) {
                view.updateTime(time, false);
            } else {
                time = mgr.getCountdownTime(mgr.getSecKillTime(homeId, false));
                if (time > 0) {
                    view.updateTime(time, false);
                } else {
                    view.updateTime(time, true);
                }
            }
        }
    }
}
