/*
 * Wraps the device's default BluetoothAdapter in a lazily created singleton that answers support
 * and enable questions and drives BLE scans through an HdBleScanManager. The scan manager is made
 * by init, or on the first startScan or stopScan if init was never called. Each startScan
 * registers the callback and drops the current HdBleConnectManager connection before scanning.
 * stopScan clears the callback after stopping the scan.
 */
package com.dw.btime.hardware.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dw.btime.hardware.ble.callback.OnHdBleScanCallback;
import com.dw.btime.util.BTLog;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BtBluetoothClient {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static BtBluetoothClient instance;
    private HdBleScanManager scanManager;

    /**
     * Returns null when the device has no Bluetooth adapter; otherwise the adapter builds a device
     * object for the given address.
     */
    public BluetoothDevice getBluetoothDevice(String macAddr){
        if(getAdapter() != null){
            return getAdapter().getRemoteDevice(macAddr);
        }
        return null;
    }
    public static BtBluetoothClient getInstance(){
        if(instance == null){
            instance = new BtBluetoothClient();
        }
        return instance;
    }
    /**
     * Calling init again replaces any existing scan manager with a new one bound to the current
     * default adapter.
     */
    public void init(){
        scanManager = new HdBleScanManager(BluetoothAdapter.getDefaultAdapter());
    }
    public BluetoothAdapter getAdapter(){
        return BluetoothAdapter.getDefaultAdapter();
    }
    public boolean isSupportBluetooth(){
        return (BluetoothAdapter.getDefaultAdapter() != null);
    }

    public boolean isSupportBle(Context context){
        try {
            // Both API level 18 or higher and the system LE feature are required. Any exception,
            // for example from a null context, is reported as no BLE support.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                    && context.getApplicationContext().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE);
        }catch (Exception e){
            return false;
        }
    }
    public boolean enableBluetooth(){
        if(isSupportBluetooth()){
            // The adapter's enable result is returned as it is; false is also returned when there
            // is no adapter at all.
            return BluetoothAdapter.getDefaultAdapter().enable();
        }
        return false;
    }
    public boolean isBluetoothEnable(){
        if(isSupportBluetooth()){
            return BluetoothAdapter.getDefaultAdapter().isEnabled();
        }
        return false;
    }

    public void startScan(OnHdBleScanCallback callback){
        if(scanManager == null) {
            init();
        }
        BTLog.d("BluetoothDevice","startScan");
        scanManager.setHdBleScanCallback(callback);
        // Any existing BLE connection is closed before a new scan starts.
        HdBleConnectManager.getsInstance().disconnect();
        scanManager.startBleScan();
    }

    public void stopScan(){
        if(scanManager == null) {
            init();
        }
        scanManager.stopBleScan(false);
        // Clearing the callback after stopping means the caller's callback is no longer held by
        // the scan manager.
        scanManager.setHdBleScanCallback(null);
    }
}
