/*
 * Shows one month of timeline activities, either for a baby or for a class, chosen by the host
 * activity's intent extras. onActivityCreated reads the intent, shows the cached month through
 * reloadBabyActivities or reloadLitActivities, and sends a server request when the cache is empty
 * or the manager reports it stale. The request id is kept in pendingRequestId, and the reply
 * handlers registered in onRegisterMessageReceiver act only on the matching reply, rebuilding or
 * appending to the inherited mItems list behind TimelineAdapter. While the fragment is paused,
 * handlers only set mDataChanged, and onResume later notifies the adapter. Activities whose
 * comments or time changed are collected in changedActIds and returned as the activity result by
 * finishWithResult.
 */
package com.dw.btime.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.btime.AddBabyRecorder;
import com.dw.btime.CommentActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.GrowthInputActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.bpgnt.PgntWeightAddRecordActivity;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.activity.api.ActivityListRes;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.AddClassNoticeActivity;
import com.dw.btime.litclass.AddClassRecorder;
import com.dw.btime.litclass.LitClassCommentActivity;
import com.dw.btime.litclass.LitClassNoticeDetailActivity;
import com.dw.btime.litclass.LitClassWorkDetailActivity;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends ActiListFragment, which supplies the fields used here but not declared here (mItems,
 * mAdapter, mListView, mPause, mDataChanged, mMoreItem and others) along with helpers such as
 * mergeBabyDays and mergeLitDays. It also implements RefreshListener so that a pull on mUpdateBar
 * reaches onDoRefresh.
 */
