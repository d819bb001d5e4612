/*
 * Drives the pregnancy screens under Robolectric, each test with its own ScreenRig started before
 * and stopped after it. setUp creates a pregnancy named Bump the way the pregnancy create screen
 * does and keeps its id in bid for the tests that open screens directly. The end-to-end tests
 * instead open the main tab with rig.mainTab, make their own pregnancy and walk from screen to
 * screen with StartPath. Data the screens fetch is held on the rig's server beforehand, and
 * ScreenRig.listen is called before an action so that the requests it records for that path can be
 * counted and read afterwards.
 */
package com.dw.btime.bpgnt;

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

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.bpgnt.view.PgntListNavItemView;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.dao.PgntWeightRecordDao;
import com.dw.btime.login.StartPath;
import com.dw.btime.testing.ScreenRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

/** Pregnancy screens: a pregnancy made as the create screen makes it, its screens, weight records and prenatal care. */
@RunWith(RobolectricTestRunner.class)
public class PgntScreensTest {
    /**
     * One rig per test instance, since JUnit makes a new instance for each test.
     */
    private final ScreenRig rig = new ScreenRig();
    /**
     * Id of the Bump pregnancy made in setUp; it stays 0 when none is found, and the assertion at
     * the end of setUp catches that.
     */
    private long bid;

