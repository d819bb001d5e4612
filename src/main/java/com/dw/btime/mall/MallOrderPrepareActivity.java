/*
 * Shows a confirmation list for the order groups left in the mall manager's temporary storage, and
 * lets the user submit one group at a time. onCreate reads that response once and finishes at once
 * if it is null. Otherwise showOrderGroups flattens it into list rows, tagging every row with its
 * group index plus 100. submitOrder places the chosen group's orders back in the manager's
 * temporary storage and opens the confirm screen with that tag; a RESULT_OK reply carrying the tag
 * makes removeGroupRows drop that group's rows. When no row but separators remains, or the user
 * backs out, exitWithResult closes the screen and reports RESULT_OK only if some group was
 * removed.
 */
package com.dw.btime.mall;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.mall.MallFullRebateData;
import com.dw.btime.dto.mall.MallFullRebateItem;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallOrderGroup;
import com.dw.btime.dto.mall.MallOrderGroupRes;
import com.bravero.webser.mall.api.MallOrderList;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mall.view.MallGoodItem;
import com.dw.btime.mall.view.MallOrderCommonItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.Common;

import java.util.ArrayList;
import java.util.List;

public class MallOrderPrepareActivity extends MallOrderDetailBaseActivity {

    /**
     * Taken from the mall manager in onCreate and not replaced afterwards. showOrderGroups, the
     * rebate lookups and submitOrder all index its group list with the index recovered from a row
     * tag, so a tag points at the right group only while this list keeps its order.
     */
    private MallOrderGroupRes           orderGroupRes;

