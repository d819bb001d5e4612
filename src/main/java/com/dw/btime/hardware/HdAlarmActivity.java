/*
 * Shows and edits the alarm list kept for one device, identified by hdUid. Rows are always rebuilt
 * from the manager's alarm-list cache. Startup shows cached rows at once and then asks the device
 * for a fresh list, and each reply that parses is written back to that cache before the rows are
 * rebuilt. Adding, deleting and switching an alarm each send a whole list of alarms. The id of
 * each outstanding request is kept in a field, so replies and timeouts from the two registered
 * message receivers can be matched to it. A normal mode and an edit mode change the title, both
 * buttons, the bottom action and what a row click does.
 */
package com.dw.btime.hardware;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.NetWorkUtils;
import com.dw.btime.dto.hardware.im.AISAlarmData;
import com.dw.btime.dto.hardware.im.AISAlarmPushData;
import com.dw.btime.dto.hardware.im.AISAlarmRespData;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.HdMgr;
import com.dw.btime.hardware.adapter.HdAlarmAdapter;
import com.dw.btime.hardware.holder.HdAlarmViewHolder;
import com.dw.btime.hardware.model.ai.HdAisAlarmItem;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The activity handles three kinds of events itself: clicks on the bottom action and retry views,
 * switch toggles reported by rows, and row clicks.
 */
public class HdAlarmActivity extends BTUrlBaseActivity implements View.OnClickListener, HdAlarmViewHolder.OnClockSwitchListener, OnItemClickListener {
    /**
     * Mode values. Every alarm row is given the current one through setMode, so the adapter can
     * draw it for that mode.
     */
    public static final int S_MODE_NORMAL = 0;
    public static final int S_MODE_EDIT = 1;

    private TextView operateAlarmView;
    private RecyclerListView recyclerView;
    private HdAlarmAdapter adapter;
    /**
     * Colours for the bottom action text: highlighted when the action can run, disabled when edit
     * mode has no row selected.
     */
    int highlightColor;
    int disabledColor;
    private View operateView;
    private View emptyAiView;
    private View emptyAlarmView;
    /**
     * Holds S_MODE_NORMAL or S_MODE_EDIT; initIntent starts it in normal mode.
     */
    private int mode;
    private TextView tryAgainView;
    private Button editButton;

    private HdMgr hdMgr;
    private long hdUid;
    /**
     * Adapter position of the row whose switch was toggled last. The switch reply or timeout reads
     * it, and a switch reply resets it to -1.
     */
    private int selectedPosition;
    /**
     * These three fields hold the ids returned by sendGetAisAlarm and sendSetAisAlarm for
     * outstanding requests, and 0 means none is outstanding. Both receivers drop messages whose
     * what is 0, so a cleared field is never matched.
     */
    private int getRequestId;
    private int switchRequestId;
    private int setRequestId;
    private BTWaittingDialog waitingDialog;
    /**
     * Item types. S_TYPE_ALARM marks a row built from one alarm. S_TYPE_TIP marks the single
     * header row placed at position 0 whenever there are alarm rows.
     */
    public static final int S_TYPE_ALARM = 1;
    public static final int S_TYPE_TIP = 2;

