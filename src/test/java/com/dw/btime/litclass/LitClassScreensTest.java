/*
 * Robolectric tests that drive the app's little-class screens against the server the ScreenRig
 * runs, as a teacher of the class would use them. Each test starts the rig and, through ClassRows,
 * seeds class CID with the signed-in user as a teacher. Tests that need their own user first clear
 * the app's class list with forgetClasses and sign in again through rig.mainTab. Screens are
 * opened either directly with open(), or by clicking through from the main tab, where
 * StartPath.next follows the screen a click started and StartPath.returnResult hands its result
 * back. Assertions check both the text a screen shows and what reached the server, read back with
 * rig.call or captured with ScreenRig.listen.
 */
package com.dw.btime.litclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.testing.ScreenRig;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Little-class screens for a class the signed-in user teaches: every screen, posting a dynamic, notices and homework. */
@RunWith(RobolectricTestRunner.class)
public class LitClassScreensTest {
    /**
     * Every screen intent carries this id under lit_class_id, and setUp seeds this class, so
     * screens that look the class up in the app find it.
     */
    private static final long CID = 77;
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own rig.
     */
    private final ScreenRig rig = new ScreenRig();

    /**
     * The order matters: the rig must be running before ClassRows posts the class and its members
     * to its server.
     */
    @Before
    public void setUp() throws Exception {
        rig.start();
        // Right 1 is the value that the big test's check on getRight calls the head teacher, so
        // the signed-in user starts as this class's head teacher.
        ClassRows.create(rig, CID, "Sunflower", 1);
        // The teacher row uses the signed-in user's uid, so the app treats that user as a teacher
        // of class CID.
        ClassRows.members(rig, CID, BTEngine.singleton().getUserMgr().getUID());
    }

    /**
     * Runs after every test, including a failed one, so the rig is always stopped before the next
     * test starts its own.
     */
    @After
    public void tearDown() {
        rig.stop();
    }

    /**
     * The base intent for a class screen; callers chain any further extras that screen reads onto
     * the returned intent.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("lit_class_id", CID);
    }

    /**
     * setup() takes the activity through create, start and resume. The idle then gives the work
     * the screen started in those steps time to finish before the test looks at it.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        ScreenRig.idle(400);
        return a;
    }

    /** Posts through the screen's save tool (TitleBar tool 6) and lets the upload run. */
    private static void save(Activity a) throws InterruptedException {
        // The longer idle after the click lets the posted content go out and its reply come back
        // before the caller checks isFinishing or the server's list.
        com.dw.btime.bpgnt.PgntScreensTest.tool(a.getWindow().getDecorView(), 6).performClick();
        ScreenRig.idle(2500);
    }

    /** The class's activities at the stand-in. */
    private JsonArray posted() throws Exception {
        // Reads the activities back from the server rather than from the app, so an empty array
        // means nothing was sent.
        return rig.call("GET", "/litclass/acti/list/get", "cid=" + CID, null).getAsJsonArray("activities");
    }

    /**
     * Opens each screen with the extras its caller passes and records every failure, so one run
     * names every broken screen.
     */
    @Test
    public void everyClassScreenOpensWithItsCallersExtras() throws Exception {
        // This uid fills the relationship screen's id extra as the teacher's own user id.
        long uid = BTEngine.singleton().getUserMgr().getUID();
        // The columns are the screen class, the intent it is opened with, and a view id it must
        // contain. An id of 0 checks only that the screen did not close itself.
        // AddClassNoticeActivity is listed twice, as add type 1 and add type 3, and only type 3 is
        // expected to have the end-time row that the homework test uses. The create screen's
        // intent alone has no class id.
        Object[][] table = {
                {LitClassCreateActivity.class, new Intent(RuntimeEnvironment.getApplication(), LitClassCreateActivity.class), R.id.lit_class_name},
                {LitClassTeacherInfoActivity.class, intent(LitClassTeacherInfoActivity.class).putExtra("lit_class_name", "Sunflower")
                        .putExtra("lit_school_name", "Oak School"), R.id.lit_class_name},
                {LitClassTypeSelectActivity.class, intent(LitClassTypeSelectActivity.class)
                        .putExtra("type", LitClassUtils.ISelect.TEACH_JOB), R.id.title_bar},
                {LitClassAddTypeActivity.class, intent(LitClassAddTypeActivity.class)
                        .putExtra("type", LitClassUtils.ISelect.TEACH_JOB), R.id.custom_et},
                {LitClassInfoActivity.class, intent(LitClassInfoActivity.class).putExtra("id", CID), R.id.lit_class_name_view},
                {LitClassMemberListActivity.class, intent(LitClassMemberListActivity.class).putExtra("id", CID), R.id.title_bar},
                {LitClassCheckInActivity.class, intent(LitClassCheckInActivity.class).putExtra("id", CID), R.id.list},
                {LitClassInviteActivity.class, intent(LitClassInviteActivity.class).putExtra("id", CID)
                        .putExtra("lit_class_student_id", 0L).putExtra("lit_class_is_teacher", false), R.id.title_bar},
                {InputPhoneInviteActivity.class, intent(InputPhoneInviteActivity.class), R.id.title_bar},
                {LitClassInviteTeacherActivity.class, intent(LitClassInviteTeacherActivity.class).putExtra("id", CID), R.id.phone_view},
                {LitClassInviteResultActivity.class, intent(LitClassInviteResultActivity.class).putExtra("lit_class_phone", "13800000000")
                        .putExtra("lit_class_name", "Ms Wu"), R.id.title_bar},
                {LitClassCompleteShipActivity.class, intent(LitClassCompleteShipActivity.class).putExtra("id", CID), R.id.title_bar},
                {LitClassBabyInfoListActivity.class, intent(LitClassBabyInfoListActivity.class)
                        .putExtra("lit_class_student_id", ClassRows.SID), R.id.title_bar},
                {LitClassBabyInfoEditActivity.class, intent(LitClassBabyInfoEditActivity.class)
                        .putExtra("lit_class_student_id", ClassRows.SID), R.id.name_view},
                {LitClassRelationShipActivity.class, intent(LitClassRelationShipActivity.class).putExtra("id", uid)
                        .putExtra("lit_class_is_teacher", true), R.id.name_view},
                {LitClassRelationShipEditActivity.class, intent(LitClassRelationShipEditActivity.class).putExtra("id", ClassRows.PARENT_UID)
                        .putExtra("lit_class_student_id", ClassRows.SID).putExtra("lit_class_is_teacher", false), R.id.name_view},
                {LitClassSelectBabyActivity.class, intent(LitClassSelectBabyActivity.class).putExtra("type", 1), R.id.title_bar},
                {AddClassRecorder.class, intent(AddClassRecorder.class), R.id.et_des},
                {AddClassNoticeActivity.class, intent(AddClassNoticeActivity.class).putExtra("from_lit_class_add_type", 1), R.id.et_des},
                {AddClassNoticeActivity.class, intent(AddClassNoticeActivity.class).putExtra("from_lit_class_add_type", 3), R.id.end_time_view},
                {WorkSubmitTypeActivity.class, intent(WorkSubmitTypeActivity.class), R.id.list},
                {LitClassNoticeListActivity.class, intent(LitClassNoticeListActivity.class).putExtra("type", 1), R.id.update_bar},
                {UploadHomeWorkListActivity.class, intent(UploadHomeWorkListActivity.class), R.id.list},
                {SubmitHomeworkActivity.class, intent(SubmitHomeworkActivity.class).putExtra("actId", 1L), R.id.et_des},
                {AddRemarkActivity.class, intent(AddRemarkActivity.class).putExtra("lit_class_homework_hid", 1L)
                        .putExtra("actId", 1L), R.id.rb_remark},
                {LitClassNoticeDetailActivity.class, intent(LitClassNoticeDetailActivity.class).putExtra("actId", 1L), R.id.root},
                {LitClassWorkDetailActivity.class, intent(LitClassWorkDetailActivity.class).putExtra("actId", 1L), R.id.root},
                {LitAddRecoder.class, intent(LitAddRecoder.class), 0},
                {LitClassActDetailBaseActivity.class, intent(LitClassActDetailBaseActivity.class), 0},
        };
        // Failures are collected rather than asserted row by row, so a single run reports them
        // all.
        StringBuilder failed = new StringBuilder();
        for (Object[] row : table) {
            // Column 0 of each row holds an Activity subclass, which the cast relies on.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) row[0];
            try {
                Activity a = open(screen, (Intent) row[1]);
                // A screenshot of each opened screen is kept, named after the screen's simple
                // name.
                ScreenRig.save(a.getWindow().getDecorView(), new java.io.File("/tmp/litclass/lc-" + screen.getSimpleName() + ".png"));
                // The view id is unboxed here; 0 means the row has no view to check.
                int view = (Integer) row[2];
                // A screen that is finishing right after setup counts as a failure, because it
                // closed itself with these extras.
                if (a.isFinishing() || (view != 0 && a.findViewById(view) == null)) {
                    failed.append(screen.getSimpleName()).append(a.isFinishing() ? " finished; " : " lacks its view; ");
                }
            } catch (RuntimeException e) {
                // Only RuntimeExceptions are caught, so a checked exception still ends the test.
                // The first app frame is recorded so the report points into app code rather than
                // into Robolectric.
                failed.append(screen.getSimpleName()).append(' ').append(e).append(" at ").append(appFrame(e)).append("; ");
            }
        }
        // Comparing against the empty string makes the failure message the full list of broken
        // screens.
        assertEquals("", failed.toString());
    }

