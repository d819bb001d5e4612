package com.dw.btime.usermsg;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dw.btime.Babies;
import com.dw.btime.R;
import com.dw.btime.testing.ScreenRig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.dw.btime.community.CommunityScreensTest.intent;
import static com.dw.btime.community.CommunityScreensTest.open;

@RunWith(RobolectricTestRunner.class)
public class UserMsgScreensTest {
    private final ScreenRig rig = new ScreenRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** Each message-centre screen opens with the extras its callers put. */
    @Test
    public void everyScreenOpens() throws Exception {
        List<Intent> intents = new ArrayList<>();
        intents.add(intent(BabyDynamicNotificationActivity.class).putExtra("bid", 11L).putExtra("title", "Baby"));
        intents.add(intent(ClassDynamicNotificationActivity.class).putExtra("lit_class_id", 12L).putExtra("title", "Class"));
        intents.add(intent(DynamicNotificationBaseActivity.class).putExtra("id", 11L).putExtra("type", 1));
        intents.add(intent(InterActionMsgLikeFollowActivity.class).putExtra("type", 1).putExtra("count", 2));
        intents.add(intent(InterActionMsgListActivity.class).putExtra("title", "Messages"));
        intents.add(intent(SubScriptionListActivity.class).putExtra("id", 13L).putExtra("title", "News"));
        StringBuilder failed = new StringBuilder();
        for (Intent i : intents) {
            open(i, failed);
        }
        assertTrue(failed.toString(), failed.length() == 0);
    }

    /** A message as the server holds it for the user: group, type and its data (a JSON text). */
    private void addMsg(String fields, String data) throws Exception {
        JsonObject msg = JsonParser.parseString("{" + fields + "}").getAsJsonObject();
        msg.addProperty("data", data);
        rig.call("POST", "/msg/conversation/add", "", msg.toString());
    }

    /** The likes list shows the liked post of each like message of the stand-in. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void likeListShowsLikedPost() throws Exception {
        addMsg("\"mid\":5,\"groupType\":0,\"msgType\":4202",
                "{\"post\":{\"id\":9,\"postDataList\":[{\"type\":0,\"data\":\"Our walk by the river\"}]},\"likeUid\":555}");
        Activity screen = Robolectric.buildActivity(InterActionMsgLikeFollowActivity.class,
                intent(InterActionMsgLikeFollowActivity.class).putExtra("type", 0).putExtra("count", 1)).setup().get();
        ScreenRig.idle(1500);
        String texts = ScreenRig.texts(screen.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Our walk by the river"));
    }

    /** Without the baby on the phone the dynamics list shows its empty text and asks nothing. */
    @Test
    public void babyDynamicsOfUnknownBabyShowEmpty() throws Exception {
        List<Bundle> asked = ScreenRig.listen("/msg/get");
        Activity screen = Robolectric.buildActivity(BabyDynamicNotificationActivity.class,
                intent(BabyDynamicNotificationActivity.class).putExtra("id", 99L).putExtra("type", 1).putExtra("bid", 99L)).setup().get();
        ScreenRig.idle(1000);
        String texts = ScreenRig.texts(screen.getWindow().getDecorView());
        assertTrue(texts, texts.contains(screen.getString(R.string.str_baby_dynamic_not_exist)));
        assertTrue(asked.isEmpty());
    }

    /** The baby's dynamics list shows the new records of the stand-in's messages for that group. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void babyDynamicsShowRecords() throws Exception {
        long bid = Babies.create("Leo");
        addMsg("\"mid\":6,\"gid\":" + bid + ",\"groupType\":1,\"msgType\":3002",
                "{\"actid\":21,\"bid\":" + bid + ",\"des\":\"First tooth today\"}");
        Activity screen = Robolectric.buildActivity(BabyDynamicNotificationActivity.class,
                intent(BabyDynamicNotificationActivity.class).putExtra("id", bid).putExtra("type", 1).putExtra("bid", bid)).setup().get();
        ScreenRig.idle(1500);
        String texts = ScreenRig.texts(screen.getWindow().getDecorView());
        assertTrue(texts, texts.contains("First tooth today"));
    }
}
