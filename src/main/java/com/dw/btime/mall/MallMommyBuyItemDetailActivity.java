/*
 * Shows one mall item's details in a two-page vertical pager: page 0 is a MallDetailListView built
 * with this activity's handler, and page 1 is a MallDetailWebView that reloads detailUrl whenever
 * it is selected. Item data passed to onItemDetailReturn sets the sale state, the like state and
 * the seckill state, and applySecKillState pushes the result to the item state views and the SKU
 * holder. A Handler loop on message 3 reposts itself about once a second and moves the seckill
 * countdown through NOT_START, IMMEDIATELLY_STATY, PROCESSING and END. Title bar alpha, tab
 * styling and status bar font colour follow the page, local broadcasts toggle the SKU background,
 * and lifecycle calls are passed on to the cached pager views.
 */
package com.dw.btime.mall;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.mall.MallCouponData;
import com.bravero.webser.mall.api.MallItemData;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.mall.MallSeckillData;
import com.dw.btime.dto.mall.sale.SaleCartAddOnRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.addon.MallAddOnBottomBar;
import com.dw.btime.mall.view.MallDetailGoodsInfoItemView;
import com.dw.btime.mall.view.MallDetailListView;
import com.dw.btime.mall.view.MallDetailWebView;
import com.dw.btime.mall.view.MallGoodDetailSecKillItemView;
import com.dw.btime.mall.view.MallMultBottomBar;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.verticalviewpager.PagerAdapter;
import com.dw.btime.view.verticalviewpager.VerticalViewPager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as click listener for the two tabs and as page change listener for the vertical pager, so
 * tab taps and page swipes both lead to selectTab.
 */
