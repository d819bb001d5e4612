/*
 * Runs the Bluetooth LE step of pairing a hardware device. It connects to the device at the given
 * address and writes a chain of orders carrying the user id, the Wi-Fi SSID and the password, then
 * polls the device status until it reports 5; in the bind flow it then registers the device with
 * the server. Each write or read acknowledgement from the GATT callback decides the next order, so
 * progress follows device replies rather than a fixed call sequence here. The fields lastStatus,
 * sameStatusCount, lastValue and serviceCharacteristic carry state shared between the callback
 * handlers, the failure screen and onDestroy. The launch value from picks the flow: 0 or 6 binds
 * to a baby and ends with a server reply on the /hd/bind message, while any other value only
 * reconfigures the network and ends once status 5 is read.
 */
package com.dw.btime.hardware;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.MainTabActivity;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.NetWorkUtils;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.bind.HDBindInfoRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.HdMgr;
import com.dw.btime.hardware.ble.BtBluetoothClient;
import com.dw.btime.hardware.ble.HdBleConnectManager;
import com.dw.btime.hardware.ble.callback.OnHdBleGattCallback;
import com.dw.btime.hardware.utils.BleUtils;
import com.dw.btime.hardware.utils.HexUtil;
import com.dw.btime.hardware.view.BindLoadingDrawable;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;

import java.util.Arrays;
import java.util.HashMap;

/**
 * API 18 is the Android level that added the Bluetooth LE GATT classes this activity uses.
 */
@TargetApi(18)
public class HdBindDeviceActivity extends BTUrlBaseActivity implements View.OnClickListener {
    /**
     * Sequence id returned by postBindHardware. The /hd/bind receiver only acts on a reply whose
     * requestId equals it, and replies carrying 0 are skipped, so the default never matches.
     */
    private int requestId = 0;


    /**
     * Raw value of the latest characteristic read, stored before validation so that
     * handleDeviceInfo can parse the device id from the read that reported status 5.
     */
    private byte[] lastValue;

    private TextView tipTv;
    private ImageView loadingIv;
    /**
     * Started in initViewsV1 and again in showConnectingState, stopped when either result view is
     * shown.
     */
    BindLoadingDrawable loadingDrawable;
    private ImageView flagIv;
    private View successView;
    private TextView successTipTv;
    private TextView confirmTv;
    private View failView;
    private TextView tryAgainTv;
    private TextView restartBindTv;

    /**
     * Launch extras: ssid and password are sent to the device as platform-default bytes, address
     * selects the device, and bid is the baby id for the server bind.
     */
    private String ssid;
    private String password;
    private String address;
    private String deviceId;
    private long bid;

    private HdMgr hdMgr;
    /**
     * Filled only from a successful server bind reply; while it stays 0 the completion analytics
     * event in onClick is not logged.
     */
    private long hdUid;

    private BtBluetoothClient btBluetoothClient;
    private BluetoothDevice bluetoothDevice;
    private OnHdBleGattCallback gattCallback;

    /**
     * 0 and 6 both select bind wording and the server request; 6 also makes closing return to
     * MainTabActivity instead of finishing.
     */
    private int from;
    /**
     * Last status read while polling (0 to 5), or a device failure code of 128 or above. A value
     * below 5 means the device is still mid-process, which makes showBindFailed and onDestroy
     * write order (3,2).
     */
    private int lastStatus;
    //同一状态连续读取的次数，达到50次视为连接异常
    private int sameStatusCount;
    private BluetoothGatt bluetoothGatt;
    /**
     * Non-null once BleUtils has found the characteristic on the connected device; together with
     * lastStatus it gates the (3,2) orders.
     */
    private BluetoothGattCharacteristic serviceCharacteristic;

