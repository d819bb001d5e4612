/*
 * Drives each good-idea screen (questions, answers, comments, the newest list and the user's own
 * questions) under Robolectric. setUp starts the rig and signs up a user by e-mail, so every test
 * acts as that user. open builds an activity through its lifecycle and idles, and askedQuestion
 * posts a question through the rig and returns its qid. Tests type into screens and click, count
 * the requests ScreenRig.listen captures, and check results through rig.call reads or screen
 * texts. textWith, clickableWith and appFrame search view trees and stack traces for the tests.
 */
package com.dw.btime.goodidea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.bpgnt.PgntScreensTest;
import com.dw.btime.goodidea.comment.AddCommentActivity;
import com.dw.btime.goodidea.comment.CommentDetailActivity;
import com.dw.btime.goodidea.comment.CommentListActivity;
import com.dw.btime.goodidea.question.QuestionAnswerItemView;
import com.dw.btime.login.StartPath;
import com.dw.btime.testing.ScreenRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Good-idea questions and answers: every screen, asking, answering and the newest list. */
@RunWith(RobolectricTestRunner.class)
public class IdeaScreensTest {
    /**
     * JUnit builds a new test instance per test, so each test gets a fresh rig.
     */
    private final ScreenRig rig = new ScreenRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
        // Signed up by e-mail through UserMgr, as the sign-up screen does: questions and answers belong to a user.
        ScreenRig.signUp("ideamom");
        // A positive UID confirms the sign-up; later tests expect this user's name on the answer
        // screens.
        assertTrue(BTEngine.singleton().getUserMgr().getUID() > 0);
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /**
     * setup() takes the activity through create, start and resume, and the idle lets posted work
     * run. The type parameter hands callers the concrete activity class.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        ScreenRig.idle(500);
        return a;
    }

    /**
     * The title is put into the JSON body as is, so the titles passed here contain no quotes; the
     * qid comes from the reply's question object.
     */
    private long askedQuestion(String title) throws Exception {
        return rig.call("POST", "/idea/question/add", "", "{\"title\":\"" + title + "\"}")
                .getAsJsonObject("question").get("qid").getAsLong();
    }

