/*
 * Robolectric tests of the course screens, each built against the fake server owned by a
 * ScreenRig. A test stores JSON for a resource kind keyed by an id field through rig.server.hold,
 * opens a screen with Robolectric or by clicking through from another screen, and lets pending
 * work run with ScreenRig.idle. It then checks views, their text and their visibility, and shown
 * dialogs. Some tests save a snapshot of a window under a name through ParentingScreensTest.save.
 * A course detail screen is opened before a chapter screen, so that the course's chapters are
 * loaded when the chapter screen looks one up.
 */
package com.dw.btime.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.testing.ScreenRig;
import static com.dw.btime.testing.ScreenRig.intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * JUnit makes a new instance for each test, so each test gets its own rig, started and stopped
 * around it.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseScreensTest {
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
     * Stores a course reply under "ParentingCourseDetail" keyed on "courseId". The course is not
     * bought, costs 1990 in hundredths and has one module of type 1 whose "data" is the chapter
     * list.
     */
    private void holdCourse(long courseId, String chapters) throws Exception {
        // JsonPrimitive turns the chapter JSON into a quoted, escaped string, so the module's
        // "data" is a JSON string holding JSON. For example, [{"a":1}] becomes "[{\"a\":1}]".
        String module = "{\"type\":1,\"title\":\"Chapters\",\"data\":" + new com.google.gson.JsonPrimitive(chapters) + "}";
        rig.server.hold("ParentingCourseDetail", "courseId", "{\"courseId\":" + courseId
                + ",\"name\":\"Sleep class\",\"sellPrice\":1990,\"hasBought\":false,\"chapterNum\":2,\"modules\":[" + module + "]}");
    }

    @Test
    public void eachCourseScreenOpens() throws Exception {
        // Each row pairs an intent that opens a course screen with the id of a view that screen
        // must contain once set up.
        Object[][] screens = {
                {intent(CourseQualityListActivity.class), R.id.list_view},
                {intent(MyCourseActivity.class), R.id.title_bar},
                {CourseDetailListActivity.buildIntent(RuntimeEnvironment.getApplication(), 77L, null, false), R.id.recycler_view},
                {intent(CourseChapterDetailActivity.class).putExtra("course_Id", 77L).putExtra("chapter_Id", 5L), R.id.player_controller},
                {intent(CourseAudioPlayActivity.class).putExtra("id", 5L), R.id.seekbar},
                {intent(CourseContentActivity.class).putExtra("webview_url", "about:blank"), R.id.webview},
                {intent(CoursePlaylistActivity.class).putExtra("course_id", 77L).putExtra("chapter_id", 5L), R.id.title_bar},
        };
        for (Object[] s : screens) {
            Intent i = (Intent) s[0];
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i)
                    .setup().get();
            // Lets the screen's posted work run before the checks.
            ScreenRig.idle(300);
            // The class name is the assertion message, so a failure names the screen that closed
            // or lacked the view.
            assertFalse(i.getComponent().getClassName(), screen.isFinishing());
            assertNotNull(i.getComponent().getClassName(), screen.findViewById((Integer) s[1]));
        }
    }

    @Test
    public void courseListShowsTheServersCourses() throws Exception {
        // One course is held for the list. The screen should show its name and hide the empty
        // view.
        rig.server.hold("ParentingCourse", "courseId", "{\"courseId\":31,\"name\":\"Baby sign language\",\"speaker\":\"Ann\"}");
        CourseQualityListActivity screen = Robolectric.buildActivity(CourseQualityListActivity.class,
                intent(CourseQualityListActivity.class)).setup().get();
        ScreenRig.idle(1500);

        assertTrue(ScreenRig.texts(screen.findViewById(R.id.list_view)).contains("Baby sign language"));
        assertEquals(View.GONE, screen.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void courseDetailListsItsChaptersAndPrice() throws Exception {
        // Chapters 5 and 6 of course 77. holdCourse sets sellPrice to 1990.
        holdCourse(77, "[{\"chapterId\":5,\"courseId\":77,\"name\":\"Night routine\",\"allowTry\":0,\"duration\":60},"
                + "{\"chapterId\":6,\"courseId\":77,\"name\":\"Naps\",\"allowTry\":1,\"duration\":90}]");
        CourseDetailListActivity screen = Robolectric.buildActivity(CourseDetailListActivity.class,
                CourseDetailListActivity.buildIntent(RuntimeEnvironment.getApplication(), 77L, null, false)).setup().get();
        ScreenRig.idle(1500);

        String shown = ScreenRig.texts(screen.findViewById(R.id.recycler_view));
        assertTrue(shown, shown.contains("Night routine"));
        assertTrue(shown, shown.contains("Naps"));
        // The price is in hundredths.
        assertTrue(((android.widget.TextView) screen.findViewById(R.id.buy_immediate_tv)).getText().toString().contains("19.90"));
    }

    @Test
    public void unknownCourseShowsTheEmptyView() throws Exception {
        // No course is held for id 404, so the detail screen shows the empty view.
        CourseDetailListActivity screen = Robolectric.buildActivity(CourseDetailListActivity.class,
                CourseDetailListActivity.buildIntent(RuntimeEnvironment.getApplication(), 404L, null, false)).setup().get();
        ScreenRig.idle(1500);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void chapterDetailShowsTheChapterOfTheLoadedCourse() throws Exception {
        holdCourse(78, "[{\"chapterId\":8,\"courseId\":78,\"courseName\":\"Sleep class\",\"name\":\"Night routine\",\"allowTry\":0}]");
        // Opened first so that course 78 and its chapter list are loaded before the chapter screen
        // asks for chapter 8.
        Robolectric.buildActivity(CourseDetailListActivity.class,
                CourseDetailListActivity.buildIntent(RuntimeEnvironment.getApplication(), 78L, null, false)).setup();
        ScreenRig.idle(1500);

        CourseChapterDetailActivity screen = Robolectric.buildActivity(CourseChapterDetailActivity.class,
                intent(CourseChapterDetailActivity.class).putExtra("course_Id", 78L).putExtra("chapter_Id", 8L)).setup().get();
        ScreenRig.idle(500);

        String shown = ScreenRig.texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Night routine"));
    }

    @Test
    public void aVideoChapterShowsThePlayerControllerAndAnAudioChapterTheCover() throws Exception {
        // Each test that calls mainTab passes its own number, so the accounts differ between
        // tests.
        rig.mainTab("13800005741");
        // Chapter 11 has a mediaUrl and chapter 12 has none. The assertions below expect a player
        // controller for the first and a hidden one for the second.
        holdCourse(79, "[{\"chapterId\":11,\"courseId\":79,\"name\":\"Bath time\",\"allowTry\":0,\"mediaUrl\":\"http://127.0.0.1/v.mp4\"},"
                + "{\"chapterId\":12,\"courseId\":79,\"name\":\"Lullaby\",\"allowTry\":0}]");
        Robolectric.buildActivity(CourseDetailListActivity.class,
                CourseDetailListActivity.buildIntent(RuntimeEnvironment.getApplication(), 79L, null, false)).setup();
        ScreenRig.idle(1500);

        CourseChapterDetailActivity video = Robolectric.buildActivity(CourseChapterDetailActivity.class,
                intent(CourseChapterDetailActivity.class).putExtra("course_Id", 79L).putExtra("chapter_Id", 11L)).setup().get();
        ScreenRig.idle(300);
        com.dw.btime.parenting.ParentingScreensTest.save(video.getWindow().getDecorView(), "chapter-video");
        assertEquals(View.VISIBLE, video.findViewById(R.id.player_controller).getVisibility());

        CourseChapterDetailActivity audio = Robolectric.buildActivity(CourseChapterDetailActivity.class,
                intent(CourseChapterDetailActivity.class).putExtra("course_Id", 79L).putExtra("chapter_Id", 12L)).setup().get();
        ScreenRig.idle(300);
        assertEquals(View.GONE, audio.findViewById(R.id.player_controller).getVisibility());
        // Off Wi-Fi, the audio chapter asks before it plays on mobile data.
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        com.dw.btime.parenting.ParentingScreensTest.save(ask.getWindow().getDecorView(), "chapter-audio-mobile-data");
        String asked = ScreenRig.texts(ask.getWindow().getDecorView());
        assertTrue(asked, ask.isShowing() && asked.contains("Using mobile data") && asked.contains("Play anyway?"));
    }

    /** A row of "My courses" (as the more tab opens it) opens its course: the course's chapters are drawn. */
    @Test
    public void myCourseRowOpensTheCourse() throws Exception {
        Activity main = rig.mainTab("13800005743");
        // Two courses are held under "ParentingCourse" so that the list has two rows. Only "Sleep
        // class" (81) also gets a detail reply from holdCourse.
        rig.server.hold("ParentingCourse", "courseId", "{\"courseId\":81,\"name\":\"Sleep class\",\"speaker\":\"Dr Ann\"}");
        rig.server.hold("ParentingCourse", "courseId", "{\"courseId\":82,\"name\":\"Baby massage\",\"speaker\":\"Kim\"}");
        holdCourse(81, "[{\"chapterId\":31,\"courseId\":81,\"name\":\"Night routine\",\"allowTry\":0,\"duration\":60},"
                + "{\"chapterId\":32,\"courseId\":81,\"name\":\"Naps\",\"allowTry\":1,\"duration\":90}]");
        main.startActivity(new Intent(main, MyCourseActivity.class));
        // StartPath.next returns the activity started from main, which is the My Courses screen.
        Activity mine = com.dw.btime.login.StartPath.next(main);
        ScreenRig.idle(1500);
        com.dw.btime.parenting.ParentingScreensTest.save(mine.getWindow().getDecorView(), "my-courses");
        android.view.ViewGroup rows = mine.findViewById(R.id.list_view);
        View row = null;
        // Stops at the first row whose text contains "Sleep class". row stays null if none does.
        for (int i = 0; i < rows.getChildCount() && row == null; i++) {
            if (ScreenRig.texts(rows.getChildAt(i)).contains("Sleep class")) {
                row = rows.getChildAt(i);
            }
        }
        // Uses the text of all rows as the failure message, so a missing row shows what was drawn
        // instead.
        assertNotNull(ScreenRig.texts(rows), row);
        assertTrue(ScreenRig.texts(rows), ScreenRig.texts(rows).contains("Baby massage"));
        // Clicking the row starts the course screen, which is picked up from mine with
        // StartPath.next.
        row.performClick();
        Activity course = com.dw.btime.login.StartPath.next(mine);
        ScreenRig.idle(1500);
        com.dw.btime.parenting.ParentingScreensTest.save(course.getWindow().getDecorView(), "my-course-detail");

        // The row must open the course detail list, not another screen.
        assertEquals(CourseDetailListActivity.class, course.getClass());
        String shown = ScreenRig.texts(course.findViewById(R.id.recycler_view));
        assertTrue(shown, shown.contains("Night routine") && shown.contains("Naps"));
    }

    /** A locked lesson of a course the user hasn't bought asks to pay: the alert names the course and its button is labelled. */
    @Test
    public void aLockedLessonOpensThePayAlert() throws Exception {
        Activity main = rig.mainTab("13800005742");
        // Both chapters allow a trial, and holdCourse marks the course as not bought.
        holdCourse(80, "[{\"chapterId\":21,\"courseId\":80,\"name\":\"Bedtime songs\",\"allowTry\":1,\"duration\":60},"
                + "{\"chapterId\":22,\"courseId\":80,\"name\":\"Nap rules\",\"allowTry\":1,\"duration\":90}]");
        // The intent is built from the main tab activity and opened through ScreenRig.open instead
        // of Robolectric.buildActivity.
        Activity screen = ScreenRig.open(CourseDetailListActivity.buildIntent(main, 80L, null, false));
        ScreenRig.idle(1500);
        android.view.ViewGroup rows = screen.findViewById(R.id.recycler_view);
        View row = null;
        for (int i = 0; i < rows.getChildCount() && row == null; i++) {
            if (ScreenRig.texts(rows.getChildAt(i)).contains("Nap rules")) {
                row = rows.getChildAt(i);
            }
        }
        assertNotNull(ScreenRig.texts(rows), row);
        row.performClick();
        ScreenRig.idle(500);

        // The pay alert is the most recent dialog once the click's work has run.
        android.app.Dialog alert = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        com.dw.btime.parenting.ParentingScreensTest.save(alert.getWindow().getDecorView(), "course-pay-alert");
        String shown = ScreenRig.texts(alert.getWindow().getDecorView());
        // "Sleep class" is the course name from holdCourse. The button label is checked against
        // the string resource so that the test follows the app's wording.
        assertTrue(shown, shown.contains("Sleep class") && shown.contains(screen.getString(R.string.str_mall_order_to_pay)));
    }
}
