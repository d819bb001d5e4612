/*
 * Base list screen for interaction messages. It asks the message manager for pages of UserMsg
 * records and turns each record's JSON payload into a typed row, picking the payload class from
 * the record's numeric msgType. The rows are shown through the inner MsgAdapter, with divider,
 * "more", "last viewed" and "new message" rows placed among them. Replies come in on the
 * '/msg/interaction/msg/get' receiver. A reply whose request id matches mMoreRequestId is appended
 * by onMoreList, and any other reply replaces the list through updateList. mItems is shared by the
 * builders, the adapter and the scroll/click loggers; mLastId is the paging cursor and mLastViewId
 * is saved to Config on destroy. Clicks on rows or on parts of a row open post, comment, answer,
 * profile or gallery screens, and follow toggles go through the community manager, whose reply is
 * handled by a second receiver.
 */
package com.dw.btime.usermsg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.community.CommunityCommentDetailActivity;
import com.dw.btime.community.CommunityTopicDetailActivity;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.community.my.MyCommunityActivity;
import com.dw.btime.community.view.CommunityCommentLikeItem;
import com.dw.btime.community.view.CommunityDoubleReplyItem;
import com.dw.btime.community.view.CommunityFollowItem;
import com.dw.btime.community.view.CommunityMsgFollowView;
import com.dw.btime.community.view.CommunityMsgPostCommentItemView;
import com.dw.btime.community.view.CommunityMsgPostInfoView;
import com.dw.btime.community.view.CommunityMsgPostReplyItemView;
import com.dw.btime.community.view.CommunityMsgUserInfoView;
import com.dw.btime.community.view.CommunityPostCommItem;
import com.dw.btime.community.view.CommunityPostCommentReplyItem;
import com.dw.btime.community.view.CommunityPostLikeItem;
import com.dw.btime.community.view.CommunityUserItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.community.api.UserRelationRes;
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
import com.bravero.webser.msg.api.UserMsgListRes;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.goodidea.IdeaContainerActivity;
import com.dw.btime.goodidea.comment.AddCommentActivity;
import com.dw.btime.goodidea.comment.CommentDetailActivity;
import com.dw.btime.goodidea.msg.MsgIdeaAnswerItem;
import com.dw.btime.goodidea.msg.MsgIdeaCommentItem;
import com.dw.btime.goodidea.msg.MsgIdeaLikeAnswerItem;
import com.dw.btime.goodidea.msg.MsgIdeaLikeCommentItem;
import com.dw.btime.goodidea.msg.MsgIdeaReply2CommentItem;
import com.dw.btime.goodidea.msg.MsgIdeaReply2ReplyItem;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.treasury.TreasuryCommentDetailActivity;
import com.dw.btime.treasury.TreasuryCommentListActivity;
import com.dw.btime.treasury.view.LibArtItem;
import com.dw.btime.treasury.view.LibUserItem;
import com.dw.btime.treasury.view.TreasuryMsgCommentItem;
import com.dw.btime.treasury.view.TreasuryMsgLikeItem;
import com.dw.btime.treasury.view.TreasuryMsgReplyItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that handles every callback the bound row views raise: follow, avatar, thumbnail, post
 * and article detail, idea reply and share tag. isContent and mInterMsgGroupType decide which list
 * is requested, which reply flag is accepted and which Config key receives the last viewed id.
 */
