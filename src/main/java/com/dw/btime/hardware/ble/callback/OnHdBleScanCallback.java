/*
 * Listener for BLE scan events: start, each found device with its signal strength and raw record,
 * failure, and finish.
 */
package com.dw.btime.hardware.ble.callback;

import android.bluetooth.BluetoothDevice;

public interface OnHdBleScanCallback {
    /**
     * 开始扫描
     */
    void onScanStart();

    /**
     * 扫描进度，此处不建议做高频的操作
     */
    void onScan(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onScanFailed();

    /**
     * 停止扫描
     */
    void onScanFinished();
}
