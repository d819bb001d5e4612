/*
 * Drives the topic detail screen under Robolectric against the backend that ScreenRig starts
 * before each test and stops after it. The test creates a post through the rig and opens the
 * screen with that post's id as an extra. It then lets queued work run and checks two things: the
 * screen shows its title, and exactly one detail request carried the same id.
 */
package com.dw.btime.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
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
public class CommunityTopicDetailActivityTest {
    private final ScreenRig rig = new ScreenRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** A post of the list opens its detail (the list's openTopicDetail extra), which asks the engine for that post. */
    @Test
    public void opensPostDetailOfTheListItem() throws Exception {
        // The id is read from the add call's JSON reply, so the screen is opened for a post the
        // rig has just created.
        long pid = rig.call("POST", "/community/post/add", "", "{\"cid\":2,\"title\":\"Sleep tips\"}")
                .getAsJsonObject("post").get("id").getAsLong();
        // The listener is registered before the screen is built, so the detail request sent during
        // setup is recorded.
        List<Bundle> replies = ScreenRig.listen("/community/post/detail/get");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityTopicDetailActivity.class);
        intent.putExtra("community_post_id", pid);
        Activity screen = Robolectric.buildActivity(CommunityTopicDetailActivity.class, intent).setup().get();
        // Lets pending work run (given 2000) before the assertions, so the request and the title
        // have appeared.
        ScreenRig.idle(2000);
        assertTrue(ScreenRig.texts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.str_community_detail_title)));
        assertEquals(1, replies.size());
        assertEquals(pid, replies.get(0).getLong("community_post_id"));
        assertFalse(screen.isFinishing());
    }
}
