/*
 * An operator-only screen that pages through community posts and lets the operator change a post's
 * recommend level, disable it, mark it sensitive, move it to another category, or disable every
 * loaded post at once. List fetches and post updates go through the community manager, and replies
 * come back as messages on four paths registered in onRegisterMessageReceiver. The post-list reply
 * either replaces or extends mItems, a flat list of post items (type 1), separators (type 2) and
 * an optional load-more footer (type 0). The pending ids and the waiting flags carry a tap across
 * to the reply it is waiting for. reloadAfterUnallowAll makes the next successful update reload
 * the first page instead of patching one row.
 */
package com.dw.btime.community;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.adapter.SinglePostAdapter;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.community.Category;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostListRes;
import com.dw.btime.dto.community.opt.PostSearchBean;
import com.dw.btime.dto.community.opt.UserIdentityOpt;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommunityOperListActivity extends CommunityDetailBaseActivity {
    /**
     * pendingPid, pendingCid and pendingUid hold the post chosen for a category move while the
     * category list is still loading. They are -1 until a move has to wait for categories.
     */
    private long pendingPid = -1;
    private long pendingCid = -1;
    private long pendingUid = -1;
    private TextView unallowAllView;
    /**
     * Created once by buildSearchBean and then changed in place for each request, so every fetch
     * shares one bean object.
     */
    private PostSearchBean searchBean;
    /**
     * Stays null until the operator picks an identity in the filter dialog. It is passed to every
     * search as it is, so refreshes and next pages keep the chosen filter.
     */
    private Integer identityValue = null;
    /**
     * These flags are set only when a dialog must wait for its list. Replies to the requests made
     * in onCreate arrive while the flags are false, so those replies open no dialog.
     */
    private boolean waitingCategories = false;
    private boolean waitingIdentities = false;
    /**
     * Set by the bulk-disable confirm. It sends the next successful update reply to a full reload
     * instead of applyOperResult, and that path clears it again.
     */
    private boolean reloadAfterUnallowAll = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Utils.isOperator() gates the screen, and finish() is requested for anyone else.
        if (!Utils.isOperator()) {
            finish();
        }
        setContentView(R.layout.community_fresh_post_list_for_oper);
        unallowAllView = findViewById(R.id.tv_unallow_all);
        unallowAllView.setVisibility(View.VISIBLE);
        unallowAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmUnallowAll();
            }
        });
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.str_community_oper_title);
        mTitleBar.setLeftTool(1);
        mTitleBar.setRightTool(9);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                closePage();
            }
        });
        mTitleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
            @Override
            public void onMore(View v) {
                openIdentityFilter();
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
        mParent = findViewById(R.id.root);
        initShareBar();
        mUpdateBar = findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        
        mListView = findViewById(R.id.list);
        // Image loading is tied to list scrolling through the shared SimpleImageLoader instance
        // for this activity.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSinglePostAdapter != null && mListView != null) {
                    // The click position includes list header views, so they are subtracted to get
                    // the adapter index. For example, with one header, position 3 maps to mItems
                    // index 2.
                    int offset = position - mListView.getHeaderViewsCount();
                    if (offset >= 0 && offset < mSinglePostAdapter.getCount()) {
                        BaseItem baseItem = (BaseItem)mSinglePostAdapter.getItem(offset);
                        if (baseItem != null) {
                            // Only post rows (itemType 1) open the operation menu. Taps on
                            // separators and on the load-more footer are ignored.
                            if (baseItem.itemType == 1) {
                                CommunityPostItem postItem = (CommunityPostItem)baseItem;
                                showOperDialog(postItem.pid, postItem.cid, postItem.uid);
                            }
                        }
                    }
                }
            }
        });
        // All three requests start together: the categories, the first page from offset 0, and the
        // identity list. Each reply is handled by its receiver, and mState must return to 0 before
        // a refresh or a next-page request is accepted.
        setState(1, false, true, true);
        BTEngine.singleton().getCommunityMgr().requestPostCategories(true);
        BTEngine.singleton().getCommunityMgr().requestOptPostList(buildSearchBean(0), true);
        //获取用户身份列表
        BTEngine.singleton().getCommunityMgr().requestUserIdentityList();
    }


    private void closePage() {
        finish();
    }
    

    private PostSearchBean buildSearchBean(int start) {
        if (searchBean == null) {
            searchBean = new PostSearchBean();
        }
        // The page size of 20 matches the ">= 20" checks in the list receiver and in replacePosts,
        // which decide whether a load-more footer is added. Status 1 is sent on every fetch,
        // whatever the start offset.
        searchBean.setCount(20);
        searchBean.setStart(start);
        searchBean.setStatus(1);
        searchBean.setIdentity(identityValue);
        return searchBean;
    }


    private void showOperDialog(final long pid, final long cid, final long uid) {
        int dlgListId = R.array.community_oper_list;
        // The click handler relies on the order of this string array. Indexes 0 to 2 are recommend
        // levels, 3 disables the post, 4 marks it sensitive and 5 moves its category.
        String[] array = getResources().getStringArray(dlgListId);
        BTDialog.showListDialog(this, R.string.str_prompt, array, true,
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int i) {
                        switch (i) {
                            case 0:
                            case 1:
                            case 2://推荐等级
                                // The menu index itself is passed as recommend, so
                                // showRecommendDialog maps 0, 1 and 2 to both the prompt text and
                                // the content level.
                                showRecommendDialog(pid, uid, i);
                                break;
                            case 3:
                                confirmUnallowPost(pid, uid);
                                break;
                            case 4:
                                confirmMarkSensitive(pid, uid);
                                break;
                            case 5://移动分类
                                chooseCategoryThenChange(pid, cid, uid);
                                break;
                        }
                    }
                });


    }


    private void showRecommendDialog(final long pid, final long uid, final int recommend) {
        int mesg;
        // Menu index and level run in opposite directions. Index 0 shows the level-2 prompt and,
        // once confirmed, sends contentLevel 2, while index 2 shows and sends level 0.
        if (recommend == 0) {
            mesg = R.string.community_oper_recommend_level_2;
        } else if (recommend == 1) {
            mesg = R.string.community_oper_recommend_level_1;
        } else {
            mesg = R.string.community_oper_recommend_level_0;
        }
        //二次提问确认
        BTDialog.showCommonDialog(this, R.string.str_prompt, mesg,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm,
                R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        Post post = new Post();
                        // Status 0 goes along with the new content level in this one-post update.
                        post.setStatus(0);
                        post.setId(pid);
                        post.setUid(uid);
                        int contentLevel;
                        if (recommend == 0) {
                            contentLevel = 2;
                        } else if (recommend == 1) {
                            contentLevel = 1;
                        } else if (recommend == 2) {
                            contentLevel = 0;
                        } else {
                            contentLevel = -1;
                        }
                        post.setContentLevel(contentLevel);
                        List<Post> postList = new ArrayList<>();
                        postList.add(post);
                        // The third argument is the operation type. 0 here matches the "recommend"
                        // branch in applyOperResult, which removes the post from the list once the
                        // update reply succeeds. The last argument is a category id and is only
                        // used by moves.
                        BTEngine.singleton().getCommunityMgr().requestOptUpdatePost(postList, pid, 0, 0);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void confirmMarkSensitive(final long pid, final long uid) {
        //二次提问确认
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_community_oper_sensitive,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm,
                R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        Post post = new Post();
                        post.setId(pid);
                        post.setUid(uid);
                        // Status 6 with operation type 3 marks the post sensitive, and
                        // applyOperResult then removes it from the list like a disable. The
                        // waiting dialog shown here is hidden by the update receiver.
                        post.setStatus(6);
                        List<Post> postList = new ArrayList<>();
                        postList.add(post);
                        showBTWaittingDialog();
                        BTEngine.singleton().getCommunityMgr().requestOptUpdatePost(postList, pid, 3, 0);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void confirmUnallowPost(final long pid, final long uid) {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_community_oper_unallow,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm,
                R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {//请求接口
                        Post post = new Post();
                        post.setId(pid);
                        post.setUid(uid);
                        // Status 2 with operation type 1 disables a single post. The bulk-disable
                        // path sends the same status for every loaded post.
                        post.setStatus(2);
                        List<Post> postList = new ArrayList<>();
                        postList.add(post);
                        showBTWaittingDialog();
                        BTEngine.singleton().getCommunityMgr().requestOptUpdatePost(postList, pid, 1, 0);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void chooseCategoryThenChange(long pid, long cid, long uid) {
        // If the category cache already has entries, the chooser opens at once. Otherwise the
        // post's ids are parked in the pending fields, and the category receiver opens the chooser
        // when the list arrives.
        List<Category> categoryList = getCategoryCache();
        if (categoryList != null && !categoryList.isEmpty()) {
            showCategoryChooser(pid, cid, uid);
            return;
        }
        pendingPid = pid;
        pendingCid = cid;
        pendingUid = uid;
        // Must be set before the request, because the category receiver only opens the chooser
        // while this flag is true.
        waitingCategories = true;
        showBTWaittingDialog();
        BTEngine.singleton().getCommunityMgr().requestPostCategories(true);
    }


    private void openIdentityFilter() {
        // Only a null cache triggers a fetch. An empty list falls through to showIdentityFilterDialog, which
        // then shows nothing.
        List<UserIdentityOpt> identityCache = getIdentityCache();
        if (identityCache == null) {
            showBTWaittingDialog();
            waitingIdentities = true;
            BTEngine.singleton().getCommunityMgr().requestUserIdentityList();
            return;
        }
        showIdentityFilterDialog();
    }

    private void confirmUnallowAll() {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.community_oper_comfirm_unallow_all,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm,
                R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {//请求全部停用
                        // With nothing loaded, no request is sent and the flag is left unchanged.
                        if (mItems == null || mItems.isEmpty()) {
                            return;
                        }
                        List<Post> postList = new ArrayList<>(mItems.size());
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem baseItem = mItems.get(i);
                            // Separators and the footer are plain BaseItem objects, so the
                            // instanceof test keeps only post rows. Each kept row becomes a
                            // status-2 update carrying its pid and uid.
                            if (baseItem != null && baseItem instanceof CommunityPostItem) {
                                CommunityPostItem postItem = (CommunityPostItem) baseItem;
                                Post post = new Post();
                                post.setUid(postItem.uid);
                                post.setId(postItem.pid);
                                post.setStatus(2);
                                postList.add(post);
                            }
                        }
                        // pid 0 is passed because the request covers many posts. The flag set here
                        // makes the success reply reload the list, since there is no single row to
                        // patch.
                        reloadAfterUnallowAll = true;
                        showBTWaittingDialog();
                        BTEngine.singleton().getCommunityMgr().requestOptUpdatePost(postList, 0, 1, 0);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    public void onBTMore() {
        loadNextPage();
    }

    /**
     * 从当前已加载数量开始加载下一页
     */
    private void loadNextPage() {
        // The next page starts at the number of posts the manager already holds, or at 0 if its
        // list is null. For example, after two full pages of 20 the request starts at 40.
        List<Post> postList = BTEngine.singleton().getCommunityMgr().getOperList();
        int start = postList != null ? postList.size() : 0;
        requestMorePosts(start);
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        // A refresh is accepted only while mState is 0, so it cannot overlap a load-more or
        // another fetch. It always restarts at offset 0 with the current identity filter.
        if (mState == 0) {
            setState(2, false, false, true);
            BTEngine.singleton().getCommunityMgr().requestOptPostList(buildSearchBean(0), true);
        }
    }

    /**
     * 上拉加载
     */
    private void requestMorePosts(int start) {
        // Accepted only while idle. The returned request id is kept in mMoreRequestId so the list
        // receiver can tell this reply apart from a refresh and append it instead of replacing the
        // list.
        if (mState == 0) {
            setState(3, false, false, true);
            mMoreRequestId = BTEngine.singleton().getCommunityMgr().requestOptPostList(buildSearchBean(start), false);
        }
    }

    @Override
    public void setEmptyVisible(boolean show, boolean network, String desc) {
        // The desc argument is not used. Only the show and network flags reach the empty view.
        BTViewUtils.setClickableEmptyViewVisible(mEmpty, this,
                show, network,null, null);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager's post list, categories and identity cache are cleared when the screen goes
        // away. The next time it opens, openIdentityFilter and chooseCategoryThenChange work from
        // whatever the fresh requests load.
        BTEngine.singleton().getCommunityMgr().clearOperList();
        BTEngine.singleton().getCommunityMgr().clearOperCategories();
        BTEngine.singleton().getCommunityMgr().clearOperUserIDCache();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/community/opt/post/list/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Every list reply returns the screen to state 0 first, whether it
                        // succeeds or fails, so refresh and load-more work again.
                        setState(0, false, false, true);
                        int requestId = 0;
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            requestId = bundle.getInt("requestId", 0);
                        }
                        boolean isMore = false;
                        // A reply counts as "more" only when its requestId equals a non-zero
                        // mMoreRequestId. All other list replies replace the whole list.
                        if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                            isMore = true;
                        }
                        if (BaseActivity.isMessageOK(msg)) {
                            List<Post> list;
                            PostListRes res = (PostListRes) msg.obj;
                            if (res != null) {
                                list = res.getPostList();
                                if (isMore) {
                                    boolean mLoadMoreEnabled = false;
                                    // A full page turns the footer on. For example, 20 posts add a
                                    // footer, while 7 posts mean the end was reached and no footer
                                    // is added.
                                    if (list != null && list.size() >= 20) {
                                        mLoadMoreEnabled = true;
                                    }
                                    appendPosts(list, mLoadMoreEnabled);
                                } else {
                                    replacePosts(list);
                                }
                            }
                        } else {
                            if (isMore) {
                                // A failed next page still goes through appendPosts, so the old
                                // footer is removed and no new one is added.
                                appendPosts(null, false);
                            } else {
                                // A failed refresh or first load shows the network-style empty
                                // view only when nothing is already on screen. A list that is
                                // already shown stays as it is.
                                if (mItems == null || mItems.isEmpty()) {
                                    setEmptyVisible(true, true, null);
                                }
                            }
                        }
                    }
                });

        registerMessageReceiver("/community/opt/post/list/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                setState(0, false, false, true);
                // The receiver reads the operation type, pid and cid from the reply bundle,
                // defaulting to -1, 0 and 0. applyOperResult uses these values to find and change
                // the affected row.
                int operateType = -1;
                Bundle bundle = msg.getData();
                long pid = 0;
                long cid = 0;
                if (bundle != null) {
                    operateType = bundle.getInt("operate_state", -1);
                    pid = bundle.getLong("community_post_id", 0);
                    cid = bundle.getLong("community_cid", 0);
                }
                if (BaseActivity.isMessageOK(msg)) {
                    //操作成功
                    if (!mPause) {
                        // The tip is skipped while the activity is paused. The list itself is
                        // still updated below.
                        CommonUI.showTipInfo(CommunityOperListActivity.this, R.string.str_oper_succeed);
                    }
                    if (reloadAfterUnallowAll) {
                        // After a bulk disable, the rows on screen are all stale, so the list is
                        // emptied and a first page is fetched again with the current filter.
                        mItems.clear();
                        if (mSinglePostAdapter != null) {
                            mSinglePostAdapter.notifyDataSetChanged();
                        }
                        setState(1, false, true, true);
                        BTEngine.singleton().getCommunityMgr().requestOptPostList(buildSearchBean(0), true);
                        reloadAfterUnallowAll = false;
                    } else {
                        applyOperResult(operateType, pid, cid);
                    }
                } else {
                    //操作失败
                    if (!mPause) {
                        // Network failures are shown from the error code in arg1. Other failures
                        // show the text from getErrorInfo.
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showTipInfo(CommunityOperListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showTipInfo(CommunityOperListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/community/category/list/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // The waiting dialog is hidden on every category reply. This includes the
                        // reply to the onCreate request, which is sent without one.
                        hideBTWaittingDialog();
                        if (waitingCategories) {
                            setState(0, false, false, true);
                        }
                        if (BaseActivity.isMessageOK(msg) && waitingCategories) {
                            // The chooser opens only for a move that was waiting on categories,
                            // using the ids parked by chooseCategoryThenChange. The flag is then
                            // cleared so later replies do nothing.
                            showCategoryChooser(pendingPid, pendingCid, pendingUid);
                            waitingCategories = false;
                        }
                    }
                });

        registerMessageReceiver("/community/opt/user/identity/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (waitingIdentities) {
                    setState(0, false, false, true);
                }
                if (BaseActivity.isMessageOK(msg) && waitingIdentities) {
                    // Calling openIdentityFilter again now finds a non-null cache, so it shows the
                    // filter dialog instead of requesting again.
                    openIdentityFilter();
                    waitingIdentities = false;
                }
            }
        });

    }

    private List<Category> getCategoryCache() {
        return BTEngine.singleton().getCommunityMgr().getOperCategories();
    }


    private List<UserIdentityOpt> getIdentityCache() {
        return BTEngine.singleton().getCommunityMgr().getOperUserIDCache();
    }

    private String[] categoryNames(List<Category> items) {
        if (items == null) {
            return null;
        }
        // Null categories are skipped but the array keeps the full length. For example, [A, null,
        // B] yields ["A", "B", null].
        String names[] = new String[items.size()];
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            Category category = items.get(i);
            if (category != null) {
                names[index] = category.getName();
                index++;
            }
        }
        return names;
    }

    /**
     * Returns null for a null or empty list. Entries with a null or empty name are skipped, and
     * the array holds only the names that were kept.
     */
    private String[] identityNames(List<UserIdentityOpt> identities) {
        if (identities == null || identities.isEmpty()) {
            return null;
        }
        String names[] = new String[identities.size()];
        int index = 0;
        for (int i = 0; i < identities.size(); i++) {
            UserIdentityOpt identitybean = identities.get(i);
            if (identitybean != null && !TextUtils.isEmpty(identitybean.getName())) {
                names[index] = identitybean.getName();
                index++;
            }
        }
        // Trimming to index makes the array length equal the number of named entries. For example,
        // [A, "", B] fills two slots and returns ["A", "B"].
        return Arrays.copyOf(names, index);
    }

    private int indexOfCategory(long cid) {
        List<Category> categoryList = getCategoryCache();
        if (categoryList == null) {
            // Returning 0 with no cache, or when no id matches cid, makes the chooser preselect
            // the first entry.
            return 0;
        }
        // The index counts every list entry, null ones included. It lines up with the positions
        // from categoryNames only while the cache has no null entries.
        for (int i = 0; i < categoryList.size(); i++) {
            Category category = categoryList.get(i);
            if (category != null) {
                if (category.getId() != null) {
                    if (category.getId() == cid) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 显示分类选择框
     */
    private void showCategoryChooser(final long pid, final long cid, final long uid) {

        // The chooser works with names. The picked name is turned back into an id through
        // categoryIdOf, which returns the first category with that name, and the post is moved to
        // it.
        final String[] names = categoryNames(getCategoryCache());
        int select = indexOfCategory(cid);
        BTDialog.showSingleChoiceDialog(CommunityOperListActivity.this,
                R.string.str_return_choose, names, select, true,
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int index) {
                        if (names != null && index >= 0 && index < names.length) {
                            String name = names[index];
                            long cid = categoryIdOf(name);
                            changePostCategory(pid, cid, uid);
                        }
                    }
                });
    }


    /**
     * 显示用户身份筛选框
     */
    private void showIdentityFilterDialog() {
        // With no named identities, no dialog is shown. The current identityValue is preselected,
        // falling back to the first name when it is not found.
        final String[] names = identityNames(getIdentityCache());
        if (names == null || names.length == 0) {
            return;
        }
        int select = indexOfIdentity(identityValue);
        if (select < 0 || select >= names.length) {
            select = 0;
        }
        BTDialog.showSingleChoiceDialog(CommunityOperListActivity.this,
                R.string.str_return_choose, names, select, true,
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int index) {
                        if (index < 0 || names == null || index >= names.length) {
                            return;
                        }
                        String name = names[index];
                        // The picked name is turned back into its value, and the first page is
                        // reloaded from offset 0 with the new filter in the shared search bean.
                        identityValue = identityValueOf(name);
                        setState(1, false, true, true);
                        BTEngine.singleton().getCommunityMgr().requestOptPostList(buildSearchBean(0), true);
                    }
                });
    }

    private Integer identityValueOf(String name) {
        List<UserIdentityOpt> identities = getIdentityCache();
        // Returns null for an empty name, a missing cache or no match. The first entry whose name
        // matches wins.
        if (identities == null || TextUtils.isEmpty(name)) {
            return null;
        }
        for (int k = 0; k < identities.size(); k++) {
            UserIdentityOpt idbean = identities.get(k);
            if (idbean != null) {
                if (TextUtils.equals(name, idbean.getName())) {
                    return idbean.getValue();
                }
            }
        }
        return null;
    }

    private int indexOfIdentity(Integer value) {
        List<UserIdentityOpt> identities = getIdentityCache();
        if (identities == null) {
            return -1;
        }
        // pos counts only entries with a non-empty name, so it matches positions in the
        // identityNames array. For example, with [A(1), ""(2), B(3)], value 3 gives pos 1.
        int pos = 0;
        for (int m = 0; m < identities.size(); m++) {
            UserIdentityOpt identityOpt = identities.get(m);
            if (identityOpt != null && !TextUtils.isEmpty(identityOpt.getName())) {
                // A null value matches the first named entry whose own value is also null.
                if (value == null && identityOpt.getValue() == null) {
                    return pos;
                }
                if (value != null && value.equals(identityOpt.getValue())) {
                    return pos;
                }
                pos++;
            }
        }
        return -1;
    }

    private long categoryIdOf(String str) {
        List<Category> categoryList = getCategoryCache();
        if (categoryList == null || TextUtils.isEmpty(str)) {
            // 0 stands for no match, and so does a missing cache or an empty name. Categories
            // whose id is null are never matched.
            return 0;
        }
        for (int j = 0; j < categoryList.size(); j++) {
            Category category = categoryList.get(j);
            if (category != null) {
                if (category.getId() != null) {
                    if (TextUtils.equals(str, category.getName())) {
                        return category.getId();
                    }
                }
            }
        }
        return 0;
    }

    private void changePostCategory(long pid, long cid, long uid) {
        Post post = new Post();
        post.setId(pid);
        post.setCid(cid);
        post.setUid(uid);
        List<Post> postList = new ArrayList<>();
        postList.add(post);
        showBTWaittingDialog();
        // Operation type 2 carries the new cid both in the post and as the last argument. The
        // update reply's community_cid then lets applyOperResult change the row in place.
        BTEngine.singleton().getCommunityMgr().requestOptUpdatePost(postList, pid, 2, cid);
    }

    private void applyOperResult(int operateType, long pid, long cid) {
        boolean hasUpdate = false;
        // removeIndex records where the matching post row was removed. The separator cleanup below
        // uses it.
        int removeIndex = 0;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    CommunityPostItem avatarItem = (CommunityPostItem) item;
                    if (avatarItem.pid == pid) {//找到相同的对象
                        // Types 0 (recommend) and 1 (disable) take the post off this list and out
                        // of the manager's post list. This keeps loadNextPage's start offset in
                        // step with the rows shown.
                        if (operateType == 0//进入推荐状态：重点推荐、推荐、为推荐、不推荐
                                || operateType == 1) {//停用
                            mItems.remove(i);//移除数据源
                            removeIndex = i;
                            BTEngine.singleton().getCommunityMgr().removeOperPost(pid);
                            hasUpdate = true;
                        } else if (operateType == 3) {
                            mItems.remove(i);//移除数据源
                            removeIndex = i;
                            BTEngine.singleton().getCommunityMgr().removeOperPost(pid);
                            hasUpdate = true;
                        } else if (operateType == 2) {//移动
                            // A move keeps the row and only updates its cid. No separator is
                            // removed for type 2.
                            avatarItem.cid = cid;
                            hasUpdate = true;
                        }
                    }
                }
            }

            if (operateType == 0//进入推荐状态：重点推荐、推荐、为推荐、不推荐
                    || operateType == 1//停用
                    || operateType == 3) {
                // Each post row is followed by its separator, so once the post at index i is gone,
                // that separator has shifted to index i. For example, [sep, A, sep, B, sep] with B
                // removed at 3 drops the sep now at 3, leaving [sep, A, sep].
                for (int j = 0; j < mItems.size(); j++) {
                    BaseItem deleteItem = mItems.get(j);
                    if (deleteItem != null && deleteItem.itemType == 2) {//移除分割线
                        if (removeIndex == j) {
                            mItems.remove(j);
                            hasUpdate = true;
                            break;
                        }
                    }
                }
            }
            // When nothing but separators is left, every post has been handled, so the empty view
            // is shown.
            boolean onlyHasSeperate = hasOnlySeparators();
            if (onlyHasSeperate) {
                setEmptyVisible(true, false, null);
            }
        }
        if (hasUpdate) {
            if (mSinglePostAdapter != null) {
                mSinglePostAdapter.notifyDataSetChanged();
            }
        }

    }

    private boolean hasOnlySeparators() {
        // Starts true, so a null or empty mItems also counts as "only separators" and shows the
        // empty view.
        boolean onlyHasSeperate = true;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem userItem = mItems.get(i);
                if (userItem != null) {
                    if (userItem.itemType != 2) {
                        onlyHasSeperate = false;
                    }
                }
            }
        }
        return onlyHasSeperate;
    }

    private void appendPosts(List<Post> list, boolean loadMore) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            if (mItems.size() > 0) {
                // Searches from the end and removes only the last footer (type 0), so the old
                // "load more" row does not stay above the newly appended posts.
                for (int index = mItems.size() - 1; index >= 0; index--) {
                    BaseItem item = mItems.get(index);
                    if (item != null) {
                        if (item.itemType == 0) {
                            mItems.remove(index);
                            break;
                        }
                    }
                }
            }
        }
        if (list != null) {
            for (int i1 = 0; i1 < list.size(); i1++) {
                Post post = list.get(i1);
                if (post != null) {
                    CommunityPostItem item;
                    item = new CommunityPostItem(1, post, this);
                    item.isOperate = true;
                    item.singleLineHeight = mContentTvSingleHeight;
                    // Each post row is followed by its own separator. applyOperResult relies on
                    // this when it removes a post together with its separator.
                    mItems.add(item);
                    //分割线
                    mItems.add(new BaseItem(2));
                }
            }
        }
        if (loadMore) {
            mItems.add(new BaseItem(0));
        }
        stopFileLoad();
        if (mSinglePostAdapter == null) {
            // The adapter is created once, on the first result, and later calls only swap in
            // mItems and notify it.
            mSinglePostAdapter = new SinglePostAdapter(this, this, this, isSelf(mUid));
            mSinglePostAdapter.setItems(mItems);
            mListView.setAdapter(mSinglePostAdapter);
        } else {
            mSinglePostAdapter.setItems(mItems);
            mSinglePostAdapter.notifyDataSetChanged();
        }
    }

    private void replacePosts(List<Post> allPost) {
        // A new list is built from scratch, and mItems is replaced by it after the loop. A null
        // allPost therefore empties the screen and shows the empty view.
        List<BaseItem> items = new ArrayList<>();
        if (allPost != null) {
            boolean mLoadMoreEnabled = false;
            if (allPost.size() >= 20) {
                mLoadMoreEnabled = true;
            }
            // Only replaced lists start with a leading separator. appendPosts adds none at the top
            // of the rows it appends.
            if (!allPost.isEmpty()) {//分割线
                BaseItem seperate = new BaseItem(2);
                items.add(seperate);
            }
            long pid = -1;
            for (int index = 0; index < allPost.size(); index++) {
                Post post = allPost.get(index);
                if (post != null) {
                    if (post.getId() != null) {
                        pid = post.getId();
                    }
                    CommunityPostItem item;
                    boolean finded = false;
                    CommunityPostItem oldItem = null;
                    // An existing row with the same pid is updated and reused instead of
                    // recreated. It is removed from the old list so a later post cannot claim the
                    // same row again.
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem baseItem = mItems.get(i);
                            if (baseItem != null && baseItem.itemType == 1) {
                                CommunityPostItem avatarItem = (CommunityPostItem) baseItem;
                                if (avatarItem.pid == pid) {
                                    oldItem = avatarItem;
                                    oldItem.update(post, this);
                                    finded = true;
                                    mItems.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                    if (finded) {
                        item = oldItem;
                    } else {
                        item = new CommunityPostItem(1, post, this);
                    }
                    item.isOperate = true;
                    item.singleLineHeight = mContentTvSingleHeight;
                    items.add(item);
                    //分割线
                    BaseItem userSeperate = new BaseItem(2);
                    items.add(userSeperate);
                }
            }
            // The footer is added only when the page is full (20 or more posts), matching the
            // check used for appended pages.
            if (mLoadMoreEnabled) {
                items.add(new BaseItem(0));
            }
        }
        mItems = items;
        stopFileLoad();
        if (mItems != null && !mItems.isEmpty()) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }

        if (mSinglePostAdapter == null) {
            mSinglePostAdapter = new SinglePostAdapter(this, this, this, isSelf(mUid));
            mSinglePostAdapter.setItems(mItems);
            mListView.setAdapter(mSinglePostAdapter);
        } else {
            mSinglePostAdapter.setItems(mItems);
            mSinglePostAdapter.notifyDataSetChanged();
        }
    }
}
