/*
 * Hosts the two idea lists, hot and newest, in a ViewPager with a tab indicator, plus a back
 * button and a button that opens the add-question screen. onCreate binds views, builds the pager
 * and tabs, then applies the tab chosen by the launching intent. The static builders put a
 * "router" value that picks the starting tab and a "key_puid" value that the pager adapter passes
 * to both fragments. Page changes keep the indicator in sync and log an analytics event.
 */
package com.dw.btime.goodidea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.goodidea.hot.HotIdeaFragment;
import com.dw.btime.goodidea.newest.NewestIdeaFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IdeaMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Titles shown by the tab indicator, in pager order: hot first, newest second.
     */
    private List<String> tabTitles;
    private View backView;
    private View askView;
    private ViewPager viewPager;
    private PagerAdapter pageAdapter;
    private HotIdeaFragment hotFragment;
    private NewestIdeaFragment newestFragment;
    private TabIndicatorView tabIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: setupPager needs the views found by bindViews, and handleRouterIntent
        // needs the indicator that setupPager set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodidea_main);
        bindViews();
        setupPager();
        handleRouterIntent();
    }

    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_idea_container);
        tabIndicator = (TabIndicatorView) findViewById(R.id.tabIndicator);
        backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        askView = findViewById(R.id.rl_ask);
        askView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("Click_Quiz", null);
                openAddQuestion();
            }
        });
    }

    private void openAddQuestion() {
        startActivity(IdeaContainerActivity.buildIntentToAddQuestion(IdeaMainActivity.this, null));
    }

    private void setupPager() {
        // The adapter is created once and reused if setupPager runs again.
        if (pageAdapter == null) {
            pageAdapter = new IdeaPageAdapter(getSupportFragmentManager());
        }
        viewPager.setAdapter(pageAdapter);

        // The list is cleared rather than appended to, so a second call still yields exactly two
        // titles.
        if (tabTitles == null) {
            tabTitles = new ArrayList<>();
        } else {
            tabTitles.clear();
        }
        tabTitles.add(getResources().getString(R.string.str_hot_tab));
        tabTitles.add(getResources().getString(R.string.str_newest_tab));

        // Tapping a tab moves the pager, but only once it has an adapter.
        tabIndicator.initView(tabTitles, new TabIndicatorView.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                if (viewPager != null && viewPager.getAdapter() != null) {
                    viewPager.setCurrentItem(position);
                }
            }
        });

        // The indicator is tied to the pager, and this activity also listens for page changes to
        // keep the tab selection and analytics in step.
        tabIndicator.setAdapter(viewPager);
        viewPager.addOnPageChangeListener(this);
    }


    private void handleRouterIntent() {
        Intent router = getIntent();
        if (router != null) {
            // A router value of 1 selects the hot tab and 2 the newest tab; 0 (missing) or any
            // other value leaves the default selection.
            int index = router.getIntExtra("router", 0);
            switch (index) {
                case 1:
                    tabIndicator.setCurrentTab(0);
                    break;
                case 2:
                    tabIndicator.setCurrentTab(1);
                    break;
            }
        }

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        tabIndicator.setCurrentTab(position);

        if (position == 0) {
            trackEvent("Switch_Module", "Idea_Tab_Hot");
        } else if (position == 1) {
            trackEvent("Switch_Module", "Idea_Tab_New");
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves the two fragments, creating each one on first request and caching it in the
     * activity's fields.
     */
    public class IdeaPageAdapter extends FragmentPagerAdapter {

        IdeaPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Both fragments get the "key_puid" extra, which defaults to 0 when absent.
            Intent intent = getIntent();
            if (position == 0) {
                // A fragment is only created when the intent exists; with no intent, null is
                // returned.
                if (hotFragment == null && intent != null) {
                    hotFragment = HotIdeaFragment.newInstance(intent
                            .getIntExtra("key_puid", 0));
                }
                return hotFragment;
            } else if (position == 1) {
                if (newestFragment == null && intent != null) {
                    newestFragment = NewestIdeaFragment.newInstance(intent
                            .getIntExtra("key_puid", 0));
                }
                return newestFragment;
            }

            // Only positions 0 and 1 exist, matching getCount.
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Opens this screen on the hot tab (router 1) for the given puid.
     */
    public static Intent buildIntentToHot(Context context, int puid) {
        Intent intent = new Intent(context, IdeaMainActivity.class);
        intent.putExtra("router", 1);
        intent.putExtra("key_puid", puid);
        return intent;
    }

    /**
     * Opens this screen on the newest tab (router 2) for the given puid.
     */
    public static Intent buildIntentToNewest(Context context, int puid) {
        Intent intent = new Intent(context, IdeaMainActivity.class);
        intent.putExtra("router", 2);
        intent.putExtra("key_puid", puid);
        return intent;
    }


    /**
     * The "Type" argument is added only when type is non-empty, so a null type logs the event with
     * an empty map.
     */
    private void trackEvent(String event, String type) {
        HashMap<String, String> arg = new HashMap<>();
        if (!TextUtils.isEmpty(type))
            arg.put("Type", type);
        AliAnalytics.logParentingV3(getPageName(), event, null, arg);
    }

    @Override
    public String getPageName() {
        return "Idea_Main";
    }
}
