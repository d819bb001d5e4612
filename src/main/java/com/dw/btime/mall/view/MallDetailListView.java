/*
 * Shows one mall item's detail page as a ListView with a banner header. onCreate registers a
 * receiver for the detail reply and then sends the request. The matching reply is flattened by
 * buildItems into `items`, a list of typed Common.Item rows that the inner adapter turns into
 * views by row type. Scroll callbacks do two jobs: they report an estimated scroll distance to the
 * titlebar listener, and they log exposure events for rows as they come into view. The hosting
 * activity is cast to MallMommyBuyItemDetailActivity for callbacks, and the four child-view fields
 * the adapter fills on that activity are cleared in onDestroy, after which `items` and the other
 * lists are null.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.commons.MKeyValue;
import com.dw.btime.dto.mall.MallBrand;
import com.bravero.webser.mall.api.MallComment;
import com.bravero.webser.mall.api.MallItemComment;
import com.bravero.webser.mall.api.MallItemData;
import com.dw.btime.dto.mall.MallItemDataRes;
import com.dw.btime.dto.mall.MallItemImg;
import com.dw.btime.dto.mall.MallItemMemberData;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.PostPiece;
import com.dw.btime.dto.mall.SaleCartTipCell;
import com.dw.btime.dto.mall.sale.SaleCartTip;
import com.bravero.webser.mall.api.sale.SaleShipInfo;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.mall.MallMommyBuyCommentListActivity;
import com.dw.btime.mall.MallMommyBuyItemDetailActivity;
import com.dw.btime.mall.MallMommyBuyItemDetailBaseActivity;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the base-info, recommendation and comment listener interfaces so those child views
 * can report clicks, coupon taps, photo taps and exposure logs back here, where they become
 * analytics calls or activity navigation.
 */
