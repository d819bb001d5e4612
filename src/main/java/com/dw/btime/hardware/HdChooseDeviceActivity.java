/*
 * Shows the user's bound hardware devices, read from the HdMgr cache, in one of two modes chosen
 * by the "from" extra. In the chooser mode a tap opens the device's home screen; in the manage
 * mode the device whose hdUid came in is marked selected, and it can be switched or unbound.
 * initDataV1 shows the cached list at once and asks for a refresh. Message receivers for that
 * refresh, device updates, switch results and unbind results all go back through updateDeviceItems
 * or the selection fields. mItems, selectedItem, hdUid and the two request ids are shared by those
 * callbacks and by the click handlers.
 */
package com.dw.btime.hardware;

import android.app.Activity;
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
import com.dw.btime.MainTabActivity;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.NetWorkUtils;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.HdMgr;
import com.dw.btime.hardware.adapter.HdChooseDeviceAdapter;
import com.dw.btime.hardware.helper.HdMusicController;
import com.dw.btime.hardware.model.HDBindInfoItem;
import com.dw.btime.hardware.model.HdDividerItem;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HdChooseDeviceActivity extends BTUrlBaseActivity implements OnItemClickListener {

    /**
     * These values are both item view types and launch modes: S_TYPE_ADD_NEW_HARDWARE doubles as
     * the chooser mode and S_TYPE_DIVIDER as the manage mode.
     */
    public static final int S_TYPE_HARDWARE       = 2;
    public static final int S_TYPE_DIVIDER        = 3;
    public static final int S_TYPE_ADD_NEW_HARDWARE  = 4;
    public static final int S_TYPE_UNBIND_HARDWARE = 5;

    private HdChooseDeviceAdapter adapter;
    private RecyclerListView recyclerView;

    private HdMgr hdMgr;
    /**
     * Set in initUIParams so the first onResume after creation does not call resumeRecyclerView;
     * later resumes do.
     */
    private boolean skipNextResume;
    /**
     * The list item whose hdUid equals hdUid; confirmUnbind does nothing while it is null.
     */
    private HDBindInfoItem selectedItem;
    /**
     * Defaults to -1 when the extra is absent, and only values above zero mark an item as
     * selected.
     */
    private long hdUid;
    private int from;
    /**
     * Request ids returned by HdMgr; responses carrying any other id are ignored, and 0 means no
     * request has been sent.
     */
    private int unbindRequestId;
    private int bindDevicesRequestId;
    private BTWaittingDialog waittingDialog;

    /**
     * Opens the chooser mode without an hdUid, so no row is shown as selected.
     */
    public static void startActivity(Context activity) {
        Intent intent = new Intent(activity, HdChooseDeviceActivity.class);
        intent.putExtra("from", S_TYPE_ADD_NEW_HARDWARE);
        activity.startActivity(intent);
    }

    /**
     * Opens the manage mode, passing the hdUid of the currently selected device so its row starts
     * marked.
     */
    public static void startActivityFromSetting (Activity activity, long hdUid){
        Intent intent = new Intent(activity, HdChooseDeviceActivity.class);
        intent.putExtra("hdUid", hdUid);
        intent.putExtra("from", HdChooseDeviceActivity.S_TYPE_DIVIDER);
        activity.startActivity(intent);
    }

    @Override
    public void initUIParams(){
        super.initUIParams();
        hdMgr = BTEngine.singleton().getHdMgr();
        Intent intent = getIntent();
        from = intent.getIntExtra("from", S_TYPE_ADD_NEW_HARDWARE);
        hdUid = intent.getLongExtra("hdUid", -1);
        skipNextResume = true;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        if (from == S_TYPE_DIVIDER) {
            mTitleBar.setTitle(R.string.str_hd_manager_hardware_title);
        } else {
            mTitleBar.setTitle(R.string.str_hd_choose_hardware_title);
        }
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                onBackPressed();
            }
        });
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        recyclerView = (RecyclerListView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Created here so onResume and onStop never see a null adapter; updateDeviceItems builds
        // and attaches a fresh one on each rebuild.
        adapter = new HdChooseDeviceAdapter(recyclerView, getPageName());
        recyclerView.setItemClickListener(this);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_choose_device;
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // With cached devices the list appears before the network answers; otherwise a different
        // state is set until the refresh arrives.
        List<HDBindInfo> devices = BTEngine.singleton().getHdMgr().getBindDevicesCache();
        if (devices != null && !devices.isEmpty()) {
            updateDeviceItems();
            setState(0, false, false, true);
        } else {
            setState(1, false, true, true);
        }
        // The two modes call different getBindDevices overloads; either way the id is kept so
        // registerBindDevicesReceiver can match the response.
        if (from == S_TYPE_DIVIDER) {
            bindDevicesRequestId = BTEngine.singleton().getHdMgr().getBindDevices();
        } else {
            bindDevicesRequestId = BTEngine.singleton().getHdMgr().getBindDevices(true);
        }
    }

    /**
     * Rebuilds mItems from the HdMgr cache: a leading divider, one row per non-null device, then
     * mode-specific trailing rows, and finally a new adapter.
     */
    private void updateDeviceItems() {
        List<HDBindInfo> devices = BTEngine.singleton().getHdMgr().getBindDevicesCache();
        List<BaseItem> items = new ArrayList<>();
        if (devices != null && devices.size() > 0) {
            for (int i = 0; i < devices.size(); i++) {
                HDBindInfo info = devices.get(i);
                if (info == null) {
                    continue;
                }
                String deviceId = info.getDeviceId();
                HDBindInfoItem item = null;
                // reuse the existing item of the same device
                if (mItems != null) {
                    // A matched old item is removed from mItems, so two devices with the same id
                    // claim different old items; an empty device id is never matched.
                    for (int j = 0; j < mItems.size(); j++) {
                        if (mItems.get(j) == null) {
                            continue;
                        }
                        if (mItems.get(j).itemType == S_TYPE_HARDWARE) {
                            HDBindInfoItem tmp = (HDBindInfoItem) mItems.get(j);
                            if (TextUtils.equals(tmp.getDeviceId(), deviceId) && !TextUtils.isEmpty(deviceId)) {
                                item = tmp;
                                item.update(info);
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                if (item == null) {
                    item = new HDBindInfoItem(S_TYPE_HARDWARE, info);
                }
                item.setFrom(from);
                // For example, with hdUid 42 only the row whose hdUid is 42 is selected; with
                // hdUid -1 every row is cleared.
                if (item.getHdUid() == hdUid && hdUid>0) {
                    selectedItem = item;
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
                item.setHasBottomLine(true);
                items.add(item);
            }
            // The 18 divider is inserted whenever the cache list is non-empty, even when all its
            // entries are null.
            items.add(0, new HdDividerItem(S_TYPE_DIVIDER, 18));
        }

        switch (from) {
            case S_TYPE_ADD_NEW_HARDWARE:
                items.add(new BaseItem(S_TYPE_ADD_NEW_HARDWARE));
                break;
            case S_TYPE_DIVIDER:
                items.add(new BaseItem(S_TYPE_ADD_NEW_HARDWARE));
                items.add(new HdDividerItem(S_TYPE_DIVIDER, 56));
                // With no devices items holds just the add row and a divider (size 2), so no
                // unbind row appears; one device gives size 4 and adds it.
                if (items.size() > 2) {
                    items.add(new BaseItem(S_TYPE_UNBIND_HARDWARE));
                }
                break;
            default:
                break;
        }
        mItems = items;
        // Both known modes always append the add row, so the list is empty only for any other
        // "from" value with no devices.
        if (mItems != null && mItems.size() > 0) {
            adapter = new HdChooseDeviceAdapter(recyclerView, getPageName());
            adapter.setItems(mItems);
            recyclerView.setAdapter(adapter);
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start so the list reflects cache changes made while another screen, such
        // as the bind flow, was on top.
        updateDeviceItems();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerBindDevicesReceiver();
        registerUnbindReceiver();

        // When the cache is empty after an update there is nothing left to show, so the screen
        // closes; finish is posted to the main thread when the message arrives on another thread.
        registerMessageReceiver("s_message_update_device",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                         List<HDBindInfo> devices = BTEngine.singleton().getHdMgr().getBindDevicesCache();

                         if (devices != null && devices.size() != 0) {
                             updateDeviceItems();
                         } else {
                             if (Looper.myLooper() == Looper.getMainLooper()) {
                                 finish();
                             } else {
                                 MyApplication.mHandler.post(new Runnable() {
                                     @Override
                                     public void run() {
                                         finish();
                                     }
                                 });
                             }
                         }
                    }
                });

        // Answers the delayed s_message_change_device sent from onItemClick; the wait dialog
        // closes in every mode, but selection changes only in manage mode.
        registerMessageReceiver("s_message_change_device_result", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                dismissDeviceWaitDialog();

                if (from != S_TYPE_DIVIDER) {
                    return;
                }
                HDBindInfo hdBindInfo = (HDBindInfo) msg.obj;
                if (hdBindInfo == null || TextUtils.isEmpty(hdBindInfo.getDeviceId())) {
                    return;
                }
                String deviceId = hdBindInfo.getDeviceId();

                for (int i = 0; i < mItems.size(); i++) {
                    if (mItems.get(i).itemType == S_TYPE_HARDWARE) {
                        HDBindInfoItem tmp = (HDBindInfoItem) mItems.get(i);
                        // The matched row becomes selected and replaces hdUid and selectedItem;
                        // any other previously selected row is cleared, so at most one stays
                        // marked.
                        if (TextUtils.equals(deviceId, tmp.getDeviceId())) {
                            tmp.setSelected(true);
                            hdUid = tmp.getHdUid();
                            selectedItem = tmp;
                            adapter.notifyItemChanged(i,i);
                        } else if (tmp.isSelected()) {
                            tmp.setSelected(false);
                            adapter.notifyItemChanged(i,i);
                        }
                    }
                }
            }
        });

    }

    private void registerBindDevicesReceiver() {
        registerMessageReceiver("/hd/bind/devices/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A zero id means no refresh was requested, so broadcast responses are ignored.
                if (bindDevicesRequestId == 0) {
                    return;
                }
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == bindDevicesRequestId) {
                    setState(0, false, false, true);
                    if (isMessageOK(msg)) {
                        updateDeviceItems();
                    } else {
                        // A failed refresh shows the empty view only when nothing is listed, so
                        // cached rows stay visible.
                        if (mItems == null || mItems.size() == 0) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });
    }

    private void registerUnbindReceiver() {
        registerMessageReceiver("/hd/bind/remove",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // The device wait dialog is closed before the id check, so any remove
                        // response closes it, including one for another request.
                        dismissDeviceWaitDialog();
                        int requestId = msg.getData().getInt("requestId", 0);
                        if (unbindRequestId == 0 || requestId != unbindRequestId) {
                            return;
                        }
                        hideBTWaittingDialog();
                        CommonRes res = (CommonRes) msg.obj;
                        // On success the hdUid is removed from the music controller,
                        // MainTabActivity is brought forward with the activities above it cleared,
                        // and HdMgr is told of the unbind.
                        if (isMessageOK(msg)) {
                            HdMusicController.getInstance().unBindHdUid(hdUid);
                            Intent intent = new Intent(HdChooseDeviceActivity.this, MainTabActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(intent);
                            BTEngine.singleton().getHdMgr().sendUnBind(hdUid);
                            AliAnalytics.logAiV3(getPageName(), "Relieve", null, null);
                        } else {
                            // A server error text is preferred; otherwise the error code in arg1
                            // is shown.
                            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                CommonUI.showError(HdChooseDeviceActivity.this, getErrorInfo(msg));
                            } else {
                                CommonUI.showError(HdChooseDeviceActivity.this, msg.arg1);
                            }
                        }

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumeRecyclerView runs on returns to this screen, not on the first resume after
        // creation.
        if (skipNextResume) {
            skipNextResume = false;
        } else {
            adapter.resumeRecyclerView();
        }
        // Tells the adapter whether the page is visible; it is cleared again in onStop.
        adapter.isResume = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.isResume = false;
    }

    /**
     * This name is also passed to each adapter and to every analytics call, so it depends on the
     * launch mode.
     */
    @Override
    public String getPageName() {
        if (from == S_TYPE_ADD_NEW_HARDWARE) {
            return "AI_CHOOSE_DEVICE";
        } else if (from == S_TYPE_DIVIDER) {
            return "AI_DEVICE_MANAGE";
        } else {
            return super.getPageName();
        }
    }

    @Override
    public void onItemClick(BaseRecyclerHolder holder, final int position) {
        // Rejects taps that arrive while the list is empty or after it was rebuilt shorter than
        // the tapped position.
        if (mItems == null || mItems.size() == 0) {
            return;
        }
        if(position < 0 || position >= mItems.size()){
            return;
        }
        BaseItem item = mItems.get(position);
        if (item == null) {
            return;
        }
        final long deviceHdUid;
        final Message msg;
        switch (item.itemType) {
            case S_TYPE_ADD_NEW_HARDWARE:
                HashMap<String, String> map = new HashMap<>();
                map.put("Type", "Bind");
                AliAnalytics.logAiV3(getPageName(), "Click", null, map);
                HdBindTipActivity.startActivity(this,0);
                break;
            case S_TYPE_HARDWARE:
                if (!(item instanceof HDBindInfoItem)) {
                    return;
                }
                // The device is read again from the cache by id instead of from the row, so the
                // latest cached data is used.
                HDBindInfo info = BTEngine.singleton().getHdMgr().getBindDeviceCache(((HDBindInfoItem) item).getDeviceId());

                // A missing hdUid becomes -1, which can never equal a passed hdUid above zero.
                deviceHdUid = info.getHdUid() == null ? -1 : info.getHdUid();
                if (from == S_TYPE_ADD_NEW_HARDWARE) {
                    HdHomeActivity.startHDHomeActivity(this, info.getDeviceId());
                } else if (from == S_TYPE_DIVIDER) {
                    if (!NetWorkUtils.networkIsAvailable(this)) {
                        CommonUI.showTipInfo(this, R.string.err_network);
                        return;
                    }
                    // Tapping the device that is already selected does nothing.
                    if (deviceHdUid == hdUid) {
                        return;
                    }
                    showDeviceWaitDialog();
                    msg = new Message();
                    msg.obj = info;
                    // The switch request goes out through the message looper after 500 ms; its
                    // result comes back as s_message_change_device_result, which closes the wait
                    // dialog.
                    MyApplication.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BTEngine.singleton().getMessageLooper().sendMessage("s_message_change_device", msg);
                        }
                    } ,500);
                }
                    // Logged in both modes, but not when the manage branch returned early for no
                    // network or the current device.
                    AliAnalytics.logAiV3(getPageName(), "Click", info.getLogTrackInfo(), null);
                break;
            case S_TYPE_UNBIND_HARDWARE:
                confirmUnbind();
                break;
        }
    }

    /**
     * Network is checked both before the dialog and again on confirm, since the connection can
     * drop while the dialog is open.
     */
    private void confirmUnbind() {
        if (!NetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showTipInfo(this, R.string.err_network);
            return;
        }
        if (selectedItem == null) {
            return;
        }
        // The title names the selected device's screen name, or the default AI name when it has no
        // user data.
        BTDialog.showCommonDialog(this,
                selectedItem.getHdUserData() == null ? getString(R.string.str_hd_unbind_device_dialog_tip, getString(R.string.str_hd_ai_name)) :
                        getString(R.string.str_hd_unbind_device_dialog_tip,
                                selectedItem.getHdUserData().getScreenName()),
                getString(R.string.str_hd_unbind_device_dialog_content),
                R.layout.bt_custom_hdialog, true,
                getString(R.string.str_hd_unbind_device_dialog_confirm),
                getString(R.string.str_cancel),
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (!NetWorkUtils.networkIsAvailable(HdChooseDeviceActivity.this)) {
                            CommonUI.showTipInfo(HdChooseDeviceActivity.this, R.string.err_network);
                            return;
                        }
                        final String deviceId = selectedItem.getDeviceId();
                        final String productId = selectedItem.getProductId();
                        final String deviceSn = selectedItem.getDeviceSn();
                        showBTWaittingDialog();
                        // The returned id is kept so registerUnbindReceiver handles only this
                        // request's response; hdUid is the value of the selected row.
                        unbindRequestId = hdMgr.postUnbindHardware(deviceId ,-1 ,productId ,deviceSn ,hdUid);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * An existing dialog is hidden first so only one is ever shown; cancelling it closes the whole
     * screen.
     */
    private void showDeviceWaitDialog() {
        if (waittingDialog != null) {
            waittingDialog.hideWaittingDialog();
            waittingDialog = null;
        }
        waittingDialog = new BTWaittingDialog(this, false, null);
        waittingDialog.updateTitle(getString(R.string.str_hd_changing_device));
        waittingDialog.showWaittingDialog();
        waittingDialog.setOnBTCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    /**
     * Clears the field after hiding, so repeated calls from several receivers are harmless.
     */
    private void dismissDeviceWaitDialog() {
        if (waittingDialog != null) {
            waittingDialog.hideWaittingDialog();
            waittingDialog = null;
        }
    }

}
