// Stand-in for the story device (the maker's smart speaker): the far end of the app's Bluetooth GATT link while it
// is bound, and, once on a network, the device at the chat broker that answers the app's commands on "ais/<hdUid>".
package com.dw.btime.stubs.hardware;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.dw.btime.stubs.apiserver.ApiServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Over GATT it offers the ff01 read/write characteristic, takes the app's orders (FE, type, sub-type, length,
 * content, checksum) and answers the app's status reads from what it was told: the owner's uid (3,1), the Wi-Fi
 * name (2,1) and password (2,2), join (2,3). It joins when the networks in its range have that name with that
 * password (status 3, then 5 with its 12-byte id), else it reports 0x80. Joined, it goes online at the server and
 * answers each command on the chat broker as the device does: its status with its config (cmdType 4), its config set
 * (msgType 3), play actions (msgType 5), a play list in a play mode (8, answered with its status), its self-check (4),
 * its alarm sounds (13) and alarms (9 sets, 10 reads), on "ais/<the sender's uid>".
 */
public class StoryDevice extends BluetoothGattCallback {
    public final List<String> orders = new CopyOnWriteArrayList<>();
    private final ApiServer server;
    private final byte[] id;
    private final Map<String, String> networks;
    private BluetoothGattCallback app;
    private String ssid;
    private String password;
    /** -1 not asked to join yet, 0 joining (status 3 next), 1 joined, 2 could not join. */
    private int join = -1;
    private MqttClient mqtt;
    private long hdUid;
    private final JsonObject status = new JsonObject();
    private final JsonObject config = new JsonObject();
    /** The alarms set on the device (id, alarm as hour * 100 + minute, repeat, tag, aId, title). */
    private final JsonArray alarms = new JsonArray();
    /** The alarm sounds the device carries (aId, title), as its maker put them on it. */
    public final JsonArray alarmSounds = new JsonArray();

    /** server: what the device reaches once on a network; id: its 12 bytes; networks: the Wi-Fi in range, name to password. */
    public StoryDevice(ApiServer server, byte[] id, Map<String, String> networks) {
        this.server = server;
        this.id = id;
        this.networks = networks;
        status.addProperty("onLine", true);
        status.addProperty("playstatus", 0);
        status.addProperty("playMode", 1);
        status.addProperty("battery", 1); // 1 high, 2 middle, 3 low
        config.addProperty("maxVoice", 80);
        config.addProperty("maxLight", 80);
        config.addProperty("lightEnable", true);
        config.addProperty("childLock", false);
    }

    /** The device's service with its ff01 characteristic, as the app discovers it. */
    public BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("000000ff-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
        return service;
    }

