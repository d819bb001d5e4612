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

    /**
     * A signed-in user scrolls to the end of a full event list (20 topics, and one more the server sends without a
     * type): the next page is loaded and the topic without a type is left out, as on the first page.
     */
    @Test
    public void nextPageSkipsTopicWithoutType() throws Exception {
        rig.mainTab("13800023131");
        for (int tid = 1; tid <= 20; tid++) {
            rig.server.hold("EventTopic", "tid", "{\"tid\": " + tid + ", \"title\": \"Week " + tid + "\", \"type\": 0, \"status\": 0, \"action\": 1}");
        }
        rig.server.hold("EventTopic", "tid", "{\"tid\": 21, \"title\": \"Untyped week\", \"status\": 0, \"action\": 1}");
        List<Bundle> replies = ScreenRig.listen("/event/topic/list/get");
        Activity screen = Robolectric.buildActivity(EventContainerActivity.class,
                EventContainerActivity.buildIntentToEventTopicList(RuntimeEnvironment.getApplication(), true)).setup().get();
        ScreenRig.idle(1500);
        android.widget.ListView rows = ScreenRig.find(screen.getWindow().getDecorView(), android.widget.ListView.class);
        rows.setSelection(rows.getAdapter().getCount() - 1);
        ScreenRig.idle(1500);
        assertTrue(String.valueOf(replies.size()), replies.size() >= 2);
        String texts = ScreenRig.texts(screen.getWindow().getDecorView());
        assertTrue(texts, !texts.contains("Untyped week"));
        assertFalse(screen.isFinishing());
    }
}
