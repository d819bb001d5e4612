/*
 * Runs a search screen over library content: before any query it shows hot-key chips and
 * recent-history chips, and after a query it shows grouped results in a list. onCreate fills both
 * chip areas from TreasuryMgr and requests a hot-key refresh. Queries come from typing, the IME
 * search action, the Enter key, the search button or a chip tap, and all of them reach doSearch.
 * doSearch either opens the chip's redirect URL or saves the key and sends a request whose id is
 * kept in mSearchRequestId. The "/lib/items/group/search" receiver accepts only the reply carrying
 * that id and resets it to zero so the next search can go out; showSearchResult then turns the
 * reply into list items. The hot-key receiver redraws chips only while no request is pending and
 * no results are listed.
 */
package com.dw.btime.treasury;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravero.webser.ad.api.AdSearchBanner;
import com.dw.btime.dto.ad.MultitypeHotkeyCommonAd;
import com.bravero.webser.commons.api.SearchItem;
import com.dw.btime.dto.library.LibSearchKey;
import com.bravero.webser.library.api.SearchGroup;
import com.bravero.webser.library.api.SearchGroupListRes;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTMessageLooper;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.engine.dao.HistoryDao;
import com.dw.btime.treasury.view.TreasuryAdBannerItem;
import com.dw.btime.treasury.view.TreasuryArticleItem;
import com.dw.btime.treasury.view.TreasuryEventItem;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.FlowLayout;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the base search activity and acts as the search field's TextWatcher and key listener.
 * The watcher switches the clear button and the search or cancel label; the key listener runs a
 * search on Enter.
 */