    @Before
    public void setUp() throws Exception {
        rig.start();
        // As PgntBabyCreateActivity.createBaby builds it: due date as birthday, gender "n", right 1.
        BabyData baby = new BabyData();
        // Due date 100 days ahead (100 × 86400000 ms), and the same day is used as the birthday.
        Date edc = new Date(System.currentTimeMillis() + 100L * 86400000L);
        baby.setEdcTime(edc);
        baby.setBirthday(edc);
        baby.setRelationship(1);
        baby.setGender("n");
        baby.setRight(1);
        baby.setNickName("Bump");
        BTEngine.singleton().getBabyMgr().createBaby(baby, "Mom");
        ScreenRig.idle(1000);
        // The loop does not stop at a match, so when several babies share the nickname the last
        // one listed is kept.
        for (BabyData b : BTEngine.singleton().getBabyMgr().getBabyList()) {
            if ("Bump".equals(b.getNickName())) {
                bid = b.getBID();
            }
        }
        assertTrue(bid > 0);
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /**
     * A plain explicit intent for the screen class, carrying no extras.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * Builds the screen through Robolectric's setup, which runs its lifecycle up to visible, then
     * waits 500 ms so its posted work has run before the caller reads the screen.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        ScreenRig.idle(500);
        return a;
    }

    /** The title bar tool of this type (TitleBar tags each tool with {type, side}). */
    public static View tool(View root, int type) {
        // The search covers only the view with id title_bar under root, not the rest of the
        // screen.
        TitleBar bar = root.findViewById(R.id.title_bar);
        return find(bar, type);
    }

    /**
     * Depth-first search for the first view whose tag under key R.id.title_bar is an int array
     * with the given type in slot 0. The side in slot 1 is not compared, so when both sides carry
     * the same type, the first in child order is returned; null when nothing matches.
     */
    private static View find(View v, int type) {
        Object tag = v.getTag(R.id.title_bar);
        if (tag instanceof int[] && ((int[]) tag)[0] == type) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void everyPregnancyScreenOpensWithItsCallersExtras() throws Exception {
        // A weight record of 60000, the stored form of 60, as the check that 62.5 is stored as
        // 62500 shows below; it feeds the edit and evaluation intents.
        PregnantWeight pw = new PregnantWeight();
        pw.setBid(bid);
        pw.setWid(5L);
        pw.setType(0);
        pw.setWeight(60000);
        pw.setRecordTime(new Date());
        // Each row holds a screen class, the intent its callers build and a view id that must
        // exist once that screen is up.
        Object[][] table = {
                {PgntBabyCreateActivity.class, intent(PgntBabyCreateActivity.class), R.id.tv_birth},
                {PgntBabyCreate.class, intent(PgntBabyCreate.class).putExtra("from_edit", true).putExtra("bid", bid), R.id.title_bar},
                {PgntBirthPackageActivity.class, intent(PgntBirthPackageActivity.class).putExtra("bid", bid), R.id.title_bar},
                {PgntBirthPackageListActivity.class, intent(PgntBirthPackageListActivity.class).putExtra("bid", bid)
                        .putExtra("baby_data", BTEngine.singleton().getBabyMgr().getBaby(bid)), R.id.title_bar},
                {PgntBirthPackageAddingActivity.class, intent(PgntBirthPackageAddingActivity.class).putExtra("bid", bid)
                        .putExtra("is_edit", false), R.id.et_adding},
                {PgntBirthPackageTopicActivity.class, intent(PgntBirthPackageTopicActivity.class), R.id.title_bar},
                {PgntContainerActivity.class, PgntContainerActivity.buildActiIntent(RuntimeEnvironment.getApplication(),
                        PgntContainerActivity.ROUTER_MAIN), R.id.layout_act_container},
                {PgntEatActivity.class, intent(PgntEatActivity.class), R.id.title_bar},
                {PgntNewsActivity.class, intent(PgntNewsActivity.class).putExtra("bid", bid), R.id.vp_pgnt_knowledge},
                {PgntPrenatalCare.class, intent(PgntPrenatalCare.class).putExtra("bid", bid), R.id.title_bar},
                {PgntPrenatalCareAdd.class, intent(PgntPrenatalCareAdd.class).putExtra("bid", bid).putExtra("from_edit", false), R.id.photo_zone},
                {PgntPrenatalCustom.class, intent(PgntPrenatalCustom.class).putExtra("is_pgnt_add", true)
                        .putExtra("pgnt_care_name", ""), R.id.list},
                {PgntTagListActivity.class, intent(PgntTagListActivity.class).putExtra("title", "Fruit")
                        .putExtra("treasury_cate_id", 3), R.id.title_bar},
                {PgntTakeCareRemindActivity.class, intent(PgntTakeCareRemindActivity.class).putExtra("bid", bid), R.id.vp_pgnt_knowledge},
                {PgntWeightRecordActivity.class, intent(PgntWeightRecordActivity.class).putExtra("bid", bid), R.id.content},
                {PgntWeightAddRecordActivity.class, PgntWeightAddRecordActivity.buildAddPgntWeightIntent(
                        RuntimeEnvironment.getApplication(), bid, true), R.id.et_pre_pgnt_height},
                {PgntWeightAddRecordActivity.class, PgntWeightAddRecordActivity.buildEditPgntWeightIntent(
                        RuntimeEnvironment.getApplication(), bid, pw), R.id.et_weight},
                {PgntWeightEvaluationResultActivity.class, intent(PgntWeightEvaluationResultActivity.class).putExtra("bid", bid)
                        .putExtra("pgnt_weight_data_body", pw), R.id.curve_view_pgnt_weight},
        };
        // Failures are collected instead of asserted row by row, so one run names every screen
        // that finished or lacks its view.
        StringBuilder failed = new StringBuilder();
        for (Object[] row : table) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) row[0];
            Activity a = open(screen, (Intent) row[1]);
            if (a.isFinishing() || a.findViewById((Integer) row[2]) == null) {
                failed.append(screen.getSimpleName()).append(a.isFinishing() ? " finished; " : " lacks its view; ");
            }
        }
        // Comparing against an empty string puts the full list of failures in the assertion
        // message.
        assertEquals("", failed.toString());
    }

    /** The older pregnancy home (fetus info) takes its baby from its tab host or, when recreated, from its saved state. */
    @Test
    public void olderPregnancyHomeReopensFromItsSavedBaby() throws Exception {
        // The saved state carries the pregnancy id under bid, the key the screen reads back when
        // it is recreated.
        Bundle saved = new Bundle();
        saved.putLong("bid", bid);
        // Listening starts before the screen is built so that its fetus info request is caught.
        List<Bundle> fetusInfo = ScreenRig.listen("/pregnant/info/get");
        // Building through create and postCreate with the saved bundle sends the screen down its
        // recreated path instead of taking the baby from a tab host.
        PgntMainActivity a = Robolectric.buildActivity(PgntMainActivity.class, intent(PgntMainActivity.class))
                .create(saved).start().postCreate(saved).resume().visible().get();
        ScreenRig.idle(500);
        assertFalse(a.isFinishing());
        assertNotNull(a.findViewById(R.id.lv_fetus));
        // Opening the screen records this pregnancy as the last viewed baby.
        assertEquals(bid, BTEngine.singleton().getConfig().getLastViewBaby());
        // It asks the server for this pregnancy's fetus info.
        assertFalse(fetusInfo.isEmpty());
        assertEquals(bid, fetusInfo.get(0).getLong("bid"));
    }

