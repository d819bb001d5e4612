/*
 * Shows the overseas-shopping tab of a mall screen: a banner or search head, one spotlight sale
 * entry, a section of sale entries and a two-per-row grid of recommended goods that grows as the
 * user scrolls. All content is read from the MallMgr cache under key -10001L; onCreate, refresh
 * and pull-to-refresh ask MallMgr for fresh data. Message receivers are registered for two request
 * paths, and static proxy methods give outside code access to the private rebuild, append,
 * image-callback and load-more members. Images load on demand through loadImage, which records a
 * per-item load state that onImageLoaded completes and draws into the visible row.
 */
package com.dw.btime.mall.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.sale.SaleItem;
import com.dw.btime.dto.mall.sale.SaleItemData;
import com.dw.btime.BaseActivity;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CommonMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.view.MallSaleUIItem.MallSaleDataItem;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.MD5Digest;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;
import com.google.gson.Gson;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.GlobalShoppingHomeReceiver;
import unnamed.ImageLoadCallback;
import unnamed.OverseaListAdapter;
import unnamed.RecommItemsReceiver;
import unnamed.SectionHeaderItem;

/**
 * Handles list clicks, recommended-item clicks and banner clicks and selections, forwarding
 * navigation to mCrazyUrlClickListener and logging each as an event.
 */
@SuppressLint("InflateParams")
public class MallCrazyBuyOverseaList extends MallCrazyBuyBaseListView implements MallRecommItemView.OnItemClickListener {
    /**
     * Created the first time the list is built in refreshItems or appendRecommItems, then only
     * notified of changes; onDestroy drops it.
     */
    private OverseaListAdapter adapter;
    /**
     * Stops loadMoreRecommItems from sending requests until setLoadMoreEnabled turns it on;
     * onDoRefresh turns it off again.
     */
    private boolean loadMoreEnabled = false;

