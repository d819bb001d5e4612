/*
 * Runs a timed BLE scan and forwards each found device to one OnHdBleScanCallback. startBleScan
 * begins an LE scan and schedules stopScanTask on the application handler to end it after 35 s.
 * stopBleScan ends the scan, and scanStatus keeps the two calls from acting twice.
 */
package com.dw.btime.hardware.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.dw.btime.MyApplication;
import com.dw.btime.hardware.ble.callback.OnHdBleScanCallback;
import com.dw.btime.util.BTLog;

import java.util.UUID;

@RequiresApi(api = 18)
public class HdBleScanManager {

    public static final int S_DEFAULT_SCAN_TIME = 35000;
    public static final int S_STATUS_SCAN_STOP = 0;
    public static final int S_STATUS_SCAN_START = 1;

    private BluetoothAdapter bluetoothAdapter;
    private OnHdBleScanCallback scanCallback;

    private int scanStatus;

    public HdBleScanManager(@NonNull BluetoothAdapter adapter) {
        this.bluetoothAdapter = adapter;
    }

    public void setHdBleScanCallback(OnHdBleScanCallback callback) {
        scanCallback = callback;
    }

    /**
     * Works as a toggle: calling it while a scan is running stops that scan without onScanFinished
     * and does not start a new one.
     */
    public void startBleScan() {
        if (scanStatus == S_STATUS_SCAN_START) {
            stopBleScan(false);
            return;
        }

        UUID[] uuids = new UUID[2];
        uuids[0] = UUID.fromString("000000ee-0000-1000-8000-00805f9b34fb");
        uuids[1] = UUID.fromString("000000ff-0000-1000-8000-00805f9b34fb");
        // A null UUID filter reports every advertising LE device.
        boolean ret = bluetoothAdapter.startLeScan(null, leScanCallback);
        if (scanCallback != null) {
            if (ret) {
                scanStatus = S_STATUS_SCAN_START;
                scanCallback.onScanStart();
                // The auto-stop after S_DEFAULT_SCAN_TIME (35 000 ms) ends the scan and reports
                // onScanFinished.
                MyApplication.mHandler.postDelayed(stopScanTask, S_DEFAULT_SCAN_TIME);
            } else {
                scanCallback.onScanFailed();
            }
        }
    }

    /**
     * Does nothing when already stopped. It also removes the pending auto-stop so that task cannot
     * end a later scan. callback chooses whether onScanFinished is reported: true from the timer,
     * false from the toggle in startBleScan.
     */
    public void stopBleScan(boolean callback) {
        if (scanStatus == S_STATUS_SCAN_STOP) {
            return;
        }
        BTLog.d("BluetoothDevice", "onScanFinished" + callback);
        scanStatus = S_STATUS_SCAN_STOP;
        bluetoothAdapter.stopLeScan(leScanCallback);
        MyApplication.mHandler.removeCallbacks(stopScanTask);
        if (scanCallback != null && callback) {
            scanCallback.onScanFinished();
        }
    }

    Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            stopBleScan(true);
        }
    };

    /**
     * Forwards every result unchanged; no filtering or de-duplication happens here.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (scanCallback != null) {
                scanCallback.onScan(device, rssi, scanRecord);
            }
        }
    };
}
