/*
 * Shows one library comment in a list header with its replies as rows beneath it. onCreate reads
 * the comment id, content type and item id from the intent, builds the views and asks the treasury
 * manager for the comment detail. The answers arrive later through message receivers keyed by
 * request path. The detail, reply-list, like and reply-add receivers drop messages for a different
 * comment id. The header is filled by bindComment, while the inherited mItems list holds BaseItem
 * rows (type 0 for a reply, type 3 for the load-more row) that ReplyListAdapter draws. Liking,
 * replying, deleting, reporting and blocking are sent as treasury manager requests, and the screen
 * changes only when each response message comes back.
 */
package com.dw.btime.treasury;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.core.utils.ClipboardUtils;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.library.LibraryComment;
import com.bravero.webser.library.api.LibraryCommentRes;
import com.dw.btime.dto.library.LibraryReply;
import com.dw.btime.dto.library.LibraryReplyListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.treasury.view.TreasuryCommentItem;
import com.dw.btime.treasury.view.TreasuryReplyItem;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTClickSpanTextView;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the clickable-span listener so that tapping the replied-to name inside a reply row
 * lands in onSpanClick, which opens that user's profile.
 */
public class TreasuryCommentDetailActivity extends BTListBaseActivity implements BTClickSpanTextView.OnClickableSpanListener {
    /**
     * Like button in the list header; its icon and count views below are redrawn by
     * playZanAnimation, updateZanView and bindComment.
     */
    private View zanButton;
    private ImageView zanIconView;
    private TextView zanCountView;

    private ImageView userAvatarView;
    private MonitorTextView displayNameView;
    private TextView timeView;

    private MonitorTextView contentView;
    private ImageView thumbView;

    private MonitorTextView commentEditView;
    private LinearLayout commentBar;

