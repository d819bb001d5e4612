/*
 * Shows the user's favourited library entries of one kind, chosen by the "treasury_content_type"
 * extra (0, 2, 5 or 8). Any cached favourites are shown at once, and a fresh first-page request
 * always follows through TreasuryMgr. Replies arrive as messages on four registered paths. Each
 * handler matches the reply's requestId either against mMoreRequestId, for a next page passed to
 * onMoreList, or against this class's requestId, for a full reload passed to refreshOK. Like and
 * unlike messages adjust favAudiosAlbumItem's song count, and onResume drops that entry once the
 * count reaches zero. Detail screens report an item id and liked flag, which exitWithResult hands
 * back to the caller.
 */
package com.dw.btime.treasury;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.library.LibAlbum;
import com.dw.btime.dto.library.LibAlbumListRes;
import com.dw.btime.dto.library.LibArticle;
import com.bravero.webser.library.api.LibArticleListRes;
import com.bravero.webser.library.api.LibAudio;
import com.bravero.webser.library.api.LibFood;
import com.bravero.webser.library.api.LibFoodListRes;
import com.dw.btime.dto.library.LibRecipe;
import com.dw.btime.dto.library.LibRecipeListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.engine.dao.TreasuryAudioDao;
import com.dw.btime.engine.dao.TreasuryDao;
import com.dw.btime.treasury.view.TreasuryAlbumItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;

import java.util.List;

/**
 * Favourites variant of TreasuryBaseActivity. List state such as mItems, mAdapter, mMoreRequestId,
 * mGetContent and mGetTags is inherited, and this class fills it through updateList, refreshOK and
 * onMoreList.
 */
