/*
 * Runs a mall item detail screen: a bottom bar with buy, add-to-cart, collect, remind and
 * customer-service actions, a SKU picker sheet, a bar shown after an add that leads to the cart, a
 * title bar whose opacity follows scrolling, and a list adapter that shows the item as rows of
 * base info, detail info, images and buyer records. Bottom-bar callbacks set the SKU sheet's mode
 * and open it. The sheet's OK button resolves the chosen options to one model and then adds it to
 * the cart, buys it at once, or adds it to an existing order. The replies come back through
 * message receivers registered in onRegisterMessageReceiver, which hide the waiting dialog, update
 * the cart badge, collection state or add-on bar, and show mJieSuanBar. Many methods read the
 * shared mItemData and return early while it is null, but SkuViewHolder.init dereferences it and
 * needs it set.
 */
package com.dw.btime.mall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import com.bravero.webser.mall.api.MallItemComment;
import com.bravero.webser.mall.api.MallItemData;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.mall.view.MallBuyerRecordItem;
import com.dw.btime.mall.view.MallBuyerRecordView;
import com.dw.btime.mall.view.MallDetaiInfoView;
import com.dw.btime.mall.view.MallDetailPhotoView;
import com.dw.btime.mall.view.MallGroupBaseInfoView;
import com.dw.btime.mall.view.MallMommyBuyItemBaseInfoItem;
import com.dw.btime.mall.view.MallMommyBuyItemDetailInfo;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.Common;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.MainTabActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.GoodsAddReqDTO;
import com.dw.btime.dto.mall.MallAddOnBarTip;
import com.dw.btime.dto.mall.MallCouponData;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallGoodsCountRes;
import com.dw.btime.dto.mall.MallGoodsRes;
import com.dw.btime.dto.mall.MallItemImg;
import com.dw.btime.dto.mall.MallItemMemberData;
import com.dw.btime.dto.mall.MallItemModel;
import com.bravero.webser.mall.api.MallItemPropData;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallOrderAddOnData;
import com.bravero.webser.mall.api.MallOrdersRes;
import com.dw.btime.dto.mall.MallSeckillData;
import com.dw.btime.dto.mall.sale.SaleCartAddOnRes;
import com.bravero.webser.share.api.ShareTag;
import com.bravero.webser.share.api.ShareTagRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.addon.MallAddOnBottomBar;
import com.dw.btime.mall.view.MallBaseInfoView;
import com.dw.btime.mall.view.MallDetailGoodsInfoItemView;
import com.dw.btime.mall.view.MallDetailListView;
import com.dw.btime.mall.view.MallGoodDetailSecKillItemView;
import com.dw.btime.mall.view.MallMultBottomBar;
import com.dw.btime.mall.view.MallVipItemView;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.FlowLayout;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 详情
 */

