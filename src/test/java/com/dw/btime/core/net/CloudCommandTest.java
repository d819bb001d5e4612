/*
 * Tests of the cloud request layer against a local HTTP server that answers /baby/name/get with a
 * name when the query holds bid=7, and with rc 2001 otherwise. setUp starts that server and
 * installs a TestHelper into the CommandHelper singleton, which gives the layer its base URL, its
 * message looper and its rule for reading "rc" from a reply. The tests then drive CloudCommand GET
 * and POST calls and check what reaches the listener, the receivers registered on the looper, and
 * the server. The last test uses BTOkHttpClient directly to follow the SSL trust setting across a
 * failed handshake and a network switch. The handler writes lastQuery and the tests read it, so it
 * is the only way to see whether a request reached the server.
 */
package com.dw.btime.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.dw.btime.core.BTMessageLooper;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** API calls through CloudCommand against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class CloudCommandTest {

    /**
     * Reply shape for the name command, with fields named after the JSON keys. rc is an Integer so
     * that a reply without "rc" leaves it null, which TestHelper.handleResponse turns into 100.
     */
    public static class NameRes {
        Integer rc;
        String name;
    }

    /**
     * A new server is created for each test and stopped in tearDown, so no port or context carries
     * over between tests.
     */
    private HttpServer server;
    /**
     * Query string of the latest request the handler saw. It stays null until a request arrives,
     * which is how the local-answer test shows that the server was never called.
     */
    private String lastQuery;
    /**
     * Handed to the layer through TestHelper.getMessageLooper, so receivers registered here get
     * the messages the layer sends for each command.
     */
    private final BTMessageLooper looper = new BTMessageLooper(null);

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 means the system default. Tests
        // read the real port back with getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/baby/name/get", exchange -> {
            lastQuery = exchange.getRequestURI().getQuery();
            // The check is a plain substring test on the raw query. For example, "bid=7&" gives
            // "7", while a null or empty query gives "0".
            String bid = lastQuery != null && lastQuery.contains("bid=7") ? "7" : "0";
            // The error reply carries only rc, so name stays null after parsing.
            String json = "7".equals(bid) ? "{\"rc\":0,\"name\":\"Mia\"}" : "{\"rc\":2001}";
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent as the content length, so the client reads a complete
            // body and the server does not use chunked encoding.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Must run before any CloudCommand request, because the layer builds URLs and parses
        // replies through the helper installed here.
        CommandHelper.getInstance().initCloudCommandHelper(new TestHelper("http://127.0.0.1:" + server.getAddress().getPort()));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getReplyIsParsedAndSentToListenerAndReceivers() throws Exception {
        CloudCommand command = new CloudCommand("test");
        command.init(RuntimeEnvironment.getApplication());
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Object> reply = new AtomicReference<>();
        final int[] rcSeen = {-99};
        final Message[] received = {null};
        // Registered under the command path, so the layer's message for this command lands in
        // received[0].
        looper.registerReceiver("/baby/name/get", msg -> received[0] = msg);

        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", 7);
        // The returned request id is checked later against the "requestId" the layer puts into the
        // message data.
        int id = command.runGetHttps("/baby/name/get", params, NameRes.class, new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object arg) {
                rcSeen[0] = rc;
                reply.set(arg);
                done.countDown();
            }

            @Override
            public void afterResponse(int requestId, int rc, Object arg, Bundle extarg) {
                // Writes into the Bundle given to afterResponse. The test later finds "who" in the
                // message data, which shows this Bundle becomes the data of the message sent to
                // receivers.
                extarg.putString("who", "test");
            }
        }, null);

        // onResponse runs on another thread, so the test blocks on the latch for up to 10 seconds
        // instead of asserting right away.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(0, rcSeen[0]);
        assertEquals("Mia", ((NameRes) reply.get()).name);
        // Shows that the params map was written into the query by TestHelper.getApiUrl.
        assertTrue(lastQuery.contains("bid=7"));

        // afterResponse and the message follow on the main thread, posted after onResponse
        for (int i = 0; i < 500 && received[0] == null; i++) {
            // Runs the tasks posted to the Robolectric main looper. With 500 rounds of 10 ms, the
            // wait ends after about 5 seconds if no message comes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The message carries the reply code in arg1, here 0 from {"rc":0,...}.
        assertEquals(0, received[0].arg1);
        assertEquals(id, received[0].getData().getInt("requestId"));
        assertEquals("test", received[0].getData().getString("who"));
    }

    @Test
    public void serverErrorCodeReachesListener() throws Exception {
        CloudCommand command = new CloudCommand("test");
        command.init(RuntimeEnvironment.getApplication());
        final CountDownLatch done = new CountDownLatch(1);
        final int[] rcSeen = {-99};
        // Null params give the URL "base/baby/name/get?" with no bid=7, so the server answers
        // {"rc":2001}. handleResponse reads that rc, and the listener sees 2001.
        command.runPostHttps("/baby/name/get", null, null, NameRes.class, new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object arg) {
                rcSeen[0] = rc;
                done.countDown();
            }

            @Override
            public void afterResponse(int requestId, int rc, Object arg, Bundle extarg) {
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(2001, rcSeen[0]);
    }

    @Test
    public void localAnswerOfRunGetListenerSkipsTheServer() throws Exception {
        CloudCommand command = new CloudCommand("test");
        command.init(RuntimeEnvironment.getApplication());
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Object> reply = new AtomicReference<>();
        final NameRes local = new NameRes();
        local.rc = 0;
        local.name = "cached";
        // The last argument answers the request locally with a prepared NameRes, so the listener
        // gets that object and no HTTP request is made.
        command.runGetHttps("/baby/name/get", new HashMap<String, Object>(), NameRes.class, new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object arg) {
                reply.set(arg);
                done.countDown();
            }

            @Override
            public void afterResponse(int requestId, int rc, Object arg, Bundle extarg) {
            }
        }, p -> local);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("cached", ((NameRes) reply.get()).name);
        assertNull(lastQuery);
    }

    @Test
    public void failedTrustAllowedAfterAnSslErrorEndsWhenTheNetworkChanges() throws Exception {
        // Records each isTrust flag passed to initBTSSLSocketFactory, in call order.
        final java.util.List<Boolean> trust = new java.util.ArrayList<>();
        String http = "http://127.0.0.1:" + server.getAddress().getPort();
        // Replaces the helper from setUp with one that allows the failed-trust fallback and
        // records the factories asked for.
        CommandHelper.getInstance().initCloudCommandHelper(new TestHelper(http) {
            @Override public boolean allowHttpsFailedTrust() { return true; }

            @Override
            public javax.net.ssl.SSLSocketFactory initBTSSLSocketFactory(Request request, boolean isTrust) throws Exception {
                trust.add(isTrust);
                return super.initBTSSLSocketFactory(request, isTrust);
            }
        });
        // Built directly so that the test can call doingRequest and switchNetworkType itself.
        com.dw.btime.core.net.impl.BTOkHttpClient client = new com.dw.btime.core.net.impl.BTOkHttpClient(RuntimeEnvironment.getApplication());
        Request failed = new Request(1, null);
        failed.isGet = true;
        failed.resClass = NameRes.class;
        // An https URL aimed at the plain HTTP port, so the TLS handshake fails. The assertion
        // below expects the request to come back marked canceled.
        client.doingRequest(failed, "https://127.0.0.1:" + server.getAddress().getPort() + "/baby/name/get");
        assertTrue(failed.canceled); // the TLS handshake met a plain HTTP server

        // After the network type changes, the latest factory the client asks for must be the
        // non-trusting one (isTrust false), as the last assertion checks.
        client.switchNetworkType();
        Request next = new Request(2, null);
        next.isGet = true;
        next.resClass = NameRes.class;
        // A plain http request with bid=7, so the synchronous path returns the reply's rc of 0
        // through handleSycResponse.
        assertEquals(0, client.doingRequest(next, http + "/baby/name/get?bid=7").getReturnCode());
        assertEquals(false, trust.get(trust.size() - 1));
    }

    /** The app side of the layer, reduced to a base URL and the "rc" field. */
    private class TestHelper implements ICloudCommandHelper {
        private final String base;

        TestHelper(String base) {
            this.base = base;
        }

        @Override public boolean isNewHttp() { return true; }

        @Override
        public String getApiUrl(Request request, String cmd, boolean isSsl, HashMap<String, Object> params, int businessType) {
            StringBuilder sb = new StringBuilder(base).append(cmd).append('?');
            if (params != null) {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
                }
            }
            return sb.toString();
        }

        @Override
        public String getFileApiUrl(Request request, String cmd, boolean isSsl, HashMap<String, Object> params, int businessType) {
            return null;
        }

        @Override
        public String getFileApiUrl(Request request, String server, String cmd, boolean isSsl, HashMap<String, Object> params, int businessType, boolean isDirect) {
            return null;
        }

        @Override public BTMessageLooper getMessageLooper() { return looper; }
        @Override public boolean allowHttpsFailedTrust() { return false; }
        /**
         * The Apache-style factory variant returns the library's default factory and ignores
         * isTrust.
         */
        @Override public SSLSocketFactory initBTSSLSocketFactory(boolean isTrust) { return SSLSocketFactory.getSocketFactory(); }

        @Override
        public javax.net.ssl.SSLSocketFactory initBTSSLSocketFactory(Request request, boolean isTrust) throws Exception {
            // A TLS context initialised with null key managers, trust managers and random source
            // uses the platform defaults, so isTrust has no effect here.
            javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
            context.init(null, null, null);
            return context.getSocketFactory();
        }

        @Override public boolean isTestCustomIp() { return false; }
        @Override public void onSSLException(Exception e) { }
        @Override public Map<String, String> customDefaultHttpHeaders() { return null; }
        @Override public void customRequestHeaders(Request request) { }

        @Override
        public int handleSycResponse(Object content) {
            return handleResponse(content);
        }

        @Override
        public int handleResponse(Object content) {
            // Uses the rc field when the content is a NameRes with rc set. For example,
            // {"rc":2001} gives 2001, and any other content, or a missing rc, gives 100.
            return content instanceof NameRes && ((NameRes) content).rc != null ? ((NameRes) content).rc : 100;
        }

        /**
         * Always reports 1009 for a token error.
         */
        @Override public int onTokenException() { return 1009; }
    }
}
