/*
 * Shows one community comment with its replies and lets the viewer like it, reply to it, and copy,
 * delete or report replies. onCreate reads the comment id from the intent, builds the title bar,
 * list and header, then asks the community manager for the comment detail. Every result comes back
 * asynchronously through the path-keyed receivers in onRegisterMessageReceiver, and each receiver
 * first drops messages for other comment ids. The detail result fills the header through
 * showComment and the first page of replies through showReplies. Later pages, new replies,
 * deletions and like changes edit mItems in place, where itemType 2 is a reply row and itemType 0
 * is a trailing load-more row, and then refresh the shared ReplyListAdapter.
 */
package com.dw.btime.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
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
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.view.CommunityCommentItem;
import com.dw.btime.community.view.CommunityReplyItem;
import com.dw.btime.community.view.CommunityUserItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.core.utils.ClipboardUtils;
import com.dw.btime.dto.audit.Complain;
import com.dw.btime.dto.community.Comment;
import com.dw.btime.dto.community.CommentRes;
import com.dw.btime.dto.community.Reply;
import com.dw.btime.dto.community.ReplyListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTClickSpanTextView;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.BTMovementMethodNoSelection;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Receives clicks on clickable spans through onSpanClick. The id carried by a span is either the
 * comment's pid, for the share tag in the header, or a user id, for reply target names and reply
 * avatars.
 */
