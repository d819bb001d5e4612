/*
 * Turns baby records into list rows, orders them and shows them through the inner adapter,
 * switching between the list, a loading indicator and empty views. Both updateBabyList overloads
 * rebuild the rows against the inherited mItems: a row whose baby id matches an existing row is
 * refreshed and reused, otherwise a new row is built. The rows then go through sortBabyListFirst
 * and the sortBabyList hook, and the result becomes mItems. BabyListAdapter reads mItems directly.
 * onCreate sets the avatar size that getView applies to every row, and file loading is stopped
 * before each list swap and on destroy.
 */
package com.dw.btime;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dw.btime.core.BTImageLoader;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.parenting.ParentingBabyData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.litclass.view.LitClassItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BabyItemView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common.BabyItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BabyListBaseActivity extends BTListBaseActivity {
    /**
     * Created on the first update that reaches the list view; later updates only call
     * notifyDataSetChanged on it.
     */
    public BabyListAdapter mAdapter;

    /**
     * These values double as adapter view types, so they must stay below the count returned by
     * getViewTypeCount.
     */
    protected static final int TYPE_BABY = 0;
    protected static final int TYPE_CLASS = 1;

    /**
     * Cleared and set to null in onDestroy.
     */
    protected ArrayList<String> mRefreshNewBids;
    protected ArrayList<String> mRefreshNewCids;
    public int mHeadViewCount = 0;
    /**
     * Read from dimension resources in onCreate and written into each avatar item in getView
     * before the image is loaded.
     */
    protected int mAvatarWidth = 0;
    protected int mAvatarHeight = 0;
    protected boolean mPause = false;
    protected View mTextEmpty;
    /**
     * Baby ids used by the BabyData overload of updateBabyList to set isBabySelected on each row.
     */
    protected List<Long> mMultiSelectBidList;
    protected boolean isMultiSelectMode;
    protected boolean mShowRecord = true;
    protected boolean mShowTask = true;
    protected View mBackTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getResources();
        mAvatarWidth = (int)res.getDimension(R.dimen.list_headicon_width);
        mAvatarHeight = (int)res.getDimension(R.dimen.list_headicon_height);
    }

    @Override
    protected void onBTMore() {
    }

    @Override
    protected int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // File loading resumes only when the inherited scroll flag is off.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopFileLoad();
        if (mRefreshNewBids != null) {
            mRefreshNewBids.clear();
            mRefreshNewBids = null;
        }
        if (mRefreshNewCids != null) {
            mRefreshNewCids.clear();
            mRefreshNewCids = null;
        }

    }

    /**
     * bShowTask controls whether the uncompleted task count is looked up, and bShowHint picks the
     * empty-view text and the back view state when no rows remain.
     */
    protected void updateBabyList(List<BabyData> babyDatas, boolean bShowTask, boolean bShowHint) {
        if (mListView == null) {
            return;
        }
        List<BabyItem> items = new ArrayList<BabyItem>();
        if (babyDatas != null) {
            for (int i = 0; i < babyDatas.size(); i++) {
                BabyData babyData = babyDatas.get(i);
                if (babyData == null) {
                    continue;
                }
                // A null BID becomes 0, so every such record matches an existing row whose babyId
                // is 0.
                long bid = 0;
                if (babyData.getBID() != null) {
                    bid = babyData.getBID();
                }
                BabyItem item = null;
                // Each matched old row is removed from mItems, so it can be reused once only; old
                // rows for babies missing from the input are dropped when mItems is replaced.
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem baseItem = mItems.get(j);
                        if (baseItem == null || baseItem.itemType != TYPE_BABY) {
                            continue;
                        }
                        BabyItem babyItem = (BabyItem) baseItem;
                        if (babyItem.babyId == bid) {
                            item = babyItem;
                            item.update(babyData);
                            mItems.remove(j);
                            break;
                        }
                    }
                }
                // The count only goes to the constructor of a new row; a reused row is refreshed
                // through update(babyData) alone.
                int countBocImp = 0;
                if (bShowTask) {
                    countBocImp = BTEngine.singleton().getParentAstMgr().getUncompleteTaskCountByBid(bid);
                }
                if (item == null) {
                    item = new BabyItem(babyData, 0, countBocImp, bShowTask);
                }
                // Selection and multi-select state are reset on every refresh, so they follow the
                // current fields and not the old row.
                item.isSelected = false;
                item.isMultiSelectMode = isMultiSelectMode;
                if (mMultiSelectBidList != null && mMultiSelectBidList.contains(item.babyId)) {
                    item.isBabySelected = true;
                } else {
                    item.isBabySelected = false;
                }
                items.add(item);
            }
        }
        // Loading for the old rows is stopped before mItems is swapped for the new list.
        stopFileLoad();
        // sortBabyListFirst removes rows from the list it is given and returns a grouped list;
        // sortBabyList builds the final list of rows, and in this class it returns null, which the
        // size check below treats as empty.
        mItems = sortBabyList(sortBabyListFirst(items));

        if (mAdapter == null) {
            mAdapter = new BabyListAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false, false);
            setLoadingVisible(false);
            setTextEmptyVisible(false);
        } else {
            displayEmpty(bShowHint);
            if (mBackTv != null) {
                if (bShowHint) {
                    mBackTv.setVisibility(View.VISIBLE);
                } else {
                    mBackTv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Unlike the other overload, the count comes from getCompletedCount (null becomes 0), task
     * display is always on for new rows, multi-select fields are left as they are, and the empty
     * view never shows the hint.
     */
    public void updateBabyList(List<ParentingBabyData> babyDatas) {
        if (mListView == null) {
            return;
        }
        List<BabyItem> items = new ArrayList<BabyItem>();
        if (babyDatas != null) {
            for (int i = 0; i < babyDatas.size(); i++) {
                ParentingBabyData data = babyDatas.get(i);
                if (data == null || data.getBabyData() == null) {
                    continue;
                }
                BabyData babyData = data.getBabyData();
                int countBocImp = 0;
                if (data.getCompletedCount() != null) {
                    countBocImp = data.getCompletedCount();
                }
                long bid = 0;
                if (babyData.getBID() != null) {
                    bid = babyData.getBID();
                }
                BabyItem item = null;
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem baseItem = mItems.get(j);
                        if (baseItem == null || baseItem.itemType != TYPE_BABY) {
                            continue;
                        }
                        BabyItem babyItem = (BabyItem) baseItem;
                        if (babyItem.babyId == bid) {
                            item = babyItem;
                            item.update(babyData);
                            mItems.remove(j);
                            break;
                        }
                    }
                }
                if (item == null) {
                    item = new BabyItem(babyData, 0, countBocImp, true);
                }
                item.isSelected = false;
                items.add(item);
            }
        }
        stopFileLoad();
        mItems = sortBabyList(sortBabyListFirst(items));

        if (mAdapter == null) {
            mAdapter = new BabyListAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false, false);
            setLoadingVisible(false);
            setTextEmptyVisible(false);
        } else {
            displayEmpty(false);
            if (mBackTv != null) {
                mBackTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hook for the final ordering, which may mix in non-baby rows since it returns BaseItem.
     */
    protected List<BaseItem> sortBabyList(List<BabyItem> items) {
        return null;
    }

    // Groups items in this order: explicitly ordered (highest order first), created by the
    // current user, right == 1, elder relationships, then all remaining items.
    protected List<BabyItem> sortBabyListFirst(List<BabyItem> items) {
        // The input list is consumed: every grouped row is removed from it, and null rows are
        // never copied into the result.
        if (items == null) {
            return null;
        }
        // Zero or one row skips grouping, and the same list object is returned.
        if (items.size() <= 1)
            return items;
        List<BabyItem> results = new ArrayList<BabyItem>();
        List<BabyItem> orderedItems = new ArrayList<BabyItem>();
        // Iterating backwards lets items be removed without skipping any. It also leaves orderedItems
        // in reverse input order before the sort.
        for (int i = items.size() - 1; i >= 0; i--) {
            BabyItem item = items.get(i);
            if (item != null && item.order > 0) {
                orderedItems.add(item);
                items.remove(i);
            }
        }

        if (orderedItems.size() > 1) {
            // Sorts by order, highest first. Collections.sort is stable, so ties keep the reversed
            // input order: orders X=3, Y=5, Z=3 are collected as Z, Y, X and sorted to Y, Z, X.
            Collections.sort(orderedItems, new Comparator<BabyItem>() {
               @Override
               public  int compare(BabyItem item1, BabyItem item2) {
                    int result = 0;
                    if (item1.order > item2.order) {
                        result = -1;
                    } else if (item1.order == item2.order) {
                        result = 0;
                    } else {
                        result = 1;
                    }
                    return result;
                }
            });
        }
        if(!orderedItems.isEmpty())
            results.addAll(orderedItems);
        int babyFirstIndex = orderedItems.size();
        // Each group is inserted at a fixed index while scanning backwards, which restores input
        // order within the group. With matching rows A at index 0 and B at index 2, B goes in
        // first at the index, then A is inserted before it, giving A, B.
        for (int i = items.size() - 1; i >= 0; i--) {
            BabyItem item = items.get(i);
            // Groups are tried in turn, so a row that fits several groups lands in the first one
            // that matches.
            if (item != null && item.creator == BTEngine.singleton().getUserMgr().getUID()) {
                results.add(babyFirstIndex, item);
                items.remove(i);
            }
        }
        int parentIndex = results.size();
        for (int i = items.size() - 1; i >= 0; i--) {
            BabyItem item = items.get(i);
            if (item != null && item.right == 1) {
                results.add(parentIndex, item);
                items.remove(i);
            }
        }

        int elderIndex = results.size();
        for (int i = items.size() - 1; i >= 0; i--) {
            BabyItem item = items.get(i);
            if (item != null && Utils.isOlder(item.relationship)) {
                results.add(elderIndex, item);
                items.remove(i);
            }
        }

        int finalIndex = results.size();
        // Whatever passed no earlier test is appended here in its input order.
        for (int i = items.size() - 1; i >= 0; i--) {
            BabyItem item = items.get(i);
            if (item != null) {
                results.add(finalIndex, item);
                items.remove(i);
            }
        }
        return results;
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(true);
    }

    /**
     * Visibility changes only when the indicator is in the other state, and nothing happens while
     * mProgress is null.
     */
    public void setLoadingVisible(boolean visible) {
        if (mProgress != null) {
            if (visible) {
                if (mProgress.getVisibility() == View.GONE
                        || mProgress.getVisibility() == View.INVISIBLE) {
                    mProgress.setVisibility(View.VISIBLE);
                }
            } else {
                if (mProgress.getVisibility() == View.VISIBLE) {
                    mProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hides loading and the text view before showing the empty view, which displayLoading
     * reverses.
     */
    protected void displayEmpty(boolean bShowHint) {
        setLoadingVisible(false);
        setEmptyVisible(true, false, bShowHint);
        setTextEmptyVisible(false);
    }

    protected void displayLoading() {
        setLoadingVisible(true);
        setTextEmptyVisible(false);
        setEmptyVisible(false, false, false);
    }

    protected boolean isParenting(){
        return false;
    }
    /**
     * The empty-view stub is set up only when the view is shown; hiding it relies on mEmpty as it
     * stands.
     */
    protected void setEmptyVisible(boolean visible, boolean animation, boolean bShowHint) {
        if (visible) {
            initEmptyViewStub();
        }
        if (bShowHint) {
            BTViewUtils.setEmptyViewVisible(mEmpty, this, visible, animation,
                    getResources().getString(R.string.str_babylist_empty_1));
        } else {
            BTViewUtils.setEmptyViewVisible(mEmpty, this, visible, animation);
        }
    }

    protected void initEmptyViewStub() {
    }

    /**
     * Same toggle as setLoadingVisible, but for mTextEmpty, and it is skipped when that view is
     * null.
     */
    protected void setTextEmptyVisible(boolean visible) {
        if (mTextEmpty != null) {
            if (visible) {
                if (mTextEmpty.getVisibility() == View.GONE
                        || mTextEmpty.getVisibility() == View.INVISIBLE) {
                    mTextEmpty.setVisibility(View.VISIBLE);
                }
            } else {
                if (mTextEmpty.getVisibility() == View.VISIBLE) {
                    mTextEmpty.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected String getBTCacheDirName() {
        return Config.getFilesCachePath();
    }

    /**
     * Counts and rows come straight from the activity's mItems, so replacing that list and calling
     * notifyDataSetChanged is enough to refresh.
     */
    public class BabyListAdapter extends BaseAdapter {
        private Context context;

        public BabyListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getViewTypeCount() {
            return 2;

        }

        @Override
        public int getItemViewType(int position) {
            // A row's itemType is returned unchanged as its view type.
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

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

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            // Both row types use the babylist_item layout, and a recycled view is filled again
            // instead of being inflated.
            View v = convertView;
            if (v == null) {
                LayoutInflater mInflater = LayoutInflater.from(context);
                v = mInflater.inflate(R.layout.babylist_item, parent, false);
            }

            if (item.itemType == TYPE_BABY) {
                BabyItem babyItem = (BabyItem) item;
                // A view that is not a BabyItemView throws ClassCastException, which is caught so
                // the row is returned unfilled. The bottom line style gets true only for the last
                // row.
                try {
                    ((BabyItemView) v).setInfo(babyItem, mShowRecord, mShowTask, isParenting());
                    ((BabyItemView) v).setBottomLineStyle(position == getCount() - 1);
                    // Avatars are marked square and sized to the onCreate dimensions before the
                    // image is loaded into the row view.
                    if (babyItem.avatarItem != null) {
                        babyItem.avatarItem.isSquare = true;
                        babyItem.avatarItem.displayWidth = mAvatarWidth;
                        babyItem.avatarItem.displayHeight = mAvatarHeight;
                    }
                    BTImageLoader.loadImage(BabyListBaseActivity.this,
                            babyItem.avatarItem, (BabyItemView) v);
                } catch (ClassCastException e) {
                }
            } else if (item.itemType == TYPE_CLASS) {
                // Class rows are filled through the LitClassItem form of setInfo, with the same
                // avatar sizing as baby rows.
                LitClassItem litItem = (LitClassItem) item;
                try {
                    ((BabyItemView) v).setInfo(litItem);
                    ((BabyItemView) v).setBottomLineStyle(position == getCount() - 1);
                    if (litItem.avatarItem != null) {
                        litItem.avatarItem.isSquare = true;
                        litItem.avatarItem.displayWidth = mAvatarWidth;
                        litItem.avatarItem.displayHeight = mAvatarHeight;
                    }
                    BTImageLoader.loadImage(BabyListBaseActivity.this,
                            litItem.avatarItem, (BabyItemView) v);
                } catch (ClassCastException e) {
                }
            }
            return v;
        }
    }
}
