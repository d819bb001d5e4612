/*
 * Shows the search results of one category for a key passed in the intent, loading them page by
 * page from the treasury manager into a recycler list. onCreate reads the category code and key,
 * sets the title, builds the adapter and click handling, then requests the first page. Replies
 * come back through the "/lib/items/search/v2" receiver, which checks requestId, rebuilds the
 * match string and appends the entries after turning them into list items. requestId is shared
 * state: while it is nonzero, neither the first-page request nor a load-more request is sent, and
 * a matching reply clears it. Each time a row becomes visible on resume, a "View" analytics event
 * is logged for it.
 */
package com.dw.btime.treasury;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.posttag.CommunityPostTagsItem;
import com.dw.btime.community.view.CommunityMediaBannerItem;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.commons.api.SearchItem;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostTagFeedItem;
import com.bravero.webser.community.api.PostTagFeedItemList;
import com.dw.btime.dto.library.LibAlbum;
import com.dw.btime.dto.library.LibArticle;
import com.bravero.webser.library.api.LibFood;
import com.dw.btime.dto.library.LibIdeaSearchItem;
import com.dw.btime.dto.library.LibRecipe;
import com.bravero.webser.library.api.LibSearchItemListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.goodidea.IdeaContainerActivity;
import com.dw.btime.treasury.search.TreasuryQuestionAnswerItem;
import com.dw.btime.treasury.search.adapter.SearchResultAdapter;
import com.dw.btime.treasury.view.TreasuryAdBannerItem;
import com.dw.btime.treasury.view.TreasuryAlbumItem;
import com.dw.btime.treasury.view.TreasuryArticleItem;
import com.dw.btime.treasury.view.TreasuryEventItem;
import com.dw.btime.treasury.view.TreasuryFoodItem;
import com.dw.btime.treasury.view.TreasuryRecipeItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.RecyclerListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TreasurySingleSearchActivity extends BTUrlBaseActivity implements OnLoadMoreListener {
    private View netErrorView;
    private RecyclerListView listView;
    private SearchResultAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Category code read from the intent, -1 when absent. It chooses the title and the page name,
     * and it is sent with every search request.
     */
    private int type;
    private String searchKey;
    /**
     * Zero means no request is outstanding. Otherwise it holds the id the manager returned, and
     * replies with any other id are ignored.
     */
    private int requestId = 0;
    /**
     * Offset sent with the next load-more request. It grows only by the size of pages holding at
     * least 20 entries, so the first page always starts at 0.
     */
    private int resultOffset = 0;
    /**
     * Regex alternation of quoted match words from the latest reply, handed to the adapter as its
     * matcher string.
     */
    private String matchWords = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the default -1, no title branch below matches and both page-name switches fall to
        // their default.
        type = getIntent().getIntExtra("type", -1);
        searchKey = getIntent().getStringExtra("treasury_search_key");
        // finish() only marks the activity to close, so the setup below, including the first
        // request, still runs.
        if (TextUtils.isEmpty(searchKey)) {
            finish();
        }
        setContentView(R.layout.activity_treasury_single_search);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        // Codes 64 and 2048 share one title string. Codes with no branch, such as 1001 and -1, get
        // no title set here.
        if (type == 1) {
            titleBar.setTitle(R.string.str_treasury_article);
        } else if (type == 64) {
            titleBar.setTitle(R.string.str_treasury_search_article);
        } else if (type == 2048) {
            titleBar.setTitle(R.string.str_treasury_search_article);
        } else if (type == 128) {
            titleBar.setTitle(R.string.str_search_more_point_tittle);
        } else if (type == 16) {
            titleBar.setTitle(R.string.str_treasury_story);
        } else if (type == 32) {
            titleBar.setTitle(R.string.str_treausry_eat);
        } else if (type == 4) {
            titleBar.setTitle(R.string.str_treasury_recipe);
        } else if (type == 256) {
            titleBar.setTitle(R.string.str_treasury_idea);
        } else if (type == 512) {
            titleBar.setTitle(R.string.str_treasury_community_post);
        }
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                closeSearch();
            }
        });

        // mProgress, mEmpty and mItems are not declared in this class, so they come from a
        // superclass.
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        netErrorView = findViewById(R.id.net_error);
        listView = (RecyclerListView) findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        // Created before the adapter receives it. appendItems later adds to this same field and
        // then calls notifyDataSetChanged.
        mItems = new ArrayList<BaseItem>();
        // Maps the category to the same names as the activity's getPageName, except that the
        // fallback here is "Lib_Search" rather than "Lib_Search_More".
        adapter = new SearchResultAdapter(listView) {
            @Override
            public String getPageName() {
                String pageName;
                switch (type) {
                    case 4:
                        pageName = "Lib_Recipe_Search_List";
                        break;
                    case 16:
                        pageName = "Lib_Album_Search_List";
                        break;
                    case 32:
                        pageName = "Lib_Food_Search_List";
                        break;
                    case 1:
                        pageName = "Lib_Article_Search_List";
                        break;
                    case 256:
                        pageName = "Lib_Idea_Search_List";
                        break;
                    case 512:
                        pageName = "Lib_Post_Search_List";
                        break;
                    case 1001:
                        pageName = "Lib_News_Search_List";
                        break;
                    case 2048:
                        pageName = "Lib_FavNews_Search_List";
                        break;
                    case 128:
                        pageName = "Lib_PtPoint_Search_List";
                        break;
                    default:
                        pageName = "Lib_Search";
                        break;
                }
                return pageName;
            }
        };
        adapter.setItems(mItems);
        listView.setLoadMoreListener(this);
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int pos) {
                // Positions outside the list are dropped. The load-more row (itemType 11) is
                // inside the list, but no branch matches it, so tapping it does nothing.
                if (mItems == null || pos < 0 || pos >= mItems.size()) {
                    return;
                }
                BaseItem baseItem = mItems.get(pos);
                // Article (8), recipe (6) and food (5) rows open their url through onQbb6Click
                // with 76. Album (7) and question (9) rows start dedicated screens. Post (12) rows
                // load their inner url. Tag rows (13) take no action on click.
                if (baseItem.itemType == 8) {
                    onQbb6Click(((TreasuryArticleItem) baseItem).url, 76);
                } else if (baseItem.itemType == 6) {
                    onQbb6Click(((TreasuryRecipeItem) baseItem).url, 76);
                } else if (baseItem.itemType == 7) {
                    TreasuryAlbumItem item = (TreasuryAlbumItem) baseItem;
                    Intent intent = new Intent(TreasurySingleSearchActivity.this, TreasuryAlbumActivity.class);
                    intent.putExtra("is_module_skip", true);
                    intent.putExtra("treasury_album_id", item.albId);
                    intent.putExtra("treasury_item_secret", item.secret);
                    startActivity(intent);
                } else if (baseItem.itemType == 5) {
                    TreasuryFoodItem item = (TreasuryFoodItem) baseItem;
                    onQbb6Click(item.url, 76);
                } else if (baseItem.itemType == 9) {
                    TreasuryQuestionAnswerItem item = (TreasuryQuestionAnswerItem) baseItem;
                    Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(TreasurySingleSearchActivity.this, item.qid);
                    startActivity(intent);
                } else if (baseItem.itemType == 12) {
                    CommunityPostItem item = (CommunityPostItem) baseItem;
                    // The post's innerUrl is parsed into a BTUrl and handed to loadBTUrl with no
                    // extra arguments.
                    BTUrl url = BTUrl.parser(item.innerUrl);
                    loadBTUrl(url, null, 0, null);
                }
            }
        });
        listView.setAdapter(adapter);
        requestFirstPage();
    }

    private void closeSearch() {
        finish();
    }

    /**
     * Sent only when nothing is outstanding. The error and empty views stay hidden and progress
     * stays shown until a reply reaches the receiver.
     */
    private void requestFirstPage() {
        if (requestId == 0) {
            requestId = BTEngine.singleton().getTreasuryMgr().requestSearchItemResult(searchKey, type, 0);
            BTViewUtils.setViewGone(netErrorView);
            BTViewUtils.setViewGone(mEmpty);
            BTViewUtils.setViewVisible(mProgress);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A nonzero id here means a reply never arrived, so the pending request is cancelled.
        if (requestId != 0) {
            BTEngine.singleton().getTreasuryMgr().cancelRequest(requestId);
        }
        if (adapter != null) {
            adapter.detach();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onVisible();
    }

    /**
     * Logs a "View" event for each row from the first to the last visible position. For example,
     * with rows 2 to 5 visible it logs rows 2, 3, 4 and 5. With nothing laid out, both positions
     * are -1, and the i >= 0 check skips logging.
     */
    public void onVisible() {
        if (mItems == null || adapter == null || layoutManager == null) {
            return;
        }
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            if (i >= 0 && i < mItems.size()) {
                BaseItem baseItem = mItems.get(i);
                // Each itemType branch also checks the class with instanceof, so a row whose class
                // does not match its code is skipped instead of failing on the cast.
                if (baseItem.itemType == 9) {
                    if (baseItem instanceof TreasuryQuestionAnswerItem) {
                        TreasuryQuestionAnswerItem item = (TreasuryQuestionAnswerItem) baseItem;
                        AliAnalytics.logParentingV3(getPageName(), "View", item.logTrackInfo);
                    }
                } else if (baseItem.itemType == 4) {
                    if (baseItem instanceof TreasuryAdBannerItem) {
                        TreasuryAdBannerItem item = (TreasuryAdBannerItem) baseItem;
                        AliAnalytics.logParentingV3(getPageName(), "View", item.logTrackInfo);
                    }
                } else if (baseItem.itemType == 7) {
                    if (baseItem instanceof TreasuryAlbumItem) {
                        TreasuryAlbumItem item = (TreasuryAlbumItem) baseItem;
                        AliAnalytics.logParentingV3(getPageName(), "View", item.logTrackInfo);
                    }
                } else if (baseItem.itemType == 8) {
                    if (baseItem instanceof TreasuryArticleItem) {
                        TreasuryArticleItem item = (TreasuryArticleItem) baseItem;
                        AliAnalytics.logParentingV3(getPageName(), "View", item.logTrackInfo);
                    }
                } else if (baseItem.itemType == 6) {
                    if (baseItem instanceof TreasuryRecipeItem) {
                        TreasuryRecipeItem item = (TreasuryRecipeItem) baseItem;
                        AliAnalytics.logParentingV3(getPageName(), "View", item.logTrackInfo);
                    }
                } else if (baseItem.itemType == 5) {
                    if (baseItem instanceof TreasuryFoodItem) {
                        TreasuryFoodItem item = (TreasuryFoodItem) baseItem;
                        AliAnalytics.logParentingV3(getPageName(), "View", item.logTrackInfo);
                    }
                } else if (baseItem.itemType == 3) {
                    if (baseItem instanceof TreasuryEventItem) {
                        TreasuryEventItem item = (TreasuryEventItem) baseItem;
                        AliAnalytics.logParentingV3(getPageName(), "View", item.logTrackInfo);
                    }
                } else if (baseItem.itemType == 12) {
                    if (baseItem instanceof CommunityPostItem) {
                        CommunityPostItem item = (CommunityPostItem) baseItem;
                        AliAnalytics.logParentingV3(getPageName(), "View", item.logTrackInfo);
                    }
                } else if (baseItem.itemType == 13) {
                    // A tag row logs one event per non-null feed item inside it, not one for the
                    // row.
                    if (baseItem instanceof CommunityPostTagsItem) {
                        CommunityPostTagsItem item = (CommunityPostTagsItem) baseItem;
                        List<PostTagFeedItem> mTagItems = item.mTagItems;
                        if (mTagItems != null && mTagItems.size() > 0) {
                            for (int j = 0; j < mTagItems.size(); j++) {
                                PostTagFeedItem feedItem = mTagItems.get(j);
                                if (feedItem != null) {
                                    AliAnalytics.logParentingV3(getPageName(), "View", feedItem.getLogTrackInfo());
                                }
                            }
                        }
                    }
                }
            }
            if (firstVisibleItem == lastVisibleItem) {
                break;
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/lib/items/search/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A message without a requestId reads as 0, which the check below always rejects.
                int id = msg.getData().getInt("requestId", 0);
                // Stale replies (the id differs) and replies that arrive when nothing is pending
                // are dropped.
                if (requestId != id || requestId == 0) {
                    return;
                }
                // Cleared before the reply is handled, so the next onBTMore can send a request.
                requestId = 0;
                // On success a null response still reaches appendItems with a null list. That
                // removes the load-more row, keeps the match string, and hides progress.
                if (BaseActivity.isMessageOK(msg)) {
                    LibSearchItemListRes res = (LibSearchItemListRes) msg.obj;
                    List<SearchItem> libList = null;
                    if (res != null) {
                        libList = res.getList();
                        updateMatchWords(res.getMatchWords());
                    }
                    appendItems(libList);
                } else {
                    // On failure, rows already loaded stay on screen. The network error view
                    // appears only when the list is empty, and the load-more row, if present, is
                    // kept.
                    BTViewUtils.setViewGone(mEmpty);
                    BTViewUtils.setViewGone(mProgress);
                    CommonUI.showError(TreasurySingleSearchActivity.this, getErrorInfo(msg));
                    if (mItems == null || mItems.size() == 0) {
                        BTViewUtils.setEmptyViewVisible(netErrorView, TreasurySingleSearchActivity.this,
                                true, true);
                    }
                }
            }
        });
    }

    /**
     * Each reply replaces the match string rather than adding to it. Each word is quoted, so it
     * matches literally: ["milk", "baby"] becomes "\Qmilk\E|\Qbaby\E", and a null or empty list
     * becomes "".
     */
    private void updateMatchWords(List<String> matchWords) {
        if (!TextUtils.isEmpty(this.matchWords)) {
            this.matchWords = "";
        }
        if (matchWords != null && !matchWords.isEmpty()) {
            for (int i = 0; i < matchWords.size(); i++) {
                if (i == matchWords.size() - 1) {
                    this.matchWords += Pattern.quote(String.valueOf(matchWords.get(i)));
                } else {
                    this.matchWords += Pattern.quote(String.valueOf(matchWords.get(i))) + "|";
                }
            }
        }
        // The adapter gets the rebuilt string after every successful reply, even when the reply
        // has no match words.
        if (adapter != null) {
            adapter.setMatcherStr(this.matchWords);
        }
    }


    /**
     * Adds one page of results. It first removes one load-more row (itemType 11), searching from
     * the end, so a new one can be placed after the new rows.
     */
    private void appendItems(List<SearchItem> list) {
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem.itemType == 11) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (list != null) {
            List<BaseItem> rle = new ArrayList<>();
            if (!list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    // Null entries and entries getUIItem cannot convert are skipped, but they
                    // still count in list.size() for the full-page check below.
                    if (list.get(i) == null) {
                        continue;
                    }
                    BaseItem item = getUIItem(list.get(i));
                    if (item == null) {
                        continue;
                    }
                    // mItems is not changed until the loop ends, so during the first page it stays
                    // empty for every entry. The first flag is set only for the entry at index 0
                    // of a page that arrives while the list is empty, and no entry gets the last
                    // flag.
                    if (mItems == null || mItems.isEmpty()) {
                        if (i == 0) {
                            setItemEdges(item, true, false);
                        } else {
                            setItemEdges(item, false, false);
                        }
                    } else {
                        setItemEdges(item, false, false);
                    }
                    rle.add(item);
                }
            }
            if (mItems != null) {
                mItems.addAll(rle);
            }
            // A page of 20 or more entries is taken as full, so another page may exist. For
            // example, a first page of 20 entries sets resultOffset to 20, and the load-more row
            // goes after its rows. Entries that were skipped count toward the offset too.
            if (list.size() >= 20) {
                resultOffset += list.size();
                BaseItem item = new BaseItem(11);
                mItems.add(item);
            }
        }
        // The list is refreshed, and the progress, empty and error views are hidden, only when the
        // adapter exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            BTViewUtils.setViewGone(mProgress);
            BTViewUtils.setViewGone(mEmpty);
            BTViewUtils.setViewGone(netErrorView);
        }
    }

    /**
     * Turns one server entry into a list row by parsing its JSON data. Server types 0, 29 and 30
     * become articles (8), 2 recipes (6), 5 albums (7), 8 foods (5), 31 questions (9), 32 posts
     * (12) and 33 tag lists (13). Any other type, a null type, empty data or a JSON parse error
     * returns null, and the caller then skips the entry.
     */
    protected BaseItem getUIItem(SearchItem item) {
        if (item == null || item.getType() == null || TextUtils.isEmpty(item.getData())) {
            return null;
        }
        // A new Gson instance is created on each call.
        Gson gson = GsonUtil.createGson();
        String data = item.getData();
        if (item.getType() == 0
                || item.getType() == 29 || item.getType() == 30) {
            LibArticle libArticle = null;
            // Parse exceptions are swallowed, so malformed data just leaves libArticle null and
            // the method returns null.
            try {
                libArticle = gson.fromJson(data, LibArticle.class);
            } catch (Exception e) {
            }
            if (libArticle != null)
                return new TreasuryArticleItem(libArticle, 8);
        } else if (item.getType() == 2) {
            LibRecipe libRecipe = null;
            try {
                libRecipe = gson.fromJson(data, LibRecipe.class);
            } catch (Exception e) {
            }
            if (libRecipe != null)
                return new TreasuryRecipeItem(libRecipe, 6);
        } else if (item.getType() == 5) {
            LibAlbum libAlbum = null;
            try {
                libAlbum = gson.fromJson(data, LibAlbum.class);
            } catch (Exception e) {
            }
            if (libAlbum != null)
                return new TreasuryAlbumItem(libAlbum, 7);
        } else if (item.getType() == 8) {
            LibFood libFood = null;
            try {
                libFood = gson.fromJson(data, LibFood.class);
            } catch (Exception e) {
            }
            if (libFood != null)
                return new TreasuryFoodItem(5, libFood);
        } else if (item.getType() == 31) {
            LibIdeaSearchItem libIdeaSearchItem = null;
            try {
                libIdeaSearchItem = gson.fromJson(data, LibIdeaSearchItem.class);
            } catch (Exception e) {
            }
            if (libIdeaSearchItem != null)
                return new TreasuryQuestionAnswerItem(libIdeaSearchItem, 9);
        } else if (item.getType() == 32) {
            Post post = null;
            try {
                post = gson.fromJson(data, Post.class);
            } catch (Exception e) {
            }
            // A post row is built first. If its media banner has itemType 7 or 8, the row is
            // rebuilt through the four-argument constructor with false. Otherwise the first row is
            // returned.
            if (post != null) {
                CommunityPostItem postItem = new CommunityPostItem(12, post, this);
                CommunityMediaBannerItem bannerItem = postItem.mMediaBanner;
                CommunityMediaBannerItem mediaBanner = null;
                if (bannerItem != null) {
                    mediaBanner = bannerItem;
                }
                if (mediaBanner != null) {
                    if (mediaBanner.itemType == 7) {
                        postItem = new CommunityPostItem(12, post, false, this);
                    } else if (mediaBanner.itemType == 8) {
                        postItem = new CommunityPostItem(12, post, false, this);
                    }
                }
                return postItem;
            }
        } else if (item.getType() == 33) {
            // A type-33 entry holds a list of tag feed items, which becomes one row with the list
            // passed through unchanged.
            PostTagFeedItemList postTagFeedItemList = null;
            try {
                postTagFeedItemList = gson.fromJson(data, PostTagFeedItemList.class);
            } catch (Exception e) {
            }
            if (postTagFeedItemList != null) {
                return new CommunityPostTagsItem(postTagFeedItemList.getList(), 13);
            }
        }
        return null;
    }

    /**
     * Sets the first and last flags on article, recipe, food, question, post and tag rows. The
     * cast follows itemType, and any other itemType, including album rows (7), is left unchanged.
     */
    private void setItemEdges(BaseItem item, boolean first, boolean last) {
        if (item == null) {
            return;
        }
        if (item.itemType == 8) {
            TreasuryArticleItem articleItem = (TreasuryArticleItem) item;
            articleItem.first = first;
            articleItem.last = last;
        } else if (item.itemType == 6) {
            TreasuryRecipeItem recipeItem = (TreasuryRecipeItem) item;
            recipeItem.first = first;
            recipeItem.last = last;
        } else if (item.itemType == 5) {
            TreasuryFoodItem foodItem = (TreasuryFoodItem) item;
            foodItem.first = first;
            foodItem.last = last;
        } else if (item.itemType == 9) {
            TreasuryQuestionAnswerItem answerItem = (TreasuryQuestionAnswerItem) item;
            answerItem.first = first;
            answerItem.last = last;
        } else if (item.itemType == 12) {
            CommunityPostItem postItem = (CommunityPostItem) item;
            postItem.first = first;
            postItem.last = last;
        } else if (item.itemType == 13) {
            CommunityPostTagsItem postTagsItem = (CommunityPostTagsItem) item;
            postTagsItem.first = first;
            postTagsItem.last = last;
        }
    }

    /**
     * Loading upward is not supported, so this is left empty.
     */
    @Override
    public void onUpMore() {
    }

    /**
     * Called by the list when more rows are wanted. It sends nothing while a request is pending,
     * and it does not show progress. For example, after two full pages of 20, the next request
     * asks from offset 40.
     */
    @Override
    public void onBTMore() {
        if (requestId == 0) {
            requestId = BTEngine.singleton().getTreasuryMgr().requestSearchItemResult(searchKey,
                    type, resultOffset);
        }
    }

    /**
     * Used as the analytics page name in onVisible. Unknown codes fall back to "Lib_Search_More".
     */
    @Override
    public String getPageName() {
        String pageName;
        switch (type) {
            case 4:
                pageName = "Lib_Recipe_Search_List";
                break;
            case 16:
                pageName = "Lib_Album_Search_List";
                break;
            case 32:
                pageName = "Lib_Food_Search_List";
                break;
            case 1:
                pageName = "Lib_Article_Search_List";
                break;
            case 256:
                pageName = "Lib_Idea_Search_List";
                break;
            case 512:
                pageName = "Lib_Post_Search_List";
                break;
            case 1001:
                pageName = "Lib_News_Search_List";
                break;
            case 2048:
                pageName = "Lib_FavNews_Search_List";
                break;
            case 128:
                pageName = "Lib_PtPoint_Search_List";
                break;
            default:
                pageName = "Lib_Search_More";
                break;
        }
        return pageName;
    }
}
