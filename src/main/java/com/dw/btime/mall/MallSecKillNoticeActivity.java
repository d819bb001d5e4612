/*
 * Shows the user's flash-sale reminder list as two sections, items now on sale and items coming
 * up, each with a header carrying a title and row count. loadRemindList and pull-to-refresh ask
 * MallMgr for the list. The reply arrives through a message receiver, which rebuilds mItems in
 * updateNoticeList and reuses row objects whose schItemId already exists. Row views call back into
 * onQbb6Click to open a link and into onNotice to turn a reminder on or off. The reply to onNotice
 * flips withRemind on the matching row. Scroll callbacks drive view tracking and item animations,
 * and both read mItems through getHeaderCount-adjusted positions.
 */
package com.dw.btime.mall;

import android.content.Intent;
import android.os.Bundle;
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
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.mall.sale.SaleSeckillItem;
import com.bravero.webser.mall.api.sale.SaleSeckillRemindListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.view.MallSecKillNoticeItemView;
import com.dw.btime.mall.view.MallSecKillUIItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the OnHandleSecKillListener for every row view. Taps and reminder toggles inside a row
 * come back here through onQbb6Click and onNotice.
 */
public class MallSecKillNoticeActivity extends BTUrlBaseActivity  implements MallSecKillNoticeItemView.OnHandleSecKillListener {
    /**
     * Created lazily on the first successful list update. Until then it is null, which the item
     * click handler and updateRemindState check for.
     */
    private ItemAdapter adapter;
    /**
     * Set in onPause and cleared in onResume. While it is true, replies to a reminder change still
     * update the rows but show no toast or error.
     */
    private boolean paused;

