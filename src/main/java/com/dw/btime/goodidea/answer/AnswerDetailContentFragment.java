/*
 * Shows one answer and its comments as a single scrolling list, and keeps that list in step with
 * server replies and local broadcasts. loadArguments or refreshIfNeed asks the idea manager for
 * the answer detail, and onBTMore asks for further comment pages. Replies come back through the
 * receivers registered in onRegisterMessageReceiver, which drop messages whose aid differs and,
 * for the detail and comment-list replies, any whose request id differs from requestId. updateList
 * rebuilds the items list from a detail reply, while the add, remove and like helpers edit that
 * same list in place and then refresh the adapter. The like and comment counters and the hasData
 * and isDeleted flags go to the OnDetailGetListener, but only while the page is visible to the
 * user.
 */
package com.dw.btime.goodidea.answer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.community.my.MyCommunityActivity;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.ClipboardUtils;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.AnswerItem;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.CommentInfo;
import com.dw.btime.dto.idea.CommentListRes;
import com.dw.btime.dto.idea.CommentRes;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.idea.QuestionRes;
import com.dw.btime.dto.idea.Reply;
import com.dw.btime.dto.idea.ReplyListRes;
import com.dw.btime.dto.community.User;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.goodidea.comment.AddCommentActivity;
import com.dw.btime.goodidea.comment.CommentDetailActivity;
import com.dw.btime.goodidea.comment.CommentItem;
import com.dw.btime.goodidea.comment.IdeaCommentItemView;
import com.dw.btime.goodidea.comment.ReplyItem;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the comment-row callbacks (like, avatar, reply, thumbnail, more replies, long reply
 * press) from the adapter through setListener, and the list's load-more callback through
 * setLoadMoreListener.
 */
