/*
 * Shows the paged comment list for the item identified by aid and keeps it in step with the server
 * through engine requests and message receivers. Requests go out through the engine's idea
 * manager. Results return as messages keyed by path, and each receiver edits mItems, the shared
 * row list that CommentAdapter draws as load-more (type 0), divider (1), comment (2) or empty (3)
 * rows. commentCount is another piece of shared state: inserts, replies and deletions raise or
 * lower it, it drives the title, and it is handed back to the caller on finish. The paging cursor
 * from each list response feeds the next load-more request, and that request's id tells the list
 * receiver to append rather than replace. Tap and long-press menus differ for the comment's
 * author, the user passed as answerUid, operators and everyone else.
 */
package com.dw.btime.goodidea.comment;

import android.content.Context;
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
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.core.utils.ClipboardUtils;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.CommentListRes;
import com.dw.btime.dto.idea.CommentRes;
import com.dw.btime.dto.idea.Reply;
import com.dw.btime.dto.idea.ReplyListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the row callbacks of IdeaCommentItemView. Every comment row bound in getView reports
 * likes, reply taps, reply long presses, thumbnail taps and more-reply taps back to this activity.
 */
public class CommentListActivity extends BTListBaseActivity implements IdeaCommentItemView.OnCommentOperListener {
    private TitleBar titleBar;
    private TextView commentEditText;

    private CommentAdapter adapter;
    /**
     * Read from the launching intent under key_aid, defaulting to 0. It is sent with every list,
     * like, delete and reply request, and passed on to AddCommentActivity and
     * CommentDetailActivity.
     */
    private long aid;
    /**
     * Paging cursor copied from the latest list response. A missing start id resets it to 0, while
     * a missing listId or startIndex keeps its old value. onBTMore sends all three back to fetch
     * the next page.
     */
    private long startId;
    private long listId;
    /**
     * Total shown in the title and returned by finishWithResult. It stays -1 until a response
     * carries a count, so a screen closed before that returns -1. A null successful first-page
     * response sets it to 0.
     */
    private int commentCount = -1;
    private int startIndex;
    /**
     * Compared with the current user's uid to decide whether the viewer gets the answerer's menus,
     * which allow replying to and deleting other people's comments.
     */
    private long answerUid;
    /**
     * Id returned by the last load-more request. The list receiver appends when a response's
     * requestId extra equals this non-zero value, and replaces the list otherwise. The first load
     * and refresh do not store their ids, so their responses replace.
     */
    private long requestId = 0l;

    /**
     * Main-thread handler used to delay the reply refresh and the like request.
     */
    private Handler handler = new Handler();
    /**
     * Set on back key down and consumed on key up, so finishWithResult runs once per complete back
     * press.
     */
    private boolean backPressed = false;
    /**
     * True between onPause and onResume. While it is set, most receivers skip their toasts and
     * updateReplies does not open the detail screen; the data is still updated.
     */
    private boolean paused;
    /**
     * Pixel height for the empty row, measured by updateEmptyViewHeight. A value of 0 or less
     * makes getView fall back to a dimension resource.
     */
    private int emptyViewHeight;
    /**
     * Comment the user tried to reply to while their name was empty. onActivityResult replies to
     * it once the returned action is 2.
     */
    private CommentItem pendingItem;
    /**
     * Full display height in pixels, the starting value from which the empty row height is
     * derived.
     */
    private int screenHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paused = false;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Both extras default to 0 when the intent lacks them, for example when it was not built
        // by buildIntentToComment.
        aid = getIntent().getLongExtra("key_aid", 0l);
        answerUid = getIntent().getLongExtra("key_answer_uid", 0l);
        // initViews looks up every view by id, so the layout must be set first.
        setContentView(R.layout.idea_comment_list);
        initViews();

        // The state is changed before the first request goes out. The list receiver puts it back
        // to 0 when any list response arrives. Zero start index and zero cursors ask for the first
        // page, the same values onDoRefresh sends.
        setState(1, false, true, true);
        BTEngine.singleton().getIdeaMgr().requestCommentList(aid, 0, 0l, 0l);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // mIsScroll comes from the base list activity. File loading restarts here only when the
        // list is not marked as scrolling.
        if (!this.mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here on, receivers still update the rows but most stay silent.
        paused = true;
    }

