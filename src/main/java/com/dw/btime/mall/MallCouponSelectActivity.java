/*
 * Lets the user pick at most one coupon from the list cached in the mall manager's temp orders
 * result, or pick none through a list header. The incoming "id" extra stays selected only if a
 * listed coupon has that id; otherwise the selection falls back to 0, which checks the header. Row
 * clicks and the item views' own select callbacks both go through onSelect. onSelect keeps a
 * single item marked and unchecks the header, and a header click clears the coupon. Confirm
 * returns the id as "item_id" with RESULT_OK, where 0 means no coupon; back returns
 * RESULT_CANCELED.
 */
package com.dw.btime.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.dto.mall.MallCouponItem;
import com.bravero.webser.mall.api.MallOrdersRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mall.view.MallCouponItemView;
import com.dw.btime.mall.view.MallCouponUIItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class MallCouponSelectActivity extends BaseActivity implements View.OnClickListener, MallCouponItemView.OnSelectListener {
    private TitleBar titleBar;
    private View emptyView;
    private ListView listView;
    private TextView headerView;

    private List<MallCouponUIItem> couponItems;
    private CouponAdapter adapter;

    /**
     * 0 means no coupon. headerChecked shows that same state on the header row.
     */
    private long selectedCouponId = 0;
    private boolean headerChecked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        selectedCouponId = intent.getLongExtra("id", 0);

        setContentView(R.layout.mall_coupon_select);
        loadCoupons();
        initTitleBar();
        initViews();
        AliAnalytics.logMallV3(getPageName(), null, null);
    }

    /**
     * Must run before initViews, which calls couponItems.isEmpty(). For example, with incoming id
     * 7 and listed ids 3 and 5, no item is marked, the id is reset to 0 and the header ends up
     * checked. With no cached list, couponItems stays empty and the id becomes 0.
     */
    private void loadCoupons() {
        couponItems = new ArrayList<>();

        MallOrdersRes res = BTEngine.singleton().getMallMgr().getTempMallOrdersRes();
        List<MallCouponItem> mallCouponItems = null;
        if (res != null) {
            mallCouponItems = res.getCouponItems();
        }
        if (mallCouponItems == null) {
            selectedCouponId = 0;
            return;
        }

        boolean selected = false;
        for (MallCouponItem couponItem : mallCouponItems) {
            if (couponItem == null) continue;

            MallCouponUIItem item = new MallCouponUIItem(couponItem, 0, 0);
            if (item.cid == selectedCouponId) {
                item.selected = true;
                selected = true;
            } else {
                item.selected = false;
            }
            couponItems.add(item);
        }
        if (!selected) selectedCouponId = 0;
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_mall_coupon_useable);

        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                onBackPressed();
            }
        });

        // Confirm sends whatever selectedCouponId holds at the moment, including 0 when the header
        // is checked.
        titleBar.setRightTool(11);
        titleBar.setOnConfirmListener(new TitleBar.OnConfirmListener() {
            @Override
            public void onConfirm(View v) {
                Intent intent = new Intent();
                intent.putExtra("item_id", selectedCouponId);
                setResult(RESULT_OK, intent);
                MallCouponSelectActivity.this.finish();
            }
        });
    }

    private void addListHeader() {
        View headerView = getLayoutInflater().inflate(R.layout.mall_coupon_select_list_header, null);
        this.headerView = (TextView) headerView.findViewById(R.id.list_header);
        this.headerView.setOnClickListener(this);
        listView.addHeaderView(headerView);
    }

    private void initViews() {
        emptyView = findViewById(R.id.empty);
        listView = (ListView) findViewById(R.id.list);

        addListHeader();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header views. With one header, position 0 is the header
                // (handled by onClick), and position 3 maps to couponItems index 2.
                int headerViewCount = listView.getHeaderViewsCount();
                if (position <= headerViewCount - 1) return;
                if (couponItems == null) return;

                MallCouponUIItem item = couponItems.get(position - headerViewCount);
                if (item == null) return;

                onSelect(item.cid);
            }
        });
        if (couponItems.isEmpty()) {
            listView.setVisibility(View.GONE);
            setEmptyViewVisible(true, false);
        } else {
            adapter = new CouponAdapter();
            listView.setAdapter(adapter);
        }
        // An id of 0 or less means no coupon, so the header starts out checked.
        if (selectedCouponId <= 0) {
            headerChecked = true;
            updateHeaderIcon();
        }
    }

    private void setEmptyViewVisible(boolean visible, boolean otherTop) {
        BTViewUtils.setEmptyViewVisible(emptyView, this, visible, otherTop);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        listView.setAdapter(null);
        couponItems.clear();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onSelect(long cid) {
        // Selecting the id that is already selected does nothing. Otherwise the header is
        // unchecked, the old item's flag is cleared and the new item's flag is set. An id with no
        // matching item still becomes selectedCouponId.
        if (selectedCouponId == cid) return;

        if (headerChecked) {
            headerChecked = false;
            updateHeaderIcon();
        }
        if (0 != selectedCouponId) deselectCoupon(selectedCouponId);

        selectedCouponId = cid;
        selectCoupon(selectedCouponId);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void deselectCoupon(long cid) {
        MallCouponUIItem item = findCouponItem(cid);
        if (item != null) item.selected = false;
    }

    private void selectCoupon(long cid) {
        MallCouponUIItem item = findCouponItem(cid);
        if (item != null) item.selected = true;
    }

    /**
     * Linear search by cid that returns the first match, or null when the list is missing or has
     * no match.
     */
    private MallCouponUIItem findCouponItem(long cid) {
        if (couponItems == null) return null;

        for (BaseItem itemTemp : couponItems) {
            if (itemTemp == null) continue;

            MallCouponUIItem item = (MallCouponUIItem) itemTemp;
            if (item.cid == cid) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Clears any selected coupon and refreshes the rows, then checks the header. A click while
        // the header is already checked changes nothing further, so this toggle only ever sets it
        // to true.
        if (headerView == v) {
            if (0 != selectedCouponId) {
                // deselect selected coupon
                deselectCoupon(selectedCouponId);
                selectedCouponId = 0;

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            if (headerChecked) return;

            headerChecked = !headerChecked;
            updateHeaderIcon();
        }
    }

    private void updateHeaderIcon() {
        if (headerChecked) {
            headerView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mall_coupon_checked, 0, 0, 0);
        } else {
            headerView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mall_coupon_unselect, 0, 0, 0);
        }
    }

    @Override
    public String getPageName() {
        return "Mall_Select_Coupon";
    }

    /**
     * Backs the list with couponItems. A MallCouponItemView is created only when there is no view
     * to reuse, and the listener and select indicator are set only at that point; setInfo binds
     * the item on every call. A null item returns convertView unchanged.
     */
    class CouponAdapter extends BaseAdapter {
        private CouponAdapter() {}

        @Override
        public int getCount() {
            return couponItems == null ? 0 : couponItems.size();
        }

        @Override
        public Object getItem(int position) {
            return couponItems == null || couponItems.isEmpty() ? null : couponItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MallCouponUIItem item = (MallCouponUIItem) getItem(position);
            if (item == null) return convertView;

            MallCouponItemView viewCache = (MallCouponItemView) convertView;
            if (viewCache == null) {
                viewCache = new MallCouponItemView(MallCouponSelectActivity.this);
                viewCache.setOnSelectListener(MallCouponSelectActivity.this);
                viewCache.setSelectViewVisible(true);
            }
            viewCache.setInfo(item);
            return viewCache;
        }
    }
}
