package com.dw.btime;

import static com.dw.btime.testing.ScreenRig.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.login.StartPath;
import com.dw.btime.testing.ScreenRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A baby's relatives (as the server holds them) and inviting new ones. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // one sandbox for the class: the native stand-ins load once a JVM
public class RelativesScreensTest {
    private final ScreenRig rig = new ScreenRig();
    private long bid;

    @Before
    public void setUp() throws Exception {
        rig.start();
        bid = Babies.create("Leo");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    private void relative(long uid, String title, Integer right) throws Exception {
        rig.call("POST", "/baby/relative/add", "", "{\"bid\":" + bid + ",\"uid\":" + uid + ",\"title\":\"" + title
                + "\",\"relationship\":5" + (right == null ? "" : ",\"right\":" + right) + "}");
    }

    private Intent to(Class<? extends Activity> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("bid", bid);
    }

    @Test
    public void relationshipListShowsRelativesWithARight() throws Exception {
        relative(901L, "Grandma Rose", 2);
        relative(902L, "Uncle Nobody", null);
        Activity list = Robolectric.buildActivity(RelationshipList.class, to(RelationshipList.class)).setup().get();
        ScreenRig.idle(2000);

        String shown = ScreenRig.texts(list.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Grandma Rose"));
        // A relative whose right the server left out is not listed.
        assertFalse(shown, shown.contains("Uncle Nobody"));
    }

    @Test
    public void relativeFromAMessageIsFetchedOrShownAsGone() throws Exception {
        relative(903L, "Aunt May", 2);
        Activity info = Robolectric.buildActivity(RelativeInfo.class,
                to(RelativeInfo.class).putExtra("uid", 903L).putExtra("frommsg", true)).setup().get();
        ScreenRig.idle(1500);
        assertEquals("Aunt May", ScreenRig.texts(info.findViewById(R.id.tv_nick)).trim());

        // A relative the server doesn't know: the page stays and shows the empty view.
        Activity gone = Robolectric.buildActivity(RelativeInfo.class,
                to(RelativeInfo.class).putExtra("uid", 904L).putExtra("frommsg", true)).setup().get();
        ScreenRig.idle(1500);
        assertFalse(gone.isFinishing());
        assertEquals(View.VISIBLE, gone.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void smsInviteSendsTheBabysInviteCode() throws Exception {
        List<Bundle> reported = ScreenRig.listen("/baby/invitecode/send");
        Activity invite = Robolectric.buildActivity(SendInvite.class, to(SendInvite.class)).setup().get();
        ScreenRig.idle(500);
        invite.findViewById(R.id.btn_sms).performClick();
        ScreenRig.idle(1000);

        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertNotNull(sms);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.contains("Leo") && body.contains(String.valueOf(bid)));
        assertEquals(1, reported.size());
    }

    @Test
    public void inviteToARecommendedRelativeIsCappedAndSent() throws Exception {
        List<Bundle> sent = ScreenRig.listen("/baby/invitation/send");
        // As the recommended-relatives list opens it for one of them.
        Activity invite = Robolectric.buildActivity(SendInviteInfoActivity.class,
                to(SendInviteInfoActivity.class).putExtra("uid", 905L).putExtra("title", "Join us")).setup().get();
        EditText input = invite.findViewById(R.id.et_input);
        input.setText(new String(new char[60]).replace('\0', 'a'));
        ScreenRig.idle(200);
        // Messages are cut to 50 characters, with a tip.
        assertEquals(50, input.getText().length());
        assertEquals(invite.getString(R.string.str_comment_text_count_limit), ShadowToast.getTextOfLatestToast());

        ((ViewGroup) invite.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        ScreenRig.idle(1500);
        assertEquals(1, sent.size());
        assertTrue(invite.isFinishing());
    }

    /**
     * A new user's baby, its timeline's Invite gives the code; a second user signs up and joins the baby with it. Her
     * timeline, as the owner's, shows the baby's records and not those of the owner's other baby.
     */
    @Test
    public void relativeInvitedByCodeJoinsTheBabyAsASecondUser() throws Exception {
        MainTabActivity main = (MainTabActivity) rig.mainTab("13800002202");
        long lily = RootScreensTest.girlFromTheBabyList(main, "Lily");
        android.support.v4.app.Fragment page = main.getSupportFragmentManager().findFragmentByTag("tab_baby");
        RootScreensTest.tap(RootScreensTest.withText(page.getView(), main.getString(R.string.str_invite)));
        Activity invite = StartPath.next(main);
        ScreenRig.save(invite.getWindow().getDecorView(), new java.io.File("/tmp/standin-account/send-invite.png"));
        String code = lily + BTEngine.singleton().getBabyMgr().getBaby(lily).getSecret();
        String shown = ((android.widget.TextView) invite.findViewById(R.id.tv_invite_code)).getText().toString();
        assertTrue(shown, shown.endsWith(code) && !code.endsWith("null"));
        // Her records, as the add screen sends them: one of Lily's, one of a second baby's.
        record(lily, "Lily claps");
        record(Babies.create("Max"), "Max crawls");
        // And one of Lily's that she keeps to herself ("Only me": seen by her uid alone).
        String ownerToken = rig.token;
        long secret = rig.call("POST", "/acti/new", "", "{\"BID\":" + lily + ",\"des\":\"Lily naps alone\",\"actiTime\":" + System.currentTimeMillis()
                + ",\"itemList\":[],\"visible\":\"[" + BTEngine.singleton().getUserMgr().getUID() + "]\"}").getAsJsonObject("acti").get("actid").getAsLong();
        // She comments twice on Lily's record, on its screen from her timeline.
        timeline(main, "Lily");
        Activity detail = TimelineJobsTest.openRecord(main, main.getSupportFragmentManager().findFragmentByTag("tab_baby"), "Lily claps");
        TimelineJobsTest.comment(detail, COMMENTS);
        detail.finish();

        // The second user: a wrong code is refused with the server's reason, the right one joins the baby.
        MainTabActivity second = (MainTabActivity) rig.mainTab("13800002203");
        second.getSupportFragmentManager().findFragmentByTag("tab_baby").getView().findViewById(R.id.invite_tv).performClick();
        ScreenRig.idle(300);
        Activity accept = StartPath.next(second);
        StartPath.type(accept, R.id.et_invite_code, code + "9");
        StartPath.click(accept, R.id.btn_verify);
        assertFalse(accept.isFinishing());
        assertEquals("No baby has this invitation code", ShadowToast.getTextOfLatestToast());
        StartPath.type(accept, R.id.et_invite_code, code);
        ScreenRig.save(accept.getWindow().getDecorView(), new java.io.File("/tmp/standin-account/accept-invite.png"));
        StartPath.click(accept, R.id.btn_verify);
        assertTrue(accept.isFinishing());
        com.bravero.webser.baby.api.BabyData joined = BTEngine.singleton().getBabyMgr().getBaby(lily);
        assertEquals("Lily", joined.getNickName());
        assertEquals(2, joined.getRight().intValue());
        assertEquals(2, rig.call("GET", "/baby/relative/list/get", "bid=" + lily, null).getAsJsonArray("list").size());
        // Her timeline, pulled down: Lily's record, not the other baby's.
        StartPath.returnResult(second, accept);
        String records = timeline(second, "Lily");
        assertTrue(records, records.contains("Lily claps") && !records.contains("Max crawls") && !records.contains("Lily naps alone")
                && records.contains(COMMENTS[0]) && records.contains(COMMENTS[1]));
        assertCommentsShown(second, "/tmp/h1/relative-record-comments.png");
        // The owner sets that record back to all relatives, as her edit screen sends it: the relative's timeline shows it.
        String relative = rig.token;
        rig.token = ownerToken;
        rig.call("POST", "/acti/update", "", "{\"actid\":" + secret + ",\"BID\":" + lily + ",\"visible\":\"[]\"}");
        rig.token = relative;
        records = timeline(second, "Lily");
        assertTrue(records, records.contains("Lily naps alone"));

        // She keeps the baby when she signs in again.
        signInAgain("13800002203");
        assertEquals("Lily", BTEngine.singleton().getBabyMgr().getBaby(lily).getNickName());

        // The owner signs in again: the timeline's Invite opens the relatives, she among them; her page, More, Modify.
        MainTabActivity owner = signInAgain("13800002202");
        // Her baby list reads Max's record, once the list asked after sign-in has come back.
        String babies = ScreenRig.texts(owner.findViewById(R.id.babylist));
        for (int i = 0; i < 50 && !babies.contains(" · 1 record"); i++) {
            ScreenRig.idle(200);
            babies = ScreenRig.texts(owner.findViewById(R.id.babylist));
        }
        ScreenRig.save(owner.getWindow().getDecorView(), new java.io.File("/tmp/h1/baby-list-signed-in-again.png"));
        assertTrue(babies, babies.contains(" · 1 record"));
        records = timeline(owner, "Lily");
        assertTrue(records, records.contains("Lily claps") && !records.contains("Max crawls")
                && records.contains(COMMENTS[0]) && records.contains(COMMENTS[1]));
        assertCommentsShown(owner, "/tmp/h1/owner-record-comments.png");
        RootScreensTest.tap(RootScreensTest.withText(owner.getSupportFragmentManager().findFragmentByTag("tab_baby").getView(),
                owner.getString(R.string.str_invite)));
        Activity list = StartPath.next(owner);
        ScreenRig.idle(1500);
        ScreenRig.save(list.getWindow().getDecorView(), new java.io.File("/tmp/h1/relatives-joined.png"));
        android.widget.ListView rows = list.findViewById(R.id.list);
        Activity info = null;
        for (int i = 0; i < rows.getAdapter().getCount() && info == null; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (ScreenRig.texts(row).contains("User2203")) {
                rows.performItemClick(row, i, rows.getAdapter().getItemId(i));
                ScreenRig.idle(300);
                info = StartPath.next(list);
            }
        }
        assertNotNull(ScreenRig.texts(list.getWindow().getDecorView()), info);
        ViewGroup more = info.findViewById(R.id.title_bar_right);
        more.getChildAt(more.getChildCount() - 1).performClick();
        ScreenRig.idle(300);
        find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class)
                .performItemClick(null, 0, 0); // modify
        ScreenRig.idle(300);
        Activity modify = StartPath.next(info);
        StartPath.click(modify, R.id.tv_relationship_guanxi);
        Activity codes = StartPath.next(modify);
        android.widget.ListView codeRows = codes.findViewById(R.id.list);
        for (int i = 0; i < codeRows.getAdapter().getCount(); i++) {
            View row = codeRows.getAdapter().getView(i, null, codeRows);
            if (ScreenRig.texts(row).contains("Aunt")) {
                codeRows.performItemClick(row, i, codeRows.getAdapter().getItemId(i));
                break;
            }
        }
        ScreenRig.idle(300);
        StartPath.returnResult(modify, codes);
        ScreenRig.save(modify.getWindow().getDecorView(), new java.io.File("/tmp/h1/relative-modify.png"));
        ViewGroup save = modify.findViewById(R.id.title_bar_right);
        save.getChildAt(save.getChildCount() - 1).performClick();
        ScreenRig.idle(1500);
        assertTrue(modify.isFinishing());
        StartPath.returnResult(info, modify);
        com.google.gson.JsonObject her = null;
        for (com.google.gson.JsonElement r : rig.call("GET", "/baby/relative/list/get", "bid=" + lily, null).getAsJsonArray("list")) {
            if ("User2203".equals(r.getAsJsonObject().get("title").getAsString())) {
                her = r.getAsJsonObject();
            }
        }
        assertEquals(8, her.get("relationship").getAsInt()); // Aunt
        ScreenRig.save(info.getWindow().getDecorView(), new java.io.File("/tmp/h1/relative-info-joined.png"));
        // Her right's row opens the rights to choose from, titled Access.
        StartPath.click(info, R.id.guardian);
        Activity rights = StartPath.next(info);
        ScreenRig.save(rights.getWindow().getDecorView(), new java.io.File("/tmp/h3/relative-rights.png"));
        assertEquals("Access", ((com.dw.btime.TitleBar) rights.findViewById(R.id.title_bar)).getTitle().toString());
        rights.finish();

        // More, Delete, OK: she leaves the baby.
        more.getChildAt(more.getChildCount() - 1).performClick();
        ScreenRig.idle(300);
        find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class)
                .performItemClick(null, 1, 1); // delete
        ScreenRig.idle(300);
        StartPath.confirmDialog();
        ScreenRig.idle(1500);
        assertTrue(info.isFinishing());
        String left = rig.call("GET", "/baby/relative/list/get", "bid=" + lily, null).getAsJsonArray("list").toString();
        assertFalse(left, left.contains("User2203"));
    }

    private static final String[] COMMENTS = {"Such a big clap, Lily!", "Grandpa wants a copy of this one"};

    /** The record "Lily claps" opened from the timeline (pulled down before): its screen shows the owner's two comments. */
    private static void assertCommentsShown(MainTabActivity main, String picture) throws Exception {
        Activity detail = TimelineJobsTest.openRecord(main, main.getSupportFragmentManager().findFragmentByTag("tab_baby"), "Lily claps");
        ScreenRig.idle(1500);
        ScreenRig.save(detail.getWindow().getDecorView(), new java.io.File(picture));
        String shown = ScreenRig.texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains(COMMENTS[0]) && shown.contains(COMMENTS[1]));
        detail.finish();
    }

    /** A text record of the baby, as the add screen sends it. */
    private void record(long baby, String des) throws Exception {
        rig.call("POST", "/acti/new", "", "{\"BID\":" + baby + ",\"des\":\"" + des + "\",\"actiTime\":" + System.currentTimeMillis() + ",\"itemList\":[]}");
    }

    /** The baby of this name (from the baby list, when the tab shows it), its timeline pulled down: the texts of its rows. */
    private static String timeline(MainTabActivity main, String nick) throws Exception {
        android.widget.ListView list = timelineList(main, nick);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(ScreenRig.texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    /** The baby of this name (as above), its timeline pulled down: the list of its rows. */
    static android.widget.ListView timelineList(MainTabActivity main, String nick) throws Exception {
        android.widget.ListView babies = main.findViewById(R.id.babylist);
        for (int i = 0; babies != null && i < babies.getChildCount(); i++) {
            if (ScreenRig.texts(babies.getChildAt(i)).contains(nick)) {
                babies.performItemClick(babies.getChildAt(i), babies.getFirstVisiblePosition() + i, 0);
            }
        }
        ScreenRig.idle(1500);
        View page = main.getSupportFragmentManager().findFragmentByTag("tab_baby").getView();
        ((com.dw.btime.view.RefreshableView) page.findViewById(R.id.update_bar)).refresh();
        ScreenRig.idle(1500);
        return page.findViewById(R.id.list);
    }

    /** Signs the current user out and this phone's user in again from Launcher's sign-in screen; returns the main tab. */
    private MainTabActivity signInAgain(String phone) throws Exception {
        BTEngine.singleton().getUserMgr().logout(false, true);
        ScreenRig.idle(1000);
        Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        StartPath.idle();
        Activity login = StartPath.next(launcher);
        View welcome = login.findViewById(R.id.btn_login);
        if (welcome != null && welcome.isShown()) {
            StartPath.click(login, R.id.btn_login);
        }
        Activity main = StartPath.signIn(login, phone, "secret123");
        assertTrue(String.valueOf(main), main instanceof MainTabActivity);
        rig.token = BTEngine.singleton().getConfig().getToken();
        ScreenRig.idle(1000);
        return (MainTabActivity) main;
    }

    /** The baby's relatives, a relative's page, More, Delete, OK: the relative leaves the baby and its invitation code changes. */
    @Test
    public void relativeDeletedFromTheirPageLeavesTheBaby() throws Exception {
        relative(906L, "Uncle Tom", 2);
        String secret = rig.call("GET", "/baby/info/get", "bid=" + bid, null).getAsJsonObject("babyData").get("secret").getAsString();
        Activity list = Robolectric.buildActivity(RelationshipList.class, to(RelationshipList.class)).setup().get();
        ScreenRig.idle(1500);
        android.widget.ListView rows = list.findViewById(R.id.list);
        Activity info = null;
        for (int i = 0; i < rows.getAdapter().getCount() && info == null; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (ScreenRig.texts(row).contains("Uncle Tom")) {
                rows.performItemClick(row, i, rows.getAdapter().getItemId(i));
                ScreenRig.idle(300);
                info = StartPath.next(list);
            }
        }
        ScreenRig.save(info.getWindow().getDecorView(), new java.io.File("/tmp/standin-account/relative-info.png"));
        ViewGroup right = info.findViewById(R.id.title_bar_right);
        right.getChildAt(right.getChildCount() - 1).performClick();
        ScreenRig.idle(300);
        android.widget.ListView ops = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class);
        ops.performItemClick(null, 1, 1); // modify, delete
        ScreenRig.idle(300);
        StartPath.confirmDialog();
        ScreenRig.idle(1500);
        assertTrue(info.isFinishing());
        String left = rig.call("GET", "/baby/relative/list/get", "bid=" + bid, null).getAsJsonArray("list").toString();
        assertFalse(left, left.contains("Uncle Tom"));
        assertFalse(secret.equals(rig.call("GET", "/baby/info/get", "bid=" + bid, null).getAsJsonObject("babyData").get("secret").getAsString()));
    }

    /**
     * A new user's baby from the baby list and a second one, a second user joins the first by its code. The baby list, long press, Delete, OK:
     * the baby of hers alone leaves; the joined one opens the hand-over list, and the relative picked manages it.
     */
    @Test
    public void babyDeletedFromTheListLeavesOrGoesToTheRelativePicked() throws Exception {
        MainTabActivity main = (MainTabActivity) rig.mainTab("13800002211");
        long owen = RootScreensTest.girlFromTheBabyList(main, "Owen");
        long nora = Babies.create("Nora");
        String code = owen + BTEngine.singleton().getBabyMgr().getBaby(owen).getSecret();
        rig.mainTab("13800002212");
        rig.call("POST", "/baby/relative/add/current_user", "inviteCode=" + code, null); // as her accept screen sends it
        main = signInAgain("13800002211");

        deleteFromTheList(main, "Nora");
        String babies = ScreenRig.texts(main.findViewById(R.id.babylist));
        assertTrue(babies, !babies.contains("Nora") && babies.contains("Owen"));
        assertEquals(3003, rig.call("GET", "/baby/info/get", "bid=" + nora, null).get("rc").getAsInt());

        deleteFromTheList(main, "Owen");
        Activity transfer = StartPath.next(main);
        android.widget.ListView rows = transfer.findViewById(R.id.list);
        ScreenRig.save(transfer.getWindow().getDecorView(), new java.io.File("/tmp/babies/transfer-list.png"));
        View ok = ((ViewGroup) transfer.findViewById(R.id.title_bar_right)).getChildAt(0);
        ok.performClick(); // none picked yet: nothing happens
        ScreenRig.idle(500);
        assertFalse(transfer.isFinishing());
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("User2212", rows.getAdapter().getItem(0));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ok.performClick();
        ScreenRig.idle(1500);
        assertTrue(transfer.isFinishing());
        ScreenRig.save(main.getWindow().getDecorView(), new java.io.File("/tmp/babies/baby-list-after.png"));
        babies = ScreenRig.texts(main.findViewById(R.id.babylist));
        assertFalse(babies, babies.contains("Owen"));

        // She signs in again: Owen is hers to manage.
        main = signInAgain("13800002212");
        ScreenRig.save(main.getWindow().getDecorView(), new java.io.File("/tmp/babies/baby-list-relative.png"));
        assertTrue(ScreenRig.texts(main.findViewById(R.id.babylist)).contains("Owen"));
        assertEquals(1, BTEngine.singleton().getBabyMgr().getBaby(owen).getRight().intValue());
        assertEquals(1, rig.call("GET", "/baby/relative/list/get", "bid=" + owen, null).getAsJsonArray("list").size());
    }

    /**
     * The hand-over list of a baby with two relatives; one of them leaves meanwhile. Picking her shows the relatives left
     * (as the server answers 7024 with them), and the other one picked takes the baby.
     */
    @Test
    public void handOverToARelativeWhoLeftMeanwhileShowsTheRelativesLeft() throws Exception {
        rig.mainTab("13800002231");
        long ivy = Babies.create("Ivy");
        String code = ivy + BTEngine.singleton().getBabyMgr().getBaby(ivy).getSecret();
        rig.mainTab("13800002232");
        rig.call("POST", "/baby/relative/add/current_user", "inviteCode=" + code, null);
        long leaving = BTEngine.singleton().getUserMgr().getUID();
        rig.mainTab("13800002233");
        rig.call("POST", "/baby/relative/add/current_user", "inviteCode=" + code, null);
        MainTabActivity main = signInAgain("13800002231");
        deleteFromTheList(main, "Ivy");
        Activity transfer = StartPath.next(main);
        android.widget.ListView rows = transfer.findViewById(R.id.list);
        assertEquals(2, rows.getAdapter().getCount());

        // Meanwhile User2232 signs in on her phone and leaves Ivy, as her baby list's Delete sends it.
        com.dw.btime.engine.Config config = BTEngine.singleton().getConfig();
        String owner = rig.token;
        rig.token = null;
        config.setToken(rig.token = rig.call("POST", "/auth", "", null).get("token").getAsString());
        String account = "{\"account\":\"" + com.dw.btime.engine.PwdMaker.encode("13800002232") + "\",\"pwd\":\""
                + com.dw.btime.engine.PwdMaker.encode("secret123") + "\"}";
        config.setToken(owner);
        rig.call("POST", "/user/login", "", account);
        rig.call("POST", "/baby/relative/remove/check", "bid=" + ivy + "&uid=" + leaving, null);
        rig.token = owner;

        View ok = ((ViewGroup) transfer.findViewById(R.id.title_bar_right)).getChildAt(0);
        assertEquals("User2232", rows.getAdapter().getItem(0));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ok.performClick();
        ScreenRig.idle(1500);
        ScreenRig.save(transfer.getWindow().getDecorView(), new java.io.File("/tmp/standin/transfer-fresh-list.png"));
        assertFalse(transfer.isFinishing());
        assertEquals("The baby's relatives have changed, please pick again", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("User2233", rows.getAdapter().getItem(0));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ok.performClick();
        ScreenRig.idle(1500);
        assertTrue(transfer.isFinishing());
        com.google.gson.JsonArray left = rig.call("GET", "/baby/relative/list/get", "bid=" + ivy, null).getAsJsonArray("list");
        assertEquals(1, left.size());
        assertEquals("User2233", left.get(0).getAsJsonObject().get("title").getAsString());
    }

    /** The baby list's row of this name, long press, Delete baby, OK. */
    private static void deleteFromTheList(MainTabActivity main, String nick) throws Exception {
        android.widget.ListView babies = main.findViewById(R.id.babylist);
        for (int i = 0; i < babies.getChildCount(); i++) {
            if (ScreenRig.texts(babies.getChildAt(i)).contains(nick)) {
                babies.getOnItemLongClickListener().onItemLongClick(babies, babies.getChildAt(i), babies.getFirstVisiblePosition() + i, 0);
            }
        }
        ScreenRig.idle(300);
        find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class)
                .performItemClick(null, 2, 2); // info, pin, delete, cancel
        ScreenRig.idle(300);
        ScreenRig.save(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), new java.io.File("/tmp/babies/delete-" + nick + ".png"));
        StartPath.confirmDialog();
        ScreenRig.idle(1500);
    }
}
