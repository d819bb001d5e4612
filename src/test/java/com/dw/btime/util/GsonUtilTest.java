/*
 * Tests GsonUtil.convertJsonToObj: a number of epoch milliseconds becomes a Date, both in a local
 * class and in the mall delist log. Truncated JSON gives null rather than an exception.
 */
package com.dw.btime.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bravero.webser.mall.opt.MallItemDelistListLog;

import org.junit.Test;

import java.util.Date;

public class GsonUtilTest {

    /**
     * The fields match the JSON keys; start is a Date fed a millisecond number.
     */
    static class Card {
        String title;
        Date start;
    }

    @Test
    public void cardParsedWithTheAppsDateFormat() {
        Card card = GsonUtil.convertJsonToObj("{\"title\":\"Sleep\",\"start\":1600000000000}", Card.class);
        assertEquals("Sleep", card.title);
        assertEquals(1600000000000L, card.start.getTime());
    }

    @Test
    public void delistLogKeepsItsCreationTime() {
        MallItemDelistListLog log = GsonUtil.convertJsonToObj(
                "{\"id\":7,\"type\":\"6\",\"createTime\":1600000000000}", MallItemDelistListLog.class);
        assertEquals(new Date(1600000000000L), log.getCreateTime());
    }

    @Test
    public void malformedJsonGivesNull() {
        // The object breaks off after its first key, so parsing fails and null is expected.
        assertNull(GsonUtil.convertJsonToObj("{\"title\":", Card.class));
    }
}
