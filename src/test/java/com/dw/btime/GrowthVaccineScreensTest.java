/*
 * Robolectric screen tests for a baby's growth records and vaccine page. Each test gets its own
 * ScreenRig, started before and stopped after it, and a baby created through the engine. The tests
 * build real activities, click their views, and wait with ScreenRig.idle so requests and replies
 * settle before asserting. Results are checked three ways: requests captured by ScreenRig.listen,
 * data read back from the engine's managers or fetched with rig.call, and row texts rebuilt from
 * each list's adapter. Screen hops follow StartPath.next and returnResult as the user would.
 */
package com.dw.btime;

import static com.dw.btime.testing.ScreenRig.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.container.ToolsContainerActivity;
import com.dw.btime.fragment.tools.VaccineFragment;
import com.dw.btime.testing.ScreenRig;
import com.dw.btime.vaccine.VaccineCellActivity;
import com.dw.btime.view.GrowthListView;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The baby's growth records and vaccine list (the tool pages), against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // one sandbox for the class: the native stand-ins load once a JVM
public class GrowthVaccineScreensTest {
    /**
     * JUnit makes a new test object for each test method, so each test starts with an unused rig.
     */
    private final ScreenRig rig = new ScreenRig();
    /**
     * Tests that sign in with mainTab create their own baby, and only
     * growthHeadTypoIsRefusedNotSavedAsZero stores it back here.
     */
    private long bid;

    @Before
    public void setUp() throws Exception {
        // The rig must be up before Babies.create, which goes through the engine and waits for the
        // reply.
        rig.start();
        bid = Babies.create("Leo");
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the rig is always stopped.
        rig.stop();
    }

    private Activity growthInput() throws InterruptedException {
        // As the growth page's add button opens it.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GrowthInputActivity.class)
                .putExtra("bid", bid).putExtra("add_growth", true);
        // setup() takes the activity through create, start and resume, as opening it would.
        Activity a = Robolectric.buildActivity(GrowthInputActivity.class, i).setup().get();
        ScreenRig.idle(300);
        return a;
    }

