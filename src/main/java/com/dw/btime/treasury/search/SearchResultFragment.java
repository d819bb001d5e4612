/*
 * Shows keyword search results in a recycler list, in one of three modes chosen by search(): a
 * grouped overview when type is 0, a paged list of one library type for any other type, and a
 * paged list of theme albums when fromHd is set. search() cancels any pending request, clears the
 * shared items list and stores the new request id. The receivers registered in
 * onRegisterMessageReceiver act only on the reply whose requestId matches, reset it to 0, and pass
 * the payload to setGroupedItems, appendSearchItems or appendThemeAlbums. Those methods turn each
 * SearchItem's JSON into a row with getUIItem, mark edge rows with setItemEdges, append a type 11
 * load-more row when a page looks full, and finish with updateViewState to choose between the
 * list, empty and error views. onBTMore fetches the next page from loadMoreOffset or from the
 * saved startId/startIndex/listId cursor, while row clicks, tag clicks and onVisible dispatch on
 * itemType to open pages and log analytics events.
 */
package com.dw.btime.treasury.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.community.posttag.CommunityPostTagsItem;
import com.dw.btime.community.view.CommunityMediaBannerItem;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.ad.api.AdSearchBanner;
import com.dw.btime.dto.ad.MultitypeHotkeyCommonAd;
import com.bravero.webser.commons.api.SearchItem;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostTagFeedItem;
import com.bravero.webser.community.api.PostTagFeedItemList;
import com.dw.btime.dto.hardware.theme.HDThemeAlbum;
import com.dw.btime.dto.hardware.theme.HDThemeAlbumSearchRes;
import com.dw.btime.dto.library.LibAlbum;
import com.dw.btime.dto.library.LibArticle;
import com.bravero.webser.library.api.LibFood;
import com.dw.btime.dto.library.LibIdeaSearchItem;
import com.dw.btime.dto.library.LibRecipe;
import com.bravero.webser.library.api.LibSearchItemListRes;
import com.bravero.webser.library.api.SearchGroup;
import com.bravero.webser.library.api.SearchGroupListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.goodidea.IdeaContainerActivity;
import com.dw.btime.treasury.TreasuryAlbumActivity;
import com.dw.btime.treasury.TreasurySingleSearchActivity;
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
import com.dw.btime.view.Common;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.RecyclerListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Serves as the adapter's tag-click listener and the list's load-more listener. The items list is
 * shared by reference with the adapter, so every change made to it here must be followed by a
 * notify call before the list redraws.
 */
public class SearchResultFragment extends BaseFragment implements SearchResultAdapter.OnTagItemClickListener, OnLoadMoreListener {
    private RecyclerListView listView;
    private SearchResultAdapter adapter;
    /**
     * Backing list given to the adapter in onActivityCreated; it is cleared and refilled in place,
     * and search() only creates a new list when it is still null, so the adapter keeps reading the
     * same object.
     */
    private List<BaseItem> items;
    /**
     * Search mode: 0 sends the grouped request and any other value is passed as the library type
     * of the single-type request. A missing argument gives -1, which makes onBTMore skip its
     * single-type branch.
     */
    private int type;
    /**
     * Keyword used by onBTMore for later pages; it is read from the arguments and overwritten by
     * search() together with keyword below.
     */
    private CharSequence keywords;
    private View loadingView;
    private View emptyView;
    private View netErrorView;
    /**
     * Id of the pending request, 0 when none is pending. Replies carrying a different id are
     * dropped, so a late reply for an earlier keyword or page cannot overwrite the current list.
     */
    private int requestId = 0;
    private View questionButton;
    /**
     * Regex alternation built from the server's match words and handed to the adapter; it starts
     * empty and search() empties it again before each new request.
     */
    private String matcherStr = "";
    /**
     * Keyword used by the click handlers to open the single-type search and the add-question page;
     * set only by search().
     */
    private CharSequence keyword;
    /**
     * Paging cursor copied from the last theme-album reply, where -1 stands for a value the reply
     * did not contain. onBTMore sends all three back to fetch the next page of albums.
     */
    private long startId;
    private int startIndex;
    private long listId;
    /**
     * When set, requests, cancellation and the album click all go through the hardware manager and
     * album innerUrl instead of the treasury manager and album page.
     */
    private boolean fromHd;
    public static final String TYPE = "type";
    public static final String KEYWORD = "keywords";
    public static final String FROM_HD = "from_hd";
    /**
     * Offset for the next single-type page. search() resets it to 0, and a page of 20 or more
     * entries sets it to the row count before the load-more row is appended. A value above 0 also
     * tells the error handler a load-more row may be in the list.
     */
    private int loadMoreOffset;
    /**
     * Kept so onVisible can ask which positions are on screen.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Packs the arguments that onActivityCreated reads back. A null or empty keyword is stored as
     * an empty string, so the bundle never holds null for it.
     */
    public static SearchResultFragment newInstance(int type, CharSequence keyword, boolean fromHd) {
        Bundle args = new Bundle();
        SearchResultFragment fragment = new SearchResultFragment();
        args.putInt(TYPE, type);
        args.putBoolean(FROM_HD, fromHd);
        args.putCharSequence(KEYWORD, TextUtils.isEmpty(keyword) ? "" : keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recyclerview, container, false);
    }

