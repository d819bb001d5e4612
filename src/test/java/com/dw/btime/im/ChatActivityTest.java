/*
 * Opens the room chat with the extras a room opener passes and checks its send button: a text
 * empties the input and adds a list row, while spaces only stay in the input and add none.
 */
package com.dw.btime.im;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dw.btime.R;
import com.dw.btime.testing.ScreenRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * JUnit makes a new instance per test, so each test starts and stops its own rig.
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
    public void roomChatSendsATextIntoItsList() throws Exception {
        // As ContactBaseListActivity opens a room.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("room_id", 31L);
        intent.putExtra("im_chat_title", "Family");
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // The 1500 ms idle lets the screen's first load settle before the rows are counted.
        ScreenRig.idle(1500);
        ListView list = screen.findViewById(R.id.im_list);
        // A missing adapter counts as zero rows.
        int before = list.getAdapter() == null ? 0 : list.getAdapter().getCount();

        EditText input = screen.findViewById(R.id.content_et);
        input.setText("hello room");
        screen.findViewById(R.id.send).performClick();
        ScreenRig.idle(500);

        assertEquals("", input.getText().toString());
        // Only growth is checked, so any extra rows the send adds also pass.
        assertEquals(true, list.getAdapter().getCount() > before);
    }

    @Test
    public void blankTextIsNotSent() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("room_id", 32L);
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ScreenRig.idle(1000);
        ListView list = screen.findViewById(R.id.im_list);
        int before = list.getAdapter() == null ? 0 : list.getAdapter().getCount();

        EditText input = screen.findViewById(R.id.content_et);
        // Spaces only: not empty, yet nothing to send.
        input.setText("   ");
        screen.findViewById(R.id.send).performClick();

        // No idle follows the click, so both checks see the state right after it; the count uses
        // the same null rule as before.
        assertEquals("   ", input.getText().toString());
        assertEquals(before, list.getAdapter() == null ? 0 : list.getAdapter().getCount());
    }
}
