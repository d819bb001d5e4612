/*
 * Drives the smart-device screens under Robolectric against the rig's server and a simulated story
 * device. A ScreenRig is started before and stopped after every test. Each screen is opened
 * through its own static starter on a plain host activity, and the started intent is then built
 * into a live activity. The longer tests go through bindFromTheStart, which signs in, scans over
 * the shadowed Bluetooth adapter, picks a Wi-Fi network and binds over a GATT link taken over by
 * reach; it leaves the bound StoryDevice in a field that the test drives and then switches off.
 * Server data is held with rig.server.hold before the screen that reads it opens, and waits idle
 * the looper, often in bounded polls that stop once the awaited state appears.
 */
package com.dw.btime.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.HdMgr;
import com.dw.btime.hardware.view.BaseItemAnimator;
import com.dw.btime.login.StartPath;
import com.dw.btime.stubs.hardware.StoryDevice;
import com.dw.btime.hardware.ble.BtBluetoothClient;
import com.dw.btime.hardware.ble.HdBleConnectManager;
import com.dw.btime.testing.ScreenRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

/** The smart-device screens: each opens as its caller opens it; device list, home, and the bind flow (Bluetooth search, Wi-Fi list, binding over GATT). */
@RunWith(RobolectricTestRunner.class)
public class HardwareScreensTest {
    /**
     * One Bluetooth address is shared by the starters, the scanned story device and the bind
     * screen, so the search test can compare the "address" extra against it.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";
    /**
     * JUnit makes a fresh instance for each test method, so every test gets its own rig; setUp
     * starts it and tearDown stops it.
     */
    private final ScreenRig rig = new ScreenRig();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        rig.start();
        // A bare Activity built through setup() is enough as the caller: the tests only need its
        // context and the queue of intents it starts, which its shadow records.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** The intent the caller's starter built. */
    private Intent started() {
        // Pops the oldest intent the host has started, so each call must follow exactly one
        // starter call. With nothing queued Robolectric returns null, and the buildActivity that
        // follows would fail.
        return shadowOf(host).getNextStartedActivity();
    }

