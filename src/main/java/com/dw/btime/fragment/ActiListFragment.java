/*
 * Base list screen for a timeline of baby or class activities. It turns the shared mItems list
 * into rows through TimelineAdapter, choosing each row by the item's itemType and by the page type
 * a subclass reports from getPageType. Comment, quick-like and delete results arrive as messages
 * registered in onRegisterMessageReceiver, are patched into the matching item in place, and are
 * followed by a call to notifyDataChanged. A single AudioPlayer, tagged with an ActiAudioHolder
 * that holds the playing actId, drives the audio zones of visible rows, and each item's
 * audioProgress keeps that state across view recycling. Day labels come from mergeBabyDays and
 * mergeLitDays, photo and video taps open large-view screens built from the activity's items, and
 * two paths run side by side: baby activities keyed by mCurBid and class activities keyed by
 * mCurCid.
 */
package com.dw.btime.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AddCommentHelper;
import com.dw.btime.AddCommentHelperListener;
import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.ListViewItemViewLogHelper;
import com.dw.btime.MainTabActivity;
import com.dw.btime.R;
import com.dw.btime.RelativeSelectListActivity;
import com.dw.btime.SmileyParser;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.CommentRes;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.activity.QuickLikeRes;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.litclass.view.QuickLikeItem;
import com.dw.btime.media.AudioPlayer;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.media.largeview.ShareLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.usermsg.MsgUtils;
import com.dw.btime.util.BTActivityUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTVideoUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.language.DateConverter;
import com.dw.btime.view.ActiFdNewBabyItemView;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.ActiListItemView;
import com.dw.btime.view.ActiLocalListItemView;
import com.dw.btime.view.ActiStatItemView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.OnPhotoClickListener;
import com.dw.btime.view.activity.ActivityAudioZone;
import com.dw.btime.view.activity.ActivityStatItemView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the comment-helper callbacks and the row views' audio, comment, photo, reupload,
 * secret-tip and upload listeners itself. getView registers this fragment on every row it creates,
 * so every row action comes back into the methods below.
 */
