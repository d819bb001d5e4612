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
            s.startServer(new MemoryConfig(p), java.util.Collections.singletonList(new ChatRouter()), null,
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
            // A file is fetched by its id and secret alone (the app's picture and story downloads carry no token), a shared post's page by whoever has its link.
            if (!r.path.equals("/auth") && !r.op.equals("FILE_DOWN") && !r.op.equals("POST_PAGE") && (c.token == null || !tokens.containsKey(c.token))) {
                reply(ex, rc(RC_INVALID_TOKEN));
                return;
            }
            c.uid = c.token == null ? 0 : tokens.get(c.token);
            if (r.op.equals("FILE_DOWN")) {
                download(ex, c);
                return;
            }
            if (r.op.equals("POST_PAGE")) {
                postPage(ex, c);
                return;
            }
            reply(ex, serve(r, c));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject serve(Routes.Route r, Call c) throws IOException {
        countRecords();
        switch (r.op) {
            case "AUTH": return auth(c);
            case "REG": return register(c);
            case "LOGIN": return login(c);
            case "LOGOUT":
                tokens.put(c.token, 0L);
                return rc(0);
            case "ME": return me(c);
            case "CANCEL_VERIFY": return cancelVerify(c);
            case "IM_AUTH": return imAuth(c);
            case "ME_SET": return updateMe(c);
            case "PWD": return changePwd(c);
            case "PHONE_CHECK": return phoneCheck(c);
            case "CODE_SEND": return sendCode(c);
            case "CODE_CHECK":
                return codeMatches(c, decode(c.token, c.params.get("code"))) ? codeChecked(c) : invalidCode();
            case "REFUSE": return rc(RC_INVALID_ACCOUNT_PWD);
            case "UNPAID": return unpaid(r, c);
            case "SAVE": return save(r, c);
            case "GROWTH_SAVE": return growthSaved(r, c);
            case "GROWTH_DEL": // the growth data and its record on the timeline
                store.remove("Activity", when("actid", c.params.get("actid")), c.uid);
                store.remove(r.kind, when("actid", c.params.get("actid")), c.uid);
                return rc(0);
            case "PGNT_WEIGHT_SAVE": return pgntWeightSaved(r, c);
            case "HOMEWORK_RECEIVERS": return homeworkReceivers(r, c);
            case "LIST": return list(r, c);
            case "ACTS": return activities(r, c);
            case "QUICK_LIKE": return quickLike(r, c);
            case "ACTI_INFO": return activityInfo(r, c);
            case "ACTI_SHARED": return sharedActivity(r, c);
            case "ACTI_NEW": return activityNew(r, c);
            case "ALBUM_STATIS": return albumStatis(r, c);
            case "CLASS_STATIS": return classStatis(r, c);
            case "ORDERS_DETAIL": return ordersDetail(r, c);
            case "TEMPLATES": return templates(r, c);
            case "GET": return getOne(r, c);
            case "REMIND_CONFIG": return remindConfig(r, c);
            case "ALBUM": return album(r, c);
            case "EVENT_TOPIC": return eventTopic(r, c);
            case "EVENT_TOPICS": return eventTopics(r, c);
            case "TRIAL_REPORTS": return trialReports(r, c);
            case "CATEGORIES": return categories(r, c);
            case "TAG_CATEGORIES": return tagCategories(r, c);
            case "EVENT_POSTS": return withPostUsers(inScope(newestFirst(list(r, c), r.field), r.field, c.params), r.field, c.uid);
            case "EVENT_OWN_POSTS": return ownEventPosts(r, c);
            case "DEL":
                store.remove(r.kind, byId(r, filters(c)), c.uid);
                for (JsonElement id : c.body != null && c.body.isJsonArray() && r.idField != null ? c.body.getAsJsonArray() : new JsonArray()) {
                    if (id.isJsonPrimitive()) { // a list of ids
                        store.remove(r.kind, java.util.Collections.singletonMap(r.idField, id.getAsString()), c.uid);
                    }
                }
                return r.field == null ? rc(0) : cart(r, c); // the cart's delete answers with the cart left
            case "CART": return cart(r, c);
            case "PARENT_HOME": return parentingHome(r, c);
            case "LIB_CATEGORIES": return libCategories(r, c);
            case "TASK_DONE": return taskDone(r, c);
            case "EVA_DONE":
                save(r, c);
                return evaluationResult(str(c.body.getAsJsonObject(), "bid"), c.uid);
            case "EVA_DETAIL": return evaluationResult(c.params.get("bid"), c.uid);
            case "TASK_PRO": return taskPro(r, c);
            case "TASK_PRO_LIST": return taskProList(r, c);
            case "PGNT_HOME": return pregnancyHome(r, c);
            case "PGNT_CARES": return pregnancyCares(r, c);
            case "PKG_LIST": return birthPackages(r, c);
            case "COURSES": return courses(r, c);
            case "SERVED": return served(r, c);
            case "FEED": return feed(c);
            case "SEARCH": return search(c);
            case "TAG_POSTS": return tagPosts(c);
            case "POST_LIKE": return postLike(c);
            case "POST_DETAIL": return postDetail(c);
            case "LIKERS": return likers(r, c);
            case "COMMENT_ADD": return commentAdd(r, c);
            case "FOLLOW": return follow(c);
            case "FOLLOWS": return followList(r, c);
            case "CUSER": return communityUserInfo(c);
            case "IDEA_DETAIL": return ideaQuestion(c);
            case "BRAND_USER": return brandUser(c);
            case "MSG_GROUPS": return interactionGroups(c);
            case "MSGS": return interactionMessages(c);
            case "CART_SET":
                save(r, c);
                return cart(r, c);
            case "ADDON_ADD": // a goods put into the cart from the add-on list (none: the bar's refresh); the answer carries the cart's amount
                if (c.body != null) {
                    save(r, c);
                }
                return cart(r, c);
            case "ORDERS_SAVE": return ordersSave(c);
            case "ORDERS_PREPARE": return ordersPrepare(c);
            case "AFTER_SALE_APPLY": return afterSaleApply(c);
            case "AFTER_SALE_ADD": return afterSaleAdd(c);
            case "AFTER_SALE_INFO": return afterSaleInfo(c);
            case "REJECT_GET": return rejectGet(c);
            case "REJECT_ADD": return rejectAdd(c);
            case "COUPON_TAKE": return couponTake(c);
            case "COUPONS": return coupons(r, c);
            case "GOODS_SEARCH": return goodsSearch(r, c);
            case "DETAIL_COUPONS": return detailCoupons(r, c);
            case "GOODS_COMMENTS": return goodsComments(r, c);
            case "BUYERS": return buyers(r, c);
            case "DIRECTORY": return directory(r, c);
            case "ORDER_ADDON": return orderAddOn(c);
            case "ADDON_ITEMS": return addOnItems(r, c);
            case "SALE_ITEM": return saleItem(r, c);
            case "GOODS_COMMENT_ADD": return goodsCommentAdd(c);
            case "AFTER_SALE_LOGISTICS": return afterSaleLogistics(r, c);
            case "LIB_LIKE": return libLike(r, c);
            case "LIKED": return liked(r, c);
            case "CONFIG": return clientConfig();
            case "VERSION": return version(r, c);
            case "EMAIL_REBIND": return emailRebind(c);
            case "PWD_RESET_LOGIN": return pwdResetLogin(c);
            case "CODE_LOGIN": return codeLogin(c);
            case "BABY_GET": return babyGet(r, c);
            case "BABY_NEW": return babyNew(r, c);
            case "BABY_LIST": return babyList(r, c);
            case "BABY_BIND": return babyBind(c);
            case "RELATIVE_REMOVE": return relativeRemove(c);
            case "RELATIVE_TRANSFER": return relativeRemoveAndTransfer(c);
            case "RANGES": return viewRanges(r, c);
            case "CODE_RESET": return inviteCodeReset(r, c);
            case "VISITED": return relativeVisited(c);
            case "RECORD": return record(r, c);
            case "FILE_UP": return storeFile(c, multipartFile(c), null);
            case "IM_USER": return imUser(c);
            case "IM_ROOM_NEW": return roomCreate(r, c);
            case "IM_COLLECT": return collectAdd(r, c);
            case "IM_COLLECTS": return collects(r, c);
            case "ROOM_SAVE": return roomSave(r, c);
            case "CLASS_NEW": return classInit(c);
            case "CLASS_LIST": return classList(r, c);
            case "CLASS_MEMBERS": return classMembers(c);
            case "CLASS_ACTIS": return classActivities(r, c);
            case "CLASS_TEACHER_INVITE": return teacherInvited(r, c);
            case "HD_BIND": return hdBind(r, c);
            case "HD_TYPES": return hdThemeTypes(r, c);
            case "HD_TYPE_DETAIL": return hdThemeTypeDetail(r, c);
            case "HD_HABITS": return hdHabits(r, c);
            case "HD_SLEEP_ALBUMS": return hdSleepAlbums(r, c);
            case "HD_SLEEP_SET": return hdSleepSet(c);
            case "HD_THEME_LIKE": return hdThemeLike(r, c);
            case "HD_THEME_DETAIL": return hdThemeDetail(r, c);
            case "QR": return qrInfo(c);
            case "NET_HOSTS": return netHosts();
            case "UNREAD": return unreadCount(c);
            case "FILE_SERVER": return fileServer();
            case "BLOCK_START": return storeFile(c, null, null);
            case "BLOCK_UP": return block(c);
            case "BLOCK_END": return blockEnd(c);
            case "COMMENTS": return comments(r, c);
            case "EVENT_LIKE": return eventPostLike(c);
            case "TRADE_ADD": return tradeAdd(r, c);
            case "MY_QUESTIONS": return myQuestions(r, c);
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
            return invalidCode();
        }
        if (code != null && str(data, "phone") != null) {
            codes.remove(str(data, "phone"));
        }
        long uid = store.nextId();
        JsonObject user = data.deepCopy();
        user.remove("pwd");
        user.addProperty("UID", uid);
        user.addProperty("regTime", System.currentTimeMillis());
        if (!user.has("accountType")) {
            user.addProperty("accountType", 0); // a real account (a visitor's is above 0)
        }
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

    /**
     * validateType 0 (sign-up) refuses a phone that has an account, unless asked "simple" 1 (binding, a forgotten
     * password: the phone's own account goes on); 1 (sign-in) tells whether it has one.
     */
    private JsonObject phoneCheck(Call c) {
        String phone = decode(c.token, c.params.get("phone"));
        if (phone == null) {
            return rc(RC_INVALID_ACCOUNT_PWD);
        }
        boolean registered = findUser(phone) != null;
        if (registered && "0".equals(c.params.get("validateType")) && !"1".equals(c.params.get("simple"))) {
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

    /** The account cancellation's check: the user's own phone, and the conditions to confirm (code 2) an operator holds. */
    private JsonObject cancelVerify(Call c) {
        if (c.uid <= 0) {
            return rc(RC_INVALID_TOKEN);
        }
        JsonObject user = users.get(c.uid);
        JsonObject info = new JsonObject();
        info.addProperty("phone", str(user, "phone"));
        info.addProperty("areaCode", str(user, "areaCode"));
        info.addProperty("code", 2);
        info.add("vierificationItemInfos", gson.toJsonTree(store.find("VerificationItemInfo", new HashMap<>(), 0)));
        JsonObject res = rc(0);
        res.add("verificationInfo", info);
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
            if (r.field.startsWith("*") && saved.size() > 1) {
                put(res, r.field.substring(1), saved); // a list saved: the answer lists every item of it
            } else if (r.field.startsWith("*")) {
                JsonObject first = saved.size() > 0 ? saved.get(0).getAsJsonObject() : new JsonObject();
                put(res, r.field.substring(1), toArray(r, store.find(r.kind, siblingKeys(first, r.idField), c.uid)));
            } else if (saved.size() > 0) {
                put(res, r.field, saved.get(0));
            }
        }
        return res;
    }

    /**
     * A pregnancy weight saved: a pre-pregnancy record (type 1; height in tenths of a cm, weight in grams) gets its BMI
     * and the weight gain suggested for that BMI over the pregnancy.
     */
    private JsonObject pgntWeightSaved(Routes.Route r, Call c) {
        JsonObject res = save(r, c);
        JsonObject w = res.getAsJsonObject(r.field);
        if (w != null && num(w, "type") == 1 && num(w, "height") > 0 && num(w, "weight") > 0) {
            double m = num(w, "height") / 1000.0;
            double bmi = Math.round(num(w, "weight") / 1000.0 / (m * m) * 10) / 10.0;
            w.addProperty("bmi", bmi);
            w.addProperty("bmiRange", bmi < 18.5 ? "12.5-18kg" : bmi < 25 ? "11.5-16kg" : bmi < 30 ? "7-11.5kg" : "5-9kg");
        }
        return res;
    }

    /**
     * A growth record saved: it is a record of the baby's timeline (the answer's activity: an item of type 3 carrying the
     * growth data), and the baby's height and weight become those of its newest record (baby info shows them).
     */
    private JsonObject growthSaved(Routes.Route r, Call c) {
        JsonObject res = save(r, c);
        JsonObject growth = res.getAsJsonObject(r.field);
        if (!growth.has("id")) {
            growth.addProperty("id", store.nextId());
        }
        JsonObject item = new JsonObject();
        item.addProperty("type", 3);
        item.addProperty("data", growth.toString());
        JsonObject act = new JsonObject();
        act.add("actid", growth.get("actid"));
        act.add("BID", growth.get("bid"));
        act.add("actiTime", growth.get("recordTime"));
        act.add("owner", growth.get("uid"));
        for (JsonObject rel : where("Relative", when("bid", str(growth, "bid"), "uid", str(growth, "uid")))) {
            act.add("ownerName", rel.get("title")); // the maker as the baby's relatives know her
        }
        act.add("itemList", new JsonArray());
        act.getAsJsonArray("itemList").add(item);
        res.add(r.field, store.save("Activity", "actid", act, c.uid));
        JsonObject newest = null;
        for (JsonObject g : store.find(r.kind, java.util.Collections.singletonMap("bid", String.valueOf(c.params.get("bid"))), c.uid)) {
            newest = newest == null || num(g, "recordTime") >= num(newest, "recordTime") ? g : newest;
        }
        if (newest != null) {
            JsonObject baby = new JsonObject();
            baby.add("bid", newest.get("bid"));
            baby.add("height", newest.get("height"));
            baby.add("weight", newest.get("weight"));
            store.save("BabyData", "bid", baby, c.uid);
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
            Map<String, String> f = filters(c);
            // The ids a list of several asks for: a JSON array under the id's name + "Str" (oidStr=["1","2"]).
            String ids = r.idField == null ? null : f.remove(r.idField + "Str");
            List<JsonObject> found = store.find(r.kind, f, c.uid);
            if (ids != null) {
                Set<String> wanted = new HashSet<>();
                for (JsonElement id : JsonParser.parseString(java.net.URLDecoder.decode(ids, StandardCharsets.UTF_8)).getAsJsonArray()) {
                    wanted.add(id.getAsString());
                }
                found.removeIf(item -> !item.has(r.idField) || !wanted.contains(item.get(r.idField).getAsString()));
            }
            if ("UserMsg".equals(r.kind) && c.params.containsKey("startId")) { // a group's next page: the messages older than startId
                found.removeIf(m -> num(m, "mid") >= Long.parseLong(c.params.get("startId")));
            }
            put(res, r.field, toArray(r, found));
        }
        return res;
    }

    /** Courses as a list answers them, each with the link that opens it (by its id and secret) unless it holds its own. */
    private JsonObject courses(Routes.Route r, Call c) {
        JsonObject res = list(r, c);
        JsonArray courses = res.getAsJsonArray(r.field);
        for (int i = 0; i < courses.size(); i++) {
            JsonObject course = courses.get(i).getAsJsonObject().deepCopy();
            if (!course.has("qbb6Url")) {
                course.addProperty("qbb6Url", "qbb6url://module?module=course&sub_module=detail&courseId=" + num(course, "courseId")
                        + (course.has("secret") ? "&secret=" + str(course, "secret") : ""));
            }
            courses.set(i, course);
        }
        return res;
    }

    /** A class's statistics; asked without year and month, the answer also carries the class itself (none when it is gone). */
    private JsonObject classStatis(Routes.Route r, Call c) {
        JsonObject res = list(r, c);
        if (!c.params.containsKey("year") && !c.params.containsKey("month")) {
            for (JsonObject lit : store.find("LitClass", java.util.Collections.singletonMap("cid", c.params.get("cid")), c.uid)) {
                res.add("litClass", classAsSeen(lit, c.uid));
            }
        }
        return res;
    }

    /** The baby's records whose actiTime is within start..end (when asked), with the media asked (hasPhoto, hasVideo, hasAudio), newest first (oldest first for the photo book, which asks on from its last record's time). */
    private JsonObject activities(Routes.Route r, Call c) {
        JsonObject res = list(r, c);
        long start = c.params.containsKey("start") ? Long.parseLong(c.params.get("start")) : 0;
        long end = c.params.containsKey("end") ? Long.parseLong(c.params.get("end")) : Long.MAX_VALUE;
        JsonArray kept = new JsonArray();
        List<JsonElement> found = new java.util.ArrayList<>();
        res.getAsJsonArray(r.field).forEach(found::add);
        java.util.Comparator<JsonElement> byTime = java.util.Comparator.comparingLong((JsonElement e) -> num(e.getAsJsonObject(), "actiTime"));
        found.sort(r.path.endsWith("/photobook") ? byTime : byTime.reversed());
        for (JsonElement e : found) {
            long t = num(e.getAsJsonObject(), "actiTime");
            if (t >= start && t <= end && seenBy(e.getAsJsonObject(), c.uid) && (media(e.getAsJsonObject(), c, 0) + media(e.getAsJsonObject(), c, 1) + media(e.getAsJsonObject(), c, 2) > 0
                    || !c.params.containsKey("hasPhoto") && !c.params.containsKey("hasVideo") && !c.params.containsKey("hasAudio"))) {
                kept.add(withLikes(e.getAsJsonObject()));
            }
        }
        res.add(r.field, kept);
        return res;
    }

    /** Whether the user may see the record: its visible list (the uids, as JSON text) is empty or holds her. */
    private static boolean seenBy(JsonObject act, long uid) {
        String visible = act.has("visible") && act.get("visible").isJsonPrimitive() ? act.get("visible").getAsString().trim() : "";
        if (visible.isEmpty()) {
            return true;
        }
        JsonArray uids = JsonParser.parseString(visible).getAsJsonArray();
        for (JsonElement u : uids) {
            if (u.getAsLong() == uid) {
                return true;
            }
        }
        return uids.size() == 0;
    }

    /**
     * A copy of the record with the likes (likeList), the comments (commentList, each with its owner's name: as sent, else as the
     * baby's relatives know her) and their count (commentNum) the store holds for it.
     */
    private JsonObject withLikes(JsonObject act) {
        JsonObject copy = act.deepCopy();
        JsonArray likes = new JsonArray();
        where("QuickLike", when("actid", String.valueOf(num(act, "actid")))).forEach(likes::add);
        copy.add("likeList", likes);
        JsonArray comments = new JsonArray();
        for (JsonObject cm : where("Comment", when("actid", String.valueOf(num(act, "actid"))))) {
            JsonObject shown = cm.deepCopy();
            if (str(cm, "ownerName") == null) {
                for (JsonObject rel : where("Relative", when("bid", str(act, "BID"), "uid", str(cm, "owner")))) {
                    shown.add("ownerName", rel.get("title"));
                }
            }
            comments.add(shown);
        }
        copy.add("commentList", comments);
        copy.addProperty("commentNum", comments.size());
        return copy;
    }

    /** One record, with the likes the store holds for it. */
    private JsonObject activityInfo(Routes.Route r, Call c) {
        JsonObject res = getOne(r, c);
        if (res.has(r.field) && !seenBy(res.getAsJsonObject(r.field), c.uid)) {
            return rc(RC_NOT_FOUND);
        }
        if (res.has(r.field)) {
            res.add(r.field, withLikes(res.getAsJsonObject(r.field)));
        }
        return res;
    }

    /** A new record, with the secret that its link carries (qbb6url ...&actId=..&secret=..). */
    private JsonObject activityNew(Routes.Route r, Call c) {
        JsonObject res = save(r, c);
        JsonObject act = res.getAsJsonObject(r.field);
        if (act != null && !act.has("secret")) {
            act.addProperty("secret", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        }
        return res;
    }

    /**
     * A record opened by its link: as one record is answered, a wrong secret not found; with its baby's name and the user's
     * right on the baby (0 when not the baby's relative).
     */
    private JsonObject sharedActivity(Routes.Route r, Call c) {
        JsonObject res = activityInfo(r, c);
        if (res.has(r.field)) {
            String bid = str(res.getAsJsonObject(r.field), "BID");
            JsonObject baby = one("BabyData", "bid", bid);
            res.addProperty("babyName", baby == null ? null : str(baby, "nickName"));
            List<JsonObject> rel = where("Relative", when("bid", bid, "uid", String.valueOf(c.uid)));
            res.addProperty("right", rel.isEmpty() ? 0 : num(rel.get(0), "right"));
        }
        return res;
    }

    /** A like of a record: it takes the place of the user's earlier like of it; type 9999 (the same like again) only takes that back. */
    private JsonObject quickLike(Routes.Route r, Call c) {
        store.remove(r.kind, when("actid", c.params.get("actid"), "owner", String.valueOf(c.uid)), c.uid);
        return c.body != null && c.body.isJsonObject() && num(c.body.getAsJsonObject(), "type") == 9999 ? rc(0) : save(r, c);
    }

    /** How many items of this type (0 photo, 1 video, 2 audio) the record has, 0 when the request doesn't ask for that type. */
    private static int media(JsonObject act, Call c, int type) {
        if (!"true".equals(c.params.get(new String[]{"hasPhoto", "hasVideo", "hasAudio"}[type]))) {
            return 0;
        }
        int n = 0;
        for (JsonElement item : act.has("itemList") && act.get("itemList").isJsonArray() ? act.getAsJsonArray("itemList") : new JsonArray()) {
            n += item.isJsonObject() && num(item.getAsJsonObject(), "type") == type ? 1 : 0;
        }
        return n;
    }

    /**
     * The album's months (ActivityStatis, date yyyymm, newest first) made from the baby's records with the media asked:
     * their photo and video counts and the records; from the year and month asked on (a later page), count months a page.
     */
    private JsonObject albumStatis(Routes.Route r, Call c) {
        Map<String, String> f = new HashMap<>();
        f.put("bid", c.params.get("bid"));
        java.util.TreeMap<Integer, JsonObject> months = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
        int from = c.params.containsKey("year") ? Integer.parseInt(c.params.get("year")) * 100 + Integer.parseInt(c.params.get("month")) : Integer.MAX_VALUE;
        for (JsonObject act : store.find(r.kind, f, c.uid)) {
            int photos = media(act, c, 0), videos = media(act, c, 1);
            if (photos + videos == 0 || !seenBy(act, c.uid)) {
                continue;
            }
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTimeInMillis(num(act, "actiTime"));
            int date = cal.get(java.util.Calendar.YEAR) * 100 + cal.get(java.util.Calendar.MONTH) + 1;
            if (date > from) {
                continue;
            }
            JsonObject m = months.computeIfAbsent(date, d -> {
                JsonObject o = new JsonObject();
                o.addProperty("date", d);
                o.addProperty("bid", Long.parseLong(c.params.get("bid")));
                o.addProperty("count", 0);
                o.addProperty("photoNum", 0);
                o.addProperty("videoNum", 0);
                o.addProperty("updateTime", 0);
                o.add("actList", new JsonArray());
                return o;
            });
            m.addProperty("count", num(m, "count") + 1);
            m.addProperty("photoNum", num(m, "photoNum") + photos);
            m.addProperty("videoNum", num(m, "videoNum") + videos);
            m.addProperty("updateTime", Math.max(num(m, "updateTime"), Math.max(num(act, "updateTime"), num(act, "createTime"))));
            m.getAsJsonArray("actList").add(act);
        }
        JsonArray list = new JsonArray();
        int count = c.params.containsKey("count") ? Integer.parseInt(c.params.get("count")) : Integer.MAX_VALUE;
        for (JsonObject m : months.values()) {
            if (list.size() < count) {
                list.add(m);
            }
        }
        JsonObject res = rc(0);
        res.add(r.field, list);
        return res;
    }

    /** A library album with its audios (the LibAudio held naming its albumId). */
    private JsonObject album(Routes.Route r, Call c) {
        JsonObject res = getOne(r, c);
        if (res.has(r.field)) {
            res.add("audios", toArray(r, store.find("LibAudio", java.util.Collections.singletonMap("albumId", c.params.get("id")), c.uid)));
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

    /** The user's reminder switches as last set (none yet: the app's defaults), named for the user the app checks. */
    private JsonObject remindConfig(Routes.Route r, Call c) {
        JsonObject res = getOne(r, c);
        if (res.get("rc").getAsInt() == RC_NOT_FOUND) {
            res = rc(0);
        }
        res.addProperty("UID", c.uid);
        return res;
    }

    /** An event topic with its posts (newest first) and their authors, as the topic's screen shows them, and whether the user has one. */
    private JsonObject eventTopic(Routes.Route r, Call c) {
        JsonObject res = getOne(r, c);
        if (res.has(r.field)) {
            List<JsonObject> posts = store.find("EventPost", when("tid", c.params.get("tid")), c.uid);
            java.util.Collections.reverse(posts);
            JsonObject topic = res.getAsJsonObject(r.field).deepCopy();
            topic.addProperty("postNum", posts.size());
            topic.addProperty("hasJoin", posts.stream().anyMatch(p -> num(p, "uid") == c.uid));
            res.add(r.field, topic);
            res.add("postList", toArray(r, posts));
            withPostUsers(res, "postList", c.uid);
        }
        return res;
    }

    /** Topics as the list answers them, each with its entry count (postNum) and whether the user has one (hasJoin) as /event/topic/get gives them. */
    private JsonObject eventTopics(Routes.Route r, Call c) {
        JsonObject res = list(r, c);
        JsonArray topics = res.getAsJsonArray(r.field);
        for (int i = 0; i < topics.size(); i++) {
            JsonObject topic = topics.get(i).getAsJsonObject().deepCopy();
            List<JsonObject> posts = store.find("EventPost", when("tid", String.valueOf(num(topic, "tid"))), c.uid);
            topic.addProperty("postNum", posts.size());
            topic.addProperty("hasJoin", posts.stream().anyMatch(p -> num(p, "uid") == c.uid));
            topics.set(i, topic);
        }
        return res;
    }

    /**
     * A trial's reports (newest first) with its topic and the report template an operator holds for it
     * (TrialReportTemplate by tid); status 1 (may add) while the user has no report of it and there is a template, else 2.
     */
    private JsonObject trialReports(Routes.Route r, Call c) {
        JsonObject res = getOne(r, c);
        if (res.has(r.field)) {
            List<JsonObject> reports = store.find("TrialReport", when("tid", c.params.get("tid")), c.uid);
            java.util.Collections.reverse(reports);
            res.add("reportList", toArray(r, reports));
            boolean own = false;
            for (JsonObject report : reports) {
                own |= num(report, "uid") == c.uid;
            }
            List<JsonObject> templates = store.find("TrialReportTemplate", when("tid", c.params.get("tid")), c.uid);
            if (!templates.isEmpty()) {
                res.add("trialReport", templates.get(templates.size() - 1));
            }
            res.addProperty("status", !own && !templates.isEmpty() ? 1 : 2);
        }
        return res;
    }

    /** A user's vote for an event post, kept once (15004 when the user has voted for it); it adds one to the post's likeNum. */
    private JsonObject eventPostLike(Call c) {
        String pid = c.params.get("pid");
        JsonObject p = one("EventPost", "pid", pid);
        if (p == null) {
            return rc(RC_NOT_FOUND);
        }
        if (!where("EventPostLike", when("pid", pid, "uid", String.valueOf(c.uid))).isEmpty()) {
            return rc(15004);
        }
        JsonObject like = new JsonObject();
        like.addProperty("pid", Long.parseLong(pid));
        store.save("EventPostLike", null, like, c.uid);
        p.addProperty("likeNum", num(p, "likeNum") + 1);
        return rc(0);
    }

    /**
     * The authors of the listed posts (userList: the users, or the UserData the store holds by UID) beside them, so the
     * rows show their names; each post says whether the viewer voted for it (liked).
     */
    private JsonObject withPostUsers(JsonObject res, String field, long viewer) {
        JsonArray userList = new JsonArray();
        Set<Long> seen = new HashSet<>();
        JsonArray posts = res.has(field) ? res.getAsJsonArray(field) : new JsonArray();
        for (int i = 0; i < posts.size(); i++) {
            JsonObject p = posts.get(i).getAsJsonObject().deepCopy();
            p.addProperty("liked", !where("EventPostLike", when("pid", String.valueOf(num(p, "pid")), "uid", String.valueOf(viewer))).isEmpty());
            posts.set(i, p);
            long uid = num(p, "uid");
            JsonObject held = users.containsKey(uid) ? null : one("UserData", "UID", uid);
            if ((users.containsKey(uid) || held != null) && seen.add(uid)) {
                userList.add(held != null ? held : publicUser(uid));
            }
        }
        res.add("userList", userList);
        return res;
    }

    /** The list under field in the order opposite to the store's: the newest first. */
    private static JsonObject newestFirst(JsonObject res, String field) {
        JsonArray items = res.getAsJsonArray(field);
        for (int i = 0, j = items.size() - 1; i < j; i++, j--) {
            JsonElement e = items.get(i);
            items.set(i, items.get(j));
            items.set(j, e);
        }
        return res;
    }

    /**
     * A topic's entries (newest first) in the order their scope asks: hot and rank the most votes (likeNum) first, the newest
     * first among equals; a page of count from start (hot: the number of entries loaded; latest and rank: after that pid).
     */
    private static JsonObject inScope(JsonObject res, String field, Map<String, String> params) {
        List<JsonElement> items = new java.util.ArrayList<>();
        res.getAsJsonArray(field).forEach(items::add);
        boolean hot = "hot".equals(params.get("scope"));
        if (hot || "rank".equals(params.get("scope"))) {
            items.sort(java.util.Comparator.comparingLong((JsonElement e) -> -num(e.getAsJsonObject(), "likeNum")));
        }
        long start = params.containsKey("start") ? Long.parseLong(params.get("start")) : 0;
        int from = hot ? (int) Math.min(start, items.size()) : 0;
        for (int i = 0; !hot && start > 0 && i < items.size(); i++) {
            from = num(items.get(i).getAsJsonObject(), "pid") == start ? i + 1 : from;
        }
        int to = params.containsKey("count") ? (int) Math.min(items.size(), from + Long.parseLong(params.get("count"))) : items.size();
        JsonArray page = new JsonArray();
        items.subList(from, to).forEach(page::add);
        res.add(field, page);
        return res;
    }

    /** The user's own event posts ("My events"), newest first, with their author and the user's votes. */
    private JsonObject ownEventPosts(Routes.Route r, Call c) {
        List<JsonObject> posts = own(r.kind, new HashMap<>(), c.uid);
        java.util.Collections.reverse(posts);
        JsonObject res = rc(0);
        res.add(r.field, toArray(r, posts));
        return withPostUsers(res, r.field, c.uid);
    }

    /** The shop's cart: the user's goods of the kind under their sellers (as the catalogue holds them), one rebate group each, with their count. */
    private JsonObject cart(Routes.Route r, Call c) {
        Map<String, JsonObject> sellers = new java.util.LinkedHashMap<>();
        int count = 0;
        long amount = 0;
        for (JsonObject goods : store.find(r.kind, new HashMap<>(), c.uid)) {
            JsonObject item = priced(goods.deepCopy()); // at the held goods' price and stock
            JsonObject of = item.has("seller") && item.get("seller").isJsonObject() ? item.getAsJsonObject("seller") : new JsonObject();
            JsonObject seller = sellers.get(String.valueOf(num(of, "sid")));
            if (seller == null) {
                JsonObject group = new JsonObject();
                group.add("goodsList", new JsonArray());
                seller = new JsonObject();
                seller.add("seller", of);
                seller.add("rebateGoodsList", new JsonArray());
                seller.getAsJsonArray("rebateGoodsList").add(group);
                sellers.put(String.valueOf(num(of, "sid")), seller);
            }
            seller.getAsJsonArray("rebateGoodsList").get(0).getAsJsonObject().getAsJsonArray("goodsList").add(item);
            count++;
            amount += num(item, "checked") > 0 ? 0 : num(item, "payment"); // the selected goods' total (checked > 0 marks one left out)
        }
        JsonObject res = rc(0);
        res.add(r.field, new JsonArray());
        sellers.values().forEach(res.getAsJsonArray(r.field)::add);
        if (sellers.isEmpty()) {
            JsonObject seller = new JsonObject();
            seller.add("seller", new JsonObject());
            seller.add("rebateGoodsList", new JsonArray());
            JsonObject group = new JsonObject();
            group.add("goodsList", new JsonArray());
            seller.getAsJsonArray("rebateGoodsList").add(group);
            res.getAsJsonArray(r.field).add(seller);
        }
        res.addProperty("count", count);
        res.addProperty("amount", amount);
        return res;
    }

    /** The orders asked for, with their sums (goods, shipping, paid) as the order's detail shows them. */
    private JsonObject ordersDetail(Routes.Route r, Call c) {
        JsonObject res = list(r, c);
        long amount = 0, postFee = 0, payment = 0;
        for (JsonElement e : res.getAsJsonArray(r.field)) {
            JsonObject order = e.getAsJsonObject();
            amount += order.has("amount") ? order.get("amount").getAsLong() : 0;
            postFee += order.has("postFee") ? order.get("postFee").getAsLong() : 0;
            payment += order.has("payment") ? order.get("payment").getAsLong() : 0;
        }
        res.addProperty("amount", amount);
        res.addProperty("postfee", postFee);
        res.addProperty("payment", payment);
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
        JsonObject trade = one("MallTrade", "tid", c.params.get("tid"));
        if (trade != null) {
            result.addProperty("payment", payment(trade));
        }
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

    // ---- video story templates ----

    /**
     * The story templates the app can make: the app's version is the highest it takes (other parameters filter as in a list:
     * an event's tid asks for the templates held naming that tid, with those naming no topic; without tid, all).
     */
    private JsonObject templates(Routes.Route r, Call c) {
        Map<String, String> f = filters(c);
        String version = f.remove("version");
        List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonObject t : store.find(r.kind, f, c.uid)) {
            if (version == null || !t.has("version") || t.get("version").getAsLong() <= Long.parseLong(version)) {
                found.add(t);
            }
        }
        JsonObject res = rc(0);
        put(res, r.field, toArray(r, found));
        return res;
    }

    // ---- chat, little class, devices, QR, net check ----

    /** A chat user as the chat shows them: the registered user of that uid. */
    private JsonObject imUser(Call c) {
        Long uid = c.params.containsKey("uid") ? Long.valueOf(c.params.get("uid")) : null;
        if (uid == null || !users.containsKey(uid)) {
            return rc(RC_NOT_FOUND);
        }
        JsonObject u = users.get(uid);
        JsonObject im = new JsonObject();
        im.addProperty("uid", uid);
        for (String k : new String[]{"screenName", "avatar", "gender", "nickname"}) {
            if (u.has(k)) {
                im.add(k, u.get(k));
            }
        }
        JsonObject res = rc(0);
        res.add("user", im);
        return res;
    }

    /** A new room of the caller and the users the body lists; each member is kept as a room user. */
    /** Marks the room saved to the user's contacts (save=1) or not, as the group list reads it. */
    private JsonObject roomSave(Routes.Route r, Call c) {
        List<JsonObject> found = store.find(r.kind, java.util.Collections.singletonMap(r.idField, c.params.get(r.idField)), c.uid);
        if (found.isEmpty()) {
            return rc(RC_NOT_FOUND);
        }
        found.get(0).addProperty("userRoomSaved", Integer.parseInt(c.params.getOrDefault("save", "1")));
        return rc(0);
    }

    /** A chat message the user saves: the server's copy of it (the log its broker keeps), saved now. */
    private JsonObject collectAdd(Routes.Route r, Call c) {
        JsonObject msg = null;
        for (JsonObject m : store.find("im.message", when("mid", c.params.get("mid")), c.uid)) {
            msg = num(m, "fromUid") == c.uid || num(m, "toUid") == c.uid || m.has("roomId") ? m : msg;
        }
        if (msg == null) {
            return rc(RC_NOT_FOUND);
        }
        JsonObject item = new JsonObject();
        item.add("mid", msg.get("mid"));
        item.add("type", msg.get("msgType"));
        item.add("content", msg.get("content"));
        item.addProperty("updateTime", System.currentTimeMillis());
        store.save(r.kind, null, item, c.uid);
        return rc(0);
    }

    /** The messages the user saved, newest first. */
    private JsonObject collects(Routes.Route r, Call c) {
        List<JsonObject> found = store.find(r.kind, new HashMap<>(), c.uid);
        java.util.Collections.reverse(found);
        JsonObject res = rc(0);
        put(res, r.field, toArray(r, found));
        return res;
    }

    private JsonObject roomCreate(Routes.Route r, Call c) {
        Set<Long> members = new java.util.LinkedHashSet<>();
        members.add(c.uid);
        for (JsonElement e : c.body != null && c.body.isJsonArray() ? c.body.getAsJsonArray() : new JsonArray()) {
            members.add(e.getAsLong());
        }
        JsonObject room = c.body != null && c.body.isJsonObject() ? c.body.getAsJsonObject().deepCopy() : new JsonObject();
        room.addProperty("createdBy", c.uid);
        room.addProperty("size", members.size());
        room.addProperty("creationDate", System.currentTimeMillis());
        if (!room.has("name")) {
            StringBuilder name = new StringBuilder();
            for (long m : members) {
                JsonObject u = users.get(m);
                name.append(name.length() > 0 ? "," : "").append(u != null && u.has("screenName") ? str(u, "screenName") : String.valueOf(m));
            }
            room.addProperty("name", name.toString());
        }
        JsonObject saved = store.save(r.kind, r.idField, room, c.uid);
        for (long m : members) {
            JsonObject ru = new JsonObject();
            ru.add("roomId", saved.get("roomId"));
            ru.addProperty("userId", m);
            JsonObject u = users.get(m);
            if (u != null && u.has("screenName")) {
                ru.add("screenName", u.get("screenName"));
            }
            store.save("IMRoomUser", null, ru, m);
        }
        JsonObject res = rc(0);
        res.add("room", saved);
        return res;
    }

    /** A new little class with the caller as its first teacher (the body's class and teacher). */
    private JsonObject classInit(Call c) {
        JsonObject body = c.body != null && c.body.isJsonObject() ? c.body.getAsJsonObject() : new JsonObject();
        JsonObject lit = body.has("litClass") && body.get("litClass").isJsonObject() ? body.getAsJsonObject("litClass").deepCopy() : new JsonObject();
        lit.remove("cid");
        lit.addProperty("secret", String.format("%06d", random.nextInt(1000000)));
        lit.addProperty("teacherNum", 1);
        lit.addProperty("studentNum", 0);
        lit.addProperty("actiNum", 0);
        JsonObject saved = store.save("LitClass", "cid", lit, c.uid);
        JsonObject teacher = body.has("teacher") && body.get("teacher").isJsonObject() ? body.getAsJsonObject("teacher").deepCopy() : new JsonObject();
        teacher.remove("tid");
        teacher.add("cid", saved.get("cid"));
        teacher.addProperty("uid", c.uid);
        teacher.addProperty("right", 1); // the class's creator: its head teacher
        if (!teacher.has("name") && users.containsKey(c.uid)) {
            teacher.add("name", users.get(c.uid).get("screenName"));
        }
        store.save("Teacher", "tid", teacher, c.uid);
        JsonObject res = rc(0);
        res.add("litClass", classAsSeen(saved, c.uid));
        return res;
    }

    /** The caller's babies (as the baby list answers them) and the little classes where the caller teaches. */
    private JsonObject classList(Routes.Route r, Call c) {
        JsonObject res = rc(0);
        res.add(r.field, babyViews(c.uid)); // the babies the user is a relative of, as the user sees them
        JsonArray classes = new JsonArray();
        for (JsonObject t : store.find("Teacher", java.util.Collections.singletonMap("uid", String.valueOf(c.uid)), c.uid)) {
            for (JsonObject lit : store.find("LitClass", java.util.Collections.singletonMap("cid", str(t, "cid")), c.uid)) {
                classes.add(classAsSeen(lit, c.uid));
            }
        }
        // A parent's classes, as the parent sees each: the right of a parent (3) and the parent's child as the student.
        for (JsonObject p : store.find("Parent", java.util.Collections.singletonMap("uid", String.valueOf(c.uid)), c.uid)) {
            for (JsonObject lit : store.find("LitClass", java.util.Collections.singletonMap("cid", str(p, "cid")), c.uid)) {
                classes.add(classAsSeen(lit, c.uid));
            }
        }
        res.add("litClasses", classes);
        return res;
    }

    /**
     * A homework's receivers: the class's students, each handed in (completeStatus 0) when a submission of it for
     * the student is held, else not yet (1); a remark held on the submission makes remarkStatus 0, else 1.
     */
    private JsonObject homeworkReceivers(Routes.Route r, Call c) {
        JsonArray infos = new JsonArray();
        for (JsonObject student : where("Student", when("cid", c.params.get("cid")))) {
            JsonObject info = new JsonObject();
            info.add("sid", student.get("sid"));
            info.add("cid", student.get("cid"));
            info.addProperty("actid", Long.parseLong(c.params.get("actid")));
            info.add("student", student);
            info.addProperty("completeStatus", 1);
            info.addProperty("remarkStatus", 1);
            for (JsonObject d : where("HomeWorkSubmitData", when("actid", c.params.get("actid"), "sid", str(student, "sid")))) {
                info.addProperty("completeStatus", 0);
                info.add("submitTime", d.get("createTime"));
                info.add("submiterTitle", d.get("ownerName"));
                if (!where("HomeWorkRemarkData", when("hid", str(d, "hid"))).isEmpty()) {
                    info.addProperty("remarkStatus", 0);
                }
            }
            infos.add(info);
        }
        JsonObject res = rc(0);
        res.add(r.field, infos);
        return res;
    }

    /**
     * A class as this user sees it: to a parent of the class, with a parent's right (3) and the parent's child as its student;
     * to a teacher of it, with the teacher's right (1 the head teacher who made it, 2 a teacher).
     */
    private JsonObject classAsSeen(JsonObject lit, long uid) {
        lit = lit.deepCopy(); // with its counts as its members are held
        lit.addProperty("teacherNum", store.find("Teacher", java.util.Collections.singletonMap("cid", str(lit, "cid")), uid).size());
        lit.addProperty("studentNum", store.find("Student", java.util.Collections.singletonMap("cid", str(lit, "cid")), uid).size());
        Map<String, String> parentOf = new HashMap<>();
        parentOf.put("uid", String.valueOf(uid));
        parentOf.put("cid", str(lit, "cid"));
        for (JsonObject p : store.find("Parent", parentOf, uid)) {
            JsonObject seen = lit.deepCopy();
            seen.addProperty("right", 3);
            store.find("Student", java.util.Collections.singletonMap("sid", str(p, "sid")), uid).forEach(s -> seen.add("student", s));
            return seen;
        }
        for (JsonObject t : store.find("Teacher", parentOf, uid)) {
            JsonObject seen = lit.deepCopy();
            seen.addProperty("right", t.has("right") ? t.get("right").getAsInt() : 2);
            return seen;
        }
        return lit;
    }

    /** A class's activities as the records are listed; the scope "notice" or "homework" asks for its notices (an item of type 4) or homework (type 7). */
    private JsonObject classActivities(Routes.Route r, Call c) {
        JsonObject res = activities(r, c);
        int type = "notice".equals(c.params.get("scope")) ? 4 : "homework".equals(c.params.get("scope")) ? 7 : -1;
        if (type >= 0) {
            JsonArray kept = new JsonArray();
            for (JsonElement e : res.getAsJsonArray(r.field)) {
                JsonObject act = e.getAsJsonObject();
                for (JsonElement item : act.has("itemList") && act.get("itemList").isJsonArray() ? act.getAsJsonArray("itemList") : new JsonArray()) {
                    if (item.isJsonObject() && num(item.getAsJsonObject(), "type") == type) {
                        kept.add(act);
                        break;
                    }
                }
            }
            res.add(r.field, kept);
        }
        return res;
    }

    /** A teacher invited by phone (the app's PwdMaker-encoded phone) into the class cid: that phone's user, invited by the caller. */
    private JsonObject teacherInvited(Routes.Route r, Call c) {
        JsonObject teacher = c.body != null && c.body.isJsonObject() ? c.body.getAsJsonObject().deepCopy() : new JsonObject();
        String phone = decode(c.token, c.params.get("phone"));
        Long uid = phone == null ? null : findUser(phone);
        teacher.addProperty("cid", Long.parseLong(c.params.get("cid")));
        teacher.addProperty("uid", uid == null ? 0 : uid); // 0: no account with that phone yet
        teacher.addProperty("inviter", c.uid);
        teacher.addProperty("right", 2);
        store.save(r.kind, r.idField, teacher, c.uid);
        JsonObject res = rc(0);
        for (JsonObject lit : store.find("LitClass", java.util.Collections.singletonMap("cid", c.params.get("cid")), c.uid)) {
            res.add("litClass", classAsSeen(lit, c.uid));
        }
        return res;
    }

    /** The class's teachers and students. */
    private JsonObject classMembers(Call c) {
        Map<String, String> byClass = java.util.Collections.singletonMap("cid", String.valueOf(c.params.get("cid")));
        JsonObject member = new JsonObject();
        member.add("teachers", new JsonArray());
        member.add("students", new JsonArray());
        store.find("Teacher", byClass, c.uid).forEach(member.getAsJsonArray("teachers")::add);
        store.find("Student", byClass, c.uid).forEach(member.getAsJsonArray("students")::add);
        JsonObject res = rc(0);
        res.add("litClassMember", member);
        return res;
    }

    /** Story devices known to the server by device id: the uid of each device's own chat account. */
    private final Map<String, Long> devices = new ConcurrentHashMap<>();

    private long deviceUid(String deviceId) {
        return devices.computeIfAbsent(deviceId.toUpperCase(java.util.Locale.ROOT), id -> {
            long uid = store.nextId();
            JsonObject u = new JsonObject();
            u.addProperty("UID", uid);
            u.addProperty("screenName", "Story " + id.substring(Math.max(0, id.length() - 4)));
            users.put(uid, u);
            return uid;
        });
    }

    /**
     * The story device goes online, as it does once it is on a network: its chat account (hdUid) and an IM token
     * the broker takes, {"hdUid", "token", "broker"}.
     */
    public JsonObject deviceOnline(String deviceId) {
        startBroker();
        long uid = deviceUid(deviceId);
        String imToken = UUID.randomUUID().toString().replace("-", "");
        imTokens.put(imToken, uid);
        JsonObject o = new JsonObject();
        o.addProperty("hdUid", uid);
        o.addProperty("token", imToken);
        o.addProperty("broker", "tcp://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + MQTT_PORT);
        return o;
    }

    /** The theme types an operator holds, each a tab, with the type asked for as the current one. */
    private JsonObject hdThemeTypes(Routes.Route r, Call c) {
        JsonObject res = rc(0);
        res.add(r.field, toArray(r, store.find(r.kind, new HashMap<>(), c.uid)));
        if (c.params.containsKey("type")) {
            res.addProperty("currentType", Integer.parseInt(c.params.get("type")));
        }
        return res;
    }

    /** A theme type's album lists an operator holds (by type): the one marked recommend as recommendDatas, the other as moreDatas. */
    private JsonObject hdThemeTypeDetail(Routes.Route r, Call c) {
        JsonObject res = rc(0);
        if ("99".equals(c.params.get("type"))) { // the user's favourites: the themes they like, as albums
            JsonArray albums = new JsonArray();
            Set<Long> liked = likedThemes(c.uid);
            for (JsonObject theme : store.find("HDThemeDetail", new HashMap<>(), c.uid)) {
                if (liked.contains(num(theme, "themeId"))) {
                    JsonObject album = new JsonObject();
                    for (String[] k : new String[][]{{"title", "title"}, {"subhead", "desc"}, {"cover", "cover"}}) {
                        if (theme.has(k[0])) {
                            album.add(k[1], theme.get(k[0]));
                        }
                    }
                    albums.add(album);
                }
            }
            JsonObject more = new JsonObject();
            more.add("themeAlbums", albums);
            res.add("moreDatas", more);
            return res;
        }
        for (JsonObject list : store.find(r.kind, when("type", c.params.get("type")), c.uid)) {
            res.add(list.has("recommend") && list.get("recommend").getAsBoolean() ? "recommendDatas" : "moreDatas", list);
        }
        return res;
    }

    /** The user's own habits (customList) with the week's habits and themes an operator holds (HDHabitData by week). */
    private JsonObject hdHabits(Routes.Route r, Call c) {
        JsonObject res = list(r, c);
        res.add("list", toArray(r, store.find("HDHabitData", new HashMap<>(), c.uid)));
        return res;
    }

    /** The sleep albums an operator holds; once the device's album is set, that one is the selected one. */
    private JsonObject hdSleepAlbums(Routes.Route r, Call c) {
        JsonObject set = one("HDSleepAlbumSet", "hdUid", c.params.get("hdUid"));
        JsonArray albums = new JsonArray();
        for (JsonObject held : store.find(r.kind, new HashMap<>(), c.uid)) {
            JsonObject album = held.deepCopy();
            if (set != null) {
                album.addProperty("selected", num(album, "id") == num(set, "albumId"));
            }
            albums.add(album);
        }
        JsonObject res = rc(0);
        res.add(r.field, albums);
        return res;
    }

    /** Sets the device's sleep album to the one asked for. */
    private JsonObject hdSleepSet(Call c) {
        JsonObject set = new JsonObject();
        set.addProperty("hdUid", Long.parseLong(c.params.get("hdUid")));
        set.addProperty("albumId", Long.parseLong(c.params.get("albumId")));
        store.save("HDSleepAlbumSet", "hdUid", set, c.uid);
        return rc(0);
    }

    /** The user likes a theme (like=true) or no longer does. */
    private JsonObject hdThemeLike(Routes.Route r, Call c) {
        store.remove(r.kind, when("themeId", c.params.get("themeId"), "likedBy", String.valueOf(c.uid)), c.uid);
        if (Boolean.parseBoolean(c.params.get("like"))) {
            JsonObject like = new JsonObject();
            like.addProperty("themeId", Long.parseLong(c.params.get("themeId")));
            like.addProperty("likedBy", c.uid);
            store.save(r.kind, null, like, c.uid);
        }
        return rc(0);
    }

    private Set<Long> likedThemes(long uid) {
        Set<Long> ids = new HashSet<>();
        for (JsonObject like : store.find("HDThemeLike", when("likedBy", String.valueOf(uid)), uid)) {
            ids.add(num(like, "themeId"));
        }
        return ids;
    }

    /** A theme an operator holds, liked as the user likes it. */
    private JsonObject hdThemeDetail(Routes.Route r, Call c) {
        JsonObject res = getOne(r, c);
        if (res.has(r.field)) {
            JsonObject theme = res.getAsJsonObject(r.field).deepCopy();
            theme.addProperty("liked", likedThemes(c.uid).contains(num(theme, "themeId")));
            res.add(r.field, theme);
        }
        return res;
    }

    /** Binds the device to the caller: one record a device and user, with the device's hdUid and its user data. */
    private JsonObject hdBind(Routes.Route r, Call c) {
        String deviceId = c.params.get("deviceId");
        if (deviceId == null) {
            return rc(RC_NOT_FOUND);
        }
        long hdUid = deviceUid(deviceId);
        JsonObject bind = new JsonObject();
        for (JsonObject old : store.find(r.kind, java.util.Collections.singletonMap("deviceId", deviceId), c.uid)) {
            if (owner(old) == c.uid) {
                bind.add("id", old.get("id"));
            }
        }
        bind.addProperty("deviceId", deviceId);
        bind.addProperty("hdUid", hdUid);
        bind.add("hdUserData", publicUser(hdUid));
        if (c.params.containsKey("bid")) {
            bind.addProperty("bid", Long.valueOf(c.params.get("bid")));
        }
        bind.addProperty("status", 0);
        JsonObject res = rc(0);
        res.add("hdBindInfo", store.save(r.kind, r.idField, bind, c.uid));
        return res;
    }

    private long owner(JsonObject item) {
        JsonElement u = item.get("uid");
        return u == null || !u.isJsonPrimitive() ? -1 : u.getAsLong();
    }

    /** What a scanned text opens: a link (web or the app's own) as it is, any other text as the text to show. */
    private JsonObject qrInfo(Call c) {
        JsonObject body = c.body != null && c.body.isJsonObject() ? c.body.getAsJsonObject() : new JsonObject();
        String scan = str(body, "scanStr");
        JsonObject res = rc(0);
        res.addProperty("url", scan == null ? "" : scan.trim());
        return res;
    }

    /** The hosts the app's network check pings and traces: this server's own host. */
    private JsonObject netHosts() {
        JsonObject res = rc(0);
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        res.addProperty("pingHost", host);
        res.addProperty("tracertHost", host);
        return res;
    }

    /** Unread counts: the news (held NewsData) put on the server since the caller last read the news, and the chat texts waiting. */
    private JsonObject unreadCount(Call c) {
        long read = 0;
        for (JsonObject reset : store.find("remind.unread.count", new HashMap<>(), c.uid)) {
            JsonObject p = reset.getAsJsonObject("params");
            String type = p == null ? null : str(p, "type");
            if ("news".equals(type) || "all".equals(type)) {
                read = Math.max(read, reset.get("createTime").getAsLong());
            }
        }
        int news = 0;
        for (JsonObject n : store.find("NewsData", new HashMap<>(), 0)) {
            if (n.get("createTime").getAsLong() > read) {
                news++;
            }
        }
        JsonObject res = rc(0);
        res.addProperty("news", news);
        List<String[]> waiting = pendingChat.get(c.uid);
        res.addProperty("im", waiting == null ? 0 : waiting.size());
        return res;
    }

    /** Chat texts for users not connected now, delivered at their next chat sign-in: topic kind and payload. */
    private final Map<Long, List<String[]>> pendingChat = new ConcurrentHashMap<>();

    /**
     * Routes what a chat client publishes as the app's server does: "3/<uid>" (a user text) and "ais/<uid>" (a
     * device command or reply) reach that user's connections on "3" and "ais"; "2/<roomId>" reaches the room's
     * other members on "2". A user text or room text for a user not connected waits for the user's next sign-in.
     */
    private final class ChatRouter extends io.moquette.interception.AbstractInterceptHandler {
        @Override
        public String getID() {
            return "chat-router";
        }

        @Override
        public void onPublish(io.moquette.interception.messages.InterceptPublishMessage msg) {
            String[] topic = msg.getTopicName().split("/");
            io.netty.buffer.ByteBuf buf = msg.getPayload();
            byte[] payload = new byte[buf.readableBytes()];
            buf.getBytes(buf.readerIndex(), payload);
            String payload64 = Base64.getEncoder().encodeToString(payload);
            if (topic.length != 2) {
                return;
            }
            long from = Long.parseLong(msg.getUsername());
            logChat(topic, from, payload);
            if (topic[0].equals("3") || topic[0].equals("ais")) {
                deliver(Long.parseLong(topic[1]), topic[0], payload64, topic[0].equals("3"));
            } else if (topic[0].equals("2")) {
                for (JsonObject m : store.find("IMRoomUser", java.util.Collections.singletonMap("roomId", topic[1]), from)) {
                    long member = (m.has("userId") ? m.get("userId") : m.get("uid")).getAsLong();
                    if (member != from) {
                        deliver(member, "2", payload64, true);
                    }
                }
            }
        }

        /** The server's log of a chat message (to a user: 3/uid; to a room: 2/roomId), as collecting one reads it. */
        private void logChat(String[] topic, long from, byte[] payload) {
            JsonObject m = new JsonObject();
            try {
                if (topic.length == 2 && topic[0].equals("3")) {
                    com.dw.btime.im.message.Message.BaseUserMessage u = com.dw.btime.im.message.Message.BaseUserMessage.parseFrom(payload);
                    m.addProperty("mid", u.getMessageId());
                    m.addProperty("msgType", u.getType().getNumber());
                    m.addProperty("content", u.getContent());
                    m.addProperty("toUid", Long.parseLong(topic[1]));
                } else if (topic.length == 2 && topic[0].equals("2")) {
                    com.dw.btime.im.message.Message.BaseRoomMessage g = com.dw.btime.im.message.Message.BaseRoomMessage.parseFrom(payload);
                    m.addProperty("mid", g.getMessageId());
                    m.addProperty("msgType", g.getType().getNumber());
                    m.addProperty("content", g.getContent());
                    m.addProperty("roomId", g.getRoomId());
                } else {
                    return;
                }
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                return;
            }
            m.addProperty("fromUid", from);
            store.save("im.message", null, m, from);
        }

        @Override
        public void onSubscribe(io.moquette.interception.messages.InterceptSubscribeMessage msg) {
            long uid = Long.parseLong(msg.getUsername());
            List<String[]> waiting = pendingChat.remove(uid);
            for (String[] m : waiting == null ? new java.util.ArrayList<String[]>() : waiting) {
                deliver(uid, m[0], m[1], true);
            }
        }

        @Override
        public void onSessionLoopError(Throwable error) {
        }
    }

    /** Sends the payload to each connection of the user on the topic; none connected: it waits when it may. */
    private void deliver(long uid, String topic, String payload64, boolean mayWait) {
        boolean sent = false;
        Server b;
        synchronized (this) {
            b = broker;
        }
        if (b != null) {
            for (io.moquette.broker.ClientDescriptor d : b.listConnectedClients()) {
                if (d.getClientID().startsWith("u" + uid + "_")) {
                    sent |= sendTo(b, d.getClientID(), topic, Base64.getDecoder().decode(payload64));
                }
            }
        }
        if (!sent && mayWait) {
            pendingChat.computeIfAbsent(uid, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(new String[]{topic, payload64});
        }
    }

    /** Moquette routes by topic only: the session of one client is reached through its registry (not public API). */
    private static boolean sendTo(Server b, String clientId, String topic, byte[] payload) {
        try {
            java.lang.reflect.Field f = Server.class.getDeclaredField("sessions");
            f.setAccessible(true);
            Object registry = f.get(b);
            java.lang.reflect.Method retrieve = registry.getClass().getDeclaredMethod("retrieve", String.class);
            retrieve.setAccessible(true);
            Object session = retrieve.invoke(registry, clientId);
            if (session == null) {
                return false;
            }
            java.lang.reflect.Method send = session.getClass().getDeclaredMethod("sendNotRetainedPublishOnSessionAtQos",
                    io.moquette.broker.subscriptions.Topic.class, io.netty.handler.codec.mqtt.MqttQoS.class, io.netty.buffer.ByteBuf.class);
            send.setAccessible(true);
            send.invoke(session, new io.moquette.broker.subscriptions.Topic(topic), io.netty.handler.codec.mqtt.MqttQoS.AT_LEAST_ONCE,
                    io.netty.buffer.Unpooled.wrappedBuffer(payload));
            return true;
        } catch (ReflectiveOperationException e) {
            System.err.println("ApiServer: chat not delivered to " + clientId + ": " + e);
            return false;
        }
    }

    // ---- parenting, community, messages, mall, treasury ----

    private static final long DAY = 86400000L;

    /** The items of the kind, of any owner, whose fields equal every filter (an item without a filter's field is left out). */
    private List<JsonObject> where(String kind, Map<String, String> f) {
        List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject item : store.find(kind, f, 0)) {
            boolean ok = true;
            for (Map.Entry<String, String> e : f.entrySet()) {
                JsonElement v = item.get(e.getKey());
                ok &= v != null && v.isJsonPrimitive() && v.getAsString().equals(e.getValue());
            }
            if (ok) {
                out.add(item);
            }
        }
        return out;
    }

    /** The caller's own items of the kind (by the owner each item carries), not the held ones nor other users'. */
    private List<JsonObject> own(String kind, Map<String, String> f, long uid) {
        Map<String, String> mine = new HashMap<>(f);
        mine.put("uid", String.valueOf(uid));
        return where(kind, mine);
    }

    /** Every item of the kind: the held ones and each user's, oldest first. */
    private List<JsonObject> allOf(String kind) {
        Set<JsonObject> all = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        all.addAll(store.find(kind, new HashMap<>(), 0));
        for (Long uid : users.keySet()) {
            all.addAll(store.find(kind, new HashMap<>(), uid));
        }
        List<JsonObject> out = new java.util.ArrayList<>(all);
        out.sort(java.util.Comparator.comparingLong(o -> num(o, "createTime")));
        return out;
    }

    private static Map<String, String> when(String... kv) {
        Map<String, String> f = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            f.put(kv[i], kv[i + 1]);
        }
        return f;
    }

    private JsonObject one(String kind, String field, Object value) {
        List<JsonObject> found = where(kind, when(field, String.valueOf(value)));
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? 0 : e.getAsLong();
    }

    /** Each baby the store holds carries the number of its records the store holds (actiNum), in every answer that carries it. */
    private void countRecords() {
        for (JsonObject baby : allOf("BabyData")) {
            baby.addProperty("actiNum", where("Activity", when("BID", str(baby, "bid"))).size());
        }
    }

    /** The babies the user made and those the user is a relative of. */
    private List<JsonObject> babiesOf(long uid) {
        List<JsonObject> out = own("BabyData", new HashMap<>(), uid);
        for (JsonObject rel : where("Relative", when("uid", String.valueOf(uid)))) {
            JsonObject baby = one("BabyData", "bid", num(rel, "bid"));
            if (baby != null && !out.contains(baby)) {
                out.add(baby);
            }
        }
        return out;
    }

    private static boolean pregnancy(JsonObject baby) {
        return num(baby, "babyType") == 1;
    }

    /** The library's categories of the asked type (0 articles, 5 audio, ...), with the held audio home of the category. */
    private JsonObject libCategories(Routes.Route r, Call c) {
        JsonObject res = list(r, c);
        List<JsonObject> home = store.find("LibAudioHomeItems", filters(c), c.uid);
        if (!home.isEmpty()) {
            res.add("audioHome", home.get(home.size() - 1));
        }
        return res;
    }

    /** The parenting home: the held cards, and the user's babies with the tab's state (0 a born baby, 1 none, 2 only pregnancies). */
    private JsonObject parentingHome(Routes.Route r, Call c) {
        JsonObject res = list(r, c);
        JsonArray all = new JsonArray();
        JsonArray born = new JsonArray();
        for (JsonObject baby : babiesOf(c.uid)) {
            all.add(baby);
            if (!pregnancy(baby)) {
                born.add(baby);
            }
        }
        res.add("allBabyDataList", all);
        res.add("babyDataList", born);
        res.addProperty("parentingStatus", born.size() > 0 ? 0 : all.size() > 0 ? 2 : 1);
        res.addProperty("loadMore", false);
        JsonArray cards = res.getAsJsonArray(r.field);
        for (int i = 0; i < cards.size() && born.size() > 0; i++) { // today's tasks are of the first born baby
            if (num(cards.get(i).getAsJsonObject(), "type") == 35) {
                cards.set(i, planTaskCard(cards.get(i).getAsJsonObject(), num(born.get(0).getAsJsonObject(), "bid"), c.uid));
            }
        }
        return res;
    }

    /** A task of the plan as the operator holds it, marked completed once this user has done it for the baby. */
    private JsonObject taskPro(Routes.Route r, Call c) {
        JsonObject res = getOne(r, c);
        if (res.has(r.field) && !where("ParentingTaskDone", when("bid", c.params.get("bid"), "taskId", c.params.get("taskId"),
                "uid", String.valueOf(c.uid))).isEmpty()) {
            JsonObject task = res.getAsJsonObject(r.field).deepCopy();
            task.addProperty("completeStatus", 1);
            res.add(r.field, task);
        }
        return res;
    }

    /** The plan's tasks of a baby, with the user's born babies and how many tasks each has done (the plan's baby list). */
    private JsonObject taskProList(Routes.Route r, Call c) {
        JsonObject res = list(r, c);
        JsonArray tasks = res.getAsJsonArray(r.field);
        for (int i = 0; i < tasks.size(); i++) {
            tasks.set(i, planTask(tasks.get(i).getAsJsonObject(), num(tasks.get(i).getAsJsonObject(), "bid"), c.uid));
        }
        JsonArray babies = new JsonArray();
        for (JsonObject baby : babiesOf(c.uid)) {
            if (!pregnancy(baby)) {
                JsonObject row = new JsonObject();
                row.add("babyData", baby);
                row.addProperty("completedCount", where("ParentingTaskDone", when("bid", String.valueOf(num(baby, "bid")))).size());
                babies.add(row);
            }
        }
        res.add("parentingBabyDataList", babies);
        return res;
    }

    /**
     * A task of the plan as a list answers it: of the baby bid where the held task names none, with the link that opens
     * its page unless it holds its own, and done once this user has done it for the baby.
     */
    private JsonObject planTask(JsonObject held, long bid, long uid) {
        JsonObject task = held.deepCopy();
        if (!task.has("bid")) {
            task.addProperty("bid", bid);
        }
        if (!task.has("url")) {
            task.addProperty("url", "qbb6url://module?module=parenting_task&sub_module=detail&bid=" + num(task, "bid")
                    + "&taskId=" + num(task, "taskId"));
        }
        if (!where("ParentingTaskDone", when("bid", String.valueOf(num(task, "bid")), "taskId", String.valueOf(num(task, "taskId")),
                "uid", String.valueOf(uid))).isEmpty()) {
            task.addProperty("completeStatus", 1);
        }
        return task;
    }

    /** A held card of today's tasks (type 35, its data a JSON string) as the home answers it: each task as planTask answers it. */
    private JsonObject planTaskCard(JsonObject held, long bid, long uid) {
        JsonObject card = held.deepCopy();
        JsonObject data = JsonParser.parseString(str(card, "data")).getAsJsonObject();
        JsonArray items = data.has("items") ? data.getAsJsonArray("items") : new JsonArray();
        for (int i = 0; i < items.size(); i++) {
            items.set(i, planTask(items.get(i).getAsJsonObject(), bid, uid));
        }
        card.addProperty("data", data.toString());
        return card;
    }

    /**
     * The evaluation's result for the baby's stored answers: the milestones (as held, by msId) that an answer reached (its
     * option of the quiz held is not of type 1, "not yet"), and the result the operator holds for that count of milestones
     * (an AssistantMilestoneDetail with minScore..maxScore, and evaId when of one evaluation); none before any answers.
     */
    private JsonObject evaluationResult(String bid, long uid) {
        JsonObject res = rc(0);
        JsonObject answer = one("AssistantEvaluationAnswer", "bid", bid);
        if (answer == null) {
            return res;
        }
        JsonArray milestones = new JsonArray();
        Set<Long> reached = new HashSet<>();
        for (JsonElement e : JsonParser.parseString(str(answer, "content")).getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            JsonObject quiz = one("AssistantEvaluationQuiz", "quizId", num(a, "quizId"));
            JsonArray options = quiz != null && quiz.has("expression") ? quiz.getAsJsonObject("expression").getAsJsonArray("options") : new JsonArray();
            for (JsonElement o : options) {
                if (num(o.getAsJsonObject(), "optionId") == num(a, "optionId") && num(o.getAsJsonObject(), "type") != 1
                        && one("AssistantMilestone", "msId", num(a, "msId")) != null && reached.add(num(a, "msId"))) {
                    milestones.add(one("AssistantMilestone", "msId", num(a, "msId")));
                }
            }
        }
        JsonObject detail = new JsonObject();
        for (JsonObject held : store.find("AssistantMilestoneDetail", when("evaId", str(answer, "evaId")), uid)) {
            if (num(held, "minScore") <= reached.size() && reached.size() <= num(held, "maxScore")) {
                detail = held.deepCopy();
            }
        }
        detail.add("milestoneList", milestones);
        JsonObject baby = one("BabyData", "bid", bid);
        if (baby != null) {
            detail.add("currentBaby", baby);
        }
        res.add("milestoneDetail", detail);
        return res;
    }

    /** A task done (or reset) by a user for a baby; the reply counts what the confirm screen shows. */
    private JsonObject taskDone(Routes.Route r, Call c) {
        Map<String, String> f = when("bid", c.params.get("bid"), "taskId", c.params.get("taskId"), "uid", String.valueOf(c.uid));
        store.remove("ParentingTaskDone", f, c.uid);
        if (r.path.endsWith("/done")) {
            JsonObject done = new JsonObject();
            for (Map.Entry<String, String> e : f.entrySet()) {
                done.addProperty(e.getKey(), Long.parseLong(e.getValue()));
            }
            done.addProperty("emotion", c.params.getOrDefault("emotion", "0"));
            store.save("ParentingTaskDone", null, done, c.uid);
        }
        JsonObject res = rc(0);
        res.addProperty("taskId", Long.parseLong(c.params.get("taskId")));
        res.addProperty("allTaskDoneCount", where("ParentingTaskDone", when("taskId", c.params.get("taskId"))).size());
        res.addProperty("userDoneCount", own("ParentingTaskDone", when("uid", String.valueOf(c.uid)), c.uid).size());
        res.addProperty("babyDoneCount", where("ParentingTaskDone", when("bid", c.params.get("bid"))).size());
        JsonObject baby = one("BabyData", "bid", c.params.get("bid"));
        if (baby != null) {
            res.add("babyData", baby);
        }
        if ("ParentingTaskPro".equals(r.kind)) {
            // a task of the plan: the task's page adds the user's avatar to the row of those who did it
            JsonObject u = users.get(c.uid);
            res.addProperty("avatar", u != null && u.has("avatar") ? u.get("avatar").getAsString() : "");
            res.addProperty("babyDoneCountStr", String.valueOf(res.get("babyDoneCount").getAsInt()));
            // who did it: the tab's task row names the user as the baby's relative
            List<JsonObject> rel = where("Relative", when("bid", c.params.get("bid"), "uid", String.valueOf(c.uid)));
            res.addProperty("participator", c.uid);
            if (!rel.isEmpty()) {
                res.add("relative", rel.get(0));
            }
            // the done screen's texts are the operator's, held on the task
            JsonObject task = one(r.kind, "taskId", c.params.get("taskId"));
            for (String k : new String[]{"doneContent", "firstTimeContent", "indicatorBtnTitle", "indicatorBtnSkip"}) {
                if (task != null && task.has(k)) {
                    res.add(k, task.get(k));
                }
            }
        }
        return res;
    }

    /**
     * The pregnancy home of the user's pregnancy: the day (days left to the due date, or the asked preDate), a tip card
     * (type 24) with the held fetus info nearest that day, and the held cards of the kind.
     */
    private JsonObject pregnancyHome(Routes.Route r, Call c) {
        JsonObject baby = null;
        for (JsonObject b : babiesOf(c.uid)) {
            if (pregnancy(b)) {
                baby = b;
            }
        }
        long edc = baby == null ? System.currentTimeMillis() : num(baby, "edcTime"); // no pregnancy: the day asked (or 0), no baby
        int day = c.params.containsKey("preDate") ? Integer.parseInt(c.params.get("preDate"))
                : (int) Math.ceil((edc - System.currentTimeMillis()) / (double) DAY);
        JsonObject fetus = null;
        for (JsonObject f : store.find("FetusInfo", new HashMap<>(), 0)) {
            if (num(f, "uid") == 0 && (fetus == null || Math.abs(num(f, "preDate") - day) < Math.abs(num(fetus, "preDate") - day))) {
                fetus = f;
            }
        }
        fetus = fetus == null ? new JsonObject() : fetus.deepCopy();
        fetus.addProperty("bid", num(baby, "bid"));
        fetus.addProperty("preDate", day);
        JsonObject tip = new JsonObject();
        tip.add("fetusInfo", fetus);
        tip.add("toolList", toArray(r, store.find("ParentingTool", new HashMap<>(), 0))); // the held nav tools
        JsonObject card = new JsonObject();
        card.addProperty("type", 24);
        card.addProperty("data", gson.toJson(tip));
        JsonArray cards = new JsonArray();
        cards.add(card);
        cards.addAll(toArray(r, store.find(r.kind, new HashMap<>(), 0)));
        JsonObject res = rc(0);
        res.add("babyData", baby);
        res.addProperty("puId", num(baby, "bid"));
        res.addProperty("preDate", day);
        res.add("cardList", cards);
        List<JsonObject> rel = where("Relative", when("bid", String.valueOf(num(baby, "bid")), "uid", String.valueOf(c.uid)));
        if (!rel.isEmpty()) {
            res.add("relative", rel.get(0));
        }
        return res;
    }

    /** The birth packages with the totals the list heads with: the packages added, and the checked ones of them. */
    private JsonObject birthPackages(Routes.Route r, Call c) {
        JsonObject res = list(r, c);
        int count = 0;
        int checked = 0;
        for (JsonElement e : res.has("packages") ? res.getAsJsonArray("packages") : new JsonArray()) {
            if (num(e.getAsJsonObject(), "isAdd") == 1) {
                count++;
                checked += num(e.getAsJsonObject(), "isCheck") == 1 ? 1 : 0;
            }
        }
        res.addProperty("count", count);
        res.addProperty("checkCount", checked);
        return res;
    }

    /** The prenatal checks, with their pregnancy: the asked bid's, or the user's pregnancy when none is asked. */
    private JsonObject pregnancyCares(Routes.Route r, Call c) {
        JsonObject res = list(r, c);
        JsonObject baby = c.params.containsKey("bid") ? one("BabyData", "bid", c.params.get("bid")) : null;
        for (JsonObject b : babiesOf(c.uid)) {
            if (baby == null && pregnancy(b)) {
                baby = b;
            }
        }
        if (baby != null) {
            res.add("babyData", baby);
        }
        return res;
    }

    /** A user as the community shows one to the viewer: name, avatar, counts and the viewer's relation (1 following, 2 both ways). */
    private JsonObject communityUser(long uid, long viewer) {
        JsonObject u = new JsonObject();
        u.addProperty("uid", uid);
        JsonObject data = users.get(uid);
        if (data != null) {
            u.addProperty("displayName", str(data, "screenName"));
            if (data.has("avatar")) {
                u.add("avatar", data.get("avatar"));
            }
        }
        u.addProperty("postNum", where("Post", when("uid", String.valueOf(uid))).size());
        u.addProperty("followNum", where("Follow", when("fromUid", String.valueOf(uid))).size());
        u.addProperty("fansNum", where("Follow", when("toUid", String.valueOf(uid))).size());
        u.addProperty("questionNum", where("Question", when("uid", String.valueOf(uid))).size());
        boolean follows = follows(viewer, uid);
        u.addProperty("relation", follows && follows(uid, viewer) ? 2 : follows ? 1 : 0);
        return u;
    }

    private boolean follows(long from, long to) {
        return !where("Follow", when("fromUid", String.valueOf(from), "toUid", String.valueOf(to))).isEmpty();
    }

    /** The post with its like, comment and reply counts and whether the viewer liked it. */
    private JsonObject post(JsonObject stored, long viewer) {
        JsonObject p = stored.deepCopy();
        String pid = String.valueOf(num(stored, "id"));
        p.addProperty("likeNum", where("PostLike", when("pid", pid)).size());
        p.addProperty("liked", !where("PostLike", when("pid", pid, "uid", String.valueOf(viewer))).isEmpty());
        List<JsonObject> comments = where("Comment", when("pid", pid));
        p.addProperty("commentNum", comments.size());
        int replies = 0;
        for (JsonObject cm : comments) {
            replies += where("Reply", when("commentId", String.valueOf(num(cm, "id")))).size();
        }
        p.addProperty("replyNum", replies);
        if (!p.has("shareUrl")) {
            p.addProperty("shareUrl", url() + "/community/post/share?pid=" + pid);
        }
        return p;
    }

    /** The page a post's share link opens: the post's texts, to whoever has the link. */
    private void postPage(HttpExchange ex, Call c) throws IOException {
        JsonObject p = one("Post", "id", c.params.get("pid"));
        if (p == null) {
            send(ex, 404, "text/plain", "no such post".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>");
        for (JsonElement d : p.has("postDataList") ? p.getAsJsonArray("postDataList") : new JsonArray()) {
            if (num(d.getAsJsonObject(), "type") == 0) {
                html.append("<p>").append(str(d.getAsJsonObject(), "data").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</p>");
            }
        }
        send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Posts as the feeds list them (MItemData type 1, the post as JSON), newest first, with their authors. */
    private JsonObject itemDataList(List<JsonObject> posts, long viewer) {
        JsonArray list = new JsonArray();
        JsonArray authors = new JsonArray();
        Set<Long> seen = new HashSet<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            JsonObject p = post(posts.get(i), viewer);
            JsonObject item = new JsonObject();
            item.addProperty("type", 1);
            item.addProperty("id", num(p, "id"));
            item.addProperty("data", gson.toJson(p));
            list.add(item);
            if (seen.add(num(p, "uid"))) {
                authors.add(communityUser(num(p, "uid"), viewer));
            }
        }
        JsonObject dl = new JsonObject();
        dl.add("list", list);
        dl.add("userInfos", authors);
        dl.addProperty("allCount", list.size());
        return dl;
    }

    /** The community's categories with the user as the community knows them: visitNum, how often the user came before (0 the first time). */
    private JsonObject categories(Routes.Route r, Call c) {
        JsonObject res = list(r, c);
        JsonObject user = communityUser(c.uid, c.uid);
        user.addProperty("visitNum", where("CommunityVisit", when("uid", String.valueOf(c.uid))).size());
        res.add("user", user);
        JsonObject visit = new JsonObject();
        visit.addProperty("uid", c.uid);
        store.save("CommunityVisit", null, visit, c.uid);
        return res;
    }

    /** A category's posts (cid), or a user's own posts (uid). */
    private JsonObject feed(Call c) {
        String cid = c.params.get("cid");
        List<JsonObject> posts = cid != null ? where("Post", when("cid", cid))
                : where("Post", when("uid", c.params.getOrDefault("uid", String.valueOf(c.uid))));
        JsonObject res = rc(0);
        res.add("dataList", itemDataList(posts, c.uid));
        List<JsonObject> tags = where("PostTag", java.util.Collections.emptyMap());
        if (cid != null && !tags.isEmpty()) { // a category's feed opens with the row of the tags an operator holds (MItemData type 6)
            JsonArray tagList = new JsonArray();
            for (JsonObject tag : tags) {
                JsonObject t = new JsonObject();
                t.add("title", tag.get("title"));
                t.add("icon", tag.get("icon"));
                t.add("readString", tag.get("des"));
                tagList.add(t);
            }
            JsonObject data = new JsonObject();
            data.add("list", tagList);
            JsonObject item = new JsonObject();
            item.addProperty("type", 6);
            item.addProperty("data", gson.toJson(data));
            res.getAsJsonObject("dataList").getAsJsonArray("list").add(item);
        }
        return res;
    }

    /** Posts whose title or text holds the key (types 2 and 3), users whose name holds it (types 1 and 3). */
    private JsonObject search(Call c) {
        String key = c.params.getOrDefault("key", "").toLowerCase();
        String type = c.params.getOrDefault("type", "3");
        List<JsonObject> posts = new java.util.ArrayList<>();
        if (!type.equals("1")) {
            for (JsonObject p : allOf("Post")) {
                if (!key.isEmpty() && postText(p).toLowerCase().contains(key)) {
                    posts.add(p);
                }
            }
        }
        JsonArray found = new JsonArray();
        if (!type.equals("2")) {
            for (Map.Entry<Long, JsonObject> u : users.entrySet()) {
                String name = str(u.getValue(), "screenName");
                if (!key.isEmpty() && name != null && name.toLowerCase().contains(key)) {
                    found.add(communityUser(u.getKey(), c.uid));
                }
            }
        }
        JsonObject res = rc(0);
        res.add("itemDataList", itemDataList(posts, c.uid));
        res.add("resultUserList", found);
        return res;
    }

    /** A post's title and texts (its type 0 parts). */
    private static String postText(JsonObject p) {
        StringBuilder text = new StringBuilder(p.has("title") ? p.get("title").getAsString() : "");
        if (p.has("postDataList") && p.get("postDataList").isJsonArray()) {
            for (JsonElement d : p.getAsJsonArray("postDataList")) {
                if (num(d.getAsJsonObject(), "type") == 0 && d.getAsJsonObject().has("data")) {
                    text.append('\n').append(d.getAsJsonObject().get("data").getAsString());
                }
            }
        }
        return text.toString();
    }

    /** A held tag (tid) with the posts whose text names it. */
    private JsonObject tagPosts(Call c) {
        JsonObject tag = one("PostTag", "tid", c.params.get("tid"));
        if (tag == null || !tag.has("title")) {
            return rc(RC_NOT_FOUND);
        }
        List<JsonObject> posts = new java.util.ArrayList<>();
        for (JsonObject p : allOf("Post")) {
            if (postText(p).contains(tag.get("title").getAsString())) {
                posts.add(p);
            }
        }
        JsonObject res = rc(0);
        res.add("postTag", tag);
        res.add("list", itemDataList(posts, c.uid));
        return res;
    }

    /**
     * A tag's page: the tag (tid) and the categories an operator holds for its page (all of them, or the one asked
     * by cid for its items), each with the posts that name the tag.
     */
    private JsonObject tagCategories(Routes.Route r, Call c) {
        JsonObject tag = one("PostTag", "tid", c.params.get("tid"));
        if (tag == null || !tag.has("title")) {
            return rc(RC_NOT_FOUND);
        }
        List<JsonObject> posts = new java.util.ArrayList<>();
        for (JsonObject p : allOf("Post")) {
            if (postText(p).contains(tag.get("title").getAsString())) {
                posts.add(p);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject category : where("PostTagCategory", java.util.Collections.emptyMap())) {
            if (r.path.contains("/item/") && !String.valueOf(num(category, "cid")).equals(c.params.get("cid"))) {
                continue;
            }
            JsonObject cat = category.deepCopy();
            cat.add("itemDataList", itemDataList(posts, c.uid));
            list.add(cat);
        }
        JsonObject res = rc(0);
        res.add("postTag", tag);
        res.add(r.field, list);
        return res;
    }

    /** A like (like=true) or its undoing; a like of another user's post becomes the owner's message (4202, likes group 0). */
    private JsonObject postLike(Call c) {
        String pid = c.params.get("pid");
        JsonObject p = one("Post", "id", pid);
        if (p == null) {
            return rc(RC_NOT_FOUND);
        }
        store.remove("PostLike", when("pid", pid, "uid", String.valueOf(c.uid)), c.uid);
        if (Boolean.parseBoolean(c.params.get("like"))) {
            JsonObject like = new JsonObject();
            like.addProperty("pid", Long.parseLong(pid));
            store.save("PostLike", null, like, c.uid);
            JsonObject msg = new JsonObject();
            msg.add("post", post(p, num(p, "uid")));
            msg.addProperty("likeUid", c.uid);
            msg.addProperty("likeTime", System.currentTimeMillis());
            message(num(p, "uid"), c.uid, 4202, 0, msg);
        }
        JsonObject item = itemDataList(java.util.Collections.singletonList(p), c.uid).getAsJsonArray("list").get(0).getAsJsonObject();
        JsonObject res = rc(0);
        res.add("itemData", item);
        return res;
    }

    /** A comment on a post; one by another user becomes the post owner's message (4204, content group 2). */
    private JsonObject commentAdd(Routes.Route r, Call c) {
        JsonObject res = save(r, c);
        JsonObject comment = res.getAsJsonObject("comment");
        JsonObject p = comment == null ? null : one("Post", "id", num(comment, "pid"));
        if (p != null) {
            JsonObject msg = new JsonObject();
            msg.add("post", post(p, num(p, "uid")));
            msg.add("comment", comment);
            message(num(p, "uid"), c.uid, 4204, 2, msg);
        }
        return res;
    }

    /** Follow (follow=true) or unfollow of uid; a follow becomes the followed user's message (4201, follows group 1). */
    private JsonObject follow(Call c) {
        String to = c.params.get("uid");
        store.remove("Follow", when("fromUid", String.valueOf(c.uid), "toUid", to), c.uid);
        if (Boolean.parseBoolean(c.params.get("follow"))) {
            JsonObject f = new JsonObject();
            f.addProperty("fromUid", c.uid);
            f.addProperty("toUid", Long.parseLong(to));
            store.save("Follow", null, f, c.uid);
            JsonObject msg = new JsonObject();
            msg.addProperty("uid", Long.parseLong(to)); // the followed user, whose message it is
            msg.addProperty("followUid", c.uid); // the follower, whom the message's row shows
            msg.addProperty("followTime", System.currentTimeMillis());
            message(Long.parseLong(to), c.uid, 4201, 1, msg);
        }
        JsonObject res = rc(0);
        res.addProperty("relation", communityUser(Long.parseLong(to), c.uid).get("relation").getAsInt());
        return res;
    }

    /** The users uid follows (following) or who follow uid (fans). */
    private JsonObject followList(Routes.Route r, Call c) {
        String uid = c.params.getOrDefault("uid", String.valueOf(c.uid));
        boolean following = r.path.endsWith("/following/get");
        JsonArray list = new JsonArray();
        for (JsonObject f : where("Follow", when(following ? "fromUid" : "toUid", uid))) {
            list.add(communityUser(num(f, following ? "toUid" : "fromUid"), c.uid));
        }
        JsonObject res = rc(0);
        res.add("userList", list);
        return res;
    }

    private JsonObject communityUserInfo(Call c) {
        long uid = Long.parseLong(c.params.getOrDefault("uid", String.valueOf(c.uid)));
        if (!users.containsKey(uid)) {
            return rc(RC_NOT_FOUND);
        }
        JsonObject res = rc(0);
        res.add("user", communityUser(uid, c.uid));
        res.add("postList", itemDataList(where("Post", when("uid", String.valueOf(uid))), c.uid));
        return res;
    }

    /** The users who liked the post. */
    private JsonObject likers(Routes.Route r, Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject like : where("PostLike", when("pid", c.params.get("pid")))) {
            list.add(communityUser(num(like, "uid"), c.uid));
        }
        JsonObject res = rc(0);
        res.add(r.field, list);
        return res;
    }

    /** The post with its host, likers, comments (and their authors) and the viewer. */
    private JsonObject postDetail(Call c) {
        JsonObject p = one("Post", "id", c.params.get("pid"));
        if (p == null) {
            return rc(RC_NOT_FOUND);
        }
        JsonObject d = new JsonObject();
        d.add("post", post(p, c.uid));
        d.add("host", communityUser(num(p, "uid"), c.uid));
        d.add("userSelf", communityUser(c.uid, c.uid));
        JsonArray likers = new JsonArray();
        for (JsonObject like : where("PostLike", when("pid", c.params.get("pid")))) {
            likers.add(communityUser(num(like, "uid"), c.uid));
        }
        d.add("likedUserList", likers);
        JsonArray comments = new JsonArray();
        JsonArray authors = new JsonArray();
        for (JsonObject cm : where("Comment", when("pid", c.params.get("pid")))) {
            comments.add(withReplies(cm));
            authors.add(communityUser(num(cm, "uid"), c.uid));
        }
        JsonObject all = new JsonObject();
        all.add("commentList", comments);
        all.add("userInfos", authors);
        d.add("allCommentList", all);
        JsonObject res = rc(0);
        res.add("postDetail", d);
        return res;
    }

    /** A post's comments, each with its replies. */
    private JsonObject comments(Routes.Route r, Call c) {
        JsonObject res = list(r, c);
        JsonArray comments = new JsonArray();
        for (JsonElement cm : res.getAsJsonObject("commentList").getAsJsonArray("commentList")) {
            comments.add(withReplies(cm.getAsJsonObject()));
        }
        res.getAsJsonObject("commentList").add("commentList", comments);
        return res;
    }

    /** The comment with its replies (the replies naming it by commentId) and their count. */
    private JsonObject withReplies(JsonObject comment) {
        JsonObject copy = comment.deepCopy();
        JsonArray replies = new JsonArray();
        where("Reply", when("commentId", String.valueOf(num(comment, "id")))).forEach(replies::add);
        copy.add("replyList", replies);
        copy.addProperty("replyNum", replies.size());
        return copy;
    }

    /** A message to a user about another user's doing (status 0 unread); none about the user's own doing. */
    private void message(long to, long from, int msgType, int groupType, JsonObject data) {
        if (to == from || to <= 0) {
            return;
        }
        JsonObject m = new JsonObject();
        m.addProperty("msgType", msgType);
        m.addProperty("groupType", groupType);
        m.addProperty("fromUid", from);
        m.addProperty("uid", to);
        m.addProperty("status", 0);
        m.addProperty("createDate", System.currentTimeMillis());
        m.addProperty("data", gson.toJson(data));
        store.save("UserMsg", "mid", m, to);
    }

    /** The user's interaction messages of a group, newest first; those listed become read (status 1). */
    private JsonArray readMessages(long uid, int groupType, JsonArray actors) {
        JsonArray out = new JsonArray();
        List<JsonObject> msgs = own("UserMsg", when("groupType", String.valueOf(groupType)), uid);
        for (int i = msgs.size() - 1; i >= 0; i--) {
            JsonObject m = msgs.get(i).deepCopy();
            out.add(m);
            actors.add(communityUser(num(m, "fromUid"), uid));
            msgs.get(i).addProperty("status", 1);
        }
        return out;
    }

    private int unread(long uid, int groupType) {
        return own("UserMsg", when("groupType", String.valueOf(groupType), "status", "0"), uid).size();
    }

    /** The likes (0) and follows (1) groups with their unread counts, and the content group (2) with its messages. */
    private JsonObject interactionGroups(Call c) {
        JsonArray groups = new JsonArray();
        JsonArray actors = new JsonArray();
        for (int g = 0; g < 3; g++) {
            JsonObject group = new JsonObject();
            group.addProperty("groupType", g);
            group.addProperty("unreadCount", unread(c.uid, g));
            if (g == 2) {
                group.add("msgList", readMessages(c.uid, g, actors));
            }
            groups.add(group);
        }
        JsonObject res = rc(0);
        res.add("groupList", groups);
        res.add("commUserList", actors);
        return res;
    }

    private JsonObject interactionMessages(Call c) {
        JsonArray actors = new JsonArray();
        JsonObject res = rc(0);
        res.add("msgList", readMessages(c.uid, Integer.parseInt(c.params.getOrDefault("groupType", "2")), actors));
        res.add("commUserList", actors);
        return res;
    }

    /** A goods as the shop sells it now: the held item's (or its model's) price (its flash sale's while one runs) and stock, title and picture. */
    private JsonObject priced(JsonObject goods) {
        JsonObject held = one("MallItemData", "numIId", num(goods, "numIId"));
        if (held == null) {
            return goods;
        }
        JsonObject from = held;
        if (held.has("models") && held.get("models").isJsonArray()) {
            for (JsonElement m : held.getAsJsonArray("models")) {
                if (m.isJsonObject() && num(m.getAsJsonObject(), "mid") == num(goods, "modelId") && num(goods, "modelId") != 0) {
                    from = m.getAsJsonObject();
                    goods.add("model", from);
                }
            }
        }
        long price = num(from, "pricePro") > 0 ? num(from, "pricePro") : num(from, "price") > 0 ? num(from, "price") : num(held, "pricePro") > 0 ? num(held, "pricePro") : num(held, "price");
        JsonObject sale = held.has("secData") && held.get("secData").isJsonObject() ? held.getAsJsonObject("secData") : null;
        long now = System.currentTimeMillis();
        if (sale != null && num(sale, "seckillStart") <= now && now < num(sale, "seckillEnd")) { // a running flash sale: the model's or the sale's price
            price = num(from, "salePrice") > 0 && from != held ? num(from, "salePrice") : num(sale, "secKillPrice") > 0 ? num(sale, "secKillPrice") : price;
        }
        goods.addProperty("price", price);
        goods.addProperty("quantity", from.has("quantity") ? num(from, "quantity") : num(held, "quantity"));
        for (String k : new String[]{"title", "url", "limitCount", "seller"}) {
            if (!goods.has(k) && held.has(k)) {
                goods.add(k, held.get(k));
            }
        }
        long n = Math.max(1, num(goods, "num"));
        goods.addProperty("payment", price * n);
        goods.addProperty("amount", price * n);
        return goods;
    }

    /** An order priced from its goods: amount (the goods' total), post fee (the highest of its goods'), payment (both); its seller's add-on offer. */
    private JsonObject pricedOrder(JsonObject order) {
        long deals = 0;
        long post = 0;
        int n = 0;
        if (order.has("goodsList") && order.get("goodsList").isJsonArray()) {
            for (JsonElement g : order.getAsJsonArray("goodsList")) {
                JsonObject goods = priced(g.getAsJsonObject());
                if (!order.has("seller") && goods.has("seller")) {
                    order.add("seller", goods.get("seller")); // the seller of its goods, as the catalogue holds it
                }
                deals += num(goods, "payment");
                n += (int) Math.max(1, num(goods, "num"));
                JsonObject held = one("MallItemData", "numIId", num(goods, "numIId"));
                post = Math.max(post, num(held, "postFee"));
            }
        }
        JsonObject tip = order.has("seller") && order.get("seller").isJsonObject()
                ? one("SaleCartBarTip", "sid", num(order.getAsJsonObject("seller"), "sid")) : null;
        if (tip != null && !order.has("addOnTip")) {
            order.add("addOnTip", tip); // the add-on offer an operator holds for its seller (SaleCartBarTip by sid)
        }
        order.addProperty("num", n);
        order.addProperty("postFee", post);
        order.addProperty("amount", deals);
        order.addProperty("payment", deals + post);
        if (!order.has("status")) {
            order.addProperty("status", 0);
        }
        return order;
    }

    private JsonArray orders(Call c) {
        JsonArray list = new JsonArray();
        JsonElement body = c.body;
        if (body != null && body.isJsonObject() && body.getAsJsonObject().has("list")) {
            body = body.getAsJsonObject().get("list");
        }
        for (JsonElement e : body != null && body.isJsonArray() ? body.getAsJsonArray() : new JsonArray()) {
            if (e.isJsonObject()) {
                list.add(e.getAsJsonObject().deepCopy());
            }
        }
        return list;
    }

    /** New orders (add) or changed ones (update, by oid), priced from their goods; the reply lists them with their totals. */
    private JsonObject ordersSave(Call c) {
        JsonArray saved = new JsonArray();
        long amount = 0;
        long post = 0;
        for (JsonElement e : orders(c)) {
            JsonObject order = e.getAsJsonObject();
            JsonObject old = order.has("oid") ? one("MallOrder", "oid", num(order, "oid")) : null;
            if (old != null && num(old, "uid") != c.uid) {
                return rc(RC_NOT_FOUND);
            }
            JsonObject to = old == null && !(order.get("receiver") instanceof JsonObject) ? receiverOf(c.uid) : null;
            if (to != null) {
                order.add("receiver", to); // a new order without one goes to the user's default address
            }
            JsonObject s = store.save("MallOrder", "oid", order, c.uid);
            pricedOrder(s);
            returnable(s);
            saved.add(s);
            amount += num(s, "amount");
            post += num(s, "postFee");
        }
        JsonObject res = rc(0);
        res.add("list", saved);
        res.addProperty("amount", amount);
        res.addProperty("postfee", post);
        res.addProperty("payment", amount + post);
        return res;
    }

    /** The Location of the user's default address (isDefault), else of the newest they hold; null when they hold none. */
    private JsonObject receiverOf(long uid) {
        JsonObject pick = null;
        for (JsonObject a : own("MallAddress", new HashMap<>(), uid)) {
            pick = pick == null || "true".equals(str(a, "isDefault")) || !"true".equals(str(pick, "isDefault")) ? a : pick;
        }
        JsonElement at = JsonParser.parseString(pick == null ? "" : String.valueOf(str(pick, "jsonData")));
        return at.isJsonObject() ? at.getAsJsonObject() : null;
    }

    /** Each goods line of an order has its gid; a line of a shipped (2) or finished (5) order may be returned (afterSaleStatus 1) until an apply changes it. */
    private void returnable(JsonObject order) {
        for (JsonElement g : order.has("goodsList") && order.get("goodsList").isJsonArray() ? order.getAsJsonArray("goodsList") : new JsonArray()) {
            JsonObject goods = g.getAsJsonObject();
            if (num(goods, "gid") <= 0) {
                goods.addProperty("gid", store.nextId());
            }
            if (!goods.has("afterSaleStatus") && (num(order, "status") == 2 || num(order, "status") == 5)) {
                goods.addProperty("afterSaleStatus", 1);
            }
        }
    }

    /** The user's order that holds the goods line gid, or null. */
    private JsonObject orderOfGoods(long gid, long uid) {
        for (JsonObject order : own("MallOrder", new HashMap<>(), uid)) {
            if (goodsOf(order, gid) != null) {
                return order;
            }
        }
        return null;
    }

    private JsonObject mine(String kind, String field, long value, long uid) {
        List<JsonObject> found = own(kind, when(field, String.valueOf(value)), uid);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static JsonObject goodsOf(JsonObject order, long gid) {
        for (JsonElement g : order.has("goodsList") && order.get("goodsList").isJsonArray() ? order.getAsJsonArray("goodsList") : new JsonArray()) {
            if (g.isJsonObject() && num(g.getAsJsonObject(), "gid") == gid) {
                return g.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The after-sale form for a goods line of the user's order: the goods, the user's apply for it (or a new one limited to
     * the line's count and payment), and the reasons and service types an operator holds.
     */
    private JsonObject afterSaleApply(Call c) {
        long gid = Long.parseLong(c.params.get("gid"));
        JsonObject order = orderOfGoods(gid, c.uid);
        if (order == null) {
            return rc(RC_NOT_FOUND);
        }
        JsonObject goods = goodsOf(order, gid);
        JsonObject apply = mine("AfterSaleApply", "gid", gid, c.uid);
        if (apply == null) {
            apply = new JsonObject();
            apply.addProperty("gid", gid);
            apply.addProperty("oid", num(order, "oid"));
        }
        apply = apply.deepCopy();
        apply.addProperty("returnGoodsNumLimit", Math.max(1, num(goods, "num")));
        apply.addProperty("refundAmountLimit", num(goods, "payment"));
        JsonObject res = rc(0);
        res.add("afterSaleAppy", apply);
        res.add("mallGoods", goods);
        res.add("afterSaleReasons", gson.toJsonTree(where("AfterSaleReason", new HashMap<>())));
        res.add("afterSaleTypes", gson.toJsonTree(where("AfterSaleType", new HashMap<>())));
        afterSaleWords(res, num(goods, "afterSaleStatus"));
        return res;
    }

    /** The wording an operator holds for an after-sale status (AfterSaleStatus: title, explanTitle, explanDesList), as the reply's own. */
    private void afterSaleWords(JsonObject res, long status) {
        JsonObject words = one("AfterSaleStatus", "status", status);
        for (String k : new String[]{"title", "explanTitle", "explanDesList"}) {
            if (words != null && words.has(k)) {
                res.add(k, words.get(k));
            }
        }
    }

    /** The user's apply for a goods line of the user's order: kept (status 2, requested); the line shows it and the order asks for a return (reject 100). */
    private JsonObject afterSaleAdd(Call c) {
        JsonObject apply = c.body != null && c.body.isJsonObject() ? c.body.getAsJsonObject().deepCopy() : new JsonObject();
        JsonObject order = orderOfGoods(num(apply, "gid"), c.uid);
        if (order == null) {
            return rc(RC_NOT_FOUND);
        }
        JsonObject old = mine("AfterSaleApply", "gid", num(apply, "gid"), c.uid);
        if (old != null) {
            apply.add("id", old.get("id"));
        }
        apply.addProperty("oid", num(order, "oid"));
        apply.addProperty("status", 2);
        apply.addProperty("addTime", System.currentTimeMillis());
        JsonObject saved = store.save("AfterSaleApply", "id", apply, c.uid);
        goodsOf(order, num(apply, "gid")).addProperty("afterSaleStatus", 2);
        order.addProperty("reject", 100);
        JsonObject res = rc(0);
        res.add("id", saved.get("id"));
        return res;
    }

    /** The parcel of a return, as the user sends it: held, and the goods line's apply moves on to status 6 (the app shows the same). */
    private JsonObject afterSaleLogistics(Routes.Route r, Call c) {
        JsonObject res = save(r, c);
        long gid = c.body != null && c.body.isJsonObject() ? num(c.body.getAsJsonObject(), "gid") : 0;
        JsonObject apply = mine("AfterSaleApply", "gid", gid, c.uid);
        JsonObject order = orderOfGoods(gid, c.uid);
        if (apply != null) {
            apply.addProperty("status", 6);
            store.save("AfterSaleApply", "id", apply, c.uid);
        }
        if (order != null) {
            goodsOf(order, gid).addProperty("afterSaleStatus", 6);
            store.save("MallOrder", "oid", order, c.uid);
        }
        return res;
    }

    /** The return of the user's order: the one asked for (with its rid), or its goods lines that may be returned (status 0, their count). */
    private JsonObject rejectGet(Call c) {
        JsonObject order = mine("MallOrder", "oid", Long.parseLong(c.params.getOrDefault("oid", "0")), c.uid);
        if (order == null) {
            return rc(RC_NOT_FOUND);
        }
        JsonObject reject = mine("MallReject", "oid", num(order, "oid"), c.uid);
        if (reject == null) {
            reject = new JsonObject();
            reject.addProperty("oid", num(order, "oid"));
            JsonArray list = new JsonArray();
            for (JsonElement g : order.has("goodsList") && order.get("goodsList").isJsonArray() ? order.getAsJsonArray("goodsList") : new JsonArray()) {
                JsonObject line = new JsonObject();
                line.add("item", g);
                line.addProperty("num", Math.max(1, num(g.getAsJsonObject(), "num")));
                line.addProperty("status", 0);
                list.add(line);
            }
            reject.add("list", list);
        }
        reject = reject.deepCopy();
        reject.add("order", order);
        JsonObject res = rc(0);
        res.add("reject", reject);
        return res;
    }

    /** A return the user asks for on the user's order: kept (with its rid), its goods marked asked (status 1); the order asks for a return (reject 100). */
    private JsonObject rejectAdd(Call c) {
        JsonObject reject = c.body != null && c.body.isJsonObject() ? c.body.getAsJsonObject().deepCopy() : new JsonObject();
        JsonObject order = mine("MallOrder", "oid", num(reject, "oid"), c.uid);
        if (order == null) {
            return rc(RC_NOT_FOUND);
        }
        reject.remove("order");
        for (JsonElement line : reject.has("list") && reject.get("list").isJsonArray() ? reject.getAsJsonArray("list") : new JsonArray()) {
            line.getAsJsonObject().addProperty("status", 1);
        }
        JsonObject saved = store.save("MallReject", "rid", reject, c.uid);
        order.addProperty("reject", 100);
        JsonObject res = rc(0);
        JsonObject out = saved.deepCopy();
        out.add("order", order);
        res.add("reject", out);
        return res;
    }

    /** The user's apply for a goods line as its record shows it: the goods, the status, and what the user asked for. */
    private JsonObject afterSaleInfo(Call c) {
        long gid = Long.parseLong(c.params.get("gid"));
        JsonObject order = orderOfGoods(gid, c.uid);
        JsonObject apply = mine("AfterSaleApply", "gid", gid, c.uid);
        if (order == null || apply == null) {
            return rc(RC_NOT_FOUND);
        }
        JsonObject reason = one("AfterSaleReason", "id", num(apply, "returnGoodsReason"));
        JsonObject type = one("AfterSaleType", "type", num(apply, "afterSaleType"));
        JsonArray records = new JsonArray();
        String[][] rows = {
                {"Service", type == null ? null : type.get("name").getAsString(), "0"},
                {"Reason", reason == null ? null : reason.get("des").getAsString(), "0"},
                {"Count", String.valueOf(num(apply, "returnGoodsNum")), "0"},
                {"Refund", String.format(java.util.Locale.US, "%.2f", num(apply, "refundAmount") / 100.0), "0"},
                {"Description", apply.has("returnGoodsDes") && !apply.get("returnGoodsDes").isJsonNull() ? apply.get("returnGoodsDes").getAsString() : null, "0"},
                {"Proof", apply.has("proofJson") && !apply.get("proofJson").isJsonNull() ? apply.get("proofJson").getAsString() : null, "1"}};
        for (String[] row : rows) {
            JsonObject r = new JsonObject();
            r.addProperty("name", row[0]);
            r.addProperty("data", row[1]);
            r.addProperty("type", Integer.parseInt(row[2]));
            records.add(r);
        }
        JsonObject res = rc(0);
        res.addProperty("applyStatus", num(apply, "status"));
        afterSaleWords(res, num(apply, "status"));
        res.add("mallGoods", goodsOf(order, gid));
        res.add("afterSaleAppy", apply);
        res.add("recordDatas", records);
        return res;
    }

    /**
     * A trade of the user's orders, with how to pay it: the pay info an operator holds (MallTradePayInfo) of the trade's
     * pay type, or the one marked selected; Alipay's (type 2) url is the trade's order string the app hands the Alipay SDK.
     * The goods it orders from the cart leave the cart.
     */
    private JsonObject tradeAdd(Routes.Route r, Call c) {
        JsonObject res = save(r, c);
        JsonObject trade = res.getAsJsonObject(r.field);
        leaveCart(trade, c.uid);
        JsonObject payInfo = null;
        for (JsonObject info : store.find("MallTradePayInfo", new HashMap<>(), c.uid)) {
            if (num(info, "type") == num(trade, "payType")
                    || payInfo == null && info.has("selected") && info.get("selected").getAsBoolean()) {
                payInfo = info.deepCopy();
            }
        }
        if (payInfo != null && num(payInfo, "type") == 2) {
            long payment = payment(trade);
            String subject = "";
            for (JsonElement e : trade.has("orders") && trade.get("orders").isJsonArray() ? trade.getAsJsonArray("orders") : new JsonArray()) {
                JsonObject order = one("MallOrder", "oid", num(e.getAsJsonObject(), "oid"));
                order = order == null ? e.getAsJsonObject() : order;
                JsonArray goods = order.has("goodsList") && order.get("goodsList").isJsonArray() ? order.getAsJsonArray("goodsList") : new JsonArray();
                if (subject.isEmpty() && goods.size() > 0 && goods.get(0).getAsJsonObject().has("title")) {
                    subject = goods.get(0).getAsJsonObject().get("title").getAsString();
                }
            }
            payInfo.addProperty("url", String.format(java.util.Locale.US,
                    "service=\"mobile.securitypay.pay\"&out_trade_no=\"%d\"&subject=\"%s\"&total_fee=\"%.2f\"&payment_type=\"1\"&_input_charset=\"utf-8\"",
                    num(trade, "tid"), subject, payment / 100.0));
        }
        if (payInfo != null) {
            res.add("payInfo", payInfo);
        }
        return res;
    }

    /**
     * The user's cart goods a trade's orders (as stored, else as carried) order leave the cart: a goods from the cart keeps
     * its cart gid in the order; one bought with "Buy now" has a gid of its order's own, which no cart goods has.
     */
    private void leaveCart(JsonObject trade, long uid) {
        for (JsonElement e : trade.has("orders") && trade.get("orders").isJsonArray() ? trade.getAsJsonArray("orders") : new JsonArray()) {
            JsonObject order = one("MallOrder", "oid", num(e.getAsJsonObject(), "oid"));
            order = order == null ? e.getAsJsonObject() : order;
            for (JsonElement g : order.has("goodsList") && order.get("goodsList").isJsonArray() ? order.getAsJsonArray("goodsList") : new JsonArray()) {
                if (g.isJsonObject() && num(g.getAsJsonObject(), "gid") > 0) {
                    store.remove("cart.MallGoods", when("gid", String.valueOf(num(g.getAsJsonObject(), "gid")), "uid", String.valueOf(uid)), uid);
                }
            }
        }
    }

    /** What a trade's orders (as stored, else as the trade carries them) come to. */
    private long payment(JsonObject trade) {
        long payment = 0;
        for (JsonElement e : trade.has("orders") && trade.get("orders").isJsonArray() ? trade.getAsJsonArray("orders") : new JsonArray()) {
            JsonObject order = one("MallOrder", "oid", num(e.getAsJsonObject(), "oid"));
            payment += num(order == null ? e.getAsJsonObject() : order, "payment");
        }
        return payment;
    }

    /** The cart's selected goods as one group of one order, priced, before it is placed. */
    private JsonObject ordersPrepare(Call c) {
        JsonObject order = new JsonObject();
        order.add("goodsList", orders(c));
        order.addProperty("uid", c.uid);
        pricedOrder(order);
        JsonObject group = new JsonObject();
        group.add("orders", new JsonArray());
        group.getAsJsonArray("orders").add(order);
        group.addProperty("payable", true);
        group.addProperty("amount", num(order, "amount"));
        group.addProperty("postfee", num(order, "postFee"));
        group.addProperty("payment", num(order, "payment"));
        JsonObject res = rc(0);
        res.add("groups", new JsonArray());
        res.getAsJsonArray("groups").add(group);
        return res;
    }

    /** A coupon the user takes (mid, one of the held coupon models) becomes the user's unused coupon (status 0). */
    private JsonObject couponTake(Call c) {
        JsonObject model = one("MallCouponModel", "mid", c.params.get("mid"));
        if (model == null) {
            return rc(RC_NOT_FOUND);
        }
        JsonObject item = new JsonObject();
        item.addProperty("mid", num(model, "mid"));
        item.addProperty("status", 0);
        item.addProperty("addTime", System.currentTimeMillis());
        item.add("model", model);
        store.save("MallCouponItem", "id", item, c.uid);
        return rc(0);
    }

    /** The user's reviews of an order's goods (by gid): each goods line is marked commented, and the review is listed with its goods' reviews. */
    private JsonObject goodsCommentAdd(Call c) {
        JsonArray list = c.body != null && c.body.isJsonObject() && c.body.getAsJsonObject().has("list")
                ? c.body.getAsJsonObject().getAsJsonArray("list") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject review = e.getAsJsonObject();
            for (JsonObject order : store.find("MallOrder", new HashMap<>(), c.uid)) {
                for (JsonElement g : order.has("goodsList") ? order.getAsJsonArray("goodsList") : new JsonArray()) {
                    JsonObject goods = g.getAsJsonObject();
                    if (review.has("gid") && num(goods, "gid") == num(review, "gid")) {
                        goods.addProperty("commented", 1);
                        store.save("MallOrder", "oid", order, c.uid);
                        JsonObject held = new JsonObject();
                        held.addProperty("numIId", num(goods, "numIId"));
                        JsonObject u = users.get(c.uid);
                        held.addProperty("userName", u != null && u.has("screenName") ? str(u, "screenName") : String.valueOf(c.uid));
                        held.add("rate", review.get("rate"));
                        held.add("commentData", review.get("data"));
                        held.addProperty("commentTime", System.currentTimeMillis());
                        store.save("MallCommentDataAndUserData", "commentid", held, c.uid);
                    }
                }
            }
        }
        return rc(0);
    }

    /** A goods of the shop with the count of its reviews (the detail shows its review title when there are any). */
    private JsonObject saleItem(Routes.Route r, Call c) {
        JsonObject res = getOne(r, c);
        if (res.has(r.field)) {
            JsonObject item = res.getAsJsonObject(r.field).deepCopy();
            JsonObject comment = item.has("comment") ? item.getAsJsonObject("comment") : new JsonObject(); // the held reviews, if any
            comment.addProperty("commentCount", store.find("MallCommentDataAndUserData", when("numIId", c.params.get("numIId")), c.uid).size());
            item.add("comment", comment);
            res.add(r.field, item);
        }
        return res;
    }

    /**
     * The goods an add-on offer lists for free delivery: the held goods of the offer's seller (sid, as the goods' seller
     * carries it); the offer's id names no field of the goods.
     */
    private JsonObject addOnItems(Routes.Route r, Call c) {
        JsonArray found = new JsonArray();
        for (JsonObject goods : store.find(r.kind, new HashMap<>(), c.uid)) {
            JsonObject seller = goods.has("seller") && goods.get("seller").isJsonObject() ? goods.getAsJsonObject("seller") : new JsonObject();
            if (!c.params.containsKey("sid") || c.params.get("sid").equals(String.valueOf(num(seller, "sid")))) {
                found.add(goods);
            }
        }
        JsonObject res = rc(0);
        res.add(r.field, found);
        return res;
    }

    /**
     * Goods added to the user's order (addOnOid) from its add-on list (none: the bar's refresh): the order takes the goods
     * and is priced again; the reply lists the orders (oidList, else that order), each with its add-on bar at its amount,
     * with their totals (what the confirm screen shows).
     */
    private JsonObject orderAddOn(Call c) {
        JsonObject data = c.body != null && c.body.isJsonObject() ? c.body.getAsJsonObject() : new JsonObject();
        JsonObject order = mine("MallOrder", "oid", num(data, "addOnOid"), c.uid);
        if (order == null) {
            return rc(RC_NOT_FOUND);
        }
        if (data.has("goods") && data.get("goods").isJsonObject()) {
            if (!order.has("goodsList") || !order.get("goodsList").isJsonArray()) {
                order.add("goodsList", new JsonArray());
            }
            order.getAsJsonArray("goodsList").add(data.getAsJsonObject("goods").deepCopy());
            pricedOrder(order);
            returnable(order);
            store.save("MallOrder", "oid", order, c.uid);
        }
        JsonArray list = new JsonArray();
        long amount = 0;
        long post = 0;
        JsonArray oids = data.has("oidList") && data.get("oidList").isJsonArray() ? data.getAsJsonArray("oidList") : new JsonArray();
        for (JsonElement oid : oids.size() > 0 ? oids : gson.toJsonTree(java.util.Collections.singletonList(num(order, "oid"))).getAsJsonArray()) {
            JsonObject o = mine("MallOrder", "oid", oid.getAsLong(), c.uid);
            if (o != null) {
                JsonObject shown = o.deepCopy();
                JsonObject tip = o.has("addOnBarTip") && o.get("addOnBarTip").isJsonObject() ? o.getAsJsonObject("addOnBarTip").deepCopy() : new JsonObject();
                tip.addProperty("amount", num(o, "amount"));
                shown.add("addOnBarTip", tip);
                list.add(shown);
                amount += num(o, "amount");
                post += num(o, "postFee");
            }
        }
        JsonObject res = rc(0);
        res.add("list", list);
        res.addProperty("amount", amount);
        res.addProperty("postfee", post);
        res.addProperty("payment", amount + post);
        return res;
    }

    /** A shop category (did) with its goods sets (tags): the held SaleSet whose setid its mallSetIds names, in that order. */
    private JsonObject directory(Routes.Route r, Call c) {
        JsonObject res = getOne(r, c);
        if (res.has(r.field)) {
            JsonArray tags = new JsonArray();
            String ids = str(res.getAsJsonObject(r.field), "mallSetIds");
            for (String id : ids == null ? new String[0] : ids.split("[^0-9]+")) {
                JsonObject set = id.isEmpty() ? null : one("SaleSet", "setid", id);
                if (set != null) {
                    tags.add(set);
                }
            }
            res.add("tags", tags);
        }
        return res;
    }

    /** A goods' buyer records (numIId), with the users they name (userList), as the detail's buyers' tab shows them. */
    private JsonObject buyers(Routes.Route r, Call c) {
        JsonObject res = list(r, c);
        JsonArray userList = new JsonArray();
        Set<Long> seen = new HashSet<>();
        for (JsonElement e : res.getAsJsonArray(r.field)) {
            long uid = num(e.getAsJsonObject(), "uid");
            if (users.containsKey(uid) && seen.add(uid)) {
                userList.add(publicUser(uid));
            }
        }
        res.add("userList", userList);
        return res;
    }

    /** A goods' reviews, with their count, the share of them rated 4 stars or more and their mean rating. */
    private JsonObject goodsComments(Routes.Route r, Call c) {
        JsonObject res = list(r, c);
        JsonArray all = res.getAsJsonArray(r.field);
        int good = 0;
        double stars = 0;
        for (JsonElement e : all) {
            good += e.getAsJsonObject().has("rate") && e.getAsJsonObject().get("rate").getAsDouble() >= 4 ? 1 : 0;
            stars += e.getAsJsonObject().has("rate") ? e.getAsJsonObject().get("rate").getAsDouble() : 0;
        }
        res.addProperty("count", all.size());
        if (all.size() > 0) {
            res.addProperty("goodCommentRate", (double) good / all.size());
            res.addProperty("starNum", stars / 5 / all.size()); // the share of five stars, as the app multiplies it by 5
        }
        return res;
    }

    /** The user's coupons of the status asked for. */
    private JsonObject coupons(Routes.Route r, Call c) {
        JsonObject res = rc(0);
        res.add(r.field, toArray(r, own(r.kind, filters(c), c.uid)));
        return res;
    }

    /** The held goods whose title holds the search's key (any case), from start on, each as a goods search item (type 7, its JSON). */
    private JsonObject goodsSearch(Routes.Route r, Call c) {
        String key = c.params.getOrDefault("key", "").toLowerCase();
        int skip = Integer.parseInt(c.params.getOrDefault("start", "0"));
        JsonArray found = new JsonArray();
        for (JsonObject goods : store.find(r.kind, new HashMap<>(), c.uid)) {
            if (!key.isEmpty() && str(goods, "title") != null && str(goods, "title").toLowerCase().contains(key) && skip-- <= 0) {
                JsonObject item = new JsonObject();
                item.addProperty("type", 7);
                item.addProperty("data", gson.toJson(goods));
                found.add(item);
            }
        }
        JsonObject res = rc(0);
        res.add(r.field, found);
        return res;
    }

    /** A goods' coupons under the pop's title an operator holds (MallItemDetailCouponListRes: numIId, title). */
    private JsonObject detailCoupons(Routes.Route r, Call c) {
        JsonObject res = list(r, c);
        JsonObject words = one("MallItemDetailCouponListRes", "numIId", c.params.get("numIId"));
        if (words != null && words.has("title")) {
            res.add("title", words.get("title"));
        }
        return res;
    }

    /** The library types the favourites lists stand for (TreasuryDao's and TreasuryMgr's). */
    private static final Map<String, String> LIB_TYPES = new HashMap<>();

    static {
        LIB_TYPES.put("LibArticle", "0");
        LIB_TYPES.put("LibAudio", "1");
        LIB_TYPES.put("LibRecipe", "2");
        LIB_TYPES.put("LibAlbum", "5");
        LIB_TYPES.put("LibFood", "8");
        LIB_TYPES.put("LibRecipeNutrientPlan", "16");
    }

    /** A like (or unlike) of a library item (itemId, type) by the user; a like answers the item as JSON. */
    private JsonObject libLike(Routes.Route r, Call c) {
        Map<String, String> f = when("itemId", c.params.get("itemId"), "type", c.params.get("type"), "uid", String.valueOf(c.uid));
        store.remove("LibLike", f, c.uid);
        JsonObject res = rc(0);
        if (r.path.endsWith("/like")) {
            JsonObject like = new JsonObject();
            like.addProperty("itemId", Long.parseLong(c.params.get("itemId")));
            like.addProperty("type", Integer.parseInt(c.params.get("type")));
            store.save("LibLike", null, like, c.uid);
            for (Map.Entry<String, String> t : LIB_TYPES.entrySet()) {
                JsonObject item = t.getValue().equals(c.params.get("type")) ? one(t.getKey(), t.getKey().equals("LibRecipeNutrientPlan") ? "pid" : "id", c.params.get("itemId")) : null;
                if (item != null) {
                    res.addProperty("data", gson.toJson(item));
                }
            }
        }
        return res;
    }

    /** The items of the kind that the user liked, newest like first, each marked liked. */
    private JsonObject liked(Routes.Route r, Call c) {
        JsonArray list = new JsonArray();
        List<JsonObject> likes = own("LibLike", when("type", LIB_TYPES.get(r.kind)), c.uid);
        for (int i = likes.size() - 1; i >= 0; i--) {
            JsonObject item = one(r.kind, r.idField, num(likes.get(i), "itemId"));
            if (item != null) {
                JsonObject copy = item.deepCopy();
                copy.addProperty("liked", true);
                list.add(copy);
            }
        }
        JsonObject res = rc(0);
        res.add(r.field, list);
        return res;
    }

    // ---- good idea ----

    /** The user's questions, each with the count of its answers. */
    private JsonObject myQuestions(Routes.Route r, Call c) {
        JsonObject res = list(r, c);
        JsonArray questions = new JsonArray();
        for (JsonElement q : res.getAsJsonArray(r.field)) {
            JsonObject question = q.getAsJsonObject().deepCopy();
            question.addProperty("answerNum", where("Answer", when("qid", String.valueOf(num(question, "qid")))).size());
            questions.add(question);
        }
        res.add(r.field, questions);
        return res;
    }

    /**
     * The question with its answers (each an AnswerItem of type 1 holding the answer as JSON) and their count, each
     * answer with its likes (each user's last like status 1) and whether the viewer likes it; with aid, that answer only;
     * the asker and the answerers listed, as userInfos.
     */
    private JsonObject ideaQuestion(Call c) {
        String qid = c.params.get("qid");
        String aid = c.params.get("aid");
        JsonObject stored = one("Question", "qid", qid);
        if (stored == null) {
            return rc(RC_NOT_FOUND);
        }
        JsonObject question = stored.deepCopy();
        List<JsonObject> answers = where("Answer", when("qid", qid));
        JsonArray list = new JsonArray();
        Set<Long> uids = new HashSet<>();
        uids.add(num(question, "uid"));
        for (JsonObject a : answers) {
            String id = String.valueOf(num(a, "aid"));
            if (aid != null && !aid.equals(id)) {
                continue;
            }
            uids.add(num(a, "uid"));
            JsonObject answer = a.deepCopy();
            Map<Long, Long> status = new HashMap<>();
            for (JsonObject like : where("idea.answer.like", when("aid", id))) {
                status.put(num(like, "uid"), num(like, "status"));
            }
            answer.addProperty("likeNum", (int) status.values().stream().filter(v -> v == 1).count());
            answer.addProperty("liked", Long.valueOf(1).equals(status.get(c.uid)));
            List<JsonObject> comments = where("Comment", when("aid", id));
            answer.addProperty("cmntNum", comments.size());
            if (aid != null) { // one answer's page: its comments with it
                JsonObject commentList = new JsonObject();
                JsonArray all = new JsonArray();
                comments.forEach(all::add);
                commentList.add("list", all);
                question.add("commentList", commentList);
                comments.forEach(cm -> uids.add(num(cm, "uid")));
            }
            JsonObject item = new JsonObject();
            item.addProperty("type", 1);
            item.addProperty("data", gson.toJson(answer));
            list.add(item);
        }
        question.addProperty("answerNum", answers.size());
        question.add("answerList", list);
        JsonObject res = rc(0);
        res.add("question", question);
        JsonArray userInfos = new JsonArray();
        for (long uid : uids) {
            if (users.containsKey(uid)) {
                userInfos.add(communityUser(uid, c.uid));
            }
        }
        res.add("userInfos", userInfos);
        return res;
    }

    /** A user's page head: not a brand, the user with the counts of the community (posts, follows, questions). */
    private JsonObject brandUser(Call c) {
        long uid = Long.parseLong(c.params.getOrDefault("uid", String.valueOf(c.uid)));
        if (!users.containsKey(uid)) {
            return rc(RC_NOT_FOUND);
        }
        JsonObject user = new JsonObject();
        user.addProperty("brand", 0);
        user.add("user", communityUser(uid, c.uid));
        JsonObject res = rc(0);
        res.add("user", user);
        JsonArray categories = new JsonArray(); // the page's tabs, as the operator holds them; left out when none are
        for (JsonObject category : where("UserInfoCategory", when())) {
            category = category.deepCopy();
            if (num(category, "type") == 0) { // the posts tab holds the user's posts
                category.add("itemDataList", itemDataList(where("Post", when("uid", String.valueOf(uid))), c.uid));
            }
            categories.add(category);
        }
        if (categories.size() > 0) {
            res.add("categoryList", categories);
        }
        return res;
    }

    // ---- accounts, babies, relatives, timeline ----

    private JsonObject referenceData;

    /** The reference data the server ships (relationship codes, vaccine plan, prenatal checks): reference-data.json beside this class. */
    private synchronized JsonObject referenceData() throws IOException {
        if (referenceData == null) {
            try (InputStream in = ApiServer.class.getResourceAsStream("reference-data.json")) {
                if (in == null) {
                    throw new IOException("reference-data.json is not on the class path");
                }
                referenceData = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
        return referenceData;
    }

    private JsonObject clientConfig() throws IOException {
        JsonObject res = rc(0);
        for (Map.Entry<String, JsonElement> e : referenceData().entrySet()) {
            if (!e.getKey().equals("about") && !e.getKey().equals("lists")) {
                res.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return res;
    }

    /** The list the server ships for every user (reference data "lists", by kind), then what an operator holds. */
    private JsonObject served(Routes.Route r, Call c) throws IOException {
        JsonObject res = list(r, c);
        JsonArray list = referenceData().getAsJsonObject("lists").getAsJsonArray(r.kind).deepCopy();
        list.addAll(res.getAsJsonArray(r.field));
        res.add(r.field, list);
        return res;
    }

    /** A right verification code: the code for the next step, and the account of that phone when it has one. */
    private JsonObject codeChecked(Call c) {
        JsonObject res = rc(0);
        res.addProperty("code", decode(c.token, c.params.get("code")));
        String phone = decode(c.token, c.params.get("phone"));
        Long uid = phone == null ? null : findUser(phone);
        if (uid != null) {
            res.add("userData", publicUser(uid));
            res.addProperty("existPassword", 1);
        }
        return res;
    }

    /** A wrong verification code, with the text the app shows. */
    private static JsonObject invalidCode() {
        JsonObject res = rc(RC_INVALID_CODE);
        res.addProperty("errorInfo", "The verification code is wrong");
        return res;
    }

    /** The newest release an operator holds (kind AppVersion) when it is newer than the app's appVCode; else none. */
    private JsonObject version(Routes.Route r, Call c) {
        int have = Integer.parseInt(c.params.getOrDefault("appVCode", "0"));
        JsonObject newest = null;
        for (JsonObject v : store.find(r.kind, java.util.Collections.singletonMap("appName", c.params.get("appName")), c.uid)) {
            if (v.has("versionCode") && v.get("versionCode").getAsInt() > have
                    && (newest == null || v.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt())) {
                newest = v;
            }
        }
        JsonObject res = rc(0);
        if (newest != null) {
            for (Map.Entry<String, JsonElement> e : newest.entrySet()) {
                res.add(e.getKey(), e.getValue());
            }
            if (newest.has("downloadUrl")) { // signed as the app checks it: HMAC-SHA1 of the url by the app's secret
                try {
                    javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
                    mac.init(new SecretKeySpec(appSecret.getBytes(), "HmacSHA1"));
                    res.addProperty("downloadUrlSign", Base64.getEncoder().encodeToString(mac.doFinal(str(newest, "downloadUrl").getBytes())));
                } catch (java.security.GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            }
        } else {
            res.addProperty("versionCode", have);
        }
        res.addProperty("newVersion", newest != null);
        return res;
    }

    private JsonObject emailRebind(Call c) {
        if (c.uid <= 0) {
            return rc(RC_INVALID_TOKEN);
        }
        String email = decode(c.token, c.params.get("email"));
        String pwd = decode(c.token, c.params.get("password"));
        if (email == null) {
            return rc(RC_INVALID_ACCOUNT_PWD);
        }
        Long other = findUser(email);
        if (other != null && other != c.uid) {
            return rc(RC_USER_EXISTED);
        }
        users.get(c.uid).addProperty("email", email);
        if (pwd != null) {
            pwdHashes.put(c.uid, hash(pwd));
        }
        JsonObject res = rc(0);
        res.add("userData", publicUser(c.uid));
        return res;
    }

    /** The password reset by phone: the code sent to that phone, the new password; signs the user in. */
    private JsonObject pwdResetLogin(Call c) {
        String phone = decode(c.token, c.params.get("phone"));
        String pwd = decode(c.token, c.params.get("password"));
        Long uid = phone == null ? null : findUser(phone);
        if (uid == null || pwd == null) {
            return rc(RC_INVALID_ACCOUNT_PWD);
        }
        if (!codeMatches(c, decode(c.token, c.params.get("code")))) {
            return invalidCode();
        }
        codes.remove(phone);
        pwdHashes.put(uid, hash(pwd));
        return signedIn(c, uid, false);
    }

    /** Sign-in by the code sent to the phone (encoded, or plain as the code check answered it); signs the phone's user in. */
    private JsonObject codeLogin(Call c) {
        String phone = decode(c.token, c.params.get("phone"));
        String code = c.params.get("code");
        if (!codeMatches(c, decode(c.token, code) != null ? decode(c.token, code) : code)) {
            return invalidCode();
        }
        Long uid = findUser(phone);
        if (uid == null) {
            return rc(RC_INVALID_ACCOUNT_PWD);
        }
        codes.remove(phone);
        return signedIn(c, uid, false);
    }

    /** The baby as this user sees it: the user's own relationship and right, and the count of its relatives. */
    private JsonObject babyView(JsonObject baby, long uid) {
        JsonObject view = baby.deepCopy();
        Map<String, String> byBaby = java.util.Collections.singletonMap("bid", str(baby, "bid"));
        List<JsonObject> relatives = store.find("Relative", byBaby, uid);
        for (JsonObject rel : relatives) {
            if (String.valueOf(uid).equals(str(rel, "uid"))) {
                for (String k : new String[]{"relationship", "right"}) {
                    if (rel.has(k)) {
                        view.add(k, rel.get(k));
                    } else {
                        view.remove(k);
                    }
                }
            }
        }
        view.addProperty("relativesNum", relatives.size());
        return view;
    }

    /** The babies this user is a relative of, as the user sees them. */
    private JsonArray babyViews(long uid) {
        JsonArray out = new JsonArray();
        for (JsonObject rel : store.find("Relative", java.util.Collections.singletonMap("uid", String.valueOf(uid)), uid)) {
            for (JsonObject baby : store.find("BabyData", java.util.Collections.singletonMap("bid", str(rel, "bid")), uid)) {
                out.add(babyView(baby, uid));
            }
        }
        return out;
    }

    /** The user's own babies, and those the user joined as a relative. */
    private JsonObject babyList(Routes.Route r, Call c) {
        JsonObject res = list(r, c);
        Set<String> listed = new HashSet<>();
        res.getAsJsonArray(r.field).forEach(b -> listed.add(str(b.getAsJsonObject().getAsJsonObject(r.wrapField), "bid")));
        for (JsonElement b : babyViews(c.uid)) {
            if (listed.add(str(b.getAsJsonObject(), "bid"))) {
                res.getAsJsonArray(r.field).add(wrap(r.wrapField, b.getAsJsonObject()));
            }
        }
        return res;
    }

    private JsonObject babyGet(Routes.Route r, Call c) {
        List<JsonObject> found = store.find(r.kind, java.util.Collections.singletonMap("bid", String.valueOf(c.params.get("bid"))), c.uid);
        if (found.isEmpty()) {
            return rc(RC_NOT_FOUND);
        }
        JsonObject res = rc(0);
        res.add(r.field, babyView(found.get(0), c.uid));
        return res;
    }

    private String babySecret() {
        return String.format("%04d", random.nextInt(10000));
    }

    /** A new baby (a pregnancy when it has a due date and gender "n"), with the creator as its first relative. */
    private JsonObject babyNew(Routes.Route r, Call c) {
        JsonObject baby = c.body != null && c.body.isJsonObject() ? c.body.getAsJsonObject().deepCopy() : new JsonObject();
        baby.remove(r.idField);
        baby.addProperty("regTime", System.currentTimeMillis());
        baby.addProperty("secret", babySecret());
        baby.addProperty("creator", c.uid);
        baby.addProperty("babyType", baby.has("edcTime") && "n".equals(str(baby, "gender")) ? 1 : 0);
        baby = store.save(r.kind, r.idField, baby, c.uid);
        JsonObject rel = new JsonObject();
        rel.add("bid", baby.get("bid"));
        rel.addProperty("uid", c.uid);
        if (baby.has("relationship")) {
            rel.add("relationship", baby.get("relationship"));
        }
        rel.addProperty("title", c.params.get("title"));
        rel.addProperty("right", 1);
        rel.addProperty("guardian", true);
        rel.addProperty("visitNum", 1);
        rel.addProperty("visitTime", System.currentTimeMillis());
        rel = store.save("Relative", "id", rel, c.uid);
        JsonObject res = rc(0);
        res.add("bid", baby.get("bid"));
        res.add("babyData", babyView(baby, c.uid));
        res.add("relative", rel);
        return res;
    }

    /**
     * The caller joins the baby whose invitation code (its bid, then its secret) is given, as a relative who may add records,
     * whose relationship is the shipped code titled "Other" until the baby's owner changes it.
     */
    private JsonObject babyBind(Call c) throws IOException {
        String code = c.params.getOrDefault("inviteCode", "");
        for (int i = 1; i < code.length(); i++) {
            Map<String, String> f = new HashMap<>();
            f.put("bid", code.substring(0, i));
            f.put("secret", code.substring(i));
            List<JsonObject> found = store.find("BabyData", f, c.uid);
            if (found.isEmpty() || !code.equals(str(found.get(0), "bid") + str(found.get(0), "secret"))) {
                continue;
            }
            JsonObject baby = found.get(0);
            Map<String, String> mine = new HashMap<>();
            mine.put("bid", str(baby, "bid"));
            mine.put("uid", String.valueOf(c.uid));
            if (!store.find("Relative", mine, c.uid).isEmpty()) {
                return rc(7001); // already this baby's relative
            }
            JsonObject rel = new JsonObject();
            rel.add("bid", baby.get("bid"));
            rel.addProperty("uid", c.uid);
            rel.addProperty("title", str(users.get(c.uid), "screenName"));
            for (JsonElement rs : referenceData().getAsJsonArray("relationShipCodes")) {
                if ("Other".equals(str(rs.getAsJsonObject(), "title"))) {
                    rel.add("relationship", rs.getAsJsonObject().get("id"));
                }
            }
            rel.addProperty("right", 2);
            rel.add("inviter", baby.get("creator"));
            rel.addProperty("visitNum", 1);
            rel.addProperty("visitTime", System.currentTimeMillis());
            rel = store.save("Relative", "id", rel, c.uid);
            JsonObject res = rc(0);
            res.add("babyData", babyView(baby, c.uid));
            res.add("relative", rel);
            return res;
        }
        JsonObject res = rc(RC_NOT_FOUND);
        res.addProperty("errorInfo", "No baby has this invitation code");
        return res;
    }

    /**
     * Removes the baby's relative (id, or the user uid); with secretReset the baby gets a new invitation code. Answers the baby.
     * A user who manages the baby (right 1) is not removed while it has other relatives: the answer lists them, to hand it to
     * one of them. A baby left without relatives is gone.
     */
    private JsonObject relativeRemove(Call c) {
        Map<String, String> f = new HashMap<>();
        f.put("bid", c.params.get("bid"));
        if (c.params.containsKey("id")) {
            f.put("id", c.params.get("id"));
        } else {
            f.put("uid", c.params.get("uid"));
            List<JsonObject> others = store.find("Relative", java.util.Collections.singletonMap("bid", c.params.get("bid")), c.uid);
            List<JsonObject> leaving = store.find("Relative", f, c.uid);
            others.removeAll(leaving);
            if (!leaving.isEmpty() && num(leaving.get(0), "right") == 1 && !others.isEmpty()) {
                JsonObject res = rc(0);
                JsonArray list = new JsonArray();
                others.forEach(list::add);
                res.add("relatives", list);
                return res;
            }
        }
        if (store.remove("Relative", f, c.uid) == 0) {
            return rc(RC_NOT_FOUND);
        }
        if (store.find("Relative", java.util.Collections.singletonMap("bid", c.params.get("bid")), c.uid).isEmpty()) {
            store.remove("BabyData", java.util.Collections.singletonMap("bid", c.params.get("bid")), c.uid);
        }
        JsonObject res = rc(0);
        for (JsonObject baby : store.find("BabyData", java.util.Collections.singletonMap("bid", c.params.get("bid")), c.uid)) {
            if ("true".equals(c.params.get("secretReset"))) {
                baby.addProperty("secret", babySecret());
            }
            res.add("babyData", babyView(baby, c.uid));
        }
        return res;
    }

    /** The baby's manager (uid) hands it to the relative picked (transferUid), who manages it and holds it, and leaves it. */
    private JsonObject relativeRemoveAndTransfer(Call c) {
        String bid = c.params.get("bid");
        String heir = c.params.get("transferUid");
        List<JsonObject> heirs = store.find("Relative", when("bid", bid, "uid", heir), c.uid);
        List<JsonObject> babies = store.find("BabyData", when("bid", bid), c.uid);
        if (heirs.isEmpty() && !babies.isEmpty()) { // the one picked is no longer a relative: 7024 with the relatives now
            List<JsonObject> others = store.find("Relative", when("bid", bid), c.uid);
            others.removeAll(store.find("Relative", when("bid", bid, "uid", c.params.get("uid")), c.uid));
            JsonObject res = rc(7024);
            JsonArray list = new JsonArray();
            others.forEach(list::add);
            res.add("relatives", list);
            res.addProperty("errorInfo", "The baby's relatives have changed, please pick again");
            return res;
        }
        if (heirs.isEmpty() || babies.isEmpty() || store.remove("Relative", when("bid", bid, "uid", c.params.get("uid")), c.uid) == 0) {
            return rc(RC_NOT_FOUND);
        }
        heirs.get(0).addProperty("right", 1);
        heirs.get(0).addProperty("guardian", true);
        JsonObject baby = babies.get(0);
        baby.addProperty("creator", Long.parseLong(heir));
        baby.addProperty("uid", Long.parseLong(heir));
        store.remove("BabyData", when("bid", bid), c.uid);
        store.save("BabyData", "bid", baby, Long.parseLong(heir));
        return rc(0);
    }

    /** A new invitation code (secret) for the baby; the old one no longer binds. */
    private JsonObject inviteCodeReset(Routes.Route r, Call c) {
        List<JsonObject> found = store.find(r.kind, java.util.Collections.singletonMap("bid", String.valueOf(c.params.get("bid"))), c.uid);
        if (found.isEmpty()) {
            return rc(RC_NOT_FOUND);
        }
        found.get(0).addProperty("secret", babySecret());
        JsonObject res = rc(0);
        res.add(r.field, babyView(found.get(0), c.uid));
        return res;
    }

    /** The caller's visit to the baby: its relative's visit count and time. */
    private JsonObject relativeVisited(Call c) {
        Map<String, String> mine = new HashMap<>();
        mine.put("bid", String.valueOf(c.params.get("bid")));
        mine.put("uid", String.valueOf(c.uid));
        for (JsonObject rel : store.find("Relative", mine, c.uid)) {
            rel.addProperty("visitNum", (rel.has("visitNum") ? rel.get("visitNum").getAsInt() : 0) + 1);
            rel.addProperty("visitTime", System.currentTimeMillis());
        }
        return rc(0);
    }

    /**
     * The baby's view ranges for this user: the server's own ones, whose ids the app names (-1000 all relatives, -1001 only
     * me, -1002 the relatives picked), then those this user made.
     */
    private JsonObject viewRanges(Routes.Route r, Call c) {
        Map<String, String> f = filters(c);
        f.put("uid", String.valueOf(c.uid));
        JsonArray ranges = new JsonArray();
        String[] names = {"All relatives", "Only me", "Some relatives"};
        for (int i = 0; i < names.length; i++) {
            JsonObject range = new JsonObject();
            range.addProperty("id", -1000 - i);
            range.addProperty("name", names[i]);
            range.addProperty("bid", Long.parseLong(c.params.get("bid")));
            range.addProperty("uid", c.uid);
            ranges.add(range);
        }
        ranges.addAll(toArray(r, store.find(r.kind, f, c.uid)));
        JsonObject res = rc(0);
        res.add(r.field, ranges);
        return res;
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
            // A picture's size, as the server reads it from the file (the album and the story maker check it).
            java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes));
            if (picture != null) {
                data.addProperty("width", picture.getWidth());
                data.addProperty("height", picture.getHeight());
            }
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
        // The app's switches an operator sets (AppInfo: key, value) ride on every answer as serAppInfo, a JSON map.
        JsonObject appInfo = new JsonObject();
        for (JsonObject info : store.find("AppInfo", java.util.Collections.emptyMap(), 0)) {
            appInfo.add(info.get("key").getAsString(), info.get("value"));
        }
        if (appInfo.size() > 0) {
            res.addProperty("serAppInfo", appInfo.toString());
        }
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
