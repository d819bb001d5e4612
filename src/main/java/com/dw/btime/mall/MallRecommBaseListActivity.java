/*
 * Base activity for mall list pages: it holds the list view and items, a banner header, a
 * load-more row, a share bar and a buy-now flow, and subclasses fill in the content through
 * overridable hooks, many of which return null, false or 0 here. setState and setIsGetMore drive
 * the progress view, the two refresh bars and the spinner on the first TYPE_MORE row. The share
 * bar is inflated on first use, and each share target reads the share hooks and then logs
 * analytics. buyImmediately either opens order confirmation at once or first sends a limit check.
 * In that case the order is kept in pendingOrderList and the request in limitRequestId until the
 * registered message listener handles the reply.
 */
package com.dw.btime.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.mall.MallGoods;
import com.bravero.webser.mall.api.MallItemData;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.MallOrder;
import com.bravero.webser.mall.api.MallOrderList;
import com.dw.btime.dto.mall.sale.SaleItem;
import com.dw.btime.dto.mall.sale.SaleItemData;
import com.bravero.webser.share.api.ShareTag;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mall.view.MallBannerView;
import com.dw.btime.mall.view.MallRecommItemView;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.Common;
import com.dw.btime.mall.view.MommyBuyRefreshableView;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.share.IShareConst;
import com.dw.btime.view.share.OnSimpleShareClickListener;
import com.dw.btime.view.share.ShareConfigItem;
import com.dw.btime.view.share.view.BtShareView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the scroll, banner and recommendation-item callbacks. Of these, only onScroll,
 * onBannerClick and onItemClick do any work here.
 */
