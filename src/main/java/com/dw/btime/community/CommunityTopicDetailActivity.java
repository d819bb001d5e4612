/*
 * Shows one community post in a single ListView: the post, its likers, an optional ad banner, up
 * to five hot comments and the full comment list. The screen also handles liking, collecting,
 * following, reporting, deleting and replying. onCreate reads the post id from the intent and
 * sends a detail request. The engine answers on a registered message listener, which calls
 * bindPostDetail to rebuild mItems, reusing earlier row objects by type and id. Later results for
 * likes, comments, replies, deletes and paging arrive on other listeners; these edit mItems and
 * the counters commentNum, replyNum and likeNum in place, then notify TopicAdapter, which maps
 * each row's itemType to a view.
 */
package com.dw.btime.community;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.view.CommunityAdVerticalView;
import com.dw.btime.community.view.CommunityCommentItem;
import com.dw.btime.community.view.CommunityCommentItemView;
import com.dw.btime.community.view.CommunityDetailZanView;
import com.dw.btime.community.view.CommunityMediaBannerItem;
import com.dw.btime.community.view.CommunityPostArticleItemView;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.community.view.CommunityPostVideoItemView;
import com.dw.btime.community.view.CommunityReplyItem;
import com.dw.btime.community.view.CommunityTitleItem;
import com.dw.btime.community.view.CommunityUserItem;
import com.dw.btime.community.view.CommunityZanItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.core.utils.ClipboardUtils;
import com.bravero.webser.ad.api.AdBanner;
import com.dw.btime.dto.audit.Complain;
import com.dw.btime.dto.community.Comment;
import com.dw.btime.dto.community.CommentList;
import com.bravero.webser.community.api.CommentListRes;
import com.dw.btime.dto.community.CommentRes;
import com.dw.btime.dto.community.Post;
import com.bravero.webser.community.api.PostDetail;
import com.bravero.webser.community.api.PostDetailRes;
import com.dw.btime.dto.community.Reply;
import com.dw.btime.dto.community.ReplyListRes;
import com.dw.btime.dto.community.User;
import com.bravero.webser.community.api.UserRelationRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTVideoUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.AdBannerItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the callback interfaces of the comment, liker-avatar, article and video row views, so
 * each row view reports taps straight back to this activity; the post row views get the activity
 * through setOnOperListener in getView.
 */
