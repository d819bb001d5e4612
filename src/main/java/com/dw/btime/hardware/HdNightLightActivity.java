/*
 * Screen that controls a hardware device's night light. A tap on the control layout switches the
 * device play mode between 5 and 8, a slider in a pop-up action bar sets the maximum night-light
 * level, and the clock entry opens the alarm screen. Each request to hdMgr returns a message id
 * that is stored in a field. The three registered receivers match incoming messages against those
 * ids and the device uid, then refresh the screen from hdMgr's cached status and config.
 * updateDeviceStatusUI compares the cached play mode with the one held in deviceStatusItem to
 * decide whether to animate the control layout or snap it into place.
 */
package com.dw.btime.hardware;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.NetWorkUtils;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.im.AISConfigPushRespData;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.dto.hardware.im.AISPlayModePushData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.HdMgr;
import com.dw.btime.hardware.model.ai.HdAisConfigItem;
import com.dw.btime.hardware.model.ai.HdAisDeviceStatusItem;
import com.dw.btime.hardware.view.HdActionBar;
import com.dw.btime.hardware.view.HdLightSelectView;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.BTDialogHd;

import java.util.HashMap;

public class HdNightLightActivity extends BTUrlBaseActivity implements View.OnClickListener {
    private HdMgr hdMgr;
    private HdActionBar actionBar;
    private View keyDesOverlayView;
    private View controlLayout;
    private TextView openTv;
    private TextView tipTv;
    private ImageView closeIv;
    private TextView lightTv;
    private TextView clockTv;
    private HdLightSelectView lightSelectView;
    private HdAisConfigItem configItem;
    private HdAisDeviceStatusItem deviceStatusItem;
    private ValueAnimator overlayAnimator;
    /**
     * Device id taken from the "hdUid" extra, or from hdMgr when the extra is missing or 0; every
     * receiver ignores messages whose sender uid differs from it.
     */
    private long hdUid;
    /**
     * This field and the three below hold request ids returned by hdMgr send calls. A receiver
     * compares them with Message.what and resets the matched one to 0, so a second reply carrying
     * the same id no longer matches.
     */
    private int storyInfoMsgWhat;
    private int playModeMsgWhat;
    private int configMsgWhat;
    private int configRetryMsgWhat;
    /**
     * Scroll distance of the control layout in pixels (81dp). Scroll 0 is the mode-5 layout (close
     * icon visible); full scroll is any other mode (open text visible).
     */
    private int overlayHeight;

