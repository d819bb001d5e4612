/*
 * Checks that a room text leaves over the MQTT chat connection: a second Paho client, signed in
 * with the same user's /im/auth token, listens on the room's topic and must get exactly one
 * message with the text, room and sender, while the screen's row ends at status 2 outside the
 * failed list. With the connection shut down before sending, the row ends at status 3 in the
 * failed list instead.
 */
package com.dw.btime.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.message.Message;
import com.dw.btime.im.view.ImMessageItem;
import com.dw.btime.testing.ScreenRig;
import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A chat text goes out over the chat connection (MQTT) to the stand-in's broker and is marked sent. */
@RunWith(RobolectricTestRunner.class)
public class ChatSendTest {
    private final ScreenRig rig = new ScreenRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
        ScreenRig.signUp("chat");
        // Signing up must leave a user id above zero, used as the MQTT user name and as the
        // expected sender.
        assertTrue(BTEngine.singleton().getUserMgr().getUID() > 0);
    }

    @After
    public void tearDown() {
        // The chat connection is shut before the rig stops, while what it talks to is still up.
        BTEngine.singleton().getImMgr().sendShutDownImmediatelyAction();
        rig.stop();
    }

    @Test
    public void roomTextIsPublishedToTheBrokerAndMarkedSent() throws Exception {
        rig.call("POST", "/im/room/create", "", "{\"roomId\":51,\"name\":\"Family\",\"userRoomSaved\":1,\"type\":0}");
        // Another member of the room, listening on the broker with its own chat sign-in.
        long uid = BTEngine.singleton().getUserMgr().getUID();
        JsonObject auth = rig.call("GET", "/im/auth", "", null).getAsJsonObject("authData");
        // A distinct client id matters, since an MQTT broker drops an existing session when
        // another connects with the same id.
        MqttClient member = new MqttClient("tcp://127.0.0.1:1883", "member", new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(String.valueOf(uid));
        options.setPassword(auth.get("token").getAsString().toCharArray());
        member.connect(options);
        List<Message.BaseRoomMessage> got = new CopyOnWriteArrayList<>();
        // Room messages arrive on "2/<roomId>" at QoS 1; the copy-on-write list takes adds from
        // Paho's callback thread while the test thread reads it.
        member.subscribe("2/51", 1, (topic, m) -> got.add(Message.BaseRoomMessage.parseFrom(m.getPayload())));

        ChatActivity screen = openRoom(51);
        ImMessageItem sent = send(screen, "hello room");
        // Polls up to 30 × 200 ms, about 6 s, stopping once a message arrives.
        for (int i = 0; i < 30 && got.isEmpty(); i++) {
            ScreenRig.idle(200);
        }
        member.disconnect();
        member.close();

        // Exactly one, so a second copy of the text fails.
        assertEquals(1, got.size());
        assertEquals("hello room", got.get(0).getContent());
        assertEquals(51, got.get(0).getRoomId());
        assertEquals(uid, got.get(0).getFromUserId());
        assertEquals(2, sent.status);
        assertFalse(sent.isInFailedList);
    }

    @Test
    public void textSentWithTheChatConnectionDroppedIsMarkedFailed() throws Exception {
        ChatActivity screen = openRoom(52);
        // As the app drops the connection when it goes to the background.
        BTEngine.singleton().getImMgr().sendShutDownImmediatelyAction();

        ImMessageItem sent = send(screen, "hello anyone");

        // Status 3 with isInFailedList is the failed outcome; a row still at status 1 after send's
        // wait also reaches here and fails.
        assertEquals(3, sent.status);
        assertTrue(sent.isInFailedList);
    }

    /** As ContactBaseListActivity opens a room; the screen's resume connects the chat. */
    private static ChatActivity openRoom(long roomId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("room_id", roomId);
        intent.putExtra("im_chat_title", "Family");
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // The room's messages reach the screen's list on a worker thread (ImMgr.getLocal): the main looper waits
        // for them (this listener runs after the screen's).
        List<Bundle> loaded = ScreenRig.listen("im_room_msg_get");
        ListView list = screen.findViewById(R.id.im_list);
        // Waits at most 60 × 100 ms while neither the load event nor an adapter has shown up, or
        // while the chat is unconnected; the assert below fails if the connection never came.
        for (int i = 0; i < 60 && ((loaded.isEmpty() && list.getAdapter() == null) || !BTEngine.singleton().getImMgr().isConnected()); i++) {
            Thread.sleep(100);
        }
        // A further 200 ms sleep and 300 ms idle let the loaded rows reach the list.
        Thread.sleep(200);
        ScreenRig.idle(300);
        assertTrue(BTEngine.singleton().getImMgr().isConnected());
        return screen;
    }

    /** Types the text, taps send and returns its row once the send has an outcome. */
    private static ImMessageItem send(ChatActivity screen, String text) throws Exception {
        ((EditText) screen.findViewById(R.id.content_et)).setText(text);
        screen.findViewById(R.id.send).performClick();
        ListView list = screen.findViewById(R.id.im_list);
        ImMessageItem row = null;
        // Polls up to 30 × 200 ms while no row holds the text or the found row is still at status
        // 1.
        for (int t = 0; t < 30 && (row == null || row.status == 1); t++) {
            ScreenRig.idle(200);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                // The inner loop does not stop at a match, so the last row with the text is the
                // one returned.
                if (item instanceof ImMessageItem && text.equals(((ImMessageItem) item).content)) {
                    row = (ImMessageItem) item;
                }
            }
        }
        // No matching row within about 6 s fails here.
        assertNotNull(row);
        return row;
    }
}
