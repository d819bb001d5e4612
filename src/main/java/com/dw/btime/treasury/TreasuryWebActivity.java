/*
 * Shows one library item (an article, recipe, food, recipe material or nutrient plan) in a
 * WebView, chosen by mType and mItemId. onCreate sends a detail request and stores its id in
 * pendingRequestId. The message receivers act only on the response whose id matches. On success a
 * bind method copies the item's URL, share fields, favorite flag and comment count into inherited
 * fields, then the page is loaded. On the first successful bind the bottom bar and share bar are
 * also built. Favorite toggles and comment add/delete broadcasts keep the bar's icon and count in
 * step, and pendingFavoriteRequestId blocks overlapping favorite requests.
 */
package com.dw.btime.treasury;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTWebFileChooser;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.ShareWebViewFontBar;
import com.dw.btime.TitleBar;
import com.dw.btime.WebContentBaseActivity;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.library.LibArticle;
import com.dw.btime.dto.library.LibArticleRes;
import com.bravero.webser.library.api.LibFood;
import com.bravero.webser.library.api.LibFoodRes;
import com.dw.btime.dto.library.LibRecipe;
import com.dw.btime.dto.library.LibRecipeMaterial;
import com.bravero.webser.library.api.LibRecipeMaterialRes;
import com.dw.btime.dto.library.LibRecipeNutrientPlan;
import com.bravero.webser.library.api.LibRecipeNutrientPlanRes;
import com.dw.btime.dto.library.LibRecipeRes;
import com.dw.btime.dto.library.LibraryComment;
import com.bravero.webser.library.api.LibraryCommentRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitNewsMgr;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.QbbShareBar;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.WebViewEx;
import com.dw.btime.view.WebViewProgressBar;

import java.util.HashMap;

/**
 * The page, share and font behaviour comes from WebContentBaseActivity. This subclass adds
 * fetching the item, the bottom tool bar and the favorite and comment state.
 */
public class TreasuryWebActivity extends WebContentBaseActivity {
    /**
     * Created by initShareBar on the first successful bind and null before that, which is why the
     * share tool checks it.
     */
    private QbbShareBar shareBar;
    private View loadingView;
    /**
     * Inflated from actionBarStub on the first successful bind. It stays null until then, so the
     * font and share bar entry points check it before use.
     */
    private View bottomBar;
    private View rootView;
    private View favoritePrompt;
    private TextView favoriteStateText;
    private ImageView popupBackground;
    /**
     * Null until the bottom bar is inflated, so earlier updateCommentCount calls change nothing on
     * screen.
     */
    private TextView commentCountText;
    /**
     * Zero means no favorite request is in flight. Any other value is the id that the like and
     * unlike receivers wait for.
     */
    private int pendingFavoriteRequestId = 0;
    private ImageView favFlagIcon;
    private ViewStub actionBarStub;
    /**
     * Hidden until the bottom bar is inflated, then made visible alongside it.
     */
    private Space spaceView;

