/*
 * Checks that TrackLog turns queued log records into a JSON body posted to a log hub, with a local
 * HTTP server standing in for the hub. setUp starts the server and builds its URL, and each test
 * points a TrackLog at that URL before logging. unInitLogService is the step after which each test
 * waits for a post, and the three shared queues and counter let the server and the test threads
 * talk. Tests cover the fields and serial of one pushed task, records kept after a failed upload,
 * and no upload once the hub reports closed.
 */
package com.dw.btime.module.tracklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Log tasks queued by TrackLog and posted to a local log hub. */
@RunWith(RobolectricTestRunner.class)
public class TrackLogTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so no server outlives a test.
     */
    private HttpServer server;
    /**
     * Bodies the server answered with 200, in arrival order; tests poll with a timeout because
     * uploads finish on another thread.
     */
    private final BlockingQueue<String> posted = new LinkedBlockingQueue<>();
    /**
     * Every status the server sent, failures included, so a test can wait for an attempt that
     * posted nothing.
     */
    private final BlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();
    /**
     * How many of the next uploads get a 500; once it reaches zero or below, each later upload
     * gets 200.
     */
    private final AtomicInteger failuresLeft = new AtomicInteger();
    private String url;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so tests running side by side don't clash; the
        // real port is read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logtrack/log/upload/v5", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                byte[] body = new byte[64 * 1024];
                int n = 0;
                // Reads until end of stream; once the 64 KiB buffer is full the read asks for zero
                // bytes, gets 0 and stops, so only the first 64 KiB of a body are kept.
                for (int r; (r = in.read(body, n, body.length - n)) > 0; ) {
                    n += r;
                }
                // With failuresLeft set to 1, the first upload sees 1 > 0 and gets 500, leaving 0;
                // the second sees 0 and gets 200, leaving -1.
                int status = failuresLeft.getAndDecrement() > 0 ? 500 : 200;
                // A length of -1 means the response has no body.
                exchange.sendResponseHeaders(status, -1);
                statuses.add(status);
                if (status == 200) {
                    posted.add(new String(body, 0, n, StandardCharsets.UTF_8));
                }
            }
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/logtrack/log/upload/v5";
    }

    @After
    public void tearDown() {
        // TrackLog.Instance is static, so it is cleared so that a later test does not see this
        // test's instance.
        TrackLog.Instance = null;
        server.stop(0);
    }

    private static TrackLog newTrackLog() {
        // A hub that is always open.
        return newTrackLog(new boolean[]{true});
    }

    /** A track log whose hub is open while open[0] holds. */
    private static TrackLog newTrackLog(final boolean[] open) {
        // The overrides fix channel, version and token, so a test can look for fixed values such
        // as "tok" in the posted JSON.
        return new TrackLog(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication(), null, false) {
            @Override
            public String getChannel(Context context) {
                return "7";
            }

            @Override
            public String getVersionName(Context context) {
                return "1.0";
            }

            @Override
            public int getVersionCode(Context context) {
                return 10;
            }

            @Override
            public String getToken() {
                return "tok";
            }

            @Override
            public boolean isLogHubOpen() {
                // Read on each call, so a test that flips open[0] after building the log changes
                // what later calls see.
                return open[0];
            }
        };
    }

    @Test
    public void pushedTaskIsPostedWithItsFieldsAndSerial() throws Exception {
        TrackLog.Instance = newTrackLog();
        TrackLog.Instance.setLogHubUrl(url, false);
        TrackLog.Instance.loginUser("42");
        HashMap<String, String> map = new HashMap<>();
        map.put("Type", "Sprout");
        TrackLog.Instance.pushTask("TimelineV3", "BP_Photo_Edit", "Click_PicEdit", null, map);
        // The post is awaited only after this call, which the test uses as its flush.
        TrackLog.Instance.unInitLogService();

        String json = posted.poll(10, TimeUnit.SECONDS);
        assertTrue(json, json.contains("\"Location\":\"TimelineV3\"") && json.contains("\"Bhv_Type\":\"BP_Photo_Edit\"")
                && json.contains("\"Refer\":\"Click_PicEdit\"") && json.contains("\"Type\":\"Sprout\"")
                && json.contains("\"Uid\":\"42\"") && json.contains("\"Serial_Num\":\"1\"") && json.contains("\"token\":\"tok\""));
        // One task pushed gives a count of 1 and, as asserted above, a Serial_Num of "1".
        assertEquals(1, TrackLog.Instance.getAliLogNum());
    }

    @Test
    public void failedUploadKeepsRecordsForTheNextFlush() throws Exception {
        failuresLeft.set(1);
        TrackLog trackLog = newTrackLog();
        trackLog.setLogHubUrl(url, false);
        trackLog.logHitPageEvent("Page_A", null, 5, null);
        trackLog.unInitLogService();
        // Waiting for the 500 here makes sure the first, failed attempt is over before the second
        // record is logged.
        assertEquals(Integer.valueOf(500), statuses.poll(10, TimeUnit.SECONDS));

        // getReferPageName must give back Page_A, the page logged last; the Refer_Page_Id check
        // below depends on that.
        trackLog.logHitPageEvent("Page_B", TrackLog.getReferPageName(), 7, null);
        trackLog.unInitLogService();
        // The one successful body must hold both Page_A, kept from the failed upload, and Page_B.
        String json = posted.poll(10, TimeUnit.SECONDS);
        assertTrue(json, json.contains("\"Page_Id\":\"Page_A\"") && json.contains("\"Page_Id\":\"Page_B\"")
                && json.contains("\"Refer_Page_Id\":\"Page_A\""));
    }

    @Test
    public void queuedRecordsAreNotPostedOnceTheHubCloses() throws Exception {
        // A one-element array, so the flag can change after the anonymous TrackLog captures it.
        final boolean[] open = {true};
        TrackLog trackLog = newTrackLog(open);
        trackLog.setLogHubUrl(url, false);
        trackLog.logHitPageEvent("Page_A", null, 5, null);
        open[0] = false;
        trackLog.unInitLogService();
        // No status within three seconds means no request reached the server at all, not even a
        // failing one.
        assertEquals(null, statuses.poll(3, TimeUnit.SECONDS));
    }
}
