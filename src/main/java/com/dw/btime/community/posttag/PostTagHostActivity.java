/*
 * Runs the detail screen for one community post tag: a collapsing header with the tag's info sits
 * above a ViewPager of category pages, and a title bar fades in as the header scrolls away.
 * onCreate binds views, sets the title bar fully transparent, then initData shows a placeholder
 * tag and sends one network request whose id is kept in pendingRequestId. The message handler
 * accepts only the reply with that id, binds the real tag, and fills the tabs once. A pull on the
 * app bar's spring behavior rotates the share button and can refresh the visible page. titleAlpha
 * and refreshing are shared by the scroll, spring and refresh code to pick the share icon.
 */
package com.dw.btime.community.posttag;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.AppBarLayoutSpringBehavior;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.AdMonitor;
import com.dw.btime.AgencySNS;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.community.CommunityNewTopicActivity;
import com.dw.btime.community.my.TabLayout;
import com.dw.btime.community.posttag.adapter.PostTagDetailHeadViewHolder;
import com.dw.btime.community.posttag.adapter.PostTagTabAdapter;
import com.dw.btime.community.posttag.fragment.IPostTagFragment;
import com.dw.btime.community.posttag.fragment.PostTagTopicFragment;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPostTagHeadItem;
import com.dw.btime.community.view.CommunityPostTagShareItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.dto.community.PostTagCategory;
import com.dw.btime.dto.community.PostTagDetailCategoryRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTStickerEngine;
import com.dw.btime.engine.CommunityMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.QbbShareBar;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Other code reaches this activity through setTopicFragment, onShare and stopRefreshAnimation;
 * everything else is driven by lifecycle calls, view listeners and the registered message
 * receiver.
 */
public class PostTagHostActivity extends BTUrlBaseActivity {
    private ImageView backButton;
    private FrameLayout titleLayout;
    private ImageView moreButton;
    private ViewPager topicViewPager;

    /**
     * Read from the "tid" extra, then replaced by the server's tid whenever bindPostTag gets a
     * non-null one; it feeds the tab adapter, the join intent and every stats map.
     */
    private long tagId;
    /**
     * Holds the text shown as the tag title: first the "md5" extra, then whatever
     * PostTag.getTitle() returns in bindPostTag, which may be null.
     */
    private String tagMd5;

    private PostTagDetailHeadViewHolder headViewHolder;


    //头部布局尺寸
    private int appBarLayoutHeight, tabLayoutHeight, headContentMarginBottom;
    private TabLayout tabLayout;
    private AppBarLayout appBarLayout;
    private MonitorTextView titleText;   //标题
    private AppBarLayoutSpringBehavior appBarBehavior;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Each is a separate instance, so comparing moreButton.getDrawable() against them by identity
     * tells which icon is showing; their alpha is changed in place through mutate().
     */
    private BitmapDrawable shareDrawableNormal, shareDrawableHighlight, loadingDrawable;
    private PostTagTabAdapter tabAdapter;
    /**
     * Stays null until the first successful reply; refreshCurrentPage does nothing while it is
     * null.
     */
    private List<PostTagCategory> categories;
    /**
     * Gates the share button: showTagShareBar runs only after bindPostTag has run once, and the
     * placeholder bind in initData already sets it.
     */
    private boolean tagLoaded = false;
    private View titleBarLine, loadingView, emptyView, progressView;
    private PostTagTopicFragment topicFragment;
    private CommunityPostTagShareItem tagShareItem;
    /**
     * All three come from the latest bound PostTag; logTrackInfo is also sent with View and Share
     * events.
     */
    private String logTrackInfo, tagShareUrl, tagInnerUrl;
    private List<AdTrackApi> trackApiList;


    /**
     * Id of the request still awaited, or 0 when none; the receiver drops any reply whose id
     * differs, so a reply is handled at most once.
     */
    private int pendingRequestId = 0;
    /**
     * Starts at -1 so the first updateTitleBarAlpha call, which clamps to 0..255, never matches
     * it and always styles the title bar.
     */
    private int titleAlpha = -1;    //顶层导航栏当前的透明度

    /**
     * Created on the first refresh and reused; springCallback checks it to avoid resetting the
     * icon while it still runs.
     */
    private RotateAnimation refreshAnimation;  //刷新动画
    /**
     * True from a refresh that the page accepted until stopRefreshAnimation; while set, spring and
     * recover leave the loading icon alone and further refreshes are ignored.
     */
    private boolean refreshing = false;

