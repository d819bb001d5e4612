/*
 * Walks four flows whose screens depend on their layouts: signing in from the remembered-account
 * screen, writing a record and commenting on it, the launch ad with its skip button, and deleting
 * from a record's menu. Each test signs a user in through the rig's main tab, then drives views by
 * id. It lets queued work settle with ScreenRig.idle, then checks the result on the rig's server
 * through rig.call, not only on screen.
 */
package com.dw.btime;

import static com.dw.btime.testing.ScreenRig.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.login.StartPath;
import com.dw.btime.testing.ScreenRig;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs that rest on a written layout: the views the code looks up, of the types it casts to, with words a user reads. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // one sandbox for the class: the native stand-ins load once a JVM
public class LayoutsTest {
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
    public void signInFormBuildsAndSignsIn() throws Exception {
        // Each test signs in with a different phone number, so each gets its own account.
        Activity main = rig.mainTab("13800005501");
        // signOut returns the sign-in screen that follows, which still shows the remembered
        // account.
        Activity login = StartPath.signOut(main);
        // The remembered account's "more options": sign in with another account, on the sign-in form.
        StartPath.click(login, R.id.tv_sign_in_more_options);
        // The options come up in a dialog holding a ListView. Row 0 is clicked with a null view to
        // switch to the full sign-in form.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        StartPath.idle();
        // Texts are gathered from the root view of the sign-in button's window, so the whole form
        // is searched and not just the button.
        String shown = ScreenRig.texts(login.findViewById(R.id.btn_signin).getRootView());
        assertTrue(shown, shown.contains(login.getString(R.string.str_login)) && shown.contains(login.getString(R.string.str_forget_password)));

        StartPath.type(login, R.id.et_username, "13800005501");
        StartPath.type(login, R.id.et_psw, "secret123");
        StartPath.click(login, R.id.btn_signin);
        // next returns the activity the sign-in screen started; a MainTabActivity shows that
        // sign-in went through.
        Activity back = StartPath.next(login);
        assertTrue(String.valueOf(back), back instanceof MainTabActivity);
        // The engine's stored user, not the screen, shows which account signed in.
        assertEquals("13800005501", BTEngine.singleton().getConfig().getUser().getPhone());
    }