    /** Lays the list out on a tall screen, so that every row gets a view. */
    static RecyclerView layOut(RecyclerView list) {
        // Both specs are EXACTLY, so the list is forced to 1080 by 20000 pixels whatever its
        // parent asks. At that height the RecyclerView binds rows until 20000 px are filled, so
        // findViewHolderForAdapterPosition gives a holder for each row of these short lists
        // instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        // Layout must follow measure: a RecyclerView only binds the holders that
        // findViewHolderForAdapterPosition returns during a layout pass.
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** Binds the device as HdMgr.postBindHardware does; the server names it by its own account for the device. */
    private void bindDevice(String deviceId) throws Exception {
        // deviceId=... goes as the third argument and the fourth is null; the habit calls further
        // down pass their JSON body in that fourth place instead.
        rig.call("POST", "/hd/bind", "deviceId=" + deviceId, null);
    }

    @Test
    public void everyScreenOpensAsItsCallerOpensIt() throws Exception {
        // Every starter is called first, each followed by started(), so the list holds one intent
        // per starter in order. A starter that puts wrong extras then shows up below as a screen
        // that finishes itself or lacks its view.
        List<Intent> intents = new ArrayList<>();
        HdAlarmActivity.startActivity(host, 9001L);
        intents.add(started());
        HdAlarmAddActivity.startActivityForAdd(host, 9001L, 1);
        intents.add(started());
        HdAlarmAudioActivity.startActivity(host, 9001L, 0, 1);
        intents.add(started());
        HdAlarmRepeatActivity.startActivity(host, 0, 1);
        intents.add(started());
        HdAlarmTagActivity.startActivity(host, "Wake up", 1);
        intents.add(started());
        HdAlarmTipActivity.startActivity(host, 9001L);
        intents.add(started());
        HdBindDeviceActivity.startActivityFromBind(host, ADDRESS, "home", "secret", 0L, 0);
        intents.add(started());
        HdBindTipActivity.startActivity(host, 0);
        intents.add(started());
        HdChildLockActivity.startActivity(host);
        intents.add(started());
        HdChooseDeviceActivity.startActivity(host);
        intents.add(started());
        HdChooseWifiActivity.startActivity(host, ADDRESS, 0);
        intents.add(started());
        HdDailyListenActivity.start(host, 1L, 9001L);
        intents.add(started());
        HdHabitActivity.startActivity(host);
        intents.add(started());
        HdHomeActivity.startHDHomeActivity(host, "dev-1");
        intents.add(started());
        HdLearnMoreActivity.start(host);
        intents.add(started());
        HdNightLightActivity.startActivity(host, 9001L);
        intents.add(started());
        HdRelateBabyActivity.startActivityFromBind(host, ADDRESS, "home", "secret", 0);
        intents.add(started());
        HdSearchDeviceActivity.startActivity(host, 0);
        intents.add(started());
        HdSelfCheckActivity.startActivity(host, 9001L);
        intents.add(started());
        HdSettingActivity.startSettingActivity(host);
        intents.add(started());
        HdSleepActivity.startActivity(host, 9001L);
        intents.add(started());
        HdSleepStorySettingActivity.start(host);
        intents.add(started());
        HdThemeDetailActivity.start(host, 5L);
        intents.add(started());
        HdWifiListActivity.startActivity(host, "home");
        intents.add(started());
        // Nothing in the app starts these two; they open with no extras.
        intents.add(new Intent(host, HdTypeActivity.class));
        intents.add(new Intent(host, HdFavAudioListActivity.class));

        for (Intent intent : intents) {
            // The cast is unchecked because Class.forName returns Class<?>; each collected
            // component names an Activity subclass.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The class comes from the intent's component, so the test builds the screen the
            // starter actually named, through create, start and resume.
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            // Runs posted work and delayed callbacks of up to 300 ms before the checks.
            ScreenRig.idle(300);
            String name = type.getSimpleName();
            // A screen that rejects its extras by finishing itself fails here, with its simple
            // name as the message.
            assertFalse(name, screen.isFinishing());
            // The home screen is checked by its list and HdTypeActivity by its tab strip; every
            // other screen is checked by the title bar id.
            int id = type == HdHomeActivity.class ? R.id.rv_home : type == HdTypeActivity.class ? R.id.tab_hd_type : R.id.title_bar;
            assertNotNull(name, screen.findViewById(id));
            ScreenRig.save(screen.getWindow().getDecorView(), new java.io.File("/tmp/devices3/hd-" + name + ".png"));
        }
    }

    @Test
    public void deviceListShowsTheBoundDevicesOfTheStandIn() throws Exception {
        // Two devices are bound on the server before the chooser opens, so its list request
        // returns both.
        bindDevice("0102030405060708090A9001");
        bindDevice("0102030405060708090A9002");
        // As BTMoreFragment opens it when more than one device is bound.
        HdChooseDeviceActivity.startActivity(host);
        HdChooseDeviceActivity screen = Robolectric.buildActivity(HdChooseDeviceActivity.class, started()).setup().get();
        ScreenRig.idle(1500);
        ScreenRig.save(screen.getWindow().getDecorView(), new java.io.File("/tmp/sw-chat/hd-choose-device.png"));

        // The texts are read only after layOut, because a list that has not been laid out has
        // bound no rows.
        String shown = ScreenRig.texts(layOut(screen.findViewById(R.id.recycler)));
        assertTrue(shown, shown.contains("Story 9001") && shown.contains("Story 9002"));
        // Divider, the two devices, the add-device row.
        assertEquals(4, ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void homeOfABoundDeviceShowsEmptyWithoutCards() throws Exception {
        // The device is bound first, so the home requests a device the server knows.
        bindDevice("0102030405060708090A9001");
        HdHomeActivity.startHDHomeActivity(host, "0102030405060708090A9001");
        HdHomeActivity screen = Robolectric.buildActivity(HdHomeActivity.class, started()).setup().get();
        ScreenRig.idle(2000);

        // The stand-in's home page has no cards: no rows, the empty view.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rv_home)).getAdapter().getItemCount());
        // Together with the zero count, this requires the empty view to be made visible, not just
        // the list left empty.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void searchListsOnlyStoryDevicesTheScanFindsAndATapGoesOnToWifi() throws Exception {
        // This is Robolectric's shadowed default adapter. Enabling it lets the search screen start
        // a scan; searchWithBluetoothOffShowsTheFailView covers the disabled case.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The scanner is kept for the process; let it take this test's adapter.
        BtBluetoothClient.getInstance().init();
        HdSearchDeviceActivity.startActivity(host, 0);
        HdSearchDeviceActivity screen = Robolectric.buildActivity(HdSearchDeviceActivity.class, started()).setup().get();
        ScreenRig.idle(2000); // the scan starts after 1.5 s

        // The search screen registered its LeScanCallback with the shadow adapter, and the test
        // drives scan results through the first registered callback.
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getLeScanCallbacks().iterator().next();
        BluetoothDevice story = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(story).setName("QBB_Story_01");
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:02");
        shadowOf(other).setName("Headphones");
        // The headphones are reported first and the story device twice. A count of two, the tip
        // row plus one device, therefore shows both that a non-story name is dropped and that a
        // repeated report of one address is listed once.
        scan.onLeScan(other, -40, new byte[0]);
        scan.onLeScan(story, -50, new byte[0]);
        scan.onLeScan(story, -50, new byte[0]);
        ScreenRig.idle(1000);

        RecyclerView list = screen.findViewById(R.id.recycler);
        assertEquals(2, list.getAdapter().getItemCount()); // the tip row and the device
        layOut(list).findViewHolderForAdapterPosition(1).itemView.performClick(); // after the tip row
        // The click starts the Wi-Fi chooser from the search screen itself, so its intent is read
        // from that screen's shadow, not from the host's.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HdChooseWifiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ADDRESS, next.getStringExtra("address"));
    }

    @Test
    public void searchWithBluetoothOffShowsTheFailView() throws Exception {
        // With Bluetooth off, no scan callback is fed.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        HdSearchDeviceActivity.startActivity(host, 0);
        HdSearchDeviceActivity screen = Robolectric.buildActivity(HdSearchDeviceActivity.class, started()).setup().get();
        // 2500 ms is past the 1.5 s delay before the scan would start.
        ScreenRig.idle(2500);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_view).getVisibility());
    }

    /** The story device within the phone's reach: it takes the app's GATT link (Robolectric's shadow carries it). */
    static StoryDevice reach(StoryDevice device) {
        // The tests call reach only after idling past the bind screen's 1 s connect delay, at
        // which point the connect manager holds the app's BluetoothGatt.
        BluetoothGatt gatt = HdBleConnectManager.getsInstance().getBluetoothGatt();
        // The app's own callback is kept before the shadow's callback is swapped, so the device
        // can be linked to both sides.
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        // From here on the shadow delivers GATT events to the device in place of the app's
        // callback.
        shadowOf(gatt).setGattCallback(device);
        // The device's service is made discoverable, so the app's service discovery finds it on
        // this gatt.
        shadowOf(gatt).addDiscoverableService(device.service());
        device.link(gatt, app);
        return device;
    }

    /**
     * Every StoryDevice these tests create gets these twelve bytes; device.deviceId() is later
     * used to look the bind up in HdMgr's cache.
     */
    private static final byte[] DEVICE_ID = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

    /** The story device the user bound in bindFromTheStart, on the network. */
    private StoryDevice device;

    /** Signs in, binds the story device through the app's bind guide as the user does and returns the device home it ends on. */
    private HdHomeActivity bindFromTheStart(String phone) throws Exception {
        Activity main = rig.mainTab(phone);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The scanner singleton outlives single tests, so it is initialised again after this
        // test's adapter is enabled.
        BtBluetoothClient.getInstance().init();
        // The device home's cards, as an operator puts them on the server.
        rig.server.hold("HDHomeCard", "id", "{\"id\":1,\"type\":6,\"data\":\"{\\\"lastWeekPlayDuration\\\":3600000,\\\"yestodayPlayDuration\\\":600000}\"}");
        rig.server.hold("HDHomeCard", "id", "{\"id\":2,\"type\":5,\"data\":\"{\\\"title\\\":\\\"Baby tools\\\",\\\"toolsItems\\\":"
                + "[{\\\"title\\\":\\\"Growth\\\",\\\"desc\\\":\\\"Height and weight\\\"}]}\"}");
        rig.server.hold("HDHomeCard", "id", "{\"id\":3,\"type\":2,\"data\":\"{\\\"type\\\":2,\\\"title\\\":\\\"Daily listening\\\","
                + "\\\"dailyListenItems\\\":[{\\\"themeId\\\":5,\\\"title\\\":\\\"Lullabies\\\"}]}\"}");
        // As the device chooser's "add device" row opens the bind guide.
        HdBindTipActivity.startActivity(main, 0);
        Activity tip = StartPath.next(main);
        ScreenRig.save(tip.getWindow().getDecorView(), new java.io.File("/tmp/devices3/hd-tip.png"));
        // next_tv on the bind tip moves on to the Bluetooth search.
        StartPath.click(tip, R.id.next_tv);
        Activity search = StartPath.next(tip);
        ScreenRig.idle(2000); // the scan starts after 1.5 s
        BluetoothDevice found = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(found).setName("QBB_Story_01");
        // The story device is reported once, so after the tip row it sits at adapter position 1,
        // which is clicked below.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().iterator().next().onLeScan(found, -50, new byte[0]);
        ScreenRig.idle(1000);
        ScreenRig.save(search.getWindow().getDecorView(), new java.io.File("/tmp/devices3/hd-search.png"));
        layOut(search.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity wifi = StartPath.next(search);
        // Waits 2.5 s before the Wi-Fi screen is saved and filled in.
        ScreenRig.idle(2500);
        ScreenRig.save(wifi.getWindow().getDecorView(), new java.io.File("/tmp/devices3/hd-wifi.png"));
        ((android.widget.TextView) wifi.findViewById(R.id.wifi_name_tv)).setText("home");
        // The network name is set on its view directly instead of being picked from the Wi-Fi
        // list, so this flow does not need a Wi-Fi scan.
        StartPath.type(wifi, R.id.secret_et, "secret");
        StartPath.click(wifi, R.id.next_tv);
        // A user with no baby binds straight away.
        Activity bind = StartPath.next(wifi);
        ScreenRig.idle(1200); // it connects after 1 s
        // The device knows a single network, "home" with password "secret", matching what was
        // typed, so the join succeeds here. wrongWifiPasswordShowsTheFailView gives the same
        // device a different password.
        Map<String, String> inRange = new HashMap<>();
        inRange.put("home", "secret");
        // The device is created only after the 1.2 s wait and is stored in the field for the
        // calling test.
        device = reach(new StoryDevice(rig.server, DEVICE_ID, inRange));
        // Polls at most 40 times, 100 ms each (4 s), and stops as soon as the success view shows;
        // if it never shows, the assertion below fails after the screen has been saved.
        for (int i = 0; i < 40 && bind.findViewById(R.id.success_view).getVisibility() != View.VISIBLE; i++) {
            ScreenRig.idle(100);
        }
        ScreenRig.idle(600); // the success tip slides in
        ScreenRig.save(bind.getWindow().getDecorView(), new java.io.File("/tmp/devices3/hd-bind.png"));
        assertEquals(View.VISIBLE, bind.findViewById(R.id.success_view).getVisibility());
        // The device's order list must hold "2,1:home" and "2,2:secret", so both the network name
        // and the password reached it as typed.
        assertTrue(device.orders.toString(), device.orders.contains("2,1:home") && device.orders.contains("2,2:secret"));

        // confirm_tv leaves the success view for the device home, which is returned to the test.
        bind.findViewById(R.id.confirm_tv).performClick();
        return (HdHomeActivity) StartPath.next(bind);
    }

    @Test
    public void userBindsTheStoryDeviceAndSetsItsChildLockThroughIt() throws Exception {
        HdHomeActivity home = bindFromTheStart("13800007101");
        HdMgr hdMgr = BTEngine.singleton().getHdMgr();
        // The bind cache is keyed by the device id, and the hdUid it holds must be positive.
        long hdUid = hdMgr.getBindDeviceCache(device.deviceId()).getHdUid();
        assertTrue(hdUid > 0);
        ScreenRig.idle(500);
        ScreenRig.save(home.getWindow().getDecorView(), new java.io.File("/tmp/devices3/hd-home.png"));
        String cards = ScreenRig.texts(home.findViewById(R.id.rv_home));
        // "Growth" comes from the tools card held in bindFromTheStart; "10" is looked for in the
        // same card texts.
        assertTrue(cards, cards.contains("Growth") && cards.contains("10"));
        // The daily-listen title opens the device's daily listening; with no baby linked it has no songs yet.
        RecyclerView rows = layOut(home.findViewById(R.id.rv_home));
        // Rows without a holder are skipped, and the loop stops at the first row whose text has
        // the daily-listen title.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            if (row != null && ScreenRig.texts(row.itemView).contains("Daily listening")) {
                row.itemView.performClick();
                break;
            }
        }
        Activity listen = StartPath.next(home);
        // With no baby related, the page must show the app's empty-prompt string.
        assertTrue(listen instanceof HdDailyListenActivity);
        ScreenRig.idle(300);
        ScreenRig.save(listen.getWindow().getDecorView(), new java.io.File("/tmp/devices3/hd-daily-listen.png"));
        String listenTexts = ScreenRig.texts(listen.getWindow().getDecorView());
        assertTrue(listenTexts, listenTexts.contains(listen.getString(R.string.empty_prompt_no_data)));
        // The listen screen is finished so the test carries on from the home.
        listen.finish();
        StartPath.click(home, R.id.title_bar_right);
        Activity setting = StartPath.next(home);
        android.widget.TextView volume = setting.findViewById(R.id.volume_tv);
        // Polls up to 3 s until the volume read from the device reaches the settings screen.
        for (int i = 0; i < 30 && !"80".equals(volume.getText().toString()); i++) {
            ScreenRig.idle(100);
        }
        ScreenRig.save(setting.getWindow().getDecorView(), new java.io.File("/tmp/devices3/hd-setting.png"));
        // The screen shows what the device holds: volume 80, light 80.
        assertEquals("80", volume.getText().toString());
        assertEquals(80, ((android.widget.SeekBar) setting.findViewById(R.id.light_seek_bar)).getProgress());
        setting.findViewById(R.id.child_lock_tg).performClick();
        // Waits on HdMgr's AIS config cache rather than on the toggle's view, so the check covers
        // the device's answer reaching the app.
        for (int i = 0; i < 30 && !Boolean.TRUE.equals(hdMgr.getAisConfigCache(hdUid).getChildLock()); i++) {
            ScreenRig.idle(100);
        }
        // The device took the lock and answered with its config, which the app now holds.
        assertEquals(Boolean.TRUE, hdMgr.getAisConfigCache(hdUid).getChildLock());
        // The volume sheet lists its six steps, each a row of its own; a tap on 60 sets the volume and leaves the light.
        StartPath.click(setting, R.id.volume_fl);
        // The volume sheet is the latest dialog shown; its decor view holds the step list.
        View sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ScreenRig.idle(300);
        look(sheet, "volume");
        RecyclerView steps = sheet.findViewById(R.id.recycler);
        // getChildCount counts the laid-out child views, so all six steps must have their own view
        // at once.
        assertEquals(6, steps.getChildCount());
        // Position 1 is the step whose value is asserted as 60 below. It is tapped through the
        // window as a finger would tap it.
        tap(steps.findViewHolderForAdapterPosition(1).itemView);
        for (int i = 0; i < 30 && hdMgr.getAisConfigCache(hdUid).getMaxVoice() != 60; i++) {
            ScreenRig.idle(100);
        }
        assertEquals(60, (int) hdMgr.getAisConfigCache(hdUid).getMaxVoice());
        // The light value stays at 80 in the cache after the volume change.
        assertEquals(80, (int) hdMgr.getAisConfigCache(hdUid).getMaxLight());

        // The self-check row asks the device to check itself; it answers with what it reads.
        StartPath.click(setting, R.id.self_check_fl);
        Activity check = StartPath.next(setting);
        ScreenRig.idle(1500); // the result shows 1 s after the answer
        // The result shows 1 s after the device answers, hence the 1.5 s wait before the screen is
        // saved.
        save(check, "self-check");
        // The device is switched off once the answer is on screen; the result texts are read
        // afterwards.
        device.off();
        String checked = ScreenRig.texts(check.findViewById(R.id.result_container));
        assertTrue(checked, checked.contains("Battery") && checked.contains("home"));
    }

