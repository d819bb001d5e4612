// Tests of the stand-in for the app's API server, over HTTP as the app reaches it.
package com.dw.btime.stubs.apiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class ApiServerTest {
    private static final String SECRET = "testsecret1234";
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer(SECRET).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signUpThenSignInReturnsTokenAndAccount() throws Exception {
        String token = call("/auth", "", "{}").get("token").getAsString();
        JsonObject reg = new JsonObject();
        reg.addProperty("phone", "13800000000");
        reg.addProperty("pwd", encode(token, "secret-pw"));
        JsonObject signedUp = call("/user/reg", "token=" + token, reg.toString());
        assertEquals(0, signedUp.get("rc").getAsInt());
        long uid = signedUp.get("uid").getAsLong();

        String token2 = call("/auth", "", "{}").get("token").getAsString();
        JsonObject login = new JsonObject();
        login.addProperty("account", encode(token2, "13800000000"));
        login.addProperty("pwd", encode(token2, "wrong"));
        assertEquals(ApiServer.RC_INVALID_ACCOUNT_PWD, call("/user/login", "token=" + token2, login.toString()).get("rc").getAsInt());

        login.addProperty("pwd", encode(token2, "secret-pw"));
        JsonObject signedIn = call("/user/login", "token=" + token2, login.toString());
        assertEquals(0, signedIn.get("rc").getAsInt());
        assertEquals(uid, signedIn.getAsJsonObject("userData").get("UID").getAsLong());
        assertEquals(uid, call("/auth", "token=" + token2, "{}").getAsJsonObject("userData").get("UID").getAsLong());
    }

    @Test
    public void addedBabyIsListedBack() throws Exception {
        String token = call("/auth", "", "{}").get("token").getAsString();
        JsonObject baby = new JsonObject();
        baby.addProperty("nickName", "Mia");
        JsonObject added = call("/baby/new", "token=" + token, baby.toString());
        long bid = added.getAsJsonObject("babyData").get("bid").getAsLong();

        JsonArray list = call("/baby/info/list/get", "token=" + token, null).getAsJsonArray("list");
        assertEquals(1, list.size());
        JsonObject listed = list.get(0).getAsJsonObject().getAsJsonObject("babyData");
        assertEquals(bid, listed.get("bid").getAsLong());
        assertEquals("Mia", listed.get("nickName").getAsString());
    }

    @Test
    public void unknownPathAnswers404() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/no/such/path").openConnection();
        assertEquals(404, c.getResponseCode());
    }

    @Test
    public void httpsAnswersOnTheSamePortAsTheAppTurnsTheUrl() throws Exception {
        SSLContext trustAll = SSLContext.getInstance("TLS");
        trustAll.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        HttpsURLConnection c = (HttpsURLConnection) new URL(server.url().replace("http", "https") + "/auth").openConnection();
        c.setSSLSocketFactory(trustAll.getSocketFactory());
        assertEquals(200, c.getResponseCode());
        assertEquals("127.0.0.1", ((X509Certificate) c.getServerCertificates()[0]).getSubjectAlternativeNames()
                .stream().filter(n -> (Integer) n.get(0) == 7).findFirst().get().get(1));
    }

    private JsonObject call(String path, String query, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path + "?" + query).openConnection();
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            JsonObject res = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertNotNull(res.get("rc"));
            return res;
        }
    }

    /** What the app's PwdMaker.encode sends. */
    private static String encode(String token, String value) throws Exception {
        String pre = token.substring(0, token.length() / 5);
        String next = token.substring(token.length() * 3 / 5, token.length() * 4 / 5);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SECRET.substring(0, 8).getBytes(), "DES"),
                new IvParameterSpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}));
        return Base64.getEncoder().encodeToString(cipher.doFinal((pre + value + next).getBytes()));
    }
}
