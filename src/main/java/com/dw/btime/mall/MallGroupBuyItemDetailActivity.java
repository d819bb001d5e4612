/*
 * Shows the detail of a group-buy sale item, building on the shared mommy-buy detail base.
 * onCreate reads the item id from the intent, builds the views and the handler, and requests the
 * item detail. Receivers in the unnamed package hand back the item data and the buyer records
 * through the static accessors. applyItemData works out the sale and sec-kill state, then fills
 * the list. currentMode switches the list between the item detail (0) and the buyer records (1).
 * The records are requested once and kept in buyerRecords and buyerUsers for later switches.
 */
package com.dw.btime.mall;

import android.os.Bundle;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bravero.webser.mall.api.MallItemBuyerRecord;
import com.bravero.webser.mall.api.MallItemData;
import com.dw.btime.dto.mall.MallSeckillData;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mall.view.MallBuyerRecordItem;
import com.dw.btime.mall.view.MallGroupBaseInfoView.OnBaseInfoClickListener;
import com.dw.btime.mall.view.MallMultBottomBar;
import com.dw.btime.view.Common.Item;

import java.util.ArrayList;
import java.util.List;

import unnamed.BackClickListener;
import unnamed.BuyerRecordReceiver;
import unnamed.DetailHandler;
import unnamed.SaleItemDetailReceiver;

