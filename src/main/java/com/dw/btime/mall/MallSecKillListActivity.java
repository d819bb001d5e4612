/*
 * Shows one flash-sale session as a pull-to-refresh list, with a header that counts down to the
 * sale's start or end. Item data comes from the MallMgr cache for secId and is refreshed through
 * requests whose replies reach SecKillMessageReceiver. Rows are rebuilt by buildItemList or
 * extended by updateItems. A Handler message drives a roughly one-second countdown tick that moves
 * state through NOT_START, PROCESSING and END. Thumbnails are fetched only for visible rows while
 * the list is idle, and each row's load state is tracked by its num_iid. The public static methods
 * are the entry points that the helper classes use to reach this activity's private state.
 */
package com.dw.btime.mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ImageLoader;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.view.MallRecommItem;
import com.dw.btime.mall.view.MallSecKillListItemView;
import com.dw.btime.mall.view.MallSecKillListItemView.OnSecKillClickListener;
import com.dw.btime.mall.view.MommyBuyRefreshableView;
import com.dw.btime.mall.view.MommyBuyRefreshableView.RefreshListener;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.MD5Digest;
import com.dw.btime.util.Utils;
import com.dw.btime.view.Common.Item;
import com.google.gson.Gson;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.SecKillHandler;
import unnamed.SecKillListBackListener;
import unnamed.NextClickListener;
import unnamed.TitleClickListener;
import unnamed.SecKillMessageReceiver;
import unnamed.ThumbLoadCallback;
import unnamed.SecKillAdapter;
import unnamed.SecKillState;

/**
 * Acts as its own scroll, row-click, sale-click and refresh listener. All of these callbacks,
 * together with the Handler tick, share the same items list and loadMode flag.
 */