    /**
     * Both are created lazily on first use and kept for the activity's lifetime.
     */
    private QbbShareBar postShareBar, tagShareBar;
    /**
     * The post passed to the most recent onShare call; sharePost reads it when a platform is
     * picked.
     */
    private CommunityPostItem selectedPostItem;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order below matters: views are looked up first, because updateTitleBarAlpha(0)
        // touches titleLayout, titleText and moreButton, and initData needs the pager,
        // tab bar and title already bound.
        setContentView(R.layout.activity_post_tag_host);
        // Pixel sizes of the header pieces that layoutWithoutTabs later adjusts.
        appBarLayoutHeight = getResources().getDimensionPixelOffset(R.dimen.topic_tag_detail_appbar_layout_height);
        tabLayoutHeight = getResources().getDimensionPixelOffset(R.dimen.topic_tag_tablayout_height);
        headContentMarginBottom = getResources().getDimensionPixelOffset(R.dimen.topic_tag_detail_head_content_margin_bottom);
        // The three icons are decoded once here instead of on each scroll update, because the
        // alpha and identity logic depends on keeping the same objects.
        shareDrawableNormal = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_community_tag_share_nor));
        shareDrawableHighlight = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_community_tag_share_hl));
        loadingDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.topic_tag_loading));
        initViews();
        updateTitleBarAlpha(0);
        initData();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a view on every resume once track info is known; on the first launch the reply
        // handler also logs a View event after binding.
        if (!TextUtils.isEmpty(logTrackInfo)) {
            logTagEvent("View", logTrackInfo, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 171 is the one used by the join bar; on success the new post is added to
        // the topic page and the pager jumps back to the first page.
        if (requestCode == 171 && resultCode == RESULT_OK) {
            if (topicFragment != null) {
                topicFragment.addSelfPost();
            }
            if (topicViewPager != null) {
                topicViewPager.setCurrentItem(0);
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/community/post/tag/detail/category/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // A missing requestId reads as 0, which never matches a real pending request, so
                // such messages are ignored.
                int requestId = message.getData().getInt("requestId", 0);
                if (requestId == 0) return;
                if (pendingRequestId == requestId) {
                    // Cleared before any handling so a duplicate reply with the same id cannot
                    // bind again.
                    pendingRequestId = 0;
                    if (BaseActivity.isMessageOK(message)) {
                        PostTagDetailCategoryRes postTagDetailCategoryRes = (PostTagDetailCategoryRes) message.obj;
                        if (postTagDetailCategoryRes != null) {
                            BTViewUtils.setViewGone(loadingView);
                            PostTag postTag = postTagDetailCategoryRes.getPostTag();
                            if (postTag != null) bindPostTag(postTag);
                            logTagEvent("View", logTrackInfo, null);
                            // Categories are filled only when none are set, so later replies
                            // update the header but never rebuild the tabs; the list is filtered
                            // by CommunityMgr before use.
                            if (categories == null || categories.isEmpty()) {
                                List<PostTagCategory> postTagCategoryList = CommunityMgr.filterPostTagCategory(postTagDetailCategoryRes.getList());
                                categories = postTagCategoryList;
                                if (tabAdapter != null) {
                                    tabAdapter.setCategories(categories);
                                    tabAdapter.notifyDataSetChanged();
                                }
                                // With exactly one category the tab strip is hidden and the header
                                // is resized to match.
                                if (categories.size() == 1) {   //只有一个分类时隐藏标签栏
                                    layoutWithoutTabs();
                                }
                                // The ad tracking list comes from the bound PostTag, so it is sent
                                // only after bindPostTag has run for this reply.
                                AdMonitor.addMonitorLog(PostTagHostActivity.this, trackApiList, 1);
                            }
                        } else {
                            // A successful message with no body shows the empty view with its last
                            // flag false, while a failed request below uses true.
                            BTViewUtils.setViewGone(progressView);
                            BTViewUtils.setEmptyViewVisible(emptyView, PostTagHostActivity.this, true,
                                    false);
                        }
                    } else {
                        // Any non-OK reply hides the progress view and shows the empty view
                        // instead of content.
                        BTViewUtils.setViewGone(progressView);
                        BTViewUtils.setEmptyViewVisible(emptyView, PostTagHostActivity.this, true,
                                true);
                    }
                }
            }
        });
    }

    /**
     * Builds the launch intent; "tid" and "md5" are read back in initData, with a tag id
     * of 0 when absent.
     */
    public static Intent buildIntent(Context context, long tagId, String tagMd5) {
        Intent intent = new Intent(context, PostTagHostActivity.class);
        intent.putExtra("tid", tagId);
        intent.putExtra("md5", tagMd5);
        return intent;
    }

    private void initViews() {
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        titleBarLine = findViewById(R.id.view_title_bar_line);
        loadingView = findViewById(R.id.layout_loading_view);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);

        titleLayout = (FrameLayout) findViewById(R.id.title_layout);
        BTViewUtils.setOnTouchListenerReturnTrue(titleLayout);  //防止事件传递到底层
        titleText = (MonitorTextView) findViewById(R.id.tv_topic_tag_title);
        backButton = (ImageView) findViewById(R.id.img_topic_tag_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View backButton2 = findViewById(R.id.img_my_community_back_2);
        backButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // From Lollipop on, the layout draws under the status bar, so the second back button is
        // pushed down and the title bar is made taller by the status bar height and padded at the
        // top by it.
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) backButton2.getLayoutParams();
            lp2.topMargin = statusBarHeight;
            backButton2.setLayoutParams(lp2);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = titleLayout.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.title_bar_height) + statusBarHeight;
            titleLayout.setLayoutParams(layoutParams);
            titleLayout.setPadding(0, statusBarHeight, 0, 0);
        } else {
            // Below Lollipop no status bar space is reserved, so the padding is zeroed.
            titleLayout.setPadding(0, 0, 0, 0);
        }
        moreButton = (ImageView) findViewById(R.id.img_topic_tag_more);
        topicViewPager = (ViewPager) findViewById(R.id.vp_topic_tag);
        View headView = findViewById(R.id.layout_topic_tag_detail_head);
        headViewHolder = new PostTagDetailHeadViewHolder(headView);
        View joinView = findViewById(R.id.layout_post_tag_detail_join_bar);
        // Opens the post editor for this tag and waits for a result under request code 171, which
        // onActivityResult handles.
        joinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostTagHostActivity.this, CommunityNewTopicActivity.class);
                intent.putExtra("to_own_after_add_post", false);
                intent.putExtra("post_tag_id", tagId);
                // The prefilled tag text uses the same format string as the title, so an empty
                // title skips it.
                if (!TextUtils.isEmpty(tagMd5)) {
                    intent.putExtra("community_post_topic_tag", getString(R.string.str_post_tag_detail_sign_des_format, tagMd5));
                }
                intent.putExtra("community_from_post", true);
                // The sticker engine is a shared singleton; its outId and type are set to this tag
                // when it has stickers and reset to -1 otherwise, so values from an earlier launch
                // are not left in place.
                if (BTStickerEngine.getInstance().hasStickers(tagId, 1)) {
                    BTStickerEngine.getInstance().outId = tagId;
                    BTStickerEngine.getInstance().type = 1;
                    intent.putExtra("to_sticker_editor", true);
                } else {
                    BTStickerEngine.getInstance().outId = -1;
                    BTStickerEngine.getInstance().type = -1;
                }
                startActivityForResult(intent, 171);
                logTagEvent("Click_Join", null, buildTagIdParams());
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {   //弹出分享栏
            @Override
            public void onClick(View v) {
                // Before any PostTag is bound the share button does nothing.
                if (tagLoaded) showTagShareBar();
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_topic_tag_detail);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        appBarBehavior = (AppBarLayoutSpringBehavior) layoutParams.getBehavior();
        // If the layout's behavior is not an AppBarLayoutSpringBehavior the cast fails, but a
        // missing behavior leaves no spring callback, so pull-to-refresh and scroll fading are
        // simply absent.
        if (appBarBehavior != null) {
            appBarBehavior.setSpringOffsetCallback(new AppBarLayoutSpringBehavior.SpringOffsetCallback() {
                int springOffset;   //弹力伸展的距离

                @Override
                public void springCallback(int y) {
                    springOffset = y;
                    // Stretching past 10 pixels swaps in the loading icon and rotates it with the
                    // pull: y 75 gives 75 / 150 * 365 = 182.5 degrees, and y 150, the refresh
                    // threshold, gives 365.
                    if (y > 10 && !refreshing) {
                        if (moreButton.getDrawable() != loadingDrawable)
                            moreButton.setImageDrawable(loadingDrawable);
                        moreButton.setRotation(y / 150f * 365f);
                    } else if (y < 10 && (refreshAnimation == null || refreshAnimation.hasEnded())) {
                        // Like updateTitleBarAlpha, a titleAlpha below 127 means the bar is mostly
                        // transparent, so the normal icon is used, else the highlighted one.
                        if (titleAlpha < 127) {
                            if (moreButton.getDrawable() != shareDrawableNormal)
                                moreButton.setImageDrawable(shareDrawableNormal);
                        } else {
                            if (moreButton.getDrawable() != shareDrawableHighlight)
                                moreButton.setImageDrawable(shareDrawableHighlight);
                        }
                        moreButton.setRotation(0);
                    }
                }

                @Override
                public void onScroll() {
                    int appBarTop = appBarLayout.getTop();
                    // The title bar reaches full opacity when half the app bar has scrolled away.
                    // For example, height 600 and top -150 give 150 / 300 = 0.5, so 127, which
                    // becomes 107 after the offset in updateTitleBarAlpha. A height below 2 makes
                    // mt zero; the float division then gives Infinity or NaN, which the cast and
                    // clamp turn into 255 or 0.
                    int mt = appBarLayout.getHeight() / 2;
                    float scale = Math.abs(appBarTop) / (mt * 1.0f);
                    int alpha = (int) (scale * 255);
                    updateTitleBarAlpha(alpha);
                }

                @Override
                public void recover() {
                    // Released after a stretch beyond 150 pixels starts a refresh of the visible
                    // page.
                    if (springOffset > 150) {
                        refreshCurrentPage();
                    }
                    // Resetting to the smallest int means a later release without a new stretch
                    // cannot trigger another refresh.
                    springOffset = Integer.MIN_VALUE;   //复位
                    // When the refresh started, refreshing is now true and the loading icon stays;
                    // otherwise the share icon returns with the alpha rules used in
                    // updateTitleBarAlpha, e.g. titleAlpha 100 gives the normal icon at alpha 155.
                    if (!refreshing) {
                        if (titleAlpha < 127) {
                            shareDrawableNormal.mutate().setAlpha(255 - titleAlpha);
                            if (moreButton.getDrawable() != shareDrawableNormal)
                                moreButton.setImageDrawable(shareDrawableNormal);
                        } else {
                            shareDrawableHighlight.mutate().setAlpha(titleAlpha);
                            if (moreButton.getDrawable() != shareDrawableHighlight)
                                moreButton.setImageDrawable(shareDrawableHighlight);
                        }
                        moreButton.setRotation(0);
                    }
                }
            });
        }

        topicViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (tabAdapter != null) {
                    Fragment fragment = tabAdapter.getItem(position);
                    if (fragment instanceof IPostTagFragment) {
                        IPostTagFragment postTagFragment = (IPostTagFragment) fragment;
                        postTagFragment.onVisible();
                        if (postTagFragment.isContentEmpty()) {
                            postTagFragment.onRefresh();
                            postTagFragment.showLoadingView();
                        }
                        HashMap<String, String> shareParams = buildTagIdParams();
                        shareParams.put("Cid", String.valueOf(postTagFragment.getCid()));
                        logTagEvent("Switch", null, shareParams);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData() {
        // A missing "tid" extra reads as 0 and a missing "md5" as null, in which case no title is
        // set yet.
        tagId = getIntent().getLongExtra("tid", 0);
        tagMd5 = getIntent().getStringExtra("md5");
        if (!TextUtils.isEmpty(tagMd5))
            titleText.setText(getString(R.string.str_post_tag_detail_sign_des_format, tagMd5));
        // The adapter is attached before the placeholder bind so bindPostTag can pass it the tag
        // id.
        tabAdapter = new PostTagTabAdapter(getSupportFragmentManager());
        tabAdapter.setTid(tagId);
        topicViewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(topicViewPager);

        // A placeholder tag built from the intent lets the header show the title at once and sets
        // tagLoaded before the network reply arrives.
        PostTag postTag = new PostTag();
        postTag.setTitle(tagMd5);
        postTag.setTid(tagId);
        bindPostTag(postTag);
        BTViewUtils.setViewVisible(loadingView);
        // The returned id is stored so only the matching reply is handled by the receiver.
        pendingRequestId = BTEngine.singleton().getCommunityMgr().requestPostTagHomeInfo(tagId, tagMd5, -1, 0);
    }

    private void bindPostTag(PostTag postTag) {
        // Each call rebuilds the header item and reloads its images into the head view holder; it
        // runs once for the placeholder and again for each accepted reply.
        if (postTag == null) return;
        CommunityPostTagHeadItem postTagHeadItem = new CommunityPostTagHeadItem(1, postTag);
        headViewHolder.setInfo(postTagHeadItem);
        BTImageLoader.loadImages(this, postTagHeadItem.getAllFileList(), headViewHolder);
        logTrackInfo = postTag.getLogTrackInfo();
        trackApiList = postTag.getTrackApiList();
        // A null tid in the reply keeps the current tagId instead of clearing it.
        if (postTag.getTid() != null) tagId = postTag.getTid();
        if (tabAdapter != null) tabAdapter.setTid(tagId);
        tagMd5 = postTag.getTitle();
        if (!TextUtils.isEmpty(tagMd5))
            titleText.setText(getString(R.string.str_post_tag_detail_sign_des_format, tagMd5));
        tagShareUrl = postTag.getShareUrl();
        tagInnerUrl = postTag.getInnerUrl();
        // The share item is created on the first bind and updated in place after that, so any
        // references to it stay valid.
        if (tagShareItem == null) tagShareItem = new CommunityPostTagShareItem(0,
                postTag.getShareItem());
        else tagShareItem.update(postTag.getShareItem());
        tagLoaded = true;
    }

    private void showTagShareBar() {
        // Created on demand; a bar that is already showing is not shown again.
        if (tagShareBar == null) initTagShareBar();
        if (tagShareBar != null && !tagShareBar.isShareBarShow()) tagShareBar.showShareBar();
    }

    private void updateTitleBarAlpha(int alpha) {
        // The 20 offset delays the fade: inputs of 20 or less stay fully transparent and inputs of
        // 275 or more saturate at 255.
        alpha -= 20;
        if (alpha > 255) {
            alpha = 255;
        } else if (alpha < 0) {
            alpha = 0;
        }
        // Repeat values return early, which skips drawable work on scroll events that do not
        // change the result.
        if (titleAlpha == alpha) return;
        titleAlpha = alpha;
        if (titleLayout != null) {
            if (titleLayout.getBackground() != null)
                titleLayout.getBackground().mutate().setAlpha(alpha);
            if (backButton != null) {
                // Above the midpoint the dark back icon fades in: alpha 180 gives (180 - 127) * 2
                // = 106, and 255 gives 256, which the rule above 240 turns into 255.
                if (alpha > 127) {
                    BTViewUtils.setViewVisible(titleBarLine);
                    int backAlpha = (alpha - 127) * 2;
                    if (backAlpha > 240) backAlpha = 255;
                    Drawable backDrawable = getResources().getDrawable(R.drawable.ic_titlebarv1_back_b_small);
                    if (backDrawable != null) backDrawable.mutate().setAlpha(backAlpha);
                    backButton.setImageDrawable(backDrawable);
                } else {
                    BTViewUtils.setViewGone(titleBarLine);
                    // Below the midpoint the light back icon fades out: alpha 40 gives 255 - 80 =
                    // 175, while 125 gives 5, which drops to 0 near the switch point.
                    int backAlpha = 255 - alpha * 2;
                    if (backAlpha < 10) backAlpha = 0;
                    Drawable backDrawable = getResources().getDrawable(R.drawable.ic_titlebarv1_back_w_small);
                    if (backDrawable != null) backDrawable.mutate().setAlpha(backAlpha);
                    backButton.setImageDrawable(backDrawable);
                }
            }
            // The title text is a fixed dark grey whose alpha follows the bar, so at alpha 0 it is
            // invisible.
            titleText.setTextColor(Color.argb(alpha, 50, 50, 50));
            // While the loading icon is shown by a pull or refresh, the share icon is not swapped
            // back here; stopRefreshAnimation and recover restore it later.
            if (moreButton.getDrawable() != loadingDrawable) {
                if (titleAlpha < 127) {
                    shareDrawableNormal.mutate().setAlpha(255 - alpha);
                    if (moreButton.getDrawable() != shareDrawableNormal)
                        moreButton.setImageDrawable(shareDrawableNormal);
                } else {
                    shareDrawableHighlight.mutate().setAlpha(alpha);
                    if (moreButton.getDrawable() != shareDrawableHighlight)
                        moreButton.setImageDrawable(shareDrawableHighlight);
                }
            }
        }
    }

    private void refreshCurrentPage() {
        // A second pull while a refresh is running is ignored.
        if (refreshing) return;
        // Categories being non-null means the first reply has been handled, so the pager has real
        // pages to refresh.
        if (categories != null && topicViewPager != null && tabAdapter != null) {
            int position = topicViewPager.getCurrentItem();
            Fragment fragment = tabAdapter.getItem(position);
            if (fragment instanceof IPostTagFragment) {
                IPostTagFragment postTagFragment = (IPostTagFragment) fragment;
                // The page's onRefresh result decides whether a refresh really started, and only
                // then does the button spin.
                refreshing = postTagFragment.onRefresh();
                if (refreshing) startRefreshAnimation();
            }
        }
    }

    private void startRefreshAnimation() {   //刷新动画开始
        // Any running rotation is cancelled first so restarting does not stack animations.
        if (refreshAnimation != null) refreshAnimation.cancel();
        if (moreButton != null) {
            moreButton.clearAnimation();
            // One RotateAnimation around the button's own centre is created and then reused for
            // every later refresh.
            if (refreshAnimation == null)
                refreshAnimation = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.50F, Animation.RELATIVE_TO_SELF, 0.50F);
            moreButton.setImageDrawable(loadingDrawable);
            // One full turn every 500 ms, linear and repeating until stopRefreshAnimation cancels
            // it.
            refreshAnimation.setDuration(500);
            refreshAnimation.setInterpolator(new LinearInterpolator());
            refreshAnimation.setRepeatCount(Animation.INFINITE);
            refreshAnimation.setRepeatMode(Animation.RESTART);
            moreButton.startAnimation(refreshAnimation);
            // The button cannot be clicked while it spins, so the share bar cannot open during a
            // refresh.
            moreButton.setClickable(false);
        }
    }

    public void stopRefreshAnimation() {   //刷新动画结束
        // Cancels the spin, re-enables clicks, and puts back the share icon chosen by titleAlpha,
        // as in recover.
        if (refreshAnimation != null) refreshAnimation.cancel();
        if (moreButton != null) {
            moreButton.clearAnimation();
            moreButton.setClickable(true);
            moreButton.setRotation(0);
            if (titleAlpha < 127) {
                shareDrawableNormal.mutate().setAlpha(255 - titleAlpha);
                if (moreButton.getDrawable() != shareDrawableNormal)
                    moreButton.setImageDrawable(shareDrawableNormal);
            } else {
                shareDrawableHighlight.mutate().setAlpha(titleAlpha);
                if (moreButton.getDrawable() != shareDrawableHighlight)
                    moreButton.setImageDrawable(shareDrawableHighlight);
            }
        }
        // Clearing the flag lets the next pull start a refresh again.
        refreshing = false;
    }

    private void layoutWithoutTabs() {  //只有一个分类时的头部
        // Hides the tab strip and removes its height from the header: the cover and mask lose
        // their bottom margin and the content margin shrinks by the tab height.
        BTViewUtils.setViewGone(tabLayout);
        if (headViewHolder != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) headViewHolder.mCoverView.getLayoutParams();
            layoutParams.bottomMargin = 0;
            headViewHolder.mCoverView.setLayoutParams(layoutParams);
            layoutParams = (ViewGroup.MarginLayoutParams) headViewHolder.mCoverMaskView.getLayoutParams();
            layoutParams.bottomMargin = 0;
            headViewHolder.mCoverMaskView.setLayoutParams(layoutParams);
            layoutParams = (ViewGroup.MarginLayoutParams) headViewHolder.mContentLayout.getLayoutParams();
            layoutParams.bottomMargin = headContentMarginBottom - tabLayoutHeight;
            headViewHolder.mContentLayout.setLayoutParams(layoutParams);
        }
        ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();
        // The app bar shrinks by the tab height, e.g. 600 minus 100 gives 500, and the behavior is
        // told the new header height so its spring offsets use it.
        layoutParams.height = appBarLayoutHeight - tabLayoutHeight;
        appBarLayout.setLayoutParams(layoutParams);
        appBarBehavior.manualSetHeaderHeight(layoutParams.height);
        // The collapsed toolbar minimum also drops by the tab height, so the collapsed header has
        // no space for the absent tabs.
        collapsingToolbar.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.community_tool_bar_height) - tabLayoutHeight);
    }

    /**
     * Kept so a successful post from the join flow can be added to this page in onActivityResult.
     */
    public void setTopicFragment(PostTagTopicFragment topicFragment) {
        this.topicFragment = topicFragment;
    }

    private void initTagShareBar() {
        // Picks on the tag share bar go to shareByType; show and hide events are ignored.
        tagShareBar = new QbbShareBar(this, 7);
        tagShareBar.setOnShareBarListener(new QbbShareBar.OnQbbShareBarListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }

            @Override
            public void onShare(int type) {
                shareByType(type);
            }
        });
    }

    /**
     * Creates the post share bar once; picks are routed to sharePost with the post
     * stored in selectedPostItem.
     */
    private void initPostShareBar() {
        postShareBar = new QbbShareBar(this, 2);
        postShareBar.setOnShareBarListener(new QbbShareBar.OnQbbShareBarListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }

            @Override
            public void onShare(int type) {
                sharePost(type);
            }
        });
    }

    private void showPostShareBar() {
        // Does nothing if the bar was never created; onShare creates it first.
        if (postShareBar != null && !postShareBar.isShareBarShow()) postShareBar.showShareBar();
    }

    /**
     * Entry point for sharing one post: the bar is created on first use, the post is remembered,
     * then the bar is shown.
     */
    public void onShare(CommunityPostItem postItem) {
        if (postShareBar == null) initPostShareBar();
        selectedPostItem = postItem;
        showPostShareBar();
    }

    private void sharePost(int type) {
        // Builds the share from the remembered post: text from its contents, image from its first
        // file, and its share URL with a track id added by Utils.
        if (selectedPostItem == null) return;
        long pid = selectedPostItem.pid;
        // The Share event carries the post's own track info and the platform name from
        // getSnsTypeName.
        logTagEvent("Share", selectedPostItem.logTrackInfo, AliAnalytics.getLogExtInfo(getSnsTypeName(type), null, null, null, null, null, null, null));
        AgencySNS agencySNS = BTEngine.singleton().getAgencySNS();
        String description = getPostShareText(selectedPostItem);
        String bitmapUrl = getPostImageUrl(selectedPostItem);
        String topicUrl = selectedPostItem.shareUrl;
        topicUrl = Utils.addTrackIdToURL(this, topicUrl);
        Bitmap thumbBitmap = getPostCachedBitmap(selectedPostItem);
        String title = this.getResources().getString(R.string.str_community_msg_topic_share_title);

        // The title is the default share title, except type 1 uses the post text and type 4
        // prefixes a second title string to it.
        if (type == 1) {
            title = description;
        } else if (type == 4) {
            title = this.getResources().getString(R.string.str_community_msg_topic_share_title1) + description;
        }

        // Without an image URL the IM share type stays 0; with one it is 4 for video posts and 2
        // otherwise.
        boolean isVideo = false;
        int imType = 0;
        if (!TextUtils.isEmpty(bitmapUrl)) {
            if (CommunityMgr.isVideo(selectedPostItem)) {
                isVideo = true;
                imType = 4;
            } else {
                imType = 2;
            }
        }
        // Types 0 and 1 call the same senders with scene argument 0 or 1, choosing the video
        // sender for video posts.
        if (type == 0) {
            if (isVideo)
                agencySNS.sendCommunityVideoToWx(title, description, topicUrl, 0, thumbBitmap, "community");
            else
                agencySNS.sendCommunityPostToWx(title, description, topicUrl, 0, thumbBitmap, "community");
        } else if (type == 1) {
            if (isVideo)
                agencySNS.sendCommunityVideoToWx(title, description, topicUrl, 1, thumbBitmap, "community");
            else
                agencySNS.sendCommunityPostToWx(title, description, topicUrl, 1, thumbBitmap, "community");
        } else if (type == 2) {
            // Types 2 and 3 fall back to a fixed image URL when the post has none, since they pass
            // a URL rather than a bitmap.
            if (TextUtils.isEmpty(bitmapUrl)) {
                bitmapUrl = "https://static.example/icons/msg/group_avatar/msg_qq.png";
            }
            agencySNS.shareToQQ(this, topicUrl, title, bitmapUrl,
                    description, false, null, "community");
        } else if (type == 3) {
            ArrayList<String> imageUrls = new ArrayList<String>();
            if (TextUtils.isEmpty(bitmapUrl)) {
                bitmapUrl = "https://static.example/icons/msg/group_avatar/msg_qq.png";
            }
            imageUrls.add(bitmapUrl);
            agencySNS.shareToQzone(this, title, topicUrl, description, imageUrls, null, false, "community");
        } else if (type == 4) {
            agencySNS.sendCommunityTopicToSina(this, title, description, topicUrl, thumbBitmap, "community");
            // After the type 4 send, authFromSina(false, 0) is called whenever
            // Utils.getSinaState() is not 2.
            if (Utils.getSinaState() != 2)
                authFromSina(false, 0);
        } else if (type == 10) {
            // A post without an inner URL gets one built from its pid.
            String innerUrl = selectedPostItem.innerUrl;
            if (TextUtils.isEmpty(innerUrl)) {
                innerUrl = Utils.generateCommunityPostDetailQbb6Url(pid);
            }
            BTShareUtils.shareToIM(this,
                    getResources().getString(R.string.str_im_share_topic_title),
                    getPostImageSource(selectedPostItem),
                    description,
                    innerUrl, 3, imType, null, "community");
        }
    }

    private void shareByType(int type) {
        // Shares the tag with a thumbnail: a cached bitmap is used at once, else the first image
        // is loaded while a wait dialog shows, else the share goes out with no thumbnail.
        if (tagShareItem == null) return;
        // The Share event is logged before any image work, so it is recorded even if loading then
        // fails.
        logTagEvent("Share", logTrackInfo, buildShareStatParams(type));
        Bitmap thumbBitmap = getTagCachedBitmap(tagShareItem);
        if (thumbBitmap != null) {
            shareTagToPlatform(type, thumbBitmap);
        } else {
            if (tagShareItem.getFileItemList() != null
                    && tagShareItem.getFileItemList().size() > 0) {
                showBTWaittingDialog();
                FileItem fileItem = (FileItem) tagShareItem.getFileItemList().get(0);
                int radius = getResources().getDimensionPixelOffset(R.dimen.img_topic_tag_detail_head_width_height);
                // The image is requested square at a fixed dimension, which changes the stored
                // size on that file item.
                fileItem.displayWidth = radius;
                fileItem.displayHeight = radius;
                BTImageLoader.loadImage(PostTagHostActivity.this, fileItem,
                        new SimpleITarget() {

                            // Set after the first result, so a loader that calls back more than
                            // once shares only once.
                            boolean handled;

                            @Override
                            public void loadResult(Object value, int nRefreshStatus) {
                                applyBitmap((Bitmap) value, nRefreshStatus);
                            }

                            // A null bitmap still shares, just without a thumbnail.
                            public void applyBitmap(Bitmap bitmap, int nRefreshStatus) {
                                hideBTWaittingDialog();
                                if (handled) {
                                    return;
                                }
                                if (bitmap != null) {
                                    shareTagToPlatform(type, bitmap);
                                } else {
                                    shareTagToPlatform(type, null);
                                }
                                handled = true;
                            }

                            @Override
                            public void loadError(Drawable errorDrawable, int nRefreshStatus) {
                                super.loadError(errorDrawable, nRefreshStatus);
                                hideBTWaittingDialog();
                                if (handled) {
                                    return;
                                }
                                shareTagToPlatform(type, null);
                                handled = true;

                            }
                        });
            } else {
                // A share item with no files shares without a thumbnail.
                shareTagToPlatform(type, null);
            }
        }
    }

    /**
     * Tag share stats carry the platform name and the tag id under the keys Sns_Type and tagId.
     */
    private HashMap<String, String> buildShareStatParams(int type) {
        HashMap<String, String> statParams = new HashMap<String, String>();
        statParams.put("Sns_Type", getSnsTypeName(type));
        statParams.put("tagId", "" + tagId);
        return statParams;
    }

    private void shareTagToPlatform(int type, Bitmap thumbBitmap) {
        // Only types 0, 1 and 10 do anything for a tag; other types return without sending.
        if (tagShareItem == null) return;
        String shareTitle = tagShareItem.getTitle();
        String shareContent = tagShareItem.getDes();
        // An empty description falls back to a default string.
        if (TextUtils.isEmpty(shareContent)) {
            shareContent = getString(R.string.str_event_post_tag_share_des_def);
        }
        String bitmapUrl = getTagShareImageUrl(tagShareItem);
        String topicUrl = tagShareUrl;
        topicUrl = Utils.addTrackIdToURL(this, topicUrl);
        AgencySNS agencySNS = BTEngine.singleton().getAgencySNS();

        // Types 0 and 1 send only when the URL returned by addTrackIdToURL is non-empty.
        if (type == 0) {
            if (!TextUtils.isEmpty(topicUrl))
                agencySNS.sendCommunityPostToWx(shareTitle, shareContent, topicUrl, 0, thumbBitmap, "community");
        } else if (type == 1) {
            if (!TextUtils.isEmpty(topicUrl))
                agencySNS.sendCommunityPostToWx(shareTitle, shareContent, topicUrl, 1, thumbBitmap, "community");
        } else if (type == 10) {
            // Type 10 needs the tag's inner URL; without it nothing is sent.
            if (!TextUtils.isEmpty(tagInnerUrl))
                BTShareUtils.shareToIM(this,
                        shareTitle,
                        bitmapUrl,
                        shareContent,
                        tagInnerUrl, 3, 0, null, "community");
        }
    }

    private String getPostImageUrl(CommunityPostItem postItem) {
        // Returns the first file's direct URL if set; otherwise parses its gsonData into fileData
        // once, caching it on the item, and builds a fit-in URL for remote data. Local files and
        // parse errors give null.
        String bitmapUrl = null;
        if (postItem == null)
            return null;
        if (postItem.fileItemList == null || postItem.fileItemList.isEmpty())
            return null;
        FileItem fileItem = postItem.fileItemList.get(0);
        if (fileItem != null) {
            if (!TextUtils.isEmpty(fileItem.url)) {
                bitmapUrl = fileItem.url;
            } else {
                // Local and remote files are parsed by different factories, chosen by the item's
                // local flag.
                if (fileItem.fileData == null) {
                    if (fileItem.local)
                        fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                    else
                        fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
                if (fileItem.fileData == null)
                    return null;
                // Only remote FileData can produce a URL; other data types leave the result null.
                if (fileItem.fileData instanceof FileData) {
                    String[] urls;
                    try {
                        urls = ImageUrlUtil.getFitinImageUrl((FileData) fileItem.fileData,
                                fileItem.displayWidth, fileItem.displayHeight, true);
                        if (urls != null) bitmapUrl = urls[0];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bitmapUrl;
    }

    /**
     * Same lookup as getPostImageUrl for the tag share item's first file; a null fileData fails
     * the instanceof test, so it also yields null.
     */
    private String getTagShareImageUrl(CommunityPostTagShareItem shareItem) {
        String bitmapUrl = null;
        if (shareItem == null)
            return null;
        if (shareItem.fileItemList == null || shareItem.fileItemList.isEmpty())
            return null;
        FileItem fileItem = shareItem.fileItemList.get(0);
        if (fileItem != null) {
            if (!TextUtils.isEmpty(fileItem.url)) {
                bitmapUrl = fileItem.url;
            } else {
                if (fileItem.fileData == null) {
                    if (fileItem.local)
                        fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                    else
                        fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }

                if (fileItem.fileData instanceof FileData) {
                    String[] urls = null;
                    try {
                        urls = ImageUrlUtil.getFitinImageUrl((FileData) fileItem.fileData,
                                fileItem.displayWidth, fileItem.displayHeight, true);
                        if (urls != null) bitmapUrl = urls[0];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        return bitmapUrl;
    }

    /**
     * Gives the IM share the first file's URL, or its raw gsonData when the URL is empty.
     */
    private String getPostImageSource(CommunityPostItem postItem) {
        String imageSource = null;
        if (postItem == null)
            return null;
        if (postItem.fileItemList == null || postItem.fileItemList.isEmpty())
            return null;
        FileItem fileItem = postItem.fileItemList.get(0);
        if (fileItem != null) {
            imageSource = (!TextUtils.isEmpty(fileItem.url) ? fileItem.url : fileItem.gsonData);
        }
        return imageSource;
    }

    /**
     * Finds a local path or URL for the first file and asks the image cache for a bitmap at the
     * file's display size; with no files the path stays null and width and height stay 0.
     */
    private Bitmap getPostCachedBitmap(CommunityPostItem postItem) {
        if (postItem == null)
            return null;
        String path = null;
        int width = 0, height = 0;
        if (postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
            FileItem fileItem = postItem.fileItemList.get(0);
            if (fileItem != null) {
                width = fileItem.displayWidth;
                height = fileItem.displayHeight;
                path = fileItem.cachedFile;
                // A file with a URL but no gsonData maps to a cache file named by the MD5 of its
                // id and URL joined as a string, or by its id if hashing fails.
                if (!TextUtils.isEmpty(fileItem.url) && TextUtils.isEmpty(fileItem.gsonData)) {
                    String md5 = null;
                    try {
                        md5 = new MD5Digest().md5crypt(fileItem.id + fileItem.url);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    // An empty hash would give a nameless file, so the id is used instead.
                    if (TextUtils.isEmpty(md5)) {
                        path = Config.getCommunityCachePath() + File.separator + fileItem.id + ".jpg";
                    } else {
                        path = Config.getCommunityCachePath() + File.separator + md5 + ".jpg";
                    }
                } else {
                    if (fileItem.fileData == null) {
                        if (fileItem.local)
                            fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                        else
                            fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                    }
                    if (fileItem.fileData != null) {
                        // Local files use their existing file path; remote ones use the fit-in
                        // URL, the same string getPostImageUrl would give.
                        if (fileItem.local) {
                            if (fileItem.fileData instanceof LocalFileData) {
                                LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                                path = localFileData.getExistFilePath();
                            }
                        } else {
                            if (fileItem.fileData instanceof FileData) {
                                FileData fd = (FileData) fileItem.fileData;
                                String[] urls;
                                urls = ImageUrlUtil.getFitinImageUrl(fd, fileItem.displayWidth, fileItem.displayHeight, true);
                                if (urls != null) path = urls[0];
                            }
                        }
                    }
                }
            }
        }
        // The image cache decides whether a bitmap is found; sharePost passes the result on even
        // when it is null.
        return BTImageLoader.getCacheBitmap(SimpleImageLoader.with(this), path, width, height, 0, 2);
    }

    /**
     * Same path rules as getPostCachedBitmap, for the tag share item, with a different last
     * argument to the cache lookup.
     */
    private Bitmap getTagCachedBitmap(CommunityPostTagShareItem postTagShareItem) {
        if (postTagShareItem == null)
            return null;
        String path = null;
        int width = 0, height = 0;
        if (postTagShareItem.fileItemList != null && !postTagShareItem.fileItemList.isEmpty()) {
            FileItem fileItem = postTagShareItem.fileItemList.get(0);
            if (fileItem != null) {
                width = fileItem.displayWidth;
                height = fileItem.displayHeight;
                path = fileItem.cachedFile;
                if (!TextUtils.isEmpty(fileItem.url) && TextUtils.isEmpty(fileItem.gsonData)) {
                    String md5 = null;
                    try {
                        md5 = new MD5Digest().md5crypt(fileItem.id + fileItem.url);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(md5)) {
                        path = Config.getCommunityCachePath() + File.separator + fileItem.id + ".jpg";
                    } else {
                        path = Config.getCommunityCachePath() + File.separator + md5 + ".jpg";
                    }
                } else {
                    if (fileItem.fileData == null) {
                        if (fileItem.local)
                            fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                        else
                            fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                    }
                    if (fileItem.fileData != null) {
                        if (fileItem.local) {
                            if (fileItem.fileData instanceof LocalFileData) {
                                LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                                path = localFileData.getExistFilePath();
                            }
                        } else {
                            if (fileItem.fileData instanceof FileData) {
                                FileData fd = (FileData) fileItem.fileData;
                                String[] urls;
                                urls = ImageUrlUtil.getFitinImageUrl(fd, fileItem.displayWidth, fileItem.displayHeight, true);
                                if (urls != null) path = urls[0];
                            }
                        }
                    }
                }
            }
        }
        return BTImageLoader.getCacheBitmap(SimpleImageLoader.with(this), path, width, height, 0, 1);
    }

    /**
     * Joins all non-empty content strings with no separator and cuts the result to 140 characters;
     * a post with no contents gives an empty string, and a null post gives null.
     */
    private String getPostShareText(CommunityPostItem postItem) {
        if (postItem == null)
            return null;
        StringBuilder shareString = new StringBuilder();
        if (postItem.contents != null) {
            for (String string : postItem.contents) {
                if (!TextUtils.isEmpty(string))
                    shareString.append(string);
            }
        }
        // For example, 200 characters of joined text are cut to the first 140.
        if (shareString.length() > 140) {
            return shareString.substring(0, 140);
        }
        return shareString.toString();
    }

    /**
     * Every event goes through one analytics call tagged with this screen's page name.
     */
    private void logTagEvent(String itemName, String logTrackInfo, HashMap<String, String> props) {
        AliAnalytics.logCommunityV3(getPageName(), itemName, logTrackInfo, props);
    }

    /**
     * A new map each time, so callers can add their own keys, as onPageSelected does with Cid.
     */
    private HashMap<String, String> buildTagIdParams() {
        HashMap<String, String> props = new HashMap<>();
        props.put("tagId", String.valueOf(tagId));
        return props;
    }

    @Override
    public String getPageName() {
        return "Community_Tag_Detail";
    }

    /**
     * Types 0 to 4 and 10 get their own names; any other type is logged as Sns_Type_IM, the same
     * as type 10.
     */
    private String getSnsTypeName(int type) {
        String name = "Sns_Type_IM";
        if (type == 0) {
            name = "Sns_Type_Wechat";
        } else if (type == 1) {
            name = "Sns_Type_Wechat_Quan";
        } else if (type == 2) {
            name = "Sns_Type_QQ";
        } else if (type == 3) {
            name = "Sns_Type_QQ_Zone";
        } else if (type == 4) {
            name = "Sns_Type_Weibo";
        } else if (type == 10) {
            name = "Sns_Type_IM";
        }
        return name;
    }
}
