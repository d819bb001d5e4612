package com.dw.btime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.testing.ScreenRig;
import com.dw.btime.view.ToggleButtonH;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** Settings: its pages open from its rows, and the switches there are kept (on the server where the app sends them). */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final ScreenRig rig = new ScreenRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    private static <T extends Activity> T open(Class<T> c) throws InterruptedException {
        T a = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
        ScreenRig.idle(300);
        return a;
    }

    @Test
    public void rowsOpenTheirPages() throws Exception {
        Setting setting = open(Setting.class);
        int[] rows = {R.id.tv_alert_and_notify, R.id.tv_video_setting, R.id.tv_privacy};
        Class<?>[] pages = {AlertAndNotify.class, VideoSettingActivity.class, PrivacyMainActivity.class};
        for (int i = 0; i < rows.length; i++) {
            setting.findViewById(rows[i]).performClick();
            Intent next = shadowOf(setting).getNextStartedActivity();
            assertEquals(pages[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void vaccineReminderOffIsSentAndStaysOff() throws Exception {
        List<Bundle> sent = ScreenRig.listen("/remind/user/config/set");
        SettingParentingActivity page = open(SettingParentingActivity.class);
        ToggleButtonH vaccine = page.findViewById(R.id.vaccine).findViewById(R.id.tg_btn);
        assertTrue(vaccine.isChecked());
        vaccine.performClick();
        ScreenRig.idle(1000);

        assertEquals(1, sent.size());
        assertEquals(Collections.singletonList("1"), BTEngine.singleton().getConfig().getUserRemindConfig().getOffItems());
        SettingParentingActivity again = open(SettingParentingActivity.class);
        assertFalse(((ToggleButtonH) again.findViewById(R.id.vaccine).findViewById(R.id.tg_btn)).isChecked());
        assertTrue(((ToggleButtonH) again.findViewById(R.id.growth).findViewById(R.id.tg_btn)).isChecked());
    }

    @Test
    public void noDisturbTimesShowOnlyWhileItIsOn() throws Exception {
        NoDisturbActivity page = open(NoDisturbActivity.class);
        View times = page.findViewById(R.id.notify_time);
        // On by default, 22:00 to 08:00 when no hours are stored.
        assertEquals(View.VISIBLE, times.getVisibility());
        String shown = ScreenRig.texts(times);
        assertTrue(shown, shown.contains("22") && shown.contains("08"));
        page.findViewById(R.id.tg_btn).performClick();
        assertEquals(View.GONE, times.getVisibility());
        assertFalse(BTEngine.singleton().getConfig().isNotifyNoDisturbOn());
    }
}