    @Test
    public void commentIsTypedAndSentOnARecord() throws Exception {
        rig.mainTab("13800005502");
        // create returns the new baby's id, which is passed as the bid extra to both the recorder
        // and the comment screen.
        long bid = Babies.create("Ivy");
        Intent add = new Intent(RuntimeEnvironment.getApplication(), AddBabyRecorder.class).putExtra("bid", bid);
        Activity recorder = Robolectric.buildActivity(AddBabyRecorder.class, add).setup().get();
        ((EditText) recorder.findViewById(R.id.et_des)).setText("first snow");
        ((ViewGroup) recorder.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        ScreenRig.idle(3000);
        // The new baby has no other record, so the first one listed is the one just written; its
        // actid is what the comment screen opens.
        long actId = rig.call("GET", "/acti/get", "bid=" + bid, null).getAsJsonArray("list").get(0).getAsJsonObject().get("actid").getAsLong();

        // As the timeline's month page opens a record.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("bid", bid).putExtra("actId", actId);
        Activity detail = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        ScreenRig.idle(1000);
        View send = detail.findViewById(R.id.send);
        // isShown needs the button and every one of its ancestors to be visible.
        assertTrue(send.isShown());
        ((EditText) detail.findViewById(R.id.comment)).setText("so cold!");
        send.performClick();
        ScreenRig.idle(1500);

        // Exactly one comment with the typed text must reach the server; a doubled send would show
        // up as two.
        JsonArray comments = rig.call("GET", "/acti/comment/get", "actid=" + actId, null).getAsJsonArray("list");
        assertEquals(1, comments.size());
        assertEquals("so cold!", comments.get(0).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void launchAdShowsItsPictureAndSkips() throws Exception {
        rig.mainTab("13800005503");
        long now = System.currentTimeMillis();
        // The same URL string also names the cached picture below through its MD5, so both must
        // use it.
        String url = rig.server.url() + "/ad/launch-7001.png";
        // The ad runs from one hour (3600000 ms) before now to one day (86400000 ms) after, so it
        // is live now. Its showDuration of 3000 ms matches the 3 the skip label is checked
        // against.
        rig.server.hold("AdOverlay", "aid", "{\"aid\":7001,\"type\":1001,\"showDuration\":3000,\"startTime\":" + (now - 3600000L)
                + ",\"endTime\":" + (now + 86400000L) + ",\"imgUrl\":{\"imgData\":\"" + url + "\"}}");
        // The picture as the start-page download leaves it, where the ad manager looks for it.
        java.io.File picture = new java.io.File(com.dw.btime.engine.Config.AD_SCREEN_DIR, new com.dw.btime.util.MD5Digest().md5crypt(url) + ".png");
        picture.getParentFile().mkdirs();
        // Writes a solid 90x160 PNG where a downloaded picture would go, so the ad screen has a
        // file it can decode.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(90, 160, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff4fc3f7);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Refreshes only after the file is written, so the manager finds both the held ad and its
        // picture.
        BTEngine.singleton().getAdScreenMgr().refreshStartPage(false);
        ScreenRig.idle(1000);

        // As a screen coming to the front opens the start page it found.
        Activity ad = Robolectric.buildActivity(AdScreenActivity.class, AdScreenActivity.buildIntent(RuntimeEnvironment.getApplication(), false, 7001L)).setup().get();
        ScreenRig.idle(300);
        assertTrue(!ad.isFinishing());
        assertTrue(ad.findViewById(R.id.ad_screen_image).isShown());
        View skip = ad.findViewById(R.id.ad_screen_skip_btn);
        assertTrue(skip.isShown());
        // The label is the formatted skip string with 3 filled in, read 300 ms after opening.
        assertEquals(ad.getString(R.string.ad_screen_skip_btn_title, 3), ((android.widget.Button) skip).getText().toString());
        skip.performClick();
        // Skipping finishes the ad screen at once, without waiting out the duration.
        assertTrue(ad.isFinishing());
    }

    @Test
    public void recordMenuListsEachActionOnceAndDeletes() throws Exception {
        rig.mainTab("13800005504");
        long bid = Babies.create("Mia");
        Intent add = new Intent(RuntimeEnvironment.getApplication(), AddBabyRecorder.class).putExtra("bid", bid);
        Activity recorder = Robolectric.buildActivity(AddBabyRecorder.class, add).setup().get();
        ((EditText) recorder.findViewById(R.id.et_des)).setText("first steps");
        ((ViewGroup) recorder.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        ScreenRig.idle(3000);
        long actId = rig.call("GET", "/acti/get", "bid=" + bid, null).getAsJsonArray("list").get(0).getAsJsonObject().get("actid").getAsLong();

        // The record's page, its title bar's "more": the menu rows (R.array.activity_oper after the actions the code adds).
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("bid", bid).putExtra("actId", actId);
        Activity detail = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        ScreenRig.idle(1000);
        ((ViewGroup) detail.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(menu.getAdapter().getItem(i)));
        }
        // A LinkedHashSet drops duplicates, so equal sizes mean no row repeats. The rows
        // themselves are the failure message.
        assertEquals(rows.toString(), new java.util.LinkedHashSet<>(rows).size(), rows.size());
        assertTrue(rows.toString(), rows.contains(detail.getString(R.string.str_activity_opera_delete)));
        // Clicks the delete row by its own index, so the test works whatever order the rows come
        // in.
        menu.performItemClick(null, rows.indexOf(detail.getString(R.string.str_activity_opera_delete)), 0);
        StartPath.confirmDialog();
        ScreenRig.idle(1500);

        // An empty list on the server shows the delete reached it after the confirmation.
        assertEquals(0, rig.call("GET", "/acti/get", "bid=" + bid, null).getAsJsonArray("list").size());
    }
}