public class MallRecommBaseListActivity extends BTUrlBaseActivity implements
        AbsListView.OnScrollListener,
        MallBannerView.OnBannerClickListener,MallBannerView.OnBannerSelectedListener,
        MallRecommItemView.OnItemClickListener {

    /**
     * Type codes stored in Common.Item.type. setIsGetMore looks for the first TYPE_MORE entry in
     * mItems.
     */
    protected static final int TYPE_RECOMM = 0;
    protected static final int TYPE_MORE = 1;
    protected static final int TYPE_COUPON = 2;

    /**
     * Shared item instance of TYPE_MORE for the load-more row.
     */
    protected Common.Item mMoreItem = new Common.Item(TYPE_MORE);
    public List<Common.Item> mItems = null;
    public ListView mListView;
    protected RefreshableView mUpdateBar;
    protected MommyBuyRefreshableView mMommyUpdateBar;
    protected View mProgress;
    protected View mEmpty;

    /**
     * Last state passed to setState. The values 1, 2 and 3 each get their own handling there, and
     * any other value resets the bars.
     */
    public int mState;

    public long mMoreRequestId = 0;
    protected long mRequestId = 0;
    public boolean mIsGetMore;
    public boolean mIsScroll = false;
    /**
     * Lifecycle flags written only by the lifecycle callbacks below.
     */
    protected boolean mDestroy = false;
    public boolean mPause = false;

    /**
     * Inflated from the share_bar ViewStub the first time setSharebarVisible runs. It stays null
     * if the layout has no such stub.
     */
    private View shareBarView;

    public int mScreenWidth, mScreenHeight;
    protected float mDensity;

    protected MallBannerView mBannerView;
    protected View mHeadView;
    protected MallItemData mItemData;

    protected ImageButton mGotoTopBtn;
    protected RelativeLayout mGotoTopLayout;

    protected ShareTag mShareTag;
    protected long mShareTagRequestId = 0;

    /**
     * Forwards every message to handleOwnMessage, which is empty here, so a subclass receives
     * posted messages only by overriding it. It is set to null in onDestroy.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleOwnMessage(msg);
        }
    };

    /**
     * Order built by buyImmediately while a limit check is outstanding. The limit-reply listener
     * confirms it when the check succeeds.
     */
    private MallOrderList pendingOrderList;
    /**
     * Id of the outstanding limit check, or 0 when there is none. requestOverLimit sends a new
     * check only while this is 0; the listener and onDestroy reset it.
     */
    private int limitRequestId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDestroy = false;
        // Screen size and density are read once here, and nothing in this class refreshes them
        // later.
        mScreenWidth = ScreenUtils.getScreenWidth(this);
        mScreenHeight = ScreenUtils.getScreenHeight(this);
        mDensity = ScreenUtils.getScreenDensity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroy = true;

        // Detaching the adapter and nulling mListView and mItems makes later calls such as
        // setIsGetMore return early.
        if (mListView != null) {
            mListView.setAdapter(null);
            mListView = null;
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
        if(mBannerView != null) mBannerView.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacks(null);
            mHandler = null;
        }

        // Cancels a limit check that is still in flight, then resets the id to 0.
        if (limitRequestId != 0) {
            BTEngine.singleton().getMallMgr().cancelRequest(limitRequestId);
        }
        limitRequestId = 0;
    }

    /**
     * Empty hooks: subclasses override them to refill the list, handle handler messages, and start
     * or stop image loading.
     */
    protected void updateList() {

    }

    protected void handleOwnMessage(Message msg) {
    }

    protected void startImageLoad() {
    }

    protected void stopImageLoad() {
    }

    /**
     * Page-kind flags, all false by default. getPageType and initShareBar read them.
     */
    protected boolean isMallDetail() {
        return false;
    }

    protected boolean isDirectory() {
        return false;
    }

    protected boolean isArea() {
        return false;
    }

    /**
     * The checks run in the order detail, directory, area, so a subclass that answers true to
     * several gets the first match. When none is true, the result stays mall_area.
     */
    private String getPageType(){
        String str = "mall_area";
        if(isMallDetail()){
            str = "mall_item";
        }else if(isDirectory()){
            str = "mall_directory";
        }else if(isArea()){
            str = "mall_area";
        }
        return str;
    }

    private void initShareBar(){
        // findViewById finds the stub only before its first inflate, because inflating replaces
        // the stub in the view hierarchy. After that, this method does nothing, so the bar is
        // built once.
        ViewStub stub = (ViewStub) findViewById(R.id.share_bar);
        if (stub!=null) {
            shareBarView = stub.inflate();
            BtShareView shareView = (BtShareView) shareBarView.findViewById(R.id.share_view);
            ShareConfigItem.Builder builder = new ShareConfigItem.Builder().withStyle(0).withCanCancel(true);
            // Directory pages get a different primary share-type group from the other mall pages.
            if (isDirectory()) {
                builder.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_MALL_2);
            } else {
                builder.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_MALL);
            }
            shareView.setInfo(builder.build());

            shareView.setOnShareClickListener(new OnSimpleShareClickListener() {
                @Override
                public void onCancelClick(View button) {
                    setSharebarVisible(false);
                }

                @Override
                public void onShareClick(View button, int type) {
                    // Each branch hides the bar, sends to its target, logs an analytics event with
                    // its target and getPageType, and then writes a mall share log built from
                    // getLogTrackInfo.
                    setSharebarVisible(false);
                    switch (type) {
                        case 0:
                            String link = getShareUrl();
                            String minQbbUrl = getMinQbbUrl();
                            // When a subclass supplies a non-empty getMinQbbUrl, onQbb6Click
                            // handles the share and the web page message is skipped. The analytics
                            // below are logged in both cases.
                            if (!TextUtils.isEmpty(minQbbUrl)) {
                                onQbb6Click(minQbbUrl);
                            } else {
                                BTEngine.singleton().getAgencySNS().sendWebPageMessage(getShareTitle(), getShareDes(),
                                        getShareImage(), link, 0, false, null);
                            }
                            Map<String, String> pramsType = new HashMap<String, String>();
                            pramsType.put("To", "WeChatSession");
                            pramsType.put("Type", getPageType());
                            Flurry.logEvent("Select Mall Share Type", pramsType);
                            logMallShare(getLogTrackInfo(), AliAnalytics.getLogExtInfo("Sns_Type_Wechat", null, null, null, null, null, null, null));
                            break;
                        case 1:
                            // Sends the same web page message as type 0, but with 1 as the fifth
                            // argument and without the getMinQbbUrl alternative.
                            BTEngine.singleton().getAgencySNS().sendWebPageMessage(getShareTitle(), getShareDes(),
                                    getShareImage(), getShareUrl(), 1, false, null);
                            Map<String, String> paramTimeline = new HashMap<String, String>();
                            paramTimeline.put("To", "WeChatTimeline");
                            paramTimeline.put("Type", getPageType());
                            Flurry.logEvent("Select Mall Share Type", paramTimeline);
                            logMallShare(getLogTrackInfo(), AliAnalytics.getLogExtInfo("Sns_Type_Wechat_Quan", null, null, null, null, null, null, null));
                            break;
                        case 10:
                            // Uses getInnerUrl, getShareImageUrl and getIMShareDes instead of the
                            // share URL, image file and description that the other branches send.
                            BTShareUtils.shareToIM(MallRecommBaseListActivity.this, getShareTitle(), getShareImageUrl(), getIMShareDes(), getInnerUrl(), 5, 2, null, null);
                            Map<String, String> pramsIm = new HashMap<String, String>();
                            pramsIm.put("To", "IM");
                            pramsIm.put("Type", getPageType());
                            Flurry.logEvent("Select Mall Share Type", pramsIm);
                            logMallShare(getLogTrackInfo(), AliAnalytics.getLogExtInfo("Sns_Type_IM", null, null, null, null, null, null, null));
                            break;
                        case 9:
                            // When no tag is loaded yet, refreshShareTag is called instead of
                            // sharing. That hook is empty here, so the community share then relies
                            // on a subclass override.
                            if (mShareTag == null) {
                                refreshShareTag();
                            } else {
                                share2Community();
                            }
                            Map<String, String> paramCommunity = new HashMap<String, String>();
                            paramCommunity.put("To", "Community");
                            paramCommunity.put("Type", getPageType());
                            Flurry.logEvent("Select Mall Share Type", paramCommunity);
                            logMallShare(getLogTrackInfo(), AliAnalytics.getLogExtInfo("Sns_Type_Community", null, null, null, null, null, null, null));
                            break;
                        default:
                            break;
                    }
                }
            });

            isDirectory();
            initShareBarAnimations();
        }
    }

    /**
     * Shares with the getShareTag hook, not with the mShareTag field that initShareBar checks.
     */
    protected void share2Community(){
        BTShareUtils.shareToCommunity(this, getShareTag(), getShareUrl(), getShareImgs(), null, null);
    }

    /**
     * One listener serves both fade animations and tells them apart by identity. The fade fields
     * must therefore still hold the instances it was attached to.
     */
    private void initShareBarAnimations(){
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.forum_bar_bg_fadein);
        Animation.AnimationListener aniListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bar's visibility is switched only here, when a background fade finishes:
                // visible after fading in, invisible after fading out.
                if (animation == fadeInAnimation) {
                    View bg = getSharebarBg();
                    if(bg != null){
                        bg.setVisibility(View.VISIBLE);
                    }
                    shareBarView.setVisibility(View.VISIBLE);
                } else if (animation == fadeOutAnimation) {
                    shareBarView.setVisibility(View.INVISIBLE);
                    View bg = getSharebarBg();
                    if(bg != null){
                        bg.setVisibility(View.INVISIBLE);
                    }
                }
            }
        };
        fadeInAnimation.setAnimationListener(aniListener);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.forum_bar_bg_fadeout);
        fadeOutAnimation.setAnimationListener(aniListener);

        // The slide animations for the bar itself have no listener; they only move it.
        showShareBarAnimation = AnimationUtils.loadAnimation(this, R.anim.forum_bar_show_anim);
        hideShareBarAnimation = AnimationUtils.loadAnimation(this, R.anim.forum_bar_hide_anim);
    }

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private Animation showShareBarAnimation;
    private Animation hideShareBarAnimation;
    /**
     * Builds the bar on first use. Showing acts only when the bar is INVISIBLE or GONE, and hiding
     * only when it is VISIBLE, so repeated calls in one direction do not restart the animations.
     */
    protected void setSharebarVisible(boolean visible) {
        if(shareBarView == null){
            initShareBar();
        }
        if(shareBarView != null){
            if(visible){
                if(shareBarView.getVisibility() == View.INVISIBLE
                        || shareBarView.getVisibility() == View.GONE) {
                    View bg = getSharebarBg();
                    // Clearing the current animations first lets the new slide and fade start from
                    // the beginning, even while the opposite pair is still running.
                    shareBarView.clearAnimation();
                    if(bg != null) {
                        bg.clearAnimation();
                    }
                    shareBarView.startAnimation(showShareBarAnimation);
                    if(bg != null) {
                        bg.startAnimation(fadeInAnimation);
                    }
                }
            }else{
                if(shareBarView.getVisibility() == View.VISIBLE) {
                    shareBarView.clearAnimation();
                    View bg = getSharebarBg();
                    if(bg != null) {
                        bg.clearAnimation();
                    }
                    shareBarView.startAnimation(hideShareBarAnimation);
                    if(bg!=null) {
                        bg.startAnimation(fadeOutAnimation);
                    }
                }
            }
        }
    }

    /**
     * Background view that fades with the bar. It is null here; with a null background no fade
     * runs, so the listener that switches the bar's visibility is never reached.
     */
    protected View getSharebarBg(){
        return null;
    }

    /**
     * Share content hooks. Unless a subclass overrides them, the null defaults are passed to the
     * share calls unchanged.
     */
    protected String getMinQbbUrl(){return null;}
    protected String getInnerUrl(){return null;}
    protected String getIMShareDes(){return null;}

    protected String getShareTitle(){
        return null;
    }

    protected String getShareDes(){
        // The default description comes from the str_mall_share_des string resource.
        return getResources().getString(R.string.str_mall_share_des);
    }

    protected String getShareImage(){
        // The web page share uses the banner's first image as a file, and getShareImageUrl gives
        // its URL for the IM share. Both return null when there is no banner view.
        if(mBannerView != null)
            return mBannerView.getFirstImageFile();
        return null;
    }

    protected String getShareImageUrl(){
        if(mBannerView != null)
            return mBannerView.getFirstImageUrl();
        return null;
    }

    protected String getShareUrl(){
        return null;
    }

    protected String getLogTrackInfo(){
        return null;

    }

    protected ArrayList<String> getShareImgs(){
        return null;
    }

    protected ShareTag getShareTag(){
        return null;
    }

    protected void refreshShareTag(){

    }

    /**
     * True when the mall manager returns a banner item for getBannerId and getBannerType, even if
     * that item's list is empty. updateBannerHead additionally requires a non-empty list.
     */
    protected boolean checkBannerExist() {
        SaleItem banner = BTEngine.singleton().getMallMgr()
                .getMallSaleBannerItem(getBannerId(), getBannerType());
        if(banner != null) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Banner key hooks; the 0 defaults are passed to the mall manager unchanged.
     */
    protected long getBannerId(){
        return 0;
    }

    protected int getBannerType(){
        return 0;
    }

    protected void setupBannerHead() {
        // mListView must already be set. The inflated row becomes a list header and so counts
        // toward getHeaderViewsCount in setIsGetMore; only the banner view inside it gets the
        // click listener.
        View view = LayoutInflater.from(this).inflate(
                R.layout.mall_home_banner_list_item, null);
        mHeadView = view.findViewById(R.id.head_view);
        mBannerView = (MallBannerView) mHeadView.findViewById(R.id.view_banner);
        mBannerView.setOnBannerClickListener(this);

        mListView.addHeaderView(view);
    }

    /**
     * Shows the banner header with this page's sale banner, or hides it when there is none.
     */
    public void updateBannerHead() {
        // The banner is read from the mall manager again on every call, and looping is switched on
        // before each update.
        SaleItem banner = BTEngine.singleton().getMallMgr()
                .getMallSaleBannerItem(getBannerId(), getBannerType());
        if (banner != null && banner.getList() != null && !banner.getList().isEmpty()) {
            if (mBannerView != null) {
                mBannerView.setViewpagerLoop(true);
                mBannerView.update(banner, 3.2f);
            }
            setBannerHeadViewVisible(true);
        } else {
            setBannerHeadViewVisible(false);
        }
    }

    /**
     * Visibility is written only when it changes, between VISIBLE and GONE. When showing,
     * INVISIBLE counts as hidden.
     */
    protected void setBannerHeadViewVisible(boolean visible) {
        try {
            if(mBannerView != null) {
                if (visible) {
                    if (mBannerView.getVisibility() == View.INVISIBLE
                            || mBannerView.getVisibility() == View.GONE) {
                        mBannerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mBannerView.getVisibility() == View.VISIBLE) {
                        mBannerView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Passes the empty view, this activity and both flags through to BTViewUtils.
     */
    public void setEmptyVisible(boolean visible, boolean isError) {
        BTViewUtils.setEmptyViewVisible(mEmpty, this, visible, isError);
    }

    /**
     * State 1 shows progress and hides both refresh bars. State 3 marks the load-more row busy and
     * turns off pull-to-refresh. State 2 hides progress and, when there is no data, starts a
     * refresh. Any other value shows the bars, hides progress, clears the busy flag and finishes
     * refreshing.
     */
    public void setState(int state, boolean hasData, boolean isError) {
        mState = state;
        if (mState == 1) {
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.GONE);
            }
            if (mMommyUpdateBar != null) {
                mMommyUpdateBar.setVisibility(View.GONE);
            }
        } else if (mState == 3) {
            setIsGetMore(true);
            if (mUpdateBar != null) {
                mUpdateBar.setRefreshEnabled(false);
            }
            if (mMommyUpdateBar != null) {
                mMommyUpdateBar.setRefreshEnabled(false);
            }
        } else if (mState == 2) {
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            if (!hasData) {
                if (mUpdateBar != null) {
                    // startRefresh receives !isError, so it gets true unless the caller reported
                    // an error.
                    mUpdateBar.startRefresh(!isError);
                }
                if (mMommyUpdateBar != null) {
                    mMommyUpdateBar.startRefresh(!isError);
                }
            }
        } else {
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.VISIBLE);
            }
            if (mMommyUpdateBar != null) {
                mMommyUpdateBar.setVisibility(View.VISIBLE);
            }
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            setIsGetMore(false);
            if (mUpdateBar != null) {
                mUpdateBar.setRefreshEnabled(true);
                mUpdateBar.finishRefresh();
            }
            if (mMommyUpdateBar != null) {
                mMommyUpdateBar.setRefreshEnabled(true);
                mMommyUpdateBar.finishRefresh();
            }
        }
    }

    @Override
    public void setIsGetMore(boolean isget) {
        // Returns before storing the flag when the list or the items are missing, so mIsGetMore
        // keeps its old value.
        if(mItems == null || mListView == null) return;
        mIsGetMore = isget;
        // firstIndex holds the header count and headerCount the first visible position, so start
        // is the mItems index of the top visible row. Example: with 1 header, first visible
        // position 5 and 4 children, start is 4; a TYPE_MORE item at index 6 is visible, at child
        // 6 + 1 - 5 = 2.
        int firstIndex = mListView.getHeaderViewsCount();
        int headerCount = mListView.getFirstVisiblePosition();
        int start = headerCount - firstIndex;
        int count = mListView.getChildCount();
        // Only the first TYPE_MORE item is considered. The loop breaks after it whether or not its
        // row is on screen, and a row that is off screen is left untouched.
        for(int i = 0; i < mItems.size(); i++){
            Common.Item item = mItems.get(i);
            if(item != null && item.type == TYPE_MORE){
                if(i >= start && i < start + count) {
                    View v = mListView.getChildAt(i + firstIndex - headerCount);
                    if(v != null){
                        View progress = v.findViewById(R.id.more_item_progress);
                        if (mIsGetMore) {
                            if(progress != null) {
                                progress.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if(progress != null) {
                                progress.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                break;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstVisibleItem counts header rows too, so with one header the go-to-top layout appears
        // once item index 15 reaches the top.
        if (firstVisibleItem >= 16) {
            setGotoTopLayoutVisible(true);
        } else {
            setGotoTopLayoutVisible(false);
        }
    }

    protected void setGotoTopLayoutVisible(boolean visible) {
        if (mGotoTopLayout != null) {
            if (visible) {
                if (mGotoTopLayout.getVisibility() == View.INVISIBLE
                        || mGotoTopLayout.getVisibility() == View.GONE) {
                    mGotoTopLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (mGotoTopLayout.getVisibility() == View.VISIBLE) {
                    mGotoTopLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onSearchClick() {
    }

    @Override
    public void onBannerClick(int index) {
        // The banner is read again at click time, and indexes outside its list are ignored. A URL
        // that BTUrl cannot parse is also ignored; otherwise the URL is loaded with 1 and
        // getPageName.
        SaleItem banner = BTEngine.singleton().getMallMgr()
                .getMallSaleBannerItem(getBannerId(), getBannerType());
        if(banner == null || banner.getList() == null || index < 0 || index >= banner.getList().size())
            return ;
        SaleItemData item = (SaleItemData) banner.getList().get(index);
        if(item != null) {
            BTUrl urlProduct = BTUrl.parser(item.getUrl());
            if(urlProduct == null) return;
            loadBTUrl(urlProduct, null, 1, getPageName());
        }
    }

    @Override
    public void onBannerSelected(int index) {

    }

    @Override
    public void onDetailPhoto() {

    }

    @Override
    public void onSlide() {

    }

    @Override
    public void onItemClick(long numid, int type, String buttonTitle) {
        // Types 0, 2, 8, 9 and 11 open MallMommyBuyItemDetailActivity, type 1 opens
        // MallItemDetailActivity, and any other type is ignored. buttonTitle is not read here, and
        // both screens receive the id under mall_numiid.
        if (type == 0 ||
                type == 2 ||
                type == 8 ||
                type == 9 || type == 11) {
            Intent itemDetail = new Intent(this, MallMommyBuyItemDetailActivity.class);
            itemDetail.putExtra("mall_numiid", numid);
            startActivity(itemDetail);
        } else if(type == 1){
            Intent itemDetail = new Intent(this, MallItemDetailActivity.class);
            itemDetail.putExtra("mall_numiid", numid);
            startActivity(itemDetail);
        }
    }

    /**
     * Hook for recommendation results; empty here.
     */
    protected void onMoreRecomm(List<MallItemRecommend> recs, boolean refresh) { };

    /**
     * Packs the count, item id and model id into a single MallGoods.
     */
    protected MallGoods makeGoods(int counts , long numiid, long modelId){
        MallGoods goods = new MallGoods();
        goods.setNum(counts);
        goods.setNumIId(numiid);
        goods.setModelId(modelId);
        return goods;
    }

    protected void buyImmediately(int counts , long numiid, long modelId){
        MallGoods tmp = makeGoods(counts, numiid, modelId);
        if(tmp == null){
            return;
        }
        // Builds one order holding one goods entry for the current user, so the order count set
        // below is 1.
        ArrayList<MallOrder> orders = new ArrayList<MallOrder>();
        List<MallGoods> lg = new ArrayList<MallGoods>();
        lg.add(tmp);
        MallOrder order = new MallOrder();
        order.setGoodsList(lg);
        order.setUid(BTEngine.singleton().getUserMgr().getUID());
        order.setNum(lg.size());
        orders.add(order);
        // Cleared first, so an order left over from an earlier purchase cannot be confirmed by
        // this purchase's limit reply.
        pendingOrderList = null;
        if (!orders.isEmpty()) {
            MallOrderList orderList = new MallOrderList();
            orderList.setList(orders);
            // A limit check runs only when the loaded item is the one being bought and has a
            // positive limit count. For example, with mItemData numIId 100 and limit 2, buying 100
            // waits for the check, while buying 200 goes straight to confirmation.
            if (mItemData != null && mItemData.getNumIId() != null && mItemData.getNumIId() == numiid
                    && mItemData.getLimitCount() != null && mItemData.getLimitCount() > 0) {
                pendingOrderList = orderList;
                requestOverLimit(numiid, counts);
            } else {
                startOrderConfirm(orderList);
            }
        } else {
            CommonUI.showTipInfo(this, R.string.str_mall_goods_card_no_select_tip);
        }
    }

    private void logMallShare(String url, HashMap<String, String> ext) {
        // Logs a Share action under the current page name, with the given track info and extra
        // fields.
        AliAnalytics.logMallV3(getPageName(), "Share", url,
                ext);
    }

    private void startOrderConfirm(MallOrderList orderList) {
        Intent intent = new Intent(this, MallOrderConfirmActivity.class);
        // The order list is handed over through the mall manager's temporary slot, not the intent;
        // the intent only marks an immediate purchase.
        BTEngine.singleton().getMallMgr().setTempMallOrderList(orderList);
        intent.putExtra("mall_buy_immediately", true);
        startActivity(intent);
    }

    private void requestOverLimit(long numiid, int count) {
        // While a check is outstanding, further calls are ignored, so a second tap on buy sends no
        // second request. The wait dialog stays up until the matching reply.
        if (limitRequestId == 0) {
            limitRequestId = BTEngine.singleton().getMallMgr().requestIsOverLimitation(numiid, count);
            showBTWaittingDialog(false);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Replies with another request id, or arriving when no check is pending, are ignored. A
        // matching reply closes the wait dialog and clears the id so a new check can be sent.
        // Success then confirms the pending order; failure shows the error taken from the message.
        registerMessageReceiver("/mall/v4/goods/limit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == limitRequestId && requestId != 0) {
                    hideBTWaittingDialog();
                    limitRequestId = 0;
                    if (BaseActivity.isMessageOK(msg)) {
                        if (pendingOrderList != null) {
                            startOrderConfirm(pendingOrderList);
                        }
                    } else {
                        CommonUI.showError(MallRecommBaseListActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
    }
}
