/*
 * Robolectric tests drive the baby-record screens against the server that ScreenRig runs, then
 * check what they show and what the server holds. Before each test the rig is started and a baby
 * is created; after each test the rig is stopped. Each test builds an activity from an intent that
 * carries "bid", clicks a title-bar or row view, and lets queued work run through ScreenRig.idle.
 * It then checks whether the activity is finishing, the latest toast, the records read back
 * through GET /acti/get, and the text drawn on the screen.
 */
package com.dw.btime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.testing.ScreenRig;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** The baby's timeline: a new record is written, uploaded to the server and shown in the timeline. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // one sandbox for the class: the native stand-ins load once a JVM
public class TimelineScreensTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own rig.
     */
    private final ScreenRig rig = new ScreenRig();
    private long bid;

    @Before
    public void setUp() throws Exception {
        rig.start();
        // The id returned here is the "bid" extra in every intent and the bid query of
        // serverRecords.
        bid = Babies.create("Leo");
    }

    @After
    public void tearDown() {
        // Stopping after each test keeps server state from one test out of the next.
        rig.stop();
    }

    private JsonArray serverRecords() throws Exception {
        // When the reply has no "list", an empty array comes back instead, so
        // emptyRecordIsNotSaved can assert a size of 0.
        JsonArray list = rig.call("GET", "/acti/get", "bid=" + bid, null).getAsJsonArray("list");
        return list == null ? new JsonArray() : list;
    }

    @Test
    public void textRecordIsUploadedAndShowsInTheTimeline() throws Exception {
        Intent add = new Intent(RuntimeEnvironment.getApplication(), AddBabyRecorder.class).putExtra("bid", bid);
        Activity recorder = Robolectric.buildActivity(AddBabyRecorder.class, add).setup().get();
        ((EditText) recorder.findViewById(R.id.et_des)).setText("first steps today");
        ((ViewGroup) recorder.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        // The wait gives the save and the upload time to finish before the asserts run.
        ScreenRig.idle(3000);

        // Finishing is taken as the sign that the recorder accepted the text.
        assertTrue(recorder.isFinishing());
        JsonArray stored = serverRecords();
        assertEquals(1, stored.size());
        // The record the server stores keeps the typed text in its "des" field.
        assertEquals("first steps today", stored.get(0).getAsJsonObject().get("des").getAsString());

        // As the baby's message link opens it (MainTabEntryActivity -> the record list on its timeline route).
        Intent entry = new Intent(RuntimeEnvironment.getApplication(), MainTabEntryActivity.class).putExtra("bid", bid);
        Activity entryScreen = Robolectric.buildActivity(MainTabEntryActivity.class, entry).setup().get();
        // The entry screen finishes straight away and starts another screen;
        // getNextStartedActivity returns the intent it started.
        assertTrue(entryScreen.isFinishing());
        Intent list = shadowOf(entryScreen).getNextStartedActivity();
        // The -1 default makes the assert fail if the route extra is missing.
        assertEquals(ActiListContainerActivity.ROUTER_TIMELINE, list.getIntExtra(ActiListContainerActivity.ROUTER_VALUE, -1));
        // The forwarded intent is used as it is, so the list screen gets the extras the entry
        // screen chose.
        Activity timeline = Robolectric.buildActivity(ActiListContainerActivity.class, list).setup().get();
        ScreenRig.idle(2000);
        String shown = ScreenRig.texts(timeline.getWindow().getDecorView());
        // Passing shown as the message prints all the drawn text when the check fails.
        assertTrue(shown, shown.contains("first steps today"));
    }

    @Test
    public void emptyRecordIsNotSaved() throws Exception {
        Intent add = new Intent(RuntimeEnvironment.getApplication(), AddBabyRecorder.class).putExtra("bid", bid);
        Activity recorder = Robolectric.buildActivity(AddBabyRecorder.class, add).setup().get();
        ((ViewGroup) recorder.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        ScreenRig.idle(1500);

        // Clicking with no description must leave the recorder open and show the error toast.
        assertFalse(recorder.isFinishing());
        assertEquals(recorder.getString(R.string.error_add_new_no_des), ShadowToast.getTextOfLatestToast());
        // The rejected record must not reach the server.
        assertEquals(0, serverRecords().size());
    }

    @Test
    public void entryForABabyTheServerDoesNotKnowShowsATipAndCloses() throws Exception {
        // No baby with this id was created, so the server does not know it.
        Intent entry = new Intent(RuntimeEnvironment.getApplication(), MainTabEntryActivity.class).putExtra("bid", 777777L);
        Activity entryScreen = Robolectric.buildActivity(MainTabEntryActivity.class, entry).setup().get();
        ScreenRig.idle(1500);

        assertTrue(entryScreen.isFinishing());
        // A null here means the entry screen closed without opening any screen.
        assertEquals(null, shadowOf(entryScreen).getNextStartedActivity());
        assertEquals(entryScreen.getString(R.string.str_baby_dynamic_not_exist), ShadowToast.getTextOfLatestToast());
    }

    /** The recorder's privacy row lists the view ranges the user keeps on the server for the baby. */
    @Test
    public void privacyListsTheUsersViewRangesFromTheServer() throws Exception {
        // A range made on another phone of this user: only the server has it.
        rig.call("POST", "/acti/view/range/add", "", "{\"bid\":" + bid + ",\"name\":\"Close family\",\"uidList\":[501,502]}");
        // Another relative's range for the same baby is that relative's own.
        rig.server.hold("ActivityViewRange", "id", "{\"bid\":" + bid + ",\"uid\":999,\"name\":\"Aunt's friends\",\"uidList\":[503]}");
        // Both ranges, one added through the API and one held directly, are on the server before
        // the recorder opens.
        Intent add = new Intent(RuntimeEnvironment.getApplication(), AddBabyRecorder.class).putExtra("bid", bid);
        Activity recorder = Robolectric.buildActivity(AddBabyRecorder.class, add).setup().get();
        recorder.findViewById(R.id.privacy).performClick();
        ScreenRig.idle(300);
        Activity privacy = com.dw.btime.login.StartPath.next(recorder);
        ScreenRig.idle(1000);
        // The privacy screen's drawn view is written to a PNG file before its texts are checked.
        ScreenRig.save(privacy.getWindow().getDecorView(), new java.io.File("/tmp/standin-account/privacy.png"));
        String shown = ScreenRig.texts(privacy.getWindow().getDecorView());
        // Only the range added through the API may show; the one held with uid 999 must not.
        assertTrue(shown, shown.contains("Close family") && !shown.contains("Aunt's friends"));
    }
}
