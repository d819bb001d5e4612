// Stand-in for the app's API server: serves on localhost the paths the app calls, from what the app stores in it.
package com.dw.btime.stubs.apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Started in-process on a free localhost port; point the app at {@link #url()} with its custom-server setting.
 * Requests carry their parameters in the query string and a JSON body; replies are JSON with an "rc" (0 = OK).
 */
public class ApiServer {
    static final int RC_INVALID_TOKEN = 1008;
    static final int RC_USER_EXISTED = 2003;
    static final int RC_INVALID_ACCOUNT_PWD = 2006;
    static final int RC_PHONE_EXISTED = 2012;
    static final int RC_INVALID_CODE = 2013;
    static final int RC_NOT_FOUND = 3003;
    /** Pay status the shop reads as paid; the stand-in never reaches it. */
    static final int PAY_STATUS_UNPAID = 0;
    private static final Set<String> SYSTEM_PARAMS = new HashSet<>(java.util.Arrays.asList(
            "appKey", "token", "versionCode", "channel", "protocol", "timestamp", "lang", "bodySign", "sign",
            "startId", "start", "count", "limit", "offset", "listId", "startIndex"));

    private final String appSecret;
    private final Gson gson = new Gson();
    private final ItemStore store = new ItemStore();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<Long, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<Long, String> pwdHashes = new ConcurrentHashMap<>();
    private final Map<Long, Map<Integer, byte[]>> blocks = new ConcurrentHashMap<>();
    /** The verification code last sent to each phone (the SMS the user reads). */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Path fileDir;
    private static SSLContext tlsContext;
    private ExecutorService pool;
    private ServerSocket front;
    private HttpServer plain;
    private HttpServer secure;
    /** The chat connection's broker, on the port the app's chat (ImMgr) dials: user name uid, password its IM token. */
    static final int MQTT_PORT = 1883;
    private Server broker;
    private boolean brokerTried;
    private final Map<String, Long> imTokens = new ConcurrentHashMap<>();

    /** appSecret: the app's secret (Config.APP_SECRET), whose first 8 characters key the account and password fields. */
    public ApiServer(String appSecret) throws IOException {
        this.appSecret = appSecret;
        this.fileDir = Files.createTempDirectory("apiserver-files");
    }

    public ApiServer start() throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        pool = Executors.newCachedThreadPool();
        plain = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        HttpsServer tls = HttpsServer.create(new InetSocketAddress(lo, 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
        for (HttpServer s : new HttpServer[]{plain, tls}) {
            s.createContext("/", this::handle);
            s.setExecutor(pool);
            s.start();
        }
        secure = tls;
        front = new ServerSocket(0, 50, lo);
        pool.execute(this::accept);
        return this;
    }

    /**
     * Started with the first chat sign-in (its stop takes netty's 2 s quiet period, which the stand-ins that serve no
     * chat are spared). Left out when another stand-in (another JVM) holds the port: chat messages then fail to send.
     */
    private synchronized void startBroker() {
        if (brokerTried) {
            return;
        }
        brokerTried = true;
        Properties p = new Properties();
        p.setProperty("host", InetAddress.getLoopbackAddress().getHostAddress());
        p.setProperty("port", String.valueOf(MQTT_PORT));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "false");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        Server s = new Server();
        try {
            s.startServer(new MemoryConfig(p), java.util.Collections.emptyList(), null,
                    (clientId, user, pwd) -> pwd != null && user != null
                            && user.equals(String.valueOf(imTokens.get(new String(pwd, StandardCharsets.UTF_8)))), null);
            broker = s;
        } catch (IOException | RuntimeException e) {
            System.err.println("ApiServer: no chat broker on port " + MQTT_PORT + ": " + e);
            s.stopServer();
        }
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        plain.stop(0);
        secure.stop(0);
        pool.shutdownNow();
        synchronized (this) {
            if (broker != null) {
                broker.stopServer();
            }
        }
    }

    /** For Config.setServerUrl(3, url()); its port takes plain HTTP and HTTPS alike (the app makes "http" "https"). */
    public String url() {
        return "http://127.0.0.1:" + front.getLocalPort();
    }

    /** A key pair and certificate made by the JDK's keytool at first start, for 127.0.0.1 and localhost. */
    private static synchronized SSLContext selfSigned() throws Exception {
        if (tlsContext != null) {
            return tlsContext;
        }
        Path dir = Files.createTempDirectory("apiserver-tls");
        Path ks = dir.resolve("server.p12");
        char[] pass = "apiserver".toCharArray();
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "apiserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", ks.toString(), "-storepass", new String(pass), "-keypass", new String(pass), "-noprompt")
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool: " + out);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ks)) {
            store.load(in, pass);
        }
        Files.delete(ks);
        Files.delete(dir);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        tlsContext = ctx;
        return ctx;
    }

    /** Hands each connection to the HTTPS server when it opens with a TLS handshake record (0x16), else to the plain one. */
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket in = front.accept();
                pool.execute(() -> relay(in));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void relay(Socket in) {
        try (Socket client = in) {
            InputStream from = client.getInputStream();
            int first = from.read();
            if (first < 0) {
                return;
            }
            HttpServer to = first == 0x16 ? secure : plain;
            try (Socket back = new Socket(InetAddress.getLoopbackAddress(), to.getAddress().getPort())) {
                OutputStream up = back.getOutputStream();
                up.write(first);
                pool.execute(() -> {
                    try {
                        from.transferTo(up);
                        back.shutdownOutput();
                    } catch (IOException e) {
                        // either side closed
                    }
                });
                back.getInputStream().transferTo(client.getOutputStream());
            }
        } catch (IOException e) {
            // either side closed
        }
    }

    /** The verification code the stand-in last sent to this phone by "SMS", or null. */
    public String sentCode(String phone) {
        return codes.get(phone);
    }

    /** Starts the stand-in and prints its address; it serves until the process ends. */
    public static void main(String[] args) throws Exception {
        ApiServer s = new ApiServer(args.length > 0 ? args[0] : "YOUR_APP_SECRET").start();
        System.out.println(s.url());
    }

    private static final class Call {
        Map<String, String> params;
        JsonElement body;
        byte[] raw;
        String contentType;
        String token;
        long uid;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Routes.Route r = Routes.BY_PATH.get(ex.getRequestURI().getRawPath());
            if (r == null) {
                send(ex, 404, "text/plain", "not served".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Call c = new Call();
            c.params = query(ex.getRequestURI().getRawQuery());
            c.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            InputStream in = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            c.raw = in.readAllBytes();
            if (c.contentType == null || !c.contentType.startsWith("multipart/")) {
                String text = new String(c.raw, StandardCharsets.UTF_8).trim();
                c.body = text.isEmpty() ? null : JsonParser.parseString(text);
            }
            c.token = c.params.get("token");
            if (!r.path.equals("/auth") && (c.token == null || !tokens.containsKey(c.token))) {
                reply(ex, rc(RC_INVALID_TOKEN));
                return;
            }
            c.uid = c.token == null ? 0 : tokens.get(c.token);
            if (r.op.equals("FILE_DOWN")) {
                download(ex, c);
                return;
            }
            reply(ex, serve(r, c));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject serve(Routes.Route r, Call c) throws IOException {
        switch (r.op) {
            case "AUTH": return auth(c);
            case "REG": return register(c);
            case "LOGIN": return login(c);
            case "LOGOUT":
                tokens.put(c.token, 0L);
                return rc(0);
            case "ME": return me(c);
            case "IM_AUTH": return imAuth(c);
            case "ME_SET": return updateMe(c);
            case "PWD": return changePwd(c);
            case "PHONE_CHECK": return phoneCheck(c);
            case "CODE_SEND": return sendCode(c);
            case "CODE_CHECK":
                return codeMatches(c, decode(c.token, c.params.get("code"))) ? rc(0) : rc(RC_INVALID_CODE);
            case "REFUSE": return rc(RC_INVALID_ACCOUNT_PWD);
            case "UNPAID": return unpaid(r, c);
            case "SAVE": return save(r, c);
            case "LIST": return list(r, c);
            case "GET": return getOne(r, c);
            case "DEL":
                store.remove(r.kind, byId(r, filters(c)), c.uid);
                for (JsonElement id : c.body != null && c.body.isJsonArray() && r.idField != null ? c.body.getAsJsonArray() : new JsonArray()) {
                    if (id.isJsonPrimitive()) { // a list of ids
                        store.remove(r.kind, java.util.Collections.singletonMap(r.idField, id.getAsString()), c.uid);
                    }
                }
                return r.field == null ? rc(0) : cart(r, c); // the cart's delete answers with the cart left
            case "CART": return cart(r, c);
            case "RECORD": return record(r, c);
            case "FILE_UP": return storeFile(c, multipartFile(c), null);
            case "FILE_SERVER": return fileServer();
            case "BLOCK_START": return storeFile(c, null, null);
            case "BLOCK_UP": return block(c);
            case "BLOCK_END": return blockEnd(c);
            default: throw new IllegalStateException("op " + r.op);
        }
    }

    // ---- accounts ----

    private JsonObject auth(Call c) {
        JsonObject res = rc(0);
        String token = c.token;
        if (token == null || !tokens.containsKey(token)) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, 0L);
        }
        res.addProperty("token", token);
        long uid = tokens.get(token);
        if (uid > 0) {
            res.add("userData", publicUser(uid));
        }
        if (c.body != null && c.body.isJsonObject()) {
            store.save("DeviceInfo", null, c.body.getAsJsonObject(), uid);
        }
        return res;
    }

    private JsonObject register(Call c) {
        JsonObject data = c.body != null && c.body.isJsonObject() ? c.body.getAsJsonObject() : new JsonObject();
        String pwd = decode(c.token, str(data, "pwd"));
        String account = firstNonEmpty(str(data, "phone"), str(data, "email"), str(data, "screenName"));
        if (account == null || pwd == null) {
            return rc(RC_INVALID_ACCOUNT_PWD);
        }
        if (findUser(account) != null) {
            return rc(RC_USER_EXISTED);
        }
        // A phone sign-up from the app's screens carries the code sent to that phone; it must match.
        String code = c.params.get("validationCode");
        if (code != null && !codeMatches(c, "0".equals(c.params.get("simple")) ? decode(c.token, code) : code)) {
            return rc(RC_INVALID_CODE);
        }
        if (code != null && str(data, "phone") != null) {
            codes.remove(str(data, "phone"));
        }
        long uid = store.nextId();
        JsonObject user = data.deepCopy();
        user.remove("pwd");
        user.addProperty("UID", uid);
        user.addProperty("regTime", System.currentTimeMillis());
        if (!user.has("screenName")) {
            user.addProperty("screenName", account);
        }
        users.put(uid, user);
        pwdHashes.put(uid, hash(pwd));
        return signedIn(c, uid, true);
    }

    private JsonObject login(Call c) {
        JsonObject pm = c.body != null && c.body.isJsonObject() ? c.body.getAsJsonObject() : new JsonObject();
        String account = decode(c.token, str(pm, "account"));
        String pwd = decode(c.token, str(pm, "pwd"));
        Long uid = account == null ? null : findUser(account);
        if (uid == null || pwd == null || !hash(pwd).equals(pwdHashes.get(uid))) {
            return rc(RC_INVALID_ACCOUNT_PWD);
        }
        return signedIn(c, uid, false);
    }

    /** validateType 0 (sign-up) refuses a phone that has an account; 1 (sign-in) tells whether it has one. */
    private JsonObject phoneCheck(Call c) {
        String phone = decode(c.token, c.params.get("phone"));
        if (phone == null) {
            return rc(RC_INVALID_ACCOUNT_PWD);
        }
        boolean registered = findUser(phone) != null;
        if (registered && "0".equals(c.params.get("validateType"))) {
            return rc(RC_PHONE_EXISTED);
        }
        JsonObject res = rc(0);
        res.addProperty("registered", registered);
        return res;
    }

    /** Makes a fresh 6-digit code for the phone and keeps it; the reply tells whether the phone has an account. */
    private JsonObject sendCode(Call c) {
        String phone = decode(c.token, c.params.get("phone"));
        if (phone == null) {
            return rc(RC_INVALID_ACCOUNT_PWD);
        }
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
        JsonObject res = rc(0);
        res.addProperty("isRegister", findUser(phone) != null);
        return res;
    }

    private boolean codeMatches(Call c, String code) {
        String phone = c.params.get("phone");
        phone = phone == null ? null : decode(c.token, phone);
        if (phone == null) {
            JsonObject data = c.body != null && c.body.isJsonObject() ? c.body.getAsJsonObject() : new JsonObject();
            phone = str(data, "phone");
        }
        return phone != null && code != null && code.equals(codes.get(phone));
    }

    private JsonObject signedIn(Call c, long uid, boolean newUser) {
        tokens.put(c.token, uid);
        JsonObject user = users.get(uid);
        user.addProperty("lastLogin", System.currentTimeMillis());
        JsonObject res = rc(0);
        res.addProperty("newUser", newUser);
        res.addProperty("uid", uid);
        res.add("userData", publicUser(uid));
        return res;
    }

    private JsonObject me(Call c) {
        if (c.uid <= 0) {
            return rc(RC_INVALID_TOKEN);
        }
        JsonObject res = rc(0);
        res.add("userData", publicUser(c.uid));
        return res;
    }

    /** The chat connection's credentials for the signed-in user: a fresh IM token the broker takes, and a device id. */
    private JsonObject imAuth(Call c) {
        if (c.uid <= 0) {
            return rc(RC_INVALID_TOKEN);
        }
        startBroker();
        String imToken = UUID.randomUUID().toString().replace("-", "");
        imTokens.put(imToken, c.uid);
        JsonObject data = new JsonObject();
        data.addProperty("token", imToken);
        data.addProperty("deviceId", Math.abs((long) c.token.hashCode()));
        JsonObject res = rc(0);
        res.add("authData", data);
        return res;
    }

    private JsonObject updateMe(Call c) {
        if (c.uid <= 0) {
            return rc(RC_INVALID_TOKEN);
        }
        if (c.body != null && c.body.isJsonObject()) {
            JsonObject user = users.get(c.uid);
            for (Map.Entry<String, JsonElement> e : c.body.getAsJsonObject().entrySet()) {
                if (!e.getKey().equals("UID") && !e.getKey().equals("pwd")) {
                    user.add(e.getKey(), e.getValue());
                }
            }
        }
        return rc(0);
    }

    private JsonObject changePwd(Call c) {
        JsonObject pm = c.body != null && c.body.isJsonObject() ? c.body.getAsJsonObject() : new JsonObject();
        String oldPwd = decode(c.token, str(pm, "oldPwd"));
        String newPwd = decode(c.token, str(pm, "newPwd"));
        if (c.uid <= 0 || oldPwd == null || newPwd == null || !hash(oldPwd).equals(pwdHashes.get(c.uid))) {
            return rc(RC_INVALID_ACCOUNT_PWD);
        }
        pwdHashes.put(c.uid, hash(newPwd));
        return rc(0);
    }

    private JsonObject publicUser(long uid) {
        return users.get(uid).deepCopy();
    }

    private Long findUser(String account) {
        for (Map.Entry<Long, JsonObject> e : users.entrySet()) {
            JsonObject u = e.getValue();
            if (account.equals(str(u, "phone")) || account.equals(str(u, "email")) || account.equals(str(u, "screenName"))) {
                return e.getKey();
            }
        }
        return null;
    }

    /** Undoes the app's PwdMaker.encode: DES/CBC of token-head + value + token-part, keyed by the secret's first 8 chars. */
    private String decode(String token, String value) {
        if (value == null || token == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(appSecret.substring(0, 8).getBytes(), "DES"),
                    new IvParameterSpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}));
            String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(value)));
            String pre = token.substring(0, token.length() / 5);
            String next = token.substring(token.length() * 3 / 5, token.length() * 4 / 5);
            if (!plain.startsWith(pre) || !plain.endsWith(next) || plain.length() < pre.length() + next.length()) {
                return null;
            }
            return plain.substring(pre.length(), plain.length() - next.length());
        } catch (Exception e) {
            return null;
        }
    }

    // ---- items: one piece of code for every kind ----

    private JsonObject save(Routes.Route r, Call c) {
        JsonObject res = rc(0);
        JsonArray saved = new JsonArray();
        JsonElement body = c.body;
        if (body != null && body.isJsonObject() && body.getAsJsonObject().size() == 1) {
            JsonElement only = body.getAsJsonObject().entrySet().iterator().next().getValue();
            body = only.isJsonArray() ? only : body; // a list in a wrapper ({"list": [...]})
        }
        // A list of ids (the users of a new room, ...) is no list of items: the parameters make the one item.
        boolean ids = body != null && body.isJsonArray() && body.getAsJsonArray().size() > 0 && body.getAsJsonArray().get(0).isJsonPrimitive();
        if (body != null && body.isJsonArray() && !ids) {
            for (JsonElement e : body.getAsJsonArray()) {
                if (e.isJsonObject()) {
                    saved.add(store.save(r.kind, r.idField, withParams(e.getAsJsonObject().deepCopy(), c), c.uid));
                }
            }
        } else {
            JsonObject item = c.body != null && c.body.isJsonObject() ? c.body.getAsJsonObject().deepCopy() : new JsonObject();
            saved.add(store.save(r.kind, r.idField, withParams(item, c), c.uid));
        }
        if (r.idField != null && saved.size() > 0 && saved.get(0).getAsJsonObject().has(r.idField) && !res.has(r.idField)) {
            res.add(r.idField, saved.get(0).getAsJsonObject().get(r.idField)); // the new item's id beside it (NewBabyRes.bid, ...)
        }
        if (r.field != null) {
            if (r.field.startsWith("*")) {
                JsonObject first = saved.size() > 0 ? saved.get(0).getAsJsonObject() : new JsonObject();
                put(res, r.field.substring(1), toArray(r, store.find(r.kind, siblingKeys(first, r.idField), c.uid)));
            } else if (saved.size() > 0) {
                put(res, r.field, saved.get(0));
            }
        }
        return res;
    }

    /** The request's parameters (bid, ...) on an item that doesn't carry them itself. */
    private JsonObject withParams(JsonObject item, Call c) {
        for (Map.Entry<String, String> p : filters(c).entrySet()) {
            if (!item.has(p.getKey())) {
                item.addProperty(p.getKey(), p.getValue());
            }
        }
        return item;
    }

    private JsonObject list(Routes.Route r, Call c) {
        JsonObject res = rc(0);
        if (r.field != null) {
            put(res, r.field, toArray(r, store.find(r.kind, filters(c), c.uid)));
        }
        return res;
    }

    private JsonObject getOne(Routes.Route r, Call c) {
        JsonObject res = rc(0);
        if (r.field == null) {
            return res;
        }
        List<JsonObject> found = store.find(r.kind, byId(r, filters(c)), c.uid);
        if (found.isEmpty()) {
            return rc(RC_NOT_FOUND);
        }
        JsonObject item = found.get(found.size() - 1);
        put(res, r.field, r.wrapField == null ? item : wrap(r.wrapField, item));
        return res;
    }

    /** The shop's cart: the user's goods of the kind under one seller and one rebate group, with their count. */
    private JsonObject cart(Routes.Route r, Call c) {
        JsonObject group = new JsonObject();
        group.add("goodsList", toArray(r, store.find(r.kind, new HashMap<>(), c.uid)));
        JsonObject seller = new JsonObject();
        seller.add("seller", new JsonObject());
        seller.add("rebateGoodsList", new JsonArray());
        seller.getAsJsonArray("rebateGoodsList").add(group);
        JsonObject res = rc(0);
        res.add(r.field, new JsonArray());
        res.getAsJsonArray(r.field).add(seller);
        res.addProperty("count", group.getAsJsonArray("goodsList").size());
        return res;
    }

    /** Holds an item the server has from elsewhere (the shop's catalogue, ...): kind, its id field, its JSON. */
    public JsonObject hold(String kind, String idField, String json) {
        return store.save(kind, idField, JsonParser.parseString(json).getAsJsonObject(), 0);
    }

    private JsonObject record(Routes.Route r, Call c) {
        JsonObject item = new JsonObject();
        item.add("params", gson.toJsonTree(filters(c)));
        if (c.body != null) {
            item.add("body", c.body);
        }
        store.save(r.kind, null, item, c.uid);
        return rc(0);
    }

    private JsonObject unpaid(Routes.Route r, Call c) {
        if (!r.get && r.path.equals("/pay/trade")) {
            return rc(RC_INVALID_ACCOUNT_PWD);
        }
        JsonObject res = rc(0);
        JsonObject result = new JsonObject();
        result.addProperty("payStatus", PAY_STATUS_UNPAID);
        res.add("tradePayResult", result);
        res.add("mallTradePayInfos", new JsonArray());
        return res;
    }

    private JsonArray toArray(Routes.Route r, List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject item : items) {
            a.add(r.wrapField == null ? item : wrap(r.wrapField, item));
        }
        return a;
    }

    private static JsonObject wrap(String field, JsonObject item) {
        JsonObject w = new JsonObject();
        w.add(field, item);
        return w;
    }

    /** Puts value at a dotted path ("commentList.commentList"), making the objects on the way. */
    private static void put(JsonObject res, String path, JsonElement value) {
        String[] parts = path.split("\\.");
        JsonObject o = res;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!o.has(parts[i])) {
                o.add(parts[i], new JsonObject());
            }
            o = o.getAsJsonObject(parts[i]);
        }
        o.add(parts[parts.length - 1], value);
    }

    /** The new item's references to other items (fields ending in "id", not its own id nor its owner). */
    private static Map<String, String> siblingKeys(JsonObject item, String idField) {
        Map<String, String> keys = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : item.entrySet()) {
            String k = e.getKey();
            if (k.toLowerCase().endsWith("id") && !k.equals(idField) && !k.equalsIgnoreCase("uid") && e.getValue().isJsonPrimitive()) {
                keys.put(k, e.getValue().getAsString());
            }
        }
        return keys;
    }

    /** A lone parameter that names no field of the kind (pid for a post's id) names the item by its id field. */
    private Map<String, String> byId(Routes.Route r, Map<String, String> f) {
        if (r.idField == null || f.size() != 1 || f.containsKey(r.idField) || store.hasField(r.kind, f.keySet().iterator().next())) {
            return f;
        }
        Map<String, String> id = new HashMap<>();
        id.put(r.idField, f.values().iterator().next());
        return id;
    }

    /** The request's own parameters, without the signing and paging ones. */
    private static Map<String, String> filters(Call c) {
        Map<String, String> f = new HashMap<>();
        for (Map.Entry<String, String> p : c.params.entrySet()) {
            if (!SYSTEM_PARAMS.contains(p.getKey())) {
                f.put(p.getKey(), p.getValue());
            }
        }
        return f;
    }

    // ---- files ----

    private JsonObject fileServer() {
        JsonObject res = rc(0);
        JsonObject s = new JsonObject();
        s.addProperty("server", "127.0.0.1:" + front.getLocalPort());
        s.addProperty("area", "local");
        res.add("server", s);
        return res;
    }

    private JsonObject storeFile(Call c, byte[] bytes, Long fid) throws IOException {
        JsonObject data = new JsonObject();
        if (fid == null) {
            fid = store.nextId();
            data.addProperty("secret", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        }
        data.addProperty("fid", fid);
        if (bytes != null) {
            Files.write(fileDir.resolve(String.valueOf(fid)), bytes);
            data.addProperty("size", (long) bytes.length);
            data.addProperty("uploadTime", System.currentTimeMillis());
        }
        String duration = c.params.get("duration");
        if (duration != null) {
            data.addProperty("duration", Integer.valueOf(duration));
        }
        JsonObject stored = store.save("FileData", "fid", data, c.uid);
        JsonObject res = rc(0);
        res.add("fileData", stored);
        return res;
    }

    private JsonObject block(Call c) {
        long fid = Long.parseLong(c.params.get("fid"));
        if (!secretMatches(c, fid)) {
            return rc(RC_NOT_FOUND);
        }
        blocks.computeIfAbsent(fid, k -> new ConcurrentHashMap<>()).put(Integer.valueOf(c.params.get("index")), multipartFile(c));
        return rc(0);
    }

    private JsonObject blockEnd(Call c) throws IOException {
        long fid = Long.parseLong(c.params.get("fid"));
        if (!secretMatches(c, fid)) {
            return rc(RC_NOT_FOUND);
        }
        Map<Integer, byte[]> parts = blocks.remove(fid);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        int count = Integer.parseInt(c.params.getOrDefault("count", "0"));
        for (int i = 0; parts != null && i < count; i++) {
            byte[] p = parts.get(i);
            if (p == null) {
                return rc(RC_NOT_FOUND);
            }
            all.write(p);
        }
        return storeFile(c, all.toByteArray(), fid);
    }

    private boolean secretMatches(Call c, long fid) {
        Map<String, String> f = new HashMap<>();
        f.put("fid", String.valueOf(fid));
        f.put("secret", c.params.get("secret"));
        return !store.find("FileData", f, c.uid).isEmpty();
    }

    private void download(HttpExchange ex, Call c) throws IOException {
        String fid = c.params.get("fid");
        Map<String, String> f = new HashMap<>();
        f.put("fid", fid);
        f.put("secret", c.params.get("secret"));
        Path p = fid == null ? null : fileDir.resolve(fid);
        if (store.find("FileData", f, c.uid).isEmpty() || !Files.exists(p)) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/octet-stream", Files.readAllBytes(p));
    }

    /** The bytes of the multipart part named "file". */
    private static byte[] multipartFile(Call c) {
        if (c.contentType == null || !c.contentType.contains("boundary=")) {
            return c.raw;
        }
        String boundary = c.contentType.substring(c.contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(c.raw, StandardCharsets.ISO_8859_1);
        int at = 0;
        while ((at = text.indexOf(new String(delim, StandardCharsets.ISO_8859_1), at)) >= 0) {
            int headEnd = text.indexOf("\r\n\r\n", at);
            if (headEnd < 0) {
                break;
            }
            String head = text.substring(at, headEnd);
            int end = text.indexOf("\r\n--" + boundary, headEnd + 4);
            if (end < 0) {
                break;
            }
            if (head.contains("name=\"file\"")) {
                return text.substring(headEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            }
            at = end + 2;
        }
        return new byte[0];
    }

    // ---- wire ----

    private static JsonObject rc(int rc) {
        JsonObject o = new JsonObject();
        o.addProperty("rc", rc);
        o.addProperty("serverTime", System.currentTimeMillis());
        return o;
    }

    private void reply(HttpExchange ex, JsonObject res) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(res).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The app puts values in the query unescaped, so only %XX is decoded and '+' stays '+'. */
    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(pct(pair.substring(0, eq)), pct(pair.substring(eq + 1)));
            }
        }
        return m;
    }

    private static String pct(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '%' && i + 2 < s.length()) {
                try {
                    out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException e) {
                    // not an escape: keep the '%'
                }
            }
            byte[] b = String.valueOf(ch).getBytes(StandardCharsets.UTF_8);
            out.write(b, 0, b.length);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String firstNonEmpty(String... s) {
        for (String x : s) {
            if (x != null && !x.isEmpty()) {
                return x;
            }
        }
        return null;
    }

    private static String hash(String pwd) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(pwd.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
