/*
 * Runs the screen that scans for nearby Bluetooth LE devices whose name contains "QBB_Story",
 * lists them strongest signal first, and starts a connection to the one the user taps. initIntent
 * drops any earlier connection, initDataV1 builds the list with a single tip row, registers the
 * shared GATT callback and either starts a scan or shows the fail view. Scan results are staggered
 * onto the UI thread and inserted by RSSI through updateList. A tap opens HdChooseWifiActivity and
 * connects to the chosen device about a second later. The connection manager singleton is shared,
 * so onDestroy unregisters the callback and disconnects.
 */
package com.dw.btime.hardware;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.hardware.adapter.HdSearchDeviceAdapter;
import com.dw.btime.hardware.ble.BtBluetoothClient;
import com.dw.btime.hardware.ble.HdBleConnectManager;
import com.dw.btime.hardware.ble.callback.OnHdBleGattCallback;
import com.dw.btime.hardware.ble.callback.OnHdBleScanCallback;
import com.dw.btime.hardware.model.BluetoothDeviceItem;
import com.dw.btime.hardware.utils.BleUtils;
import com.dw.btime.hardware.view.HdSearchDeviceFailView;
import com.dw.btime.hardware.view.SearchDeviceItemAnimator;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class HdSearchDeviceActivity extends BTUrlBaseActivity implements OnItemClickListener {
    public static final String TAG = "HdSearchDeviceActivity";
    private RecyclerListView recyclerView;
    private HdSearchDeviceAdapter adapter;
    /**
     * Read from the "from" extra, defaulting to 0; it chooses the title, the scan filter and the
     * order byte written once services are found.
     */
    private int fromType;
    private BaseItem tipItem;
    /**
     * 标记是否是多设备的情况
     */
    private boolean hasManyDevices;
    private View progressView;
    private HdSearchDeviceFailView failView;
    private BtBluetoothClient bluetoothClient;
    private OnHdBleScanCallback scanCallback;
    /**
     * Only filled when fromType is 1; isFilteredDevice then keeps just the device with this
     * address.
     */
    private String hdAddress;
    public static final int S_TYPE_TIP = 1;
    public static final int S_TYPE_BLUETOOTH_DEVICE = 2;

    public static void startActivity(Context context, int fromType) {
        Intent intent = new Intent(context, HdSearchDeviceActivity.class);
        intent.putExtra("from", fromType);
        context.startActivity(intent);
    }

    /**
     * Once services are discovered, writes one order whose second byte is 1 when fromType is 0 or
     * 6 and 2 otherwise; a failed write drops the connection.
     */
    private OnHdBleGattCallback gattCallback = new OnHdBleGattCallback() {
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Nothing is written unless BleUtils reports the expected service.
            if (BleUtils.onServicesDiscovered(gatt) != null) {
                if (fromType != 0 && fromType != 6) {
                    HdBleConnectManager.getsInstance().writeOrder((byte) 1, (byte) 2, null);
                } else {
                    HdBleConnectManager.getsInstance().writeOrder((byte) 1, (byte) 1, null);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onWriteFailed() {
            super.onWriteFailed();
            HdBleConnectManager.getsInstance().disconnect();
        }
    };

    @Override
    public void initUIParams() {
        super.initUIParams();
        bluetoothClient = BtBluetoothClient.getInstance();
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        //先断开之前的连接
        HdBleConnectManager.getsInstance().disconnect();
        HdBleConnectManager.getsInstance().resetBluetoothConnectState();
        fromType = intent.getIntExtra("from", 0);
        if (fromType == 1) {
            hdAddress = BTEngine.singleton().getHdMgr().getCurHdAddress();
        }
    }

    @Override
    public void initViewsV1() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setBtLineVisible(false);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                onBackPressed();
            }
        });
        setupTitleBar();
        recyclerView = (RecyclerListView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A tip row always fills both columns, and a lone device (tip plus one device,
                // with no earlier multi-device state) is also drawn full width; for example two
                // devices give size 3, so each device takes one column.
                if (mItems == null) {
                    return 2;
                }
                if (mItems.get(position).itemType == S_TYPE_TIP) {
                    return 2;//span.
                } else {
                    if (mItems.size() == 2 && !hasManyDevices) {
                        return 2;
                    }
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new SearchDeviceItemAnimator());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setItemClickListener(this);
        failView = (HdSearchDeviceFailView) findViewById(R.id.error_view);
        BTViewUtils.setViewGone(failView);
        progressView = findViewById(R.id.progress_view);
        failView.setOnErrorViewClickListener(new HdSearchDeviceFailView.OnErrorViewClickListener() {
            @Override
            public void onTryAgainClick(View view) {
                // The 300 ms delay lets the tap feedback finish before the scan restarts; the
                // connection is dropped again so no earlier connection is left open during the new
                // scan.
                failView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HdBleConnectManager.getsInstance().disconnect();
                        startScan();
                    }
                }, 300);

            }

            @Override
            public void onClickCanNotFindHd() {
                String url = "qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522commonH5%2522%252C%2522id%" +
                        "2522%253A%2522c4VWtgMo%2522%257D";
                // Non-official server configs open a different help page.
                if (!BTEngine.singleton().getConfig().isOfficialServer()) {
                    url = "qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522commonH5%2522%252C%2522id" +
                            "%2522%253A%2522dtMPC5Y9%2522%257D";
                }
                onQbb6Click(url);
            }
        });
    }

    private void setupTitleBar() {
        if (fromType == 0 || fromType == 6) {
            String hdTypeName = getString(R.string.str_hd_bind_title);
            mTitleBar.setTitle(getString(R.string.str_hd_bind_all_title, hdTypeName, 2));
        } else {
            mTitleBar.setTitle(R.string.str_hd_net_title);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void initDataV1() {
        super.initDataV1();
        mItems = new ArrayList<>();
        tipItem = new BaseItem(S_TYPE_TIP);
        mItems.add(tipItem);
        adapter = new HdSearchDeviceAdapter(recyclerView);
        adapter.setItems(mItems);
        recyclerView.setAdapter(adapter);
        // Without Bluetooth on and supported no scan is started, and the fail view appears after 2
        // seconds.
        if (bluetoothClient.isBluetoothEnable() && bluetoothClient.isSupportBluetooth()) {
            startScan();
        } else {
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BTViewUtils.setViewVisible(failView);
                    BTViewUtils.setViewInVisible(progressView);
                }
            }, 2000);
        }
        // Registered even when no scan runs, so onDestroy must always unregister it.
        HdBleConnectManager.getsInstance().registerGattCallBack(gattCallback);
    }

    /**
     * Also used by the retry button, so it resets the views before each scan. scanCallback is
     * built lazily once and reused for every scan.
     */
    private void startScan() {
        BTViewUtils.setViewGone(failView);
        BTViewUtils.setViewVisible(progressView);
        if (scanCallback == null) {
            initScanCallback();
        }
        HdExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on HdExecutorService so the 1.5 s wait happens off the UI thread.
                try {
                    //延迟开始扫描
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (bluetoothClient != null) {
                    bluetoothClient.startScan(scanCallback);
                }
            }
        });
    }

    private void initScanCallback() {
        scanCallback = new OnHdBleScanCallback() {
            // Addresses already seen in this callback's life; it is never cleared, so a device
            // found in one scan is skipped on every retry while this callback exists.
            List<String> foundAddresses = new ArrayList<>();

            @Override
            public void onScanStart() {
                BTLog.d(TAG, "onScanStart");
            }

            @Override
            public void onScanFailed() {
                MyApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BTLog.d(TAG, "onScanFailed");
                        // A size of 1 or less means only the tip row is present, so no device was
                        // shown and the fail view replaces the spinner.
                        if (mItems == null || mItems.size() <= 1) {
                            //说明没有搜索到，显示失败引用
                            BTViewUtils.setViewVisible(failView);
                            BTViewUtils.setViewInVisible(progressView);
                        }
                    }
                }, 1500);
            }

            @Override
            public void onScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                if (device == null) {
                    return;
                }
                final String deviceName = device.getName();
                final String deviceAddress = device.getAddress();
                //判断hd
                if (isFilteredDevice(deviceName, deviceAddress)) {
                    return;
                }
                if (foundAddresses == null) {
                    foundAddresses = new ArrayList<>();
                }
                if (!foundAddresses.contains(deviceAddress)) {
                    foundAddresses.add(deviceAddress);
                } else {
                    return;
                }
                // Spaces out the rows on screen: the first new device is added after 800 ms, the
                // second after 1600 ms, the third after 2400 ms.
                long delay = foundAddresses.size() * 800L;
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Exceptions are swallowed because the post may run after the screen
                            // has been torn down.
                            updateList(deviceName, deviceAddress, rssi);
                        } catch (Exception ignored) {
                        }
                    }
                }, delay);

            }

            @Override
            public void onScanFinished() {
                BTLog.d(TAG, "onScanFinish");
                // The finish callback may not arrive on the main thread, so the view changes are
                // posted to it.
                HdSearchDeviceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mItems == null || mItems.size() <= 1) {
                            //说明没有搜索到，显示失败引用
                            BTLog.d(TAG, "统计 没有搜索到 故事机");
                            BTViewUtils.setViewVisible(failView);
                            BTViewUtils.setViewInVisible(progressView);
                        }
                    }
                });
            }
        };
    }


    /**
     * 按信号强度把搜索到的设备插入列表
     */
    public void updateList(String name, String address, int rssi) {
        // Keeps the list sorted by descending RSSI below the tip row. Must run on the UI thread
        // because it touches the adapter and progress view.
        if (recyclerView == null || adapter == null) {
            return;
        }
        if (tipItem == null) {
            tipItem = new BaseItem(S_TYPE_TIP);
        }
        if (mItems == null) {
            mItems = new ArrayList<>();
            mItems.add(tipItem);
            adapter.notifyDataSetChanged();
        } else if (mItems.size() == 0) { //初始化列表
            mItems.add(tipItem);
            adapter.notifyDataSetChanged();
        }
        //按信号强度找到插入位置
        int position = mItems.size();
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) != null && mItems.get(i).itemType == S_TYPE_BLUETOOTH_DEVICE
                    && (rssi >= ((BluetoothDeviceItem) mItems.get(i)).getRssi())) {
                position = i;
                break;
            }
        }
        //隐藏进度
        BTViewUtils.setViewInVisible(progressView);
        BluetoothDeviceItem item = new BluetoothDeviceItem(S_TYPE_BLUETOOTH_DEVICE, name, address.toUpperCase(), rssi);
        mItems.add(position, item);
        // Three entries is the first point where two devices exist, which changes the span lookup
        // for every row.
        if (mItems.size() == 3) {
            hasManyDevices = true;
        }
        // Removes whatever entry is last and puts it back, so rows before it are refreshed with
        // notifyItemRangeChanged and the final row is reported as an insertion for the item
        // animator.
        BaseItem tipItem = mItems.get(mItems.size() - 1);
        mItems.remove(mItems.size() - 1);
        adapter.notifyItemRangeChanged(0, mItems.size());
        mItems.add(tipItem);
        adapter.notifyItemInserted(mItems.size() - 1);
    }

    /**
     * 搜索过滤
     *
     * @return 是否过滤掉该设备
     */
    private boolean isFilteredDevice(String name, String address) {
        // Names are matched case-sensitively; a null or empty name is always filtered.
        if (TextUtils.isEmpty(name) || !name.contains("QBB_Story")) {
            BTLog.d(TAG, "Empty-Name:" + name + ":address: " + address);
            return true;
        }
        BTLog.d(TAG, "Name:" + name + ":address: " + address);
        //只显示当前设备
        if (fromType == 1) {
            // When either address is empty, the device is filtered, since it cannot be proven to
            // be the current one.
            if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(hdAddress)) {
                if (hdAddress.equalsIgnoreCase(address)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("s_message_destroy_activity", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The message can arrive on any thread, and finish is only called on the main
                // looper.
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
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stopping a scan is only attempted where Bluetooth and BLE are supported.
        if (bluetoothClient.isSupportBluetooth() && bluetoothClient.isSupportBle(this)) {
            bluetoothClient.stopScan();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        if (mItems == null || position < 0 || position >= mItems.size()) {
            return;
        }
        if (mItems.get(position) == null || mItems.get(position).itemType != S_TYPE_BLUETOOTH_DEVICE) {
            return;
        }
        // Upper-cased to match how updateList stored it and how the next screen receives it.
        final String address = ((BluetoothDeviceItem) mItems.get(position)).getAddress().toUpperCase();
        // The next screen opens first; the connection is made from here afterwards and its results
        // arrive through the shared connection manager.
        HdChooseWifiActivity.startActivity(this, address, fromType);
        if (bluetoothClient != null) {
            bluetoothClient.stopScan();
            //先断开之前的链接， 获取后，连接
            HdBleConnectManager.getsInstance().disconnect();
            // Waits 1 s after the disconnect before connecting, and passes the application context
            // so the connection does not hold this activity.
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothDevice bluetoothDevice = bluetoothClient.getBluetoothDevice(address);
                    if (bluetoothDevice != null) {
                        HdBleConnectManager.getsInstance().connect(getApplicationContext(), bluetoothDevice);
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // bluetoothClient may already be null, so it is checked before stopping the scan.
        if (bluetoothClient != null && bluetoothClient.isSupportBluetooth() && bluetoothClient.isSupportBle(this)) {
            bluetoothClient.stopScan();
        }
        HdBleConnectManager.getsInstance().unRegisterGattCallBack(gattCallback);
        //释放连接
        HdBleConnectManager.getsInstance().disconnect();
        // Called after disconnect so the manager ends in the closed state rather than the reset
        // state set in initIntent.
        HdBleConnectManager.getsInstance().setCloseBluetoothConnectState();
        bluetoothClient = null;
        scanCallback = null;
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_search_device;
    }
}