    /**
     * Bind-flow entry; the caller's from value is passed through unchanged, so only 0 and 6 give
     * bind behaviour.
     */
    public static void startActivityFromBind(Context context, String address, String ssid, String password, long babyId, int from) {
        Intent intent = new Intent(context, HdBindDeviceActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("address", address);
        intent.putExtra("ssid", ssid);
        intent.putExtra("password", password);
        intent.putExtra("bid", babyId);
        context.startActivity(intent);
    }

    /**
     * Network-only entry: from is fixed to 1 and no bid extra is sent, so bid reads as 0.
     */
    public static void startActivityFromNet(Context context, String address, String ssid, String password) {
        Intent intent = new Intent(context, HdBindDeviceActivity.class);
        intent.putExtra("from", 1);
        intent.putExtra("address", address);
        intent.putExtra("ssid", ssid);
        intent.putExtra("password", password);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        ssid = intent.getStringExtra("ssid");
        password = intent.getStringExtra("password");
        address = intent.getStringExtra("address");
        bid = intent.getLongExtra("bid", 0L);
        from = intent.getIntExtra("from", 0);
        BTLog.d("BluetoothDevice", "wifi SSID :" + ssid);
    }

    @Override
    public void initUIParams() {
        hdMgr = BTEngine.singleton().getHdMgr();
        btBluetoothClient = BtBluetoothClient.getInstance();
        // Looked up once by address; a null result makes initDataV1 show failure without
        // attempting a connection.
        bluetoothDevice = btBluetoothClient.getBluetoothDevice(address);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setBtLineVisible(false);
        mTitleBar.setLeftTool(1);
        initTitle();
        // The title back arrow takes the same path as the system back key.
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                closeBindFlow();
            }
        });
        tipTv = (TextView) findViewById(R.id.tip_tv);
        loadingIv = (ImageView) findViewById(R.id.loading_iv);
        loadingDrawable = new BindLoadingDrawable(this, ScreenUtils.dp2px(this, 2.0F));
        loadingIv.setImageDrawable(loadingDrawable);
        loadingDrawable.start();

        flagIv = (ImageView) findViewById(R.id.flag_iv);
        successView = findViewById(R.id.success_view);
        successTipTv = (TextView) findViewById(R.id.success_tip_tv);
        confirmTv = (TextView) findViewById(R.id.confirm_tv);
        failView = findViewById(R.id.fail_view);
        tryAgainTv = (TextView) findViewById(R.id.try_again_tv);
        restartBindTv = (TextView) findViewById(R.id.restart_bind_tv);
        // Result views start gone; later state changes switch them between visible and invisible.
        BTViewUtils.setViewGone(successView);
        BTViewUtils.setViewGone(failView);
        BTViewUtils.setViewGone(flagIv);
        if (from == 6
                || from
                == 0) {
            tipTv.setText(R.string.str_hd_bind_ing);
        } else {
            tipTv.setText(R.string.str_hd_net_ing);
        }
        confirmTv.setOnClickListener(this);
        tryAgainTv.setOnClickListener(this);
        restartBindTv.setOnClickListener(this);
    }

    private void initTitle() {
        if (from == 0
                || from == 6) {
            mTitleBar.setTitle(R.string.str_hd_bind_title);
        } else {
            mTitleBar.setTitle(R.string.str_hd_net_title);
        }
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // Drops any callbacks left by earlier screens before registerGattCallback registers this
        // one.
        HdBleConnectManager.getsInstance().clearGattCallBack();
        if (bluetoothDevice == null) {
            showBindFailed();
        } else {
            BTLog.d("BluetoothDevice", "Start Connect Bluetooth");
            registerGattCallback();
            bluetoothGatt = HdBleConnectManager.getsInstance().getBluetoothGatt();
            // The manager's existing connection is reused only when it has a GATT and its state is
            // 1. Otherwise any old link is dropped and a new connect starts one second later, with
            // the outcome arriving through the registered callback.
            if (bluetoothGatt == null || HdBleConnectManager.getsInstance().getState() != 1) {
                HdBleConnectManager.getsInstance().disconnect();
                MyApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothGatt = HdBleConnectManager.getsInstance().connect(HdBindDeviceActivity.this, bluetoothDevice);
                        // A null GATT from connect means no callback will report progress, so
                        // failure is shown at once.
                        if (bluetoothGatt == null) {
                            showBindFailed();
                        }
                    }
                }, 1000L);
            } else {
                // No discovery step is awaited on a reused connection: the characteristic is
                // looked up directly and the chain is entered at the user-id order (3,1) instead
                // of the opening (1,x) order.
                serviceCharacteristic = BleUtils.onServicesDiscovered(bluetoothGatt);
                HdBleConnectManager.getsInstance().writeOrder((byte) 3,
                        (byte) 1, String.valueOf(BTEngine.singleton().getUserMgr().getUID()).getBytes());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        switch (v.getId()) {
            // Returns to HdBindTipActivity with CLEAR_TOP, so if it is already in the task the
            // screens above it, this one included, are closed.
            case R.id.restart_bind_tv:
                map.put("Type", "Bind_Again");
                AliAnalytics.logAiV3("AI_BIND_DEVICE_FAIL",
                        "Click", null, map);
                Intent intent = new Intent(HdBindDeviceActivity.this, HdBindTipActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.try_again_tv:
                // Only the bind flow checks the network before retrying, because it ends with a
                // server request; the network flow retries over Bluetooth alone.
                if ((from == 6 || from == 0) && !NetWorkUtils.networkIsAvailable(HdBindDeviceActivity.this)) {
                    CommonUI.showTipInfo(this, R.string.err_network);
                    return;
                }
                // Clearing lastStatus drops a finished or failed status from the previous attempt,
                // so showBindFailed and onDestroy again treat the device as mid-process.
                lastStatus = 0;
                showConnectingState();
                // Disconnect, reset the manager's state, then wait one second before reconnecting,
                // the same delay used in initDataV1.
                HdBleConnectManager.getsInstance().disconnect();
                HdBleConnectManager.getsInstance().resetBluetoothConnectState();
                MyApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothGatt = HdBleConnectManager.getsInstance().connect(getApplicationContext(), bluetoothDevice);
                        if (bluetoothGatt == null) {
                            showBindFailed();
                        }
                    }
                }, 1000L);
                map.put("Type", "Try_Again");
                AliAnalytics.logAiV3("AI_BIND_DEVICE_FAIL",
                        "Click", null, map);
                break;
            case R.id.confirm_tv:
                if (!NetWorkUtils.networkIsAvailable(HdBindDeviceActivity.this)) {
                    CommonUI.showTipInfo(this, R.string.err_network);
                    return;
                }

                // The completion event is logged only when both a baby id and the server's hdUid
                // are known, so the network flow with bid 0 never logs it.
                if (bid > 0L && hdUid > 0L) {
                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("bid", String.valueOf(bid));
                    map1.put("hdUid", String.valueOf(hdUid));
                    AliAnalytics.logAiV3("AI_BIND_DEVICE",
                            "Complete", null, map1);
                }
                HdHomeActivity.startHDHomeActivity(HdBindDeviceActivity.this, deviceId);
                // Sends s_message_destroy_activity through the engine's message looper before
                // finishing, the same step closeBindFlow takes for non-6 launches.
                BTEngine.singleton().getMessageLooper().sendMessage("s_message_destroy_activity",
                        Message.obtain());
                finish();
                break;
        }
    }

    /**
     * 注册蓝牙连接回调
     */
    private void registerGattCallback() {
        // Keeps a single callback per activity; the same object is passed to
        // unRegisterGattCallBack in onDestroy.
        if (gattCallback != null) {
            return;
        }
        gattCallback = new OnHdBleGattCallback() {

            @Override
            public void onReconnectCallback(BluetoothGatt gatt, int newState) {
                super.onReconnectCallback(gatt, newState);
            }

            @Override
            public void onConnectSuccess(BluetoothGatt gatt, int status) {
                super.onConnectSuccess(gatt, status);
                // A connection alone only restores the in-progress screen; the order chain begins
                // in onServicesDiscovered.
                showConnectingState();
                BTLog.d("BluetoothDevice", "统计 => connect-succuss");
            }

            @Override
            public void onConnectFailure(BluetoothGatt gatt, int status) {
                super.onConnectFailure(gatt, status);
                showBindFailed();
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                // Only when the characteristic is found is the opening order written: (1,1) for
                // the bind flow, (1,2) for the network flow.
                serviceCharacteristic = BleUtils.onServicesDiscovered(gatt);
                if (serviceCharacteristic != null) {
                    if (from == 0 || from == 6) {
                        HdBleConnectManager.getsInstance().writeOrder((byte) 1,
                                (byte) 1, null);
                    } else {
                        HdBleConnectManager.getsInstance().writeOrder((byte) 1,
                                (byte) 2, null);
                    }
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt,
                                             BluetoothGattCharacteristic
                                                     characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                // Read and write acknowledgements go to synchronized handlers, which process one
                // reply at a time on this activity's monitor.
                onReadResponse(characteristic);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic,
                                              int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                onWriteResponse(characteristic);
            }

            @Override
            public void onConnectTimeout() {
                super.onConnectTimeout();
                // Timeouts and failed reads or writes all end on the fail screen through
                // showBindFailed.
                showBindFailed();
            }

            @Override
            public void onReadFailed() {
                super.onReadFailed();
                showBindFailed();
            }

            @Override
            public void onWriteFailed() {
                super.onWriteFailed();
                showBindFailed();
            }
        };
        HdBleConnectManager.getsInstance().registerGattCallBack(gattCallback);
    }

    /**
     * Chooses the next order from bytes 1 and 2 of the value reported after a write; byte 0 is not
     * checked. Example: bytes 3,1 lead to order (2,1) with the SSID, 2,1 to the password order
     * (2,2), 2,2 to the empty order (2,3), and 2,3 starts status polling. A null value or one
     * shorter than three bytes fails the bind; unknown code pairs are ignored.
     */
    private synchronized void onWriteResponse(BluetoothGattCharacteristic characteristic) {
        byte[] resultByte = characteristic.getValue();
        BTLog.d("BluetoothDevice", "统计==> 写命令 回调" + HexUtil.formatHexString(resultByte));
        if (resultByte == null || resultByte.length < 3) {
            showBindFailed();
            return;
        }
        int secondCode = resultByte[1];
        int thirdCode = resultByte[2];
        switch (secondCode) {
            // Code 1 acknowledges the opening order of either flow; both continue with order (3,1)
            // carrying the user id as decimal text bytes.
            case 1:
                HdBleConnectManager.getsInstance().writeOrder((byte) 3,
                        (byte) 1, String.valueOf(BTEngine.singleton().getUserMgr().getUID()).getBytes());
                break;
            case 2:
                switch (thirdCode) {
                    case 1:
                        //发送wifi密码
                        HdBleConnectManager.getsInstance().writeOrder((byte) 2,
                                (byte) 2, password == null ? null : password.getBytes());
                        break;
                    case 2:
                        // Order (2,3) has no payload; its acknowledgement, pair 2,3, starts the
                        // status polling below.
                        HdBleConnectManager.getsInstance().writeOrder((byte) 2,
                                (byte) 3, null);
                        break;
                    case 3:
                        //轮询绑定状态
                        lastStatus = 0;
                        // Polling starts from status 0, so the first read of 0 counts as a repeat
                        // in handleBindStatus.
                        HdBleConnectManager.getsInstance().readOrder(lastStatus);
                        break;
                }
                break;
            case 3:
                switch (thirdCode) {
                    case 1:
                        //发送wifi ssid
                        HdBleConnectManager.getsInstance().writeOrder((byte) 2,
                                (byte) 1, ssid == null ? null : ssid.getBytes());
                        break;
                    // Pairs 3,2 and 3,3 both end the session here by disconnecting and marking the
                    // manager's state closed.
                    case 2:
                        //断开
                        HdBleConnectManager.getsInstance().disconnect();
                        HdBleConnectManager.getsInstance().setCloseBluetoothConnectState();
                        break;
                    case 3:
                        HdBleConnectManager.getsInstance().disconnect();
                        HdBleConnectManager.getsInstance().setCloseBluetoothConnectState();
                        break;
                }
                break;
        }
    }

    /**
     * Classifies a status read by its first byte taken as unsigned: 0 to 5 go to handleBindStatus,
     * and 128 or above is a device-reported failure. Any other value ends without a new read.
     * Example: a first byte of 0x85 reads as 133, which is above 128, so order (3,2) is written
     * and the fail screen is shown.
     */
    private synchronized void onReadResponse(BluetoothGattCharacteristic characteristic) {
        byte[] resultByte = characteristic.getValue();
        lastValue = resultByte;
        BTLog.d("BluetoothDevice", "统计==> 读命令 回调" + HexUtil.formatHexString(resultByte));
        // Fewer than two bytes fails even though only byte 0 is used here; parsing the device id
        // later needs 13 bytes.
        if (resultByte == null || resultByte.length < 2) {
            showBindFailed();
            return;
        }
        // The mask keeps bytes 0x80 and above positive; without it 0x80 would read as -128 and
        // miss case 128.
        int resultCode = resultByte[0] & 0xFF;
        switch (resultCode) {
            case 128:
                HdBleConnectManager.getsInstance().writeOrder((byte) 3,
                        (byte) 2, null);
                // lastStatus is set before showBindFailed, so that method skips its own (3,2)
                // order, which has already been written here.
                lastStatus = resultCode;
                showBindFailed();
                break;
            case 0:
                handleBindStatus(resultCode);
                break;
            case 1:
                handleBindStatus(resultCode);
                break;
            case 2:
                handleBindStatus(resultCode);
                break;
            case 3:
                handleBindStatus(resultCode);
                break;
            case 4:
                handleBindStatus(resultCode);
                break;
            case 5:
                handleBindStatus(resultCode);
                break;
            default:
                if (resultCode > 128) {
                    lastStatus = resultCode;
                    HdBleConnectManager.getsInstance().writeOrder((byte) 3,
                            (byte) 2, null);
                    showBindFailed();
                }
                break;
        }
    }

    /**
     * Polls again with readOrder(lastStatus) while the status is below 5, and hands the last read
     * to handleDeviceInfo on the UI thread once it is 5. A changed status resets sameStatusCount,
     * and an unchanged one increments it. Example: with polling started at 0 and a count of 0,
     * reads of 0, 0, 1 give counts 1 and 2, then a reset to 0 with lastStatus 1.
     */
    private synchronized void handleBindStatus(int resultCode) {
        if (lastStatus == resultCode) {
            sameStatusCount++;
            // Repeat counts 1 to 49 keep polling; the fiftieth consecutive identical read reaches
            // the else branch.
            if (sameStatusCount < 50L) {
                if (resultCode < 5) {
                    HdBleConnectManager.getsInstance().readOrder(lastStatus);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleDeviceInfo(lastValue);
                        }
                    });
                }
            } else {
                BTLog.d("BluetoothDevice", "read always same" + resultCode);
                showBindFailed();
                // The count is cleared so that a later try-again starts its repeat limit from
                // zero.
                sameStatusCount = 0;
            }
            return;
        }
        sameStatusCount = 0;
        lastStatus = resultCode;
        // Only statuses 0 to 5 are forwarded here, so these two branches cover every status that
        // reaches this method.
        if (lastStatus < 5) {
            HdBleConnectManager.getsInstance().readOrder(lastStatus);
        } else if (lastStatus == 5) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleDeviceInfo(lastValue);
                }
            });
        }
    }

    /**
     * Stores the id and posts the server bind for it and bid; the returned id links the /hd/bind
     * reply to this call. An empty id sends nothing and leaves the screen as it is.
     */
    private void requestBind(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        this.deviceId = deviceId;
        requestId = hdMgr.postBindHardware(this.deviceId, bid);
    }


    /**
     * 处理设备信息绑定 连接wifi
     */
    private void handleDeviceInfo(byte[] resultByte) {
        // Needs the status byte plus 12 id bytes; a shorter value leaves deviceId unchanged, which
        // is null on a first run.
        if (resultByte.length >= 13) {
            //设备id为第1到第12字节
            byte[] deviceArray = Arrays.copyOfRange(resultByte, 1, 13);
            // An all-zero id is not accepted: deviceId is set only when at least one of the 12
            // bytes is non-zero, otherwise the bind flow fails below.
            for (int index = 0; index < deviceArray.length; index++) {
                if (deviceArray[index] != 0) {
                    deviceId = HexUtil.formatHexString(deviceArray);
                    break;
                }
            }
        }
        // The network flow needs no device id and succeeds as soon as status 5 is reached.
        if (from == 0 || from == 6) {
            if (TextUtils.isEmpty(deviceId)) {
                showBindFailed();
            } else {
                requestBind(deviceId);
            }
        } else {
            showBindSuccess();
        }
    }

    /**
     * 恢复到连接中状态
     */
    private void showConnectingState() {
        // Returns the screen to the in-progress look on the UI thread and restarts the loading
        // animation; the flag image is set back to the fail icon while it is hidden.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BTViewUtils.setViewInVisible(failView);
                BTViewUtils.setViewInVisible(successView);
                BTViewUtils.setViewInVisible(flagIv);
                flagIv.setImageResource(R.drawable.ic_hd_bind_fail_flag);
                if (from == 0 || from == 6) {
                    tipTv.setText(R.string.str_hd_bind_ing);
                } else {
                    tipTv.setText(R.string.str_hd_net_ing);
                }
                loadingDrawable.start();
            }
        });
    }

    /**
     * 绑定失败
     */
    private void showBindFailed() {
        // Marks the manager state complete before any other check. A visible success view takes
        // precedence, so later failure reports do not replace it. While the device is mid-process
        // (status below 5) and the characteristic is known, order (3,2) is written, and its
        // acknowledgement disconnects in onWriteResponse. The fail screen is shown two seconds
        // later through the application handler.
        HdBleConnectManager.getsInstance().setCompleteBluetoothConnectState();
        if (successView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (serviceCharacteristic != null && lastStatus < 5) {
            HdBleConnectManager.getsInstance().writeOrder((byte) 3,
                    (byte) 2, null);
        }
        MyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDrawable.stop();
                BTLog.d("BluetoothDevice", "show failView");
                BTViewUtils.setViewVisible(failView);
                BTViewUtils.setViewVisible(flagIv);
                flagIv.setImageResource(R.drawable.ic_hd_bind_fail_flag);
                if (from == 0 || from == 6) {
                    if (tipTv != null) {
                        tipTv.setText(R.string.str_hd_bind_fail);
                    }
                } else {
                    if (tipTv != null) {
                        tipTv.setText(R.string.str_hd_net_fail);
                    }
                }
            }
        }, 2000L);
    }

    /**
     * 绑定成功
     */
    private void showBindSuccess() {
        // Marks the manager state complete and replaces the loading view with the success view on
        // the UI thread. In the bind flow the tip names the baby when bid is positive and the baby
        // manager knows it, otherwise a default tip is used; the network flow clears and hides the
        // tip. One animation object is started on both the flag and the tip.
        BTLog.d("BluetoothDevice", "show success View");
        HdBleConnectManager.getsInstance().setCompleteBluetoothConnectState();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (from == 0 || from == 6) {
                    BTViewUtils.setViewVisible(successTipTv);
                    tipTv.setText(R.string.str_hd_bind_success);
                    if (bid > 0L && BTEngine.singleton().getBabyMgr().getBaby(bid) != null) {
                        String name = BTEngine.singleton().getBabyMgr().getBaby(bid).getNickName();
                        successTipTv.setText(getString(R.string.str_hd_bind_success_tip, name));
                    } else {
                        successTipTv.setText(R.string.str_hd_bind_success_default_tip);
                    }
                } else {
                    successTipTv.setText(null);
                    BTViewUtils.setViewInVisible(successTipTv);
                    tipTv.setText(R.string.str_hd_net_success);
                }
                BTViewUtils.setViewVisible(successView);
                BTViewUtils.setViewVisible(flagIv);
                flagIv.setImageResource(R.drawable.ic_hd_bind_success);
                loadingDrawable.stop();
                Animation animation = AnimationUtils.loadAnimation(HdBindDeviceActivity.this, R.anim.hd_bind_slide_in);
                flagIv.startAnimation(animation);
                successTipTv.startAnimation(animation);

            }
        });

    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles the server reply to requestBind. Every matching reply writes order (3,3) with a
        // single byte, 1 when the bind counts as done and 0 when not, then shows the matching
        // screen. Return code 100002 with non-empty error text shows that text and counts as
        // success; other non-network errors fail.
        registerMessageReceiver("/hd/bind", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int sequence = msg.getData().getInt("requestId", 0);
                // Replies for other requests, or with no requestId, are ignored.
                if (sequence != 0 && sequence == requestId) {
                    byte[] result = new byte[1];
                    if (isMessageOK(msg)) {
                        HDBindInfo hdBindInfo = ((HDBindInfoRes) msg.obj).getHdBindInfo();
                        if (hdBindInfo != null) {
                            // Server values replace the local ones only when present, so the
                            // device-derived deviceId is kept otherwise.
                            if (hdBindInfo.getDeviceId() != null) {
                                deviceId = hdBindInfo.getDeviceId();
                            }
                            if (hdBindInfo.getHdUid() != null) {
                               hdUid = hdBindInfo.getHdUid();
                            }
                        }
                        result[0] = 1;
                        HdBleConnectManager.getsInstance().writeOrder((byte) 3,
                                (byte) 3, result);
                        showBindSuccess();
                    } else if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(HdBindDeviceActivity.this, msg.arg1);
                        result[0] = 0;
                        HdBleConnectManager.getsInstance().writeOrder((byte) 3,
                                (byte) 3, result);
                        showBindFailed();
                    } else {
                        if (getRc(msg) == 100002 &&
                                !TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showTipInfo(HdBindDeviceActivity.this, getErrorInfo(msg));
                            result[0] = 1;
                            HdBleConnectManager.getsInstance().writeOrder((byte) 3,
                                    (byte) 3, result);
                            showBindSuccess();
                        } else {
                            result[0] = 0;
                            HdBleConnectManager.getsInstance().writeOrder((byte) 3,
                                    (byte) 3, result);
                            showBindFailed();
                        }
                    }
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        //解绑监听回调，释放蓝牙连接
        HdBleConnectManager.getsInstance().unRegisterGattCallBack(gattCallback);
        // A device still mid-process with a known characteristic is sent order (3,2); once status
        // 5 or a failure code is reached, or no characteristic was found, the link is disconnected
        // directly.
        if (serviceCharacteristic != null && lastStatus < 5) {
            HdBleConnectManager.getsInstance().writeOrder((byte) 3,
                    (byte) 2, null);
        } else {
            HdBleConnectManager.getsInstance().disconnect();
        }
    }


    @Override
    public void onBackPressed() {
        // The system back key goes through closeBindFlow instead of the default finish.
        closeBindFlow();
    }

    /**
     * A launch value of 6 returns to MainTabActivity with CLEAR_TOP and does not call finish here.
     * Any other value sends the destroy message through the looper and then finishes.
     */
    private void closeBindFlow() {
        if (from == 6) {
            Intent intent = new Intent(this, MainTabActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
        } else {
            BTEngine.singleton().getMessageLooper().sendMessage("s_message_destroy_activity",
                    Message.obtain());
            finish();
        }
    }


    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_bind;
    }

    @Override
    public String getPageName() {
        // The same string is used as the completion analytics event name in onClick.
        return "AI_BIND_DEVICE";
    }
}
