/*
 * Runs a mall goods search screen: before any search it shows hot keys (cached at start, then
 * refreshed through a message) and up to 20 saved history keys as chips in flow layouts. Typing,
 * the search button or a chip all lead to doSearch, which either opens a redirect URL or asks
 * MallMgr for results and stores the keyword. Replies on "/mall/v4/goods/search" are paired two
 * per row by showSearchResults, or added to the list by appendSearchResults for later pages. A
 * trailing type-0 "more" row starts the next page once scrolled into view. loadState,
 * searchRequestId and loadMoreRequestId are shared between the request methods and the reply
 * handler to gate new requests, while onListScrolled logs newly visible result rows.
 */
package com.dw.btime.mall;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.bravero.webser.commons.api.SearchItem;
import com.dw.btime.dto.library.LibSearchKey;
import com.dw.btime.dto.library.LibSearchKeyListRes;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.sale.SaleSearchItemListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.engine.dao.HistoryDao;
import com.dw.btime.mall.view.MallDoubleRecommItem;
import com.dw.btime.mall.view.MallRecommItem;
import com.dw.btime.mall.view.MallRecommItemView;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.Common;
import com.dw.btime.view.FlowLayout;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own list scroll listener and as the click listener of every result cell, so scroll
 * paging, view logging and detail navigation all run through this one class.
 */
