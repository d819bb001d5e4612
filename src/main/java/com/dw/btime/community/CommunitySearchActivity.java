/*
 * Runs the community search screen. Before a search it lists server hot keys and the locally
 * stored search history; after a search it lists posts, ads and recommended users. A keyword comes
 * from the search box, its hint, a history row or a hot key, and goes to CommunityMgr. The replies
 * arrive through the message receivers registered in onRegisterMessageReceiver. Those handlers
 * turn the raw MItemData JSON into BaseItem rows in mItems, which SearchAdapter maps to layouts by
 * row type. The handlers also reset the screen state that submitSearch checks, and the stored
 * request id tells a load-more reply apart from a fresh search.
 */
package com.dw.btime.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.community.view.CommunityAdHorizontalView;
import com.dw.btime.community.view.CommunityAdItemCustomImgView;
import com.dw.btime.community.view.CommunityAdVerticalView;
import com.dw.btime.community.view.CommunityHotKeyItem;
import com.dw.btime.community.view.CommunityHotKeyListItem;
import com.dw.btime.community.view.CommunityMediaBannerItem;
import com.dw.btime.community.view.CommunityPostArticleItemView;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.community.view.CommunityPostVideoItemView;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.community.view.CommunitySearchHotItemView;
import com.dw.btime.community.view.CommunitySearchRecUserItem;
import com.dw.btime.community.view.CommunitySearchRecommView;
import com.dw.btime.community.view.CommunityUserItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.ad.AdFlow;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.HotKey;
import com.bravero.webser.community.api.HotKeyListRes;
import com.dw.btime.dto.community.Post;
import com.bravero.webser.community.api.SearchItemListRes;
import com.dw.btime.dto.community.User;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CommunityMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTVideoUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the listener for article clicks, video clicks, hot-key clicks and recommended-user
 * clicks from its row views, and takes post operations (like, comment, follow, more) through the
 * base class's listener methods. Row types it builds are 0 more, 1 post, 2 divider, 5 history key,
 * 6 hot-key strip, 7 recommended users, 9 to 12 ads, 10 and 11 also video and article posts, and
 * 13 history title.
 */
