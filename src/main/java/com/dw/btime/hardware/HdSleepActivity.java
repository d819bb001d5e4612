/*
 * Runs the control screen for one device's sleep playback, with a toggle between play modes 4 and
 * 8, a sleep-album (theme) picker, a night-light slider and a timer list. initUIParams resolves
 * the device uid. initDataV1 fills the views from hdMgr caches and then asks for story info and
 * the album list. Replies come back through the receivers registered in onRegisterMessageReceiver.
 * Each receiver acts only when the reply's id matches a stored request-id field and its sender
 * equals hdUid; it then rereads the caches and redraws. Light and timer changes are shown first
 * and reverted from the cache when a network, offline or timeout check fails.
 */
package com.dw.btime.hardware;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.NetWorkUtils;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.im.AISConfigPushRespData;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.dto.hardware.im.AISPlayModePushData;
import com.dw.btime.dto.hardware.sleep.HDSleepAlbum;
import com.dw.btime.dto.hardware.sleep.HDSleepAlbumListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.HdMgr;
import com.dw.btime.hardware.model.HDBindInfoItem;
import com.dw.btime.hardware.model.HdTimeItem;
import com.dw.btime.hardware.model.ai.HdAisConfigItem;
import com.dw.btime.hardware.model.ai.HdAisDeviceStatusItem;
import com.dw.btime.hardware.model.ai.HdSleepAlbumItem;
import com.dw.btime.hardware.view.BTWaveRippleView;
import com.dw.btime.hardware.view.HdActionBar;
import com.dw.btime.hardware.view.HdLightSelectView;
import com.dw.btime.hardware.view.HdThemeSelectView;
import com.dw.btime.hardware.view.HdTimeSelectView;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.BTDialogHd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HdSleepActivity extends BTUrlBaseActivity implements View.OnClickListener {
    /**
     * Values of operateType. They record whether the last config write came from the light sheet
     * or the timer sheet, so the timeout receiver can pick the matching failure toast.
     */
    public static final int S_OPERATE_LIGHT = 0;
    public static final int S_OPERATE_TIME = 1;
    /**
     * Bid of the cached bind info for hdUid, read once in initUIParams.
     */
    private long bindId;
    private BTWaveRippleView rippleView;
    private TextView tipTv;
    private TextView tipTv2;
    private View controlLayout;
    private TextView themeTv;
    private TextView lightTv;
    private TextView timeTv;

    private HdActionBar themeActionBar;
    private HdThemeSelectView themeSelectView;
    private HdActionBar lightActionBar;
    private HdLightSelectView lightSelectView;
    private HdActionBar timeActionBar;
    private HdTimeSelectView timeSelectView;
    private HdMgr hdMgr;//hd管理类
    /**
     * Target device. Every cache read and send uses it, and the IM receivers drop any message
     * whose sender uid differs from it.
     */
    private long hdUid;//hdUid

    /**
     * Rebuilt on every updateConfigUI call and handed to timeSelectView, so the time listener's
     * curPos indexes this list.
     */
    private List<BaseItem> timeItems;
    /**
     * Created once by updateDeviceStatusItem during initDataV1 and refreshed in place after that;
     * several handlers dereference it without a null check.
     */
    private HdAisDeviceStatusItem deviceStatus;
    /**
     * Wraps the cached config. sendAisConfig copies every field it does not change from here, so a
     * light or time write resends the rest of the current config unchanged.
     */
    private HdAisConfigItem aisConfig;
    private List<BaseItem> albumItems = new ArrayList<>();
    /**
     * The album confirmed by the server. selectedAlbumId is changed as soon as the user picks;
     * this field follows only when updateAlbumItems runs with that id after a successful set
     * reply. On failure the id is restored from here.
     */
    private HdSleepAlbumItem selectedAlbum;
    private long selectedAlbumId;
    /**
     * Each request-id field holds the id of the pending request of its kind, and 0 means none
     * pending; the receivers compare incoming ids against these.
     */
    private int albumRequestId = 0;
    private int setAlbumRequestId = 0;
    private int storyRequestId = 0;
    private int configRequestId = 0;
    private int setConfigRequestId = 0;
    private int setPlayModeRequestId = 0;
    private int operateType;//当前操作属性

    /**
     * Without a uid extra, initUIParams falls back to hdMgr.getHdUid().
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, HdSleepActivity.class);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, long hdUid) {
        Intent intent = new Intent(context, HdSleepActivity.class);
        intent.putExtra("hdUid", hdUid);
        context.startActivity(intent);
    }


    @Override
    public void initUIParams() {
        hdMgr = BTEngine.singleton().getHdMgr();
        // A missing extra reads as 0, which is treated as "no uid given", so the manager's current
        // device is used instead.
        hdUid = getIntent().getLongExtra("hdUid", 0);
        if (hdUid == 0) {
            hdUid = hdMgr.getHdUid();
        }
        HDBindInfo bindInfo = hdMgr.getBindDeviceCacheByHdUid(hdUid);
        HDBindInfoItem bindInfoItem = new HDBindInfoItem(0, bindInfo);
        bindId = bindInfoItem.getBid();
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.str_hd_sleep_title);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                onBackPressed();
            }
        });
        rippleView = (BTWaveRippleView) findViewById(R.id.ripple_view);
        tipTv = (TextView) findViewById(R.id.tip_tv);
        tipTv2 = (TextView) findViewById(R.id.tip_tv_2);
        controlLayout = findViewById(R.id.control_layout);
        themeTv = (TextView) findViewById(R.id.theme_tv);
        lightTv = (TextView) findViewById(R.id.light_tv);
        timeTv = (TextView) findViewById(R.id.time_tv);

        // The play-mode toggle reaches onClick through a BTViewUtils wrapper built with an 800 ms
        // argument, while the three text buttons below are wired to onClick directly.
        controlLayout.setOnClickListener(BTViewUtils.createInternalClickListener(this, 800L));

        themeTv.setOnClickListener(this);
        lightTv.setOnClickListener(this);
        timeTv.setOnClickListener(this);
        // These build the theme, light and timer sheets. updateConfigUI and updateAlbumItems
        // write into lightSelectView, timeSelectView and themeSelectView, so the views must exist
        // before data or replies are applied.
        initThemeBar();
        initLightBar();
        initTimeSelectView();
    }

    private void initThemeBar() {
        // The action bar is created only once. Its dismiss listener calls resetMore on the theme
        // view each time the sheet closes.
        if (themeActionBar == null) {
            themeActionBar = new HdActionBar(this);
            themeActionBar.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (themeSelectView != null) {
                        themeSelectView.resetMore();
                    }
                }
            });
        }

        themeSelectView = (HdThemeSelectView) LayoutInflater.from(this)
                .inflate(R.layout.view_hd_sleep_theme, null);
        themeSelectView.setTitle(getString(R.string.str_hd_sleep_theme_title));

        themeSelectView.setOnThemeSelectListener(new HdThemeSelectView.OnThemeSelectListener() {
            @Override
            public void onThemeSelected(View view, int curPos) {
                // curPos indexes albumItems, so the list given to the view must be this same list;
                // updateAlbumItems keeps the two in step.
                HdSleepAlbumItem item = (HdSleepAlbumItem) albumItems.get(curPos);
                AliAnalytics.logAiV3(getPageName(), "Click", item.getLogTrackInfo(), null);
                // A request is sent only when the pick differs from the current id. The id and the
                // view mark change at once, but selectedAlbum is left alone until the
                // /hd/sleep/album/set receiver confirms or reverts the change.
                if (item.getId() != selectedAlbumId) {
                    setAlbumRequestId = hdMgr.postSetSleepAlbum(hdUid, item.getId());
                    selectedAlbumId = item.getId();
                    themeSelectView.update(item.getId());
                }
                // The sheet closes whether or not a request went out.
                themeActionBar.dismiss();
            }

            @Override
            public void onCloseClick(View view) {
                if (themeActionBar != null) {
                    themeActionBar.dismiss();
                }
            }

            @Override
            public void onMoreClick(View view, int curPos, boolean isMore) {
                if (themeSelectView != null) {
                    themeSelectView.updateShowMore(curPos, isMore);
                }
            }
        });
    }

    private void initLightBar() {
        lightActionBar = new HdActionBar(this);
        lightSelectView = (HdLightSelectView) LayoutInflater.from(this)
                .inflate(R.layout.view_hd_light, null);
        lightSelectView.setTitle(getString(R.string.str_hd_sleep_light_title));
        lightSelectView.setOnLightSelectListener(new HdLightSelectView.OnLightSelectListener() {
            @Override
            public void onLightSelect(SeekBar bar) {
                AliAnalytics.logAiV3(getPageName(), "Drag", null, null);
                // The new brightness is taken from the bar here and is not drawn from the config
                // cache, so any revert below simply redraws the cached value.
                int curProgress = bar.getProgress();
                if(!NetWorkUtils.networkIsAvailable(HdSleepActivity.this)) {
                    CommonUI.showTipInfo(HdSleepActivity.this, R.string.err_network);
                    // Any argument of 0 or less makes updateConfigUI use the cached time, so -1
                    // here acts like 0: the slider snaps back to the cached light.
                    updateConfigUI(-1);
                    return;
                }
                // With no status item nothing is sent and the slider keeps the dragged value.
                if (deviceStatus != null) {
                    if (deviceStatus.isOnLine()) {
                        operateType = S_OPERATE_LIGHT;
                        // The new light goes out with the cached timer value, so only brightness
                        // changes on the device.
                        sendAisConfig(curProgress, aisConfig.getCoaxSleepTime());
                    } else {
                        CommonUI.showHdErrorToast(HdSleepActivity.this, R.string.str_hd_sleep_set_light_failure_tip);
                        updateConfigUI(-1);
                    }
                }
            }

            @Override
            public void onClose(View view) {
                if (lightActionBar != null) {
                    lightActionBar.dismiss();
                }
            }
        });
    }

    public void initTimeSelectView() {
        timeActionBar = new HdActionBar(this);
        timeSelectView = (HdTimeSelectView) LayoutInflater.from(this)
                .inflate(R.layout.view_hd_time, null);
        timeSelectView.setTitle(getString(R.string.str_hd_sleep_time_title));

        timeSelectView.setOnTimeSelectListener(new HdTimeSelectView.OnTimeSelectListener() {
            @Override
            public void onThemeSelected(View view, int curPos) {
                // Sheet is closed before the checks, so a rejected choice shows only a toast plus
                // the reverted label.
                timeActionBar.dismiss();
                HdTimeItem selectTimeItem = (HdTimeItem) timeItems.get(curPos);
                int newTime = selectTimeItem.getTime();
                HashMap<String, String> props = new HashMap<>();
                props.put("itemType", "time");
                props.put("long", String.valueOf(newTime));
                AliAnalytics.logAiV3(getPageName(), "Click", null, props);
                if (!BTNetWorkUtils.networkIsAvailable(HdSleepActivity.this)) {
                    CommonUI.showTipInfo(HdSleepActivity.this, R.string.err_network);
                    updateConfigUI(0);
                    return;
                }
                // Shows the choice before sending. For example, picking 30 while the cache holds
                // 15 marks the 30 item and sets the label to 30 minutes; if the device turns out
                // to be offline, updateConfigUI(0) returns both to 15.
                updateConfigUI(newTime);
                if (deviceStatus != null) {
                    if (deviceStatus.isOnLine()) {
                        operateType = S_OPERATE_TIME;
                        // Sends the cached light with the new time, so only the timer changes on
                        // the device.
                        sendAisConfig(aisConfig.getCoaxSleepLight(), newTime);
                    } else {
                        CommonUI.showHdErrorToast(HdSleepActivity.this, R.string.str_hd_sleep_set_time_failure_tip);
                        updateConfigUI(0);
                    }
                }
            }

            @Override
            public void onCloseClick(View view) {
                if (timeActionBar != null) {
                    timeActionBar.dismiss();
                }
            }
        });
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // The config item is built before any updateConfigUI call, because that method calls
        // aisConfig.update.
        AISConfigPushRespData data = hdMgr.getAisConfigCache(hdUid);
        aisConfig = new HdAisConfigItem(data);
        // Must run before updateDeviceStatusUI, which calls update on deviceStatus and would fail
        // while it is still null.
        updateDeviceStatusItem();
        updateConfigUI(0);
        updateDeviceStatusUI();
        List<HDSleepAlbum> sleepAlbums = hdMgr.getSleepAlbumsCache(hdUid);
        if (sleepAlbums != null && sleepAlbums.size() > 0) {
            // Passing 0 keeps the selection flags carried by the cached album data, so the default
            // album comes from the server's own marking.
            updateAlbumItems(0);
        }
        // Story info is requested only for a positive uid. The album list is requested in every
        // case, and its reply is matched by albumRequestId.
        if (hdUid > 0) {
            storyRequestId = hdMgr.sendGetAisStoryInfo(hdUid);
        }
        albumRequestId = hdMgr.getSleepAlBumList(hdUid);
    }

    private void updateDeviceStatusItem() {
        AISDeviceStatusRespData deviceStatusCache = hdMgr.getAisDeviceStatusCache(hdUid);
        if (deviceStatus == null) {
            deviceStatus = new HdAisDeviceStatusItem(deviceStatusCache);
        } else {
            deviceStatus.update(deviceStatusCache);
        }

        // Only an online device in play mode 4 shows the "open" texts; offline devices and all
        // other modes show the "close" texts.
        if (deviceStatus.isOnLine()) {
            if (deviceStatus.getPlayMode() == 4) {
                tipTv.setText(R.string.str_hd_sleep_open_message);
                tipTv2.setText(R.string.str_hd_sleep_open_tip_2);
            } else {
                tipTv.setText(R.string.str_hd_sleep_close_message);
                tipTv2.setText(R.string.str_hd_sleep_close_tip_2);
            }
        } else {
            tipTv.setText(R.string.str_hd_sleep_close_message);
            tipTv2.setText(R.string.str_hd_sleep_close_tip_2);
        }
    }

    /**
     * The argument is an album id, not a request id. A value of 0 or less keeps the flags from the
     * album data. A positive value clears every flag and selects the album with that id. If the
     * cache holds no list, albumItems and the view are left unchanged.
     */
    private void updateAlbumItems(long requestId) {
        List<HDSleepAlbum> sleepAlbums = hdMgr.getSleepAlbumsCache(hdUid);
        List<BaseItem> resultList = new ArrayList<>();
        if (sleepAlbums != null) {
            for (int i = 0; i < sleepAlbums.size(); i++) {
                HdSleepAlbumItem temp = null;
                HDSleepAlbum album = sleepAlbums.get(i);
                if (album == null) {
                    continue;
                }
                // A null id becomes -1, which skips the reuse lookup below, so such an album
                // always gets a new item.
                long id = album.getId() == null ? -1 : album.getId();
                /*
                按专辑id匹配已有条目，有则更新并复用。反之则新建。
                 */
                if (albumItems != null && id > 0) {
                    for (int k = 0; k < albumItems.size(); k++) {
                        HdSleepAlbumItem item = (HdSleepAlbumItem) albumItems.get(k);
                        if (item != null && item.getId() == id) {
                            item.updateItem(album);
                            temp = item;
                            albumItems.remove(temp);
                            break;
                        }
                    }
                }
                if (temp == null) {
                    temp = new HdSleepAlbumItem(0, album);
                }
                // When several cached albums carry the select flag, the last one wins, because
                // each match overwrites selectedAlbum and selectedAlbumId.
                if (requestId <= 0) {
                    if (temp.isSelect()) {
                        //初始化获取，主要判断默认值
                        selectedAlbum = temp;
                        selectedAlbumId = temp.getId();
                        selectedAlbum.updateSelect(true);
                    }
                } else {
                    // If no album matches a positive id, every item ends up unselected while
                    // selectedAlbum still points to the previously confirmed object.
                    temp.updateSelect(false);
                    if (temp.getId() == requestId) {
                        selectedAlbum = temp;
                        temp.updateSelect(true);
                    }
                }
                // Every item gets a divider, and the check after the loop removes it from the last
                // item only.
                temp.setDivider(true);
                resultList.add(temp);
            }
            if (resultList.size() > 0) {
                HdSleepAlbumItem item = (HdSleepAlbumItem) resultList
                        .get(resultList.size() - 1);
                item.setDivider(false);
            }
            // Old items that are no longer in the cache are dropped here, and the view receives
            // this same list so its positions match albumItems.
            albumItems = resultList;
            themeSelectView.setInfo(albumItems);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Five receivers cover album get, album set, device status, config/status replies and
        // timeouts.
        super.onRegisterMessageReceiver();
        registerMessageReceiverAlbumGet();
        registerMessageReceiverAlbumSet();
        registerAisStatusReceiver();
        registerAisMsgReceiver();
        registerAisTimeoutReceiver();
    }


    private void registerAisStatusReceiver() {
        registerMessageReceiver("im_ais_status", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg data = (AISBaseMsg) msg.obj;
                // msg.what carries the request id. An id of 0 or a message from another device is
                // ignored.
                int requestId = msg.what;
                int msgType = data.getMsgType() == null ? -1 : data.getMsgType();
                long sendUid = data.getSendUid() == null ? -1L : data.getSendUid();
                String json = data.getContent();
                if (requestId == 0 || sendUid != hdUid) {
                    return;
                }
                if (requestId == setPlayModeRequestId) {
                    // deviceStatus still holds the mode from before this reply is applied. A
                    // device that was in mode 4, where the toggle sent 8, therefore logs "close".
                    int playMode = deviceStatus.getPlayMode();
                    HashMap<String, String> props = new HashMap<>();
                    if (playMode == 4) {
                        props.put("Type", "close");
                    } else {
                        props.put("Type", "open");
                    }
                    AliAnalytics.logAiV3(getPageName(), "Click", null, props);
                }
                // updateDeviceStatus rereads the device-status cache and updateConfig stores the
                // content in the config cache. Both return early on empty content.
                updateDeviceStatus(json);
                updateConfig(json);
            }
        });
    }

    private void registerAisMsgReceiver() {
        registerMessageReceiver("im_ais_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg data = (AISBaseMsg) msg.obj;
                int requestId = msg.what;
                int msgType = data.getMsgType() == null ? -1 : data.getMsgType();
                long sendUid = data.getSendUid() == null ? -1L : data.getSendUid();
                if (requestId == 0 || hdUid != sendUid) {
                    return;
                }
                String json = data.getContent();
                // Type 3 is applied only for this screen's own config get or set. Type 5 updates
                // status for any nonzero request from this device, and the analytics call is
                // limited to the play-mode request. Other types are ignored.
                switch (msgType) {
                    case 3:
                        if (requestId == setConfigRequestId
                                || requestId == configRequestId) {
                            updateConfig(json);
                        }
                        break;
                    case 5:
                        if (requestId == setPlayModeRequestId) {
                            int playMode = deviceStatus.getPlayMode();
                            HashMap<String, String> props = new HashMap<>();
                            if (playMode == 4) {
                                props.put("Type", "close");
                            } else {
                                props.put("Type", "open");
                            }
                            AliAnalytics.logAiV3(getPageName(), "Click", null, props);
                        }
                        updateDeviceStatus(json);
                        break;
                }
            }
        });
    }

    private void registerAisTimeoutReceiver() {
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg data = (AISBaseMsg) msg.obj;
                int requestId = msg.what;
                String json = data.getContent();
                int msgType = data.getMsgType() == null ? -1 : data.getMsgType();
                int subId = msg.arg1;
                int errorCode = msg.arg2;
                long sendUid = data.getSendUid() == null ? -1L : data.getSendUid();
                if (requestId == 0 || hdUid != sendUid) {
                    return;
                }

                // An errorCode of 0 marks the local status item offline before any per-request
                // handling.
                if (deviceStatus != null && errorCode == 0) {
                    deviceStatus.setOnLine(false);
                }
                // Only sub id 1 is handled. Within it, types 2, 3 and 8 map to config get, config
                // set and play-mode set, each matched against its own pending id.
                if (subId == 1) {
                    switch (msgType) {
                        case 2:
                            if (configRequestId == requestId) {
                                configRequestId = 0;
                                updateConfigUI(0);
                            }
                            break;
                        case 3:
                            if(setConfigRequestId == requestId){
                                setConfigRequestId = 0;
                                // A lost network or errorCode 1 gives the network tip. Any other
                                // failure gives a light or timer toast chosen by operateType, then
                                // a status redraw.
                                if(!NetWorkUtils.networkIsAvailable(HdSleepActivity.this) || errorCode == 1){
                                    CommonUI.showTipInfo(HdSleepActivity.this, R.string.err_network);
                                }else{
                                    if(operateType == S_OPERATE_LIGHT){
                                        CommonUI.showHdErrorToast(HdSleepActivity.this, R.string.str_hd_sleep_set_light_failure_tip);
                                    }else{
                                        CommonUI.showHdErrorToast(HdSleepActivity.this, R.string.str_hd_sleep_set_time_failure_tip);
                                    }
                                    updateDeviceStatusUI();
                                }
                                // Runs on every config-set failure, undoing the optimistic timer
                                // mark from the time listener by redrawing the cached config.
                                updateConfigUI(0);
                            }
                            break;
                        case 8:
                            if (setPlayModeRequestId == requestId
                                    ) {
                                if (!NetWorkUtils.networkIsAvailable(HdSleepActivity.this) || errorCode == 1) {
                                    CommonUI.showTipInfo(HdSleepActivity.this, R.string.err_network);
                                } else {
                                    CommonUI.showHdErrorToast(HdSleepActivity.this, R.string.str_hd_sleep_outline_tip_2);
                                    updateDeviceStatusUI();
                                }
                                // Cleared after the toast, so a later timeout for the same id no
                                // longer matches.
                                setPlayModeRequestId = 0;
                            }
                            break;
                    }
                }
            }
        });
    }

    //获取睡眠专辑列表的回调
    private void registerMessageReceiverAlbumGet() {
        registerMessageReceiver("/hd/sleep/album/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle bundle = msg.getData();
                        // The request id comes from the bundle here, while the IM receivers read
                        // it from msg.what.
                        int requestId = bundle.getInt("requestId", 0);
                        if (albumRequestId != requestId
                                || albumRequestId == 0) {
                            return;
                        }
                        // Cleared before the success check, so a failed reply also ends the
                        // pending state and is not retried here.
                        albumRequestId = 0;

                        if (isMessageOK(msg)) {
                            HDSleepAlbumListRes res = (HDSleepAlbumListRes) msg.obj;
                            if (res == null) {
                                return;
                            }
                            // Items are rebuilt from the album cache rather than from res, with -1
                            // so the selection follows the data's own flags.
                            updateAlbumItems(-1L);
                        }
                    }
                });
    }

    //更新台灯故事的时候
    private void registerMessageReceiverAlbumSet() {
        registerMessageReceiver("/hd/sleep/album/set",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        int requestId = msg.getData().getInt("requestId", 0);
                        if (requestId == 0 || requestId != setAlbumRequestId) {
                            return;
                        }
                        CommonRes data = (CommonRes) msg.obj;
                        if (isMessageOK(msg)) {
                            // The rebuild must come first, so that selectedAlbum points at the new
                            // album before sendPlayMode reads its id.
                            updateAlbumItems(selectedAlbumId);
                            // When sleep playback is running, mode 4 is sent again with the new
                            // album id. The mode-5 dialog branch in sendPlayMode cannot fire here,
                            // because the mode is 4.
                            if (deviceStatus.isOnLine() && deviceStatus.getPlayMode() == 4) {
                                sendPlayMode(4);
                            }
                        } else {
                            //设置操作失败
                            if(!NetWorkUtils.networkIsAvailable(HdSleepActivity.this)) {
                                CommonUI.showTipInfo(HdSleepActivity.this, R.string.err_network);
                            }else if(data != null && !TextUtils.isEmpty(data.getErrorInfo())){
                                CommonUI.showError(HdSleepActivity.this, data.getErrorInfo());
                            }
                            // Falls back to the last confirmed album, or 0 if none was ever
                            // confirmed, and redraws the view mark to match.
                            selectedAlbumId = selectedAlbum == null ? 0 : selectedAlbum.getId();
                            themeSelectView.update(selectedAlbumId);
                        }
                    }
                });
    }

    private void updateDeviceStatus(String json) {
        // Empty content means there is nothing to apply, so neither the redraw nor the broadcast
        // happens.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        updateDeviceStatusUI();
        broadcastDeviceStatus();
    }

    //广播设备状态更新
    private void broadcastDeviceStatus() {
        AISDeviceStatusRespData deviceStatusCache = hdMgr.getAisDeviceStatusCache(hdUid);
        Message message = new Message();
        message.obj = deviceStatusCache;
        // Sends the whole cached status to other screens listening on
        // s_message_update_device_status.
        BTEngine.singleton().getMessageLooper().sendMessage("s_message_update_device_status", message);
    }


    private void updateConfig(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // The raw reply JSON replaces the cached config, and the redraw then reads it back through
        // getAisConfigCache.
        hdMgr.putAisConfigCache(hdUid, json);
        updateConfigUI(0);
    }

    /**
     * A positive operateTime only overrides which timer item is marked and the label; the light
     * slider always shows the cached light. For example, with a cached time of 45 and an argument
     * of 0, no item matches, so none is marked, and the label reads 45 minutes.
     */
    public void updateConfigUI(int operateTime) {
        AISConfigPushRespData config = hdMgr.getAisConfigCache(hdUid);
        aisConfig.update(config);
        int mNightProgress = aisConfig.getCoaxSleepLight();
        lightSelectView.setInfo(mNightProgress);

        int mTimeProgress = aisConfig.getCoaxSleepTime();
        if (operateTime <= 0) {
            operateTime = mTimeProgress;
        }

        // The items are freshly created on each call, so no selection from an earlier call carries
        // over.
        if (timeItems == null) {
            timeItems = new ArrayList<>();
        } else {
            timeItems.clear();
        }

        timeItems.add(new HdTimeItem(0, 10));
        timeItems.add(new HdTimeItem(0, 15));
        timeItems.add(new HdTimeItem(0, 20));
        timeItems.add(new HdTimeItem(0, 30));
        timeItems.add(new HdTimeItem(0, 60));
        // The value 10000 is the last option, and the label below renders it with the
        // str_hd_sleep_light_time_always text instead of a minute count.
        timeItems.add(new HdTimeItem(0, 10000));

        for (int k = 0; k < timeItems.size(); k++) {
            HdTimeItem item = (HdTimeItem) timeItems.get(k);
            item.setDivider(true);
            if (item.getTime() == operateTime) {
                item.setSelect(true);
            }
            if (k == timeItems.size() - 1) {
                item.setDivider(false);
            }
        }

        timeSelectView.setInfo(timeItems);
        if (operateTime == 10000) {
            timeTv.setText(R.string.str_hd_sleep_light_time_always);
        } else {
            timeTv.setText(getString(R.string.str_hd_sleep_light_minute_time, operateTime));
        }
    }

    /**
     * deviceStatus must already exist; updateDeviceStatusItem creates it in initDataV1. The ripple
     * runs only in mode 4 while online.
     */
    public void updateDeviceStatusUI() {
        AISDeviceStatusRespData deviceStatusCache = hdMgr.getAisDeviceStatusCache(hdUid);
        deviceStatus.update(deviceStatusCache);
        // updateDeviceStatusItem reads the same cache again and sets the tip texts, so the ripple
        // and tips both follow the cached status.
        updateDeviceStatusItem();
        if (deviceStatus.getPlayMode() == 4) {
            if (deviceStatus.isOnLine()) {
                rippleView.start();
            } else {
                rippleView.stop();
            }
        } else {
            rippleView.stop();
        }
    }

    private void sendPlayMode(int playMode) {
        // A device in mode 5 that is asked for mode 4 gets no request; the user is sent to the
        // night-light dialog instead.
        if (deviceStatus.getPlayMode() == 5 && playMode == 4) {
            //需先退出当前模式，弹出提示框
            showCloseNightLightDialog();
        } else {
            // Uses the confirmed album, not selectedAlbumId, and sends 0 when none is confirmed.
            long albumId = selectedAlbum == null ? 0 : selectedAlbum.getId();
            AISPlayModePushData data = new AISPlayModePushData();
            data.setPlayMode(playMode);
            data.setAlbumId(albumId);
            String json = GsonUtil.createGsonWithoutFormat().toJson(data);
            // A new id replaces any earlier pending one, so a late reply to the earlier request no
            // longer matches setPlayModeRequestId.
            setPlayModeRequestId = hdMgr.sendSetAisPlayMode(hdUid, json);
        }
    }

    private void sendAisConfig(int lightProgress, int timeProgress) {
        // Only light and time come from the arguments; every other field is copied from aisConfig,
        // so the write carries the full config.
        AISConfigPushRespData input = new AISConfigPushRespData();
        input.setCoaxSleepLight(lightProgress);
        input.setCoaxSleepTime(timeProgress);
        input.setChildLock(aisConfig.isChildLock());
        input.setMaxVoice(aisConfig.getMaxVoice());
        input.setPoseEn(aisConfig.isPoseEn());
        input.setMaxNightLight(aisConfig.getMaxNightLight());
        input.setLightEnable(aisConfig.isLightEnable());
        input.setMaxLight(aisConfig.getMaxLight());
        input.setBedtimeStorySwitch(aisConfig.isBedtimeStorySwitch());
        input.setBedtimeStoryEn(aisConfig.isBedtimeStoryEn());
        input.setBedtimeStoryTime(aisConfig.getBedtimeStoryTime());
        String inputJson = GsonUtil.createGsonWithoutFormat().toJson(input);
        // Replacing the id means only the latest config write is matched by the reply and timeout
        // receivers.
        setConfigRequestId = hdMgr.sendSetAisConfig(hdUid, inputJson);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Status may have changed while the screen was hidden, so the ripple and tips are redrawn
        // from the cache.
        updateDeviceStatusUI();
    }

    private void showCloseNightLightDialog() {
        String title = getString(R.string.str_prompt);
        String mode = getString(R.string.str_hd_night_light_title);
        // The night-light title is formatted into both the message and the confirm text.
        // Confirming opens HdNightLightActivity, and cancelling does nothing.
        String message = getString(R.string.str_hd_play_close_play_mode, mode);
        String confirmText = getString(R.string.str_hd_play_close_play_mode_confirm, mode);
        //确认后进入夜灯管理界面
        BTDialogHd.showCommonDialog(this, title, message,
                R.layout.bt_custom_hdialog, true, confirmText, getString(R.string.str_hd_common_cancel),
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        HdNightLightActivity.startActivity(HdSleepActivity.this);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.control_layout:
                // Checks run in order: no status item, then no network, then device offline. Each
                // one stops the toggle with its own feedback.
                if (deviceStatus == null) {
                    return;
                }
                if (!NetWorkUtils.networkIsAvailable(this)) {
                    CommonUI.showTipInfo(this, R.string.err_network);
                    return;
                }
                if (!deviceStatus.isOnLine()) {
                    CommonUI.showHdErrorToast(this, R.string.str_hd_sleep_outline_tip_2);
                    return;
                }
                // Mode 4 toggles to 8, and any other mode requests 4. For example, a device in
                // mode 5 goes to sendPlayMode(4) and gets the dialog.
                if (deviceStatus.getPlayMode() == 4) {
                    sendPlayMode(8);
                } else {
                    sendPlayMode(4);
                }
                break;
            case R.id.theme_tv:
                if (themeActionBar == null || themeSelectView == null) {
                    initThemeBar();
                }

                // The theme sheet opens only when there is at least one album item, so curPos in
                // the theme listener always has an item to index.
                if (albumItems != null && albumItems.size() > 0) {
                    HashMap<String, String> props = new HashMap<>();
                    props.put("Type", "theme");
                    AliAnalytics.logAiV3(getPageName(), "Click", null, props);
                    themeActionBar.showActionBar(themeSelectView);
                    themeSelectView.addViewLog();
                }
                break;
            case R.id.light_tv:
                // Each sheet is rebuilt if onDestroy or anything else has cleared it before the
                // click.
                if (lightActionBar == null || lightSelectView == null) {
                    initLightBar();
                }
                HashMap<String, String> props = new HashMap<>();
                props.put("Type", "light");
                AliAnalytics.logAiV3(getPageName(), "Click", null, props);
                lightActionBar.showActionBar(lightSelectView);
                break;
            case R.id.time_tv:
                if (timeActionBar == null || timeSelectView == null) {
                    initTimeSelectView();
                }
                HashMap<String, String> timeProps = new HashMap<>();
                timeProps.put("Type", "time");
                AliAnalytics.logAiV3(getPageName(), "Click", null, timeProps);
                timeActionBar.showActionBar(timeSelectView);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the screen returns with the theme sheet still open, its view log is recorded again.
        if (themeActionBar.isShowing()) {
            if (themeSelectView != null) {
                themeSelectView.addViewLog();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ripple and unregisters each action bar, then clears the fields so later null
        // checks skip them.
        if (rippleView != null) {
            rippleView.stop();
        }
        if (themeActionBar != null) {
            themeActionBar.unRegister();
            themeActionBar = null;
        }
        if (timeActionBar != null) {
            timeActionBar.unRegister();
            timeActionBar = null;
        }
        if (lightActionBar != null) {
            lightActionBar.unRegister();
            lightActionBar = null;
        }
    }

    @Override
    public int generateIdLayout() {
        // Layout that supplies every view id looked up in initViewsV1.
        return R.layout.ac_hd_sleep;
    }


    @Override
    public String getPageName() {
        // Page name passed to every AliAnalytics call on this screen.
        return "AI_SLEEP";
    }
}
