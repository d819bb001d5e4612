/*
 * Robolectric tests of the message-centre screens, backed by a ScreenRig that is started and
 * stopped around each test. One test opens every screen with its callers' extras and gathers all
 * failures into a single message. The other tests seed data through the rig (addMsg, posts,
 * sign-ups) and then read the texts on screen. The longest test depends on order: Ann posts and
 * signs out, Bob signs up and likes, follows and comments, then Ann signs in again and reads her
 * messages, while unread checks the group counts on the rig.
 */
package com.dw.btime.usermsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dw.btime.Babies;
import com.dw.btime.R;
import com.dw.btime.community.CommunityNewTopicActivity;
import com.dw.btime.community.CommunityScreensTest;
import com.dw.btime.community.CommunityTopicDetailActivity;
import com.dw.btime.community.CommunityUserListActivity;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.login.StartPath;
import com.dw.btime.testing.ScreenRig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.dw.btime.community.CommunityScreensTest.intent;
import static com.dw.btime.community.CommunityScreensTest.open;

@RunWith(RobolectricTestRunner.class)
public class UserMsgScreensTest {
    private final ScreenRig rig = new ScreenRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** Each message-centre screen opens with the extras its callers put. */
    @Test
    public void everyScreenOpens() throws Exception {
        // Each intent is built through CommunityScreensTest.intent, with only the extras that
        // screen reads.
        List<Intent> intents = new ArrayList<>();
        intents.add(intent(BabyDynamicNotificationActivity.class).putExtra("bid", 11L).putExtra("title", "Baby"));
        intents.add(intent(ClassDynamicNotificationActivity.class).putExtra("lit_class_id", 12L).putExtra("title", "Class"));
        intents.add(intent(DynamicNotificationBaseActivity.class).putExtra("id", 11L).putExtra("type", 1));
        intents.add(intent(InterActionMsgLikeFollowActivity.class).putExtra("type", 1).putExtra("count", 2));
        intents.add(intent(InterActionMsgListActivity.class).putExtra("title", "Messages"));
        intents.add(intent(SubScriptionListActivity.class).putExtra("id", 13L).putExtra("title", "News"));
        StringBuilder failed = new StringBuilder();
        for (Intent i : intents) {
            // open appends a failure to the builder rather than throwing, so every screen is tried
            // even after one fails.
            open(i, failed);
        }
        // The builder is empty only if every screen opened; otherwise its text names the failures.
        assertTrue(failed.toString(), failed.length() == 0);
    }

    /** A message as the server holds it for the user: group, type and its data (a JSON text). */
    private void addMsg(String fields, String data) throws Exception {
        // Callers pass only the key-value pairs and the braces are added here, e.g.
        // "\"mid\":6,\"groupType\":1" becomes a full object.
        JsonObject msg = JsonParser.parseString("{" + fields + "}").getAsJsonObject();
        msg.addProperty("data", data);
        rig.call("POST", "/msg/conversation/add", "", msg.toString());
    }

