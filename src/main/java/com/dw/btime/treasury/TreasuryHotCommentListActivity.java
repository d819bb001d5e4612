/*
 * Shows the hot comments of one library item, picked by a content type and an item id read from
 * the launching intent, as a pull-to-refresh list with a load-more footer. Loading, liking,
 * deleting and reporting go out as requests on the treasury manager. Their results come back
 * through message receivers keyed by API path, and those receivers rebuild or patch mItems and
 * then notify the adapter. In mItems, itemType 1 marks a comment row and itemType 0 marks the
 * footer. The raw comments list is kept beside mItems; requestId from the latest load-more call
 * tells a paged response from a full refresh, and the paused flag silences toasts while the screen
 * is in the background.
 */
package com.dw.btime.treasury;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTListBaseActivity;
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

public class TreasuryHotCommentListActivity extends BTListBaseActivity  implements TreasuryCommentItemView.OnCommentOperListener {

    /**
     * Content type from the intent, -1 when absent. It goes into every list and like request,
     * decides whether the reply editor gets 0 instead (for 1008), and picks the complain type when
     * a reply is reported.
     */
    private int contentType;
    /**
     * Item id from the intent, -1 when absent; it goes into every list, like and reply request
     * together with contentType.
     */
    private int itemId;

    /**
     * Created on the first display of data by showComments or refreshComments; until then the list
     * has no adapter, and later updates only call notifyDataSetChanged.
     */
    private CommentAdapter listAdapter;
    /**
     * Paging cursor from the last successful list response, set to 0 when the response carries
     * none. A nonzero value together with a page of at least 20 comments is what adds the
     * load-more footer, and onBTMore sends it back as the next start.
     */
    private long startId;
    /**
     * Raw comments as received: replaced on a refresh, appended on load more, one entry dropped on
     * delete, cleared in onDestroy. The adapter reads mItems, not this list.
     */
    private List<LibraryComment> comments;
    /**
     * Created during construction on the activity's thread; used to post like requests and reply
     * inserts 200 ms later.
     */
    private Handler handler = new Handler();
    /**
     * Comment the user tried to reply to while their user name was empty; onActivityResult opens
     * the reply editor for it after the name is fixed.
     */
    private TreasuryCommentItem pendingItem;
    /**
     * True between onPause and onResume; receivers check it to skip toasts and to avoid opening
     * the detail screen in the background.
     */
    private boolean paused;
    /**
     * Id returned by the most recent load-more request. Only loadMoreComments sets it; the first
     * load and pull-to-refresh do not store their ids, so their responses take the refresh path as
     * long as the ids differ.
     */
    private long requestId;
    /**
     * Forwarded to the comment detail screen, and when true it selects complain type 6 for
     * reported replies.
     */
    private boolean fromNews;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset the flags here because receivers and adapter code read them from the first message
        // on.
        paused = false;
        mDestroy = false;
        // -1 is the fallback when the caller passed no content type; it is then sent as is in
        // every request.
        contentType = getIntent().getIntExtra("treasury_content_type", -1);

        itemId = getIntent().getIntExtra("treasury_item_id", -1);
        fromNews = getIntent().getBooleanExtra(
                "from_news", false);

