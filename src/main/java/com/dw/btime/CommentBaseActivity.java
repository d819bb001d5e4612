/*
 * Shows one activity entry and its comments in a ListView, and lets the user reply, react, play
 * audio and open media from the same screen. onCreate reads the ids and reply options from the
 * launching intent, then wires the input helper, keyboard listener, title bar and list footers.
 * CommentAdapter turns each BaseItem in the inherited mItems into a row view chosen by its
 * itemType; the row views read the shared mActiItem or mLitActItem, picked by mFromLitClass. One
 * AudioPlayer serves the activity's audio row and every audio comment, and an AudioHolder stored
 * as the player's tag records which one is playing. back() reports change flags to the caller, and
 * the protected hooks with empty bodies let subclasses supply data, scrolling and actions.
 */
package com.dw.btime;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.bpgnt.PgntWeightRecordActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.ClipboardUtils;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.growth.GrowthData;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.GrowthMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.fragment.container.ToolsContainerActivity;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.litclass.view.LitCommentPraiseItemView;
import com.dw.btime.litclass.view.QuickLikeItem;
import com.dw.btime.media.AudioPlayer;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTLocationUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.NetWorkUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.SoftKeyInputHelper;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.ActiListItem.ActCommentItem;
import com.dw.btime.view.ActiListItemView;
import com.dw.btime.view.AudioPlayerView;
import com.dw.btime.view.BTVideoItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.TextViewEx;
import com.dw.btime.view.activity.ActivityAudioZone;
import com.dw.btime.view.activity.ActivityCommentItemView;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The activity itself is the listener for several sources: secret-tip icons (onClick), the comment
 * field and guide overlay (onTouch), the comment helper, the audio player's errors and state
 * changes, and keyboard show and hide events. Row views reach the activity's fields directly
 * because they are inner classes, so they must only be created while the activity is alive.
 */
