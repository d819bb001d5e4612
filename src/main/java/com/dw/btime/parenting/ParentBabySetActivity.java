/*
 * Lets the user choose which babies, one to three, are shown on the parenting home page.
 * loadBabyList asks ParentAstMgr for the list, and the reply reaches the
 * "/parenting/home/page/baby/list/get" receiver, where handleBabyListResult builds the rows and
 * seeds selectedBabyIds and originalBabyIds with the babies already selected. Row taps change the
 * selection through babySetCheck. Save compares the two id lists and, if they differ, sends the
 * selected and deselected ids. On success the chosen BabyData is written into the cached home-page
 * response and the screen closes.
 */
package com.dw.btime.parenting;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.BTListBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.parenting.ParentingHomePageRes;
import com.dw.btime.dto.parenting.ParentingHomepageBabyListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.parenting.interfaces.OnParentingBabySetCheckListener;
import com.dw.btime.parenting.view.ParentingBabySetHolder;
import com.dw.btime.parenting.view.ParentingBabySetItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

public class ParentBabySetActivity extends BTListBaseActivity implements OnParentingBabySetCheckListener {
    /**
     * Id of the latest request sent to ParentAstMgr, or 0 if none was sent. Each new request
     * overwrites it, so onDestroy can cancel only the most recent one.
     */
    private int requestId = 0;
    private ParentBabySetAdapter adapter;
    /**
     * Ids currently ticked, kept free of duplicates by babySetCheck. It stays null until a list
     * reply arrives, and while it is null, save just closes the screen.
     */
    private List<Long> selectedBabyIds;
    /**
     * BabyData for both groups from the server reply, selected babies first. After a successful
     * save it is used to look up the data for the chosen ids.
     */
    private List<BabyData> babyDataList;
    /**
     * Ids that were selected when the list loaded. They are the baseline for change detection and
     * for working out which babies were deselected.
     */
    private List<Long> originalBabyIds;
    /**
     * The only row type; every ParentingBabySetItem is built with it.
     */
    public final static int TYPE_ITEM = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_baby_set);
        initViews();
        loadBabyList();
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.setting);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                ParentBabySetActivity.this.finish();
            }
        });
        // The right tool becomes the save button, whose handler below works out whether a request
        // is needed at all.
        TextView save = (TextView) titleBar.setRightTool(6);
        BTViewUtils.setTitleBarRightBg(save);
        titleBar.setOnSaveListener(new TitleBar.OnSaveListener() {
            @Override
            public void onSave(View v) {
                // A null selection means no list reply has arrived yet, so there is nothing to
                // save and the screen just closes.
                if (selectedBabyIds != null) {
                    if (hasSelectionChanged()) {
                        // At least one baby must stay selected; an empty selection shows a tip and
                        // nothing is sent.
                        if (getSelectBabyCount() == 0) {
                            CommonUI.showTipInfo(ParentBabySetActivity.this, getResources().getString(R.string.str_parenting_baby_set_min));
                        } else {
                            // The waiting dialog stays up until the select receiver hides it,
                            // whatever the result.
                            showBTWaittingDialog();
                            saveSelection();
                        }
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListView != null) {
                    int hiderHeaderCount = mListView.getHeaderViewsCount();
                    int first = mListView.getFirstVisiblePosition();
                    // The position includes the header row, so the position > 0 check ignores taps
                    // on the header. The item index subtracts the header count: with one header,
                    // position 2 maps to mItems[1].
                    if (mItems != null && mItems.size() > 0 && position > 0) {
                        ParentingBabySetItem item = (ParentingBabySetItem) mItems.get(position - hiderHeaderCount);
                        if (item != null) {
                            if (item.isSelected) {
                                babySetCheck(item, false);
                                // getChildAt takes an index among the visible children, so the
                                // first visible position is subtracted. For example, with first =
                                // 3 and position 5 it reads child 2. Only the icon is swapped, so
                                // the adapter is not refreshed.
                                View v = mListView.getChildAt(position - first);
                                if (v != null) {
                                    ImageView iv_select = v.findViewById(R.id.iv_select);
                                    iv_select.setImageResource(R.drawable.ic_baby_set_unselect);
                                }
                            } else {
                                int count = getSelectBabyCount();
                                // At most three babies may be selected; a fourth tap shows a tip
                                // and leaves the selection unchanged.
                                if (count >= 3) {
                                    CommonUI.showTipInfo(ParentBabySetActivity.this, getResources().getString(R.string.str_parenting_baby_set_max));
                                } else {
                                    babySetCheck(item, true);
                                    View v = mListView.getChildAt(position - first);
                                    if (v != null) {
                                        ImageView iv_select = v.findViewById(R.id.iv_select);
                                        iv_select.setImageResource(R.drawable.ic_baby_set_select);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        // The tip header is added here, before handleBabyListResult sets the adapter, which older
        // ListView versions require.
        View headView = LayoutInflater.from(this).inflate(R.layout.item_parent_baby_set_tip, null);
        mListView.addHeaderView(headView);
    }

    /**
     * Returns true when the sizes differ or an original id is missing from the selection. Original
     * [1,2] against selected [2,1] gives false, and against [1,3] gives true. If either list is
     * null, the result is false.
     */
    private boolean hasSelectionChanged() {
        boolean isChange = false;
        if (originalBabyIds != null && selectedBabyIds != null) {
            if (originalBabyIds.size() != selectedBabyIds.size()) {
                return true;
            }
            for (int i = 0; i < originalBabyIds.size(); i++) {
                Long bid = originalBabyIds.get(i);
                if (!selectedBabyIds.contains(bid)) {
                    return true;
                }
            }
        }
        return isChange;
    }

    private void loadBabyList() {
        mUpdateBar.setRefreshEnabled(false);
        ParentAstMgr astMgr = BTEngine.singleton().getParentAstMgr();
        // Shows the loading state; the list receiver clears it with setState(0, ...) when the
        // reply arrives.
        setState(1, false, true, true);
        requestId = astMgr.requestParentingHomePageBabyListGet();
    }

    /**
     * Deselected ids are the original ids that are no longer selected. With original [10,20] and
     * selected [20,30], the request carries selected [20,30] and unselected [10]. Newly added ids
     * appear only in the selected list.
     */
    private void saveSelection() {
        if (selectedBabyIds != null) {
            ParentAstMgr astMgr = BTEngine.singleton().getParentAstMgr();
            List<Long> unSelectBabyIds = new ArrayList<>();
            if (originalBabyIds != null) {
                for (int i = 0; i < originalBabyIds.size(); i++) {
                    Long originalBabyId = originalBabyIds.get(i);
                    if (!selectedBabyIds.contains(originalBabyId)) {
                        unSelectBabyIds.add(originalBabyId);
                    }
                }
            }
            requestId = astMgr.requestParentingHomePageBabySelect(selectedBabyIds, unSelectBabyIds);
        }
    }

    /**
     * Rebuilds both id lists from the reply on every call, so any earlier ticks are replaced by
     * the server's selection. Selected babies come first and are pre-checked; unselected babies
     * follow unchecked.
     */
    private void handleBabyListResult(ParentingHomepageBabyListRes res) {
        selectedBabyIds = new ArrayList<>();
        originalBabyIds = new ArrayList<>();
        List<BabyData> selectedBabyList;
        List<BabyData> unSelectedBabyList;
        List<BaseItem> items = new ArrayList<>();
        if (res != null) {
            if (res.getSelectedList() != null && !res.getSelectedList().isEmpty()) {
                // babyDataList is created lazily and appended to, not replaced, so each reply adds
                // its BabyData after any kept from before.
                if (babyDataList == null) {
                    babyDataList = new ArrayList<>();
                }
                babyDataList.addAll(res.getSelectedList());
            }
            if (res.getUnSelectedList() != null && !res.getUnSelectedList().isEmpty()) {
                if (babyDataList == null) {
                    babyDataList = new ArrayList<>();
                }
                babyDataList.addAll(res.getUnSelectedList());
            }
        }
        if (res != null) {
            selectedBabyList = res.getSelectedList();
            unSelectedBabyList = res.getUnSelectedList();
            if (selectedBabyList != null && !selectedBabyList.isEmpty()) {
                for (int i = 0; i < selectedBabyList.size(); i++) {
                    ParentingBabySetItem item = new ParentingBabySetItem(TYPE_ITEM, selectedBabyList.get(i), true);
                    selectedBabyIds.add(item.bid);
                    // Only selected babies go into both lists, so the two start out equal and
                    // hasSelectionChanged returns false until the user taps a row.
                    originalBabyIds.add(item.bid);
                    items.add(item);
                }
            }
            if (unSelectedBabyList != null && !unSelectedBabyList.isEmpty()) {
                for (int i = 0; i < unSelectedBabyList.size(); i++) {
                    ParentingBabySetItem item = new ParentingBabySetItem(TYPE_ITEM, unSelectedBabyList.get(i), false);
                    items.add(item);
                }
            }
        }
        stopFileLoad();
        mItems = items;
        // An empty reply, or a null one, shows the empty view without the error flag.
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }
        // The adapter is created on the first reply; later replies only notify it, because it
        // reads mItems directly.
        if (adapter == null) {
            adapter = new ParentBabySetAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void babySetCheck(ParentingBabySetItem item, boolean isSelect) {
        if (item != null) {
            item.isSelected = isSelect;
            if (selectedBabyIds != null) {
                if (item.isSelected) {
                    if (!selectedBabyIds.contains(item.bid)) {
                        selectedBabyIds.add(item.bid);
                    }
                } else {
                    if (selectedBabyIds.contains(item.bid)) {
                        // Long.valueOf makes the call use remove(Object), so the id is removed by
                        // value and not treated as an index.
                        selectedBabyIds.remove(Long.valueOf(item.bid));
                    }
                }
            }
        }
    }

    @Override
    public int getSelectBabyCount() {
        int count = 0;
        if (selectedBabyIds != null && selectedBabyIds.size() > 0) {
            count = selectedBabyIds.size();
        }
        return count;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopFileLoad();
        if (adapter != null) {
            adapter = null;
        }
        // Cancels whichever request was sent last, either the list load or the save.
        if (requestId != 0) {
            BTEngine.singleton().getParentAstMgr().cancelRequest(requestId);
        }
        if (babyDataList != null) {
            babyDataList.clear();
            babyDataList = null;
        }
        if (selectedBabyIds != null) {
            selectedBabyIds.clear();
            selectedBabyIds = null;
        }
        if (originalBabyIds != null) {
            originalBabyIds.clear();
            originalBabyIds = null;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/parenting/home/page/baby/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The loading state is cleared on any reply, success or error.
                setState(0, false, false, false);
                Bundle bundle = msg.getData();
                if (BaseActivity.isMessageOK(msg)) {
                    ParentingHomepageBabyListRes res = (ParentingHomepageBabyListRes) msg.obj;
                    handleBabyListResult(res);
                } else if (BaseActivity.isMessageError(msg)) {
                    // The error view appears only if no rows are shown, so rows already displayed
                    // are kept when a later load fails.
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
        registerMessageReceiver("/parenting/home/page/baby/select", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Hides the dialog that the save button showed before calling saveSelection.
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    // The cached home-page data is updated before finish so the page behind sees
                    // the new babies.
                    saveSelectedBabyData();
                    finish();
                } else if (BaseActivity.isMessageError(msg)) {
                    // Network errors are shown from the error code; other errors are shown with
                    // the server's error message.
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(ParentBabySetActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(ParentBabySetActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
    }

    /**
     * Keeps the BabyData entries whose BID is in selectedBabyIds, in babyDataList order, so
     * previously selected babies come before newly added ones. Entries with a null BID are
     * skipped.
     */
    private void saveSelectedBabyData() {
        if (selectedBabyIds != null) {
            List<BabyData> babyDataArrayList = null;
            if (babyDataList != null && !babyDataList.isEmpty()) {
                for (int i = 0; i < babyDataList.size(); i++) {
                    BabyData babyData = babyDataList.get(i);
                    if (babyData != null && babyData.getBID() != null) {
                        if (selectedBabyIds.contains(babyData.getBID())) {
                            if (babyDataArrayList == null) {
                                babyDataArrayList = new ArrayList<>();
                            }
                            babyDataArrayList.add(babyData);
                        }
                    }
                }
            }
            // If nothing matched, the cached home-page response is left unchanged instead of being
            // given an empty list.
            if (babyDataArrayList != null) {
                ParentingHomePageRes parentingHomePageRes = BTEngine.singleton().getParentAstMgr().getParentingHomeRes();
                if (parentingHomePageRes != null) {
                    parentingHomePageRes.setAllBabyDataList(babyDataArrayList);
                }
            }
        }
    }

    @Override
    public String getPageName() {
        return "Parent_Baby_Setting";
    }

    /**
     * Inner adapter that reads the activity's mItems directly, so it sees a new list only after
     * notifyDataSetChanged.
     */
    class ParentBabySetAdapter extends BaseAdapter {

        private Context context;

        public ParentBabySetAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used; clicks are resolved by position in the activity's item-click
            // handler.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ParentingBabySetItem item = (ParentingBabySetItem) getItem(position);
            // getItem returns null for an out-of-range position, and getView then returns null
            // too.
            if (item == null) {
                return null;
            }
            ParentingBabySetHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_baby_set, parent, false);
                holder = new ParentingBabySetHolder(context, convertView);
                convertView.setTag(holder);
            } else {
                // Recycled rows keep their holder in the view tag, so inflation and view lookup
                // happen only once per row view.
                holder = (ParentingBabySetHolder) convertView.getTag();
            }
            if (holder != null) {
                FileItem fileItem = item.getAvatarItem();
                if (fileItem != null) {
                    fileItem.isSquare = true;
                    // The avatar is drawn square, and the head-icon dimensions are used only when
                    // no display size is set yet.
                    if (fileItem.displayHeight == 0 || fileItem.displayWidth == 0) {
                        fileItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.list_headicon_width);
                        fileItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.list_headicon_height);
                        fileItem.index = 0;
                    }
                }
                BTImageLoader.loadImage(ParentBabySetActivity.this, fileItem, holder.getHeadIcon());
                holder.setInfo(item);
                // The last row gets a different divider line from the other rows.
                if (mItems != null && position == mItems.size() - 1) {
                    holder.setLastLine();
                } else {
                    holder.setCommonLine();
                }
            }
            return convertView;
        }
    }

}
