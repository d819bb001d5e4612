/*
 * Shows a community member's profile page, either a personal or a brand account. The page has a
 * collapsing header, a pager of content categories, a pull-to-refresh driven by the app bar's
 * spring behaviour, and an overlay that shows the avatar full size. onCreate asks the community
 * manager for the member's home info and keeps the request id. The
 * "/community/brand/user/info/get" receiver matches the reply by uid and id, inflates the fitting
 * header stub once, fills it and attaches the tab adapter. Counters for follows, fans, questions,
 * collects and posts live in fields. Activity results, follow and collect callbacks and upload
 * messages adjust them in place and write them back to the header. Header height is set by hand on
 * the appBar, headView and coverImage layout params, and each new height is passed to the spring
 * behaviour.
 */
package com.dw.btime.community.my;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.PersonInfo;
import com.dw.btime.R;
import com.dw.btime.community.CommunityApplyExpertActivity;
import com.dw.btime.community.CommunityDetailBaseActivity;
import com.dw.btime.community.CommunityFailedListActivity;
import com.dw.btime.community.CommunityNewTopicActivity;
import com.dw.btime.community.CommunityTopicListActivity;
import com.dw.btime.community.CommunityUserListActivity;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.community.adapter.MyCommunityFragmentPager;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.audit.Complain;
import com.dw.btime.dto.community.BrandUser;
import com.dw.btime.dto.community.BrandUserInfoRes;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.community.UserInfoCategory;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.goodidea.IdeaContainerActivity;
import com.dw.btime.goodidea.IdeaQuestionItem;
import com.dw.btime.im.ChatActivity;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTLocationUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.FlowLayout;
import com.dw.btime.view.LargeView;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * mUid, mLogTrackInfo, mProgress, mEmpty, isSelf, unfollow, savePhoto and the follow, collect and
 * delete callbacks overridden below are not declared here, so they come from
 * CommunityDetailBaseActivity or its parents; mUid, read from the "uid" extra, decides whose page
 * is shown.
 */
public class MyCommunityActivity extends CommunityDetailBaseActivity {
    private View titleLayout;
    private ImageView backButton;
    private ImageView moreButton;
    private MonitorTextView titleText;
    private View titleBarLine;

    private View loadingView;
    private View failTipView;
    /**
     * Set from the reply's BrandUser when getBrand() is above 0; it picks the brand header over
     * the personal one and changes how the more button and follow button are drawn. A reply
     * without a user leaves it at its previous value, false at first.
     */
    private boolean isBrand;
    /**
     * Stays null until a successful reply is handled; many handlers treat null or empty here as
     * "page not built yet" and return early.
     */
    private List<UserInfoCategory> categoryList;
    private ViewPager viewPager;
    private MyCommunityFragmentPager fragmentPager;

    private View headView;
    private ViewStub personalHeadStub;
    private ViewStub brandHeadStub;
    private View gradualView;
    /**
     * The "type" extra; it is passed to the first home-info request and to
     * fragmentPager.setCategories, while refreshes use the type of the current tab instead.
     */
    private int type;
    private boolean needShowRemindDialog;
    private long communityCategoryId;
    private ImageView avatarView;
    private View largeAvatarLayout;
    private LargeView largeView;
    private ProgressBar downloadProgress;
    private Animation avatarInAnimation;
    private Animation avatarOutAnimation;
    private int avatarWidth;
    private int avatarHeight;
    /**
     * Holds 1 while an avatar load is pending, 2 once a target has handled a result, 3 after a
     * failure. Both image targets return at once unless the value is 1, so after each load request
     * only the first callback from either target takes effect.
     */
    private int avatarLoadState;
    private ImageView coverImage;
    private BrandUser brandUser;
    /**
     * Local cache path of the 640 px avatar download started by needsShareImageDownload;
     * coverTarget shows this file in the large view.
     */
    private String coverFilePath;
    /**
     * Cache path of the header avatar; shareToIM shows it in the large view first, before the
     * bigger copy arrives.
     */
    private String avatarFilePath;
    /**
     * Last known gender text; shareToWechatByScene uses it to pick a default avatar when the
     * avatar load fails.
     */
    private String gender;

    private MonitorTextView nameText;
    private TextView subtitleText;
    private TextView followButton;
    private TextView followCountText;
    private TextView fansCountText;
    private TextView questionCountText;
    private TextView collectCountText;
    private MonitorTextView questionLabelText;
    private TextView interactionCountText;
    private TextView readingCountText;

    private View collectView;
    private View questionView;
    private FlowLayout statsFlowLayout;

    private int collectCount;
    /**
     * 0 makes the follow button offer a follow request; 1 and 2 draw the followed styles with
     * different texts and make a tap open the unfollow dialog.
     */
    private int followState = 0;
    private int postCount;
    private int questionCount;
    private int followCount;
    private int fansCount;
    private BitmapDrawable moreWhiteDrawable;
    private BitmapDrawable moreBlackDrawable;
    private int titleAlpha = -1; //title bar 的不透明度
    /**
     * Id of the pending home-info request, 0 when none; refresh refuses to start while it is
     * non-zero, the reply handler matches against it and onDestroy cancels it.
     */
    private int homeInfoRequestId = 0;

    /**
     * Only replaced when a reply carries a non-null canChat value; it adds the chat entry to the
     * more dialog for other members.
     */
    private boolean canChat;
    /**
     * Base header height used by layoutWithoutTabs, showFailTip and hideFailTip; initBrandHeadView
     * overwrites it with a brand height, so those methods start from the brand height afterwards.
     */
    private int appBarHeight;
    private int brandAppBarHeight;
    private int tabLayoutHeight;
    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayoutSpringBehavior springBehavior;
    /**
     * Base bottom margin of the cover image; initBrandHeadView replaces it with 84dp for brand
     * pages.
     */
    private int coverMarginBottom;
    private int infoMarginBottom;
    private int failTipHeight;
    private int failTipMarginBottom;