public class CommentBaseActivity extends BTListBaseActivity implements View.OnClickListener,
        View.OnTouchListener, AddCommentHelperListener, AudioPlayer.OnErrorListener,
        AudioPlayer.OnStateChangedListener, SoftKeyInputHelper.SoftKeyInputListener {
    /**
     * Row type constants stored in BaseItem.itemType. getViewTypeCount returns 9, so every
     * itemType placed in mItems must stay within 0..8; adding a type means raising that count too.
     * Any type without its own branch in getView, including TYPE_COMMENT_TEXT, gets a
     * CommentTextView.
     */
    protected static final int TYPE_MORE = 0;
    protected static final int TYPE_COMMENT_TEXT= 1;
    protected static final int TYPE_PHOTO = 2;
    protected static final int TYPE_INFO = 3;
    protected static final int TYPE_COMMENT_AUDIO = 4;
    protected static final int TYPE_VIDEO = 5;
    protected static final int TYPE_ACTI_AUDIO = 6;
    protected static final int TYPE_QUICK_LIKE = 7;
    protected static final int TYPE_PRAISE = 8;

    public TitleBar mTitleBar;
    /**
     * Cleared and set to null in onDestroy; the adapter itself reads rows from the inherited
     * mItems list, not from this one.
     */
    public List<BaseItem> mCommentItems;
    /**
     * Owns the comment input bar, the reply target (activity id, comment id, reply-to user), draft
     * saving and the operation menus shown for a comment or the praise button.
     */
    public AddCommentHelper mAddCommentHelper;
    protected int mScreenWidth, mScreenHeight;
    private TextView mViewAllView;
    protected CommentAdapter mAdapter;
    /**
     * Both come from the intent extras "dynamic_need_reply" and "dynamic_reply_to". When a reply
     * is requested, onCreate switches the window to a resizing, keyboard-visible input mode, and
     * checkFromDynamicNeedReply later points the input bar at the selected comment.
     */
    private boolean mNeedReply;
    private long mReplyTo;

    /**
     * soft key input helper used to handle comment activity's soft key input
     * action
     */
    private SoftKeyInputHelper mSoftKeyHelper;

    /**
     * One player for all audio on the screen. Its tag is an AudioHolder naming the source being
     * played, and toggleAudio, onStateChanged and onPosition all read that tag to find the
     * matching row.
     */
    protected AudioPlayer mAudioPlayer;

    /**
     * The "load more" row. hasMore reports true only when this type of item is the last entry of a
     * list, and getView binds its progress bar from the inherited mIsGetMore flag.
     */
    protected BaseItem mMoreItem = new BaseItem(TYPE_MORE);

    /**
     * Reflection handles filled only on API 14 and 15 by initRecyclerListener; on other versions,
     * or if any lookup fails, the ones still null make releaseDisplayList return at once.
     */
    private Field mDisplayListField;
    private Field mBitmapsField;
    private Method mInvalidateMethod;
    private Method mClearMethod;

    protected String mSecret;

    /**
     * Together with mIsModuleSkip and mSkipRight these decide the praise button: it is hidden when
     * mIsModuleSkip is true and either mSkipRight is 0 or mSkipVisible is false. For example,
     * mIsModuleSkip true, mSkipRight 1 and mSkipVisible true leaves the button visible.
     */
    protected boolean mSkipVisible = false;

    /**
     * True between onPause and onResume.
     */
    public boolean mPause = false;

    /**
     * The two data models this screen can show. mFromLitClass decides which one the share intent,
     * the comment helper updates and the row views use.
     */
    public Activity mLitActivity = null;
    protected com.dw.btime.dto.activity.Activity mActivity = null;
    /**
     * Ids taken from the extras "lit_class_id", "bid" and "actId", each defaulting to 0. mActId
     * also keys the draft comment, the audio seek cache and the result returned by back().
     */
    protected long mCid = 0;
    protected long mBid = 0;
    public long mActId = 0;

    public int mRequestId = 0;

    /**
     * Set by onKeyDown for BACK, so that onKeyUp only acts on a back release whose press this
     * activity also received.
     */
    private boolean mBackKeyPressed = false;

    /**
     * Mode switch read throughout: true selects the CommentItem and LitActivityItem classes and
     * mCid, false selects ActCommentItem and ActiListItem and mBid. Casts in getView and
     * toggleAudio depend on the items in mItems matching this mode.
     */
    protected boolean mFromLitClass;
    /**
     * Returned to the caller as "praise_count" when back() reports mDataChanged.
     */
    public int mCommentNum = 0;
    /**
     * Read by InfoView when it is constructed and by every row binding, so it must be set before
     * the adapter creates rows for that mode.
     */
    protected ActiListItem mActiItem = null;
    public LitActivityItem mLitActItem = null;

    /**
     * Launch flags from the extras "frommsg" and "from_album". mFromMsg makes back() return a
     * result even without changes; mFromAlbum makes the height-weight panel ignore taps.
     */
    protected boolean mFromMsg = false;
    protected boolean mFromAlbum = false;
    /**
     * Comment id from the "commentId" extra, handed to the helper as the reply comment when a
     * reply is requested.
     */
    protected long mSelectedCid;

    /**
     * Result flags checked by back() in this order: data change, growth change, pregnancy-weight
     * change. Only the first one that is true decides the result extras.
     */
    public boolean mDataChanged = false;
    protected boolean mGrowthChanged = false;
    protected boolean mPgntWeightChanged = false;
    protected boolean mNeedScrollToBottom = false;

    /**
     * While it holds its initial value -1000, every secret tip icon stays hidden; onClick passes
     * the current value on as "range_id".
     */
    protected long mRangeId = -1000;

    public boolean isDelete = false;
    /**
     * When true, InfoView hides its own secret tip, since the first media row (photo, video or
     * audio) can show it instead.
     */
    protected boolean mHasMedia = false;

    protected boolean mIsModuleSkip = false;

    /**
     * Read from the extras "year" and "month", each defaulting to 0.
     */
    public int mYear,mMonth;
    public String mLogTrackInfo;
    public int mSkipRight;
    /**
     * The order matters: the soft key helper and comment helper are set up before the list, and
     * the draft saved for this activity id is restored into the input bar before the saved copy is
     * reset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen width feeds loadFileData, which sizes every photo and video row from it.
        mScreenWidth = ScreenUtils.getScreenWidth(this);
        mScreenHeight = ScreenUtils.getScreenHeight(this);
        
        Intent intent = getIntent();
        mSelectedCid = intent.getLongExtra("commentId", 0);
        mNeedReply = intent.getBooleanExtra("dynamic_need_reply", false);
        mReplyTo = intent.getLongExtra("dynamic_reply_to", 0);
        String replyName = intent.getStringExtra("dynamic_reply_name");

        mCid = intent.getLongExtra("lit_class_id", 0);
        mBid = intent.getLongExtra("bid", 0);
        mActId = intent.getLongExtra("actId", 0);
        mSecret = intent.getStringExtra("secret");
        mIsModuleSkip = intent.getBooleanExtra("is_module_skip", false);
        mFromMsg = intent.getBooleanExtra("frommsg", false);
        mFromAlbum = intent.getBooleanExtra("from_album",false);
        mNeedScrollToBottom = intent.getBooleanExtra("need_scroll_to_bottom",false);
        mYear = intent.getIntExtra("year",0);
        mMonth = intent.getIntExtra("month",0);

        // The layout must be set before any findViewById call, and the root view is what the
        // comment helper attaches its input bar to.
        setContentView(R.layout.comment);
        View root = findViewById(R.id.root);
        mSoftKeyHelper = new SoftKeyInputHelper(this);
        mSoftKeyHelper.attach(false, this);

        // Only a reply request changes the input mode, so the keyboard opens immediately and the
        // window resizes above it.
        if (mNeedReply) {
            setAdjustResizeInput();
        }

        /** helper used to handle operations to add comment */
        mAddCommentHelper = new AddCommentHelper(this, false);
        mAddCommentHelper.setAddCommentHelperListener(this);
        mAddCommentHelper.setUpParent(root);
        mAddCommentHelper.setReplyTo(mReplyTo);
        mAddCommentHelper.setReplyName(replyName);
        mAddCommentHelper.setModuleSkip(mIsModuleSkip);

        // mEmpty and mProgress are inherited views that the base list activity toggles while
        // loading.
        mEmpty = findViewById(R.id.empty);

        // Both listeners are this activity, so errors reach onError and state changes reach
        // onStateChanged.
        mAudioPlayer = new AudioPlayer();
        mAudioPlayer.setOnErrorListener(this);
        mAudioPlayer.setOnStateChangedListener(this);

        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        // set title bar's back item to default type
        mTitleBar.setLeftTool(1);
        // add back button click listener
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View backView) {
                back();
            }
        });
        // A double tap on the title jumps the list back to its first row.
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        // The draft stored under mActId is put back into the input bar, then the stored copy is
        // cleared; back() saves a new one if text is left unsent.
        mAddCommentHelper.restoreComment(mActId);
        mAddCommentHelper.resetSavedComment();

        mProgress = findViewById(R.id.progress);
        mListView = (ListView) findViewById(R.id.comment_list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        // Footers are added in order: first an empty spacer, then the shared timeline footer,
        // added as non-selectable so tapping it does nothing.
        addFooterSpace();
        
        View footerView = LayoutInflater.from(this).inflate(R.layout.timeline_footer, null);
        mListView.addFooterView(footerView, null, false);

        // The recycler listener must be installed after mListView is found, since it is set on the
        // list directly.
        initViewAll();
        initRecyclerListener();
    }

    /**
     * Runs only when the screen was opened to reply. The subclass hook scrolls to the target
     * comment first, and the rest is posted so it runs after the list has laid out its rows.
     */
    protected void checkFromDynamicNeedReply()
    {
        if(mNeedReply)
        {
            scrollToSelectComment();
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    if (mAddCommentHelper == null)
                        return;
                    String replyName = mAddCommentHelper.getReplyName();
                    EditText et = mAddCommentHelper.getCommentEt();
                    if (et == null)
                        return;
                    String hint = "";
                    if(!TextUtils.isEmpty(replyName)) {
                        // The hint is the submit label followed by the reply name and a colon;
                        // with no reply name the field keeps its default hint.
                        hint = getResources().getString(R.string.str_comment_submit) + replyName + ":";
                        et.setHint(hint);
                    }
                    // The reply target is set again here so the helper sends the reply to this
                    // activity, the selected comment and the intended user.
                    mAddCommentHelper.setReplyActId(mActId);
                    mAddCommentHelper.setReplyCid(mSelectedCid);
                    mAddCommentHelper.setReplyTo(mReplyTo);
                    // Reuses the last keyboard height so onSoftKeyInputShow can scroll the comment
                    // above the keyboard before a new keyboard event arrives.
                    applyKeyboardHeight();
                    View view = getCommentView();
                    // When the subclass cannot supply the comment's row view, the list jumps to
                    // its last adapter position as a fallback; any exception from that is caught
                    // and printed.
                    if (view == null) {
                        try {
                            mListView.setSelection(mAdapter.getCount() - 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Passes the stored keyboard height to onSoftKeyInputShow, which ignores the call when the
     * height is 0 or less.
     */
    private void applyKeyboardHeight() {
        if (mSoftKeyHelper == null)
            return;
        int softHeight = mSoftKeyHelper.getLastHeightForComment();
        onSoftKeyInputShow(softHeight);
    }

    /**
     * Combines a visible-keyboard start state with resize mode; any failure is caught and printed,
     * leaving the window's previous mode.
     */
    private void setAdjustResizeInput() {
        try {
            Window window = getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Hook returning the row view of a comment id; returning null, as here, makes
     * onSoftKeyInputShow skip its scroll adjustment.
     */
    protected View getCommentView(long cid) {
        return null;
    }

    /**
     * Hook for subclasses to scroll to mSelectedCid; it does nothing here.
     */
    protected void scrollToSelectComment() {
    }

    /**
     * Hook used by checkFromDynamicNeedReply; null means the selected comment has no visible row,
     * so the list jumps to its end.
     */
    protected View getCommentView() {
        return null;
    }

    /**
     * Works only while the info row is on screen; when it is scrolled out, findPraiseView returns
     * null and nothing changes.
     */
    protected void setPraiseVisible(boolean isVisible) {
        View praiseView = findPraiseView();
        if (praiseView != null) {
            praiseView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Finds the first TYPE_INFO item and maps its adapter index to a child of the list: child =
     * index - first visible position + header count. For example, an info item at index 3 with the
     * first visible position 2 and one header is child 2. A recycled or off-screen row gives null
     * or a view of another class, both of which return null.
     */
    private ImageView findPraiseView() {
        if (mListView == null)
            return null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null)
                    continue;
                if (item.itemType == TYPE_INFO) {
                    int headerViewsCount = mListView.getHeaderViewsCount();
                    int first = mListView.getFirstVisiblePosition();
                    View childView = mListView.getChildAt(i - first + headerViewsCount);
                    if (childView != null) {
                        if (childView instanceof InfoView) {
                            return ((InfoView)childView).getPraise();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * A transparent image row whose height is the comment_foot_view_height dimension, added as an
     * ordinary footer below the last item.
     */
    private void addFooterSpace() {
        ImageView footeremptyview = new ImageView(this);
        Drawable shadow = new ColorDrawable(0);
        footeremptyview.setImageDrawable(shadow);
        footeremptyview.setScaleType(ImageView.ScaleType.FIT_XY);
        footeremptyview.setBackgroundColor(0);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.comment_foot_view_height));
        footeremptyview.setLayoutParams(lp);
        mListView.addFooterView(footeremptyview);
    }

    /**
     * Hides the operation bar, then passes the reply activity id and reply-to id back through
     * their setters with their current values.
     */
    @Override
    public void onCommentActivityCommentEtTouch() {
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setOperBarVisible(false, false);
            mAddCommentHelper.setReplyActId(mAddCommentHelper.getReplyActId());
            mAddCommentHelper.setReplyTo(mAddCommentHelper.getReplyTo());
        }
    }

    /**
     * The overlay consumes every touch (returns true), so taps on it never reach the list below,
     * and a press hides it.
     */
    private void initViewAll() {
        mViewAllView = (TextView) findViewById(R.id.view_all);
        if (mViewAllView != null) {
            mViewAllView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        setViewAllVisible(false, null);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Acts only on a real change of state: showing fades it in and sets the name text only when it
     * was hidden; hiding fades it out only when it was visible.
     */
    private void setViewAllVisible(boolean isVisible, String name) {
        if (mViewAllView != null) {
            if (isVisible) {
                if (mViewAllView.getVisibility() == View.INVISIBLE ||
                        mViewAllView.getVisibility() == View.GONE) {
                    mViewAllView.setText(name);
                    mViewAllView.startAnimation(AnimationUtils
                            .loadAnimation(this, android.R.anim.fade_in));
                    mViewAllView.setVisibility(View.VISIBLE);
                }
            } else {
                if (mViewAllView.getVisibility() == View.VISIBLE) {
                    mViewAllView.startAnimation(AnimationUtils
                            .loadAnimation(this, android.R.anim.fade_out));
                    mViewAllView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Adjusts the music stream by one step, with the system volume UI and a feedback sound.
     * onKeyUp calls it for the volume keys but still returns false.
     */
    public void updateVolume(boolean isVolumeUp) {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (isVolumeUp) {
            mAudioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE,
                          AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        } else {
            mAudioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER,
                          AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * Audio stops without notifying the row views; onStateChanged only redraws rows for changes
     * flagged as user changes.
     */
    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
        stopAudio(false);
    }

    /**
     * File loading restarts only when the list is not being scrolled (inherited mIsScroll);
     * otherwise it is left to the scroll handling.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAddCommentHelper != null)
            mAddCommentHelper.onResume();
        mPause = false;

        if (!mIsScroll) {
            startFileLoad();
        }

        // Paired with releaseWbShareHandler in onDestroy so the share handler is set up each time
        // the screen returns to the front.
        BTEngine.singleton().getAgencySNS().initWbShareHandler(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Both overrides forward the helper's wait-dialog requests to the base activity's dialog,
     * shown with the boolean true.
     */
    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(true);
    }

    /**
     * Posts the scroll so it runs after pending layout. The second argument is the distance passed
     * to smoothScrollBy with a duration of 0; the first argument is not used.
     */
    private void smoothScrollByX(final int x, final int y) {
        if (mListView != null) {
            mListView.post(new Runnable() {
                public void run() {
                    if (mListView != null)
                        mListView.smoothScrollBy(y, 0);
                }
            });
        }
    }

    /**
     * called when the config of the screen has changed
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Empty hooks for subclasses: video playback from the video row, loading more rows, and the
     * delete and re-upload buttons of the info row.
     */
    protected void playVideo() {

    }

    protected void onMore() {

    }

    protected void onActivityDelete() {

    }

    protected void onActivityReUpload() {

    }

    /**
     * Results other than RESULT_OK are dropped before the comment helper sees them, so the helper
     * only handles successful results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK)
            return;
        if (mAddCommentHelper != null)
            mAddCommentHelper.onActivityResult(requestCode, resultCode, data);
        // Request 40 closes this screen when the result says the activity was deleted.
        if (requestCode == 40) {
            if (data != null) {
                if (data.getBooleanExtra("act_delete", false)) {
                    finish();
                }
            }
        } else if (requestCode == 186) {
            // Request 186 starts the share screen for the bid returned in the result (0 if none),
            // attaching the lit-class or baby activity depending on mFromLitClass, and waits for
            // it under request 187.
            long shareBid = 0;
            if(data != null) {
                shareBid = data.getLongExtra("bid", 0);
            }
            Intent shareintent = new Intent(this, AddShareRecorder.class);
            shareintent.putExtra("from_activity_share", true);
            shareintent.putExtra("bid", shareBid);
            shareintent.putExtra("from_lit_class", mFromLitClass);
            shareintent.putExtra("timeline_share_type",0);
            if (mFromLitClass) {
                if (mLitActivity != null) {
                    shareintent.putExtra("activity_content", mLitActivity);
                }
            } else if (mActivity != null) {
                shareintent.putExtra("activity_content", mActivity);
            }
            startActivityForResult(shareintent, 187);
        }
    }

    /**
     * Helper callbacks with no action here; subclasses can override them.
     */
    @Override
    public void editActivity(long actId) {

    }

    @Override
    public void addComment(long actId, long cid, String des) {

    }

    @Override
    public void addQuickLike(int likeType) {

    }

    /**
     * Only one result is set, chosen in this order: data changed (id, comment count, delete flag),
     * growth changed, pregnancy weight changed, opened from a message. With none of these the
     * caller gets no result.
     */
    public void back() {
        if(mDataChanged){
            Intent intent = new Intent();
            intent.putExtra("actId", mActId);
            intent.putExtra("praise_count", mCommentNum);
            intent.putExtra("activity_remove", isDelete);
            setResult(RESULT_OK, intent);
        }else if(mGrowthChanged){
            Intent intent = new Intent();
            intent.putExtra("actId", mActId);
            intent.putExtra("update_growth", true);
            setResult(RESULT_OK, intent);
        }else if(mPgntWeightChanged){
            Intent intent = new Intent();
            intent.putExtra("actId", mActId);
            intent.putExtra("pgnt_weight_data_changed", true);
            setResult(RESULT_OK, intent);
        }else if(mFromMsg){
            Intent intent = new Intent();
            intent.putExtra("actId", mActId);
            intent.putExtra("activity_remove", isDelete);
            setResult(RESULT_OK, intent);
        }
        // Unsent text is saved under mActId before finishing, so onCreate can restore it the next
        // time this activity is opened; empty text is not saved.
        if (mAddCommentHelper != null) {
            EditText et = mAddCommentHelper.getCommentEt();
            if (et != null) {
                String comment = et.getText().toString();
                if (!TextUtils.isEmpty(comment)) {
                    mAddCommentHelper.saveComment(mActId, comment);
                }
            }
        }
        finish();
    }

    /**
     * The player is not stopped here because onPause, which always runs before onDestroy, has
     * already stopped it; the fields are only set to null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopFileLoad();
        if (mSoftKeyHelper != null) {
            mSoftKeyHelper.detach();
            mSoftKeyHelper = null;
        }
        if (mAddCommentHelper != null) {
            mAddCommentHelper.onDestroy();
        }
        if (mAdapter != null) {
            mAdapter = null;
        }
        if (mCommentItems != null) {
            mCommentItems.clear();
            mCommentItems = null;
        }
        if (mAudioPlayer != null) {
            mAudioPlayer = null;
        }
        BTEngine.singleton().getAgencySNS().releaseWbShareHandler(this);
    }

    /**
     * Depth-first walk: each child's display list is released and then, if the child is itself a
     * group, its own children are released.
     */
    private void releaseDisplayLists(ViewGroup group) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = group.getChildAt(i);
            if (childAt != null) {
                releaseDisplayList(childAt);
                if (childAt instanceof ViewGroup)
                    releaseDisplayLists((ViewGroup) childAt);
            }
        }
    }

    /**
     * Invalidates the view's display list through reflection and clears the
     * bitmaps it holds.
     */
    private void releaseDisplayList(View view) {
        // Both handles are needed to reach and invalidate the display list, so the method does
        // nothing when initRecyclerListener did not set them.
        if (mDisplayListField == null || mInvalidateMethod == null) {
            return;
        }

        Object displayList = null;

        try {
            displayList = mDisplayListField.get(view);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (displayList == null)
            return;

        try {
            mInvalidateMethod.invoke(displayList);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The bitmap list is cleared only when its field and the clear method were found; an
        // invalidated list without those handles is left as it is.
        if (mBitmapsField == null || mClearMethod == null) {
            return;
        }

        Object bitmapsList = null;
        try {
            bitmapsList = mBitmapsField.get(displayList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bitmapsList == null)
            return;

        try {
            mClearMethod.invoke(bitmapsList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrapped photo rows get their image replaced by the placeholder fill and their drawing cache
     * destroyed, so recycled rows do not keep the old bitmap.
     */
    @SuppressWarnings("unchecked")
    private void initRecyclerListener() {
        // Only API 14 and 15 take this reflection path; any missing class or member is caught and
        // printed, leaving the later handles null.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            try {
                mDisplayListField = View.class
                        .getDeclaredField("mDisplayList");
                Class clazz = Class
                        .forName("android.view.GLES20DisplayList");
                mInvalidateMethod = clazz
                        .getDeclaredMethod("invalidate");
                mBitmapsField = clazz.getDeclaredField("mBitmaps");
                // List.clear is public, so it needs no setAccessible call, unlike the three
                // private members above.
                mClearMethod = List.class.getDeclaredMethod("clear");
                mDisplayListField.setAccessible(true);
                mInvalidateMethod.setAccessible(true);
                mBitmapsField.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only CommentPhotoView rows are handled; other row types go to the scrap heap unchanged.
        mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view instanceof CommentPhotoView) {
                    ((CommentPhotoView) view).showBitmap(null);
                    view.destroyDrawingCache();
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        releaseDisplayList(view);
                        ViewGroup group = (ViewGroup) view;
                        releaseDisplayLists(group);
                    }
                }
            }
        });
    }

    /**
     * Linear search of the activity's comment list by comment id; returns null when the list or
     * the activity item is missing or no comment matches.
     */
    protected ActCommentItem getActCommentItem(long bid, long id) {
        if (mActiItem == null || mActiItem.commentList == null) {
            return null;
        }
        for (int i = 0; i < mActiItem.commentList.size(); i++) {
            ActCommentItem item = mActiItem.commentList.get(i);
            if (item == null) {
                continue;
            }
            if (item.cid == id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void initShareUrl(long bid){

    }

    @Override
    public void setMainBottomBarVisible(boolean visible) {

    }

    /**
     * Row showing up to four reaction slots. The slot views keep names from the layout, but each
     * slot shows whichever reaction type is assigned to it in setInfo.
     */
    class QuickLikeView extends LinearLayout {
        private View contentView;
        private View cuteView, loveView, embView, risusView;
        private TextView cuteText, loveText, embText, risusText;
        private ImageView cuteIcon, loveIcon, embIcon, risusIcon;

        public QuickLikeView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.comment_quick_like, this, true);
            contentView = view.findViewById(R.id.content);

            cuteView = contentView.findViewById(R.id.view_cute);
            cuteText = (TextView) cuteView.findViewById(R.id.tv_cute);
            cuteIcon = (ImageView) cuteView.findViewById(R.id.iv_cute);

            loveView = contentView.findViewById(R.id.view_love);
            loveText = (TextView) loveView.findViewById(R.id.tv_love);
            loveIcon = (ImageView) loveView.findViewById(R.id.iv_love);

            embView = contentView.findViewById(R.id.view_emb);
            embText = (TextView) embView.findViewById(R.id.tv_emb);
            embIcon = (ImageView) embView.findViewById(R.id.iv_emb);

            risusView = contentView.findViewById(R.id.view_risus);
            risusText = (TextView) risusView.findViewById(R.id.tv_risus);
            risusIcon = (ImageView) risusView.findViewById(R.id.iv_risus);
        }

        /**
         * Fills the four slots in the order given by the reaction-type list; a slot beyond the
         * list's length gets type 0. For example, a list of two types fills the first two slots
         * from it and passes type 0 with its matching like list to the last two. With no reactions
         * the whole content is hidden.
         */
        public void setInfo(ActiListItem item) {
           if (item != null) {
               if (ActiListItemView.hasQuickLike(item)) {
                   contentView.setVisibility(VISIBLE);
                   List<Integer> likeTypeList = ActiListItemView.getQuickLikeType(item.likeList);
                   // A null type list returns after the content was made visible, leaving the
                   // slots with whatever they showed before.
                   if (likeTypeList == null) {
                       return;
                   }
                   int len = likeTypeList.size();
                   List<ActiListItem.QuickLikeItem> itemList;
                   int type;
                   if (0 < len) {
                       type = likeTypeList.get(0);
                   } else {
                       type = 0;
                   }
                   itemList = ActiListItemView.getQuickLikesByType(item.likeList, type);
                   ActiListItemView.setQuickLike1(getContext(), cuteView, cuteIcon, cuteText, type, itemList);
                   if (1 < len) {
                       type = likeTypeList.get(1);
                   } else {
                       type = 0;
                   }
                   itemList = ActiListItemView.getQuickLikesByType(item.likeList, type);
                   ActiListItemView.setQuickLike1(getContext(), loveView, loveIcon, loveText, type, itemList);

                   if (2 < len) {
                       type = likeTypeList.get(2);
                   } else {
                       type = 0;
                   }
                   itemList = ActiListItemView.getQuickLikesByType(item.likeList, type);
                   ActiListItemView.setQuickLike1(getContext(), embView, embIcon, embText, type, itemList);

                   if (3 < len) {
                       type = likeTypeList.get(3);
                   } else {
                       type = 0;
                   }
                   itemList = ActiListItemView.getQuickLikesByType(item.likeList, type);
                   ActiListItemView.setQuickLike1(getContext(), risusView, risusIcon, risusText, type, itemList);
               } else {
                   contentView.setVisibility(GONE);
               }
           }
        }

        /**
         * Same slot filling as the overload above, using the lit-class reaction helpers and item
         * classes.
         */
        public void setInfo(LitActivityItem item) {
            if (item != null) {
                if (ActiListItemView.hasQuickLike(item)) {
                    contentView.setVisibility(VISIBLE);
                    List<Integer> likeTypeList = ActiListItemView.getLitQuickLikeType(item.likeList);
                    if (likeTypeList == null) {
                        return;
                    }
                    int len = likeTypeList.size();
                    List<QuickLikeItem> itemList;
                    int type;
                    if (0 < len) {
                        type = likeTypeList.get(0);
                    } else {
                        type = 0;
                    }
                    itemList = ActiListItemView.getLitQuickLikesByType(item.likeList, type);
                    ActiListItemView.setLitQuickLike1(getContext(), cuteView, cuteIcon, cuteText, type, itemList);
                    if (1 < len) {
                        type = likeTypeList.get(1);
                    } else {
                        type = 0;
                    }
                    itemList = ActiListItemView.getLitQuickLikesByType(item.likeList, type);
                    ActiListItemView.setLitQuickLike1(getContext(), loveView, loveIcon, loveText, type, itemList);

                    if (2 < len) {
                        type = likeTypeList.get(2);
                    } else {
                        type = 0;
                    }
                    itemList = ActiListItemView.getLitQuickLikesByType(item.likeList, type);
                    ActiListItemView.setLitQuickLike1(getContext(), embView, embIcon, embText, type, itemList);

                    if (3 < len) {
                        type = likeTypeList.get(3);
                    } else {
                        type = 0;
                    }
                    itemList = ActiListItemView.getLitQuickLikesByType(item.likeList, type);
                    ActiListItemView.setLitQuickLike1(getContext(), risusView, risusIcon, risusText, type, itemList);
                } else {
                    contentView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Text comment row; it stores the bound item of either mode so the click listeners can pass it
     * to the comment helper.
     */
    class CommentTextView extends LinearLayout {
        private ImageView firstIcon;
        private TextView commentText;
        private ActCommentItem actCommentItem;
        private CommentItem commentItem;

        public CommentTextView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.comment_item, this, true);
            commentText = (TextView) view.findViewById(R.id.tv_comment);
            firstIcon = (ImageView) view.findViewById(R.id.iv_comment);
            // A tap opens the comment operations with the final flag true, a long press with
            // false. Both first give the helper the current activity of the active mode.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAddCommentHelper == null) {
                        return;
                    }
                    if (mFromLitClass) {
                        mAddCommentHelper.updateLitActivity(mLitActivity);
                        mAddCommentHelper.showLitCommentOper(commentItem, mActId, mCid, true);
                    } else {
                        mAddCommentHelper.updateBabyActivity(mActivity);
                        mAddCommentHelper.showCommentOper(actCommentItem, mActId, mBid, true);
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mAddCommentHelper == null) {
                        return false;
                    }
                    if (mFromLitClass) {
                        mAddCommentHelper.updateLitActivity(mLitActivity);
                        mAddCommentHelper.showLitCommentOper(commentItem, mActId, mCid, false);
                    } else {
                        mAddCommentHelper.updateBabyActivity(mActivity);
                        mAddCommentHelper.showCommentOper(actCommentItem, mActId, mBid, false);
                    }
                    return true;
                }
            });
        }

        /**
         * Only commentType 0 is formatted with owner, reply-to name and text; other types show the
         * unsupported-comment string. An Exception or StackOverflowError from formatting is
         * swallowed, leaving the text unchanged.
         */
        public void setInfo(ActCommentItem item) {
            actCommentItem = item;
            if (item != null) {
                if (item.commentType == 0) {
                    try {
                        commentText.setText(ActivityCommentItemView.getCommentText(getContext(),
                                item.ownerName, item.replytoName, item.text));
                    } catch (Exception e) {
                    } catch (StackOverflowError e) {
                    }
                } else {
                    commentText.setText(R.string.unsupport_comment);
                }
                // INVISIBLE rather than GONE keeps the icon's space, so text lines up whether or
                // not the marker shows.
                if (item.first) {
                    firstIcon.setVisibility(View.VISIBLE);
                } else {
                    firstIcon.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Same binding for lit-class comments, formatting with the activity as context.
         */
        public void setInfo(CommentItem item) {
            this.commentItem = item;
            if (item != null) {
                if (item.commentType == 0) {
                    try {
                        commentText.setText(ActivityCommentItemView.getCommentText(CommentBaseActivity.this,
                                item.ownerName, item.replytoName, item.text));
                    } catch (Exception e) {
                    } catch (StackOverflowError e) {
                    }
                } else {
                    commentText.setText(R.string.unsupport_comment);
                }
                if (item.first) {
                    firstIcon.setVisibility(View.VISIBLE);
                } else {
                    firstIcon.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Adapter over the inherited mItems list. Rows are created by type only when no recycled view
     * is given, then every row is bound again on each getView call, which is why each view's
     * setInfo or update method resets all of its fields.
     */
    public class CommentAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        
        public CommentAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * A null list counts as empty; getItem also returns null for a null list or an index
         * outside 0..size-1.
         */
        @Override
        public int getCount() {
            if (mItems == null)
                return 0;
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size())
                return null;
            return mItems.get(position);
        }

        /**
         * Ids are positions, so they are not stable across list changes.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Must be at least the number of distinct itemType values (TYPE_MORE through TYPE_PRAISE),
         * because ListView keeps one recycle pool per type.
         */
        @Override
        public int getViewTypeCount() {
            return 9;
        }

        /**
         * Returns itemType directly as the view type; a null item at this position would throw, so
         * mItems must not hold nulls at positions the list asks about.
         */
        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        /**
         * A null item returns no view. Binding after creation checks the view class with
         * instanceof before casting, so a recycled view of another class is left unbound rather
         * than failing.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            View view = convertView;
            // The ListView only hands back recycled views of the same view type, so each creation
            // branch matches the binding branch of the same type below.
            if (view == null) {
                if (item.itemType == TYPE_ACTI_AUDIO) {
                    view = new ActiAudioView(context);
                } else if (item.itemType == TYPE_COMMENT_AUDIO) {
                    view = new AudioCommentView(context);
                } else if (item.itemType == TYPE_INFO) {
                    view = new InfoView(context);
                } else if (item.itemType == TYPE_PHOTO) {
                    view = new CommentPhotoView(context);
                } else if (item.itemType == TYPE_VIDEO) {
                    view = new CommentVideoView(context);
                } else if (item.itemType == TYPE_QUICK_LIKE) {
                    view = new QuickLikeView(context);
                } else if (item.itemType == TYPE_PRAISE) {
                    // The praise row is inflated from a layout and is bound only if that layout's
                    // root is a LitCommentPraiseItemView.
                    view = LayoutInflater.from(CommentBaseActivity.this)
                            .inflate(R.layout.comment_praise_view, parent, false);
                } else if (item.itemType == TYPE_MORE) {
                    // The "more" row keeps its progress bar in a holder tag so binding does not
                    // look it up again, and tapping it calls onBTMore, which goes to the onMore
                    // hook.
                    view = inflater.inflate(R.layout.list_more, parent, false);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBTMore();
                        }
                    });
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(holder);
                } else {
                    view = new CommentTextView(context);
                }
            }
            // The item's class is chosen by mFromLitClass, so audio comments in mItems must be
            // CommentItem in lit-class mode and ActCommentItem otherwise.
            if (item.itemType == TYPE_COMMENT_AUDIO) {
                if (mFromLitClass) {
                    CommentItem audioItem = (CommentItem) item;
                    if (view instanceof AudioCommentView)
                        ((AudioCommentView) view).setInfo(audioItem);
                } else {
                    ActCommentItem audioItem = (ActCommentItem) item;
                    if (view instanceof AudioCommentView)
                        ((AudioCommentView) view).setInfo(audioItem);
                }
            } else if (item.itemType == TYPE_INFO) {
                // Delete and re-upload listeners are set again on every bind; they call the
                // subclass hooks onActivityDelete and onActivityReUpload.
                if (view instanceof InfoView) {
                    if (mFromLitClass) {
                        ((InfoView) view).updateLitInfo(position);
                    } else {
                        ((InfoView) view).updateInfo(position);
                    }
                    ((InfoView)view).setOnDeleteClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onActivityDelete();
                        }
                    });
                    ((InfoView)view).setOnReUploadClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onActivityReUpload();
                        }
                    });
                }
            } else if (item.itemType == TYPE_PRAISE) {
                if (view instanceof LitCommentPraiseItemView) {
                    ((LitCommentPraiseItemView) view).setInfo(mLitActItem);
                }
            } else if (item.itemType == TYPE_ACTI_AUDIO) {
                // The audio zone reflects the player only when the player's tag names activity
                // audio. With no tag or a comment tag it shows state 0; otherwise it copies the
                // player's state, and in state 2 its position is reset to 0.
                ActiAudioItem audioItem = (ActiAudioItem) item;
                if (view instanceof ActiAudioView) {
                    ((ActiAudioView) view).setInfo(audioItem, position);
                    ActivityAudioZone audioPlayerView = ((ActiAudioView) view).getAudioPlayerView();
                    if (audioPlayerView != null) {
                        AudioHolder audioHolder = (AudioHolder) mAudioPlayer.getTag();
                        if (audioHolder == null || audioHolder.isComment) {
                            audioPlayerView.stateChanged(0);
                        } else {
                            audioPlayerView.stateChanged(mAudioPlayer.getPlayState());
                            if (mAudioPlayer.getPlayState() == 2) {
                                audioPlayerView.setPosition(0);
                            }
                        }
                    }
                }
            } else if (item.itemType == TYPE_PHOTO) {
                // The first file of the item is bound; its file data is parsed on first bind by
                // loadFileData, which also sets the display size the view uses.
                BTVideoItem photoItem = (BTVideoItem) item;
                if (view instanceof CommentPhotoView) {
                    FileItem file = null;
                    if (photoItem.fileItemList != null && !photoItem.fileItemList.isEmpty()) {
                        file = photoItem.fileItemList.get(0);
                    }
                    if (file != null && file.fileData == null) {
                        loadFileData(file, photoItem.first);
                    }

                    // The photo drops its top margin only when it is the activity's first file and
                    // the activity's item list holds an entry found by getActiItem or
                    // getLitActiItem with argument 2; with neither model set the flag stays false.
                    boolean isShowEveryDay = false;
                    if (mActivity != null) {
                        if (Utils.getActiItem(mActivity.getItemList(), 2) != null) {
                            isShowEveryDay = true;
                        } else {
                            isShowEveryDay = false;
                        }
                    } else if (mLitActivity != null) {
                        if (Utils.getLitActiItem(mLitActivity.getItemList(), 2) != null) {
                            isShowEveryDay = true;
                        } else {
                            isShowEveryDay = false;
                        }
                    } else {
                        isShowEveryDay = false;
                    }
                    ((CommentPhotoView) view).setInfo(file, position, photoItem.first && isShowEveryDay);
                    ((CommentPhotoView) view).showBitmap(null);
                    // The placeholder is shown first so a recycled row never shows another photo
                    // while this one loads; the loader then reports to the view through its
                    // ITarget methods.
                    BTImageLoader.loadImage(CommentBaseActivity.this, file,
                            (CommentPhotoView) view);
                }
            } else if (item.itemType == TYPE_VIDEO) {
                // Video rows always pass true to loadFileData, so their image path and URL are
                // also handed to the comment helper.
                BTVideoItem photoItem = (BTVideoItem) item;
                if (view instanceof CommentVideoView) {
                    FileItem file = null;
                    if (photoItem.fileItemList != null && !photoItem.fileItemList.isEmpty()) {
                        file = photoItem.fileItemList.get(0);
                    }
                    if (file != null && file.fileData == null) {
                        loadFileData(file, true);
                    }
                    ((CommentVideoView) view).setInfo(file, position);
                    ((CommentVideoView) view).showBitmap(null);
                    BTImageLoader.loadImage(CommentBaseActivity.this, file, ((CommentVideoView) view));
                }
            } else if (item.itemType == TYPE_MORE) {
                // The progress bar follows the inherited mIsGetMore flag each time the row is
                // bound.
                Common.MoreItemHolder holder = (Common.MoreItemHolder)view.getTag();
                if (mIsGetMore) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }
            } else if (item.itemType == TYPE_QUICK_LIKE) {
                // Any exception while filling the reaction slots is swallowed, leaving the row as
                // it was.
                if (view instanceof QuickLikeView) {
                    try {
                        if (mFromLitClass) {
                            ((QuickLikeView) view).setInfo(mLitActItem);
                        } else {
                            ((QuickLikeView) view).setInfo(mActiItem);
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                // Fallback branch for TYPE_COMMENT_TEXT and any other type; the cast follows
                // mFromLitClass.
                if (view instanceof CommentTextView) {
                    if (mFromLitClass) {
                        CommentItem info = (CommentItem) item;
                        ((CommentTextView) view).setInfo(info);
                    } else {
                        ActCommentItem info = (ActCommentItem) item;
                        ((CommentTextView) view).setInfo(info);
                    }
                }
            }
            return view;
        }
    }

    /**
     * Photo row. The view itself is the image-load target for the photo, while mImageTarget is a
     * separate target for the small first-time icon, so the two loads do not overwrite each other.
     */
    class CommentPhotoView extends LinearLayout implements ITarget {
        /**
         * Loads into the first-time icon only; an error restores the default icon, and a
         * placeholder changes nothing.
         */
        private ITarget<Bitmap> mImageTarget = new ITarget<Bitmap>() {
            public void loadResult(Bitmap data, int from) {
                showBitmap(data, from);
            }

            @Override
            public void loadError(Drawable errorDrawable, int from) {
                if (firstTimeIcon != null) {
                    firstTimeIcon.setImageResource(R.drawable.ic_ft_default);
                }
            }

            @Override
            public void loadPlaceholder(Drawable errorDrawable, int from) {

            }

            public void showBitmap(Bitmap bitmap, int from) {
                if (firstTimeIcon != null) {
                    firstTimeIcon.setImageBitmap(bitmap);
                }
            }
        };
        private ImageView photoView;
        private long photoId;
        private View contentView;
        private ImageView secretTipView;
        private View firstTimeZone;
        private TextView firstTimeDes;
        private ImageView  firstTimeIcon, firstTimeIconBg;

        public CommentPhotoView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.comment_photo, this, true);
            firstTimeZone = view.findViewById(R.id.first_time_zone);
            firstTimeDes = (TextView) view.findViewById(R.id.tv_first_time_des);
            firstTimeIcon = (ImageView) view.findViewById(R.id.ft_icon);
            firstTimeIconBg = (ImageView) view.findViewById(R.id.ft_icon_bg);
            
            contentView = view.findViewById(R.id.content);
            photoView = (ImageView) view.findViewById(R.id.act_photo);
            photoView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    toLargeView(photoId);
                }
            });
            secretTipView = (ImageView) view.findViewById(R.id.secret_tip);
            secretTipView.setOnClickListener(CommentBaseActivity.this);
        }
        /**
         * The loader's result is cast to Bitmap, so only bitmap loads may target this view.
         */
        @Override
        public void loadResult(Object data, int from) {
            showBitmap((Bitmap) data, from);
        }
        /**
         * Sizes the photo from the display size computed in loadFileData, picks the top margin,
         * and shows the first-time badge and secret tip for the first row only. Lit-class mode
         * never shows either.
         */
        public void setInfo(FileItem fileData, int index, boolean isShowEveryDay) {
            if (mFromLitClass) {
                secretTipView.setVisibility(View.GONE);
            } else {
                ActiListItem actItem = mActiItem;
                BabyData baby = BTEngine.singleton().getBabyMgr()
                        .getBaby(actItem.bid);
                int babyRight = Utils.getBabyRight(baby);
                // The secret tip needs all three: first row, baby right 1 or the current user
                // owning the activity, and mRangeId changed from -1000.
                if(index == 0 && (babyRight == 1 || actItem.ownerId == BTEngine.singleton()
                        .getUserMgr().getUID()) && mRangeId != -1000) {
                    secretTipView.setVisibility(View.VISIBLE);
                }else {
                    secretTipView.setVisibility(View.GONE);
                }
            }
            photoId = fileData.id;
            // Width and height come from the file item's display size, computed in loadFileData
            // from the screen width minus padding.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) photoView
                    .getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams
                        (fileData.displayWidth, fileData.displayHeight);
            } else {
                params.width = fileData.displayWidth;
                params.height = fileData.displayHeight;
            }
            photoView.setLayoutParams(params);

            // For the first-day case the content's top margin is forced to 0; setTopMargin would
            // otherwise apply its own margin rule.
            if(isShowEveryDay) {
                if(contentView != null) {
                    FrameLayout.LayoutParams contentParams =
                            (FrameLayout.LayoutParams)contentView.getLayoutParams();
                    if(contentParams == null)
                        contentParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                    contentParams.topMargin = 0;
                    contentView.setLayoutParams(contentParams);
                }
            } else {
                setTopMargin(contentView, index, TYPE_PHOTO);
            }
            photoView.setBackgroundResource(R.drawable.bg_loading_no_border);

            if (mFromLitClass) {
                firstTimeZone.setVisibility(View.GONE);
            } else {
                // The badge is only for the first photo and only when the activity has first-time
                // data; otherwise it is hidden, so recycled rows do not keep it.
                if (index == 0) {
                    ActiListItem actItem = mActiItem;
                    if (actItem.firstTimeData != null) {
                        loadFirstTimeIcon(actItem);
                        firstTimeZone.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(actItem.firstTimeData.getDes())) {
                            firstTimeDes.setText(actItem.firstTimeData.getDes());
                        } else {
                            firstTimeDes.setText("");
                        }

                        firstTimeIcon.setImageResource(R.drawable.ic_ft_default);
                        // A fixed default tint used when the data has no color or Color.parseColor
                        // rejects it; a rejected color is printed and the default is kept.
                        int filterColor = 0xFFA0AAC3;
                        if (!TextUtils.isEmpty(actItem.firstTimeData.getNormalColor())) {
                            try {
                                filterColor = Color.parseColor(actItem.firstTimeData.getNormalColor());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // PorterDuff SRC mode draws the tint in place of the background drawable's
                        // own colors.
                        Drawable drawable = getResources().getDrawable(R.drawable.ft_list_sub_item_bg);
                        drawable.setColorFilter(filterColor, PorterDuff.Mode.SRC);
                        firstTimeIconBg.setImageDrawable(drawable);

                        // The default icon set above shows until the avatar load reports through
                        // mImageTarget; loadFirstTimeIcon has just filled in the avatar item's
                        // source and size.
                        BTImageLoader.loadImage(CommentBaseActivity.this,
                                actItem.avatarItem,
                                mImageTarget);
                    } else {
                        firstTimeZone.setVisibility(View.GONE);
                    }
                } else {
                    firstTimeZone.setVisibility(View.GONE);
                }
            }

        }
        /**
         * CENTER_CROP fills the sized view. A null bitmap shows a flat light-grey fill, which is
         * also what placeholder and error callbacks show.
         */
        public void showBitmap(Bitmap bitmap) {
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (bitmap != null) {
                photoView.setImageBitmap(bitmap);
            } else {
                photoView.setImageDrawable(new ColorDrawable(0xFFF0F0F0));
            }
        }

        public void showBitmap(Bitmap bitmap, int from) {
            showBitmap(bitmap);
        }

        @Override
        public void loadPlaceholder(Drawable errorDrawable, int from) {
            showBitmap((Bitmap)null, from);
        }

        @Override
        public void loadError(Drawable errorDrawable, int from) {
            showBitmap((Bitmap)null, from);
        }
    }

    /**
     * Video row with the same first-time badge logic as photos, but the badge and secret tip are
     * not limited to the first row, and the badge also needs a first-time id. Tapping the preview
     * calls the playVideo hook.
     */
    class CommentVideoView extends LinearLayout implements ITarget {
        private ITarget<Bitmap> mImageTarget = new ITarget<Bitmap>() {
            public void loadResult(Bitmap data, int from) {
                showBitmap(data, from);
            }

            @Override
            public void loadError(Drawable errorDrawable, int from) {
                if (firstTimeIcon != null) {
                    firstTimeIcon.setImageResource(R.drawable.ic_ft_default);
                }
            }

            @Override
            public void loadPlaceholder(Drawable errorDrawable, int from) {

            }

            public void showBitmap(Bitmap bitmap, int from) {
                if (firstTimeIcon != null) {
                    firstTimeIcon.setImageBitmap(bitmap);
                }
            }

        };
        private ImageView videoView, secretTipView, firstTimeIcon, firstTimeIconBg;
        private View contentView, firstTimeZone;
        private TextView firstTimeDes;

        public CommentVideoView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.comment_video, this, true);
            contentView = view.findViewById(R.id.content);
            firstTimeZone = view.findViewById(R.id.first_time_zone);
            firstTimeDes = (TextView) view.findViewById(R.id.tv_first_time_des);
            firstTimeIcon = (ImageView) view.findViewById(R.id.ft_icon);
            firstTimeIconBg = (ImageView) view.findViewById(R.id.ft_icon_bg);
            secretTipView = (ImageView) view.findViewById(R.id.secret_tip);
            secretTipView.setOnClickListener(CommentBaseActivity.this);
            videoView = (ImageView) view.findViewById(R.id.act_video);
            videoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                     playVideo();
                }
            });
        }

        @Override
        public void loadResult(Object data, int from) {
            showBitmap((Bitmap) data, from);
        }

        /**
         * Unlike the photo row, the top margin always comes from setTopMargin for TYPE_VIDEO.
         */
        public void setInfo(FileItem fileData, int index) {
            if (mFromLitClass) {
                secretTipView.setVisibility(View.GONE);
            } else {
                ActiListItem actItem = mActiItem;
                BabyData baby = BTEngine.singleton().getBabyMgr()
                        .getBaby(actItem.bid);
                int babyRight = Utils.getBabyRight(baby);
                // No first-row check here: any video row passes the rights and range test on its
                // own.
                if((babyRight == 1 || actItem.ownerId == BTEngine.singleton()
                        .getUserMgr().getUID()) && mRangeId != -1000) {
                    secretTipView.setVisibility(View.VISIBLE);
                }else {
                    secretTipView.setVisibility(View.GONE);
                }
            }
            // The preview sits in a FrameLayout, so its parameters are cast to
            // FrameLayout.LayoutParams, unlike the photo's LinearLayout ones.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(fileData.displayWidth, fileData.displayHeight);
            } else {
                params.width = fileData.displayWidth;
                params.height = fileData.displayHeight;
            }
            videoView.setLayoutParams(params);

            setTopMargin(contentView, index, TYPE_VIDEO);
            videoView.setBackgroundResource(R.drawable.bg_loading_no_border);

            if (mFromLitClass) {
                firstTimeZone.setVisibility(View.GONE);
            } else {
                ActiListItem actItem = mActiItem;
                // The badge needs both first-time data and a non-null first-time id.
                if (actItem.firstTimeData != null && actItem.firstTimeData.getFTid() != null ) {
                    loadFirstTimeIcon(actItem);
                    firstTimeZone.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(actItem.firstTimeData.getDes())) {
                        firstTimeDes.setText(actItem.firstTimeData.getDes());
                    } else {
                        firstTimeDes.setText("");
                    }

                    firstTimeIcon.setImageResource(R.drawable.ic_ft_default);
                    int filterColor = 0xFFA0AAC3;
                    if (!TextUtils.isEmpty(actItem.firstTimeData.getNormalColor())) {
                        try {
                            filterColor = Color.parseColor(actItem.firstTimeData.getNormalColor());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Drawable drawable = getResources().getDrawable(R.drawable.ft_list_sub_item_bg);
                    drawable.setColorFilter(filterColor, PorterDuff.Mode.SRC);
                    firstTimeIconBg.setImageDrawable(drawable);

                    BTImageLoader.loadImage(CommentBaseActivity.this,
                            actItem.avatarItem,
                            mImageTarget);

                } else {
                    firstTimeZone.setVisibility(View.GONE);
                }
            }
        }
        public void showBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                videoView.setImageBitmap(bitmap);
            } else {
                videoView.setImageDrawable(new ColorDrawable(0xFFF0F0F0));
            }
        }

        public void showBitmap(Bitmap bitmap, int from) {
            showBitmap(bitmap);
        }

        @Override
        public void loadPlaceholder(Drawable errorDrawable, int from) {
            showBitmap((Bitmap)null, from);
        }

        @Override
        public void loadError(Drawable errorDrawable, int from) {
            showBitmap((Bitmap)null, from);
        }
    }

    /**
     * Row for the activity's own audio. Its audio zone's play button toggles the activity audio
     * (commentCid 0), and seeking moves the shared player.
     */
    public class ActiAudioView extends LinearLayout {
        private ActivityAudioZone audioZone;
        private View contentView;
        private ImageView secretTipView;
        private View firstTimeZone;
        private TextView firstTimeDes;
        private ImageView  firstTimeIcon, firstTimeIconBg;

        /**
         * Same first-time icon target as the other rows: the result sets the icon, an error
         * restores the default, a placeholder is ignored.
         */
        private ITarget<Bitmap> loadTarget = new ITarget<Bitmap>() {
            public void loadResult(Bitmap data, int from) {
                showBitmap(data, from);
            }

            @Override
            public void loadError(Drawable errorDrawable, int from) {
                if (firstTimeIcon != null) {
                    firstTimeIcon.setImageResource(R.drawable.ic_ft_default);
                }
            }

            @Override
            public void loadPlaceholder(Drawable errorDrawable, int from) {

            }
            public void showBitmap(Bitmap bitmap, int from) {
                if (firstTimeIcon != null) {
                    firstTimeIcon.setImageBitmap(bitmap);
                }
            }
        };

        public ActiAudioView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.comment_audio, this, true);
            audioZone = (ActivityAudioZone) view.findViewById(R.id.audio_zone);
            contentView = view.findViewById(R.id.content);
            secretTipView = (ImageView) view.findViewById(R.id.secret_tip);
            secretTipView.setOnClickListener(CommentBaseActivity.this);
            firstTimeZone = view.findViewById(R.id.first_time_zone);
            firstTimeDes = (TextView) view.findViewById(R.id.tv_first_time_des);
            firstTimeIcon = (ImageView) view.findViewById(R.id.ft_icon);
            firstTimeIconBg = (ImageView) view.findViewById(R.id.ft_icon_bg);

            audioZone.setOnPlayViewClickListener(new ActivityAudioZone.OnPlayViewClickListener() {
                @Override
                public void onClick() {
                    toggleAudio(false, 0);
                }

                // A seek is allowed when the audio's local file exists or a network connection is
                // available; otherwise the progress bar snaps back to 0. The seek cache is keyed
                // by mActId, and the stored progress is updated so a rebind shows the same place.
                @Override
                public void onSeekTo(int position) {
                    ActiAudioItem item = findAudioItem();
                    File f = null;
                    if (item != null && !TextUtils.isEmpty(item.filename)) {
                        f = new File(item.filename);
                    }
                    if ((f != null && f.exists())
                            || NetWorkUtils.networkIsAvailable(CommentBaseActivity.this)) {
                        if (mAudioPlayer != null) {
                            mAudioPlayer.updateSeekCache(
                                    position, mActId);
                            mAudioPlayer.seekTo(position);
                            updateAudioProgressFromZone(position);
                        }
                    } else {
                        audioZone.setProgressBar(0);
                    }
                }
            });
        }

        /**
         * Binding order: secret tip, top margin, stored progress and duration, then the first-time
         * badge; lit-class mode never shows the tip or badge.
         */
        public void setInfo(ActiAudioItem audioItem, int index) {
            if (mFromLitClass) {
                secretTipView.setVisibility(View.GONE);
            } else {
                ActiListItem actItem = mActiItem;
                BabyData baby = BTEngine.singleton().getBabyMgr()
                        .getBaby(actItem.bid);
                int babyRight = Utils.getBabyRight(baby);
                if(index == 0 && (babyRight == 1 || actItem.ownerId == BTEngine.singleton()
                        .getUserMgr().getUID()) && mRangeId != -1000) {
                    secretTipView.setVisibility(View.VISIBLE);
                }else {
                    secretTipView.setVisibility(View.GONE);
                }
            }
            // TYPE_ACTI_AUDIO rows after the first get a 17dp top margin instead of the padding
            // dimension.
            setTopMargin(contentView, index, TYPE_ACTI_AUDIO);
            bindProgress(audioItem);

            if (mFromLitClass) {
                firstTimeZone.setVisibility(View.GONE);
            } else {
                ActiListItem actItem = mActiItem;
                if (actItem.firstTimeData != null) {
                    loadFirstTimeIcon(actItem);
                    firstTimeZone.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(actItem.firstTimeData.getDes())) {
                        firstTimeDes.setText(actItem.firstTimeData.getDes());
                    } else {
                        firstTimeDes.setText("");
                    }

                    firstTimeIcon.setImageResource(R.drawable.ic_ft_default);
                    int filterColor = 0xFFA0AAC3;
                    if (!TextUtils.isEmpty(actItem.firstTimeData.getNormalColor())) {
                        try {
                            filterColor = Color.parseColor(actItem.firstTimeData.getNormalColor());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Drawable drawable = getResources().getDrawable(R.drawable.ft_list_sub_item_bg);
                    drawable.setColorFilter(filterColor, PorterDuff.Mode.SRC);
                    firstTimeIconBg.setImageDrawable(drawable);

                    BTImageLoader.loadImage(CommentBaseActivity.this,
                            actItem.avatarItem,
                            loadTarget);
                } else {
                    firstTimeZone.setVisibility(View.GONE);
                }
            }
        }

        public void setAudioProgress(int progress) {
            audioZone.setProgressBar(progress);
        }

        public ActivityAudioZone getAudioPlayerView() {
            return audioZone;
        }

        /**
         * The elapsed label is duration × progress / 100 in integer math; for example, a duration
         * of 80 at 25 percent shows 20. A null item leaves the zone as it was.
         */
        private void bindProgress(ActiAudioItem item){
            if(item != null){
                audioZone.setProgressBar(item.audioProgress);
                audioZone.setDuration(item.duration);
                audioZone.setDurationTv(item.duration
                        * item.audioProgress/100);
            }
        }


    }

    /**
     * Audio comment row. commentCid identifies it to toggleAudio, and the play view toggles that
     * comment's audio.
     */
    public class AudioCommentView extends LinearLayout {
        private ImageView firstIcon;
        private AudioPlayerView audioPlayerView;
        private ActCommentItem actCommentItem;
        private TextView ownerTv;
        private CommentItem litCommentItem;
        private long commentCid;

        public AudioCommentView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.comment_item_audio, this,
                    true);
            firstIcon = (ImageView) view.findViewById(R.id.iv_comment);
            // Tap and long press open the comment operations exactly as in CommentTextView, with
            // final flags true and false.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAddCommentHelper == null) {
                        return;
                    }
                    if (mFromLitClass) {
                        mAddCommentHelper.updateLitActivity(mLitActivity);
                        mAddCommentHelper.showLitCommentOper(litCommentItem,
                                mActId, mCid, true);
                    } else {
                        mAddCommentHelper.updateBabyActivity(mActivity);
                        mAddCommentHelper.showCommentOper(actCommentItem, mActId, mBid, true);
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mAddCommentHelper == null) {
                        return false;
                    }
                    if (mFromLitClass) {
                        mAddCommentHelper.updateLitActivity(mLitActivity);
                        mAddCommentHelper.showLitCommentOper(litCommentItem,
                                mActId, mCid, false);
                    } else {
                        mAddCommentHelper.updateBabyActivity(mActivity);
                        mAddCommentHelper.showCommentOper(actCommentItem, mActId, mBid, false);
                    }
                    return true;
                }
            });
            ownerTv = (TextView) view.findViewById(R.id.tv_owner);
            audioPlayerView = (AudioPlayerView) view
                    .findViewById(R.id.audio_comment_child);
            audioPlayerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleAudio(true, commentCid);
                }
            });
        }

        /**
         * The comment text holds serialized file data, so the duration is parsed out of it rather
         * than read from a field.
         */
        public void setInfo(ActCommentItem item) {
            actCommentItem = item;
            if (item != null) {
                commentCid = item.cid;
                String friendTitle = ActiListItem.getCommentOwner(getContext(),
                        item.ownerName, item.replytoName);
                ownerTv.setText(friendTitle);
                audioPlayerView.setDuration(parseDuration(item.text.toString()));
                if (item.first) {
                    firstIcon.setVisibility(View.VISIBLE);
                } else {
                    firstIcon.setVisibility(View.INVISIBLE);
                }
            }
        }
        
        /**
         * The lit-class overload sets the owner line and duration only; it does not change the
         * first-comment icon.
         */
        public void setInfo(CommentItem item) {
            litCommentItem = item;
            if (item != null) {
                commentCid = item.cid;
                String friendTitle = ActiListItem.getCommentOwner(getContext(),
                        item.ownerName, item.replytoName);
                ownerTv.setText(friendTitle);
                audioPlayerView.setDuration(parseDuration(item.text.toString()));
            }
        }

        public AudioPlayerView getAudioPlayerView() {
            return audioPlayerView;
        }

        /**
         * Parses the text as file data and returns its duration; empty text or any parse failure
         * gives 0.
         */
        private long parseDuration(String s) {
            long duration = 0;
            if (!TextUtils.isEmpty(s)) {
                try {
                    FileData fileData = FileDataUtils.createFileData(s);
                    if (fileData != null) {
                        duration = fileData.getDuration().intValue();
                    }
                } catch (Exception ex) {

                }
            }
            return duration;
        }
    }

    /**
     * Header row with the description, time, praise button, location, first-time badge, upload
     * status and growth panel. Text, location and the badge are set once in the constructor from
     * the current activity item; each getView then calls updateInfo or updateLitInfo to refresh
     * margins, tip, time, praise, growth and upload state.
     */
    public class InfoView extends LinearLayout {
        private ITarget<Bitmap> loadTarget = new ITarget<Bitmap>() {
            public void loadResult(Bitmap data, int from) {
                showBitmap(data, from);
            }

            @Override
            public void loadError(Drawable errorDrawable, int from) {
                if (firstTimeIcon != null) {
                    firstTimeIcon.setImageResource(R.drawable.ic_ft_default);
                }
            }

            @Override
            public void loadPlaceholder(Drawable errorDrawable, int from) {

            }

            public void showBitmap(Bitmap bitmap, int from) {
                if (firstTimeIcon != null) {
                    firstTimeIcon.setImageBitmap(bitmap);
                }
            }
        };
        private View contentView;
        private TextViewEx actDescriptionView;
        private TextView actTimeView;
        private ImageView praiseView;
        private ImageView secretTipView;
        private View firstTimeZone;
        private TextView firstTimeDes;
        private ImageView  firstTimeIcon, firstTimeIconBg;
        private View uploadZone;
        private TextView uploadStateTv;
        private View reuploadView;
        private View deleteView;
        // height weight info
        private View heightWeightView;

        /**
         * The constructor reads mLitActItem or mActiItem, chosen by mFromLitClass, so the matching
         * item must be set before the adapter first creates this row.
         */
        public InfoView(Context context) {
            super(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.comment_head,
                    this, true);
            contentView = view.findViewById(R.id.content);
            actDescriptionView = (TextViewEx) view.findViewById(R.id.act_description);
            actTimeView = (TextView) view.findViewById(R.id.act_time);
            praiseView = (ImageView) view.findViewById(R.id.act_praise);
            TextView locationView = (TextView) view.findViewById(R.id.act_location);
            secretTipView = (ImageView) view.findViewById(R.id.secret_tip);
            secretTipView.setOnClickListener(CommentBaseActivity.this);
            // A long press on the description offers to copy its text and consumes the event.
            actDescriptionView
                    .setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            String content = actDescriptionView.getText().toString();
                            showCopyDialog(content);
                            return true;
                        }
                    });

            // The operation bar is placed at the praise button's screen position, scoped by class
            // id or baby id, and the four reaction views are logged as shown.
            praiseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAddCommentHelper == null) {
                        return;
                    }
                    mAddCommentHelper.setReplyActId(mActId);
                    // getPraiseLocation always returns an array (zeros when the button is
                    // missing), so this null check never blocks the bar.
                    int location[] = getPraiseLocation();
                    if (location != null) {
                        if (mFromLitClass) {
                            mAddCommentHelper.updateLitActivity(mLitActivity);
                            mAddCommentHelper.showOperBar(mCid,
                                    mActId, location[0], location[1]);
                        } else {
                            mAddCommentHelper.updateBabyActivity(mActivity);
                            mAddCommentHelper.showOperBar(mBid,
                                    mActId, location[0], location[1]);
                        }
                        logQuickLikeViews();
                    }
                }
            });

            firstTimeZone = view.findViewById(R.id.first_time_zone);
            firstTimeDes = (TextView) view.findViewById(R.id.tv_first_time_des);
            firstTimeIcon = (ImageView) view.findViewById(R.id.ft_icon);
            firstTimeIconBg = (ImageView) view.findViewById(R.id.ft_icon_bg);

            uploadZone = view.findViewById(R.id.upload_zone);
            uploadStateTv = (TextView) view.findViewById(R.id.tv_upload_state);
            reuploadView = (View) view.findViewById(R.id.tv_reupload);
            deleteView = (View) view.findViewById(R.id.tv_delete);

            // Lit-class activities hide the description when it is empty; otherwise it gets smiley
            // spans, and any exception while adding them is swallowed.
            if (mFromLitClass) {
                if (TextUtils.isEmpty(mLitActItem.des)) {
                    actDescriptionView.setVisibility(View.GONE);
                } else {
                    // actType 5 draws a welcome image above the text, aligns it left with fixed
                    // padding and color, and hides praise.
                    if (mLitActItem.actType == 5) {
                        Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_lit_activity_welcome);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        }
                        actDescriptionView.setCompoundDrawables(null, drawable, null, null);
                        int height = getResources().getDimensionPixelSize(R.dimen.acti_content_bottom_padding);
                        actDescriptionView.setPadding(0, 0, 0, height);
                        actDescriptionView.setGravity(Gravity.LEFT);
                        actDescriptionView.setTextColor(0xFF323232);
                        actDescriptionView.setCompoundDrawablePadding(height);

                        praiseView.setVisibility(View.GONE);
                    } else {
                        praiseView.setVisibility(mIsModuleSkip &&
                                (mSkipRight == 0 ||
                                        !mSkipVisible) ? View.GONE : View.VISIBLE);
                    }
                    actDescriptionView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(mLitActItem.des)) {
                        try {
                            actDescriptionView.setText(SmileyParser.getInstance().addSmileySpans(
                                    CommentBaseActivity.this, mLitActItem.des, false));
                        } catch (Exception e) {
                        }
                    } else {
                        actDescriptionView.setText("");
                    }
                }

                firstTimeZone.setVisibility(View.GONE);

                if (mLitActItem.locationData != null &&
                        (!TextUtils.isEmpty(mLitActItem.locationData.getAddress()) ||
                                !TextUtils.isEmpty(mLitActItem.locationData.getName()))){
                    locationView.setVisibility(VISIBLE);
                    if (!TextUtils.isEmpty(mLitActItem.locationData.getName())) {
                        locationView.setText(mLitActItem.locationData.getName());
                    } else {
                        locationView.setText(BTLocationUtils.getLocation(CommentBaseActivity.this, mLitActItem.locationData.getAddress()));
                    }
                    locationView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_activity_location, 0, 0, 0);
                } else {
                    locationView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    locationView.setVisibility(GONE);
                }
            } else {
                // For baby activities, unsupported ones show a fixed tip, activities with text are
                // styled by actiType, and activities with no text hide the description.
                int landscapePadding = getResources().getDimensionPixelSize(R.dimen.acti_content_bottom_padding);
                if (mActiItem.isUnSupportActivity) {
                    actDescriptionView.setText(Common.getUnsupportTip(getContext()));
                    actDescriptionView.setVisibility(View.VISIBLE);
                    actDescriptionView.setCompoundDrawablePadding(0);
                    actDescriptionView.setPadding(0, 0, 0, 0);
                } else if (mActiItem.des != null && !mActiItem.des.equals("")) {
                    // actiType 4 picks a welcome image: the pregnancy image when
                    // Utils.isPregnancy(mBid) is true; otherwise, when the baby data exists, the
                    // first image for baby right 2, or an image chosen from the age interval.
                    // Praise is always hidden for this type.
                    if (mActiItem.actiType == 4) {
                        int padding = 0;
                        if (Utils.isPregnancy(mBid)) {
                            actDescriptionView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_activity_welcome_pgnt, 0, 0);
                            actDescriptionView.setCompoundDrawablePadding(landscapePadding);
                            actDescriptionView.setPadding(0, padding, 0, 0);
                        } else {
                            BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(mBid);
                            if (babyData != null) {
                                if (Utils.getBabyRight(babyData) == 2) {
                                    actDescriptionView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_activity_welcome_1, 0, 0);
                                    actDescriptionView.setCompoundDrawablePadding(landscapePadding);
                                    actDescriptionView.setPadding(0, padding, 0, 0);
                                } else {
                                    // calendarInterval between the activity time and the birthday
                                    // yields day, month and year values. Exactly whole months up
                                    // to 8 use the fourth image, day and month both 0 use the
                                    // third, and any extra days or more than 8 months use the
                                    // first. For example, day 0 and month 3 chooses the fourth
                                    // image.
                                    ArrayList<Integer> list = BTDateUtils.calendarInterval(mActiItem.time, babyData.getBirthday());
                                    boolean hasAdapter = false;
                                    if (list != null) {
                                        final int day = list.get(0);
                                        final int month = list.get(1);
                                        final int year = list.get(2);
                                        if (day == 0 && month == 0) {
                                            actDescriptionView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_activity_welcome_3, 0, 0);
                                            hasAdapter = true;
                                        } else if (day == 0 && month > 0 && month <= 8) {
                                            actDescriptionView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_activity_welcome_4, 0, 0);
                                            hasAdapter = true;
                                        } else if (day > 0 || month > 8) {//9个月以上显示欢迎
                                            actDescriptionView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_activity_welcome_1, 0, 0);
                                            hasAdapter = false;
                                        }
                                    }
                                    // The third and fourth images get twice the
                                    // text_photo_distance dimension between image and text and
                                    // that distance as top padding; the first image uses the
                                    // bottom-padding dimension for both.
                                    if (hasAdapter) {
                                        int distance = this.getResources().getDimensionPixelSize(R.dimen.text_photo_distance);
                                        actDescriptionView.setCompoundDrawablePadding(distance * 2);
                                        actDescriptionView.setPadding(0, distance, 0, landscapePadding);
                                    } else {
                                        actDescriptionView.setCompoundDrawablePadding(landscapePadding);
                                        actDescriptionView.setPadding(0, 0, 0, landscapePadding);
                                    }
                                }
                            }
                        }
                        praiseView.setVisibility(View.GONE);
                    } else if (mActiItem.actiType == 5) {
                        actDescriptionView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_activity_welcome_2, 0, 0);
                        praiseView.setVisibility(View.GONE);
                        actDescriptionView.setCompoundDrawablePadding(landscapePadding);
                        actDescriptionView.setPadding(0, 0, 0, 0);
                    } else {
                        // Ordinary activities follow the praise rule from mIsModuleSkip,
                        // mSkipRight and mSkipVisible and drop the welcome-image padding.
                        praiseView.setVisibility(mIsModuleSkip &&
                                (mSkipRight == 0 || !mSkipVisible)
                                ? View.GONE : View.VISIBLE);
                        actDescriptionView.setCompoundDrawablePadding(0);
                        actDescriptionView.setPadding(0, 0, 0, 0);
                    }
                    actDescriptionView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(mActiItem.des)) {
                        try {
                            actDescriptionView.setText(SmileyParser.getInstance().addSmileySpans(
                                    CommentBaseActivity.this, mActiItem.des, false));
                        } catch (Exception e) {
                        }
                    } else {
                        actDescriptionView.setText("");
                    }
                } else {
                    actDescriptionView.setVisibility(View.GONE);
                }

                // The header carries the first-time badge only when no media row exists to carry
                // it: there must be first-time data, no audio, no photo or video files, and an
                // actiType other than 1.
                if (mActiItem.firstTimeData != null && mActiItem.audioData == null
                        && mActiItem.actiType != 1
                        && (mActiItem.fileItemList == null || mActiItem.fileItemList.size() <= 0)) {
                    loadFirstTimeIcon(mActiItem);
                    firstTimeZone.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(mActiItem.firstTimeData.getDes())) {
                        firstTimeDes.setText(mActiItem.firstTimeData.getDes());
                    } else {
                        firstTimeDes.setText("");
                    }

                    firstTimeIcon.setImageResource(R.drawable.ic_ft_default);
                    int filterColor = 0xFFA0AAC3;
                    if (!TextUtils.isEmpty(mActiItem.firstTimeData.getNormalColor())) {
                        try {
                            filterColor = Color.parseColor(mActiItem.firstTimeData.getNormalColor());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Drawable drawable = getResources().getDrawable(R.drawable.ft_list_sub_item_bg);
                    drawable.setColorFilter(filterColor, PorterDuff.Mode.SRC);
                    firstTimeIconBg.setImageDrawable(drawable);

                    BTImageLoader.loadImage(CommentBaseActivity.this,
                            mActiItem.avatarItem,
                            loadTarget);

                } else {
                    firstTimeZone.setVisibility(View.GONE);
                }

                // The place name is preferred; only when it is empty is the address formatted with
                // BTLocationUtils. The pin icon is removed with the text so a hidden row leaves no
                // icon behind.
                if (mActiItem.locationData != null &&
                        (!TextUtils.isEmpty(mActiItem.locationData.getAddress()) ||
                                !TextUtils.isEmpty(mActiItem.locationData.getName()))){
                    locationView.setVisibility(VISIBLE);
                    if (!TextUtils.isEmpty(mActiItem.locationData.getName())) {
                        locationView.setText(mActiItem.locationData.getName());
                    } else {
                        locationView.setText(BTLocationUtils.getLocation(CommentBaseActivity.this, mActiItem.locationData.getAddress()));
                    }
                    locationView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_activity_location, 0, 0, 0);
                } else {
                    locationView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    locationView.setVisibility(GONE);
                }

                heightWeightView = view.findViewById(R.id.height_weight);
                // Ignored when opened from the album. actiType 3 opens the growth page (request
                // 30) and actiType 8 opens the pregnancy weight record screen (request 190), both
                // for mActivity's baby id.
                heightWeightView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mFromAlbum){
                            return;
                        }
                        if(mActiItem == null)
                            return;

                        if (mActiItem.actiType == 3) {
                            Intent intent = ToolsContainerActivity.buildIntentToGrowthPage(CommentBaseActivity.this,
                                    mActivity.getBID(), false);
                            startActivityForResult(intent, 30);
                        } else if (mActiItem.actiType == 8) {
                            Intent intent = new Intent(CommentBaseActivity.this, PgntWeightRecordActivity.class);
                            intent.putExtra("bid", mActivity.getBID());
                            startActivityForResult(intent, 190);
                        }
                    }
                });

                // Called again from updateInfo on every bind, so the growth panel follows changes
                // to mActiItem.
                updateGrowthInfo();
            }
        }

        /**
         * Four separate "View" events, one per reaction type, each with a fresh map so no earlier
         * value carries over.
         */
        private void logQuickLikeViews() {

            HashMap<String, String> trackers = new HashMap<String, String>();
            trackers.put("Type", "QuickLike_Embarrass");
            AliAnalytics.logActivityV3(getPageName(), "View", null, trackers);

            trackers = new HashMap<String, String>();
            trackers.put("Type", "QuickLike_Risus");
            AliAnalytics.logActivityV3(getPageName(), "View", null, trackers);

            trackers = new HashMap<String, String>();
            trackers.put("Type", "QuickLike_Cute");
            AliAnalytics.logActivityV3(getPageName(), "View", null, trackers);

            trackers = new HashMap<String, String>();
            trackers.put("Type", "QuickLike_Love");
            AliAnalytics.logActivityV3(getPageName(), "View", null, trackers);
        }

        /**
         * The copy entry is paired with type 12 and cancel with type 1; only type 12 acts.
         */
        private void showCopyDialog(final String content) {
            String[] values = new String[]{getString(R.string.str_community_copy), getString(R.string.str_community_cancel)};
            ListDialogConfig config = new ListDialogConfig.Builder()
                    .withCanCancel(true)
                    .withTitle(getString(R.string.str_prompt))
                    .withTypes(
                            12,
                            1
                    )
                    .withValues(values)
                    .build();
            BTDialogV2.showListDialogV2(CommentBaseActivity.this, config, new BTDialogV2.OnDlgListItemClickListenerV2() {
                @Override
                public void onListItemClickWithType(int type) {
                    if (type == 12) {
                        copyToClipboard(content);
                    }
                }
            });
        }

        /**
         * The confirmation tip appears only when the clipboard helper reports success.
         */
        private void copyToClipboard(String content) {
            if (ClipboardUtils.setText(CommentBaseActivity.this, content)) {
                CommonUI.showTipInfo(CommentBaseActivity.this, R.string.str_article_copy);
            }
        }

        /**
         * A positive actState replaces the time line with the upload zone; 0 or less restores the
         * time line. Only one of the two items is handled, with the baby activity checked first.
         */
        private void updateUploadState(ActiListItem actiItem, LitActivityItem litActItem) {
            if (actiItem != null) {
                if (actiItem.actState > 0) {
                    BTViewUtils.setViewGone(actTimeView);
                    BTViewUtils.setViewVisible(uploadZone);
                    if (actiItem.actState == 1) {//准备上传
                        BTViewUtils.setViewVisible(uploadStateTv);
                        BTViewUtils.setViewGone(deleteView);
                        BTViewUtils.setViewGone(reuploadView);
                        uploadStateTv.setText(R.string.upload_wait);
                    } else if (actiItem.actState == 2) {//上传中
                        BTViewUtils.setViewVisible(uploadStateTv);
                        BTViewUtils.setViewGone(deleteView);
                        BTViewUtils.setViewGone(reuploadView);
                        uploadStateTv.setText(R.string.uploading_to_wait);
                    } else if (actiItem.actState == 3
                            || actiItem.actState == 6) {//上传失败
                        BTViewUtils.setViewVisible(deleteView);
                        BTViewUtils.setViewVisible(reuploadView);
                        BTViewUtils.setViewVisible(uploadStateTv);
                        uploadStateTv.setText(R.string.upload_failed);
                    } else if (actiItem.actState == 5) {
                        BTViewUtils.setViewVisible(deleteView);
                        if(BTNetWorkUtils.networkIsAvailable(getContext())){
                            uploadStateTv.setText(R.string.upload_wait);
                        } else {
                            BTViewUtils.setViewVisible(reuploadView);
                            uploadStateTv.setText(R.string.upload_failed);
                        }
                    } else {
                        BTViewUtils.setViewVisible(uploadStateTv);
                        BTViewUtils.setViewGone(deleteView);
                        BTViewUtils.setViewGone(reuploadView);
                        uploadStateTv.setText(R.string.upload_wait);
                    }
                } else {
                    BTViewUtils.setViewVisible(actTimeView);
                    BTViewUtils.setViewGone(uploadZone);
                }
            } else if (litActItem != null) {
                if (litActItem.actState > 0) {
                    BTViewUtils.setViewGone(actTimeView);
                    BTViewUtils.setViewVisible(uploadZone);
                    if (litActItem.actState == 2) {//上传中
                        BTViewUtils.setViewVisible(uploadStateTv);
                        BTViewUtils.setViewGone(deleteView);
                        BTViewUtils.setViewGone(reuploadView);
                        uploadStateTv.setText(R.string.uploading_to_wait);
                    } else if (litActItem.actState == 3
                            || litActItem.actState == 6) {//上传失败
                        BTViewUtils.setViewVisible(deleteView);
                        BTViewUtils.setViewVisible(reuploadView);
                        BTViewUtils.setViewVisible(uploadStateTv);
                        uploadStateTv.setText(R.string.upload_failed);
                    } else if (litActItem.actState == 5) {
                        BTViewUtils.setViewVisible(deleteView);
                        if(BTNetWorkUtils.networkIsAvailable(getContext())){
                            uploadStateTv.setText(R.string.upload_wait);
                        } else {
                            BTViewUtils.setViewVisible(reuploadView);
                            uploadStateTv.setText(R.string.upload_failed);
                        }
                    } else {
                        BTViewUtils.setViewVisible(uploadStateTv);
                        BTViewUtils.setViewVisible(deleteView);
                        BTViewUtils.setViewGone(reuploadView);
                        uploadStateTv.setText(R.string.upload_wait);
                    }
                } else {
                    BTViewUtils.setViewVisible(actTimeView);
                    BTViewUtils.setViewGone(uploadZone);
                }
            }
        }

        /**
         * Fills the height-weight panel. actiType 3 shows growth data with comparison text,
         * actiType 8 shows pregnancy height and weight, and every other type hides the panel.
         */
        private void updateGrowthInfo() {
            if (mActiItem.actiType == 3) {
                heightWeightView.setVisibility(View.VISIBLE);

                String heightInfo = "", weightInfo = "", hcInfo = "";
                // Slots 0, 1 and 2 hold the height, weight and head lines. Empty slots are skipped
                // when the lines are placed into the three text views.
                CharSequence[] text = new CharSequence[3];
                GrowthData growth = null;
                if (mActiItem.growthData != null) {

                    try {
                        // Height and weight are cut to whole numbers with intValue before
                        // formatting, while the head value keeps its fraction with floatValue; a
                        // value of 0 or below produces no line.
                        float height = 0, weight = 0, hwidth = 0;
                        if (mActiItem.growthData.getHeight() != null) {
                            height = mActiItem.growthData.getHeight().intValue();
                        }

                        if (mActiItem.growthData.getWeight() != null) {
                            weight = mActiItem.growthData.getWeight().intValue();
                        }

                        if (mActiItem.growthData.getHead() != null) {
                            hwidth = mActiItem.growthData.getHead().floatValue();
                        }

                        if (height > 0) {
                            heightInfo += getResources().getString(R.string.str_babyinfo_height)
                                    + getResources().getString(R.string.growth_height_weight_space_2) + GrowthMgr.height2String(height)
                                    + getResources().getString(R.string.growth_height_weight_space_1)
                                    + getResources().getString(R.string.growth_height_unit);
                            text[0] = heightInfo;
                        }

                        if (weight > 0) {
                            weightInfo += getResources().getString(R.string.str_babyinfo_weight)
                                    + getResources().getString(R.string.growth_height_weight_space_2) + GrowthMgr.weight2String(weight)
                                    + getResources().getString(R.string.growth_height_weight_space_1)
                                    + getResources().getString(R.string.growth_weight_unit);
                            text[1] = weightInfo;
                        }

                        if (hwidth > 0) {
                            hcInfo += getResources().getString(R.string.str_babyinfo_hwidth)
                                    + getResources().getString(R.string.growth_height_weight_space_2) + GrowthMgr.height2String(hwidth) 
                                    + getResources().getString(R.string.growth_height_weight_space_1) 
                                    + getResources().getString(R.string.growth_height_unit);
                            text[2] = hcInfo;
                         }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TextView tvBabyHeight =  (TextView) heightWeightView.findViewById(R.id.baby_height);
                    TextView tvBabyWeight = (TextView) heightWeightView.findViewById(R.id.baby_weight);
                    TextView tvHC = (TextView) heightWeightView.findViewById(R.id.tv_hc);
                    TextView tvHwInfo = (TextView) heightWeightView.findViewById(R.id.hw_comparison);
                    // Lines are packed forward: with only weight and head present, weight goes
                    // into the first view and head into the second, so index ends at 2 and the
                    // third view is hidden. With no lines, index stays 0 and visibility is left as
                    // it was.
                    int index = 0;
                    for (int i = 0; i < text.length; i++) {
                        CharSequence tx = text[i];
                        if (!TextUtils.isEmpty(tx)) {
                            if (index == 0) {
                                tvBabyHeight.setText(tx);
                            } else if (index == 1) {
                                tvBabyWeight.setText(tx);
                            } else if (index == 2) {
                                tvHC.setText(tx);
                            }
                            index++;
                        }
                    }

                    if (index == 1) {
                        tvBabyHeight.setVisibility(View.VISIBLE);
                        tvBabyWeight.setVisibility(View.GONE);
                        tvHC.setVisibility(View.GONE);
                    } else if (index == 2) {
                        tvBabyHeight.setVisibility(View.VISIBLE);
                        tvBabyWeight.setVisibility(View.VISIBLE);
                        tvHC.setVisibility(View.GONE);
                    } else if (index == 3) {
                        tvBabyHeight.setVisibility(View.VISIBLE);
                        tvBabyWeight.setVisibility(View.VISIBLE);
                        tvHC.setVisibility(View.VISIBLE);
                    }

                    // Each comparison is built only when its measurement is positive and its diff
                    // type is not one of the excluded values (height 1 and 2, weight 1 and 3, head
                    // 1 and 4). Height and head add text only for a zero or positive difference,
                    // weight for any sign.
                    float heightDiff = 0, weightDiff = 0, hwidthDiff = 0;
                    String heightComp = "", weightComp = "", hwidthComp = "";
                    try {
                        heightDiff = mActiItem.heightDiffer;
                        weightDiff = mActiItem.weightDiffer;
                        hwidthDiff = mActiItem.hwDiffer;
                        growth = mActiItem.growthData;
                        if (growth != null && growth.getHeight() != null && growth.getHeight().intValue() > 0 &&
                                mActiItem.heightDiffType != 2 &&
                                mActiItem.heightDiffType != 1) {
                            if (heightDiff > 0) {
                                heightComp += getResources().getString(R.string.str_baby)
                                        + getResources().getString(R.string.growth_height_dif_up, GrowthMgr.height2String(heightDiff));
                            } else if (heightDiff == 0) {
                                heightComp += getResources().getString(R.string.str_baby)
                                        + getResources().getString(R.string.growth_height_equals);
                            }
                        }

                        if (growth != null && growth.getWeight() != null && growth.getWeight().intValue() > 0 &&
                                mActiItem.weightDiffType != 3 &&
                                mActiItem.weightDiffType != 1) {
                            if (weightDiff < 0) {
                                weightComp += getResources().getString(R.string.growth_weight_dif_down, GrowthMgr.weight2String(Math.abs(weightDiff)));
                            } else if (weightDiff > 0) {
                                weightComp += getResources().getString(R.string.growth_weight_dif_up, GrowthMgr.weight2String(weightDiff));
                            } else if (weightDiff == 0) {
                                weightComp += getResources().getString(R.string.growth_weight_equals);
                            }
                        }

                        if (growth != null && growth.getHead() != null && growth.getHead().intValue() > 0 &&
                                mActiItem.hwidthDiffType != 4 &&
                                mActiItem.hwidthDiffType != 1) {
                            if (hwidthDiff > 0) {
                                hwidthComp += getResources().getString(R.string.growth_hwidth_dif_up, GrowthMgr.height2String(hwidthDiff));
                            } else if (hwidthDiff == 0) {
                                hwidthComp += getResources().getString(R.string.growth_hwidth_equals);
                            }
                        }
                    } catch (Exception e) {
                        // An exception while building comparisons clears only the head text;
                        // height and weight text already built are kept.
                        hwidthComp = "";
                    }

                    // The parts are joined with the comma string, and the baby prefix is added
                    // once at the front. For example, height and head text without weight gives
                    // height text, comma, head text.
                    String tipStr = "";
                    if (!TextUtils.isEmpty(heightComp)) {
                        tipStr += heightComp;
                    }

                    if (!TextUtils.isEmpty(weightComp)) {
                        if (!TextUtils.isEmpty(tipStr)) {
                            tipStr += getResources().getString(R.string.growth_comma);
                            tipStr += weightComp;
                        } else {
                            tipStr = getResources().getString(R.string.str_baby);
                            tipStr += weightComp;
                        }
                    }

                    if (!TextUtils.isEmpty(hwidthComp)) {
                        if (!TextUtils.isEmpty(tipStr)) {
                            tipStr += getResources().getString(R.string.growth_comma);
                            tipStr += hwidthComp;
                        } else {
                            tipStr = getResources().getString(R.string.str_baby);
                            tipStr += hwidthComp;
                        }
                    }

                    // When all three differences are zero and none of the diff types is excluded
                    // (now also 5, 6 and 7), the joined text is replaced by a single "all equal"
                    // sentence.
                    if (heightDiff == 0 && mActiItem.heightDiffType != 2 && mActiItem.heightDiffType != 5
                            && (mActiItem.heightDiffType != 1) && weightDiff == 0 && (mActiItem.weightDiffType != 3)
                            && (mActiItem.weightDiffType != 6) && (mActiItem.weightDiffType != 1)) {
                        if (hwidthDiff == 0 && (mActiItem.hwidthDiffType != 4) && (mActiItem.hwidthDiffType != 7)
                                && (mActiItem.hwidthDiffType != 1)) {
                            tipStr = getResources().getString(R.string.str_baby);
                            tipStr += getResources().getString(R.string.growth_hw_equals);
                        }
                    }

                    // An empty tip hides the comparison line instead of leaving a blank gap.
                    if (TextUtils.isEmpty(tipStr)) {
                        tvHwInfo.setVisibility(View.GONE);
                    } else {
                        tvHwInfo.setVisibility(View.VISIBLE);
                        tvHwInfo.setText(tipStr);
                    }
                } 
            } else if (mActiItem.actiType == 8) {
                heightWeightView.setVisibility(View.VISIBLE);
                String babyHeight = "", babyWeight = "";
                CharSequence[] text = new CharSequence[2];
                TextView tvBabyHeight = (TextView) heightWeightView.findViewById(R.id.baby_height);
                TextView tvBabyWeight = (TextView) heightWeightView.findViewById(R.id.baby_weight);
                TextView tvHC = (TextView) heightWeightView.findViewById(R.id.tv_hc);
                TextView tvHwInfo = (TextView) heightWeightView.findViewById(R.id.hw_comparison);
                PregnantWeight pregnantWeight = null;
                if(mActiItem.pregnantWeight != null) {
                    try {
                        float height = 0;
                        float weight = 0;
                        if (mActiItem.pregnantWeight.getHeight() != null) {
                            height = mActiItem.pregnantWeight.getHeight().intValue();
                        }
                        if (mActiItem.pregnantWeight.getWeight() != null) {
                            weight = mActiItem.pregnantWeight.getWeight().intValue();
                        }
                        if (height > 0) {
                            babyHeight += getResources().getString(R.string.str_babyinfo_height)
                                    + getResources().getString(R.string.growth_height_weight_space_2) + GrowthMgr.height2String(height)
                                    + getResources().getString(R.string.growth_height_weight_space_1)
                                    + getResources().getString(R.string.growth_height_unit);
                            text[0] = babyHeight;
                        }
                        if (weight > 0) {
                            babyWeight += getResources().getString(R.string.str_babyinfo_weight)
                                    + getResources().getString(R.string.growth_height_weight_space_2) + GrowthMgr.weight2String(weight)
                                    + getResources().getString(R.string.growth_height_weight_space_1)
                                    + getResources().getString(R.string.growth_weight_unit);
                            text[1] = babyWeight;
                        }
                        int index = 0;
                        for (int i = 0; i < text.length; i++) {
                            CharSequence tx = text[i];
                            if (!TextUtils.isEmpty(tx)) {
                                if (index == 0) {
                                    tvBabyHeight.setText(tx);
                                } else if (index == 1) {
                                    tvBabyWeight.setText(tx);
                                } else if (index == 2) {
                                    tvHC.setText(tx);
                                }
                                index++;
                            }
                        }
                        if (index == 1) {
                            tvBabyHeight.setVisibility(View.VISIBLE);
                            tvBabyWeight.setVisibility(View.GONE);
                            tvHC.setVisibility(View.GONE);
                        } else if (index == 2) {
                            tvBabyHeight.setVisibility(View.VISIBLE);
                            tvBabyWeight.setVisibility(View.VISIBLE);
                            tvHC.setVisibility(View.GONE);
                        } else if (index == 3) {
                            tvBabyHeight.setVisibility(View.VISIBLE);
                            tvBabyWeight.setVisibility(View.VISIBLE);
                            tvHC.setVisibility(View.VISIBLE);
                        }
                        tvHwInfo.setVisibility(View.GONE);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Weight comparison uses the pregnancy strings and the same exclusions (diff types
                // 1 and 3); a negative difference is shown by its absolute value with the "down"
                // string.
                String strHcComp = "";
                float weightDiff = 0;
                try {
                    weightDiff = mActiItem.weightDiffer;
                    pregnantWeight = mActiItem.pregnantWeight;
                    if (pregnantWeight != null && pregnantWeight.getWeight() != null && pregnantWeight.getWeight().intValue() > 0 &&
                            mActiItem.weightDiffType != 3 &&
                            mActiItem.weightDiffType != 1) {
                        if (weightDiff < 0) {
                            strHcComp += getResources().getString(R.string.pgnt_weight_dif_down, GrowthMgr.weight2String(Math.abs(weightDiff)));
                        } else if (weightDiff > 0) {
                            strHcComp += getResources().getString(R.string.pgnt_weight_dif_up, GrowthMgr.weight2String(weightDiff));
                        } else if (weightDiff == 0) {
                            strHcComp += getResources().getString(R.string.pgnt_weight_equals);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String tipStr = "";
                if (!TextUtils.isEmpty(strHcComp)) {
                    if (!TextUtils.isEmpty(tipStr)) {
                        tipStr += getResources().getString(R.string.growth_comma);
                        tipStr += strHcComp;
                    } else {
                        tipStr = strHcComp;
                    }
                }

                // A zero difference whose diff type is not 1, 3 or 6 always ends with the "equal"
                // sentence, even when no weight value was recorded.
                if (weightDiff == 0 && (mActiItem.weightDiffType != 3)
                        && (mActiItem.weightDiffType != 6)
                        && (mActiItem.weightDiffType != 1)) {
                    tipStr = getResources().getString(R.string.pgnt_weight_equals);
                }
                if (TextUtils.isEmpty(tipStr)) {
                    BTViewUtils.setViewGone(tvHwInfo);
                } else {
                    BTViewUtils.setViewVisible(tvHwInfo);
                    tvHwInfo.setText(tipStr);
                }

            } else {
                heightWeightView.setVisibility(View.GONE);
            }
        }

        /**
         * Refreshed on every bind. The description reserves a 21dp right margin only while the
         * secret tip is shown; layout parameters are written only when the margin actually
         * changes, avoiding needless layout passes.
         */
        public void updateInfo(int index) {
            int padding = ScreenUtils.dp2px(CommentBaseActivity.this, 21f);
            setTopMargin(contentView, index, TYPE_INFO);
            // With media present the tip belongs to the first media row, so the header hides its
            // own.
            if (mHasMedia) {
                secretTipView.setVisibility(View.GONE);
                if (actDescriptionView != null) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actDescriptionView
                            .getLayoutParams();
                    if (params != null && params.rightMargin != 0) {
                        params.rightMargin = 0;
                        actDescriptionView.setLayoutParams(params);
                    }
                }
            } else {
                BabyData baby = BTEngine.singleton().getBabyMgr()
                        .getBaby(mActiItem.bid);
                int babyRight = Utils.getBabyRight(baby);
                // The tip is hidden unless the user has baby right 1 or owns the activity, and
                // mRangeId is no longer -1000.
                if (!(babyRight == 1 || mActiItem.ownerId == BTEngine.singleton()
                        .getUserMgr().getUID()) || mRangeId == -1000) {
                    secretTipView.setVisibility(View.GONE);
                    if (actDescriptionView != null) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actDescriptionView
                                .getLayoutParams();
                        if (params != null && params.rightMargin != 0) {
                            params.rightMargin = 0;
                            actDescriptionView.setLayoutParams(params);
                        }
                    }
                } else {
                    secretTipView.setVisibility(View.VISIBLE);
                    if (actDescriptionView != null) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actDescriptionView
                                .getLayoutParams();
                        if (params != null && params.rightMargin != padding) {
                            params.rightMargin = padding;
                            actDescriptionView.setLayoutParams(params);
                        }
                    }
                }
            }
            // Time, praise, growth and upload state need the activity item and are skipped without
            // it.
            if (mActiItem == null)
                return;
            updateTime();
            if (mActiItem.actiType == 4) {
                praiseView.setVisibility(View.GONE);
            } else if (mActiItem.actiType == 5) {
                praiseView.setVisibility(View.GONE);
            } else {
                praiseView.setVisibility(mIsModuleSkip &&
                        (mSkipRight == 0 ||
                                !mSkipVisible) ? View.GONE : View.VISIBLE);
            }

            updateGrowthInfo();
            updateUploadState(mActiItem, null);
        }

        /**
         * Lit-class header: no secret tip, the same top margin rule, and praise hidden only for
         * actType 5 or by the skip rule.
         */
        public void updateLitInfo(int index) {
            secretTipView.setVisibility(View.GONE);
            setTopMargin(contentView, index, TYPE_INFO);
            if (mLitActItem == null) {
                return;
            }
            updateTime();
            if (mLitActItem.actType == 5) {
                praiseView.setVisibility(View.GONE);
            } else {
                praiseView.setVisibility(mIsModuleSkip &&
                        (mSkipRight == 0 ||
                                !mSkipVisible)
                        ? View.GONE : View.VISIBLE);
            }
            updateUploadState(null, mLitActItem);
        }
        
        /**
         * The time line is hidden for the welcome types (lit actType 5, baby actiType 4) and while
         * an upload state is shown. The text is set only when non-empty, so a recycled row keeps
         * its old text otherwise.
         */
        public void updateTime() {
            if (mFromLitClass) {
                if (mLitActItem == null) {
                    return;
                }
                if (mLitActItem.actType == 5
                        || mLitActItem.actState > 0) {
                    actTimeView.setVisibility(View.GONE);
                } else {
                    actTimeView.setVisibility(View.VISIBLE);
                    String owner = ActiListItem.getActOwnerString(
                            getContext(), mLitActItem.ownerName, new Date(mLitActItem.createTime));
                    if(!TextUtils.isEmpty(owner))
                        actTimeView.setText(owner);
                }
            } else {
                if (mActiItem == null) {
                    return;
                }
                if (mActiItem.actiType == 4
                        || mActiItem.actState > 0) {
                    actTimeView.setVisibility(View.GONE);
                } else {
                    actTimeView.setVisibility(View.VISIBLE);
                    String owner = ActiListItem.getActOwnerString(getContext(),
                            mActiItem.ownerName, mActiItem.createTime);
                    if(!TextUtils.isEmpty(owner))
                        actTimeView.setText(owner);
                }
            }
        }

        /**
         * Returns screen coordinates of the praise button, or [0, 0] when it is missing; the
         * result is never null.
         */
        public int[] getPraiseLocation() {
            int location[] = new int[2];
            if (praiseView != null) {
                praiseView.getLocationOnScreen(location);
            }
            return location;
        }

        public ImageView getPraise() {
            return praiseView;
        }

        /**
         * Null-safe setters; getView calls them on each bind with new listeners.
         */
        public void setOnDeleteClick(OnClickListener onDeleteClick) {
            if (deleteView != null) {
                deleteView.setOnClickListener(onDeleteClick);
            }
        }

        public void setOnReUploadClick(OnClickListener onClick) {
            if (reuploadView != null) {
                reuploadView.setOnClickListener(onClick);
            }
        }
    }

    /**
     * Item for the activity's audio row. Progress is stored here, as a percent from 0 to 100, so a
     * recycled row shows the right position when bound again.
     */
    public static class ActiAudioItem extends BaseItem {
        FileItem fileItem;
        public String filename;
        public String url;
        public int duration;
        public int audioProgress;
        public ActiAudioItem() {
            super(TYPE_ACTI_AUDIO);
        }

        /**
         * The file item takes this item's type and key before being stored and appended to
         * fileItemList, which is created on first use; each call appends, so repeated calls add
         * repeated entries.
         */
        public void update(FileItem item) {
            if (item != null) {
                item.itemType = itemType;
                item.key = key;
                fileItem = item;
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItemList.add(item);
            }
        }
    }

    /**
     * Tag attached to the shared player to name what is playing: a comment audio (isComment true
     * with its comment id) or the activity audio (isComment false, commentCid 0).
     */
    public static class AudioHolder {
        boolean isComment;
        public long actId;
        long commentCid;
        int position;
    }

    /**
     * True only when the list is non-empty and its last entry is a TYPE_MORE item; a null last
     * entry counts as false.
     */
    protected boolean hasMore(List<BaseItem> lis) {
        if (lis == null || lis.isEmpty())
            return false;
        BaseItem item = lis.get(lis.size() - 1);
        if (item == null)
            return false;
        if (item.itemType == TYPE_MORE)
            return true;
        return false;
    }

    /**
     * The base list activity asks these two: null means no cache directory name, and TYPE_MORE
     * tells it which itemType is the "more" row.
     */
    @Override
    protected String getBTCacheDirName() {
        return null;
    }

    @Override
    protected int getBTItemMoreType() {
        return TYPE_MORE;
    }

    /**
     * Parses the item's JSON into local or remote file data, sizes it to the screen width minus
     * padding on both sides, and records the cached path, URL and existing-file details on the
     * item. If parsing gives null, the item is left without file data.
     */
    private void loadFileData(FileItem item, boolean isFirstAlbum) {
        if (item.local) {
            item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
        } else {
            item.fileData = FileDataUtils.createFileData(item.gsonData);
        }
        if (item.fileData == null)
            return;
        String imgPath = null;
        String url = null;
        String type = null;
        String file = null;
        int fLen = 0;

        int[] size = null;
        if (item.local) {
            if (item.fileData instanceof LocalFileData) {
                LocalFileData localFileData = (LocalFileData) item.fileData;
                int width = 0;
                int height = 0;
                if (localFileData.getHeight() != null) {
                    height = localFileData.getHeight();
                }
                if (localFileData.getWidth() != null) {
                    width = localFileData.getWidth();
                }
                // The same padding dimension is passed for both sides, so the display width
                // follows the screen width minus twice that padding.
                int space = getResources().getDimensionPixelSize(
                        R.dimen.acti_comment_content_padding);
                size = Common.getImageDisplaySize(mScreenWidth, space, space,
                        width, height);
                item.displayWidth = size[0];
                item.displayHeight = size[1];
                imgPath = localFileData.getExistFilePath();
            }
        } else {
            if (item.fileData instanceof FileData) {
                FileData data = (FileData) item.fileData;
                int width = 0;
                int height = 0;
                if (data.getHeight() != null) {
                    height = data.getHeight();
                }
                if (data.getWidth() != null) {
                    width = data.getWidth();
                }
                int space = getResources().getDimensionPixelSize(
                        R.dimen.acti_comment_content_padding);
                size = Common.getImageDisplaySize(mScreenWidth, space, space,
                        width, height);
                item.displayWidth = size[0];
                item.displayHeight = size[1];
                // The remote URL helper's result is read by position: 0 is the URL, 1 the local
                // cache path, and when entry 2 equals "larger" and entry 4 is present, entries 2,
                // 4 and 5 give the existing file's type, path and length.
                String[] imageUrl = ImageUrlUtil.getFitinImageUrl(
                        data, item.displayWidth,
                        item.displayHeight, true);
                if (imageUrl != null) {
                    url = imageUrl[0];
                    imgPath = imageUrl[1];
                    if ("larger".equals(imageUrl[2])) {
                        if (imageUrl[4] != null) {
                            type = imageUrl[2];
                            file = imageUrl[4];
                            fLen = Integer.parseInt(imageUrl[5]);
                        }
                    }
                }
            }
        }

        // Tall images are capped: if the display width is less than the height and the ratio
        // returned by getRadio for the size exceeds 2.5, the height is set equal to the width,
        // making the row square.
        if (item.displayWidth < item.displayHeight) {
            double r = BTBitmapUtils.getRadio(size);
            if (r > 2.5) {
                item.displayHeight = item.displayWidth;
            }
        }

        // Stored on the item so BTImageLoader can use the cached path first and the URL otherwise
        // when the row is bound.
        item.cachedFile = imgPath;
        item.url = url;
        item.fileSize = fLen;
        item.existedFile = file;
        item.existedFileType = type;

        // The first photo, and every video, hands its path and URL to the comment helper; the URL
        // is used both as the image URL and as the IM image URL.
        if (isFirstAlbum) {
            if (mAddCommentHelper != null) {
                mAddCommentHelper.updateImagePath(imgPath);
                mAddCommentHelper.updateImageUrl(url);
                mAddCommentHelper.updateImImageUrl(url);
            }
        }
    }

    /**
     * Looks only at TYPE_COMMENT_AUDIO rows; the cast assumes baby-activity mode, so callers use
     * this one only when mFromLitClass is false.
     */
    private ActCommentItem findActCommentItem(long cid){
        if (mItems == null) {
            return null;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) {
                continue;
            }
            if (item.itemType == TYPE_COMMENT_AUDIO) {
                ActCommentItem commentItem = (ActCommentItem) item;
                if (commentItem.cid == cid) {
                    return commentItem;
                }
            }
        }
        return null;
    }

    /**
     * Lit-class counterpart of findActCommentItem; callers use it only when mFromLitClass is true.
     */
    private CommentItem findCommentItem(long cid){
        if (mItems == null) {
            return null;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) {
                continue;
            }
            if (item.itemType == TYPE_COMMENT_AUDIO) {
                CommentItem commentItem = (CommentItem) item;
                if (commentItem.cid == cid) {
                    return commentItem;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first TYPE_ACTI_AUDIO row; only that first one is ever played or updated.
     */
    private CommentBaseActivity.ActiAudioItem findAudioItem() {
        if (mItems == null) {
            return null;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null) {
                if (item.itemType == TYPE_ACTI_AUDIO) {
                    return (CommentBaseActivity.ActiAudioItem) item;
                }
            }
        }
        return null;
    }

    /**
     * Tapping the audio that is already loaded pauses or resumes it; any other audio stops the
     * current one (notifying its row) before the new one starts. The source is found by comment id
     * or as the activity audio row.
     */
    private void toggleAudio(boolean isComment, long commentCid) {
        AudioHolder holder = (AudioHolder) mAudioPlayer.getTag();
        if (holder != null) {
            // A match needs both the kind and the comment id; the activity audio always uses
            // comment id 0.
            if (holder.isComment == isComment && holder.commentCid == commentCid) {
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.pausePlay();
                    return;
                } else if (mAudioPlayer.isPaused()) {
                    mAudioPlayer.startFromPaused();
                    return;
                }
            }
            // Reached when a different source was requested, or when the same source is neither
            // playing nor paused, so it is started again from the beginning.
            stopAudio(true);
        }
        String path = null;
        String url = null;
        if (isComment) {
            if (mFromLitClass) {
                CommentItem commentItem = findCommentItem(commentCid);
                if (commentItem != null) {
                    String[] file = splitCommentAudio(commentItem.text.toString());
                    path = file[1];
                    url = file[0];
                }
            } else {
                ActCommentItem commentItem = findActCommentItem(commentCid);
                if (commentItem != null) {
                    String[] file = splitCommentAudio(commentItem.text.toString());
                    path = file[1];
                    url = file[0];
                }
            }
        } else {
            CommentBaseActivity.ActiAudioItem audioItem = findAudioItem();
            if (audioItem != null) {
                path = audioItem.filename;
                url = audioItem.url;
            }
        }
        // Without a local path nothing is started, although the previous audio has already been
        // stopped.
        if (path == null) {
            return;
        }
        // A fresh holder becomes the player's tag, and the state and position callbacks use it to
        // find the row to update.
        holder = new AudioHolder();
        holder.commentCid = commentCid;
        holder.actId = mActId;
        holder.isComment = isComment;
        mAudioPlayer.startPlay(path, url, holder);
    }

    /**
     * Returns [url, path] from the comment's serialized file data; empty text or any parse failure
     * leaves both entries null.
     */
    private String[] splitCommentAudio(String comment) {
        String[] items = new String[2];
        if (TextUtils.isEmpty(comment))
            return items;
        try {
            FileData fileData = FileDataUtils.createFileData(comment);
            String[] file = ImageUrlUtil.getFileUrl(fileData);
            if (file != null) {
                items[1] = file[1];
                items[0] = file[0];
            }
        } catch (Exception ex) {
        }
        return items;
    }

    /**
     * The flag is passed to the player; onPause passes false and toggleAudio passes true.
     */
    private void stopAudio(boolean notify) {
        if (mAudioPlayer != null) {
            mAudioPlayer.stopPlay(notify);
        }
    }

    /**
     * Returns the player widget inside the row for the holder, or null when the row is not in
     * mItems or is scrolled out.
     */
    private View findAudioView(AudioHolder holder) {
        if (mItems == null) {
            return null;
        }
        int index = -1;
        if (holder.isComment) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == TYPE_COMMENT_AUDIO) {
                    long cid = mFromLitClass ? ((CommentItem) item).cid : ((ActCommentItem) item).cid;
                    if (cid == holder.commentCid) {
                        index = i;
                        break;
                    }
                }
            }
        } else {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item.itemType == TYPE_ACTI_AUDIO) {
                    index = i;
                    break;
                }
            }
        }
        if (index == -1) {
            return null;
        }
        // Converts the item index to a child index and bounds-checks it. For example, item 5 with
        // first visible 3, one header and 6 children gives 2, which lies in -1 to 4, so child 3 is
        // used.
        int headerViewsCount = mListView.getHeaderViewsCount();
        int first = mListView.getFirstVisiblePosition();
        int count = mListView.getChildCount();
        index -= first;
        if (index >= -headerViewsCount && index < (count - headerViewsCount)) {
            View childView =  mListView.getChildAt(index  + headerViewsCount);
            if (holder.isComment) {
                return ((AudioCommentView)childView).getAudioPlayerView();
            } else {
                return ((ActiAudioView)childView).getAudioPlayerView();
            }
        } else {
            return null;
        }

    }

    /**
     * Sends the state to whichever widget class the row holds; a row that is off screen is not
     * updated and picks up the state on its next bind.
     */
    private void notifyAudioState(CommentBaseActivity.AudioHolder holder, int state) {
        View view = findAudioView(holder);
        if (view != null) {
            if (view instanceof AudioPlayerView) {
                ((AudioPlayerView) view).stateChanged(state);
            } else if (view instanceof ActivityAudioZone) {
                ((ActivityAudioZone) view).stateChanged(state);
            }
        }
    }

    /**
     * Only changes flagged as user changes are shown on the rows; state 0 also resets the stored
     * position and the activity audio progress.
     */
    @Override
    public void onStateChanged(int newState, boolean user) {
        if (mAudioPlayer == null) {
            return;
        }
        AudioHolder holder = (AudioHolder) mAudioPlayer.getTag();
        if (holder == null)
            return;
        if (user) {
            notifyAudioState(holder, newState);
            if (newState == 0) {
                holder.position = 0;
                updateAudioProgress(0);
            }
        }
    }

    /**
     * Comment widgets take the position only when it is positive; the activity audio zone instead
     * refreshes the seek cache for mActId. Both give a total duration for the percent.
     */
    @Override
    public void onPosition(int position) {
        if (mAudioPlayer == null) {
            return;
        }
        AudioHolder holder = (AudioHolder) mAudioPlayer.getTag();
        if (holder == null)
            return;
        View view = findAudioView(holder);
        if (view != null) {
            holder.position = position;
            long total = 0;
            if (view instanceof AudioPlayerView) {
                if (position > 0) {
                    ((AudioPlayerView) view).setPosition(position);
                }
                total = ((AudioPlayerView) view).getDuration();
            } else if (view instanceof ActivityAudioZone) {
                if(mAudioPlayer != null)
                    mAudioPlayer.updateSeekCache(position, mActId);
                total = ((ActivityAudioZone)view).getDuration();
            }
            // Percent = position × 100 / total, truncated; for example, 3000 of 12000 gives 25. A
            // result of 0 is not pushed, so the first moments of playback do not reset the bar.
            if (total > 0) {
                int progress = (int)(position * 100 / total);
                if (progress > 0)
                    updateAudioProgress(progress);
            }
        }
    }

    /**
     * Values above 100 are clamped. Only the first TYPE_ACTI_AUDIO item is updated: its stored
     * percent always, and its row only while visible.
     */
    private void updateAudioProgress(int progress) {
        if (mItems == null || mListView == null) {
            return;
        }
        if (progress > 100) {
            progress = 100;
        }
        int headerViewsCount = mListView.getHeaderViewsCount();
        int first = mListView.getFirstVisiblePosition();
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) {
                continue;
            }
            if (item.itemType != TYPE_ACTI_AUDIO) {
                continue;
            }
            ((ActiAudioItem) item).audioProgress = progress;
            //正在显示中，则更新UI显示
            View childView =  mListView.getChildAt(i - first + headerViewsCount);
            if (childView != null) {
                if (childView instanceof ActiAudioView) {
                    try {
                        ((ActiAudioView)childView).setAudioProgress(progress);
                    }  catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onError(int error) {
        CommonUI.showError(this, error);
    }

    /**
     * A new adapter is set when asked to check for new data or when none exists yet; otherwise the
     * existing one is told its data changed.
     */
    public void updateList(boolean checkNew) {
        if (mListView == null)
            return;
        if (checkNew || mAdapter == null) {
            mAdapter = new CommentAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            notifyDataChanged();
        }
    }

    public void notifyDataChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Converts a seek position into the stored percent, using the visible audio zone's duration.
     * For example, a seek to 15000 in a 60000 duration stores 25. Nothing is stored when the row
     * is off screen or the duration is 0.
     */
    private void updateAudioProgressFromZone(int seek) {
        if (mItems == null) {
            return;
        }
        int index = -1;
        ActiAudioItem audioItem = null;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) {
                continue;
            }
            if (item.itemType == TYPE_ACTI_AUDIO) {
                audioItem = (ActiAudioItem) item;
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }
        ActivityAudioZone audioPlayerView = null;
        int headerViewsCount = mListView.getHeaderViewsCount();
        int first = mListView.getFirstVisiblePosition();
        int count = mListView.getChildCount();
        index -= first;
        if (index >= -headerViewsCount && index < (count - headerViewsCount)) {
            View childView =  mListView.getChildAt(index  + headerViewsCount);
            audioPlayerView = ((ActiAudioView)childView).getAudioPlayerView();
        }
        if (audioPlayerView != null) {
            if (audioPlayerView.getDuration() > 0 && audioItem != null) {
                audioItem.audioProgress = seek * 100
                        / audioPlayerView.getDuration();
            }
        }
    }


    /**
     * Builds or reuses the avatar file item for the first-time icon. Data containing "http" is
     * used as a URL, anything else as serialized file data, and the size comes from the timeline
     * first-time item dimensions. Empty icon data leaves the avatar item untouched.
     */
    private void loadFirstTimeIcon(ActiListItem actItem) {
        if(actItem != null){
            if (actItem.firstTimeData != null && !TextUtils
                    .isEmpty(actItem.firstTimeData.getSmallIconData())) {
                if (actItem.avatarItem == null) {
                    actItem.avatarItem = new FileItem(actItem.itemType, 0, 1, actItem.key);
                }
                if (actItem.firstTimeData.getSmallIconData().contains("http")) {
                    actItem.avatarItem.url = actItem.firstTimeData.getSmallIconData();
                } else {
                    actItem.avatarItem.gsonData = actItem.firstTimeData.getSmallIconData();
                }
                actItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.timeline_ft_list_item_width);
                actItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.timeline_ft_list_item_height);
            }
        }
    }

    /**
     * The content view's parent must be a FrameLayout, since its parameters are cast to that
     * class. The first row uses the padding-top dimension; later rows use 12.5dp for the header,
     * 17dp for activity audio and 5dp for the rest. At density 2 these are 25, 34 and 10 pixels;
     * at 1.5, 12.5dp truncates to 18.
     */
    private void setTopMargin(View contentView, int index, int type) {
        if(contentView != null) {
            FrameLayout.LayoutParams contentParams =
                    (FrameLayout.LayoutParams)contentView.getLayoutParams();
            if(contentParams == null)
                contentParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);

            if (type == TYPE_INFO) {
                if(index == 0) {
                    contentParams.topMargin =
                            getResources().getDimensionPixelSize(
                                    R.dimen.acti_comment_content_padding_top);
                } else {
                    contentParams.topMargin =
                            (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    12.5f, getResources().getDisplayMetrics());
                }
            } else if (type == TYPE_ACTI_AUDIO) {
                if(index == 0) {
                    contentParams.topMargin =
                            getResources().getDimensionPixelSize(
                                    R.dimen.acti_comment_content_padding_top);
                } else {
                    contentParams.topMargin =
                            (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    17, getResources().getDisplayMetrics());
                }
            } else {
                if(index == 0) {
                    contentParams.topMargin =
                            getResources().getDimensionPixelSize(
                                    R.dimen.acti_comment_content_padding_top);
                } else {
                    contentParams.topMargin =
                            (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    5, getResources().getDisplayMetrics());
                }
            }
            contentView.setLayoutParams(contentParams);
        }
    }

    /**
     * Hook called when a photo is tapped, with the tapped photo's file id; it does nothing here.
     */
    protected void toLargeView(long id) {}

    /**
     * A press on the comment field hides the expression panel and opens the keyboard without
     * consuming the event. The guide view consumes press, move and release so touches do not reach
     * what lies under it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (v.getId() == R.id.comment) {
                    if (mAddCommentHelper != null) {
                        mAddCommentHelper.setExpressionVisible(false);
                        mAddCommentHelper.showSoftKeyBoard();
                    }
                }
                if (v.getId() == R.id.guide) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (v.getId() == R.id.guide) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (v.getId() == R.id.guide) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * The comment helper gets the first chance at every key release. BACK then first hides the
     * overlay if it is showing, and otherwise leaves only when the helper's checkExpression
     * returns false.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mAddCommentHelper != null && mAddCommentHelper.onKeyUp(keyCode, event)) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mBackKeyPressed)
                return false;
            mBackKeyPressed = false;
            if (mViewAllView != null && mViewAllView.getVisibility() == View.VISIBLE) {
                setViewAllVisible(false, null);
                return true;
            }
            if (mAddCommentHelper == null || !mAddCommentHelper.checkExpression()) {
                back();
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            updateVolume(false);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            updateVolume(true);
        }
        return false;
    }

    /**
     * Records the press so the matching release in onKeyUp is handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            mBackKeyPressed = true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setCommentOverlayVisible(boolean isVisible, String name) {
        setViewAllVisible(isVisible, name);
    }

    @Override
    public void setTimelineSearchCommentEtCursorVisible() {

    }

    /**
     * Every secret-tip icon registers the activity as its click listener, so any such click opens
     * the range selection screen with the current range, baby id and activity id, under request
     * 119.
     */
    @Override
    public void onClick(View v) {
        Intent intent  = new Intent(this, RelativeSelectListActivity.class);
        intent.putExtra("is_from_secret_tip", true);
        intent.putExtra("range_id", mRangeId);
        intent.putExtra("bid", mBid);
        intent.putExtra("actId", mActId);
        startActivityForResult(intent, 119);
    }

    /**
     * The base list activity calls this when the "more" row is tapped; it forwards to the subclass
     * hook.
     */
    @Override
    protected void onBTMore() {
        onMore();
    }

    /**
     * Scrolls the reply comment just above the comment bar. Distance = comment bottom on screen −
     * status bar − keyboard height + comment bar height. For example, a bottom at 1600, status bar
     * 60, keyboard 800 and bar 120 gives 860. Without a comment view the distance is 0, but the
     * bar is still shown.
     */
    @Override
    public void onSoftKeyInputShow(int softKeyHeight) {
        if (mAddCommentHelper != null && softKeyHeight > 0) {
            int move = 0;
            View view = getCommentView(mAddCommentHelper.getReplyCid());
            if (view != null) {
                int location[] = new int[2];
                view.getLocationOnScreen(location);
                location[1] += view.getMeasuredHeight();
                int statusHeight = ScreenUtils.getStatusBarHeight(this);
                location[1] = location[1] - statusHeight - softKeyHeight;
                move = location[1] + mAddCommentHelper.getCommentBarHeight();
            }
            mAddCommentHelper.setEditCursorVisible(true);
            mAddCommentHelper.setCommentBarVisible(true);
            smoothScrollByX(0, move);
        }
    }

    /**
     * Hidden-keyboard handling is left to the comment helper.
     */
    @Override
    public void onSoftKeyInputHide() {
        if (mAddCommentHelper == null)
            return;
        mAddCommentHelper.onKeyboardHidden();
    }

    /**
     * A progress message carries a Long activity id in obj; when it matches this screen, the
     * player's seek cache for the activity is reset to 0.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("key_audio_play_progress", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if(message == null){
                    return;
                }
                long actId = (Long) message.obj;
                if(mAudioPlayer != null && actId == mActId) {
                    mAudioPlayer.updateSeekCache(0, mActId);
                }
            }
        });
    }

    /**
     * Analytics extra info carrying only the activity id, as a string.
     */
    public HashMap<String, String> makeExtInfo(){
        HashMap<String,String> extInfo = new HashMap<String,String>();
        extInfo.put("ActivityId", String.valueOf(mActId));
        return extInfo;
    }
}