        setContentView(R.layout.refresh_list);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_community_hot_comments);
        // Double-tapping the title scrolls the list back to its first row.
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {

            @Override
            public void onBack(View v) {
                goBack();
            }

        });

        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);

        mListView = (ListView) findViewById(R.id.list);
        // The list's scroll listener is built from the image loader and this activity; onResume
        // restarts file loading only when mIsScroll is false.
        PauseOnScrollListener listener = new PauseOnScrollListener(SimpleImageLoader.with(this), true, this);
        mListView.setOnScrollListener(listener);

        // The screen starts in state 1 and only returns to 0 when the list response arrives, so
        // refresh and load-more are blocked until the first page is handled.
        setState(1, false, true, true);
        // First page uses start id 0 and the same final flag as pull-to-refresh; the returned id
        // is not kept, so the response is treated as a refresh.
        BTEngine.singleton().getTreasuryMgr().requestHotCommentList(contentType, itemId, 0, true);
    }
    /**
     * Concatenates the non-empty parts with no separator, e.g. ["a", "", "b"] gives "ab". A null
     * list gives null and an all-empty list gives "", and callers treat both as no text through
     * TextUtils.isEmpty.
     */
    private String joinContents(List<String> contents) {
        if (contents == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String content : contents) {
            if (TextUtils.isEmpty(content)) {
                continue;
            }
            sb.append(content);
        }
        return sb.toString();
    }
    /**
     * Opens the reply editor for a whole comment. Tip text and target uid are filled only when the
     * comment has author info; otherwise the tip is null and the uid is 0.
     */
    private void openReplyEditor(TreasuryCommentItem item) {
        if (item == null) {
            return;
        }
        String tip = null;
        long uid = 0;
        if (item.libUserItem != null) {
            uid = item.libUserItem.uid;
            tip = getResources().getString(R.string.str_reply_format,
                    item.libUserItem.screenName);
        }
        Intent intent = new Intent(this, TreasuryAddCommentActivity.class);
        intent.putExtra("community_reply_tip", tip);
        intent.putExtra("uid", uid);
        // Content type 1008 is sent to the editor as 0, and every other type is passed unchanged;
        // onReply uses the same mapping.
        if(contentType == 1008) {
            intent.putExtra("treasury_content_type",
                    0);
        }else {
            intent.putExtra("treasury_content_type", contentType);
        }
        // The /library/reply/add receiver ignores results whose from_treasury_comment_detail flag
        // is true, so replies from this screen are sent with false.
        intent.putExtra("from_treasury_comment_detail", false);
        intent.putExtra("community_comment_id", item.commentId);
        intent.putExtra("community_from_comment", false);
        intent.putExtra("treasury_item_id", itemId);
        startActivity(intent);
    }

    /**
     * Asks for confirmation and only then sends the delete. The waiting dialog shown here is
     * hidden by the /library/comment/delete receiver on success or failure; cancel does nothing.
     */
    private void confirmDeleteComment(final long commentId) {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_community_sure_to_delete_this_comment,
                R.layout.bt_custom_hdialog,
                true, R.string.str_confirm,
                R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        BTEngine.singleton().getTreasuryMgr()
                                .requestDeleteComment(commentId);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * After confirmation, sends the given id to requestComplainUser with type 3. Both complain
     * receivers below hide the waiting dialog opened here. The callers in this file pass the
     * comment author's uid.
     */
    private void confirmReportComment(final long commentId) {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_community_sure_to_report_this_comment,
                R.layout.bt_custom_hdialog,
                true, R.string.str_confirm,
                R.string.str_cancel, new BTDialog.OnDlgClickListener() {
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
     * The copy tip appears only when ClipboardUtils reports that the text was set.
     */
    private void copyText(String content) {
        if (ClipboardUtils.setText(this, content)) {
            CommonUI.showTipInfo(this,
                    R.string.str_article_copy);
        }
    }
    /**
     * Builds the tap menu for a comment row. The comment is treated as the user's own when its uid
     * equals the logged-in UID. The string array chosen depends on ownership and on whether the
     * joined text is non-empty, and each branch maps the tapped index to copy, reply, delete or
     * report.
     */
    private void showCommentOperations(final TreasuryCommentItem item) {
        if (item == null) {
            return;
        }
        long uid = BTEngine.singleton().getUserMgr().getUID();
        final boolean ownComment;
        if (item.uid == uid) {
            ownComment = true;
        } else {
            ownComment = false;
        }
        // Comments with no text, such as image-only ones, get the second menu, which has no copy
        // action.
        String content = joinContents(item.contents);
        if (!TextUtils.isEmpty(content)) {
            final String items[];
            if (ownComment) {
                items = getResources().getStringArray(
                        R.array.community_detail_own_oper_list1);
            } else {
                items = getResources().getStringArray(
                        R.array.community_detail_other_oper_list);
            }

            BTDialog.showListDialog(this, R.string.str_operation, items,
                    true, new BTDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int which) {
                            // With text: for an own comment, 0 copies, 1 deletes and 2 does
                            // nothing. For someone else's comment, 0 replies (after the name
                            // check), 1 copies and 2 reports the comment author's uid.
                            switch (which) {
                                case 0: {
                                    if (ownComment) {
                                        String content = joinContents(item.contents);
                                        copyText(content);
                                        return;
                                    }
                                    // A user without a name is sent to fix it first; the item is
                                    // kept in pendingItem so onActivityResult can continue the
                                    // reply.
                                    if (Utils.isEmptyUserName()) {
                                        pendingItem = item;
                                        CommonUI.showFixNameErrorDlg(TreasuryHotCommentListActivity.this, 2, 0);
                                        return;
                                    }

                                    openReplyEditor(item);
                                    break;
                                }
                                case 1: {
                                    if (ownComment) {
                                        confirmDeleteComment(item.commentId);
                                        return;
                                    }
                                    String content = joinContents(item.contents);
                                    copyText(content);
                                    return;
                                }
                                case 2: {
                                    if (ownComment) {
                                        return;
                                    }
                                    confirmReportComment(item.uid);
                                    break;
                                }
                            }
                        }
                    });
        } else {
            final String items[];
            if (ownComment) {
                items = getResources().getStringArray(
                        R.array.community_detail_own_oper_list);
            } else {
                items = getResources().getStringArray(
                        R.array.community_detail_other_oper_list3);
            }

            BTDialog.showListDialog(this, R.string.str_operation, items,
                    true, new BTDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int which) {
                            // Without text: for an own comment, 0 deletes. For someone else's
                            // comment, 0 replies (after the name check) and 1 reports the author's
                            // uid.
                            switch (which) {
                                case 0: {
                                    if (ownComment) {
                                        confirmDeleteComment(item.commentId);
                                        return;
                                    }
                                    if (Utils.isEmptyUserName()) {
                                        pendingItem = item;
                                        CommonUI.showFixNameErrorDlg(TreasuryHotCommentListActivity.this, 2, 0);
                                        return;
                                    }

                                    openReplyEditor(item);
                                    break;
                                }
                                case 1:

                                    if (ownComment) {
                                        return;
                                    }
                                    confirmReportComment(item.uid);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Appends a page to the current rows. It drops the footer by removing the last itemType 0 row
     * found from the end, adds one comment row per non-null comment, and adds a new footer only
     * when hasMoreItem is true. Example: 20 rows plus a footer, then a page of 15 with startId 0,
     * ends as 35 rows with the last one marked bottom and no footer.
     */
    private void showComments(List<LibraryComment> comments, boolean hasMoreItem) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                LibraryComment comment = comments.get(i);
                if (comment != null) {
                    TreasuryCommentItem item = new TreasuryCommentItem(
                            1, comment);
                    // Only the final row of a page with no more data is marked bottom; when a
                    // footer follows, the row stays non-bottom.
                    if (i == comments.size() - 1 && !hasMoreItem) {
                        item.isBottom = true;
                    } else {
                        item.isBottom = false;
                    }
                    mItems.add(item);
                }
            }
        }
        // Called with (null, false) after a failed load-more, so the footer is simply removed and
        // the spinner row disappears.
        if (hasMoreItem) {
            BaseItem item = new BaseItem(0);
            mItems.add(item);
        }
        // File loading is stopped through the base class before the adapter sees the changed list.
        stopFileLoad();
        if (listAdapter == null) {
            listAdapter = new CommentAdapter();
            mListView.setAdapter(listAdapter);
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Rebuilds the rows from a freshly loaded first page into a new list. An existing row with the
     * same comment id is updated in place and reused, so its view state carries over. Rows whose
     * comments are not in the new page, and the old footer, are dropped because mItems is replaced
     * as a whole.
     */
    private void refreshComments(List<LibraryComment> comments) {
        List<BaseItem> items = new ArrayList<>();
        if (comments != null && !comments.isEmpty()) {
            boolean hasMoreItem = false;
            long entryId = 0;
            // Same paging rule as load-more: a footer only when at least 20 comments came back and
            // the response gave a nonzero startId, which the receiver stores before calling here.
            if (comments.size() >= 20 && startId != 0) {
                hasMoreItem = true;
            }
            for (int i = 0; i < comments.size(); i++) {
                LibraryComment comment = comments.get(i);
                if (comment != null) {
                    if (comment.getId() != null) {
                        entryId = comment.getId();
                    }
                    TreasuryCommentItem item = null;
                    if (mItems != null) {
                        // Scans the old rows for this comment id; a match is refreshed from the
                        // new data and taken out of the old list.
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem existItem = mItems.get(j);
                            if (existItem != null && existItem.itemType == 1) {
                                TreasuryCommentItem commentItem = (TreasuryCommentItem) existItem;
                                if (commentItem.commentId == entryId) {
                                    commentItem.update(comment);
                                    item = commentItem;
                                    mItems.remove(j);
                                }
                            }
                        }
                    }
                    if (item == null) {
                        item = new TreasuryCommentItem(1,
                                comment);
                    }
                    if (i == comments.size() - 1 && !hasMoreItem) {
                        item.isBottom = true;
                    } else {
                        item.isBottom = false;
                    }
                    items.add(item);
                }
            }
            if (hasMoreItem) {
                BaseItem item = new BaseItem(0);
                items.add(item);
            }
        }
        // A null or empty page leaves items empty, which the next check turns into the empty view.
        mItems = items;
        stopFileLoad();
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        if (listAdapter == null) {
            listAdapter = new CommentAdapter();
            mListView.setAdapter(listAdapter);
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    private void goBack() {
        finish();
    }

    /**
     * Base-class hook for the footer; it continues from the cursor stored by the last list
     * response.
     */
    @Override
    public void onBTMore() {
        loadMoreComments(startId);
    }

    /**
     * Runs only when idle (state 0), so a second tap while a page is loading is ignored. The
     * returned id is stored so the response can be recognised as load-more.
     */
    private void loadMoreComments(long loadStartId) {
        if (mState == 0) {
            setState(3, false, false, true);
            requestId = BTEngine.singleton().getTreasuryMgr().requestHotCommentList(contentType, itemId, loadStartId, false);
        }
    }

    /**
     * Pull-to-refresh reloads from start id 0 when no other load is running; state 2 marks the
     * refresh until the response resets it to 0.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        if (mState == 0) {
            setState(2, false, false, true);
            BTEngine.singleton().getTreasuryMgr().requestHotCommentList(contentType, itemId, 0, true);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Complaint result: always hides the waiting dialog. While not paused it shows a success
        // tip, or an error chosen by arg1, where network errors are shown by code and other
        // failures by the server's error text.
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if(isMessageOK(msg)) {
                    if(!paused) {
                        CommonUI.showTipInfo(TreasuryHotCommentListActivity.this, R.string.str_community_report_success);
                    }
                }else {
                    if(!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(TreasuryHotCommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(TreasuryHotCommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // List response for both the first load, refresh and load-more; the request id in the
        // bundle decides which path updates the rows.
        registerMessageReceiver("/library/hot/comment/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A missing bundle leaves the id at 0, which can never match a stored load-more
                // id, so such responses take the refresh path.
                int requestId = 0;
                Bundle data = msg.getData();
                if(data != null) {
                    requestId = data.getInt("requestId", 0);
                }
                // State goes back to idle before the result is checked, so a failed request still
                // unblocks refresh and load-more.
                setState(0, false, false, true);
                // Example: loadMoreComments stored 7, so a response carrying 7 is appended, while
                // a refresh response carrying 8 or 0 replaces the list.
                boolean isLoadMore = TreasuryHotCommentListActivity.this.requestId != 0 && TreasuryHotCommentListActivity.this.requestId == requestId;
                if(isMessageOK(msg)) {
                    LibraryCommentListRes res = (LibraryCommentListRes) msg.obj;
                    if (res != null) {
                        List<LibraryComment> comments = res.getCommentList();
                        // The cursor is overwritten on every successful response; null becomes 0,
                        // which hides the footer from now on.
                        if(res.getStartId() != null) {
                            startId = res.getStartId();
                        }else {
                            startId = 0;
                        }
                        // Load-more keeps earlier rows and the raw list grows by the new page; the
                        // has-more rule is the same 20-and-nonzero check used in refreshComments.
                        if(isLoadMore) {
                            if (TreasuryHotCommentListActivity.this.comments == null) {
                                TreasuryHotCommentListActivity.this.comments = new ArrayList<>();
                            }
                            boolean hasMoreItem = false;
                            if (comments != null) {
                                TreasuryHotCommentListActivity.this.comments.addAll(comments);
                                if (comments.size() >= 20 && startId != 0) {
                                    hasMoreItem = true;
                                }
                            }
                            showComments(comments, hasMoreItem);
                        }else {
                            // A null page keeps the previous raw list, but refreshComments(null)
                            // still clears the rows and shows the empty view.
                            if (comments != null) {
                                TreasuryHotCommentListActivity.this.comments = comments;
                            }
                            refreshComments(comments);
                        }
                    }
                }else {
                    // A failed load-more just removes the footer. A failed refresh keeps whatever
                    // rows are shown, and shows the empty view with its second flag set only when
                    // there are none.
                    if(isLoadMore) {
                        showComments(null, false);
                    }else {
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true,true, null);
                        }
                    }
                }

            }
        });
        // Comment complaint result, handled the same way as /audit/complain/add: hide the waiting
        // dialog, then tip or error unless paused.
        registerMessageReceiver("/library/comment/complain", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if(isMessageOK(msg)) {
                    if(!paused) {
                        CommonUI.showTipInfo(TreasuryHotCommentListActivity.this, R.string.str_community_report_success);
                    }
                }else {
                    if(!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(TreasuryHotCommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(TreasuryHotCommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Like result. The bundle carries the comment id and the requested like state, defaulting
        // to 0 and false when it is missing.
        registerMessageReceiver("/library/comment/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long commentId = 0;
                boolean like = false;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    commentId = bundle.getLong("community_comment_id", 0);
                    like = bundle.getBoolean("community_comment_like", false);
                }
                // The like count is only changed for a successful request; a failure still
                // rewrites the liked flag on the row.
                boolean logSuc = false;
                if (isMessageOK(msg)) {
                    logSuc = true;
                } else {
                    // revert the optimistic like state on failure
                    like = !like;
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(TreasuryHotCommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(TreasuryHotCommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }

                // Example: liking a comment with 5 likes gives liked true and 6 on success, and
                // liked false with 5 unchanged on failure.
                updateLike(commentId, like, logSuc);
            }
        });
        // Delete result. The row is removed only when the bundle carries the comment id; this
        // success tip is shown even while paused.
        registerMessageReceiver("/library/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        long commentId = bundle.getLong("community_comment_id", 0);
                        removeComment(commentId);
                        CommonUI.showTipInfo(TreasuryHotCommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(TreasuryHotCommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(TreasuryHotCommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Reply-add result. Results flagged as coming from the comment detail screen are left
        // alone here.
        registerMessageReceiver("/library/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Starts as true, so a message without a bundle is ignored as well.
                boolean fromDetail = true;
                Bundle bundle = msg.getData();
                if(bundle != null) {
                    fromDetail = bundle.getBoolean("from_treasury_comment_detail", false);
                }
                if(fromDetail) {
                    return;
                }
                if(isMessageOK(msg)) {
                    final LibraryReplyListRes replyRes = (LibraryReplyListRes) msg.obj;
                    if(replyRes != null) {
                        // The reply list is applied 200 ms later on the main handler rather than
                        // inside the message callback.
                        if(handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addReplies(replyRes.getReplyList());
                                }
                            }, 200);
                        }else {
                            addReplies(replyRes.getReplyList());
                        }
                    }
                }
            }
        });
        // Reply-delete result: the server's remaining replies replace the comment's reply data.
        // Missing fields fall back to a null list and a count of 0.
        registerMessageReceiver("/library/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long commentId = 0;
                    if (bundle != null) {
                        commentId = bundle.getLong("community_comment_id", 0);
                    }
                    int replyCount = 0;
                    List<LibraryReply> replies = null;
                    LibraryReplyListRes res = (LibraryReplyListRes) msg.obj;
                    if (res != null) {
                        if (res.getAllCount() != null) {
                            replyCount = res.getAllCount();
                        }
                        if (res.getReplyList() != null) {
                            replies = res.getReplyList();
                        }
                    }
                    updateReplies(commentId, replies, replyCount);
                    if (!paused) {
                        CommonUI.showTipInfo(TreasuryHotCommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(TreasuryHotCommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(TreasuryHotCommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });

    }
    /**
     * Replaces the replies of every row whose comment id matches and then always notifies the
     * adapter. replyCount is accepted but not read here.
     */
    private void updateReplies(long commentId, List<LibraryReply> replies, int replyCount) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                    if (commentItem.commentId == commentId) {
                        commentItem.update(replies);
                    }
                }
            }
        }
        if(listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Removes the deleted comment from the rows and from the raw list, then toggles the empty view
     * and refreshes the adapter.
     */
    private void removeComment(long commentId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                    if (commentItem.commentId == commentId) {
                        mItems.remove(i);
                    }
                }
            }
            // After the removal, the new last row is marked bottom if it is a comment row; when
            // the footer is last, nothing changes.
            if (!mItems.isEmpty()) {
                BaseItem lastItem = mItems.get(mItems.size() - 1);
                if (lastItem != null && lastItem.itemType == 1) {
                    TreasuryCommentItem commentItem = (TreasuryCommentItem) lastItem;
                    commentItem.isBottom = true;
                }
            }
        }
        removeCommentFromList(commentId);
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Drops only the first raw comment with this id; entries without an id are skipped.
     */
    private void removeCommentFromList(long commentId) {
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                LibraryComment comment = comments.get(i);
                if (comment == null) {
                    continue;
                }
                if (comment.getId() != null && comment.getId() == commentId) {
                    comments.remove(i);
                    break;
                }
            }
        }
    }
    /**
     * Applies replies added from this screen to the comment named by the first reply. An empty
     * list gives comment id 0, which matches only a row whose id is 0.
     */
    private void addReplies(List<LibraryReply> replies) {
        if(replies == null) {
            return;
        }
        long commentId = 0;
        LibraryReply firstReply = replies.isEmpty() ? null : replies.get(0);
        if(firstReply != null && firstReply.getCommentId() != null) {
            commentId = firstReply.getCommentId();
        }
        // Example: a result with three replies opens the detail screen (when not paused) and still
        // updates the row here; one or two replies only update the row.
        if(replies.size() > 2 && !paused) {
            openCommentDetail(commentId);
        }
        boolean refreshData = false;
        if(mItems != null) {
            for(int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if(item != null && item.itemType == 1) {
                    TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                    if(commentItem.commentId == commentId) {
                        commentItem.update(replies);
                        refreshData = true;
                    }
                }
            }
        }
        if(refreshData && listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Settles the like state of the matching row after the server answers. It clears zaning and
     * changes likeNum by one only when logSuc is true; the adapter is notified only if a row
     * matched.
     */
    private void updateLike(long commentId, boolean like, boolean logSuc) {
        boolean refreshData = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                    if (commentItem.commentId == commentId) {
                        commentItem.liked = like;
                        commentItem.zaning = false;
                        if (logSuc) {
                            if (like) {
                                commentItem.likeNum++;
                            } else {
                                commentItem.likeNum--;
                            }
                        }
                        refreshData = true;
                    }
                }
            }
        }
        if (refreshData && listAdapter != null) {
                listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the raw list after the base class has done its own cleanup.
        if (comments != null) {
            comments.clear();
            comments = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here on, receivers skip toasts and addReplies does not open the detail screen.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // File loading resumes only when the list is not being scrolled; otherwise it is left as
        // it is.
        if (!mIsScroll) {
            startFileLoad();
        }
    }
    /**
     * Sends the like request 200 ms after the tap; cid and like are captured, so later taps post
     * their own requests.
     */
    private void requestCommentLikeDelayed(final long cid, final boolean like) {
        if(handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BTEngine.singleton().getTreasuryMgr().requestCommentLike(contentType,
                            itemId, cid, like);
                }
            }, 200);
        }

    }
    /**
     * Logs the tap with action "1" for like and "0" for unlike plus the item url, then sends the
     * request. The row's final state is set by the /library/comment/like receiver.
     */
    @Override
    public void onCommentLiked(long cid, boolean like, String url) {
        String actionValue = like ? "1" : "0";
        AliAnalytics.logParentingV3(getPageName(), "Like",
                url, AliAnalytics.getLogExtInfo(null,
                        actionValue, null, null, null, null, null, null));
        requestCommentLikeDelayed(cid, like);
    }

    /**
     * Called for a tap on a reply. When the reply's author uid is the current user, the reply menu
     * opens; otherwise the reply editor opens addressed to that reply, with the same 1008-to-0
     * content type mapping as openReplyEditor.
     */
    @Override
    public void onReply(long uid, long replyId, String tip, long commentId) {
        boolean owner = (uid == BTEngine.singleton().getUserMgr().getUID());
        if (owner) {
            showReplyOperations(commentId, replyId);
        } else {
            Intent intent = new Intent(this, TreasuryAddCommentActivity.class);
            if(contentType == 1008) {
                intent.putExtra("treasury_content_type",
                        0);
            }else {
                intent.putExtra("treasury_content_type", contentType);
            }
            intent.putExtra("community_reply_tip", tip);
            intent.putExtra("from_treasury_comment_detail", false);
            intent.putExtra("community_comment_id", commentId);
            intent.putExtra("community_from_comment", false);
            intent.putExtra("treasury_item_id", itemId);
            intent.putExtra("community_reply_id", replyId);
            intent.putExtra("uid", uid);
            startActivity(intent);
        }
    }

    /**
     * Linear search of the comment's reply rows by id; returns null for a missing comment, a
     * missing list or no match.
     */
    private TreasuryReplyItem findReply(TreasuryCommentItem commentItem,
                                       long replyId) {
        if (commentItem != null && commentItem.replyItemList != null) {
            for (TreasuryReplyItem replyItem : commentItem.replyItemList) {
                if (replyItem == null) {
                    continue;
                }
                if (replyItem.replyId == replyId) {
                    return replyItem;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first comment row with this id, skipping the footer and null rows; null when
     * none matches.
     */
    private TreasuryCommentItem findCommentItem(long commentId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                    if (commentId == commentItem.commentId) {
                        return commentItem;
                    }
                }
            }
        }
        return null;
    }
    /**
     * Menu for replies that the user may delete. The reply author uid stays 0 when the comment or
     * reply is not found, so ownReply is false in that case unless the current UID is 0.
     */
    private void showReplyOperations(final long commentId, final long replyId) {
        long uid = 0;
        final TreasuryReplyItem replyItem;
        TreasuryCommentItem commentItem = findCommentItem(commentId);
        if (commentItem != null) {
            replyItem = findReply(commentItem, replyId);
            if (replyItem != null) {
                uid = replyItem.uid;
            }
        } else {
            replyItem = null;
        }
        final boolean ownReply =
                (uid == BTEngine.singleton().getUserMgr().getUID());

        String copy = getResources().getString(R.string.str_community_copy);
        String delete = getResources().getString(R.string.str_community_delete);
        String cancel = getResources().getString(R.string.str_community_cancel);
        String report = getResources().getString(R.string.str_community_report);
        final String items[];
        // Own reply: copy, delete, cancel. Other reply: copy, delete, report, cancel. So index 1
        // deletes in both menus and index 2 reports only in the second.
        if (ownReply) {
            items = new String[] { copy, delete, cancel };
        } else {
            items = new String[] { copy, delete, report, cancel };
        }
        BTDialog.showListDialog(this, R.string.str_operation, items,
                true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        if (which == 0) {
                            if (replyItem != null) {
                                copyText(replyItem.data);
                            }
                        } else if (which == 1) {
                            // The waiting dialog is hidden by the /library/reply/delete receiver.
                            showBTWaittingDialog();
                            BTEngine.singleton().getTreasuryMgr()
                                    .requestDeleteReply(commentId, replyId);
                        } else if (which == 2) {
                            // In the own-reply menu index 2 is cancel, so the ownReply check makes
                            // it a no-op.
                            if (!ownReply && replyItem != null) {
                                confirmReportReply(replyItem.uid);
                            }
                        }
                    }
                });
    }

    /**
     * Opens the profile screen for the tapped author's uid.
     */
    @Override
    public void onAvatar(long uid) {
        Intent intent = new Intent(TreasuryHotCommentListActivity.this, PersonInfo.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    /**
     * Opens the large-image viewer for the single tapped file. The one-element list is turned by
     * CommunityUtils into the parallel path, json, size and fit lists that the viewer reads,
     * starting at index 0.
     */
    @Override
    public void onCommentThumbClick(FileItem fileItem, String url) {
        if (fileItem == null) {
            return;
        }
        List<FileItem> fileList = new ArrayList<>();
        fileList.add(fileItem);
        AliAnalytics.logParentingV3(getPageName(), "View_Image", url);
        openLargeView(CommunityUtils.getFiles(fileList),
                0, CommunityUtils.getGsonList(fileList),
                CommunityUtils.getRadioFiles(fileList), CommunityUtils.getWidths(fileList),
                CommunityUtils.getHeights(fileList), CommunityUtils.getFitType(fileList));
    }

    /**
     * Packs the parallel lists and the start index into the intent through Utils.putIntentExtra;
     * the lists are meant to be index-aligned, one entry per file.
     */
    private void openLargeView(ArrayList<String> filePaths, int start,
                              ArrayList<String> gsonList, ArrayList<String> radioFiles,
                              ArrayList<Integer> widths, ArrayList<Integer> heights, ArrayList<Integer> fitTypes) {
        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, filePaths, start,
                gsonList, radioFiles, widths, heights, fitTypes);
        startActivity(intent);

    }

    /**
     * Detail intent for one comment, with from_news added so the detail screen gets the same
     * origin flag.
     */
    private void openCommentDetail(long commentId) {
        Intent intent = TreasuryCommentDetailActivity.newIntent(this, commentId, contentType, itemId);
        intent.putExtra("from_news", fromNews);
        startActivity(intent);
    }
    /**
     * The "more replies" link on a row opens that comment's detail screen.
     */
    @Override
    public void onReplyMoreClick(long commentId) {
        openCommentDetail(commentId);
    }

    /**
     * Resumes the reply flow that was stopped for a missing user name. Only an OK result with
     * request code 149 and a from_community_fix_action extra of 2 reopens the editor for
     * pendingItem; a null pendingItem makes openReplyEditor return at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 149) {
                int action = -1;
                if(data != null) {
                    action = data.getIntExtra("from_community_fix_action", -1);
                }
                if(action == 2) {
                    openReplyEditor(pendingItem);
                }
            }
        }
    }
    /**
     * Author uid of the comment with this id, or 0 when no row matches.
     */
    private long getCommentUid(long commentId) {
        long uid = 0;
        TreasuryCommentItem commentItem = findCommentItem(commentId);
        if (commentItem != null) {
            uid = commentItem.uid;
        }
        return uid;
    }

    /**
     * Long-press on a reply. The author of the parent comment gets the menu that always offers
     * delete; anyone else gets the menu where delete appears only for their own reply.
     */
    @Override
    public void onLongReplyClick(final long commentId, final long replyId) {
        long self = BTEngine.singleton().getUserMgr().getUID();
        boolean owner = (getCommentUid(commentId) == self);
        if (owner) {
            showReplyOperations(commentId, replyId);
        } else {
            showLongReplyOperations(commentId, replyId);
        }
    }
    /**
     * Long-press menu. Own reply: copy, delete, cancel. Other reply: copy, report, cancel. Index 1
     * therefore means delete or report depending on ownReply.
     */
    private void showLongReplyOperations(final long commentId, final long replyId) {
        long uid = 0;
        final TreasuryReplyItem replyItem;
        TreasuryCommentItem commentItem = findCommentItem(commentId);
        if (commentItem != null) {
            replyItem = findReply(commentItem, replyId);
            if (replyItem != null) {
                uid = replyItem.uid;
            }
        } else {
            replyItem = null;
        }
        final boolean ownReply =
                (uid == BTEngine.singleton().getUserMgr().getUID());
        String copy = getResources().getString(R.string.str_community_copy);
        String delete = getResources().getString(R.string.str_community_delete);
        String cancel = getResources().getString(R.string.str_community_cancel);
        String report = getResources().getString(R.string.str_community_report);
        final String items[];
        if (ownReply) {
            items = new String[] { copy, delete, cancel };
        } else {
            items = new String[] { copy, report, cancel };
        }
        // Index 2 is cancel in both menus, so only indexes 0 and 1 are handled.
        BTDialog.showListDialog(this, R.string.str_operation, items,
                true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        if (which == 0) {
                            if (replyItem != null) {
                                copyText(replyItem.data);
                            }
                        } else if (which == 1) {
                            if(ownReply) {
                                showBTWaittingDialog();
                                BTEngine.singleton().getTreasuryMgr()
                                        .requestDeleteReply(commentId, replyId);
                            }else {
                                if (replyItem != null) {
                                    confirmReportReply(replyItem.uid);
                                }
                            }
                        }
                    }
                });
    }
    @Override
    public String getBTCacheDirName() {
        // Cache folder used by the base class for this screen's files.
        return Config.getTreasuryCachePath();
    }
    /**
     * Confirms and then reports the reply author's uid with a complain type picked from where the
     * content came from.
     */
    private void confirmReportReply(final long uid) {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_community_sure_to_report_this_reply,
                R.layout.bt_custom_hdialog,
                true, R.string.str_confirm,
                R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        // complain source depends on where the content came from
                        int complainContentType;
                        // fromNews wins over contentType. Otherwise 2 maps to 8, 8 to 9 and 17 to
                        // 10, and every other content type, including -1, uses 7. Example:
                        // contentType 8 opened outside news reports with type 9.
                        if(fromNews) {
                            complainContentType = 6;
                        }else if (contentType == 2) {
                            complainContentType = 8;
                        }else if (contentType == 8) {
                            complainContentType = 9;
                        }else if (contentType == 17) {
                            complainContentType = 10;
                        }else {
                            complainContentType = 7;
                        }

                        BTEngine.singleton().getTreasuryMgr().requestComplainUser(uid, complainContentType);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }
    @Override
    public int getBTItemMoreType() {
        // Returns 0, the same value used as itemType for the footer row in mItems.
        return 0;
    }

    @Override
    public String getPageName() {
        // Page name passed to AliAnalytics with like and image-view events.
        return "Lib_Hot_Comment_List";
    }

    /**
     * Reads mItems directly instead of keeping a copy, so every change to mItems must be followed
     * by notifyDataSetChanged before the list draws again.
     */
    class CommentAdapter extends BaseAdapter {

        private CommentAdapter() {
        }

        @Override
        public int getViewTypeCount() {
            // Two types, because itemType values 0 (footer) and 1 (comment) are returned as view
            // types directly and must stay within 0..1.
            return 2;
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
            // Positions out of range, or no list at all, yield null instead of throwing.
            return mItems == null || position < 0
                    || position >= mItems.size() ? null : mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Common.MoreItemHolder moreHolder;
            BaseItem item = (BaseItem) getItem(position);
            // A null row yields no view.
            if(item == null) {
                return null;
            }
            // Views are inflated only when nothing is recycled; the view type keeps a recycled
            // footer view from being handed to a comment row and the other way round.
            if (convertView == null) {
                if (item.itemType == 0) {
                    LayoutInflater inflater = LayoutInflater.from(TreasuryHotCommentListActivity.this);
                    convertView = inflater.inflate(R.layout.list_more, parent, false);
                    moreHolder = new Common.MoreItemHolder();
                    moreHolder.progressBar = convertView.findViewById(R.id.more_item_progress);
                    convertView.setTag(moreHolder);
                } else if (item.itemType == 1) {
                    LayoutInflater inflater = LayoutInflater.from(TreasuryHotCommentListActivity.this);
                    convertView = inflater.inflate(R.layout.treasury_comment_view, parent, false);
                }
            }
            if (item.itemType == 0) {
                moreHolder = (Common.MoreItemHolder) convertView.getTag();
                if (moreHolder != null) {
                    // The footer spinner follows the base class's mIsGetMore flag at bind time.
                    if (mIsGetMore) {
                        moreHolder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        moreHolder.progressBar.setVisibility(View.GONE);
                    }
                }
            } else if (item.itemType == 1) {
                final TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                TreasuryCommentItemView itemView = (TreasuryCommentItemView) convertView;
                // The listener and the item data are set again on every bind because the view may
                // have shown another comment before.
                itemView.setOnCommentOperListener(
                        TreasuryHotCommentListActivity.this);
                itemView.setInfo(commentItem, false);
                // A new click listener per bind makes the menu act on the item now shown in the
                // recycled view.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCommentOperations(commentItem);
                    }
                });
                FileItem avatarFileItem = null;
                if(commentItem.libUserItem != null) {
                    avatarFileItem = commentItem.libUserItem.avatarItem;
                }
                if (avatarFileItem != null) {
                    // The avatar file is flagged before loading so the loader handles it as an
                    // avatar.
                    avatarFileItem.isAvatar = true;
                }
                // Clearing the image first keeps a recycled view from showing the previous row's
                // picture while the new one loads; a null file item still clears it.
                itemView.setAvatar(null);
                BTImageLoader.loadImage(TreasuryHotCommentListActivity.this, avatarFileItem,
                        itemView.getAvatar());
                FileItem thumbFileItem = null;
                if(commentItem.fileItemList != null && !commentItem.fileItemList.isEmpty()) {
                    // Only the first attached file is shown as the thumbnail.
                    thumbFileItem = commentItem.fileItemList.get(0);
                }
                itemView.setThumb(null);
                BTImageLoader.loadImage(TreasuryHotCommentListActivity.this, thumbFileItem,
                        itemView.getThumb());

            }
            return convertView;
        }

    }
}
