/*
 * Drives the nickname editor under Robolectric by opening it for room 31, typing into the input
 * and clicking the title bar's tools. Each test then checks the finish state, the result code and
 * extras, the latest toast, and what the rig returns for that room's user. The rig starts before
 * and stops after every test, so each test builds a fresh screen against it.
 */
package com.dw.btime.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dw.btime.R;
import com.dw.btime.testing.ScreenRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The nickname editor, through its TitleBar: the right OK tool saves the name on the stand-in or refuses a blank one, the left cancel tool closes it. */
@RunWith(RobolectricTestRunner.class)
public class RoomInfoInputActivityTest {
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
     * setup() takes the activity through its lifecycle up to resumed, so its views exist for the
     * tests to find.
     */
    private static RoomInfoInputActivity open() {
        // As RoomInfoActivity opens it for the nickname.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomInfoInputActivity.class);
        intent.putExtra("im_edit_type", RoomInfoInputActivity.TYPE_USER);
        intent.putExtra("im_edit_name", "Mum");
        intent.putExtra("room_id", 31L);
        return Robolectric.buildActivity(RoomInfoInputActivity.class, intent).setup().get();
    }

    /**
     * Each title bar container holds its tool as the first child, and performClick runs that
     * tool's listener directly. This assumes the container has at least one child.
     */
    private static void clickTool(Activity screen, int containerId) {
        ((ViewGroup) screen.findViewById(R.id.title_bar).findViewById(containerId)).getChildAt(0).performClick();
    }

    @Test
    public void okToolSavesTheNicknameOnTheStandInAndReturnsIt() throws Exception {
        RoomInfoInputActivity screen = open();
        ((EditText) screen.findViewById(R.id.person_input)).setText("Grandma");
        clickTool(screen, R.id.title_bar_right);
        // Lets the work queued by the click run before the checks.
        ScreenRig.idle(1500);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Grandma", shadowOf(screen).getResultIntent().getStringExtra("im_edit_name"));
        // Room 31 is the id from the intent, so the typed name must have reached the rig under
        // that same room.
        assertTrue(rig.call("GET", "/im/room/user/get", "roomId=31", null).toString().contains("Grandma"));
    }

    @Test
    public void okToolWithBlankNameStaysAndCancelToolCloses() throws Exception {
        RoomInfoInputActivity screen = open();
        ((EditText) screen.findViewById(R.id.person_input)).setText("  ");
        clickTool(screen, R.id.title_bar_right);
        ScreenRig.idle(500);
        assertFalse(screen.isFinishing());
        assertEquals("Please enter a name", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Run on the same screen to show that the refused save left it usable.
        clickTool(screen, R.id.title_bar_left);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