    /** A new device reads its battery high; with the user's baby related to it, a track of the home's daily listening plays on it. */
    @Test
    public void newDeviceReadsItsBatteryAndPlaysATrackOfTheHomesDailyListening() throws Exception {
        HdHomeActivity home = bindFromTheStart("13800007104");
        ScreenRig.idle(500);
        save(home, "home-battery");
        android.widget.TextView battery = home.findViewById(R.id.battery_status_tv);
        // The freshly bound device's battery must show as the high-battery string.
        assertEquals(home.getString(R.string.str_hd_main_battery_high), battery.getText().toString());
        // The daily listening with its tracks (an operator's card), and the user's baby, to relate to the device.
        rig.server.hold("HDHomeCard", "id", "{\"id\":3,\"type\":2,\"data\":\"{\\\"type\\\":2,\\\"title\\\":\\\"Daily listening\\\","
                + "\\\"dailyListenItems\\\":[{\\\"themeId\\\":5,\\\"title\\\":\\\"Lullabies\\\",\\\"audios\\\":["
                + "{\\\"aid\\\":51,\\\"title\\\":\\\"Twinkle star\\\",\\\"secret\\\":\\\"k51\\\"},"
                + "{\\\"aid\\\":52,\\\"title\\\":\\\"Sleep, baby, sleep\\\",\\\"secret\\\":\\\"k52\\\"}]}]}\"}");
        // The card held just above reuses id 3 from bindFromTheStart, now with audios 51 and 52,
        // each with its own secret. The baby is created so the relate screen has one to pick.
        com.dw.btime.Babies.create("Mia", 400);
        // The home's "relate a baby" row, the baby, and its confirm.
        RecyclerView rows = layOut(home.findViewById(R.id.rv_home));
        View relate = null;
        // Stops at the first row that holds relate_baby_tv; if no row holds it, relate stays null
        // and performClick throws.
        for (int i = 0; i < rows.getAdapter().getItemCount() && relate == null; i++) {
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            relate = row == null ? null : row.itemView.findViewById(R.id.relate_baby_tv);
        }
        relate.performClick();
        Activity babies = StartPath.next(home);
        ScreenRig.idle(1000);
        save(babies, "relate-baby");
        RecyclerView babyRows = layOut(babies.findViewById(R.id.recycler));
        for (int i = 0; i < babyRows.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = babyRows.findViewHolderForAdapterPosition(i);
            if (row != null && ScreenRig.texts(row.itemView).contains("Mia")) {
                row.itemView.performClick();
                break;
            }
        }
        // After the dialog is confirmed, the baby screen must be finishing within 1.5 s.
        StartPath.confirmDialog();
        ScreenRig.idle(1500);
        assertTrue(babies.isFinishing());
        // Back home: the daily listening's album, whose play button plays its first track on the device.
        ScreenRig.idle(1000);
        rows = layOut(home.findViewById(R.id.rv_home));
        int at = -1;
        // at is reset to -1 for every row without "Lullabies", and the loop ends at the first row
        // that has it.
        for (int i = 0; i < rows.getAdapter().getItemCount() && at < 0; i++) {
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            at = row != null && ScreenRig.texts(row.itemView).contains("Lullabies") ? i : -1;
        }
        // The message carries all of the list's text, so a failure shows what the home listed.
        assertTrue(ScreenRig.texts(rows), at >= 0);
        // The user scrolls the album into view and taps its play button.
        rows.scrollToPosition(at);
        // scrollToPosition only asks for a layout; requestLayout and the idle let that layout run,
        // so the album's holder is bound before it is read.
        rows.requestLayout();
        ScreenRig.idle(300);
        View album = rows.findViewHolderForAdapterPosition(at).itemView;
        save(home, "home-song");
        // tap is used rather than performClick, so the touch passes through the parents' touch
        // handling as it would on a device.
        tap(album.findViewById(R.id.play_btn));
        long hdUid = BTEngine.singleton().getHdMgr().getBindDeviceCache(device.deviceId()).getHdUid();
        // Polls up to 3 s for the device's current aid to become 51, the first audio of the album.
        for (int i = 0; i < 30 && BTEngine.singleton().getHdMgr().getCurAid(hdUid) != 51; i++) {
            ScreenRig.idle(100);
        }
        ScreenRig.idle(500);
        save(home, "home-playing");
        assertEquals(51, BTEngine.singleton().getHdMgr().getCurAid(hdUid));
        // The music controller's current item must carry the first audio's title.
        com.dw.btime.musicplayer.bbmusic.BBMusicItem playing = com.dw.btime.hardware.helper.HdMusicController.getInstance().getCurMusicItem();
        assertEquals("Twinkle star", playing.musicName);
        // The album's row opens the daily listening page, where a tap on a song plays it on the device.
        tap(album.findViewById(R.id.tv_title));
        // The album's title tap opened the daily listening page from the home.
        Activity listen = StartPath.next(home);
        save(listen, "daily-listen-songs");
        RecyclerView songs = listen.findViewById(R.id.recycler_list);
        // Every child row whose text has the second audio's title is tapped; the poll below then
        // waits up to 3 s for aid 52.
        for (int i = 0; i < songs.getChildCount(); i++) {
            if (ScreenRig.texts(songs.getChildAt(i)).contains("Sleep, baby, sleep")) {
                tap(songs.getChildAt(i));
            }
        }
        for (int i = 0; i < 30 && BTEngine.singleton().getHdMgr().getCurAid(hdUid) != 52; i++) {
            ScreenRig.idle(100);
        }
        device.off();
        assertEquals(52, BTEngine.singleton().getHdMgr().getCurAid(hdUid));
    }

