/*
 * Drives the web screen in two ways under Robolectric. First it parses an app link, captures the
 * intent the link starts, and builds the screen from that intent. Then it builds the screen
 * directly in its policy mode and walks the disagree dialog through to the screen's result. Each
 * test runs between the rig's start and stop.
 */
package com.dw.btime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.testing.ScreenRig;
import com.dw.btime.util.bturl.BTUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The web screen: opened from an app link, and its privacy-agreement mode with the common dialog. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own rig.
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
    public void openWebViewLinkOpensTheWebScreenWhichAsksForItsPage() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // startIntent returns true when it handles the link. A real Activity is built because the
        // started intent is recorded on its shadow, which is read next.
        assertTrue(BTUrl.parser("qbb6url://openwebview?webinfo=abc&pullRefresh=0").startIntent(from, null, "page", null));
        // getNextStartedActivity takes the intent the parser started. If it were null,
        // getComponent would throw.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(Help.class.getName(), started.getComponent().getClassName());
        // Here the action is the link's mapped code, and web_info carries the link's webinfo query
        // value unchanged ("abc").
        assertEquals(1012, started.getIntExtra("webview_action", 0));
        assertEquals("abc", started.getStringExtra("web_info"));

        // Building the screen from the captured intent keeps the extras exactly as the parser set
        // them.
        Help screen = Robolectric.buildActivity(Help.class, started).setup().get();
        // Waits 1.5 s so the screen's request and its answer can run before the spinner is
        // checked.
        ScreenRig.idle(1500);
        // The page address comes from the web-info request; its answer takes the spinner down.
        assertNotNull(screen.findViewById(R.id.webview));
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void disagreeingWithThePolicyAsksInACommonDialogThenReturnsNo() throws Exception {
        // As LoginActivity opens the privacy policy.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Help.class);
        intent.putExtra("webview_url", "http://127.0.0.1:1/policy");
        intent.putExtra("webview_action", 1018);
        Help screen = Robolectric.buildActivity(Help.class, intent).setup().get();

        // Disagreeing must only open the dialog; the screen stays open until the user confirms.
        screen.findViewById(R.id.disagree_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.str_register_disafress_des),
                ((TextView) dialog.findViewById(R.id.msg_tv)).getText().toString());
        assertFalse(screen.isFinishing());

        // Confirming dismisses the dialog and finishes with RESULT_OK. The answer is in the extra,
        // set to false, so a missing extra would fall back to the default true and fail the check.
        dialog.findViewById(R.id.confirm_tv).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("extra_is_agree_register_profile", true));
    }
}
