/*
 * Activity for the settings of one bound hardware device, keyed by hdUid taken from HdMgr. It has
 * a light slider, a volume picker (50 to 100 in steps of 10), pose and child-lock toggles, and
 * links to other device screens. A change to a control first checks the network and then the
 * cached online status. When both pass, it shows a wait dialog, builds a full config from the
 * widgets plus cached fields, and sends it through HdMgr, keeping the returned request id. Replies
 * and timeouts come back through message-looper receivers that match those ids. Each outcome ends
 * in applyAisConfig, which repaints the widgets from the config cache and dismisses the dialog.
 */
package com.dw.btime.hardware;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.NetWorkUtils;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.im.AISConfigPushRespData;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.HdMgr;
import com.dw.btime.hardware.model.HDBindInfoItem;
import com.dw.btime.hardware.model.HdVolumeItem;
import com.dw.btime.hardware.model.ai.HdAisConfigItem;
import com.dw.btime.hardware.model.ai.HdAisDeviceStatusItem;
import com.dw.btime.hardware.utils.HDUtils;
import com.dw.btime.hardware.view.HdActionBar;
import com.dw.btime.hardware.view.HdVolumeSelectView;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.ToggleButtonH;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 硬件设置界面
 */

public class HdSettingActivity extends BTUrlBaseActivity implements View.OnClickListener {
    /**
     * Uid of the device being configured. It is read from HdMgr in initIntent and replaced when a
     * device-change message arrives. Every receiver drops messages whose sender uid differs from
     * it.
     */
    private long hdUid;
    private HdMgr hdMgr;
    private HdActionBar actionBar;
    private HDBindInfoItem bindInfoItem;
    /**
     * Request id returned by sendGetAisConfig, compared with msg.what in the reply and timeout
     * receivers. It is reset to 0 once consumed. Receivers return early when msg.what is 0, so a
     * cleared id can never match again.
     */
    private int pendingGetConfigId;
    /**
     * Request id of the last sendSetAisConfig. It follows the same matching and clearing rule as
     * pendingGetConfigId, and the timeout receiver uses it to decide whether to show a failure
     * toast.
     */
    private int pendingSetConfigId;
    private SeekBar lightSeekBar;
    private TextView volumeTv;
    private ToggleButtonH poseToggle;
    private ToggleButtonH childLockToggle;
    /**
     * Gates every control change: when it is null or not online, the change is refused, an error
     * toast is shown and the widgets are repainted from the cache.
     */
    private HdAisDeviceStatusItem deviceStatusItem;// 设备在离线状态item
    /**
     * At most one dialog is held here; showDeviceWaitDialog hides any previous one before creating
     * a new one.
     */
    private BTWaittingDialog waittingDialog;