    /**
     * Looks up the list and overlay views and installs the row click handler. The adapter is
     * attached later, in onActivityCreated, once the arguments have been read.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (RecyclerListView) findViewById(R.id.listview);
        listView.setBackgroundColor(getResources().getColor(R.color.BG2));
        layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);

        loadingView = findViewById(R.id.view_loading);
        questionButton = findViewById(R.id.btn_searchempty_question);
        questionButton.setOnClickListener(clickListener);
        emptyView = findViewById(R.id.view_empty);
        netErrorView = findViewById(R.id.view_net_error);
        // The loading and empty overlays consume touches, so taps on them do not reach the list
        // underneath.
        BTViewUtils.setOnTouchListenerReturnTrue(loadingView);
        BTViewUtils.setOnTouchListenerReturnTrue(emptyView);
        // Dispatches on itemType, which must match the class that getUIItem or setGroupedItems
        // built for that row, because the navigation branches cast without checking. A second
        // chain after the navigation then logs a click event for the same row.
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Positions outside the list are ignored, so a click arriving after the list was
                // cleared does nothing.
                if (items != null && position >= 0 && position < items.size()) {
                    BaseItem item = items.get(position);
                    if (item.itemType == 8) {
                        // Articles (8), recipes (6) and foods (5) open their url through
                        // onQbb6Click with the extra argument 76; events, ad banners and hardware
                        // albums use the one-argument form.
                        onQbb6Click(((TreasuryArticleItem) item).url, 76);
                    } else if (item.itemType == 6) {
                        onQbb6Click(((TreasuryRecipeItem) item).url, 76);
                    } else if (item.itemType == 7) {
                        TreasuryAlbumItem albumItem = (TreasuryAlbumItem) item;
                        // Theme albums from the hardware search carry an innerUrl that is opened
                        // directly; library albums open the album page with their id and secret
                        // instead.
                        if (fromHd) {
                            onQbb6Click(albumItem.innerUrl);
                        } else {
                            Intent intent = new Intent(getContext(), TreasuryAlbumActivity.class);
                            intent.putExtra("is_module_skip", true);
                            intent.putExtra("treasury_album_id", albumItem.albId);
                            intent.putExtra("treasury_item_secret", albumItem.secret);
                            startActivity(intent);
                        }
                    } else if (item.itemType == 5) {
                        TreasuryFoodItem foodItem = (TreasuryFoodItem) item;
                        onQbb6Click(foodItem.url, 76);
                    } else if (item.itemType == 1) {
                        // Only 'more' rows (ResultItem, type 1) open the single-type search page,
                        // converting the group's library type with getTypeCode; for example
                        // library type 2 is sent as 4. Nothing opens when there is no keyword.
                        if (!TextUtils.isEmpty(keyword)) {
                            ResultItem resultItem = (ResultItem) item;
                            Intent intent = new Intent(getContext(), TreasurySingleSearchActivity.class);
                            intent.putExtra(TYPE, getTypeCode(resultItem.searchType));
                            intent.putExtra("treasury_search_key", keyword.toString());
                            startActivity(intent);
                        }
                    } else if (item.itemType == 4) {
                        // Ad banner clicks also report the banner's tracking list to the ad
                        // monitor with code 2, after opening the redirect url.
                        onQbb6Click(((TreasuryAdBannerItem) item).redirectUrl);
                        AdMonitor.addMonitorLog(getContext(), ((TreasuryAdBannerItem) item).adTrackApiList, 2);
                    } else if (item.itemType == 3) {
                        onQbb6Click(((TreasuryEventItem) item).redirectUrl);
                    } else if (item.itemType == 10) {
                        // Type 10 is the trailing row setGroupedItems appends; it opens the
                        // add-question page prefilled with the current keyword, or with null when
                        // there is none.
                        String keyword = !TextUtils.isEmpty(SearchResultFragment.this.keyword) ? SearchResultFragment.this.keyword.toString() : null;
                        Intent intent = IdeaContainerActivity.buildIntentToAddQuestion(getContext(), keyword);
                        startActivity(intent);
                    } else if (item.itemType == 9) {
                        // Question-answer rows open the question detail page by the qid taken from
                        // the search data.
                        TreasuryQuestionAnswerItem answerItem = (TreasuryQuestionAnswerItem) item;
                        Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(getContext(), answerItem.qid);
                        startActivity(intent);
                    } else if (item.itemType == 12) {
                        // Community post rows parse their innerUrl and load it through the shared
                        // URL loader.
                        BTUrl url = BTUrl.parser(((CommunityPostItem) item).innerUrl);
                        loadBTUrl(url, null, 0, null);
                    }

                    // Logging re-checks each class with instanceof before casting. A 'more' row
                    // logs Click_More_ plus getTypeLabel of its library type, so library type 5
                    // gives Click_More_Album, and the type 10 row logs Click_Quiz with no tracking
                    // info.
                    if (item.itemType == 9) {
                        if (item instanceof TreasuryQuestionAnswerItem) {
                            TreasuryQuestionAnswerItem qaItem = (TreasuryQuestionAnswerItem) item;
                            AliAnalytics.logParentingV3(getPageName(), "Click", qaItem.logTrackInfo);
                        }
                    } else if (item.itemType == 4) {
                        if (item instanceof TreasuryAdBannerItem) {
                            TreasuryAdBannerItem adBanneritem = (TreasuryAdBannerItem) item;
                            AliAnalytics.logParentingV3(getPageName(), "Click", adBanneritem.logTrackInfo);
                        }
                    } else if (item.itemType == 7) {
                        if (item instanceof TreasuryAlbumItem) {
                            TreasuryAlbumItem treasuryAlbumItem = (TreasuryAlbumItem) item;
                            AliAnalytics.logParentingV3(getPageName(), "Click", treasuryAlbumItem.logTrackInfo);
                        }
                    } else if (item.itemType == 8) {
                        if (item instanceof TreasuryArticleItem) {
                            TreasuryArticleItem treasuryArticleItem = (TreasuryArticleItem) item;
                            AliAnalytics.logParentingV3(getPageName(), "Click", treasuryArticleItem.logTrackInfo);
                        }
                    } else if (item.itemType == 6) {
                        if (item instanceof TreasuryRecipeItem) {
                            TreasuryRecipeItem treasuryRecipeItem = (TreasuryRecipeItem) item;
                            AliAnalytics.logParentingV3(getPageName(), "Click", treasuryRecipeItem.logTrackInfo);
                        }
                    } else if (item.itemType == 5) {
                        if (item instanceof TreasuryFoodItem) {
                            TreasuryFoodItem treasuryFoodItem = (TreasuryFoodItem) item;
                            AliAnalytics.logParentingV3(getPageName(), "Click", treasuryFoodItem.logTrackInfo);
                        }
                    } else if (item.itemType == 3) {
                        if (item instanceof TreasuryEventItem) {
                            TreasuryEventItem treasuryEventItem = (TreasuryEventItem) item;
                            AliAnalytics.logParentingV3(getPageName(), "Click", treasuryEventItem.logTrackInfo);
                        }
                    } else if (item.itemType == 1) {
                        if (item instanceof ResultItem) {
                            ResultItem resultItem = (ResultItem) item;
                            AliAnalytics.logParentingV3(getPageName(), "Click_More_" + getTypeLabel(resultItem.searchType), null);
                        }
                    } else if (item.itemType == 10) {
                        AliAnalytics.logParentingV3(getPageName(), "Click_Quiz", null);
                    } else if (item.itemType == 12) {
                        AliAnalytics.logParentingV3(getPageName(), "Click", ((CommunityPostItem) item).logTrackInfo);
                    }
                }
            }
        });
    }

    /**
     * Handler for the question button found in onViewCreated. It repeats what the type 10 row
     * does: it opens the add-question page with the keyword or null and logs Click_Quiz.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String keyword = !TextUtils.isEmpty(SearchResultFragment.this.keyword) ? SearchResultFragment.this.keyword.toString() : null;
            Intent intent = IdeaContainerActivity.buildIntentToAddQuestion(getContext(), keyword);
            startActivity(intent);
            AliAnalytics.logParentingV3(getPageName(), "Click_Quiz", null);
        }
    };

    // Maps a library type to the search type flag used by the single search page
    private int getTypeCode(int type) {
        // Each handled library type maps to a distinct power of two; for example 29 gives 64. Any
        // other value, including the types used only for ads, returns -1.
        switch (type) {
            case 0:
                return 1;
            case 2:
                return 4;
            case 5:
                return 16;
            case 8:
                return 32;
            case 29:
                return 64;
            case 30:
                return 128;
            case 31:
                return 256;
            case 32:
                return 512;
        }
        return -1;
    }

    /**
     * Suffix for the Click_More_ event. It handles the same library types as getTypeCode, and any
     * other type yields an empty string, so the event is logged as Click_More_ alone.
     */
    private String getTypeLabel(int type) {
        switch (type) {
            case 0:
                return "Article";
            case 2:
                return "Recipe";
            case 5:
                return "Album";
            case 8:
                return "Food";
            case 29:
                return "News";
            case 30:
                return "PtPoint";
            case 31:
                return "Idea";
            case 32:
                return "Post";
        }
        return "";
    }