    /** The prenatal checks the server holds for this pregnancy show in the prenatal care list. */
    @Test
    public void prenatalCareListShowsTheChecksFromTheStandIn() throws Exception {
        // An exam item seven days ahead is added through the server, so the list has one check to
        // show.
        rig.call("POST", "/pregnant/baby/item/add", "", "{\"bid\":" + bid + ",\"name\":\"NT scan\",\"examDate\":"
                + (System.currentTimeMillis() + 7L * 86400000L) + "}");
        // Registered before the screen opens, so the list request it makes is recorded.
        List<Bundle> replies = ScreenRig.listen("/parenting/pregnant/baby/data/list/get");
        PgntPrenatalCare care = open(PgntPrenatalCare.class, intent(PgntPrenatalCare.class).putExtra("bid", bid));
        ScreenRig.idle(1500);

        assertFalse(replies.isEmpty());
        String texts = ScreenRig.texts(care.getWindow().getDecorView());
        assertTrue(texts, texts.contains("NT scan"));
    }

    @Test
    public void addedWeightReachesTheStandInAndShowsInTheRecords() throws Exception {
        List<Bundle> replies = ScreenRig.listen("/pregnant/weight/add");
        PgntWeightAddRecordActivity add = open(PgntWeightAddRecordActivity.class,
                PgntWeightAddRecordActivity.buildAddPgntWeightIntent(RuntimeEnvironment.getApplication(), bid, false));
        ((EditText) add.findViewById(R.id.et_weight)).setText("62.5");
        // Tool type 6 is the one whose click submits the form on this screen.
        tool(add.getWindow().getDecorView(), 6).performClick();
        ScreenRig.idle(1500);

        // The weight goes out in exactly one request, and the screen closes with RESULT_OK.
        assertEquals(1, replies.size());
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        List<PregnantWeight> stored = PgntWeightRecordDao.Instance().queryWeightRecordList(bid, null);
        // The 62.5 typed in is stored as 62500, the number times 1000.
        assertEquals(62500, (int) stored.get(0).getWeight());

        // The record list, opened afresh, shows the weight back as 62.5.
        PgntWeightRecordActivity list = open(PgntWeightRecordActivity.class,
                intent(PgntWeightRecordActivity.class).putExtra("bid", bid));
        String texts = ScreenRig.texts(list.getWindow().getDecorView());
        assertTrue(texts, texts.contains("62.5"));
    }

    /** The first record is the pre-pregnancy form: its type 1 record goes first, then the dated weight. */
    @Test
    public void firstRecordSendsPrePregnancyFormThenTheWeight() throws Exception {
        List<Bundle> replies = ScreenRig.listen("/pregnant/weight/add");
        PgntWeightAddRecordActivity add = open(PgntWeightAddRecordActivity.class,
                PgntWeightAddRecordActivity.buildAddPgntWeightIntent(RuntimeEnvironment.getApplication(), bid, true));
        ((EditText) add.findViewById(R.id.et_weight)).setText("58");
        ((EditText) add.findViewById(R.id.et_pre_pgnt_height)).setText("165");
        ((EditText) add.findViewById(R.id.et_pre_pgnt_weight)).setText("52");
        tool(add.getWindow().getDecorView(), 6).performClick();
        ScreenRig.idle(2500);

        // Two requests go out, the pre-pregnancy record (type 1) and the dated weight of 58, and
        // both are stored locally.
        assertEquals(2, replies.size());
        assertTrue(add.isFinishing());
        List<PregnantWeight> stored = PgntWeightRecordDao.Instance().queryWeightRecordList(bid, null);
        assertEquals(2, stored.size());
    }

