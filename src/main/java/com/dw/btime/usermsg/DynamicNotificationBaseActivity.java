/*
 * Drives a scrollable list of message notifications for one message group, whose id and type come
 * from the launching intent as "id" and "type". Pages are requested through the message manager.
 * The "/msg/get" receiver drops replies for any other group, clears the group's refresh flag, and
 * hands the rest to onMoreMsg or updateList. DynamicListAdapter then inflates and binds one row
 * per entry of the inherited mItems list, keyed on each item's itemType. Scroll callbacks log each
 * row as it comes into view. One shared AudioPlayer, whose tag is a DynamicAudioHolder naming the
 * row that owns playback, links audio callbacks back to list rows.
 */
package com.dw.btime.usermsg;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AddCommentHelper;
import com.dw.btime.AddCommentHelperListener;
import com.dw.btime.AddShareRecorder;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.Flurry;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.RelativeInfo;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.zhaMachine.CardSignDataItem;
import com.bravero.webser.msg.api.UserMsgListRes;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.litclass.LitClassRelationShipActivity;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.media.AudioPlayer;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.usermsg.view.BabyDynamicCommentLikeItem;
import com.dw.btime.usermsg.view.BabyDynamicListBaseItem;
import com.dw.btime.usermsg.view.BabyDynamicNewActivityItemView;
import com.dw.btime.usermsg.view.BabyDynamicRelativeItem;
import com.dw.btime.usermsg.view.BabyDynamicRelativeItemView;
import com.dw.btime.usermsg.view.ClassDynamicCommentLikeItem;
import com.dw.btime.usermsg.view.ClassDynamicCommitRemarkItemView;
import com.dw.btime.usermsg.view.ClassDynamicExchangeItem;
import com.dw.btime.usermsg.view.ClassDynamicHomeworkSubmitItem;
import com.dw.btime.usermsg.view.ClassDynamicInviteItemView;
import com.dw.btime.usermsg.view.ClassDynamicListBaseItem;
import com.dw.btime.usermsg.view.ClassDynamicNewActivityItemView;
import com.dw.btime.usermsg.view.ClassDynamicNoticeReceiveItem;
import com.dw.btime.usermsg.view.ClassDynamicNoticeReceivedItemView;
import com.dw.btime.usermsg.view.ClassDynamicParentItem;
import com.dw.btime.usermsg.view.ClassDynamicPraiseReceiveItem;
import com.dw.btime.usermsg.view.ClassDynamicTeacherItem;
import com.dw.btime.usermsg.view.DynamicCommentLikeItemView;
import com.dw.btime.usermsg.view.DynamicListBaseItemView;
import com.dw.btime.usermsg.view.LitCheckItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtBottomLineHelper;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.SoftKeyInputHelper;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItemView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.activity.ActivityAudioZone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the comment-helper, audio, item-view and soft-keyboard listener interfaces so item
 * views and helpers can call straight back into the screen. Many protected methods have empty or
 * null-returning bodies; an extending class can override them to supply data, views and
 * navigation.
 */
