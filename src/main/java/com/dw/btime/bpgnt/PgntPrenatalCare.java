/*
 * Shows one baby's prenatal check-up records as a list, in the order the pregnancy manager returns
 * them, with a pregnancy-age label on each row and one row marked as the first exam from today
 * onward. fillItems builds the rows from the manager's cached records. The rows are then patched
 * in place when the add/edit screen returns a result (insertLocalItem, updateItem, removeItem) or
 * when engine messages report a reloaded list, an edited record or an added record. Each insertion
 * goes before the first row with a strictly later exam date, so an ascending list stays ascending.
 * Each patch keeps the row flags needTop, needBottom and islast and the timeStatus marker
 * consistent. Scrolling logs a view event for each row that comes into sight, and photo taps open
 * a large-image viewer over the record's type-0 reports.
 */
package com.dw.btime.bpgnt;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.RelativeSelectListActivity;
import com.dw.btime.TitleBar;
import com.dw.btime.bpgnt.view.PgntPrenatalCareImgView;
import com.dw.btime.bpgnt.view.PgntPrenatalCareItemView;
import com.dw.btime.bpgnt.view.PrenatalCareDataItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.bravero.webser.pregnant.api.PrenatalCareDataListRes;
import com.dw.btime.dto.pregnant.PrenatalCareReportItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.PregnantMgr;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The row callbacks below (onEdit, onPhotoClick, onTopClick and the three expand methods) find
 * their row by comparing the given id with each row's dataid.
 */
public class PgntPrenatalCare extends BTUrlBaseActivity implements PgntPrenatalCareImgView.OnToggleListener, PgntPrenatalCareItemView.OnPgntCheckListener
{
    private TitleBar titleBar;
    /**
     * Read from the "bid" extra. When it arrives as 0 or less with skipFlag set, it is replaced by
     * the positive baby id from the first successful list response.
     */
    private long babyId;
    /**
     * Created by the first fillItems call and nulled in onDestroy; every notifyDataSetChanged call
     * is guarded by a null check.
     */
    private PgntPrenatalCare.CareAdapter adapter;
    /**
     * Stays null on the invitation path, and on the skip path until the list response supplies a
     * baby id.
     */
    private BabyData baby;
    /**
     * Due-date time in milliseconds, used by formatPregnancyWeek; while it is 0 every week label
     * is empty.
     */
    private long edcTime;
    /**
     * Set by an add, a delete or a date-changing edit; finishWithResult turns it into RESULT_OK
     * for the caller.
     */
    private boolean hasChanged = false;
    private boolean fromTimeline = false;
    /**
     * An invitation supplies its own due date, and the large-image viewer is opened with can_save
     * false.
     */
    private boolean fromInvitation = false;
    /**
     * True until the first scroll callback that has visible rows; that callback logs every visible
     * row at once.
     */
    private boolean firstScroll = true;
    /**
     * lastFirstVisible, lastLastVisible and lastTop keep the previous scroll callback's state, so
     * the direction and the newly shown edge row can be worked out.
     */
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastTop = 0;
    private boolean scrollDown = false;
    /**
     * With no baby id, this flag makes onCreate skip reading the cache and leaves the list
     * response to supply the baby.
     */
    private boolean skipFlag = false;