    /** A weight outside 30 to 150 kg is refused on the screen: nothing is sent and the form stays. */
    @Test
    public void weightOutOfRangeIsNotSent() throws Exception {
        List<Bundle> replies = ScreenRig.listen("/pregnant/weight/add");
        PgntWeightAddRecordActivity add = open(PgntWeightAddRecordActivity.class,
                PgntWeightAddRecordActivity.buildAddPgntWeightIntent(RuntimeEnvironment.getApplication(), bid, false));
        ((EditText) add.findViewById(R.id.et_weight)).setText("12");
        // 12 lies below the 30 kg floor, so the screen refuses it before any request is made.
        tool(add.getWindow().getDecorView(), 6).performClick();
        ScreenRig.idle(800);

        assertTrue(replies.isEmpty());
        assertFalse(add.isFinishing());
    }

    /** A user's new pregnancy: the parenting tab's pregnancy page answers its day with the operator's fetus info for it. */
    @Test
    public void pregnancyHomeShowsTheFetusInfoOfTheDay() throws Exception {
        rig.server.hold("ParentingTab", "type", "{\"type\":1,\"title\":\"Pregnancy\",\"selected\":true}");
        // preDate 100 matches the 100 days to the due date set for the new pregnancy below.
        rig.server.hold("FetusInfo", "preDate", "{\"preDate\":100,\"tip\":\"Your baby can hear your voice\",\"weight\":43000,\"crLength\":123000}");
        // The operator's care card (type 25): a title row, its tip row and a divider row follow the day's head.
        rig.server.hold("ParentingPregCard", "type", "{\"type\":25,\"data\":"
                + new com.google.gson.JsonPrimitive("{\"title\":\"Checks this week\",\"careTip\":\"Glucose test between weeks 24 and 28\"}") + "}");
        // The main tab is opened only after the tab, fetus info and card are held, so the data is
        // in place before the pages ask for it.
        Activity main = rig.mainTab("13800006101");
        // As PgntBabyCreateActivity.createBaby builds it (due date in 100 days), signed in.
        BabyData baby = new BabyData();
        Date edc = new Date(System.currentTimeMillis() + 100L * 86400000L);
        baby.setEdcTime(edc);
        baby.setBirthday(edc);
        baby.setRelationship(1);
        baby.setGender("n");
        baby.setRight(1);
        baby.setNickName("Bean");
        BTEngine.singleton().getBabyMgr().createBaby(baby, "Mom");
        ScreenRig.idle(1000);
        // Registered before the tab tap, so the home page request of that tap is recorded.
        List<Bundle> home = ScreenRig.listen("/parenting/pregnant/homepage/get");
        main.findViewById(R.id.tab_parent).performClick();
        ScreenRig.idle(2500);
        com.dw.btime.parenting.ParentingScreensTest.save(main.getWindow().getDecorView(), "pregnancy-home");
        assertFalse(home.isEmpty());
        // The baby's weight reads on one line beside the avatar and Edit.
        android.widget.TextView weight = ScreenRig.shown(main.getWindow().getDecorView(), com.dw.btime.bpgnt.view.PgntBabyInfoView.class).findViewById(R.id.tv_baby_info_weight);
        // The weight text must fit on one line; the message shows the text if it wraps.
        assertEquals(weight.getText().toString(), 1, weight.getLineCount());
        main.findViewById(R.id.guide_overlay).performClick();
        android.support.v7.widget.RecyclerView rows = ScreenRig.shown(main.getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class);
        // Scrolls far down so that the RecyclerView lays out its later rows, where the care card's
        // title sits; rows that are never laid out would be missing from the texts read next.
        rows.scrollBy(0, 10000);
        ScreenRig.idle(500);
        ScreenRig.save(main.getWindow().getDecorView(), new java.io.File("/tmp/sw-pgnt2/pregnancy-rows.png"));
        String rowTexts = ScreenRig.texts(rows);
        assertTrue(rowTexts, rowTexts.contains("Checks this week"));
        // The page lists the cards of the home the manager keeps for this day.
        com.dw.btime.dto.parenting.ParentingPregHomePageRes res = BTEngine.singleton().getParentAstMgr().getPgntHomeRes();
        assertNotNull(res);
        assertEquals("Bean", res.getBabyData().getNickName());
        assertEquals(24, (int) res.getCardList().get(0).getType());
        assertTrue(res.getCardList().get(0).getData(), res.getCardList().get(0).getData().contains("Your baby can hear your voice"));
    }