    /**
     * While true, the next handleScrollPositions logs every visible row instead of only the newly
     * revealed edge. onResume sets it back to true, so returning to the page logs the visible rows
     * again.
     */
    private boolean firstLoad = true;
    /**
     * Scroll state from the previous handleScrollPositions call. lastLastVisible is the exclusive
     * end index, firstVisibleItem + visibleItemCount.
     */
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastTopOffset = 0;
    /**
     * Last detected direction. It is true when content moves down and earlier items come into
     * view.
     */
    private boolean scrolledDown = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The refresh_list layout must provide the title_bar, empty, progress, update_bar and list
        // views that are looked up below.
        setContentView(R.layout.refresh_list);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.str_mall_seckill_my_notice);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishPage();
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                moveListToTop();
            }
        });

        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setNeedRefreshTop(true);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setHeaderDividersEnabled(false);
        // This activity is passed as the inner listener, so the overridden onScroll and
        // onScrollStateChanged below still receive the list's scroll events.
        mListView.setOnScrollListener(
                new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null || mListView == null) return;
                // ListView positions count header views, while mItems does not. For example, with
                // one header, tapping position 3 reads mItems index 2.
                int p = position - mListView.getHeaderViewsCount();
                if (p < 0 || p >= adapter.getCount()) {
                    return;
                }
                BaseItem item = (BaseItem) adapter.getItem(p);
                if (item == null) return;
                // Only type 0 rows open a link; headers (type 2) and spacers (type 1) ignore taps.
                // The click is logged as a "Click" track event after navigation starts.
                if (item.itemType == 0) {
                    MallSecKillUIItem secKillItem = (MallSecKillUIItem) item;
                    onQbb6Click(secKillItem.url, secKillItem.schItemId, secKillItem.numIId, secKillItem.logTrackInfo);
                    logMallTrack(false, secKillItem.logTrackInfo);
                }
            }
        });

        // The result arrives asynchronously through the "/mall/sale/seckill/remind/list/get"
        // receiver registered in onRegisterMessageReceiver.
        loadRemindList();
    }

    private void loadRemindList() {
        // Changes the page state before the request fires; the reply handler always resets it with
        // setState(0, ...).
        setState(1, false, true, true);
        BTEngine.singleton().getMallMgr().requestSecKillRemindListGet();
    }

    private void finishPage() {
        finish();
    }

    private void moveListToTop() {

        //页面Listview移到顶部再进入动画
        BTViewUtils.moveListViewToTop(mListView);
        // Scrolling to the top changes which children are attached, so the animation runs on the
        // new children after the 500 ms delay.
        playItemAnimsDelayed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With firstLoad forced to true, this call logs every currently visible row as viewed
        // again. The child count serves as the visible count.
        if(mListView != null){
            firstLoad = true;
            handleScrollPositions(mListView, mListView.getFirstVisiblePosition(),mListView.getChildCount());
        }
        paused = false;
        // When the list is not mid-scroll, resuming replays the row animations and restarts file
        // loading.
        if (!mIsScroll) {
            playItemAnimsDelayed();
            startFileLoad();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Builds a fresh flat list: header, on-sale rows, a spacer only if something came before,
     * header, for-sale rows. A new row whose schItemId matches an old row reuses and updates that
     * object. For example, if the old rows have ids 5 and 7, on-sale is [7] and for-sale is [9],
     * the result is [header(count 1), reused row 7, spacer, header(count 1), new row 9]. Row 5 is
     * dropped.
     */
    private void updateNoticeList(String onSaleTitle, List<SaleSeckillItem> onSaleItems,
                            String forSaleTitle, List<SaleSeckillItem>  forSaleItems) {
        List<BaseItem> items = new ArrayList<>();
        Utils.checkAlarm(onSaleItems);
        Utils.checkAlarm(forSaleItems);
        // A null list leaves out its whole section, header included. An empty but non-null list
        // still gets a header, with count 0.
        if (onSaleItems != null) {
            SectionHeaderItem sectionHead;
            // Falls back to a string resource title when the server sends no title for the
            // section.
            if (!TextUtils.isEmpty(onSaleTitle)) {
                sectionHead = new SectionHeaderItem(2, onSaleTitle, true);
                items.add(sectionHead);
            } else {
                sectionHead = new SectionHeaderItem(2,
                        getResources().getString(R.string.str_mall_seckill_title_remind1), true);
                items.add(sectionHead);
            }
            // Counts only non-null entries, so skipped nulls do not inflate the number shown in
            // the header.
            int count = 0;
            long valId = 0;
            for (int i = 0; i < onSaleItems.size(); i++) {
                SaleSeckillItem saleSeckillItem = onSaleItems.get(i);
                if (saleSeckillItem == null) {
                    continue;
                }
                count++;
                if (saleSeckillItem.getSchItemId() != null) {
                    valId = saleSeckillItem.getSchItemId();
                }
                MallSecKillUIItem rowItem = null;
                if (mItems != null) {
                    // Linear search through the previous rows. Spacers and headers are skipped by
                    // their itemType.
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem baseItem = mItems.get(j);
                        if (baseItem == null || baseItem.itemType != 0) {
                            continue;
                        }
                        MallSecKillUIItem oldItem = (MallSecKillUIItem) baseItem;
                        if (oldItem.schItemId == valId) {
                            oldItem.update(saleSeckillItem);
                            rowItem = oldItem;
                            // Removing the matched row means no old object is claimed twice. The
                            // immediate break keeps the removal from disturbing the loop index.
                            mItems.remove(j);
                            break;
                        }
                    }
                }
                if (rowItem == null) {
                    rowItem = new MallSecKillUIItem(0,saleSeckillItem);
                }
                // needBottom is false only for the entry at the last index of the server list.
                // That index counts null entries too.
                if(i != onSaleItems.size()-1){
                    rowItem.needBottom = true;
                }else {
                    rowItem.needBottom = false;
                }
                items.add(rowItem);
            }
            // Set after the loop because the header was added to items before its rows were
            // counted.
            sectionHead.count = count;
        }

        if (forSaleItems != null) {
            // The type 1 spacer goes in only when the on-sale section already added entries, so
            // the list never begins with a spacer.
            if (!items.isEmpty()) {
                items.add(new BaseItem(1));
            }
            SectionHeaderItem sectionHead;
            if (!TextUtils.isEmpty(forSaleTitle)) {
                sectionHead = new SectionHeaderItem(2, forSaleTitle, false);
                items.add(sectionHead);
            } else {
                sectionHead = new SectionHeaderItem(2,
                        getResources().getString(R.string.str_mall_seckill_title_remind2), false);
                items.add(sectionHead);
            }
            int count = 0;
            long valId = 0;
            for (int i = 0; i < forSaleItems.size(); i++) {
                SaleSeckillItem saleSeckillItem = forSaleItems.get(i);
                if (saleSeckillItem == null) {
                    continue;
                }
                count++;
                if (saleSeckillItem.getSchItemId() != null) {
                    valId = saleSeckillItem.getSchItemId();
                }
                MallSecKillUIItem rowItem = null;
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem baseItem = mItems.get(j);
                        if (baseItem == null || baseItem.itemType != 0) {
                            continue;
                        }
                        MallSecKillUIItem oldItem = (MallSecKillUIItem) baseItem;
                        if (oldItem.schItemId == valId) {
                            oldItem.update(saleSeckillItem);
                            rowItem = oldItem;
                            mItems.remove(j);
                            break;
                        }
                    }
                }
                if (rowItem == null) {
                    rowItem = new MallSecKillUIItem(0,saleSeckillItem);
                }
                // The row is added before needBottom is set, unlike the on-sale loop. Both work
                // because items holds the same object reference.
                items.add(rowItem);
                if(i != forSaleItems.size()-1){
                    rowItem.needBottom = true;
                }else {
                    rowItem.needBottom = false;
                }
            }
            sectionHead.count = count;
        }


        // Replaces the old list outright. Any old rows that were not matched above are discarded
        // here.
        mItems = items;

        stopFileLoad();
        // The list is empty only when both server lists were null, because a non-null list always
        // adds at least its header.
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, getResources().getString(R.string.str_mall_seckill_no_notice));
        } else {
            setEmptyVisible(false, false,getResources().getString(R.string.str_mall_seckill_no_notice));
        }
        // The first successful load attaches a new adapter; later loads only notify the existing
        // one.
        if (adapter == null) {
            adapter = new ItemAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Animates the freshly bound rows after the delay.
        playItemAnimsDelayed();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Reply to the list request. The state is reset whatever the outcome. On failure, the
        // error-style empty view appears only if nothing is shown yet, so a failed refresh keeps
        // the current rows.
        registerMessageReceiver("/mall/sale/seckill/remind/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, true);
                if (isMessageOK(msg)) {
                    SaleSeckillRemindListRes saleSeckillRemindListRes = (SaleSeckillRemindListRes) msg.obj;
                    if (saleSeckillRemindListRes != null) {
                        updateNoticeList(saleSeckillRemindListRes.getOnSaleTitle(),saleSeckillRemindListRes.getOnSaleList(),
                                saleSeckillRemindListRes.getForSaleTitle(),saleSeckillRemindListRes.getForSaleList());
                    }
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });

        // Reply to the request sent from onNotice. The bundle carries the schItemId under "id" and
        // the new flag under "mall_seckill_remind", defaulting to 0 and false. It also hides the
        // waiting dialog that onNotice opened.
        registerMessageReceiver("/mall/sale/seckill/item/remind/set", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, true);
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    final Bundle bundle = msg.getData();
                    long id = bundle.getLong("id", 0);
                    boolean withRemind = bundle.getBoolean("mall_seckill_remind", false);
                    // The toast text follows the new state: one message for turning a reminder on,
                    // another for turning it off.
                    if (!paused) {
                        if (withRemind) {
                            CommonUI.showSecKillToast(MallSecKillNoticeActivity.this, R.string.str_mall_seckill_remind_me_tip);
                        } else {
                            CommonUI.showSecKillToast(MallSecKillNoticeActivity.this, R.string.str_mall_seckill_unremind_me_tip);
                        }
                    }
                    // Runs even while paused, so the row shows the right state when the user
                    // returns.
                    updateRemindState(id, withRemind);
                } else {
                    if (!paused) {
                        // Network failures are reported by their error code; other failures show
                        // the text from getErrorInfo.
                        if(BTNetWorkUtils.isNetworkError(msg.arg1)){
                            CommonUI.showError(MallSecKillNoticeActivity.this, msg.arg1);
                        }else {
                            CommonUI.showError(MallSecKillNoticeActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
    }

    /**
     * Updates only the first row whose schItemId equals id. The adapter is notified only when such
     * a row was found.
     */
    private void updateRemindState(long id, boolean withRemind) {
        boolean changed = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null || item.itemType != 0) {
                    continue;
                }
                MallSecKillUIItem secKillItem = (MallSecKillUIItem) item;
                if (secKillItem.schItemId == id) {
                    changed = true;
                    secKillItem.withRemind = withRemind;
                    break;
                }
            }
        }
        if (changed && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns -1 when there is no list view. The value is handed to each row view through setInfo.
     */
    private int getListFirstPosition() {
        int position = -1;
        if (mListView != null) {
            position = mListView.getFirstVisiblePosition();
        }
        return position;
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        // A refresh is only started when mState is 0, so pulling during another load sends no
        // second request.
        if (mState == 0) {
            setState(2, false, false, true);
            BTEngine.singleton().getMallMgr().requestSecKillRemindListGet();
        }
    }

    /**
     * Only children currently attached to the ListView are animated. Headers and spacers are
     * skipped by the instanceof check.
     */
    private void playItemAnims() {

        int count = mListView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mListView.getChildAt(i);
            if (view != null && view instanceof MallSecKillNoticeItemView) {
                ((MallSecKillNoticeItemView) view).playAnim();
            }
        }
    }

    /**
     * Runs playItemAnims 500 ms later on mHandler. It does nothing when mHandler is null.
     */
    private void playItemAnimsDelayed() {
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playItemAnims();
                }
            }, 500);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Animations are replayed each time scrolling comes to rest, for the rows now on screen.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            playItemAnims();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount,totalItemCount);
        // Every scroll callback feeds the view-tracking logic, even small moves within the same
        // first item.
        handleScrollPositions(view, firstVisibleItem, visibleItemCount);
    }

    // Logs a view event for items that come into sight, depending on the scroll direction
    private void handleScrollPositions(AbsListView view, int firstVisibleItem, int visibleItemCount){
        // Waits until at least one item is visible before clearing firstLoad. With no headers,
        // first 0 and 4 visible, it logs positions 0 to 3; logItemView ignores positions that are
        // not rows.
        if (firstLoad) {
            if(visibleItemCount <= 0){
                return;
            }
            firstLoad = false;
            int headerCount = getHeaderCount();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; ++i) {
                if (i < headerCount) {
                    onHeaderVisible();
                } else {
                    logItemView(i - headerCount);
                }
            }
        } else {
            int topOffset = 0;
            View firstVisibleChild = view.getChildAt(0);
            if (firstVisibleChild != null) {
                topOffset = firstVisibleChild.getTop();
            }
            // Direction rule. If the first item is unchanged, a larger top offset means content
            // moved down. A smaller first index also means moving down, and a larger one means
            // moving up. Equal offsets keep the previous direction.
            if (firstVisibleItem == lastFirstVisible) {
                if (topOffset > lastTopOffset) {
                    scrolledDown = true;
                } else if (topOffset < lastTopOffset) {
                    scrolledDown = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrolledDown = true;
            } else {
                scrolledDown = false;
            }

            int headerCount = getHeaderCount();
            // Moving down logs the newly revealed top item, and only when the first index changed.
            // Moving up logs the newly revealed bottom item.
            if (scrolledDown) {
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headerCount) {
                        onHeaderVisible();
                    } else {
                        logItemView(firstVisibleItem - headerCount);
                    }
                }
            } else {
                // Exclusive end index, hence the -1 below. For example, with first 3, count 5 and
                // no headers, it is 8, so item 7 is logged unless the previous end was also 8.
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                if (lastVisibleItem != lastLastVisible) {
                    logItemView(lastVisibleItem - headerCount - 1);
                }
            }
            lastTopOffset = topOffset;
        }

        // Both branches store the positions, so the first call after firstLoad becomes the
        // baseline for direction checks.
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleItemCount;
    }


    /**
     * Returns 0 when the list view is missing or has no header views, so positions map straight
     * onto mItems.
     */
    private int getHeaderCount() {
        int headerCount = 0;
        if (mListView != null && mListView.getHeaderViewsCount() > 0) {
            headerCount = mListView.getHeaderViewsCount();
        }
        return headerCount;
    }

    /**
     * The computed positions can fall outside mItems, for example -1, so they are bounds-checked.
     * Only type 0 rows send a "View" event.
     */
    private void logItemView(int position) {
        if (mItems != null && position >= 0 && position < mItems.size()) {
            BaseItem item = mItems.get(position);
            if (item != null && item.itemType == 0) {
                MallSecKillUIItem secKillItem = (MallSecKillUIItem) item;
                logMallTrack(true, secKillItem.logTrackInfo);
            }
        }
    }

    @Override
    public void onBTMore() {
        super.onBTMore();
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public String getBTCacheDirName() {
        // Uses the same cache directory as the mall goods pages.
        return Config.getMallGoodCachePath();
    }

    @Override
    public String getPageName() {
        // Used as the page field in every analytics event and as the source passed to loadBTUrl.
        return "Mall_My_Remind";
    }

    private void onHeaderVisible() {
    }

    @Override
    public void onQbb6Click(String url, long schItemId, long numIId, String logTrackInfo) {
        if (!TextUtils.isEmpty(url)) {
            BTUrl urobj = BTUrl.parser(url);
            if (urobj != null) {
                loadBTUrl(urobj, null, 1,getPageName());
            } else {
                Intent intent = new Intent(MallSecKillNoticeActivity.this, Help.class);
                intent.putExtra("webview_url", url);
                intent.putExtra("webview_title_type", 1);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onNotice(String itemUrl, Date beginTime, long schItemId, boolean remind) {
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        showBTWaittingDialog();
        mgr.requestSecKillRemindSet(-1L, schItemId, remind);
    }


    /**
     * Reads mItems directly, so every replacement of mItems must be followed by setAdapter or
     * notifyDataSetChanged, as updateNoticeList does.
     */
    class ItemAdapter extends BaseAdapter {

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

        @Override
        public int getViewTypeCount() {
            // Matches itemType values 0, 1 and 2, which getItemViewType returns unchanged. A new
            // item type must stay within this range.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            View view = convertView;
            if (item == null) {
                return null;
            }
            // New views are built only when nothing is recycled. Per-type recycling ensures a
            // convertView already has the structure its type needs.
            if (view == null) {
                if (item.itemType == 0) {
                    view = LayoutInflater.from(MallSecKillNoticeActivity.this)
                            .inflate(R.layout.view_mall_seckill_notice_item, parent, false);
                }else if (item.itemType == 1) {
                    ImageView line = new ImageView(MallSecKillNoticeActivity.this);
                    line.setBackgroundColor(getResources().getColor(R.color.bg));
                    line.setScaleType(ImageView.ScaleType.FIT_XY);
                    view = line;
                    view.setBackgroundColor(0);
                    // The spacer is a full-width view 10 dp tall, created in code with no layout
                    // resource.
                    AbsListView.LayoutParams params
                            = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(MallSecKillNoticeActivity.this,10.0F));
                    view.setLayoutParams(params);

                }
                else if (item.itemType == 2) {
                    view = LayoutInflater.from(MallSecKillNoticeActivity.this).inflate(R.layout.mall_seckill_notice_title, parent, false);
                    SectionHeaderHolder headerHolder = new SectionHeaderHolder();
                    headerHolder.titleView = (TextView) view.findViewById(R.id.title_tv);
                    headerHolder.countView = (TextView) view.findViewById(R.id.tv_num);
                    view.setTag(headerHolder);
                }
            }
            // Rows are rebound on every call. setThumb(null) clears the recycled view's old image
            // before only the first file item, or null, is loaded.
            if (item.itemType == 0) {
                MallSecKillUIItem secKillItem = (MallSecKillUIItem) item;
                MallSecKillNoticeItemView duMsgItemView = (MallSecKillNoticeItemView) view;
                duMsgItemView.setInfo(secKillItem,getListFirstPosition(),mHandler);
                duMsgItemView.setOnHandleSecKillListener(MallSecKillNoticeActivity.this);

                FileItem fileItem = null;
                if (secKillItem.fileItemList != null && !secKillItem.fileItemList.isEmpty()) {
                    fileItem = secKillItem.fileItemList.get(0);
                }
                duMsgItemView.setThumb(null);
                BTImageLoader.loadImage(MallSecKillNoticeActivity.this, fileItem, duMsgItemView);
            } else if (item.itemType == 2) {
                SectionHeaderItem sectionHead = (SectionHeaderItem) item;
                SectionHeaderHolder headerHolder = (SectionHeaderHolder) view.getTag();
                if (headerHolder != null) {
                    // The count goes through the str_mall_sum_text format. An empty title is set
                    // to "" so a recycled header does not keep the previous section's title.
                    headerHolder.countView.setText(String.format(getString(R.string.str_mall_sum_text),  sectionHead.count));
                    if (!TextUtils.isEmpty(sectionHead.title)) {
                        headerHolder.titleView.setText(sectionHead.title);
                    } else {
                        headerHolder.titleView.setText("");
                    }
                }
            }

            return view;
        }
    }

    /**
     * Cached in the tag of each header view so rebinding skips findViewById.
     */
    static class SectionHeaderHolder {
        public TextView titleView;
        public TextView countView;

    }
    /**
     * List entry of type 2. Its count is filled in after the section's rows are counted; onSale
     * records which section it heads.
     */
    static class SectionHeaderItem extends BaseItem {
        public String title;
        public int count;
        public boolean onSale = false;

        public SectionHeaderItem(int itemType, String title, boolean onSale) {
            super(itemType);
            this.title = title;
            this.onSale = onSale;
        }
    }


    /**
     * Sends the page name, "View" or "Click" depending on isView, and the row's track info to
     * AliAnalytics.logMallV3.
     */
    private void logMallTrack(boolean isView ,String logTrackInfo) {
        String type = "View";
        if (!isView) {
            type = "Click";
        }
        AliAnalytics.logMallV3(getPageName(), type, logTrackInfo);
    }

}
