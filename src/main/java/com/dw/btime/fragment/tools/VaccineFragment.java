/*
 * Shows one baby's vaccination list by merging the baby's own vaccine records with the default
 * schedule from the cached config, sorting them by date and marking which entries are current or
 * already past. Arguments from newInstance supply the baby id and an optional prompt type.
 * onActivityCreated renders any cached list and asks VaccineMgr for a refresh, whose reply arrives
 * as a message handled by onVaccineListLoaded. Every data change ends in reloadVaccineList, which
 * rebuilds the vaccineItems field that the inner adapter reads directly. Edits made in child
 * activities or by add messages set vaccineChanged, and exitPage reports that to the host activity
 * as RESULT_OK.
 */
package com.dw.btime.fragment.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BabyInfoActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.vaccine.BabyVaccineItem;
import com.dw.btime.dto.vaccine.VaccineInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.VaccineMgr;
import com.dw.btime.fragment.BaseListFragment;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.vaccine.VaccineCellActivity;
import com.dw.btime.vaccine.VaccineListChooseActivity;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.VaccineListItemView;
import com.dw.btime.view.dialog.BTDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Fragment showing the vaccine schedule for the baby whose id arrives as the "bid" argument; list,
 * progress, empty view and pull-to-refresh bar come from BaseListFragment fields bound in
 * onViewCreated.
 */
public class VaccineFragment extends BaseListFragment {

    /**
     * Row type for entries built from a default-schedule VaccineInfo; ITEM_CUSTOM marks rows built
     * from the baby's own BabyVaccineItem records. Both types are used when matching old rows to
     * new data.
     */
    public static final int ITEM_COMMEN = 0;
    public static final int ITEM_CUSTOM = 1;

