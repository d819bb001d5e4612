/*
 * Shows a paged list of recipes for one group id, fetched through the treasury manager, and logs
 * analytics as rows are clicked or scrolled into sight. onCreate reads the launch extras, wires
 * the list and title bar, and starts the first request. The "/lib/recipe/get/by/gid" listener
 * accepts only the reply whose requestId equals pendingRequestId. It stores the paging cursors
 * from that reply, then replaces or appends rows on the UI thread depending on refreshing. A
 * non-zero pendingRequestId blocks any new request, so at most one request is outstanding, and
 * onDestroy cancels it.
 */
package com.dw.btime.treasury.recipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.library.LibRecipe;
import com.dw.btime.dto.library.LibRecipeListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.treasury.recipe.view.RecipeItemView;
import com.dw.btime.treasury.view.TreasuryRecipeItem;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fills and reads mItems, mListView, mTitleBar, mEmpty and mProgress, which are inherited fields
 * rather than declared here.
 */
public class RecipeListActivity extends BTUrlBaseActivity {
    private int recipeGid;
    private String secret;
    private RecipeAdapter listAdapter;
    private String title;
    /**
     * Zero means no request is in flight; otherwise it holds the id of the outstanding request,
     * used to drop other replies and to cancel on destroy.
     */
    private int pendingRequestId = 0;
    /**
     * True while the outstanding request is the first load, so its reply replaces the rows; false
     * for a load-more, whose reply is appended.
     */
    private boolean refreshing = false;
    /**
     * startId, startIndex and listId form the paging cursor sent with every request; all start at
     * 0 for the first page and are overwritten from each successful reply.
     */
    private long startId = 0;
    private int startIndex = 0;
    private long listId = 0;
    private String source;

