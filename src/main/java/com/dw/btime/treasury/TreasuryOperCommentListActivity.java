/*
 * Shows a moderation list of comments on one treasury item and turns each row tap into an operator
 * action menu. onCreate reads the content type, item id and list type from the intent and requests
 * the first page. Each page comes back through the "/lib/opt/library/comment/list/get" receiver,
 * which stores startId and either replaces the rows (showComments) or appends them
 * (appendComments). The other receivers answer delete, report, block, ignore, hot and reply
 * requests by patching the shared mItems list and notifying CommentAdapter. The paused flag, set
 * in onPause and cleared in onResume and onCreate, keeps most result toasts and the jump to the
 * comment detail page from appearing while the screen is in the background.
 */
package com.dw.btime.treasury;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTListBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.PersonInfo;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.core.utils.ClipboardUtils;
import com.dw.btime.dto.library.LibraryComment;
import com.bravero.webser.library.api.LibraryCommentListRes;
import com.dw.btime.dto.library.LibraryReply;
import com.dw.btime.dto.library.LibraryReplyListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.treasury.view.TreasuryCommentItem;
import com.dw.btime.treasury.view.TreasuryCommentItemView;
import com.dw.btime.treasury.view.TreasuryReplyItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows in the inherited mItems list are BaseItem objects whose itemType is one of the three TYPE_
 * constants below, and CommentAdapter renders them. The class is also the TreasuryCommentItemView
 * listener, so likes, replies, avatar taps, thumbnail taps and long presses on replies inside a
 * row all come back here.
 */
public class TreasuryOperCommentListActivity extends BTListBaseActivity implements TreasuryCommentItemView.OnCommentOperListener {
    /**
     * Type of the trailing "load more" row; getBTItemMoreType returns this same value 0 to the
     * base list activity.
     */
    private static final int TYPE_MORE = 0;
    /**
     * Type of the trailing spacer row, added when no further page is expected.
     */
    private static final int TYPE_TOP = 1;
    /**
     * Rows of this type are always TreasuryCommentItem instances, so every cast after an itemType
     * == TYPE_COMMENT check relies on this pairing.
     */
    private static final int TYPE_COMMENT = 2;
    private TitleBar titleBar;
    private CommentAdapter adapter;
    /**
     * Sent back with every list request. replyToComment and onReply map the value 1008 to 0 before
     * handing it to TreasuryAddCommentActivity.
     */
    private int contentType;
    private int treasuryItemId;
    /**
     * Picks the title in initViews (1, 2, anything else) and is passed unchanged to every list
     * request; it defaults to 1 when the intent has no "type" extra.
     */
    private int listType = 1;

    /**
     * Only onBTMore assigns this. A list response whose "requestId" matches it is treated as a
     * next page and appended; any other response, including the first load and refreshes, replaces
     * the list.
     */
    private int requestId;
    /**
     * Set when the back key goes down here, so that onKeyUp closes the screen only for a press
     * that started on this screen.
     */
    private boolean backKeyPressed = false;

    /**
     * 上次请求的数据是从哪里开始获取
     */
    private long startId;