public class MallSecKillListActivity extends BaseActivity implements
        OnScrollListener, OnItemClickListener, OnSecKillClickListener,
        RefreshListener {

    /**
     * Row types kept in Item.type: product rows are MallRecommItem instances, and the single
     * footer row is loadMoreItem.
     */
    private static final int ITEM_TYPE_RECOMM = 0;
    private static final int LOAD_ITEM_TYPE = 1;

    /**
     * Values of loadMode. Only NORMAL accepts a new pull-refresh or a load-more, so at most one
     * request is started from the list at a time.
     */
    private static final int RECOMM_ITEM_LIST_LOAD_NORMAL = 0;
    private static final int RECOMM_ITEM_LIST_LOAD_LOADING = 1;
    private static final int RECOMM_ITEM_LIST_LOAD_REFRESHING = 2;
    private static final int RECOMM_ITEM_LIST_LOAD_MORE = 3;

    /**
     * Per-row thumbnail states kept in MallRecommItem.loadState. Only LOADING rows accept a
     * finished image in onThumbLoaded.
     */
    private static final int IMAGE_LOAD_STATE_IDLE = 0;
    private static final int IMAGE_LOAD_STATE_LOADING = 1;
    private static final int IMAGE_LOAD_STATE_SUCCEED = 2;
    private static final int IMAGE_LOAD_STATE_ERROR = 3;

    private static final String INTENT_NEXT_SEC_KILL = "intent_next_sec_kill";
    private static final String INTENT_TITLE = "title";

    private View emptyView;
    private View loadingView;
    private ListView listView;
    private MommyBuyRefreshableView refreshView;
    private SecKillAdapter adapter;

    /**
     * Current RECOMM_ITEM_LIST_LOAD_* value. It is written only through setLoadMode.
     */
    private int loadMode;
    /**
     * One shared footer instance, so updateItems can find it by type and remove it before
     * appending a new page.
     */
    private Item loadMoreItem = new Item(LOAD_ITEM_TYPE);
    private List<Item> items = null;
    private int secId;
    private long numIid;
    /**
     * Holds only the id returned by loadMoreItems. The first-page refreshes in onCreate and
     * onDoRefresh do not record theirs.
     */
    private long requestId = 0;
    private boolean nextSecKill;
    /**
     * Sale window bounds. They are set from outside through setStartTime and setEndTime; while one
     * is null, that phase counts as already reached.
     */
    private Date startTime, endTime;
    private String title;
    private boolean scrolling = false;
    private boolean itemMarkVisible;
    private boolean destroyed = false;
    private boolean paused = false;
    private int nextSecId;
    /**
     * Starts as UNKNOWN, so the first tick that finds the sale running or over calls
     * onStateChanged with changed set to false and shows no tip.
     */
    private SecKillState state = SecKillState.UNKNOWN;
    /**
     * The start-time text in the header is written once per activity, on the first tick that is
     * still before the start.
     */
    private boolean countdownInitialized;
    private View countdownContainer;
    private TextView countdownText;
    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;

    /**
     * Receives MSG_ID_UPDATE_COUNTDOWN. It is set to null in onDestroy, after which
     * scheduleCountdown and cancelCountdown do nothing.
     */
    private Handler messageHandler = new SecKillHandler(this);

    private static final int MSG_ID_UPDATE_COUNTDOWN = 0x100;
    private int thumbWidth, thumbHeight;

    // Accessors used by the helper classes in the unnamed package.
    public static ListView getListView(MallSecKillListActivity activity) {
        return activity.listView;
    }

    public static List<Item> getItems(MallSecKillListActivity activity) {
        // Returns the live list, not a copy, so callers see and affect the rows the adapter shows.
        return activity.items;
    }

    public static long getRequestId(MallSecKillListActivity activity) {
        return activity.requestId;
    }

    public static boolean isItemMarkVisible(MallSecKillListActivity activity) {
        return activity.itemMarkVisible;
    }

    public static boolean isPaused(MallSecKillListActivity activity) {
        return activity.paused;
    }

    public static int getSecId(MallSecKillListActivity activity) {
        return activity.secId;
    }

    public static void setStartTime(MallSecKillListActivity activity, Date startTime) {
        activity.startTime = startTime;
    }

    public static void setEndTime(MallSecKillListActivity activity, Date endTime) {
        activity.endTime = endTime;
    }

    public static boolean isNextSecKill(MallSecKillListActivity activity) {
        return activity.nextSecKill;
    }

    public static void setNextSecId(MallSecKillListActivity activity, int nextSecId) {
        activity.nextSecId = nextSecId;
    }

    public static int getNextSecId(MallSecKillListActivity activity) {
        return activity.nextSecId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        secId = intent.getIntExtra("mall_secid", 0);
        // The long lookup falls back to an int lookup of the same key, so the id is read whether
        // the sender stored it as a long or an int; missing gives 0.
        numIid = intent.getLongExtra("mall_numiid", intent.getIntExtra("mall_numiid", 0));
        nextSecKill = intent.getBooleanExtra(INTENT_NEXT_SEC_KILL, false);
        title = intent.getStringExtra(INTENT_TITLE);

        setContentView(R.layout.mall_sec_kill_list);

        initTitleBar(title);
        emptyView = findViewById(R.id.empty_panel);
        loadingView = findViewById(R.id.loading_view);
        refreshView = (MommyBuyRefreshableView) findViewById(R.id.refresh_view);
        refreshView.setRefreshListener(this);
        listView = (ListView) findViewById(R.id.lv_sec_kill_list);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        listView.setDivider(new ColorDrawable(Color.parseColor("#e2e2e2")));
        listView.setDividerHeight(1);
        listView.setVerticalScrollBarEnabled(false);
        initHeaderView();

        MallMgr mgr = BTEngine.singleton().getMallMgr();
        // Cached rows are shown at once if present. Otherwise the full-screen loading view covers
        // the list until the first reply arrives.
        List<MallItemRecommend> list = mgr.getSecKillList(secId);
        if (list != null && !list.isEmpty()) {
            buildItemList();
            setLoadMode(RECOMM_ITEM_LIST_LOAD_NORMAL, false, false);
        } else {
            setLoadMode(RECOMM_ITEM_LIST_LOAD_LOADING, false, true);
        }
        // The first page, cursor 0, is always requested, whether or not a cache existed.
        mgr.refreshSecKillItems(secId, numIid, 0, true);

        thumbWidth = getResources().getDimensionPixelSize(R.dimen.mall_item_small_thumb_width);
        thumbHeight = getResources().getDimensionPixelSize(R.dimen.mall_item_small_thumb_height);
    }

    private void initHeaderView() {
        View header = LayoutInflater.from(this).inflate(
                R.layout.mall_sec_kill_list_header, null);

        countdownContainer = header.findViewById(R.id.ll_countdown);
        countdownText = (TextView) header.findViewById(R.id.tv_count_down);
        hourText = (TextView) header.findViewById(R.id.tv_hour);
        minuteText = (TextView) header.findViewById(R.id.tv_minute);
        secondText = (TextView) header.findViewById(R.id.tv_second);

        // Added as a non-selectable header, so every list position is one higher than its index in
        // items; onItemClick and the visibility checks subtract getHeaderViewsCount for this.
        listView.addHeaderView(header, null, false);
    }

    private void initTitleBar(String title) {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(getResources().getColor(
                R.color.sec_kill_secondary_text_color));

        // A next-session page first shows a fixed title. The intent title is kept and applied once
        // that sale starts, in onStateChanged.
        if (nextSecKill) {
            titleBar.setTitle(R.string.xiayichang);
        } else {
            titleBar.setTitle(title);
        }

        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new SecKillListBackListener(this));

        // Only a normal page offers tool 2, which opens the next session. It stays hidden until
        // showRightTool is called.
        if (!nextSecKill) {
            titleBar.setRightTool(2, getString(R.string.title_enter));
            titleBar.setOnNextListener(new NextClickListener(this));

            // 默认不显示下一场按钮
            titleBar.showTool(2, false);
        }

        titleBar.setOnClickTitleListener(new TitleClickListener(this));

    }

    public static void showRightTool(MallSecKillListActivity activity, boolean visible) {
        activity.setRightToolVisible(visible);
    }

    private void setRightToolVisible(boolean visible) {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
        // Looks the title bar up again on each call instead of keeping a field.
        titleBar.showTool(2, visible);
    }

    private void setTitleText(String txt) {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(txt);
    }

    public static void refreshCountdown(MallSecKillListActivity activity) {
        activity.updateCountdown();
    }

    private void updateCountdown() {
        // This local shadows the startTime field and only measures how long this tick takes, so
        // the next tick can be shortened by that amount.
        long startTime = System.currentTimeMillis();

        MallMgr mgr = BTEngine.singleton().getMallMgr();

        long countDownTime = 0;
        // With no start time, countDownTime stays 0 and the method goes straight to the started
        // branch.
        if (this.startTime != null) {
            countDownTime = mgr.getCountdownTime(this.startTime.getTime());
        }

        if (countDownTime > 0) {
            // 未开始
            state = SecKillState.NOT_START;
            if (countdownContainer != null) {
                countdownContainer.setVisibility(View.VISIBLE);
            }
            // Builds the start label from server time. It includes only the parts that differ from
            // today: year, month, day, hour and minute for a later year; month onward for a later
            // month; day onward for a later day; otherwise only hour and minute.
            if (countdownText != null && !countdownInitialized) {
                countdownInitialized = true;
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(mgr.getCurrentServerTime());
                int nowYear = c.get(Calendar.YEAR);
                int nowMonth = c.get(Calendar.MONTH) + 1;
                int nowDay = c.get(Calendar.DATE);

                c.setTime(this.startTime);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DATE);
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minu = c.get(Calendar.MINUTE);

                StringBuilder startStr = new StringBuilder();
                if (year > nowYear) {
                    startStr = appendTimeUnit(startStr, year, true);
                    startStr = appendTimeUnit(startStr, month, true);
                    startStr = appendTimeUnit(startStr, day, true);
                    startStr = appendTimeUnit(startStr, hour, true);
                    startStr = appendTimeUnit(startStr, minu, false);
                } else if (month > nowMonth) {
                    startStr = appendTimeUnit(startStr, month, true);
                    startStr = appendTimeUnit(startStr, day, true);
                    startStr = appendTimeUnit(startStr, hour, true);
                    startStr = appendTimeUnit(startStr, minu, false);
                } else if (day > nowDay){
                    // 本月稍后的日期
                    int gap = day - nowDay;
                    // Example: today is the 12th and the start is the 13th at 9:05, giving the
                    // tomorrow string followed by "09:05". A start on the 14th gives "14:09:05"
                    // instead.
                    if (gap == 1) {
                        startStr.append(getString(R.string.str_app_text_time_tomorrow));
                    } else {
                        startStr = appendTimeUnit(startStr, day, true);
                    }
                    startStr = appendTimeUnit(startStr, hour, true);
                    startStr = appendTimeUnit(startStr, minu, false);
                } else {
                    startStr = appendTimeUnit(startStr, hour, true);
                    startStr = appendTimeUnit(startStr, minu, false);
                }
                countdownText.setText(getString(R.string.str_kill_will_start, startStr.toString()));
            }
            // Time spent in this method so far. It is passed on so the next tick stays near one
            // second after this one began.
            long delta = System.currentTimeMillis() - startTime;
            updateCountdownViews(countDownTime, delta);
        } else {
            // 已开始
            if (this.endTime != null) {
                countDownTime = mgr.getCountdownTime(this.endTime.getTime());
            }
            // Without an end time, countDownTime is still the non-positive start value here, so
            // the sale is treated as over.
            if (countDownTime <= 0) {
                // 已结束
                if (SecKillState.END != state) {
                    // changed is true only when the sale was seen running before. A page opened
                    // after the end therefore shows the rows' new state but no "ended" tip.
                    onStateChanged(SecKillState.END, state == SecKillState.PROCESSING);
                }
                state = SecKillState.END;
                if (countdownContainer != null) {
                    countdownContainer.setVisibility(View.GONE);
                }
                if (countdownText != null) {
                    countdownText.setText(R.string.str_kill_is_over);
                }
            } else {
                // 秒杀中
                if (state != SecKillState.PROCESSING) {
                    // Passes changed as true only when coming from NOT_START. Opening the page
                    // during the sale shows no "starting" tip.
                    onStateChanged(SecKillState.PROCESSING, state == SecKillState.NOT_START);
                }
                // In this state the timer counts down to endTime rather than startTime.
                state = SecKillState.PROCESSING;
                if (countdownContainer != null) {
                    countdownContainer.setVisibility(View.VISIBLE);
                }
                if (countdownContainer != null) {
                    countdownText.setText(R.string.str_kill_in_progress);
                }
                long delta = System.currentTimeMillis() - startTime;
                updateCountdownViews(countDownTime, delta);
            }
        }
    }

    /**
     * Pads a value to two digits and optionally adds a colon. For example, 7 with colon gives
     * "07:" and 45 without gives "45". It returns the same builder, and a null builder is passed
     * through unchanged.
     */
    private StringBuilder appendTimeUnit(StringBuilder sb, int val, boolean colon) {
        if (sb != null) {
            if (val < 10) {
                sb.append("0" + val);
            } else {
                sb.append(val);
            }
            if (colon) {
                sb.append(":");
            }
        }
        return sb;
    }

    private void updateCountdownViews(long countDownTime, long delta) {
        long startTime = System.currentTimeMillis();

        // Example: 3,725,000 ms gives hour 1, minute 125,000/60,000 = 2 and second (3,725,000 %
        // 60,000)/1000 = 5, shown as 01 02 05. Hours are not wrapped at 24, so 30 hours shows
        // "30".
        long hour = (countDownTime) / (60 * 60 * 1000);
        long minute = (countDownTime - (hour * 60 * 60 * 1000)) / (60 * 1000);
        long second = (countDownTime % (60 * 1000)) / (1000);

        StringBuilder sb = new StringBuilder();
        if (hour < 10) {
            sb.append("0");
        }
        sb.append(hour);
        hourText.setText(sb.toString());
        sb = new StringBuilder();
        if (minute < 10) {
            sb.append("0");
        }
        sb.append(minute);
        minuteText.setText(sb.toString());
        sb = new StringBuilder();
        if (second < 10) {
            sb.append("0");
        }
        sb.append(second);
        secondText.setText(sb.toString());

        // Adds this method's own time to the caller's delta. For example, 15 ms in total makes the
        // next tick fire after 985 ms.
        startTime = System.currentTimeMillis() - startTime;
        scheduleCountdown(startTime + delta);
    }

    public static boolean checkStartTimeOver(MallSecKillListActivity activity) {
        return activity.isStartTimeOver();
    }

    private boolean isStartTimeOver() {
        // A missing start time counts as already passed. isEndTimeOver treats a missing end time
        // the same way.
        if (startTime == null) {
            return true;
        }
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        long countDownTime = mgr.getCountdownTime(startTime.getTime());
        return countDownTime <= 0;
    }

    public static boolean checkEndTimeOver(MallSecKillListActivity activity) {
        return activity.isEndTimeOver();
    }

    private boolean isEndTimeOver() {
        if (endTime == null) {
            return true;
        }
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        long countDownTime = mgr.getCountdownTime(endTime.getTime());
        return countDownTime <= 0;
    }

    /**
     * Refreshes the rows on every state change, because their look depends on the sale phase.
     * Title changes and tips are skipped while the activity is paused or destroyed.
     */
    private void onStateChanged(SecKillState nowState,
                                boolean changed) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (paused || destroyed) {
            return;
        }
        if (SecKillState.PROCESSING == nowState) {
            if (nextSecKill) {
                setTitleText(title);
            }

            if (changed) {
                CommonUI.showTipInfo(this, R.string.str_kill_starting);
            }
        } else if (SecKillState.END == nowState) {
            if (changed) {
                CommonUI.showTipInfo(this, R.string.str_kill_is_end);
            }
        }
    }

    /**
     * Only one tick is ever queued: if a message is already waiting, this call adds nothing. A
     * diff above 1000 ms gives a negative delay, which the Handler treats as immediate.
     */
    private void scheduleCountdown(long diff) {
        if (messageHandler != null
                && !messageHandler.hasMessages(MSG_ID_UPDATE_COUNTDOWN)) {
            Message msg = messageHandler
                    .obtainMessage(MSG_ID_UPDATE_COUNTDOWN);
            messageHandler.sendMessageDelayed(msg, 1000 - diff);
        }
    }

    /**
     * Removes a queued tick. The countdown stays stopped until some later call to
     * scheduleCountdown.
     */
    private void cancelCountdown() {
        if (messageHandler != null
                && messageHandler.hasMessages(MSG_ID_UPDATE_COUNTDOWN)) {
            messageHandler.removeMessages(MSG_ID_UPDATE_COUNTDOWN);
        }
    }

    public static void doFinish(MallSecKillListActivity activity) {
        activity.finishActivity();
    }

    private void finishActivity() {
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/mall/seckill/items/get",
                new SecKillMessageReceiver(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (!scrolling) {
            refreshThumbLoads();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set first, so thumbnail callbacks arriving after this point return early in
        // onThumbLoaded.
        destroyed = true;
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        // Drops the cached rows for this session, so a new instance of the page starts from the
        // loading view.
        mgr.clearSecKillCache(secId);
        if (messageHandler != null) {
            cancelCountdown();
            // The pending tick is removed before the handler is set to null, so no update runs
            // against the torn-down views.
            messageHandler = null;
        }
        if (listView != null) {
            // Detaches the adapter before the list reference is cleared, so the adapter is no
            // longer attached to this ListView.
            listView.setAdapter(null);
            listView = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int pscrollState) {
        // Thumbnails are requested only when the list comes to rest, not during touch scrolling or
        // a fling.
        switch (pscrollState) {
            // There is a scrolling that in progress.
            case OnScrollListener.SCROLL_STATE_FLING:
                scrolling = true;
                break;
            // There is a scrolling with touching.
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                scrolling = true;
                break;
            // Idle state.
            case OnScrollListener.SCROLL_STATE_IDLE:
                scrolling = false;
                refreshThumbLoads();
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // True when the last row, normally the load-more footer, is on screen. This can fire on
        // every scroll frame, so the loadMode check and the switch to MORE in loadMoreItems keep
        // it to one request.
        if (firstVisibleItem + visibleItemCount == totalItemCount
                && loadMode == RECOMM_ITEM_LIST_LOAD_NORMAL) {
            List<Item> items = this.items;
            if (items != null && items.size() > 0) {
                Item lastItem = null;
                lastItem = items.get(items.size() - 1);
                if (lastItem.type == LOAD_ITEM_TYPE) {
                    List<MallItemRecommend> list = BTEngine.singleton().getMallMgr()
                            .getSecKillList(secId);
                    // The next page starts at the number of cached rows. For example, after the
                    // first 20 rows the cursor is 20.
                    int cursor = list != null ? list.size() : 0;
                    loadMoreItems(cursor);
                }
            }
        }
    }

    @Override
    public void onDoRefresh(MommyBuyRefreshableView view) {
        // Ignores a pull while any load is running, so two requests cannot overlap.
        if (loadMode != RECOMM_ITEM_LIST_LOAD_NORMAL) {
            return;
        }
        BTEngine.singleton().getMallMgr()
                .refreshSecKillItems(secId, numIid, 0, true);
        // Passing true for cancelRefreshing skips startRefresh, because the pull gesture has
        // already shown the refresh indicator.
        setLoadMode(RECOMM_ITEM_LIST_LOAD_REFRESHING, true, false);
    }

    public static void rebuildItemList(MallSecKillListActivity activity) {
        activity.buildItemList();
    }

    private void buildItemList() {
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        List<MallItemRecommend> list = mgr.getSecKillList(secId);
        List<Item> newItems = new ArrayList<>();
        if (list != null) {
            boolean loadMore = false;
            // A page of 20 or more rows is taken to mean more may exist, so the footer is added. A
            // shorter list ends without one.
            if (list.size() >= 20) {
                loadMore = true;
            }
            for (int i = 0; i < list.size(); i++) {
                MallItemRecommend recommItem = list.get(i);
                if (recommItem != null) {
                    long numIId = 0;
                    if (recommItem.getNumIId() != null) {
                        numIId = recommItem.getNumIId();
                    }

                    MallRecommItem newItem = null;
                    // Reuses the old row object with the same num_iid and updates it in place, so
                    // its thumbnail state and tag carry over.
                    if (items != null) {
                        for (int j = 0; j < items.size(); j++) {
                            if (items.get(j) != null
                                    && items.get(j).type == ITEM_TYPE_RECOMM) {
                                MallRecommItem curItem = (MallRecommItem) items.get(j);
                                if (curItem.num_iid == numIId) {
                                    newItem = curItem;
                                    newItem.update(recommItem);
                                    // Removing the matched old row means each old row is reused at
                                    // most once, even if num_iid repeats. What remains in items
                                    // afterwards is only the rows that were dropped.
                                    items.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (newItem == null) {
                        newItem = new MallRecommItem(recommItem, ITEM_TYPE_RECOMM);
                    }
                    newItems.add(newItem);
                }
            }
            if (loadMore && newItems.size() > 0) {
                newItems.add(loadMoreItem);
            }
        }

        // Runs on the old list, which by now holds only the rows not carried over. Only their
        // pending thumbnail loads are cancelled.
        cancelAllThumbLoads();
        items = newItems;
        if (adapter == null) {
            adapter = new SecKillAdapter(this, this);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // The countdown starts only once rows exist. An empty result shows the empty panel and
        // leaves the header timer unstarted.
        if (items == null || items.isEmpty()) {
            setEmptyVisible(true, false);
        } else {
            setEmptyVisible(false, false);
            updateCountdown();
        }
    }

    public static void appendItems(MallSecKillListActivity activity, List<MallItemRecommend> list, boolean more) {
        activity.updateItems(list, more);
    }

    private void updateItems(List<MallItemRecommend> list, boolean more) {
        // The search runs from the end, because the footer is always the last row. Only the first
        // footer found is removed before the new page is appended.
        if (items == null) {
            items = new ArrayList<>();
        } else if (items.size() > 0) {
            for (int i = items.size() - 1; i >= 0; i--) {
                Item item = items.get(i);
                if (item != null && item.type == LOAD_ITEM_TYPE) {
                    items.remove(i);
                    break;
                }
            }
        }

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                MallItemRecommend recommItem = list.get(i);
                if (recommItem != null) {
                    MallRecommItem newItem = new MallRecommItem(recommItem,
                            ITEM_TYPE_RECOMM);
                    items.add(newItem);
                }
            }
        }
        // The footer goes back on only when the caller says more rows exist. Otherwise the list
        // ends at the last product.
        if (more) {
            items.add(loadMoreItem);
        }
        // New rows start in the IDLE state, so for them this only clears their tags. Rows already
        // loading are cancelled and are reloaded by refreshThumbLoads once they are visible and
        // the list is idle.
        cancelAllThumbLoads();
        if (adapter == null) {
            adapter = new SecKillAdapter(this, this);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadMoreItems(long cursor) {
        // Set to MORE before the request, which keeps onScroll and onDoRefresh from starting
        // another one until the mode returns to NORMAL.
        if (loadMode != RECOMM_ITEM_LIST_LOAD_NORMAL) {
            return;
        }
        setLoadMode(RECOMM_ITEM_LIST_LOAD_MORE, false, false);
        requestId = BTEngine.singleton().getMallMgr()
                .refreshSecKillItems(secId, numIid, cursor, false);
    }

    public static void showEmpty(MallSecKillListActivity activity, boolean visible, boolean error) {
        activity.setEmptyVisible(visible, error);
    }

    private void setEmptyVisible(boolean visible, boolean error) {
        Utils.setEmptyViewVisible(emptyView, this, visible, error);
    }

    public static void changeLoadMode(MallSecKillListActivity activity, int mode,
                                      boolean cancelRefreshing, boolean noRefreshAnim) {
        activity.setLoadMode(mode, cancelRefreshing, noRefreshAnim);
    }

    /**
     * LOADING swaps the list for the full-screen spinner. MORE shows the footer's mark and blocks
     * pull-refresh. REFRESHING hides the spinner and starts the pull animation unless
     * cancelRefreshing is set. Any other value, meaning NORMAL, restores the list and the spinner
     * and finishes the refresh.
     */
    private void setLoadMode(int mode, boolean cancelRefreshing, boolean noRefreshAnim) {
        loadMode = mode;
        if (mode == RECOMM_ITEM_LIST_LOAD_LOADING) {
            loadingView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        } else if (mode == RECOMM_ITEM_LIST_LOAD_MORE) {
            setItemMarkVisible(true);
            refreshView.setRefreshEnabled(false);
        } else if (mode == RECOMM_ITEM_LIST_LOAD_REFRESHING) {
            loadingView.setVisibility(View.GONE);
            if (!cancelRefreshing) {
                // noRefreshAnim inverts into the flag passed to startRefresh, so true requests a
                // start without animation.
                refreshView.startRefresh(!noRefreshAnim);
            }
        } else {
            refreshView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            setItemMarkVisible(false);
            refreshView.setRefreshEnabled(true);
            refreshView.finishRefresh();
        }
    }

    /**
     * Updates the footer's mark view only when the footer is on screen. Off-screen, only the flag
     * is stored, and isItemMarkVisible exposes it to the adapter.
     */
    private void setItemMarkVisible(boolean visible) {
        if (items == null || listView == null) {
            return;
        }
        itemMarkVisible = visible;
        int headerViewsCount = listView.getHeaderViewsCount();
        int firstPosition = listView.getFirstVisiblePosition();
        int visibleCount = listView.getChildCount();
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            if (item != null && item.type == LOAD_ITEM_TYPE) {
                // Converts the visible window to item indexes. For example, with 1 header, first
                // position 5 and 6 children, items 4 to 9 are on screen and item i is child i - 5
                // + 1.
                if (i < firstPosition - headerViewsCount
                        || i >= firstPosition - headerViewsCount + visibleCount) {
                    break;
                }
                View view = listView.getChildAt(i - firstPosition
                        + headerViewsCount);
                if (view != null) {
                    View markView = view.findViewById(R.id.mark);
                    if (itemMarkVisible) {
                        if (markView != null) {
                            markView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (markView != null) {
                            markView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
        }
    }

    public static Bitmap requestThumb(MallSecKillListActivity activity, MallRecommItem item) {
        return activity.loadThumb(item);
    }

    private Bitmap loadThumb(MallRecommItem item) {
        Bitmap bmp = null;
        if (item != null) {
            long fid = 0;
            long numIId = item.num_iid;
            String path = null;
            String picUrl = null;
            // An empty url skips loading and goes straight to onThumbLoaded with no bitmap.
            // Because the row has just been marked LOADING, this ends in the ERROR state.
            if (!TextUtils.isEmpty(item.url)) {
                File folder = new File(Config.getMallGoodCachePath());
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                // A url containing "http" is fetched directly and cached under a name hashed from
                // num_iid plus url. If no hash is produced, num_iid alone names the file.
                if (item.url.contains("http")) {
                    picUrl = item.url;
                    String tmp = null;
                    try {
                        tmp = new MD5Digest().md5crypt(item.num_iid + item.url);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(tmp)) {
                        path = Config.getMallGoodCachePath()
                                + File.separator
                                + item.num_iid
                                + ".jpg";
                    } else {
                        path = Config.getMallGoodCachePath()
                                + File.separator
                                + tmp
                                + ".jpg";
                    }
                } else {
                    // Any other url is read as JSON FileData. If parsing fails, null is returned
                    // and loadState is left as it was.
                    Gson gson = GsonUtil.createGson();
                    FileData data = null;
                    try {
                        data = gson.fromJson(item.url, FileData.class);
                    } catch (Exception e) {}

                    if (data == null) {
                        return bmp;
                    }
                    if (data.getFid() != null) {
                        fid = data.getFid();
                    }
                    // The returned pair gives the download URL first and the local cache path
                    // second. If it is null, path stays null and nothing is requested.
                    String[] imgUrl = ImageUrlUtil.getFillImageUrl(data, thumbWidth, thumbHeight);
                    if (imgUrl != null) {
                        picUrl = imgUrl[0];
                        path = imgUrl[1];
                    }
                }
                if (!TextUtils.isEmpty(path)) {
                    // The callback object also serves as the row's loadTag, which is the handle
                    // that loadCancel later uses to stop this request.
                    ThumbLoadCallback callback = new ThumbLoadCallback(this, numIId);
                    item.loadTag = callback;
                    ImageLoader imageLoader = BTEngine.singleton().getImageLoader();
                    bmp = imageLoader.getImageThumbnail(path, picUrl, thumbWidth, thumbHeight,
                            1, fid, callback, item.loadTag);
                    if (bmp != null) {
                        item.loadState = IMAGE_LOAD_STATE_SUCCEED;
                    } else {
                        item.loadState = IMAGE_LOAD_STATE_LOADING;
                    }
                }
            } else {
                item.loadState = IMAGE_LOAD_STATE_LOADING;
                onThumbLoaded(numIId, 0, null);
            }
        }
        return bmp;
    }

    public static void notifyThumbLoaded(MallSecKillListActivity activity, long numIId, int error, Bitmap bmp) {
        activity.onThumbLoaded(numIId, error, bmp);
    }

    private void onThumbLoaded(long numIId, int error, Bitmap bmp) {
        // Any result that arrives after teardown is discarded.
        if (destroyed ||
                items == null || listView == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            if (item != null && item.type == ITEM_TYPE_RECOMM) {
                MallRecommItem curItem = (MallRecommItem) item;
                if (curItem.num_iid != numIId) {
                    continue;
                }
                // Only a LOADING row takes the result. A row already reset to IDLE by a cancel
                // ignores a late callback.
                if (curItem.loadState == IMAGE_LOAD_STATE_LOADING) {
                    int firstPosition = listView.getFirstVisiblePosition();
                    int visibleCount = listView.getChildCount();
                    int headerViewsCount = listView.getHeaderViewsCount();
                    curItem.loadTag = null;
                    // The bitmap is set directly on the row's view when it is visible. Off-screen
                    // rows just record SUCCEED and get their image again through loadThumb when
                    // the adapter asks.
                    if (bmp != null) {
                        curItem.loadState = IMAGE_LOAD_STATE_SUCCEED;
                        if (i >= firstPosition - headerViewsCount
                                && i < firstPosition - headerViewsCount
                                + visibleCount) {
                            View view = listView.getChildAt(i - firstPosition
                                            + headerViewsCount);
                            if (view instanceof MallSecKillListItemView) {
                                try {
                                    ((MallSecKillListItemView) view)
                                            .setThumb(bmp);
                                } catch (ClassCastException e) {

                                }
                            }
                        }
                    } else {
                        curItem.loadState = IMAGE_LOAD_STATE_ERROR;
                    }
                }
                // Stops at the first row with this num_iid. A later row with the same id is never
                // updated by this call.
                return;
            }
        }
    }

    private void refreshThumbLoads() {
        if (listView == null || items == null) {
            return;
        }
        int firstPosition = listView.getFirstVisiblePosition();
        int visibleCount = listView.getChildCount();
        int headerViewsCount = listView.getHeaderViewsCount();
        ImageLoader imageLoader = BTEngine.singleton().getImageLoader();
        for (int i = 0; i < items.size(); i++) {
            Item commonItem = items.get(i);
            if (commonItem == null || commonItem.type != ITEM_TYPE_RECOMM) {
                continue;
            }
            MallRecommItem item = (MallRecommItem) commonItem;
            // Off-screen rows release their loads. If loadCancel fails, the row stays LOADING and
            // will still accept the result.
            if (i < firstPosition - headerViewsCount
                    || i >= firstPosition - headerViewsCount + visibleCount) {
                if (null != item) {
                    if (item.loadState == IMAGE_LOAD_STATE_LOADING) {
                        if (imageLoader.loadCancel(item.loadTag)) {
                            item.loadState = IMAGE_LOAD_STATE_IDLE;
                            item.loadTag = null;
                        }
                    } else {
                        item.loadState = IMAGE_LOAD_STATE_IDLE;
                        item.loadTag = null;
                    }
                }
            } else {
                if (null != item) {
                    // On-screen rows that are not already loading are requested again, including
                    // ones that succeeded or failed earlier.
                    if (item.loadState != IMAGE_LOAD_STATE_LOADING) {
                        loadThumb(item);
                    }
                }
            }
        }
    }

    /**
     * Unlike refreshThumbLoads, this leaves a non-loading row's loadState unchanged and clears
     * only its tag.
     */
    private void cancelAllThumbLoads() {
        if (items == null) {
            return;
        }
        ImageLoader imageLoader = BTEngine.singleton().getImageLoader();
        for (int i = 0; i < items.size(); i++) {
            Item commonItem = items.get(i);
            if (commonItem == null || commonItem.type != ITEM_TYPE_RECOMM) {
                continue;
            }
            MallRecommItem item = (MallRecommItem) commonItem;
            if (null != item) {
                if (item.loadState == IMAGE_LOAD_STATE_LOADING) {
                    if (imageLoader.loadCancel(item.loadTag)) {
                        item.loadState = IMAGE_LOAD_STATE_IDLE;
                        item.loadTag = null;
                    }
                } else {
                    item.loadTag = null;
                }
            }
        }
    }

    @Override
    public void onSeckClik(View view, boolean participant, long numIid, int id) {
        openItemDetail(numIid, id);
    }

    /**
     * Routes by item kind: 0 opens the mommy-buy detail page keyed by "mall_numiid", 1 opens the
     * mall detail page keyed by "id", and any other value opens nothing.
     */
    private void openItemDetail(long numIid, int id) {
        // 1：商城商品，0：妈妈购商品
        if (id == 0) {
            Intent intent = new Intent(this, MallMommyBuyItemDetailActivity.class);
            intent.putExtra("mall_numiid", numIid);
            startActivity(intent);
        } else if (id == 1) {
            Intent intent = new Intent(this, MallItemDetailActivity.class);
            intent.putExtra("id", numIid);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
        if (parent == listView) {
            // Subtracts the header count to turn a list position into an index in items.
            int pos = position - listView.getHeaderViewsCount();
            Item commonItem = (Item) adapter.getItem(pos);
            if (commonItem != null && commonItem.type == ITEM_TYPE_RECOMM) {
                MallRecommItem recommItem = (MallRecommItem) commonItem;
                openItemDetail(recommItem.num_iid, recommItem.custom);
            }
        }
    }

    public static void startNextSecKill(MallSecKillListActivity activity) {
        activity.openNextSecKill();
    }

    /**
     * Opens a new page for nextSecId that carries this page's numIid and title. The next-session
     * flag gives it the fixed title and no next button.
     */
    private void openNextSecKill() {
        Intent intent = new Intent(this, MallSecKillListActivity.class);
        intent.putExtra("mall_numiid", numIid);
        intent.putExtra("mall_secid", nextSecId);
        intent.putExtra(INTENT_NEXT_SEC_KILL, true);
        intent.putExtra(INTENT_TITLE, title);
        startActivity(intent);
    }

}
