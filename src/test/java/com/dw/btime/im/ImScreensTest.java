/*
 * Drives the chat screens under Robolectric against the rig's server and a local MQTT broker, each
 * screen opened with the extras its caller passes. Server state is made through rig.call (rooms,
 * users, posts), and a second user's phone is a Paho client that connects with an /im/auth token
 * and publishes protobuf messages on "3/<uid>" for one user or "2/<roomId>" for a room. rowOf and
 * rowsOf read rows by building each one through the adapter, while shownRow reads only rows the
 * list has laid out. chatWithBob fills the bobAuth and main fields, so the tests that read them
 * call it first.
 */
package com.dw.btime.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.im.message.Message;
import com.dw.btime.testing.ScreenRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/** The chat screens: each opens as its caller opens it; the room list, a user chat and the room info. */
@RunWith(RobolectricTestRunner.class)
public class ImScreensTest {
    /**
     * JUnit builds a new instance per test, so this rig and the bobAuth and main fields never
     * carry over between tests.
     */
    private final ScreenRig rig = new ScreenRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /**
     * Uses the application as context and sets no extras; putExtra returns the same Intent, so
     * callers chain extras onto it.
     */
    private static Intent open(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** A room of the signed-in user, as the server holds it. */
    private void room(long roomId, String name) throws Exception {
        // The name goes into the JSON unescaped, so it must hold no quote or backslash;
        // userRoomSaved 1 and type 0 match the body the other room creations here send.
        rig.call("POST", "/im/room/create", "", "{\"roomId\":" + roomId + ",\"name\":\"" + name
                + "\",\"userRoomSaved\":1,\"type\":0}");
    }

    /** How many rows of the list, as its adapter binds them, hold text. */
    private static int rowsOf(ListView list, String text) {
        // Each row is built anew through getView with no view to reuse, so rows outside the
        // visible part of the list count too; a text in rows 0 and 3 gives 2.
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // contains on the joined texts is a substring match, so "hello" also counts a row
            // showing "hello room".
            n += ScreenRig.texts(list.getAdapter().getView(i, null, list)).contains(text) ? 1 : 0;
        }
        return n;
    }

    private static <T extends Activity> T show(Class<T> type, Intent intent, int millis) throws Exception {
        // setup() takes the screen through create, start, resume and making it visible before the
        // idle lets its loads proceed.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        ScreenRig.idle(millis);
        return screen;
    }

