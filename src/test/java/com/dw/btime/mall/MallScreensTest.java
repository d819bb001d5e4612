package com.dw.btime.mall;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.testing.ScreenRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MallScreensTest {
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
    public void goodsDetailAsksForTheItemAndShowsEmptyWhenUnknown() throws Exception {
        // As BTUrl's mall detail route opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MallItemDetailActivity.class);
        intent.putExtra("mall_numiid", 4242L);
        MallItemDetailActivity screen = Robolectric.buildActivity(MallItemDetailActivity.class, intent).setup().get();
        ScreenRig.idle(2000);

        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
    }
}
