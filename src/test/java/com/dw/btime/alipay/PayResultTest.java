/*
 * Checks how PayResult splits a result string of the form key={value};key={value} into its status,
 * result and memo parts, and that an empty input string leaves all three parts unset.
 */
package com.dw.btime.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PayResultTest {

    @Test
    public void readsTheThreePartsOfAPaymentResult() {
        PayResult result = new PayResult("resultStatus={6001};result={};memo={cancelled by user}");
        assertEquals("6001", result.getResultStatus());
        // The result part has empty braces, so it reads as an empty string, unlike the null each
        // part gets when the whole input is empty.
        assertEquals("", result.getResult());
        assertEquals("cancelled by user", result.getMemo());
    }

    @Test
    public void emptyResultLeavesEverythingNull() {
        PayResult result = new PayResult("");
        assertNull(result.getResultStatus());
        assertNull(result.getResult());
        assertNull(result.getMemo());
    }
}
