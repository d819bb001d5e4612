/*
 * Shows the goods of one flash-sale set as a pull-to-refresh list with a banner header, and logs
 * analytics views and clicks for its rows. onCreate takes the set's id, topic date, countdown
 * hours and status, saves them to Config, and registers two activity message receivers.
 * setCurrentTab then shows cached items from MallMgr or asks MallMgr for fresh ones, and onBTMore
 * and onDoRefresh request further pages or a reload. The item-list receiver turns each response
 * into mItems rows, which SecKillListAdapter renders: type 0 for the status countdown, 1 for a
 * goods item, 2 for a divider and 3 for the load-more row. Countdown timers in visible status rows
 * are stopped and restarted as the page pauses, resumes or changes tab.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.mall.sale.SaleSeckillItem;
import com.dw.btime.dto.mall.sale.SaleSeckillItemListRes;
import com.dw.btime.dto.mall.sale.SaleSeckillSet;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTListBaseView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.IQbb6UrlListener;
import com.dw.btime.view.RefreshProgressView;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Listens to its own banner header for clicks, deletes and page changes, and to each goods row for
 * clicks and remind toggles.
 */
public class MallSecKillListView extends BTListBaseView
        implements MallBannerView.OnBannerClickListener,
        MallBannerView.OnBannerDelListener,
        MallBannerView.OnBannerSelectedListener,
        MallSecKillItemView.OnHandleSecKillListener {
    private static final String TAG = "MallSecKillListView";

    private OnUIChangedListener uiChangedListener;
    private IQbb6UrlListener qbb6Listener;
    /**
     * Kept so onDestroy can unregister the same instance from the activity.
     */
    private BTMessageLooper.OnMessageListener itemListListener;
    private BTMessageLooper.OnMessageListener remindListener;

    private SecKillListAdapter adapter;
    /**
     * Raw items received so far; its size is the start offset sent with the next page request.
     */
    private List<SaleSeckillItem> secKillItems;

    private boolean currentTab = false;
    private boolean loaded = false;
    private boolean paused = false;
    /**
     * When true, the next onScroll logs a view for every visible row instead of only the row that
     * just came into sight.
     */
    private boolean scrollPending = true;
    /**
     * The previous scroll frame's first position and its exclusive end position (first plus
     * count), used to tell scroll direction and newly shown rows.
     */
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastTop = 0;

    private boolean scrollingUp = false;

    /**
     * Id returned by the last load-more request; a response carrying this id is appended rather
     * than replacing the list.
     */
    private int requestId;
    private long secKillId;
    /**
     * Paging cursor from the last response; 0 means the server gave none, so no load-more row is
     * offered.
     */
    private long listId;
    private MallBannerView bannerView;
    private int secKillStatus;
    private int countDownHours;
    /**
     * Banner page last reported by onBannerSelected; indexes logTrackInfos when the banner view is
     * logged.
     */
    private int bannerIndex = 0;
    private Date topicDate;
    private List<Long> itemIds;
    private List<String> logTrackInfos;
    private List<String> qbb6Urls;
    /**
     * Handed to every goods row in getView.
     */
    private Handler handler;

    public MallSecKillListView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.crazy_buy_list, this, true);
        mEmpty = root.findViewById(R.id.empty);
        mProgress = root.findViewById(R.id.progress);

        // The update bar only refreshes from the top with no slogan, and uses the mall-specific
        // height for its progress view.
        int updateBarHeight = getResources().getDimensionPixelSize(R.dimen.update_bar_height_mall);
        mUpdateBar = (RefreshableView)root.findViewById(R.id.update_bar);
        RefreshProgressView refreshProgressView =
                (RefreshProgressView)root.findViewById(R.id.progress_view);
        mUpdateBar.setRefreshProgressView(refreshProgressView);
        mUpdateBar.setNeedRefreshTop(false);
        mUpdateBar.setRefreshViewHeight(updateBarHeight);
        mUpdateBar.setNeedSlogan(false);
        mUpdateBar.setRefreshListener(this);

        mListView = (ListView) root.findViewById(R.id.list);
        mListView.setHeaderDividersEnabled(false);
        // Scroll events pass through PauseOnScrollListener, which gets the image loader for this
        // view and this view as its listener, so onScroll and onScrollStateChanged below can run.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this),
                true, MallSecKillListView.this));
        // Countdown rows that scroll off into the scrap heap are stopped here, because stopTimers
        // and restartTimers only reach rows still attached.
        mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view != null && view instanceof MallSecKillStatusTimeView) {
                    ((MallSecKillStatusTimeView) view).stop();
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (adapter == null || mListView == null) {
                    return;
                }
                // List positions include the banner header. With one header, tapping position 1
                // opens adapter item 0.
                int pos = position - mListView.getHeaderViewsCount();
                if (pos < 0 || pos >= adapter.getCount()) {
                    return;
                }
                BaseItem baseItem = (BaseItem) adapter.getItem(pos);
                if (baseItem == null) {
                    return;
                }
                // Only goods rows react to taps; status, divider and load-more rows are ignored.
                if (baseItem.itemType == 1) {
                    MallSecKillUIItem uiItem = (MallSecKillUIItem) baseItem;
                    logTrack(false, uiItem.logTrackInfo);
                    if (qbb6Listener != null) {
                        qbb6Listener.onQbb6Click(uiItem.schItemId, uiItem.url, -1, uiItem.logTrackInfo);
                    }
                }
            }
        });
        // Added in the constructor, before appendItems or refreshItems first set the adapter.
        addBannerHeader();
    }

    /**
     * onVisible gets true once the first visible list position is 48 or more, and false below
     * that.
     */
    public interface OnUIChangedListener {
        void onVisible(boolean visible);
    }

    public void setOnUIChangedListener(OnUIChangedListener listener) {
        this.uiChangedListener = listener;
    }

    /**
     * Inflated without a parent, then the whole inflated root is added as the list's only header
     * here.
     */
    private void addBannerHeader() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.mall_home_banner_list_item, null);
        View bannerHeadView = root.findViewById(R.id.head_view);
        bannerView = (MallBannerView) bannerHeadView.findViewById(R.id.view_banner);
        bannerView.setOnBannerClickListener(this);
        bannerView.setOnBannerDelListener(this);
        bannerView.setOnBannerSelectedListener(this);
        mListView.addHeaderView(root);
    }

    private void setBannerViewVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(bannerView);
        } else {
            BTViewUtils.setViewGone(bannerView);
        }
    }

    /**
     * A null set leaves the banner as it is.
     */
    private void hideBanner(SaleSeckillSet seckillSet) {
        if (seckillSet == null) {
            return;
        }
        setBannerViewVisible(false);
    }

    /**
     * Must run before the view is used. It stores the handler for goods rows, registers the
     * response receivers on the given activity, and copies the set's fields. A null id, countdown
     * or status keeps the field's previous value.
     */
    public void onCreate(SaleSeckillSet seckillSet, BaseActivity activity, Handler handler) {
        this.handler = handler;
        registerReceivers(activity);
        mActivity = activity;

        if (seckillSet != null) {
            // The banner is hidden whenever a set is given. Its header row stays in the list, so
            // getHeadViewCount still counts it.
            hideBanner(seckillSet);
            if (seckillSet.getId() != null) {
                secKillId = seckillSet.getId();
            }
            Config config = BTEngine.singleton().getConfig();
            topicDate = seckillSet.getTopicDate();
            // The stored topic date is keyed by set id. When it differs from the set's, both the
            // stored date (0 for a null date) and the derived local topic date are replaced.
            long savedTopicDate = config.getMallSecKillTopicDate(secKillId);
            if (seckillSet.getCountDownHours() != null) {
                countDownHours = seckillSet.getCountDownHours();
            }
            if (!Utils.isTopicDateEqual(topicDate, savedTopicDate)) {
                long newTopicDate = 0;
                if (topicDate != null) {
                    newTopicDate = topicDate.getTime();
                }
                config.setMallSecKillTopicDate(secKillId, newTopicDate);
                config.setMallSecKillLocalTopicDate(secKillId,
                        BTEngine.singleton().getMallMgr().getLocalTopicDate(topicDate, countDownHours));
            }
            // A change in countdown hours alone also recomputes the local topic date, because
            // MallMgr derives it from both the topic date and the hours.
            int sec = BTEngine.singleton().getConfig().getMallSecKillHours(secKillId);
            if (countDownHours != sec ) {
                config.setMallSecKillHours(secKillId, countDownHours);
                config.setMallSecKillLocalTopicDate(secKillId,
                        BTEngine.singleton().getMallMgr().getLocalTopicDate(topicDate, countDownHours));
            }
            if (seckillSet.getSkStatus() != null) {
                secKillStatus = seckillSet.getSkStatus();
            }
        }
    }

    /**
     * Jumps to the first position (the banner header) and then replays row animations once the
     * list has settled.
     */
    public void moveToTop() {
        if (mListView != null) {
            mListView.setSelection(0);
        }
        scheduleAnimation();
    }

    private void registerReceivers(BaseActivity activity) {
        if (activity == null) {
            return;
        }

        // Handles responses to both full reloads and page appends. Responses for other set ids are
        // skipped after the state reset.
        itemListListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, true);
                Bundle args = msg.getData();
                long qid = args.getLong("id", 0);
                if (qid != secKillId) {
                    return;
                }
                int rid = args.getInt("requestId", 0);
                // Only onBTMore stores requestId, so responses to the requests from setCurrentTab,
                // loadCachedItems and onDoRefresh replace the list.
                boolean isMore = (requestId != 0 && requestId == rid);
                if (BaseActivity.isMessageOK(msg)) {
                    SaleSeckillItemListRes res = (SaleSeckillItemListRes) msg.obj;
                    boolean more = false;
                    List<SaleSeckillItem> list = null;
                    if (res != null) {
                        list = res.getItemList();
                        if (res.getListId() != null) {
                            listId = res.getListId();
                        } else {
                            listId = 0;
                        }
                    }
                    if (isMore) {
                        if (list != null) {
                            // A page counts as full at 20 or more items. For example, 20 items
                            // with list id 57 adds a load-more row, while 12 items or a list id of
                            // 0 does not.
                            if (list.size() >= 20 && listId != 0) {
                                more = true;
                            }
                            if (secKillItems == null) {
                                secKillItems = new ArrayList<SaleSeckillItem>();
                            }
                            secKillItems.addAll(list);
                        }
                        appendItems(list, more);
                    } else {
                        // A successful reload with no list keeps the previous items and rebuilds
                        // the rows from them.
                        if (list != null) {
                            secKillItems = list;
                        }
                        refreshItems(secKillItems);
                    }
                } else if (mItems == null || mItems.isEmpty()) {
                    setEmptyVisible(true, true, null);
                } else if (isMore) {
                    appendItems(null, false);
                }
            }
        };
        activity.registerMessageReceiver("/mall/sale/seckill/item/list/get", itemListListener);

        // Completes the remind toggle started by onNotice. The waiting dialog is always hidden,
        // and toasts or errors only show while the page is not paused.
        remindListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, true);
                hideWaitingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle args = msg.getData();
                    long schItemId = args.getLong("id", 0);
                    boolean remind = args.getBoolean("mall_seckill_remind", false);
                    if (!paused) {
                        if (remind) {
                            CommonUI.showSecKillToast(mActivity, R.string.str_mall_seckill_remind_me_tip);
                        } else {
                            CommonUI.showSecKillToast(mActivity, R.string.str_mall_seckill_unremind_me_tip);
                        }
                    }
                    // The row's remind flag is updated even while paused, so it is correct when
                    // the page returns.
                    updateRemindState(schItemId, remind);
                } else {
                    if (!paused) {
                        // Network failures are shown from their code, and other failures from the
                        // server's error text in CommonRes.
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(mActivity, msg.arg1);
                        } else {
                            CommonUI.showError(mActivity, getErrorMessage(msg));
                        }
                    }
                }
            }
        };
        activity.registerMessageReceiver("/mall/sale/seckill/item/remind/set", remindListener);
    }

    /**
     * Changes only the first goods row with the given schedule id, and redraws only if such a row
     * was found.
     */
    private void updateRemindState(long id, boolean remind) {
        boolean changed = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    MallSecKillUIItem uiItem = (MallSecKillUIItem) item;
                    if (uiItem.schItemId == id) {
                        uiItem.withRemind = remind;
                        changed = true;
                        break;
                    }
                }
            }
        }
        if (changed && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private String getErrorMessage(Message msg) {
        String error = null;
        if (msg != null && msg.obj != null && msg.obj instanceof CommonRes) {
            error = ((CommonRes) msg.obj).getErrorInfo();
        }
        return error;
    }

    private void showWaitingDialog() {
        if (mActivity != null) {
            mActivity.showBTWaittingDialog();
        }
    }

    private void hideWaitingDialog() {
        if (mActivity != null) {
            mActivity.hideBTWaittingDialog();
        }
    }

    /**
     * On the current tab, the next scroll callback logs all visible rows again. Animations are
     * replayed only when the list is not scrolling.
     */
    public void onResume() {
        paused = false;
        if (mListView != null && currentTab) {
            scrollPending = true;
        }
        if (!mIsScroll) {
            scheduleAnimation();
        }
        restartTimers();
    }

    public void onPause() {
        paused = true;
        stopTimers();
    }

    /**
     * The threshold counts the header. First visible position 50 reports visible; 10 reports not
     * visible.
     */
    private void updateVisibility() {
        if (mListView == null) {
            return;
        }
        int top = mListView.getFirstVisiblePosition();
        if (uiChangedListener != null) {
            if (top >= 48) {
                uiChangedListener.onVisible(true);
            } else {
                uiChangedListener.onVisible(false);
            }
        }
    }

    /**
     * Reaches attached children only; recycled rows are stopped by the recycler listener.
     */
    private void stopTimers() {
        View view;
        int childCount = mListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            view = mListView.getChildAt(i);
            if (view == null) continue;
            if (view instanceof MallSecKillStatusTimeView) {
                ((MallSecKillStatusTimeView) view).stop();
            }
        }
    }

    private void restartTimers() {
        View view;
        int childCount = mListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            view = mListView.getChildAt(i);
            if (view == null) continue;
            if (view instanceof MallSecKillStatusTimeView) {
                ((MallSecKillStatusTimeView) view).reStart();
            }
        }
    }

    /**
     * Timers stop first, then the base view is destroyed, then both receivers registered in
     * onCreate are removed and the lists are emptied.
     */
    @Override
    public void onDestroy() {
        stopTimers();
        super.onDestroy();
        if (mActivity != null) {
            mActivity.unregisterMessageReceiver(itemListListener);
            mActivity.unregisterMessageReceiver(remindListener);
        }
        if (secKillItems != null) {
            secKillItems.clear();
            secKillItems = null;
        }
        if (bannerView != null) {
            bannerView.onDestroy();
        }
        if (qbb6Urls != null) {
            qbb6Urls.clear();
            qbb6Urls = null;
        }
        if (itemIds != null) {
            itemIds.clear();
            itemIds = null;
        }
        if (logTrackInfos != null) {
            logTrackInfos.clear();
            logTrackInfos = null;
        }
    }

    public void setQbb6Listener(IQbb6UrlListener listener) {
        qbb6Listener = listener;
    }

    /**
     * Setting true while already current does nothing. On becoming current, the first showing or
     * an empty screen loads cached data. Otherwise a full reload is requested if the last refresh
     * was more than 600000 ms (10 minutes) ago, or the timers resume. Leaving the tab stops the
     * timers.
     */
    public void setCurrentTab(boolean currentTab) {
        if (this.currentTab && currentTab) {
            return;
        }
        this.currentTab = currentTab;
        if (mListView != null && this.currentTab) {
            scrollPending = true;
        }
        if (currentTab) {
            updateVisibility();
            if (!loaded || isEmptyShown()) {
                loaded = true;
                loadCachedItems();
                scheduleAnimation();
            } else {
                MallMgr mgr = BTEngine.singleton().getMallMgr();
                long refreshTime = mgr.getSecKillRefreshTime(secKillId);
                if (System.currentTimeMillis() - refreshTime > 600000L) {
                    mgr.requestSecKillItemListGet(secKillId, 0, 0, true);
                } else {
                    restartTimers();
                }
            }
        } else {
            stopTimers();
        }
    }

    /**
     * Waits 500 ms so new or moved rows are laid out before their animations play.
     */
    private void scheduleAnimation() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                playItemAnims();
            }
        }, 500L);
    }

    /**
     * Removes the last load-more row (searching from the end) and adds a goods row plus divider
     * for each non-null item. A new load-more row is added only when more is true. For example,
     * [status, A, div, more] with [B] and no more becomes [status, A, div, B, div].
     */
    private void appendItems(List<SaleSeckillItem> itemList, boolean more) {
        Utils.checkAlarm(itemList);
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; --i) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 3) {
                    mItems.remove(i);
                    break;
                }
            }
        }

        if (itemList != null) {
            for (int i = 0; i < itemList.size(); ++i) {
                SaleSeckillItem item = itemList.get(i);
                if (item == null) continue;
                MallSecKillUIItem uiItem = new MallSecKillUIItem(1, item);
                mItems.add(uiItem);
                mItems.add(new BaseItem(2));
            }
        }

        if (more) {
            mItems.add(new BaseItem(3));
        }

        // The adapter is created on first data, which also attaches it to the list.
        if (adapter == null) {
            adapter = new SecKillListAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        scheduleAnimation();
    }

    /**
     * Rebuilds all rows from the given items. The status row comes first, and only when a topic
     * date exists and the stored local topic date is positive.
     */
    private void refreshItems(List<SaleSeckillItem> itemList) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        Utils.checkAlarm(itemList);
        long localTopicDate = BTEngine.singleton().getConfig().
                getMallSecKillLocalTopicDate(secKillId);
        if (topicDate != null && localTopicDate > 0) {
            items.add(new MallSecKillStatusItem(0, secKillId,
                    localTopicDate, secKillStatus, countDownHours));
        }
        boolean more = false;
        if (itemList != null) {
            MallSecKillUIItem uiItem;
            if (itemList.size() >= 20 && listId != 0) {
                more = true;
            }
            long id = 0;
            for (int i = 0; i < itemList.size(); ++i) {
                SaleSeckillItem item = itemList.get(i);
                if (item == null) continue;
                uiItem = null;
                if (item.getSchItemId() != null) {
                    id = item.getSchItemId();
                }
                // reuse the existing UI item with the same id, if any
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); ++j) {
                        BaseItem e = mItems.get(j);
                        if (e != null && e.itemType == 1) {
                            MallSecKillUIItem candidate = (MallSecKillUIItem) e;
                            if (candidate.schItemId == id) {
                                candidate.update(item);
                                mItems.remove(j);
                                uiItem = candidate;
                                break;
                            }
                        }
                    }
                }
                if (uiItem == null) {
                    uiItem = new MallSecKillUIItem(1, item);
                }
                items.add(uiItem);
                items.add(new BaseItem(2));
            }
            if (more) {
                items.add(new BaseItem(3));
            }
        }
        // The new list is never null, so the empty view shows exactly when there is neither a
        // status row nor any item.
        mItems = items;
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        if (adapter == null) {
            adapter = new SecKillListAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private boolean isEmptyShown() {
        return (mEmpty != null && mEmpty.getVisibility() == View.VISIBLE);
    }

    /**
     * With no cache, shows the loading state and requests the first page. Otherwise the cache is
     * shown at once, and if it is older than 10 minutes a reload follows after 200 ms.
     */
    private void loadCachedItems() {
        final MallMgr mgr = BTEngine.singleton().getMallMgr();

        secKillItems = mgr.getSaleSecKillItemList(secKillId);
        long refreshTime = mgr.getSecKillRefreshTime(secKillId);
        boolean requestNew = false;
        if (secKillItems == null || secKillItems.isEmpty()) {
            setState(1, false, true, true);
            mgr.requestSecKillItemListGet(secKillId, 0, 0, true);
            requestNew = true;
        } else {
            setState(0, false, false, true);
            refreshItems(secKillItems);
        }

        if (!requestNew &&
                System.currentTimeMillis() - refreshTime > 600000L) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mgr.requestSecKillItemListGet(secKillId, 0, 0, true);
                }
            }, 200);
        }
    }

    @Override
    public String getBTCacheDirName() {
        return Config.getMallGoodCachePath();
    }

    @Override
    public int getBTItemMoreType() {
        // Matches the type of the load-more row built by appendItems and refreshItems.
        return 3;
    }

    /**
     * Runs only from the idle state (0) and switches to state 3 while loading. The offset is the
     * number of raw items held, and listId goes along as the cursor. The returned id lets the
     * response be recognised as an append.
     */
    @Override
    public void onBTMore() {
        if (mState == 0) {
            setState(3, false, false, true);
            int start = 0;
            if (secKillItems != null) {
                start = secKillItems.size();
            }
            requestId = BTEngine.singleton().getMallMgr().
                    requestSecKillItemListGet(secKillId, start, listId, false);
        }
    }

    /**
     * Like onBTMore, this only starts from the idle state; state 2 marks a pull refresh of the
     * first page.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        if (mState == 0) {
            setState(2, false, false, true);
            BTEngine.singleton().getMallMgr().requestSecKillItemListGet(secKillId,
                    0, 0, true);
        }
    }

    /**
     * Only goods rows currently attached to the list animate.
     */
    private void playItemAnims() {
        int childCount = mListView.getChildCount();
        View view;
        for (int i = 0; i < childCount; i++) {
            view = mListView.getChildAt(i);
            if (view != null && view instanceof MallSecKillItemView) {
                ((MallSecKillItemView) view).playAnim();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // When scrolling stops, visible rows animate and the header-distance callback is updated.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            playItemAnims();
            updateVisibility();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        handleScroll(view, firstVisibleItem, visibleItemCount);
    }

    private int getFirstVisiblePosition() {
        if (mListView != null) {
            return mListView.getFirstVisiblePosition();
        }
        return -1;
    }

    /**
     * Called by a goods row: logs the click and opens the row's URL with its id.
     */
    @Override
    public void onQbb6Click(String url, long id, long sid, String logTrackInfo) {
        logTrack(false, logTrackInfo);
        if (qbb6Listener != null) {
            qbb6Listener.onQbb6Click(id, url, -1, logTrackInfo);
        }
    }

    /**
     * The waiting dialog stays until the remind response reaches remindListener.
     */
    @Override
    public void onNotice(String qbb6Url, Date time, long id, boolean remind) {
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        showWaitingDialog();
        mgr.requestSecKillRemindSet(secKillId, id, remind);
    }

    @Override
    public void onSearchClick() {

    }

    @Override
    public void onDetailPhoto() {

    }

    @Override
    public void onSlide() {

    }

    /**
     * A click is logged only when the banner page has non-empty track info. The URL then opens
     * with id 0, even when there is no track info.
     */
    @Override
    public void onBannerClick(int pos) {
        String logTrackInfo = null;
        if (logTrackInfos != null && pos >= 0 && pos < logTrackInfos.size()) {
            logTrackInfo = logTrackInfos.get(pos);
            if (!TextUtils.isEmpty(logTrackInfo)) {
                logTrack(false, logTrackInfo);
            }
        }
        if (qbb6Urls != null && pos >= 0 && pos < qbb6Urls.size()) {
            if (qbb6Listener != null) {
                qbb6Listener.onQbb6Click(0, qbb6Urls.get(pos), -1, logTrackInfo);
            }
        }
    }

    @Override
    public void onDel(int position) {

    }

    /**
     * A page change counts as a view only while the page is active and the list is at its top,
     * where the banner is on screen.
     */
    @Override
    public void onBannerSelected(int position) {
        bannerIndex = position;
        if (!paused && currentTab && mListView != null
                && mListView.getFirstVisiblePosition() == 0) {
            logBannerView();
        }
    }

    // logs view events for rows that scroll into sight, depending on scroll direction
    private void handleScroll(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        // After a reset, logs every visible row once. With one header, first 0 and 4 visible, that
        // is the banner and adapter rows 0 to 2, of which only goods rows are logged.
        if (scrollPending) {
            if (visibleItemCount <= 0) {
                return;
            }
            scrollPending = false;
            int bannerCount = getHeadViewCount();
            for (int position = firstVisibleItem; position < firstVisibleItem +
                    visibleItemCount; ++position) {
                if (position < bannerCount) {
                    logBannerView();
                } else {
                    logItemView(position - bannerCount);
                }
            }
        } else {
            View topChild = view.getChildAt(0);
            int top = topChild == null ? 0 : topChild.getTop();
            // With the same first row, a larger top offset than last time means the content moved
            // down (scrolling up). Otherwise direction follows whether the first position
            // decreased.
            if (firstVisibleItem == lastFirstVisible) {
                if (top > lastTop) {
                    scrollingUp = true;
                } else if (top < lastTop) {
                    scrollingUp = false;
                }
            } else {
                scrollingUp = (firstVisibleItem < lastFirstVisible);
            }
            int bannerCount = getHeadViewCount();
            if (scrollingUp) {
                // Scrolling up logs only the row that newly became first.
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < bannerCount) {
                        logBannerView();
                    } else {
                        logItemView(firstVisibleItem - bannerCount);
                    }
                }
            } else {
                // Scrolling down logs the row that newly became last. With first 3, 5 visible and
                // one header, last is 8 and adapter row 6 is logged.
                int last = firstVisibleItem + visibleItemCount;
                if (last != lastLastVisible) {
                    logItemView(last - bannerCount - 1);
                }
            }
            // lastTop is only tracked after the initial full pass, while the position fields below
            // update on every call.
            lastTop = top;
        }
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleItemCount;
    }

    /**
     * Headers are counted whether or not the banner is visible, since a hidden banner keeps its
     * header row in the list.
     */
    private int getHeadViewCount() {
        if (mListView != null) {
            return mListView.getHeaderViewsCount();
        }
        return 0;
    }

    /**
     * Reports GONE when there is no banner, so logBannerView then logs nothing.
     */
    private int getBannerHeadViewVisible() {
        if (bannerView != null) {
            return bannerView.getVisibility();
        }
        return View.GONE;
    }

    /**
     * Logs the page chosen by bannerIndex as a view.
     */
    private void logBannerView() {
        String logTrackInfo = null;
        // Out-of-range indexes, empty track info and a hidden banner are not logged.
        if (logTrackInfos != null && bannerIndex >= 0 && bannerIndex < logTrackInfos.size()
                && getBannerHeadViewVisible() == View.VISIBLE) {
            logTrackInfo = logTrackInfos.get(bannerIndex);
            if (!TextUtils.isEmpty(logTrackInfo)) {
                logTrack(true, logTrackInfo);
            }
        }
    }

    /**
     * pos is an adapter index; status, divider and load-more rows are skipped.
     */
    private void logItemView(int pos) {
        if (mItems != null && pos >= 0 && pos < mItems.size()) {
            BaseItem baseItem = mItems.get(pos);
            if (baseItem != null && baseItem.itemType == 1) {
                MallSecKillUIItem uiItem = (MallSecKillUIItem) baseItem;
                logTrack(true, uiItem.logTrackInfo);
            }
        }
    }

    /**
     * Sends "View" or "Click" under the activity's page name, which is null when no activity is
     * set.
     */
    private void logTrack(boolean bView, String logTrackInfo) {
        String pageName = getPageName();
        String actionId = bView ? "View" : "Click";
        AliAnalytics.logMallV3(pageName, actionId, logTrackInfo);
    }

    private String getPageName() {
        if (mActivity != null) {
            return mActivity.getPageName();
        }
        return null;
    }

    /**
     * Reads mItems directly, so every change to mItems has to be followed by notifyDataSetChanged.
     */
    class SecKillListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int i) {
            if (mItems != null && i >= 0 && i < mItems.size()) {
                return mItems.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // One view type for each row type, 0 to 3, which getItemViewType returns directly.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // Relies on the list asking only for positions within getCount.
            BaseItem baseItem = (BaseItem) getItem(position);
            return baseItem.itemType;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            BaseItem baseItem = (BaseItem) getItem(i);
            if (baseItem == null) {
                return null;
            }

            // New views are only built when none is recycled. Recycling by view type means a
            // reused view already has the row's type.
            if (view == null) {
                if (baseItem.itemType == 0) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    view = inflater.inflate(R.layout.mall_seckill_status_time_view, viewGroup, false);
                } else if (baseItem.itemType == 1) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    view = inflater.inflate(R.layout.mall_seckill_item_view, viewGroup, false);
                } else if (baseItem.itemType == 2) {
                    // A divider is an ImageView filled with a flat colour, full width and as tall
                    // as the mall_seckill_item_div dimension.
                    view = new ImageView(getContext());
                    ((ImageView) view).setImageDrawable(new ColorDrawable(0xFFF8F8F8));
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0x00000000);
                    view.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.mall_seckill_item_div)));
                } else if (baseItem.itemType == 3) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    view = inflater.inflate(R.layout.list_more, viewGroup, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(holder);
                }
            }

            if (baseItem.itemType == 0) {
                // The instanceof checks keep a mismatched view from being bound with the wrong
                // item.
                if (view instanceof MallSecKillStatusTimeView) {
                    MallSecKillStatusItem statusItem = (MallSecKillStatusItem) baseItem;
                    ((MallSecKillStatusTimeView) view).setInfo(statusItem);
                }
            } else if (baseItem.itemType == 1) {
                if (view instanceof MallSecKillItemView) {
                    MallSecKillUIItem uiItem = (MallSecKillUIItem) baseItem;
                    MallSecKillItemView secKillItem = (MallSecKillItemView) view;
                    // Each goods row gets the current first visible position and the page's
                    // handler.
                    secKillItem.setInfo(uiItem, getFirstVisiblePosition(), handler);
                    secKillItem.setOnHandleSecKillListener(MallSecKillListView.this);
                    FileItem fileItem = null;
                    if (uiItem.fileItemList != null && !uiItem.fileItemList.isEmpty()) {
                        fileItem = uiItem.fileItemList.get(0);
                    }
                    // The thumbnail is cleared first so a recycled row doesn't show the previous
                    // item's image while the first file item loads.
                    secKillItem.setThumb(null);
                    BTImageLoader.loadImage(mActivity, fileItem, secKillItem);
                }
            } else if (baseItem.itemType == 3) {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
                if (holder != null) {
                    // The spinner shows only while the base view reports a page load in progress.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return view;
        }
    }
}