    /**
     * Callers pass the baby id and a prompt type; showDelayPrompt reacts only to 0 and 1, and any
     * other value shows no dialog.
     */
    public static VaccineFragment newInstance(long bid, int fromDelayTime) {
        Bundle args = new Bundle();
        args.putLong("bid", bid);
        args.putInt("from_vacc_prompt", fromDelayTime);
        VaccineFragment fragment = new VaccineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copied from the baby in onActivityCreated and after the baby info screen returns; stays null
     * when the baby is not found, and reloadVaccineList then builds no rows.
     */
    private Date birthday;
    private VaccineAdapter adapter;
    private long babyId = 0;
    /**
     * Set whenever rows are added or edited; exitPage uses it to decide whether to send the update
     * tip and return RESULT_OK.
     */
    private boolean vaccineChanged = false;
    /**
     * Current rows backing the adapter; reloadVaccineList replaces the whole list each time and
     * reuses matching old row objects.
     */
    private List<Common.VaccineItem> vaccineItems;
    /**
     * Set when default history items are generated, and cleared once showFirstInitDialog has run
     * after a non-empty reload.
     */
    private boolean showFirstTimeTip = false;
    /**
     * paused and reloadOnResume together defer reloads triggered by add messages until the
     * fragment is visible again.
     */
    private boolean paused;
    private boolean reloadOnResume;
    private BabyData baby = null;
    /**
     * Prompt type still to be shown; -1 means none, and showDelayPrompt resets it after showing so
     * that later onResume calls do not show it again.
     */
    private int pendingPrompt = -1;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the shared pull-to-refresh list layout; the title bar is looked up from it
        // later in onActivityCreated.
        return inflater.inflate(R.layout.refresh_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        // The fragment is its own refresh listener, so pulling the bar calls onDoRefresh.
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setFastScrollEnabled(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments babyId stays 0, the baby lookup is expected to return null, and the
        // empty view is shown at the end of this method.
        if (getArguments() != null) {
            babyId = getArguments().getLong("bid");
            pendingPrompt = getArguments().getInt("from_vacc_prompt", -1);
        }

        baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        if (baby != null) {
            birthday = baby.getBirthday();
        }
        final VaccineMgr vaccineMgr
                = BTEngine.singleton().getVaccineMgr();
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_vaccine_title);
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                exitPage();
            }
        });
        // The add button is created only when Utils.closeRelative accepts the baby; other users
        // get no add action.
        if (baby != null && Utils.closeRelative(baby)) {
            View addView = titleBar.setRightTool(3);
            if (addView instanceof TextView) {
                TextView addTv = (TextView) addView;
                addTv.setText(R.string.str_vacci_title_right_add);
                addTv.setTextColor(Color.parseColor("#181818"));
            }
            titleBar.setOnAddListener(new TitleBar.OnAddListener() {
                @Override
                public void onAdd(View v) {
                    // While the birthday still counts as a due date, the user is asked to change
                    // the birth date first, because reloadVaccineList builds no schedule in that
                    // case.
                    if (BTDateUtils.isDueDate(birthday)) {
                        showChangeBirthDialog();
                    } else {
                        openVaccineChooser();
                    }
                }
            });
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // List positions include header views, so subtract them to get the adapter index.
                openVaccineCell(position - mListView.getHeaderViewsCount());
            }
        });

        if (baby != null) {
            List<BabyVaccineItem> vaccineItems = vaccineMgr.getVaccineListByBid(babyId);
            // With nothing cached, the list starts in the loading state and waits for the refresh
            // reply; otherwise cached rows are shown at once.
            if (vaccineItems == null || vaccineItems.size() <= 0) {
                setState(1, false, true, true);
                vaccineMgr.refreshVaccineListByBid(babyId, true);
            } else {
                setState(0, false, false, true);
                reloadVaccineList(false, true, true);
                long vaccTime = BTEngine.singleton().getConfig().getVaccTimeByBID(babyId);
                // The cached list is refreshed again only when the baby's vaccine timestamp is
                // missing or newer than the one saved in Config for this baby.
                if (baby.getVaccTime() == null || baby.getVaccTime().getTime() > vaccTime) {
                    vaccineMgr.refreshVaccineListByBid(babyId, true);
                }
            }
        } else {
            setEmptyVisible(true, false, null);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView v) {
        // Refresh starts only in helper state 0, the state onVaccineListLoaded sets when a load
        // finishes, so repeated pulls do not start overlapping requests.
        if (mBTListViewHelper.getState() == 0) {
            VaccineMgr vaccineMgr = BTEngine.singleton().getVaccineMgr();
            vaccineMgr.refreshVaccineListByBid(babyId, true);
            setState(2, true, false, true);
        }
    }

    @Override
    public boolean onBackPressed() {
        exitPage();
        return true;
    }

    /**
     * Shared by the title back button, onBackPressed and onKeyUp, so every way out reports
     * vaccineChanged to the caller in the same way.
     */
    private void exitPage() {
        if (vaccineChanged) {
            Utils.sendUpdateVaccTip();
            getActivity().setResult(Activity.RESULT_OK);
        }
        finish();
    }

    @SuppressLint("SimpleDateFormat")
    private void showChangeBirthDialog() {
        Context context = getContext();
        // Formats the birthday with the app's date pattern for this context before putting it into
        // the due-date message.
        SimpleDateFormat fmt = new SimpleDateFormat(CommonUI.getDataFormat(context));
        BTDialog.showCommonDialog(context, getString(R.string.str_prompt),
                getString(R.string.str_baby_due_date, fmt.format(birthday)),
                R.layout.bt_custom_hdialog, true,
                getString(R.string.str_baby_change_birth),
                getString(R.string.str_ok), new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        Intent intent = new Intent(getContext(), BabyInfoActivity.class);
                        intent.putExtra("bid", babyId);
                        // Request code 23 sends the result to onActivityResult, which re-reads the
                        // baby and its birthday and then reloads.
                        startActivityForResult(intent, 23);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key goes through exitPage, so the result is set even when the key is
            // handled here rather than by onBackPressed.
            case KeyEvent.KEYCODE_BACK:
                exitPage();
                return true;
        }
        return false;
    }

    @Override
    public void onRegisterMessageReceiver() {
        BTMessageLooper.OnMessageListener looper = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                // Replies on this path are acted on only when the bundle carries the
                // vacc_call_back flag; others are ignored.
                boolean vaccCallBack = bd.getBoolean("vacc_call_back", false);
                if (vaccCallBack) {
                    onVaccineListLoaded(msg);
                }
            }
        };
        registerMessageReceiver("/vaccine/baby/data/get", looper);
        BTMessageLooper.OnMessageListener addLooper = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Add broadcasts that arrive while paused are deferred, and onResume reloads to
                // catch up.
                if (paused) {
                    reloadOnResume = true;
                    return;
                }
                // An add message while visible rebuilds the list from cached data without adding
                // history items, keeping the scroll on the current item.
                reloadVaccineList(false, true, true);
            }
        };
        registerMessageReceiver("/vaccine/baby/item/add", addLooper);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before checking reloadOnResume so that any reload started here is not deferred
        // again.
        paused = false;
        if (reloadOnResume) {
            reloadOnResume = false;
            reloadVaccineList(false, true, true);
        }
        // Runs on every resume, but showDelayPrompt clears pendingPrompt, so the dialog appears
        // once per fragment instance.
        showDelayPrompt(pendingPrompt);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The page-read event is logged each time the fragment stops, with the duration from the
        // base class.
        logPageRead();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens change nothing, so no reload happens.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 34: {
                // Return from VaccineCellActivity (request 34): the item may have been edited, so
                // mark the change and reload without scrolling.
                vaccineChanged = true;
                reloadVaccineList(false, false, true);
            }
            break;
            case 23: {
                // Return from BabyInfoActivity (request 23): the birthday may have moved out of
                // due-date state, so re-read it and reload with history adding allowed.
                baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                birthday = baby.getBirthday();
                reloadVaccineList(true, true, true);
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter and clearing mListView makes any later reloadVaccineList call
        // return at once.
        if (mListView != null) {
            mListView.setAdapter(null);
            mListView = null;
        }
        if (adapter != null) {
            adapter = null;
        }
    }

    private void showDelayPrompt(int type) {
        int resId = R.string.str_vaccine_delay_prompt_1;
        switch (type) {
            case 0:
                // Cases 0 and 1 pick the message and clear pendingPrompt; any other value,
                // including -1, returns before building a dialog.
                pendingPrompt = -1;
                resId = R.string.str_vaccine_delay_prompt_1;
                break;
            case 1:
                pendingPrompt = -1;
                resId = R.string.str_vaccine_delay_prompt_2;
                break;
            default:
                return;
        }
        BTDialog.showCommonDialog(getContext(), R.string.str_prompt,
                resId,
                R.layout.bt_custom_hdialog, true,
                R.string.str_ok, 0, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }


    private void openVaccineChooser() {
        // The chooser gets only the baby id; new items come back through the add message path
        // rather than through onActivityResult.
        VaccineListChooseActivity.openVaccineChooseActivity(getContext(), babyId);
    }

    private void onVaccineListLoaded(final Message msg) {
        setState(0, false, false, true);
        // On success, reload with history adding allowed. On failure, build the list from the
        // cached schedule and show the error-style empty view only if nothing is listed.
        if (isMessageOK(msg)) {
            reloadVaccineList(true, true, true);
            setEmptyVisible(false, false, null);
        } else {
            reloadVaccineList(false, true, true);
            if (vaccineItems == null || vaccineItems.size() == 0) {
                setEmptyVisible(true, true, null);
            }
        }
    }

    /**
     * hasLocal allows generating default history items when the baby has none, scrollPos allows
     * jumping to the current row, and loadCache reads the default schedule from Config. If
     * loadCache is false, infos stays null and is passed on as null. The method builds a new row
     * list, sorts it, sets the isCurrent and isPassed flags, and then publishes it to the adapter.
     */
    private void reloadVaccineList(boolean hasLocal, boolean scrollPos, boolean loadCache) {
        if (mListView == null)
            return;
        int index = 0;
        List<Common.VaccineItem> newVaccineItems = null;
        // When the birthday is missing or still a due date, newVaccineItems stays null, so the
        // list is cleared and the empty view is shown.
        if (birthday != null && !BTDateUtils.isDueDate(birthday)) {
            VaccineMgr vaccineMgr
                    = BTEngine.singleton().getVaccineMgr();
            // This local list of the baby's records shadows the vaccineItems field; the field,
            // which holds the old rows, is reached through this.vaccineItems below.
            List<BabyVaccineItem> vaccineItems = vaccineMgr.getVaccineListByBid(babyId);
            List<VaccineInfo> infos = null;
            if (loadCache) {
                infos = BTEngine.singleton().getConfig().getVaccineList();
            }
            //需要自动添加历史的默认计划
            if (hasLocal && Utils.getBabyRight(baby) == 1 && (vaccineItems == null || vaccineItems.isEmpty())) {
                showFirstTimeTip = true;
                List<VaccineInfo> vaccineInfoList = Utils.getVaccineByType(false, infos);
                // With no default schedule, return leaves the display unchanged and keeps
                // showFirstTimeTip set for a later reload.
                if (vaccineInfoList == null || vaccineInfoList.isEmpty())
                    return;
                long birthDayInMillis = birthday.getTime();
                long nowMillis = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
                List<BabyVaccineItem> historyListItems = null;

                //计算是否需要添加成当前宝宝的默认疫苗列表
                for (int i = 0; i < vaccineInfoList.size(); i++) {
                    VaccineInfo vi = vaccineInfoList.get(i);
                    if (vi != null && vi.getStartTime() != null) {
                        // The schedule start is in months taken as 30 days: start 2 gives birthday
                        // plus 60 days. 30L makes the product long, because 2,592,000,000 ms per
                        // month is already above the int maximum of 2,147,483,647.
                        long createDate = DateUtils.getCustomTimeInMillis(new Date(birthDayInMillis + ((long) vi.getStartTime().intValue()) * (30L * 24 * 3600 * 1000)), 0, 0, 0, 0);
                        // Both createDate and nowMillis go through getCustomTimeInMillis with zero
                        // arguments, so they are compared on the same footing.
                        if (createDate <= nowMillis) {
                            if (historyListItems == null) {
                                historyListItems = new ArrayList<>();
                            }
                            //如果默认列表中有历史疫苗，则添加进待添加的疫苗列表中
                            BabyVaccineItem vvvvv = new BabyVaccineItem();
                            vvvvv.setStatus(CommonUI.VaccineStatus.VACCINE_STATE_COMPLETEED);
                            vvvvv.setVaccd(vi.getId());
                            vvvvv.setVaccDate(null);
                            historyListItems.add(vvvvv);
                        }
                    }

                }
                //将需要新添加的历史疫苗添加到自己的宝宝疫苗列表中
                if (historyListItems != null && historyListItems.size() > 0) {
                    vaccineMgr.addVaccinesByBid(babyId, historyListItems);
                    vaccineChanged = true;
                    // Returning here leaves the displayed list as it was on this call; the newly
                    // added items are not merged into the rows in this pass.
                    return;
                }
            }
            List<BabyVaccineItem> babyAllVaccineItems = vaccineItems;
            newVaccineItems = new ArrayList<>();
            if (babyAllVaccineItems != null) {
                for (int i = 0, icnt = babyAllVaccineItems.size(); i < icnt; i++) {
                    BabyVaccineItem item = babyAllVaccineItems.get(i);
                    Common.VaccineItem nItem = null;
                    // Each old custom row can be reused only once, because a match is removed from
                    // the old list; this keeps per-row view state and updates it with the fresh
                    // record.
                    if (this.vaccineItems != null) {
                        for (int j = 0; j < this.vaccineItems.size(); j++) {
                            Common.VaccineItem tItem = this.vaccineItems.get(j);
                            if (tItem.itemType == ITEM_CUSTOM && item.getVaccId() != null && item.getVaccId().intValue() == ((Common.VaccineItem) tItem).vaccId) {
                                nItem = tItem;
                                nItem.update(item);
                                this.vaccineItems.remove(j);
                                break;
                            }
                        }
                    }
                    if (nItem == null) {
                        // Any baby item without an earlier row counts as a change, except on the
                        // first load when there are no earlier rows.
                        if (this.vaccineItems != null) {
                            vaccineChanged = true;
                        }
                        // Rows for the baby's own records are built with the schedule list so they
                        // can use the default vaccine data.
                        nItem = new Common.VaccineItem(item, ITEM_CUSTOM, infos);
                    }
                    newVaccineItems.add(nItem);
                }
            }
            // Default schedule entries are added after the baby's records, reusing old common rows
            // with the same id where possible.
            List<VaccineInfo> vaccineInfoList = Utils.getVaccineByType(false, infos);
            if (vaccineInfoList != null) {
                for (int i = 0, icnt = vaccineInfoList.size(); i < icnt; i++) {
                    VaccineInfo item = vaccineInfoList.get(i);
                    Common.VaccineItem nItem = null;
                    if (this.vaccineItems != null) {
                        for (int j = 0; j < this.vaccineItems.size(); j++) {
                            Common.VaccineItem tItem = this.vaccineItems.get(j);
                            // This match checks both itemType and vaccId.
                            if (tItem.itemType == ITEM_COMMEN && item.getId() != null && tItem.vaccId == item.getId().intValue()) {
                                nItem = tItem;
                                this.vaccineItems.remove(j);
                                break;
                            }
                        }
                    }
                    if (nItem == null) {
                        nItem = new Common.VaccineItem(item, ITEM_COMMEN, babyId);
                    }
                    // A schedule entry is skipped if a row with the same vaccId is already present
                    // from the baby's records or from an earlier schedule entry, so each vaccine
                    // id is listed once from the schedule.
                    if (!containsVaccine(newVaccineItems, item)) {
                        newVaccineItems.add(nItem);
                    }
                }
            }
            // Cancelled items are dropped before sorting, so they never become current or passed.
            newVaccineItems = filterCancelled(newVaccineItems);
            if (newVaccineItems != null) {
                // Exchange sort by date ascending: each pair i<j is swapped when i is later. A row
                // with a recorded vaccDate uses it; otherwise it uses birthday plus startTime
                // months, e.g. rows due on day 60 and day 30 swap so that day 30 comes first.
                for (int i = 0; i < newVaccineItems.size(); i++) {
                    for (int j = i + 1; j < newVaccineItems.size(); j++) {
                        Common.VaccineItem itemi = newVaccineItems.get(i);
                        Common.VaccineItem itemj = newVaccineItems.get(j);
                        long iTime, jTime;
                        if (itemi.vaccDate != null) {
                            iTime = DateUtils.getCustomTimeInMillis(itemi.vaccDate, 0, 0, 0, 0);
                        } else {
                            iTime = DateUtils.getCustomTimeInMillis(new Date(birthday.getTime() + ((long) itemi.startTime) * (30L * 24 * 3600 * 1000)), 0, 0, 0, 0);
                        }
                        if (itemj.vaccDate != null) {
                            jTime = DateUtils.getCustomTimeInMillis(itemj.vaccDate, 0, 0, 0, 0);
                        } else {
                            jTime = DateUtils.getCustomTimeInMillis(new Date(birthday.getTime() + ((long) itemj.startTime) * (30L * 24 * 3600 * 1000)), 0, 0, 0, 0);
                        }
                        if (iTime > jTime) {
                            Collections.swap(newVaccineItems, i, j);
                        }
                    }
                }
            }
            long nowMillis = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
            if (newVaccineItems != null) {
                long iContainsDate = 0;
                for (int i = 0; i < newVaccineItems.size(); i++) {
                    Common.VaccineItem item = newVaccineItems.get(i);
                    // Completed rows are neither current nor passed. Unfinished rows dated before
                    // today are passed, and unfinished rows from today on are compared with the
                    // first such date.
                    if (item.status != CommonUI.VaccineStatus.VACCINE_STATE_COMPLETEED) {
                        long iTime;
                        if (item.vaccDate != null) {
                            iTime = DateUtils.getCustomTimeInMillis(item.vaccDate, 0, 0, 0, 0);
                        } else {
                            iTime = DateUtils.getCustomTimeInMillis(new Date(birthday.getTime() + ((long) item.startTime) * (30L * 24 * 3600 * 1000)), 0, 0, 0, 0);
                        }
                        //当且仅当时间相同时判断为同一周期的疫苗
                        if (iTime >= nowMillis) {
                            // The first unfinished row on or after today sets iContainsDate and
                            // index, and later rows with exactly the same date are also current.
                            // For example, with unfinished rows on days +10, +10 and +40, the
                            // first two are current and index points at the first.
                            if (iContainsDate == 0) {
                                iContainsDate = iTime;
                                index = i;
                                item.isCurrent = true;
                            } else {
                                item.isCurrent = iTime == iContainsDate ? true : false;
                            }
                            item.isPassed = false;
                        } else {
                            item.isCurrent = false;
                            item.isPassed = true;
                        }
                    } else {
                        item.isCurrent = false;
                        item.isPassed = false;
                    }
                }
            }
        }
        vaccineItems = newVaccineItems;
        // The adapter reads the field, so after the first creation only a data-changed notice is
        // needed.
        if (adapter == null) {
            adapter = new VaccineAdapter(getContext());
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Index 0 already shows at the top, so only later current rows cause a jump.
        if (scrollPos && index > 0) {
            mListView.setSelection(index);
        }
        if (vaccineItems == null || vaccineItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
            // The first-time dialog waits for a reload that actually has rows, so it appears after
            // the generated history items show up.
            if (showFirstTimeTip) {
                showFirstTimeTip = false;
                showFirstInitDialog();
            }
        }
    }

    /**
     * Returns a new list without null rows and rows whose status is cancel; a null input stays
     * null.
     */
    private List<Common.VaccineItem> filterCancelled(List<Common.VaccineItem> list) {
        if (list == null) {
            return null;
        }
        List<Common.VaccineItem> mList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Common.VaccineItem item = list.get(i);
            if (item != null && item.status != CommonUI.VaccineStatus.VACCINE_STATE_CANCEL) {
                mList.add(item);
            }
        }
        return mList;
    }


    private void showFirstInitDialog() {
        BTDialog.showCommonDialog(getContext(),
                R.drawable.ic_vaccine_first_time,
                R.string.str_vaccine_after_init_prompt, R.layout.bt_custom_image_dialog, true,
                R.string.str_vacci_i_know, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onPositiveClick() {

                    }
                });
    }

    /**
     * Matches only on vaccId, whatever the row type; a null info or an info without an id never
     * matches.
     */
    private boolean containsVaccine(List<Common.VaccineItem> list, VaccineInfo info) {
        if (info == null) {
            return false;
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Common.VaccineItem item = list.get(i);
                if (info.getId() != null && item.vaccId == info.getId().intValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void openVaccineCell(int index) {
        if (adapter != null) {
            // Reads the row through the adapter, which returns null for out-of-range indexes.
            Common.VaccineItem item = (Common.VaccineItem) adapter.getItem(index);
            Intent intent = new Intent(getContext(), VaccineCellActivity.class);
            // Only custom rows pass their own record id; a vaccId of 0 additionally marks the row
            // as a user-defined vaccine for the detail screen.
            if (item.itemType == ITEM_CUSTOM) {
                intent.putExtra("vaccine_custom_id", item.id);
            }
            if (item.vaccId == 0) {
                intent.putExtra("vaccine_is_custom", true);
            }
            intent.putExtra("iscurrent", item.isCurrent);
            intent.putExtra("ispassed", item.isPassed);
            intent.putExtra("vaccine_id", item.vaccId);
            intent.putExtra("bid", babyId);
            // Request code 34 makes onActivityResult mark the list as changed and reload it when
            // the screen returns OK.
            startActivityForResult(intent, 34);
        }
    }

    /**
     * Inner adapter that reads the outer vaccineItems field on every call, so replacing that field
     * and notifying is enough to refresh the list.
     */
    class VaccineAdapter extends BaseAdapter {
        private Context context;

        VaccineAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Treats a null list as empty, which is the state after a reload while the birthday is
            // missing or still a due date.
            return vaccineItems == null ? 0 : vaccineItems.size();
        }

        @Override
        public Object getItem(int arg0) {
            if (vaccineItems != null && arg0 >= 0 && arg0 < vaccineItems.size()) {
                return vaccineItems.get(arg0);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are resolved by position in openVaccineCell instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Only VaccineListItemView rows are created, so the recycled view can be cast
                // without a check.
                convertView = new VaccineListItemView(context);
            }
            Common.VaccineItem item = (Common.VaccineItem) getItem(position);
            VaccineListItemView vaccineListItemView = (VaccineListItemView) convertView;
            // The birthday is passed along so the row view can work from the same reference date
            // used for sorting.
            vaccineListItemView.setInfo(item, birthday);
            return convertView;
        }
    }


    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public String getPageName() {
        // This page name is used for the page-read analytics event in logPageRead.
        return "Qbb_Vaccin";
    }

    @Override
    public String getBTCacheDirName() {
        // Cache files for this list use the shared files cache path from Config.
        return Config.getFilesCachePath();
    }

    @Override
    public void onBTMore() {

    }

    private void logPageRead() {
        // Sends the page-read event with the base class tracking data and the time spent on the
        // page.
        AliAnalytics.logPageEvent(getPageName(), "Page_Read",
                mLogTrack, AliAnalytics.getH5LogExtInfo(getDuration(), null));
    }
}
