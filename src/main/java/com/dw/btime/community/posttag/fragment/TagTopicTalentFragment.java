/*
 * Shows a paged list of recommended users for one tag category and lets the user follow them or
 * open their community page. onRefresh and onBTMore send the same category-data request; they
 * differ only in the cursor they pass and in the isRefresh flag. The list receiver accepts only
 * the reply that matches pendingRequestId, categoryId and position. It then rebuilds the list
 * through replaceItems or extends it through appendItems. Both methods take the next cursor from
 * the reply and add a trailing "more" item while paging can go on. A second receiver applies
 * follow results to the matching row.
 */
package com.dw.btime.community.posttag.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.community.my.MyCommunityActivity;
import com.dw.btime.community.posttag.PostTagHostActivity;
import com.dw.btime.community.posttag.adapter.TagTopicTalentAdapter;
import com.dw.btime.community.posttag.items.TopicTalentItem;
import com.dw.btime.community.view.CommunityUserItem;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.commons.cell.MItemData;
import com.bravero.webser.community.api.ItemDataList;
import com.dw.btime.dto.community.PostTagCategory;
import com.dw.btime.dto.community.PostTagDetailCategoryRes;
import com.dw.btime.dto.community.PostTagRecommendUser;
import com.bravero.webser.community.api.UserRelationRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.RecyclerListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Besides the list itself, the class serves as the page's IPostTagFragment, handles row clicks,
 * and drives load-more.
 */
public class TagTopicTalentFragment extends BaseFragment implements IPostTagFragment, OnItemClickListener, OnLoadMoreListener {
    private RecyclerListView listView;

    private View emptyView;
    private View loadingView;
    private List<BaseItem> items;
    private TagTopicTalentAdapter adapter;
    /**
     * Zero means no list request is in flight. Both onRefresh and onBTMore refuse to start a new
     * request while this is non-zero, so at most one list request runs at a time. The matching
     * reply resets it to zero, and onDestroy cancels it if it is still set.
     */
    private int pendingRequestId = 0;
    private long tagId;
    private long categoryId;
    private boolean isRefresh;
    private int position;
    /**
     * Paging cursor: startId, startIdx and listId are sent with each request. replaceItems and
     * appendItems overwrite them from each reply, using -1 for any missing value, and onRefresh
     * resets all three to 0.
     */
    private long startId = -1L;
    private int startIdx = -1;
    private long listId = -1L;
    /**
     * Set in onCreateView. onViewCreated and onActivityCreated skip their setup when the cached
     * root view is returned, so the existing list, adapter and items survive view recreation.
     */
    private boolean isRootViewReused;

    private LinearLayoutManager layoutManager;

