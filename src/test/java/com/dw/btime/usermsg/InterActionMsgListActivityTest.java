package com.dw.btime.usermsg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dw.btime.R;
import com.dw.btime.testing.ScreenRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterActionMsgListActivityTest {
    private final ScreenRig rig = new ScreenRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** Opened without a title extra, the message list shows its own title. */
    @Test
    public void opensMessageList() throws Exception {
        Activity screen = Robolectric.buildActivity(InterActionMsgListActivity.class).setup().get();
        ScreenRig.idle(1000);
        String texts = ScreenRig.texts(screen.getWindow().getDecorView());
        assertTrue(texts, texts.contains(screen.getString(R.string.str_interaction_msg_title)));
        assertFalse(screen.isFinishing());
    }
}
