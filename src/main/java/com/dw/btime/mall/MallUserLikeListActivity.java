/*
 * Shows the signed-in user's liked mall goods as a paged list with pull-to-refresh, a trailing
 * load-more row, long-press removal and tap-to-open detail pages. onCreate asks the mall manager
 * for the first page, and replies arrive as messages on "/mall/v4/user/like/items/get". A reply
 * whose requestId matches the pending load-more is appended by applyPage; any other reply makes
 * updateList rebuild the whole list from the manager's cached items. The inherited mItems list is
 * shared by the adapter, the scroll tracker and both rebuild paths, with item type 0 for goods
 * rows and type 1 for the single more row. Rows are logged as "View" analytics as they scroll into
 * sight, and as "Click" when tapped.
 */
package com.dw.btime.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTListBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.MallItemRecommendListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.mall.view.MallDetailRecommItem;
import com.dw.btime.mall.view.MallLikeListItemView;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.List;

public class MallUserLikeListActivity extends BTListBaseActivity {
    /**
     * Created on the first list rebuild and then only notified of changes; detached and nulled in
     * onDestroy.
     */
    private LikeListAdapter adapter;
    /**
     * The one load-more sentinel (itemType 1). The same instance is re-added each time, so
     * applyPage removes the old one before appending a page, keeping it last.
     */
    private BaseItem moreItem = new BaseItem(1);
    /**
     * Id of the pending load-more request; 0 means none. Refresh requests never store their id, so
     * their replies rebuild the list through updateList instead of appending.
     */
    private long requestId = 0;
    private TitleBar titleBar;
    private boolean paused = false;
    /**
     * Id of the latest delete request, matched against delete replies so only this screen's
     * request shows an error or triggers a rebuild.
     */
    private int deleteRequestId = 0;
    private int thumbWidth;
    private int thumbHeight;
    /**
     * True until the first scroll callback that has visible rows, which logs every row then on
     * screen.
     */
    private boolean initialScroll = true;
    private boolean scrollUp = false;
    /**
     * These three hold the previous scroll callback's first index, end index (first + count) and
     * top offset of the first child, used to infer scroll direction.
     */
    private int lastFirstVisible = 0;
    private int lastVisibleEnd = 0;
    private int lastChildTop = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDestroy = false;
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        setContentView(R.layout.refresh_list_mall);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        if(!TextUtils.isEmpty(title)){
            titleBar.setTitle(title);
        }else {
            titleBar.setTitle(R.string.str_mall_goods);
        }
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                goBack();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                // Double-tapping the title scrolls the list back to the top.
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(
                SimpleImageLoader.with(this), true, this));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setDivider(new ColorDrawable(0));
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts header rows so the position indexes mItems directly.
                openItem(position - mListView.getHeaderViewsCount());
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                if(adapter == null || mListView == null) {
                    return false;
                }
                // Converts to an mItems index; out-of-range positions are not consumed, so the
                // long press falls through.
                position -= mListView.getHeaderViewsCount();
                if(position < 0 || position >= adapter.getCount()) {
                    return false;
                }
                final BaseItem baseItem = (BaseItem) adapter.getItem(position);
                // Only goods rows (type 0) offer removal; the more row is ignored.
                if(baseItem != null && baseItem.itemType == 0) {
                    final MallDetailRecommItem item = (MallDetailRecommItem)baseItem;
                    confirmDelete(item.num_iid);
                    return true;
                }
                return false;
            }
        });
        // Marks the screen as loading; loadMoreItems and onDoRefresh only act once the state
        // returns to 0.
        setState(1, false, true, true);
        // First-page request starting at index 0. Its id is not kept, so the reply goes through
        // updateList.
        BTEngine.singleton().getMallMgr().refreshUserLikeList(false, 0, true);
        // Thumbnail size in pixels, applied to each row's first image in getView.
        thumbWidth = getResources().getDimensionPixelSize(R.dimen.mall_like_list_item_thumb_width);
        thumbHeight = getResources().getDimensionPixelSize(R.dimen.mall_like_list_item_thumb_height);
    }

    private void openItem(int position) {
        if(adapter == null) {
            return;
        }
        BaseItem item = (BaseItem) adapter.getItem(position);
        if(item == null || item.itemType != 0) {
            return;
        }
        final MallDetailRecommItem info = (MallDetailRecommItem)item;
        // The click is logged before the type check, so goods whose custom value matches neither
        // branch are still logged but open nothing.
        logTrack(false, info.logTrackInfo);
        // custom values 0, 2, 8, 9 and 11 open the detail screen that reports back through
        // onActivityResult; value 1 opens the other detail screen, which gets no result handling.
        if(info.custom == 0 ||
                info.custom == 2 ||
                info.custom == 8 ||
                info.custom == 9 ||
                info.custom == 11) {
            Intent intent = new Intent(this, MallMommyBuyItemDetailActivity.class);
            intent.putExtra("mall_numiid", info.num_iid);
            startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_MALL_DETAIL);
        }else if(info.custom == 1) {
            Intent intent = new Intent(this, MallItemDetailActivity.class);
            intent.putExtra("mall_numiid", info.num_iid);
            startActivity(intent);
        }
    }

    private void goBack() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an OK result from the detail screen rebuilds the list from the manager's cache.
        if(resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CommonUI.REQUEST_CODE_TO_MALL_DETAIL:
                updateList();
                break;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/mall/v4/user/like/items/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int msgRequestId = bundle.getInt("requestId", 0);
                // The state is reset before the result is checked, so a failed request still
                // re-enables refresh and load-more.
                setState(0, false, false, true);
                boolean loaded;
                if(requestId != 0 &&
                        requestId == msgRequestId) {
                    loaded = true;
                }else {
                    loaded = false;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    MallItemRecommendListRes res = (MallItemRecommendListRes) msg.obj;
                    boolean hasMore = false;
                    List<MallItemRecommend> list = null;
                    if(res != null) {
                        list = res.getList();
                    }
                    // For a load-more reply, more pages are assumed when the page is at least as
                    // long as the requested count. With count 20, a page of 20 keeps the more row
                    // and a page of 15 drops it.
                    if(loaded) {
                        int count = bundle.getInt("count", 0);
                        if(list != null && list.size() >= count) {
                            hasMore = true;
                        }
                    }
                    if(loaded) {
                        applyPage(list, hasMore);
                    }else {
                        updateList();
                    }
                } else {
                    // On failure with nothing shown, the empty view is displayed. A failed
                    // load-more over existing rows calls applyPage with no data, which only strips
                    // the more row. A failed refresh over existing rows leaves the list unchanged.
                    if (mItems == null
                            || mItems.size() == 0) {
                        setEmptyVisible(true, true, null);
                    }else if(loaded){
                        applyPage(null, false);
                    }
                }
            }
        });

        registerMessageReceiver("/mall/user/like/item/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The wait dialog is hidden for any delete reply, before the id check.
                hideWaitDialog();
                Bundle bundle = msg.getData();
                int reqId = bundle.getInt("requestId", 0);
                if(deleteRequestId != 0 && reqId == deleteRequestId) {
                    if(BaseActivity.isMessageOK(msg)) {
                        updateList();
                    }else {
                        // Errors are shown only while the screen is in the foreground.
                        if(!paused) {
                            CommonUI.showError(MallUserLikeListActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Thumbnail loading resumes only if the list is not mid-scroll; the scroll handling in the
        // base class drives it otherwise.
        if(!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroy = true;
        // Detaching the adapter stops the list from calling back into the adapter after
        // destruction.
        if(mListView != null) {
            mListView.setAdapter(null);
            mListView = null;
        }
        if(adapter != null) {
            adapter = null;
        }
    }

    /**
     * Rebuilds mItems from the manager's cached recommendation list under key -100L, reusing
     * existing row objects where possible.
     */
    private void updateList() {
        List<MallItemRecommend> list = BTEngine.singleton().getMallMgr().getRecommItems(-100L);
        List<BaseItem> items = new ArrayList<>();
        if(list != null) {
            boolean hasMore;
            // A cache of 20 or more items is taken to mean more pages exist. For example, 40
            // cached items get a more row and 35 do not.
            hasMore = list.size() >= 20;
            for(int i=0; i<list.size(); i++) {
                MallItemRecommend item = list.get(i);
                if(item != null) {
                    long numIid = 0;
                    // A missing id is treated as 0 for matching.
                    if(item.getNumIId() != null) {
                        numIid = item.getNumIId();
                    }
                    MallDetailRecommItem info = null;
                    if(mItems != null) {
                        // Linear search for an existing row with the same id. A match is refreshed
                        // in place and removed from the old list, so a repeated id later in the
                        // cache gets a new row object instead of sharing one.
                        for(int idx=0; idx<mItems.size(); idx++) {
                            if(mItems.get(idx) == null || mItems.get(idx).itemType != 0) {
                                continue;
                            }
                            MallDetailRecommItem candidate = (MallDetailRecommItem)mItems.get(idx);
                            if(candidate.num_iid == numIid) {
                                candidate.update(item);
                                mItems.remove(idx);
                                info = candidate;
                                break;
                            }
                        }
                    }
                    if(info == null) {
                        info = new MallDetailRecommItem(0, item);
                    }
                    items.add(info);
                }
            }
            // A more row is never added to an otherwise empty list, so the empty view can show.
            if(hasMore && items.size() > 0) {
                items.add(moreItem);
            }
        }
        // Pending thumbnail loads are stopped before rows are swapped, since they belong to the
        // old rows.
        stopFileLoad();
        mItems = items;
        if(adapter == null) {
            adapter = new LikeListAdapter(this);
            mListView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
        // Unlike applyPage, this path also toggles the empty view.
        if(mItems ==  null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        }else {
            setEmptyVisible(false, false, null);
        }
    }

    /**
     * Appends one page to the current rows. It does not rebuild them, and it leaves the empty view
     * as it is.
     */
    private void applyPage(List<MallItemRecommend> list, boolean hasMore) {
        if(mItems == null) {
            mItems = new ArrayList<>();
        }else if(mItems.size() > 0) {
            // Searches from the end for the type-1 row and removes only the first one found, which
            // is the sentinel kept last.
            for(int i=mItems.size()-1; i>=0; i--) {
                BaseItem item = mItems.get(i);
                if(item == null || item.itemType != 1) {
                    continue;
                }
                mItems.remove(i);
                break;
            }
        }
        if(list != null) {
            for(int i=0; i<list.size(); i++) {
                MallItemRecommend item = list.get(i);
                if(item != null) {
                    MallDetailRecommItem info = new MallDetailRecommItem(0, item);
                    mItems.add(info);
                }
            }
        }
        // The more row goes back on only when the reply indicated another page.
        if(hasMore) {
            mItems.add(moreItem);
        }
        stopFileLoad();
        if(adapter == null) {
            adapter = new LikeListAdapter(this);
            mListView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * idx is the start offset of the next page. onBTMore passes the current cache size.
     */
    private void loadMoreItems(long idx) {
        // Only one request at a time. State 3 marks a load-more in progress, and the returned id
        // lets the reply be told apart from refresh replies.
        if(mState == 0) {
            setState(3, false, false, true);
            requestId = BTEngine.singleton().getMallMgr().refreshUserLikeList(false, idx, false);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Ignored while any request is pending. State 2 marks a pull-to-refresh in progress.
        if(mState == 0) {
            BTEngine.singleton().getMallMgr().refreshUserLikeList(false, 0, true);
            setState(2, true, false, true);
        }
    }

    private void confirmDelete(final long numIid) {
        final String[] items = new String[]{getString(R.string.favorite_remove),
                getString(R.string.str_cancel)};
        BTDialog.showListDialog(this, R.string.str_mall_unfav_good_tip, items,
                true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int which) {
                // Index 0 is the remove option. Cancel, at index 1, does nothing.
                if(which == 0) {
                    deleteRequestId = BTEngine.singleton().getMallMgr().requestUserLikeDelete(numIid);
                    showWaitDialog();
                }
            }
        });
    }

    /**
     * Reads the activity's current mItems on every call, so swapping mItems and then calling
     * notifyDataSetChanged is enough to refresh.
     */
    class LikeListAdapter extends BaseAdapter {
        private Context context;

        public LikeListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if(mItems == null || position < 0 ||
                    position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types match the itemType values 0 (goods) and 1 (more row), so recycled
            // views always come from a row of the same kind.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem)getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BaseItem baseItem = (BaseItem) getItem(position);
            if (convertView == null) {
                // New views are built by item type. Because recycling is by view type, a reused
                // convertView already has the matching class.
                if(baseItem.itemType == 0) {
                    convertView = new MallLikeListItemView(context);
                }else {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.list_more, parent, false);
                    final Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = convertView
                            .findViewById(R.id.more_item_progress);

                    convertView.setTag(holder);
                }
            }
            if(baseItem.itemType == 0) {
                final MallDetailRecommItem info = (MallDetailRecommItem) baseItem;
                try {
                    // Only the first file of the item is shown. It is sized to the thumbnail
                    // dimensions before loading, and the load call still runs when there is no
                    // file.
                    FileItem fileItem = null;
                    ((MallLikeListItemView) convertView).setInfo(info, position);
                    if (info.fileItemList != null && !info.fileItemList.isEmpty()) {
                        fileItem = info.fileItemList.get(0);
                    }
                    if (fileItem != null) {
                        fileItem.index = 0;
                        fileItem.isAvatar = false;
                        fileItem.displayWidth = thumbWidth;
                        fileItem.displayHeight = thumbHeight;
                    }
                    ((MallLikeListItemView) convertView).setThumb(null);
                    BTImageLoader.loadImage(MallUserLikeListActivity.this, fileItem, (MallLikeListItemView) convertView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) convertView.getTag();
                if(holder != null) {
                    // The spinner is shown only while the base class reports a load-more in
                    // progress.
                    if(mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    @Override
    public String getBTCacheDirName() {
        return Config.getMallGoodCachePath();
    }

    /**
     * Matches moreItem's itemType, so the base class can recognise the more row.
     */
    @Override
    public int getBTItemMoreType() {
        return 1;
    }

    /**
     * Asks for the next page starting at the number of items already cached. For example, 20
     * cached items request from offset 20.
     */
    @Override
    public void onBTMore() {
        List<MallItemRecommend> list = BTEngine.singleton().getMallMgr().getRecommItems(-100L);
        int count = 0;
        if(list != null) {
            count = list.size();
        }
        loadMoreItems(count);
    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        super.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Runs after the base class's own scroll handling, adding the view logging.
        handleScroll(view, firstVisibleItem, visibleItemCount);
    }

    // No header rows precede the list items.
    private int getHeaderCount() {
        return 0;
    }

    /**
     * Logs a "View" for each row as it first comes into sight, tracking direction so that only the
     * newly revealed edge row is logged.
     */
    private void handleScroll(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        // The first callback with visible rows logs every visible row. Callbacks with no visible
        // rows wait without clearing the flag.
        if(initialScroll) {
            if(visibleItemCount <= 0) {
                return;
            }
            initialScroll = false;
            int count = getHeaderCount();
            for(int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if(i < count) {
                    doNothing();
                }else {
                    logItemView(i - count);
                }
            }
        }else {
            View topView = view.getChildAt(0);
            int childTop = 0;
            if(topView != null) {
                childTop = topView.getTop();
            }
            // With the same first row, direction comes from its top offset: a larger offset means
            // content moved down, meaning the user scrolls up. Otherwise, a smaller first index
            // means scrolling up.
            if(firstVisibleItem == lastFirstVisible) {
                if(childTop > lastChildTop) {
                    scrollUp = true;
                }else if(childTop < lastChildTop) {
                    scrollUp = false;
                }
            }else if(firstVisibleItem < lastFirstVisible) {
                scrollUp = true;
            }else {
                scrollUp = false;
            }
            int count = getHeaderCount();
            if(scrollUp) {
                // Scrolling up logs the new top row, but only when the first index actually
                // changed.
                if(firstVisibleItem != lastFirstVisible) {
                    if(firstVisibleItem < count) {
                        doNothing();
                    }else {
                        logItemView(firstVisibleItem - count);
                    }
                }
            }else {
                // Scrolling down logs the new bottom row when the end index changed. For example,
                // first 3 with 5 visible gives end 8, and a move to first 4 gives end 9, so the
                // row at index 8 is logged.
                int lastVisibleIdx = firstVisibleItem + visibleItemCount;
                if(lastVisibleIdx != lastVisibleEnd) {
                    logItemView(lastVisibleIdx - count - 1);
                }
            }
            // The top offset is stored only after the first call, while both end markers are
            // stored on every call.
            lastChildTop = childTop;
        }
        lastFirstVisible = firstVisibleItem;
        lastVisibleEnd = firstVisibleItem + visibleItemCount;
    }

    private void logItemView(int position) {
        // Out-of-range positions and the more row are skipped, so only goods rows are logged.
        if(mItems == null || position < 0 || position >= mItems.size()) {
            return ;
        }
        BaseItem item = mItems.get(position);
        if(item == null || item.itemType != 0) {
            return ;
        }
        logTrack(true, ((MallDetailRecommItem)item).logTrackInfo);
    }

    private void logTrack(boolean view, String trackInfo) {
        // Sends the page name, "View" or "Click", and the item's tracking info to the analytics
        // helper.
        AliAnalytics.logMallV3(getPageName(), view ? "View" : "Click", trackInfo);
    }

    private void doNothing() {
    }

    @Override
    public String getPageName() {
        return "Mall_Fav_Goods";
    }
}
