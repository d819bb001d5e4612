/*
 * Shows "first time" entries fetched for a baby and record time in a grid of four per row, below a
 * header row that toggles a checked flag. The caller's current selection, checked flag and custom
 * name arrive via the open methods and are read in initIntent. initDataV1 requests the list, and
 * the "/acti/ft/list/get" message handler passes the result to bindItems. bindItems builds the
 * rows, feeds FtListAdapter and scrolls to the current selection. A picked entry is either
 * returned as the activity result or, when needStartNewAct is set, passed straight to
 * AddBabyRecorder. The leading custom cell opens FirstTimeInput under request code 65281, and
 * onActivityResult turns its answer into the same two outcomes.
 */
package com.dw.btime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.activity.FirstTimeData;
import com.dw.btime.dto.activity.FtListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.FtListFourItem;
import com.dw.btime.view.FtListFourItemHolder;
import com.dw.btime.view.FtListSubItem;
import com.dw.btime.view.FtListTitleHolder;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

public class FtListActivity extends BaseActivity implements FtListFourItemHolder.OnFtItemClickListener,
        FtListTitleHolder.OnFtCheckedListener {

    private RecyclerListView listView;
    private View progressView;
    private View emptyView;
    private List<BaseItem> items;
    private long recordTime;
    /**
     * Currently selected entry id. -1 means none, and 0 is the id given to the custom entry.
     */
    private long ftId = -1;
    /**
     * Flag toggled by the header row and sent back with every result.
     */
    private boolean checked = true;
    private long babyId;
    /**
     * Custom name supplied by the caller. It is returned on a plain back press and used to prefill
     * FirstTimeInput when the custom entry is the current selection.
     */
    private String customName;
    private FtListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * When true, a choice opens AddBabyRecorder and this screen finishes; when false, the choice
     * goes back as the activity result.
     */
    private boolean needStartNewAct;

    /**
     * Launches for a result with the caller's current selection; no custom name is passed.
     */
    public static void open(Activity context, long babyId, long recordTime, long currentFTid, boolean currenFTcheck,
                            boolean needStartNewAct, int requestCode) {
        Intent intent = new Intent(context, FtListActivity.class);
        intent.putExtra("bid", babyId);
        intent.putExtra("ftId", currentFTid);
        intent.putExtra("ft_checked", currenFTcheck);
        intent.putExtra("record_time", recordTime);
        intent.putExtra("need_start_new_act", needStartNewAct);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Variant that also passes the caller's custom name and always returns the choice as a result
     * instead of opening a new screen.
     */
    public static void open(Activity context, long babyId, long recordTime, long currentFTid, boolean currenFTcheck, String custom, int requestCode) {
        Intent intent = new Intent(context, FtListActivity.class);
        intent.putExtra("bid", babyId);
        intent.putExtra("ftId", currentFTid);
        intent.putExtra("ft_checked", currenFTcheck);
        intent.putExtra("record_time", recordTime);
        intent.putExtra("need_start_new_act", false);
        intent.putExtra("ft_custom", custom);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initIntent(Intent intent) {
        customName = intent.getStringExtra("ft_custom");
        checked = intent.getBooleanExtra("ft_checked", true);
        needStartNewAct = intent.getBooleanExtra("need_start_new_act", false);
        // A missing id falls back to -1 (no selection) and a missing checked flag to true.
        ftId = intent.getLongExtra("ftId", -1);
        babyId = intent.getLongExtra("bid", 0);
        recordTime = intent.getLongExtra("record_time", 0);
    }

    @Override
    public void initViewsV1() {
        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        listView = (RecyclerListView) findViewById(R.id.recycler_list);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_ft_title);
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        // Both title-bar layouts leave through finishWithResult; only the left tool differs.
        if (needStartNewAct) {
            TextView cancelBtn =
                    (TextView) titleBar.setLeftTool(5);
            if(cancelBtn != null){
                cancelBtn.setTextColor(0xff999999);
            }
            titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                @Override
                public void onCancel(View v) {
                    finishWithResult();
                }
            });
        } else {
            titleBar.setLeftTool(1);
            titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                @Override
                public void onBack(View v) {
                    finishWithResult();
                }
            });
        }
        layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
    }

    private void showLoading(boolean show) {
        BTViewUtils.displayLoading(progressView, show);
    }

    /**
     * The retry click shows the spinner, hides the empty view and sends the same list request
     * again.
     */
    private void showEmpty(boolean show, boolean retry) {
        BTViewUtils.setClickableEmptyViewVisible(emptyView, this, show, retry, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(true);
                showEmpty(false, false);
                BTEngine.singleton().getActivityMgr().requestFtList(babyId, recordTime);
            }
        });
    }

    /**
     * With a prior selection, leaving hands the original name and id back with the current checked
     * value, so a toggle made here survives a back press. Without one, no result is set and the
     * caller gets RESULT_CANCELED.
     */
    private void finishWithResult(){
        if (ftId > -1) {
            Intent intent = new Intent();
            intent.putExtra("extra_ft_name", customName);
            intent.putExtra("extra_ft_id", ftId);
            intent.putExtra("extra_ft_checked", checked);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void initDataV1() {
        showLoading(true);
        BTEngine.singleton().getActivityMgr().requestFtList(babyId, recordTime);
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/acti/ft/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                showLoading(false);
                // A failed response shows the retry view only if nothing is listed yet, so a
                // failed refresh keeps the rows already shown. A null response body binds nothing
                // and shows no empty view.
                if (isMessageOK(msg)) {
                    FtListRes res = (FtListRes) msg.obj;
                    if (res != null) {
                        List<FirstTimeData> list = res.getList();
                        bindItems(list);
                    }
                } else if(items == null || items.isEmpty()){
                    showEmpty(true, true);
                }
            }
        });
    }

    /**
     * Builds the synthetic custom cell with id 0 and a localized label. Names typed in
     * FirstTimeInput are returned with id 0 as well.
     */
    private FirstTimeData createCustomFirstTime(){
        FirstTimeData firstTimeData = new FirstTimeData();
        firstTimeData.setFTid(0L);
        firstTimeData.setName(getResources().getString(R.string.str_add_new_biaoqing_custom));
        return firstTimeData;
    }

    /**
     * The response list is modified in place by the insert. For example, 6 fetched entries become
     * 7 with the custom one and fill two rows: [custom, e1, e2, e3] and [e4, e5, e6]. The header
     * is then added in front, making 3 items.
     */
    private void bindItems(List<FirstTimeData> list) {
        items = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            // The custom entry always comes first; entries are grouped four per row
            list.add(0, createCustomFirstTime());
            int index = 0;
            FtListFourItem lastItem = null;
            FtListSubItem subItem;
            for (int i = 0; i < list.size(); i++) {
                FirstTimeData ftD = list.get(i);
                // index advances only for non-null entries, so skipped nulls leave no gaps in a
                // row. The custom flag uses i, which is 0 only for the inserted cell.
                if(ftD == null){
                    continue;
                }
                subItem = new FtListSubItem(1, ftD);
                subItem.custom = i == 0;
                // With ftId 0, the custom cell is the one marked focused.
                subItem.focused = ftId == subItem.ftId;
                // The first entry always reaches case 0, so lastItem is set before cases 1 to 3
                // use it.
                switch (index % 4) {
                    case 0:
                        lastItem = new FtListFourItem(1);
                        items.add(lastItem);
                        lastItem.firstItem = subItem;
                        break;
                    case 1:
                        lastItem.secondItem = subItem;
                        break;
                    case 2:
                        lastItem.thirdItem = subItem;
                        break;
                    case 3:
                        lastItem.forthItem = subItem;
                        break;
                }
                index++;
            }
        }
        // The header (type 2) is added only when there are rows, so it always sits at position 0.
        // An empty or null list leaves items empty and shows the empty view without retry.
        if(!items.isEmpty()){
            items.add(0, new BaseItem(2));
        }
        // The adapter is created on the first bind; later binds swap in the new list and refresh
        // everything.
        if (adapter == null) {
            adapter = new FtListAdapter(listView);
            adapter.setItems(items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        scrollToFocused();
        if(items.isEmpty()) {
            showEmpty(true, false);
        }else{
            showEmpty(false, false);
        }
    }

    /**
     * Finds the first row holding ftId. After layout, it scrolls only when that row lies past the
     * last fully visible one. For example, with target 5 and last visible 3, row 5 is brought to
     * the top. A target already on screen stays put. A result of -1 from the layout manager means
     * nothing is laid out yet, and no scroll is made.
     */
    private void scrollToFocused(){
        if(ftId > -1 && items != null && !items.isEmpty() && listView != null){
            int position = -1;
            FtListFourItem fourItem;
            for(int i = 0; i < items.size(); i++){
                BaseItem baseItem = items.get(i);
                if(baseItem != null && baseItem.itemType == 1){
                    fourItem = (FtListFourItem) baseItem;
                    if(fourItem.firstItem != null && fourItem.firstItem.ftId == ftId){
                        position = i;
                    }else if(fourItem.secondItem != null && fourItem.secondItem.ftId == ftId){
                        position = i;
                    }else if(fourItem.thirdItem != null && fourItem.thirdItem.ftId == ftId){
                        position = i;
                    }else if(fourItem.forthItem != null && fourItem.forthItem.ftId == ftId){
                        position = i;
                    }
                    if(position > -1){
                        break;
                    }
                }
            }
            if(position > -1 && listView != null && layoutManager != null){
                final int target = position;
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                        if(lastVisiblePosition > -1) {
                            if(target > lastVisiblePosition) {
                                layoutManager.scrollToPositionWithOffset(target, 0);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClickCheck() {
        checked = !checked;
        if(adapter != null){
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onFtItemClick(FtListSubItem item) {
        if (item == null) {
            return;
        }
        // The custom cell opens FirstTimeInput. The name is prefilled only when the current
        // selection is this custom cell.
        if (item.custom) {
            Intent intent = new Intent(this, FirstTimeInput.class);
            if(ftId >= 0 && ftId == item.ftId){
                intent.putExtra("extra_ft_name", customName);
            }
            startActivityForResult(intent, 65281);
            AliAnalytics.logActivityV3(getPageName(), "Click_Self", null, null);
        } else {
            AliAnalytics.logActivityV3(getPageName(), "Click", item.logTrackInfo, null);
            // A normal entry goes to AddBabyRecorder with action_type 8 when needStartNewAct is
            // set, or back to the caller otherwise. Both carry its name, id and the checked flag.
            if (needStartNewAct) {
                Intent intent = new Intent(this, AddBabyRecorder.class);
                intent.putExtra("extra_ft_selected", true);
                intent.putExtra("bid", babyId);
                intent.putExtra("extra_ft_name", item.name);
                intent.putExtra("extra_ft_id", item.ftId);
                intent.putExtra("extra_ft_checked", checked);
                intent.putExtra("action_type", 8);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("extra_ft_name", item.name);
                intent.putExtra("extra_ft_id", item.ftId);
                intent.putExtra("extra_ft_checked", checked);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the FirstTimeInput request is handled. A cancelled input leaves this list open.
        if (requestCode == 65281) {
            // A blank save clears the selection. In the launcher flow, AddBabyRecorder opens with
            // id -1, unchecked, action_type 6 and a forced refresh. Otherwise the caller gets id
            // -1 with checked true.
            if (resultCode == FirstTimeInput.RESULT_EMPTY) {
                if (needStartNewAct) {
                    Intent intent = new Intent(this, AddBabyRecorder.class);
                    intent.putExtra("bid", babyId);
                    intent.putExtra("extra_ft_id", -1);
                    intent.putExtra("extra_ft_checked", false);
                    intent.putExtra("action_type", 6);
                    intent.putExtra("extra_force_refresh", true);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("extra_ft_id", (long)-1);
                    intent.putExtra("extra_ft_checked", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else if(resultCode == RESULT_OK && data != null) {
                if (needStartNewAct) {
                    Intent intent = new Intent(this, AddBabyRecorder.class);
                    intent.putExtra("extra_ft_name",
                            data.getStringExtra("extra_ft_name"));
                    intent.putExtra("extra_ft_selected", true);
                    intent.putExtra("bid", babyId);
                    intent.putExtra("extra_ft_id", (long)0);
                    intent.putExtra("extra_ft_checked", checked);
                    intent.putExtra("action_type", 8);
                    startActivity(intent);
                    finish();
                } else {
                    // FirstTimeInput's own data intent already holds the name, so it is reused and
                    // extended.
                    data.putExtra("extra_ft_id", (long)0);
                    data.putExtra("extra_ft_checked", checked);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ft_list;
    }

    @Override
    public String getPageName() {
        return "FirstTimeData_List";
    }

    /**
     * Serves the header and four-cell rows from the activity's items list.
     */
    class FtListAdapter extends BaseRecyclerAdapter {
        public FtListAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);
            if(holder instanceof FtListFourItemHolder){
                FtListFourItemHolder fourItemHolder = (FtListFourItemHolder) holder;
                List<String> logTracks = fourItemHolder.getLogTrackInfoList();
                if(logTracks != null){
                    for(String logTrack : logTracks){
                        AliAnalytics.logActivityV3(FtListActivity.this.getPageName(), "View", logTrack, null);
                    }
                }
            }
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 1) {
                view = LayoutInflater.from(FtListActivity.this).inflate(R.layout.ft_list_four_item_view, parent, false);
                return new FtListFourItemHolder(view);
            } else {
                view = LayoutInflater.from(FtListActivity.this).inflate(R.layout.ft_list_title_item_view, parent, false);
                return new FtListTitleHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            if (getItemViewType(position) == 1) {
                try {
                    FtListFourItem item = (FtListFourItem) getItem(position);
                    FtListFourItemHolder itemHolder = (FtListFourItemHolder) holder;
                    itemHolder.setOnFtItemClickListener(FtListActivity.this);
                    itemHolder.setInfo(item);
                    if (item.firstItem != null && item.firstItem.fileItemList != null
                            && !item.firstItem.fileItemList.isEmpty()) {
                        itemHolder.setIconIv(0, null);
                        BTImageLoader.loadImage(FtListActivity.this, item.firstItem.fileItemList.get(0),
                                itemHolder.getTarget1());
                    }
                    if (item.secondItem != null && item.secondItem.fileItemList != null
                            && !item.secondItem.fileItemList.isEmpty()) {
                        itemHolder.setIconIv(1, null);
                        BTImageLoader.loadImage(FtListActivity.this, item.secondItem.fileItemList.get(0),
                                itemHolder.getTarget2());
                    }
                    if (item.thirdItem != null && item.thirdItem.fileItemList != null
                            && !item.thirdItem.fileItemList.isEmpty()) {
                        itemHolder.setIconIv(2, null);
                        BTImageLoader.loadImage(FtListActivity.this, item.thirdItem.fileItemList.get(0),
                                itemHolder.getTarget3());
                    }
                    if (item.forthItem != null && item.forthItem.fileItemList != null
                            && !item.forthItem.fileItemList.isEmpty()) {
                        itemHolder.setIconIv(3, null);
                        BTImageLoader.loadImage(FtListActivity.this, item.forthItem.fileItemList.get(0),
                                itemHolder.getTarget4());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                FtListTitleHolder titleHolder = (FtListTitleHolder) holder;
                titleHolder.setFtCheckedListener(FtListActivity.this);
                // The header mirrors the activity's checked flag and reports clicks back through
                // onClickCheck.
                titleHolder.setSelected(checked);
            }
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item == null ? 0 : item.itemType;
        }

        @Override
        public Object getItem(int position) {
            if (position < 0 || items == null || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public String getCacheDir() {
            return null;
        }
    }
}
