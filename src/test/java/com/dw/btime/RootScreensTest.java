/*
 * Drives the app's screens under Robolectric and checks what they show and what they store. Before
 * each test a ScreenRig is started and a profile with a phone is written into the shared BTEngine
 * config; after each test the rig is stopped and the config is cleared again. Tests build intents
 * with the same extras the callers put, open them with open(), and then press tools, tap views or
 * draw on them, idling the rig so replies arrive. Afterwards they check finishing state, result
 * codes, toasts, the engine's caches and what the rig's server returns. The engine is one
 * singleton that lives across tests, so anything a test leaves in its config (user, relationship
 * list, language) is seen by the next test unless tearDown clears it.
 */
package com.dw.btime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.cancellation.CancellationAccountActivity;
import com.dw.btime.cancellation.CancellationEndActivity;
import com.dw.btime.cancellation.CancellationNoticeActivity;
import com.dw.btime.cancellation.CancellationStatusActivity;
import com.dw.btime.cancellation.CancellationVerifyActivity;
import com.dw.btime.dto.cancellation.CancelationInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.fragment.container.ToolsContainerActivity;
import com.bravero.webser.user.api.UserData;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.testing.ScreenRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The app-root screens A to K, the login, cancellation, album, mine and container screens, opened as their callers open them. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // one sandbox for the class: the native stand-ins load once a JVM
public class RootScreensTest {
    /**
     * JUnit builds a new instance for each test method, so this rig is started in setUp and
     * stopped in tearDown on the same object and is never shared between tests.
     */
    private final ScreenRig rig = new ScreenRig();

    @Before
    public void setUp() throws Exception {
        // The rig is started before the config is read, so the user edited next is whatever the
        // started rig left there.
        rig.start();
        // The account screens read the signed-in user's profile that sign-in leaves in the config: with a phone.
        UserData user = BTEngine.singleton().getConfig().getUser();
        // The same phone number is passed below to the AlreadyVertify, CancellationVerify and
        // CodeInput intents, so those screens and the stored profile agree.
        user.setPhone("13900139000");
        user.setScreenName("Mia");
        // The edited profile is written back through setUser rather than only changed in place, so
        // the config gets the change through its setter.
        BTEngine.singleton().getConfig().setUser(user);
    }

    @After
    public void tearDown() {
        // The rig is stopped first and the shared config is reset afterwards; clearing the
        // relationship list undoes the list that the create-screen test puts in.
        rig.stop();
        // The engine outlives the test in this sandbox: leave it signed out, as the next test's rig finds it.
        BTEngine.singleton().getConfig().setUser(null);
        BTEngine.singleton().getConfig().setRelationshipList(null);
    }

    /**
     * Builds an explicit intent to cls from alternating key and value arguments. For example,
     * intent(X, "bid", 5L, "add_growth", true) puts one long extra and one boolean extra. The
     * instanceof chain picks the putExtra overload, so a screen reading getLongExtra finds a long
     * and not an int. With an odd number of extras the last key has no value and an
     * ArrayIndexOutOfBoundsException is thrown; a key that is not a String throws
     * ClassCastException.
     */
    static Intent intent(Class<?> cls, Object... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        // k steps by two: extras[k] is the key and extras[k + 1] is its value.
        for (int k = 0; k < extras.length; k += 2) {
            Object v = extras[k + 1];
            String key = (String) extras[k];
            if (v instanceof Long) {
                i.putExtra(key, (Long) v);
            } else if (v instanceof Integer) {
                i.putExtra(key, (Integer) v);
            } else if (v instanceof Boolean) {
                i.putExtra(key, (Boolean) v);
            } else if (v instanceof String) {
                i.putExtra(key, (String) v);
            } else if (v instanceof ArrayList) {
                // Any ArrayList is put as a string list without its elements being checked; the
                // ids lists for CreateActViewRangeActivity go this way.
                i.putStringArrayListExtra(key, (ArrayList<String>) v);
            } else {
                // Every other value, such as the Activity and CancelationInfo objects, must be
                // Serializable or the cast throws ClassCastException. A null value fails every
                // instanceof test and is put here as a null Serializable.
                i.putExtra(key, (java.io.Serializable) v);
            }
        }
        return i;
    }

    /** A baby made as the create-baby screen makes it, through the engine against the stand-in. */
    static long createBaby(String nick) throws InterruptedException {
        // Fills the fields the create form fills, asks BabyMgr to create the baby and then
        // searches the baby list by nickname for its BID. If two babies share the nickname, the
        // first in list order wins. If none has arrived after the idle, the method throws
        // AssertionError.
        BabyData b = new BabyData();
        b.setNickName(nick);
        // The birthday is 300 days before now: 300 × 86,400,000 ms is 25,920,000,000, which is
        // beyond the int range, so the L suffixes keep the product in long.
        b.setBirthday(new java.util.Date(System.currentTimeMillis() - 300L * 86400000L));
        b.setGender("m");
        b.setRelationship(1);
        b.setRight(1);
        b.setRegTime(new java.util.Date()); // the server stamps it
        BTEngine.singleton().getBabyMgr().createBaby(b, "Mom");
        // createBaby gives back no id, so the rig is idled for one second before the list is
        // searched, giving the reply time to reach the cache.
        ScreenRig.idle(1000);
        for (BabyData baby : BTEngine.singleton().getBabyMgr().getBabyList()) {
            if (nick.equals(baby.getNickName())) {
                return baby.getBID();
            }
        }
        throw new AssertionError("baby not created: " + nick);
    }