public class TreasurySearchListActivity extends TreasurySearchBaseActivity
        implements TextWatcher, View.OnKeyListener {
    private View rootView;

    private FlowLayout hotKeysLayout;
    private FlowLayout lateKeysLayout;
    private TextView clearHistoryView;
    private TextView lateKeysTitle;
    private TextView hotKeysTitle;
    private EditText searchEdit;
    private TextView searchButton;
    private ImageView clearButton;
    /**
     * Hot keys for the current search type as returned by the TreasuryMgr getter; replaced when a
     * refresh reply arrives.
     */
    private List<LibSearchKey> hotKeys = null;
    /**
     * Stored history entries for getHistoryType(); showLateKeys renders at most the first 20.
     */
    private List<HistoryDao.HistoryObj> mSearchKeyObjList = null;

    /**
     * Pixel cap for one chip: screen width minus three search margins. For example, a 1080 px
     * screen with a 30 px margin gives 1080 - 90 = 990 px.
     */
    private int keyMaxWidth;
    /**
     * Paging offset for the article group in group searches; showSearchResult sets it to the
     * article group's size and setSingleTypeIndex adds later batches.
     */
    private int groupItemCount;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyMaxWidth = mScreenWidth - getResources().getDimensionPixelSize(R.dimen.flow_layout_search_margin) * 3;
        // When the extra is absent the type is 1063, which isSingleTypeSearch rejects, so the
        // screen runs as a group search. Only 1, 2, 4 and 32 count as single-type searches.
        mSearchType = getIntent().getIntExtra("type", 1063);
        // Selects the history slot that supplies the field's hint; the default -1 falls into the
        // final else branch below.
        mPageType = getIntent().getIntExtra("treasury_page_type", -1);
        mDestroy = false;
        setContentView(R.layout.search_list);
        rootView = findViewById(R.id.root);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mSearchSv = (ScrollView) findViewById(R.id.sv_search);
        hotKeysLayout = (FlowLayout) findViewById(R.id.hotkeys);
        lateKeysLayout = (FlowLayout) findViewById(R.id.late_hotkeys);
        clearHistoryView = (TextView) findViewById(R.id.tv_clear);
        lateKeysTitle = (TextView) findViewById(R.id.tv_late_hotkey);
        hotKeysTitle = (TextView) findViewById(R.id.tv_hotkey);
        clearHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });
        BTStatusBarUtil.setDefaultScreenStatusBarColor(this, Color.WHITE, false);
        setEmptyVisible(false, false, null);
        searchButton = (TextView)findViewById(R.id.btn_search);
        // The button doubles as cancel. With an empty field it hides the keyboard and closes the
        // screen; otherwise it searches. afterTextChanged keeps its label matching these two
        // roles.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                    hideKeyboard(searchEdit);
                    finish();
                } else {
                    startSearch();
                }
            }
        });
        clearButton = (ImageView)findViewById(R.id.btn_clean);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides this button and relabels
                // the search button as cancel.
                searchEdit.setText("");
            }
        });
        // The click listeners above read searchEdit only when clicked, so binding it here still
        // comes before any use.
        searchEdit = (EditText)findViewById(R.id.et_key);
        TreasuryMgr treasuryMgr = BTEngine.singleton().getTreasuryMgr();

        // Each page type reads its own history slot (5, 6, 8, otherwise 4) for the hint and falls
        // back to a fixed string when the slot is empty. startSearch later searches a
        // history-derived hint when the field is empty, but not one of these fixed strings.
        if (mPageType == 1) {
            String content = HistoryDao.Instance().query(5);
            if (!TextUtils.isEmpty(content)) {
                searchEdit.setHint(content);
            } else {
                searchEdit.setHint(R.string.str_treasury_search_key);
            }
        } else if (mPageType == 4) {
            String content = HistoryDao.Instance().query(6);
            if (!TextUtils.isEmpty(content)) {
                searchEdit.setHint(content);
            } else {
                searchEdit.setHint(R.string.str_treasury_search_key);
            }
        } else if (mPageType == 32) {
            String content = HistoryDao.Instance().query(8);
            if (!TextUtils.isEmpty(content)) {
                searchEdit.setHint(content);
            } else {
                searchEdit.setHint(R.string.str_treasury_food_search_hint);
            }
        } else {
            String content = HistoryDao.Instance().query(4);
            if (!TextUtils.isEmpty(content)) {
                searchEdit.setHint(content);
            } else {
                searchEdit.setHint(R.string.str_search_hint);
            }
        }
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs the same path as the button and consumes the
                // event; any other action is left to the default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                    return  true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnKeyListener(this);
        mListView = (ListView)findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        // Touching or dragging the list hides the keyboard. Returning false leaves the event to
        // the list, so scrolling and item clicks still work.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    hideKeyboard(searchEdit);
                }
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position);
            }
        });
        // Once a header view is added, ListView counts it as position 0, so positions handed to
        // onListItemClick include this header.
        addHeaderView();

        boolean hasCachedHotKeys = false;
        int type = 0;
        // Maps the search type to the hot-key code sent to refreshSearchHotkey: 1 gives 2, 4 gives
        // 3, 32 gives 5, and anything else gives 0. The hot-key receiver maps the same codes back
        // to the same getters.
        if (mSearchType == 1) {
            hotKeys = treasuryMgr.getArticleSearchHotKeys();
            type = 2;
        } else if (mSearchType == 4) {
            hotKeys = treasuryMgr.getRecipeSearchHotKeys();
            type = 3;
        } else if (mSearchType == 32) {
            hotKeys = treasuryMgr.getFoodSearchHotKeys();
            type = 5;
        } else {
            hotKeys = treasuryMgr.getSearchHotKeys();
            type = 0;
        }
        mSearchKeyObjList = treasuryMgr.getTreasurySearchKeys(getHistoryType());
        showLateKeys();
        // Cached keys are shown at once with state 0; with no cache the loading state 1 is shown
        // instead. Both paths request exactly one refresh, and its reply arrives at the
        // "/lib/search/hot/keys" receiver.
        if (hotKeys != null && !hotKeys.isEmpty()) {
            hasCachedHotKeys = true;
            setState(0, false, false, true);
            showHotKeys(hotKeys);
        } else {
            setState(1, false, true, true);
            treasuryMgr.refreshSearchHotkey(type);
        }

        // cached hot keys are shown first, then refreshed
        if (hasCachedHotKeys) {
            treasuryMgr.refreshSearchHotkey(type);
        }
        // The key view uses a white background; setKeyView switches it to R.color.bg once results
        // are shown.
        setRootBackground(false);
        hideKeyboard(searchEdit);
    }

    /**
     * Returns true only for an exact match with one of the three built-in hint strings, and false
     * for empty text. This lets startSearch drop a built-in hint while still searching a hint that
     * came from history.
     */
    private boolean isHintText(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String treasuryHint = getResources().getString(R.string.str_treasury_search_key);
        String treasuryFoodHint = getResources().getString(R.string.str_treasury_food_search_hint);
        String defaultHint = getResources().getString(R.string.str_search_hint);
        if (TextUtils.equals(text, treasuryHint) || TextUtils.equals(text, treasuryFoodHint)
                || TextUtils.equals(text, defaultHint)) {
            return true;
        }
        return false;
    }

    /**
     * Adds a transparent full-width image as the list header and then sets it GONE, so it takes no
     * visible space.
     */
    private void addHeaderView() {
        ImageView view = new ImageView(this);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        view.setLayoutParams(new AbsListView.LayoutParams(mScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        mListView.addHeaderView(view);
        view.setVisibility(View.GONE);
    }

    /**
     * Asks for confirmation before wiping history; only the positive button calls
     * clearSearchHistory, and the negative button does nothing.
     */
    private void showClearDialog() {
        BTDialog.showCommonDialog(TreasurySearchListActivity.this, R.string.str_prompt,
                R.string.str_mall_del_tip, R.layout.bt_custom_hdialog, true,
                R.string.str_confirm,
                R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        clearSearchHistory();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }
    /**
     * true selects the results background colour and false selects white; a null rootView is
     * ignored.
     */
    private void setRootBackground(boolean isResult) {
        if (rootView != null) {
            if (isResult) {
                rootView.setBackgroundColor(getResources().getColor(R.color.bg));
            } else {
                rootView.setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Deletes the stored keys for this history type, empties the in-memory list and hides the
     * history section. A later showLateKeys would therefore find the list empty and keep the
     * section hidden.
     */
    private void clearSearchHistory() {
        BTEngine.singleton().getTreasuryMgr().deleteTreasurySearchKeys(getHistoryType());
        if (mSearchKeyObjList != null) {
            mSearchKeyObjList.clear();
        }
        hideLateKeys();
    }

    /**
     * Rebuilds the hot-key chips from scratch. A null or empty list hides the section. A null
     * layout returns with no change. Entries that are null or have an empty key are skipped.
     */
    private void showHotKeys(List<LibSearchKey> keys) {
        if (keys == null || keys.isEmpty() || hotKeysLayout == null) {
            if (keys == null || keys.isEmpty()) {
                hideHotKeyViews();
            }
            return;
        }
        hotKeysLayout.removeAllViews();
        for (int i = 0; i < keys.size(); i++) {
            LibSearchKey keyObj = keys.get(i);
            if (keyObj == null) {
                continue;
            }
            String keyword = keyObj.getKey();
            if (TextUtils.isEmpty(keyword)) {
                continue;
            }
            TextView item = (TextView) LayoutInflater.from(this).inflate(R.layout.treasury_search_key, null);
            int highlight = 0;
            String url = null;
            // A null highlight counts as 0. Only a value of 1 turns the chip yellow and makes the
            // click log report it as highlighted.
            if (keyObj.getHighlight() == null) {
                highlight = 0;
            } else {
                highlight = keyObj.getHighlight();
            }
            url = keyObj.getRedirectUrl();
            if (highlight  == 1) {
                item.setTextColor(getResources().getColor(R.color.textcolor_title_bar_yellow));
            }
            item.setText(keyword);
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            TextPaint paint = item.getPaint();
            if (paint == null) {
                paint = new TextPaint();
            }
            paint.setTextSize(item.getTextSize());
            // The text is measured at the chip's own text size. For example, text that measures
            // 1200 px against a 990 px cap gets a fixed 990 px width; shorter text wraps to its
            // content.
            if (paint.measureText(keyword) > keyMaxWidth) {
                width = keyMaxWidth;
            }
            item.setOnClickListener(new SearchKeyClickListener(keyword, true, url, highlight == 1,
                    keyObj.getLogTrackInfo()));
            FlowLayout.LayoutParams itemLp = new FlowLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every chip gets a top margin, and every chip except the one at the list's last index
            // also gets a right margin, which spaces the chips in the flow layout.
            if (i != keys.size() - 1) {
                itemLp.rightMargin =
                        getResources().getDimensionPixelSize(R.dimen.mall_search_late_key_margin);
            }
            itemLp.topMargin = getResources().getDimensionPixelSize(R.dimen.mall_search_late_key_margin);
            hotKeysLayout.addView(item, itemLp);
            // A "View" log with the key's tracking info is sent only for hot keys that carry a
            // redirect URL.
            if (!TextUtils.isEmpty(url)) {
                addLog(getPageName(), "View", keyObj.getLogTrackInfo(), mPageType);
            }
        }
        showHotKeyViews();
    }

    /**
     * Renders history chips the same way as hot keys, but capped by Math.min. For example, 35
     * stored entries show the first 20, and 3 entries show all 3. History chips pass isHot false,
     * their stored url, no highlight and no tracking info.
     */
    private void showLateKeys() {
        if (mSearchKeyObjList == null || mSearchKeyObjList.isEmpty() || lateKeysLayout == null) {
            if (mSearchKeyObjList == null || mSearchKeyObjList.isEmpty()) {
                hideLateKeys();
            }
            return;
        }
        lateKeysLayout.removeAllViews();
        int showCount = Math.min(20, mSearchKeyObjList.size());
        for (int i = 0; i < showCount; i++) {
            HistoryDao.HistoryObj obj = mSearchKeyObjList.get(i);
            if (obj == null || TextUtils.isEmpty(obj.key)) {
                continue;
            }
            TextView item = (TextView) LayoutInflater.from(this).inflate(R.layout.treasury_search_key, null);
            item.setText(obj.key);
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            TextPaint paint = item.getPaint();
            if (paint == null) {
                paint = new TextPaint();
            }
            paint.setTextSize(item.getTextSize());
            if (paint.measureText(obj.key) > keyMaxWidth) {
                width = keyMaxWidth;
            }
            item.setOnClickListener(new SearchKeyClickListener(obj.key, false, obj.url, false, null));
            FlowLayout.LayoutParams itemLp = new FlowLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i != showCount - 1) {
                itemLp.rightMargin =
                        getResources().getDimensionPixelSize(R.dimen.mall_search_late_key_margin);
            }
            itemLp.topMargin = getResources().getDimensionPixelSize(R.dimen.mall_search_late_key_margin);
            lateKeysLayout.addView(item, itemLp);
        }
        showLateKeyViews();
    }

    /**
     * The history title, chips and clear link are always hidden and shown together, so the clear
     * link never appears without the list.
     */
    private void hideLateKeys() {
        lateKeysLayout.setVisibility(View.GONE);
        clearHistoryView.setVisibility(View.GONE);
        lateKeysTitle.setVisibility(View.GONE);
    }

    private void showLateKeyViews() {
        lateKeysLayout.setVisibility(View.VISIBLE);
        clearHistoryView.setVisibility(View.VISIBLE);
        lateKeysTitle.setVisibility(View.VISIBLE);
    }

    private void hideHotKeyViews() {
        hotKeysTitle.setVisibility(View.GONE);
        hotKeysLayout.setVisibility(View.GONE);
    }

    private void showHotKeyViews() {
        hotKeysTitle.setVisibility(View.VISIBLE);
        hotKeysLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Types 1, 2, 4 and 32 are single-type searches; every other value is a group search. This
     * choice decides the request call in doSearch, the paging offset in onBTMore, and whether
     * setSingleTypeIndex and setMoreDiv act.
     */
    private boolean isSingleTypeSearch() {
        return mSearchType == 4 || mSearchType == 32
                || mSearchType == 1 || mSearchType == 2;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Every reply clears the loading state. Only a reply whose requestId equals a non-zero
        // mSearchRequestId is used, and the id is reset to 0 so doSearch can send again. A reply
        // arriving after the reset is ignored.
        registerMessageReceiver("/lib/items/group/search", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle args = msg.getData();
                int requestId = args.getInt("requestId", 0);
                setState(0, false, false, true);
                if (mSearchRequestId != 0 && mSearchRequestId == requestId) {
                    mSearchRequestId = 0;
                    if (BaseActivity.isMessageOK(msg)) {
                        SearchGroupListRes res = (SearchGroupListRes)msg.obj;
                        if (res != null) {
                            boolean isMore = false;
                            // isMore records whether results were already on screen before this
                            // reply. In that case scroll logging is re-run for the rows now
                            // visible, with mIsFirstScroll set first.
                            if (mItems != null && mItems.isEmpty() == false) {
                                isMore = true;
                            }
                            showSearchResult(res.getAdList(), res.getList());
                            if (isMore && mListView != null) {
                                mIsFirstScroll = true;
                                onScrollLog(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
                            }
                        }
                    } else {
                        // On failure the error view appears only when nothing is listed, so
                        // earlier results stay on screen.
                        if (mItems == null || mItems.size() == 0) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });
        // Ignored while a search is pending or results are listed, so a late refresh cannot
        // replace results with chips. The type code from the request picks the getter, with
        // unknown codes using the general list. Focus and the keyboard return even when the
        // refresh failed.
        registerMessageReceiver("/lib/search/hot/keys", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                setState(0, false, false, true);
                int type = bundle.getInt("type", -1);
                if (mSearchRequestId == 0) {
                    if (mItems == null || mItems.isEmpty()) {
                        if (BaseActivity.isMessageOK(msg)) {
                            if (type == 0) {
                                hotKeys = BTEngine.singleton().getTreasuryMgr().getSearchHotKeys();
                            } else if (type == 2) {
                                hotKeys = BTEngine.singleton().getTreasuryMgr().getArticleSearchHotKeys();
                            } else if (type == 3) {
                                hotKeys = BTEngine.singleton().getTreasuryMgr().getRecipeSearchHotKeys();
                            } else if (type == 5) {
                                hotKeys = BTEngine.singleton().getTreasuryMgr().getFoodSearchHotKeys();
                            } else {
                                hotKeys = BTEngine.singleton().getTreasuryMgr().getSearchHotKeys();
                            }
                            showHotKeys(hotKeys);
                        }
                        searchEdit.requestFocus();
                        showKeyboard(searchEdit);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is raised on every resume, including the first one after onCreate hid it.
        showKeyboard(searchEdit);
    }

    private void showKeyboard(EditText view) {
        KeyBoardUtils.showSoftKeyBoard(view);
    }

    @Override
    public void onDestroy() {
        // Releases the key lists and empties both chip layouts; showHotKeys and showLateKeys
        // return early when their layout is null.
        super.onDestroy();
        if (hotKeys != null) {
            hotKeys.clear();
            hotKeys = null;
        }
        if (mSearchKeyObjList != null) {
            mSearchKeyObjList.clear();
            mSearchKeyObjList = null;
        }
        if (hotKeysLayout != null) {
            hotKeysLayout.removeAllViews();
            hotKeysLayout = null;
        }
        if (lateKeysLayout != null) {
            lateKeysLayout.removeAllViews();
            lateKeysLayout = null;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean hasText = !TextUtils.isEmpty(s);
        updateClearButton(hasText);
        updateSearchButton(TextUtils.isEmpty(s));
    }

    /**
     * Visibility changes only when the current state differs, so an unchanged state makes no view
     * calls.
     */
    private void updateClearButton(boolean hasText) {
        if (clearButton != null) {
            if (hasText) {
                if (clearButton.getVisibility() == View.GONE || clearButton.getVisibility() == View.INVISIBLE) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (clearButton.getVisibility() == View.VISIBLE) {
                    clearButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The label is compared before setting so each keystroke does not reset identical text.
     */
    private void updateSearchButton(boolean textEmpty) {
        String cancel = getResources().getString(R.string.str_search_cancel);
        String search = getResources().getString(R.string.str_search);
        if (searchButton != null) {
            if (textEmpty) {
                if (!TextUtils.equals(cancel, searchButton.getText().toString())) {
                    searchButton.setText(cancel);
                }
            } else {
                if (!TextUtils.equals(search, searchButton.getText().toString())) {
                    searchButton.setText(search);
                }
            }
        }
    }

    @Override
    protected void setSingleTypeIndex(List<SearchItem> items) {
        if (items == null) return;
        if (!isSingleTypeSearch()) {
            groupItemCount += items.size();
        }
    }

    @Override
    protected void setMoreDiv() {
        if (mItems == null) return;
        if (!isSingleTypeSearch()) {
            BaseItem lastItem = mItems.get(mItems.size() - 1);
            if (lastItem != null && lastItem.itemType == 0) {
                TreasuryArticleItem treasuryArticleItem = (TreasuryArticleItem) lastItem;
                treasuryArticleItem.last = true;
                treasuryArticleItem.first = false;
            }
            BaseItem item = new BaseItem(7);
            mItems.add(item);
        }
    }

    /**
     * Builds a fresh item list. Ad items come first, and only when list is non-null. Each group
     * with libType 0, 8, 2 or 1 then adds a divider (7), a title item (5) that uses the group
     * title or a fixed name, its items, and a "more" entry when the server sets needMore. Null
     * groups, groups without a libType or list, and any other libType are skipped.
     */
    private void showSearchResult(List<SearchItem> ads, List<SearchGroup> list) {
        List<BaseItem> baseItems = new ArrayList<>();
        if (list != null) {
            buildGroupAdItems(ads, baseItems);
            for (int i = 0; i < list.size(); i++) {
                String typeName;
                String tips;
                SearchGroup group = list.get(i);
                if (group == null || group.getLibType() == null) {
                    continue;
                }
                List<SearchItem> searchItems = group.getList();
                if (searchItems == null) {
                    continue;
                }
                String title = group.getTitle();
                int libType = group.getLibType();
                if (libType == 0) {
                    typeName = getString(R.string.str_treasury_search_article);
                    tips = TextUtils.isEmpty(title) ? typeName : title;
                    BaseItem item = new BaseItem(7);
                    baseItems.add(item);
                    Common.TitleItem titleItem = new Common.TitleItem(5, tips);
                    baseItems.add(titleItem);
                    int count = searchItems.size();
                    // Resets the article paging offset to this group's size. For example, 10
                    // articles make onBTMore request from offset 10.
                    groupItemCount = count;
                    for (int j = 0; j < count; j++) {
                        SearchItem searchItem = searchItems.get(j);
                        if (searchItem == null) {
                            continue;
                        }
                        BaseItem baseItem = getUIItem(searchItem);
                        if (baseItem == null) {
                            continue;
                        }
                        // The first and last flags follow the raw index j, so they refer to
                        // positions in the server list.
                        setItemUIControlProperty(baseItem, j == 0, j == count - 1);
                        baseItems.add(baseItem);
                    }
                    if (group.isNeedMore()) {
                        // The article group reuses the shared mMoreItem. The other groups below
                        // add a new ResultItem whose second argument is the single search type
                        // value (32, 4 or 2).
                        baseItems.add(mMoreItem);
                    }
                } else if (libType == 8) {
                    typeName = getResources().getString(R.string.str_treausry_eat);
                    tips = TextUtils.isEmpty(title) ? typeName : title;
                    BaseItem item = new BaseItem(7);
                    baseItems.add(item);
                    Common.TitleItem titleItem = new Common.TitleItem(5, tips);
                    baseItems.add(titleItem);
                    int count = searchItems.size();
                    for (int j = 0; j < count; j++) {
                        SearchItem searchItem = searchItems.get(j);
                        if (searchItem == null) {
                            continue;
                        }
                        BaseItem baseItem = getUIItem(searchItem);
                        if (baseItem == null) {
                            continue;
                        }
                        setItemUIControlProperty(baseItem, j == 0, j == count - 1);
                        baseItems.add(baseItem);
                    }
                    if (group.isNeedMore()) {
                        ResultItem resultItem = new ResultItem(6, 32);
                        baseItems.add(resultItem);
                    }
                } else if (libType == 2) {
                    typeName = getResources().getString(R.string.str_treasury_recipe);
                    tips = TextUtils.isEmpty(title) ? typeName : title;
                    BaseItem item = new BaseItem(7);
                    baseItems.add(item);
                    Common.TitleItem titleItem = new Common.TitleItem(5, tips);
                    baseItems.add(titleItem);
                    int count = searchItems.size();
                    for (int j = 0; j < count; j++) {
                        SearchItem searchItem = searchItems.get(j);
                        if (searchItem == null) {
                            continue;
                        }
                        BaseItem baseItem = getUIItem(searchItem);
                        if (baseItem == null) {
                            continue;
                        }
                        setItemUIControlProperty(baseItem, j == 0, j == count - 1);
                        baseItems.add(baseItem);
                    }
                    if (group.isNeedMore()) {
                        ResultItem resultItem = new ResultItem(6, 4);
                        baseItems.add(resultItem);
                    }
                } else if (libType == 1) {
                    typeName = getResources().getString(R.string.str_treasury_story);
                    tips = TextUtils.isEmpty(title) ? typeName : title;
                    BaseItem item = new BaseItem(7);
                    baseItems.add(item);
                    Common.TitleItem titleItem = new Common.TitleItem(5, tips);
                    baseItems.add(titleItem);
                    int count = searchItems.size();
                    for (int j = 0; j < count; j++) {
                        SearchItem searchItem = searchItems.get(j);
                        if (searchItem == null) {
                            continue;
                        }
                        BaseItem baseItem = getUIItem(searchItem);
                        if (baseItem == null) {
                            continue;
                        }
                        setItemUIControlProperty(baseItem, j == 0, j == count - 1);
                        baseItems.add(baseItem);
                    }
                    if (group.isNeedMore()) {
                        ResultItem resultItem = new ResultItem(6, 2);
                        baseItems.add(resultItem);
                    }
                }
            }
        }
        stopFileLoad();
        // The whole list is replaced. The adapter is created on the first result and only notified
        // afterwards.
        mItems = baseItems;
        if (mAdapter == null) {
            mAdapter = new SearchAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        if (mSearchSv != null) {
            mSearchSv.setVisibility(View.GONE);
        }
        // A non-empty list switches to the results view through setKeyView and hides the empty
        // view. An empty list shows the "no results" message instead.
        boolean hasEmpty = true;
        if (mItems != null && mItems.size() > 0) {
            setKeyView();
            setEmptyVisible(false, false, null);
            hasEmpty = false;
        }
        if (hasEmpty) {
            setEmptyVisible(true, false,
                    getResources().getString(R.string.str_community_search_empty));
        }
        if (mListView != null) {
            // Each new result set starts scrolled to the top.
            mListView.setSelection(0);
        }
    }

    /**
     *统一搜索结果加广告卡
     */
    private void buildGroupAdItems(List<SearchItem> ads, List<BaseItem> baseItems) {
        // A null ads list adds nothing. Each ad adds a divider before it is checked, so a skipped
        // ad still leaves its divider. Type 100 is parsed as a banner and becomes item type 8.
        // Type 200 is parsed as a multitype ad and becomes item type 9. A parse failure is
        // swallowed and that ad is skipped; other types add only the divider.
        if (ads == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        for (SearchItem item : ads) {
            BaseItem itemDivider = new BaseItem(7);
            baseItems.add(itemDivider);
            if (item == null || item.getType() == null) {
                continue;
            }
            if (item.getType() == 100) {
                AdSearchBanner adSearchBanner = null;
                try {
                    adSearchBanner = gson.fromJson(item.getData(), AdSearchBanner.class);
                } catch (Exception e) {
                    //ignore
                }
                if (adSearchBanner == null) {
                    continue;
                }
                TreasuryAdBannerItem adBannerItem = new TreasuryAdBannerItem(adSearchBanner, 8);
                baseItems.add(adBannerItem);
            } else if (item.getType() == 200) {
                MultitypeHotkeyCommonAd multitypeAd = null;
                try {
                    multitypeAd = gson.fromJson(item.getData(), MultitypeHotkeyCommonAd.class);
                } catch (Exception e) {
                    //ignore
                }
                if (multitypeAd == null) {
                    continue;
                }
                TreasuryEventItem eventItem = new TreasuryEventItem(multitypeAd, 9);
                baseItems.add(eventItem);
            }
        }
    }

    @Override
    protected boolean isGroupSearch() {
        return true;
    }

    @Override
    protected void setKeyView() {
        hideHotKeyViews();
        hideLateKeys();
        setRootBackground(true);
    }

    private void doSearch(String searchKey, String url) {
        // An empty key only shows a tip and sends nothing.
        if (TextUtils.isEmpty(searchKey)) {
            CommonUI.showTipInfo(this, R.string.str_treasury_search_key_tip);
            return;
        }
        try {
            //只在请求普通搜索的时候才对输入框进行改变
            if (TextUtils.isEmpty(url)) {
                // setSelection throws when the index passes the text length, and the catch absorbs
                // that case.
                searchEdit.setSelection(searchKey.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A chip with a redirect URL opens it through onQbb6Click and skips both history and the
        // search request.
        if (!TextUtils.isEmpty(url)) {
            onQbb6Click(url);
        } else {
            // saveSearchKey stores mKeyword rather than searchKey, so callers set mKeyword before
            // calling here, as startSearch and SearchKeyClickListener do.
            saveSearchKey();
            // Only one request runs at a time. While an id is pending the key is still saved, but
            // no request is sent.
            if (mSearchRequestId == 0) {
                TreasuryMgr treasuryMgr = BTEngine.singleton().getTreasuryMgr();
                int searchType;
                if (isSingleTypeSearch()) {
                    searchType = mSearchType;
                } else {
                    // Group searches OR in 0x400 (1024). The default 1063 already contains that
                    // bit (1024 + 39), so it stays 1063.
                    searchType = mSearchType | 0x400;
                }
                if (isSingleTypeSearch()) {
                    mSearchRequestId = treasuryMgr.searchItem(searchKey, searchType, 0, false);
                } else {
                    mSearchRequestId = treasuryMgr.search(searchKey, searchType, 0, true);
                }
                setState(1, false, true, true);
                hideKeyboard(searchEdit);
            }
        }
    }

    /** Each search type keeps its own history list, apart from the lists of the other screens. */
    private int getHistoryType() {
        // For example, search type 4 gives 104, and the default 1063 gives 1163.
        return 100 + mSearchType;
    }

    private void saveSearchKey() {
        TreasuryMgr mgr = BTEngine.singleton().getTreasuryMgr();
        int type = getHistoryType();
        // The existing entry is updated first. Only when updateSearchKey returns zero or less is
        // the key inserted, so repeated searches do not add duplicates.
        if (mgr.updateSearchKey(mKeyword, type) <= 0) {
            mgr.saveTreasurySearchKey(mKeyword, type);
        }
    }

    private void hideKeyboard(EditText view) {
        KeyBoardUtils.hideSoftKeyBoard(this, view);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // This fires for both the down and the up event of ENTER. Only the up event runs the
        // search. Returning false lets the event continue.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            startSearch();
        }
        return false;
    }

    /**
     * Group searches page the article group (type 1) from groupItemCount. Single-type searches use
     * their own type and mStart.
     */
    @Override
    public void onBTMore() {
        int type = 1;
        int checkCount = groupItemCount;
        if (isSingleTypeSearch()) {
            type = mSearchType;
            checkCount = mStart;
        }
        // For example, a group search that has shown 10 articles calls onMore(mKeyword, 1, 10).
        onMore(mKeyword, type, checkCount);
    }

    private void startSearch() {
        // Input is trimmed, so spaces alone count as empty.
        mKeyword = searchEdit.getText().toString().trim();
        boolean isDefaultKey = false;
        // An empty field falls back to the hint. A built-in hint is dropped and leaves the key
        // empty, so doSearch shows a tip. A history-derived hint is written into the field and
        // searched as "Default_Key". For example, a blank field with the hint "sleep" searches
        // "sleep".
        if (TextUtils.isEmpty(mKeyword) && searchEdit.getHint() != null) {
            mKeyword = searchEdit.getHint().toString().trim();
            if (isHintText(mKeyword)) {
                mKeyword = "";
                isDefaultKey = false;
            } else {
                try {
                    searchEdit.setText(mKeyword);
                    searchEdit.setSelection(mKeyword.length());
                    isDefaultKey = true;
                    mSearchMode = "Default_Key";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        mSearchMode = isDefaultKey ? "Default_Key" : "Input";
        doSearch(mKeyword, null);
        // The search event is logged with mode, keyword and page type even when the key is empty
        // and doSearch sent nothing.
        AliAnalytics.logParentingV3(getPageName(), "Search", null,
                AliAnalytics.getLogExtInfo(null, null, mSearchMode, mKeyword,
                        null, String.valueOf(mPageType), null,
                        null));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Holds one chip's keyword, its redirect URL, whether it is a hot key and whether it is
     * highlighted, plus its tracking info, so a tap can search or redirect and log the right
     * analytics.
     */
    class SearchKeyClickListener implements View.OnClickListener {
        private boolean isHot = false;
        private String keyword;
        private String redirectUrl;
        private String logTrackInfo;
        private boolean highlighted;

        SearchKeyClickListener(String searchKey, boolean isHot, String url, boolean isHighlight, String trackInfo) {
            keyword = searchKey;
            this.isHot = isHot;
            redirectUrl = url;
            logTrackInfo = trackInfo;
            highlighted = isHighlight;
        }

        @Override
        public void onClick(View view) {
            mSearchMode = isHot ? "Hot_Key" : "Latest_Key";
            // Only plain keys are copied into the field; a redirect chip leaves the user's input
            // as it was.
            if (TextUtils.isEmpty(redirectUrl)) {
                searchEdit.setText(keyword);
            }
            // mKeyword is set before doSearch because saveSearchKey reads it. Highlight is logged
            // as "1" or "0", and the Flurry event fires for hot and history chips alike.
            mKeyword = keyword;
            doSearch(keyword, redirectUrl);
            AliAnalytics.logParentingV3(getPageName(), "Search", logTrackInfo,
                    AliAnalytics.getLogExtInfo(null, highlighted ? "1" : "0", mSearchMode,
                            mKeyword, null, String.valueOf(mPageType), null,
                            null));
            Flurry.logEvent("Click Parent Search Hot Key");
        }
    }

    @Override
    public String getPageName() {
        return "Lib_Search";
    }
}
