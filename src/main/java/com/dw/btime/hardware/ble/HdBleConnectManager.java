/*
 * Manages one BLE GATT connection and a command channel to one device, and fans each Android GATT
 * event out to registered listeners. connect opens the link and arms a 10-second timeout. A
 * successful connection triggers service discovery, and finding the command characteristic cancels
 * the timeout. writeOrder and readOrder post work to a main-thread Handler, whose doWrite and
 * doRead retry failed calls. Repeated failure, a timeout or a reconnect request tears the link
 * down through disconnect. The internal callback holds the connection state that gates reads and
 * writes, and listeners hear of each event only after the manager's own handling.
 */
package com.dw.btime.hardware.ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.dw.btime.MyApplication;
import com.dw.btime.hardware.ble.callback.OnHdBleGattCallback;
import com.dw.btime.hardware.utils.BleUtils;
import com.dw.btime.hardware.utils.HexUtil;
import com.dw.btime.util.BTLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RequiresApi(api = 18)
public class HdBleConnectManager {
    /**
     * Message codes for the handler. Its switch matches them by the literal values 1, 2 and 3, so
     * changing a constant without changing the case labels breaks dispatch.
     */
    private static final int HANDLER_TIME_OUT_MSG = 1;
    private static final int HANDLER_WRITE_MSG = 2;
    private static final int HANDLER_READ_MSG = 3;

    /**
     * Lazily created single instance shared by all callers; connect stores only the application
     * context in it.
     */
    @SuppressLint("StaticFieldLeak")
    private static HdBleConnectManager instance;

    private Context context;
    /**
     * Together with context, remembered so reConnect can repeat the last connect call with the
     * same arguments.
     */
    private BluetoothDevice device;
    /**
     * Toggled between 0 and 2 on each connect on API 21–22; see connect.
     */
    private int connectType;
    private BluetoothGatt gatt;
    /**
     * Characteristic used by every read and write, chosen by BleUtils after service discovery;
     * while it is null, doWrite and doRead do nothing.
     */
    private BluetoothGattCharacteristic characteristic;
    /**
     * Listeners in registration order; created on first registration. The same listener may appear
     * more than once and is then notified once per entry.
     */
    private List<OnHdBleGattCallback> gattCallbacks;