    public MallCrazyBuyOverseaList(Context context) {
        super(context);
        // No divider after the banner header, and the list divider is a transparent colour, so
        // rows are separated only by an empty gap of the mall_recommend_divider height.
        mListView.setHeaderDividersEnabled(false);
        mListView.setDivider(new ColorDrawable(0));
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.mall_recommend_divider));
    }

    @Override
    public void onCreate(BaseActivity activity) {
        // Cached sale items are drawn at once if there are any, otherwise setState(1, true) is
        // used; in both cases a network refresh of the global items is requested afterwards.
        super.onCreate(activity);
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        List<SaleItem> list = mgr.getSaleItems(-10001L);
        if (list == null || list.isEmpty()) {
            setState(1, true);
        } else {
            refreshItems(true);
            setState(0, false);
        }
        mgr.refreshGlobalItems();
    }

    @Override
    protected boolean isCurrentTab() {
        // This view is the tab with index 2; onScroll uses the same check before doing any paging
        // work.
        return mCurrentTab == 2;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position,
                                   long id) {
        super.onListItemClick(l, v, position, id);
        if (adapter == null || mListView == null) return ;
        // The banner view is added as a list header in setupHead, so the header count is
        // subtracted to turn the list position into an index into the adapter's items.
        position -= mListView.getHeaderViewsCount();
        Common.Item it = (Common.Item) adapter.getItem(position);
        // Only sale entries of type 6 react here; the first data item of the entry supplies the
        // link, the logged id and the analytics name, and an entry with no data items is ignored.
        if (it != null && it.type == 6) {
            MallSaleUIItem suit = (MallSaleUIItem) it;
            MallSaleDataItem item = null;
            if (suit != null && suit.dataList != null && !suit.dataList.isEmpty()) {
                item = suit.dataList.get(0);
            }
            if (item == null) return ;
            if (mCrazyUrlClickListener != null) {
                mCrazyUrlClickListener.onQbb6Click(item.url);
            }
            CommonMgr mgr = BTEngine.singleton().getCommonMgr();
            mgr.addLogEvent(517, 5, mgr.createLogEventMap("id", String.valueOf(item.id)));
            // An analytics failure is swallowed so it cannot interrupt the click that has already
            // been handled.
            try {
                Map<String, String> map = new HashMap<>();
                map.put("Type", item.name);
                Flurry.logEvent("Click Global Selected", map);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Unlike onCreate, a network request is sent here only when the cache is empty; with
        // cached data the list is just rebuilt from it.
        if (mustRefresh()) {
            MallMgr mgr = BTEngine.singleton().getMallMgr();
            List<SaleItem> list = mgr.getSaleItems(-10001L);
            if (list == null || list.isEmpty()) {
                setState(1, true);
                mgr.refreshGlobalItems();
            } else {
                refreshItems(true);
                setState(0, false);
            }
        }
    }

    /**
     * Rebuilds mItems from the cache, in this order: the first type 2 sale item as a spotlight
     * row, a section header followed by each non-empty type 1 sale item, then a recommendation
     * header, paired recommendation rows and the load-more item.
     */
    private void refreshItems(boolean fromCache) {
        updateBannerHead(fromCache);
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        List<MallItemRecommend> items = mgr.getRecommItems(-10001L);
        List<SaleItem> sItems = mgr.getSaleItems(-10001L);
        List<Common.Item> list = new ArrayList<>();
        if (sItems != null && !sItems.isEmpty()) {
            SaleItem shai = null;
            boolean first = true;
            // type is declared outside the loop, so an item whose getType() is null takes the type
            // of the previous item. Only types 1 and 2 are used, and any other item is skipped.
            int type = 0;
            for (int i = 0; i < sItems.size(); i++) {
                SaleItem item = sItems.get(i);
                if (item != null) {
                    if (item.getType() != null)
                        type = item.getType();
                    // Only the first type 2 item is kept; it is inserted at index 0 after the
                    // loop, above the sale section header. Example: types [1, 2, 1, 2] give
                    // [spotlight(second item), header, entry(first), entry(third)].
                    if (type == 2) {
                        if (shai == null) {
                            shai = item;
                        }
                    } else if (type == 1) {
                        if (item.getList() != null && !item.getList().isEmpty()) {
                            // The section header is added only before the first type 1 item that
                            // has data, so type 1 items with empty lists never produce a header.
                            if (first) {
                                SectionHeaderItem section = new SectionHeaderItem(5);
                                section.title = getResources().getString(R.string.str_mall_crazybuy_mrshai);
                                section.desc = getResources().getString(R.string.str_mall_crazybuy_mrshai_desc);
                                list.add(section);
                                first = false;
                            }
                            MallSaleUIItem uItem = new MallSaleUIItem(6, item);
                            list.add(uItem);
                        }
                    }
                }
            }
            if (shai != null) {
                MallSaleUIItem uItem = new MallSaleUIItem(4, shai);
                list.add(0, uItem);
            }
        }
        if (items != null && !items.isEmpty()) {
            SectionHeaderItem section = new SectionHeaderItem(5);
            section.title = getResources().getString(R.string.str_mall_crazybuy_recommend);
            section.desc = getResources().getString(R.string.str_mall_crazybuy_recommend_desc);
            list.add(section);
            MallDoubleRecommItem lastItem = null;
            int index = 0;
            // index counts only the non-null recommendations: an even index starts a new row with
            // recommItem1, and an odd index fills recommItem2 of that row. Example: five items
            // give three rows, with the last row holding only recommItem1.
            for (int i = 0; i < items.size(); i++) {
                MallItemRecommend item = items.get(i);
                if (item != null) {
                    if (index % 2 <= 0) {
                        lastItem = new MallDoubleRecommItem(7);
                        lastItem.recommItem1 = new MallRecommItem(item, 7);
                        list.add(lastItem);
                    } else {
                        if (lastItem == null) {
                            lastItem = new MallDoubleRecommItem(7);
                            list.add(lastItem);
                        }
                        lastItem.recommItem2 = new MallRecommItem(item, 7);
                    }
                    index++;
                }
            }
            if (list.size() > 0) {
                list.add(mMoreItem);
            }
        }
        // Pending image work is stopped before mItems is replaced, and the adapter is created on
        // the first build or notified on later ones.
        stopImageLoad();
        mItems = list;
        if (adapter == null) {
            adapter = new OverseaListAdapter(this, null);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // A full rebuild always scrolls back to the top, and the empty view follows whether the
        // new list has any items.
        mListView.setSelection(0);
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false);
        } else {
            setEmptyVisible(false, false);
        }
    }

    /**
     * Adds a page of recommendations to the end of the current list without rebuilding it and
     * without moving the scroll position. The last type 0 item, found by scanning from the end, is
     * removed first so that the new rows follow the existing ones directly.
     */
    private void appendRecommItems(List<MallItemRecommend> items, boolean more) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            if (mItems.size() > 0) {
                int count = mItems.size();
                for (int i = count - 1; i >= 0; i--) {
                    Common.Item item = mItems.get(i);
                    if (item != null && item.type == 0) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        // The scan stops at the last type 7 row. If that row has only a left item, the first new
        // recommendation is taken out of the caller's list to fill it. Example: rows ending in [A,
        // -] plus new items [B, C, D] give [A, B] and then a new row [C, D].
        if (items != null && !items.isEmpty()) {
            int count = mItems.size();
            MallDoubleRecommItem lItem = null;
            for (int i = count - 1; i >= 0; i--) {
                Common.Item item = mItems.get(i);
                if (item != null && item.type == 7) {
                    lItem = (MallDoubleRecommItem)item;
                    if (lItem.recommItem2 == null) {
                        MallItemRecommend recomItem = items.remove(0);
                        if (recomItem != null) {
                            lItem.recommItem2 = new MallRecommItem(recomItem, 7);
                        }
                    }
                    break;
                }
            }

            // The rest are paired as in refreshItems, with index starting again at 0, so the first
            // remaining item always opens a new row.
            int index = 0;
            for (int i = 0; i < items.size(); i++) {
                MallItemRecommend item = items.get(i);
                if (item != null) {
                    if (index % 2 <= 0) {
                        lItem = new MallDoubleRecommItem(7);
                        lItem.recommItem1 = new MallRecommItem(item, 7);
                        mItems.add(lItem);
                    } else {
                        if (lItem == null) {
                            lItem = new MallDoubleRecommItem(7);
                            mItems.add(lItem);
                        }
                        lItem.recommItem2 = new MallRecommItem(item, 7);
                    }
                    index++;
                }
            }
        }
        // The type 0 marker is put back only when the caller says more pages exist; otherwise the
        // list ends with the last recommendation row, and onScroll stops asking for more.
        if (more) {
            mItems.add(mMoreItem);
        }
        stopImageLoad();
        if (adapter == null) {
            adapter = new OverseaListAdapter(this, null);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (mCurrentTab == 2) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // Paging starts only when the last row is on screen, the view is idle (mState 0) and
            // the last item is of type 0. The offset is the number of cached recommendations, so
            // with 20 cached the next request starts at 20.
            if ((firstVisibleItem + visibleItemCount) == totalItemCount && mState == 0) {
                Common.Item end = null;
                List<Common.Item> items = mItems;
                if (items != null && items.size() > 0) {
                    end = items.get(items.size() - 1);
                    if (end.type == 0) {
                        List<MallItemRecommend> rlist = BTEngine.singleton().getMallMgr().getRecommItems(-10001L);
                        long start = 0;
                        if (rlist != null) {
                            start = rlist.size();
                        }
                        loadMoreRecommItems(start);
                    }
                }
            }
        }
    }

    /**
     * Both the idle state and the loadMoreEnabled flag must hold. Moving to state 3 before sending
     * makes later scroll events fail the mState check, so a second request is not sent while one
     * is in flight.
     */
    private void loadMoreRecommItems(long start) {
        if (mState == 0 && loadMoreEnabled) {
            setState(3, false);
            mMoreRequestId = BTEngine.singleton().getMallMgr().refreshUserRecommItems(start);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the adapter makes the next refreshItems or appendRecommItems create and attach
        // a new one.
        if (adapter != null) {
            adapter = null;
        }
    }

    @Override
    protected void onRegisterMessageReciver() {
        super.onRegisterMessageReciver();
        // Each receiver is given this view, one for the recommendation-page request and one for
        // the global-shopping home request.
        mActivity.registerMessageReceiver("/mall/v4/user/recommend/items/get", new RecommItemsReceiver(this));
        mActivity.registerMessageReceiver("/mall/v4/global/shopping/home/get", new GlobalShoppingHomeReceiver(this));
    }

    @Override
    protected void setupHead() {
        // Inflated with no parent, which the class-level InflateParams suppression covers. Adding
        // it as a header is why click and visibility positions are offset by the header count.
        View v = LayoutInflater.from(mActivity).inflate(R.layout.mall_banner_view, null);
        mHeadView = v.findViewById(R.id.head_view);
        mBannerView = (MallBannerView) mHeadView.findViewById(R.id.mall_banner);

        mBannerView.setOnBannerClickListener(this);
        mBannerView.setOnBannerSelectedListener(this);
        mListView.addHeaderView(v);
    }

    @Override
    public void setCurrentTab(int tab, boolean isVisible) {
        super.setCurrentTab(tab, isVisible);
        if (isVisible) {
            // Each time the tab becomes visible, event 514 is logged through addLogInCache for the
            // -10001L list.
            addLogInCache(-10001L, 514);
        }
    }

    private void updateBannerHead(boolean fromCache) {
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        SaleItem sItem = mgr.getSlideSaleItem(-10001L);
        boolean searchSupport = mgr.isSearchSupport();
        String searchKey = mgr.getDefaultSearchKey();
        // && binds tighter than ||, so the head is shown when the slide list is non-empty or when
        // search is supported, whichever holds.
        boolean showHead = sItem != null && sItem.getList() != null && !sItem.getList().isEmpty() || searchSupport;
        if (showHead) {
            if (mBannerView != null) {
                int id = 0;
                // the head may be shown for search alone, without any slides
                if (sItem != null && sItem.getList() != null && !sItem.getList().isEmpty()) {
                    SaleItemData bitem = (SaleItemData)sItem.getList().get(0);
                    if (bitem != null) {
                        if (bitem.getId() != null) {
                            id = bitem.getId();
                        }
                    }
                }
                // Event 514 is logged only after fresh data arrives, not when drawing from cache,
                // using the first slide's id or 0 when there are no slides or that id is null.
                if (!fromCache) {
                    addLogEvent(514, id);
                }
                mBannerView.setViewpagerLoop(true);
                mBannerView.setAutoScroll(true);
                mBannerView.setSearchSupport(searchSupport);
                mBannerView.update(sItem, 3.2f);
                mBannerView.updateSearchHint(searchKey);
            }
            setBannerHeadViewVisible(true);
        } else {
            setBannerHeadViewVisible(false);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView refreshView) {
        super.onDoRefresh(refreshView);
        // Pull-to-refresh is ignored unless the view is idle. It requests new global items, moves
        // to state 2 and turns paging off until setLoadMoreEnabled turns it back on.
        if (mState == 0) {
            BTEngine.singleton().getMallMgr().refreshGlobalItems();
            setState(2, true);
            loadMoreEnabled = false;
        }
    }
    
    /**
     * Returns the bitmap when it is already available, otherwise null after starting an
     * asynchronous load whose callback carries the item id and type. Type 7 items are read as
     * MallRecommItem and keyed by num_iid; type 6 items are keyed by sid and use their first data
     * item. Any other type leaves url null.
     */
    @Override
    public Bitmap loadImage(Common.Item item) {
        Bitmap result = null;
        if (item == null) return result;
        MallSaleDataItem mitem = null;
        MallRecommItem ritem = null;
        String url = null;
        int width = 0, height = 0;
        long itemId = 0;
        int itemType = -1;
        if (item.type == 7) {
            itemType = 7;
            ritem = (MallRecommItem)item;
            itemId = ritem.num_iid;
            url = ritem.url;
            width = ritem.photoWidth;
            height = ritem.photoHeight;
        } else if (item.type == 6) {
            itemType = 6;
            MallSaleUIItem uItem = (MallSaleUIItem)item;
            itemId = uItem.sid;
            if (uItem.dataList != null && !uItem.dataList.isEmpty()) {
                mitem = uItem.dataList.get(0);
            }
            // A sale entry with no data item gets no load at all, and its state is left unchanged.
            if (mitem == null) return null;
            url = mitem.picture;
            width = mitem.displayWidth;
            height = mitem.displayHeight;
        }
        if (!TextUtils.isEmpty(url)) {
            String path = null;
            long fileId = 0;
            FileData fd = null;
            // The cache directory is created if needed before any path inside it is handed to the
            // image loader.
            File imgDir = new File(Config.getMallGoodCachePath());
            if (!imgDir.exists()) {
                imgDir.mkdirs();
            }

            // A url containing "http" is treated as a direct link, cached as the MD5 of the item
            // id joined with the url plus ".jpg". If hashing fails, the file is named by item id
            // alone.
            if (url.contains("http")) {
                String filename = itemId + url;
                MD5Digest mdt = null;
                String md5 = null;
                try {
                    mdt = new MD5Digest();
                    md5 = mdt.md5crypt(filename);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(md5)) {
                    path = Config.getMallGoodCachePath() + java.io.File.separator + itemId
                            + ".jpg";
                }else {
                    path = Config.getMallGoodCachePath() + java.io.File.separator
                            + md5 + ".jpg";
                }
            } else {
                // Otherwise the url is parsed as JSON FileData, and a parse failure or null result
                // ends the load with null.
                Gson gson = GsonUtil.createGson();
                try {
                    fd = gson.fromJson(url, FileData.class);
                }catch (Exception e) {

                }
                if (fd == null) return null;
                // Sale entries are drawn at full screen width, with the height scaled by the
                // file's aspect ratio and written back to the data item. Example: screen width
                // 1080 and a file of 800x400 give a ratio of 2.0 and a height of 540.
                if (item.type == 6) {
                    int fileWidth = 0, fileHeight = 0;
                    if (fd.getWidth() != null) {
                        fileWidth = fd.getWidth();
                    }
                    if (fd.getHeight() != null) {
                        fileHeight = fd.getHeight();
                    }
                    if (fileWidth > 0 && fileHeight > 0) {
                        width = mScreenWidth;
                        (mitem).displayWidth = width;
                        height = (int) (mScreenWidth / ((float) fileWidth / fileHeight));
                        (mitem).displayHeight = height;
                    }
                }
                if (fd.getFid() != null) {
                    fileId = fd.getFid();
                }
                // The url and cache path come from slots 0 and 1 of the array returned by
                // getFillImageUrl for the chosen size; if the array is null, path stays null and
                // no load starts.
                String[] info = ImageUrlUtil.getFillImageUrl(fd, width, height);
                if (info != null) {
                    url = info[0];
                    path = info[1];
                    String fillType = info[2];
                    if ("larger".equals(fillType)) {
                        String srcurl = info[4];
                        Integer.parseInt(info[5]);
                    }
                }
            }
            // The path is stored on the item and the callback is kept as its loadTag before the
            // request is made. The state becomes 2 when the loader returns a bitmap at once and 1
            // while a load is pending, which is the state onImageLoaded expects.
            if (!TextUtils.isEmpty(path)) {
                if (item.type == 6) {
                    mitem.cacheFile = path;
                } else if (item.type == 7) {
                    ritem.cachedFile = path;
                }
                ImageLoadCallback callback = new ImageLoadCallback(this, itemId, itemType);
                if (item.type == 6) {
                    mitem.loadTag = callback;
                    result = BTEngine.singleton().getImageLoader().getBitmapFitOut(path, url, width, height, fileId, callback, mitem.loadTag, true);
                    if (result != null) {
                        mitem.loadState = 2;
                    } else {
                        mitem.loadState = 1;
                    }
                } else if (item.type == 7) {
                    ritem.loadTag = callback;
                    // Recommendation images are requested as thumbnails at the item's photo size,
                    // not the fitted size used for sale entries.
                    result = BTEngine.singleton().getImageLoader().getImageThumbnail(path, url, ritem.photoWidth, ritem.photoHeight,
                            2, fileId, callback, ritem.loadTag);
                    if (result != null) {
                        ritem.loadState = 2;
                    } else {
                        ritem.loadState = 1;
                    }
                }
            }
        } else {
            // no url: mark as loading so the callback below records the failed load
            if (item.type == 6) {
                mitem.loadState = 1;
            } else if (item.type == 7) {
                ritem.loadState = 1;
            }
            // Passing a null bitmap makes onImageLoaded move the item from state 1 to the failed
            // state 3.
            onImageLoaded(itemId, 0, null, itemType);
        }
        return result;
    }
    
	/**
	 * Finds the item that owns a finished load, records the outcome and, if its row is on screen,
	 * draws the bitmap into it. Only items still in state 1 are changed, so a second callback for
	 * the same item does nothing, and the search returns at the first match.
	 */
	private void onImageLoaded(long itemId, int type, 
			Bitmap bm, int itemType) {
        if (mDestroy || mItems == null || mListView == null) return;
		// Item i of mItems sits at list position i + top, and the children cover positions first
		// to first + count - 1. Example: top 1, first 3 and count 5 make items 2 to 6 visible,
		// with item 4 at child 2.
		int first = mListView.getFirstVisiblePosition();
		int count = mListView.getChildCount();
		int top = mListView.getHeaderViewsCount();
		Common.Item item;
		for (int i = 0; i < mItems.size(); i++) {
			item = mItems.get(i);
            if (item == null) continue;
			if (item.type == 7 && itemType == 7) {
				MallDoubleRecommItem rItem = (MallDoubleRecommItem)item;
				// The left slot is checked before the right; a null bitmap marks the slot as
				// failed (3), and a success sets state 2 even when the row is off screen.
				if (rItem.recommItem1 != null && rItem.recommItem1.num_iid == itemId) {
                    if (rItem.recommItem1.loadState == 1) {
                        rItem.recommItem1.loadTag = null;
						if (bm != null) {
                            rItem.recommItem1.loadState = 2;
                            if (i >= (first - top) && i < (first - top + count)) {
                                View v = mListView.getChildAt(i - first + top);
                                if (v instanceof MallRecommItemView) {
                                    try {
                                        ((MallRecommItemView) v).setLeftThumb(bm);
                                    } catch (ClassCastException e) {

                                    }
                                }
                            }
						} else {
                            rItem.recommItem1.loadState = 3;
						}
					}
                    return;
				} else if (rItem.recommItem2 != null && rItem.recommItem2.num_iid == itemId) {
                    if (rItem.recommItem2.loadState == 1) {
						rItem.recommItem2.loadTag = null;
						if (bm != null) {
                            rItem.recommItem2.loadState = 2;
							if (i >= (first - top) && i < (first - top + count)) {
								View v = mListView.getChildAt(i - first + top);
								if (v instanceof MallRecommItemView) {
                                    try {
                                        ((MallRecommItemView) v).setRightThumb(bm);
                                    } catch (ClassCastException e) {

                                    }
								}
							}
						}else {
                            rItem.recommItem2.loadState = 3;
                        }
					}
                    return;
				}
			} else if (item != null && item.type == 6 && itemType == 6) {
				MallSaleUIItem rItem = (MallSaleUIItem)item;
                // Sale entries are matched by sid, and the result is stored on their first data
                // item as for recommendations.
                if (rItem.sid == itemId) {
                    if (rItem.dataList != null && !rItem.dataList.isEmpty()) {
                        MallSaleDataItem it = rItem.dataList.get(0);
                        if (it != null) {
                            if (it.loadState == 1) {
                                it.loadTag = null;
                                if (bm != null) {
                                    it.loadState = 2;
                                    if (i >= (first - top) && i < (first - top + count)) {
                                        View v = mListView.getChildAt(i - first + top);
                                        if (v instanceof MallBoutiqueItemView) {
                                            try {
                                                ((MallBoutiqueItemView) v).setThumb(bm);
                                            } catch (ClassCastException e) {

                                            }
                                        }
                                    }
                                } else {
                                    it.loadState = 3;
                                }
                            }
                            return;
                        }
                    }
				}
			}
		}
	}

    @Override
	public void onItemClick(long itemId, int type, String logTrackInfo) {
		// Opening the item is left entirely to the listener; nothing is logged here.
		if (mCrazyUrlClickListener != null) {
			mCrazyUrlClickListener.onRecomItemClick(itemId, type);
		}
	}
	
	@Override
	public void onBannerClick(int position) {
		MallMgr mgr = BTEngine.singleton().getMallMgr();
		SaleItem sitem = mgr.getSlideSaleItem(-10001L);
		if (sitem != null) {
            List<SaleItemData> list = sitem.getList();
            // Out-of-range positions and null slides are ignored. A valid click opens the slide's
            // url, logs event 515 with its id (0 if null) and reports the slide name to analytics.
            if (list != null && position >= 0 && position < list.size()) {
				SaleItemData item = list.get(position);
                if (item != null) {
                    int id = 0;
                    if (item.getId() != null) {
                        id = item.getId();
                    }
                    if (mCrazyUrlClickListener != null) {
                        mCrazyUrlClickListener.onQbb6Click(item.getUrl());
                    }
                    addLogEvent(515, id);
                    try {
                        Map<String, String> map = new HashMap<>();
                        map.put("Type", item.getName());
                        Flurry.logEvent("Click Global Banner", map);
                    } catch (Exception e) {

                    }
                }
			}
		}
	}

    /**
     * Static entry points that let outside code set the load-more flag or run the private rebuild,
     * image-callback and append methods on a given instance.
     */
    public static void setLoadMoreEnabled(MallCrazyBuyOverseaList list, boolean enable) {
        list.loadMoreEnabled = enable;
    }

    public static void proxyRefreshItems(MallCrazyBuyOverseaList list, boolean fromCache) {
        list.refreshItems(fromCache);
    }

    public static void proxyOnImageLoaded(MallCrazyBuyOverseaList list, long itemId, int type,
                                          Bitmap bm, int itemType) {
        list.onImageLoaded(itemId, type, bm, itemType);
    }

    public static void proxyAppendRecommItems(MallCrazyBuyOverseaList list, List<MallItemRecommend> items, boolean more) {
        list.appendRecommItems(items, more);
    }
	
	@Override
	public void onBannerSelected(int position) {
		MallMgr mgr = BTEngine.singleton().getMallMgr();
		SaleItem sitem = mgr.getSlideSaleItem(-10001L);
		if (sitem != null) {
            List<SaleItemData> list = sitem.getList();
            // Each slide the banner shows is logged as event 514 with its id, using 0 when the id
            // is null.
            if (list != null && position >= 0 && position < list.size()) {
				SaleItemData item = list.get(position);

                if (item != null) {
                    addLogEvent(514, item.getId() != null ? item.getId() : 0);
                }
			}
		}
	}
}
