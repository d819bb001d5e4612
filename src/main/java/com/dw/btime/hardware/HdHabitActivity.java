/*
 * Shows the habit list for the current hardware device and lets the user add, preview and delete
 * custom habits. Data comes from the full-list cache held by HdMgr: initDataV1 renders any cached
 * copy, then asks HdMgr for a fresh list. Each list, add or delete result arrives as a looper
 * message and is matched against the request id this activity stored when it made the call.
 * updateHabitItems rebuilds the whole adapter list from that cache each time, reusing habit items
 * by id, and after a successful add or delete the full custom list is pushed to the device as
 * JSON.
 */
package com.dw.btime.hardware;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.NetWorkUtils;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.hardware.audio.HDTheme;
import com.dw.btime.dto.hardware.habit.HDHabit;
import com.dw.btime.dto.hardware.habit.HDHabitData;
import com.dw.btime.dto.hardware.habit.HDHabitFullListRes;
import com.dw.btime.dto.hardware.habit.IHDHabit;
import com.dw.btime.dto.hardware.im.AisHabitData;
import com.dw.btime.dto.hardware.im.AisHabitPushData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.HdMgr;
import com.dw.btime.hardware.adapter.HdHabitAdapter;
import com.dw.btime.hardware.holder.HdHabitAddViewHolder;
import com.dw.btime.hardware.holder.HdHabitContentViewHolder;
import com.dw.btime.hardware.model.HdDividerItem;
import com.dw.btime.hardware.model.HdEmptyItem;
import com.dw.btime.hardware.model.HdHabitAddItem;
import com.dw.btime.hardware.model.HdHabitItem;
import com.dw.btime.hardware.model.HdThemeItem;
import com.dw.btime.hardware.model.HdWeekItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.BTDialogHd;
import com.dw.btime.view.dialog.BTHdTipDialog;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HdHabitActivity extends BTUrlBaseActivity implements HdHabitAddViewHolder.OnAddHabitClickListener, HdHabitContentViewHolder.OnHabitItemClickListener{
    /**
     * View types the adapter uses to pick a holder for each BaseItem; updateHabitItems tags every
     * item it builds with one of these, and the click handlers act only on
     * S_ITEM_TYPE_HABIT_CUSTOM rows.
     */
    public static final int S_ITEM_TYPE_WEEK = 2;
    public static final int S_ITEM_TYPE_THEME = 3;
    public static final int S_ITEM_TYPE_HABIT_SYSTEM = 4;
    public static final int S_ITEM_TYPE_HABIT_CUSTOM = 5;
    public static final int S_ITEM_TYPE_EMPTY  = 6;
    public static final int S_ITEM_TYPE_ADD = 7;
    public static final int S_ITEM_TYPE_DIVIDER = 8;
    public static final int S_ITEM_TYPE_CUSTOM_TIP = 9;

    private RecyclerListView recyclerView;
    private HdHabitAdapter adapter;
    private View previewView;
    private TextView previewContent;

    private HdMgr hdMgr;
    private long hdUid;
    private long bid;
    private int maxHeightPx;
    /**
     * Ids returned by the latest HdMgr list, add and delete calls; each receiver drops any message
     * whose requestId is 0 or differs from its field, so replies to earlier or other requests do
     * not touch the screen.
     */
    private int fullListRequestId = 0;
    private int addRequestId = 0;
    private int deleteRequestId = 0;

    private boolean firstResume;

    /**
     * Built on the first rebuild and reused afterwards, so the week chosen then stays fixed for
     * the life of the screen, and the same empty item is refilled rather than recreated.
     */
    private HdWeekItem weekItem;
    private HdEmptyItem emptyItem;
    private HdThemeItem themeItem;

    /**
     * Number of custom habit rows in the last rebuild; onAddHabitClick compares it with the limit
     * of 5, and it is passed to the add row.
     */
    private int customHabitCount;
    private BTHdTipDialog tipDialog;

    public static void startActivity(Context context){
        Intent intent = new Intent(context, HdHabitActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        // The device uid and baby id are read once here; later rebuilds still check hdMgr.mBid
        // directly for the empty-state text, while the bid field decides whether the custom
        // section appears.
        hdMgr = BTEngine.singleton().getHdMgr();
        hdUid = hdMgr.getHdUid();
        bid = hdMgr.mBid;
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
        mItems = new ArrayList<>();
        maxHeightPx = ScreenUtils.dp2px(this, 128.0f);
        firstResume = true;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setBtLineVisible(false);
        mTitleBar.setTitle(R.string.str_hd_welcome_note_title);
        TextView leftTv = (TextView) mTitleBar.setLeftTool(1);
        mTitleBar.setLeftTv(leftTv);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                onBackPressed();
            }
        });
        recyclerView = (RecyclerListView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new HdHabitAdapter(recyclerView);
        adapter.setOnAddHabitClickListener(this);
        adapter.setOnHabitItemClickListener(this);
        recyclerView.setAdapter(adapter);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        previewView = findViewById(R.id.preview_view);
        previewContent = (TextView) findViewById(R.id.preview_content_tv);
        // Tapping the preview overlay hides it; onBackPressed does the same before it would leave
        // the screen.
        previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BTViewUtils.setViewGone(previewView);
            }
        });
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // With a cached list the screen shows it at once and the request below only refreshes it;
        // without one setState(1, ...) holds until the list receiver resets the state to 0. The
        // request is made in both cases and its id is kept so only this reply is accepted.
        HDHabitFullListRes fullListRes = hdMgr.getHabitFullListCache(hdUid);
        if(fullListRes == null){
            setState(1, false, true, false);
        }else{
            setState(0, false, false, false);
            updateHabitItems();
        }
        fullListRequestId = hdMgr.getFullHabitList(hdUid, bid);
    }

    /**
     * Rebuilds mItems from the HdMgr cache and hands the new list to the adapter; apart from
     * making the list view visible it does nothing when the cache is null. Row order is theme,
     * then system habits or an empty row, then, only when bid > 0, a divider, the custom tip,
     * custom habits and the add row.
     */
    private void updateHabitItems(){
        BTViewUtils.setViewVisible(recyclerView);
        HDHabitFullListRes fullListRes = hdMgr.getHabitFullListCache(hdUid);
        if(fullListRes != null){
            if(weekItem == null){
                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives 0 for
                // Sunday through 6 for Saturday; on a Wednesday this is 4 - 1 = 3, which is
                // matched against each HDHabitData week below.
                int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
                weekItem = new HdWeekItem(S_ITEM_TYPE_WEEK, week);
            }
            if(themeItem == null){
                themeItem = new HdThemeItem(S_ITEM_TYPE_THEME, null);
            }
            if(emptyItem == null){
                emptyItem = new HdEmptyItem(S_ITEM_TYPE_EMPTY);
            }
            List<BaseItem> systemItems = new ArrayList<>();
            List<BaseItem> customItems = new ArrayList<>();
            int week = weekItem.getWeek();
            HDHabitData habitData = null;
            // Picks the first entry whose week equals today's value; null entries or ones without
            // a week are skipped, and if none matches habitData stays null.
            List<HDHabitData> datas=  fullListRes.getList();
            if(datas != null && datas.size() > 0) {
                for (int i=0; i< datas.size(); i++) {
                    HDHabitData d = datas.get(i);
                    if(d == null || d.getWeek() == null){
                        continue;
                    }
                    if(d.getWeek().intValue() == week) {
                        habitData = d;
                        break;
                    }
                }
            }
            if(habitData != null){
                HDTheme theme = habitData.getTheme();
                themeItem.update(theme);
            }else{
                themeItem = new HdThemeItem(S_ITEM_TYPE_THEME, null);
            }
            List<HDHabit> habits = new ArrayList<>();
            if(habitData != null && habitData.getList() != null && habitData.getList().size() > 0){
                habits.addAll(habitData.getList());
            }
            if(habits != null && habits.size() > 0){
                for (int i = 0; i < habits.size(); i++) {
                    HDHabit habit = habits.get(i);
                    if(habit == null){
                        continue;
                    }
                    // A habit with no id is given -1, so it only reuses an old item whose id is
                    // also -1.
                    long id = habit.getId() == null ? -1 : habit.getId();
                    // reuse an existing item for the same habit, if any
                    HdHabitItem habitItem = null;
                    if(mItems != null && mItems.size() > 0){
                        for(int j = 0; j < mItems.size(); j++){
                            if(mItems.get(j) == null){
                                continue;
                            }
                            if(mItems.get(j).itemType == S_ITEM_TYPE_HABIT_SYSTEM){
                                habitItem = (HdHabitItem) mItems.get(j);
                                if(habitItem.getId() == id){
                                    habitItem.update(habit);
                                    // Removing the matched item from the old mItems lets each old
                                    // item be reused at most once, so two habits with the same id
                                    // get separate items; the break right after the removal keeps
                                    // the index loop from running on the shortened list.
                                    mItems.remove(habitItem);
                                    break;
                                }else{
                                    habitItem = null;
                                }
                            }
                        }
                    }
                    if(habitItem == null) {
                        habitItem = new HdHabitItem(S_ITEM_TYPE_HABIT_SYSTEM, habit);
                    }
                    // Every system row is first marked not last and only the final row is marked
                    // last below, so a reused item that ended the list before does not keep that
                    // flag.
                    habitItem.setLast(false);
                    systemItems.add(habitItem);
                }
                if(systemItems.size() > 0){
                    ((HdHabitItem)systemItems.get(systemItems.size() - 1)).setLast(true);
                }
            }

            List<HDHabit> customHabits = new ArrayList<>();
            if(fullListRes.getCustomList() != null && fullListRes.getCustomList().size() > 0){
                customHabits.addAll(fullListRes.getCustomList());
            }
            if(customHabits != null && customHabits.size() > 0){
                for (int i = 0; i < customHabits.size(); i++) {
                    HDHabit habit = customHabits.get(i);
                    if(habit == null){
                        continue;
                    }
                    // Custom habits come from the list-wide custom list rather than today's entry
                    // and are matched only against old custom rows, so a system row and a custom
                    // row with the same id never swap types.
                    long id = habit.getId() == null ? -1 : habit.getId();
                    HdHabitItem habitItem = null;
                    if(mItems != null && mItems.size() > 0){
                        for(int j = 0; j < mItems.size(); j++){
                            if(mItems.get(j) == null){
                                continue;
                            }
                            if(mItems.get(j).itemType == S_ITEM_TYPE_HABIT_CUSTOM){
                                habitItem = (HdHabitItem) mItems.get(j);
                                if(habitItem.getId() == id){
                                    habitItem.update(habit);
                                    mItems.remove(habitItem);
                                    break;
                                }else{
                                    habitItem = null;
                                }
                            }
                        }
                    }
                    if(habitItem == null) {
                        habitItem = new HdHabitItem(S_ITEM_TYPE_HABIT_CUSTOM, habit);
                    }
                    habitItem.setDivider(true);
                    customItems.add(habitItem);
                }
            }
            // Counted even when bid <= 0 and the custom section is left out below, so the add
            // limit in onAddHabitClick still sees these habits.
            customHabitCount = customItems.size();

            List<BaseItem> items = new ArrayList<>();
            // With no system habits for today the theme title is cleared and an empty row follows;
            // its picture and text depend on whether HdMgr currently has a baby id above 0.
            if(systemItems.size() == 0){
                themeItem.setTitle(null);
                items.add(themeItem);
                if(hdMgr.mBid <= 0){
                    emptyItem.setDrawResId(R.drawable.ic_hd_habit_empty_no_baby);
                    emptyItem.updateContent(getString(R.string.str_hd_habit_relate_baby_tip));
                }else{
                    emptyItem.setDrawResId(R.drawable.ic_hd_habit_empty_no_data);
                    emptyItem.updateContent(getString(R.string.str_hd_habit_empty_tip));
                }
                items.add(emptyItem);
            }else{
                items.add(themeItem);
                items.addAll(systemItems);
            }

            // The custom section, including the add row that carries customHabitCount, appears
            // only when the bid read in initIntent is above 0.
            if(bid > 0) {
                items.add(new HdDividerItem(S_ITEM_TYPE_DIVIDER, 10).withColorRes(R.color.BG2));

                items.add(new BaseItem(S_ITEM_TYPE_CUSTOM_TIP));

                items.addAll(customItems);

                items.add(new HdHabitAddItem(S_ITEM_TYPE_ADD, customHabitCount));
            }

            // The old mItems is replaced rather than edited, and the adapter is told the whole
            // data set changed.
            mItems = items;
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(firstResume){
            firstResume = false;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerHabitAddReceiver();
        registerHabitDelReceiver();
        registerHabitListReceiver();
    }

    private void registerHabitListReceiver(){
        // Replies to getFullHabitList; the loading state is cleared on any matching reply, whether
        // it succeeded or not.
        registerMessageReceiver("/hd/habit/list/full/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId == 0 || requestId != fullListRequestId) {
                    return;
                }
                setState(0, false, false, false);
                if (BaseActivity.isMessageOK(msg)) {
                    HDHabitFullListRes fullListRes = (HDHabitFullListRes) msg.obj;
                    if (fullListRes != null) {
                        // The rebuild reads the HdMgr cache; msg.obj is only checked for null
                        // here.
                        updateHabitItems();
                    }
                } else {
                    // On failure the empty view replaces the list only when nothing is on screen
                    // yet, so a cached list stays visible; the error shown is the network message
                    // when offline, otherwise the server's errorInfo if it has one.
                    if (mItems == null || mItems.size() == 0) {
                        setEmptyVisible(true, true, null);
                        BTViewUtils.setViewInVisible(recyclerView);
                    }
                    if (!NetWorkUtils.networkIsAvailable(HdHabitActivity.this)) {
                        CommonUI.showError(HdHabitActivity.this, R.string.err_network);
                    } else {
                        HDHabitFullListRes fullListRes = (HDHabitFullListRes) msg.obj;
                        if(fullListRes != null && !TextUtils.isEmpty(fullListRes.getErrorInfo())){
                            CommonUI.showError(HdHabitActivity.this, fullListRes.getErrorInfo());
                        }
                    }
                }
            }
        });
    }
    private void registerHabitAddReceiver(){
        registerMessageReceiver("/hd/habit/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId == 0 || requestId != addRequestId) {
                    return;
                }
                // Closes the waiting dialog opened in onAddHabitClick on any matching reply.
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    AliAnalytics.logAiV3(getPageName(), "Add", null, null);
                    // After a successful add the list is rebuilt from the cache and then the whole
                    // custom list is sent to the device.
                    updateHabitItems();
                    sendCustomHabitsToDevice();
                } else {
                    if (!NetWorkUtils.networkIsAvailable(HdHabitActivity.this)) {
                        CommonUI.showTipInfo(HdHabitActivity.this, R.string.err_network);
                    }
                }
            }
        });
    }

    /**
     * Sends the complete cached custom list, not just the changed habit, so the device receives
     * the current set after each add or delete. Each non-null habit becomes an AisHabitData
     * holding only its id and content; the wrapper is written as compact JSON by Gson and passed
     * to hdMgr.sendSetAisTalkMIUrl with the device uid. An empty custom list still sends a payload
     * with an empty list, while a null custom list or no cache sends nothing.
     */
    private void sendCustomHabitsToDevice(){
        HDHabitFullListRes fullListRes = hdMgr.getHabitFullListCache(hdUid);
        if(fullListRes != null && fullListRes.getCustomList() != null) {
            List<HDHabit> customs = fullListRes.getCustomList();
            List<AisHabitData> datas = new ArrayList<>();
            for (int i = 0; i < customs.size(); i++) {
                HDHabit habit = customs.get(i);
                if(habit == null){
                    continue;
                }
                AisHabitData data = new AisHabitData();
                data.setId(habit.getId());
                data.setContent(habit.getContent());
                datas.add(data);
            }
            AisHabitPushData habitPushData = new AisHabitPushData();
            habitPushData.setList(datas);
            String json = GsonUtil.createGsonWithoutFormat().toJson(habitPushData);
            hdMgr.sendSetAisTalkMIUrl(hdUid, json);
        }
    }

    private void registerHabitDelReceiver(){
        registerMessageReceiver("/hd/habit/del", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId == 0 || requestId != deleteRequestId) {
                    return;
                }
                // msg.obj is read as a CommonRes only for its errorInfo, which is shown when the
                // network is available and the delete failed.
                CommonRes commonRes = (CommonRes) msg.obj;
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    // Same follow-up as a successful add: rebuild from the cache, then push the
                    // custom list to the device.
                    AliAnalytics.logAiV3(getPageName(), "Delete", null, null);
                    updateHabitItems();
                    sendCustomHabitsToDevice();
                } else {
                    if (!NetWorkUtils.networkIsAvailable(HdHabitActivity.this)) {
                        CommonUI.showTipInfo(HdHabitActivity.this, R.string.err_network);
                    }else if(commonRes != null && !TextUtils.isEmpty(commonRes.getErrorInfo())){
                        CommonUI.showTipInfo(HdHabitActivity.this, commonRes.getErrorInfo());
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tip dialog is dismissed and dropped here so it is not left showing once the activity
        // is destroyed.
        if(tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    @Override
    public String getPageName() {
        return "AI_HABIT";
    }

    /**
     * Created lazily on the first over-limit add click and reused afterwards; its confirm button
     * only dismisses it.
     */
    private void initTipDialog(){
        tipDialog = new BTHdTipDialog(this, R.layout.dialog_hd_habit_tip);
        tipDialog.setOnConfirmClickListener(new BTHdTipDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick(View view) {
                if(tipDialog != null){
                    tipDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onAddHabitClick(View view) {
        // Five or more custom habits show the tip dialog instead of the input dialog; the count is
        // the one from the last rebuild, so it reflects the list as last loaded.
        if(customHabitCount >= 5){
            if(tipDialog == null){
                initTipDialog();
            }
            tipDialog.show();
        }else{
            BTDialogHd.showAddSecretDialog(this, new BTDialogHd.OnAddSecretClickListener() {
                @Override
                public void onAddSecretClick(String content) {
                    // Empty input shows a tip and posts nothing; otherwise a custom habit with
                    // NORMAL status, the current user's id, the device uid and bid is posted, and
                    // the waiting dialog stays up until the add receiver gets the reply matching
                    // addRequestId.
                    if(TextUtils.isEmpty(content)){
                        CommonUI.showTipInfo(HdHabitActivity.this, "请先输入内容后再确认添加");
                    }else {
                        showBTWaittingDialog();
                        HDHabit habit = new HDHabit();
                        habit.setContent(content);
                        habit.setHdUid(hdUid);
                        habit.setType(IHDHabit.HabitType.CUSTOM);
                        habit.setUid(BTEngine.singleton().getUserMgr().getUID());
                        habit.setStatus(IHDHabit.HabitStatus.NORMAL);
                        habit.setBid(bid);
                        addRequestId = hdMgr.postAddHabit(hdUid, habit);
                    }
                }
            });
        }
    }

    @Override
    public void onSendHabitClick(View view, int position) {
        // The position is checked against mItems, which was handed to the adapter on the last
        // rebuild; only custom rows with non-empty content open the preview overlay, with their
        // text formatted into the habit string.
        if(mItems == null || position < 0 || position >= mItems.size()){
            return;
        }
        BaseItem item = mItems.get(position);
        if(item == null){
            return;
        }
        if(item.itemType == S_ITEM_TYPE_HABIT_CUSTOM){
            HdHabitItem habitItem = (HdHabitItem) item;
            String content = habitItem.getContent();
            if(!TextUtils.isEmpty(content)){
                previewContent.setText(getString(R.string.str_hd_habit_content, content));
                BTViewUtils.setViewVisible(previewView);
            }
        }
    }

    @Override
    public void onDeleteHabitClick(View view, int position) {
        // Only custom rows can be deleted, after confirmation; the request carries the habit id
        // and type, the week shown on screen and bid, and its id is stored for the delete
        // receiver.
        if(mItems == null || position < 0 || position >= mItems.size()){
            return;
        }
        BaseItem item = mItems.get(position);
        if(item == null){
            return;
        }
        if(item.itemType == S_ITEM_TYPE_HABIT_CUSTOM){
            final HdHabitItem habitItem = (HdHabitItem) item;
            BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_hd_habit_delete_tip,
                    R.layout.bt_custom_hdialog, true, R.string.str_hd_common_delete, R.string.str_hd_common_cancel, new BTDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            showBTWaittingDialog();
                            deleteRequestId = hdMgr.postDeleteHabit(hdUid, habitItem.getId(), habitItem.getType(), weekItem.getWeek(), bid);
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open preview overlay and only leaves the screen when none is
        // showing.
        if(previewView.getVisibility() == View.VISIBLE){
            BTViewUtils.setViewGone(previewView);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_habit;
    }
}
