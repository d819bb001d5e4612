/*
 * Shows a read-only list of full-reduction rebate entries passed in through the launching Intent,
 * framed by a divider row at the top and a total row at the bottom. onCreate parses the JSON extra
 * into model items. setItems turns them into the shared items list, which the inner RebateAdapter
 * reads directly and uses to pick one of three row views by type. The scroll listener and onResume
 * both feed handleScroll. It keeps the last first-visible index, visible end and top offset
 * between calls so it can tell the scroll direction and send a View analytics event for each
 * rebate row as it comes into sight.
 */
package com.dw.btime.mall;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.dto.mall.MallFullRebateItem;
import com.dw.btime.dto.mall.MallFullRebateModel;
import com.dw.btime.mall.view.MallFullRebateModelItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.Common;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MallFullRebateActivity extends BaseActivity implements AbsListView.OnScrollListener{
    private TitleBar titleBar;
    private ListView listView;
    private RebateAdapter adapter;
    private View progressView;
    private View emptyView;
    /**
     * Rows backing the adapter: null until setItems gets a non-null list, then a divider, the
     * rebate rows and the sum row, in that order.
     */
    private List<Common.Item> items = null;
    /**
     * When true, the next handleScroll call that has visible children logs every visible row at
     * once instead of only the row entering; onResume sets it again.
     */
    private boolean firstScroll = true;
    /**
     * lastFirstVisible, lastVisibleEnd and lastTop remember the previous scroll call so
     * handleScroll can detect direction and skip calls where the edge row did not change.
     */
    private int lastFirstVisible = 0;
    private int lastVisibleEnd = 0;
    private int lastTop = 0;
    private boolean scrollUp = false;
    /**
     * Total passed in the Intent, already divided by 100; 0 means none was passed, and the total
     * is then summed from the rows.
     */
    private float rebate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<MallFullRebateItem> modelItems = null;
        String json = getIntent().getStringExtra("mall_rebate_item_list");
        // The long extra is divided by 100, e.g. 1550 becomes 15.5; a missing extra gives 0.
        rebate = getIntent().getLongExtra("mall_rebate", 0) / 100f;
        if (!TextUtils.isEmpty(json)) {
            Gson gson = GsonUtil.createGson();
            try {
                // Malformed JSON is caught and printed, leaving modelItems null, which setItems
                // shows as the empty state.
                modelItems = gson.fromJson(json,
                        new TypeToken<List<MallFullRebateItem>>() {
                        }.getType());
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        setContentView(R.layout.list);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_mall_reduce_with_full_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                exit();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(listView);
            }
        });
        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        
        listView = (ListView)findViewById(R.id.list);

        // A transparent selector and a zero-height divider mean rows draw no press highlight and
        // no separator lines.
        listView.setSelector(new ColorDrawable(0));
        listView.setDivider(new ColorDrawable(0));
        listView.setDividerHeight(0);
        listView.setOnScrollListener(this);
        
        // The spinner is hidden again at the end of setItems in this same call, since the data is
        // already in the Intent.
        showProgress(1);
        setItems(modelItems);
    }

    private void exit(){
        finish();
    }

    /**
     * Rebuilds the rows from the parsed entries, then creates or refreshes the adapter and
     * switches between the list and the empty view.
     */
    private void setItems(List<MallFullRebateItem> items){
        if (items != null) {
            // Reuses the existing list, because the adapter reads this field directly and sees the
            // new content after notifyDataSetChanged.
            if (this.items != null) {
                this.items.clear();
            } else {
                this.items = new ArrayList<Common.Item>();
            }

            for(int i = 0; i < items.size(); i++){
                MallFullRebateItem itemTmp = items.get(i);
                // Null entries are skipped so they never become rows.
                if(itemTmp != null){
                    MallFullRebateModel model = itemTmp.getModel();
                    MallFullRebateModelItem modelItem = new MallFullRebateModelItem(RebateAdapter.TYPE_SINGLE_REBATE_ITEM, model);
                    this.items.add(modelItem);
                }
            }

            // Divider and sum rows are added only when at least one rebate row exists, so an input
            // of only nulls stays empty.
            if(this.items.size() > 0){
                this.items.add(0, new Common.Item(RebateAdapter.TYPE_DIVIDER_ITEM));
                RebateSumItem sumItem = new RebateSumItem(RebateAdapter.TYPE_SUM_ITEM);
                // sumFee runs before the sum row is appended and counts only rebate rows, e.g.
                // fees 500 and 300 give 800, stored as 8.0.
                sumItem.amount = rebate > 0 ? rebate : sumFee() / 100;
                this.items.add(sumItem);
            }
        }
        if (adapter == null) {
            adapter = new RebateAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // A null input on the first call leaves items null, which also counts as empty.
        if (this.items == null || this.items.isEmpty()) {
            showEmpty(true, false);
        } else {
            showEmpty(false, false);
        }
        showProgress(0);
    }

    /**
     * Status 1 shows the spinner, 2 and 3 leave it as it is, and any other value hides it.
     */
    private void showProgress(int status) {
        if (status == 1) {
            progressView.setVisibility(View.VISIBLE);
        } else if (status == 3 || status == 2){

        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    private void showEmpty(boolean isShow, boolean showFail) {
        BTViewUtils.setEmptyViewVisible(emptyView, this, isShow, showFail);
    }

    /**
     * Adds the fee of every rebate row; divider and sum rows are filtered out by type before the
     * cast. Returns 0 when items is null.
     */
    private float sumFee(){
        float sum = 0;
        if(items != null){
            for(int i = 0; i < items.size(); i++){
                Common.Item item = items.get(i);
                if(item != null && item.type == RebateAdapter.TYPE_SINGLE_REBATE_ITEM){
                    sum += ((MallFullRebateModelItem)item).fee;
                }
            }
        }
        return sum;
    }

    @Override
    public String getPageName() {
        return "Mall_Full_Rebate";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
        if(items != null){
            items.clear();
            items = null;
        }
        adapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listView != null) {
            // Resetting firstScroll makes handleScroll log every row visible on return, so rows
            // count as viewed again each time the page comes back.
            firstScroll = true;
            handleScroll(listView, listView.getFirstVisiblePosition(),
                    listView.getChildCount());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        handleScroll(absListView, firstVisibleItem, visibleItemCount);
    }

    /**
     * The first call that has visible children logs them all. Later calls log only the row that
     * newly appears at the edge the user scrolls toward, with header views subtracted from list
     * positions.
     */
    private void handleScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount){
        if (firstScroll) {
            // Before layout there are no children; returning here keeps firstScroll set so the
            // first real pass still logs.
            if (visibleItemCount <= 0) return;
            else {
                firstScroll = false;
                int headerCount = getHeaderCount();
                for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                    if (i < headerCount) {
                        onEmptyScroll();
                    } else {
                        logItemAt(i - headerCount);
                    }
                }
            }
        } else {
            View topChild = absListView.getChildAt(0);
            int top = topChild == null? 0: topChild.getTop();
            // With the same first row, direction comes from its top offset: a larger top means
            // content moved down, so the user scrolls up. Equal tops keep the previous direction.
            if (firstVisibleItem == lastFirstVisible) {
                if (top > lastTop) {
                    //up
                    scrollUp = true;
                } else if (top < lastTop) {
                    //down
                    scrollUp = false;
                }
            } else {
                if (firstVisibleItem < lastFirstVisible) {
                    //up
                    scrollUp = true;
                } else {
                    //down
                    scrollUp = false;
                }
            }
            int headerCount = getHeaderCount();
            if (scrollUp) {
                // Upward: log only when a new row became the first visible one.
                if (firstVisibleItem == lastFirstVisible) {
                } else {
                    if (firstVisibleItem < headerCount) {
                        onEmptyScroll();
                    } else {
                        logItemAt(firstVisibleItem - headerCount);
                    }
                }
            } else {
                // Downward: log the last visible row when it changed, e.g. first 2, count 5 and no
                // headers give end 7, so position 6 is logged.
                int visibleEnd = firstVisibleItem + visibleItemCount;
                if (visibleEnd == lastVisibleEnd) {
                } else {
                    logItemAt(visibleEnd - headerCount - 1);
                }
            }
            lastTop = top;
        }
        // Stored in both branches, so the first full pass becomes the baseline for later direction
        // checks.
        lastFirstVisible = firstVisibleItem;
        lastVisibleEnd = lastFirstVisible + visibleItemCount;
    }

    private int getHeaderCount() {
        return listView != null && listView.getHeaderViewsCount() > 0 ? listView.getHeaderViewsCount() :  0;
    }

    private void logItemAt(int position) {
        // Out-of-range positions and non-rebate rows are ignored, so divider and sum rows never
        // produce events.
        if (items != null && position >= 0 && position < items.size()) {
            Common.Item item = items.get(position);
            if (item != null && item.type == RebateAdapter.TYPE_SINGLE_REBATE_ITEM) {
                logTrack(true, ((MallFullRebateModelItem) item).logTrackInfo);
            }
        }
    }

    private  void onEmptyScroll() {
    }

    /**
     * Sends the row's track info under this page's name as a View or Click event.
     */
    private void logTrack(boolean isView, String trackInfo) {
        AliAnalytics.logMallV3(getPageName(), isView ? "View" : "Click",
                trackInfo);
    }

    class RebateSumView extends RelativeLayout{
        private TextView sumText;

        public RebateSumView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.mall_reduce_list_sum_item, this, true);
            sumText = (TextView) findViewById(R.id.tv_reduce_sum);
        }

        /**
         * Shows the amount with two decimals inside the string resource, e.g. 8.0 becomes 8.00; a
         * non-positive amount clears the text.
         */
        public void bindSum(RebateSumItem sumItem){
            if(sumItem != null){
                if(sumItem.amount > 0){
                    sumText.setText(getResources().getString(R.string.str_mall_reduce_text, String.format("%.2f", sumItem.amount)));
                }else{
                    sumText.setText("");
                }

            }
        }

    }

    class RebateItemView extends RelativeLayout{
        private TextView titleText;
        private TextView tagText;
        private TextView stateText;

        public RebateItemView(Context context) {
            super(context);

            View view = LayoutInflater.from(context).inflate(R.layout.mall_reduce_list_single_item, this, true);
            titleText = (TextView) view.findViewById(R.id.tv_reduce_text);
            stateText = (TextView) view.findViewById(R.id.tv_reduce_state);
            tagText = (TextView) view.findViewById(R.id.tv_reduce_with_full);
        }

        /**
         * Empty fields clear the text or hide the tag, so a recycled view does not keep an earlier
         * row's values.
         */
        public void bind(MallFullRebateModelItem item){
            if(item != null){
                if(!TextUtils.isEmpty(item.tag)) {
                    tagText.setText(item.tag);
                    tagText.setVisibility(VISIBLE);
                }else{
                    tagText.setVisibility(GONE);
                }
                if(!TextUtils.isEmpty(item.title)){
                    titleText.setText(item.title);
                }else{
                    titleText.setText("");
                }
                if(!TextUtils.isEmpty(item.des)){
                    stateText.setText(item.des);
                }else{
                    stateText.setText("");
                }

            }
        }
    }

    /**
     * Sum row; setItems fills amount before adding it.
     */
    class RebateSumItem extends Common.Item{
        public float amount;
        public RebateSumItem(int type){
            super(type);
        }
    }

    class RebateAdapter extends BaseAdapter{

        /**
         * View types must stay within 0 to getViewTypeCount()-1, because ListView indexes its
         * recycled views by type.
         */
        public static final int TYPE_SINGLE_REBATE_ITEM = 1;
        public static final int TYPE_DIVIDER_ITEM = 2;
        public static final int TYPE_SUM_ITEM = 0;

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            if (items == null || i < 0 || i >= items.size())
                return null;
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int i) {
            // The cast needs i in range, or getItem returns null; ListView asks only for positions
            // below getCount.
            return ((Common.Item)getItem(i)).type;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Common.Item item = (Common.Item) getItem(i);
            if (item == null) return null;

            // A new view is built only when ListView has none to recycle; a recycled view comes
            // from the same type, so the casts below match.
            if(view == null){
                if(item.type == TYPE_SINGLE_REBATE_ITEM){
                    view = new RebateItemView(MallFullRebateActivity.this);
                }else if(item.type == TYPE_SUM_ITEM){
                    view = new RebateSumView(MallFullRebateActivity.this);
                } else if(item.type == TYPE_DIVIDER_ITEM){
                    view = LayoutInflater.from(MallFullRebateActivity.this).inflate(R.layout.mall_reduce_list_divider, viewGroup, false);
                } else{
                    view = null;
                }
            }

            if(item.type == TYPE_SINGLE_REBATE_ITEM){
                MallFullRebateModelItem modelItem = (MallFullRebateModelItem)item;
                // Binding failures are printed rather than thrown, leaving the row as it was.
                try{
                    ((RebateItemView)view).bind(modelItem);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }else if(item.type == TYPE_SUM_ITEM){
                RebateSumItem sumItem = (RebateSumItem)item;
                try{
                    ((RebateSumView)view).bindSum(sumItem);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if(item.type == TYPE_DIVIDER_ITEM){

            }

            return view;
        }
    }

}
