package com.dw.btime.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.bravero.webser.event.api.EventTopic;
import com.dw.btime.R;
import com.dw.btime.engine.EventMgr;
import com.dw.btime.engine.dao.EventTopicDao;
import com.dw.btime.testing.ScreenRig;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.dw.btime.community.CommunityScreensTest.click;
import static com.dw.btime.community.CommunityScreensTest.intent;
import static com.dw.btime.community.CommunityScreensTest.open;

@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {
    private final ScreenRig rig = new ScreenRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** A topic as the topic list leaves it stored on the phone (the stand-in can't hold topics: the app never sends one). */
    static EventTopic storedTopic(long tid, int type) {
        EventTopic topic = new Gson().fromJson("{\"tid\":" + tid + ",\"title\":\"Summer photos\",\"type\":" + type + ",\"action\":0,\"shareReport\":0}", EventTopic.class);
        EventTopicDao.Instance().insertTopics(EventMgr.EVENT_POST_SCOPE_ALL, Collections.singletonList(topic));
        return topic;
    }

    /** Each event screen opens with the extras its callers put (the report editor closes without a report: see below). */
    @Test
    public void everyScreenOpens() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        storedTopic(7, 0);
        long pid = rig.call("POST", "/event/post/new", "", "{\"tid\":7,\"des\":\"Our day\"}")
                .getAsJsonObject("post").get("pid").getAsLong();
        List<Intent> intents = new ArrayList<>();
        intents.add(intent(EventPostGameCreateActivity.class).putExtra("event_topic_id", 7L));
        intents.add(intent(EventPostListActivity.class).putExtra("event_topic_id", 7L));
        intents.add(intent(EventPostOwnListActivity.class));
        intents.add(intent(EventPostRegCreateActivity.class).putExtra("event_topic_id", 7L));
        intents.add(intent(EventReportListActivity.class).putExtra("event_topic_id", 7L));
        intents.add(intent(EventSinglePostListActivity.class).putExtra("event_post_id", pid));
        // Last: its topic list refresh replaces the stored topics with the stand-in's (none).
        intents.add(EventContainerActivity.buildIntentToEventTopicList(ctx, true));
        StringBuilder failed = new StringBuilder();
        for (Intent i : intents) {
            open(i, failed);
        }
        assertTrue(failed.toString(), failed.length() == 0);
    }

    /** The topic's post list shows the stand-in's posts of that topic (a tall screen, so the row under the topic head is laid out). */
    @Test
    @Config(qualifiers = "h2000dp")
    public void postListShowsTopicPosts() throws Exception {
        storedTopic(7, 0);
        rig.call("POST", "/event/post/new", "", "{\"tid\":7,\"des\":\"Our day at the park\"}");
        Activity screen = Robolectric.buildActivity(EventPostListActivity.class,
                intent(EventPostListActivity.class).putExtra("event_topic_id", 7L)).setup().get();
        ScreenRig.idle(1500);
        String texts = ScreenRig.texts(screen.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Our day at the park"));
    }

    /** A sign-up post is sent with the topic's label before the text, and the screen closes with its id. */
    @Test
    public void registerPostReachesStandInWithLabel() throws Exception {
        storedTopic(8, 1);
        Intent intent = intent(EventPostRegCreateActivity.class).putExtra("event_topic_id", 8L).putExtra("event_topic_label", "#Park");
        Activity screen = Robolectric.buildActivity(EventPostRegCreateActivity.class, intent).setup().get();
        ((TextView) screen.findViewById(R.id.et_des)).setText("We went swimming");
        click(screen.findViewById(R.id.title_bar), screen.getString(R.string.str_feedback_submit));
        ScreenRig.idle(1500);
        String posts = rig.call("GET", "/event/topic/post/list/get", "tid=8", null).toString();
        assertTrue(posts, posts.contains("#Park We went swimming"));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** "My events", opened from the event list's title bar, lists the entries the signed-in user sent, not an operator's. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void ownPostListShowsOwnPosts() throws Exception {
        rig.mainTab("13800023101");
        rig.server.hold("EventTopic", "tid", "{\"tid\": 84, \"title\": \"Garden week\", \"type\": 0, \"status\": 0, \"action\": 1}");
        rig.server.hold("EventPost", "pid", "{\"tid\": 84, \"des\": \"Tomatoes in July\"}");
        rig.call("POST", "/event/post/new", "", "{\"tid\":84,\"des\":\"My first entry\"}");
        Activity events = Robolectric.buildActivity(EventContainerActivity.class,
                EventContainerActivity.buildIntentToEventTopicList(RuntimeEnvironment.getApplication(), true)).setup().get();
        ScreenRig.idle(1500);
        click(events.findViewById(R.id.title_bar), events.getString(R.string.str_event_post_to_join));
        Activity screen = com.dw.btime.login.StartPath.next(events);
        assertEquals(EventPostOwnListActivity.class, screen.getClass());
        ScreenRig.idle(1500);
        String texts = ScreenRig.texts(screen.getWindow().getDecorView());
        assertTrue(texts, texts.contains("My first entry") && !texts.contains("Tomatoes in July"));
    }

    /**
     * A signed-in user opens an operator's event (two posts held on it), joins it, is told off for an empty
     * entry of a text event, writes one and submits: the post reaches the stand-in and shows in the topic's list.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void signedInUserPostsToAnEventAndItShowsInItsList() throws Exception {
        rig.mainTab("13800023071");
        rig.server.hold("EventTopic", "tid", "{\"tid\": 81, \"title\": \"Garden week\", \"des\": \"Show us your garden\", "
                + "\"timeDes\": \"Until Sunday\", \"type\": 0, \"status\": 0, \"action\": 1}");
        rig.server.hold("EventPost", "pid", "{\"tid\": 81, \"des\": \"Tomatoes in July\"}");
        rig.server.hold("EventPost", "pid", "{\"tid\": 81, \"des\": \"Our first sunflower\"}");
        // The event list, its topic's row (a banner with its count of entries).
        Activity topic = topicFromEventList();
        assertEquals(EventPostListActivity.class, topic.getClass());
        ScreenRig.idle(1500);
        ScreenRig.save(topic.getWindow().getDecorView(), new java.io.File("/tmp/event/topic.png"));
        String texts = ScreenRig.texts(topic.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Garden week") && texts.contains("Tomatoes in July") && texts.contains("Our first sunflower"));
        assertEquals(topic.getString(R.string.str_event_post_to_join), ((TextView) topic.findViewById(R.id.tv_join)).getText().toString());
        topic.findViewById(R.id.view_join).performClick();
        Activity create = com.dw.btime.login.StartPath.next(topic);
        assertEquals(EventPostGameCreateActivity.class, create.getClass());
        ScreenRig.save(create.getWindow().getDecorView(), new java.io.File("/tmp/event/create.png"));
        click(create.findViewById(R.id.title_bar), create.getString(R.string.str_feedback_submit));
        assertTrue(!create.isFinishing());
        ((TextView) create.findViewById(R.id.et_des)).setText("Beans up the fence");
        click(create.findViewById(R.id.title_bar), create.getString(R.string.str_feedback_submit));
        ScreenRig.idle(1500);
        assertTrue(create.isFinishing());
        com.dw.btime.login.StartPath.returnResult(topic, create);
        String posts = rig.call("GET", "/event/topic/post/list/get", "tid=81", null).toString();
        assertTrue(posts, posts.contains("Beans up the fence"));
        ScreenRig.idle(1500);
        ScreenRig.save(topic.getWindow().getDecorView(), new java.io.File("/tmp/event/topic-posted.png"));
        texts = ScreenRig.texts(topic.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Beans up the fence"));
        // The header counts all entries, the two held and the new one.
        assertTrue(texts, texts.contains("Entries: 3"));
        // The event list opened again (its topics as the stand-in gives them), the topic: she has joined, its bar offers no "Join".
        topic.finish();
        Activity again = topicFromEventList();
        ScreenRig.idle(1500);
        ScreenRig.save(again.getWindow().getDecorView(), new java.io.File("/tmp/h1/topic-reopened.png"));
        assertEquals(again.getString(R.string.str_event_post_cancel_join), ((TextView) again.findViewById(R.id.tv_join)).getText().toString());
        // "Latest": the newest entry first.
        texts = ScreenRig.texts(again.getWindow().getDecorView());
        assertTrue(texts, texts.indexOf("Beans up the fence") < texts.indexOf("Our first sunflower")
                && texts.indexOf("Our first sunflower") < texts.indexOf("Tomatoes in July"));
    }

    /**
     * A signed-in user who has joined an event cancels her joining: her own entry is deleted, not the newer one that
     * another user sent after it (first in "Latest").
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void cancellingAJoinDeletesTheUsersOwnEntry() throws Exception {
        rig.mainTab("13800023121");
        rig.server.hold("EventTopic", "tid", "{\"tid\": 86, \"title\": \"Garden week\", \"type\": 0, \"status\": 0, \"action\": 1}");
        rig.call("POST", "/event/post/new", "", "{\"tid\":86,\"des\":\"My first entry\"}");
        rig.server.hold("EventPost", "pid", "{\"tid\": 86, \"uid\": 555, \"des\": \"Tomatoes in July\"}");
        Activity topic = topicFromEventList();
        ScreenRig.idle(1500);
        assertEquals(topic.getString(R.string.str_event_post_cancel_join), ((TextView) topic.findViewById(R.id.tv_join)).getText().toString());
        topic.findViewById(R.id.view_join).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        ScreenRig.idle(1500);
        String posts = rig.call("GET", "/event/topic/post/list/get", "tid=86", null).toString();
        assertTrue(posts, posts.contains("Tomatoes in July") && !posts.contains("My first entry"));
    }

    /** The event list opened, its topic row tapped: the topic's screen. */
    private static Activity topicFromEventList() throws Exception {
        Activity events = Robolectric.buildActivity(EventContainerActivity.class,
                EventContainerActivity.buildIntentToEventTopicList(RuntimeEnvironment.getApplication(), true)).setup().get();
        ScreenRig.idle(1500);
        android.widget.ListView rows = ScreenRig.find(events.getWindow().getDecorView(), android.widget.ListView.class);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof com.dw.btime.event.view.EventTopicListItemView) {
                rows.performItemClick(rows.getChildAt(i), rows.getFirstVisiblePosition() + i, 0);
            }
        }
        return com.dw.btime.login.StartPath.next(events);
    }

    /**
     * A signed-in user on a trial's report list (the trial and its report template held by an operator, another
     * user's report on it): the list shows the report and offers to add one; the editor opens on the template's scores.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void trialReportListOffersTheOperatorsTemplate() throws Exception {
        rig.mainTab("13800023081");
        rig.server.hold("EventTopic", "tid", "{\"tid\": 82, \"title\": \"Stroller trial\", \"type\": 0, \"action\": 0}");
        rig.server.hold("TrialReportTemplate", "tid", "{\"tid\": 82, \"trialTitle\": \"Stroller trial\", "
                + "\"trialScores\": [{\"id\": 1, \"scoreFactor\": \"Comfort\"}, {\"id\": 2, \"scoreFactor\": \"Weight\"}]}");
        rig.server.hold("TrialReport", "id", "{\"tid\": 82, \"uid\": 555, \"trialTitle\": \"Stroller trial\", \"trialExperience\": \"Folds in one move\", \"advantage\": \"Light\"}");
        Activity list = Robolectric.buildActivity(EventReportListActivity.class,
                intent(EventReportListActivity.class).putExtra("event_topic_id", 82L)).setup().get();
        ScreenRig.idle(1500);
        ScreenRig.save(list.getWindow().getDecorView(), new java.io.File("/tmp/community3/trial-reports.png"));
        String texts = ScreenRig.texts(list.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Folds in one move"));
        assertEquals(android.view.View.VISIBLE, list.findViewById(R.id.bottom_bar).getVisibility());
        list.findViewById(R.id.bottom_bar).findViewById(R.id.tv_submit).performClick();
        Activity editor = com.dw.btime.login.StartPath.next(list);
        ScreenRig.idle(500);
        ScreenRig.save(editor.getWindow().getDecorView(), new java.io.File("/tmp/community3/trial-report-editor.png"));
        assertTrue(!editor.isFinishing());
        texts = ScreenRig.texts(editor.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Stroller trial") && texts.contains("Comf") && texts.contains("Weig")); // titles cut to 4 on a 320 px screen
    }

    /** The drawn post row of the screen whose texts hold text. */
    private static com.dw.btime.event.view.EventPostListItemView postRow(android.view.View view, String text) {
        if (view instanceof com.dw.btime.event.view.EventPostListItemView && ScreenRig.texts(view).contains(text)) {
            return (com.dw.btime.event.view.EventPostListItemView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            com.dw.btime.event.view.EventPostListItemView hit = postRow(((android.view.ViewGroup) view).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    private static Activity openTopic(long tid) throws Exception {
        Activity topic = Robolectric.buildActivity(EventPostListActivity.class, intent(EventPostListActivity.class)
                .putExtra("event_topic_id", tid).putExtra("is_module_skip", true)).setup().get();
        ScreenRig.idle(1500);
        return topic;
    }

    /**
     * A signed-in user votes for one of two posts of an operator's event (3 votes held on it, by an author held
     * with it); the list opened again adds the vote to them and shows it as the user's, under the author's name;
     * a second vote for the same post is not counted again.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void voteForAnEventPostIsCountedWhenTheListIsOpenedAgain() throws Exception {
        rig.mainTab("13800023091");
        rig.server.hold("EventTopic", "tid", "{\"tid\": 83, \"title\": \"Garden week\", \"type\": 0, \"status\": 0, \"action\": 1}");
        rig.server.hold("UserData", "UID", "{\"UID\": 555, \"screenName\": \"Ada Green\"}");
        rig.server.hold("EventPost", "pid", "{\"tid\": 83, \"uid\": 555, \"likeNum\": 3, \"des\": \"Tomatoes in July\"}");
        rig.server.hold("EventPost", "pid", "{\"tid\": 83, \"des\": \"Our first sunflower\"}");
        Activity topic = openTopic(83);
        postRow(topic.getWindow().getDecorView(), "Tomatoes in July").findViewById(R.id.btn_like).performClick();
        ScreenRig.idle(1000);
        topic.finish();
        for (int time = 0; time < 2; time++) { // opened again; the second time after a vote for the same post again
            Activity again = openTopic(83);
            ScreenRig.save(again.getWindow().getDecorView(), new java.io.File("/tmp/event/topic-voted-" + time + ".png"));
            android.view.View voted = postRow(again.getWindow().getDecorView(), "Tomatoes in July");
            android.view.View other = postRow(again.getWindow().getDecorView(), "Our first sunflower");
            assertEquals("4", ((TextView) voted.findViewById(R.id.tv_like)).getText().toString());
            assertEquals(R.drawable.ic_community_item_liked, shadowOf(((android.widget.ImageView) voted.findViewById(R.id.iv_like)).getDrawable()).getCreatedFromResId());
            assertEquals("Ada Green", ((TextView) voted.findViewById(R.id.tv_nick)).getText().toString());
            assertEquals(again.getString(R.string.str_like), ((TextView) other.findViewById(R.id.tv_like)).getText().toString());
            assertEquals(R.drawable.ic_community_item_like, shadowOf(((android.widget.ImageView) other.findViewById(R.id.iv_like)).getDrawable()).getCreatedFromResId());
            voted.findViewById(R.id.btn_like).performClick();
            ScreenRig.idle(1000);
            again.finish();
        }
    }

    /**
     * A signed-in user on an operator's event with three entries (1, 4 and 0 votes held, oldest first) votes for the one
     * with 1 and turns to Hot: the most votes first (4, 2, 0); back on Latest, the newest first. An ended topic's rank
     * answers alike, and Hot's next page starts after the entries loaded.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void hotTabListsTheMostVotedEntriesFirst() throws Exception {
        rig.mainTab("13800023111");
        rig.server.hold("EventTopic", "tid", "{\"tid\": 85, \"title\": \"Garden week\", \"type\": 0, \"status\": 0, \"action\": 1}");
        rig.server.hold("EventPost", "pid", "{\"tid\": 85, \"likeNum\": 1, \"des\": \"Our first sunflower\"}");
        rig.server.hold("EventPost", "pid", "{\"tid\": 85, \"likeNum\": 4, \"des\": \"Tomatoes in July\"}");
        rig.server.hold("EventPost", "pid", "{\"tid\": 85, \"des\": \"Beans up the fence\"}");
        Activity topic = topicFromEventList();
        ScreenRig.idle(1500);
        postRow(topic.getWindow().getDecorView(), "Our first sunflower").findViewById(R.id.btn_like).performClick();
        ScreenRig.idle(1000);
        String[] order = {"Tomatoes in July", "Our first sunflower", "Beans up the fence"};
        for (String scope : new String[] {"hot", "latest"}) {
            topic.findViewById(R.id.view_scope).performClick();
            ScreenRig.idle(1500);
            ScreenRig.save(topic.getWindow().getDecorView(), new java.io.File("/tmp/events/topic-" + scope + ".png"));
            String texts = ScreenRig.texts(topic.getWindow().getDecorView());
            assertTrue(scope + ": " + texts, texts.indexOf(order[0]) < texts.indexOf(order[1]) && texts.indexOf(order[1]) < texts.indexOf(order[2]));
            order = new String[] {"Beans up the fence", "Tomatoes in July", "Our first sunflower"};
        }
        String rank = rig.call("GET", "/event/topic/post/list/get", "tid=85&scope=rank", null).toString();
        assertTrue(rank, rank.indexOf("Tomatoes") < rank.indexOf("sunflower") && rank.indexOf("sunflower") < rank.indexOf("Beans"));
        String next = rig.call("GET", "/event/topic/post/list/get", "tid=85&scope=hot&start=2&count=20", null).getAsJsonArray("list").toString();
        assertTrue(next, next.contains("Beans") && !next.contains("Tomatoes") && !next.contains("sunflower"));
    }

    /** The trial-report editor closes when the topic's report list has given it no report to fill. */
    @Test
    public void reportEditorClosesWithoutReport() throws Exception {
        storedTopic(7, 0);
        Activity screen = Robolectric.buildActivity(EventCreateReportActivity.class,
                EventCreateReportActivity.buildIntent(RuntimeEnvironment.getApplication(), 7L, 0L)).setup().get();
        assertTrue(screen.isFinishing());
    }
}
