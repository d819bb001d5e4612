/*
 * Builds the main screen after sign-in and drives its tab bar and baby list. It uses the fragment
 * manager to check which page each tab shows. Tabs are tapped by id and their pages looked up by
 * fragment tag, so tab ids and tags pair by index. The last two tests start from the rig's
 * signed-in main tab to reach the empty baby list: one waits for the relationship codes, the other
 * opens a new pregnancy under its guide.
 */
package com.dw.btime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.TimelineFragment;
import com.dw.btime.login.StartPath;
import com.dw.btime.testing.ScreenRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The main screen after sign-in: its tabs (baby, community, life, more) each show their page. */
@RunWith(RobolectricTestRunner.class)
public class MainTabScreensTest {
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
    public void eachTabShowsItsPage() throws Exception {
        // Created before the screen is built, so the baby list has the row when it first loads.
        Babies.create("Leo");
        // As Launcher opens it after sign-in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("from_url", false);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        ScreenRig.idle(1000);
        // The baby tab first, listing the babies.
        String shown = ScreenRig.texts(main.findViewById(R.id.tab_content));
        assertTrue(shown, shown.contains("Leo"));

        // The baby tab comes last, so the loop ends back on the first tab. Both arrays must keep
        // the same length and order.
        int[] tabs = {R.id.tab_parent, R.id.tab_life, R.id.tab_more, R.id.tab_baby};
        String[] tags = {"tab_parent", "tab_life", "tab_more", "tab_baby"};
        List<String> bad = new ArrayList<>();
        for (int i = 0; i < tabs.length; i++) {
            // Failures are collected per tab instead of thrown, so one broken page does not hide
            // the others.
            try {
                main.findViewById(tabs[i]).performClick();
                ScreenRig.idle(500);
                // Saves a picture of each tab for inspection; the checks do not read it.
                ScreenRig.save(main.getWindow().getDecorView(), new java.io.File("/tmp/root3/" + tags[i] + ".png"));
                Fragment page = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
                // A page counts as shown only if its fragment exists, is visible and has a view.
                if (page == null || !page.isVisible() || page.getView() == null) {
                    bad.add(tags[i] + " not shown");
                }
            } catch (Throwable t) {
                String at = "";
                // Reports the first stack frame in the app's own package as the place a tab threw,
                // or nothing if there is none.
                for (StackTraceElement el : t.getStackTrace()) {
                    if (el.getClassName().startsWith("com.dw")) {
                        at = " at " + el;
                        break;
                    }
                }
                bad.add(tags[i] + " " + t + at);
            }
        }
        // Prints every collected failure together, one per line.
        assertTrue(String.join("\n", bad), bad.isEmpty());
        assertNotNull(main.findViewById(R.id.tab_bar));
        // The Me tab's shop rows read My orders and Coupon, each flush with its icon.
        main.findViewById(R.id.tab_more).performClick();
        ScreenRig.idle(300);
        String me = ScreenRig.texts(main.getSupportFragmentManager().findFragmentByTag("tab_more").getView());
        // Newlines on both sides require the two rows to be adjacent, in this order, and each
        // whole.
        assertTrue(me, me.contains("\nMy orders\nCoupon\n"));
    }

    @Test
    public void tappingTheBabyOpensItsTimeline() throws Exception {
        Babies.create("Leo");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("from_url", false);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        ScreenRig.idle(1000);
        ListView babies = main.findViewById(R.id.babylist);
        int row = -1;
        // Stops at the first row whose texts contain the name; row stays at -1 if no row does.
        for (int i = 0; i < babies.getAdapter().getCount() && row < 0; i++) {
            if (ScreenRig.texts(babies.getAdapter().getView(i, null, babies)).contains("Leo")) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        // Rows are built fresh from the adapter, and the row index serves as both position and id.
        babies.performItemClick(babies.getAdapter().getView(row, null, babies), row, row);
        ScreenRig.idle(1000);

        Fragment baby = main.getSupportFragmentManager().findFragmentByTag("tab_baby");
        assertTrue(String.valueOf(baby), baby instanceof TimelineFragment && baby.isVisible());
    }

    /** On a phone where the relationship codes haven't come yet, the empty baby list's Girl waits for them; their reply closes the wait. */
    @Test
    public void firstAddBabyTapWaitsForTheRelationshipCodesOnly() throws Exception {
        Activity main = rig.mainTab("13800002801");
        // Clearing the stored codes means the tap needs them from the server first.
        BTEngine.singleton().getConfig().setRelationshipList(null);
        main.findViewById(R.id.girl_tv).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // Polls at most 20 times at 500 ms each, up to 10 s, and stops early once the wait dialog
        // closes.
        for (int i = 0; i < 20 && wait.isShowing(); i++) {
            ScreenRig.idle(500);
        }
        assertFalse(wait.isShowing());
        // The second tap, with the codes now stored, must open the create screen.
        StartPath.click(main, R.id.girl_tv);
        Activity create = StartPath.next(main);
        ScreenRig.save(create.getWindow().getDecorView(), new java.io.File("/tmp/root3/baby-create.png"));
        assertTrue(create instanceof BabyCreateActivity);
    }

    /** A pregnancy made from the empty baby list opens its page under the new-pregnancy guide: the head left clear, the tip shown, a tap closes it. */
    @Test
    public void newPregnancyGuideShowsItsTipAndClosesOnATap() throws Exception {
        rig.server.hold("ParentingTab", "type", "{\"type\":1,\"title\":\"Pregnancy\",\"selected\":true}");
        Activity main = rig.mainTab("13800002802");
        StartPath.click(main, R.id.pgnt_tv);
        Activity create = StartPath.next(main);
        // Taps the birth field and confirms its dialog, then saves with the title bar's right
        // button.
        StartPath.click(create, R.id.tv_birth);
        StartPath.confirmDialog();
        create.findViewById(R.id.title_bar).findViewById(R.id.title_bar_right).performClick();
        ScreenRig.idle(1500);
        // Delivers the create screen's result to the main screen, which is waited on for 3 s
        // before the guide is checked.
        StartPath.returnResult(main, create);
        ScreenRig.idle(3000);
        ScreenRig.save(main.getWindow().getDecorView(), new java.io.File("/tmp/root/pregnancy-guide.png"));
        ViewGroup guide = main.findViewById(R.id.guide_overlay);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Top padding above zero is what leaves the head clear under the overlay.
        assertTrue(guide.getPaddingTop() > 0);
        assertTrue(ScreenRig.texts(guide).contains(main.getString(R.string.str_pgnt_guide_tip)));
        // A single tap on the overlay hides it.
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
    }
}