    /** The link comes up: the app's callback hears the device connected. */
    public void link(BluetoothGatt gatt, BluetoothGattCallback appCallback) {
        app = appCallback;
        app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    /** The device id as the app shows it (hex). */
    public String deviceId() {
        StringBuilder sb = new StringBuilder();
        for (byte b : id) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int s) {
        app.onServicesDiscovered(gatt, s);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int s) {
        // The device acknowledges each order as it came.
        byte[] v = c.getValue();
        String content = v[3] > 0 ? new String(v, 4, v[3], StandardCharsets.UTF_8) : null;
        orders.add(v[1] + "," + v[2] + (content != null ? ":" + content : ""));
        if (v[1] == 2 && v[2] == 1) {
            ssid = content;
        } else if (v[1] == 2 && v[2] == 2) {
            password = content;
        } else if (v[1] == 2 && v[2] == 3) {
            join = ssid != null && networks.containsKey(ssid) && networks.get(ssid).equals(password == null ? "" : password) ? 0 : 2;
        }
        app.onCharacteristicWrite(gatt, c, s);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value, int s) {
        if (join == 2) {
            c.setValue(new byte[]{(byte) 0x80, 0});
        } else if (join == 0) {
            c.setValue(new byte[]{3, 0});
            join = 1;
            goOnline();
        } else if (join == 1) {
            byte[] done = new byte[id.length + 1];
            done[0] = 5;
            System.arraycopy(id, 0, done, 1, id.length);
            c.setValue(done);
        } else {
            c.setValue(new byte[]{1, 0});
        }
        app.onCharacteristicRead(gatt, c, s);
    }

    /** On the network: signs in at the server as itself and listens for commands at the broker. */
    private void goOnline() {
        JsonObject auth = server.deviceOnline(deviceId());
        hdUid = auth.get("hdUid").getAsLong();
        try {
            mqtt = new MqttClient(auth.get("broker").getAsString(), "u" + hdUid + "_0", new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(String.valueOf(hdUid));
            options.setPassword(auth.get("token").getAsString().toCharArray());
            mqtt.connect(options);
            mqtt.subscribe("ais", 1, (topic, m) -> answer(JsonParser.parseString(new String(m.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject()));
        } catch (MqttException e) {
            System.err.println("StoryDevice: not online: " + e);
        }
    }

    /** Does what the command asks and answers its sender with the same request id. */
    private void answer(JsonObject cmd) throws MqttException {
        int cmdType = cmd.has("cmdType") ? cmd.get("cmdType").getAsInt() : 0;
        int msgType = cmd.has("msgType") ? cmd.get("msgType").getAsInt() : 0;
        JsonObject given = null;
        if (cmd.has("content") && !cmd.get("content").isJsonNull()) {
            JsonElement e = JsonParser.parseString(cmd.get("content").getAsString());
            given = e.isJsonObject() ? e.getAsJsonObject() : null;
        }
        JsonObject reply = new JsonObject();
        reply.add("requestId", cmd.get("requestId"));
        reply.addProperty("cmdType", cmdType);
        reply.addProperty("sendUid", hdUid);
        if (cmdType == 4) {
            // Its status with its settings beside it.
            JsonObject both = status.deepCopy();
            for (Map.Entry<String, JsonElement> e : config.entrySet()) {
                both.add(e.getKey(), e.getValue());
            }
            reply.addProperty("msgType", 2);
            reply.addProperty("content", both.toString());
        } else if (msgType == 3) {
            for (Map.Entry<String, JsonElement> e : given == null ? new JsonObject().entrySet() : given.entrySet()) {
                config.add(e.getKey(), e.getValue());
            }
            reply.addProperty("msgType", 3);
            reply.addProperty("content", config.toString());
        } else if (msgType == 5) {
            // ctrl 1 plays the aid given, 3 pauses (4, 5 and 6 step and select within the play list).
            int ctrl = given != null && given.has("ctrl") ? given.get("ctrl").getAsInt() : 0;
            if (ctrl == 1 || ctrl == 3) {
                status.addProperty("playstatus", ctrl == 1 ? 1 : 0);
            }
            if (ctrl == 1 && given.has("aid")) {
                status.add("aId", given.get("aid"));
            }
            reply.addProperty("msgType", 5);
            reply.addProperty("content", status.toString());
        } else if (msgType == 8) {
            // A play list pushed in a play mode (playMode, aId, albumId or list of {aid, key}): it plays the aId given, else
            // the list's first, and reports its status (as type 5).
            JsonArray list = given != null && given.has("list") ? given.getAsJsonArray("list") : new JsonArray();
            JsonElement aid = given != null && given.has("aId") && given.get("aId").getAsInt() != 0 ? given.get("aId")
                    : list.size() > 0 ? list.get(0).getAsJsonObject().get("aid") : null;
            if (aid != null) {
                status.add("aId", aid);
                status.addProperty("playstatus", 1);
            }
            for (String k : new String[]{"playMode", "albumId", "albumTitle"}) {
                if (given != null && given.has(k)) {
                    status.add(k, given.get(k));
                }
            }
            reply.addProperty("msgType", 5);
            reply.addProperty("content", status.toString());
        } else if (msgType == 4) {
            // Its self-check: what it reads of itself (battery, network, volume).
            JsonArray checks = new JsonArray();
            String[][] rows = {{"Battery", new String[]{"High", "Middle", "Low"}[status.get("battery").getAsInt() - 1]}, {"Wi-Fi", ssid},
                    {"Volume", config.get("maxVoice").getAsString()}};
            for (String[] row : rows) {
                JsonObject check = new JsonObject();
                check.addProperty("key", row[0]);
                check.addProperty("value", row[1]);
                checks.add(check);
            }
            reply.addProperty("msgType", 4);
            reply.addProperty("content", checks.toString());
        } else if (msgType == 13) {
            // Its alarm sounds come back as type 9.
            JsonObject list = new JsonObject();
            list.add("list", alarmSounds);
            reply.addProperty("msgType", 9);
            reply.addProperty("content", list.toString());
        } else if (msgType == 9 || msgType == 10) {
            // 9 sets the whole alarm list (a new alarm comes with id 0 and gets the next id); both answer with the list.
            if (msgType == 9 && given != null && given.has("list")) {
                int next = 1;
                for (JsonElement e : alarms) {
                    next = Math.max(next, e.getAsJsonObject().get("id").getAsInt() + 1);
                }
                while (alarms.size() > 0) {
                    alarms.remove(0);
                }
                for (JsonElement e : given.getAsJsonArray("list")) {
                    JsonObject alarm = e.getAsJsonObject();
                    if (!alarm.has("id") || alarm.get("id").getAsInt() == 0) {
                        alarm.addProperty("id", next++);
                    }
                    alarms.add(alarm);
                }
            }
            JsonObject list = new JsonObject();
            list.addProperty("status", 0);
            list.add("list", alarms);
            reply.addProperty("msgType", 10);
            reply.addProperty("content", list.toString());
        } else {
            reply.addProperty("msgType", msgType);
        }
        mqtt.publish("ais/" + cmd.get("sendUid").getAsLong(), reply.toString().getBytes(StandardCharsets.UTF_8), 1, false);
    }

    /** Off the network. */
    public void off() {
        try {
            if (mqtt != null && mqtt.isConnected()) {
                mqtt.disconnect();
            }
        } catch (MqttException e) {
            // already gone
        }
    }
}