    /**
     * Reads the launch extras and sets up the title bar. It then shows what the pregnancy manager
     * has cached and calls refreshCareData; the list-get receiver registered in
     * onRegisterMessageReceiver rebuilds the rows when a response arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        babyId = getIntent().getLongExtra("bid", 0);
        fromTimeline = getIntent().getBooleanExtra("pgnt_from_timeline", false);
        fromInvitation = getIntent().getBooleanExtra("from_invitation", false);
        skipFlag = getIntent().getBooleanExtra("is_skip", false);
        // An invitation carries its own due date. Otherwise the due date comes from the stored
        // baby, and stays 0 if the baby or its due date is missing.
        if(fromInvitation){
            edcTime = getIntent().getLongExtra("selected_dates", 0);
        }else if(babyId > 0){
            baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            if (baby != null && baby.getEdcTime() != null) {
                edcTime = baby.getEdcTime().getTime();
            }
        }
        setContentView(R.layout.list);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_pgnt_nav2);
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
                finishWithResult();
            }
        });
        // From the timeline, the right tool opens the operation menu. Elsewhere, an add button
        // appears only when getBabyRight gives 1 for the baby; the adapter passes the same test to
        // each row.
        if(fromTimeline){
            titleBar.setRightTool(9);
            titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
                @Override
                public void onMore(View v) {
                    showOperationDialog();
                }
            });
        }else {
            if(Utils.getBabyRight(baby) == 1) {
                View v = titleBar.setRightTool(3);
                if(v instanceof TextView){
                    TextView tv = (TextView) v;
                    tv.setText(R.string.str_vacci_title_right_add);
                    tv.setTextColor(Color.parseColor("#181818"));
                }
                titleBar.setOnAddListener(new TitleBar.OnAddListener() {
                    @Override
                    public void onAdd(View v) {
                        openAddCare();
                    }
                });
            }
        }

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.list);
        // The activity itself is passed into the scroll listener; its onScroll override further
        // down is where row views are logged.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        PregnantMgr pregnantMgr = BTEngine.singleton().getPregnantMgr();
        // Three launch cases. A skip with a known baby and the default case both show the cached
        // rows at once (or the spinner when there are none) and then refresh. A skip without a
        // baby id has nothing to read yet, so it only shows the spinner and refreshes.
        if(skipFlag && babyId > 0){
            List<PrenatalCareData> careDataList = pregnantMgr.getCareDataList(babyId);
            if(careDataList == null || careDataList.isEmpty()) {
                setProgressVisible(true);
            }else {
                setProgressVisible(false);
                fillItems(careDataList);
            }
            pregnantMgr.refreshCareData(babyId);
        }else{
            if(skipFlag && babyId <=0){
                setProgressVisible(true);
                pregnantMgr.refreshCareData(babyId);
            }else {
                List<PrenatalCareData> careDataList = pregnantMgr.getCareDataList(babyId);
                if(careDataList == null || careDataList.isEmpty()) {
                    setProgressVisible(true);
                }else {
                    setProgressVisible(false);
                    fillItems(careDataList);
                }
                pregnantMgr.refreshCareData(babyId);
            }
        }
    }
    /**
     *  显示操作对话框
     */
    private void showOperationDialog() {
        // Only index 0 of the pgnt_more entries has an action, opening the relative picker; any
        // other index does nothing here.
        BTDialog.showListDialog(PgntPrenatalCare.this, R.string.str_operation,
                getResources().getStringArray(R.array.pgnt_more), true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int which) {
                if (which == 0) {
                    openRelativeSelect();
                }
            }
        });
    }

    /**
     * Passes the current baby id along with pgnt_from_care set to true.
     */
    private void openRelativeSelect() {
        Intent intent = new Intent(PgntPrenatalCare.this, RelativeSelectListActivity.class);
        intent.putExtra("bid", babyId);
        intent.putExtra("pgnt_from_care", true);
        startActivity(intent);
    }

    /**
     * Starts the editor in add mode with request code 130. onActivityResult treats a result
     * without from_edit as an addition and inserts the new local record.
     */
    private void openAddCare() {
        Intent intent = new Intent(this, PgntPrenatalCareAdd.class);
        intent.putExtra("bid", babyId);
        intent.putExtra("from_edit", false);
        startActivityForResult(intent, 130);
    }

    /**
     * Computes 280 minus the value calculatePregDate gives for the due date and the exam date,
     * then splits the result into weeks and days. For example, a result of 100 leaves 180 days,
     * which is 25 weeks 5 days and uses format5; 140 leaves exactly 20 weeks and uses format6; 277
     * leaves 3 days and uses format9. It returns an empty string for no date, an unknown due date
     * (0) or a count of 0 or less.
     */
    private String formatPregnancyWeek(Date examDate) {
        if(examDate != null && edcTime > 0){
            int preDay = 280 - BTDateUtils.calculatePregDate(edcTime, examDate);
            if(preDay <= 0){
                return "";
            }
            int week = preDay / 7;
            int day = preDay % 7;
            if(week > 0){
                if(day == 0){
                    return getResources().getString(R.string.str_pgnt_format6, week);
                }else {
                    return getResources().getString(R.string.str_pgnt_format5, week,day);
                }
            }else {
                if(day == 0){
                    return "";
                }else {
                    return getResources().getString(R.string.str_pgnt_format9, day);
                }
            }
        }
        return "";
    }

    /**
     * Rebuilds every row from the given records, keeping their order, then makes the first row
     * dated today or later the marker and scrolls to it. A record whose id matches a row already
     * shown reuses that row object, refreshed through update, instead of creating a new one.
     */
    private void fillItems(List<PrenatalCareData> careDataList){
        List<BaseItem> items = new ArrayList<>();
        if (careDataList != null) {
            long id = 0;
            for (int i = 0; i < careDataList.size(); i++) {
                PrenatalCareData careData = careDataList.get(i);
                if (careData != null) {
                    if(careData.getId() != null){
                        id = careData.getId();
                    }
                    PrenatalCareDataItem item = null;
                    // Reused rows are removed from the old mItems as they are matched, so the old
                    // list only holds rows not yet claimed.
                    if(mItems != null){
                        for(int j = 0; j < mItems.size(); j++){
                            BaseItem baseItem = mItems.get(j);
                            if(baseItem != null && baseItem.itemType == 1){
                                PrenatalCareDataItem lastItem = (PrenatalCareDataItem) baseItem;
                                if(lastItem != null && lastItem.dataid == id){
                                    lastItem.update(careData);
                                    item = lastItem;
                                    mItems.remove(j);
                                }
                            }
                        }
                    }
                    if(item == null){
                        item = new PrenatalCareDataItem(1, careData);
                    }
                    // Row rules that every later patch keeps: needBottom is set on every row,
                    // needTop on every row except the first, and islast only on the final row.
                    item.needBottom = true;
                    if(i != 0){
                        item.needTop = true;
                    }else{
                        item.needTop = false;
                    }
                    // Here timeStatus is only 2 (today or later) or 0 (earlier or no date);
                    // findTodayIndex promotes one of the 2s to the marker value 1.
                    item.preTime = formatPregnancyWeek(item.examDate);
                    item.timeStatus = getTimeStatus(item.examDate);
                    if(i == careDataList.size() - 1) {
                        item.islast = true;
                    }else {
                        item.islast = false;
                    }
                    items.add(item);
                }
            }
        }
        // mItems must be replaced before findTodayIndex runs and before the adapter is notified,
        // since both read mItems.
        mItems = items;
        // Gives 0 when the list is empty or every exam is past, so the list then scrolls to the
        // top.
        int position = findTodayIndex();
        stopFileLoad();
        if(adapter == null) {
            adapter = new PgntPrenatalCare.CareAdapter();
            mListView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
        // An empty result shows the empty view; its second flag is true only when no network is
        // available.
        if(mItems == null || mItems.isEmpty()) {
            if (BTNetWorkUtils.networkIsAvailable(this)) {
                setEmptyVisible(true, false, null);
            } else {
                setEmptyVisible(true, true, null);
            }
        }else {
            setEmptyVisible(false, false, null);
        }
        scrollToPosition(position);
    }

    /**
     * Both dates go through getCustomTimeInMillis with the same zero arguments before the
     * comparison. The result is 2 when the exam is on or after today's value and 0 when it is
     * earlier or the date is missing.
     */
    private int getTimeStatus(Date examDate) {
        if(examDate != null){
            long todayTime = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
            long examData = DateUtils.getCustomTimeInMillis(examDate, 0, 0, 0, 0);
            return (examData >= todayTime) ? 2: 0;
        }else {
            return 0;
        }
    }

    /**
     * Chooses the status for a row being inserted and, when needed, moves the marker among the
     * existing rows. If a marker row (status 1) exists, a past date gives 0. A date from today up
     * to but not including the marker's date takes over the marker: the old marker becomes 2 and
     * the result is 1. Any later date gives 2. For example, with the marker exam 5 days ahead and
     * a new exam 2 days ahead, the result is 1 and the old row drops to 2.
     */
    private int resolveTimeStatus(Date examDate) {
        if(mItems != null){
            if(examDate != null){
                long time = DateUtils.getCustomTimeInMillis(examDate, 0, 0, 0, 0);
                //定义时间边界
                long todayTime = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
                for(int i = 0; i < mItems.size(); i++){
                    BaseItem baseItem = mItems.get(i);
                    if(baseItem != null && baseItem.itemType == 1){
                        PrenatalCareDataItem item = (PrenatalCareDataItem) baseItem;
                        if(item.timeStatus == 1){
                            long tempTime = DateUtils.getCustomTimeInMillis(item.examDate, 0, 0, 0, 0);
                            if(time < todayTime){
                                return 0;
                            }else if(time >= todayTime && time < tempTime){
                                //未来日期的状态将产生变化
                                item.timeStatus = 2;
                                return 1;
                            }else {
                                return 2;
                            }
                        }
                    }
                }
                // Reached only when no row holds the marker. A past date still gives 0. For a
                // later date, the first row dated from today up to before the new date becomes the
                // marker and the new row gets 2. If no such row exists, the new row itself gets 1.
                if(time < todayTime){
                    return 0;
                }else {
                    for(int i = 0; i < mItems.size(); i++){
                        BaseItem baseItem = mItems.get(i);
                        if(baseItem != null && baseItem.itemType == 1){
                            PrenatalCareDataItem item = (PrenatalCareDataItem) baseItem;
                            long tempTime = DateUtils.getCustomTimeInMillis(item.examDate, 0, 0, 0, 0);
                            if(tempTime >= todayTime && tempTime < time){
                                item.timeStatus = 1;
                                return 2;
                            }
                        }
                    }
                    return 1;
                }
            }
        }
        // A null list or a null date gives 0.
        return 0;
    }

    /**
     * Promotes the first row with status 2 to the marker and returns its index as the scroll
     * target, or 0 when there is none. Calling it again on the same list would promote a second
     * row, so fillItems calls it once per rebuild.
     */
    private int findTodayIndex(){
        if(mItems != null){
            for(int i = 0; i < mItems.size(); i++){
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == 1){
                    PrenatalCareDataItem item = (PrenatalCareDataItem) baseItem;
                    if (item.timeStatus == 2) {
                        item.timeStatus = 1;
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Without hasChanged the caller gets the default canceled result; back on the title bar always
     * ends here.
     */
    private void finishWithResult(){
        if(hasChanged){
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public String getBTCacheDirName() {
        return Config.getPregnentCachePath();
    }

    private void setProgressVisible(boolean visible) {
        if (mProgress != null) {
            if (visible) {
                mProgress.setVisibility(View.VISIBLE);
            } else {
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A toggle in a row's image view moves the list to that position through setSelection.
     */
    @Override
    public void onToggle(int position) {
        if(mListView != null) {
            mListView.setSelection(position);
        }
    }

    /**
     * Registers three engine receivers. The list-get receiver rebuilds all rows from the manager's
     * cache. The update receiver refreshes one record in place. The add receiver replaces one row
     * with the stored record. The update and add receivers act only when the bid in the message
     * bundle equals the current babyId.
     */
    @Override
    public void onRegisterMessageReceiver(){
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/parenting/pregnant/baby/data/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if(isMessageOK(msg)){
                    PrenatalCareDataListRes res = (PrenatalCareDataListRes) msg.obj;
                    // This applies only to a screen opened with the skip flag and no baby id. The
                    // first OK response with a positive baby id supplies babyId, the baby and its
                    // due date. On the UI thread it also adds the add button that onCreate could
                    // not decide on.
                    if(skipFlag && babyId <= 0 && res != null && res.getBabyData() != null
                            && res.getBabyData().getBID() != null && res.getBabyData().getBID() > 0){
                        babyId = res.getBabyData().getBID();
                        baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                        if (baby != null && baby.getEdcTime() != null) {
                            edcTime = baby.getEdcTime().getTime();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(Utils.getBabyRight(baby) == 1) {
                                    View v = titleBar.setRightTool(3);
                                    if(v instanceof TextView){
                                        TextView tv = (TextView) v;
                                        tv.setText(R.string.str_vacci_title_right_add);
                                        tv.setTextColor(Color.parseColor("#181818"));
                                    }
                                    titleBar.setOnAddListener(new TitleBar.OnAddListener() {
                                        @Override
                                        public void onAdd(View v) {
                                            openAddCare();
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
                // These run whether or not the message is OK. The spinner is hidden and the rows
                // are rebuilt from whatever the manager holds; if it holds nothing, the empty view
                // is shown.
                setProgressVisible(false);
                reloadCareData();
            }
        });
        registerMessageReceiver("/pregnant/baby/data/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    handleDataUpdate(msg);
                }
            }
        });
        registerMessageReceiver("/pregnant/baby/item/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    // lcareid names the row to drop and careid the record to insert in its place.
                    long id = bundle.getLong("careid", 0);
                    long lid = bundle.getLong("lcareid", 0);
                    long bid = bundle.getLong("bid", 0);
                    if(bid == babyId){
                        insertNewItem(id,lid);
                    }
                }
            }
        });
    }

    /**
     * Removes the row whose dataid equals lid. It then inserts a row built from the manager's
     * record for id, before the first row with a strictly later exam date, or at the end when none
     * is later. Nothing changes if the record for id is not found. If no row has dataid lid, the
     * new row is simply added.
     */
    private void insertNewItem(long id, long lid){
        PregnantMgr pregnantMgr = BTEngine.singleton().getPregnantMgr();
        PrenatalCareData data = pregnantMgr.findPrenatalCareData(babyId, id);
        if(data == null){
            return;
        }
        int position = 0;
        // With a null mItems nothing is inserted, yet the adapter is notified and the list scrolls
        // to 0.
        if(mItems != null){
            int removedIndex = 0;
            for(int i = 0; i < mItems.size(); i++){
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == 1){
                    PrenatalCareDataItem item = (PrenatalCareDataItem) baseItem;
                    if(item.dataid == lid){
                        removedIndex = i;
                        mItems.remove(i);
                        break;
                    }
                }
            }
            PrenatalCareDataItem newItem = new PrenatalCareDataItem(1, data);
            long newTime = 0;
            if(newItem.examDate != null){
                newTime = newItem.examDate.getTime();
            }
            boolean added = false;
            for(int i = 0; i < mItems.size(); i++){
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == 1){
                    PrenatalCareDataItem tempItem = (PrenatalCareDataItem) baseItem;
                    // A row with a null exam date never stops this search. A new row with no date
                    // uses time 0, so it lands before the first dated row.
                    if(tempItem.examDate != null && newTime < tempItem.examDate.getTime()){
                        added = true;
                        // The row being pushed down now has a row above it, so it gets needTop.
                        // The new row gets needTop false only when it lands at index 0.
                        tempItem.needTop = true;
                        position = i;
                        mItems.add(position, newItem);
                        newItem.preTime = formatPregnancyWeek(newItem.examDate);
                        newItem.timeStatus = resolveTimeStatus(newItem.examDate);
                        newItem.needBottom = true;
                        newItem.needTop = (i != 0);
                        newItem.islast = false;
                        break;
                    }
                }
            }
            if(!added){
                if(!mItems.isEmpty()){
                    BaseItem baseItem = mItems.get(mItems.size() - 1);
                    if(baseItem != null && baseItem.itemType == 1){
                        PrenatalCareDataItem lastItem = (PrenatalCareDataItem) baseItem;
                        lastItem.islast = false;
                    }
                }
                newItem.needBottom = true;
                newItem.needTop = true;
                newItem.preTime = formatPregnancyWeek(newItem.examDate);
                newItem.timeStatus = resolveTimeStatus(newItem.examDate);
                // The appended row is now the final row, so it is marked islast.
                newItem.islast = true;
                mItems.add(newItem);
                // The scroll target is the size after appending, one past the last index, so the
                // list moves to its end.
                position = mItems.size();
            }
        }
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        scrollToPosition(position);
    }

    /**
     * 处理编辑事件，更新界面
     */
    private void handleDataUpdate(Message msg) {
        Bundle bundle = msg.getData();
        long id = bundle.getLong("careid", 0);
        long bid = bundle.getLong("bid", 0);
        // Edits reported by message never re-sort the list: timeChange is false, so only the row's
        // content is refreshed in place.
        if(bid == babyId){
            updateItem(id, false);
        }
    }

    /**
     * Reads the cache for the current babyId, which the list-get receiver may just have set, and
     * hands it to fillItems.
     */
    private void reloadCareData() {
        PregnantMgr pregnantMgr = BTEngine.singleton().getPregnantMgr();
        List<PrenatalCareData> dataList = pregnantMgr.getCareDataList(babyId);
        fillItems(dataList);
    }

    /**
     * Opens the editor for the row whose dataid is id. A local row must first get 0 from
     * requestEditLocalCareData; otherwise nothing opens. pgnt_is_custom is true when the row's lid
     * is 0. If no row matches, the editor still opens, with only the baby id and from_edit set.
     */
    @Override
    public void onEdit(long id) {
        Intent intent = new Intent(this, PgntPrenatalCareAdd.class);
        intent.putExtra("bid", babyId);
        intent.putExtra("from_edit", true);
        PrenatalCareDataItem careItem = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    careItem = (PrenatalCareDataItem) item;
                    if (careItem != null && careItem.dataid == id) {
                        boolean editable = true;
                        if(PregnantMgr.isLocal(careItem.local)){
                            editable = BTEngine.singleton().getPregnantMgr().requestEditLocalCareData(babyId, id) == 0;
                        }
                        if(editable){
                            intent.putExtra("pgnt_care_id", id);
                            intent.putExtra("pgnt_data_local", careItem.local);
                            if(careItem.lid == 0){
                                intent.putExtra("pgnt_is_custom", true);
                            }else {
                                intent.putExtra("pgnt_is_custom", false);
                            }
                        }else{
                            return;
                        }
                        break;
                    }
                }
            }
        }
        startActivityForResult(intent, 130);
    }

    /**
     * Only request 130 with RESULT_OK and non-null data is handled. An edit result with
     * is_pgnt_delete removes the row. Other edits refresh the row, and re-sort only when
     * pgnt_need_sort is set. A result without from_edit is an addition, and its pgnt_care_id is
     * looked up as a local record.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK){
            return;
        }
        if(requestCode == 130){
            if(data != null){
                boolean fromEdit = data.getBooleanExtra("from_edit", false);
                long id = data.getLongExtra("pgnt_care_id", 0);
                boolean timeChange = data.getBooleanExtra("pgnt_need_sort", false);
                boolean delete = data.getBooleanExtra("is_pgnt_delete", false);
                if(fromEdit){
                    if(delete){
                        hasChanged = true;
                        removeItem(id);
                    }else{
                        // A content-only edit leaves hasChanged as it was; only a changed exam
                        // date marks the list as changed for the caller.
                        hasChanged = hasChanged || timeChange;
                        updateItem(id, timeChange);
                    }
                }else{
                    hasChanged = true;
                    insertLocalItem(id);
                }
            }
        }
    }

    /**
     * Removes the first row with dataid id and repairs the row rules. A new first row loses
     * needTop. A new final row gains islast. Otherwise, if the removed row held the marker, the
     * row that moved into its index takes the marker. The adapter is notified only when a row was
     * removed.
     */
    private void removeItem(long id){
        boolean modify = false;
        if(mItems != null){
            for(int i = 0; i < mItems.size(); i++){
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == 1){
                    PrenatalCareDataItem item = (PrenatalCareDataItem) baseItem;
                    if(item != null && item.dataid == id){
                        modify = true;
                        mItems.remove(i);
                        // Index 0 was removed, so whichever row is now first must not draw a top
                        // connector.
                        if(i == 0 && !mItems.isEmpty() && mItems.get(0) != null && mItems.get(0).itemType == 1){
                            ((PrenatalCareDataItem) mItems.get(0)).needTop = false;
                        }
                        // After the removal, i equal to the size means the removed row was last.
                        // For example, with 4 rows, removing index 3 leaves size 3, and row 2
                        // becomes islast.
                        if(i == mItems.size()){
                            if((i - 1) >= 0){
                                BaseItem lastBaseItem = mItems.get(i - 1);
                                if(lastBaseItem != null && lastBaseItem.itemType == 1) {
                                    PrenatalCareDataItem lastItem = (PrenatalCareDataItem) lastBaseItem;
                                    lastItem.islast = true;
                                }
                            }
                        } else if (item.timeStatus == 1 && i >= 0 && i < mItems.size()) {
                            // i now indexes the row that followed the removed one.
                            BaseItem nextBaseItem = mItems.get(i);
                            if(nextBaseItem != null && nextBaseItem.itemType == 1) {
                                PrenatalCareDataItem nextItem = (PrenatalCareDataItem) nextBaseItem;
                                nextItem.timeStatus = 1;
                            }
                        }
                        break;
                    }
                }
            }
        }
        if(modify && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inserts a row for the local record lid at its date position, with the same ordering and flag
     * rules as insertNewItem, but removes no existing row. When the record is not found, the rows
     * stay as they were, but the adapter is still notified and the list scrolls to 0.
     */
    private void insertLocalItem(long lid) {
        PregnantMgr pregnantMgr = BTEngine.singleton().getPregnantMgr();
        PrenatalCareData data = pregnantMgr.findLocalPrenatalCareData(babyId, lid);
        int position = 0;
        if(data != null && mItems != null){
            PrenatalCareDataItem newItem = new PrenatalCareDataItem(1, data);
            long newTime = 0;
            if(newItem.examDate != null){
                newTime = newItem.examDate.getTime();
            }
            boolean added = false;
            for(int i = 0; i < mItems.size(); i++){
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == 1){
                    PrenatalCareDataItem item = (PrenatalCareDataItem) baseItem;
                    // Same rule as the other inserts: the new row goes before the first row with a
                    // strictly later exam date, and rows with no date are passed over.
                    if(item.examDate != null && newTime < item.examDate.getTime()){
                        added = true;
                        item.needTop = true;
                        position = i;
                        newItem.preTime = formatPregnancyWeek(newItem.examDate);
                        newItem.timeStatus = resolveTimeStatus(newItem.examDate);
                        newItem.needBottom = true;
                        newItem.needTop = (i != 0);
                        newItem.islast = false;
                        mItems.add(position, newItem);
                        break;
                    }
                }
            }
            if(!added){
                if(!mItems.isEmpty()){
                    BaseItem baseItem = mItems.get(mItems.size() - 1);
                    if(baseItem != null && baseItem.itemType == 1){
                        PrenatalCareDataItem item = (PrenatalCareDataItem) baseItem;
                        item.islast = false;
                    }
                }
                newItem.needBottom = true;
                newItem.needTop = true;
                newItem.preTime = formatPregnancyWeek(newItem.examDate);
                newItem.timeStatus = resolveTimeStatus(newItem.examDate);
                newItem.islast = true;
                mItems.add(newItem);
                position = mItems.size();
            }
        }
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        setEmptyVisible(false, false, null); // the added row ends an empty list's prompt
        scrollToPosition(position);
    }

    /**
     * Refreshes the row for record id. Without timeChange, the row object is updated in place and
     * the list scrolls to it. With timeChange, the row is removed, the new final row gets islast
     * if the removed row was last, and a fresh row is inserted at its date position. Only a notify
     * and a scroll to 0 happen when the record is not found.
     */
    private void updateItem(long id, boolean timeChange) {
        PregnantMgr pregnantMgr = BTEngine.singleton().getPregnantMgr();
        PrenatalCareData data = pregnantMgr.findPrenatalCareData(babyId, id);
        int position = 0;
        if(data != null && mItems != null){
            //对象更新后是否要更新时间状态
            boolean timeChanged = false;
            for(int i = 0; i < mItems.size(); i++){
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == 1){
                    PrenatalCareDataItem item = (PrenatalCareDataItem) baseItem;
                    if(item != null && item.dataid == id) {
                        if (!timeChange) {
                            item.update(data);
                            position = i;
                        } else {
                            // Remembers that the removed row held the marker. resolveTimeStatus
                            // then finds no marker and gives it out again for today-or-later
                            // dates, but a past date leaves it unassigned until the loop after
                            // insertion.
                            if (item.timeStatus == 1) {
                                timeChanged = true;
                            }
                            mItems.remove(i);
                            if(i == mItems.size()) {
                                if((i - 1) >= 0){
                                    BaseItem lastBaseItem = mItems.get(i - 1);
                                    if(lastBaseItem != null && lastBaseItem.itemType == 1) {
                                        PrenatalCareDataItem lastItem = (PrenatalCareDataItem) lastBaseItem;
                                        lastItem.islast = true;
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
            // With timeChange, a row is inserted from the record even if no existing row matched
            // id.
            if(timeChange) {
                PrenatalCareDataItem newItem = new PrenatalCareDataItem(1, data);
                long newTime = 0;
                if(newItem.examDate != null){
                    newTime = newItem.examDate.getTime();
                }
                boolean added = false;
                for(int i = 0; i < mItems.size(); i++){
                    BaseItem baseItem = mItems.get(i);
                    if(baseItem != null && baseItem.itemType == 1){
                        PrenatalCareDataItem tempItem = (PrenatalCareDataItem) baseItem;
                        if(tempItem.examDate != null && newTime < tempItem.examDate.getTime()){
                            added = true;
                            tempItem.needTop = true;
                            position = i;
                            // The status is resolved before the row is added, so resolveTimeStatus
                            // scans only the other rows.
                            int timeStatus = resolveTimeStatus(newItem.examDate);
                            newItem.preTime = formatPregnancyWeek(newItem.examDate);
                            newItem.timeStatus = timeStatus;
                            newItem.needBottom = true;
                            newItem.needTop = (i != 0);
                            newItem.islast = false;
                            mItems.add(position, newItem);
                            // If the moved row held the marker and no row took it (a past date), the
                            // marker passes to the first row from the insertion point whose exam is
                            // today or later.
                            if(timeChanged && timeStatus == 0){
                                for(int j = position; j < mItems.size(); j++){
                                    BaseItem tempBaseItem = mItems.get(j);
                                    if(tempBaseItem != null && tempBaseItem.itemType == 1){
                                        PrenatalCareDataItem pItem = (PrenatalCareDataItem) tempBaseItem;
                                        if(pItem.examDate != null){
                                            long now = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
                                            long time = pItem.examDate.getTime();
                                            if(time >= now){
                                                pItem.timeStatus = 1;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
                // Appending case: the previous final row drops islast and the new row takes it,
                // with needTop set because rows exist above it.
                if(!added){
                    if(!mItems.isEmpty()){
                        BaseItem baseItem = mItems.get(mItems.size() - 1);
                        if(baseItem != null && baseItem.itemType == 1){
                            PrenatalCareDataItem item = (PrenatalCareDataItem) baseItem;
                            item.islast = false;
                        }
                    }
                    newItem.needBottom = true;
                    newItem.needTop = true;
                    newItem.preTime = formatPregnancyWeek(newItem.examDate);
                    newItem.timeStatus = resolveTimeStatus(newItem.examDate);
                    newItem.islast = true;
                    mItems.add(newItem);
                    position = mItems.size();
                }
            }
        }
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        scrollToPosition(position);
    }

    /**
     * Every rebuild and patch ends here with the row index it chose, or 0 when it chose none.
     */
    private void scrollToPosition(int position){
        if(mListView != null){
            mListView.setSelection(position);
        }
    }

    @Override
    public void onPhotoClick(long id, int imgIndex) {
        openLargeView(id, imgIndex);
    }

    /**
     * Gathers the cached path of each file on the tapped row, plus the id of the file at the
     * tapped index. It then gives the viewer the data of the record's type-0 reports, starting at
     * the report matched to that file.
     */
    private void openLargeView(long id, int index) {
        List<FileItem> fileItem = null;
        long itemId = 0;
        ArrayList<String> filePath = null;
        if(mItems != null){
            for(int i = 0; i < mItems.size(); i++){
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == 1){
                    PrenatalCareDataItem item = (PrenatalCareDataItem) baseItem;
                    if(item.dataid == id){
                        fileItem = item.fileItemList;
                        if(fileItem != null) {
                            for (int j = 0; j < fileItem.size(); j++) {
                                FileItem tempFileItem = fileItem.get(j);
                                String temp = "";
                                if(tempFileItem != null) {
                                    if(index == j){
                                        itemId = tempFileItem.id;
                                    }
                                    // A file with no cached path contributes an empty string, so
                                    // the path list stays aligned with the file indexes.
                                    if (!TextUtils.isEmpty(tempFileItem.cachedFile)) {
                                        temp = tempFileItem.cachedFile;
                                    }
                                }
                                if (filePath == null) {
                                    filePath = new ArrayList<String>();
                                }
                                filePath.add(temp);
                            }
                        }
                        break;
                    }
                }
            }
        }
        int position = 0;
        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        PregnantMgr pregnantMgr = BTEngine.singleton().getPregnantMgr();
        PrenatalCareData care = pregnantMgr.findPrenatalCareData(babyId, id);
        ArrayList<Object> listObj = new ArrayList<>();
        if(care != null){
            List<PrenatalCareReportItem> list = filterReportItems(care.getReportList());
            if(list != null && !list.isEmpty()) {
                // temp counts -100, -101 and so on, once per type-0 report; the start position is
                // the index where it equals the tapped file's id. For example, an itemId of -102
                // matches the third report, giving position 2. Any other itemId leaves position 0.
                long temp = -100;
                for (int i = 0; i < list.size(); i++) {
                    PrenatalCareReportItem reportItem = list.get(i);
                    if (reportItem != null) {
                        int type = (reportItem.getType() != null ? reportItem.getType() : 0);
                        if(type == 0){
                            if(itemId == temp){
                                position = i;
                            }
                            listObj.add(reportItem.getData());
                            temp--;
                        }
                    }
                }
            }
        }
        // Saving is turned off when the screen came from an invitation; the filename list is only
        // added when the row had files.
        intent.putExtra("can_save", !fromInvitation);
        intent.putExtra("gson_list", listObj);
        intent.putExtra("position", position);
        intent.putExtra("bid", babyId);
        intent.putExtra("pgnt_care_id", id);
        intent.putExtra("itemId", itemId);
        intent.putExtra("from_pregnant", true);
        if(filePath != null) {
            intent.putStringArrayListExtra("filename", filePath);
        }
        startActivity(intent);
    }

    /**
     * Stops file loads, detaches the adapter and nulls it, then clears and drops the rows. Later
     * calls that check these fields for null then do nothing.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        stopFileLoad();
        if(mListView != null){
            mListView.setAdapter(null);
            adapter = null;
        }
        if(mItems != null){
            mItems.clear();
            mItems = null;
        }
    }

    /**
     * File loads restart only when mIsScroll from the base activity is false.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!mIsScroll) {
            startFileLoad();
        }
    }

    /**
     * For the row with this id, logs a click and then opens its desUrl. A link that BTUrl.parser
     * accepts goes to loadBTUrl; any other link opens in the Help web view. A row with no link
     * does nothing.
     */
    @Override
    public void onTopClick(long id) {
        if(mItems != null){
            for(int i = 0; i < mItems.size(); i++){
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == 1){
                    PrenatalCareDataItem item = (PrenatalCareDataItem) baseItem;
                    if(item != null && item.dataid == id) {
                        if(!TextUtils.isEmpty(item.desUrl)){
                            AliAnalytics.logParentingV3(getPageName(), "Click", item.logTrackInfo);
                            BTUrl url = BTUrl.parser(item.desUrl);
                            if(url != null){
                                loadBTUrl(url, null, 0, getPageName());
                            }else {
                                Intent intent = new Intent(this, Help.class);
                                intent.putExtra("webview_url", item.desUrl);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The three expand callbacks store the new state on the data item. getView passes that item to
     * setInfo on each bind, so a reused view is bound with the stored state.
     */
    @Override
    public void onImgExpand(boolean expand,long id) {
        if(mItems != null){
            for(int i = 0; i < mItems.size(); i++){
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == 1){
                    PrenatalCareDataItem item = (PrenatalCareDataItem) baseItem;
                    if(item != null && item.dataid == id) {
                        item.isIvExpand = expand;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onTextExpand(boolean expand, long id) {
        if(mItems != null){
            for(int i = 0; i < mItems.size(); i++){
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == 1){
                    PrenatalCareDataItem item = (PrenatalCareDataItem) baseItem;
                    if(item != null && item.dataid == id) {
                        item.isTvExpand = expand;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onImpressExpand(boolean expand, long id) {
        if(mItems != null){
            for(int i = 0; i < mItems.size(); i++){
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == 1){
                    PrenatalCareDataItem item = (PrenatalCareDataItem) baseItem;
                    if(item != null && item.dataid == id) {
                        item.isImpressExpand = expand;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Keeps the non-null reports whose type is 0, in their order. It returns a new list, which is
     * empty for null or empty input. openLargeView counts positions within this filtered list.
     */
    private List<PrenatalCareReportItem> filterReportItems(List<PrenatalCareReportItem> reportList) {
        List<PrenatalCareReportItem> temp = new ArrayList<>();
        if(reportList != null && !reportList.isEmpty()){
            for(PrenatalCareReportItem item : reportList){
                if(item != null && item.getType() != null && item.getType() == 0){
                    temp.add(item);
                }
            }
        }
        return temp;
    }

    /**
     * Row-view logging runs after the base class has handled the scroll.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        checkVisibleItems(view, firstVisibleItem, visibleItemCount);
    }

    /**
     * Logs a view event for each record row as it comes into sight. The first callback with
     * visible rows logs all of them. After that, moving toward the start logs the new first row,
     * and moving toward the end logs the new last row. Header rows are skipped by subtracting
     * getHeaderCount.
     */
    private void checkVisibleItems(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if(firstScroll){
            if(visibleItemCount <= 0){
                return;
            }
            //init all item trace log views
            firstScroll = false;
            int hCnt = getHeaderCount();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < hCnt) {
                    handleEmptyScroll();
                    continue;
                }
                logItemView(i - hCnt);
            }
        }else{
            int top = 0;
            View firstChild = view.getChildAt(0);
            if (firstChild != null) {
                top = firstChild.getTop();
            }
            // If the first visible row is unchanged, a larger top than last time means the content
            // moved down, and an equal top keeps the previous direction. Otherwise, a smaller
            // first index means moving toward the start.
            if (firstVisibleItem == lastFirstVisible){
                if (top > lastTop) {
                    scrollDown = true;
                } else if (top < lastTop) {
                    scrollDown = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollDown = true;
            } else {
                scrollDown = false;
            }

            int hCnt = getHeaderCount();
            // The first row is logged only when the first index actually changed, so small moves
            // within one row log nothing.
            if (scrollDown) {
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < hCnt) {
                        handleEmptyScroll();
                    } else {
                        int posi = firstVisibleItem - hCnt;
                        logItemView(posi);
                    }
                }
            } else {
                // lastVisibleIdx is one past the last visible position, so the row to log is one
                // less after removing headers. For example, first 3 with 5 visible and no headers
                // gives lastVisibleIdx 8, and row 7 is logged, but only if 8 differs from the
                // previous callback's value.
                int lastVisibleIdx = firstVisibleItem + visibleItemCount;
                if (lastVisibleIdx != lastLastVisible) {
                    int posi = lastVisibleIdx - hCnt - 1;
                    logItemView(posi);
                }
            }
            lastTop = top;
        }
        // Saved on every call, including the first, so the next call compares against this one.
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleItemCount;
    }


    /**
     * Positions outside mItems, which the edge arithmetic can produce, are ignored, and only
     * record rows are logged.
     */
    private void logItemView(int posi) {
        if (mItems != null) {
            if (posi >= 0 && posi < mItems.size()) {
                BaseItem baseItem = mItems.get(posi);
                if(baseItem != null && baseItem.itemType == 1) {
                    PrenatalCareDataItem item = (PrenatalCareDataItem) baseItem;
                    AliAnalytics.logParentingV3(getPageName(), "View", item.logTrackInfo);
                }
            }
        }
    }

    private int getHeaderCount() {
        int hCnt = 0;
        if (mListView != null) {
            if (mListView.getHeaderViewsCount() > 0) {
                hCnt = mListView.getHeaderViewsCount();
            }
        }
        return hCnt;
    }

    private void handleEmptyScroll() {
    }

    @Override
    public String getPageName() {
        return "Pregnant_Inspection_Record";
    }

    /**
     * Adapter over mItems. Every row built in this class has itemType 1, and the position doubles
     * as the item id.
     */
    class CareAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return (mItems == null) ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int i) {
            Object result = null;
            if (mItems != null && i >= 0 && i < mItems.size()) {
                result = mItems.get(i);
            }
            return result;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }

            View itemView = convertView;
            if (itemView == null) {
                if (item.itemType == 1) {
                    itemView = new PgntPrenatalCareItemView(PgntPrenatalCare.this);
                }
            }
            if (item.itemType == 1) {
                PrenatalCareDataItem careItem = (PrenatalCareDataItem) item;
                PgntPrenatalCareItemView pgntPrenatalCareItemView = (PgntPrenatalCareItemView) itemView;
                // The last argument is the same getBabyRight test that decides whether the add
                // button is shown.
                pgntPrenatalCareItemView.setInfo(careItem, PgntPrenatalCare.this, position, (Utils.getBabyRight(baby) == 1));
                pgntPrenatalCareItemView.setListener(PgntPrenatalCare.this);
                // Each file gets its index in the row, and each image slot is set to null before
                // loadImages is asked for the row's files, so a reused view starts with empty
                // slots.
                if(careItem.fileItemList != null) {
                    for (int i = 0; i < careItem.fileItemList.size(); i++) {
                        FileItem tempItem = careItem.fileItemList.get(i);
                        if(tempItem != null) {
                            tempItem.index = i;
                        }
                        pgntPrenatalCareItemView.setImg(i, null);
                    }
                }
                BTImageLoader.loadImages(PgntPrenatalCare.this, careItem.getAllFileList(), pgntPrenatalCareItemView);
            }
            return itemView;
        }
    }
}
