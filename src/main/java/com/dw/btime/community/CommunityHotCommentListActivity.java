/*
 * Shows the hot comments of one community post, whose id and owner uid arrive as intent extras, as
 * a paged, pull-to-refresh list. Pages are requested from the community manager, and the results
 * come back asynchronously through message receivers registered by path. Each result is turned
 * into mItems: comment items of type 1, plus one load-more footer of type 0 while another page
 * exists. CommentAdapter renders mItems. mState gates new requests so only one list request is in
 * flight, mStartId carries the paging cursor, and mMoreRequestId tells a load-more response apart
 * from a refresh. Likes, replies, deletes and reports go out through BTEngine, and their responses
 * update the matching items in place before the adapter is notified.
 */
package com.dw.btime.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.view.CommunityCommentItem;
import com.dw.btime.community.view.CommunityCommentItemView;
import com.dw.btime.community.view.CommunityReplyItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.core.utils.ClipboardUtils;
import com.dw.btime.dto.audit.Complain;
import com.dw.btime.dto.community.Comment;
import com.dw.btime.dto.community.CommentList;
import com.bravero.webser.community.api.CommentListRes;
import com.dw.btime.dto.community.Reply;
import com.dw.btime.dto.community.ReplyListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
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
 * Acts as the listener for every CommunityCommentItemView it binds, so likes, reply taps, avatar
 * and thumbnail clicks from any row arrive in the callbacks below.
 */