    /**
     * Without a uid extra, initUIParams falls back to hdMgr.getHdUid().
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, HdNightLightActivity.class);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, long hdUid) {
        Intent intent = new Intent(context, HdNightLightActivity.class);
        intent.putExtra("hdUid", hdUid);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        BTStatusBarUtil.setSystemFullScreenSpecial(this, true);
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
        hdMgr = BTEngine.singleton().getHdMgr();
        hdUid = getIntent().getLongExtra("hdUid", 0);
        // getLongExtra returns the default 0 when the extra is absent, so 0 means "use the current
        // device".
        if (hdUid == 0) {
            hdUid = hdMgr.getHdUid();
        }
        overlayHeight = ScreenUtils.dp2px(this, 81.0F);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.str_hd_night_light_title);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                onBackPressed();
            }
        });
        TextView rightTitle = (TextView) mTitleBar.setRightTool(2);
        rightTitle.setTextColor(getResources().getColor(R.color.G3));
        rightTitle.setText(R.string.str_hd_night_light_key_des);
        mTitleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View v) {
                // The overlay is shown here without touching the stored flag; only dismissing it
                // in onClick records that it was seen.
                setKeyDesOverlayVisible(true);
                AliAnalytics.logAiV3(getPageName(), "Click_Explain", null, null);
            }
        });
        controlLayout = findViewById(R.id.control_layout);
        openTv = (TextView) findViewById(R.id.open_tv);
        closeIv = (ImageView) findViewById(R.id.close_iv);
        tipTv = (TextView) findViewById(R.id.tip_tv);
        lightTv = (TextView) findViewById(R.id.light_tv);
        clockTv = (TextView) findViewById(R.id.clock_tv);
        controlLayout.setOnClickListener(BTViewUtils.createInternalClickListener(this, 800));
        lightTv.setOnClickListener(this);
        clockTv.setOnClickListener(this);
        BTStatusBarUtil.layoutTitleBarFrameParams(mTitleBar);
        // Order matters: initOverlayAnimator must run before initDataV1 calls
        // updateDeviceStatusUI, which calls overlayAnimator.isRunning() without a null check.
        initKeyDesOverlay();
        initActionBar();
        initOverlayAnimator();
    }

    private void initKeyDesOverlay() {
        keyDesOverlayView = findViewById(R.id.key_des_overlay_view);
        keyDesOverlayView.setOnClickListener(this);
        // A stored flag of 0 means the key overlay was never dismissed, so it opens automatically;
        // setKeyDesOverlayVisible(false) stores 1.
        if (0 == BTEngine.singleton().getHdMgr().getHardwareKeyDesOverlay()) {
            setKeyDesOverlayVisible(true);
        }
    }

    private void initActionBar() {
        actionBar = new HdActionBar(this);
        lightSelectView = (HdLightSelectView) LayoutInflater.from(this).inflate(R.layout.view_hd_light, null);
        lightSelectView.setTitle(getString(R.string.str_hd_night_light_progress_title));
        lightSelectView.setOnLightSelectListener(new HdLightSelectView.OnLightSelectListener() {
            @Override
            public void onLightSelect(SeekBar seekBar) {
                // The progress is sent only when the status is known, the network is up and the
                // device is online. In the other branches updateConfigUI resets the slider to the
                // cached maxNightLight, undoing the drag.
                int progress = seekBar.getProgress();
                // deviceStatusItem is created in initDataV1, so it is null only if the slider
                // fires before data init; then nothing happens.
                if (deviceStatusItem != null) {
                    if (!NetWorkUtils.networkIsAvailable(HdNightLightActivity.this)) {
                        CommonUI.showTipInfo(HdNightLightActivity.this, R.string.err_network);
                        updateConfigUI();
                    } else {
                        if (deviceStatusItem.isOnLine()) {
                            sendNightLight(progress);
                        } else {
                            CommonUI.showHdErrorToast(HdNightLightActivity.this, R.string.str_hd_night_light_set_light_failure_tip);
                            updateConfigUI();
                        }
                    }
                }
            }

            @Override
            public void onClose(View v) {
                if (actionBar != null) {
                    actionBar.dismiss();
                }
            }
        });
    }


    private void initOverlayAnimator() {
        // One animator drives both directions. Its 0→1 value is mapped in the update listener
        // according to the play mode at that moment.
        overlayAnimator = ValueAnimator.ofFloat(0, 1);
        overlayAnimator.setDuration(500);
        // Slides the control layout and cross-fades the open/close indicators
        overlayAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                float ao = 1 - v;
                float bo = v;
                // updateDeviceStatusUI updates the item before starting the animator, so the
                // direction follows the new mode. For mode 5 the mapping is reversed and scroll
                // moves from overlayHeight back to 0. Example for a non-5 mode at v = 0.25: scroll
                // = 0.25 × overlayHeight, close icon alpha 0.75, open text alpha 0.25.
                if (deviceStatusItem != null && deviceStatusItem.getPlayMode() == 5) {
                    ao = v;
                    bo = 1 - v;
                }
                controlLayout.setScrollY((int) (overlayHeight * bo));
                closeIv.setAlpha(ao);
                openTv.setAlpha(bo);
            }
        });
        overlayAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // Must come first: it creates deviceStatusItem, which updateDeviceStatusUI dereferences.
        // configItem must likewise exist before updateConfigUI calls update on it.
        updateDeviceStatusItem();
        AISConfigPushRespData aisConfigCache = hdMgr.getAisConfigCache(hdUid);
        configItem = new HdAisConfigItem(aisConfigCache);
        // Both flags false, so the layout snaps to the cached mode without animating.
        updateDeviceStatusUI(false, false);
        updateConfigUI();
        // Story info is requested only for a positive uid; its reply is matched by
        // storyInfoMsgWhat in registerAisMsgReceiver.
        if (hdUid > 0) {
            storyInfoMsgWhat = hdMgr.sendGetAisStoryInfo(hdUid);
        }
    }

    private void setKeyDesOverlayVisible(boolean show) {
        if (show) {
            BTViewUtils.setViewVisible(keyDesOverlayView);
        } else {
            BTViewUtils.setViewGone(keyDesOverlayView);
            BTEngine.singleton().getHdMgr().setHardwareKeyDesOverlay(1);
        }
    }

    /**
     * Creates the item on the first call and updates it in place after that. The tip text changes
     * only while the device is online, so when offline the previous text stays.
     */
    private void updateDeviceStatusItem() {
        AISDeviceStatusRespData aisDeviceStatusCache = hdMgr.getAisDeviceStatusCache(hdUid);
        if (deviceStatusItem == null) {
            deviceStatusItem = new HdAisDeviceStatusItem(aisDeviceStatusCache);
        } else {
            deviceStatusItem.update(aisDeviceStatusCache);
        }
        if (deviceStatusItem.isOnLine()) {
            if (deviceStatusItem.getPlayMode() == 5) {
                tipTv.setText(R.string.str_hd_night_light_open_tip_v2);
            } else {
                tipTv.setText(R.string.str_hd_night_light_close_tip_v2);
            }
        }
    }


    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerAisStatusReceiver();
        registerAisMsgReceiver();
        registerAisTimeoutReceiver();
    }

    private void registerAisStatusReceiver() {
        registerMessageReceiver("im_ais_status", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                AISBaseMsg baseMsg = (AISBaseMsg) message.obj;
                final int what = message.what;
                // The message type read into uid, defaulting to -1 when null; in this receiver the
                // value is not used.
                int uid = baseMsg.getMsgType() != null ? baseMsg.getMsgType() : -1;
                long deviceUid = baseMsg.getSendUid() == null ? -1 : baseMsg.getSendUid();
                String content = baseMsg.getContent();
                // A what of 0 or a message from another device is ignored.
                if (what == 0 || deviceUid != hdUid) {
                    return;
                }
                int playMode = deviceStatusItem.getPlayMode();
                HashMap<String, String> param = new HashMap<>();
                if (playMode == 5) {
                    param.put("Type", "close");
                } else {
                    param.put("Type", "open");
                }

                // Status and config are both refreshed from the same content; each method returns
                // early when the content is empty.
                updateDeviceStatus(content);
                updateConfig(content);
            }
        });
    }

    private void registerAisMsgReceiver() {
        registerMessageReceiver("im_ais_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                AISBaseMsg baseMsg = (AISBaseMsg) message.obj;
                final int what = message.what;
                int uid = baseMsg.getMsgType() != null ? baseMsg.getMsgType() : -1;
                long deviceUid = baseMsg.getSendUid() == null ? -1 : baseMsg.getSendUid();
                // Same filter as the status receiver: what 0 or another device's message is
                // dropped before any pending id is compared.
                if (what == 0 || hdUid != deviceUid) {
                    return;
                }
                String content = baseMsg.getContent();
                // Pending request ids are checked before the message type. A reply to this
                // screen's own request is handled once by its branch, and only unmatched messages
                // of type 5 fall to the last branch.
                if (what == storyInfoMsgWhat) {
                    storyInfoMsgWhat = 0;
                    updateDeviceStatus(content);
                } else if (what == playModeMsgWhat) {
                    // Read before updateDeviceStatus refreshes the item, so the logged Type
                    // reflects the mode held before this reply: 5 gives "close", any other gives
                    // "open".
                    int playMode = deviceStatusItem.getPlayMode();
                    HashMap<String, String> param = new HashMap<>();
                    if (playMode == 5) {
                        param.put("Type", "close");
                    } else {
                        param.put("Type", "open");
                    }
                    AliAnalytics.logAiV3(getPageName(), "Click"
                            , null, param);
                    playModeMsgWhat = 0;
                    updateDeviceStatus(content);
                } else if (what == configMsgWhat) {
                    configMsgWhat = 0;
                    updateConfig(content);
                } else if (what == configRetryMsgWhat) {
                    configRetryMsgWhat = 0;
                    updateConfig(content);
                } else if (uid == 5) {
                    updateDeviceStatus(content);
                }
            }
        });
    }


    private void registerAisTimeoutReceiver() {
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                AISBaseMsg baseMsg = (AISBaseMsg) message.obj;
                final int what = message.what;
                String content = baseMsg.getContent();
                int uid = baseMsg.getMsgType() != null ? baseMsg.getMsgType() : -1;
                // arg1 carries the result code and arg2 the cache status; both are read only in
                // this timeout receiver.
                int result = message.arg1;
                int cacheStatus = message.arg2;
                long deviceUid = baseMsg.getSendUid() == null ? -1 : baseMsg.getSendUid();
                if (what == 0 || hdUid != deviceUid) {
                    return;
                }
                // A cache status of 0 marks the device offline, so later taps on the control
                // layout show the offline toast instead of sending.
                if (deviceStatusItem != null && cacheStatus == 0) {
                    deviceStatusItem.setOnLine(false);
                }
                // With result 1 the branch depends on the message type. Type 3 acts only when it
                // is this screen's pending config request, types 7 and 8 refresh the status, and
                // other types change nothing beyond the offline mark. Any other result just
                // refreshes the status UI.
                if (result == 1) {
                    switch (uid) {
                        case 3:
                            if (configMsgWhat == what) {
                                configMsgWhat = 0;
                                // The failure toast appears only when the network is up and the
                                // cache status is not 1; otherwise the generic network tip is
                                // shown. Either way the slider is then reset to the cached level.
                                if (NetWorkUtils.networkIsAvailable(HdNightLightActivity.this) && cacheStatus != 1) {
                                    CommonUI.showHdErrorToast(HdNightLightActivity.this, R.string.str_hd_night_light_set_light_failure_tip);
                                    updateDeviceStatusUI(true, true);
                                } else {
                                    CommonUI.showTipInfo(HdNightLightActivity.this, R.string.err_network);
                                }
                                updateConfigUI();
                                updateDeviceStatusUI(true, true);
                            }
                            break;
                        case 7:
                            updateDeviceStatusUI(true, true);
                            break;
                        case 8:
                            // Same rule as case 3: the offline toast appears only with a working
                            // network and a cache status other than 1.
                            if (NetWorkUtils.networkIsAvailable(HdNightLightActivity.this) && cacheStatus != 1) {
                                CommonUI.showHdErrorToast(HdNightLightActivity.this, R.string.str_hd_night_light_outline_tip_2);
                                updateDeviceStatusUI(true, true);
                            } else {
                                CommonUI.showTipInfo(HdNightLightActivity.this, R.string.err_network);
                            }
                            break;
                    }
                } else {
                    updateDeviceStatusUI(true, true);
                }
            }
        });
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-syncs with the cache on return to the screen, snapping without animation since the
        // state may have changed while the activity was stopped.
        updateDeviceStatusUI(false, false);
    }

    /**
     * The content is used only as an emptiness check. The new state is re-read from hdMgr's status
     * cache and then broadcast as "s_message_update_device_status" for other listeners.
     */
    private void updateDeviceStatus(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        updateDeviceStatusUI(true, false);
        broadcastDeviceStatus();
    }

    private void broadcastDeviceStatus() {
        AISDeviceStatusRespData aisDeviceStatusCache = hdMgr.getAisDeviceStatusCache(hdUid);
        Message message = new Message();
        message.obj = aisDeviceStatusCache;
        BTEngine.singleton().getMessageLooper().sendMessage("s_message_update_device_status", message);
    }

    /**
     * Unlike status updates, the config content is written into hdMgr's cache here before the
     * slider is refreshed from it.
     */
    private void updateConfig(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        hdMgr.putAisConfigCache(hdUid, content);
        updateConfigUI();
    }

    /**
     * Animation happens only when callBack is true, the cached mode (null read as 8) differs from
     * the item's current mode, and the animator is idle. After the item takes the cached mode,
     * mode 5 animates only if the layout is still scrolled, and other modes animate only if it is
     * at 0; otherwise the layout snaps. Example: item 8, cache 5, callBack true, scroll at
     * overlayHeight gives the reverse animation down to 0.
     */
    public void updateDeviceStatusUI(boolean callBack, boolean isAudioStop) {
        AISDeviceStatusRespData aisDeviceStatusCache = hdMgr.getAisDeviceStatusCache(hdUid);
        int cachePlayMode = aisDeviceStatusCache.getPlayMode() == null ? 8 : aisDeviceStatusCache.getPlayMode();
        int playMode = deviceStatusItem.getPlayMode();
        boolean toOpen = callBack && cachePlayMode != playMode;
        toOpen = toOpen && !overlayAnimator.isRunning();
        deviceStatusItem.update(aisDeviceStatusCache);
        updateDeviceStatusItem();
        if (deviceStatusItem.getPlayMode() == 5) {
            boolean open = toOpen && controlLayout.getScrollY() > 0;
            if (open) {
                if (overlayAnimator == null) {
                    initOverlayAnimator();
                }
                overlayAnimator.start();
            } else {
                controlLayout.setScrollY(0);
                closeIv.setAlpha(1);
                openTv.setAlpha(0);
            }
        } else {
            boolean close = toOpen && controlLayout.getScrollY() == 0;
            if (close) {
                if (overlayAnimator == null) {
                    initOverlayAnimator();
                }
                overlayAnimator.start();
            } else {
                // Same 81dp distance as overlayHeight, so the snapped position matches the end of
                // the animation.
                controlLayout.setScrollY(ScreenUtils.dp2px(this, 81.0F));
                openTv.setAlpha(1);
                closeIv.setAlpha(0);
            }
        }
    }


    /**
     * Pushes the cached maximum night-light level into the slider; it is also called to revert the
     * slider after a failed or blocked change.
     */
    public void updateConfigUI() {
        AISConfigPushRespData aisConfigCache = hdMgr.getAisConfigCache(hdUid);
        configItem.update(aisConfigCache);
        int maxNightLight = configItem.getMaxNightLight();
        lightSelectView.setInfo(maxNightLight);
    }


    @Override
    public void onClick(View v) {
        HashMap<String, String> param = new HashMap<>();
        switch (v.getId()) {
            case R.id.key_des_overlay_view:
                setKeyDesOverlayVisible(false);
                break;
            // A tap is ignored when status is unknown, the network is down, the device is offline,
            // or an animation is still running. Otherwise it requests the opposite mode: 5 becomes
            // 8, and any other mode becomes 5.
            case R.id.control_layout:
                if (deviceStatusItem == null) {
                    return;
                }
                if (!NetWorkUtils.networkIsAvailable(this)) {
                    CommonUI.showTipInfo(this, R.string.err_network);
                    return;
                }
                if (!deviceStatusItem.isOnLine()) {
                    CommonUI.showHdErrorToast(this, R.string.str_hd_night_light_outline_tip_2);
                    return;
                }
                if (overlayAnimator != null && overlayAnimator.isRunning()) {
                    return;
                }
                if (deviceStatusItem.getPlayMode() == 5) {
                    sendPlayMode(8);
                } else {
                    sendPlayMode(5);
                }
                break;
            case R.id.light_tv:
                // actionBar is nulled only in onDestroy; the check rebuilds it and its slider
                // before showing.
                if (actionBar == null) {
                    initActionBar();
                }
                param.put("Type", "light");
                AliAnalytics.logAiV3(getPageName(), "Click"
                        , null, param);
                actionBar.showActionBar(lightSelectView);
                break;
            case R.id.clock_tv:
                // The alarm music list is requested for the same uid before the alarm screen
                // opens.
                hdMgr.sendGetAlarmMusicList(hdUid);
                param.put("Type", "alarm");
                AliAnalytics.logAiV3(getPageName(), "Click"
                        , null, param);
                HdAlarmActivity.startActivity(this, hdUid);
                break;
            default:
                break;
        }

    }

    /**
     * From mode 4, a request for mode 5 is replaced by a dialog and nothing is sent; a request for
     * 8 from mode 4 is still sent. The returned id is stored for the reply and timeout receivers.
     */
    private void sendPlayMode(int status) {
        if (deviceStatusItem.getPlayMode() == 4) {
            if (status == 5) {
                showCloseSleepModeDialog();
                return;
            }
        }
        AISPlayModePushData config = new AISPlayModePushData();
        config.setPlayMode(status);
        String json = GsonUtil.createGsonWithoutFormat().toJson(config);
        playModeMsgWhat = hdMgr.sendSetAisPlayMode(hdUid, json);
    }


    /**
     * Both the message and the confirm label are formatted with the sleep title. Confirming opens
     * HdSleepActivity without sending a play mode, and cancel does nothing.
     */
    private void showCloseSleepModeDialog() {
        String prompt = getString(R.string.str_prompt);
        String sleepTips = getString(R.string.str_hd_sleep_title);
        String content = getString(R.string.str_hd_play_close_play_mode, sleepTips);
        String ok = getString(R.string.str_hd_play_close_play_mode_confirm, sleepTips);
        String cancel = getString(R.string.str_hd_common_cancel);
        BTDialogHd.showCommonDialog(this, prompt, content, R.layout.bt_custom_hdialog, true, ok, cancel, new BTDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                HdSleepActivity.startActivity(HdNightLightActivity.this);
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }


    private void sendNightLight(int status) {
        // The listed settings are copied from configItem, so the pushed config differs from the
        // cached one only in maxNightLight. The returned id lets the receivers match the reply or
        // timeout.
        AISConfigPushRespData config = new AISConfigPushRespData();
        config.setMaxNightLight(status);
        config.setChildLock(configItem.isChildLock());
        config.setMaxVoice(configItem.getMaxVoice());
        config.setPoseEn(configItem.isPoseEn());
        config.setLightEnable(configItem.isLightEnable());
        config.setMaxLight(configItem.getMaxLight());
        config.setCoaxSleepLight(configItem.getCoaxSleepLight());
        config.setCoaxSleepTime(configItem.getCoaxSleepTime());
        config.setBedtimeStorySwitch(configItem.isBedtimeStorySwitch());
        config.setBedtimeStoryEn(configItem.isBedtimeStoryEn());
        config.setBedtimeStoryTime(configItem.getBedtimeStoryTime());
        String json = GsonUtil.createGsonWithoutFormat().toJson(config);
        configMsgWhat = hdMgr.sendSetAisConfig(hdUid, json);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the animator so no update callback touches the views after destroy, and
        // unregisters the action bar; the fields are nulled afterwards.
        if (overlayAnimator != null) {
            overlayAnimator.cancel();
            overlayAnimator = null;
        }
        if (actionBar != null) {
            actionBar.unRegister();
            actionBar = null;
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_night_light;
    }

    @Override
    public String getPageName() {
        // Page name passed to every AliAnalytics.logAiV3 call on this screen.
        return "AI_NIGHT_LIGHT";
    }
}