    /**
     * Types a description into the post screen, saves it, and checks the screen closed, one
     * request went out, and the server stored that text.
     */
    @Test
    public void postedClassDynamicReachesTheStandIn() throws Exception {
        // The listener is registered before the screen opens, so the post's request is captured.
        List<Bundle> sent = ScreenRig.listen("/litclass/acti/new");
        AddClassRecorder post = open(AddClassRecorder.class, intent(AddClassRecorder.class));
        ((EditText) post.findViewById(R.id.et_des)).setText("Planting day");
        save(post);

        assertTrue(post.isFinishing());
        // Exactly one request: a second would mean the post was sent twice.
        assertEquals(1, sent.size());
        JsonArray acts = posted();
        assertEquals(1, acts.size());
        // The server's copy carries the typed text under des.
        assertEquals("Planting day", acts.get(0).getAsJsonObject().get("des").getAsString());
    }

    /** A like from the dynamic's detail screen (its quick-like handler, as its like buttons call it) reaches the stand-in. */
    @Test
    public void likedDynamicReachesTheStandIn() throws Exception {
        // The dynamic is created straight on the server, and its actid is taken from the reply's
        // activity object.
        long actId = rig.call("POST", "/litclass/acti/new", "", "{\"cid\":" + CID + ",\"des\":\"Sports day\",\"actiTime\":"
                + System.currentTimeMillis() + "}").getAsJsonObject("activity").get("actid").getAsLong();
        // The class home's refresh keeps the class's dynamics for the detail screen.
        BTEngine.singleton().getLitClassMgr().refreshAll(CID, 0, 0, "class");
        // Gives the refresh time to store the class's dynamics before the detail screen opens.
        ScreenRig.idle(1500);
        // Listening starts only now, so only the like request is counted, not the earlier refresh
        // traffic.
        List<Bundle> replies = ScreenRig.listen("/litclass/acti/quicklike/add");
        LitClassCommentActivity detail = open(LitClassCommentActivity.class, intent(LitClassCommentActivity.class)
                .putExtra("from_lit_class", true).putExtra("actId", actId).putExtra("year", 0).putExtra("month", 0));
        // A detail screen that stays open has found the dynamic among those the refresh kept.
        assertFalse(detail.isFinishing());
        // The quick-like handler is called directly, as the doc comment above says the like
        // buttons call it.
        detail.addQuickLike(1);
        ScreenRig.idle(1500);

        // One reply for one like.
        assertEquals(1, replies.size());
    }

