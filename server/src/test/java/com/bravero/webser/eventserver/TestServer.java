/*
 * Runs the event server for tests against a database created for each instance. The constructor
 * cuts the configured jdbc.url back to its server root and creates a uniquely named database. It
 * sets the jdbc.url system property to that database before starting EventServer on port 0, with
 * memcached flushed. stop undoes these steps in reverse order. The HTTP helpers return parsed JSON
 * and fail on any status other than 200. The SQL helpers open their own connection per call, so
 * nothing is shared with the server's connections.
 */
package com.bravero.webser.eventserver;

import com.bravero.webser.config.Configer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Scanner;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.MemcachedClient;

import org.eclipse.jetty.server.Server;

/**
 * The event server as EventServer starts it, on a free port, against a database of its own
 * (created here, dropped by stop()), with memcached emptied before and after.
 */
public class TestServer {
    private final String rootUrl;
    private final String database;
    private final Server server;
    private final String base;

    public TestServer() throws Exception {
        String url = Configer.getValueString("jdbc.url");
        // Keeps everything up to and including the last '/', so a database name can be appended.
        rootUrl = url.substring(0, url.lastIndexOf('/') + 1);
        // nanoTime in base 36 gives a short name of letters and digits that differs per run and
        // can go into the SQL unquoted.
        database = "event_test_" + Long.toString(System.nanoTime(), 36);
        try (Connection c = root()) {
            c.createStatement().execute("CREATE DATABASE " + database);
        }
        // Set before the server starts and cleared in stop.
        System.setProperty("jdbc.url", rootUrl + database);
        // Empties memcached before the server starts.
        flushMemcached();
        server = EventServer.start(0);
        // base prefixes every path passed to get and post.
        base = "http://127.0.0.1:" + EventServer.port(server);
    }

    private Connection root() throws Exception {
        return DriverManager.getConnection(rootUrl, Configer.getValueString("jdbc.username"),
                Configer.getValueString("jdbc.password"));
    }

    private static void flushMemcached() throws Exception {
        MemcachedClient memcached = new MemcachedClient(AddrUtil.getAddresses(Configer.getValueString("memcached.servers")));
        // get() waits for the flush to finish before the client shuts down.
        memcached.flush().get();
        memcached.shutdown();
    }

    public void stop() throws Exception {
        // The server is stopped before its database is dropped, so no request can reach a missing
        // database.
        server.stop();
        flushMemcached();
        System.clearProperty("jdbc.url");
        try (Connection c = root()) {
            c.createStatement().execute("DROP DATABASE " + database);
        }
    }

    public JsonObject get(String path) throws Exception {
        return call("GET", path, null);
    }

    public JsonObject post(String path, String json) throws Exception {
        return call("POST", path, json);
    }

    private JsonObject call(String method, String path, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        conn.setRequestMethod(method);
        conn.setRequestProperty("Accept", "application/json");
        if (json != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = conn.getResponseCode();
        // For status 400 and above getInputStream throws, so the body is read from the error
        // stream instead.
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        // The "\A" delimiter makes next() return the whole body as one token. An empty body makes
        // it throw.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        // Any status other than 200, redirects and 201 included, fails the calling test with the
        // body in the message.
        if (status != 200) {
            throw new AssertionError(method + " " + path + " -> " + status + ": " + body);
        }
        return JsonParser.parseString(body).getAsJsonObject();
    }

    /** Whether the answer holds a non-null name. */
    public static boolean has(JsonObject res, String name) {
        return res.has(name) && !res.get(name).isJsonNull();
    }

    /** Runs one statement in the test database. */
    public void sql(String sql, Object... params) throws Exception {
        // Each statement gets its own connection. With JDBC's default auto-commit its effect is
        // visible to the server at once.
        try (Connection c = db(); PreparedStatement ps = prepare(c, sql, params)) {
            ps.execute();
        }
    }

    /** The first column of the first row, or null. */
    public Object value(String sql, Object... params) throws Exception {
        try (Connection c = db(); PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    public long count(String sql, Object... params) throws Exception {
        // Works for COUNT(*) and for any numeric column such as status or uid. With no row, value
        // returns null and the unboxing throws.
        return ((Number) value(sql, params)).longValue();
    }

    private Connection db() throws Exception {
        return DriverManager.getConnection(rootUrl + database, Configer.getValueString("jdbc.username"),
                Configer.getValueString("jdbc.password"));
    }

    private static PreparedStatement prepare(Connection c, String sql, Object... params) throws Exception {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            // JDBC parameter indexes start at 1.
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }
}
