package com.dw.btime;

import static com.dw.btime.testing.ScreenRig.find;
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
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // one sandbox for the class: the native stand-ins load once a JVM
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

    /** Settings, Alerts: News and Events off; on a new phone (no reminder settings kept on it) the same account reads them back. */
    @Test
    public void reminderSwitchesAreReadBackOnANewPhone() throws Exception {
        Activity main = rig.mainTab("13800002233");
        Activity alerts = row(main, R.id.tv_alert_and_notify);
        java.util.List<android.os.Bundle> sent = ScreenRig.listen("/remind/user/config/set");
        alerts.findViewById(R.id.tabloid).findViewById(R.id.tg_btn).performClick();
        alerts.findViewById(R.id.event).findViewById(R.id.tg_btn).performClick();
        for (int i = 0; i < 150 && sent.size() < 2; i++) { // the server has both before the user signs out
            ScreenRig.idle(100);
        }
        ScreenRig.save(alerts.getWindow().getDecorView(), new java.io.File("/tmp/h1/alerts-set.png"));

        // Signed out; the new phone keeps no reminder settings of the app's; the same account signs in there.
        BTEngine.singleton().getUserMgr().logout(false, true);
        ScreenRig.idle(1000);
        BTEngine.singleton().getConfig().setUserRemindConfig(null);
        BTEngine.singleton().getConfig().setUserConfigGetTime(0);
        Activity launcher = Robolectric.buildActivity(com.dw.btime.Launcher.class).setup().get();
        com.dw.btime.login.StartPath.idle();
        Activity login = com.dw.btime.login.StartPath.next(launcher);
        View welcome = login.findViewById(R.id.btn_login);
        if (welcome != null && welcome.isShown()) {
            com.dw.btime.login.StartPath.click(login, R.id.btn_login);
        }
        Activity again = com.dw.btime.login.StartPath.signIn(login, "13800002233", "secret123");
        assertTrue(String.valueOf(again), again instanceof MainTabActivity);
        java.util.List<android.os.Bundle> got = ScreenRig.listen("/remind/user/config/get");
        Activity read = row(again, R.id.tv_alert_and_notify);
        for (int i = 0; i < 150 && got.isEmpty(); i++) { // the screen reads the account's settings once they come
            ScreenRig.idle(100);
        }
        ScreenRig.idle(300);
        ScreenRig.save(read.getWindow().getDecorView(), new java.io.File("/tmp/h1/alerts-new-phone.png"));
        assertFalse(((ToggleButtonH) read.findViewById(R.id.tabloid).findViewById(R.id.tg_btn)).isChecked());
        assertFalse(((ToggleButtonH) read.findViewById(R.id.event).findViewById(R.id.tg_btn)).isChecked());
        assertTrue(((ToggleButtonH) read.findViewById(R.id.interaction).findViewById(R.id.tg_btn)).isChecked());
    }

    /** Settings as the More tab opens it, then one of its rows: the screen that row starts. */
    private static Activity row(android.content.Context main, int id) throws Exception {
        Activity settings = Robolectric.buildActivity(Setting.class, new Intent(main, Setting.class)).setup().get();
        ScreenRig.idle(300);
        settings.findViewById(id).performClick();
        ScreenRig.idle(300);
        return com.dw.btime.login.StartPath.next(settings);
    }

    /** Settings, Language, the language's button: the main tab the app restarts on. */
    static Activity languagePicked(android.content.Context main, int button) throws Exception {
        Activity lang = row(main, R.id.tv_language);
        lang.findViewById(button).performClick();
        ScreenRig.idle(1500);
        Activity restarted = com.dw.btime.login.StartPath.next(lang);
        ScreenRig.idle(1000);
        return restarted;
    }

    /** The signed-in e-mail user's account page, E-mail, Change: a new address; the server keeps it and the page shows it. */
    @Test
    public void emailIsChangedOnTheAccountPage() throws Exception {
        Activity account = row(RuntimeEnvironment.getApplication(), R.id.person_account);
        account.findViewById(R.id.rl_email).performClick();
        ScreenRig.idle(300);
        View menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ScreenRig.save(menu, new java.io.File("/tmp/standin-account/account-email-menu.png"));
        // One verb and one spelling: Unlink or Change the email, then Link a new one.
        assertTrue(ScreenRig.texts(menu), ScreenRig.texts(menu).contains("Unlink Email\nChange email\n"));
        android.widget.ListView options = find(menu, android.widget.ListView.class);
        options.performItemClick(null, 1, 1); // unbind, change, cancel
        ScreenRig.idle(300);
        Activity bind = com.dw.btime.login.StartPath.next(account);
        assertEquals("Link a new email", ((TitleBar) bind.findViewById(R.id.title_bar)).getTitle().toString());
        ((android.widget.EditText) bind.findViewById(R.id.et_change)).setText("mia@example.com");
        bind.findViewById(R.id.btn_bind).performClick();
        ScreenRig.idle(1500);
        assertTrue(bind.isFinishing());
        assertEquals("mia@example.com", rig.call("GET", "/user/profile/get", "", null).getAsJsonObject("userData").get("email").getAsString());
        com.dw.btime.login.StartPath.returnResult(account, bind);
        ScreenRig.save(account.getWindow().getDecorView(), new java.io.File("/tmp/standin-account/account-email.png"));
        assertTrue(ScreenRig.texts(account.getWindow().getDecorView()).contains("mia@example.com"));
    }

    /**
     * Settings, Language: the app restarts in each language picked; its main tab, its settings (the language row naming the
     * pick in its own words) and a record's screen read in it, and English back in English.
     */
    @Test
    public void languagePickedShowsTheAppInIt() throws Exception {
        Activity main = rig.mainTab("13800002231");
        long lily = Babies.create("Lily");
        rig.call("POST", "/acti/new", "", "{\"BID\":" + lily + ",\"des\":\"Lily naps\",\"actiTime\":" + System.currentTimeMillis() + ",\"itemList\":[]}");
        // The language button, the language's name, then words of the main tab, the settings and the record's screen.
        Object[][] picks = {{R.id.btn_lang_zh, "简体中文", "育儿", "语言", "Lily的记录"},
                {R.id.btn_lang_zh_tw, "繁體中文", "育兒", "語言", "Lily的記錄"}, {R.id.btn_lang_en, "English", "Parenting", "Language", "Lily's record"}};
        for (Object[] pick : picks) {
            main = languagePicked(main, (Integer) pick[0]);
            assertTrue(String.valueOf(main), main instanceof MainTabActivity);
            ScreenRig.save(main.getWindow().getDecorView(), new java.io.File("/tmp/lang/main-" + pick[1] + ".png"));
            String shown = ScreenRig.texts(main.getWindow().getDecorView());
            assertTrue(shown, shown.contains((String) pick[2]));
            Activity settings = Robolectric.buildActivity(Setting.class, new Intent(main, Setting.class)).setup().get();
            ScreenRig.idle(300);
            ScreenRig.save(settings.getWindow().getDecorView(), new java.io.File("/tmp/lang/settings-" + pick[1] + ".png"));
            assertEquals(pick[1], ((android.widget.TextView) settings.findViewById(R.id.tv_lang_mode)).getText().toString());
            shown = ScreenRig.texts(settings.getWindow().getDecorView());
            assertTrue(shown, shown.contains((String) pick[3]));
            RelativesScreensTest.timelineList((MainTabActivity) main, "Lily");
            Activity record = TimelineJobsTest.openRecord((MainTabActivity) main,
                    ((MainTabActivity) main).getSupportFragmentManager().findFragmentByTag("tab_baby"), "Lily naps");
            ScreenRig.save(record.getWindow().getDecorView(), new java.io.File("/tmp/lang/record-" + pick[1] + ".png"));
            shown = ScreenRig.texts(record.getWindow().getDecorView());
            assertTrue(shown, shown.contains((String) pick[4]));
        }
    }

    /** Each text of 简体中文 and 繁體中文 keeps the format arguments of its English one, and each list its number of items. */
    @Test
    public void translationsKeepTheirFormatArguments() throws Exception {
        android.content.res.Resources en = RuntimeEnvironment.getApplication().getResources();
        StringBuilder wrong = new StringBuilder();
        for (java.util.Locale locale : new java.util.Locale[]{java.util.Locale.SIMPLIFIED_CHINESE, java.util.Locale.TRADITIONAL_CHINESE}) {
            android.content.res.Configuration c = new android.content.res.Configuration(en.getConfiguration());
            c.setLocale(locale);
            android.content.res.Resources zh = RuntimeEnvironment.getApplication().createConfigurationContext(c).getResources();
            for (java.lang.reflect.Field f : R.string.class.getFields()) {
                if (!arguments(en.getText(f.getInt(null))).equals(arguments(zh.getText(f.getInt(null))))) {
                    wrong.append(locale).append(' ').append(f.getName()).append('\n');
                }
            }
            for (java.lang.reflect.Field f : R.plurals.class.getFields()) {
                if (!arguments(en.getQuantityText(f.getInt(null), 2)).equals(arguments(zh.getQuantityText(f.getInt(null), 2)))) {
                    wrong.append(locale).append(' ').append(f.getName()).append('\n');
                }
            }
            for (java.lang.reflect.Field f : R.array.class.getFields()) {
                if (en.getTextArray(f.getInt(null)).length != zh.getTextArray(f.getInt(null)).length) {
                    wrong.append(locale).append(' ').append(f.getName()).append('\n');
                }
            }
        }
        assertEquals("", wrong.toString());
    }

    private static final java.util.regex.Pattern ARGUMENT = java.util.regex.Pattern.compile("%(\\d+\\$)?[-#+ 0,(]*\\d*(\\.\\d+)?[sdfxXc]");

    /** The format arguments of a text (%1$s, %d, ...), in order of their numbers. */
    private static List<String> arguments(CharSequence text) {
        java.util.regex.Matcher m = ARGUMENT.matcher(text);
        List<String> found = new java.util.ArrayList<>();
        while (m.find()) {
            found.add(m.group());
        }
        Collections.sort(found);
        return found;
    }

    /** About, Network check: the check pings the hosts the server names (this machine) with the system's ping and reads fine. */
    @Test
    public void networkCheckReadsFine() throws Exception {
        Activity about = row(rig.mainTab("13800002209"), R.id.tv_about);
        about.findViewById(R.id.tv_net_check).performClick();
        Activity check = com.dw.btime.login.StartPath.next(about);
        check.findViewById(R.id.check_btn).performClick();
        android.widget.TextView state = check.findViewById(R.id.state_tv);
        for (int t = 0; t < 60 && !check.findViewById(R.id.check_btn).isEnabled(); t++) {
            ScreenRig.idle(500);
        }
        ScreenRig.save(check.getWindow().getDecorView(), new java.io.File("/tmp/coord/net-check.png"));
        assertEquals(check.getString(R.string.str_ping_ok), state.getText().toString());
    }

    /** About, Check for updates: with no newer release it says up to date; a release an operator puts out is offered. */
    @Test
    public void aboutOffersTheNewerReleaseOnly() throws Exception {
        Activity about = row(rig.mainTab("13800002207"), R.id.tv_about);
        about.findViewById(R.id.tv_update).performClick();
        ScreenRig.idle(1000);
        assertEquals(about.getString(R.string.str_settings_update_info_2), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        int installed = BTEngine.singleton().getConfig().getVersionCode();
        rig.server.hold("AppVersion", null, "{\"appName\":\"btime.android\",\"versionCode\":" + (installed + 1)
                + ",\"version\":\"9.9.9\",\"des\":\"Faster timeline\",\"downloadUrl\":\"http://127.0.0.1/btime-9.9.9.apk\"}");
        about.findViewById(R.id.tv_update).performClick();
        ScreenRig.idle(1000);
        android.app.Dialog offer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ScreenRig.save(offer.getWindow().getDecorView(), new java.io.File("/tmp/standin-account/about-update.png"));
        assertTrue(offer.isShowing());
        assertTrue(ScreenRig.texts(offer.getWindow().getDecorView()), ScreenRig.texts(offer.getWindow().getDecorView()).contains("Faster timeline"));
    }
}
