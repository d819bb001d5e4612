package com.dw.btime;

import static com.dw.btime.testing.ScreenRig.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.getui.GetuiReceiverService;
import com.dw.btime.login.StartPath;
import com.dw.btime.testing.ScreenRig;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** A community post shared to QQ and to Weibo, as the installed apps take it; the push service's registration reaching the server. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndPushTest {
    private final ScreenRig rig = new ScreenRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
        Tencent.shares().clear();
        WbShareHandler.shares().clear();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** From the main tab: the community tab (it loads a moment after it shows), the post, its detail's share button. */
    private Activity shareSheetOfPost(String phone, String text) throws Exception {
        rig.server.hold("Category", "id", "{\"id\":31,\"name\":\"Sleep\",\"isDefault\":true}");
        Activity main = rig.mainTab(phone);
        rig.call("POST", "/community/post/add", "", "{\"cid\":31,\"postDataList\":[{\"type\":0,\"data\":\"" + text + "\"}]}");
        rig.community(main);
        ScreenRig.idle(4000);
        CommunityPostItemView post = find(main.getWindow().getDecorView(), CommunityPostItemView.class);
        post.findViewById(R.id.content_tv).performClick();
        Activity detail = StartPath.next(main);
        ScreenRig.idle(1000);
        detail.findViewById(R.id.bottom_bar).findViewById(R.id.btn_share).performClick();
        StartPath.idle();
        return detail;
    }

    /** Taps the share target of this label on the share sheet on show. */
    private static void tapTarget(Activity detail, int label) throws Exception {
        Dialog sheet = ShadowDialog.getLatestDialog();
        View root = sheet.getWindow().getDecorView();
        ScreenRig.save(root, new java.io.File("/tmp/sw-root/share-sheet.png"));
        View target = withText(root, detail.getString(label));
        assertNotNull(ScreenRig.texts(root), target);
        ((View) target.getParent()).performClick();
        ScreenRig.idle(1500);
    }

    @Test
    public void postSharedToQqIsTakenByQq() throws Exception {
        Activity detail = shareSheetOfPost("13800002501", "Naps after lunch help");
        tapTarget(detail, R.string.str_share_v2_qq);

        assertEquals(1, Tencent.shares().size());
        Bundle share = Tencent.shares().get(0);
        assertEquals("qq", share.getString("to"));
        assertEquals("Naps after lunch help", share.getString("summary"));
        assertEquals(detail.getString(R.string.str_community_msg_topic_share_title), share.getString("title"));
        assertOpensThePost(share.getString("targetUrl"), "Naps after lunch help");
        // Shared again, to Qzone: its link opens the post too.
        detail.findViewById(R.id.bottom_bar).findViewById(R.id.btn_share).performClick();
        StartPath.idle();
        tapTarget(detail, R.string.str_share_v2_qzone);
        assertEquals("qzone", Tencent.shares().get(1).getString("to"));
        assertOpensThePost(Tencent.shares().get(1).getString("targetUrl"), "Naps after lunch help");
    }

    /** The share link is the stand-in's page of the post, answered to whoever has the link. */
    private static void assertOpensThePost(String link, String text) throws Exception {
        assertNotNull(link);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(link).openConnection();
        assertEquals(200, c.getResponseCode());
        String page = new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(page, page.contains(text));
    }

    @Test
    public void postSharedToWeiboIsTakenByWeiboAndReportedBack() throws Exception {
        Activity detail = shareSheetOfPost("13800002502", "Warm bath before bed");
        tapTarget(detail, R.string.str_share_v2_sina);

        List<WeiboMultiMessage> shares = WbShareHandler.shares();
        assertEquals(1, shares.size());
        String shared = shares.get(0).textObject.text;
        assertTrue(shared, shared.contains("Warm bath before bed"));
        assertOpensThePost(shared.substring(shared.indexOf("http")).split("\\s")[0], "Warm bath before bed");
        // Weibo brings the sharing screen back with its result, which the screen hands to the share handler.
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(detail.getClass().getName(), back.getComponent().getClassName());
        assertEquals(0, back.getIntExtra("_weibo_resp_errcode", -1));
        ReflectionHelpers.callInstanceMethod(detail, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, back));
    }

    /**
     * A record's link as the app builds it (its baby, id and secret), tapped by another signed-in user: the record's screen
     * shows the record under its baby's name; the link with a wrong secret, "not found".
     */
    @Test
    public void recordLinkOpensTheRecordUnderItsBabysName() throws Exception {
        rig.mainTab("13800002507");
        long bid = Babies.create("Mia");
        com.google.gson.JsonObject act = rig.call("POST", "/acti/new", "", "{\"BID\":" + bid + ",\"des\":\"Mia sees her first snow\",\"actiTime\":"
                + System.currentTimeMillis() + ",\"itemList\":[]}").getAsJsonObject("acti");
        long actId = act.get("actid").getAsLong();
        Activity main = rig.mainTab("13800002508");
        Activity record = tapLink(main, com.dw.btime.util.Utils.generateActivityDetailQbb6Url(bid, actId, act.get("secret").getAsString()));
        ScreenRig.save(record.getWindow().getDecorView(), new java.io.File("/tmp/h1/record-link.png"));
        assertTrue(String.valueOf(record), record instanceof CommentActivity);
        String shown = ScreenRig.texts(record.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Mia sees her first snow"));
        assertEquals("Mia", ((TextView) record.findViewById(R.id.title_bar_title)).getText().toString());

        Activity wrong = tapLink(main, com.dw.btime.util.Utils.generateActivityDetailQbb6Url(bid, actId, "not-its-secret"));
        ScreenRig.save(wrong.getWindow().getDecorView(), new java.io.File("/tmp/h1/record-link-wrong.png"));
        shown = ScreenRig.texts(wrong.getWindow().getDecorView());
        assertTrue(shown, !shown.contains("Mia sees her first snow") && !shown.contains("Mia"));
        assertEquals(View.VISIBLE, wrong.findViewById(R.id.empty).getVisibility()); // the record not found (3003)
        assertEquals(wrong.getString(R.string.err_activity_invalid_actid), ((TextView) wrong.findViewById(R.id.tv_empty_prompt)).getText().toString());
    }

    /** A link tapped in the app (a page, a message), opened as the app opens a qbb6url: by BTUrl, from the main tab. */
    private static Activity tapLink(Activity main, String link) throws Exception {
        java.util.List<android.os.Bundle> answered = ScreenRig.listen("/acti/info/get/shared");
        assertTrue(link, com.dw.btime.util.bturl.BTUrl.parser(link).startIntent(main, null, "page", null));
        Activity screen = StartPath.next(main);
        for (int t = 0; t < 150 && answered.isEmpty(); t++) { // the record's screen once the server's answer has come
            ScreenRig.idle(100);
        }
        ScreenRig.idle(300);
        return screen;
    }

    /** On a Xiaomi phone, the message switch turned on registers with Mi push, and the registration id goes to the server. */
    @Test
    public void xiaomiRegistrationReachesTheServer() throws Exception {
        String maker = Build.MANUFACTURER;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        try {
            Activity main = rig.mainTab("13800002503");
            List<Bundle> sent = ScreenRig.listen("/push/on/xiaomi");
            // Settings, as the More tab opens it, then its message alerts.
            Activity settings = ScreenRig.open(new Intent(main, Setting.class));
            StartPath.click(settings, R.id.tv_alert_and_notify);
            Activity alerts = StartPath.next(settings);
            View messages = alerts.findViewById(R.id.news).findViewById(R.id.tg_btn);
            messages.performClick(); // on by default: off
            ScreenRig.idle(500);
            assertTrue(sent.isEmpty());
            messages.performClick(); // and on again
            ScreenRig.idle(1500);

            String regId = com.dw.btime.engine.BTEngine.singleton().getConfig().getXiaomiClientId();
            assertNotNull(regId);
            assertTrue(sent.size() >= 1);
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }
    }

    /**
     * A Mi push notification message for the signed-in user shows in the shade; its tap opens the main tab on the message's
     * group. One for another user shows too, and its tap opens nothing.
     */
    @Test
    public void xiaomiNotificationMessageOpensTheMainTabOnItsGroup() throws Exception {
        rig.mainTab("13800002506");
        long uid = com.dw.btime.engine.BTEngine.singleton().getUserMgr().getUID();
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (long to : new long[]{uid, uid + 1}) {
            // As the push service hands a notification message to the app.
            app.sendBroadcast(new Intent("com.xiaomi.mipush.MESSAGE_ARRIVED").setPackage(app.getPackageName())
                    .putExtra("title", "New comment").putExtra("description", to == uid ? "Grandma commented on Lily's photo" : "Not yours")
                    .putExtra("content", "{\"uid\":" + to + ",\"msgType\":0,\"type\":3,\"gid\":77,\"groupType\":2}"));
            ScreenRig.idle(300);
        }
        List<android.app.Notification> shade = shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, shade.size());
        android.app.Notification mine = shade.get(0), other = shade.get(1);
        if (!"Grandma commented on Lily's photo".equals(shadowOf(mine).getContentText().toString())) {
            mine = shade.get(1);
            other = shade.get(0);
        }
        assertEquals("Grandma commented on Lily's photo", shadowOf(mine).getContentText().toString());
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the start's screens
        }
        mine.contentIntent.send();
        ScreenRig.idle(300);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(77, opened.getLongExtra("msg_group_id", 0));
        assertEquals(2, opened.getIntExtra("msg_group_type", 0));
        other.contentIntent.send();
        ScreenRig.idle(300);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** From the main tab: Settings, as the More tab opens it, its message alerts, the message switch off and on again. */
    private static void messagesOffAndOn(Activity main) throws Exception {
        Activity settings = ScreenRig.open(new Intent(main, Setting.class));
        StartPath.click(settings, R.id.tv_alert_and_notify);
        Activity alerts = StartPath.next(settings);
        View messages = alerts.findViewById(R.id.news).findViewById(R.id.tg_btn);
        messages.performClick();
        ScreenRig.idle(500);
        messages.performClick();
        ScreenRig.idle(1500);
    }

    /** On other phones, the message switch turned on starts Getui, whose client id (handed to the app's intent service) goes to the server. */
    @Test
    public void getuiClientIdReachesTheServer() throws Exception {
        Activity main = rig.mainTab("13800002504");
        List<Bundle> sent = ScreenRig.listen("/push/on/getui");
        messagesOffAndOn(main);
        // The system runs the service Getui starts with the client id.
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (GetuiReceiverService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(GetuiReceiverService.class, started).create().startCommand(0, 1);
            }
        }
        ScreenRig.idle(1500);

        assertNotNull(com.dw.btime.engine.BTEngine.singleton().getConfig().getGetuiClientId());
        assertEquals(1, sent.size());

        // A message with no text, only the user's 2 unread, as Getui hands it to the service: the shade says what the 2 are.
        String count = "{\"uid\":" + com.dw.btime.engine.BTEngine.singleton().getUserMgr().getUID() + ",\"msgType\":0,\"type\":10001,\"unreadNotifi\":2}";
        Robolectric.buildService(GetuiReceiverService.class, new Intent(RuntimeEnvironment.getApplication(), GetuiReceiverService.class)
                .putExtra("payload", count.getBytes("UTF-8"))).create().startCommand(0, 2);
        ScreenRig.idle(1000);
        List<android.app.Notification> shade = shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals("You have new messages: 2", String.valueOf(shadowOf(shade.get(shade.size() - 1)).getContentText()));
    }

    /** On a Huawei phone, the message switch turned on connects to HMS, whose token goes to the server. */
    @Test
    public void huaweiTokenReachesTheServer() throws Exception {
        String maker = Build.MANUFACTURER;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
        try {
            Activity main = rig.mainTab("13800002505");
            List<Bundle> sent = ScreenRig.listen("/push/on/huawei");
            messagesOffAndOn(main);

            assertNotNull(com.dw.btime.engine.BTEngine.singleton().getConfig().getHuaweiClientId());
            assertTrue(sent.size() >= 1);
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
