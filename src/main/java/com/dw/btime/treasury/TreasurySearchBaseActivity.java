/*
 * Base screen for treasury search results: it turns server SearchItem entries (JSON payloads
 * tagged by a numeric type) into typed BaseItem rows, shows them through the inner SearchAdapter,
 * and pages in further results. A first-page response matching mSearchRequestId goes to
 * updateList, which replaces mItems. onMore sends a paged request, and its response goes to
 * onMoreList, which appends rows and moves the shared More row to the end. mItems, mStart and
 * mState are shared across these paths, and onMore only runs while mState is 0. Detail screens
 * report like, comment and playback changes through onActivityResult, which patches matching rows
 * in place. Scroll callbacks track scroll direction so each newly revealed row is passed to
 * logItemView.
 */
package com.dw.btime.treasury;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.commons.api.SearchItem;
import com.dw.btime.dto.library.LibAlbum;
import com.dw.btime.dto.library.LibArticle;
import com.bravero.webser.library.api.LibFood;
import com.dw.btime.dto.library.LibIdeaSearchItem;
import com.dw.btime.dto.library.LibRecipe;
import com.bravero.webser.library.api.LibSearchItemListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.goodidea.IdeaContainerActivity;
import com.dw.btime.treasury.search.TreasuryQuestionAnswerItem;
import com.dw.btime.treasury.search.adapter.SearchResultAdapter;
import com.dw.btime.treasury.view.TreasuryAdBannerItem;
import com.dw.btime.treasury.view.TreasuryAlbumItem;
import com.dw.btime.treasury.view.TreasuryArticleItem;
import com.dw.btime.treasury.view.TreasuryAudioItem;
import com.dw.btime.treasury.view.TreasuryEventItem;
import com.dw.btime.treasury.view.TreasuryFoodItem;
import com.dw.btime.treasury.view.TreasuryRecipeItem;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TreasurySearchBaseActivity extends BTUrlBaseActivity {
    /**
     * These constants double as adapter view types: getItemViewType returns itemType unchanged, so
     * every row type must stay within 0..10 to match getViewTypeCount of 11.
     */
    protected static final int TYPE_ARTICLE = 0;
    protected static final int TYPE_RECIPE = 1;
    protected static final int TYPE_ALBUM = 2;
    protected static final int TYPE_MORE = 3;
    protected static final int TYPE_FOOD = 4;
    protected static final int TYPE_TITLE = 5;
    protected static final int TYPE_RESULT = 6;
    protected static final int TYPE_DIV = 7;
    protected static final int TYPE_AD_BANNER = 8;
    protected static final int TYPE_EVENT = 9;
    protected static final int TYPE_IDEA = 10;
    protected String mKeyword;
    protected int mScreenWidth;
    /**
     * A single More row instance is reused for every page; onMoreList finds and removes it by its
     * TYPE_MORE item type before appending the next page.
     */
    protected BaseItem mMoreItem = new BaseItem(TYPE_MORE);
    protected ScrollView mSearchSv;
    protected SearchAdapter mAdapter;
    /**
     * A value of 0 means no paged request is pending; otherwise it holds the id returned by
     * searchItem and is matched against each response's requestId.
     */
    protected long mMoreRequestId = 0;
    /**
     * A value of 0 means no first-page search is pending; the response handler resets it to 0
     * after consuming the matching response.
     */
    protected long mSearchRequestId = 0;
    protected int mSearchType;
    protected String mSearchMode;
    protected int mPageType = -1;

    /**
     * mStart is the offset passed for the next page request. It counts server entries only, never
     * the More row.
     */
    protected int mStart = 0;

    // for scroll log
    protected boolean mIsFirstScroll = true;
    /**
     * The three fields below record the previous first visible position, exclusive last visible
     * position and top offset, so onScrollLog can tell which way the list moved.
     */
    protected int mOldFirstVisibleItem = 0;
    protected int mOldLastVisibleItem = 0;
    protected int mOldTop = 0;
    protected boolean mScrollingUp = false;

    public class ViewHolder {
        protected ViewHolder() {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The width is cached in pixels from the current display metrics.
        mScreenWidth = dm.widthPixels;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The file load starts only while the list is not being scrolled.
        if (!mIsScroll) {
            startFileLoad();
        }
        if (mListView != null) {
            // Resetting the first-scroll flag makes onScrollLog treat every row visible on return
            // as newly shown.
            mIsFirstScroll = true;
            onScrollLog(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marking the screen destroyed and dropping the adapter and rows lets a late response or
        // callback find no list to update.
        mDestroy = true;
        if (mAdapter != null) {
            mAdapter = null;
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled detail screens leave the list unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 76 is the request code onListItemClick passes to onQbb6Click for article, recipe and
            // food rows, so their results arrive here.
            case 76:
            case 79:
                if (data != null) {
                    int id = data.getIntExtra("treasury_item_id", 0);
                    boolean isLike = data.getBooleanExtra("treasury_item_liked", false);
                    boolean isPause = data.getBooleanExtra("treasury_audio_pause", false);
                    // A comment count of -1 means none was returned, so the row keeps its current
                    // count.
                    int commentCount = data.getIntExtra("treasury_item_comment_num", -1);
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem item = mItems.get(i);
                            if (item != null) {
                                if (item.itemType == TYPE_ARTICLE) {
                                    TreasuryArticleItem cast = (TreasuryArticleItem) item;
                                    // The first article, recipe or food row whose id matches is
                                    // updated, and the loop stops there.
                                    if (cast.artId == id) {
                                        cast.liked = isLike;
                                        if (commentCount != -1)
                                            cast.commentNum = commentCount;
                                        break;
                                    }
                                } else if (item.itemType == TYPE_RECIPE) {
                                    TreasuryRecipeItem cast = (TreasuryRecipeItem) item;
                                    if (cast.recId == id) {
                                        cast.liked = isLike;
                                        if (commentCount != -1)
                                            cast.commentNum = commentCount;
                                        break;
                                    }
                                } else if (item.itemType == TYPE_FOOD) {
                                    TreasuryFoodItem cast = (TreasuryFoodItem) item;
                                    if (cast.foodId == id) {
                                        cast.liked = isLike;
                                        if (commentCount != -1)
                                            cast.commentNum = commentCount;
                                        break;
                                    }
                                } else if (item.itemType == TYPE_ALBUM && item instanceof TreasuryAudioItem) {
                                    TreasuryAudioItem cast = (TreasuryAudioItem) item;
                                    // Audio rows do not stop the loop: the matching row plays
                                    // unless the result reports a pause, and every other audio row
                                    // it reaches is marked not playing.
                                    if (cast.audId == id) {
                                        cast.liked = isLike;
                                        cast.isPlaying = !isPause;
                                    } else {
                                        cast.isPlaying = false;
                                    }
                                }
                            }
                        }
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }
    }

    protected void onListItemClick(int position) {
        // Adapter positions exclude list headers. For example, a click at position 3 with one
        // header maps to item 2, and a header click gives a negative index, which getItem treats
        // as missing.
        int index = position - mListView.getHeaderViewsCount();
        if (mAdapter == null || mAdapter.getItem(index) == null) {
            return;
        }
        BaseItem itemData = (BaseItem) mAdapter.getItem(index);
        if (itemData.itemType == TYPE_ARTICLE) {
            TreasuryArticleItem articleItem = (TreasuryArticleItem) itemData;
            onQbb6Click(articleItem.url, 76);
        } else if (itemData.itemType == TYPE_RECIPE) {
            TreasuryRecipeItem recipeItem = (TreasuryRecipeItem) itemData;
            onQbb6Click(recipeItem.url, 76);
        } else if (itemData.itemType == TYPE_ALBUM) {
            TreasuryAlbumItem albumItem = (TreasuryAlbumItem) itemData;
            Intent intent = new Intent(this, TreasuryAlbumActivity.class);
            intent.putExtra("treasury_album_source", albumItem.source);
            intent.putExtra("treasury_album_pic", albumItem.picture);
            intent.putExtra("treasury_album_title", albumItem.title);
            intent.putExtra("treasury_album_des", albumItem.des);
            intent.putExtra("treasury_album_fav_count", albumItem.likeNum);
            intent.putExtra("treasury_album_is_fav", albumItem.liked);
            intent.putExtra("treasury_album_id", albumItem.albId);
            intent.putExtra("treasury_album_play_num", albumItem.playNum);
            intent.putExtra("treasury_album_innerUrl", albumItem.innerUrl);
            intent.putExtra("logTrackInfo", albumItem.logTrackInfo);
            startActivity(intent);
        } else if (itemData.itemType == TYPE_FOOD) {
            TreasuryFoodItem foodItem = (TreasuryFoodItem) itemData;
            onQbb6Click(foodItem.url, 76);
        } else if (itemData.itemType == TYPE_IDEA) {
            TreasuryQuestionAnswerItem treasuryQuestionAnswerItem = (TreasuryQuestionAnswerItem) itemData;
            Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(TreasurySearchBaseActivity.this, treasuryQuestionAnswerItem.qid);
            startActivity(intent);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/lib/items/search", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bl = message.getData();
                int requestId = bl.getInt("requestId", 0);
                boolean isSuccess = false;
                if (isSingle()) {
                    isSuccess = bl.getBoolean("status", false);
                    if (!isSuccess)
                        return;
                } else {
                    isSuccess = bl.getBoolean("status", true);
                    if (isSuccess)
                        return;
                }

                // State 0 marks the screen idle again, which lets onMore send the next page
                // request.
                setState(0, false, false, true);
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    LibSearchItemListRes res = null;
                    if (BaseActivity.isMessageOK(message)) {
                        res = (LibSearchItemListRes) message.obj;
                    }
                    List<SearchItem> list = null;
                    if (res != null) {
                        list = res.getList();
                    }
                    isSuccess = false;
                    // The paged response counts as full only when it holds at least the requested
                    // "count" entries. With count 20 and 20 entries, onMoreList adds the More row
                    // back; with 12 entries it calls setMoreDiv instead.
                    int size = bl.getInt("count", 0);
                    if (list != null && list.size() >= size) {
                        isSuccess = true;
                    }
                    onMoreList(list, isSuccess);
                } else if (mSearchRequestId != 0 && mSearchRequestId == requestId) {
                    // Clearing the id before handling the response means a second delivery with
                    // the same requestId does not rebuild the list.
                    mSearchRequestId = 0;
                    LibSearchItemListRes res = null;
                    if (BaseActivity.isMessageOK(message)) {
                        res = (LibSearchItemListRes) message.obj;
                        List<SearchItem> list = null;
                        if (res != null) {
                            list = res.getList();
                        }
                        updateList(list);
                    } else if (mItems == null || mItems.size() == 0) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
    }

    /**
     * The request is sent only when mState is 0, so a second call while a page is loading is
     * ignored. State 3 stays set until the response handler resets it.
     */
    protected void onMore(String keyword, int start, int size) {
        if (mState == 0) {
            setState(3, false, false, true);
            mMoreRequestId = BTEngine.singleton().getTreasuryMgr().searchItem(keyword, start, size, isSingle());
        }
    }

    protected void updateList(List<SearchItem> list) {
        boolean isFull = false;
        List<BaseItem> item_list = new ArrayList<BaseItem>();
        if (list != null) {
            // A first page of 20 or more entries is treated as possibly followed by more, and that
            // decides whether the More row is added.
            if (list.size() >= 20) {
                isFull = true;
            }

            for (int i = 0; i < list.size(); i++) {
                BaseItem item = getUIItem(list.get(i));
                if (item != null) {
                    // The first and last flags are based on positions in the server list, so if
                    // the last entry fails to parse, no added row gets the last flag.
                    setItemUIControlProperty(item, i == 0, i == list.size() - 1);
                    item_list.add(item);
                }
            }
        }
        // The offset counts server entries, including any that fail to parse, and never the More
        // row. With 20 entries of which 2 fail to parse, mStart is 20.
        mStart = list == null ? 0 : list.size();
        // The More row is added only when at least one entry produced a row, so an all-unparsable
        // page shows the empty view rather than a lone More row.
        if (item_list.size() > 0) {
            if (isFull)
                item_list.add(mMoreItem);
        }
        mItems = item_list;

        // The first result creates the adapter and attaches it to mListView; later results reuse
        // it, because it reads mItems directly.
        if (mAdapter == null) {
            mAdapter = new SearchAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        if (mSearchSv != null) {
            // Hiding mSearchSv makes room for the result list.
            mSearchSv.setVisibility(View.GONE);
        }
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false, null);
            setKeyView();
        } else {
            setEmptyVisible(true, false, getResources().getString(R.string.str_community_search_empty));
        }
        if (mListView != null) {
            // A new keyword's results always start scrolled to the top.
            mListView.setSelection(0);
        }
    }

    protected void onMoreList(List<SearchItem> list, boolean isFull) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_MORE) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (list != null) {
            setSingleTypeIndex(list);
            int size = mItems.size();
            if (size > 0) {
                // The row that was last so far loses its last flag, since new rows follow it. It
                // keeps the first flag only if it is the sole row.
                setItemUIControlProperty(mItems.get(size - 1), size == 1, false);
            }
            for (int i = 0; i < list.size(); i++) {
                BaseItem item = getUIItem(list.get(i));
                if (item != null) {
                    setItemUIControlProperty(item, false, i == list.size() - 1);
                    mItems.add(item);
                }
            }
        }
        if (list != null) {
            // mStart advances by the server entry count, including entries that fail to parse. For
            // example, 20 plus a page of 20 gives 40.
            mStart += list.size();
        }
        if (isFull) {
            mItems.add(mMoreItem);
        } else {
            // When no further page is expected, the setMoreDiv hook runs in place of the More row.
            setMoreDiv();
        }
        // The file load stops before the adapter refreshes.
        stopFileLoad();

        if (mAdapter == null) {
            mAdapter = new SearchAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    protected void setItemUIControlProperty(BaseItem item, boolean first, boolean last) {
        if (item == null)
            return;
        // Only article, recipe and food rows carry first and last flags; every other row type
        // passes through unchanged.
        if (item.itemType == TYPE_ARTICLE) {
            TreasuryArticleItem articleItem = (TreasuryArticleItem) item;
            articleItem.first = first;
            articleItem.last = last;
            articleItem.isBottomDividerHidden = true;
        } else if (item.itemType == TYPE_RECIPE) {
            TreasuryRecipeItem recipeItem = (TreasuryRecipeItem) item;
            recipeItem.first = first;
            recipeItem.last = last;
        } else if (item.itemType == TYPE_FOOD) {
            TreasuryFoodItem foodItem = (TreasuryFoodItem) item;
            foodItem.first = first;
            foodItem.last = last;
            // For the divider below, mSearchType 0x20 in a group search gives (0x20 & ~0x20) == 0,
            // so the divider shows. With 0x21 a bit other than 0x20 is set and the divider is
            // hidden, as it is whenever isGroupSearch returns false.
            foodItem.isBottom = last;
            // divider shown only in a group search limited to the 0x20 search type
            foodItem.isDividerHidden = (((mSearchType & ~0x20) != 0)
                    || !isGroupSearch());

        }
    }

    protected BaseItem getUIItem(SearchItem item) {
        // Entries with no type or empty data produce no row, as do unknown types and payloads Gson
        // cannot parse, because parse exceptions are swallowed and leave the object null.
        if (item == null || item.getType() == null || TextUtils.isEmpty(item.getData())) {
            return null;
        }
        Gson gson = GsonUtil.createGson();
        String data = item.getData();
        // Types 0, 29 and 30 all map to article rows; 2 maps to recipe, 5 to album, 8 to food and
        // 31 to question-answer rows.
        if (item.getType() == 0 || item.getType() == 29
                || item.getType() == 30) {
            LibArticle libArticle = null;
            try {
                libArticle = gson.fromJson(data, LibArticle.class);
            } catch (Exception e) {

            }
            if (libArticle != null) {
                return new TreasuryArticleItem(libArticle, TYPE_ARTICLE);
            }
        } else if (item.getType() == 2) {
            LibRecipe libArticle = null;
            try {
                libArticle = gson.fromJson(data, LibRecipe.class);
            } catch (Exception e) {

            }
            if (libArticle != null) {
                return new TreasuryRecipeItem(libArticle, TYPE_RECIPE);
            }
        } else if (item.getType() == 5) {
            LibAlbum libAlbum = null;
            try {
                libAlbum = gson.fromJson(data, LibAlbum.class);
            } catch (Exception e) {

            }
            if (libAlbum != null) {
                return new TreasuryAlbumItem(libAlbum, TYPE_ALBUM);
            }
        } else if (item.getType() == 8) {
            LibFood libFood = null;
            try {
                libFood = gson.fromJson(data, LibFood.class);
            } catch (Exception e) {

            }
            if (libFood != null) {
                return new TreasuryFoodItem(TYPE_FOOD, libFood);
            }
        } else if (item.getType() == 31) {
            LibIdeaSearchItem libIdeaSearchItem = null;
            try {
                libIdeaSearchItem = gson.fromJson(data, LibIdeaSearchItem.class);
            } catch (Exception e) {

            }
            if (libIdeaSearchItem != null) {
                return new TreasuryQuestionAnswerItem(libIdeaSearchItem, TYPE_IDEA);
            }
        }
        return null;
    }

    public class ResultItem extends BaseItem {
        /**
         * subType stays -1 unless the constructor sets it.
         */
        int subType = -1;

        public ResultItem(int itemType, int subType) {
            super(itemType);
            this.subType = subType;
        }
    }

    public class SearchAdapter extends BaseAdapter {
        private Context context;

        SearchAdapter(Context c) {
            context = c;
        }

        @Override
        public int getCount() {
            // The adapter holds no copy of its own; it always reads the activity's current mItems,
            // so replacing that list only needs notifyDataSetChanged.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null)
                return null;
            // Out-of-range positions return null, which onListItemClick relies on to ignore header
            // clicks.
            if (position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // This must be greater than the largest item type, 10, because getItemViewType returns
            // itemType directly.
            return 11;
        }

        @Override
        public int getItemViewType(int position) {
            return ((BaseItem) getItem(position)).itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            // A view is inflated only when none is recycled. Since recycled views share the row's
            // view type, an existing tag always matches the row's type.
            if (convertView == null) {
                if (item.itemType == TYPE_ARTICLE) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_search_knowledge, parent, false);
                    convertView.setTag(new SearchResultAdapter.SearchKnowledgeViewHolder(convertView));
                } else if (item.itemType == TYPE_RECIPE) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_search_cookbook, parent, false);
                    convertView.setTag(new SearchResultAdapter.SearchCookbookViewHolder(convertView));
                } else if (item.itemType == TYPE_ALBUM) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_search_baby_listen, parent, false);
                    convertView.setTag(new SearchResultAdapter.SearchBabyListenViewHolder(convertView));
                } else if (item.itemType == TYPE_FOOD) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_search_can_eat, parent, false);
                    convertView.setTag(new SearchResultAdapter.SearchCanEatViewHolder(convertView));
                } else if (item.itemType == TYPE_MORE) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = convertView.findViewById(R.id.more_item_progress);
                    convertView.setTag(holder);
                } else if (item.itemType == TYPE_IDEA) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_search_question_answer, parent, false);
                    convertView.setTag(new SearchResultAdapter.SearchQuestionAnswerViewHolder(convertView));
                } else if (item.itemType == TYPE_TITLE) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.treasury_search_title_item_view, parent, false);
                } else if (item.itemType == TYPE_RESULT) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_search_type_more, parent, false);
                } else if (item.itemType == TYPE_DIV) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_search_type_div, parent, false);
                } else if (item.itemType == TYPE_AD_BANNER) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_search_ad_banner, parent, false);
                } else if (item.itemType == TYPE_EVENT) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_search_activity, parent, false);
                }
            }
            if (item.itemType == TYPE_ARTICLE) {
                TreasuryArticleItem articleItem = (TreasuryArticleItem) item;
                SearchResultAdapter.SearchKnowledgeViewHolder holder = (SearchResultAdapter.SearchKnowledgeViewHolder) convertView.getTag();
                holder.setInfo(articleItem);
            } else if (item.itemType == TYPE_RECIPE) {
                TreasuryRecipeItem recipeItem = (TreasuryRecipeItem) item;
                SearchResultAdapter.SearchCookbookViewHolder holder = (SearchResultAdapter.SearchCookbookViewHolder) convertView.getTag();
                holder.setInfo(recipeItem);
            } else if (item.itemType == TYPE_ALBUM) {
                TreasuryAlbumItem albumItem = (TreasuryAlbumItem) item;
                Object tag = convertView.getTag();
                // The tag is checked before casting, unlike the other typed rows.
                if (tag instanceof SearchResultAdapter.SearchBabyListenViewHolder) {
                    SearchResultAdapter.SearchBabyListenViewHolder holder = (SearchResultAdapter.SearchBabyListenViewHolder) tag;
                    holder.setInfo(albumItem);
                }
            } else if (item.itemType == TYPE_FOOD) {
                TreasuryFoodItem foodItem = (TreasuryFoodItem) item;
                SearchResultAdapter.SearchCanEatViewHolder holder = (SearchResultAdapter.SearchCanEatViewHolder) convertView.getTag();
                holder.setInfo(foodItem);
            } else if (item.itemType == TYPE_IDEA) {
                TreasuryQuestionAnswerItem ideaItem = (TreasuryQuestionAnswerItem) item;
                SearchResultAdapter.SearchQuestionAnswerViewHolder holder = (SearchResultAdapter.SearchQuestionAnswerViewHolder) convertView.getTag();
                holder.setInfo(ideaItem);
            } else if (item.itemType == TYPE_TITLE) {
                ((TextView) convertView.findViewById(R.id.title_tv)).setText(((Common.TitleItem) item).title);
            } else if (item.itemType == TYPE_RESULT) {
                ((TextView) convertView.findViewById(R.id.tv_itemSearchTypeMore_tittle)).setText(R.string.more);
            } else if (item.itemType == TYPE_AD_BANNER) {
                TreasuryAdBannerItem adBannerItem = (TreasuryAdBannerItem) item;
                ((TextView) convertView.findViewById(R.id.tv_itemSearchAdBanner_tittle)).setText(adBannerItem.displayTitle);
                // A null file list passes null to the image loader; otherwise the first file is
                // used.
                BTImageLoader.loadImage(context, adBannerItem.fileItemList == null ? null : adBannerItem.fileItemList.get(0), (ImageView) convertView.findViewById(R.id.iv_itemSearchAdBanner_img));
            } else if (item.itemType == TYPE_EVENT) {
                TreasuryEventItem eventItem = (TreasuryEventItem) item;
                ((TextView) convertView.findViewById(R.id.tv_itemSearchActivity_tittle)).setText(eventItem.displayTitle);
                ((TextView) convertView.findViewById(R.id.tv_itemSearchActivity_peopleSum)).setText(eventItem.des);
                BTImageLoader.loadImage(context, eventItem.fileItemList == null ? null : eventItem.fileItemList.get(0), (ImageView) convertView.findViewById(R.id.iv_itemSearchActivity_img));
            } else if (item.itemType == TYPE_MORE) {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) convertView.getTag();
                if (holder != null) {
                    // The spinner shows only while mIsGetMore is set, so a recycled More view is
                    // redrawn to match the current loading state.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }
    }

    @Override
    public int getBTItemMoreType() {
        // This tells the base list code which item type marks the load-more row.
        return TYPE_MORE;
    }

    @Override
    public void onBTMore() {

    }

    @Override
    public String getBTCacheDirName() {
        return Config.getTreasuryCachePath();
    }

    /**
     * This hook runs when a paged response is not full; it does nothing in this class.
     */
    protected void setMoreDiv() {

    }

    /**
     * This hook receives each paged list before it is converted; it does nothing in this class.
     */
    protected void setSingleTypeIndex(List<SearchItem> list) {

    }

    /**
     * This hook runs after a first page produces rows; it does nothing in this class.
     */
    protected void setKeyView() {

    }

    /**
     * This choice decides how the response handler reads the "status" flag and is passed to
     * searchItem. It is false here.
     */
    protected boolean isSingle() {
        return false;
    }

    /**
     * When this returns false, food rows always hide their divider.
     */
    protected boolean isGroupSearch() {
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Every scroll callback is also sent to the view logging logic.
        onScrollLog(view, firstVisibleItem, visibleItemCount);
    }

    protected void onScrollLog(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        // On the first pass after resume, every visible row is handled: positions before the
        // header count go to onHeaderItemVisible and the rest go to logItemView with
        // header-adjusted indices. An empty layout returns early, leaving the flag set for the
        // next callback.
        if (mIsFirstScroll) {
            if (visibleItemCount <= 0)
                return;
            mIsFirstScroll = false;
            int index = mListView.getHeaderViewsCount();
            int end = firstVisibleItem + visibleItemCount;
            for (int i = firstVisibleItem; i < end; i++) {
                if (i < index) {
                    onHeaderItemVisible();
                } else {
                    logItemView(i - index);
                }
            }
        } else {
            View v = view.getChildAt(0);
            // The first child's top offset detects small moves that do not change the first
            // visible position.
            int top = (v == null) ? 0 : v.getTop();

            if (firstVisibleItem == mOldFirstVisibleItem) {
                // When the first position is unchanged, a larger top offset means the content
                // moved down, which is treated as scrolling up. For example, top going from -40 to
                // -20 at position 5 sets mScrollingUp to true, and an equal offset keeps the
                // previous direction.
                if (top > mOldTop) {
                    mScrollingUp = true;
                } else if (top < mOldTop) {
                    mScrollingUp = false;
                }

            } else {
                if (firstVisibleItem < mOldFirstVisibleItem) {
                    mScrollingUp = true;
                } else {
                    mScrollingUp = false;
                }
            }

            int index = mListView.getHeaderViewsCount();
            if (mScrollingUp) {
                // Scrolling up, only a newly revealed top row is handled, and only when the first
                // visible position changed.
                if (firstVisibleItem != mOldFirstVisibleItem) {
                    if (firstVisibleItem < index) {
                        onHeaderItemVisible();
                    } else {
                        logItemView(firstVisibleItem - index);
                    }
                }
            } else {
                // lastVisibleItem is exclusive. For example, first 4 and count 6 with one header
                // gives 10, so adapter index 8 is logged.
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                if (lastVisibleItem != mOldLastVisibleItem) {
                    logItemView(lastVisibleItem - index - 1);
                }
            }

            // mOldTop is updated only outside the first pass, so the first comparison after resume
            // uses the offset from before it.
            mOldTop = top;
        }
        // These are saved after both branches, so each callback compares against the previous one.
        mOldFirstVisibleItem = firstVisibleItem;
        mOldLastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    private void onHeaderItemVisible() {

    }

    private void logItemView(int index) {
        // Indices outside mItems are ignored.
        if (mItems == null || index < 0 || index >= mItems.size())
            return;
        BaseItem item = mItems.get(index);
    }

    protected void addLog(String action, String track, String logId, int position) {
        // Only the action, track and logId reach the analytics call.
        AliAnalytics.logParentingV3(action, track, logId);
    }
}
