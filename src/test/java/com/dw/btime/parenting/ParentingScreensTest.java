/*
 * Robolectric tests for the parenting screens. One test opens each parenting activity with the
 * extras it reads and checks that it stays open and shows a key view. Scenario tests first give
 * the rig's server records with `rig.server.hold`, or put state into the engine. They then open
 * screens directly or from the main tab's parenting tab, wait with `ScreenRig.idle`, and assert on
 * the texts shown, the requests caught by `ScreenRig.listen`, and the local task store. Each
 * scenario calls `listen` before the click that sends its request. A few tests check list item
 * classes directly, and `find`, `taskRow` and `readsDone` support the view checks.
 */
package com.dw.btime.parenting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravero.webser.parenting.api.ParentingTaskDoneRes;
import com.dw.btime.R;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuizDetailRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.dao.ParentTaskDao;
import com.dw.btime.parentingtaskpro.ParentingTaskProListActivity;
import com.dw.btime.parentv3.ParentV3TaskDetailActivity;
import com.dw.btime.parentv3.ParentV3TaskDoneActivity;
import com.dw.btime.testing.ScreenRig;
import static com.dw.btime.testing.ScreenRig.intent;
import static com.dw.btime.testing.ScreenRig.open;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Robolectric runs these tests on the JVM against its own Android framework, so activities are
 * created and laid out without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentingScreensTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own rig, started in
     * `setUp` and stopped in `tearDown`.
     */
    private final ScreenRig rig = new ScreenRig();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so every screen opened below depends on the rig being started
        // first.
        rig.start();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the next test's rig starts without this test's rig still
        // running.
        rig.stop();
    }

    @Test
    public void eachParentingScreenOpens() throws Exception {
        // The evaluation's baby list gets the reply its caller (ParentAssistTmpActivity) fetched through the manager.
        com.bravero.webser.baby.api.BabyData baby = new com.bravero.webser.baby.api.BabyData();
        // Bid 55 is the baby id that the screens below are also given as their "bid" or "baby_id"
        // extra.
        baby.setBID(55L);
        baby.setNickName("Leo");
        // The birthday is 200 days before now: 200 × 86,400,000 ms per day = 17,280,000,000 ms.
        // The L suffix keeps this in long arithmetic, because the product is far past the int
        // maximum of about 2.1 billion.
        baby.setBirthday(new java.util.Date(System.currentTimeMillis() - 200L * 86400000L));
        com.dw.btime.dto.parentassist.AssistantEvaluationBabyData row = new com.dw.btime.dto.parentassist.AssistantEvaluationBabyData();
        row.setBabyData(baby);
        row.setUrl("qbb6://eva");
        AssistantEvaluationQuizDetailRes eva = new AssistantEvaluationQuizDetailRes();
        eva.setBabyDataList(java.util.Collections.singletonList(row));
        // This has to be stored before the loop opens `ParentingEvaBabyListActivity`, which reads
        // the result set here rather than asking for one.
        BTEngine.singleton().getParentAstMgr().setTmpRes(eva);
        Bundle done = new Bundle();
        // `ParentTaskConfirmActivity` reads its reply from this key, so an empty
        // `ParentingTaskDoneRes` is enough for it to open.
        done.putSerializable("parent_task_done_res", new ParentingTaskDoneRes());
        // Each row pairs an intent, with the extras its activity reads, with a view id that
        // activity's layout must contain once it opens.
        Object[][] screens = {
                {intent(ParentTaskListActivity.class).putExtra("bid", 55L), R.id.list},
                {intent(ParentingTaskPageActivity.class).putExtra("bid", 55L).putExtra("task_id", 1L).putExtra("task_is_today", true), R.id.viewpager},
                {intent(ParentTaskConfirmActivity.class).putExtras(done), R.id.tv_count_user},
                {intent(ParentBabyListActivity.class), R.id.list},
                {intent(ParentBabySetActivity.class), R.id.title_bar},
                {intent(ParentToolsActivity.class), R.id.title_bar},
                {intent(ParentingEvaBabyListActivity.class), R.id.list},
                {intent(ParentingDailyNewsListActivity.class), R.id.list},
                {intent(ParentingTaskProListActivity.class).putExtra("bid", 55L), R.id.list},
                {intent(ParentV3TaskDetailActivity.class).putExtra("task_detail_bid", 55L).putExtra("task_detail_taskid", 1L), R.id.scrollview},
                {intent(ParentV3TaskDoneActivity.class).putExtra("count_str", "3").putExtra("detail_str", "Well done")
                        .putExtra("btn_title_str", "OK").putExtra("baby_id", 55L), R.id.btn_confirm},
        };
        // Every screen is opened in turn within the same test, so one failing screen stops the
        // check of the screens after it.
        for (Object[] s : screens) {
            Intent i = (Intent) s[0];
            Activity screen = open(i);
            // The component's class name is the assertion message, so a failure names the screen
            // that finished itself, for example on a missing extra.
            assertFalse(i.getComponent().getClassName(), screen.isFinishing());
            assertNotNull(i.getComponent().getClassName(), screen.findViewById((Integer) s[1]));
        }
    }

    @Test
    public void taskListShowsTheTasksAndATaskIsCompletedOnItsPage() throws Exception {
        // Sets up the main tab for its own account number. Each test passes a different number, so
        // no test's account reaches another's.
        rig.mainTab("13800005602");
        // Task 301 for baby 55 starts not complete. The page opened below uses these same ids, and
        // the task is later checked as complete.
        rig.server.hold("ParentingTask", "taskId", "{\"taskId\":301,\"bid\":55,\"title\":\"Read a picture book\",\"des\":\"Ten minutes\",\"complete\":false}");
        Activity list = open(intent(ParentTaskListActivity.class).putExtra("bid", 55L));
        // Waits 1200 ms so the list's load can finish before its rows are read.
        ScreenRig.idle(1200);
        assertTrue(ScreenRig.texts(list.findViewById(R.id.list)).contains("Read a picture book"));

        // As the list opens a task's page.
        Activity page = open(intent(ParentingTaskPageActivity.class).putExtra("bid", 55L).putExtra("task_id", 301L)
                .putExtra("task_is_today", true).putExtra("task_complete_time", 0L));
        // This is called before the click, so the "/parenting/task/done" request the click sends
        // is caught in `replies`.
        List<Bundle> replies = ScreenRig.listen("/parenting/task/done");
        View operate = page.findViewById(R.id.tv_operate);
        // The operate button has to be visible for a not-yet-done task of today opened with a zero
        // complete time. Otherwise `performClick` would test nothing.
        assertEquals(View.VISIBLE, operate.getVisibility());
        operate.performClick();
        ScreenRig.idle(1200);

        // There must be exactly one done request. Two would mean the click sent the request twice.
        assertEquals(1, replies.size());
        // The local store must also mark task 301 of baby 55 as complete, not only the server
        // reply.
        assertTrue(ParentTaskDao.Instance().query(55L, 301L).getComplete());
        // Robolectric's shadow returns the intent the page started after the done reply; that
        // intent must point at the confirm screen.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ParentTaskConfirmActivity.class.getName(), next.getComponent().getClassName());
        // The confirm screen shows the counts the server's reply carries: this user's first task done.
        Activity confirm = open(next);
        // Saves a picture of the confirm screen to `/tmp/parenting/task-confirm.png`. This is done
        // before the assertion, so the picture exists even when the assertion fails.
        save(confirm.getWindow().getDecorView(), "task-confirm");
        String shown = ScreenRig.texts(confirm.getWindow().getDecorView());
        assertTrue(shown, shown.contains("People who did this: 1") && shown.contains("Tasks done in all: 1")
                && shown.contains("Times done by Baby: 1"));
    }

    /** Saves a picture of the view under /tmp/parenting/, as StartApp does. */
    public static void save(View root, String name) throws Exception {
        // The name is put into a fixed path: "parenting-tab-2" becomes
        // `/tmp/parenting/parenting-tab-2.png`.
        ScreenRig.save(root, new java.io.File("/tmp/parenting/" + name + ".png"));
    }

    /**
     * Turns JSON text into a JSON string literal, with the quotes around it and the inner quotes
     * escaped. For example, `{"a":1}` becomes `"{\"a\":1}"`. That is the form a card's "data"
     * field needs, because its value is JSON stored as a string.
     */
    private static String q(String json) {
        return new com.google.gson.JsonPrimitive(json).toString();
    }

    /**
     * A user with a baby opens the parenting tab: the server's home names the baby, so no "add a baby" prompt;
     * the day's cards the operator holds (news, courses, tasks, must reads, a check, a note) are drawn as rows.
     */
    @Test
    public void parentingTabOfAUserWithABabyShowsNoAddBabyPrompt() throws Exception {
        // Six cards, indexed 1 to 6 and each with a different type, are stored before the main tab
        // opens, so the tab's first home request can return all of them.
        rig.server.hold("ParentingCard", "cardIndex", "{\"cardIndex\":1,\"type\":1,\"data\":" + q("{\"title\":\"Today's reads\",\"items\":[{\"dnId\":821,"
                + "\"title\":\"First foods\",\"url\":\"qbb6url://module?module=news&articleid=821\"}]}") + "}");
        rig.server.hold("ParentingCard", "cardIndex", "{\"cardIndex\":2,\"type\":13,\"data\":" + q("{\"title\":\"Courses\",\"courses\":[{\"courseId\":77,"
                + "\"name\":\"Sleep class\",\"speaker\":\"Dr Ann\",\"learnNum\":\"120 learning\"}]}") + "}");
        rig.server.hold("ParentingCard", "cardIndex", "{\"cardIndex\":3,\"type\":35,\"data\":" + q("{\"title\":\"Today's tasks\",\"items\":["
                + "{\"taskId\":311,\"title\":\"Read a picture book\",\"completeStatus\":0},{\"taskId\":312,\"title\":\"Sing a song\",\"completeStatus\":1}]}") + "}");
        rig.server.hold("ParentingCard", "cardIndex", "{\"cardIndex\":4,\"type\":17,\"data\":" + q("{\"title\":\"Must reads\",\"readings\":[{\"rid\":5,"
                + "\"title\":\"Picture books\",\"des\":\"For babies\"}]}") + "}");
        rig.server.hold("ParentingCard", "cardIndex", "{\"cardIndex\":5,\"type\":3,\"data\":" + q("{\"completed\":0,\"content\":\"How is Mia growing?\"}") + "}");
        rig.server.hold("ParentingCard", "cardIndex", "{\"cardIndex\":6,\"type\":12,\"data\":" + q("{\"noteTitle\":\"Mom's note\",\"content\":\"Babies love faces.\",\"noteId\":4}") + "}");
        Activity main = rig.mainTab("13800005601");
        com.bravero.webser.baby.api.BabyData baby = new com.bravero.webser.baby.api.BabyData();
        baby.setNickName("Mia");
        baby.setGender("f");
        baby.setRelationship(1);
        baby.setBirthday(new java.util.Date(System.currentTimeMillis() - 300L * 86400000L));
        // The baby is created only after the main tab exists. The idle after it gives the baby
        // list time to update before the parenting tab is opened.
        BTEngine.singleton().getBabyMgr().createBaby(baby, "Mom");
        ScreenRig.idle(1000);
        // Set up before the tab click, so `home` holds the home request that the click starts. The
        // `isEmpty` check only needs at least one such request.
        List<Bundle> home = ScreenRig.listen("/parenting/home/page/get");
        main.findViewById(R.id.tab_parent).performClick();
        ScreenRig.idle(2500);
        View page = main.findViewById(R.id.tab_content);
        save(main.getWindow().getDecorView(), "parenting-tab");
        assertFalse(home.isEmpty());
        View noBaby = page.findViewById(R.id.empty_no_baby);
        // The prompt passes if it is missing from the layout or present but not visible.
        assertTrue(noBaby == null || noBaby.getVisibility() != View.VISIBLE);
        // Each card's rows are drawn, down the list as the user scrolls it.
        android.support.v7.widget.RecyclerView rows = main.findViewById(R.id.recycler_view);
        // A RecyclerView only lays out the rows on screen, so the texts are added to before each
        // scroll and after it.
        StringBuilder shown = new StringBuilder(ScreenRig.texts(rows));
        // Four scrolls of 300 px each move 1200 px in all, which is enough in this layout to bring
        // the later cards on screen. Texts repeated between steps do no harm, because the checks
        // below only test `contains`.
        for (int i = 1; i <= 4; i++) {
            rows.scrollBy(0, 300);
            ScreenRig.idle(300);
            save(main.getWindow().getDecorView(), "parenting-tab-" + i);
            shown.append(ScreenRig.texts(rows));
        }
        for (String row : new String[]{"First foods", "Sleep class", "Dr Ann", "Read a picture book", "Sing a song", "Picture books", "For babies",
                "How is Mia growing?", main.getString(R.string.str_important_word_start_evalution), "Mom's note", "Babies love faces."}) {
            assertTrue(shown.toString(), shown.toString().contains(row));
        }
    }

    /**
     * The parenting tab's evaluation card opens its quiz: its link goes to the interim screen, which asks the server for
     * the evaluation's questions and opens the first of them. Answered (the first milestone reached, the second not
     * yet), the result page shows the result the operator holds for one milestone reached, and that milestone.
     */
    @Test
    public void evaluationCardOnTheParentingTabOpensItsQuiz() throws Exception {
        rig.server.hold("AssistantEvaluationQuiz", "quizId", "{\"quizId\":61,\"msId\":7,\"expression\":{\"quizContent\":\"Can the baby sit without help?\","
                + "\"options\":[{\"optionId\":1,\"title\":\"Yes\"},{\"optionId\":2,\"title\":\"Not yet\",\"type\":1}]}}");
        rig.server.hold("AssistantEvaluationQuiz", "quizId", "{\"quizId\":62,\"msId\":8,\"expression\":{\"quizContent\":\"Does the baby wave bye-bye?\","
                + "\"options\":[{\"optionId\":3,\"title\":\"Yes\"},{\"optionId\":4,\"title\":\"Not yet\",\"type\":1}]}}");
        rig.server.hold("AssistantMilestone", "msId", "{\"msId\":7,\"title\":\"Sits alone\"}");
        rig.server.hold("AssistantMilestone", "msId", "{\"msId\":8,\"title\":\"Waves bye-bye\"}");
        // Three result rows are stored, for scores 0, 1 and 2, each with an equal min and max
        // score. So exactly one row matches whatever score the answers give, and its text says
        // which row it is.
        for (int score = 0; score <= 2; score++) {
            rig.server.hold("AssistantMilestoneDetail", null, "{\"evaId\":9,\"minScore\":" + score + ",\"maxScore\":" + score
                    + ",\"interpretation\":{\"overallContents\":[\"Milestones reached: " + score + " of 2\"]}}");
        }
        Activity main = rig.mainTab("13800005607");
        // The new baby's id is put into the card's link below, so the evaluation opened is for
        // Eli.
        long bid = com.dw.btime.Babies.create("Eli", 260);
        rig.server.hold("ParentingCard", "cardIndex", "{\"cardIndex\":1,\"type\":3,\"data\":" + q("{\"completed\":0,\"content\":\"How is Eli growing?\","
                + "\"url\":\"qbb6url://module?module=parent_assist&sub_module=evaluation_list&evaId=9&random=1&bid=" + bid + "\"}") + "}");
        main.findViewById(R.id.tab_parent).performClick();
        ScreenRig.idle(2500);
        android.view.ViewGroup rows = main.findViewById(R.id.recycler_view);
        View card = null;
        // The `card == null` test in the loop condition stops the search at the first row showing
        // the card's text. Only rows that are laid out are searched.
        for (int i = 0; i < rows.getChildCount() && card == null; i++) {
            if (ScreenRig.texts(rows.getChildAt(i)).contains("How is Eli growing?")) {
                card = rows.getChildAt(i);
            }
        }
        // If no row matched, the texts of all rows become the failure message.
        assertNotNull(ScreenRig.texts(rows), card);
        // Set up before the card is clicked, so the interim screen's quiz list request is counted
        // below.
        List<Bundle> replies = ScreenRig.listen("/parenting/evaluation/quiz/list/get");
        card.performClick();
        // Gets the activity that `main` started, which must be the interim
        // `ParentAssistTmpActivity`. That activity is what makes the request, and after the idle
        // it starts the quiz.
        Activity loading = com.dw.btime.login.StartPath.next(main);
        assertEquals(com.dw.btime.parentassist.ParentAssistTmpActivity.class, loading.getClass());
        ScreenRig.idle(1500);
        Activity quiz = com.dw.btime.login.StartPath.next(loading);
        ScreenRig.idle(1000);
        save(quiz.getWindow().getDecorView(), "evaluation-quiz");

        assertEquals(1, replies.size());
        assertEquals(com.dw.btime.parentassist.ParentAssistEvaListActivity.class, quiz.getClass());
        assertFalse(quiz.isFinishing());
        String shown = ScreenRig.texts(quiz.findViewById(R.id.view_pager));
        assertTrue(shown, shown.contains("Can the baby sit without help?") && shown.contains("Not yet"));

        // Answering "Yes" on the first question (milestone 7) moves the pager on. The idle lets
        // the second page settle before it is answered.
        com.dw.btime.community.CommunityScreensTest.click(quiz.findViewById(R.id.view_pager).findViewWithTag("pager_item_0"), "Yes");
        ScreenRig.idle(1000);
        // "Not yet", the option with type 1, leaves milestone 8 not reached. That gives a score of
        // 1, so the result screen should show the row held for score 1.
        com.dw.btime.community.CommunityScreensTest.click(quiz.findViewById(R.id.view_pager).findViewWithTag("pager_item_1"), "Not yet");
        Activity result = com.dw.btime.login.StartPath.next(quiz);
        assertEquals(com.dw.btime.parentassist.ParentAssistEvaDetailActivity.class, result.getClass());
        ScreenRig.idle(3000);
        save(result.getWindow().getDecorView(), "evaluation-result");
        shown = ScreenRig.texts(result.findViewById(R.id.list));
        // The result has to name milestone 7 ("Sits alone") and leave out milestone 8 ("Waves
        // bye-bye"), which was answered "Not yet".
        assertTrue(shown, shown.contains("Milestones reached: 1 of 2") && shown.contains("Sits alone") && !shown.contains("Waves bye-bye"));
        assertTrue(shown, shown.contains("Milestones Eli reached: 1"));
    }

    /** The parenting tab shows the operator's article in its daily news card; tapping it opens the article, fetched by id. */
    @Test
    public void newsArticleOnTheParentingTabOpensWithItsContent() throws Exception {
        rig.server.hold("LibArticle", "id", "{\"id\":811,\"title\":\"Sleep at eight months\",\"secret\":\"a8\",\"url\":\"http://127.0.0.1/a/811\",\"news\":true}");
        // The card's data is written here as a hand-escaped JSON string, the same form `q` would
        // produce. Its link carries article id 811 and the secret that match the `LibArticle`
        // record stored above.
        rig.server.hold("ParentingCard", "cardIndex", "{\"cardIndex\":2,\"type\":1,\"data\":\"{\\\"title\\\":\\\"Today\\\",\\\"items\\\":[{\\\"dnId\\\":811,"
                + "\\\"title\\\":\\\"Sleep at eight months\\\",\\\"url\\\":\\\"qbb6url://module?module=news&articleid=811&secret=a8\\\"}]}\"}");
        Activity main = rig.mainTab("13800005603");
        com.bravero.webser.baby.api.BabyData baby = new com.bravero.webser.baby.api.BabyData();
        baby.setNickName("Ada");
        baby.setGender("f");
        baby.setRelationship(1);
        baby.setBirthday(new java.util.Date(System.currentTimeMillis() - 240L * 86400000L));
        BTEngine.singleton().getBabyMgr().createBaby(baby, "Mom");
        ScreenRig.idle(1000);
        main.findViewById(R.id.tab_parent).performClick();
        ScreenRig.idle(2500);
        android.view.ViewGroup rows = main.findViewById(R.id.recycler_view);
        View row = null;
        for (int i = 0; i < rows.getChildCount() && row == null; i++) {
            if (ScreenRig.texts(rows.getChildAt(i)).contains("Sleep at eight months")) {
                row = rows.getChildAt(i);
            }
        }
        assertNotNull(ScreenRig.texts(rows), row);
        // Set up before the row is clicked, so the single article request by id is counted.
        List<Bundle> replies = ScreenRig.listen("/lib/article/get/by/id");
        row.performClick();
        Activity article = com.dw.btime.login.StartPath.next(main);
        ScreenRig.idle(1000);
        save(article.getWindow().getDecorView(), "news-article");

        assertEquals(com.dw.btime.treasury.TreasuryWebActivity.class, article.getClass());
        assertEquals(1, replies.size());
        android.webkit.WebView web = (android.webkit.WebView) find(article.getWindow().getDecorView(), android.webkit.WebView.class);
        // `String.valueOf` turns a null URL into the text "null", so the test fails with a message
        // instead of a null pointer exception. `startsWith` allows the loaded URL to add
        // parameters after the article's address.
        assertTrue(String.valueOf(shadowOf(web).getLastLoadedUrl()), String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("http://127.0.0.1/a/811"));
    }

    /**
     * Searches depth first from `v` itself and returns the first view, in child order, that is an
     * instance of `type`. It returns null if no view in the tree matches.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void guideNewsListShowsTheServersArticles() throws Exception {
        // Stores one daily news item with id 91. The list opened next must show its title.
        rig.server.hold("ParentingDailyNewsItem", "dnId", "{\"dnId\":91,\"title\":\"Why babies wake at night\",\"url\":\"qbb6://news\"}");
        Activity list = open(intent(ParentingDailyNewsListActivity.class));
        ScreenRig.idle(1200);

        assertTrue(ScreenRig.texts(list.findViewById(R.id.list)).contains("Why babies wake at night"));
    }

    @Test
    public void emptyTaskListShowsTheEmptyView() throws Exception {
        // Bid 56 has no tasks stored in this test, so the task list loads empty and must show its
        // empty view.
        Activity list = open(intent(ParentTaskListActivity.class).putExtra("bid", 56L));
        ScreenRig.idle(1200);

        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
    }

    /**
     * A row of the Parenting tab's "Today's tasks" opens its task's page by the link the server gives it; marked done
     * there, the done screen shows the operator's texts and, back on the tab, the row reads done: for two tasks, and
     * still when the tab loads again. A done task's page, opened again, offers no second check-in.
     */
    @Test
    public void taskRowOnTheParentingTabOpensTheTaskAndReadsDone() throws Exception {
        // One "Today's tasks" card lists tasks 902 and 905, both not done. Each one gets a
        // `ParentingTaskPro` record below that its page loads.
        rig.server.hold("ParentingCard", "cardIndex", "{\"cardIndex\":1,\"type\":35,\"data\":" + q("{\"title\":\"Today's tasks\",\"items\":["
                + "{\"taskId\":902,\"title\":\"Play peekaboo\",\"completeStatus\":0},{\"taskId\":905,\"title\":\"Tummy time\",\"completeStatus\":0}]}") + "}");
        // Each row holds a task id, its title, its read module content, and the text the done
        // screen shows.
        String[][] tasks = {{"902", "Play peekaboo", "Why babies love peekaboo", "Kai laughed a lot"}, {"905", "Tummy time", "A strong neck", "Kai held his head up"}};
        for (String[] t : tasks) {
            // The loop puts each task's read content and done content into its record, so the page
            // and done checks below can match them to the right task.
            rig.server.hold("ParentingTaskPro", "taskId", "{\"taskId\":" + t[0] + ",\"title\":\"" + t[1] + "\",\"completeStatus\":0,"
                    + "\"readModule\":{\"content\":\"" + t[2] + "\",\"type\":0},\"doneContent\":\"" + t[3] + "\",\"indicatorBtnTitle\":\"Got it\",\"indicatorBtnSkip\":1}");
        }
        Activity main = rig.mainTab("13800005604");
        com.bravero.webser.baby.api.BabyData baby = new com.bravero.webser.baby.api.BabyData();
        baby.setNickName("Kai");
        baby.setGender("m");
        baby.setRelationship(1);
        baby.setBirthday(new java.util.Date(System.currentTimeMillis() - 200L * 86400000L));
        BTEngine.singleton().getBabyMgr().createBaby(baby, "Mom");
        ScreenRig.idle(1000);
        main.findViewById(R.id.tab_parent).performClick();
        ScreenRig.idle(2500);
        android.support.v7.widget.RecyclerView rows = main.findViewById(R.id.recycler_view);
        save(main.getWindow().getDecorView(), "tab-tasks");
        for (String[] t : tasks) {
            // `taskRow` is looked up again for every check rather than kept, because rows can be
            // rebound after the tab updates.
            taskRow(rows, t[1]).performClick();
            Activity page = com.dw.btime.login.StartPath.next(main);
            ScreenRig.idle(1500);
            save(page.getWindow().getDecorView(), "v3-task-detail-" + t[0]);
            String shown = ScreenRig.texts(page.getWindow().getDecorView());
            assertTrue(shown, shown.contains(t[1]) && shown.contains(t[2]));
            page.findViewById(R.id.complete_btn).performClick();
            ScreenRig.idle(1500);
            Activity done = com.dw.btime.login.StartPath.next(page);
            assertEquals(ParentV3TaskDoneActivity.class, done.getClass());
            save(done.getWindow().getDecorView(), "v3-task-done-" + t[0]);
            shown = ScreenRig.texts(done.getWindow().getDecorView());
            assertTrue(shown, shown.contains(t[3]) && shown.contains("Got it"));
            // Both screens are finished and the rig then idles, so the tab is back in front before
            // its row is checked for the done icon.
            done.finish();
            page.finish();
            ScreenRig.idle(500);
            assertTrue(t[1], readsDone(taskRow(rows, t[1])));
        }
        save(main.getWindow().getDecorView(), "tab-tasks-done");
        List<Bundle> home = ScreenRig.listen("/parenting/home/page/get");
        ((com.dw.btime.view.RefreshableView) rows.getParent()).refresh(); // the user pulls the tab down
        ScreenRig.idle(2000);
        // The refresh has to send exactly one home request, so the done icons checked next come
        // from a reload and not only from what was drawn earlier.
        assertEquals(1, home.size());
        save(main.getWindow().getDecorView(), "tab-tasks-reloaded");
        for (String[] t : tasks) {
            assertTrue(t[1], readsDone(taskRow(rows, t[1])));
        }
        taskRow(rows, tasks[0][1]).performClick();
        Activity page = com.dw.btime.login.StartPath.next(main);
        ScreenRig.idle(1500);
        // Once the first task is done, its page hides the check-in button view and shows the
        // completed text view instead.
        assertEquals(View.GONE, page.findViewById(R.id.complete_btn_view).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.complete_tv_view).getVisibility());
    }

    /**
     * Only rows that contain a `flag_iv` view count as task rows. This keeps other cards that show
     * the same title from matching. If no laid-out row matches, it throws an `AssertionError`
     * whose message is the texts of all rows.
     */
    private static View taskRow(android.support.v7.widget.RecyclerView rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).findViewById(R.id.flag_iv) != null && ScreenRig.texts(rows.getChildAt(i)).contains(title)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(ScreenRig.texts(rows));
    }

    private static boolean readsDone(View row) {
        android.widget.ImageView flag = row.findViewById(R.id.flag_iv);
        // Robolectric's shadow records the resource a drawable was made from. A row reads as done
        // only when its flag was made from the finished-task icon.
        return shadowOf(flag.getDrawable()).getCreatedFromResId() == R.drawable.ic_parent_task_finish;
    }

    /** The tools page draws the operator's tools as labelled cells of its grid. */
    @Test
    public void toolsPageShowsTheOperatorsTools() throws Exception {
        rig.mainTab("13800005605");
        rig.server.hold("ParentingTool", "tid", "{\"tid\":11,\"title\":\"Growth chart\"}");
        rig.server.hold("ParentingTool", "tid", "{\"tid\":12,\"title\":\"Vaccine plan\"}");
        Activity tools = open(intent(ParentToolsActivity.class));
        ScreenRig.idle(1500);
        save(tools.getWindow().getDecorView(), "tools");
        String shown = ScreenRig.texts(tools.findViewById(R.id.gv_tools));
        assertTrue(shown, shown.contains("Growth chart") && shown.contains("Vaccine plan"));
    }

    /** Picking a baby on the baby list opens the baby's plan of tasks, each drawn as a row under its day. */
    @Test
    public void babyListOpensTheBabysTaskPlan() throws Exception {
        rig.mainTab("13800005606");
        com.bravero.webser.baby.api.BabyData baby = new com.bravero.webser.baby.api.BabyData();
        baby.setNickName("Noa");
        baby.setGender("f");
        baby.setRelationship(1);
        baby.setBirthday(new java.util.Date(System.currentTimeMillis() - 150L * 86400000L));
        BTEngine.singleton().getBabyMgr().createBaby(baby, "Mom");
        ScreenRig.idle(1000);
        // Only one baby has been created in this test, so the first baby in the list is Noa. Her
        // id is the one the task records below are stored under.
        long bid = BTEngine.singleton().getBabyMgr().getBabyList().get(0).getBID();
        rig.server.hold("ParentingTaskProItem", "taskId", "{\"taskId\":903,\"bid\":" + bid + ",\"title\":\"Tummy time\",\"completeStatus\":0}");
        rig.server.hold("ParentingTaskProItem", "taskId", "{\"taskId\":904,\"bid\":" + bid + ",\"title\":\"Sing a song\",\"completeStatus\":1}");
        Activity babies = open(intent(ParentBabyListActivity.class));
        ScreenRig.idle(1000);
        android.widget.ListView list = babies.findViewById(R.id.list);
        int row = -1;
        for (int i = 0; i < list.getChildCount() && row < 0; i++) {
            if (ScreenRig.texts(list.getChildAt(i)).contains("Noa")) {
                row = i;
            }
        }
        assertTrue(ScreenRig.texts(list), row >= 0);
        // The child index is changed to an adapter position by adding the first visible position.
        // For example, child 0 with position 3 first on screen clicks adapter item 3.
        list.performItemClick(list.getChildAt(row), list.getFirstVisiblePosition() + row, 0);
        // The activity the baby list starts has to be the task plan for the baby that was clicked.
        Activity plan = com.dw.btime.login.StartPath.next(babies);
        ScreenRig.idle(1500);
        save(plan.getWindow().getDecorView(), "task-pro-list");
        assertEquals(ParentingTaskProListActivity.class, plan.getClass());
        String shown = ScreenRig.texts(plan.findViewById(R.id.list));
        assertTrue(shown, shown.contains("Tummy time") && shown.contains("Sing a song"));
    }

    /** A task row that has only a not-done icon is marked done. */
    @Test
    public void taskWithOnlyOneIconIsToggled() {
        com.dw.btime.dto.parenting.ParentingTask task = new com.dw.btime.dto.parenting.ParentingTask();
        task.setTaskId(7L);
        task.setBid(55L);
        task.setComplete(false);
        task.setIncompleteIcon("http://127.0.0.1/todo.png");
        // The task has only its not-done icon set. `update` is then called with the same task id 7
        // and bid 55 and the value true.
        com.dw.btime.parenting.view.ParentTaskSubItem row = new com.dw.btime.parenting.view.ParentTaskSubItem(0, task, 1, 0);
        // `update` has to report a change, and the row's `complete` field has to become true.
        assertTrue(row.update(7L, true, 0, 55L));
        assertTrue(row.complete);
    }

    /** An ad card whose banner has an empty picture list is built and updated, with no picture. */
    @Test
    public void adCardWithNoPicturesIsBuilt() {
        // Gson parses a banner whose picture list is present but empty, which is not the same as a
        // missing list.
        com.bravero.webser.ad.api.AdBanner banner = com.dw.btime.util.GsonUtil.createGson()
                .fromJson("{\"aid\":3,\"pictureList\":[]}", com.bravero.webser.ad.api.AdBanner.class);
        com.bravero.webser.parenting.api.ParentingAdCard card = new com.bravero.webser.parenting.api.ParentingAdCard();
        card.setAdBanners(java.util.Collections.singletonList(banner));
        com.dw.btime.parenting.view.ParentingAdBannerItem item = new com.dw.btime.parenting.view.ParentingAdBannerItem(0, card);
        item.update(card);
        // With no pictures, the item has to keep `fileItemList` null after being built and
        // updated.
        assertTrue(item.fileItemList == null);
    }

    /** A question first listed without an answer gets one; liking that answer counts the like. */
    @Test
    public void answerAddedToAQuestionCanBeLiked() {
        com.dw.btime.dto.idea.Question question = new com.dw.btime.dto.idea.Question();
        question.setTitle("Sleep?");
        // The item is built from a question that has no answers. The answer list is set on that
        // same question only afterwards, before `update` is called.
        com.dw.btime.parenting.view.ParentingIdeaQuestionItem item = new com.dw.btime.parenting.view.ParentingIdeaQuestionItem(0, question);
        com.dw.btime.dto.idea.AnswerItem answer = new com.dw.btime.dto.idea.AnswerItem();
        answer.setData("{\"aid\":9,\"likeNum\":2,\"liked\":false}");
        question.setAnswerList(java.util.Collections.singletonList(answer));
        item.update(question);
        // Liking the answer raises its like count from the parsed 2 to 3. The stored answer JSON,
        // `mAnswer`, has to show that new count too.
        item.setZaned(1);
        assertEquals(3, item.answerItem.likeNum);
        assertTrue(item.mAnswer, item.mAnswer.contains("\"likeNum\":3"));
    }
}
