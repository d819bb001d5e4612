package com.dw.btime.view.growth;

import static org.junit.Assert.assertEquals;

import com.dw.btime.util.growth.GrowthPoint;
import com.dw.btime.util.growth.GrowthScratch;
import com.dw.btime.util.growth.GrowthType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The graph is as wide as the oldest record's age, read from GrowthPoint.time in seconds. */
@RunWith(RobolectricTestRunner.class)
public class GrowthGraphViewTest {

    @Test
    public void widthFollowsAgeInSeconds() {
        GrowthGraphView view = new GrowthGraphView(RuntimeEnvironment.getApplication(), null);
        view.init(GrowthType.GHEIGHT_B, GrowthScratch.GFINE);
        ArrayList<GrowthPoint> heights = new ArrayList<>();
        // 23.5 months old (30.4375-day months), recorded at some absolute time in ms
        long ageSeconds = (long) (23.5 * 30.4375 * 24 * 3600);
        heights.add(new GrowthPoint(88.5f, ageSeconds, 1_600_000_000_000L));
        heights.add(new GrowthPoint(50f, 0, 1_540_000_000_000L));
        view.updateGrowthData(heights, new ArrayList<GrowthPoint>(), new ArrayList<GrowthPoint>());

        float density = view.getResources().getDisplayMetrics().density;
        // months 0..24 plus one: 25 months of 48dp, and a 40dp margin
        assertEquals((int) ((25 * 48 + 40) * density), view.computeHorizontalScrollRange());
    }
}