    /** A like changed on the dynamic's detail while the server can't be reached shows once when the detail opens again. */
    @Test
    public void likeChangedWhileOfflineShowsOnce() throws Exception {
        // The same dynamic setup as the like test: created on the server, then kept by the class
        // refresh.
        long actId = rig.call("POST", "/litclass/acti/new", "", "{\"cid\":" + CID + ",\"des\":\"Sports day\",\"actiTime\":"
                + System.currentTimeMillis() + "}").getAsJsonObject("activity").get("actid").getAsLong();
        BTEngine.singleton().getLitClassMgr().refreshAll(CID, 0, 0, "class");
        ScreenRig.idle(1500);
        // One intent is reused for all three openings, so each opens the same dynamic.
        Intent open = intent(LitClassCommentActivity.class).putExtra("from_lit_class", true).putExtra("actId", actId)
                .putExtra("year", 0).putExtra("month", 0);
        BTEngine.singleton().getConfig().setServerUrl(3, "http://127.0.0.1:9"); // offline: the likes wait to be sent
        // The screen opens while the server URL points at the unreachable address, so the likes
        // cannot be sent.
        LitClassCommentActivity detail = open(LitClassCommentActivity.class, open);
        // The first like is set, then the screen is closed and opened again.
        detail.addQuickLike(1);
        ScreenRig.idle(1500);
        detail.finish();
        detail = open(LitClassCommentActivity.class, open);
        // A second like kind on the reopened screen, replacing the first while both are still
        // unsent.
        detail.addQuickLike(2);
        ScreenRig.idle(1500);
        detail.finish();
        // The third opening is built while still offline, so what it shows comes from the likes
        // the app holds and not from the server.
        detail = open(LitClassCommentActivity.class, open);
        // The rig's server address is put back after the third opening is built, so the text check
        // below reads the screen as it was built offline.
        BTEngine.singleton().getConfig().setServerUrl(3, rig.server.url());
        String texts = ScreenRig.texts(detail.getWindow().getDecorView());
        // The screen must show the love-like text and not the cute-like text; the texts string is
        // the failure message.
        assertTrue(texts, texts.contains(detail.getString(R.string.str_quicklike_love)));
        assertFalse(texts, texts.contains(detail.getString(R.string.str_quicklike_cute)));
    }

    /** A post with no text and no media is refused on the screen and nothing is sent. */
    @Test
    public void emptyPostIsNotSent() throws Exception {
        // No text and no media are entered before saving.
        AddClassRecorder post = open(AddClassRecorder.class, intent(AddClassRecorder.class));
        save(post);

        // A refused post keeps the screen open, and the server's list stays empty.
        assertFalse(post.isFinishing());
        assertEquals(0, posted().size());
    }

    /** Eleven photos picked for a post: tapping the eleventh opens it large, as any other photo. */
    @Test
    public void eleventhOfElevenPhotosOpensWhenTapped() throws Exception {
        // Builds eleven real JPEG files and their dates, which the post screen receives as if they
        // had been picked.
        java.util.ArrayList<String> files = new java.util.ArrayList<>();
        // One date per file; the screen receives this array under filedate, alongside the file
        // names.
        long[] dates = new long[11];
        for (int i = 0; i < 11; i++) {
            // Each photo is a small 64 by 48 bitmap, compressed at quality 90, so the screen has
            // real images to decode.
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
            java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/class" + i + ".jpg");
            // The DCIM folder under external storage may not exist yet, so it is created before
            // the first write.
            file.getParentFile().mkdirs();
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            files.add(file.getPath());
            dates[i] = System.currentTimeMillis();
        }
        // The picked files and their dates reach the screen through its filename and filedate
        // extras.
        AddClassRecorder post = open(AddClassRecorder.class, intent(AddClassRecorder.class)
                .putStringArrayListExtra("filename", files).putExtra("filedate", dates));
        android.support.v7.widget.RecyclerView zone = post.findViewById(R.id.photo_zone);
        // Position 10 is the eleventh photo, since positions count from zero. findViewByPosition
        // returns null for an item that has not been laid out.
        zone.getLayoutManager().findViewByPosition(10).performClick();
        ScreenRig.idle(300);

        // The screen the tap started is read from Robolectric's record of started activities.
        Intent large = org.robolectric.Shadows.shadowOf(post).getNextStartedActivity();
        // The large view is expected to be DeleteLargeViewActivity; a null intent is compared as
        // null, so this assertion fails rather than throwing.
        assertEquals(com.dw.btime.media.largeview.DeleteLargeViewActivity.class.getName(), large == null ? null : large.getComponent().getClassName());
        // The large view must open at the tapped photo, index 10; -1 is only the default when the
        // extra is missing.
        assertEquals(10, large.getIntExtra("position", -1));
    }

    /** Homework goes to chosen students: with none chosen it is refused on the screen and nothing is sent. */
    @Test
    public void homeworkWithNoStudentChosenIsNotSent() throws Exception {
        // Add type 3 is the homework form, and no range of students is chosen before saving.
        AddClassNoticeActivity add = open(AddClassNoticeActivity.class,
                intent(AddClassNoticeActivity.class).putExtra("from_lit_class_add_type", 3));
        ((EditText) add.findViewById(R.id.et_des)).setText("Draw your family");
        save(add);

        // A refused homework keeps the screen open, and nothing reaches the server.
        assertFalse(add.isFinishing());
        assertEquals(0, posted().size());
    }

    @Test
    public void postedNoticeShowsInTheNoticeList() throws Exception {
        // Add type 1 is the notice form used by the notice list's test below.
        AddClassNoticeActivity add = open(AddClassNoticeActivity.class,
                intent(AddClassNoticeActivity.class).putExtra("from_lit_class_add_type", 1));
        ((EditText) add.findViewById(R.id.et_des)).setText("Picnic on Friday");
        ScreenRig.save(add.getWindow().getDecorView(), new java.io.File("/tmp/litclass/class-notice-add.png"));
        save(add);
        // The notice reached the server before the list is opened.
        assertEquals(1, posted().size());

        // Type 1 opens the notice list.
        LitClassNoticeListActivity list = open(LitClassNoticeListActivity.class,
                intent(LitClassNoticeListActivity.class).putExtra("type", 1));
        // Gives the list time to load from the server.
        ScreenRig.idle(1500);
        String texts = ScreenRig.texts(list.getWindow().getDecorView());
        // The server's activities are appended to the failure message, so a miss shows what the
        // server held.
        assertTrue(texts + posted(), texts.contains("Picnic on Friday"));
    }

