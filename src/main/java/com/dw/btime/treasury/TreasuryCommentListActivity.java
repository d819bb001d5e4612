/*
 * Shows the comments on one library item in two sections, hot comments and all comments. The user
 * can page, like, reply, delete and report, and operator accounts get extra moderation menus.
 * onCreate requests both sections at once, and updateContentLists turns the response into a flat
 * list of typed rows in the inherited mItems, which the inner adapter renders. User actions go
 * through dialogs into treasury manager requests; each result comes back as a message on a path
 * registered in onRegisterMessageReceiver, whose handler patches mItems in place and notifies the
 * adapter. commentCount and startId are shared by these handlers: the first feeds the all-comments
 * title and the result returned on exit, the second is the cursor for each next page.
 */
package com.dw.btime.treasury;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTListBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.PersonInfo;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.community.view.CommunityTitleItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.core.utils.ClipboardUtils;
import com.dw.btime.dto.library.LibraryComment;
import com.bravero.webser.library.api.LibraryCommentContentRes;
import com.bravero.webser.library.api.LibraryCommentList;
import com.bravero.webser.library.api.LibraryCommentListRes;
import com.bravero.webser.library.api.LibraryCommentRes;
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
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each row in mItems is a BaseItem whose itemType picks its view in the adapter: 0 load-more row,
 * 1 divider, 2 section title, 3 comment, 4 no-comment placeholder, 5 link to the full hot list.
 * Comment rows carry subType 0 in the hot section and 1 in the all-comments section, and the same
 * comment id can appear once in each section.
 */
public class TreasuryCommentListActivity extends BTListBaseActivity implements TreasuryCommentItemView.OnCommentOperListener{
    /**
     * Values stored in CommunityTitleItem.titleType; they let the add, delete and title-update
     * code tell the hot title apart from the all-comments title among the type 2 rows.
     */
    public static final int TITLE_TYPE_HOT = 0;
    public static final int TITLE_TYPE_ALL = 1;

