/*
 * Shows per-week pregnancy care reminders as 42 web pages in a ViewPager, driven by a tab
 * indicator. The intent supplies the baby id and the days left until the due date, and the
 * indicator opens on the week computed from those days. Data is requested from the pregnant
 * manager on startup and on reload. The reply on "/pregnant/care/info/get" fills a week-keyed
 * SparseArray, then the current page and its neighbours reload their URLs. Pages are tagged by
 * position so they can be found again, and destroyed pages are queued for reuse.
 */
package com.dw.btime.bpgnt;

import android.content.Intent;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.bpgnt.view.PgntWebWithEmptyView;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.pregnant.PregnantCareInfo;
import com.dw.btime.dto.pregnant.PregnantCareInfoListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.view.PgntCareInfoItem;
import com.dw.btime.view.TabPageIndicator;
import com.dw.btime.view.WebViewEx;

import java.util.LinkedList;
import java.util.List;

/**
 * Registered as the page listener through the indicator, but all three page callbacks are empty.
 */
public class PgntTakeCareRemindActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private long mBabyId;

    private TabPageIndicator tabIndicator;
    private View progressView;
    private View emptyView;
    private ViewPager viewPager;
    //预产期距离现在的时间（天），默认：280
    private int preDate = 280;
    /**
     * Keyed by week number; stays null until the first successful reply, so callers check for null
     * before reading it.
     */
    private SparseArray<PgntCareInfoItem> careInfoItems;

    /**
     * Pages detached by destroyItem wait here and are polled by instantiateItem before it creates
     * a new view.
     */
    private LinkedList<PgntWebWithEmptyView> recycledViews;
    private CareInfoPagerAdapter pagerAdapter;

    @Override
    public void initIntent(Intent intent) {
        mBabyId = intent.getLongExtra("bid",0);
        preDate = intent.getIntExtra("pre_date",280);
        // A missing "bid" extra falls back to 0, and that value closes the screen.
        if(mBabyId == 0){
            finish();
        }
    }

    @Override
    public void initViewsV1() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.care_about_remind);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator_pgnt_head);
        viewPager = (ViewPager) findViewById(R.id.vp_pgnt_knowledge);
        emptyView = findViewById(R.id.empty);
        TextView textView = (TextView) findViewById(R.id.reload_btn);
        progressView = findViewById(R.id.progress);

        pagerAdapter = new CareInfoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(this);
        tabIndicator.setBackgroundColor(getResources().getColor(android.R.color.white));
        tabIndicator.setTitleColor(getResources().getColor(R.color.life_tab_selected_color),getResources().getColor(R.color.color_777777));
        tabIndicator.setTabTextSize(15.0f);
        // Example: 280 days left gives week 0; 140 days gives (280 - 140) / 7 = 20, so page 20 is
        // selected.
        tabIndicator.setCurrentItem(daysToWeek(preDate));

        progressView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the spinner and hides the empty view before requesting again; the
                // result returns through the message receiver.
                updateStateViews(true,false);
                BTEngine.singleton().getPregnantMgr().getPgntCareListData(mBabyId);
            }
        });
    }

    @Override
    public void initDataV1() {
        recycledViews = new LinkedList<>();
        BTEngine.singleton().getPregnantMgr().getPgntCareListData(mBabyId);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_pgnt_take_care_remind;
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/pregnant/care/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    PregnantCareInfoListRes res = (PregnantCareInfoListRes) msg.obj;
                    if (res == null) {
                        // A null response or list still goes through refreshCareInfo, which shows
                        // the empty view only if no items were stored earlier.
                        refreshCareInfo();
                        return;
                    }
                    List<PregnantCareInfo> list = res.getList();
                    if (list == null) {
                        refreshCareInfo();
                        return;
                    }
                    // Items accumulate across replies: a week already stored is overwritten, but
                    // weeks missing from a later reply are kept.
                    if(careInfoItems == null){
                        careInfoItems = new SparseArray<>();
                    }
                    for (int i = 0; i < list.size(); i++) {
                        PregnantCareInfo pregnantCareInfo = list.get(i);
                        if(pregnantCareInfo == null){
                            continue;
                        }
                        // A null week becomes -1 and is skipped by the next check, so only weeks 0
                        // and up are stored.
                        int w = pregnantCareInfo.getWeek() == null ? -1 : pregnantCareInfo.getWeek();
                        if(w < 0){
                            continue;
                        }
                        PgntCareInfoItem item = new PgntCareInfoItem(0,pregnantCareInfo);
                        careInfoItems.put(w,item);
                    }
                    refreshCareInfo();
                } else {
                    //异常时
                    updateStateViews(false,true);
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(PgntTakeCareRemindActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(PgntTakeCareRemindActivity.this, msg.arg1);
                    }
                }

            }
        });
    }

    /**
     * 更新状态页
     */
    private void updateStateViews(boolean isProgress,boolean isEmpty){
        if (progressView != null) {
            progressView.setVisibility(isProgress ? View.VISIBLE : View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 天转换周，从280天开始算，每7天为一周
     */
    private int daysToWeek(int days){
        // Example: 266 days gives 14 / 7 = 2. Integer division truncates toward zero, so 285 days
        // gives -5 / 7 = 0. Inputs from -13 to 280 days map into pages 0 to 41.
        int dx = 280 - days;
        return dx / 7;
    }


    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * 刷新数据
     */
    private void refreshCareInfo(){
        // Without stored items there is nothing to load, so the empty view replaces the pager
        // content.
        if(careInfoItems == null || careInfoItems.size() <= 0){
            updateStateViews(false,true);
            return;
        }
        updateStateViews(false,false);
        // Only pages that already exist can be found by tag. The current page and one page on each
        // side match ViewPager's default offscreen limit of one.
        int position = viewPager.getCurrentItem();
        if(position >= 0 && position < pagerAdapter.getCount()){
            loadPage(position);
            loadPage(position - 1);
            loadPage(position + 1);
        }
        // PagerAdapter's default getItemPosition keeps existing pages, so they are not rebuilt
        // here; that is why the visible pages were reloaded explicitly above.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * 加载webview
     */
    private void loadPage(int position){
        // Guards the neighbours of the first and last page, e.g. position - 1 when position is 0.
        if(position < 0 || position >= pagerAdapter.getCount()){
            return;
        }
        PgntCareInfoItem item = careInfoItems.get(positionToWeek(position));
        PgntWebWithEmptyView webView = (PgntWebWithEmptyView) viewPager.findViewWithTag(getPageTag(position));
        if(webView != null && item != null){
            // A page whose week has no item, or that is not currently attached, is left unchanged.
            webView.loadUrl(item.url);
        }
    }

    private String getPageTag(int position){
        return "pager_item_"+position;
    }

    class CareInfoPagerAdapter extends PagerAdapter{
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if(recycledViews == null){
                recycledViews = new LinkedList<>();
            }
            PgntWebWithEmptyView view = null;
            if(recycledViews.size() > 0){
                view = recycledViews.poll();
            }
            if(view == null){
                view = new PgntWebWithEmptyView(PgntTakeCareRemindActivity.this);
            }
            // The view is attached first, then given its URL.
            container.addView(view);

            if(careInfoItems != null && careInfoItems.size() > 0){
                PgntCareInfoItem item = careInfoItems.get(positionToWeek(position));
                if(item != null){
                    view.loadUrl(item.url);
                }else{
                    view.loadUrl("");
                }
            }else{
                view.loadUrl("");
            }
            // The tag is overwritten on every instantiation, so a reused view answers to its new
            // position in loadPage's findViewWithTag.
            view.setTag(getPageTag(position));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only objects that are WebViewEx instances are removed from the container and queued
            // for reuse.
            if (object == null || container == null || !(object instanceof WebViewEx)) {
                return;
            }
            container.removeView((View) object);
            if (recycledViews == null) {
                recycledViews = new LinkedList<>();
            }
            // Queued so the next instantiateItem reuses this view instead of constructing another.
            recycledViews.offer((PgntWebWithEmptyView) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 uses the fixed str_periods title; any other position n is formatted into
            // str_baby_due_time_type_1, e.g. 12.
            if(position == 0) {
                return PgntTakeCareRemindActivity.this.getString(R.string.str_periods);
            }else{
                return String.format(PgntTakeCareRemindActivity.this.getString(R.string.str_baby_due_time_type_1), position);
            }
        }

        @Override
        public int getCount() {
            // The count is fixed at 42 whether or not data has arrived, so pages 0 to 41 always
            // exist as weeks 0 to 41.
            return 42;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so identity comparison is enough.
            return arg0 == arg1;
        }
    }

    /**
     * Identity mapping: page n shows week n, and both instantiateItem and loadPage use it to key
     * careInfoItems.
     */
    private int positionToWeek(int position){
        return position;
    }
}