    /**
     * From the main tab: a pregnancy made from the empty baby list (its due date picked), its prenatal checks opened
     * from the pregnancy page's nav (the operator's tool link), a check added with its impression;
     * the check is uploaded to the stand-in and listed.
     */
    @Test
    public void prenatalCheckAddedIsUploadedAndListed() throws Exception {
        rig.server.hold("ParentingTab", "type", "{\"type\":1,\"title\":\"Pregnancy\",\"selected\":true}");
        // Tool 1, Checks, links to the prenatal module; it is the entry the nav's tab1 opens later
        // in this test.
        rig.server.hold("ParentingTool", "tid", "{\"tid\":1,\"title\":\"Checks\",\"url\":\"qbb6url://module?module=prenatal\"}");
        rig.server.hold("ParentingTool", "tid", "{\"tid\":2,\"title\":\"Food\",\"url\":\"qbb6url://module?module=food&foodid=1\"}");
        Activity main = rig.mainTab("13800002701");
        // The first tap fetches the relationship codes behind a wait dialog that nothing closes: the user backs out
        // of it and taps again.
        StartPath.click(main, R.id.pgnt_tv);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().onBackPressed();
        StartPath.click(main, R.id.pgnt_tv);
        Activity create = StartPath.next(main);
        StartPath.click(create, R.id.tv_birth);
        StartPath.confirmDialog();
        create.findViewById(R.id.title_bar).findViewById(R.id.title_bar_right).performClick();
        ScreenRig.idle(1500);
        assertTrue(create.isFinishing());
        // The new pregnancy's id comes back in the create screen's result under bid and is used
        // later to read the server's list.
        long pgnt = shadowOf(create).getResultIntent().getLongExtra("bid", 0);
        StartPath.returnResult(main, create);

        main.findViewById(R.id.tab_parent).performClick();
        ScreenRig.idle(2500);
        ScreenRig.save(main.getWindow().getDecorView(), new java.io.File("/tmp/pgnt/pregnancy-nav.png"));
        PgntListNavItemView nav = ScreenRig.shown(main.getWindow().getDecorView(), PgntListNavItemView.class);
        assertNotNull(nav);
        // tab1 is the first nav entry, the Checks tool held above, and it opens the prenatal care
        // list.
        nav.findViewById(R.id.tab1).performClick();
        PgntPrenatalCare care = (PgntPrenatalCare) StartPath.next(main);
        ScreenRig.idle(1500);
        ScreenRig.save(care.getWindow().getDecorView(), new java.io.File("/tmp/pgnt/prenatal-list-empty.png"));
        // Title bar tool type 3 on the care list opens the add screen.
        tool(care.getWindow().getDecorView(), 3).performClick();
        Activity add = StartPath.next(care);
        // A check item from the list the server ships, through the add row and the item list.
        ViewGroup items = add.findViewById(R.id.proj_group);
        // The last child of the project group is the row that opens the item list screen.
        items.getChildAt(items.getChildCount() - 1).performClick();
        Activity custom = StartPath.next(add);
        ScreenRig.idle(1500);
        ScreenRig.save(custom.getWindow().getDecorView(), new java.io.File("/tmp/pgnt2/prenatal-items.png"));
        android.widget.ListView list = custom.findViewById(R.id.list);
        // The first item is chosen; the add screen then shows Blood pressure, so that is the first
        // item the list holds.
        list.performItemClick(list.getChildAt(0), 0, 0);
        StartPath.returnResult(add, custom);
        String added = ScreenRig.texts(add.getWindow().getDecorView());
        assertTrue(added, added.contains("Blood pressure"));
        ((EditText) add.findViewById(R.id.suggestion)).setText("Blood pressure fine, next visit in four weeks");
        ScreenRig.save(add.getWindow().getDecorView(), new java.io.File("/tmp/pgnt2/prenatal-add.png"));
        // Listening starts just before the save, so only this upload is counted.
        List<Bundle> uploaded = ScreenRig.listen("/pregnant/baby/item/add");
        tool(add.getWindow().getDecorView(), 6).performClick();
        ScreenRig.idle(500);
        // The care list receives the add screen's result and then reloads, hence the wait.
        StartPath.returnResult(care, add);
        ScreenRig.idle(1500);

        assertEquals(1, uploaded.size());
        // Reads the server's list for the new pregnancy directly, so the assertion covers the
        // upload itself, not only what the screen shows.
        String stored = rig.call("GET", "/parenting/pregnant/baby/data/list/get", "bid=" + pgnt, null).toString();
        assertTrue(stored, stored.contains("Blood pressure fine, next visit in four weeks"));
        String texts = ScreenRig.texts(care.getWindow().getDecorView());
        ScreenRig.save(care.getWindow().getDecorView(), new java.io.File("/tmp/pgnt/prenatal-list.png"));
        assertTrue(texts, texts.contains("Blood pressure fine, next visit in four weeks"));
    }