    /** A finger's tap on the view, sent through its window as the screen gets it. */
    private static void tap(View v) {
        // getLocationInWindow gives the view's top-left corner in window coordinates, the same
        // space the root view's touch events use.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The touch lands on the view's centre: for example, a 200 by 80 view at 40,600 is tapped
        // at 140,640.
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // DOWN at t and UP at t + 50 share the down time t and the same point, so the views see
        // them as one short tap.
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // A view posts its click when it handles ACTION_UP, so the posted click has not run yet at
        // this point.
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs that posted click before tap returns.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /**
     * Saves the screen's decor view as a picture under the given name with the "hd-" prefix.
     */
    private static void save(Activity screen, String name) throws Exception {
        ScreenRig.save(screen.getWindow().getDecorView(), new java.io.File("/tmp/devices3/hd-" + name + ".png"));
    }

    @Test
    public void userSetsANewAlarmsRepeatAndLabelFromTheNightLight() throws Exception {
        HdHomeActivity home = bindFromTheStart("13800007102");
        // The device will report these two alarm sounds in this order: aId 7, then aId 8.
        device.alarmSounds.add(com.google.gson.JsonParser.parseString("{\"aId\":7,\"title\":\"Morning birds\"}"));
        device.alarmSounds.add(com.google.gson.JsonParser.parseString("{\"aId\":8,\"title\":\"Soft bells\"}"));
        // As the home's night-light card opens it for the device shown.
        long hdUid = BTEngine.singleton().getHdMgr().getBindDeviceCache(device.deviceId()).getHdUid();
        // The night light is opened directly with the bound device's hdUid, which it takes as its
        // only extra.
        HdNightLightActivity.startActivity(home, hdUid);
        Activity light = StartPath.next(home);
        save(light, "night-light-keys");
        // The key guide overlay covers the screen until it is clicked away.
        StartPath.click(light, R.id.key_des_overlay_view); // the user closes the key guide
        save(light, "night-light");
        StartPath.click(light, R.id.clock_tv);
        Activity alarms = StartPath.next(light);
        ScreenRig.idle(1000);
        save(alarms, "alarms");
        StartPath.click(alarms, R.id.operate_alarm_tv);
        Activity add = StartPath.next(alarms);
        save(add, "alarm-add");
        StartPath.click(add, R.id.repeat_layout);
        Activity repeat = StartPath.next(add);
        RecyclerView days = repeat.findViewById(R.id.recycler);
        // The rows at positions 1 and 2 are picked; the add screen must show "Mon" and "Tue"
        // afterwards.
        days.findViewHolderForAdapterPosition(1).itemView.performClick();
        days.findViewHolderForAdapterPosition(2).itemView.performClick();
        ScreenRig.idle(100);
        save(repeat, "alarm-repeat");
        // Pressing back lets the repeat screen finish with the picked days, and returnResult is
        // then called with the add screen and this one, the same order used after each picker
        // below.
        repeat.onBackPressed();
        StartPath.returnResult(add, repeat);
        StartPath.click(add, R.id.tag_layout);
        Activity tag = StartPath.next(add);
        StartPath.type(tag, R.id.tag_et, "Nap over");
        save(tag, "alarm-tag");
        tag.onBackPressed();
        StartPath.returnResult(add, tag);
        StartPath.click(add, R.id.audio_layout);
        Activity audio = StartPath.next(add);
        RecyclerView sounds = audio.findViewById(R.id.recycler);
        // Polls up to 40 times, 100 ms each, for position 1 to have a holder. The sounds arrive
        // only after the device answers, and each requestLayout gives new rows a layout pass in
        // which to be bound.
        for (int i = 0; i < 40 && sounds.findViewHolderForAdapterPosition(1) == null; i++) {
            sounds.requestLayout();
            ScreenRig.idle(100); // the device answers with its sounds
        }
        // Position 1 gives "Soft bells", as the assertion below checks.
        sounds.findViewHolderForAdapterPosition(1).itemView.performClick();
        ScreenRig.idle(100);
        save(audio, "alarm-audio");
        audio.onBackPressed();
        StartPath.returnResult(add, audio);
        save(add, "alarm-add-set");
        String shown = ScreenRig.texts(add.getWindow().getDecorView());
        // The label, both days and the sound must all be shown on the add screen before it is
        // saved.
        assertTrue(shown, shown.contains("Nap over") && shown.contains("Mon") && shown.contains("Tue") && shown.contains("Soft bells"));
        // btn_next saves the alarm; 1.5 s later the add screen must be finishing and its result is
        // passed back to the alarm list.
        StartPath.click(add, R.id.btn_next);
        ScreenRig.idle(1500);
        assertTrue(add.isFinishing());
        StartPath.returnResult(alarms, add);
        ScreenRig.idle(1000);
        save(alarms, "alarms-one");
        shown = ScreenRig.texts(alarms.findViewById(R.id.recycler));
        assertTrue(shown, shown.contains("Nap over"));
        // The sleep themes and today's habit theme with its habits, as an operator puts them on the server.
        rig.server.hold("HDSleepAlbum", "id", "{\"id\":61,\"title\":\"Rain at night\",\"des\":\"Soft rain and a slow story\",\"selected\":true}");
        rig.server.hold("HDSleepAlbum", "id", "{\"id\":62,\"title\":\"Ocean waves\",\"des\":\"Waves on the shore\"}");
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so week is 0 on Sunday and 6 on
        // Saturday. On a Wednesday (4), for example, week is 3, so the habit data is held for
        // today.
        int week = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) - 1;
        rig.server.hold("HDHabitData", null, "{\"week\":" + week + ",\"theme\":{\"id\":3,\"title\":\"Clean teeth\"},"
                + "\"list\":[{\"id\":31,\"content\":\"Brush after breakfast\",\"type\":1}]}");
        HdSleepActivity.startActivity(home, hdUid);
        Activity sleep = StartPath.next(home);
        ScreenRig.idle(1000);
        save(sleep, "sleep");
        StartPath.click(sleep, R.id.theme_tv);
        View themes = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        look(themes, "sleep-themes");
        shown = ScreenRig.texts(themes);
        assertTrue(shown, shown.contains("Rain at night") && shown.contains("Ocean waves"));
        // The user picks the second theme; the device keeps it, as the sleep screen shows when it opens again.
        layOut((RecyclerView) themes.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Row 1 is "Ocean waves", the theme not preselected.
        ScreenRig.idle(1000);
        // The sleep screen is closed and opened again, so the selection shown is read back rather
        // than the one just tapped.
        sleep.finish();
        HdSleepActivity.startActivity(home, hdUid);
        sleep = StartPath.next(home);
        ScreenRig.idle(1000);
        StartPath.click(sleep, R.id.theme_tv);
        themes = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView rows = layOut((RecyclerView) themes.findViewById(R.id.recycler));
        // After reopening, the tick must have moved from the first theme to the second.
        assertFalse(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.select_iv).isSelected());
        assertTrue(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.select_iv).isSelected());
        HdHabitActivity.startActivity(home);
        Activity habit = StartPath.next(home);
        // Polls up to 10 s, 100 ms at a time, until the week's habit text shows.
        for (int i = 0; i < 100 && !ScreenRig.texts(habit.getWindow().getDecorView()).contains("Brush after breakfast"); i++) {
            ScreenRig.idle(100); // the server answers with the week's habits
        }
        look(habit.getWindow().getDecorView(), "habit");
        shown = ScreenRig.texts(habit.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Clean teeth") && shown.contains("Brush after breakfast"));
        HdSleepStorySettingActivity.start(home);
        // The sleep-story settings screen is only opened and saved.
        save(StartPath.next(home), "sleep-story");
        device.off();
    }

