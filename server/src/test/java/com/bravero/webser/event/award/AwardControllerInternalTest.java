/*
 * Integration tests for the internal award endpoints, run against one TestServer per class. Each
 * test starts from emptied award, baby, host-limit and coupon tables, then seeds rows through SQL.
 * It posts to an endpoint and checks both the JSON answer and the rows left behind. The scratch
 * uid set lives in Redis, outside the per-class database, so helpers and the class teardown clear
 * it themselves.
 */
package com.bravero.webser.event.award;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravero.webser.config.Configer;
import com.bravero.webser.eventserver.TestServer;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

public class AwardControllerInternalTest {
    /**
     * Redis set that the uid-scratch tests fill. Dropping the test database does not touch it, so
     * it is deleted separately.
     */
    private static final String UIDS = "evt:scratchAward:uids";
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
    }

    @AfterClass
    public static void stop() throws Exception {
        // The server goes first, and its database with it; the Redis key is removed last.
        server.stop();
        try (Jedis jedis = jedis()) {
            jedis.del(UIDS);
        }
    }

    private static Jedis jedis() {
        // Each call opens a new connection, and callers close it with try-with-resources. Host and
        // port come from the same configuration the server reads.
        return new Jedis(Configer.getValueString("redis.host"), Integer.parseInt(Configer.getValueString("redis.port")));
    }

    @Before
    public void clean() throws Exception {
        // Rows are deleted instead of restarting the server. event_host_limit is emptied too, so
        // host counts from one test never carry into the next.
        for (String table : new String[] {"award_pool", "award_user", "baby", "event_host_limit", "mall_user_coupon"}) {
            server.sql("DELETE FROM " + table);
        }
    }

    private void pool(int eventCode, int price) throws Exception {
        // Only event code and price are set. The tests then count such a row as undrawn (status
        // 0).
        server.sql("INSERT INTO award_pool (event_code, price) VALUES (?, ?)", eventCode, price);
    }

    /**
     * start and end bound the event window. The tests pass a window that contains now, or one that
     * has already ended.
     */
    private void awardUser(long uid, long bid, int eventCode, int awardNum, String start, String end) throws Exception {
        server.sql("INSERT INTO award_user (uid, bid, event_code, award_num, start_time, end_time) VALUES (?, ?, ?, ?, ?, ?)",
                uid, bid, eventCode, awardNum, start, end);
    }

    /** Makes uid the 20th new uid of the scratch set, the one that wins from the pool. */
    private void nineteenUidsBefore() {
        try (Jedis jedis = jedis()) {
            // Clearing first means exactly 19 others come before, whatever earlier tests left.
            jedis.del(UIDS);
            for (int i = 0; i < 19; i++) {
                jedis.sadd(UIDS, "other" + i);
            }
        }
    }

    @Test
    public void scratchByHostDrawsAPoolAward() throws Exception {
        pool(1, 100);
        // A null body sends the POST with no content.
        JsonObject res = server.post("/event/internal/scratch/award?host=10.0.0.1", null);
        String code = res.get("value").getAsString();
        assertEquals(32, code.length());
        // count returns the first column of the first row, here status. 1 means the drawn row was
        // marked and tied to this host.
        assertEquals(1L, server.count("SELECT status FROM award_pool WHERE award_code = ? AND host = '10.0.0.1'", code));
    }

    @Test
    public void scratchByHostGivesOneAwardPerHost() throws Exception {
        pool(1, 100);
        pool(1, 100);
        assertTrue(TestServer.has(server.post("/event/internal/scratch/award?host=10.0.0.2", null), "value"));
        // Two undrawn rows exist, but the same host's second request gets nothing, leaving one row
        // at status 0.
        assertFalse(TestServer.has(server.post("/event/internal/scratch/award?host=10.0.0.2", null), "value"));
        assertEquals(1L, server.count("SELECT COUNT(*) FROM award_pool WHERE status = 0"));
    }

    @Test
    public void scratchByHostStopsAfterTenTries() throws Exception {
        // Ten tries against an empty pool. After a row is added this host still gets nothing while
        // a new host wins, so failed tries count toward the host's limit.
        for (int i = 0; i < 10; i++) {
            assertFalse(TestServer.has(server.post("/event/internal/scratch/award?host=10.0.0.3", null), "value"));
        }
        pool(1, 100);
        assertFalse(TestServer.has(server.post("/event/internal/scratch/award?host=10.0.0.3", null), "value"));
        assertTrue(TestServer.has(server.post("/event/internal/scratch/award?host=10.0.0.4", null), "value"));
    }

    @Test
    public void scratchByHostAfterTheDeadlineIsRefused() throws Exception {
        pool(1, 100);
        // The server runs in this JVM, so the property is visible to it. The test expects it to
        // take effect for this request, and finally clears it so later tests are not refused.
        System.setProperty("btime.event.scratch.award.deadline", "2000-01-01 00:00:00");
        try {
            JsonObject res = server.post("/event/internal/scratch/award?host=10.0.0.5", null);
            assertEquals(1011, res.get("rc").getAsInt());
            assertFalse(TestServer.has(res, "value"));
        } finally {
            System.clearProperty("btime.event.scratch.award.deadline");
        }
        // The refused draw must leave the pool row untouched.
        assertEquals(1L, server.count("SELECT COUNT(*) FROM award_pool WHERE status = 0"));
    }

    @Test
    public void confirmACouponAwardGivesTheCoupon() throws Exception {
        // award_num starts at 0.
        awardUser(7, 70, 3, 0, "2000-01-01", "2099-01-01");
        JsonObject res = server.post("/event/internal/confirm/award?awardCode=c1&awardType=0&uid=7&eventCode=3", null);
        assertEquals(0, res.get("rc").getAsInt());
        // The confirm raises award_num to 1, puts the code in award1 and creates a coupon row
        // worth 600.
        assertEquals(1L, server.count("SELECT award_num FROM award_user WHERE uid = 7"));
        assertEquals("c1", server.value("SELECT award1 FROM award_user WHERE uid = 7"));
        assertEquals(600L, server.count("SELECT value FROM mall_user_coupon WHERE uid = 7"));
    }

    @Test
    public void confirmWithoutAwardTypeTakesThePoolAward() throws Exception {
        // award_num 1 plus a pool row already drawn by uid 7 (status 1). Without awardType the
        // confirm moves the row to status 2, fills award2 and gives no coupon.
        awardUser(7, 70, 3, 1, "2000-01-01", "2099-01-01");
        server.sql("INSERT INTO award_pool (event_code, price, award_code, uid, status) VALUES (3, 100, 'c2', 7, 1)");
        server.post("/event/internal/confirm/award?awardCode=c2&uid=7&eventCode=3", null);
        assertEquals(2L, server.count("SELECT status FROM award_pool WHERE award_code = 'c2'"));
        assertEquals("c2", server.value("SELECT award2 FROM award_user WHERE uid = 7"));
        assertEquals(0L, server.count("SELECT COUNT(*) FROM mall_user_coupon"));
    }

    @Test
    public void confirmForAUserWithoutDrawChangesNothing() throws Exception {
        // uid 9 has no award_user row. The answer still has rc 0, and the pool row stays at status
        // 1.
        server.sql("INSERT INTO award_pool (event_code, price, award_code, status) VALUES (3, 100, 'c3', 1)");
        assertEquals(0, server.post("/event/internal/confirm/award?awardCode=c3&awardType=1&uid=9&eventCode=3", null)
                .get("rc").getAsInt());
        assertEquals(1L, server.count("SELECT status FROM award_pool WHERE award_code = 'c3'"));
    }

    @Test
    public void fillUserInfoStoresTheWinnersDetails() throws Exception {
        server.sql("INSERT INTO award_pool (event_code, price, award_code, status) VALUES (1, 100, 'c4', 1)");
        // The body carries non-ASCII text. TestServer sends UTF-8, and the assertions check the
        // characters arrive intact and that status becomes 3.
        server.post("/event/internal/fillUserInfo/award",
                "{\"awardCode\":\"c4\",\"userName\":\"王小明\",\"phone\":\"13800000000\",\"address\":\"北京\"}");
        assertEquals(3L, server.count("SELECT status FROM award_pool WHERE award_code = 'c4'"));
        assertEquals("王小明", server.value("SELECT user_name FROM award_pool WHERE award_code = 'c4'"));
        assertEquals("北京", server.value("SELECT address FROM award_pool WHERE award_code = 'c4'"));
    }

    @Test
    public void scratchByUidDrawsFromThePoolOfTheEvent() throws Exception {
        awardUser(8, 80, 5, 0, "2000-01-01", "2099-01-01");
        // The user's baby has 4 relatives, enough for the pool draw that test 237 refuses with 2.
        server.sql("INSERT INTO baby (bid, relatives_num) VALUES (80, 4)");
        pool(5, 100);
        // The 19 other uids make uid 8 the 20th, so it gets the pool award (awardType 1).
        nineteenUidsBefore();
        JsonObject res = server.post("/event/internal/scratch/award/5?uid=8", null);
        assertEquals(1, res.get("awardType").getAsInt());
        assertEquals(4, res.get("lastCount").getAsInt());
        String code = res.get("awardCode").getAsString();
        assertEquals(8L, server.count("SELECT uid FROM award_pool WHERE award_code = ? AND status = 1", code));
        // The relatives count is copied into rel_num.
        assertEquals(4L, server.count("SELECT rel_num FROM award_user WHERE uid = 8"));
    }

    @Test
    public void scratchByUidGivesThePoolAwardToTheTwentiethNewUser() throws Exception {
        try (Jedis jedis = jedis()) {
            jedis.del(UIDS);
        }
        pool(6, 100);
        // Twenty users, uids 11 to 30, each scratch once from an empty set. Only the last, uid 30,
        // is the 20th.
        for (long uid = 11; uid <= 30; uid++) {
            awardUser(uid, uid * 10, 6, 0, "2000-01-01", "2099-01-01");
            server.sql("INSERT INTO baby (bid, relatives_num) VALUES (?, 4)", uid * 10);
            server.post("/event/internal/scratch/award/6?uid=" + uid, null);
        }
        // Selecting uid reads the winner's uid, expected to be 30.
        assertEquals(30L, server.count("SELECT uid FROM award_pool WHERE event_code = 6 AND status = 1"));
    }

    @Test
    public void scratchByUidNeedsThreeRelativesForAPoolAward() throws Exception {
        awardUser(8, 80, 5, 0, "2000-01-01", "2099-01-01");
        server.sql("INSERT INTO baby (bid, relatives_num) VALUES (80, 2)");
        pool(5, 100);
        nineteenUidsBefore();
        JsonObject res = server.post("/event/internal/scratch/award/5?uid=8", null);
        // Passes when awardType is missing or is anything other than 1.
        assertFalse(TestServer.has(res, "awardType") && res.get("awardType").getAsInt() == 1);
        assertEquals(0L, server.count("SELECT status FROM award_pool WHERE event_code = 5"));
    }

    @Test
    public void scratchByUidWithAllDrawsUsedHasNoneLeft() throws Exception {
        // award_num 3 leaves no draws, so lastCount is 0 and no code is given.
        awardUser(8, 80, 5, 3, "2000-01-01", "2099-01-01");
        server.sql("INSERT INTO baby (bid, relatives_num) VALUES (80, 3)");
        pool(5, 100);
        JsonObject res = server.post("/event/internal/scratch/award/5?uid=8", null);
        assertEquals(0, res.get("lastCount").getAsInt());
        assertFalse(TestServer.has(res, "awardCode"));
    }

    @Test
    public void scratchByUidOutsideTheEventTimeDrawsNothing() throws Exception {
        // The window has already ended. The answer carries endTime and nothing is drawn.
        awardUser(8, 80, 5, 0, "2000-01-01", "2001-01-01");
        server.sql("INSERT INTO baby (bid, relatives_num) VALUES (80, 4)");
        pool(5, 100);
        JsonObject res = server.post("/event/internal/scratch/award/5?uid=8", null);
        assertTrue(TestServer.has(res, "endTime"));
        assertFalse(TestServer.has(res, "awardCode"));
        assertEquals(0L, server.count("SELECT status FROM award_pool WHERE event_code = 5"));
    }

    @Test
    public void scratchByUidOfAUserNotInTheEventIsRefused() throws Exception {
        // uid 99 has no award_user row, so the request is refused with rc 1011.
        JsonObject res = server.post("/event/internal/scratch/award/5?uid=99", null);
        assertEquals(1011, res.get("rc").getAsInt());
        assertFalse(TestServer.has(res, "awardCode"));
    }
}