    /** A user with a born baby and no pregnancy: the parenting tab's Pregnancy page is answered, not a network error. */
    @Test
    public void pregnancyPageOfAUserWithoutPregnancyIsAnswered() throws Exception {
        rig.server.hold("ParentingTab", "type", "{\"type\":1,\"title\":\"Pregnancy\",\"selected\":true}");
        Activity main = rig.mainTab("13800006201");
        // A baby born 300 days ago with no due date set, so the user has no pregnancy.
        BabyData born = new BabyData();
        born.setBirthday(new Date(System.currentTimeMillis() - 300L * 86400000L));
        born.setRelationship(1);
        born.setGender("m");
        born.setRight(1);
        born.setNickName("Leo");
        BTEngine.singleton().getBabyMgr().createBaby(born, "Mom");
        ScreenRig.idle(1000);
        List<Bundle> home = ScreenRig.listen("/parenting/pregnant/homepage/get");
        main.findViewById(R.id.tab_parent).performClick();
        ScreenRig.idle(2500);
        ScreenRig.save(main.getWindow().getDecorView(), new java.io.File("/tmp/pgnt2/pregnancy-none.png"));

        assertFalse(home.isEmpty());
        String texts = ScreenRig.texts(main.getWindow().getDecorView());
        // The page may show any other text, but not the network error string.
        assertFalse(texts, texts.contains(RuntimeEnvironment.getApplication().getString(R.string.err_network)));
    }