public class DynamicNotificationBaseActivity extends BTUrlBaseActivity implements AddCommentHelperListener,
        AudioPlayer.OnErrorListener, AudioPlayer.OnStateChangedListener,
        DynamicListBaseItemView.OnAvatarClickListener, DynamicListBaseItemView.OnOperListener,
        SoftKeyInputHelper.SoftKeyInputListener, ActiListItemView.OnCommentClickListener {
    /**
     * Item type codes stored in BaseItem.itemType. They double as adapter view types, so every
     * value must stay in 0..14: getViewTypeCount returns 15, and a ListView rejects view types
     * outside 0..count-1.
     */
    protected static final int TYPE_MORE = 0;
    protected static final int TYPE_NEW_ACTIVITY = 1;
    protected static final int TYPE_NEW_ACTIVITY_LITCLASS = 2;
    protected static final int TYPE_RELATIVE = 3;
    protected static final int TYPE_TEACHER = 4;
    protected static final int TYPE_PARENT = 5;
    protected static final int TYPE_COMMENT_QUICKLIKE = 6;
    protected static final int TYPE_COMMENT_QUICKLIKE_LITCLASS = 7;
    protected static final int TYPE_NOTICE_RECEIVE_LITCLASS = 8;
    protected static final int TYPE_PRAISE_RECEIVE_LITCLASS = 9;
    protected static final int TYPE_HISTORY = 10;
    protected static final int TYPE_LIT_CHECK = 11;
    protected static final int TYPE_HOMEWORK_SUBMIT = 12;
    protected static final int TYPE_HOMEWORK_REMARK = 13;
    protected static final int TYPE_LIT_EXCHANGE = 14;

    public static final int MAX_COMMENT_NUM = 3;
    protected TitleBar mTitleBar;
    private View titleBarLine;

    private SoftKeyInputHelper softKeyInputHelper;

    /**
     * Read in onResume; when true, the adapter is told to redraw, so rows changed while the screen
     * was hidden show up on return.
     */
    protected boolean mDataChanged;
    /**
     * Avatar display size, set from dimension resources in initAudio and copied onto every row's
     * avatarItem in getView before its image is loaded.
     */
    protected int mHeadWidth;
    protected int mHeadHeight;
    //在线数据ID
    protected long mLastId = 0;
    /**
     * Non-zero while a load-more request is in flight, so onBTMore does not start another. Only a
     * "/msg/get" reply for this group resets it to 0, because non-matching replies return before
     * the reset.
     */
    protected long mMoreRequestId = 0;
    /**
     * Scroll-tracking state for handleScroll: the first-visible and one-past-last-visible
     * positions and the top child's offset from the previous call, plus the last detected
     * direction. initialScroll is set again in onResume so the visible rows are logged afresh.
     */
    private boolean initialScroll = true;
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastTopOffset = 0;
    private boolean scrollingUp = false;
    /**
     * Stored as the audio player's tag to mark which row owns playback: actId and index identify
     * the row, and position keeps the latest reported position so a rebound row can restore its
     * progress.
     */
    public static class DynamicAudioHolder {
        long actId;
        int position;
        public int index;
    }
    /**
     * mBid picks the baby refresh flag and the activity lookup in onLongClickLike, and is put on
     * relative-info intents. mCid picks the class refresh flag and fills the "lit_class_id"
     * extras.
     */
    protected long mBid;
    protected long mCid;
    /**
     * Taken from the intent extras "type" and "id" (both default to 0). Every request uses this
     * pair, and replies are matched against it.
     */
    protected int mGroupType;
    protected long mGid;
    protected int mContentTvSingleHeight;
    //历史配置数据ID
    protected long mHistoryId;
    //新配置数据ID
    protected long mNewHistoryId;
    /**
     * Layout sizes read once in onCreate and handed, with mScreenWidth, to setInfo on new-activity
     * rows so those views can lay out their photos.
     */
    protected int mActiLeftMargin;
    protected int mActiRightMargin;
    protected int mActiPhotoSpace;
    /**
     * The only player on this screen. Starting audio on one row stops whatever another row was
     * playing.
     */
    protected AudioPlayer mAudioPlayer;
    protected int mScreenWidth;
    protected AddCommentHelper mAddCommentHelper;
    protected DynamicListAdapter mAdapter;
    protected View mEndView;
    /**
     * Single reusable "more" row. Its view is inflated from list_more and shown or hidden
     * according to mNeedShowMoreItem.
     */
    protected BaseItem mMoreItem = new BaseItem(TYPE_MORE);
    /**
     * Recomputed on each scroll. The more row's content is shown only when the list holds more
     * rows than fit on screen.
     */
    protected boolean mNeedShowMoreItem = true;
    /**
     * Set on back key down so onKeyUp reacts only to a back press that also began here, not to a
     * stray key-up left over from a previous screen.
     */
    private boolean backKeyDown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The comment helper is built and given its listener before the layout exists, and is
        // attached to the root view only after setContentView, because setUpParent needs the
        // inflated root.
        mAddCommentHelper = new AddCommentHelper(this);
        mAddCommentHelper.setPageName(getPageName());
        mAddCommentHelper.setDynamic(true);
        mAddCommentHelper.setAddCommentHelperListener(this);
        setContentView(R.layout.activity_baby_dynamic);
        View rootView = findViewById(R.id.baby_dynamic_root);
        softKeyInputHelper = new SoftKeyInputHelper(this);
        // Keyboard show and hide events from this helper drive onSoftKeyInputShow and
        // onSoftKeyInputHide, which scroll the list and manage the comment bar.
        softKeyInputHelper.attach(false, this);
        mAddCommentHelper.setUpParent(rootView);
        // Missing extras give 0 for both values, and replies are then matched against group 0 of
        // type 0.
        mGid = getIntent().getLongExtra("id", 0);
        mGroupType = getIntent().getIntExtra("type", 0);
        // The list must be set up before initAudio, and before any scroll or message callbacks can
        // reach handleScroll or the adapter.
        initTitleBar();
        initListView();
        initAudio();
        Resources res = getResources();
        mActiLeftMargin = res.getDimensionPixelSize(R.dimen.acti_content_left_padding);
        mActiRightMargin = res.getDimensionPixelSize(R.dimen.acti_content_right_padding);
        mActiPhotoSpace = res.getDimensionPixelSize(R.dimen.time_line_photo_margin);
        mScreenWidth = ScreenUtils.getScreenWidth(this, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the engine's selected object half a second after resuming instead of at once,
        // which leaves a short window in which it is still set.
        MyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BTEngine.singleton().getConfig().setSelObject(null);
            }
        }, 500);
        if (mAddCommentHelper != null) {
            mAddCommentHelper.onResume();
            // Any open keyboard is dismissed on return, so the comment bar never comes back
            // already in edit mode.
            mAddCommentHelper.hideSoftKeyBoard();
        }
        if (mListView != null) {
            // Forces the next handleScroll to log every visible row again. The count passed is the
            // number of child views, which includes any header or footer shown.
            initialScroll = true;
            handleScroll(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
        if (mDataChanged) {
            notifyDataChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback when the screen leaves the foreground. The false argument is passed
        // through to stopPlay, while onDestroy and row switches pass true.
        stopPlayAudio(false);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Progress message carrying the activity id in msg.obj, which must hold a Long. Every row
        // of the three audio-capable types with that id gets its cached seek for that row index
        // reset to 0.
        registerMessageReceiver("key_audio_play_progress", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg == null) return;
                long actId = (Long) msg.obj;
                if (mItems == null || mItems.isEmpty()) return;
                // The loop does not stop at the first match, so an activity shown in several rows
                // has every row's seek cache reset.
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item == null) continue;
                    if (item.itemType == TYPE_NEW_ACTIVITY) {
                        BabyDynamicListBaseItem baseItem = (BabyDynamicListBaseItem)item;
                        if (baseItem.actId == actId) {
                            if (mAudioPlayer != null) {
                                mAudioPlayer.updateSeekCache(0, i);
                            }
                        }
                    } else if (item.itemType == TYPE_NEW_ACTIVITY_LITCLASS) {
                        ClassDynamicListBaseItem baseItem = (ClassDynamicListBaseItem)item;
                        if (baseItem.actId == actId) {
                            if (mAudioPlayer != null) {
                                mAudioPlayer.updateSeekCache(0, i);
                            }
                        }
                    } else if (item.itemType == TYPE_PRAISE_RECEIVE_LITCLASS) {
                        ClassDynamicPraiseReceiveItem baseItem = (ClassDynamicPraiseReceiveItem)item;
                        if (baseItem.actId == actId) {
                            if (mAudioPlayer != null) {
                                mAudioPlayer.updateSeekCache(0, i);
                            }
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/msg/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The loading state is ended before the group filter, so a reply for another group
                // also ends this screen's loading indicator.
                setState(0, false, false, true);
                Bundle b = msg.getData();
                long id = b.getLong("id", 0);
                int type = b.getInt("type", 0);
                if (mGid != id || type != mGroupType) {
                    return;
                }
                // Group type 6 clears the class refresh flag for mCid; any other type clears the
                // baby flag for mBid.
                if (mGroupType == 6){
                    BTEngine.singleton().getConfig().setClassDynamicNeedRefresh(mCid, false);
                } else {
                    BTEngine.singleton().getConfig().setBabyDynamicNeedRefresh(mBid, false);
                }
                // refresh is the inverse of the reply's "baby_msg_is_refresh" flag, which defaults
                // to false. A reply without that flag takes the onMoreMsg path, and one with it
                // set to true rebuilds the list through updateList(true).
                boolean refresh = !b.getBoolean("baby_msg_is_refresh", false);
                List<UserMsg> listMsg = null;
                UserMsgListRes res = (UserMsgListRes) msg.obj;
                boolean hasMore = false;
                if (res != null) {
                    listMsg = res.getMsgList();
                    // hasMore is true only on the onMoreMsg path with a non-empty page. For
                    // example, a page of 20 messages gives true, while an empty or null list gives
                    // false.
                    if (refresh && listMsg != null && listMsg.size() >= 1) {
                        hasMore = true;
                    }
                }
                if (refresh) {
                    onMoreMsg(listMsg, hasMore);
                } else {
                    updateList(true);
                }
                // Clearing the request id re-enables onBTMore for the next page.
                mMoreRequestId = 0;
            }
        });
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // A pull-to-refresh is ignored unless the screen is idle (state 0). It asks for the list
        // from id 0 and broadcasts a clean action for this group.
        if (mState == 0) {
            BTEngine.singleton().getMsgMgr().requestMsgList(mGid, mGroupType, 0, true, false);
            setState(2, true, false, true);
            sendCleanAction();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // For example, 12 rows with 10 visible gives true, and 5 rows all visible gives false,
        // which hides the more row's content on a short list.
        mNeedShowMoreItem = totalItemCount > visibleItemCount;
        // Shows or hides the title bar's bottom line from the list's scroll position; initTitleBar
        // starts it hidden.
        BtBottomLineHelper.displayTitleBarBottomLine(view, titleBarLine);
        handleScroll(view, firstVisibleItem, visibleItemCount);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter = null;
        }
        if (softKeyInputHelper != null) {
            softKeyInputHelper.detach();
            softKeyInputHelper = null;
        }
        if (mAddCommentHelper != null) {
            mAddCommentHelper.onDestroy();
        }
        // Saves mNewHistoryId for this group so the next visit can know where the new messages
        // begin, then stops playback with its view cleared.
        BTEngine.singleton().getMsgMgr().updateHistoryId(mGroupType, mGid, mNewHistoryId);
        stopPlayAudio(true);
    }

    @Override
    public void onBTMore() {
        // One load-more at a time: a pending request id blocks further calls until its reply
        // resets the id.
        if (mMoreRequestId == 0) {
            loadMore(mLastId);
        }
    }

    @Override
    public String getBTCacheDirName() {
        return Config.USER_MSG_FILES_DIR;
    }

    @Override
    public String getPageName() {
        // Used both as the comment helper's page name and as the page id on every analytics event
        // sent through addLog.
        return "Message_Activity";
    }

    /**
     * True when mItems is null or empty, or when every non-null item is a TYPE_HISTORY row. For
     * example, [history, null] gives true, and [history, new activity] gives false at the second
     * element.
     */
    protected boolean isOnlyHistory() {
        boolean hasMsg = true;
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item == null) continue;
                if (item.itemType != TYPE_HISTORY) {
                    hasMsg = false;
                    break;
                }
            }
        }
        return hasMsg;
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBarLine = mTitleBar.getBtLine();
        // The bottom line starts hidden, and onScroll toggles it as the list moves.
        BtBottomLineHelper.initTitleBarBottomLineGone(titleBarLine);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        // A double tap on the title jumps the list back to its top.
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        TextView tv = mTitleBar.getTitleView();
        if (tv != null) {
            tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }
    }

    private void initAudio() {
        mContentTvSingleHeight = BTEngine.singleton().getMsgMgr().getContentTvSingleHeight(this);
        mHeadWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_avatar_width);
        mHeadHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_avatar_height);
        mAudioPlayer = new AudioPlayer();
        mAudioPlayer.setOnErrorListener(this);
        mAudioPlayer.setOnStateChangedListener(this);
    }

    private void initListView() {
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        // Touches on the empty view are consumed so they do not fall through to the list or the
        // views beneath it.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mListView = (ListView)findViewById(R.id.msglist);
        // The image-loader scroll listener is installed as the list's scroll listener, and the
        // activity is handed to it as well.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mUpdateBar = (RefreshableView)findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        // Item clicks are forwarded to onListItemClick, which subtracts header rows before looking
        // up the item.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick((ListView) parent, view, position, id);
            }
        });
        addEndView();
    }

    private void addEndView() {
        // The footer is inflated without a parent and added as a list footer. Its end_view child
        // is kept in mEndView so visibility can be toggled later.
        View view = LayoutInflater.from(this).inflate(R.layout.baby_dynamic_end, null);
        mEndView = view.findViewById(R.id.end_view);
        mListView.addFooterView(view);
    }

    /**
     * Changes visibility only when needed. Showing turns GONE or INVISIBLE into VISIBLE, while
     * hiding turns only VISIBLE into GONE, so an INVISIBLE view stays INVISIBLE.
     */
    protected void setViewVisible(View view, boolean visible) {
        if (view == null) return;
        int visibility = view.getVisibility();
        if (visible) {
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (visibility == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void loadMore(long lastId) {
        // Only an idle screen starts a page request. The returned id blocks further load-more
        // calls until the matching reply arrives.
        if (mState == 0) {
            setState(3, false, false, true);
            mMoreRequestId = BTEngine.singleton().getMsgMgr().requestMsgList(mGid, mGroupType, lastId, false, false);
        }
    }

    /**
     * True only when the list's last element is non-null and of the given type. A null or empty
     * list gives false.
     */
    protected boolean isLastDivItem(List<BaseItem> items, int baseItemType) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        BaseItem baseItem = items.get(items.size() - 1);
        if (baseItem != null && baseItem.itemType == baseItemType) {
            return true;
        }
        return false;
    }

    protected void displayEmpty() {
        // The second argument is true only when the network is unavailable, so the empty view can
        // tell an offline state from an empty result.
        if (BTNetWorkUtils.networkIsAvailable(this)) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(true, true, null);
        }
    }

    /***************************************************************************
     * activity item 一些回调
     */
    @Override
    public void onShare(long actId, long mothernotebookItemId) {
        Flurry.logEvent("Msg_Acti_Share");
        share(actId);
    }

    @Override
    public void onAvatarClick(long actId, boolean newMsg, long uid) {

    }

    @Override
    public void onLongCommentClick(long actId, long commentId) {
    }

    @Override
    public void initShareUrl(long actId) {
    }

    @Override
    public void onThumbClick(long actId, int type) {
    }

    @Override
    public void editActivity(long actId) {
    }

    @Override
    public void onCommentClick(long commentId, long cid, boolean fromDetail) {

    }

    @Override
    public void onDetail(long actId) {
    }

    @Override
    public void onError(int errorClose) {

    }

    @Override
    public void showCommentBar(long actId) {
        // The reply activity id is set before the keyboard opens, because onSoftKeyInputShow reads
        // it to find the row to scroll above the keyboard.
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setReplyActId(actId);
            mAddCommentHelper.showSoftKeyBoard();
            mAddCommentHelper.showCommentBarRestoreComment(actId);
        }
        Flurry.logEvent("Msg_Acti_Comment");
    }

    /**
     * Posted to the list so the scroll runs after pending layout. The list scrolls by distance
     * pixels with duration 0, and a positive value moves content up.
     */
    private void smoothScrollList(int position, final int distance) {
        if (mListView != null) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.smoothScrollBy(distance, 0);
                }
            });
        }
    }

    @Override
    public void onLike(long actId, boolean isLike, String name) {
    }

    @Override
    public boolean onLongClickLike(long actId, boolean isLike, String name) {
        // Returns true, consuming the long click, whenever the items, list and comment helper all
        // exist, even if no matching row is on screen. Otherwise it returns false.
        if (mItems != null && mListView != null && mAddCommentHelper != null) {
            mAddCommentHelper.setReplyActId(actId);
            int headerCount = mListView.getHeaderViewsCount();
            int firstVisible = mListView.getFirstVisiblePosition();
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_NEW_ACTIVITY && item instanceof BabyDynamicListBaseItem
                        && ((BabyDynamicListBaseItem) item).actId == actId) {
                    // Converts the adapter index into a child index of the visible views. For
                    // example, with 1 header, first visible position 3 and item index 5, this
                    // gives child 5 - 3 + 1 = 3. An off-screen row gives null or another type, and
                    // the bar is then skipped.
                    View child = mListView.getChildAt(i - firstVisible + headerCount);
                    if (child instanceof BabyDynamicNewActivityItemView) {
                        int[] praiseLocation = ((BabyDynamicNewActivityItemView) child).getPraiseLocation();
                        if (praiseLocation != null) {
                            mAddCommentHelper.updateBabyActivity(BTEngine.singleton().getActivityMgr()
                                    .findActivity(mBid, actId));
                            // The operation bar is placed at the praise button, 8 dp above its
                            // reported y coordinate.
                            mAddCommentHelper.showBabyDynamicOperBar(mBid, actId, praiseLocation[0],
                                    praiseLocation[1] - ScreenUtils.dp2px(this, 8.0F));
                        }
                    }
                    break;
                }
            }
            // Logs a view event for each quick-like option, because the operation bar offers all
            // four.
            logQuickLikeTypes();
            return true;
        }
        return false;
    }

    @Override
    public void setMainBottomBarVisible(boolean visible) {
    }

    @Override
    public void onCommentActivityCommentEtTouch() {
    }

    @Override
    public boolean isLiking() {
        return false;
    }

    @Override
    public void onSingleClick(int position, long commentId, int type) {

    }

    @Override
    public void setCommentOverlayVisible(boolean visible, String text) {

    }



    @Override
    public void setTimelineSearchCommentEtCursorVisible() {

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The comment helper sees key-up events first. If it consumes one, for example to close
        // its own panel, the screen does nothing more.
        if (mAddCommentHelper != null) {
            if(mAddCommentHelper.onKeyUp(keyCode, event)) {
                return true;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Ignores a back key-up whose key-down was not seen here.
            if (!backKeyDown) return false;
            backKeyDown = false;
            // When checkExpression returns true the screen stays open. Otherwise it finishes. The
            // method returns false either way.
            if (mAddCommentHelper != null && mAddCommentHelper.checkExpression()) {
                //do nothing
            } else {
                finish();
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Marks a back press as started here so onKeyUp will act on its release.
            backKeyDown = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void addComment(long actId, long replyId, String comment) {

    }

    @Override
    public void addQuickLike(int type) {

    }

    @Override
    public void putCustomExtras(Intent it) {

    }

    /**
     * 点击item
     */
    private void onListItemClick(ListView l, View v, int position, long id) {
        if(mAdapter == null) return;
        // Click positions count header views. Subtracting them gives an adapter index, and the
        // footer is rejected by the upper bound check.
        position = position - mListView.getHeaderViewsCount();
        if(position < 0 || position >= mAdapter.getCount()) return;
        BaseItem item = (BaseItem) mAdapter.getItem(position);
        if (item == null) return;
        String trackInfo = null;
        // Each branch casts the item to the class its type code implies, so an item whose itemType
        // disagrees with its class would fail here with a cast error.
        if (item.itemType == TYPE_RELATIVE) {
            BabyDynamicRelativeItem relativeItem = (BabyDynamicRelativeItem)item;
            trackInfo = relativeItem.logTrackInfo;
            Intent intent = new Intent(DynamicNotificationBaseActivity.this, RelativeInfo.class);
            intent.putExtra("bid", mBid);
            intent.putExtra("uid", relativeItem.ownId);
            intent.putExtra("frommsg", true);
            startActivity(intent);
        } else if (item.itemType == TYPE_NEW_ACTIVITY || item.itemType == TYPE_COMMENT_QUICKLIKE) {
            BabyDynamicListBaseItem dynamicItem = (BabyDynamicListBaseItem) item;
            trackInfo = dynamicItem.logTrackInfo;
            Flurry.logEvent("Open_Msg_activity_detail");
            // A comment or quick-like row with a comment opens the detail at that comment and
            // returns, skipping the Click log at the end. Without a comment it falls through to a
            // plain detail open.
            if (item.itemType == TYPE_COMMENT_QUICKLIKE){
                BabyDynamicCommentLikeItem commentLikeItem = (BabyDynamicCommentLikeItem)item;
                if (commentLikeItem.commentItem != null){
                    toBabyActivityDetail(dynamicItem.activity, mBid, dynamicItem.actId, commentLikeItem.commentItem.cid,
                            commentLikeItem.commentItem.owner, commentLikeItem.commentItem.ownerName, true);
                    return;
                }
            }
            toBabyActivityDetail(dynamicItem.activity, mBid, dynamicItem.actId, 0, 0, null, false);
        } else if (item.itemType == TYPE_TEACHER) {
            ClassDynamicTeacherItem teacherItem = (ClassDynamicTeacherItem) item;
            trackInfo = teacherItem.logTrackInfo;
            // A teacher row for the current user returns the class id as the result and closes the
            // screen. Other teachers open their relationship screen only when ownId is positive.
            if (teacherItem.ownId == BTEngine.singleton().getUserMgr().getUID()) {
                Intent it = new Intent();
                it.putExtra("lit_class_id", mCid);
                setResult(RESULT_OK, it);
                finish();
            } else {
                if (teacherItem.ownId > 0) {
                    Intent intent = new Intent(this, LitClassRelationShipActivity.class);
                    intent.putExtra("id", teacherItem.ownId);
                    intent.putExtra("lit_class_is_teacher", true);
                    intent.putExtra("lit_class_id", mCid);
                    intent.putExtra("frommsg", true);
                    startActivity(intent);
                }
            }
        } else if (item.itemType == TYPE_PARENT) {
            ClassDynamicParentItem parentItem = (ClassDynamicParentItem) item;
            trackInfo = parentItem.logTrackInfo;
            if (parentItem.ownId > 0) {
                Intent intent = new Intent(this, LitClassRelationShipActivity.class);
                intent.putExtra("id", parentItem.ownId);
                intent.putExtra("lit_class_is_teacher", false);
                intent.putExtra("lit_class_id", mCid);
                intent.putExtra("lit_class_student_id", parentItem.sid);
                intent.putExtra("frommsg", true);
                startActivity(intent);
            }
        } else if (item.itemType == TYPE_NEW_ACTIVITY_LITCLASS || item.itemType == TYPE_COMMENT_QUICKLIKE_LITCLASS
                || item.itemType == TYPE_NOTICE_RECEIVE_LITCLASS || item.itemType == TYPE_PRAISE_RECEIVE_LITCLASS) {
            ClassDynamicListBaseItem dynamicItem = (ClassDynamicListBaseItem) item;
            trackInfo = dynamicItem.logTrackInfo;
            // Activities of a type LitActivityItem does not know are not opened, and the return
            // also skips the Click log.
            if (LitActivityItem.isUnKnowLitAct(dynamicItem.actType)) return;
            Flurry.logEvent("Open_Msg_activity_detail");
            if (item.itemType == TYPE_COMMENT_QUICKLIKE_LITCLASS){
                ClassDynamicCommentLikeItem commentLikeItem = (ClassDynamicCommentLikeItem)item;
                if (commentLikeItem.commentItem != null){
                    toClassActivityDetail(dynamicItem.activity, mCid, dynamicItem.actId,
                            commentLikeItem.commentItem.cid, commentLikeItem.commentItem.owner, commentLikeItem.commentItem.ownerName, true);
                    return;
                }
            }
            toClassActivityDetail(dynamicItem.activity, mCid, dynamicItem.actId, 0, 0, null, false);
        } else if (item.itemType == TYPE_HOMEWORK_SUBMIT || item.itemType == TYPE_HOMEWORK_REMARK) {
            Flurry.logEvent("Open_Msg_activity_detail");
            ClassDynamicHomeworkSubmitItem dynamicItem = (ClassDynamicHomeworkSubmitItem) item;
            trackInfo = dynamicItem.logTrackInfo;
            toHomeworDetail(dynamicItem.activity, dynamicItem.homeworkData);
        }
        // Reached by every path without an early return, including types with no action such as
        // history rows, so their Click event is logged with null track info.
        addLog("Click", trackInfo, null);
    }

    /**
     * Empty here; called from onShare with the tapped activity id.
     */
    protected void share(long actId) {
    }

    protected void toBabyActivityDetail(com.dw.btime.dto.activity.Activity activity, long bid, long id, long commentId, long ownerId, String ownerName, boolean fromComment) {
    }

    protected void toClassActivityDetail(com.bravero.webser.litclass.api.Activity activity, long mCid, long id, long commentId, long ownerId, String ownerName, boolean fromComment) {
    }

    protected void toHomeworDetail(com.bravero.webser.litclass.api.Activity activity, HomeWorkSubmitData homeWorkSubmitData) {
    }

    /**
     * Broadcasts a clean request for this group's messages whenever a pull-to-refresh starts.
     */
    protected void sendCleanAction() {
        BTEngine.singleton().getBroadcastMgr().sendCleanBabyDynamicMsg(mGid, mGroupType);
    }


    /**
     * Logs a View event for rows as they come into view. The first call after creation or onResume
     * logs every visible row. Later calls work out the scroll direction and log only the newly
     * revealed top row (scrolling up) or bottom row (scrolling down).
     */
    private void handleScroll(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (initialScroll) {
            // A call with no visible rows, such as one made before layout, leaves initialScroll
            // set, so the first call that has rows still does the full pass.
            if (visibleItemCount <= 0) {
                return;
            }
            initialScroll = false;
            int headerCount = getHeaderCount();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < headerCount) {
                    onHeaderItemVisible();
                } else {
                    logItemView(i - headerCount);
                }
            }
        } else {
            // The top child's y offset tells direction while the first visible position stays the
            // same: a growing offset means content moved down, so the user is scrolling up.
            View topChild = view.getChildAt(0);
            int topOffset;
            if (topChild == null) {
                topOffset = 0;
            } else {
                topOffset = topChild.getTop();
            }
            if (firstVisibleItem == lastFirstVisible) {
                if (topOffset > lastTopOffset) {
                    scrollingUp = true;
                } else if (topOffset < lastTopOffset) {
                    scrollingUp = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingUp = true;
            } else {
                scrollingUp = false;
            }

            int headerCount = getHeaderCount();
            if (scrollingUp) {
                // get the top
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headerCount) {
                        onHeaderItemVisible();
                    } else {
                        logItemView(firstVisibleItem - headerCount);
                    }
                }
            } else {
                // get the most bottom
                int bottom = firstVisibleItem + visibleItemCount;
                if (bottom != lastLastVisible) {
                    logItemView(bottom - headerCount - 1);
                }
            }
            // The offset is saved only on non-initial calls, but both position markers below are
            // saved on every call.
            lastTopOffset = topOffset;
        }
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleItemCount;
    }

    private void onHeaderItemVisible() {
    }

    private int getHeaderCount() {
        // The list's header view count, or 0 when the list is missing.
        if (mListView != null && mListView.getHeaderViewsCount() > 0) {
            return mListView.getHeaderViewsCount();
        }
        return 0;
    }

    private void logItemView(int index) {
        // Out-of-range indices are ignored, which covers footer positions and negative values from
        // header rows.
        if (mItems == null || index < 0 || index >= mItems.size()) {
            return;
        }
        BaseItem item = mItems.get(index);
        if (item == null) return;
        String trackInfo = null;
        HashMap<String, String> extMap = null;
        // Only new-activity rows carry a "rowNum" extra, holding the adapter index as a string,
        // for example "7".
        if (item.itemType == TYPE_NEW_ACTIVITY) {
            extMap = new HashMap<String, String>();
            extMap.put("rowNum", String.valueOf(index));
        }
        if (item.itemType == TYPE_RELATIVE) {
            trackInfo = ((BabyDynamicRelativeItem) item).logTrackInfo;
        } else if (item.itemType == TYPE_NEW_ACTIVITY || item.itemType == TYPE_COMMENT_QUICKLIKE) {
            trackInfo = ((BabyDynamicListBaseItem) item).logTrackInfo;
        } else if (item.itemType == TYPE_TEACHER) {
            trackInfo = ((ClassDynamicTeacherItem) item).logTrackInfo;
        } else if (item.itemType == TYPE_PARENT) {
            trackInfo = ((ClassDynamicParentItem) item).logTrackInfo;
        } else if (item.itemType == TYPE_NEW_ACTIVITY_LITCLASS || item.itemType == TYPE_COMMENT_QUICKLIKE_LITCLASS
                || item.itemType == TYPE_NOTICE_RECEIVE_LITCLASS || item.itemType == TYPE_PRAISE_RECEIVE_LITCLASS
                || item.itemType == TYPE_LIT_EXCHANGE) {
            trackInfo = ((ClassDynamicListBaseItem) item).logTrackInfo;
        } else if (item.itemType == TYPE_HOMEWORK_SUBMIT || item.itemType == TYPE_HOMEWORK_REMARK) {
            trackInfo = ((ClassDynamicHomeworkSubmitItem) item).logTrackInfo;
        }
        // Sent for every in-range row, including types without track info, whose View event has a
        // null track info.
        addLog("View", trackInfo, extMap);
    }

    protected void addLog(String eventId, String logInfo, HashMap<String, String> extMap) {
        // The single place View and Click events leave this screen. Each is tagged with the page
        // name from getPageName.
        AliAnalytics.logUserMsgV3(getPageName(), eventId, logInfo, extMap);
    }

    protected void startPlayAudio(long actId, String filePath, String fileUrl, int index) {
        // Toggle behaviour: tapping the row that owns playback pauses it if playing or resumes it
        // if paused. Any other case first stops the current playback and clears its view.
        DynamicAudioHolder holder = (DynamicAudioHolder)mAudioPlayer.getTag();
        if (holder != null) {
            if (holder.actId == actId && holder.index == index) {
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.pausePlay();
                    return;
                } else if (mAudioPlayer.isPaused()) {
                    mAudioPlayer.startFromPaused();
                    return;
                }
            }
            stopPlayAudio(true);
        }

        // A null path returns after any stop. For example, tapping a row with no audio file only
        // stops what was playing.
        if (filePath == null) return;
        // A new holder has position 0 until onPosition reports progress.
        holder = new DynamicAudioHolder();
        holder.actId = actId;
        holder.index = index;
        mAudioPlayer.startPlay(filePath, fileUrl, holder);
    }

    private void updateAudioState(DynamicAudioHolder holder, int state) {
        // Passes the state change to that row's audio zone. Nothing happens when
        // getAudioPlayerView returns null, as it does unless overridden.
        ActivityAudioZone audioZone = getAudioPlayerView(holder);
        if (audioZone != null) {
            audioZone.stateChanged(state);
        }
    }

    protected void stopPlayAudio(boolean clearView) {
        if (mAudioPlayer != null) {
            mAudioPlayer.stopPlay(clearView);
        }
    }

    @Override
    public void onStateChanged(int state, boolean resetPosition) {
        // Acts only when resetPosition is true. Then the state goes to the row, and state 0
        // additionally resets the holder's position and reports progress 0 for that row.
        DynamicAudioHolder holder = (DynamicAudioHolder)mAudioPlayer.getTag();
        if (holder != null && resetPosition) {
            updateAudioState(holder, state);

            if (state == 0) {
                //播放完成重置现在位置
                holder.position = 0;
                changeAudioProgress(0, holder.actId, holder.index);
            }
        }
    }

    @Override
    public void onPosition(int position) {
        DynamicAudioHolder holder = (DynamicAudioHolder)mAudioPlayer.getTag();
        if (holder != null) {
            // The position is stored even when the row's view is not found, so getView can restore
            // it when the row is rebound.
            holder.position = position;
            ActivityAudioZone audioZone = getAudioPlayerView(holder);
            if (audioZone != null) {
                //更新seek缓存
                if (position > 0 && mAudioPlayer != null) {
                    mAudioPlayer.updateSeekCache(position, holder.index);
                }
                int duration = audioZone.getDuration();
                if (duration > 0) {
                    // Integer percentage. For example, position 1500 with duration 6000 gives 25,
                    // while position 50 of 6000 gives 0, and progress 0 is not reported.
                    int progress = position * 100 / duration;
                    if (progress > 0) {
                        changeAudioProgress(progress, holder.actId, holder.index);
                    }
                }
            }
        }
    }

    /**
     *
     * @return 播放view
     */
    protected ActivityAudioZone getAudioPlayerView(DynamicAudioHolder holder) {
        // Hook for finding the on-screen audio zone for the holder's row. Returning null, as here,
        // turns off state and progress updates to views.
        return null;
    }

    /**
     * view中播放进度条位置更新
     * @param actId
     */
    protected void changeAudioProgress(int progress, long actId, int index) {
    }

    /**
     * 更新视图中的seekbar位置
     * @param actId
     * @param seek
     * @param index
     */
    protected void updateItemProgress(long actId, int seek, int index) {
    }

    @Override
    public void onAudioPlay(long actId, String url, String downloadedPath, int index) {
        // Item views call this when audio is tapped. It is passed straight to startPlayAudio's
        // toggle logic.
        startPlayAudio(actId, url, downloadedPath, index);
    }

    @Override
    public void onSeekTo(int progress, long actId, int index) {
        if (mAudioPlayer != null) {
            //updateSeekCache 优先于seekTo执行
            mAudioPlayer.updateSeekCache(progress, index);
            DynamicAudioHolder holder = (DynamicAudioHolder) mAudioPlayer.getTag();
            // The player itself seeks only when the seek is on the row that currently owns
            // playback.
            if (holder != null && holder.actId == actId && holder.index == index) {
                mAudioPlayer.seekTo(progress);
            }
            updateItemProgress(actId, progress, index);
        }
    }

    /**
     * Redraws the list through the adapter, which rereads mItems. Nothing happens after onDestroy
     * has cleared the adapter.
     */
    protected void notifyDataChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the inherited mItems directly, with no copy of its own, so changes to that list appear
     * on the next getCount or getView.
     */
    public class DynamicListAdapter extends BaseAdapter {
        private Context context;

        protected DynamicListAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return (mItems == null ? 0 : mItems.size());
        }

        public Object getItem(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the item's type code as the view type, so recycled views always come from a
            // row of the same type and the casts in getView match the inflated layout.
            return ((BaseItem)getItem(position)).itemType;
        }

        @Override
        public int getViewTypeCount() {
            return 15;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem)getItem(position);
            if (item == null) return null;
            View view = convertView;
            if (view == null) {
                // Views are inflated only when nothing can be recycled. Teacher, parent and
                // exchange rows share one layout, and the comment-like layout also serves
                // quick-like class rows and check rows. A type code not listed leaves the view
                // null.
                switch (item.itemType) {
                    case TYPE_MORE:
                        view = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
                        Common.MoreItemHolder holder = new Common.MoreItemHolder();
                        holder.progressBar = view.findViewById(R.id.more_item_progress);
                        holder.more = view.findViewById(R.id.more_item);
                        view.setTag(holder);
                        break;
                    case TYPE_NEW_ACTIVITY:
                        view = LayoutInflater.from(context).inflate(R.layout.baby_dynamic_new_activity_item, parent, false);
                        break;
                    case TYPE_COMMENT_QUICKLIKE:
                        view = LayoutInflater.from(context).inflate(R.layout.baby_dynamic_comment_like_item_view, parent, false);
                        break;
                    case TYPE_NEW_ACTIVITY_LITCLASS:
                        view = LayoutInflater.from(context).inflate(R.layout.lit_class_dynamic_new_activity_item, parent, false);
                        break;
                    case TYPE_RELATIVE:
                        view = LayoutInflater.from(context).inflate(R.layout.baby_dynamic_relative_item_view, parent, false);
                        break;
                    case TYPE_TEACHER:
                    case TYPE_PARENT:
                    case TYPE_LIT_EXCHANGE:
                        view = LayoutInflater.from(context).inflate(R.layout.lit_class_dynamic_teacher_item_view, parent, false);
                        break;
                    case TYPE_COMMENT_QUICKLIKE_LITCLASS:
                        view = LayoutInflater.from(context).inflate(R.layout.baby_dynamic_comment_like_item_view, parent, false);
                        break;
                    case TYPE_NOTICE_RECEIVE_LITCLASS:
                        view = LayoutInflater.from(context).inflate(R.layout.lit_class_dynamic_notice_received_item_view, parent, false);
                        break;
                    case TYPE_PRAISE_RECEIVE_LITCLASS:
                        view = LayoutInflater.from(context).inflate(R.layout.lit_class_dynamic_new_activity_item, parent, false);
                        break;
                    case TYPE_HISTORY:
                        view = LayoutInflater.from(context).inflate(R.layout.baby_dynamic_histroy_msg_tip, parent, false);
                        break;
                    case TYPE_HOMEWORK_SUBMIT:
                    case TYPE_HOMEWORK_REMARK:
                        view = LayoutInflater.from(context).inflate(R.layout.lit_class_dynamic_commit_remark_item_view, parent, false);
                        break;
                    case TYPE_LIT_CHECK:
                        view = LayoutInflater.from(context).inflate(R.layout.baby_dynamic_comment_like_item_view, parent, false);
                        break;
                    default:
                        break;
                }
            }

            if (item.itemType == TYPE_MORE) {
                final Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
                // The more row shows its content only while mNeedShowMoreItem is set, and its
                // spinner only while mIsGetMore is set.
                if (mNeedShowMoreItem) {
                    if(holder != null) {
                        holder.more.setVisibility(View.VISIBLE);
                        if(mIsGetMore){
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }else {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    }
                }else {
                    holder.more.setVisibility(View.GONE);
                }
            } else if (item.itemType == TYPE_LIT_CHECK){
                // Check rows use the second avatar variant (true) of the comment-like view. A
                // thumbnail tap opens that item's images through showLitCheckImages.
                if (item.avatarItem != null) {
                    item.avatarItem.displayWidth = mHeadWidth;
                    item.avatarItem.displayHeight = mHeadHeight;
                    item.avatarItem.isAvatar = true;
                }
                final LitCheckItem dynamicItem = (LitCheckItem) item;
                final DynamicCommentLikeItemView commentLikeItemView = (DynamicCommentLikeItemView) view;
                commentLikeItemView.setAvatar(null, true);
                commentLikeItemView.setAvatarFileItem(item);
                BTImageLoader.loadImage(DynamicNotificationBaseActivity.this, item.avatarItem, commentLikeItemView.getAvatar(true));
                commentLikeItemView.setOnThumbClickListener(new DynamicCommentLikeItemView.OnThumbClickListener() {
                    @Override
                    public void onThumbClick(long actId) {
                        showLitCheckImages(actId);
                    }
                });
                commentLikeItemView.setInfo(dynamicItem);
                setAvatarClickListener(commentLikeItemView);
                FileItem fileItem = null;
                // The first file, if any, becomes the thumbnail at the thumbnail dimension size.
                // Otherwise a null load clears any image left from a recycled view, and the
                // thumbnail is hidden.
                if (dynamicItem.fileItemList != null && !dynamicItem.fileItemList.isEmpty()) {
                    fileItem = dynamicItem.fileItemList.get(0);
                    if (fileItem != null) {
                        fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.dynamic_comment_like_thumb_width);
                        fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.dynamic_comment_like_thumb_height);
                        fileItem.isAvatar = false;
                        fileItem.index = 0;
                    }
                    BTImageLoader.loadImage(DynamicNotificationBaseActivity.this, fileItem, commentLikeItemView.getThumb());
                } else {
                    BTImageLoader.loadImage(DynamicNotificationBaseActivity.this, (FileItem) null, commentLikeItemView.getThumb());
                    commentLikeItemView.hideThumb();
                }
            } else {
                // Baby-side rows (comment or quick-like, new activity, relative) share avatar
                // sizing before each kind binds its own view.
                if (item.itemType == TYPE_COMMENT_QUICKLIKE || item.itemType == TYPE_NEW_ACTIVITY || item.itemType == TYPE_RELATIVE) {
                    BabyDynamicListBaseItem dynamicItem = (BabyDynamicListBaseItem) item;
                    if (item.avatarItem != null) {
                        item.avatarItem.displayWidth = mHeadWidth;
                        item.avatarItem.displayHeight = mHeadHeight;
                        item.avatarItem.isAvatar = true;
                    }
                    if (item.itemType == TYPE_RELATIVE) {
                        final BabyDynamicRelativeItemView relativeItemView = (BabyDynamicRelativeItemView) view;
                        relativeItemView.setAvatar(null, false);
                        relativeItemView.setInfo((BabyDynamicRelativeItem) item);
                        relativeItemView.setAvatarFileItem(item);
                        setAvatarClickListener(relativeItemView);
                        BTImageLoader.loadImage(DynamicNotificationBaseActivity.this, item.avatarItem, relativeItemView.getAvatar(false));
                    } else if (item.itemType == TYPE_COMMENT_QUICKLIKE ) {
                        BabyDynamicCommentLikeItem dynamicItem2 = (BabyDynamicCommentLikeItem) item;
                        DynamicCommentLikeItemView commentLikeItemView = (DynamicCommentLikeItemView) view;
                        commentLikeItemView.setAvatar(null, false);
                        commentLikeItemView.setInfo((BabyDynamicCommentLikeItem) item);
                        commentLikeItemView.setAvatarFileItem(item);
                        setAvatarClickListener(commentLikeItemView);
                        BTImageLoader.loadImage(DynamicNotificationBaseActivity.this, item.avatarItem, commentLikeItemView.getAvatar(false));

                        FileItem fileItem = null;
                        if (dynamicItem2.fileItemList != null && !dynamicItem2.fileItemList.isEmpty()) {
                            fileItem = dynamicItem2.fileItemList.get(0);
                            if (fileItem != null) {
                                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.dynamic_comment_like_thumb_width);
                                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.dynamic_comment_like_thumb_height);
                                fileItem.isAvatar = false;
                                fileItem.index = 0;
                            }
                        }
                        // actType 2 gets the bg_dynamic_audio_default drawable as its thumbnail,
                        // and other types are reset to null so a recycled view does not show the
                        // previous row's image. The file image then loads over it, or a null file
                        // is passed on.
                        if (dynamicItem2.actType == 2) {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_dynamic_audio_default);
                            commentLikeItemView.setThumb(bitmap);
                        }else {
                            commentLikeItemView.setThumb(null);
                        }
                        BTImageLoader.loadImage(DynamicNotificationBaseActivity.this, fileItem, commentLikeItemView.getThumb());
                    } else {
                        BabyDynamicNewActivityItemView newActivityItemView = (BabyDynamicNewActivityItemView) view;
                        // The row index is given to the view, which keeps track of which row its
                        // callbacks refer to.
                        newActivityItemView.setIndex(position);
                        newActivityItemView.setAvatar(null, false);
                        newActivityItemView.setAvatarFileItem(item);
                        BTImageLoader.loadImage(DynamicNotificationBaseActivity.this, item.avatarItem, newActivityItemView.getAvatar(false));
                        setAvatarClickListener(newActivityItemView);
                        boolean showAudio = dynamicItem.actType == 1;
                        newActivityItemView.setOnCommentClickListener(DynamicNotificationBaseActivity.this);
                        newActivityItemView.setOnOperListener(DynamicNotificationBaseActivity.this);
                        newActivityItemView.setInfo(dynamicItem, mScreenWidth, mActiLeftMargin, mActiRightMargin, mActiPhotoSpace);
                        if (dynamicItem.fileItemList != null && !dynamicItem.fileItemList.isEmpty()) {
                            // Up to 9 images are shown, and only 1 when the activity is audio
                            // (actType 1). For example, 12 files give 9. Each shown slot is
                            // cleared before the batch load so recycled views do not flash old
                            // photos.
                            int count = Math.min(dynamicItem.fileItemList.size(), 9);
                            if (showAudio) {
                                count = 1;
                            }
                            for (int i = 0; i < count; i++) {
                                FileItem fileItem = dynamicItem.fileItemList.get(i);
                                if (fileItem != null) {
                                    fileItem.isAvatar = false;
                                    fileItem.index = i;
                                }
                                newActivityItemView.setImage(null, i);
                            }
                            BTImageLoader.loadImages(DynamicNotificationBaseActivity.this, dynamicItem.fileItemList.subList(0, count), newActivityItemView);
                        }
                        // Restores playback state when the player's holder has this row's activity
                        // id. Only the id is compared here, while the class branches below also
                        // require the index to match the position. Any other row is reset to state
                        // 0.
                        DynamicAudioHolder holder = (DynamicAudioHolder)mAudioPlayer.getTag();
                        ActivityAudioZone audioZone = newActivityItemView.getAudioZone();
                        if (holder != null && holder.actId == dynamicItem.actId) {
                            audioZone.stateChanged(mAudioPlayer.getPlayState());
                            // In play state 2 the saved holder position is also pushed to the
                            // audio zone so its progress matches.
                            if (mAudioPlayer.getPlayState() == 2) {
                                audioZone.setPosition(holder.position);
                            }
                        } else {
                            audioZone.stateChanged(0);
                        }
                    }
                } else {
                    // Class-side rows share the same avatar sizing before each type binds its own
                    // view.
                    if (item.avatarItem != null) {
                        item.avatarItem.displayWidth = mHeadWidth;
                        item.avatarItem.displayHeight = mHeadHeight;
                        item.avatarItem.isAvatar = true;
                    }
                    if (item.itemType == TYPE_TEACHER) {
                        ClassDynamicInviteItemView inviteItemView = (ClassDynamicInviteItemView) view;
                        inviteItemView.setAvatar(null, false);
                        inviteItemView.setInfo((ClassDynamicTeacherItem) item);
                        inviteItemView.setAvatarFileItem(item);
                        setAvatarClickListener(inviteItemView);
                        BTImageLoader.loadImage(DynamicNotificationBaseActivity.this, item.avatarItem, inviteItemView.getAvatar(false));
                    } else if (item.itemType == TYPE_PARENT) {
                        ClassDynamicInviteItemView inviteItemView = (ClassDynamicInviteItemView) view;
                        inviteItemView.setAvatar(null, false);
                        inviteItemView.setInfo((ClassDynamicParentItem) item);
                        inviteItemView.setAvatarFileItem(item);
                        setAvatarClickListener(inviteItemView);
                        BTImageLoader.loadImage(DynamicNotificationBaseActivity.this, item.avatarItem, inviteItemView.getAvatar(false));
                    } else if (item.itemType == TYPE_COMMENT_QUICKLIKE_LITCLASS) {
                        ClassDynamicCommentLikeItem dynamicItem1 = (ClassDynamicCommentLikeItem) item;
                        DynamicCommentLikeItemView commentLikeItemView = (DynamicCommentLikeItemView) view;
                        commentLikeItemView.setAvatar(null, false);
                        commentLikeItemView.setInfo((ClassDynamicCommentLikeItem) item);
                        commentLikeItemView.setAvatarFileItem(item);
                        setAvatarClickListener(commentLikeItemView);
                        BTImageLoader.loadImage(DynamicNotificationBaseActivity.this, item.avatarItem, commentLikeItemView.getAvatar(false));
                        FileItem fileItem = null;
                        if (dynamicItem1.fileItemList != null && !dynamicItem1.fileItemList.isEmpty()) {
                            fileItem = dynamicItem1.fileItemList.get(0);
                            if (fileItem != null) {
                                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.dynamic_comment_like_thumb_width);
                                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.dynamic_comment_like_thumb_height);
                                fileItem.isAvatar = false;
                                fileItem.index = 0;
                            }
                        }
                        if (dynamicItem1.actType == 2) {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_dynamic_audio_default);
                            commentLikeItemView.setThumb(bitmap);
                        }else {
                            commentLikeItemView.setThumb(null);
                        }
                        BTImageLoader.loadImage(DynamicNotificationBaseActivity.this, fileItem, commentLikeItemView.getThumb());
                    } else if (item.itemType == TYPE_NEW_ACTIVITY_LITCLASS) {
                        ClassDynamicNewActivityItemView newActivityItemView = (ClassDynamicNewActivityItemView) view;
                        newActivityItemView.setIndex(position);
                        newActivityItemView.setAvatar(null, false);
                        newActivityItemView.setAvatarFileItem(item);
                        setAvatarClickListener(newActivityItemView);
                        ClassDynamicListBaseItem dynamicItem1 = (ClassDynamicListBaseItem) item;
                        BTImageLoader.loadImage(DynamicNotificationBaseActivity.this, item.avatarItem, newActivityItemView.getAvatar(false));
                        boolean hasAudio = false;
                        // actType 3 or 7 counts as audio only when the activity's item list has an
                        // entry found by getLitActiItem with 1. actType 1 always counts. The flag
                        // limits the images shown to one, as on the baby side.
                        if (dynamicItem1.actType == 3 || dynamicItem1.actType == 7) {
                            if (dynamicItem1.activity != null && dynamicItem1.activity.getItemList() != null) {
                                if (Utils.getLitActiItem(dynamicItem1.activity.getItemList(), 1) != null) {
                                    hasAudio = true;
                                }
                            }
                        } else if (dynamicItem1.actType == 1) {
                            hasAudio = true;
                        }
                        newActivityItemView.setOnCommentClickListener(DynamicNotificationBaseActivity.this);
                        newActivityItemView.setOnOperListener(DynamicNotificationBaseActivity.this);
                        newActivityItemView.setInfo(dynamicItem1, mScreenWidth, mActiLeftMargin, mActiRightMargin, mActiPhotoSpace);
                        // Activities of a type LitActivityItem does not know get no images or
                        // audio state, leaving those parts as setInfo left them.
                        if (!LitActivityItem.isUnKnowLitAct(dynamicItem1.actType)) {
                            if (dynamicItem1.fileItemList != null && !dynamicItem1.fileItemList.isEmpty()) {
                                int count = Math.min(dynamicItem1.fileItemList.size(), 9);
                                if (hasAudio) {
                                    count = 1;
                                }
                                for (int i = 0; i < count; i++) {
                                    FileItem fileItem = dynamicItem1.fileItemList.get(i);
                                    if (fileItem != null) {
                                        fileItem.isAvatar = false;
                                        fileItem.index = i;
                                    }
                                    newActivityItemView.setImage(null, i);
                                }
                                BTImageLoader.loadImages(DynamicNotificationBaseActivity.this, dynamicItem1.fileItemList.subList(0, count), newActivityItemView);
                            }
                            DynamicAudioHolder holder = (DynamicAudioHolder)mAudioPlayer.getTag();
                            ActivityAudioZone audioZone = newActivityItemView.getAudioZone();
                            // The audio zone shows the player's state only when both the activity
                            // id and the row index match the playing holder.
                            if (holder != null && holder.actId == dynamicItem1.actId && holder.index == position) {
                                audioZone.stateChanged(mAudioPlayer.getPlayState());
                                if (mAudioPlayer.getPlayState() == 2) {
                                    audioZone.setPosition(holder.position);
                                }
                            } else {
                                audioZone.stateChanged(0);
                            }
                        }
                    } else if (item.itemType == TYPE_NOTICE_RECEIVE_LITCLASS) {
                        ClassDynamicNoticeReceiveItem dynamicItem1 = (ClassDynamicNoticeReceiveItem) item;
                        ClassDynamicNoticeReceivedItemView noticeReceivedItemView = (ClassDynamicNoticeReceivedItemView) view;
                        noticeReceivedItemView.setAvatar(null, false);
                        noticeReceivedItemView.setInfo((ClassDynamicNoticeReceiveItem) item);
                        noticeReceivedItemView.setAvatarFileItem(item);
                        setAvatarClickListener(noticeReceivedItemView);
                        BTImageLoader.loadImage(DynamicNotificationBaseActivity.this, item.avatarItem, noticeReceivedItemView.getAvatar(false));
                        FileItem fileItem = null;
                        if (dynamicItem1.fileItemList != null && !dynamicItem1.fileItemList.isEmpty()) {
                            fileItem = dynamicItem1.fileItemList.get(0);
                            if (fileItem != null) {
                                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.dynamic_comment_like_thumb_width);
                                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.dynamic_comment_like_thumb_height);
                                fileItem.isAvatar = false;
                                fileItem.index = 0;
                            }
                        }
                        // The thumbnail is cleared before loading the first file, or null when
                        // there are no files, so a recycled view shows no stale image.
                        noticeReceivedItemView.setThumb(null);
                        BTImageLoader.loadImage(DynamicNotificationBaseActivity.this, fileItem, noticeReceivedItemView.getThumb());
                    } else if (item.itemType == TYPE_PRAISE_RECEIVE_LITCLASS) {
                        ClassDynamicNewActivityItemView newActivityItemView = (ClassDynamicNewActivityItemView) view;
                        newActivityItemView.setIndex(position);
                        newActivityItemView.setAvatar(null, false);
                        newActivityItemView.setAvatarFileItem(item);
                        setAvatarClickListener(newActivityItemView);
                        BTImageLoader.loadImage(DynamicNotificationBaseActivity.this, item.avatarItem, newActivityItemView.getAvatar(false));
                        ClassDynamicPraiseReceiveItem dynamicItem1 = (ClassDynamicPraiseReceiveItem) item;
                        boolean hasAudio = false;
                        // For praise rows, audio is detected only from the activity's item list,
                        // with no check on actType.
                        if (dynamicItem1.activity != null && dynamicItem1.activity.getItemList() != null) {
                            if (Utils.getLitActiItem(dynamicItem1.activity.getItemList(), 1) != null) {
                                hasAudio = true;
                            }
                        }
                        newActivityItemView.setOnCommentClickListener(DynamicNotificationBaseActivity.this);
                        newActivityItemView.setOnOperListener(DynamicNotificationBaseActivity.this);
                        newActivityItemView.setInfo(dynamicItem1, mScreenWidth, mActiLeftMargin, mActiRightMargin, mActiPhotoSpace);
                        if (dynamicItem1.fileItemList != null && !dynamicItem1.fileItemList.isEmpty()) {
                            int count = Math.min(dynamicItem1.fileItemList.size(), 9);
                            if (hasAudio) {
                                count = 1;
                            }
                            for (int i = 0; i < count; i++) {
                                FileItem fileItem = dynamicItem1.fileItemList.get(i);
                                if (fileItem != null) {
                                    fileItem.isAvatar = false;
                                    fileItem.index = i;
                                }
                                newActivityItemView.setImage(null, i);
                            }
                            BTImageLoader.loadImages(DynamicNotificationBaseActivity.this, dynamicItem1.fileItemList.subList(0, count), newActivityItemView);
                        }
                        DynamicAudioHolder holder = (DynamicAudioHolder)mAudioPlayer.getTag();
                        ActivityAudioZone audioZone = newActivityItemView.getAudioZone();
                        if (holder != null && holder.actId == dynamicItem1.actId && holder.index == position) {
                            audioZone.stateChanged(mAudioPlayer.getPlayState());
                            if (mAudioPlayer.getPlayState() == 2) {
                                audioZone.setPosition(holder.position);
                            }
                        } else {
                            audioZone.stateChanged(0);
                        }
                    } else if (item.itemType == TYPE_HOMEWORK_SUBMIT || item.itemType == TYPE_HOMEWORK_REMARK) {
                        ClassDynamicHomeworkSubmitItem dynamicItem2 = (ClassDynamicHomeworkSubmitItem) item;
                        ClassDynamicCommitRemarkItemView commentLikeItemView = (ClassDynamicCommitRemarkItemView) view;
                        commentLikeItemView.setAvatar(null, false);
                        commentLikeItemView.setAvatarFileItem(item);
                        // The second argument is true only for remark rows, so one view class
                        // serves both submit and remark rows.
                        commentLikeItemView.setInfo(dynamicItem2, item.itemType == TYPE_HOMEWORK_REMARK);
                        setAvatarClickListener(commentLikeItemView);
                        BTImageLoader.loadImage(DynamicNotificationBaseActivity.this, item.avatarItem, commentLikeItemView.getAvatar(false));
                        FileItem fileItem = null;
                        if (dynamicItem2.fileItemList != null && !dynamicItem2.fileItemList.isEmpty()) {
                            fileItem = dynamicItem2.fileItemList.get(0);
                            if (fileItem != null) {
                                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.dynamic_comment_like_thumb_width);
                                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.dynamic_comment_like_thumb_height);
                                fileItem.isAvatar = false;
                                fileItem.index = 0;
                            }
                        }
                        // homeworkType 2 gets the same default audio drawable as a thumbnail, and
                        // other types are reset to null before the first file loads.
                        if (dynamicItem2.homeworkType == 2) {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_dynamic_audio_default);
                            commentLikeItemView.setThumb(bitmap);
                        }else {
                            commentLikeItemView.setThumb(null);
                        }
                        BTImageLoader.loadImage(DynamicNotificationBaseActivity.this, fileItem, commentLikeItemView.getThumb());
                    } else if (item.itemType == TYPE_LIT_EXCHANGE) {
                        // Exchange rows use the second avatar variant (true) and do not register
                        // an avatar click listener.
                        ClassDynamicInviteItemView inviteItemView = (ClassDynamicInviteItemView) view;
                        inviteItemView.setAvatar(null, true);
                        inviteItemView.setInfo((ClassDynamicExchangeItem) item);
                        inviteItemView.setAvatarFileItem(item);
                        BTImageLoader.loadImage(DynamicNotificationBaseActivity.this, item.avatarItem, inviteItemView.getAvatar(true));
                    }
                }
            }
            return view;
        }
    }

    /**
     * Routes avatar taps from every bound row view to onAvatarClick, which is empty unless
     * overridden.
     */
    private void setAvatarClickListener(DynamicListBaseItemView view) {
        if (view != null) {
            view.setOnAvatarClickListener(this);
        }
    }

    @Override
    public void onSoftKeyInputShow(int keyboardHeight) {
        if (mAddCommentHelper == null) return;

        // The row being replied to is taken from the comment helper, which showCommentBar sets
        // before opening the keyboard.
        long actId = mAddCommentHelper.getReplyActId();
        int offset = 0;
        View targetView = getDynamicView(actId);
        if (targetView != null) {
            int[] location = new int[2];
            targetView.getLocationOnScreen(location);
            // Distance from the row's bottom to the keyboard's top, measured from below the status
            // bar. For example, top 1200, height 300, status bar 60 and keyboard 800 give 640.
            // Adding a comment bar height of 120 scrolls the list 760 pixels.
            int bottom = location[1] + targetView.getMeasuredHeight() - ScreenUtils.getStatusBarHeight(this) - keyboardHeight;
            offset = mAddCommentHelper.getCommentBarHeight() + bottom;
        }
        // The scroll happens even with offset 0, which is what results when getDynamicView returns
        // null, as it does unless overridden.
        mAddCommentHelper.setEditCursorVisible(true);
        mAddCommentHelper.setCommentBarVisible(true);
        smoothScrollList(0, offset);
    }

    @Override
    public void onSoftKeyInputHide() {
        if (mAddCommentHelper == null) return;
        // Lets the comment helper react to the keyboard closing.
        mAddCommentHelper.onKeyboardHidden();
    }

    protected View getDynamicView(long actId){
        return null;
    }


    protected boolean removeDynamicItemByActId(long actId) {
        return false;
    }

    protected void updateList(boolean clean) {
    }

    protected void checkBottomDiv(List<BaseItem> list) {

    }

    protected void onMoreMsg(List<UserMsg> listMsg, boolean hasMore) {

    }

    @Override
    public int getBTItemMoreType() {
        // Returns 0, the same value as TYPE_MORE.
        return 0;
    }

    private void showLitCheckImages(final long nid) {
        ArrayList<String> filenameList = null;
        List<CardSignDataItem> signDataItems = null;
        // Uses the first check item whose nid equals the id passed from the thumbnail tap. Its
        // file names are collected in order, with "" for a file that is null or has no cached
        // path, so positions stay aligned with its file list.
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem == null) continue;
                if (baseItem.itemType == TYPE_LIT_CHECK) {
                    LitCheckItem checkItem = (LitCheckItem) baseItem;
                    if (checkItem.nid == nid){
                        signDataItems = checkItem.cardSignDataItemList;
                        if (checkItem.fileItemList != null) {
                            for (int j = 0; j < checkItem.fileItemList.size(); j++) {
                                FileItem fileItem = checkItem.fileItemList.get(j);
                                String filename = "";
                                if (fileItem != null) {
                                    if (!TextUtils.isEmpty(fileItem.cachedFile)) {
                                        filename = fileItem.cachedFile;
                                    }
                                }
                                if (filenameList == null) {
                                   filenameList = new ArrayList<>();
                                }
                                filenameList.add(filename);
                            }
                        }
                        break;
                    }
                }
            }
        }

        ArrayList<String> picList = new ArrayList<>();
        // Image sources come from the item's sign data after Utils.filterSignDataItem, using each
        // remaining card's getData. With no matching item this list is simply empty.
        List<CardSignDataItem> cardSignDataItemList = Utils.filterSignDataItem(signDataItems);
        if (cardSignDataItemList != null && !cardSignDataItemList.isEmpty()) {
            for (int i = 0; i < cardSignDataItemList.size(); i++) {
                CardSignDataItem card = cardSignDataItemList.get(i);
                if (card != null) {
                    picList.add(card.getData());
                }
            }
        }

        // The image viewer always opens at position 0. The filename extra is null when no item
        // matched or the item had no file list.
        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        intent.putExtra("can_save", true);
        intent.putStringArrayListExtra("gson_list", picList);
        intent.putExtra("position", 0);
        intent.putStringArrayListExtra("filename", filenameList);
        startActivity(intent);
    }

    protected void resetHistoryId() {

    }

    protected void resetNewHistoryId() {

    }

    protected boolean isLitClass() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. The comment helper sees them first, before the
        // share handling below.
        if (resultCode != RESULT_OK) return;
        if (mAddCommentHelper != null)
            mAddCommentHelper.onActivityResult(requestCode, resultCode, data);
        // Request 186 opens the share recorder for the activity being replied to, taking the bid
        // from the result (0 if no data). The activity is looked up through the class or baby hook
        // according to isLitClass, and the recorder is started for result 187.
        if (requestCode == 186) {
            long bid = 0;
            if (data != null) {
                bid = data.getLongExtra("bid", 0);
            }
            Intent intent = new Intent(this, AddShareRecorder.class);
            intent.putExtra("from_activity_share", true);
            intent.putExtra("bid", bid);
            intent.putExtra("from_lit_class", isLitClass());
            intent.putExtra("timeline_share_type", 0);
            long actId = mAddCommentHelper != null ? mAddCommentHelper.getReplyActId() : 0;
            if (isLitClass()){
                com.bravero.webser.litclass.api.Activity activity = getLitClassDynamicActivity(actId);
                if (activity != null){
                   intent.putExtra("activity_content", activity);
                }
            }else {
                com.dw.btime.dto.activity.Activity activity = getBabyDynamicActivity(actId);
                if (activity != null){
                   intent.putExtra("activity_content", activity);
                }
            }
            startActivityForResult(intent, 187);
        }
    }

    protected com.dw.btime.dto.activity.Activity getBabyDynamicActivity(long actId) {
        return null;
    }

    protected com.bravero.webser.litclass.api.Activity getLitClassDynamicActivity(long actId){
        return null;
    }

    protected HashMap<String, String> makeExtInfo(long actId) {
        // Builds an extra map holding the activity id as text. For example, 42 gives
        // {"ActivityId": "42"}.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ActivityId", String.valueOf(actId));
        return hashMap;
    }

    protected void addLogQuickLike(int type) {
        HashMap<String, String> hashMap = new HashMap<>();
        // The quick-like type code is turned into its analytics string by MsgUtils and logged as a
        // Click event with no track info.
        String type_str = MsgUtils.getIAliAnalyticStrByType(type);
        hashMap.put("Type", type_str);
        AliAnalytics.logUserMsgV3(getPageName(), "Click", null, hashMap);
    }

    private void logQuickLikeTypes() {
        // A new map is built for each event, so every logged View call gets its own map holding
        // one quick-like option name.
        HashMap<String, String> extMap = new HashMap<>();
        extMap.put("Type", "QuickLike_Embarrass");
        addLog("View", null, extMap);

        extMap = new HashMap<>();
        extMap.put("Type", "QuickLike_Risus");
        addLog("View", null, extMap);

        extMap = new HashMap<>();
        extMap.put("Type", "QuickLike_Cute");
        addLog("View", null, extMap);

        extMap = new HashMap<>();
        extMap.put("Type", "QuickLike_Love");
        addLog("View", null, extMap);
    }

}