    /**
     * Starts the screen with no extras, because initIntent takes the device uid from HdMgr rather
     * than from the intent.
     */
    public static void startSettingActivity(Context context) {
        Intent intent = new Intent(context, HdSettingActivity.class);
        context.startActivity(intent);
    }
    /**
     * Six HdVolumeItem entries whose values are 50, 60, 70, 80, 90 and 100, built in initVolume;
     * the index in this list is the picker position.
     */
    private List<BaseItem> volumeItems;
    private HdVolumeSelectView volumeSelectView;
    /**
     * Records which control sent the pending set request; only the timeout receiver reads it, to
     * choose the matching failure toast.
     */
    private int operateType; // 当前操作类型
    public static final int S_OPERATE_LIGHT = 0;// 操作灯亮度
    public static final int S_OPERATE_VOLUME = 1;// 操作音量
    public static final int S_OPERATE_POSE = 2;//操作姿态纠正
    public static final int S_OPERATE_CHILD_LOCK = 3;//操作童锁
    /**
     * Initial slider position, shown until a cached or fetched config is applied.
     */
    public static final int S_MAX_LIGHT = 100;
    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        hdMgr = BTEngine.singleton().getHdMgr();
        hdUid = hdMgr.getHdUid();
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
        // Builds both items from whatever HdMgr has cached for hdUid, so the online check in the
        // listeners works before any live status message arrives.
        HDBindInfo bindInfo = hdMgr.getBindDeviceCacheByHdUid(hdUid);
        bindInfoItem = new HDBindInfoItem(0, bindInfo);
        AISDeviceStatusRespData deviceStatusRespData = hdMgr.getAisDeviceStatusCache(hdUid);
        deviceStatusItem = new HdAisDeviceStatusItem(0, deviceStatusRespData);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_setting;
    }

    @Override
    public void initViewsV1() {
        // Binds the title bar, rows and controls, then builds the volume picker before attaching
        // the control listeners.
        super.initViewsV1();
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.str_hd_setting_title);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                onBackPressed();
            }
        });
        lightSeekBar = findViewById(R.id.light_seek_bar);
        // Starts the slider at S_MAX_LIGHT until applyAisConfig sets the real value.
        lightSeekBar.setProgress(S_MAX_LIGHT);
        volumeTv = findViewById(R.id.volume_tv);
        findViewById(R.id.volume_fl).setOnClickListener(this);
        findViewById(R.id.device_manage_fl).setOnClickListener(this);
        findViewById(R.id.net_fl).setOnClickListener(this);
        findViewById(R.id.relate_baby_fl).setOnClickListener(this);
        findViewById(R.id.about_fl).setOnClickListener(this);
        findViewById(R.id.self_check_fl).setOnClickListener(this);
        poseToggle = findViewById(R.id.pose_tg);
        childLockToggle = findViewById(R.id.child_lock_tg);
        // initVolume also creates actionBar, which onClick and the picker callbacks use.
        initVolume();
        initListeners();
    }

    private void initListeners(){
        // While touchBlocked is true the listener consumes every touch, so the slider cannot move
        // during a light request. applyAisConfig clears the flag when a reply, timeout or fallback
        // arrives.
        lightSeekBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (touchBlocked) {
                    return true;
                }
                return false;
            }
        });
        lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!NetWorkUtils.networkIsAvailable(HdSettingActivity.this)) {
                    CommonUI.showTipInfo(HdSettingActivity.this, R.string.err_network);
                    AISConfigPushRespData respData = hdMgr.getAisConfigCache(hdUid);
                    applyAisConfig(respData);
                    return;
                }
                if (deviceStatusItem != null && deviceStatusItem.isOnLine()) {
                    touchBlocked = true;
                    operateType = S_OPERATE_LIGHT;
                    showDeviceWaitDialog();
                    sendConfig();
                } else {
                    CommonUI.showHdErrorToast(HdSettingActivity.this, R.string.str_hd_setting_set_light_failure);
                    AISConfigPushRespData respData = hdMgr.getAisConfigCache(hdUid);
                    applyAisConfig(respData);
                }
            }
        });

        // The wait dialog appears at once, but the network and online checks and the send run
        // after poseToggle.getScrollDuration() ms. Every failure path goes through applyAisConfig,
        // which dismisses that dialog.
        poseToggle.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                showDeviceWaitDialog();
                MyApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!NetWorkUtils.networkIsAvailable(HdSettingActivity.this)) {
                            CommonUI.showTipInfo(HdSettingActivity.this, R.string.err_network);
                            AISConfigPushRespData respData = hdMgr.getAisConfigCache(hdUid);
                            applyAisConfig(respData);
                            return;
                        }
                        if (deviceStatusItem != null && deviceStatusItem.isOnLine()) {
                            operateType = S_OPERATE_POSE;
                            sendConfig();
                        } else {
                            CommonUI.showHdErrorToast(HdSettingActivity.this, R.string.str_hd_setting_set_pose_failure);
                            AISConfigPushRespData respData = hdMgr.getAisConfigCache(hdUid);
                            applyAisConfig(respData);
                        }
                    }
                }, poseToggle.getScrollDuration());
                // The analytics status is "1" when the toggle was turned on and "0" when it was
                // turned off.
                HashMap<String, String> prop= new HashMap<>();
                prop.put("status", on ? "1" : "0");
                String cp = null;
                AliAnalytics.logAiV3(getPageName(), "Click_Posture", cp, prop);
            }
        });

        // Follows the same deferred flow as the pose toggle. Here the wait dialog is shown only
        // after the device is found online, inside the delayed runnable.
        childLockToggle.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                MyApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!NetWorkUtils.networkIsAvailable(HdSettingActivity.this)) {
                            CommonUI.showTipInfo(HdSettingActivity.this, R.string.err_network);
                            AISConfigPushRespData respData = hdMgr.getAisConfigCache(hdUid);
                            applyAisConfig(respData);
                            return;
                        }
                        if (deviceStatusItem != null && deviceStatusItem.isOnLine()) {
                            operateType = S_OPERATE_CHILD_LOCK;
                            showDeviceWaitDialog();
                            sendConfig();
                        } else {
                            CommonUI.showHdErrorToast(HdSettingActivity.this, R.string.str_hd_setting_set_child_lock_failure);
                            AISConfigPushRespData respData = hdMgr.getAisConfigCache(hdUid);
                            applyAisConfig(respData);
                        }
                    }
                }, poseToggle.getScrollDuration());
                HashMap<String, String> prop= new HashMap<>();
                prop.put("status", on ? "1" : "0");
                String cp = null;
                AliAnalytics.logAiV3(getPageName(), "Click_Lock", cp, prop);
            }
        });
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        if (hdUid > 0) {
            AISConfigPushRespData respData = hdMgr.getAisConfigCache(hdUid);
            applyAisConfig(respData);
            pendingGetConfigId = hdMgr.sendGetAisConfig(hdUid);
        }
    }

    /**
     * Creates the six items from i * 10 + 50; for example, i = 3 gives 80. It then inflates the
     * picker view and creates the action bar that hosts it. onClick calls it again if actionBar
     * has been cleared.
     */
    public void initVolume(){
        volumeItems = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            HdVolumeItem volumeItem = new HdVolumeItem(0, i * 10 + 50, false);
            volumeItems.add(volumeItem);
        }
        volumeSelectView = (HdVolumeSelectView) LayoutInflater.from(this).inflate(R.layout.view_hd_volume, null);
        volumeSelectView.setOnVolumeSelectClickListener(new HdVolumeSelectView.OnVolumeSelectClickListener() {
            @Override
            public void onVolumeCloseClick() {
                actionBar.dismiss();
            }

            @Override
            public void onVolumeSelectClick(int position) {
                // The position indexes volumeItems directly; for example, position 2 yields the
                // value 70.
                HdVolumeItem volumeItem = (HdVolumeItem) volumeItems.get(position);
                int value = volumeItem.getValue();
                // The selection mark moves before the network check. On failure, applyAisConfig
                // marks the cached value again.
                updateVolumeListView(value);
                actionBar.dismiss();
                if (!NetWorkUtils.networkIsAvailable(HdSettingActivity.this)) {
                    CommonUI.showTipInfo(HdSettingActivity.this, R.string.err_network);
                    AISConfigPushRespData respData = hdMgr.getAisConfigCache(hdUid);
                    applyAisConfig(respData);
                    return;
                }
                // This is set only after the network check, so that sendConfig picks up
                // the chosen value.
                volumeTv.setText(String.valueOf(value));
                if (deviceStatusItem != null && deviceStatusItem.isOnLine()) {
                    operateType = S_OPERATE_VOLUME;
                    showDeviceWaitDialog();
                    sendConfig();
                } else {
                    CommonUI.showHdErrorToast(HdSettingActivity.this, R.string.str_hd_setting_set_volume_failure);
                    AISConfigPushRespData respData = hdMgr.getAisConfigCache(hdUid);
                    applyAisConfig(respData);
                }
            }
        });
        volumeSelectView.setInfo(volumeItems);
        actionBar = new HdActionBar(this);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Registers four receivers: device status, IM replies, request timeouts, and device or
        // baby binding changes.
        super.onRegisterMessageReceiver();
        registerAisStatusReceiver();
        registerAisMsgReceiver();
        registerAisTimeoutReceiver();
        registerDeviceChangeReceiver();
    }

    private void registerAisStatusReceiver(){
        // Messages with what == 0 or from another device are ignored. The status item is refreshed
        // from HdMgr's cache, not from the message. A non-empty content is then stored and applied
        // as the new config.
        registerMessageReceiver("im_ais_status", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg aisMsg = (AISBaseMsg) msg.obj;
                int error = msg.what;
                int msgType = aisMsg.getMsgType() == null ? -1 : aisMsg.getMsgType();
                long sendUid = aisMsg.getSendUid() == null ? -1 : aisMsg.getSendUid();
                String content = aisMsg.getContent();
                if (error == 0) {
                    return;
                }
                if (sendUid != hdUid) {
                    return;
                }
                AISDeviceStatusRespData deviceStatusRespData = hdMgr.getAisDeviceStatusCache(hdUid);
                // Creates the status item if it is missing, otherwise updates the existing one in
                // place, so the online checks in the listeners see the new state.
                if (deviceStatusItem == null) {
                    deviceStatusItem = new HdAisDeviceStatusItem(deviceStatusRespData);
                } else {
                    deviceStatusItem.update(deviceStatusRespData);
                }
                updateConfig(content);
            }
        });

    }

    private void registerDeviceChangeReceiver(){
        registerMessageReceiver("s_message_change_device", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Switches the screen to another device. It updates the bind item, stores the new
                // uid in a fresh intent, rebuilds the items from the cache and requests that
                // device's config. Then it forwards the same message under the result key.
                HDBindInfo newInfo = (HDBindInfo) msg.obj;
                if (newInfo != null) {
                    bindInfoItem.update(newInfo);
                    Intent intent = new Intent();
                    intent.putExtra("hdUid", bindInfoItem.getHdUid());
                    setIntent(intent);
                    hdUid = bindInfoItem.getHdUid();
                    initUIParams();
                    initDataV1();
                    BTEngine.singleton().getMessageLooper().sendMessage("s_message_change_device_result", msg);
                }
            }
        });
        // Refreshes the bind info after a baby is related. Any exception from the cast or the
        // update is caught and ignored, leaving the previous bind info in place.
        registerMessageReceiver("S_MESSAGE_RELATE_BABY", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                try {
                    HDBindInfo hdBindInfo = (HDBindInfo)msg.obj;
                    bindInfoItem.update(hdBindInfo);
                } catch (Exception e) {

                }
            }
        });
    }


    private void registerAisMsgReceiver() {
        registerMessageReceiver("im_ais_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The handler body is posted to the UI thread because it can touch views through
                // applyAisConfig.
                HdSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AISBaseMsg aisMsg = (AISBaseMsg) msg.obj;
                        int error = msg.what;
                        int msgType = aisMsg.getMsgType() == null ? -1 : aisMsg.getMsgType().intValue();
                        long sendUid = aisMsg.getSendUid() == null ? -1 : aisMsg.getSendUid().longValue();
                        if (error == 0) {
                            return;
                        }
                        if (hdUid != sendUid)
                        {
                            return;
                        }
                        String content = aisMsg.getContent();
                        // Only types 3 and 5 are handled. Type 5 refreshes the status item from
                        // the cache. Type 3 applies content only when msg.what equals a pending
                        // request id; the get id is checked before the set id.
                        if(msgType != 3 && msgType != 5){
                            return;
                        }
                        if(msgType == 5){
                            AISDeviceStatusRespData deviceStatusRespData = hdMgr.getAisDeviceStatusCache(hdUid);
                            if (deviceStatusItem == null) {
                                deviceStatusItem = new HdAisDeviceStatusItem(deviceStatusRespData);
                            } else {
                                deviceStatusItem.update(deviceStatusRespData);
                            }
                        }else if(msgType == 3){
                            if(msg.what == pendingGetConfigId){
                                // Clearing the id before applying makes sure a repeated message
                                // with the same id is not applied twice.
                                pendingGetConfigId = 0;
                                updateConfig(content);
                            }else if(msg.what == pendingSetConfigId){
                                pendingSetConfigId = 0;
                                updateConfig(content);
                            }
                        }
                    }
                });
            }
        });
    }

    private void registerAisTimeoutReceiver() {
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // arg1 selects the branch: when it is 1, both pending get and pending set timeouts
                // are handled; otherwise only a pending get is. Either way the widgets fall back
                // to the cached config.
                AISBaseMsg aisMsg = (AISBaseMsg) msg.obj;
                int error = msg.what;
                String content = aisMsg.getContent();
                int isFromAls = msg.arg1;
                int msgType = aisMsg.getMsgType() == null ? -1 : aisMsg.getMsgType();
                int isSuccess = msg.arg2;
                long sendUid = aisMsg.getSendUid() == null ? -1 : aisMsg.getSendUid();
                if (error == 0) {
                    return;
                }
                if (hdUid != sendUid)
                {
                    return;
                }
                if (isFromAls == 1) {
                    if (msg.what == pendingGetConfigId) {
                        pendingGetConfigId = 0;
                        AISConfigPushRespData respData = hdMgr.getAisConfigCache(hdUid);
                        applyAisConfig(respData);
                    }  else if (msg.what == pendingSetConfigId) {
                        pendingSetConfigId = 0;
                        AISConfigPushRespData respData = hdMgr.getAisConfigCache(hdUid);
                        applyAisConfig(respData);
                        // The type-specific failure toast is shown only when the network is up and
                        // arg2 is not 1. In every other case the generic network tip is shown.
                        if (NetWorkUtils.networkIsAvailable(HdSettingActivity.this) && isSuccess != 1) {
                            if (operateType == S_OPERATE_VOLUME) {
                                CommonUI.showHdErrorToast(HdSettingActivity.this, R.string.str_hd_setting_set_volume_failure);
                            } else if (operateType == S_OPERATE_LIGHT) {
                                CommonUI.showHdErrorToast(HdSettingActivity.this, R.string.str_hd_setting_set_light_failure);
                            } else if (operateType == S_OPERATE_POSE) {
                                CommonUI.showHdErrorToast(HdSettingActivity.this, R.string.str_hd_setting_set_pose_failure);
                            } else if (operateType == S_OPERATE_CHILD_LOCK) {
                                CommonUI.showHdErrorToast(HdSettingActivity.this, R.string.str_hd_setting_set_child_lock_failure);
                            }
                        }else{
                            CommonUI.showTipInfo(HdSettingActivity.this, R.string.err_network);
                        }
                    }
                } else{
                    if(msg.what == pendingGetConfigId){
                        pendingGetConfigId = 0;
                        AISConfigPushRespData respData = hdMgr.getAisConfigCache(hdUid);
                        applyAisConfig(respData);
                    }
                }


            }
        });
    }

    private void sendConfig() {
        // Volume is read back from volumeTv. If the text cannot be parsed, maxVoice stays at 100.
        String maxVoiceStr = volumeTv.getText().toString();
        int maxVoice = 100;
        try {
            maxVoice = Integer.valueOf(maxVoiceStr);
        } catch (Exception e) {

        }
        int maxLight = lightSeekBar.getProgress();
        // Fields this screen does not edit are copied from the cached config, so a single change
        // does not reset them. Without a cache they keep whatever the new object defaults to.
        AISConfigPushRespData configRespData = hdMgr.getAisConfigCache(hdUid);
        AISConfigPushRespData pushRespData = new AISConfigPushRespData();
        pushRespData.setPoseEn(poseToggle.isChecked());
        pushRespData.setMaxVoice(maxVoice);
        pushRespData.setMaxLight(maxLight);
        pushRespData.setChildLock(childLockToggle.isChecked());
        if (configRespData != null) {
            pushRespData.setLightEnable(configRespData.getLightEnable());
            pushRespData.setCoaxSleepLight(configRespData.getCoaxSleepLight());
            pushRespData.setCoaxSleepTime(configRespData.getCoaxSleepTime());
            pushRespData.setMaxNightLight(configRespData.getMaxNightLight());
            pushRespData.setBedtimeStoryTime(configRespData.getBedtimeStoryTime());
            pushRespData.setBedtimeStoryEn(configRespData.getBedtimeStoryEn());
            pushRespData.setBedtimeStorySwitch(configRespData.getBedtimeStorySwitch());
        }
        Gson gson = GsonUtil.createGsonWithoutFormat();
        String value = gson.toJson(pushRespData);
        // Serializes with Gson and keeps the returned id so the reply or timeout receivers can
        // match it.
        pendingSetConfigId = hdMgr.sendSetAisConfig(hdUid, value);
    }

    /**
     * Set only by the light slider path, and cleared by applyAisConfig.
     */
    boolean touchBlocked = false;

    /**
     * Empty content is ignored, which leaves any wait dialog open until a timeout arrives.
     * Otherwise the raw content is stored, then read back parsed, so the widgets always show what
     * the cache holds.
     */
    private void updateConfig(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        hdMgr.putAisConfigCache(hdUid, content);
        AISConfigPushRespData respData = hdMgr.getAisConfigCache(hdUid);
        applyAisConfig(respData);

    }

    private void applyAisConfig(AISConfigPushRespData respData) {
        // Dismissing the dialog and unblocking the slider happen before the null check, so
        // fallback paths free the UI even when no config is cached.
        dismissDeviceWaitDialog();
        if (touchBlocked) {
            touchBlocked = false;
        }
        if (respData == null) {
            return;
        }
        HdAisConfigItem configItem = new HdAisConfigItem(respData);
        int maxVolume = configItem.getMaxVoice();
        // A volume below 50 is shown as 100; for example, a cached value of 0 appears as 100.
        if (maxVolume < 50) {
            maxVolume = 100;
        }
        volumeTv.setText(String.valueOf(maxVolume));
        updateVolumeListView(maxVolume);

        int maxLight = configItem.getMaxLight();
        lightSeekBar.setProgress(maxLight);

        final boolean poseEnabled = configItem.isPoseEn();
        // When the toggle reports it is not enabled, the state is set later without checking
        // again: after 1000 ms for pose and after the toggle's scroll duration for child lock.
        if (poseToggle.isToggleEnable()) {
            poseToggle.setChecked(poseEnabled);
        } else {
            poseToggle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    poseToggle.setChecked(poseEnabled);
                }
            }, 1000);
        }
        final boolean childLock = configItem.isChildLock();
        if (childLockToggle.isToggleEnable()) {
            childLockToggle.setChecked(childLock);
        } else {
            childLockToggle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    childLockToggle.setChecked(childLock);
                }
            }, childLockToggle.getScrollDuration());
        }
    }

    public void updateVolumeListView(int curVolume) {
        // Values outside 50 to 100 are treated as 100. The position is (curVolume - 50) / 10 with
        // integer division; for example, 75 gives 2, which marks the 70 item, and 100 gives 5.
        // Exactly one item ends up selected.
        if (curVolume < 50 || curVolume > 100) {
            curVolume = 100;
        }
        int length = 6; //(100-50)/10+1;
        int curPos = (curVolume - 50) / 10;

        for (int i = 0; i < length; i++) {
            HdVolumeItem volumeItem = (HdVolumeItem) volumeItems.get(i);
            if (i == curPos) {
                volumeItem.setSelect(true);
            } else {
                volumeItem.setSelect(false);
            }
        }
        volumeSelectView.notifyDataChanged();
    }

    @Override
    public String getPageName() {
        // Page name used in the analytics calls from the toggle listeners.
        return "AI_SETTING";
    }

    @Override
    public void onClick(View v) {
        // Routes the row clicks: the volume row opens the picker, and the other rows open screens
        // for this device.
        switch (v.getId()) {
            case R.id.volume_fl:
                // actionBar is null after onDestroy, so the picker is rebuilt before it is shown.
                if (actionBar == null) {
                    initVolume();
                }
                actionBar.showActionBar(volumeSelectView);
                break;
            case R.id.device_manage_fl:
                HdChooseDeviceActivity.startActivityFromSetting(this, hdUid);
                break;
            case R.id.net_fl:
                openNetSetting();
                break;
            case R.id.relate_baby_fl:
                // Passes the bound device id and bid from the current bind info.
                HdRelateBabyActivity.startActivityFromSetting(this, bindInfoItem.getDeviceId(), bindInfoItem.getBid());
                break;
            case R.id.self_check_fl:
                HdSelfCheckActivity.startActivity(HdSettingActivity.this, hdUid);
                break;
            case R.id.about_fl:
                // Opens the help screen, passing the page address and title type as extras.
                Intent intent = new Intent(HdSettingActivity.this, Help.class);
                intent.putExtra("webview_url", "https://www.app.example/common/staticPage/help");
                intent.putExtra("webview_title_type", 1);
                startActivity(intent);
                break;
        }
    }

    private void openNetSetting() {
        // The address is derived from the bound device id. If it is empty, nothing happens.
        // Otherwise it is stored in HdMgr as the current address before the bind-tip screen opens.
        String address = HDUtils.getAddress(bindInfoItem.getDeviceId());
        if (TextUtils.isEmpty(address)) {
            return;
        }
        hdMgr.setCurHdAddress(address);
        HdBindTipActivity.startActivityFromNet(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the action bar and clears it, which is why onClick checks for null.
        if (actionBar != null) {
            actionBar.unRegister();
            actionBar = null;
        }
    }

    public void onBackPressed() {
        // Back first closes an open volume picker, and only leaves the screen when no picker is
        // showing.
        if (actionBar != null && actionBar.isShowing()) {
            actionBar.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hides and drops any existing dialog first, so only one is ever held. Cancelling the dialog
     * finishes the whole activity.
     */
    private void showDeviceWaitDialog() {
        if (waittingDialog != null) {
            waittingDialog.hideWaittingDialog();
            waittingDialog = null;
        }
        waittingDialog = new BTWaittingDialog(this, false, null);
        waittingDialog.updateTitleVisible(View.GONE);
        waittingDialog.showWaittingDialog();
        waittingDialog.setOnBTCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                HdSettingActivity.this.finish();
            }
        });
    }

    /**
     * Safe to call repeatedly: when no dialog is held it does nothing, and applyAisConfig calls it
     * on every path.
     */
    private void dismissDeviceWaitDialog() {
        if (waittingDialog != null) {
            waittingDialog.hideWaittingDialog();
            waittingDialog = null;
        }
    }
}
