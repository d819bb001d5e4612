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
        String quizRes = "{\"list\":[{\"quizId\":1,\"msId\":2,\"pushQuizContent\":\"Can the baby sit?\"}]}";
        String percentRes = "{\"percentList\":[{\"msId\":2}],\"answerCount\":1}";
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
            assertFalse(i.getComponent().getClassName(), screen.isFinishing());
            assertNotNull(i.getComponent().getClassName(), screen.findViewById((Integer) s[1]));
        }
    }

    @Test
    public void taskPageShowsTheServersTaskAndCompletesAnItem() throws Exception {
        rig.mainTab("13800005751");
        rig.server.hold("AssistantTask", "taskId", "{\"taskId\":41,\"bid\":55,\"items\":[{\"itemId\":7,\"status\":0,"
                + "\"complete\":false,\"title\":\"Tummy time\",\"des\":\"Five minutes on the belly\"}]}");
        // As a module link opens it.
        Activity page = open(intent(ParentTaskPageActivity.class).putExtra("bid", 55L).putExtra("task_id", 41L)
                .putExtra("itemId", 7).putExtra("is_module_skip", true));
        ScreenRig.idle(1200);
        assertTrue(ScreenRig.texts(page.findViewById(R.id.viewpager)).contains("Tummy time"));

        List<Bundle> replies = ScreenRig.listen("/parent/assistant/task/item/done");
        View operate = page.findViewById(R.id.operate_btn);
        assertEquals(View.VISIBLE, operate.getVisibility());
        operate.performClick();
        ScreenRig.idle(1200);

        assertEquals(1, replies.size());
        assertEquals(41L, replies.get(0).getLong("task_id"));
    }

    @Test
    public void unknownTaskShowsTheEmptyView() throws Exception {
        Activity page = open(intent(ParentTaskPageActivity.class).putExtra("bid", 55L).putExtra("task_id", 404L)
                .putExtra("is_module_skip", true));
        ScreenRig.idle(1200);

        assertEquals(View.VISIBLE, page.findViewById(R.id.empty).getVisibility());
    }
}
