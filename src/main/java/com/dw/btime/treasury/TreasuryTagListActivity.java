/*
 * Shows one scrollable list of library content (articles, recipes, albums, playlists or a top
 * list), chosen by a content-type extra in the launch intent. onCreate first shows any cached
 * items from TreasuryMgr and asks the server for fresh data only when that cache is older than a
 * per-type limit; with no cache it shows the progress state and always asks. Each server reply
 * comes back on a message path registered in onRegisterMessageReceiver, and the reply's requestId
 * decides whether it is a load-more page or the pending refresh. The like state of an opened item
 * is kept so that finishWithResult can return it to the caller.
 */
package com.dw.btime.treasury;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.library.LibAlbum;
import com.dw.btime.dto.library.LibAlbumListRes;
import com.dw.btime.dto.library.LibArticle;
import com.bravero.webser.library.api.LibArticleListRes;
import com.bravero.webser.library.api.LibPlaylist;
import com.dw.btime.dto.library.LibPlaylistListRes;
import com.dw.btime.dto.library.LibRecipe;
import com.dw.btime.dto.library.LibRecipeListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.RefreshableView;

import java.util.List;

/**
 * Most list state (mItems, mMoreRequestId, mGetContent, mGetTags, mMusicBar and the views) belongs
 * to TreasuryBaseActivity; this class picks the data source and reacts to the replies.
 */
public class TreasuryTagListActivity extends TreasuryBaseActivity {
    /**
     * Id of the pending refresh request, or 0 when none is pending; receivers accept a refresh
     * reply only when its requestId equals this value, then set it back to 0.
     */
    private int requestId = 0;
    /**
     * Set together with lastItemId from a detail screen's result and echoed back to the caller by
     * finishWithResult.
     */
    private boolean lastItemLiked = false;
    /**
     * Selects the cache, the request, the message path that fills the list and the page name; -1
     * when the intent has no type, in which case onCreate loads nothing.
     */
    private int contentType;
    /**
     * Taken from the intent, but for types 13 and 14 onCreate replaces it with a value derived
     * from the user id before any cache lookup or request.
     */
    private int tagId;
    private int lastItemId;
    /**
     * Watches vertical scrolls on the list to show or hide the music play bar; built once by
     * setupGestureDetector.
     */
    private GestureDetector gestureDetector;
    /**
     * When true, content type 13 skips the cached playlists and always requests fresh ones.
     */
    private boolean isModuleSkip;   //true---是否今日精选

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default of -1 matches none of the branches in the loading chain below.
        contentType = getIntent().getIntExtra("treasury_content_type", -1);
        tagId = getIntent().getIntExtra("treasury_tag_id", -1);
        isModuleSkip = getIntent().getBooleanExtra("is_module_skip", false);
        String tagName = getIntent().getStringExtra("treasury_tag_name");