public class CommunitySearchActivity extends CommunityDetailBaseActivity
        implements CommunityPostArticleItemView.OnItemArticleClickListener,
        CommunityPostVideoItemView.OnItemVideoClickListener,CommunitySearchHotItemView.OnHotKeyClickListener, CommunitySearchRecommView.OnSearchClickListener {
    /**
     * The search box. Its trimmed text, or its hint when the text is empty, is the keyword that
     * submitSearch sends.
     */
    private EditText keyEditText;
    private ImageView cleanButton;
    private TextView searchButton;
    private SearchAdapter adapter;
    /**
     * Last submitted keyword; loadMoreResults pages with it and onSearchMoreClick passes it to the
     * user list screen.
     */
    private String searchKey;
    /**
     * Analytics label for how the current search started: "Input", "Latest_Key" or "Hot_Key". It
     * is set just before each submit.
     */
    private String searchMode;
    /**
     * History keys loaded from CommunityMgr; refreshListItems renders them as type 5 rows under a
     * type 13 title.
     */
    private List<String> searchKeys;
    /**
     * Hot keys from the config cache or from the latest server reply, shown as one type 6 strip
     * row.
     */
    private List<HotKey> hotKeys;
    private boolean hasInit = false;
    /**
     * Raw result items received so far for the current keyword; its size is the offset sent with
     * the next load-more request.
     */
    private List<MItemData> searchResults = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset so the base class sees a live activity until onDestroy sets it back to true.
        mDestroy = false;
        searchKeys = BTEngine.singleton().getCommunityMgr().getCommunitySearchKeys();
        // Local flag: 1 while hot keys are still being fetched, 0 when cached keys could be shown
        // right away.
        int state = 1;
        setContentView(R.layout.community_search_activity);
        mParent = findViewById(R.id.root);
        initShareBar();
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        setEmptyVisible(false, false, null);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(
                SimpleImageLoader.with(this),
                true, this));
        // Hides the keyboard on any press or drag on the list. Returning false leaves the touch to
        // the ListView, so scrolling and item clicks still work.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() ==  MotionEvent.ACTION_DOWN || event.getAction() ==  MotionEvent.ACTION_MOVE) {
                    hideKeyboard(keyEditText);
                }
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is null before the first list build and after onDestroy.
                if(adapter == null)
                    return;
                if(position >= 0 && position < (adapter.getCount())) {
                    BaseItem baseItem = (BaseItem) adapter.getItem(position);
                    // A history row puts its key into the box and searches it as "Latest_Key".
                    // Setting the text also fires the TextWatcher, which shows the clean button.
                    if(baseItem != null && baseItem.itemType == 5) {
                        CommunityHotKeyItem item = ((CommunityHotKeyItem)baseItem);
                        if(!TextUtils.isEmpty(item.key)) {
                            searchMode = "Latest_Key";
                            keyEditText.setText(item.key);
                            submitCurrentKeyword();
                        }
                    } else if(isPostItem(baseItem)) {
                        CommunityPostItem item = ((CommunityPostItem) baseItem);
                        toPostDetail(item.pid);
                        hideKeyboard(keyEditText);
                    } else if(baseItem != null && (baseItem.itemType == 9
                            || baseItem.itemType == 10
                            || baseItem.itemType == 11)) {
                        CommunityPromItem item = ((CommunityPromItem) baseItem);
                        if(!TextUtils.isEmpty(item.url)) {
                            // A link BTUrl can parse is routed in-app under this page name. Any
                            // other link opens the Help web view with the raw URL and title type
                            // 1.
                            BTUrl url = BTUrl.parser(item.url);
                            if (url != null) {
                                loadBTUrl(url, null, 1, getPageName());
                            } else {
                                Intent intent = new Intent(CommunitySearchActivity.this, Help.class);
                                intent.putExtra("webview_url", item.url);
                                intent.putExtra("webview_title_type", 1);
                                startActivity(intent);
                            }
                        }
                    } else if(baseItem != null && baseItem.itemType == 12
                            && baseItem instanceof CommunityPromItem) {
                        CommunityPromItem item = ((CommunityPromItem) baseItem);
                        FileDataUtils.playVideo(CommunitySearchActivity.this, item.videoItem);
                    }
                }
            }
        });

        cleanButton = (ImageView) findViewById(R.id.btn_clean);
        // Clearing the text fires afterTextChanged with an empty editable, which hides this button
        // again.
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(keyEditText != null)
                    keyEditText.setText("");
            }
        });
        searchButton = (TextView)findViewById(R.id.search_tv);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchMode = "Input";
                submitCurrentKeyword();
            }
        });
        ImageView backIv = (ImageView) findViewById(R.id.back_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        keyEditText = (EditText) findViewById(R.id.key_et);
        // The keyboard's search action submits like the search button does. Returning true marks
        // the action as handled; other actions fall through to the default handling.
        keyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchMode = "Input";
                    submitCurrentKeyword();
                    return true;
                }
                return false;
            }
        });
        keyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clean button is shown only while the box holds text.
                updateCleanButtonVisibility(!TextUtils.isEmpty(editable));
            }
        });
        // The keyboard is requested twice: once right away below, and once 80 ms later after focus
        // has been requested on the box.
        MyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                keyEditText.requestFocus();
                KeyBoardUtils.showSoftKeyBoard(keyEditText);
            }
        }, 80);
        KeyBoardUtils.showSoftKeyBoard(this, keyEditText);
        // With no cached hot keys the screen enters state 1 and fetches them. With cached keys it
        // enters state 0 and shows those keys plus history at once. A fresh hot-key request is
        // sent in both branches; its reply replaces the list through the
        // "/community/search/hot/keys/get" receiver.
        List<HotKey> hotKeys = BTEngine.singleton().getConfig().getCommunitySearchHotKeys();
        if (hotKeys == null || hotKeys.isEmpty()) {
            state = 1;
            setState(state, false, true, true);
            BTEngine.singleton().getCommunityMgr().requestHotKey(0);
        } else {
            this.hotKeys = hotKeys;
            state = 0;
            setState(state, false, false, true);
            refreshListItems(searchKeys, this.hotKeys, null, null);
        }
        if (state == 0) {
            BTEngine.singleton().getCommunityMgr().requestHotKey(0);
        }
    }

    @Override
    public void setEmptyVisible(boolean visible, boolean isSearchEmpty, String tip) {
        BTViewUtils.setClickableEmptyViewVisibleV2(mEmpty, this, visible, isSearchEmpty, null, null, R.drawable.ic_search_empty_top_img);
    }

    /**
     * Changes visibility only when it differs from the wanted state. The hidden state is GONE, and
     * INVISIBLE is treated as hidden too.
     */
    private void updateCleanButtonVisibility(boolean showClean){
        if(cleanButton != null) {
            int currentCleanBtnVisibility = cleanButton.getVisibility();
            if (showClean) {
                if (currentCleanBtnVisibility == View.INVISIBLE || currentCleanBtnVisibility == View.GONE) {
                    cleanButton.setVisibility(View.VISIBLE);
                }
            } else if (currentCleanBtnVisibility == View.VISIBLE) {
              cleanButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The keyboard is closed before finishing so it does not stay on screen over the previous
     * activity.
     */
    private void goBack(){
        hideKeyboard(keyEditText);
        finish();
    }

    /**
     * Submits from the box or its hint with no trace info; hot-key searches call submitSearch with
     * their own trace info instead.
     */
    private void submitCurrentKeyword(){
        submitSearch(null);
    }

    /**
     * An empty box falls back to the hint unless the hint equals the treasury key string, in which
     * case the tip is shown. For example, an empty box with hint "abc" searches "abc". The keyword
     * is written back into the box with the cursor at its end and saved to history before the
     * state check. A search typed while a request is still pending is therefore recorded but not
     * sent.
     */
    private void submitSearch(String logTraceInfo){
        String searchText = keyEditText.getText().toString().trim();
        if(TextUtils.isEmpty(searchText) && keyEditText.getHint() != null){
            searchText = keyEditText.getHint().toString().trim();
            if(isTreasuryKey(searchText)){
                searchText = "";
            }
        }
        if(TextUtils.isEmpty(searchText)){
            CommonUI.showTipInfo(this, R.string.str_community_search_empty_tip);
            return;
        } else {
            try {
                keyEditText.setText(searchText);
                keyEditText.setSelection(searchText.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        searchKey =  searchText;
        saveCurrentSearchKey();
        // The request is sent only when mState is 0; reply handlers reset it with setState(0,
        // ...). Offset 0 starts a fresh result list, and the setState(1, ...) call after it shows
        // the in-progress state.
        if(mState == 0) {
            AliAnalytics.logCommunityV3(getPageName(), "Search"
                    , logTraceInfo, AliAnalytics.getLogExtInfo(null, null, searchMode, searchKey, null, null, null, null));
            BTEngine.singleton().getCommunityMgr().requestSearchItems(3, searchKey, 0, false);
            setState(1, false, true, true);
            hideKeyboard(keyEditText);
        }
    }

    /**
     * Compares with the localized treasury key resource; an empty key never matches.
     */
    private boolean isTreasuryKey(String inputKey){
        if(TextUtils.isEmpty(inputKey)){
            return false;
        } else  {
            return TextUtils.equals(inputKey, getResources().getString(R.string.str_treasury_search_key));
        }
    }

    /**
     * Updates an existing history entry first and inserts a new entry only when updateSearchKey
     * reports no updated entries, so repeating a keyword does not add it twice.
     */
    private void saveCurrentSearchKey(){
        CommunityMgr communityMgr = BTEngine.singleton().getCommunityMgr();
        int uCount = communityMgr.updateSearchKey(searchKey);
        if(uCount <= 0){
            communityMgr.saveCommunitySearchKey(searchKey);
        }
    }

    /**
     * Same update-or-insert rule as saveCurrentSearchKey, for keys that were not typed into the
     * box; empty keys are ignored.
     */
    private void saveSearchKey(String key){
        if(TextUtils.isEmpty(key)){
            return;
        }
        CommunityMgr communityMgr = BTEngine.singleton().getCommunityMgr();
        int uCount = communityMgr.updateSearchKey(key);
        if(uCount <= 0){
            communityMgr.saveCommunitySearchKey(key);
        }
    }

    private void hideKeyboard(EditText keyEditText){
        KeyBoardUtils.hideSoftKeyBoard(this, keyEditText);
    }

    @Override
    public void onBTMore(){
        loadMoreResults();
    }

    /**
     * The offset is the count of raw items received so far. For example, after a first reply of 20
     * items the next request starts at 20. The returned id goes into mMoreRequestId so the items
     * receiver can recognize this reply as an append.
     */
    private void loadMoreResults() {
        int curCount = 0;
        if(searchResults != null)
            curCount = searchResults.size();
        setState(3, false, false, true);
        mMoreRequestId = BTEngine.singleton().getCommunityMgr().requestSearchItems(2, searchKey, curCount, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mPause mirrors the foreground state for base-class code that checks it.
        mPause = false;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        mDestroy = true;
        hideKeyboard(keyEditText);
        if (mListView != null) {
            mListView.setAdapter(null);
            adapter = null;
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
        if(searchKeys != null){
            searchKeys.clear();
            searchKeys = null;
        }
        if(searchResults != null){
            searchResults.clear();
            searchResults = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // A new reply to a post raises that post's reply count; the post id comes from the
        // "community_post_id" extra, with 0 when it is absent.
        registerMessageReceiver("/community/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                final long pid = message.getData().getLong("community_post_id", 0);
                if(BaseActivity.isMessageOK(message)) {
                    updateReplyNum(pid, true);
                }
            }
        });
        // A deleted reply lowers the matching post's reply count, which updateReplyNum clamps at
        // zero.
        registerMessageReceiver("/community/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                final long pid = message.getData().getLong("community_post_id", 0);
                if(BaseActivity.isMessageOK(message)) {
                    updateReplyNum(pid, false);
                }
            }
        });
        // The state is reset to 0 whether or not the request succeeded, which re-enables
        // submitSearch. On success the default key becomes the box hint and the key list replaces
        // hotKeys. On failure the existing hotKeys are kept. In both cases the rows showing are
        // replaced by the hot-key strip and history only.
        registerMessageReceiver("/community/search/hot/keys/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                setState(0, false, false, false);
                final int type = message.getData().getInt("type", -1);
                if(BaseActivity.isMessageOK(message)) {
                    HotKeyListRes keyListRes = (HotKeyListRes) message.obj;
                    if(keyListRes != null){
                        HotKey keyDefault = keyListRes.getKeyDefault();
                        setSearchHint(keyDefault);
                        hotKeys = keyListRes.getKeyList();
                    }
                }
                refreshListItems(searchKeys, hotKeys, null, null);
            }
        });

        registerMessageReceiver("/community/search/items/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                // Replies flagged as coming from the user recommendation request are ignored here;
                // only search replies drive this list.
                final boolean isCommunityUserRecomm = bundle.getBoolean("from_community_user_recomm", false);
                if(isCommunityUserRecomm){
                    return;
                }
                setState(0, false, false, false);
                final int requestId = bundle.getInt("requestId", 0);
                boolean isLoadMore = false;
                // A reply counts as a load-more only when its request id equals the stored nonzero
                // id from loadMoreResults; every other reply is handled as a fresh search.
                if(mMoreRequestId != 0 && mMoreRequestId == requestId){
                    isLoadMore = true;
                }
                if(BaseActivity.isMessageOK(message)) {
                    SearchItemListRes itemsRes = (SearchItemListRes) message.obj;
                    List<MItemData> items = null;
                    List<User> users = null;
                    if(itemsRes != null){
                        if(itemsRes.getItemDataList() != null){
                            items = itemsRes.getItemDataList().getList();
                        }
                       users = itemsRes.getResultUserList();
                    }
                    // For a page, more rows are assumed when it returned at least the "count" from
                    // the reply bundle; for example, 20 items for a count of 20 keeps the more
                    // row. A null page still goes to appendSearchItems, which removes the old more
                    // row.
                    if(isLoadMore){
                        boolean hasMore = false;
                        final int count = bundle.getInt("count", 0);
                        if(items != null){
                            if(items.size() >= count){
                                hasMore = true;
                            }
                            if(searchResults == null){
                                searchResults = new ArrayList<>();
                            }
                            searchResults.addAll(items);
                        }
                        appendSearchItems(items, hasMore);
                    } else {
                        // A fresh search replaces the raw results and rebuilds the list from
                        // results and recommended users only, so hot keys and history disappear.
                        searchResults = items;
                        refreshListItems(null, null, searchResults, users);
                    }
                } else{
                    // A failed page removes the more row. A failed fresh search shows the
                    // no-results empty view instead.
                    if(isLoadMore){
                        appendSearchItems(null, false);
                    } else {
                        setEmptyVisible(true, true, null);
                    }
                }

            }
        });

        registerMessageReceiver("/community/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // A new comment raises the comment count of the matching post.
                final long pid = message.getData().getLong("community_post_id", 0);
                if(BaseActivity.isMessageOK(message)) {
                    updateCommentNum(pid, 0, true);
                }
            }
        });

        registerMessageReceiver("/community/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                final long pid = message.getData().getLong("community_post_id", 0);
                // Deleting a comment also removes its replies, so the "reply_num" extra is
                // subtracted from the post's reply count.
                final int replyNum = message.getData().getInt("reply_num", 0);
                if(BaseActivity.isMessageOK(message)) {
                    updateCommentNum(pid, replyNum, false);
                }
            }
        });
    }
    @Override
    public void updateCommentNum(long pid, int replyNum, boolean isAdd){
        int count;
        BaseItem item;
        if (mItems != null) {
            count = mItems.size();
            for (int i = 0; i < count; i++) {
                item = mItems.get(i);
                if(isPostItem(item)) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == pid) {
                        if (isAdd) {
                            ++postItem.commentNum;
                        } else {
                            --postItem.commentNum;
                            if (postItem.commentNum < 0) {
                                postItem.commentNum = 0;
                            }
                            postItem.replyNum -= replyNum;
                            if (postItem.replyNum < 0) {
                                postItem.replyNum = 0;
                            }
                        }
                    }
                }
            }
        }
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateReplyNum(long pid, boolean isAdd) {
        int count;
        BaseItem item;
        if (mItems != null) {
            count = mItems.size();
            for (int i = 0; i < count; i++) {
                item = mItems.get(i);
                if(isPostItem(item)) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == pid) {
                        if (isAdd) {
                            ++postItem.replyNum;
                        } else {
                            --postItem.replyNum;
                            if (postItem.replyNum < 0) {
                                postItem.replyNum = 0;
                            }
                        }
                    }
                }
            }
        }
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void updatePostAfterLike(long pid, boolean isLike, boolean needChangeNum) {
        boolean needNotify = false;
        int count;
        BaseItem item;
        if (mItems != null) {
            count = mItems.size();
            for (int i = 0; i < count; i++) {
                item = mItems.get(i);
                if(isPostItem(item)) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == pid) {
                        postItem.isLiked = isLike;
                        postItem.zaning = false;

                        if(needChangeNum){
                            if(isLike){
                                ++postItem.likeNum;
                            } else {
                                --postItem.likeNum;
                            }
                        }
                        needNotify = true;
                        break;
                    }
                }
            }
        }

        if(needNotify && adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void updateAfterDelete(long pid){
        boolean needNotify = false;
        int count;
        BaseItem item;
        int divIndex = 0;
        if (mItems != null) {
            count = mItems.size();
            for (int i = 0; i < count; i++) {
                item = mItems.get(i);
                if (isPostItem(item)) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == pid) {
                        divIndex = i;
                        mItems.remove(i);
                        needNotify = true;
                        break;
                    }
                }
            }
            // This second pass only removes a divider whose index equals divIndex, the index where
            // the post row was.
            for (int i = 0; i < mItems.size(); i++) {
                item = mItems.get(i);
                if(item != null && item.itemType == 2){
                    if(divIndex == i){
                        mItems.remove(i);
                        needNotify = true;
                        break;
                    }
                }
            }
        }
        checkEmpty();
        deleteTopic(pid);
        if(needNotify && adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void updatePostAfterFollow( long uid, int relation){
        boolean needNotify = false;
        int count;
        BaseItem item;
        if (mItems != null) {
            count = mItems.size();
            for (int i = 0; i < count; i++) {
                item = mItems.get(i);
                if(isPostItem(item)) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.uid == uid) {
                        if(postItem.userItem != null) {
                            postItem.isRefresh = false;
                            postItem.userItem.relation = relation;
                        }
                        needNotify = true;
                    }
                }
            }
        }

        if(needNotify && adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void updatePostAfterCollect(long pid, boolean isCollect) {
        boolean needNotify = false;
        int count;
        BaseItem item;
        if (mItems != null) {
            count = mItems.size();
            for (int i = 0; i < count; i++) {
                item = mItems.get(i);
                if(isPostItem(item)) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == pid) {
                        postItem.isCollected = isCollect;
                        needNotify = true;
                        break;
                    }
                }
            }
        }

        if(needNotify && adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty default key leaves the previous hint in place; submitSearch uses the hint when the
     * box is empty.
     */
    private void setSearchHint(HotKey keyDefault){
        if(keyEditText == null || keyDefault == null){
            return;
        }
        if(!TextUtils.isEmpty(keyDefault.getKey())){
            keyEditText.setHint(keyDefault.getKey());
        }
    }

    /**
     * Appends one more page to the existing rows. It first drops the last type 0 more row,
     * scanning from the end. Each post becomes a CommunityPostItem followed by a divider. Each ad
     * not on the black list becomes a prom row followed by a divider. A new more row is added only
     * when hasMore is true, and the adapter is created on first use.
     */
    private void appendSearchItems(List<MItemData> items, boolean isHasMore){
        if(mItems == null){
            mItems = new ArrayList<>();
        } else if(mItems.size() > 0){
            for(int i = mItems .size() - 1; i >=0; i--){
               BaseItem item = mItems.get(i );
                if(item != null && item.itemType == 0){
                    mItems.remove(i);
                    break;
                }
            }
        }
        HashMap<Long, Long> blackAdSet = BTEngine.singleton().getConfig().getAdBannerBlackMap();
        // Null items still run the cleanup and adapter steps, which is how a failed page removes
        // its spinner row.
        if(items != null){
            Gson gson = GsonUtil.createGson();
            Post post = null;
            AdFlow adFlow = null;
            CommunityPromItem promItem = null;
            for(int i = 0; i < items.size(); i++){
                MItemData item = items.get(i);
                if(item != null && item.getType() != null){
                    final int itemType = item.getType();
                    if(itemType == 1) {
                        // Rows with empty data or JSON that Gson cannot parse are skipped without
                        // breaking the page.
                        if (!TextUtils.isEmpty(item.getData())) {
                            post = null;
                            try {
                                post = gson.fromJson(item.getData(), Post.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if(post == null){
                                continue;
                            }
                            CommunityPostItem pItem = new CommunityPostItem(1, post, this);
                            CommunityMediaBannerItem mediaBannerItem = null;
                            if(pItem.mMediaBanner != null){
                                mediaBannerItem = pItem.mMediaBanner;
                            }
                            // A media banner of type 7 turns the row into a type 10 video post and
                            // type 8 into a type 11 article post; any other banner keeps the plain
                            // type 1 layout.
                            if(mediaBannerItem != null){
                                if(mediaBannerItem.itemType == 7){
                                    pItem = new CommunityPostItem(10, post, false, this);
                                }else if(mediaBannerItem.itemType == 8){
                                    pItem = new CommunityPostItem(11, post, false, this);
                                }
                            }
                            mItems.add(pItem);
                            BaseItem line = new BaseItem(2);
                            mItems.add(line);
                        }
                    } else if(itemType == 5){
                        if (!TextUtils.isEmpty(item.getData())) {
                            adFlow = null;
                            try {
                                adFlow = gson.fromJson(item.getData(), AdFlow.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if(adFlow == null){
                                continue;
                            } else {
                                int type = -1;
                                if(adFlow.getType() != null){
                                    type = adFlow.getType();
                                }
                                long pid = 0;
                                if(adFlow.getPid() != null){
                                    pid = adFlow.getPid();
                                }
                                // Ads found in the config black map are dropped before any row is
                                // made, so ads closed earlier do not come back.
                                boolean inBlackList = BTEngine.singleton().getConfig().isInAdBlackList(blackAdSet, adFlow);
                                if(inBlackList){
                                    continue;
                                }
                                promItem = null;
                                // Ad types map to rows as 1300 to 9, 1301 to 10, 1302 to 11 and
                                // 1303 to 12. Any other ad type yields no row and no divider.
                                if (type == 1300) {
                                    promItem = new CommunityPromItem(9, adFlow);
                                } else if (type == 1301) {
                                    promItem = new CommunityPromItem(10, adFlow);
                                } else if (type == 1302) {
                                    promItem = new CommunityPromItem(11, adFlow);
                                } else if(type == 1303){
                                    promItem = new CommunityPromItem(12, adFlow);
                                }
                                if(promItem != null) {
                                    mItems.add(promItem);
                                    BaseItem line = new BaseItem(2);
                                    mItems.add(line);
                                }
                            }
                        }
                    }
                }
            }
        }


        if(isHasMore){
            mItems.add(new BaseItem(0));
        }
        if(adapter == null){
            adapter = new SearchAdapter();
            mListView.setAdapter(adapter);

        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a fresh row list and then replaces mItems with it. The order is hot-key strip,
     * history title and keys, results, and a more row when there are 20 or more results.
     * Recommended users, when given, go at the very top with a divider under them. Rows already in
     * mItems with a matching id are updated and taken from the old list, so each old row is reused
     * at most once. Callers pass null for the parts they do not want shown.
     */
    private void refreshListItems(List<String> localSearchKeys, List<HotKey> hotKeys, List<MItemData> searchResults, List<User> recommUserList){
        List<BaseItem> itemList = new ArrayList<>();
        HashMap<Long, Long> blackAdSet = BTEngine.singleton().getConfig().getAdBannerBlackMap();
        if(hotKeys != null && !hotKeys.isEmpty()){
            CommunityHotKeyListItem item = new CommunityHotKeyListItem(6, hotKeys);
            itemList.add(item);
        }
        if(localSearchKeys != null && !localSearchKeys.isEmpty()){
            int keysSize = localSearchKeys.size();
            // The title row is added only when at least one key exists, though empty keys after it
            // are skipped individually.
            if(keysSize > 0){
                BaseItem title = new BaseItem(13);
                itemList.add(title);
            }
            for(int i = 0; i < keysSize; i++){
                String key = localSearchKeys.get(i);
                if(!TextUtils.isEmpty(key)) {
                    CommunityHotKeyItem item = new CommunityHotKeyItem(5, key);
                    itemList.add(item);
                }
            }
        }
        boolean needScrollTop = false;
        if(searchResults != null) {
            boolean isMore = false;
            needScrollTop = true;
            // 20 or more results add a more row at the end; 19 do not.
            isMore = searchResults.size() >= 20;
            CommunityPostItem postItem = null;
            CommunityMediaBannerItem mediaBannerItem = null;
            AdFlow adFlow = null;
            Post post = null;
            Gson gson = GsonUtil.createGson();
            long pid = 0;
            int promType = 0;
            for (int i = 0; i < searchResults.size(); i++) {
                MItemData item = searchResults.get(i);
                if(item != null && item.getType() != null) {
                    int itemType = item.getType();
                    if(itemType == 1) {
                        if (!TextUtils.isEmpty(item.getData())) {
                            post = null;
                            try {
                                post = gson.fromJson(item.getData(), Post.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if(post == null){
                                continue;
                            }
                            postItem = null;
                            if(post.getId() != null){
                                pid = post.getId();
                            }
                            // Only plain type 1 post rows are candidates for reuse. A reused row
                            // is removed from the old list so a later duplicate pid in the same
                            // reply gets a new row.
                            if (mItems != null) {
                                for (int j = 0; j < mItems.size(); j++) {
                                    BaseItem baseItem = mItems.get(j);
                                    if (baseItem != null && baseItem.itemType == 1) {
                                        CommunityPostItem dItem = ((CommunityPostItem) baseItem);
                                        if (dItem.pid == pid) {
                                            postItem = dItem;
                                            postItem.update(post, this);
                                            mItems.remove(j);
                                            break;
                                        }
                                    }
                                }
                            }
                            if (postItem == null) {
                                postItem = new CommunityPostItem(1, post, this);
                            }
                            mediaBannerItem = null;
                            if(postItem.mMediaBanner != null){
                                mediaBannerItem = postItem.mMediaBanner;
                            }
                            // When the post has a video or article banner, the reused or new type
                            // 1 row is replaced by a new type 10 or 11 row built from the same
                            // post.
                            if(mediaBannerItem != null){
                                if(mediaBannerItem.itemType == 7){
                                    postItem = new CommunityPostItem(10, post, false, this);
                                }else if(mediaBannerItem.itemType == 8){
                                    postItem = new CommunityPostItem(11, post, false, this);
                                }
                            }
                            // Result posts get the measured single-line text height from the base
                            // class before they are shown.
                            postItem.singleLineHeight = mContentTvSingleHeight;
                            itemList.add(postItem);
                            BaseItem line = new BaseItem(2);
                            itemList.add(line);
                        }
                    } else if(itemType == 5){
                        if (!TextUtils.isEmpty(item.getData())) {
                            adFlow = null;
                            try {
                                adFlow = gson.fromJson(item.getData(), AdFlow.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if(adFlow == null){
                                continue;
                            }
                            // For ads the aid is the key matched against existing prom rows' pid.
                            if(adFlow.getAid() != null){
                                pid = adFlow.getAid();
                            }
                            if(adFlow.getType() != null){
                                promType = adFlow.getType();
                            }
                            boolean inBlackList = BTEngine.singleton().getConfig().isInAdBlackList(blackAdSet, adFlow);
                            if(inBlackList){
                                continue;
                            }
                            CommunityPromItem promItem = null;
                            // Each ad type reuses an existing row of its own row type with the
                            // same aid. Otherwise a new row is created: 1300 makes type 9, 1301
                            // type 10, 1302 type 11, 1303 type 12.
                            if(promType == 1300){
                                if (mItems != null) {
                                    for (int j = 0; j < mItems.size(); j++) {
                                        BaseItem sItem = mItems.get(j);
                                        if (sItem != null && sItem.itemType == 9) {
                                            CommunityPromItem dItem = ((CommunityPromItem) sItem);
                                            if (dItem.pid == pid) {
                                                promItem = dItem;
                                                promItem.update(adFlow);
                                                mItems.remove(j);
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (promItem == null) {
                                    promItem = new CommunityPromItem(9, adFlow);
                                }
                            } else if(promType == 1301){
                                if (mItems != null) {
                                    for (int j = 0; j < mItems.size(); j++) {
                                        BaseItem sItem = mItems.get(j);
                                        // The instanceof test is needed here because type 10 rows
                                        // can also be video posts.
                                        if (sItem instanceof CommunityPromItem && sItem.itemType == 10) {
                                            CommunityPromItem dItem = ((CommunityPromItem) sItem);
                                            if (dItem.pid == pid) {
                                                promItem = dItem;
                                                promItem.update(adFlow);
                                                mItems.remove(j);
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (promItem == null) {
                                    promItem = new CommunityPromItem(10, adFlow);
                                }
                            } else if(promType == 1302){
                                if (mItems != null) {
                                    for (int j = 0; j < mItems.size(); j++) {
                                        BaseItem sItem = mItems.get(j);
                                        if (sItem instanceof CommunityPromItem && sItem.itemType == 11) {
                                            CommunityPromItem dItem = ((CommunityPromItem) sItem);
                                            if (dItem.pid == pid) {
                                                promItem = dItem;
                                                promItem.update(adFlow);
                                                mItems.remove(j);
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (promItem == null) {
                                    promItem = new CommunityPromItem(11, adFlow);
                                }
                            } else if(promType == 1303){
                                if (mItems != null) {
                                    for (int j = 0; j < mItems.size(); j++) {
                                        BaseItem sItem = mItems.get(j);
                                        if (sItem != null && sItem.itemType == 12) {
                                            CommunityPromItem dItem = ((CommunityPromItem) sItem);
                                            if (dItem.pid == pid) {
                                                promItem = dItem;
                                                promItem.update(adFlow);
                                                mItems.remove(j);
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (promItem == null) {
                                    promItem = new CommunityPromItem(12, adFlow);
                                }
                            }
                            if(promItem != null) {
                                itemList.add(promItem);
                                BaseItem line = new BaseItem(2);
                                itemList.add(line);
                            }
                        }
                    }
                }
            }
            if(isMore){
                itemList.add(new BaseItem(0));
            }
        }

        // A non-null user list, even an empty one, adds the recommended-user row. The existing
        // type 7 row is reused when present.
        if(recommUserList != null) {
            CommunitySearchRecUserItem recUserItem = null;
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 7) {
                        recUserItem = ((CommunitySearchRecUserItem) item);
                        recUserItem.update(recommUserList);
                        mItems.remove(i);
                        break;
                    }
                }
            }
            if (recUserItem == null) {
                recUserItem = new CommunitySearchRecUserItem(7, recommUserList);
            }
            BaseItem line = new BaseItem(2);
            // Inserting the divider first and then the user row at index 0 leaves the user row on
            // top with the divider directly under it.
            itemList.add(0, line);
            itemList.add(0, recUserItem);
        }
        mItems = itemList;
        // An empty build shows the empty view. Otherwise the keyboard is kept hidden and the
        // window stops resizing for it while rows are showing.
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, getResources().getString(R.string.str_community_search_empty));
        } else {
            setEmptyVisible(false, false, getResources().getString(R.string.str_community_search_empty));
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        if(adapter == null){
            adapter = new SearchAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Only a build with search results jumps back to the first row; history and hot-key
        // rebuilds keep the scroll position.
        if(needScrollTop && mListView != null){
            mListView.setSelection(0);
        }
    }

    @Override
    public void onItemArticleClick(String url, String logTrackInfo) {
        if(!TextUtils.isEmpty(url)) {
            onQbb6Click(url);
            AliAnalytics.logCommunityV3(getPageName(), "Click"
                    , logTrackInfo, null);
        }
    }

    @Override
    public void onItemVideoClick(FileItem videoFileItem, String logTrackInfo) {
        if (videoFileItem != null) {
            if (videoFileItem.fileData != null) {
                playVideo(0, 0, videoFileItem.local, videoFileItem.fileData, false, false, false);
            } else {
                BTVideoUtils.playVideo(this, videoFileItem);
            }
            AliAnalytics.logCommunityV3(getPageName(), "Click_Video"
                    , logTrackInfo, null);
        }
    }

    /**
     * Removes the key from the in-memory list and from CommunityMgr's store, then rebuilds history
     * and hot keys; any search results showing are dropped by the rebuild.
     */
    private void deleteSearchKey(String deleteKey){
        if(TextUtils.isEmpty(deleteKey)){
            return;
        }
        if(searchKeys == null){
            return;
        }
        if(searchKeys.isEmpty()){
            return;
        }
        searchKeys.remove(deleteKey);
        BTEngine.singleton().getCommunityMgr().deleteCommunitySearchKey(deleteKey);
        refreshListItems(searchKeys, hotKeys, null, null);
    }

    /**
     * Empties both the in-memory history and the stored one, then rebuilds; the history title
     * disappears because it needs at least one key.
     */
    private void clearSearchKeys(){
        if(searchKeys == null){
            return;
        }
        searchKeys.clear();
        BTEngine.singleton().getCommunityMgr().deleteCommunitySearchKeys();
        refreshListItems(searchKeys, hotKeys, null, null);
    }

    @Override
    public void onLike(final long pid, final long uid, final boolean like, String logTrackInfo) {
        if (mHandler == null) {
            return;
        }
        addLog(null, like ? "1" : "0", "Like"
                , logTrackInfo);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BTEngine.singleton().getCommunityMgr().requestPostLike(pid, uid, like);
            }
        }, 200);
    }

    @Override
    public void onComment(final long pid, boolean reply, String logTrackInfo) {
        if (reply) {
            if (Utils.isEmptyUserName()) {
                CommonUI.showFixNameErrorDlg(this, 1, pid);
            } else {
                Intent intent = new Intent(this, CommunityNewTopicActivity.class);
                intent.putExtra("community_from_comment", true);
                intent.putExtra("community_post_id", pid);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, CommunityTopicDetailActivity.class);
            intent.putExtra("community_post_id", pid);
            intent.putExtra("community_from_comment", true);
            startActivity(intent);
        }
    }

    @Override
    public void onMoreClick(long pid, long feedId) {
        CommunityPostItem item = getPostItem(feedId);
        showOperDlg(feedId, item, false);
    }

    @Override
    public void onFollow(long pid,  long uid, String logTrackInfo){
        follow(pid, uid, logTrackInfo);
    }

    @Override
    public void onAllTopicClick(long topicId, String logTrackInfo) {
        toPostDetail(topicId);
    }

    @Override
    public void onSingleClick(int itemType, long uid) {
        toPhotoGallery(0, uid, itemType);
    }

    @Override
    public void onThumbClick(int itemType, long uid, int index) {
        toPhotoGallery(index, uid, itemType);
    }

    @Override
    protected void toPhotoGallery(int curIndex, long feedId, int type){
        if(mItems == null)
            return;
        BaseItem item;
        CommunityPostItem feed = null;
        int count = mItems.size();
        for(int i = 0; i < count; i++){
            item = mItems.get(i);
            if(item != null && item.itemType == type && type == 1) {
                feed = ((CommunityPostItem) item);
                if (feedId == feed.pid) {
                    break;
                } else {
                    feed = null;
                }
            }
        }
        if(feed == null){
            return;
        }
        if(feed.isVideo) {
            Flurry.logEventCommunityVideoPlay();
            FileItem item_video = CommunityUtils.getVideoFileItem(feed.fileItemList);
            if(item_video != null)
                playVideo(0, 0, item_video.local, item_video.fileData, false, false, false);
        }else{
            addLog(null, null, "View_Image", feed.logTrackInfo);
            toPhotoGallery(CommunityUtils.getFiles(feed.fileItemList), curIndex,
                    CommunityUtils.getGsonList(feed.fileItemList),
                    CommunityUtils.getRadioFiles(feed.fileItemList),
                    CommunityUtils.getWidths(feed.fileItemList),
                    CommunityUtils.getHeights(feed.fileItemList),
                    CommunityUtils.getFitType(feed.fileItemList));
        }
    }

    @Override
    public void onAvatarClick(long uid) {
        toOwn(uid);
    }

    @Override
    public void onHotKeyClick(String key, String url, List<AdTrackApi> trackApiList, String logTrackInfo){
        searchMode = "Hot_Key";
        AdMonitor.addMonitorLog(this, trackApiList, 2);
        if(TextUtils.isEmpty(url)){
            keyEditText.setText(key);
            submitSearch(logTrackInfo);
        } else {
            onQbb6Click(url);
            HashMap<String, String> dataTrackMap = new HashMap<>();
            dataTrackMap.put("Search_Mode", searchMode);
            dataTrackMap.put("Key_Words", key);
            AliAnalytics.logCommunityV3(getPageName(), "Search"
                    , logTrackInfo, dataTrackMap);

            saveSearchKey(key);
            searchKeys = BTEngine.singleton().getCommunityMgr().getCommunitySearchKeys();
            if(searchKeys != null && hotKeys != null){
                refreshListItems(searchKeys, hotKeys, null, null);
            }
        }
    }

    @Override
    protected void addViewItemLog(BaseItem item) {
        if(item instanceof CommunityHotKeyListItem){
            CommunityHotKeyListItem hotKeyListItem = ((CommunityHotKeyListItem)item);
            if(hotKeyListItem.hotKeyItems != null && hotKeyListItem.hotKeyItems.size() > 0){
                for(CommunityHotKeyItem hotKeyItem : hotKeyListItem.hotKeyItems){
                    if(hotKeyItem == null){
                        continue;
                    }
                    HashMap<String, String> dataTrackMap = new HashMap<>();
                    dataTrackMap.put("Key_Words", hotKeyItem.key);
                    AdMonitor.addMonitorLog(this, hotKeyItem.trackApiList, 1);
                    AliAnalytics.logCommunityV3(getPageName(), "View"
                            , hotKeyItem.logTrackInfo, dataTrackMap);
                }
            }
        }
    }

    /**
     * Types 10 and 11 are shared with ad rows, so a row counts as a post only when it is also a
     * CommunityPostItem.
     */
    private boolean isPostItem(BaseItem item){
        if(item == null){
            return false;
        }
        return item instanceof CommunityPostItem && (item.itemType == 1
                || item.itemType == 11
                || item.itemType == 10);
    }

    /**
     * Reads mItems directly with no copy. Every method that changes mItems calls
     * notifyDataSetChanged afterwards, or creates this adapter when it does not exist yet.
     */
    class SearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int i) {
            // Out-of-range positions return null; removeAdItem relies on this for the last row.
            if (mItems == null || i < 0 || i >= mItems.size()) {
                return null;
            }
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // ListView requires every getItemViewType value to lie in [0, count). View types used
            // here run from 0 to 14, so this count must stay above the largest view type in use.
            return 15;
        }

        @Override
        public int getItemViewType(int i) {
            // Ad rows of types 10 and 11 are given view types 12 and 14, so they never share
            // recycled views with video and article posts of the same types. Type 10 and type 12
            // ads both map to 12 because they use the same vertical ad layout.
            BaseItem item = (BaseItem) getItem(i);
            if (item instanceof CommunityPromItem && item.itemType == 10) {
                return 12;
            } else if (item instanceof CommunityPromItem && item.itemType == 11) {
                return 14;
            }
            return item.itemType;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View thisView = view;
            final BaseItem item = (BaseItem) getItem(i);
            final int position = i;
            if (item == null) {
                return null;
            }
            // A recycled view always matches this row's layout because getItemViewType gives each
            // layout its own view type. Inflation happens only when there is nothing to reuse.
            if (view == null) {
                // Each row type inflates its own layout. Rows of types 10 and 11 use the post
                // layouts only for CommunityPostItem and fall through to the ad layouts otherwise.
                if(item.itemType == 5){
                    thisView = LayoutInflater.from(CommunitySearchActivity.this).
                            inflate(R.layout.community_search_history_item, viewGroup, false);
                    Common.HistoryHolder holder = new Common.HistoryHolder();
                    holder.mDeleteIv = (ImageView)thisView.findViewById(R.id.del_iv);
                    holder.mKeyTv = (TextView)thisView.findViewById(R.id.key_tv);
                    thisView.setTag(holder);
                } else if(item.itemType == 13){
                    thisView = LayoutInflater.from(CommunitySearchActivity.this).
                            inflate(R.layout.community_search_history_title, viewGroup, false);
                    Common.ClearHolder holder = new Common.ClearHolder();
                    holder.titleIv = (ImageView) thisView.findViewById(R.id.iv_clear_history);
                    thisView.setTag(holder);
                } else if (item.itemType == 1) {
                    thisView = LayoutInflater.from(CommunitySearchActivity.this).
                            inflate(R.layout.community_post_item, viewGroup, false);
                } else if (item.itemType == 10 && item instanceof CommunityPostItem) {
                    thisView = LayoutInflater.from(CommunitySearchActivity.this).
                            inflate(R.layout.community_post_video_item, viewGroup, false);
                } else if (item.itemType == 11 && item instanceof CommunityPostItem) {
                    thisView = LayoutInflater.from(CommunitySearchActivity.this).
                            inflate(R.layout.community_post_article_item, viewGroup, false);
                } else if (item.itemType == 6) {
                    thisView = LayoutInflater.from(CommunitySearchActivity.this).
                            inflate(R.layout.community_search_hot_item, viewGroup, false);
                } else if (item.itemType == 2) {
                    // The divider is a plain ImageView filled with the background color, full
                    // width and community_post_div_height tall.
                    thisView = new ImageView(CommunitySearchActivity.this);
                    int height = getResources().getDimensionPixelSize(R.dimen.community_post_div_height);
                    ((ImageView) thisView).setImageDrawable(new ColorDrawable(getResources().getColor(R.color.bg)));
                    ((ImageView) thisView).setScaleType(ImageView.ScaleType.FIT_XY);
                    thisView.setBackgroundColor(getResources().getColor(R.color.bg));
                    thisView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                } else if(item.itemType == 0){
                    thisView = LayoutInflater.from(CommunitySearchActivity.this).
                            inflate(R.layout.list_more, viewGroup, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = thisView.findViewById(R.id.more_item_progress);
                    thisView.setTag(holder);
                } else if(item.itemType == 7){
                    thisView = LayoutInflater.from(CommunitySearchActivity.this).
                            inflate(R.layout.community_search_recomm_item_view, viewGroup, false);
                } else if(item.itemType == 9) {
                    thisView = LayoutInflater.from(CommunitySearchActivity.this).
                            inflate(R.layout.community_ad_item_for_3_img, viewGroup, false);
                } else if(item.itemType == 10 || item.itemType == 12) {
                    thisView = LayoutInflater.from(CommunitySearchActivity.this).
                            inflate(R.layout.community_ad_item_for_single_vertical_img, viewGroup, false);
                } else if(item.itemType == 11) {
                    thisView = LayoutInflater.from(CommunitySearchActivity.this).
                            inflate(R.layout.community_ad_item_for_small_img_view, viewGroup, false);
                }
            }
            // Binding runs for new and recycled views alike. The delete listener is replaced on
            // each bind so it captures this row's key.
            if(item.itemType == 5){
                final CommunityHotKeyItem hotKeyitem = ((CommunityHotKeyItem)item);
                Common.HistoryHolder holder = (Common.HistoryHolder) thisView.getTag();
                if(holder != null) {
                    if(!TextUtils.isEmpty(hotKeyitem.key)) {
                        holder.mKeyTv.setText(hotKeyitem.key);
                    } else {
                        holder.mKeyTv.setText("");
                    }
                    holder.mDeleteIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteSearchKey(hotKeyitem.key);
                        }
                    });
                }
            }else if(item.itemType == 13){
                Common.ClearHolder clearHolder = (Common.ClearHolder) thisView.getTag();
                if(clearHolder != null){
                    clearHolder.titleIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clearSearchKeys();
                        }
                    });
                }
            }else if(item.itemType == 1){
                // The instanceof guard skips binding if the inflated root is not the expected view
                // class. Avatar and thumbnails are cleared before loadImages fills them, so a
                // recycled view does not show the previous post's images. Each file's index
                // records its slot j.
                if(thisView instanceof CommunityPostItemView) {
                    CommunityPostItem curItem = (CommunityPostItem) item;
                    final CommunityPostItemView itemView = (CommunityPostItemView) thisView;
                    itemView.setOnOperListener(CommunitySearchActivity.this);
                    itemView.setInfo(curItem, false, false, true);
                    FileItem  avatar = null;
                    if(curItem.userItem != null){
                        avatar = curItem.userItem.avatarItem;
                    }
                    if(avatar != null){
                        avatar.isAvatar = true;
                        avatar.isSquare = true;
                    }
                    itemView.setAvatar(null);
                    if (curItem.fileItemList != null) {
                        FileItem fileItem;
                        for (int j = 0; j < curItem.fileItemList.size(); j++) {
                            fileItem = curItem.fileItemList.get(j);
                            if(fileItem != null){
                                fileItem.index = j;
                                itemView.setThumb(null, j);
                            }
                        }
                    }
                    BTImageLoader.loadImages(CommunitySearchActivity.this, curItem.getAllFileList(), itemView);
                }
            } else if(item.itemType == 10 && item instanceof CommunityPostItem){
                if(thisView instanceof CommunityPostVideoItemView) {
                    CommunityPostItem curItem = (CommunityPostItem) item;
                    final CommunityPostVideoItemView itemView = (CommunityPostVideoItemView) thisView;
                    itemView.setOnOperListener(CommunitySearchActivity.this);
                    itemView.setOnVideoClickListener(CommunitySearchActivity.this);
                    itemView.setInfo(curItem, false, false, true);
                    FileItem  avatar = null;
                    if(curItem.userItem != null){
                        avatar = curItem.userItem.avatarItem;
                    }
                    if(avatar != null){
                        avatar.isAvatar = true;
                        avatar.isSquare = true;
                    }
                    itemView.setAvatar(null);
                    // Only the first file of a video post is marked with fit type 2 before its
                    // single thumbnail is cleared and reloaded.
                    if (curItem.fileItemList != null && !curItem.fileItemList.isEmpty()) {
                        FileItem fileItem;
                        fileItem = curItem.fileItemList.get(0);
                        if(fileItem != null){
                            fileItem.fitType = 2;
                        }
                        itemView.setThumb(null);
                    }
                    BTImageLoader.loadImages(CommunitySearchActivity.this, curItem.getAllFileList(), itemView);
                }
            } else if(item.itemType == 11 && item instanceof CommunityPostItem){
                if(thisView instanceof CommunityPostArticleItemView) {
                    CommunityPostItem curItem = (CommunityPostItem) item;
                    final CommunityPostArticleItemView itemView = (CommunityPostArticleItemView) thisView;
                    itemView.setOnOperListener(CommunitySearchActivity.this);
                    itemView.setOnItemArticleClickListener(CommunitySearchActivity.this);
                    itemView.setInfo(curItem, false, false, true);
                    FileItem  avatar = null;
                    if(curItem.userItem != null){
                        avatar = curItem.userItem.avatarItem;
                    }
                    if(avatar != null){
                        avatar.isAvatar = true;
                        avatar.isSquare = true;
                    }
                    itemView.setAvatar(null);
                    // Article posts treat their first file like video posts: fit type 2, cleared
                    // thumbnail, then loadImages.
                    if (curItem.fileItemList != null && !curItem.fileItemList.isEmpty()) {
                        FileItem fileItem;
                        fileItem = curItem.fileItemList.get(0);
                        if(fileItem != null){
                            fileItem.fitType = 2;
                        }
                        itemView.setThumb(null);
                    }
                    BTImageLoader.loadImages(CommunitySearchActivity.this, curItem.getAllFileList(), itemView);
                }
            } else if(item.itemType == 6){
                if(thisView instanceof CommunitySearchHotItemView){
                    CommunityHotKeyListItem listItem = ((CommunityHotKeyListItem)item);
                    CommunitySearchHotItemView itemView = ((CommunitySearchHotItemView)thisView);
                    itemView.setOnHotKeyClickListener(CommunitySearchActivity.this);
                    itemView.setInfo(listItem);
                }
            } else if(item.itemType == 2){
                // divider rows need no binding
            } else if(item.itemType == 0){
                // The spinner shows only while the base class reports a page request in progress.
                Common.MoreItemHolder holder = (Common.MoreItemHolder) thisView.getTag();
                if(holder != null){
                    if(mIsGetMore){
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            } else if(item.itemType == 7) {
                if (thisView instanceof CommunitySearchRecommView) {
                    CommunitySearchRecUserItem userItem = (CommunitySearchRecUserItem) item;
                    CommunitySearchRecommView itemView = ((CommunitySearchRecommView) thisView);
                    itemView.setInfo(userItem);
                    itemView.setOnSearchClickListener(CommunitySearchActivity.this);
                    // Each recommended user's avatar gets its slot index j and isAvatar set to
                    // false before the slots are cleared and reloaded.
                    if(userItem.userItemList != null){
                        CommunityUserItem userItem1;
                        FileItem headImgItem;
                        for(int j = 0; j < userItem.userItemList.size(); j++){
                            userItem1 = userItem.userItemList.get(j);
                            if(userItem1 != null && userItem1.avatarItem != null){
                                headImgItem = userItem1.avatarItem;
                                headImgItem.index = j;
                                headImgItem.isAvatar = false;
                            }
                            itemView.setThumb(j, null);
                        }
                    }
                    BTImageLoader.loadImages(CommunitySearchActivity.this, userItem.getAllFileList(), itemView);
                }
            } else if(item.itemType == 9) {
                // Three-image ad: each file gets its slot index and fit type 2. Closing the ad
                // adds it to the config black list, which later builds check, and removes its row
                // and divider.
                if(thisView instanceof CommunityAdItemCustomImgView){
                    final CommunityPromItem promItem = (CommunityPromItem) item;
                    CommunityAdItemCustomImgView itemView = ((CommunityAdItemCustomImgView)thisView);
                    itemView.setInfo(promItem);
                    if(promItem.fileItemList != null){
                        FileItem fileItem;
                        for(int j = 0; j < promItem.fileItemList.size(); j++ ){
                            fileItem = promItem.fileItemList.get(j);
                            if(fileItem != null){
                                fileItem.index = j;
                                fileItem.fitType = 2;
                                itemView.setThumb(null, j);
                            }
                        }
                    }
                    BTImageLoader.loadImages(CommunitySearchActivity.this, promItem.fileItemList, itemView);
                    itemView.setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BTEngine.singleton().getConfig().addAdToBlackList(promItem.adBaseItem);
                            removeAdItem(promItem, position);
                        }
                    });
                }
            } else if(item.itemType == 10 || item.itemType == 12) {
                if(thisView instanceof CommunityAdVerticalView){
                    final CommunityPromItem promItem = (CommunityPromItem) item;
                    CommunityAdVerticalView itemView = ((CommunityAdVerticalView)thisView);
                    itemView.setInfo(promItem);
                    FileItem curFileItem = null;
                    if(promItem.fileItemList != null && !promItem.fileItemList.isEmpty()) {
                        curFileItem = promItem.fileItemList.get(0);
                        if(curFileItem != null){
                            curFileItem.fitType = 2;
                        }
                    }
                    itemView.setThumb(null);
                    BTImageLoader.loadImage(CommunitySearchActivity.this, curFileItem
                            , itemView.getImageView());
                    itemView.setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BTEngine.singleton().getConfig().addAdToBlackList(promItem.adBaseItem);
                            removeAdItem(promItem, position);
                        }
                    });
                }
            } else if(item.itemType == 11) {
                if(thisView instanceof CommunityAdHorizontalView){
                    final CommunityPromItem promItem = (CommunityPromItem) item;
                    CommunityAdHorizontalView itemView = ((CommunityAdHorizontalView)thisView);
                    itemView.setInfo(promItem);
                    FileItem curFileItem = null;
                    if(promItem.fileItemList != null && !promItem.fileItemList.isEmpty()) {
                        curFileItem = promItem.fileItemList.get(0);
                        if(curFileItem != null){
                            curFileItem.fitType = 2;
                        }
                    }
                    itemView.setThumb(null);
                    BTImageLoader.loadImage(CommunitySearchActivity.this, curFileItem
                            , itemView.getImageView());
                    itemView.setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BTEngine.singleton().getConfig().addAdToBlackList(promItem.adBaseItem);
                            removeAdItem(promItem, position);
                        }
                    });
                }
            }
            return thisView;
        }

        /**
         * The divider is found from the position captured at bind time, while the ad row itself is
         * removed by identity. For example, an ad at 4 with a divider at 5 removes both; an ad in
         * the last row has no next item, so only the ad is removed.
         */
        private void removeAdItem(CommunityPromItem promItem
                , int position){
            BaseItem nextItem = (BaseItem)getItem(position + 1);
            if(nextItem != null && nextItem.itemType == 2){
                mItems.remove(nextItem);
            }
            mItems.remove(promItem);
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSearchAvatarClick(long uid) {
        toOwn(uid);
    }

    @Override
    public void onSearchMoreClick() {
        Intent intent = CommunityUserListActivity.buildIntentFromSearch(this
                , mUid, searchKey);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        int fix=-1;
        long pid=0;
        if(requestCode == 149) {
            if (data != null) {
                fix = data.getIntExtra("from_community_fix_action", -1);
                pid = data.getLongExtra("id", 0);
            }
            if(fix== 1){
                Intent intent = new Intent(this, CommunityNewTopicActivity.class);
                intent.putExtra("community_from_comment", true);
                intent.putExtra("community_post_id", pid);
                startActivity(intent);
            }
        }
    }

    @Override
    public String getPageName() {
        return "Community_Search";
    }
}
