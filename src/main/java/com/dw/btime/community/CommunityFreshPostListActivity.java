/*
 * Shows one community category's post list, built from server item-data records and shown in a
 * ListView. onCreate requests the first page. The receiver registered for the fresh-post request
 * treats a reply as a load-more when its request id equals mMoreRequestId, and then appends
 * through appendItemDataList. Any other reply rebuilds the list through refreshItemDataList, which
 * reuses matching existing items. Both paths fill the shared mItems list that FreshPostAdapter
 * draws, choosing a layout per item type. Comment, reply, like, follow, collect and delete events
 * change those items in place and then notify the adapter; mItemDataList keeps the raw records.
 */
package com.dw.btime.community;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dw.btime.dto.ad.AdFlow;
import com.dw.btime.dto.commons.cell.MItemData;
import com.bravero.webser.community.api.FreshPosts;
import com.bravero.webser.community.api.ItemDataListRes;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.RecommendUsers;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.view.CommunityAdHorizontalView;
import com.dw.btime.community.view.CommunityAdItemCustomImgView;
import com.dw.btime.community.view.CommunityAdVerticalView;
import com.dw.btime.community.view.CommunityFreshPostItem;
import com.dw.btime.community.view.CommunityFreshPostView;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.community.view.CommunityRecUserItem;
import com.dw.btime.community.view.CommunityRecommendHorizontalView;
import com.dw.btime.community.view.CommunityUserItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTMessageLooper;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.RefreshableView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen for one category's posts. It also receives clicks from fresh-post blocks and
 * recommended-user avatars, and its adapter registers it on the views it binds.
 */
