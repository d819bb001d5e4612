/*
 * Shows a list where the user picks who can see an activity: group rows built from the activity
 * manager's stored view ranges, followed by one selectable row per relative of the baby. The
 * intent supplies the baby id, the currently visible uid strings and several mode flags. onCreate
 * turns those ids into an initial range id, renders from cached data and asks the engine to
 * refresh ranges and relatives. Engine replies arrive through the registered message receivers,
 * and each one rebuilds or patches mItems. Clicks change selection flags on those items, and
 * confirming either pushes a visibility update to the server (care mode) or returns the chosen uid
 * strings as the activity result. selectedRangeId is the state that links clicks, list rebuilding
 * and the result.
 */
package com.dw.btime;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActRangeGroupItem;
import com.dw.btime.view.ActRangeGroupItemView;
import com.dw.btime.view.ActRangeRelativeItem;
import com.dw.btime.view.ActRangeRelativeItemView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 选择活动的可见范围
 */
public class SelectActPrivacyActivity extends BTListBaseActivity implements ActRangeGroupItemView.OnGroupOperListener {
    /**
     * countSelectedGroups counts every group row with a non-negative range id, selected or not.
     * Once that count reaches this cap, canCreateGroup stops offering to save the current member
     * selection as a new group.
     */
    public static final int     MAX_GROUP_COUNT = 50;

    private RangeAdapter        adapter;
    /**
     * Read once when the activity object is built. It keys the range lookups, and the relative row
     * for this uid is skipped when the list is built.
     */
    private long                currentUid      = BTEngine.singleton().getUserMgr().getUID();
    private long                babyId;
    private long                creatorUid;
    /**
     * Range id derived from the incoming ids. hasSelectionChanged compares it with selectedRangeId
     * to decide whether cancel or confirm has anything to return.
     */
    private long                initialRangeId;
    /**
     * The group row currently chosen. The value -1002 means the visible set comes from the ticked
     * relative rows rather than from a range.
     */
    private long                selectedRangeId;
    /**
     * Raw uid strings from the intent. hasSelectionChanged sorts this list in place, and
     * refreshItems reads it to pre-tick relative rows.
     */
    private ArrayList<String>   selectedIds     = null;
    /**
     * Per-range flag taken from the "name" key of successful range-update messages, keyed by range
     * id.
     */
    private HashMap<Long, Boolean> rangeNameFlags;
    /**
     * Per-range flag taken from the "ids" key of range-update messages. When this flag is true for
     * the selected range, hasSelectionChanged reports a change even if the range id itself is
     * unchanged.
     */
    private HashMap<Long, Boolean> rangeIdsFlags;

    private boolean                isEdited         = false;
    private boolean                fromCare         = false;
    private boolean                fromLocalTimeline= false;
    private long                   actId            = 0;
    private boolean hasPendingChange = false;
    private boolean fromSecretTip = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        babyId = intent.getLongExtra("bid", 0L);
        // Blank entries are skipped and the rest are parsed with Long.valueOf, which throws
        // NumberFormatException on a non-numeric string. If every entry is blank or the extra is
        // missing, the list stays null and null is passed on.
        selectedIds = getIntent().getStringArrayListExtra("ids");

        ArrayList<Long> selectedIdsList = null;
        if (selectedIds != null) {
            for (String id : selectedIds) {
                if (!TextUtils.isEmpty(id)) {
                    if (selectedIdsList == null) {
                        selectedIdsList = new ArrayList<>();
                    }
                    selectedIdsList.add(Long.valueOf(id));
                }
            }
        }
        initialRangeId = Utils.getActViewRangeId(selectedIdsList, babyId);
        selectedRangeId = initialRangeId;

        fromCare = getIntent().getBooleanExtra("pgnt_from_care", false);
        fromSecretTip = getIntent().getBooleanExtra("is_from_secret_tip", false);
        isEdited = getIntent().getBooleanExtra("is_edited", false);
        actId = getIntent().getLongExtra("actId", 0);
        fromLocalTimeline = getIntent().getBooleanExtra("from_local_timeline", false);
        // creatorUid is the baby's creator in care mode and the activity owner otherwise. It stays
        // 0 when neither is found. The matching relative row is always ticked and cannot be
        // toggled.
        if (fromCare) {
            BabyData babyInfo = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            if (babyInfo != null && babyInfo.getCreator() != null) {
                creatorUid = babyInfo.getCreator();
            }
        } else {
            Activity act = BTEngine.singleton().getActivityMgr().findActivity(babyId, actId);
            if (act != null) {
                creatorUid = act.getOwner() != null ? act.getOwner() : 0;
            }
        }

