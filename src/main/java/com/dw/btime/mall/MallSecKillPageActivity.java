/*
 * Shows a screen of flash-sale sets as swipeable pages, with a status bar of tabs above them.
 * onCreate wires the title bar, the go-top button, the pager and the status bar, then requests the
 * set list. The reply comes back through the message receiver, which sets the view state, then
 * shows the empty view or the status bar and builds or refreshes the pager adapter. Each page is a
 * MallSecKillListView tagged with its position, and helpers find pages by scanning the pager's
 * attached children for that tag. Pager scrolling drives the status bar, and status bar taps move
 * the pager.
 */
package com.dw.btime.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.mall.sale.SaleSeckillSet;
import com.dw.btime.dto.mall.sale.SaleSeckillSetListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mall.view.MallSecKillListView;
import com.dw.btime.mall.view.MallSecKillStatusBar;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.IQbb6UrlListener;

import java.util.List;

public class MallSecKillPageActivity extends BTUrlBaseActivity
        implements ViewPager.OnPageChangeListener, MallSecKillListView.OnUIChangedListener,
        MallSecKillStatusBar.OnSecKillStatusBarItemClickListener, IQbb6UrlListener {

    private ImageButton goTopButton;
    private ViewPager viewPager;
    private MallSecKillStatusBar statusBar;
    private SetPagerAdapter pagerAdapter;
    /**
     * Taken from the intent extra "id" (0 when absent) and sent with every set-list request.
     */
    private long seckillId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        seckillId = getIntent().getLongExtra("id", 0L);
        setContentView(R.layout.mall_seckill_page);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.str_mall_seckill_title);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishPage();
            }
        });
        // Tapping the title bar does the same as the go-top button: it scrolls the current page to
        // the top.
        mTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveCurrentPageToTop();
            }
        });
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        // The right tool view is cast to Button so its text can be set; pressing it opens
        // MallSecKillNoticeActivity through the confirm listener below.
        Button button = (Button) mTitleBar.setRightTool(11);
        button.setText(R.string.str_mall_seckill_my_notice);
        mTitleBar.setOnConfirmListener(new TitleBar.OnConfirmListener() {
            @Override
            public void onConfirm(View v) {
                Intent intent = new Intent(MallSecKillPageActivity.this, MallSecKillNoticeActivity.class);
                startActivity(intent);
            }
        });
        goTopButton = (ImageButton) findViewById(R.id.go_top_btn);
        goTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveCurrentPageToTop();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Only pages the ViewPager keeps attached are its children, so findPageView,
        // markCurrentTab, pausePages and resumePages reach the current page and up to two on each
        // side.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(this);

        statusBar = (MallSecKillStatusBar) findViewById(R.id.status_bar);
        statusBar.setOnSecKillStatusBarItemClickListener(this);
        loadSetList();
    }

    /**
     * The result is not returned here; it arrives later at the receiver for
     * "/mall/sale/seckill/set/list/get" registered in onRegisterMessageReceiver.
     */
    private void loadSetList() {
        setState(1, false, true, true);
        BTEngine.singleton().getMallMgr().requestSecKillSetGet(1, seckillId);
    }

    /**
     * Handles visibility and tabs only; the receiver calls updateAdapter right after this. A null
     * or empty list shows the empty view and stops.
     */
    private void showSetList(List<SaleSeckillSet> setList) {
        if(setList == null || setList.isEmpty()){
            setEmptyVisible(true, false, null);
            return;
        }
        setEmptyVisible(false, false, null);
        if(setList.size() == 1){
            statusBar.setVisibility(View.GONE);
            updateViewPagerMargin(false);
            if(viewPager != null) {
                // Posted so it runs after the receiver's updateAdapter call has set the adapter;
                // run at once, markCurrentTab could find no page children yet.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(0, false);
                        markCurrentTab(0);
                    }
                });
            }
        } else{
            // With two or more sets the bar gets the list, and the pager is pushed down by the
            // bar's item height.
            statusBar.setVisibility(View.VISIBLE);
            statusBar.setInfo(setList);
            updateViewPagerMargin(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to every attached list page.
        resumePages();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the activity's pause to every attached list page.
        pausePages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(viewPager != null){
            // After the adapter is cleared and viewPager is set to null, the helpers that check
            // viewPager return early.
            viewPager.setAdapter(null);
            viewPager = null;
            pagerAdapter = null;
        }
        if(statusBar != null) {
            statusBar.unInit();
        }
        // Drops the mall manager's flash-sale cache when the screen is destroyed.
        BTEngine.singleton().getMallMgr().deleteSecKillCache();
    }

    /**
     * Keeps the pager below the title bar. With true, the top margin becomes the status item
     * height in pixels, so pages start under the bar; with false, it is reset to 0.
     */
    private void updateViewPagerMargin(boolean visible) {
        if(viewPager == null){
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        if(lp == null){
            // Fallback when the pager has no layout params yet: fill the parent.
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        lp.addRule(RelativeLayout.BELOW, mTitleBar.getId());
        if(visible){
            lp.topMargin = getResources().getDimensionPixelSize(R.dimen.mall_seckill_status_item_height);
        } else {
            lp.topMargin = 0;
        }
        viewPager.setLayoutParams(lp);
    }

    /**
     * The first reply creates the adapter. Later replies swap the list and notify it.
     * PagerAdapter's getItemPosition is not overridden here, so pages already built stay as they
     * are and only the count changes.
     */
    private void updateAdapter(List<SaleSeckillSet> setList) {
        if(pagerAdapter == null){
            pagerAdapter = new SetPagerAdapter(setList);
            viewPager.setAdapter(pagerAdapter);
        } else{
            pagerAdapter.setData(setList);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches a child whose tag equals type, and instantiateItem tags each page with its position,
     * so type is a page index. Returns null when that page is not attached. A tag that is not an
     * Integer is logged and skipped.
     */
    private View findPageView(int type) {
        if(viewPager == null){
            return null;
        }
        int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = viewPager.getChildAt(i);
            if(v == null){
                continue;
            }
            Object object = v.getTag();
            if(object == null){
                continue;
            }
            try {
                if((Integer)v.getTag() == type){
                    return v;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    private void finishPage() {
        finish();
    }

    /**
     * For example, with current item 3 the child tagged 3 is scrolled to the top. The go-top
     * button is hidden even when no page is found.
     */
    private void moveCurrentPageToTop() {
        if(viewPager == null){
            return;
        }
        int currentItem = viewPager.getCurrentItem();
        View v = findPageView(currentItem);
        if (v != null && v instanceof MallSecKillListView) {
            MallSecKillListView view = (MallSecKillListView) v;
            view.moveToTop();
        }
        if(goTopButton != null){
            goTopButton.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(statusBar != null){
            // Passes the fractional offset so the bar follows the swipe; halfway from page 1 to
            // page 2 gives position 1 and offset 0.5.
            statusBar.scrollSycn(positionOffset, position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Flags the newly selected page, then moves the status bar's selection to match.
        markCurrentTab(position);
        if(statusBar != null){
            statusBar.update(position);
        }
    }


    private void pausePages() {
        if(viewPager == null){
            return;
        }
        int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewPager.getChildAt(i);
            if(view != null && view instanceof MallSecKillListView){
                ((MallSecKillListView) view).onPause();
            }
        }
    }

    private void resumePages() {
        if(viewPager == null){
            return;
        }
        int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewPager.getChildAt(i);
            if(view != null && view instanceof MallSecKillListView){
                ((MallSecKillListView) view).onResume();
            }
        }
    }

    /**
     * Marks as current only the attached list page whose tag equals type, and clears the flag on
     * every other attached list page.
     */
    private void markCurrentTab(int type) {
        if (viewPager == null) {
            return;
        }
        int childCount = viewPager.getChildCount();
        int currentType = -1;
        for (int i = 0; i < childCount; i++) {
            View view = viewPager.getChildAt(i);
            if (view == null) {
                continue;
            }
            if (view instanceof MallSecKillListView) {
                try {
                    currentType = (Integer) view.getTag();
                } catch (Exception e){
                    e.printStackTrace();
                }
                if(currentType == type){
                    ((MallSecKillListView) view).setCurrentTab(true);
                } else {
                    ((MallSecKillListView) view).setCurrentTab(false);
                }
            }
        }
    }

    @Override
    public void onSecKillItemClick(int position) {
        // Jumps without animation; when the item changes, onPageSelected then updates the tab flag
        // and the status bar.
        viewPager.setCurrentItem(position, false);
    }

    @Override
    public void onSecKillInited(final int index) {
        // Deferred to the UI queue so the selection runs after any pending adapter or layout work,
        // then that page is flagged as current.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(index, false);
                markCurrentTab(index);
            }
        });
    }

    @Override
    public void onQbb6Click(long id, String url, int type, String statName) {
        // A url that BTUrl can parse is handled inside the app. Any other non-empty url opens in
        // Help as a web view, and empty or null urls are ignored.
        if (!TextUtils.isEmpty(url)) {
            BTUrl btUrl = BTUrl.parser(url);
            if(btUrl != null){
                loadBTUrl(btUrl, null, 1, getPageName());
            } else{
                Intent intent = new Intent(MallSecKillPageActivity.this,
                        Help.class);
                intent.putExtra("webview_url", url);
                intent.putExtra("webview_title_type", 1);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/mall/sale/seckill/set/list/get", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(Message msg) {
                // The view state is reset on every reply, whether it succeeded or failed.
                setState(0, false, false, true);
                if(BaseActivity.isMessageOK(msg)){
                    SaleSeckillSetListRes listRes = (SaleSeckillSetListRes) msg.obj;
                    List<SaleSeckillSet> setList = listRes.getSetList();
                    // The order matters: showSetList may post a selection that needs the adapter
                    // that updateAdapter sets next.
                    showSetList(setList);
                    updateAdapter(setList);
                } else {
                    // A failed request shows the empty view with its second flag set, unlike the
                    // empty-list case in showSetList.
                    setEmptyVisible(true, true, null);
                }
            }
        });
    }

    @Override
    public void onVisible(boolean visible) {
        // A page reports whether the go-top button should show, and the button's visibility is
        // changed only when it differs.
        if(goTopButton == null){
            return;
        }
        int visibility = goTopButton.getVisibility();
        if(visible){
            if(visibility == View.GONE || visibility == View.INVISIBLE){
                goTopButton.setVisibility(View.VISIBLE);
            }
        } else{
            if(visibility == View.VISIBLE){
                goTopButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getPageName() {
        return "Mall_Sec_Kill";
    }


    /**
     * Builds one MallSecKillListView per set. The activity is its data, URL and UI-change
     * listener, and the page's position is its tag for the lookup helpers.
     */
    class SetPagerAdapter extends PagerAdapter {
        private List<SaleSeckillSet> setList;
        SetPagerAdapter(List<SaleSeckillSet> setList){
            this.setList = setList;
        }
        public void setData(List<SaleSeckillSet> setList){
            this.setList = setList;
        }

        @Override
        public int getCount() {
            return setList == null ? 0 : setList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A null set gives a null item with no view added; destroyItem skips null objects.
            SaleSeckillSet set = setList.get(position);
            if(set == null){
                return null;
            }
            MallSecKillListView view = new MallSecKillListView(MallSecKillPageActivity.this);
            view.onCreate(set, MallSecKillPageActivity.this, mHandler);
            view.setQbb6Listener(MallSecKillPageActivity.this);
            view.setOnUIChangedListener(MallSecKillPageActivity.this);
            view.setTag(position);
            // Views are inserted at index 0, so child order does not follow page order; this is
            // why lookups go by tag.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Lets the page release its resources before the view is removed from the pager.
            if(object != null){
                ((MallSecKillListView) object).onDestroy();
                container.removeView(((MallSecKillListView) object));
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so identity is the match.
            return view == object;
        }
    }
}