    /**
     * Set only by bindArticle, as the opposite of the article's news flag. Together with
     * mIsLitNews it picks the bottom bar layout, the favorite icons and how the comment count is
     * shown.
     */
    private boolean isLibContent = false;
    /**
     * Guards the one-time setup in the bind methods. A ViewStub can be inflated only once, so a
     * retry or a second response must not reach inflateBottomBar again.
     */
    private boolean firstLoad = true;
    /**
     * Id of the latest detail request, starting at -1. onCreate and the empty view retry overwrite
     * it, so a response to an older request no longer matches and is ignored.
     */
    private int pendingRequestId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched up front only for the read count updates further down.
        TreasuryMgr mgr = BTEngine.singleton().getTreasuryMgr();
        // The layout must be set before initViews, because that method looks up every
        // view and builds the WebView.
        setContentView(R.layout.activity_treasury_web);
        initViews();
        // Starts in state 1 before any request is sent. Each matching detail response switches to
        // state 0.
        setState(1, false, true, BTUrl.isSupportPullRefresh(mPullRefresh));
        setEmptyVisible(false, false);
        // Picks the detail request by type. A type with no branch here, such as 0, sends no
        // request and leaves pendingRequestId at -1.
        if (mType == 1008) {
            pendingRequestId = BTEngine.singleton().getLitNewsMgr().
                    requestNewById(mItemId, mSecret, source);
        } else if (mType == 2) {
            pendingRequestId = BTEngine.singleton().getTreasuryMgr().
                    requestRecipeById(mItemId, mSecret, source);
        } else if (mType == 8) {
            pendingRequestId = BTEngine.singleton().getTreasuryMgr().
                    requestFoodById(mItemId, mSecret, source);
        } else if (mType == 17) {
            pendingRequestId = BTEngine.singleton().getTreasuryMgr()
                    .requestMaterialByMid(mItemId, mSecret, source);
        } else if (mType == 16) {
            pendingRequestId = BTEngine.singleton().getTreasuryMgr()
                    .requestNutritionPlanByPid(mItemId, mSecret, source);
        }
        // Read counts are recorded for types 2, 0, 1008 and 8, with 1008 recorded under type 0.
        // Types 17 and 16 are not counted.
        if (mType == 2) {
            mgr.updateReadNum(mItemId, 2);
        } else if (mType == 0) {
            mgr.updateReadNum(mItemId, 0);
        } else if (mType == 1008) {
            mgr.updateReadNum(mItemId, 0);
        } else if (mType == 8) {
            mgr.updateReadNum(mItemId, 8);
        }
        // The loading view stays up until scheduleHideLoading fires after a load, or until a
        // failure path hides it.
        setLoadingVisible(true);
    }

    @Override
    public void onDestroy() {
        cancelHideLoading();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 87 only adds one to the local count. It does not replace it with a value
                // from the result.
                case 87: {
                    mCommentNum++;
                    updateCommentCount(mCommentNum);
                }
                break;
                // Code 88 is the comment list opened by openCommentList. It returns the
                // full count, which replaces the local one. A missing extra reads as 0. Negative
                // values are ignored.
                case 88: {
                    if (data != null) {
                        int commentNum = data.getIntExtra("treasury_item_comment_num", 0);
                        if (commentNum >= 0) {
                            mCommentNum = commentNum;
                            updateCommentCount(mCommentNum);
                        }
                    }
                }
                break;
                // Request 149 opens the add comment screen only when the result carries fix action
                // 1. A null intent or a missing extra reads as -1 and does nothing.
                case 149: {
                    int fixAction = -1;
                    if (data != null) {
                        fixAction = data.getIntExtra("from_community_fix_action", -1);
                    }
                    if (fixAction == 1) {
                        openAddComment();
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Kept as a single field so that removeCallbacks in cancelHideLoading can match the exact
     * instance passed to postDelayed.
     */
    private Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            setLoadingVisible(false);
        }
    };

    /**
     * Schedules the loading view to hide 800 ms after the page load
     * starts. If loadingView is null, nothing is scheduled.
     */
    private void scheduleHideLoading() {
        if (loadingView != null) {
            loadingView.postDelayed(hideLoadingRunnable, 800);
        }
    }

    /**
     * Cancels the pending hide. onDestroy calls it so the runnable cannot
     * run against a destroyed activity.
     */
    private void cancelHideLoading() {
        if (loadingView != null) {
            loadingView.removeCallbacks(hideLoadingRunnable);
        }
    }

    @Override
    public void showWebViewFontScaleBar() {
        // Before the first successful bind there is no bottom bar, so this entry point does
        // nothing.
        if (bottomBar != null) {
            showWebViewFontScaleBar(bottomBar);
        }
    }

    @Override
    public void showShareWebViewFontScaleBar() {
        // Same guard as above: the bar is only shown once bottomBar exists.
        if (bottomBar != null) {
            showShareWebViewFontScaleBar(bottomBar);
        }
    }


    @Override
    public void onAction(int tag) {
        // For each known share tag the method logs the share analytics event, performs the share
        // and records the destination name. An unknown tag skips all three but still logs
        // Share_Libarticle with only the location.
        HashMap<String, String> map = new HashMap<>();

        switch (tag) {
            case 0:               //微信好友
                logShareEvent(0, mLogTrack);
                share(0);
                map.put("To", "WeChatSession");
                break;
            case 1:                //微信朋友圈
                logShareEvent(1, mLogTrack);
                share(1);
                map.put("To", "WeChatTimeline");
                break;
            case 2:                //QQ
                logShareEvent(2, mLogTrack);
                share(2);
                map.put("To", "qq");
                break;
            case 3:                 //QQ空间
                logShareEvent(3, mLogTrack);
                share(3);
                map.put("To", "qqzone");
                break;
            case 4:                      //微博
                logShareEvent(4, mLogTrack);
                share(4);
                map.put("To", "sina");
                break;
            case 9:
                logShareEvent(9, mLogTrack);
                share(9);
                map.put("To", "Community");
                break;
            case 10:                  //私信
                logShareEvent(10, mLogTrack);
                share(10);
                map.put("To", "IM");
                break;
            default:
                break;
        }
        // Location "up" marks shares started from the font and share bar, while logFlurry records
        // "down" for the bottom share bar.
        map.put("Location", "up");
        Flurry.logEvent("Share_Libarticle", map);
    }

    @Override
    public void showShareWebViewFontScaleBar(View view) {
        // The bar is built once and reused. Later calls only refresh its text size and share items
        // before showing it.
        if (mShareWebViewFontBar == null) {

            initScrollShareDefaultWidth();

            mShareWebViewFontBar = new ShareWebViewFontBar(this, this, mScrollShareDefaultWidth);
            mShareWebViewFontBar.setListener(TreasuryWebActivity.this);
            // Both show and hide callbacks are deliberately empty here.
            mShareWebViewFontBar.setOnShowListener(new ShareWebViewFontBar.OnShareWebViewFontBarShowListener() {
                @Override
                public void onShown() {
                }

                @Override
                public void onHidden() {
                }
            });
        }

        BTEngine engine = BTEngine.singleton();
        Config config = engine.getConfig();
        // When font change applies, the size comes from config. On API 14 and up the stored zoom
        // goes through zoomToSize, and below that the raw scale value is used. Otherwise the
        // current mSize is shown.
        if (needFontChange()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                int fontScale = config.getWebViewZoomSize();
                mShareWebViewFontBar.setTextSize(zoomToSize(fontScale));
            } else {
                int fontScale = config.getWebViewScaleSize();
                mShareWebViewFontBar.setTextSize(fontScale);
            }
        } else {
            mShareWebViewFontBar.setTextSize(mSize);
        }
        // All eight share items are enabled every time the bar opens.
        mShareWebViewFontBar.updateShareItem(
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true);
        mShareWebViewFontBar.showActionBar();
    }

    private void initViews() {
        rootView = findViewById(R.id.root);

        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                back();
            }
        });
        // Double tapping the title scrolls the page back to the top.
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                if (mWebView != null) {
                    mWebView.scrollTo(0, 0);
                }
            }
        });

        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        if (mUpdateBar != null) {
            mUpdateBar.setRefreshListener(this);
        }
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        loadingView = findViewById(R.id.loading);
        // Hidden during setup. onCreate shows it again once the first request has been sent.
        loadingView.setVisibility(View.GONE);

        favoritePrompt = findViewById(R.id.favorite_prompt);
        // Looked up inside the prompt view, not the whole activity.
        favoriteStateText = (TextView) favoritePrompt.findViewById(R.id.tv_favorite_state);
        mWebViewProgressBar = (WebViewProgressBar) findViewById(R.id.webview_progress);
        actionBarStub = (ViewStub) findViewById(R.id.action_bar_view_stub);
        spaceView = (Space) findViewById(R.id.space);
        popupBackground = (ImageView) findViewById(R.id.bg_popup);

        mWebLayout = (FrameLayout) findViewById(R.id.web_layout);
        // The WebView is created in code with the application context rather than the activity.
        // The file chooser is bound to it, it is added to the layout, and only then is it handed
        // to initWebView.
        mWebView = new WebViewEx(getApplicationContext());

        mBTWebFileChooser = new BTWebFileChooser(TreasuryWebActivity.this, mWebView);

        mWebLayout.addView(mWebView);
        initWebView();
    }

    /**
     * Called only from a first-load block, after the news or library flags have been set by the
     * bind, because those flags choose the layout. Without a stub it does nothing.
     */
    private void inflateBottomBar() {
        if (actionBarStub == null) {
            return;
        }

        spaceView.setVisibility(View.VISIBLE);

        if (mIsLitNews || isLibContent) {
            actionBarStub.setLayoutResource(R.layout.layout_litnews_bottom_bar);
        } else {
            actionBarStub.setLayoutResource(R.layout.layout_treasury_bottom_bar);
        }

        // Tool wiring has to follow inflation, because every tool is looked up inside the inflated
        // bar.
        bottomBar = actionBarStub.inflate();
        initBottomBarTools();


    }

    /**
     * Each share id picked in this bar is logged and then shared through the same paths as
     * onAction. The bind methods always pass type 3.
     */
    private void initShareBar(int type) {
        shareBar = new QbbShareBar(TreasuryWebActivity.this, type);
        shareBar.setOnShareBarListener(new QbbShareBar.OnQbbShareBarListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onShare(int id) {
                logShareEvent(id, mLogTrack);
                share(id);
            }

            @Override
            public void onHide() {
            }
        });
    }

    /**
     * Records shares from the bottom share bar with location "down", the counterpart of the "up"
     * logged in onAction.
     */
    @Override
    public void logFlurry(String where) {
        HashMap<String, String> map = new HashMap<>();
        map.put("To", where);
        map.put("Location", "down");
        Flurry.logEvent("Share_Libarticle", map);
    }

    /**
     * The "more" tool, which opens the font and share bar, is added only when font change applies.
     * The saved zoom size is applied in either case.
     */
    private void initMoreToolAndZoom() {
        if (needFontChange()) {
            mTitleBar.setRightTool(9);
            mTitleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
                @Override
                public void onMore(View v) {
                    Flurry.logEvent("Oepn_Libarticle_More");
                    showShareWebViewFontScaleBar(bottomBar);
                }
            });
        }
        BTEngine engine = BTEngine.singleton();
        Config config = engine.getConfig();
        setWebViewZoomSize(config.getWebViewZoomSize());
    }

    private void initBottomBarTools() {
        bottomBar.findViewById(R.id.tool_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Flurry.logEvent("Oepn_Libarticle_Share");

                // Only opens the share bar when it is not already showing, so repeated taps do not
                // show it twice.
                if (shareBar != null && !shareBar.isShareBarShow()) {
                    shareBar.showShareBar();
                }
            }
        });
        favFlagIcon = (ImageView) bottomBar.findViewById(R.id.iv_fav_flag);
        View.OnClickListener mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View V) {
                toggleFavorite();
            }

        };

        // The news and library layout takes favorite taps on the flag icon itself. The other
        // layout takes them on the tool_fav view.
        if (mIsLitNews || isLibContent) {
            favFlagIcon.setOnClickListener(mOnClickListener);
        } else {
            findViewById(R.id.tool_fav).setOnClickListener(mOnClickListener);
        }
        // The bind calls updateFavIcon before the bar exists, when favFlagIcon is still null. This
        // call is what first shows the right icon.
        updateFavIcon();

        View commentView = bottomBar.findViewById(R.id.view_comment);
        commentCountText = (TextView) bottomBar.findViewById(R.id.tv_tool_comment);
        // Same reason as the icon: the count bound earlier could not be shown until
        // commentCountText existed.
        updateCommentCount(mCommentNum);
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentListOrAdd();
            }
        });

        // Only the news and library layout is expected to hold the write comment entry, and even
        // there it is null-checked before wiring.
        if (mIsLitNews || isLibContent) {
            View v = bottomBar.findViewById(R.id.tv_litnews_detail_add_comment);
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Flurry.logEvent("Open_Libarticle_Write_Comment");
                        openAddComment();
                    }
                });
            }
        }

    }

    /**
     * With no comments the user goes straight to writing one, and the Status value logged is
     * "write". Otherwise the list opens and "view" is logged.
     */
    private void openCommentListOrAdd() {
        HashMap<String, String> map = new HashMap<>();
        if (mCommentNum == 0) {
            openAddComment();
            map.put("Status", "write");
        } else {
            openCommentList();
            map.put("Status", "view");
        }
        Flurry.logEvent("Open_Libarticle_View_Comment", map);
    }

    @Override
    public void onScrollEnd(int l, int t, int oldl, int oldt) {
        super.onScrollEnd(l, t, oldl, oldt);
        // Logged after the base handling each time a scroll ends, tagged with the item's log
        // track.
        AliAnalytics.logParentingV3(getPageName(), "Reach_Bottom", mLogTrack, null);
    }

    private void openAddComment() {
        Intent intent = new Intent(TreasuryWebActivity.this, TreasuryAddCommentActivity.class);
        // Type 1008 is passed on as content type 0, the same mapping openCommentList uses.
        if (mType == 1008) {
            intent.putExtra("treasury_content_type", 0);
        } else {
            intent.putExtra("treasury_content_type", mType);
        }
        intent.putExtra("community_from_comment", true);
        intent.putExtra("treasury_item_id", mItemId);
        // Started without a result. The count rises instead through the /library/comment/add
        // receiver when a comment for this item arrives.
        startActivity(intent);
    }

    private void openCommentList() {
        Intent intent = new Intent(TreasuryWebActivity.this, TreasuryCommentListActivity.class);
        if (mType == 1008) {
            intent.putExtra("treasury_content_type", 0);
            // The news flag is passed only for type 1008 items.
            intent.putExtra("from_news", mIsLitNews);
        } else {
            intent.putExtra("treasury_content_type", mType);
        }
        intent.putExtra("treasury_item_id", mItemId);
        // Uses request code 88, whose result replaces mCommentNum in onActivityResult.
        startActivityForResult(intent, 88);
    }


    private void toggleFavorite() {
        // Taps are ignored while an earlier favorite request is still waiting for its response.
        if (pendingFavoriteRequestId != 0) return;

        TreasuryMgr mgr = BTEngine.singleton().getTreasuryMgr();
        LitNewsMgr litNewsMgr = BTEngine.singleton().getLitNewsMgr();
        setFavoritePromptVisible(true);
        // The state flips at once, before the server answers. The like and unlike receivers later
        // confirm it or put it back.
        if (mIsFavorite) {
            // The extra value "0" marks a removal, and "1" in the other branch marks an add.
            AliAnalytics.logParentingV3(getPageName(), "Collect", mLogTrack,
                    AliAnalytics.getLogExtInfo(null, "0", null,
                            null, null,
                            null, null, null));

            if (favoriteStateText != null) {
                favoriteStateText.setText(R.string.str_article_favroite_cancelling);
            }
            // Type 1008 favorites go through the news manager with the id only. Every other type
            // also passes mType.
            if (mType == 1008) {
                pendingFavoriteRequestId = litNewsMgr.requestRemoveFavorite(mItemId);
            } else {
                pendingFavoriteRequestId = mgr.requestRemoveFavorite(mItemId, mType);
            }
            mIsFavorite = false;
        } else {
            AliAnalytics.logParentingV3(getPageName(), "Collect", mLogTrack,
                    AliAnalytics.getLogExtInfo(null, "1", null,
                            null, null,
                            null, null, null));
            if (favoriteStateText != null) {
                favoriteStateText.setText(R.string.str_article_favroiting);
            }
            if (mType == 1008) {
                pendingFavoriteRequestId = litNewsMgr.requestAddFavorite(mItemId);
            } else {
                pendingFavoriteRequestId = mgr.requestAddFavorite(mItemId, mType);
            }
            mIsFavorite = true;
        }
        updateFavIcon();
    }

    /**
     * Example: 1200 comments in the news or library layout shows the 999+ string, while the other
     * layout shows "1200". A count of zero or below hides the text in the news or library layout,
     * keeping its space and setting "0", and shows the comment label in the other layout.
     */
    private void updateCommentCount(int commentCount) {
        if (commentCountText != null) {
            if (commentCount > 0) {
                commentCountText.setVisibility(View.VISIBLE);
                if (commentCount > 999) {
                    if (mIsLitNews || isLibContent) {
                        commentCountText.setText(R.string.nine_hundred_ninety_nine_plus);
                    } else {
                        commentCountText.setText(String.valueOf(commentCount));
                    }
                } else {
                    commentCountText.setText(String.valueOf(commentCount));
                }
            } else {
                if (mIsLitNews || isLibContent) {
                    commentCountText.setVisibility(View.INVISIBLE);
                    commentCountText.setText("0");
                } else {
                    commentCountText.setText(R.string.comment);
                }
            }
        }
    }

    /**
     * Picks one of four drawables by layout kind and favorite state. Before the bar is inflated it
     * does nothing.
     */
    private void updateFavIcon() {
        if (favFlagIcon != null) {
            if (mIsLitNews || isLibContent) {
                if (mIsFavorite) {
                    favFlagIcon.setImageResource(R.drawable.ic_litnews_tool_faved);
                } else {
                    favFlagIcon.setImageResource(R.drawable.ic_litnews_tool_fav);
                }
            } else {
                if (mIsFavorite) {
                    favFlagIcon.setImageResource(R.drawable.ic_article_tool_faved);
                } else {
                    favFlagIcon.setImageResource(R.drawable.ic_article_tool_fav);
                }
            }
        }
    }

    /**
     * Fades only when the visibility actually changes, so repeated calls do not restart the
     * animation. Hiding uses INVISIBLE, which the show branch also accepts.
     */
    private void setFavoritePromptVisible(boolean visible) {
        if (favoritePrompt != null) {
            if (visible) {
                if (favoritePrompt.getVisibility() == View.INVISIBLE || favoritePrompt.getVisibility() == View.GONE) {
                    favoritePrompt.setVisibility(View.VISIBLE);
                    favoritePrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                }
            } else {
                if (favoritePrompt.getVisibility() == View.VISIBLE) {
                    favoritePrompt.setVisibility(View.INVISIBLE);
                    favoritePrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                }
            }
        }
    }

    @Override
    public void setEmptyVisible(boolean visible, boolean isNetWork) {
        // Clicking the empty view retries only when the network is available. It sends the same
        // request onCreate chose, replacing pendingRequestId, and hides the empty view without
        // showing the loading view again.
        BTViewUtils.setClickableEmptyViewVisible(mEmpty, this, visible, isNetWork,
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!BTNetWorkUtils.networkIsAvailable(TreasuryWebActivity.this))
                            return;
                        if (mType == 1008) {
                            pendingRequestId = BTEngine.singleton().getLitNewsMgr().
                                    requestNewById(mItemId, mSecret, source);
                        } else if (mType == 2) {
                            pendingRequestId = BTEngine.singleton().getTreasuryMgr().
                                    requestRecipeById(mItemId, mSecret, source);
                        } else if (mType == 8) {
                            pendingRequestId = BTEngine.singleton().getTreasuryMgr().
                                    requestFoodById(mItemId, mSecret, source);
                        } else if (mType == 17) {
                            pendingRequestId = BTEngine.singleton().getTreasuryMgr()
                                    .requestMaterialByMid(mItemId, mSecret, source);
                        } else if (mType == 16) {
                            pendingRequestId = BTEngine.singleton().getTreasuryMgr()
                                    .requestNutritionPlanByPid(mItemId, mSecret, source);
                        }
                        setEmptyVisible(false, false);
                    }
                });
    }

    /**
     * The visibility checks skip setVisibility when the view is already in the wanted state.
     */
    protected void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            if (visible) {
                if (loadingView.getVisibility() != View.VISIBLE) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            } else {
                if (loadingView.getVisibility() != View.GONE) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDoRefresh(RefreshableView which) {
        super.onDoRefresh(which);
        // Reloads only if the last page finished. Clearing the flag makes further pulls do nothing
        // until the flag is set again.
        if (mPageFinished) {
            mPageFinished = false;
            if (mWebView != null) {
                mWebView.reload();
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // Each detail receiver follows the same pattern. It ignores other request ids and leaves
        // state 1. On success it binds the item, appends the track id to the URL, and loads the
        // URL if the network is up, otherwise it shows the network empty view. On failure it hides
        // the loading view and shows the empty view.
        registerMessageReceiver("/lib/article/get/by/id", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle == null) {
                    return;
                }

                if (bundle.getInt("requestId", -1) == pendingRequestId) {
                    setState(0, false, false, BTUrl.isSupportPullRefresh(mPullRefresh));
                    if (isMessageOK(msg)) {
                        LibArticleRes res = (LibArticleRes) msg.obj;
                        if (res != null) {
                            bindArticle(res.getData());
                            mUrl = Utils.addTrackIdToURL(TreasuryWebActivity.this, mUrl);
                            if (BTNetWorkUtils.networkIsAvailable(TreasuryWebActivity.this)) {
                                loadUrl();
                                scheduleHideLoading();
                            } else {
                                setLoadingVisible(false);
                                setEmptyVisible(true, true);
                            }
                        }
                    } else {

                        setLoadingVisible(false);
                        setEmptyVisible(true, true);
                    }
                }
            }
        });
        // Unlike the article, recipe and food receivers, this one always passes false for pull
        // refresh support.
        registerMessageReceiver("/lib/recommend/recipe/plan/get/by/id", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle == null) {
                    return;
                }

                if (bundle.getInt("requestId", -1) == pendingRequestId) {
                    setState(0, false, false, false);
                    if (isMessageOK(msg)) {
                        LibRecipeNutrientPlanRes res = (LibRecipeNutrientPlanRes) msg.obj;
                        if (res != null) {
                            bindNutrientPlan(res.getPlan());
                            mUrl = Utils.addTrackIdToURL(TreasuryWebActivity.this, mUrl);
                            if (BTNetWorkUtils.networkIsAvailable(TreasuryWebActivity.this)) {
                                loadUrl();
                                scheduleHideLoading();
                            } else {
                                setLoadingVisible(false);
                                setEmptyVisible(true, true);
                            }
                        }
                    } else {

                        setLoadingVisible(false);
                        setEmptyVisible(true, true);
                    }
                }
            }
        });
        // Also requires a non-null material. A successful response without one changes nothing
        // past the state switch.
        registerMessageReceiver("/lib/recommend/recipe/material/get/by/id", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle == null) {
                    return;
                }

                if (bundle.getInt("requestId", -1) == pendingRequestId) {
                    setState(0, false, false, false);
                    if (isMessageOK(msg)) {
                        LibRecipeMaterialRes res = (LibRecipeMaterialRes) msg.obj;
                        if (res != null && res.getMaterial() != null) {
                            bindRecipeMaterial(res.getMaterial());
                            mUrl = Utils.addTrackIdToURL(TreasuryWebActivity.this, mUrl);
                            if (BTNetWorkUtils.networkIsAvailable(TreasuryWebActivity.this)) {
                                loadUrl();
                                scheduleHideLoading();
                            } else {
                                setLoadingVisible(false);
                                setEmptyVisible(true, true);
                            }
                        }
                    } else {

                        setLoadingVisible(false);
                        setEmptyVisible(true, true);
                    }
                }
            }
        });
        registerMessageReceiver("/lib/recipe/get/by/id", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle == null) {
                    return;
                }

                if (bundle.getInt("requestId", -1) == pendingRequestId) {
                    setState(0, false, false, BTUrl.isSupportPullRefresh(mPullRefresh));
                    if (isMessageOK(msg)) {
                        LibRecipeRes res = (LibRecipeRes) msg.obj;
                        if (res != null) {
                            bindRecipe(res.getData());
                            mUrl = Utils.addTrackIdToURL(TreasuryWebActivity.this, mUrl);
                            if (BTNetWorkUtils.networkIsAvailable(TreasuryWebActivity.this)) {
                                loadUrl();
                                scheduleHideLoading();
                            } else {
                                setLoadingVisible(false);
                                setEmptyVisible(true, true);
                            }
                        }
                    } else {
                        setLoadingVisible(false);
                        setEmptyVisible(true, true);
                    }
                }
            }
        });
        registerMessageReceiver("/lib/food/get/by/id", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle == null) {
                    return;
                }

                if (bundle.getInt("requestId", -1) == pendingRequestId) {
                    setState(0, false, false, BTUrl.isSupportPullRefresh(mPullRefresh));
                    if (isMessageOK(msg)) {
                        LibFoodRes res = (LibFoodRes) msg.obj;
                        if (res != null) {
                            bindFood(res.getFood());
                            mUrl = Utils.addTrackIdToURL(TreasuryWebActivity.this, mUrl);
                            if (BTNetWorkUtils.networkIsAvailable(TreasuryWebActivity.this)) {
                                loadUrl();
                                scheduleHideLoading();
                            } else {
                                setLoadingVisible(false);
                                setEmptyVisible(true, true);
                            }
                        }
                    } else {

                        setLoadingVisible(false);
                        setEmptyVisible(true, true);
                    }
                }
            }
        });

        // Handles only the favorite request this activity sent, and clears the pending id first so
        // new taps are accepted again.
        registerMessageReceiver("/lib/item/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int reqId = msg.getData().getInt("requestId", 0);
                if (pendingFavoriteRequestId != 0 && pendingFavoriteRequestId == reqId) {
                    pendingFavoriteRequestId = 0;

                    // An arg1 of 12001 is handled the same as success.
                    if (!isMessageOK(msg) && msg.arg1 != 12001) {
                        mIsFavorite = false;
                        CommonUI.showError(TreasuryWebActivity.this, msg.arg1);
                    } else {
                        favoriteStateText.setText(R.string.str_article_favorite_succeed);
                        mIsFavorite = true;
                    }
                    updateFavIcon();


                    // The prompt stays up for 1000 ms after the result and is then faded out.
                    if (mHandler != null) {
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                setFavoritePromptVisible(false);
                            }
                        }, 1000);
                    }
                }
            }
        });

        registerMessageReceiver("/lib/item/unlike", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int reqId = msg.getData().getInt("requestId", 0);
                if (pendingFavoriteRequestId != 0 && pendingFavoriteRequestId == reqId) {
                    pendingFavoriteRequestId = 0;

                    // On success the item stays unfavorited. On failure the optimistic flip is
                    // undone and the error is shown.
                    if (isMessageOK(msg)) {
                        favoriteStateText.setText(R.string.str_article_favroite_canceled);
                        mIsFavorite = false;
                    } else {
                        mIsFavorite = true;
                        CommonUI.showError(TreasuryWebActivity.this, msg.arg1);
                    }
                    updateFavIcon();

                    if (mHandler != null) {
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                setFavoritePromptVisible(false);
                            }
                        }, 1000);
                    }
                }
            }
        });
        // Matched by item id, not request id, so a comment added from any screen changes this
        // count. The Integer item id is compared through intValue against mItemId.
        registerMessageReceiver("/library/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    LibraryCommentRes res = (LibraryCommentRes) msg.obj;
                    if (res != null) {
                        LibraryComment libraryComment = res.getLibraryComment();
                        if (libraryComment != null && libraryComment.getItemId() != null
                                && libraryComment.getItemId().intValue() == mItemId) {
                            mCommentNum = mCommentNum + 1;
                            updateCommentCount(mCommentNum);
                        }
                    }
                }
            }
        });
        // Mirrors the add receiver, taking one off the count for each deleted comment that matches
        // this item.
        registerMessageReceiver("/library/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    LibraryCommentRes res = (LibraryCommentRes) msg.obj;
                    if (res != null) {
                        LibraryComment libraryComment = res.getLibraryComment();
                        if (libraryComment != null && libraryComment.getItemId() != null
                                && libraryComment.getItemId().intValue() == mItemId) {
                            mCommentNum = mCommentNum - 1;
                            updateCommentCount(mCommentNum);
                        }
                    }
                }
            }
        });
    }

    /**
     * The liked flag and the comment count are overwritten only when the server sends them,
     * otherwise the earlier values stay. Every article is either news or library content, never
     * both, because isLibContent is set to the opposite of the news flag. mOriCommentNum keeps the
     * count as loaded.
     */
    private void bindArticle(LibArticle article) {
        if (article != null) {
            mUrl = article.getUrl();
            mDes = article.getDes();
            mImageUrl = article.getPicture();
            mShareUrl = article.getShareUrl();
            mInnerUrl = article.getInnerUrl();
            mLogTrack = article.getLogTrackInfo();
            mRealTitle = article.getTitle();
            if (article.getLiked() != null) {
                mIsLiked = article.getLiked();
            }
            if (article.getCommentNum() != null) {
                mCommentNum = article.getCommentNum();
            }
            mIsLitNews = article.getNews();
            isLibContent = !mIsLitNews;
            mOriCommentNum = mCommentNum;
            mIsFavorite = mIsLiked;
            updateCommentCount(mCommentNum);
            updateFavIcon();
            getShareUrl();
            getImageFile(-1);

            // The news and library flags are already set at this point, so the bottom bar gets the
            // matching layout.
            if (firstLoad) {
                initMoreToolAndZoom();
                inflateBottomBar();

                initShareBar(3);
                firstLoad = false;
            }
            if (mTitleBar != null) {
                // A title passed in wins. Without one, news from source "pnews" and all non-news
                // articles use the point title, and other news uses the news title.
                if (!TextUtils.isEmpty(mTitle)) {
                    mTitleBar.setTitle(mTitle);
                } else {
                    if (mIsLitNews) {
                        if ("pnews".equals(source)) {
                            mTitleBar.setTitle(R.string.str_treasury_article_point);
                        } else {
                            mTitleBar.setTitle(R.string.str_title_bar_title_news);
                        }
                    } else {
                        mTitleBar.setTitle(R.string.str_treasury_article_point);
                    }
                }
            }
        } else {
            // A null item hides the bottom bar only if it was already inflated.
            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fallbacks fill gaps. A missing title uses the food's own title. A missing description
     * becomes the title plus a fixed suffix string. A missing inner URL is generated from the item
     * id and secret.
     */
    private void bindFood(LibFood food) {
        if (food != null) {
            mUrl = food.getUrl();
            mDes = food.getDes();
            if (TextUtils.isEmpty(mTitle)) {
                mTitle = food.getTitle();
            }
            mRealTitle = food.getTitle();
            if (TextUtils.isEmpty(mDes)) {
                mDes = mRealTitle + getResources().getString(R.string.str_treausry_eat);
            }
            mImageUrl = food.getPicture();
            mShareUrl = food.getShareUrl();
            mInnerUrl = food.getInnerUrl();
            mLogTrack = food.getLogTrackInfo();
            if (TextUtils.isEmpty(mInnerUrl)) {
                mInnerUrl = Utils.generateRecpieQbb6Url(mItemId, mSecret);
            }
            if (food.getLiked() != null) {
                mIsLiked = food.getLiked();
            }
            if (food.getCommentNum() != null) {
                mCommentNum = food.getCommentNum();
            }
            mOriCommentNum = mCommentNum;
            mIsFavorite = mIsLiked;
            updateCommentCount(mCommentNum);
            updateFavIcon();
            getShareUrl();
            getImageFile(-1);

            if (firstLoad) {
                // Unlike bindRecipe and bindNutrientPlan, the food title is set only on first
                // load.
                mTitleBar.setTitle(mTitle);
                initMoreToolAndZoom();
                inflateBottomBar();
                initShareBar(3);
                firstLoad = false;
            }
        } else {
            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the plan's share description as mDes. The title is set on every bind, and there is no
     * inner URL fallback.
     */
    private void bindNutrientPlan(LibRecipeNutrientPlan plan) {
        if (plan != null) {
            mUrl = plan.getUrl();
            mDes = plan.getShareDes();
            if (TextUtils.isEmpty(mTitle)) {
                mTitle = plan.getTitle();
            }
            if (mTitleBar != null) {
                mTitleBar.setTitle(mTitle);
            }
            mRealTitle = plan.getTitle();
            mShareUrl = plan.getShareUrl();
            mInnerUrl = plan.getInnerUrl();
            mImageUrl = plan.getPicture();
            mLogTrack = plan.getLogTrackInfo();
            // Plans report their favorite state through getLike, not getLiked.
            if (plan.getLike() != null) {
                mIsLiked = plan.getLike();
            }
            if (plan.getCommentNum() != null) {
                mCommentNum = plan.getCommentNum();
            }
            mOriCommentNum = mCommentNum;
            mIsFavorite = mIsLiked;
            updateCommentCount(mCommentNum);
            updateFavIcon();
            getShareUrl();
            getImageFile(-1);

            if (firstLoad) {
                initMoreToolAndZoom();
                inflateBottomBar();

                initShareBar(3);
                firstLoad = false;
            }
        } else {
            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds only the URL and log track. Materials get no bottom bar, share bar or more tool, and
     * only the zoom size is applied on first load. A null material changes nothing.
     */
    private void bindRecipeMaterial(LibRecipeMaterial m) {
        if (m != null) {
            mUrl = m.getUrl();
            mLogTrack = m.getLogTrackInfo();
            if (mTitleBar != null) {
                mTitleBar.setTitle(mTitle);
            }
            if (firstLoad) {
                BTEngine engine = BTEngine.singleton();
                Config config = engine.getConfig();
                setWebViewZoomSize(config.getWebViewZoomSize());
                firstLoad = false;
            }
        }
    }

    private void bindRecipe(LibRecipe recipe) {
        if (recipe != null) {
            mUrl = recipe.getUrl();
            mDes = recipe.getDes();
            if (TextUtils.isEmpty(mTitle)) {
                mTitle = recipe.getTitle();
            }
            if (mTitleBar != null) {
                mTitleBar.setTitle(mTitle);
            }
            mRealTitle = recipe.getTitle();
            mShareUrl = recipe.getShareUrl();
            mInnerUrl = recipe.getInnerUrl();
            mImageUrl = recipe.getPicture();
            mLogTrack = recipe.getLogTrackInfo();

            // Like foods, recipes without an inner URL get one generated from the item id and
            // secret.
            if (TextUtils.isEmpty(mInnerUrl)) {
                mInnerUrl = Utils.generateRecpieQbb6Url(mItemId, mSecret);
            }
            if (recipe.getLiked() != null) {
                mIsLiked = recipe.getLiked();
            }
            if (recipe.getCommentNum() != null) {
                mCommentNum = recipe.getCommentNum();
            }
            mOriCommentNum = mCommentNum;
            mIsFavorite = mIsLiked;
            updateCommentCount(mCommentNum);
            updateFavIcon();
            getShareUrl();
            getImageFile(-1);

            if (firstLoad) {
                initMoreToolAndZoom();
                inflateBottomBar();

                initShareBar(3);
                firstLoad = false;
            }
        } else {
            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getPageName() {
        // Types without a branch, such as 0, fall back to the news page name.
        String pagename = "News_Item_Detail";
        if (mType == 1008) {
            pagename = "News_Item_Detail";
        } else if (mType == 2) {
            pagename = "Lib_Recipe_Detail";
        } else if (mType == 8) {
            pagename = "Lib_Food_Detail";
        } else if (mType == 17) {
            pagename = "Lib_Recipe_Material_Detail";
        } else if (mType == 16) {
            pagename = "Lib_Recipe_Plan_Detail";
        }
        return pagename;
    }

    /**
     * Maps each share tag to its analytics network type. An unknown tag leaves the type null but
     * still logs the Share event.
     */
    private void logShareEvent(int tag, String trackId) {
        String snsType = null;
        switch (tag) {
            case 0:               //微信好友
                snsType = "Sns_Type_Wechat";
                break;
            case 1:                //微信朋友圈
                snsType = "Sns_Type_Wechat_Quan";
                break;
            case 2:                //QQ
                snsType = "Sns_Type_QQ";
                break;
            case 3:                 //QQ空间
                snsType = "Sns_Type_QQ_Zone";
                break;
            case 4:                      //微博
                snsType = "Sns_Type_Weibo";
                break;
            case 9:
                snsType = "Sns_Type_Community";
                break;
            case 10:                  //私信
                snsType = "Sns_Type_IM";
                break;
        }
        HashMap<String, String> mapExt = AliAnalytics.getLogExtInfo(snsType, null, null,
                null, null,
                null, null, null);
        AliAnalytics.logParentingV3(getPageName(), "Share", trackId, mapExt);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Records the time on the page in milliseconds as a string, for example "5000" after five
        // seconds, together with the current URL. This happens before the base pause runs.
        mLogExt = AliAnalytics.getH5LogExtInfo(String.valueOf(SystemClock.elapsedRealtime() - mPageStartTime), mUrl);
        super.onPause();
    }
}
