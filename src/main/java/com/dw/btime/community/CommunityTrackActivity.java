/*
 * Shows two swipeable pages of community track lists, each a CommunityTrackListView, under a pair
 * of tab headers. Tab numbers 1 and 2 map to pager positions 0 and 1, and each page is tagged with
 * its position so later lookups can find it among the pager's children. Tab clicks, page swipes,
 * the title double-tap and the go-top button all drive the same helpers: selectTab for header
 * styling, and findPageView for acting on the shown page. List views call back into the activity
 * for sharing, links, video playback and go-top visibility, while activity lifecycle events are
 * forwarded to every attached page.
 */
package com.dw.btime.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.view.CommunityBaseListView;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.community.view.CommunityTrackListView;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.module.qbb_fun.FileItem;

public class CommunityTrackActivity extends CommunityDetailBaseActivity implements
        ViewPager.OnPageChangeListener, CommunityBaseListView.OnCommunityShareListener,
        CommunityBaseListView.OnQbb6UrlListener, CommunityBaseListView.OnUIChangedListener,
        CommunityBaseListView.OnPlayVideoListener{

    /**
     * Header tab 1 pairs with pager position 0; the header is restyled right away rather than
     * waiting for the page change callback.
     */
    private View.OnClickListener commentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTab(1);
            if (viewPager != null)
                viewPager.setCurrentItem(0);
        }
    };

    private View.OnClickListener likeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTab(2);
            if (viewPager != null)
                viewPager.setCurrentItem(1);
        }
    };

    /**
     * Holds tab numbers 1 or 2, not pager positions.
     */
    private int currentTab = 1;
    private ViewPager viewPager;
    private TextView commentTv;
    private TextView likeTv;
    private ImageView commentIv;
    private ImageView likeIv;
    private TrackPagerAdapter pagerAdapter;
    private int selectedTabColor;
    private int normalTabColor;
    private ImageButton goTopBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_track_activity);
        // The colors must be loaded before initViews, because initViews ends with selectTab(1),
        // which applies them.
        selectedTabColor = getResources().getColor(R.color.community_track_tab_sel);
        normalTabColor = getResources().getColor(R.color.community_track_tab_nor);
        initViews();
        // Needs viewPager, which initViews finds, so the order of these two calls matters.
        initPager();
    }

    private void initViews() {
        mTitleBar = (TitleBar) this.findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.str_community_track_title);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                close();
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                scrollToTop();
            }
        });

        // mTitleBar, mParent, mPopupBg and the share bar are inherited, and the share popup is
        // built on these views.
        mParent = findViewById(R.id.root);
        mPopupBg = (ImageView) findViewById(R.id.bg_popup);
        initShareBar();

        commentTv = (TextView) findViewById(R.id.comment_tv);
        likeTv = (TextView) findViewById(R.id.like_tv);
        commentIv = (ImageView) findViewById(R.id.comment_iv);
        likeIv = (ImageView) findViewById(R.id.like_iv);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With only two pages, a limit of one keeps both pages attached, so the child scans below
        // normally see both lists.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(this);
        View commentV = findViewById(R.id.tab_comment);
        View likeV = findViewById(R.id.tab_like);
        commentV.setOnClickListener(commentClick);
        likeV.setOnClickListener(likeClick);
        goTopBtn = ((ImageButton) findViewById(R.id.go_top_btn));
        goTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToTop();
            }
        });

        selectTab(1);
    }

    private void initPager() {
        // On a second call the existing pages are kept, because getItemPosition reports
        // POSITION_UNCHANGED, so only the count is checked again.
        if (pagerAdapter == null) {
            pagerAdapter = new TrackPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The go-top button is hidden first; onVisible shows it again once a list reports that it
     * should be visible.
     */
    private void scrollToTop() {
        if (goTopBtn != null) {
            goTopBtn.setVisibility(View.GONE);
        }
        if (viewPager == null) {
            return;
        }
        View view = findPageView(viewPager.getCurrentItem());
        if (view != null && view instanceof CommunityBaseListView) {
            ((CommunityBaseListView)view).moveToTop();
        }
    }

    /**
     * Matches the Integer tag set in instantiateItem against a pager position, since the child
     * order in the ViewPager does not follow the page order. For example, page 1 is added at child
     * index 0 after page 0, so findPageView(1) finds it by its tag, not by its index.
     */
    private View findPageView(int index) {
        if (viewPager == null) {
            return null;
        }
        int count = viewPager.getChildCount();
        int tag = -1;
        for (int i = 0; i < count; i++) {
            View view = viewPager.getChildAt(i);
            if (view != null) {
                try{
                    // A child without an Integer tag throws here; the exception is caught and
                    // printed, and the scan goes on.
                    tag = ((Integer) view.getTag()).intValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (tag == index) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Any value other than 1 styles the second, like tab, so callers pass only 1 or 2.
     */
    private void selectTab(int tab) {
        currentTab = tab;
        if (currentTab == 1) {
            commentTv.setTextColor(selectedTabColor);
            likeTv.setTextColor(normalTabColor);
            commentIv.setVisibility(View.VISIBLE);
            likeIv.setVisibility(View.GONE);
        } else {
            commentTv.setTextColor(normalTabColor);
            likeTv.setTextColor(selectedTabColor);
            commentIv.setVisibility(View.GONE);
            likeIv.setVisibility(View.VISIBLE);
        }
    }

    private void close() {
        this.finish();
    }

    @Override
    public void onShare(long pid, long cmid) {
        // The share bar is built lazily if it is missing, then the post and comment ids are stored
        // before it opens, so the share action has its target.
        if (mShareBar == null) {
            initShareBar();
        }
        mCurrentSharePid = pid;
        mCurrentShareCid = cmid;
        showShareBar();
    }

    @Override
    public void onQbb6Click(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A link the app's URL parser accepts is handled inside the app, with this page's name;
        // anything else opens in the Help web view as a plain URL.
        BTUrl btUrl = BTUrl.parser(url);
        if (btUrl != null) {
            loadBTUrl(btUrl, null, 1, getPageName());
        } else {
            Intent it = new Intent(this, Help.class);
            it.putExtra("webview_url", url);
            it.putExtra("webview_title_type", 1);
            startActivity(it);
        }

    }

    @Override
    public void onVisible(boolean visible) {
        // Changes the visibility only when it actually differs, so repeated scroll callbacks don't
        // reset the button each time.
        if (goTopBtn != null) {
            int visibility = goTopBtn.getVisibility();
            if (visible) {
                if (visibility == View.GONE || visibility == View.INVISIBLE) {
                    goTopBtn.setVisibility(View.VISIBLE);
                }
            } else {
                if (visibility == View.VISIBLE) {
                    goTopBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Maps position 0 to tab 1 and position 1 to tab 2, refreshes the newly shown list, and
        // then flags which list is current.
        selectTab(position == 0 ? 1 : 2);
        refreshPage(position);
        updateTabStates(position);
    }

    private void refreshPage(int position) {
        View view = findPageView(position);
        if (view != null && view instanceof CommunityTrackListView) {
            ((CommunityTrackListView)view).refresh();
        }
    }

    private void updateTabStates(int position) {
        if (viewPager == null) {
            return;
        }
        // Exactly one attached list is flagged as current, the one whose tag equals the selected
        // position; every other list is set to false.
        int count = viewPager.getChildCount();
        int tag = -1;
        for (int i = 0; i < count; i++) {
            View view = viewPager.getChildAt(i);
            if (view != null && view instanceof CommunityTrackListView) {
                try{
                    tag = ((Integer) view.getTag()).intValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (tag == position) {
                    ((CommunityTrackListView)view).setCurrentTab(true);
                } else {
                    ((CommunityTrackListView)view).setCurrentTab(false);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPause() {
        super.onPause();
        pauseTrackViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTrackViews();
    }

    /**
     * Detaching the adapter triggers destroyItem for the live pages, so each list's onDestroy
     * runs; the track data cached by the community manager is then dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        BTEngine.singleton().getCommunityMgr().clearTrackCache();
    }

    private void pauseTrackViews() {
        if (viewPager == null) {
            return;
        }
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewPager.getChildAt(i);
            if (view != null && view instanceof CommunityTrackListView) {
                ((CommunityTrackListView)view).onPause();
            }
        }
    }

    private void resumeTrackViews() {
        if (viewPager == null) {
            return;
        }
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewPager.getChildAt(i);
            if (view != null && view instanceof CommunityTrackListView) {
                ((CommunityTrackListView)view).onResume(false);
            }
        }
    }

    @Override
    public void onPlayVideo(boolean playIsOpened, Object payload) {
        // No ids are known here, so both ids are 0 and the remaining flags are false; only
        // playIsOpened and the payload come from the list.
        playVideo(0L, 0L, playIsOpened, payload, false, false, false);
    }

    @Override
    public void onAdVideoClick(FileItem fi) {
        FileDataUtils.playVideo(this, fi);
    }

    @Override
    public void putCustomExtras(Intent intent) {
        // Marks intents passed through this hook so the target screen can tell it was opened from
        // the community.
        intent.putExtra("from_community", true);
    }

    @Override
    public String getPageName() {
        return "Community_Foot_Print";
    }

    /**
     * Always serves two pages, and each page object is the list view itself, which is why
     * isViewFromObject compares by identity.
     */
    class TrackPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final CommunityTrackListView view = new CommunityTrackListView(CommunityTrackActivity.this);
            // Position 0 gets list type 2 and is the current tab at creation, because the pager
            // starts on position 0; position 1 gets type 1.
            int type = position == 0 ? 2 : 1;
            view.onCreate(CommunityTrackActivity.this, type, mContentTvSingleHeight);
            view.setOnCommunityShareListener(CommunityTrackActivity.this);
            view.setOnQbb6UrlListener(CommunityTrackActivity.this);
            view.setOnUIChangedListener(CommunityTrackActivity.this);
            view.setOnPlayVideoListener(CommunityTrackActivity.this);
            view.setOnAdCloseClickListener(new CommunityBaseListView.OnAdCloseClickListener() {
                @Override
                public void onAdCloseClick(CommunityPromItem item) {
                    if (item != null) {
                        // Closing an ad adds its base item to the config black list.
                        BTEngine.singleton().getConfig().addAdToBlackList(item.adBaseItem);
                    }
                }
            });
            view.setCurrentTab(position == 0);
            // The tag is set right after the view is added, and findPageView and updateTabStates
            // depend on it.
            container.addView(view, 0);
            view.setTag(Integer.valueOf(position));
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_UNCHANGED;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null) {
                ((CommunityTrackListView)object).onDestroy();
                container.removeView((View) object);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