public class MallMommyBuyItemDetailActivity extends MallMommyBuyItemDetailBaseActivity implements View.OnClickListener, VerticalViewPager.OnPageChangeListener {
    /**
     * Action string matched in initReceiver; a broadcast with this action makes mSkuBg visible.
     */
    public static final String SHOW_SKU_BG = "com.bravero.mall_activity_show_bg";
    /**
     * Action string matched in initReceiver; a broadcast with this action hides mSkuBg with GONE.
     */
    public static final String DISMISS_SKU_BG = "com.bravero.mall_activity_dismiss_bg";
    private VerticalViewPager viewPager;
    /**
     * Holds the pager pages; the adapter creates it lazily with slot 0 for the list view and slot
     * 1 for the web view, and onDestroy sets it back to null.
     */
    private View[] detailViews;
    private DetailPagerAdapter pagerAdapter;
    /**
     * Set from the item data in onItemDetailReturn and passed to each web view in refreshWebPages.
     */
    private String detailUrl;
    private BroadcastReceiver localReceiver;
    private ImageView topLollipopImg;
    private RelativeLayout tabBarLayout;
    private RelativeLayout tab1Layout;
    private RelativeLayout tab2Layout;
    private TextView tab1Text;
    private TextView tab2Text;
    private ImageView tab1Line;
    private ImageView tab2Line;
    private View emptyView;
    private TextView backTool;
    /**
     * Seeded from the seckill data's remind flag and replaced by a successful remind reply; every
     * applySecKillState call passes it on.
     */
    private boolean seckillRemind = false;
    /**
     * Last status bar font choice, so BTStatusBarUtil.setStatusFontColor runs only when the choice
     * flips.
     */
    private boolean statusFontDark = false;

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to defaults: add-on mode off, order id -1, item id 0, pay type
        // -1.
        Intent hIntent = getIntent();
        mOrderAddOn = hIntent.getBooleanExtra("order_add_on", false);
        mOid = hIntent.getLongExtra("mall_order_id", -1);
        mNumId = hIntent.getLongExtra("mall_numiid", 0);
        mStyle = hIntent.getStringExtra("style");
        mLogTrackInfo = getIntent().getStringExtra("logTrackInfo");
        addonPayType = hIntent.getIntExtra("mall_pay_type", -1);
        parseIntentExtras(hIntent);
        // The SKU holder is set up before initBottomBar, whose add-on click handler calls it.
        // Title and tab views are bound before initViews attaches the pager.
        setContentView(R.layout.mall_mommy_buy_item_detail);
        initSkuHolder();
        initJieSuanBar();
        initTabBar();
        initTitleBar();
        initViews();
        initBottomBar();
        initDatas();
        initReceiver();
        // Runs last, once the views, handler and receiver set up above are in place.
        BTEngine.singleton().getMallMgr().requestGoodsCount();
    }

    /**
     * Reads the add-on coupon, order id list and bar id that the add-on flow puts in the intent.
     */
    private void parseIntentExtras(Intent intent) {
        couponData = (MallCouponData) intent.getSerializableExtra("extra_addon_coupon_data");
        String addonOrderListGson = intent.getStringExtra("extra_addon_order_list");
        // The list arrives as a JSON array of longs, so "[101,102]" gives an ArrayList holding
        // 101L and 102L; on empty input or malformed JSON, orderIdList is left as it was, because
        // the exception is swallowed.
        try {
            if (!TextUtils.isEmpty(addonOrderListGson)) {
                orderIdList = GsonUtil.createGson().fromJson(addonOrderListGson, new TypeToken<ArrayList<Long>>() {
                }.getType());
            }
        } catch (Exception e) {

        }
        // Defaults to 0 when the extra is absent.
        addOnBarId = intent.getLongExtra("extra_addon_bar_id", 0);
    }

    // Shows or hides the SKU background on local broadcasts
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SHOW_SKU_BG);
        filter.addAction(DISMISS_SKU_BG);
        localReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (SHOW_SKU_BG.equals(intent.getAction())) {
                    if (mSkuBg != null) {
                        mSkuBg.setVisibility(View.VISIBLE);
                    }
                } else if (DISMISS_SKU_BG.equals(intent.getAction()) && mSkuBg != null) {
                    mSkuBg.setVisibility(View.GONE);
                }
            }
        };
        // Registered with the engine's broadcast manager; onDestroy unregisters the same instance
        // and clears the field.
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(localReceiver, filter);
    }

    @Override
    public void onPause() {
        // Captures the log track info from the current item data before the base class pause runs;
        // it is null while mItemData is unset.
        mLogTrack = getLogTrackInfo();
        super.onPause();
        if (detailViews != null) {
            // Only list views get onPause here; the web view page is not paused.
            for (View pagerView : detailViews) {
                if(pagerView != null) {
                    if(pagerView instanceof MallDetailListView)
                        ((MallDetailListView) pagerView).onPause();
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles the reply to a seckill remind set or unset request.
        registerMessageReceiver("/mall/sale/seckill/item/remind/set", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                boolean isRemind = data.getBoolean("mall_seckill_remind", false);
                // A reply is handled only when a request is pending (non-zero id) and the ids
                // match; clearing the id next means a repeated reply for the same request is
                // ignored.
                if (mRemindRequestId == 0 || mRemindRequestId != requestId)
                    return;
                mRemindRequestId = 0;
                if (BaseActivity.isMessageOK(msg)) {
                    seckillRemind = isRemind;
                    // The toast is skipped while paused, but the new remind state is still applied
                    // below.
                    if (!mPause) {
                        if (seckillRemind) {
                            CommonUI.showSecKillToast(MallMommyBuyItemDetailActivity.this,R.string.str_mall_seckill_remind_me_tip);
                        } else {
                            CommonUI.showSecKillToast(MallMommyBuyItemDetailActivity.this,R.string.str_mall_seckill_unremind_me_tip);
                        }
                    }
                    applySecKillState(mSecKillState, seckillRemind);
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void initDatas() {
        // Message 2 hides the JieSuan bar; message 3 is one tick of the seckill countdown and
        // carries MallSeckillData in obj.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    MallMommyBuyItemDetailActivity.this.setJieSuanBarVisible(false);
                } else if (msg.what == 3) {
                    // Processing time for this tick is measured so that the next tick's delay can
                    // subtract it.
                    long startTime = System.currentTimeMillis();
                    MallSeckillData seckillData = (MallSeckillData) msg.obj;
                    if (seckillData == null) return;
                    MallGoodDetailSecKillItemView seckillView = (MallGoodDetailSecKillItemView) findSecKillView();
                    MallDetailGoodsInfoItemView goodsInfoView = (MallDetailGoodsInfoItemView) findGoodsInfoView();
                    MallMgr mgr = BTEngine.singleton().getMallMgr();
                    // Nothing is updated and no tick is reposted when either view is missing, so
                    // the loop stops until postCountDown is called again.
                    if (seckillView == null || goodsInfoView == null) return;
                    //未开始
                    if (seckillData.getSeckillStart() != null && mgr.getCountdownTime(seckillData.getSeckillStart().getTime()) > 0) {
                        long timeInterval = mgr.getCountdownTime(seckillData.getSeckillStart().getTime());
                        // A countdown of at most 180000 ms counts as starting soon; for example
                        // 120000 gives IMMEDIATELLY_STATY, while 600000 gives NOT_START.
                        if (timeInterval <= 180000L) {
                            mSecKillState = SecKillState.IMMEDIATELLY_STATY;
                            applySecKillState(mSecKillState, seckillRemind);
                        } else {
                            mSecKillState = SecKillState.NOT_START;
                            applySecKillState(mSecKillState, seckillRemind);
                        }
                        seckillView.updateDownCount(false, false, timeInterval, seckillData.getSeckillStart());
                        // Reposts the next tick with the same seckill data, shortened by this
                        // tick's processing time.
                        if (mSecKillState != SecKillState.END) {
                            long frame = System.currentTimeMillis() - startTime;
                            postCountDown(frame, (MallSeckillData) msg.obj);
                        }
                    } else if (seckillData.getSeckillEnd() != null && mgr.getCountdownTime(seckillData.getSeckillEnd().getTime()) > 0) {//进行中
                        long timeInterval = mgr.getCountdownTime(seckillData.getSeckillEnd().getTime());

                        mSecKillState = SecKillState.PROCESSING;
                        seckillView.updateDownCount(true, false, timeInterval, seckillData.getSeckillStart());
                        applySecKillState(mSecKillState, seckillRemind);
                        // The price shown comes from the selected SKU model if there is one;
                        // otherwise from the item's seckill price, together with its pricePro and
                        // price.
                        MallItemModel selectedModel = mSkuViewHolder.getSelectModel();
                        if (selectedModel != null) {
                            if (mSkuViewHolder != null) {
                                mSkuViewHolder.updatePriceView(selectedModel.getSalePrice());
                            }
                            goodsInfoView.updateDownCount(selectedModel.getSalePrice(), selectedModel.getPricePro(), selectedModel.getPrice());
                        } else {
                            if (mItemData != null && mItemData.getSecData() != null) {
                                goodsInfoView.updateDownCount(mItemData.getSecData().getSecKillPrice(), mItemData.getPricePro(), mItemData.getPrice());
                            }
                        }

                        // Keeps the loop going for as long as the seckill runs.
                        if (mSecKillState != SecKillState.END) {
                            long frame = System.currentTimeMillis() - startTime;
                            postCountDown(frame, (MallSeckillData) msg.obj);
                        }
                    } else {
                        // Both times passed or missing: seckill ended; the SKU holder and the
                        // goods info view switch out of seckill, the list view drops its seckill
                        // part, and no further tick is posted, so the loop ends here.
                        MallItemModel selectedModel = null;
                        if (mSkuViewHolder != null) {
                            selectedModel = mSkuViewHolder.getSelectModel();
                            mSkuViewHolder.endSecKill();
                        }
                        goodsInfoView.endSecKill(selectedModel, mItemData);
                        mSecKillState = SecKillState.END;
                        seckillView.updateDownCount(true, true, 0, seckillData.getSeckillStart());
                        applySecKillState(mSecKillState, seckillRemind);
                        if (getDetailListView() != null) {
                            getDetailListView().removeSecKill();
                        }
                    }
                }
            }
        };
    }

    /**
     * The hasMessages(3) check keeps at most one tick pending, so repeated calls do not start
     * parallel loops; frame 15 gives a 985 ms delay, and a frame over 1000 ms gives a negative
     * delay, which Handler treats as zero.
     */
    private void postCountDown(long frame, MallSeckillData seckillData) {
        if (mHandler != null && !mHandler.hasMessages(3)) {
            Message msg = mHandler.obtainMessage(3);
            msg.obj = seckillData;
            mHandler.sendMessageDelayed(msg, 1000 - frame);
        }
    }

    /**
     * Starts the countdown loop at once with zero frame time; mItemData must already be set.
     */
    public void startUpdateCountDown() {
        postCountDown(0, mItemData.getSecData());
    }

    /**
     * Casts slot 0, the slot the adapter fills with the list view; returns null before the pager
     * has created its pages.
     */
    private MallDetailListView getDetailListView() {
        if (detailViews != null && detailViews.length > 0) {
            return (MallDetailListView) detailViews[0];
        }
        return null;
    }

    /**
     * Returns the seckill view of the list page, or null when the pages array does not exist yet.
     */
    private View findSecKillView() {
        if (detailViews != null && detailViews.length > 0) {
            return ((MallDetailListView) detailViews[0]).getSecKillView();
        }
        return null;
    }

    /**
     * Returns the goods info view of the list page, or null when the pages array does not exist
     * yet.
     */
    private View findGoodsInfoView() {
        if (detailViews != null && detailViews.length > 0) {
            return ((MallDetailListView) detailViews[0]).getGoodInfoView();
        }
        return null;
    }

    /**
     * setAdapter lets the pager ask for pages, which DetailPagerAdapter builds and caches.
     */
    private void initViews() {
        pagerAdapter = new DetailPagerAdapter();
        viewPager = (VerticalViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        mSoldStateTv = (TextView) findViewById(R.id.tv_sold_state);
    }

    /**
     * Returns the image file from the first list view found; an exception is logged and the loop
     * goes on to the next page, and null comes back if no page yields a value.
     */
    @Override
    protected String getShareImage() {
        if (detailViews != null) {
            for (View pagerView : detailViews) {
                if (pagerView != null) {
                    try {
                        if (pagerView instanceof MallDetailListView) {
                            return ((MallDetailListView) pagerView).getFirstImageFile();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same search as getShareImage, but for the first image URL.
     */
    @Override
    protected String getShareImageUrl() {
        if (detailViews != null) {
            for (View pagerView : detailViews) {
                if (pagerView != null) {
                    try {
                        if (pagerView instanceof MallDetailListView) {
                            return ((MallDetailListView) pagerView).getFirstImageUrl();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (detailViews != null) {
            for (View pagerView : detailViews) {
                if(pagerView != null) {
                    if(pagerView instanceof MallDetailListView)
                        ((MallDetailListView) pagerView).onResume();
                }
            }
        }

        // Refreshes the cart badge from the cart count stored in the engine config.
        updateCardTip(BTEngine.singleton().getConfig().getMallCartCount());
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver, passes onDestroy to both kinds of page, then drops the pages
        // and detaches the adapter so the pager no longer refers to them.
        super.onDestroy();
        if (localReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(localReceiver);
            localReceiver = null;
        }
        if (detailViews != null) {
            for (View pagerView : detailViews) {
                if(pagerView != null) {
                    if(pagerView instanceof MallDetailListView) {
                        ((MallDetailListView) pagerView).onDestroy();
                    } else if(pagerView instanceof MallDetailWebView) {
                        ((MallDetailWebView) pagerView).onDestroy();
                    }
                }

            }
            detailViews = null;
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        pagerAdapter = null;
    }

    /**
     * Always reports two pages and keeps them in detailViews, so a page that is destroyed and then
     * instantiated again is the same view with its state.
     */
    class DetailPagerAdapter extends PagerAdapter {
        private DetailPagerAdapter() {
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Creates the pages array on first use, then reuses any cached view for the position.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            View pagerView;
            if (detailViews == null) {
                detailViews = new View[2];
            }
            // A position outside 0..1 gives null, and nothing is added to the container.
            if (position < 0 || position >= detailViews.length) {
                pagerView = null;
            } else {
                pagerView = detailViews[position];
            }
            if (pagerView == null) {
                if (position == 0) {
                    // The list page receives mHandler, which initDatas assigns in onCreate, along
                    // with the screen width, item id, add-on flag, style, page name and log track
                    // info.
                    pagerView = new MallDetailListView(MallMommyBuyItemDetailActivity.this);
                    ((MallDetailListView) pagerView).onCreate(MallMommyBuyItemDetailActivity.this, mHandler, mScreenWidth, mNumId, mOrderAddOn, mStyle, getPageName(), mLogTrackInfo);
                    ((MallDetailListView) pagerView).setBannerListener(MallMommyBuyItemDetailActivity.this);
                    ((MallDetailListView) pagerView).setOnTitlebarChangeListener(MallMommyBuyItemDetailActivity.this);

                } else if (position == 1) {
                    pagerView = new MallDetailWebView(MallMommyBuyItemDetailActivity.this, mNumId);
                }
                // Cached so that destroyItem and the lifecycle loops can reach the view later.
                detailViews[position] = pagerView;
            }
            if (pagerView != null) {
                ((VerticalViewPager) container).addView(pagerView);
            }
            return pagerView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Only detaches the view from the container; the slot keeps the view for reuse.
            if (detailViews != null && position >= 0 && position < detailViews.length) {
                View v = detailViews[position];
                if (v != null) {
                    ((VerticalViewPager) container).removeView(v);
                }
            }
        }
    }

    /**
     * The title bar starts fully transparent through updateTitleBarAlpha(0), which also hides the
     * tabs.
     */
    private void initTitleBar() {
        topLollipopImg = (ImageView) findViewById(R.id.top_lollipop);
        BTStatusBarUtil.layoutLollipopImg(topLollipopImg);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        BTStatusBarUtil.layoutTitleBarRelativeParams(mTitleBar);
        updateTitleBarAlpha(0);
        backTool = (TextView) mTitleBar.setLeftTool(1);
        backTool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mall_detail_back, 0, 0, 0);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishWithLikeResult();
            }
        });
        // onDown returns true so the detector gets the rest of the gesture and can see double
        // taps; a double tap scrolls the current page to its top.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (detailViews != null && detailViews.length > mCurPage) {
                    View select = detailViews[mCurPage];
                    if (mCurPage == 0 && select != null && select instanceof MallDetailListView) {
                        ((MallDetailListView) select).goTop();
                    } else if (mCurPage == 1 && select != null && select instanceof MallDetailWebView) {
                        ((MallDetailWebView) select).moveToTop();
                    }
                }
                return true;
            }
        });

        // Returns true, so the title bar consumes every touch and only the gesture detector acts
        // on it.
        mTitleBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        initTitleRightTool(false);
        emptyView = findViewById(R.id.empty);
    }

    /**
     * Makes the title bar opaque but then sets the tab alpha back to 0; this order leaves the tabs
     * hidden, and touches on the empty view and the pager are swallowed.
     */
    public void showEmpty() {
        if (emptyView != null) {
            BTViewUtils.setEmptyViewVisible(emptyView, this, true, true);
        }
        updateTitleBarAlpha(1);
        updateTitleTab(0);
        BTViewUtils.setOnTouchListenerReturnTrue(emptyView);
        BTViewUtils.setOnTouchListenerReturnTrue(viewPager);
    }

    /**
     * Tabs fade in step with the title bar; at full opacity (alpha >= 1) the back, share and home
     * icons switch to the variants without a background.
     */
    @Override
    protected void updateTitleBarAlpha(float alpha) {
        super.updateTitleBarAlpha(alpha);
        updateTitleTab(alpha);
        if (alpha >= 1) {
            if (backTool != null) {
                backTool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mall_detail_back_no_bg, 0, 0, 0);
            }
            if (mShareImg != null) {
                mShareImg.setImageResource(R.drawable.ic_mall_detail_share_no_bg);
            }
            if (mHomeImg != null) {
                mHomeImg.setImageResource(R.drawable.icon_titlebar_home_no_background);
            }
        } else {
            if (backTool != null) {
                backTool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mall_detail_back, 0, 0, 0);
            }
            if (mShareImg != null) {
                mShareImg.setImageResource(R.drawable.ic_mall_detail_share);
            }
            if (mHomeImg != null) {
                mHomeImg.setImageResource(R.drawable.icon_titlebar_home);
            }
        }
    }

    /**
     * Text alpha runs from 0 to 1, while the ImageView int alpha runs from 0 to 255; 0.5 gives
     * 127.
     */
    protected void updateTitleTab(float alpha) {
        if (tab1Text != null) {
            tab1Text.setAlpha(alpha);
        }
        if (tab1Line != null) {
            tab1Line.setAlpha((int) (255 * alpha));
        }
        if (tab2Text != null) {
            tab2Text.setAlpha(alpha);
        }
        if (tab2Line != null) {
            tab2Line.setAlpha((int) (255 * alpha));
        }
    }

    private void initTabBar() {
        tabBarLayout = (RelativeLayout) findViewById(R.id.tab_bar);
        tab1Layout = (RelativeLayout) findViewById(R.id.tab1);
        tab2Layout = (RelativeLayout) findViewById(R.id.tab2);
        tab1Text = (TextView) findViewById(R.id.tab1_tv);
        tab2Text = (TextView) findViewById(R.id.tab2_tv);
        tab1Line = (ImageView) findViewById(R.id.tab1_line);
        tab2Line = (ImageView) findViewById(R.id.tab2_line);
        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
        selectTab(0);
    }

    /**
     * The selected tab gets size 17 and a visible underline, the other tab size 16 and an
     * invisible one; both use the same colour, and values other than 0 and 1 change nothing.
     */
    private void selectTab(int tabType) {
        switch (tabType) {
            case 0:
                tab1Text.setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
                tab1Text.setTextSize(17);

                tab1Line.setVisibility(View.VISIBLE);
                tab2Text.setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
                tab2Text.setTextSize(16);

                tab2Line.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tab2Text.setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
                tab2Text.setTextSize(17);

                tab2Line.setVisibility(View.VISIBLE);
                tab1Text.setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
                tab1Text.setTextSize(16);
                tab1Line.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Acts only while the lollipop image is visible; the image alpha is set from Lollipop on and
     * the font colour from M on.
     */
    @Override
    protected void updateLollipopImgAlpha(int alpha) {
        if (topLollipopImg != null && topLollipopImg.getVisibility() == View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                topLollipopImg.setAlpha(alpha);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // In integer arithmetic 255 * 127 / 255 is 127, so alpha 128 and above asks for
                // the dark font and 127 and below for the light one.
                boolean font = alpha > 255 * 127 / 255;
                if (font != statusFontDark) {
                    BTStatusBarUtil.setStatusFontColor(this, font);
                    statusFontDark = font;
                }
            }
        }
    }

    /**
     * Add-on mode shows only the add-on bar; otherwise only the multi bottom bar is shown.
     */
    private void initBottomBar() {
        mMallMultBottomBar = (MallMultBottomBar) findViewById(R.id.bottom_bar);
        mMallMultBottomBar.setOnMultBottomBarClickListener(this);
        mMallAddOnBottomBar = (MallAddOnBottomBar) findViewById(R.id.view_mall_addon_bottom_bar);

        if (mOrderAddOn) {
            BTViewUtils.setViewGone(mMallMultBottomBar);
            BTViewUtils.setViewVisible(mMallAddOnBottomBar);
            mMallAddOnBottomBar.setPayBtnText(R.string.addon);
            mMallAddOnBottomBar.setOnPayBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the SKU panel as opened from the add-on flow before showing it.
                    mSkuViewHolder.setFromAdd2Order();
                    mSkuViewHolder.toggleVisual(true);
                }
            });
            // The temporary add-on bar info is read and then cleared in MallMgr, so it is used
            // only once.
            SaleCartAddOnRes addonBarInfo = BTEngine.singleton().getMallMgr().getTempAddonBarInfo();
            BTEngine.singleton().getMallMgr().setTempAddonBarInfo(null);
            updateAddOnBottomBar(addonBarInfo);
        } else {
            BTViewUtils.setViewGone(mMallAddOnBottomBar);
            BTViewUtils.setViewVisible(mMallMultBottomBar);
        }
    }

    /**
     * Applies freshly loaded item data: share tag request, detail URL, sale state, seckill times
     * and state, like state and title bar style.
     */
    public void onItemDetailReturn(MallItemData targetData) {
        mShareTagRequestId = BTEngine.singleton().getCommonMgr().refreshShareTag(mNumId, targetData.getSecret(), 1000, 1, false);
        mItemData = targetData;
        detailUrl = mItemData.getDetailUrl();
        Integer saleState = mItemData.getSaleState();
        mSaleTip = mItemData.getSaleTip();
        // The server sale state is kept only when it is present and the quantity is present and
        // positive; otherwise it becomes 3, so saleState 1 with quantity 0 gives 3.
        if (saleState != null) {
            mSaleState = saleState;
            Integer quantity = mItemData.getQuantity();
            if (quantity != null) {
                if (quantity <= 0)
                    mSaleState = 3;
            } else {
                mSaleState = 3;
            }
        } else {
            mSaleState = 3;
        }

        // The SKU holder is initialised before its seckill start and end times are set.
        mSkuViewHolder.init();
        if (mItemData.getSecData() != null) {
            mSkuViewHolder.seckillStart = mItemData.getSecData().getSeckillStart();
            mSkuViewHolder.seckillEnd = mItemData.getSecData().getSeckillEnd();
        } else {
            mSkuViewHolder.seckillEnd = null;
            mSkuViewHolder.seckillStart = null;
        }

        updateDetailType();
        updateSaleTip(mSaleTip);
        if (mMallMultBottomBar != null)
            mMallMultBottomBar.updateComsumerServiceState(mItemData.getImUrl());
        if (isSecKill()) {
            MallSeckillData mSecData = mItemData.getSecData();
            // A missing schedule item id becomes 0 and a missing remind flag becomes false.
            mSchItemId = mSecData.getSchItemId() == null ? 0 : mSecData.getSchItemId();
            seckillRemind = mSecData.getWithRemind() == null ? false : mSecData.getWithRemind();
            // getCountdownTo turns a null date into a negative value, so a missing start counts as
            // started and a missing end as ended; start null with end in the future gives
            // PROCESSING.
            if (getCountdownTo(mSecData.getSeckillStart()) > 0) {
                if (getCountdownTo(mSecData.getSeckillStart()) <= 180000L) {
                    mSecKillState = SecKillState.IMMEDIATELLY_STATY;
                    applySecKillState(mSecKillState, seckillRemind);
                } else {
                    mSecKillState = SecKillState.NOT_START;
                    applySecKillState(mSecKillState, seckillRemind);
                }
            } else if (getCountdownTo(mSecData.getSeckillEnd()) <= 0) {
                //结束
                mSecKillState = SecKillState.END;
                applySecKillState(mSecKillState, seckillRemind);

            } else {
                mSecKillState = SecKillState.PROCESSING;
                applySecKillState(mSecKillState, seckillRemind);
            }
        } else {
            // For items without seckill, the current mSecKillState is applied again with the new
            // sale state.
            applySecKillState(mSecKillState, seckillRemind);
        }
        mIsLiked = mItemData.getIsLiked();
        // Snapshot of the like state that finishWithLikeResult compares against.
        mOriIsLiked = mIsLiked;
        updateCollectView(mIsLiked);
        // Custom value 9 calls updateTitleBar(true); any other or null value calls
        // updateTitleBar(false).
        if (mItemData.getCustom() != null && mItemData.getCustom() == 9) {
            updateTitleBar(true);
        } else {
            updateTitleBar(false);
        }
    }

    /**
     * Returns MallMgr's countdown for a date; null gives -currentTimeMillis, which is never
     * positive, so callers treat it as already passed.
     */
    private long getCountdownTo(Date date) {
        if (date == null) return -System.currentTimeMillis();
        return BTEngine.singleton().getMallMgr().getCountdownTime(date.getTime());
    }

    /**
     * Reloads each web page with the current detailUrl.
     */
    private void refreshWebPages() {
        if (detailViews != null) {
            for (final View pagerView : detailViews) {
                if (pagerView != null && pagerView instanceof MallDetailWebView) {
                    ((MallDetailWebView) pagerView).refresh(detailUrl);
                }
            }
        }
    }

    /**
     * Buying stays enabled only when the sale state is not 3 and the seckill has not ended; sale
     * state 1 with PROCESSING gives true, and the same with END gives false.
     */
    private void applySecKillState(SecKillState state, boolean remind) {
        boolean enabled = mSaleState != 3;
        boolean normal = enabled && state != SecKillState.END;
        updateItemState(normal, state, remind);
        mSkuViewHolder.setSkuOkBtnEnabled(normal);
    }

    /**
     * Sets RESULT_OK only when the like state differs from the one loaded; otherwise the result is
     * left as it was.
     */
    private void finishWithLikeResult() {
        if (mOriIsLiked != mIsLiked) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open SKU panel; only a second press leaves the page.
        if (mSkuViewHolder.skuVisual()) {
            mSkuViewHolder.toggleVisual(false);
        } else finishWithLikeResult();
    }

    /**
     * Passes the selected page index to each list view.
     */
    private void notifyPageSelected(int type) {
        if (detailViews != null) {
            for (final View pagerView : detailViews) {
                if (pagerView != null && pagerView instanceof MallDetailListView) {
                    ((MallDetailListView) pagerView).onPageSelected(type);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tab taps switch page without animation; tab 1 scrolls the list view to its top and tab 2
        // to its end.
        if (v == tab1Layout) {
            if (viewPager != null) {
                viewPager.setCurrentItem(0, false);
                scrollToEdge(false);
            }
        } else if (v == tab2Layout) {
            if (viewPager != null) {
                viewPager.setCurrentItem(1, false);
                scrollToEdge(true);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * mCurPage drives the title bar double tap; selecting page 1 reloads the web page, forces an
     * opaque title bar and pauses the list views.
     */
    @Override
    public void onPageSelected(int position) {
        mCurPage = position;
        selectTab(position);
        notifyPageSelected(position);
        if (position == 1) {
            refreshWebPages();
            updateTitleBarAlpha(1);
            if(detailViews != null) {
                for(View view : detailViews) {
                    if(view instanceof MallDetailListView) {
                        ((MallDetailListView) view).onPause();
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Acts only on slot 0 when it holds a list view: goLast for bottom, goTop otherwise.
     */
    private void scrollToEdge(boolean bottom) {
        if (detailViews != null && detailViews.length > 0) {
            View pagerView = detailViews[0];
            if (pagerView instanceof MallDetailListView) {
                if (bottom) {
                    ((MallDetailListView) pagerView).goLast();
                } else {
                    ((MallDetailListView) pagerView).goTop();
                }
            }
        }
    }

    /**
     * Brand, member, sale and trail clicks all pass their tracker to jump.
     */
    public void onBrandClick(String tracker) {
        jump(tracker);
    }

    public void onMemeberClick(String tracker) {
        jump(tracker);
    }

    public void onSaleClick(String tracker) {
        jump(tracker);
    }

    public void onTrailClick(String tracker) {
        jump(tracker);
    }

    /**
     * Opens the large image viewer from the first list view's banners; nothing opens when the
     * banner list is null or empty.
     */
    @Override
    public void onBannerClick(int position) {
        if (detailViews != null) {
            for (final View pagerView : detailViews) {
                if (pagerView != null) {
                    try {
                        if (pagerView instanceof MallDetailListView) {
                            /// 跳转大图页面
                            AliAnalytics.logMallV3(getPageName(), "View_Image", getLogTrackInfo());
                            ArrayList<String> banners = ((MallDetailListView) pagerView).getBanners();
                            if (banners == null || banners.isEmpty()) return;
                            Intent intent = new Intent(this, BaseLargeViewActivity.class);
                            // gson_list gets only the non-empty banner strings, while filename
                            // gets the full banner list.
                            ArrayList<String> showUrl = new ArrayList<>();
                            for (int i = 0; i < banners.size(); i++) {
                                String orgUrl = banners.get(i);
                                if (!TextUtils.isEmpty(orgUrl)) {
                                    showUrl.add(orgUrl);
                                }
                            }
                            intent.putStringArrayListExtra("gson_list", showUrl);
                            intent.putExtra("position", position);
                            intent.putExtra("is_from_mall", true);
                            intent.putStringArrayListExtra("filename", banners);
                            startActivity(intent);
                            // Returns after the first list view, so at most one viewer is started;
                            // an exception is logged and the loop goes on.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Same effect as tapping tab 2: shows the web page and scrolls the list to its end.
     */
    @Override
    public void onDetailPhoto() {
        if (viewPager != null) {
            viewPager.setCurrentItem(1, false);
            scrollToEdge(true);
        }
    }

    /**
     * Taken from the loaded item data; null until onItemDetailReturn has run.
     */
    @Override
    protected String getLogTrackInfo() {
        if (mItemData != null) {
            return mItemData.getLogTrackInfo();
        }
        return null;
    }

    /**
     * Used for analytics logging and passed to the list page when it is created.
     */
    @Override
    public String getPageName() {
        return "Mall_Normal_Detail";
    }

}
