/*
 * Shows the shopping cart as a single ListView of typed rows, where the user can select goods,
 * change counts, delete goods and check out. Each MallMgr request (list, check update, count
 * update, delete, prepare order) answers with a message. handleCartResult turns each cart reply
 * into rows through buildItems. buildItems reuses matching old rows so that selections and images
 * carry over, then redraws the price and the bottom bar. Taps inside rows come back through the
 * OnOperClickListener and OnSelectClickListener methods, which change the rows in place and send
 * the change to MallMgr. An edit mode swaps checkout for deletion and restores the saved
 * selections on exit, and scroll callbacks feed view analytics.
 */
package com.dw.btime.mall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.mall.MallFullRebateModel;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallOrderGroup;
import com.dw.btime.dto.mall.MallOrderGroupRes;
import com.bravero.webser.mall.api.MallOrderList;
import com.dw.btime.dto.mall.MallRecommendDTO;
import com.dw.btime.dto.mall.MallSeller;
import com.dw.btime.dto.mall.sale.SaleCartBarTip;
import com.dw.btime.dto.mall.sale.SaleCartFootTip;
import com.bravero.webser.mall.api.sale.SaleCartRebateTip;
import com.dw.btime.dto.mall.sale.SaleCartRes;
import com.dw.btime.dto.mall.sale.SaleRebateGoods;
import com.dw.btime.dto.mall.sale.SaleSellerGoods;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.adapter.MallRecommendAdapter;
import com.dw.btime.mall.addon.MallAddOnListActivity;
import com.dw.btime.mall.view.MallDoubleRecommItem;
import com.dw.btime.mall.view.MallGoodCardEmptyItem;
import com.dw.btime.mall.view.MallGoodCardItemView;
import com.dw.btime.mall.view.MallGoodItem;
import com.dw.btime.mall.view.MallGoodRecommendTitleItem;
import com.dw.btime.mall.view.MallImgPageView;
import com.dw.btime.mall.view.MallRecommItem;
import com.dw.btime.mall.view.MallSellerItem;
import com.dw.btime.mall.view.MallSellerItemView;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtBottomLineHelper;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MallGoodsCardActivity extends MallOrderBaseActivity implements AbsListView.OnScrollListener,
        MallGoodCardItemView.OnOperClickListener, MallSellerItemView.OnSelectClickListener,
        RefreshableView.RefreshListener {
    /**
     * Row type for a pair of recommended goods. The adapter hands rows of this type to
     * MallRecommendAdapter, and logReachBottom only logs when at least one such row exists.
     */
    public static final int TYPE_MALL_RECOMMEND_GOOD = 7;
    /**
     * Row type for the recommendation heading. buildItems adds it only when the recommendation
     * reply carries a title.
     */
    public static final int TYPE_MALL_RECOMMEND_TITLE = 8;
    /**
     * When true, the bottom button deletes the selected rows instead of ordering them. Selection
     * then ignores item status, and selection changes are not sent to the server.
     */
    private boolean isEditMode;
    private TextView selectAllView;
    private TextView operView;
    private CartAdapter cartAdapter;
    private TextView priceView;
    private Button rightButton;
    private View bottomBar;
    /**
     * Id returned by requestPrepareOrder for the prepare request in flight; 0 means none. A
     * prepare reply with any other id is dropped, and a second checkout tap is ignored while this
     * is non-zero.
     */
    private int prepareRequestId = 0;
    /**
     * Set during one bottom-button click so that a re-entrant click returns at once. The same
     * handler clears it before returning on every path.
     */
    private boolean operClicking = false;
    private RefreshReceiver refreshReceiver;
    /**
     * Cart total from the last reply, in hundredths; updatePriceView divides it by 100, so 1999
     * shows as 19.99. A reply without an amount leaves the old value in place.
     */
    private long amount;
    /**
     * Queue of count updates: index 0 is the request in flight and index 1 the latest change still
     * waiting. confirmOrder never lets it grow past two entries, and each goods/update reply
     * removes the head and sends the next entry.
     */
    private List<MallGoods> pendingCountGoods;
    /**
     * Snapshot of every good and seller row's selection, taken on entering edit mode and written
     * back on leaving it.
     */
    private List<EditSelection> editSelections;
    /**
     * True while a check-update request is in flight. Select-all, good and seller taps are ignored
     * until the check/update reply clears it.
     */
    private boolean checkUpdating;
    private ImageView emptyImageView;
    private Button emptyButton;
    private View footTipView;
    private TextView footDescView;
    private TextView openMembershipView;
    private ImageView openMembershipImage;
    private TextView membershipTipView;
    /**
     * While true, the next handleScroll logs every visible row once. onCreate and onResume set it,
     * so the rows on screen are logged on each visit.
     */
    private boolean firstScroll;
    /**
     * lastFirstVisibleItem, lastVisibleEnd and lastTop keep the previous scroll position, and
     * scrollUp the last direction, so that handleScroll can tell which row just came into view.
     */
    private int lastFirstVisibleItem;
    private int lastVisibleEnd;
    private int lastTop;
    private boolean scrollUp;
    private String checkIdList;
    private TextView pricePrefixView;
    /**
     * membershipTip and cartFootTip hold the last reply's tips. updatePriceView and updateFootTip
     * read them again when edit mode toggles without a new reply.
     */
    private String membershipTip;
    private SaleCartFootTip cartFootTip;
    /**
     * Recommendation rows from the last full list reply. Replies to check, count and delete
     * requests append these same rows instead of building new ones.
     */
    private List<Common.Item> recommendItems;
    /**
     * Read from the launching intent. While true, the stored cart count state is reset to 0 on
     * create and again on each resume.
     */
    private boolean clearCount;
    private View titleBarLine;
    private View.OnClickListener clearInvalidListener;
    /**
     * Set when the back key goes down in this activity, so that onKeyUp only exits on a matching
     * release.
     */
    private boolean backKeyDown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingCountGoods = new ArrayList<>();
        checkUpdating = false;
        isEditMode = false;
        firstScroll = true;
        lastFirstVisibleItem = 0;
        lastVisibleEnd = 0;
        lastTop = 0;
        scrollUp = false;
        // Reset the stored cart count at once when the intent asks for it. onResume repeats the
        // reset every time the page returns.
        clearCount = getIntent().getBooleanExtra("clear_count", false);
        if (clearCount) {
            BTEngine.singleton().getSpMgr().updateGoodsCartCountState(0);
        }
        // The id list only goes to the first refresh. Pull-to-refresh and the refresh broadcast
        // both request with null.
        checkIdList = getIntent().getStringExtra("mall_check_id_list");
        // One listener shared by every invalid-goods header row. It collects each good row whose
        // status is neither 0 nor 9, which matches the rows isGoodValid rejects, and asks for
        // confirmation before deleting them.
        clearInvalidListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItems == null || mItems.isEmpty()) {
                    return;
                }
                List<String> gids = new ArrayList<>();
                for (int i = 0; i < mItems.size(); i++) {
                    Common.Item item = mItems.get(i);
                    if (item != null && item.type == 1) {
                        MallGoodItem gi = (MallGoodItem) item;
                        if (gi.itemStatus != 0 && gi.itemStatus != 9) {
                            gids.add(String.valueOf(gi.gid));
                        }
                    }
                }
                confirmDeleteGoods(gids, R.string.str_mall_goods_card_delete_invalid_goods_toast);
            }
        };

        // Density and thumbnail size are read before any row is built, because getView passes them
        // to initPageView and to the image loader.
        mDensity = ScreenUtils.getScreenDensity(this);
        mThumbWidth = getResources().getDimensionPixelSize(R.dimen.mall_good_card_thumb_width);
        mThumbHeight = getResources().getDimensionPixelSize(R.dimen.mall_good_card_thumb_height);
        // The layout must be set before initFootViews and the findViewById calls below, or those
        // lookups find nothing.
        setContentView(R.layout.mall_goods_card_list);
        initFootViews();
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        setTitleRes(R.string.str_mall_card);
        titleBarLine = mTitleBar.getBtLine();
        BtBottomLineHelper.initTitleBarBottomLineGone(titleBarLine);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                exitPage();
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        initBottomBar();
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        emptyImageView = (ImageView) mEmpty.findViewById(R.id.empty_iv);
        emptyButton = (Button) mEmpty.findViewById(R.id.btn_guang);
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
        mProgress = findViewById(R.id.progress);
        BTViewUtils.setOnTouchListenerReturnTrue(mProgress);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        // PauseOnScrollListener is given this activity as its wrapped listener, so the activity's
        // own onScroll and onScrollStateChanged are meant to keep receiving events alongside the
        // image loader.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views while the adapter's do not, so the header
                // count is subtracted before the row lookup. The long-click handler below does the
                // same.
                openGoodDetail((ListView) parent, view, position - mListView.getHeaderViewsCount(), id);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showGoodOperations((ListView) parent, view, position - mListView.getHeaderViewsCount());
                return true;
            }
        });
        // The first load may use the cache and carries the id list from the intent. Its reply
        // arrives on /mall/v5/goods/list/get and builds the first rows.
        refreshCartGoods(checkIdList, true, false);
        // The local refresh receiver is registered here and unregistered in onDestroy, so it lives
        // exactly as long as the activity.
        registerRefreshReceiver();
        BTEngine.singleton().getMallMgr().requestGoodsCount();
    }

    private void initFootViews() {
        footTipView = findViewById(R.id.rl_foot_tip);
        footDescView = findViewById(R.id.tv_foot_desc);
        openMembershipView = findViewById(R.id.tv_open_membership);
        openMembershipImage = findViewById(R.id.im_open_membership);
        membershipTipView = findViewById(R.id.tv_bottom_membership_tip);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // The full list reply is the only one handled with refresh=true and repeat=false. It alone
        // clears the page view cache and rebuilds the recommendation rows.
        registerMessageReceiver("/mall/v5/goods/list/get", new BTMessageLooper.OnMessageListener() {
            public void onMessage(Message msg) {
                handleCartResult(msg, true, false);
            }
        });
        // checkUpdating is cleared only after the rows have been rebuilt, so selection taps stay
        // blocked until the new state is on screen.
        registerMessageReceiver("/mall/v4/goods/check/update", new BTMessageLooper.OnMessageListener() {
            public void onMessage(Message msg) {
                handleCartMessage(msg, false);
                checkUpdating = false;
            }
        });
        // Count changes go out one at a time. The finished head of pendingCountGoods is removed
        // and the waiting entry, if any, is sent. Example: three quick taps leave one request in
        // flight and one waiting (the third replaced the second); this reply sends the waiting
        // one.
        registerMessageReceiver("/mall/v4/goods/update", new BTMessageLooper.OnMessageListener() {
            public void onMessage(Message msg) {
                handleCartMessage(msg, false);
                MallMgr mm = BTEngine.singleton().getMallMgr();
                if (!pendingCountGoods.isEmpty()) {
                    pendingCountGoods.remove(0);
                }
                if (!pendingCountGoods.isEmpty()) {
                    mm.requestUpdateGoodCount(pendingCountGoods.get(0));
                }
            }
        });
        registerMessageReceiver("/mall/v4/goodss/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                handleCartMessage(msg, false);
            }
        });
        // The wait dialog is hidden for every prepare reply, but only the reply whose requestId
        // equals prepareRequestId is acted on, after which the id is reset so checkout works
        // again. One payable group goes straight to order confirmation. Several groups, or a
        // single group that is not payable, open the prepare page. A missing or empty group list
        // does nothing.
        registerMessageReceiver("/mall/v4/orders/prepare", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle bn = msg.getData();
                int requestId = bn.getInt("requestId", 0);
                if (prepareRequestId == 0 || prepareRequestId != requestId) return;
                prepareRequestId = 0;
                if (isMessageOK(msg)) {
                    MallOrderGroupRes res = (MallOrderGroupRes) msg.obj;
                    if (res != null) {
                        List<MallOrderGroup> mallOrderGroups = res.getGroups();
                        if (mallOrderGroups != null && !mallOrderGroups.isEmpty()) {
                            if (mallOrderGroups.size() == 1 && isGroupPayable(mallOrderGroups.get(0))) {
                                openOrderConfirm(mallOrderGroups.get(0));
                            } else {
                                openOrderPrepare();
                            }
                        }
                    }
                } else {
                    // Errors are shown only while the activity is not paused. Network errors use
                    // the code in arg1, and other errors use the text from getErrorInfo.
                    if (!mPause) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(MallGoodsCardActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(MallGoodsCardActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });

    }

    /**
     * Only good rows open a detail page, and the click is logged first. custom values 0, 2, 8, 9
     * and 11 open MallMommyBuyItemDetailActivity. A value of 1 opens MallItemDetailActivity for a
     * result with the good id and the cart flag. Any other value only logs the click.
     */
    private void openGoodDetail(ListView l, View view, int position, long id) {
        if (cartAdapter != null) {
            Common.Item item = (Common.Item) cartAdapter.getItem(position);
            if (item != null && item.type == 1) {
                MallGoodItem mi = (MallGoodItem) item;
                logGoodView(false, mi.logTrackInfo);
                if (mi.custom == 0
                        || mi.custom == 2
                        || mi.custom == 8
                        || mi.custom == 9
                        || mi.custom == 11) {
                    Intent intent = new Intent(MallGoodsCardActivity.this, MallMommyBuyItemDetailActivity.class);
                    intent.putExtra("mall_numiid", mi.num_iid);
                    startActivity(intent);
                } else if (mi.custom == 1) {
                    Intent intent = new Intent(MallGoodsCardActivity.this, MallItemDetailActivity.class);
                    intent.putExtra("mall_numiid", mi.num_iid);
                    intent.putExtra("from_mall_card", true);
                    intent.putExtra("mall_goods_id", mi.gid);
                    startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_MALL_DETAIL);
                }
            }
        }
    }

    /**
     * A long press on a good row offers a single delete entry, which still goes through the
     * confirmation dialog. Long presses on other row types are consumed and do nothing.
     */
    private void showGoodOperations(ListView l, View view, int position) {
        if (cartAdapter != null) {
            Common.Item item = (Common.Item) cartAdapter.getItem(position);
            if (item != null && item.type == 1) {
                final MallGoodItem goodItem = (MallGoodItem) item;
                String[] goodPrimaryOper = new String[]{getResources().getString(R.string.str_mall_cart_delete)};
                BTDialog.showListDialog(MallGoodsCardActivity.this, R.string.str_operation, goodPrimaryOper, true
                        , new BTDialog.OnDlgListItemClickListener() {
                            @Override
                            public void onListItemClick(int position) {
                                if (position == 0) {
                                    List<String> gids = new ArrayList<>();
                                    gids.add(String.valueOf(goodItem.gid));
                                    confirmDeleteGoods(gids, R.string.str_mall_delete_good_text);
                                }
                            }
                        });
            }
        }
    }

    /**
     * A null payable flag counts as not payable, so such a group is sent to the prepare page
     * instead.
     */
    private boolean isGroupPayable(MallOrderGroup group) {
        return group != null && group.getPayable() != null && group.getPayable();
    }

    private void openOrderPrepare() {
        Intent intent = new Intent(this, MallOrderPrepareActivity.class);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_PREPARE_ORDER);
    }

    /**
     * The orders are passed through MallMgr's temporary order list rather than the intent, so they
     * must be stored before the confirmation activity starts. A group without orders is ignored.
     */
    private void openOrderConfirm(MallOrderGroup group) {
        if (group == null || group.getOrders() == null || group.getOrders().isEmpty()) return;
        MallOrderList list = new MallOrderList();
        list.setList((ArrayList<MallOrder>) group.getOrders());
        Intent intent = new Intent(this, MallOrderConfirmActivity.class);
        MallMgr mm = BTEngine.singleton().getMallMgr();
        mm.setTempMallOrderList(list);
        startActivityForResult(intent, 101);
    }

    /**
     * Every reply except the full list goes through here: it never counts as a refresh and always
     * reuses the cached recommendation rows.
     */
    private void handleCartMessage(Message msg, boolean refresh) {
        handleCartResult(msg, refresh, true);
    }

    /**
     * With refresh set, the reply body is read only on success, and the page view cache is cleared
     * first. Without it, the body is read even from an error message and the error is shown
     * afterwards. Any exception while reading is swallowed. buildItems always runs, and with no
     * sellers it produces the empty row. The foot tip shows only outside edit mode.
     */
    private void handleCartResult(Message msg, boolean refresh, boolean repeat) {
        SaleCartRes res = null;
        SaleCartFootTip footTip = null;
        MallRecommendDTO mallRecommendDTO = null;
        Bundle bn = msg.getData();
        int requestId = bn.getInt("requestId", 0);
        // Returns the refresh state to 0, which onDoRefresh requires before it starts another
        // pull.
        setState(0, false, false);
        List<SaleSellerGoods> sellers = null;
        try {
            if (refresh) {
                if (isMessageOK(msg)) {
                    clearPageViewCache();
                    res = (SaleCartRes) msg.obj;
                    if (res != null) {
                        // A reply without an amount keeps the previous total rather than zeroing
                        // it.
                        if (res.getAmount() != null) {
                            amount = res.getAmount();
                        }
                        footTip = res.getFootTip();
                        this.cartFootTip = footTip;
                        this.membershipTip = res.getMembershipTip();
                        sellers = res.getSellerGoodsList();
                        if (pricePrefixView != null) {
                            pricePrefixView.setText(res.getAmountDes());
                        }
                        mallRecommendDTO = res.getMallRecommend();
                    }
                } else {
                    if (!mPause && !TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(MallGoodsCardActivity.this, getErrorInfo(msg));
                    }
                }
            } else {
                res = (SaleCartRes) msg.obj;
                if (res != null) {
                    if (res.getAmount() != null) {
                        amount = res.getAmount();
                    }
                    footTip = res.getFootTip();
                    this.cartFootTip = footTip;
                    this.membershipTip = res.getMembershipTip();
                    sellers = res.getSellerGoodsList();
                    if (pricePrefixView != null) {
                        pricePrefixView.setText(res.getAmountDes());
                    }
                    mallRecommendDTO = res.getMallRecommend();
                }
                if (isMessageError(msg)) {
                    if (!mPause && !TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(MallGoodsCardActivity.this, getErrorInfo(msg));
                    }
                }
            }
        } catch (Exception e) {
        }
        buildItems(sellers, mallRecommendDTO, repeat);
        updateFootTip(!isEditMode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting firstScroll makes handleScroll log every row now on screen, using the current
        // child count as the visible count.
        if (mListView != null) {
            firstScroll = true;
            handleScroll(mListView, mListView.getFirstVisiblePosition()
                    , mListView.getChildCount());
        }
        mPause = false;
        // The membership bar view is logged again on each resume, but only when it is showing.
        if (footTipView != null && footTipView.getVisibility() == View.VISIBLE) {
            logVipBar(true);
        }
        if (clearCount) {
            BTEngine.singleton().getSpMgr().updateGoodsCartCountState(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    /**
     * Unregisters the refresh broadcast and empties the lists. Any message handled after this
     * point would find pendingCountGoods null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();
        if (pendingCountGoods != null) {
            pendingCountGoods.clear();
            pendingCountGoods = null;
        }
        if (editSelections != null) {
            editSelections.clear();
            editSelections = null;
        }
        if (recommendItems != null) {
            recommendItems.clear();
            recommendItems = null;
        }
    }

    @Override
    protected boolean isGoodCard() {
        return true;
    }

    /**
     * Only loaded bitmaps addressed to a good row view are applied; other targets are ignored
     * here.
     */
    @Override
    protected void onImageLoaded(View imageView, Bitmap b) {
        if (imageView != null && imageView instanceof MallGoodCardItemView) {
            ((MallGoodCardItemView) imageView).setThumb(b);
        }
    }

    /**
     * Passes the id list, the cache flag and the from-order flag straight to MallMgr. The reply
     * comes back on the list message registered above.
     */
    private void refreshCartGoods(String idsListStr, boolean useCache, boolean from_order) {
        MallMgr mall = BTEngine.singleton().getMallMgr();
        mall.refreshGoodsInCard(idsListStr, useCache, from_order);
    }

    /**
     * Selection changes are sent only outside edit mode and only when there is something to send.
     * checkUpdating then blocks further selection taps until the check/update reply.
     */
    private void requestCheckUpdate(ArrayList<MallGoods> goods) {
        if (!isEditMode) {
            if (goods != null && !goods.isEmpty()) {
                MallMgr mall = BTEngine.singleton().getMallMgr();
                mall.requestUpdateGoodCheck(goods);
                checkUpdating = true;
            }
        }
    }

    /**
     * Caches the bottom-bar views and wires the select-all and action buttons. The padding set
     * here is reapplied by updateBottomBar according to the mode.
     */
    private void initBottomBar() {
        bottomBar = findViewById(R.id.bottom_bar);
        selectAllView = findViewById(R.id.tv_select_all);
        operView = findViewById(R.id.tv_oper);
        priceView = findViewById(R.id.tv_price_all);
        pricePrefixView = findViewById(R.id.tv_mall_good_cart_bottom_bar_price_prefix);
        operView.setPadding(getResources().getDimensionPixelSize(R.dimen.mall_oper_left_Padding)
                , getResources().getDimensionPixelSize(R.dimen.mall_oper_top_Padding)
                , getResources().getDimensionPixelSize(R.dimen.mall_oper_left_Padding)
                , getResources().getDimensionPixelSize(R.dimen.mall_oper_top_Padding));
        // Tapping toggles: when isAllSelected reports everything selected all rows are cleared,
        // otherwise all are selected. The price and bar are then redrawn. The tap is ignored while
        // a check update is in flight.
        selectAllView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (checkUpdating) return;
                boolean allSelected = isAllSelected();
                if (allSelected) {
                    setAllSelected(false);
                } else {
                    setAllSelected(true);
                }
                updatePriceView();
                updateBottomBar();
            }
        });
        operView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //防止重复点击
                if (operClicking) {
                    return;
                }
                operClicking = true;
                if (isEditMode) {
                    // In edit mode every selected good row is collected whatever its status. With
                    // none selected a tip is shown instead of the dialog. An empty mItems does
                    // nothing at all.
                    List<String> gids = new ArrayList<>();
                    if (mItems != null && !mItems.isEmpty()) {
                        for (int i = 0; i < mItems.size(); i++) {
                            Common.Item item = mItems.get(i);
                            if (item != null && item.type == 1) {
                                MallGoodItem gi = (MallGoodItem) item;
                                if (gi.isSelected) {
                                    gids.add(String.valueOf(gi.gid));
                                }
                            }
                        }
                        if (gids.size() > 0) {
                            confirmDeleteGoods(gids, R.string.str_mall_delete_goods_text);
                        } else {
                            CommonUI.showTipInfo(MallGoodsCardActivity.this, R.string.str_mall_goods_card_tip_toast);
                        }
                    }
                } else {
                    // Outside edit mode only selected goods with status 0 and qSta 0 count. More
                    // than one sends a prepare request, unless one is already pending. Zero or one
                    // builds the orders locally below.
                    List<MallGoods> goods = collectSelectedGoods();
                    int count = 0;
                    if (goods != null) {
                        count = goods.size();
                    }
                    if (count > 1) {
                        if (prepareRequestId != 0) {
                            operClicking = false;
                            return;
                        }
                        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
                        prepareRequestId = mallMgr.requestPrepareOrder(goods);
                        showWaitDialog();
                    } else {
                        // One MallOrder is built for each seller row whose selected goods pass the
                        // same filter as collectSelectedGoods, and the orders are handed to
                        // confirmation through MallMgr. Example: one selected good under one
                        // seller gives one order with num 1. With nothing selected, a tip is
                        // shown.
                        ArrayList<Long> sellers = collectSellerIds();
                        ArrayList<MallOrder> mallOrders = null;
                        if (sellers != null && !sellers.isEmpty()) {
                            for (int i = 0; i < sellers.size(); i++) {
                                long seller = sellers.get(i);
                                List<MallGoods> sellerGoods = collectSellerGoods(seller);
                                if (sellerGoods != null && !sellerGoods.isEmpty()) {
                                    if (mallOrders == null) {
                                        mallOrders = new ArrayList<>();
                                    }
                                    MallOrder me = new MallOrder();
                                    me.setGoodsList(sellerGoods);
                                    me.setUid(BTEngine.singleton().getUserMgr().getUID());
                                    me.setNum(sellerGoods.size());
                                    mallOrders.add(me);
                                    count += sellerGoods.size();
                                }
                            }
                        }
                        if (mallOrders != null && !mallOrders.isEmpty()) {
                            MallOrderList orderList = new MallOrderList();
                            orderList.setList(mallOrders);
                            Intent intent = new Intent(MallGoodsCardActivity.this, MallOrderConfirmActivity.class);
                            MallMgr mm = BTEngine.singleton().getMallMgr();
                            mm.setTempMallOrderList(orderList);
                            startActivityForResult(intent, 101);
                        } else {
                            CommonUI.showTipInfo(MallGoodsCardActivity.this, R.string.str_mall_goods_card_no_select_tip);
                        }
                    }
                }
                operClicking = false;
            }
        });
    }

    /**
     * Deletion is only requested from the positive button. The reply arrives on
     * /mall/v4/goodss/delete and rebuilds the rows.
     */
    private void confirmDeleteGoods(final List<String> gids, int msg_id) {
        BTDialog.showCommonDialog(this
                , R.string.str_prompt, msg_id
                , R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel
                , new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        BTEngine.singleton().getMallMgr().requestDeleteGoods(gids);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    private void notifyAdapterChanged() {
        if (cartAdapter != null) {
            cartAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the seller ids in row order without duplicates, or null when there are no seller
     * rows. buildItems only adds a seller row when that seller has valid goods.
     */
    private ArrayList<Long> collectSellerIds() {
        ArrayList<Long> sids = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                Common.Item item = mItems.get(i);
                if (item != null && item.type == 0) {
                    MallSellerItem mi = (MallSellerItem) item;
                    if (sids == null) {
                        sids = new ArrayList<>();
                    }
                    if (!sids.contains(mi.sid)) {
                        sids.add(mi.sid);
                    }
                }
            }
        }
        return sids;
    }

    /**
     * Linear search for the first seller row with this id; returns null when no such row exists.
     */
    private MallSellerItem findSellerItem(long sid) {
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                Common.Item item = mItems.get(i);
                if (item != null && item.type == 0) {
                    MallSellerItem mi = (MallSellerItem) item;
                    if (mi.sid == sid) return mi;
                }
            }
        }
        return null;
    }

    /**
     * Returns the MallGoods held by MallMgr for this seller's selected rows that have status 0 and
     * qSta 0, or null when there are none. Rows whose good MallMgr no longer holds are skipped.
     */
    private ArrayList<MallGoods> collectSellerGoods(long seller) {
        ArrayList<MallGoods> goods = null;
        if (mItems != null) {
            MallMgr mall = BTEngine.singleton().getMallMgr();
            for (int i = 0; i < mItems.size(); i++) {
                Common.Item item = mItems.get(i);
                if (item != null && item.type == 1) {
                    MallGoodItem mi = (MallGoodItem) item;
                    if (!(mi.isSelected && mi.sid == seller && mi.itemStatus == 0
                            && mi.qSta == 0)) continue;//排除未选中、不是本店的商品, 无效商品、限购商品
                    MallGoods good = mall.getGoodInCard(mi.gid);
                    if (good != null) {
                        if (goods == null) {
                            goods = new ArrayList<MallGoods>();
                        }
                        goods.add(good);
                    }
                }
            }
        }
        return goods;
    }

    /**
     * Same filter as collectSellerGoods, but across all sellers. The result is null, not empty,
     * when nothing qualifies, and the checkout handler treats null as a count of 0.
     */
    private List<MallGoods> collectSelectedGoods() {
        List<MallGoods> goods = null;
        if (mItems != null) {
            MallMgr mall = BTEngine.singleton().getMallMgr();
            for (int i = 0; i < mItems.size(); i++) {
                Common.Item item = mItems.get(i);
                if (item != null && item.type == 1) {
                    MallGoodItem mi = (MallGoodItem) item;
                    if (mi.isSelected && mi.qSta == 0 && mi.itemStatus == 0) {//排除未选中、无效商品、限购商品
                        MallGoods good = mall.getGoodInCard(mi.gid);
                        if (good != null) {
                            if (goods == null) {
                                goods = new ArrayList<>();
                            }
                            goods.add(good);
                        }
                    }
                }
            }
        }
        return goods;
    }

    /**
     * Returns false at the first unselected seller row, or at the first unselected good that
     * counts here: any good in edit mode, otherwise only goods with status 0 and qSta 0. Outside
     * edit mode validNum counts goods whose status is neither 0 nor 9, and if every good is of
     * that kind the result is false. Example: two goods, both status 1, give 2 and 2, so false.
     * Rows without any good return false; a null or empty mItems returns true.
     */
    private boolean isAllSelected() {
        if (mItems != null && !mItems.isEmpty()) {
            int validNum = 0;
            int itemsNum = 0;
            for (int i = 0; i < mItems.size(); i++) {
                Common.Item item = mItems.get(i);
                if (item != null) {
                    if (item.type == 1) {
                        itemsNum++;
                        MallGoodItem mi = (MallGoodItem) item;
                        if (this.isEditMode) {
                            if (!mi.isSelected) {
                                return false;
                            }
                        } else {
                            if (mi.itemStatus == 0 && mi.qSta == 0) {//有效商品才可以操作
                                if (!mi.isSelected) {
                                    return false;
                                }
                            }
                            if (mi.itemStatus != 0 && mi.itemStatus != 9) {
                                validNum++;
                            }
                        }
                    } else if (item.type == 0) {
                        MallSellerItem mi = (MallSellerItem) item;
                        if (!mi.isSelected) {
                            return false;
                        }
                    }
                }
            }
            return validNum != itemsNum;
        }
        return true;
    }

    /**
     * Same rule as isAllSelected, but restricted to goods of one seller and ignoring seller rows.
     * A seller with no good rows, or only goods outside status 0 and 9, returns false.
     */
    private boolean isSellerAllSelected(long seller) {
        if (mItems != null && !mItems.isEmpty()) {
            int validNum = 0;
            int itemsNum = 0;
            for (int i = 0; i < mItems.size(); i++) {
                Common.Item item = mItems.get(i);
                if (item != null && item.type == 1) {
                    MallGoodItem mi = (MallGoodItem) item;
                    if (mi.sid == seller) {
                        itemsNum++;
                        if (this.isEditMode) {
                            if (!mi.isSelected) {
                                return false;
                            }
                        } else {
                            if (mi.itemStatus == 0 && mi.qSta == 0) {//有效商品才可以操作
                                if (!mi.isSelected) {
                                    return false;
                                }
                            }
                            if (mi.itemStatus != 0 && mi.itemStatus != 9) {
                                validNum++;
                            }
                        }
                    }
                }
            }
            return validNum != itemsNum;
        }
        return true;
    }

    /**
     * Each good row and the seller row of this seller are set to the inverse of selected. Every
     * good of the seller, whatever its status, is queued with checked = selected ? 1 : 0. Rows are
     * redrawn before the change is sent, and the change is sent outside edit mode only.
     */
    private void setSellerSelected(boolean selected, long seller) {
        if (mItems != null && !mItems.isEmpty()) {
            ArrayList<MallGoods> updateGoods = new ArrayList<>();
            for (int i = 0; i < mItems.size(); i++) {
                Common.Item item = mItems.get(i);
                if (item != null) {
                    if (item.type == 1) {
                        MallGoodItem gi = (MallGoodItem) item;
                        if (gi.sid == seller) {
                            if (selected) {
                                gi.isSelected = false;
                            } else {
                                gi.isSelected = true;
                            }
                            MallGoods g = new MallGoods();
                            g.setGid(gi.gid);
                            g.setChecked(selected ? 1 : 0);
                            updateGoods.add(g);
                        }
                    } else if (item.type == 0) {
                        MallSellerItem si = (MallSellerItem) item;
                        if (si.sid == seller) {
                            if (selected) {
                                si.isSelected = false;
                            } else {
                                si.isSelected = true;
                            }
                        }
                    }
                }
            }
            notifyAdapterChanged();
            requestCheckUpdate(updateGoods);
        }
    }

    /**
     * In edit mode every good and seller row takes the new value and nothing is sent. Outside it,
     * only goods with status 0 or 9 change, each changed good being queued with checked 0 when
     * selecting and 1 when clearing, while seller rows always follow. The adapter is notified only
     * when some row changed.
     */
    private void setAllSelected(boolean selected) {
        ArrayList<MallGoods> updateGoods = null;
        boolean go = false;
        if (mItems != null && !mItems.isEmpty()) {
            updateGoods = new ArrayList<>();
            for (int i = 0; i < mItems.size(); i++) {
                Common.Item item = mItems.get(i);
                if (item != null) {
                    if (item.type == 1) {
                        MallGoodItem gi = (MallGoodItem) item;
                        if (this.isEditMode) {
                            if (gi.isSelected != selected) {
                                gi.isSelected = selected;
                                go = true;
                            }
                        } else {
                            if (gi.itemStatus == 0 || gi.itemStatus == 9) {
                                if (gi.isSelected != selected) {
                                    gi.isSelected = selected;
                                    MallGoods g = new MallGoods();
                                    g.setGid(gi.gid);
                                    g.setChecked(selected ? 0 : 1);
                                    updateGoods.add(g);
                                    go = true;
                                }
                            }
                        }
                    } else if (item.type == 0) {
                        MallSellerItem gi = (MallSellerItem) item;
                        if (this.isEditMode) {
                            if (gi.isSelected != selected) {
                                gi.isSelected = selected;
                                go = true;
                            }
                        } else {
                            if (gi.isSelected != selected) {
                                gi.isSelected = selected;
                                go = true;
                            }
                        }
                    }
                }
            }
            requestCheckUpdate(updateGoods);
        }
        if (go) {
            notifyAdapterChanged();
        }
    }

    private void setTitleRes(int res_id) {
        if (mTitleBar != null) {
            mTitleBar.setTitle(res_id);
        }
    }

    /**
     * Used by the title back arrow, the empty-page button and the back key, so all three leave the
     * page the same way.
     */
    private void exitPage() {
        finish();
    }

    /**
     * For a full reply (repeat false) the answer depends only on whether the reply carries
     * recommendations. For other replies it is true only when the reply has none and the passed
     * list is also empty. Callers pass recommendItems before buildItems replaces it. getView uses
     * the result to size the empty row: the full list height when true, 180dp otherwise.
     */
    private boolean shouldShowEmpty(MallRecommendDTO recommendDTO, List<Common.Item> list,
                                    boolean repeat) {
        boolean recommendEmpty = true;
        boolean recommendGoodEmpty = true;

        if (recommendDTO != null && recommendDTO.getItemRecommends() != null &&
                !recommendDTO.getItemRecommends().isEmpty()) {
            recommendEmpty = false;
        }

        if (list != null && !list.isEmpty()) {
            recommendGoodEmpty = false;
        }
        if (repeat) {
            if (recommendEmpty && recommendGoodEmpty) {
                return true;
            }
        } else {
            return recommendEmpty;
        }
        return false;
    }

    /**
     * Sums the valid goods across all rebate groups of one seller. buildItems stores the result as
     * the seller row's count and skips the header when it is 0.
     */
    private int countValidGoods(SaleSellerGoods sale_seller_goods) {
        int count = 0;
        if (sale_seller_goods != null) {
            List<SaleRebateGoods> rebates = sale_seller_goods.getRebateGoodsList();
            if (rebates != null) {
                for (SaleRebateGoods r : rebates) {
                    if (r != null) {
                        List<MallGoods> sale_goods_list = r.getGoodsList();
                        if (sale_goods_list != null) {
                            count += countValidGoodsList(sale_goods_list);
                        }
                    }
                }
            }
        }
        return count;
    }

    private int countValidGoodsList(List<MallGoods> sale_goods_list) {
        int count = 0;
        if (sale_goods_list != null && !sale_goods_list.isEmpty()) {
            for (int i = 0; i < sale_goods_list.size(); i++) {
                MallGoods good = sale_goods_list.get(i);
                if (isGoodValid(good)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * A null status counts as 0 and so as valid. Only statuses 0 and 9 pass here, while checkout
     * and the count buttons additionally need status 0 and qSta 0.
     */
    private boolean isGoodValid(MallGoods good) {
        if (good == null) return false;
        int itemStatus = 0;
        if (good.getItemStatus() != null) {
            itemStatus = good.getItemStatus();
        }
        return itemStatus == 0 || itemStatus == 9;
    }

    /**
     * Returns true when no valid good of the seller has a checked value above 0, including when
     * the seller has no goods at all. Outside edit mode buildItems stores this as the seller row's
     * isSelected.
     */
    private boolean hasNoCheckedValidGoods(SaleSellerGoods sale_seller_goods) {
        if (sale_seller_goods != null) {
            List<SaleRebateGoods> rebates = sale_seller_goods.getRebateGoodsList();
            if (rebates != null) {
                for (SaleRebateGoods r : rebates) {
                    if (r != null) {
                        List<MallGoods> sale_goods_list = r.getGoodsList();
                        if (sale_goods_list != null) {
                            for (int i = 0; i < sale_goods_list.size(); i++) {
                                MallGoods good = sale_goods_list.get(i);
                                if (isGoodValid(good)) {
                                    if (good.getChecked() != null && good.getChecked() > 0) {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Builds a new row list. For each seller it adds a header if the seller has valid goods, then
     * for each rebate group an optional rebate row followed by its valid goods. Invalid goods from
     * all sellers go under one invalid header after the sellers, followed by the empty row if
     * needed and then the recommendations. Old rows with the same seller id, seller and rebate id,
     * or good id are updated and reused, and each is removed from mItems so it is reused at most
     * once.
     */
    private void buildItems(List<SaleSellerGoods> sellers, MallRecommendDTO recommendDTO, boolean repeat) {
        int countTotal = 0;
        List<Common.Item> items = new ArrayList<>();
        List<MallGoods> invalid_goods_list = null;
        if (sellers != null) {
            for (int i = 0; i < sellers.size(); i++) {
                SaleSellerGoods seller_goods = sellers.get(i);
                // Sellers with no seller object or no rebate groups add nothing, and their goods,
                // invalid ones included, never appear.
                if (seller_goods == null || seller_goods.getSeller() == null
                        || seller_goods.getRebateGoodsList() == null || seller_goods.getRebateGoodsList().isEmpty()) {
                    continue;
                }
                MallSeller seller = seller_goods.getSeller();
                SaleCartBarTip barTip = seller_goods.getBarTip();
                long sid = seller.getSid() != null ? seller.getSid() : 0;
                MallSellerItem sItem = null;
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        if (mItems.get(j) != null && mItems.get(j).type == 0) {
                            MallSellerItem si = (MallSellerItem) mItems.get(j);
                            if (si.sid == sid) {
                                sItem = si;
                                sItem.update(seller, barTip);
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                // A new seller row starts unselected. A reused row keeps its state until the
                // selection is derived below outside edit mode.
                if (sItem == null) {
                    sItem = new MallSellerItem(seller, barTip, 0);
                }
                int count = countValidGoods(seller_goods);
                // A seller whose goods are all invalid gets no header row; its invalid goods still
                // reach the invalid section. The header's selection is taken from the server's
                // checked flags, but only outside edit mode.
                if (count > 0) {
                    sItem.count = count;
                    if (!isEditMode) {
                        sItem.isSelected = hasNoCheckedValidGoods(seller_goods);
                    }
                    items.add(sItem);
                    countTotal++;
                }

                List<SaleRebateGoods> rebates = seller_goods.getRebateGoodsList();
                if (rebates != null) {
                    int rebateCount = 0;
                    for (int j = 0; j < rebates.size(); j++) {
                        SaleRebateGoods r = rebates.get(j);
                        if (r != null) {
                            MallFullRebateModel rebate = r.getRebate();
                            // A rebate row appears only when the group has both a rebate and a
                            // tip. The good row just before it, which may belong to an earlier
                            // group, gets lineState 1.
                            boolean has_rebate_tip = rebate != null && r.getTip() != null;
                            if (has_rebate_tip) {
                                if (items.size() > 0) {
                                    Common.Item lastItem = items.get(items.size() - 1);
                                    if (lastItem instanceof MallGoodItem) {
                                        ((MallGoodItem) lastItem).lineState = 1;
                                    }
                                }
                                // A null rebate id becomes 0, so reuse matches the seller id
                                // together with 0.
                                long rebateId = rebate.getMid() != null ? rebate.getMid() : 0;
                                RebateItem rebateItem = null;
                                if (mItems != null) {
                                    for (int oldIndex = 0; oldIndex < mItems.size(); oldIndex++) {
                                        if (mItems.get(oldIndex) != null && mItems.get(oldIndex).type == 6) {
                                            RebateItem ri = (RebateItem) mItems.get(oldIndex);
                                            if (ri.sellerId == sid && ri.rebateId == rebateId) {
                                                rebateItem = ri;
                                                rebateItem.update(sid, rebate, r.getTip());
                                                mItems.remove(oldIndex);
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (rebateItem == null) {
                                    rebateItem = new RebateItem(sid, rebate, r.getTip(), 6);
                                }
                                items.add(rebateItem);
                                countTotal++;
                                rebateCount++;
                            }
                            List<MallGoods> sale_goods_list = r.getGoodsList();
                            if (sale_goods_list != null) {
                                int invalid = 0;
                                for (int goodsIndex = 0; goodsIndex < sale_goods_list.size(); goodsIndex++) {
                                    MallGoods good = sale_goods_list.get(goodsIndex);
                                    if (good != null) {
                                        // Invalid goods are set aside for the invalid section and
                                        // counted in invalid, so the insert index below skips over
                                        // them.
                                        if (!isGoodValid(good)) {
                                            if (invalid_goods_list == null) {
                                                invalid_goods_list = new ArrayList<>();
                                            }
                                            invalid_goods_list.add(good);
                                            invalid++;
                                            continue;
                                        }
                                        long gid = good.getGid() != null ? good.getGid() : 0;
                                        MallGoodItem gItem = null;
                                        if (mItems != null) {
                                            for (int k = 0; k < mItems.size(); k++) {
                                                if (mItems.get(k) != null && mItems.get(k).type == 1) {
                                                    MallGoodItem gi = (MallGoodItem) mItems.get(k);
                                                    if (gi.gid == gid) {
                                                        gItem = gi;
                                                        gi.update(good, 0, isEditMode);
                                                        mItems.remove(k);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        if (gItem == null) {
                                            gItem = new MallGoodItem(good, 0, 1);
                                        }
                                        gItem.needBottom = false;    //默认不需要分割线
                                        if (has_rebate_tip) {
                                            gItem.lineState = 3;
                                            items.add(gItem);
                                        } else {
                                            gItem.lineState = 3;
                                            // Insert index: countTotal equals items.size(), and
                                            // rebateCount holds the rows this seller has added so
                                            // far. Example for the first group with a header at 0:
                                            // countTotal 1, rebateCount 0, goodsIndex 0 gives 1.
                                            // Next good: 2-1+1-0 gives 2. If the good at
                                            // goodsIndex 1 was invalid, the good at goodsIndex 2
                                            // gives 2-1+2-1 = 2. Within the first group this
                                            // always appends.
                                            items.add(countTotal - rebateCount + goodsIndex - invalid, gItem);
                                        }
                                        countTotal++;
                                        rebateCount++;
                                    }
                                }
                            }
                        }
                    }
                }
                // After each seller, the last row, if it is a good, gets the bottom divider and
                // lineState 0. When a seller added nothing, this touches the previous seller's
                // last good again.
                if (!items.isEmpty()) {
                    Common.Item li = items.get(items.size() - 1);
                    if (li != null) {
                        if (li.type == 1) {
                            MallGoodItem mi = (MallGoodItem) li;
                            mi.needBottom = true;
                            mi.lineState = 0;
                        }
                    }
                }
            }
            // Inside the seller branch the empty row goes before the invalid section. A cart with
            // only invalid goods therefore starts with the empty row, which makes the page count
            // as empty and hides the bottom bar below.
            if (items.isEmpty()) {
                MallGoodCardEmptyItem emptyItem = new MallGoodCardEmptyItem(
                        9, shouldShowEmpty(recommendDTO, recommendItems, repeat));
                items.add(emptyItem);
            }
            // The invalid header shows the number of invalid goods, and every invalid good row
            // follows it. These rows also reuse old rows by gid and end with the bottom divider.
            if (invalid_goods_list != null && !invalid_goods_list.isEmpty()) {
                InvalidGoodsItem item = new InvalidGoodsItem(4);
                item.count = invalid_goods_list.size();
                items.add(item);
                for (int j = 0; j < invalid_goods_list.size(); j++) {
                    MallGoods good = invalid_goods_list.get(j);
                    if (good != null) {
                        long gid = good.getGid() != null ? good.getGid() : 0;
                        MallGoodItem gItem = null;
                        if (mItems != null) {
                            for (int k = 0; k < mItems.size(); k++) {
                                if (mItems.get(k) != null && mItems.get(k).type == 1) {
                                    MallGoodItem gi = (MallGoodItem) mItems.get(k);
                                    if (gi.gid == gid) {
                                        gItem = gi;
                                        gi.update(good, 0, isEditMode);
                                        mItems.remove(k);
                                        break;
                                    }
                                }
                            }
                        }
                        if (gItem == null) {
                            gItem = new MallGoodItem(good, 0, 1);
                        }
                        gItem.needBottom = false;    //默认不需要分割线
                        gItem.lineState = 3;
                        items.add(gItem);
                    }
                }
                if (!items.isEmpty()) {
                    Common.Item li = items.get(items.size() - 1);
                    if (li != null && li.type == 1) {
                        MallGoodItem mi = (MallGoodItem) li;
                        mi.needBottom = true;
                        mi.lineState = 0;
                    }
                }
            }
        }

        // Covers a null seller list, as after a failed full reply, so the list always holds at
        // least one row.
        if (items.isEmpty()) {
            MallGoodCardEmptyItem emptyItem = new MallGoodCardEmptyItem(
                    9, shouldShowEmpty(recommendDTO, recommendItems, repeat));
            items.add(emptyItem);
        }

        //推荐部分
        List<Common.Item> goodRecommend = new ArrayList<>();
        if (recommendDTO != null && recommendDTO.getTitle() != null) {
            MallGoodRecommendTitleItem titleItem = new MallGoodRecommendTitleItem(
                    TYPE_MALL_RECOMMEND_TITLE, recommendDTO.getTitle());
            goodRecommend.add(titleItem);
        }
        MallDoubleRecommItem doubleRecommItem = null;
        // Recommendations are packed two per row. Example: three non-null recommendations give one
        // row holding items 1 and 2, then a row holding only item 3 in its first slot. Null
        // entries are skipped without breaking the pairing.
        if (recommendDTO != null && recommendDTO.getItemRecommends() != null) {
            List<MallItemRecommend> itemRecommends = recommendDTO.getItemRecommends();
            for (int i = 0; i < itemRecommends.size(); i++) {
                MallItemRecommend itemRecommend = itemRecommends.get(i);
                if (itemRecommend != null) {
                    if (doubleRecommItem == null) {
                        doubleRecommItem = new MallDoubleRecommItem(TYPE_MALL_RECOMMEND_GOOD);
                        MallRecommItem mallRecommItem = new MallRecommItem(itemRecommend, TYPE_MALL_RECOMMEND_GOOD);
                        doubleRecommItem.recommItem1 = mallRecommItem;
                        goodRecommend.add(doubleRecommItem);
                    } else {
                        MallRecommItem mallRecommItem = new MallRecommItem(itemRecommend, TYPE_MALL_RECOMMEND_GOOD);
                        doubleRecommItem.recommItem2 = mallRecommItem;
                        doubleRecommItem = null;
                    }
                }
            }
        }

        // A full reply adds and caches the new recommendation rows, even when there are none.
        // Other replies append the cached rows, so the recommendations do not change on check,
        // count or delete.
        if (!repeat) {
            if (!goodRecommend.isEmpty()) {
                items.addAll(goodRecommend);
            }
            recommendItems = goodRecommend;
        } else {
            if (recommendItems != null && !recommendItems.isEmpty()) {
                items.addAll(recommendItems);
            }
        }

        // mItems is replaced before the adapter is notified, so getCount and getItem already see
        // the new list. The adapter is created and attached only on the first build.
        mItems = items;
        if (cartAdapter == null) {
            cartAdapter = new CartAdapter(this);
            mListView.setAdapter(cartAdapter);
        } else {
            cartAdapter.notifyDataSetChanged();
        }

        // The page counts as empty when its first row is the empty row. In that case the bottom
        // bar and the edit button are hidden; otherwise both are shown.
        boolean isEmptyPage = mItems != null && !mItems.isEmpty() && mItems.get(0) != null && mItems.get(0).type == 9;
        if (isEmptyPage) {
            setBottomBarVisible(false);
            setupRightTool(true);
        } else {
            setBottomBarVisible(true);
            setupRightTool(false);
        }

        updatePriceView();
        updateBottomBar();
    }

    /**
     * Counts the selected good rows that can be acted on (any good in edit mode, otherwise status
     * 0 and qSta 0) and checks whether all of them are selected. An empty page counts as nothing
     * selected. Rows with no actionable goods leave allSelected true. Example: 120 selected shows
     * 99+. With 0 selected the action button is disabled.
     */
    private void updateBottomBar() {
        boolean isEmptyPage = mItems == null || mItems.isEmpty() || (mItems.get(0) != null && mItems.get(0).type == 9);
        int selectedNum = 0;
        boolean allSelected = false;
        if (mItems != null && !isEmptyPage) {
            allSelected = true;
            for (int i = 0; i < mItems.size(); i++) {
                Common.Item item = mItems.get(i);
                if (item != null && item.type == 1) {
                    MallGoodItem gi = (MallGoodItem) item;
                    if (this.isEditMode) {
                        if (!gi.isSelected) {
                            allSelected = false;
                        } else {
                            selectedNum++;
                        }
                    } else if (gi.itemStatus == 0 && gi.qSta == 0) {
                        if (!gi.isSelected) {
                            allSelected = false;
                        } else {
                            selectedNum++;
                        }
                    }
                }
            }
        }
        if (selectAllView != null) {
            if (allSelected) {
                selectAllView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mall_card_default_sel
                        , 0, 0, 0);
            } else {
                selectAllView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mall_card_default_nor
                        , 0, 0, 0);
            }
        }

        if (operView != null) {
            if (this.isEditMode) {
                String count = selectedNum > 99 ? "99+" : String.valueOf(selectedNum);
                operView.setText(getResources().getString(R.string.str_mall_good_card_delete, count));
                operView.setBackgroundResource(R.drawable.btn_mall_red);
                operView.setPadding(getResources().getDimensionPixelSize(R.dimen.mall_oper_del_left_Padding)
                        , getResources().getDimensionPixelSize(R.dimen.mall_oper_top_Padding)
                        , getResources().getDimensionPixelSize(R.dimen.mall_oper_del_left_Padding)
                        , getResources().getDimensionPixelSize(R.dimen.mall_oper_top_Padding));
            } else {
                String count = selectedNum > 99 ? "99+" : String.valueOf(selectedNum);
                operView.setText(getResources().getString(R.string.str_mall_payment, count));
                operView.setBackgroundResource(R.drawable.btn_mommy_yin_detail_buy);
                operView.setCompoundDrawables(null, null, null, null);
                operView.setPadding(getResources().getDimensionPixelSize(R.dimen.mall_oper_left_Padding)
                        , getResources().getDimensionPixelSize(R.dimen.mall_oper_top_Padding)
                        , getResources().getDimensionPixelSize(R.dimen.mall_oper_left_Padding)
                        , getResources().getDimensionPixelSize(R.dimen.mall_oper_top_Padding));
            }
            if (selectedNum == 0) {
                operView.setEnabled(false);
            } else {
                operView.setEnabled(true);
            }
        }
    }

    /**
     * Edit mode hides the price, its prefix and the membership tip. Otherwise amount is converted
     * from hundredths: 12345 shows as 123.45 with the default locale's decimal mark, and a total
     * of 0 hides the price and prefix. The membership tip shows only when it is non-empty.
     */
    private void updatePriceView() {
        if (this.isEditMode) {
            if (priceView != null) {
                BTViewUtils.setViewGone(pricePrefixView);
                BTViewUtils.setViewGone(priceView);
                priceView.setText("");
            }
            if (membershipTipView != null) {
                BTViewUtils.setViewGone(membershipTipView);
                membershipTipView.setText("");
            }
        } else {
            float price = amount / 100.0f;
            if (priceView != null) {
                if (price == 0) {
                    BTViewUtils.setViewGone(pricePrefixView);
                    BTViewUtils.setViewGone(priceView);
                } else {
                    BTViewUtils.setViewVisible(pricePrefixView);
                    BTViewUtils.setViewVisible(priceView);
                    priceView.setText(getResources().getString(R.string.str_mall_price
                            , String.format(Locale.getDefault(), "%.2f", price)));
                }
            }
            if (membershipTipView != null) {
                if (TextUtils.isEmpty(membershipTip)) {
                    BTViewUtils.setViewGone(membershipTipView);
                } else {
                    BTViewUtils.setViewVisible(membershipTipView);
                    membershipTipView.setText(membershipTip);
                }
            }
        }
    }

    /**
     * Shown only when the last reply had a foot tip and flag is true, which callers pass as not in
     * edit mode. The arrow image is kept in the layout but made invisible when there is no url.
     * The link text is cut to its first four characters, so "Join now" shows "Join".
     */
    private void updateFootTip(boolean flag) {
        if (cartFootTip != null && flag) {
            BTViewUtils.setViewVisible(footTipView);
            final String footUrl = cartFootTip.getFootUrl();
            if (TextUtils.isEmpty(footUrl)) {
                BTViewUtils.setViewInVisible(openMembershipImage);
            } else {
                BTViewUtils.setViewVisible(openMembershipImage);
            }
            String footUrlDesc = cartFootTip.getFootUrlDesc();
            if (TextUtils.isEmpty(footUrlDesc)) {
                BTViewUtils.setViewGone(openMembershipView);
            } else {
                BTViewUtils.setViewVisible(openMembershipView);
                String citeDesc = footUrlDesc.length() > 4 ? footUrlDesc.substring(0, 4) : footUrlDesc;
                openMembershipView.setText(citeDesc);
            }
            // Link clicks log the bar and open the url. When the url is empty no listener is set
            // here, so any listener from an earlier tip stays attached.
            if (!TextUtils.isEmpty(footUrl)) {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logVipBar(false);
                        openFootUrl(footUrl);
                    }
                };
                openMembershipView.setOnClickListener(listener);
                openMembershipImage.setOnClickListener(listener);
            }

            String membershipDiscount = cartFootTip.getMembershipDiscount();
            String footDesc = cartFootTip.getFootDesc();
            if (!TextUtils.isEmpty(footDesc)) {
                // An @ in the description is replaced by the discount, and the discount is
                // coloured. Example: "Save @ today" with discount "20%" gives "Save 20% today",
                // coloured from 5 to 8. With an @ but no discount, only the text before @ is
                // shown. Without an @, the text is shown as is.
                int index = footDesc.indexOf("@");
                if (index >= 0 && !TextUtils.isEmpty(membershipDiscount)) {
                    BTViewUtils.setViewVisible(footDescView);
                    int end = index + membershipDiscount.length();
                    Spannable desc = MallUtils.getColorSpannable(footDesc.replace("@", membershipDiscount)
                            , index, end, getResources().getColor(R.color.mall_superior_goods_price));
                    footDescView.setText(desc);
                }
                if (index < 0) {
                    footDescView.setText(footDesc);
                }
                if (index >= 0 && TextUtils.isEmpty(membershipDiscount)) {
                    String newDesc = footDesc.substring(0, index);
                    footDescView.setText(newDesc);
                }
            } else {
                footDescView.setText("");
                BTViewUtils.setViewGone(footDescView);
            }
            // Each time the bar is redrawn while visible it is logged as a view, including when
            // edit mode is switched off.
            logVipBar(true);
        } else {
            BTViewUtils.setViewGone(footTipView);
        }
    }

    /**
     * Urls that BTUrl can parse are opened in the app through loadBTUrl. Any other non-empty url
     * opens in the Help web view with webview_title_type 1.
     */
    private void openFootUrl(String footUrl) {
        if (!TextUtils.isEmpty(footUrl)) {
            BTUrl btUrl = BTUrl.parser(footUrl);
            if (btUrl != null) {
                loadBTUrl(btUrl, null, 1, getPageName());
            } else {
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("webview_url", footUrl);
                intent.putExtra("webview_title_type", 1);
                startActivity(intent);
            }
        }
    }

    private void updateRightButtonText() {
        if (rightButton != null) {
            if (this.isEditMode) {
                rightButton.setText(R.string.str_title_bar_rbtn_done);
            } else {
                rightButton.setText(R.string.str_title_bar_title_edit);
            }
        }
    }

    /**
     * Passing true removes the right tool. Otherwise setRightTool(2) returns a button whose
     * listener switches edit mode, and the button is recreated on every build.
     */
    private void setupRightTool(boolean hide) {
        if (hide) {
            mTitleBar.setRightTool(-1);
        } else {
            rightButton = (Button) mTitleBar.setRightTool(2);
            rightButton.setTextColor(getResources().getColor(R.color.mall_good_cart_title_right));
            updateRightButtonText();
            mTitleBar.setOnNextListener(new TitleBar.OnNextListener() {
                @Override
                public void onNext(View v) {
                    // Leaving edit mode writes each saved selection back to the good or seller row
                    // with the same id. Rows added since the snapshot keep whatever state they
                    // have now.
                    if (MallGoodsCardActivity.this.isEditMode) {
                        setTitleRes(R.string.str_mall_card);
                        MallGoodsCardActivity.this.isEditMode = false;
                        if (editSelections != null) {
                            //恢复编辑之前的选中状态
                            for (int i = 0; i < editSelections.size(); i++) {
                                EditSelection sitem = editSelections.get(i);
                                if (sitem == null) continue;
                                if (mItems != null) {
                                    for (int j = 0; j < mItems.size(); j++) {
                                        Common.Item item = mItems.get(j);
                                        if (item != null && item.type == 1) {
                                            MallGoodItem gi = (MallGoodItem) item;
                                            if (sitem.type == 1) {
                                                if (sitem.targetId == gi.gid) {
                                                    gi.isSelected = sitem.selected;
                                                }
                                            }
                                        } else if (item != null && item.type == 0) {
                                            MallSellerItem si = (MallSellerItem) item;
                                            if (sitem.type == 0) {
                                                if (sitem.targetId == si.sid) {
                                                    si.isSelected = sitem.selected;
                                                }
                                            }
                                            // Every seller row drops its edit flag here. This runs
                                            // once per saved entry, so with no saved entries the
                                            // flag is left set.
                                            si.isEditSelected = false;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Entering edit mode saves each good and seller selection, clears them all
                        // and marks seller rows as edit-selected, so deletion starts from nothing
                        // selected.
                        setTitleRes(R.string.str_edit_mall_card);
                        MallGoodsCardActivity.this.isEditMode = true;
                        if (editSelections != null) {
                            editSelections.clear();
                        }
                        if (mItems != null) {
                            for (int i = 0; i < mItems.size(); i++) {
                                Common.Item item = mItems.get(i);
                                EditSelection sitem = null;
                                if (item != null && item.type == 1) {
                                    MallGoodItem gi = (MallGoodItem) item;
                                    sitem = new EditSelection(1);
                                    sitem.selected = gi.isSelected;
                                    sitem.targetId = gi.gid;
                                    gi.isSelected = false;
                                } else if (item != null && item.type == 0) {
                                    MallSellerItem si = (MallSellerItem) item;
                                    sitem = new EditSelection(0);
                                    sitem.selected = si.isSelected;
                                    sitem.targetId = si.sid;
                                    si.isSelected = false;
                                    si.isEditSelected = true;
                                }
                                if (sitem != null) {
                                    //编辑前保存现场
                                    if (editSelections == null) {
                                        editSelections = new ArrayList<>();
                                    }
                                    editSelections.add(sitem);
                                }
                            }
                        }
                    }
                    // Price, title button, bottom bar, rows and foot tip are all redrawn for the
                    // new mode. No request is sent, so the server's checked flags are untouched.
                    updatePriceView();
                    updateRightButtonText();
                    updateBottomBar();
                    notifyAdapterChanged();
                    updateFootTip(!isEditMode);
                }
            });
        }
    }

    /**
     * Only a hidden or invisible bar is made visible again, and hiding always sets GONE, so the
     * bar takes no space on the empty page.
     */
    private void setBottomBarVisible(boolean is_show) {
        if (bottomBar != null) {
            if (is_show) {
                if (bottomBar.getVisibility() == View.GONE
                        || bottomBar.getVisibility() == View.INVISIBLE) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
            } else {
                bottomBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A pull only starts while the state is 0. It bypasses the cache, sends no id list, and moves
     * the state to 2 until handleCartResult sets it back to 0.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        if (mState == 0) {
            refreshCartGoods(null, false, false);
            setState(2, true, false);
        }
    }

    /**
     * mIsScroll records whether the list is moving, for either a fling or a touch drag.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mIsScroll = false;
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mIsScroll = true;
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mIsScroll = true;
                break;
        }
    }

    /**
     * Each scroll event logs newly visible rows and lets BtBottomLineHelper decide whether the
     * title bar's bottom line shows.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        handleScroll(view, firstVisibleItem, visibleItemCount);
        BtBottomLineHelper.displayTitleBarBottomLine(view, titleBarLine);
    }

    /**
     * On the first call with visible children, every visible row is logged. After that only the
     * row that just came into view is logged: the new top row when scrolling up, the new bottom
     * row when scrolling down. Calls with no visible children leave firstScroll set so they retry.
     */
    private void handleScroll(final AbsListView view, final int firstVisibleItem,
                              final int visibleItemCount) {
        //由于ListView无法获取滚动方向，需要自己计算
        if (firstScroll) {
            if (visibleItemCount <= 0) {
                return;
            } else {
                firstScroll = false;
            }
            // getTopItemCount returns 0, so list positions map directly to mItems indexes and
            // onEmptyScroll is never reached.
            int top_count = getTopItemCount();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < top_count) {
                    onEmptyScroll();
                } else {
                    logItemView(i - top_count);
                }
            }
        } else {
            View firstChild = view.getChildAt(0);
            int childTop = firstChild == null ? 0 : firstChild.getTop();
            // With the same first row, a larger top offset of the first child means the content
            // moved down, which counts as scrolling up. An unchanged offset keeps the previous
            // direction.
            if (firstVisibleItem == lastFirstVisibleItem) {
                if (childTop > lastTop) {
                    scrollUp = true;
                } else if (childTop < lastTop) {
                    scrollUp = false;
                }
            } else {
                // When the first row changes, a smaller index means scrolling up. Example: 3
                // becoming 2 sets scrollUp, and row 2 is logged.
                scrollUp = firstVisibleItem < lastFirstVisibleItem;
            }
            int top_count = getTopItemCount();
            if (scrollUp) {
                if (firstVisibleItem != lastFirstVisibleItem) {
                    if (firstVisibleItem < top_count) {
                        onEmptyScroll();
                    } else {
                        logItemView(firstVisibleItem - top_count);
                    }
                }
            } else {
                // Scrolling down logs the last visible row whenever the visible end moves.
                // Example: the end going from 8 to 9 logs row 8.
                int end_position = firstVisibleItem + visibleItemCount;
                if (end_position != lastVisibleEnd) {
                    logItemView(end_position - top_count - 1);
                }
            }
            lastTop = childTop;
        }
        lastFirstVisibleItem = firstVisibleItem;
        lastVisibleEnd = firstVisibleItem + visibleItemCount;
        // Reaching the bottom is checked on every call, so it can be logged many times while the
        // list rests at the end.
        if (isListViewReachBottom(view)) {
            logReachBottom();
        }
    }

    /**
     * Only pages that carry at least one recommended-goods row log reaching the bottom; carts
     * without recommendations never do.
     */
    private void logReachBottom() {
        boolean shouldLog = false;
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                Common.Item item = mItems.get(i);
                if (item != null && item.type == TYPE_MALL_RECOMMEND_GOOD) {
                    shouldLog = true;
                    break;
                }
            }
        }

        if (shouldLog) {
            AliAnalytics.logMallV3(getPageName(), "Reach_Bottom", null);
        }
    }

    /**
     * Ignores positions outside mItems. Good rows log their track info, rebate rows log their
     * tip's info when present, and recommendation pairs log both slots, passing null for an empty
     * slot.
     */
    private void logItemView(int position) {
        if (mItems == null) {
            return;
        }
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        Common.Item item = mItems.get(position);
        if (item != null) {
            if (item.type == 1) {
                logGoodView(true, ((MallGoodItem) item).logTrackInfo);
            } else if (item.type == 6) {
                RebateItem rebateItem = (RebateItem) item;
                if (rebateItem.tip != null) {
                    logGoodView(true, rebateItem.tip.getLogTrackInfo());
                }
            } else if (item.type == TYPE_MALL_RECOMMEND_GOOD) {
                MallDoubleRecommItem doubleRecommItem = (MallDoubleRecommItem) item;
                logGoodView(true, doubleRecommItem.recommItem1 == null ? null : doubleRecommItem.recommItem1.logTrackInfo);
                logGoodView(true, doubleRecommItem.recommItem2 == null ? null : doubleRecommItem.recommItem2.logTrackInfo);
            }
        }
    }

    private void logGoodView(boolean isView, String logTrackInfo) {
        AliAnalytics.logMallV3(getPageName(), isView ? "View" : "Click",
                logTrackInfo);
    }

    private void logVipBar(boolean isView) {
        AliAnalytics.logMallV3(getPageName(), isView ? "View_Vipbar" : "Click_Vipbar",
                null);
    }

    /**
     * isSelected is the state being left. The row becomes its inverse, and the request carries
     * checked = isSelected ? 1 : 0. The seller row then takes the result of isSellerAllSelected.
     * Only the first row with this gid changes, and a gid with no row does nothing.
     */
    @Override
    public void onSelectGood(boolean isSelected, long gid, long seller) {
        if (checkUpdating) return;
        if (mItems == null || mItems.isEmpty()) return;
        boolean go = false;
        ArrayList<MallGoods> updateGoods = new ArrayList<>();
        for (int i = 0; i < mItems.size(); i++) {
            Common.Item item = mItems.get(i);
            if (item != null && item.type == 1) {
                MallGoodItem gi = (MallGoodItem) item;
                if (gi.gid == gid) {
                    if (isSelected) {
                        gi.isSelected = false;
                    } else {
                        gi.isSelected = true;
                    }
                    MallGoods g = new MallGoods();
                    g.setGid(gid);
                    g.setChecked(isSelected ? 1 : 0);
                    updateGoods.add(g);
                    go = true;
                    if (isSellerAllSelected(seller)) {
                        MallSellerItem sellerItem = findSellerItem(seller);
                        if (sellerItem != null) {
                            sellerItem.isSelected = true;
                        }
                    } else {
                        MallSellerItem sellerItem = findSellerItem(seller);
                        if (sellerItem != null) {
                            sellerItem.isSelected = false;
                        }
                    }
                    if (go) {
                        notifyAdapterChanged();
                        updatePriceView();
                        updateBottomBar();
                        requestCheckUpdate(updateGoods);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The plus and minus buttons of a good row share confirmOrder, which checks limits and queues
     * the count request.
     */
    @Override
    public void onPlus(long gid) {
        confirmOrder(gid, true);
    }

    @Override
    public void onMinus(long gid) {
        confirmOrder(gid, false);
    }

    /**
     * Ignored while a check update is in flight. The price and bar are redrawn after the seller's
     * rows have changed.
     */
    @Override
    public void onSelectSeller(boolean selectAll, long seller) {
        if (checkUpdating) return;
        setSellerSelected(selectAll, seller);
        updatePriceView();
        updateBottomBar();
    }

    /**
     * Finds the row for gid, checks it, changes num locally, redraws the row if it is visible, and
     * queues the new count for MallMgr. Goods whose status is neither 0 nor 9 only get the
     * event-over tip.
     */
    private void confirmOrder(long gid, boolean isPlus) {
        MallGoodItem gi = null;
        int position = 0;
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                Common.Item item = mItems.get(i);
                if (item != null && item.type == 1) {
                    gi = (MallGoodItem) item;
                    if (gi.gid == gid) {
                        position = i;
                        break;
                    }
                }
            }
        }
        // gi keeps the last good row scanned when no gid matches, so the code continues with that
        // row and position 0.
        if (gi == null) return;

        if (gi.itemStatus != 0 && gi.itemStatus != 9) {
            CommonUI.showTipInfo(this, R.string.str_mall_goods_card_event_over);
            return;
        }

        if (isPlus) {//数量增加
            // A limitCount of -1 skips the quota check. Example: limitCount 2 with num 2 shows the
            // quota tip. Next, a quantity of 0 or less shows sold out, and num at or above
            // quantity shows the stock tip. Otherwise num rises by one.
            if (gi.limitCount != -1 && gi.num >= gi.limitCount) {
                CommonUI.showTipInfo(this, getResources().getString(R.string.str_mall_quota_over_text1, gi.limitCount));
                return;
            }
            if (gi.quantity <= 0) {
                CommonUI.showTipInfo(this, getResources().getString(R.string.str_mall_goods_card_soldout));
                return;
            }
            if (gi.num >= gi.quantity) {
                CommonUI.showTipInfo(this, getResources().getString(R.string.str_mall_stockout_over_tip, gi.quantity));
                return;
            } else {
                gi.num += 1;
            }
        } else {//数量减少
            // For minus, qSta 2 resets num to limitCount, and qSta 1 resets it to quantity unless
            // that is 0 or less. Otherwise num drops by one but never below 1; at 1 a tip is shown
            // instead.
            if (gi.qSta == 2) {
                gi.num = gi.limitCount;
            } else if (gi.qSta == 1) {
                if (gi.quantity <= 0) {
                    CommonUI.showTipInfo(this, R.string.str_mall_goods_card_soldout);
                    return;
                }
                gi.num = gi.quantity;
            } else {
                if (gi.num <= 1) {
                    CommonUI.showTipInfo(this, getResources().getString(R.string.str_mall_detail_min_count_one));
                    return;
                }
                gi.num -= 1;
            }
        }

        // Only positive counts are pushed into the visible row. The new count is also written into
        // MallMgr's copy of the good before it is queued.
        if (gi.num > 0) {
            updateNumInView(gi.num, position);
        }
        MallMgr mall = BTEngine.singleton().getMallMgr();
        MallGoods goodInCard = mall.getGoodInCard(gi.gid);
        goodInCard.setNum(gi.num);
        // Queue rule: with the queue empty the good is sent at once. With one entry it waits
        // behind the one in flight. With two, the waiting entry is replaced. Example: taps on
        // goods A, B, C send A, hold B, then swap B for C, so B's change is never sent unless it
        // is sent again.
        if (pendingCountGoods.isEmpty()) {
            pendingCountGoods.add(goodInCard);
            mall.requestUpdateGoodCount(goodInCard);
        } else if (pendingCountGoods.size() == 1) {
            pendingCountGoods.add(goodInCard);
        } else if (pendingCountGoods.size() == 2) {
            pendingCountGoods.remove(1);
            pendingCountGoods.add(goodInCard);
        }
    }

    /**
     * Maps an mItems index to a child of the list. Example: first visible position 5, no headers,
     * 4 children: indexes 5 to 8 are on screen, and index 7 is child 2. Off-screen rows are left
     * to getView, and the price is redrawn only when a visible row changed.
     */
    private void updateNumInView(int num, int position) {
        if (mListView != null && mItems != null) {
            View view = null;
            int firstVisibleItem = mListView.getFirstVisiblePosition();
            int visibleItemCount = mListView.getChildCount();
            int topCount = mListView.getHeaderViewsCount();
            int visibleEndPosition = firstVisibleItem - topCount + visibleItemCount;
            if (position >= firstVisibleItem - topCount && position < visibleEndPosition) {
                view = mListView.getChildAt(position - firstVisibleItem + topCount);
            }
            if (view != null && view instanceof MallGoodCardItemView) {
                ((MallGoodCardItemView) view).setNum(num);
                updatePriceView();
            }
        }
    }

    /**
     * The receiver is registered through the app's local broadcast manager for the
     * refresh_good_card action only.
     */
    private void registerRefreshReceiver() {
        refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_good_card");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(refreshReceiver, intentFilter);
    }

    private void unregisterRefreshReceiver() {
        BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(refreshReceiver);
        refreshReceiver = null;
    }

    /**
     * Row for a rebate tip. sellerId and rebateId identify it when buildItems looks for an old row
     * to reuse. A rebate with a null mid leaves rebateId unchanged, which is 0 for a new row.
     */
    class RebateItem extends Common.Item {
        public long sellerId;
        public MallFullRebateModel rebate;
        public SaleCartRebateTip tip;
        public long rebateId;

        RebateItem(long sellerId, MallFullRebateModel rebate, SaleCartRebateTip tip, int type) {
            super(type);
            this.sellerId = sellerId;
            this.rebate = rebate;
            this.tip = tip;
            if (this.rebate != null && this.rebate.getMid() != null) {
                rebateId = this.rebate.getMid();
            }
        }

        public void update(long sellerId, MallFullRebateModel rebate, SaleCartRebateTip tip) {
            this.sellerId = sellerId;
            this.rebate = rebate;
            this.tip = tip;
            if (this.rebate != null && this.rebate.getMid() != null) {
                rebateId = this.rebate.getMid();
            }
        }
    }

    /**
     * Header row for the invalid section. count is the number of invalid goods, shown capped at
     * 99+.
     */
    class InvalidGoodsItem extends Common.Item {
        public int count;

        InvalidGoodsItem(int type) {
            super(type);
        }
    }

    /**
     * Saved selection for one row: type is 1 for a good or 0 for a seller, and targetId holds the
     * gid or sid that the restore matches on.
     */
    static class EditSelection extends Common.Item {
        public boolean selected;
        public long targetId;

        EditSelection(int _type) {
            super(_type);
        }
    }

    /**
     * On the refresh_good_card broadcast the cart reloads, allowing the cache and flagging the
     * request as coming from an order.
     */
    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("refresh_good_card".equals(intent.getAction())) {
                refreshCartGoods(null, true, true);
            }
        }
    }

    /**
     * Adapter over mItems. Goods, sellers, the invalid header, rebate rows and the empty row are
     * built here, while recommendation rows are passed to MallRecommendAdapter.
     */
    class CartAdapter extends MallRecommendAdapter {
        private Context context;

        CartAdapter(Context context1) {
            this.context = context1;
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
            return 0;
        }

        /**
         * The view type is the row type itself. getViewTypeCount returns 10, which covers the
         * types 0 to 9 in use, since Android requires every view type to be below the count.
         */
        @Override
        public int getItemViewType(int position) {
            return ((Common.Item)getItem(position)).type;
        }

        @Override
        public int getViewTypeCount() {
            return 10;
        }

        /**
         * A view is created only when there is nothing to recycle, and it is chosen by row type.
         * Recycling stays correct because getItemViewType returns the same type. Recommendation
         * types create nothing here and return super.getView below.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Common.Item item = getRecommendItemData(position);
            View view = convertView;
            if (convertView == null) {
                if (item.type == 1) {
                    view = new MallGoodCardItemView(context);
                } else if (item.type == 0) {
                    view = new MallSellerItemView(context);
                } else if (item.type == 4) {
                    view = LayoutInflater.from(context).inflate(R.layout.mall_goods_card_invalid_good_item,
                            parent, false);
                } else if (item.type == 6) {
                    view = LayoutInflater.from(context).inflate(R.layout.mall_good_card_rebate_item,
                            parent, false);
                } else if (item.type == 9) {
                    view = LayoutInflater.from(context).inflate(R.layout.mall_goods_card_empty_item_view,
                            parent, false);
                }
            }

            if (item.type == 1) {
                final MallGoodItem gi = (MallGoodItem) item;
                try {
                    if (view instanceof MallGoodCardItemView) {
                        ((MallGoodCardItemView) view).setOnOperClickListener(MallGoodsCardActivity.this);
                        ((MallGoodCardItemView) view).setInfo(gi, isEditMode);
                        // Goods with an image page set reuse a cached page view keyed by oid and
                        // gid, or build one and cache it. loadState becomes 2 when a page view is
                        // attached and 0 when none could be built.
                        if (gi.imgPageSet != null) {
                            MallImgPageView mallImgPageView = getPageViewFromCache(gi.oid, gi.gid);
                            if (mallImgPageView != null) {
                                gi.loadState = 2;
                                ((MallGoodCardItemView) view).addPageView(mallImgPageView);
                            } else {
                                MallImgPageView pageView = initPageView(gi.imgPageSet
                                        , mThumbWidth, mThumbHeight, mDensity, mHandler);
                                if (pageView != null) {
                                    ((MallGoodCardItemView) view).addPageView(pageView);
                                    addPageViewToCache(gi.oid, gi.gid, pageView);
                                    gi.loadState = 2;
                                } else {
                                    gi.loadState = 0;
                                }
                            }
                        } else {
                            // Goods without a page set clear the recycled thumbnail first when
                            // they have a photo, so an old image does not show while the new one
                            // loads into the row's target.
                            if (gi.photo != null) {
                                ((MallGoodCardItemView) view).setThumb(null);
                            }
                            gi.loadState = 2;
                            BTImageLoader.loadImage(MallGoodsCardActivity.this, gi.photo, mThumbWidth, mThumbHeight
                                    , ((MallGoodCardItemView) view).getThumbTarget());
                        }
                    }
                } catch (Exception e) {
                }
            } else if (item.type == 0) {
                final MallSellerItem si = (MallSellerItem) item;
                try {
                    if (view instanceof MallSellerItemView) {
                        ((MallSellerItemView) view).setOnSelectClickListener(MallGoodsCardActivity.this);
                        ((MallSellerItemView) view).setOnSaleTipBarClickListener(new MallSellerItemView.OnSaleTipBarClickListener() {
                            @Override
                            public void onSaleTipBarClick(long mid, long sid, String sName) {
                                Intent it = MallAddOnListActivity.buildIntent(MallGoodsCardActivity.this, mid, sid, sName);
                                MallGoodsCardActivity.this.startActivity(it);
                                AliAnalytics.logMallV3(getPageName(), "Click_Gather", null);
                            }
                        });
                        ((MallSellerItemView) view).setInfo(si);
                    }
                } catch (Exception e) {
                }
            } else if (item.type == 4) {
                // The invalid header shows its count and uses the shared listener that deletes
                // every invalid good after confirmation.
                TextView name = view.findViewById(R.id.tv_invalid_name);
                TextView clear = view.findViewById(R.id.tv_clear);
                InvalidGoodsItem invalidItem = (InvalidGoodsItem) item;
                String count = invalidItem.count > 99 ? "99+" : String.valueOf(invalidItem.count);
                name.setText(getString(R.string.str_mall_invalid_name, count));
                clear.setOnClickListener(clearInvalidListener);
            } else if (item.type == 6) {
                final RebateItem rebateItem = (RebateItem) item;
                if (rebateItem.tip != null) {
                    TextView tag = view.findViewById(R.id.tv_tag);
                    if (!TextUtils.isEmpty(rebateItem.tip.getTag())) {
                        tag.setText(rebateItem.tip.getTag());
                    } else {
                        tag.setText("");
                    }
                    TextView text = view.findViewById(R.id.tv_text);
                    if (!TextUtils.isEmpty(rebateItem.tip.getText())) {
                        text.setText(rebateItem.tip.getText());
                    } else {
                        text.setText("");
                    }
                    final String tagUrl = rebateItem.tip.getUrl();
                    if (!TextUtils.isEmpty(tagUrl)) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                logGoodView(false, rebateItem.tip.getLogTrackInfo());
                                if (!TextUtils.isEmpty(tagUrl)) {
                                    BTUrl btUrl = BTUrl.parser(tagUrl);
                                    if (btUrl != null) {
                                        MallGoodsCardActivity.this.loadBTUrl(btUrl, null, 1, getPageName());
                                    } else {
                                        Intent intent = new Intent(context, Help.class);
                                        intent.putExtra("webview_url", tagUrl);
                                        intent.putExtra("webview_title_type", 1);
                                        MallGoodsCardActivity.this.startActivity(intent);
                                    }
                                }
                            }
                        });
                    }
                }
            } else if (item.type == 9) {
                // The empty row fills the whole list height when shouldShowEmpty was true, and is
                // 180dp tall otherwise, so there is space left for recommendations below it.
                MallGoodCardEmptyItem emptyItem = (MallGoodCardEmptyItem) item;
                int height = emptyItem.isRecommendGoodEmpty ? parent.getHeight()
                        : ScreenUtils.dp2px(MallGoodsCardActivity.this, 180.0f);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            }

            // Recommendation title and goods rows return the parent class's view. All other rows
            // return the view built above.
            return isRecommendType(position, convertView, parent) ? super.getView(position, convertView, parent) : view;
        }

        @Override
        public Common.Item getRecommendItemData(int position) {
            return (Common.Item) getItem(position);
        }

        @Override
        public boolean isMallRecommendTitle(int position, View convertView, ViewGroup parent) {
            Common.Item item = (Common.Item) getItem(position);
            return item != null && item.type == TYPE_MALL_RECOMMEND_TITLE;
        }

        @Override
        public boolean isMallRecommendGood(int position, View convertView, ViewGroup parent) {
            Common.Item item = (Common.Item) getItem(position);
            return item != null && item.type == TYPE_MALL_RECOMMEND_GOOD;
        }

        @Override
        public Activity getActivity() {
            return MallGoodsCardActivity.this;
        }

        @Override
        public String getPageName() {
            return MallGoodsCardActivity.this.getPageName();
        }
    }

    /**
     * The back key exits only when both its press and its release reach this activity. A release
     * whose press was not delivered here goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyDown = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyDown) {
            backKeyDown = false;
            exitPage();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public String getPageName() {
        return "Mall_Cart";
    }

    /**
     * No rows count as top items, so every visible position maps to the mItems index of the same
     * number.
     */
    private int getTopItemCount() {
        return 0;
    }

    /**
     * Does nothing; handleScroll would call it for positions below getTopItemCount, and there are
     * none.
     */
    private void onEmptyScroll() {
    }
}
