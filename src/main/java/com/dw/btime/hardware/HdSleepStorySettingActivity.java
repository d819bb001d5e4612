/*
 * Shows and edits a hardware device's bedtime-story settings: a main enable toggle, an auto-open
 * toggle and a play time. initDataV1 paints the cached config for the current device uid, then
 * asks the device for a fresh copy. Each user change is checked for network and online state
 * before sendConfig sends a full config built from the views plus cached fields. Replies and
 * timeouts come in through three message receivers and are matched by message.what against the
 * stored request ids. HdMgr's per-uid config cache is the shared state that the view, the send
 * path and every rollback read from.
 */
package com.dw.btime.hardware;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBarV1;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.NetWorkUtils;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.im.AISConfigPushRespData;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.HdMgr;
import com.dw.btime.hardware.model.ai.HdAisDeviceStatusItem;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.ToggleButtonH;
import com.dw.btime.view.dialog.BTTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class HdSleepStorySettingActivity extends BTUrlBaseActivity {
    /**
     * Values for operateType; the timeout handler reads operateType to choose which failure toast
     * to show when a set request times out.
     */
    public static final int S_OPERATE_OPEN = 0;
    public static final int S_OPERATE_AUTO_OPEN = 1;
    public static final int S_OPERATE_TIME = 2;
    private TitleBarV1 titleBar;
    private ToggleButtonH openToggle;
    private ToggleButtonH autoOpenToggle;
    private MonitorTextView autoOpenText;
    private MonitorTextView timeText;
    private MonitorTextView timeLabel;
    private BTTimePickerDialog timePickerDialog;
    private HdAisDeviceStatusItem deviceStatusItem;
    private HdMgr hdMgr;
    /**
     * Device uid taken from HdMgr in initDataV1; incoming messages whose sender uid differs from
     * it are ignored.
     */
    private long hdUid;
    /**
     * Id returned by sendSetAisConfig, kept so a reply or timeout whose message.what equals it can
     * be tied to this request; it is reset to 0 once handled, and receivers drop events of 0.
     */
    private int setConfigRequestId;
    /**
     * Id of the pending get-config request, matched and cleared the same way as
     * setConfigRequestId.
     */
    private int getConfigRequestId;

    private BTWaittingDialog waittingDialog;
    private int operateType;//0: open_toggle;1:auto_open_toggle;2:time;

    /**
     * Starts the screen with no extras; the device uid comes from HdMgr instead.
     */
    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, HdSleepStorySettingActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_hd_sleep_story_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        openToggle = (ToggleButtonH) findViewById(R.id.tg_sleep_story_open);
        autoOpenToggle = (ToggleButtonH) findViewById(R.id.tg_sleep_story_auto_open);
        autoOpenText = (MonitorTextView) findViewById(R.id.tv_sleep_story_auto_open);
        timeText = (MonitorTextView) findViewById(R.id.tv_sleep_story_time);
        timeLabel = (MonitorTextView) findViewById(R.id.tv_sleep_story_time_text);

        // Analytics is logged before the checks, so rejected taps are counted too; the view
        // already shows the flipped state, which sendConfig reads.
        openToggle.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                AliAnalytics.logAiV3(getPageName(), "Click_Before", null, null);
                // On a failed check the toggle is rolled back by repainting from the cached
                // config, so the UI never shows a value the device was not told about.
                if (!NetWorkUtils.networkIsAvailable(HdSleepStorySettingActivity.this)) {
                    CommonUI.showTipInfo(HdSleepStorySettingActivity.this, R.string.err_network);
                    refreshConfigView(hdMgr.getAisConfigCache(hdUid));
                    return;
                } else if (deviceStatusItem == null || !deviceStatusItem.isOnLine()) {
                    CommonUI.showHdErrorToast(HdSleepStorySettingActivity.this,
                            R.string.str_hd_sleep_story_setting_failure);
                    refreshConfigView(hdMgr.getAisConfigCache(hdUid));
                    return;
                }
                // The waiting dialog stays up until refreshConfigView runs from a reply, a timeout
                // or a rollback.
                operateType = S_OPERATE_OPEN;
                showWaitingDialog();
                sendConfig();
            }
        });

        autoOpenToggle.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                // The label map holds the currently shown time; any exception while building it is
                // caught so logging cannot stop the send below.
                try {
                    HashMap<String, String> lblMap = new HashMap<String, String>();
                    lblMap.put("time", timeText.getText().toString());
                    AliAnalytics.logAiV3(getPageName(), "Click_Auto", null, lblMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!NetWorkUtils.networkIsAvailable(HdSleepStorySettingActivity.this)) {
                    CommonUI.showTipInfo(HdSleepStorySettingActivity.this, R.string.err_network);
                    refreshConfigView(hdMgr.getAisConfigCache(hdUid));
                    return;
                } else if (deviceStatusItem == null || !deviceStatusItem.isOnLine()) {
                    CommonUI.showHdErrorToast(HdSleepStorySettingActivity.this,
                            R.string.str_hd_sleep_story_setting_failure);
                    refreshConfigView(hdMgr.getAisConfigCache(hdUid));
                    return;
                }
                operateType = S_OPERATE_OPEN;
                showWaitingDialog();
                sendConfig();
            }
        });

        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text shown, in HH:mm form, seeds the picker; anything else falls back to
                // 20:30.
                String timeStr = timeText.getText().toString();
                showTimePicker(timeStr);
            }
        });
    }

    private void showTimePicker(final String timeStr) {
        int hour = 20;
        int minute = 30;

        try {
            // Only a 5-character string is parsed, e.g. "08:05": hour "08" becomes "8", minute
            // "05" becomes "5", giving 8 and 5. The hour is stored only after both parses succeed,
            // so any bad part leaves the whole 20:30 default.
            if (!TextUtils.isEmpty(timeStr) && timeStr.length() == 5) {
                String hourStr = timeStr.substring(0, 2);
                // drop a single leading zero, e.g. "08" -> "8"
                if (hourStr.length() > 1 && hourStr.startsWith("0")) {
                    hourStr = hourStr.substring(1);
                }
                String minuteStr = timeStr.substring(3);
                if (minuteStr.length() > 1 && minuteStr.startsWith("0")) {
                    minuteStr = minuteStr.substring(1);
                }
                int parsedHour = Integer.parseInt(hourStr);
                minute = Integer.parseInt(minuteStr);
                hour = parsedHour;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is created once and reused; its time and listener are reset on each call.
        if (timePickerDialog == null) {
            final boolean is24H = true;
            timePickerDialog = new BTTimePickerDialog(this, is24H);
        }
        timePickerDialog.setTime(hour, minute);
        timePickerDialog.setOnBTTimeSelectedListener(new BTTimePickerDialog.OnBTTimeSelectedListener() {
            @Override
            public void onTimeSeted(int hour, int minute) {
                // Builds today's date with the chosen hour and minute, then formats it with the
                // data_format_10 resource pattern so it matches the displayed form.
                if (timeText != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    if (hour == 0 && minute == 0) {
                        calendar.set(Calendar.SECOND, 1);
                        calendar.set(Calendar.MILLISECOND, 1);
                    }
                    Date datetime = calendar.getTime();
                    final String formatDefault = getResources().getString(R.string.data_format_10);
                    final SimpleDateFormat format = new SimpleDateFormat(formatDefault);
                    final String value = format.format(datetime);

                    // A send happens only when the formatted value differs from the shown text.
                    // The text is set first because sendConfig reads the time from timeText; if a
                    // check fails, refreshConfigView puts the cached time back.
                    if (TextUtils.isEmpty(timeText.getText().toString())
                            || !value.equals(timeText.getText().toString())) {
                        timeText.setText(value);

                        if (!NetWorkUtils.networkIsAvailable(HdSleepStorySettingActivity.this)) {
                            CommonUI.showTipInfo(HdSleepStorySettingActivity.this, R.string.err_network);
                            refreshConfigView(hdMgr.getAisConfigCache(hdUid));
                            return;
                        } else if (deviceStatusItem == null || !deviceStatusItem.isOnLine()) {
                            CommonUI.showHdErrorToast(HdSleepStorySettingActivity.this,
                                    R.string.str_hd_sleep_story_setting_failure);
                            refreshConfigView(hdMgr.getAisConfigCache(hdUid));
                            return;
                        }
                        operateType = S_OPERATE_OPEN;
                        showWaitingDialog();
                        sendConfig();
                    }
                }
            }
        });
        timePickerDialog.show();
    }

    /**
     * Does nothing when hdUid is not positive, so no cache is painted and no request is sent.
     */
    @Override
    public void initDataV1() {
        super.initDataV1();
        hdMgr = BTEngine.singleton().getHdMgr();
        hdUid = hdMgr.getHdUid();
        if (hdUid > 0) {
            AISDeviceStatusRespData deviceStatusData = hdMgr.getAisDeviceStatusCache(hdUid);
            // Device state starts from the cache; deviceStatusItem.isOnLine() gates every later
            // send.
            deviceStatusItem = new HdAisDeviceStatusItem(0, deviceStatusData);

            // Cached config is shown at once, and the fresh get request updates it when the reply
            // arrives.
            AISConfigPushRespData configData = hdMgr.getAisConfigCache(hdUid);
            refreshConfigView(configData);
            getConfigRequestId = hdMgr.sendGetAisConfig(hdUid);
        }
    }

    /**
     * Paints all three controls from a config. It hides the waiting dialog before the null check,
     * so every reply, timeout or rollback closes the dialog even without data.
     */
    private void refreshConfigView(AISConfigPushRespData configPushRespData) {
        hideWaitingDialog();
        if (configPushRespData == null) {
            return;
        }
        // Missing flags default to on.
        boolean openToggleValue = true;
        if (configPushRespData.getBedtimeStoryEn() != null) {
            openToggleValue = configPushRespData.getBedtimeStoryEn();
        }
        final boolean fOpenToggleValue = openToggleValue;

        boolean autoOpenToggleValue = true;
        if (configPushRespData.getBedtimeStorySwitch() != null) {
            autoOpenToggleValue = configPushRespData.getBedtimeStorySwitch();
        }
        final boolean fAutoOpenToggleValue = autoOpenToggleValue;

        // When the toggle reports it is not enabled for changes, the value is applied 500 ms later
        // through the view's handler instead of being dropped.
        if (openToggle.isToggleEnable()) {
            openToggle.setChecked(fOpenToggleValue);
        } else {
            openToggle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openToggle.setChecked(fOpenToggleValue);
                }
            }, 500L);
        }

        if (autoOpenToggle.isToggleEnable()) {
            autoOpenToggle.setChecked(fAutoOpenToggleValue);
        } else {
            autoOpenToggle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoOpenToggle.setChecked(fAutoOpenToggleValue);
                }
            }, 500L);
        }

        // With the main toggle off, the time and auto-open controls turn grey and disabled, and
        // auto-open is forced off. That forced off is what sendConfig would read on the next send.
        if (fOpenToggleValue) {
            timeLabel.setTextColor(getResources().getColor(R.color.G2));
            timeText.setTextColor(getResources().getColor(R.color.G2));
            timeText.setEnabled(true);
            autoOpenToggle.setEnabled(true);
            autoOpenText.setTextColor(getResources().getColor(R.color.G2));

        } else {
            timeLabel.setTextColor(getResources().getColor(R.color.G4));
            timeText.setTextColor(getResources().getColor(R.color.G4));
            autoOpenText.setTextColor(getResources().getColor(R.color.G4));
            timeText.setEnabled(false);
            autoOpenToggle.setEnabled(false);
            if (autoOpenToggle.isToggleEnable()) {
                autoOpenToggle.setChecked(false);
            } else {
                autoOpenToggle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoOpenToggle.setChecked(false);
                    }
                }, 500L);
            }
        }
        // The stored time is an integer of hour and minute digits, the form sendConfig produces by
        // removing the colon from "20:30". A missing time or an empty display string falls back to
        // "2030".
        String timeValue = configPushRespData.getBedtimeStoryTime() == null ? "2030" : String.valueOf(configPushRespData.getBedtimeStoryTime());
        timeValue = HdMgr.getShowPlayTime(timeValue);
        if (TextUtils.isEmpty(timeValue)) {
            timeValue = HdMgr.getShowPlayTime("2030");
        }
        timeText.setText(timeValue);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerAisStatusReceiver();
        registerAisMsgReceiver();
        registerAisTimeoutReceiver();
    }

    private void registerAisStatusReceiver() {
        // Status events with a nonzero event from this device refresh the online state from the
        // cache. Any content carried is then applied as the new config through updateConfig, which
        // ignores empty content.
        registerMessageReceiver("im_ais_status", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                final AISBaseMsg msgObj = (AISBaseMsg) message.obj;
                final int event = message.what;
                int msgType = -1;
                if (msgObj.getMsgType() != null) {
                    msgType = msgObj.getMsgType();
                }
                long fromUid = msgObj.getSendUid() == null ? -1 : msgObj.getSendUid();
                final String content = msgObj.getContent();

                if (event != 0 && fromUid == hdUid) {
                    AISDeviceStatusRespData data = hdMgr.getAisDeviceStatusCache(hdUid);

                    if (deviceStatusItem == null) {
                        deviceStatusItem = new HdAisDeviceStatusItem(data);
                    } else {
                        deviceStatusItem.update(data);
                    }
                    updateConfig(content);
                }
            }
        });
    }

    private void registerAisMsgReceiver() {
        registerMessageReceiver("im_ais_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message message) {
                // Handling is posted to the UI thread because it touches views and the dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final AISBaseMsg msgObj = (AISBaseMsg) message.obj;
                        final int event = message.what;
                        final int msgType = msgObj.getMsgType() == null ? -1 : msgObj.getMsgType();
                        final long fromUid = msgObj.getSendUid() == null ? -1 : msgObj.getSendUid();

                        if (event == 0 || hdUid != fromUid) {
                            return;
                        }
                        final String content = msgObj.getContent();
                        // Message type 5 only refreshes device status. Type 3 carries config and
                        // is applied only when its event matches a pending get or set id; that id
                        // is cleared first, so a duplicate reply is ignored.
                        switch (msgType) {
                            case 5:
                                AISDeviceStatusRespData data = hdMgr.getAisDeviceStatusCache(hdUid);
                                if (deviceStatusItem == null) {
                                    deviceStatusItem = new HdAisDeviceStatusItem(data);
                                } else {
                                    deviceStatusItem.update(data);
                                }
                                break;
                            case 3:
                                if (event == getConfigRequestId) {
                                    getConfigRequestId = 0;
                                    updateConfig(content);
                                } else if (event == setConfigRequestId) {
                                    setConfigRequestId = 0;
                                    updateConfig(content);
                                }
                                break;
                        }
                    }
                });
            }
        });
    }

    private void registerAisTimeoutReceiver() {
        // arg1 and arg2 carry the timeout kind and error code. Every matched timeout repaints from
        // the cache, which undoes the optimistic toggle or time change.
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                final AISBaseMsg msgObj = (AISBaseMsg) message.obj;
                final int event = message.what;
                String content = msgObj.getContent();
                final int type = message.arg1;
                int msgType = -1;
                if (msgObj.getMsgType() != null) {
                    msgType = msgObj.getMsgType();
                }
                final int errorCode = message.arg2;
                long fromUid = msgObj.getSendUid() == null ? -1 : msgObj.getSendUid();
                if (event == 0 || hdUid != fromUid) {
                    return;
                }
                // For type 1 a set timeout also shows a failure toast when the network is up and
                // arg2 is not 1, and the network tip otherwise. Other types only handle a pending
                // get.
                if (type == 1) {
                    if (event == getConfigRequestId) {
                        getConfigRequestId = 0;
                        AISConfigPushRespData configData = hdMgr.getAisConfigCache(hdUid);
                        refreshConfigView(configData);
                    } else if (event == setConfigRequestId) {
                        setConfigRequestId = 0;
                        AISConfigPushRespData configData = hdMgr.getAisConfigCache(hdUid);
                        refreshConfigView(configData);
                        if (NetWorkUtils.networkIsAvailable(HdSleepStorySettingActivity.this) && errorCode != 1) {
                            if (operateType == S_OPERATE_OPEN) {
                                CommonUI.showHdErrorToast(HdSleepStorySettingActivity.this,
                                        R.string.str_hd_sleep_story_setting_failure);
                            } else if (operateType == S_OPERATE_AUTO_OPEN) {
                                CommonUI.showHdErrorToast(HdSleepStorySettingActivity.this,
                                        R.string.str_hd_sleep_story_setting_failure);
                            } else if (operateType == S_OPERATE_TIME) {
                                CommonUI.showHdErrorToast(HdSleepStorySettingActivity.this,
                                        R.string.str_hd_sleep_story_setting_failure);
                            }
                        } else {
                            CommonUI.showTipInfo(HdSleepStorySettingActivity.this, R.string.err_network);
                        }
                    }
                } else {
                    if (event == getConfigRequestId) {
                        getConfigRequestId = 0;
                        AISConfigPushRespData configData = hdMgr.getAisConfigCache(hdUid);
                        refreshConfigView(configData);
                    }
                }
            }
        });
    }

    /**
     * Stores the raw content in the per-uid cache and repaints from the parsed copy the cache
     * returns, so later sends and rollbacks see this config.
     */
    private void updateConfig(final String content) {

        if (TextUtils.isEmpty(content)) {
            return;
        }
        hdMgr.putAisConfigCache(hdUid, content);
        refreshConfigView(hdMgr.getAisConfigCache(hdUid));
    }

    /**
     * Builds a complete config rather than a partial one. Both flags come from the current toggle
     * states. The time comes from the shown text with the colon removed, so "21:45" becomes 2145,
     * and an unparseable value becomes 2030. If no text is shown, the cached time is used instead.
     */
    private void sendConfig() {
        AISConfigPushRespData configData = hdMgr.getAisConfigCache(hdUid);
        AISConfigPushRespData respData = new AISConfigPushRespData();
        respData.setBedtimeStoryEn(openToggle.isChecked());
        respData.setBedtimeStorySwitch(autoOpenToggle.isChecked());
        if (timeText != null && !TextUtils.isEmpty(timeText.getText().toString())) {
            String timeValue = timeText.getText().toString().replace(":", "");
            int time = 2030;
            try {
                time = Integer.parseInt(timeValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            respData.setBedtimeStoryTime(time);
        } else if (configData != null) {
            respData.setBedtimeStoryTime(configData.getBedtimeStoryTime());
        }

        // keep the other settings from the cached config
        if (configData != null) {
            respData.setMaxVoice(configData.getMaxVoice());
            respData.setMaxLight(configData.getMaxLight());
            respData.setMaxNightLight(configData.getMaxNightLight());
            respData.setLightEnable(configData.getLightEnable());
            respData.setChildLock(configData.getChildLock());
            respData.setCoaxSleepLight(configData.getCoaxSleepLight());
            respData.setCoaxSleepTime(configData.getCoaxSleepTime());
            respData.setPoseEn(configData.getPoseEn());
        }
        // The config is sent as compact JSON; the returned id is stored so the reply or timeout
        // can be matched.
        String data = GsonUtil.createGsonWithoutFormat().toJson(respData);
        setConfigRequestId = hdMgr.sendSetAisConfig(hdUid, data);

    }

    /**
     * Any dialog already shown is closed first, so only one is ever tracked. Cancelling it closes
     * the whole screen instead of leaving a request pending with no feedback.
     */
    private void showWaitingDialog() {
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
                finish();
            }
        });
    }

    /**
     * Safe to call when no dialog is showing; refreshConfigView calls it on every path.
     */
    private void hideWaitingDialog() {
        if (waittingDialog != null) {
            waittingDialog.hideWaittingDialog();
            waittingDialog = null;
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_sleep_story_setting;
    }

    @Override
    public String getPageName() {
        // Page name used as the analytics page for the toggle click events.
        return "AI_SleepStory";
    }
}