public class CommunityTopicDetailActivity extends CommunityDetailBaseActivity implements CommunityCommentItemView.OnCommentOperListener
        , CommunityDetailZanView.OnZanAvatarClickListener
        , CommunityPostArticleItemView.OnItemArticleClickListener
        , CommunityPostVideoItemView.OnItemVideoClickListener {

    /**
     * Copied from post.getCid() in bindPostDetail and 0 until a detail response with that field
     * arrives; passed with like, collect and delete requests and stored into mCurrentShareCid
     * before the share bar opens.
     */
    private long cid;
    /**
     * Last post received in a detail response; it stays null until the first successful load,
     * which is why every handler that reports to AdMonitor checks it before reading its tracking
     * list.
     */
    private Post post;
    /**
     * Whether the current user has collected the post; selects the collect or uncollect label in
     * showMoreDialog and is overwritten by bindPostDetail and by the collect response.
     */
    private boolean collected = false;
    /**
     * Number of top-level comments; commentNum plus replyNum is the figure shown in the
     * all-comments title, and both are seeded from the post and then adjusted locally by add,
     * remove and reply handlers without a refetch.
     */
    private int commentNum = 0;
    /**
     * Number of replies across all comments; appendReplies adds one, updateReplyList subtracts one
     * and removeComment subtracts the deleted comment's own reply count, each clamped at 0.
     */
    private int replyNum = 0;
    /**
     * Like count shown in the likes row; updateZanList moves it by one per successful like
     * response and never lets it go below 0.
     */
    private int likeNum = 0;
    private ImageView zanIv;
    private ImageView moreBtn;
    private TopicAdapter adapter;
    private Animation zanAnim;
    /**
     * Read from the intent extra community_from_comment; when true the first bind scrolls the list
     * to the comments title.
     */
    private boolean fromComment = false;
    /**
     * Set when the like animation starts and cleared by the like response listener on success or
     * failure; the like button ignores taps while it is set, so a second like request is not sent
     * before the first is answered.
     */
    private boolean zanPending = false;
    /**
     * Comment the user tried to reply to while having no user name; onActivityResult passes it to
     * replyToComment when the name screen returns with action 2.
     */
    private CommunityCommentItem pendingComment;
    /**
     * Measured pixel height for the no-comment placeholder so it fills the screen below the
     * all-comments title; 0 means not yet measured, and getView then falls back to a dimension
     * resource.
     */
    private int emptyViewHeight;
    private TextView zanTv;
    /**
     * Cleared by scrollToCommentTitle, so the jump to the comments happens on the first bind only
     * and not on each pull-to-refresh.
     */
    private boolean needScrollToComments = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zanAnim = AnimationUtils.loadAnimation(this, R.anim.community_zan_anim);

        // mPid must be set before loadPostDetail sends the request, because every listener that
        // filters by post compares the id in the message bundle against it.
        fromComment = getIntent().getBooleanExtra(
                "community_from_comment", false);
        mPid = getIntent().getLongExtra("community_post_id", 0);
        // The layout has to be in place before initTopViews, which looks every view up by id.
        setContentView(R.layout.community_post_detail);
        initTopViews();
        loadPostDetail();
    }

    /**
     * For operator accounts only, replaces the title text with the post id, e.g. mPid 123 gives
     * "pid = 123"; other users keep the default detail title. Called from each bindPostDetail.
     */
    private void updatePidTitle() {
        if (mTitleBar == null) {
            return;
        }
        if (Utils.isOperator()) {
            String title = "pid = " + mPid;
            mTitleBar.setTitle(title);
        }
    }

    /**
     * Looks up the title bar, refresh bar, empty view, progress and list, wires their listeners,
     * then builds the share and bottom bars. The more button is hidden here and only shown by
     * bindPostDetail, so its menu, which needs cid and mUid from the loaded post, is not offered
     * before a post is bound.
     */
    private void initTopViews() {
        mParent = findViewById(R.id.root);

        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        String title = getResources().getString(R.string.str_community_detail_title);
        mTitleBar.setTitle(title);
        mTitleBar
                .setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
                    @Override
                    public void onDoubleClickTitle(View v) {
                        BTViewUtils.moveListViewToTop(mListView);
                    }
                });
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                goBack();
            }
        });
        // setRightTool returns the view created for tool 9, which is then given the more icon;
        // taps reach showMoreDialog through setOnMoreListener.
        moreBtn = (ImageView) mTitleBar.setRightTool(9);
        moreBtn.setImageResource(R.drawable.btn_community_detail_more);
        mTitleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
            @Override
            public void onMore(View v) {
                showMoreDialog();
            }
        });
        moreBtn.setVisibility(View.GONE);

        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);

        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.progress);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The raw adapter position is passed on; handleItemClick reads the row through
                // adapter.getItem, which returns null for a position outside mItems.
                handleItemClick(position);
            }
        });

        initShareBar();
        initBottomBar();
    }

    @Override
    protected Post getSharePost() {
        return post;
    }

    /**
     * 复制dialog
     */
    private void showCopyDialog() {
       // Opened by a long press on the plain post row. It returns without a dialog when there is
       // no post row or when the post's joined text is empty, so an image-only post offers nothing
       // to copy.
       final CommunityPostItem postItem = findPostItem();
       if (postItem == null) {
           return;
       }
       String content = joinContents(postItem.contents);
       if (TextUtils.isEmpty(content)) {
           return;
       }
       String strCopy = getResources().getString(R.string.str_community_copy1);
       String strCancel = getResources().getString(R.string.str_community_cancel);
       String items[] = new String[]{strCopy, strCancel};
       BTDialog.showListDialog(this, R.string.str_operation, items, true,
               new BTDialog.OnDlgListItemClickListener() {
                   @Override
                   public void onListItemClick(int which) {
                       if (which == 0) {
                           // The text is joined again at click time from the same row's contents
                           // rather than reusing the earlier string.
                           copyToClipboard(joinContents(postItem.contents));
                       }
                   }
               });
    }

    /**
     * Concatenates the non-empty pieces with no separator, e.g. ["a", "", null, "b"] gives "ab". A
     * null list gives null and a list of only empty pieces gives "", and callers treat both as
     * empty through TextUtils.isEmpty.
     */
    private String joinContents(List<String> list) {
        if (list == null) {
            return null;
        }
        String content;
        StringBuilder stringBuilder = new StringBuilder();
        for (String string : list) {
            if (TextUtils.isEmpty(string)) {
                continue;
            }
            stringBuilder.append(string);
        }
        content = stringBuilder.toString();
        return content;
    }

    /**
     * Returns the first row whose type is 1, 10 or 11 according to isPostItem, or null when mItems
     * is null or holds no post row.
     */
    private CommunityPostItem findPostItem() {
        CommunityPostItem postItem = null;

        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (isPostItem(baseItem)) {
                        postItem = (CommunityPostItem) baseItem;
                        break;
                    }
                }
            }
        }
        return postItem;
    }

    /**
     * Builds a menu whose entries depend on the viewer. The post's author gets share, collect
     * toggle, delete and cancel; others get share, collect toggle, follow toggle and report, and
     * operators also get the two operator delete entries. The click handler decodes the chosen
     * index against the same shapes, so a change to one array has to be mirrored in the branches
     * below.
     */
    private void showMoreDialog() {
        int relation = 0;
        String shareStr = getResources().getString(R.string.str_community_share);
        String followStr = getResources().getString(R.string.str_community_follow);
        String unfollowStr = getResources().getString(R.string.str_community_unfollow);
        String collectStr = getResources().getString(R.string.str_community_collect);
        String uncollectStr = getResources().getString(R.string.str_community_uncollect);
        String reportStr = getResources().getString(R.string.str_community_report);
        String delete = getResources().getString(R.string.str_community_delete);
        String deletePost = getResources().getString(R.string.str_community_delete_post);
        String deletePostBlack = getResources().getString(R.string.str_community_delete_post_black);
        String cancel = getResources().getString(R.string.str_community_cancel);
        // Relation between the current user and the post's author is read from the community
        // manager's user lookup for this cid and mUid; 0 or a missing value shows follow, any
        // other value shows unfollow.
        User user = BTEngine.singleton().getCommunityMgr().getUer(cid, mUid);
        if (user != null && user.getRelation() != null) {
            relation = user.getRelation();
        }
        boolean isSelf = isSelf(mUid);
        boolean isOperator = Utils.isOperator();
        final String items[];
        if (isSelf) {
            items = new String[]{shareStr, collected ? uncollectStr : collectStr,
                    delete, cancel};
        } else {
            if (isOperator) {
                items = new String[]{shareStr, collected ? uncollectStr : collectStr,
                        relation == 0 ? followStr : unfollowStr, reportStr, deletePost, deletePostBlack, cancel};
            } else {
                items = new String[]{shareStr, collected ? uncollectStr : collectStr,
                        relation == 0 ? followStr : unfollowStr, reportStr, cancel};
            }
        }
        // A final copy so the anonymous listener can tell which menu shape was shown.
        final boolean self = isSelf;
        BTDialog.showListDialog(this, R.string.str_operation, items, true,
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        if (which == 0) {
                            mCurrentSharePid = mPid;
                            mCurrentShareCid = cid;
                            showShareBar(false);
                        } else if (which == 1) {
                            // Index 1 is compared by label, so the same slot runs collect or
                            // uncollect depending on the text it held when the menu was built.
                            if (items[1].equals(collectStr)) {
                                collectPost();
                            } else if (items[1].equals(uncollectStr)) {
                                uncollectPost();
                            }
                        } else if (which == 2) {
                            // Index 2 means delete in the author's menu and the follow toggle in
                            // everyone else's; for the toggle the label again decides between
                            // follow and unfollow.
                            if (self) {
                                confirmDeletePost(mPid);
                            } else {
                                if (items[2].equals(followStr)) {
                                    follow(mUid, mPid, mLogTrack);
                                } else if (items[2].equals(unfollowStr)) {
                                    unfollow(mUid, mPid, mLogTrack);
                                }
                            }
                        } else if (which == 3) {
                            // In the author's four-entry menu index 3 is cancel, so it returns;
                            // for others it reports the post.
                            if (self) {
                                return;
                            }
                            reportPost(mPid);
                        } else if (which == 4) {
                            // Indexes 4 and 5 only exist in the operator menu. Both send
                            // requesOptPostDelete for this post, with false for the plain delete
                            // label and true for the black-list delete label, and the operator
                            // check is repeated at click time.
                            if (self) {
                                return;
                            }
                            if (Utils.isOperator()) {
                                BTEngine.singleton().getCommunityMgr().requesOptPostDelete(mPid, false);
                            }
                        } else if (which == 5) {
                            if (self) {
                                return;
                            }
                            if (Utils.isOperator()) {
                                BTEngine.singleton().getCommunityMgr().requesOptPostDelete(mPid, true);
                            }
                        }
                    }
                });

    }

    /**
     * Logs action "1" for the Collect detail, shows the waiting dialog and requests the collect;
     * the collect listener hides the dialog and stores the server's state.
     */
    private void collectPost() {
        String detail2 = "Collect";
        String action2 = "1";
        addLog(null, action2, detail2, mLogTrack);
        showBTWaittingDialog();
        BTEngine.singleton().getCommunityMgr().requestPostCollect(cid, mPid, true);
    }

    /**
     * Same as collectPost but logs action "0" and asks to remove the collect.
     */
    private void uncollectPost() {
        String detail2 = "Collect";
        String action2 = "0";
        addLog(null, action2, detail2, mLogTrack);
        showBTWaittingDialog();
        BTEngine.singleton().getCommunityMgr().requestPostCollect(cid, mPid, false);
    }

    /**
     * Asks for confirmation before deleting the post; the result arrives on the post delete
     * listener, which closes the screen on success.
     */
    private void confirmDeletePost(final long pid) {
        BTDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_community_sure_to_delete_this_topic,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The waiting dialog shown here is hidden by the post delete listener when
                        // its post id matches mPid.
                        showBTWaittingDialog();
                        BTEngine.singleton().getCommunityMgr()
                                .requestDeletePost(cid, pid);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Wires the share, comment and like buttons at the bottom of the screen and keeps the like
     * icon and label views in fields for updateLikeIcon and playZanAnimation.
     */
    private void initBottomBar() {
        View bottomBar = findViewById(R.id.bottom_bar);
        View shareBtn = bottomBar.findViewById(R.id.btn_share);
        View commentBtn = bottomBar.findViewById(R.id.btn_comment);
        View zanBtn = bottomBar.findViewById(R.id.btn_zan);
        zanTv = (TextView) bottomBar.findViewById(R.id.zan_tv);
        zanIv = (ImageView) bottomBar.findViewById(R.id.zan_iv);

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (post != null) {
                    // Each bottom-bar tap first reports the post's tracking API list to AdMonitor
                    // when a post is loaded, then performs its action.
                    AdMonitor.addMonitorLog(CommunityTopicDetailActivity.this, post.getTrackApiList(), 2);
                }
                mCurrentSharePid = mPid;
                mCurrentShareCid = cid;
                showShareBar(false);
            }
        });

        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (post != null) {
                    AdMonitor.addMonitorLog(CommunityTopicDetailActivity.this, post.getTrackApiList(), 2);
                }
                // A user without a name gets the fix-name dialog with action 1; when that screen
                // returns OK with action 1, onActivityResult opens the comment editor.
                if (Utils.isEmptyUserName()) {
                    CommonUI.showFixNameErrorDlg(CommunityTopicDetailActivity.this,
                            1, 0L);
                } else {
                    openCommentEditor();
                }
            }
        });

        zanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (post != null) {
                    AdMonitor.addMonitorLog(CommunityTopicDetailActivity.this, post.getTrackApiList(), 2);
                }
                // Taps are dropped while a like request is pending. The animation flips the icon
                // at once, before the server answers, and the listener later sets it to the
                // confirmed state.
                if (!zanPending) {
                    playZanAnimation();
                    toggleLike();
                }

            }
        });
    }

    /**
     * Opens the topic editor in comment mode for this post; the new comment comes back through the
     * comment add listener.
     */
    private void openCommentEditor() {
        Intent intent = new Intent(this, CommunityNewTopicActivity.class);
        intent.putExtra("community_from_comment", true);
        intent.putExtra("community_post_id", mPid);
        startActivity(intent);
    }

    /**
     * Logs action "0" when the post is currently liked and "1" otherwise, then sends the like
     * request 200 ms later. The request value is the opposite of mIsLiked as read when the
     * runnable runs; mIsLiked itself only changes when the response arrives.
     */
    private void toggleLike() {
        if (mHandler == null) {
            return;
        }
        String action2 = mIsLiked ? "0" : "1";
        String detail2 = "Like";
        addLog(null, action2, detail2, mLogTrack);
        // The 200 ms delay lets the like animation begin before the network call is made.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BTEngine.singleton().getCommunityMgr().requestPostLike(cid, mPid, !mIsLiked);
            }
        }, 200);

    }

    /**
     * Shows the icon for the state the tap is about to produce, e.g. an unliked post immediately
     * shows the liked icon, then restarts the animation and marks a like as pending.
     */
    private void playZanAnimation() {
        if (zanIv == null || zanAnim == null) {
            return;
        }

        if (mIsLiked) {
            zanIv.setImageResource(R.drawable.ic_community_item_like);
        } else {
            zanIv.setImageResource(R.drawable.ic_community_item_liked);
        }
        // Cancelling and clearing first makes a repeated start replay the animation from its
        // beginning instead of continuing a running one.
        zanAnim.cancel();
        zanIv.clearAnimation();
        zanIv.startAnimation(zanAnim);
        // Cleared only by the like response listener, which also redraws the icon.
        zanPending = true;
    }

    /**
     * Sets the icon to match mIsLiked; called after each bind and after each like response, so a
     * failed request puts back the icon that was shown before the tap.
     */
    private void updateLikeIcon() {
        if (zanTv == null) {
            return;
        }

        if (mIsLiked) {
            zanIv.setImageResource(R.drawable.ic_community_item_liked);
        } else {
            zanIv.setImageResource(R.drawable.ic_community_item_like);
        }
    }

    /**
     * Row clicks: the likes row opens the liker list, the more-hot row opens the hot comment list
     * for this post and author, and an ad row opens its qbb6 link, logs the click and reports its
     * tracking list. Other row types ignore clicks here.
     */
    private void handleItemClick(int position) {
        if (adapter == null || mListView == null) {
            return;
        }
        BaseItem item = (BaseItem) adapter.getItem(position);
        if (item != null && item.itemType == 5) {
            openLikedUsers();
        } else if(item != null && item.itemType == 7) {
            Intent intent = new Intent(this, CommunityHotCommentListActivity.class);
            intent.putExtra("community_post_id", mPid);
            intent.putExtra("uid", mUid);
            startActivity(intent);
        } else if (item != null && item.itemType == 9) {
            // The cast relies on type 9 rows being created only as AdBannerItem in bindPostDetail.
            AdBannerItem adItem = (AdBannerItem) item;
            onQbb6Click(adItem.qbb6url);
            AliAnalytics.logCommunityV3(getPageName(),
                    "Click", adItem.logTrackInfo);
            AdMonitor.addMonitorLog(CommunityTopicDetailActivity.this, ((AdBannerItem) item).adTrackApiList, 2);
        }
    }

    private void openLikedUsers() {
        Intent intent = new Intent(this, CommunityUserLikedListActivity.class);
        intent.putExtra("community_post_id", mPid);
        startActivity(intent);
    }

    /**
     * Opens the editor in reply mode for a comment. The reply tip and target uid come from the
     * comment's user item; without one they stay null and 0 while the comment and post ids are
     * still passed.
     */
    private void replyToComment(CommunityCommentItem item) {
        if (item == null) {
            return;
        }
        long uid = 0;
        String replyTo = null;
        // The tip is the localized reply format filled with the commenter's display name.
        if (item.userItem != null) {
            uid = item.userItem.uid;
            replyTo = getResources().getString(R.string.str_reply_format,
                    item.userItem.displayName);
        }
        Intent intent = new Intent(this, CommunityNewTopicActivity.class);
        intent.putExtra("community_from_reply", true);
        intent.putExtra("community_reply_tip", replyTo);
        intent.putExtra("uid", uid);
        intent.putExtra("community_comment_id", item.commentId);
        intent.putExtra("community_post_id", item.pid);
        startActivity(intent);
    }

    /**
     * Asks for confirmation, then sends the delete with the comment's current reply count taken
     * from its row; the result arrives on the comment delete listener.
     */
    private void confirmDeleteComment(final long commentId) {
        BTDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_community_sure_to_delete_this_comment,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        // Looked up at confirm time, so replies added while the dialog was open
                        // are counted.
                        int replyNum = getCommentReplyNum(commentId);
                        BTEngine.singleton().getCommunityMgr().requestCommentDelete(replyNum, commentId, mPid);

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Returns replyNum of the first comment row whose id matches, or 0 when none does. A comment
     * shown both as hot and in the full list has two rows with the same id, and the first in list
     * order wins.
     */
    private int getCommentReplyNum(long commentId) {
        int replyNum = 0;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == 4) {
                        CommunityCommentItem item = (CommunityCommentItem) baseItem;
                        if (commentId == item.commentId) {
                            replyNum = item.replyNum;
                            break;
                        }
                    }
                }
            }
        }
        return replyNum;
    }

    /**
     * Confirms, logs a Complain event with the comment's tracking info, then submits a complaint
     * against the comment author's uid with the current user as reporter and source 22.
     */
    private void showReportCommentDialog(final long uid, final String logTrackInfo) {
        BTDialog.showCommonDialog(this,
                R.string.str_prompt,
                R.string.str_community_sure_to_report_this_comment,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        addLog(null, null, "Complain", logTrackInfo);
                        showBTWaittingDialog();
                        Complain item = new Complain();
                        item.setUid(uid);
                        item.setReporter(BTEngine.singleton().getUserMgr()
                                .getUID());
                        // Source 22 is what this screen sends for comment reports; reply reports
                        // below send 5.
                        item.setSource(22);
                        BTEngine.singleton().getCommunityMgr()
                                .submitReport(item);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Like showReportCommentDialog but for a reply author, with source 5 and without the Complain
     * log.
     */
    private void showReportReplyDialog(final long uid) {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_community_sure_to_report_this_reply, R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                showBTWaittingDialog();
                Complain item = new Complain();
                item.setUid(uid);
                item.setReporter(BTEngine.singleton()
                        .getUserMgr().getUID());
                // The waiting dialog is hidden by whichever response listener handles the
                // complaint.
                item.setSource(5);
                BTEngine.singleton().getCommunityMgr().submitReport(item);
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    /**
     * Menu shown to operators when they tap a comment. The labels come from a resource array, so
     * its order has to match these cases: 0 reply, 1 report, 2 copy, 3 delete own, 4 black-list
     * the author, 5 operator delete.
     */
    private void showOtherCommentOperDialog(final CommunityCommentItem item) {
        if (item == null) {
            return;
        }
        long uid = BTEngine.singleton().getUserMgr().getUID();
        // isOwn compares the comment author with the logged-in user.
        final boolean isOwn = item.uid == uid;
        String[] array = getResources().getStringArray(R.array.community_detail_other_opt_oper_list);
        BTDialog.showListDialog(this, R.string.str_operation,
                array, true,
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        switch (which) {
                            case 0:
                                if (isOwn) {
                                    CommonUI.showTipInfo(CommunityTopicDetailActivity.this,
                                            R.string.str_opt_not_mine_reply_tip);
                                    return;
                                }
                                // Without a user name the comment is kept in pendingComment and
                                // the fix-name dialog is shown with action 2; onActivityResult
                                // then resumes the reply.
                                if (Utils.isEmptyUserName()) {
                                    pendingComment = item;
                                    CommonUI.showFixNameErrorDlg(CommunityTopicDetailActivity.this,
                                            2, 0L);
                                } else {
                                    replyToComment(item);
                                }
                                break;
                            case 1:
                                showReportCommentDialog(item.uid, item.logTrackInfo);
                                break;
                            case 2:
                                copyToClipboard(joinContents(item.contents));
                                break;
                            case 3:
                                if (isOwn) {
                                    confirmDeleteComment(item.commentId);
                                } else {
                                    CommonUI.showTipInfo(CommunityTopicDetailActivity.this, R.string.str_opt_not_mine_tip);
                                }
                                break;
                            case 4:
                                // Black-listing goes through the treasury manager; its result
                                // arrives on the /lib/opt/black/user/add listener.
                                showBTWaittingDialog();
                                BTEngine.singleton().getTreasuryMgr().requestBlackUser(item.uid);
                                break;
                            case 5:
                                showBTWaittingDialog();
                                BTEngine.singleton().getCommunityMgr().requesOptCommentDelete(item.commentId, true);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Menu shown to non-operators when they tap a comment. One of six resource arrays is picked by
     * whether the comment has text, whether the viewer wrote the comment and whether the viewer
     * owns the post; each listener decodes the index for those same cases.
     */
    private void showCommentOperDialog(final CommunityCommentItem item) {
        if (item == null) {
            return;
        }
        long uid = BTEngine.singleton().getUserMgr().getUID();
        final boolean isOwn = item.uid == uid;
        // mUid is the post author's uid from the last bind, so this is true when the viewer owns
        // the post.
        final boolean isPostOwner = uid == mUid;
        // With text: own gives 0 copy, 1 delete; post owner gives 0 reply, 1 report, 2 copy, 3
        // delete; anyone else gives 0 reply, 1 copy, 2 report.
        if (!TextUtils.isEmpty(joinContents(item.contents))) {
            String[] array;
            if (isOwn) {
                array = getResources().getStringArray(R.array.community_detail_own_oper_list1);
            } else {
                if (isPostOwner) {
                    array = getResources().getStringArray(R.array.community_detail_other_oper_list1);
                } else {
                    array = getResources().getStringArray(R.array.community_detail_other_oper_list);
                }
            }
            BTDialog.showListDialog(this, R.string.str_operation,
                    array, true,
                    new BTDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int which) {
                            switch (which) {
                                case 0:
                                    if (isOwn) {
                                        copyToClipboard(joinContents(item.contents));
                                    } else {
                                        if (Utils.isEmptyUserName()) {
                                            pendingComment = item;
                                            CommonUI.showFixNameErrorDlg(CommunityTopicDetailActivity.this,
                                                    2, 0L);
                                        } else {
                                            replyToComment(item);
                                        }
                                    }
                                    break;
                                case 1:
                                    if (isOwn) {
                                        confirmDeleteComment(item.commentId);
                                    } else {
                                        if (isPostOwner) {
                                            showReportCommentDialog(item.uid, item.logTrackInfo);
                                        } else {
                                            copyToClipboard(joinContents(item.contents));
                                        }
                                    }
                                    break;
                                case 2:
                                    if (isOwn) {
                                        // For the author index 2 is past the actions it uses, so
                                        // it returns.
                                        return;
                                    }
                                    if (isPostOwner) {
                                        copyToClipboard(joinContents(item.contents));
                                    } else {
                                        showReportCommentDialog(item.uid, item.logTrackInfo);
                                    }
                                    break;
                                case 3:
                                    if (isPostOwner) {
                                        confirmDeleteComment(item.commentId);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
            );
        } else {
            // Without text: own gives 0 delete; post owner gives 0 reply, 1 report, 2 delete;
            // anyone else gives 0 reply, 1 report. Copy is not offered because there is nothing to
            // copy.
            String[] array;
            if (isOwn) {
                array = getResources().getStringArray(R.array.community_detail_own_oper_list);
            } else {
                if (isPostOwner) {
                    array = getResources().getStringArray(R.array.community_detail_other_oper_list2);
                } else {
                    array = getResources().getStringArray(R.array.community_detail_other_oper_list3);
                }
            }
            BTDialog.showListDialog(this, R.string.str_operation,
                    array, true,
                    new BTDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int which) {
                            switch (which) {
                                case 0:
                                    if (isOwn) {
                                        confirmDeleteComment(item.commentId);
                                    } else {
                                        if (Utils.isEmptyUserName()) {
                                            pendingComment = item;
                                            CommonUI.showFixNameErrorDlg(CommunityTopicDetailActivity.this,
                                                    2, 0L);
                                        } else {
                                            replyToComment(item);
                                        }
                                    }
                                    break;
                                case 1:
                                    if (isOwn) {
                                        return;
                                    }
                                    showReportCommentDialog(item.uid, item.logTrackInfo);
                                    break;
                                case 2:
                                    if (isOwn) {
                                        return;
                                    }

                                    if (isPostOwner) {
                                        confirmDeleteComment(item.commentId);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListView != null) {
            mListView.setAdapter(null);
        }

        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
    }

    private void goBack() {
        finish();
    }

    /**
     * Sends the detail request for mPid; the result arrives on the /community/post/detail/get
     * listener, which calls bindPostDetail.
     */
    private void loadPostDetail() {
        setState(1, false, true, true);
        BTEngine.singleton().getCommunityMgr().requestsPostDetail(mPid);
    }

    // 列表项类型: 0 加载更多, 1/10/11 帖子(普通/视频/文章), 2 分隔, 3 标题, 4 评论, 5 点赞, 6 无评论, 7 更多热门评论, 9 广告
    private void bindPostDetail(PostDetail postDetail, AdBanner adBanner) {
        // Rebuilds the whole row list from a detail response: separator, post, likes, ad, hot
        // comments and the all-comments section. Rows already in mItems are reused by type and id
        // and removed from the old list as they are taken, then the new list replaces mItems. The
        // more button becomes visible here because a post is now available to act on.
        if (moreBtn.getVisibility() == View.GONE) {
            moreBtn.setVisibility(View.VISIBLE);
        }
        List<User> likedUserList = null;
        CommentList hotCommentList = null;
        CommentList commentList = null;
        int hotCommentNum = 0;
        if (postDetail != null) {
            post = postDetail.getPost();
            if (post != null) {
                mLogTrack = post.getLogTrackInfo();
            }
            hotCommentList = postDetail.getHotCommentList();
            commentList = postDetail.getAllCommentList();
            likedUserList = postDetail.getLikedUserList();
            // A missing hot comment total counts as 0, which hides the more-hot row.
            hotCommentNum = postDetail.getHotCommentCount() != null
                    ? postDetail.getHotCommentCount() : 0;
            //判断该广告是否在黑名单内
            HashMap<Long, Long> adBannerBlackMap = BTEngine.singleton().getConfig().getAdBannerBlackMap();
            // A banner found in the configured ad black list is dropped, so no ad rows are added
            // below; closing an ad in getView adds it to that list.
            if(adBanner != null && BTEngine.singleton().getConfig().isInAdBlackList(adBannerBlackMap, adBanner)) {
                adBanner = null;
            }
        }
        CommunityPostItem postItem = null;
        List<BaseItem> items = new ArrayList<>();
        if (post != null) {
            CommunityMediaBannerItem mediaBanner = null;
            // Each field is overwritten only when the server sent it, so a missing value keeps the
            // flag or count from the previous bind.
            if (post.getLiked() != null) {
                mIsLiked = post.getLiked();
            }
            if (post.getCommentNum() != null) {
                commentNum = post.getCommentNum();
            }
            if (post.getReplyNum() != null) {
                replyNum = post.getReplyNum();
            }
            // Called right after mIsLiked is set so the bottom-bar icon matches the loaded state.
            updateLikeIcon();

            if (post.getCid() != null) {
                cid = post.getCid();
            }
            if (post.getUid() != null) {
                mUid = post.getUid();
            }
            if (post.getCollected() != null) {
                collected = post.getCollected();
            }
            if (post.getLikeNum() != null) {
                likeNum = post.getLikeNum();
            }
            // Runs after mUid is known, so the operator title shows the loaded post's id.
            updatePidTitle();
            items.add(new BaseItem(2));
            // Only a plain post row of type 1 is reused; it is updated with the new post and
            // removed from the old list so later lookups cannot take it again.
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem != null) {
                        if (baseItem.itemType == 1) {
                            postItem = (CommunityPostItem) baseItem;
                            postItem.update(post, this);
                            mItems.remove(i);
                            break;
                        }
                    }
                }
            }
            // First bind, or no plain row to reuse: a new type 1 row is built from the post.
            if (postItem == null) {
                postItem = new CommunityPostItem(1, post, this);
            }
            if (postItem.mMediaBanner != null) {
                mediaBanner = postItem.mMediaBanner;
            }
            // When the post row carries a media banner of type 7 or 8, a new row of type 10 or 11
            // is built with the four-argument constructor; other banner types keep the type 1 row.
            if (mediaBanner != null) {
                if (mediaBanner.itemType == 7) {
                    postItem = new CommunityPostItem(10, post, false, this);
                } else if (mediaBanner.itemType == 8) {
                    postItem = new CommunityPostItem(11, post, false, this);
                }
            }
            // Carries the single-line height of the content text into the row.
            postItem.singleLineHeight = mContentTvSingleHeight;
            items.add(postItem);
        }
        // The likes row is added only when the server sent at least one liker; an existing row is
        // updated with the new users and count instead of being rebuilt.
        if (likedUserList != null && !likedUserList.isEmpty()) {
            CommunityZanItem zanItem = null;
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem != null) {
                        if (baseItem.itemType == 5) {
                            zanItem = (CommunityZanItem) baseItem;
                            zanItem.update(likedUserList, likeNum);
                            mItems.remove(i);
                            break;
                        }
                    }
                }
            }
            if (zanItem == null) {
                zanItem = new CommunityZanItem(5,
                        likedUserList, likeNum);
            }
            items.add(zanItem);
        }

        // An ad row, preceded by a separator, needs a banner with at least one picture.
        if(adBanner != null && (adBanner.getPictureList() != null && !adBanner.getPictureList().isEmpty())) {
            items.add(new BaseItem(2));
            AdBannerItem adBannerItem = new AdBannerItem(9, adBanner, false);
            items.add(adBannerItem);
        }

        // At most five hot comments are shown, and the more-hot row appears when the server's
        // total exceeds five. E.g. eight sent with a total of 12 gives five rows and a more row;
        // three sent with a total of 3 gives three rows and none.
        int hotInititalNum = 5;
        if (hotCommentList != null) {
            List<Comment> list = hotCommentList.getCommentList();
            if (list != null && !list.isEmpty()) {
                boolean showMore = hotCommentNum > hotInititalNum;
                int count = Math.min(list.size(), hotInititalNum);
                CommunityCommentItem item;

                items.add(new BaseItem(2));
                String hTitle = hotCommentList.getTitle();
                if (!TextUtils.isEmpty(hTitle)) {
                    // titleType 0 marks the hot title; scrollToCommentTitle and removeComment look
                    // for it by that value.
                    items.add(new CommunityTitleItem(3, hTitle, 0));
                } else {
                    items.add(new CommunityTitleItem(3,
                            getResources().getString(R.string.str_community_hot_comments),
                            0));
                }

                long id = 0;
                for (int i = 0; i < count; i++) {
                    Comment comment = list.get(i);
                    if (comment == null) {
                        continue;
                    }
                    if (comment.getId() != null) {
                        id = comment.getId();
                    }
                    item = null;
                    // Searches old rows for a hot comment, subType 0, with this id. item is reset
                    // to null after each row that does not match, so it only holds a row when the
                    // loop ends through the break.
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem baseItem = mItems.get(j);
                            if (baseItem != null) {
                                if (baseItem.itemType == 4) {
                                    item = (CommunityCommentItem) baseItem;
                                    if (item.subType == 0 && item.commentId == id) {
                                        item.update(comment);
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                            item = null;
                        }
                    }
                    if (item == null) {
                        item = new CommunityCommentItem(4, comment);
                    }
                    // subType 0 marks the row as hot even when it was newly created.
                    item.subType = 0;
                    // The last of the shown hot comments is marked as the bottom row of its
                    // section.
                    if (i == count - 1) {
                        item.isBottom = true;
                    } else {
                        item.isBottom = false;
                    }
                    items.add(item);
                }
                if (showMore) {
                    items.add(new BaseItem(7));
                }
            }
        }
        // startId is the paging cursor for the next page; when the server sends none it becomes
        // -1000, which turns off load-more here and in bindCommentList.
        if (commentList != null) {
            if (commentList.getStartId() != null) {
                mStartId = commentList.getStartId();
            } else {
                mStartId = -1000;
            }
            List<Comment> list = commentList.getCommentList();
            items.add(new BaseItem(2));
            String hTitle = commentList.getTitle();
            // The title shows commentNum plus replyNum, e.g. 12 comments and 30 replies give the
            // formatted number for 42.
            String num = CommunityUtils.getCommunityFormatNum(this, commentNum + replyNum);
            if (!TextUtils.isEmpty(hTitle)) {
                items.add(new CommunityTitleItem(3,
                        hTitle + "  " + num, 1));
            } else {
                items.add(new CommunityTitleItem(3,
                        getResources().getString(R.string.str_community_all_comments,
                                num), 1));
            }

            // An empty or missing list gets the no-comment placeholder, type 6, whose height
            // updateEmptyViewHeight later adjusts.
            boolean noCommentView = list == null || list.isEmpty();
            if (noCommentView) {
                items.add(new BaseItem(6));
            }

            boolean showLoadMore = false;
            if (list != null) {
                CommunityCommentItem item;
                // Load-more appears only for a page of 20 or more with a real cursor: 20 comments
                // with cursor 555 show it, 19 comments or a -1000 cursor do not.
                if (list.size() >= 20 &&
                        mStartId != -1000) {
                    showLoadMore = true;
                }

                long id = 0;
                for (int i = 0; i < list.size(); i++) {
                    Comment comment = list.get(i);
                    if (comment == null) {
                        continue;
                    }
                    if (comment.getId() != null) {
                        id = comment.getId();
                    }
                    item = null;
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem baseItem = mItems.get(j);
                            if (baseItem != null) {
                                if (baseItem.itemType == 4) {
                                    item = (CommunityCommentItem) baseItem;
                                    // subType 1 marks the full list, so a comment that is also hot
                                    // keeps two separate rows that are matched independently.
                                    if (item.subType == 1 && item.commentId == id) {
                                        item.update(comment);
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                            item = null;
                        }
                    }
                    if (item == null) {
                        item = new CommunityCommentItem(4, comment);
                    }
                    item.subType = 1;
                    if (i == list.size() - 1) {
                        item.isBottom = true;
                    } else {
                        item.isBottom = false;
                    }
                    items.add(item);
                }
            }
            if (showLoadMore) {
                items.add(new BaseItem(0));
            }
        } else {
            // With no comment list at all, a title with the combined count and the placeholder are
            // still added, so the all-comments title is present for scrolling and later inserts.
            long number = commentNum + replyNum;
            String num = CommunityUtils.getCommunityFormatNum(this, number);
            items.add(new CommunityTitleItem(3,
                    getResources().getString(R.string.str_community_all_comments,
                            num), 1));
            items.add(new BaseItem(6));
        }
        stopFileLoad();
        // The new list replaces the old one; old rows that were not reused are dropped with it.
        mItems = items;
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        // The adapter is created on the first bind and only notified on later binds.
        if (adapter == null) {
            adapter = new TopicAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Runs only while needScrollToComments is still true, which scrollToCommentTitle clears.
        if (fromComment && needScrollToComments) {
            scrollToCommentTitle();
        }

        // Measured after layout, because it needs the title row's on-screen position.
        updateEmptyViewHeight();
    }

    @Override
    public void setEmptyVisible(boolean visible, boolean hasError,
                                   String info) {
        BTViewUtils.setClickableEmptyViewVisible(mEmpty, this, visible, hasError, info, null);
    }

    /**
     * Posted to the list so it runs after layout. When the placeholder is present it finds the
     * all-comments title's child view and sets emptyViewHeight to screen height minus status bar
     * minus the title's bottom edge, e.g. 1920 - 60 - 900 = 960 px.
     */
    private void updateEmptyViewHeight() {
        if (mListView != null) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    // Without a placeholder row there is nothing to size, so no refresh is done.
                    if (!hasNoCommentItem()) {
                        return;
                    }
                    int titleIndex = 0;
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem item = mItems.get(i);
                            if (item != null) {
                                if (item.itemType == 3) {
                                    CommunityTitleItem item1 = (CommunityTitleItem) item;
                                    if (item1.titleType == 1) {
                                        titleIndex = i;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    int headCount = mListView.getHeaderViewsCount();
                    int firstPos = mListView.getFirstVisiblePosition();
                    int childCount = mListView.getChildCount();
                    // The adapter position is shifted by header views and by the first visible
                    // position to get the child index; a title scrolled off-screen falls outside
                    // 0..childCount-1 and the old height is kept.
                    int targetIndex = titleIndex + headCount - firstPos;
                    if (targetIndex >= 0 && targetIndex < childCount) {
                        View child = mListView.getChildAt(targetIndex);
                        if (child != null) {
                            int titleBottom = child.getBottom();
                            // A bottom of 0 means the title is not laid out yet, so the previous
                            // height stays.
                            if (titleBottom > 0) {
                                emptyViewHeight = mScreenHeight - ScreenUtils
                                        .getStatusBarHeight(CommunityTopicDetailActivity.this)
                                        - titleBottom;
                            }
                        }
                    }
                    // getView reads emptyViewHeight whenever it binds a placeholder view.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * True when the list holds a no-comment placeholder row.
     */
    private boolean hasNoCommentItem() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == 6) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Selects the hot-comments title when there is one, otherwise the all-comments title; with
     * neither, position stays -1 and is still passed to setSelection.
     */
    private void scrollToCommentTitle() {
        int position = -1;
        needScrollToComments = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == 3) {
                        CommunityTitleItem item1 = (CommunityTitleItem) item;
                        if (item1.titleType == 0) {
                            position = i;
                            break;
                        }
                    }
                }
            }
            // Second pass for titleType 1, used only when no hot title was found.
            if (position == -1) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item != null) {
                        if (item.itemType == 3) {
                            CommunityTitleItem item1 = (CommunityTitleItem) item;
                            if (item1.titleType == 1) {
                                position = i;
                                break;
                            }
                        }
                    }
                }
            }
            if (mListView != null) {
                mListView.setSelection(position);
            }
        }
    }

    /**
     * Runs after a successful like response, with mIsLiked already set from it. It moves likeNum
     * by one, clamped at 0, adds or removes the current user's avatar in the likes row, and
     * creates or removes the row as needed.
     */
    private void updateZanList(long pid) {
        if (pid != mPid) {
            return;
        }
        boolean hasZan = hasZanItem();
        boolean hasPost = hasPostItem();
        boolean refresh = false;
        long uid = BTEngine.singleton().getUserMgr().getUID();
        User selfUser = BTEngine.singleton().getCommunityMgr()
                .getUserInCache(uid);
        // If the current user is not in the community user cache, it returns before changing
        // anything, including the count.
        if (selfUser == null) {
            return;
        }
        // Example: 3 likes and a confirmed like give 4; 0 likes and a confirmed unlike give -1,
        // clamped to 0.
        if (mIsLiked) {
            likeNum++;
        } else {
            likeNum--;
        }
        if (likeNum < 0) {
            likeNum = 0;
        }
        if (mItems != null) {
            if (hasZan) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem != null &&
                            baseItem.itemType == 5) {
                        CommunityZanItem zanItem = (CommunityZanItem) baseItem;
                        zanItem.likeNum = likeNum;
                        if (zanItem.userList != null) {
                            CommunityUserItem item1;
                            if (mIsLiked) {
                                item1 = new CommunityUserItem(5,
                                        selfUser, zanItem.key);
                                // A new like puts the user's avatar first in the row.
                                zanItem.userList.add(0, item1);
                            } else {
                                for (int j = 0; j < zanItem.userList.size(); j++) {
                                    item1 = zanItem.userList.get(j);
                                    if (item1 != null) {
                                        if (item1.uid == uid) {
                                            zanItem.userList.remove(j);
                                            break;
                                        }
                                    }
                                }
                                // Removing the last avatar flags the row for removal after the
                                // loop.
                                if (zanItem.userList.isEmpty()) {
                                    refresh = true;
                                }
                            }
                        }
                        break;
                    }
                }
            } else {
                // With no likes row yet, a like creates one at index 2, after the leading
                // separator and the post row. add at index 2 throws when the list has fewer than
                // two rows, and the catch prints and carries on.
                if (hasPost && mIsLiked) {
                    try {
                        List<User> userList = new ArrayList<User>();
                        userList.add(selfUser);
                        CommunityZanItem zanItem = new CommunityZanItem(5,
                                userList, likeNum);
                        mItems.add(2, zanItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Removes the first likes row when its avatar list was emptied above.
        if (refresh && mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == 5) {
                        mItems.remove(i);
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
     * True when any row is the likes row, type 5.
     */
    private boolean hasZanItem() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == 5) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when any row is a post row of type 1, 10 or 11.
     */
    private boolean hasPostItem() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (isPostItem(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Registers one listener per engine message path. Each reads ids from the message's data
     * bundle and the result from msg.obj; most show errors only while not paused, showing the
     * network error code or the server's error text.
     */
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/community/post/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                long rpid = 0;
                if (bd != null) {
                    rpid = bd.getLong("community_post_id", 0);
                }
                // Responses for another post are ignored.
                if (rpid != mPid) {
                    return;
                }
                // The state is reset before the result is checked, so both success and failure end
                // loading and refreshing.
                setState(0, false, false, true);
                if (isMessageOK(msg)) {
                    PostDetailRes res = (PostDetailRes) msg.obj;
                    if (res != null) {
                        PostDetail postDetail = res.getPostDetail();
                        AdBanner adBanner = res.getAdBanner();
                        bindPostDetail(postDetail, adBanner);
                    }
                } else {
                    // Error 16001 shows the post-not-exist text and calls setRightTool with -1.
                    // Other failures show the error empty view only when nothing is on screen, so
                    // a failed refresh keeps the old rows.
                    if (msg.arg1 == 16001) {
                        setEmptyVisible(true, false,
                                getResources().getString(R.string.str_community_post_not_exsit));
                        mTitleBar.setRightTool(-1);
                    } else if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
        // Like result for this post: stores the requested state, reverts it on failure, updates
        // the likes row on success, then redraws the icon and clears zanPending.
        registerMessageReceiver("/community/post/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = 0;
                Bundle bd = msg.getData();
                if (bd != null) {
                    pid = bd.getLong("community_post_id", 0);
                }
                if (pid != mPid) {
                    return;
                }
                if (bd != null) {
                    // The bundle carries the state that was requested; a failure flips it back, so
                    // mIsLiked ends at the state the server holds before the icon is redrawn.
                    mIsLiked = bd.getBoolean("community_post_like", false);
                }
                if (isMessageOK(msg)) {
                    updateZanList(pid);
                } else {
                    mIsLiked = !mIsLiked;
                    if (!mPause) {
                        boolean isNetworkError = BTNetWorkUtils.isNetworkError(msg.arg1);
                        if (isNetworkError) {
                            CommonUI.showError(CommunityTopicDetailActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommunityTopicDetailActivity.this,
                                    getErrorInfo(msg));
                        }
                    }
                }
                updateLikeIcon();
                // Cleared on success and failure alike, which re-enables the like button.
                zanPending = false;
            }
        });
        // Collect result for this post: hides the waiting dialog and on success stores the collect
        // state from the bundle and shows a tip for collect or uncollect.
        registerMessageReceiver("/community/post/collect", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                long pid = 0;
                if (bd != null) {
                    pid = bd.getLong("community_post_id", 0);
                }
                if (pid != mPid) {
                    return;
                }
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    if (bd != null) {
                        // A missing flag reads as false, showing the uncollect tip.
                        collected = bd.getBoolean("community_post_collect", false);
                        if (!mPause) {
                            if (collected) {
                                CommonUI.showTipInfo(CommunityTopicDetailActivity.this,
                                        R.string.str_community_collect_success);
                            } else {
                                CommonUI.showTipInfo(CommunityTopicDetailActivity.this,
                                        R.string.str_community_uncollect_success);
                            }
                        }
                    }
                } else {
                    if (!mPause) {
                        boolean isNetworkError = BTNetWorkUtils
                                .isNetworkError(msg.arg1);
                        if (isNetworkError) {
                            CommonUI.showError(CommunityTopicDetailActivity.this,
                                    msg.arg1);
                        } else {
                            CommonUI.showError(CommunityTopicDetailActivity.this,
                                    getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Follow result, not filtered by post: shows a follow or unfollow tip and updates the
        // author relation on the post row whose id is in the bundle.
        registerMessageReceiver("/community/user/follow", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    int relation = 0;
                    UserRelationRes res = (UserRelationRes) msg.obj;
                    if (res != null && res.getRelation() != null) {
                        relation = res.getRelation();
                    }
                    // Relation 1 or 2 is shown as followed and any other value as unfollowed; the
                    // raw relation is stored on the post row either way.
                    if (relation == 1 || relation == 2) {
                        CommonUI.showTipInfo(CommunityTopicDetailActivity.this,
                                R.string.str_community_follow_success);
                    } else {
                        CommonUI.showTipInfo(CommunityTopicDetailActivity.this,
                                R.string.str_community_detail_unfollow_success);
                    }
                    Bundle bd = msg.getData();
                    if (bd != null) {
                        long pid;
                        pid = bd.getLong("community_post_id", 0);
                        updatePostAfterFollow(pid, relation);
                    }
                } else {
                    if (!mPause) {
                        boolean isNetworkError = BTNetWorkUtils.isNetworkError(msg.arg1);
                        if (isNetworkError) {
                            CommonUI.showError(CommunityTopicDetailActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommunityTopicDetailActivity.this,
                                    getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Comment like result, not filtered by post: sets the state on every row for that comment
        // id. On failure the requested state is flipped back and the counts are left unchanged.
        registerMessageReceiver("/community/comment/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                boolean isLiked = false;
                boolean success = false;
                Bundle bd = msg.getData();
                long commentId = 0;
                if (bd != null) {
                    commentId = bd.getLong("community_comment_id", 0);
                    isLiked = bd.getBoolean("community_comment_like", false);
                }
                if (isMessageOK(msg)) {
                    success = true;
                    if (post != null) {
                        AdMonitor.addMonitorLog(CommunityTopicDetailActivity.this, post.getTrackApiList(), 2);
                    }
                } else {
                    // Flipping restores the state the row had before the tap, since the bundle
                    // holds the requested state.
                    isLiked = !isLiked;
                    if (!mPause) {
                        boolean isNetworkError = BTNetWorkUtils
                                .isNetworkError(msg.arg1);
                        if (isNetworkError) {
                            CommonUI.showError(CommunityTopicDetailActivity.this,
                                    msg.arg1);
                        } else {
                            CommonUI.showError(CommunityTopicDetailActivity.this,
                                    getErrorInfo(msg));
                        }
                    }
                }
                // Runs on success and failure, so the row's in-progress flag is cleared in both
                // cases.
                updateCommentLike(commentId, isLiked, success);
            }
        });
        // New comment on this post: hides the waiting dialog and inserts the returned comment
        // under the all-comments title.
        registerMessageReceiver("/community/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                long pid = 0;
                if (bd != null) {
                    pid = bd.getLong("community_post_id", 0);
                }
                if (pid != mPid) {
                    return;
                }
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    CommentRes res = (CommentRes) msg.obj;
                    if (res != null) {
                        Comment comment = res.getComment();
                        addComment(comment);
                    }
                }
            }
        });
        // Reply result: after a delay the returned reply list replaces the replies on every row of
        // that comment.
        registerMessageReceiver("/community/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                Bundle bd = msg.getData();
                // Returns when the bundle is missing or the community_need_reply_add flag is true,
                // so only messages with the flag set to false change this screen.
                boolean needReplyAdd = bd == null || bd.getBoolean("community_need_reply_add", false);
                if (needReplyAdd) {
                    return;
                }
                if (isMessageOK(msg)) {
                    final ReplyListRes res = (ReplyListRes) msg.obj;
                    if (res != null) {
                        if (mHandler != null) {
                            // 延迟刷新回复列表
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    appendReplies(res.getList());
                                }
                            }, 450);
                        } else {
                            // Without a handler the replies are applied at once.
                            appendReplies(res.getList());
                        }
                    }
                }
            }
        });
        // Complaint result: hides the waiting dialog and shows a success tip or the error; no rows
        // change.
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    if (!mPause) {
                        CommonUI.showTipInfo(CommunityTopicDetailActivity.this,
                                R.string.str_community_report_success);
                    }
                } else {
                    if (!mPause) {
                        boolean isNetworkError = BTNetWorkUtils
                                .isNetworkError(msg.arg1);
                        if (isNetworkError) {
                            CommonUI.showError(CommunityTopicDetailActivity.this,
                                    msg.arg1);
                        } else {
                            CommonUI.showError(CommunityTopicDetailActivity.this,
                                    getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Comment delete result: on success removes the comment's rows, repairs the sections and
        // shows a tip.
        registerMessageReceiver("/community/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    Bundle bd = msg.getData();
                    long commentId = 0;
                    if (bd != null) {
                        commentId = bd.getLong("community_comment_id", 0);
                        // removeComment also adjusts the counters and the engine's cached comment
                        // list.
                        removeComment(commentId);
                        CommonUI.showTipInfo(CommunityTopicDetailActivity.this,
                                R.string.str_community_delete_success);
                    }
                } else {
                    if (!mPause) {
                        boolean isNetworkError = BTNetWorkUtils.isNetworkError(msg.arg1);
                        if (isNetworkError) {
                            CommonUI.showError(CommunityTopicDetailActivity.this,
                                    msg.arg1);
                        } else {
                            CommonUI.showError(CommunityTopicDetailActivity.this,
                                    getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Reply delete result: on success every row for the comment takes the returned reply list,
        // replyNum drops by one and the title is rewritten.
        registerMessageReceiver("/community/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    long commentId = 0;
                    Bundle bd = msg.getData();
                    if (bd != null) {
                        commentId = bd.getLong("community_comment_id", 0);
                    }
                    ReplyListRes res = (ReplyListRes) msg.obj;
                    List<Reply> replies = null;
                    if (res != null && res.getList() != null) {
                        replies = res.getList();
                    }
                    // A missing list is passed on as null to the rows' update.
                    updateReplyList(commentId, replies);
                    if (!mPause) {
                        CommonUI.showTipInfo(CommunityTopicDetailActivity.this,
                                R.string.str_community_delete_success);
                    }
                } else {
                    if (!mPause) {
                        boolean isNetworkError = BTNetWorkUtils.isNetworkError(msg.arg1);
                        if (isNetworkError) {
                            CommonUI.showError(CommunityTopicDetailActivity.this,
                                    msg.arg1);
                        } else {
                            CommonUI.showError(CommunityTopicDetailActivity.this,
                                    getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Next page of comments for this post: updates the paging cursor and appends the page.
        registerMessageReceiver("/community/comment/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                long pid = 0;
                if (bd != null) {
                    pid = bd.getLong("community_post_id", 0);
                }
                if (pid != mPid) {
                    return;
                }
                setState(0, false, false, true);
                List<Comment> list = null;
                if (isMessageOK(msg)) {
                    CommentListRes res = (CommentListRes) msg.obj;
                    if (res != null && res.getCommentList() != null) {
                        // As in bindPostDetail, a missing cursor becomes -1000, which stops
                        // further load-more rows.
                        if (res.getCommentList().getStartId() != null) {
                            mStartId = res.getCommentList().getStartId();
                        } else {
                            mStartId = -1000;
                        }
                        list = res.getCommentList().getCommentList();
                    }
                }
                // Called even on failure with a null list, so the load-more row is still removed
                // and nothing is appended.
                bindCommentList(list);
            }
        });
        // Post report result: hides the waiting dialog and shows a success tip or the error.
        registerMessageReceiver("/community/post/complain", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    if (!mPause) {
                        CommonUI.showTipInfo(CommunityTopicDetailActivity.this,
                                R.string.str_community_report_success);
                    }
                } else {
                    if (!mPause) {
                        boolean isNetworkError = BTNetWorkUtils.isNetworkError(msg.arg1);
                        if (isNetworkError) {
                            CommonUI.showError(CommunityTopicDetailActivity.this,
                                    msg.arg1);
                        } else {
                            CommonUI.showError(CommunityTopicDetailActivity.this,
                                    getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Post delete result for this post: on success shows a tip and closes the screen.
        registerMessageReceiver("/community/post/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle b = msg.getData();
                long pid = 0;
                if (b != null) {
                    pid = b.getLong("community_post_id", 0);
                }
                if (pid != mPid) {
                    return;
                }
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    if (!mPause) {
                        CommonUI.showTipInfo(CommunityTopicDetailActivity.this, R.string.str_community_delete_success);
                        // finish runs only while not paused; a response that arrives while paused
                        // hides the dialog but leaves the screen open.
                        finish();
                    }
                } else {
                    if (!mPause) {
                        boolean isNetworkError = BTNetWorkUtils.isNetworkError(msg.arg1);
                        if (isNetworkError) {
                            CommonUI.showError(CommunityTopicDetailActivity.this,
                                    msg.arg1);
                        } else {
                            CommonUI.showError(CommunityTopicDetailActivity.this,
                                    getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Black-list result: a generic success tip or the error; the list is not changed.
        registerMessageReceiver("/lib/opt/black/user/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    if (!mPause) {
                        CommonUI.showTipInfo(CommunityTopicDetailActivity.this, R.string.str_oper_succeed);
                    }
                } else {
                    if (!mPause) {
                        boolean isNetworkError = BTNetWorkUtils.isNetworkError(msg.arg1);
                        if (isNetworkError) {
                            CommonUI.showError(CommunityTopicDetailActivity.this,
                                    msg.arg1);
                        } else {
                            CommonUI.showError(CommunityTopicDetailActivity.this,
                                    getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Operator comment delete result: only a tip or error is shown and the comment rows stay
        // until the next load.
        registerMessageReceiver("/community/opt/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    if (!mPause) {
                        CommonUI.showTipInfo(CommunityTopicDetailActivity.this, R.string.str_oper_succeed);
                    }
                } else {
                    if (!mPause) {
                        boolean isNetworkError = BTNetWorkUtils.isNetworkError(msg.arg1);
                        if (isNetworkError) {
                            CommonUI.showError(CommunityTopicDetailActivity.this,
                                    msg.arg1);
                        } else {
                            CommonUI.showError(CommunityTopicDetailActivity.this,
                                    getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Operator reply delete result: only a tip or error is shown; reply lists are not changed
        // here.
        registerMessageReceiver("/community/opt/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    if (!mPause) {
                        CommonUI.showTipInfo(CommunityTopicDetailActivity.this, R.string.str_oper_succeed);
                    }
                } else {
                    if (!mPause) {
                        boolean isNetworkError = BTNetWorkUtils.isNetworkError(msg.arg1);
                        if (isNetworkError) {
                            CommonUI.showError(CommunityTopicDetailActivity.this,
                                    msg.arg1);
                        } else {
                            CommonUI.showError(CommunityTopicDetailActivity.this,
                                    getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Operator post delete result: closes the screen on success while not paused, without the
        // post id check used by the author delete listener.
        registerMessageReceiver("/community/opt/post/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    if (!mPause) {
                        CommonUI.showTipInfo(CommunityTopicDetailActivity.this, R.string.str_community_delete_success);
                        finish();
                    }
                } else {
                    if (!mPause) {
                        boolean isNetworkError = BTNetWorkUtils.isNetworkError(msg.arg1);
                        if (isNetworkError) {
                            CommonUI.showError(CommunityTopicDetailActivity.this,
                                    msg.arg1);
                        } else {
                            CommonUI.showError(CommunityTopicDetailActivity.this,
                                    getErrorInfo(msg));
                        }
                    }
                }
            }
        });
    }

    /**
     * A match lowers replyNum by one, never below 0, and each matching row, hot or all, takes the
     * returned reply list.
     */
    private void updateReplyList(long commentId, List<Reply> replies) {
        CommunityCommentItem item;
        boolean counted = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == 4) {
                        item = (CommunityCommentItem) baseItem;
                        if (item.commentId == commentId) {
                            // counted limits the decrement to one even when the comment appears in
                            // both the hot and the full list.
                            if (!counted) {
                                replyNum--;
                                counted = true;
                            }
                            if (replyNum < 0) {
                                replyNum = 0;
                            }
                            item.update(replies);
                        }
                    }
                }
            }
        }
        // Rewrites the all-comments title from the new counts and notifies the adapter.
        refreshCommentTitle();
    }

    /**
     * True when any comment row has subType 0, i.e. is in the hot section.
     */
    private boolean hasHotComment() {
        CommunityCommentItem item = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == 4) {
                        item = (CommunityCommentItem) baseItem;
                        if (item.subType == 0) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs after a successful delete. It lowers commentNum by one and replyNum by the deleted
     * comment's reply count once, both clamped at 0, removes its rows, then repairs the sections.
     * E.g. 10 comments and 25 replies, deleting one with 4 replies, gives 9 and 21 and a title of
     * 30.
     */
    private void removeComment(long commentId) {
        CommunityCommentItem item = null;
        boolean counted = false;

        commentNum--;
        if (commentNum < 0) {
            commentNum = 0;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == 4) {
                        item = (CommunityCommentItem) baseItem;
                        if (item.commentId == commentId) {
                            // The reply count comes from the first matching row; a hot copy of the
                            // same comment does not subtract it again.
                            if (!counted) {
                                replyNum -= item.replyNum;
                                counted = true;
                            }
                            if (replyNum < 0) {
                                replyNum = 0;
                            }
                            mItems.remove(i);
                        }
                    }
                }
            }
            // Checks whether any comment row is left after the removal.
            boolean hasLeftComment = false;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == 4) {
                        hasLeftComment = true;
                        break;
                    }
                }
            }
            // No comment left: the hot title is removed, the all-comments title is rewritten with
            // the new total and a placeholder goes right after it.
            if (!hasLeftComment) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem != null) {
                        if (baseItem.itemType == 3) {
                            CommunityTitleItem titleItem = (CommunityTitleItem) baseItem;
                            if (titleItem.titleType == 0) {
                                mItems.remove(i);
                                break;
                            }
                        }
                    }
                }
                int index = 0;
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem != null) {
                        if (baseItem.itemType == 3) {
                            CommunityTitleItem titleItem = (CommunityTitleItem) baseItem;
                            if (titleItem.titleType == 1) {
                                long all = commentNum + replyNum;
                                titleItem.title = getResources().getString(
                                        R.string.str_community_all_comments,
                                        CommunityUtils.getCommunityFormatNum(this, all));
                                index = i;
                            }
                        }
                    }
                }
                // index stays 0 when there is no all-comments title, putting the placeholder at
                // position 1.
                mItems.add(index + 1, new BaseItem(6));
            } else {
                // Comments remain but none is hot: the hot title is removed, then a separator
                // found at that same index, then the first more-hot row.
                if (!hasHotComment()) {
                    int index = -1;
                    for (int i = 0; i < mItems.size(); i++) {
                        BaseItem baseItem = mItems.get(i);
                        if (baseItem != null) {
                            if (baseItem.itemType == 3) {
                                CommunityTitleItem titleItem = (CommunityTitleItem) baseItem;
                                if (titleItem.titleType == 0) {
                                    index = i;
                                    mItems.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                    // After the title's removal the next row has moved into its index, so that row
                    // is the one checked for a separator.
                    if (mItems != null && index >= 0 && index < mItems.size()) {
                        BaseItem baseItem = mItems.get(index);
                        if (baseItem != null) {
                            if (baseItem.itemType == 2) {
                                mItems.remove(index);
                            }
                        }
                    }
                    // The more-hot row makes no sense without hot comments, so the first one is
                    // removed.
                    for (int i = 0; i < mItems.size(); i++) {
                        BaseItem baseItem = mItems.get(i);
                        if (baseItem != null) {
                            if (baseItem.itemType == 7) {
                                mItems.remove(i);
                                break;
                            }
                        }
                    }

                }
                // The all-comments title is rewritten with commentNum plus replyNum.
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem != null) {
                        if (baseItem.itemType == 3) {
                            CommunityTitleItem titleItem = (CommunityTitleItem) baseItem;
                            if (titleItem.titleType == 1) {
                                long all = commentNum + replyNum;
                                titleItem.title = getResources().getString(
                                        R.string.str_community_all_comments,
                                        CommunityUtils.getCommunityFormatNum(this, all));
                            }
                        }
                    }
                }
                // When the list ends with a separator, the comment just before it is marked as the
                // section's bottom row.
                if (mItems != null && !mItems.isEmpty()) {
                    BaseItem baseItem = mItems.get(mItems.size() - 1);
                    if (baseItem != null) {
                        if (baseItem.itemType == 2) {
                            int index = mItems.size() - 2;
                            if (index >= 0) {
                                baseItem = mItems.get(index);
                                if (baseItem != null) {
                                    if (baseItem.itemType == 4) {
                                        item = (CommunityCommentItem) baseItem;
                                        item.isBottom = true;
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

        // Also removes it from the comment list the community manager holds for this post.
        removeCommentFromCache(commentId);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the first comment whose id matches from the list returned by the community manager
     * for mPid; comments without an id are skipped.
     */
    private void removeCommentFromCache(long commentId) {
        List<Comment> comments = BTEngine.singleton().getCommunityMgr().getCommentList(mPid);
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment != null) {
                    if (comment.getId() != null) {
                        if (comment.getId() == commentId) {
                            comments.remove(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the detail page for one comment, used for the more-replies tap and after a reply that
     * brings back more than two replies.
     */
    private void openCommentDetail(long commentId) {
        Intent intent = new Intent(this, CommunityCommentDetailActivity.class);
        intent.putExtra("community_comment_id", commentId);
        startActivity(intent);
    }

    /**
     * Applies a new reply. The comment id comes from the first reply in the returned list, 0 when
     * the list is empty, replyNum rises by one, and every row for that comment takes the list
     * before the title is rewritten.
     */
    private void appendReplies(List<Reply> replies) {
        if (replies == null) {
            return;
        }
        long commentId = 0;
        Reply reply = null;
        // An empty list still counts as one reply but matches no row unless a row has id 0.
        if (!replies.isEmpty()) {
            reply = replies.get(0);
        }
        if (reply != null && reply.getCommentId() != null) {
            commentId = reply.getCommentId();
        }

        replyNum++;
        // With three or more replies returned and the screen visible, the comment's detail page is
        // opened too.
        if (replies.size() > 2 && !mPause) {
            openCommentDetail(commentId);
        }

        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == 4) {
                        CommunityCommentItem item = (CommunityCommentItem) baseItem;
                        // Hot and full-list rows of the same comment both get the new replies.
                        if (item.commentId == commentId) {
                            item.update(replies);
                        }
                    }
                }
            }
        }
        refreshCommentTitle();
    }

    /**
     * Removes rows of the given type; for type 6 only the first placeholder goes, for other types
     * the loop keeps going after each removal.
     */
    @Override
    protected void deleteItemByType(int type) {
        boolean breakFirst = false;
        if (mItems != null) {
            if (type == 6) {
                breakFirst = true;
            }
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == type) {
                        mItems.remove(i);
                        if (breakFirst) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts comment rows but stops at two; true only when exactly one exists, which addComment
     * uses to decide the bottom flag.
     */
    private boolean isSingleComment() {
        boolean single = false;
        if (mItems != null) {
            int count = 0;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == 4) {
                        count++;
                        if (count > 1) {
                            break;
                        }
                    }
                }
            }
            if (count == 1) {
                single = true;
            }
        }
        return single;
    }

    /**
     * Rewrites the first all-comments title with commentNum plus replyNum, e.g. 5 and 7 give 12,
     * then notifies the adapter.
     */
    private void refreshCommentTitle() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == 3) {
                        CommunityTitleItem titleItem = (CommunityTitleItem) baseItem;
                        if (titleItem.titleType == 1) {
                            long all = commentNum + replyNum;
                            titleItem.title = getResources().getString(
                                    R.string.str_community_all_comments,
                                    CommunityUtils.getCommunityFormatNum(this, all));
                            break;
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
     * Inserts a new comment right after the all-comments title and raises commentNum. With no such
     * title, index stays 0 and a separator, a new title and the comment are appended at the end
     * instead.
     */
    private void addComment(Comment comment) {
        if (comment == null || mItems == null) {
            return;
        }

        // The placeholder goes first so it does not sit between the title and the new comment.
        deleteItemByType(6);

        commentNum++;
        int index = 0;
        // The title is rewritten with the new total while its position is recorded.
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null) {
                if (baseItem.itemType == 3) {
                    CommunityTitleItem titleItem = (CommunityTitleItem) baseItem;
                    if (titleItem.titleType == 1) {
                        index = i;
                        long all = commentNum + replyNum;
                        titleItem.title = getResources().getString(
                                R.string.str_community_all_comments,
                                CommunityUtils.getCommunityFormatNum(this, all));
                        break;
                    }
                }
            }
        }

        try {
            CommunityCommentItem item;
            // A title at position 0 is not used as an anchor; the else path appends a new section.
            if (index > 0) {
                item = new CommunityCommentItem(4, comment);
                mItems.add(index + 1, item);
                // The new row is the bottom only when it is the only comment row.
                if (isSingleComment()) {
                    item.isBottom = true;
                } else {
                    item.isBottom = false;
                }
            } else {
                // Fallback section: separator, title with the current total, and the comment
                // marked as bottom.
                long all = commentNum + replyNum;
                mItems.add(new BaseItem(2));

                mItems.add(new CommunityTitleItem(3,
                        getResources().getString(R.string.str_community_all_comments,
                                CommunityUtils.getCommunityFormatNum(this, all)), 1));

                item = new CommunityCommentItem(4, comment);
                item.isBottom = true;
                mItems.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the liked flag and clears the in-progress flag on every row for the comment. Counts
     * move by one only on success: a comment at 7 likes gives 8 after a liked result and 6 after
     * an unliked one, and stays at 7 on failure.
     */
    private void updateCommentLike(long commentId, boolean isLiked, boolean success) {
        boolean refresh = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == 4) {
                        CommunityCommentItem item = (CommunityCommentItem) baseItem;
                        if (item.commentId == commentId) {
                            item.isLiked = isLiked;
                            item.zaning = false;
                            if (success) {
                                if (isLiked) {
                                    item.likeNum++;
                                } else {
                                    item.likeNum--;
                                }
                            }
                            refresh = true;
                        }
                    }
                }
            }
        }

        if (refresh && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the new follow relation on the first post row with that id and turns off its refresh
     * flag, then redraws the list.
     */
    @Override
    protected void updatePostAfterFollow(long pid, int relation) {
        boolean refresh = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (isPostItem(baseItem)) {
                    CommunityPostItem postItem = (CommunityPostItem) baseItem;
                    if (postItem.pid == pid) {
                        if (postItem.userItem != null) {
                            // isRefresh is only touched when the row has a user item, but the list
                            // is refreshed either way.
                            postItem.isRefresh = false;
                            postItem.userItem.relation = relation;
                        }
                        refresh = true;
                        break;
                    }
                }
            }
        }
        if (refresh && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Article row tap: opens the link through onQbb6Click and logs a Click event; an empty link
     * does nothing.
     */
    @Override
    public void onItemArticleClick(String url, String logTrackInfo) {
        if(!TextUtils.isEmpty(url)){
            onQbb6Click(url);
            AliAnalytics.logCommunityV3(getPageName(),
                    "Click", logTrackInfo,null);
        }
    }

    /**
     * Video row tap: file items with data play through the base class playVideo; others go to
     * BTVideoUtils. Both log Click_Video.
     */
    @Override
    public void onItemVideoClick(FileItem item, String logTrackInfo) {
        if (item != null) {
            if (item.fileData != null) {
                playVideo(0, 0, item.local, item.fileData, false, false, false);
            } else {
                BTVideoUtils.playVideo(this, item);
            }
            AliAnalytics.logCommunityV3(getPageName(),
                    "Click_Video", logTrackInfo,null);
        }
    }

    /**
     * Serves mItems directly, so every edit to mItems has to be followed by notifyDataSetChanged
     * on the main thread before the list reads it again.
     */
    class TopicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list after onDestroy reads as zero rows.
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
            // Every row reports id 0.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public int getViewTypeCount() {
            // Twelve types so itemType values 0 to 11 can be returned directly as view types;
            // ListView requires each view type to be below this count.
            return 12;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            View view;
            // Views are created by type only when no recycled view is given; since the view type
            // equals itemType, a recycled view comes from a row of the same type.
            if (convertView == null) {
                if (item.itemType == 1) {
                    view = LayoutInflater.from(CommunityTopicDetailActivity.this).inflate(R.layout.community_post_item, parent, false);
                } else if (item.itemType == 10) {
                    view = LayoutInflater.from(CommunityTopicDetailActivity.this).inflate(R.layout.community_post_video_item, parent, false);
                } else if (item.itemType == 11) {
                    view = LayoutInflater.from(CommunityTopicDetailActivity.this).inflate(R.layout.community_post_article_item, parent, false);
                } else if (item.itemType == 5) {
                    view = LayoutInflater.from(CommunityTopicDetailActivity.this).
                            inflate(R.layout.community_detail_zan_view, parent, false);
                } else if (item.itemType == 3) {
                    view = LayoutInflater.from(CommunityTopicDetailActivity.this).
                            inflate(R.layout.community_detail_title_view, parent, false);
                    // Title rows keep a holder in the tag so binding does not look up the text
                    // view again.
                    CommunityTitleItem.TitleHolder holder = new CommunityTitleItem.TitleHolder();
                    holder.titleTv = (TextView) view.findViewById(R.id.title_tv);
                    view.setTag(holder);
                } else if (item.itemType == 4) {
                    view = LayoutInflater.from(CommunityTopicDetailActivity.this).
                            inflate(R.layout.community_detail_comment_view, parent, false);
                } else if (item.itemType == 2) {
                    // Separator rows are plain image views filled with the BG2 color at the fixed
                    // divider height.
                    view = new ImageView(CommunityTopicDetailActivity.this);
                    ((ImageView) view).setImageDrawable(new ColorDrawable(
                            getResources().getColor(R.color.BG2)));
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(getResources().getColor(R.color.BG2));
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.community_post_div_height));
                    view.setLayoutParams(lp);
                } else if (item.itemType == 0) {
                    view = LayoutInflater.from(CommunityTopicDetailActivity.this).
                            inflate(R.layout.list_more, parent, false);
                    // Load-more rows keep their progress bar in the tag for the binding below.
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(holder);
                } else if (item.itemType == 6) {
                    // The height is applied here and again on every bind below.
                    int h = emptyViewHeight;
                    if (h <= 0) {
                        h = getResources().getDimensionPixelSize(R.dimen.community_topic_detail_empty_view_padding);
                    }
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h);
                    view = LayoutInflater.from(CommunityTopicDetailActivity.this).
                            inflate(R.layout.community_topic_detail_no_comment_view, parent, false);
                    view.setLayoutParams(lp);
                } else if (item.itemType == 7) {
                    view = LayoutInflater.from(CommunityTopicDetailActivity.this).
                            inflate(R.layout.community_more_hot_comment_view, parent, false);
                } else if (item.itemType == 9) {
                    view = LayoutInflater.from(CommunityTopicDetailActivity.this)
                            .inflate(R.layout.community_ad_item_for_single_vertical_img, parent, false);
                } else {
                    // Types without a branch get no view.
                    view = null;
                }
            } else {
                view = convertView;
            }

            // Each branch checks the view's class before binding, so a view of another class is
            // left as inflated.
            if (item.itemType == 1) {
                CommunityPostItem postItem = (CommunityPostItem) item;
                if (view instanceof CommunityPostItemView) {
                    CommunityPostItemView v = (CommunityPostItemView) view;
                    v.setOnOperListener(CommunityTopicDetailActivity.this);
                    v.setInfo(postItem, true, false, true);

                    // The long-press copy listener is attached on every bind; returning false
                    // leaves the event unconsumed.
                    view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showCopyDialog();
                            return false;
                        }
                    });

                    FileItem avatarItem = null;
                    if (postItem.userItem != null) {
                        avatarItem = postItem.userItem.avatarItem;
                    }
                    if (avatarItem != null) {
                        avatarItem.isAvatar = true;
                        avatarItem.isSquare = true;
                    }
                    // Image slots are set to null first, then BTImageLoader.loadImages is asked
                    // for all of the row's files for this view.
                    v.setAvatar(null);
                    if (postItem.fileItemList != null) {
                        for (int i = 0; i < postItem.fileItemList.size(); i++) {
                            FileItem fileItem = (FileItem) postItem.fileItemList.get(i);
                            if (fileItem != null) {
                                // Each file is given its position so it matches the thumb slot of
                                // the same index.
                                fileItem.index = i;
                                v.setThumb(null, i);
                            }
                        }
                    }
                    BTImageLoader.loadImages(CommunityTopicDetailActivity.this,
                            postItem.getAllFileList(), v);
                }
            } else if (item.itemType == 10) {
                CommunityPostItem postItem = (CommunityPostItem) item;
                if (view instanceof CommunityPostVideoItemView) {
                    CommunityPostVideoItemView v = (CommunityPostVideoItemView) view;
                    v.setOnOperListener(CommunityTopicDetailActivity.this);
                    v.setOnVideoClickListener(CommunityTopicDetailActivity.this);
                    v.setInfo(postItem, true, false, true);
                    FileItem avatarItem = null;
                    if (postItem.userItem != null) {
                        avatarItem = postItem.userItem.avatarItem;
                    }
                    if (avatarItem != null) {
                        avatarItem.isAvatar = true;
                        avatarItem.isSquare = true;
                    }
                    v.setAvatar(null);
                    if (postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
                        FileItem fileItem = (FileItem) postItem.fileItemList.get(0);
                        if (fileItem != null) {
                            // The first file of a video or article row gets fit type 2 before its
                            // thumb is loaded.
                            fileItem.fitType = 2;
                        }
                        v.setThumb(null);
                    }
                }
                BTImageLoader.loadImages(CommunityTopicDetailActivity.this,
                        postItem.getAllFileList(), (CommunityPostVideoItemView)view);
            } else if (item.itemType == 11) {
                CommunityPostItem postItem = (CommunityPostItem) item;
                if (view instanceof CommunityPostArticleItemView) {
                    CommunityPostArticleItemView v = (CommunityPostArticleItemView) view;
                    v.setOnOperListener(CommunityTopicDetailActivity.this);
                    v.setOnItemArticleClickListener(CommunityTopicDetailActivity.this);
                    v.setInfo(postItem, true, false, true);
                    FileItem avatarItem = null;
                    if (postItem.userItem != null) {
                        avatarItem = postItem.userItem.avatarItem;
                    }
                    if (avatarItem != null) {
                        avatarItem.isAvatar = true;
                        avatarItem.isSquare = true;
                    }
                    v.setAvatar(null);
                    if (postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
                        FileItem fileItem = (FileItem) postItem.fileItemList.get(0);
                        if (fileItem != null) {
                            fileItem.fitType = 2;
                        }
                        v.setThumb(null);
                    }
                }
                BTImageLoader.loadImages(CommunityTopicDetailActivity.this,
                        postItem.getAllFileList(), (CommunityPostArticleItemView)view);
            } else if (item.itemType == 5) {
                CommunityZanItem zanItem = (CommunityZanItem) item;
                if (view instanceof CommunityDetailZanView) {
                    CommunityDetailZanView v = (CommunityDetailZanView) view;
                    v.setOnAvatarClickListener(CommunityTopicDetailActivity.this);
                    v.setInfo(zanItem);
                    if (zanItem.userList != null) {
                        for (int i = 0; i < zanItem.userList.size(); i++) {
                            CommunityUserItem userItem = (CommunityUserItem) zanItem.userList.get(i);
                            if (userItem != null) {
                                if (userItem.avatarItem != null) {
                                    // Liker avatars get their list index and isAvatar false,
                                    // unlike the post and comment author avatars above, which get
                                    // true.
                                    userItem.avatarItem.index = i;
                                    userItem.avatarItem.isAvatar = false;
                                    v.setThumb(i, null);
                                }
                            }
                        }
                    }
                    BTImageLoader.loadImages(CommunityTopicDetailActivity.this,
                            zanItem.getAllFileList(), v);
                }
            } else if (item.itemType == 3) {
                CommunityTitleItem titleItem = (CommunityTitleItem) item;
                // An empty title is shown as "" so a recycled view does not keep old text.
                CommunityTitleItem.TitleHolder holder = (CommunityTitleItem.TitleHolder) view.getTag();
                if (holder != null) {
                    if (!TextUtils.isEmpty(titleItem.title)) {
                        holder.titleTv.setText(titleItem.title);
                    } else {
                        holder.titleTv.setText("");
                    }
                }
            } else if (item.itemType == 4) {
                CommunityCommentItem commentItem = (CommunityCommentItem) item;
                if (view instanceof CommunityCommentItemView) {
                    CommunityCommentItemView v = (CommunityCommentItemView) view;
                    v.setOnCommentOperListener(CommunityTopicDetailActivity.this);
                    v.setInfo(commentItem, false);
                    // The click listener is replaced on every bind so it captures this row's item;
                    // operators get the operator menu, others the regular menu.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (post != null) {
                                AdMonitor.addMonitorLog(CommunityTopicDetailActivity.this, post.getTrackApiList(), 2);
                            }
                            if (Utils.isOperator()) {
                                showOtherCommentOperDialog(commentItem);
                            } else {
                                showCommentOperDialog(commentItem);
                            }
                        }
                    });
                    FileItem avatarItem = null;
                    if (commentItem.userItem != null) {
                        avatarItem = commentItem.userItem.avatarItem;
                    }
                    if (avatarItem != null) {
                        avatarItem.isAvatar = true;
                        avatarItem.isSquare = true;
                    }
                    v.setAvatar(null);
                    if (commentItem.fileItemList != null && !commentItem.fileItemList.isEmpty()) {
                        FileItem fileItem = (FileItem) commentItem.fileItemList.get(0);
                        if (fileItem != null) {
                            v.setThumb(null);
                        }
                    }
                    BTImageLoader.loadImages(CommunityTopicDetailActivity.this,
                            commentItem.getAllFileList(), v);
                }
            } else if (item.itemType == 0) {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
                if (holder != null) {
                    // The spinner shows while mIsGetMore is set.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            } else if (item.itemType == 9) {
                final AdBannerItem bannerItem = (AdBannerItem) item;
                if (view instanceof CommunityAdVerticalView) {
                    CommunityAdVerticalView verticalView = (CommunityAdVerticalView) view;
                    verticalView.setInfo(bannerItem);
                    List<FileItem> fileItems = bannerItem.getAllFileList();
                    FileItem fileItem = null;
                    if (fileItems != null && !fileItems.isEmpty()) {
                        fileItem = fileItems.get(0);
                    }
                    BTImageLoader.loadImage(CommunityTopicDetailActivity.this, fileItem, verticalView.getImageView());
                    // Closing the ad removes the row by the position captured at bind time, adds
                    // the ad to the black list that bindPostDetail checks, and broadcasts the
                    // close with the banner's pid.
                    verticalView.setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeItemAt(position);
                            BTEngine.singleton().getConfig().addAdToBlackList(bannerItem.adBaseItem);
                            sendAdClosed(bannerItem.pid);
                        }
                    });
                }
            }

            if (item.itemType == 6) {
                // Before measuring the placeholder uses the padding dimension; after measuring,
                // e.g. 960 px, it is 960 px tall.
                int h = emptyViewHeight;
                if (h <= 0) {
                    h = getResources().getDimensionPixelSize(R.dimen.community_topic_detail_empty_view_padding);
                }
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h));
            }

            return view;
        }
    }

    @Override
    public void onZanAvatarClick(long uid) {
        // Any liker avatar tap opens the full liker list rather than that user's page.
        openLikedUsers();
    }

    private void sendAdClosed(long pid) {
        // Broadcasts that the ad for this pid was closed.
        BTEngine.singleton().getBroadcastMgr().sendAdBeenClosed(pid, 255L);
    }

    /**
     * Removes the row only when the index is in range and still holds an ad; if the list changed
     * since bind and the position now holds another row, nothing is removed.
     */
    private void removeItemAt(int index) {
        if (mItems != null && mItems.size() > index) {
            BaseItem item = mItems.get(index);
            if (item == null || item.itemType != 9) {
                return;
            }
            mItems.remove(index);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public String getPageName() {
        // Page name used in the analytics calls of this screen.
        return "Community_Post_Detail";
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // A refresh is sent only when mState is 0, the value the detail and list listeners pass to
        // setState when their response arrives.
        if (mState == 0) {
            BTEngine.singleton().getCommunityMgr().requestsPostDetail(mPid);
            setState(2, false, false, true);
        }
    }

    @Override
    public void onContentClick(long pid, String logTrackInfo) {

    }

    @Override
    public void onAvatarClick(long uid) {
        toOwn(uid);
    }

    @Override
    public void onCommentLiked(long commentId, boolean isLiked, String logTrackInfo) {
        requestCommentLike(commentId, isLiked, logTrackInfo);
    }

    @Override
    public void onReply(long uid, long commentId, String logTrackInfo, long replyId) {
        if (post != null) {
            AdMonitor.addMonitorLog(this, post.getTrackApiList(), 2);
        }
        // Tapping a reply written by the current user opens the copy and delete menu; other
        // replies go to toComment with the reply and comment ids.
        if (uid == BTEngine.singleton().getUserMgr().getUID()) {
            showReplyCopyDialog(replyId, commentId);
        } else {
            toComment(logTrackInfo, replyId, commentId, uid, false);
        }
    }

    /**
     * Operator reply menu. It looks up the comment row by the first argument, and isOwn is true
     * for the post's author or that comment's author. Entries: 0 copy, 1 delete own, 2 black-list
     * the reply author, 3 operator delete.
     */
    private void showReplyOperDialog(final long replyId, final long commentId) {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        long commentUid = getCommentUid(replyId);
        // Delete is allowed only when isOwn; otherwise a tip is shown.
        boolean isOwn = mUid == uid || commentUid == uid;
        String[] items = getResources().getStringArray(R.array.community_oper_long_reply_list1);
        BTDialog.showListDialog(this, R.string.str_operation,
                items, true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        switch (which) {
                            case 0:
                                CommunityCommentItem commentItem = findCommentItem(replyId);
                                if (commentItem != null) {
                                    final CommunityReplyItem replyItem = findReplyItem(commentItem, commentId);
                                    if (replyItem != null) {
                                        copyToClipboard(replyItem.data);
                                    }
                                }
                                break;
                            case 1:
                                if (isOwn) {
                                    showBTWaittingDialog();
                                    BTEngine.singleton().getCommunityMgr().requestReplyDelete(mPid, replyId, commentId, false);
                                } else {
                                    CommonUI.showTipInfo(CommunityTopicDetailActivity.this,
                                            R.string.str_opt_not_mine_tip);
                                }
                                break;
                            case 2:
                                commentItem = findCommentItem(replyId);
                                if (commentItem != null) {
                                    final CommunityReplyItem replyItem = findReplyItem(commentItem, commentId);
                                    if (replyItem != null) {
                                        showBTWaittingDialog();
                                        BTEngine.singleton().getTreasuryMgr().requestBlackUser(replyItem.uid);
                                    }
                                }
                                break;
                            case 3:
                                showBTWaittingDialog();
                                BTEngine.singleton().getCommunityMgr().requesOptReplyDelete(commentId, true);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Looks up the comment row by the first argument and the reply inside it by the second; uid
     * stays 0 when either is missing. Own replies get copy, delete and cancel; others get copy,
     * delete, report and cancel.
     */
    private void showReplyCopyDialog(final long replyId, final long commentId) {
        long uid = 0;
        final CommunityCommentItem commentItem = findCommentItem(replyId);
        final CommunityReplyItem replyItem;
        if (commentItem != null) {
            replyItem = findReplyItem(commentItem, commentId);
            if (replyItem != null) {
                uid = replyItem.uid;
            }
        } else {
            replyItem = null;
        }
        final boolean isOwn = uid == BTEngine.singleton().getUserMgr().getUID();
        String copyStr = getResources().getString(R.string.str_community_copy);
        String deleteStr = getResources().getString(R.string.str_community_delete);
        String cancelStr = getResources().getString(R.string.str_community_cancel);
        String reportStr = getResources().getString(R.string.str_community_report);
        String[] items = isOwn
                ? new String[] {copyStr, deleteStr, cancelStr} : new String[]{copyStr, deleteStr, reportStr, cancelStr};
        BTDialog.showListDialog(this, R.string.str_operation,
                items, true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        switch (which){
                            case 0:
                                if (replyItem != null) {
                                    copyToClipboard(replyItem.data);
                                }
                                break;
                            case 1:
                                showBTWaittingDialog();
                                BTEngine.singleton().getCommunityMgr().requestReplyDelete(mPid, replyId, commentId, false);
                                break;
                            case 2:
                                // In the own menu index 2 is cancel, so reporting is limited to
                                // the four-entry menu.
                                if (!isOwn && replyItem != null) {
                                    showReportReplyDialog(replyItem.uid);
                                }
                                break;
                             default:
                                 break;
                        }
                    }
                });
    }

    /**
     * Menu for viewers who own neither the post nor the comment. Index 1 deletes when the reply is
     * the viewer's own and reports it otherwise.
     */
    private void showOtherReplyOperDialog(final long replyId, final long commentId) {
        long uid = 0;
        final CommunityCommentItem commentItem = findCommentItem(replyId);
        final CommunityReplyItem replyItem;
        if (commentItem != null) {
            replyItem = findReplyItem(commentItem, commentId);
            if (replyItem != null) {
                uid = replyItem.uid;
            }
        } else {
            replyItem = null;
        }
        final boolean isOwn = uid == BTEngine.singleton().getUserMgr().getUID();
        String copyStr = getResources().getString(R.string.str_community_copy);
        String deleteStr = getResources().getString(R.string.str_community_delete);
        String cancelStr = getResources().getString(R.string.str_community_cancel);
        String reportStr = getResources().getString(R.string.str_community_report);
        // Own replies get copy, delete and cancel; others get copy, report and cancel.
        String[] items = isOwn ? new String[] {copyStr, deleteStr, cancelStr} : new String[] {copyStr, reportStr, cancelStr};
        BTDialog.showListDialog(this, R.string.str_operation, items,
                true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        if(which == 0) {
                            if (replyItem != null) {
                                copyToClipboard(replyItem.data);
                            }
                        } else if (which == 1) {
                            if (isOwn) {
                                showBTWaittingDialog();
                                BTEngine.singleton().getCommunityMgr().requestReplyDelete(mPid, replyId, commentId, false);
                            } else {
                                if (replyItem != null) {
                                    showReportReplyDialog(replyItem.uid);
                                }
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
     * Opens the gallery on a single comment image, after logging View_Image and reporting the
     * post's tracking list.
     */
    @Override
    public void onCommentThumbClick(FileItem fileItem, long commentId, String logTrackInfo) {
        if (fileItem == null) {
            return;
        }
        addLog(null, null, "View_Image", logTrackInfo);
        if (post != null) {
            AdMonitor.addMonitorLog(this, post.getTrackApiList(), 2);
        }
        List<FileItem> fileItems = new ArrayList<>();
        // The gallery gets one-element lists built from this file, starting at index 0.
        fileItems.add(fileItem);
        toPhotoGallery(CommunityUtils.getFiles(fileItems), 0,
                CommunityUtils.getGsonList(fileItems),
                CommunityUtils.getRadioFiles(fileItems),
                CommunityUtils.getWidths(fileItems),
                CommunityUtils.getHeights(fileItems),
                CommunityUtils.getFitType(fileItems));
    }

    @Override
    public void onReplyMoreClick(long commentId) {
        if (post != null) {
            AdMonitor.addMonitorLog(this, post.getTrackApiList(), 2);
        }
        openCommentDetail(commentId);
    }

    /**
     * Only RESULT_OK matters. For request 149, action 2 resumes the pending comment reply and
     * action 1 opens the comment editor, matching the action codes passed to showFixNameErrorDlg.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 149) {
            int act = -1;
            if (data != null) {
                act = data.getIntExtra("from_community_fix_action", -1);
            }
            if (act == 2) {
                replyToComment(pendingComment);
            } else if (act == 1) {
                openCommentEditor();
            }
        }
    }

    @Override
    public void onShareTagClick(String link, String logTrackInfo) {
        onQbb6Click(link);
        logClickEvent("Click_Link", logTrackInfo);
    }

    /**
     * Long press on a reply. Operators get the operator menu; viewers who own the post or the
     * comment get the copy dialog; others get the limited menu.
     */
    @Override
    public void onLongReplyClick(final long replyId, final long commentId) {
        if (post != null) {
            AdMonitor.addMonitorLog(this, post.getTrackApiList(), 2);
        }
        if (Utils.isOperator()) {
            showReplyOperDialog(replyId, commentId);
        } else {
            long uid = BTEngine.singleton().getUserMgr().getUID();
            long commentUid = getCommentUid(replyId);
            // commentUid is the author of the comment row looked up by the first argument.
            boolean isOwn = mUid == uid || commentUid == uid;
            if (isOwn) {
                showReplyCopyDialog(replyId, commentId);
            } else {
                showOtherReplyOperDialog(replyId, commentId);
            }
        }
    }

    /**
     * Returns the first reply in the comment row whose replyId equals the given id, or null.
     */
    private CommunityReplyItem findReplyItem(CommunityCommentItem commentItem, long replyId) {
        CommunityReplyItem item = null;
        if (commentItem != null) {
            if (commentItem.replyList != null) {
                for (CommunityReplyItem tmp : commentItem.replyList) {
                    if (tmp != null) {
                        if (tmp.replyId == replyId) {
                            item = tmp;
                            break;
                        }
                    }
                }
            }
        }
        return item;
    }

    /**
     * Returns the first comment row with the given id, or null. item is reset after each row that
     * does not match, so only the break keeps a found row.
     */
    private CommunityCommentItem findCommentItem(long commentId) {
        CommunityCommentItem item = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == 4) {
                        item = (CommunityCommentItem) baseItem;
                        if (commentId == item.commentId) {
                            break;
                        }
                    }
                }
                item = null;
            }
        }
        return item;
    }

    /**
     * Author uid of the matching comment row, or 0 when none is found.
     */
    private long getCommentUid(long commentId) {
        long uid = 0;
        CommunityCommentItem item = findCommentItem(commentId);
        if (item != null) {
            uid = item.uid;
        }
        return uid;
    }

    /**
     * The copied tip appears only when ClipboardUtils.setText reports success.
     */
    private void copyToClipboard(String content) {
        if (ClipboardUtils.setText(this, content)) {
            CommonUI.showTipInfo(this, R.string.str_article_copy);
        }
    }

    private void logClickEvent(String action, String logTrackInfo) {
        AliAnalytics.logLoginV3(getPageName(), action, logTrackInfo, null);
    }

    /**
     * Post rows come in three types: 1, 10 and 11.
     */
    private boolean isPostItem(BaseItem baseItem) {
        if (baseItem == null) {
            return false;
        }
        return baseItem.itemType == 1
                || baseItem.itemType == 11
                || baseItem.itemType == 10;
    }

    @Override
    public void onLike(long wPid, long uid, boolean isLike, String logTrackInfo) {

    }

    @Override
    public void onComment(long wPid, boolean isLike, String logTrackInfo) {

    }

    @Override
    public void onMoreClick(long wPid, long cid) {

    }

    /**
     * Follows the author with value true; the result arrives on the follow listener, which updates
     * the post row's relation.
     */
    @Override
    public void onFollow(long uid, long wPid, String logTrackInfo) {
        addLog(null, "1", "Follow", logTrackInfo);
        showBTWaittingDialog();
        BTEngine.singleton().getCommunityMgr().requestUserFollow(wPid, uid, true);
    }

    @Override
    public void onAllTopicClick(long pid, String logTrackInfo) {
        toPostDetail(pid);
    }

    @Override
    public void onSingleClick(int type, long pid) {
        // A single-image tap opens the media at index 0.
        openPostMedia(0, pid);
    }

    @Override
    public void onThumbClick(int type, long pid, int index) {
        openPostMedia(index, pid);
    }

    /**
     * Searches only plain post rows, type 1, for the given pid and stops at the first match. A
     * video post plays its first video file; other posts open the gallery at index with per-file
     * sizes and fit types.
     */
    private void openPostMedia(int index, long pid) {
        if (mItems == null) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null) {
                if (baseItem.itemType == 1) {
                    CommunityPostItem item = (CommunityPostItem) baseItem;
                    if (pid == item.pid) {
                        AdMonitor.addMonitorLog(this, item.adTrackApiList, 2);
                        // Video posts log a Flurry play event and return without opening the
                        // gallery.
                        if (item.isVideo) {
                            Flurry.logEventCommunityVideoPlay();
                            FileItem fileItem = CommunityUtils.getVideoFileItem(item.fileItemList);
                            if (fileItem != null) {
                                playVideo(0, 0, fileItem.local,
                                        fileItem.fileData, false, false, false);
                            }
                            break;
                        }
                        addLog( null, null, "View_Image", item.logTrackInfo);
                        toPhotoGallery(CommunityUtils.getFiles(item.fileItemList),
                                index, CommunityUtils.getGsonList(item.fileItemList),
                                CommunityUtils.getRadioFiles(item.fileItemList),
                                CommunityUtils.getWidths(item.fileItemList),
                                CommunityUtils.getHeights(item.fileItemList),
                                CommunityUtils.getFitType(item.fileItemList));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Loads the next page starting from the cursor kept from the last response.
     */
    @Override
    public void onBTMore() {
        loadMoreComments(mStartId);
    }

    /**
     * Sends the page request only when mState is 0, so a second tap before the answer sends
     * nothing.
     */
    private void loadMoreComments(long startId) {
        if (mState == 0) {
            setState(3, false, false, true);
            BTEngine.singleton().getCommunityMgr().requestCommentList(mPid, startId);
        }
    }

    /**
     * Appends a page of comments. The trailing load-more row is removed first, new rows are
     * appended with the last one as bottom, and load-more is added again for a full page with a
     * real cursor. New rows are not merged with existing ones.
     */
    private void bindCommentList(List<Comment> list) {
        CommunityCommentItem item;
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if (mItems.size() > 0) {
            // Searches from the end, where the load-more row sits, and removes only the first
            // found.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == 0) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }

        boolean showMore = false;
        if (list != null && !list.isEmpty()) {
            // Same rule as in bindPostDetail: 20 or more comments and a cursor other than -1000.
            if (list.size() >= 20 &&
                    mStartId != -1000) {
                showMore = true;
            }

            // After the load-more row is removed, a comment at the end is the previous page's last
            // row, so it loses its bottom flag.
            if (mItems != null && !mItems.isEmpty()) {
                BaseItem baseItem = mItems.get(mItems.size() - 1);
                if (baseItem != null) {
                    if (baseItem.itemType == 4) {
                        item = (CommunityCommentItem) baseItem;
                        item.isBottom = false;
                    }
                }
            }

            for (int i = 0; i < list.size(); i++) {
                Comment comment = list.get(i);
                if (comment == null) {
                    continue;
                }
                item = new CommunityCommentItem(4, comment);
                // The last comment of the new page becomes the bottom row.
                if (i == list.size() - 1) {
                    item.isBottom = true;
                } else {
                    item.isBottom = false;
                }
                mItems.add(item);
            }
        }

        if (showMore) {
            mItems.add(new BaseItem(0));
        }

        // mItems is not null here, so the empty view is shown only when the list has no rows at
        // all.
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }

        // A page can arrive before any detail bind, in which case the adapter is created here.
        if (adapter == null) {
            adapter = new TopicAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

}
