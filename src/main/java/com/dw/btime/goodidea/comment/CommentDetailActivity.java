/*
 * Shows one comment on an idea together with its replies, and lets the viewer like the comment,
 * reply, copy, delete, block or report. Each action is a request sent through the engine's idea
 * manager. Each result comes back as a message to a receiver registered under a path string. The
 * receivers first drop messages whose bundle names another comment id, then update shared state:
 * the like flag and count, the reply list in mItems, and the header views. ReplyAdapter draws each
 * ReplyItem in mItems below a header that holds the comment itself. The header views must exist
 * before the first list result arrives.
 */
package com.dw.btime.goodidea.comment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.community.my.MyCommunityActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.core.utils.ClipboardUtils;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.CommentRes;
import com.dw.btime.dto.idea.Reply;
import com.dw.btime.dto.idea.ReplyListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.treasury.view.LibUserItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTClickSpanTextView;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Screen for a single comment and its replies. It keeps the comment's like state, its author and
 * the reply items, and it is the clickable-span listener for reply text so that tapping a
 * highlighted name opens that user's profile.
 */
public class CommentDetailActivity extends BTListBaseActivity implements
        BTClickSpanTextView.OnClickableSpanListener {
    //query
    private long commentId;
    /**
     * Idea id from the intent, passed on with like and delete requests and to the reply composer
     * as "idea_aid".
     */
    private long ideaAid;
    //colors
    private int highlightColor;
    /**
     * Current like state of the comment. It is set from the loaded comment and then overwritten by
     * each like-update message, so a tap does not change it directly.
     */
    private boolean liked;
    /**
     * Author of the comment. It decides whether the comment bar is hidden, which long-press menu
     * appears, and who a top-level reply is addressed to. It stays 0 until the comment loads.
     */
    private long commentUid;
    private TextView zanCountTv;
    private ImageView zanIcon;
    //data
    private int likeCount;
    private Animation zanAnimation;
    private View zanButton;
    //views
    private ImageView avatarImage;
    private MonitorTextView displayNameTv;
    private TextView timeTv;
    private MonitorTextView contentTv;
    private ImageView thumbImage;
    /**
     * Acts as a tap target that opens the reply composer, not as a text field the user types in
     * here. Its hint names the comment author.
     */
    private MonitorTextView commentEdit;
    private LinearLayout commentBar;
    /**
     * Screen name of the comment author, used in the reply hint and the composer tip. It is only
     * set when the loaded name is non-empty.
     */
    private String replyUserName;
    /**
     * Replies as delivered by the server, extended by addReply. The list shown on screen is
     * mItems, not this list.
     */
    private List<Reply> replies;
    private ReplyAdapter adapter;
    /**
     * All images of the comment. The header thumbnail shows the first one and the gallery receives
     * the whole list.
     */
    private List<FileItem> fileItems;
    /**
     * Compared with the current user in showReplyMenu. A match adds a delete entry for other
     * users' replies.
     */
    private long answerUid;
    /**
     * Author of the question. When non-zero, names of this user get an extra marker string
     * appended; 0 turns the marker off in decorateUserName.
     */
    private long questionUid;
    /**
     * While true, failure toasts and most success tips from the message handlers are suppressed.
     */
    private boolean paused;

    /**
     * Used only to delay the like request after a tap.
     */
    private Handler handler = new Handler();
    /**
     * True from a like tap until the like-update message is handled, so repeated taps cannot stack
     * requests.
     */
    private boolean zanPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset here as well as in onResume, so a recreated activity does not start out silencing
        // errors.
        paused = false;
        zanAnimation = AnimationUtils.loadAnimation(this, R.anim.community_zan_anim);
        commentId = getIntent().getLongExtra("community_comment_id", 0);
        ideaAid = getIntent().getLongExtra("key_aid", 0);
        answerUid = getIntent().getLongExtra("key_answer_uid", 0);
        questionUid = getIntent().getLongExtra("key_quid", 0);
        Resources res = getResources();
        highlightColor = res.getColor(R.color.B1);
        // Must come before initViews, which looks up every view by id in this layout.
        setContentView(R.layout.treasury_comment_detail);
        initViews();
        // Starts the first request; its answer arrives at the "/idea/reply/list" receiver.
        loadReplies();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Gives instant feedback before the server answers. Because liked has not been flipped yet,
     * the icon shown is the one for the state the tap will switch to. For example, when liked is
     * false the praised icon appears at once.
     */
    private void playZanAnimation() {
        if (zanIcon == null || zanAnimation == null) {
            return;
        }
        if (liked) {
            zanIcon.setImageResource(R.drawable.ic_comment_common_praise);
        } else {
            zanIcon.setImageResource(R.drawable.ic_comment_common_praised);
        }
        // Cancelling and clearing first makes a repeated start replay the animation from the
        // beginning instead of continuing a running one.
        zanAnimation.cancel();
        zanIcon.clearAnimation();
        zanIcon.startAnimation(zanAnimation);
        // Stays set until the like-update receiver clears it, which disables further taps on the
        // like button.
        zanPending = true;
    }

    private void goBack() {
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        //request list
        registerMessageReceiver("/idea/reply/list",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        //ignore messages for other comments
                        long commentId = 0;
                        Bundle b = msg.getData();
                        if (b != null) {
                            commentId = b.getLong("community_comment_id", 0L);
                        }
                        if (commentId != CommentDetailActivity.this.commentId) {
                            return;
                        }

                        // Leaves the loading state set by loadReplies whether the result succeeded
                        // or failed.
                        setState(0, false, false, false);
                        if (isMessageOK(msg)) {
                            CommentRes commentRes = (CommentRes) msg.obj;
                            if (commentRes != null) {
                                // The tracking info is kept for the later analytics calls on like
                                // and image taps.
                                mLogTrack = commentRes.getLogTrackInfo();
                                // Called even when the comment is null; in that case showComment
                                // shows the empty view.
                                showComment(commentRes.getComment());
                                if (commentRes.getComment() != null) {
                                    if (commentRes.getComment().getUid() != null) {
                                        commentUid = commentRes.getComment().getUid();
                                    }
                                    // When the result has no reply list, the previously held
                                    // replies are shown again instead of being cleared.
                                    if (commentRes.getComment().getReplyList() != null) {
                                        replies = commentRes.getComment().getReplyList();
                                    }
                                    showReplies(replies);
                                }
                            }
                        } else {
                            // Three specific result codes in arg1 each put their own message into
                            // the empty view. Any other failure shows the generic empty state, and
                            // only when nothing is listed yet, so a failed refresh keeps existing
                            // content.
                            if (msg.arg1 == 16103) {
                                setEmptyVisible(true, false, getResources().getString(R.string.str_community_comment_not_exsit));
                            }else if (msg.arg1 == 16102) {
                                setEmptyVisible(true, false, getResources().getString(R.string.answer_be_deleted));
                            }else if (msg.arg1 == 16101) {
                                setEmptyVisible(true, false, getResources().getString(R.string.question_be_deleted));
                            } else {
                                if (mItems == null || mItems.isEmpty()) {
                                    setEmptyVisible(true, true, null);
                                }
                            }
                        }
                    }
                });

        //update like
        registerMessageReceiver("/idea/comment/like/update",
                new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message msg) {

                        //ignore messages for other comments
                        long commentId = 0;
                        // The bundle carries the like state that was requested, not necessarily
                        // the outcome.
                        boolean like = false;
                        Bundle b = msg.getData();
                        if (b != null) {
                            commentId = b.getLong("community_comment_id", 0L);
                            like = b.getBoolean("community_comment_like", false);
                        }
                        if (commentId != CommentDetailActivity.this.commentId) {
                            return;
                        }
                        // The requested state is assumed first; on failure the next lines flip it
                        // back to the state before the tap.
                        CommentDetailActivity.this.liked = like;

                        boolean like_success = true;
                        if (!isMessageOK(msg)) {
                            CommentDetailActivity.this.liked = !CommentDetailActivity.this.liked;
                            // With success false, updateLikeView only redraws the icon and leaves
                            // likeCount as it was.
                            like_success = false;
                            if (!paused) {
                                if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                    CommonUI.showError(CommentDetailActivity.this, msg.arg1);
                                } else {
                                    CommonUI.showError(CommentDetailActivity.this, getErrorInfo(msg));
                                }
                            }
                        }
                        updateLikeView(like_success);
                        // Clearing this re-enables the like button whatever the outcome.
                        zanPending = false;
                    }

                });

        //add reply
        registerMessageReceiver("/idea/reply/add",
                new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message msg) {
                        // The waiting dialog is hidden before any filtering, so it closes even for
                        // messages this screen then ignores.
                        hideBTWaittingDialog();
                        //ignore messages for other comments
                        boolean isFromTreausuryCommentDetail = true;
                        long commentId = 0;
                        Bundle b = msg.getData();
                        if (b != null) {
                            isFromTreausuryCommentDetail = b.getBoolean("from_treasury_comment_detail", false);
                            commentId = b.getLong("community_comment_id", 0L);
                        }
                        if (!isFromTreausuryCommentDetail) {
                            return;
                        }
                        if (commentId != CommentDetailActivity.this.commentId) {
                            return;
                        }

                        if (isMessageOK(msg)) {
                            ReplyListRes res = (ReplyListRes) msg.obj;
                            if (res != null) {
                                if (res.getList() != null && !res.getList().isEmpty()) {
                                    // The newly added reply is taken to be the last element of the
                                    // returned list.
                                    Reply reply = res.getList().get(res.getList().size() - 1);
                                    addReply(reply);
                                }
                            }
                        }
                    }

                });

        //delete reply
        registerMessageReceiver("/idea/reply/delete",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Handles deletes sent by this user. The result is matched by reply id
                        // only, and removeReply does nothing if that id is not listed.
                        hideBTWaittingDialog();
                        long replyId = 0;
                        Bundle b = msg.getData();
                        if (b != null) {
                            replyId = b.getLong("community_reply_id", 0L);
                        }
                        if (isMessageOK(msg)) {
                            removeReply(replyId);
                            CommonUI.showTipInfo(CommentDetailActivity.this, R.string.str_community_delete_success);
                        } else {
                            if (!paused) {
                                if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                    CommonUI.showError(CommentDetailActivity.this, msg.arg1);
                                } else {
                                    CommonUI.showError(CommentDetailActivity.this,
                                            getErrorInfo(msg));
                                }
                            }
                        }
                    }
                });

        //operator delete reply
        registerMessageReceiver("/idea/opt/reply/delete",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Same handling as the normal delete, for the operator delete requests
                        // sent from showReplyOperationDialog.
                        hideBTWaittingDialog();
                        long replyId = 0;
                        Bundle b = msg.getData();
                        if (b != null) {
                            replyId = b.getLong("community_reply_id", 0L);
                        }
                        if (isMessageOK(msg)) {
                            removeReply(replyId);
                            CommonUI.showTipInfo(CommentDetailActivity.this, R.string.str_community_delete_success);
                        } else {
                            if (!paused) {
                                if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                    CommonUI.showError(CommentDetailActivity.this, msg.arg1);
                                } else {
                                    CommonUI.showError(CommentDetailActivity.this,
                                            getErrorInfo(msg));
                                }
                            }
                        }
                    }
                });
        // Result of blocking a reply's author from the operator dialog. Only tips and errors are
        // shown; the list is not changed.
        registerMessageReceiver("/idea/opt/black/user/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideBTWaittingDialog();
                        if (isMessageOK(msg)) {
                            if (!paused) {
                                CommonUI.showTipInfo(CommentDetailActivity.this, R.string.str_oper_succeed);
                            }
                        } else {
                            if (!paused) {
                                if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                    CommonUI.showError(CommentDetailActivity.this, msg.arg1);
                                } else {
                                    CommonUI.showError(CommentDetailActivity.this,
                                            getErrorInfo(msg));
                                }
                            }
                        }
                    }
                });
        // Result of a report sent from showReportDialog; as with blocking, only a tip or an error
        // is shown.
        registerMessageReceiver("/audit/complain/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideBTWaittingDialog();
                        if (isMessageOK(msg)) {
                            if (!paused) {
                                CommonUI.showTipInfo(CommentDetailActivity.this, R.string.str_community_report_success);
                            }
                        } else {
                            if (!paused) {
                                if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                    CommonUI.showError(CommentDetailActivity.this, msg.arg1);
                                } else {
                                    CommonUI.showError(CommentDetailActivity.this,
                                            getErrorInfo(msg));
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Appends a reply received from the add result to both the server list and the displayed
     * items, so it shows at the end without reloading. Item type 0 marks reply items throughout
     * the adapter and the menus.
     */
    private void addReply(Reply reply) {
        if (reply == null) {
            return;
        }
        if (replies == null) {
            replies = new ArrayList<Reply>();
        }
        replies.add(reply);
        ReplyItem item = new ReplyItem(0, reply);
        // Before the first list result mItems may be null. Then only replies grows, and the reply
        // appears at the next showReplies.
        if (mItems != null) {
            mItems.add(item);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first displayed item with this reply id and notifies the adapter only if
     * something was removed; the replies list is left as it is.
     */
    private void removeReply(long replyId) {
        boolean modified = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    if (((ReplyItem) item).replyId == replyId) {
                        mItems.remove(i);
                        modified = true;
                        break;
                    }
                }
            }
        }
        if (modified && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws the like icon from liked and moves the count only when the request succeeded. For
     * example, with likeCount 4 and liked now true, success gives 5 and shows "5". A count of 0 or
     * below shows an empty label instead of a number.
     */
    private void updateLikeView(boolean success) {
        // Header views are not ready before initHeaderView; zanIcon is assumed to be set whenever
        // zanCountTv is.
        if (zanCountTv == null) {
            return;
        }
        if (liked) {
            zanIcon.setImageResource(R.drawable.ic_comment_common_praised);
        } else {
            zanIcon.setImageResource(R.drawable.ic_comment_common_praise);
        }
        if (success) {
            if (liked) {
                likeCount++;
            } else {
                likeCount--;
            }
        }
        if (likeCount > 0) {
            zanCountTv.setText(likeCount + "");
        } else {
            zanCountTv.setText("");
        }
    }

    /**
     * Rebuilds the displayed list from a fresh reply list. An item already shown with the same
     * reply id is updated in place and reused instead of being recreated. Items whose ids are not
     * in the new list disappear because mItems is replaced as a whole.
     */
    private void showReplies(List<Reply> replies) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (replies != null) {
            long replyId = 0;
            for (int i = 0; i < replies.size(); i++) {
                Reply reply = replies.get(i);
                if (reply == null) {
                    continue;
                }
                if (reply.getRid() != null) {
                    replyId = reply.getRid();
                }
                ReplyItem replyItem = null;
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem item = mItems.get(j);
                        if (item != null && item.itemType == 0) {
                            if (replyId == ((ReplyItem) item).replyId) {
                                ((ReplyItem) item).update(reply);
                                replyItem = (ReplyItem) item;
                                // Removing the matched item from the old list means a second reply
                                // with the same id will not reuse it again.
                                mItems.remove(j);
                            }
                        }
                    }
                }
                if (replyItem == null) {
                    replyItem = new ReplyItem(0, reply);
                }
                items.add(replyItem);
            }
        }
        // Replacing mItems is what the adapter reads from, because getCount and getItem read the
        // field directly.
        mItems = items;
        // The adapter is created only on the first result; after that a notify is enough because
        // it reads mItems itself.
        if (adapter == null) {
            adapter = new ReplyAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_community_detail_comment);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {

            @Override
            public void onBack(View v) {
                goBack();
            }
        });
        // Double-tapping the title scrolls the reply list back to the top.
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mEmpty = findViewById(R.id.empty);
        //consume touches on the empty view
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count header rows. With the one header added in initHeaderView,
                // position 3 maps to mItems index 2, and the header's position 0 becomes -1 and is
                // ignored.
                int headerCnt = mListView.getHeaderViewsCount();
                int realPos = position - headerCnt;
                if (mItems != null && realPos >= 0 && realPos < mItems.size()) {
                    BaseItem item = mItems.get(realPos);
                    if (item == null) {
                        return;
                    }
                    if (item.itemType != 0) {
                        return;
                    }
                    ReplyItem replyItem = (ReplyItem) mItems.get(realPos);
                    String replyTip = getResources().getString(R.string.str_reply_format,
                            replyItem.userName);
                    long replyId = replyItem.replyId;
                    long uidTo = replyItem.uidTo;
                    long uid = replyItem.uid;
                    // Tapping one's own reply opens its menu. Tapping anyone else's opens the
                    // composer addressed to that reply's author, with its reply id.
                    boolean isOwn = uid == BTEngine.singleton().getUserMgr().getUID();
                    if (isOwn) {
                        showOwnReplyMenu(replyId);
                    } else {
                        openAddComment(replyTip, commentId, replyId, uid, true);
                    }
                }
            }
        });
        commentBar = (LinearLayout) findViewById(R.id.comment_bar);
        commentEdit = (MonitorTextView) findViewById(R.id.comment_et);
        commentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user without a name gets the fix-name dialog first. The result handler for
                // request 149 repeats this same open when the returned action is 2.
                if (Utils.isEmptyUserName()) {
                    CommonUI.showFixNameErrorDlg(CommentDetailActivity.this, 2, 0);
                } else {
                    String replyString = getResources().getString(R.string.str_reply_format, replyUserName);
                    // Reply id 0 with the comment author as target means a reply to the comment
                    // itself, not to another reply.
                    openAddComment(replyString, commentId, 0, commentUid, true);
                }
            }
        });
        initHeaderView();
    }

    private void loadReplies() {
        // Switches the base list state before the request; the list receiver resets it with
        // setState(0,…).
        setState(1, false, true, false);
        BTEngine.singleton().getIdeaMgr().requestReplyList(commentId);
    }

    /**
     * Inflates the comment header and wires its taps. It runs from initViews before any adapter is
     * set, which older ListView versions require before addHeaderView.
     */
    private void initHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View header = inflater.inflate(R.layout.community_comment_detail_list_head, null);
        avatarImage = (ImageView) header.findViewById(R.id.user_avatar);
        displayNameTv = (MonitorTextView) header.findViewById(R.id.displayName);
        timeTv = (TextView) header.findViewById(R.id.time_tv);
        zanCountTv = (TextView) header.findViewById(R.id.zan_tv);
        zanIcon = (ImageView) header.findViewById(R.id.zan_iv);
        zanButton = header.findViewById(R.id.btn_zan);
        contentTv = (MonitorTextView) header.findViewById(R.id.content_tv);
        thumbImage = (ImageView) header.findViewById(R.id.thumb);
        mListView.addHeaderView(header);
        thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged with the track info of the last list result, which stays null until the
                // comment has loaded.
                AliAnalytics.logParentingV3(getPageName(),
                        "View_Image", mLogTrack);
                // Opens the gallery at index 0 with every image of the comment, from the lists
                // derived from fileItems.
                toPhotoGallery(CommunityUtils.getFiles(fileItems), 0, CommunityUtils.getGsonList(fileItems),
                        CommunityUtils.getRadioFiles(fileItems), CommunityUtils.getWidths(fileItems), CommunityUtils.getHeights(fileItems),
                        CommunityUtils.getFitType(fileItems));
            }
        });
        zanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while an earlier like is still unanswered. The requested state is
                // the inverse of the current one, because liked only changes when the result
                // arrives.
                if (!zanPending) {
                    playZanAnimation();
                    requestLike(commentId, !liked, mLogTrack);
                }
            }
        });
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMyCommunity(commentUid);
            }
        });
    }

    /**
     * Hands the image lists to the large-view screen through Utils.putIntentExtra; idx is the
     * image to open first.
     */
    protected void toPhotoGallery(ArrayList<String> fileList, int idx, ArrayList<String> gsonFileList, ArrayList<String> radioFiles,
                                  ArrayList<Integer> widths, ArrayList<Integer> heights, ArrayList<Integer> fitType) {
        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, fileList, idx, gsonFileList, radioFiles, widths, heights, fitType);
        startActivity(intent);
    }

    /**
     * Logs the like with "1" or "0" for the requested state, then sends the like request and the
     * status update 200 ms later on the main handler. The like-update receiver later reads the
     * requested state from the message bundle.
     */
    private void requestLike(final long commentId, final boolean like, String track) {
        HashMap<String, String> extInfo = AliAnalytics.getLogExtInfo(null, like?"1":"0", null, null, null,
                null, null, null);
        AliAnalytics.logParentingV3(getPageName(),
                "Like", track,
                extInfo);
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BTEngine.singleton().getIdeaMgr().requestCommentLike(commentId, like, ideaAid);
                    BTEngine.singleton().getIdeaMgr().sendCommentLikeStatusUpdate(ideaAid, commentId, like);
                }
            }, 200L);
        }
    }

    /**
     * Fills the header from a loaded comment: author name with an optional question-author marker,
     * the reply hint, time and baby age, the like state and count, the joined text, the avatar,
     * the first image and the comment bar's visibility. A null comment shows the empty view but
     * still runs the rest with the item built from it.
     */
    private void showComment(Comment comment) {
        if (comment == null) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        CommentItem item = new CommentItem(0, comment);
        // Resets the like state to the server's value each time the comment loads.
        liked = item.liked;
        Date birthday = item.mBirthday;
        int babyType = item.mBabyType;
        if (item.libUserItem != null) {
            commentUid = item.libUserItem.uid;
            if (!TextUtils.isEmpty(item.libUserItem.screenName)) {
                replyUserName = item.libUserItem.screenName;
                String idea = getResources().getString(R.string.str_idea_vector);
                // The marker string is appended only when the comment author is the question
                // author.
                idea = commentUid == questionUid ? idea : "";
                String name = replyUserName + idea;
                displayNameTv.setBTTextSmall(name);
                String replyHint = getResources().getString(R.string.str_reply_format, replyUserName);
                commentEdit.setBTHintSmall(replyHint);
            } else {
                displayNameTv.setText("");
                commentEdit.setHint(getResources().getString(R.string.str_community_reply));
            }
            if (item.libUserItem.avatarItem != null) {
                // The display size is set on the avatar before loading so that the loader can size
                // the image for the header slot.
                item.libUserItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                item.libUserItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }
        } else {
            displayNameTv.setText("");
        }

        CharSequence commentTime = Common.getTimeSpan(this, item.createTime);
        String babyAgeStr = Utils.getBabyAge(this, birthday, item.createTime, babyType);
        if (!TextUtils.isEmpty(commentTime)) {
            // The time span and the baby age are joined with a spacer string. If the time span is
            // empty only the age is shown, and if both are empty the label is hidden but keeps its
            // space.
            babyAgeStr = commentTime + getResources().getString(R.string.str_space_help) + babyAgeStr;
        }
        if (!TextUtils.isEmpty(babyAgeStr)) {
            timeTv.setText(babyAgeStr);
            timeTv.setVisibility(View.VISIBLE);
        } else {
            timeTv.setText("");
            timeTv.setVisibility(View.INVISIBLE);
        }
        if (item.liked) {
            zanIcon.setImageResource(R.drawable.ic_comment_common_praised);
        } else {
            zanIcon.setImageResource(R.drawable.ic_comment_common_praise);
        }
        if (item.likeNum > 0) {
            zanCountTv.setText(item.likeNum + "");
        } else {
            zanCountTv.setText("");
        }
        // Baseline for the one-step changes in updateLikeView.
        likeCount = item.likeNum;
        //contents
        StringBuilder contentBuilder = new StringBuilder();
        if (item.contents != null) {
            // The text parts are joined with no separator, and empty parts are skipped.
            for (String text : item.contents) {
                if (!TextUtils.isEmpty(text)) {
                    contentBuilder.append(text);
                }
            }
        }
        // The text view is removed from the layout when there is no text, instead of leaving a
        // blank line.
        if (!TextUtils.isEmpty(contentBuilder)) {
            contentTv.setBTTextSmall(contentBuilder);
            contentTv.setVisibility(View.VISIBLE);
        } else {
            contentTv.setText("");
            contentTv.setVisibility(View.GONE);
        }
        if (item.libUserItem != null && item.libUserItem.avatarItem != null) {
            item.libUserItem.avatarItem.isAvatar = true;
            BTImageLoader.loadImage(this, item.libUserItem.avatarItem,
                    avatarTarget);
        }
        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            // Kept for the gallery tap. The thumbnail gets the first file, sized for the comment
            // picture slot.
            fileItems = item.fileItemList;
            thumbImage.setVisibility(View.VISIBLE);
            FileItem fileItem = item.fileItemList.get(0);
            if (fileItem != null) {
                fileItem.displayWidth = getResources()
                        .getDimensionPixelSize(R.dimen.community_detail_comment_pic_width);
                fileItem.displayHeight = getResources()
                        .getDimensionPixelSize(R.dimen.community_detail_comment_pic_height);
            }
            BTImageLoader.loadImage(this, fileItem, thumbImage);
        } else {
            thumbImage.setVisibility(View.GONE);
        }
        // Authors cannot reply to their own comment from the bottom bar, so it is hidden for them.
        if (isOwnComment()) {
            BTViewUtils.setViewGone(commentBar);
        } else {
            BTViewUtils.setViewVisible(commentBar);
        }
    }

    private boolean isOwnComment() {
        // Before the comment has loaded, commentUid is 0, so the result depends only on whether
        // the current user id is 0.
        return commentUid == BTEngine.singleton().getUserMgr().getUID();
    }

    private void openMyCommunity(long uid) {
        Intent intent = MyCommunityActivity.buildIntent(this, uid, 2, false);
        startActivity(intent);
    }

    /**
     * Starts the reply composer with the tip text, target user, idea, reply and comment ids.
     * "from_treasury_comment_detail" is set to true so that the reply-add receiver here accepts
     * the result. A reply id of 0 replies to the comment.
     */
    private void openAddComment(String replyTip, long commentId, long replyId, long replyTo, boolean fromComment) {
        Intent intent = new Intent(this, AddCommentActivity.class);
        intent.putExtra("community_reply_tip", replyTip);
        intent.putExtra("uid", replyTo);
        intent.putExtra("idea_aid", ideaAid);
        intent.putExtra("community_reply_id", replyId);
        intent.putExtra("community_comment_id", commentId);
        intent.putExtra("community_from_comment", false);
        intent.putExtra("from_treasury_comment_detail", true);
        startActivity(intent);
    }

    /**
     * Operator menu for a reply. The index follows the order of the string array: 0 copies the
     * text, 1 deletes only if the operator wrote the reply, 2 and 4 send operator deletes that
     * differ only in their last flag, and 3 blocks the reply's author.
     */
    private void showReplyOperationDialog(final long commentId, final long replyId) {
        String[] items = getResources().getStringArray(R.array.community_oper_long_reply_list);
        BTDialog.showListDialog(this, R.string.str_operation, items, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int index) {
                switch (index) {
                    case 0:
                        // The item is looked up again at click time because the list may have
                        // changed while the dialog was open.
                        ReplyItem item = findReplyItem(replyId);
                        if (item != null) {
                            copyToClipboard(item.data);
                        }
                        break;
                    case 1:
                        item = findReplyItem(replyId);
                        if (item != null) {
                            boolean isOwner = item.uid == BTEngine.singleton().getUserMgr().getUID();
                            if (isOwner) {
                                showBTWaittingDialog();
                                BTEngine.singleton().getIdeaMgr().requestDeleteReply(ideaAid, commentId, replyId);
                            } else {
                                CommonUI.showTipInfo(CommentDetailActivity.this, R.string.str_opt_not_mine_tip);
                            }
                        }
                        break;
                    case 2:
                        showBTWaittingDialog();
                        BTEngine.singleton().getIdeaMgr().requestOptReplyDelete(ideaAid, commentId, replyId, false);
                        break;
                    case 3:
                        item = findReplyItem(replyId);
                        if (item != null) {
                            showBTWaittingDialog();
                            BTEngine.singleton().getIdeaMgr().requestBlackUser(item.uid);
                        }
                        break;
                    case 4:
                        showBTWaittingDialog();
                        BTEngine.singleton().getIdeaMgr().requestOptReplyDelete(ideaAid, commentId, replyId, true);
                        break;
                }
            }
        });
    }

    /**
     * Linear search over the displayed items. It considers only reply items (type 0) and returns
     * null when the id is not listed.
     */
    private ReplyItem findReplyItem(long replyId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    if (replyId == ((ReplyItem) item).replyId) {
                        return (ReplyItem) item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Long-press menu for a viewer who is not the comment author. Which entries appear depends on
     * whether the viewer wrote the reply (isOwn) or is the answer author given in the intent
     * (isMine).
     */
    private void showReplyMenu(final long replyId) {
        ReplyItem replyItem = findReplyItem(replyId);
        long uid = 0;
        if (replyItem != null) {
            uid = replyItem.uid;
        }
        boolean isOwn = uid == BTEngine.singleton().getUserMgr().getUID();
        boolean isMine = answerUid == BTEngine.singleton().getUserMgr().getUID();
        String[] items = null;
        String copy = getResources().getString(R.string.str_community_copy);
        String delete = getResources().getString(R.string.str_community_delete);
        String report = getResources().getString(R.string.str_community_report);
        String cancel = getResources().getString(R.string.str_community_cancel);
        // For example, the answer author pressing someone else's reply gets copy, delete, report,
        // cancel. The reply's author gets copy, delete, cancel. Anyone else gets copy, report,
        // cancel, so index 1 means report in that menu.
        if (isMine && !isOwn) {
            items = new String[]{copy, delete, report, cancel};
        } else if (isOwn) {
            items = new String[]{copy, delete, cancel};
        } else {
            items = new String[]{copy, report, cancel};
        }
        // Copies are captured for the dialog callback, which runs after this method returns.
        final ReplyItem finalReplyItem = replyItem;
        final boolean finalIsOwn = isOwn;
        final boolean finalIsMine = isMine;
        BTDialog.showListDialog(this, R.string.str_operation, items, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int index) {
                if (index == 0) {
                    if (finalReplyItem != null) {
                        copyToClipboard(finalReplyItem.data);
                    }
                } else if (index == 1) {
                    // Index 1 is delete in both menus that have it. In the copy, report, cancel
                    // menu both flags are false, so the same index falls through to the report.
                    if (finalIsOwn || finalIsMine) {
                        showBTWaittingDialog();
                        BTEngine.singleton().getIdeaMgr().requestDeleteReply(ideaAid, commentId, replyId);
                    } else {
                        if (finalReplyItem != null) {
                            showReportDialog(finalReplyItem.uid, finalReplyItem.logTrackInfo);
                        }
                    }
                } else if (index == 2) {
                    // Index 2 is report only in the four-entry menu. In the others it is cancel or
                    // has no entry, and this check turns it into a no-op.
                    if (finalIsMine && !finalIsOwn) {
                        if (finalReplyItem != null) {
                            showReportDialog(finalReplyItem.uid, finalReplyItem.logTrackInfo);
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks for confirmation, then sends the complaint with the flag true and shows the waiting
     * dialog that the "/audit/complain/add" receiver hides. The value callers pass here is the
     * reply's uid field.
     */
    private void showReportDialog(final long replyId, final String logTrackInfo) {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_community_sure_to_report_this_reply,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        BTEngine.singleton().getIdeaMgr().complainCommentOrReply(replyId, true);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }


    /**
     * Menu shown when the viewer wrote the reply or, from a long press, wrote the comment. Index 1
     * always deletes, so the comment author can delete any reply under it. Report is offered only
     * when the reply is someone else's.
     */
    private void showOwnReplyMenu(final long replyId) {
        ReplyItem replyItem = findReplyItem(replyId);
        long uid = 0;
        if (replyItem != null) {
            uid = replyItem.uid;
        }
        boolean isOwn = uid == BTEngine.singleton().getUserMgr().getUID();
        String copy = getResources().getString(R.string.str_community_copy);
        String delete = getResources().getString(R.string.str_community_delete);
        String report = getResources().getString(R.string.str_community_report);
        String cancel = getResources().getString(R.string.str_community_cancel);
        String[] items = null;
        // Own reply: copy, delete, cancel. Another user's reply on one's own comment: copy,
        // delete, report, cancel.
        if (isOwn) {
            items = new String[]{copy, delete, cancel};
        } else {
            items = new String[]{copy, delete, report, cancel};
        }
        final ReplyItem finalReplyItem = replyItem;
        final boolean finalIsOwn = isOwn;
        BTDialog.showListDialog(this, R.string.str_operation, items, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int index) {
                switch (index) {
                    case 0:
                        if (finalReplyItem != null) {
                            copyToClipboard(finalReplyItem.data);
                        }
                        break;
                    case 1:
                        showBTWaittingDialog();
                        BTEngine.singleton().getIdeaMgr().requestDeleteReply(ideaAid, commentId, replyId);
                        break;
                    case 2:
                        // In the three-entry menu index 2 is cancel, and this check keeps it from
                        // reporting.
                        if (!finalIsOwn) {
                            if (finalReplyItem != null) {
                                showReportDialog(finalReplyItem.uid, finalReplyItem.logTrackInfo);
                            }
                        }
                        break;
                }
            }
        });
    }

    private void copyToClipboard(String text) {
        // The copied tip appears only when the clipboard write reports success.
        if (ClipboardUtils.setText(CommentDetailActivity.this, text)) {
            CommonUI.showTipInfo(this, R.string.str_article_copy);
        }
    }

    @Override
    public String getBTCacheDirName() {
        // Cache location for this screen, shared with the treasury cache path.
        return Config.getTreasuryCachePath();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, including for 149.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 149:
                // A null result intent counts as action -1, which does nothing.
                int fixAction = data != null ? data.getIntExtra("from_community_fix_action", -1) : -1;
                // Repeats the reply-to-comment open from the comment bar once the fix action
                // reports 2.
                if (fixAction == 2) {
                    String replyString = getResources().getString(R.string.str_reply_format, replyUserName);
                    openAddComment(replyString, commentId, 0, commentUid, true);
                }
                break;
            default:
                break;
        }
    }

    public static Intent newIntent(Context context, long aid, long commentId, long answerUid) {
        // Passes a question uid of 0, which turns off the question-author marker on names.
        return newIntent(context, aid, commentId, answerUid, 0);
    }

    /**
     * Builds the intent with the same extra keys that onCreate reads.
     */
    public static Intent newIntent(Context context, long aid, long commentId, long answerUid, long questUid) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("community_comment_id", commentId);
        intent.putExtra("key_aid", aid);
        intent.putExtra("key_answer_uid", answerUid);
        intent.putExtra("key_quid", questUid);
        return intent;
    }

    @Override
    public void onSpanClick(long uid) {
        openMyCommunity(uid);
    }

    /**
     * Appends the marker string to names of the question author. For example, with questionUid 7,
     * uid 7 gets the marker and uid 8 is returned unchanged. A questionUid of 0 never decorates.
     */
    private String decorateUserName(long uid, String userName) {
        if (questionUid == 0) {
            return userName;
        }
        if (uid == questionUid) {
            return userName + getResources().getString(R.string.str_idea_vector);
        }
        return userName;
    }

    /**
     * Long-press handler bound to one reply's text. It returns true so the press is consumed and
     * the normal click on the same view does not fire as well.
     */
    class ReplyLongClickListener implements View.OnLongClickListener {
        private long replyId;

        ReplyLongClickListener(long replyId) {
            this.replyId = replyId;
        }

        @Override
        public boolean onLongClick(View v) {
            //operator
            if (Utils.isOperator()) {
                showReplyOperationDialog(commentId, replyId);
            } else {
                boolean isOwn = commentUid == BTEngine.singleton().getUserMgr().getUID();
                if (isOwn) {
                    showOwnReplyMenu(replyId);
                } else {
                    showReplyMenu(replyId);
                }
            }
            return true;
        }
    }

    /**
     * Click handler for one reply's text. It formats the reply tip once at bind time from the
     * decorated author name.
     */
    class ReplyClickListener implements View.OnClickListener {
        private String replyUserName;
        private long replyId;
        private long uid;

        ReplyClickListener(long uid, long replyId, String replyUserName) {
            this.replyUserName = getResources().getString(
                    R.string.str_reply_format, replyUserName);
            this.replyId = replyId;
            this.uid = uid;
        }

        @Override
        public void onClick(View view) {
            // A tap on one's own reply opens its menu. Any other tap opens the composer addressed
            // to that reply's author.
            boolean isOwn = uid == BTEngine.singleton().getUserMgr().getUID();
            if (isOwn) {
                showOwnReplyMenu(replyId);
            } else {
                openAddComment(replyUserName, commentId, replyId, uid, true);
            }
        }
    }

    /**
     * Adapter over the activity's mItems field; it reads the field on every call, so replacing or
     * editing mItems followed by a notify is enough.
     */
    class ReplyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return (mItems != null && position >= 0 && position < mItems.size())
                    ? mItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so stable ids cannot be used to tell rows apart.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Three view types are declared; only type 0 rows are inflated here.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // The item's itemType is used directly as the view type, so it must be below 3.
            return ((BaseItem) getItem(position)).itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem baseItem = (BaseItem) getItem(position);
            if (baseItem == null) {
                return null;
            }
            View view = null;
            if (convertView == null) {
                if (baseItem.itemType == 0) {
                    LayoutInflater inflater = LayoutInflater.from(CommentDetailActivity.this);
                    view = inflater.inflate(R.layout.community_reply_list_item, parent, false);
                    // The holder is stored in the tag once, when the row is inflated. Recycled
                    // views of the same type reuse it.
                    view.setTag(new ReplyViewHolder(view));
                }
            } else {
                view = convertView;
            }
            if (baseItem.itemType == 0) {
                ReplyItem item = (ReplyItem) baseItem;

                ReplyViewHolder holder = (ReplyViewHolder) view.getTag();
                if (holder == null) {
                    return view;
                }
                Resources res = getResources();
                String colonString = res.getString(R.string.str_space_help);
                // Both names pass through decorateUserName, so the question author is marked as
                // sender or as target.
                String name = decorateUserName(item.uid, item.userName);
                String toName = decorateUserName(item.uidTo, item.userToName);
                String replyString = getResources().getString(R.string.str_community_reply);
                String replyContentPre = getResources().getString(R.string.str_community_maohao);
                String replyContent = replyContentPre + item.data;
                // A replyTo of 0 or less means the reply answers the comment itself. Its text then
                // has no prefix; otherwise the colon-style prefix comes before the text.
                if (item.replyTo <= 0) {
                    replyContent = item.data;
                }
                LibUserItem userItem = item.libUserItem;
                if (userItem != null) {
                    // The gender is stored so that a failed avatar load falls back to the matching
                    // default picture.
                    holder.setGender(userItem.gender);
                    CharSequence commentTime = Common.getTimeSpanForCommentDetail(CommentDetailActivity.this, item.createTime);
                    String babyAge = Utils.getBabyAge(CommentDetailActivity.this,
                            userItem.babyBirth, item.createTime, userItem.babyType);

                    if (!TextUtils.isEmpty(commentTime)) {
                        // Same time-plus-age joining as the header, using the comment-detail time
                        // format.
                        babyAge = commentTime + getResources().getString(R.string.str_space_help) + babyAge;
                    }
                    if (!TextUtils.isEmpty(babyAge)) {
                        holder.timeTv.setBTText(babyAge);
                        holder.timeTv.setVisibility(View.VISIBLE);
                    } else {
                        holder.timeTv.setText("");
                        holder.timeTv.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.setGender("");
                    holder.nameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    holder.timeTv.setText("");
                    holder.timeTv.setVisibility(View.INVISIBLE);
                }
                if (!TextUtils.isEmpty(name)) {
                    holder.nameTv.setBTTextSmall(name);
                    holder.nameTv.setVisibility(View.VISIBLE);
                } else {
                    holder.nameTv.setText("");
                    holder.nameTv.setVisibility(View.INVISIBLE);
                }

                // Tapping the avatar opens the profile of the reply's sender, not of its target.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSpanClick(item.uid);
                    }
                };
                holder.avatar.setOnClickListener(listener);
                // Spans from an earlier binding of a recycled row are cleared before the new text
                // is set.
                holder.replyTv.resetSpannableString();
                if (!TextUtils.isEmpty(replyContent) && !TextUtils.isEmpty(replyString) &&
                        !TextUtils.isEmpty(toName)) {
                    // Span bounds are computed from the prefix and the target name. For example, a
                    // prefix of 2 characters and a name of 5 gives a highlighted, clickable range
                    // from 2 to 7 that carries the target's uid.
                    int len0 = replyString.length();
                    int len1 = toName.length();
                    // Replies to the comment are shown without the "reply to" name part, so they
                    // get no span.
                    if (item.replyTo <= 0) {
                        String s = replyContent.trim();
                        holder.replyTv.setSpannableString(s);
                        holder.replyTv.setOnClickableSpanListener(CommentDetailActivity.this);
                    } else {
                        String s = replyString + toName + replyContent.trim();
                        holder.replyTv.setSpannableString(s);
                        holder.replyTv.setOnClickableSpanListener(CommentDetailActivity.this);
                        holder.replyTv.addForegroundColorSpan(highlightColor, len0, len0 + len1,
                                18);
                        holder.replyTv.addClickableSpan(highlightColor, len0, len0 + len1,
                                18, item.uidTo);
                    }
                    // After setup, both a click and a long click are set on the text. The movement
                    // method routes taps inside the span to onSpanClick, and other taps go to the
                    // reply click handler.
                    holder.replyTv.setup(true);
                    View.OnClickListener replyClickHandler = new ReplyClickListener(item.uid, item.replyId, name);
                    holder.replyTv.setOnClickListener(replyClickHandler);
                    View.OnLongClickListener longClickListener = new ReplyLongClickListener(item.replyId);
                    holder.replyTv.setOnLongClickListener(longClickListener);
                    holder.replyTv.setVisibility(View.VISIBLE);
                    BTMovementMethod movementMethod = BTMovementMethod.getInstance();
                    holder.replyTv.setMovementMethod(movementMethod);
                    holder.replyTv.setHighlightColor(getResources().getColor(R.color.community_reply_name_sel));
                } else if (!TextUtils.isEmpty(replyString)) {
                    holder.replyTv.setText(replyString);
                } else {
                    holder.replyTv.setVisibility(View.GONE);
                }
                FileItem fileItem = null;
                // The avatar is marked as a square avatar and sized for the row before loading.
                // The holder is the load target, so the result goes through setAvatarBitmap.
                if (item.getAvatarItem() != null) {
                    fileItem = item.getAvatarItem();
                    fileItem.isAvatar = true;
                    fileItem.isSquare = true;
                    fileItem.displayWidth = getResources()
                            .getDimensionPixelOffset(R.dimen.comment_detail_item_common_avatar_width);
                    fileItem.displayHeight = getResources()
                            .getDimensionPixelOffset(R.dimen.comment_detail_item_common_avatar_height);
                }
                BTImageLoader.loadImage(CommentDetailActivity.this, fileItem, holder);
            }
            return view;
        }
    }

    @Override
    public String getPageName() {
        // Page name passed to every analytics log call on this screen.
        return "Lib_Comment_Detail";
    }

    /**
     * Row view holder that is also an image-load target, so the loader delivers the avatar bitmap
     * or the error back to the row it was requested for.
     */
    static class ReplyViewHolder implements ITarget<Bitmap> {
        ImageView avatar;
        MonitorTextView nameTv;
        MonitorTextView timeTv;
        BTClickSpanTextView replyTv;
        String gender;

        public ReplyViewHolder(View root) {
            avatar = (ImageView) root.findViewById(R.id.user_avatar);
            nameTv = (MonitorTextView) root.findViewById(R.id.user_name_tv);
            timeTv = (MonitorTextView) root.findViewById(R.id.time_tv);
            replyTv = (BTClickSpanTextView) root.findViewById(R.id.reply_tv);
        }

        private void setGender(String gender) {
            this.gender = gender;
        }

        @Override
        public void loadPlaceholder(Drawable holder, int request) {

        }

        @Override
        public void loadResult(Bitmap res, int request) {
            showAvatar(res, request);
        }

        @Override
        public void loadError(Drawable error, int request) {
            showAvatar(null, request);
        }

        public void showAvatar(Bitmap bitmap, int request) {
            setAvatarBitmap(bitmap);
        }

        private void setAvatarBitmap(Bitmap bitmap) {
            if (avatar == null) {
                return;
            }
            // Without a bitmap, the default picture follows the gender stored at bind time;
            // anything Utils.isMan rejects gets the female default.
            if (bitmap == null) {
                if (Utils.isMan(gender)) {
                    avatar.setImageResource(R.drawable.ic_relative_default_m);
                } else {
                    avatar.setImageResource(R.drawable.ic_relative_default_f);
                }
            } else {
                avatar.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Load target for the header avatar. It shows the loaded bitmap, or the female default when it
     * receives null.
     */
    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap res, int request) {
            showAvatar(res, request);
        }

        public void showAvatar(Bitmap bitmap, int request) {
            if (avatarImage != null) {
                if (bitmap != null) {
                    avatarImage.setImageBitmap(bitmap);
                } else {
                    avatarImage.setImageResource(R.drawable.ic_relative_default_f);
                }
            }
        }
    };

}
