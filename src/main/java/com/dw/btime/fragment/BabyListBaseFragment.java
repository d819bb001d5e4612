/*
 * Shared base for a list screen of baby and class rows, built on BaseListFragment.
 * sortBabyListFirst reorders baby items into priority groups, the display helpers toggle the
 * progress, text-empty and empty views, and BabyListAdapter renders the inherited mItems into
 * BabyItemView rows. The adapter pushes mItems to the list helper through setItems when it is
 * created and on every notifyDataSetChanged. It draws avatars at the size read in
 * onActivityCreated, so rows bound before then get a size of 0.
 */
package com.dw.btime.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.litclass.view.LitClassItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BabyItemView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BabyListBaseFragment extends BaseListFragment {
    /**
     * Cleared and dropped in onDestroy; nothing else in this class fills them.
     */
    protected ArrayList<String> mRefreshNewBids;
    protected ArrayList<String> mRefreshNewCids;
    /**
     * The adapter reads these item types; they must stay 0 and 1 to match its getViewTypeCount of
     * 2.
     */
    protected static final int TYPE_BABY = 0;
    protected static final int TYPE_CLASS = 1;
    protected int mHeadViewCount = 0;
    /**
     * Hides BaseFragment's public mPause; the onPause and onResume there set the inherited field,
     * not this one.
     */
    protected boolean mPause = false;
    protected boolean mShowRecord;
    /**
     * Head-icon size in pixels, 0 until onActivityCreated reads the dimensions.
     */
    protected int mAvatarWidth = 0;
    protected int mAvatarHeight = 0;
    protected BabyListAdapter mAdapter;

    protected View mTextEmpty;
    protected View mBackTv;
    public BabyListBaseFragment() {
        mShowRecord = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAvatarWidth = getResources().getDimensionPixelSize(R.dimen.list_headicon_width);
        mAvatarHeight = getResources().getDimensionPixelSize(R.dimen.list_headicon_height);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
     * 宝宝列表数据固定在顶上
     */
    protected List<Common.BabyItem> sortBabyListFirst(List<Common.BabyItem> items) {
        // Builds a new list in five groups: positive order sorted descending, created by the
        // current user, right equal to 1, an older relationship by Utils.isOlder, then the rest.
        // Each item lands in the first group it fits. The input list must be mutable: every
        // non-null element is removed from it, and null elements stay behind and are absent from
        // the result.
        if (items == null) {
            return null;
        }
        // A list of zero or one element comes back as the same list, unsorted and unmodified.
        if (items.size() <= 1) {
            return items;
        }
        List<Common.BabyItem> curItems = new ArrayList<>();
        List<Common.BabyItem> tmpItems = new ArrayList<>();
        // Walking from the end lets remove(i) run without shifting the indexes still to be
        // visited.
        for (int i = items.size() - 1; i >= 0; i--) {
            Common.BabyItem item = items.get(i);
            if (item != null && item.order > 0) {
                tmpItems.add(item);
                items.remove(i);
            }
        }
        if (tmpItems.size() > 1) {
            // The comparator puts the larger order first, and Collections.sort is stable, so equal
            // orders keep the reversed collection order: for A and B both with order 2, the result
            // is B then A.
            Collections.sort(tmpItems, new Comparator() {
                public int compare(Object obj, Object obj2) {
                    return compareOrder((Common.BabyItem) obj, (Common.BabyItem) obj2);
                }

                public int compareOrder(Common.BabyItem item1, Common.BabyItem item2) {
                    if (item1.order > item2.order) {
                        return -1;
                    } else if (item1.order == item2.order) {
                        return 0;
                    }
                    return 1;
                }
            });
        }
        if (!tmpItems.isEmpty()) {
            curItems.addAll(tmpItems);
        }
        // Inserting at a fixed startIndex while walking backwards restores the original order
        // inside a group: for [A, B], B goes in first and A is then placed before it.
        int startIndex = tmpItems.size();
        for (int i = items.size() - 1; i >= 0; i--) {
            Common.BabyItem item = items.get(i);
            if (item != null && item.creator == BTEngine.singleton().getUserMgr().getUID()) {
                curItems.add(startIndex, item);
                items.remove(i);
            }
        }
        startIndex = curItems.size();
        for (int i = items.size() - 1; i >= 0; i--) {
            Common.BabyItem item = items.get(i);
            if (item != null && item.right == 1) {
                curItems.add(startIndex, item);
                items.remove(i);
            }
        }
        startIndex = curItems.size();
        for (int i = items.size() - 1; i >= 0; i--) {
            Common.BabyItem item = items.get(i);
            if (item != null && Utils.isOlder(item.relationship)) {
                curItems.add(startIndex, item);
                items.remove(i);
            }
        }
        startIndex = curItems.size();
        for (int i = items.size() - 1; i >= 0; i--) {
            Common.BabyItem item = items.get(i);
            if (item != null) {
                curItems.add(startIndex, item);
                items.remove(i);
            }
        }
        // The caller must use the returned list, because the argument now holds only nulls.
        items = curItems;
        return items;
    }

    protected List<BaseItem> sortBabyList(List<Common.BabyItem> items) {
        return null;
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
     * Changes visibility only when it differs from the target, hiding with GONE; a null mProgress
     * is ignored.
     */
    protected void setLoadingVisible(boolean visible) {
        if (mProgress != null) {
            if (visible) {
                if (mProgress.getVisibility() == View.GONE ||
                        mProgress.getVisibility() == View.INVISIBLE) {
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
     * Passes true as the first flag, so initEmptyViewStub runs before the empty view is set, and
     * isOk chooses the empty-list text.
     */
    protected void displayEmpty(boolean isOk) {
        setLoadingVisible(false);
        setEmptyVisible(true, false, isOk);
        setTextEmptyVisible(false);
    }

    protected void displayLoading() {
        setLoadingVisible(true);
        setTextEmptyVisible(false);
        setEmptyVisible(false, false, false);
    }

    /**
     * Overloads the String variant in BaseListFragment; this one drives mEmpty through BTViewUtils
     * instead of the list helper. initEmptyViewStub is called only when isNetFail is true, and
     * isOk adds the str_babylist_empty_1 text.
     */
    protected void setEmptyVisible(boolean isNetFail, boolean isServerFail, boolean isOk) {
        if (isNetFail) {
            initEmptyViewStub();
        }
        if (isOk) {
            BTViewUtils.setEmptyViewVisible(mEmpty, getContext(), isNetFail, isServerFail,
                    getResources().getString(R.string.str_babylist_empty_1));
        } else {
            BTViewUtils.setEmptyViewVisible(mEmpty, getContext(), isNetFail, isServerFail);
        }
    }
    /**
     * No-op here; an override can create mEmpty, which setEmptyVisible then passes to BTViewUtils.
     */
    protected void initEmptyViewStub() {}

    /**
     * Same visibility rule as setLoadingVisible, applied to mTextEmpty.
     */
    protected void setTextEmptyVisible(boolean visible) {
        if (mTextEmpty != null) {
            if (visible) {
                if (mTextEmpty.getVisibility() == View.GONE ||
                        mTextEmpty.getVisibility() == View.INVISIBLE) {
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
    public String getBTCacheDirName() {
        return Config.getFilesCachePath();
    }

    /**
     * Reads the fragment's mItems directly instead of keeping a copy; the unqualified setItems
     * calls reach BaseListFragment.setItems, which forwards the list to the list helper.
     */
    public class BabyListAdapter extends BaseAdapter {
        private Context context;
        BabyListAdapter(Context context) {
            this.context = context;
            setItems(mItems);
        }

        @Override
        public void notifyDataSetChanged() {
            // The items are re-sent to the list helper before the ListView redraws, so the helper
            // sees the same list as the adapter.
            setItems(mItems);
            super.notifyDataSetChanged();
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
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Both item types share the babylist_item layout, so a recycled view of either type
            // can be rebound as the other.
            return 2;
        }

        public int getItemViewType(int position) {
            // itemType must be TYPE_BABY or TYPE_CLASS to stay within the two view types.
            BaseItem item = (BaseItem)getItem(position);
            return item.itemType;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View curView;
            Object obj = getItem(position);
            if (obj == null) {
                return null;
            }
            if (convertView == null) {
                curView = LayoutInflater.from(context).inflate(R.layout.babylist_item, parent, false);
            } else {
                curView = convertView;
            }
            BaseItem item = (BaseItem) obj;
            // Rows with any other itemType are returned unbound.
            if (item.itemType == TYPE_BABY) {
                Common.BabyItem litem = (Common.BabyItem)obj;
                // A row view that is not a BabyItemView raises ClassCastException, which is
                // swallowed and leaves the row unbound.
                try {
                    ((BabyItemView) curView).setInfo(litem, mShowRecord, true, false);
                    ((BabyItemView) curView).setBottomLineStyle(position == getCount() - 1);
                    // The display size is set before loadImage, so the loader uses the head-icon
                    // size read in onActivityCreated.
                    if (litem.avatarItem != null) {
                        litem.avatarItem.displayWidth = mAvatarWidth;
                        litem.avatarItem.displayHeight = mAvatarHeight;
                    }
                    BTImageLoader.loadImage(BabyListBaseFragment.this, litem.avatarItem,
                            ((BabyItemView) curView).getHeadImageView(), R.drawable.ic_default_avatar, true);
                } catch (ClassCastException ignored) {
                }
            } else if (item.itemType == TYPE_CLASS) {
                // Class rows differ only in the setInfo overload and the class default avatar.
                LitClassItem litem = (LitClassItem) obj;
                try {
                    ((BabyItemView) curView).setInfo(litem);
                    ((BabyItemView) curView).setBottomLineStyle(position == getCount() - 1);
                    if (litem.avatarItem != null) {
                        litem.avatarItem.displayWidth = mAvatarWidth;
                        litem.avatarItem.displayHeight = mAvatarHeight;
                    }
                    BTImageLoader.loadImage(BabyListBaseFragment.this, litem.avatarItem,
                            ((BabyItemView) curView).getHeadImageView(), R.drawable.ic_lit_class_default_avatar, true);
                } catch (ClassCastException ignored) {
                }
            }

            return curView;
        }
    }
}
