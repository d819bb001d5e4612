/*
 * Shows the albums of one theme type in a recycler list, building a flat `items` list that the
 * adapter renders. `newInstance` stores the type, and `onActivityCreated` reads it back, wires the
 * adapter and listeners, then calls `initData`. `initData` shows cached data at once and requests
 * fresh data. Responses arrive through message receivers, which accept them only when their
 * request id matches the pending id. A themeType of 99 is laid out as single album rows by
 * `updateCollectionList`; every other type is laid out as triple rows by `updateDetailList`. Later
 * pages are fetched with the listId/startId/startIndex cursor and added by `appendAlbumList`.
 */
package com.dw.btime.hardware.fragment;

import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.hardware.theme.HDThemeAlbum;
import com.dw.btime.dto.hardware.theme.HDThemeAlbumListData;
import com.dw.btime.dto.hardware.theme.HDThemeAlbumListRes;
import com.dw.btime.dto.hardware.theme.HDThemeTypeDetailRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.hardware.adapter.HdThemeTypeAdapter;
import com.dw.btime.hardware.model.HdMoreTripleItem;
import com.dw.btime.hardware.model.HdThemeAlbumItem;
import com.dw.btime.hardware.model.HdThemeTypeHeadItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.OnClickCallBack;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

public class HdThemeTypeFragment extends BaseFragment {

    /**
     * Bundle key under which `newInstance` stores the type; `onActivityCreated` reads it back and
     * falls back to -1 when the key is absent.
     */
    private static String typeArgKey           = "TYPE_CURRENT";

    /**
     * Number of albums per row in `getMoreTripleList`; it is public, static and not final, so
     * changing it regroups every triple row.
     */
    public static int            MAX_ROW_NUMBER = 3;
    /**
     * Shared with the adapter through `setItems`, so every update mutates this same list in place
     * and then calls `notifyDataSetChanged`.
     */
    private List<BaseItem> items;

    //the detail page view
    private RecyclerListView listView;
    private HdThemeTypeAdapter adapter;
    private View emptyView;
    private View progressView;

    /**
     * Read from the hd manager in `initData` and passed with every request.
     */
    private long hdUid;
    /**
     * Id of the outstanding full-data request, or 0 when none is pending; a new request overwrites
     * it, so a response to an earlier request is then ignored.
     */
    private int pendingTypeRequestId;
    /**
     * Non-zero while a next-page request is in flight; `onBTMore` starts a new request only when
     * this is 0.
     */
    private int pendingMoreRequestId;

    /**
     * Paging cursor sent with each next-page request. After a response, a null startId becomes
     * -1000, and a null listId or startIndex becomes 0.
     */
    private long startId = -1;
    private int startIndex = -1;
    private long listId = -1;

    /**
     * Set at construction, so the five-minute staleness check in `checkIfNeedRefresh` first counts
     * from when the fragment was created.
     */
    private long lastRefreshTime = SystemClock.elapsedRealtime();
    private int themeType = -1;

    /**
     * Stores the type in the arguments, so the fragment reads it back after being recreated.
     */
    public static HdThemeTypeFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(typeArgKey, type);
        HdThemeTypeFragment fragment = new HdThemeTypeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; the child views are looked up afterwards in `initView`.
        return inflater.inflate(R.layout.fragment_hd_theme_type, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    /**
     * Must run before `onActivityCreated`, which dereferences `listView`.
     */
    public void initView() {
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        listView = (RecyclerListView) findViewById(R.id.list_song);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getArguments()!= null){
            themeType = getArguments().getInt(typeArgKey, -1);
        }
        // The list is recreated on each `onActivityCreated` and then handed to a new adapter, so
        // the adapter and this field always share the same list.
        items = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);

        //new adapter
        adapter = new HdThemeTypeAdapter(listView, getContext());
        // Clicks reported by the adapter open a url only for `HdThemeAlbumItem` entries; any other
        // item type is ignored.
        adapter.setOnClickCallBack(new OnClickCallBack() {
            @Override
            public void onClickCallBack(BaseItem callBackItem) {
                if (callBackItem == null ||
                        !(callBackItem instanceof HdThemeAlbumItem)) {
                    return;
                }
                HdThemeAlbumItem hdThemeAlbumItem = (HdThemeAlbumItem) callBackItem;
                onQbb6Click(hdThemeAlbumItem.url);
            }
        });
        //set the adapter
        adapter.setItems(items);
        listView.setAdapter(adapter);
        listView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onUpMore() {
            }

