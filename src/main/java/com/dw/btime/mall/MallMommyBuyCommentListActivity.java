/*
 * Shows one of three screens, chosen by an intent extra: a list of photos passed in as strings, a
 * web page loaded from a passed URL, or a paged list of buyer comments under a rating and tag
 * header. In comment mode, requests go through the mall manager and their results come back
 * through registered message receivers. These receivers turn the results into list items for one
 * adapter, which draws photo (type 0), comment (type 1) and load-more footer (type 2) rows. mState
 * gates the flow: a new refresh or more request starts only while it is 0, and each list response
 * sets it back to 0. Clicking a tag changes selectedTagId, empties the list and requests again;
 * like responses update the matching comment in place.
 */
package com.dw.btime.mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.commons.MKeyValue;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.MallCommentDataAndUserData;
import com.dw.btime.dto.mall.MallCommentTag;
import com.dw.btime.dto.mall.MallItemCommentListRes;
import com.dw.btime.dto.mall.PostPiece;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mall.view.MallDetailPhotoView;
import com.dw.btime.mall.view.MallMommyBuyComment;
import com.dw.btime.mall.view.MallMommyBuyCommentView;
import com.dw.btime.mall.view.SimpleRatingBar;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.FlowLayout;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.WebViewEx;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own list scroll listener for paging, as the photo and like listener for comment
 * rows, as the pull-to-refresh listener and as the web view listener for the web mode.
 */
