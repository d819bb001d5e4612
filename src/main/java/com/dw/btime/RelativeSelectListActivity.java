/*
 * Shows a baby's relatives in a list in one of three modes chosen by intent extras. In secret-tip
 * mode it is a read-only list of who can see one activity, in care mode a read-only list of who
 * can see care content, and otherwise a multi-select picker that leaves out the current user and
 * uids already chosen. onCreate reads the extras and loads the cached relative list from BabyMgr;
 * it either builds the items at once or shows progress and asks for a refresh, whose reply arrives
 * on the "/baby/relative/list/get" receiver and rebuilds them. Each load method replaces mItems
 * and calls refreshListView, which drives the adapter, title bar, confirm button and empty view.
 * Picks are toggled on each item's isSelected flag and returned as uid strings under
 * "selected_time".
 */
package com.dw.btime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.activity.Activity;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.RelaListItem;
import com.dw.btime.view.RelaListItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list screen on the BTListBaseActivity base, which supplies mItems, mListView, mEmpty,
 * mProgress, mIsScroll and the file-load calls used here. The mode flags are set once in onCreate
 * and are read by almost every method afterwards.
 */
public class RelativeSelectListActivity extends BTListBaseActivity {
    /**
     * Item type of a relative row; ItemAdapter also uses it as a view type index, so it must stay
     * within 0 to getViewTypeCount() - 1.
     */
    public static final int TYPE_RELATIVE = 0;
    /**
     * Item type of the "more" row, returned to the base class by getBTItemMoreType; getView
     * inflates R.layout.list_more for it.
     */
    public static final int TYPE_MORE     = 1;

    /**
     * Read only in updateEmptyState when picking the empty prompt text.
     */
    private boolean isFromNewActivity                        = false;
    /**
     * When true, finishWithResult hands back RESULT_OK with "selected_family_back" so the caller
     * can tell this screen was left with back or cancel.
     */
    private boolean isSelectedFamily                         = false;
    private boolean isFromSecretTip                          = false;
    private boolean isFromCare                               = false;
    /**
     * Activity whose visibility is shown in secret-tip mode; it is also echoed back under "actId"
     * by confirmSelection.
     */
    private long    activityId                               = 0;
    /**
     * Owner of that activity, filled by loadActivityVisibility; it stays 0 if the activity is not
     * found or has no owner.
     */
    private long    ownerId                                  = 0;
    private long    babyId;
    private ItemAdapter            adapter;
    private TitleBar               titleBar;
    private TextView               emptyPromptView;
    /**
     * Uids parsed from a JSON visibility string, for the activity in secret-tip mode or the baby's
     * care list in care mode. It filters rows in secret-tip mode and is passed as "ids" to the
     * edit screen; null when no string was present.
     */
    private ArrayList<Long>        visibleIds;
    /**
     * Set only when setupTitleBar builds the picker's confirm tool; it stays null in the read-only
     * modes, which makes setConfirmButtonEnabled do nothing there.
     */
    private Button                 rightButton;
    private boolean                loadingMore;
    /**
     * Raw JSON visibility string from the baby data; it is re-read on every relative list reply so
     * the care filter uses the latest value.
     */
    private String                 careVisibleList          = null;

    @Override
    protected void onBTMore() {

    }

    /**
     * The base class uses this to tell the more row apart from relative rows.
     */
    @Override
    protected int getBTItemMoreType() {
        return TYPE_MORE;
    }