@SuppressLint("InflateParams")
public class TimeLineCellFragment extends ActiListFragment
        implements RefreshableView.RefreshListener{

    /**
     * Set by registerTimeChangeReceiver and reset to null by unregisterTimeChangeReceiver in
     * onDestroy.
     */
    private TimeChangeReceiver timeChangeReceiver;
    /**
     * Id of the latest list request, from either refresh or load more. Reply handlers ignore any
     * reply whose id differs, so a newer request supersedes older ones. Handlers return early on
     * an id of 0, so 0 never matches.
     */
    private int pendingRequestId = 0;
    /**
     * Holds the last value passed to setLoadState. refreshFromServer and loadMoreActivities start
     * only while it is 0, so only one list request runs at a time. The reply handlers set it back
     * to 0.
     */
    private int loadState;

    /**
     * Becomes true once any activity's comments or time changed. finishWithResult sets a result
     * only when this is true.
     */
    private boolean commentChanged = false;
    /**
     * Ids of changed activities, stored as strings so they can go out as a string-list extra. Each
     * addition checks contains first, so an id appears at most once.
     */
    private ArrayList<String> changedActIds = null;
    /**
     * Raw ListView position of the last tapped row, counted before headers are subtracted. It is
     * restored with setSelection after a full reload and reset to 0 by a pull refresh.
     */
    private int selectedIndex = 0;
    // activity to scroll to once the list has been loaded
    private long pendingSelectActId  = 0;
    /**
     * Set on a back key down so that onKeyUp acts only on a release whose press also reached this
     * fragment.
     */
    private boolean backKeyDown = false;
    /**
     * Passes an empty arguments bundle. Every input is read later from the host activity's intent,
     * not from the arguments.
     */
    public static TimeLineCellFragment newInstance() {
        Bundle args = new Bundle();
        TimeLineCellFragment fragment = new TimeLineCellFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.timeline_cell, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These views are used by setLoadState and the reload methods, so this method must run
        // before onActivityCreated starts any loading.
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);

        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);

        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View parent) {
                // The title-bar back button takes the same path as the hardware back key, so the
                // changed-activity result is delivered either way.
                finishWithResult();
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        mListView = (ListView) findViewById(R.id.list);
        // A null parent is used because the footer is attached by addFooterView. Passing false
        // makes it non-selectable. setIsGetMore subtracts the footer count to find the last item
        // row.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.timeline_footer, null);
        mListView.addFooterView(v, null, false);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // selectedIndex keeps the raw position, while the adapter index subtracts header
                // views. For example, with one header, position 3 maps to adapter item 2.
                int curIndex = position;

                selectedIndex = curIndex;

                int headerCount = mListView.getHeaderViewsCount();
                curIndex -= headerCount;

                BaseItem item = (BaseItem) mAdapter.getItem(curIndex);

                if (item != null) {
                    // Dispatches on item type. Type 0 is a baby ActiListItem: it opens
                    // CommentActivity and logs the adapter index as rowNum. Type 6 is a class
                    // LitActivityItem. Type 2 is the row that fillBabyItems and fillLitItems
                    // append as mMoreItem, and tapping it loads the next page.
                    if (item.itemType == 0) {
                        openBabyDetail((ActiListItem) item, false);
                        HashMap<String, String> track = new HashMap<>();
                        track.put("rowNum", String.valueOf(curIndex));
                        addLog("Click", ((ActiListItem) item).logTrackInfo, track);
                    }else if (item.itemType == 6) {
                        openLitDetail((LitActivityItem) item, false);
                    } else if (item.itemType == 2) {
                        loadMoreActivities();
                    }
                }
            }
        });
        // Sets up the inherited view-all comment overlay, which onKeyUp closes before it allows
        // the screen to finish.
        initCommentViewAll();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every parameter (mode, class id, baby id, preselected activity, year and month) comes
        // from the host activity's intent.
        Intent intent = getActivity().getIntent();

        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        mFromLitClass = intent.getBooleanExtra("from_lit_class", false);
        mCurCid = intent.getLongExtra("lit_class_id", 0);
        mCurBid = intent.getLongExtra("bid", 0);
        pendingSelectActId = intent.getLongExtra("actId", 0);
        // Both the baby and the class are looked up whatever the mode. Only the one the mode uses
        // has to exist; the other may be null.
        mCurrentBaby = BTEngine.singleton().getBabyMgr().getBaby(mCurBid);
        mLitClass = litClassMgr.getLitClass(mCurCid);
        // In class mode, the class creation time is stored in mBirthday. In baby mode, the baby's
        // birthday is stored. A missing class or baby ends the screen before any loading starts.
        if (mFromLitClass) {
            if (null == mLitClass) {
                finish();
                return;
            }
            mBirthday = mLitClass.getCreateTime();
        } else {
            if (null == mCurrentBaby) {
                CommonUI.showTipInfo(getContext(), R.string.err_baby_not_existed);
                finish();
                return;
            }
            mBirthday = mCurrentBaby.getBirthday();
        }

        mYear = intent.getIntExtra("year", 0);
        mMonth = intent.getIntExtra("month", 0);

        // Only the year is checked. A missing year extra defaults to 0 and closes the screen with
        // an invalid-parameter tip.
        if (mYear <= 0) {
            CommonUI.showTipInfo(getContext(), R.string.err_invalid_param);
            finish();
            return;
        }

        String title = getResources().getString(R.string.str_timelinecell_title, mYear, mMonth);
        mTitleBar.setTitle(title);

        // The helper is set up by the base class and may be absent. When it exists, it receives
        // the same mode, ids and month used here, so comments it posts target this list.
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setFromLitClass(mFromLitClass);
            mAddCommentHelper.setCurBid(mCurBid);
            mAddCommentHelper.setCurCid(mCurCid);
            mAddCommentHelper.setYear(mYear);
            mAddCommentHelper.setMonth(mMonth);
        }
        // Runs in this order: base initialisation, hiding the empty view, then receiver
        // registration. The receiver must exist before any list change can arrive.
        initRoot();
        setEmptyVisible(false, false, null);
        registerTimeChangeReceiver();
        // Cache first. A non-empty cached month is shown at once, and a background refresh is sent
        // only if the manager says it is stale. An empty cache instead shows the loading state and
        // sends the initial request, whose reply fills the list.
        if (mFromLitClass) {
            List<Activity> activityList = litClassMgr.getActivityList(mCurCid,
                    mYear, mMonth, 7);
            if (activityList != null && !activityList.isEmpty()) {
                setState(0, false, false, true);
                reloadLitActivities();
                if (litClassMgr.needRefreshActivity(mCurCid, mYear, mMonth)) {
                    // Passing false leaves isSilent false in setLoadState, so the refresh bar
                    // visibly starts refreshing, unlike a user pull.
                    refreshFromServer(false);
                }
            } else {
                setState(1, false, false, true);
                pendingRequestId = litClassMgr.refreshActivityList(mCurCid,
                        "class", mYear, mMonth, true,
                        7);
            }
        } else {
            ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
            List<com.dw.btime.dto.activity.Activity> activityList = activityMgr.getActivityList(mCurrentBaby.getBID(),
                    mYear, mMonth);
            if (activityList != null && !activityList.isEmpty()) {
                // State 0 (idle) comes before the reload, so the refreshFromServer call just below
                // is allowed to start.
                setLoadState(0, false);
                reloadBabyActivities();
                if (activityMgr.needRefreshActivity(mCurrentBaby.getBID(), mYear, mMonth)) {
                    refreshFromServer(false);
                }
            } else {
                // The id is stored before state 1 shows the full-screen progress. The "/acti/get"
                // handler compares against this id and resets the state to 0.
                pendingRequestId = activityMgr.refreshActivityList(mCurrentBaby.getBID(),
                        "baby", mYear, mMonth);
                setLoadState(1, false);
            }
        }
        // Base-class initialisation runs last, after the list and load state are in place.
        init();
    }

    /**
     * Registers the local receiver for activity-time changes. It must be unregistered in
     * onDestroy.
     */
    private void registerTimeChangeReceiver() {
        // Listens for one local action, which fires when an activity's time changes elsewhere. The
        // receiver then regroups the current list by day.
        timeChangeReceiver = new TimeChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_is_act_time_change");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(
                timeChangeReceiver, intentFilter);
    }

    /**
     * Called from onDestroy. It clears the field so the destroyed receiver is not kept.
     */
    private void unregisterTimeChangeReceiver() {
        BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(timeChangeReceiver);
        timeChangeReceiver = null;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // Handles the baby-list reply. State goes back to 0 before the result is checked, so a
        // failed request still re-enables refresh and load more. A "refresh" reply rebuilds the
        // whole list from the cache. Otherwise, the returned page is appended, and the more row is
        // kept when the page holds at least the requested count. For example, with count 20, 20
        // returned items keep the more row, while 12 drop it.
        registerMessageReceiver("/acti/get", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }
                if (requestId == pendingRequestId) {
                    setLoadState(0, false);
                    if (BaseFragment.isMessageOK(message)) {
                        boolean refresh = bundle.getBoolean("refresh", false);
                        int count = bundle.getInt("count", 0);
                        if (refresh) {
                            reloadBabyActivities();
                        } else {
                            ActivityListRes res = (ActivityListRes) message.obj;
                            List<com.dw.btime.dto.activity.Activity> activityList = res.getList();
                            fillBabyItems(activityList,
                                    activityList.size() >= count);
                        }
                        // The list was just rebuilt or the adapter notified, so no deferred
                        // refresh is needed.
                        mDataChanged = false;
                    } else {
                        // On failure, items already shown stay. The empty view (with its second
                        // flag set) appears only when there is nothing to show.
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }

            }
        });

        // Same flow as the baby-list reply, but for class activities. Here the more row is kept
        // when a page returns 20 or more activities, a fixed threshold rather than a count taken
        // from the reply.
        registerMessageReceiver("/litclass/acti/list/get",
                new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message message) {
                        Bundle bundle = message.getData();
                        int requestId = bundle.getInt("requestId", 0);
                        if (requestId == 0) {
                            return;
                        }
                        if (requestId == pendingRequestId) {
                            setLoadState(0, false);
                            if (BaseFragment.isMessageOK(message)) {
                                boolean refresh = bundle
                                        .getBoolean("refresh", false);
                                if (refresh) {
                                    reloadLitActivities();
                                } else {
                                    com.dw.btime.dto.litclass.ActivityListRes res =
                                            (com.dw.btime.dto.litclass.ActivityListRes) message.obj;
                                    List<Activity> activityList = res.getActivities();
                                    fillLitItems(activityList,
                                            activityList.size() >= 20);
                                }
                                mDataChanged = false;
                            } else {
                                if (mItems == null || mItems.isEmpty()) {
                                    setEmptyVisible(true, true, null);
                                }
                            }
                        }
                    }
                });

        // After a class activity created locally is saved on the server, the item still holding
        // the local id ("lactid") is rebuilt from the server copy found by the new id ("actid").
        registerMessageReceiver("/litclass/acti/new",
                new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message message) {
                        if (BaseFragment.isMessageOK(message)) {
                            Bundle bundle = message.getData();
                            long actId = bundle.getLong("lactid", 0L);
                            long activityId = bundle.getLong("actid", 0L);
                            replaceLocalLitItem(actId, activityId);
                        }
                    }
                });
        // Baby counterpart of the class handler above: the local item with "lactid" is replaced by
        // one built from the activity stored under "actid".
        registerMessageReceiver("/acti/new",
                new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message message) {
                        if (BaseFragment.isMessageOK(message)) {
                            Bundle bundle = message.getData();
                            long actId = bundle.getLong("lactid", 0L);
                            long activityId = bundle.getLong("actid", 0L);
                            replaceLocalBabyItem(actId, activityId);
                        }
                    }
                });
        // Removes the first baby item with the deleted id, then regroups days. The adapter is
        // notified now, or on resume if paused. Errors are shown only while the fragment is
        // visible.
        registerMessageReceiver("/acti/del/single",
                new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message message) {
                        if (BaseFragment.isMessageOK(message)) {
                            Bundle bundle = message.getData();
                            long activityId = bundle.getLong("actid", 0L);
                            if (mItems == null) {
                                return;
                            }
                            ActiListItem actItem = null;
                            for (int i = 0; i < mItems.size(); i++) {
                                if (mItems.get(i).itemType == 0) {
                                    actItem = (ActiListItem) mItems.get(i);
                                    if (actItem.actId == activityId) {
                                        mItems.remove(i);
                                        mergeBabyDays();
                                        if (mPause) {
                                            mDataChanged = true;
                                        } else {
                                            refreshAdapter(true);
                                        }
                                        break;
                                    }
                                }
                            }
                        } else {
                            if (!mPause) {
                                CommonUI.showError(getContext(), message.arg1);
                            }

                        }
                    }
                });

        // Class counterpart of the single-delete handler. It matches only type-6 items and
        // regroups with mergeLitDays.
        registerMessageReceiver("/litclass/acti/single/delete",
                new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message message) {
                        if (BaseFragment.isMessageOK(message)) {
                            Bundle bundle = message.getData();
                            long activityId = bundle.getLong("actid", 0L);
                            if (mItems == null) {
                                return;
                            }
                            for (int i = 0; i < mItems.size(); i++) {
                                if (mItems.get(i).itemType == 6) {
                                    LitActivityItem litActivityItem = (LitActivityItem) mItems.get(i);
                                    if (litActivityItem.actId == activityId) {
                                        mItems.remove(i);
                                        mergeLitDays();
                                        if (mPause) {
                                            mDataChanged = true;
                                        } else {
                                            refreshAdapter(true);
                                        }
                                        break;
                                    }
                                }
                            }
                        } else {
                            if (!mPause) {
                                CommonUI.showError(getContext(), message.arg1);
                            }

                        }
                    }
                });
        // A successful update rebuilds the matching item. On failure, an error appears only when
        // isMessageError is true and the fragment is not paused, so other non-OK outcomes stay
        // silent.
        registerMessageReceiver("/acti/update",
                new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message message) {
                        if (BaseFragment.isMessageOK(message)) {
                            Bundle bundle = message.getData();
                            long activityId = bundle.getLong("actid", 0L);
                            updateBabyItem(activityId);
                        } else {
                            if (BaseFragment.isMessageError(message)) {
                                if (!mPause) {
                                    CommonUI.showError(getContext(), message.arg1);
                                }
                            }
                        }
                    }
                });
        // Class counterpart of the update handler. It goes through updateLitItem.
        registerMessageReceiver("/litclass/acti/update",
                new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message message) {
                        if (BaseFragment.isMessageOK(message)) {
                            Bundle bundle = message.getData();
                            long activityId = bundle.getLong("actid", 0L);
                            updateLitItem(activityId);
                        } else {
                            if (BaseFragment.isMessageError(message)) {
                                if (!mPause) {
                                    CommonUI.showError(getContext(), message.arg1);
                                }
                            }
                        }
                    }
                });
        // Upload progress for a baby activity. It copies the new status into the matching item's
        // actState, and nothing else in the item or the list order changes. No result check is
        // made, so every message updates the status.
        registerMessageReceiver("MSG.ACTIVITY.UPLOAD",
                new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message message) {
                        Bundle bundle = message.getData();
                        long actId = bundle.getLong("actid", 0L);
                        int status = bundle.getInt("status", 0);
                        if (mItems == null) {
                            return;
                        }
                        ActiListItem actItem = null;
                        for (int i = 0; i < mItems.size(); i++) {
                            if (mItems.get(i).itemType == 0) {
                                actItem = (ActiListItem) mItems.get(i);
                                if (actItem.actId == actId) {
                                    actItem.actState = status;
                                    if (mPause) {
                                        mDataChanged = true;
                                    } else {
                                        refreshAdapter(true);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                });
        // Class counterpart of the upload-status handler. It matches type-6 items.
        registerMessageReceiver("MSG.LITCLASS.ACTIVITY.UPLOAD",
                new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message message) {
                        Bundle bundle = message.getData();
                        long actId = bundle.getLong("actid", 0L);
                        int status = bundle.getInt("status", 0);
                        if (mItems == null) {
                            return;
                        }

                        for (int i = 0; i < mItems.size(); i++) {
                            if (mItems.get(i).itemType == 6) {
                                LitActivityItem litActivityItem = (LitActivityItem) mItems.get(i);
                                if (litActivityItem.actId == actId) {
                                    litActivityItem.actState = status;
                                    if (mPause) {
                                        mDataChanged = true;
                                    } else {
                                        refreshAdapter(true);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The down event is only recorded here. The action happens on key up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyDown = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A back release is consumed only if its press was recorded. It first closes a visible
        // view-all overlay, and only a later back press finishes the screen with its result. Any
        // other key, or an unmatched release, returns false so it is handled elsewhere.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (backKeyDown) {
                backKeyDown = false;
                if (mViewAllTv != null && mViewAllTv.getVisibility() == View.VISIBLE) {
                    setCommentViewAllVisible(false, null);
                }else {
                    finishWithResult();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * When nothing changed, no result is set, so the caller sees the default result. finish runs
     * in every case.
     */
    private void finishWithResult() {
        if(commentChanged) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("actIds", changedActIds);
            if (getActivity() != null) {
                getActivity().setResult(android.app.Activity.RESULT_OK, intent);
            }
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any cancelled or failed sub-screen is ignored entirely.
        if (resultCode != android.app.Activity.RESULT_OK) {
            return;
        }

        // Code 29 is the code used by openBabyDetail and openLitDetail. The returned "actId" (0
        // when the extra is missing) is recorded as changed. The list is then rebuilt from the
        // cache whether or not data was returned, so comment counts and content reflect the detail
        // screen's edits.
        if (requestCode == 29) {
            if (data != null) {
                long actId = data.getLongExtra("actId", 0L);
                commentChanged = true;
                if (changedActIds == null) {
                    changedActIds = new ArrayList<>();
                }
                if (!changedActIds.contains(String.valueOf(actId))) {
                    changedActIds.add(String.valueOf(actId));
                }
            }
            if (mFromLitClass) {
                reloadLitActivities();
            } else {
                reloadBabyActivities();
            }
        } else if (requestCode == 119 && !mFromLitClass) {
            updateListAfterChangeSecretTip(data);
        }
    }

    /**
     * Uses the same bookkeeping as a code-29 result: record the id once and rebuild the list from
     * the cache. For example, calling this twice with id 42 leaves a single "42" in changedActIds.
     */
    @Override
    protected void updateListAfterSkipComment(long actId) {
        commentChanged = true;
        if (changedActIds == null) {
            changedActIds = new ArrayList<>();
        }
        if (!changedActIds.contains(String.valueOf(actId))) {
            changedActIds.add(String.valueOf(actId));
        }
        if (mFromLitClass) {
            reloadLitActivities();
        } else {
            reloadBabyActivities();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onActivityCreated. Dropping the adapter lets the
        // reload and fill methods treat the list as not yet created.
        super.onDestroy();
        unregisterTimeChangeReceiver();
        mAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // mPause is cleared first. Changes made while paused only set mDataChanged, so they are
        // flushed here in one adapter notification.
        mPause = false;
        if (mDataChanged) {
            refreshAdapter(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // From this point on, handlers defer adapter updates by setting mDataChanged.
        mPause = true;
    }

    @Override
    public void onBTMore() {
        loadMoreActivities();
    }

    /**
     * Only notifies the adapter. mDataChanged is cleared only when an adapter exists, so a change
     * made before the first fill stays pending.
     */
    private void refreshAdapter(boolean clearList) {
        // Each call in this class passes true, so the adapter is notified whenever one exists,
        // pending change or not.
        if(mDataChanged || clearList){
            if(mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                mDataChanged = false;
            }
        }
    }

    /**
     * Looks up the server copy by the new id and returns when there is no baby or no such
     * activity, so class mode never reaches the loop. Only an item still in a local state and
     * carrying the local id is replaced. Its cached file paths are copied by index into the new
     * item, with load state reset, so the new item uses files already on disk. This requires the
     * new item to have at least as many file items as the old one.
     */
    private void replaceLocalBabyItem(long lActId, long actId) {
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        com.dw.btime.dto.activity.Activity activity = null;
        if(mCurrentBaby != null && mCurrentBaby.getBID() != null)
            activity = activityMgr.findActivity(mCurrentBaby.getBID(), actId);
        if (activity == null) {
            return;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem.itemType == 0) {
                    ActiListItem item = (ActiListItem) mItems.get(i);
                    if (ActivityMgr.isLocal(item.actState) && item.actId == lActId) {
                        ActiListItem updatedItem = new ActiListItem(getContext(), mCurrentBaby, activity, 0);
                        if (item.fileItemList.size() > 0) {
                            for (int j = 0; j < item.fileItemList.size(); j++) {
                                FileItem fileItem = updatedItem.fileItemList.get(j);
                                FileItem existingItem = item.fileItemList.get(j);
                                fileItem.cachedFile = existingItem.cachedFile;
                                fileItem.loadState = 0;
                                fileItem.loadTag = null;
                            }
                        }
                        mItems.set(i, updatedItem);
                        mergeBabyDays();
                        refreshAdapter(true);
                        break;
                    }
                }
            }
        }
    }


    /**
     * Class counterpart of replaceLocalBabyItem. It needs no baby, builds a type-6
     * LitActivityItem, and uses the same index-by-index copy of cached files.
     */
    private void replaceLocalLitItem(long lActId, long actId) {
        Activity activity = BTEngine.singleton().getLitClassMgr().findActivity(mCurCid, actId);
        if (activity == null) {
            return;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem.itemType == 6) {
                    LitActivityItem item = (LitActivityItem) mItems.get(i);
                    if (LitClassMgr.isLocal(item.actState) && item.actId == lActId) {
                        LitActivityItem updatedItem = new LitActivityItem(6, activity, getContext());
                        if (item.fileItemList.size() > 0) {
                            for (int j = 0; j < item.fileItemList.size(); j++) {
                                FileItem fileItem = updatedItem.fileItemList.get(j);
                                FileItem existingItem = item.fileItemList.get(j);
                                fileItem.cachedFile = existingItem.cachedFile;
                                fileItem.loadState = 0;
                                fileItem.loadTag = null;
                            }
                        }
                        mItems.set(i, updatedItem);
                        mergeLitDays();
                        refreshAdapter(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Tells the base class which kind of list is shown, which follows the mode chosen by the
     * "from_lit_class" extra.
     */
    @Override
    protected boolean isLitZone() {
        return mFromLitClass;
    }

    /**
     * Rebuilds the matching class item from the manager's copy. When the activity time changed,
     * the id is recorded as changed. The item stays only if its new time is in the same year and
     * month as before; otherwise it is removed, since this list shows one month. For example, a
     * move from the 3rd to the 20th replaces the item, while a move into the next month drops it.
     * Days are regrouped in every case.
     */
    private void updateLitItem(long actId) {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        Activity activity = litClassMgr.findActivity(mCurCid, actId);
        if (activity == null) {
            return;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem.itemType == 6) {
                    LitActivityItem item = (LitActivityItem) mItems.get(i);
                    if (item.actId == actId) {
                        LitActivityItem updatedItem = new LitActivityItem(6, activity, getContext());
                        if (activity.getActiTime() != null) {
                            long actTime = activity.getActiTime();
                            long currTime = item.actTime;
                            // The old time is read from the item before it is replaced, so the
                            // comparison is between the previous and the updated value.
                            if (actTime != currTime) {
                                commentChanged = true;
                                if (changedActIds == null) {
                                    changedActIds = new ArrayList<>();
                                }
                                if (!changedActIds.contains(String.valueOf(actId))) {
                                    changedActIds.add(String.valueOf(actId));
                                }
                                if (DateUtils.isSameYearAndMonth(currTime, actTime)) {
                                    mItems.set(i, updatedItem);
                                } else {
                                    mItems.remove(i);
                                }
                            } else {
                                mItems.set(i, updatedItem);
                            }
                        } else {
                            mItems.set(i, updatedItem);
                        }
                        mergeLitDays();
                        refreshAdapter(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Baby counterpart of updateLitItem. It returns at once in class mode, where mCurrentBaby may
     * be null. Times are compared as milliseconds from Date objects instead of the raw long used
     * for class activities.
     */
    private void updateBabyItem(long actId) {
        if (mCurrentBaby == null) {
            return;
        }
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        com.dw.btime.dto.activity.Activity activity = activityMgr.findActivity(mCurrentBaby.getBID(), actId);
        if (activity == null) {
            return;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem.itemType == 0) {
                    ActiListItem item = (ActiListItem) mItems.get(i);
                    if (item.actId == actId) {
                        ActiListItem updatedItem = new ActiListItem(getContext(), mCurrentBaby, activity, 0);
                        if (activity.getActiTime() != null) {
                            long actTime = activity.getActiTime().getTime();
                            long currTime = item.time.getTime();
                            if (actTime != currTime) {
                                commentChanged = true;
                                if (changedActIds == null) {
                                    changedActIds = new ArrayList<>();
                                }
                                if (!changedActIds.contains(String.valueOf(actId))) {
                                    changedActIds.add(String.valueOf(actId));
                                }
                                if (DateUtils.isSameYearAndMonth(currTime, actTime)) {
                                    mItems.set(i, updatedItem);
                                } else {
                                    mItems.remove(i);
                                }
                            } else {
                                mItems.set(i, updatedItem);
                            }
                        } else {
                            mItems.set(i, updatedItem);
                        }
                        mergeBabyDays();
                        refreshAdapter(true);
                        break;
                    }
                }
            }
        }
    }


    /**
     * Starts only when idle. The request goes to the class or baby manager by mode, and its id
     * becomes pendingRequestId. isMobclickpull is true only for a user pull: setLoadState then
     * treats the call as silent and skips startRefresh, since the bar is already showing the pull.
     */
    private void refreshFromServer(boolean isMobclickpull) {
        if (loadState == 0) {
            Flurry.logEvent("Refresh TimeLine month");
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
            pendingRequestId = mFromLitClass ? litClassMgr.refreshActivityList(
                    mCurCid, "class", mYear, mMonth, true,
                    7) : activityMgr
                    .refreshActivityList(mCurrentBaby.getBID(), "baby", mYear,
                            mMonth);
            setLoadState(2,
                    isMobclickpull);
        }
    }

    /**
     * Starts only when idle. State 3 shows the spinner on the more row and disables pull refresh
     * until the reply handler sets the state back to 0.
     */
    private void loadMoreActivities() {
        if (loadState == 0) {
            Flurry.logEvent("Load more with TimeLine month");
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
            pendingRequestId = mFromLitClass ? litClassMgr.requestMoreActivity(
                    mCurCid, "class", mYear, mMonth) : activityMgr
                    .requestMoreActivity(mCurrentBaby.getBID(), "baby", mYear,
                            mMonth);
            setLoadState(3, false);
        }
    }

    /**
     * State 1 shows full-screen progress and hides the list bar. State 3 shows the more-row
     * spinner and blocks pulling. State 2 starts the refresh animation unless silent. Any other
     * value, which every reply handler passes as 0, restores the list, hides progress and the more
     * spinner, re-enables pulling and ends the refresh animation.
     */
    private void setLoadState(int state, boolean isSilent) {
        loadState = state;
        if (state == 1) {
            mProgress.setVisibility(View.VISIBLE);
            mUpdateBar.setVisibility(View.GONE);
        } else if (state == 3) {
            setIsGetMore(true);
            mUpdateBar.setRefreshEnabled(false);
        } else if (state == 2) {
            if (!isSilent) {
                mUpdateBar.startRefresh();
            }
        } else {
            mUpdateBar.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
            setIsGetMore(false);
            mUpdateBar.setRefreshEnabled(true);
            mUpdateBar.finishRefresh();
        }
    }

    /**
     * Works only on the rows currently on screen. The last item row sits just above the footers,
     * at index childCount - footerCount - 1. For example, with 8 children and 1 footer, child 6 is
     * checked. The spinner changes only if that view contains more_item_progress, in practice when
     * the more row is visible at the bottom.
     */
    public void setIsGetMore(boolean isGetMore) {
        if (isGetMore) {
            int footerCount = mListView.getFooterViewsCount();
            int curVisibleCount = mListView.getChildCount();
            if (curVisibleCount > footerCount) {
                View v = mListView.getChildAt(curVisibleCount - footerCount - 1);
                View progress = v.findViewById(R.id.more_item_progress);
                if (progress != null)
                    progress.setVisibility(View.VISIBLE);
            }
        } else {
            int footerCount = mListView.getFooterViewsCount();
            int curVisibleCount = mListView.getChildCount();
            if (curVisibleCount > footerCount) {
                View v = mListView.getChildAt(curVisibleCount - footerCount - 1);
                View progress = v.findViewById(R.id.more_item_progress);
                if (progress != null)
                    progress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends one page. A trailing more row is removed first so new items go after the existing
     * ones, and it is appended again only when showMore is set. The adapter is created on first
     * fill and only notified afterwards, so the scroll position is kept while paging.
     */
    private void fillBabyItems(List<com.dw.btime.dto.activity.Activity> items, boolean showMore) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            if (mItems.size() > 0) {
                if (mItems.get(mItems.size() - 1).itemType == 2) {
                    mItems.remove(mItems.size() - 1);
                }
            }
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                com.dw.btime.dto.activity.Activity activity = items.get(i);
                ActiListItem item = new ActiListItem(getContext(), mCurrentBaby,
                        activity, 0);
                mItems.add(item);
            }
        }
        if (showMore) {
            mItems.add(mMoreItem);
        }
        mergeBabyDays();
        if (mAdapter == null) {
            mAdapter = new TimelineAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        if (!mPause && !BTNetWorkUtils.networkIsAvailable(getContext())) {
            CommonUI.showOffLinePrompt(getContext());
        }
    }

    /**
     * Rebuilds the whole list from the cached month. Existing items are reused by actId and
     * updated in place, so state held on the item object is kept. Each matched item is removed
     * from the old list so it is reused at most once. An activity with a null id is matched as id
     * 0.
     */
    private void reloadBabyActivities() {
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        List<com.dw.btime.dto.activity.Activity> activityList = activityMgr.getActivityList(
                mCurrentBaby.getBID(), mYear, mMonth);
        boolean showMore = activityMgr.hasMoreActivityOnCloud(
                mCurrentBaby.getBID(), mYear, mMonth);
        List<BaseItem> items = new ArrayList<>();
        if (activityList != null) {
            for (int i = 0; i < activityList.size(); i++) {
                com.dw.btime.dto.activity.Activity activity = activityList.get(i);
                if (activity != null) {
                    ActiListItem item = null;
                    if (mItems != null) {
                        long actId = 0;
                        if (activity.getActid() != null) {
                            actId = activity.getActid();
                        }
                        for (int j = 0; j < mItems.size(); j++) {
                            if (mItems.get(j).itemType == 0) {
                                ActiListItem lastItem = (ActiListItem) mItems.get(j);
                                if (lastItem.actId == actId) {
                                    item = lastItem;
                                    item.update(activity, mCurrentBaby, getContext());
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (item == null) {
                        item = new ActiListItem(getContext(), mCurrentBaby, activity, 0);
                    }
                    items.add(item);
                }
            }
        }
        mItems = items;
        // The preselected activity is searched for before the more row is appended and before days
        // are merged. Its id is cleared once found, so later reloads fall back to selectedIndex.
        int foundIndex = -1;
        if(pendingSelectActId > 0){
            for (int j = 0; j < mItems.size(); j++) {
                if (mItems.get(j).itemType == 0) {
                    ActiListItem lastItem = (ActiListItem) items.get(j);
                    if (lastItem.actId == pendingSelectActId) {
                        foundIndex = j;
                        pendingSelectActId = 0L;
                        break;
                    }
                }
            }
        }

        if(showMore) {
            mItems.add(mMoreItem);
        }
        mergeBabyDays();
        // A new adapter is set on every full reload, which resets the scroll, so the selection is
        // restored right after.
        mAdapter = new TimelineAdapter(this);
        mListView.setAdapter(mAdapter);
        if(foundIndex >= 0){
            mListView.setSelection(foundIndex);
        }else {
            mListView.setSelection(selectedIndex);
        }
        // The empty view's second flag is true only when the network is unavailable.
        if (mItems != null && !mItems.isEmpty()) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, !BTNetWorkUtils.networkIsAvailable(getContext()), null);
        }
        if (!mPause && !BTNetWorkUtils.networkIsAvailable(getContext())) {
            CommonUI.showOffLinePrompt(getContext());
        }
    }

    /**
     * Class counterpart of fillBabyItems. Null activities and kinds that
     * LitActivityItem.isSupportLitAct rejects are skipped, so a page can add fewer rows than it
     * returned.
     */
    private void fillLitItems(List<Activity> items, boolean showMore) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            if (mItems.size() > 0) {
                if (mItems.get(mItems.size() - 1).itemType == 2) {
                    mItems.remove(mItems.size() - 1);
                }
            }
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                Activity activity = items.get(i);
                if (activity != null && LitActivityItem.isSupportLitAct(activity)) {
                    LitActivityItem item = new LitActivityItem(6, activity, getContext());
                    mItems.add(item);
                }
            }
        }
        if (showMore) {
            mItems.add(mMoreItem);
        }
        mergeLitDays();
        if (mAdapter == null) {
            mAdapter = new TimelineAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        if (!mPause && !BTNetWorkUtils.networkIsAvailable(getContext())) {
            CommonUI.showOffLinePrompt(getContext());
        }
    }


    /**
     * Class counterpart of reloadBabyActivities. It applies the same isSupportLitAct filter and
     * reuses existing type-6 items by actId.
     */
    private void reloadLitActivities() {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        List<Activity> activityList = litClassMgr.getActivityList(mCurCid,
                mYear, mMonth, 7);
        boolean showMore = litClassMgr.hasMoreActivityOnCloud(mCurCid, mYear, mMonth);
        List<BaseItem> items = new ArrayList<>();
        if (activityList != null) {
            for (int i = 0; i < activityList.size(); i++) {
                Activity activity = activityList.get(i);
                if (activity != null && LitActivityItem.isSupportLitAct(activity)) {
                    LitActivityItem item = null;
                    if (mItems != null) {
                        long actId = 0;
                        if (activity.getActid() != null) {
                            actId = activity.getActid();
                        }
                        for (int j = 0; j < mItems.size(); j++) {
                            if (mItems.get(j).itemType == 6) {
                                LitActivityItem lastItem = (LitActivityItem) mItems.get(j);
                                if (lastItem.actId == actId) {
                                    item = lastItem;
                                    item.update(activity, getContext());
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (item == null) {
                        item = new LitActivityItem(6, activity, getContext());
                    }
                    items.add(item);
                }
            }
        }
        mItems = items;
        int foundIndex = -1;
        if(pendingSelectActId > 0){
            for (int j = 0; j < mItems.size(); j++) {
                if (mItems.get(j).itemType == 6) {
                    LitActivityItem lastItem = (LitActivityItem) items.get(j);
                    if (lastItem.actId == pendingSelectActId) {
                        foundIndex = j;
                        pendingSelectActId = 0L;
                        break;
                    }
                }
            }
        }

        if (showMore) {
            mItems.add(mMoreItem);
        }
        mergeLitDays();
        mAdapter = new TimelineAdapter(this);
        mListView.setAdapter(mAdapter);
        if(foundIndex >= 0){
            mListView.setSelection(foundIndex);
        }else {
            mListView.setSelection(selectedIndex);
        }
        if (mItems != null && !mItems.isEmpty()) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, !BTNetWorkUtils.networkIsAvailable(getContext()), null);
        }
        if (!mPause && !BTNetWorkUtils.networkIsAvailable(getContext())) {
            CommonUI.showOffLinePrompt(getContext());
        }
    }

    /**
     * If updateAfterMoreComment reports a change, the list is marked dirty so it refreshes on
     * resume. The first file's cached path and URL go to the detail screen. Request code 29 makes
     * onActivityResult record the activity and reload.
     */
    private void openBabyDetail(ActiListItem item, boolean pingAndLike) {
        if (item != null) {
            if (updateAfterMoreComment(item)) {
                mDataChanged = true;
            }
            Flurry.logEvent("Open activity detail");
            Intent intent = new Intent(getContext(), CommentActivity.class);
            intent.putExtra("bid", mCurrentBaby.getBID());
            intent.putExtra("actId", item.actId);
            intent.putExtra("year", mYear);
            intent.putExtra("month", mMonth);
            if (pingAndLike) {
                intent.putExtra("need_scroll_to_bottom", true);
            }
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                FileItem fileItem = item.fileItemList.get(0);
                if (fileItem != null) {
                    intent.putExtra("filename", fileItem.cachedFile);
                    intent.putExtra("url", fileItem.url);
                }
            }
            startActivityForResult(intent, 29);
        }
    }

    /**
     * Notices and homework open their own detail screens. Any other activity opens the comment
     * screen, which alone gets the scroll-to-bottom flag and first-file extras. The class id,
     * activity id, year and month are added for all three, and code 29 is used so the result is
     * collected.
     */
    private void openLitDetail(LitActivityItem item, boolean pingAndLike) {
        if (item != null) {
            if (updateAfterMoreComment(item)) {
                mDataChanged = true;
            }
            Flurry.logEvent("Open activity detail");
            Intent intent;
            if (item.noticeData != null) {
                intent = new Intent(getContext(), LitClassNoticeDetailActivity.class);
            } else if (item.homeWorkData != null) {
                intent = new Intent(getContext(), LitClassWorkDetailActivity.class);
            } else {
                intent = new Intent(getContext(), LitClassCommentActivity.class);
                intent.putExtra("from_lit_class", true);
                if (pingAndLike) {
                    intent.putExtra("need_scroll_to_bottom", true);
                }
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    FileItem fileItem = item.fileItemList.get(0);
                    if (fileItem != null) {
                        intent.putExtra("filename", fileItem.cachedFile);
                        intent.putExtra("url", fileItem.url);
                    }
                }
            }
            intent.putExtra("lit_class_id", mCurCid);
            intent.putExtra("actId", item.actId);
            intent.putExtra("year", mYear);
            intent.putExtra("month", mMonth);
            startActivityForResult(intent, 29);
        }
    }

    /**
     * Routes by mode. A lookup that finds nothing passes null, and both open methods ignore null.
     */
    @Override
    protected void toActivityDetail(long actId, boolean pingAndLike) {
        if (mFromLitClass) {
            openLitDetail(getLitActItemById(actId), pingAndLike);
        } else {
            openBabyDetail(getActItemById(actId), pingAndLike);
        }
    }

    /**
     * In class mode, an activity still stored locally must first be prepared with
     * requestEditLocalActivity, and a non-zero return is shown as an error and stops the edit.
     * Items with praiseData open the notice editor with add type 2; the rest open the class
     * recorder. In baby mode, actiType 3 opens growth input with the item's growth data as JSON, 8
     * opens the pregnancy-weight editor, and others go through the same local-prepare step to the
     * baby recorder.
     */
    @Override
    public void editActivity(long actId) {
        if (mFromLitClass) {
            LitActivityItem item = getLitActivityItem(actId);
            if (item == null) {
                return;
            }
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            Activity activity = litClassMgr.findActivity(mCurCid, actId);
            if (activity != null) {
                if (LitClassMgr.isLocal(activity)) {
                    int ret = litClassMgr.requestEditLocalActivity(mCurCid, actId);
                    if (ret != 0) {
                        CommonUI.showError(getContext(), ret);
                        return;
                    }
                }
                Intent intent;
                if(item.praiseData != null){
                    intent = new Intent(getContext(), AddClassNoticeActivity.class);
                    intent.putExtra("from_lit_class_add_type", 2);
                }else {
                    intent = new Intent(getContext(), AddClassRecorder.class);
                }

                intent.putExtra("actId", actId);
                intent.putExtra("lit_class_id", mCurCid);
                intent.putExtra("from_edit", true);
                intent.putExtra("frommsg", false);
                intent.putExtra("year", mYear);
                intent.putExtra("month", mMonth);
                startActivityForResult(intent, 21);
                Flurry.logEvent("Open edit activity");
            }
        } else {
            ActiListItem item = getActItemById(actId);
            if (item != null) {
                if (item.actiType == 3) {
                    Intent intent = new Intent(getContext(), GrowthInputActivity.class);
                    intent.putExtra("bid", mCurrentBaby.getBID());
                    intent.putExtra("add_growth", false);
                    String growthData = GsonUtil.createGson().toJson(item.growthData);
                    intent.putExtra("growth_data", growthData);
                    startActivityForResult(intent, 32);
                } else if (item.actiType == 8) {
                    Intent intent = PgntWeightAddRecordActivity.buildEditPgntWeightIntent(getContext(), mCurBid, item.pregnantWeight);
                    startActivityForResult(intent, 191);
                } else {
                    ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
                    com.dw.btime.dto.activity.Activity activity = activityMgr.findActivity(mCurBid, actId);
                    if (activity != null) {
                        if (ActivityMgr.isLocal(activity)) {
                            int ret = activityMgr.requestEditLocalActivity(mCurBid, actId);
                            if (ret != 0) {
                                CommonUI.showError(getContext(), ret);
                                return;
                            }
                        }
                        Intent intent = new Intent(getContext(), AddBabyRecorder.class);
                        intent.putExtra("bid", mCurrentBaby.getBID());
                        intent.putExtra("actId", actId);
                        intent.putExtra("from_edit", true);
                        intent.putExtra("frommsg", false);
                        intent.putExtra("year", mYear);
                        intent.putExtra("month", mMonth);
                        startActivityForResult(intent, 21);
                        Flurry.logEvent("Open edit activity");
                    }
                }
            }
        }
    }

    /**
     * Called by the base class and by TimeChangeReceiver. It always notifies the adapter when one
     * exists.
     */
    @Override
    protected void notifyDataChanged() {
        refreshAdapter(true);
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // A pull resets the restore position to the top. Passing true keeps setLoadState from
        // starting the animation a second time.
        selectedIndex = 0;
        refreshFromServer(true);
    }

    @Override
    public void setCommentOverlayVisible(boolean visible, String letters) {
        // The base class asks for a comment overlay, and this screen shows it as the view-all
        // overlay that onKeyUp checks.
        setCommentViewAllVisible(visible, letters);
    }

    /**
     * Does nothing when the base class created no comment helper.
     */
    public void onClickShare2Timeline(long actId) {
        if (mAddCommentHelper != null) {
            mAddCommentHelper.share2Timeline(actId);
        }
    }

    /**
     * On an activity-time change broadcast, regroups the current list by day with the merge method
     * for the current mode. The adapter is notified now, or on resume if paused. The private
     * constructor means only this fragment creates it.
     */
    class TimeChangeReceiver extends BroadcastReceiver {

        private TimeChangeReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_is_act_time_change".equals(action)) {
                if(mFromLitClass) {
                    mergeLitDays();
                }else {
                    mergeBabyDays();
                }
                if (mPause) {
                    mDataChanged = true;
                } else {
                    notifyDataChanged();
                }
            }
        }
    }

    /**
     * Fixed name identifying this screen to the base class.
     */
    @Override
    public String getPageName() {
        return "Page_Timeline_Cell";
    }

    @Override
    protected int getPageType() {
        return 1;
    }

}