    /**
     * Reads the arguments, builds the adapter around the shared items list and sends the first
     * search. With no arguments none of this runs, so the adapter stays null and no request is
     * sent.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            type = b.getInt(TYPE, -1);
            keywords = b.getCharSequence(KEYWORD, "");
            fromHd = b.getBoolean(FROM_HD, false);
            items = new ArrayList<>();
            // The anonymous adapter reports the same page name as the fragment, computed from type
            // each time it is asked.
            adapter = new SearchResultAdapter(listView) {
                @Override
                public String getPageName() {
                    return SearchCategoryFragment.getPageName(type);
                }
            };
            adapter.setOnTagItemClickListener(this);
            adapter.setItems(items);
            listView.setAdapter(adapter);
            // Runs after onViewCreated has set listView, so search() takes its request branch on
            // this first call.
            search(type, keywords);
        }
    }

    /**
     * Cancels a pending request with the manager that issued it, chosen by fromHd, so no reply is
     * handled for a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestId != 0) {
            if (fromHd) {
                BTEngine.singleton().getHdMgr().cancelRequest(requestId);
            } else {
                BTEngine.singleton().getTreasuryMgr().cancelRequest(requestId);
            }
        }
    }

    /**
     * Registers one receiver per endpoint. Each receiver acts only when the message's requestId is
     * nonzero and equals the pending id, and it sets requestId back to 0 before anything else so
     * onBTMore can send the next page.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/lib/items/group/search/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int mRequestId = msg.getData().getInt("requestId", 0);
                if (mRequestId != 0 && mRequestId == requestId) {
                    requestId = 0;
                    if (isMessageOK(msg)) {
                        // The grouped reply replaces the whole list through setGroupedItems, with
                        // its ad list placed ahead of the groups. A null body changes nothing, and
                        // the loading view stays as it was.
                        SearchGroupListRes res = (SearchGroupListRes) msg.obj;
                        if (res != null) {
                            setMatchWords(res.getMatchWords());
                            setGroupedItems(res.getAdList(), res.getList());

                        }
                    } else {
                        // On failure the error text is shown as a message, and the network error
                        // view appears only when the list has no rows to keep showing.
                        BTViewUtils.setViewGone(loadingView);
                        BTViewUtils.setViewGone(emptyView);
                        CommonUI.showError(getContext(), getErrorInfo(msg));
                        if (items == null || items.isEmpty()) {
                            BTViewUtils.setEmptyViewVisible(netErrorView, getContext(), true, true);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/lib/items/search/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int mRequestId = msg.getData().getInt("requestId", 0);
                if (mRequestId != 0 && mRequestId == requestId) {
                    requestId = 0;
                    if (isMessageOK(msg)) {
                        // A null body is passed on as null, which still removes the old load-more
                        // row and refreshes the views without adding anything.
                        LibSearchItemListRes res = (LibSearchItemListRes) msg.obj;
                        if (res != null) {
                            setMatchWords(res.getMatchWords());
                            List<SearchItem> list = res.getList();
                            appendSearchItems(list);
                        } else {
                            appendSearchItems(null);
                        }
                    } else {
                        // A positive offset means an earlier page ended with a load-more row, so
                        // that row is removed before the error view decision; a failed first page
                        // has offset 0 and nothing to remove.
                        if (loadMoreOffset > 0) {
                            removeLoadingItem();
                        }
                        BTViewUtils.setViewGone(loadingView);
                        BTViewUtils.setViewGone(emptyView);
                        if (items == null || items.isEmpty()) {
                            BTViewUtils.setEmptyViewVisible(netErrorView, getContext(), true, true);
                        }
                    }
                }
            }

        });
        registerMessageReceiver("/hd/theme/album/list/search", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // This receiver also reads the reply's refresh flag. When it is false, a failure
                // also removes the load-more row, since the list already holds an earlier page.
                Bundle bundle = msg.getData();
                int mRequestId = 0;
                boolean refresh = false;
                if (bundle != null) {
                    mRequestId = bundle.getInt("requestId", 0);
                    refresh = bundle.getBoolean("refresh", false);
                }
                if (requestId == 0 || requestId != mRequestId) {
                    return;
                }
                requestId = 0;
                if (isMessageOK(msg)) {
                    HDThemeAlbumSearchRes res = (HDThemeAlbumSearchRes) msg.obj;
                    if (res != null) {
                        setMatchWords(res.getMatchWords());
                        // Null cursor fields become -1, which appendThemeAlbums treats as no
                        // cursor. For example, a full page of 20 albums whose three cursor fields
                        // are all null gets no load-more row.
                        listId = res.getListId() == null ? -1L : res.getListId();
                        startIndex = res.getStartIndex() == null ? -1 : res.getStartIndex();
                        startId = res.getStartId() == null ? -1 : res.getStartId();
                        appendThemeAlbums(res.getThemeAlbums());
                    } else {
                        appendThemeAlbums(null);
                    }

                } else {
                    if (!refresh) {
                        removeLoadingItem();
                    }
                    BTViewUtils.setViewGone(loadingView);
                    BTViewUtils.setViewGone(emptyView);
                    if (items == null || items.isEmpty()) {
                        BTViewUtils.setEmptyViewVisible(netErrorView, getContext(), true, true);
                    }
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return SearchCategoryFragment.getPageName(type);
    }

    /**
     * Logs a View event for each row in the visible range, using each item's tracking info, and
     * logs once per tag for tag rows. It returns without logging until the items list, the adapter
     * and the layout manager all exist.
     */
    public void onVisible() {
        if (items != null && adapter != null && layoutManager != null) {
            // Both calls return -1 when nothing is laid out, and the range check below skips that
            // position.
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                if (i >= 0 && i < items.size()) {
                    BaseItem item = items.get(i);
                    if (item.itemType == 9) {
                        if (item instanceof TreasuryQuestionAnswerItem) {
                            TreasuryQuestionAnswerItem qaItem = (TreasuryQuestionAnswerItem) item;
                            AliAnalytics.logParentingV3(getPageName(), "View", qaItem.logTrackInfo);
                        }
                    } else if (item.itemType == 4) {
                        if (item instanceof TreasuryAdBannerItem) {
                            TreasuryAdBannerItem adBanneritem = (TreasuryAdBannerItem) item;
                            AliAnalytics.logParentingV3(getPageName(), "View", adBanneritem.logTrackInfo);
                        }
                    } else if (item.itemType == 7) {
                        if (item instanceof TreasuryAlbumItem) {
                            TreasuryAlbumItem treasuryAlbumItem = (TreasuryAlbumItem) item;
                            AliAnalytics.logParentingV3(getPageName(), "View", treasuryAlbumItem.logTrackInfo);
                        }
                    } else if (item.itemType == 8) {
                        if (item instanceof TreasuryArticleItem) {
                            TreasuryArticleItem treasuryArticleItem = (TreasuryArticleItem) item;
                            AliAnalytics.logParentingV3(getPageName(), "View", treasuryArticleItem.logTrackInfo);
                        }
                    } else if (item.itemType == 6) {
                        if (item instanceof TreasuryRecipeItem) {
                            TreasuryRecipeItem treasuryRecipeItem = (TreasuryRecipeItem) item;
                            AliAnalytics.logParentingV3(getPageName(), "View", treasuryRecipeItem.logTrackInfo);
                        }
                    } else if (item.itemType == 5) {
                        if (item instanceof TreasuryFoodItem) {
                            TreasuryFoodItem treasuryFoodItem = (TreasuryFoodItem) item;
                            AliAnalytics.logParentingV3(getPageName(), "View", treasuryFoodItem.logTrackInfo);
                        }
                    } else if (item.itemType == 3) {
                        if (item instanceof TreasuryEventItem) {
                            TreasuryEventItem treasuryEventItem = (TreasuryEventItem) item;
                            AliAnalytics.logParentingV3(getPageName(), "View", treasuryEventItem.logTrackInfo);
                        }
                    } else if (item.itemType == 12) {
                        if (item instanceof CommunityPostItem) {
                            CommunityPostItem communityPostItem = (CommunityPostItem) item;
                            AliAnalytics.logParentingV3(getPageName(), "View", communityPostItem.logTrackInfo);
                        }
                    } else if (item.itemType == 13) {
                        if (item instanceof CommunityPostTagsItem) {
                            CommunityPostTagsItem tagsItem = (CommunityPostTagsItem) item;
                            // A tag row holds several tags, so each non-null tag is logged with
                            // its own tracking info.
                            List<PostTagFeedItem> tagItems = tagsItem.mTagItems;
                            if (tagItems != null) {
                                for (int i1 = 0; i1 < tagItems.size(); i1++) {
                                    PostTagFeedItem tagItem = tagItems.get(i1);
                                    if (tagItem != null) {
                                        AliAnalytics.logParentingV3(getPageName(), "View", tagItem.getLogTrackInfo());
                                    }
                                }
                            }
                        }
                    }
                }
                //只统计可视范围
                if (firstVisibleItem == lastVisibleItem) {
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds matcherStr from scratch for each reply and always passes it to the adapter, even
     * when empty, so highlighting from an earlier keyword does not carry over.
     */
    private void setMatchWords(List<String> list) {
        if (!TextUtils.isEmpty(matcherStr)) {
            matcherStr = "";
        }
        // Joins the quoted words with "|" between them and none at the end, so each word matches
        // literally: ["milk", "egg"] gives "\Qmilk\E|\Qegg\E". A null or empty list leaves an
        // empty string.
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (i == list.size() - 1) {
                    // String.valueOf turns a null word into the text "null", which is then quoted
                    // and matched literally like any other word.
                    matcherStr += Pattern.quote(String.valueOf(list.get(i)));
                } else {
                    matcherStr = matcherStr + Pattern.quote(String.valueOf(list.get(i))) + "|";
                }
            }
        }
        if (adapter != null) {
            adapter.setMatcherStr(matcherStr);
        }
    }


    /**
     * Adds one page of theme albums as type 7 album rows. It first removes the previous load-more
     * row, then appends a new one if another page may follow.
     */
    private void appendThemeAlbums(List<HDThemeAlbum> themeAlbums) {
        boolean hasMore = false;
        // Removes the first type 11 row found and stops. Each page appends at most one, always at
        // the end of the list.
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == 11) {
                    items.remove(i);
                    break;
                }
            }
        }
        if (themeAlbums != null) {
            List<BaseItem> newItems = new ArrayList<>();
            if (!themeAlbums.isEmpty()) {
                for (int i = 0; i < themeAlbums.size(); i++) {
                    HDThemeAlbum album = themeAlbums.get(i);
                    if (album != null) {
                        TreasuryAlbumItem albumItem = new TreasuryAlbumItem(album, 7);
                        // New rows go into newItems, so items stays unchanged during this loop.
                        // Only the first album of a page that arrives into an empty list is marked
                        // first. No album is marked last, since the list can keep growing.
                        if (items == null || items.isEmpty()) {
                            if (i == 0) {
                                setItemEdges(albumItem, true, false);
                            } else {
                                setItemEdges(albumItem, false, false);
                            }
                        } else {
                            setItemEdges(albumItem, false, false);
                        }
                        newItems.add(albumItem);
                    }
                }
            }
            if (items != null) {
                items.addAll(newItems);
            }
            // A page counts as full at 20 or more albums, but only when at least one cursor value
            // is present. For example, 20 albums with a listId and the other two at -1 add the
            // load-more row, while 19 albums never do.
            if (themeAlbums.size() >= 20 && (listId != -1 || startId != -1 || startIndex != -1)) {
                hasMore = true;
            }
            if (hasMore) {
                BaseItem loadMoreItem = new BaseItem(11);
                // Type 11 is the marker that removeLoadingItem and both append methods look for
                // when removing this row.
                items.add(loadMoreItem);
            }
        }
        // The whole list is redrawn, since rows may have been both removed and added in one call.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            BTViewUtils.setViewGone(loadingView);
        }
        updateViewState();
    }

    /**
     * Searches from the end, where the load-more row sits, and removes only the last type 11 row.
     * It notifies just that position, so the list animates the single removal instead of
     * redrawing.
     */
    private void removeLoadingItem() {
        int removePos = -1;
        if (items != null && !items.isEmpty()) {
            for (int i = items.size() - 1; i >= 0; i--) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == 11) {
                    items.remove(i);
                    removePos = i;
                    break;
                }
            }
        }
        if (adapter != null && removePos >= 0) {
            adapter.notifyItemRemoved(removePos);
        }

    }

    /**
     * Runs the same paging steps as appendThemeAlbums for single-type results. Each SearchItem
     * goes through getUIItem, and entries that cannot be converted are left out of the page.
     */
    private void appendSearchItems(List<SearchItem> themeAlbums) {
        boolean hasMore = false;
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == 11) {
                    items.remove(i);
                    break;
                }
            }
        }
        if (themeAlbums != null) {
            List<BaseItem> newItems = new ArrayList<>();
            if (!themeAlbums.isEmpty()) {
                for (int i = 0; i < themeAlbums.size(); i++) {
                    if (themeAlbums.get(i) != null) {
                        BaseItem item = getUIItem(themeAlbums.get(i));
                        if (items == null || items.isEmpty()) {
                            if (i == 0) {
                                setItemEdges(item, true, false);
                            } else {
                                setItemEdges(item, false, false);
                            }
                        } else {
                            setItemEdges(item, false, false);
                        }
                        if (item != null) {
                            newItems.add(item);
                        }
                    }
                }
            }
            if (items != null) {
                items.addAll(newItems);
            }
            // A page is full at 20 or more entries, counted before conversion. The offset becomes
            // the row count before the load-more row is added, so a first page of 20 rows sends
            // offset 20 next. A short page keeps the old offset and adds no load-more row.
            if (themeAlbums.size() >= 20) {
                loadMoreOffset = items.size();
                hasMore = true;
            }
            if (hasMore) {
                BaseItem loadMoreItem = new BaseItem(11);
                items.add(loadMoreItem);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            BTViewUtils.setViewGone(loadingView);
        }
        updateViewState();
    }

    /**
     * Rebuilds the whole list for the grouped search. Ad rows come first. Each group with a
     * handled library type then adds a divider (type 2) unless the list is still empty, a title
     * row, its converted items, and a 'more' row when the group asks for one. The type 10 row goes
     * last. A null group list clears the list and leads to the empty state.
     */
    private void setGroupedItems(List<SearchItem> adItems, List<SearchGroup> originItems) {
        List<BaseItem> groupedItems = new ArrayList<>();
        if (originItems != null) {
            // Ad entries are added only when the group list itself is non-null.
            addTypedItems(adItems, groupedItems);
            for (int i = 0; i < originItems.size(); i++) {
                SearchGroup group = originItems.get(i);
                // Groups with a null library type or a null list are skipped entirely, as are
                // library types that none of the branches below handles.
                if (group != null && group.getLibType() != null) {
                    List<SearchItem> subList = group.getList();
                    if (subList != null) {
                        BaseItem label;
                        BaseItem item;
                        String baseTitle = group.getTitle();
                        int libType = group.getLibType();
                        // Library types 0, 29 and 30 share the article rows, and they fall back to
                        // the article title string when the server sends no title.
                        if (libType == 0 || libType == 29 || libType == 30) {
                            if (TextUtils.isEmpty(baseTitle)) {
                                baseTitle = getResources().getString(R.string.str_treasury_search_article);
                            }
                            if (!groupedItems.isEmpty()) {
                                groupedItems.add(new BaseItem(2));
                            }
                            label = new Common.TitleItem(0, baseTitle);
                            groupedItems.add(label);
                            int len = subList.size();
                            for (int k = 0; k < len; k++) {
                                SearchItem searchItem = subList.get(k);
                                if (searchItem != null) {
                                    item = getUIItem(searchItem);
                                    if (item != null) {
                                        // Edges are set within the group: a group of three marks
                                        // k=0 first and k=2 last. Because k also counts skipped
                                        // entries, a null last entry leaves no row in the group
                                        // marked last.
                                        setItemEdges(item, k == 0, k == len - 1);
                                        groupedItems.add(item);
                                    }
                                }
                            }
                            if (group.isNeedMore()) {
                                // The 'more' row keeps the group's library type so a click can
                                // open that type's single search page.
                                groupedItems.add(new ResultItem(1, libType));
                            }
                        } else if (libType == 2) {
                            if (TextUtils.isEmpty(baseTitle)) {
                                baseTitle = getResources().getString(R.string.str_treasury_recipe);
                            }
                            if (!groupedItems.isEmpty()) {
                                groupedItems.add(new BaseItem(2));
                            }
                            label = new Common.TitleItem(0, baseTitle);
                            groupedItems.add(label);
                            int len = subList.size();
                            for (int k = 0; k < len; k++) {
                                SearchItem searchItem = subList.get(k);
                                if (searchItem != null) {
                                    item = getUIItem(searchItem);
                                    if (item != null) {
                                        setItemEdges(item, k == 0, k == len - 1);
                                        groupedItems.add(item);
                                    }
                                }
                            }
                            if (group.isNeedMore()) {
                                groupedItems.add(new ResultItem(1, libType));
                            }
                        } else if (libType == 5) {
                            // Album rows get no edge flags here, and setItemEdges leaves type 7
                            // unchanged anyway.
                            if (TextUtils.isEmpty(baseTitle)) {
                                baseTitle = getResources().getString(R.string.str_treasury_story);
                            }
                            if (!groupedItems.isEmpty()) {
                                groupedItems.add(new BaseItem(2));
                            }
                            label = new Common.TitleItem(0, baseTitle);
                            groupedItems.add(label);
                            int len = subList.size();
                            for (int k = 0; k < len; k++) {
                                SearchItem searchItem = subList.get(k);
                                if (searchItem != null) {
                                    item = getUIItem(searchItem);
                                    if (item != null) {
                                        groupedItems.add(item);
                                    }
                                }
                            }
                            if (group.isNeedMore()) {
                                groupedItems.add(new ResultItem(1, libType));
                            }
                        } else if (libType == 8) {
                            if (TextUtils.isEmpty(baseTitle)) {
                                baseTitle = getResources().getString(R.string.str_treausry_eat);
                            }
                            if (!groupedItems.isEmpty()) {
                                groupedItems.add(new BaseItem(2));
                            }
                            label = new Common.TitleItem(0, baseTitle);
                            groupedItems.add(label);
                            int len = subList.size();
                            for (int k = 0; k < len; k++) {
                                SearchItem searchItem = subList.get(k);
                                if (searchItem != null) {
                                    item = getUIItem(searchItem);
                                    if (item != null) {
                                        setItemEdges(item, k == 0, k == len - 1);
                                        groupedItems.add(item);
                                    }
                                }
                            }
                            if (group.isNeedMore()) {
                                groupedItems.add(new ResultItem(1, libType));
                            }
                        } else if (libType == 31) {
                            if (TextUtils.isEmpty(baseTitle)) {
                                baseTitle = getResources().getString(R.string.str_treasury_idea);
                            }
                            if (!groupedItems.isEmpty()) {
                                groupedItems.add(new BaseItem(2));
                            }
                            label = new Common.TitleItem(0, baseTitle);
                            groupedItems.add(label);
                            int len = subList.size();
                            for (int k = 0; k < len; k++) {
                                SearchItem searchItem = subList.get(k);
                                if (searchItem != null) {
                                    item = getUIItem(searchItem);
                                    // setItemEdges returns early for null, so a failed conversion
                                    // reaching it before the null check adds nothing.
                                    setItemEdges(item, k == 0, k == len - 1);
                                    if (item != null) {
                                        groupedItems.add(item);
                                    }
                                }
                            }
                            if (group.isNeedMore()) {
                                groupedItems.add(new ResultItem(1, libType));
                            }
                        } else if (libType == 32) {
                            if (TextUtils.isEmpty(baseTitle)) {
                                baseTitle = getResources().getString(R.string.str_treasury_community_post);
                            }
                            if (!groupedItems.isEmpty()) {
                                groupedItems.add(new BaseItem(2));
                            }
                            label = new Common.TitleItem(0, baseTitle);
                            groupedItems.add(label);
                            int len = subList.size();
                            for (int k = 0; k < len; k++) {
                                SearchItem searchItem = subList.get(k);
                                if (searchItem != null) {
                                    item = getUIItem(searchItem);
                                    setItemEdges(item, k == 0, k == len - 1);
                                    if (item != null) {
                                        groupedItems.add(item);
                                    }
                                }
                            }
                            if (group.isNeedMore()) {
                                groupedItems.add(new ResultItem(1, libType));
                            }
                        }
                    }
                }
            }
            // The trailing type 10 row is added only when at least one row exists, so an empty
            // result shows the empty state instead of a lone row.
            if (!groupedItems.isEmpty()) {
                groupedItems.add(new BaseItem(10));
            }
        }
        // Cleared and refilled in place because the adapter holds this same list object.
        items.clear();
        items.addAll(groupedItems);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            loadingView.setVisibility(View.GONE);
        }
        updateViewState();
    }

    /**
     * With rows present it hides all three overlays. With none, grouped mode (type 0) shows the
     * plain empty view, while any other type hides it and shows the error view, set up with the
     * search-empty image, in its place.
     */
    private void updateViewState() {
        if (items != null && items.size() > 0) {
            BTViewUtils.setViewGone(emptyView);
            BTViewUtils.setViewGone(loadingView);
            BTViewUtils.setViewGone(netErrorView);
        } else {
            BTViewUtils.setViewVisible(emptyView);
            BTViewUtils.setViewGone(loadingView);
            BTViewUtils.setViewGone(netErrorView);
            if (type != 0) {
                BTViewUtils.setViewGone(emptyView);
                BTViewUtils.setEmptyViewVisibleV2(netErrorView, getContext(), true, false,
                        "", R.drawable.ic_search_empty_top_img);
            }
        }
    }

    /**
     * Sets the first and last flags on the item classes that have them, chosen by itemType. Any
     * other type, including albums (7), ad banners (4) and events (3), is left unchanged, and null
     * is ignored.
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
            TreasuryQuestionAnswerItem qaItem = (TreasuryQuestionAnswerItem) item;
            qaItem.first = first;
            qaItem.last = last;
        } else if (item.itemType == 12) {
            CommunityPostItem communityPostItem = (CommunityPostItem) item;
            communityPostItem.first = first;
            communityPostItem.last = last;
        } else if (item.itemType == 13) {
            CommunityPostTagsItem tagsItem = (CommunityPostTagsItem) item;
            tagsItem.first = first;
            tagsItem.last = last;
        }
    }

    /**
     * Turns ad entries into rows in the server's order. Only type 200 (event) and type 100
     * (banner) are kept; entries that are null, have a null or other type, or fail to convert are
     * skipped.
     */
    private void addTypedItems(List<SearchItem> list, List<BaseItem> groupedItems) {
        if (list == null) {
            return;
        }
        for (SearchItem item : list) {
            if (item == null || item.getType() == null) {
                continue;
            }
            if (item.getType() == 200) {
                BaseItem uiItem = getUIItem(item);
                if (uiItem == null) {
                    continue;
                }
                groupedItems.add(uiItem);
            } else if (item.getType() == 100) {
                BaseItem uiItem = getUIItem(item);
                if (uiItem == null) {
                    continue;
                }
                groupedItems.add(uiItem);
            }
        }
    }

    /**
     * Starts a new search and may be called again on the same fragment. It clears the match words,
     * the list and any pending request before sending the new one. The cleared list is not
     * notified here; it redraws when the reply's handler notifies the adapter.
     */
    public void search(int type, CharSequence keyword) {
        matcherStr = "";
        this.keyword = keyword;
        BTViewUtils.setViewVisible(loadingView);
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<>();
        }
        this.type = type;
        this.keywords = keyword;
        // The old request is cancelled with the manager chosen by fromHd, and its id is dropped so
        // a late reply for it fails the id check.
        if (requestId != 0) {
            if (fromHd) {
                BTEngine.singleton().getHdMgr().cancelRequest(requestId);
            } else {
                BTEngine.singleton().getTreasuryMgr().cancelRequest(requestId);
            }
            requestId = 0;
        }
        if (listView != null) {
            // The hardware search takes precedence over type. It starts from zero cursor values
            // with the refresh argument set to true. The grouped branch below has no paging, so it
            // sets no load-more listener.
            if (fromHd) {
                listView.setLoadMoreListener(this);
                requestId = BTEngine.singleton().getHdMgr().requestHdSearchResult(keyword, 0, 0, 0, true);
                listView.setBackgroundColor(getResources().getColor(R.color.background));
            } else if (type == 0) {
                requestId = BTEngine.singleton().getTreasuryMgr().requestSearchGroupResult(keyword);
                listView.setBackgroundColor(getResources().getColor(R.color.BG2));
            } else {
                listView.setLoadMoreListener(this);
                loadMoreOffset = 0;
                requestId = BTEngine.singleton().getTreasuryMgr().requestSearchItemResult(keyword, type, loadMoreOffset);
                listView.setBackgroundColor(getResources().getColor(R.color.background));
            }
        }
    }


    /**
     * Asks for the next page only when no request is pending, so repeated load-more triggers while
     * a page is still loading send nothing. The hardware branch sends back the cursor saved from
     * the last reply with refresh set to false. Otherwise the single-type request resumes at
     * loadMoreOffset, provided type is not -1.
     */
    @Override
    public void onBTMore() {
        if (fromHd && requestId == 0) {
            requestId = BTEngine.singleton().getHdMgr().requestHdSearchResult(keywords, startId, startIndex, listId, false);
        } else if (requestId == 0 && type != -1) {
            requestId = BTEngine.singleton().getTreasuryMgr().requestSearchItemResult(keywords, type, loadMoreOffset);
        }
    }

    @Override
    public void onUpMore() {

    }

    /**
     * Turns a SearchItem's JSON data into the row class for its type, using a fresh Gson each
     * call. It returns null for a null item, a null type, empty data, a parse failure or an
     * unhandled type. Parse exceptions are caught, so one bad entry drops only its own row.
     */
    protected BaseItem getUIItem(SearchItem item) {
        if (item == null || item.getType() == null || TextUtils.isEmpty(item.getData())) {
            return null;
        }
        Gson gson = GsonUtil.createGson();
        BaseItem retItem = null;
        String data = item.getData();
        // Type mapping: 0, 29 and 30 become article rows (8), 2 recipe (6), 5 album (7), 8 food
        // (5), 200 event (3), 100 ad banner (4), 31 question-answer (9), 32 community post (12)
        // and 33 tag list (13).
        if (item.getType() == 0 || item.getType() == 29 || item.getType() == 30) {
            LibArticle article = null;
            try {
                article = gson.fromJson(data, LibArticle.class);
            } catch (Exception e) {
            }
            if (article != null) {
                TreasuryArticleItem treasuryArticleItem = new TreasuryArticleItem(article, 8);
                retItem = treasuryArticleItem;
            }
        } else if (item.getType() == 2) {
            LibRecipe libRecipe = null;
            try {
                libRecipe = gson.fromJson(data, LibRecipe.class);
            } catch (Exception e) {
            }
            if (libRecipe != null) {
                TreasuryRecipeItem recipeItem = new TreasuryRecipeItem(libRecipe, 6);
                retItem = recipeItem;
            }
        } else if (item.getType() == 5) {
            LibAlbum album = null;
            try {
                album = gson.fromJson(data, LibAlbum.class);
            } catch (Exception e) {
            }
            if (album != null) {
                TreasuryAlbumItem treasuryAlbumItem = new TreasuryAlbumItem(album, 7);
                retItem = treasuryAlbumItem;
            }
        } else if (item.getType() == 8) {
            LibFood libFood = null;
            try {
                libFood = gson.fromJson(data, LibFood.class);
            } catch (Exception e) {
            }
            if (libFood != null) {
                TreasuryFoodItem treasuryFoodItem = new TreasuryFoodItem(5, libFood);
                retItem = treasuryFoodItem;
            }
        } else if (item.getType() == 200) {
            MultitypeHotkeyCommonAd treasuryEvent = null;
            try {
                treasuryEvent = gson.fromJson(data, MultitypeHotkeyCommonAd.class);
            } catch (Exception e) {
            }
            if (treasuryEvent != null) {
                TreasuryEventItem treasuryEventItem = new TreasuryEventItem(treasuryEvent, 3);
                retItem = treasuryEventItem;
            }
        } else if (item.getType() == 100) {
            AdSearchBanner banner = null;
            try {
                banner = gson.fromJson(data, AdSearchBanner.class);
            } catch (Exception e) {
            }
            if (banner != null) {
                TreasuryAdBannerItem adBannerItem = new TreasuryAdBannerItem(banner, 4);
                retItem = adBannerItem;
            }
        } else if (item.getType() == 31) {
            LibIdeaSearchItem qaItem = null;
            try {
                qaItem = gson.fromJson(data, LibIdeaSearchItem.class);
            } catch (Exception e) {
            }
            if (qaItem != null) {
                TreasuryQuestionAnswerItem qaAddQueItem = new TreasuryQuestionAnswerItem(qaItem, 9);
                retItem = qaAddQueItem;
            }
        } else if (item.getType() == 32) {
            Post communityPostItem = null;
            try {
                communityPostItem = gson.fromJson(data, Post.class);
            } catch (Exception e) {
            }
            if (communityPostItem != null) {
                CommunityPostItem postItem = new CommunityPostItem(12, communityPostItem, getActivity());
                // When the post's media banner has item type 7 or 8, the post is built again with
                // the constructor that takes false as an extra argument; any other banner, or
                // none, keeps the first build.
                CommunityMediaBannerItem bannerItem = postItem.mMediaBanner != null ? postItem.mMediaBanner : null;
                if (bannerItem != null) {
                    if (bannerItem.itemType == 7) {
                        postItem = new CommunityPostItem(12, communityPostItem, false, getActivity());
                    } else if (bannerItem.itemType == 8) {
                        postItem = new CommunityPostItem(12, communityPostItem, false, getActivity());
                    }
                }
                // Post rows return directly instead of going through retItem.
                return postItem;
            }
        } else if (item.getType() == 33) {
            PostTagFeedItemList postTagItemList = null;
            try {
                postTagItemList = gson.fromJson(data, PostTagFeedItemList.class);
            } catch (Exception e) {
            }
            if (postTagItemList != null) {
                // A tag list becomes one row holding all its tags; clicks on single tags arrive
                // through onTagClick.
                return new CommunityPostTagsItem(postTagItemList.getList(), 13);
            }
        }
        return retItem;
    }

    /**
     * A group's 'more' row. itemType comes from the first constructor argument, which every call
     * in this class sets to 1, and searchType keeps the group's library type for the click handler
     * and its log label.
     */
    public class ResultItem extends BaseItem {
        int searchType = -1;

        ResultItem(int type, int searchType) {
            super(type);
            this.searchType = searchType;
        }

        public int getSearchType() {
            return searchType;
        }
    }

    /**
     * Called by the adapter with the row position and the tag's index inside that row. Both are
     * bounds-checked before the tag's url is parsed and loaded and a Click event with its tracking
     * info is logged.
     */
    @Override
    public void onTagClick(View v, int position, int flowLayoutPos) {
        if (items != null && position >= 0 && position < items.size()) {
            BaseItem e = items.get(position);
            if (e instanceof CommunityPostTagsItem) {
                List<PostTagFeedItem> mTagItems = ((CommunityPostTagsItem) e).mTagItems;
                if (mTagItems != null && flowLayoutPos >= 0 && flowLayoutPos < mTagItems.size()) {
                    PostTagFeedItem tagItem = mTagItems.get(flowLayoutPos);
                    if (tagItem != null) {
                        BTUrl url = BTUrl.parser(tagItem.getUrl());
                        loadBTUrl(url, null, 0, null);
                        AliAnalytics.logParentingV3(getPageName(), "Click", tagItem.getLogTrackInfo());
                    }
                }
            }
        }
    }
}
