/*
 * Shows the users who liked one community post, whose id comes from the intent extra
 * "community_post_id". onCreate sends the first request through the community manager. Replies
 * arrive as "/community/post/like/user/get" messages and are filtered by post id. A reply whose
 * request id matches the one saved by loadMore is appended by appendUsers; any other reply
 * replaces the list through setUsers. The shared state is mItems, the adapter, startId (the paging
 * cursor) and requestId, and a trailing type-1 item marks that another page can be fetched.
 */
package com.dw.btime.community;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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

import com.dw.btime.BTListBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.my.MyCommunityActivity;
import com.dw.btime.community.view.CommunityUserItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.community.LikedUserListRes;
import com.dw.btime.dto.community.User;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

public class CommunityUserLikedListActivity extends BTListBaseActivity {
    private long postId;
    private LikedUserAdapter adapter;
    private boolean paused;
    /**
     * One shared type-1 item is reused as the load-more row, so appendUsers can find and remove it
     * by type before adding a new page.
     */
    private BaseItem moreItem = new BaseItem(1);
    /**
     * The avatar size is read once in onCreate and copied onto each avatar item in getView before
     * loading.
     */
    private int avatarWidth;
    private int avatarHeight;
    // id of the pending load-more request
    private long requestId = 0;
    /**
     * Paging cursor taken from the last reply. The value -1000 is set when the reply has no start
     * id, and it turns off the load-more row in both setUsers and appendUsers.
     */
    private long startId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paused = false;
        mDestroy = false;
        Resources resource = getResources();
        avatarWidth = resource.getDimensionPixelSize(R.dimen.community_user_avatar_width);
        avatarHeight = resource.getDimensionPixelSize(R.dimen.community_user_avatar_height);
        Intent it = getIntent();
        postId = it.getLongExtra("community_post_id", 0);
        setContentView(R.layout.refresh_list);
        initViews();
        // The message handler later sets the state back to 0. onDoRefresh and loadMore both send a
        // request only when mState is 0.
        setState(1, false, true, true);
        // Start id 0 asks for the first page. requestId is still 0 here, so the handler treats
        // this reply as a full replace, not an append.
        BTEngine.singleton().getCommunityMgr().requestUserLikedList(postId, 0, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Image loading restarts only when the list is not being scrolled.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is detached before mItems is cleared and set to null, so the list stops
        // reading the items.
        if (mListView != null) {
            mListView.setAdapter(null);
            adapter = null;
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
        mDestroy = true;
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_community_zan);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                goBack();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long itemId) {
                // Only type-0 rows are CommunityUserItem, so the type check guards the cast. Taps
                // on the load-more row or a divider do nothing.
                if (adapter != null && pos >= 0 && pos < adapter.getCount()) {
                    BaseItem baseItem = (BaseItem) adapter.getItem(pos);
                    if (baseItem != null && baseItem.itemType == 0) {
                        CommunityUserItem item = (CommunityUserItem) baseItem;
                        openUserProfile(item.uid);
                    }
                }
            }
        });
    }

    private void openUserProfile(long uid) {
        Intent i = MyCommunityActivity.buildIntent(this, uid);
        startActivity(i);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/community/post/like/user/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                boolean isLoadMore = false;
                long pstId = 0;
                int reqId = 0;
                if (bundle != null) {
                    reqId = bundle.getInt("requestId", 0);
                    pstId = bundle.getLong("community_post_id", 0);
                }
                // Replies for another post are dropped. With no bundle, pstId stays 0 and the
                // reply is dropped unless postId is also 0.
                if (pstId != postId) {
                    return;
                }
                // Returning to state 0 lets the next refresh or load-more go out.
                setState(0, false, false, true);
                // Only loadMore records requestId. Replies to the first load and to pull-refresh
                // therefore never match it and go to setUsers.
                if (requestId != 0 && requestId == reqId) {
                    isLoadMore = true;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    LikedUserListRes data = (LikedUserListRes) msg.obj;
                    if (data != null) {
                        if (data.getStartId() != null) {
                            startId = data.getStartId();
                        } else {
                            startId = -1000L;
                        }
                        List<User> list = data.getList();
                        boolean hasMore = false;
                        // A full page is 20. For example, a load-more reply with 20 users and
                        // start id 57 keeps the more row, while one with 12 users, or with no
                        // start id, ends paging. setUsers works out its own flag.
                        if (isLoadMore && list != null && list.size() >= 20 && startId != -1000L) {
                            hasMore = true;
                        }
                        if (isLoadMore) {
                            appendUsers(list, hasMore);
                        } else {
                            setUsers(list);
                        }
                    }
                } else if (mItems == null || mItems.isEmpty()) {
                    setEmptyVisible(true, true, null);
                } else {
                    if (isLoadMore) {
                        appendUsers(null, false);
                    }
                }
            }
        });
    }

    /**
     * Scanning from the end, the first type-1 row found is removed, which drops the old more row.
     * The new users are then added in order, and the more row is added back last when hasMore is
     * true.
     */
    private void appendUsers(List<User> userList, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem pItem = mItems.get(i);
                if (pItem != null && pItem.itemType == 1) {
                    mItems.remove(i);
                    break;
                }
            }
        }

        if (userList != null) {
            for (int i = 0; i < userList.size(); i++) {
                User user = userList.get(i);
                if (user == null) {
                    continue;
                }
                // A user with a null uid gets key 0.
                long uid = 0;
                if (user.getUid() != null) {
                    uid = user.getUid();
                }
                CommunityUserItem item = new CommunityUserItem(0, user, BaseItem.createKey(uid));
                mItems.add(item);
            }
        }
        if (hasMore) {
            mItems.add(moreItem);
        }
        stopFileLoad();
        // The adapter is created on the first result and only notified after that.
        if (adapter == null) {
            adapter = new LikedUserAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a new list for the first page or a refresh. A row already shown for the same uid is
     * updated and reused instead of created again. Old rows not matched in this reply are
     * discarded when mItems is replaced.
     */
    private void setUsers(List<User> userList) {
        List<BaseItem> lstItem = new ArrayList<BaseItem>();
        if (userList != null) {
            boolean hasMore = false;
            if (userList.size() >= 20 && startId != -1000L) {
                hasMore = true;
            }
            long uid = 0;
            for (int i = 0; i < userList.size(); i++) {
                User user = userList.get(i);
                if (user == null) {
                    continue;
                }
                if (user.getUid() != null) {
                    uid = user.getUid();
                }
                CommunityUserItem item = null;
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem baseItem = mItems.get(j);
                        if (baseItem != null && baseItem.itemType == 0) {
                            CommunityUserItem userItem = (CommunityUserItem) baseItem;
                            if (userItem.uid == uid) {
                                userItem.update(user);
                                // The matched row is removed from the old list so a later user
                                // with the same uid cannot claim it again.
                                mItems.remove(j);
                                item = userItem;
                                break;
                            }
                        }
                    }
                }
                if (item == null) {
                    item = new CommunityUserItem(0, user, BaseItem.createKey(uid));
                }
                // isBottom is set only for the item at the last index of the reply.
                if (i != userList.size() - 1) {
                    item.isBottom = false;
                } else {
                    item.isBottom = true;
                }
                lstItem.add(item);
            }
            if (hasMore) {
                lstItem.add(moreItem);
            }
        }
        mItems = lstItem;
        stopFileLoad();
        // A null or empty user list leaves an empty list, which shows the empty view.
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        if (adapter == null) {
            adapter = new LikedUserAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void goBack() {
        finish();
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Start id 0 with no recorded request id means the reply replaces the list.
        if (mState == 0) {
            BTEngine.singleton().getCommunityMgr().requestUserLikedList(postId, 0, true);
            setState(2, false, false, true);
        }
    }

    private void loadMore(long id) {
        if (mState == 0) {
            setState(3, false, false, true);
            // The id returned by the manager is kept so the handler can recognise this reply as an
            // append.
            requestId = BTEngine.singleton().getCommunityMgr().requestUserLikedList(postId, id, false);
        }
    }

    @Override
    public String getBTCacheDirName() {
        return Config.getCommunityCachePath();
    }

    @Override
    public void onBTMore() {
        // The cursor from the latest reply picks up where the last page ended.
        loadMore(startId);
    }

    @Override
    public int getBTItemMoreType() {
        // Matches the item type used for moreItem.
        return 1;
    }

    class LikedUserAdapter extends BaseAdapter {

        private LikedUserAdapter() {
        }

        /**
         * The three types are 0 for a user row, 1 for the more row and 2 for a divider.
         * getItemViewType returns itemType directly, so every item must use one of these values.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem pItem = (BaseItem) getItem(position);
            if (pItem == null) {
                return null;
            }
            View v = convertView;
            // A recycled view always has the same type as the item, because the types keep
            // separate recycling pools. A new view is inflated only when convertView is null.
            if (convertView == null) {
                if (pItem.itemType == 0) {
                    v = LayoutInflater.from(CommunityUserLikedListActivity.this)
                            .inflate(R.layout.community_user_liked_item, parent, false);
                    UserViewHolder holder = new UserViewHolder();
                    holder.nameView = (MonitorTextView) v.findViewById(R.id.name_tv);
                    holder.lineView = (ImageView) v.findViewById(R.id.line);
                    holder.avatarView = (ImageView) v.findViewById(R.id.user_avatar);
                    v.setTag(holder);
                } else if (pItem.itemType == 2) {
                    v = LayoutInflater.from(CommunityUserLikedListActivity.this)
                            .inflate(R.layout.community_user_like_div, parent, false);
                } else if (pItem.itemType == 1) {
                    v = LayoutInflater.from(CommunityUserLikedListActivity.this)
                            .inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = v.findViewById(R.id.more_item_progress);
                    v.setTag(holder);
                }
            }
            if (pItem.itemType == 0) {
                CommunityUserItem item = (CommunityUserItem) pItem;
                UserViewHolder holder = (UserViewHolder) v.getTag();
                if (holder != null) {
                    if (!TextUtils.isEmpty(item.displayName)) {
                        holder.nameView.setBTTextSmall(item.displayName);
                    } else {
                        holder.nameView.setText("");
                    }
                    // Level 201 shows the ic_community_brand icon and any other positive level
                    // shows ic_community_renzheng. Zero or a negative level clears the icon, so a
                    // recycled row does not keep an old one.
                    if (item.level == 201L) {
                        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                getResources().getDrawable(R.drawable.ic_community_brand),
                                null);
                    } else if (item.level > 0) {
                        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                getResources().getDrawable(R.drawable.ic_community_renzheng),
                                null);
                    } else {
                        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                null, null);
                    }
                    // The avatar request is marked as a square avatar at the fixed size, and the
                    // loader reads these fields.
                    if (item.avatarItem != null) {
                        item.avatarItem.displayWidth = avatarWidth;
                        item.avatarItem.displayHeight = avatarHeight;
                        item.avatarItem.isAvatar = true;
                        item.avatarItem.isSquare = true;
                    }
                    // The default image is set first so a recycled row does not show the previous
                    // user's avatar while the new one loads.
                    holder.avatarView.setImageResource(R.drawable.ic_relative_default_f);
                    // The holder is the load target, so results come back through its ITarget
                    // callbacks.
                    BTImageLoader.loadImage(CommunityUserLikedListActivity.this, item.avatarItem, holder);
                }
            } else if (pItem.itemType == 1) {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) v.getTag();
                if (holder != null) {
                    // mIsGetMore decides whether the spinner on the more row is visible.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return v;
        }
    }

    /**
     * The row holder doubles as the image target. The placeholder and error callbacks ignore the
     * drawables they are given and show the default avatar through setAvatar.
     */
    static class UserViewHolder implements ITarget {
        public MonitorTextView nameView;
        public ImageView avatarView;
        public ImageView lineView;

        @Override
        public void loadResult(Object result, int from) {
            setAvatar((Bitmap) result, from);
        }

        @Override
        public void loadPlaceholder(Drawable placeholderDrawable, int from) {
            setAvatar(null, from);
        }

        @Override
        public void loadError(Drawable errorDrawable, int from) {
            setAvatar(null, from);
        }

        /**
         * A null bitmap means no image, so the default avatar is shown.
         */
        public void setAvatar(Bitmap bitmap, int from) {
            if (bitmap == null) {
                avatarView.setImageResource(R.drawable.ic_relative_default_f);
            } else {
                avatarView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public String getPageName() {
        return "Community_Like_User_List";
    }
}