    private BitmapDrawable loadingDrawable;
    /**
     * True from refresh until the next home-info reply; it blocks a second refresh and keeps the
     * spring callbacks from swapping the spinning icon.
     */
    private boolean refreshing;
    private RotateAnimation refreshAnimation;
    private TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_community);
        // Dimensions are read before initViews and before any reply, because the layout methods
        // below add and subtract them when the header is resized.
        appBarHeight = getResources().getDimensionPixelOffset(R.dimen.community_appbar_layout_height);
        brandAppBarHeight = getResources().getDimensionPixelOffset(R.dimen.community_brand_appbar_layout_height);
        tabLayoutHeight = getResources().getDimensionPixelOffset(R.dimen.community_tablayout_height);
        coverMarginBottom = getResources().getDimensionPixelOffset(R.dimen.community_cover_margin_bottom);
        infoMarginBottom = getResources().getDimensionPixelOffset(R.dimen.community_info_margin_bottom);
        failTipHeight = getResources().getDimensionPixelOffset(R.dimen.community_upload_fail_tip_height);
        failTipMarginBottom = getResources().getDimensionPixelOffset(R.dimen.community_upload_fail_tip_margin_bottom);
        // The uid defaults to 0 when the extra is missing; replies and upload messages are
        // filtered against this value.
        mUid = getIntent().getLongExtra("uid", 0);
        type = getIntent().getIntExtra("type", 0);
        communityCategoryId = getIntent().getLongExtra("community_category_id", 0);
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.community_own_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.community_own_avatar_height);
        // Each icon is decoded once into its own BitmapDrawable. updateTitleBarAlpha and the
        // spring callbacks mutate these instances' alpha and compare them by identity with
        // moreButton.getDrawable() to avoid resetting the same image.
        moreWhiteDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_titlebar_more_white));
        moreBlackDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_titlebar_more_black));
        loadingDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.topic_tag_loading));
        initViews();
        // titleAlpha starts at -1, so this call always applies: 0 - 20 = -20 clamps to 0, which
        // differs from -1. The title bar starts fully transparent, with the white back and more
        // icons at full opacity.
        updateTitleBarAlpha(0);
        setState(1, false, true, true);
        // The returned id is kept so the reply handler can ignore replies to other requests and
        // onDestroy can cancel this one.
        homeInfoRequestId = BTEngine.singleton().getCommunityMgr().requestCommunityBrandUserHomeInfo(mUid, communityCategoryId, type);
        // Only stored here; other code reads and clears it through isNeedShowRemindDialog and
        // setNeedShowRemindDialog.
        needShowRemindDialog = getIntent().getBooleanExtra("extra_show_remind_dialog", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tabs exist only after a successful reply with categories, so before that nothing is
        // forwarded. Afterwards the visible fragment gets its resume log and the upload fail tip
        // is re-checked, since uploads may have failed or finished while the page was hidden.
        if (viewPager != null && fragmentPager != null && categoryList != null && !categoryList.isEmpty()) {
            Fragment fragment = fragmentPager.getItem(viewPager.getCurrentItem());
            if (fragment instanceof OnResumeLog) {
                ((OnResumeLog) fragment).onResumeLog();
            }
            checkUploadStatus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A non-zero id means the home-info request is still pending; cancelling it stops a late
        // reply from reaching this finished activity.
        if (homeInfoRequestId != 0) {
            BTEngine.singleton().getCommunityMgr().cancelRequest(homeInfoRequestId);
        }
    }


    @Override
    public void onBackPressed() {
        // Back first closes the full-size avatar overlay if it is showing; only a second press
        // leaves the page.
        if (largeAvatarLayout != null && largeAvatarLayout.getVisibility() == View.VISIBLE) {
            hideLargeAvatar();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch below needs RESULT_OK; a cancelled child leaves counts and tabs unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Result of openPersonInfo. The signed-in user's data is re-read, pushed to the community
        // manager and to the fragments, and the header name, gender icon and avatar are redrawn.
        if (43 == requestCode) {
            UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
            if (userData != null) {
                String name = userData.getScreenName();
                String gender = userData.getGender();
                String avatar = userData.getAvatar();
                BTEngine.singleton().getCommunityMgr().updateUser(avatar, name, gender);
                if (fragmentPager != null) {
                    fragmentPager.updateUserInfo();
                }
                if (!TextUtils.isEmpty(name)) {
                    nameText.setBTTextSmall(name);
                } else {
                    nameText.setText("");
                }
                if (!TextUtils.isEmpty(gender)) {
                    this.gender = gender;
                }

                // Any gender Utils.isMan rejects gets the female icon here, while showUserHeadInfo
                // clears the icon when neither check matches.
                if (Utils.isMan(userData.getGender())) {
                    nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_community_gender_m), null);
                } else {
                    nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_community_gender_f), null);
                }
                loadHeadAvatar(userData.getAvatar());
            }
        } else if (146 == requestCode) {
            // Result of the collect list started from collectView; -1 stands for a missing extra,
            // and updateCollectNum then keeps the current count.
            if (data != null) {
                int count = data.getIntExtra("community_collect_num", -1);
                updateCollectNum(count);
            }
        } else if (147 == requestCode) {
            if (data != null) {
                // The follows and fans items both start CommunityUserListActivity with code 147.
                // The community_from_follow extra says which list returned, so only the matching
                // counter is updated.
                int count = data.getIntExtra("community_fans_num", -1);
                int followCount = data.getIntExtra("community_follow_num", -1);
                boolean isFollow = data.getBooleanExtra("community_from_follow", false);
                if (isFollow) {
                    updateFollowCount(followCount);
                } else {
                    updateFansCount(count);
                }
            }
        } else if (requestCode == 149) {
            int action = -1;
            long postId = 0;
            if (data != null) {
                action = data.getIntExtra("from_community_fix_action", -1);
                postId = data.getLongExtra("id", 0);
            }
            if (action == 1) {
                Intent addPostIntent = new Intent(this, CommunityNewTopicActivity.class);
                addPostIntent.putExtra("community_from_comment", true);
                addPostIntent.putExtra("community_post_id", postId);
                startActivity(addPostIntent);
            }
        } else if (requestCode == 202) {
            selectTypeZeroTab();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // The base receivers are registered first; the four below add this page's home-info,
        // upload and question handlers.
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/community/brand/user/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long uid = 0;
                int requestId = 0;
                int type = 0;
                if (bundle != null) {
                    uid = bundle.getLong("uid", 0);
                    requestId = bundle.getInt("requestId", 0);
                    type = bundle.getInt("type");
                }
                // Replies for a different member are ignored, as the manager may be serving other
                // profile pages at the same time.
                if (uid != mUid) return;
                // A reply with another id is dropped while a request is pending. When nothing is
                // pending (id 0), any reply for this uid is accepted.
                if (requestId != homeInfoRequestId && homeInfoRequestId != 0)
                    return;
                // Clearing refreshing and the id here, on both success and failure, is what lets
                // refresh start again; stopRefreshAnimation puts the more icon back.
                refreshing = false;
                homeInfoRequestId = 0;
                stopRefreshAnimation();
                boolean result = BaseActivity.isMessageOK(msg);
                if (result) {
                    BTViewUtils.setViewGone(loadingView);
                    BrandUserInfoRes res = (BrandUserInfoRes) msg.obj;
                    if (res != null) {
                        // First successful response: headView is still null (fragmentPager is
                        // always set by initViews), so the header stub is inflated and
                        // the tabs are built. Later responses take the else branch and only refill
                        // the header already inflated, since a ViewStub can be inflated only once
                        // (categoryList stays null when the server sends no categories).
                        if (headView == null && fragmentPager != null) {
                            brandUser = res.getUser();
                            if (brandUser != null) {
                                isBrand = brandUser.getBrand() > 0;
                            }
                            // If the reply has no user, isBrand keeps its previous value (false at
                            // first), so the personal header is inflated and filled from the
                            // manager's cache.
                            if (isBrand) {
                                initBrandHeadView();
                                showBrandHeadInfo();
                            } else {
                                initPersonalHead();
                                showUserHeadInfo();
                            }

                            if (brandUser != null) {
                                // The page-view event is logged once, on the first build, with the
                                // track info that came with this member.
                                mLogTrackInfo = brandUser.getLogTrackInfo();
                            }
                            AliAnalytics.logCommunityV3(getPageName(), "Community_View_User", mLogTrackInfo);

                            List<UserInfoCategory> categories = res.getCategoryList();
                            // With no categories or just one, the tab strip is hidden and the
                            // header shrinks by the tab height before the adapter is attached.
                            if (categories == null || categories.size() <= 1) {
                                layoutWithoutTabs();
                            }
                            // categoryList is replaced even with null; the adapter is attached
                            // either way, but the pager only gets categories when the list is
                            // non-empty.
                            categoryList = categories;
                            buildTabs();
                            if (categoryList != null && !categoryList.isEmpty()) {
                                // Keeps every page alive: with 3 categories the limit is 2, so
                                // switching tabs never destroys a fragment.
                                viewPager.setOffscreenPageLimit(categoryList.size() - 1);
                                fragmentPager.setCategories(type, categoryList);
                                fragmentPager.notifyDataSetChanged();
                            }
                            // The first category flagged as default opens. For example, if the
                            // second of three has getDefault() true, page 1 is selected; if none
                            // is flagged, page 0 stays.
                            if (categoryList != null && !categoryList.isEmpty()) {
                                int def = 0;
                                for (int i = 0; i < categoryList.size(); i++) {
                                    UserInfoCategory category = categoryList.get(i);
                                    if (category.getDefault() != null && category.getDefault()) {
                                        def = i;
                                        break;
                                    }
                                }
                                viewPager.setCurrentItem(def);
                            }
                            // Runs after the header is inflated, because showFailTip and
                            // hideFailTip change headView's layout params.
                            checkUploadStatus();
                        } else {
                            brandUser = res.getUser();
                            if (brandUser != null) {
                                isBrand = brandUser.getBrand() > 0;
                            }
                            if (isBrand) {
                                showBrandHeadInfo();
                            } else {
                                showUserHeadInfo();
                            }
                        }
                        // A null canChat keeps the earlier value rather than turning chat off.
                        if (res.getCanChat() != null) {
                            canChat = res.getCanChat() == 1;
                        }
                    }
                } else {
                    // With nothing loaded yet, the spinner gives way to the empty view. If a page
                    // was already built, it stays and only the message below is shown.
                    if (categoryList == null) {
                        BTViewUtils.setViewGone(mProgress);
                        BTViewUtils.setEmptyViewVisible(mEmpty, MyCommunityActivity.this, true, true);
                    }
                    // A server error message is shown when the network is up; otherwise the
                    // generic network tip is shown.
                    if (BTNetWorkUtils.networkIsAvailable(MyCommunityActivity.this)) {
                        CommonUI.showError(MyCommunityActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showTipInfo(MyCommunityActivity.this, R.string.err_network);
                    }
                }
            }
        });
        // A post-upload state change for this member re-checks the fail tip; before the tabs exist
        // it is skipped, because the header may not be inflated yet.
        registerMessageReceiver("MSG.COMMUNITY_POST.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long uid = msg.getData().getLong("uid", 0);
                if (uid != mUid) return;
                if (categoryList == null || categoryList.isEmpty()) return;
                checkUploadStatus();
            }
        });
        registerMessageReceiver("MSG.IDEA_ANSWER.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long uid = msg.getData().getLong("uid", 0);
                if (uid != mUid) return;
                if (categoryList == null || categoryList.isEmpty()) return;
                checkUploadStatus();
            }
        });
        // A question added by the signed-in user raises the question counter locally instead of
        // reloading the page; this handler only acts on the user's own page.
        registerMessageReceiver("/idea/question/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (!CommunityDetailBaseActivity.isSelf(mUid))
                    return;
                boolean result = BaseActivity.isMessageOK(msg);
                if (result) {
                    if (questionView != null && questionCountText != null) {
                        // After the increment the item is made visible, the number and the plural
                        // form of its label are refreshed, and the header is re-measured because
                        // the flow layout may now wrap onto another row.
                        questionCount++;

                        if (questionCount <= 0) {
                            BTViewUtils.setViewGone(questionView);
                        } else {
                            BTViewUtils.setViewVisible(questionView);
                        }
                        questionCountText.setText(CommunityUtils.getCommunityFormatNum(MyCommunityActivity.this, questionCount));
                        questionLabelText.setText(getResources().getQuantityString(R.plurals.str_community_own_topic_question, CommonUI.checkPlurals(questionCount)));
                        resizeHeadToStats();
                    }
                }
            }
        });
    }

    private void selectTypeZeroTab() {
        // -1 means no category has type 0; in that case the current page is left as it is.
        int index = -1;
        if (categoryList != null && !categoryList.isEmpty()) {
            for (int i = 0; i < categoryList.size(); i++) {
                UserInfoCategory category = categoryList.get(i);
                if (category != null && category.getType() != null && category.getType() == 0) {
                    index = i;
                    break;
                }
            }
        }
        // The index is also checked against the adapter's count, and the page is only set when it
        // differs from the current one, so no needless page change or Switch log happens.
        if (viewPager != null && index >= 0 && index < fragmentPager.getCount()) {
            if (viewPager.getCurrentItem() != index) {
                viewPager.setCurrentItem(index);
            }
        }
    }

    @Override
    public void checkUploadStatus() {
        boolean skuVisible = BTViewUtils.isViewVisible(failTipView);
        int[] answerLocalState = BTEngine.singleton().getIdeaMgr().getAnswerLocalState();
        int answerFailed = answerLocalState[1];
        int[] postLocalState = BTEngine.singleton().getCommunityMgr().getPostLocalState();
        int postFailed = postLocalState[1];
        if (answerFailed > 0 || postFailed > 0) {
            // The tip is only toggled when its visibility must change, so repeated checks do not
            // rewrite the header layout params each time.
            if (!skuVisible) {
                showFailTip();
            }
        } else {
            if (skuVisible) {
                hideFailTip();
            }
        }
    }

    /**
     * Refreshing reloads the home info for the current tab's category and type; nothing happens
     * while a refresh is running or before the tabs exist.
     */
    private void refreshCurrentTab() {
        if (refreshing) return;
        if (categoryList == null || viewPager == null || fragmentPager == null) return;
        int currentItem = viewPager.getCurrentItem();
        Fragment fragment = fragmentPager.getItem(currentItem);
        // Only fragments implementing OnTabFragmentCallback can tell which category and type they
        // show; other pages are not refreshed.
        if (fragment instanceof OnTabFragmentCallback) {
            OnTabFragmentCallback callback = (OnTabFragmentCallback) fragment;
            long category = callback.getCid();
            int type = callback.getType();
            // The spinner starts only if refresh actually sent a request; it returns false while
            // an earlier request is still pending.
            boolean isSuccess = refresh(category, type);
            if (isSuccess) startRefreshAnimation();
        }
    }

    private void initViews() {
        collapsingToolbar = findViewById(R.id.toolbar_layout);
        titleLayout = findViewById(R.id.title_layout);
        // The title bar swallows touches so taps on it do not reach the scrolling header beneath
        // it.
        BTViewUtils.setOnTouchListenerReturnTrue(titleLayout);
        titleText = findViewById(R.id.tv_my_community_title);
        titleBarLine = findViewById(R.id.view_title_bar_line);
        backButton = findViewById(R.id.img_my_community_back);
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        backButton.setOnClickListener(backListener);
        View back2 = findViewById(R.id.img_my_community_back_2);
        // On API 21 and later the second back button moves down by the status bar height. The
        // title layout below gets the same amount as top padding and extra height, so both stay
        // clear of the status bar.
        int statusHeight = ScreenUtils.getStatusBarHeight(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) back2.getLayoutParams();
            lp.topMargin = statusHeight;
            back2.setLayoutParams(lp);
        }
        back2.setOnClickListener(backListener);
        moreButton = findViewById(R.id.img_my_community_more);
        moreButton.setImageResource(R.drawable.btn_community_detail_more);
        // The second call replaces the first image, so the more button starts with the white icon,
        // which matches the transparent title bar.
        moreButton.setImageResource(R.drawable.ic_titlebar_more_white);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreDialog(isSelf(mUid));
            }
        });
        loadingView = findViewById(R.id.layout_loading_view);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        BTViewUtils.setOnTouchListenerReturnTrue(mProgress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams lp = titleLayout.getLayoutParams();
            lp.height = getResources().getDimensionPixelOffset(R.dimen.title_bar_height) + statusHeight;
            titleLayout.setLayoutParams(lp);
            titleLayout.setPadding(0, statusHeight, 0, 0);
        } else {
            titleLayout.setPadding(0, 0, 0, 0);
        }

        coverImage = findViewById(R.id.img_community_own_head_view_cover);
        personalHeadStub = findViewById(R.id.viewstub_persional_my_community_head);
        brandHeadStub = findViewById(R.id.viewstub_brand_my_community_head);
        gradualView = findViewById(R.id.view_gradual);
        // Sets up the full-size avatar overlay and its animations; this must happen before any
        // avatar tap can reach shareToIM.
        initShareBar();
        shareToCommunity();
        failTipView = findViewById(R.id.view_my_community_fail_tip);
        failTipView.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCommunityActivity.this, CommunityFailedListActivity.class);
                startActivityForResult(intent, 148);
            }
        }));
        appBar = findViewById(R.id.app_bar);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        // The app bar's behaviour must be an AppBarLayoutSpringBehavior; its callbacks drive the
        // refresh gesture and the title bar fade.
        springBehavior = (AppBarLayoutSpringBehavior) layoutParams.getBehavior();
        if (springBehavior != null) {
            springBehavior.setSpringOffsetCallback(new AppBarLayoutSpringBehavior.SpringOffsetCallback() {
                int lastOffset;

                @Override
                public void springCallback(int offset) {
                    // The latest pull distance is kept so recover can tell whether the pull went
                    // far enough to refresh.
                    lastOffset = offset;
                    BTViewUtils.setViewVisible(moreButton);
                    // Past 10 px of pull, and with no refresh running, the more button turns into
                    // the loading icon. It is rotated by offset / 150 * 365 degrees, so a 75 px
                    // pull gives 182.5 degrees and a 150 px pull gives 365.
                    if (offset > 10 && !refreshing) {
                        if (moreButton.getDrawable() != loadingDrawable) {
                            moreButton.setImageDrawable(loadingDrawable);
                        }
                        moreButton.setRotation(offset / 150f * 365);
                    } else if (offset < 10 && (refreshAnimation == null || refreshAnimation.hasEnded())) {
                        if (isBrand && CommunityDetailBaseActivity.isSelf(mUid)) {
                            BTViewUtils.setViewGone(moreButton);
                        } else if (titleAlpha < 127) {
                            if (moreButton.getDrawable() != moreWhiteDrawable)
                                moreButton.setImageDrawable(moreWhiteDrawable);
                        } else {
                            if (moreButton.getDrawable() != moreBlackDrawable)
                                moreButton.setImageDrawable(moreBlackDrawable);
                        }
                        moreButton.setRotation(0f);
                    }
                }

                @Override
                public void onScroll() {
                    int top = appBar.getTop();
                    int h = appBar.getHeight() / 2;
                    // The title alpha follows how far the app bar has moved up, measured against
                    // half its height. For example, top -150 with a 400 px bar gives 150 / 200 *
                    // 255 = 191.25, cast to 191.
                    updateTitleBarAlpha((int) (Math.abs(top) / (h * 1.0f) * 255));
                }

                @Override
                public void recover() {
                    // A release past 150 px triggers a refresh of the current tab. lastOffset is
                    // then reset to Integer.MIN_VALUE so a later release without a new pull cannot
                    // refresh again.
                    if (lastOffset > 150) {
                        refreshCurrentTab();
                    }
                    lastOffset = Integer.MIN_VALUE;
                    // While a refresh is running the spinning icon is left alone; otherwise the
                    // more icon and its alpha are restored, just as updateTitleBarAlpha would draw
                    // them.
                    if (!refreshing) {
                        if (!isBrand || !CommunityDetailBaseActivity.isSelf(mUid)) {
                            if (titleAlpha < 127) {
                                moreWhiteDrawable.mutate().setAlpha(255 - titleAlpha);
                                if (moreButton.getDrawable() != moreWhiteDrawable)
                                    moreButton.setImageDrawable(moreWhiteDrawable);
                            } else {
                                moreBlackDrawable.mutate().setAlpha(titleAlpha);
                                if (moreButton.getDrawable() != moreBlackDrawable)
                                    moreButton.setImageDrawable(moreBlackDrawable);
                            }
                        }
                        moreButton.setRotation(0f);
                        if (isBrand && CommunityDetailBaseActivity.isSelf(mUid)) {
                            BTViewUtils.setViewGone(moreButton);
                        }
                    }
                }
            });
        }
        // Each tab change logs a Switch event with that category's track info; before categories
        // arrive nothing is logged.
        viewPager = findViewById(R.id.vp_my_community);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (categoryList != null && !categoryList.isEmpty()) {
                    UserInfoCategory category = categoryList.get(position);
                    if (category != null) {
                        addLog(null, null, "Switch", category.getLogTrackInfo());
                    }
                }
            }
        });
        // The pager adapter exists from the start, but buildTabs attaches it only after the first
        // successful reply, so the pager stays empty until then.
        fragmentPager = new MyCommunityFragmentPager(getSupportFragmentManager(), this, mUid);
        tabLayout = findViewById(R.id.tabs);
    }

    /**
     * Attaching the adapter and linking the tab strip happens once, from the first successful
     * reply.
     */
    private void buildTabs() {
        viewPager.setAdapter(fragmentPager);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Removes the tab strip's height from the cover margin, the header margin and the app bar
     * height, and adds the fail tip height back if the tip is showing. For example, appBarHeight
     * 300 with tabs 48 gives 252, or 292 with a visible 40 px tip. The collapsed toolbar's minimum
     * height also drops by the tab height.
     */
    private void layoutWithoutTabs() {
        BTViewUtils.setViewGone(tabLayout);
        ViewGroup.MarginLayoutParams coverParams = (ViewGroup.MarginLayoutParams) coverImage.getLayoutParams();
        coverParams.bottomMargin = coverMarginBottom - tabLayoutHeight;
        if (BTViewUtils.isViewVisible(failTipView)) coverParams.bottomMargin += failTipHeight;
        coverImage.setLayoutParams(coverParams);
        ViewGroup.MarginLayoutParams headParams = (ViewGroup.MarginLayoutParams) headView.getLayoutParams();
        headParams.bottomMargin = infoMarginBottom - tabLayoutHeight;
        if (BTViewUtils.isViewVisible(failTipView)) headParams.bottomMargin += failTipHeight;
        headView.setLayoutParams(headParams);
        ViewGroup.LayoutParams layoutParams = appBar.getLayoutParams();
        layoutParams.height = appBarHeight - tabLayoutHeight;
        if (BTViewUtils.isViewVisible(failTipView)) layoutParams.height += failTipHeight;
        appBar.setLayoutParams(layoutParams);
        springBehavior.manualSetHeaderHeight(layoutParams.height);
        collapsingToolbar.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.community_tool_bar_height) - tabLayoutHeight);
    }

    /**
     * Makes room for the fail tip by adding its height to all three sizes, and subtracts the tab
     * height when the tabs are hidden. For example, appBarHeight 300 with a 40 px tip gives 340
     * with tabs and 300 + 40 - 48 = 292 without. manualSetHeaderHeight keeps the spring
     * behaviour's header height in step.
     */
    private void showFailTip() {
        BTViewUtils.setViewVisible(failTipView);
        ViewGroup.MarginLayoutParams coverParams = (ViewGroup.MarginLayoutParams) coverImage.getLayoutParams();
        coverParams.bottomMargin = coverMarginBottom + failTipHeight;
        if (!BTViewUtils.isViewVisible(tabLayout)) coverParams.bottomMargin -= tabLayoutHeight;
        coverImage.setLayoutParams(coverParams);
        ViewGroup.MarginLayoutParams headParams = (ViewGroup.MarginLayoutParams) headView.getLayoutParams();
        headParams.bottomMargin = infoMarginBottom + failTipHeight;
        if (!BTViewUtils.isViewVisible(tabLayout)) headParams.bottomMargin -= tabLayoutHeight;
        headView.setLayoutParams(headParams);
        ViewGroup.LayoutParams layoutParams = appBar.getLayoutParams();
        layoutParams.height = appBarHeight + failTipHeight;
        if (!BTViewUtils.isViewVisible(tabLayout)) layoutParams.height -= tabLayoutHeight;
        appBar.setLayoutParams(layoutParams);
        springBehavior.manualSetHeaderHeight(layoutParams.height);
    }

    /**
     * Hides the fail tip; same bases as showFailTip without failTipHeight, so 300 - 48 =
     * 252 in the same example.
     */
    private void hideFailTip() {
        BTViewUtils.setViewGone(failTipView);
        ViewGroup.MarginLayoutParams coverParams = (ViewGroup.MarginLayoutParams) coverImage.getLayoutParams();
        coverParams.bottomMargin = coverMarginBottom;
        if (!BTViewUtils.isViewVisible(tabLayout)) coverParams.bottomMargin -= tabLayoutHeight;
        coverImage.setLayoutParams(coverParams);
        ViewGroup.MarginLayoutParams headParams = (ViewGroup.MarginLayoutParams) headView.getLayoutParams();
        headParams.bottomMargin = infoMarginBottom;
        if (!BTViewUtils.isViewVisible(tabLayout)) headParams.bottomMargin -= tabLayoutHeight;
        headView.setLayoutParams(headParams);
        ViewGroup.LayoutParams layoutParams = appBar.getLayoutParams();
        layoutParams.height = appBarHeight;
        if (!BTViewUtils.isViewVisible(tabLayout)) layoutParams.height -= tabLayoutHeight;
        appBar.setLayoutParams(layoutParams);
        springBehavior.manualSetHeaderHeight(layoutParams.height);
    }

    /**
     * Inflates the personal header. A ViewStub inflates only once, so this runs only on the first
     * successful reply, and headView is then looked up by the inflated layout's id.
     */
    private void initPersonalHead() {
        personalHeadStub.inflate();
        headView = findViewById(R.id.view_my_community_head);
        avatarView = headView.findViewById(R.id.user_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToIM();
            }
        });
        nameText = headView.findViewById(R.id.name_tv);
        View.OnClickListener personInfoListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPersonInfo();
            }
        };
        nameText.setOnClickListener(personInfoListener);
        subtitleText = headView.findViewById(R.id.birth_tv);
        followButton = headView.findViewById(R.id.btn_follow);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With followState 0 a tap logs the event, shows the waiting dialog and sends a
                // follow request. Any other state opens the unfollow confirmation instead.
                boolean isFollow = followState == 0;
                if (isFollow) {
                    HashMap<String, String> properties = new HashMap<String, String>();
                    properties.put("State", "1");
                    AliAnalytics.logCommunityV3(getPageName(), "Follow", mLogTrackInfo, properties);
                    showBTWaittingDialog();
                    BTEngine.singleton().getCommunityMgr().requestUserFollow(0, mUid, isFollow);
                } else {
                    showUnfollowDialog(mUid);
                }
            }
        });

        statsFlowLayout = headView.findViewById(R.id.flow_own_info_num);
        // Four counter items are inflated from one layout and added to the flow layout in this
        // order: follows, fans, questions, collects. Each keeps its own number and label views.
        View followsItem = LayoutInflater.from(this).inflate(R.layout.item_my_community_head_num, null);
        ViewGroup.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        followCountText = followsItem.findViewById(R.id.num_tv);
        MonitorTextView followLabelText = followsItem.findViewById(R.id.num_text_tv);
        followLabelText.setText(getResources().getString(R.string.str_community_own_topic_follow));
        statsFlowLayout.addView(followsItem, params);

        View fansItem = LayoutInflater.from(this).inflate(R.layout.item_my_community_head_num, null);
        fansCountText = fansItem.findViewById(R.id.num_tv);
        MonitorTextView fansLabelText = fansItem.findViewById(R.id.num_text_tv);
        fansLabelText.setText(getResources().getString(R.string.str_community_own_fans));
        statsFlowLayout.addView(fansItem, params);

        questionView = LayoutInflater.from(this).inflate(R.layout.item_my_community_head_num, null);
        questionCountText = questionView.findViewById(R.id.num_tv);
        questionLabelText = questionView.findViewById(R.id.num_text_tv);
        questionLabelText.setText(getResources().getQuantityString(R.plurals.str_community_own_topic_question, 1));
        statsFlowLayout.addView(questionView, params);

        collectView = LayoutInflater.from(this).inflate(R.layout.item_my_community_head_num, null);
        collectCountText = collectView.findViewById(R.id.num_tv);
        MonitorTextView collectLabelText = collectView.findViewById(R.id.num_text_tv);
        collectLabelText.setText(getResources().getString(R.string.str_community_own_collect_plurals));
        statsFlowLayout.addView(collectView, params);

        // Question and collect counters only appear on the user's own page; showUserHeadInfo also
        // hides them again while their count is 0.
        if (isSelf(mUid)) {
            BTViewUtils.setViewVisible(collectView);
            BTViewUtils.setViewVisible(questionView);
        } else {
            BTViewUtils.setViewGone(collectView);
            BTViewUtils.setViewGone(questionView);
        }


        collectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logCommunityV3(getPageName(), "Click_Collects", mLogTrackInfo, null);
                Intent intent = CommunityTopicListActivity.buildIntent(MyCommunityActivity.this, mUid);
                // The collect list is started for result 146 so onActivityResult can update the
                // collect count when it returns.
                startActivityForResult(intent, 146);
            }
        });
        questionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logCommunityV3(getPageName(), "Click_Questions", mLogTrackInfo, null);
                MyQuestionListActivity.actionStart(MyCommunityActivity.this);
            }
        });
        followsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logCommunityV3(getPageName(), "Click_Follows", mLogTrackInfo, null);
                Intent intent = CommunityUserListActivity.buildIntent(MyCommunityActivity.this, mUid, true);
                // Follows and fans both use code 147; the returned extras tell onActivityResult
                // which counter to update.
                startActivityForResult(intent, 147);
            }
        });
        fansItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logCommunityV3(getPageName(), "Click_Fans", mLogTrackInfo, null);
                Intent intent = CommunityUserListActivity.buildIntent(MyCommunityActivity.this, mUid, false);
                startActivityForResult(intent, 147);
            }
        });
        failTipView = findViewById(R.id.view_my_community_fail_tip);
        failTipView.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCommunityActivity.this, CommunityFailedListActivity.class);
                startActivityForResult(intent, 148);
            }
        }));
    }

    /**
     * Inflates the brand header once, shows the gradient overlay and wires the avatar, name,
     * synopsis, follow and fans views. It then sizes the app bar and cover for the brand layout.
     */
    private void initBrandHeadView() {
        brandHeadStub.inflate();
        gradualView.setVisibility(View.VISIBLE);
        headView = findViewById(R.id.ll_brand_head);

        avatarView = headView.findViewById(R.id.image_user_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToIM();
            }
        });
        nameText = headView.findViewById(R.id.tv_name);
        View.OnClickListener personInfoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPersonInfo();
            }
        };
        nameText.setOnClickListener(personInfoListener);
        subtitleText = headView.findViewById(R.id.tv_synopsis);
        subtitleText.setOnClickListener(personInfoListener);
        followButton = headView.findViewById(R.id.tv_follow);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isFollow = followState == 0;
                if (isFollow) {
                    HashMap<String, String> properties = new HashMap<String, String>();
                    properties.put("State", "1");
                    AliAnalytics.logCommunityV3(getPageName(), "Follow", mLogTrackInfo, properties);
                    showBTWaittingDialog();
                    BTEngine.singleton().getCommunityMgr().requestUserFollow(0, mUid, isFollow);
                } else {
                    showUnfollowDialog(mUid);
                }
            }
        });
        // A brand owner on their own page gets no more button. It is also preset to the loading
        // drawable, so updateTitleBarAlpha, which skips that drawable, leaves it hidden and
        // unchanged.
        if (isBrand && isSelf(mUid)) {
            moreButton.setImageDrawable(loadingDrawable);
            BTViewUtils.setViewGone(moreButton);
        }
        fansCountText = headView.findViewById(R.id.tv_fans_count);
        headView.findViewById(R.id.ll_fans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logCommunityV3(getPageName(), "Click_Fans", mLogTrackInfo, null);
                Intent intent = CommunityUserListActivity.buildIntent(MyCommunityActivity.this, mUid, false);
                startActivityForResult(intent, 147);
            }
        });

        interactionCountText = headView.findViewById(R.id.tv_interaction_count);
        readingCountText = headView.findViewById(R.id.tv_reading_count);
        // A brand owner's own header is 42dp shorter. For example, brandAppBarHeight 360 px at
        // density 3 gives 360 - 126 = 234. This value becomes the new base for the fail tip and
        // tab adjustments.
        if (isSelf(mUid)) {
            appBarHeight = brandAppBarHeight - ScreenUtils.dp2px(getApplication(), 42);
        } else {
            appBarHeight = brandAppBarHeight;
        }
        ViewGroup.LayoutParams layoutParams = appBar.getLayoutParams();
        layoutParams.height = appBarHeight;
        appBar.setLayoutParams(layoutParams);
        springBehavior.manualSetHeaderHeight(layoutParams.height);
        ViewGroup.MarginLayoutParams coverParams = (ViewGroup.MarginLayoutParams) coverImage.getLayoutParams();
        // The cover stops 84dp above the bottom of the brand header; loadBrandCover sizes the
        // brand background to the same height.
        coverParams.bottomMargin = ScreenUtils.dp2px(getApplication(), 84);
        coverMarginBottom = ScreenUtils.dp2px(getApplication(), 84);
        coverImage.setLayoutParams(coverParams);
    }

    /**
     * Fills the personal header from the user the community manager has cached for mUid, not from
     * the reply itself. With no cached user the empty view shows and nothing else is drawn.
     */
    private void showUserHeadInfo() {
        // A null user here leaves every header field as it was and only switches the empty view
        // on.
        User user = BTEngine.singleton().getCommunityMgr().getUserInCache(mUid);
        if (user == null) {
            setEmptyVisible(true, false, null);
            return;
        } else {
            setEmptyVisible(false, false, null);
        }

        gender = user.getGender();
        if (isSelf(mUid)) {
            BTViewUtils.setViewGone(followButton);
        } else {
            BTViewUtils.setViewVisible(followButton);
        }
        // followState keeps its previous value when the relation is missing, and the button is
        // styled for that state. State 0 gets white text and 22dp side padding; 1 and 2 get the
        // followed style with no padding.
        if (user.getRelation() != null) {
            followState = user.getRelation();
        }
        if (followState == 0) {
            followButton.setText(R.string.str_community_follow);
            followButton.setTextColor(Color.WHITE);
            int padding = ScreenUtils.dp2px(this, 22);
            followButton.setPadding(padding, 0, padding, 0);
            followButton.setBackgroundResource(R.drawable.bg_community_own_follow);
        } else if (followState == 1) {
            followButton.setText(R.string.str_community_followed);
            followButton.setTextColor(getResources().getColor(R.color.G6));
            followButton.setPadding(0, 0, 0, 0);
            followButton.setBackgroundResource(R.drawable.bg_community_head_user_followed);
        } else if (followState == 2) {
            followButton.setText(R.string.str_community_floow_each);
            followButton.setTextColor(getResources().getColor(R.color.G6));
            followButton.setPadding(0, 0, 0, 0);
            followButton.setBackgroundResource(R.drawable.bg_community_head_user_followed);
        }
        if (user.getRelation() != null) {
            followState = user.getRelation();
        }
        // Each missing counter becomes 0 instead of keeping an old value, so a reply without
        // counts clears them.
        if (user.getFollowNum() != null) {
            followCount = user.getFollowNum();
        } else {
            followCount = 0;
        }
        followCountText.setText(CommunityUtils.getCommunityFormatNum(this, followCount));
        if (user.getFansNum() != null) {
            fansCount = user.getFansNum();
        } else {
            fansCount = 0;
        }
        fansCountText.setText(CommunityUtils.getCommunityFormatNum(this, fansCount));
        if (user.getPostNum() != null) {
            postCount = user.getPostNum();
        } else {
            postCount = 0;
        }
        if (user.getQuestionNum() != null) {
            questionCount = user.getQuestionNum();
        } else {
            questionCount = 0;
        }
        // The question count is shown only on the user's own page and only when it is above 0; the
        // plural form of the label follows the count.
        if (isSelf(mUid) && questionCount > 0) {
            BTViewUtils.setViewVisible(questionView);
            questionCountText.setText(CommunityUtils.getCommunityFormatNum(this, questionCount));
            questionLabelText.setText(getResources().getQuantityString(R.plurals.str_community_own_topic_question, CommonUI.checkPlurals(questionCount)));
        } else {
            BTViewUtils.setViewGone(questionView);
        }

        if (user.getCollectNum() != null) {
            collectCount = user.getCollectNum();
        } else {
            collectCount = 0;
        }
        if (isSelf(mUid) && collectCount > 0) {
            BTViewUtils.setViewVisible(collectView);
            collectCountText.setText(CommunityUtils.getCommunityFormatNum(this, collectCount));
        } else {
            BTViewUtils.setViewGone(collectView);
        }
        if (!TextUtils.isEmpty(user.getDisplayName())) {
            nameText.setBTTextSmall(user.getDisplayName());
        } else {
            nameText.setText("");
        }
        // The gender icon sits to the right of the name; when neither gender check matches, the
        // icon is removed.
        if (Utils.isMan(user.getGender())) {
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_community_gender_m), null);
        } else if (Utils.isFemale(user.getGender())) {
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_community_gender_f), null);
        } else {
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        long level = -1;
        if (user.getLevel() != null) {
            level = user.getLevel();
        }
        String levelName = user.getLevelName();

        // A level of exactly 201 shows levelName with the ic_community_brand icon, and any other
        // positive level shows it with ic_community_renzheng. A missing level becomes -1, and with
        // 0 or below the subtitle shows the baby's age, a space and the location instead.
        if (level == 201L) {
            if (!TextUtils.isEmpty(levelName)) {
                subtitleText.setText(levelName);
            } else {
                subtitleText.setText("");
            }
            subtitleText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_community_brand), null, null, null);
        } else if (level > 0) {
            if (!TextUtils.isEmpty(levelName)) {
                subtitleText.setText(levelName);
            } else {
                subtitleText.setText("");
            }
            subtitleText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_community_renzheng), null, null, null);
        } else {
            subtitleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            Date birthday = null;
            if (user.getBabyBirth() != null) {
                birthday = user.getBabyBirth();
            }
            int babyType = 0;
            if (user.getBabyType() != null) {
                babyType = user.getBabyType();
            }
            String location = "";
            if (user.getLocation() != null) {
                location = user.getLocation();
            }
            // The age text comes from the birth date and baby type, which default to null and 0.
            // The location string defaults to empty before translation.
            String result = Utils.getBabyAge(this, birthday, babyType) + getResources().getString(R.string.str_space_help) + BTLocationUtils.transLocation(location, this);
            if (!TextUtils.isEmpty(result)) {
                subtitleText.setText(result);
            } else {
                subtitleText.setText("");
            }
        }
        // For operator accounts the uid is put before the subtitle with no separator. For example,
        // uid 1001 with subtitle "3y" becomes "uid : 10013y".
        if (Utils.isOperator()) {
            String subTitle = subtitleText.getText().toString();
            subtitleText.setText("uid : " + mUid + subTitle);
        }
        // Posted to the flow layout's queue so the measure in resizeHeadToStats uses the width
        // from a layout pass rather than that of a view just inflated.
        statsFlowLayout.post(new Runnable() {
            @Override
            public void run() {
                resizeHeadToStats();
            }
        });
        updateTitleText(user);
        loadHeadAvatar(user.getAvatar());
    }

    /**
     * Resizes the personal header to fit the counter rows. In brand mode statsFlowLayout stays
     * null, so the method returns at once and the brand sizes from initBrandHeadView remain.
     */
    private void resizeHeadToStats() {
        if (statsFlowLayout == null) return;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(statsFlowLayout.getWidth(), View.MeasureSpec.AT_MOST);
        // Height is capped at 65536 with AT_MOST, so the flow layout reports its full wrapped
        // height, whether it has one or several rows.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(65536, View.MeasureSpec.AT_MOST);
        statsFlowLayout.measure(widthSpec, heightSpec);
        int height = statsFlowLayout.getMeasuredHeight();
        ViewGroup.MarginLayoutParams coverParams = (ViewGroup.MarginLayoutParams) coverImage.getLayoutParams();
        coverParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.own_my_community_cover_bottom_margin_base) + height;
        coverImage.setLayoutParams(coverParams);
        ViewGroup.MarginLayoutParams headParams = (ViewGroup.MarginLayoutParams) headView.getLayoutParams();
        headParams.height = getResources().getDimensionPixelOffset(R.dimen.own_my_community_info_height_base) + height;
        headView.setLayoutParams(headParams);
        ViewGroup.LayoutParams layoutParams = appBar.getLayoutParams();
        // All three sizes are dimen bases plus the measured height. For example, an app bar base
        // of 400 px with 120 px of counters gives 520. These are absolute values, so they replace
        // whatever layoutWithoutTabs, showFailTip or hideFailTip set last.
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.own_my_community_appbar_height_base) + height;
        appBar.setLayoutParams(layoutParams);
        springBehavior.manualSetHeaderHeight(layoutParams.height);
    }

    /**
     * Fills the brand header from the reply's BrandUser and its embedded User. A null BrandUser
     * shows the empty view and returns without drawing anything.
     */
    private void showBrandHeadInfo() {
        if (brandUser == null) {
            setEmptyVisible(true, false, null);
            return;
        } else {
            setEmptyVisible(false, false, null);
        }
        User user = brandUser.getUser();
        if (isSelf(mUid)) {
            BTViewUtils.setViewGone(followButton);
        } else {
            BTViewUtils.setViewVisible(followButton);
        }
        // As on the personal header, the relation only replaces followState when present. All
        // three states keep white text here, and states 1 and 2 share the brand followed
        // background.
        if (user.getRelation() != null) {
            followState = user.getRelation();
        }
        if (followState == 0) {
            followButton.setText(R.string.str_community_follow);
            followButton.setTextColor(Color.WHITE);
            followButton.setBackgroundResource(R.drawable.bg_community_own_follow);
        } else if (followState == 1) {
            followButton.setText(R.string.str_community_followed);
            followButton.setTextColor(Color.WHITE);
            followButton.setBackgroundResource(R.drawable.bg_community_head_user_followed_brand);
        } else if (followState == 2) {
            followButton.setText(R.string.str_community_floow_each);
            followButton.setTextColor(Color.WHITE);
            followButton.setBackgroundResource(R.drawable.bg_community_head_user_followed_brand);
        }
        if (user.getRelation() != null) {
            followState = user.getRelation();
        }

        if (user.getFansNum() != null) {
            fansCount = user.getFansNum();
        } else {
            fansCount = 0;
        }
        int interactionNum = 0;
        if (brandUser.getInteractionNum() != null) {
            interactionNum = brandUser.getInteractionNum();
        }
        int readingCount = 0;
        if (brandUser.getReadNum() != null) {
            readingCount = brandUser.getReadNum();
        }
        fansCountText.setText(CommunityUtils.getCommunityFormatNum(this, fansCount));
        interactionCountText.setText(CommunityUtils.getCommunityFormatNum(this, interactionNum));
        readingCountText.setText(CommunityUtils.getCommunityFormatNum(this, readingCount));
        if (user.getPostNum() != null) {
            postCount = user.getPostNum();
        } else {
            postCount = 0;
        }
        if (!TextUtils.isEmpty(user.getDisplayName())) {
            nameText.setBTTextSmall(user.getDisplayName());
        } else {
            nameText.setText("");
        }
        // The synopsis line shows the brand's introduction as it is; missing counters elsewhere in
        // this method default to 0.
        subtitleText.setText(brandUser.getIntroduction());
        updateTitleText(user);
        loadHeadAvatar(user.getAvatar());
        // The brand background becomes the cover; personal pages use a blurred avatar instead, set
        // from avatarTarget.
        loadBrandCover(brandUser.getBackground());
    }

    /**
     * Your own page is titled with the fixed "me" string. For another member the display name is
     * used, and an empty name leaves the previous title in place.
     */
    private void updateTitleText(User user) {
        if (isSelf(mUid)) {
            titleText.setText(R.string.str_community_me);
        } else {
            if (user != null && !TextUtils.isEmpty(user.getDisplayName())) {
                titleText.setText(user.getDisplayName());
            }
        }
    }

    /**
     * Maps a scroll value to the title bar's opacity: 20 is subtracted and the result clamped to
     * 0..255. For example, 191 becomes 171, and 10 becomes 0.
     */
    private void updateTitleBarAlpha(int dy) {
        dy = dy - 20;
        if (dy > 255) {
            dy = 255;
        } else if (dy < 0) {
            dy = 0;
        }
        // An unchanged alpha returns early, so onScroll, which fires on every scroll step, only
        // redraws when the value changes.
        if (titleAlpha == dy) return;
        titleAlpha = dy;
        if (titleLayout != null) {
            // The background is mutated before its alpha changes, so other views that share this
            // drawable keep their own alpha.
            if (titleLayout.getBackground() != null)
                titleLayout.getBackground().mutate().setAlpha(dy);

            if (backButton != null) {
                if (dy > 127) {
                    BTViewUtils.setViewVisible(titleBarLine);
                    // Above 127 the black back icon fades in at twice the distance past 127. For
                    // example, 171 gives 88; anything above 240 jumps to 255, so 250 (246) draws
                    // fully opaque.
                    int backAlpha = (dy - 127) * 2;
                    if (backAlpha > 240) backAlpha = 255;
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_titlebarv1_back_b_small);
                    if (drawable != null) {
                        drawable.mutate().setAlpha(backAlpha);
                    }
                    backButton.setImageDrawable(drawable);
                } else {
                    BTViewUtils.setViewGone(titleBarLine);
                    // At 127 or below the white back icon fades out at 255 - 2 * alpha. For
                    // example, 120 gives 15, and 125 gives 5, which is under 10 and so becomes 0.
                    int backAlpha = 255 - dy * 2;
                    if (backAlpha < 10) backAlpha = 0;
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_titlebarv1_back_w_small);
                    if (drawable != null) {
                        drawable.mutate().setAlpha(backAlpha);
                    }
                    backButton.setImageDrawable(drawable);
                }
            }

            // The title text uses the same alpha as the bar, so it appears as the bar turns
            // opaque.
            titleText.setTextColor(Color.argb(dy, 50, 50, 50));

            // While the button shows the loading drawable, during a pull or refresh, its icon is
            // not swapped. The white icon fades out below 127 and the black one fades in from 127
            // up.
            if (moreButton.getDrawable() != loadingDrawable) {
                if (titleAlpha < 127) {
                    moreWhiteDrawable.mutate().setAlpha(255 - dy);
                    if (moreButton.getDrawable() != moreWhiteDrawable)
                        moreButton.setImageDrawable(moreWhiteDrawable);
                } else {
                    moreBlackDrawable.mutate().setAlpha(dy);
                    if (moreButton.getDrawable() != moreBlackDrawable)
                        moreButton.setImageDrawable(moreBlackDrawable);
                }
            }
        }
    }

    /**
     * The rotation is created once and reused for every refresh; it spins about the button's
     * centre.
     */
    private void startRefreshAnimation() {
        if (moreButton != null) {
            if (refreshAnimation == null) {
                refreshAnimation = new RotateAnimation(0f, 360f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            }
            moreButton.setImageDrawable(loadingDrawable);
            refreshAnimation.setDuration(500);
            refreshAnimation.setInterpolator(new LinearInterpolator());
            // -1 is Animation.INFINITE: the icon makes a full turn every 500 ms until
            // stopRefreshAnimation cancels it.
            refreshAnimation.setRepeatCount(-1);
            refreshAnimation.setRepeatMode(Animation.RESTART);
            moreButton.startAnimation(refreshAnimation);
            // The button cannot be clicked during a refresh, so the more dialog cannot open over
            // the spinner.
            moreButton.setClickable(false);
        }
    }

    /**
     * Called from the home-info reply handler on success and failure. It cancels the spin, resets
     * rotation and clickability, and restores the more icon for the current title alpha. On a
     * brand owner's own page it hides the button again.
     */
    public void stopRefreshAnimation() {
        if (refreshAnimation != null) {
            refreshAnimation.cancel();
        }
        if (moreButton != null) {
            moreButton.clearAnimation();
            moreButton.setClickable(true);
            moreButton.setRotation(0);
            if (titleAlpha < 127) {
                moreWhiteDrawable.mutate().setAlpha(255 - titleAlpha);
                if (moreButton.getDrawable() != moreWhiteDrawable)
                    moreButton.setImageDrawable(moreWhiteDrawable);
            } else {
                moreBlackDrawable.mutate().setAlpha(titleAlpha);

                if (moreButton.getDrawable() != moreBlackDrawable)
                    moreButton.setImageDrawable(moreBlackDrawable);
            }
            if (isBrand && isSelf(mUid)) {
                BTViewUtils.setViewGone(moreButton);
            }
        }
    }

    /**
     * Runs on an avatar tap. If the overlay exists and the cached member has an avatar, the cached
     * header copy shows in the large view at once, the overlay slides in, and a 640 px copy starts
     * downloading to replace it.
     */
    private void shareToIM() {
        String avatar = null;
        User user = BTEngine.singleton().getCommunityMgr().getUserInCache(mUid);
        if (user != null) {
            avatar = user.getAvatar();
        }
        if (largeAvatarLayout != null && !TextUtils.isEmpty(avatar)) {
            shareToQQByScene(avatarFilePath);
            largeAvatarLayout.setVisibility(View.VISIBLE);
            largeAvatarLayout.startAnimation(avatarInAnimation);
            needsShareImageDownload(avatar);
        }
    }

    /**
     * Loads the header avatar at the avatar dimensions as a square. A string containing "http" is
     * treated as a URL with a cache file named by buildShareImagePath; anything else goes in as
     * gsonData. An empty string does nothing.
     */
    private void loadHeadAvatar(String avatar) {
        if (TextUtils.isEmpty(avatar)) return;
        FileItem avatarItem = new FileItem(0, 0, null);
        if (avatar.contains("http")) {
            avatarItem.url = avatar;
            avatarItem.cachedFile = buildShareImagePath(avatar);
        } else {
            avatarItem.gsonData = avatar;
            avatarFilePath = null;
        }
        avatarItem.displayHeight = avatarHeight;
        avatarItem.displayWidth = avatarWidth;
        avatarItem.isSquare = true;
        // The state is set to 1 before loading, so the target's callback passes its state check.
        avatarLoadState = 1;
        BTImageLoader.loadImage(getApplication(), avatarItem, avatarTarget);
        // Taken from the item after the load call, so for a URL the later overlay can open the
        // cache file derived from the same URL and uid.
        avatarFilePath = avatarItem.cachedFile;
    }

    /**
     * Blurs the avatar bitmap with a 10 by 10 box filter into the cover. An OutOfMemoryException
     * propagates to avatarTarget, which then shows the default cover.
     */
    private void loadBlurredCover(Bitmap srcBitmap) throws OutOfMemoryException {
        Bitmap blurredBitmap;
        blurredBitmap = BTBitmapUtils.boxBlurFilter(srcBitmap, 10f, 10f);
        coverImage.setImageBitmap(blurredBitmap);
    }

    /**
     * Loads a brand background into the cover, as a URL or as gsonData like the avatar; an empty
     * value keeps the current cover. The height is brandAppBarHeight less 84dp, matching the cover
     * margin set in initBrandHeadView.
     */
    private void loadBrandCover(String background) {
        if (TextUtils.isEmpty(background)) return;
        FileItem coverItem = new FileItem(0, 0, "avatar");
        if (background.contains("http")) {
            coverItem.url = background;
        } else {
            coverItem.gsonData = background;
        }
        coverItem.displayHeight = brandAppBarHeight - ScreenUtils.dp2px(this, 84);
        // The width is the cover's current width, so a cover not yet laid out reports 0 here.
        coverItem.displayWidth = coverImage.getWidth();
        coverItem.fitType = 2;
        BTImageLoader.loadImage(getApplication(), coverItem, new SimpleITarget<Bitmap>() {
            @Override
            public void loadResult(Bitmap result, int index) {
                setCoverBitmap(result, index);
            }

            private void setCoverBitmap(Bitmap bmp, int index) {
                coverImage.setImageBitmap(bmp);
            }
        });
    }

    /**
     * Requests a 640 by 640 square copy of the avatar for the full-size overlay. Setting
     * avatarLoadState back to 1 lets coverTarget's callback act on it.
     */
    private void needsShareImageDownload(String avatar) {
        if (TextUtils.isEmpty(avatar)) return;
        FileItem photo = new FileItem(0, 0, null);
        if (avatar.contains("http")) {
            photo.url = avatar;
            photo.cachedFile = buildShareImagePath(avatar);
        } else {
            photo.gsonData = avatar;
            coverFilePath = null;
        }
        photo.displayHeight = 640;
        photo.displayWidth = 640;
        photo.isSquare = true;
        avatarLoadState = 1;
        BTImageLoader.loadImage(getApplication(), photo, coverTarget);
        coverFilePath = photo.cachedFile;
    }

    /**
     * Builds a cache path from the MD5 of the image URL followed by the uid. For example, URL U
     * and uid 1001 hash the text U1001, and the result is "<digest>.jpg" in the cache folder. The
     * folder is created first if it is missing.
     */
    private String buildShareImagePath(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            File pathFile = new File(Config.getPregnentCachePath());
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
            String fileName = null;
            try {
                fileName = new MD5Digest().md5crypt(imageUrl + mUid);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            String localPath;
            // If no digest is available, the file falls back to "<uid>.jpg", so every image of
            // this member shares one file.
            if (TextUtils.isEmpty(fileName)) {
                localPath = Config.getPregnentCachePath() + File.separator + mUid + ".jpg";
            } else {
                localPath = Config.getPregnentCachePath() + File.separator + fileName + ".jpg";
            }
            return localPath;
        }
        // An empty input is returned as it is; both callers check for empty before calling.
        return imageUrl;
    }

    /**
     * Shows the default male or female avatar in the header, picked by the stored gender;
     * avatarTarget calls it when the avatar load fails.
     */
    private void shareToWechatByScene(String gender) {
        Bitmap bitmap;
        if (Utils.isMan(gender)) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_m1);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_f1);
        }
        if (bitmap != null) avatarView.setImageBitmap(bitmap);
    }

    /**
     * Puts the single local file into the large view and starts it; an empty path leaves the
     * overlay showing what it had.
     */
    private void shareToQQByScene(String avatarFilePath) {
        if (!TextUtils.isEmpty(avatarFilePath)) {
            if (largeView != null) {
                List<String> strings = new ArrayList<>();
                strings.add(avatarFilePath);
                largeView.setLocalFiles(strings);
                largeView.start();
            }
        }
    }

    /**
     * Shows or hides the overlay's download spinner; nothing happens if the spinner view is
     * missing.
     */
    private void setLoadingVisible(boolean show) {
        if (downloadProgress != null) {
            if (show) {
                BTViewUtils.setViewVisible(downloadProgress);
            } else {
                BTViewUtils.setViewGone(downloadProgress);
            }
        }
    }

    /**
     * Wires the full-size avatar overlay: a tap on the overlay or the photo closes it, and a long
     * press offers saving. Both animations share one listener.
     */
    private void shareToCommunity() {
        largeAvatarLayout = findViewById(R.id.fl_avatar_large);
        largeAvatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLargeAvatar();
            }
        });
        largeView = findViewById(R.id.large_view);
        largeView.setListener(new LargeView.Listener() {
            @Override
            public void onLoad(String contentKey) {
            }

            @Override
            public void onProgress(String contentKey, int totalSize, int currentSize) {
            }

            @Override
            public void onClick(int index, boolean data) {
                hideLargeAvatar();
            }

            @Override
            public void onLongClick() {
                showSaveDialog();
            }

            @Override
            public void onPhotoChanged(int index) {
            }

            @Override
            public void onLayoutComplete(boolean photo) {
            }

            @Override
            public void startScroll() {
            }
        });

        downloadProgress = findViewById(R.id.download_progress);

        avatarInAnimation = AnimationUtils.loadAnimation(this, R.anim.community_avatar_left_in);
        avatarOutAnimation = AnimationUtils.loadAnimation(this, R.anim.community_avatar_left_out);
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the exit animation stops the large view, and only after it ends, so the
                // photo stays visible while it slides out.
                if (animation.equals(avatarOutAnimation) && largeView != null) {
                    largeView.stop();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        avatarOutAnimation.setAnimationListener(listener);
        avatarInAnimation.setAnimationListener(listener);
    }


    /**
     * Visibility is set to GONE before the exit animation starts; onBackPressed uses that
     * visibility to decide whether back closes the overlay.
     */
    private void hideLargeAvatar() {
        if (largeAvatarLayout != null) {
            largeAvatarLayout.setVisibility(View.GONE);
            largeAvatarLayout.startAnimation(avatarOutAnimation);
        }
    }

    /**
     * The two labels line up with types 6 and 1; only type 6 saves, using the file the large view
     * is currently showing.
     */
    private void showSaveDialog() {
        String[] items = new String[2];
        items[0] = getResources().getString(R.string.str_save_to_phone);
        items[1] = getResources().getString(R.string.str_cancel);
        BTDialogV2.OnDlgListItemClickListenerV2 listener = new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                if (type == 6 && largeView != null) {
                    savePhoto(largeView.getCurrentFilePath());
                }
            }
        };

        BTDialogV2.showListDialogV2(this, new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_operation))
                .withTypes(6, 1)
                .withValues(items)
                .build(), listener);
    }

    /**
     * Opens the profile editor for this uid with request code 43; onActivityResult then redraws
     * the header from the signed-in user's data.
     */
    private void openPersonInfo() {
        Intent intent = new Intent(this, PersonInfo.class);
        intent.putExtra("uid", mUid);
        intent.putExtra("from_community", true);
        startActivityForResult(intent, 43);
    }

    /**
     * Only the first list entry unfollows, passing the page's track info; any other choice closes
     * the dialog with no action.
     */
    private void showUnfollowDialog(final long uid) {
        BTDialog.showListDialog(this, R.string.str_operation,
                getResources().getStringArray(R.array.community_unfollow_list),
                true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        if (which == 0) {
                            unfollow(uid, 0, mLogTrackInfo);
                        }
                    }
                });
    }

    /**
     * Builds matching label and type arrays for one of three menus. Your own page gets publish
     * topic 17, ask question 18, apply expert 258 and cancel 1. Other members get chat 259, report
     * 7 and cancel when chat is allowed, or only report and cancel otherwise.
     */
    private void showMoreDialog(boolean me) {
        String applyExpertStr = getResources().getString(R.string.str_community_apply_expert);
        String report = getResources().getString(R.string.str_community_report);
        String chat = getResources().getString(R.string.str_community_chat);
        String cancel = getResources().getString(R.string.str_cancel);
        String topic = getResources().getString(R.string.str_community_publish_topic);
        String question = getResources().getString(R.string.str_community_add_question);
        String[] items;
        int[] types;
        if (me) {
            items = new String[4];
            types = new int[4];
            items[0] = topic;
            items[1] = question;
            items[2] = applyExpertStr;
            items[3] = cancel;
            types[0] = 17;
            types[1] = 18;
            types[2] = 258;
            types[3] = 1;
        } else if (canChat) {
            items = new String[3];
            types = new int[3];
            items[0] = chat;
            items[1] = report;
            items[2] = cancel;
            types[0] = 259;
            types[1] = 7;
            types[2] = 1;
        } else {
            items = new String[2];
            types = new int[2];
            items[0] = report;
            items[1] = cancel;
            types[0] = 7;
            types[1] = 1;
        }

        BTDialogV2.OnDlgListItemClickListenerV2 listener = new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                // Dispatches on the chosen type; cancel (1) reaches the default branch and does
                // nothing. Publishing starts for result 202 so the type-0 tab is selected on
                // return.
                switch (type) {
                    case 259:
                        openChat();
                        break;
                    case 7:
                        reportUser();
                        break;
                    case 17: {
                        AliAnalytics.logCommunityV3(getPageName(), "Add_Post", mLogTrackInfo, null);
                        Intent addPostIntent = new Intent(MyCommunityActivity.this, CommunityNewTopicActivity.class);
                        addPostIntent.putExtra("to_own_after_add_post", false);
                        addPostIntent.putExtra("community_from_own", true);
                        startActivityForResult(addPostIntent, 202);
                        break;
                    }
                    case 18: {
                        AliAnalytics.logCommunityV3(getPageName(), "Click_Quiz", mLogTrackInfo, null);
                        Intent intent = IdeaContainerActivity.buildIntentToAddQuestion(MyCommunityActivity.this, null);
                        startActivity(intent);
                        break;
                    }
                    case 258: {
                        Intent intent = new Intent(MyCommunityActivity.this, CommunityApplyExpertActivity.class);
                        startActivity(intent);
                        AliAnalytics.logCommunityV3(getPageName(), "Click_Expert", mLogTrackInfo, null);
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        BTDialogV2.showListDialogV2(this, new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_operation))
                .withTypes(types)
                .withValues(items)
                .build(), listener);
    }

    /**
     * After confirmation a Complain is sent with the viewed uid as target, the signed-in uid as
     * reporter and source 2, and the waiting dialog shows meanwhile.
     */
    private void reportUser() {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_community_sure_to_report_this_user, R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        Complain complain = new Complain();
                        complain.setUid(mUid);
                        complain.setReporter(BTEngine.singleton().getUserMgr().getUID());
                        complain.setSource(2);
                        BTEngine.singleton().getImMgr().submitReport(complain);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Opens a chat with this member, passing the IM screen name as title when known and the
     * contact as JSON. With CLEAR_TOP and SINGLE_TOP an existing chat activity in the task is
     * reused, and this page finishes.
     */
    private void openChat() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("uid", mUid);
        UserData userData = BTEngine.singleton().getUserMgr().getUserDataByUID(mUid);
        if (userData != null) {
            intent.putExtra("im_chat_title", userData.getScreenName());
        }
        intent.putExtra("type", 0);
        intent.putExtra("im_from_contact", true);
        IMUsualContactV1 contactV1 = buildUsualContact();
        if (contactV1 != null) {
            String json = GsonUtil.createGson().toJson(contactV1);
            intent.putExtra("im_usual_contact", json);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The nickname prefers the community display name and falls back to the IM screen name. Avatar
     * and track info are filled only when the member is cached; otherwise the contact carries only
     * the uid.
     */
    private IMUsualContactV1 buildUsualContact() {
        IMUsualContactV1 contactV1 = new IMUsualContactV1();
        contactV1.uid = mUid;
        User communityUser = BTEngine.singleton().getCommunityMgr().getUserInCache(mUid);
        if (communityUser != null) {
            if (!TextUtils.isEmpty(communityUser.getDisplayName())) {
                contactV1.nickname = communityUser.getDisplayName();
            }
            if (TextUtils.isEmpty(contactV1.nickname)) {
                //如果小组没有昵称，则从im获取昵称
                UserData userData = BTEngine.singleton().getUserMgr().getUserDataByUID(mUid);
                if (userData != null && !TextUtils.isEmpty(userData.getScreenName())) {
                    contactV1.nickname = userData.getScreenName();
                }
            }
            contactV1.avatar = communityUser.getAvatar();
            contactV1.logTrackInfo = communityUser.getLogTrackInfo();
        }
        return contactV1;
    }

    /**
     * postCount is filled from the header data and lowered by onUserDelete; nothing in this class
     * draws it.
     */
    public int getPostNum() {
        return postCount;
    }

    public void setPostNum(int postNum) {
        this.postCount = postNum;
    }

    public int getCollectNum() {
        return collectCount;
    }

    public void setCollectNum(int collectNum) {
        this.collectCount = collectNum;
    }

    /**
     * A negative value, such as the -1 default from a missing extra, keeps the current count; the
     * view is still re-shown or hidden and the header re-measured.
     */
    public void updateCollectNum(int num) {
        if (num >= 0) {
            collectCount = num;
        }
        if (collectCount <= 0) {
            BTViewUtils.setViewGone(collectView);
        } else {
            BTViewUtils.setViewVisible(collectView);
        }
        if (collectCountText != null) {
            collectCountText.setText(CommunityUtils.getCommunityFormatNum(this, collectCount));
        }
        resizeHeadToStats();
    }

    /**
     * On your own page any follow change updates the follows counter: relations 1 and 2 add one
     * and anything else subtracts one, floored at 0, so an unfollow at 0 stays 0. On another
     * member's page only changes aimed at that member update their fans.
     */
    @Override
    public void onUserFollow(int relation, long targetLdUid) {
        if (isSelf(mUid)) {
            if (relation == 1 || relation == 2) {
                followCount++;
            } else {
                followCount--;
            }
            if (followCount < 0) {
                followCount = 0;
            }
            if (followCountText != null) {
                followCountText.setText(CommunityUtils.getCommunityFormatNum(this, followCount));
                resizeHeadToStats();
            }
        } else if (targetLdUid == mUid) {
            if (relation == 1 || relation == 2) {
                fansCount++;
            } else {
                fansCount--;
            }
            if (fansCount < 0) {
                fansCount = 0;
            }
            if (fansCountText != null) {
                fansCountText.setText(CommunityUtils.getCommunityFormatNum(this, fansCount));
                resizeHeadToStats();
            }
        }
        if (targetLdUid == mUid) {
            this.followState = relation;
        }
        // The follow button is restyled only when the change concerns the member shown. Brand
        // pages keep their padding, and personal pages get 22dp padding only in state 0.
        if (targetLdUid == mUid) {
            if (followState == 0) {
                if (followButton != null) {
                    followButton.setText(R.string.str_community_follow);
                    followButton.setTextColor(Color.WHITE);
                    if (!isBrand) {
                        int padding = ScreenUtils.dp2px(this, 22);
                        followButton.setPadding(padding, 0, padding, 0);
                    }
                    followButton.setBackgroundResource(R.drawable.bg_community_own_follow);
                }
            } else if (followState == 1) {
                if (followButton != null) {
                    followButton.setText(R.string.str_community_followed);
                    followButton.setTextColor(getResources().getColor(R.color.G6));
                    if (isBrand) {
                        followButton.setBackgroundResource(R.drawable.bg_community_head_user_followed_brand);
                    } else {
                        followButton.setPadding(0, 0, 0, 0);
                        followButton.setBackgroundResource(R.drawable.bg_community_head_user_followed);
                    }
                }
            } else if (followState == 2) {
                if (followButton != null) {
                    followButton.setText(R.string.str_community_floow_each);
                    followButton.setTextColor(getResources().getColor(R.color.G6));
                    if (isBrand) {
                        followButton.setBackgroundResource(R.drawable.bg_community_head_user_followed_brand);
                    } else {
                        followButton.setPadding(0, 0, 0, 0);
                        followButton.setBackgroundResource(R.drawable.bg_community_head_user_followed);
                    }
                }
            }
        }
    }

    /**
     * Only your own page tracks collects: each collect adds one and each removal subtracts one,
     * floored at 0. The item hides at 0 and the header is re-measured.
     */
    @Override
    public void onUserCollect(boolean isCollect) {
        if (isSelf(mUid)) {
            if (isCollect) {
                collectCount++;
            } else {
                collectCount--;
            }

            if (collectCount < 0) {
                collectCount = 0;
            }
            if (collectCount <= 0) {
                BTViewUtils.setViewGone(collectView);
            } else {
                BTViewUtils.setViewVisible(collectView);
            }

            if (collectCountText != null) {
                collectCountText.setText(CommunityUtils.getCommunityFormatNum(this, collectCount));
                resizeHeadToStats();
            }
        }
    }

    /**
     * A deletion on your own page lowers postCount, never below 0.
     */
    @Override
    public void onUserDelete() {
        if (isSelf(mUid)) {
            postCount--;
            if (postCount < 0) {
                postCount = 0;
            }
        }
    }

    /**
     * A negative argument, such as -1 from a missing extra, keeps the stored count but still
     * redraws it and re-measures the header.
     */
    private void updateFollowCount(int followCount) {
        if (followCount >= 0) {
            this.followCount = followCount;
        }

        if (followCountText != null) {
            followCountText.setText(CommunityUtils.getCommunityFormatNum(this, this.followCount));
            resizeHeadToStats();
        }
    }

    private void updateFansCount(int fansCount) {
        if (fansCount >= 0) {
            this.fansCount = fansCount;
        }

        if (fansCountText != null) {
            fansCountText.setText(CommunityUtils.getCommunityFormatNum(this, this.fansCount));
            resizeHeadToStats();
        }
    }

    /**
     * Starts a home-info reload for the given category and type. It returns false, and starts
     * nothing, while a refresh is running or any request is pending. The reply handler clears both
     * flags.
     */
    public boolean refresh(long cid, int type) {
        if (refreshing || homeInfoRequestId != 0) return false;
        refreshing = true;
        homeInfoRequestId = BTEngine.singleton().getCommunityMgr().requestCommunityBrandUserHomeInfo(mUid, cid, type);
        return true;
    }

    public boolean isNeedShowRemindDialog() {
        return needShowRemindDialog;
    }

    public void setNeedShowRemindDialog(boolean needShowRemindDialog) {
        this.needShowRemindDialog = needShowRemindDialog;
    }

    /**
     * Opens the signed-in user's own page with type -1, category 0 and no remind dialog.
     */
    public static void open(Context context) {
        context.startActivity(buildIntent(context, BTEngine.singleton().getUserMgr().getUID()));
    }


    public static Intent buildIntent(Context context, long uid) {
        return buildIntent(context, uid, -1, false);
    }

    public static Intent buildIntent(Context context, long uid, boolean showRemindDialog) {
        return buildIntent(context, uid, -1, showRemindDialog);
    }

    /**
     * This overload passes category 0; the five-argument form writes the extras that onCreate
     * reads back.
     */
    public static Intent buildIntent(Context context, long uid, int type, boolean showRemindDialog) {
        return buildIntent(context, uid, 0, type, showRemindDialog);
    }

    public static Intent buildIntent(Context context, long uid, long cid, int type, boolean showRemindDialog) {
        Intent intent = new Intent(context, MyCommunityActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("type", type);
        intent.putExtra("community_category_id", cid);
        intent.putExtra("extra_show_remind_dialog", showRemindDialog);
        return intent;
    }

    /**
     * Sorts posts and idea questions newest first. Posts compare by createTime and questions by
     * their answer's mCreateTime; a post created before an answer sorts after it. Missing dates or
     * answers, and any other item type, compare as equal, so Collections.sort, being stable, keeps
     * their input order.
     */
    public static void sortCommunityPostAndIdea(List<BaseItem> items) {
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                BaseItem item1 = (BaseItem) o1;
                BaseItem item2 = (BaseItem) o2;
                if (item1 instanceof CommunityPostItem) {
                    CommunityPostItem postItem = (CommunityPostItem) item1;
                    Date postItemCreateTime = postItem.createTime;
                    if (item2 instanceof CommunityPostItem) {
                        Date createTime = ((CommunityPostItem) item2).createTime;
                        if (postItemCreateTime != null && createTime != null) {
                            return createTime.compareTo(postItemCreateTime);
                        }
                        return 0;
                    } else if (item2 instanceof IdeaQuestionItem) {
                        IdeaQuestionItem ideaItem = (IdeaQuestionItem) item2;
                        if (ideaItem.answerItem == null) return 0;
                        Date ideaAnswerCreateTime = ideaItem.answerItem.mCreateTime;
                        if (postItemCreateTime != null && ideaAnswerCreateTime != null) {
                            return ideaAnswerCreateTime.compareTo(postItemCreateTime);
                        }
                        return 0;
                    }
                } else if (item1 instanceof IdeaQuestionItem) {
                    IdeaQuestionItem ideaItem1 = (IdeaQuestionItem) item1;
                    if (ideaItem1.answerItem == null) return 0;
                    Date ideaAnswerCreateTime = ideaItem1.answerItem.mCreateTime;
                    if (item2 instanceof CommunityPostItem) {
                        Date postItemCreateTime = ((CommunityPostItem) item2).createTime;
                        if (ideaAnswerCreateTime != null && postItemCreateTime != null) {
                            return postItemCreateTime.compareTo(ideaAnswerCreateTime);
                        }
                        return 0;
                    } else if (item2 instanceof IdeaQuestionItem) {
                        IdeaQuestionItem questionItem2 = (IdeaQuestionItem) item2;
                        if (questionItem2.answerItem == null) return 0;
                        Date questionCreateTim2 = questionItem2.answerItem.mCreateTime;
                        if (ideaAnswerCreateTime != null && questionCreateTim2 != null) {
                            return questionCreateTim2.compareTo(ideaAnswerCreateTime);
                        }
                        return 0;
                    }
                }
                // Pairs not matched above, such as an item of another BaseItem type, compare as
                // equal.
                return 0;
            }
        });
    }

    /**
     * Every analytics call in this class logs under this page name.
     */
    @Override
    public String getPageName() {
        return "Community_User_Info";
    }

    /**
     * Handles the 640 px overlay download. Success and error take the same path: if coverFilePath
     * is set, that file goes into the large view and the state becomes 2; otherwise it becomes 3.
     * In both cases the download spinner hides.
     */
    private ITarget<Bitmap> coverTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int index) {
            onCoverBitmapLoaded(result, index);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int index) {
        }

        @Override
        public void loadError(Drawable errorHolder, int index) {
            // A callback that arrives when the state is no longer 1 has already been handled by
            // either target and is ignored.
            if (avatarLoadState != 1) return;
            if (!TextUtils.isEmpty(coverFilePath)) {
                shareToQQByScene(coverFilePath);
                avatarLoadState = 2;
            } else {
                avatarLoadState = 3;
            }
            setLoadingVisible(false);
        }

        public void onCoverBitmapLoaded(Bitmap result, int index) {
            if (avatarLoadState != 1) return;
            if (!TextUtils.isEmpty(coverFilePath)) {
                shareToQQByScene(coverFilePath);
                avatarLoadState = 2;
            } else {
                avatarLoadState = 3;
            }
            setLoadingVisible(false);
        }
    };

    /**
     * Handles the header avatar. On success the bitmap is cropped to a circle and, on personal
     * pages, also blurred into the cover; an error shows the default gender avatar.
     */
    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int index) {
            onAvatarBitmapLoaded(result, index);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int index) {
        }

        @Override
        public void loadError(Drawable errorHolder, int index) {
            if (avatarLoadState != 1) return;
            // Failure shows the default avatar for the stored gender and marks the state 3, so any
            // later callback for this load is ignored.
            shareToWechatByScene(gender);
            avatarLoadState = 3;
        }

        public void onAvatarBitmapLoaded(Bitmap result, int index) {
            if (avatarLoadState != 1) return;
            try {
                avatarView.setImageBitmap(BTBitmapUtils.getCircleBitmap(result, 0));
                avatarLoadState = 2;
                // Brand pages keep their own background cover, so only personal pages get the
                // blurred avatar behind the header.
                if (!isBrand) loadBlurredCover(result);
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
                avatarLoadState = 3;
                coverImage.setImageResource(R.drawable.bg_community_own_head);
            }
        }
    };

}
