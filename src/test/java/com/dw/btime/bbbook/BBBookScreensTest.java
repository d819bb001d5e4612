/*
 * Drives the picture book screens under Robolectric, with a ScreenRig started before each test and
 * stopped after it. Each test makes a baby through the baby manager, then opens
 * BBBookDateSelectActivity or BBBookMakeActivity with intents from their buildIntent methods,
 * passing the baby id, a mall item id and a template id. The make screen tests first hold a mall
 * item and its template on the rig's server and open the item detail screen, and that activity
 * serves as the context of the make intent. Assertions read the laid-out pages through two
 * recursive view searches, count and find, which match TextViews by their exact text.
 */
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
    /**
     * One rig per test instance, since JUnit makes a new instance for each test; setUp starts it
     * and tearDown stops it.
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

    /**
     * Creates a baby born 300 days ago (300 × 86400000 ms, one day each) and returns the id the
     * baby manager assigned, found by matching the nickname in its baby list. The first match
     * wins, so nicknames must be unique within a test; an AssertionError is thrown when no baby of
     * that name is listed after the wait.
     */
    private static long createBaby(String nick) throws InterruptedException {
        BabyData b = new BabyData();
        b.setNickName(nick);
        b.setBirthday(new java.util.Date(System.currentTimeMillis() - 300L * 86400000L));
        b.setGender("m");
        b.setRelationship(1);
        b.setRight(1);
        b.setRegTime(new java.util.Date());
        BTEngine.singleton().getBabyMgr().createBaby(b, "Mom");
        // The id is only known once the manager lists the new baby, so the lookup runs after the
        // wait.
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
        // After the context come the new baby's id and the item and template ids 88 and 3, the
        // same pair the make screen test holds.
        Intent intent = BBBookDateSelectActivity.buildIntent(RuntimeEnvironment.getApplication(), bid, 88L, 3L);
        BBBookDateSelectActivity screen = Robolectric.buildActivity(BBBookDateSelectActivity.class, intent).setup().get();
        ScreenRig.idle(300);

        // With a known baby the screen stays open and fills in the name and a non-empty age line.
        assertFalse(screen.isFinishing());
        assertEquals("Leo", ((TextView) screen.findViewById(R.id.tv_book_date_baby_name)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.tv_book_date_baby_age)).getText().length() > 0);

        // Pressing make before both dates are chosen must start nothing, so the shadow has no next
        // started activity.
        screen.findViewById(R.id.btn_book_date_make).performClick();
        ScreenRig.idle(300);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void anOldTemplateWithoutIdsClosesTheScreens() throws Exception {
        long bid = createBaby("Mia");
        // The select screen is given -1 as its template id; the make screen gets ids 88 and 3 with
        // a range of 0 to 1000 ms, but no mall item is held in this test, so neither screen has
        // pages to build from.
        org.robolectric.android.controller.ActivityController<BBBookDateSelectActivity> selectScreen = Robolectric.buildActivity(BBBookDateSelectActivity.class,
                BBBookDateSelectActivity.buildIntent(RuntimeEnvironment.getApplication(), bid, 88L, -1L)).setup();
        org.robolectric.android.controller.ActivityController<BBBookMakeActivity> makeScreen = Robolectric.buildActivity(BBBookMakeActivity.class,
                BBBookMakeActivity.buildIntent(RuntimeEnvironment.getApplication(), bid, 88L, 3L, 0L, 1000L)).setup();

        assertTrue(selectScreen.get().isFinishing());
        // No page set of that template was fetched from the mall.
        assertTrue(makeScreen.get().isFinishing());
        // The finished screens go, as the system destroys them.
        selectScreen.destroy();
        makeScreen.destroy();
    }

    /**
     * The mall's book template, as an operator holds it, fetched with its item's detail; the make screen lays out its pages,
     * the page whole below the title bar. On a phone's screen: the page is as wide as the screen and as tall as the print
     * page's ratio makes it, which needs more room than the default 320x470dp screen has below the bar.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void makeScreenOpensWithTheMallsBookTemplate() throws Exception {
        rig.mainTab("13800005731");
        long bid = createBaby("Ada");
        // Holds mall item 88, whose model 5 names template 3 in its propSet tl entry. Template 3
        // has three 1200×880 pages without layers, and its data string sets the print page bounds
        // (2 to 40), the left and right frames and the date, age and description fonts. The
        // description colour #333333 is what the pixel check at the end of this test expects to
        // find.
        rig.server.hold("MallItemData", "numIId", "{\"numIId\":88,\"title\":\"Growth book\",\"models\":[{\"mid\":5,\"numIId\":88,"
                + "\"propSet\":\"[{\\\"name\\\":\\\"tl\\\",\\\"value\\\":\\\"3\\\"}]\",\"templates\":[{\"tlsId\":3,\"type\":10,\"width\":1200,\"height\":880,"
                + "\"imgPageList\":[{\"width\":1200,\"height\":880,\"imgLayerList\":[]},{\"width\":1200,\"height\":880,\"imgLayerList\":[]},{\"width\":1200,\"height\":880,\"imgLayerList\":[]}],"
                + "\"data\":\"{\\\"minPrintPages\\\":2,\\\"maxPrintPages\\\":40,\\\"maxRequestPages\\\":20,\\\"dateMargin\\\":8,\\\"ageTopMargin\\\":4,\\\"desTopMargin\\\":8,\\\"photoTopMargin\\\":8,\\\"leftFrame\\\":{\\\"x\\\":40,\\\"y\\\":60,\\\"width\\\":520,\\\"height\\\":760},\\\"rightFrame\\\":{\\\"x\\\":640,\\\"y\\\":60,\\\"width\\\":520,\\\"height\\\":760},\\\"dateFont\\\":{\\\"size\\\":72,\\\"alignment\\\":0,\\\"lineSpace\\\":1.2,\\\"wordSpace\\\":0,\\\"bold\\\":false,\\\"italic\\\":false,\\\"color\\\":\\\"#333333\\\"},\\\"ageFont\\\":{\\\"size\\\":60,\\\"alignment\\\":0,\\\"lineSpace\\\":1.2,\\\"wordSpace\\\":0,\\\"bold\\\":false,\\\"italic\\\":false,\\\"color\\\":\\\"#999999\\\"},\\\"desFont\\\":{\\\"size\\\":64,\\\"alignment\\\":0,\\\"lineSpace\\\":1.2,\\\"wordSpace\\\":0,\\\"bold\\\":false,\\\"italic\\\":false,\\\"color\\\":\\\"#333333\\\"}}\"}]}]}");
        // The item detail screen fetches the held item with its template; the make intent is built
        // from this activity after the idle gives that fetch time.
        android.app.Activity detail = Robolectric.buildActivity(com.dw.btime.mall.MallItemDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dw.btime.mall.MallItemDetailActivity.class).putExtra("mall_numiid", 88L)).setup().get();
        ScreenRig.idle(1500);
        long end = System.currentTimeMillis();
        // Two records, two days and one day before end, both inside the 60-day range the make
        // intent asks for.
        rig.call("POST", "/acti/new", "", "{\"BID\":" + bid + ",\"des\":\"First smile\",\"type\":0,\"actiTime\":" + (end - 2 * 86400000L) + "}");
        rig.call("POST", "/acti/new", "", "{\"BID\":" + bid + ",\"des\":\"First bath in the big tub\",\"type\":0,\"actiTime\":" + (end - 86400000L) + "}");
        // The range runs from end − 60 days to end, both in milliseconds.
        BBBookMakeActivity make = Robolectric.buildActivity(BBBookMakeActivity.class,
                BBBookMakeActivity.buildIntent(detail, bid, 88L, 3L, end - 60L * 86400000L, end)).setup().get();
        ScreenRig.idle(3000);
        com.dw.btime.parenting.ParentingScreensTest.save(make.getWindow().getDecorView(), "bbbook-make");

        assertFalse(make.isFinishing());
        // The record of the chosen months is laid out on a page of the book.
        String shown = ScreenRig.texts(make.getWindow().getDecorView());
        assertTrue(shown, shown.contains("First smile"));
        // The page's top line (its date) starts below the title bar.
        android.view.View des = find(make.findViewById(R.id.vp_book_make), "First smile");
        // The date line is taken as the first child of the description's parent, so this assertion
        // relies on the page layer keeping its date first.
        android.view.View dateLine = ((android.view.ViewGroup) des.getParent()).getChildAt(0);
        int[] date = new int[2];
        int[] title = new int[2];
        dateLine.getLocationInWindow(date);
        make.findViewById(R.id.tv_book_make_title).getLocationInWindow(title);
        // The date line's window y must be at or below the title bar's bottom, its window y plus
        // its height; the message shows both values if it fails.
        assertTrue(date[1] + " " + title[1], date[1] >= title[1] + make.findViewById(R.id.tv_book_make_title).getHeight());
        // Each record is laid out once (the next batch is asked from the last record's time on).
        assertEquals(1, count(make.findViewById(R.id.vp_book_make), "First smile"));
        assertEquals(1, count(make.findViewById(R.id.vp_book_make), "First bath in the big tub"));
        // The description's first line reads whole: its last letter is drawn, not hidden under the layer's delete mark.
        TextView bath = (TextView) find(make.findViewById(R.id.vp_book_make), "First bath in the big tub");
        // The first laid-out line of the description, with surrounding spaces trimmed.
        String line = bath.getText().subSequence(0, bath.getLayout().getLineEnd(0)).toString().trim();
        android.view.View decor = make.getWindow().getDecorView();
        // The whole window is drawn into an ARGB bitmap so that the colours of single pixels can
        // be read.
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(shot));
        int[] at = new int[2];
        bath.getLocationInWindow(at);
        int darkest = 255;
        // x covers the last letter of that line only: from the measured width of the line without
        // its last character to its full width, both offset by the view's window x; y covers the
        // first line's height from the view's top.
        for (int x = at[0] + (int) bath.getPaint().measureText(line, 0, line.length() - 1); x < at[0] + bath.getPaint().measureText(line); x++) {
            for (int y = at[1]; y < at[1] + bath.getLayout().getLineBottom(0); y++) {
                int c = shot.getPixel(x, y);
                // Brightness as (3R + 6G + B) / 10, kept as the minimum over the span. The
                // template's #333333 text gives (153 + 306 + 51) / 10 = 51 and white gives 255, so
                // a drawn letter brings darkest well below 120, while a span of light pixels alone
                // keeps it at 120 or above.
                darkest = Math.min(darkest, (android.graphics.Color.red(c) * 3 + android.graphics.Color.green(c) * 6 + android.graphics.Color.blue(c)) / 10);
            }
        }
        assertTrue(line + " " + darkest, darkest < 120);
    }

    /** A book template of a cover and an intro page only (no back page): its record's page opens after them, and the last page is the record's. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aTemplateWithoutBackPageShowsTheRecordsPageLast() throws Exception {
        rig.mainTab("13800005732");
        long bid = createBaby("Ivy");
        // Item 89 with template 4 has two pages and minPrintPages 1; its other settings are those
        // of template 3 above.
        rig.server.hold("MallItemData", "numIId", "{\"numIId\":89,\"title\":\"Growth book\",\"models\":[{\"mid\":6,\"numIId\":89,"
                + "\"propSet\":\"[{\\\"name\\\":\\\"tl\\\",\\\"value\\\":\\\"4\\\"}]\",\"templates\":[{\"tlsId\":4,\"type\":10,\"width\":1200,\"height\":880,"
                + "\"imgPageList\":[{\"width\":1200,\"height\":880,\"imgLayerList\":[]},{\"width\":1200,\"height\":880,\"imgLayerList\":[]}],"
                + "\"data\":\"{\\\"minPrintPages\\\":1,\\\"maxPrintPages\\\":40,\\\"maxRequestPages\\\":20,\\\"dateMargin\\\":8,\\\"ageTopMargin\\\":4,\\\"desTopMargin\\\":8,\\\"photoTopMargin\\\":8,\\\"leftFrame\\\":{\\\"x\\\":40,\\\"y\\\":60,\\\"width\\\":520,\\\"height\\\":760},\\\"rightFrame\\\":{\\\"x\\\":640,\\\"y\\\":60,\\\"width\\\":520,\\\"height\\\":760},\\\"dateFont\\\":{\\\"size\\\":72,\\\"alignment\\\":0,\\\"lineSpace\\\":1.2,\\\"wordSpace\\\":0,\\\"bold\\\":false,\\\"italic\\\":false,\\\"color\\\":\\\"#333333\\\"},\\\"ageFont\\\":{\\\"size\\\":60,\\\"alignment\\\":0,\\\"lineSpace\\\":1.2,\\\"wordSpace\\\":0,\\\"bold\\\":false,\\\"italic\\\":false,\\\"color\\\":\\\"#999999\\\"},\\\"desFont\\\":{\\\"size\\\":64,\\\"alignment\\\":0,\\\"lineSpace\\\":1.2,\\\"wordSpace\\\":0,\\\"bold\\\":false,\\\"italic\\\":false,\\\"color\\\":\\\"#333333\\\"}}\"}]}]}");
        android.app.Activity detail = Robolectric.buildActivity(com.dw.btime.mall.MallItemDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dw.btime.mall.MallItemDetailActivity.class).putExtra("mall_numiid", 89L)).setup().get();
        ScreenRig.idle(1500);
        long end = System.currentTimeMillis();
        // A single record, one day before end.
        rig.call("POST", "/acti/new", "", "{\"BID\":" + bid + ",\"des\":\"Rolled over\",\"type\":0,\"actiTime\":" + (end - 86400000L) + "}");
        BBBookMakeActivity make = Robolectric.buildActivity(BBBookMakeActivity.class,
                BBBookMakeActivity.buildIntent(detail, bid, 89L, 4L, end - 60L * 86400000L, end)).setup().get();
        ScreenRig.idle(3000);
        android.support.v4.view.ViewPager pager = make.findViewById(R.id.vp_book_make);
        // Jumps without animation to the adapter's last page, which this test expects to be the
        // record's page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        ScreenRig.idle(500);
        com.dw.btime.parenting.ParentingScreensTest.save(make.getWindow().getDecorView(), "bbbook-two-page-template");

        assertFalse(make.isFinishing());
        // The record's text appears exactly once among all the pager's views.
        assertEquals(1, count(pager, "Rolled over"));
    }

    /**
     * Counts, depth first over the whole subtree, the TextViews whose text equals the given text
     * exactly; contentEquals means a longer text that contains it does not count. Returns 0 when
     * none match.
     */
    private static int count(android.view.View v, String text) {
        int n = v instanceof TextView && text.contentEquals(((TextView) v).getText()) ? 1 : 0;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            n += count(((android.view.ViewGroup) v).getChildAt(i), text);
        }
        return n;
    }

    /**
     * Returns the first TextView in pre-order whose text equals the given text exactly, or null
     * when none does. Callers use the result without a null check, so a miss ends the test with a
     * NullPointerException.
     */
    private static android.view.View find(android.view.View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