public class MallDetailListView extends FrameLayout implements AbsListView.OnScrollListener,
        IScrollLogListener, MallBaseInfoView.OnBaseInfoListener, MallDetailRecommItemView.ClickLogListener, MallMommyBuyCommentView.OnPhotoClickListener {
    /**
     * Row type for the single list row that hosts every recommendation in recommList; it is also
     * returned as an adapter view type, so it must stay below the 13 that getViewTypeCount
     * declares.
     */
    public static final int TYPE_RECOMM = 5;
    /**
     * Row type for the single row hosting recommNewList; like every row type here it doubles as an
     * adapter view type and so has to stay inside 0..12.
     */
    public static final int TYPE_RECOMM_NEW = 10;
    private BaseActivity activity;
    private Handler handler;
    private ListView listView;
    /**
     * Holds the id returned by refreshItemDetail; the receiver handles a reply only when its
     * requestId equals this value, then resets it to 0 so a repeated delivery of the same reply is
     * ignored.
     */
    protected int mLastGetDetailRequestId = 0;
    /**
     * Flat row model the adapter reads directly; items index i sits at ListView position i plus
     * the header count, so with the one banner header items index 0 is list position 1.
     */
    private List<Common.Item> items = null;
    private List<MallComment> comments = null;
    private List<UserData> users = null;
    private long itemId;
    private View progressView;
    private View emptyView;
    private int sourceType;
    private MallDetailAdapter adapter;
    private List<BaseItem> recommList;
    private List<BaseItem> recommNewList;
    /**
     * True while buildItems jumps the list to the recommendation row; onScroll skips titlebar
     * updates during that time, and the delayed runnable in the receiver sets it back to false.
     */
    private boolean selectingInitial = false;
    private MallBannerView bannerView;
    private ImageView silenceView;
    private TextView pullUpText;
    private OnTitlebarChangeListener titlebarChangeListener;
    private boolean scrolling;
    /**
     * When true, the next updateScrollState logs every visible row at once instead of only the row
     * that just entered; onResume sets it again so returning to the page re-logs what is on
     * screen.
     */
    private boolean firstScroll = true;
    /**
     * Position and top offset from the previous scroll callback; updateScrollState compares
     * against them to tell scroll direction and to detect a new first or last visible row.
     */
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastTop = 0;
    /**
     * True when the list content is moving toward its start, i.e. the first visible position
     * shrank or the first child's top grew.
     */
    private boolean scrollingDown = false;
    private int pendingHeight = 0;
    private String trackName;
    private String trackParam;
    /**
     * Records that the video asked for the mute button with canDetail true; later show/hide
     * requests from the banner are honoured only while this is set.
     */
    private boolean silenceShown = false;
    /**
     * Height of each adapter position, recorded when that position is the first visible child;
     * getScrollYDistance sums these to estimate how far the list has scrolled.
     */
    private Map<Integer, Integer> childHeights = new HashMap<>();
    /**
     * Set false in onCreate and true in onDestroy.
     */
    private boolean destroyed;
    private TextView indicatorCurrentView;
    private TextView indicatorTotalView;
    /**
     * Number of banner pages shown in the indicator: the count of non-empty image urls, plus one
     * when a video url exists.
     */
    private int bannerCount;
    private ArrayList<String> banners;
    /**
     * Total comment count from the last reply; stays at its previous value when the reply carries
     * no count, and gates the comment title row in addCommentItems.
     */
    private long commentCount;
    private String seedingTitle;

    /**
     * Inflates the layout and attaches the banner header at construction, so the header is already
     * in the list when buildItems later sets the adapter.
     */
    public MallDetailListView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.mall_detail_list, this, true);
        progressView = view.findViewById(R.id.progress);
        emptyView = view.findViewById(R.id.empty);
        listView = view.findViewById(R.id.list);
        // This view is passed into the PauseOnScrollListener, and the OnScrollListener callbacks
        // further down are written for the list's scroll events.
        listView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include the banner header, so the header count is subtracted
                // to get an index into `items`; with one header, tapping list position 3 handles
                // items index 2.
                handleItemClick(parent, view, position - listView.getHeaderViewsCount(), id);
            }
        });
        setupBannerHead(context);
    }

    public void setOnTitlebarChangeListener(OnTitlebarChangeListener onTitlebarChangeListener) {
        this.titlebarChangeListener = onTitlebarChangeListener;
    }

    /**
     * Must run after the constructor and before any reply can arrive: it creates a fresh `items`,
     * stores the tracking values used by every later analytics call, and then issues the request.
     */
    public void onCreate(BaseActivity activity, Handler handler,
                         int sourceType, long itemId, boolean selectingInitial, String buyersTrail, String trackName, String trackParam) {
        destroyed = false;
        this.items = new ArrayList<>();
        this.activity = activity;
        this.handler = handler;
        this.itemId = itemId;
        this.sourceType = sourceType;
        this.trackName = trackName;
        this.trackParam = trackParam;
        // The receiver is registered before the request is sent, so the reply cannot arrive before
        // something is listening for its request id.
        registerDetailReceiver(activity);
        mLastGetDetailRequestId = BTEngine.singleton().getMallMgr().refreshItemDetail(itemId, 2, buyersTrail, trackParam);
    }

    /**
     * Forwards the host's page position to setPopupState, which swaps the pull-up row between its
     * pull-up and pull-down text and icon.
     */
    public void onPageSelected(int position) {
        setPopupState(position);
    }

    /**
     * Moves toward the last row; setSelection takes ListView positions, and those count the banner
     * header as well as the rows in `items`.
     */
    public void goLast() {
        if (listView != null && items != null) {
            listView.setSelection(items.size() - 1);
        }
    }

    public void goTop() {
        BTViewUtils.moveListViewToTop(listView);
    }

    /**
     * Finds the first row of type 0 and turns its items index into a child index as index minus
     * first visible position plus header count; for example, index 2 with first visible position 1
     * and one header gives child 2, and getChildAt returns null when that row is not on screen.
     */
    public View getBaseInfoView() {
        if (items == null) {
            return null;
        }

        for (int i = 0; i < items.size(); i++) {
            Common.Item item = items.get(i);
            if (item != null && item.type == 0) {
                int firstPos = listView.getFirstVisiblePosition();
                int headerCount = listView.getHeaderViewsCount();
                return listView.getChildAt(i - firstPos + headerCount);
            }
        }

        return null;
    }

    /**
     * Same lookup as getBaseInfoView but for the type 12 row that addSecKillItem creates; the
     * result is null when no such row exists or it is scrolled off.
     */
    public View getSecKillView() {
        if (items == null) {
            return null;
        }

        for (int i = 0; i < items.size(); i++) {
            Common.Item item = items.get(i);
            if (item != null && item.type == 12) {
                int firstPos = listView.getFirstVisiblePosition();
                int headerCount = listView.getHeaderViewsCount();
                return listView.getChildAt(i - firstPos + headerCount);
            }
        }

        return null;
    }
    /**
     * Same lookup for the type 8 row added by addGoodsInfo; the result is null when the row is not
     * currently attached to the list.
     */
    public View getGoodInfoView() {
        if (items == null) {
            return null;
        }

        for (int i = 0; i < items.size(); i++) {
            Common.Item item = items.get(i);
            if (item != null && item.type == 8) {
                int firstPos = listView.getFirstVisiblePosition();
                int headerCount = listView.getHeaderViewsCount();
                return listView.getChildAt(i - firstPos + headerCount);
            }
        }

        return null;
    }

    /**
     * Page 1 switches to the pull-down drawable and string; page 0 and every other value keep the
     * pull-up defaults.
     */
    private void setPopupState(int item) {
        // pullUpText is only assigned when the adapter first inflates the type 6 row, so before
        // that this method changes nothing.
        if (pullUpText != null) {
            int resId = R.drawable.ic_mall_detail_pull_up;
            int strId = R.string.str_mall_detail_pull_up;

            switch (item) {
                case 0:
                    break;
                case 1:
                    resId = R.drawable.ic_mall_detail_pull_down;
                    strId = R.string.str_mall_detail_pull_down;
                    break;
                default:
                    break;
            }

            pullUpText.setText(strId);
            pullUpText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        }
    }

    public void setBannerListener(MallBannerView.OnBannerClickListener l) {
        if (bannerView != null) {
            bannerView.setOnBannerClickListener(l);
        }
    }

    public void onPause() {
        if (bannerView != null) {
            bannerView.onPause();
        }
    }

    /**
     * Resets firstScroll and feeds the current visible range straight into updateScrollState, so
     * rows already on screen are logged again as views after the page resumes.
     */
    public void onResume() {
        if (bannerView != null) {
            bannerView.onResume();
        }
        if (listView != null) {
            firstScroll = true;
            updateScrollState(listView, listView.getFirstVisiblePosition(), listView.getChildCount());
        }
    }

    /**
     * Marks the view destroyed and clears the four child-view references the adapter stored on the
     * activity, so the activity no longer points at rows of a list that is going away.
     */
    public void onDestroy() {
        destroyed = true;

        final BaseActivity act = activity;
        if (act instanceof MallMommyBuyItemDetailBaseActivity) {
            ((MallMommyBuyItemDetailBaseActivity) act).mMallBaseInfoView = null;
            ((MallMommyBuyItemDetailBaseActivity) act).mMallDetailGoodInfoView = null;
            ((MallMommyBuyItemDetailBaseActivity) act).mVipItemView = null;
            ((MallMommyBuyItemDetailBaseActivity) act).mGoodDetailSecKillItemView = null;
        }

        if (listView != null) {
            // Only recommendation views currently attached as children get unInit; recycled views
            // held elsewhere by the ListView are not reached by this loop.
            for (int i = 0; i < listView.getChildCount(); i++) {
                View view = listView.getChildAt(i);
                if (view instanceof MallDetailRecommItemView) {
                    ((MallDetailRecommItemView)view).unInit();
                }
            }
            // Detaching the adapter before the lists are nulled keeps the ListView from asking for
            // rows of a null `items`.
            listView.setAdapter(null);
        }

        if (bannerView != null) {
            bannerView.onDestroy();
        }
        if (items != null) {
            items.clear();
            items = null;
        }
        if (comments != null) {
            comments.clear();
            comments = null;
        }
        if (users != null) {
            users.clear();
            users = null;
        }
        if (recommList != null) {
            recommList.clear();
            recommList = null;
        }
        if (recommNewList != null) {
            recommNewList.clear();
            recommNewList = null;
        }
        if (childHeights != null) {
            childHeights.clear();
            childHeights = null;
        }
    }

    /**
     * Receives an items index, not a list position; dispatches on row type: brand rows (4) open
     * the brand url and log a click, member rows (9) log and may open the member url, and comment
     * rows (1) open the full comment list.
     */
    private void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null || adapter.getItem(position) == null) {
            return;
        }
        Common.Item i = (Common.Item) adapter.getItem(position);
        if (i == null) {
            return;
        }
        if (i.type == 4) {
            MallDetailBrandItem item = (MallDetailBrandItem) i;
            if (activity != null) {
                ((MallMommyBuyItemDetailActivity)activity).onBrandClick(item.url);
            }
            logMall(false, item.logTrackInfo);
        } else if (i.type == 9) {
            MallDetailMemberItem item = (MallDetailMemberItem) i;
            if (activity != null) {
                // Rank 0 and rank 1 log the same Click event with different open-home info; any
                // other rank logs no Click event here.
                if (item.rank == 0) {
                    AliAnalytics.logMallV3(trackName, "Click", null, AliAnalytics.getOpenHomeExtInfo("0"));
                } else if (item.rank == 1) {
                    AliAnalytics.logMallV3(trackName, "Click", null, AliAnalytics.getOpenHomeExtInfo("1"));
                }
                // Rank 1 is logged but does not navigate; ranks 0 and higher than 1 go to the
                // member url.
                if (item.rank != 1 ) {
                    ((MallMommyBuyItemDetailActivity)activity).onMemeberClick(item.url);
                }
            }
            // Click_Vipbar is logged for every tap on a member row, even when activity is null.
            AliAnalytics.logMallV3(trackName, "Click_Vipbar", null);
        } else if (i.type == 1) {
            // Uses the same extras as the comment title row's click handler: item_id carries this
            // item and activity_type is 2.
            Intent intent = new Intent(activity, MallMommyBuyCommentListActivity.class);
            intent.putExtra("item_id", itemId);
            intent.putExtra("activity_type", 2);
            activity.startActivity(intent);
        }
    }

    /**
     * Inflates the header with no parent because ListView.addHeaderView attaches it; the views
     * found here stay cached in fields for setupBanner and the banner listeners.
     */
    private void setupBannerHead(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.mall_detail_banner_list_item, null);

        silenceView = view.findViewById(R.id.silence_iv);
        silenceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the mute button sets the video volume to 1, hides the button and clears
                // silenceShown, so later onShowSilence(false) calls do not bring it back.
                if (bannerView != null) {
                    bannerView.setVolume(1);
                }
                BTViewUtils.setViewGone(silenceView);
                silenceShown = false;
            }
        });

        bannerView = view.findViewById(R.id.view_banner);

        // banner 阴影
        view.findViewById(R.id.iv_shadow).setVisibility(VISIBLE);
        // Added as the list's single header, which is why getHeadViewCount is normally 1 and every
        // items index is offset by one list position.
        listView.addHeaderView(view);
        indicatorCurrentView = (TextView)
                view.findViewById(R.id.tv_mall_banner_num_indicator_current);
        indicatorTotalView = (TextView)
                view.findViewById(R.id.tv_mall_banner_num_indicator_total);

        // Updates the page indicator when the banner page changes; position is 0-based, so page 0
        // shows as 1.
        bannerView.setOnBannerSelectedListener(new MallBannerView.OnBannerSelectedListener() {
            @Override
            public void onBannerSelected(int position) {
                if (banners != null) {
                    // Fallback for when setupBanner has not set a count: uses the plain image
                    // count, which leaves out any video page.
                    if (bannerCount == 0) {
                        bannerCount = banners.size();
                    }
                    indicatorCurrentView.setText(String.valueOf(position + 1));
                    indicatorTotalView.setText(String.valueOf(bannerCount));
                }
            }
        });
        bannerView.setSilenceListener(new MallGoodVideoView.OnSilenceListener() {
            @Override
            public void onShowSilence(boolean canDetail) {
                if (canDetail) {
                    silenceShown = true;
                    BTViewUtils.setViewVisible(silenceView);
                } else if (silenceShown) {
                    BTViewUtils.setViewVisible(silenceView);
                }
            }

            @Override
            public void onHideSilence() {
                // Hides the button only when this view itself showed it.
                if (silenceShown) {
                    BTViewUtils.setViewGone(silenceView);
                }
            }
        });
    }

    /**
     * Splits the item images by type into pictures (type 0) and videos (type 9), keeps just the
     * first video, and hides the whole banner when nothing usable remains; otherwise it loads the
     * pages and resets the indicator to page 1.
     */
    private void setupBanner(List<MallItemImg> itemImgs) {
        if (bannerView == null) {
            return;
        }

        if (itemImgs == null || itemImgs.isEmpty()) {
            bannerView.setVisibility(GONE);
            return;
        }

        List<MallItemImg> imgs = MallUtils.getItemImgByType(itemImgs, 0);
        List<MallItemImg> videoImgs = MallUtils.getItemImgByType(itemImgs, 9);
        MallItemImg item = null;
        if (videoImgs != null && !videoImgs.isEmpty()) {
            item = videoImgs.get(0);
        }

        if ((imgs == null || imgs.isEmpty()) && item == null) {
            bannerView.setVisibility(GONE);
            return;
        }

        ArrayList<String> banners = new ArrayList<>();
        // Entries with an empty url are dropped, so the page count can be smaller than the number
        // of image records.
        for (MallItemImg img : imgs) {
            String url = img.getUrl();
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            banners.add(url);
        }
        String videoImg = null;
        if (item != null) {
            videoImg = item.getUrl();
        }
        // With no image urls left the banner is hidden even when a video url exists, so a video
        // alone never shows the banner.
        if (banners.isEmpty()) {
            bannerView.setVisibility(GONE);
            return;
        }
        this.banners = banners;
        // Worked example: three image urls and a non-empty video url give bannerCount 4, and the
        // indicator starts at 1/4.
        this.bannerCount = banners.size();
        if (!TextUtils.isEmpty(videoImg)) {
            bannerCount++;
        }
        bannerView.setVisibility(VISIBLE);
        bannerView.setMallDetailSupport(false);
        bannerView.setViewpagerLoop(true);
        bannerView.updateList(banners, videoImg, 3.2F);
        if (this.banners != null && this.banners.size() >= 1) {
            indicatorCurrentView.setText("1");
            indicatorTotalView.setText(String.valueOf(bannerCount));
        } else {
            indicatorCurrentView.setText("1");
            indicatorTotalView.setText("1");
        }
        // The banner's own indicator and auto-scroll are switched off, since the header shows its
        // own current/total text instead.
        bannerView.setIndicatorVisibility(false);
        bannerView.stopViewpagerAutoScroll();
        bannerView.setDetailPhotoVisible(false);
    }

    /**
     * Returns whatever the banner reports as its first image file, or null when there is no banner
     * view.
     */
    public String getFirstImageFile() {
        if (bannerView != null) {
            return bannerView.getFirstImageFile();
        }

        return null;
    }

    public String getFirstImageUrl() {
        if (bannerView != null) {
            return bannerView.getFirstImageUrl();
        }

        return null;
    }

    /**
     * Returns the field itself, so callers see the url list from the last setupBanner call, or
     * null before the first successful one.
     */
    public ArrayList<String> getBanners() {
        return banners;
    }

    /**
     * Handles replies on the detail path. A reply is used only when it matches the pending request
     * id. On success with an item, the comments and users in it are added to the accumulated lists
     * and the rows are rebuilt. On failure, or when the reply has no item, the activity's empty
     * state is shown instead.
     */
    private void registerDetailReceiver(final BaseActivity activity) {
        if (activity == null) {
            return;
        }
        activity.registerMessageReceiver("/mall/v4/saleItem/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                int requestId = message.getData().getInt("requestId", 0);
                // A zero id means no request is pending, so stray or repeated messages for the
                // path are ignored.
                if (mLastGetDetailRequestId != 0 && requestId == mLastGetDetailRequestId) {
                    mLastGetDetailRequestId = 0;
                    if (isRequestOk(message)) {
                        MallItemDataRes res = (MallItemDataRes) message.obj;
                        if (res == null || res.getItem() == null) {
                            showEmptyView();
                        } else {
                            MallItemComment itemComment = res.getItem().getComment();
                            List<MallComment> comments = null;
                            List<UserData> users = null;
                            if (itemComment != null) {
                                comments = itemComment.getComments();
                                users = itemComment.getUserList();
                                // commentCount changes only when the reply carries a count; a null
                                // count keeps the previous value.
                                if (itemComment.getCommentCount() != null) {
                                    commentCount = itemComment.getCommentCount();
                                }
                            }
                            // The field lists are created lazily and extended with addAll, so a
                            // second matching reply would append its comments to those already
                            // held.
                            if (MallDetailListView.this.comments == null) {
                                MallDetailListView.this.comments = new ArrayList<>();
                            }
                            if (MallDetailListView.this.users == null) {
                                MallDetailListView.this.users = new ArrayList<>();
                            }
                            if (comments != null) {
                                MallDetailListView.this.comments.addAll(comments);
                            }
                            if (users != null) {
                                MallDetailListView.this.users.addAll(users);
                            }
                            buildItems(res.getItem());
                        }
                    } else {
                        showEmptyView();
                    }
                    // When recommendation rows exist, buildItems has already jumped to them with
                    // selectingInitial set; 300 ms later this clears the flag, scrolls back to the
                    // top and only then hides the progress view.
                    if ((recommList != null && !recommList.isEmpty())
                        || (recommNewList != null && !recommNewList.isEmpty())) {
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    selectingInitial = false;
                                    if (listView != null) {
                                        listView.setSelection(0);
                                    }
                                    hideProgress();
                                }
                            }, 300L);
                        } else {
                            hideProgress();
                        }
                    } else {
                        hideProgress();
                    }
                }
            }
        });
    }

    /**
     * Adds a type 7 sell-point row only when the sell point list is non-empty and
     * hasSellPointContent finds something to show.
     */
    private void addSellPoints(MallItemData itemData) {
        if (itemData == null
                || itemData.getSellPointList() == null
                || itemData.getSellPointList().size() <= 0) {
            return;
        }

        MallDetailSellPointItems item = new MallDetailSellPointItems(7,
                itemData.getSellPointList());
        if (!hasSellPointContent(item)) {
            return;
        }
        items.add(item);
    }

    /**
     * True when the item has any photos, or when at least one non-null entry has a non-empty desc1
     * or desc2; an entry with both texts empty counts as no content.
     */
    private boolean hasSellPointContent(MallDetailSellPointItems item) {
        if (item == null) {
            return false;
        }

        if (item.photos != null && !item.photos.isEmpty()) {
            return true;
        }

        if (item.list == null || item.list.isEmpty()) {
            return false;
        }

        for (MallDetailSellPointItem p : item.list) {
            if (p == null) {
                continue;
            }

            if (!TextUtils.isEmpty(p.desc1) || !TextUtils.isEmpty(p.desc2)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Appends the goods info row (type 8) even when data is null, then the member row if one
     * applies, then a type 2 divider.
     */
    private void addGoodsInfo(MallItemData data) {
        items.add(new MallDetailGoodsInfoItem(8, data));
        MallItemMemberData memberData = null;
        if (data != null) {
            memberData = data.getItemMemberData();
            addMemberItem(memberData);
        }
        items.add(new Common.Item(2));
    }

    private void addMemberItem(MallItemMemberData data) {
        // The member row is skipped once the user has closed it, because buildVipView's close
        // handler saves that choice through setMallVipRemindClose.
        if (data != null && !BTEngine.singleton().getSpMgr().isMallVipRemindClose()) {
            items.add(new MallDetailMemberItem(9, data));
        }
    }

    /**
     * The call order here is the row order on screen: seckill, sell points, goods info with member
     * row, base info, comments, brand, recommendations, seeding recommendations, then the pull-up
     * row.
     */
    private void buildItems(MallItemData itemData) {
        if (itemData == null) {
            return;
        }

        setupBanner(itemData.getItemImgs());
        addSecKillItem(itemData);
        addSellPoints(itemData);
        addGoodsInfo(itemData);
        fillBaseInfo(itemData);
        addCommentItems(comments, users);
        addBrandItem(itemData.getBrand());
        addRecommItems(itemData.getRecommends());
        addRecommNewItems(itemData.getSeedingRecommends());
        addPullUpItem();

        final BaseActivity act = activity;
        // The activity hears about the new data before the adapter is created or refreshed.
        if (act != null) {
            ((MallMommyBuyItemDetailActivity) act).onItemDetailReturn(itemData);
        }

        // The first reply creates and sets the adapter; later replies only notify it, since it
        // reads `items` directly.
        if (adapter == null) {
            adapter = new MallDetailAdapter(getContext());
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Jumps straight to the first TYPE_RECOMM row; selectingInitial keeps the titlebar
        // listener quiet until the delayed runnable in the receiver returns the list to the top.
        if (recommList != null && !recommList.isEmpty()) {
            selectingInitial = true;
            listView.setSelection(findItemPosition(TYPE_RECOMM));
        }
        // seedingTitle is read when buildRecommNewView creates its view, so an empty title from
        // the reply keeps the earlier value.
        if (!TextUtils.isEmpty(itemData.getSeedingTitle())) {
            seedingTitle = itemData.getSeedingTitle();
        }
    }

    /**
     * Returns the items index of the first row of the given type, or 0 when there is no such row
     * or `items` is null.
     */
    private int findItemPosition(int itemType) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                Common.Item item = items.get(i);
                if (item != null && item.type == itemType) {
                    return i;
                }
            }
        }
        return 0;
    }

    private void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    private void showEmptyView() {
        if (activity != null) {
            ((MallMommyBuyItemDetailActivity)activity).showEmpty();
        }
    }
    private boolean isRequestOk(Message message) {
        // The reply's error code is carried in arg1 and checked with ErrorCode.isOK.
        return ErrorCode.isOK(message.arg1);
    }

    /**
     * Builds a type 1 comment row. The author is found by matching the comment uid with a user
     * uid. The JSON in data becomes text pieces (type 0) and photos (type 1), and the JSON in prop
     * becomes key/value props. A field is left unset when its source is missing or fails to parse.
     */
    private MallMommyBuyComment buildCommentItem(MallComment mallComment, List<UserData> users) {
        if (mallComment == null) {
            return null;
        }

        MallMommyBuyComment comment = new MallMommyBuyComment(1);
        if (mallComment.getCommentid() != null) {
            comment.id = mallComment.getCommentid();
        }
        if (users != null && !users.isEmpty()) {
            for (UserData u : users) {
                if (u == null) {
                    continue;
                }

                // Comments or users with a null uid can never match, so the row then has no name,
                // birthday or avatar.
                if (mallComment.getUid() == null || u.getUID() == null) {
                    continue;
                }

                // Only the first user with the same uid is used; the loop breaks after filling the
                // fields.
                if (mallComment.getUid().longValue() == u.getUID().longValue()) {
                    comment.userName = u.getScreenName();
                    comment.babyBirthday = u.getBabyBirthday();
                    if (u.getBabyType() != null) {
                        comment.babyType = u.getBabyType();
                    }
                    if (!TextUtils.isEmpty(u.getAvatar())) {
                        ActiListItem.ItemPhoto itemPhoto = new ActiListItem.ItemPhoto(0);
                        // An avatar string that contains "http" is stored as a url; any other
                        // string is kept as serialized photo data for the image loader.
                        if (u.getAvatar().contains("http")) {
                            itemPhoto.url = u.getAvatar();
                        } else {
                            itemPhoto.gsonData = u.getAvatar();
                        }
                        itemPhoto.displayWidth = getResources().getDimensionPixelSize(R.dimen.mall_comment_avatar_width);
                        itemPhoto.displayHeight = getResources().getDimensionPixelSize(R.dimen.mall_comment_avatar_height);
                        itemPhoto.id = mallComment.getUid();
                        comment.avatarPhoto = itemPhoto;
                    }
                    break;
                }
            }
        }
        comment.createTime = mallComment.getCreateTime();
        // A missing rate becomes 0.
        comment.rate = mallComment.getRate() == null ? 0 : mallComment.getRate().intValue();
        comment.reply = mallComment.getReply();

        String data = mallComment.getData();
        List<PostPiece> piecies = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                // Parse failures are printed and leave piecies null, so a comment with bad data
                // shows no text or photos.
                piecies = GsonUtil.createGson()
                        .fromJson(data, new TypeToken<List<PostPiece>>(){}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (piecies != null) {
                for (PostPiece piece : piecies) {
                    if (piece == null || piece.getType() == null) {
                        continue;
                    }

                    if (piece.getType() == 0) {
                        if (comment.content == null) {
                            comment.content = new ArrayList<>();
                        }
                        comment.content.add(piece);
                    } else if (piece.getType() == 1) {
                        // Photo pieces with empty data are skipped; each kept photo gets the
                        // comment thumbnail size and the comment id.
                        if (!TextUtils.isEmpty(piece.getData())) {
                            ActiListItem.ItemPhoto item = new ActiListItem.ItemPhoto(0);
                            if (piece.getData().contains("http")) {
                                item.url = piece.getData();
                            } else {
                                item.gsonData = piece.getData();
                            }
                            item.displayWidth = getResources().getDimensionPixelSize(R.dimen.mall_comment_thumb_width_new);
                            item.displayHeight = getResources().getDimensionPixelSize(R.dimen.mall_comment_thumb_height_new);
                            item.id = comment.id;
                            if (comment.photos == null) {
                                comment.photos = new ArrayList<>();
                            }
                            comment.photos.add(item);
                        }
                    }
                }
            }
        }

        String prop = mallComment.getProp();
        List<MKeyValue> props = null;
        if (!TextUtils.isEmpty(prop)) {
            try {
                // A prop string that cannot be parsed is ignored without logging, and
                // comment.props is then left unset.
                props = GsonUtil.createGson().fromJson(prop, new TypeToken<List<MKeyValue>>() {
                }.getType());
            } catch (Exception e) {
            }

            if (props != null) {
                comment.props = props;
            }
        }

        return comment;
    }

    /**
     * Appends the comment section. A title row (type 3) is added when commentCount is above 0,
     * followed by one row per comment that builds, with the last source entry flagged bottom, and
     * then a divider. For example, a count of 5 with two comments gives title, comment,
     * comment(bottom), divider. With no comments and a count of 0, nothing is added.
     */
    private void addCommentItems(List<MallComment> comments, List<UserData> users) {
        if (commentCount > 0) {
            items.add(new Common.Item(3));
        }
        if (comments == null || comments.isEmpty()) {
            // With a positive count but no comment bodies, the title row still gets its closing
            // divider.
            if (commentCount > 0) {
                items.add(new Common.Item(2));
            }
            return;
        }

        for (int i = 0; i < comments.size(); i++) {
            MallComment comment = comments.get(i);
            if (comment == null) {
                continue;
            }

            MallMommyBuyComment c = buildCommentItem(comment, users);
            if (c == null) {
                continue;
            }
            c.bottom = i == comments.size() - 1;
            items.add(c);
        }
        items.add(new Common.Item(2));
    }

    private void addSecKillItem(MallItemData data) {
        // A seckill row is added only when secData and both its start and end times are non-null;
        // data itself must not be null, which buildItems ensures.
        boolean secKillEnable = data.getSecData() != null && data.getSecData().getSeckillStart() != null && data.getSecData().getSeckillEnd() != null;
        if (secKillEnable){
            items.add(new MallGoodDetailSecKillItem(12, data));
        }
    }

    /**
     * Removes the first type 12 row and refreshes the adapter; if there is no such row, nothing
     * changes.
     */
    public void removeSecKill(){
        if (items == null || items.isEmpty()) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            Common.Item token = items.get(i);
            if (token != null && token.type == 12) {
                items.remove(i);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }

    /**
     * Reuses a type 0 row when it is at index 0 (reset first), or else appends a new one. It then
     * copies title, prices, tags, props, models, seckill timing, shipping info and cells from the
     * reply, and finally appends a divider.
     */
    private void fillBaseInfo(MallItemData itemData) {
        MallMommyBuyItemBaseInfoItem baseInfoItem = null;
        if (!items.isEmpty()) {
            Common.Item item = items.get(0);
            if (item != null && item.type == 0) {
                baseInfoItem = (MallMommyBuyItemBaseInfoItem) item;
                baseInfoItem.reset();
            }
        }
        if (baseInfoItem == null) {
            baseInfoItem = new MallMommyBuyItemBaseInfoItem(0);
            items.add(baseInfoItem);
        }

        baseInfoItem.logTrackInfo = itemData.getLogTrackInfo();

        baseInfoItem.title = itemData.getTitle();
        baseInfoItem.desc = itemData.getDesc();

        baseInfoItem.remark = itemData.getRemark();
        baseInfoItem.oriPrice = itemData.getPrice();
        baseInfoItem.proPrice = itemData.getPricePro();
        // Member price and title are copied only when present, so a reused row keeps whatever
        // reset() left for them.
        if (itemData.getItemMemberData() != null) {
            if (itemData.getItemMemberData().getMemberPrice() != null){
                baseInfoItem.memberPrice = itemData.getItemMemberData().getMemberPrice();
            }
            if (itemData.getItemMemberData().getMemberPriceTitle() != null){
                baseInfoItem.memberTitle = itemData.getItemMemberData().getMemberPriceTitle();
            }
        }

        baseInfoItem.subTitleTagList = MallUtils.getMallTagByType(itemData.getTagList(), 2);
        baseInfoItem.detailTagList = MallUtils.getMallTagByType(itemData.getTagList(), 0);

        baseInfoItem.props = itemData.getProps();

        baseInfoItem.models = itemData.getModels();

        baseInfoItem.trail = itemData.getBuyerTrail();

        // postfee starts at 0 and is overwritten below only when the reply carries a fee, so a
        // null fee shows as 0.
        baseInfoItem.postfee = 0L;
        baseInfoItem.quantityTip = itemData.getQuantityTip();
        baseInfoItem.trail = itemData.getBuyerTrail();
        // Null quantity becomes 0, and null rebate or tag titles become empty strings.
        baseInfoItem.quantity = itemData.getQuantity() == null ? 0 : itemData.getQuantity();
        baseInfoItem.rebateTitle = itemData.getRebateInfoPrefix() == null ? "" : itemData.getRebateInfoPrefix();
        baseInfoItem.tagTitle = itemData.getTagListTitle() == null ? "" : itemData.getTagListTitle();
        // Seckill timing and quantity are copied only when secData exists; a null total quantity
        // becomes 0.
        if (itemData.getSecData() != null) {
            baseInfoItem.seckillStart = itemData.getSecData().getSeckillStart();
            baseInfoItem.seckillEnd = itemData.getSecData().getSeckillEnd();
            baseInfoItem.secQuantity = itemData.getSecData().getTotalQuantity() == null ? 0 : itemData.getSecData().getTotalQuantity();
            baseInfoItem.secsaleInfo = itemData.getSecData().getSaleInfo();
        }

        if (itemData.getPostFee() != null) {
            baseInfoItem.postfee = itemData.getPostFee();
        }
        SaleShipInfo saleShipInfo = itemData.getShipInfo();
        baseInfoItem.saleShipInfo = saleShipInfo;
        if (saleShipInfo != null) {
            if (saleShipInfo.getId() != null) {
                baseInfoItem.saleInfoId = saleShipInfo.getId();
            }
            if (!TextUtils.isEmpty(saleShipInfo.getPicture())) {
                baseInfoItem.countryPhoto = new ActiListItem.ItemPhoto(0);
                // Like the comment avatars, a picture containing "http" is used as a url, and any
                // other string is kept as gsonData together with the file data built from it.
                if (saleShipInfo.getPicture().contains("http")) {
                    baseInfoItem.countryPhoto.url = saleShipInfo.getPicture();
                } else {
                    baseInfoItem.countryPhoto.gsonData = saleShipInfo.getPicture();
                    baseInfoItem.countryPhoto.fileData = FileDataUtils.createFileData(saleShipInfo.getPicture());
                }
            }
        }

        baseInfoItem.cells = itemData.getCells();
        baseInfoItem.activityInfoTitle = itemData.getActivityInfoPrefix();

        items.add(new Common.Item(2));
    }
    /**
     * The brand row and its divider are added together, and only when the reply has a brand.
     */
    private void addBrandItem(MallBrand brand) {
        if (brand != null) {
            items.add(new MallDetailBrandItem(brand, 4));
            items.add(new Common.Item(2));
        }
    }

    /**
     * All recommendations go into recommList, and a single TYPE_RECOMM row stands for the whole
     * group; the adapter hands recommList to the view it builds for that row.
     */
    private void addRecommItems(ArrayList<MallItemRecommend> recommends) {
        if (recommends == null || recommends.isEmpty()) {
            return;
        }
        recommList = buildRecommItems(recommends);
        items.add(new Common.Item(TYPE_RECOMM));
        items.add(new Common.Item(2));
    }

    /**
     * Same pattern as addRecommItems for the seeding recommendations, stored in recommNewList
     * behind one TYPE_RECOMM_NEW row.
     */
    private void addRecommNewItems(final List<MallItemRecommend> seedingRecommend) {
        if (seedingRecommend == null || seedingRecommend.isEmpty()) {
            return;
        }
        recommNewList = buildRecommNewItems(seedingRecommend);
        items.add(new Common.Item(TYPE_RECOMM_NEW));
        items.add(new Common.Item(2));
    }

    /**
     * The pull-up row (type 6) is added last, so it is the final row of the list.
     */
    private void addPullUpItem() {
        items.add(new Common.Item(6));
    }

    /**
     * Null entries are skipped; each kept entry becomes a MallDetailRecommItem tagged TYPE_RECOMM.
     */
    private List<BaseItem> buildRecommItems(ArrayList<MallItemRecommend> recommends) {
        List<BaseItem> items = new ArrayList<>();
        for (int i = 0, count = recommends.size(); i < count; i++) {
            MallItemRecommend recommend = recommends.get(i);
            if (recommend != null) {
                items.add(new MallDetailRecommItem(TYPE_RECOMM, recommend));
            }
        }
        return items;
    }

    private List<BaseItem> buildRecommNewItems(final List<MallItemRecommend> seedingRecommend) {
        List<BaseItem> items = new ArrayList<>();
        for (int i = 0, count = seedingRecommend.size(); i < count; i++) {
            MallItemRecommend recommend = seedingRecommend.get(i);
            if (recommend != null) {
                items.add(new MallDetailRecommItem(TYPE_RECOMM_NEW, recommend));
            }
        }
        return items;
    }

    /**
     * Keeps `scrolling` true during touch scrolls and flings and false when idle; any other state
     * leaves it as it was.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                scrolling = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                scrolling = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                scrolling = true;
                break;
        }
    }

    /**
     * Skips callbacks that arrive before any child is laid out, then pauses the banner video,
     * updates the titlebar and logs exposures.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view == null) {
            return;
        }

        if (view.getChildAt(0) == null) {
            return;
        }

        // The header is list position 0, so a first visible position above 0 means the banner
        // header is no longer the top row.
        if (firstVisibleItem > 0 && bannerView != null) {
            bannerView.pauseVideo(false);
        }

        if (titlebarChangeListener != null && !selectingInitial) {
            titlebarChangeListener.onChange(getScrollYDistance());
        }

        updateScrollState(view, firstVisibleItem, visibleItemCount);
    }

    /**
     * Logs exposures. On the first call after a reset, every visible position is handled; after
     * that only the row that just entered is logged: at the top when moving toward the list start,
     * at the bottom otherwise. Header positions go to onHeaderVisible, and other positions are
     * converted to items indexes.
     */
    private void updateScrollState(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (firstScroll) {
            // An empty visible range leaves firstScroll set, so the full logging pass waits for a
            // callback that has visible rows.
            if (visibleItemCount <= 0) {
                return;
            }
            firstScroll = false;

            int currentHeaderVisibility = getHeadViewCount();
            int lastVisible = firstVisibleItem + visibleItemCount;

            for (int i = firstVisibleItem; i < lastVisible; i++) {
                if (i < currentHeaderVisibility) {
                    onHeaderVisible();
                    continue;
                }
                logItemView(i - currentHeaderVisibility);
            }
        } else {
            View child = view.getChildAt(0);
            int currentTop = 0;
            if (child != null) {
                currentTop = child.getTop();
            }
            // Same first row: a larger top means the content moved toward the start, and a smaller
            // one means it moved toward the end; an equal top keeps the previous direction.
            if (firstVisibleItem == lastFirstVisible) {
                if (currentTop > lastTop) {
                    scrollingDown = true;
                } else if (currentTop < lastTop) {
                    scrollingDown = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingDown = true;
            } else {
                scrollingDown = false;
            }

            int headerCount = getHeadViewCount();

            if (scrollingDown) {
                // Moving toward the start logs only when a new row became first, so small moves
                // within the same first row log nothing.
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headerCount) {
                        onHeaderVisible();
                    } else {
                        logItemView(firstVisibleItem - headerCount);
                    }
                }
            } else {
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                if (lastVisibleItem != lastLastVisible) {
                    // Worked example: one header, first visible position 3 and 4 visible rows give
                    // lastVisibleItem 7, and 7 - 1 - 1 = items index 5, which is list position 6,
                    // the bottom row on screen.
                    int endVisibleItem = lastVisibleItem - headerCount - 1;
                    logItemView(endVisibleItem);
                }
            }

            // lastTop is updated only on this path; the first-scroll pass leaves it unchanged.
            lastTop = currentTop;
        }

        // Recorded on both paths, so the next callback compares against this one, except when the
        // first-scroll path returned early.
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleItemCount;
    }

    // Header visibility is not logged.
    private void onHeaderVisible() {
    }

    /**
     * The banner header counts even when setupBanner hid the banner view inside it, because the
     * header view is still in the list.
     */
    private int getHeadViewCount() {
        int headCount = 0;
        if (listView != null && listView.getHeaderViewsCount() > 0) {
            headCount = listView.getHeaderViewsCount();
        }
        return headCount;
    }

    /**
     * Reports the banner view's visibility, or GONE when there is no banner view.
     */
    private int getBannerHeadViewVisible() {
        if (bannerView != null) {
            return bannerView.getVisibility();
        }
        return View.GONE;
    }

    /**
     * Takes an items index and ignores values outside `items`. Brand and goods-info rows log a
     * View with their track info. Recommendation rows get onResume on their attached view. A base
     * info row logs every non-null cart tip inside its cells, and a member row logs View_Vipbar.
     */
    private void logItemView(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            Common.Item item = items.get(position);
            if (item != null) {
                if (item.type == 4) {
                    logMall(true, ((MallDetailBrandItem)item).logTrackInfo);
                } else if (item.type == TYPE_RECOMM) {
                    // Converts back to a child index: with one header, items index 4 and first
                    // visible position 2, list position 5 becomes child 3; the inner range check
                    // makes sure that child is actually attached.
                    int childIndex = position + getHeadViewCount();
                    if (listView != null && childIndex >= 0 && childIndex <= listView.getFirstVisiblePosition() + listView.getChildCount()) {
                        childIndex = childIndex - listView.getFirstVisiblePosition();
                        if (childIndex >= 0 && childIndex < listView.getChildCount()) {
                            View childItem = listView.getChildAt(childIndex);
                            if (childItem != null && childItem instanceof MallDetailRecommItemView) {
                                ((MallDetailRecommItemView) childItem).onResume();
                            }
                        }
                    }
                    // The TYPE_RECOMM branch returns here, so this row logs nothing further.
                    return;
                } else if (item.type == 0) {
                    MallMommyBuyItemBaseInfoItem baseInfoItem = (MallMommyBuyItemBaseInfoItem) item;
                    if (baseInfoItem.cells != null && !baseInfoItem.cells.isEmpty()) {
                        for (SaleCartTipCell cell : baseInfoItem.cells) {
                            if (cell == null || cell.getTip() == null || cell.getTip().isEmpty()) {
                                continue;
                            }

                            for (SaleCartTip tip : cell.getTip()) {
                                if (tip == null) {
                                    continue;
                                }

                                // Cart tips are logged with the item id attached through
                                // logMallWithId, unlike the plain logMall calls used for other
                                // rows.
                                logMallWithId(true, tip.getLogTrackInfo());
                            }
                        }
                    }
                } else if (item.type == TYPE_RECOMM_NEW) {
                    int childIndex = position + getHeadViewCount();
                    if (listView != null && childIndex >= 0 && childIndex <= listView.getFirstVisiblePosition() + listView.getChildCount()) {
                        childIndex = childIndex - listView.getFirstVisiblePosition();
                        if (childIndex >= 0 && childIndex < listView.getChildCount()) {
                            View childItem = listView.getChildAt(childIndex);
                            if (childItem != null && childItem instanceof MallDetailRecommItemViewNew) {
                                ((MallDetailRecommItemViewNew) childItem).onResume();
                            }
                        }
                    }
                } else if (item.type == 8){
                    logMall(true, ((MallDetailGoodsInfoItem)item).logTraskInfo);
                } else if (item.type == 9){
                    AliAnalytics.logMallV3(trackName, "View_Vipbar", null);
                }
            }
        }
    }

    private void logMall(boolean view, String logTrackInfo) {
        // `view` chooses the event name: true logs View, false logs Click.
        AliAnalytics.logMallV3(trackName, view ? "View" : "Click", logTrackInfo);
    }

    private void logMallWithId(boolean view, String logTrackInfo) {
        // Adds the current item id under numIId, so these events can be tied to the item.
        HashMap<String, String> propMap = new HashMap<>();
        propMap.put("numIId", String.valueOf(itemId));
        AliAnalytics.logMallV3(trackName, view ? "View" : "Click", logTrackInfo, propMap);
    }

    /**
     * Estimates the scroll offset. It records the first visible row's height under its position,
     * then adds how far that row's top has moved above the list and the cached heights of all
     * earlier positions. For example, position 2 with top -30 and cached heights 400 and 100 gives
     * 530. Positions whose height was never recorded add nothing.
     */
    private int getScrollYDistance() {
        int position = 0;
        int top = 0;
        if (listView != null) {
            View firstVisibleChild = listView.getChildAt(0);
            if (firstVisibleChild != null) {
                position = listView.getFirstVisiblePosition();
                int height = firstVisibleChild.getHeight();
                childHeights.put(position, height);
                top = -(firstVisibleChild.getTop());
            }
        }

        for (int i = 0; i < position; i++) {
            if (childHeights.get(i) != null) {
                top += childHeights.get(i);
            }
        }

        return top;
    }

    /**
     * Reads the outer `items`, `comments`, `commentCount` and recommendation lists directly, so
     * any change to those lists must be followed by notifyDataSetChanged.
     */
    class MallDetailAdapter extends BaseAdapter {
        private Context context;

        MallDetailAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Returns 0 when `items` is null, which is the case after onDestroy.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are just positions, so an id does not identify the same row across rebuilds.
            return i;
        }

        @Override
        public int getViewTypeCount() {
            // Row types are used directly as view types, so every type added to `items` must fall
            // in 0..12.
            return 13;
        }

        @Override
        public int getItemViewType(int position) {
            Common.Item i = (Common.Item) getItem(position);
            return i.type;
        }

        /**
         * Builds each row by its type, reusing convertView when the ListView supplies one of the
         * same type. Four row kinds are also stored on MallMommyBuyItemDetailBaseActivity so the
         * activity can reach the live view: base info, member, goods info and seckill.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Common.Item i = (Common.Item) getItem(position);
            // A null row returns convertView unchanged, which may itself be null.
            if (i == null) {
                return convertView;
            }
            final int itemType = getItemViewType(position);
            switch (itemType) {
                case 0:
                    MallBaseInfoView baseInfoView = buildBaseInfoView(i, convertView);
                    final BaseActivity act1 = activity;
                    if (act1 instanceof MallMommyBuyItemDetailBaseActivity) {
                        ((MallMommyBuyItemDetailBaseActivity) act1).mMallBaseInfoView = baseInfoView;
                    }
                    return baseInfoView;
                case 3:
                    RelativeLayout container = (RelativeLayout) convertView;
                    if (container == null) {
                        container = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.mall_detail_comment_title, parent, false);
                    }
                    TextView tv = (TextView) container.findViewById(R.id.tv_title);
                    // The title string is formatted with commentCount from the last reply, and a
                    // click opens the same comment list as a tap on a comment row.
                    tv.setText(getResources().getString(R.string.str_mall_detail_comment_title, commentCount));
                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, MallMommyBuyCommentListActivity.class);
                            intent.putExtra("item_id", itemId);
                            intent.putExtra("activity_type", 2);
                            activity.startActivity(intent);
                        }
                    });

                    ImageView bottomView = (ImageView) container.findViewById(R.id.iv_bottom_line);
                    if (bottomView != null) {
                        // The title row's bottom line is hidden while no comments are loaded,
                        // since no comment row follows it.
                        if (comments == null || comments.size() <= 0) {
                            bottomView.setVisibility(View.GONE);
                        } else {
                            bottomView.setVisibility(View.VISIBLE);
                        }
                    }
                    return container;
                case 2: {
                    ImageView v = (ImageView) convertView;
                    if (v == null) {
                        v = new ImageView(context);
                        // Divider rows are created once at the divider height dimension and reused
                        // as they are, because they carry no data.
                        v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                getResources().getDimensionPixelSize(R.dimen.mall_order_list_divider_height)));
                        v.setImageDrawable(new ColorDrawable(Color.parseColor("#f8f8f8")));
                        v.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    return v;
                }
                case 1:
                    return buildCommentView(i, convertView);
                case 9:
                    MallVipItemView vipItemView = buildVipView(i, parent, convertView);
                    final BaseActivity act2 = activity;
                    if (act2 instanceof MallMommyBuyItemDetailBaseActivity) {
                        ((MallMommyBuyItemDetailBaseActivity) act2).mVipItemView = vipItemView;
                    }
                    return vipItemView;
                case 8:
                    MallDetailGoodsInfoItemView mallDetailGoodsInfoView = buildGoodsInfoView(i, parent, convertView);
                    final BaseActivity act3 = activity;
                    if (act3 instanceof MallMommyBuyItemDetailBaseActivity) {
                        ((MallMommyBuyItemDetailBaseActivity) act3).mMallDetailGoodInfoView = mallDetailGoodsInfoView;
                    }
                    return mallDetailGoodsInfoView;
                case 7:
                    return buildPhotoListView(i, parent, convertView);
                case 4:
                    return buildBrandView(i, convertView);
                case TYPE_RECOMM: {
                    return buildRecommView(i, convertView);
                }
                case TYPE_RECOMM_NEW: {
                    return buildRecommNewView(i, convertView);
                }
                case 6:
                    LinearLayout popup = (LinearLayout) convertView;
                    if (popup == null) {
                        popup = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mall_detail_pull_up_item, parent, false);
                        // pullUpText is captured only when this row is inflated; a recycled view
                        // keeps the TextView captured when it was first made.
                        pullUpText = (TextView) popup.findViewById(R.id.tv_tip);
                    }
                    return popup;
                case 11: {
                    ImageView v = (ImageView) convertView;
                    if (v == null) {
                        v = new ImageView(context);
                        // Type 11 dividers are built the same way as type 2 but with the 12dp
                        // height dimension.
                        v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                getResources().getDimensionPixelSize(R.dimen.mall_order_list_divider_height_12dp)));
                        v.setImageDrawable(new ColorDrawable(Color.parseColor("#f8f8f8")));
                        v.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    return v;
                }
                case 12:
                    MallGoodDetailSecKillItemView secKillItemView = buildSecKillView(i, convertView);
                    final BaseActivity act4 = activity;
                    if (act4 instanceof MallMommyBuyItemDetailBaseActivity) {
                        ((MallMommyBuyItemDetailBaseActivity) act4).mGoodDetailSecKillItemView = secKillItemView;
                    }
                    return secKillItemView;
            }
            return convertView;
        }

        /**
         * Rebinds the seckill item on every call and asks the activity to start its countdown
         * updates each time the row is bound.
         */
        private MallGoodDetailSecKillItemView buildSecKillView(Common.Item i, View convertView) {
            MallGoodDetailSecKillItemView secKillItemView = (MallGoodDetailSecKillItemView) convertView;
            final BaseActivity act = activity;
            boolean isSecKill = false;
            if (act != null) {
                isSecKill = ((MallMommyBuyItemDetailActivity)act).isSecKill();
            }
            if (secKillItemView == null) {
                secKillItemView = new MallGoodDetailSecKillItemView(context);
            }
            MallGoodDetailSecKillItem item = (MallGoodDetailSecKillItem) i;
            secKillItemView.setItem(item);
            if (act != null) {
                ((MallMommyBuyItemDetailActivity) act).startUpdateCountDown();
            }
            return secKillItemView;
        }

        /**
         * The seckill flag goes to the constructor only when a new view is created, but to setItem
         * on every bind; the listener is this view, and the activity countdown is started on each
         * bind.
         */
        private MallBaseInfoView buildBaseInfoView(Common.Item i, View convertView) {
            MallBaseInfoView baseInfoView = (MallBaseInfoView) convertView;
            boolean isSecKill = false;
            final BaseActivity act = activity;
            if (act != null) {
                isSecKill = ((MallMommyBuyItemDetailActivity)act).isSecKill();
            }
            if (baseInfoView == null) {
                baseInfoView = new MallBaseInfoView(context, isSecKill, itemId);
            }
            baseInfoView.setItem((MallMommyBuyItemBaseInfoItem) i, isSecKill);
            baseInfoView.setOnBaseInfoListener(MallDetailListView.this);
            if (act != null) {
                ((MallMommyBuyItemDetailActivity) act).startUpdateCountDown();
            }
            return baseInfoView;
        }

        /**
         * Binds the sell-point texts and photos. Every photo gets the thumbnail size, its index
         * and a fitType, and each thumb slot is cleared first so a recycled view does not show
         * another row's images before the new ones load.
         */
        private View buildPhotoListView(Common.Item i, ViewGroup parent, View convertView) {
            MallDetailPhotoListItemView listItemView = (MallDetailPhotoListItemView) convertView;
            if (listItemView == null) {
                listItemView = (MallDetailPhotoListItemView) LayoutInflater.from(context).inflate(R.layout.mall_detail_photo_list, parent, false);
            }
            MallDetailSellPointItems item = (MallDetailSellPointItems)i;
            if (item != null && item.list != null) {
                listItemView.setInfo(item.list);
                listItemView.setPhotos(item.photos);
            }
            if (item != null && item.photos != null && !item.photos.isEmpty()) {
                for (int index = 0; index < item.photos.size(); index++) {
                    if (item.photos.get(index) != null) {
                        item.photos.get(index).displayWidth = getResources().
                                getDimensionPixelOffset(R.dimen.mall_mommy_buy_detail_sellpoint_avatar_width);
                        item.photos.get(index).displayHeight = getResources().
                                getDimensionPixelOffset(R.dimen.mall_mommy_buy_detail_sellpoint_avatar_height);
                        item.photos.get(index).index = index;
                        item.photos.get(index).fitType = 2;
                    }
                    listItemView.setThumb(null, index);
                }
                BTImageLoader.loadItemPhotoImages(activity, item.photos, listItemView);
            }
            return listItemView;
        }

        /**
         * Casts the row to its goods-info item and passes it to the view, inflating the view only
         * when no recycled one is available.
         */
        private MallDetailGoodsInfoItemView buildGoodsInfoView(Common.Item i, ViewGroup parent, View convertView) {
            MallDetailGoodsInfoItemView listItemView = (MallDetailGoodsInfoItemView) convertView;
            if (listItemView == null) {
                listItemView = (MallDetailGoodsInfoItemView) LayoutInflater.from(context).inflate(R.layout.mall_detail_goods_info, parent, false);
            }
            MallDetailGoodsInfoItem item = (MallDetailGoodsInfoItem)i;
            listItemView.setInfo(item);
            return listItemView;
        }

        private MallVipItemView buildVipView(Common.Item i, ViewGroup parent, View convertView) {
            MallVipItemView listItemView = (MallVipItemView) convertView;
            if (listItemView == null) {
                listItemView = (MallVipItemView) LayoutInflater.from(context).inflate(R.layout.mall_detail_vip_item_view, parent, false);
            }
            MallDetailMemberItem item = (MallDetailMemberItem)i;
            listItemView.setInfo(item);
            // Closing the banner removes the first member row, refreshes the list and saves the
            // choice, so addMemberItem leaves the row out in later builds.
            listItemView.setOnCloseClickListener(new MallVipItemView.onCloseClickListener() {
                @Override
                public void onCloseClick() {
                    if (items != null) {
                        for (Common.Item the : items) {
                            if (the.type != 9) {
                                continue;
                            }
                            items.remove(the);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            // Breaks right after the removal, so the for-each iterator is not
                            // advanced over a list it has just changed.
                            break;
                        }
                    }
                    BTEngine.singleton().getSpMgr().setMallVipRemindClose();
                }
            });
            // The logo is loaded at the vip logo dimensions with fitType 1 and isSquare false;
            // with no avatar nothing is loaded here.
            if (item.avatarPhoto != null) {
                ActiListItem.ItemPhoto photo = item.avatarPhoto;
                photo.isSquare = false;
                photo.fitType = 1;
                photo.displayWidth = getResources().getDimensionPixelOffset(R.dimen.mall_mommy_buy_vip_logo_width);
                photo.displayHeight = getResources().getDimensionPixelOffset(R.dimen.mall_mommy_buy_vip_logo_height);
                BTImageLoader.loadImage(activity, photo, photo.displayWidth, photo.displayHeight, listItemView);
            }
            return listItemView;
        }

        /**
         * Shows the comment body, up to four photo thumbnails and the author avatar; the avatar is
         * reset first so a recycled view never keeps the previous author's picture.
         */
        private View buildCommentView(Common.Item i, View convertView) {
            MallMommyBuyCommentView commentView = (MallMommyBuyCommentView) convertView;
            if (commentView == null) {
                commentView = new MallMommyBuyCommentView(context);
            }
            MallMommyBuyComment item = (MallMommyBuyComment) i;
            commentView.setOnPhotoClickListener(MallDetailListView.this);
            commentView.setItem(item, true, item.bottom);
            if (item.photos != null && !item.photos.isEmpty()) {
                // At most four photos are bound; a comment with six photos loads only the first
                // four through subList(0, 4).
                int size = Math.min(item.photos.size(), 4);
                for (int index = 0; index < size; index++) {
                    commentView.setThumb(null, index);
                    ActiListItem.ItemPhoto photo = item.photos.get(index);
                    if (photo != null) {
                        photo.displayWidth = getResources().getDimensionPixelOffset(R.dimen.mall_comment_thumb_width_new);
                        photo.displayHeight = getResources().getDimensionPixelOffset(R.dimen.mall_comment_thumb_height_new);
                        photo.index = index;
                    }
                    BTImageLoader.loadItemPhotoImages(activity, item.photos.subList(0, size), commentView.getCommentTarget());
                }
            }
            commentView.setAvatar(null);
            if (item.avatarPhoto != null) {
                ActiListItem.ItemPhoto photo = item.avatarPhoto;
                item.avatarPhoto.isSquare = true;
                photo.displayWidth = getResources().getDimensionPixelOffset(R.dimen.mall_comment_avatar_width);
                photo.displayHeight = getResources().getDimensionPixelOffset(R.dimen.mall_comment_avatar_height);
                BTImageLoader.loadImage(activity, photo, photo.displayWidth, photo.displayHeight, commentView.getAvatarTarget());
            } else {
                // With no avatar a null photo is passed to the avatar target.
                BTImageLoader.loadImage(activity, null, 0, 0, commentView.getAvatarTarget());
            }
            return commentView;
        }

        /**
         * Avatar and country images are set to null before loading, so a recycled brand view does
         * not briefly show the previous brand's images.
         */
        private View buildBrandView(Common.Item i, View convertView) {
            MallDetailBrandItemView brandView = (MallDetailBrandItemView) convertView;
            if (brandView == null) {
                brandView = new MallDetailBrandItemView(context);
            }
            MallDetailBrandItem item = (MallDetailBrandItem)i;
            brandView.setInfo(item);
            brandView.setAvatar(null);
            loadBrandAvatar(item, brandView);
            brandView.setCountry(null);
            loadBrandCountry(item, brandView);
            return brandView;
        }

        /**
         * The recommendation list is given to the view only when it is created, so a recycled view
         * keeps the list it was built with; the log listeners are set again on every bind.
         */
        private View buildRecommView(Common.Item i, View convertView) {
            MallDetailRecommItemView recommView = (MallDetailRecommItemView) convertView;
            if (recommView == null) {
                recommView = new MallDetailRecommItemView(getContext(), recommList);
            }
            recommView.setScrollLogListener(MallDetailListView.this);
            recommView.setClickLogListener(MallDetailListView.this);
            return recommView;
        }

        /**
         * Built with recommNewList and seedingTitle at creation time; click logs from this view
         * are turned into Click events through logMall.
         */
        private View buildRecommNewView(Common.Item i, View convertView) {
            MallDetailRecommItemViewNew recommView = (MallDetailRecommItemViewNew) convertView;
            if (recommView == null) {
                recommView = new MallDetailRecommItemViewNew(getContext(), recommNewList, seedingTitle);
            }
            recommView.setScrollLogListener(MallDetailListView.this);
            recommView.setClickLogListener(new MallDetailRecommItemViewNew.ClickLogListener() {
                @Override
                public void onClickLoged(String logTrackInfo) {
                    logMall(false, logTrackInfo);
                }
            });
            return recommView;
        }
    }

    /**
     * Sizes the brand avatar before loading; with no avatar the loader is called with a null photo
     * and a 0x0 size.
     */
    private void loadBrandAvatar(MallDetailBrandItem item, MallDetailBrandItemView brandView) {
        if (item == null) {
            return;
        }

        int w = 0;
        int h = 0;
        if (item.avatarPhoto != null) {
            item.avatarPhoto.displayWidth = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_detail_brand_avatar_width);
            item.avatarPhoto.displayHeight = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_detail_brand_avatar_height);
            w = item.avatarPhoto.displayWidth;
            h = item.avatarPhoto.displayHeight;
        }
        BTImageLoader.loadImage(activity, item.avatarPhoto, w, h,
                brandView.getAvatarTarget());
    }

    /**
     * Same as loadBrandAvatar but for the brand's country image, using the country dimensions.
     */
    private void loadBrandCountry(MallDetailBrandItem item, MallDetailBrandItemView brandView) {
        if (item == null) {
            return;
        }

        int w = 0;
        int h = 0;
        if (item.countryPhoto != null) {
            item.countryPhoto.displayWidth = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_detail_country_width);
            item.countryPhoto.displayHeight = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_detail_country_height);
            w = item.countryPhoto.displayWidth;
            h = item.countryPhoto.displayHeight;
        }
        BTImageLoader.loadImage(activity, item.countryPhoto, w, h,
                brandView.getCountryTarget());
    }

    /**
     * Logs the click with the item id, then passes the url to the activity when one is attached.
     */
    @Override
    public void onSaleInfoClick(String url, String logTrackInfo) {
        logMallWithId(false, logTrackInfo);
        final BaseActivity act = activity;
        if (act != null) {
            ((MallMommyBuyItemDetailActivity) act).onSaleClick(url);
        }
    }

    @Override
    public void onTrailClick(String url) {
        final BaseActivity act = activity;
        if (act != null) {
            ((MallMommyBuyItemDetailActivity) act).onTrailClick(url);
        }
    }

    @Override
    public void onCommentLike(long id, boolean like, String logTrackInfo) {
    }

    /**
     * Coupon taps are logged as Get_Coupon events carrying the item id.
     */
    @Override
    public void onCouponClick(String logTrackInfo) {
        HashMap<String, String> propMap = new HashMap<>();
        propMap.put("numIId", String.valueOf(itemId));
        AliAnalytics.logMallV3(trackName, "Get_Coupon",
                logTrackInfo, propMap);
    }

    @Override
    public void onPhotoClick(long commentId, int position) {
        // Each photo adds its serialized data, or its url when it has none, so position indexes
        // this list as it indexes the comment's photos.
        ArrayList<String> list = null;
        if (items != null) {
            for (Common.Item item : items) {
                if (item == null) {
                    continue;
                }
                if (item.type == 1) {
                    // Only the first comment row whose id matches commentId is used; the search
                    // stops there.
                    if (item.id == commentId) {
                        MallMommyBuyComment comment = (MallMommyBuyComment) item;
                        if (comment.photos != null && !comment.photos.isEmpty()) {
                            for (ActiListItem.ItemPhoto itemPhoto : comment.photos) {
                                if (itemPhoto == null) {
                                    continue;
                                }
                                if (list == null) {
                                    list = new ArrayList<>();
                                }
                                list.add(TextUtils.isEmpty(itemPhoto.gsonData) ? itemPhoto.url : itemPhoto.gsonData);
                            }
                        }
                        break;
                    }
                }
            }
        }

        // No viewer opens when no comment matched or its photos were all null; otherwise position
        // is passed through unchanged as the start index.
        if (list != null) {
            Intent intent = new Intent(activity, BaseLargeViewActivity.class);
            intent.putExtra("position", position);
            intent.putStringArrayListExtra("gson_list", list);
            activity.startActivity(intent);
        }
    }

    /**
     * Only logTrackInfo is used; position, viewId and type are not read here.
     */
    @Override
    public void onScrollLoged(int position, long viewId, int type, String logTrackInfo) {
        logMall(true, logTrackInfo);
    }

    @Override
    public void onClickLoged(String logTrackInfo) {
        logMall(false, logTrackInfo);
    }

    public interface ICouponClickLogListener {
        public void onClick(String logTrackInfo);
    }

    /**
     * Receives the scroll estimate from getScrollYDistance in pixels, reported on every onScroll
     * except while selectingInitial is set.
     */
    public interface OnTitlebarChangeListener {
        public void onChange(int distance);
    }
}