public class CommunityCommentDetailActivity extends CommunityDetailBaseActivity
        implements  BTClickSpanTextView.OnClickableSpanListener{
    /**
     * Read from the intent, defaulting to 0. Every receiver compares the id in its message bundle
     * with this value and ignores messages that do not match.
     */
    private long commentId;
    private int highlightColor;
    private LinearLayout commentBar;
    private MonitorTextView commentEditView;
    private ImageView avatarView;
    private MonitorTextView nameView;
    private TextView timeView;
    private View zanButton;
    private TextView zanCountView;
    private ImageView zanIconView;
    private BTClickSpanTextView contentView;
    private ImageView thumbView;
    /**
     * Author name used for the input hint and for the reply prefix. It stays null when the author
     * has no display name, and the prefix is still built from it.
     */
    private String userDisplayName;
    /**
     * Set only when the comment has at least one file. The thumbnail click hands the whole list to
     * the gallery, and the gallery opens at index 0.
     */
    private List<FileItem> fileItems;
    private Animation zanAnimation;
    /**
     * Share link of the comment. When it is non-empty, onResume logs View_Link, and a tap on the
     * share-tag span opens it.
     */
    private String shareUrl;
    /**
     * onSpanClick compares a span's id with this value to tell the share-tag span apart from
     * user-name spans.
     */
    private long commentPid;
    private int shareTagColor;
    private String logTrackInfo;
    /**
     * Taken first from the comment's user item in showComment, then again from Comment.getUid in
     * the detail receiver. It decides whether the comment bar is hidden and who gets the owner
     * reply options.
     */
    private long commentUid;
    /**
     * Uid of the author of the enclosing post, taken from the detail result.
     * ReplyLongClickListener gives that user the owner options, as it does the comment's author.
     */
    private long postUid;
    /**
     * Set by startZanAnimation and cleared only when a like result for this comment arrives. While
     * it is set, further taps on the like button are ignored.
     */
    private boolean zanInProgress = false;
    /**
     * Local like count. showComment seeds it from the server value, and updateZanView moves it by
     * one for each like result that succeeds.
     */
    private int likeCount;
    private ReplyListAdapter adapter;
    /**
     * Image-loader target for the header avatar. A null bitmap falls back to the default avatar
     * drawable.
     */
    private ITarget<Bitmap> avatarTarget=new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int source) {
            showAvatar( result,  source);
        }

        public void showAvatar(Bitmap avatarBitmap, int source) {
            if (avatarBitmap == null) {
                avatarView.setImageResource(R.drawable.ic_relative_default_f);
            } else {
                avatarView.setImageBitmap(avatarBitmap);
            }
        }
    };

    /**
     * Views are found and the header is attached in initViews before loadCommentDetail
     * shows the loading state and requests the comment. The result handler writes into those
     * views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once here and restarted on every like tap by startZanAnimation.
        zanAnimation = AnimationUtils.loadAnimation(this, R.anim.community_zan_anim);
        // Falls back to 0 when the extra is missing, so a detail request is still made with id 0.
        commentId = getIntent().getLongExtra("community_comment_id", 0);
        logTrackInfo=getIntent().getStringExtra("community_log_track_info");

        highlightColor = getResources().getColor(R.color.B1);
        // Must run before initViews, because initViews and initHeaderView look up views in this
        // layout.
        setContentView(R.layout.community_comment_detail_list);
        shareTagColor=getResources().getColor(R.color.community_share_tag);
        initViews();
        loadCommentDetail();
    }
    /**
     * Switches the icon at once to the state the tap is about to request: the plain praise icon
     * when the comment is liked now, the praised icon otherwise. The real state is applied later
     * by the like receiver.
     */
    private void startZanAnimation(){
        if (zanIconView == null || zanAnimation == null) {
            return;
        }
        if (mIsLiked) {
            zanIconView.setImageResource(R.drawable.ic_comment_common_praise);
        } else {
            zanIconView.setImageResource(R.drawable.ic_comment_common_praised);
        }
        // Cancelling and clearing first lets a new tap restart the animation from the beginning
        // instead of stacking onto one that is still running.
        zanAnimation.cancel();
        zanIconView.clearAnimation();
        zanIconView.startAnimation(zanAnimation);
        // Blocks the like button until the like receiver clears this flag.
        zanInProgress = true;
    }

    private void initViews(){
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_community_detail_comment);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View currentFocus) {
                closePage();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                // A double tap on the title scrolls the list back to the top.
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mEmpty = findViewById(R.id.empty);
        mEmpty.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //listView needs not to response the click event
                return true;
            }
        });
        mProgress = findViewById(R.id.progress);
        mListView = (ListView) findViewById(R.id.list);
        // Image loading pauses while the list scrolls.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the header view added in initHeaderView, so the header
                // count is subtracted before indexing mItems. A tap on the header gives a negative
                // index and is ignored.
                int pos = position - mListView.getHeaderViewsCount();
                if (mItems != null && pos >= 0 && pos < mItems.size()) {
                    BaseItem item = mItems.get(pos);
                    // Only reply rows respond to taps. The load-more row (type 0) and null entries
                    // are ignored.
                    if (item == null || item.itemType != 2) {
                        return;
                    }
                    CommunityReplyItem replyItem = (CommunityReplyItem) item;
                    String replyPrefix = CommunityCommentDetailActivity.this.getResources().getString(R.string.str_reply_format, replyItem.userName);
                    long replyId = replyItem.replyId;
                    long uidTo = replyItem.uidTo;
                    long uid = replyItem.uid;
                    // Compares the reply's author with the signed-in user: another user's reply
                    // opens the composer, the viewer's own reply opens the owner dialog.
                    boolean canReply = uid != BTEngine.singleton().getUserMgr().getUID();
                    if (canReply) {
                        // Passes the reply's id and author uid, so the new text is posted as an
                        // answer to that reply rather than to the comment.
                        toComment(replyPrefix, commentId, replyId, uid, true);
                    } else {
                        //自己，弹出对话框,只能copy和删除
                        showOwnerReplyOptions(commentId, replyId);
                    }
                }
            }
        });
        commentBar = (LinearLayout) findViewById(R.id.comment_bar);
        commentEditView = (MonitorTextView) findViewById(R.id.comment_et);
        commentEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user without a name is sent to the fix-name dialog first. When that flow
                // returns with request code 149 and action 2, onActivityResult opens this same
                // composer.
                if (Utils.isEmptyUserName()) {
                    CommonUI.showFixNameErrorDlg(CommunityCommentDetailActivity.this, 2, 0L);
                } else {
                    String replyPrefix = getResources().getString(R.string.str_reply_format,userDisplayName);
                    // A reply id of 0 targets the comment itself, addressed to its author
                    // commentUid.
                    toComment(replyPrefix, commentId, 0, commentUid, true);
                }
            }
        });
        // The header is attached before any adapter is set; showReplies sets the adapter later,
        // once the detail arrives.
        initHeaderView();
    }


    private void loadCommentDetail() {
        // Puts the page into state 1 before the request. The detail and reply-list receivers set
        // state 0 again when their results arrive.
        setState(1, false, true, false);
        // Asynchronous. The result arrives on the /community/comment/detail/get receiver, keyed by
        // this comment id.
        BTEngine.singleton().getCommunityMgr().requestCommentDetail(commentId);
    }

    private void initHeaderView() {
        // Inflated without a parent because ListView.addHeaderView supplies the layout parameters.
        View topView = LayoutInflater.from(this).inflate(R.layout.community_comment_detail_list_head, null);
        avatarView = (ImageView) topView.findViewById(R.id.user_avatar);
        nameView = (MonitorTextView) topView.findViewById(R.id.displayName);
        timeView = (TextView) topView.findViewById(R.id.time_tv);
        zanCountView = (TextView) topView.findViewById(R.id.zan_tv);
        zanIconView = (ImageView) topView.findViewById(R.id.zan_iv);
        zanButton = topView.findViewById(R.id.btn_zan);
        contentView = (BTClickSpanTextView) topView.findViewById(R.id.content_tv);
        thumbView = (ImageView) topView.findViewById(R.id.thumb);

        // Because of this header, list positions are shifted by one against mItems. The item click
        // listener subtracts getHeaderViewsCount for that reason.
        mListView.addHeaderView(topView);
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addLog(null, null, "View_Image", logTrackInfo);
                // Each CommunityUtils call derives one parallel list (files, JSON, ratios, widths,
                // heights, fit types) from the same fileItems, so their indices line up.
                toPhotoGallery(CommunityUtils.getFiles(fileItems), 0, CommunityUtils.getGsonList(fileItems),
                        CommunityUtils.getRadioFiles(fileItems), CommunityUtils.getWidths(fileItems), CommunityUtils.getHeights(fileItems),
                        CommunityUtils.getFitType(fileItems));
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toOwn(commentUid);
            }
        });
        zanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while a like request is outstanding, so the count cannot be changed
                // twice by one result.
                if (zanInProgress)
                    return;
                startZanAnimation();
                // Requests the opposite of the current state. mIsLiked itself is updated only when
                // the like result arrives.
                requestCommentLike(commentId, !mIsLiked,logTrackInfo);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only comments that have a share link log a link view each time the page resumes.
        // showComment also logs one when it renders the share tag.
        if(!TextUtils.isEmpty(shareUrl)){
            logViewEvent("View_Link", logTrackInfo);
        }
    }

    /**
     * Sends the event under this page's name. The second argument, which callers fill with
     * logTrackInfo, goes to logLoginV3 as its third argument.
     */
    private void logViewEvent (String event, String url) {
        AliAnalytics.logLoginV3(getPageName(), event,
                url, null);
    }
    @Override
    public void setEmptyVisible(boolean isVisible, boolean isError, String errorText) {
        // errorText is not passed on: the empty view receives null for both text arguments, and
        // only the visibility and error flags take effect.
        BTViewUtils.setClickableEmptyViewVisible(mEmpty, this, isVisible, isError, null, null);
    }
    /**
     * Fills the header from a Comment, which is wrapped in a CommunityCommentItem (type 0) that
     * exposes the fields used here. A null comment shows the empty view.
     */
    private void showComment(Comment comment) {
        if (comment == null) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        CommunityCommentItem item = new CommunityCommentItem(0, comment);



        // mPid is the pid passed to every reply delete request; commentPid keeps the same value
        // for onSpanClick.
        mPid = item.pid;
        // Seeds the like state from the server, so the next tap requests the opposite.
        mIsLiked = item.isLiked;
        Date birthday = item.babyBirthday;
        shareUrl=item.shareBTUrl;
        commentPid=item.pid;
        int babyType=item.babyType;


        if (item.userItem != null) {
            commentUid = item.userItem.uid;
            if (!TextUtils.isEmpty(item.userItem.displayName)) {
                userDisplayName = item.userItem.displayName;
                nameView.setBTTextSmall(userDisplayName);
                // The input hint reads as a reply to the author; without a name, the generic reply
                // hint is used instead.
                String replyhint = getResources().getString(R.string.str_reply_format, userDisplayName);

                commentEditView.setBTHintSmall(replyhint);
            } else {
                nameView.setText("");
                commentEditView.setHint(getResources().getString(R.string.str_community_reply));
            }
            if (item.userItem.avatarItem != null) {
                int headAvatorWidth = getResources().getDimensionPixelSize(R.dimen.comment_detail_head_common_avatar_width);
                int headAvatorHeight = getResources().getDimensionPixelSize(R.dimen.comment_detail_head_common_avatar_height);
                // The display size is set on the avatar item before it is loaded further down in
                // this method.
                item.userItem.avatarItem.displayWidth = headAvatorWidth;
                item.userItem.avatarItem.displayHeight = headAvatorHeight;
            }
        } else {
            nameView.setText("");
        }
        CharSequence peroidStr = Common.getTimeSpan(this, item.createTime);

        // Builds the time line as the relative time, then the str_space_help separator, then the
        // baby's age at the time of posting. If the relative time is empty, only the age is shown,
        // and if both are empty the line is hidden.
        String relBirthdayStr = Utils.getBabyAge(this, birthday, item.createTime, babyType);
        if (!TextUtils.isEmpty(peroidStr)) {
            relBirthdayStr = peroidStr + getResources()
                    .getString(R.string.str_space_help) + relBirthdayStr;
        }

        if (!TextUtils.isEmpty(relBirthdayStr)) {
            timeView.setText(relBirthdayStr);
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setText("");
            // INVISIBLE rather than GONE keeps the header's layout height the same when no time
            // line is shown.
            timeView.setVisibility(View.INVISIBLE);
        }
        if (item.isLiked) {
            zanIconView.setImageResource(R.drawable.ic_comment_common_praised);
        } else {
            zanIconView.setImageResource(R.drawable.ic_comment_common_praise);
        }

        // A count of 0 shows the placeholder label from str_community_zan instead of the digit 0.
        if (item.likeNum > 0) {
            zanCountView.setText(item.likeNum + "");
        } else {
            zanCountView.setText(R.string.str_community_zan);
        }
        // The later ±1 changes in updateZanView start from this server value.
        likeCount = item.likeNum;
        StringBuilder sb = new StringBuilder();
        if (item.contents != null) {
            // Joins the non-empty content parts with no separator; for example, parts ["ab", null,
            // "cd"] give "ab" followed by "cd" with nothing between.
            for (String str : item.contents) {
                if (!TextUtils.isEmpty(str)) {
                    sb.append(str);
                }
            }
        }
        if (!TextUtils.isEmpty(sb)) {
            contentView.setBTTextSmall(sb);
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setText("");
            contentView.setVisibility(View.GONE);
        }

        // Appends a separator and then the share tag to the shown text, and makes the tag
        // clickable. With 5 characters of text and a separator of length 1, start is 6, and a tag
        // of length 2 gives end 8. Both indexes are taken before the tag is appended.
        if(!(TextUtils.isEmpty(item.shareTag))){
            sb=new StringBuilder(contentView.getText());
            sb.append(getResources().getString(R.string.growth_height_weight_space_1));
            if(!TextUtils.isEmpty(sb)){
                int start=sb.length();
                int end=start+item.shareTag.length();
                sb.append(item.shareTag);
                contentView.setBTText(sb.toString());
                contentView.setVisibility(View.VISIBLE);
                contentView.setOnClickableSpanListener(this);
                // The span carries the comment's pid, which onSpanClick matches against commentPid
                // to open shareUrl.
                contentView.addClickableSpan(shareTagColor, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE, item.pid);
                BTMovementMethodNoSelection movementMethod = BTMovementMethodNoSelection.getInstance();
                contentView.setup(false);
                // A movement method is needed for the clickable span to receive taps in a
                // TextView.
                contentView.setMovementMethod(movementMethod);
                logViewEvent("View_Link", logTrackInfo);

            }
        }

        if (item.userItem != null) {
            // The result goes to avatarTarget, which shows the default avatar when the bitmap is
            // null.
            BTImageLoader.loadImage(this, item.userItem.avatarItem, avatarTarget);
        }
        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            fileItems = item.fileItemList;
            thumbView.setVisibility(View.VISIBLE);
            // Only the first file is shown as a thumbnail; the full list is kept in fileItems for
            // the gallery.
            FileItem fileItem = item.fileItemList.get(0);
            if (fileItem != null) {
                int thumbWidth = getResources().getDimensionPixelSize(R.dimen.community_detail_comment_pic_width);
                int thumbHeight = getResources().getDimensionPixelSize(R.dimen.community_detail_comment_pic_height);
                fileItem.displayWidth = thumbWidth;
                fileItem.displayHeight = thumbHeight;

                BTImageLoader.loadImage(this, fileItem, thumbView);
            }
        } else {
            thumbView.setVisibility(View.GONE);
        }



        // Uses commentUid as set from the user item above. The detail receiver assigns it again
        // from Comment.getUid only after this method returns.
        boolean hideCommentPannel = isOwnComment();
        if (hideCommentPannel) {
            BTViewUtils.setViewGone(commentBar);
        } else {
            BTViewUtils.setViewVisible(commentBar);
        }


    }

    /**
     * True when the signed-in user wrote the comment; then the comment bar is hidden.
     */
    private boolean isOwnComment() {
        return this.commentUid == BTEngine.singleton().getUserMgr().getUID();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilds mItems from a first page of replies. Existing reply rows with the same id are
     * updated in place and reused, and the others are created new. A load-more row is appended
     * when the page is full.
     */
    private void showReplies(List<Reply> replyList) {
        List<BaseItem> itemList = new ArrayList<>();
        if (replyList != null) {
            boolean isMore = false;
            long pid = 0;
            // A page of 20 or more with a real cursor adds a load-more row. For example, 20
            // replies with startId 57 get one; 20 replies with no startId (-1000) or 19 replies do
            // not.
            if (replyList.size() >= 20 && mStartId != -1000) {
                isMore = true;
            }
            for (int i = 0; i < replyList.size(); i++) {
                Reply reply = replyList.get(i);
                if (reply == null) {
                    continue;
                }
                if (reply.getId() != null) {
                    pid = reply.getId();
                }
                CommunityReplyItem item = null;
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem prevItem = mItems.get(j);
                        if(prevItem!=null&&prevItem.itemType==2){
                            CommunityReplyItem replyItem = (CommunityReplyItem) prevItem;
                            if (pid == replyItem.replyId) {
                                item = replyItem;
                                item.update(reply);
                                // Removing the matched row from the old list means a second reply
                                // with the same id cannot match it again, and the search gets
                                // shorter.
                                mItems.remove(j);
                                break;
                            }
                        }

                    }
                }
                if (item == null) {
                    CommunityReplyItem replyItem = new CommunityReplyItem(2, reply);
                    item = replyItem;
                }
                itemList.add(item);
            }
            if (isMore) {
                // Type 0 is the load-more row. The adapter draws it with list_more, and reaching
                // it leads the page to call onBTMore.
                itemList.add(new BaseItem(0));
            }
        }
        // The old list is replaced entirely, so rows not present in this page are dropped.
        mItems = itemList;
        // The adapter is created on the first result and only refreshed after that.
        // updateReplyList follows the same rule.
        if(adapter==null){
            adapter=new ReplyListAdapter();
            mListView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    private void closePage() {
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        // The complaint, blacklist and operator-delete receivers behave the same way. Each closes
        // the waiting dialog, shows a tip on success or an error on failure, and shows nothing
        // while the page is paused.
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    if (!mPause) {
                        CommonUI.showTipInfo(CommunityCommentDetailActivity.this, R.string.str_oper_succeed);
                    }
                } else {
                    if (!mPause) {
                        // Network failures are shown from the result code; other failures use the
                        // message's error text.
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommunityCommentDetailActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommunityCommentDetailActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/lib/opt/black/user/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    if (!mPause) {
                        CommonUI.showTipInfo(CommunityCommentDetailActivity.this, R.string.str_oper_succeed);
                    }
                } else {
                    if (!mPause) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommunityCommentDetailActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommunityCommentDetailActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/community/opt/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    if (!mPause) {
                        CommonUI.showTipInfo(CommunityCommentDetailActivity.this, R.string.str_oper_succeed);
                    }
                } else {
                    if (!mPause) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommunityCommentDetailActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommunityCommentDetailActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/community/comment/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long cmtId = 0;
                if (bundle != null) {
                    // A message with no bundle yields id 0 and is ignored unless this page also
                    // has comment id 0.
                    cmtId = bundle.getLong("community_comment_id", 0L);
                }
                if (cmtId != commentId) {
                    return;
                }
                // Returns the page to state 0 before parsing, so the loading state ends even when
                // the result fails.
                setState(0, false, false, false);
                if (isMessageOK(msg)) {
                    CommentRes topicRes = (CommentRes) msg.obj;
                    if (topicRes != null) {
                        if(topicRes.getComment()!=null){
                            logTrackInfo=topicRes.getComment().getLogTrackInfo();
                        }
                        if (topicRes.getPostUid() != null) {
                            postUid = topicRes.getPostUid();
                        }
                        // The cursor for the next reply page. A missing startId stores -1000,
                        // which showReplies and updateReplyList treat as the end of the replies.
                        if (topicRes.getStartId() != null) {
                            mStartId = topicRes.getStartId();
                        } else {
                            mStartId = -1000;
                        }
                        // The header is filled before commentUid is taken from the Comment, so
                        // showComment decides the comment bar with the user item's uid.
                        showComment(topicRes.getComment());
                        if (topicRes.getComment() != null) {
                            if(topicRes.getComment().getUid()!=null){
                                commentUid = topicRes.getComment().getUid();
                            }
                            showReplies(topicRes.getComment().getReplyList());
                        }
                    }
                } else {
                    // These two result codes get the not-exist message. Other failures show the
                    // error empty view only when no replies are listed yet.
                    if (msg.arg1 == 16009 || msg.arg1 == 16001) {
                        setEmptyVisible(true, false, getResources().getString(R.string.str_community_comment_not_exsit));

                    } else if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
        // Handles a further page of replies, requested by loadMoreReplies. A failed request passes
        // null to updateReplyList, which still removes the load-more row.
        registerMessageReceiver("/community/reply/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long cmtId = 0;
                if (bundle != null) {
                    cmtId = bundle.getLong("community_comment_id", 0L);
                }
                if (cmtId != commentId) {
                    return;
                }
                setState(0, false, false, false);
                List<Reply> replyList = null;
                if (isMessageOK(msg)) {
                    ReplyListRes commentRes = (ReplyListRes) msg.obj;
                    if (commentRes != null) {
                        replyList = commentRes.getList();
                        if (commentRes.getStartId() != null) {
                            // Stores the cursor for the next page; a missing startId stores -1000,
                            // so no load-more row is added.
                            mStartId = commentRes.getStartId();
                        } else {
                            mStartId = -1000;
                        }
                    }
                }
                updateReplyList(replyList);
            }
        });
        registerMessageReceiver("/community/comment/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long cmtId = 0;
                boolean isLiked = false;
                if (bundle != null) {
                    cmtId = bundle.getLong("community_comment_id", 0L);
                    // The bundle carries the like state that was requested, not the current one.
                    isLiked = bundle.getBoolean("community_comment_like", false);
                }
                if (cmtId != commentId) {
                    return;
                }
                // Success keeps the requested state and moves the count by one. Failure flips it
                // back to the earlier state and leaves the count as it was. For example, a tap on
                // an unliked comment with 3 likes gives liked with 4 on success, and unliked with
                // 3 on failure.
                mIsLiked = isLiked;

                boolean isAddTemp = true;
                if (!isMessageOK(msg)) {
                    mIsLiked = !mIsLiked;
                    isAddTemp = false;
                    if (!mPause) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommunityCommentDetailActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommunityCommentDetailActivity.this, getErrorInfo(msg));
                        }
                    }
                }
                updateZanView(isAddTemp);
                // Cleared only here, so the like button stays blocked until the result for this
                // comment arrives.
                zanInProgress = false;

            }
        });
        registerMessageReceiver("/community/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {


                hideBTWaittingDialog();

                Bundle bundle = msg.getData();
                boolean isReplyOpt = true;
                long cmtId = 0;
                if (bundle != null) {
                    // Replies posted with this flag false are ignored. Without a bundle the
                    // comment id stays 0, so the message is dropped as well.
                    isReplyOpt = bundle.getBoolean("community_need_reply_add", false);
                    cmtId = bundle.getLong("community_comment_id", 0L);
                }
                if (!isReplyOpt || cmtId != commentId) {
                    return;
                }
                if (isMessageOK(msg)) {
                    ReplyListRes replyListRes = (ReplyListRes) msg.obj;
                    if (replyListRes != null) {
                        // The new reply is read from the manager's cache rather than from the
                        // response.
                        addNewReply();
                    }
                }
            }
        });
        registerMessageReceiver("/community/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                long replyId = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    // The id of the deleted reply comes from the bundle. Without a bundle it is 0,
                    // and removeReplyItem then matches nothing unless some reply has id 0.
                    replyId = bundle.getLong("community_reply_id", 0L);

                }
                if (isMessageOK(msg)) {
                    removeReplyItem(replyId);
                    // The success tip appears even while paused, unlike the error branch below.
                    CommonUI.showTipInfo(CommunityCommentDetailActivity.this, R.string.str_community_delete_success);
                } else {

                    if (!mPause) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommunityCommentDetailActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommunityCommentDetailActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });

    }

    /**
     * Appends the first entry of the manager's cached reply list for this comment as a new reply
     * row. It is added only when no load-more row exists, meaning all pages are loaded. Otherwise
     * the list is just refreshed.
     */
    private void addNewReply() {
        List<Reply> replyList = BTEngine.singleton().getCommunityMgr().getReplyList(commentId);
        if (replyList == null || replyList.isEmpty())
            return;
        Reply reply = replyList.get(0);
        if (reply == null)
            return;
        // With a load-more row present, the new row would land after pages that are not loaded
        // yet, so it is not added.
        boolean loadingMore = hasLoadMoreItem();

        CommunityReplyItem replyItem = new CommunityReplyItem(2, reply);
        if (mItems != null && !loadingMore) {
            mItems.add(replyItem);
        }
        // Refreshes even when no row was added.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True when mItems holds any row of type 0, the load-more row.
     */
    private boolean hasLoadMoreItem() {
        boolean hasLoadMore = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    hasLoadMore = true;
                    break;
                }
            }
        }
        return hasLoadMore;
    }


    /**
     * Removes only the first reply row with this id, and refreshes only when something was
     * removed.
     */
    private void removeReplyItem(long replyId) {
        boolean isDeleted = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 2) {
                    CommunityReplyItem replyItem = (CommunityReplyItem) item;
                    if (replyItem.replyId == replyId) {
                        mItems.remove(i);
                        isDeleted = true;
                        break;
                    }
                }
            }
        }
        if (isDeleted && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the like icon and count after a like result. With isAdd true, the count moves by +1
     * when now liked and -1 when now unliked. For example, 5 likes and a successful like gives 6.
     * A count of 0 or less shows the placeholder label.
     */
    private void updateZanView(boolean isAdd) {
        // Only zanCountView is checked, although zanIconView is also written below. Both come from
        // the header, which initViews inflates in onCreate.
        if (zanCountView == null) {
            return;
        }
        if (mIsLiked) {
            zanIconView.setImageResource(R.drawable.ic_community_zaned);
        } else {
            zanIconView.setImageResource(R.drawable.ic_community_unzan);
        }

        if (isAdd) {
            if (mIsLiked) {
                likeCount = likeCount + 1;
            } else {
                likeCount = likeCount - 1;
            }
        }
        if (likeCount > 0) {
            zanCountView.setText(likeCount + "");
        } else {
            zanCountView.setText(R.string.str_community_zan);
        }
    }

    /**
     * Appends a further page of replies to the end of mItems. The old load-more row is removed
     * first, and a new one is added only if this page is also full.
     */
    private void updateReplyList(List<Reply> replyList) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            // Searches from the end because the load-more row, when present, is the last row.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        boolean isMore = false;
        if (replyList != null && !replyList.isEmpty()) {
            // For example, 20 replies with cursor 80 give another load-more row; 20 replies with
            // cursor -1000 or 12 replies do not.
            isMore = replyList.size() >= 20 && mStartId != -1000;
            for (int i = 0; i < replyList.size(); i++) {
                Reply reply = replyList.get(i);
                if (reply == null) {
                    continue;
                }
                CommunityReplyItem replyItem = new CommunityReplyItem(2, reply);
                mItems.add(replyItem);
            }
        }
        if (isMore) {
            mItems.add(new BaseItem(0));
        }
        // mItems is never null here; the empty view shows whenever no rows remain.
        if (mItems != null && !mItems.isEmpty()) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }
        if (adapter == null) {
            adapter = new ReplyListAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }





    /**
     * Chooses the long-press dialog for one reply. Operators get the operator list. The comment's
     * author or the post's author gets the owner list. Everyone else gets the regular list.
     */
    class ReplyLongClickListener implements View.OnLongClickListener {
        private long replyId;

        ReplyLongClickListener(long replyId) {
            this.replyId = replyId;
        }

        @Override
        public boolean onLongClick(View view) {
            if (Utils.isOperator()) {
                showOperatorReplyOptions(commentId, replyId);
            } else {
                long uid = BTEngine.singleton().getUserMgr().getUID();
                boolean isOwner = commentUid == uid || postUid == uid;
                if (isOwner) {
                    showOwnerReplyOptions(commentId, replyId);
                } else {
                    showReplyOptions(replyId);
                }
            }
            // Returning true consumes the long press, so the reply's click listener does not also
            // fire.
            return true;
        }
    }

    /**
     * Tap handler for a reply's text. The "reply to" prefix is built once at construction from the
     * replier's name, passed in as userName.
     */
    class ReplyClickListener implements View.OnClickListener {
        private String replyPrefix;
        private long replyId;
        private long uid;

        ReplyClickListener(long uid, long replyId, String userName) {
            replyPrefix = CommunityCommentDetailActivity.this.getResources().getString(R.string.str_reply_format, userName);
            this.replyId = replyId;
            this.uid = uid;
        }

        @Override
        public void onClick(View v) {
            // Tapping one's own reply opens the owner dialog; any other reply opens the composer
            // aimed at that reply.
            boolean isOwner = uid == BTEngine.singleton().getUserMgr().getUID();
            if (isOwner) {
                showOwnerReplyOptions(commentId, replyId);
            } else {
                toComment(replyPrefix, commentId, replyId, uid, true);
            }
        }
    }

    private void copyText(String data) {
        // The tip is shown only when ClipboardUtils reports that the text was set.
        if (ClipboardUtils.setText(CommunityCommentDetailActivity.this, data)) {
            CommonUI.showTipInfo(CommunityCommentDetailActivity.this, R.string.str_article_copy);
        }
    }


    /**
     * Operator dialog for a reply. Index 0 copies the text. Index 1 deletes only when the viewer
     * wrote the comment, and otherwise shows a tip. Index 2 blacklists the replier. Index 3
     * deletes through the operator endpoint.
     */
    private void showOperatorReplyOptions(final long commentId, final long replyId) {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        // Compares the comment's author, not the reply's author, with the signed-in user.
        final boolean isOwner = commentUid == uid ? true : false;
        String[] records = getResources().getStringArray(R.array.community_oper_long_reply_list1);
        BTDialog.showListDialog(this, R.string.str_operation, records, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int which) {
                switch (which) {
                    case 0:
                        CommunityReplyItem replyItem = findReplyItem(replyId);
                        if (replyItem != null) {
                            copyText(replyItem.data);
                        }
                        break;
                    case 1:
                        if (isOwner) {
                            showBTWaittingDialog();
                            BTEngine.singleton().getCommunityMgr().requestReplyDelete(mPid, commentId, replyId, false);
                        } else {
                            CommonUI.showTipInfo(CommunityCommentDetailActivity.this, R.string.str_opt_not_mine_tip);
                        }
                        break;
                    case 2:
                        replyItem = findReplyItem(replyId);
                        if (replyItem != null) {
                            showBTWaittingDialog();
                            // Its result arrives on the /lib/opt/black/user/add receiver.
                            BTEngine.singleton().getTreasuryMgr().requestBlackUser(replyItem.uid);
                        }
                        break;
                    case 3:
                        showBTWaittingDialog();
                        // Its result arrives on the /community/opt/reply/delete receiver.
                        BTEngine.singleton().getCommunityMgr().requesOptReplyDelete(replyId, true);
                        break;
                }
            }
        });
    }

    /**
     * Regular dialog for a reply. The reply's author sees copy, delete and cancel; others see
     * copy, report and cancel. Index 1 therefore means delete or report depending on the viewer,
     * and index 2, cancel, does nothing.
     */
    private void showReplyOptions(final long replyId) {
        final CommunityReplyItem replyItem = findReplyItem(replyId);
        // A reply that is no longer in mItems counts as uid 0, so the viewer normally gets the
        // report list. Copy and report then do nothing, because both check for a null item.
        long replyUid = replyItem != null ? replyItem.uid : 0;
        final boolean isReplyer = replyUid == BTEngine.singleton().getUserMgr().getUID();
        String copy = CommunityCommentDetailActivity.this.getResources().getString(R.string.str_community_copy);
        String deleteStr = CommunityCommentDetailActivity.this.getResources().getString(R.string.str_community_delete);
        String cancelStr = CommunityCommentDetailActivity.this.getResources().getString(R.string.str_community_cancel);
        String reportStr =CommunityCommentDetailActivity.this.getResources().getString(R.string.str_community_report);
        String[] strings = isReplyer ? new String[]{copy, deleteStr, cancelStr} : new String[]{copy, reportStr,cancelStr};
        BTDialog.showListDialog(this, R.string.str_operation, strings, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int which) {
                if (which == 0) {
                    if (replyItem != null) {
                        copyText(replyItem.data);
                    }
                } else if (which == 1) {
                    if (isReplyer) {
                        showBTWaittingDialog();
                        BTEngine.singleton().getCommunityMgr().requestReplyDelete(mPid,commentId, replyId, false);
                    } else {
                        if (replyItem != null) {
                            reportReply(replyItem.uid);
                        }
                    }
                }

            }
        });

    }





    /**
     * Linear search over reply rows. The candidate is reset to null after each mismatch, so null
     * is returned when no row has this id.
     */
    private CommunityReplyItem findReplyItem(long replyId) {
        CommunityReplyItem replyItem = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 2) {
                    replyItem = (CommunityReplyItem) item;
                    if (replyId == replyItem.replyId) {
                        break;
                    }
                    replyItem = null;
                }
            }
        }
        return replyItem;
    }

    /**
     * Owner dialog, opened for the comment's or post's author and for one's own reply. Index 1
     * always deletes. Index 2 reports only in the four-entry list shown for other people's
     * replies; in the three-entry list it is cancel and does nothing.
     */
    private void showOwnerReplyOptions(final long commentId, final long replyId) {
        final CommunityReplyItem replyItem = findReplyItem(replyId);
        long replyUid = replyItem != null ? replyItem.uid : 0;
        final boolean isReplyer = replyUid == BTEngine.singleton().getUserMgr().getUID();
        String copy = CommunityCommentDetailActivity.this.getResources().getString(R.string.str_community_copy);
        String deleteStr = CommunityCommentDetailActivity.this.getResources().getString(R.string.str_community_delete);
        String cancelStr = CommunityCommentDetailActivity.this.getResources().getString(R.string.str_community_cancel);
        String reportStr = CommunityCommentDetailActivity.this.getResources().getString(R.string.str_community_report);
        String[] strings = isReplyer ? new String[]{copy, deleteStr, cancelStr} : new String[]{copy, deleteStr, reportStr, cancelStr};
        BTDialog.showListDialog(this, R.string.str_operation, strings, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int which) {
                switch (which) {
                    case 0:
                        if (replyItem != null) {
                            copyText(replyItem.data);
                        }
                        break;
                    case 1:
                        showBTWaittingDialog();
                        // Its result arrives on the /community/reply/delete receiver, which
                        // removes the row by its id.
                        BTEngine.singleton().getCommunityMgr().requestReplyDelete(mPid, commentId, replyId, true);
                        break;
                    case 2:
                        if (!isReplyer) {
                            if (replyItem != null) {
                                reportReply(replyItem.uid);
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Requests the next page only in state 0, so a page that is already loading cannot be
     * requested twice. State 3 holds until the reply-list receiver sets state 0 again.
     */
    private void loadMoreReplies(long mStartId) {
        if (mState == 0) {
            setState(3, false, false, false);
            // The parameter hides the field of the same name; onBTMore passes the field's current
            // cursor.
            BTEngine.singleton().getCommunityMgr().requestReplyList(this.commentId, mStartId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode!=RESULT_OK){
            return;
        }
        // Request 149 with action 2 is the return from the fix-name flow started by the comment
        // input, so the reply composer is opened again for the comment.
        if(requestCode==149){
            int fromAction = -1;
            if (data != null) {
                fromAction = data.getIntExtra("from_community_fix_action", -1);
            }
            if (fromAction == 2) {
                String replyPrefix = getResources().getString(R.string.str_reply_format, userDisplayName);
                toComment(replyPrefix, commentId, 0, commentUid, true);
            }
        }
    }

    @Override
    public void onBTMore() {
        // Called by the base page for the load-more row; it uses the cursor from the last detail
        // or reply-list result.
        loadMoreReplies(mStartId);
    }
    @Override
    public void onSpanClick(long pid) {
        // A span carrying the comment's pid, while a share link exists, opens that link and logs
        // the click. Any other id is treated as a user id and opens that user's page, as reply
        // avatars and reply target names do.
        if(pid ==commentPid && !TextUtils.isEmpty(shareUrl)){
            onQbb6Click(shareUrl);
            logViewEvent("Click_Link", logTrackInfo);
        }else{
            toOwn(pid);
        }
    }
    /**
     * After the user confirms, builds a complaint against the reply's author with the current user
     * as reporter and source 5. The result arrives on the /audit/complain/add receiver.
     */
    private void reportReply(final long replyUid) {
        BTDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_community_sure_to_report_this_reply,
                R.layout.bt_custom_hdialog, true,
                R.string.str_confirm,
                R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        Complain complain = new Complain();
                        complain.setUid(replyUid);
                        complain.setReporter(BTEngine.singleton().getUserMgr().getUID());
                        complain.setSource(5);
                        BTEngine.singleton().getCommunityMgr().submitReport(complain);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }
    @Override
    public String getPageName() {
        // Page name sent with every logViewEvent call.
        return "Community_Comment_Detail";
    }
    /**
     * Binds mItems to the list rows: type 0 is drawn as a progress row, and type 2 as a reply with
     * name badge, time, text and avatar.
     */
    class ReplyListAdapter extends BaseAdapter{

        @Override
        public int getViewTypeCount() {
            // getItemViewType returns itemType directly, so every itemType in mItems must stay
            // below this count of 5.
            return 5;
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
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Recycling is keyed by this type, so a recycled view always carries the holder
            // created for the same row type.
            return ((BaseItem) getItem(position)).itemType;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem base = (BaseItem) getItem(position);
            if (base == null) {
                // A null entry returns no view.
                return null;
            }
            View view = convertView;
            // A view is inflated and given its holder only when none can be reused; otherwise the
            // existing holder is filled again.
            if (view == null) {
                if (base.itemType == 0) {
                    view = LayoutInflater.from(CommunityCommentDetailActivity.this).inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(holder);
                } else if (base.itemType == 2) {
                    view = LayoutInflater.from(CommunityCommentDetailActivity.this).inflate(R.layout.community_reply_list_item, parent, false);
                    ReplyViewHolder holder = new ReplyViewHolder(view);
                    view.setTag(holder);
                }
            }
            if (base.itemType == 0) {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
                if (holder != null) {
                    // The spinner shows only while a further page is being fetched.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            } else if (base.itemType == 2) {
                final CommunityReplyItem replyItem = (CommunityReplyItem) base;

                ReplyViewHolder holder = (ReplyViewHolder) view.getTag();
                if (holder != null && replyItem != null) {

                    String space = getResources().getString(R.string.str_space_help);
                    String userName = replyItem.userName;
                    String userToName = replyItem.userToName;
                    String preStr =CommunityCommentDetailActivity.this.getResources().getString(R.string.str_community_reply);
                    // Reply text: the colon string plus the reply only when it answers another
                    // reply (replyTo > 0), and the bare text when it answers the comment.
                    String data = CommunityCommentDetailActivity.this.getResources().getString(R.string.str_community_maohao)+replyItem.data;
                    long replyTo=replyItem.replyTo;
                    if (replyTo <= 0) {
                        data = replyItem.data;
                    }
                    CommunityUserItem userItem=replyItem.userItem;
                    if(userItem!=null){
                        // Level 201 gets the brand badge, any other positive level gets the
                        // renzheng badge, and level 0 or below gets none.
                        if(userItem.level==201){
                            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, CommunityCommentDetailActivity.this.getResources().getDrawable(R.drawable.ic_community_brand), null);
                        }else if(userItem.level>0){
                            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, CommunityCommentDetailActivity.this.getResources().getDrawable(R.drawable.ic_community_renzheng), null);
                        }else{
                            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        }
                        // Saved on the holder so that a failed or missing avatar can pick the
                        // default drawable by gender.
                        holder.setGender(userItem.gender);
                    }else{
                        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,null);
                    }


                    if (!TextUtils.isEmpty(userName)) {
                        holder.nameView.setBTTextSmall(userName);
                        holder.nameView.setVisibility(View.VISIBLE);
                    } else {
                        holder.nameView.setText("");
                        holder.nameView.setVisibility(View.INVISIBLE);
                    }

                    CharSequence peroidStr = Common.getTimeSpanForCommentDetail(CommunityCommentDetailActivity.this, replyItem.createTime);

                    String relBabyTime =Utils.getBabyAge(CommunityCommentDetailActivity.this, replyItem.babyBirthday, replyItem.createTime,
                            replyItem.babyType);
                    if (!TextUtils.isEmpty(peroidStr)) {
                        relBabyTime = peroidStr + CommunityCommentDetailActivity.this.getResources().getString(R.string.str_space_help) + relBabyTime;
                    }
                    if (!TextUtils.isEmpty(relBabyTime)) {
                        holder.timeView.setBTText(relBabyTime);
                        holder.timeView.setVisibility(View.VISIBLE);
                    } else {
                        holder.timeView.setText("");
                        holder.timeView.setVisibility(View.INVISIBLE);
                    }

                    View.OnClickListener clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sends the replier's uid through onSpanClick, which opens that user's
                            // page unless the uid equals commentPid.
                            onSpanClick(replyItem.uid);
                        }
                    };

                    holder.avatarView.setOnClickListener(clickListener);
                    // A recycled view may still hold spans from another row, so they are cleared
                    // before new text is set.
                    holder.replyView.resetSpannableString();
                    if (!TextUtils.isEmpty(data)) {
                        holder.replyView.setVisibility(View.VISIBLE);
                        if (replyTo <= 0) {
                            holder.replyView.setBTText(data);
                            holder.replyView.setOnClickListener(new ReplyClickListener(replyItem.uid, replyItem.replyId, userName));
                            holder.replyView.setOnLongClickListener(new ReplyLongClickListener(replyItem.replyId));
                        } else{
                            if (!TextUtils.isEmpty(preStr) && !TextUtils.isEmpty(userToName)) {

                                // The span covers only the target's name. With a reply label 3
                                // characters long and the name "Bob", it runs from 3 to 6,
                                // followed by the trimmed text.
                                int reviewerStart = preStr.length();
                                int reviewerEnd = reviewerStart + userToName.length();

                                String replyStr=preStr + userToName+data.trim();
                                holder.replyView.setSpannableString(replyStr);
                                holder.replyView.setOnClickableSpanListener(CommunityCommentDetailActivity.this);

                                holder.replyView.addForegroundColorSpan(highlightColor, reviewerStart, reviewerEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                // The clickable span carries uidTo, so tapping the name opens the
                                // target user's page through onSpanClick.
                                holder.replyView.addClickableSpan(highlightColor, reviewerStart, reviewerEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE, replyItem.uidTo);
                                // Only the text with a name span is set up with true; the header's
                                // share tag uses false.
                                holder.replyView.setup(true);
                                holder.replyView.setOnClickListener(new ReplyClickListener(replyItem.uid, replyItem.replyId, userName));
                                holder.replyView.setOnLongClickListener(new ReplyLongClickListener(replyItem.replyId));
                                BTMovementMethod movementMethod = BTMovementMethod.getInstance();
                                holder.replyView.setMovementMethod(movementMethod);
                                // Highlight color shown while the name span is pressed.
                                holder.replyView.setHighlightColor(CommunityCommentDetailActivity.this.getResources().getColor(R.color.community_reply_name_sel));
                            } else if(!TextUtils.isEmpty(preStr)) {
                                // Without a target name, only the reply label is shown and the
                                // reply text is dropped.
                                holder.replyView.setText(preStr);
                            }else{
                                holder.replyView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        holder.replyView.setVisibility(View.GONE);
                    }

                    FileItem fileItem = null;
                    if (replyItem.getAvatarItem() != null) {
                        fileItem = replyItem.getAvatarItem();
                        // Marks the item as a square avatar at row size before it is handed to the
                        // loader.
                        fileItem.isAvatar = true;
                        fileItem.isSquare = true;
                        fileItem.displayWidth = CommunityCommentDetailActivity.this.getResources().getDimensionPixelOffset(R.dimen.comment_detail_item_common_avatar_width);
                        fileItem.displayHeight = CommunityCommentDetailActivity.this.getResources().getDimensionPixelOffset(R.dimen.comment_detail_item_common_avatar_height);
                    }
                    // The holder itself is the load target, so the bitmap goes to whichever row
                    // the holder shows when the load finishes.
                    BTImageLoader.loadImage(CommunityCommentDetailActivity.this, fileItem, holder);
                }
            }
            return view;
        }
    }


    /**
     * View holder for a reply row and also the image-load target for its avatar. Load results go
     * to the avatar view it holds.
     */
    static class ReplyViewHolder implements ITarget {
        ImageView avatarView;
        MonitorTextView nameView;
        MonitorTextView timeView;
        BTClickSpanTextView replyView;
        String gender;
        /**
         * The ITarget is raw, so the result arrives as Object and is cast to Bitmap.
         */
        public void loadResult(Object result, int source) {
            showAvatarResult( (Bitmap) result,  source);
        }

        public ReplyViewHolder(View view) {
            avatarView = (ImageView) view.findViewById(R.id.user_avatar);
            nameView = (MonitorTextView) view.findViewById(R.id.user_name_tv);
            timeView = (MonitorTextView) view.findViewById(R.id.time_tv);
            replyView = (BTClickSpanTextView) view.findViewById(R.id.reply_tv);
        }
        private void setGender(String gender){
            this.gender=gender;
        }
        @Override
        public void loadError(Drawable errorDrawable, int source) {
            // A failed load shows the gender default avatar, the same as a null bitmap.
            showAvatarResult(null, source);

        }

        @Override
        public void loadPlaceholder(Drawable placeholderDrawable, int source) {

        }

        public void showAvatarResult(Bitmap avatarBitmap, int source) {
            applyAvatar(avatarBitmap);
        }
        /**
         * A null bitmap picks the male default when Utils.isMan returns true for the stored
         * gender, and the female default otherwise.
         */
        private void applyAvatar(Bitmap avatarBitmap){
             if(avatarView==null)
                 return;
            if (avatarBitmap == null) {
                if (Utils.isMan(gender)) {
                    avatarView.setImageResource(R.drawable.ic_relative_default_m);
                } else {
                    avatarView.setImageResource(R.drawable.ic_relative_default_f);
                }
            } else {
                avatarView.setImageBitmap(avatarBitmap);
            }
        }
    }

}
