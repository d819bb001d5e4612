/*
 * Shows one of three community user lists, chosen from intent extras: the users a uid follows,
 * that uid's fans, or users matching a search key. onCreate sets the title and sends the first
 * request through the community manager. Replies arrive later on registered message receivers,
 * which rebuild or extend the inherited mItems and refresh the inner adapter. Paging tells "more"
 * replies from refreshes by comparing request ids with mMoreRequestId, and uses mStartId as the
 * cursor, with -1000 marking the end. Follow and unfollow results update the matching row and can
 * add or remove rows in follow or fans mode.
 */
package com.dw.btime.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.view.CommunityBaseListView;
import com.dw.btime.community.view.CommunityUserItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.bravero.webser.community.api.SearchItemListRes;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.community.UserListRes;
import com.bravero.webser.community.api.UserRelationRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.List;

public class CommunityUserListActivity extends CommunityDetailBaseActivity {
    /**
     * Raw User objects gathered across pages, kept beside mItems; its size is the offset for
     * search paging.
     */
    private List<User> userList;
    private UserListAdapter adapter;
    /**
     * fromFollow is tested before fromSearch everywhere, so follow mode wins if both flags are
     * set.
     */
    private boolean fromFollow = false;
    private boolean fromSearch = false;
    private String searchKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra keys read here match those written by buildIntent and buildIntentFromSearch; a
        // missing uid defaults to 0.
        searchKey = getIntent().getStringExtra("treasury_search_key");
        fromFollow = getIntent().getBooleanExtra("community_from_follow", false);
        fromSearch = getIntent().getBooleanExtra("community_from_search", false);
        mUid = getIntent().getLongExtra("uid", 0);
        setContentView(R.layout.community_user_list);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        // The title follows the same order as the request below: follows, then search, then fans.
        if (fromFollow) {
            mTitleBar.setTitle(R.string.str_community_own_follow);
        } else if (fromSearch) {
            mTitleBar.setTitle(R.string.str_community_xiangguan_users);
        } else {
            mTitleBar.setTitle(R.string.str_community_own_fans);
        }
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                back();
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        // Image loading is paused while the list scrolls; onResume relies on mIsScroll to avoid
        // restarting it mid-scroll.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this),
                true, this));
        // Only user rows (itemType 3) respond to taps, logging the click and opening that user
        // through toOwn; the "more" row (itemType 0) is ignored.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null || mListView == null) {
                    return;
                }
                BaseItem baseItem = (BaseItem) adapter.getItem(position);
                if (baseItem != null) {
                    if (baseItem.itemType == 3) {
                        CommunityUserItem item = (CommunityUserItem) baseItem;
                        AliAnalytics.logCommunityV3(getPageName(), "Click", item.logTrackInfo);
                        toOwn(item.uid);
                    }
                }
            }
        });
        // The state is set before the first request, because requestMoreUsers and onDoRefresh only
        // send when mState is 0 and the reply handlers reset it to 0.
        setState(1, false, true, true);
        // The first page starts at cursor 0 for follows and fans and at offset 0 for search; its
        // request id is not stored, so the reply is handled as a full replacement.
        if (fromFollow) {
            BTEngine.singleton().getCommunityMgr().requestFollowedUsers(mUid, 0);
        } else if (fromSearch) {
            BTEngine.singleton().getCommunityMgr().requestSearchItems(1, searchKey, 0, true);
        } else {
            BTEngine.singleton().getCommunityMgr().requestFanUsers(mUid, 0);
        }
    }

    private void back() {
        finish();
    }

    @Override
    public void setEmptyVisible(boolean visible, boolean isNet, String resetActionInfo) {
        BTViewUtils.setClickableEmptyViewVisible(mEmpty, this, visible, isNet, resetActionInfo, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // File loading resumes only when the list is not scrolling, so images are not fetched
        // during a fling.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is detached and both lists are dropped, so late replies find no adapter to
        // notify and userList starts from null.
        if (mListView != null) {
            mListView.setAdapter(null);
            adapter = null;
        }
        if (userList != null) {
            userList.clear();
            userList = null;
        }
    }

    private void showUnfollowDialog(final long uid, final String logInfo) {
        BTDialog.showListDialog(CommunityUserListActivity.this, R.string.str_operation,
                getResources().getStringArray(R.array.community_unfollow_list), true,
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int index) {
                        // Only the first entry of the dialog acts, calling unfollow; any other
                        // index closes it with nothing done. The result comes back on the
                        // "/community/user/follow" receiver.
                        switch (index) {
                            case 0: {
                                unfollow(uid, 0, logInfo);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Writes the avatar's target pixel size from dimension resources into the FileItem before each
     * BTImageLoader.loadImage call in getView; a null item is skipped.
     */
    private void setAvatarDisplaySize(FileItem avatarItem) {
        if (avatarItem == null) {
            return;
        }
        avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_recomm_follow_user_avatar_width);
        avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_recomm_follow_user_avatar_height);
    }

    /**
     * Rebuilds mItems from a first page or a refresh, replacing the old rows. A user already on
     * screen keeps its existing item object, updated from the new User and taken out of the old
     * list. A user with a null uid gets uid 0.
     */
    private void updateUserItems(List<User> userList) {
        List<BaseItem> items = new ArrayList<>();
        if (userList != null) {
            boolean hasMore = false;
            // A trailing "more" row is added only for a full page whose cursor is not the -1000
            // end mark. For example, 20 users with a start id from the server gives a more row,
            // while 19 users, or a null start id, gives none.
            if (userList.size() >= 20 && mStartId != -1000L) {
                hasMore = true;
            }
            long uid = 0;
            for (int index = 0; index < userList.size(); index++) {
                User user = userList.get(index);
                if (user != null) {
                    uid = 0;
                    if (user.getUid() != null) {
                        uid = user.getUid();
                    }
                    CommunityUserItem item = null;
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem oldItem = mItems.get(i);
                            if (oldItem != null && oldItem.itemType == 3) {
                                CommunityUserItem oldItem1 = (CommunityUserItem) oldItem;
                                if (oldItem1.uid == uid) {
                                    oldItem1.update(user);
                                    item = oldItem1;
                                    mItems.remove(i);
                                }
                            }
                        }
                    }
                    if (item == null) {
                        item = new CommunityUserItem(3, user, BaseItem.createKey(uid));
                    }
                    items.add(item);
                }
            }
            if (hasMore) {
                BaseItem moreItem = new BaseItem(0);
                items.add(moreItem);
            }
        }
        this.mItems = items;
        // Follow and fans modes pick their empty tip by whether mUid is the current user; search
        // mode passes an empty tip. A null list also lands here, because items stays empty.
        if (mItems.isEmpty()) {
            String tipStr = "";
            if (fromFollow) {
                tipStr = isSelf(mUid) ? getResources().getString(R.string.str_community_no_follow_tip) : getResources().getString(R.string.str_community_no_follow_tip1);
            } else if (!fromSearch) {
                tipStr = isSelf(mUid) ? getResources().getString(R.string.str_community_no_fans_tip) : getResources().getString(R.string.str_community_no_fans_tip1);
            }
            setEmptyVisible(true, false, tipStr);
        } else {
            setEmptyVisible(false, false, null);
        }
        // The adapter is created lazily on the first data, so getView never runs before mItems
        // holds something.
        if (adapter == null) {
            adapter = new UserListAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Search replies also drive the "more" flow. Messages without the
        // from_community_user_recomm flag are dropped before any state change.
        registerMessageReceiver("/community/search/items/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                boolean fromCommunity = bd.getBoolean("from_community_user_recomm", false);
                if (!fromCommunity) return;
                setState(0, false, false, true);
                int requestId = bd.getInt("requestId", 0);
                boolean isMore = false;
                // A reply counts as "more" only when its requestId equals the non-zero id saved by
                // requestMoreUsers; anything else, such as the first request or a refresh,
                // rebuilds the list.
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    isMore = true;
                }
                if (isMessageOK(msg)) {
                    SearchItemListRes res = (SearchItemListRes) msg.obj;
                    if (res != null) {
                        List<User> userListTemp = res.getResultUserList();
                        if (isMore) {
                            if (userList == null) {
                                userList = new ArrayList<>();
                            }
                            boolean hasMore = false;
                            if (userListTemp != null) {
                                // Search has no cursor, so a full page of 20 or more is the only
                                // sign that more results exist.
                                if (userListTemp.size() >= 20) {
                                    hasMore = true;
                                }
                                userList.addAll(userListTemp);
                            }
                            appendUserItems(userListTemp, hasMore);
                        } else {
                            // A null result list leaves userList as it was, but
                            // updateUserItems(null) still empties the visible rows and shows the
                            // empty view.
                            if (userListTemp != null) {
                                userList = userListTemp;
                            }
                            updateUserItems(userListTemp);
                        }
                    }
                } else {
                    // On failure, a "more" request just has its trailing more row removed, while a
                    // first load shows the network-style empty view only when nothing is displayed
                    // yet.
                    if (isMore) {
                        appendUserItems(null, false);
                    } else {
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/community/user/follow", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The waiting dialog is hidden on success or failure.
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    UserRelationRes res = (UserRelationRes) msg.obj;
                    // A missing relation falls back to 0, which the code below treats as "not
                    // following" and reports as an unfollow.
                    int relation = 0;
                    if (res != null && res.getRelation() != null) {
                        relation = res.getRelation();
                    }
                    long userid = 0;
                    Bundle bd = msg.getData();
                    if (bd != null) {
                        // The target user comes from the message bundle, not the response body; a
                        // missing bundle gives 0, which matches no real row.
                        userid = bd.getLong("uid", 0);
                    }
                    updateFollowState(userid, relation);
                    // Tips and errors are shown only while the activity is not paused, but the row
                    // state is always updated.
                    if (!mPause) {
                        if (relation == 1 || relation == 2) {
                            CommonUI.showTipInfo(CommunityUserListActivity.this, R.string.str_community_follow_success);
                        } else {
                            CommonUI.showTipInfo(CommunityUserListActivity.this, R.string.str_community_unfollow_success);
                        }
                    }
                } else {
                    if (!mPause) {
                        // A network error code is shown by code; any other failure shows the
                        // server's error text.
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommunityUserListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommunityUserListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/community/user/following/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Follows and fans share one handler, since both replies carry a UserListRes and
                // the same uid and requestId bundle keys.
                handleUserListMessage(msg);
            }
        });

        registerMessageReceiver("/community/user/fans/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                handleUserListMessage(msg);
            }
        });
    }

    /**
     * Handles a follows or fans page. The page is applied only when its uid bundle value equals
     * mUid, so replies meant for another user's list change nothing here.
     */
    private void handleUserListMessage(Message msg) {
        long userid = 0;
        int requestId = 0;
        Bundle bd = msg.getData();
        if (bd != null) {
            userid = bd.getLong("uid", 0);
            requestId = bd.getInt("requestId", 0);
        }
        if (userid == mUid) {
            setState(0, false, false, true);
            boolean isMore = false;
            if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                isMore = true;
            }
            if (isMessageOK(msg)) {
                UserListRes res = (UserListRes) msg.obj;
                if (res != null) {
                    // The cursor is taken from every successful reply, including a refresh; a null
                    // start id sets the -1000 end mark, which stops later "more" rows.
                    if (res.getStartId() != null) {
                        mStartId = res.getStartId();
                    } else {
                        mStartId = -1000L;
                    }
                    List<User> userListTemp = res.getUserList();
                    if (isMore) {
                        if (userList == null) {
                            userList = new ArrayList<>();
                        }
                        boolean hasMore = false;
                        if (userListTemp != null) {
                            // Unlike search, a full page is not enough here: the cursor must also
                            // be live. For example, 20 users with a null start id gives no more
                            // row.
                            if (userListTemp.size() >= 20 && mStartId != -1000L) {
                                hasMore = true;
                            }
                            userList.addAll(userListTemp);
                        }
                        appendUserItems(userListTemp, hasMore);
                    } else {
                        if (userListTemp != null) {
                            userList = userListTemp;
                        }
                        updateUserItems(userListTemp);
                    }
                }
            } else {
                if (isMore) {
                    appendUserItems(null, false);
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        }
    }

    /**
     * First sets the new relation on the first row with that uid. It then adds or removes rows in
     * two cases: the current user's own follows list, where the target is added or removed, and
     * another user's fans list whose owner is the target, where the current user joins or leaves
     * as a fan. The adapter is notified only if something changed.
     */
    private void updateFollowState(long uid, int relation) {
        boolean selfFollow = isSelf(mUid);
        boolean changed = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 3) {
                    CommunityUserItem item1 = (CommunityUserItem) item;
                    if (item1.uid == uid) {
                        item1.relation = relation;
                        changed = true;
                        break;
                    }
                }
            }
        }
        if (selfFollow) {
            if (fromFollow) {
                refreshFollowItem(uid, relation);
                changed = true;
            }
        } else if (!fromFollow && mUid == uid) {
            long currentUid = BTEngine.singleton().getUserMgr().getUID();
            refreshFollowItem(currentUid, relation);
            changed = true;
        }
        if (changed && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Relation 0 removes the first row with this uid and resets the empty view; any other relation
     * inserts a new row built from the manager's cached User.
     */
    private void refreshFollowItem(long uid, int relation) {
        if (relation == 0) {
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 3) {
                        CommunityUserItem item1 = (CommunityUserItem) item;
                        if (item1.uid == uid) {
                            mItems.remove(i);
                            break;
                        }
                    }
                }
                if (mItems.isEmpty()) {
                    // The tip depends only on fromFollow and on whether mUid is the current user;
                    // search mode falls into the fans tips.
                    String tipStr = fromFollow ? (isSelf(mUid) ? getResources().getString(R.string.str_community_no_follow_tip) : getResources().getString(R.string.str_community_no_follow_tip1)) : (isSelf(mUid) ? getResources().getString(R.string.str_community_no_fans_tip) : getResources().getString(R.string.str_community_no_fans_tip1));
                    setEmptyVisible(true, false, tipStr);
                } else {
                    setEmptyVisible(false, false, null);
                }
            }
        } else {
            User user = BTEngine.singleton().getCommunityMgr().getUserInCache(uid);
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            // A new row goes to index 1 when the list is not empty, after the existing first row;
            // an empty list just takes it at index 0. No check for an existing row with the same
            // uid is made.
            if (mItems.size() > 0) {
                mItems.add(1, new CommunityUserItem(3, user, BaseItem.createKey(uid)));
            } else {
                mItems.add(new CommunityUserItem(3, user, BaseItem.createKey(uid)));
            }
            setEmptyVisible(false, false, null);
        }
    }

    @Override
    public void onBTMore() {
        // The offset counts raw users received, not rows, so the more row does not shift it; only
        // search requests use it.
        int count = userList == null ? 0 : userList.size();
        requestMoreUsers(count);
    }

    /**
     * Requests the next page only when mState is 0, so a load already in flight blocks a second
     * one. The returned id is kept so the reply is recognised as "more". Follows and fans page by
     * the mStartId cursor, and search pages by the count offset.
     */
    private void requestMoreUsers(int count) {
        if (mState == 0) {
            setState(3, false, false, true);
            if (fromFollow) {
                mMoreRequestId = BTEngine.singleton().getCommunityMgr().requestFollowedUsers(mUid, mStartId);
            } else if (fromSearch) {
                mMoreRequestId = BTEngine.singleton().getCommunityMgr().requestSearchItems(1, searchKey, count, true);
            } else {
                mMoreRequestId = BTEngine.singleton().getCommunityMgr().requestFanUsers(mUid, mStartId);
            }
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        // A refresh uses the same gate and starts again from 0. Its id is not stored, so
        // mMoreRequestId keeps an older value and the reply rebuilds the list through
        // updateUserItems.
        if (mState == 0) {
            setState(2, false, false, true);
            if (fromFollow) {
                BTEngine.singleton().getCommunityMgr().requestFollowedUsers(mUid, 0);
            } else if (fromSearch) {
                BTEngine.singleton().getCommunityMgr().requestSearchItems(1, searchKey, 0, true);
            } else {
                BTEngine.singleton().getCommunityMgr().requestFanUsers(mUid, 0);
            }
        }
    }

    /**
     * Appends one page to the current rows. The last "more" row is removed first, scanning from
     * the end, and a new one is added only if hasMore. Users are appended without checking for
     * duplicates. Called with (null, false), it just removes the more row, which is how failed
     * "more" requests end.
     */
    private void appendUserItems(List<User> userList, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            if (mItems.size() > 0) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 0) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if (userList != null) {
            for (int index = 0; index < userList.size(); index++) {
                User user = userList.get(index);
                if (user != null) {
                    long uid = 0;
                    if (user.getUid() != null) {
                        uid = user.getUid();
                    }
                    CommunityUserItem item = new CommunityUserItem(3, user, BaseItem.createKey(uid));
                    mItems.add(item);
                }
            }
        }
        if (hasMore) {
            BaseItem moreItem = new BaseItem(0);
            mItems.add(moreItem);
        }
        // File loading is stopped before the adapter is refreshed.
        stopFileLoad();
        if (adapter == null) {
            adapter = new UserListAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getPageName() {
        // The analytics page name follows the same follow-then-search order as the title and the
        // requests.
        return fromFollow ? "Community_Followed_User_List" : fromSearch ? "Community_Search_User_Result" : "Community_Fans_List";
    }

    class UserListAdapter extends BaseAdapter {
        private UserListAdapter() {}

        @Override
        public int getCount() {
            // The adapter reads the activity's mItems directly, so every change to mItems must be
            // followed by notifyDataSetChanged or setAdapter.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions and a null list give null instead of throwing.
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            // The item type is used as the view type, so it must stay between 0 and 3 to match
            // getViewTypeCount.
            return item.itemType;
        }

        @Override
        public int getViewTypeCount() {
            // Four view types are declared, though only 0 (more row) and 3 (user row) are inflated
            // here; other types get no view.
            return 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            BaseItem baseItem = (BaseItem) getItem(position);
            if (baseItem == null)
                return view;
            // A new view is inflated only when no recycled one is given; recycled views come from
            // the same view type, so their tag holder matches the item type.
            if (convertView == null) {
                view = convertView;
                if (baseItem.itemType == 0) {
                    view = LayoutInflater.from(CommunityUserListActivity.this).inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(holder);
                } else if (baseItem.itemType == 3) {
                    view = LayoutInflater.from(CommunityUserListActivity.this).inflate(R.layout.community_recommend_user, parent, false);
                    MonitorTextView nameTv = (MonitorTextView) view.findViewById(R.id.displayName);
                    TextView fansTv = (TextView) view.findViewById(R.id.fans_tv);
                    TextView followTv = (TextView) view.findViewById(R.id.btn_follow);
                    TextView followedTv = (TextView) view.findViewById(R.id.btn_followed);
                    ImageView thumbIv = (ImageView) view.findViewById(R.id.user_avatar);
                    CommunityBaseListView.UserHolder holder = new CommunityBaseListView.UserHolder();
                    holder.fansTv = fansTv;
                    holder.followTv = followTv;
                    holder.nameTv = nameTv;
                    holder.thumbIv = thumbIv;
                    holder.followedTv = followedTv;
                    view.setTag(holder);
                }
            } else {
                view = convertView;
            }
            if (baseItem.itemType == 0) {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
                if (holder != null) {
                    // The more row's spinner follows mIsGetMore at bind time.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            } else if (baseItem.itemType == 3) {
                CommunityUserItem item = (CommunityUserItem) baseItem;
                CommunityBaseListView.UserHolder holder = (CommunityBaseListView.UserHolder) view.getTag();
                FileItem avatarItem = item.avatarItem;
                setAvatarDisplaySize(avatarItem);
                if (holder != null) {
                    final long uid = item.uid;
                    final String logInfo = item.logTrackInfo;
                    final int relation = item.relation;
                    // The current user's own row shows neither the follow button nor the followed
                    // label.
                    if (uid == BTEngine.singleton().getUserMgr().getUID()) {
                        holder.followTv.setVisibility(View.GONE);
                        holder.followedTv.setVisibility(View.GONE);
                    } else {
                        if (relation == 0) {
                            BTViewUtils.setViewVisible(holder.followTv);
                            BTViewUtils.setViewGone(holder.followedTv);
                        } else if (relation == 1) {
                            holder.followedTv.setText(R.string.str_community_followed);
                            BTViewUtils.setViewGone(holder.followTv);
                            BTViewUtils.setViewVisible(holder.followedTv);
                        } else if (relation == 2) {
                            holder.followedTv.setText(R.string.str_community_floow_each);
                            BTViewUtils.setViewGone(holder.followTv);
                            BTViewUtils.setViewVisible(holder.followedTv);
                        }
                    }
                    // The listeners capture the relation from this bind. A click after a follow
                    // result but before the list is refreshed acts on the old value. The follow
                    // button acts only for relation 0, and the followed label opens the unfollow
                    // dialog for 1 or 2.
                    holder.followTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (relation == 0) {
                                follow(uid, 0, logInfo);
                            }
                        }
                    });
                    holder.followedTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (relation == 1) {
                                showUnfollowDialog(uid, logInfo);
                            } else if (relation == 2) {
                                showUnfollowDialog(uid, logInfo);
                            }
                        }
                    });
                    if (!TextUtils.isEmpty(item.displayName)) {
                        holder.nameTv.setBTTextSmall(item.displayName);
                    } else {
                        holder.nameTv.setText("");
                    }
                    // Level 201 gets one badge drawable, any other positive level another, and
                    // zero or less clears the drawable so a recycled row loses its old badge.
                    if (item.level == 201L) {
                        holder.nameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_community_brand), null);
                    } else if (item.level > 0L) {
                        holder.nameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_community_renzheng), null);
                    } else {
                        holder.nameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                    // The baby age, when present, is put in front of the fans count with a space
                    // between; a count of 0 or less shows a literal "0".
                    String showAge = Utils.getBabyAge(CommunityUserListActivity.this, item.babyBirth, item.babyType);
                    String ageStr = "";
                    if (!TextUtils.isEmpty(showAge)) {
                        ageStr = showAge + " ";
                    }
                    if (item.fansNum > 0) {
                        holder.fansTv.setText(ageStr + getResources().getString(R.string.str_fans_format, CommunityUtils.getCommunityFormatNum(CommunityUserListActivity.this, item.fansNum)));
                    } else {
                        holder.fansTv.setText(ageStr + getResources().getString(R.string.str_fans_format, "0"));
                    }
                    if (avatarItem != null) {
                        avatarItem.isAvatar = true;
                    }
                    // The placeholder is set before the async load, which replaces any avatar left
                    // in a recycled row. isAvatar is set on the FileItem first so the loader knows
                    // it is loading an avatar.
                    holder.thumbIv.setImageResource(R.drawable.ic_relative_default_f);
                    BTImageLoader.loadImage(CommunityUserListActivity.this, avatarItem, holder);
                }
            }
            return view;
        }

    }

    /**
     * Builds the search-mode intent; the uid goes in but the search request itself uses only the
     * key.
     */
    public static Intent buildIntentFromSearch(Context context, long uid, String key) {
        Intent intent = new Intent(context, CommunityUserListActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("treasury_search_key", key);
        intent.putExtra("community_from_search", true);
        return intent;
    }

    /**
     * Builds a follow-mode intent when fromFollow is true and a fans-mode intent otherwise.
     */
    public static Intent buildIntent(Context context, long uid, boolean fromFollow) {
        Intent intent = new Intent(context, CommunityUserListActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("community_from_follow", fromFollow);
        return intent;
    }
}