    /**
     * Bob likes, follows and comments on Ann's post: his following list shows Ann; signed in again, Ann reads the
     * comment in her messages; their head opens the likes list (the like) and the followers list (Bob), whose unread
     * counts drop to 0 once read.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void anotherUsersLikeFollowAndCommentBecomeThePostOwnersMessages() throws Exception {
        // mainTab signs in with this phone number; the uid read straight after is Ann's, checked
        // again after she signs back in.
        Activity main = rig.mainTab("13800006001");
        long ann = BTEngine.singleton().getUserMgr().getUID();
        // The post's id is read from the "post" object of the rig's reply and later opens the
        // detail screen.
        long pid = rig.call("POST", "/community/post/add", "", "{\"cid\":4,\"postDataList\":[{\"type\":0,\"data\":\"Our walk by the river\"}]}")
                .getAsJsonObject("post").get("id").getAsLong();
        // The returned login screen is kept so Ann can sign in again from it.
        Activity login = StartPath.signOut(main);
        ScreenRig.signUp("Bob6002");
        // Bob's uid is needed later to build his following list.
        long bob = BTEngine.singleton().getUserMgr().getUID();

        Activity detail = Robolectric.buildActivity(CommunityTopicDetailActivity.class,
                intent(CommunityTopicDetailActivity.class).putExtra("community_post_id", pid)).setup().get();
        ScreenRig.idle(1500);
        // Like and follow are both clicked before one idle, so both requests settle before the
        // comment is written.
        detail.findViewById(R.id.bottom_bar).findViewById(R.id.btn_zan).performClick();
        detail.findViewById(R.id.btn_follow).performClick();
        ScreenRig.idle(1000);
        detail.findViewById(R.id.bottom_bar).findViewById(R.id.btn_comment).performClick();
        // The comment editor is built from the intent the detail screen just started.
        Activity editor = Robolectric.buildActivity(CommunityNewTopicActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((TextView) editor.findViewById(R.id.content_et)).setText("We walk there on Sundays");
        // Tapping the title-bar item labelled with the new-topic string sends the comment.
        CommunityScreensTest.click(editor.findViewById(R.id.title_bar), editor.getString(R.string.str_community_new_topic));
        ScreenRig.idle(1500);
        android.widget.ListView rows = detail.findViewById(R.id.list);
        // Every adapter item with itemType 5 is clicked, passing the position as both position and
        // id.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) { // the detail's likers row opens the likes list
            if (((com.dw.btime.view.BaseItem) rows.getAdapter().getItem(i)).itemType == 5) {
                rows.performItemClick(null, i, i);
            }
        }
        Activity liked = StartPath.next(detail);
        ScreenRig.idle(1000);
        // Screenshots are saved for a person to look at; no assertion reads them.
        ScreenRig.save(liked.getWindow().getDecorView(), new java.io.File("/tmp/community/post-likers.png"));
        String likers = ScreenRig.texts(liked.getWindow().getDecorView());
        assertTrue(likers, likers.contains("Bob6002"));
        // The intent is built for Bob's uid with true; the list is expected to show Ann under her
        // display name User6001.
        Activity following = Robolectric.buildActivity(CommunityUserListActivity.class,
                CommunityUserListActivity.buildIntent(detail, bob, true)).setup().get();
        ScreenRig.idle(1500);
        ScreenRig.save(following.getWindow().getDecorView(), new java.io.File("/tmp/community/bob-following.png"));
        String follows = ScreenRig.texts(following.getWindow().getDecorView());
        assertTrue(follows, follows.contains("User6001"));

        StartPath.signIn(login, "13800006001", "secret123");
        // This confirms that the messages read next are Ann's and not Bob's.
        assertEquals(ann, BTEngine.singleton().getUserMgr().getUID());
        Activity msgs = Robolectric.buildActivity(InterActionMsgListActivity.class).setup().get();
        ScreenRig.idle(1500);
        ScreenRig.save(msgs.getWindow().getDecorView(), new java.io.File("/tmp/msg/ann-messages.png"));
        String texts = ScreenRig.texts(msgs.getWindow().getDecorView());
        assertTrue(texts, texts.contains("We walk there on Sundays"));
        // Before any list is opened, group 0 holds one unread; opening the likes list below drops
        // it to 0 and leaves group 1 at 1.
        assertEquals(1, unread(0));
        msgs.findViewById(R.id.msg_like_ll).performClick(); // the list's head: likes received, new followers
        Activity likes = StartPath.next(msgs);
        ScreenRig.idle(1500);
        ScreenRig.save(likes.getWindow().getDecorView(), new java.io.File("/tmp/msg/ann-likes.png"));
        texts = ScreenRig.texts(likes.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Our walk by the river"));
        assertEquals(0, unread(0));
        assertEquals(1, unread(1));
        // The followers head opens the list of users who followed Ann.
        msgs.findViewById(R.id.msg_follow_ll).performClick();
        Activity fans = StartPath.next(msgs);
        ScreenRig.idle(1500);
        ScreenRig.save(fans.getWindow().getDecorView(), new java.io.File("/tmp/msg/ann-followers.png"));
        texts = ScreenRig.texts(fans.getWindow().getDecorView());
        // The row has to show both Bob's name and the followed-you text.
        assertTrue(texts, texts.contains("Bob6002") && texts.contains(fans.getString(R.string.lp_followed_you)));
        assertEquals(0, unread(1));
    }

    /** The unread count of the signed-in user's interaction group. */
    private int unread(int groupType) throws Exception {
        // The rig's calls take the token the app now holds, so after the second sign-in the counts
        // read are Ann's.
        rig.token = BTEngine.singleton().getConfig().getToken(); // the app's token, signed in again
        // Only the first group whose groupType matches is read.
        for (com.google.gson.JsonElement g : rig.call("GET", "/msg/interaction/group/get", "type=0", null).getAsJsonArray("groupList")) {
            if (g.getAsJsonObject().get("groupType").getAsInt() == groupType) {
                return g.getAsJsonObject().get("unreadCount").getAsInt();
            }
        }
        // -1 means no group of that type was returned, so it cannot be confused with a count of 0.
        return -1;
    }

