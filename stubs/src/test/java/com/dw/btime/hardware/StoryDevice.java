package com.dw.btime.hardware;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

/**
 * Stands in for the story device at the far end of the app's GATT link (Robolectric's shadow carries the link):
 * it offers the ff01 read/write characteristic, takes the app's orders, and answers the app's status reads
 * with the replies it was given, one a read.
 */
final class StoryDevice extends BluetoothGattCallback {
    final List<String> orders = new ArrayList<>();
    private final Deque<byte[]> replies = new ArrayDeque<>();
    private final BluetoothGattCallback app;

    StoryDevice(BluetoothGatt gatt, byte[]... statusReplies) {
        app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(this);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("000000ff-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        for (byte[] r : statusReplies) {
            replies.add(r);
        }
        app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
        // An order is FE, type, sub-type, length, content, checksum; the device acknowledges it as it came.
        byte[] v = c.getValue();
        orders.add(v[1] + "," + v[2] + (v[3] > 0 ? ":" + new String(v, 4, v[3]) : ""));
        app.onCharacteristicWrite(gatt, c, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value, int status) {
        if (!replies.isEmpty()) {
            c.setValue(replies.poll());
        }
        app.onCharacteristicRead(gatt, c, status);
    }
}
