package com.dw.btime.event;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.dw.btime.R;
import com.dw.btime.testing.ScreenRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventTopicListTest {
    private final ScreenRig rig = new ScreenRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** The event-topic route opens the topic list with its title and asks the engine for the topics. */
    @Test
    public void opensTopicListAndRequestsTopics() throws Exception {
        List<Bundle> replies = ScreenRig.listen("/event/topic/list/get");
        Activity screen = Robolectric.buildActivity(EventContainerActivity.class,
                EventContainerActivity.buildIntentToEventTopicList(RuntimeEnvironment.getApplication(), true)).setup().get();
        ScreenRig.idle(2000);
        assertTrue(ScreenRig.texts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.str_event_topic_title)));
        assertFalse(replies.isEmpty());
        assertFalse(screen.isFinishing());
    }
}
