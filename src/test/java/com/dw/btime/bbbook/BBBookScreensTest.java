package com.dw.btime.bbbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.testing.ScreenRig;
import com.bravero.webser.baby.api.BabyData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Picture books: choosing the baby and the months a book is made of, as the mall's book template opens it. */
@RunWith(RobolectricTestRunner.class)
public class BBBookScreensTest {
    private final ScreenRig rig = new ScreenRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    private static long createBaby(String nick) throws InterruptedException {
        BabyData b = new BabyData();
        b.setNickName(nick);
        b.setBirthday(new java.util.Date(System.currentTimeMillis() - 300L * 86400000L));
        b.setGender("m");
        b.setRelationship(1);
        b.setRight(1);
        b.setRegTime(new java.util.Date());
        BTEngine.singleton().getBabyMgr().createBaby(b, "Mom");
        ScreenRig.idle(1000);
        for (BabyData baby : BTEngine.singleton().getBabyMgr().getBabyList()) {
            if (nick.equals(baby.getNickName())) {
                return baby.getBID();
            }
        }
        throw new AssertionError("no baby " + nick);
    }

    @Test
    public void dateSelectShowsTheChosenBabyAndWantsBothDatesBeforeMaking() throws Exception {
        long bid = createBaby("Leo");
        Intent intent = BBBookDateSelectActivity.buildIntent(RuntimeEnvironment.getApplication(), bid, 88L, 3L);
        BBBookDateSelectActivity screen = Robolectric.buildActivity(BBBookDateSelectActivity.class, intent).setup().get();
        ScreenRig.idle(300);

        assertFalse(screen.isFinishing());
        assertEquals("Leo", ((TextView) screen.findViewById(R.id.tv_book_date_baby_name)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.tv_book_date_baby_age)).getText().length() > 0);

        screen.findViewById(R.id.btn_book_date_make).performClick();
        ScreenRig.idle(300);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void anOldTemplateWithoutIdsClosesTheScreens() throws Exception {
        long bid = createBaby("Mia");
        BBBookDateSelectActivity select = Robolectric.buildActivity(BBBookDateSelectActivity.class,
                BBBookDateSelectActivity.buildIntent(RuntimeEnvironment.getApplication(), bid, 88L, -1L)).setup().get();
        BBBookMakeActivity make = Robolectric.buildActivity(BBBookMakeActivity.class,
                BBBookMakeActivity.buildIntent(RuntimeEnvironment.getApplication(), bid, 88L, 3L, 0L, 1000L)).setup().get();

        assertTrue(select.isFinishing());
        // No page set of that template was fetched from the mall.
        assertTrue(make.isFinishing());
    }
}