    /**
     * Total shown in the all-comments title and returned to the caller on exit; it stays -1 until
     * a content response sets it. Adding or deleting replies also moves it, so it counts replies
     * as well as top-level comments.
     */
    private int commentCount = -1;
    /**
     * Paging cursor from the latest list response; 0 means the server gave none, and a 0 cursor
     * keeps hasMore false so no load-more row is added.
     */
    private long startId;
    private TitleBar titleBar;
    private TextView commentInput;
    private TreasuryCommentListAdapter adapter;
    /**
     * Set on back key down and consumed on key up, so only a full press made while this screen has
     * focus finishes it.
     */
    private boolean backPressed = false;
    private int contentType;
    private int itemId;
    private Handler handler = new Handler();
    /**
     * True between onPause and onResume; message handlers check it to skip tips and error toasts,
     * and onReplyAdded checks it before opening the detail screen.
     */
    private boolean paused;
    /**
     * Comment saved when a reply is blocked by an empty user name; onActivityResult replies to it
     * once the name has been fixed.
     */
    private TreasuryCommentItem pendingItem;
    private int screenHeight;
    /**
     * Height in pixels for the no-comment row, measured by emptyRunnable; while it is 0 or less
     * the adapter falls back to a dimension resource.
     */
    private int emptyViewHeight;
    private boolean fromNews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paused = false;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Missing extras leave contentType and itemId at -1; they are then sent unchanged with
        // every request this screen makes.
        contentType = getIntent().getIntExtra("treasury_content_type", -1);
        itemId = getIntent().getIntExtra("treasury_item_id", -1);
        fromNews = getIntent().getBooleanExtra("from_news", false);
        setContentView(R.layout.treasury_comment_list);
        initViews();
        // Enter the initial loading state before the first request; the content response handler
        // leaves it again with setState(0, ...).
        setState(1, false, true, true);
        // Loads the hot and all-comments lists in one call; the answer arrives on the
        // "/library/comment/content/get" receiver and is turned into rows by updateContentLists.
        BTEngine.singleton().getTreasuryMgr().requestContentList(itemId, contentType);
        setLogTrack(contentType, itemId);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // File loading restarts only when the list is not in the middle of a scroll; mIsScroll is
        // inherited state.
        if(!mIsScroll){
            startFileLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    private void initViews(){
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        String title = getResources().getString(R.string.str_community_detail_comment);
        titleBar.setTitle(title);
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                // Double-tapping the title jumps the list back to its first row.
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                // Goes through finishWithResult so the caller gets the current comment count, the
                // same as with the hardware back key.
                finishWithResult();
            }
        });
        // The overflow button and its operator menu are added only for operator accounts.
        if (Utils.isOperator()) {
            titleBar.setRightTool(9);
            titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
                @Override
                public void onMore(View view) {
                    showOperationDialog();
                }
            });
        }
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.progress);
        mListView = (ListView)findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Plain row taps matter only for the more-hot-comments row; comment rows set their
                // own click listener when the adapter binds them.
                openHotCommentList(position);
            }
        });
        commentInput = (TextView) findViewById(R.id.comment_et);
        commentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input bar is a plain TextView that opens a separate compose screen instead
                // of taking text here.
                openAddComment();
            }
        });
    }

    /**
     * Reached only from the operator overflow button; entries 0 and 1 open the operator comment
     * list with type 1 or 2, and any other entry does nothing.
     */
    private void showOperationDialog(){
        String[] items = getResources().getStringArray(R.array.treasury_oper_list);
        BTDialog.showListDialog(this, R.string.str_operation, items, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int position) {
                if (position == 0){
                    openOperCommentList(1);
                }else if (position == 1){
                    openOperCommentList(2);
                }
            }
        });
    }

    private void openOperCommentList(int type){
        Intent intent = new Intent(this, TreasuryOperCommentListActivity.class);
        // Content type 1008 is sent to the child screen as 0, and every other value is passed
        // through; the same mapping repeats in each intent built in this class.
        if (contentType == 1008){
            intent.putExtra("treasury_content_type", 0);
        }else {
            intent.putExtra("treasury_content_type", contentType);
        }
        intent.putExtra("treasury_item_id", itemId);
        // type is 1 or 2, chosen in showOperationDialog.
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private void openAddComment(){
        Intent intent = new Intent(this, TreasuryAddCommentActivity.class);
        if (contentType == 1008){
            intent.putExtra("treasury_content_type", 0);
        }else {
            intent.putExtra("treasury_content_type", contentType);
        }
        // This launch sets community_from_comment to true; the reply launches in replyToComment
        // and onReply set it to false.
        intent.putExtra("community_from_comment", true);
        intent.putExtra("treasury_item_id", itemId);
        startActivity(intent);
    }

    /**
     * The position comes straight from the list's item click and is used as an adapter index; rows
     * that are not type 5 are ignored.
     */
    private void openHotCommentList(int position){
        if(adapter == null || mListView == null){
            return;
        }
        BaseItem item = (BaseItem) adapter.getItem(position);
        if(item == null){
            return;
        }
        // Type 5 is the row added when the hot total is above five.
        if(item.itemType == 5){
            Intent intent = new Intent(this, TreasuryHotCommentListActivity.class);
            intent.putExtra("from_news", fromNews);
            if (contentType == 1008){
                intent.putExtra("treasury_content_type", 0);
            }else {
                intent.putExtra("treasury_content_type", contentType);
            }
            intent.putExtra("treasury_item_id", itemId);
            startActivity(intent);
        }
    }

    /**
     * Passes commentCount back with RESULT_OK; if the content never loaded, the caller receives
     * -1.
     */
    private void finishWithResult(){
        Intent intent = new Intent();
        intent.putExtra("treasury_item_comment_num", commentCount);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consume the down event and wait for the matching up event before leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Finishing only when backPressed is set ignores a key-up whose key-down this screen never
        // received.
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            backPressed = false;
            finishWithResult();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Rebuilds the whole row list from one content response. Comment items already on screen with
     * the same id and section are moved into the new list and updated instead of recreated. The
     * order is divider, hot title, up to five hot comments and an optional more-hot row, then
     * divider, all title, the page of comments or a no-comment row, and an optional load-more row.
     * A null allList still yields the all-comments header with a count of 0.
     */
    private void updateContentLists(LibraryCommentList hotList, LibraryCommentList allList) {
        List<BaseItem> items = new ArrayList<>();
        // The hot section is capped at five rows, and the server total decides whether the
        // more-hot row follows. Example: allCount 12 with 8 comments returned shows 5 rows, none
        // marked bottom, followed by the type 5 row.
        int commentHotSize = 5;
        if (hotList != null){
            int hotAllCount = 0;
            if (hotList.getAllCount() != null) {
                hotAllCount = hotList.getAllCount().intValue();
            }
            List<LibraryComment> hotComments = hotList.getCommentList();
            if (hotComments != null){
                boolean showMore = hotAllCount > commentHotSize;
                int size = Math.min(hotComments.size(), commentHotSize);
                items.add(new BaseItem(1));
                String title = hotList.getTitle();
                int count = 0;
                if (hotList.getAllCount() != null) {
                    count = hotList.getAllCount().intValue();
                }
                // count is the same server total as hotAllCount, formatted for the local hot title
                // string.
                String commentFormat = CommunityUtils.getCommunityFormatNum(this, count);
                // A server title is used exactly as sent, without the count; otherwise the count
                // is formatted into the local hot title.
                if (!TextUtils.isEmpty(title)){
                    items.add(new CommunityTitleItem(2, title, TITLE_TYPE_HOT));
                }else {
                    String hotTitle = getResources().getString(R.string.str_community_hot_comments_num, commentFormat);
                    items.add(new CommunityTitleItem(2, hotTitle, TITLE_TYPE_HOT));
                }

                long commentId = 0;
                for (int i = 0; i < size; i++){
                    LibraryComment comment = hotComments.get(i);
                    if (comment != null){
                        if (comment.getId() != null){
                            commentId = comment.getId();
                        }
                        // reuse an existing hot item for this comment, if any
                        TreasuryCommentItem commentItem = null;
                        if (mItems != null){
                            for (int j = 0; j < mItems.size(); j++){
                                BaseItem item = mItems.get(j);
                                if (item != null && item.itemType == 3){
                                    TreasuryCommentItem oldItem = (TreasuryCommentItem) item;
                                    // Matching on section as well as id keeps a hot row and an
                                    // all-comments row for the same comment as separate objects.
                                    if (oldItem.subType == 0
                                            && oldItem.commentId == commentId){
                                        oldItem.update(comment);
                                        commentItem = oldItem;
                                        // Taking the reused item out of the old list stops a later
                                        // comment with the same id from claiming the same object
                                        // again.
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }

                        if(commentItem == null) {
                            commentItem = new TreasuryCommentItem(3, comment);
                        }
                        // Set for fresh and reused items alike, so lookups by subType find this
                        // row in the hot section.
                        commentItem.subType = 0;
                        // The last hot row draws as the section bottom only when no more-hot row
                        // follows it.
                        if (i == size - 1 && !showMore){
                            commentItem.isBottom = true;
                        }else {
                            commentItem.isBottom = false;
                        }
                        items.add(commentItem);
                    }
                }

                if (showMore){
                    items.add(new BaseItem(5));
                }
            }
        }

        if (allList != null) {
            // startId is the cursor onBTMore sends; a missing value resets it to 0, which turns
            // paging off.
            if(allList.getStartId() != null){
                startId = allList.getStartId();
            }else{
                startId = 0;
            }
            // commentCount keeps its previous value when the server omits the total.
            if (allList.getAllCount() != null){
                commentCount = allList.getAllCount().intValue();
            }
            List<LibraryComment> allComments = allList.getCommentList();

            items.add(new BaseItem(1));
            String title = allList.getTitle();
            String commentFormat = CommunityUtils.getCommunityFormatNum(this, commentCount);
            if (!TextUtils.isEmpty(title)){
                // Unlike the hot title, a server-provided all title gets the formatted count
                // appended after two spaces.
                items.add(new CommunityTitleItem(2, title + "  " + commentFormat, TITLE_TYPE_ALL));
            }else {
                String allTitle = getResources().getString(R.string.str_community_all_comments, commentFormat);
                items.add(new CommunityTitleItem(2, allTitle, TITLE_TYPE_ALL));
            }

            boolean hasMore = false;
            boolean empty = allComments == null || allComments.isEmpty();
            // An empty or null page still gets its header and the no-comment row, so the section
            // stays visible.
            if (empty) {
                items.add(new BaseItem(4));
            }
            long commentId = 0;
            if (allComments != null) {
                // Paging continues only for a page of 20 or more with a non-zero cursor. Example:
                // 20 comments with startId 345 add a load-more row and leave the last comment
                // unmarked; 19 comments mark the last one as bottom and add nothing after it.
                if (allComments.size() >= 20 && startId != 0) {
                    hasMore = true;
                }
                for (int i = 0; i < allComments.size(); i++) {
                    LibraryComment comment = allComments.get(i);
                    if (comment != null) {
                        if (comment.getId() != null){
                            commentId = comment.getId();
                        }
                        // reuse an existing item of the all-comments list for this comment, if any
                        TreasuryCommentItem commentItem = null;
                        if (mItems != null){
                            for (int j = 0; j < mItems.size(); j++){
                                BaseItem item = mItems.get(j);
                                if (item != null && item.itemType == 3){
                                    TreasuryCommentItem oldItem = (TreasuryCommentItem) item;
                                    if (oldItem.subType == 1
                                            && oldItem.commentId == commentId){
                                        oldItem.update(comment);
                                        commentItem = oldItem;
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }

                        if(commentItem == null) {
                            commentItem = new TreasuryCommentItem(3, comment);
                        }
                        commentItem.subType = 1;
                        if (i == allComments.size() - 1 && !hasMore) {
                            commentItem.isBottom = true;
                        } else {
                            commentItem.isBottom = false;
                        }
                        items.add(commentItem);
                    }
                }
            }

            if (hasMore) {
                items.add(new BaseItem(0));
            }
        } else {
            commentCount = 0;
            String title = getResources().getString(R.string.str_community_all_comments, CommunityUtils.getCommunityFormatNum(this, commentCount));
            items.add(new BaseItem(1));
            items.add(new CommunityTitleItem(2, title, TITLE_TYPE_ALL));
            items.add(new BaseItem(4));
        }

        // Loading is stopped before mItems is replaced; old items that were not reused above are
        // dropped along with the old list.
        stopFileLoad();
        mItems = items;

        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        // The adapter is created on the first response and only notified afterwards; it reads
        // mItems directly, so the swap above is what it shows.
        if (adapter == null) {
            adapter = new TreasuryCommentListAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Must come after the adapter update, because the posted measurement reads the laid-out
        // all-comments title row.
        updateEmptyViewHeight();
    }

    /**
     * Appends one page fetched by onBTMore. The trailing load-more row is taken out first, the
     * previous last comment loses its bottom flag, the new comments are added in order with the
     * last one marked bottom, and a new load-more row follows only for another full page. A null
     * or empty page only removes the load-more row.
     */
    private void updateCommentList(List<LibraryComment> comments) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            // Scanning from the end finds the load-more row, which sits last, on the first check.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    mItems.remove(i);
                    break;
                }
            }
        }

        boolean hasMore = false;
        if (comments != null && !comments.isEmpty()) {
            // Same rule as the first page: at least 20 comments and a non-zero cursor.
            if (comments.size() >= 20 && startId != 0) {
                hasMore = true;
            }

            if (!mItems.isEmpty()) {
                // Only a comment in last place has its flag cleared; once the load-more row is
                // gone, that is the previous page's last comment.
                BaseItem item = mItems.get(mItems.size() - 1);
                if (item != null && item.itemType == 3) {
                    ((TreasuryCommentItem) item).isBottom = false;
                }
            }
            for (int i = 0; i < comments.size(); i++) {
                LibraryComment comment = comments.get(i);
                if (comment != null) {
                    // Page rows are always created fresh, without the reuse lookup that
                    // updateContentLists does.
                    TreasuryCommentItem commentItem = new TreasuryCommentItem(3, comment);
                    if (i == comments.size() - 1) {
                        commentItem.isBottom = true;
                    } else {
                        commentItem.isBottom = false;
                    }
                    mItems.add(commentItem);
                }
            }
        }

        if (hasMore) {
            mItems.add(new BaseItem(0));
        }
        stopFileLoad();
        if (mItems != null && !mItems.isEmpty()) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }
        if (adapter == null) {
            adapter = new TreasuryCommentListAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Each receiver handles one request path sent through the treasury manager; message.arg1
        // carries the error code and message.obj the parsed response.
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Closes the waiting dialog opened when the report was confirmed.
                hideBTWaittingDialog();
                if (isMessageOK(message)) {
                    if (!paused) {
                        CommonUI.showTipInfo(TreasuryCommentListActivity.this, R.string.str_community_report_success);
                    }
                } else {
                    if (!paused) {
                        // Network errors are shown from the code alone; other failures show the
                        // server's error text from getErrorInfo.
                        if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                            CommonUI.showError(TreasuryCommentListActivity.this, message.arg1);
                        } else {
                            CommonUI.showError(TreasuryCommentListActivity.this, getErrorInfo(message));
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/library/comment/content/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Leave the loading or refresh state whether or not the call succeeded.
                setState(0, false, false, true);
                if (isMessageOK(message)) {
                    LibraryCommentContentRes statusRes = (LibraryCommentContentRes)message.obj;
                    if(statusRes != null){
                        updateContentLists(statusRes.getHotList(), statusRes.getAllList());
                    }
                }else {
                    // Error 12005 replaces the list with a not-exist message. Other failures show
                    // the error empty view only when nothing is loaded yet, so a failed
                    // pull-to-refresh keeps the old rows.
                    if (message.arg1 == 12005) {
                        setEmptyVisible(true, false, getResources().getString(R.string.str_treasury_art_not_exsit));
                    } else if ( mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
        registerMessageReceiver("/library/comment/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Ends the load-more state that onBTMore set.
                setState(0, false, false, true);
                List<LibraryComment> comments = null;
                if (isMessageOK(message)) {
                    LibraryCommentListRes data = (LibraryCommentListRes)message.obj;
                    if(data != null){
                        // The cursor comes from this page, so the next onBTMore continues after
                        // it.
                        if(data.getStartId() != null){
                            startId = data.getStartId();
                        }else{
                            startId = 0;
                        }
                        comments = data.getCommentList();
                    }
                }
                // Also called on failure, with null, so the load-more row is removed and loading
                // stops.
                updateCommentList(comments);
            }
        });
        registerMessageReceiver("/library/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (isMessageOK(message)) {
                    LibraryCommentRes data = (LibraryCommentRes)message.obj;
                    if(data != null){
                        // The new comment is inserted locally instead of reloading both sections.
                        onCommentAdded(data.getLibraryComment());
                    }
                }
            }
        });
        registerMessageReceiver("/library/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingDialog();
                if (isMessageOK(message)) {
                    Bundle bundle = message.getData();
                    if(bundle != null) {
                        // The deleted id comes back in the message bundle, not in the response
                        // body.
                        long id = bundle.getLong("community_comment_id", 0);
                        onCommentDeleted(id);
                        CommonUI.showTipInfo(TreasuryCommentListActivity.this, R.string.str_community_delete_success);
                    }
                }else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                            CommonUI.showError(TreasuryCommentListActivity.this, message.arg1);
                        } else {
                            CommonUI.showError(TreasuryCommentListActivity.this, getErrorInfo(message));
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/library/comment/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // The requested direction comes back in the bundle; the response body is not read.
                boolean isAdd = false;
                long commentId = 0;
                Bundle bundle = message.getData();
                if(bundle != null){
                    commentId = bundle.getLong("community_comment_id", 0);
                    isAdd = bundle.getBoolean("community_comment_like", false);
                }
                boolean hasMsg = false;
                // hasMsg tells updateLikeState whether to change the like count; on failure only
                // the flag is restored.
                if (isMessageOK(message)) {
                    hasMsg = true;
                }else {
                    // request failed: revert the like state
                    if(isAdd){
                        isAdd = false;
                    }else {
                        isAdd = true;
                    }
                    if (!paused){
                        if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                            CommonUI.showError(TreasuryCommentListActivity.this, message.arg1);
                        }else {
                            CommonUI.showError(TreasuryCommentListActivity.this, getErrorInfo(message));
                        }
                    }
                }
                updateLikeState(commentId, isAdd, hasMsg);
            }
        });
        registerMessageReceiver("/library/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                // Defaults to true, so a message without a bundle is ignored; the reply intents
                // built on this screen put false under the same key.
                boolean isFromDetail = true;
                if (bundle != null){
                    isFromDetail = bundle.getBoolean("from_treasury_comment_detail", false);
                }
                if (isFromDetail){
                    return;
                }
                if (isMessageOK(message)) {
                    final LibraryReplyListRes data = (LibraryReplyListRes)message.obj;
                    if(data != null){
                        if (handler != null){
                            // The row update runs 450 ms after the message instead of at once.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onReplyAdded(data.getReplyList());
                                }
                            }, 450);
                        }else{
                            onReplyAdded(data.getReplyList());
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/library/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingDialog();
                if (isMessageOK(message)) {
                    long id = 0;
                    Bundle bundle = message.getData();
                    if(bundle != null){
                        id = bundle.getLong("community_comment_id", 0);
                    }
                    // The response carries the comment's remaining replies, which replace the ones
                    // shown.
                    LibraryReplyListRes res = (LibraryReplyListRes) message.obj;
                    List<LibraryReply> replyList = null;
                    if (res != null && res.getReplyList() != null){
                        replyList = res.getReplyList();
                    }
                    onReplyDeleted(id, replyList);
                    if (!paused) {
                        CommonUI.showTipInfo(TreasuryCommentListActivity.this, R.string.str_community_delete_success);
                    }
                }else {
                    if (!paused){
                        if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                            CommonUI.showError(TreasuryCommentListActivity.this, message.arg1);
                        }else {
                            CommonUI.showError(TreasuryCommentListActivity.this, getErrorInfo(message));
                        }
                    }
                }
            }
        });

        // The operator results below differ only in their tips, except the two deletes, which also
        // patch the rows.
        registerMessageReceiver("/lib/opt/black/user/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingDialog();
                if(isMessageOK(message)){
                    if(!paused){
                        CommonUI.showTipInfo(TreasuryCommentListActivity.this, R.string.str_oper_succeed);
                    }
                }else {
                    if (!paused){
                        if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                            CommonUI.showError(TreasuryCommentListActivity.this, message.arg1);
                        } else {
                            CommonUI.showError(TreasuryCommentListActivity.this, getErrorInfo(message));
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/lib/opt/library/comment/complain/ignore", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingDialog();
                if(isMessageOK(message)){
                    if(!paused){
                        CommonUI.showTipInfo(TreasuryCommentListActivity.this, R.string.str_community_unreport_success);
                    }
                }else {
                    if (!paused){
                        if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                            CommonUI.showError(TreasuryCommentListActivity.this, message.arg1);
                        } else {
                            CommonUI.showError(TreasuryCommentListActivity.this, getErrorInfo(message));
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/lib/opt/library/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingDialog();
                if (isMessageOK(message)) {
                    Bundle bundle = message.getData();
                    if(bundle != null) {
                        long id = bundle.getLong("community_comment_id", 0);
                        // An operator delete patches the rows the same way as a user delete.
                        onCommentDeleted(id);
                        CommonUI.showTipInfo(TreasuryCommentListActivity.this, R.string.str_community_delete_success);
                    }
                }else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                            CommonUI.showError(TreasuryCommentListActivity.this, message.arg1);
                        } else {
                            CommonUI.showError(TreasuryCommentListActivity.this, getErrorInfo(message));
                        }
                    }
                }
            }
        });
        // Only a success tip is shown; the rows are left as they are.
        registerMessageReceiver("/lib/opt/library/comment/set/hot", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingDialog();
                if (isMessageOK(message)) {
                    CommonUI.showTipInfo(TreasuryCommentListActivity.this, R.string.str_oper_succeed);
                }
            }
        });
        registerMessageReceiver("/lib/opt/library/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingDialog();
                if (isMessageOK(message)) {
                    long id = 0;
                    Bundle bundle = message.getData();
                    if(bundle != null){
                        id = bundle.getLong("community_comment_id", 0);
                    }
                    LibraryReplyListRes res = (LibraryReplyListRes) message.obj;
                    List<LibraryReply> replyList = null;
                    if (res != null && res.getReplyList() != null){
                        replyList = res.getReplyList();
                    }
                    onReplyDeleted(id, replyList);
                    if (!paused) {
                        CommonUI.showTipInfo(TreasuryCommentListActivity.this, R.string.str_community_delete_success);
                    }
                }else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                            CommonUI.showError(TreasuryCommentListActivity.this, message.arg1);
                        } else {
                            CommonUI.showError(TreasuryCommentListActivity.this, getErrorInfo(message));
                        }
                    }
                }
            }
        });
    }

    /**
     * Removing a reply lowers commentCount by 1, clamped at 0. The replies of each row showing
     * that comment are then replaced with the returned list, which may be null.
     */
    private void onReplyDeleted(long commentId, List<LibraryReply> replies){
        commentCount--;
        if(commentCount < 0){
            commentCount = 0;
        }
        if (mItems != null) {
            for (int i=0; i<mItems.size(); i++){
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType== 3){
                    TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                    // Every row with this id is updated, so a comment shown in both sections
                    // changes in both.
                    if (commentItem.commentId == commentId){
                        commentItem.update(replies);
                    }
                }
            }
        }
        // updateAllTitle also notifies the adapter.
        updateAllTitle();
    }

    private void openCommentDetail(long commentId) {
        // The intent comes from the detail screen's factory; fromNews is added on top.
        Intent intent = TreasuryCommentDetailActivity.newIntent(this, commentId, contentType, itemId);
        intent.putExtra("from_news", fromNews);
        startActivity(intent);
    }

    /**
     * Applies a reply response. commentCount grows by one, and the comment id comes from the first
     * reply in the list; that list then replaces the replies of each matching row. A null list is
     * ignored without touching the count, and an empty list leaves commentId at 0.
     */
    private void onReplyAdded(List<LibraryReply> replies) {
        if(replies == null){
            return;
        }
        commentCount++;

        LibraryReply reply = null;
        long commentId = 0;
        if(!replies.isEmpty()){
            reply = replies.get(0);
        }

        if(reply != null && reply.getCommentId() != null){
            commentId = reply.getCommentId();
        }

        // More than two replies opens the detail screen, but only while this screen is in the
        // foreground. Example: a response with 3 replies and paused false opens the detail for
        // that comment; 2 replies only update the row.
        if (replies.size() > 2 && !paused) {
            openCommentDetail(commentId);
        }

        if (mItems != null) {
            for (int i=0; i<mItems.size(); i++){
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType== 3){
                    TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                    if (commentItem.commentId == commentId){
                        commentItem.update(replies);
                    }
                }
            }
        }

        updateAllTitle();
    }

    /**
     * Sets liked and clears zaning on every row with the id. likeNum moves by one only when hasMsg
     * is true; on failure isAdd has already been flipped back, so the flag returns to its old
     * value and the count stays. Example: liking a comment with likeNum 4 that shows in both
     * sections sets both rows to liked with 5.
     */
    private void updateLikeState(long commentId, boolean isAdd, boolean hasMsg) {
        boolean found = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 3) {
                    TreasuryCommentItem oldItem = (TreasuryCommentItem) item;
                    if (oldItem.commentId == commentId) {
                        oldItem.liked = isAdd;
                        oldItem.zaning = false;
                        if(hasMsg){
                            if(isAdd){
                                oldItem.likeNum++;
                            }else{
                                oldItem.likeNum--;
                            }
                        }
                        found = true;
                    }
                }
            }
        }

        if (found && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes rows of the given type; for type 4 it stops after the first match.
     */
    private void removeItemsOfType(int itemType) {
        if (mItems != null) {
            boolean only = itemType == 4;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == itemType) {
                    mItems.remove(i);
                    if(only){
                        break;
                    }
                }
            }
        }
    }

    /**
     * Counts comment rows and stops at two; true only for exactly one.
     */
    private boolean hasSingleComment() {
        int commentSize = 0;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 3) {
                    commentSize++;
                    if (commentSize > 1) {
                        break;
                    }
                }
            }
        }
        return commentSize == 1;
    }

    /**
     * Rewrites the first all-comments title with the current commentCount and refreshes the list;
     * any server-provided title text is replaced by the local format string.
     */
    private void updateAllTitle() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 2) {
                    CommunityTitleItem titleItem = (CommunityTitleItem) item;
                    if (titleItem.titleType == TITLE_TYPE_ALL) {
                        titleItem.title = getResources().getString(R.string.str_community_all_comments, CommunityUtils.getCommunityFormatNum(this, commentCount));
                        break;
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True while any comment row still belongs to the hot section.
     */
    private boolean hasHotComments() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 3) {
                    TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                    if(commentItem.subType == 0){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Subtracts the comment and its replyNum from commentCount, clamping at 0 after each step.
     * Example: count 10, deleting a comment with 3 replies leaves 6. Only the first matching row
     * is removed, and the section layout is then repaired.
     */
    private void onCommentDeleted(long commentId){
        commentCount--;
        if (commentCount < 0) {
            commentCount = 0;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 3) {
                    TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                    if (commentItem.commentId == commentId) {
                        commentCount -= commentItem.replyNum;
                        if (commentCount < 0) {
                            commentCount = 0;
                        }
                        mItems.remove(i);
                        break;
                    }
                }
            }
            // With no comment rows left, both sections collapse into the all-comments title
            // followed by a no-comment row.
            boolean hasComment = false;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 3) {
                    hasComment = true;
                    break;
                }
            }
            if (!hasComment) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 2) {
                        CommunityTitleItem titleItem = (CommunityTitleItem) item;
                        if (titleItem.titleType == TITLE_TYPE_HOT) {
                            mItems.remove(i);
                            break;
                        }
                    }
                }

                // allTitlePos stays 0 when no all title exists, so the no-comment row then goes in
                // at index 1.
                int allTitlePos = 0;
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 2) {
                        CommunityTitleItem titleItem = (CommunityTitleItem) item;
                        if (titleItem.titleType == TITLE_TYPE_ALL) {
                            titleItem.title = getResources().getString(R.string.str_community_all_comments, CommunityUtils.getCommunityFormatNum(this, commentCount));
                            allTitlePos = i;
                        }
                    }
                }
                mItems.add(allTitlePos + 1, new BaseItem(4));

            } else {
                // Comments remain but the hot section is empty: drop its title, the divider check
                // below, and the more-hot row.
                if (!hasHotComments()) {
                    int hotIndex = -1;
                    for (int i = 0; i < mItems.size(); i++) {
                        BaseItem item = mItems.get(i);
                        if (item != null && item.itemType == 2) {
                            CommunityTitleItem titleItem = (CommunityTitleItem) item;
                            if (titleItem.titleType == TITLE_TYPE_HOT) {
                                mItems.remove(i);
                                hotIndex = i;
                                break;
                            }
                        }
                    }

                    // the divider in front of the removed hot title
                    if (mItems != null && hotIndex >= 0 && hotIndex < mItems.size()) {
                        BaseItem item = mItems.get(hotIndex);
                        if (item != null && item.itemType == 1) {
                            mItems.remove(hotIndex);
                        }
                    }

                    for (int i = 0; i < mItems.size(); i++) {
                        BaseItem item = mItems.get(i);
                        if (item != null && item.itemType == 5) {
                            mItems.remove(i);
                            break;
                        }
                    }
                }

                // Refresh the count in the all-comments title.
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 2) {
                        CommunityTitleItem titleItem = (CommunityTitleItem) item;
                        if (titleItem.titleType == TITLE_TYPE_ALL) {
                            titleItem.title = getResources().getString(R.string.str_community_all_comments, CommunityUtils.getCommunityFormatNum(this, commentCount));
                        }
                    }
                }

                // When the list ends with the divider that onCommentAdded can append, the comment
                // just before it becomes the section bottom.
                if (mItems != null && !mItems.isEmpty()) {
                    BaseItem item = mItems.get(mItems.size() - 1);
                    if (item != null && item.itemType == 1) {
                        item = null;
                        if((mItems.size() - 2) >= 0){
                            item = mItems.get(mItems.size() - 2);
                        }
                        if(item != null && item.itemType == 3){
                            ((TreasuryCommentItem)item).isBottom = true;
                        }
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Puts a newly posted comment at the top of the all-comments section and raises commentCount
     * by one, after removing any no-comment row. When no all title is found above index 0, a
     * divider, a title, the comment and a trailing divider are appended instead. Nothing happens
     * while mItems is still null.
     */
    private void onCommentAdded(LibraryComment comment) {
        if(comment == null || mItems == null){
            return;
        }
        removeItemsOfType(4);
        commentCount++;
        int pos = 0;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == 2) {
                CommunityTitleItem titleItem = (CommunityTitleItem) item;
                if (titleItem.titleType == TITLE_TYPE_ALL) {
                    titleItem.title = getResources().getString(R.string.str_community_all_comments, CommunityUtils.getCommunityFormatNum(this, commentCount));
                    pos = i;
                    break;
                }
            }
        }

        try {
            if (pos > 0) {
                TreasuryCommentItem commentItem = new TreasuryCommentItem(3, comment);
                mItems.add(pos + 1, commentItem);
                // The new row is the section bottom only when it is the sole comment row in the
                // list.
                if (hasSingleComment()) {
                    commentItem.isBottom = true;
                } else {
                    commentItem.isBottom = false;
                }
            } else {
                String title = getResources().getString(R.string.str_community_all_comments, CommunityUtils.getCommunityFormatNum(this, commentCount));
                mItems.add(new BaseItem(1));
                mItems.add(new CommunityTitleItem(2, title, TITLE_TYPE_ALL));
                TreasuryCommentItem commentItem = new TreasuryCommentItem(3, comment);
                commentItem.isBottom = true;
                mItems.add(commentItem);
                mItems.add(new BaseItem(1));
            }
        }catch (Exception e){
            // A failure here is only logged; the adapter is still notified below.
            e.printStackTrace();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Concatenates the non-empty parts with no separator. A null list gives null and an empty list
     * gives an empty string, and showUserCommentDialog uses the result to decide whether a copy
     * entry exists. Example: "ab", "" and "c" give "abc".
     */
    private String joinContents(List<String> contents) {
        if(contents == null){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for(String content : contents){
            if(TextUtils.isEmpty(content)){
                continue;
            }
            sb.append(content);
        }
        return sb.toString();
    }

    /**
     * Opens the compose screen as a reply to this comment, with a prompt built from the author's
     * screen name; without libUserItem the tip is null and uid is 0.
     */
    private void replyToComment(TreasuryCommentItem commentItem) {
        if (commentItem == null){
            return;
        }
        String replyTip = null;
        long uid = 0;
        if (commentItem.libUserItem != null) {
            uid = commentItem.libUserItem.uid;
            replyTip =getResources().getString(R.string.str_reply_format, commentItem.libUserItem.screenName);
        }
        Intent intent = new Intent(this, TreasuryAddCommentActivity.class);
        intent.putExtra("community_reply_tip", replyTip);
        intent.putExtra("uid", uid);
        if (contentType == 1008){
            intent.putExtra("treasury_content_type", 0);
        }else {
            intent.putExtra("treasury_content_type", contentType);
        }
        intent.putExtra("from_treasury_comment_detail", false);
        intent.putExtra("community_comment_id", commentItem.commentId);
        intent.putExtra("community_from_comment", false);
        intent.putExtra("treasury_item_id", itemId);
        startActivity(intent);
    }

    /**
     * Reads mItems directly, so every change to that list has to be followed by
     * notifyDataSetChanged on this adapter.
     */
    class TreasuryCommentListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            return (mItems == null || position < 0 || position >= mItems
                    .size()) ? null : mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            // The row type doubles as the view type, so a recycled view always comes from a row of
            // the same type.
            return item.itemType;
        }

        @Override
        public int getViewTypeCount() {
            // Six view types, matching itemType values 0 through 5.
            return 6;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) return  null;
            View v = convertView;
            Object holder = null;
            // Views are built only when there is nothing to recycle; the binding below runs in
            // both cases.
            if (v == null) {
                if (item.itemType == 2) {
                    v = LayoutInflater.from(TreasuryCommentListActivity.this).inflate(R.layout.community_detail_title_view, parent, false);
                    holder = new CommunityTitleItem.TitleHolder();
                    ((CommunityTitleItem.TitleHolder)holder).titleTv = (TextView) v.findViewById(R.id.title_tv);
                    v.setTag(holder);
                } else if (item.itemType == 3) {
                    // The comment row relies on this layout inflating to a
                    // TreasuryCommentItemView, which is checked with instanceof before binding.
                    v = LayoutInflater.from(TreasuryCommentListActivity.this).inflate(R.layout.treasury_comment_view, parent, false);
                } else if (item.itemType == 1) {
                    // The divider is a bare ImageView filled with the BG2 colour at the divider
                    // height.
                    v = new ImageView(TreasuryCommentListActivity.this);
                    ((ImageView)v).setImageDrawable(new ColorDrawable(getResources().getColor(R.color.BG2)));
                    ((ImageView)v).setScaleType(ImageView.ScaleType.FIT_XY);
                    v.setBackgroundColor(getResources().getColor(R.color.BG2));
                    v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.community_post_div_height)));
                } else if (item.itemType == 0) {
                    v = LayoutInflater.from(TreasuryCommentListActivity.this).inflate(R.layout.list_more, parent, false);
                    holder = new Common.MoreItemHolder();
                    ((Common.MoreItemHolder)holder).progressBar = v.findViewById(R.id.more_item_progress);
                    v.setTag(holder);
                } else if (item.itemType == 4) {
                    // The height is applied when this row view is first inflated and again each
                    // time the row is bound, so a recycled no-comment view follows it too.
                    int padding = emptyViewHeight;
                    if (padding <= 0) {
                        padding = getResources().getDimensionPixelSize(R.dimen.community_topic_detail_empty_view_padding);
                    }
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, padding);
                    v = LayoutInflater.from(TreasuryCommentListActivity.this).inflate(R.layout.community_topic_detail_no_comment_view, parent, false);
                    v.setLayoutParams(lp);
                } else if (item.itemType == 5) {
                    v = LayoutInflater.from(TreasuryCommentListActivity.this).inflate(R.layout.community_more_hot_comment_view, parent, false);
                }
            }

            if (item.itemType == 2) {
                CommunityTitleItem titleItem = (CommunityTitleItem) item;
                holder = v.getTag();
                if (holder != null) {
                    if (!TextUtils.isEmpty(titleItem.title)) {
                        ((CommunityTitleItem.TitleHolder)holder).titleTv.setText(titleItem.title);
                    } else {
                        ((CommunityTitleItem.TitleHolder)holder).titleTv.setText("");
                    }
                }
            } else if (item.itemType == 3) {
                if (v instanceof TreasuryCommentItemView) {
                    final TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                    TreasuryCommentItemView commentItemView = (TreasuryCommentItemView) v;
                    // Listener, data, click handler and images are set on every bind because a
                    // recycled view may have shown a different comment.
                    commentItemView.setOnCommentOperListener(TreasuryCommentListActivity.this);
                    commentItemView.setInfo(commentItem, false);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a comment opens the operator menu or the user menu,
                            // depending on the account.
                            if (Utils.isOperator()) {
                                showOperatorCommentDialog(commentItem);
                            } else {
                                showUserCommentDialog(commentItem);
                            }
                        }
                    });
                    // The avatar FileItem is flagged with isAvatar before it goes to the loader.
                    FileItem avatarItem = commentItem.libUserItem != null ? commentItem.libUserItem.avatarItem : null;
                    if (avatarItem != null) {
                        avatarItem.isAvatar = true;
                    }
                    // Clearing the image first keeps a recycled view from showing the previous
                    // comment's avatar while the new one loads.
                    commentItemView.setAvatar(null);
                    BTImageLoader.loadImage(TreasuryCommentListActivity.this, avatarItem, commentItemView.getAvatar());

                    // Only the first attached file is shown as a thumbnail; with no files the
                    // loader receives null.
                    FileItem fileItem = commentItem.fileItemList == null || commentItem.fileItemList.isEmpty() ? null : commentItem.fileItemList.get(0);
                    commentItemView.setThumb(null);
                    BTImageLoader.loadImage(TreasuryCommentListActivity.this, fileItem, commentItemView.getThumb());
                }
            } else if (item.itemType == 0) {
                holder = v.getTag();
                if (holder != null) {
                    // The progress indicator follows mIsGetMore, inherited paging state.
                    if (mIsGetMore) {
                        ((Common.MoreItemHolder)holder).progressBar.setVisibility(View.VISIBLE);
                    } else {
                        ((Common.MoreItemHolder)holder).progressBar.setVisibility(View.GONE);
                    }
                }
            } else if (item.itemType == 4) {
                int padding = emptyViewHeight;
                if (padding <= 0) {
                    padding = getResources().getDimensionPixelSize(R.dimen.community_topic_detail_empty_view_padding);
                }
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, padding));
            }
            return v;
        }
    }

    @Override
    public int getBTItemMoreType(){
        // Matches itemType 0, the load-more row built in this class.
        return 0;
    }

    @Override
    public String getBTCacheDirName() {
        return Config.getTreasuryCachePath();
    }

    @Override
    public void onBTMore() {
        // A page is requested only from state 0; setState(3, ...) marks loading more, and the list
        // response handler sets state 0 again. The request continues from startId.
        if(mState == 0) {
            setState(3, false, false, true);
            BTEngine.singleton().getTreasuryMgr().requestCommentList(itemId, contentType, startId);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
        super.onDoRefresh(refreshableView);
        if(mState == 0) {
            // Refresh reloads both sections, which rebuilds every row through updateContentLists.
            BTEngine.singleton().getTreasuryMgr().requestContentList(itemId, contentType);
            setState(2, false, false, true);
        }
    }

    /**
     * Sends the like request 200 ms later on the handler; its result arrives on the
     * "/library/comment/like" receiver.
     */
    private void delayCommentLike(final long commentId, final boolean add){
        if (handler != null){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BTEngine.singleton().getTreasuryMgr().requestCommentLike(contentType, itemId, commentId, add);
                }
            }, 200);
        }
    }

    @Override
    public void onCommentLiked(long commentId, boolean add, String track) {
        // itemPos in the log is "1" for a like and "0" for an unlike.
        String itemPos = "0";
        if (add) {
            itemPos = "1";
        }
        AliAnalytics.logParentingV3(getPageName(), "Like",
                track, AliAnalytics.getLogExtInfo(null, itemPos, null, null, null, null, null, null));
        delayCommentLike(commentId, add);
    }

    @Override
    public void onReply(long uid, long replyId, String replyTip, long commentId) {
        // A reply written by the current user opens the manage dialog; anyone else's reply opens
        // the compose screen set to answer it.
        boolean isMyReply = uid == BTEngine.singleton().getUserMgr().getUID();
        if (isMyReply) {
            showReplyDialog(commentId, replyId);
        } else {
            Intent intent = new Intent(this, TreasuryAddCommentActivity.class);
            if (contentType == 1008){
                intent.putExtra("treasury_content_type", 0);
            }else {
                intent.putExtra("treasury_content_type", contentType);
            }
            intent.putExtra("community_reply_tip", replyTip);
            intent.putExtra("from_treasury_comment_detail", false);
            intent.putExtra("community_comment_id", commentId);
            intent.putExtra("community_from_comment", false);
            intent.putExtra("treasury_item_id", itemId);
            // The reply id and its author uid are sent along with the comment id.
            intent.putExtra("community_reply_id", replyId);
            intent.putExtra("uid", uid);
            startActivity(intent);
        }
    }

    /**
     * Menu for a reply: copy, delete and cancel for the user's own reply; copy, delete, report and
     * cancel otherwise. Ownership is checked again from the stored reply item, and a reply not
     * found gives uid 0. Position 2 reports only for others' replies; for an own reply it is
     * cancel and does nothing.
     */
    private void showReplyDialog(final long commentId, final long replyId) {
        final TreasuryCommentItem commentItem = findCommentItem(commentId);
        long uid = 0;
        TreasuryReplyItem replyItem = null;
        if (commentItem != null) {
            replyItem = findReplyItem(commentItem, replyId);
            if (replyItem != null) {
                uid = replyItem.uid;
            }
        }
        final boolean isMyReply = uid == BTEngine.singleton().getUserMgr().getUID();
        String copy = getResources().getString(R.string.str_community_copy);
        String delete = getResources().getString(R.string.str_community_delete);
        String cancel = getResources().getString(R.string.str_community_cancel);
        String report = getResources().getString(R.string.str_community_report);
        String[]items;
        if(isMyReply){
            items =  new String[]{copy, delete, cancel};
        } else {
            items = new String[]{copy, delete, report, cancel};
        }
        final TreasuryReplyItem replyItem1 = replyItem;
        BTDialog.showListDialog(TreasuryCommentListActivity.this, R.string.str_operation, items, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int position) {
                switch (position) {
                    case 0:
                        if (replyItem1 != null) {
                            copyText(replyItem1.data);
                        }
                        break;
                    case 1:
                        showBTWaittingDialog();
                        BTEngine.singleton().getTreasuryMgr().requestDeleteReply(commentId, replyId);
                        break;
                    case 2:
                        if (!isMyReply && replyItem1 != null) {
                            showReportReplyDialog(replyItem1.uid);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Three-entry menu: copy, then delete for the user's own reply or report for someone else's,
     * then cancel.
     */
    private void showOtherReplyDialog(final long commentId, final long replyId) {
        final TreasuryCommentItem commentItem = findCommentItem(commentId);
        long uid = 0;
        TreasuryReplyItem replyItem = null;
        if (commentItem != null) {
            replyItem = findReplyItem(commentItem, replyId);
            if (replyItem != null) {
                uid = replyItem.uid;
            }
        }
        final boolean isMyReply = uid == BTEngine.singleton().getUserMgr().getUID();
        String copy = getResources().getString(R.string.str_community_copy);
        String report = getResources().getString(R.string.str_community_report);
        String delete = getResources().getString(R.string.str_community_delete);
        String cancel = getResources().getString(R.string.str_community_cancel);
        String[]items =  new String[]{copy, isMyReply ? delete : report, cancel};
        final TreasuryReplyItem replyItem1 = replyItem;
        BTDialog.showListDialog(TreasuryCommentListActivity.this, R.string.str_operation, items, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int position) {
                if (position == 0) {
                    if (replyItem1 != null) {
                        copyText(replyItem1.data);
                    }
                } else if (position == 1) {
                    if (isMyReply) {
                        showBTWaittingDialog();
                        BTEngine.singleton().getTreasuryMgr().requestDeleteReply(commentId, replyId);
                    } else {
                        if (replyItem1 != null) {
                            showReportReplyDialog(replyItem1.uid);
                        }
                    }
                }
            }
        });
    }

    /**
     * Operator menu from a string array; positions 0 to 4 map to copy, delete own reply, operator
     * delete with false, requestBlackUser for the reply author, and operator delete with true.
     */
    private void showLongReplyDialog(final long commentId, final long replyId) {
        String[]items = getResources().getStringArray(R.array.community_oper_long_reply_list);
        BTDialog.showListDialog(TreasuryCommentListActivity.this, R.string.str_operation, items, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int position) {
                switch (position) {
                    case 0: {
                        TreasuryCommentItem commentItem = findCommentItem(commentId);
                        if (commentItem != null) {
                            TreasuryReplyItem replyItem = findReplyItem(commentItem, replyId);
                            if (replyItem != null) {
                                copyText(replyItem.data);
                            }
                        }
                        break;
                    }
                    case 1: {
                        TreasuryCommentItem commentItem = findCommentItem(commentId);
                        if (commentItem != null) {
                            TreasuryReplyItem replyItem = findReplyItem(commentItem, replyId);
                            if (replyItem != null) {
                                // A plain delete is allowed only for the operator's own reply;
                                // otherwise a tip is shown.
                                long uid = BTEngine.singleton().getUserMgr().getUID();
                                boolean isMine = replyItem.uid == uid;
                                if (isMine) {
                                    showBTWaittingDialog();
                                    BTEngine.singleton().getTreasuryMgr().requestDeleteReply(commentId, replyId);
                                } else {
                                    CommonUI.showTipInfo(TreasuryCommentListActivity.this, R.string.str_opt_not_mine_tip);
                                }
                            }
                        }
                        break;
                    }
                    case 2:
                        showBTWaittingDialog();
                        BTEngine.singleton().getTreasuryMgr().requestOptReplyDelete(commentId, replyId, false);
                        break;
                    case 3: {
                        TreasuryCommentItem commentItem = findCommentItem(commentId);
                        if (commentItem != null) {
                            TreasuryReplyItem replyItem = findReplyItem(commentItem, replyId);
                            if (replyItem != null) {
                                showBTWaittingDialog();
                                BTEngine.singleton().getTreasuryMgr().requestBlackUser(replyItem.uid);
                            }
                        }
                        break;
                    }
                    case 4:
                        showBTWaittingDialog();
                        BTEngine.singleton().getTreasuryMgr().requestOptReplyDelete(commentId, replyId, true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onLongReplyClick(long commentId, long replyId) {
        if (Utils.isOperator()) {
            showLongReplyDialog(commentId, replyId);
        } else {
            long uid = BTEngine.singleton().getUserMgr().getUID();
            boolean isSelf = getCommentUid(commentId) == uid;
            if (isSelf) {
                showReplyDialog(commentId, replyId);
            } else {
                showOtherReplyDialog(commentId, replyId);
            }
        }
    }

    /**
     * Returns 0 when the comment is not in the list.
     */
    private long getCommentUid(long commentId) {
        TreasuryCommentItem commentItem = findCommentItem(commentId);
        if (commentItem != null) {
            return commentItem.uid;
        }
        return 0;
    }

    private TreasuryReplyItem findReplyItem(TreasuryCommentItem commentItem, long replyId) {
        if (commentItem != null && commentItem.replyItemList != null) {
            for (TreasuryReplyItem replyItem : commentItem.replyItemList) {
                if (replyItem != null && replyItem.replyId == replyId) {
                    return replyItem;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first row with the id, which is the hot row when the comment appears in both
     * sections.
     */
    private TreasuryCommentItem findCommentItem(long commentId) {
        TreasuryCommentItem commentItem = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 3) {
                    TreasuryCommentItem oldItem = (TreasuryCommentItem) item;
                    if (commentId == oldItem.commentId) {
                        commentItem = oldItem;
                        break;
                    }
                }
            }
        }
        return commentItem;
    }

    @Override
    public void onReplyMoreClick(long commentId) {
        openCommentDetail(commentId);
    }

    @Override
    public void onAvatar(long uid) {
        Intent intent = new Intent(this, PersonInfo.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    /**
     * Opens the large-image viewer on a one-item list at index 0.
     */
    @Override
    public void onCommentThumbClick(FileItem thumb, String track) {
        if (thumb == null) {
            return;
        }
        List<FileItem> files = new ArrayList<>();
        files.add(thumb);
        AliAnalytics.logParentingV3(getPageName(), "View_Image", track);
        openLargeView(CommunityUtils.getFiles(files), 0, CommunityUtils.getGsonList(files),
                CommunityUtils.getRadioFiles(files), CommunityUtils.getWidths(files),
                CommunityUtils.getHeights(files), CommunityUtils.getFitType(files));
    }

    private void openLargeView(ArrayList<String> files, int idx, ArrayList<String> gsons, ArrayList<String> radios,
                               ArrayList<Integer> widths, ArrayList<Integer> heights,
                               ArrayList<Integer> fitTypes) {
        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, files, idx, gsons, radios, widths, heights, fitTypes);
        startActivity(intent);
    }

    @Override
    public String getPageName(){
        // The log page name depends on contentType; any other type uses the article name.
        if (contentType == 2){
            return "Lib_Recipe_Comment_List";
        }else if (contentType == 0){
            return "Lib_Article_Comment_List";
        }else if (contentType == 8){
            return "Lib_Food_Comment_List";
        }
        return "Lib_Article_Comment_List";
    }

    /**
     * After confirmation the delete request is sent; the "/library/comment/delete" receiver then
     * removes the row.
     */
    private void showDeleteCommentDialog(final long commentId) {
        BTDialog.showCommonDialog(TreasuryCommentListActivity.this, R.string.str_prompt, R.string.str_community_sure_to_delete_this_comment, R.layout.bt_custom_hdialog,
                true, R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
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

    private void showReportCommentDialog(final long uid, final String track) {
        BTDialog.showCommonDialog(TreasuryCommentListActivity.this, R.string.str_prompt, R.string.str_community_sure_to_report_this_comment, R.layout.bt_custom_hdialog,
                true, R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                showBTWaittingDialog();
                AliAnalytics.logParentingV3(getPageName(), "Complain",
                        track);
                // A comment report passes the fixed type 3.
                BTEngine.singleton().getTreasuryMgr().requestComplainUser(uid, 3);
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    private void showReportReplyDialog(final long uid) {
        BTDialog.showCommonDialog(TreasuryCommentListActivity.this, R.string.str_prompt, R.string.str_community_sure_to_report_this_reply, R.layout.bt_custom_hdialog,
                true, R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                showBTWaittingDialog();
                int itemType;
                // The type sent with a reply report depends on fromNews first, then on
                // contentType, with 7 as the fallback.
                if (fromNews){
                    itemType = 6;
                }else {
                    switch (contentType){
                        case 0:
                            itemType = 7;
                            break;
                        case 2:
                            itemType = 8;
                            break;
                        case 8:
                            itemType = 9;
                            break;
                        case 16:
                            itemType = 10;
                            break;
                        default:
                            itemType = 7;
                            break;
                    }
                }
                BTEngine.singleton().getTreasuryMgr().requestComplainUser(uid, itemType);
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }


    /**
     * Operator delete behind a confirmation dialog; replyDelete goes to the request unchanged.
     */
    private void showOptDeleteDialog(final long id, final boolean replyDelete) {
        BTDialog.showCommonDialog(TreasuryCommentListActivity.this, R.string.str_prompt, R.string.str_community_sure_to_delete_this_comment, R.layout.bt_custom_hdialog,
                true, R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                showBTWaittingDialog();
                BTEngine.singleton().getTreasuryMgr().requestOptCommentDelete(id, replyDelete);
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    /**
     * Operator menu for a comment; positions 0 to 8 map to ignore complaint, delete own comment,
     * operator delete with false, requestBlackUser for the author, operator delete with true,
     * reply, report, and operator like with true and then false.
     */
    private void showOperatorCommentDialog(final TreasuryCommentItem commentItem) {
        if(commentItem == null){
            return;
        }
        String[] items = getResources().getStringArray(R.array.treasury_oper_comment_list);
        BTDialog.showListDialog(TreasuryCommentListActivity.this, R.string.str_operation, items, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int position) {
                switch (position) {
                    case 0:
                        showBTWaittingDialog();
                        BTEngine.singleton().getTreasuryMgr().requestOptCommentComplainIngore(commentItem.commentId);
                        break;
                    case 1:
                        long uid = BTEngine.singleton().getUserMgr().getUID();
                        boolean isMine = commentItem.uid == uid;
                        if(isMine) {
                            showDeleteCommentDialog(commentItem.commentId);
                        }else {
                            CommonUI.showTipInfo(TreasuryCommentListActivity.this, R.string.str_opt_not_mine_tip);
                        }
                        break;
                    case 2:
                        showOptDeleteDialog(commentItem.commentId, false);
                        break;
                    case 3:
                        showBTWaittingDialog();
                        BTEngine.singleton().getTreasuryMgr().requestBlackUser(commentItem.uid);
                        break;
                    case 4:
                        showOptDeleteDialog(commentItem.commentId, true);
                        break;
                    case 5:
                        replyToComment(commentItem);
                        break;
                    case 6:
                        showReportCommentDialog(commentItem.uid, commentItem.logTrackInfo);
                        break;
                    case 7:
                        showBTWaittingDialog();
                        BTEngine.singleton().getTreasuryMgr().requestOptCommentLike(contentType, itemId, commentItem.commentId, true);
                        break;
                    case 8:
                        showBTWaittingDialog();
                        BTEngine.singleton().getTreasuryMgr().requestOptCommentLike(contentType, itemId, commentItem.commentId, false);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * User menu for a comment. With text, the own menu is copy then delete, and another user's
     * menu is reply, copy, report. Without text the copy entry is dropped: own is delete, other is
     * reply then report. A reply from a user with an empty name saves pendingItem and asks for a
     * name first.
     */
    private void showUserCommentDialog(final TreasuryCommentItem commentItem) {
        if(commentItem == null){
            return;
        }
        long uid = BTEngine.singleton().getUserMgr().getUID();
        final boolean isMine = commentItem.uid == uid;
        String commentText = joinContents(commentItem.contents);
        if (!TextUtils.isEmpty(commentText)) {
            String[] items = isMine ? getResources().getStringArray(R.array.community_detail_own_oper_list1) : getResources().getStringArray(R.array.community_detail_other_oper_list);
            BTDialog.showListDialog(TreasuryCommentListActivity.this, R.string.str_operation, items, true, new BTDialog.OnDlgListItemClickListener() {
                @Override
                public void onListItemClick(int position) {
                    switch (position) {
                        case 0:
                            if (isMine) {
                                copyText(joinContents(commentItem.contents));
                            } else {
                                if (Utils.isEmptyUserName()) {
                                    pendingItem = commentItem;
                                    CommonUI.showFixNameErrorDlg(TreasuryCommentListActivity.this, 2, 0);
                                } else {
                                    replyToComment(commentItem);
                                }
                            }
                            break;
                        case 1:
                            if (isMine) {
                                showDeleteCommentDialog(commentItem.commentId);
                            } else {
                                copyText(joinContents(commentItem.contents));
                            }
                            break;
                        case 2:
                            if (!isMine) {
                                showReportCommentDialog(commentItem.uid, commentItem.logTrackInfo);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

        } else {
            String[] items = isMine ? getResources().getStringArray(R.array.community_detail_own_oper_list) : getResources().getStringArray(R.array.community_detail_other_oper_list3);
            BTDialog.showListDialog(TreasuryCommentListActivity.this, R.string.str_operation, items, true, new BTDialog.OnDlgListItemClickListener() {
                @Override
                public void onListItemClick(int position) {
                    switch (position) {
                        case 0:
                            if (isMine) {
                                showDeleteCommentDialog(commentItem.commentId);
                            } else if (Utils.isEmptyUserName()) {
                                pendingItem = commentItem;
                                CommonUI.showFixNameErrorDlg(TreasuryCommentListActivity.this, 2, 0);
                            } else {
                                replyToComment(commentItem);
                            }
                            break;
                        case 1:
                            if (!isMine) {
                                showReportCommentDialog(commentItem.uid, commentItem.logTrackInfo);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int action = -1;
        // Only RESULT_OK results are handled.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 149:
                if (data != null) {
                    action = data.getIntExtra("from_community_fix_action", -1);
                }
                // Action 2 resumes the reply saved in pendingItem; action 1 opens a new top-level
                // comment.
                if (action == 2) {
                    replyToComment(pendingItem);
                } else if (action == 1) {
                    openAddComment();
                }
                break;
            default:
                break;
        }
    }

    private void copyText(String text) {
        // The tip appears only when ClipboardUtils reports success.
        if (ClipboardUtils.setText(this, text)) {
            CommonUI.showTipInfo(this, R.string.str_article_copy);
        }
    }

    // measures the space below the all-comments title for the no-comment view
    private Runnable emptyRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: title at row 3, one header view and first visible position 0 give child
            // index 4; with screenHeight 1920, a 60 px status bar and a title bottom of 600, the
            // no-comment row gets 1260 px.
            int pos = 0;
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 2) {
                        CommunityTitleItem titleItem = (CommunityTitleItem) item;
                        if (titleItem.titleType == TITLE_TYPE_ALL) {
                            pos = i;
                            break;
                        }
                    }
                }
            }
            int headerCount = mListView.getHeaderViewsCount();
            int firstPos = mListView.getFirstVisiblePosition();
            int viewCount = mListView.getChildCount();
            int index = pos + headerCount - firstPos;
            // Nothing is measured while the title row is off screen, and emptyViewHeight keeps its
            // old value.
            if (index >= 0 && index < viewCount) {
                View v = mListView.getChildAt(index);
                if (v != null) {
                    int bottom = v.getBottom();
                    // A bottom of 0 or less means the row has not been laid out yet.
                    if (bottom > 0) {
                        emptyViewHeight = screenHeight - ScreenUtils.getStatusBarHeight(TreasuryCommentListActivity.this) - bottom;
                    }
                }
            }
            if (adapter != null) {
                // Rebinding applies the new height to the no-comment row.
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Posted to the list so the measurement runs later on the UI thread, after the adapter change
     * has been laid out.
     */
    private void updateEmptyViewHeight() {
        boolean hasNo = hasNoCommentView();
        if (hasNo && mListView != null) {
            mListView.post(emptyRunnable);
        }
    }

    private boolean hasNoCommentView() {
        boolean hasNo = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 4) {
                    hasNo = true;
                    break;
                }
            }
        }
        return hasNo;
    }

    /**
     * Stores itemId and itemType as a JSON object in mLogTrack; onCreate passes contentType as the
     * item type.
     */
    private void setLogTrack(int itemType, int itemId) {
        HashMap<String, String> logTrack=new HashMap<String, String>();
        logTrack.put("itemId", String.valueOf(itemId));
        logTrack.put("itemType", String.valueOf(itemType));
        mLogTrack= GsonUtil.createGson().toJson(logTrack);
    }
}
