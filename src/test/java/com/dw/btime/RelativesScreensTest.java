package com.dw.btime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dw.btime.testing.ScreenRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A baby's relatives (as the server holds them) and inviting new ones. */
@RunWith(RobolectricTestRunner.class)
public class RelativesScreensTest {
    private final ScreenRig rig = new ScreenRig();
    private long bid;

    @Before
    public void setUp() throws Exception {
        rig.start();
        bid = Babies.create("Leo");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    private void relative(long uid, String title, Integer right) throws Exception {
        rig.call("POST", "/baby/relative/add", "", "{\"bid\":" + bid + ",\"uid\":" + uid + ",\"title\":\"" + title
                + "\",\"relationship\":5" + (right == null ? "" : ",\"right\":" + right) + "}");
    }

    private Intent to(Class<? extends Activity> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("bid", bid);
    }

    @Test
    public void relationshipListShowsRelativesWithARight() throws Exception {
        relative(901L, "Grandma Rose", 2);
        relative(902L, "Uncle Nobody", null);
        Activity list = Robolectric.buildActivity(RelationshipList.class, to(RelationshipList.class)).setup().get();
        ScreenRig.idle(2000);

        String shown = ScreenRig.texts(list.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Grandma Rose"));
        // A relative whose right the server left out is not listed.
        assertFalse(shown, shown.contains("Uncle Nobody"));
    }

    @Test
    public void relativeFromAMessageIsFetchedOrShownAsGone() throws Exception {
        relative(903L, "Aunt May", 2);
        Activity info = Robolectric.buildActivity(RelativeInfo.class,
                to(RelativeInfo.class).putExtra("uid", 903L).putExtra("frommsg", true)).setup().get();
        ScreenRig.idle(1500);
        assertEquals("Aunt May", ScreenRig.texts(info.findViewById(R.id.tv_nick)).trim());

        // A relative the server doesn't know: the page stays and shows the empty view.
        Activity gone = Robolectric.buildActivity(RelativeInfo.class,
                to(RelativeInfo.class).putExtra("uid", 904L).putExtra("frommsg", true)).setup().get();
        ScreenRig.idle(1500);
        assertFalse(gone.isFinishing());
        assertEquals(View.VISIBLE, gone.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void smsInviteSendsTheBabysInviteCode() throws Exception {
        List<Bundle> reported = ScreenRig.listen("/baby/invitecode/send");
        Activity invite = Robolectric.buildActivity(SendInvite.class, to(SendInvite.class)).setup().get();
        ScreenRig.idle(500);
        invite.findViewById(R.id.btn_sms).performClick();
        ScreenRig.idle(1000);

        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertNotNull(sms);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.contains("Leo") && body.contains(String.valueOf(bid)));
        assertEquals(1, reported.size());
    }

    @Test
    public void inviteToARecommendedRelativeIsCappedAndSent() throws Exception {
        List<Bundle> sent = ScreenRig.listen("/baby/invitation/send");
        // As the recommended-relatives list opens it for one of them.
        Activity invite = Robolectric.buildActivity(SendInviteInfoActivity.class,
                to(SendInviteInfoActivity.class).putExtra("uid", 905L).putExtra("title", "Join us")).setup().get();
        EditText input = invite.findViewById(R.id.et_input);
        input.setText(new String(new char[60]).replace('\0', 'a'));
        ScreenRig.idle(200);
        // Messages are cut to 50 characters, with a tip.
        assertEquals(50, input.getText().length());
        assertEquals(invite.getString(R.string.str_comment_text_count_limit), ShadowToast.getTextOfLatestToast());

        ((ViewGroup) invite.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        ScreenRig.idle(1500);
        assertEquals(1, sent.size());
        assertTrue(invite.isFinishing());
    }
}