public class MallGroupBuyItemDetailActivity extends MallMommyBuyItemDetailBaseActivity
        implements OnBaseInfoClickListener {

    /**
     * 0 shows the detail and image items; 1 shows the buyer record items.
     */
    private int currentMode = 0;
    /**
     * Cache of buyer records and users; both stay null until BuyerRecordReceiver stores them, and
     * onRecord requests them again while either one is empty.
     */
    private List<MallItemBuyerRecord> buyerRecords = null;
    private List<UserData> buyerUsers = null;

    // accessors used by the helper classes in the unnamed package
    public static String getErrorInfoFor(MallGroupBuyItemDetailActivity activity, Message message) {
        return activity.getErrorInfo(message);
    }

    public static void setBuyerRecords(MallGroupBuyItemDetailActivity activity, List<MallItemBuyerRecord> records) {
        activity.buyerRecords = records;
    }

    public static List<MallItemBuyerRecord> getBuyerRecords(MallGroupBuyItemDetailActivity activity) {
        return activity.buyerRecords;
    }

    public static void setBuyerUsers(MallGroupBuyItemDetailActivity activity, List<UserData> users) {
        activity.buyerUsers = users;
    }

    public static List<UserData> getBuyerUsers(MallGroupBuyItemDetailActivity activity) {
        return activity.buyerUsers;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0 when the extra is missing.
        mNumId = getIntent().getLongExtra("mall_numiid", 0L);
        setContentView(2130903297);

        mItems = new ArrayList<Item>();
        initJieSuanBar();
        initTitleBar();
        initListView();
        initBottomBar();
        initSkuHolder();
        initHandler();
        mLastGetDetailRequestId = requestItemDetail(mNumId, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both caches are emptied and dropped, so nothing held in them outlives the screen.
        if(buyerRecords != null){
            buyerRecords.clear();
            buyerRecords = null;
        }
        if(buyerUsers != null){
            buyerUsers.clear();
            buyerUsers = null;
        }
    }

    @Override
    protected boolean isGroupBuy(){
        // Tells the base class that this screen shows a group-buy item.
        return true;
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.layout_title);
        mTitleBar.setTitle(2131363466);
        MallUtils.updateTitleBar(this, mTitleBar);
        TextView backView = (TextView) mTitleBar.setLeftTool(1);
        MallUtils.updateTitleBarLeft(backView);
        mTitleBar.setOnBackListener(new BackClickListener(this));
    }

    private void initBottomBar(){
        mMallMultBottomBar = (MallMultBottomBar) findViewById(R.id.mult_bottom_bar);
        mMallMultBottomBar.setOnMultBottomBarClickListener(this);
        mEmpty = findViewById(R.id.empty_view);
        mProgress = findViewById(R.id.progress);
        mSoldStateTv = (TextView) findViewById(R.id.mall_grp_buy_sold_state);
    }

    public static void applySecKillStateFor(MallGroupBuyItemDetailActivity activity, boolean notInUpload,
            SecKillState secKillState) {
        activity.applySecKillState(notInUpload, secKillState);
    }

    /**
     * Buying is allowed only when the sec-kill has neither not started nor ended, and mSaleState
     * is not 3; in that case the sale tip is cleared. The item state and the SKU OK button are
     * both enabled only when notInUpload and canBuyNow are both true. Example: PROCESSING with
     * mSaleState 1 and notInUpload true enables both, while mSaleState 3 disables both.
     */
    private void applySecKillState(boolean notInUpload, SecKillState secKillState){
        boolean canBuyNow = true;
        if(secKillState == SecKillState.NOT_START ||
                secKillState == SecKillState.END) {
            canBuyNow = false;
        }else{
            if(mSaleState != 3) {
                canBuyNow = true;
                updateSaleTip("");
            }else{
                canBuyNow = false;
            }
        }
        updateItemState(notInUpload && canBuyNow);
        mSkuViewHolder.setSkuOkBtnEnabled(!notInUpload || !canBuyNow ? false : true);
    }

    public static void finishWithResultFor(MallGroupBuyItemDetailActivity activity) {
        activity.finishWithResult();
    }

    private void finishWithResult() {
        // RESULT_OK is set only when the like state differs from the value captured in
        // applyItemData.
        if (mOriIsLiked != mIsLiked) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // When the SKU panel is open, Back only closes the panel.
        if(mSkuViewHolder.skuVisual()){
            mSkuViewHolder.toggleVisual(false);
        }else{
            finishWithResult();
        }
    }

    private void initHandler(){
        mHandler = new DetailHandler(this);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/mall/v4/saleItem/detail/get", new SaleItemDetailReceiver(this));
        registerMessageReceiver("/mall/item/buyer/record/get", new BuyerRecordReceiver(this));
    }

    public static void renderBuyerRecordsFor(MallGroupBuyItemDetailActivity activity,
            List<MallItemBuyerRecord> records, List<UserData> users) {
        activity.renderBuyerRecords(records, users);
    }

    /**
     * With no items the empty view is shown. With no records the base-info empty view is shown.
     * Otherwise at most 100 records are inserted in order, right after the first item of type 2
     * (or at index 1 if there is none). Records that are null or have no uid are skipped.
     */
    private void renderBuyerRecords(List<MallItemBuyerRecord> buyerRecords, List<UserData> buyerUsers){
        if(mItems == null || mItems.isEmpty()){
            showEmpty();
        }else{
            if(buyerRecords == null || buyerRecords.isEmpty()){
                setBaseInfoEmptyVisible(true);
            }else{
                // records go right after the base info item
                int insertIndex = 1;
                if(mItems != null){
                    for(int i = 0; i < mItems.size(); ++i){
                        Item item = mItems.get(i);
                        if(item != null && item.type == 2){
                            insertIndex = i + 1;
                            break;
                        }
                    }
                }
                // Exactly 100 records already counts as having more. Example: with 120 records,
                // 100 are inserted and one type-9 item is appended at the end of the list.
                boolean hasMore = buyerRecords.size() >= 100 ? true : false;
                int count = Math.min(100, buyerRecords.size());
                for(int i = 0; i < count; ++i){
                    MallItemBuyerRecord buyerRecord = buyerRecords.get(i);
                    if(buyerRecord == null || buyerRecord.getUid() == null){
                        continue;
                    }
                    UserData userData = findUserByUid(buyerUsers, buyerRecord.getUid());
                    MallBuyerRecordItem buyerRecordItem = new MallBuyerRecordItem(buyerRecord, userData, 7);
                    mItems.add(insertIndex++, buyerRecordItem);
                }
                if(hasMore && mItems.size() > 0){
                    mItems.add(new Item(9));
                }
                setBaseInfoEmptyVisible(false);
            }
            // Image loading is stopped before the adapter is created or notified.
            stopImageLoad();
            if (mAdapter == null) {
                mAdapter = new MallMommyBuyItemDetailBaseActivity.ItemDetailAdapter(this, this);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Linear search by uid; when nothing matches it returns null, and the record item is still
     * built with a null user.
     */
    private UserData findUserByUid(List<UserData> users, long uid){
        if(users != null){
            for(int i = 0; i < users.size(); ++i){
                UserData userData = users.get(i);
                if(userData != null && userData.getUID() != null && userData.getUID() == uid){
                    return userData;
                }
            }
        }
        return null;
    }

    public static void applyItemDataFor(MallGroupBuyItemDetailActivity activity, MallItemData data) {
        activity.applyItemData(data);
    }

    /**
     * mSaleState takes the server value, but it is forced to 3 when the sale state is missing,
     * when the quantity is missing, or when the quantity is 0 or less. Example: sale state 1 with
     * quantity 0 gives 3.
     */
    private void applyItemData(MallItemData data) {
        mItemData = data;
        Integer tmp = mItemData.getSaleState();

        if (tmp != null) {
            mSaleState = tmp;
            tmp = mItemData.getQuantity();
            if (tmp != null) {
                if (tmp <= 0) {
                    mSaleState = 3;
                }
            } else {
                mSaleState = 3;
            }
        } else {
            mSaleState = 3;
        }

        mSaleTip = mItemData.getSaleTip();
        updateHeadBanner(data.getItemImgs());

        updateBaseInfo(data);
        updateDetailInfo();
        updateImage();

        mIsLiked = mItemData.getIsLiked();
        // Snapshot of the like state, compared against mIsLiked by finishWithResult.
        mOriIsLiked = mIsLiked;

        updateCollectView(mIsLiked);

        mSkuViewHolder.init();
        updateDetailType();

        // For a sec-kill item, a positive countdown to the start means NOT_START; otherwise a
        // countdown to the end of 0 or less means END, and anything else means PROCESSING. Only
        // PROCESSING passes notInUpload as true. Other items keep the current mSecKillState.
        if(isSecKill()) {
            MallSeckillData secKill = mItemData.getSecData();
            long downCount = getDownCount(secKill.getSeckillStart());
            if (downCount > 0) {
                mSecKillState = SecKillState.NOT_START;
                applySecKillState(false, mSecKillState);
            } else {
                downCount = getDownCount(secKill.getSeckillEnd());
                if(downCount <= 0){
                    mSecKillState = SecKillState.END;
                    applySecKillState(false, mSecKillState);
                } else{
                    mSecKillState = SecKillState.PROCESSING;
                    applySecKillState(true, mSecKillState);
                }
            }
        }else{
            applySecKillState(true, mSecKillState);
        }

        // Runs after applySecKillState, which may have cleared the tip, so the tip from the server
        // is shown again.
        updateSaleTip(mSaleTip);

        stopImageLoad();
        if (mAdapter == null) {
            mAdapter = new MallMommyBuyItemDetailBaseActivity.ItemDetailAdapter(this, this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onGroupDetail() {
        // Returns true only when switching back from records: the record (7) and type-9 items are
        // removed and the detail and image items are rebuilt.
        if(currentMode != 0){
            currentMode = 0;
            setBaseInfoEmptyVisible(false);
            removeItemByType(7);
            removeItemByType(9);
            updateDetailInfo();
            updateImage();
            if(mAdapter != null){
                mAdapter.notifyDataSetChanged();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onRecord() {
        // Returns false when records are already shown. Otherwise the detail-related item types 3,
        // 6 and 9 are removed, and the records are either requested or drawn from the cache.
        if(currentMode == 1){
            return false;
        }
        currentMode = 1;
        removeItemByType(3);
        removeItemByType(6);
        removeItemByType(9);
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
        if(buyerRecords == null || buyerRecords.isEmpty() ||
                buyerUsers == null || buyerUsers.isEmpty() ){
            // When either cache is empty the records are requested from offset 0 and a progress
            // view is shown; the receiver renders them when they arrive.
            BTEngine.singleton().getMallMgr().requestBuyerRecord(mNumId, 0L);
            setBaseInfoProgressVisible(true);
        }else{
            renderBuyerRecords(buyerRecords, buyerUsers);
        }
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Images load only once scrolling stops; mIsScroll stays true while touching or
            // flinging.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mIsScroll = false;
                startImageLoad();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mIsScroll = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mIsScroll = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

}
