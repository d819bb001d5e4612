package com.dw.btime.usermsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.CommunityNewTopicActivity;
import com.dw.btime.community.view.CommunityCommentLikeItem;
import com.dw.btime.community.view.CommunityDoubleReplyItem;
import com.dw.btime.community.view.CommunityFollowItem;
import com.dw.btime.community.view.CommunityPostCommItem;
import com.dw.btime.community.view.CommunityPostCommentReplyItem;
import com.dw.btime.community.view.CommunityPostLikeItem;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.msg.InteractionGroup;
import com.bravero.webser.msg.api.InteractionGroupListRes;
import com.dw.btime.dto.msg.MsgCommunityCommentPost;
import com.bravero.webser.msg.api.MsgCommunityFollow;
import com.dw.btime.dto.msg.MsgCommunityLikeComment;
import com.dw.btime.dto.msg.MsgCommunityLikePost;
import com.dw.btime.dto.msg.MsgCommunityReply2Comment;
import com.dw.btime.dto.msg.MsgCommunityReply2Reply;
import com.dw.btime.dto.msg.MsgIdeaAnswer;
import com.dw.btime.dto.msg.MsgIdeaComment;
import com.bravero.webser.msg.api.MsgIdeaLikeAnswer;
import com.dw.btime.dto.msg.MsgIdeaLikeComment;
import com.dw.btime.dto.msg.MsgIdeaReply2Comment;
import com.dw.btime.dto.msg.MsgIdeaReply2Reply;
import com.bravero.webser.msg.api.MsgLibLikeComment;
import com.bravero.webser.msg.api.MsgLibReply2Comment;
import com.bravero.webser.msg.api.MsgLibReply2Reply;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.MsgMgr;
import com.dw.btime.goodidea.msg.MsgIdeaAnswerItem;
import com.dw.btime.goodidea.msg.MsgIdeaCommentItem;
import com.dw.btime.goodidea.msg.MsgIdeaLikeAnswerItem;
import com.dw.btime.goodidea.msg.MsgIdeaLikeCommentItem;
import com.dw.btime.goodidea.msg.MsgIdeaReply2CommentItem;
import com.dw.btime.goodidea.msg.MsgIdeaReply2ReplyItem;
import com.dw.btime.treasury.TreasuryAddCommentActivity;
import com.dw.btime.treasury.view.TreasuryMsgCommentItem;
import com.dw.btime.treasury.view.TreasuryMsgLikeItem;
import com.dw.btime.treasury.view.TreasuryMsgReplyItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtBottomLineHelper;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class InterActionMsgListActivity extends InterActionMsgBaseActivity {
    private boolean mBackPressed = false;
    private int mContentUnreadCount;
    private GetCountReceiver mCountReceiver;
    private View mTitleBarBottomLine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEmptyHeight = ScreenUtils.getScreenHeight(this) - getResources().getDimensionPixelSize(R.dimen.interaction_msg_top_item_height) * 2 -
                getResources().getDimensionPixelSize(R.dimen.title_bar_height) - ScreenUtils.getStatusBarHeight(this) - 3;
        String title = getIntent().getStringExtra("title");
        boolean isUnRead = false;
        boolean refreshed = false;
        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
        int unRead = msgMgr.getUnReadCount(mGroupType, mGid);
        if (unRead > 0) {
            isUnRead = true;
        }
        registerCountReceiver();

        mInterMsgGroupType = 2;
        Config config = BTEngine.singleton().getConfig();

        if (mInterMsgGroupType == 1) {
            mOldLastViewId = config.getMsgFollowLastViewId();
        } else if (mInterMsgGroupType == 0) {
            mOldLastViewId = config.getMsgLikeLastViewId();
        } else if (mInterMsgGroupType == 2) {
            mOldLastViewId = config.getMsgContentLastViewId();
        }
        setContentView(R.layout.refresh_list);
        findViewById(R.id.root).setBackgroundColor(0xfff2f2f2);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        } else {
            titleBar.setTitle(R.string.str_interaction_msg_title);
        }
        mTitleBarBottomLine = titleBar.getBtLine();
        BtBottomLineHelper.initTitleBarBottomLineGone(mTitleBarBottomLine);

        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {

            @Override
            public void onBack(View v) {
                closePage();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setSelector(new ColorDrawable(0));
        mListView.setOnScrollListener(new PauseOnScrollListener(
                SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onListItemClick(position - mListView.getHeaderViewsCount());
            }
        });


        List<UserMsg> list = msgMgr.getInteractionList(mInterMsgGroupType);

        if (list == null || list.isEmpty()) {
            setState(1, true, false, true);
            msgMgr.refreshInteractionGroup(0);
            refreshed = true;
        } else {
            setState(0, false, false, true);
            buildListItems(toInteractionGroups(list));
        }

        // refresh again when there are unread messages or the cache is older than 10 minutes
        if (!refreshed && (isUnRead
                || System.currentTimeMillis() - msgMgr.getInteractionRefreshTime(mInterMsgGroupType) > 600000)) {
            msgMgr.refreshInteractionGroup(0);
        }
        MyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideCommunityTabBadge();
            }
        }, 100);
    }

    private List<InteractionGroup> toInteractionGroups(List<UserMsg> list) {
        if (list == null) return null;
        List<InteractionGroup> groupList = new ArrayList<InteractionGroup>();
        FollowLikeItem item = BTEngine.singleton().getConfig().getMsgFollowLikeItem();

        if (item != null) {
            InteractionGroup interactionGroup = new InteractionGroup();
            interactionGroup.setGroupType(0);
            interactionGroup.setTitle(item.likeTitle);
            interactionGroup.setUnreadCount(item.unReadLikeCount);
            groupList.add(interactionGroup);

            interactionGroup = new InteractionGroup();
            interactionGroup.setGroupType(1);
            interactionGroup.setTitle(item.followTitle);
            interactionGroup.setUnreadCount(item.unReadFollowCount);
            groupList.add(interactionGroup);
        }

        InteractionGroup interactionGroup = new InteractionGroup();
        interactionGroup.setMsgList(list);
        interactionGroup.setGroupType(2);
        groupList.add(interactionGroup);

        return groupList;
    }

    @Override
    public void onScroll(AbsListView view,
                         int firstVisibleItem,
                         int visibleItemCount,
                         int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        BtBottomLineHelper.displayTitleBarBottomLine(view, mTitleBarBottomLine);
    }

    private void closePage() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mBackPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mBackPressed) {
            mBackPressed = false;
            closePage();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        if (mState == 0) {
            mIsRefresh = true;
            setState(2, false, false, true);
            BTEngine.singleton().getMsgMgr().refreshInteractionGroup(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterCountReceiver();
    }

    private void clearFollowLikeUnread(int type) {
        MsgMgr mgr = BTEngine.singleton().getMsgMgr();
        int unreadCount = mgr.getUnReadCount(mGroupType, mGid);
        boolean isUpadte = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 9) {
                    FollowLikeItem fitem = (FollowLikeItem) item;
                    if (type == 1) {
                        int count = unreadCount - fitem.unReadFollowCount;
                        if (count < 0) {
                            count = 0;
                        }
                        mgr.setUnReadCount(mGroupType, mGid, count);
                        fitem.unReadFollowCount = 0;
                        isUpadte = true;
                        break;
                    } else if (type == 0) {
                        int count = unreadCount - fitem.unReadLikeCount;
                        if (count < 0) {
                            count = 0;
                        }
                        mgr.setUnReadCount(mGroupType, mGid, count);
                        fitem.unReadLikeCount = 0;
                        isUpadte = true;
                        break;
                    }
                }
            }
        }
        if (isUpadte && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/msg/interaction/group/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, true);
                if (isMessageOK(msg)) {
                    InteractionGroupListRes res = (InteractionGroupListRes) msg.obj;
                    if (res != null) {
                        List<InteractionGroup> groupList = res.getGroupList();
                        if (groupList != null) {
                            buildListItems(groupList);
                        }
                    }
                } else {
                    mIsRefresh = false;
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });

    }

    /**
     * 隐藏社区tab角标
     */
    private void hideCommunityTabBadge() {
        BTEngine.singleton().getBroadcastMgr().sendCleanInteractionMsg(mGid, mGroupType);
    }

    private void registerCountReceiver() {
        mCountReceiver = new GetCountReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_community_msg_like_clean");
        filter.addAction("action_community_msg_follow_clean");
        try {
            BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(mCountReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterCountReceiver() {
        BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(mCountReceiver);
        mCountReceiver = null;
    }


    private FollowLikeItem buildFollowLikeItem() {
        FollowLikeItem item = new FollowLikeItem(9);
        item.unReadLikeCount = 0;
        item.unReadFollowCount = 0;
        item.followTitle = getResources().getString(R.string.str_community_msg_geted_follow);
        item.likeTitle = getResources().getString(R.string.str_community_msg_geted_like);
        return item;
    }

    private boolean isGroupListEmpty(List<InteractionGroup> groupList) {
        if (groupList != null && !groupList.isEmpty()) {
            List<UserMsg> list = new ArrayList<>();

            for (InteractionGroup interactionGroup : groupList) {
                if (interactionGroup != null && interactionGroup.getGroupType() != null
                        && interactionGroup.getGroupType() == 2 && interactionGroup.getMsgList() != null) {
                    list.addAll(interactionGroup.getMsgList());
                }
            }
            if (list.isEmpty()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    private void buildListItems(List<InteractionGroup> groupList) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        FollowLikeItem likeFollowItem = buildFollowLikeItem();
        items.add(likeFollowItem);

        boolean isNullMsg = isGroupListEmpty(groupList);
        if (isNullMsg) {
            items.add(new BaseItem(21));
        }

        if (groupList != null) {
            for (int i = 0; i < groupList.size(); i++) {
                InteractionGroup group = groupList.get(i);
                if (group != null && group.getGroupType() != null) {
                    int type = group.getGroupType();
                    if (type == 0) {
                        if (!TextUtils.isEmpty(group.getTitle())) {

                            likeFollowItem.likeTitle = group.getTitle();
                        }
                        if (group.getUnreadCount() != null) {
                            likeFollowItem.unReadLikeCount = group.getUnreadCount();
                        }
                    } else if (type == 1) {
                        if (!TextUtils.isEmpty(group.getTitle())) {
                            likeFollowItem.followTitle = group.getTitle();
                        }
                        if (group.getUnreadCount() != null) {
                            likeFollowItem.unReadFollowCount = group.getUnreadCount();
                        }
                    } else if (type == 2) {
                        int unreadCount = 0;
                        if (group.getUnreadCount() != null) {
                            unreadCount = group.getUnreadCount();
                        }

                        if (!mIsRefresh) {
                            mContentUnreadCount = unreadCount;
                        } else {
                            if (unreadCount <= 0) {
                                unreadCount = mContentUnreadCount;
                            } else {
                                mContentUnreadCount = unreadCount;
                                mOldLastViewId = mLastViewId;
                            }
                        }
                        mIsRefresh = false;
                        int totalUnreadCount = likeFollowItem.unReadLikeCount + likeFollowItem.unReadFollowCount;
                        List<UserMsg> list = group.getMsgList();
                        if (list != null) {
                            if (!list.isEmpty()) {
                                UserMsg lastOne = list.get(list.size() - 1);
                                if (lastOne != null && lastOne.getMid() != null) {
                                    mLastId = lastOne.getMid();
                                }

                                UserMsg firstOne = list.get(0);
                                if (firstOne != null && firstOne.getMid() != null) {
                                    mLastViewId = firstOne.getMid();
                                }
                                if (mOldLastViewId > 0 && mLastViewId > mOldLastViewId) {
                                    items.add(new TitleItem(10, getResources().getString(R.string.str_community_msg_new_sms)));
                                } else {
                                    items.add(new BaseItem(7));
                                }
                            }


                            boolean hasMore = list.size() >= 20;
                            Gson gson = GsonUtil.createGson();
                            long nid = 0;
                            int msgType = -1;
                            int count = 0;

                            MsgCommunityCommentPost postComment = null;
                            MsgCommunityLikePost postLike = null;
                            MsgCommunityLikeComment commentLike = null;
                            MsgCommunityReply2Comment commentReply = null;
                            MsgCommunityReply2Reply commentDoubleReply = null;
                            MsgCommunityFollow userFollow = null;
                            MsgLibLikeComment treasuryLike = null;
                            MsgLibReply2Comment treasuryComment = null;
                            MsgLibReply2Reply treasuryReply = null;

                            for (UserMsg msg : list) {
                                if (msg == null) continue;
                                String json = msg.getData();
                                if (TextUtils.isEmpty(json)) continue;
                                if (msg.getMsgType() != null) {
                                    msgType = msg.getMsgType();
                                }
                                if (msg.getMid() != null) {
                                    nid = msg.getMid();
                                }
                                if (nid != 0 && nid == mOldLastViewId && count > 0) {
                                    items.add(new BaseItem(8));
                                    items.add(new BaseItem(7));
                                }

                                if (msgType == 4204) {
                                    try {
                                        postComment = gson.fromJson(json, MsgCommunityCommentPost.class);
                                    } catch (Exception e) {
                                        postComment = null;
                                        e.printStackTrace();
                                    }
                                    if (postComment == null) {
                                        continue;
                                    }
                                    CommunityPostCommItem item = null;
                                    if (mItems != null) {
                                        for (int k = 0; k < mItems.size(); k++) {
                                            BaseItem baseItem = mItems.get(k);
                                            if (baseItem != null && baseItem.itemType == 2) {
                                                CommunityPostCommItem nItem = (CommunityPostCommItem) baseItem;
                                                if (nItem.nid == nid) {
                                                    item = nItem;
                                                    item.update(postComment, this);
                                                    mItems.remove(k);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (item == null) {
                                        item = new CommunityPostCommItem(2, postComment, nid, this);
                                    }
                                    items.add(item);
                                    items.add(new BaseItem(7));
                                    count++;
                                } else if (msgType == 4202) {
                                    try {
                                        postLike = gson.fromJson(json, MsgCommunityLikePost.class);
                                    } catch (Exception e) {
                                        postLike = null;
                                        e.printStackTrace();
                                    }
                                    if (postLike == null) {
                                        continue;
                                    }
                                    CommunityPostLikeItem item = null;
                                    if (mItems != null) {
                                        for (int k = 0; k < mItems.size(); k++) {
                                            BaseItem baseItem = mItems.get(k);
                                            if (baseItem != null && baseItem.itemType == 5) {
                                                CommunityPostLikeItem nItem = (CommunityPostLikeItem) baseItem;
                                                if (nItem.nid == nid) {
                                                    item = nItem;
                                                    item.update(postLike, this);
                                                    mItems.remove(k);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (item == null) {
                                        item = new CommunityPostLikeItem(5, postLike, nid, this);
                                    }
                                    items.add(item);
                                    items.add(new BaseItem(7));
                                    count++;
                                } else if (msgType == 4203) {
                                    try {
                                        commentLike = gson.fromJson(json, MsgCommunityLikeComment.class);
                                    } catch (Exception e) {
                                        commentLike = null;
                                        e.printStackTrace();
                                    }
                                    if (commentLike == null) {
                                        continue;
                                    }
                                    CommunityCommentLikeItem item = null;
                                    if (mItems != null) {
                                        for (int k = 0; k < mItems.size(); k++) {
                                            BaseItem baseItem = mItems.get(k);
                                            if (baseItem != null && baseItem.itemType == 6) {
                                                CommunityCommentLikeItem nItem = (CommunityCommentLikeItem) baseItem;
                                                if (nItem.nid == nid) {
                                                    item = nItem;
                                                    item.update(commentLike, this);
                                                    mItems.remove(k);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (item == null) {
                                        item = new CommunityCommentLikeItem(6, commentLike, nid, this);
                                    }
                                    items.add(item);
                                    items.add(new BaseItem(7));
                                    count++;
                                } else if (msgType == 4205) {
                                    try {
                                        commentReply = gson.fromJson(json, MsgCommunityReply2Comment.class);
                                    } catch (Exception e) {
                                        commentReply = null;
                                        e.printStackTrace();
                                    }
                                    if (commentReply == null) {
                                        continue;
                                    }

                                    CommunityPostCommentReplyItem item = null;
                                    if (mItems != null) {
                                        for (int k = 0; k < mItems.size(); k++) {
                                            BaseItem baseItem = mItems.get(k);
                                            if (baseItem != null && baseItem.itemType == 3) {
                                                CommunityPostCommentReplyItem nItem = (CommunityPostCommentReplyItem) baseItem;
                                                if (nItem.nid == nid) {
                                                    item = nItem;
                                                    item.update(commentReply, this);
                                                    mItems.remove(k);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (item == null) {
                                        item = new CommunityPostCommentReplyItem(3, commentReply, nid, this);
                                    }
                                    items.add(item);
                                    items.add(new BaseItem(7));
                                    count++;
                                } else if (msgType == 4206) {
                                    try {
                                        commentDoubleReply = gson.fromJson(json, MsgCommunityReply2Reply.class);
                                    } catch (Exception e) {
                                        commentDoubleReply = null;
                                        e.printStackTrace();
                                    }
                                    if (commentDoubleReply == null) {
                                        continue;
                                    }
                                    CommunityDoubleReplyItem item = null;
                                    if (mItems != null) {
                                        for (int k = 0; k < mItems.size(); k++) {
                                            BaseItem baseItem = mItems.get(k);
                                            if (baseItem != null && baseItem.itemType == 4) {
                                                CommunityDoubleReplyItem nItem = (CommunityDoubleReplyItem) baseItem;
                                                if (nItem.nid == nid) {
                                                    item = nItem;
                                                    item.update(commentDoubleReply, this);
                                                    mItems.remove(k);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (item == null) {
                                        item = new CommunityDoubleReplyItem(4, commentDoubleReply, nid, this);
                                    }
                                    items.add(item);
                                    items.add(new BaseItem(7));
                                    count++;
                                } else if (msgType == 4201) {
                                    try {
                                        userFollow = gson.fromJson(json, MsgCommunityFollow.class);
                                    } catch (Exception e) {
                                        userFollow = null;
                                        e.printStackTrace();
                                    }

                                    if (userFollow == null) {
                                        continue;
                                    }
                                    CommunityFollowItem item = null;
                                    if (mItems != null) {
                                        for (int k = 0; k < mItems.size(); k++) {
                                            BaseItem baseItem = mItems.get(k);
                                            if (baseItem != null && baseItem.itemType == 1) {
                                                CommunityFollowItem nItem = (CommunityFollowItem) baseItem;
                                                if (nItem.nid == nid) {
                                                    item = nItem;
                                                    item.update(userFollow);
                                                    mItems.remove(k);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (item == null) {
                                        item = new CommunityFollowItem(1, userFollow, nid);
                                    }
                                    items.add(item);
                                    items.add(new BaseItem(7));
                                    count++;
                                } else if (msgType == 4101) {
                                    try {
                                        treasuryLike = gson.fromJson(json, MsgLibLikeComment.class);
                                    } catch (Exception e) {
                                        treasuryLike = null;
                                        e.printStackTrace();
                                    }
                                    if (treasuryLike == null) {
                                        continue;
                                    }
                                    TreasuryMsgLikeItem item = null;
                                    if (mItems != null) {
                                        for (int k = 0; k < mItems.size(); k++) {
                                            BaseItem baseItem = mItems.get(k);
                                            if (baseItem != null && baseItem.itemType == 12) {
                                                TreasuryMsgLikeItem nItem = (TreasuryMsgLikeItem) baseItem;
                                                if (nItem.nid == nid) {
                                                    item = nItem;
                                                    item.update(treasuryLike);
                                                    mItems.remove(k);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (item == null) {
                                        item = new TreasuryMsgLikeItem(12, treasuryLike, nid);
                                    }
                                    items.add(item);
                                    items.add(new BaseItem(7));
                                    count++;
                                } else if (msgType == 4102) {
                                    try {
                                        treasuryComment = gson.fromJson(json, MsgLibReply2Comment.class);
                                    } catch (Exception e) {
                                        treasuryComment = null;
                                        e.printStackTrace();
                                    }
                                    if (treasuryComment == null) {
                                        continue;
                                    }

                                    TreasuryMsgCommentItem item = null;
                                    if (mItems != null) {
                                        for (int k = 0; k < mItems.size(); k++) {
                                            BaseItem baseItem = mItems.get(k);
                                            if (baseItem != null && baseItem.itemType == 13) {
                                                TreasuryMsgCommentItem nItem = (TreasuryMsgCommentItem) baseItem;
                                                if (nItem.nid == nid) {
                                                    item = nItem;
                                                    item.update(treasuryComment);
                                                    mItems.remove(k);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (item == null) {
                                        item = new TreasuryMsgCommentItem(13, treasuryComment, nid);
                                    }
                                    items.add(item);
                                    items.add(new BaseItem(7));
                                    count++;
                                } else if (msgType == 4103) {
                                    try {
                                        treasuryReply = gson.fromJson(json, MsgLibReply2Reply.class);
                                    } catch (Exception e) {
                                        treasuryReply = null;
                                        e.printStackTrace();
                                    }
                                    if (treasuryReply == null) {
                                        continue;
                                    }
                                    TreasuryMsgReplyItem item = null;
                                    if (mItems != null) {
                                        for (int k = 0; k < mItems.size(); k++) {
                                            BaseItem baseItem = mItems.get(k);
                                            if (baseItem != null && baseItem.itemType == 14) {
                                                TreasuryMsgReplyItem nItem = (TreasuryMsgReplyItem) baseItem;
                                                if (nItem.nid == nid) {
                                                    item = nItem;
                                                    item.update(treasuryReply);
                                                    mItems.remove(k);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (item == null) {
                                        item = new TreasuryMsgReplyItem(14, treasuryReply, nid);
                                    }
                                    items.add(item);
                                    items.add(new BaseItem(7));
                                    count++;
                                } else if (msgType == 4299) {
                                    //回答问题通知

                                    MsgIdeaAnswer answer = null;
                                    try {
                                        answer = gson.fromJson(json, MsgIdeaAnswer.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (answer == null) continue;
                                    if (answer.getQuestion() != null && answer.getQuestion().getQid() != null) {
                                        BTEngine.singleton().getIdeaMgr().saveQuestionToCache(answer.getQuestion());
                                    }
                                    MsgIdeaAnswerItem item = null;
                                    if (mItems != null) {
                                        for (int k = 0; k < mItems.size(); k++) {
                                            BaseItem baseItem = mItems.get(k);
                                            if (baseItem != null && baseItem.itemType == 15) {
                                                item = (MsgIdeaAnswerItem) baseItem;
                                                if (item.nid == nid) {
                                                    item.update(answer);
                                                    mItems.remove(k);
                                                    break;
                                                }
                                                item = null;
                                            }
                                        }
                                    }
                                    if (item == null)
                                        item = new MsgIdeaAnswerItem(answer, 15, nid);
                                    item.logTrackInfo = msg.getLogTrackInfo();
                                    items.add(item);
                                    items.add(new BaseItem(7));
                                    count++;
                                } else if (msgType == 4296) {
                                    //评论问题通知

                                    MsgIdeaComment comment = null;
                                    try {
                                        comment = gson.fromJson(json, MsgIdeaComment.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (comment == null) continue;
                                    if (comment.getQuestion() != null && comment.getQuestion().getQid() != null) {
                                        BTEngine.singleton().getIdeaMgr().saveQuestionToCache(comment.getQuestion());
                                    }
                                    MsgIdeaCommentItem item = null;
                                    if (mItems != null) {
                                        for (int k = 0; k < mItems.size(); k++) {
                                            BaseItem baseItem = mItems.get(k);
                                            if (baseItem != null && baseItem.itemType == 18) {
                                                item = (MsgIdeaCommentItem) baseItem;
                                                if (item.nid == nid) {
                                                    item.update(comment);
                                                    mItems.remove(k);
                                                    break;
                                                }
                                                item = null;
                                            }
                                        }
                                    }
                                    if (item == null)
                                        item = new MsgIdeaCommentItem(comment, 18, nid);
                                    item.logTrackInfo = msg.getLogTrackInfo();
                                    items.add(item);
                                    items.add(new BaseItem(7));
                                    count++;
                                } else if (msgType == 4298) {
                                    //赞答案通知

                                    MsgIdeaLikeAnswer likeAnswer = null;
                                    try {
                                        likeAnswer = gson.fromJson(json, MsgIdeaLikeAnswer.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (likeAnswer == null) continue;
                                    if (likeAnswer.getQuestion() != null && likeAnswer.getQuestion().getQid() != null) {
                                        BTEngine.singleton().getIdeaMgr().saveQuestionToCache(likeAnswer.getQuestion());
                                    }
                                    MsgIdeaLikeAnswerItem item = null;
                                    if (mItems != null) {
                                        for (int k = 0; k < mItems.size(); k++) {
                                            BaseItem baseItem = mItems.get(k);
                                            if (baseItem != null && baseItem.itemType == 16) {
                                                item = (MsgIdeaLikeAnswerItem) baseItem;
                                                if (item.nid == nid) {
                                                    item.update(likeAnswer);
                                                    mItems.remove(k);
                                                    break;
                                                }
                                                item = null;
                                            }
                                        }
                                    }
                                    if (item == null)
                                        item = new MsgIdeaLikeAnswerItem(likeAnswer, 16, nid);
                                    items.add(item);
                                    items.add(new BaseItem(7));
                                    count++;
                                } else if (msgType == 4297) {
                                    //赞评论通知

                                    MsgIdeaLikeComment likeComment = null;
                                    try {
                                        likeComment = gson.fromJson(json, MsgIdeaLikeComment.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (likeComment == null) continue;
                                    if (likeComment.getQuestion() != null && likeComment.getQuestion().getQid() != null) {
                                        BTEngine.singleton().getIdeaMgr().saveQuestionToCache(likeComment.getQuestion());
                                    }
                                    MsgIdeaLikeCommentItem item = null;
                                    if (mItems != null) {
                                        for (int k = 0; k < mItems.size(); k++) {
                                            BaseItem baseItem = mItems.get(k);
                                            if (baseItem != null && baseItem.itemType == 17) {
                                                item = (MsgIdeaLikeCommentItem) baseItem;
                                                if (item.nid == nid) {
                                                    item.update(likeComment);
                                                    mItems.remove(k);
                                                    break;
                                                }
                                                item = null;
                                            }
                                        }
                                    }
                                    if (item == null)
                                        item = new MsgIdeaLikeCommentItem(likeComment, 17, nid);
                                    items.add(item);
                                    items.add(new BaseItem(7));
                                    count++;
                                } else if (msgType == 4295) {
                                    //回复评论通知

                                    MsgIdeaReply2Comment replay2Comment = null;
                                    try {
                                        replay2Comment = gson.fromJson(json, MsgIdeaReply2Comment.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (replay2Comment == null) continue;
                                    if (replay2Comment.getQuestion() != null && replay2Comment.getQuestion().getQid() != null) {
                                        BTEngine.singleton().getIdeaMgr().saveQuestionToCache(replay2Comment.getQuestion());
                                    }
                                    MsgIdeaReply2CommentItem item = null;
                                    if (mItems != null) {
                                        for (int k = 0; k < mItems.size(); k++) {
                                            BaseItem baseItem = mItems.get(k);
                                            if (baseItem != null && baseItem.itemType == 19) {
                                                item = (MsgIdeaReply2CommentItem) baseItem;
                                                if (item.nid == nid) {
                                                    item.update(replay2Comment);
                                                    mItems.remove(k);
                                                    break;
                                                }
                                                item = null;
                                            }
                                        }
                                    }
                                    if (item == null)
                                        item = new MsgIdeaReply2CommentItem(replay2Comment, 19, nid);
                                    item.logTrackInfo = msg.getLogTrackInfo();
                                    items.add(item);
                                    items.add(new BaseItem(7));
                                    count++;
                                } else if (msgType == 4294) {
                                    //回复回复通知

                                    MsgIdeaReply2Reply replay2Reply = null;
                                    try {
                                        replay2Reply = gson.fromJson(json, MsgIdeaReply2Reply.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (replay2Reply == null) continue;
                                    if (replay2Reply.getQuestion() != null && replay2Reply.getQuestion().getQid() != null) {
                                        BTEngine.singleton().getIdeaMgr().saveQuestionToCache(replay2Reply.getQuestion());
                                    }
                                    MsgIdeaReply2ReplyItem item = null;
                                    if (mItems != null) {
                                        for (int k = 0; k < mItems.size(); k++) {
                                            BaseItem baseItem = mItems.get(k);
                                            if (baseItem != null && baseItem.itemType == 20) {
                                                item = (MsgIdeaReply2ReplyItem) baseItem;
                                                if (item.nid == nid) {
                                                    item.update(replay2Reply);
                                                    mItems.remove(k);
                                                    break;
                                                }
                                                item = null;
                                            }
                                        }
                                    }
                                    if (item == null)
                                        item = new MsgIdeaReply2ReplyItem(replay2Reply, 20, nid);
                                    item.logTrackInfo = msg.getLogTrackInfo();
                                    items.add(item);
                                    items.add(new BaseItem(7));
                                    count++;
                                }


                            }

                            if (hasMore) {
                                items.add(mMoreItem);
                            }
                        }


                    }

                }
            }
        }


        mItems = items;
        stopFileLoad();
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }

        if (mAdapter == null) {
            mAdapter = new MsgAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMsgReply(String replyTip, long nid, long pid, long uid, int commentType, int itemId) {
        if (itemId > 0) {
            openTreasuryCommentActivity(replyTip, nid, pid, uid, commentType, itemId);
        } else {
            openCommunityReplyActivity(replyTip, nid, pid, uid, true);
        }
    }

    private void openTreasuryCommentActivity(String replyTip, long nid, long pid, long uid, int commentType, int itemId) {
        Intent intent = new Intent(this, TreasuryAddCommentActivity.class);
        intent.putExtra("community_reply_tip", replyTip);
        intent.putExtra("uid", uid);
        if (commentType == 1008) {
            intent.putExtra("treasury_content_type", 0);
        } else {
            intent.putExtra("treasury_content_type", commentType);
        }
        intent.putExtra("community_reply_id", pid);
        intent.putExtra("community_comment_id", nid);
        intent.putExtra("community_from_comment", false);
        intent.putExtra("from_treasury_comment_detail", true);
        intent.putExtra("treasury_item_id", itemId);
        startActivity(intent);
    }

    private void openCommunityReplyActivity(String replyTip, long nid, long pid, long uid, boolean fromReplyAdd) {
        Intent intent = new Intent(this, CommunityNewTopicActivity.class);
        intent.putExtra("community_from_reply", true);
        intent.putExtra("community_reply_tip", replyTip);
        intent.putExtra("community_comment_id", nid);
        if (pid > 0) {
            intent.putExtra("community_reply_id", pid);
        }
        intent.putExtra("community_need_reply_add", fromReplyAdd);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "Message_Interaction";
    }

    @Override
    protected boolean isContent() {
        return true;
    }

    public class GetCountReceiver extends BroadcastReceiver {
        public GetCountReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Config config = BTEngine.singleton().getConfig();
            FollowLikeItem item = config.getMsgFollowLikeItem();
            if ("action_community_msg_like_clean".equals(action)) {
                if (item != null) {
                    item.unReadLikeCount = 0;
                    config.setMsgFollowLikeItem(item);
                }
                clearFollowLikeUnread(0);
            } else if ("action_community_msg_follow_clean".equals(action)) {
                clearFollowLikeUnread(1);
                if (item != null) {
                    item.unReadFollowCount = 0;
                    config.setMsgFollowLikeItem(item);
                }
            }
        }
    }

}