public class ActiListFragment extends BaseListFragment implements AddCommentHelperListener,
        AudioPlayer.OnErrorListener, AudioPlayer.OnStateChangedListener,
        ActiListItemView.OnAudioPlayListener, ActiListItemView.OnCommentClickListener,
        ActiListItemView.OnReuploadListener, ActiListItemView.OnSecretTipClickListener,
        ActiListItemView.OnShowOperListener, ActiListItemView.OnUploadPhotoClickListener,
        ActiLocalListItemView.OnAudioPlayListener, ActiLocalListItemView.OnPhotoClickListener,
        OnPhotoClickListener {
    /**
     * Item types stored in BaseItem.itemType and returned unchanged by
     * TimelineAdapter.getItemViewType, so each must stay below the 8 that getViewTypeCount
     * reports. TYPE_ACTI items are cast to ActiListItem and TYPE_LIT_ACT items to LitActivityItem
     * throughout; any type not matched in getView, TYPE_MORE included, is drawn as the load-more
     * row.
     */
    protected static final int TYPE_ACTI = 0;
    protected static final int TYPE_STAT = 1;
    protected static final int TYPE_MORE = 2;
    protected static final int TYPE_HISTORY = 3;
    protected static final int TYPE_LIT_ACT = 6;
    protected static final int TYPE_ADD_PHOTO = 7;

    /**
     * Page kinds compared against getPageType(). They pick the row view class in getView, the
     * audio-zone cast in findAudioZoneView and updateAudioSeek, and some large-view extras. The
     * base getPageType returns -1, which matches none of them.
     */
    public static final int PAGE_TIMELINE = 0;
    public static final int PAGE_TIMELINE_CELL = 1;
    public static final int PAGE_UPLOAD = 2;
    public static final int PAGE_TIMELINE_LOCAL = 3;
    public static final int PAGE_TIMELINE_SEARCH = 4;
    public static final int PAGE_TIMELINE_LOCAL_FD = 5;

    /**
     * Fractions of screen height that mark the line a row's top must cross before its date becomes
     * the title in changeTitleByScroll; the smaller one applies when the integer ratio of height
     * to width is at least 2.
     */
    protected static final float POSITION_TO_CHANGE_DATE = 1.0f / 3;
    protected static final float POSITION_TO_CHANGE_DATE_LONG = 0.25f;

    /**
     * Shared load-more row; its type is also what getBTItemMoreType reports.
     */
    protected BaseItem mMoreItem =  new BaseItem(TYPE_MORE);

    public TimelineAdapter mAdapter;
    /**
     * True between onPause and onResume; the comment-delete handlers read it so that failure
     * errors are not shown while the screen is paused.
     */
    public boolean mPause = false;
    public boolean mDataChanged = false;
    /**
     * Baby id used for ActivityMgr lookups and sent as the bid extra to large views and video
     * playback.
     */
    public long mCurBid;
    /**
     * Class id used for LitClassMgr lookups on the class path.
     */
    public long mCurCid;
    /**
     * Created in onActivityCreated, so it is null before that and when no host activity was found.
     * Its creating flag lets only one comment or quick like be submitted at a time, and the
     * message handlers clear it.
     */
    public AddCommentHelper mAddCommentHelper;
    /**
     * Its create time is the start date that mergeLitDays counts days from; when it is null, a
     * null start date is passed on.
     */
    public LitClass mLitClass = null;
    /**
     * Created in onActivityCreated; its tag is an ActiAudioHolder naming the activity being
     * played, or null when nothing has been started.
     */
    protected AudioPlayer mAudioPlayer;
    /**
     * Screen size read once in onCreate. The width goes to every row's setInfo, and the ratio of
     * the two picks the title threshold.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;
    /**
     * Pixel sizes from dimension resources, passed unchanged to the row views' setInfo for content
     * margins and photo gaps.
     */
    protected int mActiLeftMargin;
    protected int mActiRightMargin;
    protected int mActiPhotoSpace;
    /**
     * Origin for day counts and festival checks in mergeBabyDays, and the stat row's birth date
     * outside the class zone.
     */
    protected Date mBirthday;
    /**
     * Passed with quick likes and comments to ActivityMgr on the baby path; the class path passes
     * zeros in the same places.
     */
    protected int mYear;
    protected int mMonth;
    /**
     * Decides the pregnancy and born branches in mergeBabyDays and supplies the due date used
     * there.
     */
    protected BabyData mCurrentBaby = null;
    protected int mDataAskRequestId = 0;
    /**
     * When true, addQuickLike and addComment go to their class versions. The photo, video, file
     * and share lookups choose by isLitZone() instead.
     */
    protected boolean mFromLitClass = false;
    /**
     * Title background and bar; layoutTimelineTitle sizes them and changeTitleByScroll writes the
     * date into the bar.
     */
    protected ImageView mTitleBarBg;
    protected TitleBar mTitleBar;
    /**
     * Overlay text found in initCommentViewAll, faded in and out by setCommentViewAllVisible.
     */
    protected TextView mViewAllTv;
    /**
     * Tracks which rows have come on screen and reports them through mLogListener; fed from
     * onListScroll and onResume.
     */
    private ListViewItemViewLogHelper mLogHelper;
    /**
     * Turns a row position reported by the log helper into a View event carrying the item's track
     * info and its row number.
     */
    private ListViewItemViewLogHelper.OnItemViewLogListener mLogListener = new ListViewItemViewLogHelper.OnItemViewLogListener() {
        @Override
        public void addViewItemLog(int position) {
            // Positions come from the log helper and are checked against mItems before any get, so
            // an empty list or a stale index logs nothing.
            if (mItems == null || mItems.isEmpty()) return;
            if (position < 0 || position >= mItems.size()) return;
            BaseItem item = mItems.get(position);
            // Only baby activity rows are logged; class, stat and more rows are skipped.
            if (item != null && item.itemType == TYPE_ACTI) {
                ActiListItem actItem = (ActiListItem) item;
                HashMap<String, String> map = new HashMap<>();
                map.put("rowNum", String.valueOf(position));
                addLog("View", actItem.logTrackInfo, map);
            }
        }

        @Override
        public void addViewBannerLog() {}
    };

    /**
     * Reads the screen size and three layout dimensions once, so every row laid out later uses the
     * same values, then connects the view log helper to its listener.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenWidth = ScreenUtils.getScreenWidth(getContext(), true);
        mScreenHeight = ScreenUtils.getScreenHeight(getContext(), true);
        Resources res = getResources();
        mActiLeftMargin = res.getDimensionPixelSize(R.dimen.time_line_content_left_margin);
        mActiRightMargin = res.getDimensionPixelSize(R.dimen.acti_content_right_padding);
        mActiPhotoSpace = res.getDimensionPixelSize(R.dimen.time_line_photo_margin);
        mLogHelper = new ListViewItemViewLogHelper();
        mLogHelper.setLogListener(mLogListener);
    }

    /**
     * Builds the comment helper and the audio player; without a host activity it returns and both
     * stay null. getView, playAudio, onStateChanged and onPosition call mAudioPlayer without a
     * null check, so they rely on this method having completed.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getBTActivity() == null) {
            return;
        }
        // The second argument is true only when this instance is a TimelineFragment subclass.
        mAddCommentHelper = new AddCommentHelper(getBTActivity(), this instanceof TimelineFragment);
        mAddCommentHelper.setPageName(getPageName());
        mAddCommentHelper.setAddCommentHelperListener(this);
        mAddCommentHelper.setTimeline(true);
        // isLitZone() is read once here, so a subclass must give its final answer by the time the
        // activity is created.
        mAddCommentHelper.setLitZone(isLitZone());
        mAudioPlayer = new AudioPlayer();
        mAudioPlayer.setOnErrorListener(this);
        mAudioPlayer.setOnStateChangedListener(this);
    }

    /**
     * From Lollipop on, stretches the title background over the status bar plus the title bar,
     * starting fully transparent, and pushes the title bar down by the status bar height. Example:
     * a 24 px status bar and a 48 px title bar give a 72 px background and a 24 px top margin.
     * Older versions, or a missing view, leave the layout as it is.
     */
    protected void layoutTimelineTitle() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        if (mTitleBarBg == null || mTitleBar == null) return;
        mTitleBarBg.setAlpha(0);
        int statusHeight = ScreenUtils.getStatusBarHeight(getContext());
        int titleHeight = statusHeight +
                getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTitleBarBg.getLayoutParams();
        layoutParams.height = titleHeight;
        mTitleBarBg.setLayoutParams(layoutParams);
        mTitleBarBg.setVisibility(View.VISIBLE);

        layoutParams = (FrameLayout.LayoutParams) mTitleBar.getLayoutParams();
        layoutParams.topMargin = statusHeight;
        mTitleBar.setLayoutParams(layoutParams);
    }

    /**
     * Sets the title to the date of the lowest visible activity row whose top lies above the
     * threshold line, scanning children from the bottom up. List positions include header views,
     * so an mItems index is a list position minus the header count, and the i-th child counted
     * from the bottom is getChildAt(visibleItemCount - 1 - i). Rows other than ACTI and LIT_ACT
     * are skipped.
     */
    protected void changeTitleByScroll(int firstVisibleItem, int visibleItemCount) {
        if (mTitleBar == null) return;
        int headerCount = mListView.getHeaderViewsCount();
        float alertPosition = POSITION_TO_CHANGE_DATE;
        // Integer division: 1920 / 1080 is 1 and keeps one third, while 2340 / 1080 is 2 and
        // switches to one quarter.
        if (mScreenHeight / mScreenWidth >= 2) alertPosition = POSITION_TO_CHANGE_DATE_LONG;
        if (mItems != null && mItems.size() > 0) {
            BaseItem item;
            View view;
            try {
                // Some header views are still on screen. Example: 1 header, firstVisibleItem 0 and
                // 4 children give 3 visible item rows, hideNumInHeader 1, showNumInFooter 3 and
                // firstItemPos 2, so the loop visits item 2 at child 3, item 1 at child 2 and item
                // 0 at child 1.
                if (firstVisibleItem < headerCount) {
                    int visibleItemNum = (firstVisibleItem + visibleItemCount) - headerCount;
                    if (visibleItemNum > 0) {
                        int hideNumInHeader = headerCount - firstVisibleItem;
                        int showNumInFooter = visibleItemCount - hideNumInHeader;
                        int firstItemPos = visibleItemNum - 1;
                        for (int i = 0; i < showNumInFooter; i++) {
                            int pos = firstItemPos - i;
                            if (pos < 0 || pos >= mItems.size()) {
                                continue;
                            }
                            item = mItems.get(pos);
                            Date timeLineTime = null;
                            if (item == null) continue;
                            if (item.itemType == TYPE_ACTI) {
                                timeLineTime = ((ActiListItem) item).time;
                            } else if (item.itemType == TYPE_LIT_ACT) {
                                LitActivityItem litActivityItem = (LitActivityItem) item;
                                timeLineTime = new Date(litActivityItem.actTime);
                            } else {
                                continue;
                            }
                            view = mListView.getChildAt(visibleItemCount - 1 - i);
                            if (view instanceof ActiListItemView) {
                                int[] location = new int[2];
                                view.getLocationOnScreen(location);
                                // The row's top is above the line, so it is the nearest dated row
                                // under it; its date wins and the scan stops.
                                if (location[1] < mScreenHeight * alertPosition) {
                                    mTitleBar.setTitle(getTitleDateString(timeLineTime));
                                    break;
                                }
                                // The scan reached the first item without finding a row above the
                                // line, so no date is shown yet.
                                if (pos == 0) {
                                    mTitleBar.setTitle("");
                                }
                            }
                        }
                    } else {
                        // Only header views are on screen.
                        mTitleBar.setTitle("");
                    }
                } else {
                    // With a single visible row, such as one tall activity, that row supplies the
                    // date directly without a position check.
                    if (visibleItemCount == 1) {
                        item = mItems.get(firstVisibleItem - headerCount);
                        if (item == null) return;
                        Date timeLineTime = null;
                        if (item.itemType == TYPE_ACTI) {
                            timeLineTime = ((ActiListItem) item).time;
                        } else if (item.itemType == TYPE_LIT_ACT) {
                            LitActivityItem litActivityItem = (LitActivityItem) item;
                            timeLineTime = new Date(litActivityItem.actTime);
                        } else {
                            return;
                        }
                        mTitleBar.setTitle(getTitleDateString(timeLineTime));
                        return;
                    } else if (visibleItemCount > 1) {
                        // Index of the bottom visible item. Example: firstVisibleItem 5, 1 header
                        // and 3 children give 6, and the loop then visits items 6, 5 and 4 at
                        // children 2, 1 and 0.
                        int firstItemPos = firstVisibleItem - headerCount + visibleItemCount - 1;
                        for (int i = 0; i < visibleItemCount; i++) {
                            int pos = firstItemPos - i;
                            if (pos < 0 || pos >= mItems.size()) {
                                continue;
                            }
                            item = mItems.get(pos);
                            Date timeLineTime = null;
                            if (item == null) continue;
                            if (item.itemType == TYPE_ACTI) {
                                timeLineTime = ((ActiListItem) item).time;
                            } else if (item.itemType == TYPE_LIT_ACT) {
                                LitActivityItem litActivityItem = (LitActivityItem) item;
                                timeLineTime = new Date(litActivityItem.actTime);
                            } else {
                                continue;
                            }
                            view = mListView.getChildAt(visibleItemCount - 1 - i);
                            if (view instanceof ActiListItemView) {
                                int[] location = new int[2];
                                view.getLocationOnScreen(location);
                                if (location[1] < mScreenHeight * alertPosition) {
                                    // This is the top child. When even its bottom edge is above
                                    // the line and the next item is not an activity row, the title
                                    // is cleared instead of showing this row's date.
                                    if (visibleItemCount - 1 == i) {
                                        if (location[1] + view.getHeight() < mScreenHeight * alertPosition) {
                                            BaseItem next = mItems.get(pos + 1);
                                            if (next.itemType != TYPE_ACTI &&
                                                    next.itemType != TYPE_LIT_ACT) {
                                                mTitleBar.setTitle("");
                                                break;
                                            }
                                        }
                                    }
                                    mTitleBar.setTitle(getTitleDateString(timeLineTime));
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty string for null, otherwise the date formatted by
     * DateConverter.getDataFormat1 for the current context.
     */
    protected String getTitleDateString(Date date) {
        if (date == null) return "";
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        return DateConverter.getDataFormat1(date, getContext());
    }

    /**
     * Makes the view-all text dismiss itself on the first touch. The listener returns true for
     * every event, so touches on it never reach the views below.
     */
    protected void initCommentViewAll() {
        if (rootView == null) return;
        mViewAllTv = (TextView) findViewById(R.id.view_all);
        if (mViewAllTv == null) return;
        mViewAllTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setCommentViewAllVisible(false, null);
                }
                return true;
            }
        });

    }

    /**
     * Fades the view only on a real change of visibility. The text is set only while turning
     * visible, so asking to show it while it already shows keeps the old name. Hiding uses GONE,
     * and a later show accepts either INVISIBLE or GONE.
     */
    protected void setCommentViewAllVisible(boolean visible, String name) {
        if (mViewAllTv == null) {
            return;
        }
        if (visible) {
            if (mViewAllTv.getVisibility() == View.INVISIBLE ||
                    mViewAllTv.getVisibility() == View.GONE) {
                mViewAllTv.setText(name);
                Animation animation = AnimationUtils.loadAnimation(getContext(),
                        android.R.anim.fade_in);
                mViewAllTv.startAnimation(animation);
                mViewAllTv.setVisibility(View.VISIBLE);
            }
        } else if (mViewAllTv.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getContext(),
                    android.R.anim.fade_out);
            mViewAllTv.startAnimation(animation);
            mViewAllTv.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the bt_content view to the comment helper as its parent. It does nothing if the helper
     * was not created, so it has to run after onActivityCreated.
     */
    protected void initRoot() {
        if (rootView == null) return;
        View content = findViewById(R.id.bt_content);
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setUpParent(content);
        }
    }

    /**
     * Tears down the helper, detaches the adapter from the list and clears the log listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAddCommentHelper != null) {
            mAddCommentHelper.onDestroy();
        }
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        if (mLogHelper != null) {
            mLogHelper.setLogListener(null);
        }
    }

    /**
     * Restarts view logging from the rows now on screen, so rows visible on return are counted
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
        if (mAddCommentHelper != null) {
            mAddCommentHelper.onResume();
        }
        if (mListView != null && mLogHelper != null) {
            mLogHelper.resumeLog(mListView, mListView.getFirstVisiblePosition(),
                    mListView.getChildCount());
        }
    }

    /**
     * Stops audio with change false whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
        stopAudioPlayer(false);
    }

    /**
     * Appends the comment from a successful add to the matching baby row. The long-list flag is
     * computed before the count rises: with praiseNum 9 the new item gets false and praiseNum then
     * becomes 10. A failed message, a missing response or comment, or an activity not in mItems
     * changes nothing.
     */
    private void addCommentToItem(Message msg, long actId) {
        if (!isMessageOK(msg)) {
            return;
        }
        CommentRes res = (CommentRes) msg.obj;
        if (res == null) {
            return;
        }
        Comment comment = res.getComment();
        if (comment == null) {
            return;
        }
        ActiListItem actItem = getActItemById(actId);
        if (actItem != null) {
            ActiListItem.ActCommentItem commentItem = new ActiListItem.ActCommentItem(
                    comment, 0, actItem.praiseNum >= 10,
                    getContext());
            if (actItem.commentList == null) {
                actItem.commentList = new ArrayList<>();
            }
            actItem.commentList.add(commentItem);
            actItem.praiseNum++;
            notifyDataChanged();
        }
    }

    /**
     * Class counterpart of addCommentToItem; the long-list flag and the count use commentNum.
     */
    private void addLitCommentToItem(Message msg, long actId){
        if (!isMessageOK(msg)) {
            return;
        }
        com.dw.btime.dto.litclass.CommentRes res = (com.dw.btime.dto.litclass.CommentRes) msg.obj;
        if (res == null || res.getComment() == null) {
            return;
        }
        LitActivityItem actItem = getLitActItemById(actId);
        if (actItem != null) {
            CommentItem commentItem = new CommentItem(0,
                    res.getComment(), actItem.commentNum >= 10, getContext());
            if (actItem.commentList == null) {
                actItem.commentList = new ArrayList<>();
            }
            actItem.commentList.add(commentItem);
            actItem.commentNum++;
            notifyDataChanged();
        }
    }

    /**
     * Applies a quick like from a server result to the matching row, building one from the
     * arguments when the response carries none. Each owner keeps at most one like, since that
     * owner's existing entry is removed first. If the owner already had the same type, the type
     * becomes 9999 and nothing is re-added. Example: an owner with type 2 who sends type 2 loses
     * the like, while sending type 3 replaces it.
     */
    private void addQuickLikeToItem(Message msg, long actId, long userId, long kid, int type) {
        if (!isMessageOK(msg)) {
            return;
        }
        ActiListItem actItem = getActItemById(actId);
        QuickLikeRes res = (QuickLikeRes) msg.obj;
        QuickLike like = null;
        if (res != null) {
            like = res.getQuickLike();
        }
        if (actItem != null) {
            if (like == null) {
                like = new QuickLike();
                like.setActid(actId);
                like.setOwner(userId);
                like.setOwnerName(ActiListItem.getLocalCommentOwner(userId, mCurBid,
                        BTEngine.singleton().getActivityMgr().findActivity(mCurBid, actId)));
                like.setType(type);
            }
            List<ActiListItem.QuickLikeItem> items = actItem.likeList;
            // The duplicate check reads the like's owner and type, so it is skipped when either is
            // null.
            if (items != null && like.getOwner() != null && like.getType() != null) {
                for (ActiListItem.QuickLikeItem likeItem : items) {
                    if (likeItem != null && likeItem.owner == userId
                            && likeItem.likeType == type) {
                        // 9999: the same like again, which cancels it
                        like.setType(9999);
                        break;
                    }
                }
            }
            // kid takes the id passed in from the message headers.
            ActiListItem.QuickLikeItem likeItem = new ActiListItem.QuickLikeItem(like);
            likeItem.kid = kid;
            if (actItem.likeList == null) {
                actItem.likeList = new ArrayList<>();
            }
            // Only the first entry of the same owner is removed.
            int i = 0;
            for (; i < actItem.likeList.size(); i++) {
                ActiListItem.QuickLikeItem item = actItem.likeList.get(i);
                if (item != null && item.owner == likeItem.owner) {
                    actItem.likeList.remove(i);
                    break;
                }
            }
            if (likeItem.likeType != 9999) {
                actItem.likeList.add(likeItem);
            }
            notifyDataChanged();
        }
    }

    /**
     * Class counterpart of addQuickLikeToItem, with the same one-like-per-owner rule and the same
     * toggle-off through 9999.
     */
    private void addLitQuickLikeToItem(Message msg, long actId, long userId, long kid, int type) {
        if (!isMessageOK(msg)) {
            return;
        }
        LitActivityItem actItem = getLitActItemById(actId);
        com.bravero.webser.litclass.api.QuickLikeRes res =
                (com.bravero.webser.litclass.api.QuickLikeRes) msg.obj;
        com.dw.btime.dto.litclass.QuickLike like = null;
        if (res != null) {
            like = res.getQuickLike();
        }
        if (actItem != null) {
            if (like == null) {
                like = new com.dw.btime.dto.litclass.QuickLike();
                like.setActid(actId);
                like.setOwner(userId);
                like.setOwnerName(LitActivityItem.getLocalCommentOwner(userId,
                        BTEngine.singleton().getLitClassMgr().findActivity(mCurCid, actId)));
                like.setType(type);
            }
            List<QuickLikeItem> items = actItem.likeList;
            if (items != null && like.getOwner() != null && like.getType() != null) {
                for (QuickLikeItem likeItem : items) {
                    if (likeItem != null && likeItem.owner == userId
                            && likeItem.likeType == type) {
                        like.setType(9999);
                        break;
                    }
                }
            }
            QuickLikeItem likeItem = new QuickLikeItem(0, like);
            likeItem.kid = kid;
            if (actItem.likeList == null) {
                actItem.likeList = new ArrayList<>();
            }
            int i = 0;
            for (; i < actItem.likeList.size(); i++) {
                QuickLikeItem item = actItem.likeList.get(i);
                if (item != null && item.owner == likeItem.owner) {
                    actItem.likeList.remove(i);
                    break;
                }
            }
            if (likeItem.likeType != 9999) {
                actItem.likeList.add(likeItem);
            }
            notifyDataChanged();
        }
    }

    /**
     * Removes the first like owned by userId and redraws; no match, or a failed message, changes
     * nothing.
     */
    private void removeQuickLikeFromItem(Message msg, long actId, long userId) {
        if (!isMessageOK(msg)) {
            return;
        }
        ActiListItem actItem = getActItemById(actId);
        if (actItem != null && actItem.likeList != null) {
            for (int i = 0; i < actItem.likeList.size(); i++) {
                ActiListItem.QuickLikeItem likeItem = actItem.likeList.get(i);
                if (likeItem != null && likeItem.owner == userId) {
                    actItem.likeList.remove(i);
                    notifyDataChanged();
                    return;
                }
            }
        }
    }

    /**
     * Class counterpart of removeQuickLikeFromItem.
     */
    private void removeLitQuickLikeFromItem(Message msg, long actId, long userId) {
        if (!isMessageOK(msg)) {
            return;
        }
        LitActivityItem actItem = getLitActItemById(actId);
        if (actItem != null && actItem.likeList != null) {
            for (int i = 0; i < actItem.likeList.size(); i++) {
                QuickLikeItem likeItem = actItem.likeList.get(i);
                if (likeItem != null && likeItem.owner == userId) {
                    actItem.likeList.remove(i);
                    notifyDataChanged();
                    return;
                }
            }
        }
    }

    /**
     * Subscribes to message topics. Each handler reads ids from message.getData(), where a missing
     * long reads as 0, takes arg1 as the result code and, for direct results, obj as the response.
     * The add and remove handlers first clear the helper's creating flag, so another submission
     * can start.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Feeds the Long carried in msg.obj to the player's seek cache, with 0 as the first
        // argument.
        registerMessageReceiver("key_audio_play_progress",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if(msg == null) {
                            return;
                        }
                        long pos = (Long) msg.obj;
                        if (mAudioPlayer != null) {
                            mAudioPlayer.updateSeekCache(0, pos);
                        }
                    }
                });
        // Three cases. is_module_skip hands the act id to updateListAfterSkipComment. from or
        // from_background reconciles a comment already inserted locally under the temporary id
        // lcommentid. Anything else appends the returned comment through addCommentToItem.
        registerMessageReceiver("/acti/comment/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                    mAddCommentHelper.setReplyName(null);
                }
                Bundle headers = message.getData();
                boolean addFrom = headers.getBoolean("from", false);
                boolean addFromBackground = headers.getBoolean("from_background", false);
                boolean isModuleSkip = headers.getBoolean("is_module_skip", false);
                long actId = headers.getLong("actid", 0);
                if (isModuleSkip) {
                    updateListAfterSkipComment(actId);
                } else if (addFrom || addFromBackground) {
                    long lCid = headers.getLong("lcommentid", 0);
                    // Without a temporary id there is no local comment to reconcile.
                    if (lCid == 0) return;
                    long cid = headers.getLong("commentid", 0);
                    if (mItems == null) return;
                    for (int i = 0; i < mItems.size(); i++) {
                        BaseItem baseItem = mItems.get(i);
                        if (baseItem == null || baseItem.itemType != TYPE_ACTI) {
                            continue;
                        }
                        ActiListItem actItem = (ActiListItem) baseItem;
                        // Only the first row with this act id is examined, and the handler returns
                        // after it whether or not a comment matched.
                        if (actItem.actId == actId) {
                            List<ActiListItem.ActCommentItem> commentList = actItem.commentList;
                            if (commentList == null || commentList.isEmpty()) return;
                            for (int j = 0; j < commentList.size(); j++) {
                                ActiListItem.ActCommentItem commentItem = commentList.get(j);
                                if (commentItem != null && commentItem.cid == lCid) {
                                    // Success swaps the temporary id for the server's commentid,
                                    // so later deletes by commentId find it. Codes 1005 and 3007
                                    // drop the local comment; other failures keep it.
                                    if (ErrorCode.isOK(message.arg1)) {
                                        commentItem.cid = cid;
                                    } else if (message.arg1 == 1005
                                            || message.arg1 == 3007) {
                                        commentList.remove(j);
                                    }
                                    notifyDataChanged();
                                    break;
                                }
                            }
                            return;
                        }
                    }
                } else {
                    addCommentToItem(message, actId);
                }
            }
        });
        // Class counterpart of the handler above; here only code 1005 drops the local comment.
        registerMessageReceiver("/litclass/acti/comment/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                    mAddCommentHelper.setReplyName(null);
                }
                Bundle headers = message.getData();
                boolean addFrom = headers.getBoolean("from", false);
                boolean addFromBackground = headers.getBoolean("from_background", false);
                boolean isModuleSkip = headers.getBoolean("is_module_skip", false);
                long actId = headers.getLong("actid", 0);
                if (isModuleSkip) {
                    updateListAfterSkipComment(actId);
                } else if (addFrom || addFromBackground) {
                    long lCid = headers.getLong("lcommentid", 0);
                    if (lCid == 0) return;
                    long cid = headers.getLong("commentid", 0);
                    if (mItems == null) return;
                    for (int i = 0; i < mItems.size(); i++) {
                        BaseItem baseItem = mItems.get(i);
                        if (baseItem == null || baseItem.itemType != TYPE_LIT_ACT) {
                            continue;
                        }
                        LitActivityItem litItem = (LitActivityItem) baseItem;
                        if (litItem.actId == actId) {
                            List<CommentItem> commentList = litItem.commentList;
                            if (commentList == null || commentList.isEmpty()) return;
                            for (int j = 0; j < commentList.size(); j++) {
                                CommentItem commentItem = commentList.get(j);
                                if (commentItem != null && commentItem.cid == lCid) {
                                    if (ErrorCode.isOK(message.arg1)) {
                                        commentItem.cid = cid;
                                    } else if (message.arg1 == 1005) {
                                        commentList.remove(j);
                                    }
                                    notifyDataChanged();
                                    break;
                                }
                            }
                            return;
                        }
                    }
                } else {
                    addLitCommentToItem(message, actId);
                }
            }
        });
        // Hides the wait dialog on any result. On success it removes the comment with commentId
        // from the act's list and lowers praiseNum by one; on failure it shows the error only
        // while the screen is not paused.
        registerMessageReceiver("/acti/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (getBTActivity() != null) {
                    getBTActivity().hideWaitDialog();
                }
                Bundle headers = message.getData();
                if (isMessageOK(message)) {
                    long cid = headers.getLong("commentId", 0);
                    long actId = headers.getLong("actid", 0);
                    ActiListItem actItem = getActItemById(actId);
                    if (actItem == null || actItem.commentList == null || actItem.commentList.isEmpty()) return;
                    List<ActiListItem.ActCommentItem> commentList = actItem.commentList;
                    for (int i = 0; i < commentList.size(); i++) {
                        ActiListItem.ActCommentItem commentItem = commentList.get(i);
                        if (commentItem != null) {
                            if (commentItem.cid == cid) {
                                commentList.remove(i);
                                actItem.praiseNum--;
                                notifyDataChanged();
                                break;
                            }
                        }
                    }
                } else if (!mPause) {
                    if (ErrorCode.isError(message.arg1)) {
                        CommonUI.showError(getContext(), message.arg1);
                    }
                }
            }
        });
        // Class counterpart; on success it lowers commentNum instead.
        registerMessageReceiver("/litclass/acti/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (getBTActivity() != null) {
                    getBTActivity().hideWaitDialog();
                }
                Bundle headers = message.getData();
                if (isMessageOK(message)) {
                    long cid = headers.getLong("commentId", 0);
                    long actId = headers.getLong("actid", 0);
                    LitActivityItem actItem = getLitActItemById(actId);
                    if (actItem == null || actItem.commentList == null || actItem.commentList.isEmpty())
                        return;
                    List<CommentItem> commentList = actItem.commentList;
                    for (int i = 0; i < commentList.size(); i++) {
                        CommentItem commentItem = commentList.get(i);
                        if (commentItem != null) {
                            if (commentItem.cid == cid) {
                                commentList.remove(i);
                                actItem.commentNum--;
                                notifyDataChanged();
                                break;
                            }
                        }
                    }
                } else if (!mPause) {
                    if (ErrorCode.isError(message.arg1)) {
                        CommonUI.showError(getContext(), message.arg1);
                    }
                }
            }
        });
        // For local submissions (from or from_background), addQuickLike already inserted the like
        // with kid set to the temporary id from the manager, and it is found here through
        // lcommentid. Success replaces kid with the server's commentid, code 1005 removes the
        // like, and other codes leave it. Other results go through addQuickLikeToItem, with
        // commentid as the kid.
        registerMessageReceiver("/acti/quicklike/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                }
                Bundle headers = message.getData();
                long actId = headers.getLong("actid", 0);
                long cid = headers.getLong("commentid", 0);
                long userId = headers.getLong("owner_id", 0);
                int type = headers.getInt("type", 0);
                boolean addFrom = headers.getBoolean("from", false);
                boolean addFromBackground = headers.getBoolean("from_background", false);
                if (addFrom || addFromBackground) {
                    long lCid = headers.getLong("lcommentid", 0);
                    if (lCid == 0) return;
                    if (mItems == null) return;
                    for (int i = 0; i < mItems.size(); i++) {
                        BaseItem baseItem = mItems.get(i);
                        if (baseItem == null || baseItem.itemType != TYPE_ACTI) {
                            continue;
                        }
                        ActiListItem actItem = (ActiListItem) baseItem;
                        if (actItem.actId == actId) {
                            List<ActiListItem.QuickLikeItem> likeList = actItem.likeList;
                            if (likeList == null || likeList.isEmpty()) return;
                            for (int j = 0; j < likeList.size(); j++) {
                                ActiListItem.QuickLikeItem likeItem = likeList.get(j);
                                if (likeItem.kid == lCid) {
                                    if (ErrorCode.isOK(message.arg1)) {
                                        likeItem.kid = cid;
                                    } else if (message.arg1 == 1005) {
                                        likeList.remove(j);
                                    }
                                    notifyDataChanged();
                                    break;
                                }
                            }
                            return;
                        }
                    }
                } else {
                    addQuickLikeToItem(message, actId, userId, cid, type);
                }
            }
        });
        // Class counterpart; on success it refreshes the local like from the response's QuickLike
        // rather than replacing kid.
        registerMessageReceiver("/litclass/acti/quicklike/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                }
                Bundle headers = message.getData();
                long actId = headers.getLong("actid", 0);
                long cid = headers.getLong("commentid", 0);
                long userId = headers.getLong("owner_id", 0);
                int type = headers.getInt("type", 0);
                boolean addFrom = headers.getBoolean("from", false);
                boolean addFromBackground = headers.getBoolean("from_background", false);
                if (addFrom || addFromBackground) {
                    long lCid = headers.getLong("lcommentid", 0);
                    if (lCid == 0) return;
                    if (mItems == null) return;
                    for (int i = 0; i < mItems.size(); i++) {
                        BaseItem baseItem = mItems.get(i);
                        if (baseItem == null || baseItem.itemType != TYPE_LIT_ACT) {
                            continue;
                        }
                        LitActivityItem litItem = (LitActivityItem) baseItem;
                        if (litItem.actId == actId) {
                            List<QuickLikeItem> likeList = litItem.likeList;
                            if (likeList == null || likeList.isEmpty()) return;
                            for (int j = 0; j < likeList.size(); j++) {
                                QuickLikeItem likeItem = likeList.get(j);
                                if (likeItem.kid == lCid) {
                                    if (ErrorCode.isOK(message.arg1)) {
                                        com.bravero.webser.litclass.api.QuickLikeRes res =
                                                (com.bravero.webser.litclass.api.QuickLikeRes) message.obj;
                                        if (res != null && res.getQuickLike() != null) {
                                            likeItem.update(res.getQuickLike());
                                        }
                                    } else if (message.arg1 == 1005) {
                                        likeList.remove(j);
                                    }
                                    notifyDataChanged();
                                    break;
                                }
                            }
                            return;
                        }
                    }
                } else {
                    addLitQuickLikeToItem(message, actId, userId, cid, type);
                }
            }
        });
        // Hides the wait dialog and releases the creating flag on every result, but takes the like
        // off the row only when the from header is false.
        registerMessageReceiver("/acti/quicklike/remove", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (getBTActivity() != null) {
                    getBTActivity().hideWaitDialog();
                }
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                }
                Bundle headers = message.getData();
                long actId = headers.getLong("actid", 0);
                long userId = headers.getLong("owner_id", 0);
                boolean removeFrom = headers.getBoolean("from", false);
                if (!removeFrom) {
                    removeQuickLikeFromItem(message, actId, userId);
                }
            }
        });
        // Class counterpart of the remove handler above.
        registerMessageReceiver("/litclass/acti/quicklike/remove", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (getBTActivity() != null) {
                    getBTActivity().hideWaitDialog();
                }
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                }
                Bundle headers = message.getData();
                long actId = headers.getLong("actid", 0);
                long userId = headers.getLong("owner_id", 0);
                boolean removeFrom = headers.getBoolean("from", false);
                if (!removeFrom) {
                    removeLitQuickLikeFromItem(message, actId, userId);
                }
            }
        });
    }

    /**
     * Hook for binding history rows; the base does nothing, so the row stays as inflated.
     */
    protected void onHistoryItem(View v, BaseItem item) {
    }

    /**
     * Hook run by the add-photo row's button; empty here.
     */
    protected void onClickAllAddPhoto() {
    }

    /**
     * Called after every in-place change to mItems in this class. It does nothing here, so those
     * changes reach the screen only through an override.
     */
    protected void notifyDataChanged() {
    }

    /**
     * As activity rows go to the scrap heap, clears their image slots 0 to 8 and drops their
     * drawing cache, so recycled rows hold no bitmaps from earlier items.
     */
    protected void init() {
        if (mListView != null) {
            mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
                @Override
                public void onMovedToScrapHeap(View view) {
                    if (view instanceof ActiListItemView) {
                        for (int i = 0; i < 9; i++) {
                            ((ActiListItemView) view).setImage(null, i);
                        }
                        view.destroyDrawingCache();
                    } else if (view instanceof ActiLocalListItemView) {
                        for (int i = 0; i < 9; i++) {
                            ((ActiLocalListItemView) view).setImage(null, i);
                        }
                        view.destroyDrawingCache();
                    }
                }
            });
        }
    }

    /**
     * Clears isAfterMore on every comment of the item and returns true when at least one flag was
     * set; a null item or an empty list returns false.
     */
    public boolean updateAfterMoreComment(ActiListItem actItem) {
        boolean updated = false;
        if (actItem != null && actItem.commentList != null && !actItem.commentList.isEmpty()) {
            for (int i = 0; i < actItem.commentList.size(); i++) {
                ActiListItem.ActCommentItem commentItem = actItem.commentList.get(i);
                if (commentItem != null && commentItem.isAfterMore) {
                    commentItem.isAfterMore = false;
                    updated = true;
                }
            }
        }
        return updated;
    }

    /**
     * Class counterpart over CommentItem.
     */
    public boolean updateAfterMoreComment(LitActivityItem actItem) {
        boolean updated = false;
        if (actItem != null && actItem.commentList != null && !actItem.commentList.isEmpty()) {
            for (int i = 0; i < actItem.commentList.size(); i++) {
                CommentItem commentItem = actItem.commentList.get(i);
                if (commentItem != null && commentItem.isAfterMore) {
                    commentItem.isAfterMore = false;
                    updated = true;
                }
            }
        }
        return updated;
    }

    /**
     * Only y is used: it becomes the distance for smoothScrollBy with a duration of 0, and x is
     * ignored.
     */
    private void scrollListBy(int x, int y) {
        if (mListView != null) {
            mListView.smoothScrollBy(y, 0);
        }
    }

    /**
     * Returns the first comment with this cid on the first baby row with this act id that has a
     * comment list, or null.
     */
    private ActiListItem.ActCommentItem getActCommentItem(long actId, long cid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == TYPE_ACTI) {
                    ActiListItem item = (ActiListItem) baseItem;
                    if (item.actId == actId && item.commentList != null) {
                        for (int j = 0; j < item.commentList.size(); j++) {
                            ActiListItem.ActCommentItem commentItem =
                                    (ActiListItem.ActCommentItem) item.commentList.get(j);

                            if (commentItem != null && commentItem.cid == cid) {

                                return commentItem;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public int getBTItemMoreType() {
        return TYPE_MORE;
    }

    /**
     * A touch scroll or a fling hides the helper's operation bar; going idle leaves it alone.
     */
    @Override
    public void onListScrollStateChanged(AbsListView view, int scrollState) {
        super.onListScrollStateChanged(view, scrollState);
        switch(scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            break;

        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            if (mAddCommentHelper != null) {
                mAddCommentHelper.setOperBarVisible(false, true);
            }
            break;

        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            if (mAddCommentHelper != null) {
                mAddCommentHelper.setOperBarVisible(false, true);
            }
            break;
        }
    }

    /**
     * Forwards the visible range to the view log helper, which reports newly seen rows through
     * mLogListener.
     */
    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (mLogHelper != null) {
            mLogHelper.onScrollLog(view, firstVisibleItem, visibleItemCount);
        }
    }

    /**
     * Returns the audio zone of the row showing this holder's activity, or null if the item is
     * missing or off screen. The mItems index becomes a child index by subtracting the first
     * visible position and adding the header count: with 1 header and first position 4, item 5 is
     * child 2.
     */
    private View findAudioZoneView(ActiAudioHolder holder) {
        if (mItems == null) return null;
        int index = -1;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem.itemType == TYPE_ACTI) {
                ActiListItem item = (ActiListItem) baseItem;
                if (item.actId == holder.id) {
                    index = i;
                    break;
                }
            } else if (baseItem.itemType == TYPE_LIT_ACT) {
                LitActivityItem item = (LitActivityItem) baseItem;
                if (item.actId == holder.id) {
                    index = i;
                    break;
                }
            }
        }
        if (index == -1) return null;
        int headerViewCount = mListView.getHeaderViewsCount();
        int firstVisibleItem = mListView.getFirstVisiblePosition();
        int visibleItemCount = mListView.getChildCount();
        // The row is on screen when its index lies in [first - headers, first - headers +
        // children).
        if (index >= (firstVisibleItem -headerViewCount) && index < firstVisibleItem -headerViewCount + visibleItemCount) {
            int pos = (index - firstVisibleItem) + headerViewCount;
            // Local timeline pages use ActiLocalListItemView rows and all others ActiListItemView,
            // matching the choice made in getView.
            if (getPageType() == PAGE_TIMELINE_LOCAL) {
                return ((ActiLocalListItemView)mListView.getChildAt(pos)).getAudioZone();
            } else {
                return ((ActiListItemView)mListView.getChildAt(pos)).getAudioZone();
            }
        }
        return null;
    }

    /**
     * Pushes a player state to the audio zone only when the row is on screen; off-screen rows pick
     * up the state when getView binds them again.
     */
    private void setAudioState(ActiAudioHolder holder, int state) {
        View view = findAudioZoneView(holder);
        if (view != null) {
            ActivityAudioZone audioZone = (ActivityAudioZone) view;
            audioZone.stateChanged(state);
        }
    }

    /**
     * Ignores changes not flagged as audio and calls made while no holder is set. State 0 also
     * resets the row's progress to 0.
     */
    @Override
    public void onStateChanged(int state, boolean isAudio) {
        ActiAudioHolder holder = (ActiAudioHolder) mAudioPlayer.getTag();
        if (holder != null && isAudio) {
            setAudioState(holder, state);
            if (state == 0) {
                changeAudioProgress(0, holder.id);
            }
        }
    }

    /**
     * Converts the player position to a percentage of the zone's duration and pushes it to the
     * row; example: position 1500 of duration 6000 gives 25. Nothing changes while the user drags
     * the seek bar, when the row is off screen, or when the duration or the percentage is 0.
     */
    @Override
    public void onPosition(final int position) {
        ActiAudioHolder holder = (ActiAudioHolder) mAudioPlayer.getTag();
        if (holder != null) {
            View view = findAudioZoneView(holder);
            if (view != null) {
                ActivityAudioZone audioZone = (ActivityAudioZone) view;
                if (!audioZone.isSeeking()) {
                    // Positive positions are also stored in the seek cache under this act id,
                    // which updateItemAudioProgress reads back.
                    if (position > 0 && mAudioPlayer != null) {
                        mAudioPlayer.updateSeekCache(position, holder.id);
                    }
                    int duration = audioZone.getDuration();
                    if (duration > 0) {
                        int progress = (int) (position * 100 / duration);
                        if (progress > 0) {
                            changeAudioProgress(progress, holder.id);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the percentage, capped at 100, on the matching item so that binding the row again
     * keeps it, then updates the row if it is on screen; getChildAt returns null for positions
     * outside the visible children.
     */
    protected void changeAudioProgress(int audioProgress, long actId) {
        if (mItems == null || mListView == null) {
            return;
        }
        if (audioProgress > 100) {
            audioProgress = 100;
        }
        int headerCount = mListView.getHeaderViewsCount();
        int firstVisibleItem = mListView.getFirstVisiblePosition();
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem == null) {
                continue;
            }
            if (baseItem.itemType == TYPE_ACTI) {
                ActiListItem item = (ActiListItem) baseItem;
                if (item.actId == actId) {
                    item.audioProgress = audioProgress;
                    int pos = (i - firstVisibleItem) + headerCount;
                    View view = mListView.getChildAt(pos);
                    if (view != null) {
                        if (view instanceof ActiListItemView) {
                            ((ActiListItemView) view).setAudioProgress(audioProgress);
                        } else if (view instanceof ActiLocalListItemView) {
                            ((ActiLocalListItemView) view).setAudioProgress(audioProgress);
                        }
                    }
                    break;
                }
            } else if (baseItem.itemType == TYPE_LIT_ACT) {
                LitActivityItem item = (LitActivityItem) baseItem;
                if (item.actId == actId) {
                    item.audioProgress = audioProgress;
                    int pos = (i - firstVisibleItem) + headerCount;
                    View view = mListView.getChildAt(pos);
                    if (view != null) {
                        if (view instanceof ActiListItemView) {
                            ((ActiListItemView) view).setAudioProgress(audioProgress);
                        } else if (view instanceof ActiLocalListItemView) {
                            ((ActiLocalListItemView) view).setAudioProgress(audioProgress);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Audio player errors are shown as a standard error message.
     */
    @Override
    public void onError(int errMsg) {
        CommonUI.showError(getContext(), errMsg);
    }

    /**
     * Row callback for remote audio; playAudio holds the pause, resume and switch rules.
     */
    @Override
    public void onAudioPlay(long actId, String url, String filePath) {
        playAudio(actId, url, filePath);
    }

    /**
     * Always records the seek in the cache for this act; the live player jumps only when it
     * currently holds this act. The item's stored progress is then recomputed.
     */
    @Override
    public void onSeekTo(int position, long actId) {
        if (mAudioPlayer != null) {
            mAudioPlayer.updateSeekCache(position, actId);
            ActiAudioHolder holder = (ActiAudioHolder) mAudioPlayer.getTag();
            if (holder != null && holder.id == actId) {
                mAudioPlayer.seekTo(position);
            }
            updateAudioSeek(actId, position);
        }
    }

    /**
     * Finds the row for actId and, when it is on screen and its audio zone reports a positive
     * duration, sets the stored progress to position * 100 / duration; example: 2000 of 8000 gives
     * 25. A row off screen keeps its old progress.
     */
    private void updateAudioSeek(long actId, int position) {
        if (mItems == null) return;
        int index = -1;
        ActivityAudioZone audioZone = null;
        ActiListItem actItem = null;
        LitActivityItem litActItem = null;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem == null) {
                continue;
            }
            if (baseItem.itemType == TYPE_ACTI) {
                actItem = (ActiListItem) baseItem;
                if (actItem.actId == actId) {
                    index = i;
                    break;
                }
            } else if (baseItem.itemType == TYPE_LIT_ACT) {
                litActItem = (LitActivityItem) baseItem;
                if (litActItem.actId == actId) {
                    index = i;
                    break;
                }
            }
        }
        if (index == -1) return;
        int headerViewCount = mListView.getHeaderViewsCount();
        int firstVisibleItem = mListView.getFirstVisiblePosition();
        int visibleItemCount = mListView.getChildCount();
        if (index >= (firstVisibleItem -headerViewCount) && index < firstVisibleItem -headerViewCount + visibleItemCount) {
            int pos = (index - firstVisibleItem) + headerViewCount;
            if (getPageType() == PAGE_TIMELINE_LOCAL) {
                audioZone = ((ActiLocalListItemView)mListView.getChildAt(pos)).getAudioZone();
            } else {
                audioZone = ((ActiListItemView)mListView.getChildAt(pos)).getAudioZone();
            }
        }
        if (audioZone != null) {
            if (audioZone.getDuration() > 0) {
                if (actItem != null) {
                    actItem.audioProgress = (int) (position * 100 / audioZone.getDuration());
                } else if (litActItem != null) {
                    litActItem.audioProgress = (int) (position * 100 / audioZone.getDuration());
                }
            }
        }
    }

    /**
     * Subclasses return one of the PAGE_ constants; -1 here matches none of them, so
     * ActiListItemView rows and the non-local branches are used.
     */
    protected int getPageType() {
        return -1;
    }

    /**
     * Tapping the activity that is already loaded pauses it if it is playing or resumes it if it
     * is paused. Any other tap stops the current playback with change true and, if a url is given,
     * starts the new one with a fresh holder as the player's tag and pauses the app's music
     * service. A null url after stopping leaves nothing playing.
     */
    private void playAudio(long actId, String url, String filePath) {
        ActiAudioHolder holder = (ActiAudioHolder) mAudioPlayer.getTag();
        if (holder != null) {
            if (holder.id == actId) {
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.pausePlay();
                    return;
                } else if (mAudioPlayer.isPaused()) {
                    mAudioPlayer.startFromPaused();
                    return;
                }
            }
            stopAudioPlayer(true);
        }
        if (url == null) {
            return;
        }
        holder = new ActiAudioHolder();
        holder.id = actId;
        mAudioPlayer.startPlay(url, filePath, holder);
        Utils.pauseMusicService();
    }

    private void stopAudioPlayer(boolean change) {
        if (mAudioPlayer != null) {
            mAudioPlayer.stopPlay(change);
        }
    }

    /**
     * Player tag for the playing activity; id holds the actId that rows compare against.
     */
    public static class ActiAudioHolder {
        public long id;
    }

    /**
     * Returns the first label that applies to the date time, or null. Outside the class zone it
     * first checks the solar anniversary of birth and gives the age in years: the same month and
     * day two years after birth gives 2. Then, as the comments below mark, come the lunar
     * anniversary, solar and lunar festivals, Father's and Mother's Day, and the eve check.
     */
    private String getFestivalText(Date birth, Date time) {
        if (birth == null || time == null) return null;
        Calendar cal = DateUtils.calendarInstance();
        cal.setTime(birth);
        int year = cal.get(Calendar.YEAR);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        cal.setTime(time);
        int iYear = cal.get(Calendar.YEAR);
        int iDay = cal.get(Calendar.DAY_OF_MONTH);
        int iMonth = cal.get(Calendar.MONTH) + 1;
        long [] birthLunar = DateUtils.calLunarDate(year, month, day);
        long [] lunarData = DateUtils.calLunarDate(iYear, iMonth, iDay);

        if (!isLitZone()) {
            //1.Full year
            if (iMonth == month && iDay == day && iYear > year) {
                return getString(R.string.str_time_line_full_year, iYear - year);
            }
            //2.Full year lunar
            if (birthLunar != null && lunarData != null) {
                if ((birthLunar[1] == lunarData[1])
                        && (birthLunar[2] == lunarData[2])
                        && (lunarData[0] > birthLunar[0])) {
                    return getString(R.string.lunar_birth);
                }
            }
        }
        //3.Special Festival Solar
        String festival = DateUtils.getSolarFestival(getContext(), iYear, iMonth, iDay);
        if (festival != null) {
            return festival;
        }
        //4.Special Festival Lunar
        if (lunarData != null) {
            festival = DateUtils.getLunarFestival(getContext(), lunarData);
            if (festival != null) {
                return festival;
            }
        }
        //5.Father's Day,Mother's Day
        if (DateUtils.isFatherDay(cal)) {
            return getString(R.string.father_day);
        } else if (DateUtils.isMotherDay(cal)) {
            return getString(R.string.mother_day);
        }
        //6.Chuxi
        if (lunarData != null && lunarData[1] == 12 && lunarData[2] >= 28) {
            // cal is advanced one day only after the Father's and Mother's Day checks have used
            // it. When the lunar date is in month 12 from day 28 on and the next day is lunar 1/1,
            // the eve label is returned.
            long[] nextDay = null;
            cal.add(Calendar.DAY_OF_MONTH, 1);
            nextDay = DateUtils.calLunarDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
            if (nextDay != null && nextDay[1] == 1 && nextDay[2] == 1) {
                return DateUtils.getChuxi(getContext());
            }
        }
        return null;
    }
    /**
     * Computes each baby row's day count and label. Consecutive rows with the same count form a
     * run: only the first keeps its count and gets festival or yunDate set, and later ones get
     * days 0, so counts 40, 40, 39 are stored as 40, 0, 39. Pregnancy counts come from BTDateUtils
     * with the baby, other counts from DateUtils and mBirthday. Any exception is printed and the
     * remaining rows are left as they are.
     */
    protected void mergeBabyDays() {
        try {
            if (mItems != null) {
                boolean isActShowDays = BTEngine.singleton().getConfig().isActShowDays();
                // Starts below any real count, so the first row always starts a run.
                int preDays = Integer.MIN_VALUE;
                for (int i = 0; i < mItems.size(); i++) {
                    if (mItems.get(i) != null && mItems.get(i).itemType == TYPE_ACTI) {
                        ActiListItem baseItem = (ActiListItem) mItems.get(i);
                        if (baseItem == null || baseItem.time == null) continue;
                        boolean isPreg = Utils.isPregnancy(mCurrentBaby);
                        boolean isBorned = Utils.isBorned(mCurrentBaby);
                        int days;
                        if (isPreg) {
                            days = BTDateUtils.calculateDay(mCurrentBaby, baseItem.time);
                        } else {
                            days = DateUtils.calculateDay(mBirthday, baseItem.time);
                        }
                        if (days != preDays) {
                            baseItem.days = days;
                            if (isPreg) {
                                // Pregnancy counts from 1 to 294 show a festival if one applies,
                                // otherwise the yun day label. Outside that range a count of 0 is
                                // stored as -1 and the label falls back to the weekday.
                                if (days <= 294 && days > 0) {
                                    baseItem.yunDate = null;
                                    baseItem.festival = getFestivalText(mBirthday, baseItem.time);
                                    if (TextUtils.isEmpty(baseItem.festival)) {
                                        baseItem.yunDate = BTDateUtils.getYunDay(getContext(), days);
                                    }
                                } else {
                                    if (days == 0) baseItem.days = -1;
                                    baseItem.yunDate = null;
                                    baseItem.festival = getFestivalText(mBirthday, baseItem.time);
                                    if (baseItem.festival == null) {
                                        Calendar cal = DateUtils.calendarInstance();
                                        cal.setTime(baseItem.time);
                                        baseItem.festival = Common.toLocalWeek(getContext(), cal.get(Calendar.DAY_OF_WEEK) - 1);
                                    }
                                }
                            } else {
                                // Dates before the birth date. For a born baby the count is redone
                                // from the due date; from 1 to 294 it shows a festival or the yun
                                // day, otherwise setFestival gives a festival or the weekday.
                                if (days < 1) {
                                    if (isBorned) {
                                        int bornDays = BTDateUtils.calculateBorn(mCurrentBaby.getEdcTime(), baseItem.time);
                                        if (bornDays <= 294 && bornDays > 0) {
                                            baseItem.festival = getFestivalText(mBirthday, baseItem.time);
                                            if (TextUtils.isEmpty(baseItem.festival)) {
                                                baseItem.yunDate = BTDateUtils.getYunDay(getContext(), bornDays);
                                            } else {
                                                baseItem.yunDate = null;
                                            }
                                        } else {
                                            baseItem.yunDate = null;
                                            setFestival(baseItem);
                                        }
                                    } else {
                                        baseItem.yunDate = null;
                                        setFestival(baseItem);
                                    }
                                } else {
                                    // On or after birth. iTime holds the year, month and day gap
                                    // between the date and mBirthday, and the gap stays at zeros
                                    // when it is null.
                                    baseItem.yunDate = null;
                                    ArrayList<Integer> iTime = null;
                                    int futureMonth = 0, futureDay = 0, futureYear = 0;
                                    iTime = BTDateUtils.calendarInterval(baseItem.time, mBirthday);
                                    if (iTime != null) {
                                        futureYear = iTime.get(0);
                                        futureMonth = iTime.get(1);
                                        futureDay = iTime.get(2);
                                    }
                                    // Under two years: day 31 and day 100 have fixed labels,
                                    // otherwise full months, then a festival, then a plain day
                                    // count. Counts under 100 use the plural resource; larger ones
                                    // show the number up to 9999, and 9999+ beyond that, when
                                    // isActShowDays, or the age string otherwise.
                                    if (isLess2YearsOld(futureYear, futureMonth, futureDay)) {
                                        if (days == 31) {
                                            baseItem.festival = getString(R.string.str_babyinfo_30days);
                                        } else if (days == 100) {
                                            baseItem.festival = getString(R.string.str_timelinestatis_days100);
                                        } else {
                                            baseItem.festival = DateUtils.getFullMonths(getContext(), mBirthday, baseItem.time);
                                            if (baseItem.festival == null) {
                                                baseItem.festival = getFestivalText(mBirthday, baseItem.time);
                                                if (baseItem.festival == null) {
                                                    if (days < 100){
                                                        int inDays = days ;
                                                        baseItem.festival = getContext().getResources().getQuantityString(R.plurals.str_timelinestatis_days, inDays, inDays);
                                                    } else {
                                                        if (isActShowDays) {
                                                            if (days <= 9999) {
                                                                baseItem.festival = getString(R.string.str_timelinestatis_days1, days);
                                                            } else {
                                                                baseItem.festival = "9999+";
                                                            }
                                                        } else {
                                                            baseItem.festival = BTDateUtils.getBabyAge(getContext(), mBirthday, baseItem.time, true);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // Two years or older: full months, then a festival, then
                                        // the age string.
                                        baseItem.festival = DateUtils.getFullMonths(getContext(), mBirthday, baseItem.time);
                                        if (baseItem.festival == null) {
                                            baseItem.festival = getFestivalText(mBirthday, baseItem.time);
                                        }
                                        if (baseItem.festival == null) {
                                            baseItem.festival = BTDateUtils.getBabyAge(getContext(), mBirthday, baseItem.time, true);
                                        }
                                    }
                                }
                            }
                            preDays = days;
                        } else {
                            baseItem.days = 0;
                        }
                        mItems.set(i, baseItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the gap is under two years, or exactly two years with no extra months or days.
     * Examples: (1, 11, 30) and (2, 0, 0) are true; (2, 0, 1) and (3, 0, 0) are false.
     */
    public static boolean isLess2YearsOld(int year, int month, int day) {
        if (year < 2) {
            return true;
        } else if (year == 2) {
            if (month <= 0 && day <= 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Class counterpart of mergeBabyDays. It counts days from the class create time to each
     * activity time, keeps the count and a label only on the first row of each run of equal
     * counts, and sets days 0 on the rest; preDays starts at -2 so the first row is always
     * labelled.
     */
    public void mergeLitDays() {
        if (mItems != null) {
            Date createDate = null;
            if (mLitClass != null) {
                createDate = mLitClass.getCreateTime();
            }
            int preDays = -2;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == TYPE_LIT_ACT) {
                    LitActivityItem litBaseItem = (LitActivityItem) baseItem;
                    Date createDate1 = new Date(litBaseItem.actTime);
                    int days = DateUtils.calculateDay(createDate, createDate1);
                    if (days != preDays) {
                        litBaseItem.days = days;
                        setLitFestival(createDate, litBaseItem);
                        preDays = days;
                    } else {
                        litBaseItem.days = 0;
                    }
                }
            }
        }
    }

    /**
     * Uses the create date as the birth input to getFestivalText and falls back to the weekday
     * name; DAY_OF_WEEK - 1 maps Sunday to 0 through Saturday to 6.
     */
    private void setLitFestival(Date birth, LitActivityItem item) {
        item.festival = getFestivalText(birth, new Date(item.actTime));
        if (item.festival == null) {
            Calendar cal = DateUtils.calendarInstance();
            cal.setTimeInMillis(item.actTime);
            item.festival = Common.toLocalWeek(getContext(), cal.get(Calendar.DAY_OF_WEEK) - 1);
        }
    }

    /**
     * Baby counterpart of setLitFestival, using mBirthday.
     */
    private void setFestival(ActiListItem actiItem) {
        actiItem.festival = getFestivalText(mBirthday, actiItem.time);
        if (actiItem.festival == null) {
            Calendar cal = DateUtils.calendarInstance();
            cal.setTime(actiItem.time);
            actiItem.festival = Common.toLocalWeek(getContext(), cal.get(Calendar.DAY_OF_WEEK) - 1);
        }
    }

    /**
     * Cover and avatar hooks; empty here.
     */
    public void loadCover(Bitmap cover) {

    }

    public void updateCover(String coverUrl) {

    }

    public void loadAvatar(Bitmap avatar) {

    }

    public void updateAvatar(String avatarUrl) {

    }

    /**
     * Sent to the local large view as edit_show and quality_chooice_show; both are true here.
     */
    protected boolean canEdit() {
        return true;
    }

    protected boolean canQualityShow() {
        return true;
    }

    /**
     * Title background alpha from the scroll position; past the first list position it is 255.
     * With the first child on top, fading starts once it has scrolled half of 64 percent of its
     * height and reaches 255 at the full 64 percent. Example: height 500 gives 320 and a half of
     * 160; top -200 gives (200 - 160) / 160 * 255 = 63, and top -400 reaches the cap of 255.
     */
    protected int getAlpha() {
        int alpha = 0;
        if (mListView == null) return alpha;
        int firstVisibleItem = mListView.getFirstVisiblePosition();
        if (firstVisibleItem > 0) {
            return 255;
        }
        View child = mListView.getChildAt(0);
        if (child == null) {
            return alpha;
        }

        int top = child.getTop();
        int height = (int)(child.getHeight() * 0.64f);
        if (height <= 0) {
            return alpha;
        }
        if (firstVisibleItem == 0) {
            top = Math.abs(top);
            if(top >= height / 2) {
                int y = Math.abs(child.getTop()) - height / 2;
                alpha = (int)((float) (y)/(float)(height / 2) * 255);
            }
        }
        return alpha > 255 ? 255 : alpha;
    }

    /**
     * Returned by the adapter's isEnabled for every position.
     */
    protected boolean isEnable() {
        return true;
    }

    /**
     * Gives the comment helper the share data of the activity's first file item: the raw url or
     * JSON, a fitted image url and the cached path, each null when there is no file item.
     */
    @Override
    public void initShareUrl(long actId) {
        mAddCommentHelper.updateImImageUrl(getShareImUrl(actId));
        mAddCommentHelper.updateImageUrl(getShareImageUrl(actId));
        mAddCommentHelper.updateImagePath(getImageSharePath(actId));
    }

    @Override
    public void setMainBottomBarVisible(boolean visible) {

    }

    @Override
    public void setCommentOverlayVisible(boolean visible, String textHint) {

    }

    @Override
    public void setTimelineSearchCommentEtCursorVisible() {

    }

    /**
     * Shows the operation bar at the praise button of the row for actId. The row must be on screen
     * as an ActiListItemView and report a location. The baby path refreshes the helper with the
     * ActivityMgr activity and mCurBid, the class path with the LitClassMgr activity and mCurCid.
     * The reply act id is set and the quick-like views are logged even when no bar is shown.
     */
    @Override
    public void onShow(int type, long actId) {
        if (mItems == null || mListView == null) return;
        if (mAddCommentHelper == null) return;
        mAddCommentHelper.setReplyActId(actId);
        int headCount = mListView.getHeaderViewsCount();
        int firstPosition = mListView.getFirstVisiblePosition();
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) continue;
            if (item.itemType == TYPE_ACTI) {
                ActiListItem item1 = (ActiListItem) item;
                if (item1.actId == actId) {
                    int pos = i - firstPosition + headCount;
                    View view = mListView.getChildAt(pos);
                    if (view != null && view instanceof ActiListItemView) {
                        int [] r = ((ActiListItemView) view).getPraiseLocation();
                        if (r != null) {
                            mAddCommentHelper.updateBabyActivity(BTEngine.singleton().getActivityMgr().findActivity(mCurBid, actId));
                            mAddCommentHelper.showOperBar(mCurBid, actId, r[0], r[1]);
                        }
                    }
                    break;
                }
            } else if (item.itemType == TYPE_LIT_ACT) {
                LitActivityItem item1 = (LitActivityItem) item;
                if (item1.actId == actId) {
                    int pos = i - firstPosition + headCount;
                    View view = mListView.getChildAt(pos);
                    if (view != null && view instanceof ActiListItemView) {
                        int [] r = ((ActiListItemView) view).getPraiseLocation();
                        if (r != null) {
                            mAddCommentHelper.updateLitActivity(BTEngine.singleton().getLitClassMgr().findActivity(mCurCid, actId));
                            mAddCommentHelper.showOperBar(mCurCid, actId, r[0], r[1]);
                        }
                    }
                    break;
                }
            }
        }
        logQuickLikeViews();
    }

    /**
     * Sets the reply target and baby activity on the helper, then either opens the detail screen
     * focused on comments or shows the menu for the tapped comment, which is null if that comment
     * is no longer on the row.
     */
    @Override
    public void onCommentClick(long actId, long cid, boolean getDetail) {
        if (mAddCommentHelper == null) return;
        mAddCommentHelper.setReplyActId(actId);
        mAddCommentHelper.updateBabyActivity(BTEngine.singleton().getActivityMgr().findActivity(mCurBid, actId));
        if (getDetail) {
            toActivityDetail(actId, true);
        } else {
            ActiListItem.ActCommentItem commentItem = getActCommentItem(actId, cid);
            mAddCommentHelper.showCommentOper(commentItem, actId, mCurBid, true);
        }
    }

    /**
     * Long-press version: it always shows the comment menu, passing false where a tap passes true.
     */
    @Override
    public void onLongCommentClick(long actId, long cid) {
        if (mAddCommentHelper == null) return;
        mAddCommentHelper.setReplyActId(actId);
        mAddCommentHelper.updateBabyActivity(BTEngine.singleton().getActivityMgr().findActivity(mCurBid, actId));
        ActiListItem.ActCommentItem commentItem = getActCommentItem(actId, cid);
        mAddCommentHelper.showCommentOper(commentItem, actId, mCurBid, false);
    }

    /**
     * First baby row with this act id, or null.
     */
    protected ActiListItem getActItemById(long actId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == TYPE_ACTI) {
                    ActiListItem item = (ActiListItem) baseItem;
                    if (item.actId == actId) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * First class row with this act id, or null; getLitActivityItem runs the same search.
     */
    protected LitActivityItem getLitActItemById(long actId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == TYPE_LIT_ACT) {
                    LitActivityItem item = (LitActivityItem) baseItem;
                    if (item.actId == actId) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Hooks for opening the detail screen and for refreshing after a module-skip comment; both
     * empty here.
     */
    protected void toActivityDetail(long actId, boolean focusOnComment) {

    }

    protected void updateListAfterSkipComment(long actId) {

    }

    protected LitActivityItem getLitActivityItem(long actId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == TYPE_LIT_ACT) {
                    LitActivityItem item = (LitActivityItem) baseItem;
                    if (item.actId == actId) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Cached file path of the activity's first file item, or null.
     */
    protected String getImageSharePath(long actId) {
        String path = null;
        List<FileItem> fileItems = getFileItems(actId);
        if (fileItems != null) {
            FileItem fileItem = null;
            if (fileItems.size() > 0) {
                fileItem = fileItems.get(0);
            }
            if (fileItem != null) {
                path = fileItem.cachedFile;
            }
        }
        return path;
    }

    /**
     * Picks the baby or class row by isLitZone() and returns its file list, or null when the row
     * is missing.
     */
    private List<FileItem> getFileItems(long actId) {
        List<FileItem> fileItems = null;
        if (isLitZone()) {
            LitActivityItem litActivityItem = getLitActivityItem(actId);
            if (litActivityItem != null) {
                fileItems = litActivityItem.fileItemList;
            }
        } else {
            ActiListItem actiItem = getActItemById(actId);
            if (actiItem != null) {
                fileItems = actiItem.fileItemList;
            }
        }
        return fileItems;
    }

    /**
     * Builds a fitted image url for the first file at its display size and returns the first
     * element; returns null when there is no file, no FileData or no url.
     */
    private String getShareImageUrl(long actId) {
        String shareImageUrl = null;
        List<FileItem> fileItems = getFileItems(actId);
        if (fileItems != null) {
            FileItem fileItem = null;
            if (fileItems.size() > 0) {
                fileItem = fileItems.get(0);
            }
            if (fileItem == null) return null;
            FileData fd = (FileData) fileItem.fileData;
            if (fd == null) {
                return null;
            }
            String[] url = ImageUrlUtil.getFitinImageUrl(fd,
                    fileItem.displayWidth, fileItem.displayHeight, true);
            if (url != null) {
                shareImageUrl = url[0];
            }
        }
        return shareImageUrl;
    }

    /**
     * The first file's url, or its stored JSON when the url is empty.
     */
    private String getShareImUrl(long actId) {
        String shareImUrl = null;
        List<FileItem> fileItems = getFileItems(actId);
        if (fileItems != null) {
            FileItem fileItem = null;
            if (fileItems.size() > 0) {
                fileItem = fileItems.get(0);
            }
            if (fileItem != null) {
                shareImUrl = TextUtils.isEmpty(fileItem.url) ? fileItem.gsonData : fileItem.url;
            }
        }
        return shareImUrl;
    }

    /**
     * When true, large views open BaseLargeViewActivity with saving off and videos play with zero
     * ids; false here.
     */
    protected boolean isInvite() {
        return false;
    }

    /**
     * On-screen ActiListItemView for the act id, or null. A matching item whose row is not on
     * screen does not end the search; the loop moves on.
     */
    private ActiListItemView findItemView(long actId) {
        if (mItems != null && mListView != null) {
            int headerCount = mListView.getHeaderViewsCount();
            int firstPos = mListView.getFirstVisiblePosition();
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == TYPE_ACTI) {
                        ActiListItem item = (ActiListItem) baseItem;
                        if (item.actId == actId) {
                            View view = mListView.getChildAt(i - firstPos + headerCount);
                            if (view != null && view instanceof ActiListItemView) {
                                return (ActiListItemView) view;
                            }
                        }
                    } else if (baseItem.itemType == TYPE_LIT_ACT) {
                        LitActivityItem item = (LitActivityItem) baseItem;
                        if (item.actId == actId) {
                            View view = mListView.getChildAt(i - firstPos + headerCount);
                            if (view != null && view instanceof ActiListItemView) {
                                return (ActiListItemView) view;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Start date for stat rows in the class zone; null here.
     */
    protected Date getCreateDate() {
        return null;
    }

    /**
     * Selects class-zone behaviour for photos, videos, files, custom extras and festival text;
     * false here.
     */
    protected boolean isLitZone() {
        return false;
    }

    @Override
    public void onPhotoClick(long actId, int index) {
        if (isLitZone()) {
            showLitLargeView(actId, index);
        } else {
            showLargeView(actId, index);
        }
    }

    /**
     * Opens the shareable large view for a class activity. Paths are collected per file item, with
     * an empty string for uncached ones so the list stays aligned with the files, and the clicked
     * index fixes the item id. The activity's filtered items of type 0 supply the JSON list and
     * the ids, and items without an id get -100, -101 and so on. position is the filtered index j
     * of the item whose id matches.
     */
    private void showLitLargeView(long actId, int index) {
        ArrayList<String> filename = null;
        LitActivityItem actItem;
        long id = 0;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == TYPE_LIT_ACT) {
                        actItem = (LitActivityItem) item;
                        if (actItem.actId == actId) {
                            List<FileItem> fileItems = actItem.fileItemList;
                            if (fileItems != null) {
                                for (int loop = 0; loop < fileItems.size(); loop++) {
                                    FileItem fileItem = fileItems.get(loop);
                                    String fullPath = "";
                                    if (fileItem != null) {
                                        if (index == loop) {
                                            id = fileItem.id;
                                        }
                                        if (!TextUtils.isEmpty(fileItem.cachedFile)) {
                                            fullPath = fileItem.cachedFile;
                                        }
                                    }
                                    if (filename == null) {
                                        filename = new ArrayList<String>();
                                    }
                                    filename.add(fullPath);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
        Intent intent = new Intent(getContext(), ShareLargeViewActivity.class);
        int position = 0;
        ArrayList<String> jsonData = new ArrayList<>();
        ArrayList<Long> itemIds = new ArrayList<>();
        boolean actDelete = false;
        boolean actFavor = false;
        Activity activity = BTEngine.singleton().getLitClassMgr().findActivity(mCurCid, actId);
        if (activity != null) {
            actDelete = BTActivityUtils.isAllowActivityDelInLargeView(activity);
            actFavor = BTActivityUtils.isAllowActivityFavor(activity);
            List<com.dw.btime.dto.litclass.ActivityItem> items = activity.getItemList();
            items = Utils.filterLitClassItem(items);
            if (items != null && !items.isEmpty()) {
                com.dw.btime.dto.litclass.ActivityItem tmpItem;
                int type;
                long tmpId = -100;
                for ( int j = 0; j < items.size(); j++) {
                    tmpItem = items.get(j);
                    type = 0;
                    if (tmpItem != null) {
                        type = tmpItem.getType() != null ? tmpItem.getType() : 0;
                    }
                    if (tmpItem != null && type == 0) {
                        long itemId;
                        if (tmpItem.getItemid() != null) {
                            itemId = tmpItem.getItemid();
                        } else {
                            itemId = tmpId;
                            tmpId--;
                        }
                        if (itemId == id) {
                            position = j;
                        }
                        jsonData.add(tmpItem.getData());
                        itemIds.add(itemId);
                    }
                }
            }
        }

        intent.putStringArrayListExtra("gson_list", jsonData);
        intent.putExtra("item_id_list", itemIds);
        intent.putExtra("position", position);
        intent.putExtra("allow_delete", actDelete);
        intent.putExtra("allow_favor", actFavor);
        intent.putExtra("lit_class_id", mCurCid);
        intent.putExtra("from_lit_class", true);
        intent.putExtra("actId", actId);
        intent.putExtra("itemId", id);
        if (filename != null) {
            intent.putStringArrayListExtra("filename", filename);
        }
        startActivity(intent);
    }

    /**
     * Baby version of showLitLargeView that also logs View_Image with the row number and sends fit
     * type 2 and display width and height per file. Invite pages use BaseLargeViewActivity with
     * saving off and only the JSON, position and file names. Other pages get ids, delete and
     * favour permissions, bid, act and item ids, and from_local_timeline on local pages.
     */
    private void showLargeView(long actId, int index) {
        ArrayList<String> filename = null;
        ArrayList<Integer> fittypeList = null;
        ArrayList<Integer> widthList = null;
        ArrayList<Integer> heightList = null;
        ActiListItem actItem;
        long id = 0;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == TYPE_ACTI) {
                        actItem = (ActiListItem) item;
                        if (actItem.actId == actId) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("rowNum", String.valueOf(i));
                            addLog("View_Image", actItem.logTrackInfo, map);
                            List<FileItem> fileItems = actItem.fileItemList;
                            if (fileItems != null) {
                                for (int loop = 0; loop < fileItems.size(); loop++) {
                                    FileItem fileItem = fileItems.get(loop);
                                    String fullPath = "";
                                    int width = 0;
                                    int height = 0;
                                    if (fileItem != null) {
                                        if (index == loop) {
                                            id = fileItem.id;
                                        }
                                        if (!TextUtils.isEmpty(fileItem.cachedFile)) {
                                            fullPath = fileItem.cachedFile;
                                        }
                                        width = fileItem.displayWidth;
                                        height = fileItem.displayHeight;
                                    }
                                    if (filename == null) {
                                        filename = new ArrayList<String>();
                                    }
                                    filename.add(fullPath);
                                    if (fittypeList == null) {
                                        fittypeList = new ArrayList<Integer>();
                                    }
                                    fittypeList.add(2);
                                    if (widthList == null) {
                                        widthList = new ArrayList<Integer>();
                                    }
                                    widthList.add(width);
                                    if (heightList == null) {
                                        heightList = new ArrayList<Integer>();
                                    }
                                    heightList.add(height);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
        boolean invite = isInvite();
        Intent intent;
        if (invite) {
            intent = new Intent(getContext(), BaseLargeViewActivity.class);
        } else {
            intent = new Intent(getContext(), ShareLargeViewActivity.class);
        }
        int position = 0;
        ArrayList<String> jsonData = new ArrayList<>();
        ArrayList<Long> itemIds = new ArrayList<>();
        boolean actDelete = false;
        boolean actFavor = false;
        com.dw.btime.dto.activity.Activity activity;
        // Invite pages read the activity from getActivity, which returns null here and so leaves
        // the JSON list empty.
        if (invite) {
            activity = getActivity(actId);
        } else {
            activity = BTEngine.singleton().getActivityMgr().findActivity(mCurBid, actId);
        }
        if (activity != null) {
            actDelete = BTActivityUtils.isAllowActivityDel(activity);
            actFavor = BTActivityUtils.isAllowActivityFavor(activity);
            List<com.dw.btime.dto.activity.ActivityItem> items = activity.getItemList();
            items = Utils.filterItem(items);
            if (items != null && !items.isEmpty()) {
                com.dw.btime.dto.activity.ActivityItem tmpItem;
                int type;
                long tmpId = -100;
                for ( int j = 0; j < items.size(); j++) {
                    tmpItem = items.get(j);
                    type = 0;
                    if (tmpItem != null) {
                        type = tmpItem.getType() != null ? tmpItem.getType() : 0;
                    }
                    if (tmpItem != null && type == 0) {
                        long itemId;
                        if (tmpItem.getItemid() != null) {
                            itemId = tmpItem.getItemid();
                        } else {
                            itemId = tmpId;
                            tmpId--;
                        }
                        if (itemId == id) {
                            position = j;
                        }
                        jsonData.add(tmpItem.getData());
                        itemIds.add(itemId);
                    }
                }
            }
        }

        if (invite) {
            intent.putExtra("can_save", false);
            intent.putStringArrayListExtra("gson_list", jsonData);
            intent.putExtra("position", position);
            intent.putStringArrayListExtra("filename", filename);
        } else {
            intent.putStringArrayListExtra("gson_list", jsonData);
            intent.putExtra("item_id_list", itemIds);
            intent.putExtra("position", position);
            intent.putExtra("allow_delete", actDelete);
            intent.putExtra("allow_favor", actFavor);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("actId", actId);
            intent.putExtra("itemId", id);
            if (getPageType() == PAGE_TIMELINE_LOCAL) {
                intent.putExtra("from_local_timeline", true);
            }
            if (filename != null) {
                intent.putStringArrayListExtra("filename", filename);
            }
        }
        if (fittypeList != null) {
            intent.putExtra("fit_type", fittypeList);
        }
        if (widthList != null) {
            intent.putExtra("width", widthList);
        }
        if (heightList != null) {
            intent.putExtra("height", heightList);
        }
        startActivity(intent);
    }

    protected com.dw.btime.dto.activity.Activity getActivity(long actId) {
        return null;
    }

    /**
     * Chooses class or baby video playback by isLitZone().
     */
    @Override
    public void onPlayVideo(long actId) {
        if (isLitZone()) {
            playLitVideo(actId);
        } else {
            playVideo(actId);
        }
    }

    /**
     * actItem is reset to null after each non-matching class row, so it stays null when nothing
     * matches and then nothing plays.
     */
    private void playLitVideo(long actId) {
        LitActivityItem actItem = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == TYPE_LIT_ACT) {
                        actItem = (LitActivityItem) item;
                        if (actItem.actId == actId) {
                            break;
                        }
                        actItem = null;
                    }
                }
            }
            if (actItem != null) {
                playLitItemVideo(actItem);
            }
        }
    }

    /**
     * Plays the first file of a class activity whose actType is 1. FileData is built from the
     * file's stored JSON on first use and cached on the FileItem, as local or remote data by its
     * local flag, and audio is stopped before the video starts.
     */
    private void playLitItemVideo(LitActivityItem actItem) {
        if (actItem.actType != 1) {
            return;
        }
        if (actItem.fileItemList == null || actItem.fileItemList.isEmpty()) {
            return;
        }
        FileItem fileItem = actItem.fileItemList.get(0);
        if (fileItem == null) {
            return;
        }

        if (fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        if (fileItem.fileData != null) {
            stopAudioPlayer(true);
            BTVideoUtils.playVideo(this, actItem.actId, 0, fileItem.local, fileItem.fileData, false, false, true, this);
        }
    }

    /**
     * Finds the baby row, logs Click_Video with its row number and plays it; the item is reset to
     * null after each miss.
     */
    private void playVideo(long actId) {
        ActiListItem actItem = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == TYPE_ACTI) {
                        actItem = (ActiListItem) item;
                        if (actItem.actId == actId) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("rowNum", String.valueOf(i));
                            addLog("Click_Video", actItem.logTrackInfo, map);
                            break;
                        }
                        actItem = null;
                    }
                }
            }
            if (actItem != null) {
                playItemVideo(actItem);
            }
        }
    }

    /**
     * Baby counterpart of playLitItemVideo; invite pages pass zero act and baby ids and a
     * different set of flags.
     */
    private void playItemVideo(ActiListItem actItem) {
        if (actItem.actiType != 1) {
            return;
        }
        if (actItem.fileItemList == null || actItem.fileItemList.isEmpty()) {
            return;
        }
        FileItem fileItem = actItem.fileItemList.get(0);
        if (fileItem == null) {
            return;
        }

        if (fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        if (fileItem.fileData != null) {
            stopAudioPlayer(true);
            if (isInvite()) {
                BTVideoUtils.playVideo(this, 0, 0, fileItem.local, fileItem.fileData, true, false, false, null);
            } else {
                BTVideoUtils.playVideo(this, actItem.actId, mCurBid, fileItem.local, fileItem.fileData, false, false, true, null);
            }
        }
    }

    /**
     * Adds the class id and the zone flag to intents built elsewhere.
     */
    @Override
    public void putCustomExtras(Intent intent) {
        intent.putExtra("lit_class_id", mCurCid);
        intent.putExtra("from_lit_class", isLitZone());
    }

    /**
     * Submits a class quick like for the helper's reply act and mirrors it on the row at once. The
     * creating flag blocks a second tap until a quicklike handler clears it; here it is cleared
     * only when the activity is missing. Repeating the owner's current type turns into 9999, so
     * the row entry is removed and not re-added. A non-zero return from the manager becomes the
     * entry's kid, which the add handler later matches against lcommentid.
     */
    private void addLitQuickLike(int type) {
        if (mAddCommentHelper == null) {
            return;
        }
        if (mAddCommentHelper.isCreating()) {
            return;
        }
        mAddCommentHelper.setCreating(true);
        long cid = mAddCommentHelper.getReplyActId();
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        Activity activity = mgr.findActivity(mCurCid, cid);
        if (activity == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }
        com.dw.btime.dto.litclass.QuickLike quickLike = new com.dw.btime.dto.litclass.QuickLike();
        quickLike.setActid(cid);
        quickLike.setOwner(BTEngine.singleton().getUserMgr().getUID());
        quickLike.setOwnerName(LitActivityItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), activity));
        quickLike.setType(type);

        LitActivityItem actItem = getLitActItemById(cid);

        if (actItem != null) {
            List<QuickLikeItem> items = actItem.likeList;
            if (items != null && quickLike.getOwner() != null && quickLike.getType() != null) {
                for (QuickLikeItem likeItem : items) {
                    if (likeItem != null && likeItem.owner == quickLike.getOwner()
                            && likeItem.likeType == quickLike.getType()) {
                        quickLike.setType(9999);
                        break;
                    }
                }
            }
        }
        Map<String, String> param = new HashMap<String, String>();
        // Analytics type names; type 5 and any unlisted type send the event without a Type entry.
        if (type == 1) {
            param.put("Type", "cute");
        } else if (type == 5) {
            // ignore baby_cute
        } else if (type == 3) {
            param.put("Type", "embarrass");
        } else if (type == 2) {
            param.put("Type", "love");
        } else if (type == 4) {
            param.put("Type", "risus");
        }

        Flurry.logEvent("Add quick like", param);

        // Class likes pass 0 for the year and month arguments.
        long puid = mgr.addQuickLike(activity, quickLike, 0, 0, false, true, false);
        if (puid != 0) {
            QuickLikeItem likeItem = new QuickLikeItem(0, quickLike);
            likeItem.kid = puid;
            actItem = getLitActItemById(cid);
            if (actItem != null) {
                if (actItem.likeList == null) {
                    actItem.likeList = new ArrayList<>();
                }
                int i = 0;
                for (; i < actItem.likeList.size(); i++) {
                    QuickLikeItem item = actItem.likeList.get(i);
                    if (item != null && item.owner == likeItem.owner) {
                        actItem.likeList.remove(i);
                        break;
                    }
                }
                if (likeItem.likeType != 9999) {
                    actItem.likeList.add(likeItem);
                }
                notifyDataChanged();
            }
        }
    }

    /**
     * Baby counterpart of addLitQuickLike, sending mYear and mMonth and adding a Click log that
     * names the type; screens with mFromLitClass set are sent to the class version first.
     */
    @Override
    public void addQuickLike(int type) {
        if (mFromLitClass) {
            addLitQuickLike(type);
            return;
        }
        if (mAddCommentHelper == null) {
            return;
        }
        if (mAddCommentHelper.isCreating()) {
            return;
        }
        mAddCommentHelper.setCreating(true);
        long cid = mAddCommentHelper.getReplyActId();
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        com.dw.btime.dto.activity.Activity activity = mgr.findActivity(mCurBid, cid);
        if (activity == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }
        com.dw.btime.dto.activity.QuickLike quickLike = new com.dw.btime.dto.activity.QuickLike();
        quickLike.setActid(cid);
        quickLike.setOwner(BTEngine.singleton().getUserMgr().getUID());
        quickLike.setOwnerName(ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), mCurBid, activity));
        quickLike.setType(type);

        ActiListItem actItem = getActItemById(cid);
        if (actItem != null) {
            List<ActiListItem.QuickLikeItem> items = actItem.likeList;
            if (items != null && quickLike.getOwner() != null && quickLike.getType() != null) {
                for (ActiListItem.QuickLikeItem likeItem : items) {
                    if (likeItem != null && likeItem.owner == quickLike.getOwner()
                            && likeItem.likeType == quickLike.getType()) {
                        quickLike.setType(9999);
                        break;
                    }
                }
            }
        }
        Map<String, String> param = new HashMap<String, String>();
        if (type == 1) {
            param.put("Type", "cute");
        } else if (type == 5) {
            // ignore baby_cute
        } else if (type == 3) {
            param.put("Type", "embarrass");
        } else if (type == 2) {
            param.put("Type", "love");
        } else if (type == 4) {
            param.put("Type", "risus");
        }

        Flurry.logEvent("Add quick like", param);

        // Baby likes are filed under mYear and mMonth.
        long puid = mgr.addQuickLike(activity, quickLike, mYear, mMonth, false, true, false);
        if (puid != 0) {
            ActiListItem.QuickLikeItem likeItem = new ActiListItem.QuickLikeItem(quickLike);
            likeItem.kid = puid;
            actItem = getActItemById(cid);
            if (actItem != null) {
                if (actItem.likeList == null) {
                    actItem.likeList = new ArrayList<>();
                }
                int i = 0;
                for (; i < actItem.likeList.size(); i++) {
                    ActiListItem.QuickLikeItem item = actItem.likeList.get(i);
                    if (item != null && item.owner == likeItem.owner) {
                        actItem.likeList.remove(i);
                        break;
                    }
                }
                if (likeItem.likeType != 9999) {
                    actItem.likeList.add(likeItem);
                }
                notifyDataChanged();
            }
        }

        // The Click log is written whether or not the manager accepted the like.
        HashMap<String, String> props = new HashMap<>();
        props.put("Type", MsgUtils.getIAliAnalyticStrByType(type));
        addLog("Click", null, props);
    }

    /**
     * Sends a class comment typed in the helper's edit text. After the creating flag is set, a
     * missing edit text or activity, empty trimmed text, or more than 140 characters releases the
     * flag and returns, the last two with a tip. A non-zero id from the manager adds a local
     * CommentItem under that id and clears the reply target. Once the manager has been called, the
     * keyboard, emoji panel and comment bar are hidden.
     */
    private void addLitComment(long cid, long replyComment, String replyName) {
        if (mAddCommentHelper == null) {
            return;
        }
        if (mAddCommentHelper.isCreating()) {
            return;
        }
        mAddCommentHelper.setCreating(true);
        EditText commentEt;
        commentEt = mAddCommentHelper.getCommentEt();
        if (commentEt == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        Activity activity = mgr.findActivity(mCurCid, cid);
        if (activity == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }
        String text = commentEt.getText().toString().trim();
        if ("".equals(text)) {
            CommonUI.showTipInfo(getContext(), R.string.input_comment);
            mAddCommentHelper.setCreating(false);
            return;
        }
        if (text.length() > 140) {
            CommonUI.showTipInfo(getContext(), R.string.str_comment_text_count_limit);
            mAddCommentHelper.setCreating(false);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("Type", "text comment");
        Flurry.logEvent("Add comment", params);
        com.dw.btime.dto.litclass.Comment comment = new com.dw.btime.dto.litclass.Comment();
        comment.setActid(cid);
        // The reply id and reply name are sent as one-element JSON arrays, such as [123] and
        // ["name"]; a serialisation failure is printed and that field is left unset.
        if (replyComment > 0) {
            java.util.ArrayList<Long> tmpList = new java.util.ArrayList<>();
            tmpList.add(replyComment);
            Type type = new TypeToken<java.util.ArrayList<Long>>() {}.getType();
            try {
                String reply = GsonUtil.createGson().toJson(tmpList, type);
                comment.setReplyto(reply);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(replyName)) {
            java.util.ArrayList<String> tmpList = new java.util.ArrayList<>();
            tmpList.add(replyName);
            Type type = new TypeToken<java.util.ArrayList<String>>() {}.getType();
            try {
                String replyNames = GsonUtil.createGson().toJson(tmpList, type);
                comment.setReplytoName(replyNames);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String owner = LitActivityItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), activity);
        comment.setOwner(BTEngine.singleton().getUserMgr().getUID());
        comment.setText(text);
        comment.setType(0);
        comment.setOwnerName(owner);
        long puid = mgr.replyComment(activity, comment, null, 0, 0, true, false, false);
        // The local item is built from the typed text with smiley spans and the current time, and
        // its long-list flag reads commentNum before the increment.
        if (puid != 0) {
            LitActivityItem actItem = getLitActItemById(cid);
            if (actItem != null) {
                CommentItem commentItem = new CommentItem(0, comment,
                        actItem.commentNum >= 10, getContext());
                commentItem.cid = puid;
                commentItem.ownerName = owner;
                commentItem.owner = BTEngine.singleton().getUserMgr().getUID();
                commentItem.text = SmileyParser.getInstance().addSmileySpans(getContext(), text, true);
                commentItem.createTime = new Date();
                commentItem.replytoName = replyName;
                commentItem.commentType = 0;
                if (actItem.commentList == null) {
                    actItem.commentList = new ArrayList<>();
                }
                actItem.commentList.add(commentItem);
                actItem.commentNum++;
                notifyDataChanged();
            }
            mAddCommentHelper.clearReplyTo();
        }
        mAddCommentHelper.hideSoftKeyBoard();
        mAddCommentHelper.setExpressionVisible(false);
        mAddCommentHelper.setCommentBarVisible(false);
    }

    /**
     * Baby counterpart of addLitComment. The row's count here is praiseNum, and JSON failures are
     * dropped without printing.
     */
    @Override
    public void addComment(long cid, long replyComment, String replyName) {
        if (mFromLitClass) {
            addLitComment(cid, replyComment, replyName);
            return;
        }
        if (mAddCommentHelper == null) {
            return;
        }
        if (mAddCommentHelper.isCreating()) {
            return;
        }
        mAddCommentHelper.setCreating(true);
        EditText commentEt;
        commentEt = mAddCommentHelper.getCommentEt();
        if (commentEt == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }
        com.dw.btime.dto.activity.Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mCurBid, cid);
        if (activity == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }
        String text = commentEt.getText().toString().trim();
        if ("".equals(text)) {
            CommonUI.showTipInfo(getContext(), R.string.input_comment);
            mAddCommentHelper.setCreating(false);
            return;
        }
        if (text.length() > 140) {
            CommonUI.showTipInfo(getContext(), R.string.str_comment_text_count_limit);
            mAddCommentHelper.setCreating(false);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("Type", "text comment");
        Flurry.logEvent("Add comment", params);
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        Comment comment = new Comment();
        comment.setActid(cid);
        if (replyComment > 0) {
            java.util.ArrayList<Long> tmpList = new java.util.ArrayList<Long>();
            tmpList.add(replyComment);
            Type type = new TypeToken<java.util.ArrayList<Long>>() {
            }.getType();
            try {
                String reply = GsonUtil.createGson().toJson(tmpList, type);
                comment.setReplyto(reply);
            } catch (Exception e) {

            }
        }

        if (!TextUtils.isEmpty(replyName)) {
            java.util.ArrayList<String> tmpList = new java.util.ArrayList<String>();
            tmpList.add(replyName);
            Type type = new TypeToken<java.util.ArrayList<String>>() {
            }.getType();
            try {
                String replyNames = GsonUtil.createGson().toJson(tmpList, type);
                comment.setReplytoName(replyNames);
            } catch (Exception e) {

            }
        }
        String owner = ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), mCurBid, activity);
        comment.setOwner(BTEngine.singleton().getUserMgr().getUID());
        comment.setText(text);
        comment.setType(0);
        comment.setOwnerName(owner);
        long puid = mgr.replyComment(activity, comment, mYear, mMonth, true, false, false);
        if (puid != 0) {
            ActiListItem actItem = getActItemById(cid);
            if (actItem != null) {
                ActiListItem.ActCommentItem commentItem = new ActiListItem.ActCommentItem(comment,
                        0, actItem.praiseNum >= 10, getContext());
                commentItem.cid = puid;
                commentItem.ownerName = owner;
                commentItem.owner = BTEngine.singleton().getUserMgr().getUID();
                commentItem.text = SmileyParser.getInstance().addSmileySpans(getContext(), text, true);
                commentItem.createTime = new Date();
                commentItem.replytoName = replyName;
                commentItem.commentType = 0;
                if (actItem.commentList == null) {
                    actItem.commentList = new ArrayList<ActiListItem.ActCommentItem>();
                }
                actItem.commentList.add(commentItem);
                actItem.praiseNum++;
                notifyDataChanged();
            }
            mAddCommentHelper.clearReplyTo();
        }
        mAddCommentHelper.hideSoftKeyBoard();
        mAddCommentHelper.setExpressionVisible(false);
        mAddCommentHelper.setCommentBarVisible(false);
    }

    /**
     * Edit, delete, local video, reupload and add-photo callbacks are empty here.
     */
    @Override
    public void editActivity(long actId) {

    }

    @Override
    public void onDelete(long actId) {
    }

    /**
     * Local rows share playAudio with remote ones.
     */
    @Override
    public void onLocalAudioPlay(long actId, String url, String filePath) {
        playAudio(actId, url, filePath);
    }

    @Override
    public void onLocalVideoClick(long actId) {
    }

    /**
     * Chooses the class or baby local large view by isLitZone().
     */
    @Override
    public void onLocalPhotoClick(long actId, int index) {
        if (isLitZone()) {
            showLitLocalLargeView(actId, index);
        } else {
            showLocalLargeView(actId, index);
        }
    }

    /**
     * Opens the deletable large view for a pending baby activity, or does nothing when none is
     * pending. Only items with an existing file path are listed, and the same list is sent as
     * filename and gson_list. For both the quality and the original-size flag, the last non-null
     * value read wins; a true flag overrides the quality, as marked below. Request code 40.
     */
    private void showLocalLargeView(long actId, int index) {
        com.dw.btime.dto.activity.Activity activity = BTEngine.singleton().getActivityMgr().findPreUploadAct(actId);
        if (activity == null) {
            return;
        }

        long bid = 0;
        if (activity.getBID() != null) {
            bid = activity.getBID();
        }
        List<com.dw.btime.dto.activity.ActivityItem> items = activity.getItemList();
        List<com.dw.btime.dto.activity.ActivityItem> actItems = Utils.getActiItems(items, 0);
        if (actItems != null && !actItems.isEmpty()) {
            ArrayList<String> filePathList = new ArrayList<String>(actItems.size());
            boolean fullSize = false;
            int quality = -1;
            for (com.dw.btime.dto.activity.ActivityItem item : actItems) {
                LocalFileData localFileData = null;
                if (item != null) {
                    if (!TextUtils.isEmpty(item.getData())) {
                        localFileData = FileDataUtils.createLocalFileData(item.getData());
                        if (localFileData == null) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(localFileData.getExistFilePath())) {
                            filePathList.add(localFileData.getExistFilePath());
                        }
                        if (localFileData.getSelectOri() != null) {
                            fullSize = localFileData.getSelectOri();
                        }
                        if (localFileData.getQualityType() != null) {
                            quality = localFileData.getQualityType();
                        }
                    }
                }
            }
            // 3: original quality was selected
            if (fullSize) {
                quality = 3;
            }
            Intent intent = new Intent(getContext(), DeleteLargeViewActivity.class);
            intent.putExtra("quality_chooice_show", canQualityShow());
            intent.putExtra("edit_show", canEdit());
            intent.putExtra("selected_quality_type", quality);
            intent.putExtra("bid", bid);
            intent.putExtra("actId", actId);
            intent.putExtra("from_edit", true);
            intent.putExtra("view_local_file", true);
            intent.putExtra("position", index);
            intent.putExtra("from_local_timeline", true);
            intent.putStringArrayListExtra("filename", filePathList);
            intent.putStringArrayListExtra("gson_list", filePathList);
            startActivityForResult(intent, 40);
        }
    }

    /**
     * Class counterpart without quality handling; sends the activity's class id, or 0 when it has
     * none.
     */
    private void showLitLocalLargeView(long actId, int index) {
        Activity activity = BTEngine.singleton().getLitClassMgr().findPreUploadAct(actId);
        if (activity == null) {
            return;
        }
        long cid = 0;
        if (activity.getCid() != null) {
            cid = activity.getCid();
        }
        List<com.dw.btime.dto.litclass.ActivityItem> items = activity.getItemList();
        List<com.dw.btime.dto.litclass.ActivityItem> actItems = Utils.getLitActiItems(items, 0);
        if (actItems != null && !actItems.isEmpty()) {
            ArrayList<String> filePathList = new ArrayList<String>(actItems.size());
            for (com.dw.btime.dto.litclass.ActivityItem item : actItems) {
                LocalFileData localFileData = null;
                if (item != null) {
                    if (!TextUtils.isEmpty(item.getData())) {
                        localFileData = FileDataUtils.createLocalFileData(item.getData());
                        if (localFileData == null) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(localFileData.getExistFilePath())) {
                            filePathList.add(localFileData.getExistFilePath());
                        }
                    }
                }
            }
            Intent intent = new Intent(getContext(), DeleteLargeViewActivity.class);
            intent.putExtra("lit_class_id", cid);
            intent.putExtra("from_lit_class", true);
            intent.putExtra("actId", actId);
            intent.putExtra("from_edit", true);
            intent.putExtra("view_local_file", true);
            intent.putExtra("position", index);
            intent.putExtra("from_local_timeline", true);
            intent.putStringArrayListExtra("filename", filePathList);
            intent.putStringArrayListExtra("gson_list", filePathList);
            startActivityForResult(intent, 40);
        }
    }

    @Override
    public void onReupload(long actId) {

    }

    @Override
    public void onAddPhotoClick(long actId) {

    }

    /**
     * Applies a visibility change chosen in the relative picker. The activity is deep-copied by a
     * JSON round trip, so the stored one is untouched until editActivity, and a failed copy
     * aborts. The copy is marked local, keeps isEdit only when the original is local, and marks
     * each item local to match the original. selected_time strings become longs, skipping empty
     * ones, and are stored as JSON visibility with privacy cleared.
     */
    protected void updateListAfterChangeSecretTip(final Intent intent) {
        if (intent == null) return;
        long actId = intent.getLongExtra("actId", 0);
        com.dw.btime.dto.activity.Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mCurBid, actId);
        if (activity == null) {
            return;
        }
        Type type = new TypeToken<com.dw.btime.dto.activity.Activity>() {}.getType();
        com.dw.btime.dto.activity.Activity replaceAct = null;
        try {
            String data = GsonUtil.createGson().toJson(activity, type);
            replaceAct = GsonUtil.createGson().fromJson(data, type);
        } catch (Exception e) {

        }
        if (replaceAct == null) {
            return;
        }
        replaceAct.setLocal(1);
        if (ActivityMgr.isLocal(activity)) {
            replaceAct.setIsEdit(activity.getIsEdit());
        } else {
            replaceAct.setIsEdit(0);
        }
        List<com.dw.btime.dto.activity.ActivityItem> replaceItems = replaceAct.getItemList();
        if (replaceItems != null && !replaceItems.isEmpty()) {
            com.dw.btime.dto.activity.ActivityItem item;
            for (int i = 0; i < replaceItems.size(); i++) {
                item = replaceItems.get(i);
                if (ActivityMgr.isLocal(activity)) {
                    item.setLocal(1);
                } else {
                    item.setLocal(0);
                }

            }
        }

        ArrayList<String> visible = intent.getStringArrayListExtra("selected_time");
        ArrayList<Long> tmpVisible = new ArrayList<Long>();
        if (visible != null) {
            for (int i = 0; i < visible.size(); i++) {
                String tmp = visible.get(i);
                if (!TextUtils.isEmpty(tmp)) {
                    tmpVisible.add(Long.valueOf(tmp));
                }
            }
        }
        replaceAct.setVisible(Utils.toJson(tmpVisible));
        replaceAct.setPrivacy(null);
        BTEngine.singleton().getActivityMgr().editActivity(activity, replaceAct, 0, 0);
    }

    /**
     * Opens the relative picker for this act with request code 119.
     */
    @Override
    public void onSecretTipClick(long actId) {
        Intent intent = new Intent(getContext(), RelativeSelectListActivity.class);
        intent.putExtra("is_from_secret_tip", true);
        intent.putExtra("bid", mCurBid);
        intent.putExtra("actId", actId);
        startActivityForResult(intent, 119);
    }

    @Override
    public void onUploadPhotoClick(View view) {

    }

    @Override
    public void onCommentActivityCommentEtTouch() {
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setEditCursorVisible(true);
        }
    }

    /**
     * True when hosted in MainTabActivity.
     */
    protected boolean isInTabHost() {
        if (getContext() != null && getContext() instanceof MainTabActivity) {
            return true;
        }
        return false;
    }

    /**
     * Scrolls so the replied comment sits above the keyboard, by the comment's target Y minus the
     * keyboard height plus the comment bar height. Example: 1200 - 800 + 100 scrolls 500 px;
     * outside pregnancy, in the tab host on Lollipop or later, a 24 px status bar makes it 524.
     * When the row is off screen the distance stays 0, but the comment bar is still shown.
     */
    public void onKeyboardShown(int height) {
        if (mAddCommentHelper == null) {
            return;
        }
        long cid = mAddCommentHelper.getReplyActId();
        ActiListItemView targetView = findItemView(cid);
        int scrollHeight = 0;
        if (targetView != null) {
            if (mAddCommentHelper.isFromPregnant()) {
                scrollHeight = targetView.getScrollToY(mAddCommentHelper.getReplyCid())
                        - height + mAddCommentHelper.getCommentBarHeight();
            } else {
                scrollHeight = targetView.getScrollToY(mAddCommentHelper.getReplyCid())
                        - height + mAddCommentHelper.getCommentBarHeight();
                if (isInTabHost() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    scrollHeight += ScreenUtils.getStatusBarHeight(getContext());
                }
            }
        }
        mAddCommentHelper.setEditCursorVisible(true);
        mAddCommentHelper.setCommentBarVisible(true);
        scrollListBy(0, scrollHeight);
    }

    /**
     * Passes the event on to the helper when it exists.
     */
    public void onKeyboardHidden() {
        if (mAddCommentHelper == null) {
            return;
        }
        mAddCommentHelper.onKeyboardHidden();
    }

    /**
     * Aligns the view's right edge with R.id.mask and sets its top margin from a dimension that
     * differs from Lollipop on; missing params are replaced with wrap-content ones.
     */
    protected void layoutUploadBar(View timeHeadView) {
        if (timeHeadView == null) return;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timeHeadView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.mask);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            layoutParams.topMargin = getResources().getDimensionPixelSize(
                    R.dimen.time_head_margin_top);
        } else {
            layoutParams.topMargin = getResources().getDimensionPixelSize(
                    R.dimen.time_head_margin_top_api21);
        }
        timeHeadView.setLayoutParams(layoutParams);
    }

    /**
     * Lets the helper handle results too, after the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mAddCommentHelper != null) {
            mAddCommentHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reapplies fonts to the rows now attached; the others pick up the change when getView calls
     * onFontChange as it binds them.
     */
    @Override
    public void onFontChanged() {
        if (mListView != null) {
            for (int i = 0; i < mListView.getChildCount(); i++) {
                View view = mListView.getChildAt(i);
                if (view != null) {
                    if (view instanceof ActiListItemView) {
                        ((ActiListItemView) view).onFontChange();
                    } else if (view instanceof ActivityStatItemView) {
                        ((ActivityStatItemView) view).onFontChange();
                    } else if (view instanceof ActiLocalListItemView) {
                        ((ActiLocalListItemView) view).onFontChange();
                    }
                }
            }
        }
    }

    /**
     * Passed to ActiListItemView.setInfo; false here.
     */
    public boolean canUploadPhotoInWelcomeActivity() {
        return false;
    }

    /**
     * Dialog and prompt helpers pass the call on to the tab activity and do nothing when the
     * fragment is not hosted in one.
     */
    protected void showCoverDlg(int[] nameValues, String[] names, String selected) {
        MainTabActivity mainTabActivity = getTabActivity();
        if (mainTabActivity != null) {
            mainTabActivity.showCoverDlg(nameValues, names, selected);
        }
    }
    protected void showAvatarDlg(boolean isFemale, boolean isPregnancy, int[] nameValues,
                                 String[] names,
                                 String selected, String avatarUrl, long bid, boolean hasAvatar) {
        MainTabActivity mainTabActivity = getTabActivity();
        if (mainTabActivity != null) {
            mainTabActivity.showAvatarDlg(isFemale, isPregnancy, nameValues, names, selected, avatarUrl, bid, hasAvatar);
        }
    }

    /**
     * Empty urls are ignored.
     */
    protected void showLargeAvatar(String avatartUrl) {
        if (TextUtils.isEmpty(avatartUrl)) return;
        MainTabActivity mainTabActivity = getTabActivity();
        if (mainTabActivity != null) {
            mainTabActivity.showLargeAvatarView(avatartUrl, true, true);
        }
    }

    public void hideMainUploadPrompt() {
        MainTabActivity mainTabActivity = getTabActivity();
        if (mainTabActivity != null) {
            mainTabActivity.setUploadPromptVisible(false);
        }
    }

    /**
     * Restores a baby row's progress from the player's seek cache as a percentage of the audio
     * duration: a cached 3000 with a duration of 12000 gives 25. audioData is cast by localAudio,
     * and a missing or zero duration leaves the progress unchanged.
     */
    protected void updateItemAudioProgress(ActiListItem actItem) {
        if (actItem == null || actItem.audioData == null) return;
        if (mAudioPlayer == null) return;
        int duration = 0;
        if (actItem.localAudio) {
            LocalFileData fileData = (LocalFileData) actItem.audioData;
            if (fileData.getDuration() != null) {
                duration = fileData.getDuration();
            }
        } else {
            FileData fileData = (FileData) actItem.audioData;
            if (fileData.getDuration() != null) {
                duration = fileData.getDuration();
            }
        }
        if (duration > 0) {
            actItem.audioProgress = mAudioPlayer.getSeekPosByActId(actItem.actId) * 100
                    / duration;
        }
    }

    /**
     * Class counterpart of the method above.
     */
    protected void updateItemAudioProgress(LitActivityItem actItem) {
        if (actItem == null || actItem.audioData == null) return;
        if (mAudioPlayer == null) return;
        int duration = 0;
        if (actItem.localAudio) {
            LocalFileData fileData = (LocalFileData) actItem.audioData;
            if (fileData.getDuration() != null) {
                duration = fileData.getDuration();
            }
        } else {
            FileData fileData = (FileData) actItem.audioData;
            if (fileData.getDuration() != null) {
                duration = fileData.getDuration();
            }
        }
        if (duration > 0) {
            actItem.audioProgress = mAudioPlayer.getSeekPosByActId(actItem.actId) * 100
                    / duration;
        }
    }

    /**
     * Every analytics event from this screen carries its page name.
     */
    protected void addLog(String eventId, String trackInfo, HashMap<String, String> kvs) {
        AliAnalytics.logTimeLineV3(getPageName(), eventId, trackInfo, kvs);
    }

    /**
     * Logs a View event for each of the four quick-like kinds.
     */
    private void logQuickLikeViews() {
        HashMap<String, String> props = new HashMap<>();
        props.put("Type", "QuickLike_Embarrass");
        addLog("View", null, props);

        props = new HashMap<>();
        props.put("Type", "QuickLike_Risus");
        addLog("View", null, props);

        props = new HashMap<>();
        props.put("Type", "QuickLike_Cute");
        addLog("View", null, props);

        props = new HashMap<>();
        props.put("Type", "QuickLike_Love");
        addLog("View", null, props);
    }

    /**
     * Adapter over the fragment's own mItems: it reads the list directly, so count, items and view
     * types follow its current contents. Rows are created by item type and page type and then
     * bound, with image slots cleared before loading and audio zones brought in line with the
     * player.
     */
    public class TimelineAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        /**
         * Uses the fragment's context, falling back to the application context; any exception is
         * swallowed, which can leave the inflater null.
         */
        public TimelineAdapter(Fragment fragment) {
            try {
                mContext = fragment.getContext();
                if (mContext == null) {
                    mContext = BTEngine.singleton().getContext().getApplicationContext();
                }
                mInflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                setItems(mItems);
            } catch (Exception e) {

            }
        }

        public TimelineAdapter(Context context) {
            try {
                mContext = context;
                if (mContext == null) {
                    mContext = BTEngine.singleton().getContext().getApplicationContext();
                }
                mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                setItems(mItems);
            } catch (Exception e) {

            }
        }

        /**
         * Hands mItems to setItems before notifying the list.
         */
        @Override
        public void notifyDataSetChanged() {
            setItems(mItems);
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (mItems == null) {
                return 0;
            }
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        /**
         * Positions double as ids.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return isEnable();
        }

        @Override
        public int getViewTypeCount() {
            return 8;
        }

        /**
         * An item's itemType is its view type; a missing item counts as type 0.
         */
        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return 0;
            }
            return item.itemType;
        }

        /**
         * Returns null for a missing item.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            if (convertView == null) {
                // Activity and class rows. Local pages get ActiLocalListItemView, the FD page
                // inflates ActiFdNewBabyItemView, and others get ActiListItemView with every
                // listener, plus the reupload listener only on PAGE_UPLOAD and PAGE_TIMELINE.
                if (item.itemType == TYPE_ACTI || item.itemType == TYPE_LIT_ACT) {
                    if (getPageType() == PAGE_TIMELINE_LOCAL) {
                        ActiLocalListItemView v = new ActiLocalListItemView(mContext);
                        v.setOnAudioPlayListener(ActiListFragment.this);
                        v.setOnPhotoClickListener(ActiListFragment.this);
                        convertView = v;
                    } else if (getPageType() == PAGE_TIMELINE_LOCAL_FD) {
                        convertView = LayoutInflater.from(getContext()).inflate(
                                R.layout.timeline_fd_new_baby_item_view, parent, false);
                        ((ActiFdNewBabyItemView)convertView).setOnPhotoClickListener(ActiListFragment.this);
                    } else {
                        ActiListItemView v = new ActiListItemView(mContext);
                        v.setOnAudioPlayListener(ActiListFragment.this);
                        v.setOnPhotoClickListener(ActiListFragment.this);
                        v.setOnShowOperListener(ActiListFragment.this);
                        v.setOnCommentClickListener(ActiListFragment.this);
                        v.setOnSecretTipClickListener(ActiListFragment.this);
                        v.setOnUploadPhotoClickListener(ActiListFragment.this);
                        if (getPageType() == PAGE_UPLOAD || getPageType() == PAGE_TIMELINE) {
                            v.setOnReuploadListener(ActiListFragment.this);
                        }
                        convertView = v;
                    }
                } else if (item.itemType == TYPE_STAT) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.activity_stat_item_view, parent, false);
                } else if (item.itemType == TYPE_HISTORY) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_search_category_recent, parent, false);
                    Common.HistoryHolder holder = new Common.HistoryHolder();
                    holder.mKeyTv = (TextView)convertView.findViewById(R.id.tv_search_category_recent_item);
                    convertView.setTag(holder);
                } else if (item.itemType == TYPE_ADD_PHOTO) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.timeline_add_photo_item_view, parent, false);
                    TextView allButton = (TextView) convertView.findViewById(R.id.add_photo_tv);
                    allButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickAllAddPhoto();
                        }
                    });
                } else {
                    // Any other type becomes the load-more row: the search page uses list_more
                    // with only a progress view, and other pages keep progress, more and loading
                    // views.
                    if (getPageType() == PAGE_TIMELINE_SEARCH) {
                        convertView = LayoutInflater.from(mContext).inflate(
                                R.layout.list_more, parent, false);
                        Common.MoreItemHolder holder = new Common.MoreItemHolder();
                        holder.progressBar = convertView.findViewById(R.id.more_item_progress);
                        convertView.setTag(holder);
                    } else {
                        convertView = mInflater.inflate(R.layout.timeline_more_item1, parent, false);
                        Common.MoreItemHolder holder = new Common.MoreItemHolder();
                        holder.progressBar = convertView.findViewById(R.id.progress);
                        holder.more = convertView.findViewById(R.id.tv_load_more);
                        holder.loading = convertView.findViewById(R.id.tv_more_loding);
                        convertView.setTag(holder);
                    }
                }
            }
            // Binds a baby row to whichever view class was created; the instanceof checks skip
            // binding when a recycled view is of another class.
            if (item.itemType == TYPE_ACTI) {
                ActiListItem actiItem = (ActiListItem) item;
                if (getPageType() == PAGE_TIMELINE_LOCAL) {
                    if (convertView instanceof ActiLocalListItemView) {
                        ActiLocalListItemView v = (ActiLocalListItemView) convertView;
                        v.setInfo(actiItem, mScreenWidth, mActiLeftMargin, mActiRightMargin,
                                mActiPhotoSpace, position, position == getCount() - 1);
                        v.onFontChange();
                    }
                } else {
                    // On PAGE_TIMELINE_CELL the first row gets extra top padding when its count is
                    // from 1 to 100; every other row resets the padding, because views are
                    // recycled.
                    if (position == 0 && actiItem.days <= 100 && actiItem.days > 0 && getPageType() == PAGE_TIMELINE_CELL) {
                        convertView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.timeline_cell_first_padding), 0, 0);
                    } else {
                        convertView.setPadding(0, 0, 0, 0);
                    }
                    if (getPageType() == PAGE_TIMELINE_LOCAL_FD) {
                        if (convertView instanceof ActiFdNewBabyItemView) {
                            ActiFdNewBabyItemView v = (ActiFdNewBabyItemView) convertView;
                            v.setInfo(actiItem, position, mScreenWidth,
                                    mActiLeftMargin, mActiRightMargin, mActiPhotoSpace, position == getCount() - 1);
                            v.onFontChange();
                        }
                    } else {
                        if (convertView instanceof ActiListItemView) {
                            ActiListItemView v = (ActiListItemView) convertView;
                            v.setInfo(actiItem, mScreenWidth, mActiLeftMargin, mActiRightMargin,
                                    mActiPhotoSpace, position, getPageType(), isInvite(), canUploadPhotoInWelcomeActivity());
                            v.onFontChange();
                        }
                    }
                }
                // actiType 1: video
                if (actiItem.actiType == 1) {
                    FileItem fileItem = null;
                    if (actiItem.fileItemList != null && !actiItem.fileItemList.isEmpty()) {
                        fileItem = actiItem.fileItemList.get(0);
                    }
                    if (fileItem != null) {
                        // Local pages index the thumbnail as 255 plus the absolute act id, so act
                        // id -7 gives 262; other pages use 0.
                        fileItem.index = getPageType() == PAGE_TIMELINE_LOCAL ? (int) (255 + Math.abs(actiItem.actId)) : 0;
                        fileItem.isVideo = true;
                    }
                    if (getPageType() == PAGE_TIMELINE_LOCAL) {
                        if (convertView instanceof ActiLocalListItemView) {
                            ActiLocalListItemView v = (ActiLocalListItemView) convertView;
                            v.setVideoThumb(null);
                            BTImageLoader.loadImage(ActiListFragment.this, fileItem, v.getVideoView());
                        }
                    } else if (getPageType() == PAGE_TIMELINE_LOCAL_FD) {
                        if (convertView instanceof ActiFdNewBabyItemView) {
                            ActiFdNewBabyItemView v = (ActiFdNewBabyItemView) convertView;
                            v.setImage(null, 0);
                            BTImageLoader.loadImage(ActiListFragment.this, fileItem, v);
                        }
                    } else if (convertView instanceof ActiListItemView) {
                        ActiListItemView v = (ActiListItemView) convertView;
                        v.setImage(null, 0);
                        BTImageLoader.loadImage(ActiListFragment.this, fileItem, v);
                    }
                } else {
                    // Each file's index is its slot number, and the slot is cleared before
                    // loading, so a recycled row shows no previous image.
                    if (actiItem.fileItemList != null && !actiItem.fileItemList.isEmpty()) {
                        for (int i = 0; i < actiItem.fileItemList.size(); i++) {
                            FileItem fileItem = actiItem.fileItemList.get(i);
                            if (fileItem != null) {
                                fileItem.index = i;
                                fileItem.isVideo = false;
                                if (getPageType() == PAGE_TIMELINE_LOCAL) {
                                    if (convertView instanceof ActiLocalListItemView) {
                                        ActiLocalListItemView v = (ActiLocalListItemView) convertView;
                                        v.setImage(null, i);
                                    }
                                } else if (getPageType() == PAGE_TIMELINE_LOCAL_FD) {
                                    if (convertView instanceof ActiFdNewBabyItemView) {
                                        ActiFdNewBabyItemView v = (ActiFdNewBabyItemView) convertView;
                                        v.setImage(null, i);
                                    }
                                } else {
                                    if (convertView instanceof ActiListItemView) {
                                        ActiListItemView v = (ActiListItemView) convertView;
                                        v.setImage(null, i);
                                    }
                                }
                            }
                        }
                    }
                    if (getPageType() == PAGE_TIMELINE_LOCAL) {
                        if (convertView instanceof ActiLocalListItemView) {
                            BTImageLoader.loadImages(ActiListFragment.this, actiItem.fileItemList, (ActiLocalListItemView) convertView);
                        }
                    } else if (getPageType() == PAGE_TIMELINE_LOCAL_FD) {
                        if (convertView instanceof ActiFdNewBabyItemView) {
                            BTImageLoader.loadImages(ActiListFragment.this, actiItem.fileItemList, (ActiFdNewBabyItemView) convertView);
                        }
                    } else {
                        if (convertView instanceof ActiListItemView) {
                            BTImageLoader.loadImages(ActiListFragment.this, actiItem.fileItemList, (ActiListItemView) convertView);
                        }
                    }
                }
                // Only the row matching the player's holder mirrors the play state, resetting its
                // position when the state is 2; every other row is set to state 0, so a recycled
                // view does not keep the previous row's state.
                ActiAudioHolder holder = (ActiAudioHolder) mAudioPlayer.getTag();
                ActivityAudioZone audioZone = null;
                if (getPageType() == PAGE_TIMELINE_LOCAL) {
                    if (convertView instanceof ActiLocalListItemView) {
                        audioZone = ((ActiLocalListItemView) convertView).getAudioZone();
                    }
                    if (holder != null && holder.id == actiItem.actId && audioZone != null) {
                        audioZone.stateChanged(mAudioPlayer.getPlayState());
                        if (mAudioPlayer.getPlayState() == 2) {
                            audioZone.setPosition(0);
                        }
                    } else if (audioZone != null) {
                        audioZone.stateChanged(0);
                    }
                } else {
                    if (convertView instanceof ActiListItemView) {
                        audioZone = ((ActiListItemView) convertView).getAudioZone();
                    }
                    if (holder != null && holder.id == actiItem.actId && audioZone != null) {
                        audioZone.stateChanged(mAudioPlayer.getPlayState());
                        if (mAudioPlayer.getPlayState() == 2) {
                            audioZone.setPosition(0);
                        }
                    } else if (audioZone != null) {
                        audioZone.stateChanged(0);
                    }
                }
            } else if (item.itemType == TYPE_LIT_ACT) {
                // Class row binding, parallel to the baby branch; the FD page has no class
                // variant.
                LitActivityItem litActiItem = (LitActivityItem) item;
                if (getPageType() == PAGE_TIMELINE_LOCAL) {
                    if (convertView instanceof ActiLocalListItemView) {
                        ActiLocalListItemView v = (ActiLocalListItemView) convertView;
                        v.setInfo(litActiItem, mScreenWidth, mActiLeftMargin, mActiRightMargin,
                                mActiPhotoSpace, position, position == getCount() - 1);
                        v.onFontChange();
                    }
                } else {
                    if (position == 0 && litActiItem.days <= 100 && litActiItem.days > 0 && getPageType() == PAGE_TIMELINE_CELL) {
                        convertView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.timeline_cell_first_padding), 0, 0);
                    } else {
                        convertView.setPadding(0, 0, 0, 0);
                    }
                    if (convertView instanceof ActiListItemView) {
                        ActiListItemView v = (ActiListItemView) convertView;
                        v.setInfo(litActiItem, mScreenWidth, mActiLeftMargin, mActiRightMargin,
                                mActiPhotoSpace, position, getPageType(), isInvite());
                        v.onFontChange();
                    }
                }
                if (litActiItem.actType == 1) {
                    FileItem fileItem = null;
                    if (litActiItem.fileItemList != null && !litActiItem.fileItemList.isEmpty()) {
                        fileItem = litActiItem.fileItemList.get(0);
                    }
                    if (fileItem != null) {
                        // Local pages index the thumbnail as 255, other pages as 0.
                        fileItem.index = getPageType() == PAGE_TIMELINE_LOCAL ? 255 : 0;
                        fileItem.isVideo = true;
                    }
                    if (getPageType() == PAGE_TIMELINE_LOCAL) {
                        if (convertView instanceof ActiLocalListItemView) {
                            ActiLocalListItemView v = (ActiLocalListItemView) convertView;
                            v.setVideoThumb(null);
                            BTImageLoader.loadImage(ActiListFragment.this, fileItem, v.getVideoView());
                        }
                    } else {
                        if (convertView instanceof ActiListItemView) {
                            ActiListItemView v = (ActiListItemView) convertView;
                            v.setImage(null, 0);
                            BTImageLoader.loadImage(ActiListFragment.this, fileItem, v);
                        }
                    }
                } else {
                    if (litActiItem.fileItemList != null && !litActiItem.fileItemList.isEmpty()) {
                        // Example: with 4 files and audio present, only slot 0 is indexed and
                        // cleared, while all four files are still passed to loadImages.
                        int imageen = litActiItem.fileItemList.size();
                        // with audio only the first image is shown
                        if (ActiListItemView.hasAudio(litActiItem)) {
                            imageen = 1;
                        }
                        for (int i = 0; i < litActiItem.fileItemList.size() && i < imageen; i++) {
                            FileItem fileItem = litActiItem.fileItemList.get(i);
                            if (fileItem != null) {
                                fileItem.index = i;
                                fileItem.isVideo = false;
                                if (getPageType() == PAGE_TIMELINE_LOCAL) {
                                    if (convertView instanceof ActiLocalListItemView) {
                                        ActiLocalListItemView v = (ActiLocalListItemView) convertView;
                                        v.setImage(null, i);
                                    }
                                } else {
                                    if (convertView instanceof ActiListItemView) {
                                        ActiListItemView v = (ActiListItemView) convertView;
                                        v.setImage(null, i);
                                    }
                                }
                            }
                        }
                        if (getPageType() == PAGE_TIMELINE_LOCAL) {
                            if (convertView instanceof ActiLocalListItemView) {
                                BTImageLoader.loadImages(ActiListFragment.this, litActiItem.fileItemList, (ActiLocalListItemView) convertView);
                            }
                        } else {
                            if (convertView instanceof ActiListItemView) {
                                BTImageLoader.loadImages(ActiListFragment.this, litActiItem.fileItemList, (ActiListItemView) convertView);
                            }
                        }
                    }
                }
                ActiAudioHolder holder = (ActiAudioHolder) mAudioPlayer.getTag();
                ActivityAudioZone audioZone = null;
                if (getPageType() == PAGE_TIMELINE_LOCAL) {
                    if (convertView instanceof ActiLocalListItemView) {
                        audioZone = ((ActiLocalListItemView) convertView).getAudioZone();
                        if (holder != null && holder.id == litActiItem.actId && audioZone != null) {
                            audioZone.stateChanged(mAudioPlayer.getPlayState());
                            if (mAudioPlayer.getPlayState() == 2) {
                                audioZone.setPosition(0);
                            }
                        } else if (audioZone != null) {
                            audioZone.stateChanged(0);
                        }
                    }
                } else {
                    if (convertView instanceof ActiListItemView) {
                        audioZone = ((ActiListItemView) convertView).getAudioZone();
                        if (holder != null && holder.id == litActiItem.actId && audioZone != null) {
                            audioZone.stateChanged(mAudioPlayer.getPlayState());
                            if (mAudioPlayer.getPlayState() == 2) {
                                audioZone.setPosition(0);
                            }
                        } else if (audioZone != null) {
                            audioZone.stateChanged(0);
                        }
                    }
                }
            } else if (item.itemType == TYPE_STAT){
                // The stat row's birth date is getCreateDate in the class zone and mBirthday
                // otherwise. Files keyed key_welcome are not re-indexed or cleared but are still
                // passed to loadImages, and any exception is printed.
                try {
                    ActiStatItemView.StatItem statItem = (ActiStatItemView.StatItem) item;
                    statItem.birth = isLitZone() ? getCreateDate() : mBirthday;
                    if (convertView instanceof ActivityStatItemView) {
                        ((ActivityStatItemView) convertView).setInfo(statItem);
                        ((ActivityStatItemView) convertView).onFontChange();
                        if (statItem.fileItemList != null && !statItem.fileItemList.isEmpty()) {
                            for (int i = 0; i < statItem.fileItemList.size(); i++) {
                                FileItem fileItem = statItem.fileItemList.get(i);
                                if (fileItem != null && !"key_welcome".equals(fileItem.key)) {
                                    fileItem.index = i;
                                    ((ActivityStatItemView) convertView).setImage(null, i);
                                }
                            }
                        }
                        BTImageLoader.loadImages(ActiListFragment.this, statItem.fileItemList, (ActivityStatItemView) convertView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.itemType == TYPE_HISTORY) {
                // History rows are bound entirely by the hook.
                onHistoryItem(convertView, item);
            } else {
                // The load-more row shows progress while the list helper is fetching more;
                // otherwise the non-search row switches back to the more text.
                if (getPageType() == PAGE_TIMELINE_SEARCH) {
                    Common.MoreItemHolder holder = (Common.MoreItemHolder) convertView.getTag();
                    if (holder != null) {
                        if (mBTListViewHelper.isGetMore()) {
                            BTViewUtils.setViewVisible(holder.progressBar);
                        } else {
                            BTViewUtils.setViewGone(holder.progressBar);
                        }
                    }
                } else {
                    Common.MoreItemHolder holder = (Common.MoreItemHolder) convertView.getTag();
                    if (holder != null) {
                        if (mBTListViewHelper.isGetMore()) {
                            BTViewUtils.setViewVisible(holder.progressBar);
                            BTViewUtils.setViewVisible(holder.loading);
                            BTViewUtils.setViewGone(holder.more);
                        } else {
                            BTViewUtils.setViewVisible(holder.more);
                            BTViewUtils.setViewGone(holder.loading);
                            BTViewUtils.setViewGone(holder.progressBar);
                        }
                    }
                }
            }
            return convertView;
        }
    }
}