    /** The first row of the list whose texts, as its adapter binds them, hold text; -1 if none. */
    private static int rowOf(ListView list, String text) {
        // Same fresh-view, substring reading as rowsOf, but it stops at the first match, so the
        // earliest row wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ScreenRig.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void everyScreenOpensAsItsCallerOpensIt() throws Exception {
        // Room 41 exists on the server for the screens below that take room_id 41.
        room(41, "Family");
        // The room becomes known to the app as the chat screen fetches it.
        show(GroupChatListActivity.class, open(GroupChatListActivity.class), 1500);
        // Each intent carries the extras its screen's caller passes, so each screen is checked as
        // it is really opened.
        List<Intent> intents = new ArrayList<>();
        intents.add(open(ContactListActivity.class));
        intents.add(open(ContactBaseListActivity.class));
        intents.add(open(GroupChatListActivity.class));
        intents.add(open(MommyRoomActivity.class));
        intents.add(open(BabyRelativeListActivity.class).putExtra("im_tab_detail_updateTime", 0L));
        intents.add(open(CommunityFansListActivity.class).putExtra("im_tab_detail_updateTime", 0L));
        intents.add(open(CollectionListActivity.class));
        intents.add(open(ContactSearchListActivity.class).putExtra("im_contact_search_type", 4).putExtra("im_view_select", false));
        intents.add(open(CreateRoomActivity.class).putExtra("from_im_user_add", true).putExtra("from_im_user_oper", true));
        intents.add(open(InviteBabyListActivity.class).putExtra("uid", 0L).putExtra("type", 1).putExtra("room_id", 41L)
                .putExtra("im_chat_title", "").putExtra("flurry_type", "IM"));
        intents.add(open(RoomInfoActivity.class).putExtra("room_id", 41L));
        // TYPE_USER is read from the screen class itself, so the test follows whatever value that
        // constant holds.
        intents.add(open(RoomInfoInputActivity.class).putExtra("im_edit_type", RoomInfoInputActivity.TYPE_USER)
                .putExtra("im_edit_name", "Mum").putExtra("room_id", 41L));
        intents.add(open(SearchMsgListActivity.class).putExtra("type", 1).putExtra("room_id", 41L));
        intents.add(open(SelectUserActivity.class).putExtra("room_id", 41L));
        intents.add(open(SelectedContactActivity.class).putExtra("room_id", 41L).putExtra("from_im_user_view", true));
        intents.add(open(ShareToListActivity.class));
        intents.add(open(UserDetailActivity.class).putExtra("uid", 77L).putExtra("room_id", 41L).putExtra("im_from_p2p", false));
        intents.add(open(UserMoreInfoActivity.class).putExtra("user_sign", "Hello").putExtra("user_gender", "f"));
        // The service conversation (type 2) needs no user of the chat list.
        intents.add(open(UserOperActivity.class).putExtra("uid", 0L).putExtra("type", 2));
        intents.add(open(UserReportActivity.class).putExtra("uid", 77L));
        // The chat screen appears twice: as a room chat (type 1 with room_id) and as a one-user
        // chat (type 0 with uid).
        intents.add(open(ChatActivity.class).putExtra("type", 1).putExtra("room_id", 41L).putExtra("im_chat_title", "Family"));
        intents.add(open(ChatActivity.class).putExtra("type", 0).putExtra("uid", 77L).putExtra("im_chat_title", "Ann"));

        for (Intent intent : intents) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Each screen gets 300 ms, so only what it shows soon after opening is checked.
            Activity screen = show(type, intent, 300);
            String name = type.getSimpleName();
            // A screen that finished itself during opening fails with its simple name as the
            // message.
            assertFalse(name, screen.isFinishing());
            // The view looked for differs: the two search screens by their list,
            // ContactBaseListActivity by the window's content root, and all others by the title
            // bar.
            int id = type == ContactSearchListActivity.class || type == SearchMsgListActivity.class ? R.id.list
                    : type == ContactBaseListActivity.class ? android.R.id.content : R.id.title_bar;
            assertNotNull(name, screen.findViewById(id));
            // A picture of each opened screen is written under its simple name, beside the checks
            // rather than as one.
            ScreenRig.save(screen.getWindow().getDecorView(), new java.io.File("/tmp/devices3/im-" + name + ".png"));
        }
    }

    @Test
    public void roomListShowsTheSavedRoomsOfTheStandInAndOpensTheChat() throws Exception {
        // Room 42 is the only room this test creates, so its name is what the room list is
        // searched for.
        room(42, "Grandparents");
        // As ContactListActivity opens it.
        GroupChatListActivity screen = show(GroupChatListActivity.class, open(GroupChatListActivity.class), 1500);

        ListView list = screen.findViewById(R.id.list);
        int row = rowOf(list, "Grandparents");
        ScreenRig.save(screen.getWindow().getDecorView(), new java.io.File("/tmp/devices3/rooms.png"));
        // Saving the picture before this assert keeps one even when the room row is missing.
        assertTrue(row >= 0);
        // The click goes through with no row view, only the position and the adapter's id for it.
        list.performItemClick(null, row, list.getAdapter().getItemId(row));
        // getNextStartedActivity gives the intent the room list started, read instead of opening
        // the chat.
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(42L, chat.getLongExtra("room_id", 0));
        // Type 1 with the room's id is the same pair the other room chats in this file are opened
        // with.
        assertEquals(1, chat.getIntExtra("type", -1));
    }

    @Test
    public void userChatShowsItsTitleAndASentText() throws Exception {
        // As ContactBaseListActivity.toP2pChat opens it.
        ChatActivity screen = show(ChatActivity.class, open(ChatActivity.class).putExtra("uid", 78L).putExtra("type", 0)
                .putExtra("im_chat_title", "Ann"), 1500);
        // The title passed as im_chat_title must show among the title bar's texts.
        assertTrue(ScreenRig.texts(screen.findViewById(R.id.title_bar)).contains("Ann"));
        ListView list = screen.findViewById(R.id.im_list);
        // Zero rows when the adapter is not yet set, as in the other before counts.
        int before = list.getAdapter() == null ? 0 : list.getAdapter().getCount();

        ((EditText) screen.findViewById(R.id.content_et)).setText("hi Ann");
        screen.findViewById(R.id.send).performClick();
        ScreenRig.idle(500);

        // Both growth and a row holding the text are needed; growth alone could come from any row.
        assertTrue(list.getAdapter().getCount() > before);
        assertTrue(rowOf(list, "hi Ann") >= 0);
    }

    @Test
    public void roomInfoShowsTheRoomNameAndClosesForAnUnknownRoom() throws Exception {
        room(43, "Cousins");
        // Listing rooms after creating 43 lets the app learn the room before its info screen
        // opens, as in the first test.
        show(GroupChatListActivity.class, open(GroupChatListActivity.class), 1500);
        // As ChatActivity.openRoomInfo opens it.
        RoomInfoActivity screen = show(RoomInfoActivity.class, open(RoomInfoActivity.class).putExtra("room_id", 43L), 500);
        assertEquals("Cousins", ((TextView) screen.findViewById(R.id.tv_room_name)).getText().toString());

        // Room 4404 was never created, so the info screen has no room to show and must be
        // finishing.
        RoomInfoActivity unknown = show(RoomInfoActivity.class, open(RoomInfoActivity.class).putExtra("room_id", 4404L), 300);
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void aNewRoomOfTwoUsersShowsItsChatAndMembers() throws Exception {
        // Registers the second user through rig.call; PwdMaker.encode gives the password in the
        // form /user/reg is sent here.
        long bob = rig.call("POST", "/user/reg", "", "{\"email\":\"bob7211@example.com\",\"screenName\":\"Bob7211\",\"pwd\":\""
                + com.dw.btime.engine.PwdMaker.encode("secret123") + "\"}").get("uid").getAsLong();
        // mainTab signs the first user in with that phone number and returns the main tab, used as
        // the context the chat is opened from.
        Activity main = rig.mainTab("13800007212");
        // Ann makes a group chat with Bob, as the new group screen asks the server (CreateRoomActivity).
        long roomId = rig.call("POST", "/im/room/create", "", "[" + bob + "]").getAsJsonObject("room").get("roomId").getAsLong();

        // As CreateRoomActivity opens the new room's chat.
        ChatActivity chat = show(ChatActivity.class, new Intent(main, ChatActivity.class).putExtra("type", 1).putExtra("room_id", roomId)
                .putExtra("im_chat_title", "Ann and Bob"), 2500);
        ((EditText) chat.findViewById(R.id.content_et)).setText("hello both");
        chat.findViewById(R.id.send).performClick();
        // Send status is not waited on here; the 500 ms idle is only for the row to appear.
        ScreenRig.idle(500);
        ScreenRig.save(chat.getWindow().getDecorView(), new java.io.File("/tmp/devices3/room-chat.png"));
        assertTrue(rowOf((ListView) chat.findViewById(R.id.im_list), "hello both") >= 0);

        // The room's more button opens its info (ChatActivity.openRoomInfo), with both members.
        chat.findViewById(R.id.iv_titlebar_right).performClick();
        ScreenRig.idle(800);
        // The info screen is opened from the intent the more button started, so its room id comes
        // from the chat itself, as the last assert checks.
        RoomInfoActivity info = show(RoomInfoActivity.class, shadowOf(chat).getNextStartedActivity(), 1500);
        String shown = ScreenRig.texts(info.getWindow().getDecorView());
        // Member names may load after the screen shows, so the texts are read again every 500 ms,
        // up to 10 times (5 s).
        for (int i = 0; i < 10 && !shown.contains("Bob7211"); i++) {
            ScreenRig.idle(500);
            shown = ScreenRig.texts(info.getWindow().getDecorView());
        }
        ScreenRig.save(info.getWindow().getDecorView(), new java.io.File("/tmp/devices3/room-info.png"));
        // The shown texts are the failure message, listing what the screen held instead.
        assertTrue(shown, shown.contains("Bob7211"));
        assertEquals(roomId, info.getIntent().getLongExtra("room_id", 0));
    }

    @Test
    public void aSecondUserReceivesTheChatTextAUserSends() throws Exception {
        // Bob, on another phone: his account, and his chat connection subscribed as ImMgr subscribes.
        long bob = rig.call("POST", "/user/reg", "", "{\"email\":\"bob7201@example.com\",\"screenName\":\"Bob7201\",\"pwd\":\""
                + com.dw.btime.engine.PwdMaker.encode("secret123") + "\"}").get("uid").getAsLong();
        // The token and device id come from /im/auth before mainTab signs the first user in; the
        // second phone connects with them.
        com.google.gson.JsonObject auth = rig.call("GET", "/im/auth", "", null).getAsJsonObject("authData");
        // The client id joins "u", the user id, "_" and the device id, e.g. "u88_5" for user 88 on
        // device 5.
        MqttClient bobPhone = new MqttClient("tcp://127.0.0.1:1883", "u" + bob + "_" + auth.get("deviceId").getAsLong(), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(String.valueOf(bob));
        options.setPassword(auth.get("token").getAsString().toCharArray());
        bobPhone.connect(options);
        List<Message.BaseUserMessage> got = new CopyOnWriteArrayList<>();
        // Two topics at QoS 1: a message on "2" adds null and one on "3" adds the parsed user
        // message, so either kind raises the count later asserted to be 1.
        bobPhone.subscribe(new String[]{"2", "3"}, new int[]{1, 1}, new org.eclipse.paho.client.mqttv3.IMqttMessageListener[]{
                (topic, m) -> got.add(null), (topic, m) -> got.add(Message.BaseUserMessage.parseFrom(m.getPayload()))});

        Activity main = rig.mainTab("13800007202");
        // The first user's id is read after mainTab, once that user is signed in.
        long ann = com.dw.btime.engine.BTEngine.singleton().getUserMgr().getUID();
        // As a user's community page opens the chat with that user (CommunityOwnTopicActivity.openChat).
        ChatActivity chat = show(ChatActivity.class, new Intent(main, ChatActivity.class).putExtra("uid", bob).putExtra("type", 0)
                .putExtra("im_from_contact", true), 2500);
        ((EditText) chat.findViewById(R.id.content_et)).setText("hello Bob");
        chat.findViewById(R.id.send).performClick();
        // Waits up to 30 × 200 ms for the second phone to get something.
        for (int i = 0; i < 30 && got.isEmpty(); i++) {
            ScreenRig.idle(200);
        }
        // Bob answers from his phone as his chat sends (ImMgr.sendMessage): a text on Ann's topic.
        bobPhone.publish("3/" + ann, Message.BaseUserMessage.newBuilder().setMessageId(7203).setType(Message.MessageType.MT_TEXT)
                .setFromUserId(bob).setCreateDate(System.currentTimeMillis()).setContent("hello Ann").build().toByteArray(), 1, false);
        ListView list = chat.findViewById(R.id.im_list);
        // Waits up to 30 × 200 ms for the reply to show as a row.
        for (int i = 0; i < 30 && rowOf(list, "hello Ann") < 0; i++) {
            ScreenRig.idle(200);
        }
        // The second phone disconnects and closes before any assert, so a failing check does not
        // leave its client connected.
        bobPhone.disconnect();
        bobPhone.close();
        ScreenRig.save(chat.getWindow().getDecorView(), new java.io.File("/tmp/devices3/chat.png"));

        // One message only, and it must be the first user's text with that user as sender.
        assertEquals(1, got.size());
        assertEquals("hello Bob", got.get(0).getContent());
        assertEquals(ann, got.get(0).getFromUserId());
        assertTrue(rowOf(list, "hello Bob") >= 0);
        assertTrue(rowOf(list, "hello Ann") >= 0);
        // Bob as the chat knows him, from the server (the chat title's user screen shows him).
        assertEquals("Bob7201", com.dw.btime.engine.BTEngine.singleton().getImMgr().getIMUserById(bob).getScreenName());
    }

    @Test
    public void aUserSeesThePictureVoiceAndVideoAnotherSends() throws Exception {
        long bob = rig.call("POST", "/user/reg", "", "{\"email\":\"bob7221@example.com\",\"screenName\":\"Bob7221\",\"pwd\":\""
                + com.dw.btime.engine.PwdMaker.encode("secret123") + "\"}").get("uid").getAsLong();
        // The auth is fetched before mainTab, as in the previous test, and used for the second
        // phone below.
        com.google.gson.JsonObject auth = rig.call("GET", "/im/auth", "", null).getAsJsonObject("authData");
        Activity main = rig.mainTab("13800007222");
        long ann = com.dw.btime.engine.BTEngine.singleton().getUserMgr().getUID();
        // As a user's community page opens the chat with that user (CommunityOwnTopicActivity.openChat).
        ChatActivity chat = show(ChatActivity.class, new Intent(main, ChatActivity.class).putExtra("uid", bob).putExtra("type", 0)
                .putExtra("im_from_contact", true), 2500);
        // Bob's phone sends a picture, a voice clip and a video as his chat sends them (ImMgr: the file's data as content).
        MqttClient bobPhone = new MqttClient("tcp://127.0.0.1:1883", "u" + bob + "_" + auth.get("deviceId").getAsLong(), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(String.valueOf(bob));
        options.setPassword(auth.get("token").getAsString().toCharArray());
        bobPhone.connect(options);
        // types and contents are parallel arrays: index 0 is the image with a size, 1 the voice
        // with a duration, 2 the video with both.
        Message.MessageType[] types = {Message.MessageType.MT_IMAGE, Message.MessageType.MT_VOICE, Message.MessageType.MT_VIDEO};
        String[] contents = {"{\"fid\":7221,\"width\":400,\"height\":300}", "{\"fid\":7222,\"duration\":5000}",
                "{\"fid\":7223,\"width\":640,\"height\":360,\"duration\":12000}"};
        for (int i = 0; i < types.length; i++) {
            // Message ids run 7224, 7225, 7226 and each create time is one millisecond after the
            // last, so the three are distinct and ordered.
            bobPhone.publish("3/" + ann, Message.BaseUserMessage.newBuilder().setMessageId(7224 + i).setType(types[i]).setFromUserId(bob)
                    .setCreateDate(System.currentTimeMillis() + i).setContent(contents[i]).build().toByteArray(), 1, false);
        }
        ListView list = chat.findViewById(R.id.im_list);
        // Waits up to 30 × 200 ms until the list holds at least 3 rows.
        for (int i = 0; i < 30 && list.getAdapter().getCount() < 3; i++) {
            ScreenRig.idle(200);
        }
        bobPhone.disconnect();
        bobPhone.close();
        // A last 300 ms idle after disconnecting, before the picture and the row views are taken.
        ScreenRig.idle(300);
        ScreenRig.save(chat.getWindow().getDecorView(), new java.io.File("/tmp/devices3/chat-media.png"));
        List<Class<?>> rows = new ArrayList<>();
        // Each row's class comes from a fresh getView, so the check is on which view type the
        // adapter picks per message type.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list).getClass());
        }
        // All three media row classes must appear; the collected classes are the failure message.
        assertTrue(rows.toString(), rows.contains(com.dw.btime.im.view.IMBaseImageItemView.class)
                && rows.contains(com.dw.btime.im.view.IMBaseVoiceItemView.class) && rows.contains(com.dw.btime.im.view.IMBaseVideoItemView.class));
    }

    @Test
    public void aRoomMutedOnAnotherPhoneStaysMutedWhenAMessageCarriesItsInfo() throws Exception {
        long bob = rig.call("POST", "/user/reg", "", "{\"email\":\"bob7301@example.com\",\"screenName\":\"Bob7301\",\"pwd\":\""
                + com.dw.btime.engine.PwdMaker.encode("secret123") + "\"}").get("uid").getAsLong();
        com.google.gson.JsonObject auth = rig.call("GET", "/im/auth", "", null).getAsJsonObject("authData");
        Activity main = rig.mainTab("13800007302");
        // Ann's room, muted by her on another phone (process 1), as the server lists it.
        long roomId = rig.call("POST", "/im/room/create", "", "{\"name\":\"Quiet\",\"userRoomSaved\":1,\"type\":0,\"process\":1}")
                .getAsJsonObject("room").get("roomId").getAsLong();
        // The room list is shown so the app takes the room, with its process 1, from the server
        // before the chat opens.
        show(GroupChatListActivity.class, new Intent(main, GroupChatListActivity.class), 1500);
        show(ChatActivity.class, new Intent(main, ChatActivity.class).putExtra("type", 1).putExtra("room_id", roomId)
                .putExtra("im_chat_title", "Quiet"), 2500);
        // Bob's text in the room, with the room's info that the message carries (ET_ROOM_INFO).
        MqttClient bobPhone = new MqttClient("tcp://127.0.0.1:1883", "u" + bob + "_" + auth.get("deviceId").getAsLong(), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(String.valueOf(bob));
        options.setPassword(auth.get("token").getAsString().toCharArray());
        bobPhone.connect(options);
        // The room info this message carries holds only the id and name, with no process field.
        bobPhone.publish("2/" + roomId, Message.BaseRoomMessage.newBuilder().setMessageId(7303).setRoomId(roomId)
                .setType(Message.MessageType.MT_TEXT).setFromUserId(bob).setCreateDate(System.currentTimeMillis()).setContent("hello room")
                .setExtType(Message.ExtType.ET_ROOM_INFO).setExtInfo("{\"roomId\":" + roomId + ",\"name\":\"Quiet\"}")
                .build().toByteArray(), 1, false);
        com.dw.btime.engine.ImMgr imMgr = com.dw.btime.engine.BTEngine.singleton().getImMgr();
        // Polls getIMDisturb for the room up to 30 × 200 ms, stopping early once it reads 1.
        for (int i = 0; i < 30 && imMgr.getIMDisturb(1, roomId) != 1; i++) {
            ScreenRig.idle(200);
        }
        // Disconnecting before the assert leaves no client connected if the check fails.
        bobPhone.disconnect();
        bobPhone.close();
        // The room's quiet setting is kept for this room, as its info screen reads it.
        assertEquals(1, imMgr.getIMDisturb(1, roomId));
    }

    private static void shot(Activity screen, String name) throws Exception {
        // Saves the decor view under /tmp/im with the given name and a .png ending.
        ScreenRig.save(screen.getWindow().getDecorView(), new java.io.File("/tmp/im/" + name + ".png"));
    }

    /** Bob's chat sign-in (his phone's), as /im/auth gave it to him. */
    private com.google.gson.JsonObject bobAuth;

    /** Ann's main tab, as chatWithBob reached it. */
    private Activity main;

    /** Bob, another user, and Ann signed in from the app's start, in a chat with Bob as his community page opens it. */
    private ChatActivity chatWithBob(String bobName, String annPhone) throws Exception {
        // The name serves as the email's local part, the screen name and the chat title, so it
        // must be JSON-safe; each test passes its own name and phone.
        long bob = rig.call("POST", "/user/reg", "", "{\"email\":\"" + bobName + "@example.com\",\"screenName\":\"" + bobName
                + "\",\"pwd\":\"" + com.dw.btime.engine.PwdMaker.encode("secret123") + "\"}").get("uid").getAsLong();
        // Taken right after registering, before mainTab, and kept in bobAuth for tests that later
        // connect the second phone.
        bobAuth = rig.call("GET", "/im/auth", "", null).getAsJsonObject("authData");
        // The main tab is kept in main, which the goods test clicks into.
        main = rig.mainTab(annPhone);
        // As CommunityOwnTopicActivity.openChat opens it.
        return show(ChatActivity.class, new Intent(main, ChatActivity.class).putExtra("uid", bob).putExtra("type", 0)
                .putExtra("im_chat_title", bobName).putExtra("im_from_contact", true)
                .putExtra("im_usual_contact", "{\"uid\":" + bob + ",\"nickname\":\"" + bobName + "\"}"), 2500);
    }

    /** Types the text, taps send and waits until it is sent (status 2). */
    private static com.dw.btime.im.view.ImMessageItem send(ChatActivity chat, String text) throws Exception {
        ((EditText) chat.findViewById(R.id.content_et)).setText(text);
        // Unlike the ChatSendTest helper, this waits for status 2 itself and returns the first
        // such row, failing after 30 × 200 ms (about 6 s) without one.
        chat.findViewById(R.id.send).performClick();
        ListView list = chat.findViewById(R.id.im_list);
        for (int t = 0; t < 30; t++) {
            ScreenRig.idle(200);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof com.dw.btime.im.view.ImMessageItem && text.equals(((com.dw.btime.im.view.ImMessageItem) item).content)
                        && ((com.dw.btime.im.view.ImMessageItem) item).status == 2) {
                    return (com.dw.btime.im.view.ImMessageItem) item;
                }
            }
        }
        throw new AssertionError("not sent: " + text);
    }

    /** The shown row of the list that draws text. */
    private static android.view.View shownRow(ListView list, String text) {
        // Only children the list has laid out are searched, so a row scrolled out of view is not
        // found; the failure message is every text the list shows.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ScreenRig.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(ScreenRig.texts(list));
    }

    /** Clicks the row of the list dialog on show whose text is text. */
    private static void pick(String text) throws Exception {
        // The latest dialog's first ListView is searched; rows are built fresh through getView and
        // matched by substring.
        ListView items = ScreenRig.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (ScreenRig.texts(items.getAdapter().getView(i, null, items)).contains(text)) {
                // The position is passed as both position and id, and the 500 ms idle lets the
                // choice take effect.
                items.performItemClick(null, i, i);
                ScreenRig.idle(500);
                return;
            }
        }
        throw new AssertionError(text);
    }

    /**
     * A chat's two texts, each saved with a long press on it (Add to favorites); the add panel's Saved item opens the
     * saved messages with both; one tapped there is sent into the chat again.
     */
    @Test
    public void savedMessagesListTheTextsSavedInAChat() throws Exception {
        ChatActivity chat = chatWithBob("Bob7231", "13800007232");
        ListView list = chat.findViewById(R.id.im_list);
        // For each text: send it and wait for status 2, long-press its shown content view, then
        // pick the favorites entry by its string resource so the label follows the app's text.
        for (String text : new String[]{"Bring the blue blanket", "See you at six"}) {
            send(chat, text);
            shownRow(list, text).findViewById(R.id.content_tv).performLongClick();
            pick(chat.getString(R.string.add_to_favorite));
            ScreenRig.idle(500);
        }
        shot(chat, "chat-saved");
        // The keyboard the texts were typed on, as the chat measures it (measureSoftInputHeight): the add panel takes its place.
        com.dw.btime.engine.BTEngine.singleton().getImMgr().setSoftInputHeight(180, chat);
        // The add button opens the panel with the keyboard height set just before.
        chat.findViewById(R.id.add_iv).performClick();
        ScreenRig.idle(300);
        shot(chat, "chat-add-panel");
        android.widget.GridView panel = chat.findViewById(R.id.gv_send);
        // The grid cell at position 4 is taken as the Saved item; a change in the panel's order
        // would open another screen here.
        panel.performItemClick(panel.getChildAt(4), 4, 4);
        // StartPath.next gives the screen the chat started from that click.
        Activity saved = com.dw.btime.login.StartPath.next(chat);
        ScreenRig.idle(1000);
        shot(saved, "saved-messages");
        ListView rows = saved.findViewById(R.id.list);
        String shown = ScreenRig.texts(rows);
        assertTrue(shown, shown.contains("Bring the blue blanket") && shown.contains("See you at six"));

        // Row count before resending, for the one-row growth checked at the end.
        int before = list.getAdapter().getCount();
        // The row view and its position both come from shownRow, so the saved text must be laid
        // out on screen.
        rows.performItemClick(shownRow(rows, "Bring the blue blanket"), rows.getPositionForView(shownRow(rows, "Bring the blue blanket")), 0);
        // Choosing a saved message closes the saved screen at once.
        assertTrue(saved.isFinishing());
        // returnResult passes the saved screen's result to the chat; the resent row shows only
        // after that.
        com.dw.btime.login.StartPath.returnResult(chat, saved);
        ScreenRig.idle(1000);
        shot(chat, "chat-resent");
        // Exactly one new row: the chosen saved text sent once.
        assertEquals(before + 1, list.getAdapter().getCount());
    }

    /** Taps the clickable view under root that holds the text (itself or the row around it). */
    private static void tap(android.view.View root, String text) {
        // An exact match through contentEquals, unlike rowOf's substring match; the walk goes up
        // through parents to a clickable view, so a label inside a clickable row taps the row.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            android.view.View v = root;
            while (!v.isClickable() && v.getParent() instanceof android.view.View) {
                v = (android.view.View) v.getParent();
            }
            v.performClick();
            return;
        }
        // A match returns only from its own branch; siblings are still searched, so every TextView
        // with the text gets tapped.
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            tap(((android.view.ViewGroup) root).getChildAt(i), text);
        }
    }

    /**
     * A community post shared into a chat as a user shares it: the post's Share, Chat in the share panel, the recent
     * chat with Bob on the share-to list, a message in the share dialog, Send; the chat with Bob shows the post's card.
     */
    @Test
    public void aPostSharedToARecentChatShowsInThatChat() throws Exception {
        ChatActivity chat = chatWithBob("Bob7241", "13800007242");
        // Sending a text first makes the chat with the second user a recent chat, which the
        // share-to list shows.
        send(chat, "Morning Bob");
        // Creates a post with one text block; its id comes back under post.id.
        long pid = rig.call("POST", "/community/post/add", "", "{\"cid\":4,\"postDataList\":[{\"type\":0,\"data\":\"Our first picnic by the lake\"}]}")
                .getAsJsonObject("post").get("id").getAsLong();
        // As a feed row opens the post.
        Activity post = show(com.dw.btime.community.CommunityTopicDetailActivity.class, new Intent(chat,
                com.dw.btime.community.CommunityTopicDetailActivity.class).putExtra("community_post_id", pid), 1000);
        // Share is the button inside the post's bottom bar.
        post.findViewById(R.id.bottom_bar).findViewById(R.id.btn_share).performClick();
        ScreenRig.idle(300);
        // Chat is tapped in the latest dialog by its string resource.
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), post.getString(R.string.str_share_v2_chat));
        Activity shareTo = com.dw.btime.login.StartPath.next(post);
        ScreenRig.idle(800);
        shot(shareTo, "share-to");
        ListView targets = shareTo.findViewById(R.id.list);
        android.view.View bobRow = shownRow(targets, "Bob7241");
        // Bob tapped by mistake once: Cancel in the share dialog sends nothing and keeps the list.
        targets.performItemClick(bobRow, targets.getPositionForView(bobRow), 0);
        ScreenRig.idle(300);
        // Cancel must leave the share-to screen open and nothing sent; the single card row
        // asserted later also rests on it.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        ScreenRig.idle(300);
        assertFalse(shareTo.isFinishing());
        targets.performItemClick(bobRow, targets.getPositionForView(bobRow), 0);
        ScreenRig.idle(300);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ScreenRig.save(dialog.getWindow().getDecorView(), new java.io.File("/tmp/im/share-dialog.png"));
        String asked = ScreenRig.texts(dialog.getWindow().getDecorView());
        // The dialog must show both the recipient's name and the post's text before sending.
        assertTrue(asked, asked.contains("Bob7241") && asked.contains("Our first picnic by the lake"));
        ((EditText) dialog.findViewById(R.id.extinfo_et)).setText("We should go too");
        dialog.findViewById(R.id.send_btn).performClick();
        ScreenRig.idle(800);
        // Sending closes the share-to screen.
        assertTrue(shareTo.isFinishing());

        // Bob's phone shares a post back as his app does (BTShareUtils.sendIMShare: the share's data as a link's content).
        long bob = chat.getIntent().getLongExtra("uid", 0);
        // The second phone reuses bobAuth from chatWithBob and the uid the chat intent carries.
        MqttClient bobPhone = new MqttClient("tcp://127.0.0.1:1883", "u" + bob + "_" + bobAuth.get("deviceId").getAsLong(), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(String.valueOf(bob));
        options.setPassword(bobAuth.get("token").getAsString().toCharArray());
        bobPhone.connect(options);
        // A link message whose content is the share JSON, published to the first user's topic
        // "3/<uid>".
        bobPhone.publish("3/" + com.dw.btime.engine.BTEngine.singleton().getUserMgr().getUID(), Message.BaseUserMessage.newBuilder()
                .setMessageId(7243).setType(Message.MessageType.MT_LINK).setFromUserId(bob).setCreateDate(System.currentTimeMillis())
                .setContent("{\"shareTitle\":\"A post\",\"shareDescription\":\"Ducks at the pond\",\"shareType\":3,\"shareMediaType\":0}")
                .build().toByteArray(), 1, false);
        // Up to 20 × 100 ms for the card shared back to reach the open chat.
        for (int i = 0; i < 20 && rowOf((ListView) chat.findViewById(R.id.im_list), "Ducks at the pond") < 0; i++) {
            ScreenRig.idle(100);
        }
        bobPhone.disconnect();
        bobPhone.close();
        // A second chat screen is opened with the same extras, and its list is checked rather than
        // the first screen's.
        ChatActivity again = show(ChatActivity.class, new Intent(chat, ChatActivity.class).putExtra("uid", bob)
                .putExtra("type", 0).putExtra("im_chat_title", "Bob7241").putExtra("im_from_contact", true), 1000);
        shot(again, "chat-shared");
        ListView list = again.findViewById(R.id.im_list);
        android.view.View card = shownRow(list, "Our first picnic by the lake");
        // The shared post shows as a share card view, not a text row.
        assertTrue(card instanceof com.dw.btime.im.view.IMBaseShareItemView);
        assertTrue(rowOf(list, "We should go too") >= 0);
        // Exactly one row holds the post's text, so the cancelled tap sent nothing.
        assertEquals(1, rowsOf(list, "Our first picnic by the lake"));
        int bobs = rowOf(list, "Ducks at the pond");
        assertTrue(bobs >= 0);
        // rowOf's first-match positions must rise: the first text, then the note sent with the
        // share, then the card shared back.
        assertTrue("reopened chat lists its messages oldest first", 0 <= rowOf(list, "Morning Bob") && rowOf(list, "Morning Bob") < rowOf(list, "We should go too")
                && rowOf(list, "We should go too") < bobs);
        // The message shared back must be built as a share card too.
        assertTrue(list.getAdapter().getView(bobs, null, list) instanceof com.dw.btime.im.view.IMBaseShareItemView);
        list.setSelection(bobs); // the list opens at its end
        ScreenRig.idle(300);
        shot(again, "chat-shared-by-bob");
    }

    /**
     * A goods shared into a chat as a user shares it: found with the shop tab's search, its page's Share, Chat in the
     * share panel, Bob on the share-to list, Send; the chat shows the goods' card, which opens the goods' page.
     */
    @Test
    public void goodsSharedFromItsPageToAChatOpensTheGoodsPage() throws Exception {
        // Seeds the rig's server with a shop sub-tab and two goods, 61 and 62; only 61 has a
        // shareUrl, and both titles hold "sack".
        rig.server.hold("SubTabInfo", null, "{\"type\":0,\"name\":\"Shop\",\"selected\":true}");
        rig.server.hold("MallItemData", "numIId", "{\"numIId\":61,\"title\":\"Linen sleep sack\",\"desc\":\"Breathable linen\",\"price\":3990,"
                + "\"quantity\":10,\"shareUrl\":\"" + rig.server.url() + "/mall/61\"}");
        rig.server.hold("MallItemData", "numIId", "{\"numIId\":62,\"title\":\"Cotton sleep sack\",\"price\":2990,\"quantity\":10}");
        ChatActivity chat = chatWithBob("Bob7261", "13800007262");
        send(chat, "Morning Bob");
        // The shop search is reached from the main tab's tab_life.
        main.findViewById(R.id.tab_life).performClick();
        ScreenRig.idle(1500);
        main.findViewById(R.id.life_search_iv).performClick();
        Activity search = com.dw.btime.login.StartPath.next(main);
        ((EditText) search.findViewById(R.id.key_et)).setText("sack");
        search.findViewById(R.id.search_tv).performClick();
        ScreenRig.idle(1500);
        ListView found = search.findViewById(R.id.list);
        shot(search, "goods-search");
        // Search rows hold two goods side by side; both cells of each row are checked and every
        // cell showing the linen title is clicked.
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            // getView is called once per cell, so each cell comes from its own fresh row view.
            for (android.view.View cell : new android.view.View[]{found.getAdapter().getView(i, null, found).findViewById(R.id.view_left),
                    found.getAdapter().getView(i, null, found).findViewById(R.id.view_right)}) {
                if (cell != null && ScreenRig.texts(cell).contains("Linen sleep sack")) {
                    cell.performClick();
                }
            }
        }
        // StartPath.next gives the goods page the click started.
        Activity goods = com.dw.btime.login.StartPath.next(search);
        ScreenRig.idle(2000);
        // The title bar's share tool (TitleBar tags each tool with its type; 21 is the shop's share).
        for (android.view.View v : goods.findViewById(R.id.title_bar).getTouchables()) {
            // Tools whose tag under R.id.title_bar is an int array with 21 first are clicked; any
            // other tag shape is skipped.
            if (v.getTag(R.id.title_bar) instanceof int[] && ((int[]) v.getTag(R.id.title_bar))[0] == 21) {
                v.performClick();
            }
        }
        ScreenRig.idle(800);
        shot(goods, "goods-share-panel");
        android.view.View panel = goods.findViewById(R.id.share_view);
        // The panel must be a BtShareView and on screen before Chat is tapped in it.
        assertTrue(panel instanceof com.dw.btime.view.share.view.BtShareView && panel.isShown());
        tap(panel, goods.getString(R.string.str_share_v2_chat));
        Activity shareTo = com.dw.btime.login.StartPath.next(goods);
        ScreenRig.idle(800);
        shot(shareTo, "goods-share-to");
        ListView targets = shareTo.findViewById(R.id.list);
        android.view.View bobRow = shownRow(targets, "Bob7261");
        // No cancel this time: one tap on the recipient opens the share dialog.
        targets.performItemClick(bobRow, targets.getPositionForView(bobRow), 0);
        ScreenRig.idle(300);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.extinfo_et)).setText("This one for the baby?");
        dialog.findViewById(R.id.send_btn).performClick();
        ScreenRig.idle(1000);

        // Reopens the chat with the uid the first chat carried.
        ChatActivity again = show(ChatActivity.class, new Intent(chat, ChatActivity.class).putExtra("uid", chat.getIntent().getLongExtra("uid", 0))
                .putExtra("type", 0).putExtra("im_chat_title", "Bob7261").putExtra("im_from_contact", true), 1500);
        shot(again, "goods-chat");
        ListView list = again.findViewById(R.id.im_list);
        assertTrue(rowOf(list, "This one for the baby?") >= 0);
        // The card's content_ll is clicked, not the whole row, to open the goods.
        shownRow(list, "Linen sleep sack").findViewById(R.id.content_ll).performClick();
        Activity opened = com.dw.btime.login.StartPath.next(again);
        ScreenRig.idle(2000);
        assertEquals(com.dw.btime.mall.MallMommyBuyItemDetailActivity.class, opened.getClass());
        // The page must be for goods 61, the linen one, given as mall_numiid.
        assertEquals(61L, opened.getIntent().getLongExtra("mall_numiid", 0));
    }

    /** A text typed but not sent is kept when the chat's back is tapped, and is in the input when the chat opens again. */
    @Test
    public void aTextLeftUnsentIsInTheInputWhenTheChatOpensAgain() throws Exception {
        ChatActivity chat = chatWithBob("Bob7271", "13800007272");
        ((EditText) chat.findViewById(R.id.content_et)).setText("Call me after lunch");
        // The title bar's left view is the back that closes the chat.
        chat.findViewById(R.id.tv_titlebar_left).performClick();
        ScreenRig.idle(300);
        assertTrue(chat.isFinishing());

        // new Intent(chat.getIntent()) copies the first chat's extras, so the same conversation
        // opens again.
        ChatActivity again = show(ChatActivity.class, new Intent(chat.getIntent()), 1500);
        // The unsent text must be back in the input.
        assertEquals("Call me after lunch", ((EditText) again.findViewById(R.id.content_et)).getText().toString());
    }
}
