/*
 * Tracks one BLE GATT connection through a state field and a retry counter, and logs each GATT
 * event it receives. Android's Bluetooth stack calls onConnectionStateChange. A connected report
 * with a success status goes to onConnectSuccess, and every other report goes to reconnect.
 * reconnect closes the gatt when the state is END or CLOSE. It reports failure once the retry
 * budget is used up or the state is already FAILURE, and otherwise counts a retry and calls
 * onReconnectCallback. The other GATT overrides only log, so subclasses can override the public
 * hooks to add behaviour.
 */
package com.dw.btime.hardware.ble.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.support.annotation.RequiresApi;

import com.dw.btime.util.BTLog;

@RequiresApi(18)
public class OnHdBleGattCallback extends BluetoothGattCallback {
    /**
     * Holds one of the S_STATE_* constants and starts at S_STATE_INIT (0) as the int default;
     * reconnect reads it to choose between closing, failing and retrying.
     */
    private int state;

    /**
     * Counts the retries since the last success or failure, because onConnectSuccess and
     * onConnectFailure both reset it to 0.
     */
    private int reconnectCount;

    public static final int S_STATE_INIT = 0;
    public static final int S_STATE_SUCCESS = 1;
    public static final int S_STATE_FAILURE = 2;
    public static final int S_STATE_RECONNECT = 3;
    public static final int S_STATE_END = 4; // 蓝牙判定为连接结束的状态，需要关闭蓝牙连接
    public static final int S_STATE_CLOSE = 5; // 蓝牙已经被关闭的状态

    /**
     * Worked example: disconnects with the counter at 0, 1 and 2 each retry and raise it to 1, 2
     * and 3, while a fourth disconnect finds 3 >= 3 and reports failure.
     */
    public static final int S_RECONNECT_MAX_TIMES = 3; // 蓝牙最大重连次数

    public int getState() {
        return state;
    }

    /**
     * No range check is made, and setting END or CLOSE here makes the next reconnect call close
     * the gatt instead of retrying.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * 上层蓝牙连接成功
     */
    public void onConnectSuccess(BluetoothGatt gatt, int status) {
        BTLog.d("BluetoothDevice", "onConnectSuccess");
        state = S_STATE_SUCCESS;
        reconnectCount = 0;
    }

    /**
     * 上层蓝牙连接失败
     */
    public void onConnectFailure(BluetoothGatt gatt, int status) {
        BTLog.d("BluetoothDevice", "onConnectFailure" + status);
        state = S_STATE_FAILURE;
        reconnectCount = 0;
    }

    /**
     * 通知上层蓝牙正在重新连接
     */
    public void onReconnectCallback(BluetoothGatt gatt, int status) {
        state = S_STATE_RECONNECT;
        BTLog.d("BluetoothDevice", "重新连接");
    }

    public void onConnectStart() {
        BTLog.d("BluetoothDevice", "onConnectStart");
    }

    /**
     * Pushing the counter to the maximum makes the next reconnect report failure rather than
     * retry, unless the state is END or CLOSE.
     */
    public void onConnectTimeout() {
        BTLog.d("BluetoothDevice", "onConnectTimeout");
        reconnectCount = S_RECONNECT_MAX_TIMES;
    }

    public void onWriteFailed() {
        BTLog.d("BluetoothDevice", "onWriteFailed");
    }

    public void onReadFailed() {
        BTLog.d("BluetoothDevice", "onReadFailed");
    }

    /**
     * 蓝牙设备重新连接
     */
    public void reconnect(BluetoothGatt gatt, int status) {
        // END and CLOSE take priority over both retry and failure: the gatt is closed, no callback
        // fires, and a null gatt simply returns.
        if (state == S_STATE_END || state == S_STATE_CLOSE) {
            if (gatt != null) {
                gatt.close();
            }
            return;
        }
        // A FAILURE state also stops retries, so once failure has been reported, each later
        // disconnect reports failure again and resets the counter to 0.
        if (reconnectCount >= S_RECONNECT_MAX_TIMES || state == S_STATE_FAILURE) {
            onConnectFailure(gatt, status);
            return;
        }
        // The counter is raised before the callback, and the INIT value set next is at once
        // replaced by RECONNECT inside onReconnectCallback.
        reconnectCount++;
        state = S_STATE_INIT;
        onReconnectCallback(gatt, status);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        BTLog.d("BluetoothDevice", "onConnectionStateChange  status: " + status + " ,newState: "+ newState+"  ,thread: "+Thread.currentThread().getId());
        //判断是否连接成功
        if (status == BluetoothGatt.GATT_SUCCESS) {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    // 连接成功
                    onConnectSuccess(gatt, newState);
                    break;

                case BluetoothProfile.STATE_DISCONNECTED:
                    // 由于异常断开的连接
                    reconnect(gatt, status);
                    break;

                case 133:
                    reconnect(gatt, status);
                    break;
                default:
                    reconnect(gatt, status);
                    break;
            }
            // 其他异常情况
        } else {
            reconnect(gatt, status);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // A null service list is logged as size 0, and discovery triggers no further work here.
        BTLog.d("BluetoothDevice", "onServicesDiscovered => service size : " + ((gatt.getServices() == null) ? 0 : gatt.getServices().size()) + "; status: " + status+"thread: "+Thread.currentThread().getName()+Thread.currentThread().getId());
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        //characteristic的值为新值
        BTLog.d("BluetoothDevice", "onCharacteristicRead  status: " + status+"thread: "+Thread.currentThread().getName()+Thread.currentThread().getId());
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        BTLog.d("BluetoothDevice", "onCharacteristicWrite  status: " + status+"thread: "+Thread.currentThread().getName()+Thread.currentThread().getId());
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        BTLog.i("BluetoothDevice", "onCharacteristicChange");
        //characteristic的值为新值
    }
    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
        BTLog.d("BluetoothDevice", "onCharacteristicRead  status: " + status);
        //descriptor的值为新值
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        BTLog.d("BluetoothDevice", "onCharacteristicRead  status: " + status);
        //descriptor的值为新值
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);
        BTLog.d("BluetoothDevice", "onReliableWriteCompleted  status: " + status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
        BTLog.d("BluetoothDevice", "onReadRemoteRssi  status: " + status);
    }

}
