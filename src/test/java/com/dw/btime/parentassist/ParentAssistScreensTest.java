/*
 * Robolectric tests for the parent-assist screens, all opened through a ScreenRig that is started
 * before each test and stopped after it. One test opens each screen from an intent carrying the
 * extras its caller supplies and checks that it stays open and shows a key view. Others seed the
 * rig's server with a task or milestones, or pass the evaluation reply as JSON, then idle and read
 * the screen's texts. They also click to complete a task item, and check that an unknown task id
 * shows the empty view.
 */
package com.dw.btime.parentassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dw.btime.R;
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

@RunWith(RobolectricTestRunner.class)
public class ParentAssistScreensTest {
    /**
     * One rig per test instance; setUp starts it and tearDown stops it.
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

    @Test
    public void eachParentAssistScreenOpensWithItsCallersExtras() throws Exception {
        // The evaluation screens get the quiz reply their caller (ParentAssistTmpActivity) fetched, as JSON.
        String quizRes = "{\"list\":[{\"quizId\":1,\"msId\":2,\"pushQuizContent\":\"Can the baby sit?\",\"percent\":{\"title\":\"Sits alone\"},"
                + "\"expression\":{\"quizContent\":\"Can the baby sit without help?\",\"options\":[{\"optionId\":1,\"title\":\"Yes\"},{\"optionId\":2,\"title\":\"Not yet\"}]}}]}";
        String percentRes = "{\"percentList\":[{\"msId\":2,\"title\":\"Sits alone\",\"percentString\":\"80\",\"percentInteger\":80}],\"answerCount\":1}";
        // Each row holds the intent to open and the id of a view that screen must show once open.
        Object[][] screens = {
                {intent(ParentAssistEvaListActivity.class).putExtra("parent_assist_quiz_res", quizRes).putExtra("bid", 55L)
                        .putExtra("eva_id", 3L).putExtra("quiz", true), R.id.title_bar},
                {intent(ParentImportWordActivity.class).putExtra("parent_assist_quiz_res", percentRes).putExtra("bid", 55L)
                        .putExtra("eva_id", 3L).putExtra("random", 1L), R.id.title_bar},
                {intent(ParentAssistEvaDetailActivity.class).putExtra("parent_assist_quiz_res", quizRes).putExtra("bid", 55L), R.id.title_bar},
                {intent(ParentAssistTmpActivity.class).putExtra("bid", 55L).putExtra("eva_id", 3L).putExtra("type", 1), R.id.title_bar},
                {intent(ParentAssistNotiListActivity.class), R.id.list},
                {intent(ParentAstBabyList.class).putExtra("bid", 55L), R.id.list},
                {intent(ParentAstBabyTaskListActivity.class).putExtra("bid", 55L), R.id.list},
                {intent(ParentAstCompleteListActivity.class).putExtra("bid", 55L), R.id.list},
                {intent(ParentMileStoneEditListActivity.class).putExtra("bid", 55L), R.id.title_bar},
                {intent(ParentTaskPageActivity.class).putExtra("bid", 55L).putExtra("task_id", 41L), R.id.viewpager},
        };
        for (Object[] s : screens) {
            Intent i = (Intent) s[0];
            Activity screen = open(i);
            // The screen's class name is the failure message, so a failure names the screen that
            // broke.
            assertFalse(i.getComponent().getClassName(), screen.isFinishing());
            // The id is stored as an Object in the table, so it is cast back to Integer here.
            assertNotNull(i.getComponent().getClassName(), screen.findViewById((Integer) s[1]));
        }
    }

    @Test
    public void taskPageShowsTheServersTaskAndCompletesAnItem() throws Exception {
        // Each test that calls mainTab gives it its own number.
        rig.mainTab("13800005751");
        // Rows are held by their taskId, so task 41 exists with one open item 7 for the page to
        // show.
        rig.server.hold("AssistantTask", "taskId", "{\"taskId\":41,\"bid\":55,\"items\":[{\"itemId\":7,\"status\":0,"
                + "\"complete\":false,\"title\":\"Tummy time\",\"des\":\"Five minutes on the belly\"}]}");
        // As a module link opens it.
        Activity page = open(intent(ParentTaskPageActivity.class).putExtra("bid", 55L).putExtra("task_id", 41L)
                .putExtra("itemId", 7).putExtra("is_module_skip", true));
        ScreenRig.idle(1200);
        assertTrue(ScreenRig.texts(page.findViewById(R.id.viewpager)).contains("Tummy time"));

        // Listening starts before the click, so the done reply is caught.
        List<Bundle> replies = ScreenRig.listen("/parent/assistant/task/item/done");
        View operate = page.findViewById(R.id.operate_btn);
        // The item is not complete, so the operate button must be visible for the click below to
        // mean anything.
        assertEquals(View.VISIBLE, operate.getVisibility());
        operate.performClick();
        ScreenRig.idle(1200);

        // One click must give exactly one reply, and it must carry task 41.
        assertEquals(1, replies.size());
        assertEquals(41L, replies.get(0).getLong("task_id"));
    }

    @Test
    public void unknownTaskShowsTheEmptyView() throws Exception {
        // No task 404 is held on the server, so the page has nothing to show.
        Activity page = open(intent(ParentTaskPageActivity.class).putExtra("bid", 55L).putExtra("task_id", 404L)
                .putExtra("is_module_skip", true));
        ScreenRig.idle(1200);

        // The empty view must be visible when the task is not found.
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty).getVisibility());
    }

    /**
     * The evaluation's milestone detail, as the evaluation's first screen (ParentAssistTmpActivity) hands it on:
     * the summary, the interpretation, the re-evaluate button and the milestone rows are drawn.
     */
    @Test
    public void evaluationDetailShowsTheSummaryAndTheMilestones() throws Exception {
        rig.mainTab("13800005752");
        String res = "{\"milestoneDetail\":{\"milestoneTitle\":\"Eight months\",\"milestoneList\":[{\"msId\":3,\"title\":\"First smile\",\"editable\":0},"
                + "{\"msId\":4,\"title\":\"Sits alone\",\"editable\":1}],\"interpretation\":{\"buttonTitle\":\"Evaluate again\","
                + "\"overallContents\":[\"Growing well.\"],\"interpretations\":[{\"eid\":1,\"msId\":3,\"interpretation\":\"Smiles at faces\"}]}}}";
        // type 2 and eva_id 5 are passed as the caller would, with the milestone detail as the
        // quiz reply JSON.
        Activity detail = open(intent(ParentAssistEvaDetailActivity.class).putExtra("bid", 55L).putExtra("type", 2).putExtra("eva_id", 5L)
                .putExtra("parent_assist_quiz_res", res));
        ScreenRig.idle(1500);
        // Saves a screenshot named "eva-detail" through the parenting tests' helper.
        com.dw.btime.parenting.ParentingScreensTest.save(detail.getWindow().getDecorView(), "eva-detail");
        String shown = ScreenRig.texts(detail.findViewById(R.id.list));
        // Each string, from the summary, interpretation, button title, milestone title and both
        // rows, must appear in the list's texts.
        for (String s : new String[]{"Growing well.", "Smiles at faces", "Evaluate again", "Eight months", "First smile", "Sits alone"}) {
            assertTrue(shown, shown.contains(s));
        }
    }

    /** The milestones to edit are the ones the server holds for the baby, each row drawn with its title. */
    @Test
    public void milestoneEditListShowsTheBabysMilestones() throws Exception {
        rig.mainTab("13800005753");
        // Both rows are held for baby 57, the bid the screen is opened with below.
        rig.server.hold("AssistantMilestone", "msId", "{\"msId\":31,\"bid\":57,\"title\":\"First steps\",\"editable\":0}");
        rig.server.hold("AssistantMilestone", "msId", "{\"msId\":32,\"bid\":57,\"title\":\"First word\",\"editable\":0}");
        Activity edit = open(intent(ParentMileStoneEditListActivity.class).putExtra("bid", 57L));
        ScreenRig.idle(1500);
        com.dw.btime.parenting.ParentingScreensTest.save(edit.getWindow().getDecorView(), "milestone-edit");
        String shown = ScreenRig.texts(edit.findViewById(R.id.list));
        // Both held milestones must appear as rows, by title.
        assertTrue(shown, shown.contains("First steps") && shown.contains("First word"));
    }
}
