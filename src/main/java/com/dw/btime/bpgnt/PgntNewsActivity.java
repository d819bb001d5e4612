/*
 * Shows pregnancy news as a 42-page ViewPager, one page per week index, opening on the week passed
 * in or one derived from a day count. Each page is a PgntNewsView that pulls its list from the
 * ParentAstMgr cache or requests it, and views removed by the pager are kept in a queue and
 * reused. Responses come back as messages carrying the page position, and the position is turned
 * into the same view tag used when the page was created so the result lands on the right page.
 * Item status changes collect read ids that the pages query through the listener, and page views
 * are logged when a page is selected or the activity resumes.
 */
package com.dw.btime.bpgnt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.bpgnt.view.PgntNewsView;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.parenting.ParentingDailyNewsItem;
import com.dw.btime.dto.parenting.ParentingDailyNewsListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.parenting.view.ParentingDailyNewsListItem;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.TabPageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PgntNewsActivity extends BTUrlBaseActivity implements ViewPager.OnPageChangeListener,
        PgntNewsView.PgntNewsListener {
    /**
     * Page size sent with every news request, both for first loads and for loading more.
     */
    public static final int SINGLE_PAGE_ITEM_COUNT = 20;
    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private long bid;
    private int currentWeek = 0;
    private List<Long> readIds;
    private NewsPagerAdapter pagerAdapter;
    /**
     * Page views released by destroyItem, reused by instantiateItem so only a few views exist at
     * once.
     */
    private LinkedList<PgntNewsView> recycledViews;
    /**
     * Suppresses the view log on the first onResume after the intent is read; later resumes log
     * normally.
     */
    private boolean skipAutoLog = false;

    @Override
    public void initDataV1() {
        super.initDataV1();
        readIds = new ArrayList<>();
    }

    @Override
    public void initIntent(Intent intent) {
        skipAutoLog = true;
        bid = intent.getLongExtra("bid", 0);
        // A missing or negative week extra falls back to a week index computed from calculateDay
        // between bid and now.
        int dest = intent.getIntExtra("extra_week", -1);
        if (dest < 0){
            int base = 280;
            long qtime = bid;
            // With calculateDay returning 20, days is 280 - 20 = 260 and weekIndexFromDays gives
            // (280 - 260) / 7 = 2.
            int days = base - BTDateUtils.calculateDay(qtime, new Date());
            dest = weekIndexFromDays(days);
        }
        if (dest < 0){
            dest = 0;
        }
        // Clamps to 0..41, the valid positions of the 42-page adapter.
        if (dest > 41){
            dest = 41;
        }
        currentWeek = dest;
    }

    @Override
    public void initViewsV1() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.str_pgnt_main_point);

        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator_pgnt_head);
        viewPager = (ViewPager) findViewById(R.id.vp_pgnt_knowledge);
        pagerAdapter = new NewsPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(this);
        tabIndicator.setBackgroundColor(getResources().getColor(android.R.color.white));
        tabIndicator.setTitleColor(getResources().getColor(R.color.G1_tab_or_titlebar),
                getResources().getColor(R.color.G1_tab_or_titlebar));
        tabIndicator.setTabTextSize(15.0f);
        tabIndicator.setSelectedTabTextSize(16.0f);
        // Opens the pager on the resolved week, after the adapter and indicator are attached.
        tabIndicator.setCurrentItem(currentWeek);
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/parenting/pregnant/news/list/get", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    ParentingDailyNewsListRes res = (ParentingDailyNewsListRes) msg.obj;
                    List<ParentingDailyNewsItem> rets = res.getList();
                    Bundle data = msg.getData();
                    // The request records the page position; -1 means the response carries none.
                    int not = data.getInt("position", -1);
                    boolean more = data.getBoolean("is_load_more", false);
                    // Because && binds tighter, a load-more response is always passed on, even
                    // with a null list, while a first load needs a known position and a non-null
                    // list.
                    if (more || not != -1 && rets != null) {
                        updatePage(toListItems(rets), not, more, res.getStartIndex(), res.getListId(), res.getStartId());
                    }
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(PgntNewsActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(PgntNewsActivity.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/parenting/card/item/status/changed",
                new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    long id = msg.getData().getLong("itemId", 0);
                    if (id > 0) {
                        if (readIds == null) {
                            readIds = new ArrayList<>();
                        }
                        // Ids are appended without a duplicate check; isReaded only tests
                        // membership, so repeats change nothing.
                        readIds.add(id);

                        // Refreshes the current page and both neighbours, the pages a ViewPager
                        // normally keeps attached; a missing neighbour such as position -1 finds
                        // no tagged view and is skipped.
                        int index = viewPager.getCurrentItem();
                        refreshPage(index);
                        refreshPage(index + 1);
                        refreshPage(index - 1);

                    }
                }
            }
        });
    }


    private void refreshPage(int position){
        String tag = pageTag(position);
        PgntNewsView nowTab = (PgntNewsView) viewPager.findViewWithTag(tag);
        if (nowTab != null){
            nowTab.refreshData();
        }
    }

    // Converts remaining days until the due date into a week index
    private int weekIndexFromDays(int days){

        // Integer division rounds down, so 6 elapsed days give week 0 and 7 give week 1.
        return (280 - days)
                /7;
    }

    /**
     * Tags link a pager position to its view; responses and refreshes find pages only through this
     * string.
     */
    private String pageTag(int position){
        return "pager_item_"+position;
    }



    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int pageIndex) {
        logCurrentPageView();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private void updatePage(List<ParentingDailyNewsListItem> rets, int type, boolean more, Integer startId
            , Long listId, Long startTime){
        if (viewPager != null) {
            PgntNewsView nowTab = (PgntNewsView) viewPager.findViewWithTag(pageTag(type));
            if (nowTab != null) {
                // An empty load-more result hides the page's load-more footer instead of replacing
                // its data; a first load is always passed to setData.
                if (!more || rets != null && rets.size() != 0) {
                    nowTab.setData(rets, type, more, startId, listId, startTime);
                } else {
                    nowTab.hideMore();
                }
            }
        }
    }

    @Override
    public void onRefresh(int curStatus, boolean loadMore, Integer startIndex, Long listId, Long startTime) {
        // Load more continues from the cursor the page got from its last result; a plain refresh
        // sends nulls to fetch the first page. curStatus is the page position and is passed for
        // both status arguments.
        if (loadMore){
            BTEngine.singleton().getParentAstMgr()
                    .requestPgntMustReading(bid, curStatus, curStatus, startIndex
                            , listId, startTime, SINGLE_PAGE_ITEM_COUNT, true);
        } else {
            BTEngine.singleton().getParentAstMgr()
                    .requestPgntMustReading(bid, curStatus, curStatus, null
                            , null, null, SINGLE_PAGE_ITEM_COUNT, false);
        }
    }

    @Override
    public boolean onClickItem(String url, String track, String salt, HashMap<String, String> extTrack) {
        // An empty URL is not handled and returns false; otherwise the click is logged first, then
        // an app link is routed through loadBTUrl and anything else opens in the Help web view.
        if (!TextUtils.isEmpty(url)) {
            logClick(track, salt, extTrack);
            BTUrl btUrl = BTUrl.parser(url);
            if (btUrl != null) {
                return loadBTUrl(btUrl, null,
                        1, getPageName());
            } else {
                Intent intent = new Intent(PgntNewsActivity.this, Help.class);
                intent.putExtra("webview_url", url);
                intent.putExtra("webview_title_type", 1);
                startActivity(intent);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isReaded(long id) {
        return readIds != null && readIds.contains(id);
    }

    @Override
    public boolean isCurrentTab(Object tag) {
        String current = pageTag(viewPager.getCurrentItem());
        // A tag that is not a String makes the cast throw, which is reported as not current.
        try {
            return TextUtils.equals(current,(String)tag);
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!skipAutoLog) {
            logCurrentPageView();
        }
        skipAutoLog = false;
    }

    private void logCurrentPageView(){
        if (viewPager == null) {
            return;
        }
        String mCurItem = pageTag(viewPager.getCurrentItem());
        int count = viewPager.getChildCount();
        // Scans the pager's attached children for the one tagged with the current position; a
        // child with a non-String tag or of another view type throws and ends the scan without
        // logging.
        for (int i=0; i<count; i++){
            View curVp = viewPager.getChildAt(i);
            if (curVp != null) {
                try {
                    Object tmp = curVp.getTag();
                    if (tmp != null && TextUtils.equals((String) tmp, mCurItem)) {
                        ((PgntNewsView)curVp).addViewLog();
                        return;
                    }
                } catch (Exception e) {
                    break;
                }
            }
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_pgnt_must_reading;
    }

    private void logClick(String track, String salt, HashMap<String, String> extTrack) {
        AliAnalytics.logParentingV3(getPageName(), track, salt, extTrack);
    }

    @Override
    public String getPageName() {
        return "Qbb_Preg_news";
    }



    private List<ParentingDailyNewsListItem> toListItems(List<ParentingDailyNewsItem> ites){
        // Returns null instead of an empty list for null or empty input, and skips null entries.
        if (ites  != null && ites.size()>0) {
            List<ParentingDailyNewsListItem> rets = new ArrayList<>();
            for (int i=0; i<ites.size(); i++){
                ParentingDailyNewsItem tmp = ites.get(i);
                if (tmp != null){
                    rets.add(new ParentingDailyNewsListItem(
                            1,tmp,0L));
                }
            }
            return rets;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Clears the manager's cached news lists before the activity is torn down, so a later
        // launch requests fresh pages.
        BTEngine.singleton().getParentAstMgr().clearPgntNewsList();
        super.onDestroy();
    }

    class NewsPagerAdapter extends PagerAdapter {

        private NewsPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (recycledViews == null) {
                recycledViews = new LinkedList<>();
            }

            PgntNewsView bv = null;
            // Reuses a released view when one is queued, otherwise creates one; either way the
            // progress state is shown before data arrives.
            if (recycledViews.size() > 0) {
                bv = (PgntNewsView)recycledViews.poll();
            }

            if (bv == null) {
                bv = new PgntNewsView(PgntNewsActivity.this);
            }
            bv.showProgress();
            // Cached results for this bid and position are shown at once; otherwise a first-page
            // request is sent with the position as its status, and the response reaches this view
            // through its tag.
            ParentingDailyNewsListRes res = BTEngine.singleton().
                    getParentAstMgr().getPgntNewsList(bid, position);
            if (res != null){
                bv.setData(toListItems(res.getList()),position,
                        false, res.getStartIndex(), res.getListId(),res.getStartId());
            } else {
                BTEngine.singleton().getParentAstMgr()
                        .requestPgntMustReading(bid, position, position, null
                                , null, null, SINGLE_PAGE_ITEM_COUNT, false);
            }

            bv.setRefreshListener(PgntNewsActivity.this);
            // The tag is set on every use, replacing the tag from the view's previous position.
            bv.setTag(pageTag(position));
            container.addView(bv);
            return bv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object == null || container == null)
                return;

            if (object instanceof PgntNewsView) {
                PgntNewsView bv = (PgntNewsView) object;
                container.removeView(bv);
                // The view is reset before queuing so a reused page does not show the previous
                // page's items.
                bv.reset();

                if (recycledViews == null) {
                    recycledViews = new LinkedList<>();
                }
                recycledViews.offer(bv);
            }

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page 0 uses its own title, and every other page formats its position number into the
            // week title string.
            if (position == 0){
                return getString(R.string.str_periods);
            } else {
                return String.format(getString(R.string.str_baby_due_time_type_1),position);
            }
        }

        @Override
        public int getCount() {
            // The fixed page count matches the 0..41 clamp applied in initIntent.
            return 42;
        }
    }

    /**
     * A negative tpStart makes initIntent derive the start week from the day count instead.
     */
    public static Intent buildIntent(Context context, long bid, int tpStart) {
        Intent intent = new Intent(context, PgntNewsActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra("extra_week", tpStart);
        return intent;
    }

}