    /**
     * Runs on the main looper, so timeouts, writes and reads all execute one at a time on the same
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (gattCallback != null) {
                        gattCallback.onConnectTimeout();
                    }
                    break;
                case 2:
                    doWrite();
                    break;
                case 3:
                    doRead();
                    break;
            }
        }
    };

    /**
     * Receives every GATT event for the connection. Each handler first does the manager's own
     * bookkeeping (timeout, pending messages, teardown) and then forwards the event to each
     * registered listener. It also holds the connection state that getState returns and that
     * doWrite and doRead check.
     */
    private OnHdBleGattCallback gattCallback = new OnHdBleGattCallback() {

        @Override
        public void onReconnectCallback(BluetoothGatt gatt, int status) {
            super.onReconnectCallback(gatt, status);

            // Pending timeout, reads and writes are dropped before closing so none of them runs
            // against the closed gatt; reConnect then connects again about one second later with
            // the saved device.
            cancelTimeout();
            handler.removeMessages(HANDLER_READ_MSG);
            handler.removeMessages(HANDLER_WRITE_MSG);
            disconnect();
            reConnect();

            if (gattCallbacks != null && gattCallbacks.size() > 0) {
                for (int i = 0; i < gattCallbacks.size(); i++) {
                    OnHdBleGattCallback callback = gattCallbacks.get(i);
                    if (callback != null) {
                        callback.onReconnectCallback(gatt, status);
                    }
                }
            }
        }

        @Override
        public void onConnectSuccess(BluetoothGatt gatt, int status) {
            super.onConnectSuccess(gatt, status);
            if (gattCallbacks != null && gattCallbacks.size() > 0) {
                for (int i = 0; i < gattCallbacks.size(); i++) {
                    OnHdBleGattCallback callback = gattCallbacks.get(i);
                    if (callback != null) {
                        callback.onConnectSuccess(gatt, status);
                    }
                }
            }

            // Discovery starts 200 ms after listeners are told of the connection. The connect
            // timeout stays armed until a usable characteristic is found.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gatt.discoverServices();
                }
            }, 200);
        }

        @Override
        public void onConnectFailure(BluetoothGatt gatt, int status) {
            super.onConnectFailure(gatt, status);
            // Unlike a timeout, a failure does not close the gatt or change the state here; it
            // only drops pending work and reports to listeners.
            cancelTimeout();
            handler.removeMessages(HANDLER_READ_MSG);
            handler.removeMessages(HANDLER_WRITE_MSG);

            if (gattCallbacks != null && gattCallbacks.size() > 0) {
                for (int i = 0; i < gattCallbacks.size(); i++) {
                    OnHdBleGattCallback callback = gattCallbacks.get(i);

                    if (callback != null) {
                        callback.onConnectFailure(gatt, status);
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            handler.removeMessages(HANDLER_READ_MSG);
            handler.removeMessages(HANDLER_WRITE_MSG);

            // If BleUtils finds no characteristic, the timeout stays armed and the attempt ends
            // through onConnectTimeout once the 10 s run out.
            characteristic = BleUtils.onServicesDiscovered(gatt);
            if (characteristic != null) {
                cancelTimeout();
            }

            if (gattCallbacks != null && gattCallbacks.size() > 0) {
                for (int i = 0; i < gattCallbacks.size(); i++) {
                    OnHdBleGattCallback callback = gattCallbacks.get(i);
                    if (callback != null) {
                        callback.onServicesDiscovered(gatt, status);
                    }
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (gattCallbacks != null && gattCallbacks.size() > 0) {
                for (int i = 0; i < gattCallbacks.size(); i++) {
                    OnHdBleGattCallback callback = gattCallbacks.get(i);
                    if (callback != null) {
                        callback.onCharacteristicRead(gatt, characteristic, status);
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Bytes 1 and 2 of the value just written are checked. A write whose pair is type 3,
            // param 2 closes the link and sets the closed state before listeners are told of the
            // write.
            byte[] value = characteristic.getValue();
            byte type = value[1];
            byte param = value[2];
            if (type == 3 && param == 2) {
                HdBleConnectManager.getsInstance().disconnect();
                setCloseBluetoothConnectState();
            }

            if (gattCallbacks != null && gattCallbacks.size() > 0) {
                for (int i = 0; i < gattCallbacks.size(); i++) {
                    OnHdBleGattCallback callback = gattCallbacks.get(i);
                    if (callback != null) {
                        callback.onCharacteristicWrite(gatt, characteristic, status);
                    }
                }
            }
        }

        @Override
        public void onConnectTimeout() {
            super.onConnectTimeout();
            // Reached from the handler's timeout message. It closes the gatt and sets state 5
            // before notifying listeners, so they see the link already down.
            handler.removeMessages(HANDLER_READ_MSG);
            handler.removeMessages(HANDLER_WRITE_MSG);

            disconnect();
            setCloseBluetoothConnectState();
            if (gattCallbacks != null && gattCallbacks.size() > 0) {
                for (int i = 0; i < gattCallbacks.size(); i++) {
                    OnHdBleGattCallback callback = gattCallbacks.get(i);
                    if (callback != null) {
                        callback.onConnectTimeout();
                    }
                }
            }
        }

        @Override
        public void onReadFailed() {
            super.onReadFailed();
            // Both failure paths close the link and set state 5 before notifying listeners.
            disconnect();
            setCloseBluetoothConnectState();
            if (gattCallbacks != null && gattCallbacks.size() > 0) {
                for (int i = 0; i < gattCallbacks.size(); i++) {
                    OnHdBleGattCallback callback = gattCallbacks.get(i);
                    if (callback != null) {
                        callback.onReadFailed();
                    }
                }
            }
        }

        @Override
        public void onWriteFailed() {
            super.onWriteFailed();
            disconnect();
            setCloseBluetoothConnectState();
            if (gattCallbacks != null && gattCallbacks.size() > 0) {
                for (int i = 0; i < gattCallbacks.size(); i++) {
                    OnHdBleGattCallback callback = gattCallbacks.get(i);
                    if (callback != null) {
                        callback.onWriteFailed();
                    }
                }
            }
        }
    };

    private HdBleConnectManager() {
    }

    /**
     * Not synchronized; the first caller creates the instance.
     */
    public static HdBleConnectManager getsInstance() {
        if (instance == null) {
            instance = new HdBleConnectManager();
        }
        return instance;
    }

    /**
     * Returns null for a null device without touching any state. Otherwise it removes stale bonds,
     * remembers the device and context for reConnect, and arms a fresh 10 s timeout even when the
     * returned gatt is null. onConnectStart is raised only when a gatt was obtained.
     */
    @TargetApi(23)
    public BluetoothGatt connect(Context context, BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        removePairDevice(device.getAddress());

        this.device = device;
        this.context = context.getApplicationContext();
        BTLog.d("BluetoothDevice", "connect device：" + device.getName() + " mac:" + device.getAddress() + " autoConnect ------> false");
        // Any earlier timeout message is removed so only the one armed for this attempt can fire.
        cancelTimeout();

        // API 23 and later request the LE transport through the public overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = device.connectGatt(this.context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // alternate between the hidden transport overload and the plain call on each attempt
            if (connectType == 2) {
                connectType = 0;
            } else {
                connectType = 2;
            }

            // Any lookup or invoke failure leaves reflectGatt null. Trace: the first call moves
            // connectType from 0 to 2 and tries the reflective overload with transport 2. The next
            // call moves it to 0, connectGatt stays null, and the plain call below is used.
            BluetoothGatt reflectGatt = null;
            try {
                Method connectGatt = null;
                if (connectType == 2) {
                    Class<?> clazz = device.getClass();
                    connectGatt = clazz.getDeclaredMethod("connectGatt", new Class[]{Context.class, boolean.class, BluetoothGattCallback.class, int.class});
                }

                if (connectGatt != null) {
                    reflectGatt = (BluetoothGatt) connectGatt.invoke(device, this.context, false, gattCallback, connectType);
                }
            } catch (NoSuchMethodException ignored) {
                ignored.printStackTrace();
            } catch (InvocationTargetException ignored) {
                ignored.printStackTrace();
            } catch (IllegalAccessException ignored) {
                ignored.printStackTrace();
            } catch (Exception ignored) {
            }

            // Falls back to the plain three-argument call whenever reflection produced nothing.
            if (reflectGatt == null) {
                gatt = device.connectGatt(this.context, false, gattCallback);
            } else {
                gatt = reflectGatt;
            }
        } else {
            gatt = device.connectGatt(this.context, false, gattCallback);
        }

        // Delivered to gattCallback.onConnectTimeout through the handler unless cancelTimeout
        // removes it first.
        handler.sendEmptyMessageDelayed(HANDLER_TIME_OUT_MSG, 10000L);
        if (gatt != null) {
            gattCallback.onConnectStart();
        }

        return gatt;
    }

    public void reConnect() {
        // Posted on the application's handler, not this class's, so removing this handler's
        // messages does not cancel a pending reconnect.
        MyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connect(context, device);
            }
        }, 1000);
    }

    /**
     * Clears the cached services with refreshGatt before closing, and does nothing if no connect
     * has produced a gatt. The gatt field keeps its reference afterwards.
     */
    public void disconnect() {
        if (gatt != null) {
            BTLog.d("BluetoothDevice", "close Ble");
            refreshGatt(gatt);
            gatt.close();
            gatt.disconnect();
        }
    }


    /**
     * Unbonds every bonded device whose address equals address or whose name starts with a fixed
     * prefix, so the connect starts without that bond. Any exception, including one raised while
     * getting the adapter, is swallowed.
     */
    public void removePairDevice(String address) {
        try {
            BluetoothAdapter mBluetoothAdapter = BtBluetoothClient.getInstance().getAdapter();
            if (mBluetoothAdapter != null) {
                Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
                if (devices != null) {
                    for (BluetoothDevice device : devices) {
                        if (device != null) {
                            String str_address = device.getAddress();
                            String str_name = device.getName();

                            BTLog.d("BluetoothDevice", "device-name = " + str_address);

                            if ((!TextUtils.isEmpty(str_address) && str_address.equals(address)) || (!TextUtils.isEmpty(str_name) && str_name.startsWith("亲宝小伴"))) {
                                removeBond(device);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Calls the hidden removeBond method by reflection; failures are ignored.
     */
    private void removeBond(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Invokes the hidden refresh method to clear the gatt's service cache and returns its result.
     * It returns false for a null gatt or on any reflection error.
     */
    private boolean refreshGatt(BluetoothGatt gatt) {
        try {
            if (gatt != null) {
                Method localMethod = gatt.getClass().getMethod("refresh");
                if (localMethod != null) {
                    boolean value =  (Boolean) localMethod.invoke(gatt);
                    BTLog.d("BluetoothDevice", "refresh-bluetooth" + value);
                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void cancelTimeout() {
        if (handler != null) {
            handler.removeMessages(HANDLER_TIME_OUT_MSG);
        }
    }

    public BluetoothGatt getBluetoothGatt() {
        return gatt;
    }


    /**
     * These state numbers are shared with doWrite and doRead. Writes need state 1 or 4 and reads
     * need state 1, so 5 and 0 block both.
     */
    public void setCloseBluetoothConnectState() {
        if (gattCallback != null) {
            gattCallback.setState(5);
        }
    }

    public void setCompleteBluetoothConnectState() {
        if (gattCallback != null) {
            gattCallback.setState(4);
        }
    }

    public void resetBluetoothConnectState() {
        if (gattCallback != null) {
            gattCallback.setState(0);
        }
    }

    public int getState() {
        if (gattCallback != null) {
            return gattCallback.getState();
        }
        return 0;
    }

    /**
     * Null listeners are rejected, so the fan-out loops never meet null entries added here.
     */
    public void registerGattCallBack(OnHdBleGattCallback gattCallback) {
        if (gattCallback == null) {
            return;
        }

        if (gattCallbacks == null) {
            gattCallbacks = new ArrayList<>();
        }
        gattCallbacks.add(gattCallback);
    }

    /**
     * ArrayList.remove(Object) drops only the first matching entry.
     */
    public void unRegisterGattCallBack(OnHdBleGattCallback gattCallback) {
        if (gattCallback == null) {
            return;
        }

        if (gattCallbacks == null) {
            return;
        }

        if (gattCallbacks.size() > 0) {
            gattCallbacks.remove(gattCallback);
        }
    }

    public void clearGattCallBack() {
        if (gattCallbacks == null) {
            return;
        }

        if (gattCallbacks.size() > 0) {
            gattCallbacks.clear();
        }
    }

    /**
     * A single pending-order slot: a newer writeOrder overwrites it, so a retry scheduled earlier
     * sends the newest order.
     */
    private byte orderType;
    private byte orderParam;
    private byte[] orderData;
    private int writeRetryCount;
    /**
     * Resets the retry count and posts the write to run at once on the main thread.
     */
    public void writeOrder(byte type, byte param, byte[] data) {
        writeRetryCount = 0;
        orderType = type;
        orderParam = param;
        orderData = data;
        handler.sendEmptyMessage(HANDLER_WRITE_MSG);
    }

    /**
     * Silently skips when there is no gatt or characteristic, or when the state is neither 1 nor
     * 4.
     */
    private void doWrite() {
        if (gattCallback == null) {
            return;
        }

        if (characteristic == null) {
            return;
        }

        if (gatt == null) {
            return;
        }
        int state = gattCallback.getState();
        if (state != 1 && state != 4) {
            return;
        }

        // If BleUtils returns null for the given data, the order is rebuilt with no data.
        byte[] orderDatas = BleUtils.generateWriteOrder(orderType, orderParam, orderData);
        if (orderDatas == null) {
            orderDatas = BleUtils.generateWriteOrder(orderType, orderParam, null);
        }

        // Counts attempts since the last success or reset. The 11th consecutive failure (count 11
        // > 10) gives up through onWriteFailed, which closes the link. Below that limit, an order
        // with param 2 disconnects at once instead of retrying. Other orders retry after 1 s only
        // in state 1, so a failed write in state 4 is not retried. Trace: failures at 0 s, 1 s …
        // 10 s in state 1 hit the limit on the 11th try.
        writeRetryCount++;
        characteristic.setValue(orderDatas);
        if (!gatt.writeCharacteristic(characteristic)) {
            BTLog.d("BluetoothDevice", "统计==> 写命令失败" + HexUtil.formatHexString(orderDatas));
            if (writeRetryCount > 10) {
                writeRetryCount = 0;
                if (gattCallback != null) {
                    gattCallback.onWriteFailed();
                }
            } else {
                if (orderParam == 2) {
                    getsInstance().disconnect();
                } else {
                    handler.removeMessages(HANDLER_WRITE_MSG);
                    if (getState() == 1) {
                        handler.sendEmptyMessageDelayed(HANDLER_WRITE_MSG, 1000L);
                    }
                }
            }
        } else {
            BTLog.d("BluetoothDevice", "统计==> 写命令成功" + HexUtil.formatHexString(orderDatas));
            writeRetryCount = 0;
        }
    }

    private int readRetryCount;
    /**
     * Positions 5 and above are ignored. Otherwise the count is reset and a read is posted 500 ms
     * later.
     */
    public void readOrder(int pos) {
        if (pos >= 5) {
            return;
        }
        readRetryCount = 0;
        handler.sendEmptyMessageDelayed(HANDLER_READ_MSG, 500);
    }

    private void doRead() {
        BTLog.d("BluetoothDevice", "统计==>   准备读命令");
        // Reads run only in state 1; in any other state the message is dropped without a retry.
        if (gattCallback != null && gattCallback.getState() == 1) {
            if (gatt == null) {
                return;
            }

            if (characteristic == null) {
                return;
            }

            // A failed read retries every 500 ms while the state stays 1. The 51st consecutive
            // failure (count 51 > 50, about 25 s after the first try) disconnects and reports
            // onReadFailed, and a successful request resets the count.
            readRetryCount++;
            if (!gatt.readCharacteristic(characteristic)) {
                BTLog.d("BluetoothDevice", "统计==> 读命令失败");
                if (readRetryCount > 50) {
                    readRetryCount = 0;
                    getsInstance().disconnect();
                    if (gattCallback != null) {
                        gattCallback.onReadFailed();
                    }
                } else {
                    handler.removeMessages(HANDLER_READ_MSG);
                    if (getState() == 1) {
                        handler.sendEmptyMessageDelayed(HANDLER_READ_MSG, 500L);
                    }
                }
            } else {
                BTLog.d("BluetoothDevice", "统计==> 发送读命令成功");
                readRetryCount = 0;
            }
        }
    }
}