public class CommunityFreshPostListActivity extends CommunityDetailBaseActivity implements
        CommunityFreshPostView.OnFreshPostClickListener, CommunityRecommendHorizontalView.OnRecommAvatarClickListener{
    /**
     * Created on the first append or refresh, then only notified. Click handling and the update
     * methods skip their adapter work while it is still null.
     */
    private FreshPostAdapter adapter;
    /**
     * Category sent with every page request and passed on when another copy of this screen is
     * opened from a fresh-post block.
     */
    private long categoryId;
    /**
     * List id from the last successful reply (0 when the reply has none). It is sent with
     * load-more requests; a refresh always sends 0.
     */
    private long listId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives category 0, which is then used unchanged in every request.
        categoryId = getIntent().getLongExtra("community_category_id", 0L);
        setContentView(R.layout.community_fresh_post_list);
        mParent = findViewById(R.id.root);
        mPopupBg = (ImageView) findViewById(R.id.bg_popup);
        mEmpty = findViewById(R.id.empty);
        // Makes the empty view take every touch, so the list under it does not react while it is
        // shown.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        // Pauses image loading while the list scrolls.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(CommunityFreshPostListActivity.this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                // Clicks that arrive before the first reply has built an adapter are ignored.
                if(adapter == null){
                    return;
                }
                // Taps on positions outside mItems, for example an added header or footer row, are
                // dropped before the cast below.
                if (position < 0 || position >= adapter.getCount()) {
                    return;
                }

                BaseItem item = (BaseItem) adapter.getItem(position);
                // item types: 1 post, 3/4/5 ad with link, 6 video ad
                if(item != null && item.itemType == 1){
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    toPostDetail(postItem.pid);
                }else if(item != null && (item.itemType == 3 || item.itemType == 4 || item.itemType == 5)){
                    CommunityPromItem promItem = (CommunityPromItem) item;
                    if(!TextUtils.isEmpty(promItem.url)){
                        BTUrl btUrl = BTUrl.parser(promItem.url);
                        if(btUrl != null){
                            loadBTUrl(btUrl, null, 1, getPageName());
                        }else{
                            Intent intent = new Intent(CommunityFreshPostListActivity.this, Help.class);
                            intent.putExtra("webview_url", promItem.url);
                            intent.putExtra("webview_title_type", 1);
                            startActivity(intent);
                        }
                    }
                }else if(item != null && item.itemType == 6 && item instanceof CommunityPromItem){
                    CommunityPromItem promItem = (CommunityPromItem) item;
                    FileDataUtils.playVideo(CommunityFreshPostListActivity.this, promItem.videoItem);
                }
            }
        });
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_community_fresh_topic_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishActivity();
            }
        });
        // Double-tapping the title scrolls the list back to its top.
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        initShareBar();
        // Enters the initial loading state. The first request then asks for the category with
        // start id 0 and list id 0, the same arguments a pull-to-refresh uses.
        setState(1, false, true, true);
        BTEngine.singleton().getCommunityMgr().requestFreshPostGet(categoryId, 0L, 0L);
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Adds one more page to the end of mItems. dataList may be null, as on a failed load-more;
     * then only the old footer is removed and, because hasMore is false, no new one is added.
     * Unlike refreshItemDataList, it never reuses items and never changes the empty view.
     */
    private void appendItemDataList(List<MItemData> dataList, boolean hasMore){
        // If no page has been built yet, starts a new list. Otherwise it drops the current "more"
        // footer (type 0) before the new items go in.
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else {
            if (mItems.size() > 0) {
                // Scans from the end, because the footer is added last. It removes only the first
                // type-0 item found.
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 0) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        // The ad blacklist map is read once for the whole page and checked for every ad record.
        HashMap<Long, Long> map = BTEngine.singleton().getConfig().getAdBannerBlackMap();
        if(dataList != null){
            Gson gson = GsonUtil.createGson();
            Post post = null;
            CommunityPostItem postItem = null;
            FreshPosts freshPosts = null;
            CommunityFreshPostItem freshPostItem = null;
            RecommendUsers recommUsers = null;
            CommunityRecUserItem recUserItem = null;
            AdFlow adFlow = null;
            CommunityPromItem promItem = null;
            for (int i = 0; i < dataList.size(); i++) {
                MItemData itemData = dataList.get(i);
                // Records with no type are skipped. Server types 1, 4, 3 and 5 become list item
                // types 1, 8, 7 and 3–6; any other type adds nothing.
                if (itemData != null && itemData.getType() != null) {
                    int type = itemData.getType();
                    if(type == 1){
                        if(!TextUtils.isEmpty(itemData.getData())){
                            // Reset before each parse, so a record whose JSON fails to parse
                            // leaves null and is skipped, instead of adding the previous record
                            // again.
                            post = null;
                            try {
                                post = gson.fromJson(itemData.getData(), Post.class);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if(post != null){
                                postItem = new CommunityPostItem(1, post, CommunityFreshPostListActivity.this);
                                mItems.add(postItem);
                                // Every content item is followed by a divider item (type 2). The
                                // delete and ad-removal code relies on that pairing.
                                mItems.add(new BaseItem(2));
                            }
                        }
                    }else if(type == 4) {
                        if(!TextUtils.isEmpty(itemData.getData())){
                            freshPosts = null;
                            try {
                                freshPosts = gson.fromJson(itemData.getData(), FreshPosts.class);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if(freshPosts!= null){
                                freshPostItem = new CommunityFreshPostItem(8, freshPosts, CommunityFreshPostListActivity.this);
                                mItems.add(freshPostItem);
                                mItems.add(new BaseItem(2));
                            }
                        }
                    }else if(type == 3){
                        if(!TextUtils.isEmpty(itemData.getData())){
                            recommUsers = null;
                            try {
                                recommUsers = gson.fromJson(itemData.getData(), RecommendUsers.class);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if(recommUsers != null){
                                recUserItem = new CommunityRecUserItem(7, recommUsers);
                                mItems.add(recUserItem);
                                mItems.add(new BaseItem(2));
                            }
                        }
                    }else if(type == 5){
                        if (!TextUtils.isEmpty(itemData.getData())) {
                            adFlow = null;
                            try {
                                adFlow = gson.fromJson(itemData.getData(), AdFlow.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (adFlow != null) {
                                long aid = 0;
                                if (adFlow.getPid() != null) {
                                    aid = adFlow.getPid();
                                }
                                // Ads in the blacklist (for example ones closed with their close
                                // button) are not added.
                                if (!BTEngine.singleton().getConfig().isInAdBlackList(map, adFlow)) {
                                    // A missing ad type stays -1 and matches none of the branches.
                                    // The ad is then dropped, like any type outside 1300–1303.
                                    int adType = -1;
                                    promItem = null;
                                    if (adFlow.getType() != null) {
                                        adType = adFlow.getType();
                                    }
                                    // ad types 1300..1303 map to item types 3..6
                                    if (adType == 1300) {
                                        promItem = new CommunityPromItem(3, adFlow);
                                    } else if (adType == 1301) {
                                        promItem = new CommunityPromItem(4, adFlow);
                                    } else if (adType == 1302) {
                                        promItem = new CommunityPromItem(5, adFlow);
                                    } else if (adType == 1303) {
                                        promItem = new CommunityPromItem(6, adFlow);
                                    }
                                    if (promItem != null) {
                                        mItems.add(promItem);
                                        mItems.add(new BaseItem(2));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The footer goes back only when the caller says more pages exist. onBTMore then asks for
        // the next page starting from mStartId.
        if(hasMore){
            mItems.add(new BaseItem(0));
        }
        stopFileLoad();
        // The first build attaches a new adapter; later builds only tell the existing one that the
        // data changed.
        if(adapter == null){
            adapter = new FreshPostAdapter();
            mListView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds mItems from scratch out of a full record list, reusing old items that match by id
     * and type so their state carries over. Each reused item is removed from the old list so it
     * cannot match twice. The new list then replaces mItems, and the empty view is shown or hidden
     * to match.
     */
    private void refreshItemDataList(List<MItemData> dataList){
        List<BaseItem> items = new ArrayList<BaseItem>();
        HashMap<Long, Long> map = BTEngine.singleton().getConfig().getAdBannerBlackMap();
        if(dataList != null) {
            // A non-empty page starts with a divider, so the first card is spaced from the top the
            // same way cards are spaced from each other.
            if (!dataList.isEmpty()) {
                items.add(new BaseItem(2));
            }
            // The first page gets a footer only when it is full and the server gave a start id.
            // Example: 20 records with startId 500 adds the footer; 19 records, or a missing start
            // id (stored as -1000), adds none.
            boolean hasMore = dataList.size() >= 20 && mStartId != -1000;
            Gson gson = GsonUtil.createGson();
            long itemId = -1L;
            int adType = 0;
            Post post = null;
            CommunityPostItem postItem = null;
            FreshPosts freshPosts = null;
            CommunityFreshPostItem freshPostItem = null;
            RecommendUsers recommUsers = null;
            CommunityRecUserItem recUserItem = null;
            AdFlow adFlow = null;
            CommunityPromItem promItem = null;
            for (int i = 0; i < dataList.size(); i++) {
                MItemData itemData = dataList.get(i);
                if(itemData != null && itemData.getType() != null){
                    int type = itemData.getType();
                    if(type == 1){
                        if(!TextUtils.isEmpty(itemData.getData())){
                            post = null;
                            try {
                                post = gson.fromJson(itemData.getData(), Post.class);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if(post != null){
                                if(post.getId() != null){
                                    itemId = post.getId();
                                }
                                postItem = null;
                                // Looks for the old post item with the same post id. The inner
                                // reset to null makes sure only an exact pid match is reused;
                                // otherwise a new CommunityPostItem is built.
                                if(mItems != null){
                                    for (int j = 0; j < mItems.size(); j++) {
                                        BaseItem item = mItems.get(j);
                                        if(item != null && item.itemType == 1){
                                            postItem = (CommunityPostItem) item;
                                            if(postItem.pid == itemId){
                                                postItem.update(post, CommunityFreshPostListActivity.this);
                                                mItems.remove(j);
                                                break;
                                            }
                                            postItem = null;
                                        }
                                    }
                                }
                                if(postItem == null){
                                    postItem = new CommunityPostItem(1, post, this);
                                }
                                // Posts built here get the stored single-line text height. Posts
                                // added by appendItemDataList are not given it.
                                postItem.singleLineHeight = mContentTvSingleHeight;
                                items.add(postItem);
                                items.add(new BaseItem(2));
                            }
                        }
                    }else if(type == 4){
                        if(!TextUtils.isEmpty(itemData.getData())){
                            freshPosts = null;
                            try {
                                freshPosts = gson.fromJson(itemData.getData(), FreshPosts.class);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if(freshPosts != null){
                                freshPostItem = null;
                                // Reuses an old fresh-post block (type 8), updating it with the
                                // new data and taking it out of the old list. Blocks are matched
                                // by type alone, not by id.
                                if(mItems != null){
                                    for (int j = 0; j < mItems.size(); j++) {
                                        BaseItem item = mItems.get(j);
                                        if(item != null && item.itemType == 8){
                                            freshPostItem = (CommunityFreshPostItem) item;
                                            freshPostItem.update(freshPosts, this);
                                            mItems.remove(j);
                                        }
                                    }
                                }
                                if(freshPostItem == null){
                                    freshPostItem = new CommunityFreshPostItem(8, freshPosts, this);
                                }
                                items.add(freshPostItem);
                                items.add(new BaseItem(2));
                            }
                        }
                    }else if(type == 3){
                        if(!TextUtils.isEmpty(itemData.getData())){
                            recommUsers = null;
                            try {
                                recommUsers = gson.fromJson(itemData.getData(), RecommendUsers.class);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if(recommUsers != null){
                                recUserItem = null;
                                // Recommended-user rows (type 7) are also matched by type only,
                                // updated in place and taken out of the old list.
                                if(mItems != null){
                                    for (int j = 0; j < mItems.size(); j++) {
                                        BaseItem item = mItems.get(j);
                                        if(item != null && item.itemType == 7){
                                            recUserItem = (CommunityRecUserItem) item;
                                            recUserItem.update(recommUsers);
                                            mItems.remove(j);
                                        }
                                    }
                                }
                                if(recUserItem == null){
                                    recUserItem = new CommunityRecUserItem(7, recommUsers);
                                }
                                items.add(recUserItem);
                                items.add(new BaseItem(2));
                            }
                        }
                    }else if(type == 5) {
                        if(!TextUtils.isEmpty(itemData.getData())){
                            adFlow = null;
                            try {
                                adFlow = gson.fromJson(itemData.getData(), AdFlow.class);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if(adFlow != null){
                                // Ads are matched on their aid, compared with the old promo item's
                                // pid inside the branch for their own item type.
                                if(adFlow.getAid() != null){
                                    itemId = adFlow.getAid();
                                }
                                if(!BTEngine.singleton().getConfig().isInAdBlackList(map, adFlow)){
                                    if(adFlow.getType() != null){
                                        adType = adFlow.getType();
                                    }
                                    promItem = null;
                                    // ad types 1300..1303 map to item types 3..6
                                    if(adType == 1300){
                                        if(mItems != null){
                                            for (int j = 0; j < mItems.size(); j++) {
                                                BaseItem item = mItems.get(j);
                                                if(item != null && item.itemType == 3){
                                                    CommunityPromItem oldItem = (CommunityPromItem) item;
                                                    if(oldItem.pid == itemId){
                                                        oldItem.update(adFlow);
                                                        mItems.remove(j);
                                                        promItem = oldItem;
                                                    }
                                                }
                                            }
                                        }
                                        if(promItem == null){
                                            promItem = new CommunityPromItem(3, adFlow);
                                        }
                                    }else if(adType == 1301){
                                        if(mItems != null){
                                            for (int j = 0; j < mItems.size(); j++) {
                                                BaseItem item = mItems.get(j);
                                                if(item != null && item.itemType == 4){
                                                    CommunityPromItem oldItem = (CommunityPromItem) item;
                                                    if(oldItem.pid == itemId){
                                                        oldItem.update(adFlow);
                                                        mItems.remove(j);
                                                        promItem = oldItem;
                                                    }
                                                }
                                            }
                                        }
                                        if(promItem == null){
                                            promItem = new CommunityPromItem(4, adFlow);
                                        }
                                    }else if(adType == 1302){
                                        if(mItems != null){
                                            for (int j = 0; j < mItems.size(); j++) {
                                                BaseItem item = mItems.get(j);
                                                if(item != null && item.itemType == 5){
                                                    CommunityPromItem oldItem = (CommunityPromItem) item;
                                                    if(oldItem.pid == itemId){
                                                        oldItem.update(adFlow);
                                                        mItems.remove(j);
                                                        promItem = oldItem;
                                                    }
                                                }
                                            }
                                        }
                                        if(promItem == null){
                                            promItem = new CommunityPromItem(5, adFlow);
                                        }
                                    }else if(adType == 1303){
                                        if(mItems != null){
                                            for (int j = 0; j < mItems.size(); j++) {
                                                BaseItem item = mItems.get(j);
                                                if(item != null && item.itemType == 6) {
                                                    promItem = (CommunityPromItem) item;
                                                    if(promItem.pid == itemId){
                                                        promItem.update(adFlow);
                                                        mItems.remove(j);
                                                        break;
                                                    }
                                                    promItem = null;
                                                }
                                            }
                                        }
                                        if(promItem == null){
                                            promItem = new CommunityPromItem(6, adFlow);
                                        }
                                    }
                                    if(promItem != null){
                                        items.add(promItem);
                                        items.add(new BaseItem(2));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The footer is added only when the list is non-null. A null list leaves mItems empty,
            // and the empty view is shown.
            if(hasMore){
                items.add(new BaseItem(0));
            }
        }
        // The new list replaces the old one. Old items that were not matched are dropped with it.
        mItems = items;
        stopFileLoad();
        // Any non-empty rebuilt list hides the empty view, even if it holds only dividers;
        // checkEmpty uses the stricter dividers-only test.
        if(mItems == null || mItems.isEmpty()){
            setEmptyVisible(true, false, null);
        }else {
            setEmptyVisible(false, false, null);
        }
        if(adapter == null){
            adapter = new FreshPostAdapter();
            mListView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setEmptyVisible(boolean show, boolean hasNetworkError, String
            emptyTextStr) {
        BTViewUtils.setClickableEmptyViewVisible(mEmpty, this, show, hasNetworkError, null, null);
    }

    @Override
    public void onFreshPostClick(long pid) {
        toPostDetail(pid);
    }

    /**
     * Opens another copy of this screen for the same category, not a different list.
     */
    @Override
    public void onMoreFreshClick() {
        Intent intent = new Intent(this, CommunityFreshPostListActivity.class);
        intent.putExtra("community_category_id", categoryId);
        startActivity(intent);
    }

    @Override
    public void onLike(final long pid, final long uid, final boolean like, String trackInfo) {
        if(mHandler != null){
            addLog(null, like ? "1" : "0", "Like", trackInfo);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BTEngine.singleton().getCommunityMgr().requestPostLike(pid, uid, like);
                }
            }, 200);
        }
    }

    @Override
    public void onComment(final long pid, boolean newComment, String trackInfo) {
        // Writing a new comment first needs a user name. Without one, the fix-name dialog opens
        // with action 1 and the post id. Otherwise the new-topic screen opens in comment mode.
        // Viewing existing comments opens the post detail instead.
        if(newComment){
            if(Utils.isEmptyUserName()){
                CommonUI.showFixNameErrorDlg(this, 1, pid);
            }else{
                Intent intent = new Intent(this, CommunityNewTopicActivity.class);
                intent.putExtra("community_from_comment", true);
                intent.putExtra("community_post_id", pid);
                startActivity(intent);
            }
        }else{
            Intent intent = new Intent(this, CommunityTopicDetailActivity.class);
            intent.putExtra("community_post_id", pid);
            intent.putExtra("community_from_comment", true);
            startActivity(intent);
        }
    }

    @Override
    public void onMoreClick(long uid, long pid) {
        CommunityPostItem baseItem = getPostItem(pid);
        showOperDlg(pid, baseItem);
    }

    @Override
    public void onFollow(long uid, long pid, String trackInfo) {
        follow(uid, pid, trackInfo);
    }

    @Override
    public void onAllTopicClick(long pid, String trackInfo) {
        toPostDetail(pid);
    }

    @Override
    public void onSingleClick(int itemType, long pid) {
        toPhotoGallery(0, pid, itemType);
    }

    @Override
    public void onThumbClick(int itemType, long pid, int index) {
        toPhotoGallery(index, pid, itemType);
    }

    @Override
    protected void toPhotoGallery(int index, long pid, int itemType) {
        if(mItems == null){
            return;
        }
        BaseItem baseItem;
        CommunityPostItem postItem;
        for (int i = 0; i < mItems.size(); i++) {
            baseItem = mItems.get(i);
            if(baseItem != null && baseItem.itemType == itemType){
                if(itemType == 1){
                    postItem = (CommunityPostItem) baseItem;
                    if(pid == postItem.pid){
                        // A video post plays the first video file the helper finds, and does
                        // nothing if there is none. An image post opens the gallery at the tapped
                        // index, with the file list, sizes and fit type built from the same
                        // fileItemList.
                        if(postItem.isVideo){
                            AliAnalytics.logCommunityV3(getPageName(),
                                    "Click_Video",
                                    postItem.logTrackInfo);
                            Flurry.logEventCommunityVideoPlay();
                            FileItem fileItem = CommunityUtils.getVideoFileItem(postItem.fileItemList);
                            if(fileItem != null){
                                playVideo(0, 0, fileItem.local, fileItem.fileData, false, false, false);
                            }
                        }else{
                            addLog(null, null, "View_Image",
                                    postItem.logTrackInfo);
                            toPhotoGallery(CommunityUtils.getFiles(postItem.fileItemList), index, CommunityUtils.getGsonList(postItem.fileItemList),
                                    CommunityUtils.getRadioFiles(postItem.fileItemList), CommunityUtils.getWidths(postItem.fileItemList),
                                    CommunityUtils.getHeights(postItem.fileItemList), CommunityUtils.getFitType(postItem.fileItemList));
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onAvatarClick(long uid) {
        toOwn(uid, false);
    }

    @Override
    public void onRecommAvatarClick(long uid, String trackInfo) {
        toOwn(uid, true);
    }

    @Override
    public int getBTItemMoreType() {
        // The "more" footer uses item type 0, matching the BaseItem(0) items the list adds.
        return 0;
    }

    @Override
    protected void onBTMore() {
        loadMore(mStartId);
    }

    /**
     * Skips the request unless the screen is idle (state 0), so two page loads never overlap. The
     * returned request id is kept so the receiver can tell this reply apart from a refresh.
     */
    private void loadMore(long startId){
        if (mState != 0)
            return;
        setState(3, false, false, true);
        mMoreRequestId = BTEngine.singleton().getCommunityMgr().requestFreshPostGet(categoryId, startId, listId);
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        if (mState != 0)
            return;
        setState(3, false, false, true);
        BTEngine.singleton().getCommunityMgr().requestFreshPostGet(categoryId, 0L, 0L);
    }

    /**
     * Returns true for a null list, or when every non-null item is a divider (type 2). An empty
     * list also returns true, because the loop finds nothing to clear the flag.
     */
    private boolean hasOnlyDividers(){
        if(mItems == null){
            return true;
        }else {
            boolean has = true;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if(item != null && item.itemType != 2){
                    has = false;
                }
            }
            return has;
        }
    }

    @Override
    protected void deleteTopic(long postId) {
        if(mItemDataList != null){
            Gson gson = GsonUtil.createGson();
            Post post = null;
            for (int i = 0; i < mItemDataList.size(); i++) {
                MItemData itemData = mItemDataList.get(i);
                if(itemData != null && itemData.getType() != null){
                    if(itemData.getType() == 1){
                        try {
                            post = gson.fromJson(itemData.getData(), Post.class);
                            if(post != null && post.getId() != null && post.getId() == postId){
                                mItemDataList.remove(i);
                                return;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void checkEmpty() {
        // A list left with only dividers after deletions counts as empty, so the empty view is
        // shown.
        if(mItems == null || mItems.isEmpty() || hasOnlyDividers()){
            setEmptyVisible(true, false, null);
            return;
        }
        setEmptyVisible(false, false, null);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/community/fresh/post/get/withid", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Every reply returns the screen to the idle state first, so refresh and load-more
                // can start again even when the request failed.
                setState(0, false, false, true);
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                boolean isGetMore = false;
                // The reply is a load-more only if a load-more was sent and its id matches. A zero
                // mMoreRequestId never matches.
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    isGetMore = true;
                }
                List<MItemData> dataList = null;
                if (BaseActivity.isMessageOK(msg)) {
                    ItemDataListRes res = (ItemDataListRes) msg.obj;
                    if (res != null) {
                        if (res.getDataList() != null) {
                            dataList = res.getDataList().getList();
                            // A missing start id is stored as the sentinel -1000. Both hasMore
                            // checks read it as the end of the list.
                            if (res.getDataList().getStartId() != null) {
                                mStartId = res.getDataList().getStartId();
                            } else {
                                mStartId = -1000L;
                            }
                            if (res.getDataList().getListId() != null) {
                                listId = res.getDataList().getListId();
                            } else {
                                listId = 0;
                            }
                        }
                    }
                    if (isGetMore) {
                        // The load-more footer stays when the reply holds at least the requested
                        // count. Example: count 20 and 20 records with a real start id keeps the
                        // footer; 12 records, or a start id of -1000, removes it.
                        int count = bundle.getInt("count", 0);
                        boolean hasMore = dataList != null && dataList.size() >= count && mStartId != -1000L;
                        if (dataList != null) {
                            if (mItemDataList == null) {
                                mItemDataList = new ArrayList<MItemData>();
                            }
                            mItemDataList.addAll(dataList);
                        }
                        appendItemDataList(dataList, hasMore);
                    } else {
                        // A successful refresh with no list keeps the previous raw records and
                        // rebuilds from them. A null list also leaves mItemDataList unchanged.
                        if (dataList != null) {
                            mItemDataList = dataList;
                        }
                        refreshItemDataList(mItemDataList);
                    }
                } else {
                    // A failed load-more only removes the footer. A failed first load or refresh
                    // shows the empty view in its network-error form, while mItems stays as it
                    // was.
                    if (isGetMore) {
                        appendItemDataList(null, false);
                    }else{
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
        registerMessageReceiver("/community/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // After a comment is added, the matching post's comment count goes up by one. A
                // failed request changes nothing.
                long pid = msg.getData().getLong("community_post_id", 0L);
                boolean succ = BaseActivity.isMessageOK(msg);
                if (succ) {
                    updateCommentNum(pid, 0, true);
                }
            }
        });

        registerMessageReceiver("/community/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // On delete, the value read under the post-id key is passed on with the number of
                // replies that went away with the comment.
                long commentId = msg.getData().getLong("community_post_id", 0L);
                int replyNum = msg.getData().getInt("reply_num", 0);
                boolean succ = BaseActivity.isMessageOK(msg);
                if (succ) {
                    updateCommentNum(commentId, replyNum, false);
                }
            }
        });

        registerMessageReceiver("/community/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long commentId = msg.getData().getLong("community_post_id", 0L);
                boolean succ = BaseActivity.isMessageOK(msg);
                if (succ) {
                    updateReplyNum(commentId, true);
                }
            }
        });

        registerMessageReceiver("/community/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long commentId = msg.getData().getLong("community_post_id", 0L);
                boolean succ = BaseActivity.isMessageOK(msg);
                if (succ) {
                    updateReplyNum(commentId, false);
                }
            }
        });
    }

    @Override
    public void updateCommentNum(long postId, int replyNum, boolean add) {
        if(mItems != null){
            BaseItem baseItem;
            CommunityPostItem postItem;
            for (int i = 0; i < mItems.size(); i++) {
                baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == 1){
                    postItem = (CommunityPostItem) baseItem;
                    if(postItem.pid == postId){
                        if(add){
                            postItem.commentNum++;
                        }else{
                            postItem.commentNum--;
                            if(postItem.commentNum < 0){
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
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateReplyNum(long commentId, boolean add) {
        if(mItems != null){
            BaseItem baseItem;
            CommunityPostItem postItem;
            for (int i = 0; i < mItems.size(); i++) {
                baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == 1){
                    postItem = (CommunityPostItem) baseItem;
                    if(postItem.pid == commentId){
                        if(add){
                            postItem.replyNum++;
                        }else{
                            postItem.replyNum--;
                            if(postItem.replyNum < 0){
                                postItem.replyNum = 0;
                            }
                        }
                    }
                }
            }
        }
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void updatePostAfterLike(long postId, boolean isLiked, boolean sucess) {
        BaseItem baseItem;
        CommunityPostItem postItem;
        boolean isUpdate = false;
        if(mItems != null){
            for (int i = 0; i < mItems.size(); i++) {
                baseItem = mItems.get(i);
                // Items are not checked for null here, unlike the other update loops.
                if(baseItem.itemType == 1){
                    postItem = (CommunityPostItem) baseItem;
                    if(postItem.pid == postId){
                        postItem.isLiked = isLiked;
                        postItem.zaning = false;
                        if(sucess){
                            if(isLiked){
                                postItem.likeNum++;
                            }else{
                                postItem.likeNum--;
                            }
                        }
                        isUpdate = true;
                        break;
                    }
                }
            }
        }
        if(isUpdate && adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void updateAfterDelete(long postId) {
        boolean refresh = false;
        int removeIndex = -1;
        if(mItems != null){
            BaseItem baseItem;
            CommunityPostItem postItem;
            for (int i = 0; i < mItems.size(); i++) {
                baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == 1){
                    postItem = (CommunityPostItem) baseItem;
                    if(postItem.pid == postId){
                        mItems.remove(i);
                        refresh = true;
                        removeIndex = i;
                        break;
                    }
                }
            }
            BaseItem divider;
            for (int i = 0; i < mItems.size(); i++) {
                divider = mItems.get(i);
                if(divider != null && divider.itemType == 2){
                    if(removeIndex == i){
                        mItems.remove(i);
                        refresh = true;
                        break;
                    }
                }
            }
        }
        // The empty check and removing the raw record happen whether or not the post was found in
        // mItems.
        checkEmpty();
        deleteTopic(postId);
        if(refresh && adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void updatePostAfterFollow(long uid, int relation) {
        boolean refresh = false;
        if(mItems != null){
            BaseItem baseItem;
            CommunityPostItem postItem;
            for (int i = 0; i < mItems.size(); i++) {
                baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == 1){
                    postItem = (CommunityPostItem) baseItem;
                    if(postItem.uid == uid){
                        if(postItem.userItem != null){
                            postItem.isRefresh = false;
                            postItem.userItem.relation = relation;
                        }
                        refresh = true;
                    }
                }
            }
        }
        if(refresh && adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void updatePostAfterCollect(long postId, boolean collect) {
        boolean refresh = false;
        if(mItems != null){
            BaseItem baseItem;
            CommunityPostItem postItem;
            for (int i = 0; i < mItems.size(); i++) {
                baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == 1){
                    postItem = (CommunityPostItem) baseItem;
                    if(postItem.pid == postId){
                        postItem.isCollected = collect;
                        refresh = true;
                        break;
                    }
                }
            }
        }
        if(refresh && adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the screen destroyed, then clears both lists and detaches the adapter, so no later
        // getView reads them.
        mDestroy = true;
        if(mItemDataList != null){
            mItemDataList.clear();
            mItemDataList = null;
        }
        if(mItems != null){
            mItems.clear();
            mItems = null;
        }
        if(mListView != null){
            mListView.setAdapter(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
        // Starts image loading again on resume unless the list is still scrolling. During a scroll
        // the scroll listener handles it.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    @Override
    public String getPageName() {
        return "Community_Fresh_Post_List";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // When request 149 comes back with action 1, the new-topic screen opens in comment
            // mode for the returned post id. This follows on from the fix-name dialog opened by
            // onComment.
            if (requestCode == 149) {
                int fixAction = -1;
                long postId = 0;
                if (data != null) {
                    fixAction = data.getIntExtra(
                            "from_community_fix_action", -1);
                    postId = data.getLongExtra("id", 0);
                }
                if (fixAction == 1) {
                    Intent intent = new Intent(this, CommunityNewTopicActivity.class);
                    intent.putExtra("community_from_comment", true);
                    intent.putExtra("community_post_id", postId);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Draws mItems directly, so every change to the list must be followed by notifyDataSetChanged.
     */
    class FreshPostAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size())
                return null;
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Nine view types cover item types 0 to 8. getItemViewType returns the item type
            // itself, so every item type must stay below 9.
            return 9;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem)getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if(item == null){
                return null;
            }
            View view = convertView;
            // Views are inflated only when none is recycled. Types 4 and 6 share the single
            // vertical image layout, and dividers are plain transparent ImageViews sized to the
            // divider height.
            if(view == null){
                if(item.itemType == 1){
                    view = LayoutInflater.from(CommunityFreshPostListActivity.this).inflate(
                            R.layout.community_post_item, parent, false);
                }else if(item.itemType == 0){
                    view = LayoutInflater.from(CommunityFreshPostListActivity.this).inflate(R.layout.list_more,
                            parent, false);
                    Common.MoreItemHolder moreHolder = new Common.MoreItemHolder();
                    moreHolder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(moreHolder);
                }else if(item.itemType == 2){
                    view = new ImageView(CommunityFreshPostListActivity.this);
                    ((ImageView)view).setImageDrawable(new ColorDrawable(0));
                    ((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0);
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.community_post_div_height)));
                }else if(item.itemType == 3){
                    view = LayoutInflater.from(CommunityFreshPostListActivity.this).inflate(
                            R.layout.community_ad_item_for_3_img, parent, false);
                }else if(item.itemType == 4 || item.itemType == 6){
                    view = LayoutInflater.from(CommunityFreshPostListActivity.this).inflate(
                            R.layout.community_ad_item_for_single_vertical_img, parent, false);
                }else if(item.itemType == 5){
                    view = LayoutInflater.from(CommunityFreshPostListActivity.this).inflate(
                            R.layout.community_ad_item_for_small_img_view, parent, false);
                }else if(item.itemType == 7){
                    view = LayoutInflater.from(CommunityFreshPostListActivity.this).inflate(
                            R.layout.community_recommend_user_horizontal, parent, false);
                } else if (item.itemType == 8) {
                    view = LayoutInflater.from(CommunityFreshPostListActivity.this).inflate(
                            R.layout.community_recommend_fresh_item, parent, false);
                }
            }
            // Each bind checks the view's class before casting. A view of a different class is
            // returned without any data bound.
            if(item.itemType == 1){
                if(view instanceof CommunityPostItemView){
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    CommunityPostItemView postItemView = (CommunityPostItemView) view;
                    postItemView.setOnOperListener(CommunityFreshPostListActivity.this);
                    FileItem fileItem;
                    postItemView.setInfo(postItem, false, false, true);
                    // Marks the author avatar as a square avatar image, then clears the avatar and
                    // each thumbnail before loadImages fills them. A recycled view therefore never
                    // shows another post's images.
                    fileItem = postItem.userItem != null ? postItem.userItem.avatarItem : null;
                    if(fileItem != null){
                        fileItem.isAvatar = true;
                        fileItem.isSquare = true;
                    }
                    postItemView.setAvatar(null);
                    if(postItem.fileItemList != null){
                        for (int i = 0; i < postItem.fileItemList.size(); i++) {
                            fileItem = postItem.fileItemList.get(i);
                            if(fileItem != null){
                                // Each image's slot index is set before loading, matching the
                                // setThumb slot that was just cleared.
                                fileItem.index = i;
                                postItemView.setThumb(null, i);
                            }
                        }
                    }
                    BTImageLoader.loadImages(CommunityFreshPostListActivity.this, postItem.getAllFileList(), postItemView);
                }
            }else if(item.itemType == 0){
                Common.MoreItemHolder moreHolder = (Common.MoreItemHolder) view.getTag();
                if(moreHolder != null){
                    // The footer spinner shows only while mIsGetMore is set.
                    if(mIsGetMore){
                        moreHolder.progressBar.setVisibility(View.VISIBLE);
                    }else{
                        moreHolder.progressBar.setVisibility(View.GONE);
                    }
                }
            }else if(item.itemType == 3){
                if(view instanceof CommunityAdItemCustomImgView){
                    final CommunityPromItem promItem = (CommunityPromItem) item;
                    CommunityAdItemCustomImgView customImgView = (CommunityAdItemCustomImgView) view;
                    customImgView.setInfo(promItem);
                    FileItem fileItem;
                    if(promItem.fileItemList != null){
                        for (int i = 0; i < promItem.fileItemList.size(); i++) {
                            fileItem = promItem.fileItemList.get(i);
                            if(fileItem != null){
                                fileItem.index = i;
                                customImgView.setThumb(null, i);
                            }
                        }
                    }
                    BTImageLoader.loadImages(CommunityFreshPostListActivity.this, promItem.fileItemList, customImgView);
                    // Closing an ad adds it to the shared blacklist, so appendItemDataList and
                    // refreshItemDataList skip it in later pages, and it is removed from the list
                    // now. The listener captures the position it had when bound.
                    customImgView.setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BTEngine.singleton().getConfig().addAdToBlackList(promItem.adBaseItem);
                            removeAdItem(promItem, position);
                        }
                    });
                }

            }else if(item.itemType == 4 || item.itemType == 6){
                if(view instanceof CommunityAdVerticalView){
                    final CommunityPromItem promItem = (CommunityPromItem) item;
                    CommunityAdVerticalView verticalView = (CommunityAdVerticalView) view;
                    verticalView.setInfo(promItem);
                    FileItem fileItem = null;
                    // Single-image ads use only the first file. An empty file list passes null to
                    // the loader after the thumb has been cleared.
                    if(promItem.fileItemList != null && !promItem.fileItemList.isEmpty()){
                        fileItem = promItem.fileItemList.get(0);
                    }
                    verticalView.setThumb(null);
                    BTImageLoader.loadImage(CommunityFreshPostListActivity.this, fileItem, verticalView.getImageView());
                    verticalView.setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BTEngine.singleton().getConfig().addAdToBlackList(promItem.adBaseItem);
                            removeAdItem(promItem, position);
                        }
                    });
                }
            }else if(item.itemType == 5){
                if(view instanceof CommunityAdHorizontalView){
                    final CommunityPromItem promItem = (CommunityPromItem) item;
                    CommunityAdHorizontalView horizontalView = (CommunityAdHorizontalView) view;
                    horizontalView.setInfo(promItem);
                    FileItem fileItem = null;
                    if(promItem.fileItemList != null && !promItem.fileItemList.isEmpty()){
                        fileItem = promItem.fileItemList.get(0);
                    }
                    horizontalView.setThumb(null);
                    BTImageLoader.loadImage(CommunityFreshPostListActivity.this, fileItem, horizontalView.getImageView());
                    horizontalView.setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BTEngine.singleton().getConfig().addAdToBlackList(promItem.adBaseItem);
                            removeAdItem(promItem, position);
                        }
                    });
                }
            }else if(item.itemType == 7){
                if(view instanceof CommunityRecommendHorizontalView){
                    CommunityRecUserItem recUserItem = (CommunityRecUserItem) item;
                    CommunityRecommendHorizontalView recView = (CommunityRecommendHorizontalView) view;
                    recView.setInfo(recUserItem);
                    recView.setOnRecommAvatarClickListener(CommunityFreshPostListActivity.this);
                    FileItem fileItem;
                    if(recUserItem.userItemList != null){
                        CommunityUserItem userItem;
                        for (int i = 0; i < recUserItem.userItemList.size(); i++) {
                            userItem = recUserItem.userItemList.get(i);
                            if(userItem != null && userItem.avatarItem != null){
                                fileItem = userItem.avatarItem;
                                fileItem.index = i;
                                // Recommended avatars are marked as not avatar images, and each
                                // slot index is set before its thumb is cleared and loaded.
                                fileItem.isAvatar = false;
                                recView.setThumb(i, null);
                            }
                        }
                    }
                    BTImageLoader.loadImages(CommunityFreshPostListActivity.this, recUserItem.getAllFileList(), recView);
                }
            } else if (item.itemType == 8) {
                if (view instanceof CommunityFreshPostView) {
                    CommunityFreshPostItem freshPostItem = (CommunityFreshPostItem) item;
                    CommunityFreshPostView freshPostView = (CommunityFreshPostView) view;
                    freshPostView.setInfo(freshPostItem);
                    freshPostView.setOnFreshPostClickListener(CommunityFreshPostListActivity.this);
                    if(freshPostItem.postItemList != null){
                        for (int i = 0; i < freshPostItem.postItemList.size(); i++) {
                            CommunityPostItem postItem = freshPostItem.postItemList.get(i);
                            // Each post in a fresh-post block shows only its first image, in slot
                            // i. Posts with no files leave their slot unchanged.
                            if(postItem != null && postItem.fileItemList != null && !postItem.fileItemList.isEmpty()){
                                FileItem fileItem = postItem.fileItemList.get(0);
                                if (fileItem != null) {
                                    fileItem.index = i;
                                    freshPostView.setThumb(i, null);
                                }
                            }
                        }
                    }
                    BTImageLoader.loadImages(CommunityFreshPostListActivity.this, freshPostItem.getAllFileList(), freshPostView);
                }
            }
            return view;
        }

        /**
         * Removes the divider after the ad first, then the ad itself. The divider is looked up by
         * position before anything is removed, so the index still points at it. If the next item
         * is not a divider, only the ad goes.
         */
        private void removeAdItem(CommunityPromItem promItem, int position) {
            BaseItem dividerItem = ((BaseItem)getItem(position + 1));
            if(dividerItem != null && dividerItem.itemType == 2){
                mItems.remove(dividerItem);
            }
            mItems.remove(promItem);
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }
}
