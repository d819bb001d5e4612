/*
 * Lets the user pick which baby a hardware device is linked to, listing the account's babies in a
 * priority order under a tip header. If `from` is 0 or 6 (the bind flow), tapping a baby opens
 * `HdBindDeviceActivity` with the Wi-Fi details and that baby's id. Otherwise (the settings flow,
 * opened with `from` 3), tapping an unselected baby asks for confirmation and posts a bind-baby
 * update. The result comes back on the "/hd/bind/baby/update" message and is matched by
 * `requestId`. `selectedPosition`, `pendingPosition` and `requestId` carry state from the click to
 * that response, and indexes into `mItems` count the header at index 0.
 */
package com.dw.btime.hardware;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.NetWorkUtils;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.bind.HDBindInfoRes;
import com.dw.btime.dto.hardware.im.AisBidPushData;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.HdMgr;
import com.dw.btime.hardware.adapter.HdRelateBabyAdapter;
import com.dw.btime.hardware.model.HDBindInfoItem;
import com.dw.btime.litclass.view.LitClassItem;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class HdRelateBabyActivity extends BTUrlBaseActivity implements OnItemClickListener {

    /**
     * View types for the items in `mItems`: the two tip types are only ever inserted at index 0 as
     * a header, `S_TYPE_BABY` marks `Common.BabyItem` entries and `S_TYPE_CLASS` marks
     * `LitClassItem` entries.
     */
    public static final int S_TYPE_RELATE_BABY_TIP  = 1;
    public static final int S_TYPE_BIND_TIP         = 2;
    public static final int S_TYPE_BABY             = 3;
    public static final int S_TYPE_CLASS            = 4;

    private BabyMgr babyMgr;
    private HdMgr hdMgr;

    /**
     * Entry mode: 0 or 6 switches title, background, click handling and success handling to the
     * bind behaviour, and 3 is set by `startActivityFromSetting`.
     */
    private int from;
    private String address;
    private String ssid;
    private String password;
    private String deviceId;
    private long bid;

    //bid merge
    private long mergeBid1 = 0;
    private long mergeBid2 = 0;
    /**
     * Only filled in when `from` is 3, from the cached bind info; it stays 0 otherwise and is
     * passed as-is to `postBindBabyUpdate`, `sendSetBaby` and analytics.
     */
    private long hdUid;
    private HDBindInfoItem bindInfoItem;

    /**
     * Adapter position of the baby currently marked selected, including the header offset; -1
     * means none.
     */
    private int selectedPosition;
    private int pendingPosition; //点击等待确保过程中记录下位置
    /**
     * Id returned by `postBindBabyUpdate` for the request in flight; 0 means nothing is pending,
     * and responses carrying any other id are ignored.
     */
    private int requestId;

    private RecyclerListView recyclerView;
    private HdRelateBabyAdapter adapter;

    /**
     * `from` is passed through unchanged, so callers decide whether the bind behaviour (0 or 6)
     * applies; no baby id or device id is sent.
     */
    public static void startActivityFromBind(Context context, String address, String ssid, String password, int from) {
        Intent intent = new Intent(context, HdRelateBabyActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("address", address);
        intent.putExtra("ssid", ssid);
        intent.putExtra("password", password);
        context.startActivity(intent);
    }

    /**
     * Settings entry: `from` is fixed to 3, which makes `initIntent` load the device's cached bind
     * info, and `bid` becomes the baby shown as already selected.
     */
    public static void startActivityFromSetting(Context context, String deviceId, long babyId) {
        Intent intent = new Intent(context, HdRelateBabyActivity.class);
        intent.putExtra("from", 3);
        intent.putExtra("bid", babyId);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        babyMgr = BTEngine.singleton().getBabyMgr();
        hdMgr = BTEngine.singleton().getHdMgr();

        from = intent.getIntExtra("from", 0);
        address = intent.getStringExtra("address");
        ssid = intent.getStringExtra("ssid");
        password = intent.getStringExtra("password");
        deviceId = intent.getStringExtra("deviceId");
        bid = intent.getLongExtra("bid", 0);
        // In the settings flow, `deviceId` and `hdUid` are taken from the cached bind info wrapped
        // in `HDBindInfoItem`, replacing the raw intent extra.
        if (from == 3){
            HDBindInfo bindInfo = BTEngine.singleton().getHdMgr().getBindDeviceCache(deviceId);
            bindInfoItem = new HDBindInfoItem(0, bindInfo);
            deviceId = bindInfoItem.getDeviceId();
            hdUid = bindInfoItem.getHdUid();
        }
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
        // Both start in their "nothing" state; `pendingPosition` is left at its default until a
        // confirm dialog sets it.
        selectedPosition = -1;
        requestId = 0;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setBtLineVisible(false);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                onBackPressed();
            }
        });
        setupTitle();
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new HdRelateBabyAdapter(recyclerView, from);
        recyclerView.setItemClickListener(this);
        // The bind flow gets a white list background and the other flows the regular page
        // background, matching the title chosen in `setupTitle`.
        if (from == 0 || from == 6){
            recyclerView.setBackgroundResource(R.color.white);
        }else {
            recyclerView.setBackgroundResource(R.color.bg);
        }
    }

    private void setupTitle() {
        if (from == 0 || from == 6) {
            String title = getString(R.string.str_hd_bind_title);
            mTitleBar.setTitle(getString(R.string.str_hd_bind_all_title, title, 4));
        }else {
            mTitleBar.setTitle(R.string.str_hd_relate_baby_title);
        }
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        loadBabyItems();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/hd/bind/baby/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A message that arrives before any request is posted, or one answering a
                // different request, is dropped without hiding the wait dialog.
                if (requestId == 0) {
                    return;
                }
                if (msg.getData().getInt("requestId", 0) != requestId) {
                    return;
                }
                hideBTWaittingDialog();
                // On success the checkmark moves first, so the list is correct even if the
                // response body turns out to be null.
                if (isMessageOK(msg)) {
                    refreshSelection();
                    HDBindInfoRes bindInfoRes = (HDBindInfoRes) msg.obj;
                    if (bindInfoRes == null) {
                        return;
                    }
                    //更新当前关联的宝宝
                    if (bindInfoRes.getHdBindInfo() != null && bindInfoRes.getHdBindInfo().getBid() != null) {
                        // The server's bid replaces the local one when present, so the push and
                        // the analytics below use the confirmed baby.
                        bid = bindInfoRes.getHdBindInfo().getBid();
                    }
                    //通知硬件设置宝宝
                    if (bid > 0){
                        AisBidPushData bidPushData = new AisBidPushData();
                        bidPushData.setBid(bid);
                        // The payload is the JSON form of `AisBidPushData` holding just the bid,
                        // sent to the device identified by `hdUid`.
                        String content = GsonUtil.createGsonWithoutFormat().toJson(bidPushData);
                        hdMgr.sendSetBaby(hdUid, content);
                    }
                    // Bind flow: it only leaves when the response names a device, opening the
                    // device home page and broadcasting "s_message_destroy_activity" with the old
                    // `deviceId`. Other flows hand the bind info back through
                    // "S_MESSAGE_RELATE_BABY".
                    if (from == 0 || from == 6) {
                        if (bindInfoRes.getHdBindInfo() != null && bindInfoRes.getHdBindInfo().getDeviceId() != null) {
                            HdHomeActivity.startHDHomeActivity(HdRelateBabyActivity.this,
                                    bindInfoRes.getHdBindInfo().getDeviceId());
                            Message relateMsg = new Message();
                            relateMsg.obj = deviceId;
                            BTEngine.singleton().getMessageLooper().sendMessage("s_message_destroy_activity", relateMsg);
                            finish();
                        }
                    } else {
                        Message relateMsg = new Message();
                        relateMsg.obj = bindInfoRes.getHdBindInfo();
                        BTEngine.singleton().getMessageLooper().sendMessage("S_MESSAGE_RELATE_BABY", relateMsg);
                        finish();
                    }
                    // Logged after navigation is started but still inside the success branch, so
                    // only confirmed changes are counted.
                    HashMap<String, String> maps = new HashMap<String, String>();
                    maps.put("bid", String.valueOf(bid));
                    maps.put("hdUid", String.valueOf(hdUid));
                    AliAnalytics.logAiV3(getPageName(), "Complete", null, maps);
                } else {
                    // A server error text is preferred; without one the numeric error code in
                    // `arg1` is shown instead.
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(HdRelateBabyActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(HdRelateBabyActivity.this, msg.arg1);
                    }
                }
            }

            // Moves the checkmark from `selectedPosition` to `pendingPosition`. Bounds start at 1
            // because index 0 is the tip header, which is not a `BabyItem`. Example: selected 2,
            // pending 4 gives row 2 cleared, row 4 checked, `selectedPosition` 4 and
            // `pendingPosition` -1.
            private void refreshSelection() {
                if (selectedPosition > 0 && selectedPosition < mItems.size()) {
                    ((Common.BabyItem)mItems.get(selectedPosition)).isSelected = false;
                    adapter.notifyItemChanged(selectedPosition, selectedPosition);
                }
                if (pendingPosition > 0 && pendingPosition < mItems.size()) {
                    ((Common.BabyItem)mItems.get(pendingPosition)).isSelected = true;
                    adapter.notifyItemChanged(pendingPosition, pendingPosition);
                }
                selectedPosition = pendingPosition;
                pendingPosition = -1;
            }
        });
        // Closes this page when any screen broadcasts the destroy message, including this one
        // after a successful bind. `finish` always runs on the main thread, posting through
        // `MyApplication.mHandler` when the message arrives on another thread.
        registerMessageReceiver("s_message_destroy_activity", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if(Looper.myLooper() == Looper.getMainLooper()){
                    finish();
                } else{
                    MyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Rebuilds `mItems` from the baby and class managers, reusing any existing item with the same
     * id so that object is updated in place rather than recreated. Each reused item is removed
     * from the old list so it can match only once. It then orders the babies, pulls merge
     * candidates to the front, marks `bid` as selected and adds the tip header.
     */
    private void loadBabyItems() {
        List<BabyData> babies = babyMgr.getBabyList();
        List<LitClass> litClasses = BTEngine.singleton().getLitClassMgr().getLitClassList();

        List<BaseItem> babyItemList = new ArrayList<>();
        if (babies != null && babies.size() > 0) {
            for (int i = 0; i < babies.size(); i++) {
                BabyData baby = babies.get(i);
                if (baby == null) {
                    continue;
                }
                // Babies with a null id (treated as -1), babies the user is not a close relative
                // of, and pregnancy entries are left out of the list.
                long bid = babies.get(i).getBID() == null ? -1 : babies.get(i).getBID();
                if (bid < 0 || !Utils.closeRelative(baby) || Utils.isPregnancy(baby)) {
                    continue;
                }
                Common.BabyItem babyItem = null;
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        if (mItems.get(j) == null || mItems.get(j).itemType != S_TYPE_BABY) {
                            continue;
                        }
                        Common.BabyItem temp = (Common.BabyItem) mItems.get(j);
                        if (temp != null && temp.babyId == bid) {
                            temp.update(baby);
                            babyItem = temp;
                            mItems.remove(j);
                            break;
                        }
                    }
                }
                if (babyItem == null) {
                    babyItem = new Common.BabyItem(baby, S_TYPE_BABY);
                }
                babyItemList.add(babyItem);
            }
        }

        List<BaseItem> litClassItemList = new ArrayList<>();
        if(litClasses != null && !litClasses.isEmpty()){
            for(int i = 0; i < litClasses.size(); i++) {
                LitClass litClass = litClasses.get(i);
                if(litClass == null){
                    continue;
                }
                LitClassItem litClassItem = null;
                // A class with a null cid is matched as cid 0.
                long cid = (litClasses.get(i).getCid() != null ? litClasses.get(i).getCid() : 0);
                if(mItems != null) {
                    for(int j = 0; j < mItems.size(); j++){
                        if(mItems.get(j) == null || mItems.get(j).itemType != S_TYPE_CLASS) {
                            continue;
                        }
                        LitClassItem temp = (LitClassItem) mItems.get(j);
                        if(temp != null && temp.cid == cid){
                            temp.update(litClass);
                            litClassItem = temp;
                            mItems.remove(j);
                            break;
                        }
                    }
                }
                if (litClassItem == null) {
                    litClassItem = new LitClassItem(S_TYPE_CLASS, litClass);
                }
                litClassItemList.add(litClassItem);
            }
        }

        // The returned list holds only baby items drawn from the four priority groups; class items
        // and babies outside those groups do not appear in it.
        List<BaseItem> items = orderBabyItems(babyItemList, litClassItemList);
        // Runs before the selection loop, so `selectedPosition` reflects the final order.
        moveRepeatedBabiesFirst(items);

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null || items.get(i).itemType == S_TYPE_BABY) {
                Common.BabyItem babyItem = (Common.BabyItem) items.get(i);
                // The header is inserted at index 0 afterwards, so list index i becomes adapter
                // position i + 1; a baby at index 2 is recorded as position 3.
                if (babyItem.babyId == bid) {
                    babyItem.isSelected = true;
                    selectedPosition = i + 1;
                }
            }
        }
        // With no babies the header is not added, so an empty list shows the empty view instead of
        // a lone tip.
        if (items.size() > 0) {
            if (from == 0 || from == 6) {
                items.add(0, new BaseItem(S_TYPE_BIND_TIP));
            }else {
                items.add(0, new BaseItem(S_TYPE_RELATE_BABY_TIP));
            }
        }
        this.mItems = items;
        if (mItems == null || mItems.size() == 0) {
            setEmptyVisible(true, false, null);
        } else {
            adapter.setItems(mItems);
            recyclerView.setAdapter(adapter);
            setEmptyVisible(false, false, null);
        }
    }

    /**
     * Builds the order in four groups, removing each group from `items` before the next scan so a
     * baby lands in the first group it fits. The groups are positive `order`, sorted descending;
     * babies created by the current user; `right == 1`; and relationships `Utils.isOlder` accepts.
     * Pregnancy entries are then dropped. `items` is modified by this call.
     */
    private List<BaseItem> orderBabyItems(List<BaseItem> items, List<BaseItem> litClassItems) {
        List<BaseItem> orderList = new ArrayList<BaseItem>();
        List<BaseItem> list = new ArrayList<BaseItem>();

        for (BaseItem item : items) {
            if (item != null && item.itemType == S_TYPE_BABY) {
                Common.BabyItem baby = (Common.BabyItem) item;
                if (baby.order > 0) {
                    list.add(baby);
                }
            }
        }
        items.removeAll(list);
        if (list.size() > 1) {
            // Sorts by `order` from high to low: orders 1, 3, 2 become 3, 2, 1. Equal orders
            // compare as 0 and keep their relative order.
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareBabyOrder((Common.BabyItem) lhs, (Common.BabyItem) rhs);
                }

                public int compareBabyOrder(Common.BabyItem item1, Common.BabyItem item2) {
                    if (item1.order > item2.order) {
                        return -1;
                    } else if (item1.order == item2.order) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
        if (!list.isEmpty()) {
            orderList.addAll(list);
        }

        // Babies are checked against the signed-in user's id from `UserMgr`.
        list = new ArrayList<>();
        for (BaseItem item : items) {
            if (item != null && item.itemType == S_TYPE_BABY) {
                Common.BabyItem baby = (Common.BabyItem) item;
                if (baby.creator == BTEngine.singleton().getUserMgr().getUID()) {
                    list.add(baby);
                }
            }
        }
        items.removeAll(list);
        if (!list.isEmpty()) {
            orderList.addAll(list);
        }

        list = new ArrayList<BaseItem>();
        for (BaseItem item : items) {
            if (item != null && item.itemType == S_TYPE_BABY) {
                Common.BabyItem baby = (Common.BabyItem) item;
                if (baby.right == 1) {
                    list.add(baby);
                }
            }
        }
        items.removeAll(list);
        if (!list.isEmpty()) {
            orderList.addAll(list);
        }

        list = new ArrayList<BaseItem>();
        for (BaseItem item : items) {
            if (item != null && item.itemType == S_TYPE_BABY) {
                Common.BabyItem baby = (Common.BabyItem) item;
                if (Utils.isOlder(baby.relationship)) {
                    list.add(baby);
                }
            }
        }
        items.removeAll(list);
        if (!list.isEmpty()) {
            orderList.addAll(list);
        }

        // Entries whose `isPregnancy` is 1 are filtered from the combined result.
        List<BaseItem> remainBabyList = new ArrayList<>();
        for (int i = 0; i < orderList.size(); i++) {
            if (((Common.BabyItem) orderList.get(i)).isPregnancy != 1) {
                remainBabyList.add(orderList.get(i));
            }
        }
        return remainBabyList;
    }

    /**
     * Reads the stored pair of repeated baby ids from `Config` and moves the matching baby items
     * to the front, in the order they are found. The scan stops once both are found. If either id
     * is not in the list, the stored pair is cleared.
     */
    private void moveRepeatedBabiesFirst(List<BaseItem> items) {
        List<BaseItem> snList = new ArrayList<>();
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        Config config = BTEngine.singleton().getConfig();
        mergeBid1 = 0;
        mergeBid2 = 0;
        if (items != null) {
            Common.BabyItem babyItem;
            // The pair is stored as one string and split into bids by `BabyMgr.makeBids`; the two
            // fields are reset each call so a stale pair never survives.
            String merge = config.getRepeatedBabysNeed2Merge();
            if (!TextUtils.isEmpty(merge)) {
                long[] mergeBids = babyMgr.makeBids(merge);
                if (mergeBids != null) {
                    for (BaseItem item : items) {
                        if (item != null && item.itemType == S_TYPE_BABY) {
                            babyItem = (Common.BabyItem) item;
                            if (babyItem.babyId == mergeBids[0]) {
                                mergeBid1 = mergeBids[0];
                                snList.add(item);
                                if (mergeBid2 > 0)
                                    break;
                            } else if (babyItem.babyId == mergeBids[1]) {
                                mergeBid2 = mergeBids[1];
                                snList.add(item);
                                if (mergeBid1 > 0)
                                    break;
                            }
                        }
                    }
                }
                // Clearing happens even when only one of the two babies is present.
                if (mergeBid1 == 0 || mergeBid2 == 0) {
                    config.setRepeatedBabysNeed2Merge(null);
                }
            }
            // Does nothing when `snList` is empty, so the order is kept when there is no merge
            // pair.
            items.removeAll(snList);
            items.addAll(0, snList);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        // Headers, class rows and out-of-range positions are ignored.
        if (mItems == null || position < 0 || position >= mItems.size()
                || mItems.get(position).itemType != S_TYPE_BABY) {
            return;
        }

        Common.BabyItem babyItem = (Common.BabyItem) mItems.get(position);
        if (babyItem == null) {
            return;
        }

        // The bind flow checks the network before continuing, then passes the Wi-Fi details and
        // the tapped baby to the device-binding screen. Other flows only react to a baby that is
        // not already selected.
        if (from == 0 || from == 6) {
            if (!NetWorkUtils.networkIsAvailable(this)) {
                CommonUI.showTipInfo(this, R.string.err_network);
                return;
            }
            HdBindDeviceActivity.startActivityFromBind(this, address, ssid, password, babyItem.babyId, from);
        } else {
            if (!babyItem.isSelected) {
                showRelateConfirmDialog(position);
            }
        }
    }

    /**
     * Takes the adapter position of the tapped baby and uses its nickname in the prompt text;
     * nothing changes locally until the server answers.
     */
    private void showRelateConfirmDialog(final int position) {
        if (!NetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showError(this, getString(R.string.err_network));
            return;
        }
        Common.BabyItem item = (Common.BabyItem) mItems.get(position);
        BTDialog.showCommonDialog(this, getString(R.string.str_prompt),
                getString(R.string.str_hd_relate_baby_dialog_tip, item.nickName),
                R.layout.bt_custom_hdialog, true, getString(R.string.str_confirm), getString(R.string.str_cancel)
                , new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The network is checked again on confirm because it may have dropped
                        // while the dialog was open.
                        if (!NetWorkUtils.networkIsAvailable(HdRelateBabyActivity.this)) {
                            CommonUI.showError(HdRelateBabyActivity.this, getString(R.string.err_network));
                            return;
                        }
                        // The position is stored before posting so the response handler knows
                        // which row to check; `requestId` then ties that response to this click.
                        pendingPosition = position;
                        Common.BabyItem positiveItem = (Common.BabyItem) mItems.get(position);
                        requestId = hdMgr.postBindBabyUpdate(deviceId, positiveItem.babyId, hdUid);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_relate_baby;
    }

    @Override
    public String getPageName() {
        // Page name passed to `AliAnalytics.logAiV3` when the link is completed.
        return "AI_RELATE_BABY";
    }
}