public class MallMommyBuyCommentListActivity extends BaseActivity
        implements AbsListView.OnScrollListener, MallMommyBuyCommentView.OnPhotoClickListener,
        RefreshableView.RefreshListener, WebViewEx.BTWebViewListener {
    public static final String INTENT_ITEM_ID = "item_id";
    public static final String INTENT_DETAIL_LIST = "detail_list";
    public static final String INTENT_GLOBAL_TIP = "global_tip";
    public static final String ACTIVITY_TYPE = "activity_type";
    /**
     * Values for ACTIVITY_TYPE; onCreate falls back to TYPE_PHOTO_DETAIL when the extra is absent,
     * and every init and load step branches on the chosen value.
     */
    public static final int TYPE_PHOTO_DETAIL = 0;
    public static final int TYPE_GLOBAL = 1;
    public static final int TYPE_COMMENT_LIST = 2;
    private RefreshableView refreshView;
    private View progressView;
    private View emptyView;
    private TitleBar titleBar;
    private View commentInfoView;
    private FlowLayout tagLayout;
    private ListView listView;
    private CommentAdapter adapter;
    private WebViewEx webView;

    /**
     * Backing list for CommentAdapter, holding items of type 0, 1 or 2; when a footer (type 2) is
     * present, it is kept as the last element.
     */
    private List<Common.Item> items;
    /**
     * Read from the intent only in photo mode; each non-empty string becomes one photo row.
     */
    private ArrayList<String> detailList;
    private int screenWidth;
    private int screenHeight;
    private float screenDensity;
    private long itemId;
    private int activityType = TYPE_PHOTO_DETAIL;
    private String globalTip;
    private Handler handler = new Handler();
    private boolean destroyed = false;
    /**
     * Tag id sent with every comment request and compared with tag ids to mark the selected tag
     * view; loadData starts it at 1 in comment mode.
     */
    private int selectedTagId;
    /**
     * Comes from the list header, so it stays null outside comment mode and bindHeader checks it
     * before use.
     */
    private View emptyPromptView;

    /**
     * Read by getMoreView and set by setIsGetMore to show or hide the footer's progress bar.
     */
    protected boolean mIsGetMore;
    /**
     * Holds the value from setState; onDoRefresh, onScroll and onMore only start a request while
     * it is 0.
     */
    protected int mState;
    /**
     * Request id returned by the latest onMore request; the list receiver appends a response when
     * its requestId equals this value, and otherwise treats it as a first page or refresh.
     */
    protected long mMoreRequestId = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        screenDensity = ScreenUtils.getScreenDensity(this);
        setContentView(R.layout.mall_mommy_buy_comment_list);
        items = new ArrayList<>();
        Intent intent = getIntent();
        activityType = intent.getIntExtra(ACTIVITY_TYPE, TYPE_PHOTO_DETAIL);
        // Defaults to 0 when the extra is missing; the value is sent with every comment request.
        itemId = intent.getLongExtra(INTENT_ITEM_ID, 0);
        if (TYPE_GLOBAL == activityType) {
            globalTip = intent.getStringExtra(INTENT_GLOBAL_TIP);
        } else if (TYPE_PHOTO_DETAIL == activityType) {
            detailList = intent.getStringArrayListExtra(INTENT_DETAIL_LIST);
        }
        initViews();
        initTitleBar();
        loadData();
        AliAnalytics.logMallV3(getPageName(), null, null);
    }

    /**
     * Sets the title for the mode and builds the left tool from the web view's history. A title
     * double-click resets both the web view and the list, because only one of the two is visible
     * in a given mode.
     */
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        if (TYPE_PHOTO_DETAIL == activityType) {
            titleBar.setTitle(R.string.str_mall_detail_photo_text);
        } else if (TYPE_GLOBAL == activityType) {
            titleBar.setTitle(R.string.str_mall_detail_global_question);
        } else {
            titleBar.setTitle(R.string.str_mall_detail_comment);
        }
        if (webView != null) {
            initLeftTool(webView.canGoBack());
        }
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                if (webView != null) {
                    webView.flingScroll(0, 0);
                    webView.scrollTo(0, 0);
                }
                BTViewUtils.moveListViewToTop(listView);
            }
        });
    }

    /**
     * With web history, shows a text close tool that finishes the screen at once, while the system
     * back key still steps through history in handleBack. Without history, it shows an icon back
     * tool. onPageFinished calls this again as the history changes.
     */
    private void initLeftTool(boolean canBack) {
        if (canBack) {
            TextView tv = (TextView) titleBar.setLeftTool(5);
            if (tv != null) {
                tv.setText(R.string.str_close);
                tv.setTextColor(getResources().getColor(R.color.textcolor_323232));
            }
            titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                @Override
                public void onCancel(View v) {
                    finish();
                }
            });
        } else {
            TextView tv = (TextView) titleBar.setLeftTool(1);
            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mall_detail_back_no_bg, 0,
                    0, 0);
            titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                @Override
                public void onBack(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * The web view and the refreshable list are never visible together. Photo mode turns
     * pull-to-refresh off. Comment mode turns it on and adds a header holding the summary, the tag
     * FlowLayout and the empty prompt, so those fields are set only in that mode.
     */
    private void initViews() {
        refreshView = findViewById(R.id.update_bar);
        refreshView.setRefreshListener(this);
        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        TextView tv = emptyView.findViewById(R.id.tv_empty_prompt);
        // Web mode leaves the layout's own prompt text unchanged.
        if (TYPE_PHOTO_DETAIL == activityType) {
            tv.setText(R.string.str_goods_no_photo);
        } else if (TYPE_COMMENT_LIST == activityType) {
            tv.setText(R.string.str_goods_no_comment);
        }

        webView = findViewById(R.id.webview);
        webView.setBTWebViewListener(this);
        listView = findViewById(R.id.list);
        // This activity is passed into the wrapper listener so that its onScroll can drive paging
        // while list images are loaded through SimpleImageLoader.
        listView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this),
                true, this));
        if (TYPE_GLOBAL != activityType) {
            webView.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
            if (TYPE_PHOTO_DETAIL == activityType) {
                refreshView.setRefreshEnabled(false);
            } else {
                refreshView.setRefreshEnabled(true);
                View header = getLayoutInflater().inflate(R.layout.mall_mommy_buy_comment_list_header, null);
                commentInfoView = header.findViewById(R.id.comment_info);
                tagLayout = header.findViewById(R.id.tag_view);
                emptyPromptView = header.findViewById(R.id.tv_empty);
                listView.addHeaderView(header);
            }
        } else {
            refreshView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Photo mode fills the list from local data with no request. Web mode loads the URL from the
     * intent. Comment mode shows the progress view and asks for the first page.
     */
    private void loadData() {
        if (TYPE_PHOTO_DETAIL == activityType) {
            hideProgress();
            // Photo ids count down from -100; for example, three strings give ids -100, -101 and
            // -102. Empty strings are skipped and use up no id.
            int index = -100;
            if (detailList == null || detailList.isEmpty()) {
                setEmptyVisible(true, false);
            } else {
                for (String item : detailList) {
                    if (TextUtils.isEmpty(item)) {
                        continue;
                    }
                    ActiListItem.ItemPhoto photo = new ActiListItem.ItemPhoto(0);
                    //每一个item都需要有唯一的id
                    photo.gsonData = item;
                    photo.id = index;
                    items.add(photo);
                    index--;
                }
                refreshAdapter();
            }
        } else if (TYPE_GLOBAL == activityType) {
            hideProgress();
            webView.loadUrl(globalTip);
        } else if (TYPE_COMMENT_LIST == activityType) {
            // A loadBeforeId of 0 asks for the first page; state 1 shows the progress view and
            // hides the refreshable list until a response sets state 0.
            selectedTagId = 1;
            setState(1, false, true);
            requestComments(0, false, false);
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * In web mode, back steps through page history before it closes the screen; every other mode
     * closes at once.
     */
    private void handleBack() {
        if (TYPE_GLOBAL == activityType) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public String getPageName() {
        return "Mall_Product_Comment_List";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (listView != null) {
            listView.setAdapter(null);
        }
        adapter = null;
        if (items != null) {
            items.clear();
            items = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (webView != null) {
            webView.onDestroy();
        }
    }

    private void setEmptyVisible(boolean visible, boolean isNetEmpty) {
        BTViewUtils.setEmptyViewVisible(emptyView, this, visible, isNetEmpty);
    }

    /**
     * Uses the current selectedTagId, so callers set the tag before they call this. loadBeforeId
     * is 0 for a first page or a refresh, or the id of the last comment when paging, as onScroll
     * passes it. The returned request id lets the receiver tell a get-more response apart from
     * others.
     */
    private int requestComments(long loadBeforeId, boolean fromPTR, boolean showProgress) {
        return BTEngine.singleton().getMallMgr().requestGoodsCommentList(itemId,
                loadBeforeId, fromPTR, selectedTagId, showProgress);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // State is reset to 0 before any checks, so a failed or empty response still allows new
        // refresh and more requests. The key_from_comment_tag flag is passed to bindHeader as its
        // refresh argument, which leaves the existing summary and tags as they are.
        registerMessageReceiver("/mall/v5/item/detail/comments/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        setState(0, false, false);
                        Bundle bundle = msg.getData();
                        int msgReqId = bundle.getInt("requestId", 0);
                        boolean isGetMore = (msgReqId == mMoreRequestId);
                        boolean selectOthers = bundle.getBoolean("key_from_comment_tag", false);
                        if (isMessageOK(msg)) {
                            MallItemCommentListRes commentRes = (MallItemCommentListRes) msg.obj;
                            if (commentRes == null) {
                                // A null result only resets the state; the list and header stay as
                                // they were.
                                return;
                            }
                            // More pages are assumed only when the request reported a positive
                            // count and the page came back full. With a count of 20, a page of 20
                            // shows the footer, and a page of 12 does not. A missing list or count
                            // also gives no footer.
                            boolean hasMore = false;
                            if (commentRes.getList() != null) {
                                int count = bundle.getInt("count", 0);
                                if (count > 0) {
                                    if (commentRes.getList().size() < count) {
                                        hasMore = false;
                                    } else {
                                        hasMore = true;
                                    }
                                }
                            }
                            List<MallCommentTag> tagList = commentRes.getTagList();
                            double goodRate = commentRes.getGoodCommentRate() != null ? commentRes.getGoodCommentRate() : 0;
                            // The star value is scaled by 5 for the five-star bar; for example,
                            // 0.9 becomes 4.5 stars. A missing value gives 0 here.
                            double starNum = commentRes.getStarNum() != null ? commentRes.getStarNum() * 5 : 0;
                            int count = commentRes.getCount() != null ? commentRes.getCount() : 0;
                            handleCommentList(commentRes.getList(), isGetMore, hasMore, goodRate, count, tagList, starNum, selectOthers);
                        } else {
                            // When a request fails with nothing on screen, the header is bound as
                            // full rate, zero comments, no tags and five stars, so the empty
                            // prompt appears. The adapter is also created if it does not exist
                            // yet.
                            if (items == null || items.isEmpty()) {
                                bindHeader(1, 0, null, 5, selectOthers);
                                refreshAdapter();
                            }
                            CommonUI.showError(MallMommyBuyCommentListActivity.this, (msg.arg1));
                        }
                    }
                });
        // The bundle carries the comment id and the like state that was requested. On failure,
        // that state is flipped back, so the row returns to what it showed before. Network errors
        // are shown from the error code, and other errors from the server's message.
        registerMessageReceiver("/mall/items/comment/like/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle data = msg.getData();
                        long commentId = 0;
                        boolean currentLike = false;
                        boolean success = false;
                        if (data != null) {
                            commentId = data.getLong("mall_comment_id", 0);
                            currentLike = data.getBoolean("mall_comment_like", false);
                        }
                        if (isMessageOK(msg)) {
                            success = true;
                        } else {
                            currentLike = !currentLike;
                            if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                CommonUI.showError(MallMommyBuyCommentListActivity.this,
                                        (msg.arg1));
                            } else {
                                CommonUI.showError(MallMommyBuyCommentListActivity.this,
                                        getErrorInfo(msg));
                            }
                        }
                        updateLikeState(commentId, currentLike, success);
                    }
                });
    }

    /**
     * Checks every comment row (type 1) with a matching id. Each one gets the final like state and
     * has its zaning flag cleared, and the count changes only when the request succeeded. For
     * example, a successful like takes likeNum from 3 to 4, while a failed like restores isLiked
     * and leaves the count unchanged. The adapter is notified only if a row matched.
     */
    private void updateLikeState(long commentId, boolean currentLike, boolean success) {
        boolean found = false;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                Common.Item item = items.get(i);
                if (item != null && item.type == 1) {
                    MallMommyBuyComment comment = (MallMommyBuyComment) item;
                    if (comment.id == commentId) {
                        found = true;
                        comment.isLiked = currentLike;
                        comment.zaning = false;
                        if (success) {
                            if (currentLike) {
                                comment.likeNum += 1;
                            } else {
                                comment.likeNum -= 1;
                            }
                        }
                    }
                }
            }
        }
        if (found && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * The rate is capped at 1. When refresh is true, only the empty prompt is updated, so a tag
     * switch keeps the existing summary and tag views along with their highlight.
     */
    private void bindHeader(double goodCommentRate, int commentCount, List<MallCommentTag> tagList, double starNum, boolean refresh) {
        if (goodCommentRate > 1) {
            goodCommentRate = 1;
        }
        if (!refresh) {
            TextView satisfTv = commentInfoView.findViewById(R.id.satisf_degress_value);
            String satisfStr = null;
            double goodCommentPer = goodCommentRate * 100;
            // A full rate prints as "100"; any other value keeps one decimal, for example 0.873
            // gives "87.3" before the suffix string is appended.
            if (goodCommentPer == 100) {
                satisfStr = "100";
            } else {
                //保留1位小数
                satisfStr = new DecimalFormat("0.0").format(goodCommentPer);
            }
            if (!TextUtils.isEmpty(satisfStr)) {
                satisfTv.setVisibility(View.VISIBLE);
                satisfStr += getString(R.string.str_mall_detail_comment_stisf_value);
                satisfTv.setText(satisfStr);
            } else {
                satisfTv.setVisibility(View.GONE);
            }
            // Rounds to one decimal with Locale.US so that parseFloat sees a dot; for example,
            // 4.46 becomes 4.5. The bar falls back to 5 if the parse throws.
            float starNumf = 5;
            try {
                //保留一位小数
                starNumf = Float.parseFloat(String.format(Locale.US, "%.1f", starNum));
            } catch (Exception e) {
                e.printStackTrace();
            }
            SimpleRatingBar simpleRatingBar = commentInfoView.findViewById(R.id.rating_bar_new);
            simpleRatingBar.setMinRating(0);
            simpleRatingBar.setRating(starNumf);
            // The tag views are rebuilt from scratch. Tags with an empty name, or with a null or
            // non-positive count, are skipped, and each label reads as the name, a space, then the
            // count, such as a name followed by " 12".
            if (tagList != null && !tagList.isEmpty()) {
                tagLayout.setVisibility(View.VISIBLE);
                tagLayout.removeAllViews();
                for (int i = 0; i < tagList.size(); i++) {
                    MallCommentTag tag = tagList.get(i);
                    if (tag != null) {
                        if (TextUtils.isEmpty(tag.getTagName())
                                || tag.getNum() == null || tag.getNum() <= 0) {
                            continue;
                        }
                        TextView tagView = new TextView(this);
                        String tagText = tag.getTagName() + " " + tag.getNum();
                        tagView.setText(tagText);
                        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                        tagView.setTextColor(getResources().getColorStateList(R.color.mall_comment_tag_text_color));
                        tagView.setBackgroundResource(R.drawable.mall_comment_tag_bg);
                        // The name is stored as the view tag; selectTag and the click handler both
                        // find tags by this name.
                        tagView.setTag(tag.getTagName());
                        tagView.setGravity(Gravity.CENTER);
                        if (tag.getTagId() != null && selectedTagId == tag.getTagId()) {
                            tagView.setSelected(true);
                        } else {
                            tagView.setSelected(false);
                        }
                        // The 4dp value is used for top and bottom padding, and the 10dp value for
                        // left and right.
                        int hPadding = ScreenUtils.dp2px(this, 4.0f);
                        int vPading = ScreenUtils.dp2px(this, 10.0f);
                        tagView.setPadding(vPading, hPadding, vPading, hPadding);
                        tagView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The clicked view is highlighted first, then its id is looked up
                                // by name. If that id is null or already selected, nothing is
                                // requested. Otherwise the new id is stored and the list is
                                // cleared and notified, so old comments disappear at once. A first
                                // page for the new tag is then requested with progress shown.
                                if (tagView.getTag() != null) {
                                    String selectTagName = (String) tagView.getTag();
                                    selectTag(selectTagName);
                                    for (MallCommentTag tempTag : tagList) {
                                        if (tempTag == null || TextUtils.isEmpty(tempTag.getTagName())) {
                                            continue;
                                        }
                                        if (tempTag.getTagName().equals(selectTagName)) {
                                            if (tempTag.getTagId() == null || tempTag.getTagId() == selectedTagId) {
                                                return;
                                            }
                                            selectedTagId = tempTag.getTagId();
                                            break;
                                        }
                                    }
                                    if (MallMommyBuyCommentListActivity.this.items != null) {
                                        MallMommyBuyCommentListActivity.this.items.clear();
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    MallMommyBuyCommentListActivity.this.requestComments(0, false, true);
                                }
                            }
                        });
                        FlowLayout.LayoutParams fl = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                        fl.rightMargin = getResources().getDimensionPixelOffset(R.dimen.mall_comment_tag_margin);
                        fl.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.mall_comment_tag_top_margin);
                        tagView.setLayoutParams(fl);
                        tagLayout.addView(tagView);
                    }
                }
            } else {
                tagLayout.setVisibility(View.GONE);
            }
        }
        // With no comments, the prompt is pushed down to about the middle of the screen. topMargin
        // = screenHeight/2 − header height − title bar − status bar − 45dp. For example, 1920/2 −
        // 400 − 144 − 72 − 135 gives 209 at density 3.
        if (emptyPromptView != null) {
            if (commentCount <= 0) {
                int headerHeight = commentInfoView.getMeasuredHeight();
                LinearLayout.LayoutParams emptyParams = ((LinearLayout.LayoutParams) emptyPromptView.getLayoutParams());
                if (emptyParams == null) {
                    emptyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                emptyParams.topMargin = screenHeight / 2 - headerHeight - getResources().getDimensionPixelSize(R.dimen.title_bar_height)
                        - ScreenUtils.getStatusBarHeight(this) - (int) (screenDensity * 45);
                emptyPromptView.setLayoutParams(emptyParams);
                emptyPromptView.setVisibility(View.VISIBLE);
            } else {
                emptyPromptView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks the one child whose tag equals the name as selected and clears all others. It casts
     * each child to TextView, and bindHeader only adds TextViews to this layout.
     */
    private void selectTag(String selectTag) {
        if (TextUtils.isEmpty(selectTag)) {
            return;
        }
        if (tagLayout != null && tagLayout.getChildCount() > 0) {
            for (int i = 0; i < tagLayout.getChildCount(); i++) {
                TextView tv = (TextView) tagLayout.getChildAt(i);
                if (tv != null) {
                    if (tv.getTag() != null && tv.getTag().equals(selectTag)) {
                        tv.setSelected(true);
                    } else {
                        tv.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Binds the header first, with the star value forced to 5 when there are no comments. It then
     * takes a trailing footer off the list, keeping the same instance so it can be put back at the
     * end if hasMore. A get-more page is appended. Any other page first drops existing rows that
     * share ids with the new comments, then inserts the new comments at the top in order. For
     * example, [A,B,C] refreshed with [D,A] becomes [D,A,B,C].
     */
    private void handleCommentList(List<MallCommentDataAndUserData> commentList, boolean isGetMore, boolean hasMore, double goodCommentRate,
                                   int commentCount, List<MallCommentTag> tagList, double starNum, boolean fromTagSelect) {
        bindHeader(goodCommentRate, commentCount, tagList, commentCount <= 0 ? 5 : starNum, fromTagSelect);

        MallMommyBuyComment item;
        Gson gson = GsonUtil.createGson();
        Type typeProp = new TypeToken<List<MKeyValue>>() {
        }.getType();
        int index = 0;
        int count = items.size();
        Common.Item more = null;
        if (count >= 1) {
            more = items.get(count - 1);
            if (more != null && 2 == more.type) {
                items.remove(more);
            } else {
                more = null;
            }
        }
        if (commentList != null) {
            if ((!isGetMore)) {
                if (!items.isEmpty()) {
                    for (MallCommentDataAndUserData userData : commentList) {
                        // Comments without an id are skipped here and in the build loop below,
                        // since ids are used to match rows for dedup, likes and photo clicks.
                        if (userData == null || userData.getCommentid() == null) {
                            continue;
                        }
                        for (Common.Item tempItem : items) {
                            if (tempItem != null) {
                                if (tempItem.id == userData.getCommentid()) {
                                    items.remove(tempItem);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            for (MallCommentDataAndUserData data : commentList) {
                if (data == null || data.getCommentid() == null) {
                    continue;
                }
                // Nullable boxed fields such as babyType, likeNum and liked are copied only when
                // present, so a null keeps the item's default.
                item = new MallMommyBuyComment(1);
                item.logTrackInfo = data.getLogTrackInfo();
                item.userName = data.getUserName();
                item.babyBirthday = data.getBabyBirthday();
                if (data.getBabyType() != null) {
                    item.babyType = data.getBabyType();
                }
                item.id = data.getCommentid();
                item.rate = data.getRate() != null ? data.getRate() : 0;
                item.createTime = data.getCommentTime();
                item.reply = data.getReply();
                item.replyName = data.getReplyScreenName();
                item.avatar = data.getAvatar();
                if (data.getLikeNum() != null) {
                    item.likeNum = data.getLikeNum();
                }
                if (data.getLiked() != null) {
                    item.isLiked = data.getLiked();
                }

                // An avatar string containing "http" is used as a URL; any other string is kept as
                // file data for the image loader to parse.
                if (!TextUtils.isEmpty(item.avatar)) {
                    ActiListItem.ItemPhoto photo = new ActiListItem.ItemPhoto(0);
                    if (item.avatar.contains("http")) {
                        photo.url = item.avatar;
                    } else {
                        photo.gsonData = item.avatar;
                    }
                    photo.displayWidth = getResources().getDimensionPixelSize(R.dimen.mall_comment_avatar_width);
                    photo.displayHeight = getResources().getDimensionPixelSize(R.dimen.mall_comment_avatar_height);
                    photo.id = item.id;//与评论id相同
                    item.avatarPhoto = photo;
                }
                // The comment body is a JSON list of pieces. If parsing fails, the comment has no
                // text or photos. Image pieces follow the same URL-or-file-data rule as the avatar
                // and are sized to the thumbnail dimensions.
                if (!TextUtils.isEmpty(data.getCommentData())) {
                    List<PostPiece> pieceList = null;
                    try {
                        pieceList = GsonUtil.createGson().fromJson(data.getCommentData(), new TypeToken<List<PostPiece>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (pieceList != null) {
                        for (PostPiece piece : pieceList) {
                            if (piece != null && piece.getType() != null) {
                                if (piece.getType() == 0) {//文本
                                    if (item.content == null) {
                                        item.content = new ArrayList<>();
                                    }
                                    item.content.add(piece);
                                } else if (piece.getType() == 1) {//图片
                                    if (!TextUtils.isEmpty(piece.getData())) {
                                        ActiListItem.ItemPhoto photo = new ActiListItem.ItemPhoto(0);
                                        if (piece.getData().contains("http")) {
                                            photo.url = piece.getData();
                                        } else {
                                            photo.gsonData = piece.getData();
                                        }
                                        photo.displayWidth = getResources().getDimensionPixelSize(R.dimen.mall_comment_thumb_width_new);
                                        photo.displayHeight = getResources().getDimensionPixelSize(R.dimen.mall_comment_thumb_height_new);
                                        photo.id = item.id;//与评论id相同
                                        if (item.photos == null) {
                                            item.photos = new ArrayList<>();
                                        }
                                        item.photos.add(photo);
                                    }
                                }
                            }
                        }
                    }
                }
                // Props are parsed as a list of key-value pairs; a parse failure leaves props
                // unset and does not stop the comment from being added.
                try {
                    if (!TextUtils.isEmpty(data.getProp())) {
                        item.props = gson.fromJson(data.getProp(), typeProp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isGetMore) {
                    items.add(item);
                } else {
                    items.add(index, item);
                    index++;
                }
            }
        }
        // The footer goes back as the last element only when more pages are expected; otherwise it
        // stays removed.
        if (hasMore) {
            if (more == null) {
                more = new Common.Item(2);
            }
            items.add(more);
        }
        refreshAdapter();
    }

    /**
     * The adapter is created on the first data, and only then attached to the list; later calls
     * just notify it of changes.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new CommentAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * state   0:noraml state; 1:fetch data state; 2:reflush state; 3:get more state;
     */
    protected void setState(int state, boolean bottomLocation, boolean longTop) {
        mState = state;
        // 1代表获取数据的过程
        if (mState == 1) {
            progressView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        } else if (mState == 3) {
            setIsGetMore(true);
            refreshView.setRefreshEnabled(false);
        } else if (mState == 2) {
            hideProgress();
            if (!bottomLocation) {
                refreshView.startRefresh(!longTop);
            }
        } else {
            refreshView.setVisibility(View.VISIBLE);
            hideProgress();
            setIsGetMore(false);
            refreshView.setRefreshEnabled(true);
            refreshView.finishRefresh();
        }
    }

    /**
     * Updates the footer row's progress bar in place, without a full rebind. It finds the first
     * type-2 item and maps its index to a child view, allowing for header rows. Example: with one
     * header, the footer at index 10, first visible 8 and 5 children, adapter position 11 falls in
     * [8,13), so child 3 is used. If the footer is off screen, the method returns and getMoreView
     * applies mIsGetMore on its next bind.
     */
    protected void setIsGetMore(boolean getMore) {
        if (listView == null) {
            return;
        }
        mIsGetMore = getMore;
        int offset = listView.getHeaderViewsCount();
        View listItem;
        int first = listView.getFirstVisiblePosition();
        int count = listView.getChildCount();
        for (int i = 0; i < items.size(); i++) {
            Common.Item listItem1 = items.get(i);
            if (listItem1 != null && listItem1.type == 2) {
                int position = i;
                if (position + offset < first || position + offset >= first + count) {
                    return;
                }
                listItem = listView.getChildAt(position - first + offset);
                if (listItem == null)
                    return;
                View moreProgressView = listItem.findViewById(R.id.more_item_progress);
                if (mIsGetMore) {
                    if (moreProgressView != null) {
                        moreProgressView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (moreProgressView != null) {
                        moreProgressView.setVisibility(View.GONE);
                    }
                }
                break;
            }
        }
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebViewEx view, String url, Bitmap favicon) {
    }

    /**
     * canGoBack can change after each page load, so the left tool is rebuilt to match.
     */
    @Override
    public void onPageFinished(WebViewEx view, String url) {
        initLeftTool(view.canGoBack());
    }

    @Override
    public boolean shouldLoadingBTUrl(WebViewEx view, BTUrl bturl) {
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebViewEx view, String url) {
        return false;
    }

    @Override
    public void onReceivedTitle(WebViewEx view, String title) {
    }

    /**
     * Hides the progress view once the page reports full progress.
     */
    @Override
    public void onProgressChanged(WebViewEx view, int newProgress) {
        if (newProgress >= 100) {
            hideProgress();
        }

    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    /**
     * Only the first comment row with this id is used. No viewer opens if that comment has no
     * photos, and position is passed unchanged as the starting photo.
     */
    @Override
    public void onPhotoClick(long commentId, int position) {
        ArrayList<String> photos = null;
        if (items != null) {
            for (Common.Item item : items) {
                // Each photo passes its file data, or its url when it has none, so position
                // indexes this list as it indexes the comment's photos.
                if (item != null && item.type == 1 && item.id == commentId) {
                    MallMommyBuyComment mallMommyBuyComment = (MallMommyBuyComment) item;
                    if (mallMommyBuyComment.photos != null && !mallMommyBuyComment.photos.isEmpty()) {
                        for (Object i : mallMommyBuyComment.photos) {
                            if (i != null) {
                                ActiListItem.ItemPhoto itemPhoto = (ActiListItem.ItemPhoto) i;
                                if (photos == null) {
                                    photos = new ArrayList<>();
                                }
                                photos.add(TextUtils.isEmpty(itemPhoto.gsonData) ? itemPhoto.url : itemPhoto.gsonData);
                            }
                        }
                    }
                    break;
                }
            }
        }
        if (photos != null) {
            Intent intent = new Intent(this, BaseLargeViewActivity.class);
            intent.putExtra("position", position);
            intent.putStringArrayListExtra("gson_list", photos);
            startActivity(intent);
        }
    }

    @Override
    public void onCommentLike(long commentId, boolean isLiked, String logTrackInfo) {
        logZan(isLiked, logTrackInfo);
        BTEngine.singleton().getMallMgr().addCommentPraise(commentId, isLiked);
    }

    /**
     * Reads the activity's items list directly. The three view types line up with item types 0, 1
     * and 2, so getItemViewType can return item.type as it is.
     */
    class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the row position, since ids from the items themselves are not used here.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            Common.Item item = (Common.Item) getItem(position);
            return item.type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Common.Item item = (Common.Item) getItem(position);
            // A null item gets back the recycled view unchanged.
            if (item == null) {
                return convertView;
            }
            switch (item.type) {
                case 0: {
                    convertView = getPhotoView((ActiListItem.ItemPhoto) item, convertView);
                }
                break;
                case 1: {
                    convertView = getCommentView((MallMommyBuyComment) item, convertView);
                }
                break;
                case 2: {
                    convertView = getMoreView(convertView, parent);
                }
                break;
                default:
                    break;
            }

            return convertView;
        }

        /**
         * Reuses the recycled photo view, sizes the photo if it is not prepared yet, then clears
         * the old bitmap before loading so a recycled row does not show the previous image.
         */
        private View getPhotoView(ActiListItem.ItemPhoto photo, View convertView) {
            MallDetailPhotoView mallDetailPhotoView = (MallDetailPhotoView) convertView;
            if (mallDetailPhotoView == null) {
                mallDetailPhotoView = new MallDetailPhotoView(MallMommyBuyCommentListActivity.this);
            }
            mallDetailPhotoView.setTag(photo.id);
            // Resizing runs while either field is unset; a URL photo never gets fileData, so it is
            // resized again on every bind.
            if (photo.fileData == null || photo.url == null) {
                resizePhoto(photo);
            }
            mallDetailPhotoView.setItem(photo, screenWidth);
            photo.index = 0;
            photo.fitType = 2;
            mallDetailPhotoView.setBitmap(null);
            List<ActiListItem.ItemPhoto> photos = new ArrayList<>();
            photos.add(photo);
            BTImageLoader.loadItemPhotoImages(MallMommyBuyCommentListActivity.this,
                    photos, mallDetailPhotoView);
            return mallDetailPhotoView;
        }

        /**
         * Strings containing "http" become the URL; other strings are parsed as file data. Missing
         * or non-positive dimensions become 2. Images wider than the screen are scaled down with
         * their aspect ratio kept: for example, 2160×1440 on a 1080-pixel screen gives a ratio of
         * 0.5 and a size of 1080×720. Narrower images keep their own size.
         */
        private void resizePhoto(ActiListItem.ItemPhoto photo) {
            if (photo == null) {
                return;
            }
            if (TextUtils.isEmpty(photo.gsonData)) {
                return;
            }
            if (photo.gsonData.contains("http")) {
                photo.url = photo.gsonData;
            } else {
                photo.fileData = FileDataUtils.createFileData(photo.gsonData);
            }

            if (photo.fileData != null) {
                FileData fileData = (FileData) photo.fileData;
                int width = fileData.getWidth() != null ? fileData.getWidth() : 0;
                if (width <= 0) {
                    width = 2;
                }
                int height = fileData.getHeight() != null ? fileData.getHeight() : 0;
                if (height <= 0) {
                    height = 2;
                }
                photo.displayWidth = width;
                photo.displayHeight = height;
                if (width > screenWidth) {
                    float ratio = (float) screenWidth / (float) width;
                    photo.displayWidth = screenWidth;
                    photo.displayHeight = (int) (height * ratio);
                }
            }
        }

        /**
         * Binds the comment and resets the avatar before loading, or loads null so the target is
         * cleared. Up to four thumbnails get their index and fit type, and their slots are
         * emptied; the whole photo list is then handed to the loader.
         */
        private View getCommentView(MallMommyBuyComment comment, View convertView) {
            MallMommyBuyCommentView commentView = (MallMommyBuyCommentView) convertView;
            if (commentView == null) {
                commentView = new MallMommyBuyCommentView(MallMommyBuyCommentListActivity.this);
            }
            commentView.setOnPhotoClickListener(MallMommyBuyCommentListActivity.this);
            commentView.setItem(comment, false, false);
            commentView.setAvatar(null);
            if (comment.avatarPhoto != null) {
                comment.avatarPhoto.isSquare = true;
                comment.avatarPhoto.displayWidth = getResources().getDimensionPixelOffset(R.dimen.mall_comment_avatar_width);
                comment.avatarPhoto.displayHeight = getResources().getDimensionPixelOffset(R.dimen.mall_comment_avatar_height);
                BTImageLoader.loadImage(MallMommyBuyCommentListActivity.this, comment.avatarPhoto,
                        comment.avatarPhoto.displayWidth, comment.avatarPhoto.displayHeight,
                        commentView.getAvatarTarget());
            } else {
                BTImageLoader.loadImage(MallMommyBuyCommentListActivity.this, null,
                        0, 0,
                        commentView.getAvatarTarget());
            }
            //需要对item 的ItemPhoto 的一些属性做处理
            if (comment.photos != null && !comment.photos.isEmpty()) {
                int displayNum = Math.min(comment.photos.size(), 4);
                for (int i = 0; i < displayNum; i++) {
                    Object obj = comment.photos.get(i);
                    if (obj != null) {
                        ActiListItem.ItemPhoto photo = (ActiListItem.ItemPhoto) obj;
                        photo.index = i;
                        photo.fitType = 2;
                    }
                    commentView.setThumb(null, i);
                }
                BTImageLoader.loadItemPhotoImages(MallMommyBuyCommentListActivity.this, comment.photos,
                        commentView.getCommentTarget());
            }

            return commentView;
        }

        /**
         * Inflates the footer once and keeps its progress bar in a holder, then sets the bar from
         * mIsGetMore on every bind.
         */
        private View getMoreView(View convertView, ViewGroup parent) {
            Common.MoreItemHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(MallMommyBuyCommentListActivity.this);
                convertView = inflater.inflate(R.layout.list_more, parent, false);
                holder = new Common.MoreItemHolder();
                holder.progressBar = convertView.findViewById(R.id.more_item_progress);
                convertView.setTag(holder);
            }
            holder = (Common.MoreItemHolder) convertView.getTag();
            if (holder != null) {
                if (mIsGetMore) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }


    @Override
    public void onDoRefresh(RefreshableView view) {
        if (activityType != TYPE_COMMENT_LIST) {
            return;
        }
        if (mState == 0) {
            requestComments(0, true, false);
            setState(2, true, false);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires whenever the last row, which includes the header in the count, is visible. The
        // guards keep repeated scroll callbacks from sending duplicate requests. The value passed
        // on is the id of the last comment before the footer.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (mState == 0) {
                if (items == null || items.isEmpty()) {
                    return;
                }
                Common.Item last = items.get(items.size() - 1);
                if (last != null && last.type == 2) {
                    long lastId = 0;
                    if (items.size() >= 2 && items.get(items.size() - 2) != null) {
                        lastId = items.get(items.size() - 2).id;
                    }
                    onMore(lastId);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * Re-checks the idle state, switches to state 3, and keeps the request id so the receiver
     * appends the response instead of inserting it at the top.
     */
    protected void onMore(long last_post_id) {
        if (mState == 0) {
            setState(3, false, false);
            mMoreRequestId = requestComments(last_post_id, false, false);
        }
    }

    /**
     * Records a Like event, with "1" for a like and "0" for an unlike in the extra info.
     */
    private void logZan(boolean isLiked, String logTrackInfo) {
        logTrack(getPageName(), "Like", logTrackInfo, AliAnalytics.getLogExtInfo(null,
                isLiked ? "1" : "0", null, null, null, null, null, null));
    }

    /**
     * Passes the page tag, event name, track info and extras on to the mall analytics log as they
     * are.
     */
    private void logTrack(String actionTag, String actionEvent, String actionInfo, HashMap<String, String> actionExt) {
        AliAnalytics.logMallV3(actionTag, actionEvent, actionInfo, actionExt);
    }
}