public class MallMommyBuyItemDetailBaseActivity extends MallRecommBaseListActivity
        implements View.OnTouchListener, MallDetailListView.OnTitlebarChangeListener,
        MallMultBottomBar.OnMultBottomBarClickListener {
    protected static final int ANIM_DELAY = 5000;//加入购物车后跳转底部拦动画延迟自动隐藏时间
    /**
     * Message code posted to mHandler with an ANIM_DELAY delay; setJieSuanBarVisible removes any
     * pending one before posting again, and hideJieSuanBar and onDestroy also clear it.
     */
    protected static final int ANIM_HIDE = 2;
    protected static final int UPDATE_COUNT_DOWN = 3;

    /**
     * Id of the order that add-on goods are added to; buildAddOnData sends it, and the add-on
     * reply handler uses it to pick the matching order out of the returned list.
     */
    protected long mOid;
    /**
     * Current collection state; only the like add and delete reply handlers flip it, so it changes
     * only after the server confirms.
     */
    protected boolean mIsLiked;
    protected boolean mOriIsLiked;
    /**
     * When true, mJieSuanBar shows the add-on success text, and clicking it closes this screen
     * instead of opening the cart.
     */
    protected boolean mOrderAddOn;
    /**
     * Item id used for like requests, the share tag refresh, the fallback inner URL and clearing
     * cached item data in onDestroy.
     */
    protected long mNumId;
    protected long mSchItemId; //秒杀商品详情sku id，秒杀流程使用
    /**
     * Post fee of the add-on order, copied from the add-on reply; while it stays at zero or below,
     * clicking mJieSuanBar in add-on mode reports RESULT_OK before finishing.
     */
    private long postFee;
    /**
     * Id of the seckill remind request in flight; while it is non-zero onRemind ignores taps, so a
     * second request cannot start.
     */
    protected long mRemindRequestId = 0;
    /**
     * Seckill phases; the bottom bar receives one of them, together with shelf and purchase flags,
     * through updateItemState.
     */
    public enum SecKillState {
        UNKNOWN,
        NOT_START,
        IMMEDIATELLY_STATY,
        PROCESSING,
        END
    }
    protected SecKillState mSecKillState = SecKillState.UNKNOWN; //秒杀商品详情状态
    /**
     * Page index read by onChange; at 1 or above the title bar is kept fully opaque whatever the
     * scroll distance.
     */
    protected int mCurPage;
    /**
     * Set to 1 in onCreate and pushed to the bottom bar by updateDetailType().
     */
    protected int mDetailType;
    protected int mSaleState;
    protected String mSaleTip;
    /**
     * Backdrop behind the SKU sheet, found in initSkuHolder; getSharebarBg also returns it, so the
     * share bar uses the same backdrop.
     */
    protected View mSkuBg;
    /**
     * Style and track info are passed with every item detail request built by requestItemDetail.
     */
    protected String mStyle;
    protected String mLogTrackInfo;

    protected TextView mCardTipTv;

    public MallBaseInfoView mMallBaseInfoView; // 主信息view
    public MallVipItemView mVipItemView;
    public MallGoodDetailSecKillItemView mGoodDetailSecKillItemView;
    protected MallMultBottomBar mMallMultBottomBar;
    protected SkuViewHolder mSkuViewHolder;
    protected TextView mSoldStateTv;
    private Animation showAnim;  //Jie Suan Bar show anim
    private Animation hideAnim; // Jie Suan Bar hide anim
    protected View mJieSuanBar;
    private TextView jieSuanBarDesTv;

    /**
     * Not created in this class; every use checks it for null, and onDestroy clears its queue and
     * drops it.
     */
    protected Handler mHandler;
    /**
     * Values copied into MallOrderAddOnData by buildAddOnData each time goods are added to an
     * existing order.
     */
    protected Long addOnBarId;
    protected ArrayList<Long> orderIdList;
    protected int addonPayType;
    protected MallCouponData couponData;
    protected ImageView mHomeImg;
    protected ImageView mShareImg;

    /**
     * Scroll distances in pixels, read from dimension resources in onCreate, between which
     * onChange fades the title bar from transparent to opaque.
     */
    private int minAlphaDis;
    private int maxAlphaDis;

    /**
     * Model ids of goods added to the cart from this screen, collected from the add replies and
     * handed to the cart page as a JSON extra by toCard; stays null until the first successful
     * add.
     */
    private List<Long> checkedIdList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDetailType = 1;
        minAlphaDis = getResources().getDimensionPixelSize(R.dimen.mall_min_alpha_dis);
        maxAlphaDis = getResources().getDimensionPixelSize(R.dimen.mall_max_alpha_dis);
        IntentFilter filter = new IntentFilter("action_close_overlay");
        //接收关闭浮层的通知
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(closeOverlayReceiver, filter);
    }

    /**
     * Needs the content view in place, since it looks the bar up by id; until it runs, mJieSuanBar
     * is null and both setJieSuanBarVisible and hideJieSuanBar return at once.
     */
    protected void initJieSuanBar() {
        showAnim = AnimationUtils.loadAnimation(this, R.anim.window_show_anim);
        hideAnim = AnimationUtils.loadAnimation(this, R.anim.window_hide_anim);
        mJieSuanBar = findViewById(R.id.jiesuan_bar);
        jieSuanBarDesTv = mJieSuanBar.findViewById(R.id.tv_mall_detail_jesuan_bar_des);
        if(mOrderAddOn){
            jieSuanBarDesTv.setText(R.string.str_add_on_success);
        }
        // In add-on mode a click closes the screen, with RESULT_OK only when the post fee is zero
        // or less; otherwise the bar hides itself and the cart page opens.
        mJieSuanBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOrderAddOn){
                    if(postFee<=0){
                        setResult(RESULT_OK);
                    }
                    finish();
                }else {
                    hideJieSuanBar();
                    toCard();
                }
            }
        });
    }

    /**
     * Showing cancels any pending ANIM_HIDE, plays the show animation only when the bar was
     * INVISIBLE or GONE, then posts ANIM_HIDE again after ANIM_DELAY (5000 ms), so each new add
     * restarts the delay. Hiding plays the hide animation only from VISIBLE and sets GONE at once;
     * clearAnimation first stops any animation still running.
     */
    public void setJieSuanBarVisible(boolean visible) {
        if (mJieSuanBar == null) return;
        mJieSuanBar.clearAnimation();
        final int vi = mJieSuanBar.getVisibility();
        if (visible) {
            if(mHandler != null) mHandler.removeMessages(ANIM_HIDE);
            //已经显示，不再执行显示动画
            if (vi == View.INVISIBLE || vi == View.GONE) {
                mJieSuanBar.setVisibility(View.VISIBLE);
                mJieSuanBar.startAnimation(showAnim);
            }
            if(mHandler != null) mHandler.sendEmptyMessageDelayed(ANIM_HIDE, ANIM_DELAY);
        } else {
            if (vi == View.VISIBLE) {
                mJieSuanBar.startAnimation(hideAnim);
                mJieSuanBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides at once with no animation and drops any pending ANIM_HIDE; the bar click calls it
     * before opening the cart.
     */
    private void hideJieSuanBar() {
        if (mJieSuanBar == null) return;
        mJieSuanBar.clearAnimation();
        if(mHandler != null) mHandler.removeMessages(ANIM_HIDE);
        mJieSuanBar.setVisibility(View.GONE);
    }

    /**
     * True when the item carries seckill data with both a start and an end date; the current time
     * is not checked, so an item whose seckill has ended still counts.
     */
    public boolean isSecKill() {
        boolean res = false;
        if (mItemData == null)
            return res;
        MallSeckillData secKill = this.mItemData.getSecData();
        if (secKill != null
                && secKill.getSeckillStart() != null
                && secKill.getSeckillEnd() != null) {
            res = true;
        }
        return res;
    }

    @Override
    protected View getSharebarBg() {
        return mSkuBg;
    }

    /**
     * Title, share URL, mini program URL and description for sharing all come straight from
     * mItemData and are null while it is missing.
     */
    @Override
    protected String getShareTitle() {
        if (mItemData != null) {
            return mItemData.getTitle();
        }
        return null;
    }

    @Override
    protected String getShareUrl() {
        if (mItemData != null) {
            return mItemData.getShareUrl();
        }
        return null;
    }

    /**
     * Price in hundredths (onCustomerService divides it by 100) for the customer service share.
     * For a rank 1 member a member price above 0 wins, otherwise the promotional price, otherwise
     * 0. Example: rank 1, member price 8800 and pricePro 9900 give 8800; rank 0 gives 9900; rank 1
     * with no member price also falls to 9900.
     */
    private long getEffectivePrice() {
        long price = 0;
        if (mItemData != null) {
            MallItemMemberData memberData = mItemData.getItemMemberData();
            long realPrice = 0;
            if (memberData != null && memberData.getRank() != null
                    && memberData.getRank().intValue() == 1) {
                //分享给好友时，如果商品有折扣，价格为折扣价
                if(memberData.getMemberPrice()==null)
                    realPrice = 0;
                else
                    realPrice = memberData.getMemberPrice();
            }
            if (realPrice > 0) {
                price = realPrice;
            } else {
                if(mItemData.getPricePro()==null)
                    price = 0;
                else
                    price = mItemData.getPricePro();
            }
        }
        return price;
    }

    @Override
    protected String getMinQbbUrl() {
        if (mItemData != null) {
            return mItemData.getMiniProUrl();
        }
        return null;
    }

    /**
     * Stores the request id so the /share/tag/get receiver accepts only the reply to this request;
     * nothing is requested while mItemData is null.
     */
    @Override
    protected void refreshShareTag() {
        if (mItemData != null) {
            mShareTagRequestId = BTEngine.singleton().getCommonMgr().refreshShareTag(
                    mNumId, mItemData.getSecret(), 1000, 1, true);
        }

    }

    /**
     * When the server gives no inner URL, builds one from mNumId and the item's custom tag code,
     * which counts as 0 when absent.
     */
    @Override
    protected String getInnerUrl() {
        if (mItemData != null) {
            String innerUrl = mItemData.getInnerUrl();
            int tagCode = mItemData.getCustom() != null ? mItemData.getCustom().intValue() : 0;
            if (TextUtils.isEmpty(innerUrl)) {
                innerUrl = Utils.generateMallDetailQbb6Url(mNumId, tagCode, 0);
            }
            return innerUrl;
        }
        return null;
    }
    @Override
    protected String getIMShareDes() {
        if (mItemData != null) {
            return mItemData.getDesc();
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Tool ids 28 and 21 add the home and share buttons; the hasTool checks keep repeated calls
     * from adding them twice. Home appears only when showHome is set and share only when the item
     * has a share URL.
     */
    protected void initTitleRightTool(boolean showHome) {
        if (mTitleBar == null || mItemData == null) {
            return;
        }
        //首页
        if (!mTitleBar.hasTool(28) && showHome) {
            mHomeImg = (ImageView)mTitleBar.addRightTool(28);
            // Returns to the main tab screen, clearing the activities above it and bringing it to
            // the front, with extras that pick the tab to show.
            mHomeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AliAnalytics.logMallV3(getPageName(), "Click_Home", null);
                    Intent intent = new Intent(MallMommyBuyItemDetailBaseActivity.this, MainTabActivity.class);
                    intent.putExtra("life_tab_type", 0);
                    intent.putExtra("main_tab_index", 7);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(intent);
                }
            });
        }
        //分享
        if (!TextUtils.isEmpty(mItemData.getShareUrl()) && !mTitleBar.hasTool(21)) {
            mShareImg = (ImageView) mTitleBar.addRightTool(21);
            // Opening the share bar also tells the message looper to stop mall video playback.
            mTitleBar.setOnMallShareListener(new TitleBar.OnMallShareListener() {
                @Override
                public void onMallShare(View share) {
                    Flurry.logEvent("Click Mall Share Button");

                    setSharebarVisible(true);

                    //停止播放
                    BTEngine.singleton().getMessageLooper().sendMessage("Stop_Mall_Video", null);
                }
            });
        }
    }

    /**
     * Without item data the right tools are removed with setRightTool(-1); with data they are
     * added by initTitleRightTool.
     */
    protected void updateTitleBar(boolean showHome) {
        if (mTitleBar != null) {
            if (mItemData != null) {
                initTitleRightTool(showHome);
            } else {
                mTitleBar.setRightTool(-1);
            }
        }
    }

    /**
     * Refreshes the bottom bar in one pass: detail type, buy button in its on-sale state, custom
     * type -1 and the cart badge from the count cached in the engine config.
     */
    protected void updateDetailType() {
        updateDetailType(mDetailType);
        updateBuyBtn(false);
        updateCustomType(-1);
        updateCardTip(BTEngine.singleton().getConfig().getMallCartCount());
    }

    protected void updateDetailType(int type) {
        if (mMallMultBottomBar == null) {
            return;
        }
        mMallMultBottomBar.updateDetailType(type);
    }

    protected void updateCustomType(int type) {
        if (mMallMultBottomBar == null) {
            return;
        }
        mMallMultBottomBar.updateCustomType(type);
    }

    protected void updateCollectView(boolean isLiked) {
        if(mMallMultBottomBar == null) {
            return;
        }
        mMallMultBottomBar.updateCollectionView(isLiked);
    }

    protected void updateBuyBtn(boolean notInSale) {
        if (mMallMultBottomBar == null) {
            return;
        }
        mMallMultBottomBar.updateBuyBtn(notInSale);
    }

    /**
     * The badge hides for a count of zero or less; the bottom bar receives the same count
     * unchanged and decides for itself.
     */
    protected void updateCardTip(int count) {
        if (mCardTipTv != null) {
            if (count <= 0 ) {
                mCardTipTv.setVisibility(View.GONE);
            } else {
                mCardTipTv.setVisibility(View.VISIBLE);
                mCardTipTv.setText(String.valueOf(count));
            }
        }
        if(mMallMultBottomBar != null) {
            mMallMultBottomBar.updateCardTip(count);
        }
    }

    @Override
    public void onCustom() {
    }

    /**
     * Passes shelf state, seckill phase and purchase flag straight to the bottom bar; nothing
     * happens before the bar exists.
     */
    protected void updateItemState(boolean isOnShelf, SecKillState killState, boolean isPurchased) {
        if (mMallMultBottomBar == null) {
            return;
        }
        mMallMultBottomBar.updateItemState(isOnShelf, killState, isPurchased);
    }

    public MallDetailGoodsInfoItemView mMallDetailGoodInfoView;
    /**
     * Builds the holder only once, so later calls keep the existing sheet and its selection.
     */
    protected void initSkuHolder() {
        if (mSkuViewHolder == null) {
            View root = findViewById(R.id.sku_view);
            mSkuBg = findViewById(R.id.sku_bg);
            mSkuViewHolder = new SkuViewHolder(root, mSkuBg);
        }
    }

    /**
     * Empty hook for subclasses; updateTitleBarAlpha calls it with the title opacity scaled to
     * 0..255.
     */
    protected void updateLollipopImgAlpha(int a) {}

    /**
     * An empty or null tip hides the sold-state label; any other text is shown.
     */
    protected void updateSaleTip(String tip) {
        if (mSoldStateTv != null) {
            if (!TextUtils.isEmpty(tip)) {
                mSoldStateTv.setText(tip);
                mSoldStateTv.setVisibility(View.VISIBLE);
            } else {
                mSoldStateTv.setVisibility(View.GONE);
            }
        }
    }

    protected MallAddOnBottomBar mMallAddOnBottomBar;

    /**
     * 更新凑单底部栏
     */
    protected void updateAddOnBottomBar(SaleCartAddOnRes res) {
        // The amount falls back to 0 when missing. The description is the prefix, delivery text
        // and affix appended in that order, and only the delivery part is colored: the span runs
        // from the prefix length to the prefix plus delivery length. Example: a 4-character prefix
        // and 6-character delivery text give a span over 4..10, leaving the affix in the default
        // color.
        if (res == null || mMallAddOnBottomBar == null)
            return;
        long amount = 0;
        if (res.getAmount() != null)
            amount = res.getAmount().longValue();
        mMallAddOnBottomBar.setPriceText(amount);

        SpannableStringBuilder sp = new SpannableStringBuilder();
        String prefixTxt = res.getPrefixDes();
        String postFixTxt = res.getDeliveryDes();
        String infix = res.getAffixDes();
        int blackLength = prefixTxt == null? 0 : prefixTxt.length();
        int blackStartPos;
        int blackEndPos;
        blackStartPos = blackLength;
        if (postFixTxt != null) {
            blackLength += postFixTxt.length();
        }
        blackEndPos = blackLength;
        if (!TextUtils.isEmpty(prefixTxt))
            sp.append(prefixTxt);
        if (!TextUtils.isEmpty(postFixTxt))
            sp.append(postFixTxt);
        if (!TextUtils.isEmpty(infix))
            sp.append(infix);
        // Null parts count as length 0 and empty parts add no text, so the span bounds always stay
        // within the builder.
        if (sp.length() > 0)
            sp.setSpan(new ForegroundColorSpan(Color.parseColor("#151515")),
                    blackStartPos, blackEndPos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        mMallAddOnBottomBar.setDesText(sp);
    }

    /**
     * URLs the app's URL parser understands are handled in-app and logged with this page's name;
     * any other URL opens in the Help web view with title type 1.
     */
    protected void jump(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        BTUrl btUrl = BTUrl.parser(url);
        if (btUrl != null) {
            loadBTUrl(btUrl, null, 1, getPageName());
        } else {
            Intent intent = new Intent(this, Help.class);
            intent.putExtra("webview_url", url);
            intent.putExtra("webview_title_type", 1);
            startActivity(intent);
        }
    }

    /**
     * Returns a one-element list with the first non-empty main (type 0) image URL, or null when
     * there is none.
     */
    @Override
    protected ArrayList<String> getShareImgs() {
        if (mItemData != null && mItemData.getItemImgs() != null && !mItemData.getItemImgs().isEmpty()) {
            List<MallItemImg> imgs = MallUtils.getItemImgByType(mItemData.getItemImgs(), 0);
            if (imgs != null && !imgs.isEmpty()) {
                for (MallItemImg img : imgs) {
                    String url = img.getUrl();
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    ArrayList<String> list = new ArrayList<>();
                    list.add(url);
                    return list;
                }
            }
        }
        return null;
    }

    @Override
    protected ShareTag getShareTag() {
        return mShareTag;
    }

    /**
     * SKU picker sheet. It builds one row of option tags per property group plus a count row,
     * keeps the chosen option of each group in selectedProps, and disables options whose
     * combination with the other choices has no stock. The OK button resolves the choices to one
     * model through refreshSelection and then acts according to fromType, which the bottom-bar
     * callbacks set before opening the sheet.
     */
    public class SkuViewHolder implements View.OnClickListener{

        private int fromType = 0; // 0, unknown.  1, add to card. 2, buy now. 3. add on
        /**
         * visual is set true or false only when the backdrop fade animations end; while animating
         * is set, toggleVisual ignores calls.
         */
        private boolean visual;
        private boolean animating = false;
        public Date seckillStart;
        public Date seckillEnd;



        /**
         * Tag attached to each option view. addPropGroup passes the group's id down as the modelId
         * argument, so propId holds the property group id and valueId the option id.
         */
        class PropTag {
            public Long propId;
            public Long valueId;
            public int type; //1: text, 2: image
            public String text;

            public PropTag(Long proID, Long valueID, int type) {
                this.propId = proID;
                this.valueId = valueID;
                this.type = type;
            }
        }


        /**
         * selectedCount stays within 1..maxCount while stock exists and is 0 when maxCount is 0;
         * selectedModel holds the model found by the last refreshSelection, or null.
         */
        private int selectedCount;
        private int maxCount;
        private MallItemModel selectedModel;

        public View mSkuView;
        public TextView mSkuTitleView;
        public TextView mSkuPriceView;
        public TextView mSkuCountView;
        public ImageView mSkuImageView;
        public Button mSkuOkBtn;
        public View mSkuCloseIv;
        public LinearLayout mSkuItemsLayout;
        public ImageView mSkuMinusView;
        public ImageView mSkuPlusView;
        public TextView mSelectCountView;
        public View mSkuBg;

        /**
         * selectedProps maps a group id to the chosen option tag, at most one per group; propViews
         * maps a group id to every option tag built for that group.
         */
        private Map<Long, PropTag> selectedProps;
        private Map<Long, ArrayList<PropTag>> propViews;

        private Animation fadeInAnim;
        private Animation fadeOutAnim;
        private Animation showAnim;
        private Animation hideAnim;
        private TextView tipTv;

        /**
         * Both the sheet and its backdrop send touches to the activity's onTouch, which closes the
         * sheet on a backdrop tap and swallows taps on the sheet.
         */
        public SkuViewHolder(View root, View bg) {
            selectedProps = new HashMap<>();
            propViews = new HashMap<>();
            mSkuView = root;
            mSkuBg = bg;
            mSkuBg.setOnTouchListener(MallMommyBuyItemDetailBaseActivity.this);
            mSkuView.setOnTouchListener(MallMommyBuyItemDetailBaseActivity.this);
            mSkuTitleView = (TextView) mSkuView.findViewById(R.id.sku_name);
            mSkuPriceView = (TextView) mSkuView.findViewById(R.id.sku_price);
            mSkuImageView = (ImageView) mSkuView.findViewById(R.id.sku_img);
            mSkuOkBtn = (Button) mSkuView.findViewById(R.id.sku_ok);
            mSkuItemsLayout = (LinearLayout) mSkuView.findViewById(R.id.sku_items);
            tipTv = (TextView) mSkuView.findViewById(R.id.tip_tv);
            mSkuCloseIv = mSkuView.findViewById(R.id.close_iv);
            mSkuImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLargeImage();
                }
            });
            mSkuCloseIv.setOnClickListener(this);
            initAnimations();
        }

        /**
         * The gallery lists the first main image followed by each distinct model image. It opens
         * at the position of the URL stored as the SKU image's tag, or at 0 when that URL is not
         * in the list.
         */
        private void showLargeImage() {
            if (mItemData == null) {
                return;
            }
            String fileName = (String) mSkuImageView.getTag();
            ArrayList<String> list = null;
            //首张图
            List<MallItemImg> imgs = MallUtils.getItemImgByType(mItemData.getItemImgs(), 0);
            if (imgs != null && !imgs.isEmpty()) {
                MallItemImg itemImg;

                list = new ArrayList<>();
                itemImg = imgs.get(0);
                if (itemImg != null) {
                    String url = itemImg.getUrl();
                    if (!TextUtils.isEmpty(url) && !containsUrl(list, url)) {
                        list.add(url);
                    }
                }
            }
            //model图
            List<MallItemModel> mItemModels = mItemData.getModels();
            if (mItemModels != null && !mItemModels.isEmpty()) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                for (MallItemModel model : mItemModels) {
                    if (model == null) {
                        continue;
                    }
                    String url = model.getUrl();
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    if (containsUrl(list, url)) {
                        continue;
                    }
                    list.add(url);
                }
            }

            if (list == null || list.isEmpty()) {
                return;
            }
            int curIndex = 0;
            for (int i = 0; i < list.size(); i++) {
                String url = list.get(i);
                // A null tag never equals a URL, so an image with no tag opens the gallery at the
                // first picture.
                if (url.equals(fileName)) {
                    curIndex = i;
                    break;
                }
            }
            Intent intent = new Intent(MallMommyBuyItemDetailBaseActivity.this, BaseLargeViewActivity.class);
            intent.putExtra("position", curIndex);
            intent.putExtra("is_from_mall", true);
            intent.putStringArrayListExtra("filename", list);
            // The same URL list is sent under both extras.
            intent.putStringArrayListExtra("gson_list", list);
            startActivity(intent);
        }

        /**
         * An empty URL never counts as present, and a null list contains nothing.
         */
        private boolean containsUrl(ArrayList<String> imgList, String curUrl) {
            if (TextUtils.isEmpty(curUrl)) {
                return false;
            }
            if (imgList != null) {
                for (String url : imgList) {
                    if (curUrl.equals(url)) {
                        return true;
                    }
                }
            }
            return false;
        }

        public boolean skuVisual() {
            return visual;
        }

        /**
         * fromType 1 adds to the cart, 2 buys at once and 3 adds to an existing order; onClick
         * reads it when OK is pressed.
         */
        public void setFromAdd2Cart() {
            this.fromType = 1;
        }

        public void setFromAdd2Order() {
            this.fromType = 3;
        }

        public void setFromBuy() {
            this.fromType = 2;
        }

        public void setSkuOkBtnEnabled(boolean enabled) {
            mSkuOkBtn.setEnabled(enabled);
        }

        /**
         * The shared listener sets the final visibility and visual only for the fade animations on
         * the backdrop; the slide animations on the sheet have no listener, so the backdrop's fade
         * decides when the shown state changes.
         */
        private void initAnimations() {
            fadeInAnim = AnimationUtils.loadAnimation(MallMommyBuyItemDetailBaseActivity.this, R.anim.forum_bar_bg_fadein);
            Animation.AnimationListener al = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (animation == fadeInAnim) {
                        mSkuBg.setVisibility(View.VISIBLE);
                        mSkuView.setVisibility(View.VISIBLE);
                        visual = true;
                    } else if (animation == fadeOutAnim) {
                        mSkuView.setVisibility(View.INVISIBLE);
                        mSkuBg.setVisibility(View.INVISIBLE);
                        visual = false;
                    }
                    animating = false;
                }
            };
            fadeInAnim.setAnimationListener(al);
            fadeOutAnim = AnimationUtils.loadAnimation(MallMommyBuyItemDetailBaseActivity.this, R.anim.forum_bar_bg_fadeout);
            fadeOutAnim.setAnimationListener(al);
            showAnim = AnimationUtils.loadAnimation(MallMommyBuyItemDetailBaseActivity.this, R.anim.forum_bar_show_anim);
            hideAnim = AnimationUtils.loadAnimation(MallMommyBuyItemDetailBaseActivity.this, R.anim.forum_bar_hide_anim);
        }

        /**
         * Loads the first main image that has a non-empty URL and stops there; images without a
         * URL are skipped.
         */
        private void loadFirstImage() {
            List<MallItemImg> imgs = MallUtils.getItemImgByType(mItemData.getItemImgs(), 0);
            for (MallItemImg mallItemImg : imgs) {
                if (mallItemImg == null) {
                    continue;
                }
                String url = mallItemImg.getUrl();
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                loadSkuImage(url);
                break;
            }
        }

        /**
         * The URL is stored as the view tag, which showLargeImage later uses to pick the gallery's
         * start position, and it also serves as the cache tag when loading.
         */
        private void loadSkuImage(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            int width = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_img_width);
            int height = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_img_height);
            mSkuImageView.setTag(url);
            loadFittedImage(url, url, mSkuImageView, width, height);
        }

        /**
         * Chooses the price text. With no price given during a seckill, the seckill price is shown
         * when present. Otherwise a given price wins; failing that, a rank 1 member's member
         * price, then the promotional price, then the standard price. Example: price null, no
         * seckill, rank 0, pricePro 9900 shows 9900 formatted by getAdaptivePrice.
         */
        public void updatePriceView(Long price) {
            boolean setPrice = false;

            if (MallUtils.isSecKilling(mItemData) && price == null) {
                if (mItemData.getSecData().getSecKillPrice() != null) {
                    String curPrice = MallUtils.getAdaptivePrice(MallMommyBuyItemDetailBaseActivity.this, mItemData.getSecData().getSecKillPrice());
                    BTViewUtils.setTextView(mSkuPriceView, curPrice);
                    setPrice = true;
                }
            }
            if(!setPrice) {
                String value = null;
                if (price != null) {
                    value = MallUtils.getAdaptivePrice(MallMommyBuyItemDetailBaseActivity.this, price);
                }  else {                    //default price
                    if (mItemData != null) {
                        MallItemMemberData itemMemberData = mItemData.getItemMemberData();
                        if (itemMemberData != null && itemMemberData.getMemberPrice() != null &&
                                itemMemberData.getRank() != null && itemMemberData.getRank().intValue() == 1) {
                            Long memberPrice = itemMemberData.getMemberPrice();
                            if (memberPrice != null) {
                                value = MallUtils.getAdaptivePrice(MallMommyBuyItemDetailBaseActivity.this, memberPrice);
                            } else {
                                Long pricePro = mItemData.getPricePro();
                                Long priceStandard = mItemData.getPrice();
                                if (pricePro != null) {
                                    value = MallUtils.getAdaptivePrice(MallMommyBuyItemDetailBaseActivity.this, pricePro);
                                } else if (priceStandard != null) {
                                    value = MallUtils.getAdaptivePrice(MallMommyBuyItemDetailBaseActivity.this, priceStandard);
                                }
                            }
                        } else {
                            Long pricePro = mItemData.getPricePro();
                            Long priceStandard = mItemData.getPrice();
                            if (pricePro != null) {
                                value = MallUtils.getAdaptivePrice(MallMommyBuyItemDetailBaseActivity.this, pricePro);
                            } else if (priceStandard != null) {
                                value = MallUtils.getAdaptivePrice(MallMommyBuyItemDetailBaseActivity.this, priceStandard);
                            }
                        }
                    }
                }
                // When no source has a price, value stays null and the price text is set from
                // null.
                mSkuPriceView.setText(value);
            }
        }

        /**
         * Returns a model only when the selected options match exactly one model strictly, that is
         * with the same number of key parts; otherwise null.
         */
        public MallItemModel getSelectModel() {
            MallItemModel model = null;
            Long[] IDs = getSelectedModelIds(null);
            if (IDs != null) {
                List<MallItemModel> models = getMatchingModels(true, IDs);
                if (1 == models.size()) {
                    model = models.get(0);
                }
            }
            return model;
        }

        /**
         * Needs mItemData set. Fills the title, first image and default price, adds one option row
         * per group, then the count row. The maximum count is the item quantity capped by the
         * limit count and floored at 0, and the count starts at 1 when stock exists.
         */
        public void init() {
            mSkuTitleView.setText(mItemData.getTitle());
            loadFirstImage();
            updatePriceView(null);

            List<MallItemPropData> propGroups = mItemData.getProps();
            if (propGroups != null && !propGroups.isEmpty()) {
                for (MallItemPropData propData : propGroups) {
                    if (propData == null) {
                        continue;
                    }
                    addPropGroup(propData, propData.getId());
                }
            }

            mSkuOkBtn.setOnClickListener(this);

            View skuView = LayoutInflater.from(mSkuView.getContext()).inflate(
                    R.layout.mall_mommy_detail_sku_item, null);
            View countRl = skuView.findViewById(R.id.sku_count_rl);
            countRl.setVisibility(View.VISIBLE);
            mSkuItemsLayout.addView(skuView);
            TextView tvPropName = (TextView) skuView.findViewById(R.id.sku_item_name);
            tvPropName.setText(R.string.str_mall_detail_buy_count1);
            mSkuMinusView = (ImageView) skuView.findViewById(R.id.sku_minus);
            mSkuMinusView.setOnClickListener(this);
            mSkuPlusView = (ImageView) skuView.findViewById(R.id.sku_plus);
            mSkuPlusView.setOnClickListener(this);
            mSelectCountView = (TextView) skuView.findViewById(R.id.sku_count);
            mSkuCountView = (TextView) skuView.findViewById(R.id.sku_hold_info);
            // Example: quantity 50 and limit 5 give holds 5, so maxCount is 5 and selectedCount 1;
            // a null quantity gives 0 and both count buttons are disabled.
            int holds = 0;
            if (mItemData.getQuantity() != null) {
                holds = mItemData.getQuantity().intValue();
            }
            Integer limitCount = mItemData.getLimitCount();
            if (limitCount != null && holds > limitCount.intValue()) {
                holds = limitCount.intValue();
            }
            if (holds <= 0) {
                holds = 0;
            }
            updateHoldInfo(holds);

            selectedCount = holds > 0 ? 1 : 0;
            maxCount = holds;
            mSelectCountView.setText(String.valueOf(selectedCount));
            updateCountButtons();

            // With exactly one model that has a key and positive stock (capped by the limit), its
            // options are preselected by passing each option view through onClick, which also
            // refreshes option states, price and count.
            List<MallItemModel> models = mItemData.getModels();
            if (models == null || models.size() != 1) {
                return;
            }
            MallItemModel model = models.get(0);
            if (model == null) {
                return;
            }
            if (TextUtils.isEmpty(model.getKey())) {
                return;
            }
            Integer quantity = model.getQuantity();
            if (quantity == null) {
                return;
            }
            if (limitCount != null) {
                quantity = Math.min(quantity, limitCount);
            }
            if (quantity <= 0) {
                return;
            }

            try {
                // A model key is option ids joined by '_'; a part that is not a number throws, the
                // exception is swallowed, and preselection stops without the final
                // refreshSelection.
                String[] optionIds = model.getKey().split("_");
                if (optionIds.length == 0) {
                    return;
                } else {
                    for (String id : optionIds) {
                        if (TextUtils.isEmpty(id)) {
                            continue;
                        }
                        Long optionId = Long.valueOf(id);
                        PropTag prop = findPropView(optionId);
                        if (prop != null) {
                            View propView = mSkuView.findViewWithTag(prop);
                            if (propView == null) {
                                // If an option view cannot be found by its tag, preselection stops
                                // here and the final refreshSelection is skipped.
                                return;
                            } else {
                                onClick(propView);
                            }
                        }
                    }

                }
            } catch (Exception e) {
                // Model key检查的不彻底，这里就通过数字转换检查吧。
            }
            refreshSelection(false);

        }

        /**
         * Ignored while an animation runs or when the sheet is already in the asked state.
         * animating is set at once, so a second call made before the animation starts is also
         * ignored.
         */
        public void toggleVisual(boolean show) {
            if (animating) {
                return;
            }
            if (visual == show) {
                return;
            }
            animating = true;
            mSkuView.clearAnimation();
            mSkuBg.clearAnimation();
            if (show) {
                mSkuView.startAnimation(showAnim);
                mSkuBg.startAnimation(fadeInAnim);
            } else {
                mSkuView.startAnimation(hideAnim);
                mSkuBg.startAnimation(fadeOutAnim);
            }
        }

        /**
         * Example: maxCount 5 with selectedCount 1 enables only plus; with selectedCount 5 only
         * minus; with maxCount 1 or 0 both stay disabled.
         */
        private void updateCountButtons() {
            if (maxCount > 1) {
                if (selectedCount > 1) {
                    mSkuMinusView.setEnabled(true);
                } else {
                    mSkuMinusView.setEnabled(false);
                }
                if (selectedCount >= maxCount) {
                    mSkuPlusView.setEnabled(false);
                } else {
                    mSkuPlusView.setEnabled(true);
                }
            } else {
                mSkuMinusView.setEnabled(false);
                mSkuPlusView.setEnabled(false);
            }
        }

        /**
         * Inflates one option row for a group; the group id is passed as modelId and so becomes
         * each option tag's propId.
         */
        private void addPropGroup(MallItemPropData propData, Long modelId) {
            View skuView = LayoutInflater.from(mSkuView.getContext()).inflate(
                    R.layout.mall_mommy_detail_sku_item, null);
            TextView tvPropName = (TextView) skuView.findViewById(R.id.sku_item_name);
            tvPropName.setText(propData.getName());

            List<MallItemPropData> props = propData.getList();
            if (props != null && !props.isEmpty()) {
                for (MallItemPropData prop : props) {
                    if (prop == null) {
                        continue;
                    }
                    // Options without an id are left out, so every tag built keeps a non-null
                    // valueId.
                    if (prop.getId() == null) {
                        continue;
                    }
                    addPropItem(skuView, prop, modelId);
                }
            }
            mSkuItemsLayout.addView(skuView);
        }

        /**
         * An option starts enabled when any model whose key contains it has stock, counted
         * non-strictly. Options with an image URL go in the image row, otherwise named options go
         * in the text row; an option with neither adds no view.
         */
        private void addPropItem(View parent, MallItemPropData prop, Long modelId) {
            FlowLayout imgLayout = (FlowLayout) parent.findViewById(R.id.sku_item_images);
            FlowLayout textLayout = (FlowLayout) parent.findViewById(R.id.sku_item_texts);
            boolean stockAvailable = countStock(false, prop.getId()) > 0;
            if (!TextUtils.isEmpty(prop.getUrl())) {
                imgLayout.setVisibility(View.VISIBLE);
                addImageProp(imgLayout, prop.getUrl(), stockAvailable, prop.getId(), modelId);
            } else if (!TextUtils.isEmpty(prop.getName())) {
                textLayout.setVisibility(View.VISIBLE);
                addTextProp(textLayout, prop.getName(), stockAvailable, prop.getId(), modelId);
            }

            // The text row gets a 10 dp top margin when the image row is hidden and none when it
            // shows, so the space below the group name stays the same.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textLayout.getLayoutParams();
            if (imgLayout.getVisibility() != View.VISIBLE) {
                lp.topMargin = ScreenUtils.dp2px(MallMommyBuyItemDetailBaseActivity.this, 10);
            } else {
                lp.topMargin = 0;
            }
            textLayout.setLayoutParams(lp);
        }

        /**
         * Each image option is a frame holding the image, an overlay and an out-of-stock label.
         * Both are shown when stock is missing and hidden otherwise, and updatePropState later
         * finds them again by their string tags.
         */
        private void addImageProp(FlowLayout parent, String imgUrl, boolean stockAvailable, Long propId, Long modelId) {
            ImageView img = new ImageView(parent.getContext());
            img.setEnabled(stockAvailable);

            PropTag pt = new PropTag(modelId, propId, 2);
            img.setTag(pt);

            // Registering the tag in propViews lets updatePropState and findPropView reach this
            // view again.
            addPropView(propViews, pt);

            int padding = getResources().getDimensionPixelOffset(R.dimen.mall_mommy_buy_sku_img_padding);
            // The view size is the tag image dimension plus padding on both sides.
            int width = getResources().getDimensionPixelOffset(R.dimen.mall_mommy_buy_sku_tag_img_width) + padding * 2;
            int height = getResources().getDimensionPixelOffset(R.dimen.mall_mommy_buy_sku_tag_img_height) + padding * 2;
            FrameLayout fl = new FrameLayout(parent.getContext());
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(width, height);
            lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.mall_mommy_buy_sku_item_padding);
            lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.mall_mommy_buy_sku_item_padding);
            img.setPadding(padding, padding, padding, padding);
            img.setOnClickListener(this);
            parent.addView(fl, lp);
            FrameLayout.LayoutParams imgLp = new FrameLayout.LayoutParams(width, height);
            fl.addView(img, imgLp);
            ImageView grayImg = new ImageView(parent.getContext());
            FrameLayout.LayoutParams grayLp = new FrameLayout.LayoutParams(width, height);
            grayImg.setPadding(padding, padding, padding, padding);
            grayImg.setImageDrawable(new ColorDrawable(0x80808080));
            // The overlay's tag is the tag object's default Object.toString and the label's tag is
            // that string twice, so findViewWithTag can tell the three views of one option apart.
            grayImg.setTag(pt.toString());
            fl.addView(grayImg, grayLp);
            TextView tipTv = new TextView(parent.getContext());
            FrameLayout.LayoutParams tipLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            tipLp.setMargins(padding, padding, padding, padding);
            tipLp.gravity = Gravity.RIGHT;
            tipTv.setTextSize(9);
            tipTv.setPadding(padding, 0, padding, 0);
            tipTv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tipTv.setText(R.string.str_mall_not_enough_text);
            tipTv.setBackgroundColor(0x80222222);
            tipTv.setTag(pt.toString() + pt.toString());
            fl.addView(tipTv, tipLp);
            if (stockAvailable) {
                grayImg.setVisibility(View.GONE);
                tipTv.setVisibility(View.GONE);
            } else {
                grayImg.setVisibility(View.VISIBLE);
                tipTv.setVisibility(View.VISIBLE);
            }
            loadFittedImage(imgUrl, pt, img, width, height);
        }

        /**
         * Nothing is loaded when the tag or URL is missing. For http URLs the cache key is the MD5
         * of the tag's string plus the URL, under the mall goods cache folder, falling back to the
         * tag string when hashing fails. Other strings are parsed as file data and turned into a
         * fitted URL and key for the given size.
         */
        private void loadFittedImage(String url, Object tag, ImageView view, int width, int height) {
            if(tag == null) {
                return;
            }
            if (TextUtils.isEmpty(url)) {
                return;
            }
            String loadKey;
            String loadUrl;
            if (url.contains("http")) {
                // The cache folder is created on demand before any key that points into it is
                // built.
                File f = new File(Config.getMallGoodCachePath());
                if (!f.exists()) {
                    f.mkdirs();
                }
                String tagKey = null;
                try {
                    MD5Digest md5 = new MD5Digest();
                    tagKey = md5.md5crypt(tag.toString() + url);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(tagKey)) {
                    loadKey = Config.getMallGoodCachePath() + File.separator + tag.toString() + ".jpg";
                } else {
                    loadKey = Config.getMallGoodCachePath() + File.separator + tagKey + ".jpg";
                }
                loadUrl = url;
            } else {
                FileData data = FileDataUtils.createFileData(url);
                if (data == null) {
                    return;
                }
                String dataKey = null;
                if (data.getFid() != null) {
                    dataKey = data.getFid() + "";
                }
                String[] rets = ImageUrlUtil.getFitinImageUrl(data,
                        width, height, true);
                // getFitinImageUrl returns the URL at index 0 and the cache key at index 1; a null
                // result leaves both null.
                if (rets != null) {
                    loadUrl = rets[0];
                    loadKey = rets[1];
                } else {
                    loadUrl = null;
                    loadKey = null;
                }
            }
            // Without a key the loader is called with an empty URL and key, which leaves what the
            // view shows to BTImageLoader.
            if (!TextUtils.isEmpty(loadKey)){
                BTImageLoader.loadImage(MallMommyBuyItemDetailBaseActivity.this,
                        loadUrl, loadKey,
                        2, width, height, view);
            } else {
                BTImageLoader.loadImage(MallMommyBuyItemDetailBaseActivity.this,
                        "", "",
                        2, width, height, view);
            }
        }

        /**
         * A text option keeps its name in the tag's text field, which the chosen-options tip shows
         * later; its colors and background show whether the option is in stock.
         */
        private void addTextProp(FlowLayout parent, String name, boolean stockAvailable, Long propId, Long modelId) {
            TextView tv = new TextView(parent.getContext());
            PropTag pt = new PropTag(modelId, propId, 1);
            pt.text = name;
            tv.setTag(pt);

            addPropView(propViews, pt);
            tv.setEnabled(stockAvailable);

            if (stockAvailable) {
                tv.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_default_bg);
                tv.setTextColor(0xff666666);
            } else {
                tv.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_disable_bg);
                tv.setTextColor(0xffcccccc);
            }
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_item_padding);
            lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_item_padding);
            int p = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_txt_padding);
            int pl = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_txt_padding_L);
            tv.setPadding(pl, p, pl, p);
            tv.setText(name);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tv.setGravity(Gravity.CENTER);
            tv.setOnClickListener(this);
            parent.addView(tv, lp);
        }

        /**
         * Returns the models whose '_'-joined key contains every given option id, compared as text
         * and ignoring case. strict also requires the key to have exactly as many parts as ids;
         * otherwise it may have more. Example: key "11_21" matches ids [11] non-strictly but not
         * strictly, and matches [11, 21] either way.
         */
        private List<MallItemModel> getMatchingModels(boolean strict, Long... propValues) {
            List<MallItemModel> res = new ArrayList<MallItemModel>();
            if (mItemData == null) {
                return res;
            }
            if (propValues == null || propValues.length == 0) {
                return res;
            }

            List<MallItemModel> models = mItemData.getModels();
            if (models == null || models.isEmpty()) {
                return res;
            }

            // result will be set true if a certain prop value is involved in this model
            boolean[] result = new boolean[propValues.length];
            String[] values = new String[propValues.length];
            for (int i = 0; i < propValues.length; i++) {
                if (propValues[i] == null) {
                    values[i] = null;
                } else {
                    values[i] = String.valueOf(propValues[i]);
                }
            }

            for (MallItemModel model : models) {
                if (model == null) {
                    continue;
                }
                String key = model.getKey();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                try {
                    String[] allProps = key.split("_");
                    if (allProps.length == 0) {
                        continue;
                    }
                    // Keys with fewer parts than the given ids never match in either mode.
                    if (strict) {
                        if (allProps.length != propValues.length) {
                            continue;
                        }
                    } else {
                        if (allProps.length < propValues.length) {
                            continue;
                        }
                    }

                    // For each id, result[i] becomes true when some key part equals it, and the
                    // part scan stops at the first hit; a null id ends the outer scan.
                    for (int i = 0; i < values.length; i++) {
                        if (TextUtils.isEmpty(values[i])) {
                            break;
                        }
                        for (String prop : allProps) {
                            result[i] = values[i].equalsIgnoreCase(prop);
                            if (result[i]) {
                                break;
                            }
                        }
                    }

                    // A model is added only when the last flag is reached with every flag true;
                    // any false flag rejects it.
                    boolean match = true;
                    for (int i = 0; i < result.length; i++) {
                        if (!result[i]) {
                            match = false;
                            break;
                        } else if (i == result.length - 1) {
                            //所有选中的值都在该model中
                            res.add(model);
                        }
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            return res;
        }

        /**
         * Sums the stock of all matching models, skipping models with no quantity. Example: ids
         * [11] non-strictly matching keys "11_21" (3 left) and "11_22" (0 left) give 3, so option
         * 11 stays enabled.
         */
        private int countStock(boolean exactly, Long... propValue) {
            List<MallItemModel> models = getMatchingModels(exactly, propValue);
            int count = 0;
            for (MallItemModel model : models) {
                Integer quantity = model.getQuantity();
                if (quantity == null) {
                    continue;
                }
                count += quantity.intValue();
            }
            return count;
        }

        /**
         * Clears selectedModel and resolves the current choices strictly. A match whose first
         * model has a non-empty prop set becomes selectedModel and updates the price views; a miss
         * restores item-level prices. With needTip, a miss shows a tip naming the missing groups,
         * or all group names when nothing is chosen.
         */
        private void refreshSelection(boolean needTip) {
            if (mItemData == null) {
                return;
            }
            selectedModel = null;
            StringBuilder propsNames = new StringBuilder();
            List<MallItemPropData> propGroups = mItemData.getProps();
            if (propGroups != null) {
                for (MallItemPropData pg : propGroups) {
                    if (pg == null) {
                        continue;
                    }
                    propsNames.append(pg.getName());
                    propsNames.append(' ');
                }
            }

            // Because selectedModel is cleared first, the OK button acts only when the current
            // choices resolve to a model here.
            Long[] modelIds = getSelectedModelIds(null);
            if (modelIds != null && modelIds.length != 0) {
                List<MallItemModel> models = getMatchingModels(true, modelIds);
                if (models != null && !models.isEmpty()) {
                    MallItemModel model = models.get(0);
                    if (model == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(model.getPropSet())) {
                        return;
                    }
                    selectedModel = model;
                    updatePropTv(selectedModel);
                } else {
                    if (needTip) {
                        // The unselected group names are joined with no separator into the tip.
                        List<String> propNames = getUnselectedPropNames();
                        if (!propNames.isEmpty()) {
                            StringBuilder sb = new StringBuilder();
                            for (String name : propNames) {
                                sb.append(name);
                            }
                            showTip(getResources().getString(R.string.str_mall_detail_select_prop_tip, sb.toString()));
                        }
                    }
                    updatePropTvFromMallItemData();
                }
            } else {
                if (needTip) {

                    showTip(getResources().getString(R.string.str_mall_detail_select_prop_tip, propsNames.toString()));
                }
            }
        }

        /**
         * Shows item-level prices in the goods info view: the member price is passed only for rank
         * 1 members, together with whether a seckill is running.
         */
        public void updatePropTvFromMallItemData() {
            if (mItemData == null) {
                return;
            }
            if (mMallDetailGoodInfoView != null) {
                MallItemMemberData mallItemMemberData = mItemData.getItemMemberData();
                if (mallItemMemberData != null && mallItemMemberData.getRank() != null
                        && mallItemMemberData.getRank().intValue() == 1) {
                    mMallDetailGoodInfoView.setPrice(mItemData.getPrice(), mItemData.getPricePro(), mallItemMemberData.getMemberPrice(), MallUtils.isSecKilling(mItemData));
                } else {
                    mMallDetailGoodInfoView.setPrice(mItemData.getPrice(), mItemData.getPricePro(), null, MallUtils.isSecKilling(mItemData));
                }
            }
        }

        /**
         * Pushes the chosen model's prices to the main info view and the goods info view. During a
         * seckill the goods info view gets the model's promotional and sale prices; otherwise it
         * gets the standard and promotional prices plus the member price for rank 1 members who
         * have one.
         */
        public void updatePropTv(MallItemModel model) {
            if(model == null) {
                return;
            }
            if (mMallBaseInfoView != null)
                mMallBaseInfoView.setPrice(model.getPrice(), model.getPricePro(), model.getMemberPrice(), isSecKill());
            if (mMallDetailGoodInfoView != null) {
                boolean isMember = mItemData != null && mItemData.getItemMemberData() != null && mItemData.getItemMemberData().getRank() != null
                                        && mItemData.getItemMemberData().getRank().intValue() == 1 && mItemData.getItemMemberData().getMemberPrice() != null;
                if (MallUtils.isSecKilling(mItemData)) {
                    mMallDetailGoodInfoView.setPrice(model.getPricePro(), model.getSalePrice(), null, true);
                } else {
                    mMallDetailGoodInfoView.setPrice(model.getPrice(), model.getPricePro(), isMember ? model.getMemberPrice(): null, false);
                }
            }

            if (mVipItemView != null) {
                boolean isExpired = mItemData != null && mItemData.getItemMemberData() != null
                        && mItemData.getItemMemberData().getRank() != null
                        && mItemData.getItemMemberData().getRank().intValue() == 0;
                if(isExpired) {
                    model.getMemberPrice();
                }
            }
        }

        /**
         * Unlike toggleVisual(false), hides at once with no animation and ignores the animating
         * guard; OK uses it before buying or adding to an order.
         */
        private void hideSkuView() {
            if (mSkuView == null || mSkuBg == null) return;
            mSkuView.setVisibility(View.INVISIBLE);
            mSkuBg.setVisibility(View.INVISIBLE);
            visual = false;
        }

        /**
         * One listener serves the minus and plus buttons, OK, every option view (recognized by its
         * PropTag) and the close button.
         */
        @Override
        public void onClick(View v) {
            Object tagObj = v.getTag();
            if (v == mSkuMinusView) {
                // A maxCount of 0 means no stock, so neither count button changes the count.
                if (maxCount <= 0 || selectedCount == 1) {
                    return;
                }
                selectedCount--;
                mSelectCountView.setText(String.valueOf(selectedCount));
                updateCountButtons();
            } else if (v == mSkuPlusView) {
                if (maxCount <= 0 || selectedCount == maxCount) {
                    return;
                }
                selectedCount++;
                mSelectCountView.setText(String.valueOf(selectedCount));
                updateCountButtons();
            } else if (v == mSkuOkBtn) {
                // refreshSelection(true) recomputes selectedModel and shows the tip about missing
                // choices; nothing is sent unless a model matched. Adding to the cart closes the
                // sheet with animation, while buying and adding to an order hide it at once.
                refreshSelection(true);
                if (selectedModel != null) {
                    if (fromType == 1) {
                        toggleVisual(false);
                        addGoodToCart();
                        fromType = 0;
                    } else if (fromType == 2) {
                        hideSkuView();
                        buyImmediatelyFromSku();
                        fromType = 0;
                    } else if (fromType == 3) {
                        hideSkuView();
                        addAddOnToOrder();
                    }
                }
            } else if (tagObj != null && tagObj instanceof PropTag) {
                // Tapping the chosen option of a group removes it and so unselects it; tapping
                // another option of that group replaces the old choice.
                PropTag pv = (PropTag) tagObj;
                PropTag old = null;
                if (selectedProps.containsKey(pv.propId)) {
                    old = selectedProps.remove(pv.propId);
                }
                if (old != pv) {
                    //刷新已选属性
                    selectedProps.put(pv.propId, pv);
                }

                // Recomputes every option's state: for each group it takes the other groups'
                // choices, leaving out this group's own choice when there is one, adds the
                // candidate option and checks stock. Example: with color 11 and size 21 chosen,
                // the color options are tested as [21, candidate] and the size options as [11,
                // candidate].
                List<MallItemPropData> propGroups = mItemData.getProps();
                if (propGroups == null) {
                    return;
                }
                for (MallItemPropData pg : propGroups) {
                    if (pg == null) {
                        continue;
                    }
                    if (pg.getId() == null) {
                        continue;
                    }
                    List<MallItemPropData> props = pg.getList();
                    if (props == null) {
                        continue;
                    }
                    boolean isSelect = isPropSelected(pg.getId());
                    Long[] selModelIds = getSelectedModelIds(isSelect ? pg.getId() : null);
                    for (MallItemPropData prop : props) {
                        if (prop == null) {
                            continue;
                        }
                        // One extra slot is kept for the candidate option; with no other choices
                        // the array holds just the candidate.
                        Long[] allPropValues = new Long[selModelIds == null ? 1 : selModelIds.length + 1];
                        if (selModelIds != null) {
                            System.arraycopy(selModelIds, 0, allPropValues, 0, selModelIds.length);
                        }

                        allPropValues[allPropValues.length - 1] = prop.getId();
                        //更新模型上带有的属性
                        updatePropState(allPropValues, prop.getId(), pg.getId());
                    }
                }

                //属性已选中下， 切换模型
                updatePriceView(null);
                // When the choices match exactly one model non-strictly, its price is shown: the
                // sale price during a seckill, otherwise the member price for a rank 1 member,
                // else the promotional price, else the standard price.
                Long[] seledtedModelIds = getSelectedModelIds(null);
                int count = 0;
                if (seledtedModelIds != null) {
                    List<MallItemModel> models = getMatchingModels(false, seledtedModelIds);
                    if (1 == models.size()) {
                        MallItemModel model = models.get(0);
                        if (model != null) {
                            Long cur;
                            MallItemMemberData itemMemberData = mItemData.getItemMemberData();
                            if (itemMemberData != null) {
                                if (itemMemberData.getRank() != null && itemMemberData.getRank().intValue() == 1
                                        && model.getMemberPrice() != null) {
                                    cur = model.getMemberPrice();
                                } else {
                                    cur = model.getPricePro() == null ? model.getPrice() : model.getPricePro();
                                }
                            } else {
                                cur = model.getPricePro() == null ? model.getPrice() : model.getPricePro();
                            }
                            updatePriceView(MallUtils.isSecKilling(mItemData) ? model.getSalePrice() : cur);
                        }
                    }

                    // The first in-stock model with its own image replaces the SKU image and ends
                    // the loop; in-stock models without one reload the first main image and the
                    // search goes on.
                    for (MallItemModel model : models) {
                        if (model == null) {
                            continue;
                        }
                        Integer quantity = model.getQuantity();
                        if (quantity == null || quantity.intValue() <= 0) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(model.getUrl())) {//切换sku图
                            loadSkuImage(model.getUrl());
                            break;
                        } else {
                            loadFirstImage();
                        }
                    }
                    count = countStock(false, seledtedModelIds);
                } else {
                    // With nothing chosen, the item's own first image and total quantity are used.
                    loadFirstImage();
                    if (mItemData.getQuantity() != null) {
                        count = mItemData.getQuantity();
                    }
                }

                // The stock is capped by the limit count and floored at 0. Example: stock 12 and
                // limit 5 give maxCount 5, so a count of 8 drops to 5; stock 0 makes maxCount 0
                // and the count 0.
                if (mItemData.getLimitCount() != null && count > mItemData.getLimitCount()) {
                    count = mItemData.getLimitCount().intValue();
                }
                if (count <= 0) {
                    count = 0;
                }
                updateHoldInfo(count);

                maxCount = count;
                if (selectedCount > maxCount) {
                    selectedCount = maxCount;
                }
                // Raises the count back to 1 when stock reappears after it had fallen to 0.
                if (selectedCount <= 0 && maxCount > 0) {
                    selectedCount = 1;
                }

                mSelectCountView.setText(String.valueOf(selectedCount));
                updateCountButtons();

                // The tip lists the texts of the chosen options; image options have no text and
                // are left out.
                Set<Long> sps = selectedProps.keySet();
                if (sps.isEmpty()) {
                    tipTv.setText(R.string.please_choose_spec);
                } else {
                    StringBuilder sb = new StringBuilder(getResources().getString(R.string.str_mall_detail_already_choose));
                    StringBuilder chosenTexts = new StringBuilder();
                    for (Long id : sps) {
                        if (id == null) {
                            continue;
                        }
                        PropTag pt = selectedProps.get(id);
                        if (pt != null && !TextUtils.isEmpty(pt.text)) {
                            // Each text is put in front, so the texts read in the reverse of the
                            // key set's iteration order.
                            chosenTexts.insert(0, pt.text + " ");
                        }
                    }
                    tipTv.setText(sb.append(chosenTexts));
                }
                refreshSelection(false);
            }else if (v == mSkuCloseIv) {
                toggleVisual(false);
            }
        }

        /**
         * The remaining count is shown only when it is at or below the item's show threshold, and
         * it uses the limit wording when it equals the limit count. Example: threshold 10, limit
         * 5, count 5 shows the limit text; count 20 hides the label.
         */
        private void updateHoldInfo(int count) {
            Integer showCount = mItemData.getShowCount();
            if (showCount != null && count <= showCount.intValue()) {
                mSkuCountView.setVisibility(View.VISIBLE);
                int strId;
                Integer limitCount = mItemData.getLimitCount();
                if (limitCount != null && count == limitCount) {
                    strId = R.string.str_mall_detail_limit_buy;
                } else {
                    strId = R.string.str_mall_detail_quantity2;
                }
                String disCount = getString(strId, count);
                mSkuCountView.setText(disCount);
            } else {
                mSkuCountView.setVisibility(View.GONE);
            }
        }

        /**
         * Finds the tag for this group and option, enables its view when the given combination has
         * stock, and restyles it: image options show or hide the overlay and label and get a
         * highlight background when chosen; text options switch between chosen, default and
         * disabled styles.
         */
        private void updatePropState(Long[] modelIds, Long propValue, Long propId) {
            PropTag pt;
            if (modelIds == null || modelIds.length == 0 || propValue == null || propId == null) {
                return;
            }
            if (!propViews.containsKey(propId)) {
                return;
            }
            ArrayList<PropTag> list = propViews.get(propId);
            if (list == null) {
                return;
            }
            pt = null;
            for (PropTag pv : list) {
                if (pv == null) {
                    continue;
                }
                if (pv.valueId == null || pv.propId == null) {
                    continue;
                }
                if (pv.propId == propId && pv.valueId == propValue) {
                    pt = pv;
                    break;
                }
            }
            if (pt == null) {
                return;
            }
            View pv = mSkuView.findViewWithTag(pt);
            if (pv == null) {
                return;
            }
            boolean canStock = countStock(false, modelIds) > 0;
            pv.setEnabled(canStock);
            if (pt.type == 2) {
                // The overlay and label are looked up by the string tags set in addImageProp.
                ImageView iv = (ImageView) mSkuView.findViewWithTag(pt.toString());
                TextView tv = (TextView) mSkuView.findViewWithTag(pt.toString() + pt.toString());
                if (iv != null) {
                    if (canStock) {
                        iv.setVisibility(View.GONE);
                        tv.setVisibility(View.GONE);
                    } else {
                        iv.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                if (isValueSelected(propId, propValue)) {
                    pv.setBackgroundColor(getResources().getColor(R.color.Y1));
                } else {
                    pv.setBackgroundDrawable(null);
                }
            } else if (pt.type == 1) {
                if (canStock) {
                    if (isValueSelected(propId, propValue)) {
                        ((TextView) pv).setTextColor(0xfff6b108);
                        pv.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_seledted_bg);
                    } else {
                        ((TextView) pv).setTextColor(0xff666666);
                        pv.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_default_bg);
                    }
                } else {
                    ((TextView) pv).setTextColor(0xffcccccc);
                    pv.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_disable_bg);
                }
            }
        }

        /**
         * Lists the names of groups that have option views but no choice, in propViews key order.
         */
        private List<String> getUnselectedPropNames() {
            List<String> ret = new ArrayList<String>();
            Set<Long> ids = propViews.keySet();
            for (Long pid : ids) {
                if (isPropSelected(pid)) {
                    continue;
                }
                List<MallItemPropData> propGroups = mItemData.getProps();
                if (propGroups == null) {
                    break;
                }
                for (MallItemPropData pg : propGroups) {
                    if (pg != null && pg.getId() == pid) {
                        ret.add(pg.getName());
                        break;
                    }
                }
            }
            return ret;
        }

        private boolean isPropSelected(Long propId) {
            if (propId == null) {
                return false;
            }
            Set<Long> ids = selectedProps.keySet();
            return ids.contains(propId);
        }

        /**
         * True only when the group has a choice and that choice's option id is the one given.
         */
        private boolean isValueSelected(Long propId, Long propValue) {
            if (propId == null || propValue == null) {
                return false;
            }
            Set<Long> ids = selectedProps.keySet();
            if (ids.contains(propId)) {
                PropTag pt = selectedProps.get(propId);
                if (pt != null) {
                    return pt.valueId == propValue;
                }
            }
            return false;
        }

        /**
         * Returns the chosen option ids, leaving out the group exceptPropId, or null when nothing
         * remains. Example: color 11 and size 21 chosen with exceptPropId = color gives [21]; with
         * only color chosen it gives null.
         */
        private Long[] getSelectedModelIds(Long exceptPropId) {
            Set<Long> selectedIds = selectedProps.keySet();
            Long[] selModelIds = null;
            int offset = 0;
            if (selectedIds.contains(exceptPropId)) {
                if (selectedIds.size() <= 1) {
                    return null;
                }
                selModelIds = new Long[selectedIds.size() - 1];
            } else {
                if (selectedIds.size() == 0) {
                    return null;
                }
                selModelIds = new Long[selectedIds.size()];
            }
            for (Long propId : selectedIds) {
                if (propId == null) {
                    continue;
                }
                if (propId == exceptPropId) {
                    continue;
                }
                selModelIds[offset] = selectedProps.get(propId).valueId;
                offset++;
            }
            return selModelIds;
        }

        /**
         * Searches every group's tags for the given option id and returns the first hit; option
         * ids are expected to be unique across groups.
         */
        private PropTag findPropView(Long propValue) {
            if (propValue == null) {
                return  null;
            }

            Set<Long> ids = propViews.keySet();
            for (Long propId : ids) {
                if (propId == null) {
                    continue;
                }
                ArrayList<PropTag> arrayList = propViews.get(propId);
                if (arrayList == null || arrayList.isEmpty()) {
                    continue;
                }

                for (PropTag pt : arrayList) {
                    if (pt == null) {
                        continue;
                    }
                    if (pt.valueId.longValue() == propValue) {
                        return pt;
                    }
                }
            }
            return null;
        }

        /**
         * Groups tags by group id in the given map, creating the list on first use; tags with a
         * null id and tags already listed are skipped.
         */
        private void addPropView(Map<Long, ArrayList<PropTag>> propViews, PropTag pt) {
            if (pt == null) {
                return;
            }
            if (pt.valueId == null || pt.propId == null) {
                return;
            }
            if (propViews == null) {
                return;
            }

            ArrayList<PropTag> arrayList = propViews.get(pt.propId);
            if (arrayList == null) {
                arrayList = new ArrayList<PropTag>();
                propViews.put(pt.propId, arrayList);
            }
            if (arrayList.contains(pt)) {
                return;
            }
            arrayList.add(pt);
        }

        /**
         * Redraws the default price once a seckill ends, since updatePriceView picks the seckill
         * price only while one is running.
         */
        public void endSecKill() {
            updatePriceView(null);
        }
    }

    /**
     * call by buy_immediately in skuView
     */
    private void buyImmediatelyFromSku() {
        // The count and chosen model come from the sheet; a missing item id or model id is sent as
        // 0.
        int count = mSkuViewHolder.selectedCount;
        long itemId = mItemData.getNumIId() != null ? mItemData.getNumIId().longValue() : 0;
        long modelId = 0;
        if (mSkuViewHolder.selectedModel != null && mSkuViewHolder.selectedModel.getMid() != null) {
            modelId = mSkuViewHolder.selectedModel.getMid().longValue();
        }
        buyImmediately(count, itemId, modelId);
    }
    /**
     * call by add2cart in skuView
     */
    private int addGoodToCart() {
        // Rejects a count of 0 or less with a tip. The waiting dialog shown here is hidden by the
        // /mall/v4/goods/add receiver, and the value returned is what requestAddGoodToCard
        // returns.
        int count = mSkuViewHolder.selectedCount;
        if (count <= 0) {
            CommonUI.showTipInfo(this, R.string.str_good_seclet_error);
            return 0;
        }
        long itemId = mItemData.getNumIId() != null ? mItemData.getNumIId().longValue() : 0;
        long modelId = 0;
        if (mSkuViewHolder.selectedModel != null && mSkuViewHolder.selectedModel.getMid() != null) {
            modelId = mSkuViewHolder.selectedModel.getMid().longValue();
        }

        MallGoods goods = makeGoods(count, itemId, modelId);
        if (goods == null) return 0;
        showWaitingDlg();
        return BTEngine.singleton().getMallMgr().requestAddGoodToCard(goods, false);
    }

    private int addAddOnToOrder() {
        // Same checks as adding to the cart, but the request carries add-on data for the existing
        // order, and the reply goes to the /mall/v5/order/addon/add receiver.
        int count = mSkuViewHolder.selectedCount;
        if (count <= 0) {
            CommonUI.showTipInfo(this, R.string.str_good_seclet_error);
            return 0;
        }
        long itemId = mItemData.getNumIId() != null ? mItemData.getNumIId() : 0;
        long modelId = 0;
        if (mSkuViewHolder.selectedModel != null && mSkuViewHolder.selectedModel.getMid() != null) {
            modelId = mSkuViewHolder.selectedModel.getMid();
        }
        MallGoods goods = makeGoods(count, itemId, modelId);
        if (goods == null)
            return 0;
        showWaitingDlg();
        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        MallOrderAddOnData addOnData = buildAddOnData(count, modelId, itemId);
        return mallMgr.requestAddAddonToOrder(addOnData);
    }

    @Override
    public void onChange(int dis) {
        // Title bar opacity grows linearly from minAlphaDis to maxAlphaDis and is clamped to 0..1.
        // Example: with 100 and 300 px, a distance of 200 gives 0.5; 50 gives 0 and 400 gives 1.
        if(mCurPage >= 1) {
            updateTitleBarAlpha(1.0f);
            return;
        }
        float alpha = 0.0f;
        if(dis >= minAlphaDis) {
            alpha = (dis - minAlphaDis)/(maxAlphaDis - minAlphaDis * 1.0f);
            if(alpha > 1.0f) {
                alpha = 1.0f;
            }else if(alpha < 0.0f) {
                alpha = 0.0f;
            }
        }
        updateTitleBarAlpha(alpha);
    }

    protected void updateTitleBarAlpha(float alpha) {
        // Example: alpha 0.5 gives 127 for the background and subclass hook. mutate() keeps the
        // alpha change from reaching other users of the same background drawable.
        int a = (int) (255 * alpha);
        updateLollipopImgAlpha(a);
        if (mTitleBar != null) {
            if(mTitleBar.getBackground() != null) {
                mTitleBar.getBackground().mutate().setAlpha(a);
            }
            if(mTitleBar.getTitleView() != null) {
                mTitleBar.getTitleView().setAlpha(alpha);
            }
            if(mTitleBar.getBtLine() != null) {
                mTitleBar.getBtLine().setAlpha(alpha);
            }
        }
    }


    /**
     * True only when the item's global flag equals 1; null item data or a null flag give false.
     */
    protected boolean isGlobal() {
        if(mItemData == null) {
            return false;
        }
        return mItemData.getGlobal() != null && mItemData.getGlobal().intValue() == 1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v == mSkuViewHolder.mSkuBg) {
                mSkuViewHolder.toggleVisual(false);
                setSharebarVisible(false);
                return true;
            } else if (v == mSkuViewHolder.mSkuView) {
                return true;
            }
        }
        return false;
    }

    protected void showTip(String tip) {
        CommonUI.showTipInfo(this, tip, Toast.LENGTH_SHORT);
    }

    @Override
    public void onBuy() {
        // Sets the buy mode before opening the sheet, so OK buys at once; mall video playback is
        // stopped as the sheet opens.
        mSkuViewHolder.setFromBuy();
        mSkuViewHolder.toggleVisual(true);
        //停止播放
        BTEngine.singleton().getMessageLooper().sendMessage("Stop_Mall_Video", null);
    }

    @Override
    public void onAddCard() {
        // Sets the add-to-cart mode before opening the sheet, so OK adds the chosen model to the
        // cart.
        mSkuViewHolder.setFromAdd2Cart();
        mSkuViewHolder.toggleVisual(true);
        //停止播放
        BTEngine.singleton().getMessageLooper().sendMessage("Stop_Mall_Video", null);
    }

    @Override
    public void toCard() {
        // Passes the model ids added from this screen as JSON; if serializing fails the extra is
        // an empty string.
        AliAnalytics.logMallV3(getPageName(), "Open_Cart", null);
        Intent intent = new Intent(this, MallGoodsCardActivity.class);
        if(checkedIdList != null && !checkedIdList.isEmpty()) {
            String gson = "";
            Type idType = new TypeToken<ArrayList<Long>>() {
            }.getType();
            try {
                gson = GsonUtil.createGson().toJson(checkedIdList, idType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.putExtra("mall_check_id_list", gson);
        }
        startActivity(intent);
    }

    private int toggleLikeRequest() {
        // Picks the request from the current state: liked items are removed ("0" in the log) and
        // others added ("1"). mIsLiked is flipped only by the reply handlers.
        MallMgr sm = BTEngine.singleton().getMallMgr();
        if (mIsLiked) {
            AliAnalytics.logMallV3(getPageName(), "Goods_Like", getLogTrackInfo(), AliAnalytics.getLogExtInfo(null, "0", null, null,null, null, null, null));
            return sm.requestUserLikeDelete(mNumId);
        } else {
            AliAnalytics.logMallV3(getPageName(), "Goods_Like", getLogTrackInfo(), AliAnalytics.getLogExtInfo(null, "1", null, null,null, null, null, null));
            return sm.requestUserLikeAdd(mNumId);
        }
    }

    @Override
    public void onCollect() {
        // The waiting dialog stays until a like add or delete reply hides it.
        showWaitingDlg();
        toggleLikeRequest();
    }

    @Override
    public void onRemind(boolean isRemind) {
        // With a request in flight nothing happens. Turning a remind off asks for confirmation
        // first, and the dialog sends the request with false; turning it on sends true at once.
        if(mRemindRequestId != 0) {
            return;
        }
        MallMgr sm = BTEngine.singleton().getMallMgr();
        if (isRemind) {
            showRemindDialog();
        } else {
            mRemindRequestId = sm.requestSecKillRemindSet(-1, mSchItemId, true);
        }
    }

    @Override
    public void onCustomerService(String from) {
        //客服
        AliAnalytics.logMallV3(getPageName(), "Click_Service", getLogTrackInfo());
        // The price is sent in whole units when it has no fraction. Example: 2000 becomes "20",
        // 1990 becomes "19.9", and 0 or less sends no price.
        onQbb6Click(from);
        long priceFee = getEffectivePrice();
        String price = null;
        float priceYuan = ((float) priceFee) / 100;
        if (priceYuan > 0) {//实际价格
            long leftPrice = priceFee % 100;
            if (leftPrice == 0) {
                price = String.valueOf((int) priceYuan);
            } else {
                price = String.valueOf(priceYuan);
            }
        }
        ImMgr.setShareParams(getShareTitle(), getShareImageUrl(), getIMShareDes(), getInnerUrl(), 5, 2, price);
    }

    private void showRemindDialog() {
        // Only the positive button sends the cancel-remind request, storing its id so further taps
        // wait for it.
        BTDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_mall_good_detail_remind_cancel_tip, R.layout.bt_custom_hdialog, true,
                R.string.str_ok, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        MallMgr sm = BTEngine.singleton().getMallMgr();
                        mRemindRequestId = sm.requestSecKillRemindSet(-1, mSchItemId, false);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }


    @Override
    protected boolean isMallDetail() {
        return true;
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Each receiver below is tied to one request path; most first hide the waiting dialog
        // shown when the request was sent.
        super.onRegisterMessageReceiver();
        // On success it finds the order equal to mOid, keeps its post fee and rebuilds the add-on
        // bottom bar from its tip, with the tip amount falling back to the order amount. It logs
        // the add and shows mJieSuanBar unless paused. On failure the server's error text is shown
        // if present, otherwise a generic error for arg1.
        registerMessageReceiver("/mall/v5/order/addon/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitingDlg();
                MallOrdersRes res = (MallOrdersRes)message.obj;
                if(isMessageOK(message)) {
                    if(res != null) {
                        ArrayList<MallOrder> list = res.getList();
                        if(list != null && !list.isEmpty()) {
                            for(MallOrder order : list) {
                                if(order == null) {
                                    continue;
                                }
                                // The loop stops at the first matching order that has a tip; a
                                // matching order without one only updates the post fee.
                                if (order.getOid() != null && order.getOid().longValue() == mOid) {
                                    Long fee = order.getPostFee();
                                    if (fee != null) {
                                        postFee = fee;
                                    }

                                    MallAddOnBarTip barTip = order.getAddOnBarTip();
                                    if (barTip != null) {
                                        SaleCartAddOnRes cartAddOnRes = new SaleCartAddOnRes();
                                        if (barTip.getAmount() == null) {
                                            barTip.setAmount(order.getAmount());
                                        }
                                        cartAddOnRes.setAmount(barTip.getAmount());
                                        cartAddOnRes.setAffixDes(barTip.getAffixDes());
                                        cartAddOnRes.setDeliveryDes(barTip.getDeliveryDes());
                                        cartAddOnRes.setPrefixDes(barTip.getPrefixDes());
                                        updateAddOnBottomBar(cartAddOnRes);
                                        break;
                                    }
                                }
                            }
                        }

                        HashMap<String, String> extraMap = new HashMap<>(1);
                        extraMap.put("from", "Order");
                        AliAnalytics.logMallV3(getPageName(), "Add_Cart", res.getLogTrackInfo(), extraMap);
                    }
                    // The bar is not shown while the activity is paused.
                    if (!mPause) {
                        setJieSuanBarVisible(true);
                    }
                }else {
                    if(res != null && !TextUtils.isEmpty(res.getErrorInfo())) {
                        showTip(res.getErrorInfo());
                    }else {
                        CommonUI.showError(MallMommyBuyItemDetailBaseActivity.this, message.arg1);
                    }
                }
            }
        });

        // Only successful replies update the badge; a missing count counts as 0 and hides it.
        registerMessageReceiver("/mall/v4/goods/count", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if(isMessageOK(message)) {
                    MallGoodsCountRes res = (MallGoodsCountRes) message.obj;
                    int count = 0;
                    if (res != null) {
                        Integer number = res.getCount();
                        if (number != null) {
                            count = number;
                        }
                    }
                    updateCardTip(count);
                }
            }
        });

        // On success it records the model id for the cart page, logs the add, updates the badge
        // when the reply carries a cart count and shows mJieSuanBar unless paused; failures show
        // the server's error text or a generic error.
        registerMessageReceiver("/mall/v4/goods/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitingDlg();
                MallGoodsRes res = (MallGoodsRes)msg.obj;
                if (isMessageOK(msg)) {
                    if(res != null) {
                        MallGoods goods = res.getGoods();
                        if(goods != null && goods.getModelId() != null) {
                            if(checkedIdList == null) {
                                checkedIdList = new ArrayList<>();

                            }
                            checkedIdList.add(goods.getModelId());
                        }
                        AliAnalytics.logMallV3(getPageName(), "Add_Cart", res.getLogTrackInfo(), null);
                        Integer cartCount = res.getCartCount();
                        if (cartCount != null) {
                            updateCardTip(cartCount);
                        }
                    }
                    if (!mPause) {
                        setJieSuanBarVisible(true);
                    }
                } else {
                    if(res != null && !TextUtils.isEmpty(res.getErrorInfo())) {
                        showTip(res.getErrorInfo());
                    }else {
                        CommonUI.showError(MallMommyBuyItemDetailBaseActivity.this, msg.arg1);
                    }
                }
            }
        });
        // Both like receivers flip mIsLiked only on success, then show the added or removed tip
        // and refresh the collect button; failures leave the state unchanged.
        registerMessageReceiver("/mall/user/like/item/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitingDlg();
                if (isMessageOK(msg)) {
                    mIsLiked = !mIsLiked;
                    if (mIsLiked) {
                        CommonUI.showTipInfo(MallMommyBuyItemDetailBaseActivity.this, getResources().getString(R.string.favorite_add));
                    }
                    updateCollectView(mIsLiked);
                } else {
                    CommonUI.showError(MallMommyBuyItemDetailBaseActivity.this, msg.arg1);
                }
            }
        });

        registerMessageReceiver("/mall/user/like/item/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitingDlg();
                if (isMessageOK(msg)) {
                    mIsLiked = !mIsLiked;
                    if (!mIsLiked) {
                        CommonUI.showTipInfo(MallMommyBuyItemDetailBaseActivity.this, getResources().getString(R.string.favorite_remove));
                    }
                    updateCollectView(mIsLiked);
                } else {
                    CommonUI.showError(MallMommyBuyItemDetailBaseActivity.this, msg.arg1);
                }
            }
        });

        //only for qbb share
        registerMessageReceiver("/share/tag/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (mShareTagRequestId == 0 || mShareTagRequestId != requestId) {
                    return;
                }
                mShareTagRequestId = 0;

                boolean reShare = bundle.getBoolean("from", false);
                if (isMessageOK(msg)) {
                    ShareTagRes res = (ShareTagRes) msg.obj;
                    if (res != null) {
                        mShareTag = res.getShareTag();
                    }
                    if (reShare) {
                        share2Community();
                    }
                }

            }
        });
    }

    /**
     * Closes the share bar whenever the close-overlay broadcast arrives; registered in onCreate
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver closeOverlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //关闭share dialog
            setSharebarVisible(false);
        }
    };

    protected void showWaitingDlg() {
        showBTWaittingDialog(false);
    }
    protected void hideWaitingDlg() {
        hideBTWaittingDialog();
    }

    /**
     * Packs the goods (model, count, item) with the add-on bar id, coupon, target order id, order
     * id list and pay type into one request object.
     */
    private MallOrderAddOnData buildAddOnData(Integer count, Long modelId, Long itemId){
        MallOrderAddOnData addOnData = new MallOrderAddOnData();
        GoodsAddReqDTO goodsAddReqDTO = new GoodsAddReqDTO();
        goodsAddReqDTO.setModelId(modelId);
        goodsAddReqDTO.setNum(count);
        goodsAddReqDTO.setNumIId(itemId);
        addOnData.setId(addOnBarId);
        addOnData.setCoupon(couponData);
        addOnData.setAddOnOid(mOid);
        addOnData.setGoods(goodsAddReqDTO);
        addOnData.setOidList(orderIdList);
        addOnData.setPayType(addonPayType);
        return addOnData;
    }

    // ---- Detail as one list (group buy): base info (2), detail info (3), detail images (6),
    // buyer records (7) and the "more records" row (9).
    protected int mLastGetDetailRequestId = 0;
    /**
     * Adapter over mItems that draws the rows by type.
     */
    protected ItemDetailAdapter mAdapter;
    /** 0: nothing, 1: no records marker, 2: records loading; shown under the base info tabs. */
    private int baseInfoState = 0;
    /**
     * Last base info row view handed out by the adapter, kept so the record state setters can
     * update it without refreshing the list.
     */
    private MallGroupBaseInfoView groupBaseInfoView;

    /**
     * Returns false here; subclasses may override it.
     */
    protected boolean isGroupBuy() {
        return false;
    }

    /**
     * The activity listens for the list's scroll events, and the banner head is set up once the
     * list is found.
     */
    protected void initListView() {
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        setupBannerHead();
    }

    /**
     * Returns the id MallMgr gives for the detail request, with the wanted comment count, style
     * and track info.
     */
    protected int requestItemDetail(long numId, int commentCount) {
        return BTEngine.singleton().getMallMgr().refreshItemDetail(numId, commentCount, mStyle, mLogTrackInfo);
    }

    /** Enables or disables buying in the bottom bar. */
    protected void updateItemState(boolean canBuy) {
        // canBuy maps to state 0 and anything else to 1.
        if (mMallMultBottomBar != null) {
            mMallMultBottomBar.updateItemState(canBuy ? 0 : 1);
        }
    }

    public void showEmpty() {
        setEmptyVisible(true, true);
    }

    /** Milliseconds from the server's now to date; a null date counts as already past. */
    protected long getDownCount(Date date) {
        // For a null date it returns minus the current epoch time, a large negative value that any
        // "time left" check treats as over.
        if (date == null) return -System.currentTimeMillis();
        return BTEngine.singleton().getMallMgr().getCountdownTime(date.getTime());
    }

    /**
     * The empty marker and the progress state share one field, so turning either on clears the
     * other and turning either off resets to 0.
     */
    protected void setBaseInfoEmptyVisible(boolean visible) {
        baseInfoState = visible ? 1 : 0;
        if (groupBaseInfoView != null) {
            groupBaseInfoView.setRecordState(baseInfoState == 1, baseInfoState == 2);
        }
    }

    protected void setBaseInfoProgressVisible(boolean visible) {
        baseInfoState = visible ? 2 : 0;
        if (groupBaseInfoView != null) {
            groupBaseInfoView.setRecordState(baseInfoState == 1, baseInfoState == 2);
        }
    }

    /**
     * Walks backwards so removing an entry does not shift the ones still to be checked.
     */
    protected void removeItemByType(int type) {
        if (mItems == null) return;
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i) != null && mItems.get(i).type == type) {
                mItems.remove(i);
            }
        }
    }

    /** Banner head shows the item's main (type 0) images. */
    protected void updateHeadBanner(List<MallItemImg> itemImgs) {
        // Only non-empty main image URLs are used; an empty list leaves the banner's contents
        // alone and hides the banner head.
        ArrayList<String> urls = new ArrayList<>();
        List<MallItemImg> imgs = MallUtils.getItemImgByType(itemImgs, 0);
        if (imgs != null) {
            for (MallItemImg img : imgs) {
                if (img != null && !TextUtils.isEmpty(img.getUrl())) {
                    urls.add(img.getUrl());
                }
            }
        }
        if (mBannerView != null && !urls.isEmpty()) {
            mBannerView.setViewpagerLoop(true);
            mBannerView.updateList(urls, null, 3.2f);
        }
        setBannerHeadViewVisible(!urls.isEmpty());
    }

    /** The base info row (type 2) always stands first. */
    protected void updateBaseInfo(MallItemData data) {
        // Needs mItems to exist; any earlier base row is removed before the new one is put at
        // index 0.
        MallMommyBuyItemBaseInfoItem info = new MallMommyBuyItemBaseInfoItem(2);
        info.title = data.getTitle();
        info.desc = data.getDesc();
        info.oriPrice = data.getPrice();
        info.proPrice = data.getPricePro();
        removeItemByType(2);
        mItems.add(0, info);
    }

    /** The detail info row (type 3) goes right after the base info. */
    protected void updateDetailInfo() {
        // The old detail row is removed even when there is no item data, so a missing item leaves
        // no stale row.
        removeItemByType(3);
        if (mItemData == null) return;
        MallMommyBuyItemDetailInfo info = new MallMommyBuyItemDetailInfo(3);
        info.detailImgList = MallUtils.getItemImgByType(mItemData.getItemImgs(), 1);
        info.global = mItemData.getGlobal() != null && mItemData.getGlobal() == 1;
        if (mItemData.getComment() != null) {
            MallItemComment comment = mItemData.getComment();
            info.commentCount = comment.getCommentCount() == null ? 0 : comment.getCommentCount().intValue();
            info.goodCommentCount = comment.getGoodCommentCount() == null ? 0 : comment.getGoodCommentCount();
        }
        // Without a base row the detail row goes to index 0.
        int index = 0;
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) != null && mItems.get(i).type == 2) {
                index = i + 1;
                break;
            }
        }
        mItems.add(index, info);
    }

    /** One row (type 6) for each detail image (item image type 1), at the end of the list. */
    protected void updateImage() {
        // Image rows are rebuilt from scratch; each non-empty detail image becomes one full-width
        // photo row added at the end.
        removeItemByType(6);
        if (mItemData == null) return;
        List<MallItemImg> imgs = MallUtils.getItemImgByType(mItemData.getItemImgs(), 1);
        if (imgs == null) return;
        for (MallItemImg img : imgs) {
            if (img != null && !TextUtils.isEmpty(img.getUrl())) {
                ActiListItem.ItemPhoto photo = new ActiListItem.ItemPhoto(6);
                photo.url = img.getUrl();
                photo.fitType = 2;
                mItems.add(photo);
            }
        }
    }

    /**
     * Uses each item's type directly as its view type; since getViewTypeCount returns 10, every
     * type placed in mItems must stay within 0..9.
     */
    public class ItemDetailAdapter extends BaseAdapter {
        private final Context context;
        private final MallGroupBaseInfoView.OnBaseInfoClickListener baseInfoListener;

        public ItemDetailAdapter(Context context, MallGroupBaseInfoView.OnBaseInfoClickListener listener) {
            this.context = context;
            this.baseInfoListener = listener;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 10;
        }

        @Override
        public int getItemViewType(int position) {
            return mItems.get(position).type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused for rows of the same type, since the view type is the item
            // type.
            Common.Item item = mItems.get(position);
            switch (item.type) {
                case 2: {
                    // Besides binding the info, it applies the current record state and keeps the
                    // view in groupBaseInfoView for later updates.
                    MallGroupBaseInfoView view = convertView != null ? (MallGroupBaseInfoView) convertView
                            : new MallGroupBaseInfoView(context);
                    view.setOnBaseInfoClickListener(baseInfoListener);
                    view.setInfo((MallMommyBuyItemBaseInfoItem) item);
                    view.setRecordState(baseInfoState == 1, baseInfoState == 2);
                    groupBaseInfoView = view;
                    return view;
                }
                case 3: {
                    MallDetaiInfoView view = convertView != null ? (MallDetaiInfoView) convertView
                            : new MallDetaiInfoView(context, null);
                    view.setItem((MallMommyBuyItemDetailInfo) item);
                    return view;
                }
                case 6: {
                    // The bitmap is cleared before loading, so a recycled view does not show the
                    // previous image while the new one loads.
                    MallDetailPhotoView view = convertView != null ? (MallDetailPhotoView) convertView
                            : new MallDetailPhotoView(context);
                    ActiListItem.ItemPhoto photo = (ActiListItem.ItemPhoto) item;
                    view.setItem(photo, mScreenWidth);
                    view.setBitmap(null);
                    List<ActiListItem.ItemPhoto> photos = new ArrayList<>();
                    photos.add(photo);
                    BTImageLoader.loadItemPhotoImages(MallMommyBuyItemDetailBaseActivity.this, photos, view);
                    return view;
                }
                case 7: {
                    // The avatar is cleared first; http avatars load by URL, other avatar strings
                    // are parsed as file data, and the loaded bitmap is set through the callback.
                    final MallBuyerRecordView view = convertView != null ? (MallBuyerRecordView) convertView
                            : new MallBuyerRecordView(context);
                    MallBuyerRecordItem record = (MallBuyerRecordItem) item;
                    view.setInfo(record);
                    view.setHeadIcon(null);
                    if (!TextUtils.isEmpty(record.avatar)) {
                        ActiListItem.ItemPhoto avatar = new ActiListItem.ItemPhoto(0);
                        if (record.avatar.contains("http")) {
                            avatar.url = record.avatar;
                        } else {
                            avatar.gsonData = record.avatar;
                            avatar.fileData = FileDataUtils.createFileData(record.avatar);
                        }
                        int size = getResources().getDimensionPixelSize(R.dimen.mall_buyer_record_avatar_size);
                        BTImageLoader.loadImage(MallMommyBuyItemDetailBaseActivity.this, avatar, size, size,
                                new ITarget<Bitmap>() {
                                    @Override
                                    public void loadResult(Bitmap result, int requestTag) {
                                        view.setHeadIcon(result);
                                    }

                                    @Override
                                    public void loadPlaceholder(Drawable placeholder, int requestTag) {
                                    }

                                    @Override
                                    public void loadError(Drawable errorDrawable, int requestTag) {
                                    }
                                });
                    }
                    return view;
                }
                // Plain centered text row for the "more records" entry.
                case 9: {
                    TextView view = convertView != null ? (TextView) convertView : new TextView(context);
                    view.setGravity(Gravity.CENTER);
                    view.setText(R.string.str_mall_group_buy_record_more);
                    return view;
                }
                // Unknown types get an empty view, reusing the recycled one when present.
                default:
                    return convertView != null ? convertView : new View(context);
            }
        }
    }

    @Override
    public void onDestroy() {
        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if(closeOverlayReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(closeOverlayReceiver);
            closeOverlayReceiver = null;
        }
        BTEngine.singleton().getMallMgr().clearMallItemData(mNumId);
        super.onDestroy();
    }
}
