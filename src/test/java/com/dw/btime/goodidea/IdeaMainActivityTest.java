package com.dw.btime.goodidea;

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
public class IdeaMainActivityTest {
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
        List<Bundle> replies = ScreenRig.listen("/idea/question/list");
        Activity screen = Robolectric.buildActivity(IdeaMainActivity.class,
                IdeaMainActivity.buildIntentToHot(RuntimeEnvironment.getApplication(), 0)).setup().get();
        ScreenRig.idle(2000);
        String texts = ScreenRig.texts(screen.getWindow().getDecorView());
        assertTrue(texts, texts.contains(screen.getString(R.string.str_hot_tab)));
        assertTrue(texts, texts.contains(screen.getString(R.string.str_newest_tab)));
        assertFalse(replies.isEmpty());
    }
}