        setContentView(R.layout.list);
        setupTitleBar();

        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        // With no cached ranges, the list is not built now and the range reply receiver builds it
        // later. Otherwise rows are built immediately from cache.
        List<ActivityViewRange> ranges = mgr.getActivityViewRanges(currentUid, babyId);
        if (ranges == null || ranges.isEmpty()) {
            setState(1, false, true, false);
        } else {
            setState(0, false, false, false);
            refreshItems();
        }

        // Fresh ranges are always requested. refreshRelatives only asks for relatives when the
        // cached list looks incomplete.
        mgr.requestActivityViewRanges(babyId, currentUid);
        refreshRelatives();
    }

    private void setupTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.privacy_select_title);
        BTViewUtils.setTitleBarLeftBg(
                (TextView) titleBar.setLeftTool(5));
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View view) {
                onCancelClicked();
            }
        });

        // Right tool 11 supplies the btn_next view. The button is relabelled only if that view
        // really is a Button.
        titleBar.setRightTool(11);
        View rightBtn = titleBar.findViewById(R.id.btn_next);
        if (rightBtn instanceof Button) {
            Button button = (Button) rightBtn;
            button.setText(R.string.str_select_act_privacy_title_right);
            BTViewUtils.setTitleBarRightBg(button);
        }
        titleBar.setOnConfirmListener(new TitleBar.OnConfirmListener() {
            @Override
            public void onConfirm(View view) {
                // In member mode at least one relative row must be ticked. countSelectedRelatives
                // counts rows only, so the current user appended by the collectors does not
                // satisfy this check.
                if (selectedRangeId == -1002L && countSelectedRelatives() <= 0) {
                    CommonUI.showTipInfo(SelectActPrivacyActivity.this, R.string.str_view_range_select_none_tip);
                    return;
                }
                // A member selection that qualifies as a new group first goes through the
                // save-group dialog, and every other case confirms directly.
                if (canCreateGroup()) {
                    showCreateGroupDialog();
                } else {
                    confirmSelection();
                }
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mListView = (ListView)findViewById(R.id.list);
        // Image loading pauses while the list scrolls. onResume restarts loading only when no
        // scroll is in progress.
        mListView.setOnScrollListener(
                new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setSelector(new ColorDrawable(0));
        // A 10dp transparent header view occupies list position 0, so the click handler subtracts
        // the header count to index mItems. For example, tapping the first real row gives position
        // 1, and 1 - 1 = 0.
        int dpSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, getResources().getDisplayMetrics());
        ImageView emptyView = new ImageView(this);
        emptyView.setImageDrawable(new ColorDrawable(0));
        emptyView.setScaleType(ImageView.ScaleType.FIT_XY);
        emptyView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, dpSize));
        mListView.addHeaderView(emptyView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked((ListView)parent, view, position - mListView.getHeaderViewsCount(), id);
            }
        });
    }

    /**
     * In care mode the screen stays open until the "/baby/pcare/data/visible/update" receiver sees
     * success. In the other mode a result is set only when something changed, so an unchanged
     * selection finishes with no result.
     */
    private void confirmSelection() {
        if (fromCare) {
            pushVisibility();
            return;
        }
        if (hasSelectionChanged()) {
            setSelectionResult();
        }
        finish();
    }

    /**
     * In member mode the collected ids include the current user's uid, so the incoming list must
     * include it too for the two lists to be equal. Both lists are sorted as strings so order does
     * not matter. For example, incoming ["5","3"] and a collected ["3","5"] match. When nothing is
     * ticked, it returns false without checking the range id.
     */
    private boolean hasSelectionChanged() {
        if (selectedRangeId == -1002L) {
            ArrayList<String> selectedIdStrings = collectSelectedIdStrings();
            if (selectedIdStrings == null || selectedIdStrings.isEmpty()) {
                return false;
            }

            Collections.sort(selectedIdStrings);
            if (selectedIds != null) {
                Collections.sort(selectedIds);
            }
            if (!selectedIdStrings.equals(selectedIds)) {
                return true;
            }
        }

        // Any switch to a different range counts as a change.
        if (initialRangeId != selectedRangeId) {
            return true;
        }

        // Falls back to the flag recorded by the range-update receiver for the selected range.
        if (rangeIdsFlags != null && rangeIdsFlags.containsKey(selectedRangeId)) {
            boolean flag = rangeIdsFlags.get(selectedRangeId);
            return flag;
        }
        return false;
    }

    /**
     * In member mode, sends JSON of the ticked uids plus the current user. Otherwise it sends the
     * visibility string that Utils derives for the range, with 0 passed as the last argument.
     * Newlines and spaces are stripped before sending. A null string sends nothing and leaves the
     * screen open.
     */
    private void pushVisibility() {
        String ids;
        if (selectedRangeId == -1002L) {
            ArrayList<Long> idsList = collectSelectedIds();
            ids = Utils.toJson(idsList);
        } else {
            ids = Utils.getActVisibleByRangeId(selectedRangeId, babyId, 0);
        }
        if (ids != null) {
            ids = ids.replace("\n", "").replace(" ", "");
            BTEngine.singleton().getBabyMgr().requestPcareUpdate(babyId, ids);
        }
    }

    /**
     * Refreshes when the cache is empty, or when the baby's recorded relative count is positive
     * and differs from the cached size. For example, a recorded count of 4 with 3 cached triggers
     * a refresh, while a recorded count of 0 skips the size check.
     */
    private void refreshRelatives() {
        BabyMgr mgr = BTEngine.singleton().getBabyMgr();
        BabyData baby = mgr.getBaby(babyId);
        int relativesNum = baby != null && baby.getRelativesNum() != null ? baby.getRelativesNum() : 0;
        List<Relative> relatives = mgr.getRelativeList(babyId);
        if (relatives == null || relatives.isEmpty()
                || (relativesNum > 0 && relativesNum != relatives.size())) {
            mgr.refreshRelativeList(babyId, false);
        }
    }

    private void onCancelClicked() {
        if (hasSelectionChanged()) {
            showSaveChangesDialog();
        } else {
            finish();
        }
    }

    /**
     * The uid strings go in the "selected_time" extra, which is omitted when the list is null.
     * actId is always returned.
     */
    private void setSelectionResult() {
        Intent intent = new Intent();
        ArrayList<String> visibleList;
        if (selectedRangeId == -1002L) {
            visibleList = collectSelectedIdStrings();
        } else {
            visibleList = Utils.getActVisibleStringListByRangeId(selectedRangeId, babyId, creatorUid);
        }
        if (visibleList != null) {
            intent.putExtra("selected_time", visibleList);
        }
        intent.putExtra("actId", actId);
        setResult(RESULT_OK, intent);
    }

    /**
     * Offers a new group only in member mode, under the group cap, when the ticked set does not
     * already map to an existing range (negative id), and when the set has more than two ids
     * including the current user. For example, two relatives plus self gives 3, which is offered,
     * while one relative plus self gives 2, which is not. The local selectedIds shadows the field.
     */
    private boolean canCreateGroup() {
        if (selectedRangeId != -1002L) {
            return false;
        }
        if (countSelectedGroups() >= MAX_GROUP_COUNT) {
            return false;
        }
        ArrayList<Long> selectedIds = collectSelectedIds();
        long rangeId = Utils.getActViewRangeId(selectedIds, babyId);
        if (rangeId >= 0) {
            return false;
        }
        return selectedIds == null || selectedIds.size() > 2;
    }

    /**
     * Save launches the creation screen with request code 164, and onActivityResult then takes the
     * new range id and confirms. Ignore sets a result only if something changed, then finishes.
     */
    private void showCreateGroupDialog() {
        BTDialog.showCommonDialog(
                this, R.string.str_prompt, R.string.str_view_range_create_tip, R.layout.bt_custom_hdialog,
                true, R.string.str_save_group, R.string.str_ignore, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        Intent intent = new Intent(SelectActPrivacyActivity.this, CreateActViewRangeActivity.class);
                        intent.putExtra("ids", collectSelectedIdStrings());
                        intent.putExtra("bid", babyId);
                        startActivityForResult(intent, 164);
                    }

                    @Override
                    public void onNegativeClick() {
                        if (hasSelectionChanged()) {
                            setSelectionResult();
                        }
                        finish();
                    }
                });
    }

    /**
     * Save sets the result unconditionally before finishing. Not Save finishes with no result.
     */
    private void showSaveChangesDialog() {
        BTDialog.showCommonDialog(
                this, R.string.str_prompt, R.string.str_select_group_change_tip, R.layout.bt_custom_hdialog,
                true, R.string.str_save, R.string.str_not_save, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        setSelectionResult();
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {
                        finish();
                    }
                });
    }

    /**
     * Returns null when no relative row is ticked. Otherwise it returns the ticked uids followed
     * by the current user's uid, so a non-null list always has at least two entries.
     */
    private ArrayList<String> collectSelectedIdStrings() {
        ArrayList<String> ids = null;
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item == null || item.itemType != 1) {
                    continue;
                }
                ActRangeRelativeItem relativeItem = (ActRangeRelativeItem)item;
                if (relativeItem.selected) {
                    if (ids == null) {
                        ids = new ArrayList<>();
                    }
                    ids.add(String.valueOf(relativeItem.uid));
                }
            }
        }
        if (ids != null) {
            ids.add(String.valueOf(BTEngine.singleton().getUserMgr().getUID()));
        }
        return ids;
    }

    /**
     * Same rules as collectSelectedIdStrings but with Long values: null when nothing is ticked,
     * otherwise the current user is appended last.
     */
    private ArrayList<Long> collectSelectedIds() {
        ArrayList<Long> ids = null;
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item == null || item.itemType != 1) {
                    continue;
                }
                ActRangeRelativeItem relativeItem = (ActRangeRelativeItem)item;
                if (relativeItem.selected) {
                    if (ids == null) {
                        ids = new ArrayList<>();
                    }
                    ids.add(relativeItem.uid);
                }
            }
        }
        if (ids != null) {
            ids.add(BTEngine.singleton().getUserMgr().getUID());
        }
        return ids;
    }

    /**
     * Counts ticked relative rows only. The current user never has a row, so it is not included.
     */
    private int countSelectedRelatives() {
        int count = 0;
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item == null || item.itemType != 1) {
                    continue;
                }
                if (((ActRangeRelativeItem)item).selected) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void onRegisterMessageReceiver() {
        // An error is shown only when the reply failed and carries non-empty error text. The list
        // is rebuilt either way, so cached ranges still appear.
        registerMessageReceiver("/acti/view/range/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                if (!isMessageOK(msg)
                        && !TextUtils.isEmpty(getErrorInfo(msg))) {
                    CommonUI.showError(SelectActPrivacyActivity.this, getErrorInfo(msg));
                }
                refreshItems();
            }
        });
        registerMessageReceiver("/baby/relative/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                refreshItems();
            }
        });
        // Success finishes with RESULT_OK and no data. A failed update leaves the screen open.
        registerMessageReceiver("/baby/pcare/data/visible/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        // Flags and the range id are read before the status check, but the row is replaced and the
        // flags are stored only on success.
        registerMessageReceiver("/acti/view/range/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                boolean nameSelected = bundle.getBoolean("name", false);
                boolean idsSelected = bundle.getBoolean("ids", false);
                long rangeId = bundle.getLong("item_id", -1000L);
                if (isMessageOK(msg)) {
                    updateGroupItem(msg, false);
                    if (rangeNameFlags == null) {
                        rangeNameFlags = new HashMap<>();
                    }
                    rangeNameFlags.remove(Long.valueOf(rangeId));
                    rangeNameFlags.put(Long.valueOf(rangeId), nameSelected);
                    if (rangeIdsFlags == null) {
                        rangeIdsFlags = new HashMap<>();
                    }
                    rangeIdsFlags.remove(Long.valueOf(rangeId));
                    rangeIdsFlags.put(Long.valueOf(rangeId), idsSelected);
                }
            }
        });
        // A successful delete removes the matching group row.
        registerMessageReceiver("/acti/view/range/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    updateGroupItem(msg, true);
                }
            }
        });
    }

    /**
     * Only non-negative item ids, meaning saved groups, are handled. The loop stops after the
     * first matching row, so removing at index i cannot skip rows.
     */
    private void updateGroupItem(Message msg, boolean deleted) {
        long itemId = msg.getData().getLong("item_id", -1000L);
        if (itemId >= 0 && mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null || item.itemType != 0) {
                    continue;
                }
                ActRangeGroupItem groupItem = (ActRangeGroupItem)item;
                if (groupItem.rangeId != itemId) {
                    continue;
                }
                // If the deleted row was selected, selection moves to the row with range id -1000,
                // when that row exists.
                if (deleted) {
                    if (groupItem.selected) {
                        for (BaseItem groupIt : mItems) {
                            if (groupIt == null || groupIt.itemType != 0) {
                                continue;
                            }
                            ActRangeGroupItem gItem = (ActRangeGroupItem)groupIt;
                            if (gItem.rangeId == -1000L) {
                                gItem.selected = true;
                                selectedRangeId = gItem.rangeId;
                                break;
                            }
                        }
                    }
                    mItems.remove(i);
                    notifyAdapterChanged();
                } else {
                    // The row is rebuilt from the manager's cache and keeps its selected flag. If
                    // the range is missing from the cache, the row is left as it was.
                    ActivityViewRange range = BTEngine.singleton().getActivityMgr().getActivityViewRange(
                            BTEngine.singleton().getUserMgr().getUID(), babyId, itemId);
                    if (range != null) {
                        ActRangeGroupItem newItem = new ActRangeGroupItem(this, 0, range);
                        newItem.selected = groupItem.selected;
                        mItems.set(i, newItem);
                        notifyAdapterChanged();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    /**
     * Puts relatives with right 1 first, then all others, each part ordered by visit count
     * descending. Null relatives and those with a null right are dropped. For example, (right 1, 3
     * visits), (right 2, 9), (right 1, 7) becomes (1,7), (1,3), (2,9).
     */
    private List<Relative> sortRelatives(List<Relative> relatives) {
        if (relatives == null)
            return null;
        List<Relative> parents = new ArrayList<>();
        List<Relative> others = new ArrayList<>();
        List<Relative> result = new ArrayList<>();
        for (Relative relative : relatives) {
            if (relative == null || relative.getRight() == null)
                continue;
            if (relative.getRight() == 1) {
                parents.add(relative);
            } else {
                others.add(relative);
            }
        }
        sortByVisitNum(parents);
        sortByVisitNum(others);
        result.addAll(parents);
        result.addAll(others);
        return result;
    }

    /**
     * A null relative or null visit count counts as 0. Collections.sort is stable, so equal counts
     * keep their input order.
     */
    private void sortByVisitNum(List<Relative> data) {
        if (data == null)
            return;
        Collections.sort(data, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareVisitNum((Relative) lhs, (Relative) rhs);
            }

            public int compareVisitNum(Relative lhs, Relative rhs) {
                int visitNum1 = 0;
                if (lhs != null && lhs.getVisitNum() != null) {
                    visitNum1 = lhs.getVisitNum();
                }
                int visitNum2 = 0;
                if (rhs != null && rhs.getVisitNum() != null) {
                    visitNum2 = rhs.getVisitNum();
                }
                if (visitNum1 > visitNum2) {
                    return -1;
                } else if (visitNum1 == visitNum2) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * Builds a new list with group rows in manager order followed by relative rows. Matching item
     * objects from the current mItems are reused and removed from the old list as they are
     * matched, so each is reused at most once.
     */
    private void refreshItems() {
        List<BaseItem> items = new ArrayList<>();
        boolean hasSelectedGroup = false;
        int groupCount = 0;

        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        List<ActivityViewRange> groups = actMgr.getActivityViewRanges(currentUid, babyId);
        List<Relative> relativeList = BTEngine.singleton().getBabyMgr().getRelativeList(babyId);
        int relativeCount = (relativeList == null || relativeList.isEmpty()) ? 0 : relativeList.size();
        if (groups != null) {
            boolean first = true;
            for (int i = 0; i < groups.size(); i++) {
                ActivityViewRange range = groups.get(i);
                if (range == null) {
                    continue;
                }
                long rangeId = range.getId() != null ? range.getId() : 0;
                // The member-mode row is hidden unless there is more than one relative. This
                // matches the relative section, which is also skipped in that case.
                if (rangeId == -1002L && relativeCount <= 1) {
                    continue;
                }

                boolean found = false;
                ActRangeGroupItem rangeItem = null;
                if (mItems != null) {
                    // Matching uses -1 for a null range id, while the skip check above uses 0.
                    long id = range.getId() != null ? range.getId() : -1;
                    for (int j = 0; j < mItems.size(); j++) {
                        if (mItems.get(j) != null && mItems.get(j).itemType == 0) {
                            rangeItem = (ActRangeGroupItem)mItems.get(j);
                            if (rangeItem.rangeId == id) {
                                found = true;
                                rangeItem.update(this, range);
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                if (!found) {
                    rangeItem = new ActRangeGroupItem(this, 0, range);
                }
                rangeItem.first = first;
                rangeItem.selected = rangeItem.rangeId == selectedRangeId;
                // Rows skipped later in groups can leave the last shown row unmarked, so the loop
                // after this one marks the final group row as bottom.
                rangeItem.bottom = (i == groups.size()-1);
                // The -1001 row is restricted only when the intent marks the activity as edited or
                // comes from the secret tip. In care mode the row is disabled unless the current
                // user is the creator. Otherwise it stays enabled when already selected or when
                // opened from the local timeline, and is left only to the creator. For example,
                // edited, not care, selected 5, creator 7, user 9 gives disabled.
                if (rangeItem.rangeId == -1001L) {
                    if (isEdited || fromSecretTip) {
                        if (fromCare
                                && BTEngine.singleton().getUserMgr().getUID() != creatorUid) {
                            rangeItem.enable = false;
                        }
                        else if (selectedRangeId == -1001L
                                || fromLocalTimeline || fromCare) {
                            rangeItem.enable = true;
                        }
                        else {
                            if (creatorUid == BTEngine.singleton().getUserMgr().getUID())
                                rangeItem.enable = true;
                            else
                                rangeItem.enable = false;
                        }
                    } else
                        rangeItem.enable = true;
                } else {
                    rangeItem.enable = true;
                }
                // Becomes true once any listed group row has a non-negative id, whether or not
                // that row is selected. Relatives start expanded in member mode or when no such
                // row exists.
                if (!hasSelectedGroup) {
                    hasSelectedGroup = (rangeItem.rangeId >= 0);
                }
                items.add(rangeItem);
                first = false;
                groupCount++;
            }
        }
        // Walks back to mark the last group row as bottom.
        for (int i = items.size()-1; i >= 0; i--) {
            BaseItem item = items.get(i);
            if (item != null && item.itemType == 0) {
                ((ActRangeGroupItem)item).bottom = true;
                break;
            }
        }

        boolean hasRelatives = false;
        relativeList = sortRelatives(relativeList);
        // Relatives are listed only when there is more than one. The current user's row is
        // skipped.
        if (relativeList != null && relativeCount > 1) {
            boolean first = true;
            for (int i = 0; i < relativeList.size(); i++) {
                Relative relative = relativeList.get(i);
                if (relative == null) {
                    continue;
                }
                long uid = relative.getUID() != null ? relative.getUID() : 0;
                if (uid == currentUid) {
                    continue;
                }
                ActRangeRelativeItem relativeItem = null;
                boolean found = false;
                if (mItems != null) {
                    // Rows are matched by relative id (rid), not by uid.
                    long id = relative.getID() != null ? relative.getID() : -1;
                    for (int j = 0; j < mItems.size(); j++) {
                        if (mItems.get(j) != null && mItems.get(j).itemType == 1) {
                            relativeItem = (ActRangeRelativeItem)mItems.get(j);
                            if (relativeItem.rid == id) {
                                found = true;
                                relativeItem.update(relative);
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                if (!found) {
                    relativeItem = new ActRangeRelativeItem(1, relative);
                }
                relativeItem.first = first;
                relativeItem.isOwner = (uid == creatorUid);
                relativeItem.isMan = Utils.isMan(relative);
                relativeItem.expanded = selectedRangeId == -1002L || !hasSelectedGroup;
                // Recomputed on each rebuild from the intent's ids, so a rebuild resets ticks to
                // that list. The creator is always ticked.
                relativeItem.selected = (selectedRangeId == -1002L
                        && containsId(selectedIds, uid))
                        || (uid == creatorUid);
                items.add(relativeItem);
                first = false;
            }
            hasRelatives = true;
        }
        for (int i = items.size()-1; i >= 0; i--) {
            BaseItem item = items.get(i);
            if (item != null && item.itemType == 1) {
                ((ActRangeRelativeItem)item).bottom = true;
                break;
            }
        }


        // Loading stops before the backing list is swapped. The adapter is created on the first
        // build and only notified after that.
        stopFileLoad();
        mItems = items;
        if (adapter == null) {
            adapter = new RangeAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // setSelection counts the header view, so position groupCount is the last group row. For
        // example, with 3 groups at positions 1 to 3, setSelection(3) puts the third group at the
        // top, just above the first relative.
        if (selectedRangeId == -1002L && hasRelatives && groupCount > 0) {
            mListView.setSelection(groupCount);
        }

        // When there are no rows, the empty view is shown along with the current network
        // availability.
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, BTNetWorkUtils.networkIsAvailable(this), null);
        }
    }

    /**
     * Compares the decimal string of id with each entry. A padded entry such as "012" does not
     * match 12.
     */
    private boolean containsId(ArrayList<String> ids, long id) {
        if (ids != null) {
            for (String i : ids) {
                if (!TextUtils.isEmpty(i)) {
                    if (i.equals(String.valueOf(id))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads the activity's mItems directly. getItemViewType returns itemType itself, so every type
     * must stay below the declared count of 3.
     */
    class RangeAdapter extends BaseAdapter {
        private Context context;
        public RangeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size())
                return null;
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem)getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem)getItem(position);
            if (item == null) {
                return null;
            }
            // A fresh view is made per item type. Recycling by view type ensures convertView
            // already has the matching class.
            if (convertView == null) {
                if (item.itemType == 0) {
                    convertView = LayoutInflater.from(SelectActPrivacyActivity.this).inflate(
                            R.layout.act_range_group_item, parent, false);
                } else if (item.itemType == 1) {
                    convertView = new ActRangeRelativeItemView(context, false);
                }
            }

            // The avatar flags are set before loading, and the head icon is cleared first so a
            // recycled row does not keep the previous avatar while the new one loads.
            if (item.itemType == 1) {
                ActRangeRelativeItem relativeItem = (ActRangeRelativeItem)item;
                try {
                    ((ActRangeRelativeItemView)convertView).setInfo(relativeItem, false, false);
                    FileItem icon = relativeItem.avatarItem;
                    if (icon != null) {
                        icon.isAvatar = true;
                        icon.isSquare = true;
                    }
                    ((ActRangeRelativeItemView)convertView).setHeadIcon(null);
                    BTImageLoader.loadImage(SelectActPrivacyActivity.this, icon,
                            (ActRangeRelativeItemView)convertView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.itemType == 0) {
                ActRangeGroupItem rangeItem = (ActRangeGroupItem)item;
                // The group view's extra flag is true only when relative rows exist and at least
                // one is expanded. The activity handles edit callbacks through onEdit.
                try {
                    ((ActRangeGroupItemView)convertView).setInfo(rangeItem, hasRelativeItems() && anyRelativeExpanded());
                    ((ActRangeGroupItemView) convertView).setOnGroupOperListener(SelectActPrivacyActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return convertView;
        }
    }

    /**
     * Disabled group rows ignore clicks. selectGroup makes the choice exclusive and reports
     * whether it changed. Only the -1002 group expands the relative rows, and any other group
     * collapses them.
     */
    private void onItemClicked(ListView listView, View view, int position, long id) {
        if (adapter == null || adapter.getItem(position) == null) {
            return;
        }
        BaseItem item = (BaseItem)adapter.getItem(position);
        if (item == null)
            return;
        if (item.itemType == 0) {
            ActRangeGroupItem groupItem = (ActRangeGroupItem)item;
            if (!groupItem.enable) {
                return;
            }
            boolean changed = selectGroup(groupItem.rangeId);
            if (changed) {
                selectedRangeId = groupItem.rangeId;
            }
            if (groupItem.rangeId == -1002L) {
                setRelativesExpanded(true, changed);
            } else {
                setRelativesExpanded(false, changed);
            }
        } else if (item.itemType == 1) {
            ActRangeRelativeItem relativeItem = (ActRangeRelativeItem)item;
            if (relativeItem.isOwner) {
                // Owner row: any click on it is ignored.
                return; // 创建者默认都需选中，不可修改状态
            }
            toggleRelative(relativeItem.rid);
        }
    }

    /**
     * Finds the row by rid and flips it. Ticking a relative forces the -1002 group to be selected
     * and deselects all other groups. Unticking leaves the group selection unchanged.
     */
    private void toggleRelative(long rid) {
        if (mItems == null) {
            return;
        }
        boolean selected = false;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == 1
                    && ((ActRangeRelativeItem)item).rid == rid) {
                ActRangeRelativeItem relativeItem = (ActRangeRelativeItem)item;
                relativeItem.selected = !relativeItem.selected;
                selected = relativeItem.selected;
                break;
            }
        }
        if (selected) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    ActRangeGroupItem groupItem = (ActRangeGroupItem)item;
                    if (groupItem.rangeId == -1002L) {
                        selectedRangeId = -1002L;
                        groupItem.selected = true;
                    } else {
                        groupItem.selected = false;
                    }
                }
            }
        }
        notifyAdapterChanged();
    }

    /**
     * The adapter is notified only when an expanded flag changed or the group selection changed.
     */
    private void setRelativesExpanded(boolean expanded, boolean groupChanged) {
        if (mItems == null) {
            return;
        }
        boolean changed = false;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == 1) {
                ActRangeRelativeItem relativeItem = (ActRangeRelativeItem)item;
                if (relativeItem.expanded != expanded) {
                    relativeItem.expanded = expanded;
                    changed = true;
                }
            }
        }
        if (changed || groupChanged) {
            notifyAdapterChanged();
            // 展开时自动滑动到第一个成员处
            if (expanded && mListView != null) {
                // The index comes from mItems while setSelection counts the header, so the list
                // scrolls to the row just above the first relative.
                int startExpandIndex = findFirstRelativeIndex();
                if (startExpandIndex >=0) {
                    mListView.setSelection(startExpandIndex);
                }
            }
        }
    }

    private int findFirstRelativeIndex() {
        if (mItems != null) {
            for (int i=0; i<mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item==null) {
                    continue;
                }
                if (item.itemType == 1) {
                    return i;
                }
            }
        }
        return -1;
    }

    private boolean anyRelativeExpanded() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 1) {
                    ActRangeRelativeItem relativeItem = (ActRangeRelativeItem)item;
                    if (relativeItem.expanded) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean hasRelativeItems() {
        if (mItems != null) {
            for (int i=0; i<mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item==null) {
                    continue;
                }
                if (item.itemType == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Deselects every other group row. Returns true only when the target row was not already
     * selected.
     */
    private boolean selectGroup(long rangeId) {
        if (mItems == null) {
            return false;
        }
        boolean changed = false;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null || item.itemType != 0) {
                continue;
            }
            ActRangeGroupItem groupItem = (ActRangeGroupItem)item;
            if (groupItem.rangeId == rangeId) {
                if (!groupItem.selected) {
                    groupItem.selected = true;
                    changed = true;
                }
            } else {
                groupItem.selected = false;
            }
        }
        return changed;
    }

    private void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts group rows with a non-negative range id, whether or not they are selected.
     */
    private int countSelectedGroups() {
        int count = 0;
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item == null) {
                    continue;
                }
                if (item.itemType == 0
                        && ((ActRangeGroupItem)item).rangeId >= 0) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 164:
                if (data != null) {
                    // A missing extra falls back to -1000 before confirming.
                    selectedRangeId = data.getLongExtra("range_id", -1000L);
                    confirmSelection();
                }
                break;
        }
    }

    @Override
    protected int getBTItemMoreType() {
        return -1;
    }

    @Override
    protected void onBTMore() {

    }

    /**
     * Drops the adapter and both flag maps.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
        if (rangeNameFlags != null) {
            rangeNameFlags.clear();
            rangeNameFlags = null;
        }
        if (rangeIdsFlags != null) {
            rangeIdsFlags.clear();
            rangeIdsFlags = null;
        }
    }

    @Override
    protected String getBTCacheDirName() {
        return Config.getSnsFilePath();
    }

    /**
     * Callback from a group row view. The edit screen is started without waiting for a result.
     */
    @Override
    public void onEdit(long rangeId) {
        openEditRange(rangeId);
    }

    private void openEditRange(long rangeId) {
        Intent intent = new Intent(SelectActPrivacyActivity.this, EditActViewRangeActivity.class);
        intent.putExtra("bid", babyId);
        intent.putExtra("range_id", rangeId);
        startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "Select_Act_Privacy";
    }
}