    /**
     * Takes the class from the intent's component name, so an intent built elsewhere
     * (ToolsContainerActivity.buildIntentToGrowthPage) opens the same way as one from intent().
     * setup() takes the activity through create, start, resume and visible, and the 300 ms idle
     * lets posted work and quick replies run. An intent with no component throws
     * NullPointerException here.
     */
    static <T extends android.app.Activity> T open(Intent i) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(i.getComponent().getClassName());
        // setup() returns even when the screen called finish during onCreate, so callers check
        // isFinishing themselves.
        T a = Robolectric.buildActivity(cls, i).setup().get();
        ScreenRig.idle(300);
        return a;
    }

    @Test
    public void everyScreenOpensWithTheIntentItsCallersBuild() throws Exception {
        // The baby is created through the engine first, because most rows below pass its bid and
        // screens look it up in the cache.
        long bid = createBaby("Ann");
        long uid = BTEngine.singleton().getUserMgr().getUID();
        Activity act = new Activity();
        act.setBID(bid);
        act.setActid(-1L);
        act.setDes("first steps");
        CancelationInfo info = new CancelationInfo();
        // ids holds the signed-in user's uid as a string, the element type
        // CreateActViewRangeActivity gets through putStringArrayListExtra.
        ArrayList<String> ids = new ArrayList<>();
        ids.add(String.valueOf(uid));
        // Each row pairs an intent with a view id that the opened screen must contain. Rows with
        // android.R.id.content only check that the screen has a content frame and did not finish.
        // Rows run in table order against one engine, so a row that changes sign-in state affects
        // every row after it.
        Object[][] table = {
                {intent(About.class), R.id.tv_version},
                {intent(AcceptInvite.class, "from_login", false), R.id.tv_copy},
                {intent(AccountInfo.class), R.id.tv_prompt1},
                {intent(AdPreViewActivity.class, "id", 1L), R.id.layout_overlay_parent},
                {intent(AdWebActivity.class), R.id.title_bar},
                {intent(AddBabyMult.class), R.id.girl_tv},
                {intent(AddBabyRecorder.class, "bid", bid, "action_type", 8), R.id.et_des},
                {intent(AddShareRecorder.class, "bid", bid, "from_activity_share", true, "timeline_share_type", 0,
                        "activity_content", act), R.id.et_des},
                {intent(AddRelationship.class, "bid", bid, "uid", uid), R.id.guardian},
                {intent(AddRelativeRecActivity.class, "bid", bid, "uid", uid), R.id.tv_relationship_info_value},
                {intent(AlertAndNotify.class), R.id.news},
                {intent(AlreadyVertify.class, "uid", uid, "phone", "13900139000", "screenName", "Mia"), R.id.btn_login},
                {intent(AreaChoose.class), R.id.list},
                {intent(BabyCreateActivity.class), R.id.et_nickname},
                {intent(BabyInfoActivity.class, "bid", bid), R.id.tv_favorite_state},
                {intent(BabyInfoEditActivity.class, "bid", bid), R.id.et_nickname},
                {intent(CalDueDateActivity.class), R.id.tv_men_date},
                {intent(ChooseProvince.class), R.id.list},
                {intent(CreateActViewRangeActivity.class, "bid", bid, "ids", ids), R.id.et_name},
                {intent(EditAccountInfo.class, "account_edit_type", 3), R.id.title_bar},
                {intent(EmailBinding.class, "ismodify", true), R.id.btn_bind},
                {intent(FavoNewsSearchListActivity.class), R.id.empty},
                {intent(FavoriteItemActivity.class), R.id.tv_news},
                {intent(FavoriteNewsActivity.class, "treasury_content_type", 0, "title", "News"), R.id.update_bar},
                {intent(Feedback.class), R.id.et_content},
                {intent(FirstTimeActivity.class, "bid", bid), R.id.title_bar},
                {intent(FirstTimeInput.class, "extra_ft_name", "First smile"), R.id.history_view},
                {intent(FtListActivity.class, "bid", bid, "ftId", -1L, "ft_checked", false,
                        "record_time", System.currentTimeMillis(), "need_start_new_act", false), R.id.recycler_list},
                {intent(GesturePWDCreateActivity.class), R.id.iv_lock_tip_0},
                {intent(GesturePWDManualGuideActivity.class), R.id.btn_create},
                {intent(GesturePWDSettingActivity.class), R.id.tv_reset},
                {intent(GesturePWDUnlockActivity.class), R.id.iv_lock_tip_0},
                {intent(GestureVerifyActivity.class), R.id.title_bar},
                {intent(GrowthInputActivity.class, "bid", bid, "add_growth", true), R.id.et_height},
                {intent(GuardianList.class, "code", "Mom"), R.id.list},
                {intent(com.dw.btime.album.AlbumActivity.class, "bid", bid), R.id.gallery},
                {intent(CancellationAccountActivity.class), R.id.title_bar},
                {intent(CancellationNoticeActivity.class), R.id.title_bar},
                {intent(CancellationVerifyActivity.class, "phone", "13900139000", "intel_code", "+86",
                        "cancellation_info", info), R.id.tv_msg_send},
                {intent(ActiListContainerActivity.class, ActiListContainerActivity.ROUTER_VALUE,
                        ActiListContainerActivity.ROUTER_TIMELINE_CELL, "bid", bid, "year", 2026, "month", 1), R.id.layout_act_container},
                {ToolsContainerActivity.buildIntentToGrowthPage(RuntimeEnvironment.getApplication(), bid, false), R.id.fragment_container},
                {intent(com.dw.btime.login.CodeInputActivity.class, "extra_code", "+86", "extra_phone", "13900139000",
                        "extra_exist", false), R.id.code_input_view},
                {intent(com.dw.btime.login.LoginByEmailActivity.class, "from_safe_login", true), R.id.et_email},
                {intent(com.dw.btime.login.RegisterPhone.class), R.id.tv_title},
                {intent(com.dw.btime.login.RegisterPhoneNew.class), R.id.phone_edit},
                {intent(com.dw.btime.mine.LanguageSettingActivity.class), R.id.btn_lang_auto},
                {intent(BabyCompleteRelativeActivity.class, "json", "{\"bindRelativeResult\":{\"status\":1,\"des\":\"Tell us who you are\"},"
                        + "\"babyData\":{\"BID\":" + bid + "}}"), android.R.id.content},
                {intent(com.dw.btime.util.BlankActivity.class), android.R.id.content},
                {intent(com.dw.btime.lib_monitor.monitor.fps.FpsDisplayActivity.class), android.R.id.content},
                {intent(com.dw.btime.wxapi.WXEntryActivity.class), android.R.id.content},
                {intent(com.dw.btime.wxapi.WXPayEntryActivity.class), android.R.id.content},
                // As Launcher opens it for an account whose cancellation is still pending.
                {intent(CancellationStatusActivity.class, "cancellation_date", System.currentTimeMillis() + 7L * 86400000L), R.id.time_format_tv},
                // This one signs the user out as it opens: last.
                {intent(CancellationEndActivity.class), R.id.out_button},
        };
        List<String> failed = new ArrayList<>();
        // Failures are collected instead of thrown, so a single run reports every broken screen
        // and not just the first.
        for (Object[] row : table) {
            Intent i = (Intent) row[0];
            // The short class name is used only as the label in the failure report.
            String name = i.getComponent().getShortClassName();
            try {
                android.app.Activity a = open(i);
                // isFinishing is tested first because a screen that finishes in onCreate may still
                // find its view. The latest toast is appended to show what the screen said before
                // it closed, if it said anything.
                if (a.isFinishing() || a.findViewById((Integer) row[1]) == null) {
                    failed.add(name + (a.isFinishing() ? " finished" : " lacks its view") + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                }
            } catch (Throwable e) {
                String at = "";
                // Only stack frames in com.dw classes are kept, which points the report at app
                // code and not at framework frames.
                for (StackTraceElement el : e.getStackTrace()) {
                    if (el.getClassName().startsWith("com.dw")) {
                        at += " at " + el;
                    }
                }
                failed.add(name + " " + e + at);
            }
        }
        // The joined list is the assertion message, with one line for each failed screen.
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }

    /** The title bar's tool of this type (save 6, send 13), as the screen put it there. */
    static android.view.View tool(android.view.View root, int type) {
        // Depth-first search that checks the view itself before its children. A view matches when
        // its R.id.title_bar tag is an int array whose first element is type and whose second is
        // 1, so a tag {6, 0} is skipped. The method returns null when nothing matches, and callers
        // that chain performClick would then throw NullPointerException.
        Object tag = root.getTag(R.id.title_bar);
        if (tag instanceof int[] && ((int[]) tag)[0] == type && ((int[]) tag)[1] == 1) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View v = tool(g.getChildAt(i), type);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The result codes of the app's replies for this API path, as its screens get them. */
    static List<Integer> replyCodes(String path) {
        // The receiver adds msg.arg1 from every reply message for path to the returned list.
        // Callers register before they start the request and read the list after idling.
        List<Integer> got = new ArrayList<>();
        BTEngine.singleton().getMessageLooper().registerReceiver(path, msg -> got.add(msg.arg1));
        return got;
    }

    @Test
    public void feedbackIsSentToTheServerAndTheScreenCloses() throws Exception {
        // Registered before the screen opens, so no reply to this path can be missed.
        List<Integer> replies = replyCodes("/feedback/add/with/image");
        Feedback screen = open(intent(Feedback.class));
        // Nothing to send: the screen stays and asks nothing of the server.
        tool(screen.getWindow().getDecorView(), 13).performClick();
        ScreenRig.idle(500);
        assertFalse(screen.isFinishing());
        assertTrue(replies.isEmpty());

        ((android.widget.EditText) screen.findViewById(R.id.et_content)).setText("The album loads slowly");
        ((android.widget.EditText) screen.findViewById(R.id.et_contact)).setText("mia@example.org");
        tool(screen.getWindow().getDecorView(), 13).performClick();
        ScreenRig.idle(1000);
        assertTrue(screen.isFinishing());
        // Exactly one reply shows that the empty send made no request and that the filled send
        // made one; its code is 0.
        assertEquals(1, replies.size());
        assertEquals(Integer.valueOf(0), replies.get(0));
    }

    @Test
    public void babyNicknameEditReachesTheServerAndTheCachedBaby() throws Exception {
        long bid = createBaby("Ann");
        BabyInfoEditActivity screen = open(intent(BabyInfoEditActivity.class, "bid", bid));
        android.widget.EditText nick = screen.findViewById(R.id.et_nickname);
        assertEquals("Ann", nick.getText().toString());

        // An empty nickname is refused on the screen.
        nick.setText("  ");
        // The save tool is pressed with a nickname of two spaces. The assertion holds only if the
        // screen treats blank text as empty and shows the nickname-empty toast.
        tool(screen.getWindow().getDecorView(), 6).performClick();
        ScreenRig.idle(500);
        assertEquals(screen.getString(R.string.str_babyinfo_nickname_empty),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        nick.setText("Annie");
        tool(screen.getWindow().getDecorView(), 6).performClick();
        // The idle is longer than for the refused save because the accepted save has to wait for
        // the server's reply before the screen finishes.
        ScreenRig.idle(1500);
        assertTrue(screen.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(screen).getResultCode());
        // The new name is checked in two places, the engine's cached baby and a fresh GET from the
        // server, so a change that reached only one of them fails.
        assertEquals("Annie", BTEngine.singleton().getBabyMgr().getBaby(bid).getNickName());
        assertEquals("Annie", rig.call("GET", "/baby/info/get", "bid=" + bid, null)
                .getAsJsonObject("babyData").get("nickName").getAsString());
    }

    @Test
    public void viewRangeSavedOnTheServerOpensInItsEditScreen() throws Exception {
        long bid = createBaby("Ann");
        ArrayList<String> ids = new ArrayList<>();
        ids.add("501");
        ids.add("502");
        CreateActViewRangeActivity create = open(intent(CreateActViewRangeActivity.class, "bid", bid, "ids", ids));
        ((android.widget.EditText) create.findViewById(R.id.et_name)).setText("Grandparents");
        tool(create.getWindow().getDecorView(), 6).performClick();
        ScreenRig.idle(2000);
        assertTrue(create.isFinishing());
        Intent result = org.robolectric.Shadows.shadowOf(create).getResultIntent();
        // -1000 is the default used when the extra is missing, so rangeId > 0 fails both when no
        // id comes back and when the id is not positive.
        long rangeId = result.getLongExtra("range_id", -1000);
        assertTrue(rangeId > 0);

        // As the privacy screen opens the range it got back.
        EditActViewRangeActivity edit = open(intent(EditActViewRangeActivity.class, "bid", bid, "range_id", rangeId));
        assertFalse(edit.isFinishing());
        // The screen's texts are also the assertion message, so a failure shows what was on
        // screen.
        assertTrue(ScreenRig.texts(edit.getWindow().getDecorView()), ScreenRig.texts(edit.getWindow().getDecorView()).contains("Grandparents"));

        // Back after a new name asks whether to save, on the page still open; Not save leaves it.
        ((android.widget.EditText) edit.findViewById(R.id.et_input)).setText("Grandma");
        // With an edited name, the back press opens a dialog instead of finishing the page.
        edit.onBackPressed();
        ScreenRig.idle(300);
        assertFalse(edit.isFinishing());
        // getLatestDialog is the dialog the back press opened. Its cancel_tv has to finish the
        // page at once, because no idle runs before the next assertion.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.cancel_tv).performClick();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void messageSwitchIsKeptAndANewsSwitchIsSentToTheServer() throws Exception {
        List<Integer> replies = replyCodes("/remind/user/config/set");
        AlertAndNotify screen = open(intent(AlertAndNotify.class));
        // The news row must carry the message-alert title, which confirms that the toggle pressed
        // next is that switch.
        assertEquals(screen.getString(R.string.str_alert_message),
                ((android.widget.TextView) screen.findViewById(R.id.news).findViewById(R.id.sic_content_title)).getText().toString());
        // The expected state is the opposite of whatever the config held before, so the test
        // passes whichever way the switch starts.
        boolean wasOn = BTEngine.singleton().getConfig().isNofiMsgOn();
        screen.findViewById(R.id.news).findViewById(R.id.tg_btn).performClick();
        // There is no idle here: the config value flips inside the click handler, and no reply is
        // waited for.
        assertEquals(!wasOn, BTEngine.singleton().getConfig().isNofiMsgOn());

        // Unlike the news toggle, the tabloid toggle sends a request. After the idle, the config's
        // off items must hold the string "0", and exactly one reply with code 0 must have arrived.
        screen.findViewById(R.id.tabloid).findViewById(R.id.tg_btn).performClick();
        ScreenRig.idle(1000);
        assertTrue(BTEngine.singleton().getConfig().getUserRemindConfig().getOffItems().contains("0"));
        assertEquals(1, replies.size());
        assertEquals(Integer.valueOf(0), replies.get(0));
    }

    @Test
    public void screensCloseWithoutTheDataTheirCallersAlwaysGive() throws Exception {
        // No ad stands on the server: the start-up ad screen closes itself.
        assertTrue(open(intent(AdScreenActivity.class)).isFinishing());
        // No edit type, no known baby (name and growth editors), no cancellation in progress.
        assertTrue(open(intent(EditAccountInfo.class)).isFinishing());
        // No baby was created with bid 999 in this test, so the editors find nothing in the cache.
        assertTrue(open(intent(BabyInfoEditActivity.class, "bid", 999L)).isFinishing());
        assertTrue(open(intent(GrowthInputActivity.class, "bid", 999L, "add_growth", true)).isFinishing());
        // Only a phone is given here; the intel_code and cancellation_info extras that the full
        // table row passes are left out.
        assertTrue(open(intent(CancellationVerifyActivity.class, "phone", "13900139000")).isFinishing());
    }

    @Test
    public void cancellationNoticeTheServerCannotGiveShowsTheEmptyState() throws Exception {
        // Nothing is held for the notice before this screen opens.
        CancellationNoticeActivity screen = open(intent(CancellationNoticeActivity.class));
        ScreenRig.idle(1000);
        assertFalse(screen.isFinishing());
        // Once loading ends, the progress view is gone and the empty view is shown, while the
        // screen stays open.
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.progress).getVisibility());
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
    }

    /** The notice an operator puts on the server is what the cancellation screen lists, before its Next row. */
    @Test
    public void cancellationNoticeListsTheHeldNotice() throws Exception {
        // Two notice items are held. The assertion checks the first item's title and the second
        // item's description, so both items must be listed.
        rig.server.hold("NotificationInfo", null, "{\"notificationItemInfos\":[{\"type\":1,\"title\":\"Before you go\","
                + "\"des\":\"Your babies' records are deleted with the account.\"},{\"type\":2,\"title\":\"Orders\",\"des\":\"Open orders must be finished first.\"}]}");
        // The notice is started from an opened Setting screen, and StartPath.next is used to get
        // the activity that settings started.
        Setting settings = open(intent(Setting.class));
        CancellationNoticeActivity.open(settings);
        CancellationNoticeActivity screen = (CancellationNoticeActivity) com.dw.btime.login.StartPath.next(settings);
        ScreenRig.idle(1000);
        // The saved image is not read by this test; only the texts below are asserted.
        ScreenRig.save(screen.getWindow().getDecorView(), new java.io.File("/tmp/standin-account/cancellation-notice.png"));
        String shown = ScreenRig.texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Before you go") && shown.contains("Open orders must be finished first."));
    }

    /** The notice's Next opens the account check, which lists the conditions the server holds for the signed-in user. */
    @Test
    public void cancellationCheckListsTheConditionsTheServerHolds() throws Exception {
        // One notice item and two verification items are held. The check must show the first
        // item's title and the second item's description, so both held items must be listed.
        rig.server.hold("NotificationInfo", null, "{\"notificationItemInfos\":[{\"type\":1,\"title\":\"Before you go\",\"des\":\"Records go with the account.\"}]}");
        rig.server.hold("VerificationItemInfo", null, "{\"title\":\"No open orders\",\"des\":\"Finish or cancel your orders first.\"}");
        rig.server.hold("VerificationItemInfo", null, "{\"title\":\"No coins left\",\"des\":\"Spend your coins first.\"}");
        // Starts from the main tab activity the rig returns for this phone number, so the flow
        // runs as that signed-in user.
        android.app.Activity main = rig.mainTab("13800002931");
        CancellationNoticeActivity.open(main);
        android.app.Activity notice = com.dw.btime.login.StartPath.next(main);
        ScreenRig.idle(1000);
        // Next is clicked only after the idle, once the notice has loaded.
        notice.findViewById(R.id.btn_next).performClick();
        android.app.Activity check = com.dw.btime.login.StartPath.next(notice);
        // String.valueOf(check) names the activity that actually came up, or null, if it is not
        // the account check.
        assertTrue(String.valueOf(check), check instanceof CancellationAccountActivity);
        ScreenRig.idle(1000);
        ScreenRig.save(check.getWindow().getDecorView(), new java.io.File("/tmp/root3/cancellation-check.png"));
        String shown = ScreenRig.texts(check.getWindow().getDecorView());
        assertTrue(shown, shown.contains("No open orders") && shown.contains("Spend your coins first."));
    }

    /** The more tab's user row opens the profile: the birthday the user picks is the one saved and shown, month included. */
    @Test
    public void pickedBirthdayIsSavedWithItsMonth() throws Exception {
        android.app.Activity main = rig.mainTab("13800002263");
        long uid = BTEngine.singleton().getUserMgr().getUID();
        android.app.Activity info = Robolectric.buildActivity(PersonInfo.class, new Intent(main, PersonInfo.class).putExtra("uid", uid)).setup().get();
        ScreenRig.idle(1000);
        // picked starts at now, or at the stored birthday if there is one. Confirming the dialog
        // without turning any wheel must keep the date it shows, so picked is the expected value.
        java.util.Date before = BTEngine.singleton().getUserMgr().getMyUserData().getBirthday();
        java.util.Calendar picked = java.util.Calendar.getInstance();
        if (before != null) {
            picked.setTime(before);
        }
        info.findViewById(R.id.person_birth).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        ScreenRig.idle(1500);
        ScreenRig.save(info.getWindow().getDecorView(), new java.io.File("/tmp/root3/person-birthday.png"));
        java.util.Calendar saved = java.util.Calendar.getInstance();
        saved.setTime(BTEngine.singleton().getUserMgr().getMyUserData().getBirthday());
        // Year, month and day are compared separately. Calendar.MONTH counts from zero on both
        // sides, so a saved month that is off by one fails here even when the year and day match.
        assertEquals(picked.get(java.util.Calendar.YEAR), saved.get(java.util.Calendar.YEAR));
        assertEquals(picked.get(java.util.Calendar.MONTH), saved.get(java.util.Calendar.MONTH));
        assertEquals(picked.get(java.util.Calendar.DAY_OF_MONTH), saved.get(java.util.Calendar.DAY_OF_MONTH));
        String shown = ((android.widget.TextView) info.findViewById(R.id.iv_person_birth)).getText().toString();
        // The row's text must equal the picked date formatted with the app's data_format_3 pattern
        // in the default locale.
        assertEquals(new java.text.SimpleDateFormat(info.getString(R.string.data_format_3)).format(picked.getTime()), shown);
    }

    /** Keep account, then Log out while the recovery bar runs: the app goes to sign-in, and the gone page opens no main tab. */
    @Test
    public void loggingOutWhileTheAccountRecoversOpensNoMainTab() throws Exception {
        android.app.Activity main = rig.mainTab("13800002932");
        // As the sign-in screen opens it for an account whose cancellation is pending.
        CancellationStatusActivity.open(main, System.currentTimeMillis() + 7L * 86400000L);
        // Takes the intent that CancellationStatusActivity.open queued on the application, so the
        // page is built from exactly what the caller sent.
        Intent toStatus = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<CancellationStatusActivity> page =
                Robolectric.buildActivity(CancellationStatusActivity.class, toStatus).setup();
        CancellationStatusActivity status = page.get();
        android.view.View recover = status.findViewById(R.id.recover_view);
        // Frames come as the clock runs, as on a phone, so the bar is caught midway.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // setPaused is undone in finally because the Choreographer setting would otherwise carry
        // into later tests in the same sandbox, even after a failed assertion.
        try {
            // tap() is used and not performClick, so the press goes through the window's touch
            // dispatch.
            tap(status.findViewById(R.id.enter_button));
            int waited = 0;
            // waited is shared by both loops. The first waits up to 1 s for the recover view to
            // show, and the second waits until 2 s in total for the page to finish. For example,
            // if the bar shows at 300 ms, the logout has 1,700 ms left.
            for (; waited < 1000 && !recover.isShown(); waited += 100) { // the revoke's reply
                ScreenRig.idle(100);
            }
            assertTrue(recover.isShown());
            tap(status.findViewById(R.id.logout_button));
            for (; waited < 2000 && !status.isFinishing(); waited += 100) { // the logout's, before the bar's 2 s pass
                ScreenRig.idle(100);
            }
            assertTrue(status.isFinishing());
            // Running pause, stop and destroy lets the page's teardown run. The 3 s idle that
            // follows lets any pending timer fire, so the check below sees whatever it starts.
            page.pause().stop().destroy(); // as the system ends a finished page
            ScreenRig.idle(3000);
        } finally {
            org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        }
        List<String> opened = new ArrayList<>();
        // Drains every intent the status page started, in order; the list must be exactly one
        // entry, .Launcher.
        for (Intent i; (i = org.robolectric.Shadows.shadowOf(status).getNextStartedActivity()) != null; ) {
            opened.add(i.getComponent().getShortClassName());
        }
        assertEquals(java.util.Collections.singletonList(".Launcher"), opened);
    }

    @Test
    public void commentsTheServerHoldsShowUnderTheRecord() throws Exception {
        long bid = createBaby("Ann");
        // The record is created directly on the server with commentNum 1, and the reply added next
        // gives it that one comment.
        long actId = rig.call("POST", "/acti/new", "", "{\"BID\":" + bid + ",\"des\":\"First steps\",\"type\":0,\"commentNum\":1}")
                .getAsJsonObject("acti").get("actid").getAsLong();
        rig.call("POST", "/acti/comment/reply/add", "", "{\"actid\":" + actId + ",\"text\":\"So proud of you\",\"ownerName\":\"Grandma\"}");
        // The timeline has the record, as it loads it from the server.
        BTEngine.singleton().getActivityMgr().requestActivityInfo(bid, actId, null);
        ScreenRig.idle(1000);

        // As the album's large view opens the comments.
        CommentActivity screen = open(intent(CommentActivity.class, "bid", bid, "actId", actId, "from_album", true));
        // The extra idle covers the screen's own requests for the record and its comments.
        ScreenRig.idle(1500);
        assertFalse(screen.isFinishing());
        String shown = ScreenRig.texts(screen.getWindow().getDecorView());
        // Both the record's text and the comment's text must be on screen.
        assertTrue(shown, shown.contains("First steps") && shown.contains("So proud of you"));
    }

    @Test
    public void photoSharedFromAnotherAppOpensTheRecorderOfTheOnlyBabyOrTheLauncherWhenSignedOut() throws Exception {
        long bid = createBaby("Ann");
        Intent share = intent(AddNew.class);
        share.setAction(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        // A single JPEG URI in EXTRA_STREAM, sent with ACTION_SEND as another app sends a photo.
        share.putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse("file:///sdcard/DCIM/a.jpg"));
        AddNew trampoline = open(share);
        // With exactly one baby, AddNew forwards to that baby's recorder. It passes the bid,
        // is_intent_share set to true, and a filename list with one entry built from the stream.
        Intent next = org.robolectric.Shadows.shadowOf(trampoline).getNextStartedActivity();
        assertEquals(AddBabyRecorder.class.getName(), next.getComponent().getClassName());
        assertEquals(bid, next.getLongExtra("bid", 0));
        assertTrue(next.getBooleanExtra("is_intent_share", false));
        assertEquals(1, ((ArrayList<?>) next.getSerializableExtra("filename")).size());

        // Signing out here only clears the config's user. The share is then opened again from a
        // fresh copy of the intent, and the screen must finish and start Launcher.
        BTEngine.singleton().getConfig().setUser(null);
        AddNew signedOut = open(new Intent(share));
        assertTrue(signedOut.isFinishing());
        assertEquals(Launcher.class.getName(),
                org.robolectric.Shadows.shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
    }

    /** Draws through the lock view's cells, given as row * 3 + column, as a finger would. */
    static void draw(android.view.View lock, int... cells) {
        // The lock view is treated as a 3×3 grid sized by its smaller side. The centre of cell c
        // is at ((c % 3 + 0.5) × size, (c / 3 + 0.5) × size). For example, on a 300-pixel view
        // size is 100, and cell 5 (column 2, row 1) is touched at (250, 150).
        float size = Math.min(lock.getWidth(), lock.getHeight()) / 3f;
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = size * (cells[i] % 3 + 0.5f);
            float y = size * (cells[i] / 3 + 0.5f);
            // The first cell is sent as DOWN and each later cell as MOVE, all sharing downTime t
            // and 1 ms apart.
            lock.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i,
                    i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // UP is sent at t + cells.length, after the last MOVE, which ends the gesture.
        lock.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + cells.length, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void gesturePasswordIsKeptOnlyWhenDrawnTwiceAlike() throws Exception {
        GesturePWDCreateActivity screen = open(intent(GesturePWDCreateActivity.class));
        android.view.View lock = screen.findViewById(R.id.lock_view);
        android.widget.TextView tip = screen.findViewById(R.id.tv_tip);
        // A positive width means layout has run. draw needs that, because with width 0 the size is
        // 0 and every point would land at (0, 0).
        assertTrue(lock.getWidth() > 0);

        // Two cells are answered with the too-short tip.
        draw(lock, 0, 1);
        assertEquals(screen.getString(R.string.str_lock_pwd_too_short), tip.getText().toString());
        // Four cells are taken as the first drawing, and the tip switches to the unlock tip.
        draw(lock, 0, 1, 2, 5);
        assertEquals(screen.getString(R.string.str_lock_pwd_unlock_tip), tip.getText().toString());
        // A different second drawing drops the first: setup starts again.
        draw(lock, 0, 3, 6, 7);
        assertEquals(screen.getString(R.string.str_lock_pwd_inconformity), tip.getText().toString());
        // Nothing is stored after the mismatch.
        assertFalse(com.dw.btime.util.GesturePWDUtils.isGesturePWDOpen());

        // The same four cells drawn twice in a row are stored, and the screen finishes with
        // RESULT_OK.
        draw(lock, 0, 1, 2, 5);
        draw(lock, 0, 1, 2, 5);
        assertTrue(screen.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(screen).getResultCode());
        assertTrue(com.dw.btime.util.GesturePWDUtils.isGesturePWDOpen());
        // Kept as the cells' indexes in drawing order.
        assertEquals("0125", com.dw.btime.util.GesturePWDUtils.getGesturePWD());
    }

    /** A finger's tap on the view, sent through its window as the screen gets it. */
    static void tap(android.view.View v) {
        // Finds the view's centre in window coordinates and sends DOWN and UP there to the root
        // view, so normal hit testing decides which view receives them. For example, a 100×40 view
        // at (20, 300) is tapped at (70, 320).
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        android.view.View root = v.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 50 ms after DOWN, well short of the long-press timeout, so the gesture counts
        // as a click.
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // A view posts its click after UP, so the main looper is idled to run it before tap
        // returns.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly; EditText and
     * Button are TextView subclasses and match as well. It returns null if nothing matches, and
     * tap(null) then throws NullPointerException.
     */
    static android.view.View withText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View v = withText(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    @Test
    public void babyMadeOnTheCreateScreenIsStoredOnTheServerAndReturned() throws Exception {
        // The relations the client config (fetched at start) offers: mom and dad.
        BTEngine.singleton().getConfig().setRelationshipList(com.dw.btime.util.GsonUtil.createGson().fromJson(
                "[{\"id\":1,\"code\":0,\"title\":\"Mom\",\"gender\":\"f\"},{\"id\":2,\"code\":1,\"title\":\"Dad\",\"gender\":\"m\"}]",
                new com.google.gson.reflect.TypeToken<ArrayList<com.dw.btime.dto.baby.RelationshipCode>>() { }.getType()));
        // The relationship list set above stays in the shared config until tearDown clears it.
        BabyCreateActivity screen = open(intent(BabyCreateActivity.class));
        // Next is found by its label inside the title bar, not by an id.
        android.view.View next = withText(screen.findViewById(R.id.title_bar), screen.getString(R.string.select_next_step));
        ((android.widget.EditText) screen.findViewById(R.id.et_nickname)).setText("Ben");
        // No birthday yet: the screen asks for it and sends nothing.
        tap(next);
        // There is no idle before this check: the refusal toast is shown as soon as Next is
        // pressed.
        assertEquals(screen.getString(R.string.error_babyinfo_no_birth), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        android.view.View birthday = screen.findViewById(R.id.et_birthday);
        long t = android.os.SystemClock.uptimeMillis();
        // The birthday field is opened with a raw DOWN and UP at (1, 1), that is through its touch
        // handling, and not with performClick.
        birthday.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        birthday.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        // Confirming the dialog without changes must fill the field with a date.
        assertFalse(((android.widget.EditText) birthday).getText().toString().isEmpty());

        // Registered only now, so the refused first Next cannot add to the list, and the list must
        // then be exactly [0].
        List<Integer> replies = replyCodes("/baby/new");
        tap(next);
        ScreenRig.idle(2500);
        // The latest toast is the failure message, showing what the screen reported if the reply
        // is missing or not 0.
        assertEquals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), java.util.Collections.singletonList(0), replies);
        long bid = 0;
        // Unlike createBaby, this loop keeps the last match. bid stays 0 if no baby is found, and
        // the next assertion catches that.
        for (BabyData baby : BTEngine.singleton().getBabyMgr().getBabyList()) {
            if ("Ben".equals(baby.getNickName())) {
                bid = baby.getBID();
            }
        }
        assertTrue(bid > 0);
        assertEquals("Ben", rig.call("GET", "/baby/info/get", "bid=" + bid, null)
                .getAsJsonObject("babyData").get("nickName").getAsString());
        assertTrue(screen.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(screen).getResultCode());
    }

    /**
     * Baby tab of a new user, Girl, the create screen (name, birthday: today, or the year, month and day given, Next): the new
     * baby's id; the tab shows its timeline.
     */
    static long girlFromTheBabyList(MainTabActivity main, String nick, int... date) throws Exception {
        // The baby tab's fragment is found by the tag tab_baby; its girl_tv starts the create
        // screen, which StartPath.next returns.
        android.view.View babies = main.getSupportFragmentManager().findFragmentByTag("tab_baby").getView();
        ScreenRig.save(main.getWindow().getDecorView(), new java.io.File("/tmp/standin-account/baby-list-empty.png"));
        babies.findViewById(R.id.girl_tv).performClick();
        ScreenRig.idle(500);
        BabyCreateActivity create = (BabyCreateActivity) com.dw.btime.login.StartPath.next(main);
        ((android.widget.EditText) create.findViewById(R.id.et_nickname)).setText(nick);
        android.view.View birthday = create.findViewById(R.id.et_birthday);
        long t = android.os.SystemClock.uptimeMillis();
        birthday.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        birthday.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The wheels are turned only when exactly three date values are given. Any other count,
        // including none, confirms whatever date the dialog shows first.
        if (date.length == 3) {
            // The user turns the wheels: years from 1900, months and days from 1.
            ((com.dw.btime.view.dialog.BTWheelView) picker.findViewById(R.id.year_wheel)).setselection(date[0] - 1900, true, true);
            ((com.dw.btime.view.dialog.BTWheelView) picker.findViewById(R.id.month_wheel)).setselection(date[1] - 1, true, true);
            ((com.dw.btime.view.dialog.BTWheelView) picker.findViewById(R.id.day_wheel)).setselection(date[2] - 1, true, true);
        }
        // The wheels are set before confirm_tv is clicked, so the confirmed date is the one they
        // show.
        picker.findViewById(R.id.confirm_tv).performClick();
        ScreenRig.save(create.getWindow().getDecorView(), new java.io.File("/tmp/standin-account/baby-create.png"));
        // The 2.5 s idle covers the server's reply to the create request.
        tap(withText(create.findViewById(R.id.title_bar), create.getString(R.string.select_next_step)));
        ScreenRig.idle(2500);
        // StartPath.returnResult passes the create screen's result to main, and the idle lets the
        // tab refresh before the baby list is searched.
        com.dw.btime.login.StartPath.returnResult(main, create);
        ScreenRig.idle(1000);
        for (BabyData baby : BTEngine.singleton().getBabyMgr().getBabyList()) {
            if (nick.equals(baby.getNickName())) {
                return baby.getBID();
            }
        }
        // If the nickname is not found, the latest toast goes into the error, since it tells why
        // the create screen refused.
        throw new AssertionError("baby not created: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The create screen's girl is stored with the server's stamps, and its creator as her first relative, Mom. */
    @Test
    public void girlMadeFromTheBabyListIsStoredWithTheCreatorAsMom() throws Exception {
        long bid = girlFromTheBabyList((MainTabActivity) rig.mainTab("13800002201"), "Lily");
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(bid);
        assertEquals("f", baby.getGender());
        // The creation time and a non-empty secret are checked because the create screen does not
        // set them.
        assertTrue(baby.getRegTime() != null && baby.getSecret() != null && !baby.getSecret().isEmpty());
        assertEquals(0, baby.getBabyType().intValue());
        // The relatives are read from the server: exactly one, titled Mom, with right 1.
        com.google.gson.JsonArray relatives = rig.call("GET", "/baby/relative/list/get", "bid=" + bid, null).getAsJsonArray("list");
        assertEquals(1, relatives.size());
        assertEquals("Mom", relatives.get(0).getAsJsonObject().get("title").getAsString());
        assertEquals(1, relatives.get(0).getAsJsonObject().get("right").getAsInt());
    }

    /**
     * A girl made on the create screen, born on 2024-02-29, the 20th day of the first lunar month: her birthday's line on baby
     * info (the baby list's long-press menu) reads in English, then in 繁體中文 and 简体中文 as Settings, Language picks them.
     */
    @Test
    public void birthdayLineReadsInTheLanguagePicked() throws Exception {
        MainTabActivity main = (MainTabActivity) rig.mainTab("13800002209");
        girlFromTheBabyList(main, "Ivy", 2024, 2, 29);
        ((android.view.ViewGroup) main.getSupportFragmentManager().findFragmentByTag("tab_baby").getView()
                .findViewById(R.id.title_bar_left)).getChildAt(0).performClick();
        // The first child of the tab's title_bar_left is clicked to reach the baby list used
        // below.
        ScreenRig.idle(500);
        // The language button (none: as the app starts), then the line.
        Object[][] picks = {{0, "Lunar month 1, day 20, Pisces"}, {R.id.btn_lang_zh_tw, "農曆正月二十，雙魚座"},
                {R.id.btn_lang_zh, "农历正月二十，双鱼座"}, {R.id.btn_lang_en, "Lunar month 1, day 20, Pisces"}};
        // The first row's button id is 0, so its line is read before any language change, in the
        // language the app starts in. Each later row switches the language through Settings first.
        for (int k = 0; k < picks.length; k++) {
            Object[] pick = picks[k];
            if ((Integer) pick[0] != 0) {
                // languagePicked returns a main activity, and main is replaced by it so the
                // lookups below use that activity.
                main = (MainTabActivity) SettingsScreensTest.languagePicked(main, (Integer) pick[0]);
            }
            android.widget.ListView babies = main.findViewById(R.id.babylist);
            int row = -1;
            // Finds the list row that holds the nickname by rendering each adapter view. row stays
            // -1 if there is none, and getView(-1) below would then fail.
            for (int i = 0; i < babies.getAdapter().getCount() && row < 0; i++) {
                if (ScreenRig.texts(babies.getAdapter().getView(i, null, babies)).contains("Ivy")) {
                    row = i;
                }
            }
            // The long-click listener is called directly with the rendered row view, passing the
            // position as both position and id.
            babies.getOnItemLongClickListener().onItemLongClick(babies, babies.getAdapter().getView(row, null, babies), row, row);
            ScreenRig.idle(300);
            ScreenRig.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class)
                    .performItemClick(null, 0, 0); // info, pin, delete, cancel
            // Item 0 of the menu's list opens baby info, and its tv_xingzuo line is the text
            // compared.
            android.app.Activity info = com.dw.btime.login.StartPath.next(main);
            android.widget.TextView line = info.findViewById(R.id.tv_xingzuo);
            ScreenRig.save((android.view.View) line.getParent(), new java.io.File("/tmp/root/baby-info-birthday-" + k + ".png"));
            // A fresh info screen is opened on every pass, so each line is read after its own
            // language change.
            assertEquals(pick[1], line.getText().toString());
        }
    }

    /** A girl born 2024-02-29, her birthday changed on baby info (the baby list's long-press menu) to 2024-03-10: stored as picked. */
    @Test
    public void birthdayChangedOnBabyInfoIsStoredAsPicked() throws Exception {
        MainTabActivity main = (MainTabActivity) rig.mainTab("13800002291");
        long bid = girlFromTheBabyList(main, "Ivy", 2024, 2, 29);
        ((android.view.ViewGroup) main.getSupportFragmentManager().findFragmentByTag("tab_baby").getView()
                .findViewById(R.id.title_bar_left)).getChildAt(0).performClick();
        ScreenRig.idle(500);
        android.widget.ListView babies = main.findViewById(R.id.babylist);
        int row = -1;
        for (int i = 0; i < babies.getAdapter().getCount() && row < 0; i++) {
            if (ScreenRig.texts(babies.getAdapter().getView(i, null, babies)).contains("Ivy")) {
                row = i;
            }
        }
        babies.getOnItemLongClickListener().onItemLongClick(babies, babies.getAdapter().getView(row, null, babies), row, row);
        ScreenRig.idle(300);
        ScreenRig.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class)
                .performItemClick(null, 0, 0); // info
        android.app.Activity info = com.dw.btime.login.StartPath.next(main);
        info.findViewById(R.id.et_birthday).performClick();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((com.dw.btime.view.dialog.BTWheelView) picker.findViewById(R.id.month_wheel)).setselection(3 - 1, true, true);
        ((com.dw.btime.view.dialog.BTWheelView) picker.findViewById(R.id.day_wheel)).setselection(10 - 1, true, true);
        // Only the month and day wheels move, to positions 2 and 9, which counting from zero are
        // March and the 10th; the year stays as created.
        picker.findViewById(R.id.confirm_tv).performClick();
        ScreenRig.idle(1500);
        ScreenRig.save(info.getWindow().getDecorView(), new java.io.File("/tmp/root/baby-info-birthday-changed.png"));
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(BTEngine.singleton().getBabyMgr().getBaby(bid).getBirthday());
        // MONTH counts from zero, so 1 is added before building the string. The expected value has
        // no zero padding: the 3rd month and 10th day give 3-10, not 03-10.
        assertEquals("2024-3-10", c.get(java.util.Calendar.YEAR) + "-" + (c.get(java.util.Calendar.MONTH) + 1) + "-" + c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    /** A girl made on the create screen turning one in two days, a boy turning one today: the baby list counts down in each language. */
    @Test
    public void birthdayCountdownReadsInTheLanguagePicked() throws Exception {
        MainTabActivity main = (MainTabActivity) rig.mainTab("13800002210");
        java.util.Calendar c = java.util.Calendar.getInstance();
        // The list counts down within the birthday's month only.
        int d = Math.min(2, c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) - c.get(java.util.Calendar.DAY_OF_MONTH));
        // The girl is created with a birthday one year ago and d days after today's date, so she
        // turns one in d days, or today when d is 0.
        girlFromTheBabyList(main, "Ivy", c.get(java.util.Calendar.YEAR) - 1, c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH) + d);
        c.add(java.util.Calendar.YEAR, -1);
        // c is now one year before now, so the day count passed to Babies.create is the number of
        // whole days in that year: 365, or 366 when a 29 February falls inside it.
        Babies.create("Max", (int) ((System.currentTimeMillis() - c.getTimeInMillis()) / 86400000L));
        // Each row holds the language button, the girl's expected line when d > 0, and the
        // turning-one-today line, which is also the girl's line when d is 0.
        Object[][] picks = {{R.id.btn_lang_zh, d + "天后满1岁", "今天满1岁"}, {R.id.btn_lang_zh_tw, d + "天後滿1歲", "今天滿1歲"},
                {R.id.btn_lang_en, "Turns 1 in " + d + " day", "Turns 1 today"}};
        for (Object[] pick : picks) {
            main = (MainTabActivity) SettingsScreensTest.languagePicked(main, (Integer) pick[0]);
            ScreenRig.save(main.getWindow().getDecorView(), new java.io.File("/tmp/root/baby-list-birthday-" + pick[0] + ".png"));
            String shown = ScreenRig.texts(main.findViewById(R.id.babylist));
            // In the list's texts a nickname and its countdown are joined by a newline, and pick[d
            // > 0 ? 1 : 2] chooses the girl's expected line.
            assertTrue(shown, shown.contains("Ivy\n" + pick[d > 0 ? 1 : 2]) && shown.contains("Max\n" + pick[2]));
        }
    }

    /** Baby tab of a new user, Expecting a baby, a due date, Done: the server keeps a pregnancy, not a born baby. */
    @Test
    public void pregnancyFromTheBabyListIsStoredAsExpected() throws Exception {
        MainTabActivity main = (MainTabActivity) rig.mainTab("13800002208");
        main.getSupportFragmentManager().findFragmentByTag("tab_baby").getView().findViewById(R.id.pgnt_tv).performClick();
        ScreenRig.idle(500);
        android.app.Activity create = com.dw.btime.login.StartPath.next(main);
        // Calculate the due date, Done with no last period chosen: asked for it.
        create.findViewById(R.id.tv_cal_pgnt).performClick();
        android.app.Activity calculate = com.dw.btime.login.StartPath.next(create);
        // Done is pressed with no last period chosen, and the toast is compared as a literal
        // English string.
        calculate.findViewById(R.id.title_bar_right).performClick();
        ScreenRig.idle(100);
        assertEquals("Please choose the first day of your last period", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The calculator is closed by hand, and the due date is then set on the create screen's
        // own field.
        calculate.finish();
        create.findViewById(R.id.tv_birth).performClick();
        // confirm_tv accepts the date the dialog shows first.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        ScreenRig.save(create.getWindow().getDecorView(), new java.io.File("/tmp/standin-account/pgnt-create.png"));
        create.findViewById(R.id.title_bar_right).performClick(); // Save
        ScreenRig.idle(2500);
        List<BabyData> babies = BTEngine.singleton().getBabyMgr().getBabyList();
        // Exactly one baby must exist, a pregnancy with gender n.
        assertEquals(1, babies.size());
        assertTrue(com.dw.btime.util.Utils.isPregnancy(babies.get(0)));
        assertEquals("n", babies.get(0).getGender());
    }
}