    /** A dynamic the app no longer holds: its remark page still opens, and its edit screen closes. */
    @Test
    public void screensOfAMissingDynamicOpenWithoutACrash() throws Exception {
        // 999 is an actid that the app does not hold. Detail type 1 opens the remark page, which
        // must stay open.
        Activity remark = open(LitClassWorkDetailActivity.class, intent(LitClassWorkDetailActivity.class)
                .putExtra("actId", 999L).putExtra("lit_class_detail_type", 1));
        assertFalse(remark.isFinishing());
        // In edit mode, a post screen with an unknown actid must close itself rather than crash.
        AddClassRecorder edit = open(AddClassRecorder.class, intent(AddClassRecorder.class)
                .putExtra("from_edit", true).putExtra("actId", 999L));
        assertTrue(edit.isFinishing());
        // The same check for the notice form in edit mode.
        AddClassNoticeActivity editNotice = open(AddClassNoticeActivity.class, intent(AddClassNoticeActivity.class)
                .putExtra("from_lit_class_add_type", 1).putExtra("from_edit", true).putExtra("actId", 999L));
        assertTrue(editNotice.isFinishing());
    }

    /**
     * Returns the first stack frame in the app's package that is not in a test class, so failures
     * point at app code.
     */
    private static StackTraceElement appFrame(Throwable e) {
        for (StackTraceElement f : e.getStackTrace()) {
            // Frames of Robolectric, Android and the test helpers are skipped, because their class
            // names fall outside the app package or contain Test.
            if (f.getClassName().startsWith("com.dw.btime") && !f.getClassName().contains("Test")) {
                return f;
            }
        }
        // Returns null when no frame matches; the caller's StringBuilder then appends the text
        // null.
        return null;
    }

