/*
 * Robolectric tests that open the interaction message list and check the texts in its view tree. A
 * fresh ScreenRig is started before each test and stopped after it. One test opens the screen with
 * no extras. The other first posts a reply-to-comment message through the rig's conversation-add
 * endpoint and expects the comment's text on screen.
 */
package com.dw.btime.usermsg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dw.btime.R;
import com.dw.btime.testing.ScreenRig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterActionMsgListActivityTest {
    /**
     * A new rig per test instance; setUp must start it before any screen is built, and tearDown
     * stops it.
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

    /** Opened without a title extra, the message list shows its own title. */
    @Test
    public void opensMessageList() throws Exception {
        Activity screen = Robolectric.buildActivity(InterActionMsgListActivity.class).setup().get();
        ScreenRig.idle(1000);
        String texts = ScreenRig.texts(screen.getWindow().getDecorView());
        // Passing the collected texts as the assertion message makes a failure print everything
        // the screen showed.
        assertTrue(texts, texts.contains(screen.getString(R.string.str_interaction_msg_title)));
        assertFalse(screen.isFinishing());
    }

    /** A reply-to-comment message whose reply is missing still shows its comment row. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h2000dp")
    public void replyMessageWithoutItsReplyShows() throws Exception {
        JsonObject comment = new JsonObject();
        comment.addProperty("id", 3);
        // The comment's own data is a JSON text: a list of parts, here one part of type 0 carrying
        // the sentence.
        comment.addProperty("data", "[{\"type\":0,\"data\":\"See you on Sunday\"}]");
        JsonObject data = new JsonObject();
        data.add("comment", comment);
        JsonObject msg = JsonParser.parseString("{\"mid\":8,\"groupType\":2,\"msgType\":4205}").getAsJsonObject();
        // Setting uid to the signed-in user's makes the rig file the message under the account the
        // screen loads.
        msg.addProperty("uid", com.dw.btime.engine.BTEngine.singleton().getUserMgr().getUID()); // the signed-in user's
        // Data goes in as a string of JSON, not as a nested object.
        msg.addProperty("data", data.toString());
        // The message is posted before the activity is built, so the screen's first load already
        // finds it.
        rig.call("POST", "/msg/conversation/add", "", msg.toString());
        Activity screen = Robolectric.buildActivity(InterActionMsgListActivity.class).setup().get();
        ScreenRig.idle(1500);
        String texts = ScreenRig.texts(screen.getWindow().getDecorView());
        assertTrue(texts, texts.contains("See you on Sunday"));
    }
}