    /**
     * Set once removeGroupRows actually removes a row; exitWithResult reads it to decide whether
     * the caller gets RESULT_OK.
     */
    private boolean                      dataChanged   = false;
    /**
     * Set by a back key-down in this activity and cleared when onKeyUp consumes it, so a back
     * key-up whose press was not seen here does not close the screen.
     */
    private boolean backPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager's temporary group response is the only input, so without it the activity
        // finishes before any layout is set.
        orderGroupRes = BTEngine.singleton().getMallMgr().getTempGroupOrdersRes();
        if (orderGroupRes == null) {
            finish();
            return;
        }
        setContentView(R.layout.list);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        setTitleBarTitle(R.string.str_mall_order_detail_order_confirm);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                // Title-bar back uses the same exit path as the hardware back key, so the result
                // code is set the same way for both.
                exitWithResult();
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        mListView = (ListView) findViewById(R.id.list);
        // The colour value has zero alpha, so the selector is fully transparent and tapped rows
        // show no highlight.
        mListView.setSelector(new ColorDrawable(0xffffff));
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true,
                this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(parent, view, position, id);
            }
        });
        setState(0, false, false);
        // The list is already filled at this point, so an exception caught from the loop below
        // does not change what is shown.
        showOrderGroups(orderGroupRes);
        // Logs one Open_Prepare_Order event per non-null order with that order's track info,
        // skipping null groups, groups without orders and null orders, and gathers order ids and
        // each order's goods ids into local lists.
        try {
            List<MallOrderGroup> groupList = orderGroupRes.getGroups();
            ArrayList<Long> orderIdList = new ArrayList<>();
            ArrayList<ArrayList<Long>> goodsIdList = new ArrayList<>();
            for (MallOrderGroup orderGroup : groupList) {
                if (orderGroup == null || orderGroup.getOrders() == null || orderGroup.getOrders().isEmpty()) {
                    continue;
                }
                for (MallOrder order : orderGroup.getOrders()) {

                    if (order == null) {
                        continue;
                    }
                    AliAnalytics.logMallV3(getPageName(), "Open_Prepare_Order", order.getLogTrackInfo());
                    if (order.getOid() != null) {
                        orderIdList.add(order.getOid());
                    }

                    // A goods id list is added for every non-null order, even one without goods,
                    // so goodsIdList gets one entry per logged order while orderIdList skips
                    // orders whose oid is null.
                    ArrayList<Long> goodsList = new ArrayList<>();
                    List<MallGoods> goodsBrief = order.getGoodsList();
                    if (goodsBrief != null && !goodsBrief.isEmpty()) {
                        for (MallGoods goods : goodsBrief) {
                            if (goods == null) {
                                continue;
                            }
                            if (goods.getGid() != null) {
                                goodsList.add(goods.getGid());
                            }
                        }
                    }
                    goodsIdList.add(goodsList);
                }
            }
        } catch (Exception e) {
            // The exception is only printed; the activity stays open with the rows built above.
            e.printStackTrace();
        }
    }

    /**
     * Builds rows in display order: for each order, a seller row (type 0) if it has a seller, one
     * type 1 row per non-null goods and a type 7 summary row; then per non-null group an operation
     * row (type 15) and a separator (type 14). One group with two orders holding three goods and
     * one goods, both with sellers, gives 5 + 3 + 2 = 10 rows.
     */
    private void showOrderGroups(MallOrderGroupRes groups) {
        List<MallOrderGroup> groupList = groups.getGroups();
        List<Common.Item> itemList = new ArrayList<>();
        if (groupList != null && !groupList.isEmpty()) {
            for (int i = 0; i < groupList.size(); i++) {
                MallOrderGroup group = groupList.get(i);
                if (group == null) {
                    continue;
                }
                List<MallOrder> orderList = group.getOrders();
                if (orderList != null && !orderList.isEmpty()) {
                    for (int realPos = 0; realPos < orderList.size(); realPos++) {
                        MallOrder order = orderList.get(realPos);
                        if (order == null)
                            continue;
                        // Missing numeric fields fall back to zero so a summary row is built for
                        // every non-null order; goods rows of an order without an id get oid 0.
                        long oid = order.getOid() != null ? order.getOid() : 0L;
                        int num = order.getNum() != null ? order.getNum() : 0;
                        long postFee = order.getPostFee() != null ? order.getPostFee() : 0L;
                        long amount = order.getAmount() != null ? order.getAmount() : 0L;
                        String remark = order.getRemark();

                        if (order.getSeller() != null) {
                            MallOrderCommonItem orderCommonItem = new MallOrderCommonItem(order, 0);
                            orderCommonItem.position = toGroupTag(i);
                            itemList.add(orderCommonItem);
                        }
                        long goodsDeals = order.getGoodsDeals() != null ? order.getGoodsDeals() : 0L;
                        List<MallGoods> goodsBrief = order.getGoodsList();
                        if (goodsBrief != null) {
                            for (int j = 0; j < goodsBrief.size(); j++) {
                                MallGoods goods = goodsBrief.get(j);
                                if (goods == null) {
                                    continue;
                                }
                                MallGoodItem goodItem = new MallGoodItem(goods, oid, 1);
                                goodItem.isExpanded = true;
                                goodItem.position = toGroupTag(i);
                                // Only the last goods row of an order drops its bottom-line
                                // margin; with three goods, rows 0 and 1 keep it and row 2 does
                                // not.
                                if (j == (goodsBrief.size() - 1)) {
                                    goodItem.needBottomLineMargin = false;
                                } else {
                                    goodItem.needBottomLineMargin = true;
                                }
                                itemList.add(goodItem);
                            }
                        }

                        MallOrderGoodInfoItem orderGoodInfoItem = new MallOrderGoodInfoItem(goodsDeals, postFee, num, amount, remark, 7);
                        orderGoodInfoItem.position = toGroupTag(i);
                        itemList.add(orderGoodInfoItem);
                    }
                }
                // Every non-null group ends with an operation row and a separator, even when it
                // has no orders. Both carry the group tag so removeGroupRows can remove them.
                MallOrderOperItem itemOper = new MallOrderOperItem(group, toGroupTag(i), 15);
                itemList.add(itemOper);
                Common.Item item = new Common.Item(14);
                item.id = toGroupTag(i);
                itemList.add(item);
            }
        }
        // The new list replaces mItems outright; the adapter is created on the first call and only
        // notified on later ones.
        mItems = itemList;
        if (mAdapter == null) {
            mAdapter = new OrderDetailAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // The empty view shows when no rows were built, which happens when the group list is null,
        // empty or holds only null groups.
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false);
        } else {
            setEmptyVisible(true, false);
        }
    }

    /**
     * Returns true when every non-null row is a separator, and also when mItems is null or empty.
     * Each non-null group adds an operation row, so any group still listed keeps this false.
     */
    private boolean hasNoGroupLeft() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                Common.Item item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.type != 14) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * type is a group tag, the index plus 100. The walk goes from the end so removing a row does
     * not shift rows not yet visited, and each row type is matched on the field that holds its
     * tag. A tag no row carries, such as -1 from a result without an id, removes nothing and
     * leaves dataChanged false.
     */
    private void removeGroupRows(int type) {
        boolean isChanged = false;
        if (mItems != null) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                Common.Item item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.type == 0) {
                    MallOrderCommonItem shopItem = (MallOrderCommonItem) item;
                    if (shopItem != null && shopItem.position == type) {
                        mItems.remove(i);
                        isChanged = true;
                    }
                } else if (item.type == 1) {
                    MallGoodItem goodItem = (MallGoodItem) item;
                    if (goodItem != null && goodItem.position == type) {
                        mItems.remove(i);
                        isChanged = true;
                    }
                } else if (item.type == 7) {
                    MallOrderGoodInfoItem goodInfoItem = (MallOrderGoodInfoItem) item;
                    if (goodInfoItem != null && goodInfoItem.position == type) {
                        mItems.remove(i);
                        isChanged = true;
                    }
                } else if (item.type == 15) {
                    MallOrderOperItem operItem = (MallOrderOperItem) item;
                    if (operItem != null && operItem.pos == type) {
                        mItems.remove(i);
                        isChanged = true;
                    }
                } else if (item.type == 11 || item.type == 14) {
                    if (item != null && item.id == type) {
                        mItems.remove(i);
                        isChanged = true;
                    }
                }

            }
        }
        // Removing the last group closes the screen with RESULT_OK; otherwise only the list is
        // refreshed.
        if (isChanged) {
            dataChanged = true;
            if (hasNoGroupLeft()) {
                exitWithResult();
            } else {
                notifyDataChanged();
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
    }

    @Override
    protected MallFullRebateData getMallFullRebateData(int type) {
        // Positive types are treated as group tags and answered from this screen's groups, so 101
        // returns group 1's rebate data; a tag whose index is outside the list or hits a null
        // group gives null instead of falling back to the base class. Zero and negative types go
        // to the base class.
        if (type > 0) {
            int status = toGroupIndex(type);
            if (status >= 0 && orderGroupRes != null) {
                List<MallOrderGroup> orderGroupList = orderGroupRes.getGroups();
                if (orderGroupList != null && status < orderGroupList.size()) {
                    MallOrderGroup orderGroup = orderGroupList.get(status);
                    if (orderGroup != null) {
                        return orderGroup.getRebateData();
                    }
                }
            }
            return null;
        }
        return super.getMallFullRebateData(type);
    }

    @Override
    protected List<MallFullRebateItem> getMallFullRebateItems(int type) {
        // Same lookup as getMallFullRebateData, returning the matching group's rebate items
        // instead.
        if (type > 0) {
            int status = toGroupIndex(type);
            if (status >= 0 && orderGroupRes != null) {
                List<MallOrderGroup> orderGroupList = orderGroupRes.getGroups();
                if (orderGroupList != null && status < orderGroupList.size()) {
                    MallOrderGroup orderGroup = orderGroupList.get(status);
                    if (orderGroup != null) {
                        return orderGroup.getRebateItems();
                    }
                }
            }
            return null;
        }
        return super.getMallFullRebateItems(type);
    }

    @Override
    protected void submitOrder(int type) {
        // type is the group tag of the tapped operation row. A bad index, a null group or a group
        // without orders opens nothing. The orders travel through the manager's temporary storage,
        // and the tag goes out as "id" so the confirm screen can send it back; request code 101 is
        // the one onActivityResult checks.
        int status = toGroupIndex(type);
        if (status >= 0 && orderGroupRes != null) {
            List<MallOrderGroup> orderGroupList = orderGroupRes.getGroups();
            if (orderGroupList != null && status < orderGroupList.size()) {
                MallOrderGroup orderGroup = orderGroupList.get(status);
                if (orderGroup != null) {
                    List<MallOrder> orderList = orderGroup.getOrders();
                    if (orderList != null && !orderList.isEmpty()) {
                        MallOrderList mallOrderList = new MallOrderList();
                        mallOrderList.setList((ArrayList<MallOrder>) orderList);
                        Intent intent = new Intent(this, MallOrderConfirmActivity.class);
                        BTEngine.singleton().getMallMgr().setTempMallOrderList(mallOrderList);
                        intent.putExtra("from_prepare_order", true);
                        intent.putExtra("id", type);
                        startActivityForResult(intent, 101);
                    }
                }
            }
        }
    }

    private void exitWithResult() {
        // When nothing was removed no result is set, so the caller gets the Activity default,
        // RESULT_CANCELED.
        if (dataChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns false for every key, so this method never consumes a key event; only a back
        // key-up following a back key-down seen by onKeyDown closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backPressed) return false;
            backPressed = false;
            exitWithResult();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backPressed = true;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 101 that carries data removes rows; a missing "id"
        // reads as -1, which matches no tag.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 101) {
            if (data != null) {
                int type = data.getIntExtra("id", -1);
                clearPageViewCache();
                removeGroupRows(type);
            }
        }
    }

    /**
     * Each row is tagged with its group index plus 100, so group 0 gets 100 and group 2 gets 102.
     * The tag travels through submitOrder and back in the result, and toGroupIndex turns
     * it back into the index.
     */
    private int toGroupTag(int type) {
        return type + 100;
    }

    /**
     * Reverses toGroupTag, so 102 gives group index 2. Tags below 100 give a negative
     * index, which every caller rejects.
     */
    private int toGroupIndex(int status) {
        return status - 100;
    }

    @Override
    public String getPageName() {
        // Used as the page argument of the Open_Prepare_Order events logged in onCreate.
        return "Mall_Prepare_Order";
    }

    @Override
    protected boolean isPrepare() {
        return true;
    }
}