@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class MallCrazyBuySearchActivity extends BTUrlBaseActivity
        implements AbsListView.OnScrollListener, MallRecommItemView.OnItemClickListener {
    // Load state as set by setLoadState: 0 idle, 1 first search, 2 progress hidden, 3
    // loading more.
    private int loadState;
    private ListView listView;
    private List<Common.Item> items;
    private ItemAdapter adapter;
    private ImageView cleanButton;
    private EditText keyEditText;
    private TextView searchButton;
    private FlowLayout hotkeysLayout;
    private FlowLayout lateHotkeysLayout;
    private ImageView bottomImage;
    private boolean scrollingUp;
    // Request id of the latest next-page call; the search reply handler compares each reply's
    // requestId with it to tell a page append from a fresh search.
    private long loadMoreRequestId = 0;
    // Nonzero while a fresh search is pending; doSearch returns at once until the reply handler
    // resets it to 0, so a second tap cannot start a parallel search.
    private long searchRequestId = 0;
    // Top pixel of the first visible child at the previous scroll callback; when the first visible
    // position has not changed, comparing against it is the only way to tell the scroll direction.
    private int lastTop;
    // Whether the more row should show its spinner; setIsGetMore updates the row on screen, and
    // the adapter reads it when it rebinds that row later.
    private boolean moreLoading;
    private ScrollView scrollView;
    private boolean isScrolling = false;
    private boolean destroyed = false;
    private boolean paused = false;

    private List<LibSearchKey> hotKeys = null;
    private List<HistoryDao.HistoryObj> historyList;
    private TextView hotkeyView;
    private TextView lateHotkeyView;
    private TextView clearHistoryView;

    private int screenWidth;
    // Widest a key chip may be; computed once in onCreate and used to cap overly long keys.
    private int flowMaxWidth;
    // Keyword of the last submitted search; saveSearchKey stores it and loadMoreResults asks for
    // further pages of it.
    private String keyword;
    private View rootView;
    // Source label sent with search logs: "Input" for typed or button searches, "Hot_Key" or
    // "Latest_Key" when a chip was tapped.
    private String searchSource = "Input";

    //listview滚动信息
    private boolean initialScanPending = true;
    // ListView positions (headers included) of the first visible row and of one past the last
    // visible row at the previous scroll callback; onListScrolled compares against them so it logs
    // only rows that newly came into view.
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;

    @Override
    public String getPageName() {
        return "Mall_Search";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        // History must be loaded before refreshHistory runs further down, which renders it.
        historyList = BTEngine.singleton().getMallMgr().getMallSearchKeys();
        screenWidth = ScreenUtils.getScreenWidth(this);
        // Leaves room for three margins, e.g. a 1080 px screen with a 30 px margin gives 1080 - 90
        // = 990 px.
        flowMaxWidth = screenWidth - 3 * getResources().getDimensionPixelSize(R.dimen.flow_layout_search_margin);
        setContentView(R.layout.crazy_buy_search);
        rootView = findViewById(R.id.root);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        // Consuming every touch keeps taps on the empty or error view from reaching the views
        // beneath it.
        mEmpty.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        scrollView = (ScrollView) findViewById(R.id.sv_search);

        ImageView backIv = (ImageView) findViewById(R.id.back_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });

        setEmptyVisible(false, false, null);

        cleanButton = (ImageView) findViewById(R.id.btn_clean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyEditText != null) {
                    keyEditText.setText("");
                }
            }
        });

        /*初始化listView*/
        listView = (ListView) findViewById(R.id.list);
        listView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        // Hides the keyboard as soon as the user touches or drags the list; returning false lets
        // the list still handle the gesture and scroll.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    hideKeyboard(keyEditText);
                }
                return false;
            }
        });

        hotkeysLayout = (FlowLayout) findViewById(R.id.hotkeys);
        lateHotkeysLayout = (FlowLayout) findViewById(R.id.late_hotkeys);
        clearHistoryView = (TextView) findViewById(R.id.tv_clear);
        lateHotkeyView = (TextView) findViewById(R.id.tv_late_hotkey);
        hotkeyView = (TextView) findViewById(R.id.tv_hotkey);
        clearHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearHistory();
            }
        });
        bottomImage = (ImageView) findViewById(R.id.bottom_iv);

        searchButton = (TextView) findViewById(R.id.search_tv);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchSource = "Input";
                // Passing no URL makes doSearch read the keyword from the text box (or fall back
                // to its hint).
                doSearch(null, false, null);
            }
        });

        keyEditText = (EditText) findViewById(R.id.key_et);
        keyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchSource = "Input";
                    doSearch(null, false, null);
                    return true;
                }
                return false;
            }
        });
        keyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean textNotEmpty = !TextUtils.isEmpty(s);
                updateCleanButton(textNotEmpty);
            }
        });/*搜索框*/
        // The header is added before any adapter is set, which older ListView versions require; it
        // also makes the header count 1 for all later index math.
        addListHeader();//初始化listview
        refreshHistory();//搜索历史
        // Shows the full-screen progress until the hot-key reply handler sets the state back to 0.
        setLoadState(1);

        // Cached hot keys are shown right away; the refresh below asks for type 4, the only type
        // the "/lib/search/hot/keys" handler accepts.
        hotKeys = BTEngine.singleton().getConfig().getSaleSearchHotKeys();
        if (hotKeys != null && !hotKeys.isEmpty()) {
            renderHotKeys(hotKeys);
        }
        BTEngine.singleton().getTreasuryMgr().refreshSearchHotkey(4);
        // White while the key panel is shown; showSearchResults switches to the list background
        // once results arrive.
        setRootBackground(false);
    }

    // Shows the clear button while the box has text and hides it (GONE) when empty, touching
    // visibility only when it actually differs.
    private void updateCleanButton(boolean textNotEmpty) {
        if (null != cleanButton) {
            int visible = cleanButton.getVisibility();
            if (textNotEmpty) {
                if (visible == View.INVISIBLE || visible == View.GONE) {
                    cleanButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (visible == View.VISIBLE) {
                    cleanButton.setVisibility(View.GONE);
                }
            }
        }
    }

    // Click handler for one key chip, holding the keyword, redirect URL, highlight flag and track
    // info captured when the chip was built.
    class KeyClickListener implements View.OnClickListener {
        private String keyword;
        private boolean isHotKey;
        private String redirectUrl;
        private int highlight;
        private String logTrackInfo;

        KeyClickListener(String keyword, boolean isHotKey, String redirectUrl, int highlight, String logTrackInfo) {
            this.keyword = keyword;
            this.isHotKey = isHotKey;
            this.redirectUrl = redirectUrl;
            this.highlight = highlight;
            this.logTrackInfo = logTrackInfo;
        }

        @Override
        public void onClick(View v) {
            // Set before doSearch so any logSearch call made for this click reports the right
            // source.
            searchSource = isHotKey ? "Hot_Key" : "Latest_Key";
            // Without a redirect the keyword is put into the box because doSearch reads it from
            // there; with a redirect, doSearch's URL branch never calls logSearch, so the search
            // is logged here instead.
            if(TextUtils.isEmpty(redirectUrl)){
                keyEditText.setText(keyword);
            }else {
                logSearch(keyword, highlight == 1, logTrackInfo);
            }
            // highlight == 1 is handed on as the flag that logSearch reports as "1" or "0".
            doSearch(redirectUrl, highlight == 1, logTrackInfo);
            //flurry
            Map<String, String> params = new HashMap<String, String>();
            params.put("Type", keyword);
            Flurry.logEvent("Click Mall Search Hot Key", params);
        }
    }

    // True only when the hint equals the built-in placeholder string, so doSearch never searches
    // for the placeholder text itself; an empty hint is never treated as the default.
    private boolean isDefaultHint(String keyHint) {
        if (TextUtils.isEmpty(keyHint)) {
            return false;
        }
        String hint = getResources().getString(R.string.str_treasury_search_key);
        return TextUtils.equals(keyHint, hint);
    }

    // History is cleared only on the positive button; cancel does nothing.
    private void confirmClearHistory() {
        BTDialog.showCommonDialog(MallCrazyBuySearchActivity.this, R.string.str_prompt,
                R.string.str_mall_del_tip, R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        clearHistory();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /*清除搜索历史*/
    private void clearHistory() {
        // Clears both the stored keys and the in-memory list, so a later refreshHistory finds
        // nothing to render.
        BTEngine.singleton().getMallMgr().deleteMallSearchKeys();
        if (null != historyList) {
            historyList.clear();
        }
        hideHistory();
        // With history now empty, the bottom image must hide, since it needs both hot keys and
        // history present.
        updateBottomImage(false);
    }

    /*添加列表头*/
    private void addListHeader() {
        // Adds a transparent, hidden header; it takes no space but still counts in
        // getHeaderViewsCount, which is why setIsGetMore and onListScrolled subtract the header
        // count when mapping positions to items.
        ImageView lv_bar = new ImageView(MallCrazyBuySearchActivity.this);
        lv_bar.setScaleType(ImageView.ScaleType.FIT_XY);
        lv_bar.setImageDrawable(new ColorDrawable(0));
        AbsListView.LayoutParams barLayoutParams = new AbsListView.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        lv_bar.setLayoutParams(barLayoutParams);
        listView.addHeaderView(lv_bar);
        lv_bar.setVisibility(View.GONE);
    }

    /*刷新热门搜索词*/
    private void renderHotKeys(List<LibSearchKey> hotKeys) {
        // A null or empty list hides the whole hot-key section; if keys exist but the layout is
        // missing, nothing changes.
        if (hotKeys == null || hotKeys.isEmpty() || hotkeysLayout == null) {
            if (hotKeys == null || hotKeys.isEmpty()) {
                hideHotKeys();
            }
        } else {
            // Old chips are removed first because this runs twice, once for the cached keys and
            // again when the network reply arrives, and chips would otherwise duplicate.
            hotkeysLayout.removeAllViews();
            for (int i = 0; i < hotKeys.size(); i++) {
                LibSearchKey key = hotKeys.get(i);
                if (key == null) continue;
                String keyStr = key.getKey();
                if (TextUtils.isEmpty(keyStr)) continue;

                LayoutInflater inflater = LayoutInflater.from(this);
                TextView tv = (TextView) inflater.inflate(R.layout.mall_search_late_key, null);
                // A missing highlight counts as 0; only 1 gets the highlighted background and
                // color and is later passed on as the flag for logSearch.
                int highlight = key.getHighlight() == null ? 0 : key.getHighlight();
                if (highlight == 1) {
                    tv.setBackgroundResource(R.drawable.mall_search_key_selector_qbb6);
                    tv.setTextColor(getResources().getColor(R.color.textcolor_title_bar_yellow));
                }

                tv.setText(keyStr);
                TextPaint paint = tv.getPaint();
                if (paint == null)
                    paint = new TextPaint();
                paint.setTextSize(tv.getTextSize());
                float width = paint.measureText(keyStr);
                // Keys wider than flowMaxWidth get that fixed width so one chip cannot overflow a
                // row, e.g. a key measuring 1200 px against a 990 px limit is set to 990 px, while
                // a 300 px key wraps its content.
                int realWidth = flowMaxWidth;
                if (width <= realWidth)
                    realWidth = FlowLayout.LayoutParams.WRAP_CONTENT;

                tv.setOnClickListener(new KeyClickListener(keyStr, true, key.getRedirectUrl(), highlight, key.getLogTrackInfo()));
                FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(realWidth, FlowLayout.LayoutParams.WRAP_CONTENT);
                // The right margin is skipped for the last index of the list, so the final chip
                // does not push a trailing gap onto its row.
                if (i != hotKeys.size() - 1) {
                    lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.mall_search_late_key_margin);
                }
                lp.topMargin = getResources().getDimensionPixelSize(R.dimen.mall_search_late_key_margin);
                hotkeysLayout.addView(tv, lp);
                // Keys that carry a redirect URL log a "View" event as soon as they are rendered.
                if (!TextUtils.isEmpty(key.getRedirectUrl())){
                    logClick(true, key.getLogTrackInfo());
                }
            }
            showHotKeys();
        }
    }

    /*刷新搜索历史*/
    private void refreshHistory() {
        // Same rendering as renderHotKeys, but for history keys; a missing layout with existing
        // history leaves the section untouched.
        if (historyList == null || historyList.isEmpty() || lateHotkeysLayout == null) {
            if (historyList == null || historyList.isEmpty()) {
                hideHistory();
            }
        } else {
            lateHotkeysLayout.removeAllViews();
            // At most 20 history chips are shown, however many keys are stored.
            int historyCount = Math.min(20, historyList.size());
            for (int i = 0; i < historyCount; i++) {
                HistoryDao.HistoryObj historyObj = historyList.get(i);
                if (historyObj == null) continue;
                String keyStr = historyObj.key;
                if (TextUtils.isEmpty(keyStr)) continue;

                LayoutInflater inflater = LayoutInflater.from(this);
                TextView tv = (TextView) inflater.inflate(R.layout.mall_search_late_key, null);
                tv.setText(keyStr);
                TextPaint paint = tv.getPaint();
                if (paint == null)
                    paint = new TextPaint();
                paint.setTextSize(tv.getTextSize());
                float width = paint.measureText(keyStr);
                int realWidth = flowMaxWidth;
                if (width <= realWidth)
                    realWidth = FlowLayout.LayoutParams.WRAP_CONTENT;

                // History chips are never highlighted and carry no track info; a stored URL makes
                // the tap open that URL instead of searching.
                tv.setOnClickListener(new KeyClickListener(keyStr, false, historyObj.url, 0, null));
                FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(realWidth, FlowLayout.LayoutParams.WRAP_CONTENT);
                if (i != historyCount - 1) {
                    lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.mall_search_late_key_margin);
                }
                lp.topMargin = getResources().getDimensionPixelSize(R.dimen.mall_search_late_key_margin);
                lateHotkeysLayout.addView(tv, lp);
            }
            showHistory();
        }
    }

    /*隐藏最近热键*/
    private void hideHistory() {
        lateHotkeysLayout.setVisibility(View.GONE);
        clearHistoryView.setVisibility(View.GONE);
        lateHotkeyView.setVisibility(View.GONE);
    }

    /*显示最近热键*/
    private void showHistory() {
        lateHotkeysLayout.setVisibility(View.VISIBLE);
        clearHistoryView.setVisibility(View.VISIBLE);
        lateHotkeyView.setVisibility(View.VISIBLE);
    }

    private void hideHotKeys() {
        hotkeyView.setVisibility(View.GONE);
        hotkeysLayout.setVisibility(View.GONE);
    }

    private void showHotKeys() {
        hotkeyView.setVisibility(View.VISIBLE);
        hotkeysLayout.setVisibility(View.VISIBLE);
    }

    private void closeSearch() {
        // Hides the keyboard before finishing so it does not stay on screen over the previous
        // page.
        hideKeyboard(keyEditText);
        finish();
    }

    private void doSearch(String searchUrl, boolean isHotKey, String logTrackInfo) {
        // Ignores new searches while one is pending; the search reply handler clears this id.
        if (searchRequestId != 0) return;
        String searchKey = keyEditText.getText().toString().trim();
        // When neither text nor URL is given, the hint (possibly a server default key) is used,
        // e.g. an empty box with hint "X" copies "X" into the box and searches it, whereas a hint
        // equal to the placeholder string becomes "" and the method returns without searching.
        if (TextUtils.isEmpty(searchKey) && TextUtils.isEmpty(searchUrl)) {
            if (keyEditText.getHint() != null) {
                searchKey = keyEditText.getHint().toString().trim();
                if (!isDefaultHint(searchKey)) {
                    keyEditText.setText(searchKey);
                } else {
                    searchKey = "";
                }
            }
            if (TextUtils.isEmpty(searchKey)) return;
        }
        try {
            // Moves the caret to the end of the keyword; any exception from the selection call is
            // caught so the search still proceeds.
            if (!TextUtils.isEmpty(searchKey)) {
                keyEditText.setSelection(searchKey.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        keyword = searchKey;
        // A redirect URL is opened directly: no request is sent, no history is saved and the load
        // state is unchanged.
        if (!TextUtils.isEmpty(searchUrl)) {
            onQbb6Click(searchUrl);
        } else {
            logSearch(searchKey, isHotKey, logTrackInfo);
            saveSearchKey();
            // Offset 0 asks for the first page; the returned id is both the in-flight guard and
            // the way the reply is later recognized as a fresh search.
            searchRequestId = BTEngine.singleton().getMallMgr().requestMallSearch(searchKey, 0);
            setLoadState(1);
            hideKeyboard(keyEditText);
            // Jumps back to the top so the new results are not shown scrolled to the old position.
            if (listView != null) listView.setSelection(0);
        }

    }

    // Tries to update an existing history row for the keyword first; only when no row was found
    // (id <= 0) is a new one inserted, so repeated searches do not duplicate history.
    private void saveSearchKey() {
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        long itemId = mgr.updateSearchKey(keyword);
        if (itemId <= 0) {
            mgr.saveMallSearchKey(keyword);
        }
    }

    // State 1 shows the full-screen progress, 3 only turns on the more row's spinner, 2 hides the
    // full progress but leaves the more row alone, and any other value (0) hides both.
    private void setLoadState(int state) {
        loadState = state;
        if (state == 1) {
            mProgress.setVisibility(View.VISIBLE);
        } else if (state == 3) {
            setIsGetMore(true);
        } else if (state == 2) {
            mProgress.setVisibility(View.GONE);
        } else {//loadFinished
            mProgress.setVisibility(View.GONE);
            setIsGetMore(false);
        }
    }

    @Override
    public void setIsGetMore(boolean getMore) {
        if (items == null || listView == null) return;
        moreLoading = getMore;
        int headerCount = listView.getHeaderViewsCount();
        int firstVisible = listView.getFirstVisiblePosition();
        int visibleCount = listView.getChildCount();
        for (int i = 0; i < items.size(); i++) {
            Common.Item item = items.get(i);
            if (item == null || item.type != 0) continue;
            if (i < firstVisible - headerCount || i >= firstVisible - headerCount + visibleCount)
                break;
            View view = listView.getChildAt(i - firstVisible + headerCount);
            if (view != null) {
                View progress = view.findViewById(R.id.more_item_progress);
                if (moreLoading) {
                    if (progress != null)
                        progress.setVisibility(View.VISIBLE);
                } else {
                    if (progress != null)
                        progress.setVisibility(View.GONE);
                }
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (listView != null) {
            // Forces a fresh scan so the rows visible on return are logged as viewed again.
            initialScanPending = true;
            onListScrolled(listView, listView.getFirstVisiblePosition(), listView.getChildCount());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is detached before the lists are cleared so the list cannot bind against
        // emptied data; the manager's cached results are also cleared, since loadMoreResults uses
        // their count as the next offset.
        destroyed = true;
        if (listView != null) {
            listView.setAdapter(null);
            adapter = null;
        }
        if (items != null) {
            items.clear();
            items = null;
        }
        if (historyList != null) {
            historyList.clear();
            historyList = null;
        }
        if (hotKeys != null) {
            hotKeys.clear();
            hotKeys = null;
        }
        BTEngine.singleton().getMallMgr().clearMallSearchItems();
    }

    private MallItemRecommend parseRecommendItem(SearchItem item) {
        // Only type 7 entries with non-empty data are parsed into goods; any other type, missing
        // data or bad JSON yields null, and callers skip those entries.
        if (item == null || item.getType() == null || TextUtils.isEmpty(item.getData()))
            return null;
        String data = item.getData();
        Gson gson = GsonUtil.createGson();
        if (item.getType() == 7) {
        /*商品*/
            try {
                return gson.fromJson(data, MallItemRecommend.class);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    // Builds the whole list afresh, two goods per row, e.g. five parsable entries give rows [1,2],
    // [3,4], [5,-]; a more row is appended only when at least 20 raw entries came back, counting
    // unparsable ones too.
    private void showSearchResults(List<SearchItem> list) {
        List<Common.Item> items = new ArrayList<Common.Item>();
        boolean hasMore = false;
        if (list != null) {
            hasMore = list.size() >= 20;
            MallDoubleRecommItem doubleItem = null;
            int count = 0;
            for (int i = 0; i < list.size(); i++) {
                SearchItem sItem = list.get(i);
                MallItemRecommend mItem = parseRecommendItem(sItem);
                if (mItem == null) continue;
                // Even counts open a new row with the left item; odd counts fill the right slot of
                // the row just opened.
                if (count % 2 <= 0) {
                    doubleItem = new MallDoubleRecommItem(1);
                    doubleItem.recommItem1 = new MallRecommItem(mItem, 1);
                    items.add(doubleItem);
                } else {
                    if (doubleItem == null) {
                        doubleItem = new MallDoubleRecommItem(1);
                        items.add(doubleItem);
                    }
                    doubleItem.recommItem2 = new MallRecommItem(mItem, 1);
                }
                count++;
            }

        }
        /*是否显示“更多” */
        if (items.size() > 0 && hasMore) {
            Common.Item moreItem = new Common.Item(0);
            items.add(moreItem);
        }
        this.items = items;
        // No rows shows the "no relative goods" empty view; otherwise the key panel and bottom
        // image are hidden, the background switches and the keyboard is kept hidden without
        // resizing the layout.
        if (this.items == null || this.items.isEmpty()) {
            BTViewUtils.setEmptyViewVisibleV2(mEmpty, this, true, false, getResources().getString(R.string.str_donot_have_relative_goods),
                    R.drawable.ic_search_empty_top_img);
        } else {
            hideHotKeys();
            hideHistory();
            updateBottomImage(true);
            setEmptyVisible(false, false, null);
            setRootBackground(true);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        // The adapter reads items live, so it is created on first use and only notified
        // afterwards.
        if (adapter == null) {
            adapter = new ItemAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // The key panel is hidden whether or not results were found, leaving the list or the empty
        // view in its place.
        if (scrollView != null) {
            scrollView.setVisibility(View.GONE);
        }
    }

    // hasData switches between the list background color and plain white for the key panel.
    private void setRootBackground(boolean hasData) {
        if (rootView != null) {
            if (hasData) {
                rootView.setBackgroundColor(getResources().getColor(R.color.bg));
            } else {
                rootView.setBackgroundColor(Color.WHITE);
            }
        }
    }

    // Adds a further page to the current rows: the trailing more row is removed first, a
    // half-filled last row is completed, and the rest are paired as in showSearchResults. E.g.
    // rows ending [5,-] plus 20 new entries: the first entry fills slot 2, the other 19 form 10
    // new rows, and a new more row follows if hasMore.
    private void appendSearchResults(List<SearchItem> results, boolean hasMore) {
        if (this.items == null) {
            this.items = new ArrayList<Common.Item>();
        } else {
            if (this.items.size() > 0) {
                for (int i = this.items.size() - 1; i >= 0; i--) {
                    Common.Item item = this.items.get(i);
                    if (item != null && item.type == 0) {
                        this.items.remove(i);
                        break;
                    }
                }
            }
        }
        if (results != null && !results.isEmpty()) {
            MallDoubleRecommItem doubleItem = null;
            // Only the last goods row is checked; when its right slot is empty, the first new
            // entry is taken out of results to fill it, and if that entry cannot be parsed the
            // slot stays empty.
            for (int i = this.items.size() - 1; i >= 0; i--) {
                Common.Item item = this.items.get(i);
                if (item != null && item.type == 1) {
                    doubleItem = (MallDoubleRecommItem) item;
                    if (doubleItem.recommItem2 == null) {
                        SearchItem sItem = results.remove(0);
                        MallItemRecommend mItem = parseRecommendItem(sItem);
                        if (mItem != null) {
                            doubleItem.recommItem2 = new MallRecommItem(mItem, 1);
                        }
                    }
                    break;
                }
            }
            // Counting restarts at 0 so the next parsed entry always opens a new row.
            int count = 0;
            for (int i = 0; i < results.size(); i++) {
                SearchItem sItem = results.get(i);
                MallItemRecommend mItem = parseRecommendItem(sItem);
                if (mItem == null) continue;
                if (count % 2 <= 0) {
                    doubleItem = new MallDoubleRecommItem(1);
                    doubleItem.recommItem1 = new MallRecommItem(mItem, 1);
                    this.items.add(doubleItem);
                } else {
                    if (doubleItem == null) {
                        doubleItem = new MallDoubleRecommItem(1);
                        this.items.add(doubleItem);
                    }
                    doubleItem.recommItem2 = new MallRecommItem(mItem, 1);
                }
                count++;
            }
        }
        if (hasMore) {
            Common.Item moreItem = new Common.Item(0);
            this.items.add(moreItem);
        }
        if (adapter == null) {
            adapter = new ItemAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadMoreResults() {
        // Runs only when idle, so a page request is never stacked on one already pending.
        if (loadState == 0) {
            MallMgr mgr = BTEngine.singleton().getMallMgr();
            List<SearchItem> searchItemList = mgr.getMallSearchItems();
            // The offset is the number of results MallMgr already holds, e.g. 40 cached entries
            // request results from offset 40.
            int count = (searchItemList != null) ? searchItemList.size() : 0;
            setLoadState(3);
            loadMoreRequestId = mgr.requestMallSearch(keyword, count);
        }
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    //滑动状态变化
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                isScrolling = false;
                break;
            /*手指碰到屏幕滑动*/
            case SCROLL_STATE_TOUCH_SCROLL:
                isScrolling = true;
                break;
        /*手指抛动屏幕，屏幕在滚动*/
            case SCROLL_STATE_FLING:
                isScrolling = true;
                break;
            default:
                break;
        }
    }

    //滑动中
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onListScrolled(view, firstVisibleItem, visibleItemCount);
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (loadState == 0) {
                if (items != null && items.size() > 0) {
                    Common.Item item = items.get(items.size() - 1);
                    if (item != null && item.type == 0) {
                        loadMoreResults();
                    }
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        /*处理search获取数据*/
        registerMessageReceiver("/mall/v4/goods/search", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle args = msg.getData();
                int requestId = args.getInt("requestId", 0);
                // The state goes idle before anything else so the progress is hidden on success
                // and failure alike.
                setLoadState(0);
                // A reply counts as a page append only if it carries the id of the latest
                // next-page request; anything else is handled as a fresh search.
                boolean isLoadMore = (loadMoreRequestId != 0 && loadMoreRequestId == requestId);
                // Cleared for every reply, so any reply unlocks doSearch again.
                searchRequestId = 0;
                if (BaseActivity.isMessageOK(msg)) {
                    SaleSearchItemListRes itemsRes = (SaleSearchItemListRes) msg.obj;
                    if (isLoadMore) {
                        List<SearchItem> list = null;
                        if (itemsRes != null) {
                            list = itemsRes.getList();
                        }
                        int count = args.getInt("count", 0);
                        // Another page is offered only if the reply is at least as long as the
                        // "count" sent with the message, e.g. count 20 with 20 entries keeps the
                        // more row, 13 entries drops it.
                        boolean hasMore = list != null && list.size() >= count;
                        appendSearchResults(list, hasMore);
                    } else {
                        if (itemsRes != null) {
                            List<SearchItem> list = itemsRes.getList();
                            showSearchResults(list);
                        }
                    }
                } else {
                    if (isLoadMore) {
                        // A failed page still removes the more row, so scrolling to the end does
                        // not retry endlessly.
                        appendSearchResults(null, false);
                    } else {
                        // A failed fresh search shows the error form of the empty view.
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });

        /*热点获取*/
        registerMessageReceiver("/lib/search/hot/keys", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setLoadState(0);
                Bundle data = msg.getData();
                int type = data.getInt("type", -1);
                // Only type 4 replies are handled, matching the refresh requested in onCreate; the
                // keys themselves are read back from MallMgr rather than from the message.
                if (BaseActivity.isMessageOK(msg) && type == 4) {
                    hotKeys = BTEngine.singleton().getMallMgr().getSaleSearchHotKeys();
                    /*初始化.*/
                    renderHotKeys(hotKeys);
                    /*提示语.*/
                    LibSearchKeyListRes listRes = (LibSearchKeyListRes) msg.obj;
                    // A server default key becomes the hint, which doSearch searches when the box
                    // is left empty.
                    if (listRes != null && !TextUtils.isEmpty(listRes.getDefaultKey())) {
                        if (keyEditText != null)
                            keyEditText.setHint(listRes.getDefaultKey());
                    }
                }
                // These run whatever the result, so the box always gets focus and the keyboard
                // once the hot-key reply arrives.
                updateBottomImage(false);
                keyEditText.requestFocus();
                showSoftKeyboard(keyEditText);
            }
        });
    }

    private void showSoftKeyboard(EditText editText) {
        KeyBoardUtils.showSoftKeyBoard(editText);
    }

    // The bottom image shows only while there are no results and both hot keys and history are
    // non-empty; results always hide it.
    private void updateBottomImage(boolean hasData) {
        if (hasData) {
            bottomImage.setVisibility(View.GONE);
        } else {
            if ((hotKeys == null || hotKeys.isEmpty()) || (historyList == null || historyList.isEmpty())) {
                bottomImage.setVisibility(View.GONE);
            } else {
                bottomImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(long id, int selector, String trackInfo) {
        logClick(false, trackInfo);
        if (selector == 0 || selector == 2
                || selector == 8 || selector == 9
                || selector == 11) {
            Intent intent = new Intent(MallCrazyBuySearchActivity.this, MallMommyBuyItemDetailActivity.class);
            intent.putExtra("mall_numiid", id);
            startActivity(intent);
        } else if (selector == 1) {
            Intent intent = new Intent(MallCrazyBuySearchActivity.this, MallItemDetailActivity.class);
            intent.putExtra("mall_numiid", id);
            startActivity(intent);
        }
    }

    // The first call after creation or resume logs every visible row; later calls find the scroll
    // direction and log only the row that just came into view at the leading edge.
    private void onListScrolled(AbsListView view, int firstVisibleItem, int visibleCount) {
        if (initialScanPending) {
            // With no children yet (no adapter or no data) the scan stays pending until rows
            // appear.
            if (visibleCount <= 0)
                return;
            /*first scan of the visible items */
            initialScanPending = false;
            int headerCount = getHeaderCount();
            /*find visible items in list view, see if any should be tracked */
            for (int i = firstVisibleItem; i < (firstVisibleItem + visibleCount); i++) {
                if (i < headerCount) {
                /*this is a header view */
                    onHeaderVisible();
                } else {
                    int adapterIndex = i - headerCount;
                    logItemView(adapterIndex);
                }
            }
        } else {
            View top = view.getChildAt(0);
            int itemTop = (top == null) ? 0 : top.getTop();
            // With the same first position, a larger top means the content moved down, e.g. top
            // -40 to -10 sets scrollingUp, and equal tops keep the previous direction.
            if (firstVisibleItem == lastFirstVisible) {
            /*same first item, compare its top */
                if (itemTop > lastTop) {
                    scrollingUp = true;
                } else if (itemTop < lastTop) {
                    scrollingUp = false;
                } /* else, no scroll happened */

            } else if (firstVisibleItem < lastFirstVisible) {
            /*scrolling contents downward */
                scrollingUp = true;
            } else {
            /*scrolling contents upward */
                scrollingUp = false;
            }
            int headerCount = getHeaderCount();
            if (scrollingUp) {
                // Moving content down reveals rows at the top, so the new first visible position
                // is logged, as a header or as an item.
                if (firstVisibleItem != lastFirstVisible) {
                /*register the first visible item */
                    if (firstVisibleItem < headerCount) {
                    /*this is a header view */
                        onHeaderVisible();
                    } else {
                        int adapterIndex = firstVisibleItem - headerCount;
                        logItemView(adapterIndex);
                    }
                }
            } else {
                // Moving content up reveals rows at the bottom, so the last visible one is logged,
                // e.g. first 3 plus 5 visible with 1 header gives adapter index 3 + 5 - 1 - 1 = 6.
                int lastVisible = firstVisibleItem + visibleCount;
                if (lastVisible != lastLastVisible) {
                    int adapterIndex = lastVisible - headerCount - 1;
                    logItemView(adapterIndex);
                }
            }
            // Only recorded here, so the top from the initial scan is never compared against.
            lastTop = itemTop;
        }
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleCount;

    }

    private int getHeaderCount() {
        /*获得顶部头的个数*/
        int headerCount = 0;
        if (listView != null && listView.getHeaderViewsCount() > 0) {
            headerCount = listView.getHeaderViewsCount();
        }
        return headerCount;
    }

    // Logs a "View" event for each half of a goods row; out-of-range indexes and the more row are
    // ignored.
    private void logItemView(int adapterIndex) {
        if (items == null) return;
        if (adapterIndex < 0 || adapterIndex >= items.size())
            return;

        Common.Item item = items.get(adapterIndex);
        if (item != null && item.type == 1) {
            MallDoubleRecommItem doubleRecommItem = (MallDoubleRecommItem) item;
            if (doubleRecommItem.recommItem1 != null) {
                logClick(true, doubleRecommItem.recommItem1.logTrackInfo);
            }
            if (doubleRecommItem.recommItem2 != null) {
                logClick(true, doubleRecommItem.recommItem2.logTrackInfo);
            }
        }
    }

    private void logClick(boolean isView, String logTrackInfo) {
        AliAnalytics.logMallV3(getPageName(), isView ? "View" : "Click", logTrackInfo);
    }

    private void logSearch(String searchKey, boolean hasUrl, String logTrackInfo) {
        // hasUrl is written as "1" or "0" in the extended info, together with the current
        // searchSource and the keyword.
        AliAnalytics.logMallV3(getPageName(), "Search", logTrackInfo,
                AliAnalytics.getLogExtInfo(null, hasUrl ? "1" : "0", searchSource, searchKey, null, null, null, null));
    }

    private void onHeaderVisible() {
    }

    // Reads the activity's items field directly, so every change to that list must be followed by
    // notifyDataSetChanged or by setting the adapter.
    class ItemAdapter extends BaseAdapter {

        private ItemAdapter() {
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            if (items != null && position >= 0 && position < items.size())
                return items.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types: 0 is the more row and 1 is a goods pair; getItemViewType returns
            // item.type so a recycled view always matches its row kind.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Common.Item item = (Common.Item) getItem(position);
            return item.type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Common.Item item = (Common.Item) getItem(position);
            if (item == null)
                return null;
            if (convertView == null) {
                // New views are built by type: a goods pair view, or the more layout with a holder
                // caching its progress bar.
                if (item.type == 1) {
                    convertView = new MallRecommItemView(MallCrazyBuySearchActivity.this);
                } else {
                    LayoutInflater inflater = LayoutInflater.from(MallCrazyBuySearchActivity.this);
                    convertView = inflater.inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = convertView.findViewById(R.id.more_item_progress);
                    convertView.setTag(holder);
                }
            }

            if (item.type == 1) {
                MallDoubleRecommItem recommItem = (MallDoubleRecommItem) item;
                try {
                    ((MallRecommItemView) convertView).setOnItemClickListener(MallCrazyBuySearchActivity.this);
                    ((MallRecommItemView) convertView).setInfo(recommItem, screenWidth, position == getCount() - 1, false);
                    ((MallRecommItemView) convertView).setLeftThumb(null);
                    BTImageLoader.loadImage(MallCrazyBuySearchActivity.this, recommItem.recommItem1, ((MallRecommItemView) convertView).getLeftThumb());
                    ((MallRecommItemView) convertView).setRightThumb(null);
                    BTImageLoader.loadImage(MallCrazyBuySearchActivity.this, recommItem.recommItem2, ((MallRecommItemView) convertView).getRightThumb());
                } catch (Exception e) {
                }
            } else {
                // The more row's spinner follows moreLoading, the same flag setIsGetMore applies
                // to the row while it is on screen.
                Common.MoreItemHolder holder = (Common.MoreItemHolder) convertView.getTag();
                if (holder != null) {
                    if (moreLoading) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }
    }
}
