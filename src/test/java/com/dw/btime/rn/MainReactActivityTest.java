/*
 * Runs MainReactActivity and its fragment under Robolectric against the rig's server. It checks
 * three things. With no script bundle, the screen shows its empty view under the title from its
 * extras. A bundle-download failure that arrives after a pause-and-resume cycle still reaches the
 * screen. After the main tab holding the React shop page is recreated, only one MainReactFragment
 * listener stays registered for the goods-count path.
 */
package com.dw.btime.rn;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.rn.iconst.IReactNative;
import com.dw.btime.testing.ScreenRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainReactActivityTest {
    /**
     * JUnit makes a new instance of this class for each test, so each test gets its own rig and
     * server.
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

    @Test
    public void withoutAScriptBundleTheScreenShowsItsEmptyView() throws Exception {
        // The extras MainReactActivity.startActivity puts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainReactActivity.class);
        intent.putExtra(IReactNative.S_KEY_PAGE_NAME, "Mall_Main");
        intent.putExtra(IReactNative.S_KEY_TITLE, "Shop");
        MainReactActivity screen = Robolectric.buildActivity(MainReactActivity.class, intent).setup().get();
        // Runs the main looper in 100 ms steps for two seconds, so replies from worker threads
        // land before the asserts.
        ScreenRig.idle(2000);

        // The title comes from the S_KEY_TITLE extra put above.
        assertEquals("Shop", String.valueOf(((TitleBar) screen.findViewById(R.id.title_bar)).getTitle()));
        // The stand-in lists no bundle versions and the repository has no bundle: no React view, the empty view.
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void aDownloadResultAfterTheUserComesBackStillReachesTheScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainReactActivity.class);
        intent.putExtra(IReactNative.S_KEY_PAGE_NAME, "Mall_Main");
        org.robolectric.android.controller.ActivityController<MainReactActivity> c = Robolectric.buildActivity(MainReactActivity.class, intent).setup();
        ScreenRig.idle(2000);
        // The user leaves while the bundle downloads and comes back; then the download fails.
        c.pause().stop().restart().start().resume();
        View empty = c.get().findViewById(R.id.empty);
        // Hidden first, so the assert below passes only if the failure message made the empty view
        // visible again on the resumed screen.
        empty.setVisibility(View.GONE);
        android.os.Message msg = android.os.Message.obtain();
        msg.what = IReactNative.S_DOWNLOAD_STATE_FAILURE;
        msg.getData().putString(IReactNative.S_KEY_PAGE_NAME, "Mall_Main");
        // Posted through the engine's message looper on the bundle-download path, carrying the
        // page name the screen was opened with.
        com.dw.btime.engine.BTEngine.singleton().getMessageLooper().sendMessage(IReactNative.S_MESSAGE_BUNDLE_DOWNLOAD, msg);
        ScreenRig.idle(500);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /** The shop tab as the React page (an operator's switch), the phone turned: one page's receivers listen, not the old one's too. */
    @Test
    public void theShopPageMadeAgainLeavesOnlyItsOwnReceivers() throws Exception {
        com.dw.btime.MyApplication.isRNSoLoaded = true; // a phone has React Native's native library
        rig.server.hold("AppInfo", "id", "{\"key\":\"rn_switch\",\"value\":\"1\"}");
        rig.server.hold("AppInfo", "id", "{\"key\":\"rn_mall_mainpage_switch\",\"value\":\"1\"}");
        rig.server.hold("SubTabInfo", null, "{\"type\":0,\"name\":\"Shop\",\"selected\":true}");
        // Signs a new user up through the app's own screens and returns the main tab that the app
        // opens for that user.
        android.app.Activity main = rig.mainTab("13800005921");
        main.findViewById(R.id.tab_life).performClick();
        ScreenRig.idle(2000);
        // Recreated as after a rotation, so the old tab's fragments go and new ones are made.
        main.recreate();
        ScreenRig.idle(2000);

        java.lang.reflect.Field f = com.dw.btime.core.BTMessageLooper.class.getDeclaredField("receivers");
        f.setAccessible(true);
        int pages = 0;
        // If no listener is registered on this path, get returns null and the loop throws, so the
        // test fails instead of counting zero.
        for (Object l : ((java.util.Map<String, java.util.List<?>>) f.get(com.dw.btime.engine.BTEngine.singleton().getMessageLooper())).get("/mall/v4/goods/count")) {
            // Counts only listeners declared inside MainReactFragment, found by their enclosing
            // class; listeners of other classes on the same path are left out.
            pages += l.getClass().getEnclosingClass() == MainReactFragment.class ? 1 : 0;
        }
        // One, not two: the fragment from before the recreate must have left no listener behind.
        assertEquals(1, pages);
    }
}
