/*
 * Loads the goods of one mall order that can be returned, lets the user pick goods and quantities,
 * and passes the choice on to a return-goods screen. onCreate sends a request through the mall
 * manager and keeps its request id. The message listener for the reject endpoint checks that id
 * and then shows one of three things: an error panel, a read-only reason view when the response
 * carries a rid, or the selectable list. buildItemList turns the response into the shared mItems
 * list, which the adapter, the select-all logic and the plus/minus handlers all read and change.
 * Submitting serializes the chosen gid/num pairs to JSON and starts the return screen; an OK
 * result from that screen finishes this one with RESULT_OK.
 */
package com.dw.btime.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.dto.mall.MallOrder;
import com.bravero.webser.mall.api.MallReject;
import com.bravero.webser.mall.api.MallRejectGoods;
import com.bravero.webser.mall.api.MallRejectReason;
import com.bravero.webser.mall.api.MallRejectRes;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTMessageLooper;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.view.MallGoodItem;
import com.dw.btime.mall.view.MallImgPageView;
import com.dw.btime.mall.view.MallRejectGoodItemView;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MallRejectGoodListActivity extends MallOrderBaseActivity implements AbsListView.OnScrollListener, MallRejectGoodItemView.OnOperClickListener {
    /**
     * Message text from the latest response. When it is non-empty, buildItemList puts a notice row
     * (type 2) at the head of the list, and the adapter shows this text in that row.
     */
    private String mServerMsgTip;

    private EditText reasonEdit;
    private long mallOrderId;
    private RejectGoodAdapter adapter;
    private ViewStub reasonStub;
    private View reasonView;
    private TitleBar titleBar;
    /**
     * Reject data from the last successful response. While it is null, buildItemList leaves mItems
     * as it is and only updates the empty view.
     */
    private MallReject reject;
    private EditText explainEdit;
    private TextView selectAllView;
    private LinearLayout selectView;
    private TextView emptyPromptView;
    /**
     * Zero means no request has been sent. Responses whose requestId differs from this value are
     * ignored by the listener.
     */
    private int requestId = 0;
    private TextView noticeText;
    private View noticeLayout;
    // gid -> largest number of that good that may be returned
    private HashMap<Long, Integer> maxNumMap;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is missing; the request below is still sent with that id.
        mallOrderId = this.getIntent().getLongExtra("mall_order_id", 0);
        setContentView(R.layout.mall_reject_good_list);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_mall_reject_goods_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                // Finishes without calling setResult, so the caller gets Android's default
                // RESULT_CANCELED.
                finishWithResult(false);
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        reasonStub = (ViewStub) findViewById(R.id.view_reason);
        selectAllView = (TextView) findViewById(R.id.tv_select_all);
        selectView = (LinearLayout) findViewById(R.id.select_view);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works as a toggle. If every good row is already selected, all are cleared;
                // otherwise all are selected. refreshSelectAll then updates the icon.
                if(isAllSelected()){
                    selectAllGoods(false);
                } else {
                    selectAllGoods(true);
                }
                refreshSelectAll();
            }
        });


        mEmpty = findViewById(R.id.empty);
        emptyPromptView = (TextView) mEmpty.findViewById(R.id.tv_empty_prompt);
        emptyPromptView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mProgress = findViewById(R.id.progress);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(
                SimpleImageLoader.with(this), true, this));

        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        // The state set here is reset by setState(0, false, false) as soon as any reject response
        // arrives, including a stale one.
        setState(1, false, true);
        // The returned id is stored so the listener can match the response to this request.
        requestId = mallMgr.requestOrderRejectGoods(mallOrderId);

    }
    /**
     * Adds the title bar's next tool and binds its click handler only when the list was loaded for
     * selection. Otherwise the tool is removed, so nothing can be submitted.
     */
    private void setSubmitVisible(boolean visible) {
        if (visible) {
            titleBar.setRightTool(2);
            titleBar.setOnNextListener(new TitleBar.OnNextListener() {

                @Override
                public void onNext(View v) {
                    // Returns null, not an empty list, when nothing is selected, so both checks
                    // below are needed.
                    List<RejectInfo> rejectInfos = getSelectedRejects();
                    if (rejectInfos == null || rejectInfos.isEmpty()) {
                        CommonUI.showTipInfo(MallRejectGoodListActivity.this, R.string.str_mall_goods_card_no_select_tip);
                        return;
                    }
                    Intent intent = new Intent(MallRejectGoodListActivity.this, MallReturnGoodsActivity.class);
                    intent.putExtra("mall_order_id", mallOrderId);
                    // The selection is sent as a JSON array of RejectInfo objects under the "id"
                    // extra. The result comes back in onActivityResult.
                    intent.putExtra("id", GsonUtil.createGson().toJson(rejectInfos));
                    startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_RETURN_GOOD);
                }
            });
        } else {
            titleBar.setRightTool(-1);
        }
    }

    /**
     * Walks mItems and keeps only good rows (type 1) that are selected and have rejectStatus 0.
     * Rows with another status can be flagged by select-all but are dropped here. Returns null
     * when no row qualifies.
     */
    private List<RejectInfo> getSelectedRejects(){
        List<RejectInfo> rejectInfos = null;
        if(mItems != null){
            for(int i = 0; i < mItems.size(); i++){
                Common.Item item = mItems.get(i);
                if(item != null && item.type == 1){
                    MallGoodItem mallItem = (MallGoodItem) item;
                    if(mallItem.rejectStatus == 0 && mallItem.isSelected){
                        RejectInfo rejectInfo = new RejectInfo();
                        rejectInfo.gid = mallItem.gid;
                        // A good whose num is 0 or 1 is always sent with quantity 1.
                        if(mallItem.num <= 1){
                            rejectInfo.num = 1;
                        } else {
                            // Uses the row's num by default. If the row is on screen, the count
                            // shown in its view is taken instead. The child index is the list
                            // index minus the first visible position plus the header count: i=5,
                            // first visible 3, no headers gives child 2. An off-screen row gives
                            // null, and then num is kept.
                            int num = mallItem.num;
                            if(mListView != null){
                                int firstPos = mListView.getFirstVisiblePosition();
                                int hCount = mListView.getHeaderViewsCount();
                                View childView = mListView.getChildAt(i - firstPos + hCount);
                                if(childView != null && childView instanceof MallRejectGoodItemView){
                                    MallRejectGoodItemView itemView = (MallRejectGoodItemView) childView;
                                    num = itemView.getSelectNum();
                                }
                            }
                            rejectInfo.num = num;
                        }
                        if(rejectInfos == null){
                            rejectInfos = new ArrayList<>();
                        }
                        rejectInfos.add(rejectInfo);
                    }
                }
            }
        }
        return rejectInfos;
    }

    /**
     * Inflates the stub and keeps references to the reason and explain edits and the notice views.
     * Must run before showNotice, which uses noticeText without a null check.
     */
    private void initReasonView(){
        if(reasonStub != null){
            reasonView = reasonStub.inflate();
            noticeLayout = reasonView.findViewById(R.id.layout_notice);
            noticeText = (TextView) noticeLayout.findViewById(R.id.tv_mall_noti);
            explainEdit = (EditText) reasonView.findViewById(R.id.et_return_explain);
            reasonEdit = (EditText) reasonView.findViewById(R.id.et_return_reason);
            ImageView imageView = (ImageView)reasonView.findViewById(R.id.iv_reject_goods_arrow);
            // The arrow is hidden because this view only shows a stored reason and is not used for
            // picking one.
            if(imageView != null && imageView.getVisibility() == View.VISIBLE){
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Like the other set*Visible helpers: it does nothing on a null view, changes visibility only
     * when needed, and hides with GONE so the view takes no space.
     */
    private void setSelectViewVisible(boolean visible){
        if(selectView != null){
            if(visible){
                if(selectView.getVisibility() == View.GONE
                        || selectView.getVisibility() == View.INVISIBLE)
                    selectView.setVisibility(View.VISIBLE);
            } else {
                if(selectView.getVisibility() == View.VISIBLE)
                    selectView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * reasonView stays null until initReasonView runs, so calls made before that do nothing.
     */
    private void setReasonViewVisible(boolean visible){
        if(reasonView != null){
            if(visible){
                if(reasonView.getVisibility() == View.GONE
                        || reasonView.getVisibility() == View.INVISIBLE)
                    reasonView.setVisibility(View.VISIBLE);
            } else {
                if(reasonView.getVisibility() == View.VISIBLE)
                    reasonView.setVisibility(View.GONE);
            }
        }
    }

    private void setListVisible(boolean visible){
        if(mListView != null){
            if(visible){
                if(mListView.getVisibility() == View.GONE
                        || mListView.getVisibility() == View.INVISIBLE)
                    mListView.setVisibility(View.VISIBLE);
            } else {
                if(mListView.getVisibility() == View.VISIBLE)
                    mListView.setVisibility(View.GONE);
            }
        }
    }

    private void setEmptyPanelVisible(boolean visible){
        if(mEmpty != null){
            if(visible){
                if(mEmpty.getVisibility() == View.GONE
                        || mEmpty.getVisibility() == View.INVISIBLE)
                    mEmpty.setVisibility(View.VISIBLE);
            } else {
                if(mEmpty.getVisibility() == View.VISIBLE)
                    mEmpty.setVisibility(View.GONE);
            }
        }
    }

    private void setNoticeVisible(boolean visible){
        if(noticeLayout != null){
            if(visible){
                if(noticeLayout.getVisibility() == View.GONE
                        || noticeLayout.getVisibility() == View.INVISIBLE)
                    noticeLayout.setVisibility(View.VISIBLE);
            } else {
                if(noticeLayout.getVisibility() == View.VISIBLE)
                    noticeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty or null message hides the notice bar instead of showing a blank one.
     */
    private void showNotice(String info){
        if(!TextUtils.isEmpty(info)){
            noticeText.setText(info);
            setNoticeVisible(true);
        } else {
            setNoticeVisible(false);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/mall/order/reject/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int rId = bundle.getInt("requestId", 0);
                boolean hasData = false;
                // Runs before the id check, so even an ignored response clears the state set in
                // onCreate.
                setState(0, false, false);
                if(requestId == 0 || requestId != rId)
                    return;
                MallRejectRes mallRejectRes = (MallRejectRes) msg.obj;
                // rc 14014 with error text shows that text in the empty panel, with a margin from
                // a dimension resource and an icon on top. The seller's phone is added when the
                // order has one. The edits are disabled, and the early return skips
                // setSubmitVisible and buildItemList. Without error text, the code falls through
                // to the general handling below.
                if(mallRejectRes !=null && mallRejectRes.getRc() == 14014){
                    setSelectViewVisible(false);
                    String errorInfo = getErrorInfo(msg);
                    if(!TextUtils.isEmpty(errorInfo)) {
                        MallOrder curMallOrder = BTEngine.singleton().getMallMgr().getMallOrder(mallOrderId);
                        String showPhoneStr = "";
                        String showContent = errorInfo;
                        if (curMallOrder != null && curMallOrder.getSeller() != null) {
                            showPhoneStr = curMallOrder.getSeller().getPhone();
                        }
                        if (!TextUtils.isEmpty(showPhoneStr)) {
                            // Example: error text "E" and phone "P" give "E", a blank line, then
                            // the phone string resource formatted with "P".
                            showContent += "\n\n" + getResources().getString(R.string.str_mall_order_detail_receiver_phone, showPhoneStr);
                        }
                        int margin = getResources().getDimensionPixelSize(R.dimen.mall_reject_goods_timeout_padding_left);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(margin, 0, margin, 0);
                        emptyPromptView.setLayoutParams(params);
                        emptyPromptView.setText(showContent);
                        emptyPromptView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.mall_reject_goods_timeout_drawable_padding));
                        emptyPromptView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mall_goods_return_timeout, 0, 0);
                        // The edits exist only if the reason view was inflated earlier, so null is
                        // possible here.
                        if (explainEdit != null) {
                            explainEdit.setEnabled(false);
                        }
                        if (reasonEdit != null) {
                            reasonEdit.setEnabled(false);
                        }
                        setEmptyPanelVisible(true);
                        return;
                    }
                }
                if(mallRejectRes != null){
                    // Stored even when the message is not OK, but buildItemList uses it only while
                    // reject is non-null.
                    mServerMsgTip = getMsgInfo(msg);
                    if(isMessageOK(msg)){
                        reject = mallRejectRes.getReject();
                        if(reject != null){
                            // A null rid shows the selectable list with submit enabled (hasData).
                            // A non-null rid switches to the reason view, fills it from the stored
                            // reason, and leaves submit hidden.
                            if(reject.getRid() == null){
                                setListVisible(true);
                                setSelectViewVisible(true);
                                setReasonViewVisible(false);
                                hasData = true;
                            } else {
                                titleBar.setTitle(R.string.str_mall_return_title);
                                initReasonView();
                                setEmptyPanelVisible(false);
                                setListVisible(false);
                                setSelectViewVisible(false);
                                setReasonViewVisible(true);
                                showNotice(mServerMsgTip);
                                MallRejectReason rejectReason = null;
                                // userMessage is parsed as JSON. Parse errors are swallowed, so
                                // rejectReason stays null and both edits stay empty.
                                try {
                                    rejectReason = GsonUtil.createGson().fromJson(reject.getUserMessage(),
                                            MallRejectReason.class);
                                } catch (Exception e){
                                }
                                if(rejectReason != null){
                                    if (!TextUtils.isEmpty(rejectReason.getTitle())) {
                                        reasonEdit.setText(rejectReason.getTitle());
                                        // Both calls lock the field, so the stored title cannot be
                                        // edited. The description below is locked the same way.
                                        reasonEdit.setFocusable(false);
                                        reasonEdit.setEnabled(false);
                                    }
                                    if (!TextUtils.isEmpty(rejectReason.getDesc())) {
                                        explainEdit.setText(rejectReason.getDesc());
                                        explainEdit.setFocusable(false);
                                        explainEdit.setEnabled(false);
                                    }
                                }
                            }
                        }
                    } else {
                        String errorInfo = mallRejectRes.getErrorInfo();
                        if(!TextUtils.isEmpty(errorInfo)){
                            emptyPromptView.setText(errorInfo);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Unlike the 14014 branch, these margins are 60 raw pixels, because
                            // setMargins takes pixels.
                            params.setMargins(60, 0, 60, 0);
                            emptyPromptView.setLayoutParams(params);
                            setEmptyPanelVisible(true);
                        }
                    }
                }
                // Submit appears only for the rid-less success path. Error responses and existing
                // returns hide it.
                setSubmitVisible(hasData);
                // Runs on every handled response, even when the list is hidden, so mItems and the
                // empty view always match the latest reject.
                buildItemList();
            }
        });

    }

    /**
     * Recomputes whether every good row is selected and always notifies the adapter, so toggles
     * made in onSelectGood are redrawn. The icon is then switched between the selected and normal
     * drawables. Notice rows are skipped, and nothing happens on an empty list.
     */
    private void refreshSelectAll(){
        if(mItems != null && !mItems.isEmpty()){
            boolean all = true;
            for(int i = 0; i < mItems.size(); i++){
                Common.Item item = mItems.get(i);
                if(item != null && item.type == 1){
                    MallGoodItem goodItem = (MallGoodItem) item;
                    if(!goodItem.isSelected){
                        all = false;
                    }
                }
            }
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
            if(selectAllView != null){
                if(all){
                    selectAllView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mall_addr_default_sel, 0, 0, 0);
                } else {
                    selectAllView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mall_addr_default_nor, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Sets the flag on every good row, including rows with a non-zero rejectStatus. The adapter is
     * notified only when at least one flag actually changed.
     */
    private void selectAllGoods(boolean selected){
        if(mItems != null && !mItems.isEmpty()){
            boolean changed = false;
            for(int i = 0; i < mItems.size(); i++){
                Common.Item item = mItems.get(i);
                if(item != null && item.type == 1){
                    MallGoodItem goodItem = (MallGoodItem) item;
                    if(goodItem.isSelected != selected){
                        changed = true;
                        goodItem.isSelected = selected;
                    }
                }
            }
            if(changed && adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns true for a null or empty list, and when there are no good rows at all, so the
     * select-all click then clears instead of selecting. Stops at the first unselected good.
     */
    private boolean isAllSelected(){
        boolean all = true;
        if(mItems != null && !mItems.isEmpty()){
            for(int i = 0; i < mItems.size(); i++){
                Common.Item item = mItems.get(i);
                if(item != null && item.type == 1){
                    MallGoodItem goodItem = (MallGoodItem) item;
                    if(!goodItem.isSelected){
                        all = false;
                        break;
                    }
                }
            }
        }
        return all;
    }

    /**
     * Order of rows: the notice row when there is a message, then goods with a non-zero status,
     * then goods with status 0. A null status counts as 0, and entries with a null item are
     * skipped.
     */
    private void buildItemList() {
        if (reject != null) {
            List<MallRejectGoods> rejectGoodsList = reject.getList();
            List<Common.Item> goodItems = new ArrayList<>();
            if (!TextUtils.isEmpty(mServerMsgTip)) {
                goodItems.add(new Common.Item(2));
            }
            if(rejectGoodsList != null) {
                for (int i = 0; i < rejectGoodsList.size(); i++) {
                    MallRejectGoods rejectGoods = rejectGoodsList.get(i);
                    if (rejectGoods != null && rejectGoods.getItem() != null) {
                        int status = 0;
                        if (rejectGoods.getStatus() != null) {
                            status = rejectGoods.getStatus();
                        }
                        if(status != 0) {
                            MallGoodItem item = new MallGoodItem(rejectGoods.getItem(), mallOrderId, 1);
                            item.isSelected = false;
                            item.rejectStatus = status;
                            item.rejectReason = rejectGoods.getReason();
                            goodItems.add(item);
                        }
                    }
                }
                for (int i = 0; i < rejectGoodsList.size(); i++) {
                    MallRejectGoods rejectGoods = rejectGoodsList.get(i);
                    if (rejectGoods != null && rejectGoods.getItem() != null) {
                        int status = 0;
                        if (rejectGoods.getStatus() != null) {
                            status = rejectGoods.getStatus();
                        }
                        if(status == 0) {
                            MallGoodItem item = new MallGoodItem(rejectGoods.getItem(), mallOrderId, 1);
                            item.isSelected = false;
                            item.rejectStatus = status;
                            item.rejectReason = rejectGoods.getReason();
                            goodItems.add(item);
                            // Only status-0 goods are recorded. Their current num becomes the
                            // upper bound for plus in changeGoodNum. The map is not cleared
                            // between builds, so an entry for a gid is overwritten each time.
                            if(maxNumMap == null){
                                maxNumMap = new HashMap<>();
                            }
                            maxNumMap.put(item.gid, item.num);
                        }
                    }
                }
            }
            // Image loading is stopped before mItems is replaced, so pending loads don't target
            // rows of the old list.
            stopImageLoad();
            mItems = goodItems;
            // The adapter is created once and later only notified, because it reads mItems
            // directly.
            if (adapter == null) {
                adapter = new RejectGoodAdapter(this);
                mListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        // Runs even when reject is null, so the empty view reflects whatever mItems currently
        // holds.
        if(mItems != null && mItems.size() > 0){
            setEmptyVisible(false, false);
        } else {
            setEmptyVisible(true, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(adapter != null){
            adapter = null;
        }
        // Clearing the map drops the bounds. Any later plus call then increments without a limit,
        // because the map is null.
        if(maxNumMap != null){
            maxNumMap.clear();
            maxNumMap = null;
        }
    }

    /**
     * RESULT_OK is set only when asked. Otherwise the activity finishes with the default result.
     */
    private void finishWithResult(boolean hasResult) {
        if (hasResult) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * mIsScroll is true during touch scrolling and flinging. Returning to idle clears it and
     * restarts image loading through startImageLoad.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mIsScroll = false;
                startImageLoad();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mIsScroll = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mIsScroll = true;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onImageLoaded(View view, Bitmap bitmap) {
        if (view != null && view instanceof MallRejectGoodItemView) {
            MallRejectGoodItemView itemView = (MallRejectGoodItemView) view;
            itemView.setThumb(bitmap);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an OK result from the return screen is acted on. It finishes this activity with
        // RESULT_OK as well, passing the success on to this activity's caller.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == CommonUI.REQUEST_CODE_TO_RETURN_GOOD) {
            finishWithResult(true);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onPlus(long gid) {
        changeGoodNum(gid, true);
    }

    @Override
    public void onMinus(long gid) {
        changeGoodNum(gid, false);
    }

    @Override
    public void onSelectGood(boolean isSelected, long gid) {
        if(mItems != null && !mItems.isEmpty()){
            for(int i = 0; i < mItems.size(); i++){
                Common.Item item = mItems.get(i);
                if(item != null && item.type == 1){
                    MallGoodItem goodItem = (MallGoodItem) item;
                    if(goodItem.gid == gid){
                        if(isSelected){
                            goodItem.isSelected = false;
                        } else {
                            goodItem.isSelected = true;
                        }
                        break;
                    }
                }
            }
            refreshSelectAll();
        }
    }

    /**
     * Plus increments num and clamps it to the value in maxNumMap. For example, with a max of 3,
     * num 3 becomes 4, then 3 again. Minus never goes below 1. The new count is written to the
     * item first and then pushed to the visible row, without a full adapter refresh.
     */
    private void changeGoodNum(long gid, boolean plus){
        MallGoodItem item = null;
        int index = 0;
        if(mItems != null && !mItems.isEmpty()){
            for(int i = 0; i < mItems.size(); i++){
                Common.Item baseItem = mItems.get(i);
                if(baseItem != null && baseItem.type == 1){
                    item = (MallGoodItem) baseItem;
                    if(item.gid == gid){
                        index = i;
                        break;
                    }
                }
            }
        }
        if(item == null)
            return;
        if(plus){
            item.num += 1;
            if(maxNumMap != null && maxNumMap.containsKey(gid)){
                int maxNum = maxNumMap.get(gid);
                if(item.num > maxNum)
                    item.num = maxNum;
            }
        } else {
            if (item.num > 1) {
                item.num -= 1;
            }
        }
        if(item.num > 0){
            updateItemNum(item.num, index);
        }
    }

    /**
     * Updates only a row that is on screen; off-screen rows pick up item.num through setInfo when
     * getView runs next. Example: first visible 4, one header, five children gives ctPos 3, so
     * indices 3 to 7 are visible, and index 5 maps to child 5 - 4 + 1 = 2.
     */
    private void updateItemNum(int num, int index){
        if(mListView == null || mItems == null)
            return;
        View itemView = null;
        int fPos = mListView.getFirstVisiblePosition();
        int cCount = mListView.getChildCount();
        int hCount = mListView.getHeaderViewsCount();
        int ctPos = fPos - hCount;
        if (index >= ctPos && index < ctPos + cCount) {
            itemView = mListView.getChildAt(index - fPos + hCount);
        }
        if (itemView != null && itemView instanceof MallRejectGoodItemView) {
            try {
                MallRejectGoodItemView rejectGoodItemView = (MallRejectGoodItemView) itemView;
                rejectGoodItemView.setNum(num);
            } catch (ClassCastException e) {
            }
        }
    }

    /**
     * Builds rows straight from the activity's mItems. Type 1 becomes a MallRejectGoodItemView
     * wired to this activity's plus, minus and select callbacks; type 2 becomes the notification
     * layout.
     */
    private class RejectGoodAdapter extends BaseAdapter{
        private Context context;
        public RejectGoodAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if(mItems != null && position >= 0 && position < mItems.size()){
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            return ((Common.Item) getItem(position)).type;
        }

        @Override
        public int getViewTypeCount() {
            // Item types must stay below this count. Only types 1 and 2 are created here.
            return 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Common.Item item = (Common.Item)getItem(position);
            if (item == null) {
                return null;
            }
            View view = convertView;
            // Recycled views are reused as they are, because getItemViewType keeps recycling
            // within one row type.
            if (convertView == null) {
                if (item.type == 1) {
                    view = new MallRejectGoodItemView(context);
                } else if (item.type == 2) {
                    view = LayoutInflater.from(context).inflate(
                            R.layout.mall_notification, parent, false);
                }
            }
            if (item.type == 1) {
                try{
                    MallGoodItem goodItem = (MallGoodItem) item;
                    MallRejectGoodItemView goodItemView = (MallRejectGoodItemView) view;
                    goodItemView.setOnOperClickListener(MallRejectGoodListActivity.this);
                    goodItemView.setInfo(goodItem);
                    // Goods with an image page set reuse a page view cached by (oid, gid), or
                    // build one and cache it. loadState becomes 2 when a page view is attached and
                    // 0 when none could be built.
                    if (goodItem.imgPageSet != null) {
                        MallImgPageView pageView = getPageViewFromCache(goodItem.oid, goodItem.gid);
                        if (pageView != null) {
                            goodItem.loadState = 2;
                            goodItemView.addPageView(pageView);
                        } else {
                            pageView = initPageView(goodItem.imgPageSet,
                                    mThumbWidth, mThumbHeight, mDensity, mHandler);
                            if (pageView != null) {
                                goodItemView.addPageView(pageView);
                                addPageViewToCache(goodItem.oid, goodItem.gid, pageView);
                                goodItem.loadState = 2;
                            } else {
                                goodItem.loadState = 0;
                            }
                        }
                    } else {
                        // The old thumb is cleared first, so a recycled row doesn't show the
                        // previous good's image while the new one loads into its thumb target.
                        goodItemView.setThumb(null);
                        goodItem.loadState = 2;
                        BTImageLoader.loadImage(MallRejectGoodListActivity.this,
                                goodItem.photo, mThumbWidth, mThumbHeight,
                                goodItemView.getThumbTarget());
                    }
                } catch (Exception e){
                }
            } else if (item.type == 2) {
                // The notice row always shows the current mServerMsgTip, read at bind time.
                TextView noticeText = (TextView)view.findViewById(R.id.tv_mall_noti);
                noticeText.setText(mServerMsgTip);
            }
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Gson serializes this class when submitting, so the field names gid and num become the JSON
     * keys the return screen receives.
     */
    public static class RejectInfo{
        public long gid;
        public int num;
    }
}