    private static void save(Activity a) throws InterruptedException {
        ((ViewGroup) a.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        // Long enough for the add request and its reply to finish before the test asserts.
        ScreenRig.idle(1500);
    }

    /** The texts of a list's rows as its adapter makes them. */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build and bind a fresh view for every row, so
            // rows off screen are read too.
            sb.append(ScreenRig.texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    @Test
    public void growthRecordIsSentAndListedOnTheGrowthPage() throws Exception {
        // Listening starts before the screen acts, so every request to this path is captured.
        List<Bundle> sent = ScreenRig.listen("/growth/add");
        Activity input = growthInput();
        ((EditText) input.findViewById(R.id.et_height)).setText("75.36");
        ((EditText) input.findViewById(R.id.et_weight)).setText("9.2");
        save(input);

        // One save sends exactly one add request.
        assertEquals(1, sent.size());
        List<GrowthData> kept = BTEngine.singleton().getGrowthMgr().getGrowthList(bid, false);
        assertEquals(1, kept.size());
        // Height in tenths of a centimetre rounded to the nearest tenth, weight in grams.
        assertEquals(754, kept.get(0).getHeight().intValue());
        // 9.2 kg is 9200 g.
        assertEquals(9200, kept.get(0).getWeight().intValue());

        Activity page = Robolectric.buildActivity(ToolsContainerActivity.class,
                ToolsContainerActivity.buildIntentToGrowthPage(RuntimeEnvironment.getApplication(), bid, false)).setup().get();
        ScreenRig.idle(1000);
        String shown = rows(find(page.getWindow().getDecorView(), GrowthListView.class));
        // The page shows 754 tenths back as 75.4 and 9200 g as 9.2.
        assertTrue(shown, shown.contains("75.4") && shown.contains("9.2"));
    }

    @Test
    public void growthOutOfRangeIsRefusedBeforeSending() throws Exception {
        List<Bundle> sent = ScreenRig.listen("/growth/add");
        Activity input = growthInput();
        ((EditText) input.findViewById(R.id.et_height)).setText("25");
        save(input);

        // No request at all: the range check happens before anything is sent.
        assertTrue(sent.isEmpty());
        // Refused input keeps the screen open so the user can correct it.
        assertFalse(input.isFinishing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The dialog names the height field, not a general error.
        assertTrue(ScreenRig.texts(d.getWindow().getDecorView()).contains(input.getString(R.string.growth_pls_input_height_correctly)));
    }

    @Test
    public void customVaccineNeedsANameAndIsSent() throws Exception {
        Intent add = new Intent(RuntimeEnvironment.getApplication(), VaccineCellActivity.class)
                .putExtra("bid", bid).putExtra("vaccine_is_add", true).putExtra("vaccine_is_custom_add", true);
        Activity cell = Robolectric.buildActivity(VaccineCellActivity.class, add).setup().get();
        // No name: refused with a tip, nothing sent.
        save(cell);
        // With no name, the screen stays open.
        assertFalse(cell.isFinishing());
        assertEquals(cell.getString(R.string.err_vaccine_custom_name), ShadowToast.getTextOfLatestToast());
        // Read straight from the API, so nothing can have been stored by the refused save.
        assertEquals(0, rig.call("GET", "/vaccine/baby/data/get", "bid=" + bid, null).getAsJsonArray("list").size());

        ((EditText) cell.findViewById(R.id.et_vaccine_name)).setText("Flu shot");
        // Writes a picture of the screen to a file; nothing is asserted on it.
        ScreenRig.save(cell.getWindow().getDecorView(), new java.io.File("/tmp/root3/vaccine-cell.png"));
        save(cell);
        JsonArray stored = rig.call("GET", "/vaccine/baby/data/get", "bid=" + bid, null).getAsJsonArray("list");
        assertEquals(1, stored.size());
        // vaccInfo comes back as a string, and it must contain the typed name.
        assertTrue(stored.toString(), stored.get(0).getAsJsonObject().get("vaccInfo").getAsString().contains("Flu shot"));
    }

    @Test
    public void vaccineListShowsTheBabysVaccines() throws Exception {
        // Seeds a vaccine through the API before the page opens; vaccInfo is a JSON string nested
        // inside the JSON body, hence the double escaping.
        rig.call("POST", "/vaccine/baby/item/add", "", "{\"bid\":" + bid + ",\"status\":1,\"vaccInfo\":\"{\\\"name\\\":\\\"Flu shot\\\"}\"}");
        Activity list = Robolectric.buildActivity(ToolsContainerActivity.class,
                ToolsContainerActivity.buildIntentToVaccine(RuntimeEnvironment.getApplication(), bid, -1, false)).setup().get();
        ScreenRig.idle(1500);
        // The fragment is found by the tag it carries, its class name.
        View vaccines = ((ToolsContainerActivity) list).getSupportFragmentManager()
                .findFragmentByTag(VaccineFragment.class.getName()).getView();
        String shown = rows((ListView) vaccines.findViewById(R.id.list));
        assertTrue(shown, shown.contains("Flu shot"));
    }

    /** A custom vaccine saved on the add screen over the vaccine page is listed when the page shows again. */
    @Test
    public void vaccineAddedOverTheVaccinePageIsListedOnReturn() throws Exception {
        // The controller is kept so the page can be paused and resumed around the add screen, as
        // if covered and uncovered.
        org.robolectric.android.controller.ActivityController<ToolsContainerActivity> page = Robolectric.buildActivity(ToolsContainerActivity.class,
                ToolsContainerActivity.buildIntentToVaccine(RuntimeEnvironment.getApplication(), bid, -1, false)).setup();
        ScreenRig.idle(1500);
        // The add screen covers the page while the user names the vaccine and saves it.
        page.pause();
        Intent add = new Intent(RuntimeEnvironment.getApplication(), VaccineCellActivity.class)
                .putExtra("bid", bid).putExtra("vaccine_is_add", true).putExtra("vaccine_is_custom_add", true);
        Activity cell = Robolectric.buildActivity(VaccineCellActivity.class, add).setup().get();
        ((EditText) cell.findViewById(R.id.et_vaccine_name)).setText("Flu shot");
        save(cell);
        // Resuming is the only point where the page can learn of the new vaccine, so the check
        // below depends on it.
        page.resume();
        ScreenRig.idle(500);
        View vaccines = page.get().getSupportFragmentManager().findFragmentByTag(VaccineFragment.class.getName()).getView();
        String shown = rows((ListView) vaccines.findViewById(R.id.list));
        assertTrue(shown, shown.contains("Flu shot"));
    }

    private static void saveGrowth(Activity input, String height, String weight) throws InterruptedException {
        ((EditText) input.findViewById(R.id.et_height)).setText(height);
        ((EditText) input.findViewById(R.id.et_weight)).setText(weight);
        save(input);
    }

    /** Baby info's height row adds the first record; the growth page's Add a second: the page lists both. */
    @Test
    public void twoGrowthRecordsAreListedAsTwo() throws Exception {
        // Signs in through the main tab; the baby created next, not the one from setUp, is the one
        // used here.
        Activity main = rig.mainTab("13800002204");
        long leo = Babies.create("Leo");
        Activity info = Robolectric.buildActivity(BabyInfoActivity.class, new Intent(main, BabyInfoActivity.class).putExtra("bid", leo)).setup().get();
        ScreenRig.idle(300);
        // With no record yet, this row opens growth input; StartPath.next returns the activity it
        // started.
        info.findViewById(R.id.layout_babyinfo_height_weight).performClick();
        Activity first = com.dw.btime.login.StartPath.next(info);
        saveGrowth(first, "75.4", "9.2");
        // Hands the input's result back to baby info, as the system does when input finishes.
        com.dw.btime.login.StartPath.returnResult(info, first);

        // Once the baby has a record, the same row opens the growth page.
        info.findViewById(R.id.layout_babyinfo_height_weight).performClick();
        Activity page = com.dw.btime.login.StartPath.next(info);
        // The failure message names what actually opened.
        assertTrue(String.valueOf(page), page instanceof ToolsContainerActivity);
        RootScreensTest.tap(RootScreensTest.withText(page.findViewById(R.id.title_bar), page.getString(R.string.str_title_bar_rbtn_add)));
        Activity second = com.dw.btime.login.StartPath.next(page);
        saveGrowth(second, "80.2", "10.5");
        com.dw.btime.login.StartPath.returnResult(page, second);
        ScreenRig.idle(500);
        ScreenRig.save(page.getWindow().getDecorView(), new java.io.File("/tmp/standin-account/growth-list.png"));
        GrowthListView list = find(page.getWindow().getDecorView(), GrowthListView.class);
        // Exactly two rows: one for each saved record.
        assertEquals(2, list.getAdapter().getCount());
        String shown = rows(list);
        assertTrue(shown, shown.contains("75.4") && shown.contains("80.2"));

        // The height tab's curve opens at the baby's age (ten months), where the two records are.
        RootScreensTest.tap(RootScreensTest.withText(page.findViewById(R.id.growth_tab), page.getString(R.string.growth_height_lines_title)));
        ScreenRig.idle(500);
        ScreenRig.save(page.getWindow().getDecorView(), new java.io.File("/tmp/root/growth-height.png"));
        // The graph is looked up inside the pager page tagged 1.
        View graph = find(page.findViewById(R.id.viewpager).findViewWithTag(1), com.dw.btime.view.growth.GrowthGraphView.class);
        // A positive scroll means the curve moved away from its start toward the baby's age.
        assertTrue(String.valueOf(graph.getScrollX()), graph.getScrollX() > 0);
    }

    /**
     * A baby of about three months, whose plan lists vaccines due: once the app goes to the background a vaccine
     * alarm is set; when it goes off, its reminder is posted, and tapping it opens the baby's vaccine page.
     */
    @Test
    public void dueVaccineGetsAnAlarmWhoseReminderOpensTheVaccinePage() throws Exception {
        // Kept as MainTabActivity so onNewIntent can be called on it later.
        MainTabActivity main = (MainTabActivity) rig.mainTab("13800002206");
        // 100 days makes the third hepatitis B dose due but not yet taken.
        long mia = Babies.create("Mia", 100);
        org.robolectric.android.controller.ActivityController<ToolsContainerActivity> page = Robolectric.buildActivity(ToolsContainerActivity.class,
                ToolsContainerActivity.buildIntentToVaccine(main, mia, -1, false)).setup();
        ScreenRig.idle(2000);
        ScreenRig.save(page.get().getWindow().getDecorView(), new java.io.File("/tmp/vaccine/plan.png"));

        // The plan's next vaccine: the user opens it and sets its date (as the plan gives it); back keeps it for the baby.
        ListView plan = (ListView) page.get().getSupportFragmentManager().findFragmentByTag(VaccineFragment.class.getName()).getView().findViewById(R.id.list);
        // The at < 0 check keeps the first match; later matching rows never overwrite it.
        int at = -1;
        for (int i = 0; i < plan.getAdapter().getCount(); i++) {
            at = at < 0 && ScreenRig.texts(plan.getAdapter().getView(i, null, plan)).contains("Hepatitis B (3rd dose)") ? i : at;
        }
        assertTrue(rows(plan), at >= 0);
        plan.performItemClick(null, at + plan.getHeaderViewsCount(), 0);
        Activity cell = com.dw.btime.login.StartPath.next(page.get());
        // No date yet: the row tells the due age beside its label, not over it.
        ScreenRig.idle(300);
        ScreenRig.save(cell.getWindow().getDecorView(), new java.io.File("/tmp/vaccine/cell-due.png"));
        android.widget.TextView due = cell.findViewById(R.id.vaccine_date_text);
        View label = ((ViewGroup) cell.findViewById(R.id.vacc_date_view)).getChildAt(0);
        // The label's right edge must not pass the date text's left edge, so the two do not
        // overlap.
        assertTrue(label.getRight() + " > " + due.getLeft(), label.getRight() <= due.getLeft());
        // The exact text for a baby of 100 days with no date set.
        assertEquals("Due at 6 months · Set the date", due.getText().toString());
        cell.findViewById(R.id.vacc_date_view).performClick();
        // Confirming the date dialog at once keeps the date it opens with.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        ScreenRig.idle(300);
        ScreenRig.save(cell.getWindow().getDecorView(), new java.io.File("/tmp/vaccine/cell.png"));
        ((ViewGroup) cell.findViewById(R.id.title_bar_left)).getChildAt(0).performClick();
        ScreenRig.idle(1500);
        // Back finishes the screen after keeping the date.
        assertTrue(cell.isFinishing());
        com.dw.btime.login.StartPath.returnResult(page.get(), cell);
        // The server's data for this baby now carries a date field.
        assertTrue(rig.call("GET", "/vaccine/baby/data/get", "bid=" + mia, null).toString().contains("vaccDate"));

        // The user leaves the app (Home): the app sets its alarms.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // This process is listed as cached, so the app finds itself in the background when it
        // checks.
        android.app.ActivityManager.RunningAppProcessInfo proc = new android.app.ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        proc.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((android.app.ActivityManager) page.get().getSystemService(android.content.Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(proc));
        // Stopping the last visible screen is what makes the app set its alarms.
        page.pause().stop();
        ScreenRig.idle(1500);
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) page.get().getSystemService(android.content.Context.ALARM_SERVICE));
        // Peeking returns the next alarm without removing it, so it can still be fired below.
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm != null);
        Intent fires = shadowOf(alarm.operation).getSavedIntent();
        // The alarm's intent names this baby and the due vaccine.
        assertEquals(mia, fires.getLongExtra("alarm_baby_id", 0));
        assertEquals("Hepatitis B (3rd dose)", fires.getStringExtra("alarm_vacc_name"));

        // The alarm goes off: the reminder is posted; the user taps it.
        alarms.fireAlarm(alarm);
        // Gives the receiver time to post its reminder.
        ScreenRig.idle(500);
        List<android.app.Notification> posted = shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one reminder is posted for the one due vaccine.
        assertEquals(1, posted.size());
        assertTrue(String.valueOf(posted.get(0).extras), String.valueOf(posted.get(0).extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).contains("Hepatitis B (3rd dose)"));
        posted.get(0).contentIntent.send();
        // Sending the reminder's intent starts an activity, which the shadow application records
        // instead of launching.
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), tapped.getComponent().getClassName());
        main.onNewIntent(tapped); // the main tab is there: the reminder's intent (clear top) comes to it
        // The main tab itself starts the vaccine page from the reminder's extras.
        Activity vaccines = com.dw.btime.login.StartPath.next(main);
        assertTrue(String.valueOf(vaccines), vaccines instanceof ToolsContainerActivity);
        ScreenRig.idle(1000);
        ScreenRig.save(vaccines.getWindow().getDecorView(), new java.io.File("/tmp/vaccine/from-reminder.png"));
        // The page opened from the reminder is for this baby.
        assertEquals(mia, vaccines.getIntent().getLongExtra("bid", 0));
        ListView shown = (ListView) ((ToolsContainerActivity) vaccines).getSupportFragmentManager().findFragmentByTag(VaccineFragment.class.getName()).getView().findViewById(R.id.list);
        assertTrue(rows(shown), rows(shown).contains("Hepatitis B (3rd dose)"));
    }

    /** A head of "." is refused with the head tip, not saved as head 0; corrected, the record keeps its head. */
    @Test
    public void growthHeadTypoIsRefusedNotSavedAsZero() throws Exception {
        // Signs in with another account before creating the baby used here.
        rig.mainTab("13800002261");
        // bid is reassigned so growthInput opens for this baby.
        bid = Babies.create("Leo");
        List<Bundle> sent = ScreenRig.listen("/growth/add");
        Activity input = growthInput();
        ((EditText) input.findViewById(R.id.et_hwidth)).setText(".");
        // Height and weight are valid, so only the "." in the head field can cause the refusal.
        saveGrowth(input, "75.4", "9.2");
        // The typo is refused before anything is sent.
        assertTrue(sent.isEmpty());
        assertFalse(input.isFinishing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(ScreenRig.texts(d.getWindow().getDecorView()).contains(input.getString(R.string.growth_pls_input_hwidth_correctly)));
        // Dismisses the tip so the same screen can be saved again.
        d.findViewById(R.id.confirm_tv).performClick();

        ((EditText) input.findViewById(R.id.et_hwidth)).setText("44.5");
        save(input);
        assertEquals(1, sent.size());
        List<GrowthData> kept = BTEngine.singleton().getGrowthMgr().getGrowthList(bid, false);
        // 44.5 cm is stored as 445 tenths.
        assertEquals(445, kept.get(0).getHead().intValue());
    }

    /** The user sets a plan vaccine's date, then picks its status as it was: back still saves the date. */
    @Test
    public void pickedVaccineDateIsSavedAfterStatusIsPickedAgain() throws Exception {
        Activity main = rig.mainTab("13800002262");
        long mia = Babies.create("Mia", 100);
        org.robolectric.android.controller.ActivityController<ToolsContainerActivity> page = Robolectric.buildActivity(ToolsContainerActivity.class,
                ToolsContainerActivity.buildIntentToVaccine(main, mia, -1, false)).setup();
        ScreenRig.idle(2000);
        // The plan's first-time tip: the user taps its button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // The list is found inside the vaccine fragment's view by its id.
        ListView plan = (ListView) page.get().getSupportFragmentManager().findFragmentByTag(VaccineFragment.class.getName()).getView().findViewById(R.id.list);
        int at = -1;
        for (int i = 0; i < plan.getAdapter().getCount(); i++) {
            at = at < 0 && ScreenRig.texts(plan.getAdapter().getView(i, null, plan)).contains("Hepatitis B (3rd dose)") ? i : at;
        }
        assertTrue(rows(plan), at >= 0);
        // Opens the third hepatitis B dose's row, as a tap would.
        plan.performItemClick(null, at + plan.getHeaderViewsCount(), 0);
        Activity cell = com.dw.btime.login.StartPath.next(page.get());
        ScreenRig.idle(300);
        cell.findViewById(R.id.vacc_date_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        ScreenRig.idle(300);
        // The status row's dialog: the user picks the status the vaccine already has.
        String status = ScreenRig.texts(cell.findViewById(R.id.vaccine_status_view));
        cell.findViewById(R.id.vaccine_status_view).performClick();
        ListView statuses = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Picks item 1 when the status row already shows the second status label, and item 0
        // otherwise, so the status chosen equals the current one.
        statuses.performItemClick(null, status.contains(cell.getResources().getStringArray(R.array.vaccine_status)[1]) ? 1 : 0, 0);
        ScreenRig.idle(300);
        ((ViewGroup) cell.findViewById(R.id.title_bar_left)).getChildAt(0).performClick();
        ScreenRig.idle(1500);
        assertTrue(cell.isFinishing());
        // The date set earlier survives picking the status again.
        assertTrue(rig.call("GET", "/vaccine/baby/data/get", "bid=" + mia, null).toString().contains("vaccDate"));
        page.pause().stop().destroy();
    }

    /** A new user's baby of ten months: the vaccine page lists the plan the server ships, due ones first. */
    @Test
    public void vaccinePlanIsListedForANewBaby() throws Exception {
        Activity main = rig.mainTab("13800002205");
        long leo = Babies.create("Leo");
        org.robolectric.android.controller.ActivityController<ToolsContainerActivity> page = Robolectric.buildActivity(ToolsContainerActivity.class,
                ToolsContainerActivity.buildIntentToVaccine(main, leo, -1, false)).setup();
        Activity list = page.get();
        ScreenRig.idle(2000);
        ScreenRig.save(list.getWindow().getDecorView(), new java.io.File("/tmp/standin-account/vaccine-list.png"));
        View vaccines = ((ToolsContainerActivity) list).getSupportFragmentManager()
                .findFragmentByTag(VaccineFragment.class.getName()).getView();
        ListView plan = (ListView) vaccines.findViewById(R.id.list);
        String shown = rows(plan);
        // The plan the server ships includes both the first and the last vaccines checked for.
        assertTrue(shown, shown.contains("BCG") && shown.contains("Measles and rubella"));
        // The vaccines the baby has had (due before today) read done at this first opening.
        for (int i = 0; i < plan.getAdapter().getCount(); i++) {
            String row = ScreenRig.texts(plan.getAdapter().getView(i, null, plan));
            // BCG and the second polio dose fall before ten months, so they must already read
            // done.
            if (row.contains("BCG") || row.contains("Polio (2nd dose)")) {
                // "Not done" is excluded so the row's positive label is really the one shown.
                assertTrue(row, row.contains("Done") && !row.contains("Not done"));
            }
        }
        page.pause().stop().destroy(); // left: its page hears no more of the app's messages (a later test's baby may share its id)
    }
}