    /**
     * Loaded once in onCreate and restarted on every accepted like tap.
     */
    private Animation zanAnimation;
    /**
     * Colour for the replied-to name span in reply rows, read once so getView does not look it up
     * per row.
     */
    private int blueColor;
    /**
     * Set in onPause and cleared in onResume; receivers check it before showing most tips and
     * errors, so a screen in the background stays quiet.
     */
    private boolean paused;
    /**
     * Comment shown by this screen, 0 when the intent has no id; every request uses it and several
     * receivers compare incoming messages against it.
     */
    private long commentId;
    /**
     * Author uid of the comment, taken from the detail response and bindComment; used for the
     * own-comment check and as the reply target uid when replying to the comment itself.
     */
    private long commentUid;
    /**
     * Author screen name used in the reply hint; it keeps its previous value, null at first, when
     * the author has no screen name.
     */
    private String replyToName;
    /**
     * Current like state; a tap requests the opposite, the like response overwrites it from the
     * message bundle and flips it back when the request failed.
     */
    private boolean liked;
    /**
     * Like count baseline from bindComment, moved by one per successful like or unlike in
     * updateZanView.
     */
    private int likeCount;
    /**
     * Files attached to the comment, kept so a thumbnail tap can open the gallery over all of
     * them.
     */
    private List<FileItem> fileItems;
    private TreasuryCommentDetailActivity.ReplyListAdapter adapter;
    /**
     * True from playZanAnimation until the like response arrives; the like button ignores taps
     * while it is set, so only one like request is pending at a time.
     */
    private boolean zanInProgress = false;
    /**
     * Replies collected so far: the detail response sets it, each loaded page is appended, and
     * addReply adds to it only when no load-more row is present.
     */
    private List<LibraryReply> replies;
    /**
     * Paging cursor from the latest detail or reply-list response; 0 means no cursor, which keeps
     * the load-more row from being added.
     */
    private long replyStartId;
    /**
     * Read from the intent; when true, reports use complain type 6 whatever the content type is.
     */
    private boolean fromNews;
    /**
     * Defaults to -1 when missing; sent with like requests and passed to the compose screen.
     */
    private int contentType;
    private int itemId;
    /**
     * Main-thread handler used only to delay the like request.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paused = false;
        // All extras are read before setContentView; newIntent never sets from_news, so screens
        // opened through it report with the content-type mapping.
        contentType = getIntent().getIntExtra("treasury_content_type", -1);
        itemId = getIntent().getIntExtra("treasury_item_id", -1);
        fromNews = getIntent().getBooleanExtra("from_news", false);
        zanAnimation = AnimationUtils.loadAnimation(this, R.anim.community_zan_anim);
        commentId = getIntent().getLongExtra("community_comment_id", 0L);
        blueColor = getResources().getColor(R.color.B1);

        // The layout must be set before initViews looks up views, and loadDetail comes last
        // because it switches the inherited state to loading.
        setContentView(R.layout.treasury_comment_detail);
        initViews();
        loadDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared here so tips shown by receivers reappear once the screen is in front again.
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Shows the icon for the state the tap is switching to, so when liked is true the plain praise
     * icon appears at once. The response later redraws the icon through updateZanView. Cancelling
     * and clearing first lets a new tap restart the animation from its beginning.
     */
    private void playZanAnimation() {
        if (zanIconView == null || zanAnimation == null) {
            return;
        }
        if (liked) {
            zanIconView.setImageResource(R.drawable.ic_comment_common_praise);
        } else {
            zanIconView.setImageResource(R.drawable.ic_comment_common_praised);
        }
        zanAnimation.cancel();
        zanIconView.clearAnimation();
        zanIconView.startAnimation(zanAnimation);
        // Cleared only by the like receiver, so until then the like button accepts no more taps.
        zanInProgress = true;
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Block-user result: ends the waiting dialog and, while in front, shows either a success
        // tip or an error (a network error by code, otherwise the server message).
        registerMessageReceiver("/lib/opt/black/user/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    if (!paused) {
                        CommonUI.showTipInfo(TreasuryCommentDetailActivity.this, R.string.str_oper_succeed);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(TreasuryCommentDetailActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(TreasuryCommentDetailActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Detail response. Messages for other comment ids are ignored, and setState(0) ends the
        // loading state started by loadDetail before the header and rows are rebuilt.
        registerMessageReceiver("/library/comment/get/by/id", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                long commentId = 0;
                if (data != null) {
                    commentId = data.getLong("community_comment_id", 0);
                }
                if (commentId != TreasuryCommentDetailActivity.this.commentId) {
                    return;
                }
                setState(0, false, false, false);
                if (BaseActivity.isMessageOK(msg)) {
                    LibraryCommentRes res = (LibraryCommentRes) msg.obj;
                    if (res != null) {
                        // The tracking info is kept in the inherited field so later analytics
                        // calls (image view, like, complain) carry it.
                        mLogTrack = res.getLogTrackInfo();
                        bindComment(res.getLibraryComment());
                        // A missing cursor is stored as 0, which setReplies reads as no further
                        // page.
                        if (res.getReplyStartId() != null) {
                            replyStartId = res.getReplyStartId().longValue();
                        } else {
                            replyStartId = 0;
                        }
                        if (res.getLibraryComment() != null) {
                            if (res.getLibraryComment().getUid() != null) {
                                commentUid = res.getLibraryComment().getUid().longValue();
                            }
                            // If the response has no reply list, the replies field keeps its
                            // earlier value, so setReplies redraws the rows already held instead
                            // of clearing them.
                            if (res.getLibraryComment().getReplyList() != null) {
                                replies = res.getLibraryComment().getReplyList();
                            }
                            setReplies(replies);
                        }
                    }
                } else {
                    //提示评论已删除
                    if (msg.arg1 == 12003 || msg.arg1 == 12005) {
                        // Error codes 12003 and 12005 show the comment-not-exist text in the empty
                        // view whatever rows already exist.
                        setEmptyVisible(true, false, getResources().getString(R.string.str_community_comment_not_exsit));
                    } else {
                        // Other errors show the default empty view only when no rows exist yet, so
                        // a failed reload leaves the rows on screen.
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });

        // Reply page response. It is filtered by comment id, resets the state set by
        // loadMoreReplies, stores the next cursor and adds the page to the replies field.
        registerMessageReceiver("/library/reply/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                long commentId = 0;
                if (data != null) {
                    commentId = data.getLong("community_comment_id", 0);
                }
                if (commentId != TreasuryCommentDetailActivity.this.commentId) {
                    return;
                }
                setState(0, false, false, false);
                List<LibraryReply> replies = null;
                if (BaseActivity.isMessageOK(msg)) {
                    LibraryReplyListRes res = (LibraryReplyListRes) msg.obj;
                    if (res != null) {
                        replies = res.getReplyList();
                        if (res.getReplyStartId() != null) {
                            replyStartId = res.getReplyStartId();
                        } else {
                            replyStartId = 0;
                        }
                        if (TreasuryCommentDetailActivity.this.replies == null) {
                            TreasuryCommentDetailActivity.this.replies = new ArrayList<>();
                        }
                        if (res.getReplyList() != null) {
                            TreasuryCommentDetailActivity.this.replies.addAll(res.getReplyList());
                        }
                    }
                }
                // Called on failure too, with null: appendReplies then removes the load-more row
                // and adds nothing, so a failed page ends paging until the detail is loaded again.
                appendReplies(replies);
            }
        });

        // Like response. Example: liked false and count 4; a tap sends like=true; on success liked
        // becomes true and updateZanView raises the count to 5; on failure liked flips back to
        // false and the count stays 4.
        registerMessageReceiver("/library/comment/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                final Bundle data = msg.getData();
                long commentId = 0;
                if (data != null) {
                    commentId = data.getLong("community_comment_id", 0);
                }
                if (commentId != TreasuryCommentDetailActivity.this.commentId) {
                    return;
                }
                // The requested state comes back in the bundle and replaces the local flag, so the
                // flag matches what was actually sent.
                if (data != null) {
                    liked = data.getBoolean("community_comment_like", false);
                }
                boolean success = true;
                if (!isMessageOK(msg)) {
                    liked = !liked;
                    success = false;
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(TreasuryCommentDetailActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(TreasuryCommentDetailActivity.this, getErrorInfo(msg));
                        }
                    }
                }
                updateZanView(success);
                // Reset only after the view is redrawn, which re-enables the like button.
                zanInProgress = false;
            }
        });
        // Reply-add response. It is handled only when the bundle marks it as sent from this screen
        // and names this comment; only the first reply in the returned list is added.
        registerMessageReceiver("/library/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                boolean fromTreasuryCommentDetail = true;
                long commentId = 0;
                Bundle data = msg.getData();
                if (data != null) {
                    fromTreasuryCommentDetail = data.getBoolean("from_treasury_comment_detail", false);
                    commentId = data.getLong("community_comment_id", 0);
                }
                if (!fromTreasuryCommentDetail || commentId != TreasuryCommentDetailActivity.this.commentId) {
                    return;
                }
                if (isMessageOK(msg)) {
                    LibraryReplyListRes res = (LibraryReplyListRes) msg.obj;
                    if (res != null && res.getReplyList() != null && !res.getReplyList().isEmpty()) {
                        LibraryReply reply = res.getReplyList().get(0);
                        addReply(reply);
                    }
                }
            }
        });
        // User delete result. On success the row with that reply id is removed and a tip is shown
        // even while paused; errors are shown only while in front.
        registerMessageReceiver("/library/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                Bundle data = msg.getData();
                long replyId = 0;
                if (data != null) {
                    replyId = data.getLong("community_reply_id", 0);
                }
                if (BaseActivity.isMessageOK(msg)) {
                    removeReply(replyId);
                    CommonUI.showTipInfo(TreasuryCommentDetailActivity.this, R.string.str_community_delete_success);
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(TreasuryCommentDetailActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(TreasuryCommentDetailActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Operator delete result, handled like a user delete: remove the row on success, otherwise
        // show the error while in front.
        registerMessageReceiver("/lib/opt/library/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                Bundle data = msg.getData();
                long replyId = 0;
                if (data != null) {
                    replyId = data.getLong("community_reply_id", 0);
                }
                if (BaseActivity.isMessageOK(msg)) {
                    removeReply(replyId);
                    CommonUI.showTipInfo(TreasuryCommentDetailActivity.this, R.string.str_community_delete_success);
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(TreasuryCommentDetailActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(TreasuryCommentDetailActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Complaint result from confirmReport, shown as a tip or an error only while in front.
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    if (!paused) {
                        CommonUI.showTipInfo(TreasuryCommentDetailActivity.this, R.string.str_community_report_success);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(TreasuryCommentDetailActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(TreasuryCommentDetailActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds a newly posted reply. While a load-more row exists the reply is neither stored nor
     * shown, because appending it to mItems would place it after the load-more row. Otherwise it
     * goes into both replies and mItems.
     */
    private void addReply(LibraryReply reply) {
        if (reply == null) {
            return;
        }
        boolean hasLoadMore = hasLoadMoreItem();
        if (!hasLoadMore) {
            if (replies == null) {
                replies = new ArrayList<>();
            }
            replies.add(reply);
        }
        TreasuryReplyItem commonReplyItem = new TreasuryReplyItem(0, reply);
        if (mItems != null && !hasLoadMore) {
            mItems.add(commonReplyItem);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear scan of mItems for a type 3 row; false when the list is null or empty.
     */
    private boolean hasLoadMoreItem() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == 3) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the first reply row whose id matches and notifies the adapter only if one was
     * removed. The replies field is left unchanged, and an unknown id (0 when the bundle lacks it)
     * changes nothing.
     */
    private void removeReply(long replyId) {
        boolean changed = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == 0) {
                    TreasuryReplyItem item = (TreasuryReplyItem) baseItem;
                    if (replyId == item.replyId) {
                        mItems.remove(i);
                        changed = true;
                        break;
                    }
                }
            }
        }
        if (changed) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The icon follows liked. The count moves only on success, and a count of 0 or below shows the
     * like label instead of a number.
     */
    private void updateZanView(boolean success) {
        if (zanCountView == null) {
            return;
        }
        if (liked) {
            zanIconView.setImageResource(R.drawable.ic_comment_common_praised);
        } else {
            zanIconView.setImageResource(R.drawable.ic_comment_common_praise);
        }
        if (success) {
            if (liked) {
                likeCount++;
            } else {
                likeCount--;
            }
        }
        if (likeCount > 0) {
            zanCountView.setText(likeCount + "");
        } else {
            zanCountView.setText(R.string.str_community_zan);
        }
    }

    /**
     * Rebuilds all rows from a full reply list. An existing reply row with the same id is updated
     * in place and taken out of the old list so the object is reused. A load-more row is added
     * only when there are at least 100 replies and the cursor is non-zero: 100 replies with cursor
     * 5321 give 100 rows plus the load-more row, while 99 replies give none.
     */
    private void setReplies(List<LibraryReply> replies) {
        List<BaseItem> list = new ArrayList<>();
        if (replies != null) {
            boolean hasMore = false;
            long id = 0;
            if (replies.size() >= 100 && replyStartId != 0) {
                hasMore = true;
            }
            for (int i = 0; i < replies.size(); i++) {
                LibraryReply reply = replies.get(i);
                if (reply != null) {
                    if (reply.getId() != null) {
                        id = reply.getId();
                    }
                    TreasuryReplyItem treasuryReplyItem;
                    if (mItems != null) {
                        treasuryReplyItem = null;
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem baseItem = mItems.get(j);
                            if (baseItem != null && baseItem.itemType == 0) {
                                TreasuryReplyItem item = (TreasuryReplyItem) baseItem;
                                if (id == item.replyId) {
                                    item.update(reply);
                                    mItems.remove(j);
                                    treasuryReplyItem = item;
                                }
                            }
                        }
                    } else {
                        treasuryReplyItem = null;
                    }
                    if (treasuryReplyItem == null) {
                        treasuryReplyItem = new TreasuryReplyItem(0, reply);
                    }
                    list.add(treasuryReplyItem);
                }
            }
            if (hasMore) {
                BaseItem item = new BaseItem(3);
                list.add(item);
            }
        }
        // Replaces the row list; the first call also creates the adapter and attaches it, and
        // later calls only notify it.
        mItems = list;
        if (adapter == null) {
            adapter = new TreasuryCommentDetailActivity.ReplyListAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends one page of replies. The last load-more row is removed first, the new rows are added
     * after the existing ones, and a new load-more row is added only if this page also has 100 or
     * more replies and a non-zero cursor. The empty view then reflects whether any rows remain.
     */
    private void appendReplies(List<LibraryReply> replies) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            if (mItems.size() > 0) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem != null && baseItem.itemType == 3) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        boolean hasMore = false;
        if (replies != null && !replies.isEmpty()) {
            if (replies.size() >= 100 && replyStartId != 0) {
                hasMore = true;
            }
            for (int i = 0; i < replies.size(); i++) {
                LibraryReply reply = replies.get(i);
                if (reply != null) {
                    TreasuryReplyItem treasuryReplyItem = new TreasuryReplyItem(0, reply);
                    mItems.add(treasuryReplyItem);
                }
            }
        }
        if (hasMore) {
            BaseItem item = new BaseItem(3);
            mItems.add(item);
        }
        if (mItems != null && !mItems.isEmpty()) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }
        if (adapter == null) {
            adapter = new TreasuryCommentDetailActivity.ReplyListAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Wires the title bar, empty view, list and comment bar, then adds the header; the header must
     * be added before setReplies sets the adapter.
     */
    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_community_detail_comment);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View host) {
                closeActivity();
            }
        });
        // A double tap on the title scrolls the list back to the top.
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View host) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        mEmpty = findViewById(R.id.empty);
        // The empty view consumes every touch, so taps do not reach the list beneath it.
        mEmpty.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mProgress = findViewById(R.id.progress);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The header view takes adapter position 0, so positions are shifted by the header
                // count. With one header, tapping position 1 selects mItems[0], and tapping the
                // header gives -1 and is ignored.
                pos = (int) (pos - mListView.getHeaderViewsCount());
                if (mItems == null || pos < 0 || pos >= mItems.size()) {
                    return;
                }
                BaseItem item = mItems.get(pos);
                if (item == null || item.itemType != 0) {
                    return;
                }
                TreasuryReplyItem commonReplyItem = (TreasuryReplyItem) mItems.get(pos);
                String replyTip = getResources().getString(R.string.str_reply_format, commonReplyItem.userName);
                long replyId = commonReplyItem.replyId;
                long replyToUid = commonReplyItem.uidTo;
                long userId = commonReplyItem.uid;
                // Tapping your own reply opens the copy/delete menu; tapping anyone else's opens
                // the compose screen aimed at that reply and its author.
                boolean own = userId == BTEngine.singleton().getUserMgr().getUID();
                if (own) {
                    showOwnReplyMenu(replyId);
                } else {
                    openAddComment(replyTip, commentId, replyId, userId, true);
                }
            }
        });

        commentBar = (LinearLayout) findViewById(R.id.comment_bar);
        commentEditView = (MonitorTextView) findViewById(R.id.comment_et);
        commentEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users without a name are sent to the fix-name dialog first; onActivityResult
                // reopens the compose screen when that flow reports it came from here.
                if (Utils.isEmptyUserName()) {
                    CommonUI.showFixNameErrorDlg(TreasuryCommentDetailActivity.this, 2, 0);
                } else {
                    openAddComment(getResources().getString(R.string.str_reply_format, replyToName),
                            commentId, 0, commentUid, true);
                }
            }
        });
        initHeaderView();
    }

    /**
     * State 1 shows the progress view until the detail receiver calls setState(0).
     */
    private void loadDetail() {
        setState(1, false, true, false);
        BTEngine.singleton().getTreasuryMgr().requestCommentDetail(commentId);
    }

    /**
     * Inflates the comment header with no parent and adds it to the list, then wires the
     * thumbnail, like and avatar clicks.
     */
    private void initHeaderView() {
        View head = LayoutInflater.from(this).inflate(R.layout.community_comment_detail_list_head, null);
        userAvatarView = (ImageView) head.findViewById(R.id.user_avatar);
        displayNameView = (MonitorTextView) head.findViewById(R.id.displayName);
        timeView = (TextView) head.findViewById(R.id.time_tv);
        zanCountView = (TextView) head.findViewById(R.id.zan_tv);
        zanIconView = (ImageView) head.findViewById(R.id.zan_iv);
        zanButton = head.findViewById(R.id.btn_zan);
        contentView = (MonitorTextView) head.findViewById(R.id.content_tv);
        thumbView = (ImageView) head.findViewById(R.id.thumb);

        mListView.addHeaderView(head);
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery opens at the first file. The parallel lists (files, JSON data,
                // paths, widths, heights, fit types) are all built from fileItems, which
                // bindComment fills.
                AliAnalytics.logParentingV3(getPageName(), "View_Image", mLogTrack);
                //浏览图片
                toPhotoGallery(CommunityUtils.getFiles(fileItems), 0,
                        CommunityUtils.getGsonList(fileItems), CommunityUtils.getRadioFiles(fileItems),
                        CommunityUtils.getWidths(fileItems), CommunityUtils.getHeights(fileItems), CommunityUtils.getFitType(fileItems));

            }
        });
        zanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap requests the opposite of the current state and is ignored while an
                // earlier like is still pending.
                if (!zanInProgress) {
                    playZanAnimation();
                    likeComment(commentId, !liked, mLogTrack);
                }
            }
        });
        userAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPersonInfo(commentUid);
            }
        });
    }

    /**
     * Packs the parallel file lists into the large-view intent with the shared helper and starts
     * it.
     */
    protected void toPhotoGallery(ArrayList<String> files, int index, ArrayList<String> extraInfoList,
                                  ArrayList<String> extraPaths, ArrayList<Integer> extraWidths, ArrayList<Integer> extraHeights,
                                  ArrayList<Integer> fitTypes) {
        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, files, index, extraInfoList, extraPaths, extraWidths, extraHeights, fitTypes);
        startActivity(intent);
    }

    /**
     * Logs the like or unlike action with option 1 or 0, then posts the request 200 ms later on
     * the main handler. The content type and item id from the intent identify the liked item.
     */
    private void likeComment(final long commentId, final boolean like, String logTrack) {
        String opt = like ? "1" : "0";
        HashMap<String, String> ext = AliAnalytics.getLogExtInfo(null, opt, null, null, null, null, null, null);
        AliAnalytics.logParentingV3(getPageName(), "Like", logTrack, ext);
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BTEngine.singleton().getTreasuryMgr().requestCommentLike(contentType, itemId, commentId, like);
                }
            }, 200);
        }
    }

    /**
     * Fills the header from one comment: author name and reply hint, date text, like state and
     * count, text, avatar and first picture, and whether the reply bar is shown. A null comment
     * shows the empty view.
     */
    private void bindComment(LibraryComment comment) {
        if (comment == null) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        TreasuryCommentItem commonCommentItem = new TreasuryCommentItem(0, comment);
        // Keeps the like flag in step with the server each time the detail is bound.
        liked = commonCommentItem.liked;
        Date babyBirth = commonCommentItem.babyBirthday;
        int babyType = commonCommentItem.babyType;
        if (commonCommentItem.libUserItem != null) {
            commentUid = commonCommentItem.libUserItem.uid;
            // With a screen name, the compose hint names the author; without one, the name is
            // blank and replyToName keeps its earlier value.
            if (!TextUtils.isEmpty(commonCommentItem.libUserItem.screenName)) {
                replyToName = commonCommentItem.libUserItem.screenName;
                displayNameView.setBTTextSmall(replyToName);
                String replyTip = getResources().getString(R.string.str_reply_format, replyToName);
                commentEditView.setBTHintSmall(replyTip);
            } else {
                displayNameView.setText("");
                commentEditView.setHint(getResources().getString(R.string.str_community_reply));
            }

            // The avatar display size is set from dimensions before loadThumbnail, which uses it
            // to pick the image URL.
            if (commonCommentItem.libUserItem.avatarItem != null) {
                commonCommentItem.libUserItem.avatarItem.displayWidth =
                        getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                commonCommentItem.libUserItem.avatarItem.displayHeight =
                        getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }
        } else {
            displayNameView.setText("");
        }

        // For subType 0 the text is the published-at prefix plus the baby age. Other subtypes show
        // the time span, a space string and the age, and fall back to prefix plus age when there
        // is no time. Example: time "2h" and age "1y" give "2h" + space + "1y".
        String time = commonCommentItem.createTime == null ? "" : BTDateUtils.getTimeSpan4(this, commonCommentItem.createTime.getTime());
        String age = Utils.getBabyAge(this, babyBirth, commonCommentItem.createTime, babyType);
        String dateText = "";
        if (commonCommentItem.subType == 0) {
            if (!TextUtils.isEmpty(age)) {
                dateText = getResources().getString(R.string.publish_at_age_of_baby_no_blank) + age;
            }
        } else {
            if (!TextUtils.isEmpty(time)) {
                dateText = time + getResources().getString(R.string.str_space_help) + age;
            } else {
                if (!TextUtils.isEmpty(age)) {
                    dateText = getResources().getString(R.string.publish_at_age_of_baby_no_blank) + age;
                }
            }
        }
        if (!TextUtils.isEmpty(dateText)) {
            timeView.setText(dateText);
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setText("");
            // INVISIBLE rather than GONE keeps the header layout from shifting when there is no
            // date text.
            timeView.setVisibility(View.INVISIBLE);
        }

        if (commonCommentItem.liked) {
            zanIconView.setImageResource(R.drawable.ic_comment_common_praised);
        } else {
            zanIconView.setImageResource(R.drawable.ic_comment_common_praise);
        }
        if (commonCommentItem.likeNum > 0) {
            zanCountView.setText(commonCommentItem.likeNum + "");
        } else {
            zanCountView.setText(R.string.str_community_zan);
        }
        // Stored after drawing so later like responses count from the server value.
        likeCount = commonCommentItem.likeNum;


        // Content pieces are joined with no separator, and empty pieces are skipped.
        StringBuilder contentBuilder = new StringBuilder();
        if (commonCommentItem.contents != null) {
            for (String content : commonCommentItem.contents) {
                if (!TextUtils.isEmpty(content)) {
                    contentBuilder.append(content);
                }
            }
        }
        if (!TextUtils.isEmpty(contentBuilder)) {
            contentView.setBTTextSmall(contentBuilder);
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setText("");
            contentView.setVisibility(View.GONE);
        }

        //加载用户图片
        if (commonCommentItem.libUserItem != null) {
            loadThumbnail(commonCommentItem.libUserItem.avatarItem, avatarTarget);
        }
        // Only the first file is shown as the thumbnail, at the detail picture size, but the whole
        // list is kept for the gallery.
        if (commonCommentItem.fileItemList != null && !commonCommentItem.fileItemList.isEmpty()) {
            fileItems = commonCommentItem.fileItemList;
            thumbView.setVisibility(View.VISIBLE);
            FileItem thumbItem = commonCommentItem.fileItemList.get(0);
            if (thumbItem != null) {
                thumbItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_detail_comment_pic_width);
                thumbItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_detail_comment_pic_height);
                loadThumbnail(thumbItem, thumbTarget);
            }
        } else {
            thumbView.setVisibility(View.GONE);
        }
        // Users cannot reply to their own comment from the bottom bar, so it is hidden for the
        // author.
        if (isOwnComment()) {
            BTViewUtils.setViewGone(commentBar);
        } else {
            BTViewUtils.setViewVisible(commentBar);
        }
    }

    private boolean isOwnComment() {
        return commentUid == BTEngine.singleton().getUserMgr().getUID();
    }

    /**
     * Picks a URL and cache file for a file item and starts the load. Without a direct url, the
     * file data is built from gsonData on first use: a local file gives its existing path, and a
     * remote one gives a fit-in URL array where [0] is the URL, [1] the cache file, and when [2]
     * is "larger", [4] a larger URL and [5] its size.
     */
    private void loadThumbnail(FileItem fileItem, ITarget<Bitmap> target) {
        if (fileItem == null) {
            return;
        }
        String url = null;
        String imageUrlLarger = null;
        int larSize = 0;

        String fn = null;
        boolean longImage = false;
        if (TextUtils.isEmpty(fileItem.url)) {
            if (fileItem.fileData == null) {
                if (fileItem.local) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                } else {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }

            if (fileItem.local) {
                if (fileItem.fileData != null && fileItem.fileData instanceof LocalFileData) {
                    fn = ((LocalFileData) fileItem.fileData).getExistFilePath();
                }
            } else {
                FileData fData = null;
                if (fileItem.fileData != null && fileItem.fileData instanceof FileData) {
                    fData = (FileData) fileItem.fileData;
                }
                // A remote item whose data is not a FileData is left unloaded, and the target gets
                // no callback.
                if (fData == null) {
                    return;
                }
                longImage = FileDataUtils.isLongImage(fData);
                String[] sizeUrls = ImageUrlUtil.getFitinImageUrl(fData,
                        fileItem.displayWidth, fileItem.displayHeight, true);
                if (sizeUrls != null) {
                    url = sizeUrls[0];
                    fn = sizeUrls[1];
                    if ("larger".equals(sizeUrls[2])) {
                        imageUrlLarger = sizeUrls[4];
                        larSize = Integer.parseInt(sizeUrls[5]);
                    }
                }
            }
        } else {
            // A direct url is cached in the treasury cache directory, which is created if missing.
            // The file is named from the MD5 of comment id plus URL, or just the comment id when
            // hashing yields no name.
            File cacheDir = new File(Config.getTreasuryCachePath());
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            url = fileItem.url;
            try {
                fn = new MD5Digest().md5crypt(commentId + url);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(fn)) {
                fn = Config.getTreasuryCachePath() + File.separator + commentId + ".jpg";
            } else {
                fn = Config.getTreasuryCachePath() + File.separator + fn + ".jpg";
            }
        }

        // The chosen cache path is stored on the item, even when empty.
        fileItem.cachedFile = fn;
        if (!TextUtils.isEmpty(fn)) {
            // Local files and long images use load mode 2; other images use mode 0.
            if (fileItem.local || longImage) {
                BTImageLoader.loadImage(this, url, imageUrlLarger, fn,
                        2, fileItem.displayWidth,
                        fileItem.displayHeight, larSize, target, Request.generateRequestTag());
            } else {
                BTImageLoader.loadImage(this, url, imageUrlLarger, fn,
                        0, fileItem.displayWidth,
                        fileItem.displayHeight, larSize, target, Request.generateRequestTag());
            }
        } else {
            // With no cache file name, the loader still gets the target with empty URLs.
            BTImageLoader.loadImage(this, "", "",
                    0, fileItem.displayWidth,
                    fileItem.displayHeight, target, Request.generateRequestTag());
        }
    }


    /**
     * Opens the profile screen for the given uid.
     */
    private void openPersonInfo(long uid) {
        Intent intentAbout = new Intent(this, PersonInfo.class);
        intentAbout.putExtra("uid", uid);
        startActivity(intentAbout);
    }

    /**
     * Starts the compose screen. A reply id of 0 replies to the comment itself. Content type 1008
     * is sent as 0, as in newIntent. The from_treasury_comment_detail flag is what the reply-add
     * receiver checks before taking the result.
     */
    private void openAddComment(String tipText, long commentId, long replyId, long replyToUid, boolean fromCommentDetail) {
        Intent intent = new Intent(this, TreasuryAddCommentActivity.class);
        intent.putExtra("community_reply_tip", tipText);
        intent.putExtra("uid", replyToUid);
        if (contentType == 1008) {
            intent.putExtra("treasury_content_type", 0);
        } else {
            intent.putExtra("treasury_content_type", contentType);
        }
        intent.putExtra("community_reply_id", replyId);
        intent.putExtra("community_comment_id", commentId);
        intent.putExtra("community_from_comment", false);
        intent.putExtra("from_treasury_comment_detail", true);
        intent.putExtra("treasury_item_id", itemId);
        startActivity(intent);
    }


    /**
     * Long press on a reply. Operators get the full operation list. Other users get the own-reply
     * menu or the standard menu depending on whether they wrote the comment, which is compared
     * through commentUid rather than the reply author.
     */
    class ReplyLongClickListener implements View.OnLongClickListener {
        private long replyId;

        ReplyLongClickListener(long replyId) {
            this.replyId = replyId;
        }

        @Override
        public boolean onLongClick(View v) {
            if (Utils.isOperator()) {
                showReplyOptionDialog(commentId, replyId);
            } else {
                boolean own = commentUid == BTEngine.singleton().getUserMgr().getUID();
                if (own) {
                    showOwnReplyMenu(replyId);
                } else {
                    showReplyMenu(replyId);
                }
            }
            return true;
        }
    }

    /**
     * Tap on a reply's text. The "reply to name" label is built once when the row is bound. The
     * current user's own reply opens its menu; any other reply opens the compose screen aimed at
     * it.
     */
    class ReplyClickListener implements View.OnClickListener {
        private long replyId;
        private String replyLabel;
        private long uid;

        ReplyClickListener(long uid, long replyId, String userName) {
            replyLabel = getResources().getString(R.string.str_reply_format, userName);
            this.replyId = replyId;
            this.uid = uid;
        }

        @Override
        public void onClick(View v) {
            boolean own = uid == BTEngine.singleton().getUserMgr().getUID();
            if (own) {
                showOwnReplyMenu(replyId);
            } else {
                openAddComment(replyLabel, commentId, replyId, uid, true);
            }
        }
    }


    /**
     * Operator menu whose indices follow the string array order: 0 copies, 1 deletes only if the
     * reply is yours, 2 and 4 send the operator delete with flag false and true, 3 blocks the
     * reply author. Each request shows the waiting dialog, and the matching receiver hides it.
     */
    private void showReplyOptionDialog(final long commentId, final long replyId) {
        String[] items = getResources().getStringArray(R.array.community_oper_long_reply_list);
        BTDialog.showListDialog(this, R.string.str_operation, items, true,
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        switch (which) {
                            case 0: //复制
                            {
                                TreasuryReplyItem item = findReplyItem(replyId);
                                if (item != null) {
                                    copyToClipboard(item.data);
                                }
                            }
                            break;
                            case 1: //删除
                            {
                                TreasuryReplyItem item = findReplyItem(replyId);
                                if (item != null) {
                                    boolean own = item.uid == BTEngine.singleton().getUserMgr().getUID();
                                    if (own) {
                                        showBTWaittingDialog();
                                        BTEngine.singleton().getTreasuryMgr().requestDeleteReply(commentId, replyId);
                                    } else {
                                        CommonUI.showTipInfo(TreasuryCommentDetailActivity.this, R.string.str_opt_not_mine_tip);
                                    }
                                }
                            }
                            break;
                            case 2:
                                showBTWaittingDialog();
                                BTEngine.singleton().getTreasuryMgr().requestOptReplyDelete(commentId, replyId, false);
                                break;
                            case 3: //屏蔽用户
                            {
                                TreasuryReplyItem item = findReplyItem(replyId);
                                if (item != null) {
                                    showBTWaittingDialog();
                                    BTEngine.singleton().getTreasuryMgr().requestBlackUser(item.uid);
                                }
                            }
                            break;
                            case 4:
                                showBTWaittingDialog();
                                BTEngine.singleton().getTreasuryMgr().requestOptReplyDelete(commentId, replyId, true);
                                break;
                        }
                    }
                });
    }

    /**
     * Returns the first reply row with this id, or null; used by the menus to read the author uid
     * and text.
     */
    private TreasuryReplyItem findReplyItem(long replyId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == 0) {
                    TreasuryReplyItem item = (TreasuryReplyItem) baseItem;
                    if (replyId == item.replyId) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Menu for a reply when the current user did not write the comment. It offers
     * copy/delete/cancel for your own reply, otherwise copy/report/cancel. Index 1 deletes or asks
     * to report; cancel at index 2 has no case and only closes the dialog.
     */
    private void showReplyMenu(final long replyId) {
        final TreasuryReplyItem item = findReplyItem(replyId);
        long uid = item != null ? item.uid : 0;
        boolean own = uid == BTEngine.singleton().getUserMgr().getUID();
        String copy = getResources().getString(R.string.str_community_copy);
        String delete = getResources().getString(R.string.str_community_delete);
        String cancel = getResources().getString(R.string.str_community_cancel);
        String report = getResources().getString(R.string.str_community_report);
        // Captured as final so the dialog callback knows which meaning index 1 has.
        final boolean o = own;
        String menu[];
        if (own) {
            menu = new String[]{copy, delete, cancel};
        } else {
            menu = new String[]{copy, report, cancel};
        }

        BTDialog.showListDialog(this, R.string.str_operation, menu, true,
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        switch (which) {
                            case 0: {
                                //复制
                                if (item != null) {
                                    copyToClipboard(item.data);

                                }
                                break;
                            }
                            case 1: {
                                if (o) {
                                    //删除自己的评论
                                    showBTWaittingDialog();
                                    BTEngine.singleton().getTreasuryMgr().requestDeleteReply(commentId, replyId);
                                } else {
                                    //举报回复
                                    if (item != null) {
                                        confirmReport(item.uid);
                                    }
                                }
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Menu reached from your own replies or, through a long press, from any reply when you wrote
     * the comment. Your own reply gets copy/delete/cancel; another user's gets
     * copy/delete/report/cancel. Index 1 always requests a delete, and index 2 reports only for
     * someone else's reply, since for your own it is cancel.
     */
    private void showOwnReplyMenu(final long replyId) {
        final TreasuryReplyItem item = findReplyItem(replyId);
        long uid = item != null ? item.uid : 0;
        boolean own = uid == BTEngine.singleton().getUserMgr().getUID();
        String copy = getResources().getString(R.string.str_community_copy);
        String delete = getResources().getString(R.string.str_community_delete);
        String cancel = getResources().getString(R.string.str_community_cancel);
        String report = getResources().getString(R.string.str_community_report);
        final boolean o = own;
        String menu[];
        if (own) {
            menu = new String[]{copy, delete, cancel};
        } else {
            menu = new String[]{copy, delete, report, cancel};
        }

        BTDialog.showListDialog(this, R.string.str_operation, menu, true,
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        switch (which) {
                            case 0: {
                                //复制
                                if (item != null) {
                                    copyToClipboard(item.data);

                                }
                                break;
                            }
                            case 1: {
                                //删除自己的评论
                                showBTWaittingDialog();
                                BTEngine.singleton().getTreasuryMgr().requestDeleteReply(commentId, replyId);
                                break;
                            }
                            case 2: {
                                //举报回复
                                if (!o && item != null) {
                                    confirmReport(item.uid);
                                }
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Asks for confirmation before reporting a user. The complain type is 6 when opened from news;
     * otherwise content type 0→7, 2→8, 8→9, 16→10, and anything else →7. Example: content type 2
     * not from news gives 8.
     */
    private void confirmReport(final long uid) {
        BTDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_community_sure_to_report_this_reply, R.layout.bt_custom_hdialog,
                true, R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        AliAnalytics.logParentingV3(getPageName(), "Complain", mLogTrack);
                        showBTWaittingDialog();
                        int comType;
                        if (fromNews) {
                            comType = 6;
                        } else {
                            switch (contentType) {
                                case 0:
                                    comType = 7;
                                    break;
                                case 2:
                                    comType = 8;
                                    break;
                                case 8:
                                    comType = 9;
                                    break;
                                case 16:
                                    comType = 10;
                                    break;
                                default:
                                    comType = 7;
                                    break;
                            }
                        }
                        BTEngine.singleton().getTreasuryMgr().requestComplainUser(uid, comType);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * The copied tip appears only when the clipboard helper reports success.
     */
    private void copyToClipboard(String data) {
        if (ClipboardUtils.setText(TreasuryCommentDetailActivity.this, data)) {
            CommonUI.showTipInfo(TreasuryCommentDetailActivity.this, R.string.str_article_copy);
        }
    }

    /**
     * Images loaded by this screen share the treasury cache directory.
     */
    @Override
    public String getBTCacheDirName() {
        return Config.getTreasuryCachePath();
    }

    /**
     * Only starts a page request when the list is idle (state 0). State 3 blocks repeat requests
     * from scroll callbacks until the reply-list receiver resets the state to 0.
     */
    private void loadMoreReplies(long replyId) {
        if (mState == 0) {
            setState(3, false, false, false);
            BTEngine.singleton().getTreasuryMgr().requestReplyList(commentId, replyId);
        }
    }

    /**
     * Called by the base list when the load-more row is reached; pages from the cursor stored in
     * the latest response.
     */
    @Override
    public void onBTMore() {
        loadMoreReplies(replyStartId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK is ignored, including a canceled fix-name flow.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 149:
                int from = data == null ? -1 : data.getIntExtra("from_community_fix_action", -1);
                // Only a fix-name flow started from the reply bar, the source value passed to
                // showFixNameErrorDlg, reopens the compose screen for the comment.
                if (from == 2) {
                    openAddComment(getResources().getString(R.string.str_reply_format, replyToName), commentId, 0, commentUid, true);
                }
                break;
        }
    }

    /**
     * Header avatar target; a failed or empty load shows the default avatar.
     */
    private ITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int loadedFrom) {
            setAvatarBitmap(bitmap, loadedFrom);
        }

        protected void setAvatarBitmap(Bitmap bitmap, int loadedFrom) {
            if (bitmap == null) {
                userAvatarView.setImageResource(R.drawable.ic_relative_default_f);
            } else {
                userAvatarView.setImageBitmap(bitmap);
            }
        }
    };

    /**
     * Thumbnail target; without a bitmap a light gray fill takes the thumbnail's place.
     */
    private ITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int loadedFrom) {
            setThumbBitmap(bitmap, loadedFrom);
        }

        protected void setThumbBitmap(Bitmap bitmap, int loadedFrom) {
            if (bitmap == null) {
                thumbView.setImageDrawable(new ColorDrawable(0xFFEEEEEE));
            } else {
                thumbView.setImageBitmap(bitmap);
            }
        }
    };

    /**
     * Span clicks carry the uid given to addClickableSpan in getView, the replied-to user.
     */
    @Override
    public void onSpanClick(long uid) {
        openPersonInfo(uid);
    }

    /**
     * Must match the load-more row type used in mItems so the base list finds that row.
     */
    @Override
    public int getBTItemMoreType() {
        return 3;
    }

    @Override
    public String getPageName() {
        return "Lib_Comment_Detail";
    }

    /**
     * Builds the start intent; content type 1008 is stored as 0, as in openAddComment, and
     * from_news is left unset.
     */
    public static Intent newIntent(Context context, long cmmId, int contentType, int itemId) {
        Intent intent = new Intent(context, TreasuryCommentDetailActivity.class);
        if (contentType == 1008) {
            intent.putExtra("treasury_content_type", 0);
        } else {
            intent.putExtra("treasury_content_type", contentType);
        }
        intent.putExtra("community_comment_id", cmmId);
        intent.putExtra("treasury_item_id", itemId);
        return intent;
    }

    /**
     * Draws mItems: type 3 rows show the load-more progress and type 0 rows show a reply. The
     * adapter reads the activity's fields directly and holds no copy of the rows.
     */
    class ReplyListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return (mItems == null) ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            // The row type is the item type, 0 or 3, which stays within the four declared view
            // types.
            return item.itemType;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem baseItem = (BaseItem) getItem(position);
            if (baseItem == null) {
                return null;
            }

            View view = convertView;
            // A recycled view already has the holder for this row type, so new views and holders
            // are made only when nothing is recycled.
            if (view == null) {
                if (baseItem.itemType == 3) {
                    view = LayoutInflater.from(TreasuryCommentDetailActivity.this).
                            inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder moreItemHolder = new Common.MoreItemHolder();
                    moreItemHolder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(moreItemHolder);
                } else if (baseItem.itemType == 0) {
                    view = LayoutInflater.from(TreasuryCommentDetailActivity.this).
                            inflate(R.layout.community_reply_list_item, parent, false);
                    ReplyViewHolder replyViewHolder = new ReplyViewHolder(view);
                    view.setTag(replyViewHolder);
                }
            }
            if (baseItem.itemType == 3) {
                Common.MoreItemHolder moreItemHolder = (Common.MoreItemHolder) view.getTag();
                if (moreItemHolder != null) {
                    // The spinner shows only while the base list is fetching more.
                    if (mIsGetMore) {
                        moreItemHolder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        moreItemHolder.progressBar.setVisibility(View.GONE);
                    }
                }
            } else if (baseItem.itemType == 0) {
                final TreasuryReplyItem commonReplyItem = (TreasuryReplyItem) baseItem;
                final ReplyViewHolder replyViewHolder = (ReplyViewHolder) view.getTag();
                if (replyViewHolder != null) {
                    String spaceHelp = getResources().getString(R.string.str_space_help);
                    String name = commonReplyItem.userName;
                    String reply = commonReplyItem.userToName;
                    String hint = getResources().getString(R.string.str_community_reply);
                    // A reply to another reply shows a colon prefix before its text; a reply with
                    // replyTo 0 or below shows the text alone.
                    String content = getResources().getString(R.string.str_community_maohao) + commonReplyItem.data;
                    if (commonReplyItem.replyTo <= 0) {
                        content = commonReplyItem.data;
                    }

                    if (commonReplyItem.libUserItem != null) {
                        replyViewHolder.setGender(commonReplyItem.libUserItem.gender);
                        // Time span and baby age are joined with a space string; INVISIBLE hides
                        // the line while keeping its height.
                        CharSequence time = Common.getTimeSpanForCommentDetail(TreasuryCommentDetailActivity.this, commonReplyItem.createTime);
                        String age = Utils.getBabyAge(TreasuryCommentDetailActivity.this, commonReplyItem.libUserItem.babyBirth, commonReplyItem.createTime, commonReplyItem.libUserItem.babyType);
                        if (!TextUtils.isEmpty(time)) {
                            age = time + getResources().getString(R.string.str_space_help) + age;
                        }
                        if (!TextUtils.isEmpty(age)) {
                            replyViewHolder.replyTimeView.setBTText(age);
                            replyViewHolder.replyTimeView.setVisibility(View.VISIBLE);
                        } else {
                            replyViewHolder.replyTimeView.setText("");
                            replyViewHolder.replyTimeView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        replyViewHolder.setGender("");
                        // Without user info the name's drawables are cleared, so a recycled row
                        // keeps no gender icon.
                        replyViewHolder.userNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        replyViewHolder.replyTimeView.setText("");
                        replyViewHolder.replyTimeView.setVisibility(View.INVISIBLE);
                    }
                    if (!TextUtils.isEmpty(name)) {
                        replyViewHolder.userNameView.setBTTextSmall(name);
                        replyViewHolder.userNameView.setVisibility(View.VISIBLE);
                    } else {
                        replyViewHolder.userNameView.setText("");
                        replyViewHolder.userNameView.setVisibility(View.INVISIBLE);
                    }

                    View.OnClickListener avatarClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSpanClick(commonReplyItem.uid);
                        }
                    };
                    replyViewHolder.avatarView.setOnClickListener(avatarClickListener);

                    // Spans are reset first so spans from a recycled row do not carry over.
                    replyViewHolder.replyTextView.setSpannableString("");
                    // Only when content, reply label and replied-to name are all non-empty is the
                    // rich text built; otherwise the row shows just the reply label.
                    if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(hint) && !TextUtils.isEmpty(reply)) {
                        int hintLength = hint.length();
                        int replyLength = reply.length();
                        if (commonReplyItem.replyTo <= 0) {
                            String spannableString = content.trim();
                            replyViewHolder.replyTextView.setSpannableString(spannableString);
                            replyViewHolder.replyTextView.setOnClickableSpanListener(TreasuryCommentDetailActivity.this);
                        } else {
                            // Text is label + name + content, and the name range is coloured and
                            // clickable. Example: a 2-character label and name "Amy" give a span
                            // from 2 to 5.
                            String spannableString = hint + reply + content.trim();
                            replyViewHolder.replyTextView.setSpannableString(spannableString);
                            replyViewHolder.replyTextView.setOnClickableSpanListener(TreasuryCommentDetailActivity.this);
                            replyViewHolder.replyTextView.addForegroundColorSpan(blueColor, hintLength, hintLength + replyLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            replyViewHolder.replyTextView.addClickableSpan(blueColor, hintLength, hintLength + replyLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE, commonReplyItem.uidTo);
                        }
                        replyViewHolder.replyTextView.setup(true);
                        // Listeners are set again on every bind because the view may have shown
                        // another reply before.
                        replyViewHolder.replyTextView.setOnClickListener(new ReplyClickListener(commonReplyItem.uid, commonReplyItem.replyId, name));
                        replyViewHolder.replyTextView.setOnLongClickListener(new ReplyLongClickListener(commonReplyItem.replyId));
                        replyViewHolder.replyTextView.setVisibility(View.VISIBLE);
                        // The custom movement method routes taps to the clickable span; the
                        // highlight colour is the pressed colour for the name.
                        BTMovementMethod str = BTMovementMethod.getInstance();
                        replyViewHolder.replyTextView.setMovementMethod(str);
                        //change selector color
                        replyViewHolder.replyTextView.setHighlightColor(getResources().
                                getColor(R.color.community_reply_name_sel));
                    } else {
                        if (!TextUtils.isEmpty(hint)) {
                            replyViewHolder.replyTextView.setText(hint);
                        } else {
                            replyViewHolder.replyTextView.setVisibility(View.GONE);
                        }
                    }

                    // A null avatar is still passed to the loader with the holder as target, which
                    // then gets an error or result callback.
                    FileItem avatar = null;
                    if (commonReplyItem.getAvatarItem() != null) {
                        avatar = commonReplyItem.getAvatarItem();
                        avatar.isAvatar = true;
                        avatar.isSquare = true;
                        avatar.displayWidth = getResources().getDimensionPixelOffset(R.dimen.comment_detail_item_common_avatar_width);
                        avatar.displayHeight = getResources().getDimensionPixelOffset(R.dimen.comment_detail_item_common_avatar_height);
                    }
                    BTImageLoader.loadImage(TreasuryCommentDetailActivity.this, avatar, replyViewHolder);
                }
            }
            return view;
        }
    }

    /**
     * Holds one reply row's views and receives that row's avatar load. A missing bitmap shows a
     * male or female default chosen from the stored gender.
     */
    static class ReplyViewHolder implements ITarget {
        ImageView avatarView;
        BTClickSpanTextView replyTextView;
        MonitorTextView userNameView;
        MonitorTextView replyTimeView;

        public ReplyViewHolder(View itemView) {
            avatarView = itemView.findViewById(R.id.user_avatar);
            userNameView = (MonitorTextView) itemView.findViewById(R.id.user_name_tv);
            replyTimeView = (MonitorTextView) itemView.findViewById(R.id.time_tv);
            replyTextView = itemView.findViewById(R.id.reply_tv);
        }

        String gender;

        private void setGender(String gender) {
            this.gender = gender;
        }

        @Override
        public void loadPlaceholder(Drawable placeHolderDrawable, int pos) {

        }

        /**
         * Load errors draw the same gender default as a null result.
         */
        @Override
        public void loadError(Drawable errorDrawable, int pos) {
            onAvatarLoaded(null, pos);
        }

        @Override
        public void loadResult(Object result, int pos) {
            onAvatarLoaded((Bitmap) result, pos);
        }
        public void onAvatarLoaded(Bitmap bitmap, int pos) {
            applyAvatar(bitmap);
        }

        /**
         * A null bitmap shows the male default when the gender says man, otherwise the female
         * default.
         */
        private void applyAvatar(Bitmap bitmap) {
            if (avatarView == null) {
                return;
            }
            if (bitmap == null) {
                if (Utils.isMan(gender)) {
                    avatarView.setImageResource(R.drawable.ic_relative_default_m);
                } else {
                    avatarView.setImageResource(R.drawable.ic_relative_default_f);
                }
            } else {
                avatarView.setImageBitmap(bitmap);
            }
        }
    }
}