public class AnswerDetailContentFragment extends BaseFragment implements IdeaCommentItemView.OnCommentOperListener,
        OnLoadMoreListener{
    /**
     * qid and aid come from the arguments. aid is passed to every idea-manager request, and every
     * message receiver compares the incoming key_aid against it.
     */
    private long qid;
    private long aid;
    /**
     * Uid of the parsed answer. The dialogs compare it with the signed-in uid to decide the
     * ownQuestion and ownComment flags.
     */
    private long ownerUid;
    /**
     * Uid of the question, or 0 when the server sends none. It is only passed on to
     * CommentDetailActivity.
     */
    private long questionUid;
    /**
     * Set from the arguments, or set to true when the detail request fails with one of the two
     * codes checked in the detail receiver. While true, refreshIfNeed sends no request.
     */
    private boolean isDeleted = false;

    /**
     * One-shot flag: the first updateList that runs clears it and scrolls to the first comment
     * title.
     */
    private boolean scrollToComment;
    private RecyclerListView listView;
    private View emptyView;
    private View progressView;

    private List<BaseItem> items;
    private AnswerDetailContentAdapter adapter;

    private CommentItem pendingCommentItem;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that runs the
     * constructor. The delayed posts for likes and replies therefore run on that thread.
     */
    private Handler handler;
    /**
     * 0 means no request is outstanding. The answer-detail request and the comment-list request
     * share this one field, so while either is pending, the other is not sent. The receivers
     * ignore replies whose id differs from it.
     */
    private int requestId = 0;
    /**
     * Mirrors setUserVisibleHint. It gates listener callbacks and most toasts, so a page that is
     * not shown stays quiet.
     */
    private boolean userVisible;
    private Question question;
    private Answer answer;

    /**
     * hasData is true after a non-null question has been laid out. likeNum, liked and commentNum
     * are first set from the parsed answer and are then adjusted locally by broadcasts and edits.
     */
    private boolean hasData;
    private int likeNum;
    private boolean liked;
    private int commentNum;
    /**
     * Paging cursor returned by the server. All three values are sent with the next
     * requestCommentList call. A row of type 7 is added only while at least one of them is
     * non-zero.
     */
    private long commentListStartId;
    private int startIndex;
    private long listId;

    /**
     * Set by newInstance and not stored in the Bundle. If the fragment is recreated from its
     * arguments alone, it stays null until setOnDetailGetListener is called again, and
     * notifyDetailListener then does nothing.
     */
    private OnDetailGetListener detailListener;
    /**
     * The answer row, kept so that its needMinHeight flag can be switched as comment rows appear
     * or disappear.
     */
    private AnswerDetailContentItem answerItem;
    /**
     * The page index from the arguments (-1 if absent). It is sent back unchanged in onGetDetail.
     */
    private int position;
    /**
     * Puts the ids and flags into the argument Bundle under the key_ names that loadArguments
     * reads back. The listener is set directly on the instance.
     */
    public static AnswerDetailContentFragment newInstance(long qid, long aid, boolean
            isDeleted, boolean scrollToComment, int position, @NonNull OnDetailGetListener
                                                                  listener){
        Bundle bundle = new Bundle();
        AnswerDetailContentFragment fragment = new AnswerDetailContentFragment();
        bundle.putLong("key_qid", qid);
        bundle.putLong("key_aid", aid);
        bundle.putBoolean("key_is_deleted", isDeleted);
        bundle.putBoolean("key_scroll_to_comment", scrollToComment);
        bundle.putInt("key_position", position);
        fragment.setArguments(bundle);
        fragment.setOnDetailGetListener(listener);
        return fragment;
    }

    public void setOnDetailGetListener(OnDetailGetListener listener) {
        this.detailListener = listener;
    }

    /**
     * Zeroes the request id and the paging cursor and creates the handler.
     */
    public AnswerDetailContentFragment() {
        requestId = 0;
        commentListStartId = 0;
        startIndex = 0;
        listId = 0;
        handler = new Handler();
    }

    /**
     * If BaseFragment already holds a rootView, that view is returned instead of inflating a fresh
     * layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }
        return inflater.inflate(R.layout.fragment_answer_detail_content, container, false);
    }

    /**
     * initViews must run before loadArguments, because loadArguments may call updateList and
     * showLoading, which use listView, progressView and emptyView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        loadArguments();
    }

    /**
     * Resetting requestId means a late reply to the pending request no longer matches. The
     * receivers also drop replies that carry request id 0, so nothing is processed after this
     * point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requestId = 0;
    }

    /**
     * Finds the list, empty and progress views and wires up item clicks and load-more.
     */
    private void initViews(){
        listView = (RecyclerListView) findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Only clicks on comment holders open a dialog. Operators, as Utils.isOperator
                // reports, get the operator menu; everyone else gets the ownership-based menu.
                if (holder instanceof CommentHolder) {
                    if(items == null || items.isEmpty()){
                        return;
                    }
                    // The adapter position is used directly as an index into items, so this relies
                    // on the adapter's rows matching that list one to one.
                    BaseItem item = items.get(position);
                    if(item == null){
                        return;
                    }
                    if(item instanceof CommentItem){
                        if(Utils.isOperator()){
                            showOwnCommentDialog((CommentItem)item);
                        }else{
                            showCommentDialog((CommentItem)item);
                        }
                    }
                }
            }
        });
        listView.setLoadMoreListener(this);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
    }

    /**
     * Clears adapter so that the next updateList or appendComments builds a new one for the
     * freshly created list view. Missing ids default to -1 and a missing position to -1.
     */
    private void loadArguments(){
        adapter = null;
        Bundle args = getArguments();
        if (args != null) {
            qid = args.getLong("key_qid", -1);
            aid = args.getLong("key_aid", -1);
            isDeleted = args.getBoolean("key_is_deleted", false);
            scrollToComment = args.getBoolean("key_scroll_to_comment", false);
            this.position = args.getInt("key_position", -1);
        }
        // A deleted answer shows the deleted layout at once (a single type 9 item) and sends no
        // request.
        if(isDeleted){
            showLoading(false);
            hasData = false;
            updateList(null);
        }else{
            // Sends the detail request only when none is outstanding, so a view that is recreated
            // while a request is pending does not send a second one.
            if(requestId == 0){
                requestId = BTEngine.singleton().getIdeaMgr().requestAnswerDetail(qid, aid);
                showLoading(true);
            }
        }
    }

    /**
     * This can be called before onViewCreated, which is why listView is checked for null. Each
     * change of visibility scrolls back to the top and re-sends the current state to the listener,
     * though that only takes effect when the page becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        notifyDetailListener();
        if (listView != null) {
            try {
                listView.scrollToPosition(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpMore() {
    }

    /**
     * Asks for the next comment page using the cursor from the last reply. Nothing is sent while
     * any request, including a detail request, is pending.
     */
    @Override
    public void onBTMore() {
        if(requestId == 0){
            requestId = BTEngine.singleton().getIdeaMgr().
                    requestCommentList(aid, startIndex, commentListStartId, listId);
        }
    }

    /**
     * Re-requests the detail without showing the progress view. It does nothing for a deleted
     * answer or while a request is outstanding.
     */
    public void refreshIfNeed(){
        if(requestId == 0 && !isDeleted){
            requestId = BTEngine.singleton().getIdeaMgr().requestAnswerDetail
                    (qid, aid);
        }
    }

    /**
     * Rebuilds items from scratch in this order: the answer row (type 1), a type 8 row, the
     * hot-comment block (a type 4 title, type 2 rows and a closing type 8), then the all-comment
     * block (a type 5 title and type 3 rows), and optionally a type 7 row. A null question leaves
     * only a type 9 row and sets hasData to false.
     */
    public void updateList(Question question){
        if(items == null){
            items = new ArrayList<>();
        }else {
            items.clear();
        }
        boolean hasComment = false;
        boolean hasMoreComment = false;
        if(question != null) {
            questionUid = question.getUid() == null ? 0 : question.getUid();
            List<AnswerItem> answerItemList = question.getAnswerList();
            if (answerItemList != null && !answerItemList.isEmpty()) {
                // Only the first entry of the answer list is looked at, and only when its type is
                // 1. Its data field is JSON parsed into an Answer.
                AnswerItem aItem = answerItemList.get(0);
                if (aItem != null) {
                    Integer type = aItem.getType();
                    if (type != null && type == 1) {
                        Answer item = null;
                        try {
                            // If parsing throws, answer stays null and no answer row is added, but
                            // the comment blocks below are still built.
                            item = GsonUtil.createGson().fromJson(aItem.getData(), Answer.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        this.answer = item;
                        if (item != null) {
                            ownerUid = item.getUid();
                            answerItem = new AnswerDetailContentItem(1, item);
                            items.add(answerItem);
                        }
                    }
                }
            }

            // This separator is added even when no answer row was added above it.
            items.add(new BaseItem(8));
            CommentInfo hotComment = question.getHotCommentList();
            if (hotComment != null) {
                List<Comment> list = hotComment.getList();
                if (list != null && !list.isEmpty()) {
                    hasComment = true;
                    // The title defaults to the hot-comment string resource and is replaced by the
                    // server title when that title is non-empty.
                    CommentTitleItem chItem = new CommentTitleItem(4, getContext().
                            getString(R.string.str_hot_comment));
                    if (!TextUtils.isEmpty(hotComment.getTitle())) {
                        chItem.title = hotComment.getTitle();
                    }
                    items.add(chItem);
                    for (int i = 0; i < list.size(); i++) {
                        Comment comment = list.get(i);
                        if (comment != null) {
                            CommentItem item2 = new CommentItem(2, comment);
                            // isBottom goes on the row built from the last list index. For a list
                            // of 3 comments, index 2 gets it; if that last entry is null, no row
                            // gets it.
                            if(i == list.size() - 1){
                                item2.isBottom = true;
                            }
                            items.add(item2);
                        }
                    }
                    // A second type 8 row closes the hot block, and it is added only when that
                    // block has rows.
                    items.add(new BaseItem(8));
                }
            }
            CommentInfo allComment = question.getCommentList();
            if (allComment != null) {
                List<Comment> list = allComment.getList();
                if (list != null && !list.isEmpty()) {
                    // More pages are assumed only when this page holds at least 20 comments: 20
                    // gives true and 19 gives false.
                    if(list.size() >= 20){
                        hasMoreComment = true;
                    }else{
                        hasMoreComment = false;
                    }
                    // commentNum was already set from the parsed answer in the detail receiver
                    // before this method runs. A server title replaces the formatted one with the
                    // title, a space and the count; for example, "All" with commentNum 35 gives
                    // "All 35".
                    String title = String.format(getContext().getString(R.string.str_all_comment),
                            commentNum);
                    CommentTitleItem cItem = new CommentTitleItem(5, title);
                    items.add(cItem);
                    if (!TextUtils.isEmpty(allComment.getTitle())) {
                        cItem.title = allComment.getTitle() + " " + commentNum;
                    }
                    hasComment = true;
                    for (int i = 0; i < list.size(); i++) {
                        Comment comment = list.get(i);
                        if (comment != null) {
                            CommentItem item2 = new CommentItem(3, comment);
                            if(i == list.size() - 1){
                                item2.isBottom = true;
                            }
                            items.add(item2);
                        }
                    }
                }
            }
            // When neither block added rows, the answer row is marked needMinHeight. addComment
            // clears this flag and removeComment sets it again.
            if(this.answerItem != null){
                if(!hasComment){
                    this.answerItem.needMinHeight = true;
                }
            }
            // The type 7 row needs both a full page and a non-zero cursor. For example, 20
            // comments with listId, commentListStartId and startIndex all 0 add no type 7 row.
            if(hasMoreComment && (commentListStartId > 0 || listId > 0 || startIndex > 0)){
                items.add(new BaseItem(7));
            }
            hasData = true;
        }else{
            items.add(new BaseItem(9));
            hasData = false;
        }
        // The adapter is built once per view and then reused. Photo taps open the large-image
        // viewer, avatar taps open the user's community page, and non-empty article URLs go to
        // onQbb6Click.
        if(adapter == null) {
            adapter = new AnswerDetailContentAdapter(listView, getContext()){
                @Override
                public void onPhotoClick(List<FileItem> fileItems) {
                    openLargeView(CommunityUtils.getFiles(fileItems), 0, CommunityUtils.getGsonList(fileItems), CommunityUtils.getRadioFiles(fileItems),
                            CommunityUtils.getWidths(fileItems), CommunityUtils.getHeights(fileItems), CommunityUtils.getFitType(fileItems));
                }

                @Override
                public void onAvatarClick(long uid) {
                    openUserCommunity(uid);
                }

                @Override
                public void onArticleClick(String url) {
                    if(!TextUtils.isEmpty(url)){
                        AnswerDetailContentFragment.this.onQbb6Click(url);
                    }
                }
            };
            adapter.setListener(this);
            adapter.setItems(items);
            listView.setAdapter(adapter);
        }else{
            // Re-attaches the adapter if the list currently holds a different one, then pushes the
            // rebuilt items and refreshes all rows.
            if(listView.getAdapter() != adapter){
                listView.setAdapter(adapter);
            }
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        // Scrolls to the first title of type 5 or type 4. Because the hot block comes first, its
        // type 4 title wins whenever it is present.
        if(scrollToComment){
            scrollToComment = false;
            if(listView != null && items != null && !items.isEmpty()){
                for(int i = 0; i < items.size(); i++){
                    if(items.get(i).itemType == 5 ||
                            items.get(i).itemType == 4){
                        listView.scrollToPosition(i);
                        break;
                    }
                }
            }
        }
        notifyDetailListener();
    }

    /**
     * Removes the last type 7 row (searching from the end), appends the new comments as type 3
     * rows, and adds a type 7 row again only when the rule below allows it. A null list, sent by
     * the receiver on failure, just removes the type 7 row.
     */
    private void appendComments(List<Comment> comments){
        boolean needMore = false;
        int removedMoreIndex = -1;
        if (items == null) {
            items = new ArrayList<>();
        }else{
            if(items.size() > 0){
                for(int i = items.size() - 1; i >= 0; i--){
                    BaseItem item = items.get(i);
                    if(item != null && item.itemType == 7){
                        items.remove(i);
                        removedMoreIndex = i;
                        break;
                    }
                }
            }
        }
        // This local startIndex is the list position where new comments begin, taken after the
        // type 7 item is removed. It is not the paging field this.startIndex checked below.
        // Example: 12 items with a type 7 last gives 11 after removal. Three new comments then
        // fill positions 11 to 13: position 11 is notified as removed, then (11, 3) as inserted.
        int startIndex = items.size();
        int addCount = 0;
        if(comments != null){
            // As in updateList, a page of 20 or more comments counts as having more.
            if(comments.size() >= 20){
                needMore = true;
            }
            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment != null) {
                    CommentItem item2 = new CommentItem(3, comment);
                    items.add(item2);
                    addCount++;
                }
            }
        }else{
            needMore = false;
        }
        if(needMore && (commentListStartId > 0 || listId > 0 || this.startIndex > 0)){
            items.add(new BaseItem(7));
        }
        // The adapter can still be null here if a comment page arrives before any detail reply has
        // been laid out, so the same adapter setup as in updateList is repeated.
        if(adapter == null) {
            adapter = new AnswerDetailContentAdapter(listView, getContext()){
                @Override
                public void onPhotoClick(List<FileItem> fileItems) {
                    openLargeView(CommunityUtils.getFiles(fileItems), 0, CommunityUtils.getGsonList(fileItems), CommunityUtils.getRadioFiles(fileItems),
                            CommunityUtils.getWidths(fileItems), CommunityUtils.getHeights(fileItems), CommunityUtils.getFitType(fileItems));
                }

                @Override
                public void onAvatarClick(long uid) {
                    openUserCommunity(uid);
                }

                @Override
                public void onArticleClick(String url) {
                    if(!TextUtils.isEmpty(url)){
                        AnswerDetailContentFragment.this.onQbb6Click(url);
                    }
                }
            };
            adapter.setListener(this);
            adapter.setItems(items);
            listView.setAdapter(adapter);
        }else{
            adapter.setItems(items);
            // A ranged notify is used only when earlier rows exist and at least one row was
            // appended. With a null list on failure, startIndex equals items.size() (for example
            // 11 and 11), the range test fails, and the whole list is refreshed instead.
            if(startIndex > 0 && startIndex < items.size() && addCount <= items.size()){
                if(removedMoreIndex >= 0){
                    adapter.notifyItemRemoved(removedMoreIndex);
                }
                adapter.notifyItemRangeInserted(startIndex, items.size() - startIndex);
            }else{
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Negative uids are ignored. The arguments 2 and false are passed to
     * MyCommunityActivity.buildIntent as they stand.
     */
    private void openUserCommunity(long uid){
        if(uid >= 0){
            Intent intent = MyCommunityActivity.buildIntent(getContext(), uid, 2, false);
            startActivity(intent);
        }
    }

    /**
     * Showing progress hides the empty view, but hiding progress does not show the empty view
     * again.
     */
    private void showLoading(boolean show){
        if(show){
            BTViewUtils.setViewVisible(progressView);
            BTViewUtils.setViewGone(emptyView);
        }else{
            BTViewUtils.setViewGone(progressView);
        }
    }

    /**
     * Each receiver below is registered under a message key and reads key_aid from the message
     * bundle to ignore traffic that belongs to other answers.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // This broadcast comes from sendCommentLikeStatusUpdate in postCommentLike, so a like made
        // on this page changes the row's count through this receiver, with updateLike set to true.
        registerMessageReceiver("local_comment_like_update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long aid = 0;
                long cid = 0;
                boolean like = false;
                Bundle bundle = msg.getData();
                if(bundle != null){
                    aid = bundle.getLong("key_aid", 0);
                    cid = bundle.getLong("key_cid", 0);
                    like = bundle.getBoolean("key_like_status", false);
                }
                if(aid != AnswerDetailContentFragment.this.aid){
                    return;
                }
                updateCommentLike(cid, like, true);
            }
        });
        // Request id 0 and a different aid are both rejected before the id check. requestId is
        // cleared before any work so that the next onBTMore can fire.
        registerMessageReceiver("/idea/comment/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long aid = 0;
                int reqId = 0;
                Bundle bundle = msg.getData();
                if(bundle != null){
                    aid = bundle.getLong("key_aid", 0);
                    reqId = bundle.getInt("requestId", 0);
                }
                if(reqId == 0){
                    return;
                }
                if (AnswerDetailContentFragment.this.aid != aid){
                    return;
                }
                if(reqId == requestId) {
                    requestId = 0;
                    if (isMessageOK(msg)) {
                        CommentListRes res = (CommentListRes) msg.obj;
                        if (res != null) {
                            // The cursor fields are stored before appendComments runs, because its
                            // decision to add a type 7 row reads these new values. Null fields
                            // become 0.
                            listId = res.getListId() == null ? 0 : res.getListId();
                            commentListStartId = res.getStartId() == null ? 0 : res.getStartId();
                            startIndex = res.getStartIndex() == null ? 0 : res.getStartIndex();
                            List<Comment> comments = res.getList();
                            appendComments(comments);
                        }
                    }else{
                        // On failure, the type 7 row is removed and not added back, since needMore
                        // stays false for a null list.
                        appendComments(null);
                    }
                }
            }
        });

        // showLoading(false) runs for every detail message, including ones that are later ignored
        // because the aid or request id does not match.
        registerMessageReceiver("/idea/question/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                showLoading(false);
                long aid = 0;
                int reqId = 0;
                Bundle bundle = msg.getData();
                if(bundle != null){
                    aid = bundle.getLong("key_aid", 0);
                    reqId = bundle.getInt("requestId", 0);
                }
                if(reqId == 0){
                    return;
                }
                if (AnswerDetailContentFragment.this.aid != aid){
                    return;
                }
                if(reqId == requestId){
                    requestId = 0;
                    if(isMessageOK(msg)){
                        QuestionRes res = (QuestionRes) msg.obj;
                        if(res != null){
                            // The answerer in the reply goes into the idea manager's user cache
                            // before the rows that show it are built.
                            if (res.getUserInfos() != null) {
                                for (User user : res.getUserInfos()) {
                                    BTEngine.singleton().getIdeaMgr().updateUserDataCache(user);
                                }
                            }
                            question = res.getQuestion();
                            if(question != null){
                                Answer item = null;
                                List<AnswerItem> answerList = question.getAnswerList();
                                if (answerList != null && !answerList.isEmpty()) {
                                    AnswerItem aItem = answerList.get(0);
                                    if (aItem != null) {
                                        Integer type = aItem.getType();
                                        if (type != null && type == 1) {
                                            try {
                                                item = GsonUtil.createGson().fromJson(aItem.getData(), Answer.class);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if(item != null){
                                                // Null fields default to false or 0. The listener is
                                                // told before the list is rebuilt, and it receives
                                                // the previous counter values if parsing failed.
                                                liked = item.getLiked() == null ? false : item.getLiked();
                                                likeNum = item.getLikeNum() == null ? 0 : item.getLikeNum();
                                                commentNum = item.getCmntNum() == null ? 0 : item.getCmntNum();
                                            }
                                            notifyDetailListener();
                                        }
                                    }
                                }
                                // Only the start id of the comment cursor is refreshed here.
                                // listId and startIndex keep the values from the last comment-list
                                // reply.
                                CommentInfo commentInfo = question.getCommentList();
                                if(commentInfo != null){
                                    commentListStartId =
                                            commentInfo.getStartId() == null ? 0 : commentInfo.getStartId();
                                }
                                updateList(question);
                            }
                        }
                    }else{
                        // Either of these two codes marks the answer as deleted and shows the
                        // deleted layout. updateList touches views, so when the message arrives
                        // off the main thread the call is posted to MyApplication.mHandler.
                        if(msg.arg1 == 16101 || msg.arg1 == 16102){
                            isDeleted = true;
                            if(Utils.isMainThread()){
                                updateList(null);
                            }else{
                                MyApplication.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateList(null);
                                    }
                                });
                            }
                        }else{
                            // Other failures show a toast only on the visible page, and only when
                            // the code is not a network error.
                            if(userVisible){
                                if(!BTNetWorkUtils.isNetworkError(msg.arg1)){
                                    CommonUI.showError(getContext(), getErrorInfo(msg));
                                }
                            }
                        }
                    }
                }
            }
        });

        // This receiver does not filter by aid: every instance hides its waiting dialog, but only
        // the visible one shows a result. Network errors are shown by code and other errors by
        // their error text.
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if(!userVisible){
                    return;
                }
                if(isMessageOK(msg)){
                    CommonUI.showTipInfo(getContext(), R.string.str_community_report_success);
                }else{
                    if(BTNetWorkUtils.isNetworkError(msg.arg1)){
                        CommonUI.showError(getContext(), msg.arg1);
                    }else{
                        CommonUI.showError(getContext(), getErrorInfo(msg));
                    }
                }
            }
        });

        // Only successful replies that carry a comment are inserted. Failures are ignored here.
        registerMessageReceiver("/idea/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long aid = 0;
                Bundle bundle = msg.getData();
                if(bundle != null){
                    aid = bundle.getLong("key_aid", 0);
                }
                if(AnswerDetailContentFragment.this.aid != aid){
                    return;
                }
                if(isMessageOK(msg)){
                    CommentRes commentRes = (CommentRes) msg.obj;
                    if(commentRes != null){
                        Comment comment = commentRes.getComment();
                        if(comment != null){
                            addComment(commentRes.getComment());
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/idea/reply/add", new
                BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        long aid = 0;
                        Bundle bundle = msg.getData();
                        if(bundle != null){
                            aid = bundle.getLong("key_aid", 0);
                            bundle.getBoolean("from_treasury_comment_detail", false);
                        }
                        if(AnswerDetailContentFragment.this.aid != aid){
                            return;
                        }
                        if(isMessageOK(msg)){
                            ReplyListRes replyListRes = (ReplyListRes) msg.obj;
                            if(replyListRes != null) {
                                final List<Reply> replyItems = replyListRes.getList();
                                if (handler != null) {
                                    // The reply list is applied after a 450 ms delay on the
                                    // fragment's handler rather than at once.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            addReplies(replyItems);
                                        }
                                    }, 450);
                                } else {
                                    addReplies(replyItems);
                                }
                            }
                        }
                    }
        });

        // The aid check happens only on success. A failed delete therefore shows its error on
        // whichever page is visible.
        registerMessageReceiver("/idea/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if(isMessageOK(msg)){
                    long aid = 0;
                    Bundle bundle = msg.getData();
                    if(bundle != null){
                        aid = bundle.getLong("key_aid", 0);
                    }
                    if(AnswerDetailContentFragment.this.aid != aid){
                        return;
                    }
                    if(bundle != null){
                        // The id of the deleted comment comes from the community_comment_id key.
                        // The comment's row, any duplicate row for the same comment, and its reply
                        // count are then removed.
                        long commentId = bundle.getLong("community_comment_id", 0);
                        removeComment(commentId);
                        if(userVisible){
                            CommonUI.showTipInfo(getContext(), R.string.str_community_delete_success);
                        }
                    }

                }else{
                    if(userVisible){
                        if(BTNetWorkUtils.isNetworkError(msg.arg1)){
                            CommonUI.showError(getContext(), msg.arg1);
                        }else{
                            CommonUI.showError(getContext(), getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // Unlike the comment delete receiver, this one checks the aid before checking success. The
        // reply list in the response is then applied to the comment given by community_comment_id.
        registerMessageReceiver("/idea/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                long commentId = 0;
                long aid = 0;
                Bundle bundle = msg.getData();
                if(bundle != null){
                    commentId = bundle.getLong("community_comment_id", 0);
                    aid = bundle.getLong("key_aid", 0);
                }
                if(AnswerDetailContentFragment.this.aid != aid){
                    return;
                }
                if(isMessageOK(msg)){
                    ReplyListRes res = (ReplyListRes) msg.obj;
                    List<Reply> replyItems = null;
                    if(res != null && res.getList() != null){
                        replyItems = res.getList();
                    }
                    removeReply(commentId, replyItems);
                    if(userVisible){
                        CommonUI.showTipInfo(getContext(), R.string.str_community_delete_success);
                    }
                }else{
                    if(userVisible){
                        if(BTNetWorkUtils.isNetworkError(msg.arg1)){
                            CommonUI.showError(getContext(), msg.arg1);
                        }else{
                            CommonUI.showError(getContext(), getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // Same flow as the plain comment delete receiver, but a missing bundle leaves commentId at
        // 0 rather than skipping the removal.
        registerMessageReceiver("/idea/opt/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if(isMessageOK(msg)){
                    long aid = 0;
                    long commentId = 0;
                    Bundle bundle = msg.getData();
                    if(bundle != null){
                        aid = bundle.getLong("key_aid", 0);
                        commentId = bundle.getLong("community_comment_id", 0);
                    }
                    if(AnswerDetailContentFragment.this.aid != aid){
                        return;
                    }
                    removeComment(commentId);
                    if(userVisible){
                        CommonUI.showTipInfo(getContext(), R.string.str_community_delete_success);
                    }
                }else{
                    if(userVisible){
                        if(BTNetWorkUtils.isNetworkError(msg.arg1)){
                            CommonUI.showError(getContext(), msg.arg1);
                        }else{
                            CommonUI.showError(getContext(), getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // Same flow as the plain reply delete receiver, for deletes sent through
        // requestOptReplyDelete.
        registerMessageReceiver("/idea/opt/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                long commentId = 0;
                long aid = 0;
                Bundle bundle = msg.getData();
                if(bundle != null){
                    commentId = bundle.getLong("community_comment_id", 0);
                    aid = bundle.getLong("key_aid", 0);
                }
                if(AnswerDetailContentFragment.this.aid != aid){
                    return;
                }
                if(isMessageOK(msg)){
                    ReplyListRes res = (ReplyListRes) msg.obj;
                    List<Reply> replyItems = null;
                    if(res != null && res.getList() != null){
                        replyItems = res.getList();
                    }
                    removeReply(commentId, replyItems);
                    if(userVisible){
                        CommonUI.showTipInfo(getContext(), R.string.str_community_delete_success);
                    }
                }else{
                    if(userVisible){
                        if(BTNetWorkUtils.isNetworkError(msg.arg1)){
                            CommonUI.showError(getContext(), msg.arg1);
                        }else{
                            CommonUI.showError(getContext(), getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // Not filtered by aid, like the complaint receiver: each instance hides its waiting
        // dialog, and only the visible one shows a toast.
        registerMessageReceiver("/idea/opt/black/user/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if(!userVisible){
                    return;
                }
                if(isMessageOK(msg)){
                    CommonUI.showTipInfo(getContext(), R.string.str_oper_succeed);
                }else{
                    if(BTNetWorkUtils.isNetworkError(msg.arg1)){
                        CommonUI.showError(getContext(), msg.arg1);
                    }else{
                        CommonUI.showError(getContext(), getErrorInfo(msg));
                    }
                }
            }
        });

        // If the bundle lacks the keys, aid reads -1 and status reads -1. If there is no bundle at
        // all, aid stays 0, and updateLikeStatus treats any status other than 1 as an unlike.
        registerMessageReceiver("local_like_update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long aid = 0;
                int status = 0;
                Bundle bundle = msg.getData();
                if(bundle != null){
                    aid = bundle.getLong("key_aid", -1);
                    status = bundle.getInt("key_like_status", -1);
                }
                if(aid != AnswerDetailContentFragment.this.aid){
                    return;
                }
                updateLikeStatus(status);
            }
        });
    }

    /**
     * Status 1 likes and adds one; any other value unlikes and subtracts one. For example, likeNum
     * 5 with status 0 becomes 4 with liked set to false.
     */
    private void updateLikeStatus(int status){
        if(status == 1){
            liked = true;
            likeNum++;
        }else{
            liked = false;
            likeNum--;
        }
        notifyDetailListener();
    }

    /**
     * Only the visible page reports, so a page that is not shown cannot overwrite the bottom bar
     * with its own counters.
     */
    private void notifyDetailListener(){
        if(detailListener != null && userVisible){
            detailListener.onGetDetail(position, question, liked, likeNum, commentNum, answer);
            detailListener.showBottombar(hasData, isDeleted);
        }
    }

    /**
     * Joins the non-empty strings with no separator, so ["a", "", "b"] gives "ab". A null list
     * gives null, and a list whose strings are all empty gives an empty string.
     */
    private String joinContents(List<String> contents){
        if(contents == null){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String str: contents){
            if(TextUtils.isEmpty(str)){
                continue;
            }
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * The menu array depends on two things: whether the comment has any text, and ownership.
     * ownComment means the signed-in uid matches the comment's uid; ownQuestion means it matches
     * ownerUid, the answer's uid. When both are true, the ownComment menu is used.
     */
    private void showCommentDialog(CommentItem commentItem){
        if(commentItem == null){
            return;
        }
        final long myUid = BTEngine.singleton().getUserMgr().getUID();
        final boolean ownComment = commentItem.uid == myUid;
        final boolean ownQuestion = ownerUid == myUid;
        if(!TextUtils.isEmpty(joinContents(commentItem.contents))){
            String[] list;
            if (!ownComment && !ownQuestion) {
                list = getResources().getStringArray(R.array.community_detail_other_oper_list);
            } else if(ownComment){
                list = getResources().getStringArray(R.array.community_detail_own_oper_list1);
            }else{
                list = getResources().getStringArray(R.array.community_detail_other_oper_list1);
            }
            final CommentItem item = commentItem;
            BTDialog.showListDialog(getContext(), R.string.str_operation,
                    list, true, new BTDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int index) {
                            // With text, the actions by index are: for others, 0 reply, 1 copy, 2
                            // report; for the own comment, 0 copy, 1 delete; for the answer owner,
                            // 0 reply, 1 report, 2 copy, 3 delete. Other indexes do nothing.
                            switch (index){
                                case 0:
                                    if (!ownComment && !ownQuestion) {
                                        // A user with an empty name gets the fix-name dialog
                                        // instead of the reply screen, and the comment is kept in
                                        // pendingCommentItem.
                                        if(Utils.isEmptyUserName()){
                                            pendingCommentItem = item;
                                            CommonUI.showFixNameErrorDlg(getContext(), 2, 0);
                                        }else{
                                            replyToComment(item);
                                        }
                                    }else{
                                        if(ownComment){
                                            copyText(joinContents(item.contents));
                                        }else {
                                            replyToComment(item);
                                        }
                                    }
                                    break;
                                case 1:
                                    if(!ownComment && !ownQuestion){
                                        copyText(joinContents(item.contents));
                                    }else{
                                        if(ownComment){
                                            confirmDeleteComment(item.commentId, item.replyNum);
                                        }else{
                                            confirmReport(item.uid, true, item.logTrackInfo);
                                        }
                                    }
                                    break;
                                case 2:
                                    if(ownComment || ownQuestion){
                                        if(!ownComment){
                                            copyText(joinContents(item.contents));
                                        }
                                    }else{
                                        confirmReport(item.uid, true, item.logTrackInfo);
                                    }
                                    break;
                                case 3:
                                    if(ownComment || ownQuestion){
                                        if(!ownComment) {
                                            confirmDeleteComment(item.commentId, item.replyNum);
                                        }
                                    }
                                    break;
                            }
                        }
                    });
        }else{
            String[] list;
            if (!ownComment && !ownQuestion) {
                list = getResources().getStringArray(R.array.community_detail_other_oper_list3);
            } else if(ownComment){
                list = getResources().getStringArray(R.array.community_detail_own_oper_list);
            }else{
                list = getResources().getStringArray(R.array.community_detail_other_oper_list2);
            }
            final CommentItem item = commentItem;
            BTDialog.showListDialog(getContext(), R.string.str_operation,
                    list, true, new BTDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int index) {
                            // Without text, the actions by index are: for others, 0 reply; for the
                            // own comment, 0 delete, 1 report; for the answer owner, 0 reply, 1
                            // report, 2 delete.
                            switch (index){
                                case 0:
                                    if (!ownComment && !ownQuestion) {
                                        if(Utils.isEmptyUserName()){
                                            pendingCommentItem = item;
                                            CommonUI.showFixNameErrorDlg(getContext(), 2, 0);
                                        }else{
                                            replyToComment(item);
                                        }
                                    }else{
                                        if(ownComment){
                                            confirmDeleteComment(item.commentId, item.replyNum);
                                        }else {
                                            replyToComment(item);
                                        }
                                    }
                                    break;
                                case 1:
                                    if(ownQuestion || ownComment){
                                        if(ownComment){
                                            confirmReport(item.uid, true, item.logTrackInfo);
                                        }else{
                                            confirmReport(item.uid, true, item.logTrackInfo);
                                        }
                                    }
                                    break;
                                case 2:
                                    if(ownQuestion || ownComment){
                                        if(!ownComment) {
                                            confirmDeleteComment(item.commentId, item.replyNum);
                                        }
                                    }
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Operator menu, with actions by index: 0 deletes only the operator's own comment (otherwise a
     * tip is shown); 1 and 3 confirm an operator delete with isOpt false and true; 2 blocks the
     * comment's author; 4 replies, except to the operator's own comment.
     */
    private void showOwnCommentDialog(CommentItem commentItem){
        if(commentItem == null){
            return;
        }
        final long myUid = BTEngine.singleton().getUserMgr().getUID();
        final boolean ownComment = commentItem.uid == myUid;
        String[] list = getResources().getStringArray(R.array.idea_oper_comment_list);
        final CommentItem item = commentItem;
        BTDialog.showListDialog(getContext(), R.string.str_operation,
                list, true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int index) {
                        switch (index){
                            case 0:
                                if(ownComment){
                                    showBTWaittingDialog();
                                    confirmDeleteComment(item.commentId, item.replyNum);
                                }else{
                                    CommonUI.showTipInfo(getContext(), R.string.str_opt_not_mine_tip);
                                }
                                break;
                            case 1:
                                confirmOptDeleteComment(item.commentId, item.replyNum, false);
                                break;
                            case 2:
                                showBTWaittingDialog();
                                BTEngine.singleton().getIdeaMgr().requestBlackUser(item.uid);
                                break;
                            case 3:
                                confirmOptDeleteComment(item.commentId, item.replyNum, true);
                                break;
                            case 4:
                                if(ownComment){
                                    CommonUI.showTipInfo(getContext(), R.string.str_opt_not_mine_reply_tip);
                                }else{
                                    replyToComment(item);
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * The delete request is sent only after the positive button, together with the comment's reply
     * count. The waiting dialog shown here is hidden by the /idea/comment/delete receiver.
     */
    private void confirmDeleteComment(final long commentId, final int replyNum){
        BTDialog.showCommonDialog(getContext(), R.string.str_prompt, R.string.str_community_sure_to_delete_this_comment,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm,
                R.string.str_cancel, new BTDialog.OnDlgClickListener() {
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
     * If the comment has no libUserItem, the reply screen gets a null name and reply uid 0.
     */
    private void replyToComment(CommentItem commentItem){
        if(commentItem == null){
            return;
        }
        String name = null;
        long replyUid = 0;
        if(commentItem.libUserItem != null){
            replyUid = commentItem.libUserItem.uid;
            name = getResources().getString(R.string.str_reply_format, commentItem.libUserItem.screenName);
        }
        Intent intent = AddCommentActivity.buildIntentToReply2Comment(getContext(), aid, commentItem.commentId, name, replyUid);
        startActivity(intent);
    }

    /**
     * Same confirmation as confirmDeleteComment, but it calls requestOptCommentDelete and passes
     * isOpt through. Its result arrives at /idea/opt/comment/delete.
     */
    private void confirmOptDeleteComment(final long commentId, final int replyNum, final boolean isOpt){
        BTDialog.showCommonDialog(getContext(), R.string.str_prompt, R.string.str_community_sure_to_delete_this_comment,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm,
                R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        BTEngine.singleton().getIdeaMgr().requestOptCommentDelete(aid, commentId, replyNum, isOpt);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }


    /**
     * commentNum drops by one, then drops again by the replyNum of each matching row, and it is
     * clamped at 0 after each step. For example, 10 with a comment that has 3 replies gives 9,
     * then 6.
     */
    private void removeComment(long commentId){
        commentNum--;
        if(commentNum < 0){
            commentNum = 0;
        }
        if(items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && (item.itemType == 2 ||
                        item.itemType == 3)) {
                    CommentItem commentItem = (CommentItem) item;
                    if (commentItem.commentId == commentId) {
                        commentNum -= commentItem.replyNum;
                        if(commentNum < 0){
                            commentNum = 0;
                        }
                        items.remove(i);
                    }
                }
            }
            // When no comment row of type 2 or 3 is left, both kinds of title are removed and the
            // answer row gets its minimum height again. The removal loop walks from the end so
            // that the indexes it still has to visit stay valid after each removal.
            boolean found = false;
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && (item.itemType == 2 ||
                        item.itemType == 3)) {
                    found = true;
                    break;
                }
            }
            if(!found){
                for (int i = items.size() - 1; i >= 0; i--) {
                    BaseItem item = items.get(i);
                    if(item != null && (item.itemType == 5 ||
                            item.itemType == 4)){
                        items.remove(i);
                    }
                }
                if(answerItem != null){
                    answerItem.needMinHeight = true;
                }
            }
        }
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        refreshCommentTitles();
        notifyDetailListener();
    }

    /**
     * Each matching row, in both the hot and the all-comment block, loses one reply from both its
     * replyNum and commentNum, clamped at 0, and then takes the response list as its replies. That
     * list may be null.
     */
    private void removeReply(long commentId, List<Reply> replies){
        if(items == null){
            return;
        }
        for(int i = 0; i < items.size(); i++){
            BaseItem item = items.get(i);
            if(item != null && (item.itemType == 2 ||
                    item.itemType == 3)){
                CommentItem commentItem = (CommentItem) item;
                if(commentItem.commentId == commentId){
                    commentNum--;
                    if(commentNum < 0){
                        commentNum = 0;
                    }
                    commentItem.replyNum--;
                    if(commentItem.replyNum < 0){
                        commentItem.replyNum = 0;
                    }
                    commentItem.update(replies);
                }
            }
        }
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        refreshCommentTitles();
        notifyDetailListener();
    }

    /**
     * The comment to update is taken from the cid of the first reply, or 0 when there is none. The
     * whole list is taken as that comment's replies, so replyNum becomes its size, while
     * commentNum always rises by exactly one.
     */
    private void addReplies(List<Reply> replyItems){
        if(replyItems == null){
            return;
        }
        commentNum++;
        Reply reply = null;
        if(!replyItems.isEmpty()){
            reply = replyItems.get(0);
        }
        long commentId = 0;
        if(reply != null && reply.getCid() != null){
            commentId = reply.getCid();
        }
        int replyNum = replyItems.size();
        if(items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && (item.itemType == 3 ||
                        item.itemType == 2)) {
                    CommentItem commentItem = (CommentItem) item;
                    if (commentItem.commentId == commentId) {
                        commentItem.replyNum = replyNum;
                        commentItem.update(replyItems);
                    }
                }
            }
        }
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        refreshCommentTitles();
        notifyDetailListener();
    }

    /**
     * Every row for the comment is updated, so a comment shown in both blocks stays consistent.
     * zaning is cleared even when updateLike is false, and an unlike never takes likeNum below 0.
     * The adapter is refreshed only when some row matched.
     */
    private void updateCommentLike(long commentId, boolean like, boolean updateLike){
        boolean handled = false;
        if(items != null){
            for(int i = 0; i < items.size(); i++){
                BaseItem item = items.get(i);
                if(item != null && (item.itemType == 2 ||
                        item.itemType == 3)){
                    CommentItem commentItem = (CommentItem) item;
                    if(commentItem.commentId == commentId){
                        commentItem.liked = like;
                        commentItem.zaning = false;
                        if(updateLike) {
                            if (like) {
                                commentItem.likeNum++;
                            } else {
                                commentItem.likeNum--;
                                if(commentItem.likeNum < 0){
                                    commentItem.likeNum = 0;
                                }
                            }
                        }
                        handled = true;
                    }
                }
            }
        }
        if(handled){
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Nothing is counted or inserted before the list exists. The new row goes directly under the
     * first type 5 title. If there is no such title, a title and a row marked isBottom are
     * appended at the end.
     */
    private void addComment(Comment comment){
        if(comment == null){
            return;
        }
        if(items == null){
            return;
        }
        commentNum++;
        try {
            boolean added = false;
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    BaseItem item = items.get(i);
                    if (item != null && (item.itemType == 5)) {
                        CommentItem item2 = new CommentItem(3, comment);
                        items.add(i + 1, item2);
                        added = true;
                        break;
                    }
                }
            }
            if (!added) {
                String title = String.format(getContext().getString(R.string.str_all_comment),
                        commentNum);
                CommentTitleItem cItem = new CommentTitleItem(5, title);
                items.add(cItem);
                CommentItem item2 = new CommentItem(3, comment);
                item2.isBottom = true;
                items.add(item2);
            }
            if(answerItem != null){
                answerItem.needMinHeight = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        refreshCommentTitles();
        notifyDetailListener();
    }

    /**
     * Rewrites every type 5 title from the resource format and the current commentNum. This
     * replaces any server title that updateList set, and type 4 titles are left as they are.
     */
    private void refreshCommentTitles(){
        if(items == null){
            return;
        }
        for(int i = 0; i < items.size(); i++){
            BaseItem item = items.get(i);
            if(item != null && item.itemType == 5){
                String title = String.format(getContext().getString(R.string.str_all_comment),
                        commentNum);
                CommentTitleItem cItem = (CommentTitleItem) item;
                cItem.update(title);
            }
        }
    }

    /**
     * Logs the like action with "1" for a like or "0" for an unlike, then sends it with a delay.
     */
    @Override
    public void onCommentLiked(long cid, boolean toLike, String logTrackInfo) {
        String addition = toLike ? "1" : "0";
        AliAnalytics.logParentingV3(getPageName(), "Like", logTrackInfo, AliAnalytics.getLogExtInfo(
                null, addition, null, null, null, null, null, null));
        postCommentLike(cid, toLike);
    }

    /**
     * After 200 ms, sends the like request and broadcasts the local update. The broadcast reaches
     * every page showing the same aid, including this one, through the local_comment_like_update
     * receiver. If handler is null, nothing is sent.
     */
    private void postCommentLike(final long cid, final boolean like){
        if(handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BTEngine.singleton().getIdeaMgr().requestCommentLike(cid, like, aid);
                    BTEngine.singleton().getIdeaMgr().sendCommentLikeStatusUpdate(aid, cid, like);
                }
            }, 200);
        }
    }

    @Override
    public void onAvatar(long uid) {
        if (uid >= 0) {
            Intent intent = MyCommunityActivity.buildIntent(getContext(), uid,
                    2,
                    false);
            startActivity(intent);
        }
    }

    /**
     * Tapping one's own reply opens the reply menu. Tapping anyone else's reply opens the
     * reply-to-reply screen addressed to that user.
     */
    @Override
    public void onReply(long userId, long replyId, String name, long commentId) {
        final long myUid = BTEngine.singleton().getUserMgr().getUID();
        boolean ownReply = userId == myUid;
        if(ownReply){
            showReplyDialog(commentId, replyId);
        }else{
            Intent intent = AddCommentActivity.buildIntentToReply2Reply(getContext(), aid,
                    commentId, replyId, userId, name);
            startActivity(intent);
        }
    }

    /**
     * Returns the first match in list order. When a comment appears in both blocks, this is its
     * type 2 hot-block row.
     */
    private CommentItem findCommentItem(long commentId){
        if(items != null){
            for(int i = 0; i < items.size(); i++){
                BaseItem item = items.get(i);
                if(item != null && (item.itemType == 2 ||
                        item.itemType == 3)){
                    CommentItem commentItem = (CommentItem) item;
                    if(commentId == commentItem.commentId){
                        return commentItem;
                    }
                }
            }
        }
        return null;
    }

    private ReplyItem findReplyItem(CommentItem item, long replyId){
        if(item == null || item.replyItemList == null){
            return null;
        }
        for(ReplyItem replyItem : item.replyItemList){
            if(replyItem == null){
                continue;
            }
            if(replyItem.replyId == replyId){
                return replyItem;
            }
        }
        return null;
    }

    /**
     * The menu has four entries when the user owns the comment or the answer but not the reply,
     * and three otherwise. Index 1 deletes without a confirmation step. Index 2 reports only in
     * the four-entry case. If the reply is not found, replyUid stays 0 and nothing is copied or
     * reported.
     */
    private void showReplyDialog(final long commentId, final long replyId){
        CommentItem item = findCommentItem(commentId);
        if(item == null){
            return;
        }
        final ReplyItem replyItem = findReplyItem(item, replyId);
        long replyUid = 0;
        if(replyItem != null){
            replyUid = replyItem.uid;
        }
        final long myUid = BTEngine.singleton().getUserMgr().getUID();
        boolean ownComment = item.uid == myUid;
        boolean ownReply = replyUid == myUid;
        boolean ownQuestion = ownerUid == myUid;
        String copy = getResources().getString(R.string.str_community_copy);
        String delete = getResources().getString(R.string.str_community_delete);
        String report = getResources().getString(R.string.str_community_report);
        String cancel = getResources().getString(R.string.str_community_cancel);
        String[] list;
        if((ownComment || ownQuestion) && !ownReply){
            list = new String[]{copy, delete, report, cancel};
        }else{
            list = new String[]{copy, delete, cancel};
        }
        final boolean commentOwner = ownComment;
        final boolean questionOwner = ownQuestion;
        final boolean replyOwner = ownReply;
        BTDialog.showListDialog(getContext(), R.string.str_operation,
                list, true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int index) {
                        switch (index){
                            case 0:
                                if(replyItem != null){
                                    copyText(replyItem.data);
                                }
                                break;
                            case 1:
                                showBTWaittingDialog();
                                BTEngine.singleton().getIdeaMgr().requestDeleteReply(aid, commentId, replyId);
                                break;
                            case 2:
                                if(commentOwner || questionOwner){
                                    if(!replyOwner && replyItem != null){
                                        confirmReport(replyItem.uid, false, replyItem.logTrackInfo);
                                    }
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * Packs the file paths, start index and per-file metadata into the intent with
     * Utils.putIntentExtra and opens the large-image viewer.
     */
    private void openLargeView(final ArrayList<String> files, int loc,
                               ArrayList<String> gsonList,
                               ArrayList<String> radioFiles, ArrayList<Integer> widths,
                               ArrayList<Integer> heights, ArrayList<Integer> fitTypes){
        Intent intent = new Intent(getContext(), BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, files, loc, gsonList, radioFiles, widths, heights, fitTypes);
        startActivity(intent);
    }

    /**
     * Wraps the single tapped file in a one-item list and opens the viewer at index 0.
     */
    @Override
    public void onCommentThumbClick(FileItem fileItem, String logTrackInfo) {
        if(fileItem == null){
            return;
        }
        List<FileItem> list = new ArrayList<>();
        list.add(fileItem);
        AliAnalytics.logParentingV3(getPageName(), "View_Image", logTrackInfo);
        openLargeView(CommunityUtils.getFiles(list), 0, CommunityUtils.getGsonList(list),
                CommunityUtils.getRadioFiles(list), CommunityUtils.getWidths(list),
                CommunityUtils.getHeights(list), CommunityUtils.getFitType(list));
    }

    /**
     * Passes the answer id, the comment id and both owner uids to the comment detail screen.
     */
    private void openCommentDetail(long commentId){
        Intent intent = CommentDetailActivity.newIntent(getContext(), aid, commentId, ownerUid, questionUid);
        startActivity(intent);
    }

    @Override
    public void onReplyMoreClick(long commentId) {
        openCommentDetail(commentId);
    }

    /**
     * Operators get the operator reply menu. The comment's author gets showReplyDialog. Everyone
     * else gets showReplyLongDialog. An unknown comment gives owner uid 0, which is then compared
     * with the signed-in uid.
     */
    @Override
    public void onLongReplyClick(long commentId, long replyId) {
        if(Utils.isOperator()){
            showLongReplyDialog(commentId, replyId);
        }else{
            long myUid = BTEngine.singleton().getUserMgr().getUID();
            if(getCommentOwnerUid(commentId) == myUid){
                showReplyDialog(commentId, replyId);
            }else{
                showReplyLongDialog(commentId, replyId);
            }
        }
    }

    private long getCommentOwnerUid(long commentId){
        CommentItem item = findCommentItem(commentId);
        if(item != null){
            return item.uid;
        }
        return 0;
    }

    /**
     * The copy tip is shown only when ClipboardUtils reports that the text was set.
     */
    private void copyText(String data){
        if(ClipboardUtils.setText(getContext(), data)){
            CommonUI.showTipInfo(getContext(), R.string.str_article_copy);
        }
    }

    /**
     * Here ownComment compares ownerUid, the answer's uid, not the comment's uid. The menu is
     * copy, delete, report, cancel for the answer owner on someone else's reply; copy, delete,
     * cancel for the reply's author; and copy, report, cancel for anyone else.
     */
    private void showReplyLongDialog(final long commentId, final long replyId){
        CommentItem item = findCommentItem(commentId);
        ReplyItem rItem = null;
        long uid = 0;
        if(item != null){
            rItem = findReplyItem(item, replyId);
            if(rItem != null){
                uid = rItem.uid;
            }
        }
        boolean ownReply = false;
        if(uid == BTEngine.singleton().getUserMgr
                ().getUID()){
            ownReply = true;
        }
        boolean ownComment = false;
        if(ownerUid == BTEngine.singleton().getUserMgr
                ().getUID()){
            ownComment = true;
        }
        String copy = getResources().getString(R.string.str_community_copy);
        String delete = getResources().getString(R.string.str_community_delete);
        String report = getResources().getString(R.string.str_community_report);
        String cancel = getResources().getString(R.string.str_community_cancel);
        String[] list;
        if(ownComment && !ownReply){
            list = new String[]{copy, delete, report, cancel};
        }else if(ownReply){
            list = new String[]{copy, delete, cancel};
        }else{
            list = new String[]{copy, report, cancel};
        }
        final ReplyItem replyItem = rItem;
        final boolean isReplyOwner = ownReply;
        final boolean isCommentOwner = ownComment;
        BTDialog.showListDialog(getContext(), R.string.str_operation,
                list, true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int index) {
                        // Index 1 deletes for the reply's author or the answer owner and reports
                        // for anyone else. Index 2 reports only in the four-entry menu.
                        if(index == 0){
                            if(replyItem != null){
                                copyText(replyItem.data);
                            }
                        }else if(index == 1){
                            if(isReplyOwner || isCommentOwner){
                                showBTWaittingDialog();
                                BTEngine.singleton().getIdeaMgr().requestDeleteReply(aid, commentId, replyId);
                            }else if(replyItem != null){
                                confirmReport(replyItem.uid, false, replyItem.logTrackInfo);
                            }
                        }else if(index == 2){
                            if(isCommentOwner && !isReplyOwner){
                                if(replyItem != null) {
                                    confirmReport(replyItem.uid, false, replyItem.logTrackInfo);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * The callers pass a user id (item.uid or replyItem.uid) as commentId. After confirmation,
     * that id goes to complainCommentOrReply with the inverse of isComment, and the result comes
     * back on /audit/complain/add.
     */
    private void confirmReport(final long commentId, final boolean isComment, String logTrackInfo){
        BTDialog.showCommonDialog(getContext(), R.string.str_prompt, isComment ?
                        R.string.str_community_sure_to_report_this_comment : R.string.str_community_sure_to_report_this_reply,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm,
                R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        BTEngine.singleton().getIdeaMgr().complainCommentOrReply(commentId, !isComment);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Operator reply menu, with actions by index: 0 copy; 1 delete, but only the operator's own
     * reply; 2 and 4 send an operator delete with isOpt false and true; 3 blocks the reply's
     * author. The comment and reply are looked up again at click time.
     */
    private void showLongReplyDialog(final long commentId, final long replyId){
        String[] list = getResources().getStringArray(R.array.community_oper_long_reply_list);
        BTDialog.showListDialog(getContext(), R.string.str_operation,
                list, true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int index) {
                        switch (index) {
                            case 0:
                                CommentItem item = findCommentItem(commentId);
                                if (item != null) {
                                    ReplyItem replyItem = findReplyItem(item, replyId);
                                    if (replyItem != null) {
                                        copyText(replyItem.data);
                                    }
                                }
                                break;
                            case 1:
                                CommentItem item2 = findCommentItem(commentId);
                                if (item2 != null) {
                                    ReplyItem replyItem = findReplyItem(item2, replyId);
                                    if (replyItem != null) {
                                        long myUid = BTEngine.singleton().getUserMgr().getUID();
                                        if (replyItem.uid == myUid) {
                                            showBTWaittingDialog();
                                            BTEngine.singleton().getIdeaMgr().requestDeleteReply(aid,
                                                    commentId, replyId);
                                        }else{
                                            CommonUI.showTipInfo(getContext(), R.string.str_opt_not_mine_tip);
                                        }
                                    }
                                }
                                break;
                            case 2:
                                showBTWaittingDialog();
                                BTEngine.singleton().getIdeaMgr().requestOptReplyDelete(aid,
                                        commentId, replyId, false);
                                break;
                            case 3:
                                CommentItem item3 = findCommentItem(commentId);
                                if(item3 != null){
                                    ReplyItem replyItem = findReplyItem(item3, replyId);
                                    if(replyItem != null){
                                        showBTWaittingDialog();
                                        BTEngine.singleton().getIdeaMgr().requestBlackUser(replyItem.uid);
                                    }
                                }
                                break;
                            case 4:
                                showBTWaittingDialog();
                                BTEngine.singleton().getIdeaMgr().requestOptReplyDelete(aid,
                                        commentId, replyId, true);
                                break;
                        }
                    }
                });
    }

    /**
     * onGetDetail sends the page position, the question, the like state and counts, and the parsed
     * answer. showBottombar receives hasData and isDeleted.
     */
    public interface OnDetailGetListener{
        public void onGetDetail(int position, Question question, boolean liked, int likeNum,
                                int commentNum, Answer answer);
        public void showBottombar(boolean showing, boolean isDeleted);
    }
}
