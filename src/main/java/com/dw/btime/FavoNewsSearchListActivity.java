/*
 * Runs a keyword search over news items and shows the results as a paged list. A first-page search
 * starts from the button, the Enter key or a hot-key tap. A next-page request starts from
 * onBTMore. Both replies arrive on the "/lib/items/search" message and are told apart by request
 * id: mRequestId marks a pending first page and searchRequestId a pending next page. A first-page
 * reply replaces mItems through showSearchResults, and a next-page reply extends it through
 * appendSearchResults; both turn each result into a row with convertSearchItem. A result from a
 * detail screen with request code 76 updates the like flag and comment count of the matching row.
 */
package com.dw.btime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.webser.commons.api.SearchItem;
import com.bravero.webser.library.api.LibSearchItemListRes;
import com.dw.btime.dto.library.LibSearchKey;
import com.dw.btime.dto.news.NewsData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTMessageLooper;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.view.BaseItem;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FavoNewsSearchListActivity extends LitNewsBaseActivity
        implements TextWatcher, View.OnKeyListener {
    private EditText searchEdit;
    private TextView searchButton;
    private ImageView clearButton;
    private GridView hotKeyGrid;
    private View hotKeyView;
    /**
     * Last keyword searched; loadMore reuses it for every next page, and addLog reports it.
     */
    private String keyword;
    private SearchKeyAdapter hotKeyAdapter;
    /**
     * Read directly by SearchKeyAdapter on each call; showHotKeys hides the hot-key panel when
     * this is null or empty.
     */
    private List<LibSearchKey> hotKeys = null;
    /**
     * Id of the pending next-page request, where 0 means none; search() resets it so that a late
     * next-page reply for an older keyword no longer matches.
     */
    private long searchRequestId = 0;
    /**
     * Either "Input" or "Hot_Key"; addLog sends it with each log entry.
     */
    private String searchSource;

    /**
     * Wires the views. searchEdit is looked up after the click listeners that use it, which works
     * because they read it only when clicked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_list_favourite_news);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        setState(0, false, false, true);
        setEmptyVisible(false, false, null);

        searchButton = (TextView) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is kept untrimmed; search() rejects it only if it is blank after
                // trimming.
                keyword = searchEdit.getText().toString();
                searchSource = "Input";
                search(keyword);
            }
        });

        ImageView backBtn = (ImageView) findViewById(R.id.back_iv);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(searchEdit);
                finish();
            }
        });
        clearButton = (ImageView) findViewById(R.id.btn_clean);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires afterTextChanged, which hides this button again.
                searchEdit.setText("");
            }
        });

        searchEdit = (EditText) findViewById(R.id.et_key);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnKeyListener(this);

        hotKeyView = findViewById(R.id.hot_key);
        hotKeyGrid = (GridView) findViewById(R.id.grid);
        hotKeyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null for a position outside hotKeys, so such taps are ignored.
                if (hotKeyAdapter == null || hotKeyAdapter.getItem(position) == null) {
                    return;
                }

                LibSearchKey key = (LibSearchKey) hotKeyAdapter.getItem(position);
                if (key != null) {
                    keyword = key.getKey();
                    if (!TextUtils.isEmpty(keyword)) {
                        // Fill the box with the chosen key and put the cursor at its end before
                        // searching.
                        searchEdit.setText(keyword);
                        searchEdit.setSelection(keyword.length());
                        searchSource = "Hot_Key";
                        search(keyword);
                    } else {
                        searchEdit.setText("");
                    }
                }
            }
        });

        mListView = (ListView)findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        // A ColorDrawable of 0 is fully transparent, and with height 0 the rows show no divider
        // and no selection highlight.
        mListView.setDivider(new ColorDrawable(0));
        mListView.setDividerHeight(0);
        mListView.setSelector(new ColorDrawable(0));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(parent, view, position, id);
            }
        });
        // hotKeys is still null at this point, so this call hides the hot-key panel.
        showHotKeys(hotKeys);
    }

    @Override
    public String getPageName() {
        return "News_Collection_Search";
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Extras from the detail screen are read here. A missing comment count comes back as -1,
        // which leaves the row's count unchanged.
        if (requestCode == 76) {
            if (intent == null) {
                return;
            }
            int itemId = intent.getIntExtra("treasury_item_id", 0);
            boolean like = intent.getBooleanExtra("treasury_item_liked", false);
            int commentNum = intent.getIntExtra("treasury_item_comment_num", -1);
            if (mItems == null) {
                return;
            }
            BaseItem baseItem;
            LitNewsBaseActivity.NewsItem newsItem;
            for (int i = 0; i < mItems.size(); i++) {
                baseItem = mItems.get(i);
                if (baseItem == null) {
                    continue;
                }
                // Only rows of type 1 are treated as news rows. The cast is guarded anyway, and
                // the loop stops at the first row whose id matches.
                if (baseItem.itemType == 1) {
                    try {
                        newsItem = (LitNewsBaseActivity.NewsItem) baseItem;
                        if (newsItem.aId == itemId) {
                            newsItem.liked = like;
                            if (commentNum != -1) {
                                newsItem.commentNum = commentNum;
                            }
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Changes visibility only when it differs; when showing, INVISIBLE is treated the same as
     * GONE.
     */
    private void setHotKeyVisible(boolean visible) {
        if (hotKeyView != null) {
            if (visible) {
                if (hotKeyView.getVisibility() == View.GONE
                        || hotKeyView.getVisibility() == View.INVISIBLE) {
                    hotKeyView.setVisibility(View.VISIBLE);
                }
            } else {
                if (hotKeyView.getVisibility() == View.VISIBLE) {
                    hotKeyView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the hot-key list and detaches the grid's adapter so the destroyed views no
        // longer reference this data.
        if (hotKeys != null) {
            hotKeys.clear();
            hotKeys = null;
        }
        if (hotKeyGrid != null) {
            hotKeyGrid.setAdapter(null);
            hotKeyGrid = null;
        }
        if (hotKeyAdapter != null) {
            hotKeyAdapter = null;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only text counts as empty: "  " trims to length 0 and hides the clear button.
        if (TextUtils.isEmpty(s) || s.toString().trim().length() <= 0) {
            setClearButtonVisible(false);
        } else {
            setClearButtonVisible(true);
        }
    }


    private void setClearButtonVisible(boolean visible) {
        if (clearButton != null) {
            if (visible) {
                if (clearButton.getVisibility() == View.GONE
                        || clearButton.getVisibility() == View.INVISIBLE) {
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
     * Replaces the whole list with a first page. A page of 20 or more results may have more behind
     * it, so mMoreItem is added at the end; with 19 results, or none converted, no such row is
     * added. It ends by showing the empty view when no row converted, and it always hides the
     * hot-key panel.
     */
    private void showSearchResults(List<SearchItem> items) {
        List<BaseItem> resultList = new ArrayList<>();
        LitNewsBaseActivity.NewsItem treasuryItem;
        boolean hasMore = false;
        if (items != null) {
            if (items.size() >= 20) {
                hasMore = true;
            }
            // One formatter is built per page and shared by every converted item.
            SimpleDateFormat dateFormat = new SimpleDateFormat(CommonUI.getDataFormat(this));
            for (int i = 0; i < items.size(); i++) {
                treasuryItem = convertSearchItem(items.get(i), dateFormat);
                if (treasuryItem != null) {
                    resultList.add(treasuryItem);
                }
            }
        }
        if (resultList.size() > 0 && hasMore) {
            resultList.add(mMoreItem);
        }
        stopFileLoad();
        // mItems is replaced rather than cleared. Any row reused by convertSearchItem has already
        // been taken out of the old list, which is then dropped.
        mItems = resultList;
        if (mAdapter == null) {
            mAdapter = new LitNewsBaseActivity.FavoriteNewsAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        if (mItems == null || mItems.size() <= 0) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        setHotKeyVisible(false);
    }

    /**
     * Only items of type 0 whose data parses as NewsData become rows; any other type, missing data
     * or bad JSON gives null, and the caller skips it. If mItems already holds a type-1 row with
     * the same id, that row is updated, removed from mItems and returned. The caller then adds it
     * at its new position instead of keeping a duplicate. A NewsData with no id is matched as -1.
     */
    private LitNewsBaseActivity.NewsItem convertSearchItem(SearchItem item, SimpleDateFormat dateFormat) {
        LitNewsBaseActivity.NewsItem treasuryItem = null;
        if (item == null || item.getType() == null
                || TextUtils.isEmpty(item.getData())) {
            return null;
        }

        String data = item.getData();
        Gson gson = GsonUtil.createGson();
        if (item.getType() == 0) {
            NewsData newsData = null;
            // A parse failure is swallowed; newsData stays null and the item is dropped.
            try {
                newsData = gson.fromJson(data, NewsData.class);
            } catch (Exception e) {
            }
            if (newsData != null) {
                int newsId = -1;
                if (newsData.getId() != null) {
                    newsId = newsData.getId().intValue();
                }
                if (mItems != null) {
                    for (int i = 0; i < mItems.size(); i++) {
                        if (mItems.get(i).itemType == 1) {
                            LitNewsBaseActivity.NewsItem newsItem = (LitNewsBaseActivity.NewsItem) mItems.get(i);
                            if (newsItem.aId == newsId) {
                                newsItem.update(newsData, dateFormat);
                                treasuryItem = newsItem;
                                mItems.remove(i);
                                break;
                            }
                        }
                    }
                }
                if (treasuryItem == null) {
                    treasuryItem = new LitNewsBaseActivity.NewsItem(newsData, dateFormat);
                }
            }
        }
        return treasuryItem;
    }

    /**
     * Asks for the next page, starting after the rows already shown, and does nothing unless
     * mState is 0. The id goes to searchRequestId so that the reply is appended. Example: 20 news
     * rows followed by a type-0 row give start 20, not 21.
     */
    private void loadMore(String key) {
        if (mState != 0) {
            return;
        }

        int start = 0;
        boolean hasTitle = false;
        if (mItems != null && mItems.size() > 0) {
            // a trailing item of type 0 is not counted as a result
            BaseItem item = mItems.get(mItems.size() - 1);
            if (item != null) {
                if (item.itemType == 0) {
                    hasTitle = true;
                }
                start = mItems.size();
                if (hasTitle) {
                    start -= 1;
                }
            }
        }
        setState(3, false, false, true);
        searchRequestId = BTEngine.singleton().getTreasuryMgr().searchItem(key,
                2048, start, false);
    }

    /**
     * Hides the panel for a null or empty list. Otherwise it sets the adapter once and later only
     * refreshes it, because the adapter reads hotKeys itself.
     */
    private void showHotKeys(List<LibSearchKey> keys) {
        if (keys == null || keys.isEmpty()) {
            setHotKeyVisible(false);
            return;
        }

        if (hotKeyAdapter == null) {
            hotKeyAdapter = new SearchKeyAdapter(this);
            hotKeyGrid.setAdapter(hotKeyAdapter);
        } else {
            hotKeyAdapter.notifyDataSetChanged();
        }
        setHotKeyVisible(true);
    }

    /**
     * Starts a first-page search. A null, empty or whitespace-only key shows a tip instead. While
     * an earlier first-page request is still pending (mRequestId not 0), the call does nothing.
     */
    private void search(String key) {
        if (key == null || TextUtils.isEmpty(key.trim())) {
            CommonUI.showTipInfo(this, R.string.str_treasury_search_key_tip);
            return;
        }
        if (mRequestId != 0) {
            return;
        }
        // Drops any pending next-page request, so its reply, if it still comes, matches neither id
        // and only resets the state.
        searchRequestId = 0;
        mRequestId = BTEngine.singleton().getTreasuryMgr().searchItem(key,
                2048, 0, true);
        setState(1, false, false, true);
        hideKeyboard(searchEdit);
    }

    @Override
    public void onRegisterMessageReceiver(){
        registerMessageReceiver("/lib/items/search", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle args = msg.getData();
                int requestId = args.getInt("requestId", 0);
                // The state is reset for every reply on this action, even one that matches neither
                // pending id.
                setState(0, false, false, true);
                if (searchRequestId != 0 && searchRequestId == requestId) {
                    LibSearchItemListRes res = null;
                    List<SearchItem> items = null;
                    if (isMessageOK(msg)) {
                        res = (LibSearchItemListRes) msg.obj;
                        if (res != null) {
                            items = res.getList();
                        }
                    }
                    int count = args.getInt("count", 0);
                    boolean hasMore = false;
                    // hasMore is true when the page holds at least the count carried in the
                    // reply's arguments; a null list gives false.
                    if (items != null && items.size() >= count) {
                        hasMore = true;
                    }
                    appendSearchResults(items, hasMore);
                } else if (mRequestId != 0 && mRequestId == requestId) {
                    // Cleared before the reply is handled, so a new search can start even if this
                    // one failed.
                    mRequestId = 0;
                    if (isMessageOK(msg)) {
                        LibSearchItemListRes res = (LibSearchItemListRes) msg.obj;
                        List<SearchItem> items = null;
                        if (res != null) {
                            items = res.getList();
                        }
                        // If rows were already showing before the swap, the scroll log runs once
                        // for the rows now visible.
                        boolean isScrollLog = false;
                        if (mItems != null && !mItems.isEmpty()) {
                            isScrollLog = true;
                        }
                        showSearchResults(items);
                        if (isScrollLog && mListView != null) {
                            mIsFirstScroll = true;
                            onScrollLog(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
                        }
                    } else {
                        // On failure the old results stay; the error form of the empty view is
                        // shown only when there is no row to keep.
                        if (mItems == null || mItems.size() == 0) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds a next page to mItems in place. It searches from the end and removes the last type-0
     * row first, then adds the new rows, and appends mMoreItem only when hasMore. A result already
     * listed is moved to the end by convertSearchItem rather than shown twice.
     */
    private void appendSearchResults(List<SearchItem> items, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            // drop the last item of type 0 before appending
            int index = -1;
            BaseItem item;
            for (int i = mItems.size() - 1; i >= 0; i--) {
                item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 0) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                mItems.remove(index);
            }
        }
        LitNewsBaseActivity.NewsItem treasuryItem;
        if (items != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(CommonUI.getDataFormat(this));
            for (int i = 0; i < items.size(); i++) {
                treasuryItem = convertSearchItem(items.get(i), dateFormat);
                if (treasuryItem != null) {
                    mItems.add(treasuryItem);
                }
            }
        }
        if (hasMore) {
            mItems.add(mMoreItem);
        }
        stopFileLoad();
        if (mAdapter == null) {
            mAdapter = new LitNewsBaseActivity.FavoriteNewsAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void hideKeyboard(EditText et) {
        KeyBoardUtils.hideSoftKeyBoard(this, et);
    }

    /**
     * The next page uses the keyword last submitted, which can differ from the box's text if the
     * user edited it since.
     */
    @Override
    protected void onBTMore() {
        loadMore(keyword);
    }

    /**
     * Grid adapter that reads the activity's hotKeys field on every call, so notifyDataSetChanged
     * is enough after that list changes.
     */
    class SearchKeyAdapter extends BaseAdapter {

        private Context context;

        SearchKeyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return hotKeys == null ? 0 : hotKeys.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a missing list or a position out of range; both the click handler
            // and getView check for it.
            if (hotKeys == null ||position < 0 || position >= hotKeys.size()) {
                return null;
            }
            return hotKeys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled with a ViewHolder, so findViewById runs only once for each view
            // created.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(
                        R.layout.treasury_search_key_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            LibSearchKey item = (LibSearchKey) getItem(position);
            String key = null;
            if (item != null) {
                key = item.getKey();
            }
            // An item with no key shows empty text, so a recycled row never keeps an older key.
            if (!TextUtils.isEmpty(key)) {
                holder.title.setText(key);
            } else {
                holder.title.setText("");
            }
            return convertView;
        }
    }

    private class ViewHolder {
        TextView title;
    }

    @Override
    protected void addLog(String action, String label){
        // Each entry carries the current searchSource and keyword, so it reflects the latest
        // search.
        AliAnalytics.logParentingV3(getPageName(), action, label, AliAnalytics.getLogExtInfo(null, null, searchSource, keyword, null, null, null, null));

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    /**
     * Enter starts a search from the box's text. It returns false, so the key event is not
     * consumed. searchSource is set only after search() runs.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            keyword = searchEdit.getText().toString();
            search(keyword);
            searchSource = "Input";
        }
        return false;
    }
}