    @Test
    public void everyIdeaScreenOpensWithItsCallersExtras() throws Exception {
        // A question and an answer are created first, so the qid and aid in the intents below
        // refer to existing records.
        long qid = askedQuestion("How long should a newborn sleep?");
        long aid = rig.call("POST", "/idea/answer/add", "", "{\"qid\":" + qid + ",\"data\":\"About 16 hours\"}")
                .getAsJsonObject("answer").get("aid").getAsLong();
        Context c = RuntimeEnvironment.getApplication();
        // Each row holds an activity class, an intent from that class's own builder, and the id of
        // a view that must be present once the screen is open.
        Object[][] table = {
                {IdeaMainActivity.class, IdeaMainActivity.buildIntentToNewest(c, 0), R.id.vp_idea_container},
                {IdeaContainerActivity.class, IdeaContainerActivity.buildIntentToHot(c, 0), R.id.layout_container_root},
                {IdeaContainerActivity.class, IdeaContainerActivity.buildIntentToNewest(c, 0), R.id.layout_container_root},
                {IdeaContainerActivity.class, IdeaContainerActivity.buildIntentToQuestionDetail(c, qid), R.id.layout_container_root},
                {IdeaContainerActivity.class, IdeaContainerActivity.buildIntentToAnswerDetail(c, qid, aid, false, -1), R.id.layout_container_root},
                {IdeaContainerActivity.class, IdeaContainerActivity.buildIntentToAddQuestion(c, null), R.id.layout_container_root},
                {IdeaContainerActivity.class, IdeaContainerActivity.buildIntentToAddAnswer(c, qid, "How long should a newborn sleep?", null),
                        R.id.layout_container_root},
                {IdeaContainerActivity.class, IdeaContainerActivity.buildIntentToAddQuestionResult(c), R.id.layout_container_root},
                {AddCommentActivity.class, AddCommentActivity.buildIntentToComment(c, qid, aid), R.id.content_et},
                {CommentListActivity.class, CommentListActivity.buildIntentToComment(c, aid, 0), R.id.list},
        };
        // Failures are collected, not thrown, so one run reports every screen; comparing with the
        // empty string prints the whole list.
        StringBuilder failed = new StringBuilder();
        for (Object[] row : table) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) row[0];
            try {
                Activity a = open(screen, (Intent) row[1]);
                // A found view counts as shown unless it is a ViewGroup without children. A
                // container root holding a fragment view passes, and an empty container fails.
                boolean shown = a.findViewById((Integer) row[2]) != null
                        && (!(a.findViewById((Integer) row[2]) instanceof ViewGroup)
                        || ((ViewGroup) a.findViewById((Integer) row[2])).getChildCount() > 0);
                if (a.isFinishing() || !shown) {
                    failed.append(screen.getSimpleName()).append(a.isFinishing() ? " finished; " : " shows nothing; ");
                }
            } catch (RuntimeException e) {
                // appFrame adds the first app frame of the exception, so the message points into
                // screen code.
                failed.append(screen.getSimpleName()).append(' ').append(e).append(" at ").append(appFrame(e)).append("; ");
            }
        }
        assertEquals("", failed.toString());
    }

    @Test
    public void askedQuestionReachesTheStandInAndShowsInTheNewestList() throws Exception {
        // Registered before the ask screen opens, so exactly the requests sent from this point on
        // are counted.
        List<Bundle> replies = ScreenRig.listen("/idea/question/add");
        IdeaContainerActivity ask = open(IdeaContainerActivity.class,
                IdeaContainerActivity.buildIntentToAddQuestion(RuntimeEnvironment.getApplication(), null));
        ((EditText) ask.findViewById(R.id.edt_idea_ask_question_title)).setText("When do babies start teething");
        // Clicks the view PgntScreensTest.tool returns for index 2 of the ask screen.
        PgntScreensTest.tool(ask.getWindow().getDecorView(), 2).performClick();
        ScreenRig.idle(1500);

        assertEquals(1, replies.size());
        assertTrue(ask.isFinishing());
        // The ask screen must have started an IdeaContainerActivity as it finished.
        Intent next = shadowOf(ask).getNextStartedActivity();
        assertEquals(IdeaContainerActivity.class.getName(), next.getComponent().getClassName());

        // Opened only after the question is posted, so the newest list's first load already
        // includes it.
        IdeaMainActivity list = open(IdeaMainActivity.class,
                IdeaMainActivity.buildIntentToNewest(RuntimeEnvironment.getApplication(), 0));
        ScreenRig.idle(1500);
        String texts = ScreenRig.texts(list.getWindow().getDecorView());
        assertTrue(texts, texts.contains("When do babies start teething"));
    }

    /** A title under ten characters is refused on the screen: nothing is sent. */
    @Test
    public void shortQuestionIsNotSent() throws Exception {
        List<Bundle> replies = ScreenRig.listen("/idea/question/add");
        IdeaContainerActivity ask = open(IdeaContainerActivity.class,
                IdeaContainerActivity.buildIntentToAddQuestion(RuntimeEnvironment.getApplication(), null));
        ((EditText) ask.findViewById(R.id.edt_idea_ask_question_title)).setText("Teething");
        // The title typed above has eight characters, under the ten the screen asks for.
        PgntScreensTest.tool(ask.getWindow().getDecorView(), 2).performClick();
        ScreenRig.idle(800);

        // No request went out and the ask screen stays open.
        assertTrue(replies.isEmpty());
        assertFalse(ask.isFinishing());
    }

    @Test
    public void answerIsUploadedToTheStandIn() throws Exception {
        // The question exists before the answer screen opens; its qid is passed to that screen.
        long qid = askedQuestion("How long should a newborn sleep?");
        List<Bundle> replies = ScreenRig.listen("/idea/answer/add");
        IdeaContainerActivity answer = open(IdeaContainerActivity.class, IdeaContainerActivity.buildIntentToAddAnswer(
                RuntimeEnvironment.getApplication(), qid, "How long should a newborn sleep?", null, true));
        ((EditText) answer.findViewById(R.id.content_et)).setText("About sixteen hours a day, in short stretches.");
        // The trimmed text of the clicked view must be "Post", so the click below hits the post
        // button.
        assertEquals("Post", ScreenRig.texts(PgntScreensTest.tool(answer.getWindow().getDecorView(), 2)).trim());
        PgntScreensTest.tool(answer.getWindow().getDecorView(), 2).performClick();
        ScreenRig.idle(2500);

        assertTrue(answer.isFinishing());
        // Exactly one answer request went out.
        assertEquals(1, replies.size());

        // The question detail and the answer's own page, opened from it, name the answerer from the users the reply carries.
        IdeaContainerActivity detail = open(IdeaContainerActivity.class,
                IdeaContainerActivity.buildIntentToQuestionDetail(RuntimeEnvironment.getApplication(), qid));
        ScreenRig.idle(1500);
        // Only saves an image; the assertions follow.
        ScreenRig.save(detail.getWindow().getDecorView(), new java.io.File("/tmp/litclass/question-detail.png"));
        String texts = ScreenRig.texts(detail.getWindow().getDecorView());
        // The detail names the answerer, the user signed up in setUp.
        assertTrue(texts, texts.contains("ideamom"));
        // shown returns an answer row on the detail page; clicking it starts the answer's own
        // page.
        ScreenRig.shown(detail.getWindow().getDecorView(), QuestionAnswerItemView.class).performClick();
        Activity page = StartPath.next(detail);
        ScreenRig.idle(1500);
        ScreenRig.save(page.getWindow().getDecorView(), new java.io.File("/tmp/litclass/answer-detail.png"));
        texts = ScreenRig.texts(page.getWindow().getDecorView());
        assertTrue(texts, texts.contains("ideamom"));
    }

    @Test
    public void commentOnAnAnswerReachesTheStandInAndShowsInTheCommentList() throws Exception {
        long qid = askedQuestion("How long should a newborn sleep?");
        long aid = rig.call("POST", "/idea/answer/add", "", "{\"qid\":" + qid + ",\"data\":\"About 16 hours\"}")
                .getAsJsonObject("answer").get("aid").getAsLong();
        // Listening starts only after the answer is added, so only the comment request is counted.
        List<Bundle> replies = ScreenRig.listen("/idea/comment/add");
        AddCommentActivity add = open(AddCommentActivity.class,
                AddCommentActivity.buildIntentToComment(RuntimeEnvironment.getApplication(), qid, aid));
        ((EditText) add.findViewById(R.id.content_et)).setText("Ours slept even longer");
        PgntScreensTest.tool(add.getWindow().getDecorView(), 2).performClick();
        ScreenRig.idle(1500);

        // Exactly one comment request went out before the list opens.
        assertEquals(1, replies.size());
        CommentListActivity list = open(CommentListActivity.class,
                CommentListActivity.buildIntentToComment(RuntimeEnvironment.getApplication(), aid, 0));
        ScreenRig.idle(1500);
        String texts = ScreenRig.texts(list.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Ours slept even longer"));

        // Reads the comment's cid from the first entry of the comment list, the only comment here,
        // for the detail screen.
        long cid = rig.call("GET", "/idea/comment/list", "aid=" + aid, null).getAsJsonArray("list")
                .get(0).getAsJsonObject().get("cid").getAsLong();
        CommentDetailActivity detail = open(CommentDetailActivity.class,
                CommentDetailActivity.newIntent(RuntimeEnvironment.getApplication(), aid, cid, 0));
        ScreenRig.idle(1500);
        texts = ScreenRig.texts(detail.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Ours slept even longer"));
    }

    /** The first comment on an answer, written while its comment list is open and empty, shows in that list. */
    @Test
    public void firstCommentShowsInTheOpenCommentList() throws Exception {
        long qid = askedQuestion("How long should a newborn sleep?");
        long aid = rig.call("POST", "/idea/answer/add", "", "{\"qid\":" + qid + ",\"data\":\"About 16 hours\"}")
                .getAsJsonObject("answer").get("aid").getAsLong();
        // The list opens while the answer has no comments and stays open during the posting below.
        CommentListActivity list = open(CommentListActivity.class,
                CommentListActivity.buildIntentToComment(RuntimeEnvironment.getApplication(), aid, 0));
        ScreenRig.idle(1500);
        AddCommentActivity add = open(AddCommentActivity.class,
                AddCommentActivity.buildIntentToComment(RuntimeEnvironment.getApplication(), qid, aid));
        ((EditText) add.findViewById(R.id.content_et)).setText("Ours slept even longer");
        PgntScreensTest.tool(add.getWindow().getDecorView(), 2).performClick();
        ScreenRig.idle(1500);

        // Reads the list opened earlier without reopening it, so the new comment must reach that
        // open list.
        String texts = ScreenRig.texts(list.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Ours slept even longer"));
    }

    /** On an answer's page a scroll that starts on its article link (the text gets DOWN, then CANCEL) opens nothing; a tap opens it. */
    @Test
    public void scrollStartingOnAnAnswersArticleLinkOpensNothing() throws Exception {
        long qid = askedQuestion("How long should a newborn sleep?");
        // The answer carries an article link in articleInfo; its quotes are escaped once for Java
        // and once for JSON.
        rig.call("POST", "/idea/answer/add", "", "{\"qid\":" + qid + ",\"contentDatas\":[{\"type\":0,\"data\":\"About 16 hours. \"}],"
                + "\"articleInfo\":\"<a href=\\\"http://example.com/sleep\\\">Sleep guide</a>\"}");
        IdeaContainerActivity detail = open(IdeaContainerActivity.class,
                IdeaContainerActivity.buildIntentToQuestionDetail(RuntimeEnvironment.getApplication(), qid));
        ScreenRig.idle(1500);
        ScreenRig.shown(detail.getWindow().getDecorView(), QuestionAnswerItemView.class).performClick();
        Activity page = StartPath.next(detail);
        ScreenRig.idle(1500);
        android.widget.TextView text = textWith(page.getWindow().getDecorView(), "About 16 hours");
        // Two characters into the link label, so the touch lands inside the link span and not on
        // its edge.
        int off = text.getText().toString().indexOf("Sleep guide") + 2;
        android.text.Layout layout = text.getLayout();
        int line = layout.getLineForOffset(off);
        // Layout positions are relative to the text area, so the total left and top paddings turn
        // them into view coordinates; y is the middle of the offset's line.
        float x = layout.getPrimaryHorizontal(off) + text.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop();
        // All four events share downTime t, with event times 50 ms apart.
        long t = android.os.SystemClock.uptimeMillis();
        text.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN then CANCEL, as when a scroll starts on the text; no activity may start from it.
        text.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_CANCEL, x, y, 0));
        ScreenRig.idle(500);
        assertEquals(null, shadowOf(page).getNextStartedActivity());

        text.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN then UP at the same point is a tap; it must start a screen whose webview_url extra
        // is the link's address.
        text.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ScreenRig.idle(500);
        assertEquals("http://example.com/sleep", shadowOf(page).getNextStartedActivity().getStringExtra("webview_url"));
    }

    /** The question detail lists its answers; a like on one goes out with that answer's id, and the next read counts it. */
    @Test
    public void answerLikedOnTheQuestionDetailIsCounted() throws Exception {
        // One question with a single answer, so the like button found below belongs to that
        // answer.
        long qid = askedQuestion("How long should a newborn sleep?");
        long aid = rig.call("POST", "/idea/answer/add", "", "{\"qid\":" + qid + ",\"data\":\"About 16 hours\"}")
                .getAsJsonObject("answer").get("aid").getAsLong();
        IdeaContainerActivity detail = open(IdeaContainerActivity.class,
                IdeaContainerActivity.buildIntentToQuestionDetail(RuntimeEnvironment.getApplication(), qid));
        ScreenRig.idle(1500);
        // The answer row spans the list, however short its text.
        View row = ScreenRig.shown(detail.getWindow().getDecorView(), QuestionAnswerItemView.class);
        // The row's width must equal its parent's.
        assertEquals(((View) row.getParent()).getWidth(), row.getWidth());
        // Registered after the detail has loaded, so only the like request is captured.
        List<Bundle> likes = ScreenRig.listen("/idea/answer/like/update");
        detail.findViewById(R.id.view_community_idea_operation_zan).performClick();
        ScreenRig.idle(1000);

        assertEquals(1, likes.size());
        // The like request's bundle must carry the answer's id under key_aid.
        assertEquals(aid, likes.get(0).getLong("key_aid"));
        // Reads the question back from the rig's server; the answer's data field is a JSON string,
        // checked by substring for one like and liked set to true.
        String answer = rig.call("GET", "/idea/question/detail/get", "qid=" + qid, null).getAsJsonObject("question")
                .getAsJsonArray("answerList").get(0).getAsJsonObject().get("data").getAsString();
        assertTrue(answer, answer.contains("\"likeNum\":1") && answer.contains("\"liked\":true"));
    }

    /** The text view under root whose text starts with text. */
    private static android.widget.TextView textWith(View root, String text) {
        // Searches depth first, parent before children, for the first TextView whose text starts
        // with text, returning null when none does.
        if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().toString().startsWith(text)) {
            return (android.widget.TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            android.widget.TextView hit = textWith(((ViewGroup) root).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** The view under root whose texts hold text and that takes a click (itself or the nearest parent that does). */
    private static View clickableWith(View root, String text) {
        // On a matching TextView it climbs parents to the first view with a click listener.
        // Without one it returns null, and the search goes on through the remaining siblings.
        if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().toString().startsWith(text)) {
            View v = root;
            while (v != null && !v.hasOnClickListeners()) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            return v;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View hit = clickableWith(((ViewGroup) root).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /**
     * A user asks two questions on the ask screen and answers one on the answer screen; the community tab's own page,
     * its questions, lists them with one answer and none.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp")
    public void myQuestionsCountTheirAnswers() throws Exception {
        // Holds a default category with id 4 on the rig's server before signing in.
        rig.server.hold("Category", "id", "{\"id\":4,\"name\":\"Sleep\",\"isDefault\":true}");
        // Signs in through the main tab and returns the main activity, which is then the context
        // for the screens below.
        Activity main = rig.mainTab("13800006111");
        for (String title : new String[]{"When do babies start teething", "How long should a newborn sleep"}) {
            IdeaContainerActivity ask = open(IdeaContainerActivity.class, IdeaContainerActivity.buildIntentToAddQuestion(main, null));
            ((EditText) ask.findViewById(R.id.edt_idea_ask_question_title)).setText(title);
            PgntScreensTest.tool(ask.getWindow().getDecorView(), 2).performClick();
            ScreenRig.idle(1500);
            Activity posted = StartPath.next(ask); // says the question was posted; its button closes it
            String said = ScreenRig.texts(posted.getWindow().getDecorView());
            // The posted screen must show both the uploaded message and the i-know button label.
            assertTrue(said, said.contains(main.getString(R.string.str_community_post_uploaded)) && said.contains(main.getString(R.string.i_know)));
            posted.findViewById(R.id.btn_idea_ask_question_i_know).performClick();
            assertTrue(posted.isFinishing());
        }
        // Takes the qid of the list's second entry; the answer below passes the second title with
        // it, so the test expects that entry to be that question.
        long qid = rig.call("GET", "/idea/my/question/list", "", null).getAsJsonArray("list").get(1).getAsJsonObject().get("qid").getAsLong();
        IdeaContainerActivity answer = open(IdeaContainerActivity.class, IdeaContainerActivity.buildIntentToAddAnswer(
                main, qid, "How long should a newborn sleep", null, true));
        ((EditText) answer.findViewById(R.id.content_et)).setText("About sixteen hours a day, in short stretches.");
        // Clicks the view tool returns for index 2 on the answer screen, then waits for the
        // upload.
        PgntScreensTest.tool(answer.getWindow().getDecorView(), 2).performClick();
        ScreenRig.idle(2500);
        assertTrue(answer.isFinishing());

        rig.community(main);
        View mine = null;
        // Polls up to 60 times at 100 ms, about six seconds, for a clickable view labelled with
        // the mine string.
        for (int i = 0; i < 60 && mine == null; i++) { // the tab loads its categories after a while
            ScreenRig.idle(100);
            mine = clickableWith(main.findViewById(R.id.tab_content), main.getString(R.string.mine));
        }
        mine.performClick();
        Activity page = StartPath.next(main);
        ScreenRig.idle(1500);
        // The own page's first text starting with "Question" leads, through its clickable parent,
        // to the user's question list.
        clickableWith(page.getWindow().getDecorView(), "Question").performClick();
        Activity mineList = StartPath.next(page);
        ScreenRig.idle(1500);
        ScreenRig.save(mineList.getWindow().getDecorView(), new java.io.File("/tmp/litclass/my-questions.png"));
        String texts = ScreenRig.texts(mineList.getWindow().getDecorView());
        // Each title must show with a question mark it was typed without, then its answer count on
        // the next line: one for the answered question and zero for the other.
        assertTrue(texts, texts.contains("How long should a newborn sleep?\nAnswers: 1") && texts.contains("When do babies start teething?\nAnswers: 0"));
    }

    /**
     * Returns the first frame of a class under com.dw.btime whose name has no "Test" in it, the
     * app code where the exception surfaced, or null when no frame qualifies.
     */
    private static StackTraceElement appFrame(Throwable e) {
        for (StackTraceElement f : e.getStackTrace()) {
            if (f.getClassName().startsWith("com.dw.btime") && !f.getClassName().contains("Test")) {
                return f;
            }
        }
        return null;
    }
}