    /**
     * The keys "tid", "cid" and "position" must match the ones read in onActivityCreated.
     */
    public static TagTopicTalentFragment newInstance(long tid,long cid,int position){
        Bundle args = new Bundle();
        args.putLong("tid",tid);
        args.putLong("cid",cid);
        args.putInt("position",position);
        TagTopicTalentFragment fragment = new TagTopicTalentFragment();
        fragment.setArguments(args);
        return fragment;
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inherited rootView is reused when present, so views are inflated only once for this
        // fragment instance.
        if (rootView == null) {
            isRootViewReused = false;
            return inflater.inflate(R.layout.fragment_topic_tag_detail, container, false);
        } else {
            isRootViewReused = true;
            return rootView;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isRootViewReused) {
            listView = (RecyclerListView) findViewById(R.id.list_view);
            emptyView = findViewById(R.id.view_empty);
            loadingView =findViewById(R.id.view_loading);
            layoutManager = new LinearLayoutManager(getContext());
            listView.setLayoutManager(layoutManager);
            listView.setLoadMoreListener(this);
            listView.setItemClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isRootViewReused) {
            if (getArguments() != null){
                // Missing arguments default to -1. A position of -1 makes the list receiver ignore
                // every reply, because it requires position >= 0.
                tagId = getArguments().getLong("tid",-1);
                categoryId = getArguments().getLong("cid",-1);
                position = getArguments().getInt("position",-1);
            }
            items = new ArrayList<>();
            // The adapter subclass handles follow taps itself: it sends a follow request for the
            // tapped uid and logs a "Follow" event with the row's track info and the tag and
            // category ids.
            adapter = new TagTopicTalentAdapter(listView,tagId,categoryId){
                @Override
                public void onClickFollow(long uid, String logTrackInfo) {
                    //关注
                    BTEngine.singleton().getCommunityMgr().requestUserFollow(0,uid,true);
                    AliAnalytics.logCommunityV3("Community_Tag_Detail",
                            "Follow",
                            logTrackInfo,
                            buildTrackParams());
                }
            };
            // The adapter holds this same list instance. Later edits to items therefore show up
            // once notifyDataSetChanged or notifyItemChanged is called.
            adapter.setItems(items);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pendingRequestId != 0) {
            BTEngine.singleton().getCommunityMgr().cancelRequest(pendingRequestId);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Replies for every category arrive here, so each field of the reply is checked against
        // this fragment's own request before anything is changed.
        registerMessageReceiver("/community/post/tag/category/item/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                long cid = data.getLong("cid");
                int position = data.getInt("position",-1);
                if (requestId == pendingRequestId && pendingRequestId != 0 && cid == categoryId && TagTopicTalentFragment.this.position == position
                        && TagTopicTalentFragment.this.position >= 0) {
                    // Cleared before the reply is processed, so a failed or empty reply still
                    // allows the next refresh or load-more.
                    pendingRequestId = 0;
                    // The host's pull-to-refresh animation is stopped only for refreshes;
                    // load-more has no such indicator here.
                    if (isRefresh){
                        PostTagHostActivity activity = getHostActivity();
                        if (activity != null)
                            activity.stopRefreshAnimation();
                    }
                    if (isMessageOK(msg)) {
                        PostTagDetailCategoryRes res = (PostTagDetailCategoryRes) msg.obj;
                        if (isRefresh){
                            if (res != null){
                                BTViewUtils.setViewGone(loadingView);
                                List<PostTagCategory> list = res.getList();
                                if (list == null || list.isEmpty()){
                                    //empty view
                                    BTViewUtils.setViewGone(loadingView);
                                    BTViewUtils.setEmptyViewVisible(emptyView,getContext(),true,false);
                                }else {
                                    // Only the first category in the reply is read. A type other
                                    // than 3 leaves the list unchanged, though on refresh the
                                    // loading view is already hidden by then.
                                    PostTagCategory category = list.get(0);
                                    if (category != null && category.getType() != null){
                                        Integer type = category.getType();
                                        if (type == 3){
                                            //达人
                                            ItemDataList itemDataList = category.getItemDataList();
                                            if (itemDataList == null || itemDataList.getList() == null || itemDataList.getList().isEmpty()){
                                                //empty view
                                                BTViewUtils.setViewGone(loadingView);
                                                BTViewUtils.setEmptyViewVisible(emptyView,getContext(),true,false);
                                            }else {
                                                replaceItems(itemDataList);
                                            }
                                        }
                                    }
                                }
                            }else {
                                //empty view
                                BTViewUtils.setViewGone(loadingView);
                                BTViewUtils.setEmptyViewVisible(emptyView,getContext(),true,false);
                            }
                        }else {
                            if (res != null){
                                List<PostTagCategory> list = res.getList();
                                if (list != null && !list.isEmpty()){
                                    PostTagCategory category = list.get(0);
                                    if (category != null && category.getType() != null){
                                        Integer type = category.getType();
                                        if (type == 3){
                                            //达人
                                            ItemDataList itemDataList = category.getItemDataList();
                                            if (itemDataList == null || itemDataList.getList() == null || itemDataList.getList().isEmpty()){
                                                // A null argument still removes the "more" footer
                                                // and adds none back, so an empty page ends paging
                                                // while the cursor keeps its old values.
                                                appendItems(null);
                                            }else {
                                                appendItems(itemDataList);
                                            }
                                        }
                                    }

                                }
                            }else {
                                appendItems(null);
                            }
                        }
                    }else {
                        // A failed load-more shows nothing and keeps the existing footer. Because
                        // pendingRequestId was cleared above, the next onBTMore can retry with the
                        // same cursor.
                        if (isRefresh){
                            BTViewUtils.setViewGone(loadingView);
                            BTViewUtils.setEmptyViewVisible(emptyView,getContext(),true,true);
                            CommonUI.showError(getContext(), getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // Follow results are not filtered by request id. Any follow reply updates the row whose
        // uid matches the reply's "uid". Relation 1 or 2 counts as followed; any other value,
        // including the 0 used when no relation was sent, shows the unfollow tip.
        registerMessageReceiver("/community/user/follow", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    UserRelationRes res = (UserRelationRes) msg.obj;
                    int relation = 0;
                    if (res != null && res.getRelation() != null){
                        relation = res.getRelation();
                    }
                    Bundle data = msg.getData();
                    long otherUid = 0;
                    if (data != null){
                        otherUid = data.getLong("uid",0);
                    }
                    updateFollowRelation(otherUid,relation);

                    // The tips are shown only while the fragment is not paused, but the row is
                    // updated either way.
                    if (!mPause) {
                        if (relation == 1 || relation == 2){
                            CommonUI.showFastTipInfo(getContext(),R.string.str_community_follow_success);
                        }else {
                            CommonUI.showFastTipInfo(getContext(),R.string.str_community_unfollow_success);
                        }
                    }
                } else {
                    if (!mPause) {
                        // A network error code is shown directly from arg1; any other failure
                        // shows the error info taken from the message.
                        if(BTNetWorkUtils.isNetworkError(msg.arg1))
                            CommonUI.showError(getContext(), msg.arg1);
                        else
                            CommonUI.showError(getContext(), getErrorInfo(msg));
                    }
                }
            }
        });
    }

    @Override
    public boolean isContentEmpty() {
        return items == null || items.isEmpty();
    }

    @Override
    public void onUpMore() {

    }

    @Override
    public boolean onRefresh() {
        // Returns false, and sends nothing, while another list request is pending. Otherwise it
        // resets the cursor to 0 so the first page is fetched.
        if (pendingRequestId == 0){
            isRefresh = true;

            startId = 0;
            startIdx = 0;
            listId = 0;
            pendingRequestId = BTEngine.singleton().getCommunityMgr().requestPostTagCategoryData(tagId,categoryId,position,startId,startIdx,listId);
            return true;
        }
        return false;
    }

    @Override
    public void onVisible() {
        if (adapter != null && layoutManager != null && items != null){
            // findFirstVisibleItemPosition can return -1 when nothing is laid out; the bounds
            // check below skips that and any index past the list.
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            for (int i = first; i <= last; i++) {
                if (i >= 0 && i < items.size()) {
                    adapter.logItem(items.get(i));
                }
            }
        }
    }
    @Override
    public void showLoadingView() {
        BTViewUtils.setViewVisible(loadingView);
    }

    @Override
    public long getCid() {
        return categoryId;
    }


    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        // Rows are checked for range and null first. Only talent rows react: a row with a user
        // item opens that user's community page, and the click is logged even when there is no
        // user item.
        if (items == null || items.isEmpty())
            return;
        if (position < 0 || position >= items.size())
            return;
        BaseItem baseItem = items.get(position);
        if (baseItem == null)
            return;
        if (baseItem.itemType == TagTopicTalentAdapter.TYPE_TALENT){
            TopicTalentItem talentItem = (TopicTalentItem) baseItem;
            CommunityUserItem userItem = null;
            if (talentItem.getUserItem() != null)
                userItem = talentItem.getUserItem();
            if (userItem != null) {
                startActivity(MyCommunityActivity.buildIntent(getContext(),userItem.uid));
            }
            AliAnalytics.logCommunityV3("Community_Tag_Detail",
                    "Click",
                    talentItem.logTrackInfo,
                    buildTrackParams());
        }
    }


    /**
     * A new map is built on every call, holding the tag id and category id as strings for
     * analytics.
     */
    private HashMap<String, String> buildTrackParams() {
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("tagId", String.valueOf(tagId));
        info.put("Cid", String.valueOf(categoryId));
        return info;
    }

    @Override
    public void onBTMore() {
        // The cursor left by the last reply is sent unchanged; nothing is sent while any request
        // is pending.
        if (pendingRequestId == 0){
            isRefresh = false;
            pendingRequestId = BTEngine.singleton().getCommunityMgr().requestPostTagCategoryData(tagId,categoryId,position,startId,startIdx,listId);
        }
    }
    /**
     * Returns null when the fragment is not attached to a PostTagHostActivity, so callers must
     * check.
     */
    private PostTagHostActivity getHostActivity(){
        Context context = getContext();
        if (context instanceof PostTagHostActivity){
            return (PostTagHostActivity) context;
        }
        return null;
    }

    /**
     * 刷新重置本地items
     */
    private void replaceItems(ItemDataList itemDataList){
        // The list is cleared first and the cursor is replaced from the reply. Only entries of
        // type 13 with non-empty data become talent rows. An entry whose JSON fails to parse is
        // skipped, and the remaining entries are still added.
        if (this.items != null){
            this.items.clear();
        }
        List<MItemData> temp = null;
        if (itemDataList != null){
            if (itemDataList.getStartId() != null) {
                this.startId = itemDataList.getStartId();
            }else {
                this.startId = -1;
            }
            if (itemDataList.getStartIdx() != null) {
                this.startIdx = itemDataList.getStartIdx();
            }else {
                this.startIdx = -1;
            }
            if (itemDataList.getListId() != null) {
                this.listId = itemDataList.getListId();
            }else {
                this.listId = -1;
            }

            temp = itemDataList.getList();
            if (temp != null && !temp.isEmpty()){
                for (int i = 0; i < temp.size(); i++) {
                    MItemData itemData = temp.get(i);
                    if (itemData != null && !TextUtils.isEmpty(itemData.getData()) && itemData.getType() == 13){
                        // A Gson instance is created for each entry that passes the filter.
                        Gson gson = GsonUtil.createGson();
                        PostTagRecommendUser user = null;
                        try {
                            user = gson.fromJson(itemData.getData(),PostTagRecommendUser.class);
                        }catch (JsonSyntaxException e){
                            e.printStackTrace();
                        }
                        if (user != null){
                            TopicTalentItem item = new TopicTalentItem(user,TagTopicTalentAdapter.TYPE_TALENT);
                            // Only the row added to an empty list gets the first flag, which here
                            // is the first valid user after the clear.
                            if (items == null || items.isEmpty()){
                                item.first = true;
                            }
                            items.add(item);
                        }
                    }
                }
            }
        }
        // The footer is added only when some cursor value is non-negative, the reply had entries,
        // and at least one row exists. For example, startId=-1, startIdx=20, listId=-1 with ten
        // entries adds a footer, while all three at -1 add none.
        if ((startId >= 0 || startIdx >= 0 || listId >= 0) && temp != null && !temp.isEmpty() && items != null && !items.isEmpty()){
            BaseItem baseItem = new BaseItem(TagTopicTalentAdapter.TYPE_MORE);
            items.add(baseItem);
        }
        BTViewUtils.setViewGone(loadingView);
        // The empty view shows when every entry was filtered out or failed to parse, even though
        // the reply itself had data.
        if (items == null || items.isEmpty()){
            BTViewUtils.setEmptyViewVisible(emptyView,getContext(),true,false);
        }else {
            BTViewUtils.setEmptyViewVisible(emptyView,getContext(),false,false);
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


    /**
     * 上拉加载刷新本地items
     */
    private void appendItems(ItemDataList itemDataList){
        // The footer is found by scanning from the end and removing the first match, so new rows
        // go after the existing talent rows rather than after the footer.
        if (items != null && !items.isEmpty()){
            for (int i= items.size()-1;i >= 0;i--) {
                BaseItem item = items.get(i);
                if (item.itemType == TagTopicTalentAdapter.TYPE_MORE){
                    items.remove(i);
                    break;
                }
            }
        }
        List<MItemData> temp = null;
        if (itemDataList != null){
            if (itemDataList.getStartId() != null) {
                this.startId = itemDataList.getStartId();
            }else {
                this.startId = -1;
            }
            if (itemDataList.getStartIdx() != null) {
                this.startIdx = itemDataList.getStartIdx();
            }else {
                this.startIdx = -1;
            }
            if (itemDataList.getListId() != null) {
                this.listId = itemDataList.getListId();
            }else {
                this.listId = -1;
            }

            temp = itemDataList.getList();
            if (temp != null && !temp.isEmpty()){
                for (int i = 0; i < temp.size(); i++) {
                    MItemData itemData = temp.get(i);
                    if (itemData != null && !TextUtils.isEmpty(itemData.getData()) && itemData.getType() == 13){
                        Gson gson = GsonUtil.createGson();
                        PostTagRecommendUser user = null;
                        try {
                            user = gson.fromJson(itemData.getData(),PostTagRecommendUser.class);
                        }catch (JsonSyntaxException e){
                            e.printStackTrace();
                        }
                        if (user != null){
                            TopicTalentItem item = new TopicTalentItem(user,TagTopicTalentAdapter.TYPE_TALENT);
                            // Appended rows never get the first flag set to true.
                            if (items == null || items.isEmpty()){
                                item.first = false;
                            }
                            items.add(item);
                        }
                    }
                }
            }
        }
        // The footer rule matches replaceItems, but temp comes from this page alone: a page with
        // no entries ends paging even when the cursor is still non-negative.
        if ((startId >= 0 || startIdx >= 0 || listId >= 0) && temp != null && !temp.isEmpty() && items != null && !items.isEmpty()){
            BaseItem baseItem = new BaseItem(TagTopicTalentAdapter.TYPE_MORE);
            items.add(baseItem);
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


    /**
     * Only the first talent row whose user uid matches is updated, and only that position is
     * redrawn. When no row matches, nothing is notified.
     */
    private void updateFollowRelation(long uid, int relation) {
        int index = -1;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == TagTopicTalentAdapter.TYPE_TALENT) {
                    TopicTalentItem topicTalentItem = (TopicTalentItem) item;
                    if (topicTalentItem.getUserItem() != null && topicTalentItem.getUserItem().uid == uid){
                        topicTalentItem.getUserItem().relation = relation;
                        index = i;
                        break;
                    }
                }
            }
        }

        if (adapter != null && index >= 0) {
            adapter.notifyItemChanged(index);
        }
    }
}
