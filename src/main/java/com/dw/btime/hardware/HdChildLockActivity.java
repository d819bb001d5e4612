/*
 * Lets the user switch a hardware device's child lock on or off, and animates the control between
 * its two positions. The device is the one whose uid HdMgr returns. Cached config and device
 * status from HdMgr are drawn first, then fresh config is requested from the device. A tap sends a
 * full copy of the current config with only childLock inverted. Replies and timeouts come back
 * through three message receivers that ignore id 0 and other senders. Incoming config is cached,
 * drawn (animated when the lock state changed) and rebroadcast as "s_message_update_config".
 * pendingGetId and pendingSetId link replies and timeouts to the requests this screen sent.
 */
package com.dw.btime.hardware;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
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
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.HdMgr;
import com.dw.btime.hardware.model.ai.HdAisConfigItem;
import com.dw.btime.hardware.model.ai.HdAisDeviceStatusItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;

import java.util.HashMap;

@Deprecated
public class HdChildLockActivity extends BTUrlBaseActivity implements View.OnClickListener {

    private HdMgr hdMgr;
    private long hdUid;
    /**
     * Built on the first refreshDeviceStatusUI call, then updated in place from the status cache.
     */
    private HdAisDeviceStatusItem deviceStatus;
    /**
     * Lock state the UI is currently showing. updateConfigUI compares the fresh cache against it
     * before overwriting, which is how a change is detected.
     */
    private HdAisConfigItem configItem;

    private ScrollView scrollView;
    private View controlLayout;
    private TextView openTv;
    private ImageView closeIv;
    private TextView tipView;
    private TextView openTipView;
    private ValueAnimator lockAnimator;
    /**
     * Scroll distance of controlLayout between the locked position (scrollY 0) and the unlocked
     * position (scrollY equal to this offset).
     */
    private int scrollOffset;

    /**
     * Ids returned by the send calls, matched against msg.what on replies and timeouts. 0 means no
     * request of that kind is tracked.
     */
    private int pendingGetId;
    private int pendingSetId;

