/*
 * Lets the user change the completion dates of a baby's milestones and submit them in one request.
 * onCreate reads the baby id, loads the birthday, and wires the title bar, the list and one
 * reusable date picker. It then asks ParentAstMgr for the first page. The list response arrives
 * through a registered message receiver that fills mItems (row view models) and mMilestones (the
 * matching server models) side by side. Tapping a row opens the picker, whose callback writes the
 * chosen date into both the row and its model and marks them edited. Saving sends the edited
 * models; a successful save response finishes with RESULT_OK, and leaving with unsaved edits asks
 * for confirmation first.
 */
package com.dw.btime.parentassist;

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
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.parentassist.api.AssistantMilestone;
import com.bravero.webser.parentassist.api.AssistantMilestoneListRes;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BTListBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTMessageLooper;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.parentassist.view.MileStoneHolder;
import com.dw.btime.parentassist.view.MileStoneItem;
import com.dw.btime.usermsg.MsgUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDatePickerDialog;
import com.dw.btime.view.dialog.BTDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ParentMileStoneEditListActivity extends BTListBaseActivity {

    private MileStoneAdapter mAdapter;
    /**
     * Server models received so far, kept beside mItems. findMilestone resolves a row's msId here,
     * and these objects are what save() sends, so the picker callback must change these instances
     * for an edit to be submitted.
     */
    private List<AssistantMilestone> mMilestones;
    /**
     * Set by any date pick and never cleared; decides whether the back key and the title-bar back
     * ask before leaving.
     */
    private boolean mEdited = false;
    /**
     * Used only for rows with dateType 2, rendering the completion date as year, month and day
     * separated by dots.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE);
    private long mBid;
    /**
     * Paging cursor: mStart, mStartId, mListId and mDone are copied from the last successful list
     * response (null fields become 0 or false) and passed unchanged to the next
     * requestMilestoneList call.
     */
    private int mStart;
    private long mStartId;
    private long mListId;
    private boolean mDone;
    /**
     * Stays null when the baby is not found; the picker then receives 0 in its place and rows are
     * built with a null birthday.
     */
    private Date mBirthday;
    /**
     * Records a back key-down seen by this activity so onKeyUp reacts only to a complete press.
     */
    private boolean mBackKeyDown;
    private BTDatePickerDialog mDatePicker;
    /**
     * Day of month used when the picker returns the month-only marker; taken from the list
     * response, or 1 when the response has none.
     */
    private int mDefaultCompletedDay;

    /**
     * Id of the list request in flight, or 0 when none; cancelled in onDestroy and reset whenever
     * a list response is handled.
     */
    private int mRequestId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mBid = intent.getLongExtra("bid", 0);

        ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
        BabyData babyData = mgr.getEvaluationBaby(mBid);
        if (babyData != null) {
            mBirthday = babyData.getBirthday();
        }
        setContentView(R.layout.milestone_edit_list);
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setBackgroundColor(0xffffffff);
        BTStatusBarUtil.layoutTitleBarRelativeParams(mTitleBar);

        mTitleBar.setTitle(R.string.str_mile_stone_edit_title);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                if (mEdited) {
                    showExitDialog();
                } else {
                    finishActivity();
                }
            }
        });

        mTitleBar.setRightTool(6);
        mTitleBar.setOnSaveListener(new TitleBar.OnSaveListener() {
            @Override
            public void onSave(View v) {
                save();
            }
        });

        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts header views, so it is shifted by getHeaderViewsCount
                // before indexing the adapter; only type 0 rows open the picker, so footer taps
                // are ignored.
                if (mAdapter != null && mListView != null) {
                    position = position - mListView.getHeaderViewsCount();
                    if (position >= 0 && position < mAdapter.getCount()) {
                        BaseItem baseItem = (BaseItem) mAdapter.getItem(position);
                        if (baseItem != null) {
                            if (baseItem.itemType == 0) {
                                MileStoneItem mileStoneItem = (MileStoneItem) baseItem;
                                showDatePicker(mileStoneItem);
                            }
                        }
                    }
                }
            }
        });
        // Created after mBirthday is known because the birthday value is passed at construction,
        // and initDatePicker never rebuilds an existing picker.
        initDatePicker();
        setState(1, false, true, false);
        // The cursor fields still hold their initial zero and false values here, so this asks for
        // the first page.
        mRequestId = mgr.requestMilestoneList(mBid,  mStart, mStartId, mListId, mDone, false, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMilestones != null) {
            mMilestones.clear();
            mMilestones = null;
        }
        // Cancels the pending list request, if any; mRequestId is 0 when nothing is outstanding.
        BTEngine.singleton().getParentAstMgr().cancelRequest(mRequestId);
        releaseDatePicker();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // List responses flagged onlyCompleted are ignored here. On success, refresh responses
        // rebuild rows through updateItems and replace mMilestones; other responses append to
        // both.
        registerMessageReceiver("/parent/assistant/milestone/done/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                boolean onlyCompleted = bundle.getBoolean("onlyCompleted", false);
                if (!onlyCompleted) {
                    boolean refresh = bundle.getBoolean("refresh", false);
                    setState(0, false, false, false);
                    AssistantMilestoneListRes res = null;
                    boolean more = true;
                    List<AssistantMilestone> milestoneList = null;
                    if (isMessageOK(msg)) {
                        res = (AssistantMilestoneListRes) msg.obj;
                        if (res != null) {
                            mDefaultCompletedDay = res.getDefaultCompletedDay() == null ? 1 : res.getDefaultCompletedDay();
                            milestoneList = res.getMilestoneList();
                            mStart = res.getStart() == null ? 0 : res.getStart();
                            mStartId = res.getStartId() == null ? 0 : res.getStartId();
                            mListId = res.getListId() == null ? 0 : res.getListId();
                            mDone = res.getDone() == null ? false : res.getDone();
                            // A page of fewer than 20 entries, or no list at all, ends paging. For
                            // example, a page of 20 keeps the footer so onBTMore can ask again,
                            // while a page of 12 drops it.
                            if (milestoneList == null || milestoneList.size() < 20) {
                                more = false;
                            }
                        } else {
                            more = false;
                        }
                        if (refresh) {
                            updateItems(milestoneList);
                            if (milestoneList != null) {
                                mMilestones = milestoneList;
                            }
                        } else {
                            appendItems(milestoneList, more);
                            if (milestoneList != null) {
                                if (mMilestones == null) {
                                    mMilestones = new ArrayList<>();
                                }
                                mMilestones.addAll(milestoneList);
                            }
                        }
                    } else {
                        // On failure, a refresh shows the error empty view only when no rows are
                        // displayed yet; a failed load-more calls appendItems(null, false), which
                        // just removes the footer.
                        if (refresh) {
                            if (mItems == null || mItems.isEmpty()) {
                                setEmptyVisible(true, true, null);
                            }
                        } else {
                            appendItems(null, false);
                        }
                    }
                    // Cleared for every handled list response, success or not, so onDestroy does
                    // not cancel a request that has already finished.
                    mRequestId = 0;

                }
            }
        });
        // Response to save(): success returns RESULT_OK to the caller and closes the screen.
        // Network failures are shown from the numeric code in arg1, and other failures with the
        // server's error text.
        registerMessageReceiver("/parent/assistant/milestone/done/date/set", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(ParentMileStoneEditListActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(ParentMileStoneEditListActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
    }


    /**
     * Walks the rows rather than mMilestones so that only rows flagged edited are sent, logging
     * one analytics event per edited row. A row whose msId is not found in mMilestones is skipped.
     * If nothing was edited, the request still goes out with an empty list. The wait dialog stays
     * up until the date-set response arrives.
     */
    private void save() {
        if (mItems != null) {
            List<AssistantMilestone> list = new ArrayList<>();
            for (BaseItem item : mItems) {
                if (item != null) {
                    if (item.itemType == 0) {
                        MileStoneItem mileStoneItem = (MileStoneItem) item;
                        if (mileStoneItem.edited) {
                            logTrack("Save", mileStoneItem.logTrackInfo, buildTrackMap());
                            AssistantMilestone milestone = findMilestone(mileStoneItem.msId);
                            if (milestone != null) {
                                list.add(milestone);
                            }
                        }
                    }
                }
            }
            showWaitDialog();
            BTEngine.singleton().getParentAstMgr().requestMileStoneDateSet(mBid, list);
        }
    }

    /**
     * Linear search by id; models with a null id never match, and when ids repeat the first match
     * wins.
     */
    private AssistantMilestone findMilestone(long msId) {
        if (mMilestones == null) {
            return null;
        }
        for (AssistantMilestone milestone : mMilestones) {
            if (milestone != null) {
                if (milestone.getMsId() != null && milestone.getMsId() == msId) {
                    return milestone;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the row list from a fresh page, reusing any existing MileStoneItem with the same
     * msId by updating it in place instead of creating a new one. A matched row is removed from
     * the old list, so a repeated id in the new page gets a new row rather than the same object
     * twice. A null id counts as 0. A footer is appended when the page holds at least 20 entries,
     * and an empty or null page leaves no rows and shows the empty view.
     */
    private void updateItems(List<AssistantMilestone> milestones) {
        List<BaseItem> list = new ArrayList<>();
        if (milestones != null && !milestones.isEmpty()) {
            boolean more = milestones.size() >= 20;
            for (int i = 0; i < milestones.size(); i++) {
                MileStoneItem mileStoneItem = null;
                AssistantMilestone mileStone = milestones.get(i);
                if (mileStone != null) {
                    long msId = mileStone.getMsId() == null ? 0 : mileStone.getMsId();
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem item = mItems.get(j);
                            if (item != null && item.itemType == 0) {
                                MileStoneItem itemT = (MileStoneItem) item;
                                if (itemT.msId == msId) {
                                    mileStoneItem = itemT;
                                    mileStoneItem.update(mileStone, mBirthday, null,  this);
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (mileStoneItem == null) {
                        mileStoneItem = new MileStoneItem(0, mileStone, mBirthday, null, this);
                    }
                    list.add(mileStoneItem);
                }
            }
            if (more) {
                list.add(new BaseItem(1));
            }
        }
        // The old list is dropped here; any rows still in it had no match in the new page and are
        // discarded.
        mItems = list;

        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }

        // The adapter is created when the first data arrives and only notified afterwards.
        if (mAdapter == null) {
            mAdapter = new MileStoneAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the last footer row, searching from the end, before adding the new page so the
     * footer stays at the bottom. A footer is added back only when more is true and the page is
     * non-empty. Null entries in the page are skipped. Example: rows [A, B, footer] plus a full
     * page [C…] give [A, B, C…, footer].
     */
    private void appendItems(List<AssistantMilestone> milestones, boolean more) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            if (mItems.size() > 0) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 1) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if (milestones != null && !milestones.isEmpty()) {
            for (int i = 0; i < milestones.size(); i++) {
                AssistantMilestone mileStone = milestones.get(i);
                if (mileStone != null) {
                    MileStoneItem mileStoneItem = new MileStoneItem(0, mileStone, mBirthday, null, this);
                    mItems.add(mileStoneItem);
                }
            }
            if (more) {
                mItems.add(new BaseItem(1));
            }
        }
        if (mAdapter == null) {
            mAdapter = new MileStoneAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

    }

    private void initDatePicker() {
        if (mDatePicker == null) {
            BTDatePickerDialog datePicker;
            // The picker receives the birthday in milliseconds (0 when unknown) and the current
            // time.
            datePicker = new BTDatePickerDialog(this, true, mBirthday == null ? 0 : mBirthday.getTime(), System.currentTimeMillis(), true);
            mDatePicker = datePicker;
        }
    }

    /**
     * One dialog serves every row, so the date-set listener is replaced on each call to capture
     * the tapped item.
     */
    private void showDatePicker(MileStoneItem item) {
        if (mDatePicker != null) {
            Date date = item.completedTime;
            Calendar cal = Calendar.getInstance();
            cal.setTime(date == null ? new Date() : date);
            // day 9999 stands for a date known only to the month
            if (item.dateType == 1) {
                // Calendar.MONTH counts from 0, hence the +1 when presetting the picker.
                // Month-only rows, and rows with no completion time (preset to the current month),
                // open in month-only mode.
                mDatePicker.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, 9999);
            } else {
                if (item.completedTime == null) {
                    mDatePicker.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, 9999);
                } else {
                    mDatePicker.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                            cal.get(Calendar.DAY_OF_MONTH));
                }
            }
            mDatePicker.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int month, int dayOfMonth) {
                    Calendar cal = Calendar.getInstance();
                    // A month-only answer is stored with mDefaultCompletedDay as its day: a
                    // default of 1 gives the first of the chosen month, and dateType becomes 1. A
                    // full date sets dateType 0. Calendar.getInstance keeps the current time of
                    // day in the stored date.
                    if (dayOfMonth == 9999) {
                        cal.set(year, month, mDefaultCompletedDay);
                    } else {
                        cal.set(year, month, dayOfMonth);
                    }
                    Date date = cal.getTime();
                    // Both flags matter: mEdited drives the exit confirmation, and item.edited
                    // selects the row in save().
                    mEdited = true;
                    item.edited = true;
                    item.updateCompletedDate(date, ParentMileStoneEditListActivity.this);
                    // The model is updated as well because save() sends the model, not the row.
                    AssistantMilestone mileStone = findMilestone(item.msId);
                    if (mileStone != null) {
                        if (dayOfMonth == 9999) {
                            mileStone.setDateType(1);
                            item.dateType = 1;
                        } else {
                            mileStone.setDateType(0);
                            item.dateType = 0;
                        }
                        mileStone.setCompletedTime(date);
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
            mDatePicker.show();
        }

    }

    /**
     * Called from onDestroy so the dialog is torn down with the activity.
     */
    private void releaseDatePicker() {
        if (mDatePicker != null) {
            mDatePicker.destory();
        }
    }

    /**
     * Requests the next page with the cursor saved from the last response; the result comes back
     * through the same list receiver registered in onRegisterMessageReceiver.
     */
    @Override
    protected void onBTMore() {
        setState(3, false, false, false);
        mRequestId = BTEngine.singleton().getParentAstMgr().requestMilestoneList(mBid,  mStart, mStartId, mListId, mDone, false, false);
    }

    @Override
    public void onDoRefresh(RefreshableView view) {

    }

    /**
     * Returns the footer's item type, matching the BaseItem(1) rows added after full pages.
     */
    @Override
    protected int getBTItemMoreType() {
        return 1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mBackKeyDown = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Consumes the back key-up so the default handling does not also close the screen. A key-up
     * without a matching key-down received here is passed on.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mBackKeyDown) {
            mBackKeyDown = false;
            if (mEdited) {
                showExitDialog();
            } else {
                finishActivity();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void finishActivity() {
        finish();
    }

    /**
     * The positive choice only closes the dialog and keeps the edits on screen; the negative
     * choice finishes without saving and without setting a result.
     */
    private void showExitDialog() {
        BTDialog.showCommonDialog(this,
                R.string.str_prompt,
                R.string.str_mile_stone_exit_tip,
                R.layout.bt_custom_hdialog,
                true,
                R.string.str_mile_stone_exit_pos,
                R.string.str_mile_stone_exit_nav,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {
                        finish();
                    }
                });
    }

    private void logTrack(String type, String info, HashMap<String, String> paramMap) {
        AliAnalytics.logParentingV3(getPageName(), type, info, paramMap);
    }

    /**
     * Every tracked event carries the baby id.
     */
    private HashMap<String, String> buildTrackMap(){
        HashMap<String, String> map = new HashMap<>();
        map.put("bid", String.valueOf(mBid));
        return map;
    }

    @Override
    public String getPageName() {
        return "Eva_Milestone_Edit";
    }

    /**
     * Adapter over mItems with two row kinds: type 0 milestone rows and the type 1 load-more
     * footer. getViewTypeCount must cover both values so recycling hands back a view of the
     * matching kind.
     */
    class MileStoneAdapter extends BaseAdapter {


        @Override
        public int getCount() {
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
            return 0;
        }

        /**
         * Positions with no item report type 0.
         */
        @Override
        public int getItemViewType(int position) {
            BaseItem baseItem = (BaseItem) getItem(position);
            if (baseItem != null) {
                return baseItem.itemType;
            } else {
                return 0;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Views are inflated per type only when none is recycled, with holders stored as tags.
         * Because view types are reported, a recycled view's tag matches the item's kind. Returns
         * null for a position with no item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rtnView = null;
            BaseItem item = (BaseItem) getItem(position);
            if (item != null) {
                if (convertView == null) {
                    if (item.itemType == 0) {
                        convertView = LayoutInflater.from(ParentMileStoneEditListActivity.this).
                                inflate(R.layout.milestone_edit_item_view, parent, false);
                        MileStoneHolder holder = new MileStoneHolder();
                        holder.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
                        holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
                        convertView.setTag(holder);
                    } else if (item.itemType == 1) {
                        convertView = LayoutInflater.from(ParentMileStoneEditListActivity.this).
                                inflate(R.layout.list_more, parent, false);
                        Common.MoreItemHolder holder = new Common.MoreItemHolder();
                        holder.progressBar = convertView.findViewById(R.id.more_item_progress);
                        convertView.setTag(holder);
                    }
                }

                if (item.itemType == 0) {
                    MileStoneHolder holder = (MileStoneHolder) convertView.getTag();
                    MileStoneItem mileStoneItem = (MileStoneItem) item;
                    if (holder != null) {
                        if (!TextUtils.isEmpty(mileStoneItem.title)) {
                            holder.titleTv.setText(mileStoneItem.title);
                        } else {
                            holder.titleTv.setText("");
                        }
                        // dateType 2 shows the absolute date through mDateFormat; other types show
                        // an age. dateType 1 passes year, month and diffDay to the month-only
                        // formatter. Otherwise a negative diffDay shows a fixed string, 0 to 99
                        // gives a day count through getBirthStr(0, 0, diffDay) (diffDay 45 yields
                        // a 45-day text), and 100 or more uses year, month and day.
                        if (mileStoneItem.dateType == 2) {
                            if (mileStoneItem.completedTime != null) {
                                holder.dateTv.setText(mDateFormat.format(mileStoneItem.completedTime));
                            } else {
                                holder.dateTv.setText("");
                            }
                        } else {
                            if (mileStoneItem.completedTime != null) {
                                if (mileStoneItem.dateType == 1) {
                                    holder.dateTv.setText(AssistUtils.getunKnowBirthStr(ParentMileStoneEditListActivity.this, mileStoneItem.year,
                                            mileStoneItem.month, mileStoneItem.diffDay));
                                } else {
                                    if (mileStoneItem.diffDay < 0) {
                                        holder.dateTv.setText(R.string.str_milestone_time1);
                                    } else if (mileStoneItem.diffDay >= 0 && mileStoneItem.diffDay < 100) {
                                        holder.dateTv.setText(MsgUtils.getBirthStr(ParentMileStoneEditListActivity.this, 0, 0, mileStoneItem.diffDay));
                                    } else {
                                        holder.dateTv.setText(MsgUtils.getBirthStr(ParentMileStoneEditListActivity.this, mileStoneItem.year, mileStoneItem.month, mileStoneItem.day));
                                    }
                                }
                            } else {
                                holder.dateTv.setText("");
                            }
                        }
                    }
                } else if (item.itemType == 1) {
                    Common.MoreItemHolder holder = (Common.MoreItemHolder) convertView.getTag();
                    if (holder != null) {
                        // The footer spinner follows mIsGetMore from the base class and is visible
                        // only while that flag is set.
                        if (mIsGetMore) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                        } else {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    }
                }
                rtnView = convertView;
            }
            return rtnView;
        }
    }

}