    /**
     * One user's path through the feature: create a class, see it and its members, post a notice
     * and a homework, invite a teacher, and return to the baby list.
     */
    @Test
    public void teacherCreatesAClassAndSeesItListedWithItsMembers() throws Exception {
        // Class types and teacher jobs are the server's, as an operator puts them there.
        String kindergarten = RuntimeEnvironment.getApplication().getString(R.string.str_lit_class_type_kindergarten);
        // The class type is seeded on the server under the kindergarten name, so the create
        // screen's type list offers it.
        rig.server.hold("LitClassType", null, "{\"content\":\"" + kindergarten + "\",\"serverDefinate\":1}");
        // The job's supportClassType is a JSON array inside a string, naming the kindergarten
        // type, so the job is listed for classes of that type.
        rig.server.hold("TeacherJob", null, "{\"content\":\"Head teacher\",\"serverDefinate\":1,\"supportClassType\":\"[\\\"" + kindergarten + "\\\"]\"}");
        // A submit type that the homework form offers later in this test.
        rig.server.hold("HomeWorkSubmitType", null, "{\"type\":1,\"typeDes\":\"Photos\",\"serverDefinate\":1}");
        // Without this, setUp's class would make the list check below see two classes.
        forgetClasses(); // the class this test class's setup hands the app
        // The invitee signs in first, so the server holds a user for that phone before the
        // invitation is sent.
        rig.mainTab("13800007305"); // a teacher-to-be, who will be invited by phone
        // Kept to check later that the invited teacher is stored with this user's uid.
        long invitee = BTEngine.singleton().getUserMgr().getUID();
        // The main user signs in last, so the screens below run as this user.
        Activity main = rig.mainTab("13800007301");
        long uid = BTEngine.singleton().getUserMgr().getUID();

        // As the baby list's "create class" menu opens it.
        main.startActivityForResult(new Intent(main, LitClassCreateActivity.class), 179);
        // The create screen that the click above started.
        Activity create = com.dw.btime.login.StartPath.next(main);
        // The type row's selector picks the seeded kindergarten type.
        pick(create, R.id.lit_class_type, kindergarten);
        ((EditText) create.findViewById(R.id.lit_class_name).findViewById(R.id.name_et)).setText("Class 7301");
        ((EditText) create.findViewById(R.id.lit_school_name).findViewById(R.id.name_et_school)).setText("Oak School");
        // Opens the area picker dialog.
        create.findViewById(R.id.lit_class_area).performClick();
        ScreenRig.idle(500);
        // The most recent dialog is the area picker just opened.
        android.app.Dialog area = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The user turns each wheel to its row: Jiangsu (the tenth province), its second city, that city's third district.
        ((com.dw.btime.view.dialog.BTWheelView) area.findViewById(R.id.provice)).setselection(9, true, true);
        ((com.dw.btime.view.dialog.BTWheelView) area.findViewById(R.id.city)).setselection(1, true, true);
        ((com.dw.btime.view.dialog.BTWheelView) area.findViewById(R.id.area)).setselection(2, true, true);
        // Confirming the dialog writes the chosen area into the form.
        area.findViewById(R.id.confirm_tv).performClick();
        ScreenRig.idle(300);
        // This title bar tool leads on from the create form to the teacher info screen.
        com.dw.btime.bpgnt.PgntScreensTest.tool(create.getWindow().getDecorView(), 2).performClick();
        ScreenRig.idle(300);
        // The teacher info screen started by that tool.
        Activity teacher = com.dw.btime.login.StartPath.next(create);
        // A mistake the screen checks: no job chosen yet.
        ((EditText) teacher.findViewById(R.id.lit_class_name).findViewById(R.id.name_et)).setText("Ms Lin");
        // Submitting with a name but no job must leave the screen open.
        com.dw.btime.bpgnt.PgntScreensTest.tool(teacher.getWindow().getDecorView(), 11).performClick();
        ScreenRig.idle(500);
        assertFalse(teacher.isFinishing());
        // Once the seeded job is picked, the same submit creates the class and closes the screen.
        pick(teacher, R.id.lit_class_job, "Head teacher");
        com.dw.btime.bpgnt.PgntScreensTest.tool(teacher.getWindow().getDecorView(), 11).performClick();
        ScreenRig.idle(1500);
        assertTrue(teacher.isFinishing());
        // The new class id comes back in the result intent, under the same key the screens use.
        long cid = org.robolectric.Shadows.shadowOf(teacher).getResultIntent().getLongExtra("lit_class_id", 0);
        assertTrue(cid > 0);
        // The server keeps location as a JSON string inside the class object, so it is parsed a
        // second time.
        com.google.gson.JsonObject where = com.google.gson.JsonParser.parseString(rig.call("GET", "/litclass/class/get/by/cid", "cid=" + cid, null)
                .getAsJsonObject("litClass").get("location").getAsString()).getAsJsonObject();
        // Province, city and district, joined with spaces, must match the rows turned on the
        // wheels above.
        assertEquals("江苏 无锡市 滨湖区", where.get("province").getAsString() + " " + where.get("city").getAsString() + " " + where.get("district").getAsString());

        // The user's classes, as the baby list asks for them, and the class's members.
        com.dw.btime.login.StartPath.returnResult(create, teacher);
        com.dw.btime.login.StartPath.returnResult(main, create);
        // Clearing the app's classes before the refresh means the list below holds only what the
        // server returns.
        forgetClasses();
        // The refresh the baby list makes for the user's classes.
        BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList();
        ScreenRig.idle(1500);
        List<com.dw.btime.dto.litclass.LitClass> listed = BTEngine.singleton().getLitClassMgr().getLitClassList();
        // Exactly one class, because setUp's class was cleared.
        assertEquals(1, listed.size());
        assertEquals("Class 7301", listed.get(0).getName());
        // The class reply marks its creator as head teacher with right 1.
        assertEquals(1, (int) listed.get(0).getRight()); // its head teacher
        // The members screen reads the class from both the id and lit_class_id extras, so both
        // carry the new cid.
        Activity members = open(LitClassMemberListActivity.class, intent(LitClassMemberListActivity.class).putExtra("id", cid).putExtra("lit_class_id", cid));
        ScreenRig.idle(1500);
        String shown = ScreenRig.texts(members.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Ms Lin"));
        // The first teacher the class manager holds is the signed-in creator.
        assertEquals(uid, (long) BTEngine.singleton().getLitClassMgr().getTeacherList(cid).get(0).getUid());
        ScreenRig.save(members.getWindow().getDecorView(), new java.io.File("/tmp/litclass/class-members.png"));

        // The class from the baby list: its zone's notices, empty, whose publish button posts a notice.
        android.widget.ListView babies = main.findViewById(R.id.babylist);
        for (int i = 0; i < babies.getChildCount(); i++) {
            if (ScreenRig.texts(babies.getChildAt(i)).contains("Class 7301")) {
                babies.performItemClick(babies.getChildAt(i), babies.getFirstVisiblePosition() + i, 0);
                break;
            }
        }
        // Gives the class zone time to open in the main tab before its buttons are used.
        ScreenRig.idle(1000);
        // The zone's notice button opens the notice list, which is still empty.
        main.findViewById(R.id.notice_view).performClick();
        Activity notices = com.dw.btime.login.StartPath.next(main);
        ScreenRig.idle(1000);
        ScreenRig.save(notices.getWindow().getDecorView(), new java.io.File("/tmp/litclass/class-notices-empty.png"));
        // The empty list's publish button opens the notice form.
        notices.findViewById(R.id.publish_tv).performClick();
        Activity notice = com.dw.btime.login.StartPath.next(notices);
        ((EditText) notice.findViewById(R.id.et_des)).setText("Sports day on Monday");
        ScreenRig.save(notice.getWindow().getDecorView(), new java.io.File("/tmp/litclass/class-notice-add.png"));
        // Posts the notice through the form's save tool.
        save(notice);
        assertTrue(notice.isFinishing());
        // The form's result goes back to the notice list.
        com.dw.btime.login.StartPath.returnResult(notices, notice);
        // The notice list is opened again from the zone, so the list is loaded fresh from the
        // server.
        main.findViewById(R.id.notice_view).performClick();
        notices = com.dw.btime.login.StartPath.next(main);
        ScreenRig.idle(1500);
        ScreenRig.save(notices.getWindow().getDecorView(), new java.io.File("/tmp/litclass/class-notices.png"));
        shown = ScreenRig.texts(notices.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Sports day on Monday"));
        // tapRow returns the list screen, so next follows the detail screen started by the tap.
        Activity detail = com.dw.btime.login.StartPath.next(tapRow(notices, "Sports day on Monday"));
        ScreenRig.idle(1000);
        ScreenRig.save(detail.getWindow().getDecorView(), new java.io.File("/tmp/litclass/class-notice-detail.png"));
        shown = ScreenRig.texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Sports day on Monday"));

        // The zone's first tab (a class without check-in cards) opens the class info.
        ScreenRig.save(main.getWindow().getDecorView(), new java.io.File("/tmp/litclass/class-zone.png"));
        shown = ScreenRig.texts(main.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Class 7301"));
        // Zero ellipsized characters on the first line means the homework label is shown in full.
        assertEquals(0, ((android.widget.TextView) main.findViewById(R.id.work_label)).getLayout().getEllipsisCount(0)); // "Homework" whole
        // In a class without check-in cards, the zone's first tab opens the class info screen, as
        // the comment above says.
        main.findViewById(R.id.check_in_view).performClick();
        Activity info = com.dw.btime.login.StartPath.next(main);
        ScreenRig.save(info.getWindow().getDecorView(), new java.io.File("/tmp/litclass/class-info.png"));
        shown = ScreenRig.texts(info.getWindow().getDecorView());
        // The info screen shows the class name and school given at creation.
        assertTrue(shown, shown.contains("Class 7301") && shown.contains("Oak School"));

        // A child and a parent join the class; from the zone's members: the child's info, the parent's relationship.
        ClassRows.members(rig, cid, uid);
        // The members screen opened from the zone lists the seeded student.
        main.findViewById(R.id.member_view).performClick();
        members = com.dw.btime.login.StartPath.next(main);
        ScreenRig.idle(1500);
        // Tapping the student's row opens the child's info screen, which lists the parent.
        Activity child = com.dw.btime.login.StartPath.next(tapRow(members, "Leo"));
        ScreenRig.idle(1500);
        ScreenRig.save(child.getWindow().getDecorView(), new java.io.File("/tmp/litclass/class-child.png"));
        shown = ScreenRig.texts(child.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Leo") && shown.contains("Leo's dad"));
        // Tapping the parent's row opens the relationship screen.
        Activity ship = com.dw.btime.login.StartPath.next(tapRow(child, "Leo's dad"));
        ScreenRig.idle(1000);
        ScreenRig.save(ship.getWindow().getDecorView(), new java.io.File("/tmp/litclass/class-relationship.png"));
        shown = ScreenRig.texts(ship.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Leo's dad"));

        // Homework from the zone's homework tab, empty (the notice is no homework): to all, handed in as photos, by a day.
        main.findViewById(R.id.work_view).performClick();
        Activity works = com.dw.btime.login.StartPath.next(main);
        ScreenRig.idle(1000);
        shown = ScreenRig.texts(works.getWindow().getDecorView());
        assertFalse(shown, shown.contains("Sports day on Monday"));
        // The publish button on the homework list opens the homework form.
        works.findViewById(R.id.publish_tv).performClick();
        Activity work = com.dw.btime.login.StartPath.next(works);
        ((EditText) work.findViewById(R.id.et_des)).setText("Draw a tree house");
        // The range row opens the student chooser.
        work.findViewById(R.id.range_view).performClick();
        Activity to = com.dw.btime.login.StartPath.next(work);
        ScreenRig.idle(1000);
        android.widget.ListView range = to.findViewById(R.id.list);
        // The position equals the header count, which is the first data row, so the first option
        // is chosen.
        range.performItemClick(range.getChildAt(0), range.getHeaderViewsCount(), 0);
        // This title bar tool on the chooser, followed by handing the chooser's result back to the
        // form.
        com.dw.btime.bpgnt.PgntScreensTest.tool(to.getWindow().getDecorView(), 4).performClick();
        com.dw.btime.login.StartPath.returnResult(work, to);
        // The submit row opens the list of submit types served by the server.
        work.findViewById(R.id.submit_view).performClick();
        Activity how = com.dw.btime.login.StartPath.next(work);
        ScreenRig.idle(1000);
        android.widget.ListView types = how.findViewById(R.id.list);
        // Picks the first data row below the headers, the seeded photo type.
        types.performItemClick(types.getChildAt(types.getHeaderViewsCount()), types.getHeaderViewsCount(), 0);
        com.dw.btime.login.StartPath.returnResult(work, how);
        // The end time row opens a date dialog, and confirming it sets the deadline.
        work.findViewById(R.id.end_time_view).performClick();
        ScreenRig.idle(300);
        com.dw.btime.login.StartPath.confirmDialog();
        ScreenRig.save(work.getWindow().getDecorView(), new java.io.File("/tmp/litclass/class-homework-add.png"));
        // With a range, a submit type and an end time set, this save goes through, unlike the
        // refused homework in the earlier test.
        save(work);
        assertTrue(work.isFinishing());
        com.dw.btime.login.StartPath.returnResult(works, work);
        // The homework list is opened again from the zone to load it fresh.
        main.findViewById(R.id.work_view).performClick();
        works = com.dw.btime.login.StartPath.next(main);
        ScreenRig.idle(1500);
        ScreenRig.save(works.getWindow().getDecorView(), new java.io.File("/tmp/litclass/class-homework.png"));
        shown = ScreenRig.texts(works.getWindow().getDecorView());
        // Each list shows only its own kind: the homework here without the notice, and the notice
        // list below without the homework.
        assertTrue(shown, shown.contains("Draw a tree house") && !shown.contains("Sports day on Monday"));
        main.findViewById(R.id.notice_view).performClick();
        notices = com.dw.btime.login.StartPath.next(main);
        ScreenRig.idle(1500);
        shown = ScreenRig.texts(notices.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Sports day on Monday") && !shown.contains("Draw a tree house"));

        // A teacher invited by phone from the members' invite menu is kept as that teacher, invited by this one.
        main.findViewById(R.id.member_view).performClick();
        members = com.dw.btime.login.StartPath.next(main);
        ScreenRig.idle(1000);
        // This title bar tool opens the invite menu dialog.
        com.dw.btime.bpgnt.PgntScreensTest.tool(members.getWindow().getDecorView(), 2).performClick();
        ScreenRig.idle(500);
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ScreenRig.save(menu.getWindow().getDecorView(), new java.io.File("/tmp/litclass/class-invite-menu.png"));
        // The menu's options are the first ListView found in the dialog.
        android.widget.ListView items = ScreenRig.find(menu.getWindow().getDecorView(), android.widget.ListView.class);
        // The first option opens the teacher invitation, as the instanceof check confirms.
        items.performItemClick(items.getChildAt(0), 0, 0);
        Activity inviteTeacher = com.dw.btime.login.StartPath.next(members);
        assertTrue(String.valueOf(inviteTeacher), inviteTeacher instanceof LitClassInviteTeacherActivity);
        ((EditText) inviteTeacher.findViewById(R.id.phone_view).findViewById(R.id.name_et)).setText("13800007305");
        ((EditText) inviteTeacher.findViewById(R.id.name_view).findViewById(R.id.name_et)).setText("Mr Wu");
        // The job row uses the same selector flow as the create screen's job row.
        pick(inviteTeacher, R.id.job_view, "Head teacher");
        ScreenRig.save(inviteTeacher.getWindow().getDecorView(), new java.io.File("/tmp/litclass/class-invite-teacher.png"));
        // Sends the invitation, then waits for the reply.
        inviteTeacher.findViewById(R.id.invite_btn).performClick();
        ScreenRig.idle(1500);
        // Keeps the last teacher named Mr Wu in the server's member list.
        com.google.gson.JsonObject invited = null;
        for (com.google.gson.JsonElement t : rig.call("GET", "/litclass/class/member/list/get", "cid=" + cid, null)
                .getAsJsonObject("litClassMember").getAsJsonArray("teachers")) {
            invited = "Mr Wu".equals(t.getAsJsonObject().get("name").getAsString()) ? t.getAsJsonObject() : invited;
        }
        // The phone typed here is the invitee's, so the server stores the invitee's uid with the
        // invitation.
        assertEquals(invitee, invited.get("uid").getAsLong());
        // The inviter is the signed-in teacher who sent it.
        assertEquals(uid, invited.get("inviter").getAsLong());

        // Inviting family from the zone's invite bar (parents by phone are invited from the members' invite menu).
        main.findViewById(R.id.invite_btn).performClick();
        Activity invite = com.dw.btime.login.StartPath.next(main);
        ScreenRig.save(invite.getWindow().getDecorView(), new java.io.File("/tmp/litclass/class-invite.png"));
        shown = ScreenRig.texts(invite.getWindow().getDecorView());
        // The family invitation screen offers sending the invite through the app's share option.
        assertTrue(shown, shown.contains(RuntimeEnvironment.getApplication().getString(R.string.str_send_invite_by_wechat)));

        // Back to the baby list from the zone's title: the class's row counts its members as the members list shows them, Leo
        // and three teachers (its head teacher, Ms Lin as the members above hold her, Mr Wu).
        com.dw.btime.bpgnt.PgntScreensTest.tool(main.findViewById(R.id.tab_content), 12).performClick();
        ScreenRig.idle(1500);
        shown = ScreenRig.texts(main.findViewById(R.id.babylist));
        // The class row must count one child and three teachers, on two lines, as the comment
        // above counts them.
        assertTrue(shown, shown.contains("Class 7301\nChildren: 1 · Teachers: 3"));
    }

    /** A teacher's class from the baby list: its zone's members, whose invite menu offers teachers and parents; a parent is invited. */
    @Test
    public void teacherInvitesFromTheMembersMenu() throws Exception {
        // Clears setUp's class, so the refresh below lists only the new one.
        forgetClasses(); // the class this test class's setup hands the app
        // Signs in a new user first, so the class below is seeded with that user as its teacher.
        Activity main = rig.mainTab("13800007302");
        // The class is created after signing in, so the new user's class manager receives it.
        ClassRows.create(rig, 7302, "Daisy", 1);
        ClassRows.members(rig, 7302, BTEngine.singleton().getUserMgr().getUID());
        // Refreshes the user's classes from the server, as the baby list does.
        BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList();
        ScreenRig.idle(1500);
        android.widget.ListView babies = main.findViewById(R.id.babylist);
        // Row lookup and click, as in the creation test.
        for (int i = 0; i < babies.getChildCount(); i++) {
            if (ScreenRig.texts(babies.getChildAt(i)).contains("Daisy")) {
                babies.performItemClick(babies.getChildAt(i), babies.getFirstVisiblePosition() + i, 0);
                break;
            }
        }
        ScreenRig.idle(1000);
        main.findViewById(R.id.member_view).performClick();
        Activity members = com.dw.btime.login.StartPath.next(main);
        ScreenRig.idle(1500);
        ScreenRig.save(members.getWindow().getDecorView(), new java.io.File("/tmp/pgnt3/class-members.png"));
        // This title bar tool opens the invite menu.
        com.dw.btime.bpgnt.PgntScreensTest.tool(members.getWindow().getDecorView(), 2).performClick();
        ScreenRig.idle(500);
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Both null and a dismissed dialog fail here, before the dialog is used.
        assertTrue(menu != null && menu.isShowing());
        ScreenRig.save(menu.getWindow().getDecorView(), new java.io.File("/tmp/pgnt3/class-invite-menu.png"));
        String parent = RuntimeEnvironment.getApplication().getString(R.string.str_lit_class_invite_parent);
        android.widget.ListView items = ScreenRig.find(menu.getWindow().getDecorView(), android.widget.ListView.class);
        // The menu must offer the parent invitation; its texts are the failure message.
        assertTrue(ScreenRig.texts(items), ScreenRig.texts(items).contains(parent));
        // The second option is the parent invitation.
        items.performItemClick(items.getChildAt(1), 1, 0);
        Activity invite = com.dw.btime.login.StartPath.next(members);
        ScreenRig.save(invite.getWindow().getDecorView(), new java.io.File("/tmp/pgnt3/class-invite-parent.png"));
        assertTrue(invite instanceof LitClassInviteActivity);
        // The parent invite screen must receive the class id under id.
        assertEquals(7302, invite.getIntent().getLongExtra("id", 0));
    }

    /** A parent in a school-system class (belong 2): from the baby list's class row, the zone's first tab opens the child's check-in cards. */
    @Test
    public void parentOpensCheckInFromTheZone() throws Exception {
        // Clears setUp's class before the new user signs in.
        forgetClasses();
        Activity main = rig.mainTab("13800007303");
        // This user is stored as the child's parent, so the class reaches the app as a parent's
        // class.
        long uid = BTEngine.singleton().getUserMgr().getUID();
        // The class is created with right 3.
        ClassRows.create(rig, 7303, "Tulip", 3);
        // The belong field is set in a separate update after creation.
        rig.call("POST", "/litclass/class/info/update", "", "{\"cid\":7303,\"belong\":2}");
        rig.call("POST", "/litclass/student/info/update", "", "{\"cid\":7303,\"sid\":7313,\"name\":\"Mia\",\"gender\":\"f\"}");
        rig.call("POST", "/litclass/parent/info/update", "", "{\"cid\":7303,\"sid\":7313,\"uid\":" + uid
                + ",\"pid\":7323,\"nickName\":\"Mia's mum\",\"relationShip\":1}");
        // create() already handed the app the class from before the belong update. Clearing it
        // makes the refresh pick up the updated class.
        forgetClasses();
        BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList();
        ScreenRig.idle(1500);
        android.widget.ListView babies = main.findViewById(R.id.babylist);
        for (int i = 0; i < babies.getChildCount(); i++) {
            if (ScreenRig.texts(babies.getChildAt(i)).contains("Tulip")) {
                babies.performItemClick(babies.getChildAt(i), babies.getFirstVisiblePosition() + i, 0);
                break;
            }
        }
        ScreenRig.idle(1000);
        ScreenRig.save(main.getWindow().getDecorView(), new java.io.File("/tmp/pgnt3/class-zone-parent.png"));
        // With belong 2, the zone's first tab opens the check-in screen rather than the class
        // info.
        main.findViewById(R.id.check_in_view).performClick();
        Activity checkIn = com.dw.btime.login.StartPath.next(main);
        ScreenRig.idle(1500);
        ScreenRig.save(checkIn.getWindow().getDecorView(), new java.io.File("/tmp/pgnt3/class-check-in.png"));
        assertTrue(String.valueOf(checkIn), checkIn instanceof LitClassCheckInActivity);
        String shown = ScreenRig.texts(checkIn.getWindow().getDecorView());
        // The check-in screen must list the parent's child.
        assertTrue(shown, shown.contains("Mia"));
    }

    /**
     * A teacher's homework handed in by a parent: from the baby list's class row, the zone's homework, the homework's
     * handed-in row, the submission, and the teacher's remark on it, which reaches the stand-in.
     */
    @Test
    public void teacherRemarksOnAHandedInHomework() throws Exception {
        // Clears setUp's class before this test's user signs in.
        forgetClasses();
        // Saved before mainTab, so the homework can be handed in later as the rig's first user.
        String parent = rig.token; // the rig's own user hands in for the child
        Activity main = rig.mainTab("13800007304");
        // The new user is stored as teacher and owner of the homework below.
        long uid = BTEngine.singleton().getUserMgr().getUID();
        ClassRows.create(rig, 7304, "Lotus", 1);
        ClassRows.members(rig, 7304, uid);
        // A deadline a week ahead: 7 times 86400000 ms, or 604800000 ms, after now.
        long week = System.currentTimeMillis() + 7L * 86400000L;
        // The homework's item data is a JSON string nested inside the request, so its quotes are
        // escaped twice: submit type 1, given to all, ending at the deadline.
        long actid = rig.call("POST", "/litclass/acti/new", "", "{\"cid\":7304,\"des\":\"Draw a tree\",\"owner\":" + uid
                + ",\"actiTime\":" + System.currentTimeMillis() + ",\"itemList\":[{\"type\":7,\"data\":\"{\\\"submitType\\\":1,\\\"all\\\":true,\\\"endTime\\\":"
                + week + "}\"}]}").getAsJsonObject("activity").get("actid").getAsLong();
        // rig.token now belongs to the teacher, and it is swapped to the parent only for the
        // hand-in request.
        String teacher = rig.token;
        rig.token = parent;
        rig.call("POST", "/litclass/acti/homework/submit", "", "{\"cid\":7304,\"actid\":" + actid + ",\"sid\":" + ClassRows.SID
                + ",\"des\":\"Our apple tree\",\"submitType\":1,\"ownerName\":\"Leo's dad\",\"updateTime\":" + System.currentTimeMillis() + "}"); // as SubmitHomeworkActivity sends it
        // The teacher's token is put back, so every call after this one runs as the teacher.
        rig.token = teacher;
        // Clears the classes that create() handed in, so the refresh reloads them from the server.
        forgetClasses();
        BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList();
        ScreenRig.idle(1500);
        // Row lookup and click, as in the creation test.
        android.widget.ListView babies = main.findViewById(R.id.babylist);
        for (int i = 0; i < babies.getChildCount(); i++) {
            if (ScreenRig.texts(babies.getChildAt(i)).contains("Lotus")) {
                babies.performItemClick(babies.getChildAt(i), babies.getFirstVisiblePosition() + i, 0);
                break;
            }
        }
        ScreenRig.idle(1000);
        main.findViewById(R.id.work_view).performClick();
        Activity works = com.dw.btime.login.StartPath.next(main);
        ScreenRig.idle(1500);
        ScreenRig.save(works.getWindow().getDecorView(), new java.io.File("/tmp/pgnt3/class-homework-list.png"));
        // Tapping the homework's row opens its detail screen.
        Activity detail = com.dw.btime.login.StartPath.next(tapRow(works, "Draw a tree"));
        ScreenRig.idle(1500);
        ScreenRig.save(detail.getWindow().getDecorView(), new java.io.File("/tmp/pgnt3/class-homework-detail.png"));
        // The first handed-in row shown on the detail screen; null means the hand-in was not
        // listed.
        com.dw.btime.litclass.view.LitClassNoticeReceItemView handedIn = ScreenRig.shown(detail.getWindow().getDecorView(),
                com.dw.btime.litclass.view.LitClassNoticeReceItemView.class);
        assertTrue(ScreenRig.texts(detail.getWindow().getDecorView()), handedIn != null);
        // Tapping the row's root opens the handed-in submission.
        handedIn.findViewById(R.id.root).performClick();
        Activity submitted = com.dw.btime.login.StartPath.next(detail);
        ScreenRig.idle(1500);
        ScreenRig.save(submitted.getWindow().getDecorView(), new java.io.File("/tmp/class4/class-homework-submitted.png"));
        // A submission shown as dated in 1970 would mean it was dated from a zero time instead of
        // its updateTime.
        assertFalse(ScreenRig.texts(submitted.getWindow().getDecorView()).contains("1970")); // dated by its updateTime
        // This title bar tool on the submission opens the remark form.
        com.dw.btime.bpgnt.PgntScreensTest.tool(submitted.getWindow().getDecorView(), 2).performClick();
        Activity remark = com.dw.btime.login.StartPath.next(submitted);
        ((EditText) remark.findViewById(R.id.et_des)).setText("Lovely colours, well done");
        ScreenRig.save(remark.getWindow().getDecorView(), new java.io.File("/tmp/pgnt3/class-homework-remark.png"));
        // Listening starts just before the save, so only the remark request is counted.
        List<Bundle> sent = ScreenRig.listen("/litclass/acti/homework/remark");
        save(remark);

        // One remark request reached the server, and the form then closed.
        assertEquals(1, sent.size());
        assertTrue(remark.isFinishing());
    }

    /** Taps the list row that shows this text, as a user taps it; returns the screen. */
    private static Activity tapRow(Activity screen, String text) {
        // Looks only at the rows on screen; a row scrolled out of view is not found.
        android.widget.ListView list = screen.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ScreenRig.texts(list.getChildAt(i)).contains(text)) {
                // The list position is the first visible position plus the child index, because
                // child indexes count from the top of the screen.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                // Returns the screen itself, so callers can pass it to StartPath.next.
                return screen;
            }
        }
        // When no row matches, the error lists every text on the list, to show what was there
        // instead.
        throw new AssertionError(text + " not in " + ScreenRig.texts(list));
    }

    /** The app's classes forgotten, as before any class-list reply. */
    private static void forgetClasses() {
        // The same two calls, in the same order, as ClassRows.create, but with an empty list, so
        // the manager holds no classes.
        BTEngine.singleton().getLitClassMgr().onResponseLitClass(new java.util.ArrayList<>());
        BTEngine.singleton().getLitClassMgr().afterResponseLitClass(new java.util.ArrayList<>(), new Bundle());
    }

    /** Opens the selector of the row, taps the option with this text, and hands its choice back. */
    private static void pick(Activity screen, int row, String option) throws Exception {
        // Clicking the row starts its selector screen.
        screen.findViewById(row).performClick();
        ScreenRig.idle(300);
        Activity select = com.dw.btime.login.StartPath.next(screen);
        ScreenRig.idle(1000);
        android.widget.ListView list = select.findViewById(R.id.list);
        // Walks the adapter rather than the on-screen children, so an option that is off screen is
        // still found.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ScreenRig.texts(list.getAdapter().getView(i, null, list)).contains(option)) {
                // Clicks the matching option with its adapter position and id; with no match,
                // nothing is clicked and the assertion below fails.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                break;
            }
        }
        ScreenRig.idle(300);
        // A selector that took the choice closes itself.
        assertTrue(select.isFinishing());
        // The selector's result goes back to the screen that opened it.
        com.dw.btime.login.StartPath.returnResult(screen, select);
    }
}