    @Override
    protected String getBTCacheDirName() {
        return  Config.getFilesCachePath();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first so the inherited view fields and helpers are ready before
        // this method assigns them.
        super.onCreate(savedInstanceState);
        mDestroy = false;
        // All extras default to 0 or false, so a bare intent opens the picker mode for baby 0.
        activityId = getIntent().getLongExtra("actId", 0);
        babyId = getIntent().getLongExtra("bid", 0);
        this.isFromSecretTip = getIntent().getBooleanExtra("is_from_secret_tip", false);
        this.isSelectedFamily = getIntent().getBooleanExtra("isselectedfamily", false);
        this.isFromCare = getIntent().getBooleanExtra("pgnt_from_care", false);
        // Uids the caller has already picked; loadExcludingRelatives leaves them out of the
        // picker.
        ArrayList<String> selectedTime = getIntent().getStringArrayListExtra("selected_time");
        this.isFromNewActivity = getIntent().getBooleanExtra("from_new_activity", false);
        setContentView(R.layout.relative_select_list);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // Both read-only modes share one title; the picker gets its own.
        if (isFromSecretTip || isFromCare) {
            titleBar.setTitle(R.string.str_add_new_privacy_title);
        } else {
            titleBar.setTitle(R.string.privacy_family_select_title);
        }

        mEmpty = findViewById(R.id.empty);
        emptyPromptView = (TextView) mEmpty.findViewById(R.id.tv_empty_prompt);
        TextView tvInvite = (TextView) mEmpty.findViewById(R.id.tv_invite);
        tvInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteRelatives();
            }
        });
        // The invite link in the empty view is shown only when Utils.getBabyRight returns 1 for
        // this baby; a null baby is passed straight to that helper.
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        BabyData babyData = babyMgr.getBaby(babyId);
        if (Utils.getBabyRight(babyData) == 1) {
            tvInvite.setVisibility(View.VISIBLE);
        } else {
            tvInvite.setVisibility(View.GONE);
        }
        mProgress = findViewById(R.id.progress);
        mListView = (ListView) findViewById(R.id.list);
        // Pauses image loading while the list is being flung and resumes it when scrolling stops.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts header views, but adapter positions do not, so the
                // header count is subtracted before the item lookup.
                toggleItemAt(position - mListView.getHeaderViewsCount());
            }
        });
        // The relative count stored on the baby; the read-only modes compare it with the cached
        // list to spot a stale cache.
        int len = 0;
        if (babyData != null && babyData.getRelativesNum() != null) {
            len = babyData.getRelativesNum();
        }
        long babyCreator = 0L;
        if (babyData != null) {
            careVisibleList = babyData.getpCareVisible();
            if (babyData.getCreator() != null) {
                babyCreator = babyData.getCreator();
            }
        }
        List<Relative> relList = babyMgr.getRelativeList(babyId);
        if (isFromSecretTip) {
            loadActivityVisibility();
            // A refresh is requested when the cache is empty or its size disagrees with the stored
            // count. For example, a count of 5 with 3 cached relatives triggers it, while a count
            // of 0 (missing) skips the size check.
            if (relList == null || relList.isEmpty() || (len > 0 && len != relList.size())) {
                setProgressVisible(1);
                babyMgr.refreshRelativeList(babyId, false);
            } else  {
                // The activity owner is passed as the extra uid to keep, so the owner always
                // appears alongside the visible relatives.
                loadSelectableRelatives(relList, ownerId);
                setProgressVisible(0);
            }
        } else if (isFromCare) {
            loadCareVisibility();
            if (relList == null || relList.isEmpty() || (len > 0 && len != relList.size())) {
                setProgressVisible(1);
                babyMgr.refreshRelativeList(babyId, false);
            } else  {
                // Here the baby's creator is the extra uid kept no matter what the care list says.
                loadVisibleRelatives(relList, babyCreator);
                setProgressVisible(0);
            }
        } else {
            // The picker never refreshes; a null or empty cache simply yields an empty list and
            // the empty view.
            loadExcludingRelatives(relList, selectedTime);
            setProgressVisible(0);
        }
    }

    /**
     * Builds the care-mode rows from relList, replacing mItems wholesale, and then refreshes the
     * list view; a null relList gives an empty list.
     */
    private void loadVisibleRelatives(List<Relative> relList, long babyCreator) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (relList != null) {
            RelaListItem.RelaListRelItem reItem;
            // The current user's uid is read once per load and compared with every relative.
            long myUid = BTEngine.singleton().getUserMgr().getUID();
            for (int i = 0; i < relList.size(); i++) {
                Relative rel = relList.get(i);
                if (rel == null) continue;
                long relUid = 0;
                if (rel.getUID() != null) {
                    relUid = rel.getUID();
                }
                // In care mode a relative is dropped only when careVisibleList holds a real list
                // and that relative's uid is not in it. The current user and the baby's
                // creator are always kept. An empty or null string keeps everyone.
                if (!TextUtils.isEmpty(careVisibleList)
                        && !Utils.isEmptyList(careVisibleList)
                        && relUid != myUid
                        && relUid != babyCreator
                        && !isInCareVisibleList(relUid)) {
                    continue;
                }
                // A relative with no ID is matched as ID 0.
                long relId = 0;
                if (rel.getID() != null) {
                    relId = rel.getID();
                }
                // If an item for the same relative ID is already in mItems, it is removed so later
                // relatives scan a shorter list. A new item is still built from the fresh
                // Relative, so fields kept only on the old item, such as isSelected, do not carry
                // over.
                RelaListItem.RelaListRelItem oldItem = null;
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        if (mItems.get(j).itemType == TYPE_RELATIVE) {
                            RelaListItem.RelaListRelItem item = (RelaListItem.RelaListRelItem) mItems.get(j);
                            if (item.relative != null && item.relative.getID() != null
                                    && item.relative.getID() == relId) {
                                oldItem = new RelaListItem.RelaListRelItem(TYPE_RELATIVE, rel);
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                if (oldItem != null) {
                    reItem = oldItem;
                } else {
                    reItem = new RelaListItem.RelaListRelItem(TYPE_RELATIVE, rel);
                    reItem.relative = rel;
                }
                // Rows keep the order of relList.
                items.add(reItem);
            }
        }
        // Stops the base class's file loading before mItems is swapped out, then refreshes the
        // view from the new list.
        stopFileLoad();
        mItems = items;
        refreshListView();
    }

    /**
     * Reads the activity's JSON visibility list and its owner from ActivityMgr; if the activity is
     * not found, both fields keep their earlier values.
     */
    private void loadActivityVisibility() {
        Activity activity = BTEngine.singleton().getActivityMgr().findActivity(babyId, activityId);
        if (activity != null && !TextUtils.isEmpty(activity.getVisible())) {
            visibleIds = Utils.fromJson(activity.getVisible());
        }
        if (activity != null && activity.getOwner() != null) {
            ownerId = activity.getOwner();
        }
    }

    /**
     * An empty or null care string leaves visibleIds as it was, which is null on a fresh screen.
     */
    private void loadCareVisibility() {
        if (!TextUtils.isEmpty(careVisibleList)) {
            visibleIds = Utils.fromJson(careVisibleList);
        }
    }

    /*
     *  reload the relatives when the relative list request returns
     */
    @Override
    public void onRegisterMessageReceiver() {
        // Only the read-only modes react; the picker built its list once in onCreate. Progress is
        // hidden on success and failure alike, but the rows are rebuilt only when the reply is OK,
        // from the refreshed cache and baby data.
        registerMessageReceiver("/baby/relative/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isFromSecretTip || isFromCare) {
                    setProgressVisible(0);
                    if (isMessageOK(msg)) {
                        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                        List<Relative> relList = babyMgr.getRelativeList(babyId);
                        BabyData babyData = babyMgr.getBaby(babyId);
                        long babyCreator = 0;
                        if (babyData != null) {
                            if (babyData.getCreator() != null) {
                                babyCreator = babyData.getCreator();
                            }
                            careVisibleList = babyData.getpCareVisible();
                        }
                        if (isFromCare) {
                            loadVisibleRelatives(relList, babyCreator);
                        } else {
                            loadSelectableRelatives(relList, ownerId);
                        }
                    }
                }
            }
        });
    }

    /**
     * Called from updateEmptyState on every refresh, so the tools are rebuilt each time the list
     * changes. An empty list gets only a back tool and no right tool; otherwise the picker gets
     * cancel plus confirm and the read-only modes get back plus an optional edit button.
     */
    private void setupTitleBar(boolean isEmpty) {
        if (titleBar == null) {
            return;
        }
        if (isEmpty) {
            titleBar.setLeftTool(1);
            titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                @Override
                public void onBack(View v) {
                    finishWithResult();
                }
            });
            titleBar.setRightTool(-1);
            return;
        }

        // Picker mode: cancel leaves through finishWithResult and confirm returns the picks.
        if (!isFromSecretTip && !isFromCare) {
            titleBar.setLeftTool(5);
            titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                @Override
                public void onCancel(View v) {
                    finishWithResult();
                }
            });
            // The confirm button is kept so updateConfirmState can grey it out while nothing is
            // selected.
            rightButton = (Button)titleBar.setRightTool(11);
            titleBar.setOnConfirmListener(new TitleBar.OnConfirmListener() {
                @Override
                public void onConfirm(View v) {
                    confirmSelection();
                }
            });
        } else {
            titleBar.setLeftTool(1);
            titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                @Override
                public void onBack(View v) {
                    finishWithResult();
                }
            });
            // Read-only modes: an edit button is offered only to users allowed to change
            // visibility.
            BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
            BabyData baby = babyMgr.getBaby(babyId);
            if (isFromSecretTip) {
                Activity activity = BTEngine.singleton().getActivityMgr().findActivity(babyId, activityId);
                // In secret-tip mode either the activity's creator or a user whose baby right is 1
                // may edit.
                if (Utils.isActivityCreator(activity) || Utils.getBabyRight(baby) == 1) {
                    Button tvEdit = (Button)titleBar.setRightTool(4);
                    tvEdit.setText(R.string.str_activity_opera_edit);
                    titleBar.setOnOkListener(new TitleBar.OnOkListener() {
                        @Override
                        public void onOk(View v) {
                            // Opens the privacy editor for this activity, seeded with the current
                            // visible uids as strings; null ids are skipped and "ids" is omitted
                            // when none remain. Its reply comes back to onActivityResult under
                            // request code 118.
                            Intent intent = new Intent(RelativeSelectListActivity.this, SelectActPrivacyActivity.class);
                            intent.putExtra("is_from_secret_tip", true);
                            intent.putExtra("bid", babyId);
                            intent.putExtra("actId", activityId);
                            intent.putExtra("is_edited", true);
                            ArrayList<String> ids = null;
                            if (visibleIds != null && !visibleIds.isEmpty()) {
                                for (Long visibleId : visibleIds) {
                                    if (visibleId == null) continue;
                                    if (ids == null) {
                                        ids = new ArrayList<String>();
                                    }
                                    ids.add(String.valueOf(visibleId.longValue()));
                                }
                            }
                            if (ids != null) {
                                intent.putStringArrayListExtra("ids", ids);
                            }
                            startActivityForResult(intent, 118);
                        }
                    });
                }
            } else if (Utils.getBabyRight(baby) == 1) {
                Button tvEdit = (Button)titleBar.setRightTool(4);
                tvEdit.setText(R.string.str_activity_opera_edit);
                titleBar.setOnOkListener(new TitleBar.OnOkListener() {
                    @Override
                    public void onOk(View v) {
                        // Same editor launch as the secret-tip branch, flagged for care mode
                        // instead of carrying an activity id.
                        Intent intent = new Intent(RelativeSelectListActivity.this, SelectActPrivacyActivity.class);
                        intent.putExtra("pgnt_from_care", true);
                        intent.putExtra("bid", babyId);
                        intent.putExtra("is_edited", true);
                        ArrayList<String> ids = null;
                        if (visibleIds != null && !visibleIds.isEmpty()) {
                            for (Long visibleId : visibleIds) {
                                if (visibleId == null) continue;
                                if (ids == null) {
                                    ids = new ArrayList<String>();
                                }
                                ids.add(String.valueOf(visibleId.longValue()));
                            }
                        }
                        if (ids != null) {
                            intent.putStringArrayListExtra("ids", ids);
                        }
                        startActivityForResult(intent, 118);
                    }
                });
            }
        }
    }

    /**
     * Opens the invite screen for this baby and logs an analytics event tagged with the
     * "selectrelative" type.
     */
    private void inviteRelatives() {
        Intent intent = new Intent(RelativeSelectListActivity.this, SendInvite.class);
        intent.putExtra("bid", babyId);
        startActivity(intent);

        Map<String, String> args = new HashMap<String, String>();
        args.put("Type", "selectrelative");
        Flurry.logEvent("Open Invite", args);
    }

    /**
     * Guards against the prompt view missing from the empty layout.
     */
    private void setEmptyPromptText(int resId) {
        if (emptyPromptView != null) {
            emptyPromptView.setText(resId);
        }
    }

    @Override
    public void onResume() {
        // File loading restarts on resume unless the list is mid-scroll, where the scroll listener
        // handles it.
        super.onResume();
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return false;
    }

    /**
     * Only an OK reply to request 118 matters. The editor's data becomes this screen's result
     * unless the editor reported "selected_family_back", and in both cases this screen closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 118) {
            boolean isSelectFamily = false;
            if (data != null) {
                isSelectFamily = data.getBooleanExtra("selected_family_back", false);
            }
            if (isSelectFamily) {
                // do nothing.
            } else {
                setResult(RESULT_OK, data);
            }
            finish();
        }
    }

    /**
     * Builds the secret-tip rows, keeping only the current user, the uid passed as babyCreator
     * (the activity owner from the callers) and uids in visibleIds. For example, with owner 10,
     * current user 13 and visibleIds [11, 12], relatives 10 to 13 stay and 14 is dropped; with
     * visibleIds null only 13 and 10 stay.
     */
    private void loadSelectableRelatives(List<Relative> relList, long babyCreator) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (relList != null) {
            for (int i = 0; i < relList.size(); i++) {
                Relative rel = relList.get(i);
                if (rel == null) continue;
                long relUid = 0;
                if (rel.getUID() != null) {
                    relUid = rel.getUID();
                }
                // The current user's uid is fetched again for each relative in this loop.
                if (relUid != BTEngine.singleton().getUserMgr().getUID() && relUid != babyCreator
                        && !isInVisibleIds(relUid)) {
                    continue;
                }
                long relId = 0;
                if (rel.getID() != null) {
                    relId = rel.getID();
                }
                // As in the care loader, a matching old item is taken out of mItems and a fresh
                // item is built from the new Relative.
                RelaListItem.RelaListRelItem oldItem = null;
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        if (mItems.get(j).itemType == TYPE_RELATIVE) {
                            RelaListItem.RelaListRelItem item = (RelaListItem.RelaListRelItem) mItems.get(j);
                            if (item.relative != null && item.relative.getID() != null
                                    && item.relative.getID() == relId) {
                                oldItem = new RelaListItem.RelaListRelItem(TYPE_RELATIVE, rel);
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                RelaListItem.RelaListRelItem reItem;
                if (oldItem != null) {
                    reItem = oldItem;
                } else {
                    reItem = new RelaListItem.RelaListRelItem(TYPE_RELATIVE, rel);
                    reItem.relative = rel;
                }
                items.add(reItem);
            }
        }
        stopFileLoad();
        mItems = items;
        refreshListView();
    }

    /**
     * Builds the picker rows: every relative except the current user and those whose uid is in
     * selectedUids. For example, with selectedUids ["21", "22"], relatives 21 and 22 are hidden
     * and 23 is shown.
     */
    private void loadExcludingRelatives(List<Relative> relList, ArrayList<String> selectedUids) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (relList != null) {
            for (int i = 0; i < relList.size(); i++) {
                Relative rel = relList.get(i);
                if (rel == null) continue;
                long relUid = 0;
                if (rel.getUID() != null) {
                    relUid = rel.getUID();
                }
                if (relUid == BTEngine.singleton().getUserMgr().getUID()
                        || containsId(selectedUids, relUid)) {
                    continue;
                }
                long relId = 0;
                if (rel.getID() != null) {
                    relId = rel.getID();
                }
                RelaListItem.RelaListRelItem oldItem = null;
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        if (mItems.get(j).itemType == TYPE_RELATIVE) {
                            RelaListItem.RelaListRelItem item = (RelaListItem.RelaListRelItem) mItems.get(j);
                            if (item.relative != null && item.relative.getID() != null
                                    && item.relative.getID() == relId) {
                                oldItem = new RelaListItem.RelaListRelItem(TYPE_RELATIVE, rel);
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                RelaListItem.RelaListRelItem reItem;
                if (oldItem != null) {
                    reItem = oldItem;
                } else {
                    reItem = new RelaListItem.RelaListRelItem(TYPE_RELATIVE, rel);
                    reItem.relative = rel;
                }
                items.add(reItem);
            }
        }
        // Like the other loaders, mItems is replaced only after the new list is fully built.
        stopFileLoad();
        mItems = items;
        refreshListView();
    }

    /**
     * The adapter is created on the first call and reads mItems directly, so later calls only need
     * notifyDataSetChanged. The empty state is then updated, which also rebuilds the title bar and
     * confirm button.
     */
    private void refreshListView() {
        if (adapter == null) {
            adapter = new ItemAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (mItems != null && mItems.size() > 0) {// has data
            updateEmptyState(false, false);
        } else {// no data
            updateEmptyState(true, false);
        }
    }

    /**
     * Each non-empty entry is parsed with Long.valueOf, so entries must be decimal number strings;
     * empty or null entries are skipped and a null list matches nothing.
     */
    private boolean containsId(ArrayList<String> selectedUids, long relUid) {
        if (selectedUids != null) {
            for (int i = 0; i < selectedUids.size(); i++) {
                String uid = selectedUids.get(i);
                if (!TextUtils.isEmpty(uid) && Long.valueOf(uid).longValue() == relUid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Re-parses careVisibleList from JSON on every call, which the care loader does once per
     * relative; a string that parses to null matches nothing.
     */
    private boolean isInCareVisibleList(long relUid) {
        ArrayList<Long> careIds = Utils.fromJson(careVisibleList);
        if (careIds != null) {
            for (Long careId : careIds) {
                if (careId != null && careId.longValue() == relUid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Linear scan of visibleIds that skips null entries; a null list means no match.
     */
    private boolean isInVisibleIds(long relUid) {
        if (visibleIds != null) {
            for (int i = 0; i < visibleIds.size(); i++) {
                if (visibleIds.get(i) != null && visibleIds.get(i).longValue() == relUid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Without isSelectedFamily no result is set, so the caller gets the default canceled result.
     */
    private void finishWithResult() {
        if (isSelectedFamily) {
            Intent backIntent = new Intent();
            backIntent.putExtra("selected_family_back", true);
            setResult(RESULT_OK, backIntent);
        }
        finish();
    }

    /**
     * Collects the uids of selected rows in list order as strings. If nothing is selected no
     * result is set and the caller sees a cancel, though the confirm button is disabled in that
     * case. The uids go back under "selected_time", the same key onCreate reads, so a caller can
     * feed them back in to hide those relatives next time.
     */
    private void confirmSelection() {
        ArrayList<String> selectedIds = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) continue;
                if (item.itemType == TYPE_RELATIVE) {
                    RelaListItem.RelaListRelItem reItem = (RelaListItem.RelaListRelItem) item;
                    if (reItem.isSelected && reItem.relative != null && reItem.relative.getUID() != null) {
                        if (selectedIds == null) {
                            selectedIds = new ArrayList<String>();
                        }
                        selectedIds.add(String.valueOf(reItem.relative.getUID().longValue()));
                    }
                }
            }
        }
        if (selectedIds != null) {
            Intent intent = new Intent();
            intent.putExtra("selected_time", selectedIds);
            intent.putExtra("actId", activityId);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Adapter over the activity's mItems; it holds no list of its own, so every change to mItems
     * must be followed by notifyDataSetChanged.
     */
    class ItemAdapter extends BaseAdapter {
        private Context context;

        ItemAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(int position) {
            // In secret-tip mode every row is disabled, so taps do nothing; toggleItemAt also
            // returns early in that mode.
            return !isFromSecretTip;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the two item types, TYPE_RELATIVE 0 and TYPE_MORE 1.
            return 2;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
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
            // The row position doubles as its id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The item type is used directly as the view type, so convertView reuse gets a view of
            // the same kind.
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null item returns a null view.
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }

            // A new view is built only when none is recycled: a RelaListItemView for relatives, or
            // an inflated more row whose progress bar is cached in a holder tag.
            if (convertView == null) {
                if (item.itemType == TYPE_RELATIVE) {
                    convertView = new RelaListItemView(context);
                } else {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    convertView = inflater
                            .inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = convertView.findViewById(R.id.more_item_progress);
                    convertView.setTag(holder);
                }
            }
            if (item.itemType == TYPE_RELATIVE) {
                RelaListItem.RelaListRelItem reItem = (RelaListItem.RelaListRelItem) item;
                // Any exception while binding a relative row is printed and the row is still
                // returned, so one bad row does not abort the list.
                try {
                    ((RelaListItemView) convertView).setPosition(position);
                    ((RelaListItemView) convertView).setSelectInfo(reItem);
                    // The avatar's display size is set from dimension resources before the loader
                    // runs, so the image is decoded at the row's head size.
                    if (reItem.avatarItem != null) {
                        reItem.avatarItem.displayWidth = RelativeSelectListActivity.this
                                .getResources().getDimensionPixelSize(
                                        R.dimen.relative_item_head_width);
                        reItem.avatarItem.displayHeight = RelativeSelectListActivity.this
                                .getResources().getDimensionPixelSize(
                                        R.dimen.relative_item_head_height);
                    }
                    ((RelaListItemView) convertView).setHeadIcon(null,
                            Utils.isMan(reItem.relative));
                    BTImageLoader.loadImage(RelativeSelectListActivity.this,
                            reItem.avatarItem, (RelaListItemView) convertView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the first row shows its top divider.
                if (position == 0) {
                    ((RelaListItemView) convertView).setTopDividerVisible(true);
                } else {
                    ((RelaListItemView) convertView).setTopDividerVisible(false);
                }
                // The read-only modes hide the selection marker, since rows there cannot be
                // picked.
                if (isFromSecretTip || isFromCare) {
                    ((RelaListItemView) convertView).setSelectTvVisible(false);
                } else {
                    ((RelaListItemView) convertView).setSelectTvVisible(true);
                }
            } else {
                // The more row shows its spinner only while loadingMore is true.
                Common.MoreItemHolder holder = (Common.MoreItemHolder) convertView.getTag();
                if (holder != null) {
                    if (loadingMore){
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Type 1 shows the progress view, type 3 leaves it as it is, and any other value hides it.
     */
    private void setProgressVisible(int type) {
        if (type == 1) {
            mProgress.setVisibility(View.VISIBLE);
        } else if (type == 3) {

        } else if (type == 2) {
            mProgress.setVisibility(View.GONE);
        } else {
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every list refresh: rebuilds the title bar, resets the confirm button, then shows or
     * hides the empty view with a prompt.
     */
    private void updateEmptyState(boolean isEmpty, boolean isError) {
        setupTitleBar(isEmpty);
        updateConfirmState();
        if (mEmpty != null) {
            String msg = "";
            if (isEmpty) {
                // The second empty string is the default. The first one is used only outside the
                // new-activity flow when the cached list holds 0 or 1 relatives: a cache of 1
                // picks it, while 3 relatives all filtered out, or a null cache, keep the default.
                int emptyResId = R.string.str_add_new_select_relative_empty2;
                if (isFromNewActivity) {
                    emptyResId = R.string.str_add_new_select_relative_empty2;
                } else {
                    BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                    List<Relative> relatives = babyMgr.getRelativeList(babyId);
                    if (relatives != null && relatives.size() <= 1) {
                        emptyResId = R.string.str_add_new_select_relative_empty;
                    }
                }
                setEmptyPromptText(emptyResId);
                msg = getResources().getString(emptyResId);
            }
            // An empty message is passed when the list has rows, because the empty view is being
            // hidden.
            BTViewUtils.setEmptyViewVisible(mEmpty, this, isEmpty, isError, msg);
        }
    }

    /**
     * Flips isSelected on a relative row and redraws; more rows and out-of-range positions are
     * ignored.
     */
    private void toggleItemAt(int position) {
        if (isFromSecretTip) return;
        if (adapter != null) {
            BaseItem item = (BaseItem) adapter.getItem(position);
            if (item == null) return;
            if (item.itemType == TYPE_RELATIVE) {
                RelaListItem.RelaListRelItem reItem = (RelaListItem.RelaListRelItem) item;
                if (reItem.isSelected) {
                    reItem.isSelected = false;
                } else {
                    reItem.isSelected = true;
                }
                // The adapter is notified so the row redraws its selection, and the confirm button
                // follows the new state.
                adapter.notifyDataSetChanged();
                updateConfirmState();
            }
        }
    }

    /**
     * Confirm is enabled exactly when at least one relative row is selected.
     */
    private void updateConfirmState() {
        if (hasSelectedItems()) {
            setConfirmButtonEnabled(true);
        } else {
            setConfirmButtonEnabled(false);
        }
    }

    /**
     * Stops at the first selected relative row; null and more rows are skipped.
     */
    private boolean hasSelectedItems() {
        if (mItems == null || mItems.isEmpty()) {
            return false;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null || item.itemType != TYPE_RELATIVE) {
                continue;
            }
            if (((RelaListItem.RelaListRelItem) item).isSelected) {
                return true;
            }
        }
        return false;
    }

    /**
     * Disabled state uses the same white text at reduced alpha. Clickability is changed as well as
     * enabled, so taps on a greyed button are ignored.
     */
    private void setConfirmButtonEnabled(boolean enabled) {
        if (rightButton == null) {
            return;
        }
        if (enabled) {
            rightButton.setTextColor(0xFFFFFFFF);
        } else {
            rightButton.setTextColor(0x80FFFFFF);
        }
        rightButton.setEnabled(enabled);
        rightButton.setClickable(enabled);
    }
}
