/*
 * Drives the good-idea question screens under Robolectric, with a fresh ScreenRig started before
 * each test and stopped after it. The first test opens the hot-question intent directly and checks
 * its two tabs, the list request and a single ask button. The other two tests first create data
 * through server routes called on the rig. They then walk from the main tab through the community
 * tab to the user's own page by clicking views, taking each newly started activity from
 * StartPath.next, and assert on the texts of the last screen. withText finds the views they click
 * by their exact text.
 */
package com.dw.btime.goodidea;

import static com.dw.btime.testing.ScreenRig.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.bpgnt.PgntScreensTest;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.login.StartPath;
import com.dw.btime.testing.ScreenRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IdeaMainActivityTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets its own rig; setUp starts
     * it and tearDown stops it.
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

    /** The hot-questions intent opens the question list with its hot and newest tabs and asks for the questions. */
    @Test
    public void opensHotQuestionList() throws Exception {
        // The listener is registered before the activity is built, so the list request sent while
        // the screen sets up lands in replies.
        List<Bundle> replies = ScreenRig.listen("/idea/question/list");
        Activity screen = Robolectric.buildActivity(IdeaMainActivity.class,
                IdeaMainActivity.buildIntentToHot(RuntimeEnvironment.getApplication(), 0)).setup().get();
        ScreenRig.idle(2000);
        String texts = ScreenRig.texts(screen.getWindow().getDecorView());
        assertTrue(texts, texts.contains(screen.getString(R.string.str_hot_tab)));
        assertTrue(texts, texts.contains(screen.getString(R.string.str_newest_tab)));
        // The ask-button check below counts matches by splitting with limit -1, which keeps
        // trailing empty pieces. Pieces minus one is then the number of matches even at the end of
        // the text: one occurrence gives two pieces, and two give three.
        assertFalse(replies.isEmpty());
        // The hot page brings its own back and ask buttons: the screen shows each once.
        assertEquals(texts, 1, texts.split(screen.getString(R.string.ask_question), -1).length - 1);
        // Only saves an image of the screen; it asserts nothing.
        ScreenRig.save(screen.getWindow().getDecorView(), new java.io.File("/tmp/litclass/idea-main.png"));
    }

    /**
     * From the main tab: the community tab, the user's own page (the avatar of an earlier post), two questions asked
     * from its menu; the page counts them, and its questions cell lists both.
     */
    @Test
    public void twoQuestionsAskedShowInMyQuestions() throws Exception {
        // Holds a default category with id 41 on the rig's server; the post added below names that
        // id as its cid.
        rig.server.hold("Category", "id", "{\"id\":41,\"name\":\"Sleep\",\"isDefault\":true}");
        Activity main = rig.mainTab("13800002601");
        // The post gives the community tab an item whose avatar leads to the user's own page.
        rig.call("POST", "/community/post/add", "", "{\"cid\":41,\"postDataList\":[{\"type\":0,\"data\":\"Hello all\"}]}");
        rig.community(main);
        ScreenRig.idle(4000); // the tab loads a moment after it shows
        // find returns a CommunityPostItemView from the tab; clicking its avatar starts the own
        // page, which StartPath.next then takes from main.
        find(main.getWindow().getDecorView(), CommunityPostItemView.class).findViewById(R.id.user_avatar).performClick();
        Activity own = StartPath.next(main);
        ScreenRig.idle(1000);
        String[] titles = {"When do babies start teething", "How warm should the nursery be"};
        // Each pass opens the own page's more menu, picks its add-question row and posts one
        // title; the ask screen must finish each time for the page to count two questions.
        for (String title : titles) {
            own.findViewById(R.id.img_my_community_more).performClick();
            StartPath.idle();
            Dialog menu = ShadowDialog.getLatestDialog();
            View row = withText(menu.getWindow().getDecorView(), own.getString(R.string.str_community_add_question));
            // The menu's rows sit in a ListView, so the row holding the label is clicked through
            // performItemClick with its position and id, which the list's item-click listener
            // receives.
            android.widget.ListView list = find(menu.getWindow().getDecorView(), android.widget.ListView.class);
            int at = list.getPositionForView(row);
            list.performItemClick(row, at, list.getItemIdAtPosition(at));
            StartPath.idle();
            Activity ask = StartPath.next(own);
            ((EditText) ask.findViewById(R.id.edt_idea_ask_question_title)).setText(title);
            // Clicks the view PgntScreensTest.tool returns for index 2 on the ask screen; after it
            // the test expects the ask screen to finish.
            PgntScreensTest.tool(ask.getWindow().getDecorView(), 2).performClick();
            ScreenRig.idle(1500);
            assertTrue(ask.isFinishing());
        }
        // The label is the plural string for quantity 2, so it is found only once the page counts
        // both questions.
        View questions = withText(own.getWindow().getDecorView(),
                own.getResources().getQuantityString(R.plurals.str_community_own_topic_question, 2));
        assertNotNull(ScreenRig.texts(own.getWindow().getDecorView()), questions);
        // The label may not take clicks itself, so the loop climbs to the nearest parent with a
        // click listener; it relies on such an ancestor existing.
        while (!questions.hasOnClickListeners()) {
            questions = (View) questions.getParent();
        }
        questions.performClick();
        Activity mine = StartPath.next(own);
        ScreenRig.idle(1000);
        String texts = ScreenRig.texts(mine.getWindow().getDecorView());
        // Both titles must appear on the screen opened from the questions cell.
        assertTrue(texts, texts.contains(titles[0]) && texts.contains(titles[1]));
    }

    /**
     * From the main tab: the user's own page, the user's question from its questions cell, answered by another user;
     * a comment on that answer from the question's page, which the answer's page lists.
     */
    @Test
    public void answerToMyQuestionIsCommented() throws Exception {
        // Same setup as above with category 42, which the post below names as its cid.
        rig.server.hold("Category", "id", "{\"id\":42,\"name\":\"Food\",\"isDefault\":true}");
        Activity main = rig.mainTab("13800002602");
        rig.call("POST", "/community/post/add", "", "{\"cid\":42,\"postDataList\":[{\"type\":0,\"data\":\"Hi there\"}]}");
        // The question is added as the signed-in user; the qid from the reply's question object is
        // used when the other user answers.
        long qid = rig.call("POST", "/idea/question/add", "", "{\"title\":\"When can babies eat eggs safely\"}")
                .getAsJsonObject("question").get("qid").getAsLong();
        // Keeps the signed-in user's token so it can be restored once the second user is
        // registered.
        String mine = rig.token;
        // Another user answers, signed up on a token of its own (mainTab signed the rig's first token out).
        rig.token = null;
        rig.token = rig.call("POST", "/auth", "", null).get("token").getAsString();
        com.dw.btime.engine.BTEngine.singleton().getConfig().setToken(rig.token); // PwdMaker encodes against the app's token
        // Registers the second user by e-mail, with the password encoded by PwdMaker while the
        // engine holds the new token.
        rig.call("POST", "/user/reg", "", "{\"email\":\"ann2601@example.com\",\"screenName\":\"Ann2601\",\"pwd\":\""
                + com.dw.btime.engine.PwdMaker.encode("secret123") + "\"}");
        // The engine gets the first user's token back before the answer, while rig.token stays the
        // second user's until the line after the answer call.
        com.dw.btime.engine.BTEngine.singleton().getConfig().setToken(mine);
        rig.call("POST", "/idea/answer/add", "", "{\"qid\":" + qid + ",\"contentDatas\":[{\"type\":0,\"data\":\"Around six months, always well cooked.\"}]}");
        rig.token = mine;
        rig.community(main);
        ScreenRig.idle(4000);
        find(main.getWindow().getDecorView(), CommunityPostItemView.class).findViewById(R.id.user_avatar).performClick();
        Activity own = StartPath.next(main);
        ScreenRig.idle(1000);
        // Quantity 1: the page counts the single question asked above.
        View questions = withText(own.getWindow().getDecorView(),
                own.getResources().getQuantityString(R.plurals.str_community_own_topic_question, 1));
        assertNotNull(ScreenRig.texts(own.getWindow().getDecorView()), questions);
        while (!questions.hasOnClickListeners()) {
            questions = (View) questions.getParent();
        }
        questions.performClick();
        Activity list = StartPath.next(own);
        ScreenRig.idle(1000);
        ((ViewGroup) list.findViewById(R.id.list_view)).getChildAt(0).performClick();
        // The first row of the list opens the question's detail page.
        Activity detail = StartPath.next(list);
        ScreenRig.idle(1500);
        ScreenRig.save(detail.getWindow().getDecorView(), new java.io.File("/tmp/pgnt3/idea-question.png"));
        String texts = ScreenRig.texts(detail.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Around six months, always well cooked."));

        // No comment yet: the answer's comment button opens the comment entry.
        ScreenRig.shown(detail.getWindow().getDecorView(), com.dw.btime.goodidea.question.QuestionAnswerItemView.class)
                .findViewById(R.id.view_community_idea_operation_comment).performClick();
        // The comment button starts the comment entry screen, taken here from the detail page.
        Activity comment = StartPath.next(detail);
        ((EditText) comment.findViewById(R.id.content_et)).setText("Thanks, we will try at six months");
        PgntScreensTest.tool(comment.getWindow().getDecorView(), 2).performClick();
        ScreenRig.idle(1500);
        assertTrue(comment.isFinishing());
        // Clicking the answer row itself opens the answer's own page.
        ScreenRig.shown(detail.getWindow().getDecorView(), com.dw.btime.goodidea.question.QuestionAnswerItemView.class).performClick();
        Activity page = StartPath.next(detail);
        ScreenRig.idle(1500);
        page.findViewById(R.id.see_other_answer_overlay).performClick(); // the first visit's swipe guide, tapped away
        ScreenRig.save(page.getWindow().getDecorView(), new java.io.File("/tmp/class4/idea-answer.png"));
        texts = ScreenRig.texts(page.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Thanks, we will try at six months"));
        // The answer's page names the second user, who wrote the answer.
        assertTrue(texts, texts.contains("Ann2601"));
    }

    /**
     * Searches depth first, parent before children, for the first TextView whose text equals text
     * exactly; contentEquals compares characters, so styled text matches too. The loop condition
     * rechecks instanceof on every pass, so leaf views skip it, and null comes back when nothing
     * matches.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }
}
