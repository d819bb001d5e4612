/*
 * Shows the outcome of a mall trade payment and lets the user retry paying. onCreate and
 * onNewIntent read the result code, order and trade ids, tracking info and pay type from the
 * intent, then ask the mall manager for the trade's pay result. Replies come back through message
 * receivers keyed by API path. The trade result reply is only taken when its requestId matches the
 * last request, and it rebuilds mItems: a header row, then an optional title row, then recommended
 * goods placed two per row. Scroll and resume events feed checkExposure, which logs View events
 * for goods rows and a Reach_Bottom event.
 */
package com.dw.btime.mall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.MainTabActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.MallRecommendDTO;
import com.dw.btime.dto.mall.MallTradePayInfo;
import com.dw.btime.dto.mall.MallTradePayInfoListRes;
import com.dw.btime.dto.mall.sale.TradePayResult;
import com.dw.btime.dto.mall.sale.TradePayResultRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mall.adapter.MallRecommendAdapter;
import com.dw.btime.mall.view.MallDoubleRecommItem;
import com.dw.btime.mall.view.MallGoodRecommendTitleItem;
import com.dw.btime.mall.view.MallRecommItem;
import com.dw.btime.mall.view.PayResultInfoItem;
import com.dw.btime.mall.view.PayResultView;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.Common;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class MallPayResultActivity extends MallOrderBaseActivity implements PayResultView.OnPayResultInfoClickListener{
    /**
     * Ids come from intent extras (0 when absent) and are reused for the result request and for
     * every payment retry.
     */
    private long tradeId;
    private long orderId;
    private String logTrackInfo;
    /**
     * Starts from the intent's result code and is then overwritten by the server status or by a
     * successful /pay/trade reply; only 100 counts as success.
     */
    private boolean paySucceeded;

    /**
     * Header view the adapter builds for the type-0 row, kept so a /pay/trade reply can refresh it
     * in place without a new request.
     */
    private PayResultView payResultView;
    private PayResultAdapter adapter;

    /**
     * Id of the latest trade-result request; replies carrying any other id, or 0, are ignored.
     */
    private int requestId = 0;
    /**
     * Set on resume so the next exposure check logs every visible row, not only the row that just
     * scrolled in.
     */
    private boolean pendingExposure = false;
    /**
     * Scroll state saved by the previous checkExposure call, used to find the direction and which
     * edge row is new.
     */
    private int lastTop = 0;
    private boolean scrollingUp = false;
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 100 is the success code, the same value the result receiver tests against the server
        // status; a missing extra gives 0, which reads as failed.
        int payResult = getIntent().getIntExtra("mall_pay_result", 0);
        paySucceeded = payResult == 100;
        orderId = getIntent().getLongExtra("mall_order_id", 0);
        tradeId = getIntent().getLongExtra("mall_trade_id", 0);
        logTrackInfo = getIntent().getStringExtra("mall_log_track_info");
        // -1 when absent, which matches none of the branches in onPayClick, so a retry then does
        // nothing.
        mPayType = getIntent().getIntExtra("mall_pay_type", -1);

        setContentView(R.layout.mall_pay_result);
        initTitleBar(paySucceeded);
        initViews();

        setState(1,false,true);
        // The returned id is kept so the result receiver can tell this reply from stale ones.
        requestId = BTEngine.singleton().getMallMgr().requestTradePayResult(tradeId, payResult);
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Without setIntent the getIntent calls below would keep reading the first launch intent's
        // extras.
        setIntent(intent);
        int payResult = getIntent().getIntExtra("mall_pay_result", 0);
        paySucceeded = payResult == 100;
        orderId = getIntent().getLongExtra("mall_order_id", 0);
        tradeId = getIntent().getLongExtra("mall_trade_id", 0);
        logTrackInfo = getIntent().getStringExtra("mall_log_track_info");
        setState(1,false,true);
        // mPayType is not reread here, so the pay type from the earlier intent or the last header
        // choice stays in force.
        updateTitle(paySucceeded);
        requestId = BTEngine.singleton().getMallMgr().requestTradePayResult(tradeId, payResult);
    }

    private void initViews() {
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        mListView = (ListView) findViewById(R.id.list_view);
        // A transparent selector and a zero-height transparent divider leave rows with no
        // highlight and no separator.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setDividerHeight(0);
        mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));

        mListView.setOnScrollListener(new PauseOnScrollListener(
                SimpleImageLoader.with(this), false, this));
    }

    private void initTitleBar(boolean succeeded) {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        updateTitle(succeeded);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                goBack();
            }
        });
    }

    private void goBack() {
        finish();
    }

    /**
     * Null-guarded because onNewIntent and the message receivers also call it; picks the succeed
     * or failed title string.
     */
    private void updateTitle(boolean succeeded) {
        if(mTitleBar != null)
            mTitleBar.setTitle(succeeded? R.string.str_mall_pay_succeed: R.string.str_mall_pay_failed);
    }

    /**
     * Changes visibility only when the current state differs. Hiding uses GONE, so the empty view
     * then takes no layout space.
     */
    private void setEmptyVisible(boolean show) {
        if(mEmpty != null) {
            if(show) {
                if(mEmpty.getVisibility() == View.GONE || mEmpty.getVisibility() == View.INVISIBLE)
                    mEmpty.setVisibility(View.VISIBLE);
            }else {
                if(mEmpty.getVisibility() == View.VISIBLE)
                    mEmpty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The reply arrives on /mall/v4/trade/pay/info/get, whose receiver hides this dialog and
     * starts payment with the returned url.
     */
    private void loadPayInfos() {
        showWaitDialog();
        BTEngine.singleton().getMallMgr().requestPayInfos(tradeId, mPayType);
    }

    /**
     * Brings the main tab activity forward with clear-top, which trims the back stack, then opens
     * the order list with status 1 on top of it.
     */
    @Override
    public void onOrderClick() {
        Intent intent = new Intent(this, MainTabActivity.class);
        intent.putExtra("mall_buy_immediately", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);

        Intent orderListIntent = new Intent(this, MallMyOrderListActivity.class);
        orderListIntent.putExtra("mall_order_status", 1);
        startActivity(orderListIntent);
    }

    @Override
    public void onHomePageClick(String url) {
        // A url that BTUrl cannot parse falls back to the mall home. That is
        // MallRecommListActivity when getMamiType is 1, otherwise the main tab at page 0. This
        // screen finishes only on that fallback path.
        BTUrl btUrl = BTUrl.parser(url);
        if(btUrl == null){
            Intent intent;
            if (BTEngine.singleton().getMallMgr().getMamiType() == 1) {
                intent = new Intent(this, MallRecommListActivity.class);
            } else {
                intent = new Intent(this, MainTabActivity.class);
                intent.putExtra("mall_page_index", 0);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
            finish();
        }else{
            loadBTUrl(btUrl, null, 1, getPageName());
        }
    }

    @Override
    public void onPayClick() {
        // Types 2 and 10 first fetch pay infos and pay from the returned url; type 20 pays the
        // free trade directly; any other type is ignored.
        if(mPayType == 2) {
            loadPayInfos();
        }else if(mPayType == 20) {
            BTEngine.singleton().getMallMgr().payFreeTrade(tradeId, orderId, logTrackInfo);
            showWaitDialog();
        }else if(mPayType == 10) {
            // For type 10 the click is dropped when isWechatAppInstall returns false.
            if(!isWechatAppInstall()){
                return;
            }

            loadPayInfos();
        }
    }

    @Override
    public void onPayTypeChange(int payType) {
        // Keeps the type chosen in the header, so the next onPayClick and the pay-info reply both
        // use it.
        mPayType = payType;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        checkExposure(view, firstVisibleItem, visibleItemCount);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListView != null) {
            // Forces a full log of the visible rows each time the screen returns. If no child is
            // laid out yet, the flag stays set until a scroll reports rows.
            pendingExposure = true;
            checkExposure(mListView, mListView.getFirstVisiblePosition(),
                    mListView.getChildCount());
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // hideWaitDialog runs for every reply here, including stale ones that are ignored below.
        registerMessageReceiver("/mall/v4/trade/result/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();

                Bundle bundle = msg.getData();
                int reqId = bundle.getInt("requestId", 0);
                // Only the reply to the latest request is handled; rejecting 0 stops a reply with
                // no id from matching the initial field value.
                if(requestId == reqId && reqId != 0) {
                    setState(0,false,false);
                    if(isMessageOK(msg)) {
                        TradePayResultRes res = (TradePayResultRes)msg.obj;
                        TradePayResult result = res == null ? null : res.getTradePayResult();
                        if(result != null) {
                            // A null status becomes -1, so only an explicit 100 marks success and
                            // any other value turns the title to failed.
                            int status = result.getPayStatus()==null ? -1 : result.getPayStatus();
                            mSupportedPayInfos = result.getSupportedPayInfos();
                            paySucceeded = status == 100;
                            updateTitle(paySucceeded);
                            bindPayResult(res);
                            setEmptyVisible(false);
                        }else {
                            //show empty page
                            setEmptyVisible(true);
                        }
                    }else {
                        //show empty page
                        setEmptyVisible(true);
                        // While paused, the error toast is skipped but the empty view is still
                        // shown.
                        if(mPause) return;
                        if(!TextUtils.isEmpty(getErrorInfo(msg))){
                            CommonUI.showError(MallPayResultActivity.this, getErrorInfo(msg));
                        }else{
                            CommonUI.showError(MallPayResultActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });

        // Reply to payFreeTrade. The ids here come from the reply bundle, not the fields, and go
        // to onPayReturn with pay type 20 and status 100 on success or 1 otherwise.
        registerMessageReceiver("/pay/trade", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle bundle = msg.getData();
                if(bundle != null) {
                    String logTrack = bundle.getString("mall_log_track_info");
                    long tradeId = bundle.getLong("mall_trade_id", 0);
                    long orderId = bundle.getLong("mall_order_id", 0);
                    onPayReturn(isMessageOK(msg)? 100: 1, orderId, tradeId, null, 20,
                            "Pay", logTrack);
                    // Analytics records "1" for success and "0" for failure, alongside pay type
                    // 20.
                    String payStatus = isMessageOK(msg) ? "1" : "0";
                    AliAnalytics.logMallV3(getPageName(), "Pay", logTrack,
                            AliAnalytics.getLogExtInfo(null, null, null, null, null, null,
                                    String.valueOf(20), payStatus));
                }
                if(isMessageOK(msg)) {
                    paySucceeded = true;
                    updateTitle(paySucceeded);
                    if(payResultView != null){
                        // Refreshes only the header view, passing null for the last two arguments,
                        // instead of requesting the trade result again.
                        payResultView.updateViews(paySucceeded, null, null);
                    }
                }else {
                    if (mPause) return;
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(MallPayResultActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(MallPayResultActivity.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/mall/v4/trade/pay/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if(isMessageOK(msg)) {
                    MallTradePayInfoListRes res = (MallTradePayInfoListRes) msg.obj;
                    if(res != null) {
                        List<MallTradePayInfo> infos = res.getMallTradePayInfos();
                        if(infos != null && !infos.isEmpty()) {
                            // Only the first pay info is used. Its url starts payment for the
                            // current mPayType, passing 6 for type 2 and 19 for type 10; an empty
                            // url does nothing.
                            MallTradePayInfo info = infos.get(0);
                            String url;
                            if(info != null) {
                                url = info.getUrl();
                                if(mPayType==2){
                                    if(!TextUtils.isEmpty(url)) {
                                        pay(orderId, tradeId, url, 6, logTrackInfo);
                                    }
                                }else if(mPayType == 10) {
                                    if(!TextUtils.isEmpty(url)) {
                                        payWechat(url, 19, orderId, tradeId, logTrackInfo);
                                    }
                                }
                            }

                        }
                    }
                }else {
                    // A paused screen shows no error toast for a failed pay-info request.
                    if (mPause) return;
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(MallPayResultActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(MallPayResultActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    private void bindPayResult(final TradePayResultRes res) {
        if(res == null) return;
        // Rebuilds the whole row list each time: the type-0 header first, then a type-2 title if
        // present, then type-1 goods rows.
        List<Common.Item> items = new ArrayList<>();
        TradePayResult result = res.getTradePayResult();
        if(result != null) {
            MallRecommendDTO recommendDTO = result.getMallRecommend();
            // Tells the header whether any recommendations follow it.
            boolean empty = recommendDTO == null||recommendDTO.getItemRecommends()==null||
                    recommendDTO.getItemRecommends().isEmpty();
            items.add(new PayResultInfoItem(0, mPayType, paySucceeded,
                    empty, result.getSupportedPayInfos(), result));

            if(recommendDTO != null && recommendDTO.getTitle() != null){
                items.add(new MallGoodRecommendTitleItem(2, recommendDTO.getTitle()));
            }

            if(recommendDTO != null && recommendDTO.getItemRecommends() != null){
                List<MallItemRecommend> itemRecommends = recommendDTO.getItemRecommends();
                MallDoubleRecommItem doubleRecommItem = null;
                // Five non-null goods A to E give rows [A,B], [C,D], [E,empty]. A null entry is
                // skipped without ending a pair, so A, null, B still share one row.
                for(int i=0;i<itemRecommends.size();i++){
                    MallItemRecommend recommend = itemRecommends.get(i);
                    if(recommend == null){
                        continue;
                    }

                    // two recommended goods share one row
                    if(doubleRecommItem == null) {
                        doubleRecommItem = new MallDoubleRecommItem(1);
                        doubleRecommItem.recommItem1 = new MallRecommItem(recommend, 1);
                        items.add(doubleRecommItem);
                    }else{
                        doubleRecommItem.recommItem2 = new MallRecommItem(recommend, 1);
                        // Clearing the reference makes the next good start a new row.
                        doubleRecommItem = null;
                    }
                }
            }
        }
        // The adapter reads mItems directly, so swapping the list and notifying is enough; the
        // first bind creates and attaches the adapter.
        mItems = items;
        if (adapter == null) {
            adapter = new PayResultAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void checkExposure(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (pendingExposure) {
            // With no visible rows the pending flag is kept, so a later call still does the full
            // log.
            if (visibleItemCount <= 0) {
                return;
            }
            pendingExposure = false;
            // Logs every visible row; for example, first 3 with count 4 logs rows 3 to 6.
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                logItemExposure(i);
            }
        } else {
            View v = view.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();
            // When the first row stays the same, direction comes from its top offset. A larger top
            // means content moved down, toward the start of the list.
            if (firstVisibleItem == lastFirstVisible) {
                if (top > lastTop) scrollingUp = true;
                else if (top < lastTop) scrollingUp = false;
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingUp = true;
            } else {
                scrollingUp = false;
            }
            // log only the row that just came into view
            if (scrollingUp) {
                // Scrolling up, the new row is the first visible one, logged only if the first
                // index changed.
                if (firstVisibleItem != lastFirstVisible) {
                    logItemExposure(firstVisibleItem + 0);
                }
            } else {
                // Scrolling down, the new row is the last visible one: first 2 and count 4 logs
                // row 5, unless the end index 6 equals the previous end.
                if (firstVisibleItem + visibleItemCount != lastLastVisible) {
                    logItemExposure(firstVisibleItem + visibleItemCount - 0 - 1);
                }
            }
            // Updated only in this branch; a full log leaves the previous top offset in place.
            lastTop = top;
        }
        // Saved on both paths, so the next call compares against this one.
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleItemCount;
        // Every call that finds the list at its bottom goes on to checkReachBottom, which has no
        // once-only flag, so the event can repeat.
        if (isListViewReachBottom(view)) {
            checkReachBottom();
        }
    }

    private void checkReachBottom(){
        boolean logReachBottom = false;
        // Logs Reach_Bottom only when at least one type-1 goods row exists; the backward scan
        // stops at the first one it finds from the end.
        if(mItems != null && !mItems.isEmpty()) {
            for(int i=mItems.size()-1;i>=0;i--){
                Common.Item item = mItems.get(i);
                if(item == null){
                    continue;
                }
                if(item.type == 1) {
                    logReachBottom = true;
                    break;
                }
            }
        }
        if(logReachBottom) {
            AliAnalytics.logMallV3(getPageName(), "Reach_Bottom", null);
        }
    }

    private void logTrack(boolean view, String info) {
        // true logs a View event and false a Click event, both under this page name.
        String eventId = view? "View": "Click";
        AliAnalytics.logMallV3(getPageName(), eventId, info);
    }

    private void logItemExposure(int pos) {
        // Out-of-range positions and non-goods rows are ignored.
        if (mItems != null && pos >= 0 && pos < mItems.size()) {
            Common.Item item = mItems.get(pos);
            if(item == null) return;
            if(item.type == 1){
                MallDoubleRecommItem recommItem = (MallDoubleRecommItem)item;
                // Both slots are logged, so a row holding a single good still sends a second View
                // event with null info.
                String logTrack1 = recommItem.recommItem1 == null ? null : recommItem.recommItem1.logTrackInfo;
                String logTrack2 = recommItem.recommItem2 == null ? null : recommItem.recommItem2.logTrackInfo;
                logTrack(true, logTrack1);
                logTrack(true, logTrack2);
            }
        }
    }

    @Override
    public String getPageName() {
        return "Mall_Pay_Result";
    }

    /**
     * Serves mItems through MallRecommendAdapter. It builds the type-0 header itself and hands
     * title and goods rows to the base getView.
     */
    class PayResultAdapter extends MallRecommendAdapter {

        private PayResultAdapter() {
        }

        @Override
        public int getCount() {
            return mItems == null? 0: mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position >= 0
                    && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Common.Item item = (Common.Item) getItem(position);
            if(item == null){
                return null;
            }
            // A header view is created only when nothing is recycled, and the payResultView field
            // then points at it.
            if(convertView == null && item.type == 0){
                payResultView = new PayResultView(parent.getContext());
                convertView = payResultView;
            }
            if(item.type == 0 && payResultView != null){
                // Setting the listener on each bind routes header clicks to this activity's
                // onOrderClick, onHomePageClick, onPayClick and onPayTypeChange.
                payResultView.setInfo((PayResultInfoItem) item);
                payResultView.setOnPayResultListener(MallPayResultActivity.this);
            }

            // isRecommendType comes from the base adapter; rows it accepts get their view from the
            // base getView.
            if(isRecommendType(position, convertView, parent)){
                return super.getView(position, convertView, parent);
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Three view types match item types 0 (header), 1 (goods pair) and 2 (title).
            // getItemViewType returns item.type as is, so item types must stay within 0 to 2.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            Common.Item item = (Common.Item) getItem(position);
            return item.type;
        }

        @Override
        public boolean isMallRecommendTitle(int position, View convertView, ViewGroup parent) {
            Common.Item item = (Common.Item) getItem(position);
            return item != null && item.type == 2;
        }

        @Override
        public boolean isMallRecommendGood(int position, View convertView, ViewGroup parent) {
            Common.Item item = (Common.Item) getItem(position);
            return item != null && item.type == 1;
        }

        @Override
        public Common.Item getRecommendItemData(int position) {
            return (Common.Item) getItem(position);
        }

        @Override
        public Activity getActivity() {
            return MallPayResultActivity.this;
        }

        @Override
        public String getPageName() {
            return MallPayResultActivity.this.getPageName();
        }
    }
}