    /**
     * While true, the next scroll callback logs every visible row rather than only the edge row;
     * onResume sets it again.
     */
    private boolean firstScrollPending = true;
    /**
     * lastFirstVisible and lastLastVisible hold the first visible position and one past the last
     * visible position from the previous callback; lastTopOffset holds the first child's top in
     * pixels and tells the scroll direction when the first position has not changed.
     */
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastTopOffset = 0;
    private boolean scrollingUp = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        Intent intent = getIntent();
        recipeGid = intent.getIntExtra("id", 0);
        secret = getIntent().getStringExtra("secret");
        title = getIntent().getStringExtra("title");
        source = getIntent().getStringExtra("src");
        // A missing or empty secret closes the screen.
        if (TextUtils.isEmpty(secret)) {
            BTLog.w("RecipeListActivity", "Secret is empty");
            finish();
        }
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mListView = (ListView) findViewById(R.id.list);
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);

        mItems = new ArrayList<BaseItem>();
        listAdapter = new RecipeAdapter();
        // The activity itself is passed as the listener argument, so scroll events can reach its
        // onScroll override and the view logging below.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setAdapter(listAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores clicks whose position falls outside mItems.
                if (mItems == null || position < 0 || position >= mItems.size()) {
                    return;
                }
                BaseItem baseItem = mItems.get(position);
                // Only recipe rows react; the trailing load-more row is a plain BaseItem and is
                // skipped.
                if (baseItem instanceof TreasuryRecipeItem) {
                    TreasuryRecipeItem recipeItem = (TreasuryRecipeItem) baseItem;
                    logTrack("Click", recipeItem.logTrackInfo, null);
                    onQbb6Click(recipeItem.url);
                }
            }
        });
        if (TextUtils.isEmpty(title)) {
            mTitleBar.setTitle(R.string.recipe_list);
        } else {
            mTitleBar.setTitle(title);
        }
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        setEmptyVisible(false, false, null);
        // Starts the first page with all cursors at 0 and marks refreshing, so the reply replaces
        // the list.
        if (pendingRequestId == 0) {
            setState(1, false, true, false);
            refreshing = true;
            pendingRequestId = BTEngine.singleton().getTreasuryMgr().requestRecipesByGid(recipeGid, secret, startId, startIndex, listId, source);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListView != null) {
            // Rearms full logging, so rows still on screen after returning are logged again; the
            // child count stands in for the visible count.
            firstScrollPending = true;
            handleListScroll(mListView, mListView.getFirstVisiblePosition(),
                    mListView.getChildCount());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopFileLoad();
        // Cancels the outstanding request and clears its id, so nothing is left waiting on this
        // screen.
        if (pendingRequestId != 0) {
            BTEngine.singleton().getTreasuryMgr().cancelRequest(pendingRequestId);
            pendingRequestId = 0;
        }
    }

    /**
     * Fetches the next page with the cursors saved from the last reply. It does nothing while
     * another request is pending, and it clears refreshing so the reply is appended.
     */
    @Override
    public void onBTMore() {
        super.onBTMore();
        if (pendingRequestId == 0) {
            setState(3, false, false, false);
            refreshing = false;
            pendingRequestId = BTEngine.singleton().getTreasuryMgr().requestRecipesByGid(recipeGid, secret, startId, startIndex, listId, source);
        }
    }

    /**
     * Matches the itemType 1 given to the trailing load-more row in appendRecipes and
     * replaceRecipes.
     */
    @Override
    public int getBTItemMoreType() {
        return 1;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/lib/recipe/get/by/gid", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // Replies without a requestId are dropped, as are replies for any id other than
                // pendingRequestId, such as a cancelled request.
                if (requestId == 0) {
                    return;
                }
                if (requestId == pendingRequestId) {
                    // Clearing the id first lets onBTMore start a new request as soon as this
                    // reply is handled.
                    pendingRequestId = 0;
                    setState(0, false, false, false);
                    if (BaseActivity.isMessageOK(msg)) {
                        final LibRecipeListRes listRes = (LibRecipeListRes) msg.obj;
                        // Each cursor is overwritten only when the reply carries it; otherwise the
                        // earlier value is sent again next time.
                        if (listRes.getStartId() != null) {
                            startId = listRes.getStartId();
                        }
                        if (listRes.getStartIndex() != null) {
                            startIndex = listRes.getStartIndex();
                        }
                        if (listRes.getListId() != null) {
                            listId = listRes.getListId();
                        }
                        // The runnables capture listRes. refreshing is reset right after posting,
                        // so later replies take the append branch.
                        if (refreshing) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    replaceRecipes(listRes.getList());
                                }
                            });
                            refreshing = false;
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    appendRecipes(listRes.getList());
                                }
                            });
                        }
                    } else {
                        // If the first load fails, the empty view is shown; if a load-more fails,
                        // an error is shown and the existing rows stay.
                        if (refreshing) {
                            setEmptyVisible(true, true, null);
                        } else {
                            CommonUI.showError(RecipeListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes the last load-more row, searching from the end, and appends the non-null recipes. It
     * adds a new load-more row only when the page held at least 20 entries, counting nulls. For
     * example, a page of 20 gives 20 rows plus a more row, while a page of 19 gives no more row,
     * which ends paging.
     */
    private void appendRecipes(List<LibRecipe> list) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        // drop the trailing "more" item before appending the next page
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i).itemType == 1) {
                mItems.remove(i);
                break;
            }
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                LibRecipe libRecipe = list.get(i);
                if (libRecipe == null) {
                    continue;
                }
                TreasuryRecipeItem item = new TreasuryRecipeItem(libRecipe, 0);
                mItems.add(item);
            }
            if (list.size() >= 20) {
                mItems.add(new BaseItem(1));
            }
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds mItems from the first page with the same null skipping and the same 20-entry rule
     * for the load-more row as appendRecipes.
     */
    private void replaceRecipes(List<LibRecipe> list) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            mItems.clear();
        }
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                LibRecipe libRecipe = list.get(i);
                if (libRecipe == null) {
                    continue;
                }
                TreasuryRecipeItem item = new TreasuryRecipeItem(libRecipe, 0);
                mItems.add(item);
            }
            if (list.size() >= 20) {
                mItems.add(new BaseItem(1));
            }
        }
        // The empty view appears only when no row at all was added, recipe or load-more.
        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getPageName() {
        return "Lib_Recipe_List";
    }

    /**
     * Reads the activity's mItems directly. Its two view types are 0 for a recipe row and 1 for
     * the load-more row, so every itemType in mItems must be 0 or 1.
     */
    class RecipeAdapter extends BaseAdapter {

        private RecipeAdapter() {
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (mItems == null || position < 0 || position >= mItems.size()) {
                // Out-of-range positions report type 0.
                return 0;
            }
            return mItems.get(position).itemType;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            if (mItems == null) {
                return 0;
            }
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            BaseItem item = mItems.get(position);
            // A new view is built only when none is recycled. A recycled view always has the same
            // type, because getItemViewType keeps the two types apart.
            if (convertView == null) {
                switch (item.itemType) {
                    case 1: {
                        view = LayoutInflater.from(RecipeListActivity.this).inflate(R.layout.list_more, null);
                        view.setLayoutParams(new AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        break;
                    }
                    case 0: {
                        RecipeItemView temp = new RecipeItemView(RecipeListActivity.this);
                        view = temp;
                        view.setLayoutParams(new AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        break;
                    }
                    default:
                        view = null;
                        break;
                }
            }
            if (view != null) {
                if (item.itemType == 0 && view instanceof RecipeItemView) {
                    TreasuryRecipeItem recipeItem = (TreasuryRecipeItem) item;
                    RecipeItemView recipeItemView = (RecipeItemView) view;
                    recipeItemView.setInfo(recipeItem);
                    List<FileItem> fileItemList = recipeItem.getAllFileList();
                    FileItem fileItem = null;
                    if (fileItemList != null && !fileItemList.isEmpty()) {
                        fileItem = fileItemList.get(0);
                    }
                    // Clears the previous picture before loading, so a recycled row does not show
                    // another recipe's image in the meantime. A null fileItem is still passed to
                    // the loader.
                    recipeItemView.setPicture(null);
                    BTImageLoader.loadImage(RecipeListActivity.this, fileItem, recipeItemView);
                }
            }
            return view;
        }
    }

    /**
     * The extra keys here must match those read in onCreate.
     */
    public static Intent buildIntent(Context context, int id, String secret, String title, String source) {
        Intent intent = new Intent(context, RecipeListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("secret", secret);
        intent.putExtra("title", title);
        intent.putExtra("src", source);
        return intent;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        handleListScroll(view, firstVisibleItem, visibleItemCount);
    }

    // logs a "View" event for items that newly come into sight while scrolling
    private void handleListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        // The first pass logs every visible position. Positions below the header count go to
        // onHeaderVisible; the rest map to mItems indices by subtracting the header count. For
        // example, with 2 headers, first 0 and 5 visible, positions 0 and 1 are headers and items
        // 0, 1 and 2 are logged.
        if (firstScrollPending) {
            // With nothing visible yet, the flag stays set so the next callback tries again.
            if (visibleItemCount <= 0) {
                return;
            }
            firstScrollPending = false;
            int count = getHeaderCount();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < count) {
                    onHeaderVisible();
                } else {
                    logItemView(i - count);
                }
            }
        } else {
            int topOffset = 0;
            View topChild = view.getChildAt(0);
            if (topChild == null) {
                topOffset = 0;
            } else {
                topOffset = topChild.getTop();
            }
            // When the first position is unchanged, a larger top offset means the content moved
            // down, which counts as scrolling up, and a smaller one means scrolling down. An equal
            // offset keeps the previous direction. Otherwise a smaller first position means
            // scrolling up.
            if (firstVisibleItem == lastFirstVisible) {
                if (topOffset > lastTopOffset) {
                    scrollingUp = true;
                } else if (topOffset < lastTopOffset) {
                    scrollingUp = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingUp = true;
            } else {
                scrollingUp = false;
            }
            int count = getHeaderCount();
            // Scrolling up logs only the newly revealed top row, and only when the first position
            // changed.
            if (scrollingUp) {
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < count) {
                        onHeaderVisible();
                    } else {
                        logItemView(firstVisibleItem - count);
                    }
                }
            } else {
                // pos is one past the last visible position. For example, first 3 and 6 visible
                // with no headers gives pos 9, so item 8 is logged when the bottom edge moved.
                int pos = firstVisibleItem + visibleItemCount;
                if (pos != lastLastVisible) {
                    logItemView(pos - count - 1);
                }
            }
            // The offset is saved only after the first pass, while both boundaries below are saved
            // on every call.
            lastTopOffset = topOffset;
        }
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleItemCount;
    }

    /**
     * Returns 0 when the list view is absent or has no headers.
     */
    private int getHeaderCount() {
        int count = 0;
        if (mListView != null) {
            int headerCount = mListView.getHeaderViewsCount();
            if (headerCount > 0) {
                count += mListView.getHeaderViewsCount();
            }
        }
        return count;
    }

    private void logItemView(int pos) {
        // Positions outside mItems are ignored, and only recipe rows (type 0) are logged, so the
        // load-more row never produces an event.
        if (mItems != null && pos >= 0 && pos < mItems.size()) {
            BaseItem item = mItems.get(pos);
            if (item == null) {
                return;
            }
            if (item.itemType == 0) {
                logTrack("View", ((TreasuryRecipeItem) item).logTrackInfo, null);
            }
        }
    }

    private void onHeaderVisible() {

    }

    /**
     * Uses this screen's page name for every event.
     */
    private void logTrack(String eventType, String logTrackInfo, HashMap<String, String> params) {
        AliAnalytics.logParentingV3(getPageName(), eventType, logTrackInfo, params);
    }
}