    /**
     * The device id travels as the "hdUid" extra, which initIntent reads back.
     */
    public static void startActivity(Context context, long hdUid) {
        Intent intent = new Intent(context, HdAlarmActivity.class);
        intent.putExtra("hdUid", hdUid);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        hdMgr = BTEngine.singleton().getHdMgr();
        // Falls back to -1 when the extra is absent.
        hdUid = intent.getLongExtra("hdUid", -1);
        mode = S_MODE_NORMAL;
        highlightColor = getResources().getColor(R.color.Y1);
        disabledColor = getResources().getColor(R.color.color_E0E0E0);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        operateView = findViewById(R.id.operate_view);
        operateAlarmView = (TextView) findViewById(R.id.operate_alarm_tv);
        operateAlarmView.setOnClickListener(this);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.str_hd_alarm_title);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                onBackPressed();
            }
        });
        // The right tool's button is the edit/complete toggle. exitEditMode runs here so it starts
        // with normal-mode text and is visible only when mItems has rows.
        View rightTool =  mTitleBar.setRightTool(24);
        editButton = (Button) rightTool.findViewById(R.id.btn_next);
        exitEditMode();
        mTitleBar.setOnEditClickListener(new TitleBar.OnEditClickListener() {
            @Override
            public void onEditClick(View v) {
                // Toggling is ignored until the list has rows.
                if (recyclerView.getAdapter() == null || mItems.size() == 0) {
                    return;
                }
                switch (mode) {
                    case S_MODE_NORMAL:
                        enterEditMode();
                        break;
                    case S_MODE_EDIT:
                        exitEditMode();
                        break;
                    default:
                        break;
                }
            }
        });
        recyclerView = (RecyclerListView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemClickListener(this);
        // The adapter reports switch toggles back through onClockSwitch.
        adapter = new HdAlarmAdapter(recyclerView);
        adapter.registerOnClockSwitchListener(this);
        recyclerView.setAdapter(adapter);
        tryAgainView = (TextView) findViewById(R.id.try_again_tv);
        tryAgainView.setOnClickListener(this);
        mProgress = findViewById(R.id.progress);
        mProgress.setOnClickListener(this);
        mEmpty = findViewById(R.id.empty_net);
        mEmpty.setOnClickListener(this);
        emptyAlarmView = findViewById(R.id.empty_alarm);
        emptyAiView = findViewById(R.id.empty_ai);
        emptyAiView.setOnClickListener(this);
    }


    /**
     * The four show methods decide which of these appear: the list, the no-alarm view, the no-AI
     * view and the network-empty view. operateView holds the add/delete action and is visible only
     * in the list and no-alarm states.
     */
    private void showAlarmListState() {
        BTViewUtils.setViewGone(emptyAiView);
        BTViewUtils.setViewGone(emptyAlarmView);
        setEmptyVisible(false, false, null);
        BTViewUtils.setViewVisible(operateView);
    }

    private void showEmptyAlarmState() {
        BTViewUtils.setViewVisible(emptyAlarmView);
        BTViewUtils.setViewVisible(operateView);
        BTViewUtils.setViewInVisible(emptyAiView);
        setEmptyVisible(false, false, null);
    }

    private void showEmptyAiState() {
        BTViewUtils.setViewVisible(emptyAiView);
        BTViewUtils.setViewInVisible(operateView);
        BTViewUtils.setViewInVisible(emptyAlarmView);
        setEmptyVisible(false, false, null);
    }

    private void showEmptyState(boolean showTypeNet) {
        setEmptyVisible(true, showTypeNet, null);
        BTViewUtils.setViewInVisible(operateView);
        BTViewUtils.setViewInVisible(emptyAiView);
        BTViewUtils.setViewInVisible(emptyAlarmView);
    }

    /**
     * Cached alarms are drawn straight away, and a different setState call is used when the cache
     * is empty. In both cases a fresh get request is sent and its id kept for matching the reply.
     */
    @Override
    public void initDataV1() {
        super.initDataV1();
        mItems = new ArrayList<>();
        List<AISAlarmData> items = hdMgr.getAisAlarmListCache(hdUid);
        if (items == null || items.size() == 0) {
            setState(1, false, true, false);
        } else {
            setState(0, false, false, false);
            updateAlarmItems();
        }
        getRequestId = hdMgr.sendGetAisAlarm(hdUid);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerAisMsgReceiver();
        registerAisTimeoutReceiver();
    }

    private void registerAisMsgReceiver() {
        // msg.what carries the request id, and the sender uid must equal this screen's device, or
        // the message is dropped. A kept message dismisses the wait dialog and is routed by which
        // outstanding request it answers. A message matching none of them is still applied as a
        // full list when its type is 6 or 7.
        registerMessageReceiver("im_ais_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg aisBaseMsg = (AISBaseMsg) msg.obj;
                int reqId = msg.what;
                int msgType = aisBaseMsg.getMsgType() == null ? -1 : aisBaseMsg.getMsgType();
                long hdUid = aisBaseMsg.getSendUid() == null ? -1 : aisBaseMsg.getSendUid();
                if (reqId == 0 || hdUid != HdAlarmActivity.this.hdUid) {
                    return;
                }
                dismissDeviceWaitDialog();

                String content = aisBaseMsg.getContent();
                setState(0, false, false, false);
                if (reqId == getRequestId) {
                    getRequestId = 0;
                    applyAlarmListReply(content);
                } else if (reqId == setRequestId) {
                    // Once the delete request is answered, the action text returns to the disabled
                    // colour.
                    operateAlarmView.setTextColor(disabledColor);
                    setRequestId = 0;
                    applyAlarmListReply(content);
                } else if (reqId == switchRequestId) {
                    switchRequestId = 0;
                    applySwitchReply(content);
                } else if(msgType == 6 || msgType == 7) {
                    applyAlarmListReply(content);
                }
            }
        });
    }

    /**
     * Settles a switch request after onClockSwitch has already changed the item. If parsing fails
     * or yields null, nothing changes and selectedPosition keeps its value. With status missing or
     * 1, the item's switch is set to the opposite of what isAlarmOpen reports, that row is redrawn
     * and the position is cleared. Any other status stores the content as the new cached list
     * without rebuilding the rows.
     */
    private void applySwitchReply(String content) {
        AISAlarmRespData alarmPushRespData = null;
        try {
            alarmPushRespData = GsonUtil.createGsonWithoutFormat().fromJson(content, AISAlarmRespData.class);
        }catch (Exception e){

        }
        if(alarmPushRespData == null){
            return;
        }
        if(alarmPushRespData.getStatus() == null || alarmPushRespData.getStatus() == 1){
            if(selectedPosition >= 0 && selectedPosition<mItems.size()){
                HdAisAlarmItem item = (HdAisAlarmItem) mItems.get(selectedPosition);
                int repeat = item.getRepeat();
                boolean isOpen = !HdAisAlarmItem.isAlarmOpen(repeat);
                repeat = HdAisAlarmItem.addOrRemoveSwitch(isOpen, repeat);
                item.setRepeat(repeat);
                adapter.notifyItemChanged(selectedPosition);
                selectedPosition = -1;
            }
        }else{
            selectedPosition = -1;
            hdMgr.putAisAlarmListCache(hdUid, content);
        }

    }

    /**
     * The parse only checks that the reply reads as AISAlarmRespData. A reply that throws or
     * parses to null is ignored, leaving the cache and rows unchanged. Otherwise the raw response
     * string, not the parsed object, is cached.
     */
    private void applyAlarmListReply(String response){
        AISAlarmRespData alarmPushRespData = null;
        try {
            alarmPushRespData = GsonUtil.createGsonWithoutFormat().fromJson(response, AISAlarmRespData.class);
        }catch (Exception e){

        }
        if(alarmPushRespData == null){
            return;
        }
        // The cache must be written first, because updateAlarmItems rebuilds the rows from it.
        hdMgr.putAisAlarmListCache(hdUid, response);
        setState(0, false, false, false);
        updateAlarmItems();
    }

    private void registerAisTimeoutReceiver() {
        // The wait dialog is dismissed first, even for messages later dropped for a zero id or
        // another device. Type 5 only shows the no-AI view, and only when there are no rows. A get
        // timeout shows the network tip when the network is down or arg2 is 1, otherwise the no-AI
        // view. Either way, the empty view appears only when there are no rows.
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                dismissDeviceWaitDialog();
                AISBaseMsg aisBaseMsg = (AISBaseMsg) msg.obj;
                int reqId = msg.what;
                aisBaseMsg.getContent();
                int msgType = aisBaseMsg.getMsgType() == null ? -1 : aisBaseMsg.getMsgType();
                int netRet = msg.arg2;
                long hdUid = aisBaseMsg.getSendUid() == null ? -1 : aisBaseMsg.getSendUid();
                if (reqId == 0 || HdAlarmActivity.this.hdUid != hdUid) {
                    return;
                }

                if(msgType == 5){
                    if (mItems == null || mItems.size() == 0) {
                        showEmptyAiState();
                    }
                    return;
                }
                if (reqId == getRequestId) {
                    if (!NetWorkUtils.networkIsAvailable(HdAlarmActivity.this) || netRet == 1) {
                        CommonUI.showTipInfo(HdAlarmActivity.this, R.string.err_network);
                        if (mItems == null || mItems.size() == 0) {
                            showEmptyState(true);
                        }
                    } else {
                        if (mItems == null || mItems.size() == 0) {
                            showEmptyAiState();
                        }
                    }
                    getRequestId = 0;
                    setState(0, false, false, false);
                } else if (reqId == switchRequestId) {
                    if (!NetWorkUtils.networkIsAvailable(HdAlarmActivity.this) || netRet == 1) {
                        CommonUI.showTipInfo(HdAlarmActivity.this, R.string.err_network);
                    }else {
                        CommonUI.showTipInfo(HdAlarmActivity.this, R.string.str_hd_error_outline);
                    }
                    switchRequestId = 0;
                    // A position outside the current rows leaves every row as it is.
                    if (selectedPosition < 0 || selectedPosition >= mItems.size()) {
                        return;
                    }
                    // Sets the toggled row's switch to the opposite of what isAlarmOpen now
                    // reports, undoing the change made in onClockSwitch, and redraws that row.
                    HdAisAlarmItem item = (HdAisAlarmItem) mItems.get(selectedPosition);
                    int repeat = item.getRepeat();
                    boolean isOpen = !HdAisAlarmItem.isAlarmOpen(repeat);
                    repeat = HdAisAlarmItem.addOrRemoveSwitch(isOpen, repeat);
                    item.setRepeat(repeat);
                    adapter.notifyItemChanged(selectedPosition);
                } else if (reqId == setRequestId) {
                    // A set timeout only shows a tip: the network message when the network is down
                    // or arg2 is 1, otherwise the device error text.
                    if (!NetWorkUtils.networkIsAvailable(HdAlarmActivity.this) || netRet == 1) {
                        CommonUI.showTipInfo(HdAlarmActivity.this, R.string.err_network);
                    }else {
                        CommonUI.showTipInfo(HdAlarmActivity.this, R.string.str_hd_error_outline);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds mItems from the cache. The cached alarms are sorted in ascending order of getAlarm,
     * with a null value counting as 0. Each alarm with a known id reuses the old row of that id,
     * updated in place, rather than a new item. For example, cached alarms 830 and 700 give rows
     * [tip, 700, 830], and only the 830 row has no divider.
     */
    private void updateAlarmItems() {
        List<AISAlarmData> alarmDataList = hdMgr.getAisAlarmListCache(hdUid);
        List<BaseItem> listTemp = new ArrayList<>();
        if (alarmDataList != null) {
            Collections.sort(alarmDataList, new Comparator() {
                @Override
                public int compare(Object object1, Object object2) {
                    return compareAlarms((AISAlarmData) object1, (AISAlarmData) object2);
                }

                public int compareAlarms(AISAlarmData alarmData1, AISAlarmData alarmData2) {
                    // A null entry compares equal to anything, so it stays where the sort puts it
                    // and is skipped below.
                    if (alarmData1 == null || alarmData2 == null) {
                        return 0;
                    }
                    int t1 = alarmData1.getAlarm() == null ? 0 : alarmData1.getAlarm();
                    int t2 = alarmData2.getAlarm() == null ? 0 : alarmData2.getAlarm();
                    // Subtraction gives the order: 700 against 830 yields -130, so 700 sorts
                    // first.
                    return (t1 - t2);
                }
            });
            for (int i = 0; i < alarmDataList.size(); i++) {
                HdAisAlarmItem item = null;
                AISAlarmData alarmData = alarmDataList.get(i);
                if (alarmData != null) {
                    int id = alarmData.getId() == null ? -1 : alarmData.getId();
                    // Ids below 0, including a missing id mapped to -1, never match an old row, so
                    // they always get a new item.
                    if (mItems != null && id > -1) {
                        for (int j = 0; j < mItems.size(); j++) {
                            if (mItems.get(j) != null && mItems.get(j).itemType == S_TYPE_ALARM) {
                                HdAisAlarmItem existingItem = (HdAisAlarmItem) mItems.get(j);
                                if (existingItem.getId() == id) {
                                    existingItem.update(alarmData);
                                    // Removing the matched row lets each old row be reused once at
                                    // most, so two alarms sharing an id end up as separate items.
                                    mItems.remove(existingItem);
                                    item = existingItem;
                                    break;
                                }
                            }
                        }
                    }
                    if (item == null) {
                        item = new HdAisAlarmItem(S_TYPE_ALARM, alarmData);
                    }
                    item.setMode(mode == S_MODE_NORMAL ? S_MODE_NORMAL : S_MODE_EDIT);
                    item.setHasDivider(true);
                    listTemp.add(item);
                }
            }
            // The last alarm row drops its divider and the tip row goes to position 0. A non-empty
            // list is therefore one row longer than its alarm count, which the delete check and
            // the 21-row limit rely on.
            if (listTemp.size() > 0) {
                HdAisAlarmItem item = (HdAisAlarmItem) listTemp.get(listTemp.size() - 1);
                item.setHasDivider(false);
                listTemp.add(0, new BaseItem(S_TYPE_TIP));
            }
        }
        // With no rows, edit mode is left and the edit button hidden. The adapter receives the new
        // list only when it has rows.
        mItems = listTemp;
        if (mItems == null || mItems.size() == 0) {
            exitEditMode();
            showEmptyAlarmState();
            BTViewUtils.setViewInVisible(editButton);
        } else {
            BTViewUtils.setViewVisible(editButton);
            showAlarmListState();
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onItemClick(BaseRecyclerHolder viewHolder, int position) {
        // A row click opens the editor only for an alarm row in edit mode, with request code 20.
        // In normal mode, and for the tip row, a click does nothing.
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        if (adapter.getItemViewType(position) == S_TYPE_ALARM && adapter.getItem(position) != null) {
            HdAisAlarmItem item = (HdAisAlarmItem) adapter.getItem(position);
            if (S_MODE_EDIT == mode) {
                HdAlarmAddActivity.startActivityForUpdate(this, hdUid, item.getId(), 20);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // In normal mode the action opens the add screen, but it is refused once mItems holds
            // 21 rows, that is 20 alarms plus the tip row. In edit mode it deletes the selected
            // alarms.
            case R.id.operate_alarm_tv:
                if (mode == S_MODE_NORMAL) {
                    if (mItems != null && mItems.size() >= 21) {
                        CommonUI.showHdCenterToast(this, R.string.str_hd_alarm_num_limit_tip);
                    } else {
                        HdAlarmAddActivity.startActivityForAdd(this, hdUid, 20);
                    }
                } else {
                    sendUnselectedAlarms();
                }
                break;
            case R.id.try_again_tv:
                // Retry shows the progress view and replaces getRequestId, so a reply to the
                // earlier get no longer matches it.
                BTViewUtils.setViewVisible(mProgress);
                getRequestId = hdMgr.sendGetAisAlarm(hdUid);
                break;
            default:
                break;
        }
    }


    /**
     * Deleting sends the unselected alarms as the complete new list, with an empty tag replaced by
     * the default tag text. When nothing is selected, the list holds every alarm, mItems.size() -
     * 1 because of the tip row, and nothing is sent. For example, tip + 3 alarms with one selected
     * gives a list of 2, which differs from 3, so the request goes out.
     */
    private void  sendUnselectedAlarms() {
        List<AISAlarmData> list = new ArrayList<>();
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) != null && mItems.get(i).itemType == S_TYPE_ALARM) {
                HdAisAlarmItem item = (HdAisAlarmItem) mItems.get(i);
                if (item.isSelect()) {
                    continue;
                }
                AISAlarmData alarmData = new AISAlarmData();
                alarmData.setId(item.getId());
                alarmData.setAlarm(item.getAlarm());
                alarmData.setRepeat(item.getRepeat());
                alarmData.setTag(TextUtils.isEmpty(item.getTag()) ? getString(R.string.str_hd_alarm_default_tag) : item.getTag());
                alarmData.setaId(item.getaId());
                alarmData.setTitle(item.getTitle());
                list.add(alarmData);
            }
        }
        if(list.size() == mItems.size() - 1){
            return;
        }
        showDeviceWaitDialog();
        AISAlarmPushData alarmPushData = new AISAlarmPushData();
        alarmPushData.setList(list);
        String json = GsonUtil.createGsonWithoutFormat().toJson(alarmPushData);
        setRequestId = hdMgr.sendSetAisAlarm(hdUid, json);

    }

    /**
     * The add/edit screen returns the new list in the "larm_content" extra, which is applied like
     * a list reply. Result codes other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            applyAlarmListReply(data.getStringExtra("larm_content"));
        }
    }

    /**
     * The toggle is applied to the item at once and its position remembered. The full list of
     * unselected alarms, carrying the new repeat value, is then sent, and the reply or timeout for
     * switchRequestId settles the row. Unlike delete, tags are sent as they are, without the
     * default.
     */
    @Override
    public void onClockSwitch(int position, boolean isOpen) {
        showDeviceWaitDialog();
        HdAisAlarmItem item = (HdAisAlarmItem) adapter.getItem(position);
        int repeat = item.getRepeat();
        repeat = HdAisAlarmItem.addOrRemoveSwitch(isOpen, repeat);
        item.setRepeat(repeat);
        selectedPosition = position;
        List<AISAlarmData> list = new ArrayList<>();
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) != null && mItems.get(i).itemType == S_TYPE_ALARM) {
                HdAisAlarmItem alarmItem = (HdAisAlarmItem) mItems.get(i);
                if (alarmItem.isSelect()) {
                    continue;
                }
                AISAlarmData alarmData = new AISAlarmData();
                alarmData.setId(alarmItem.getId());
                alarmData.setAlarm(alarmItem.getAlarm());
                alarmData.setRepeat(alarmItem.getRepeat());
                alarmData.setTag(alarmItem.getTag());
                alarmData.setaId(alarmItem.getaId());
                alarmData.setTitle(alarmItem.getTitle());
                list.add(alarmData);
            }
        }
        AISAlarmPushData alarmPushData = new AISAlarmPushData();
        alarmPushData.setList(list);
        String json = GsonUtil.createGsonWithoutFormat().toJson(alarmPushData);
        switchRequestId = hdMgr.sendSetAisAlarm(hdUid, json);

    }

    /**
     * Called when a row's selection changes. It recolours the delete action by whether any alarm
     * row is now selected.
     */
    @Override
    public void onSelectClick(View view) {
        boolean canProceed = hasSelectedAlarm();
        if (canProceed) {
            operateAlarmView.setTextColor(highlightColor);
        } else {
            operateAlarmView.setTextColor(disabledColor);
        }
    }

    /**
     * Stops at the first selected alarm row. Without alarm rows the result is false.
     */
    private boolean hasSelectedAlarm() {
        boolean canProceed = false;
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) != null && mItems.get(i).itemType == S_TYPE_ALARM) {
                HdAisAlarmItem item = (HdAisAlarmItem) mItems.get(i);
                if (item.isSelect()) {
                    canProceed = true;
                    break;
                }
            }
        }
        return canProceed;
    }


    /**
     * Resets the title, the button texts and colours and the bottom action to add. Every alarm row
     * is put back into normal mode. The edit button stays hidden while there are no rows.
     */
    private void exitEditMode() {
        mode = S_MODE_NORMAL;
        mTitleBar.setTitle(getString(R.string.str_hd_alarm_title));
        if (mItems == null || mItems.size() == 0) {
            BTViewUtils.setViewInVisible(editButton);
        }else {
            BTViewUtils.setViewVisible(editButton);
        }
        editButton.setText(R.string.str_hd_alarm_edit);
        editButton.setTextColor(getResources().getColor(R.color.color_777));
        operateAlarmView.setText(R.string.str_hd_alarm_add);
        operateAlarmView.setTextColor(highlightColor);
        if (mItems != null && mItems.size() > 0) {
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i) != null && mItems.get(i).itemType == S_TYPE_ALARM) {
                    HdAisAlarmItem item = (HdAisAlarmItem) mItems.get(i);
                    item.setMode(mode == S_MODE_NORMAL ? S_MODE_NORMAL : S_MODE_EDIT);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * The delete action starts highlighted only if rows kept their selection, as reused rows may.
     * Every alarm row is switched to edit mode and redrawn.
     */
    private void enterEditMode() {
        mode = S_MODE_EDIT;
        editButton.setText(R.string.str_hd_alarm_complete);
        mTitleBar.setTitle(getString(R.string.str_hd_alarm_edit_alarm));
        editButton.setTextColor(getResources().getColor(R.color.Y1));
        operateAlarmView.setText(R.string.str_hd_alarm_delete);
        boolean canProceed = hasSelectedAlarm();
        if (canProceed) {
            operateAlarmView.setTextColor(highlightColor);
        } else {
            operateAlarmView.setTextColor(disabledColor);
        }
        if (mItems != null && mItems.size() > 0) {
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i) != null && mItems.get(i).itemType == S_TYPE_ALARM) {
                    HdAisAlarmItem item = (HdAisAlarmItem) mItems.get(i);
                    item.setMode(mode == S_MODE_NORMAL ? S_MODE_NORMAL : S_MODE_EDIT);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back leaves edit mode instead of closing the screen.
        if (mode == S_MODE_EDIT) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_alarm;
    }

    /**
     * An existing wait dialog is hidden before a new one is shown, so only one is ever open.
     * Cancelling the dialog finishes the activity.
     */
    private void showDeviceWaitDialog() {
        if (waitingDialog != null) {
            waitingDialog.hideWaittingDialog();
            waitingDialog = null;
        }
        waitingDialog = new BTWaittingDialog(this, false, getString(R.string.waiting));
        waitingDialog.showWaittingDialog();
        waitingDialog.setOnBTCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    /**
     * Does nothing when no dialog is showing.
     */
    private void dismissDeviceWaitDialog() {
        if (waitingDialog != null) {
            waitingDialog.hideWaittingDialog();
            waitingDialog = null;
        }
    }
}