    /** Without the baby on the phone the dynamics list shows its empty text and asks nothing. */
    @Test
    public void babyDynamicsOfUnknownBabyShowEmpty() throws Exception {
        // Requests to /msg/get are recorded from here on; an empty list at the end proves the
        // screen asked for nothing.
        List<Bundle> asked = ScreenRig.listen("/msg/get");
        // Baby 99 was never created, so the screen has no baby to load.
        Activity screen = Robolectric.buildActivity(BabyDynamicNotificationActivity.class,
                intent(BabyDynamicNotificationActivity.class).putExtra("id", 99L).putExtra("type", 1).putExtra("bid", 99L)).setup().get();
        ScreenRig.idle(1000);
        String texts = ScreenRig.texts(screen.getWindow().getDecorView());
        assertTrue(texts, texts.contains(screen.getString(R.string.str_baby_dynamic_not_exist)));
        assertTrue(asked.isEmpty());
    }

    /** The baby's dynamics list shows the new records of the stand-in's messages for that group, with a relative's like and comment. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void babyDynamicsShowRecords() throws Exception {
        // The new baby's id serves both as the group id of the message and as the bid inside its
        // data.
        long bid = Babies.create("Leo");
        // Group type 1, message type 3002; the data holds activity 21 with one comment and one
        // like, both by owner 7.
        addMsg("\"mid\":6,\"gid\":" + bid + ",\"groupType\":1,\"msgType\":3002",
                "{\"actid\":21,\"bid\":" + bid + ",\"des\":\"First tooth today\",\"ownerName\":\"Mom\","
                        + "\"commentList\":[{\"id\":1,\"actid\":21,\"owner\":7,\"ownerName\":\"Grandma\",\"text\":\"So proud of him\"}],"
                        + "\"likeList\":[{\"id\":2,\"actid\":21,\"owner\":7,\"ownerName\":\"Grandma\",\"type\":2}]}");
        Activity screen = Robolectric.buildActivity(BabyDynamicNotificationActivity.class,
                intent(BabyDynamicNotificationActivity.class).putExtra("id", bid).putExtra("type", 1).putExtra("bid", bid).putExtra("title", "Leo")).setup().get();
        ScreenRig.idle(1500);
        ScreenRig.save(screen.getWindow().getDecorView(), new java.io.File("/tmp/msg/baby-dynamics.png"));
        String texts = ScreenRig.texts(screen.getWindow().getDecorView());
        assertTrue(texts, texts.contains("First tooth today") && texts.contains("So proud of him"));
        // Besides the record's texts, the row must show its comment and share labels.
        assertTrue(texts, texts.contains(screen.getString(R.string.comment)) && texts.contains(screen.getString(R.string.str_community_share)));
    }
}