public class CommunityHotCommentListActivity extends CommunityDetailBaseActivity
        implements CommunityCommentItemView.OnCommentOperListener {
    /**
     * Created lazily by the first appendComments or refreshComments call, so every notify
     * elsewhere checks it for null first.
     */
    private CommentAdapter adapter;
    /**
     * Holds the comment whose reply was put off because the user has no name yet; onActivityResult
     * reads it when the fix-name screen returns.
     */
    private CommunityCommentItem pendingItem;
    /**
     * Raw Comment objects loaded so far, kept next to mItems: replaced on refresh, extended on
     * load-more, and pruned by removeCommentFromList; the list shows mItems, not this.
     */
    private List<Comment> comments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags are reset here and updated by the lifecycle callbacks; mPause suppresses
        // error and tip popups while the page is not in front.
        mPause = false;
        mDestroy = false;
        // Both extras default to 0. mUid is compared with the current user to decide post-owner
        // rights in showCommentOperDialog and onLongReplyClick.
        mUid = getIntent().getLongExtra("uid", 0);
        mPid = getIntent().getLongExtra("community_post_id", 0);
        setContentView(R.layout.refresh_list);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_community_hot_comments);
        // A double tap on the title scrolls the list back to the first row.
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View backView) {
                closePage();
            }
        });
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(
                SimpleImageLoader.with(this), true, this));

        // Enters state 1 before the first request, so onDoRefresh and loadMoreComments, which only
        // run in state 0, stay blocked until the list response handler resets the state. Start id
        // 0 asks for the first page. The request id is not stored, so the response is handled as a
        // refresh.
        setState(1, false, true, true);
        BTEngine.singleton().getCommunityMgr().requestHotCommentList(mPid, 0);
    }

    /**
     * Opens CommunityNewTopicActivity in reply mode for a comment. The local named pid actually
     * holds the comment author's uid. If the item has no userItem, it passes uid 0 and a null
     * reply tip.
     */
    private void showReplyDialog(CommunityCommentItem reply) {
        if (reply == null) return;
        long pid = 0;
        String replyTip = null;
        if (reply.userItem != null) {
            pid = reply.userItem.uid;
            replyTip = getResources().getString(R.string.str_reply_format, reply.userItem.displayName);
        }
        Intent intent = new Intent(this, CommunityNewTopicActivity.class);
        intent.putExtra("community_from_reply", true);
        intent.putExtra("community_reply_tip", replyTip);
        intent.putExtra("uid", pid);
        intent.putExtra("community_comment_id", reply.commentId);
        intent.putExtra("community_post_id", reply.pid);
        startActivity(intent);
    }

    /**
     * Scans only the type-1 items and returns the reply count of the first comment with this id,
     * or 0 when the list is null or no item matches. The result is passed along with the delete
     * request.
     */
    private int findReplyNum(long commentId) {
        if (mItems != null) {
            for (int i=0; i<mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null || item.itemType != 1) continue;
                CommunityCommentItem reply = (CommunityCommentItem) item;
                if (commentId == reply.commentId) {
                    return reply.replyNum;
                }
            }
        }
        return 0;
    }

    /**
     * Asks for confirmation before deleting. The waiting dialog shown on confirm is hidden by the
     * /community/comment/delete receiver, which also removes the comment on success.
     */
    private void confirmDeleteComment(final long commentId) {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_community_sure_to_delete_this_comment,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        BTEngine.singleton().getCommunityMgr().requestCommentDelete(
                                findReplyNum(commentId), commentId, mPid);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * On confirm, logs a Complain event with the comment's track info, then sends a Complain
     * naming the comment author as uid and the current user as reporter, with source 22 (replies
     * use 5). The waiting dialog is hidden by the /audit/complain/add receiver.
     */
    private void showReportCommentDialog(final long commentId, final long uid, final String track) {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_community_sure_to_report_this_comment,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        addLog(null, null, "Complain", track);
                        showBTWaittingDialog();
                        Complain complain = new Complain();
                        complain.setUid(uid);
                        complain.setReporter(BTEngine.singleton().getUserMgr().getUID());
                        complain.setSource(22);
                        BTEngine.singleton().getCommunityMgr().submitReport(complain);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Concatenates the non-empty text segments with no separator, so ["a", "", "b"] gives "ab". A
     * null list gives null and an all-empty list gives "". The caller treats both as having no
     * text.
     */
    private String joinContents(List<String> contents) {
        if (contents == null) return null;
        StringBuilder builder = new StringBuilder();
        for (String content : contents) {
            if (TextUtils.isEmpty(content)) continue;
            builder.append(content);
        }
        return builder.toString();
    }

    /**
     * Builds the long-press menu for a comment from one of six string arrays, chosen by whether
     * the comment has text and by role. own is tested before isPostOwner, so a post owner looking
     * at their own comment gets the author menu. The switch cases below act on array positions, so
     * reordering any array means updating the matching cases.
     */
    private void showCommentOperDialog(final CommunityCommentItem item) {
        if (item == null) return;
        final long uid = BTEngine.singleton().getUserMgr().getUID();
        final boolean own = uid == item.uid;
        final boolean isPostOwner = uid == mUid;
        String[] opers = null;
        // Comments with text get an extra copy option, which shifts every later position by one
        // compared with the text-less branch below.
        if (!TextUtils.isEmpty(joinContents(item.contents))) {
            if (own) {
                opers = getResources().getStringArray(R.array.community_detail_own_oper_list1);
            } else if (isPostOwner) {
                opers = getResources().getStringArray(R.array.community_detail_other_oper_list1);
            } else {
                opers = getResources().getStringArray(R.array.community_detail_other_oper_list);
            }
            BTDialog.showListDialog(this, R.string.str_operation, opers, true,
                    new BTDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int which) {
                            // With text: position 0 copies for the author and replies for anyone
                            // else. Position 1 deletes for the author, reports for the post owner,
                            // and copies otherwise. Position 2 copies for the post owner and
                            // reports otherwise. Position 3 is handled only for the post owner, as
                            // delete.
                            switch (which) {
                                case 0: {
                                    if (own) {
                                        copyText(joinContents(item.contents));
                                    } else {
                                        // Replying needs a user name. The item is stashed in
                                        // pendingItem and the fix-name dialog is shown, and
                                        // onActivityResult resumes the reply when that flow
                                        // reports action 2.
                                        if (Utils.isEmptyUserName()) {
                                            pendingItem = item;
                                            CommonUI.showFixNameErrorDlg(
                                                    CommunityHotCommentListActivity.this,
                                                    2, 0);
                                        } else {
                                            showReplyDialog(item);
                                        }

                                    }
                                    break;
                                }
                                case 1: {
                                    if (own) {
                                        confirmDeleteComment(item.commentId);
                                    } else if (isPostOwner) {
                                        showReportCommentDialog(item.commentId, item.uid, item.logTrackInfo);
                                    } else {
                                        copyText(joinContents(item.contents));
                                    }
                                    break;
                                }
                                case 2: {
                                    // The author menu has no action at this position, so the tap
                                    // only closes the dialog.
                                    if (own) {

                                    } else if (isPostOwner) {
                                        copyText(joinContents(item.contents));
                                    } else {
                                        showReportCommentDialog(item.commentId, item.uid, item.logTrackInfo);
                                    }
                                    break;
                                }
                                case 3: {
                                    if (isPostOwner) {
                                        confirmDeleteComment(item.commentId);
                                    }
                                    break;
                                }
                            }
                        }
                    });
        } else {
            // Without text there is nothing to copy. Position 0 deletes for the author and replies
            // for others, position 1 reports for non-authors, and position 2 deletes for the post
            // owner.
            if (own) {
                opers = getResources().getStringArray(R.array.community_detail_own_oper_list);
            } else if (isPostOwner) {
                opers = getResources().getStringArray(R.array.community_detail_other_oper_list2);
            } else {
                opers = getResources().getStringArray(R.array.community_detail_other_oper_list3);
            }
            BTDialog.showListDialog(this, R.string.str_operation, opers,
                    true, new BTDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int which) {
                            switch (which) {
                                case 0:
                                    if (own) {
                                        confirmDeleteComment(item.commentId);
                                    } else {
                                        if (Utils.isEmptyUserName()) {
                                           // Same deferral as in the text branch: the reply waits
                                           // until the fix-name screen returns through
                                           // onActivityResult.
                                           pendingItem = item;
                                            CommonUI.showFixNameErrorDlg(
                                                    CommunityHotCommentListActivity.this,
                                                    2, 0);
                                        } else {
                                            showReplyDialog(item);
                                        }

                                    }
                                    break;
                                case 1:
                                    if (own) {

                                    } else {
                                        showReportCommentDialog(item.commentId, item.uid, item.logTrackInfo);
                                    }
                                    break;
                                case 2:
                                    if (own) {

                                    } else if (isPostOwner) {
                                        confirmDeleteComment(item.commentId);
                                    }
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Handles a load-more page. It first removes the footer, searching from the end and dropping
     * only the last type-0 item. It then appends one item per non-null comment, marks the last new
     * item as bottom when no page follows, and re-adds a footer if hasMore. Example: [c1..c20,
     * more] plus 5 comments with hasMore false gives [c1..c25], with c25 as the bottom. A failed
     * load calls this with null and false, which only drops the footer.
     */
    private void appendComments(List<Comment> comments, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if (mItems.size() > 0) {
            for (int i=mItems.size() - 1; i>= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (comments != null) {
            for (int i=0; i<comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment == null) continue;
                CommunityCommentItem item = new CommunityCommentItem(
                        1, comment);
                // isBottom is decided by the position within this page, so an item that was marked
                // not-bottom in an earlier page keeps that value.
                if (i == comments.size() - 1 && !hasMore) {
                    item.isBottom = true;
                } else {
                    item.isBottom = false;
                }
                mItems.add(item);
            }
        }
        if (hasMore) {
            mItems.add(new BaseItem(0));
        }

        stopFileLoad();
        // The first page that arrives installs the adapter; later pages only notify it.
        if (adapter == null) {
            adapter = new CommentAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the whole list from a fresh first page. An existing item with the same id is
     * updated from the new Comment and reused instead of recreated. Old items that match nothing
     * in the page are dropped when mItems is replaced.
     */
    private void refreshComments(List<Comment> comments) {
        List<BaseItem> newList = new ArrayList<BaseItem>();
        if (comments != null && !comments.isEmpty()) {
            boolean hasMore = false;
            // A footer appears only for a full page of at least 20 comments when the cursor still
            // points at a further page. For example, 20 comments with start id 345 get a footer;
            // 19 comments, or 20 with a null start id (stored as -1000), get none.
            if (comments.size() >= 20
                    && mStartId != -1000L) {
                hasMore = true;
            }
            long commentId = 0l;
            for (int i=0; i<comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment == null) continue;
                if (comment.getId() != null) {
                    commentId = comment.getId();
                }
                CommunityCommentItem item = null;
                if (mItems != null) {
                    for (int j=0; j<mItems.size(); j++) {
                        BaseItem baseItem = mItems.get(j);
                        if (baseItem != null && baseItem.itemType == 1) {
                            CommunityCommentItem comItem = (CommunityCommentItem) baseItem;
                            if (comItem.commentId == commentId) {
                                comItem.update(comment);
                                item = comItem;
                                // Each matched old item is taken out of mItems, so it can be
                                // reused by only one comment in the new page.
                                mItems.remove(j);
                                break;
                            }

                        }
                    }
                }
                if (item == null) {
                    item = new CommunityCommentItem(
                            1, comment);
                }
                if (i == comments.size() - 1 && !hasMore) {
                    item.isBottom = true;
                } else {
                    item.isBottom = false;
                }
                newList.add(item);
            }
            if (hasMore) {
                BaseItem more = new BaseItem(0);
                newList.add(more);
            }
        }
        // mItems is replaced even when the page is null or empty, which clears the list and shows
        // the plain empty view below.
        mItems = newList;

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
     * Has two view types, which match itemType 0 (footer) and 1 (comment). ListView requires
     * getItemViewType to return a value from 0 to getViewTypeCount() - 1, so any new itemType
     * needs the count raised.
     */
    class CommentAdapter extends BaseAdapter {

        private CommentAdapter() {
        }

        @Override
        public int getViewTypeCount() {
            return 2;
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
            // Every row reports id 0; ids are not used to track rows here.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return ((BaseItem) getItem(position)).itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            // ListView only hands back a convertView of the same view type, so a view is inflated
            // only when none is recycled and the type never has to be checked against the recycled
            // view.
            if (convertView == null) {
                if (item.itemType == 0) {
                    convertView = LayoutInflater.from(
                            CommunityHotCommentListActivity.this).inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = convertView.findViewById(R.id.more_item_progress);
                    convertView.setTag(holder);
                } else if (item.itemType == 1) {
                    convertView = LayoutInflater.from(
                            CommunityHotCommentListActivity.this).
                            inflate(R.layout.community_detail_comment_view, parent, false);
                }
            }

            if (item.itemType == 0) {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) convertView.getTag();
                if (holder != null) {
                    // mIsGetMore decides whether the footer shows its spinner, so the footer
                    // reflects an ongoing load-more request on each rebind.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            } else if (item.itemType == 1) {
                final CommunityCommentItem commentItem = (CommunityCommentItem) item;
                // Relies on the root of community_detail_comment_view being a
                // CommunityCommentItemView; this cast fails for any other layout root.
                CommunityCommentItemView commentView = (CommunityCommentItemView) convertView;
                commentView.setOnCommentOperListener(CommunityHotCommentListActivity.this);
                commentView.setInfo(commentItem, false);
                // The click listener is set again on every bind so a recycled view opens the menu
                // for the item it currently shows, not the one it was created for.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCommentOperDialog(commentItem);
                    }
                });
                FileItem avatarItem = null;
                if (commentItem.userItem != null) {
                    avatarItem = commentItem.userItem.avatarItem;
                }
                if (avatarItem != null) {
                    // Flags the avatar file as a square avatar before it is handed to the image
                    // loader with the rest of the item's files.
                    avatarItem.isAvatar = true;
                    avatarItem.isSquare = true;
                }
                // Clears the avatar and first thumbnail left from a recycled row, so old images do
                // not stay while BTImageLoader loads this item's files into commentView.
                commentView.setAvatar(null);
                if (commentItem.fileItemList != null && !commentItem.fileItemList.isEmpty()) {
                    FileItem fileItem = commentItem.fileItemList.get(0);
                    if (fileItem != null) {
                        commentView.setThumb(null);
                    }
                }
                BTImageLoader.loadImages(CommunityHotCommentListActivity.this, commentItem.getAllFileList(), commentView);
            }
            return convertView;
        }
    }

    /**
     * Returns 0, the same itemType the footer items in mItems use.
     */
    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    private void closePage() {
        finish();
    }

    /**
     * Continues paging from the cursor saved by the last list response.
     */
    @Override
    public void onBTMore() {
        loadMoreComments(mStartId);
    }

    /**
     * Runs only when idle (state 0) and moves to state 3. It keeps the request id so the
     * /community/hot/comment/list/get receiver can treat the matching response as a load-more.
     */
    private void loadMoreComments(long startId) {
        if (mState == 0) {
            setState(3, false, false, true);
            mMoreRequestId = BTEngine.singleton().getCommunityMgr().requestHotCommentList(mPid, startId);
        }
    }

    /**
     * A pull-to-refresh only starts from state 0, enters state 2, and asks for the first page
     * again with start id 0.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        if (mState == 0) {
            setState(2, false, false, true);
            BTEngine.singleton().getCommunityMgr().requestHotCommentList(mPid, 0);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // The bundle holds the like state that was requested. On failure that state is flipped
        // back and an error is shown unless paused: a network error by its code, anything else by
        // the server message. updateLikeState runs either way, so the item's pending flag is
        // always cleared.
        registerMessageReceiver("/community/comment/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long commentId = 0;
                boolean liked = false;
                if (bundle != null) {
                    commentId = bundle.getLong("community_comment_id", 0);
                    liked = bundle.getBoolean("community_comment_like", false);
                }
                boolean success = false;
                if (isMessageOK(msg)) {
                    success = true;
                } else {
                    liked = !liked;
                    if (!mPause) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommunityHotCommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommunityHotCommentListActivity.this, getErrorInfo(msg));
                        }
                    }

                }
                updateLikeState(commentId, liked, success);
            }
        });
        // Receives both refreshes and load-mores for hot comments.
        registerMessageReceiver("/community/hot/comment/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long pid = 0;
                int requestId = 0;
                if (bundle != null) {
                    pid = bundle.getLong("community_post_id", 0);
                    requestId = bundle.getInt("requestId", 0);
                }
                // Responses for other posts are ignored before the state changes, so they cannot
                // unblock or alter this list.
                if (pid != mPid) return;
                // Returns to state 0 for success and failure alike, so refresh and load-more
                // become possible again after any response for this post.
                setState(0, false, false, true);
                // A response is a load-more only when its request id equals the one saved by
                // loadMoreComments. For example, a saved id of 7 with a response id of 7 appends,
                // while the initial or pull-refresh response, whose id was never saved, rebuilds
                // the list.
                boolean isLoadMore = mMoreRequestId != 0 && mMoreRequestId == requestId;
                if (isMessageOK(msg)) {
                    List<Comment> comments = null;
                    CommentListRes commentListRes = (CommentListRes) msg.obj;
                    if (commentListRes != null) {
                        CommentList commentList = commentListRes.getCommentList();
                        if (commentList != null) {
                            comments = commentList.getCommentList();
                            // -1000 marks that there is no further page
                            if (commentList.getStartId() != null) {
                                mStartId = commentList.getStartId();
                            } else {
                                mStartId = -1000L;
                            }
                        }
                        // Appends the page to the raw list and uses the same 20-comment, -1000
                        // rule as refreshComments to decide whether a footer follows.
                        if (isLoadMore) {
                            if (CommunityHotCommentListActivity.this.comments == null) {
                                CommunityHotCommentListActivity.this.comments = new ArrayList<Comment>();
                            }
                            boolean hasMore = false;
                            if (comments != null) {
                                CommunityHotCommentListActivity.this.comments.addAll(comments);
                                if (comments.size() >= 20
                                        && mStartId != -1000L) {
                                    hasMore = true;
                                }
                            }
                            appendComments(comments, hasMore);
                        } else {
                            // A null page leaves the raw list as it was, but refreshComments(null)
                            // still empties the displayed items.
                            if (comments != null) {
                                CommunityHotCommentListActivity.this.comments = comments;
                            }
                            refreshComments(comments);
                        }
                    }
                } else {
                    // A failed load-more only drops the footer. A failed refresh shows the empty
                    // view in its second mode only when nothing is displayed; otherwise the old
                    // list stays.
                    if (isLoadMore) {
                        appendComments(null, false);
                    } else {
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });

        // Always hides the waiting dialog, then goes on only when the bundle explicitly carries
        // false for community_need_reply_add. A missing bundle keeps the default true and returns
        // early.
        registerMessageReceiver("/community/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                Bundle bundle = msg.getData();
                boolean needAdd = true;
                if (bundle != null) {
                    needAdd = bundle.getBoolean("community_need_reply_add", false);
                }
                if (needAdd) {
                    return;
                }
                if (isMessageOK(msg)) {
                    final ReplyListRes replyListRes = (ReplyListRes) msg.obj;
                    if (replyListRes != null) {
                        if (mHandler != null) {
                            // When mHandler exists, the new replies are applied 200 ms later
                            // instead of at once.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showNewReplies(replyListRes.getList());
                                }
                            }, 200);
                        } else {
                            showNewReplies(replyListRes.getList());
                        }
                    }
                }
            }
        });
        // Result of a comment or reply report: a success tip, or an error shown only while the
        // page is in front.
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    CommonUI.showTipInfo(CommunityHotCommentListActivity.this, R.string.str_community_report_success);
                } else {
                    if (!mPause) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommunityHotCommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommunityHotCommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/community/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Hides the dialog shown by confirmDeleteComment. The comment is removed from both lists
                // only on success and when the bundle is present.
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        long commentId = bundle.getLong("community_comment_id", 0);
                        removeComment(commentId);
                        CommonUI.showTipInfo(CommunityHotCommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!mPause) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommunityHotCommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommunityHotCommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // A successful delete response carries the comment's remaining replies, which replace
        // those on the matching item. The success tip is skipped while paused.
        registerMessageReceiver("/community/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long commentId = 0;
                    if (bundle != null) {
                        commentId = bundle.getLong("community_comment_id", 0);
                    }
                    List<Reply> replies = null;
                    ReplyListRes replyListRes = (ReplyListRes) msg.obj;
                    if (replyListRes != null && replyListRes.getList() != null) {
                        replies = replyListRes.getList();
                    }
                    updateReplies(commentId, replies);
                    if (!mPause) {
                        CommonUI.showTipInfo(CommunityHotCommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!mPause) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommunityHotCommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommunityHotCommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
    }

    /**
     * Updates every comment item with this id, not just the first, and notifies the adapter even
     * when nothing matched.
     */
    private void updateReplies(long commentId, List<Reply> replies) {
        if (mItems != null) {
            for (int i=0; i<mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null || item.itemType != 1) continue;
                CommunityCommentItem comment = (CommunityCommentItem) item;
                if (comment.commentId == commentId) {
                    comment.update(replies);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the comment from both mItems and the raw list, then switches between the list and
     * the empty view based on what is left.
     */
    private void removeComment(long commentId) {
        if (mItems != null) {
            for (int i=0; i<mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    CommunityCommentItem comment = (CommunityCommentItem) item;
                    if (comment.commentId == commentId) {
                        mItems.remove(i);
                    }
                }
            }
        }
        removeCommentFromList(commentId);
        if (mItems != null && !mItems.isEmpty()) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first matching comment. getId() is a Long that is unboxed for the
     * comparison, which is why it is null-checked first.
     */
    private void removeCommentFromList(long commentId) {
        if (comments != null) {
            for (int i=0; i<comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment != null && comment.getId() != null
                        && comment.getId() == commentId) {
                    comments.remove(i);
                    break;
                }
            }
        }
    }

    private void openCommentDetail(long commentId) {
        Intent intent = new Intent(this, CommunityCommentDetailActivity.class);
        intent.putExtra("community_comment_id", commentId);
        startActivity(intent);
    }

    /**
     * Takes the comment id from the first reply and applies the list to the item with that id.
     * When more than two replies come back and the page is in front, it also opens the comment
     * detail screen; for example, 3 replies open it and 2 do not.
     */
    private void showNewReplies(List<Reply> replies) {
        if (replies == null) return;
        boolean refresh = false;
        long commentId = 0;
        Reply reply = replies.isEmpty() ? null : replies.get(0);
        if (reply != null && reply.getCommentId() != null) {
            commentId = reply.getCommentId();
        }
        if (replies.size() > 2 && !mPause) {
            openCommentDetail(commentId);
        }
        if (mItems != null) {
            for (int i=0; i<mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    CommunityCommentItem comment = (CommunityCommentItem) item;
                    if (comment.commentId == commentId) {
                        comment.update(replies);
                        refresh = true;
                    }
                }
            }
        }
        if (refresh && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the final like state, clears zaning and, only on success, moves likeNum by one. For
     * example, 4 with a successful like becomes 5. A failed like leaves 4 and, since the caller
     * flipped liked back, restores isLiked.
     */
    private void updateLikeState(long commentId, boolean liked, boolean success) {
        boolean refresh = false;
        if (mItems != null) {
            for (int i=0; i<mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    CommunityCommentItem comment = (CommunityCommentItem) item;
                    if (comment.commentId == commentId) {
                        comment.isLiked = liked;
                        comment.zaning = false;
                        if (success) {
                            if (liked) {
                                comment.likeNum = comment.likeNum + 1;
                            } else {
                                comment.likeNum = comment.likeNum - 1;
                            }
                        }
                        refresh = true;
                    }
                }
            }
        }
        if (refresh && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the page destroyed after the base class has torn down.
        mDestroy = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, the receivers skip error and tip popups.
        mPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
        // Image loading restarts on resume unless the list is still scrolling.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public String getPageName() {
        return "Community_Hot_Comment_List";
    }

    @Override
    public void onCommentLiked(long commentId, boolean isLiked, String track) {
        requestCommentLike(commentId, isLiked, track);
    }

    /**
     * If the current user wrote the comment, tapping a reply opens the reply options menu; anyone
     * else goes on to reply through toComment.
     */
    @Override
    public void onReply(long commentUid, long replyId, String info, long commentId) {
        boolean own = commentUid == BTEngine.singleton().getUserMgr().getUID();
        if (own) {
            showReplyOptions(commentId, replyId);
        } else {
            toComment(info, commentId, replyId, commentUid, false);
        }
    }

    /**
     * Returns the first reply with this id, or null when the item, its reply list, or a match is
     * missing.
     */
    private CommunityReplyItem findReplyItem(CommunityCommentItem commentItem, long replyId) {
        if (commentItem == null || commentItem.replyList == null) return null;
        for (CommunityReplyItem reply : commentItem.replyList) {
            if (reply == null) continue;
            if (reply.replyId == replyId) return reply;
        }
        return null;
    }

    private CommunityCommentItem findCommentItem(long commentId) {
        if (mItems != null) {
            for (int i=0; i<mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null || item.itemType != 1) continue;
                CommunityCommentItem comment = (CommunityCommentItem) item;
                if (commentId == comment.commentId) {
                    return comment;
                }
            }
        }
        return null;
    }

    /**
     * Returns 0 when the comment is not in mItems.
     */
    private long getCommentUid(long commentId) {
        CommunityCommentItem commentItem = findCommentItem(commentId);
        if (commentItem != null) {
            return commentItem.uid;
        }
        return 0;
    }

    /**
     * The copy tip is shown only when ClipboardUtils reports that the text was set.
     */
    private void copyText(String text) {
        if (ClipboardUtils.setText(CommunityHotCommentListActivity.this, text)) {
            CommonUI.showTipInfo(CommunityHotCommentListActivity.this, R.string.str_article_copy);
        }
    }
    /**
     * Called only for the comment author, from onReply, or for the post owner or comment author,
     * from onLongReplyClick, so delete is always offered. own here means the reply's author is the
     * current user; if the reply is not found, uid stays 0. The menu is [copy, delete, cancel] for
     * own replies and [copy, delete, report, cancel] otherwise, so position 2 reports only when
     * not own.
     */
    private void showReplyOptions(final long commentId, final long replyId) {
        long uid = 0;
        final CommunityCommentItem item = findCommentItem(commentId);
        final CommunityReplyItem replyItem;
        if (item != null) {
            replyItem = findReplyItem(item, replyId);
            if (replyItem != null) {
                uid = replyItem.uid;
            }
        } else {
            replyItem = null;
        }
        final boolean own = uid == BTEngine.singleton().getUserMgr().getUID();
        String[] list = null;
        String copy = getResources().getString(R.string.str_community_copy);
        String del = getResources().getString(R.string.str_community_delete);
        String cancel = getResources().getString(R.string.str_community_cancel);
        String report = getResources().getString(R.string.str_community_report);
        if (own) {
            list = new String[]{copy, del, cancel};
        } else {
            list = new String[]{copy, del, report, cancel};
        }
        BTDialog.showListDialog(this, R.string.str_operation, list, true,
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        switch (which) {
                            case 0: {
                                if (replyItem != null) {
                                    copyText(replyItem.data);
                                }
                                break;
                            }
                            case 1: {
                                showBTWaittingDialog();
                                // The waiting dialog is hidden by the /community/reply/delete
                                // receiver, which then refreshes the comment's replies.
                                BTEngine.singleton().getCommunityMgr().requestReplyDelete(mPid, commentId, replyId, false);
                                break;
                            }
                            case 2: {
                                if (!own && replyItem != null) {
                                    showReportReplyDialog(replyItem.uid);
                                }
                                break;
                            }
                        }
                    }
                });
    }

    @Override
    public void onAvatar(long uid) {
        toOwn(uid);
    }

    /**
     * Opens the gallery with only the tapped image, at index 0, after logging a View_Image event
     * with the row's track info.
     */
    @Override
    public void onCommentThumbClick(FileItem fileItem, long commentId,String track) {
        if (fileItem == null) return;
        addLog(null, null, "View_Image", track);
        List<FileItem> fileItems = new ArrayList<FileItem>();
        fileItems.add(fileItem);
        toPhotoGallery(CommunityUtils.getFiles(fileItems), 0,
                CommunityUtils.getGsonList(fileItems), CommunityUtils.getRadioFiles(fileItems),
                CommunityUtils.getWidths(fileItems), CommunityUtils.getHeights(fileItems),
                CommunityUtils.getFitType(fileItems));
    }

    @Override
    public void onReplyMoreClick(long commentId) {
        openCommentDetail(commentId);
    }

    /**
     * Resumes a reply put off by the name check only when request 149 returns OK with action 2. A
     * null data intent counts as action -1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 149) {
                int action = data != null ? data.getIntExtra("from_community_fix_action", -1) : -1;
                if (action == 2) {
                    showReplyDialog(pendingItem);
                }
            }
        }
    }

    /**
     * The post owner and the comment author both get the reply options menu, which includes
     * delete; everyone else gets showReplyActionList.
     */
    @Override
    public void onLongReplyClick(long commentId, long replyId) {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        long commentUid = getCommentUid(commentId);
        boolean own = mUid == uid || commentUid == uid;
        if (own) {
            showReplyOptions(commentId, replyId);
        } else {
            showReplyActionList(commentId, replyId);
        }
    }

    /**
     * For users who own neither the post nor the comment. Position 1 deletes when they wrote the
     * reply and reports otherwise; position 2 is cancel and does nothing.
     */
    private void showReplyActionList(final long commentId, final long replyId) {
        long uid = 0;
        final CommunityCommentItem item = findCommentItem(commentId);
        final CommunityReplyItem replyItem;
        if (item != null) {
            replyItem = findReplyItem(item, replyId);
            if (replyItem != null) {
                uid = replyItem.uid;
            }
        } else {
            replyItem = null;
        }
        final boolean own = uid == BTEngine.singleton().getUserMgr().getUID();
        String[] list = null;
        String copy = getResources().getString(R.string.str_community_copy);
        String del = getResources().getString(R.string.str_community_delete);
        String cancel = getResources().getString(R.string.str_community_cancel);
        String report = getResources().getString(R.string.str_community_report);
        if (own) {
            list = new String[]{copy, del, cancel};
        } else {
            list = new String[]{copy,  report, cancel};
        }
        BTDialog.showListDialog(this, R.string.str_operation, list, true,
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        if (which== 0) {
                            if (replyItem != null) {
                                copyText(replyItem.data);
                            }
                        } else if (which == 1) {
                            if (own) {
                                showBTWaittingDialog();
                                BTEngine.singleton().getCommunityMgr().requestReplyDelete(mPid, commentId, replyId, false);
                            } else {
                                if (replyItem != null) {
                                    showReportReplyDialog(replyItem.uid);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Sends a Complain against the reply's author with source 5, reported by the current user. The
     * result arrives at the /audit/complain/add receiver, which hides the waiting dialog.
     */
    private void showReportReplyDialog(final long uid) {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_community_sure_to_report_this_reply,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        Complain complain = new Complain();
                        complain.setUid(uid);
                        complain.setReporter(BTEngine.singleton().getUserMgr().getUID());
                        complain.setSource(5);
                        BTEngine.singleton().getCommunityMgr().submitReport(complain);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Share tag clicks from comment rows take no action on this page.
     */
    @Override
    public void onShareTagClick(String uri, String source) {

    }
}
