/*
 * Shows theme types as a row of tabs over a swipeable pager, one page per type. On create it reads
 * the requested theme type from the intent, starts an asynchronous load and shows a spinner. The
 * reply arrives on the "/hd/theme/type/home/get" message. It fills the parallel title and id
 * lists, builds the pager adapter and selects the tab whose id matches the reply's current type.
 * Tab taps and page swipes both lead to selectTab, which moves the pager, lets the page's fragment
 * refresh itself if needed and logs a switch event.
 */
package com.dw.btime.hardware;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.community.my.TabLayout;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.hardware.theme.HDThemeType;
import com.dw.btime.dto.hardware.theme.HDThemeTypeHomeRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.hardware.adapter.HdCategoryViewPagerAdapter;
import com.dw.btime.hardware.fragment.HdThemeTypeFragment;
import com.dw.btime.hardware.view.HdMusicBar;
import com.dw.btime.treasury.search.SearchContainerActivity;
import com.dw.btime.util.BTViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HdTypeActivity extends BTUrlBaseActivity {
    private ImageView backButton;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private HdCategoryViewPagerAdapter pagerAdapter;
    /**
     * Parallel to typeTitles: entry i is the type id of tab i, with a null type stored as 0. The
     * pager adapter is built on this same list.
     */
    private List<Integer> typeIds = new ArrayList<>();
    private ArrayList<String> typeTitles = new ArrayList<>();
    private View progressView;
    private View emptyView;
    private int homeRequestId;
    private long hdUid;
    private HdMusicBar musicBar;
    /**
     * Last tab index reported to analytics. It starts at -1, so the first selectTab call always
     * logs a switch.
     */
    int currentTab = -1;
    private int themeType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hdUid = BTEngine.singleton().getHdMgr().getHdUid();
        setContentView(R.layout.activity_hd_type);

        // Defaults to -1 when the extra is absent, and the value is sent as it is with the load
        // request.
        themeType = getIntent().getIntExtra("event_theme_type", -1);
        initView();

        loadTypeData();
        
    }

    private void loadTypeData() {

        // The returned id is kept so the listener can ignore replies to any other request on the
        // same message name.
        homeRequestId = BTEngine.singleton().getHdMgr().getHdHomeClickTypeData(themeType,hdUid);

        BTViewUtils.displayLoading(progressView, true);
    }

    public void initView(){
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        tabLayout = (TabLayout) findViewById(R.id.tab_hd_type);
        backButton = (ImageView) findViewById(R.id.title_bar_left);
        viewPager = (ViewPager) findViewById(R.id.viewpager_hd_type);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        View searchView = findViewById(R.id.search_view);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = SearchContainerActivity.buildIntentToCategorySearch(HdTypeActivity.this, 16, true);
                startActivity(intent);
                AliAnalytics.logAiV3(getPageName(), "Open_Search", null, null);
            }
        });

        // Keeps two pages on each side of the current one alive, so neighbouring type fragments
        // are not rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step with swipes. Taps go the other way, through the tab
                // listener below, with smooth scrolling.
                if (tabLayout != null) {
                    tabLayout.selectTab(position);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                selectTab(index, true);
            }

            @Override
            public void onTabReselected(int index) {

            }
        });

        musicBar = (HdMusicBar) findViewById(R.id.hd_music_bar);
        musicBar.setPageName(getPageName());
        musicBar.bindHdUid(hdUid);
        musicBar.setOnHdMusicListener(new HdMusicBar.OnHdMusicListener() {

            @Override
            public void onMoreClick(View view) {
                musicBar.showTreasuryPlayListActionBar();
            }
        });

    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/hd/theme/type/home/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The spinner is hidden before the id check, so any reply on this message name
                // hides it, even one that is then ignored.
                BTViewUtils.displayLoading(progressView, false);
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Drops replies with no id or for another request. Clearing homeRequestId
                // afterwards means a duplicate reply for the same id is dropped as well.
                if (requestId == 0 || requestId != homeRequestId) return;
                homeRequestId = 0;
                if (BaseActivity.isMessageOK(msg)) {
                    HDThemeTypeHomeRes res = (HDThemeTypeHomeRes) msg.obj;
                    if (res != null) {
                        // A missing current type becomes -1, which only matches a tab whose type
                        // is -1, so normally the first tab opens.
                        showThemeTypes(res.getTypes(), res.getCurrentType() == null ? -1 : res.getCurrentType().intValue());
                    } else {
                        BTViewUtils.setEmptyViewVisible(emptyView, HdTypeActivity.this, true, false);
                    }
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        BTViewUtils.setEmptyViewVisible(emptyView, HdTypeActivity.this, true, true);
                    }
                }
            }
        });
    }

    private void showThemeTypes(List<HDThemeType> types, int currentType) {
        if (types != null && types.size() > 0) {
            if (tabLayout != null) {
                for (HDThemeType hdThemeType : types) {
                    // Untitled types are skipped for both lists, so typeTitles and typeIds stay
                    // the same length and share indices.
                    if (TextUtils.isEmpty(hdThemeType.getTitle())) {
                        continue;
                    }
                    typeTitles.add(hdThemeType.getTitle());
                    typeIds.add(hdThemeType.getType() == null ? 0 : hdThemeType.getType());
                }
                int index = 0;
                // Finds the tab for the requested type and defaults to 0. For example, stored ids
                // [3, 5, 7] with currentType 5 give index 1, and currentType 9 gives 0.
                for (int i = 0; i < typeIds.size(); i++) {
                    int type = typeIds.get(i) == null ? 0 : typeIds.get(i);
                    if (type == currentType) {//与点击进来的type相等
                        index = i;
                        break;
                    }
                }
                if (typeTitles != null && typeTitles.size() > 0) {
                    tabLayout.setTabsWithInit(typeTitles, index);
                }
                // The adapter is created once on the typeIds list itself, so later calls only need
                // to notify it.
                if (pagerAdapter == null) {
                    pagerAdapter = new HdCategoryViewPagerAdapter(getSupportFragmentManager(), typeIds);
                    viewPager.setAdapter(pagerAdapter);
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
                // Jumps without animation and, because currentTab starts at -1, logs the first
                // switch too.
                selectTab(index,false);
            }
        } else {
            BTViewUtils.setEmptyViewVisible(emptyView, this, true, false);
        }
    }

    /**
     * Looks up the fragment already created for the position and lets a theme type fragment decide
     * whether to reload. Any exception during the lookup is printed and ignored.
     */
    private void checkFragmentRefresh(int position) {
        try {
            if (pagerAdapter!=null){
                Fragment fragment = pagerAdapter.findFragmentBgTag(position);
                if (fragment != null){
                    if (fragment instanceof HdThemeTypeFragment){
                        ((HdThemeTypeFragment)fragment).checkIfNeedRefresh();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void selectTab(int item, boolean smoothScroll) {
        if (viewPager != null) {
            // An index past the end leaves the pager where it is, but the refresh check below
            // still runs for it.
            if (item<typeIds.size()) {
                viewPager.setCurrentItem(item, smoothScroll);
            }
            checkFragmentRefresh(item);
            // Analytics fire only when the index changes, sending the tab's type id (null as 0) as
            // the Cid parameter. Reselecting the same tab only repeats the refresh check.
            if (currentTab != item) {
                try {
                    if (typeIds != null && item >= 0 && item < typeIds.size()) {
                        Integer integer = typeIds.get(item);
                        int type = integer == null ? 0 : integer;
                        String cid = String.valueOf(type);
                        HashMap<String, String> param = new HashMap<>();
                        param.put("Cid", cid);
                        AliAnalytics.logAiV3(getPageName(), "Switch", null, param);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                currentTab = item;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Discards the manager's cached type home data once this screen goes away.
        BTEngine.singleton().getHdMgr().clearTypeHomeCache();
    }

    @Override
    public String getPageName() {
        return "AI_ThemeType_Main";
    }
}
