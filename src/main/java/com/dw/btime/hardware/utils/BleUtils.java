/*
 * Builds framed byte commands for a BLE device and finds the GATT characteristic to write them to.
 * generateWriteOrder wraps a type, sub-type and payload into one frame. onServicesDiscovered scans
 * the discovered services and, on a match, cancels the pending timeout in HdBleConnectManager
 * before returning.
 */
package com.dw.btime.hardware.utils;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.dw.btime.hardware.ble.HdBleConnectManager;
import com.dw.btime.util.BTLog;

import java.util.List;

public class BleUtils {

    /**
     * Frame layout is header -2, type, subType, payload length, payload, checksum, so the result
     * is always payload length plus 5 bytes; a null or empty payload gives a 5-byte frame with
     * checksum 0.
     */
    public static byte[] generateWriteOrder(byte type, byte subType, byte[] content)
    {
        if(content == null || content.length == 0)
        {
            content = new byte[0];
        }
        byte[] bytes = new byte[content.length + 5];
        bytes[0] = -2;
        bytes[1] = (byte)type;
        bytes[2] = (byte)subType;
        // The length sits in one byte, so only its low 8 bits are kept.
        bytes[3] = (byte)(content.length);

        // last byte is the low byte of the content sum
        int counter = 0;
        for (int i = 0; i < content.length; i++) {
            bytes[i + 4] = content[i];
            // Masking with 255 adds bytes as 0..255; payload {0x41, 0x42} sums to 131, stored as
            // (byte)131 = -125.
            counter += content[i]&255;
        }
        bytes[bytes.length - 1] = (byte)(counter);
        return bytes;
    }

    @TargetApi(18)
    public static BluetoothGattCharacteristic onServicesDiscovered(BluetoothGatt gatt) {
        BluetoothGattCharacteristic characteristic = null;
        if(gatt == null) return null;
        List<BluetoothGattService> supportedGattServices = gatt.getServices();
        if (supportedGattServices != null && supportedGattServices.size() != 0) {
            BTLog.d("BluetoothDevice","统计 => discover service" + supportedGattServices.size());
            for (BluetoothGattService bluetoothGattService : supportedGattServices) {
                Log.d("BluetoothDevice", "Service uuid = " + bluetoothGattService.getUuid().toString());
                int propertieResult = BluetoothGattCharacteristic.PROPERTY_READ;
                List<BluetoothGattCharacteristic> characteristics = bluetoothGattService.getCharacteristics();
                if (characteristics == null || characteristics.size() == 0) {
                    continue;
                }
                for (BluetoothGattCharacteristic c : characteristics) {
                    final String uuid = c.getUuid().toString();
                    final int props = c.getProperties();
                    Log.d("BluetoothDevice", "Characteristic uuid = " + uuid);

                    String baseUuid = "0000ff01";
                    if (uuid.startsWith(baseUuid) && ((propertieResult & props) > 0) && ((BluetoothGattCharacteristic.PROPERTY_WRITE & props) > 0)) {
                        characteristic = c;
                        HdBleConnectManager.getsInstance().cancelTimeout();
                        return characteristic;
                    }
                }
            }
        }
        return characteristic;
    }
}