    /** A signed-in pregnancy's birth package (through the tools container) and can-I-eat list show their content. */
    @Test
    public void pregnancyToolScreensShowTheirContent() throws Exception {
        // Two packages are held, only the first with isCheck 1; both must show.
        rig.server.hold("ChildbirthPackage", "pkgId", "{\"pkgId\":1,\"isAdd\":1,\"isCheck\":1,\"title\":\"Nursing pads\",\"desc\":\"Two boxes\"}");
        rig.server.hold("ChildbirthPackage", "pkgId", "{\"pkgId\":2,\"isAdd\":1,\"title\":\"Baby wipes\",\"desc\":\"Unscented\"}");
        // Two categories of type 8 fill the can-I-eat grid.
        rig.server.hold("Category", "id", "{\"id\":3,\"name\":\"Fruit\",\"type\":8}");
        rig.server.hold("Category", "id", "{\"id\":4,\"name\":\"Seafood\",\"type\":8}");
        Activity main = rig.mainTab("13800006202");
        BabyData baby = new BabyData();
        Date edc = new Date(System.currentTimeMillis() + 100L * 86400000L);
        baby.setEdcTime(edc);
        baby.setBirthday(edc);
        baby.setRelationship(1);
        baby.setGender("n");
        baby.setRight(1);
        baby.setNickName("Pea");
        BTEngine.singleton().getBabyMgr().createBaby(baby, "Mom");
        ScreenRig.idle(1000);
        long pea = 0;
        // As in setUp, a later baby with the same nickname would replace an earlier match.
        for (BabyData b : BTEngine.singleton().getBabyMgr().getBabyList()) {
            if ("Pea".equals(b.getNickName())) {
                pea = b.getBID();
            }
        }
        // The birth package intent goes through the tools container, which opens the package
        // screen in turn, hence the two StartPath.next calls.
        main.startActivity(com.dw.btime.fragment.container.ToolsContainerActivity.buildIntentToBirthPackage(main, pea, false));
        Activity tools = StartPath.next(main);
        Activity pkg = StartPath.next(tools);
        ScreenRig.idle(1500);
        ScreenRig.save(pkg.getWindow().getDecorView(), new java.io.File("/tmp/pgnt2/birth-package.png"));
        String texts = ScreenRig.texts(pkg.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Nursing pads") && texts.contains("Baby wipes"));

        Activity eat = open(PgntEatActivity.class, intent(PgntEatActivity.class));
        ScreenRig.idle(1000);
        ScreenRig.save(eat.getWindow().getDecorView(), new java.io.File("/tmp/pgnt2/eat.png"));
        texts = ScreenRig.texts(eat.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Fruit") && texts.contains("Seafood"));

        // Fruit opens its foods, each with its eat tags; a food whose tags are dropped shows none after a pull.
        rig.server.hold("LibFood", "id", "{\"id\":31,\"title\":\"Mango\",\"eatStatusList\":[{\"eatType\":2,\"periodName\":\"Late weeks\"}]}");
        android.widget.GridView grid = eat.findViewById(R.id.gridview);
        // The grid's first cell is clicked to open its food list.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity foods = StartPath.next(eat);
        ScreenRig.idle(1500);
        ScreenRig.save(foods.getWindow().getDecorView(), new java.io.File("/tmp/pgnt2/foods.png"));
        texts = ScreenRig.texts(foods.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Mango") && texts.contains("Late weeks"));
        // Id 31 is held again with an empty tag list and no title; after the pull the title must
        // still show and the period name must be gone.
        rig.server.hold("LibFood", "id", "{\"id\":31,\"eatStatusList\":[]}");
        ScreenRig.find(foods.getWindow().getDecorView(), com.dw.btime.view.RefreshableView.class).refresh();
        ScreenRig.idle(1500);
        texts = ScreenRig.texts(foods.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Mango") && !texts.contains("Late weeks"));
    }

    /** From the main tab, the first weight record's form: a lone "." typed in a number field is refused with a tip, not a crash. */
    @Test
    public void aLoneDotInTheWeightFormIsRefused() throws Exception {
        Activity main = rig.mainTab("13800006302");
        BabyData baby = new BabyData();
        Date edc = new Date(System.currentTimeMillis() + 100L * 86400000L);
        baby.setEdcTime(edc);
        baby.setBirthday(edc);
        baby.setRelationship(1);
        baby.setGender("n");
        baby.setRight(1);
        baby.setNickName("Fig");
        BTEngine.singleton().getBabyMgr().createBaby(baby, "Mom");
        ScreenRig.idle(1000);
        long fig = 0;
        for (BabyData b : BTEngine.singleton().getBabyMgr().getBabyList()) {
            if ("Fig".equals(b.getNickName())) {
                fig = b.getBID();
            }
        }
        // Request code 190; the record list then opens the form itself from its start button.
        main.startActivityForResult(new Intent(main, PgntWeightRecordActivity.class).putExtra("bid", fig), 190);
        Activity records = StartPath.next(main);
        // On a pregnancy with no records yet, btn_start opens the first record's form.
        records.findViewById(R.id.btn_start).performClick();
        Activity add = StartPath.next(records);
        // Registered before any submit, so a request from any of the three tries below would be
        // recorded.
        List<Bundle> replies = ScreenRig.listen("/pregnant/weight/add");
        ((EditText) add.findViewById(R.id.et_weight)).setText(".");
        ((EditText) add.findViewById(R.id.et_pre_pgnt_height)).setText("163");
        ((EditText) add.findViewById(R.id.et_pre_pgnt_weight)).setText("54");
        // First try: only the weight is a lone dot, and the other two fields hold valid values.
        tool(add.getWindow().getDecorView(), 6).performClick();
        ScreenRig.idle(800);
        ((EditText) add.findViewById(R.id.et_weight)).setText("61");
        ((EditText) add.findViewById(R.id.et_pre_pgnt_height)).setText(".");
        // Second try: only the height is a lone dot.
        tool(add.getWindow().getDecorView(), 6).performClick();
        ScreenRig.idle(800);
        ((EditText) add.findViewById(R.id.et_pre_pgnt_height)).setText("163");
        ((EditText) add.findViewById(R.id.et_pre_pgnt_weight)).setText(".");
        // Third try: only the pre-pregnancy weight is a lone dot, so each refusal comes from the
        // dot alone.
        tool(add.getWindow().getDecorView(), 6).performClick();
        ScreenRig.idle(800);

        // None of the three tries sent a request, and the form is still open.
        assertTrue(replies.isEmpty());
        assertFalse(add.isFinishing());
    }

    /**
     * From the main tab, a pregnancy's weight records (as the weight record's comment screen opens them): the first
     * record, the pre-pregnancy form, is sent and its evaluation opens with its BMI and the operator's weekly weight
     * ranges drawn.
     */
    @Test
    public void firstWeightRecordOpensItsEvaluation() throws Exception {
        // The server's suggested ranges: one a week of the pregnancy, weeks 0 to 40, as the curve samples them.
        for (int w = 0; w <= 40; w++) {
            // Week w gets low 50000 + 250w and high 52000 + 400w: week 0 spans 50000 to 52000 and
            // week 40 spans 60000 to 68000. The key is null for every hold.
            rig.server.hold("PregnantWeightSuggestRange", null, "{\"week\":" + w + ",\"lowWeight\":" + (50000 + w * 250)
                    + ",\"highWeight\":" + (52000 + w * 400) + "}");
        }
        Activity main = rig.mainTab("13800006301");
        BabyData baby = new BabyData();
        Date edc = new Date(System.currentTimeMillis() + 100L * 86400000L);
        baby.setEdcTime(edc);
        baby.setBirthday(edc);
        baby.setRelationship(1);
        baby.setGender("n");
        baby.setRight(1);
        baby.setNickName("Plum");
        BTEngine.singleton().getBabyMgr().createBaby(baby, "Mom");
        ScreenRig.idle(1000);
        long plum = 0;
        for (BabyData b : BTEngine.singleton().getBabyMgr().getBabyList()) {
            if ("Plum".equals(b.getNickName())) {
                plum = b.getBID();
            }
        }
        // The same request code 190 as in the lone dot test.
        main.startActivityForResult(new Intent(main, PgntWeightRecordActivity.class).putExtra("bid", plum), 190);
        Activity records = StartPath.next(main);
        records.findViewById(R.id.btn_start).performClick();
        Activity add = StartPath.next(records);
        ((EditText) add.findViewById(R.id.et_weight)).setText("61");
        ((EditText) add.findViewById(R.id.et_pre_pgnt_height)).setText("163");
        // A mistake the screen checks: a pre-pregnancy weight out of range; nothing is sent.
        ((EditText) add.findViewById(R.id.et_pre_pgnt_weight)).setText("5");
        tool(add.getWindow().getDecorView(), 6).performClick();
        ScreenRig.idle(800);
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.et_pre_pgnt_weight)).setText("54");
        // With 54 the form is sent; the longer wait covers the two requests of a first record.
        tool(add.getWindow().getDecorView(), 6).performClick();
        ScreenRig.idle(2500);
        assertTrue(add.isFinishing());
        // Handing the add screen's result to the record list makes the list open the evaluation
        // screen, which the next call returns.
        StartPath.returnResult(records, add);
        Activity result = StartPath.next(records);
        ScreenRig.idle(2000);
        ScreenRig.save(result.getWindow().getDecorView(), new java.io.File("/tmp/pgnt3/weight-evaluation.png"));
        ScreenRig.save(records.getWindow().getDecorView(), new java.io.File("/tmp/pgnt3/weight-records.png"));

        assertTrue(result instanceof PgntWeightEvaluationResultActivity);
        assertFalse(result.isFinishing());
        // All 41 weekly ranges, weeks 0 to 40, reached the pregnancy manager for this pregnancy.
        assertEquals(41, BTEngine.singleton().getPregnantMgr().getRangeList(plum).size());
        // The BMI of the pre-pregnancy record: 54 kg at 163 cm, and the gain suggested for it.
        String shown = ScreenRig.texts(result.getWindow().getDecorView());
        // BMI = 54 / 1.63² = 54 / 2.6569 ≈ 20.32, shown to one decimal as 20.3.
        assertTrue(shown, shown.contains("20.3") && shown.contains("11.5-16kg"));
        String texts = ScreenRig.texts(records.getWindow().getDecorView());
        // The record list shows the dated weight of 61.
        assertTrue(texts, texts.contains("61"));
    }
}
