/*
 * Robolectric tests of BTUrl: parsing qbb6url links and launching screens from a plain Activity,
 * whose started intents are read through its shadow.
 */
package com.dw.btime.util.bturl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dw.btime.mall.MallCrazyCategoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** App links: parsed into mode and params, and opened on the screen their mode names. */
@RunWith(RobolectricTestRunner.class)
public class BTUrlTest {

    /**
     * Rebuilt before each test, so every test starts with no intents already started.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void moduleUrlOpensItsScreen() {
        BTUrl url = BTUrl.parser("qbb6url://module?module=mall&sub_module=saleDirectory&did=12&title=Baby%20care");
        assertEquals("module", url.mMode);
        assertEquals("12", url.mParams.get("did"));
        // Parameter values come back URL-decoded: "Baby%20care" becomes "Baby care".
        assertEquals("Baby care", url.mParams.get("title"));

        // true means a screen was started; did "12" arrives as the long extra mall_did and the
        // title is passed on.
        assertTrue(url.startIntent(activity, null, "page", null));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MallCrazyCategoryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(12L, started.getLongExtra("mall_did", 0));
        assertEquals("Baby care", started.getStringExtra("title"));
    }

    @Test
    public void modeWithoutScreenOpensNothing() {
        BTUrl url = BTUrl.parser("qbb6url://fontsize?size=2");
        assertEquals("fontsize", url.mMode);
        // A mode with no screen returns false and starts nothing.
        assertFalse(url.startIntent(activity, null, "page", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void otherSchemesAreNoAppLinks() {
        // Any scheme other than qbb6url gives null, not a BTUrl.
        assertNull(BTUrl.parser("https://example.com/module?module=mall"));
    }
}
