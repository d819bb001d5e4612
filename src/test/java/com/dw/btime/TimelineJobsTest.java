/*
 * Robolectric tests that drive the app's screens the way a user would, mainly the baby timeline's
 * add panel, record details, likes, comments, growth, sharing and privacy. Each test gets the rig
 * started in setUp and stopped in tearDown; rig.mainTab signs a new user in by phone number and
 * returns the main tab. Taps and touch events move through the screens, and ScreenRig.idle
 * advances the main looper between them. Results are checked twice: what the server holds, read
 * with rig.call through records, and what the timeline's adapter renders, through listed. The
 * helpers chain: createBabyFromMoreTab, openFromPanel, saveRecord (which waits for the server),
 * then openRecord and moreOperation.
 */
package com.dw.btime;

import static com.dw.btime.testing.ScreenRig.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.community.CommunityNewTopicActivity;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.TimelineFragment;
import com.dw.btime.login.StartPath;
import com.dw.btime.testing.ScreenRig;
import com.dw.ffwrapper.TFFWrapper;
import com.dw.ffwrapper.TVideoSplitter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The baby's timeline in the main tab: records added from it, with their files uploaded; the start's version. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimelineJobsTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own rig.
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

    @Test
    public void newUserAddsRecordsToTheBabysTimeline() throws Exception {
        MainTabActivity main = (MainTabActivity) rig.mainTab("13800002424");
        long bid = createBabyFromMoreTab(main, "Lily");
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("tab_baby");
        // The message is the fragment's toString, so a failure shows which fragment was found, or
        // null.
        assertTrue(String.valueOf(page), page instanceof TimelineFragment && page.isVisible());
        save(main, "timeline");

        // The title bar's invite: with only the user as relative, the invitation screen.
        ((ViewGroup) page.getView().findViewById(R.id.title_bar_right)).getChildAt(1).performClick();
        Activity invite = StartPath.next(main);
        assertTrue(String.valueOf(invite), invite instanceof SendInvite);
        save(invite, "invite");
        // The invitation must belong to the new baby. The default of 0 would fail the check
        // because createBabyFromMoreTab asserts bid > 0.
        assertEquals(bid, invite.getIntent().getLongExtra("bid", 0));

        // Text: the camera, the panel's text item, the add screen.
        Activity text = StartPath.next(openFromPanel(main, R.id.iv_text));
        save(text, "add-text");
        ((EditText) text.findViewById(R.id.et_des)).setText("Lily smiled at the cat");
        saveRecord(main, bid, text);

        // A photo: the panel's photo item opens the picker; it hands back a JPEG of our own.
        openFromPanel(main, R.id.iv_photo_and_video);
        // Taking the request for a result lets receiveResult below answer it with the request code
        // the activity used.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(com.dw.btime.mediapicker.MediaPicker.class.getName(), picker.intent.getComponent().getClassName());
        File jpeg = jpeg("cat.jpg");
        // The extras follow the picker's photo form: one-entry arrays for name, date and size. The
        // 64x48 size matches the JPEG that jpeg() writes.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("media_type", 1)
                .putStringArrayListExtra("filename", new ArrayList<>(Collections.singletonList(jpeg.getPath())))
                .putExtra("filedate", new long[]{System.currentTimeMillis()})
                .putExtra("width", new int[]{64}).putExtra("height", new int[]{48}));
        // 300 ms lets the result handling start the photo's add screen before it is looked up.
        ScreenRig.idle(300);
        Activity photo = StartPath.next(main);
        save(photo, "add-photo");
        ((EditText) photo.findViewById(R.id.et_des)).setText("Lily and the cat");
        saveRecord(main, bid, photo);

        // A video: the panel's shoot item opens the camera; it hands back a clip of our own.
        openFromPanel(main, R.id.iv_take_photos);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        // 8192 bytes counting 0..255 over and over; the video result sends scalar extras, not the
        // arrays the photo result uses.
        File clip = bytes("walk.mp4", 8192);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("media_type", 3)
                .putExtra("is_capture", true).putExtra("filename", clip.getPath()).putExtra("width", 320)
                .putExtra("height", 240).putExtra("filedate", System.currentTimeMillis()).putExtra("duration", 3000));
        ScreenRig.idle(300);
        Activity video = StartPath.next(main);
        save(video, "add-video");
        ((EditText) video.findViewById(R.id.et_des)).setText("Lily walks");
        saveRecord(main, bid, video);

        // Audio: the panel's audio item records (the microphone's bytes written by the test), then the add screen.
        Activity voice = StartPath.next(openFromPanel(main, R.id.iv_audio));
        save(voice, "audio");
        // The first click on record_btn starts recording and the second, 600 ms later, stops it;
        // finish_btn then starts the add screen.
        voice.findViewById(R.id.record_btn).performClick();
        ScreenRig.idle(600);
        save(voice, "audio-recording");
        voice.findViewById(R.id.record_btn).performClick();
        ScreenRig.idle(600);
        voice.findViewById(R.id.finish_btn).performClick();
        // peek leaves the started intent in place, so it is read here and StartPath.next below can
        // still open the screen.
        Intent toAdd = shadowOf(voice).peekNextStartedActivity();
        String audioFile = toAdd.getStringExtra("extra_audio_file");
        assertNotNull(audioFile);
        // The file at the path given to the add screen is filled with 4096 zero bytes, so its
        // upload has a size above 0, as checked below.
        try (FileOutputStream out = new FileOutputStream(audioFile)) {
            out.write(new byte[4096]);
        }
        Activity audio = StartPath.next(voice);
        ((EditText) audio.findViewById(R.id.et_des)).setText("Lily sings");
        save(audio, "add-audio");
        saveRecord(main, bid, audio);

        // All four stored, each file uploaded to the stand-in, all listed.
        JsonArray stored = records(bid);
        // Four records: text, photo, video and audio.
        assertEquals(stored.toString(), 4, stored.size());
        int files = 0;
        for (int i = 0; i < stored.size(); i++) {
            JsonObject act = stored.get(i).getAsJsonObject();
            // The text record has no itemList, so it adds no file; photo, video and audio each add
            // one, hence the total of 3 below.
            JsonArray items = act.has("itemList") ? act.getAsJsonArray("itemList") : new JsonArray();
            for (int j = 0; j < items.size(); j++) {
                String data = items.get(j).getAsJsonObject().get("data").getAsString();
                // Each item's data is itself JSON text, so it is parsed a second time to read the
                // file id, which is then looked up on the server.
                long fid = com.google.gson.JsonParser.parseString(data).getAsJsonObject().get("fid").getAsLong();
                JsonObject file = rig.call("GET", "/file/org/get", "fid=" + fid, null).getAsJsonObject("fileData");
                assertTrue(file.toString(), file.get("size").getAsLong() > 0);
                files++;
            }
        }
        assertEquals(stored.toString(), 3, files);
        ScreenRig.idle(500);
        // listed renders every adapter position, so records scrolled off screen are matched too.
        String shown = listed(page);
        save(main, "timeline-all");
        for (String des : new String[]{"Lily smiled at the cat", "Lily and the cat", "Lily walks", "Lily sings"}) {
            assertTrue(shown, shown.contains(des));
        }
        save(openRecord(main, page, "Lily sings"), "detail-audio");

        // Edit the text record: its detail, More, Edit, the add screen in edit mode.
        Activity detail = openRecord(main, page, "Lily smiled at the cat");
        save(detail, "detail");
        // The operation is matched by the app's own string resource, not by a literal label.
        moreOperation(detail, detail.getString(R.string.str_activity_opera_edit));
        Activity edit = StartPath.next(detail);
        ((EditText) edit.findViewById(R.id.et_des)).setText("Lily smiled at two cats");
        ((ViewGroup) edit.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        awaitRecords(bid, "Lily smiled at two cats");
        // Results are handed back innermost first: the editor to the detail, then the detail to
        // the timeline.
        StartPath.returnResult(detail, edit);
        StartPath.returnResult(main, detail);

        // The text record's Delete asks about a record (Lily has no other relatives), not a photo; Cancel keeps it.
        detail = openRecord(main, page, "Lily smiled at two cats");
        moreOperation(detail, detail.getString(R.string.str_activity_opera_delete));
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ScreenRig.save(ask, new File("/tmp/timeline/delete-text-record.png"));
        // The dialog's texts are both the failure message and the checked value.
        assertTrue(ScreenRig.texts(ask), ScreenRig.texts(ask).contains("Delete this record?"));
        ask.findViewById(R.id.cancel_tv).performClick();
        // back presses Back on the detail and gives its result to the main tab, so the timeline
        // reloads before the next openRecord.
        back(main, detail);

        // Delete the photo record: its detail, More, Delete, confirm.
        detail = openRecord(main, page, "Lily and the cat");
        moreOperation(detail, detail.getString(R.string.str_activity_opera_delete));
        StartPath.confirmDialog();
        // Up to 30 × 100 ms = 3 s for the delete to finish the detail screen.
        for (int i = 0; i < 30 && !detail.isFinishing(); i++) {
            ScreenRig.idle(100);
        }
        assertTrue(detail.isFinishing());
        StartPath.returnResult(main, detail);
        stored = records(bid);
        // 4 records − the deleted photo = 3; the edited text replaced the old one.
        assertEquals(stored.toString(), 3, stored.size());
        assertTrue(stored.toString().contains("Lily smiled at two cats") && !stored.toString().contains("Lily and the cat"));
        shown = listed(page);
        save(main, "timeline-edited");
        assertTrue(shown, shown.contains("Lily smiled at two cats") && !shown.contains("Lily and the cat"));
    }

    /** A new user's text record, its "Who can see" set to Only me on the add screen: the record is stored seen by her alone, its screen shows the secret mark. */
    @Test
    public void recordPrivacySetToOnlyMeIsStored() throws Exception {
        MainTabActivity main = (MainTabActivity) rig.mainTab("13800002425");
        long bid = createBabyFromMoreTab(main, "Lily");
        Activity text = StartPath.next(openFromPanel(main, R.id.iv_text));
        ((EditText) text.findViewById(R.id.et_des)).setText("Lily's first secret");
        text.findViewById(R.id.privacy).performClick();
        ScreenRig.idle(300);
        Activity privacy = StartPath.next(text);
        // The longer idle lets the privacy list fill before its rows are searched.
        ScreenRig.idle(1000);
        save(privacy, "privacy-ranges");
        android.widget.ListView rows = privacy.findViewById(R.id.list);
        // Only rows that are laid out are searched; a row's adapter position is the first visible
        // position plus its child index, e.g. child 2 with first visible 0 is position 2.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (ScreenRig.texts(rows.getChildAt(i)).contains("Only me")) {
                // There is no break, so every row showing Only me is clicked.
                rows.performItemClick(rows.getChildAt(i), rows.getFirstVisiblePosition() + i, 0);
            }
        }
        ScreenRig.idle(300);
        // Done closes the privacy screen, and its result goes to the add screen below.
        privacy.findViewById(R.id.btn_next).performClick(); // Done
        ScreenRig.idle(300);
        assertTrue(privacy.isFinishing());
        StartPath.returnResult(text, privacy);
        save(text, "add-text-only-me");
        String row = ScreenRig.texts(text.findViewById(R.id.privacy));
        assertTrue(row, row.contains("Only me"));
        saveRecord(main, bid, text);
        JsonObject stored = records(bid).get(0).getAsJsonObject();
        assertEquals("Lily's first secret", stored.get("des").getAsString());
        // visible is stored as the text of a JSON array of uids, so a user with uid 5 gives "[5]".
        assertEquals("[" + BTEngine.singleton().getUserMgr().getUID() + "]", stored.get("visible").getAsString());
        // The record's screen shows its secret mark.
        ScreenRig.idle(500);
        Activity detail = openRecord(main, main.getSupportFragmentManager().findFragmentByTag("tab_baby"), "Lily's first secret");
        View secret = detail.findViewById(R.id.secret_tip);
        // isShown needs the view and all of its ancestors to be VISIBLE; a size above zero shows
        // it was also laid out.
        assertTrue(secret.getWidth() + "x" + secret.getHeight(), secret.isShown() && secret.getWidth() > 0 && secret.getHeight() > 0);
    }

    /**
     * A record liked from its screen: its like button opens the reaction bar, Love; the stand-in keeps the like and the
     * screen shows it, and so does the timeline's row, also after the screen was opened again; a changed like, then none
     * once it is taken back.
     */
    @Test
    public void recordIsLikedFromItsScreen() throws Exception {
        MainTabActivity main = (MainTabActivity) rig.mainTab("13800002427");
        long bid = babyWithTextRecord(main, "Ruby", "Ruby claps her hands");
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("tab_baby");
        Activity detail = openRecord(main, page, "Ruby claps her hands");
        View praise = detail.findViewById(R.id.act_praise);
        // A size above zero means the like button was laid out on the screen.
        assertTrue(praise.getWidth() + "x" + praise.getHeight(), praise.getWidth() > 0 && praise.getHeight() > 0);
        View bar = detail.findViewById(R.id.oper_bar);

        // A tap beside the bar closes it: nothing is liked.
        praise.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        long t = android.os.SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (5, 5) on the background is sent, and the bar is GONE right after
        // it, with no up event or idle.
        detail.findViewById(R.id.oper_bg).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.GONE, bar.getVisibility());

        react(detail, bid, R.id.btn_like);
        // react waits until the server's records change, so the like is stored by now.
        JsonArray likes = records(bid).get(0).getAsJsonObject().getAsJsonArray("likeList");
        assertEquals(String.valueOf(likes), 1, likes.size());
        assertEquals(2, likes.get(0).getAsJsonObject().get("type").getAsInt());
        save(detail, "detail-liked");
        String love = detail.getString(R.string.str_quicklike_love);
        String shown = ScreenRig.texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains(love));

        // Back on the timeline the row keeps the like, also once the record's screen was opened again (it reads the app's copy).
        back(main, detail);
        // listed rebuilds every row from the adapter on each call, so it reads the row's current
        // state.
        assertTrue(listed(page), listed(page).contains(love));
        back(main, openRecord(main, page, "Ruby claps her hands"));
        assertTrue(listed(page), listed(page).contains(love));
        // A change of like, then the same like again takes it back.
        String haha = detail.getString(R.string.str_quicklike_risus);
        detail = openRecord(main, page, "Ruby claps her hands");
        react(detail, bid, R.id.btn_happy);
        back(main, detail);
        assertTrue(listed(page), listed(page).contains(haha) && !listed(page).contains(love));
        detail = openRecord(main, page, "Ruby claps her hands");
        // The same reaction a second time takes the like back, so likeList ends empty and neither
        // label is shown.
        react(detail, bid, R.id.btn_happy);
        back(main, detail);
        assertEquals(0, records(bid).get(0).getAsJsonObject().getAsJsonArray("likeList").size());
        assertFalse(listed(page), listed(page).contains(haha) || listed(page).contains(love));
    }

    /** Two comments of the owner's on a record's screen: back on the timeline its row shows both, one under the other. */
    @Test
    public void twoCommentsShowOneUnderTheOtherOnTheRecordsRow() throws Exception {
        MainTabActivity main = (MainTabActivity) rig.mainTab("13800002429");
        babyWithTextRecord(main, "Elsa", "Elsa at the lake");
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("tab_baby");
        Activity detail = openRecord(main, page, "Elsa at the lake");
        comment(detail, "The lake looks so calm", "Elsa found three shells by the water");
        back(main, detail);
        save(main, "timeline-comments");
        // Unlike listed, this uses the list's laid-out children, because the layout checks below
        // need real positions and sizes.
        android.widget.ListView list = page.getView().findViewById(R.id.list);
        View row = null;
        // The last child showing the text is kept; if none does, row stays null and the next line
        // fails with a NullPointerException.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ScreenRig.texts(list.getChildAt(i)).contains("Elsa at the lake")) {
                row = list.getChildAt(i);
            }
        }
        ViewGroup zone = row.findViewById(R.id.act_comment_zone);
        assertEquals(ScreenRig.texts(row), 2, zone.getChildCount());
        View first = zone.getChildAt(0);
        View second = zone.getChildAt(1);
        assertTrue(ScreenRig.texts(first), ScreenRig.texts(first).contains("The lake looks so calm"));
        assertTrue(ScreenRig.texts(second), ScreenRig.texts(second).contains("Elsa found three shells by the water"));
        // The second comment's top at or below the first's bottom means stacked, not side by side;
        // a width above 0 means it was laid out.
        assertTrue(second.getTop() + " " + first.getBottom() + " " + second.getWidth(), second.getTop() >= first.getBottom() && second.getWidth() > 0);
        // A row shorter than the list shows it is not padded out to the list's height.
        assertTrue(row.getHeight() + " " + list.getHeight(), row.getHeight() < list.getHeight()); // no blank tail
    }

    /**
     * The record's like button opens its reaction bar, its last item, Edit, whole on the screen; the reaction's disappear
     * animation runs as the screen draws and the like goes when it ends.
     */
    private void react(Activity detail, long bid, int reaction) throws Exception {
        // A snapshot of the server's records, to wait further down for any change: a like added,
        // changed or taken back.
        String before = records(bid).toString();
        View bar = detail.findViewById(R.id.oper_bar);
        detail.findViewById(R.id.act_praise).performClick();
        ScreenRig.idle(500);
        save(detail, "detail-like-bar");
        TextView edit = bar.findViewById(R.id.tv_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        int[] at = new int[2];
        edit.getLocationInWindow(at);
        // The Edit item's right edge must stay within the window, e.g. x 400 + width 70 = 470 ≤
        // 480.
        assertTrue(at[0] + "+" + edit.getWidth(), at[0] + edit.getWidth() <= detail.getWindow().getDecorView().getWidth());
        // One line means the label did not wrap.
        assertEquals(1, edit.getLineCount()); // its word whole
        detail.findViewById(reaction).performClick();
        // One 480x800 frame is reused for every draw in the loop.
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Up to 30 × 100 ms; each pass draws the window so the disappear animation moves on until
        // it hides the bar.
        for (int i = 0; i < 30 && bar.getVisibility() == View.VISIBLE; i++) {
            ScreenRig.idle(100);
            detail.getWindow().getDecorView().draw(new Canvas(frame));
        }
        assertEquals(View.GONE, bar.getVisibility());
        // Up to 40 × 200 ms = 8 s until the server's records differ from the snapshot.
        for (int i = 0; i < 40 && before.equals(records(bid).toString()); i++) {
            ScreenRig.idle(200);
        }
        ScreenRig.idle(500);
    }

    /** The screen's back: the timeline gets its result. */
    private static void back(MainTabActivity main, Activity screen) throws Exception {
        screen.onBackPressed();
        // 300 ms for Back to finish the screen, then its result goes to the main tab and 500 ms
        // for the timeline to reload.
        ScreenRig.idle(300);
        StartPath.returnResult(main, screen);
        ScreenRig.idle(500);
    }

    /** Growth from the timeline's add panel: the record shows as its row with its height and weight, and opens its editor. */
    @Test
    public void growthAddedFromThePanelShowsAsItsRow() throws Exception {
        MainTabActivity main = (MainTabActivity) rig.mainTab("13800002428");
        createBabyFromMoreTab(main, "Nora");
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("tab_baby");
        Activity input = StartPath.next(openFromPanel(main, R.id.iv_grouth));
        ((EditText) input.findViewById(R.id.et_height)).setText("68.5");
        ((EditText) input.findViewById(R.id.et_weight)).setText("8.1");
        ((ViewGroup) input.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        // Up to 30 × 100 ms = 3 s for Save to finish the input screen.
        for (int i = 0; i < 30 && !input.isFinishing(); i++) {
            ScreenRig.idle(100);
        }
        assertTrue(input.isFinishing());
        StartPath.returnResult(main, input);
        ScreenRig.idle(500);
        String shown = listed(page);
        assertTrue(shown, shown.contains("68.5") && shown.contains("8.1"));

        // A second one: its row reads what changed since the first.
        input = StartPath.next(openFromPanel(main, R.id.iv_grouth));
        ((EditText) input.findViewById(R.id.et_height)).setText("72.1");
        ((EditText) input.findViewById(R.id.et_weight)).setText("8.65");
        ((ViewGroup) input.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        for (int i = 0; i < 30 && !input.isFinishing(); i++) {
            ScreenRig.idle(100);
        }
        StartPath.returnResult(main, input);
        ScreenRig.idle(500);
        shown = listed(page);
        // The row shows the change from the first record: 72.1 − 68.5 = 3.6 cm and 8.65 − 8.1 =
        // 0.55 kg.
        assertTrue(shown, shown.contains("Baby height +3.6 cm, weight +0.55 kg"));

        // Its screen's More, Edit: the growth editor with the record's values.
        Activity detail = openRecord(main, page, "68.5");
        moreOperation(detail, detail.getString(R.string.str_activity_opera_edit));
        Activity edit = StartPath.next(detail);
        assertTrue(String.valueOf(edit), edit instanceof GrowthInputActivity);
        assertEquals("68.5", ((EditText) edit.findViewById(R.id.et_height)).getText().toString());
    }

    /** A growth record shared to a recent chat (More, Share, Chat, Bob): its measures come in the message and reach the chat. */
    @Test
    public void growthSharedToAChatSendsItsMeasuresWithTheCard() throws Exception {
        // Bob is registered directly on the server, with his password encoded by PwdMaker, and his
        // uid is read from the reply.
        long bob = rig.call("POST", "/user/reg", "", "{\"email\":\"Bob2433@example.com\",\"screenName\":\"Bob2433\",\"pwd\":\""
                + com.dw.btime.engine.PwdMaker.encode("secret123") + "\"}").get("uid").getAsLong();
        MainTabActivity main = (MainTabActivity) rig.mainTab("13800002433");
        // The same intent opens Bob's chat now and again at the end to read the messages.
        Intent toBob = new Intent(main, com.dw.btime.im.ChatActivity.class).putExtra("uid", bob).putExtra("type", 0)
                .putExtra("im_chat_title", "Bob2433").putExtra("im_from_contact", true).putExtra("im_usual_contact", "{\"uid\":" + bob + ",\"nickname\":\"Bob2433\"}");
        Activity chat = Robolectric.buildActivity(com.dw.btime.im.ChatActivity.class, toBob).setup().get();
        ScreenRig.idle(2500);
        ((EditText) chat.findViewById(R.id.content_et)).setText("Morning Bob");
        // One message to Bob first, so he appears among the share's chat targets.
        chat.findViewById(R.id.send).performClick();
        ScreenRig.idle(4000);
        createBabyFromMoreTab(main, "Nora");
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("tab_baby");
        Activity input = StartPath.next(openFromPanel(main, R.id.iv_grouth));
        ((EditText) input.findViewById(R.id.et_height)).setText("68.5");
        ((ViewGroup) input.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        for (int i = 0; i < 30 && !input.isFinishing(); i++) {
            ScreenRig.idle(100);
        }
        StartPath.returnResult(main, input);
        ScreenRig.idle(500);
        Activity detail = openRecord(main, page, "68.5");
        moreOperation(detail, detail.getString(R.string.str_activity_opera_share));
        View chatItem = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.str_share_v2_chat));
        // withText returns the label itself; parents are climbed up to the first clickable view,
        // which handles the tap.
        while (!chatItem.isClickable()) {
            chatItem = (View) chatItem.getParent();
        }
        chatItem.performClick();
        Activity shareTo = StartPath.next(detail);
        ScreenRig.idle(800);
        android.widget.ListView targets = shareTo.findViewById(R.id.list);
        View bobRow = withText(targets, "Bob2433");
        // The climb stops at the list's direct child, the row view that getPositionForView and
        // performItemClick need.
        while (bobRow.getParent() != targets) {
            bobRow = (View) bobRow.getParent();
        }
        targets.performItemClick(bobRow, targets.getPositionForView(bobRow), 0);
        ScreenRig.idle(300);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The share dialog's message box is filled in by the app; the test only reads it.
        String message = ((EditText) dialog.findViewById(R.id.extinfo_et)).getText().toString();
        assertTrue(message, message.contains("68.5"));
        dialog.findViewById(R.id.send_btn).performClick();
        ScreenRig.idle(1000);
        // A new ChatActivity loads the conversation again, and every adapter item is rendered to
        // find the sent message.
        chat = Robolectric.buildActivity(com.dw.btime.im.ChatActivity.class, toBob).setup().get();
        ScreenRig.idle(1500);
        android.widget.ListView list = chat.findViewById(R.id.im_list);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.append(ScreenRig.texts(list.getAdapter().getView(i, null, list)));
        }
        assertTrue(shown.toString(), shown.indexOf(message) >= 0);
    }

    /** The texts of all the timeline's rows (the list draws only those on screen). */
    private static String listed(Fragment page) {
        android.widget.ListView list = page.getView().findViewById(R.id.list);
        StringBuilder sb = new StringBuilder();
        // getView with no view to reuse builds a new row for each position, so off-screen rows are
        // included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(ScreenRig.texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    /** Taps the timeline's row that shows this text: returns the record's detail screen. */
    static Activity openRecord(MainTabActivity main, Fragment page, String text) throws Exception {
        android.widget.ListView list = page.getView().findViewById(R.id.list);
        // The first position whose rendered row contains the text wins; its item id is passed on
        // as the click's id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (ScreenRig.texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                ScreenRig.idle(300);
                return StartPath.next(main);
            }
        }
        // No row contains the text, so the test fails with that text in the message.
        throw new AssertionError("no row " + text);
    }

    /** The detail's More, then the operation of this name. */
    private static void moreOperation(Activity detail, String name) throws Exception {
        ViewGroup right = detail.findViewById(R.id.title_bar_right);
        // More is the last child of the detail's title bar right group.
        right.getChildAt(right.getChildCount() - 1).performClick();
        android.widget.ListView ops = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class);
        for (int i = 0; i < ops.getAdapter().getCount(); i++) {
            if (ScreenRig.texts(ops.getAdapter().getView(i, null, ops)).contains(name)) {
                // The click passes no view and uses the position as its id.
                ops.performItemClick(null, i, i);
                ScreenRig.idle(300);
                return;
            }
        }
        throw new AssertionError("no operation " + name);
    }

    /** Lets the main looper run until the stand-in holds a record with this text (at most 8 s). */
    private void awaitRecords(long bid, String text) throws Exception {
        // Up to 40 × 200 ms; the final assert reports the records when the text never showed up.
        for (int i = 0; i < 40 && !records(bid).toString().contains(text); i++) {
            ScreenRig.idle(200);
        }
        assertTrue(records(bid).toString(), records(bid).toString().contains(text));
    }

    /** A community post with a photo of our own: the file is uploaded, then the post reaches the stand-in with it. */
    @Test
    public void communityPhotoPostReachesTheStandIn() throws Exception {
        // The server is given a Sleep category with id 21 before the post editor opens.
        rig.server.hold("Category", "id", "{\"id\":21,\"name\":\"Sleep\",\"isDefault\":true}");
        Activity main = rig.mainTab("13800002425");
        Activity editor = Robolectric.buildActivity(CommunityNewTopicActivity.class, new Intent(main, CommunityNewTopicActivity.class)).setup().get();
        ((TextView) editor.findViewById(R.id.content_et)).setText("Our cat at the window");
        editor.findViewById(R.id.add_photo).performClick();
        // Position 1 of the add-photo dialog's list opens the picker whose result is answered
        // below.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class).performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        File jpeg = jpeg("window.jpg");
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("media_type", 1)
                .putStringArrayListExtra("filename", new ArrayList<>(Collections.singletonList(jpeg.getPath())))
                .putExtra("filedate", new long[]{System.currentTimeMillis()})
                .putExtra("width", new int[]{64}).putExtra("height", new int[]{48}));
        ScreenRig.idle(500);
        save(editor, "community-photo");
        // The post button is found by its label and tapped at its centre with touch events, not
        // performClick.
        tap(withText(editor.findViewById(R.id.title_bar), editor.getString(R.string.str_community_new_topic)));
        JsonObject posts = rig.call("POST", "/community/opt/post/list/get", "", null);
        // The post list is fetched again every 200 ms, up to 40 times, until the post appears.
        for (int i = 0; i < 40 && !posts.toString().contains("Our cat at the window"); i++) {
            ScreenRig.idle(200);
            posts = rig.call("POST", "/community/opt/post/list/get", "", null);
        }
        assertTrue(posts.toString(), posts.toString().contains("Our cat at the window"));
        // A fid in the stored post shows the uploaded photo went with it.
        assertTrue(posts.toString(), posts.toString().contains("fid"));
    }

    /** The start sets the app's version: About (More, Settings, About) shows it. */
    @Test
    public void aboutShowsTheAppsVersion() throws Exception {
        MainTabActivity main = (MainTabActivity) rig.mainTab("13800002426");
        StartPath.click(main, R.id.tab_more);
        main.getSupportFragmentManager().findFragmentByTag("tab_more").getView().findViewById(R.id.tv_more_setting).performClick();
        Activity settings = StartPath.next(main);
        StartPath.click(settings, R.id.tv_about);
        Activity about = StartPath.next(settings);
        save(about, "about");
        String version = ((TextView) about.findViewById(R.id.tv_version)).getText().toString();
        assertTrue(version, version.contains("V7.2.2"));
    }

    /** The app's start starts the notification service along with its others. */
    @Test
    public void startStartsTheNotificationService() {
        List<String> started = new ArrayList<>();
        // Every service intent the application started is collected by its component's class name.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(NotificationService.class.getName()));
    }

    /** A relative's page, opened from the baby's relatives, shows the relative, not the no-network prompt. */
    @Test
    public void relativeInfoShowsTheRelative() throws Exception {
        long bid = Babies.create("Mia");
        Activity list = ScreenRig.open(ScreenRig.intent(RelationshipList.class).putExtra("bid", bid));
        ScreenRig.idle(1000);
        save(list, "relatives");
        // The creator is the baby's Mom, shown in the page's head: the user taps her picture.
        list.findViewById(R.id.mom).performClick();
        Activity info = StartPath.next(list);
        assertTrue(String.valueOf(info), info instanceof RelativeInfo);
        save(info, "relative-info");
        // The empty view is GONE, so the page shows the relative's info.
        assertEquals(View.GONE, info.findViewById(R.id.empty).getVisibility());
        assertTrue(ScreenRig.texts(info.getWindow().getDecorView()), ScreenRig.texts(info.getWindow().getDecorView()).contains("Mom"));
    }

    /** The add screen's camera button opens the media picker for the baby. */
    @Test
    public void addScreensCameraOpensThePicker() throws Exception {
        long bid = Babies.create("Max");
        // The add screen is opened directly with the baby's id, not from the timeline.
        Activity add = ScreenRig.open(ScreenRig.intent(AddBabyRecorder.class).putExtra("bid", bid));
        add.findViewById(R.id.camera_iv).performClick();
        Intent picker = shadowOf(add).getNextStartedActivity();
        assertNotNull(picker);
        assertEquals(com.dw.btime.mediapicker.MediaPicker.class.getName(), picker.getComponent().getClassName());
        // The picker gets the same baby id the add screen was opened with.
        assertEquals(bid, picker.getLongExtra("bid", 0));
    }

    /** Each comment typed into the record's screen and sent. */
    static void comment(Activity detail, String... comments) throws Exception {
        for (String comment : comments) {
            ((EditText) detail.findViewById(R.id.comment)).setText(comment);
            detail.findViewById(R.id.send).performClick();
            // 1.5 s per comment, so each send is handled before the next text is typed, keeping
            // the order.
            ScreenRig.idle(1500);
        }
    }

    /** A new baby from the More tab with a text record added from its timeline's panel: returns the baby's id. */
    private long babyWithTextRecord(MainTabActivity main, String nick, String des) throws Exception {
        long bid = createBabyFromMoreTab(main, nick);
        Activity text = StartPath.next(openFromPanel(main, R.id.iv_text));
        ((EditText) text.findViewById(R.id.et_des)).setText(des);
        saveRecord(main, bid, text);
        ScreenRig.idle(500);
        return bid;
    }

    /** More tab, Add baby, the create screen (girl as it starts): returns the new baby's id; the tab shows its timeline. */
    private long createBabyFromMoreTab(MainTabActivity main, String nick) throws Exception {
        // A two-entry relationship list (Mom, Dad) is put into the config before the create screen
        // opens.
        BTEngine.singleton().getConfig().setRelationshipList(com.dw.btime.util.GsonUtil.createGson().fromJson(
                "[{\"id\":1,\"code\":0,\"title\":\"Mom\",\"gender\":\"f\"},{\"id\":2,\"code\":1,\"title\":\"Dad\",\"gender\":\"m\"}]",
                new com.google.gson.reflect.TypeToken<java.util.ArrayList<com.dw.btime.dto.baby.RelationshipCode>>() { }.getType()));
        StartPath.click(main, R.id.tab_more);
        View more = main.getSupportFragmentManager().findFragmentByTag("tab_more").getView();
        more.findViewById(R.id.tv_more_addbaby).performClick();
        Activity create = StartPath.next(main);
        assertTrue(String.valueOf(create), create instanceof BabyCreateActivity);
        save(create, "baby-create");
        ((EditText) create.findViewById(R.id.et_nickname)).setText(nick);
        View birthday = create.findViewById(R.id.et_birthday);
        long t = android.os.SystemClock.uptimeMillis();
        // A touch down and up on the birthday field opens its date dialog, and confirm_tv accepts
        // the date it shows.
        birthday.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        birthday.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        tap(withText(create.findViewById(R.id.title_bar), create.getString(R.string.select_next_step)));
        // Up to 30 × 100 ms = 3 s for the create screen to finish.
        for (int i = 0; i < 30 && !create.isFinishing(); i++) {
            ScreenRig.idle(100);
        }
        long bid = 0;
        // The baby is found by nickname in the engine's list; the last match wins, and bid stays 0
        // if there is none.
        for (BabyData baby : BTEngine.singleton().getBabyMgr().getBabyList()) {
            if (nick.equals(baby.getNickName())) {
                bid = baby.getBID();
            }
        }
        assertTrue(bid > 0);
        JsonObject stored = rig.call("GET", "/baby/info/get", "bid=" + bid, null).getAsJsonObject("babyData");
        // The stored gender f shows the create screen's starting choice of girl was kept.
        assertEquals("f", stored.get("gender").getAsString());
        StartPath.returnResult(main, create);
        return bid;
    }

    /** On the add screen: Save; the record goes to the server and the timeline shows it. */
    private void saveRecord(MainTabActivity main, long bid, Activity add) throws Exception {
        // The description is read before Save, then used to recognise the record on the server.
        String des = ((EditText) add.findViewById(R.id.et_des)).getText().toString();
        ((ViewGroup) add.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        ScreenRig.idle(300);
        // The add screen must be finishing after 300 ms; the server is then polled for up to 8 s.
        assertTrue(add.isFinishing());
        awaitRecords(bid, des);
        StartPath.returnResult(main, add);
    }

    private static File jpeg(String name) throws Exception {
        // A solid 64x48 image, the size the picker results above report, written as a JPEG under
        // external storage's DCIM.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFA000);
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static File bytes(String name, int size) throws Exception {
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            // The cast wraps, so bytes run 0..127, then −128..−1, repeating every 256.
            b[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b);
        }
        return file;
    }

    /** The title bar's camera, then an item of the add-record panel: returns the screen that started what it opens. */
    private Activity openFromPanel(MainTabActivity main, int item) throws Exception {
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("tab_baby");
        ViewGroup right = page.getView().findViewById(R.id.title_bar_right);
        // Child 0 of the title bar's right group opens the add panel.
        right.getChildAt(0).performClick();
        ScreenRig.idle(200);
        View panel = page.getView().findViewById(R.id.add_acti_action_view);
        assertEquals(View.VISIBLE, panel.getVisibility());
        save(main, "panel");
        View v = panel.findViewById(item);
        long t = android.os.SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent to the item; after 700 ms the panel must be GONE.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ScreenRig.idle(700);
        assertEquals(View.GONE, panel.getVisibility());
        return main;
    }

    private JsonArray records(long bid) throws Exception {
        JsonArray list = rig.call("GET", "/acti/get", "bid=" + bid, null).getAsJsonArray("list");
        // A reply with no list gives an empty array, so callers read size 0 instead of null.
        return list == null ? new JsonArray() : list;
    }

    private static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre in window coordinates, e.g. a view at x 20 with width 100 gives x 70; events
        // go to the root, which routes them to the view under that point.
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the main looper's ready tasks, so the tap's effects have happened when tap returns.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private static View withText(View root, String text) {
        // An exact match on the whole text; depth-first in child order, the first match is
        // returned, and null if none matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private static void save(Activity a, String name) throws Exception {
        // Screenshots share the ScreenRig writer and go into /tmp/timeline under the given name.
        ScreenRig.save(a.getWindow().getDecorView(), new File("/tmp/timeline/" + name + ".png"));
    }

    @Test
    public void aVideoSplitWhoseTranscodeThrowsReportsTheFailure() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "frame.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // The input file holds JPEG bytes, not a video.
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        TVideoSplitter.TVideoSplitterParam param = new TVideoSplitter.TVideoSplitterParam();
        param.mInputFile = clip.getPath();
        param.mOutDir = clip.getParent();
        param.mWidth = 32;
        param.mHeight = 32;
        param.mMaxOutWidth = 640;
        param.mMaxOutHeight = 480;
        param.mBlockSize = 1024;
        param.isHighDefinition = true;
        TVideoSplitter splitter = TVideoSplitter.build(param);
        // The wrapper is replaced after build and before start, so the high-definition block
        // transcode throws.
        splitter.tffWrapper = new TFFWrapper() {
            @Override
            public int blkHighTranscode(String inputFile, Integer blkIndex, Double seekOff, Double duration, Integer crf,
                                        Integer frameRate, Integer audioBitrate, Integer width, Integer height, String meta,
                                        String outFile) {
                throw new IllegalStateException();
            }
        };
        // The latch carries the failure from the splitter's callback to the test thread.
        final CountDownLatch failed = new CountDownLatch(1);
        splitter.setCallback(new TVideoSplitter.TVideoSplitterCallback() {
            @Override
            public void onDecoderChanged(boolean isSuportHWCodec, boolean isSuportHWTransform, int errorCode) {
            }

            @Override
            public void onProgress(int result, int status, int done, int total) {
                // Only progress reports with RES_EXCEPTION count the latch down; other results are
                // ignored.
                if (result == TVideoSplitter.RES_EXCEPTION) {
                    failed.countDown();
                }
            }

            @Override
            public void onOneBlockReady(String outPutFilePath, int Idx, boolean lastFinish) {
            }
        });
        splitter.start();
        // await returns false if no failure is reported within 10 s, and the test fails.
        assertTrue(failed.await(10, TimeUnit.SECONDS));
    }
}