public class InterActionMsgBaseActivity extends BTUrlBaseActivity implements
        CommunityMsgFollowView.OnCommunityMsgFollowListener,
        CommunityMsgPostInfoView.OnArtDetailClickListener,
        CommunityMsgPostInfoView.OnPostDetailClickListener,
        CommunityMsgUserInfoView.OnCommunityMsgAvatarClickListener,
        CommunityMsgUserInfoView.OnCommunityMsgThumbClickListener, CommunityMsgUserInfoView.OnIdeaMsgReplyClickListener,
        CommunityMsgUserInfoView.OnShareTagClickListener {
    /**
     * Mid of the last message in the most recent page, refreshed by updateList and onMoreList.
     * requestMoreInteractions passes it as the cursor, so the next page follows on from where the
     * shown rows end.
     */
    protected long mLastId;
    /**
     * Mid of the message at index 0 of the last page handled by updateList (load-more pages don't
     * touch it). onDestroy stores it in Config under the key that matches mInterMsgGroupType.
     */
    protected long mLastViewId;
    /**
     * Boundary mid used by both list builders. A message with a larger mid counts as new. Boundary
     * rows are inserted before the first older message that follows a new one. While this is 0 or
     * less, neither builder adds a new-message title or any boundary rows.
     */
    protected long mOldLastViewId;
    /**
     * Set in onPause and cleared in onResume. The follow-reply handler shows its success or error
     * toast only while this is false.
     */
    protected boolean mPause;
    /**
     * Read from the "type" intent extra (0 when the extra is absent); no other code in this class
     * reads it.
     */
    protected int mGroupType;
    /**
     * Pixel height given to the TYPE_EMPTY row's layout params when getView first creates that
     * row.
     */
    protected int mEmptyHeight;
    /**
     * Read from the "id" intent extra, with 0 when the extra is absent.
     */
    protected long mGid;


    /**
     * Item-type codes stored in BaseItem.itemType. getItemViewType returns them unchanged, so they
     * must stay between 0 and 21, because getViewTypeCount reports 22. A new type needs both a new
     * value and a larger count.
     */
    protected static final int TYPE_MORE = 0;
    protected static final int TYPE_FOLLOW =1;
    protected static final int TYPE_P_COMMENT = 2;
    protected static final int TYPE_PC_REPLY = 3;
    protected static final int TYPE_PCR_REPLY = 4;
    protected static final int TYPE_LIKE_POST = 5;
    protected static final int TYPE_LIKE_COMMENT = 6;
    protected static final int TYPE_DIV = 7;
    protected static final int TYPE_LAST_VIEW = 8;
    protected static final int TYPE_ALL_LIKE_FOLLOW = 9;
    protected static final int TYPE_NEW_MSG = 10;
    protected static final int TYPE_ALL_LIKE = 11;
    protected static final int TYPE_LIB_COMMENT_LIKE = 12;
    protected static final int TYPE_LIB_REPLY2COMMENT = 13;
    protected static final int TYPE_LIB_REPLY2REPLY = 14;

    protected static final int TYPE_IDEA_ANSWER = 15;
    protected static final int TYPE_IDEA_LIKE_ANSWER = 16;
    protected static final int TYPE_IDEA_LIKE_COMMENT = 17;
    protected static final int TYPE_IDEA_COMMENT = 18;
    protected static final int TYPE_IDEA_REPLY_2_COMMENT = 19;
    protected static final int TYPE_IDEA_REPLY_2_REPLY = 20;
    protected static final int TYPE_EMPTY = 21;
    /**
     * Created lazily the first time updateList or onMoreList runs, and set back to null in
     * onDestroy. Code that notifies it must check for null first.
     */
    protected MsgAdapter mAdapter;
    /**
     * One shared "more" row instance. Each builder appends it when another page is expected.
     * onMoreList removes the last TYPE_MORE row before appending a page, so at most one stays at
     * the end.
     */
    protected BaseItem mMoreItem = new BaseItem(TYPE_MORE);
    /**
     * Id of the pending load-more request, or 0 before any load-more. The list receiver compares
     * each reply's requestId with it: a match means append, anything else means replace.
     */
    protected long mMoreRequestId = 0;
    /**
     * Values 0, 1 and 2 select the like, follow and content Config keys in onDestroy. Values 0 and
     * 1 also pick the new-message title text and the kind of boundary rows. The initial -1 matches
     * none of these branches.
     */
    protected int mInterMsgGroupType = -1; //按类型请求消息
    /**
     * Unread count formatted into the new-message title. A value of 0 or less yields no title and
     * so no title row.
     */
    protected int mUnReadCount = 0;
    /**
     * Refresh flag kept for subclasses; no code in this class reads or writes it after
     * initialisation.
     */
    protected boolean mIsRefresh = false;
    /**
     * While true, the next updateVisibleItems call reports every visible row instead of only the
     * newly revealed one. onResume sets it again, so rows on screen after returning to the screen
     * are logged again as views.
     */
    private boolean mFirstScroll = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class runs first. The intent extras are read afterwards and only fill this
        // screen's own fields.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Both extras fall back to 0. A null intent leaves mGid and mGroupType at their
            // default of 0.
            mGid = intent.getLongExtra("id", 0);
            mGroupType = intent.getIntExtra("type", 0);
        }

        // mDestroy is inherited. It is cleared here and set again in onDestroy, so it is true only
        // after teardown.
        mDestroy = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves mLastViewId only for group types 0, 1 and 2. Any other value, such as the initial
        // -1, writes nothing, and the last viewed position is not kept.
        Config config = BTEngine.singleton().getConfig();
        if (mInterMsgGroupType == 1) {
            config.setMsgFollowLastViewId(mLastViewId);
        } else if (mInterMsgGroupType == 0) {
            config.setMsgLikeLastViewId(mLastViewId);
        } else if (mInterMsgGroupType == 2) {
            config.setMsgContentLastViewId(mLastViewId);
        }

        // The adapter is detached from the list before mItems is cleared, so the list stops asking
        // for rows before the rows are gone.
        mDestroy = true;
        if (mListView != null) {
            mListView.setAdapter(null);
            mAdapter = null;
        }

        // After this mItems is null. getCount then returns 0 and getItem returns null, so a late
        // adapter call sees an empty list rather than failing.
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
        // Image loading restarts only when the inherited mIsScroll flag shows the list is not in
        // the middle of a scroll.
        if (!mIsScroll) {
            startFileLoad();
        }
        if (mListView != null) {
            // Setting mFirstScroll before the call below makes it log every row now on screen, the
            // same as on first display.
            mFirstScroll = true;
            updateVisibleItems(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here on, follow replies update rows but show no toast.
        mPause = true;
    }

    /**
     * Maps the clicked row's item type to a destination and takes the needed id from the row.
     * Divider, more, title and bar rows reach no branch and do nothing. A click is logged only
     * when nid ends up above 0. The idea like-answer and like-comment branches never set nid, so
     * they open their screen without a click log.
     */
    protected void onListItemClick(int position) {
        // Rejects a missing adapter and out-of-range positions. The caller must pass an adapter
        // position, with header views already subtracted.
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        String logInfo = null;
        BaseItem baseItem = (BaseItem) mAdapter.getItem(position);
        if (baseItem == null) {
            return;
        }
        long nid = 0;
        if (baseItem.itemType == TYPE_P_COMMENT) {
            CommunityPostCommItem item = (CommunityPostCommItem)baseItem;
            nid = item.nid;
            logInfo = item.logTrackInfo;
            // Community comment, like-post and like-comment rows all open the post itself. A
            // missing postItem opens the post screen with id 0.
            toPostDetail(item.postItem != null ?
                    item.postItem.pid : 0);
        } else if (baseItem.itemType == TYPE_LIKE_POST) {
            CommunityPostLikeItem item = (CommunityPostLikeItem)baseItem;
            nid = item.nid;
            logInfo = item.logTrackInfo;
            toPostDetail(item.postItem != null ? item.postItem.pid : 0);
        } else if (baseItem.itemType == TYPE_LIKE_COMMENT) {
            CommunityCommentLikeItem item = (CommunityCommentLikeItem)baseItem;
            nid = item.nid;
            logInfo = item.logTrackInfo;
            toPostDetail(item.postItem != null ? item.postItem.pid : 0);
        } else if (baseItem.itemType == TYPE_PC_REPLY) {
            CommunityPostCommentReplyItem item = (CommunityPostCommentReplyItem)baseItem;
            nid = item.nid;
            logInfo = item.logTrackInfo;
            // Both reply kinds open the community comment detail for the parent comment id, or 0
            // when replyItem is null.
            toCommentDetail(item.replyItem != null ? item.replyItem.commentId : 0);
        } else if (baseItem.itemType == TYPE_PCR_REPLY) {
            CommunityDoubleReplyItem item = (CommunityDoubleReplyItem)baseItem;
            nid = item.nid;
            logInfo = item.logTrackInfo;
            toCommentDetail(item.replyItem != null ? item.replyItem.commentId : 0);
        } else if (baseItem.itemType == TYPE_FOLLOW) {
            CommunityFollowItem item = (CommunityFollowItem)baseItem;
            nid = item.nid;
            logInfo = item.logTrackInfo;
            if (item.userItem != null) {
                toOwn(item.userItem.uid);
            }
        } else if (baseItem.itemType == TYPE_LIB_REPLY2COMMENT) {
            TreasuryMsgCommentItem item = (TreasuryMsgCommentItem)baseItem;
            nid = item.nid;
            logInfo = item.logTrackInfo;
            // Library rows take libType and itemId from their article. Both stay 0 when artItem is
            // null, and the detail screen then gets zeros.
            int type = 0;
            int id = 0;
            if (item.artItem != null) {
                type = item.artItem.libType;
                id = item.artItem.itemId;
            }
            toCommentDetail(item.commentItem != null ? item.commentItem.commentId : 0, type, id);
        } else if (baseItem.itemType == TYPE_LIB_COMMENT_LIKE) {
            TreasuryMsgLikeItem item = (TreasuryMsgLikeItem)baseItem;
            nid = item.nid;
            logInfo = item.logTrackInfo;
            int type = 0;
            int id = 0;
            if (item.libArtItem != null) {
                type = item.libArtItem.libType;
                id = item.libArtItem.itemId;
            }
            // A library comment-like opens the article's whole comment list through toCommentList,
            // not a single comment.
            toCommentList(type, id);
        } else if (baseItem.itemType == TYPE_LIB_REPLY2REPLY) {
            TreasuryMsgReplyItem item = (TreasuryMsgReplyItem)baseItem;
            nid = item.nid;
            logInfo = item.logTrackInfo;
            int type = 0;
            int id = 0;
            if (item.artItem != null) {
                type = item.artItem.libType;
                id = item.artItem.itemId;
            }
            toCommentDetail(item.replyItem != null ? item.replyItem.commentId : 0, type, id);
        } else if (baseItem.itemType == TYPE_IDEA_ANSWER) {//aid
            MsgIdeaAnswerItem item = (MsgIdeaAnswerItem) baseItem;
            // For idea rows the logged id is the answer, comment or reply id instead of a message
            // nid, so any positive id triggers the click log.
            logInfo = item.logTrackInfo;
            nid = item.aid;
            // The true and -1 arguments are the same ones onAnswerDetailClick passes.
            startActivity(IdeaContainerActivity.buildIntentToAnswerDetail(this, item.qid, item.aid, true, -1));
        } else if (baseItem.itemType == TYPE_IDEA_LIKE_ANSWER) {
            MsgIdeaLikeAnswerItem item = (MsgIdeaLikeAnswerItem) baseItem;
            startActivity(IdeaContainerActivity.buildIntentToAnswerDetail(this, item.qid, item.aid, true, -1));
        } else if (baseItem.itemType == TYPE_IDEA_COMMENT) {//cid
            MsgIdeaCommentItem item = (MsgIdeaCommentItem) baseItem;
            logInfo = item.logTrackInfo;
            nid = item.cid;
            // The comment detail needs the answer id, the comment id and both owner uids (answer
            // author and question author) from the row.
            startActivity(CommentDetailActivity.newIntent(this,item.aid,
                    item.cid, item.answerUid, item.quid));
        } else if (baseItem.itemType == TYPE_IDEA_LIKE_COMMENT) {
            MsgIdeaLikeCommentItem item = (MsgIdeaLikeCommentItem) baseItem;
            startActivity(CommentDetailActivity.newIntent(this,item.aid,
                    item.cid, item.answerUid, item.quid));
        } else if (baseItem.itemType == TYPE_IDEA_REPLY_2_COMMENT) {//rid
            MsgIdeaReply2CommentItem item = (MsgIdeaReply2CommentItem) baseItem;
            logInfo = item.logTrackInfo;
            nid = item.rid;
            // Replies open the detail of the comment they belong to (commentId), not the reply
            // itself. The reply id is used only for logging.
            startActivity(CommentDetailActivity.newIntent(this,item.aid,
                    item.commentId, item.answerUid, item.quid));
        } else if (baseItem.itemType == TYPE_IDEA_REPLY_2_REPLY) {
            MsgIdeaReply2ReplyItem item = (MsgIdeaReply2ReplyItem) baseItem;
            logInfo = item.logTrackInfo;
            nid = item.rid;
            startActivity(CommentDetailActivity.newIntent(this,item.aid,
                    item.commentId, item.answerUid, item.quid));
        }
        // The action name "Click" with the row's tracking info goes to logUserMsg.
        if (nid > 0) {            
            logUserMsg("Click", logInfo);
        }
    }

    protected void toCommentDetail(long commentId) {
        // Community comment detail keyed by "community_comment_id"; used for both reply row types.
        Intent intent = new Intent(this, CommunityCommentDetailActivity.class);
        intent.putExtra("community_comment_id", commentId);
        startActivity(intent);
    }

    protected void toCommentDetail(long commentId, int type, int id) {
        // Library overload. TreasuryCommentDetailActivity builds the intent from the comment id
        // plus the article's libType and itemId.
        Intent intent = TreasuryCommentDetailActivity.newIntent(this, commentId, type, id);
        startActivity(intent);
    }
    
    private void requestMoreInteractions() {
        // Nothing is requested unless the inherited mState is 0. The list reply handler calls
        // setState(0, ...) on every reply, so another load-more can start only after the earlier
        // reply arrives.
        if (mState == 0) {
            setState(3, false, false, true);
            // The returned id is kept so the reply handler treats only this request's reply as a
            // page to append. The last loaded mid is the cursor, and the false argument is passed
            // as is.
            mMoreRequestId = BTEngine.singleton().getMsgMgr().requestInteractionList(mLastId, mInterMsgGroupType, false, isContent());
        }
    }

    protected void toCommentList(int type, int id) {
        Intent intent = new Intent(this, TreasuryCommentListActivity.class);
        // Type 1008 is sent as content type 0, and any other type is passed through. For example,
        // (1008, 55) opens the list with type 0 and item 55, while (3, 55) opens it with type 3
        // and item 55.
        if (type == 1008) {
            intent.putExtra("treasury_content_type", 0);
        } else {
            intent.putExtra("treasury_content_type", type);
        }
        intent.putExtra("treasury_item_id", id);
        startActivity(intent);
    }

    @Override
    public void onComment(long aid) {
        // Idea callbacks from row views open AddCommentActivity in one of three modes: a new
        // comment on answer aid, a reply to a comment, or a reply to a reply.
        startActivity(AddCommentActivity.buildIntentToComment(this, aid));
    }

    @Override
    public void onReply2Comment(long aid, long commentId, long commentUid, String nickName) {
        startActivity(AddCommentActivity.buildIntentToReply2Comment(this, aid, commentId, nickName, commentUid));
    }

    @Override
    public void onReply2Reply(long aid, long commentId, long replyId, String nickName, long replyUid) {
        // The builder takes replyUid before nickName here. onReply2Comment passes nickName before
        // commentUid, so each call follows its own builder's parameter order.
        startActivity(AddCommentActivity.buildIntentToReply2Reply(this, aid, commentId, replyId, replyUid, nickName));
    }

    @Override
    public void onShareTagClick(String qbb6Url, String logTrackInfo) {
        // The inherited qbb6 handler opens the link first; then Click_Link is logged with the
        // row's tracking info.
        onQbb6Click(qbb6Url);
        logUserMsg("Click_Link", logTrackInfo);
    }

    private void toLikeFollowList(int type, int count) {
        // type 0 comes from the like bar and 1 from the follow bar. count is the unread number
        // that bar showed when it was last bound.
        Intent intent = new Intent(this, InterActionMsgLikeFollowActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("count", count);
        startActivity(intent);
    }

    protected void toPhotoGallery(ArrayList<String> fileKeyList,
                                int position, ArrayList<String> fileDataList,
                                ArrayList<String> fileGroupList,
                                ArrayList<Integer> fileWidthList,
                                ArrayList<Integer> fileHeightList,
                                ArrayList<Integer> fitTypeList) {

        // The six lists are parallel, one entry per image, and position picks the image shown
        // first. Utils.putIntentExtra packs them all into the intent.
        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, fileKeyList,
                position, fileDataList,
                fileGroupList, fileWidthList,
                fileHeightList, fitTypeList);
        startActivity(intent);
    }

    @Override
    public void onMsgAvatarClick(long uid) {
        toOwn(uid);
    }

    protected void toOwn(long uid) {
        startActivity(MyCommunityActivity.buildIntent(this, uid));
    }

    @Override
    public void onMsgThumbClick(FileItem fileItem) {
        // A null file item is ignored, so tapping an empty thumbnail does nothing.
        if (fileItem == null) {
            return;
        }
        // The single tapped file is wrapped in a one-item list so the list-based CommunityUtils
        // helpers can build each gallery extra. Position 0 is therefore always that file.
        List<FileItem> fileItemList = new ArrayList<FileItem>();
        fileItemList.add(fileItem);
        ArrayList<String> fileKeyList = CommunityUtils.getFiles(fileItemList);
        ArrayList<String> fileDataList = CommunityUtils.getGsonList(fileItemList);
        ArrayList<String> fileGroupList = CommunityUtils.getRadioFiles(fileItemList);
        ArrayList<Integer> fileWidthList = CommunityUtils.getWidths(fileItemList);
        ArrayList<Integer> fileHeightList = CommunityUtils.getHeights(fileItemList);
        ArrayList<Integer> fitTypeList = CommunityUtils.getFitType(fileItemList);
        toPhotoGallery(fileKeyList,
                0, fileDataList,
                fileGroupList, fileWidthList,
                fileHeightList, fitTypeList);
    }

    @Override
    public void onPostDetailClick(long postId) {
        toPostDetail(postId);
    }

    @Override
    public void onAnswerDetailClick(long qid, long aid) {
        // Both ids must be positive; otherwise no screen is opened.
        if (qid > 0 && aid > 0) {
            startActivity(IdeaContainerActivity.buildIntentToAnswerDetail(this, qid, aid, true ,-1));
        }
    }

    protected void toPostDetail(long postId) {
        // Post detail keyed by "community_post_id". Callers pass 0 when the row has no post, and
        // the screen is still opened.
        Intent intent = new Intent(this, CommunityTopicDetailActivity.class);
        intent.putExtra("community_post_id", postId);
        startActivity(intent);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // The inherited receivers are registered first, then this screen's list and follow reply
        // handlers.
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/msg/interaction/msg/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // State returns to 0 on every reply, including ones dropped by the checks below,
                // so a stray reply still ends the waiting state of a load-more.
                setState(0, false, false, true);
                Bundle bd = msg.getData();
                // The reply's "status" flag splits content replies from the others. A content
                // screen accepts only status true, and the default screen only status false.
                // Because the two reads use opposite defaults, a reply without the flag is dropped
                // by both kinds of screen.
                if (isContent()) {
                    if (!bd.getBoolean("status", false)) {
                        return;
                    }
                } else {
                    if (bd.getBoolean("status", true)) {
                        return;
                    }
                }
                // A reply is an append only when the id returned by requestMoreInteractions is set
                // and equals this reply's int requestId. Every other reply, including refreshes,
                // rebuilds the list.
                int requestId = bd.getInt("requestId", 0);
                boolean isMore = false;
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    isMore = true;
                }

                if (BaseActivity.isMessageOK(msg)) {
                    if (!isContent()) {
                        // On success a non-content screen broadcasts a clean action for its group
                        // type, before the payload is even checked.
                        BTEngine.singleton().getBroadcastMgr().sendCleanInterMsgAction(mInterMsgGroupType);
                    }
                    UserMsgListRes res = (UserMsgListRes) msg.obj;
                    if (res != null) {
                        List<UserMsg> msgList = res.getMsgList();
                        boolean more = false;
                        // Only a load-more page with at least 20 messages keeps the more row. For
                        // example, 20 messages keep it and 19 drop it. A refresh decides this
                        // itself in updateList with the same threshold.
                        if (isMore && msgList != null && msgList.size() >= 20) {
                            more = true;
                        }
                        if (isMore) {
                            onMoreList(msgList, more);
                        } else {
                            updateList(msgList);
                        }
                    }
                } else {
                    // On failure an empty list shows the empty view with its second flag set to
                    // true. A failed load-more over existing rows only removes the more row
                    // through onMoreList(null, false). A failed refresh with rows already shown
                    // leaves them as they are.
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    } else if (isMore) {
                        onMoreList(null, false);
                    }
                }
            }
        });

        registerMessageReceiver("/community/user/follow", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Closes the waiting dialog that onFollow or the unfollow dialog opened before
                // sending the request.
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    UserRelationRes userRelationRes = (UserRelationRes) msg.obj;
                    // relation defaults to 0 when the response or its relation is missing. That
                    // value then goes to every matching row and shows the unfollow tip.
                    int relation = 0;
                    if (userRelationRes != null && userRelationRes.getRelation() != null) {
                        relation = userRelationRes.getRelation();
                    }
                    Bundle bundle = msg.getData();
                    long uid = 0;
                    long postId = 0;
                    if (bundle != null) {
                        uid =  bundle.getLong("uid", 0);
                        postId =  bundle.getLong("community_post_id", 0);
                    }
                    // postId is passed along, but updateFollowRelation matches rows only by uid.
                    updateFollowRelation(postId, uid, relation);

                    if (!mPause) {
                        // Relations 1 and 2 show the followed tip; any other value, 0 included,
                        // shows the unfollowed tip.
                        if (relation == 1
                                || relation == 2) {
                            CommonUI.showTipInfo(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                                    R.string.str_community_follow_success);
                        } else {
                            CommonUI.showTipInfo(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                                    R.string.str_community_unfollow_success);
                        }
                    }
                } else {
                    if (!mPause) {
                        // A network error is shown from its numeric code in arg1. Any other
                        // failure shows the server's error text from getErrorInfo.
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(com.dw.btime.usermsg.InterActionMsgBaseActivity.this, msg.arg1);
                        }else {
                            CommonUI.showError(com.dw.btime.usermsg.InterActionMsgBaseActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });

    }

    private void updateFollowRelation(long postId, long uid, int relation) {
        // Every follow row for the uid is updated, not only the first, so repeated follow messages
        // from one user all show the same relation. The adapter is notified once, and only if at
        // least one row changed.
        boolean modified = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == TYPE_FOLLOW) {
                    CommunityFollowItem followItem = (CommunityFollowItem) baseItem;
                    if (followItem.userItem != null && followItem.userItem.uid == uid) {
                        followItem.userItem.relation = relation;
                        modified = true;
                    }
                }
            }
        }
        if (modified) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private String getNewMsgTitle() {
        // Returns "" for content screens, when mUnReadCount is 0 or less, or for group types other
        // than 0 and 1. Otherwise the count goes into the like or follow string; for example,
        // group 0 with 5 unread gives the like text with 5.
        String alertTitle = "";
        if (!isContent()) {
            if (mUnReadCount > 0) {
                if (mInterMsgGroupType == 0) {
                    alertTitle = getResources().getString(R.string.str_community_msg_new_like, mUnReadCount);
                } else if (mInterMsgGroupType == 1) {
                    alertTitle = getResources().getString(R.string.str_community_msg_new_follow, mUnReadCount);
                }
            }
        }
        return alertTitle;
    }

    /**
     * Rebuilds the whole list from a first page. Each message's JSON is parsed into the class
     * chosen by its msgType. An old row with the same item type and nid is updated and reused;
     * otherwise a new row is built. Every row except a follow row is followed by a divider. Empty
     * or unparsable payloads and unknown types add nothing, and realType counts only rows actually
     * added.
     */
    protected void updateList(List<UserMsg> msgList) {
        // New rows gather in this local list. mItems is replaced by it only after the loop, while
        // the old mItems serves meanwhile as the pool of rows to reuse.
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (msgList != null) {
            if (!msgList.isEmpty()) {
                // The last message's mid becomes the paging cursor and the first message's mid the
                // last viewed id. A null mid at either end keeps the earlier value.
                UserMsg lastItem = msgList.get(msgList.size() - 1);
                if (lastItem != null && lastItem.getMid() != null) {
                    mLastId = lastItem.getMid();
                }
                UserMsg item = msgList.get(0);
                if (item != null && item.getMid() != null) {
                    mLastViewId = item.getMid();
                }
                String alertTvValue = getNewMsgTitle();
                // A title row heads the list only when a boundary exists, the title is not empty,
                // and the first mid is above the boundary. For example, boundary 100, first mid
                // 130 and 4 unread in group 0 put the like title at index 0.
                if (mOldLastViewId > 0 && !TextUtils.isEmpty(alertTvValue) && mLastViewId > mOldLastViewId) {
                    TitleItem titleItem = new TitleItem(TYPE_NEW_MSG, alertTvValue);
                    items.add(titleItem);
                }
            }
            // Decided from the raw message count, before any message is skipped. 20 or more
            // messages add the more row even when some of them produced no row.
            boolean more = msgList.size() >= 20;
            Gson gson = GsonUtil.createGson();
            boolean isNewMsg = false;
            // nid and type persist across loop passes. A message with a null mid or msgType takes
            // the previous message's value rather than 0 or -1.
            long nid = 0;
            int type = -1;
            int realType = 0;
            MsgCommunityCommentPost msgCommunityCommentPost = null;
            MsgCommunityLikePost msgCommunityLikePost = null;
            MsgCommunityLikeComment msgCommunityLikeComment = null;
            MsgCommunityReply2Comment msgCommunityReply2Comment = null;
            MsgCommunityReply2Reply msgCommunityReply2Reply = null;
            MsgCommunityFollow msgCommunityFollow = null;
            MsgLibLikeComment msgLibLikeComment = null;
            MsgLibReply2Comment msgLibReply2Comment = null;
            MsgLibReply2Reply msgLibReply2Reply = null;
            MsgIdeaAnswer msgIdeaAnswer = null;
            MsgIdeaComment msgIdeaComment = null;
            MsgIdeaLikeAnswer msgIdeaLikeAnswer = null;
            MsgIdeaLikeComment msgIdeaLikeComment = null;
            MsgIdeaReply2Comment msgIdeaReply2Comment = null;
            MsgIdeaReply2Reply msgIdeaReply2Reply = null;
            for (int i = 0; i < msgList.size(); i++) {
                // Null messages and messages with empty data are skipped before nid and isNewMsg
                // are touched, so they do not affect where the boundary goes.
                UserMsg userMsg = msgList.get(i);
                if (userMsg == null) {
                    continue;
                }
                String data = userMsg.getData();
                if (TextUtils.isEmpty(data)) {
                    continue;
                }
                if (userMsg.getMsgType() != null) {
                    type = userMsg.getMsgType();
                }
                if (userMsg.getMid() != null) {
                    nid = userMsg.getMid();
                }
                // Boundary rows go before the first message at or below mOldLastViewId when the
                // message before it was new and at least one row exists. Group 0 gets a last-view
                // row and a divider, group 1 only a divider, and other groups nothing. For
                // example, with boundary 100 and mids 130, 120, 95, the boundary rows sit between
                // 120 and 95.
                if (mOldLastViewId > 0 &&  realType > 0 && isNewMsg && ( nid <= mOldLastViewId)) {
                    if (mInterMsgGroupType == 0) {
                        items.add(new BaseItem(TYPE_LAST_VIEW));
                        items.add(new BaseItem(TYPE_DIV));
                    } else if (mInterMsgGroupType == 1) {
                        items.add(new BaseItem(TYPE_DIV));
                    }
                }
                // isNewMsg is updated only after the boundary check, so that check always sees the
                // previous message's state.
                if (nid > mOldLastViewId) {
                    isNewMsg = true;
                } else {
                    isNewMsg = false;
                }
                if (type == 4204) {
                    try {
                        // Gson errors are caught and printed. The payload is then null, the
                        // message adds no row and realType does not grow.
                        msgCommunityCommentPost = gson.fromJson(data, MsgCommunityCommentPost.class);
                    } catch (Exception e) {
                        msgCommunityCommentPost = null;
                        e.printStackTrace();
                    }
                    if (msgCommunityCommentPost != null) {
                        CommunityPostCommItem communityPostCommItem = null;
                        // Looks for an old comment row with the same nid. The first match is
                        // updated in place with the new payload and taken out of the old list.
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem baseItem = mItems.get(j);
                                if (baseItem != null && baseItem.itemType == TYPE_P_COMMENT) {
                                    CommunityPostCommItem p_comment_item = (CommunityPostCommItem)baseItem;
                                    if (p_comment_item.nid == nid) {
                                        p_comment_item.update(msgCommunityCommentPost, this);
                                        communityPostCommItem = p_comment_item;
                                        // Taking the matched row out of the old list stops a later
                                        // message with the same nid from reusing the same object,
                                        // which would then appear twice.
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (communityPostCommItem == null) {
                            communityPostCommItem = new CommunityPostCommItem(TYPE_P_COMMENT, msgCommunityCommentPost, nid, this);
                        }
                        // first is true only for a row built from the message at index 0 of this
                        // page. A reused row gets the flag reset here.
                        communityPostCommItem.first = i == 0 ? true : false;
                        items.add(communityPostCommItem);
                        items.add(new BaseItem(TYPE_DIV));
                        realType++;
                    }
                } else if (type == 4202) {
                    //点赞帖子
                    try {
                        // Type 4202 is parsed as a post-like payload and handled the same way:
                        // reuse by nid, else build, then add a divider.
                        msgCommunityLikePost = gson.fromJson(data, MsgCommunityLikePost.class);
                    } catch (Exception e) {
                        msgCommunityLikePost = null;
                        e.printStackTrace();
                    }
                    if (msgCommunityLikePost != null) {
                        CommunityPostLikeItem communityPostLikeItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem baseItem = mItems.get(j);
                                if (baseItem != null && baseItem.itemType == TYPE_LIKE_POST) {
                                    CommunityPostLikeItem pl_item = (CommunityPostLikeItem)baseItem;
                                    if (pl_item.nid == nid) {
                                        pl_item.update(msgCommunityLikePost, this);
                                        communityPostLikeItem = pl_item;
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (communityPostLikeItem == null) {
                            communityPostLikeItem = new CommunityPostLikeItem(TYPE_LIKE_POST, msgCommunityLikePost, nid, this);
                        }
                        communityPostLikeItem.first = i == 0 ? true : false;
                        items.add(communityPostLikeItem);
                        items.add(new BaseItem(TYPE_DIV));
                        realType++;
                    }
                } else if (type == 4203) {
                    try {
                        // Type 4203 is parsed as a comment-like payload. This branch does not set
                        // first, so a reused row keeps its earlier value.
                        msgCommunityLikeComment = gson.fromJson(data, MsgCommunityLikeComment.class);
                    } catch (Exception e) {
                        msgCommunityLikeComment = null;
                        e.printStackTrace();
                    }
                    if (msgCommunityLikeComment != null) {
                        CommunityCommentLikeItem communityCommentLikeItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem baseItem = mItems.get(j);
                                if (baseItem != null && baseItem.itemType == TYPE_LIKE_COMMENT) {
                                    CommunityCommentLikeItem cl_item = (CommunityCommentLikeItem)baseItem;
                                    if (cl_item.nid == nid) {
                                        cl_item.update(msgCommunityLikeComment, this);
                                        communityCommentLikeItem = cl_item;
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (communityCommentLikeItem == null) {
                            communityCommentLikeItem = new CommunityCommentLikeItem(TYPE_LIKE_COMMENT, msgCommunityLikeComment, nid, this);
                        }
                        items.add(communityCommentLikeItem);
                        items.add(new BaseItem(TYPE_DIV));
                        realType++;
                    }
                } else if (type == 4205) {
                    //回复评论
                    try {
                        // Type 4205 is parsed as a reply to a comment, with the same
                        // reuse-or-build steps and a trailing divider.
                        msgCommunityReply2Comment = gson.fromJson(data, MsgCommunityReply2Comment.class);
                    } catch (Exception e) {
                        msgCommunityReply2Comment = null;
                        e.printStackTrace();
                    }
                    if (msgCommunityReply2Comment != null) {
                        CommunityPostCommentReplyItem communityPostCommentReplyItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem baseItem = mItems.get(j);
                                if (baseItem != null && baseItem.itemType == TYPE_PC_REPLY) {
                                    CommunityPostCommentReplyItem pc_item = (CommunityPostCommentReplyItem)baseItem;
                                    if (pc_item.nid == nid) {
                                        pc_item.update(msgCommunityReply2Comment, this);
                                        communityPostCommentReplyItem = pc_item;
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (communityPostCommentReplyItem == null) {
                            communityPostCommentReplyItem = new CommunityPostCommentReplyItem(TYPE_PC_REPLY, msgCommunityReply2Comment, nid, this);
                        }
                        items.add(communityPostCommentReplyItem);
                        items.add(new BaseItem(TYPE_DIV));
                        realType++;
                    }
                } else if (type == 4206) {
                    //回复回复
                    try {
                        // Type 4206 is parsed as a reply to a reply; reused rows are matched among
                        // TYPE_PCR_REPLY rows.
                        msgCommunityReply2Reply = gson.fromJson(data, MsgCommunityReply2Reply.class);
                    } catch (Exception e) {
                        msgCommunityReply2Reply = null;
                        e.printStackTrace();
                    }
                    if (msgCommunityReply2Reply != null) {
                        CommunityDoubleReplyItem communityDoubleReplyItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem baseItem = mItems.get(j);
                                if (baseItem != null && baseItem.itemType == TYPE_PCR_REPLY) {
                                    CommunityDoubleReplyItem pcr_item = (CommunityDoubleReplyItem)baseItem;
                                    if (pcr_item.nid == nid) {
                                        pcr_item.update(msgCommunityReply2Reply, this);
                                        communityDoubleReplyItem = pcr_item;
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (communityDoubleReplyItem == null) {
                            communityDoubleReplyItem = new CommunityDoubleReplyItem(TYPE_PCR_REPLY, msgCommunityReply2Reply, nid, this);
                            
                        }
                        items.add(communityDoubleReplyItem);
                        items.add(new BaseItem(TYPE_DIV));
                        realType++;
                    }
                } else if (type == 4201) {
                    try {
                        // Type 4201 is parsed as a follow payload. Follow rows get no divider
                        // after them, so consecutive follow rows run together.
                        msgCommunityFollow = gson.fromJson(data, MsgCommunityFollow.class);
                    } catch (Exception e) {
                        msgCommunityFollow = null;
                        e.printStackTrace();
                    }
                    if (msgCommunityFollow != null) {
                        CommunityFollowItem communityFollowItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem baseItem = mItems.get(j);
                                if (baseItem != null && baseItem.itemType == TYPE_FOLLOW) {
                                    CommunityFollowItem follow_item = (CommunityFollowItem)baseItem;
                                    if (follow_item.nid == nid) {
                                        follow_item.update(msgCommunityFollow);
                                        communityFollowItem = follow_item;
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (communityFollowItem == null) {
                            communityFollowItem = new CommunityFollowItem(TYPE_FOLLOW, msgCommunityFollow, nid);
                        }
                        // The row from the page's first message never gets first. A later follow
                        // row gets first only when the last row so far is a divider, such as the
                        // group-1 boundary divider. For example, [follow A, DIV] followed by
                        // follow B gives B first = true.
                        if (i == 0) {
                            communityFollowItem.first = false;
                        } else {
                            if (isLastView(items)) {
                                communityFollowItem.first = true;
                            } else {
                                communityFollowItem.first = false;
                            }
                        }
                        items.add(communityFollowItem);
                        realType++;
                    }
                } else if (type == 4101) {
                    try {
                        // Types 4101, 4102 and 4103 are the library like, reply-to-comment and
                        // reply-to-reply payloads. Their row constructors take no activity
                        // argument, unlike the community rows.
                        msgLibLikeComment = gson.fromJson(data, MsgLibLikeComment.class);
                    } catch (Exception e) {
                        msgLibLikeComment = null;
                        e.printStackTrace();
                    }
                    if (msgLibLikeComment != null) {
                        TreasuryMsgLikeItem libLikeCommentItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem baseItem = mItems.get(j);
                                if (baseItem != null && baseItem.itemType == TYPE_LIB_COMMENT_LIKE) {
                                    TreasuryMsgLikeItem like_item = (TreasuryMsgLikeItem)baseItem;
                                    if (like_item.nid == nid) {
                                        like_item.update(msgLibLikeComment);
                                        libLikeCommentItem = like_item;
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (libLikeCommentItem == null) {
                            libLikeCommentItem = new TreasuryMsgLikeItem(TYPE_LIB_COMMENT_LIKE, msgLibLikeComment, nid);
                        }
                        items.add(libLikeCommentItem);
                        items.add(new BaseItem(TYPE_DIV));
                        realType++;
                    }
                } else if (type == 4102) {
                    try {
                        msgLibReply2Comment = gson.fromJson(data, MsgLibReply2Comment.class);
                    } catch (Exception e) {
                        msgLibReply2Comment = null;
                        e.printStackTrace();
                    }
                    if (msgLibReply2Comment != null) {
                        TreasuryMsgCommentItem libReply2CommentItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem baseItem = mItems.get(j);
                                if (baseItem != null && baseItem.itemType == TYPE_LIB_REPLY2COMMENT) {
                                    TreasuryMsgCommentItem comment_item = (TreasuryMsgCommentItem)baseItem;
                                    if (comment_item.nid == nid) {
                                        comment_item.update(msgLibReply2Comment);
                                        libReply2CommentItem = comment_item;
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (libReply2CommentItem == null) {
                            libReply2CommentItem = new TreasuryMsgCommentItem(TYPE_LIB_REPLY2COMMENT, msgLibReply2Comment, nid);
                        }
                        items.add(libReply2CommentItem);
                        items.add(new BaseItem(TYPE_DIV));
                        realType++;
                    }
                } else if (type == 4103) {
                    try {
                        msgLibReply2Reply = gson.fromJson(data, MsgLibReply2Reply.class);
                    } catch (Exception e) {
                        msgLibReply2Reply = null;
                        e.printStackTrace();
                    }
                    if (msgLibReply2Reply != null) {
                        TreasuryMsgReplyItem libReply2ReplyItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem baseItem = mItems.get(j);
                                if (baseItem != null && baseItem.itemType == TYPE_LIB_REPLY2REPLY) {
                                    TreasuryMsgReplyItem reply_item = (TreasuryMsgReplyItem)baseItem;
                                    if (reply_item.nid == nid) {
                                        reply_item.update(msgLibReply2Reply);
                                        libReply2ReplyItem = reply_item;
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (libReply2ReplyItem == null) {
                            libReply2ReplyItem = new TreasuryMsgReplyItem(TYPE_LIB_REPLY2REPLY, msgLibReply2Reply, nid);
                        }
                        items.add(libReply2ReplyItem);
                        items.add(new BaseItem(TYPE_DIV));
                        realType++;
                    }
                }   else if (type == 4299) {
                    try {
                        // Types 4294 to 4299 are idea payloads.
                        msgIdeaAnswer = gson.fromJson(data, MsgIdeaAnswer.class);
                    } catch (Exception e) {
                        msgIdeaAnswer = null;
                        e.printStackTrace();
                    }
                    if (msgIdeaAnswer != null) {
                        // When the payload carries a question with a qid, that question is saved
                        // to the idea cache before the row is built. The same step runs for every
                        // idea type, in both builders.
                        if (msgIdeaAnswer.getQuestion() != null && msgIdeaAnswer.getQuestion().getQid() != null) {
                            BTEngine.singleton().getIdeaMgr().saveQuestionToCache(msgIdeaAnswer.getQuestion());
                        }
                        MsgIdeaAnswerItem ideaAnswerItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem baseItem = mItems.get(j);
                                if (baseItem != null && baseItem.itemType == TYPE_IDEA_ANSWER) {
                                    MsgIdeaAnswerItem answer_item = (MsgIdeaAnswerItem)baseItem;
                                    if (answer_item.nid == nid) {
                                        answer_item.update(msgIdeaAnswer);
                                        ideaAnswerItem = answer_item;
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (ideaAnswerItem == null) {
                            ideaAnswerItem = new MsgIdeaAnswerItem(msgIdeaAnswer, TYPE_IDEA_ANSWER, nid);
                        }
                        // Answer, comment and both reply rows copy the message's tracking info
                        // after the row is built or reused, so a reused row gets the latest value.
                        // The two idea like rows receive none here.
                        ideaAnswerItem.logTrackInfo = userMsg.getLogTrackInfo();
                        ideaAnswerItem.first = i == 0 ? true : false;
                        items.add(ideaAnswerItem);
                        items.add(new BaseItem(TYPE_DIV));
                        realType++;
                    }
                } else if (type == 4298) {
                    try {
                        // Type 4298 is parsed as an idea answer-like. No tracking info is copied
                        // for it here, and its row leaves first unset.
                        msgIdeaLikeAnswer = gson.fromJson(data, MsgIdeaLikeAnswer.class);
                    } catch (Exception e) {
                        msgIdeaLikeAnswer = null;
                        e.printStackTrace();
                    }
                    if (msgIdeaLikeAnswer != null) {
                        if (msgIdeaLikeAnswer.getQuestion() != null && msgIdeaLikeAnswer.getQuestion().getQid() != null) {
                            BTEngine.singleton().getIdeaMgr().saveQuestionToCache(msgIdeaLikeAnswer.getQuestion());
                        }
                        MsgIdeaLikeAnswerItem ideaLikeAnswerItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem baseItem = mItems.get(j);
                                if (baseItem != null && baseItem.itemType == TYPE_IDEA_LIKE_ANSWER) {
                                    MsgIdeaLikeAnswerItem like_answer_item = (MsgIdeaLikeAnswerItem)baseItem;
                                    if (like_answer_item.nid == nid) {
                                        like_answer_item.update(msgIdeaLikeAnswer);
                                        ideaLikeAnswerItem = like_answer_item;
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (ideaLikeAnswerItem == null) {
                            ideaLikeAnswerItem = new MsgIdeaLikeAnswerItem(msgIdeaLikeAnswer, TYPE_IDEA_LIKE_ANSWER, nid);
                        }
                        items.add(ideaLikeAnswerItem);
                        items.add(new BaseItem(TYPE_DIV));
                        realType++;
                    }
                }  else if (type == 4296) {
                    try {
                        // Type 4296 is parsed as an idea comment. Its row gets first and tracking
                        // info set, like the answer row.
                        msgIdeaComment = gson.fromJson(data, MsgIdeaComment.class);
                    } catch (Exception e) {
                        msgIdeaComment = null;
                        e.printStackTrace();
                    }
                    if (msgIdeaComment != null) {
                        if (msgIdeaComment.getQuestion() != null && msgIdeaComment.getQuestion().getQid() != null) {
                            BTEngine.singleton().getIdeaMgr().saveQuestionToCache(msgIdeaComment.getQuestion());
                        }
                        MsgIdeaCommentItem ideaCommentItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem baseItem = mItems.get(j);
                                if (baseItem != null && baseItem.itemType == TYPE_IDEA_COMMENT) {
                                    MsgIdeaCommentItem comment_item = (MsgIdeaCommentItem)baseItem;
                                    if (comment_item.nid == nid) {
                                        comment_item.update(msgIdeaComment);
                                        ideaCommentItem = comment_item;
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (ideaCommentItem == null) {
                            ideaCommentItem = new MsgIdeaCommentItem(msgIdeaComment, TYPE_IDEA_COMMENT, nid);
                        }
                        ideaCommentItem.first = i == 0 ? true : false;
                        ideaCommentItem.logTrackInfo = userMsg.getLogTrackInfo();
                        items.add(ideaCommentItem);
                        items.add(new BaseItem(TYPE_DIV));
                        realType++;
                    }
                } else if (type == 4297) {
                    try {
                        // Type 4297 is parsed as an idea comment-like; apart from the question
                        // cache step, it is handled like the other like rows.
                        msgIdeaLikeComment = gson.fromJson(data, MsgIdeaLikeComment.class);
                    } catch (Exception e) {
                        msgIdeaLikeComment = null;
                        e.printStackTrace();
                    }
                    if (msgIdeaLikeComment != null) {
                        if (msgIdeaLikeComment.getQuestion() != null && msgIdeaLikeComment.getQuestion().getQid() != null) {
                            BTEngine.singleton().getIdeaMgr().saveQuestionToCache(msgIdeaLikeComment.getQuestion());
                        }
                        MsgIdeaLikeCommentItem ideaLikeCommentItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem baseItem = mItems.get(j);
                                if (baseItem != null && baseItem.itemType == TYPE_IDEA_LIKE_COMMENT) {
                                    MsgIdeaLikeCommentItem like_comment_item = (MsgIdeaLikeCommentItem)baseItem;
                                    if (like_comment_item.nid == nid) {
                                        like_comment_item.update(msgIdeaLikeComment);
                                        ideaLikeCommentItem = like_comment_item;
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (ideaLikeCommentItem == null) {
                            ideaLikeCommentItem = new MsgIdeaLikeCommentItem(msgIdeaLikeComment, TYPE_IDEA_LIKE_COMMENT, nid);
                        }
                        items.add(ideaLikeCommentItem);
                        items.add(new BaseItem(TYPE_DIV));
                        realType++;
                    }
                } else if (type == 4295) {
                    try {
                        // Type 4295 is parsed as an idea reply to a comment, matched for reuse
                        // among TYPE_IDEA_REPLY_2_COMMENT rows.
                        msgIdeaReply2Comment = gson.fromJson(data, MsgIdeaReply2Comment.class);
                    } catch (Exception e) {
                        msgIdeaReply2Comment = null;
                        e.printStackTrace();
                    }
                    if (msgIdeaReply2Comment != null) {
                        if (msgIdeaReply2Comment.getQuestion() != null && msgIdeaReply2Comment.getQuestion().getQid() != null) {
                            BTEngine.singleton().getIdeaMgr().saveQuestionToCache(msgIdeaReply2Comment.getQuestion());
                        }

                        MsgIdeaReply2CommentItem ideaReply2CommentItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem baseItem = mItems.get(j);
                                if (baseItem != null && baseItem.itemType == TYPE_IDEA_REPLY_2_COMMENT) {
                                    MsgIdeaReply2CommentItem ideaComment_item = (MsgIdeaReply2CommentItem)baseItem;
                                    if (ideaComment_item.nid == nid) {
                                        ideaComment_item.update(msgIdeaReply2Comment);
                                        ideaReply2CommentItem = ideaComment_item;
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (ideaReply2CommentItem == null) {
                            ideaReply2CommentItem = new MsgIdeaReply2CommentItem(msgIdeaReply2Comment, TYPE_IDEA_REPLY_2_COMMENT, nid);
                        }
                        ideaReply2CommentItem.logTrackInfo = userMsg.getLogTrackInfo();
                        items.add(ideaReply2CommentItem);
                        items.add(new BaseItem(TYPE_DIV));
                        realType++;
                    }
                } else if (type == 4294) {
                    try {
                        // Type 4294 is parsed as an idea reply to a reply, the last type handled.
                        // Other msgType values fall through and add nothing.
                        msgIdeaReply2Reply = gson.fromJson(data, MsgIdeaReply2Reply.class);
                    } catch (Exception e) {
                        msgIdeaReply2Reply = null;
                        e.printStackTrace();
                    }
                    if (msgIdeaReply2Reply != null) {
                        if (msgIdeaReply2Reply.getQuestion() != null && msgIdeaReply2Reply.getQuestion().getQid() != null) {
                            BTEngine.singleton().getIdeaMgr().saveQuestionToCache(msgIdeaReply2Reply.getQuestion());
                        }

                        MsgIdeaReply2ReplyItem ideaReply2ReplyItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem baseItem = mItems.get(j);
                                if (baseItem != null && baseItem.itemType == TYPE_IDEA_REPLY_2_REPLY) {
                                    MsgIdeaReply2ReplyItem ideaReply_item = (MsgIdeaReply2ReplyItem)baseItem;
                                    if (ideaReply_item.nid == nid) {
                                        ideaReply_item.update(msgIdeaReply2Reply);
                                        ideaReply2ReplyItem = ideaReply_item;
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (ideaReply2ReplyItem == null) {
                            ideaReply2ReplyItem = new MsgIdeaReply2ReplyItem(msgIdeaReply2Reply, TYPE_IDEA_REPLY_2_REPLY, nid);
                        }
                        ideaReply2ReplyItem.logTrackInfo = userMsg.getLogTrackInfo();
                        items.add(ideaReply2ReplyItem);
                        items.add(new BaseItem(TYPE_DIV));
                        realType++;
                    }
                 }

            }
            if (more) {
                // The shared more row goes last, after the final divider.
                items.add(mMoreItem);
            }
        }
        // Old rows that were not reused are dropped with the previous list.
        mItems = items;
        // The inherited stopFileLoad runs before the empty-state check and the rebind, the same as
        // at the end of onMoreList.
        stopFileLoad();
        // Only a page that produced no rows at all shows the empty view; its second flag is false
        // here, whereas the failure path passes true.
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false,  null);
        } else {
            setEmptyVisible(false, false, null);
        }
        // The first build creates the adapter and attaches it. Later builds only notify, because
        // the adapter reads mItems live.
        if (mAdapter == null) {
            mAdapter = new MsgAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    protected boolean isLastView(List<BaseItem> items) {
        // True when the last row in items is a TYPE_DIV row; false for null, empty or any other
        // last row. Follow rows use it to set first.
        if (items != null && !items.isEmpty()) {
            BaseItem item = items.get(items.size() - 1);
            if (item != null && item.itemType == TYPE_DIV) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends a load-more page to mItems. The last TYPE_MORE row is removed first, searching from
     * the end. Rows are then built from the page as in updateList, but always as new rows, without
     * reuse, title row or realType check. A null msgList only removes the more row and rebinds,
     * which is how a failed load-more ends.
     */
    protected void onMoreList(List<UserMsg> msgList, boolean more) {
        if (mItems == null) {
            // With no list yet, an empty one is created and the page rows become the whole list.
            mItems = new ArrayList<BaseItem>();
        } else {
            if (mItems.size() > 0) {
                // The search runs from the end and removes only the first TYPE_MORE row found.
                // Other rows, such as dividers, are left alone.
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == TYPE_MORE) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if (msgList != null) {
            if (!msgList.isEmpty()) {
                // The cursor moves to this page's last mid so the next request continues after it.
                // An empty page leaves it unchanged.
                UserMsg lastItem = msgList.get(msgList.size() - 1);
                if (lastItem != null && lastItem.getMid() != null) {
                    mLastId = lastItem.getMid();
                }
            }
            Gson gson = GsonUtil.createGson();
            // isNewMsg starts false for each page. The first message of a page therefore never
            // gets boundary rows, even when the previous page ended above the boundary and this
            // page starts below it.
            boolean isNewMsg = false;
            // As in updateList, a message with a null mid or msgType keeps the previous message's
            // value.
            long nid = 0;
            int type = -1;
            MsgCommunityCommentPost msgCommunityCommentPost = null;
            MsgCommunityLikePost msgCommunityLikePost = null;
            MsgCommunityLikeComment msgCommunityLikeComment = null;
            MsgCommunityReply2Comment msgCommunityReply2Comment = null;
            MsgCommunityReply2Reply msgCommunityReply2Reply = null;
            MsgCommunityFollow msgCommunityFollow = null;
            MsgLibLikeComment msgLibLikeComment = null;
            MsgLibReply2Comment msgLibReply2Comment = null;
            MsgLibReply2Reply msgLibReply2Reply = null;

            MsgIdeaReply2Reply msgIdeaReply2Reply = null;
            MsgIdeaReply2Comment msgIdeaReply2Comment = null;
            MsgIdeaLikeComment msgIdeaLikeComment = null;
            MsgIdeaLikeAnswer msgIdeaLikeAnswer = null;
            MsgIdeaComment msgIdeaComment = null;
            MsgIdeaAnswer msgIdeaAnswer = null;
            for (UserMsg userMsg : msgList) {
                if (userMsg == null) {
                    continue;
                }
                String data = userMsg.getData();
                if (TextUtils.isEmpty(data)) {
                    continue;
                }
                if (userMsg.getMsgType() != null) {
                    type = userMsg.getMsgType();
                }
                if (userMsg.getMid() != null) {
                    nid = userMsg.getMid();
                }
                // Different from updateList: group 1 gets only a divider, every other group gets a
                // last-view row and a divider, and no rows need to exist first.
                if (mOldLastViewId > 0 &&  isNewMsg && nid <= mOldLastViewId) {
                    if (mInterMsgGroupType == 1) {
                        mItems.add(new BaseItem(TYPE_DIV));
                    } else {
                        mItems.add(new BaseItem(TYPE_LAST_VIEW));
                        mItems.add(new BaseItem(TYPE_DIV));
                    }
                }
                if (nid > mOldLastViewId) {
                    isNewMsg = true;
                } else {
                    isNewMsg = false;
                }
                if (type == 4204) {
                    try {
                        msgCommunityCommentPost = gson.fromJson(data, MsgCommunityCommentPost.class);
                    } catch (Exception e) {
                        msgCommunityCommentPost = null;
                        e.printStackTrace();
                    }
                    if (msgCommunityCommentPost != null) {
                        // Every type builds a fresh row here. A message whose nid is already on
                        // screen appears a second time.
                        CommunityPostCommItem item = new CommunityPostCommItem(TYPE_P_COMMENT, msgCommunityCommentPost, nid, this);
                        mItems.add(item);
                        mItems.add(new BaseItem(TYPE_DIV));
                    }
                } else if (type == 4202) {
                    //点赞帖子
                    try {
                        msgCommunityLikePost = gson.fromJson(data, MsgCommunityLikePost.class);
                    } catch (Exception e) {
                        msgCommunityLikePost = null;
                        e.printStackTrace();
                    }
                    if (msgCommunityLikePost != null) {
                        CommunityPostLikeItem item = new CommunityPostLikeItem(TYPE_LIKE_POST, msgCommunityLikePost, nid, this);
                        mItems.add(item);
                        mItems.add(new BaseItem(TYPE_DIV));
                    }
                } else if (type == 4203) {
                    try {
                        msgCommunityLikeComment = gson.fromJson(data, MsgCommunityLikeComment.class);
                    } catch (Exception e) {
                        msgCommunityLikeComment = null;
                        e.printStackTrace();
                    }
                    if (msgCommunityLikeComment != null) {
                        CommunityCommentLikeItem item = new CommunityCommentLikeItem(TYPE_LIKE_COMMENT, msgCommunityLikeComment, nid, this);
                        mItems.add(item);
                        mItems.add(new BaseItem(TYPE_DIV));
                    }
                } else if (type == 4205) {
                    //回复评论
                    try {
                        msgCommunityReply2Comment = gson.fromJson(data, MsgCommunityReply2Comment.class);
                    } catch (Exception e) {
                        msgCommunityReply2Comment = null;
                        e.printStackTrace();
                    }
                    if (msgCommunityReply2Comment != null) {
                        CommunityPostCommentReplyItem item = new CommunityPostCommentReplyItem(TYPE_PC_REPLY, msgCommunityReply2Comment, nid, this);
                        mItems.add(item);
                        mItems.add(new BaseItem(TYPE_DIV));
                    }
                } else if (type == 4206) {
                    try {
                        msgCommunityReply2Reply = gson.fromJson(data, MsgCommunityReply2Reply.class);
                    } catch (Exception e) {
                        msgCommunityReply2Reply = null;
                        e.printStackTrace();
                    }
                    if (msgCommunityReply2Reply != null) {
                        CommunityDoubleReplyItem item = new CommunityDoubleReplyItem(TYPE_PCR_REPLY, msgCommunityReply2Reply, nid, this);
                        mItems.add(item);
                        mItems.add(new BaseItem(TYPE_DIV));
                    }
                } else if (type == 4201) {
                    try {
                        msgCommunityFollow = gson.fromJson(data, MsgCommunityFollow.class);
                    } catch (Exception e) {
                        msgCommunityFollow = null;
                        e.printStackTrace();
                    }
                    if (msgCommunityFollow != null) {
                        CommunityFollowItem item = new CommunityFollowItem(TYPE_FOLLOW, msgCommunityFollow, nid);
                        // first depends only on whether the last row already in mItems is a
                        // divider. There is no page-start exception, so the page's first follow
                        // row can get first = true.
                        if (isLastView(mItems)) {
                            item.first = true;
                        } else {
                            item.first = false;
                        }
                        mItems.add(item);
                    }
                } else if (type == 4101) {
                    try {
                        msgLibLikeComment = gson.fromJson(data, MsgLibLikeComment.class);
                    } catch (Exception e) {
                        msgLibLikeComment = null;
                        e.printStackTrace();
                    }
                    if (msgLibLikeComment != null) {
                        TreasuryMsgLikeItem item = new TreasuryMsgLikeItem(TYPE_LIB_COMMENT_LIKE, msgLibLikeComment, nid);
                        mItems.add(item);
                        mItems.add(new BaseItem(TYPE_DIV));
                    }
                } else if (type == 4102) {
                    try {
                        msgLibReply2Comment = gson.fromJson(data, MsgLibReply2Comment.class);
                    } catch (Exception e) {
                        msgLibReply2Comment = null;
                        e.printStackTrace();
                    }
                    if (msgLibReply2Comment != null) {
                        TreasuryMsgCommentItem item = new TreasuryMsgCommentItem(TYPE_LIB_REPLY2COMMENT, msgLibReply2Comment, nid);
                        mItems.add(item);
                        mItems.add(new BaseItem(TYPE_DIV));
                    }
                } else if (type == 4103) {
                    try {
                        msgLibReply2Reply = gson.fromJson(data, MsgLibReply2Reply.class);
                    } catch (Exception e) {
                        msgLibReply2Reply = null;
                        e.printStackTrace();
                    }
                    if (msgLibReply2Reply != null) {
                        TreasuryMsgReplyItem item = new TreasuryMsgReplyItem(TYPE_LIB_REPLY2REPLY, msgLibReply2Reply, nid);
                        mItems.add(item);
                        mItems.add(new BaseItem(TYPE_DIV));
                    }
                } else if (type == 4294) {
                    try {
                        // The idea types are checked in a different order than in updateList, but
                        // each one maps to the same payload class and item type.
                        msgIdeaReply2Reply = gson.fromJson(data, MsgIdeaReply2Reply.class);
                    } catch (Exception e) {
                        msgIdeaReply2Reply = null;
                        e.printStackTrace();
                    }
                    if (msgIdeaReply2Reply != null) {
                        if (msgIdeaReply2Reply.getQuestion() != null && msgIdeaReply2Reply.getQuestion().getQid() != null) {
                            BTEngine.singleton().getIdeaMgr().saveQuestionToCache(msgIdeaReply2Reply.getQuestion());
                        }
                        MsgIdeaReply2ReplyItem item = new MsgIdeaReply2ReplyItem(msgIdeaReply2Reply, TYPE_IDEA_REPLY_2_REPLY, nid);
                        // Reply, reply-to-comment, comment and answer rows copy the message's
                        // tracking info. The like rows do not.
                        item.logTrackInfo = userMsg.getLogTrackInfo();
                        mItems.add(item);
                        mItems.add(new BaseItem(TYPE_DIV));
                    }
                } else if (type == 4295) {
                    try {
                        msgIdeaReply2Comment = gson.fromJson(data, MsgIdeaReply2Comment.class);
                    } catch (Exception e) {
                        msgIdeaReply2Comment = null;
                        e.printStackTrace();
                    }
                    if (msgIdeaReply2Comment != null) {
                        if (msgIdeaReply2Comment.getQuestion() != null && msgIdeaReply2Comment.getQuestion().getQid() != null) {
                            BTEngine.singleton().getIdeaMgr().saveQuestionToCache(msgIdeaReply2Comment.getQuestion());
                        }
                        MsgIdeaReply2CommentItem item = new MsgIdeaReply2CommentItem(msgIdeaReply2Comment, TYPE_IDEA_REPLY_2_COMMENT, nid);
                        item.logTrackInfo = userMsg.getLogTrackInfo();
                        mItems.add(item);
                        mItems.add(new BaseItem(TYPE_DIV));
                    }
                }  else if (type == 4297) {
                    try {
                        msgIdeaLikeComment = gson.fromJson(data, MsgIdeaLikeComment.class);
                    } catch (Exception e) {
                        msgIdeaLikeComment = null;
                        e.printStackTrace();
                    }
                    if (msgIdeaLikeComment != null) {
                        if (msgIdeaLikeComment.getQuestion() != null && msgIdeaLikeComment.getQuestion().getQid() != null) {
                            BTEngine.singleton().getIdeaMgr().saveQuestionToCache(msgIdeaLikeComment.getQuestion());
                        }
                        MsgIdeaLikeCommentItem item = new MsgIdeaLikeCommentItem(msgIdeaLikeComment, TYPE_IDEA_LIKE_COMMENT, nid);
                        mItems.add(item);
                        mItems.add(new BaseItem(TYPE_DIV));
                    }
                }   else if (type == 4298) {
                    try {
                        msgIdeaLikeAnswer = gson.fromJson(data, MsgIdeaLikeAnswer.class);
                    } catch (Exception e) {
                        msgIdeaLikeAnswer = null;
                        e.printStackTrace();
                    }
                    if (msgIdeaLikeAnswer != null) {
                        if (msgIdeaLikeAnswer.getQuestion() != null && msgIdeaLikeAnswer.getQuestion().getQid() != null) {
                            BTEngine.singleton().getIdeaMgr().saveQuestionToCache(msgIdeaLikeAnswer.getQuestion());
                        }
                        MsgIdeaLikeAnswerItem item = new MsgIdeaLikeAnswerItem(msgIdeaLikeAnswer, TYPE_IDEA_LIKE_ANSWER, nid);
                        mItems.add(item);
                        mItems.add(new BaseItem(TYPE_DIV));
                    }
                } else if (type == 4296) {
                    try {
                        msgIdeaComment = gson.fromJson(data, MsgIdeaComment.class);
                    } catch (Exception e) {
                        msgIdeaComment = null;
                        e.printStackTrace();
                    }
                    if (msgIdeaComment != null) {
                        if (msgIdeaComment.getQuestion() != null && msgIdeaComment.getQuestion().getQid() != null) {
                            BTEngine.singleton().getIdeaMgr().saveQuestionToCache(msgIdeaComment.getQuestion());
                        }
                        MsgIdeaCommentItem item = new MsgIdeaCommentItem(msgIdeaComment, TYPE_IDEA_COMMENT, nid);
                        item.logTrackInfo = userMsg.getLogTrackInfo();
                        mItems.add(item);
                        mItems.add(new BaseItem(TYPE_DIV));
                    }
                }  else if (type == 4299) {
                    try {
                        msgIdeaAnswer = gson.fromJson(data, MsgIdeaAnswer.class);
                    } catch (Exception e) {
                        msgIdeaAnswer = null;
                        e.printStackTrace();
                    }
                    if (msgIdeaAnswer != null) {
                        if (msgIdeaAnswer.getQuestion() != null && msgIdeaAnswer.getQuestion().getQid() != null) {
                            BTEngine.singleton().getIdeaMgr().saveQuestionToCache(msgIdeaAnswer.getQuestion());
                        }
                        MsgIdeaAnswerItem item = new MsgIdeaAnswerItem(msgIdeaAnswer, TYPE_IDEA_ANSWER, nid);
                        item.logTrackInfo = userMsg.getLogTrackInfo();
                        mItems.add(item);
                        mItems.add(new BaseItem(TYPE_DIV));
                    }
                }

            }
            // The more row is added again only when the caller passed more = true, which the reply
            // handler does for pages of 20 or more.
            if (more) {
                mItems.add(mMoreItem);
            }
        }
        // The adapter is created here when missing; otherwise it is notified.
        stopFileLoad();
        if (mAdapter == null) {
            mAdapter = new MsgAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFollowAvatarClick(long uid) {
        toOwn(uid);
    }

    @Override
    public void onFollow(long uid, long postId, boolean follow, String logInfo) {
        // Following runs at once behind a waiting dialog, while unfollowing first asks for
        // confirmation. Both log through addCommunityLogV3 with "1" or "0", and that method does
        // nothing in this class.
        if (follow) {
            addCommunityLogV3("1", logInfo);
            showBTWaittingDialog();
            BTEngine.singleton().getCommunityMgr().requestUserFollow(postId, uid, true);
        } else {
            showUnfollowDialog(uid, postId, logInfo);
        }
    }

    private void showUnfollowDialog(final long uid, final long postId, final String logInfo) {
        // Only option 0 of the community_unfollow_list array sends the unfollow. Other options, or
        // dismissing the dialog, send nothing.
        BTDialog.showListDialog(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                R.string.str_operation, getResources().getStringArray(R.array.community_unfollow_list), true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int position) {
                        if (position == 0) {
                            addCommunityLogV3("0",  logInfo);
                            showBTWaittingDialog();
                            BTEngine.singleton().getCommunityMgr().requestUserFollow(postId, uid, false);
                        }
                    }
                });
    }
    
    @Override
    public String getBTCacheDirName() {
        // Image cache directory, taken from Config's community cache path.
        return Config.getCommunityCachePath();
    }

    @Override
    public int getBTItemMoreType() {
        // Reports TYPE_MORE to the base class as the type of the load-more row; onBTMore below is
        // the matching callback.
        return TYPE_MORE;
    }
    
    @Override
    public void onBTMore() {
        // The more row asks the base class for more, and the request runs only if the state check
        // in requestMoreInteractions passes.
        requestMoreInteractions();
    }

    protected boolean isContent() {
        // false in this class. Returning true changes which replies are accepted and what
        // requestInteractionList is asked for. It also skips the clean broadcast and makes
        // getNewMsgTitle return "".
        return false;
    }

    @Override
    public void onArtDetailClick(LibArtItem libArtItem) {
        // Opens the article link through the qbb6 handler; libArtItem must not be null.
        onQbb6Click(libArtItem.url);
    }

    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
        //NOP
    }

    @Override
    public void onMsgReply(String content, long pid, long cid, long rid, int grandFather, int focusCount) {
        //NOP
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The inherited scroll handling runs first; then the rows that came into view are
        // reported.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        updateVisibleItems(view, firstVisibleItem, visibleItemCount);
    }

    /**
     * Scroll state from the previous updateVisibleItems call: first visible position, one past the
     * last visible position, the first child's top pixel, and the last direction seen.
     */
    private int mLastFirstVisible = 0;
    private int mLastVisibleEnd = 0;
    private int mLastChildTop = 0;
    private boolean mScrollingDown = false;

    /**
     * Positions passed in count header views, so the header count is subtracted to get mItems
     * indexes. The first call reports all visible rows. Later calls find the scroll direction and
     * report at most one row, the one entering at the top or bottom edge. For example, with 1
     * header, moving up with first 3 and 5 visible, end 8 differs from the previous 7, so index 6
     * is reported.
     */
    private void updateVisibleItems(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (mFirstScroll) {
            //第一次update，不存在滚动，记录所有可见项
            if (visibleItemCount <= 0) {
                // Returning before mFirstScroll is cleared keeps the full report pending until the
                // list has rows to show.
                return;
            }
            mFirstScroll = false;
            int headerCount = 0;
            headerCount =getListHeaderCount();

            // Each visible adapter position is checked. Headers are skipped and the rest are
            // logged by mItems index.
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < headerCount) {
                    //是头
                    doNothing();
                } else {
                    reportItemView(i - headerCount);
                }
            }
        } else {
            //非第一次刷新,需要判断什么item被继续显示
            int holdTopPos = 0;
            //获取list的首个子视图
            View topView = view.getChildAt(0);
            // The first child's top pixel tells the direction when the first visible position has
            // not changed.
            if (topView == null) {
                //没有视图，说明没有子视图
                holdTopPos = 0;
            } else {
                //正常的，就是直接获取就可以了
                holdTopPos = topView.getTop();
            }
            //判断，是向下滚动还是向上滚动
            if (firstVisibleItem == mLastFirstVisible) {
                //头部位置相同，就说明top没有问题，只要比较一下topy就知道滚动方向了
                if (holdTopPos > mLastChildTop) {
                    //TOP坐标大于
                    mScrollingDown = true;
                } else if (holdTopPos < mLastChildTop) {
                    //TOP坐标小于
                    mScrollingDown = false;
                }
            } else if (firstVisibleItem < mLastFirstVisible) {
                //传过来的上一个头值，比这次的大，那么就是向下拖动
                mScrollingDown = true;
            } else {
                //传过来的上一个头值，比这次的小，那么就是向上拖动
                mScrollingDown = false;
            }
            //判断是向上滚动还是向下滚动
            int headerCount = 0;
            // The header count is read again on each call, so the offset stays right if headers
            // are added or removed.
            headerCount =getListHeaderCount();
            if (mScrollingDown) {
                // Scrolling down, a new row appears only at the top, and only when the first
                // visible position has changed. A pure pixel shift reports nothing.
                if (firstVisibleItem != mLastFirstVisible) {
                    //向下滚动时，最后一个记录的的位置不变化，是没有新内容的，所以要判断
                    if (firstVisibleItem < headerCount) {
                        //是头
                        doNothing();
                    } else {
                        reportItemView(firstVisibleItem - headerCount);
                    }
                }
            } else {
                //向上滚动时，最前面的记录的位置不变化，总有新的覆盖了屏幕底，所以计算差
                int bottomItem = firstVisibleItem + visibleItemCount;
                // Scrolling up, a changed end position means a row entered at the bottom, and that
                // row (end - 1 minus headers) is reported. Negative indexes are ignored by
                // reportItemView.
                if (bottomItem != mLastVisibleEnd)  {
                    reportItemView(bottomItem - headerCount - 1);
                }
            }
            // The top pixel is recorded only on later calls. The call after a first call therefore
            // compares against the value kept from before, which starts at 0.
            mLastChildTop = holdTopPos;
        }
        // Both positions are saved on every call, first calls included, and are the baseline for
        // the next comparison.
        mLastFirstVisible = firstVisibleItem;
        mLastVisibleEnd = firstVisibleItem + visibleItemCount;
    }

    private int getListHeaderCount() {
        // 0 when the list view is missing or has no headers; otherwise its header view count.
        if (mListView != null) {
            if (mListView.getHeaderViewsCount() > 0) {
                //header存在
                return mListView.getHeaderViewsCount();
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Empty placeholder for the header branches of updateVisibleItems.
     */
    private void doNothing() {
    }

    /**
     * index is an mItems index, so out-of-range, null and non-message rows are ignored. A
     * community comment row whose comment has a shareTag logs View_Link with the comment's
     * tracking info; other rows log View. Idea rows log by aid, cid or rid. The idea like rows
     * have no branch, so their nid stays 0 and they are never logged.
     */
    private void reportItemView(int index) {
        if (mItems != null && index >= 0 && index < mItems.size()) {
            BaseItem baseItem = mItems.get(index);
            if (baseItem == null) {
                return;
            }
            long nid = 0;
            boolean isTag = false;
            String logTrackInfo = null;
            if (baseItem.itemType == TYPE_P_COMMENT) {
                CommunityPostCommItem item = (CommunityPostCommItem)baseItem;
                nid = item.nid;
                if (item.commentItem != null && !TextUtils.isEmpty(item.commentItem.shareTag)) {
                    isTag = true;
                    logTrackInfo = item.commentItem.logTrackInfo;
                } else {
                    logTrackInfo = item.logTrackInfo;
                }
            } else if (baseItem.itemType == TYPE_LIKE_POST) {
                CommunityPostLikeItem item = (CommunityPostLikeItem)baseItem;
                nid = item.nid;
                logTrackInfo = item.logTrackInfo;
            } else if (baseItem.itemType == TYPE_LIKE_COMMENT) {
                CommunityCommentLikeItem item = (CommunityCommentLikeItem)baseItem;
                nid = item.nid;
                logTrackInfo = item.logTrackInfo;
            } else if (baseItem.itemType == TYPE_PC_REPLY) {
                CommunityPostCommentReplyItem item = (CommunityPostCommentReplyItem)baseItem;
                nid = item.nid;
                logTrackInfo = item.logTrackInfo;
            } else if (baseItem.itemType == TYPE_PCR_REPLY) {
                CommunityDoubleReplyItem item = (CommunityDoubleReplyItem)baseItem;
                nid = item.nid;
                logTrackInfo = item.logTrackInfo;
            } else if (baseItem.itemType == TYPE_LIB_REPLY2COMMENT) {
                TreasuryMsgCommentItem item = (TreasuryMsgCommentItem)baseItem;
                nid = item.nid;
                logTrackInfo = item.logTrackInfo;
            } else if (baseItem.itemType == TYPE_LIB_COMMENT_LIKE) {
                TreasuryMsgLikeItem item = (TreasuryMsgLikeItem)baseItem;
                nid = item.nid;
                logTrackInfo = item.logTrackInfo;
            } else if (baseItem.itemType == TYPE_LIB_REPLY2REPLY) {
                TreasuryMsgReplyItem item = (TreasuryMsgReplyItem)baseItem;
                nid = item.nid;
                logTrackInfo = item.logTrackInfo;
            } else if (baseItem.itemType == TYPE_FOLLOW) {
                CommunityFollowItem item = (CommunityFollowItem)baseItem;
                nid = item.nid;
                logTrackInfo = item.logTrackInfo;
            }   else if (baseItem.itemType == TYPE_IDEA_ANSWER) {//aid
                MsgIdeaAnswerItem item = (MsgIdeaAnswerItem) baseItem;
                logTrackInfo = item.logTrackInfo;
                nid = item.aid;
            } else if (baseItem.itemType == TYPE_IDEA_COMMENT) {//cid
                MsgIdeaCommentItem item = (MsgIdeaCommentItem) baseItem;
                logTrackInfo = item.logTrackInfo;
                nid = item.cid;
            } else if (baseItem.itemType == TYPE_IDEA_REPLY_2_COMMENT) {//rid
                MsgIdeaReply2CommentItem item = (MsgIdeaReply2CommentItem) baseItem;
                logTrackInfo = item.logTrackInfo;
                nid = item.rid;
            } else if (baseItem.itemType == TYPE_IDEA_REPLY_2_REPLY) {//rid
                MsgIdeaReply2ReplyItem item = (MsgIdeaReply2ReplyItem) baseItem;
                logTrackInfo = item.logTrackInfo;
                nid = item.rid;
            }
            if (nid > 0) {
                if (isTag) {
                    logUserMsg("View_Link", logTrackInfo);
                } else {
                    logUserMsg("View", logTrackInfo);
                }
            }
        }
    }

    private void logUserMsg(String action, String logInfo) {
        // All view and click logs go through here with the inherited page name.
        AliAnalytics.logUserMsgV3(getPageName(), action, logInfo);
    }

    /**
     * Does nothing in this class. onFollow and the unfollow dialog call it with "1" for follow and
     * "0" for unfollow.
     */
    protected void addCommunityLogV3(String action, String logInfo) {

    }

    /**
     * Data for the bar rows TYPE_ALL_LIKE_FOLLOW and TYPE_ALL_LIKE. The unread counts drive the
     * badges, and the titles replace the layout text only when they are not empty.
     */
    public static class FollowLikeItem extends BaseItem {
        public int unReadLikeCount;
        public int unReadFollowCount;
        public String likeTitle;
        public String followTitle;
        public FollowLikeItem(int itemType) {
            super(itemType);
        }
    }

    /**
     * Row for TYPE_NEW_MSG, holding the text from getNewMsgTitle; getView shows an empty title as
     * "".
     */
    public static class TitleItem extends BaseItem {
        public String title;
        public TitleItem(int itemType, String strTitle) {
            super(itemType);
            title = strTitle;
        }
    }

    /**
     * Adapter over the activity's mItems, read fresh on every call. Callers replace or change
     * mItems and then notify. The view type equals itemType, so recycled views are only passed to
     * getView for rows of the same type.
     */
    public class MsgAdapter extends BaseAdapter {
        protected  MsgAdapter() {

        }
        @Override
        public int getCount() {
            // A null list counts as 0 rows, which covers the time after onDestroy.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int i) {
            // Out-of-range or null-list lookups return null instead of throwing.
            if (mItems != null && i >= 0 && i < mItems.size()) {
                return mItems.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // 22 covers itemType values 0 to 21 (TYPE_MORE up to TYPE_EMPTY), matching the
            // constants' range.
            return 22;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the row's itemType directly, so the type codes double as view type indexes.
            final BaseItem item = (BaseItem)getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // A view is created only when none is recycled, and the layout is chosen by type.
            // Binding then checks the view with instanceof before casting, so a layout of an
            // unexpected class is left unbound. Before each image load the slot is set to null or
            // a gender placeholder, so a recycled view does not keep showing the previous row's
            // picture.
            BaseItem baseItem = (BaseItem)getItem(position);
            if (baseItem == null) {
                return null;
            }
            View view = convertView;
            if (view == null) {
                if (baseItem.itemType == TYPE_DIV) {
                    // Dividers are plain ImageViews filled with light grey (0xfff5f5f5), as tall
                    // as community_post_div_height, and need no binding.
                    view = new ImageView(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    ImageView lineView = (ImageView) view;
                    lineView.setImageDrawable(new ColorDrawable(0xfff5f5f5));
                    lineView.setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0xfff5f5f5);
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.community_post_div_height)));
                } else if (baseItem.itemType == TYPE_EMPTY) {
                    // The empty row is inflated from R.layout.empty and sized to mEmptyHeight
                    // rather than the layout's own height.
                    view = LayoutInflater.from(com.dw.btime.usermsg.InterActionMsgBaseActivity.this)
                            .inflate(R.layout.empty, viewGroup, false);
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            mEmptyHeight));
                } else if (baseItem.itemType == TYPE_IDEA_COMMENT || baseItem.itemType == TYPE_IDEA_ANSWER
                        || baseItem.itemType == TYPE_IDEA_LIKE_ANSWER || baseItem.itemType == TYPE_P_COMMENT || baseItem.itemType == TYPE_LIKE_POST) {
                    // Idea answer, answer-like and comment rows share this post-comment layout
                    // with community comment and like-post rows. Their bind code expects a
                    // CommunityMsgPostCommentItemView.
                    view = LayoutInflater.from(com.dw.btime.usermsg.InterActionMsgBaseActivity.this)
                            .inflate(R.layout.community_msg_post_comment_view, viewGroup, false);
                } else if (baseItem.itemType == TYPE_IDEA_REPLY_2_REPLY || baseItem.itemType == TYPE_IDEA_REPLY_2_COMMENT
                        || baseItem.itemType == TYPE_IDEA_LIKE_COMMENT
                        || baseItem.itemType == TYPE_PC_REPLY || baseItem.itemType == TYPE_PCR_REPLY || baseItem.itemType == TYPE_LIKE_COMMENT
                        || baseItem.itemType == TYPE_LIB_COMMENT_LIKE || baseItem.itemType == TYPE_LIB_REPLY2COMMENT
                        || baseItem.itemType == TYPE_LIB_REPLY2REPLY) {
                    // All reply and comment-like types share the post-reply layout. Their bind
                    // code expects a CommunityMsgPostReplyItemView.
                    view = LayoutInflater.from(com.dw.btime.usermsg.InterActionMsgBaseActivity.this)
                            .inflate(R.layout.community_msg_post_reply_view, viewGroup, false);
                } else if (baseItem.itemType == TYPE_FOLLOW) {
                    view = LayoutInflater.from(com.dw.btime.usermsg.InterActionMsgBaseActivity.this)
                            .inflate(R.layout.community_msg_follow_item_view, viewGroup, false);
                } else if (baseItem.itemType == TYPE_MORE) {
                    view = LayoutInflater.from(com.dw.btime.usermsg.InterActionMsgBaseActivity.this)
                            .inflate(R.layout.list_more, viewGroup, false);
                    // The holder keeps the progress view that the bind step shows or hides from
                    // mIsGetMore.
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(holder);
                } else if (baseItem.itemType == TYPE_LAST_VIEW) {
                    view = LayoutInflater.from(com.dw.btime.usermsg.InterActionMsgBaseActivity.this)
                            .inflate(R.layout.community_msg_last_view, viewGroup, false);
                } else if (baseItem.itemType == TYPE_ALL_LIKE_FOLLOW) {
                    view = LayoutInflater.from(com.dw.btime.usermsg.InterActionMsgBaseActivity.this)
                            .inflate(R.layout.community_msg_custom_bar, viewGroup, false);
                    // The two-bar layout fills all six holder fields, both layouts, both titles
                    // and both count views.
                    FollowLikeHolder holder = new FollowLikeHolder();
                    holder.likeLayout = view.findViewById(R.id.msg_like_ll);
                    holder.followLayout = view.findViewById(R.id.msg_follow_ll);
                    holder.followTitleTv = (TextView)view.findViewById(R.id.follow_tv);
                    holder.likeTitleTv = (TextView)view.findViewById(R.id.like_tv);
                    holder.likeCountTv = (TextView)view.findViewById(R.id.msg_like_count_tv);
                    holder.followCountTv= (TextView)view.findViewById(R.id.msg_follow_count_tv);
                    view.setTag(holder);
                } else if (baseItem.itemType == TYPE_NEW_MSG) {
                    view = LayoutInflater.from(com.dw.btime.usermsg.InterActionMsgBaseActivity.this)
                            .inflate(R.layout.community_msg_new_item_view, viewGroup, false);
                    Common.TitleHolder holder = new Common.TitleHolder();
                    TextView tv = (TextView) view.findViewById(R.id.title_tv);
                    holder.titleTv = tv;
                    view.setTag(holder);
                } else if (baseItem.itemType == TYPE_ALL_LIKE) {
                    view = LayoutInflater.from(com.dw.btime.usermsg.InterActionMsgBaseActivity.this)
                            .inflate(R.layout.treasury_msg_like_item_view, viewGroup, false);
                    // The like-only layout fills only the like fields of the holder, and the
                    // TYPE_ALL_LIKE bind touches nothing else.
                    FollowLikeHolder holder = new FollowLikeHolder();
                    holder.likeLayout = view.findViewById(R.id.msg_like_ll);
                    holder.likeTitleTv = (TextView)view.findViewById(R.id.like_tv);
                    holder.likeCountTv = (TextView)view.findViewById(R.id.msg_like_count_tv);
                    view.setTag(holder);
                }
            }
            if (baseItem.itemType == TYPE_EMPTY) {
                // The empty row shows the interaction empty tip on every bind.
                BTViewUtils.setEmptyViewVisible(view, com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                        true, false, getResources().getString(R.string.str_interaction_empty_tip));
            } else if (baseItem.itemType == TYPE_FOLLOW) {
                if (view instanceof CommunityMsgFollowView) {
                    CommunityFollowItem item = (CommunityFollowItem)baseItem;
                    CommunityMsgFollowView followView = (CommunityMsgFollowView) view;
                    // The follow row binds its data and sends follow and avatar taps to this
                    // activity.
                    followView.setInfo(item);
                    followView.setOnCommunityMsgFollowListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);

                    FileItem avatarFileItem = null;
                    if (item.userItem != null) {
                        avatarFileItem = item.userItem.avatarItem;
                    }
                    // The avatar item is marked as an avatar before loading. This changes the
                    // shared FileItem inside the row data.
                    if (avatarFileItem != null) {
                        avatarFileItem.isAvatar = true;
                    }
                    // The gender placeholder is shown first. A null userItem gets the female
                    // default from the CommunityUserItem overload, and then the real avatar is
                    // requested.
                    followView.setAvatar(getAvatarBitmap(item.userItem));
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            avatarFileItem, followView.getAvatar());
                }
            } else if (baseItem.itemType == TYPE_P_COMMENT) {
                if (view instanceof CommunityMsgPostCommentItemView) {
                    CommunityPostCommItem item =  (CommunityPostCommItem)baseItem;
                    CommunityMsgPostCommentItemView postCommentItemView = (CommunityMsgPostCommentItemView)view;
                    postCommentItemView.setInfo(item);
                    postCommentItemView.setOnCommunityMsgThumbClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postCommentItemView.setOnPostDetailClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postCommentItemView.setOnShareTagClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    // The post click listener is reset after the detail listener is set; the reset
                    // takes no arguments.
                    postCommentItemView.resetPostClickListener();
                    postCommentItemView.setListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);


                    FileItem commentPicFileItem = null;
                    FileItem postPicFileItem = null;
                    FileItem avatarFileItem = null;
                    // The comment's first image goes into the comment slot and the comment
                    // author's avatar into the avatar slot. Both stay null when commentItem is
                    // null.
                    if (item.commentItem != null) {
                        if (item.commentItem.fileItemList != null
                                && !item.commentItem.fileItemList.isEmpty()) {
                            commentPicFileItem = item.commentItem.fileItemList.get(0);
                        }
                        if (item.commentItem.userItem != null) {
                            avatarFileItem = item.commentItem.userItem.avatarItem;
                        }
                    }
                    if (item.postItem != null
                            && item.postItem.fileItemList != null
                            && !item.postItem.fileItemList.isEmpty()) {
                        postPicFileItem = item.postItem.fileItemList.get(0);
                    }

                    if (commentPicFileItem != null) {
                        // Comment images are tagged "comment". Post images are tagged "content"
                        // and get fitType 2, and every bind branch uses the same convention.
                        commentPicFileItem.viewTag = "comment";
                    }
                    // The slot is cleared before loading. A null FileItem passed to loadImage then
                    // leaves it empty, not showing a recycled row's image.
                    postCommentItemView.setCommentPic(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            commentPicFileItem, postCommentItemView.getCommentPic());

                    if (postPicFileItem != null) {
                        postPicFileItem.viewTag = "content";
                        postPicFileItem.fitType = 2;
                    }
                    postCommentItemView.setPostPic(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            postPicFileItem, postCommentItemView.getPostPic());

                    if (avatarFileItem != null) {
                        avatarFileItem.isAvatar = true;
                    }
                    // This type clears the avatar to null rather than to a gender placeholder
                    // before loading.
                    postCommentItemView.setAvatar(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            avatarFileItem, postCommentItemView.getAvatar());
                }
            } else if (baseItem.itemType == TYPE_LIB_REPLY2COMMENT) {
                if (view instanceof CommunityMsgPostReplyItemView) {
                    // Library reply-to-comment: the comment image comes from commentItem, the
                    // article image from artItem, and the avatar from replyItem.libUserItem.
                    TreasuryMsgCommentItem item = (TreasuryMsgCommentItem)baseItem;
                    CommunityMsgPostReplyItemView postReplyItemView = (CommunityMsgPostReplyItemView)view;
                    postReplyItemView.setInfo(item);
                    postReplyItemView.setOnCommunityMsgThumbClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postReplyItemView.setListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postReplyItemView.setOnArtDetailClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);

                    FileItem commentPicFileItem = null;
                    FileItem postPicFileItem = null;
                    FileItem avatarFileItem = null;
                    if (item.commentItem != null
                            && item.commentItem.fileItemList != null
                            && !item.commentItem.fileItemList.isEmpty()) {
                        commentPicFileItem = item.commentItem.fileItemList.get(0);
                    }
                    if (item.replyItem != null && item.replyItem.libUserItem != null) {
                        avatarFileItem = item.replyItem.libUserItem.avatarItem;
                    }
                    if (item.artItem != null
                            && item.artItem.fileItemList != null
                            && !item.artItem.fileItemList.isEmpty()) {
                        postPicFileItem = item.artItem.fileItemList.get(0);
                    }

                    if (commentPicFileItem != null) {
                        commentPicFileItem.viewTag = "comment";
                    }
                    postReplyItemView.setCommentPic(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            commentPicFileItem, postReplyItemView.getCommentPic());

                    if (postPicFileItem != null) {
                        postPicFileItem.viewTag = "content";
                        postPicFileItem.fitType = 2;
                    }
                    postReplyItemView.setPostPic(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            postPicFileItem, postReplyItemView.getPostPic());

                    if (avatarFileItem != null) {
                        avatarFileItem.isAvatar = true;
                    }
                    if (item.replyItem != null) {
                        // With replyItem present, the LibUserItem overload gives a gender
                        // placeholder, or null when libUserItem is null or has an empty gender.
                        postReplyItemView.setAvatar(getAvatarBitmap(item.replyItem.libUserItem));
                    } else {
                        postReplyItemView.setAvatar(null);
                    }
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            avatarFileItem, postReplyItemView.getAvatar());
                }
            } else if (baseItem.itemType == TYPE_LIB_REPLY2REPLY) {
                if (view instanceof CommunityMsgPostReplyItemView) {
                    // Library reply-to-reply loads no comment picture; only the article image and
                    // the avatar are loaded.
                    TreasuryMsgReplyItem item = (TreasuryMsgReplyItem)baseItem;
                    CommunityMsgPostReplyItemView postReplyItemView = (CommunityMsgPostReplyItemView)view;
                    postReplyItemView.setInfo(item);
                    postReplyItemView.setOnCommunityMsgThumbClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postReplyItemView.setListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postReplyItemView.setOnArtDetailClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    FileItem postPicFileItem = null;
                    FileItem avatarFileItem = null;
                    if (item.artItem != null
                            && item.artItem.fileItemList != null
                            && !item.artItem.fileItemList.isEmpty()) {
                        postPicFileItem = item.artItem.fileItemList.get(0);
                    }
                    if (item.replyItem != null && item.replyItem.libUserItem != null) {
                        avatarFileItem = item.replyItem.libUserItem.avatarItem;
                    }
                    if (postPicFileItem != null) {
                        postPicFileItem.viewTag = "content";
                        postPicFileItem.fitType = 2;
                    }
                    postReplyItemView.setPostPic(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            postPicFileItem, postReplyItemView.getPostPic());

                    if (avatarFileItem != null) {
                        avatarFileItem.isAvatar = true;
                    }
                    if (item.replyItem != null) {
                        postReplyItemView.setAvatar(getAvatarBitmap(item.replyItem.libUserItem));
                    } else {
                        postReplyItemView.setAvatar(null);
                    }
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            avatarFileItem, postReplyItemView.getAvatar());
                }
            }  else if (baseItem.itemType == TYPE_PC_REPLY) {
                if (view instanceof CommunityMsgPostReplyItemView) {
                    // The avatar comes from the reply's user only when commentItem is not null,
                    // because that lookup sits inside the commentItem check.
                    CommunityPostCommentReplyItem item =  (CommunityPostCommentReplyItem)baseItem;
                    CommunityMsgPostReplyItemView postReplyItemView = (CommunityMsgPostReplyItemView)view;
                    postReplyItemView.setInfo(item);
                    postReplyItemView.setOnCommunityMsgThumbClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postReplyItemView.setOnPostDetailClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postReplyItemView.setListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);

                    FileItem commentPicFileItem = null;
                    FileItem postPicFileItem = null;
                    FileItem avatarFileItem = null;
                    if (item.commentItem != null) {
                        if (item.commentItem.fileItemList != null
                                && !item.commentItem.fileItemList.isEmpty()) {
                            commentPicFileItem = item.commentItem.fileItemList.get(0);
                        }

                        if (item.replyItem != null && item.replyItem.userItem != null) {
                            avatarFileItem = item.replyItem.userItem.avatarItem;
                        }
                    }

                    if (item.postItem != null
                            && item.postItem.fileItemList != null
                            && !item.postItem.fileItemList.isEmpty()) {
                        postPicFileItem = item.postItem.fileItemList.get(0);
                    }

                    if (commentPicFileItem != null) {
                        commentPicFileItem.viewTag = "comment";
                    }
                    postReplyItemView.setCommentPic(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            commentPicFileItem, postReplyItemView.getCommentPic());

                    if (postPicFileItem != null) {
                        postPicFileItem.viewTag = "content";
                        postPicFileItem.fitType = 2;
                    }
                    postReplyItemView.setPostPic(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            postPicFileItem, postReplyItemView.getPostPic());

                    if (avatarFileItem != null) {
                        avatarFileItem.isAvatar = true;
                    }
                    postReplyItemView.setAvatar(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            avatarFileItem, postReplyItemView.getAvatar());
                }
            } else if (baseItem.itemType == TYPE_PCR_REPLY) {
                if (view instanceof CommunityMsgPostReplyItemView) {
                    // Double replies load only the post image and the avatar, and register no
                    // thumbnail click listener.
                    CommunityDoubleReplyItem item =  (CommunityDoubleReplyItem)baseItem;
                    CommunityMsgPostReplyItemView postReplyItemView = (CommunityMsgPostReplyItemView)view;
                    postReplyItemView.setInfo(item);
                    postReplyItemView.setOnPostDetailClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postReplyItemView.setListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);

                    FileItem postPicFileItem = null;
                    FileItem avatarFileItem = null;
                    if (item.postItem != null
                            && item.postItem.fileItemList != null
                            && !item.postItem.fileItemList.isEmpty()) {
                        postPicFileItem = item.postItem.fileItemList.get(0);
                    }
                    if (item.replyItem != null && item.replyItem.userItem != null) {
                        avatarFileItem = item.replyItem.userItem.avatarItem;
                    }
                    if (postPicFileItem != null) {
                        postPicFileItem.viewTag = "content";
                        postPicFileItem.fitType = 2;
                    }
                    postReplyItemView.setPostPic(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            postPicFileItem, postReplyItemView.getPostPic());

                    if (avatarFileItem != null) {
                        avatarFileItem.isAvatar = true;
                    }
                    // The placeholder needs both replyItem and its userItem; otherwise the slot is
                    // cleared to null.
                    if (item.replyItem != null && item.replyItem.userItem != null) {
                        postReplyItemView.setAvatar(getAvatarBitmap(item.replyItem.userItem));
                    } else {
                        postReplyItemView.setAvatar(null);
                    }
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            avatarFileItem, postReplyItemView.getAvatar());
                }
            } else if (baseItem.itemType == TYPE_LIKE_POST) {
                if (view instanceof CommunityMsgPostCommentItemView) {
                    // Like-post rows load only the post image and the liker's avatar, and set no
                    // thumbnail or share-tag listener.
                    CommunityPostLikeItem item =  (CommunityPostLikeItem)baseItem;
                    CommunityMsgPostCommentItemView postCommentItemView = (CommunityMsgPostCommentItemView)view;
                    postCommentItemView.setInfo(item);
                    postCommentItemView.setOnPostDetailClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postCommentItemView.resetPostClickListener();
                    postCommentItemView.setListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);

                    FileItem postPicFileItem = null;
                    FileItem avatarFileItem = null;
                    if (item.postItem != null
                            && item.postItem.fileItemList != null
                            && !item.postItem.fileItemList.isEmpty()) {
                        postPicFileItem = item.postItem.fileItemList.get(0);
                    }
                    if (item.userItem != null) {
                        avatarFileItem = item.userItem.avatarItem;
                    }

                    if (postPicFileItem != null) {
                        postPicFileItem.viewTag = "content";
                        postPicFileItem.fitType = 2;
                    }
                    postCommentItemView.setPostPic(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            postPicFileItem, postCommentItemView.getPostPic());

                    if (avatarFileItem != null) {
                        avatarFileItem.isAvatar = true;
                    }
                    postCommentItemView.setAvatar(getAvatarBitmap(item.userItem));
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            avatarFileItem, postCommentItemView.getAvatar());
                }
            } else if (baseItem.itemType == TYPE_LIB_COMMENT_LIKE) {
                if (view instanceof CommunityMsgPostReplyItemView) {
                    // Library comment-like: the avatar comes from libUserItem, the comment image
                    // from libCommentItem, and the article image from libArtItem.
                    TreasuryMsgLikeItem item =  (TreasuryMsgLikeItem)baseItem;
                    CommunityMsgPostReplyItemView postReplyItemView = (CommunityMsgPostReplyItemView)view;
                    postReplyItemView.setInfo(item);
                    postReplyItemView.setOnCommunityMsgThumbClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postReplyItemView.setListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postReplyItemView.setOnArtDetailClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);

                    FileItem avatarFileItem = null;
                    FileItem commentPicFileItem = null;
                    FileItem postPicFileItem = null;
                    if (item.libUserItem != null) {
                        avatarFileItem = item.libUserItem.avatarItem;
                    }
                    if (item.libCommentItem != null
                            && item.libCommentItem.fileItemList != null
                            && !item.libCommentItem.fileItemList.isEmpty()) {
                        commentPicFileItem = item.libCommentItem.fileItemList.get(0);
                    }
                    if (item.libArtItem != null
                            && item.libArtItem.fileItemList != null
                            && !item.libArtItem.fileItemList.isEmpty()) {
                        postPicFileItem = item.libArtItem.fileItemList.get(0);
                    }

                    if (commentPicFileItem != null) {
                        commentPicFileItem.viewTag = "comment";
                    }
                    postReplyItemView.setCommentPic(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            commentPicFileItem, postReplyItemView.getCommentPic());
                    if (postPicFileItem != null) {
                        postPicFileItem.viewTag = "content";
                        postPicFileItem.fitType = 2;
                    }
                    postReplyItemView.setPostPic(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            postPicFileItem, postReplyItemView.getPostPic());
                    if (avatarFileItem != null) {
                        avatarFileItem.isAvatar = true;
                    }
                    postReplyItemView.setAvatar(getAvatarBitmap(item.libUserItem));
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            avatarFileItem, postReplyItemView.getAvatar());
                }
            } else if (baseItem.itemType == TYPE_LIKE_COMMENT) {
                if (view instanceof CommunityMsgPostReplyItemView) {
                    // Community comment-like: the liker's avatar, the comment's first image and
                    // the post's first image, each loaded only when its list is not empty.
                    CommunityCommentLikeItem item =  (CommunityCommentLikeItem)baseItem;
                    CommunityMsgPostReplyItemView postReplyItemView = (CommunityMsgPostReplyItemView)view;
                    postReplyItemView.setInfo(item);
                    postReplyItemView.setOnCommunityMsgThumbClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postReplyItemView.setOnPostDetailClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postReplyItemView.setListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);

                    FileItem avatarFileItem = null;
                    FileItem commentPicFileItem = null;
                    FileItem postPicFileItem = null;
                    if (item.userItem != null) {
                        avatarFileItem = item.userItem.avatarItem;
                    }
                    if (item.commentItem != null
                            && item.commentItem.fileItemList != null
                            && !item.commentItem.fileItemList.isEmpty()) {
                        commentPicFileItem = item.commentItem.fileItemList.get(0);
                    }
                    if (item.postItem != null
                            && item.postItem.fileItemList != null
                            && !item.postItem.fileItemList.isEmpty()) {
                        postPicFileItem = item.postItem.fileItemList.get(0);
                    }

                    if (commentPicFileItem != null) {
                        commentPicFileItem.viewTag = "comment";
                    }
                    postReplyItemView.setCommentPic(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            commentPicFileItem, postReplyItemView.getCommentPic());
                    if (postPicFileItem != null) {
                        postPicFileItem.viewTag = "content";
                        postPicFileItem.fitType = 2;
                    }
                    postReplyItemView.setPostPic(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            postPicFileItem, postReplyItemView.getPostPic());
                    if (avatarFileItem != null) {
                        avatarFileItem.isAvatar = true;
                    }
                    postReplyItemView.setAvatar(getAvatarBitmap(item.userItem));
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            avatarFileItem, postReplyItemView.getAvatar());
                }
            } else if (baseItem.itemType == TYPE_MORE) {
                // The more row's spinner shows while the inherited mIsGetMore flag is set. A
                // missing holder leaves the view as it is.
                Common.MoreItemHolder holder = (Common.MoreItemHolder)view.getTag();
                if (holder != null) {
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }  else if (baseItem.itemType == TYPE_NEW_MSG) {
                // The title row uses the holder set at inflation, and an empty title clears the
                // recycled text.
                TitleItem item = (TitleItem) baseItem;
                Common.TitleHolder holder = (Common.TitleHolder)view.getTag();
                if (holder != null) {
                    if (!TextUtils.isEmpty(item.title)) {
                        holder.titleTv.setText(item.title);
                    } else {
                        holder.titleTv.setText("");
                    }
                }
            } else if (baseItem.itemType == TYPE_ALL_LIKE_FOLLOW) {
                final FollowLikeItem item = (FollowLikeItem)baseItem;
                FollowLikeHolder holder = (FollowLikeHolder) view.getTag();
                if (holder != null) {
                    // Titles are replaced only when not empty, so a recycled view can keep an
                    // earlier row's title when this row has none.
                    if (!TextUtils.isEmpty(item.likeTitle)) {
                        holder.likeTitleTv.setText(item.likeTitle);
                    }
                    if (!TextUtils.isEmpty(item.followTitle)) {
                        holder.followTitleTv.setText(item.followTitle);
                    }
                    // Badges show the exact count up to 99 and "99+" from 100; zero or less hides
                    // the badge. For example, 7 shows "7" and 150 shows "99+".
                    if (item.unReadFollowCount > 0) {
                        if (item.unReadFollowCount < 100) {
                            holder.followCountTv.setText(String.valueOf(item.unReadFollowCount));
                        } else {
                            holder.followCountTv.setText("99+");
                        }
                        holder.followCountTv.setVisibility(View.VISIBLE);
                    } else {
                        holder.followCountTv.setText("");
                        holder.followCountTv.setVisibility(View.GONE);
                    }

                    if (item.unReadLikeCount > 0) {
                        if (item.unReadLikeCount < 100) {
                            holder.likeCountTv.setText(String.valueOf(item.unReadLikeCount));
                        } else {
                            holder.likeCountTv.setText("99+");
                        }
                        holder.likeCountTv.setVisibility(View.VISIBLE);
                    } else {
                        holder.likeCountTv.setText("");
                        holder.likeCountTv.setVisibility(View.GONE);
                    }
                    // Listeners are set again on each bind and capture this row's item, so the
                    // count passed to toLikeFollowList is the one from this bind.
                    holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toLikeFollowList(0, item.unReadLikeCount);
                        }
                    });
                    holder.followLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toLikeFollowList(1, item.unReadFollowCount);
                        }
                    });
                }
            }  else if (baseItem.itemType == TYPE_ALL_LIKE) {
                // The like-only bar uses the same badge rules and click target as the like half of
                // the two-bar row.
                final FollowLikeItem item = (FollowLikeItem)baseItem;
                FollowLikeHolder holder = (FollowLikeHolder) view.getTag();
                if (holder != null) {
                    if (!TextUtils.isEmpty(item.likeTitle)) {
                        holder.likeTitleTv.setText(item.likeTitle);
                    }
                    if (item.unReadLikeCount > 0) {
                        if (item.unReadLikeCount < 100) {
                            holder.likeCountTv.setText(String.valueOf(item.unReadLikeCount));
                        } else {
                            holder.likeCountTv.setText("99+");
                        }
                        holder.likeCountTv.setVisibility(View.VISIBLE);
                    } else {
                        holder.likeCountTv.setText("");
                        holder.likeCountTv.setVisibility(View.GONE);
                    }
                    holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toLikeFollowList(0, item.unReadLikeCount);
                        }
                    });
                }
            } else if (baseItem.itemType == TYPE_IDEA_ANSWER) {
                if (view instanceof CommunityMsgPostCommentItemView) {
                    // Idea answer rows clear the comment slot and load nothing into it. The
                    // question photo goes into the post slot, and tapping the question opens
                    // IdeaContainerActivity's question detail.
                    MsgIdeaAnswerItem item =  (MsgIdeaAnswerItem)baseItem;
                    CommunityMsgPostCommentItemView postCommentItemView = (CommunityMsgPostCommentItemView)view;
                    postCommentItemView.setListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postCommentItemView.setInfo(item);
                    postCommentItemView.setOnCommunityMsgThumbClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postCommentItemView.setOnQuestionDetailClickListener(new CommunityMsgPostInfoView.OnQuestionDetailClickListener(){

                        @Override
                        public void onQuestionDetailClick(long qid) {
                            Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(com.dw.btime.usermsg.InterActionMsgBaseActivity.this, qid);
                            startActivity(intent);
                        }
                    });
                    postCommentItemView.setIdeaMsgReplyClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    FileItem avatarFileItem = null;
                    FileItem articlePhoto = null;
                    if (item != null) {
                        avatarFileItem = item.avatarItem;
                        articlePhoto = item.questionPhoto;
                    }

                    postCommentItemView.setCommentPic(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            (FileItem) null, postCommentItemView.getCommentPic());
                    if (articlePhoto != null) {
                        articlePhoto.viewTag = "content";
                        articlePhoto.fitType = 2;
                    }
                    postCommentItemView.setPostPic(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            articlePhoto, postCommentItemView.getPostPic());

                    if (avatarFileItem != null) {
                        avatarFileItem.isAvatar = true;
                    }
                    postCommentItemView.setAvatar(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            avatarFileItem, postCommentItemView.getAvatar());
                }
            }  else if (baseItem.itemType == TYPE_IDEA_LIKE_ANSWER) {
                if (view instanceof CommunityMsgPostCommentItemView) {
                    // Idea answer-like rows fill only the post slot (answer photo) and the avatar,
                    // and set no thumbnail listener.
                    MsgIdeaLikeAnswerItem item =  (MsgIdeaLikeAnswerItem)baseItem;
                    CommunityMsgPostCommentItemView postCommentItemView = (CommunityMsgPostCommentItemView)view;
                    postCommentItemView.setListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postCommentItemView.setInfo(item);
                    postCommentItemView.setOnPostDetailClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);

                    FileItem avatarFileItem = null;
                    FileItem articlePhoto = null;
                    if (item.answerPhoto != null) {
                        articlePhoto = item.answerPhoto;
                    }

                    if (item.avatarItem != null) {
                        avatarFileItem = item.avatarItem;
                    }

                    if (articlePhoto != null) {
                        articlePhoto.viewTag = "content";
                        articlePhoto.fitType = 2;
                    }
                    postCommentItemView.setPostPic(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            articlePhoto, postCommentItemView.getPostPic());

                    if (avatarFileItem != null) {
                        avatarFileItem.isAvatar = true;
                    }
                    postCommentItemView.setAvatar(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            avatarFileItem, postCommentItemView.getAvatar());
                }
            }  else if (baseItem.itemType == TYPE_IDEA_COMMENT) {
                if (view instanceof CommunityMsgPostCommentItemView) {
                    // Idea comment rows load the comment photo, the answer photo and the avatar.
                    // Reply taps come back through the idea reply callbacks.
                    MsgIdeaCommentItem item =  (MsgIdeaCommentItem)baseItem;
                    CommunityMsgPostCommentItemView postCommentItemView = (CommunityMsgPostCommentItemView)view;
                    postCommentItemView.setListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postCommentItemView.setInfo(item);
                    postCommentItemView.setOnCommunityMsgThumbClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postCommentItemView.setOnPostDetailClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postCommentItemView.setIdeaMsgReplyClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);

                    FileItem commentPhoto = null;
                    FileItem avatarFileItem = null;
                    FileItem articlePhoto = null;
                    if (item.commentPhoto != null) {
                        commentPhoto = item.commentPhoto;
                    }

                    if (item.avatarItem != null) {
                        avatarFileItem = item.avatarItem;
                    }

                    if (item.answerPhoto != null) {
                        articlePhoto = item.answerPhoto;
                    }

                    if (commentPhoto != null) {
                        commentPhoto.viewTag = "comment";
                    }
                    postCommentItemView.setCommentPic(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            commentPhoto, postCommentItemView.getCommentPic());

                    if (articlePhoto != null) {
                        articlePhoto.viewTag = "content";
                        articlePhoto.fitType = 2;
                    }
                    postCommentItemView.setPostPic(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            articlePhoto, postCommentItemView.getPostPic());

                    if (avatarFileItem != null) {
                        avatarFileItem.isAvatar = true;
                    }
                    postCommentItemView.setAvatar(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            avatarFileItem, postCommentItemView.getAvatar());
                }
            }  else if (baseItem.itemType == TYPE_IDEA_LIKE_COMMENT) {
                if (view instanceof CommunityMsgPostReplyItemView) {
                    // Idea comment-like rows bind like the comment row but in the reply layout,
                    // without the idea reply listener.
                    MsgIdeaLikeCommentItem item =  (MsgIdeaLikeCommentItem)baseItem;
                    CommunityMsgPostReplyItemView postReplyItemView = (CommunityMsgPostReplyItemView)view;
                    postReplyItemView.setInfo(item);
                    postReplyItemView.setOnCommunityMsgThumbClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postReplyItemView.setOnPostDetailClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postReplyItemView.setListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);

                    FileItem commentPhoto = null;
                    FileItem avatarFileItem = null;
                    FileItem articlePhoto = null;
                    if (item.avatarItem != null) {
                        avatarFileItem = item.avatarItem;
                    }

                    if (item.commentPhoto != null) {
                        commentPhoto = item.commentPhoto;
                    }

                    if (item.answerPhoto != null) {
                        articlePhoto = item.answerPhoto;
                    }

                    if (commentPhoto != null) {
                        commentPhoto.viewTag = "comment";
                    }
                    postReplyItemView.setCommentPic(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            commentPhoto, postReplyItemView.getCommentPic());

                    if (articlePhoto != null) {
                        articlePhoto.viewTag = "content";
                        articlePhoto.fitType = 2;
                    }
                    postReplyItemView.setPostPic(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            articlePhoto, postReplyItemView.getPostPic());

                    if (avatarFileItem != null) {
                        avatarFileItem.isAvatar = true;
                    }
                    postReplyItemView.setAvatar(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            avatarFileItem, postReplyItemView.getAvatar());
                }
            } else if (baseItem.itemType == TYPE_IDEA_REPLY_2_COMMENT) {
                if (view instanceof CommunityMsgPostReplyItemView) {
                    // Idea reply-to-comment rows load the comment photo, the answer photo and the
                    // avatar, and take idea reply taps.
                    MsgIdeaReply2CommentItem item =  (MsgIdeaReply2CommentItem)baseItem;
                    CommunityMsgPostReplyItemView postReplyItemView = (CommunityMsgPostReplyItemView)view;
                    postReplyItemView.setInfo(item);
                    postReplyItemView.setOnCommunityMsgThumbClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postReplyItemView.setOnPostDetailClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postReplyItemView.setIdeaMsgReplyClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postReplyItemView.setListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);

                    FileItem commentPhoto = null;
                    FileItem avatarFileItem = null;
                    FileItem articlePhoto = null;
                    if (item.commentPhoto != null) {
                        commentPhoto = item.commentPhoto;
                    }

                    if (item.avatarItem != null) {
                        avatarFileItem = item.avatarItem;
                    }

                    if (item.answerPhoto != null) {
                        articlePhoto = item.answerPhoto;
                    }

                    if (commentPhoto != null) {
                        commentPhoto.viewTag = "comment";
                    }
                    postReplyItemView.setCommentPic(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            commentPhoto, postReplyItemView.getCommentPic());

                    if (articlePhoto != null) {
                        articlePhoto.viewTag = "content";
                        articlePhoto.fitType = 2;
                    }
                    postReplyItemView.setPostPic(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            articlePhoto, postReplyItemView.getPostPic());

                    if (avatarFileItem != null) {
                        avatarFileItem.isAvatar = true;
                    }
                    postReplyItemView.setAvatar(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            avatarFileItem, postReplyItemView.getAvatar());
                }
            } else if (baseItem.itemType == TYPE_IDEA_REPLY_2_REPLY) {
                if (view instanceof CommunityMsgPostReplyItemView) {
                    // Idea reply-to-reply rows load only the answer photo and the avatar.
                    MsgIdeaReply2ReplyItem item =  (MsgIdeaReply2ReplyItem)baseItem;
                    CommunityMsgPostReplyItemView postReplyItemView = (CommunityMsgPostReplyItemView)view;
                    postReplyItemView.setInfo(item);
                    postReplyItemView.setOnCommunityMsgThumbClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postReplyItemView.setOnPostDetailClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postReplyItemView.setIdeaMsgReplyClickListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);
                    postReplyItemView.setListener(com.dw.btime.usermsg.InterActionMsgBaseActivity.this);

                    FileItem avatarFileItem = null;
                    FileItem articlePhoto = null;
                    if (item.answerPhoto != null) {
                        articlePhoto = item.answerPhoto;
                    }

                    if (item.avatarItem != null) {
                        avatarFileItem = item.avatarItem;
                    }

                    if (articlePhoto != null) {
                        articlePhoto.viewTag = "content";
                        articlePhoto.fitType = 2;
                    }
                    postReplyItemView.setPostPic(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            articlePhoto, postReplyItemView.getPostPic());

                    if (avatarFileItem != null) {
                        avatarFileItem.isAvatar = true;
                    }
                    postReplyItemView.setAvatar(null);
                    BTImageLoader.loadImage(com.dw.btime.usermsg.InterActionMsgBaseActivity.this,
                            avatarFileItem, postReplyItemView.getAvatar());
                }
            }
            return view;
        }

        /**
         * Default avatars are decoded once and held through soft references, so memory pressure
         * may free them. Each getter decodes again when the reference is null, cleared or points
         * at a recycled bitmap.
         */
        private SoftReference<Bitmap> femaleAvatarRef, maleAvatarRef;

        /**
         * A null user gets the female default. Otherwise the bitmap is chosen by the user's gender
         * string.
         */
        private Bitmap getAvatarBitmap(CommunityUserItem item) {
            Bitmap bitmap = null;
            if (item != null) {
                bitmap = getGenderAvatar(item.gender);
            } else {
                if (femaleAvatarRef != null
                        && femaleAvatarRef.get() != null
                        && !femaleAvatarRef.get().isRecycled()) {
                    bitmap = femaleAvatarRef.get();
                } else {
                    bitmap = BitmapFactory.decodeResource(com.dw.btime.usermsg.InterActionMsgBaseActivity.this.getResources(),
                            R.drawable.ic_relative_default_f);
                    femaleAvatarRef = new SoftReference<>(bitmap);
                }
            }
            return bitmap;
        }

        /**
         * A null library user gives null instead of a default, so the slot shows nothing until the
         * real avatar loads.
         */
        private Bitmap getAvatarBitmap(LibUserItem item) {
            Bitmap bitmap = null;
            if (item != null) {
                bitmap = getGenderAvatar(item.gender);
            }
            return bitmap;
        }

        /**
         * An empty gender gives null. Otherwise Utils.isMan picks the male default, and every
         * other value gets the female default.
         */
        private Bitmap getGenderAvatar(String gender) {
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(gender)) {
                if (Utils.isMan(gender)) {
                    if (maleAvatarRef != null
                            && maleAvatarRef.get() != null
                            && !maleAvatarRef.get().isRecycled()) {
                        bitmap = maleAvatarRef.get();
                    } else {
                        bitmap = BitmapFactory.decodeResource(com.dw.btime.usermsg.InterActionMsgBaseActivity.this.getResources(),
                                R.drawable.ic_relative_default_m);
                        maleAvatarRef = new SoftReference<>(bitmap);
                    }
                } else {
                    if (femaleAvatarRef != null
                            && femaleAvatarRef.get() != null
                            && !femaleAvatarRef.get().isRecycled()) {
                        bitmap = femaleAvatarRef.get();
                    } else {
                        bitmap = BitmapFactory.decodeResource(com.dw.btime.usermsg.InterActionMsgBaseActivity.this.getResources(),
                                R.drawable.ic_relative_default_f);
                        femaleAvatarRef = new SoftReference<>(bitmap);
                    }

                }
            }
            return bitmap;
        }
    }
    
    /**
     * View lookups for the like/follow bars, filled when getView inflates a bar row and read back
     * through the view tag. The like-only bar leaves the follow fields null.
     */
    public static class FollowLikeHolder {
        View likeLayout;//点赞
        View followLayout;//关注
        TextView likeTitleTv;//"点赞"
        TextView followTitleTv;//"关注"
        TextView likeCountTv;//点赞未读数
        TextView followCountTv;//关注未读数字

        protected FollowLikeHolder() {
        }
    }
}