    @Override
    public void initUIParams() {
        super.initUIParams();
        hdMgr = BTEngine.singleton().getHdMgr();
        hdUid = hdMgr.getHdUid();
        scrollOffset = ScreenUtils.dp2px(this, 81.0f);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.str_hd_child_lock_title);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                onBackPressed();
            }
        });

        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        controlLayout = findViewById(R.id.control_layout);
        openTv = (TextView) findViewById(R.id.open_tv);
        closeIv = (ImageView) findViewById(R.id.close_iv);
        openTipView = (TextView) findViewById(R.id.open_tip_tv);
        controlLayout.setOnClickListener(BTViewUtils.createInternalClickListener(this));
        tipView = (TextView) findViewById(R.id.tip_tv);

        setupLockAnimator();
    }

    private void setupLockAnimator() {
        // Runs 0 to 1 over 500 ms. The direction is read from configItem on every frame, and
        // updateConfigUI has already updated it before start(). Example with scrollOffset 243 px
        // while locking: percent 0.25 gives scrollY (int)(243 * 0.75) = 182, closeIv alpha 0.25
        // and openTv alpha 0.75.
        lockAnimator = ValueAnimator.ofFloat(0, 1.0f);
        lockAnimator.setDuration(500);
        lockAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float)animation.getAnimatedValue();
                int scrollY;
                float openAlpha;
                float closeAlpha;
                if (configItem != null && configItem.isChildLock()) {
                    scrollY = (int) (scrollOffset * (1 - percent));
                    closeAlpha = 1 - percent;
                    openAlpha = percent;
                } else {
                    scrollY = (int) (scrollOffset * percent);
                    closeAlpha = percent;
                    openAlpha = 1 - percent;
                }
                controlLayout.setScrollY(scrollY);
                closeIv.setAlpha(openAlpha);
                openTv.setAlpha(closeAlpha);
            }
        });
        lockAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The open tip only appears after an animation that ends in the locked state. The
                // unlock path hides it before starting.
                if (configItem.isChildLock()) {
                    BTViewUtils.setViewVisible(openTipView);
                }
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

        // configItem must exist before refreshDeviceStatusUI, which reads its lock state.
        // updateConfigUI(false) places the control without animation, and a fresh config request
        // follows only for a positive uid.
        AISConfigPushRespData data = hdMgr.getAisConfigCache(hdUid);
        configItem = new HdAisConfigItem(data);

        refreshDeviceStatusUI();
        updateConfigUI(false);

        if(hdUid > 0) {
            pendingGetId = hdMgr.sendGetAisConfig(hdUid);
        }
    }

    /**
     * Picks one of four tip texts from the online state and lock state. The status object is
     * rebuilt from the cache on each call.
     */
    private void refreshDeviceStatusUI() {
        AISDeviceStatusRespData data = hdMgr.getAisDeviceStatusCache(hdUid);
        if(deviceStatus == null) {
            deviceStatus = new HdAisDeviceStatusItem(data);
        } else {
            deviceStatus.update(data);
        }
        if(deviceStatus.isOnLine()) {
            if(configItem.isChildLock()) {
                tipView.setText(R.string.str_hd_child_lock_tip_ing);
            } else {
                tipView.setText(R.string.str_hd_child_lock_tip);
            }
        } else {
            if(configItem.isChildLock()) {
                tipView.setText(R.string.str_hd_child_lock_outline_tip_1_close);
            } else {
                tipView.setText(R.string.str_hd_child_lock_outline_tip_1_open);
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerImAisStatusReceiver();
        registerImAisMsgReceiver();
        registerTimeOutReceiver();
    }

    private void registerImAisStatusReceiver() {
        registerMessageReceiver("im_ais_status",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        AISBaseMsg baseMsg = (AISBaseMsg) msg.obj;
                        int msgId = msg.what;

                        int msgType = baseMsg.getMsgType() == null ? -1 : baseMsg.getMsgType();
                        long sendUid = baseMsg.getSendUid() == null ? -1 : baseMsg.getSendUid();
                        String content = baseMsg.getContent();
                        // A reply matching the pending set is logged with Type from configItem.
                        // configItem still holds the state from before the push, so a lock that
                        // was on logs "close".
                        if (msgId != 0 && sendUid == hdUid) {
                            if (pendingSetId == msgId) {
                                HashMap<String, String> params = new HashMap<>();
                                if (configItem != null) {
                                    if (configItem.isChildLock()) {
                                        params.put("Type", "close");
                                    } else {
                                        params.put("Type", "open");
                                    }
                                    AliAnalytics.logAiV3(getPageName(), "Click", null, params);
                                }
                            }

                            // Status is refreshed first, then the pushed config content is
                            // applied.
                            refreshDeviceStatusUI();
                            handleConfigPush(content);
                        }
                    }
                });
    }

    private void registerImAisMsgReceiver() {
        registerMessageReceiver("im_ais_msg",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        AISBaseMsg baseMsg = (AISBaseMsg) msg.obj;
                        int msgId = msg.what;

                        int msgType = baseMsg.getMsgType() == null ? -1 : baseMsg.getMsgType();
                        long sendUid = baseMsg.getSendUid() == null ? -1 : baseMsg.getSendUid();
                        if (msgId != 0 && hdUid == sendUid) {
                            String content = baseMsg.getContent();
                            // Type 3 carries config and is handled like a status message,
                            // including the analytics for a pending set. Type 5 only refreshes the
                            // status tip. Other types are ignored.
                            switch (msgType) {
                                case 3:
                                    if (pendingSetId == msgId) {
                                        HashMap<String, String> params = new HashMap<>();
                                        if (configItem != null) {
                                            if (configItem.isChildLock()) {
                                                params.put("Type", "close");
                                            } else {
                                                params.put("Type", "open");
                                            }
                                            AliAnalytics.logAiV3(getPageName(), "Click", null, params);
                                        }
                                    }
                                    handleConfigPush(content);
                                    break;
                                case 5:
                                    refreshDeviceStatusUI();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
    }

    private void registerTimeOutReceiver() {
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg baseMsg = (AISBaseMsg) msg.obj;

                int msgId = msg.what;
                String content = baseMsg.getContent();
                int msgType = baseMsg.getMsgType() == null ? -1 : baseMsg.getMsgType();
                // arg1 of 1 marks a timeout. arg2 of 0 marks the device offline before any timeout
                // handling.
                int timeOut = msg.arg1;
                int status = msg.arg2;

                long sendUid = baseMsg.getSendUid() == null ? -1 : baseMsg.getSendUid();
                if (msgId != 0 && hdUid == sendUid) {
                    if(deviceStatus != null && status == 0) {
                        deviceStatus.setOnLine(false);
                        refreshDeviceStatusUI();
                    }
                    if (timeOut == 1) {
                        switch (msgType) {
                            case 2:
                                // A timed-out config fetch just clears its pending id; the cached
                                // state stays on screen.
                                if(msgId == pendingGetId) {
                                    pendingGetId = 0;
                                }
                                break;
                            case 3:
                                // A timed-out toggle clears its pending id. It shows a network
                                // error when there is no network or status is 1. Otherwise it
                                // shows the device error toast chosen by the current lock state.
                                if(msgId == pendingSetId) {
                                    pendingSetId = 0;
                                    if(!NetWorkUtils.networkIsAvailable(HdChildLockActivity.this) || status == 1) {
                                        CommonUI.showTipInfo(HdChildLockActivity.this, R.string.err_network);
                                    } else {
                                        if(configItem != null) {
                                            if(configItem.isChildLock()) {
                                                CommonUI.showHdErrorToast(HdChildLockActivity.this, R.string.str_hd_child_lock_outline_tip_3);
                                            } else {
                                                CommonUI.showHdErrorToast(HdChildLockActivity.this, R.string.str_hd_child_lock_outline_tip_2);
                                            }
                                        }
                                    }
                                }
                                break;
                            case 7:
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Empty content is ignored. Otherwise the cache is written first, because updateConfigUI and
     * pushConfigUpdate both read it back.
     */
    private void handleConfigPush(String content) {
        if(TextUtils.isEmpty(content)) {
            return;
        }

        hdMgr.putAisConfigCache(hdUid, content);

        updateConfigUI(true);

        pushConfigUpdate();
    }

    private void pushConfigUpdate() {
        AISConfigPushRespData data = hdMgr.getAisConfigCache(hdUid);
        // The rebroadcast carries the cached config object, so other screens see the same data
        // this screen has just drawn.
        Message msg = new Message();
        msg.obj = data;
        BTEngine.singleton().getMessageLooper().sendMessage("s_message_update_config", msg);
    }

    /**
     * Animation needs three things: animIfNeeded, a cached lock state that differs from
     * configItem, and no animation already running. When these hold, both flags are true together.
     * configItem is updated before drawing, so the animator reads the new state. Example: the view
     * is unlocked at scrollY 243 and a push says locked; configItem becomes locked and scrollY >
     * 0, so it animates down to 0. Any other case snaps straight to the final position.
     */
    public void updateConfigUI(boolean animIfNeeded) {
        AISConfigPushRespData data = hdMgr.getAisConfigCache(hdUid);
        // A missing childLock field counts as unlocked.
        boolean childLock = data.getChildLock() == null ? false : data.getChildLock();
        boolean cloudChildLock = configItem.isChildLock();
        boolean openChildLock;
        boolean closeChildLock;
        if(animIfNeeded && childLock != cloudChildLock && !lockAnimator.isRunning()) {
            openChildLock = true;
            closeChildLock = true;
        } else {
            openChildLock = false;
            closeChildLock = false;
        }

        configItem.update(data);
        refreshDeviceStatusUI();

        if(configItem.isChildLock()) {
            if(closeChildLock && controlLayout.getScrollY() > 0) {
                // onDestroy nulls the animator, so it is rebuilt here before starting.
                if(lockAnimator == null) {
                    setupLockAnimator();
                }
                lockAnimator.start();
            } else {
                BTViewUtils.setViewVisible(openTipView);
                controlLayout.setScrollY(0);
                closeIv.setAlpha(1.0f);
                openTv.setAlpha(0.0f);
            }

        } else {
            BTViewUtils.setViewInVisible(openTipView);
            if(openChildLock && controlLayout.getScrollY() == 0) {
                if(lockAnimator == null) {
                    setupLockAnimator();
                }
                lockAnimator.start();
            } else {
                // The unlocked snap position uses the same 81 dp as scrollOffset, so it matches
                // the end of the unlock animation.
                controlLayout.setScrollY(ScreenUtils.dp2px(this, 81.0f));
                openTv.setAlpha(1.0f);
                closeIv.setAlpha(0.0f);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.control_layout:
                // Taps are ignored until a status object exists. The checks then run in order:
                // network, device online, no running animation. Only then is the toggle sent.
                if(deviceStatus == null) {
                    return;
                }
                if(!NetWorkUtils.networkIsAvailable(this)) {
                    CommonUI.showTipInfo(this, R.string.err_network);
                } else if(!deviceStatus.isOnLine()){
                    if(configItem != null) {
                        if(configItem.isChildLock()) {
                            CommonUI.showHdErrorToast(this, R.string.str_hd_child_lock_outline_tip_3);
                        } else {
                            CommonUI.showHdErrorToast(this, R.string.str_hd_child_lock_outline_tip_2);
                        }
                    }
                } else {
                    if(lockAnimator != null && lockAnimator.isRunning()) {
                        return;
                    }
                    sendChildLockToggle();
                }
                break;
        }
    }

    private void sendChildLockToggle() {
        // Every config field is copied from configItem and only childLock is inverted, so the
        // other settings are sent back unchanged. configItem itself keeps the old state until the
        // device's reply is applied.
        AISConfigPushRespData data = new AISConfigPushRespData();
        data.setChildLock(!configItem.isChildLock());
        data.setMaxVoice(configItem.getMaxVoice());
        data.setPoseEn(configItem.isPoseEn());
        data.setMaxLight(configItem.getMaxLight());
        data.setLightEnable(configItem.isLightEnable());
        data.setCoaxSleepLight(configItem.getCoaxSleepLight());
        data.setCoaxSleepTime(configItem.getCoaxSleepTime());
        data.setMaxNightLight(configItem.getMaxNightLight());
        data.setBedtimeStoryTime(configItem.getBedtimeStoryTime());
        data.setBedtimeStoryEn(configItem.isBedtimeStoryEn());
        data.setBedtimeStorySwitch(configItem.isBedtimeStorySwitch());
        String content = GsonUtil.createGsonWithoutFormat().toJson(data);
        pendingSetId = hdMgr.sendSetAisConfig(hdUid, content);
    }

    public static void startActivity(Context context) {
        Intent in = new Intent(context, HdChildLockActivity.class);
        context.startActivity(in);
    }

    @Override
    public String getPageName() {
        return "AI_CHILD_LOCK";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops frame updates to the views after the screen is gone. The null makes
        // updateConfigUI rebuild the animator if it is called again.
        if(lockAnimator != null) {
            lockAnimator.cancel();
            lockAnimator = null;
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_child_lock;
    }
}