    /** The user's five own habits, all removed on another phone: the habit screen, opened again, lets the user add one. */
    @Test
    public void habitScreenLetsTheUserAddOnceHerHabitsAreRemovedElsewhere() throws Exception {
        HdHomeActivity home = bindFromTheStart("13800007105");
        // As in the previous test, a baby is created and related through the home's relate row.
        com.dw.btime.Babies.create("Mia", 400);
        RecyclerView rows = layOut(home.findViewById(R.id.rv_home));
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            // The first row whose item view holds relate_baby_tv is used.
            if (row != null && row.itemView.findViewById(R.id.relate_baby_tv) != null) {
                row.itemView.findViewById(R.id.relate_baby_tv).performClick();
                break;
            }
        }
        Activity babies = StartPath.next(home);
        ScreenRig.idle(1000);
        RecyclerView babyRows = layOut(babies.findViewById(R.id.recycler));
        for (int i = 0; i < babyRows.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = babyRows.findViewHolderForAdapterPosition(i);
            if (row != null && ScreenRig.texts(row.itemView).contains("Mia")) {
                row.itemView.performClick();
                break;
            }
        }
        StartPath.confirmDialog();
        ScreenRig.idle(1500);
        HdMgr hdMgr = BTEngine.singleton().getHdMgr();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Each habit is added through the server API with HdMgr's hdUid and mBid, and the "id"
            // from each response is kept for deleting it later.
            ids.add(rig.call("POST", "/hd/habit/add", "", "{\"content\":\"Habit " + i + "\",\"type\":1,\"status\":0,\"hdUid\":"
                    + hdMgr.getHdUid() + ",\"bid\":" + hdMgr.mBid + "}").get("id").getAsLong());
        }
        HdHabitActivity.startActivity(home);
        Activity habit = StartPath.next(home);
        ScreenRig.idle(1000);
        String shown = ScreenRig.texts(layOut((RecyclerView) habit.findViewById(R.id.recycler)));
        // The last of the five habits must be listed.
        assertTrue(shown, shown.contains("Habit 4"));
        // The habit screen is finished before the deletes, so the next opening reads the list
        // again.
        habit.finish();
        for (long id : ids) {
            // The habits are deleted through the API rather than the screen, as another phone
            // would delete them.
            rig.call("POST", "/hd/habit/del", "id=" + id, null);
        }
        HdHabitActivity.startActivity(home);
        habit = StartPath.next(home);
        ScreenRig.idle(1000);
        shown = ScreenRig.texts(layOut((RecyclerView) habit.findViewById(R.id.recycler)));
        // No row may contain "Habit" any more.
        assertFalse(shown, shown.contains("Habit"));
        // With the list empty, add_view must open a dialog that has the add_secret_et input.
        habit.findViewById(R.id.add_view).performClick();
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.add_secret_et));
        device.off();
    }

    /** Saves the screen's picture under /tmp/hd/. */
    private static void look(View root, String name) throws Exception {
        ScreenRig.save(root, new java.io.File("/tmp/hd/hd-" + name + ".png"));
    }

    @Test
    public void userBrowsesTheThemeTypesOfTheDeviceAndOpensATheme() throws Exception {
        HdHomeActivity home = bindFromTheStart("13800007103");
        // The theme types, their album lists and a theme with its audios, as an operator puts them on the server.
        rig.server.hold("HDThemeType", "type", "{\"type\":1,\"title\":\"Stories\"}");
        rig.server.hold("HDThemeType", "type", "{\"type\":2,\"title\":\"Songs\"}");
        rig.server.hold("HDThemeType", "type", "{\"type\":99,\"title\":\"Favourites\"}");
        // Two album lists of type 2; only the first is marked as recommended.
        rig.server.hold("HDThemeAlbumListData", null, "{\"type\":2,\"recommend\":true,\"title\":\"Today's choice\",\"subhead\":\"Picked for bedtime\","
                + "\"themeAlbums\":[{\"title\":\"Lullabies\",\"desc\":\"Soft songs to fall asleep\"},{\"title\":\"Morning songs\",\"desc\":\"Wake up singing\"}]}");
        rig.server.hold("HDThemeAlbumListData", null, "{\"type\":2,\"title\":\"More songs\",\"subhead\":\"For every day\",\"themeAlbums\":"
                + "[{\"title\":\"Nursery rhymes\"},{\"title\":\"Animal songs\"},{\"title\":\"Counting songs\"},{\"title\":\"Rain songs\"}]}");
        // The detail for theme 5, with audios 51 and 52.
        rig.server.hold("HDThemeDetail", "themeId", "{\"themeId\":5,\"title\":\"Lullabies\",\"subhead\":\"Soft songs to fall asleep\",\"fitAge\":\"0-3\","
                + "\"desc\":\"Quiet songs for the night\",\"audios\":[{\"aid\":51,\"title\":\"Twinkle star\",\"duration\":125000},"
                + "{\"aid\":52,\"title\":\"Sleep, baby, sleep\",\"duration\":98000}]}");
        // Nothing in the app starts the theme types (only BTUrl cards whose module BTUrl doesn't map): the home opens it for songs.
        home.startActivity(new Intent(home, HdTypeActivity.class).putExtra(com.dw.btime.CommonUI.EXTRA_EVENT_THEME_TYPE, 2));
        // The extra asks for type 2, so the pager opens on index 1.
        Activity types = StartPath.next(home);
        ScreenRig.idle(1500);
        look(types.getWindow().getDecorView(), "theme-types");
        android.support.v4.view.ViewPager pager = types.findViewById(R.id.viewpager_hd_type);
        assertEquals(1, pager.getCurrentItem()); // the songs tab, as asked
        // The tab strip's texts are joined with the songs fragment's list, which is found by its
        // pager position 1 and laid out first.
        String shown = ScreenRig.texts(types.findViewById(R.id.tab_hd_type))
                + ScreenRig.texts(layOut(((com.dw.btime.hardware.adapter.HdCategoryViewPagerAdapter) pager.getAdapter()).findFragmentBgTag(1).getView().findViewById(R.id.list_song)));
        assertTrue(shown, shown.contains("Stories") && shown.contains("Songs") && shown.contains("Today's choice")
                && shown.contains("Lullabies") && shown.contains("More songs") && shown.contains("Rain songs"));

        // The album's own url names a module BTUrl doesn't map; the theme is opened as its detail screen is started.
        HdThemeDetailActivity.start(types, 5L);
        Activity theme = StartPath.next(types);
        ScreenRig.idle(1000);
        look(theme.getWindow().getDecorView(), "theme-detail");
        shown = ScreenRig.texts(theme.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Lullabies") && shown.contains("Twinkle star") && shown.contains("Sleep, baby, sleep"));
        // The collect button likes the theme; after 500 ms the state view must show the
        // favourite-succeeded string.
        StartPath.click(theme, R.id.tv_detail_header_collect);
        ScreenRig.idle(500);
        look(theme.getWindow().getDecorView(), "theme-liked");
        assertEquals(theme.getString(R.string.str_article_favorite_succeed), ((android.widget.TextView) theme.findViewById(R.id.tv_favorite_state)).getText().toString());
        // Back on the theme types, the favourites tab lists the theme the user likes.
        theme.finish();
        pager.setCurrentItem(2);
        ScreenRig.idle(1000);
        look(types.getWindow().getDecorView(), "theme-favourites");
        shown = ScreenRig.texts(layOut(((com.dw.btime.hardware.adapter.HdCategoryViewPagerAdapter) pager.getAdapter()).findFragmentBgTag(2).getView().findViewById(R.id.list_song)));
        // The favourites list must show its head string and the liked theme with its subhead, and
        // must not show "Rain songs", which belongs only to the songs list.
        assertTrue(shown, shown.contains(theme.getString(R.string.str_hd_theme_collection_head)) && shown.contains("Lullabies")
                && shown.contains("Soft songs to fall asleep") && !shown.contains("Rain songs"));
        device.off();
    }

    @Test
    public void wrongWifiPasswordShowsTheFailView() throws Exception {
        // Only the bind screen is built here, with no sign-in and no scanner initialisation; the
        // password is "wrong".
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        HdBindDeviceActivity.startActivityFromBind(host, ADDRESS, "home", "wrong", 0L, 0);
        HdBindDeviceActivity screen = Robolectric.buildActivity(HdBindDeviceActivity.class, started()).setup().get();
        ScreenRig.idle(1200);

        Map<String, String> inRange = new HashMap<>();
        inRange.put("home", "secret");
        StoryDevice device = reach(new StoryDevice(rig.server, DEVICE_ID, inRange));
        // Gives the device and the app 4 s for the join attempt to fail.
        ScreenRig.idle(4000);

        // Status 128: the device could not join the Wi-Fi; the app tells it to stop.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fail_view).getVisibility());
        // The last order the device received must be "3,2".
        assertEquals("3,2", device.orders.get(device.orders.size() - 1));
    }

    @Test
    public void wifiListShowsEachScannedNetworkOnceAndReturnsTheTappedOne() throws Exception {
        // This is Robolectric's shadowed WifiManager, from the application context.
        WifiManager wifi = (WifiManager) host.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scan = new ArrayList<>();
        // Two entries share the SSID "home", with different BSSIDs and signals of -40 and -70. One
        // entry has an empty SSID, and "office" is on 2437 MHz.
        scan.add(ShadowScanResult.newInstance("home", "00:00:00:00:00:01", "[WPA2]", -40, 2412));
        scan.add(ShadowScanResult.newInstance("home", "00:00:00:00:00:02", "[WPA2]", -70, 2412));
        scan.add(ShadowScanResult.newInstance("", "00:00:00:00:00:03", "[ESS]", -50, 2412));
        scan.add(ShadowScanResult.newInstance("office", "00:00:00:00:00:04", "[WPA2]", -60, 2437));
        shadowOf(wifi).setScanResults(scan);
        // As HdChooseWifiActivity opens it for the network now chosen.
        HdWifiListActivity.startActivity(host, "home");
        HdWifiListActivity screen = Robolectric.buildActivity(HdWifiListActivity.class, started()).setup().get();
        ScreenRig.idle(1000);

        save(screen, "wifi-list");
        RecyclerView list = layOut(screen.findViewById(R.id.recycler));
        assertEquals(2, list.getAdapter().getItemCount()); // the hidden network dropped, "home" once
        String shown = ScreenRig.texts(list);
        assertTrue(shown, shown.contains("home") && shown.contains("office"));
        // The row is picked by where "office" falls in the list's text, so the click hits "office"
        // whichever order the list sorts its two rows into.
        list.findViewHolderForAdapterPosition(shown.indexOf("office") < shown.indexOf("home") ? 0 : 1).itemView.performClick();
        // The back press ends the screen; its result must be RESULT_OK with "office" in the "ssid"
        // extra.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("office", shadowOf(screen).getResultIntent().getStringExtra("ssid"));
    }

    /** Wi-Fi allows a passphrase that ends in a space: it goes on to the binding as the user typed it. */
    @Test
    public void wifiPasswordEndingInASpaceGoesOnAsTyped() throws Exception {
        HdChooseWifiActivity.startActivity(host, ADDRESS, 0);
        // The Wi-Fi chooser is built on its own, from the host's starter intent with the shared
        // address.
        Activity wifi = Robolectric.buildActivity(HdChooseWifiActivity.class, started()).setup().get();
        ScreenRig.idle(300);
        ((android.widget.TextView) wifi.findViewById(R.id.wifi_name_tv)).setText("home");
        // The password is typed with a trailing space.
        StartPath.type(wifi, R.id.secret_et, "my secret ");
        StartPath.click(wifi, R.id.next_tv);
        // The "password" extra of the next screen's intent must keep that trailing space.
        assertEquals("my secret ", shadowOf(wifi).getNextStartedActivity().getStringExtra("password"));
    }

    @Test
    public void aRowFadedOutOnRemovalIsHandedBackOnlyWhenItsFadeEnds() throws Exception {
        final List<RecyclerView.ViewHolder> removed = new ArrayList<>();
        // Adds do nothing. Removes fade the row to alpha 0 over 300 ms with the base class's
        // DefaultRemoveVpaListener. onRemoveFinished records each holder it is handed.
        BaseItemAnimator fade = new BaseItemAnimator() {
            @Override
            protected void animateAddImpl(RecyclerView.ViewHolder holder) {
            }

            @Override
            protected void animateRemoveImpl(RecyclerView.ViewHolder holder) {
                ViewCompat.animate(holder.itemView).alpha(0).setDuration(300).setListener(new DefaultRemoveVpaListener(holder)).start();
            }

            @Override
            public void onRemoveFinished(RecyclerView.ViewHolder item) {
                removed.add(item);
            }
        };
        // The view becomes an activity's content, so it is attached to a window while it animates.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(screen);
        screen.setContentView(view);
        RecyclerView.ViewHolder row = new RecyclerView.ViewHolder(view) {
        };
        // animateRemove only queues the removal; runPendingAnimations starts the fade.
        fade.animateRemove(row);
        fade.runPendingAnimations();
        // Right after the start, no holder has been handed back and the animator reports it is
        // running.
        assertTrue(removed.isEmpty());
        assertTrue(fade.isRunning());
        // 600 ms is twice the 300 ms fade.
        ScreenRig.idle(600);
        assertEquals(1, removed.size());
        assertFalse(fade.isRunning());
        // After the fade ends, the view's alpha must be 1 again.
        assertEquals(1f, view.getAlpha(), 0f);
    }
}
