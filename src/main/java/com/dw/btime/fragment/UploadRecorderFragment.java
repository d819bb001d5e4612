/*
 * Shows the pending and recently uploaded timeline activities of one baby or one small class,
 * chosen by intent extras, and lets the user retry failed uploads, open an activity's detail
 * screen or delete it. Rows are loaded once from ActivityMgr or LitClassMgr into the inherited
 * mItems, failed entries first. Message-looper handlers then patch rows as creation, update,
 * deletion, upload-status and progress messages arrive. A header tip and a bottom retry bar are
 * derived from the manager's per-state counts. mFromLitClass selects the manager, the row type (0
 * or 6) and the day-merging routine on most paths. While the fragment is paused, handlers set
 * mDataChanged instead of refreshing, and onResume applies the deferred refresh.
 */
package com.dw.btime.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommentActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.Setting;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.LitClassCommentActivity;
import com.dw.btime.litclass.LitClassNoticeDetailActivity;
import com.dw.btime.litclass.LitClassWorkDetailActivity;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.ActiListItemView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Implementing OnReuploadListener supplies onReupload, which retries a single row by its local id.
 */
public class UploadRecorderFragment extends ActiListFragment implements
        ActiListItemView.OnReuploadListener {
    /**
     * Placeholder shown through updateEmptyView when mItems has no rows, either on load or after
     * the last row is deleted.
     */
    private View emptyView;
    /**
     * Set only in onActivityResult after a detail screen returns OK; finishWithResult reads it to
     * decide whether to report -1 (Activity.RESULT_OK).
     */
    private boolean hasChanges = false;
    /**
     * Retry bar holding the bulk reupload button and the failed-count label; setBottomBarVisible
     * keeps the list's bottom padding in step with it.
     */
    private View bottomBar;
    private TextView failCountText;
    /**
     * List header that holds the tip text; updateHeaderTip adds or removes it, and tipState
     * decides what a click on it does.
     */
    private View headerView;
    private MonitorTextView headerTipText;
    // 0-none 1-Tip_2G, 2- Tip_fail
    private int tipState = 0;
    /**
     * Local-broadcast receiver created in onActivityCreated and unregistered in onDestroy.
     */
    private ActTimeChangeReceiver actTimeReceiver;

    /**
     * Attaches an empty arguments bundle; mode and ids are read later from the host activity's
     * intent, not from fragment arguments.
     */
    public static UploadRecorderFragment newInstance() {
        UploadRecorderFragment fragment = new UploadRecorderFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.upload_recoder, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_upload_recoder_title);
        titleBar.setLeftTool(1);
        // Back from the title bar goes through finishWithResult, so changes made in detail screens
        // are reported to the caller.
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishWithResult();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                // Double-tapping the title scrolls the list back to its first row.
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        emptyView = findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include header rows, so the header count is subtracted to get
                // an mItems index; with the tip header attached (count 1), a tap at position 3
                // reads adapter item 2.
                int offset = mListView.getHeaderViewsCount();
                position -= offset;
                BaseItem item = (BaseItem) mAdapter.getItem(position);
                if (item != null) {
                    // itemType 0 rows are cast to ActiListItem and itemType 6 rows to
                    // LitActivityItem; taps on rows of any other type do nothing.
                    if (item.itemType == 0) {
                        openBabyActDetail((ActiListItem) item, false);
                    } else if (item.itemType == 6) {
                        openLitActDetail((LitActivityItem) item, false);
                    }
                }
            }
        });
        // The header is added here, before onActivityCreated installs the adapter, which is the
        // order older ListView versions require for addHeaderView.
        initHeaderView();
        initBottomBar();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Missing extras default to 0 and false, which means baby mode with bid 0.
        Intent intent = getActivity().getIntent();
        mCurCid = intent.getLongExtra("lit_class_id", 0);
        mFromLitClass = intent.getBooleanExtra("from_lit_class", false);
        mCurBid = intent.getLongExtra("bid", 0);
        if (mFromLitClass) {
            mLitClass = BTEngine.singleton().getLitClassMgr().getLitClass(mCurCid);
            // A class id the manager cannot resolve closes the screen without a message; the baby
            // path below shows err_baby_not_existed first.
            if (mLitClass == null) {
                finish();
                return;
            }
            // mBirthday takes the class creation time in class mode and the baby's birthday in
            // baby mode.
            mBirthday = mLitClass.getCreateTime();
        } else {
            mCurrentBaby = BTEngine.singleton().getBabyMgr().getBaby(mCurBid);
            if (mCurrentBaby == null) {
                CommonUI.showTipInfo(getContext(), R.string.err_baby_not_existed);
                finish();
                return;
            }
            mBirthday = mCurrentBaby.getBirthday();
        }
        // The comment helper, when present, gets the same mode and ids so comments go to the same
        // baby or class.
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setCurCid(mCurCid);
            mAddCommentHelper.setCurBid(mCurBid);
            mAddCommentHelper.setFromLitClass(mFromLitClass);
        }

        // Loading comes after the checks above, because loadBabyItems and loadLitItems return
        // early on a null baby or class.
        if (mFromLitClass) {
            loadLitItems();
        } else {
            loadBabyItems();
        }

        // updateFailTipState reads mCurrentBaby in baby mode; the early return above ensures it is
        // non-null by this point.
        init();
        registerActTimeReceiver();
        updateFailTipState();
    }


    /**
     * Inflates the tip header with no parent and sets its click action by tipState; with tipState
     * 0 a click does nothing.
     */
    private void initHeaderView() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.upload_recoder_head, null);
        headerTipText = (MonitorTextView) headerView.findViewById(R.id.tv_upload_tip);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 1 opens the Setting screen; state 2 logs the click and then opens a fixed
                // qbb6url link through onQbb6Click.
                if (tipState == 1) {
                    Intent intent = new Intent(getContext(), Setting.class);
                    startActivity(intent);
                } else if (tipState == 2) {
                    logFailTipClick();
                    onQbb6Click("qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522commonH5%2522%252C%2522id%2522%253A%2522bn61Lirs%2522%257D");
                }
            }
        });
        // Passing isSelectable false keeps the header out of onItemClick, so only the header's own
        // click listener reacts to it.
        mListView.addHeaderView(headerView, null, false);
    }

    /**
     * Sends a Click analytics event for the failure tip; logFailTipView sends the same two
     * arguments with the action View.
     */
    private void logFailTipClick() {
        HashMap<String, String> args = new HashMap<>(2);
        args.put("Item_Type", "fail_tip");
        args.put("tipId", "1");
        AliAnalytics.logEventV3("ActivityV3", "UploadList",
                "Click", null, args);
    }

    /**
     * onResume calls this each time it picks the failure tip, so one view event is sent per
     * resume.
     */
    private void logFailTipView() {
        HashMap<String, String> args = new HashMap<>(2);
        args.put("Item_Type", "fail_tip");
        args.put("tipId", "1");
        AliAnalytics.logEventV3("ActivityV3", "UploadList",
                "View", null, args);
    }

    /**
     * Adds the header when showTip is true and none is attached, and removes it otherwise; the
     * header-count checks prevent adding it twice. tipState and the text are set on every call
     * from isFail alone. Any exception is printed and swallowed, which can leave a partly applied
     * state.
     */
    private void updateHeaderTip(boolean showTip, boolean isFail) {
        try {
            if (headerView != null) {
                if (showTip) {
                    if (mListView != null && mListView.getHeaderViewsCount() <= 0) {
                        mListView.addHeaderView(headerView, null, false);
                    }
                } else {
                    if (mListView != null && mListView.getHeaderViewsCount() > 0) {
                        mListView.removeHeaderView(headerView);
                    }
                }
            }
            // isFail true selects state 2 with the failure text; false selects state 1 with
            // str_uploading_waitting_2G_tip, even when the header was just removed.
            if (isFail) {
                tipState = 2;
                headerTipText.setText(R.string.str_uploading_fail_tip);
            } else {
                tipState = 1;
                headerTipText.setText(R.string.str_uploading_waitting_2G_tip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens on the engine's local broadcast manager for action_is_act_time_change;
     * ActTimeChangeReceiver handles it.
     */
    private void registerActTimeReceiver() {
        actTimeReceiver = new ActTimeChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_is_act_time_change");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(actTimeReceiver, filter);
    }

    private void unregisterActTimeReceiver() {
        BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(actTimeReceiver);
        actTimeReceiver = null;
    }

    /**
     * Without a network the bulk retry button only shows err_network. Otherwise it marks eligible
     * rows with state 1, asks the manager to reupload each eligible activity, and hides the bar at
     * once instead of waiting for status messages.
     */
    private void initBottomBar() {
        bottomBar = findViewById(R.id.bottom_bar);
        Button reuploadBtn = (Button) bottomBar.findViewById(R.id.btn_reupload);
        reuploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
                    CommonUI.showTipInfo(getContext(), R.string.err_network);
                    return;
                }
                // This forced refresh runs before the retry loop, and each matched row triggers
                // another refresh when its state changes.
                notifyDataChanged();
                if (mFromLitClass) {
                    reuploadLocalLitActs();
                } else {
                    reuploadLocalBabyActs();
                }
                setBottomBarVisible(false);
            }
        });
        failCountText = (TextView) bottomBar.findViewById(R.id.tv_upload_info);
    }

    /**
     * Walks the manager's local activities for mCurBid and retries those whose local value is 3 or
     * 6. For each one, the first row with the same actId, if there is one, is set to actState 1
     * before reuploadActivity is called, so the row changes even before any status message
     * arrives. For example, local values [3, 1, 6] retry the first and third activities.
     */
    private void reuploadLocalBabyActs() {
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        List<Activity> activities = actMgr.getLocalActivityList(mCurBid);
        if (activities != null && activities.size() > 0) {
            for (int i = 0; i < activities.size(); i++) {
                Activity actItem = activities.get(i);
                if (actItem != null && actItem.getLocal() != null &&
                        (actItem.getLocal() == 3 || actItem.getLocal() == 6)) {
                    if (mItems != null) {
                        // Only the first matching row is updated, and the manager call below still
                        // runs when no row matches.
                        for (int j = 0; j < mItems.size(); j++) {
                            if (mItems.get(j).itemType == 0) {
                                ActiListItem item = (ActiListItem) mItems.get(j);
                                if (item.actId == actItem.getActid()) {
                                    item.actState = 1;
                                    notifyDataChanged();
                                    break;
                                }
                            }
                        }
                    }
                    actMgr.reuploadActivity(actItem);
                }
            }
        }
    }

    /**
     * Same retry walk as reuploadLocalBabyActs, over the class manager's local list for mCurCid
     * and the itemType 6 rows.
     */
    private void reuploadLocalLitActs() {
        LitClassMgr actMgr = BTEngine.singleton().getLitClassMgr();
        List<com.bravero.webser.litclass.api.Activity> activities = actMgr.getLocalActivityList(mCurCid);
        if (activities != null && activities.size() > 0) {
            for (int i = 0; i < activities.size(); i++) {
                com.bravero.webser.litclass.api.Activity actItem = activities.get(i);
                if (actItem != null && actItem.getLocal() != null &&
                        (actItem.getLocal() == 3 || actItem.getLocal() == 6)) {
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            if (mItems.get(j).itemType == 6) {
                                LitActivityItem item = (LitActivityItem) mItems.get(j);
                                if (item.actId == actItem.getActid()) {
                                    item.actState = 1;
                                    notifyDataChanged();
                                    break;
                                }
                            }
                        }
                    }
                    actMgr.reuploadActivity(actItem);
                }
            }
        }
    }

    /**
     * failCount is both the plural selector and the format argument, so in English 1 picks the
     * singular form and 4 picks the plural form with 4 inserted. Nothing happens before
     * initBottomBar has set the label.
     */
    private void updateFailCount(int failCount) {
        if (failCountText != null) {
            String failStr = getResources().getQuantityString(R.plurals.uploading_fail_count, failCount,
                    failCount);
            failCountText.setText(failStr);
        }
    }

    /**
     * Acts only when the visibility actually changes, so repeated calls leave the padding alone.
     * Showing the bar pads the list bottom by upload_bottom_height so the last rows can scroll
     * above it. Hiding it sets all four paddings to 0, and so does showing it except for the
     * bottom.
     */
    private void setBottomBarVisible(boolean visible) {
        if (bottomBar != null) {
            if (visible) {
                if (bottomBar.getVisibility() == View.GONE || bottomBar.getVisibility() == View.INVISIBLE) {
                    bottomBar.setVisibility(View.VISIBLE);
                    if (mListView != null) {
                        int height = getResources().getDimensionPixelSize(R.dimen.upload_bottom_height);
                        mListView.setPadding(0, 0, 0, height);
                    }
                }
            } else {
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    bottomBar.setVisibility(View.GONE);
                    if (mListView != null) {
                        mListView.setPadding(0, 0, 0, 0);
                    }
                }
            }
        }
    }

    /**
     * Shows the retry bar when the count at index 1 is positive and the counts at indexes 2 and 3
     * are zero or less. For example, counts [_, 2, 0, 0] show the bar and [_, 2, 1, 0] change
     * nothing. This method never hides the bar; the retry paths and updateUploadProgress hide it.
     */
    private void updateFailTipState() {
        int[] localCount;
        if (mFromLitClass) {
            localCount = BTEngine.singleton().getLitClassMgr().getActLocalState(mCurCid, false);
        } else {
            localCount = BTEngine.singleton().getActivityMgr().getActLocalState(mCurrentBaby.getBID(), false);
        }
        // Index 0 is not read; indexes 1 to 3 are held as the failed, uploading and waiting
        // counts.
        int failCount = localCount[1];
        int uploadingCount = localCount[2];
        int waitingCount = localCount[3];
        if (failCount > 0 && uploadingCount <= 0 && waitingCount <= 0) {
            setBottomBarVisible(true);
        }
    }

    /**
     * Reports class mode to the inherited hook by returning mFromLitClass.
     */
    @Override
    protected boolean isLitZone() {
        return mFromLitClass;
    }

    /**
     * Registers one handler per message key. The baby and class variants match rows of itemType 0
     * and 6 respectively, so in each mode only the mode's own variant can change rows.
     */
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("key_audio_play_progress", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg != null) {
                    // msg.obj is unboxed as the maximum duration and given to the audio player's
                    // seek cache with a start of 0.
                    long maxDuration = (Long) msg.obj;
                    if (mAudioPlayer != null) {
                        mAudioPlayer.updateSeekCache(0, maxDuration);
                    }
                }
            }
        });
        // A successful create replaces the local row (lactid) with the server row (actid). An
        // error is shown only while the fragment is not paused. The fail state is checked again
        // whatever the outcome.
        registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (isMessageOK(message)) {
                    Bundle bundle = message.getData();
                    long localId = bundle.getLong("lactid", 0);
                    long actId = bundle.getLong("actid", 0);
                    replaceLocalItem(localId, actId);
                } else if (isMessageError(message)) {
                    if (!mPause) {
                        CommonUI.showError(getContext(), message.arg1);
                    }
                }
                updateFailTipState();
            }
        });
        // Class variant of the create handler; replaceLocalItem matches itemType 6 rows here
        // because mFromLitClass is set.
        registerMessageReceiver("/litclass/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (isMessageOK(message)) {
                    Bundle bundle = message.getData();
                    long localId = bundle.getLong("lactid", 0);
                    long actId = bundle.getLong("actid", 0);
                    replaceLocalItem(localId, actId);
                } else if (isMessageError(message)) {
                    if (!mPause) {
                        CommonUI.showError(getContext(), message.arg1);
                    }
                }
                updateFailTipState();
            }
        });
        // On success, removes the first itemType 0 row with the deleted actid, regroups the days,
        // and then either shows the empty view or refreshes, deferring the refresh while paused.
        // Unlike the create handler, this one shows any non-OK result as an error.
        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (isMessageOK(message)) {
                    Bundle bundle = message.getData();
                    long actId = bundle.getLong("actid", 0);
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            if (mItems.get(i).itemType == 0) {
                                ActiListItem item = (ActiListItem) mItems.get(i);
                                if (item.actId == actId) {
                                    mItems.remove(i);
                                    mergeBabyDays();
                                    if (mItems.size() <= 0) {
                                        updateEmptyView(true, false);
                                    } else {
                                        if (mPause) {
                                            mDataChanged = true;
                                        } else {
                                            notifyDataChanged();
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // The failed count is recomputed from the same local-and-last-run list that
                    // loadBabyItems uses, not from mItems, so the label matches what a fresh load
                    // would show.
                    ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
                    List<Activity> activities = actMgr.getLocalAndLastRunUploadActivityList(mCurrentBaby.getBID());
                    int localCount = countLocalBabyActs(activities);
                    updateFailCount(localCount);
                    updateFailTipState();
                } else {
                    if (!mPause) {
                        CommonUI.showError(getContext(), message.arg1);
                    }
                }
            }
        });
        // Class variant of the delete handler; it removes itemType 6 rows and recounts through
        // countLocalLitActs.
        registerMessageReceiver("/litclass/acti/single/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (isMessageOK(message)) {
                    Bundle bundle = message.getData();
                    long actId = bundle.getLong("actid", 0);
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            if (mItems.get(i).itemType == 6) {
                                LitActivityItem item = (LitActivityItem) mItems.get(i);
                                if (item.actId == actId) {
                                    mItems.remove(i);
                                    mergeLitDays();
                                    if (mItems.size() <= 0) {
                                        updateEmptyView(true, false);
                                    } else {
                                        if (mPause) {
                                            mDataChanged = true;
                                        } else {
                                            notifyDataChanged();
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    LitClassMgr actMgr = BTEngine.singleton().getLitClassMgr();
                    List<com.bravero.webser.litclass.api.Activity> activities =
                            actMgr.getLocalAndLastRunUploadActivityList(mCurCid);
                    int localCount = countLocalLitActs(activities);
                    updateFailCount(localCount);
                    updateFailTipState();
                } else {
                    if (!mPause) {
                        CommonUI.showError(getContext(), message.arg1);
                    }
                }
            }
        });
        // Upload status for one baby activity. The row's actState is replaced only when it
        // differs. The retry-bar check runs only when a row matched, and the handler returns after
        // the first match.
        registerMessageReceiver("MSG.ACTIVITY.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                long actId = data.getLong("actid", 0);
                int status = data.getInt("status", 0);
                if (mItems != null) {
                    for (int i = 0; i < mItems.size(); i++) {
                        if (mItems.get(i).itemType == 0) {
                            ActiListItem item = (ActiListItem) mItems.get(i);
                            if (item.actId == actId) {
                                if (item.actState != status) {
                                    item.actState = status;
                                    // While paused, the change is recorded in mDataChanged and
                                    // onResume applies it, instead of refreshing a hidden list.
                                    if (mPause) {
                                        mDataChanged = true;
                                    } else {
                                        notifyDataChanged();
                                    }
                                }
                                updateFailTipState();
                                return;
                            }
                        }
                    }
                }
            }
        });
        // Class variant of the status handler, over itemType 6 rows.
        registerMessageReceiver("MSG.LITCLASS.ACTIVITY.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                long actId = data.getLong("actid", 0);
                int status = data.getInt("status", 0);
                if (mItems != null) {
                    for (int i = 0; i < mItems.size(); i++) {
                        if (mItems.get(i).itemType == 6) {
                            LitActivityItem item = (LitActivityItem) mItems.get(i);
                            if (item.actId == actId) {
                                if (item.actState != status) {
                                    item.actState = status;
                                    if (mPause) {
                                        mDataChanged = true;
                                    } else {
                                        notifyDataChanged();
                                    }
                                }
                                updateFailTipState();
                                return;
                            }
                        }
                    }
                }
            }
        });
        // A successful update rebuilds the row from the manager's current copy of the activity.
        registerMessageReceiver("/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (isMessageOK(message)) {
                    Bundle bundle = message.getData();
                    long actId = bundle.getLong("actid", 0);
                    rebuildItem(actId);
                } else if (isMessageError(message)) {
                    if (!mPause) {
                        CommonUI.showError(getContext(), message.arg1);
                    }
                }
                updateFailTipState();
            }
        });

        // rebuildItem chooses the class manager through mFromLitClass, not through this message
        // key.
        registerMessageReceiver("/litclass/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (isMessageOK(message)) {
                    Bundle bundle = message.getData();
                    long actId = bundle.getLong("actid", 0);
                    rebuildItem(actId);
                } else if (isMessageError(message)) {
                    if (!mPause) {
                        CommonUI.showError(getContext(), message.arg1);
                    }
                }
                updateFailTipState();
            }
        });
        // Progress for a single item. A null bundle is ignored, and updateUploadProgress changes
        // only the row view that is currently on screen.
        registerMessageReceiver("MSG.ACTIVITY.UPLOAD.PROGRESS.PRE.ACT",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle data = msg.getData();
                        if (data != null) {
                            long actId = data.getLong("actid", 0);
                            int progress = data.getInt("upload_progress", 0);
                            updateUploadProgress(actId, progress);
                        }
                    }
                });

        // Class variant of the progress handler; updateUploadProgress matches rows of both item
        // types.
        registerMessageReceiver("MSG.LITCLASS.ACTIVITY.UPLOAD.PROGRESS.PRE.ACT",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle data = msg.getData();
                        if (data != null) {
                            long actId = data.getLong("actid", 0);
                            int progress = data.getInt("upload_progress", 0);
                            updateUploadProgress(actId, progress);
                        }
                    }
                });
    }

    /**
     * Returns true only when a network is up, the config's isUploadInWifi flag is set, Wi-Fi is
     * unavailable, and the counts show uploads (index 2 above 0) with no failed or waiting
     * entries. For example, counts [_, 0, 3, 0] on mobile data with the flag set give true, while
     * [_, 1, 3, 0] give false. onResume then shows the Wi-Fi wait tip.
     */
    private boolean shouldWaitForWifi() {
        boolean use2G = BTEngine.singleton().getConfig().isUploadInWifi();
        boolean isNetWorkOK = BTNetWorkUtils.networkIsAvailable(getContext());
        if (isNetWorkOK && use2G && !BTNetWorkUtils.networkIsAvailable(getContext(), ConnectivityManager.TYPE_WIFI)) {
            int[] states;
            if (mFromLitClass) {
                states = BTEngine.singleton().getLitClassMgr().getActLocalState(mCurCid, false);
            } else {
                states = BTEngine.singleton().getActivityMgr().getActLocalState(mCurrentBaby.getBID(), false);
            }
            int failCount = states[1];
            int uploadingCount = states[2];
            int waitingCount = states[3];
            if (uploadingCount > 0 && failCount <= 0 && waitingCount <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the count at index 1, the value other methods hold as failCount, is
     * positive; onResume shows the failure tip in that case.
     */
    private boolean hasUploadingActs() {
        int[] states;
        if (mFromLitClass) {
            states = BTEngine.singleton().getLitClassMgr().getActLocalState(mCurCid, false);
        } else {
            states = BTEngine.singleton().getActivityMgr().getActLocalState(mCurrentBaby.getBID(), false);
        }
        int failCount = states[1];
        return failCount > 0;
    }

    /**
     * Writes the progress straight into the visible row view instead of notifying the adapter, so
     * only a row on screen changes. Every call also hides the retry bar.
     */
    private void updateUploadProgress(long itemID, int progress) {
        if (mItems != null && mListView != null) {
            setBottomBarVisible(false);
            // Values above 100 are clamped to 100; values below 0 pass through unchanged.
            if (progress > 100) {
                progress = 100;
            }
            int headerCount = mListView.getHeaderViewsCount();
            int firstIndex = mListView.getFirstVisiblePosition();
            int count = mListView.getChildCount();
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == 0) {
                        ActiListItem item = (ActiListItem) baseItem;
                        if (item.actId == itemID) {
                            // Adapter index i is on screen when it lies in [firstIndex -
                            // headerCount, firstIndex - headerCount + count). With one header,
                            // firstIndex 4 and 6 children, indexes 3 to 8 are visible, and index 5
                            // maps to child 5 - 4 + 1 = 2.
                            if (i >= firstIndex - headerCount && i < (firstIndex - headerCount) + count) {
                                View view = mListView.getChildAt(i - firstIndex + headerCount);
                                if (view != null && view instanceof ActiListItemView) {
                                    ((ActiListItemView) view).setProgress(progress);
                                }
                            }
                            // The scan stops at the first row with the id, whether or not that row
                            // is visible.
                            break;
                        }
                    }
                    // Checked separately from the type 0 branch; a LitActivityItem row also needs
                    // an ActiListItemView child before its progress is set.
                    if (baseItem.itemType == 6) {
                        LitActivityItem item = (LitActivityItem) baseItem;
                        if (item.actId == itemID) {
                            if (i >= firstIndex - headerCount && i < (firstIndex - headerCount) + count) {
                                View view = mListView.getChildAt(i - firstIndex + headerCount);
                                if (view != null && view instanceof ActiListItemView) {
                                    ((ActiListItemView) view).setProgress(progress);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the current activity from the mode's manager and swaps a freshly built row in for
     * the first row with the same id. Audio progress is carried over through
     * updateItemAudioProgress before the day groups are merged again. If the manager no longer has
     * the activity, the list is left unchanged.
     */
    private void rebuildItem(long actId) {
        if (mFromLitClass) {
            com.bravero.webser.litclass.api.Activity activity = BTEngine.singleton().getLitClassMgr().findActivity(mCurCid, actId);
            if (activity == null) {
                return;
            }
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem.itemType == 6) {
                        LitActivityItem item = (LitActivityItem) baseItem;
                        if (item.actId == actId) {
                            item = new LitActivityItem(6, activity, getContext());
                            updateItemAudioProgress(item);
                            mItems.set(i, item);
                            mergeLitDays();
                            notifyDataChanged();
                            break;
                        }
                    }
                }
            }
        } else {
            Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mCurrentBaby.getBID(), actId);
            if (activity == null) {
                return;
            }
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem.itemType == 0) {
                        ActiListItem item = (ActiListItem) baseItem;
                        if (item.actId == actId) {
                            item = new ActiListItem(getContext(), mCurrentBaby, activity, 0);
                            updateItemAudioProgress(item);
                            mItems.set(i, item);
                            mergeBabyDays();
                            notifyDataChanged();
                            break;
                        }
                    }
                }
            }
        }

    }

    // Replaces the local item with the uploaded activity, keeping the cached files
    private void replaceLocalItem(long localId, long actId) {
        // A row qualifies only if its state passes LitClassMgr.isLocal and its id equals localId,
        // so a non-local row whose id happens to equal localId is skipped.
        if (mFromLitClass) {
            com.bravero.webser.litclass.api.Activity activity = BTEngine.singleton().getLitClassMgr().findActivity(mCurCid, actId);
            if (activity == null) {
                return;
            }
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem.itemType == 6) {
                        LitActivityItem item = (LitActivityItem) baseItem;
                        if (LitClassMgr.isLocal(item.actState) && item.actId == localId) {
                            LitActivityItem newItem = new LitActivityItem(6, activity, getContext());
                            // Cached paths are copied by position. If the new item has fewer
                            // files, get(j) throws, the exception is printed and the loop
                            // continues; any extra new files keep their own values. loadState 0
                            // and loadTag null reset the load fields of the new file entries.
                            int count = item.fileItemList.size();
                            if (count > 0) {
                                for (int j = 0; j < count; j++) {
                                    try {
                                        FileItem fileItem = newItem.fileItemList.get(j);
                                        fileItem.cachedFile = item.fileItemList.get(j).cachedFile;
                                        fileItem.loadState = 0;
                                        fileItem.loadTag = null;

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            mItems.set(i, newItem);
                            mergeLitDays();
                            notifyDataChanged();
                            break;
                        }
                    }
                }
            }
        } else {
            // The baby branch follows the class branch, using ActivityMgr.isLocal and itemType 0
            // rows.
            Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mCurrentBaby.getBID(), actId);
            if (activity == null) {
                return;
            }
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem.itemType == 0) {
                        ActiListItem item = (ActiListItem) baseItem;
                        if (ActivityMgr.isLocal(item.actState) && item.actId == localId) {
                            ActiListItem newItem = new ActiListItem(getContext(), mCurrentBaby, activity, 0);
                            int count = item.fileItemList.size();
                            if (count > 0) {
                                for (int j = 0; j < count; j++) {
                                    try {
                                        FileItem fileItem = newItem.fileItemList.get(j);
                                        fileItem.cachedFile = item.fileItemList.get(j).cachedFile;
                                        fileItem.loadState = 0;
                                        fileItem.loadTag = null;

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            mItems.set(i, newItem);
                            mergeBabyDays();
                            notifyDataChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * -1 is Activity.RESULT_OK; any other result, including cancel, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != -1) {
            return;
        }
        // 29 is the request code the detail screens are opened with. The returned actId row is
        // rebuilt, and hasChanges makes finishWithResult report OK.
        if (requestCode == 29) {
            long actId = data.getLongExtra("actId", 0);
            hasChanges = true;
            rebuildItem(actId);
        } else if (requestCode == 119) {
            hasChanges = true;
            if (!mFromLitClass) updateListAfterChangeSecretTip(data);
        }
    }

    /**
     * The back key goes through finishWithResult, and returning false reports the event as not
     * handled.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return false;
    }

    /**
     * Unregisters the time-change receiver and drops the adapter, after which notifyIfDataChanged
     * no longer refreshes anything.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterActTimeReceiver();
        mAdapter = null;
    }

    /**
     * mPause is cleared first so that refreshes triggered below are not deferred. The Wi-Fi wait
     * tip takes priority over the failure tip, and when neither applies the header is removed. Any
     * change deferred during the pause is then applied.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
        if (shouldWaitForWifi()) {
            updateHeaderTip(true, false);
        } else if (hasUploadingActs()) {
            logFailTipView();
            updateHeaderTip(true, true);
        } else {
            updateHeaderTip(false, false);
        }
        if (mDataChanged) {
            notifyIfDataChanged(false);
            // Cleared even when the adapter was null and nothing was refreshed.
            mDataChanged = false;
        }
    }

    /**
     * Every direct refresh in this class is forced and ignores mDataChanged.
     */
    @Override
    protected void notifyDataChanged() {
        notifyIfDataChanged(true);
    }

    /**
     * Refreshes when forced or when a change is pending; the pending flag is cleared only if there
     * is an adapter to notify.
     */
    private void notifyIfDataChanged(boolean force) {
        if (mDataChanged || force) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                mDataChanged = false;
            }
        }
    }

    /**
     * While mPause is true, the handlers defer refreshes and stop showing error tips.
     */
    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    /**
     * Sets -1 (Activity.RESULT_OK) only after a detail screen has returned OK; otherwise the
     * screen finishes without setting a result.
     */
    private void finishWithResult() {
        if (hasChanges) {
            if (getActivity() != null) {
                getActivity().setResult(-1);
            }
        }
        finish();
    }

    /**
     * Counts activities whose local value is exactly 3, skipping null entries and null values; 6
     * is not counted even though the retry paths accept it. For example, local values [3, 6, null,
     * 3] give 2.
     */
    private int countLocalBabyActs(List<Activity> activities) {
        int count = 0;
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                Activity actItem = activities.get(i);
                if (actItem != null && actItem.getLocal() != null) {
                    if (actItem.getLocal() == 3) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Same count over class activities.
     */
    private int countLocalLitActs(List<com.bravero.webser.litclass.api.Activity> activities) {
        int count = 0;
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                com.bravero.webser.litclass.api.Activity actItem = activities.get(i);
                if (actItem != null && actItem.getLocal() != null) {
                    if (actItem.getLocal() == 3) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Builds one row per non-null activity from the manager's local-and-last-run list. Rows with
     * local value 3 come first and the rest follow, each group in the manager's order. For
     * example, values [1, 3, 6, 3] give rows ordered 3, 3, 1, 6.
     */
    private void loadLitItems() {
        if (mLitClass == null) {
            return;
        }
        LitClassMgr actMgr = BTEngine.singleton().getLitClassMgr();
        List<com.bravero.webser.litclass.api.Activity> activities =
                actMgr.getLocalAndLastRunUploadActivityList(mLitClass.getCid());
        int localCount = countLocalLitActs(activities);
        List<BaseItem> failedItems = new ArrayList<BaseItem>();
        List<BaseItem> others = new ArrayList<BaseItem>();
        if (activities != null) {
            for (int i = 0, count = activities.size(); i < count; i++) {
                com.bravero.webser.litclass.api.Activity actItem = activities.get(i);
                if (actItem != null) {
                    LitActivityItem item = new LitActivityItem(6, actItem, getContext());
                    if (actItem.getLocal() != null && actItem.getLocal() == 3) {
                        failedItems.add(item);
                    } else {
                        others.add(item);
                    }
                }
            }
        }
        // failedItems itself becomes mItems, so addAll extends that same list.
        mItems = failedItems;
        mItems.addAll(others);
        mergeLitDays();

        // The adapter is created on the first load and only notified on later loads.
        if (mAdapter == null) {
            mAdapter = new TimelineAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        if (mItems == null || mItems.isEmpty()) {
            updateEmptyView(true, false);
        } else {
            updateEmptyView(false, false);
            // The retry bar shows with the failed count when any row has value 3, and is hidden
            // otherwise; with an empty list the bar is left as it was.
            if (localCount > 0) {
                setBottomBarVisible(true);
                updateFailCount(localCount);
            } else {
                setBottomBarVisible(false);
            }
        }
    }

    /**
     * Baby counterpart of loadLitItems, which reads by mCurrentBaby's BID.
     */
    private void loadBabyItems() {
        if (mCurrentBaby == null) {
            return;
        }
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        List<Activity> activities = actMgr.getLocalAndLastRunUploadActivityList(mCurrentBaby.getBID());
        int localCount = countLocalBabyActs(activities);
        List<BaseItem> failedItems = new ArrayList<BaseItem>();
        List<BaseItem> others = new ArrayList<BaseItem>();
        if (activities != null) {
            for (int i = 0, count = activities.size(); i < count; i++) {
                Activity actItem = activities.get(i);
                if (actItem != null) {
                    ActiListItem item = new ActiListItem(getContext(), mCurrentBaby, actItem, 0);
                    if (actItem.getLocal() != null && actItem.getLocal() == 3) {
                        failedItems.add(item);
                    } else {
                        others.add(item);
                    }
                }
            }
        }
        mItems = failedItems;
        mItems.addAll(others);
        mergeBabyDays();
        if (mAdapter == null) {
            mAdapter = new TimelineAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        if (mItems == null || mItems.isEmpty()) {
            updateEmptyView(true, false);
        } else {
            updateEmptyView(false, false);
            if (localCount > 0) {
                setBottomBarVisible(true);
                updateFailCount(localCount);
            } else {
                setBottomBarVisible(false);
            }
        }
    }

    /**
     * Delegates to BTViewUtils; every call in this class passes loading as false.
     */
    private void updateEmptyView(boolean show, boolean loading) {
        BTViewUtils.setEmptyViewVisible(emptyView, getContext(), show, loading);
    }

    /**
     * Retries one activity by its local id, and only when its local value is 3 or 6. The matching
     * row switches to actState 1, the manager reuploads it, and the retry bar hides only if no row
     * still has actState 3. With two failed rows, retrying one leaves the bar up.
     */
    @Override
    public void onReupload(long localId) {
        if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
            CommonUI.showTipInfo(getContext(), R.string.err_network);
            return;
        }
        // Refreshes before the lookup, so this runs even when the id does not qualify for a retry.
        notifyDataChanged();
        if (mFromLitClass) {
            LitClassMgr actMgr = BTEngine.singleton().getLitClassMgr();
            com.bravero.webser.litclass.api.Activity actItem = actMgr.findActivity(mCurCid, localId);
            if (actItem != null && actItem.getLocal() != null &&
                    (actItem.getLocal() == 3 || actItem.getLocal() == 6)) {
                if (mItems != null) {
                    for (int i = 0; i < mItems.size(); i++) {
                        if (mItems.get(i).itemType == 6) {
                            LitActivityItem item = (LitActivityItem) mItems.get(i);
                            if (item.actId == localId) {
                                item.actState = 1;
                                notifyDataChanged();
                                break;
                            }
                        }
                    }
                }
                actMgr.reuploadActivity(actItem);
                if (!hasFailedLitItem()) {
                    setBottomBarVisible(false);
                }
            }
        } else {
            ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
            Activity actItem = actMgr.findActivity(mCurrentBaby.getBID(), localId);
            if (actItem != null && actItem.getLocal() != null &&
                    (actItem.getLocal() == 3 || actItem.getLocal() == 6)) {
                if (mItems != null) {
                    for (int i = 0; i < mItems.size(); i++) {
                        if (mItems.get(i).itemType == 0) {
                            ActiListItem item = (ActiListItem) mItems.get(i);
                            if (item.actId == localId) {
                                item.actState = 1;
                                notifyDataChanged();
                                break;
                            }
                        }
                    }
                }
                actMgr.reuploadActivity(actItem);
                if (!hasFailedBabyItem()) {
                    setBottomBarVisible(false);
                }
            }
        }
    }

    /**
     * True when any itemType 0 row still has actState 3; a single retry uses it to decide whether
     * the bar stays.
     */
    private boolean hasFailedBabyItem() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == 0) {
                    if (((ActiListItem) baseItem).actState == 3) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same scan over itemType 6 rows, used by the class branch of onReupload.
     */
    private boolean hasFailedLitItem() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == 6) {
                    if (((LitActivityItem) baseItem).actState == 3) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks the id up in the mode's manager and asks for confirmation; ids the manager cannot find
     * are ignored. Baby mode looks up by mCurBid, the raw intent value.
     */
    @Override
    public void onDelete(long localId) {
        if (mFromLitClass) {
            com.bravero.webser.litclass.api.Activity actItem = BTEngine.singleton().getLitClassMgr().findActivity(mCurCid, localId);
            if (actItem != null) {
                confirmDeleteLitAct(actItem);
            }
        } else {
            Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mCurBid, localId);
            if (activity != null) {
                confirmDeleteBabyAct(activity);
            }
        }
    }

    /**
     * Deletes only on the positive button; the negative button does nothing. Nothing here edits
     * mItems; rows are removed by the /acti/del/single handler when that message arrives.
     */
    private void confirmDeleteBabyAct(final Activity activity) {
        String prompt = CommonUI.getDeleteActPrompt(getContext(), activity.getBID(), activity.getActid(), 0);
        BTDialog.showCommonDialog(getContext(), getResources().getString(R.string.str_prompt),
                prompt, R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), new BTDialog.OnDlgClickListener() {

            @Override
            public void onPositiveClick() {
                Flurry.logEvent("Delete activity");
                // The manager receives the activity's year and a 1-based month; Calendar.MONTH is
                // 0-based, so an activity in March gives 2 + 1 = 3.
                GregorianCalendar time = new GregorianCalendar();
                time.setTime(activity.getActiTime());
                int year = time.get(Calendar.YEAR);
                int month = time.get(Calendar.MONTH) + 1;
                BTEngine.singleton().getActivityMgr().deleteActivity(activity, year, month);
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    /**
     * Class variant; here the activity time is a millisecond value, so setTimeInMillis is used
     * instead of setTime.
     */
    private void confirmDeleteLitAct(final com.bravero.webser.litclass.api.Activity activity) {
        String prompt = CommonUI.getDeleteLitActPrompt(getContext(), activity, 0);
        BTDialog.showCommonDialog(getContext(), getResources().getString(R.string.str_prompt),
                prompt, R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), new BTDialog.OnDlgClickListener() {

            @Override
            public void onPositiveClick() {
                Flurry.logEvent("Delete activity");
                GregorianCalendar time = new GregorianCalendar();
                time.setTimeInMillis(activity.getActiTime());
                int year = time.get(Calendar.YEAR);
                int month = time.get(Calendar.MONTH) + 1;
                BTEngine.singleton().getLitClassMgr().deleteSingleActivity(activity, year, month);
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    /**
     * If updateAfterMoreComment reports a change, the refresh is deferred through mDataChanged and
     * applied by onResume on return. The first file's cached path and url go with the intent, and
     * request code 29 makes onActivityResult rebuild the row.
     */
    private void openBabyActDetail(ActiListItem item, boolean openLastPage) {
        if (item != null) {
            if (updateAfterMoreComment(item)) {
                mDataChanged = true;
            }
            Flurry.logEvent("Open activity detail");
            Intent intent = new Intent(getContext(), CommentActivity.class);
            intent.putExtra("bid", mCurrentBaby.getBID());
            intent.putExtra("actId", item.actId);
            if (openLastPage) {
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
     * Notice rows open the notice screen, homework rows open the work screen, and all other rows
     * open the comment screen. Only the comment screen receives from_lit_class, the scroll flag
     * and the first file's path and url. All three receive the class id and actId, under request
     * code 29.
     */
    private void openLitActDetail(LitActivityItem item, boolean openLastPage) {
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
                if (openLastPage) {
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
            startActivityForResult(intent, 29);
        }
    }

    /**
     * Resolves the id to a row of the mode's type and opens it; a missing row yields null, which
     * both open methods ignore.
     */
    @Override
    protected void toActivityDetail(long itemId, boolean openLastPage) {
        if (mFromLitClass) {
            LitActivityItem item = getLitActItemById(itemId);
            openLitActDetail(item, openLastPage);
        } else {
            ActiListItem item = getActItemById(itemId);
            openBabyActDetail(item, openLastPage);
        }
    }


    /**
     * On action_is_act_time_change, the rows are regrouped by day with the mode's merge routine
     * and refreshed, or the refresh is deferred while paused; other actions are ignored.
     */
    class ActTimeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_is_act_time_change".equals(intent.getAction())) {
                if (mFromLitClass) {
                    mergeLitDays();
                } else {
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

    @Override
    protected int getPageType() {
        return 2;
    }
}
