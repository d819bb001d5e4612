/*
 * Builds and keeps current the list screen of babies and little classes inside a tab host, reading
 * its data from the engine's baby and class managers. The root view is inflated once, and then a
 * combined refresh request is sent; the list receiver and the other registered receivers rebuild
 * the shared mItems list through updateItems. updateItems reuses existing row objects, orders them
 * with sortItems and moves a pair of duplicate babies to the front with markBabiesToMerge.
 * Long-press menus pin, unpin, open or remove entries, changing the local order before the request
 * is sent, and change notifications that arrive while paused only set pendingUpdate, which
 * onResume turns into one refresh. A separate path adds the current user to a baby from stored
 * invite ids and reports the outcome in a dialog once the following list refresh arrives.
 */
package com.dw.btime.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AcceptInvite;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BabyCreateActivity;
import com.dw.btime.BabyInfoActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.RelativeTransferListActivity;
import com.dw.btime.TitleBar;
import com.dw.btime.UpgradeHelper;
import com.dw.btime.bpgnt.PgntBabyCreateActivity;
import com.dw.btime.bpgnt.PgntBabyCreate;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.activity.Activity;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.BabyDataRes;
import com.dw.btime.dto.baby.BabyMegerRes;
import com.dw.btime.dto.baby.BindRelativeRes;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.UpdateVersionItem;
import com.dw.btime.litclass.LitClassCreateActivity;
import com.dw.btime.litclass.LitClassInfoActivity;
import com.dw.btime.litclass.view.LitClassItem;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtBottomLineHelper;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list rows, adapter, list view, header count and pause flag used below (mItems, mAdapter,
 * mListView, mHeadViewCount, mPause) are inherited state; every rebuild replaces mItems as a
 * whole.
 */
public class BabyListFragment extends BabyListBaseFragment {
    /**
     * True while the add-current-user flow started from stored invite ids is running; it makes the
     * list receiver hide the add-baby wait dialog and show the add result.
     */
    private boolean fromUrl;
    /**
     * Set by change receivers while paused, or from outside through setUpdateData; onResume
     * consumes it with one refresh and clears it, so several changes during a pause lead to a
     * single request.
     */
    private boolean pendingUpdate = false;
    /**
     * Set in onDestroy and cleared in onActivityCreated; the activity-count receivers return early
     * while it is set.
     */
    private boolean destroyed;
    /**
     * Baby returned by a successful add-current-user response; it is kept until the next list
     * refresh shows the result dialog, and the dialog's OK button clears it.
     */
    private BabyData addedBaby = null;
    /**
     * Id of the baby named in the result dialog; OK selects it in the tab host when it is
     * positive, then resets it to 0.
     */
    private long addedBid = 0;
    /**
     * Id of the request from logout2; 0 means none is pending, and the logout receiver reacts only
     * to a matching nonzero id.
     */
    private int logoutRequestId = 0;
    private View titleBarBottomLine;
    /**
     * True when the add attempt failed with arg1 7001; it selects the already-existed text in the
     * result dialog.
     */
    private boolean babyExisted = false;
    /**
     * Makes the result dialog appear once per add attempt: onBabyAddResult sets it and
     * showAddBabyResult clears it before showing.
     */
    private boolean addingBaby = false;
    /**
     * Set when the merge check reports status 1; the next successful list refresh hides the tab
     * host's wait dialog and clears it.
     */
    private boolean mergeInProgress = false;
    /**
     * Invite ids read from config for the add-current-user request; the add receiver compares the
     * response's invite_id to it and blanks it on a match, so a repeated message for the same
     * invite is ignored.
     */
    private String invisibleIds = "";
    /**
     * Ids of the two babies found for merging by markBabiesToMerge, reset to 0 on every rebuild;
     * hasLocalActivities checks both of them.
     */
    private long firstMergeBid = 0;
    private long secondMergeBid = 0;
    private TitleBar titleBar;
    /**
     * Id of the latest combined refresh request; the list receiver sets it back to 0.
     */
    private int refreshRequestId = 0;
    /**
     * Id of the latest remove request from confirmDeleteBaby; the remove-check receiver opens the
     * transfer screen only while the response's requestId still equals it, and then resets it.
     */
    private int removeRequestId = 0;
    /**
     * Created once in onCreateView with the add-baby text; it is shown and hidden around the
     * add-current-user request.
     */
    private BTWaittingDialog waitingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated and wired only on the first call; later calls reuse it after
        // detaching it from its old parent, so listeners and the header view are never added
        // twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.babylist, container, false);