    @Override
    public String getPageName() {
        // Also the page name passed to the analytics logs for likes and image views.
        return "Idea_Comment_List";
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        String title = getResources().getString(R.string.str_idea_comment_list_title);
        titleBar.setTitle(title);
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                // Double tapping the title scrolls the list back to its first row.
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        titleBar.setLeftTool(1);
        // The title bar's back button goes through finishWithResult, just as the hardware back key
        // does, so the caller gets the comment count either way.
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishWithResult();
            }
        });

        mUpdateBar = findViewById(R.id.update_bar);
        // Pull-to-refresh on the update bar ends in onDoRefresh.
        mUpdateBar.setRefreshListener(this);

        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);

        mProgress = findViewById(R.id.progress);
        mListView = findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this),
                true, this));

        // Row clicks do nothing at list level. Comment rows get their own click listener in
        // getView, and that listener opens the comment menus.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        commentEditText = findViewById(R.id.comment_et);
        // The comment box acts only as a button. Tapping it opens AddCommentActivity instead of
        // taking text on this screen.
        commentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddComment();
            }
        });
    }

    /**
     * Opens the composer for a new top-level comment on aid. Added comments reach this screen
     * through the /idea/comment/add receiver, which passes them to insertComment.
     */
    private void openAddComment() {
        Intent intent = new Intent(CommentListActivity.this, AddCommentActivity.class);
        intent.putExtra("idea_from_comment", true);
        intent.putExtra("idea_aid", aid);
        startActivity(intent);
    }

    /**
     * Hands the current commentCount back under treasury_item_comment_num with RESULT_OK, then
     * finishes. After a load with count 12 and one new comment, the caller receives 13.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("treasury_item_comment_num", commentCount);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed on key down and acted on at key up. A back key-up that arrives without
        // its down (backPressed false) falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            backPressed = false;
            finishWithResult();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Rebuilds the whole row list from a first-page or refreshed response. Paging fields and the
     * count are copied from res. Existing rows with the same comment id are reused. A full page
     * (20 or more comments) ends with a load-more row, and a shorter page ends with a divider. A
     * null res gives a single empty row and a count of 0. Example: 20 comments give 20 comment
     * rows plus a load-more row; 7 give 7 rows plus a divider.
     */
    private void showCommentList(CommentListRes res) {
        List<BaseItem> itemList = new ArrayList<>();
        boolean empty = false;
        if (res != null) {
            if (res.getStartId() != null) {
                startId = res.getStartId();
            } else {
                startId = 0l;
            }
            if (res.getCount() != null) {
                commentCount = res.getCount();
            }
            if (res.getListId() != null) {
                listId = res.getListId();
            }
            if (res.getStartIndex() != null) {
                startIndex = res.getStartIndex();
            }

            List<Comment> comments = res.getList();
            // A missing or empty list produces the empty row. A present but empty list also gets
            // the divider below it, because 0 is under the page size.
            if (comments == null || comments.isEmpty()) {
                empty = true;
            }
            boolean more = false;
            if (empty) {
                BaseItem emptyItem = new BaseItem(3);
                itemList.add(emptyItem);
            }
            if (comments != null) {
                // A page of 20 or more is treated as full, so another page may exist on the
                // server.
                if (comments.size() >= 20) {
                    more = true;
                }
                long cid = 0;
                for (int i = 0; i < comments.size(); i++) {
                    Comment comment = comments.get(i);
                    if (comment != null) {
                        if (comment.getCid() != null) {
                            cid = comment.getCid();
                        }
                        CommentItem commentItem = null;
                        // A row already on screen with the same comment id is updated in place and
                        // removed from the old list. The refreshed list therefore holds the same
                        // CommentItem objects instead of new ones.
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem item = mItems.get(j);
                                if (item != null) {
                                    if (item.itemType == 2) {
                                        CommentItem item1 = (CommentItem) item;
                                        if (item1.commentId == cid) {
                                            commentItem = item1;
                                            if (commentItem != null) {
                                                commentItem.update(comment);
                                                mItems.remove(j);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (commentItem == null) {
                            commentItem = new CommentItem(2, comment);
                        }
                        if (commentItem != null) {
                            // Only the page's last comment is flagged isBottom, and every other
                            // one is cleared. This matters because a reused item may have been the
                            // bottom comment before.
                            if (i == comments.size() - 1) {
                                commentItem.isBottom = true;
                            } else {
                                commentItem.isBottom = false;
                            }
                            itemList.add(commentItem);
                        }
                    }
                }
                if (!more) {
                    BaseItem item = new BaseItem(1);
                    itemList.add(item);
                }
            }

            if (more) {
                BaseItem item = new BaseItem(0);
                itemList.add(item);
            }
        } else {
            commentCount = 0;
            BaseItem emptyItem = new BaseItem(3);
            itemList.add(emptyItem);
        }
        updateTitle();

        // File loading is stopped before mItems is swapped for the new list and the adapter
        // refreshed.
        stopFileLoad();
        mItems = itemList;

        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }

        // The adapter is created and attached on the first response. Later calls only notify it,
        // because it reads mItems directly.
        if (adapter == null) {
            adapter = new CommentAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Does work only when the new list holds the empty row.
        updateEmptyViewHeight();
    }

    /**
     * Adds a next page to the end of mItems. First the trailing load-more row is removed,
     * searching from the end and stopping at the first match. Then the previous last comment loses
     * its isBottom flag and the new comments are appended with the last one flagged. A page of 20
     * or more ends with a new load-more row; a smaller or empty page ends with a divider. Example:
     * [c1..c20, more] plus a page of 5 becomes [c1..c20, n1..n5, divider].
     */
    private void appendCommentList(CommentListRes res) {
        List<BaseItem> itemList = new ArrayList<>();
        if (mItems == null) {
            mItems = itemList;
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
            itemList = mItems;
        }
        // A null response is handled as an empty page: nothing is appended and a divider closes
        // the list.
        List<Comment> comments = null;
        if (res != null) {
            comments = res.getList();
        }
        boolean more = false;
        if (comments != null && !comments.isEmpty()) {
            if (comments.size() >= 20) {
                more = true;
            }
            // Once the load-more row is gone, the last row is normally the previous page's bottom
            // comment. It is unflagged so that only the new last comment draws as the bottom.
            if (!itemList.isEmpty()) {
                BaseItem item = itemList.get(itemList.size() - 1);
                if (item != null && item.itemType == 2) {
                    ((CommentItem) item).isBottom = false;
                }
            }

            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment != null) {
                    // Unlike showCommentList, no existing row is looked up by id here. Every
                    // comment in the page becomes a new CommentItem.
                    CommentItem item = new CommentItem(2, comment);
                    if (i == comments.size() - 1) {
                        item.isBottom = true;
                    } else {
                        item.isBottom = false;
                    }
                    itemList.add(item);
                }
            }
        }
        if (more) {
            BaseItem item = new BaseItem(0);
            itemList.add(item);
        } else {
            BaseItem item = new BaseItem(1);
            itemList.add(item);
        }

        // Same finishing steps as showCommentList, except that the empty row height is not
        // measured again.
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

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Result of complainCommentOrReply, sent from showReportDialog. The receiver hides the
        // waiting dialog that call showed and reports the outcome.
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    if (!paused) {
                        CommonUI.showTipInfo(CommentListActivity.this, R.string.str_community_report_success);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Result of every comment list request: the first load, a refresh or a load-more.
        registerMessageReceiver("/idea/comment/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // State returns to 0 on any response, success or failure, which lets onBTMore and
                // onDoRefresh send again.
                setState(0, false, false, true);
                int rid = msg.getData().getInt("requestId", 0);
                boolean more = false;
                // While requestId is still 0 nothing matches, so before the first load-more every
                // response replaces the list.
                if (requestId != 0 && requestId == rid) {
                    more = true;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    CommentListRes res = (CommentListRes) msg.obj;
                    // For a next page, the paging fields and count are copied here because
                    // appendCommentList only adds rows. The title is refreshed right after the
                    // count changes.
                    if (more) {
                        if (res != null) {
                            if (res.getStartId() != null) {
                                startId = res.getStartId();
                            } else {
                                startId = 0l;
                            }
                            if (res.getCount() != null) {
                                commentCount = res.getCount();
                            }
                            updateTitle();
                            if (res.getListId() != null) {
                                listId = res.getListId();
                            }
                            if (res.getStartIndex() != null) {
                                startIndex = res.getStartIndex();
                            }
                        }
                        appendCommentList(res);
                    } else {
                        showCommentList(res);
                    }
                } else {
                    // Codes 16101 and 16102 replace the list with the deleted-question or
                    // deleted-answer text. Any other failure shows the empty state, with its
                    // second flag set, only when no rows are on screen. A failed refresh or
                    // load-more therefore leaves the existing rows in place.
                    if (msg.arg1 == 16101) {
                        //问题已被删除
                        setEmptyVisible(true, false, getResources().getString(R.string.question_be_deleted));
                    } else if (msg.arg1 == 16102) {
                        //回答已被删除
                        setEmptyVisible(true, false, getResources().getString(R.string.answer_be_deleted));
                    } else if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
        // A successfully added comment goes to insertComment, which puts it above the other
        // comment rows. Failures are ignored here.
        registerMessageReceiver("/idea/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    CommentRes res = (CommentRes) msg.obj;
                    if (res != null) {
                        insertComment(res.getComment());
                    }
                }
            }
        });
        // Result of requestCommentLike. The data carries the comment id and the requested like
        // state. On failure that state is flipped, so the row's liked flag ends up opposite to the
        // request. success stays false, so likeNum is left unchanged.
        registerMessageReceiver("/idea/comment/like/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long commentId = 0;
                boolean toLike = false;
                Bundle data = msg.getData();
                if (data != null) {
                    commentId = data.getLong("community_comment_id", 0);
                    toLike = data.getBoolean("community_comment_like", false);
                }
                boolean success = false;
                if (BaseActivity.isMessageOK(msg)) {
                    success = true;
                } else {
                    toLike = !toLike;
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
                updateLikeState(commentId, toLike, success);
            }
        });
        // Result of adding a reply. The new reply list for that comment is applied 450 ms later on
        // the handler, or at once if the handler is null.
        registerMessageReceiver("/idea/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    final ReplyListRes res = (ReplyListRes) msg.obj;
                    if (res != null) {
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateReplies(res.getList());
                                }
                            }, 450);
                        } else {
                            updateReplies(res.getList());
                        }
                    }
                }
            }
        });
        // Result of requestDeleteComment. On success, the row with the comment id from the message
        // data is removed by removeComment and the delete tip is shown.
        registerMessageReceiver("/idea/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    if (data != null) {
                        long commentId = data.getLong("community_comment_id", 0);
                        removeComment(commentId);
                        CommonUI.showTipInfo(CommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Result of requestDeleteReply. The comment id comes from the message data and the
        // comment's remaining replies from the response. removeReplies puts those replies into the
        // row and lowers the count by one.
        registerMessageReceiver("/idea/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    long commentId = 0l;
                    if (data != null) {
                        commentId = data.getLong("community_comment_id", 0);
                    }
                    ReplyListRes res = (ReplyListRes) msg.obj;
                    List<Reply> replies = null;
                    if (res != null) {
                        if (res.getList() != null) {
                            replies = res.getList();
                        }
                    }
                    removeReplies(commentId, replies);
                    if (!paused) {
                        CommonUI.showTipInfo(CommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        //运营点击删除评论
        registerMessageReceiver("/idea/opt/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Operator comment deletions, sent from confirmOptDelete, end the same way as an
                // ordinary comment delete: the row leaves the list through removeComment.
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    if (data != null) {
                        long commentId = data.getLong("community_comment_id", 0);
                        removeComment(commentId);
                        CommonUI.showTipInfo(CommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        //运营点击删除回复
        registerMessageReceiver("/idea/opt/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Operator reply deletions from showLongReplyMenu reuse removeReplies, just like
                // ordinary reply deletes.
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    long commentId = 0l;
                    if (data != null) {
                        commentId = data.getLong("community_comment_id", 0);
                    }
                    ReplyListRes res = (ReplyListRes) msg.obj;
                    List<Reply> replies = null;
                    if (res != null) {
                        if (res.getList() != null) {
                            replies = res.getList();
                        }
                    }
                    removeReplies(commentId, replies);
                    if (!paused) {
                        CommonUI.showTipInfo(CommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        //运营拉黑
        registerMessageReceiver("/idea/opt/black/user/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Blacklisting leaves the list untouched. This receiver only hides the waiting
                // dialog and reports the result.
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    if (!paused) {
                        CommonUI.showTipInfo(CommentListActivity.this, R.string.str_oper_succeed);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens CommentDetailActivity for one comment, passing aid and answerUid along with the
     * comment id.
     */
    private void openCommentDetail(long cid) {
        Intent intent = CommentDetailActivity.newIntent(CommentListActivity.this,
                aid, cid, answerUid);
        startActivity(intent);
    }

    /**
     * Applies a comment's new reply list after a reply was added. The target comment is found by
     * the cid of the first reply. commentCount rises by one because the title count includes
     * replies, as removeComment's subtraction of replyNum shows. The row's replyNum becomes the
     * list size. With more than 5 replies, the detail screen opens while not paused. Example:
     * adding a sixth reply sets replyNum to 6 and opens the detail screen.
     */
    private void updateReplies(List<Reply> replies) {
        if (replies == null) {
            return;
        }
        commentCount += 1;
        int replyCount = 0;
        long commentId = 0;
        Reply reply = null;
        if (!replies.isEmpty()) {
            reply = replies.get(0);
        }
        if (reply != null) {
            if (reply.getCid() != null) {
                commentId = reply.getCid();
            }
        }
        replyCount = replies.size();
        if (replyCount > 5) {
            if (!paused) {
                openCommentDetail(commentId);
            }
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == 2) {
                        CommentItem commentItem = (CommentItem) item;
                        if (commentItem.commentId == commentId) {
                            commentItem.replyNum = replyCount;
                            commentItem.update(replies);
                        }
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateTitle();
    }

    /**
     * Sets the liked flag on every row with this comment id and clears its zaning flag. likeNum
     * changes only on success: +1 for a like, or -1 for an unlike with a floor of 0. Example:
     * likeNum 3 and a successful like give 4; a successful unlike at 0 stays 0. The adapter is
     * notified only when some row matched.
     */
    private void updateLikeState(long commentId, boolean toLike, boolean success) {
        boolean update = false;
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem item = mItems.get(j);
                if (item != null) {
                    if (item.itemType == 2) {
                        CommentItem item1 = (CommentItem) item;
                        if (item1.commentId == commentId) {
                            item1.liked = toLike;
                            item1.zaning = false;
                            if (success) {
                                if (toLike) {
                                    item1.likeNum++;
                                } else {
                                    item1.likeNum--;
                                    if (item1.likeNum < 0) {
                                        item1.likeNum = 0;
                                    }
                                }
                            }
                            update = true;
                        }
                    }
                }
            }
        }
        if (update) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Deletes rows of the given item type. For type 3, the empty row, it stops after the first
     * hit; for any other type it keeps scanning.
     */
    private void removeItemsOfType(int type) {
        if (mItems != null) {
            boolean single = false;
            if (type == 3) {
                single = true;
            }
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem item = mItems.get(j);
                if (item != null) {
                    if (item.itemType == type) {
                        mItems.remove(j);
                        if (single) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Places a new comment directly before the first comment row, so it shows at the top of the
     * comments. A null comment, or a null mItems before any list was shown, changes nothing.
     */
    private void insertComment(Comment comment) {
        if (comment == null) {
            return;
        }
        if (mItems != null) {
            // The empty row must go before inserting, or the list would show the "no comments" row
            // next to a real comment. If no comment row remains after this, the new comment goes
            // at the top of the list.
            removeItemsOfType(3);

            // The count and title rise before the insert. An exception thrown while inserting is
            // printed, and the adapter is still notified afterwards.
            commentCount += 1;
            updateTitle();
            try {
                boolean inserted = false;
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem item = mItems.get(j);
                        if (item != null) {
                            if (item.itemType == 2) {
                                CommentItem item1 = new CommentItem(2, comment);
                                mItems.add(j, item1);
                                inserted = true;
                                break;
                            }
                        }
                    }
                    // With no comment row present, the new comment is the only one, so it is also
                    // flagged as the bottom comment.
                    if (!inserted) {
                        CommentItem item1 = new CommentItem(2, comment);
                        item1.isBottom = true;
                        mItems.add(0, item1);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Drops a deleted comment from the list and from the count. The count falls by one for the
     * comment and by the row's replyNum, with a floor of 0 at each step. Example: count 10 and a
     * comment with 3 replies give 10 - 1 - 3 = 6. The first decrement happens even if no row
     * matches the id.
     */
    private void removeComment(long commentId) {
        commentCount -= 1;
        if (commentCount < 0) {
            commentCount = 0;
        }
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem item = mItems.get(j);
                if (item != null) {
                    if (item.itemType == 2) {
                        CommentItem item1 = (CommentItem) item;
                        if (item1.commentId == commentId) {
                            commentCount -= item1.replyNum;
                            if (commentCount < 0) {
                                commentCount = 0;
                            }
                            mItems.remove(j);
                        }
                    }
                }
            }
            // When no comment rows are left, the empty row is appended so the no-comment view
            // shows.
            boolean empty = true;
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem item = mItems.get(j);
                if (item != null) {
                    if (item.itemType == 2) {
                        empty = false;
                        break;
                    }
                }
            }
            if (empty) {
                BaseItem item = new BaseItem(3);
                mItems.add(item);
            } else {
                // Otherwise, if the list ends with a divider, the comment just above it becomes
                // the bottom comment. This covers the case where the deleted row was the last
                // comment.
                if (mItems != null && !mItems.isEmpty()) {
                    BaseItem item = mItems.get(mItems.size() - 1);
                    if (item != null && item.itemType == 1) {
                        int pos = mItems.size() - 2;
                        if (pos >= 0) {
                            BaseItem item1 = mItems.get(pos);
                            if (item1 != null && item1.itemType == 2) {
                                ((CommentItem) item1).isBottom = true;
                            }
                        }
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateTitle();
    }

    /**
     * Joins the non-empty pieces of a comment's text with no separator. It returns null for a null
     * list and an empty string when every piece is empty, so TextUtils.isEmpty on the result tells
     * whether the comment has any text. Example: ["a", "", "b"] gives "ab".
     */
    private String joinContents(List<String> contents) {
        if (contents == null) {
            return null;
        }

        StringBuilder c = new StringBuilder();
        for (String cs : contents) {
            if (TextUtils.isEmpty(cs)) {
                continue;
            }

            c.append(cs);
        }

        return c.toString();
    }

    /**
     * Opens the reply composer aimed at one comment. Without libUserItem, the target uid is 0 and
     * the name prefix is null. Otherwise, the prefix is str_reply_format filled with the user's
     * screen name.
     */
    private void replyToComment(CommentItem item) {
        if (item == null) return;
        long uid = 0;
        String replyName = null;
        if (item.libUserItem != null) {
            uid = item.libUserItem.uid;
            replyName = getResources().getString(R.string.str_reply_format, item.libUserItem.screenName);
        }

        startActivity(AddCommentActivity.buildIntentToReply2Comment(CommentListActivity.this, aid, item.commentId, replyName, uid));
    }

    /**
     * Non-operator tap menu for a comment. self (the viewer wrote the comment) and answerer (the
     * viewer is answerUid) pick the string array. The dialog reports only a position, so each
     * switch maps positions to actions per role and must stay in step with the arrays.
     */
    private void showCommentOperations(final CommentItem item) {
        if (item == null) return;
        long ouid = BTEngine.singleton().getUserMgr().getUID();
        final boolean self = item.uid == ouid;
        final boolean answerer = answerUid == ouid;

        // Whether the comment has any text decides between the menu that offers copy and the
        // shorter menu without it.
        if (!TextUtils.isEmpty(joinContents(item.contents))) {

            final String[] items1;
            if ((self || answerer)) {
                if (self) {
                    items1 = getResources().getStringArray(R.array.idea_detail_own_oper_list1);
                } else {
                    items1 = getResources().getStringArray(R.array.community_detail_other_oper_list1);
                }
            } else {
                items1 = getResources().getStringArray(R.array.idea_detail_other_oper_list1);
            }

            // With text, the positions mean: self, 0 copy and 1 delete; answerer, 0 reply, 1
            // report, 2 copy and 3 delete; others, 0 reply, 1 report and 2 copy.
            BTDialog.showListDialog(CommentListActivity.this, R.string.str_operation, items1, true, new BTDialog.OnDlgListItemClickListener() {
                @Override
                public void onListItemClick(int pos) {
                    switch (pos) {
                        case 0:
                            if (self || answerer) {
                                if (self) {
                                    copyText(joinContents(item.contents));
                                } else {
                                    replyToComment(item);
                                }
                            } else {
                                // An empty user name blocks the reply. The item is kept in
                                // pendingItem and the fix-name dialog is shown, and
                                // onActivityResult completes the reply later.
                                if (Utils.isEmptyUserName()) {
                                    pendingItem = item;
                                    CommonUI.showFixNameErrorDlg(CommentListActivity.this, 2, 0l);
                                } else {
                                    replyToComment(item);
                                }
                            }
                            break;
                        case 1:
                            if (self || answerer) {
                                if (self) {
                                    confirmDeleteComment(item.commentId, item.replyNum);
                                } else {
                                    showReportDialog(item.uid, true, item.logTrackInfo);
                                }
                            } else {
                                showReportDialog(item.uid, true, item.logTrackInfo);
                            }
                            break;
                        case 2:
                            if (self || answerer) {
                                if (!self) {
                                    copyText(joinContents(item.contents));
                                }
                            } else {
                                copyText(joinContents(item.contents));
                            }
                            break;
                        case 3:
                            if (self || answerer) {
                                if (!self) {
                                    confirmDeleteComment(item.commentId, item.replyNum);
                                }
                            }
                            break;
                    }
                }
            });
        } else {

            final String[] items1;
            // 自己
            if (self) {
                items1 = getResources().getStringArray(R.array.community_detail_own_oper_list);
            } else {
                if (answerer) {
                    items1 = getResources().getStringArray(R.array.community_detail_own_oper_list2);
                } else {
                    items1 = getResources().getStringArray(R.array.community_detail_other_oper_list3);
                }
            }

            // Without text, the positions mean: self, 0 delete; answerer, 0 reply and 1 delete;
            // others, 0 reply and 2 report.
            BTDialog.showListDialog(CommentListActivity.this, R.string.str_operation, items1, true, new BTDialog.OnDlgListItemClickListener() {
                @Override
                public void onListItemClick(int pos) {
                    switch (pos) {
                        case 0:
                            if (self || answerer) {
                                if (self) {
                                    confirmDeleteComment(item.commentId, item.replyNum);
                                } else {
                                    replyToComment(item);
                                }
                            } else {
                                if (Utils.isEmptyUserName()) {
                                    pendingItem = item;
                                    CommonUI.showFixNameErrorDlg(CommentListActivity.this, 2, 0l);
                                } else {
                                    replyToComment(item);
                                }
                            }
                            break;
                        case 1:
                            if (answerer || self) {
                                if (!self) {
                                    confirmDeleteComment(item.commentId, item.replyNum);
                                }
                            }
                            break;
                        case 2:
                            if (!answerer && !self) {
                                // 点击举报
                                showReportDialog(item.uid, true, item.logTrackInfo);
                            }
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 149) {
                int action = -1;
                if (data != null) {
                    action = data.getIntExtra("from_community_fix_action", -1);
                }
                if (action == 2) {
                    replyToComment(pendingItem);
                } else if (action == 1) {
                    openAddComment();
                }
            }
        }
    }

    /**
     * Asks for confirmation, then sends the complaint and shows a waiting dialog. Every caller
     * here passes a user id as targetId, either the comment's or the reply's author. The request's
     * second argument is true for a reply and false for a comment. The /audit/complain/add
     * receiver hides the dialog.
     */
    private void showReportDialog(final long targetId, final boolean comment, String logInfo) {
        int tip = 0;
        if (comment) {
            tip = R.string.str_community_sure_to_report_this_comment;
        } else {
            tip = R.string.str_community_sure_to_report_this_reply;
        }

        BTDialog.showCommonDialog(CommentListActivity.this, R.string.str_prompt, tip,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        BTEngine.singleton().getIdeaMgr().complainCommentOrReply(targetId, !comment);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Copies text to the clipboard and shows the copied tip only when ClipboardUtils reports
     * success.
     */
    private void copyText(String text) {
        if (ClipboardUtils.setText(CommentListActivity.this, text)) {
            CommonUI.showTipInfo(CommentListActivity.this, R.string.str_article_copy);
        }
    }

    // Fills the space below the list header with the empty view
    private void updateEmptyViewHeight() {
        // Nothing to measure unless the list holds the empty row.
        if (!hasEmptyItem()) {
            return;
        }
        if (mListView != null) {
            // Posted to the list so it runs after the new rows are laid out and their child views
            // and bottoms exist.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    // The first adapter row sits right after the header views. Subtracting the
                    // first visible position turns that into a child index, which is valid only
                    // while that row is on screen. The height becomes screen height minus status
                    // bar minus that row's bottom edge. Example: screen 1920, status bar 60 and
                    // bottom 400 give 1460.
                    int position = mListView.getHeaderViewsCount();
                    int first = mListView.getFirstVisiblePosition();
                    int visibleCount = mListView.getChildCount();
                    position -= first;
                    if (position >= 0 && position < visibleCount) {
                        View view = mListView.getChildAt(position);
                        if (view != null) {
                            int bottom = view.getBottom();
                            if (bottom > 0) {
                                emptyViewHeight = screenHeight - ScreenUtils.getStatusBarHeight(CommentListActivity.this) - bottom;
                            }
                        }
                    }
                    // The adapter is notified even when nothing was measured, so rows are bound
                    // again with whichever height is current.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * True as soon as any row has type 3, the empty row.
     */
    private boolean hasEmptyItem() {
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem item = mItems.get(j);
                if (item != null) {
                    if (item.itemType == 3) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public String getBTCacheDirName() {
        return Config.getIdeaCachePath();
    }

    @Override
    public void onBTMore() {
        if (mState == 0) {
            setState(3, false, false, true);
            requestId = BTEngine.singleton().getIdeaMgr().requestCommentList(aid, startIndex,
                    startId, listId);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        if (mState == 0) {
            BTEngine.singleton().getIdeaMgr().requestCommentList(aid, 0, 0l, 0l);
            setState(2, false, false, true);
        }
    }

    /**
     * Sends the like or unlike 200 ms after the tap, and nothing is sent if handler is null. The
     * result returns through the /idea/comment/like/update receiver.
     */
    private void requestLikeDelayed(final long commentId, final boolean like) {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BTEngine.singleton().getIdeaMgr().requestCommentLike(commentId, like, aid);
                }
            }, 200l);
        }
    }

    @Override
    public void onCommentLiked(final long commentId, final boolean like, String logInfo) {
        String likeStr = like ? "1" : "0";
        AliAnalytics.logParentingV3(getPageName(), "Like", logInfo, AliAnalytics.getLogExtInfo(null, likeStr, null, null, null, null, null, null));
        requestLikeDelayed(commentId, like);
    }

    @Override
    public void onReply(final long replyUid, final long replyId, String logInfo, long commentId) {
        boolean self = replyUid == BTEngine.singleton().getUserMgr().getUID();
        if (self) {
            showReplyMenu(commentId, replyId);
        } else {
            startActivity(AddCommentActivity.buildIntentToReply2Reply(this, aid, commentId, replyId, replyUid, logInfo));
        }
    }

    /**
     * Menu for one reply, built only when its comment row is found. self means the viewer wrote
     * the comment, selfReply that they wrote the reply, and answerer that they are answerUid.
     * Delete sits at position 1 in both lists. Position 2 reports only in the four-entry list, and
     * the same check guards it there.
     */
    private void showReplyMenu(final long commentId, final long replyId) {
        final CommentItem item = findCommentItem(commentId);
        if (item != null) {
            final ReplyItem reply = findReplyItem(item, replyId);
            long uid = reply != null ? reply.uid : 0;
            long ouid = BTEngine.singleton().getUserMgr().getUID();
            final boolean self = item.uid == ouid;
            final boolean selfReply = uid == ouid;
            final boolean answerer = answerUid == ouid;

            String copyStr = getResources().getString(R.string.str_community_copy);
            String deleteStr = getResources().getString(R.string.str_community_delete);
            String reportStr = getResources().getString(R.string.str_community_report);
            String cancelStr = getResources().getString(R.string.str_community_cancel);

            String[] items;
            // Report is offered only to the comment's author or the answer user, and never on
            // their own reply.
            if ((self || answerer) && !selfReply) {
                items = new String[]{copyStr, deleteStr, reportStr, cancelStr};
            } else {
                items = new String[]{copyStr, deleteStr, cancelStr};
            }

            BTDialog.showListDialog(CommentListActivity.this, R.string.str_operation, items, true, new BTDialog.OnDlgListItemClickListener() {
                @Override
                public void onListItemClick(int pos) {
                    switch (pos) {
                        case 0:
                            if (reply != null) {
                                copyText(reply.data);
                            }
                            break;
                        case 1:
                            showBTWaittingDialog();
                            BTEngine.singleton().getIdeaMgr().requestDeleteReply(aid, commentId, replyId);
                            break;
                        case 2:
                            if ((self || answerer) && !selfReply) {
                                if (reply != null) {
                                    showReportDialog(reply.uid, false, reply.logTrackInfo);
                                }
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Linear scan of the comment's reply rows. It returns the first match by id, or null for a
     * null item, a null list or no match.
     */
    private ReplyItem findReplyItem(CommentItem item, long replyId) {
        if (item != null) {
            if (item.replyItemList != null) {
                for (ReplyItem replyItem : item.replyItemList) {
                    if (replyItem != null) {
                        if (replyItem.replyId == replyId) {
                            return replyItem;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first comment row with this id, skipping other row types, or null when none
     * matches.
     */
    private CommentItem findCommentItem(long commentId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == 2) {
                        CommentItem commentItem = (CommentItem) item;
                        if (commentId == commentItem.commentId) {
                            return commentItem;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onCommentThumbClick(FileItem fileItem, String logInfo) {
        if (fileItem == null) {
            return;
        }
        List<FileItem> files = new ArrayList<>();
        files.add(fileItem);
        AliAnalytics.logParentingV3(getPageName(), "View_Image", logInfo);
        openImageViewer(CommunityUtils.getFiles(files), 0, CommunityUtils.getGsonList(files),
                CommunityUtils.getRadioFiles(files), CommunityUtils.getWidths(files),
                CommunityUtils.getHeights(files), CommunityUtils.getFitType(files));
    }

    @Override
    public void onAvatar(long uid) {

    }


    /**
     * Packs the parallel lists and index into the intent through Utils.putIntentExtra and starts
     * BaseLargeViewActivity.
     */
    private void openImageViewer(ArrayList<String> fileList, int index, ArrayList<String> gsonList,
                                 ArrayList<String> radioList, ArrayList<Integer> widths,
                                 ArrayList<Integer> heights, ArrayList<Integer> fitTypeList) {
        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, fileList, index, gsonList, radioList, widths, heights, fitTypeList);
        startActivity(intent);
    }

    @Override
    public void onReplyMoreClick(long commentId) {
        // The row's more-replies tap opens the comment's detail screen.
        openCommentDetail(commentId);
    }

    /**
     * Reads mItems directly, so every change to that list must be followed by
     * notifyDataSetChanged, as each caller here does. A row's view type is its itemType.
     */
    class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null) {
                if (position < 0 || position >= mItems.size()) {
                    return null;
                }
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every itemType in use. Rows use 0 to 3, getItemViewType returns itemType
            // unchanged, and ListView needs view types between 0 and this count minus one.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are created only when no recycled view is passed in. ListView recycles by view
            // type, so the binding after creation refreshes only per-row content.
            View v = convertView;
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            if (v == null) {
                // Comment rows inflate idea_comment_view, and the instanceof check below binds
                // them only if they are an IdeaCommentItemView.
                if (item.itemType == 2) {
                    v = LayoutInflater.from(CommentListActivity.this)
                            .inflate(R.layout.idea_comment_view, parent, false);
                } else if (item.itemType == 1) {
                    // Divider row: a transparent drawable over the bg color, full width and
                    // community_post_div_height tall.
                    v = new ImageView(CommentListActivity.this);
                    ImageView iv = (ImageView) v;
                    iv.setImageDrawable(new ColorDrawable(0));
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    v.setBackgroundColor(getResources().getColor(R.color.bg));
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.community_post_div_height));
                    v.setLayoutParams(layoutParams);
                } else if (item.itemType == 0) {
                    v = LayoutInflater.from(CommentListActivity.this).inflate(R.layout.list_more, parent, false);
                    // The holder keeps the progress bar so later binds can toggle it without a
                    // view lookup.
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = v.findViewById(R.id.more_item_progress);
                    v.setTag(holder);
                } else if (item.itemType == 3) {
                    // Empty row: it takes the measured emptyViewHeight, or the dimension resource
                    // while nothing has been measured.
                    int emptyViewHeight = CommentListActivity.this.emptyViewHeight;
                    if (emptyViewHeight <= 0) {
                        emptyViewHeight = getResources()
                                .getDimensionPixelSize(R.dimen.community_topic_detail_empty_view_padding);
                    }

                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, emptyViewHeight);

                    v = LayoutInflater.from(CommentListActivity.this)
                            .inflate(R.layout.community_topic_detail_no_comment_view, parent, false);
                    v.setLayoutParams(layoutParams);
                }
            }
            if (item.itemType == 2) {
                if (v instanceof IdeaCommentItemView) {
                    final CommentItem commentItem = (CommentItem) item;
                    IdeaCommentItemView view = (IdeaCommentItemView) v;
                    // Listener and data are set on every bind, because a recycled view may have
                    // shown another comment.
                    view.setOnCommentOperListener(CommentListActivity.this);
                    view.setInfo(commentItem, false);
                    // A tap opens the operator menu for operators and the normal operations menu
                    // for everyone else.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Utils.isOperator()) {
                                showCommentMenu(commentItem);
                            } else {
                                showCommentOperations(commentItem);
                            }
                        }
                    });
                    FileItem avatarFileItem = null;
                    if (commentItem.libUserItem != null) {
                        avatarFileItem = commentItem.libUserItem.avatarItem;
                    }
                    if (avatarFileItem != null) {
                        avatarFileItem.isAvatar = true;
                    }
                    // The old avatar and thumbnail are cleared before loading, so a recycled row
                    // does not keep the previous comment's pictures.
                    view.setAvatar(null);
                    BTImageLoader.loadImage(CommentListActivity.this, avatarFileItem, view.getAvatar());
                    FileItem thumb = null;
                    // Only the first attached file is shown as the thumbnail. With no files, null
                    // is passed to the loader.
                    if (commentItem.fileItemList != null && !commentItem.fileItemList.isEmpty()) {
                        thumb = commentItem.fileItemList.get(0);
                    }
                    view.setThumb(null);
                    BTImageLoader.loadImage(CommentListActivity.this, thumb, view.getThumb());
                }
            } else if (item.itemType == 0) {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) v.getTag();
                if (holder != null) {
                    // The spinner shows while mIsGetMore, from the base class, is set, and is
                    // hidden otherwise.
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

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    /**
     * Builds the launch intent with the two extras that onCreate reads.
     */
    public static Intent buildIntentToComment(Context from, long aid, long answerUid) {
        Intent intent = new Intent(from, CommentListActivity.class);
        intent.putExtra("key_aid", aid);
        intent.putExtra("key_answer_uid", answerUid);
        return intent;
    }

    /**
     * A positive count fills the format title with the number, so 12 shows the formatted title
     * with 12. A count of 0 or the initial -1 shows the plain title.
     */
    private void updateTitle() {
        if (commentCount > 0) {
            String title = getResources().getString(R.string.str_idea_comment_list_title_format, commentCount);
            titleBar.setTitle(title);
        } else {
            String title = getResources().getString(R.string.str_idea_comment_list_title);
            titleBar.setTitle(title);
        }
    }

    /**
     * After confirmation, sends the delete along with the comment's reply count. The
     * /idea/comment/delete receiver then hides the waiting dialog and removes the row.
     */
    private void confirmDeleteComment(final long commentId, final int replyNum) {
        BTDialog.showCommonDialog(CommentListActivity.this, R.string.str_prompt, R.string.str_community_sure_to_delete_this_comment,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        BTEngine.singleton().getIdeaMgr().requestDeleteComment(aid, commentId, replyNum);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Applies a comment's remaining replies after a reply delete. commentCount drops by one, with
     * a floor of 0, for each row matching the id. A null replies list is passed to update as it
     * is.
     */
    private void removeReplies(long commentId, List<Reply> replies) {
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem item = mItems.get(j);
                if (item != null) {
                    if (item.itemType == 2) {
                        CommentItem item1 = (CommentItem) item;
                        if (item1.commentId == commentId) {
                            commentCount -= 1;
                            if (commentCount < 0) {
                                commentCount = 0;
                            }
                            item1.update(replies);
                        }
                    }
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            updateTitle();
        }
    }

    //运营删除、拉黑
    private void showCommentMenu(final CommentItem item) {
        // Operator menu for a comment. Positions: 0 ordinary delete, allowed only on the
        // operator's own comment; 1 operator delete; 2 blacklist the author; 3 deep delete; 4
        // reply, refused on the operator's own comment. idea_oper_comment_list must list its
        // entries in this order.
        if (item == null) return;
        final long uid = item.uid;
        long ouid = BTEngine.singleton().getUserMgr().getUID();
        final boolean self = uid == ouid;


        String[] items = getResources().getStringArray(R.array.idea_oper_comment_list);

        BTDialog.showListDialog(CommentListActivity.this, R.string.str_operation,
                items, true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int pos) {
                        switch (pos) {
                            case 0:
                                //普通删除评论
                                if (self) {
                                    confirmDeleteComment(item.commentId, item.replyNum);
                                } else {
                                    CommonUI.showTipInfo(CommentListActivity.this, R.string.str_opt_not_mine_tip);
                                }
                                break;
                            case 1:
                                //运营删除评论
                                confirmOptDelete(item.commentId, item.replyNum, false);
                                break;
                            case 2:
                                //拉黑该用户
                                showBTWaittingDialog();
                                BTEngine.singleton().getIdeaMgr().requestBlackUser(item.uid);
                                break;
                            case 3:
                                //彻底删除评论
                                confirmOptDelete(item.commentId, item.replyNum, true);
                                break;
                            case 4:
                                //回复
                                if (self) {
                                    CommonUI.showTipInfo(CommentListActivity.this, R.string.str_opt_not_mine_reply_tip);
                                } else {
                                    replyToComment(item);
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * Confirms, then sends the operator delete. deeply is false from position 1 and true from
     * position 3 of the operator menu. The result returns to the /idea/opt/comment/delete
     * receiver.
     */
    private void confirmOptDelete(final long commentId, final int replyNum, final boolean deeply) {
        BTDialog.showCommonDialog(CommentListActivity.this, R.string.str_prompt, R.string.str_community_sure_to_delete_this_comment,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        BTEngine.singleton().getIdeaMgr().requestOptCommentDelete(aid, commentId, replyNum, deeply);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Author uid of the comment row with this id, or 0 when no row matches.
     */
    private long getCommentUid(long commentId) {
        CommentItem item = findCommentItem(commentId);
        long uid = 0;
        if (item != null) {
            uid = item.uid;
        }
        return uid;
    }

    @Override
    public void onLongReplyClick(long commentId, long replyId) {
        if (Utils.isOperator()) {
            showLongReplyMenu(commentId, replyId);
        } else {
            long uid = BTEngine.singleton().getUserMgr().getUID();
            boolean self = getCommentUid(commentId) == uid;
            if (self) {
                showReplyMenu(commentId, replyId);
            } else {
                showReplyOperations(commentId, replyId);
            }
        }
    }

    /**
     * Operator reply menu. Positions: 0 copy; 1 ordinary delete, allowed only on the operator's
     * own reply; 2 operator delete; 3 blacklist the reply's author; 4 deep delete. Copy, ordinary
     * delete and blacklist look the reply up again at tap time and do nothing if it is gone.
     */
    private void showLongReplyMenu(final long commentID, final long replayId) {
        BTDialog.showListDialog(CommentListActivity.this, R.string.str_operation,
                getResources().getStringArray(R.array.community_oper_long_reply_list), true,
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int pos) {
                        switch (pos) {
                            case 0:
                                //拷贝
                                CommentItem commentItem = findCommentItem(commentID);
                                if (commentItem != null) {
                                    ReplyItem replyItem = findReplyItem(commentItem, replayId);
                                    if (replyItem != null) {
                                        copyText(replyItem.data);
                                    }
                                }
                                break;
                            case 1:
                                //普通删除
                                commentItem = findCommentItem(commentID);
                                if (commentItem != null) {
                                    ReplyItem replyItem = findReplyItem(commentItem, replayId);
                                    if (replyItem != null) {
                                        long uid = BTEngine.singleton().getUserMgr().getUID();
                                        boolean self = replyItem.uid == uid;
                                        if (self) {
                                            //只能删除自己的回复
                                            showBTWaittingDialog();
                                            BTEngine.singleton().getIdeaMgr().requestDeleteReply(aid, commentID, replayId);
                                        } else {
                                            CommonUI.showTipInfo(CommentListActivity.this, R.string.str_opt_not_mine_tip);
                                        }
                                    }
                                }

                                break;
                            case 2:
                                //运营删除
                                showBTWaittingDialog();
                                BTEngine.singleton().getIdeaMgr().requestOptReplyDelete(aid, commentID, replayId, false);
                                break;
                            case 3:
                                //拉黑该用户

                                commentItem = findCommentItem(commentID);
                                if (commentItem != null) {
                                    ReplyItem replyItem = findReplyItem(commentItem, replayId);
                                    if (replyItem != null) {
                                        showBTWaittingDialog();
                                        BTEngine.singleton().getIdeaMgr().requestBlackUser(replyItem.uid);
                                    }
                                }
                                break;
                            case 4:
                                //彻底删除
                                showBTWaittingDialog();
                                BTEngine.singleton().getIdeaMgr().requestOptReplyDelete(aid, commentID, replayId, true);
                                break;
                        }
                    }
                });
    }

    /**
     * Reply menu for viewers who do not own the comment. Position 1 deletes for the reply's author
     * or the answer user, and reports for anyone else. Position 2 is cancel and has no handler.
     * With no matching row, reply is null, so copy and report do nothing.
     */
    private void showReplyOperations(final long commentID, final long replyId) {


        CommentItem item = findCommentItem(commentID);
        final ReplyItem reply;
        if (item != null) {
            reply = findReplyItem(item, replyId);
        } else {
            reply = null;
        }

        long uid = reply != null ? reply.uid : 0;
        long ouid = BTEngine.singleton().getUserMgr().getUID();
        final boolean self = uid == ouid;
        final boolean answerer = answerUid == BTEngine.singleton().getUserMgr().getUID();

        String copyStr = getResources().getString(R.string.str_community_copy);
        String deleteStr = getResources().getString(R.string.str_community_delete);
        String reportStr = getResources().getString(R.string.str_community_report);
        String cancelStr = getResources().getString(R.string.str_community_cancel);

        String[] items;
        if (self || answerer) {
            items = new String[]{copyStr, deleteStr, cancelStr};
        } else {
            items = new String[]{copyStr, reportStr, cancelStr};
        }

        BTDialog.showListDialog(CommentListActivity.this, R.string.str_operation, items, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int pos) {
                if (pos == 0) {
                    if (reply != null) {
                        copyText(reply.data);
                    }
                } else if (pos == 1) {
                    if (self || answerer) {
                        showBTWaittingDialog();
                        BTEngine.singleton().getIdeaMgr().requestDeleteReply(aid, commentID, replyId);
                    } else if (reply != null) {
                        showReportDialog(reply.uid, false, reply.logTrackInfo);
                    }
                }
            }
        });
    }
}