        setContentView(R.layout.refresh_list);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(tagName);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                // Back goes through finishWithResult so that a liked state from an opened item is
                // returned to the caller.
                finishWithResult();
            }

        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {

            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        mProgress = findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mEmpty = findViewById(R.id.empty);
        // Hidden at start; the receivers show it only after an error reply that leaves the list
        // empty.
        setEmptyVisible(false, false);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position includes header rows, so the header count is subtracted to
                // turn it into an index into the data items.
                onListItemClick((ListView) parent, view, position - mListView.getHeaderViewsCount(), id, false);
            }
        });
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(gestureDetector != null){
                    // The detector only observes the touch events; it consumes none of them.
                    gestureDetector.onTouchEvent(event);
                }
                // Returning false leaves the event to the ListView, so scrolling and item clicks
                // still work.
                return false;
            }
        });

        initMusicPlayBar();
        setupGestureDetector();
        TreasuryMgr mgr = BTEngine.singleton().getTreasuryMgr();
        // Every branch keeps the same order: try the cache, fill the list from it, then request
        // only when stale; with no cache, show the loading state and request at once. mGetContent
        // marks a refresh in flight, and the receivers drop replies that arrive while it is false.
        if (contentType == 2) {
            List<LibRecipe> items = mgr.getRecipes(contentType, getTagId());
            if (items != null && !items.isEmpty()) {
                setState(0, false, false, true);
                TreasuryListRes treasuryListRes = new TreasuryListRes();
                treasuryListRes.recipes = items;
                updateList(treasuryListRes, contentType, false, false);
                long refreshTime = mgr.getRefreshTime(2,
                        getTagId());
                // Whole days since the last refresh, e.g. 25 hours ago gives 90000000 / 86400000 =
                // 1 and triggers a request, while 23 hours gives 0 and keeps the cache.
                long day = (System.currentTimeMillis() - refreshTime)
                        / 86400000L;
                if (day >= 1) {
                    requestId = mgr.requestRecipesByCid(getTagId(), 0, true);
                    mGetContent = true;
                }
            } else {
                setState(1, false, true, true);
                requestId = mgr.requestRecipesByCid(getTagId(), 0, true);
                mGetContent = true;
            }
        } else if (contentType == 0) {
            // Reads the tagId field directly; it is the same value getTagId returns.
            List<LibArticle> items = mgr.getArticles(tagId);
            if (items != null && !items.isEmpty()) {
                setState(0, false, false, true);
                TreasuryListRes treasuryListRes = new TreasuryListRes();
                treasuryListRes.articles = items;
                updateList(treasuryListRes, contentType, false, false);
                long refreshTime = mgr.getRefreshTime(0,
                        getTagId());
                long day = (System.currentTimeMillis() - refreshTime)
                        / 86400000L;
                if (day >= 1) {
                    requestId = mgr.requestArticlesByCid(getTagId(), 0, true);
                    mGetContent = true;
                }
            } else {
                setState(1, false, true, true);
                requestId = mgr.requestArticlesByCid(getTagId(), 0, true);
                mGetContent = true;
            }
        } else if (contentType == 5) {
            // Album lists get a white background behind the refreshable area.
            mUpdateBar.setBackgroundColor(0xFFFFFFFF);
            List<LibAlbum> items = mgr.getAlbums(
                    5, getTagId());
            if (items != null && !items.isEmpty()) {
                setState(0, false, false, true);
                TreasuryListRes treasuryListRes = new TreasuryListRes();
                treasuryListRes.albums = items;
                updateList(treasuryListRes, contentType, false, false);
                long refreshTime = mgr.getRefreshTime(
                        5, getTagId());
                // 半小时刷新一次
                long time = (System.currentTimeMillis() - refreshTime) / 1800000L;
                if (time >= 1) {
                    requestId = mgr.requestRecommAlbumsByCid(getTagId(), 0, true);
                    mGetContent = true;
                }
            } else {
                setState(1, false, true, true);
                requestId = mgr.requestRecommAlbumsByCid(getTagId(), 0, true);
                mGetContent = true;
            }
            // Album lists bind the music service after loading, while types 13 and 14 bind it
            // before.
            bindMusicService();
        } else if (contentType == 13) {
            mUpdateBar.setBackgroundColor(0xFFFFFFFF);
            bindMusicService();
            // The tag id from the intent is replaced by the user id folded into int range, e.g. a
            // UID of 2147483650 gives 2147483650 % 2147483647 = 3; this value keys both the cache
            // and the request.
            tagId = (int) ((BTEngine.singleton().getUserMgr().getUID()) % Integer.MAX_VALUE);
            List<LibPlaylist> items = mgr.getPlayLists(
                    13, getTagId());
            // isModuleSkip forces the else branch even when a cache exists, so this entry point
            // always shows a loading state and fetches playlists.
            if (items != null && !items.isEmpty() && !isModuleSkip) {
                setState(0, false, false, false);
                TreasuryListRes treasuryListRes = new TreasuryListRes();
                treasuryListRes.playlists = items;
                updateList(treasuryListRes, contentType, false, false);
                long refreshTime = mgr.getRefreshTime(
                        13, getTagId());
                // 五分钟刷新一次
                long minute = (System.currentTimeMillis() - refreshTime) / 300000L;
                if (minute >= 1) {
                    requestId = mgr.requestPlayLists(getTagId(), 0, true);
                    mGetContent = true;
                }
            } else {
                setState(1, false, true, false);
                requestId = mgr.requestPlayLists(getTagId(), 0, true);
                mGetContent = true;
            }
        } else if (contentType == 14) {
            mUpdateBar.setBackgroundColor(0xFFFFFFFF);
            bindMusicService();
            tagId = (int) ((BTEngine.singleton().getUserMgr().getUID()) % Integer.MAX_VALUE);
            // The top list is cached under type 14 with the same user-derived tag id as playlists.
            List<LibAlbum> top_list = mgr.getAlbums(14, getTagId());
            if (top_list != null && !top_list.isEmpty()) {
                setState(0, false, false, false);
                TreasuryListRes res = new TreasuryListRes();
                res.topListAlbums = top_list;
                updateList(res, contentType, false, false);
                long refreshTime = mgr.getRefreshTime(14, getTagId());
                // 五分钟刷新一次
                long minute = (System.currentTimeMillis() - refreshTime) / 300000L;
                if (minute >= 1) {
                    requestId = mgr.requestTopList(getTagId(), 0, true);
                    mGetContent = true;
                }
            } else {
                setState(1, false, true, false);
                requestId = mgr.requestTopList(getTagId(), 0, true);
                mGetContent = true;
            }

        }
        // The empty view swallows touches so they do not reach the list beneath it.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
    }

    /**
     * Only builds the detector when none exists, so repeated calls keep the first instance.
     */
    private void setupGestureDetector(){
        if(gestureDetector == null){
            gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                        float distanceX, float distanceY) {
                    if(mMusicBar != null){
                        // distanceY is the previous y minus the current y, so a value of -10 or
                        // less means the finger moved down by at least 10 pixels in one event
                        // (show the bar), and 10 or more means it moved up (hide it); smaller
                        // moves change nothing.
                        if(distanceY <= -10){
                            mMusicBar.showMusicPlayBar();
                        }else if(distanceY >= 10){
                            mMusicBar.hideMusicPlayBar();
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Receives top-list replies for type 14, both load-more pages and refreshes.
        registerMessageReceiver("/lib/album/toplist/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int id = bundle.getInt("requestId",
                        0);
                // A reply without a requestId can match neither a load-more nor a refresh request,
                // so it is ignored.
                if (id == 0)
                    return;
                boolean hasMore = false;
                List<LibAlbum> items = null;
                // A reply whose id equals the base class's pending load-more id is appended; any
                // other id is treated as a possible refresh.
                if (mMoreRequestId != 0 && mMoreRequestId == id) {
                    //加载更多：
                    setState(0, false, false, false);
                    LibAlbumListRes res = (LibAlbumListRes) msg.obj;
                    if (res != null) {
                        items = res.getList();
                        int count = bundle.getInt("count", 0);
                        // A full page means more may follow: with count 20, a page of 20 items and
                        // a non-null start gives true, while 15 items, or a null start, gives
                        // false and ends paging.
                        hasMore = items != null && items.size() >= count && res.getStart() != null;
                    }
                    TreasuryListRes treasuryListRes = new TreasuryListRes();
                    treasuryListRes.topListAlbums = items;
                    onMoreList(treasuryListRes, 14, hasMore);
                } else {
                    //刷新
                    if (!mGetContent)
                        return;
                    // Drops replies to an older or unknown refresh so a slow earlier response
                    // cannot overwrite the list.
                    if (requestId == 0 || requestId != id)
                        return;
                    // Cleared before the result is handled, so a second delivery of the same reply
                    // fails the checks above.
                    requestId = 0;
                    mGetContent = false;
                    if (isMessageOK(msg)) {
                        mGetIsOK = true;
                        LibAlbumListRes res = (LibAlbumListRes) msg.obj;
                        if (res != null) {
                            items = res.getList();
                        }
                        // While mGetTags is set the list is not refreshed from this reply, though
                        // mGetIsOK is still set.
                        if (!mGetTags) {
                            TreasuryListRes treasuryListRes = new TreasuryListRes();
                            treasuryListRes.topListAlbums = items;
                            refreshOK(treasuryListRes, contentType, false, false);
                        }
                    } else if (isMessageError(msg)) {
                        if (!mGetTags) {
                            refreshOK(null, contentType, false, false);
                        }
                        // The empty view appears only when the error leaves nothing on screen;
                        // cached items shown before stay visible.
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true);
                        }
                    }
                }
            }
        });
        // Receives playlist replies for type 13; a refresh also sets the page title from the
        // server.
        registerMessageReceiver("/lib/playlists/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int id = bundle.getInt("requestId",
                        0);
                if (id == 0)
                    return;
                List<LibPlaylist> items = null;
                boolean hasMore = false;
                if (mMoreRequestId != 0 && mMoreRequestId == id) {
                    //加载更多：
                    setState(0, false, false, false);
                    LibPlaylistListRes res = (LibPlaylistListRes) msg.obj;
                    if (res != null) {
                        items = res.getLibPlaylistList();
                        int count = bundle.getInt("count", 0);
                        hasMore = items != null && items.size() >= count && res.getStart() != null;
                    }
                    final TreasuryListRes treasuryListRes = new TreasuryListRes();
                    treasuryListRes.playlists = items;
                    onMoreList(treasuryListRes, 13, hasMore);
                } else {
                    //刷新
                    if (!mGetContent)
                        return;
                    if (requestId == 0 || requestId != id)
                        return;
                    requestId = 0;
                    mGetContent = false;
                    if (isMessageOK(msg)) {
                        mGetIsOK = true;
                        LibPlaylistListRes res = (LibPlaylistListRes) msg.obj;
                        if (res != null) {
                            // An empty title from the server falls back to the today_well_chosen
                            // string, which also covers the null title passed by
                            // buildIntentToPlayList.
                            final String title = TextUtils.isEmpty(res.getPlaylistTitle()) ? getResources().getString(R.string.today_well_chosen) : res.getPlaylistTitle();
                            mTitleBar.setTitle(title);
                            items = res.getLibPlaylistList();
                        }
                        if (!mGetTags) {
                            TreasuryListRes treasuryListRes = new TreasuryListRes();
                            treasuryListRes.playlists = items;
                            refreshOK(treasuryListRes, contentType, false, false);
                        }
                    } else if (isMessageError(msg)) {
                        if (!mGetTags) {
                            refreshOK(null, contentType, false, false);
                        }
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true);
                        }
                    }
                }
            }
        });
        // Article replies for type 0; unlike the album and playlist receivers, hasMore here
        // depends only on page size, not on a start marker.
        registerMessageReceiver("/lib/articles/get/by/catagery", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int id = bundle.getInt("requestId", 0);
                List<LibArticle> items = null;
                if (id == 0)
                    return;
                boolean hasMore = false;
                if (mMoreRequestId != 0 && mMoreRequestId == id) {
                    setState(0, false, false, true);
                    LibArticleListRes res = (LibArticleListRes) msg.obj;
                    if (res != null) {
                        items = res.getList();
                        int count = bundle.getInt("count", 0);
                        // With count 20, a page of 20 articles gives true and a page of 19 ends
                        // paging; a null list gives false.
                        hasMore = (items != null && items.size() >= count);
                    }

                    TreasuryListRes treasuryListRes = new TreasuryListRes();
                    treasuryListRes.articles = items;
                    onMoreList(treasuryListRes, 0, hasMore);
                } else {
                    if (!mGetContent)
                        return;
                    if (requestId == 0 || requestId != id)
                        return;
                    requestId = 0;
                    mGetContent = false;
                    if (isMessageOK(msg)) {
                        mGetIsOK = true;
                        LibArticleListRes res = (LibArticleListRes) msg
                                .obj;
                        if (res != null) {
                            items = res.getList();
                        }
                        if (!mGetTags) {
                            TreasuryListRes treasuryListRes = new TreasuryListRes();
                            treasuryListRes.articles = items;
                            refreshOK(treasuryListRes, contentType, false, false);
                        }
                    } else if (isMessageError(msg)) {
                        if (!mGetTags) {
                            refreshOK(null, contentType, false, false);
                        }
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true);
                        }
                    }
                }
            }
        });
        // Recipe replies for type 2, handled the same way as articles.
        registerMessageReceiver("/lib/recipes/get/by/catagery", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int id = bundle.getInt("requestId",
                        0);
                boolean hasMore = false;
                List<LibRecipe> items = null;
                if (id == 0)
                    return;
                if (mMoreRequestId != 0 && mMoreRequestId == id) {
                    setState(0, false, false, true);
                    LibRecipeListRes res = (LibRecipeListRes) msg.obj;
                    if (res != null) {
                        items = res.getList();
                        int count = bundle.getInt("count", 0);
                        hasMore = items != null && items.size() >= count;
                    }
                    TreasuryListRes treasuryListRes = new TreasuryListRes();
                    treasuryListRes.recipes = items;
                    onMoreList(treasuryListRes, 2, hasMore);
                } else {
                    if (!mGetContent)
                        return;
                    if (requestId == 0 || requestId != id)
                        return;
                    requestId = 0;
                    mGetContent = false;
                    if (isMessageOK(msg)) {
                        mGetIsOK = true;
                        LibRecipeListRes res = (LibRecipeListRes) msg.obj;
                        if (res != null) {
                            items = res.getList();
                        }
                        if (!mGetTags) {
                            TreasuryListRes treasuryListRes = new TreasuryListRes();
                            treasuryListRes.recipes = items;
                            refreshOK(treasuryListRes, contentType, false, false);
                        }
                    } else if (isMessageError(msg)) {
                        if (!mGetTags) {
                            refreshOK(null, contentType, false, false);
                        }
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true);
                        }
                    }
                }
            }
        });

        // Recommended-album replies for type 5; fills the albums field rather than topListAlbums.
        registerMessageReceiver("/lib/recommend/albums/get/by/catagery", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int id = bundle.getInt("requestId",
                        0);
                if (id == 0)
                    return;
                List<LibAlbum> items = null;
                boolean hasMore = false;
                if (mMoreRequestId != 0 && mMoreRequestId == id) {
                    // The fourth setState argument is true here as for types 0 and 2, and false
                    // for 13 and 14, matching the states set in onCreate.
                    setState(0, false, false, true);
                    LibAlbumListRes res = (LibAlbumListRes) msg.obj;
                    if (res != null) {
                        items = res.getList();
                        int count = bundle.getInt("count", 0);
                        hasMore = (items != null && items.size() >= count);
                    }
                    TreasuryListRes treasuryListRes = new TreasuryListRes();
                    treasuryListRes.albums = items;
                    onMoreList(treasuryListRes, 5, hasMore);
                } else {
                    if (!mGetContent)
                        return;
                    if (requestId == 0 || requestId != id)
                        return;
                    requestId = 0;
                    mGetContent = false;
                    if (isMessageOK(msg)) {
                        mGetIsOK = true;
                        LibAlbumListRes res = (LibAlbumListRes) msg.obj;
                        if (res != null) {
                            items = res.getList();
                        }
                        if (!mGetTags) {
                            TreasuryListRes treasuryListRes = new TreasuryListRes();
                            treasuryListRes.albums = items;
                            refreshOK(treasuryListRes, contentType, false, false);
                        }
                    } else if (isMessageError(msg)) {
                        if (!mGetTags) {
                            refreshOK(null, contentType, false, false);
                        }
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListView != null) {
            // Sets the base class's first-scroll flag before logging the rows that are visible
            // again, so returning to the page records them once more.
            mIsFirstScroll = true;
            onScrollLog(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    @Override
    protected boolean isFav() {
        // This list is never a favorites list.
        return false;
    }

    @Override
    protected int getItemType() {
        // Reports the content type from the intent as the item type.
        return contentType;
    }

    @Override
    protected void setRequestId(int requestId) {
        // Lets the base class store the id of a refresh it starts, so that the receivers above
        // accept its reply.
        this.requestId = requestId;
    }

    @Override
    protected int getTagId() {
        // For types 13 and 14, after onCreate this is the user-derived value, not the intent's tag
        // id.
        return tagId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens change nothing.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 76:
            case 78:
                if (data != null) {
                    // Kept in fields so finishWithResult can return the last opened item; a
                    // missing comment count arrives as -1.
                    lastItemId = data.getIntExtra("treasury_item_id", 0);
                    lastItemLiked = data.getBooleanExtra("treasury_item_liked", false);
                    int commentNum = data.getIntExtra("treasury_item_comment_num", -1);
                    onUpdateItem(lastItemId, lastItemLiked, commentNum);
                }
            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is handled on key up, sending any liked state to the caller before
            // closing.
            case KeyEvent.KEYCODE_BACK:
                finishWithResult();
                break;
        }
        return false;
    }

    @Override
    public String getPageName() {
        // Type 8 has a page name here although onCreate loads no data for it; unknown types fall
        // back to the base name.
        if (contentType == 14) {
            return "Lib_Top_Album_List";
        } else if (contentType == 2) {
            return "Lib_Recipe_List";
        } else if (contentType == 5) {
            return "Lib_Album_List";
        } else if (contentType == 0) {
            return "Lib_Article_List";
        } else if (contentType == 8) {
            return "Lib_Food_List";
        } else if (contentType == 13) {
            return "Lib_Album_Playlist";
        }
        return super.getPageName();
    }

    private void finishWithResult() {
        // mIsBack is a base-class flag set before finish().
        mIsBack = true;
        // The result is set only when a detail screen returned an item id above 0; otherwise the
        // caller gets no result from here.
        if (lastItemId > 0) {
            Intent intent = new Intent();
            intent.putExtra("treasury_item_id", lastItemId);
            intent.putExtra("treasury_item_liked", lastItemLiked);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * 排行榜专辑列表
     */
    public static Intent buildIntentToTopicList(Context ctx) {
        // The 1000000 tag id is replaced in onCreate, because type 14 always uses the user-derived
        // id.
        return createIntent(ctx, 14, 1000000, ctx.getResources().getString(R.string.top_list), false);
    }

    /**
     * 今日精选的ListActivity
     */
    public static Intent buildIntentToPlayList(Context ctx) {
        // No tag id and no title are passed; the title is filled from the playlist reply, and
        // isModuleSkip makes this entry always fetch.
        return createIntent(ctx, 13, -1, null, true);
    }

    /**
     * General entry for a tag's list; never skips the cache.
     */
    public static Intent buildIntent(Context context, int type, int tagId, String tagName) {
        return createIntent(context, type, tagId, tagName, false);
    }

    /**
     * Writes the extras that onCreate reads back under the same keys.
     */
    private static Intent createIntent(Context context, int type, int tagId, String title, boolean isModuleSkip) {
        Intent intent = new Intent(context, TreasuryTagListActivity.class);
        intent.putExtra("treasury_content_type", type);
        intent.putExtra("treasury_tag_id", tagId);
        intent.putExtra("treasury_tag_name", title);
        intent.putExtra("is_module_skip", isModuleSkip);
        return intent;
    }
}