            @Override
            public void onBTMore() {
                // Prevents duplicate next-page requests while one is in flight; the response
                // handler resets this id to 0.
                if(pendingMoreRequestId == 0){
                    pendingMoreRequestId= BTEngine.singleton().getHdMgr()
                            .getMoreHdTypeThemeData(themeType, listId, startId, startIndex, hdUid);
                }
            }
        });
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // The bounds check guards against a position that no longer exists in `items`
                // after it was rebuilt.
                if (position < 0 || position >= items.size()) {
                    return;
                }
                BaseItem item =items.get(position);
                if (item == null || !(item instanceof HdThemeAlbumItem)) {
                    return;
                }
                HdThemeAlbumItem hdThemeAlbumItem = (HdThemeAlbumItem) items.get(position);
                onQbb6Click(hdThemeAlbumItem.url);
            }
        });
        initData();
    }

    public void initData() {
        // The same hdUid is used for the cache lookups and for the network request.
        hdUid = BTEngine.singleton().getHdMgr().getHdUid();
        //get the cached data.
        HDThemeAlbumListData moreData = BTEngine.singleton().getHdMgr().getHdThemeTypeHomeDataFromCache
                (hdUid, themeType, "more");
        HDThemeAlbumListData recommendData = BTEngine.singleton().getHdMgr().getHdThemeTypeHomeDataFromCache
                (hdUid, themeType, "recommend");

        // Cached data is shown if either part exists; otherwise the progress view is shown. In
        // both cases a fresh request follows.
        if (moreData != null || recommendData != null) {
            if(themeType == 99) {
                //my favorite
                updateCollectionList(moreData, recommendData);
            }else {
                updateDetailList(moreData, recommendData);
            }
        } else {
            BTViewUtils.displayLoading(progressView, true);
        }
        //get the newest data.
        pendingTypeRequestId = BTEngine.singleton().getHdMgr().getHdTypeThemeData(themeType, hdUid);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Like and unlike events trigger a full reload; the new id replaces any pending one, so an
        // older in-flight response is dropped.
        registerMessageReceiver("/lib/item/unlike", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                pendingTypeRequestId = BTEngine.singleton().getHdMgr().getHdTypeThemeData(themeType, hdUid);
            }
        });
        registerMessageReceiver("/lib/item/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                pendingTypeRequestId = BTEngine.singleton().getHdMgr().getHdTypeThemeData(themeType, hdUid);
            }
        });
        registerMessageReceiver("/hd/theme/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                pendingTypeRequestId = BTEngine.singleton().getHdMgr().getHdTypeThemeData(themeType, hdUid);
            }
        });
        //the type detail get message
        registerMessageReceiver("/hd/theme/type/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                //stop loading
                BTViewUtils.displayLoading(progressView, false);
                // The progress view is hidden before the id check, so even a stale response hides
                // the spinner.
                int requestId = message.getData().getInt("requestId", 0);
                if (requestId == 0 || requestId != pendingTypeRequestId) {
                    return;
                }
                // Cleared once matched, so a repeated delivery of the same response is ignored.
                pendingTypeRequestId = 0;
                boolean rslt = BaseFragment.isMessageOK(message);
                if (rslt) {
                    //get data success
                    lastRefreshTime = SystemClock.elapsedRealtime();
                    HDThemeTypeDetailRes res = (HDThemeTypeDetailRes) message.obj;
                    // A successful response that has neither part leaves the current list on
                    // screen unchanged.
                    if (res == null || (res.getMoreDatas() == null && res.getRecommendDatas() == null)) {
                        return;
                    }
                    // The same type-99 split as in `initData`, so cached and fresh data use the
                    // same layout.
                    if(themeType == 99) {
                        //my favorite
                        updateCollectionList(res.getMoreDatas(), res.getRecommendDatas());
                    }else {
                        //update the item list
                        updateDetailList(res.getMoreDatas(), res.getRecommendDatas());
                    }
                } else {
                    //request failed
                    if (items == null || items.isEmpty()) {
                        //items is empty use empty view, items not empty otherwise not use empty view
                        showEmptyView(true, true);
                    }
                }
            }
        });

        //get more data
        registerMessageReceiver("/hd/theme/album/list/get/by/type", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0 || requestId != pendingMoreRequestId) {
                    return;
                }
                pendingMoreRequestId = 0;
                boolean rslt = BaseFragment.isMessageOK(msg);
                boolean hasMore;
                if (rslt) {
                    HDThemeAlbumListRes res = (HDThemeAlbumListRes) msg.obj;
                    HDThemeAlbumListData data = res.getData();
                    if (data != null) {
                        List<HDThemeAlbum> list = data.getThemeAlbums();
                        // Null fields are normalised to sentinels. Example: 20 albums with startId
                        // 123 gives hasMore true. 20 albums with all three fields null gives 0,
                        // -1000 and 0, so hasMore is false. 15 albums gives false whatever the
                        // cursor says.
                        listId = (data.getListId()== null)?0:data.getListId();
                        startId = (data.getStartId() == null)?-1000:data.getStartId();
                        startIndex = (data.getStartIndex()== null)?0:data.getStartIndex();
                        hasMore = list != null && list.size() >= 20 && (startId != -1000
                                || startIndex != 0 || listId != 0);
                        // The third argument selects the layout: true adds single album items,
                        // false adds triple rows.
                        if(themeType == 99) {
                            //my favorite
                            appendAlbumList(list, hasMore, true);
                        }else {
                            appendAlbumList(list, hasMore, false);
                        }
                    } else {
                        //content is null, no more data
                        appendAlbumList(null, false, true);
                    }
                } else {
                    //server error or unknown
                    appendAlbumList(null, false, true);
                }
            }
        });
    }

    /**
     * The empty view is clickable. A click retries only when the network is available: it shows
     * progress, hides the empty view and requests the full data again.
     */
    private void showEmptyView(boolean show, boolean isError) {
        BTViewUtils.setClickableEmptyViewVisible(emptyView, getContext(), show, isError,
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
                            CommonUI.showError(getContext(), getResources().getString(R.string.err_network));
                            return;
                        }
                        BTViewUtils.displayLoading(progressView, true);
                        showEmptyView(false, false);
                        pendingTypeRequestId = BTEngine.singleton().getHdMgr().getHdTypeThemeData(themeType, hdUid);
                    }
                });
    }

    /**
     * the content is my favorite
     */
    public void updateCollectionList(HDThemeAlbumListData moreData, HDThemeAlbumListData recommendData) {
        // Rebuilds the whole list, discarding any pages appended earlier.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        //the recommend content
        if (recommendData != null) {
            // An item of type 5 is placed before the recommended albums.
            BaseItem recommendPlaceholderItem = new BaseItem(5);
            items.add(recommendPlaceholderItem);
            List<HDThemeAlbum> recommendAlbums = recommendData.getThemeAlbums();
            if (recommendAlbums != null && recommendAlbums.size() > 0) {
                for (int i = 0; i < recommendAlbums.size(); i++) {
                    HDThemeAlbum album = recommendAlbums.get(i);

                    HdThemeAlbumItem albumItem = new HdThemeAlbumItem(4, album);
                    // `bottom` marks the last album of the section.
                    albumItem.bottom = i == (recommendAlbums.size() - 1);
                    items.add(albumItem);
                }
            }
        }

        //the more content
        if (moreData != null) {
            // The cursor is taken from this data so that the next `onBTMore` continues after it.
            listId = (moreData.getListId() == null)?0:moreData.getListId();
            startId = (moreData.getStartId() == null)?-1000:moreData.getStartId();
            startIndex = (moreData.getStartIndex() == null)?0:moreData.getStartIndex();
            boolean hasMore = moreData.getThemeAlbums() != null && moreData.getThemeAlbums().size() >= 20 && (startId != -1000 || startIndex != 0 || listId != 0);
            // This layout uses a type 3 item before the more section, whereas `updateDetailList`
            // uses type 5 there.
            BaseItem morePlaceholder = new BaseItem(3);
            items.add(morePlaceholder);

            List<HDThemeAlbum> moreList = moreData.getThemeAlbums();
            if (moreList != null && moreList.size() > 0) {
                for (int i = 0; i < moreList.size(); i++) {
                    HDThemeAlbum item = moreList.get(i);
                    // Null albums are skipped, but `bottom` is tested against the raw index, so a
                    // null last album leaves no item with `bottom` set.
                    if (item == null) {
                        continue;
                    }
                    HdThemeAlbumItem themeAlbumItem = new HdThemeAlbumItem(4, item);
                    themeAlbumItem.bottom = (i == moreList.size() - 1);
                    items.add(themeAlbumItem);
                }
                // The load-more row is added only when the more list is non-empty.
                if (hasMore) {
                    BaseItem loadMore = new BaseItem(6);
                    items.add(loadMore);
                }
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Each non-null input adds a placeholder item, so the list is empty only when both inputs
        // are null.
        if(items == null || items.isEmpty()){
            showEmptyView(true, false);
        }else{
            showEmptyView(false, false);
        }
    }

    /**
     * Appends a loaded page: as single album items for the favorite list,
     * otherwise as triple rows, first filling the last incomplete row.
     */
    private void appendAlbumList(List<HDThemeAlbum> list, boolean hasMore, boolean removeLoadMore) {
        // Removes the load-more row, searching from the end and removing only the first one found;
        // it is re-added below if hasMore is true.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            //remove load more item
            if (items.size() > 0) {
                for (int i = items.size() - 1; i >= 0; i--) {
                    BaseItem baseItem = items.get(i);
                    if (baseItem != null && baseItem.itemType == 6) {
                        items.remove(i);
                        break;
                    }
                }
            }
        }

        if (list != null && list.size() > 0) {
            // Clears `bottom` on all existing type 4 items, so that only the last new album
            // carries it.
            if (removeLoadMore) {
                //single album items
                if (items != null) {
                    //the old data should not show bottom
                    for (int i = 0; i < items.size(); i++) {
                        BaseItem baseItem = items.get(i);
                        if (baseItem != null && baseItem.itemType == 4) {
                            HdThemeAlbumItem hdThemeAlbumItem = (HdThemeAlbumItem) baseItem;
                            hdThemeAlbumItem.bottom = false;
                        }
                    }
                }
                for (int i = 0; i < list.size(); i++) {
                    HDThemeAlbum item = list.get(i);
                    if (item == null) {
                        continue;
                    }
                    HdThemeAlbumItem albumItem = new HdThemeAlbumItem(4, item);
                    // If the last element is null it is skipped, and no new item gets `bottom`.
                    if (i == list.size() - 1) {
                        albumItem.bottom = true;
                    }
                    items.add(albumItem);
                }
            } else {
                // Fills the gaps in the last, incomplete triple row before new rows are made.
                // Example: the last row holds two albums and 5 arrive; item3 takes the first, and
                // the other 4 form rows of 3 and 1. The passed list is shortened in place.
                if (items.size() > 0) {
                    //may need compensate the missing data
                    BaseItem baseItem = items.get(items.size() - 1);
                    if (baseItem != null && baseItem instanceof HdMoreTripleItem) {
                        HdMoreTripleItem item = (HdMoreTripleItem) baseItem;
                        // `list.get(0)` is safe here because the list was checked to be non-empty
                        // above.
                        if (item.item2 == null) {
                            item.item2 = new HdThemeAlbumItem(0, list.get(0));
                            list.remove(0);
                        }

                        // `isEmpty` is rechecked because filling item2 may have used the only
                        // album.
                        if (item.item3 == null && !list.isEmpty()) {
                            item.item3 = new HdThemeAlbumItem(0, list.get(0));
                            list.remove(0);
                        }
                    }
                }
                //add more list to bottom
                List<HdMoreTripleItem> tripleItems = getMoreTripleList(list);
                if (tripleItems != null && !tripleItems.isEmpty()) {
                    items.addAll(tripleItems);
                }
            }
        }
        // The load-more row is re-added at the very end, even when no albums were added.
        if (hasMore) {
            BaseItem loadMore = new BaseItem(6);
            items.add(loadMore);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * check if need more refresh
     */
    public void checkIfNeedRefresh() {
        boolean refresh = false;
        // 5 * 60 * 1000 ms is five minutes since the last successful full load.
        if ((SystemClock.elapsedRealtime() - lastRefreshTime) > 5 * 60 * 1000) {
            refresh = true;
        }

        // Reloads when the empty view is visible or the data is stale, but does nothing without a
        // network.
        if (BTViewUtils.isViewVisible(emptyView) || refresh) {
            if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
                return;
            }
            // A reload caused only by staleness runs silently; progress is shown, and the empty
            // view hidden, only when the empty view was visible.
            if (!refresh) {
                BTViewUtils.displayLoading(progressView, true);
                showEmptyView(false, false);
            }
            pendingTypeRequestId = BTEngine.singleton().getHdMgr().getHdTypeThemeData(themeType, hdUid);
        }
    }

    /**
     * Groups albums into rows of MAX_ROW_NUMBER by index: i % 3 == 0 starts a new row. Example: 7
     * albums give rows [0,1,2], [3,4,5] and [6,-,-]. Missing slots stay null for `appendAlbumList`
     * to fill later. Null albums are not skipped here.
     */
    public List<HdMoreTripleItem> getMoreTripleList(List<HDThemeAlbum> list) {
        List<HdMoreTripleItem> result = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return result;
        }
        HdMoreTripleItem item = null;

        for (int i = 0; i < list.size(); i++) {
            HDThemeAlbum hdThemeAlbum = list.get(i);
            HdThemeAlbumItem albumItem = new HdThemeAlbumItem(0, hdThemeAlbum);
            if ((i % MAX_ROW_NUMBER) == 0) {
                //add the triple item
                item = new HdMoreTripleItem(2);
                result.add(item);
                item.item1 = albumItem;
            } else if ((i % MAX_ROW_NUMBER) == 1) {
                item.item2 = albumItem;
            } else if ((i % MAX_ROW_NUMBER) == 2) {
                item.item3 = albumItem;
            }
        }
        return result;
    }

    /**
     * Rebuilds the list with head items and triple rows; each non-null input begins with a type 5
     * placeholder, so the empty view appears only when both inputs are null.
     */
    public void updateDetailList(HDThemeAlbumListData moreData, HDThemeAlbumListData recommendData) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        //the recommend content
        if (recommendData != null) {
            BaseItem recommendPlaceholderItem = new BaseItem(5);
            items.add(recommendPlaceholderItem);
            //add the title and subhead
            String recommendTitle = recommendData.getTitle();
            String recommendSubhead = recommendData.getSubhead();
            if (recommendTitle != null || recommendSubhead != null) {
                // A head item is added only when the title or the subhead is present.
                HdThemeTypeHeadItem titleItem = new HdThemeTypeHeadItem(0, recommendTitle, recommendSubhead);
                items.add(titleItem);
            }
            List<HDThemeAlbum> recommendAlbums = recommendData.getThemeAlbums();
            if (recommendAlbums != null && recommendAlbums.size() > 0) {
                for (int i = 0; i < recommendAlbums.size(); i++) {
                    HDThemeAlbum album = recommendAlbums.get(i);

                    // This layout builds the recommended albums with type 1, whereas the
                    // collection layout uses type 4.
                    HdThemeAlbumItem albumItem = new HdThemeAlbumItem(1, album);
                    albumItem.bottom = i == recommendAlbums.size() - 1;
                    items.add(albumItem);
                }
            }
        }

        //the more content
        if (moreData != null) {
            listId = (moreData.getListId() == null)?0:moreData.getListId();
            startId = (moreData.getStartId() == null)?-1000:moreData.getStartId();
            startIndex = (moreData.getStartIndex() == null)?0:moreData.getStartIndex();
            // Uses the same hasMore rule as the next-page handler: at least 20 albums and at least
            // one cursor field that is not its sentinel.
            boolean hasMore = moreData.getThemeAlbums() != null && moreData.getThemeAlbums().size() >= 20 && (startId != -1000 || startIndex != 0 || listId != 0);
            BaseItem morePlaceholder = new BaseItem(5);
            items.add(morePlaceholder);

            //add the title and subhead
            String moreTitle = moreData.getTitle();
            String moreSubhead = moreData.getSubhead();
            if (moreTitle != null || moreSubhead != null) {
                HdThemeTypeHeadItem titleItem = new HdThemeTypeHeadItem(0, moreTitle, moreSubhead);
                items.add(titleItem);
            }
            List<HDThemeAlbum> moreList = moreData.getThemeAlbums();
            if (moreList != null && !moreList.isEmpty()) {
                List<HdMoreTripleItem> tripleItems = getMoreTripleList(moreList);
                if (tripleItems != null && tripleItems.size() > 0) {
                    items.addAll(tripleItems);
                }
                // As in the collection layout, the load-more row appears only when the more list
                // is non-empty.
                if (hasMore) {
                    BaseItem loadMore = new BaseItem(6);
                    items.add(loadMore);
                }
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if(items == null || items.isEmpty()){
            showEmptyView(true, false);
        }else{
            showEmptyView(false, false);
        }
    }
}