public class TreasuryFavListActivity extends TreasuryBaseActivity {
    /**
     * Read once from the intent, defaulting to -1. Any value other than 0, 2, 5 or 8 leaves the
     * title unset, starts no request and makes getPageName return null.
     */
    private int contentType;
    /**
     * Id of the outstanding full-list request, with 0 meaning none is pending. A reply is consumed
     * only when its id equals this value, and the field is then reset to 0 so a repeated reply is
     * ignored.
     */
    private int requestId = 0;
    /**
     * Last item id reported by a detail screen in onActivityResult. exitWithResult returns it to
     * the caller only when it is greater than 0.
     */
    private int itemId;
    private boolean liked = false;
    /**
     * Built once in setupGestureDetector and fed every touch on the list, so it can show or hide
     * the music bar.
     */
    private GestureDetector gestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to -1 when the extra is missing, which matches none of the branches below.
        contentType = getIntent().getIntExtra("treasury_content_type", -1);
        setContentView(R.layout.refresh_list);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setLeftTool(1);
        if (contentType == 0) {
            mTitleBar.setTitle(R.string.str_treasury_article);
        } else if (contentType == 2) {
            mTitleBar.setTitle(R.string.str_treasury_recipe);
        } else if (contentType == 5) {
            mTitleBar.setTitle(R.string.str_my_favorite);
        } else if (contentType == 8) {
            mTitleBar.setTitle(R.string.str_treausry_eat);
        }
        // The title-bar back button goes through exitWithResult, like the hardware back key in
        // onKeyUp, so the result is set before finish.
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                exitWithResult();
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
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        setEmptyVisible(false, false);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this),
                true, this));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is shifted by the header count so it indexes into the items, not
                // the ListView rows. For example, with one header, a tap on row 3 passes 2.
                onListItemClick((ListView) parent, view, position - mListView.getHeaderViewsCount(), id, true);
            }
        });
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector only observes the touch. Returning false leaves scrolling and item
                // clicks to the ListView as usual.
                if (gestureDetector != null)
                    gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        TreasuryMgr trMgr = BTEngine.singleton().getTreasuryMgr();
        // Each branch shows local favourites right away when there are any, with different
        // setState arguments for the cached and empty cases. It then always issues a fresh
        // first-page request with (0L, true).
        if (contentType == 0) {
            List<LibArticle> articles = trMgr.getFavArticles();
            if (articles != null && !articles.isEmpty()) {
                TreasuryListRes res = new TreasuryListRes();
                res.articles = articles;
                updateList(res, contentType, false, false);
                setState(0, false, false, true);

            } else {
                setState(1, false, true, true);
            }
            requestId = trMgr.requestTreasuryFavArticles(0L, true);
            // Marks a full reload as pending. The reply handlers drop any non-paging reply while
            // this is false.
            mGetContent = true;
        } else if (contentType == 2) {
            // Recipes are read straight from TreasuryDao, while the other three types are read
            // through TreasuryMgr.
            List<LibRecipe> recipes = TreasuryDao.Instance().queryFavRecipes();
            if (recipes != null && !recipes.isEmpty()) {
                TreasuryListRes res = new TreasuryListRes();
                res.recipes = recipes;
                updateList(res, contentType, false, false);
                setState(0, false, false, true);
            } else {
                setState(1, false, true, true);
            }
            requestId = trMgr.requestTreasuryFavRecipes(0L, true);
            mGetContent = true;
        } else if (contentType == 5) {
            List<LibAlbum> albums = trMgr.getFavAlbums();
            if (albums != null && !albums.isEmpty()) {
                TreasuryListRes res = new TreasuryListRes();
                res.albums = albums;
                updateList(res, contentType, false, false);
                setState(0, false, false, true);
            } else {
                setState(1, false, true, true);
            }
            requestId = trMgr.requestTreasuryFavAlbums(0L, true);
            mGetContent = true;
        } else if (contentType == 8) {
            List<LibFood> foods = trMgr.getFavFoods();
            if (foods != null && !foods.isEmpty()) {
                TreasuryListRes res = new TreasuryListRes();
                res.foods = foods;
                updateList(res, contentType, false, false);
                setState(0, false, false, true);
            } else {
                setState(1, false, true, true);
            }
            requestId = trMgr.requestTreasuryFavFoods(0L, true);
            mGetContent = true;
        }

        // The music bar and gesture detector are set up for every type, but the music service is
        // bound only for type 5.
        initMusicPlayBar();
        setupGestureDetector();

        if (contentType == 5) {
            bindMusicService();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListView != null) {
            // Resetting mIsFirstScroll and calling onScrollLog with the current visible range
            // reports the visible rows again each time the screen returns.
            mIsFirstScroll = true;
            onScrollLog(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
        // songNum is lowered by unlike messages, and the entry is removed here only once it
        // reaches 0.
        if (favAudiosAlbumItem != null && favAudiosAlbumItem.songNum == 0) {
            // remove the audio album item together with the divider item after it
            int index = mItems.indexOf(favAudiosAlbumItem);
            if (index > -1) {
                // The bounds check keeps this safe when the album item is the last entry. Removing
                // index + 1 before index keeps index pointing at the album item.
                if (index + 1 < mItems.size())
                    mItems.remove(index + 1);
                mItems.remove(index);
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        // The removal above can leave the list empty, so the empty view is shown here.
        if (mItems == null || mItems.size() == 0)
            setEmptyVisible(true, false, null);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Only successful unlikes of type 1 matter. They lower the audio album's count and redraw,
        // and the actual removal waits until onResume.
        registerMessageReceiver("/lib/item/unlike", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bd = message.getData();
                int type = bd.getInt("type");
                if (BaseActivity.isMessageOK(message)) {
                    if (type == 1 && favAudiosAlbumItem != null) {
                        favAudiosAlbumItem.songNum--;
                        if (mAdapter != null)
                            mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // A successful like of type 1 raises the count. If the album entry is not in the list, it
        // is added back at the top with its picture taken from the liked audio. BaseItem(7) is
        // inserted at 0 first and the album item after it, so the final order is the album item
        // followed by BaseItem(7).
        registerMessageReceiver("/lib/item/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bd = message.getData();
                int type = bd.getInt("type");
                // Both ids are read before the status check, and getInt yields 0 when a key is
                // absent.
                int albRefId = bd.getInt("album_id");
                int itemRefId = bd.getInt("item_id");
                if (BaseActivity.isMessageOK(message)) {
                    if (type == 1 && favAudiosAlbumItem != null) {
                        favAudiosAlbumItem.songNum++;
                        if (!mItems.contains(favAudiosAlbumItem)) {
                            TreasuryAudioDao audioDao = TreasuryAudioDao.Instance();
                            LibAudio audio = audioDao.queryAudio(albRefId, itemRefId);
                            if (audio != null) {
                                favAudiosAlbumItem.setPicture(audio.getPicture());
                            }
                            mItems.add(0, new BaseItem(7));
                            mItems.add(0, favAudiosAlbumItem);
                        }
                        if (mAdapter != null)
                            mAdapter.notifyDataSetChanged();
                        // The list now holds at least the album pair, so the empty view is hidden.
                        setEmptyVisible(false, false);
                    }
                }

            }
        });
        // Handles replies carrying liked food items. The recipe, album and article handlers below
        // follow the same steps with their own list type and type code.
        registerMessageReceiver("/lib/liked/food/item/get", new BTMessageLooper.OnMessageListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                // setState runs for every reply, before any id check.
                setState(0, false, false, true);
                int requestId = bd.getInt("requestId", 0);
                // A reply without a requestId cannot be matched to either request and is ignored.
                if (requestId == 0)
                    return;

                // A reply matching mMoreRequestId is a next page. hasMore is true when the page
                // holds at least the requested count; for example, count 20 with 20 items gives
                // true, and 12 items gives false. If count is absent it reads 0, so any non-null
                // list counts as having more.
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    setState(0, false, false, true);
                    TreasuryListRes tl;
                    LibFoodListRes res = (LibFoodListRes) msg.obj;
                    if (res != null) {
                        boolean hasMore = false;
                        List<LibFood> list = res.getList();
                        int count = bd.getInt("count", 0);
                        if (list != null && list.size() >= count) {
                            hasMore = true;
                        }
                        tl = new TreasuryListRes();
                        tl.foods = list;
                        onMoreList(tl, 8, hasMore);
                    }
                } else {
                    // Otherwise this must be the full-reload reply. It is handled only while
                    // mGetContent is set and the id equals this activity's requestId. Clearing
                    // both fields makes a second copy of the reply a no-op.
                    if (!mGetContent) {
                        return;
                    }

                    if (TreasuryFavListActivity.this.requestId != 0 && TreasuryFavListActivity.this.requestId == requestId) {
                        TreasuryFavListActivity.this.requestId = 0;
                        mGetContent = false;
                        // On success the list stays null if the response object is null. Either
                        // way, refreshOK runs only while mGetTags is false.
                        if (BaseActivity.isMessageOK(msg)) {
                            mGetIsOK = true;
                            LibFoodListRes res = (LibFoodListRes) msg.obj;
                            List<LibFood> list = null;
                            if (res != null)
                                list = res.getList();
                            if (!mGetTags) {
                                TreasuryListRes data = new TreasuryListRes();
                                data.foods = list;
                                refreshOK(data, contentType, false, false);
                            }
                        } else if (BaseActivity.isMessageError(msg)) {
                            if (!mGetTags) {
                                refreshOK(null, contentType, false, false);
                            }
                            if (mItems == null || mItems.isEmpty())
                                setEmptyVisible(true, true);
                        }
                    }
                }
            }
        });
        // Recipe replies follow the food handler's flow, using LibRecipeListRes and type code 2
        // for paging.
        registerMessageReceiver("/lib/liked/recipe/item/get", new BTMessageLooper.OnMessageListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                setState(0, false, false, true);
                int requestId = bd.getInt("requestId", 0);
                if (requestId == 0)
                    return;

                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    setState(0, false, false, true);
                    TreasuryListRes tl;
                    LibRecipeListRes res = (LibRecipeListRes) msg.obj;
                    if (res != null) {
                        boolean hasMore = false;
                        List<LibRecipe> list = res.getList();
                        int count = bd.getInt("count", 0);
                        if (list != null && list.size() >= count) {
                            hasMore = true;
                        }
                        tl = new TreasuryListRes();
                        tl.recipes = list;
                        onMoreList(tl, 2, hasMore);
                    }
                } else {
                    if (!mGetContent) {
                        return;
                    }

                    if (TreasuryFavListActivity.this.requestId != 0 && TreasuryFavListActivity.this.requestId == requestId) {
                        TreasuryFavListActivity.this.requestId = 0;
                        mGetContent = false;
                        if (BaseActivity.isMessageOK(msg)) {
                            mGetIsOK = true;
                            LibRecipeListRes res = (LibRecipeListRes) msg.obj;
                            List<LibRecipe> list = null;
                            if (res != null)
                                list = res.getList();
                            if (!mGetTags) {
                                TreasuryListRes data = new TreasuryListRes();
                                data.recipes = list;
                                refreshOK(data, contentType, false, false);
                            }
                        } else if (BaseActivity.isMessageError(msg)) {
                            if (!mGetTags) {
                                refreshOK(null, contentType, false, false);
                            }
                            if (mItems == null || mItems.isEmpty())
                                setEmptyVisible(true, true);
                        }
                    }
                }
            }
        });
        // Album replies follow the food handler's flow, using LibAlbumListRes and type code 5 for
        // paging.
        registerMessageReceiver("/lib/liked/album/item/get", new BTMessageLooper.OnMessageListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                setState(0, false, false, true);
                int requestId = bd.getInt("requestId", 0);
                if (requestId == 0)
                    return;

                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    setState(0, false, false, true);
                    TreasuryListRes tl;
                    LibAlbumListRes res = (LibAlbumListRes) msg.obj;
                    if (res != null) {
                        boolean hasMore = false;
                        List<LibAlbum> list = res.getList();
                        int count = bd.getInt("count", 0);
                        if (list != null && list.size() >= count) {
                            hasMore = true;
                        }
                        tl = new TreasuryListRes();
                        tl.albums = list;
                        onMoreList(tl, 5, hasMore);
                    }
                } else {
                    if (!mGetContent) {
                        return;
                    }

                    if (TreasuryFavListActivity.this.requestId != 0 && TreasuryFavListActivity.this.requestId == requestId) {
                        TreasuryFavListActivity.this.requestId = 0;
                        mGetContent = false;
                        if (BaseActivity.isMessageOK(msg)) {
                            mGetIsOK = true;
                            LibAlbumListRes res = (LibAlbumListRes) msg.obj;
                            List<LibAlbum> list = null;
                            if (res != null)
                                list = res.getList();
                            if (!mGetTags) {
                                TreasuryListRes data = new TreasuryListRes();
                                data.albums = list;
                                refreshOK(data, contentType, false, false);
                            }
                        } else if (BaseActivity.isMessageError(msg)) {
                            if (!mGetTags) {
                                refreshOK(null, contentType, false, false);
                            }
                            if (mItems == null || mItems.isEmpty())
                                setEmptyVisible(true, true);
                        }
                    }
                }
            }
        });
        // Article replies follow the food handler's flow, using LibArticleListRes and type code 0
        // for paging.
        registerMessageReceiver("/lib/liked/article/item/get", new BTMessageLooper.OnMessageListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                setState(0, false, false, true);
                int requestId = bd.getInt("requestId", 0);
                if (requestId == 0)
                    return;

                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    setState(0, false, false, true);
                    TreasuryListRes tl;
                    LibArticleListRes res = (LibArticleListRes) msg.obj;
                    if (res != null) {
                        boolean hasMore = false;
                        List<LibArticle> list = res.getList();
                        int count = bd.getInt("count", 0);
                        if (list != null && list.size() >= count) {
                            hasMore = true;
                        }
                        tl = new TreasuryListRes();
                        tl.articles = list;
                        onMoreList(tl, 0, hasMore);
                    }
                } else {
                    if (!mGetContent) {
                        return;
                    }

                    if (TreasuryFavListActivity.this.requestId != 0 && TreasuryFavListActivity.this.requestId == requestId) {
                        TreasuryFavListActivity.this.requestId = 0;
                        mGetContent = false;
                        if (BaseActivity.isMessageOK(msg)) {
                            mGetIsOK = true;
                            LibArticleListRes res = (LibArticleListRes) msg.obj;
                            List<LibArticle> list = null;
                            if (res != null)
                                list = res.getList();
                            if (!mGetTags) {
                                TreasuryListRes data = new TreasuryListRes();
                                data.articles = list;
                                refreshOK(data, contentType, false, false);
                            }
                        } else if (BaseActivity.isMessageError(msg)) {
                            if (!mGetTags) {
                                refreshOK(null, contentType, false, false);
                            }
                            if (mItems == null || mItems.isEmpty())
                                setEmptyVisible(true, true);
                        }
                    }
                }
            }
        });
    }

    private void setupGestureDetector() {
        // The null check makes repeated calls reuse the first detector.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (mMusicBar != null) {
                        // GestureDetector reports distanceY as previous y minus current y, so a
                        // finger moving down gives a negative value and shows the bar. Moving up
                        // by 10 pixels or more hides it, and moves smaller than 10 pixels either
                        // way change nothing.
                        if (distanceY <= -10) {
                            mMusicBar.showMusicPlayBar();
                        } else if (distanceY >= 10) {
                            mMusicBar.hideMusicPlayBar();
                        }
                    }
                    // Returning false leaves the scroll unconsumed, although the list's touch
                    // listener ignores this value anyway.
                    return false;
                }
            });
        }
    }

    /**
     * The base class reads the content type through this method to decide how to treat the items.
     */
    @Override
    protected int getItemType() {
        return contentType;
    }

    /**
     * Lets the base class register a request it started itself, so that request's reply passes the
     * id check in the handlers.
     */
    @Override
    protected void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed detail screens change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Both request codes return the item id and liked flag, which are stored for
        // exitWithResult whichever branch runs.
        if (requestCode == 76
                || requestCode == 78) {
            if (data != null) {
                itemId = data.getIntExtra("treasury_item_id", 0);
                liked = data.getBooleanExtra("treasury_item_liked", false);
                // The comment count defaults to -1 when the detail screen did not send it.
                int comment = data.getIntExtra("treasury_item_comment_num", -1);
                // For code 78, the first album entry whose albId matches is removed. Breaking
                // right after the removal avoids reading past the shortened list.
                if (requestCode == 78) {
                    if (mItems != null) {
                        int size = mItems.size();
                        for (int i = 0; i < size; i++) {
                            BaseItem item = mItems.get(i);
                            if (item.itemType == 8 && item instanceof TreasuryAlbumItem) {
                                int albId = ((TreasuryAlbumItem) item).albId;
                                if (albId == itemId) {
                                    mItems.remove(i);
                                    break;
                                }
                            }
                        }
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // For code 76, the stored values and comment count go to onUpdateItem to
                    // refresh the matching entry.
                    onUpdateItem(itemId, liked, comment);
                }
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back goes through exitWithResult, and false is returned whatever the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithResult();
        }
        return false;
    }

    private void exitWithResult() {
        // mIsBack is raised before finish. Without an id above 0, no result is set and the caller
        // gets Android's default RESULT_CANCELED.
        mIsBack = true;
        if (itemId > 0) {
            Intent data = new Intent();
            data.putExtra("treasury_item_id", itemId);
            data.putExtra("treasury_item_liked", liked);
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // A pull-to-refresh is honoured only when mState is 0; otherwise the gesture is ignored.
        // The same first-page request as onCreate is then reissued, and setState(2, ...) runs.
        if (mState == 0) {
            TreasuryMgr trMgr = BTEngine.singleton().getTreasuryMgr();
            if (contentType == 0) {
                requestId = trMgr.requestTreasuryFavArticles(0L, true);
            } else if (contentType == 2) {
                requestId = trMgr.requestTreasuryFavRecipes(0L, true);
            } else if (contentType == 5) {
                requestId = trMgr.requestTreasuryFavAlbums(0L, true);
            } else if (contentType == 8) {
                requestId = trMgr.requestTreasuryFavFoods(0L, true);
            }
            mGetContent = true;
            setState(2, false, true, true);
        }
    }

    @Override
    public String getPageName() {
        // Returns a page name for each of the four content types and null for any other value.
        if (contentType == 0)
            return "Lib_Article_Collection_List";
        if (contentType == 2)
            return "Lib_Recipe_Collection_List";
        if (contentType == 5)
            return "Lib_Album_Collection_List";
        if (contentType == 8) {
            return "Lib_Food_Collection_List";
        }
        return null;
    }

    @Override
    protected boolean isFav() {
        // Always true here, so the base class treats this list as the favourites list.
        return true;
    }
}