    /**
     * When true, most result toasts are suppressed and handleNewReplies does not open the detail
     * page.
     */
    private boolean paused;
    /**
     * Posts the delayed like and new-reply work. It is bound to the thread that builds the
     * activity.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before setContentView because initViews uses listType to choose the
        // title.
        super.onCreate(savedInstanceState);
        paused = false;
        contentType = getIntent().getIntExtra("treasury_content_type", -1);
        treasuryItemId = getIntent().getIntExtra("treasury_item_id", -1);
        listType = getIntent().getIntExtra("type", 1);
        setContentView(R.layout.treasury_oper_comment_list);
        initViews();
        // Puts the base list into its initial loading state before the first request.
        setState(1, false, true, true);
        // The request id returned here is not kept, so this first page always goes through
        // showComments. A startId of 0 asks for the first page.
        BTEngine.singleton().getTreasuryMgr().requestOperCommentList(contentType, treasuryItemId, listType, 0L, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Resumes image loading unless the list is still scrolling; the PauseOnScrollListener set
        // in initViews pauses loads during a fling.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Binds the title bar, pull-to-refresh bar, empty view, progress view and list view that the
     * base list activity works with.
     */
    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        String title;
        // listType 1 and 2 have their own titles; every other value falls back to the third title.
        if (listType == 1) {
            title = getResources().getString(R.string.str_treasury_oper_comment_title1);
        } else if (listType == 2) {
            title = getResources().getString(R.string.str_treasury_oper_comment_title2);
        } else {
            title = getResources().getString(R.string.str_treasury_oper_comment_title3);
        }
        titleBar.setTitle(title);
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                // A double tap on the title scrolls the list back to its first row.
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                closeActivity();
            }
        });
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mEmpty = findViewById(R.id.empty);
        // The empty view swallows touches, so the list under it cannot be tapped while it shows.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.progress);
        mListView = (ListView) findViewById(R.id.list);
        final PauseOnScrollListener listener = new PauseOnScrollListener(
                SimpleImageLoader.with(this), true, this);
        mListView.setOnScrollListener(listener);
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key-down is consumed and only remembered; the screen closes on the matching key-up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back key-up without a recorded key-down here, for example from a press that began
            // on the previous screen, goes to the base class instead of closing this one.
            if (backKeyPressed) {
                backKeyPressed = false;
                closeActivity();
                return true;
            } else {
                return super.onKeyUp(keyCode, event);
            }
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Replaces the whole list with a fresh page. A comment that already has a row keeps that
     * TreasuryCommentItem, which is updated in place, so its loaded replies and state survive a
     * refresh. hasMore uses the same rule as the list receiver, so startId must already be stored
     * before this runs. Example: 20 comments with startId 57 end in a TYPE_MORE row, while 12
     * comments, or 20 with startId 0, end in a TYPE_TOP spacer. An empty or null list produces no
     * rows at all and shows the empty view.
     */
    private void showComments(List<LibraryComment> list) {
        List<BaseItem> items = new ArrayList<>();
        boolean hasMore = false;
        if (list != null && list.size() > 0) {
            // A full page of 20 with a non-zero cursor is the only case that offers another page.
            if (list.size() >= 20 && startId != 0) {
                hasMore = true;
            }
            long id = 0;
            for (int index = 0; index < list.size(); index++) {
                LibraryComment comment = list.get(index);
                if (comment == null) continue;
                // Null ids keep the id of the previous comment, so the match below then searches
                // for that id.
                if (comment.getId() != null) id = comment.getId();
                TreasuryCommentItem commentItem = null;
                // Searches the old rows for this comment id; a matched row is taken out of the old
                // list so that only the new ordering remains.
                if (mItems != null) {
                    for (int i = 0; i < mItems.size(); i++) {
                        BaseItem item = mItems.get(i);
                        if (item != null && item.itemType == TYPE_COMMENT) {
                            if (((TreasuryCommentItem) item).commentId == id) {
                                commentItem = (TreasuryCommentItem) item;
                                commentItem.update(comment);
                                mItems.remove(i);
                            }
                        }
                    }
                }
                if (commentItem == null) {
                    commentItem = new TreasuryCommentItem(TYPE_COMMENT, comment);
                }
                // Only the last comment of the page is marked as the bottom row, which its view
                // can use to draw its own end.
                if (index == list.size() - 1) {
                    commentItem.isBottom = true;
                } else {
                    commentItem.isBottom = false;
                }
                items.add(commentItem);
            }
            // The spacer row closes the list only when no further page is offered.
            if (!hasMore) {
                items.add(new BaseItem(TYPE_TOP));
            }
        }
        if (hasMore) {
            items.add(new BaseItem(TYPE_MORE));
        }

        // Image loading stops before mItems is swapped, so no load is tied to a row that is about
        // to be dropped.
        stopFileLoad();
        mItems = items;
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        // The adapter is created on the first result; later results only notify it, because it
        // reads mItems directly.
        if (adapter == null) {
            adapter = new CommentAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a next page to the rows already shown. Any old TYPE_MORE row is removed first, the
     * previous last comment loses its bottom flag, and the new comments are added as fresh items
     * with no matching against existing rows. The page then ends with a TYPE_MORE row when hasMore
     * is true, or a TYPE_TOP spacer otherwise. A null list with hasMore false, as passed after a
     * failed request, just replaces the more row with the spacer and so ends paging.
     */
    private void appendComments(List<LibraryComment> list, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            if (mItems.size() > 0) {
                // Scans from the end because the more row is always the last row, and it stops
                // after the first one it removes.
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == TYPE_MORE) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if (list != null && !list.isEmpty()) {
            if (mItems != null && !mItems.isEmpty()) {
                // The bottom flag moves from the old last comment to the last comment of the new
                // page.
                BaseItem item = mItems.get(mItems.size() - 1);
                if (item != null && item.itemType == TYPE_COMMENT) {
                    ((TreasuryCommentItem) item).isBottom = false;
                }
            }

            for (int index = 0; index < list.size(); index++) {
                LibraryComment comment = list.get(index);
                if (comment == null) continue;
                TreasuryCommentItem commentItem = new TreasuryCommentItem(TYPE_COMMENT, comment);
                if (index == list.size() - 1) {
                    commentItem.isBottom = true;
                } else {
                    commentItem.isBottom = false;
                }
                mItems.add(commentItem);
            }
        }
        // Each call adds exactly one terminating row.
        if (hasMore) {
            mItems.add(new BaseItem(TYPE_MORE));
        } else {
            mItems.add(new BaseItem(TYPE_TOP));
        }

        stopFileLoad();
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        if (adapter == null) {
            adapter = new CommentAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes every comment row with this id and shows the empty view once no comment row is left.
     * A remaining spacer or more row does not count as content. The empty view is only turned on
     * here, never turned off.
     */
    private void removeComment(long cid) {
        if (mItems == null) return;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null && baseItem.itemType == TYPE_COMMENT) {
                if (((TreasuryCommentItem) baseItem).commentId == cid) {
                    mItems.remove(i);
                }
            }
        }
        boolean hasComments = false;
        // A separate pass checks whether any comment row is left after the removals.
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null && baseItem.itemType == TYPE_COMMENT) {
                hasComments = true;
                break;
            }
        }
        if (!hasComments) {
            setEmptyVisible(true, false, null);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/lib/opt/library/comment/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {

                boolean newReq;
                boolean hasMore = false;
                // Any list response, good or bad, returns the list to state 0. onBTMore and
                // onDoRefresh only start a request in that state.
                setState(0, false, false, true);
                Bundle requestInfo = msg.getData();
                int id;
                if (requestInfo != null) {
                    id = requestInfo.getInt("requestId", 0);
                } else {
                    id = 0;
                }
                // A stored id of 0 means no load-more request has been made yet, so the response
                // cannot be a next page.
                if (requestId == 0 || requestId != id) {
                    newReq = false;
                } else {
                    newReq = true;
                }

                if (BaseActivity.isMessageOK(msg)) {
                    LibraryCommentListRes res = (LibraryCommentListRes) msg.obj;
                    // The cursor for the next page comes from the response; a missing value
                    // becomes 0, which offers no more pages.
                    if (res.getStartId() != null) {
                        startId = res.getStartId();
                    } else {
                        startId = 0;
                    }
                    List<LibraryComment> list = res.getCommentList();
                    if (list != null && list.size() >= 20 && startId != 0) {
                        hasMore = true;
                    }
                    if (newReq) {
                        appendComments(list, hasMore);
                    } else {
                        showComments(list);
                    }
                } else {
                    // A failed next page still removes the more row and adds the spacer. A failed
                    // first load or refresh shows the empty view only when nothing is shown yet.
                    if (newReq) {
                        appendComments(null, false);
                    } else {
                        if (mItems == null || mItems.isEmpty()) {
                            // The second argument true asks for the error form of the empty view
                            // here, while every successful path passes false.
                            setEmptyVisible(true, true, null);
                        }
                    }
                }

            }
        });
        // The result of a user reply delete carries the comment's remaining replies. They replace
        // the replies of the row whose id is in the "community_comment_id" extra; when the extra
        // is missing the id is 0.
        registerMessageReceiver("/library/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    long cid = 0;
                    if (data != null) {
                        cid = data.getLong("community_comment_id", 0);
                    }
                    // A missing count stays 0 and a missing reply list stays null; both go to
                    // updateReplies, which does not use the count.
                    int allCount = 0;
                    List<LibraryReply> list = null;
                    LibraryReplyListRes res = (LibraryReplyListRes) msg.obj;
                    if (res != null) {
                        if (res.getAllCount() != null) {
                            allCount = res.getAllCount();
                        }
                        if (res.getReplyList() != null) {
                            list = res.getReplyList();
                        }
                    }
                    updateReplies(cid, list, allCount);
                    if (!paused) {
                        CommonUI.showTipInfo(TreasuryOperCommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(TreasuryOperCommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(TreasuryOperCommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // A successful delete of one's own comment removes its row. Nothing is removed when the
        // message has no data bundle, and in that case no tip is shown either.
        registerMessageReceiver("/library/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    if (data != null) {
                        long cid = data.getLong("community_comment_id", 0);
                        removeComment(cid);
                        CommonUI.showTipInfo(TreasuryOperCommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(TreasuryOperCommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(TreasuryOperCommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Result of the report made through confirmReportComment; only a tip or an error is shown,
        // and no row changes.
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    if (!paused) {
                        CommonUI.showTipInfo(TreasuryOperCommentListActivity.this, R.string.str_community_report_success);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(TreasuryOperCommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(TreasuryOperCommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Only replies started from this screen are handled: both reply entry points here put
        // "from_treasury_comment_detail" false into their intent. A true flag, or a message with
        // no data bundle, makes handle true and the message is dropped.
        registerMessageReceiver("/library/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                boolean handle = data != null ? data.getBoolean("from_treasury_comment_detail", false) : true;
                if (handle) return;
                if (BaseActivity.isMessageOK(msg)) {
                    final LibraryReplyListRes res = (LibraryReplyListRes) msg.obj;
                    if (res == null) {
                        return;
                    }
                    // The update runs 450 ms later on the UI handler instead of right away, which
                    // leaves time for the reply screen to close before the detail page may open.
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handleNewReplies(res.getReplyList());
                            }
                        }, 450);
                    } else {
                        handleNewReplies(res.getReplyList());
                    }
                }
            }
        });
        // Result of blocking a user from the comment or reply menus; only a tip or an error is
        // shown.
        registerMessageReceiver("/lib/opt/black/user/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    if (!paused) {
                        CommonUI.showTipInfo(TreasuryOperCommentListActivity.this, R.string.str_oper_succeed);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(TreasuryOperCommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(TreasuryOperCommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Result of ignoring a report on a comment (menu item 0); the row is kept.
        registerMessageReceiver("/lib/opt/library/comment/complain/ignore", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    if (!paused) {
                        CommonUI.showTipInfo(TreasuryOperCommentListActivity.this, R.string.str_community_unreport_success);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(TreasuryOperCommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(TreasuryOperCommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // A successful operator delete removes the row with the id in "community_comment_id". The
        // same path is registered again further below with a handler that only shows a tip.
        registerMessageReceiver("/lib/opt/library/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    if (data != null) {
                        long cid = data.getLong("community_comment_id", 0);
                        removeComment(cid);
                        CommonUI.showTipInfo(TreasuryOperCommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(TreasuryOperCommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(TreasuryOperCommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Only a success tip is shown for a hot-comment request. A failure closes the waiting
        // dialog without any message.
        registerMessageReceiver("/lib/opt/library/comment/set/hot", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    CommonUI.showTipInfo(TreasuryOperCommentListActivity.this, R.string.str_oper_succeed);
                }
            }
        });
        // Result of an operator reply delete, handled the same way as "/library/reply/delete": the
        // returned replies replace those of the matching comment row.
        registerMessageReceiver("/lib/opt/library/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    long cid = 0;
                    if (data != null) {
                        cid = data.getLong("community_comment_id", 0);
                    }
                    int allCount = 0;
                    List<LibraryReply> list = null;
                    LibraryReplyListRes res = (LibraryReplyListRes) msg.obj;
                    if (res != null) {
                        if (res.getAllCount() != null) {
                            allCount = res.getAllCount();
                        }
                        if (res.getReplyList() != null) {
                            list = res.getReplyList();
                        }
                    }
                    updateReplies(cid, list, allCount);
                    if (!paused) {
                        CommonUI.showTipInfo(TreasuryOperCommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(TreasuryOperCommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(TreasuryOperCommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // A second receiver for the operator comment-delete path; it removes no row and only shows
        // a tip or an error.
        registerMessageReceiver("/lib/opt/library/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    if (!paused) {
                        CommonUI.showTipInfo(TreasuryOperCommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(TreasuryOperCommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(TreasuryOperCommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });

    }

    /**
     * Replaces the replies of each comment row with this id through TreasuryCommentItem.update;
     * allCount is not used here. The adapter is notified even when no row matched.
     */
    private void updateReplies(long commentId, List<LibraryReply> list, int allCount) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_COMMENT) {
                    TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                    if (commentItem.commentId == commentId) {
                        commentItem.update(list);
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the full comment page for one comment of the current treasury item.
     */
    private void openCommentDetail(long cid) {
        Intent intent = TreasuryCommentDetailActivity.newIntent(this, cid,
                contentType, treasuryItemId);
        startActivity(intent);
    }

    /**
     * 新加评论，重新获取评论详情
     */
    private void handleNewReplies(List<LibraryReply> replyList) {
        // The comment id comes from the first reply; a null list does nothing, and an empty list
        // or a reply without an id leaves cid at 0.
        if (replyList == null) return;
        long cid = 0;
        LibraryReply reply = null;
        if (!replyList.isEmpty()) {
            reply = replyList.get(0);
        }
        if (reply != null && reply.getCommentId() != null) {
            cid = reply.getCommentId();
        }
        // Opens the detail page when the new reply list has more than two entries and the screen
        // is in front. Example: 3 replies open TreasuryCommentDetailActivity for their comment,
        // while 2 are only merged into the row. The row is updated in both cases.
        if (replyList.size() > 2 && !paused) {
            openCommentDetail(cid);
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_COMMENT) {
                    TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                    if (commentItem.commentId == cid) {
                        commentItem.update(replyList);
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the add-comment screen as a reply to the comment author. Without author info the tip
     * stays null and the uid 0.
     */
    private void replyToComment(TreasuryCommentItem item) {
        if (item == null) return;
        String tip = null;
        long uid = 0;
        if (item.libUserItem != null) {
            uid = item.libUserItem.uid;
            tip = getResources().getString(R.string.str_reply_format, item.libUserItem.screenName);
        }
        Intent intent = new Intent(this, TreasuryAddCommentActivity.class);
        intent.putExtra("community_reply_tip", tip);
        intent.putExtra("uid", uid);
        // Content type 1008 is sent to the reply screen as 0; every other type is sent unchanged.
        if (contentType == 1008) {
            intent.putExtra("treasury_content_type", 0);
        } else {
            intent.putExtra("treasury_content_type", contentType);
        }
        // A false flag marks the reply as started from this list, so the "/library/reply/add"
        // receiver here handles its result.
        intent.putExtra("from_treasury_comment_detail", false);
        intent.putExtra("community_comment_id", item.commentId);
        intent.putExtra("community_from_comment", false);
        intent.putExtra("treasury_item_id", treasuryItemId);
        startActivity(intent);
    }

    /**
     * Asks for confirmation before an operator delete; byAdmin is false for menu item 2 and true
     * for item 4. The waiting dialog opened on confirm is closed by the matching result receiver.
     */
    private void confirmOptDelete(final long commentId, final boolean byAdmin) {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_community_sure_to_delete_this_comment,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        BTEngine.singleton().getTreasuryMgr().requestOptCommentDelete(commentId, byAdmin);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Asks for confirmation before deleting one's own comment; its result arrives on
     * "/library/comment/delete".
     */
    private void confirmDeleteComment(final long commentId) {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_community_sure_to_delete_this_comment,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        BTEngine.singleton().getTreasuryMgr().requestDeleteComment(commentId);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Asks for confirmation, then files a complaint with type code 3. The only caller, menu item
     * 6, passes the comment author's uid as the id.
     */
    private void confirmReportComment(final long commentId) {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_community_sure_to_report_this_comment,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        BTEngine.singleton().getTreasuryMgr().requestComplainUser(commentId, 3);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Maps the position tapped in the R.array.treasury_oper_comment_list dialog to an action, so
     * the order of that array must match the cases below. Items that send a request at once (0, 3,
     * 7, 8) open the waiting dialog themselves; items 2, 4 and 6 first go through a confirmation
     * dialog; item 5 opens the reply screen.
     */
    private void showCommentOperations(final TreasuryCommentItem item) {
        if (item == null) return;
        BTDialog.showListDialog(this, R.string.str_operation, getResources().getStringArray(R.array.treasury_oper_comment_list),
                true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        switch (which) {
                            case 0: {
                                showBTWaittingDialog();
                                BTEngine.singleton().getTreasuryMgr().requestOptCommentComplainIngore(item.commentId);
                                break;
                            }
                            case 1: {
                                // The comment can be deleted through the user delete path only
                                // when the signed-in user wrote it; otherwise only a tip is shown.
                                long uid = BTEngine.singleton().getUserMgr().getUID();
                                boolean mine = false;
                                if (item.uid == uid) {
                                    mine = true;
                                }
                                if (mine) {
                                    confirmDeleteComment(item.commentId);
                                } else {
                                    CommonUI.showTipInfo(TreasuryOperCommentListActivity.this,
                                            R.string.str_opt_not_mine_tip);
                                }
                                break;
                            }
                            case 2:
                                confirmOptDelete(item.commentId, false);
                                break;
                            case 3: {
                                showBTWaittingDialog();
                                BTEngine.singleton().getTreasuryMgr().requestBlackUser(item.uid);
                                break;
                            }
                            case 4:
                                confirmOptDelete(item.commentId, true);
                                break;
                            case 5:
                                replyToComment(item);
                                break;
                            case 6:
                                confirmReportComment(item.uid);
                                break;
                            case 7: {
                                showBTWaittingDialog();
                                // Items 7 and 8 send the same operator like request, with true and
                                // false as its last argument.
                                BTEngine.singleton().getTreasuryMgr().requestOptCommentLike(contentType,
                                        treasuryItemId, item.commentId, true);
                                break;
                            }
                            case 8: {
                                showBTWaittingDialog();
                                BTEngine.singleton().getTreasuryMgr().requestOptCommentLike(contentType,
                                        treasuryItemId, item.commentId, false);
                                break;
                            }
                            default:
                                break;

                        }
                    }
                });

    }

    /**
     * The copied tip appears only when ClipboardUtils reports that the text was set.
     */
    private void copyToClipboard(String copyText) {
        if (ClipboardUtils.setText(this, copyText)) {
            CommonUI.showTipInfo(this, R.string.str_article_copy);
        }
    }



    @Override
    public String getBTCacheDirName() {
        return Config.getTreasuryCachePath();
    }

    @Override
    public int getBTItemMoreType() {
        // Tells the base list activity that rows of type 0 are the load-more rows.
        return 0;
    }

    @Override
    public String getPageName() {
        return "Lib_Oper_Comment_List";
    }

    @Override
    public void onBTMore() {
        // Paging starts only from the idle state 0, so a refresh or page load in progress blocks a
        // second request. The returned id is kept so that the response is appended instead of
        // replacing the list.
        if (mState == 0) {
            setState(3, false, false, true);
            requestId = BTEngine.singleton().getTreasuryMgr().requestOperCommentList(contentType,
                    treasuryItemId, listType, startId, false);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        // A refresh asks for the first page again (startId 0) only when idle. Its id is not kept,
        // so the response goes through showComments and keeps the existing row objects.
        if (mState == 0) {
            BTEngine.singleton().getTreasuryMgr().requestOperCommentList(contentType,
                    treasuryItemId, listType, 0L, true);
            setState(2, false, false, true);
        }
    }

    /**
     * Sends the like or unlike 200 ms after the tap. Nothing is sent if the handler is null.
     */
    private void postLikeComment(final long commentId, final boolean like) {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BTEngine.singleton().getTreasuryMgr().requestCommentLike(contentType,
                            treasuryItemId, commentId, like);
                }
            }, 200L);
        }
    }

    @Override
    public void onCommentLiked(long commentId, boolean liked, String trackInfo) {
        // Logs the new like state as "1" or "0" with the row's track info before sending the
        // request.
        String status = liked ? "1" : "0";
        AliAnalytics.logParentingV3(getPageName(),
                "Like",
                trackInfo,
                AliAnalytics.getLogExtInfo(null, status, null, null, null, null, null, null));
        postLikeComment(commentId, liked);
    }

    @Override
    public void onReply(long uid, long replyId, String tip, long cid) {
        long curUid = BTEngine.singleton().getUserMgr().getUID();
        // A reply to one's own comment or reply is not started; the tap does nothing.
        if (uid != curUid) {
            Intent intent = new Intent(this, TreasuryAddCommentActivity.class);
            if (contentType == 1008) {
                intent.putExtra("treasury_content_type", 0);
            } else {
                intent.putExtra("treasury_content_type", contentType);
            }
            intent.putExtra("community_reply_tip", tip);
            intent.putExtra("from_treasury_comment_detail", false);
            intent.putExtra("community_comment_id", cid);
            intent.putExtra("community_from_comment", false);
            intent.putExtra("treasury_item_id", treasuryItemId);
            // Unlike replyToComment, this entry also passes the id of the reply being answered.
            intent.putExtra("community_reply_id", replyId);
            intent.putExtra("uid", uid);
            startActivity(intent);
        }

    }

    /**
     * Maps the position tapped in the R.array.community_oper_long_reply_list dialog to a reply
     * action. Items 0, 1 and 3 need the reply row and return quietly if the comment or reply is no
     * longer in the list. Items 2 and 4 send an operator reply delete with false and true as the
     * last argument, without a confirmation step.
     */
    private void showReplyOperations(final long commentId, final long replyId) {
        BTDialog.showListDialog(this, R.string.str_operation, getResources().getStringArray(R.array.community_oper_long_reply_list),
                true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        switch (which) {
                            case 0: {
                                TreasuryCommentItem commentItem = findCommentItem(commentId);
                                if (commentItem == null) return;
                                TreasuryReplyItem replyItem = findReplyItem(commentItem, replyId);
                                if (replyItem == null) return;
                                copyToClipboard(replyItem.data);
                                break;
                            }
                            case 1: {
                                TreasuryCommentItem commentItem = findCommentItem(commentId);
                                if (commentItem == null) return;
                                TreasuryReplyItem replyItem = findReplyItem(commentItem, replyId);
                                if (replyItem == null) return;
                                long uid = BTEngine.singleton().getUserMgr().getUID();
                                boolean mine = false;
                                // The user delete is sent only for the signed-in user's own reply;
                                // otherwise only a tip is shown.
                                if (replyItem.uid == uid) {
                                    mine = true;
                                }
                                if (mine) {
                                    showBTWaittingDialog();
                                    BTEngine.singleton().getTreasuryMgr().requestDeleteReply(commentId, replyId);
                                } else {
                                    CommonUI.showTipInfo(TreasuryOperCommentListActivity.this, R.string.str_opt_not_mine_tip);
                                }
                                break;
                            }
                            case 2: {
                                showBTWaittingDialog();
                                BTEngine.singleton().getTreasuryMgr().requestOptReplyDelete(commentId, replyId, false);
                                break;
                            }
                            case 3: {
                                TreasuryCommentItem commentItem = findCommentItem(commentId);
                                if (commentItem == null) return;
                                TreasuryReplyItem replyItem = findReplyItem(commentItem, replyId);
                                if (replyItem == null) return;
                                showBTWaittingDialog();
                                BTEngine.singleton().getTreasuryMgr().requestBlackUser(replyItem.uid);
                                break;
                            }
                            case 4: {
                                showBTWaittingDialog();
                                BTEngine.singleton().getTreasuryMgr().requestOptReplyDelete(commentId, replyId, true);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Linear search of one comment's loaded replies; returns null when the list is missing or has
     * no reply with this id.
     */
    private TreasuryReplyItem findReplyItem(TreasuryCommentItem commentItem, long replyId) {
        if (commentItem == null || commentItem.replyItemList == null) return null;
        for (TreasuryReplyItem item : commentItem.replyItemList) {
            if (item == null) continue;
            if (item.replyId == replyId) return item;
        }
        return null;
    }

    /**
     * Returns the first comment row with this id, or null if none is shown.
     */
    private TreasuryCommentItem findCommentItem(long commentId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_COMMENT) {
                    TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                    if (commentId == commentItem.commentId) {
                        return commentItem;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onCommentThumbClick(FileItem fileItem, String trackInfo) {
        // The tapped file is wrapped in a one-element list so the CommunityUtils helpers can build
        // the viewer extras, and the viewer opens at index 0.
        if (fileItem == null) return;
        List<FileItem> list = new ArrayList<>();
        list.add(fileItem);
        AliAnalytics.logParentingV3(getPageName(), "View_Image", trackInfo);
        openImageViewer(CommunityUtils.getFiles(list), 0,
                CommunityUtils.getGsonList(list),
                CommunityUtils.getRadioFiles(list),
                CommunityUtils.getWidths(list),
                CommunityUtils.getHeights(list),
                CommunityUtils.getFitType(list));

    }

    /**
     * Packs the parallel file, size and fit lists into the intent through Utils.putIntentExtra
     * before starting the large image viewer.
     */
    private void openImageViewer(ArrayList<String> files, int initPos, ArrayList<String> pinFiles,
                                 ArrayList<String> minPinFiles, ArrayList<Integer> widths, ArrayList<Integer> heights, ArrayList<Integer> fitTypes) {
        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, files, initPos,pinFiles, minPinFiles,  widths, heights, fitTypes);
        startActivity(intent);
    }

    @Override
    public void onAvatar(long uid) {
        // Opens the profile screen for the uid of the tapped avatar.
        Intent infoIntent = new Intent(this, PersonInfo.class);
        infoIntent.putExtra("uid", uid);
        startActivity(infoIntent);
    }

    @Override
    public void onReplyMoreClick(long commentId) {
        // Opens the detail page, where all replies of this comment are shown.
        openCommentDetail(commentId);
    }

    @Override
    public void onLongReplyClick(long commentId, long replyId) {
        showReplyOperations(commentId, replyId);
    }

    /**
     * Reads mItems straight from the activity, so the list must be changed on the UI thread and
     * the adapter notified after each change.
     */
    class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            Object item = null;
            // An out-of-range position or a null list gives null instead of throwing.
            if (mItems != null && position >= 0 && position < mItems.size()) {
                item = mItems.get(position);
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Assumes every position holds a non-null item; a null row in mItems would throw here.
            BaseItem temp = (BaseItem) getItem(position);
            return temp.itemType;
        }

        @Override
        public int getViewTypeCount() {
            // Declares more view types than the three used, so every itemType of 0, 1 or 2 stays
            // below this count as ListView requires.
            return 6;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem baseItem = (BaseItem) getItem(position);
            if (baseItem == null) {
                return null;
            }
            // A new view is built only when none is recycled; ListView recycles views of the same
            // type, so a recycled view already has the right class.
            if (convertView == null) {
                if (baseItem.itemType == TYPE_COMMENT) {
                    convertView = LayoutInflater.from(TreasuryOperCommentListActivity.this).inflate(R.layout.treasury_comment_view, parent, false);
                } else if (baseItem.itemType == TYPE_TOP) {
                    // The spacer is an ImageView with a transparent drawable on the page
                    // background color, set to the height of R.dimen.community_post_div_height.
                    convertView = new ImageView(TreasuryOperCommentListActivity.this);
                    ImageView view = (ImageView) convertView;
                    view.setImageDrawable(new ColorDrawable(0x00000000));
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    convertView.setBackgroundColor(getResources().getColor(R.color.bg));
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.community_post_div_height)));
                } else if (baseItem.itemType == TYPE_MORE) {
                    convertView = LayoutInflater.from(TreasuryOperCommentListActivity.this).inflate(R.layout.list_more, parent, false);
                    View pb = convertView.findViewById(R.id.more_item_progress);
                    // The holder lets the more row toggle its progress bar without looking it up
                    // again.
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = pb;
                    convertView.setTag(holder);
                } else {
                    convertView = null;
                }

            }
            if (baseItem.itemType == TYPE_COMMENT) {
                final TreasuryCommentItem commentItem = (TreasuryCommentItem) baseItem;
                TreasuryCommentItemView itemView = (TreasuryCommentItemView) convertView;
                // The listener and the tap handler are set on every bind, because a recycled view
                // may have shown a different comment.
                itemView.setOnCommentOperListener(TreasuryOperCommentListActivity.this);
                itemView.setInfo(commentItem, false);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCommentOperations(commentItem);
                    }
                });
                FileItem avatarFileItem = commentItem.libUserItem != null ? commentItem.libUserItem.avatarItem : null;
                // The avatar file is flagged as an avatar before it is loaded.
                if (avatarFileItem != null)
                    avatarFileItem.isAvatar = true;
                // Both images are cleared before loading, so a recycled view does not show the
                // previous comment's avatar or picture while the new one loads.
                itemView.setAvatar(null);
                BTImageLoader.loadImage(TreasuryOperCommentListActivity.this, avatarFileItem, itemView.getAvatar());
                // Only the first attached file is shown as the thumbnail; with no files, null is
                // loaded into the thumbnail view.
                FileItem thumbItem = commentItem.fileItemList != null && !commentItem.fileItemList.isEmpty()
                        ? commentItem.fileItemList.get(0) : null;
                itemView.setThumb(null);
                BTImageLoader.loadImage(TreasuryOperCommentListActivity.this, thumbItem, itemView.getThumb());
            } else if (baseItem.itemType == TYPE_MORE) {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) convertView.getTag();
                if (holder != null) {
                    // The spinner shows only while the base activity is fetching the next page.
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
}