            titleBar = (TitleBar) findViewById(R.id.title_bar);
            BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
            if (titleBar != null) {
                titleBarBottomLine = titleBar.getBtLine();
                // The title bar's bottom line starts hidden; onListScroll later shows or hides it
                // as the list scrolls.
                BtBottomLineHelper.initTitleBarBottomLineGone(titleBarBottomLine);
                // Double-tapping the title scrolls the list back to its first row.
                titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
                    @Override
                    public void onDoubleClickTitle(View v) {
                        BTViewUtils.moveListViewToTop(mListView);
                    }
                });
            }

            // Declared final so the empty-prompt click listener below can capture it.
            final BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();

            createWaitingDialog();

            mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
            mUpdateBar.setRefreshListener(this);

            mProgress = findViewById(R.id.progress);
            // The progress overlay returns true for every touch, so rows beneath it cannot be
            // tapped while it is visible.
            mProgress.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }

            });

            mTextEmpty = findViewById(R.id.text_empty);
            TextView label = (TextView) mTextEmpty.findViewById(R.id.tv_empty_prompt);
            label.setText(R.string.str_babylist_empty_tip);
            label.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the empty prompt retries: it resets the state flags and sends the
                    // combined refresh, keeping its id.
                    setState(1, false, true, true);
                    refreshRequestId = babyMgr.refreshBabyAndLitClassList();
                }

            });

            mListView = (ListView) findViewById(R.id.babylist);
            mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, null));

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // ListView positions include header rows, so mHeadViewCount is subtracted to
                    // index mItems; with one header, tapping the first data row gives position 1
                    // and index 0, while tapping the header gives -1, which onItemSelected
                    // rejects.
                    onItemSelected((ListView) parent, view, position - mHeadViewCount, id);
                }
            });
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Same header offset as for taps; returning true consumes the long press, so
                    // no item click follows it.
                    showItemMenu(position - mHeadViewCount);
                    return true;
                }
            });

            // The header holds the add-baby and enter-code buttons; it is added here, before
            // updateItems first sets the adapter.
            addHeadView();
        } else {
            removeRootViewParent();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // New-baby ids persisted in preferences seed the badge list, so badges survive restarts;
        // the list receiver merges further ids into it and writes it back.
        mRefreshNewBids = BTEngine.singleton().getSpMgr().getNewBabyList();
        destroyed = false;
        // Cleared so the next updateItems creates a fresh adapter and attaches it to the current
        // list view.
        mAdapter = null;
        if (getTabActivity() != null) {
            fromUrl = getTabActivity().isFromURL();
        }

        // Read after addHeadView has run in onCreateView, so the count includes the add-baby
        // header.
        mHeadViewCount = mListView.getHeaderViewsCount();

        BTEngine engine = BTEngine.singleton();
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        invisibleIds = engine.getConfig().getInvisIds();
        // When the tab host was opened from a URL and config holds invite ids, the current user is
        // added to that baby, the stored ids are blanked so they are not replayed, and the wait
        // dialog is shown; the list refresh then comes from onBabyAddResult. Otherwise cached
        // lists are shown at once and a refresh is sent.
        if (fromUrl && !TextUtils.isEmpty(invisibleIds)) {
            fromUrl = true;
            babyMgr.addCurUser(invisibleIds);
            engine.getConfig().setInvisIds("");
            showAddBabyWaitDialog();
            if (titleBar != null) {
                titleBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (titleBar != null) {
                titleBar.setVisibility(View.INVISIBLE);
            }
            List<BabyData> babyList = babyMgr.getBabyList();
            List<LitClass> litClassList = BTEngine.singleton().getLitClassMgr().getLitClassList();
            // With neither babies nor classes cached, the empty state is shown and the bottom bar
            // hidden until data arrives.
            if ((babyList == null || babyList.isEmpty()) && (litClassList == null || litClassList.isEmpty())) {
                setState(1, false, true, true);
                if (getTabActivity() != null) {
                    getTabActivity().setBottomBarVisible(false, false);
                }
            } else {
                updateItems(babyList, litClassList, false);
            }

            // With cached babies, the loading display is shown and the merge zone hidden until the
            // refresh replies.
            if (babyList != null && !babyList.isEmpty()) {
                displayLoading();
                if (getTabActivity() != null) {
                    getTabActivity().setMergeBabyZoneViewVisible(false);
                }
            }
            refreshRequestId = babyMgr.refreshBabyAndLitClassList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns before mPause is cleared unless the baby tab is showing, so change receivers
        // keep deferring until that tab is actually visible.
        if (!isBabyTabActive()) {
            return;
        }
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        mPause = false;
        // Performs the refresh deferred while paused, then clears the flag so it runs only once.
        if (pendingUpdate) {
            displayLoading();
            refreshRequestId = babyMgr.refreshBabyAndLitClassList();
            pendingUpdate = false;
        }

        // The upgrade prompt is held back while the tab host is showing its ad overlay.
        if (getTabActivity() != null && !getTabActivity().isAdOverlayShowing()) {
            showUpgradeIfNeeded();
        }
        updateTitleMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    @Override
    public void onDestroy() {
        // The upgrade helper's UI is released before the superclass tears down the fragment.
        if (upgradeHelper != null) {
            upgradeHelper.releaseUI();
        }
        super.onDestroy();
        destroyed = true;
    }

    private UpgradeHelper upgradeHelper;

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Pull-to-refresh only acts when the previous load has finished, so two refreshes do not
        // overlap; the request id is not stored here.
        if (isStateFinished()) {
            BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList();
            setState(2, true, false, true);
        }
    }

    private boolean isBabyTabActive() {
        return getTabActivity() != null && getTabActivity().isBabyTab();
    }

    /**
     * Public entry for the tab host: jumps to the first row and asks the update bar to refresh,
     * the bar having this fragment as its refresh listener; nothing happens while a load is still
     * running.
     */
    public void scrollToTopAndRefresh() {
        if (isStateFinished()) {
            if (mListView != null) {
                mListView.setSelection(0);
            }
            if (mUpdateBar != null) {
                mUpdateBar.refresh();
            }
        }
    }

    /**
     * Lets the tab host ask for a refresh on the next onResume.
     */
    public void setUpdateData(boolean update) {
        pendingUpdate = update;
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Combined list reply. It always ends the loading state, merges new ids, settles the
        // add-baby flow, rebuilds the rows and updates the tab host's bottom bar and badge.
        registerMessageReceiver("/baby/and/litclass/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, true);
                Bundle bundle = msg.getData();
                refreshRequestId = 0;
                // New baby ids are merged as a set union and persisted; with stored ["11","12"]
                // and update ["12","13"] the list becomes ["11","12","13"].
                ArrayList<String> bids = bundle.getStringArrayList("baby_update_ids");
                if (bids != null && !bids.isEmpty()) {
                    if (mRefreshNewBids == null) {
                        mRefreshNewBids = bids;
                    } else {
                        for (String bid : bids) {
                            if (!mRefreshNewBids.contains(bid)) {
                                mRefreshNewBids.add(bid);
                            }
                        }
                    }
                    BTEngine.singleton().getSpMgr().setNewBabyList(mRefreshNewBids);
                }

                // Unlike baby ids, class ids are replaced by each reply and not persisted, so
                // class badges only last until the next refresh; a reply without the key leaves
                // the list null.
                if (mRefreshNewCids != null) {
                    mRefreshNewCids.clear();
                }
                mRefreshNewCids = bundle.getStringArrayList("litclass_update_ids");

                // The wait dialog is hidden whatever the outcome, before the result dialog is
                // considered.
                if (fromUrl) {
                    hideAddBabyWaitDialog();
                }

                // On success the local update time catches up with the cloud time, and the add
                // result is shown; showAddBabyResult does nothing unless an add attempt is
                // pending.
                if (isMessageOK(msg)) {
                    Config config = BTEngine.singleton().getConfig();
                    config.setBabyUpdateLocalTime(config.getBabyUpdateCloudTime());
                    if (fromUrl) {
                        showAddBabyResult(addedBaby, babyExisted);
                    }
                }
                BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                List<BabyData> babyList = babyMgr.getBabyList();
                List<LitClass> litClassList = BTEngine.singleton().getLitClassMgr().getLitClassList();

                // On failure the rows are rebuilt with netError true, so an empty result shows the
                // retry prompt instead of the add-baby screen, and the bottom bar is left
                // unchanged.
                if (isMessageOK(msg)) {
                    if (getTabActivity() != null && mergeInProgress) {
                        mergeInProgress = false;
                        getTabActivity().hideWaitDialog();
                    }
                    updateItems(babyList, litClassList, false);
                    if ((babyList == null || babyList.isEmpty()) && (litClassList == null || litClassList.isEmpty())) {
                        if (getTabActivity() != null) {
                            getTabActivity().setBottomBarVisible(false, false);
                        }
                    } else {
                        if (getTabActivity() != null) {
                            getTabActivity().setBottomBarVisible(true, false);
                        }
                    }
                } else {
                    updateItems(babyList, litClassList, true);
                }

                // The baby tip is shown when any row is new or when the tab host reports a baby
                // with an unfinished relationship.
                if (getTabActivity() != null) {
                    if (hasNewBaby() || getTabActivity().hasRelationshipUnfinishedBaby()) {
                        getTabActivity().setBabyTipVisible(true);
                    } else {
                        getTabActivity().setBabyTipVisible(false);
                    }
                }
            }
        });

        // On success the list is refreshed now, or once on resume if paused; errors are shown only
        // while the screen is visible.
        registerMessageReceiver("/baby/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                if (isMessageOK(msg)) {
                    if (mPause) {
                        pendingUpdate = true;
                    } else {
                        refreshRequestId = babyMgr.refreshBabyAndLitClassList();
                    }
                } else if (!mPause && isMessageError(msg)) {
                    CommonUI.showError(getActivity(), msg.arg1);
                }
            }
        });

        // Class initialisation follows the same refresh-or-defer pattern as baby creation.
        registerMessageReceiver("/litclass/class/init", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                if (isMessageOK(msg)) {
                    if (mPause) {
                        pendingUpdate = true;
                    } else {
                        refreshRequestId = babyMgr.refreshBabyAndLitClassList();
                    }
                } else if (!mPause && isMessageError(msg)) {
                    CommonUI.showError(getActivity(), msg.arg1);
                }
            }
        });

        // After an activity is deleted only that baby's count is copied into its row; messages
        // after destroy are ignored.
        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (destroyed) {
                    return;
                }
                if (isMessageOK(msg)) {
                    Bundle b = msg.getData();
                    long bid = b.getLong("bid", 0);
                    updateActiNum(bid);
                }
            }
        });
        // Same count update as for deletion, for a newly added activity.
        registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (destroyed) {
                    return;
                }
                if (isMessageOK(msg)) {
                    Bundle b = msg.getData();
                    long bid = b.getLong("bid", 0);
                    updateActiNum(bid);
                }
            }
        });
        // Refresh-or-defer on success; unlike baby creation, failures show an error even while
        // paused.
        registerMessageReceiver("/baby/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                    if (mPause) {
                        pendingUpdate = true;
                    } else {
                        refreshRequestId = babyMgr.refreshBabyAndLitClassList();
                    }
                } else {
                    CommonUI.showError(getActivity(), msg.arg1);
                }
            }
        });

        // Same as the baby info update, for class info changes.
        registerMessageReceiver("/litclass/class/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                    if (mPause) {
                        pendingUpdate = true;
                    } else {
                        refreshRequestId = babyMgr.refreshBabyAndLitClassList();
                    }
                } else {
                    CommonUI.showError(getActivity(), msg.arg1);
                }
            }
        });
        // Reply to the remove check started by confirmDeleteBaby; it either opens the relative
        // transfer screen or rebuilds the list.
        registerMessageReceiver("/baby/relative/remove/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId");
                if (BaseFragment.isMessageOK(msg)) {
                    int right = data.getInt("right", 0);
                    BabyDataRes resp = (BabyDataRes) msg.obj;
                    if (resp != null) {
                        long bid = 0;
                        if (data != null) {
                            bid = data.getLong("bid", 0);
                        }
                        // A reply without a bid returns here, so removeRequestId is left as it is.
                        if (bid == 0) {
                            return;
                        }
                        List<Relative> relatives = resp.getRelatives();
                        //如果有相关人，并且是我的宝宝，并且当前请求的删除请求的requestId未改变
                        if (right == 1 && relatives != null && !relatives.isEmpty() && requestId == removeRequestId) {
                            // Removal is handed to the transfer screen, which receives the baby
                            // id.
                            Intent intent = new Intent(getContext(), RelativeTransferListActivity.class);
                            intent.putExtra("bid", bid);
                            startActivity(intent);
                        } else {
                            //不需要转让宝宝时，更新当前列表
                            BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                            List<LitClass> litClassList = BTEngine.singleton().getLitClassMgr().getLitClassList();
                            List<BabyData> babyList = babyMgr.getBabyList();
                            updateItems(babyList, litClassList, false);
                            if ((babyList == null || babyList.isEmpty()) && (litClassList == null || litClassList.isEmpty())) {
                                if (getTabActivity() != null) {
                                    getTabActivity().setBottomBarVisible(false, false);
                                }
                            }
                        }
                    }
                } else if (!mPause) {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(getActivity(), getErrorInfo(msg));
                    } else {
                        CommonUI.showError(getActivity(), msg.arg1);
                    }
                }
                // The id is cleared only when it matches, so a newer remove request's id is kept.
                if (removeRequestId == requestId) {
                    removeRequestId = 0;
                }
            }
        });

        // Whatever the outcome, rows are rebuilt from the managers' current lists; the bottom bar
        // is hidden when both lists are empty but is not shown again here.
        registerMessageReceiver("/baby/relative/remove/and/transfer/manager", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (!BaseFragment.isMessageOK(msg) && !mPause) {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(getActivity(), getErrorInfo(msg));
                    } else {
                        CommonUI.showError(getActivity(), msg.arg1);
                    }
                }
                BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                List<LitClass> litClassList = BTEngine.singleton().getLitClassMgr().getLitClassList();
                List<BabyData> babyList = babyMgr.getBabyList();
                updateItems(babyList, litClassList, false);
                if ((babyList == null || babyList.isEmpty()) && (litClassList == null || litClassList.isEmpty())) {
                    if (getTabActivity() != null) {
                        getTabActivity().setBottomBarVisible(false, false);
                    }
                }
            }
        });

        // Quitting a class as parent: shows the error if any and rebuilds the same way as the
        // transfer reply.
        registerMessageReceiver("/litclass/parent/quit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (!isMessageOK(msg) && !mPause) {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(getActivity(), getErrorInfo(msg));
                    } else {
                        CommonUI.showError(getActivity(), msg.arg1);
                    }
                }
                BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                List<LitClass> litClassList = BTEngine.singleton().getLitClassMgr().getLitClassList();
                List<BabyData> babyList = babyMgr.getBabyList();
                updateItems(babyList, litClassList, false);
                if ((babyList == null || babyList.isEmpty()) && (litClassList == null || litClassList.isEmpty())) {
                    if (getTabActivity() != null) {
                        getTabActivity().setBottomBarVisible(false, false);
                    }
                }
            }
        });

        // Same error display and rebuild for quitting as a student.
        registerMessageReceiver("/litclass/student/quit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (!isMessageOK(msg) && !mPause) {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(getActivity(), getErrorInfo(msg));
                    } else {
                        CommonUI.showError(getActivity(), msg.arg1);
                    }
                }
                BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                List<LitClass> litClassList = BTEngine.singleton().getLitClassMgr().getLitClassList();
                List<BabyData> babyList = babyMgr.getBabyList();
                updateItems(babyList, litClassList, false);
                if ((babyList == null || babyList.isEmpty()) && (litClassList == null || litClassList.isEmpty())) {
                    if (getTabActivity() != null) {
                        getTabActivity().setBottomBarVisible(false, false);
                    }
                }
            }
        });

        // Same error display and rebuild for quitting as a teacher.
        registerMessageReceiver("/litclass/teacher/quit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (!isMessageOK(msg) && !mPause) {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(getActivity(), getErrorInfo(msg));
                    } else {
                        CommonUI.showError(getActivity(), msg.arg1);
                    }
                }
                BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                List<LitClass> litClassList = BTEngine.singleton().getLitClassMgr().getLitClassList();
                List<BabyData> babyList = babyMgr.getBabyList();
                updateItems(babyList, litClassList, false);
                if ((babyList == null || babyList.isEmpty()) && (litClassList == null || litClassList.isEmpty())) {
                    if (getTabActivity() != null) {
                        getTabActivity().setBottomBarVisible(false, false);
                    }
                }
            }
        });

        // Reacts only during the add-current-user flow and only to the reply whose invite_id
        // equals the stored ids.
        registerMessageReceiver("/baby/relative/add/current_user", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (fromUrl) {
                    Bundle data = msg.getData();
                    if (data != null) {
                        String iInviteCode = data.getString("invite_id");
                        if (!TextUtils.isEmpty(invisibleIds) && invisibleIds.equals(iInviteCode)) {
                            invisibleIds = "";
                            onBabyAddResult(msg);
                        }
                    }
                }
            }
        });

        // Rebuilds from the managers' cached lists, with no new request.
        registerMessageReceiver("/baby/get/invitation/result", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                updateList();
            }
        });

        // Status 0 lets the tab host start polling the merge; on failure the merge UI is torn down
        // and the error shown.
        registerMessageReceiver("/baby/meger/start", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    BabyMegerRes res = (BabyMegerRes) msg.obj;
                    if (res != null && res.getStatus() == 0 && getTabActivity() != null) {
                        getTabActivity().startCheckMergeBaby();
                    }
                } else {
                    if (getTabActivity() != null) {
                        getTabActivity().hideWaitDialog();
                        getTabActivity().setMergedBabyIds();
                        getTabActivity().setMergeBabyZoneViewVisible(false);
                    }
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(getActivity(), getErrorInfo(msg));
                    } else {
                        CommonUI.showError(getActivity(), msg.arg1);
                    }
                }
            }
        });

        // Status 1 ends polling, hides the merge zone and requests a refresh; the tab host's wait
        // dialog stays up until that list reply arrives and sees mergeInProgress.
        registerMessageReceiver("/baby/meger/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                if (isMessageOK(msg)) {
                    BabyMegerRes res = (BabyMegerRes) msg.obj;
                    if (res != null && res.getStatus() == 1) {
                        mergeInProgress = true;
                        if (getTabActivity() != null) {
                            getTabActivity().stopCheckMergeBaby();
                            getTabActivity().setMergedBabyIds();
                            getTabActivity().setMergeBabyZoneViewVisible(false);
                        }
                        refreshRequestId = babyMgr.refreshBabyAndLitClassList();
                    }
                } else {
                    if (getTabActivity() != null) {
                        getTabActivity().hideWaitDialog();
                        getTabActivity().stopCheckMergeBaby();
                        getTabActivity().setMergedBabyIds();
                        getTabActivity().setMergeBabyZoneViewVisible(false);
                    }
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(getActivity(), getErrorInfo(msg));
                    } else {
                        CommonUI.showError(getActivity(), msg.arg1);
                    }
                }
            }
        });

        // Only the logout started by logout2 hides the wait dialog and shows the success tip.
        registerMessageReceiver("/user/logout", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bd = message.getData();
                int reqId = bd.getInt("requestId", 0);
                if (reqId == logoutRequestId && logoutRequestId != 0) {
                    hideWaitDialog();
                    logoutRequestId = 0;
                    CommonUI.showTipInfo(getActivity(), R.string.str_settings_logout_successfully);
                }
            }
        });

        // Pin changes were already applied locally, so the reply only rebuilds rows from the
        // managers' lists.
        registerMessageReceiver("/baby/top/set", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                reloadItems();
            }
        });
    }

    /**
     * Rebuilds mItems from the manager lists, reusing rows matched by id so per-row state carries
     * over; each matched row is removed from the old mItems so it cannot match twice, and rows for
     * entries no longer listed vanish with the old list.
     */
    private void updateItems(List<BabyData> babyList, List<LitClass> litClassList, boolean netError) {
        List<BaseItem> babyItems = new ArrayList<>();
        if (babyList != null && !babyList.isEmpty()) {
            int count = babyList.size();
            for (int i = 0; i < count; i++) {
                BabyData baby = babyList.get(i);
                if (baby != null) {
                    Common.BabyItem newItem = null;
                    // A null BID is treated as 0.
                    long bid = baby.getBID() != null ? baby.getBID() : 0;
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem item = mItems.get(j);
                            if (item != null && item.itemType == 0) {
                                Common.BabyItem item2 = (Common.BabyItem) item;
                                if (item2.babyId == bid) {
                                    item2.update(baby);
                                    newItem = item2;
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (newItem == null) {
                        newItem = new Common.BabyItem(baby, 0, 0, false);
                    }
                    // A positive order means pinned; isSelected drives the pin or unpin text in
                    // the long-press menu.
                    newItem.isSelected = newItem.order > 0;
                    // isNew is only switched on here from the badge list; onItemSelected switches
                    // it off.
                    if (mRefreshNewBids != null) {
                        if (mRefreshNewBids.contains(String.valueOf(bid))) {
                            newItem.isNew = true;
                        }
                    }
                    babyItems.add(newItem);
                }
            }
        }

        List<BaseItem> litClassItems = new ArrayList<>();
        if (litClassList != null && !litClassList.isEmpty()) {
            int count = litClassList.size();
            for (int i = 0; i < count; ++i) {
                LitClass lc = litClassList.get(i);
                if (lc != null) {
                    LitClassItem lci = null;
                    // A null class id is treated as 0, as for babies.
                    long cid = lc.getCid() != null ? lc.getCid() : 0;
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); ++j) {
                            BaseItem item = mItems.get(j);
                            if (item != null && item.itemType == 1) {
                                LitClassItem lcf = (LitClassItem) item;
                                if (lcf.cid == cid) {
                                    lcf.update(lc);
                                    lci = lcf;
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (lci == null) {
                        lci = new LitClassItem(1, lc);
                    }
                    // Same pinned rule as for babies.
                    lci.isSelected = lci.order > 0;
                    if (mRefreshNewCids != null) {
                        if (mRefreshNewCids.contains(String.valueOf(cid))) {
                            lci.isNew = true;
                        }
                    }
                    litClassItems.add(lci);
                }
            }
        }
        // Sorting and the merge-pair move both work on the new list before it replaces mItems.
        List<BaseItem> items = sortItems(babyItems, litClassItems);
        markBabiesToMerge(items);
        mItems = items;
        // The adapter is created and attached once; later rebuilds just notify it.
        if (mAdapter == null) {
            mAdapter = new BabyListAdapter(getContext());
            if (mListView != null) {
                mListView.setAdapter(mAdapter);
            }
        } else {
            mAdapter.notifyDataSetChanged();
        }

        updateMergeBabyZone();
        // Scrolls to the first new row unless the merge zone is showing; with one header and the
        // first new row at index 2, the selection is 3.
        if (getTabActivity() == null || !getTabActivity().isMergeBabyZoneViewVisible()) {
            int index = findFirstNewItemIndex();
            if (index >= 0 && mListView != null) {
                mListView.setSelection(index + mHeadViewCount);
            }
        }

        // With rows present, the empty, loading and retry views are hidden; setTitleState sets the
        // right tool to -1 before showMoreMenu may replace it when the class switch is on, so this
        // order matters.
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false, false);
            setLoadingVisible(false);
            setTextEmptyVisible(false);
            setTitleState(R.string.str_pgnt_baby, false);
            if (BtimeSwitcher.isLitClassOpen()) {
                showMoreMenu();
            }
            if (!mPause) {
                BTEngine.singleton().getSpMgr().updateGuide4Show(1);
            }
        } else {
            // With no rows, a successful load shows the add-baby screen and empty title, while a
            // failed one shows the retry prompt.
            if (!netError) {
                displayEmpty(false);
                setTitleState(R.string.str_title_bar_title_qbb6, true);
            } else {
                setEmptyVisible(false, false, false);
                setLoadingVisible(false);
                setTextEmptyVisible(true);
                setTitleState(R.string.str_pgnt_baby, false);
            }
        }
    }

    /**
     * Babies count as new when flagged new or when their relationship is unfinished, classes only
     * when flagged new; returns -1 when none is.
     */
    private int findFirstNewItemIndex() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == 0) {
                        Common.BabyItem item2 = (Common.BabyItem) item;
                        if (item2.isNew || item2.isRelationshipUnfinished) {
                            return i;
                        }
                    } else if (item.itemType == 1) {
                        LitClassItem lcf = (LitClassItem) item;
                        if (lcf.isNew) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Builds the display order: pinned babies by descending order, pinned classes by descending
     * order, classes with right 1, 2, then 3, remaining classes, babies the current user created,
     * babies with right 1, babies whose relationship Utils.isOlder accepts, and then all other
     * babies. For example, babies A (order 2), B (order 5) and C (created by the user) with class
     * X (order 1) give B, A, X, C.
     */
    private List<BaseItem> sortItems(List<BaseItem> babyItem, List<BaseItem> litClassItems) {
        List<BaseItem> items = new ArrayList<>();
        List<BaseItem> topBabys = new ArrayList<>();
        for (BaseItem item : babyItem) {
            if (item != null && item.itemType == 0) {
                Common.BabyItem babyItem1 = (Common.BabyItem) item;
                if (babyItem1.order > 0) {
                    topBabys.add(babyItem1);
                }
            }
        }
        // Each group is removed from the remaining list before the next filter runs, so no row
        // lands in two groups; the caller's lists are emptied along the way.
        babyItem.removeAll(topBabys);
        if (topBabys.size() > 1) {
            // Higher order comes first; Collections.sort is stable, so rows with equal order keep
            // their incoming order.
            Collections.sort(topBabys, new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    return compare((Common.BabyItem) o1, (Common.BabyItem) o2);
                }

                public int compare(Common.BabyItem baby1, Common.BabyItem baby2) {
                    if (baby1.order > baby2.order) {
                        return -1;
                    } else if (baby1.order == baby2.order) {
                        return 0;
                    }
                    return 1;
                }

            });
        }
        if (!topBabys.isEmpty()) {
            items.addAll(topBabys);
        }


        // The same temporary list is reused for pinned classes.
        topBabys.clear();
        for (BaseItem item : litClassItems) {
            if (item != null && item.itemType == 1) {
                LitClassItem item2 = (LitClassItem) item;
                if (item2.order > 0) {
                    topBabys.add(item2);
                }
            }
        }
        litClassItems.removeAll(topBabys);
        if (topBabys.size() > 1) {
            Collections.sort(topBabys, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compare((LitClassItem) o1, (LitClassItem) o2);
                }

                public int compare(LitClassItem p1, LitClassItem p2) {
                    if (p1.order > p2.order) {
                        return -1;
                    } else if (p1.order == p2.order) {
                        return 0;
                    }
                    return 1;
                }
            });
        }
        if (!topBabys.isEmpty()) {
            items.addAll(topBabys);
        }

        // Unpinned classes are grouped by right in the order 1, 2, 3, each group keeping its
        // incoming order.
        List<BaseItem> litClassItemList =  new ArrayList<>();
        for (BaseItem item : litClassItems) {
            if (item != null && item.itemType == 1) {
                LitClassItem item2 = (LitClassItem) item;
                if (item2.right == 1) {
                    litClassItemList.add(item2);
                }
            }
        }
        litClassItems.removeAll(litClassItemList);
        if (!litClassItemList.isEmpty()) {
            items.addAll(litClassItemList);
        }

        litClassItemList.clear();
        for (BaseItem item : litClassItems) {
            if (item != null && item.itemType == 1) {
                LitClassItem item2 = (LitClassItem) item;
                if (item2.right == 2) {
                    litClassItemList.add(item2);
                }
            }
        }
        litClassItems.removeAll(litClassItemList);
        if (!litClassItemList.isEmpty()) {
            items.addAll(litClassItemList);
        }

        litClassItemList.clear();
        for (BaseItem item : litClassItems) {
            if (item != null && item.itemType == 1) {
                LitClassItem item2 = (LitClassItem) item;
                if (item2.right == 3) {
                    litClassItemList.add(item2);
                }
            }
        }
        litClassItems.removeAll(litClassItemList);
        if (!litClassItemList.isEmpty()) {
            items.addAll(litClassItemList);
        }
        // Classes with any other right follow, still ahead of all unpinned babies.
        if (!litClassItems.isEmpty()) {
            items.addAll(litClassItems);
        }

        //我创建的宝宝
        List<BaseItem> babyItems = new ArrayList<>();
        for (BaseItem item : babyItem) {
            if (item != null && item.itemType == 0) {
                Common.BabyItem babyItemData = (Common.BabyItem) item;
                // Babies whose creator equals the current user's id come first among unpinned
                // babies.
                if (babyItemData.creator == BTEngine.singleton().getUserMgr().getUID()) {
                    babyItems.add(babyItemData);
                }
            }
        }
        babyItem.removeAll(babyItems);
        if (!babyItems.isEmpty()) {
            items.addAll(babyItems);
        }

        //我是监护人的宝宝
        babyItems.clear();
        for (BaseItem item : babyItem) {
            if (item != null && item.itemType == 0) {
                Common.BabyItem babyItemData = (Common.BabyItem) item;
                if (babyItemData.right == 1)
                    babyItems.add(babyItemData);
            }
        }
        babyItem.removeAll(babyItems);
        if (!babyItems.isEmpty()) {
            items.addAll(babyItems);
        }

        babyItems.clear();
        for (BaseItem item : babyItem) {
            if (item != null && item.itemType == 0) {
                Common.BabyItem babyItemData = (Common.BabyItem) item;
                if (Utils.isOlder(babyItemData.relationship)) {
                    babyItems.add(babyItemData);
                }
            }
        }
        babyItem.removeAll(babyItems);
        if (!babyItems.isEmpty()) {
            items.addAll(babyItems);
        }
        // Whatever matched no group goes last.
        if (!babyItem.isEmpty()) {
            items.addAll(babyItem);
        }

        return items;
    }

    /**
     * The header's two buttons delegate to the tab host, which creates a baby or opens code entry.
     */
    private void addHeadView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.babylist_head, null);
        view.findViewById(R.id.add_baby).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getTabActivity() != null) {
                    getTabActivity().toCreatebaby(false);
                }
            }
        });
        view.findViewById(R.id.enter_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getTabActivity() != null) {
                    getTabActivity().toEnterCode(false);
                }
            }
        });
        mListView.addHeaderView(view);
    }

    /**
     * Inflates the empty view once; it returns if it is already inflated or the stub is missing.
     */
    @Override
    protected void initEmptyViewStub() {
        if (mEmpty != null) {
            return;
        }
        ViewStub viewStub = (ViewStub) findViewById(R.id.empty_stub);
        if (viewStub == null) {
            return;
        }
        mEmpty = viewStub.inflate();
        // The empty view consumes all touches so the list behind it cannot react.
        mEmpty.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, String> kv = new HashMap<String, String>();
                kv.put("From", "baby list empty");
                Flurry.logEvent("Open Add baby", kv);

                // Without a cached relationship list the create screen is not opened; instead the
                // client config is fetched, its request id handed to the tab host, and a wait
                // dialog shown.
                List relationshipList = BTEngine.singleton().getConfig().getRelationshipList(false);
                if (relationshipList == null || relationshipList.isEmpty()) {
                    int requestId = BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
                    if (getTabActivity() != null) {
                        getTabActivity().setRequestId(requestId);
                    }
                    showWaitDialog();
                } else {
                    if (getTabActivity() != null) {
                        Intent intent = null;
                        // The tapped view selects girl, boy or pregnancy creation; the result
                        // returns to the tab host under request code 25.
                        if (v.getId() == R.id.girl_tv) {
                            intent = new Intent(getTabActivity(), BabyCreateActivity.class);
                            intent.putExtra("baby_gender", "f");
                        } else if (v.getId() == R.id.boy_tv) {
                            intent = new Intent(getTabActivity(), BabyCreateActivity.class);
                            intent.putExtra("baby_gender", "m");
                        } else if (v.getId() == R.id.pgnt_tv) {
                            intent = new Intent(getTabActivity(), PgntBabyCreateActivity.class);
                        }
                        getTabActivity().startActivityForResult(intent, 25);
                    }
                }
            }

        };

        TextView tvGirl = (TextView) mEmpty.findViewById(R.id.girl_tv);
        TextView tvBoy = (TextView) mEmpty.findViewById(R.id.boy_tv);
        TextView tvPgnt = (TextView) mEmpty.findViewById(R.id.pgnt_tv);
        TextView tvInvite = (TextView) mEmpty.findViewById(R.id.invite_tv);
        tvGirl.setOnClickListener(listener);
        tvBoy.setOnClickListener(listener);
        tvPgnt.setOnClickListener(listener);
        // Accepting an invite opens that screen with from_login false, also under request code 25.
        tvInvite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getTabActivity() != null) {
                    Map<String, String> kv = new HashMap<String, String>();
                    kv.put("From", "baby list empty");
                    Flurry.logEvent("Open Accept Invite", kv);
                    Intent moreIntent = new Intent(getTabActivity(), AcceptInvite.class);
                    moreIntent.putExtra("from_login", false);
                    getTabActivity().startActivityForResult(moreIntent, 25);
                }
            }

        });
    }

    private void setTitle(int title) {
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    /**
     * Public form of the URL path in onActivityCreated: adds the current user from stored invite
     * ids, blanks them and shows the wait dialog; with no stored ids it does nothing.
     */
    public void addCurUser() {
        invisibleIds = BTEngine.singleton().getConfig().getInvisIds();
        if (!TextUtils.isEmpty(invisibleIds)) {
            BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
            fromUrl = true;
            babyMgr.addCurUser(invisibleIds);
            BTEngine.singleton().getConfig().setInvisIds("");
            showAddBabyWaitDialog();
        }
    }

    /**
     * position is already header-adjusted; out-of-range positions and null rows show no menu.
     */
    private void showItemMenu(int position) {
        if (position < 0) {
            return;
        }
        BaseItem baseItem = null;
        if (mItems != null && position < mItems.size()) {
            baseItem = mItems.get(position);
        } else {
            return;
        }
        if (baseItem == null) {
            return;
        }
        Common.BabyItem babyItem = null;
        // Four entries: open info, pin or unpin, remove, and cancel; index 3 falls through every
        // branch, so choosing it does nothing.
        final String[] items = new String[4];
        long bid = 0;
        String title = "";
        boolean isLitClass = false;
        long cid = 0;
        LitClassItem litClassItem = null;
        if (baseItem.itemType == 0) {
            babyItem = (Common.BabyItem) baseItem;
            items[0] = getResources().getString(R.string.str_lookup_baby_info);
            items[1] = getResources().getString(babyItem.isSelected ? R.string.str_up_baby_cancel : R.string.str_up_baby);
            items[2] = getResources().getString(R.string.str_babyinfo_delete);
            title = babyItem.nickName;
            bid = babyItem.babyId;
        } else if (baseItem.itemType == 1) {
            litClassItem = (LitClassItem) baseItem;
            items[0] = getResources().getString(R.string.str_lit_class_view_class_info);
            items[1] = getResources().getString(litClassItem.isSelected ? R.string.str_up_baby_cancel : R.string.str_lit_class_up);
            items[2] = getResources().getString(R.string.str_lit_class_view_class_remove);
            title = litClassItem.name;
            isLitClass = true;
            cid = litClassItem.cid;
        }
        items[3] = getResources().getString(R.string.str_cancel);
        // Rows with an id of 0 or less get no menu.
        if (isLitClass) {
            if (cid <= 0) {
                return;
            }
        } else if (bid <= 0) {
            return;
        }
        // Final copies let the dialog listener capture the chosen row.
        final boolean isLitClass1 = isLitClass;
        final long cid1 = cid;
        final long bid1 = bid;
        final LitClassItem litClassItem1 = litClassItem;
        final Common.BabyItem babyItem1 = babyItem;
        BTDialog.showListDialog(getActivity(), title, items, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int which) {
                if (which == 0) {
                    if (isLitClass1) {
                        openLitClassInfo(cid1);
                    } else {
                        openBabyInfo(bid1);
                    }
                } else if (which == 1) {
                    // Unpin is chosen when the shown text is the cancel-pin string, which both row
                    // kinds use when already pinned.
                    if (items[1].equals(getResources().getString(R.string.str_up_baby_cancel))) {
                        if (isLitClass1) {
                            cancelLitClassTop(litClassItem1);
                        } else {
                            cancelBabyTop(babyItem1);
                        }
                    } else {
                        if (isLitClass1) {
                            setLitClassTop(litClassItem1);
                        } else {
                            setBabyTop(babyItem1);
                        }
                    }
                } else if (which == 2) {
                    if (isLitClass1) {
                        confirmQuitLitClass(litClassItem1);
                    } else {
                        confirmDeleteBaby(babyItem1);
                    }
                }
            }
        });
    }

    /**
     * Only with network: the local order is raised first so the list re-sorts at once, then the
     * pin request is sent with order 0; without network nothing happens.
     */
    private void setBabyTop(Common.BabyItem babyItem) {
        if (babyItem == null) {
            return;
        }
        if (BTNetWorkUtils.networkIsAvailable(getActivity())) {
            updateBabyOrder(true, babyItem.babyId);
            BTEngine.singleton().getBabyMgr().requestBabyUp(babyItem.babyId, true, 0);
        }
    }

    private void cancelBabyTop(Common.BabyItem babyItem) {
        if (babyItem == null) {
            return;
        }
        if (BTNetWorkUtils.networkIsAvailable(getActivity())) {
            // The old order is read before updateBabyOrder clears it, and that old value is passed
            // to the unpin request.
            int order = babyItem.order;
            updateBabyOrder(false, babyItem.babyId);
            BTEngine.singleton().getBabyMgr().requestBabyUp(babyItem.babyId, false, order);
        }
    }

    /**
     * Same pin flow for a class, also passing its relationship with the class.
     */
    private void setLitClassTop(LitClassItem litClassItem) {
        if (litClassItem == null) {
            return;
        }
        if (BTNetWorkUtils.networkIsAvailable(getActivity())) {
            updateLitClassOrder(true, litClassItem.cid);
            BTEngine.singleton().getLitClassMgr().requestLitClassTopSet(
                    litClassItem.cid, litClassItem.relShipWithClass, true, 0);
        }
    }

    private void cancelLitClassTop(LitClassItem litClassItem) {
        if (litClassItem == null) {
            return;
        }
        if (BTNetWorkUtils.networkIsAvailable(getActivity())) {
            // Captured before updateLitClassOrder clears it, as for babies.
            int order = litClassItem.order;
            updateLitClassOrder(false, litClassItem.cid);
            BTEngine.singleton().getLitClassMgr().requestLitClassTopSet(
                    litClassItem.cid, litClassItem.relShipWithClass, false, order);
        }
    }

    /**
     * Highest baby order among current rows, or 0 when none is pinned; with orders 3 and 5 it
     * returns 5, so a new pin gets 6 and sorts first.
     */
    private int getMaxBabyOrder() {
        int ret = 0;
        if (mItems == null) {
            return ret;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem == null || baseItem.itemType != 0) {
                continue;
            }
            Common.BabyItem item = (Common.BabyItem) baseItem;
            if (item.order > ret) {
                ret = item.order;
            }
        }
        return ret;
    }

    /**
     * Same as getMaxBabyOrder but over class rows.
     */
    private int getMaxLitClassOrder() {
        int ret = 0;
        if (mItems == null) {
            return ret;
        }
        for (int i = 0; i < mItems.size(); ++i) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem == null || baseItem.itemType != 1) {
                continue;
            }
            LitClassItem item = (LitClassItem) baseItem;
            if (item.order > ret) {
                ret = item.order;
            }
        }
        return ret;
    }

    /**
     * Sets the order on the BabyData returned by the manager, to max+1 when pinning or null when
     * unpinning, then rebuilds; unknown ids change nothing.
     */
    private void updateBabyOrder(boolean top, long bid) {
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        BabyData baby = babyMgr.getBaby(bid);
        if (baby == null) {
            return;
        }
        if (top) {
            int order = getMaxBabyOrder();
            baby.setBabyOrder(order + 1);
        } else {
            baby.setBabyOrder(null);
        }
        reloadItems();
    }

    /**
     * Rebuilds from the managers' lists without touching the bottom bar.
     */
    private void reloadItems() {
        List<BabyData> babyList = BTEngine.singleton().getBabyMgr().getBabyList();
        List<LitClass> litClassList = BTEngine.singleton().getLitClassMgr().getLitClassList();
        updateItems(babyList, litClassList, false);
    }

    /**
     * Same as updateBabyOrder for a class.
     */
    private void updateLitClassOrder(boolean top, long cid) {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        LitClass litClass = litClassMgr.getLitClass(cid);
        if (litClass == null) {
            return;
        }
        if (top) {
            int order = getMaxLitClassOrder();
            litClass.setOrder(order + 1);
        } else {
            litClass.setOrder(null);
        }
        reloadItems();
    }

    private void openBabyInfo(long bid) {
        Map<String, String> kv = new HashMap<String, String>();
        kv.put("Type", "menu");
        Flurry.logEvent("Open Baby Info", kv);
        // Ids that Utils.isPregnancy accepts open the pregnancy editing screen with its cover
        // shown; other babies open the baby info screen.
        if (!Utils.isPregnancy(bid)) {
            Intent activityIntent = new Intent(getActivity(), BabyInfoActivity.class);
            activityIntent.putExtra("bid", bid);
            startActivity(activityIntent);
        } else {
            Intent activityIntent = new Intent(getContext(), PgntBabyCreate.class);
            activityIntent.putExtra("from_edit", true);
            activityIntent.putExtra("pgnt_show_cover", true);
            activityIntent.putExtra("bid", bid);
            startActivity(activityIntent);
        }
    }

    /**
     * The class id is passed under the key "id".
     */
    private void openLitClassInfo(long cid) {
        Intent activityIntent = new Intent(getActivity(), LitClassInfoActivity.class);
        activityIntent.putExtra("id", cid);
        startActivity(activityIntent);
    }

    /**
     * On confirm, the remove request's id is kept in removeRequestId for the remove-check
     * receiver, and an analytics event records whether right was 1.
     */
    private void confirmDeleteBaby(final Common.BabyItem babyItem) {
        if (babyItem == null) {
            return;
        }
        String title = getResources().getString(R.string.str_prompt);
        String content = getResources().getString(R.string.str_babylist_delete, babyItem.nickName);
        String ok = getResources().getString(R.string.str_ok);
        String cancel = getResources().getString(R.string.str_cancel);
        BTDialog.OnDlgClickListener listener = new BTDialog.OnDlgClickListener() {

            @Override
            public void onPositiveClick() {
                BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                long uid = BTEngine.singleton().getUserMgr().getUID();
                long bid = babyItem.babyId;
                int right = babyItem.right;
                removeRequestId = babyMgr.removeRelativeWithBaby(bid, uid, right);
                Map<String, String> kv = new HashMap<String, String>();
                kv.put("Guardian", right == 1 ? "YES" : "NO");
                Flurry.logEvent("Delete baby", kv);
            }

            @Override
            public void onNegativeClick() {

            }

        };
        BTDialog.showCommonDialog(getActivity(), title, content, R.layout.bt_custom_hdialog,
                true, ok, cancel, listener);
    }

    private void confirmQuitLitClass(final LitClassItem litClassItem) {
        if (litClassItem == null) {
            return;
        }
        String title = getResources().getString(R.string.str_prompt);
        String content = getResources().getString(R.string.str_lit_class_delete_format, litClassItem.name);
        String ok = getResources().getString(R.string.str_ok);
        String cancel = getResources().getString(R.string.str_cancel);
        BTDialog.OnDlgClickListener listener = new BTDialog.OnDlgClickListener() {

            @Override
            public void onPositiveClick() {
                long uid = BTEngine.singleton().getUserMgr().getUID();
                LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                // Rights 1 and 2 quit as a teacher; any other right quits as a parent, sending the
                // student id or 0 when there is none.
                if (litClassItem.right == 2 || litClassItem.right == 1) {
                    litClassMgr.requestQuitTeacher(uid, litClassItem.cid);
                } else {
                    long studentId = litClassItem.student != null && litClassItem.student.getSid() != null ?
                            litClassItem.student.getSid() : 0;
                    litClassMgr.requestQuitParent(litClassItem.cid, uid, studentId, false);
                }
            }

            @Override
            public void onNegativeClick() {

            }

        };
        BTDialog.showCommonDialog(getActivity(), title, content, R.layout.bt_custom_hdialog,
                true, ok, cancel, listener);
    }

    /**
     * Uses the merge ids set by markBabiesToMerge just before; if either baby has local
     * activities, merging is turned off, otherwise the zone is shown when the tab host allows
     * merging.
     */
    private void updateMergeBabyZone() {
        if (hasLocalActivities()) {
            if (getTabActivity() != null) {
                getTabActivity().setCanMerge(false);
            }
        } else {
            if (getTabActivity() != null && getTabActivity().canMergeBaby()) {
                getTabActivity().setMergeBabyZoneViewVisible(true);
            }
        }
    }

    /**
     * True when either merge baby's local activity list has entries.
     */
    private boolean hasLocalActivities() {
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        List<Activity> firstLocalList = activityMgr.getLocalActivityList(firstMergeBid);
        List<Activity> secondLocalList = activityMgr.getLocalActivityList(secondMergeBid);
        return (firstLocalList != null && !firstLocalList.isEmpty()) || (secondLocalList != null && !secondLocalList.isEmpty());
    }

    /**
     * Sets the right tool to the same value used for the empty title, routed to the create-class
     * menu.
     */
    private void showMoreMenu() {
        if (titleBar == null) {
            return;
        }
        titleBar.setRightTool(9);
        titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
            @Override
            public void onMore(View v) {
                showCreateClassMenu();
            }
        });
    }

    /**
     * Only the first entry acts: it logs an event and starts class creation through the tab host
     * under request code 179.
     */
    private void showCreateClassMenu() {
        String[] items = getResources().getStringArray(R.array.baby_list_create_class);
        BTDialog.showListDialog(getActivity(), R.string.str_operation, items, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int which) {
                if (which == 0) {
                    logLitClassEvent("Create_Class", null, null);
                    if (getTabActivity() != null) {
                        Intent intent = new Intent(getTabActivity(), LitClassCreateActivity.class);
                        getTabActivity().startActivityForResult(intent, 179);
                    }
                }
            }
        });
    }

    /**
     * Moves the two rows of the stored duplicate pair to the front, in the order they appear; the
     * parsed ids must hold at least two entries. With rows [A, B, C] and pair (C, A), A then C are
     * found and the list becomes [A, C, B].
     */
    private void markBabiesToMerge(List<BaseItem> items) {
        BabyMgr mgr = BTEngine.singleton().getBabyMgr();
        Config config = BTEngine.singleton().getConfig();
        List<BaseItem> temp = new ArrayList<>();
        firstMergeBid = 0;
        secondMergeBid = 0;
        if (items != null) {
            String mergeBabys = config.getRepeatedBabysNeed2Merge();
            if (!TextUtils.isEmpty(mergeBabys)) {
                if (getTabActivity() != null && getTabActivity().canMergeBaby()) {
                    long[] bids = mgr.makeBids(mergeBabys);
                    if (bids != null) {
                        for (BaseItem item : items) {
                            if (item != null && item.itemType == 0) {
                                Common.BabyItem baby = (Common.BabyItem) item;
                                if (baby.babyId == bids[0]) {
                                    firstMergeBid = bids[0];
                                    temp.add(item);
                                    if (secondMergeBid > 0) {
                                        break;
                                    }
                                } else if (baby.babyId == bids[1]) {
                                    secondMergeBid = bids[1];
                                    temp.add(item);
                                    if (firstMergeBid > 0) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // If either baby is not in the list, the stored pair is cleared and merging
                    // turned off, so a stale pair stops being checked; getTabActivity is known
                    // non-null inside this branch.
                    if (firstMergeBid == 0 || secondMergeBid == 0) {
                        config.setRepeatedBabysNeed2Merge(null);
                        getTabActivity().setCanMerge(false);
                    }
                }
            }
            // When merging is not possible, temp is empty and the list keeps its order.
            items.removeAll(temp);
            items.addAll(0, temp);
        }
    }

    /**
     * position is header-adjusted; out-of-range or negative positions and a null mItems are
     * ignored.
     */
    private void onItemSelected(ListView listView, View view, int position, long id) {
        if (mItems != null) {
            if (position >= mItems.size()) {
                return;
            }
        } else {
            return;
        }
        if (position < 0) {
            return;
        }
        boolean isLitClass = false;
        boolean doRefresh = false;
        long bid = 0;
        long cid = 0;
        String track = null;
        // A failed cast falls back to ids of 0.
        try {
            BaseItem baseItem = mItems.get(position);
            if (baseItem != null && baseItem.itemType == 0) {
                Common.BabyItem babyItem = (Common.BabyItem) baseItem;
                bid = babyItem.babyId;
                track = babyItem.logTrackInfo;
                // Tapping clears the new badge on that row and refreshes the adapter only when a
                // badge actually changed.
                if (babyItem.isNew) {
                    babyItem.isNew = false;
                    doRefresh = true;
                }
            } else if (baseItem != null && baseItem.itemType == 1) {
                isLitClass = true;
                LitClassItem litClassItem = (LitClassItem) baseItem;
                cid = litClassItem.cid;
                track = litClassItem.logTrackInfo;
                if (litClassItem.isNew) {
                    litClassItem.isNew = false;
                    doRefresh = true;
                }
            }
            if (doRefresh && mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            bid = 0;
            cid = 0;
        }
        // Selecting a baby also removes its id from the persisted badge list; class ids are only
        // removed in memory, matching how they are stored.
        if (getTabActivity() != null) {
            if (!isLitClass) {
                getTabActivity().onSelected(bid);
                if (mRefreshNewBids != null) {
                    mRefreshNewBids.remove(String.valueOf(bid));
                    BTEngine.singleton().getSpMgr().setNewBabyList(mRefreshNewBids);
                }
            } else {
                getTabActivity().onSelectedLitClass(cid);
                if (mRefreshNewCids != null) {
                    mRefreshNewCids.remove(String.valueOf(cid));
                }
            }
            logLitClassEvent("Enter", track, null);
        }
    }

    /**
     * Reads the managers rather than mItems, so it reflects the latest cached data.
     */
    private boolean isEmptyList() {
        List<LitClass> litClassList = BTEngine.singleton().getLitClassMgr().getLitClassList();
        List<BabyData> babyList = BTEngine.singleton().getBabyMgr().getBabyList();
        return (babyList == null || babyList.isEmpty()) && (litClassList == null || litClassList.isEmpty());
    }

    /**
     * The more button appears when the list is empty or classes are switched on; isEmptyList is
     * checked again on tap, since the list may change after resume, while the switch value is
     * taken at resume.
     */
    private void updateTitleMenu() {
        if (titleBar == null) {
            return;
        }
        final boolean isLitClassOpen = BtimeSwitcher.isLitClassOpen();
        if (isEmptyList() || isLitClassOpen) {
            titleBar.setRightTool(9);
            titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
                @Override
                public void onMore(View v) {
                    if (isEmptyList()) {
                        setUpdateData2(isLitClassOpen);
                    } else {
                        showCreateClassMenu();
                    }
                }
            });
        } else {
            titleBar.setRightTool(0);
        }
    }

    /**
     * Copies the baby's current activity count into its row and refreshes the adapter; an unknown
     * baby or a null count leaves the rows alone.
     */
    private void updateActiNum(long bid) {
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        BabyData babyData = babyMgr.getBaby(bid);
        if (babyData == null) {
            return;
        }
        Integer actiNum = babyData.getActiNum();
        if (actiNum == null) {
            return;
        }
        int num = actiNum;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    Common.BabyItem babyItem = (Common.BabyItem) item;
                    if (babyItem.babyId == bid) {
                        babyItem.actiNum = num;
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Always shows the title bar; the empty case sets the add-baby title and a more menu with the
     * empty-list actions, the non-empty case sets right tool -1 and the baby title.
     */
    private void setTitleState(int strId, boolean emtpy) {
        setTitle(strId);
        if (titleBar != null) {
            titleBar.setVisibility(View.VISIBLE);
            if (emtpy) {
                titleBar.setTitle(R.string.str_babylist_addbaby);
                titleBar.setRightTool(9);
                titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
                    @Override
                    public void onMore(View v) {
                        setUpdateData2(BtimeSwitcher.isLitClassOpen());
                    }
                });
            } else {
                titleBar.setRightTool(-1);
                titleBar.setTitle(R.string.str_pgnt_baby);
            }
        }
    }

    /**
     * 列表为空时显示操作菜单（创建班级、退出登录）
     */
    private void setUpdateData2(boolean isLitClassOpen) {
        String[] array;
        if (isLitClassOpen) {
            array = getResources().getStringArray(R.array.baby_list_empty_list_items);
        } else {
            array = getResources().getStringArray(R.array.baby_list_empty_litclass_close);
        }
        BTDialog.showListDialog(getActivity(), R.string.str_operation,
            array, true, new BTDialog.OnDlgListItemClickListener() {
                @Override
                public void onListItemClick(int which) {
                    // The meaning of an index depends on the array: with classes on, 0 creates a
                    // class and 1 logs out; with classes off, 0 logs out.
                    if (isLitClassOpen) {
                        if (which == 0) {
                            Intent intent = new Intent(getActivity(), LitClassCreateActivity.class);
                            startActivity(intent);
                        } else if (which == 1) {
                            logout2();
                        }
                    } else {
                        if (which == 0) {
                            logout2();
                        }
                    }
                }
        });
    }

    /**
     * The request id is kept so the logout receiver reacts only to this logout.
     */
    private void logout2() {
        Flurry.logEvent("Logout");
        logoutRequestId = BTEngine.singleton().getUserMgr().logout(false);
        showWaitDialog();
    }

    /**
     * Records the outcome and sends a refresh; the result dialog waits for the list receiver,
     * which calls showAddBabyResult.
     */
    private void onBabyAddResult(Message msg) {
        BTEngine engine = BTEngine.singleton();
        addingBaby = true;
        Map<String, String> kv = new HashMap<String, String>();
        if (isMessageOK(msg)) {
            BindRelativeRes res = (BindRelativeRes) msg.obj;
            addedBaby = res.getBabyData();
            babyExisted = false;
            kv.put("Result", "successful");
        } else if (msg.arg1 == 7001) {
            babyExisted = true;
            kv.put("Result", "successful");
        } else {
            babyExisted = false;
            kv.put("Result", "fail");
        }
        Flurry.logEvent("Add baby", kv);
        refreshRequestId = engine.getBabyMgr().refreshBabyAndLitClassList();
    }

    private void createWaitingDialog() {
        // Created only once, even if onCreateView runs again.
        if (waitingDialog == null) {
            waitingDialog = new BTWaittingDialog(getContext(), true,
                    getResources().getString(R.string.add_baby));
        }
    }

    private void showAddBabyWaitDialog() {
        if (waitingDialog != null) {
            waitingDialog.showWaittingDialog();
        }
    }

    private void hideAddBabyWaitDialog() {
        if (waitingDialog != null) {
            waitingDialog.hideWaittingDialog();
        }
    }

    /**
     * Shows at most once per attempt; a returned baby names it twice in the text, otherwise a
     * one-line existed or failed text is used, and there is only an OK button.
     */
    private void showAddBabyResult(BabyData baby, boolean existed) {
        if (addingBaby) {
            addingBaby = false;
            String title = getString(R.string.str_prompt);
            String text;
            boolean oneLine = false;
            if (baby != null) {
                String name = baby.getNickName();
                addedBid = baby.getBID();
                text = getString(R.string.str_babylist_add_baby, name, name);
            } else {
                if (existed) {
                    text = getString(R.string.str_babylist_add_baby_existed);
                } else {
                    text = getString(R.string.str_babylist_add_baby_failed);
                }
                oneLine = true;
            }

            String ok = getString(R.string.str_ok);

            BTDialog.OnDlgClickListener listener = new BTDialog.OnDlgClickListener() {
                @Override
                public void onPositiveClick() {
                    // OK selects the added baby when there is one, then clears all add-flow state.
                    if (addedBid > 0 && getTabActivity() != null) {
                        getTabActivity().onSelected(addedBid);
                    }
                    addedBid = 0;
                    addedBaby = null;
                    babyExisted = false;
                }

                @Override
                public void onNegativeClick() {

                }
            };
            BTDialog.showCommonDialog(getActivity(), title, text, R.layout.bt_custom_hdialog,
                    oneLine, ok, null, listener);
        }
    }

    /**
     * Shown only when a newer version code is offered and this item was not shown before; the item
     * is marked shown and saved first, so the prompt appears once per item, and the helper is
     * reused after its first creation.
     */
    private void showUpgradeIfNeeded() {
        Config config = BTEngine.singleton().getConfig();
        UpdateVersionItem item = config.getUpdateVersionItem();
        if (item != null && item.isHasNewVersion()
                && item.getLastVersionCode() > config.getVersionCode()
                && !item.isShown()) {
            item.setShown(true);
            BTEngine.singleton().getConfig().setUpdateVersionItem(item);

            if (upgradeHelper == null) {
                upgradeHelper = CommonUI.showDownloadAPKDlg(getContext(),
                        item.getDownloadUrl(),
                        item.getDes(), item.getUpgradeTitle(),
                        item.getUpdateButtonText(), item.getEncryptionCode(), getPageName(),
                        item.getVersion(), item.getLogTrackInfo(), item.isCanCancel());
            } else {
                upgradeHelper.showUpgradeDialog(getContext(),
                        item.getDownloadUrl(),
                        item.getDes(), item.getUpgradeTitle(),
                        item.getUpdateButtonText(), item.getEncryptionCode(), getPageName(),
                        item.getVersion(), item.getLogTrackInfo(), item.isCanCancel());
            }
        }
    }

    /**
     * Public rebuild from cached lists; it shows the bottom bar when anything is listed but never
     * hides it.
     */
    public void updateList() {
        List<BabyData> babyList = BTEngine.singleton().getBabyMgr().getBabyList();
        List<LitClass> litClassList = BTEngine.singleton().getLitClassMgr().getLitClassList();
        updateItems(babyList, litClassList, false);
        if ((babyList != null && !babyList.isEmpty()) || (litClassList != null && !litClassList.isEmpty())) {
            if (getTabActivity() != null) {
                getTabActivity().setBottomBarVisible(true, false);
            }
        }
    }

    /**
     * Unlike findFirstNewItemIndex, unfinished relationships are not counted; the list receiver
     * asks the tab host for those separately.
     */
    public boolean hasNewBaby() {
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item == null) {
                    continue;
                }

                if (item.itemType == 1) {
                    LitClassItem litClassItem = (LitClassItem) item;
                    if (litClassItem.isNew) {
                        return true;
                    }
                } else if (item.itemType == 0) {
                    Common.BabyItem babyItem = (Common.BabyItem) item;
                    if (babyItem.isNew) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Every class event carries this page's name.
     */
    private void logLitClassEvent(String event, String param, HashMap<String, String> properties) {
        AliAnalytics.logLitClassV3(getPageName(), event, param, properties);
    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The superclass handles the scroll first, then the title bar's bottom line follows the
        // list's scroll position.
        super.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        BtBottomLineHelper.displayTitleBarBottomLine(view, titleBarBottomLine);
    }

    @Override
    public String getPageName() {
        // Constant page name used for analytics and by the upgrade dialog.
        return "Baby_List";
    }
}
