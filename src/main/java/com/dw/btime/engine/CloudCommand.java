/*
 * Adapts the core cloud command layer to this app's hosts, signing, response handling and network
 * logging. The constructor registers the instance with CommandHelper as both URL/header/response
 * helper and network-log listener. Outgoing URLs are built by picking an API or file host,
 * optionally swapping the host name for an HttpDNS IP that is recorded on the Request and in
 * httpDnsHostCache, then appending HMAC-signed query parameters. Parsed responses go through
 * handleResponse, which syncs the server clock base read by getCurrentServerTime and
 * onSSLException, reacts to config version bumps and raises CMD_INVALID_TOKEN. onResponse reports
 * HttpDNS host failures before deferring to the base class.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dw.btime.AliAnalytics;
import com.dw.btime.Flurry;
import com.dw.btime.MyApplication;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.BTSNISocketFactory;
import com.dw.btime.core.BTSNIUrlSocketFactory;
import com.dw.btime.core.OnAliNetworkLogListener;
import com.dw.btime.core.net.CommandHelper;
import com.dw.btime.core.net.ICloudCommandHelper;
import com.dw.btime.core.net.Request;
import com.dw.btime.core.net.impl.GzipUtils;
import com.dw.btime.core.utils.GsonUtil;
import com.dw.btime.core.utils.MD5Digest;
import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.LogUtils;
import com.dw.btime.util.Sha1Util;
import com.dw.btime.util.Utils;
import com.dw.httpdns.BTHttpDNS;
import com.dw.httpdns.FailCountDegradationFilter;
import com.dw.loghub.builder.QbbNetHitBuilder;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Also the helper the core network code calls back into for host choice, SSL factories, headers
 * and result codes.
 */
public class CloudCommand extends com.dw.btime.core.net.CloudCommand implements OnAliNetworkLogListener, ICloudCommandHelper {

    public static final int SOCKET_BUFFER_SIZE = 8192;
    public static final int TIMEOUT_CONNECTION = 60000;
    /**
     * Written as 60000 + 30000, so the socket timeout is 90000, 30000 above the connection
     * timeout.
     */
    public static final int TIMEOUT_SOCKET = 60000 + 30000;

    /**
     * Message name sent through sendCloudCommandMessage when the server reports rc 1006 or 1008;
     * arg1 carries the code.
     */
    public static final String CMD_INVALID_TOKEN = "cmd_invalid_token";

    /**
     * Message name posted by onSSLException when the estimated server time and the device clock
     * differ by more than 60000.
     */
    public static final String SSL_ERROR_CAUSE_LOCAL_TIME_WRONG_MSG = "ssl_error_cause_local_time_wrong_msg";

    /**
     * Creating an instance has a side effect beyond construction: it hands this object to the
     * CommandHelper singleton as both helper and log listener.
     */
    public CloudCommand(String name) {
        super(name);

        CommandHelper.getInstance().initCloudCommandHelper(this);
        CommandHelper.getInstance().initAliNetworkLogListener(this);
    }

    @Override
    public Object logAliyunNetwork(String TAG, String action, boolean isDownload) {
        QbbNetHitBuilder builder = new QbbNetHitBuilder(TAG, action);
        builder.requestStart().property("Network_Request_Type", isDownload ? "Download" : "API");

        NetLogHolder holder = new NetLogHolder(builder);
        holder.isDownload = isDownload;
        return holder;
    }

    @Override
    public void hitAliNetWorkError(Object logHolder, Request request,
                                   String errorurl, Throwable e) {
        if (logHolder != null && logHolder instanceof NetLogHolder) {
            String otherinfo = "";
            if (e != null) {
                otherinfo = e.getMessage() + "\n" + LogUtils.getErrorMsg(e.getStackTrace());
            }
            NetLogHolder holder = (NetLogHolder)logHolder;
            if (holder.builder != null) {
                holder.builder.ok(false).errorCode(1007)
                        .property("error_url", errorurl)
                        .property("other_info", otherinfo);
            }
        }
    }

    @Override
    public void hitAliNetWorkError(Object logHolder, Request request, String errorurl, String reason) {
        if (logHolder != null && logHolder instanceof NetLogHolder) {
            NetLogHolder holder = (NetLogHolder)logHolder;
            if (holder.builder != null) {
                holder.builder.ok(false)
                        .property("error_url", errorurl)
                        .property("other_info", reason);
            }
        }
    }

    @Override
    public void hitAliNetWorkFinally(Object logHolder, Request request, long allLen, String url, int rc, int httpRc) {
        if (logHolder != null && logHolder instanceof NetLogHolder) {
            NetLogHolder holder = (NetLogHolder)logHolder;
            boolean isDownload = holder.isDownload;
            if (holder.builder != null) {
                holder.builder.ok(rc == 0 ? true : false)
                        .loadBytes(allLen)
                        .statusCode(httpRc)
                        .property("Url", url)
                        .property("Rc", String.valueOf(rc));
                AliAnalytics.addHttpDNSLog(holder.builder, request);
            }
            AliAnalytics.logNetworkEvent(holder.builder, isDownload ? "Download" : "API", rc == 0 ? true : false);
        }
    }

    @Override
    public boolean isNewHttp() {
        return BtimeSwitcher.isHttpUrlConnection();
    }

    @Override
    public String getApiUrl(Request request, String cmd, boolean isSsl, HashMap<String, Object> params, int businessType) {
        boolean isIm = businessType == 10001;
        String bodyMd5 = null;
        try {
            bodyMd5 = computeBodyMd5(request);

            String host = resolveApiHost(request, cmd, isSsl, isIm);

            String req = buildSignedParams(cmd, params, isSsl, bodyMd5);
            return host + req;
        } catch (TokenException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public String getFileApiUrl(Request request, String cmd, boolean isSsl, HashMap<String, Object> params, int businessType) {
        boolean isIm = businessType == 10001;
        try {
            String host = resolveFileApiHost(request, cmd, isSsl, isIm);

            String req = buildSignedParams(cmd, params, isSsl, null);
            return host + req;
        } catch (TokenException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public String getFileApiUrl(Request request, String server, String cmd, boolean isSsl, HashMap<String, Object> params, int businessType, boolean isDirect) {
        boolean isIm = businessType == 10001;
        try {
            String host = resolveFileUrlHost(request, server, cmd, isSsl, isIm, isDirect);

            String req = buildSignedParams(cmd, params, isSsl, null);
            return host + req;
        } catch (TokenException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public BTMessageLooper getMessageLooper() {
        return BTEngine.singleton().getMessageLooper();
    }

    @Override
    public boolean allowHttpsFailedTrust() {
        return BtimeSwitcher.allowHttpsFailedTrust();
    }

    @Override
    public SSLSocketFactory initBTSSLSocketFactory(boolean isTrust) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, KeyManagementException, UnrecoverableKeyException {
        if ("network".equals("btime")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);

                BTSSLSocketFactory sf = new BTSSLSocketFactory(trustStore);
                return sf;
            } else {
                return SSLSocketFactory.getSocketFactory();
            }
        } else {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory sf = new BTSNISocketFactory(trustStore, isTrust);
            return sf;
        }
    }

    @Override
    public javax.net.ssl.SSLSocketFactory initBTSSLSocketFactory(Request request, boolean isTrust) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, KeyManagementException, UnrecoverableKeyException {
        BTSNIUrlSocketFactory sf = new BTSNIUrlSocketFactory(request, isTrust);
        return sf;
    }

    @Override
    public void onResponse(Request request, int rc, Object content, boolean isCompleted) {
        Context context = BTEngine.singleton().getContext();
        boolean hasNet = BTNetWorkUtils.networkIsAvailable(context);
        if (hasNet && request != null && request.isUseHttpDNS && !TextUtils.isEmpty(request.oriHost)) {
            // rc between 1 and 999 is treated as a server-side error; rc -1 counts only when the
            // request completed, i.e. the response arrived but could not be handled.
            if (rc > 0 && rc < 1000) {
                // 服务端端错误
                FailCountDegradationFilter.getInstance().reportFail(request.oriHost);
            } else if (rc == -1 && isCompleted) {
                // 解析内容，处理异常
                FailCountDegradationFilter.getInstance().reportFail(request.oriHost);
            }
        }

        super.onResponse(request, rc, content, isCompleted);
    }

    // 域名对应解析的ip
    public static Map<String, String> httpDnsHostCache = Collections.synchronizedMap(new HashMap<String, String>());

    private static String resolveApiHost(Request request, String cmd, boolean isSsl, boolean isIm) {
        String host = ApiHostHelper.getHost(cmd, isSsl, isIm);

        if (BTHttpDNS.isInitialized()) {
            if (httpDnsHostCache == null) {
                httpDnsHostCache = Collections.synchronizedMap(new HashMap<String, String>());
            }
            String protocol = "https";
            String oriHost = null;
            String hostIp = null;
            try {
                URL url = new URL(host);
                protocol = url.getProtocol();
                oriHost = url.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // The health-check command always keeps the plain host name, so it never depends on an
            // HttpDNS result.
            if (BtimeSwitcher.isHttpDNSOpen() && !cmd.equals("/commons/health/check/get")) {
                hostIp = BTHttpDNS.getIpByHostAsync(oriHost);
            }
            // An empty lookup result clears isUseHttpDNS, so a request reused after a swap does
            // not keep a stale flag.
            if (!TextUtils.isEmpty(hostIp)) {
                if (request != null) {
                    request.isUseHttpDNS = true;
                    request.oriHost = oriHost;
                }
                httpDnsHostCache.put(hostIp, oriHost);
                host = protocol + "://" + hostIp;

            } else {
                if (request != null) {
                    request.isUseHttpDNS = false;
                }
            }
        }

        return host + cmd + "?";
    }

    /**
     * Host choice: in production (none of the test, custom-IP, pre or dev modes) IM uses
     * FILE_HOST_IM and other traffic the configured https or http file host; the test server uses
     * FILE_HOST_TEST_IM for IM; the remaining modes ignore isIm. For IM, isSsl does not change the
     * host. The HttpDNS step then matches resolveApiHost, without the health-check exclusion.
     */
    private static String resolveFileApiHost(Request request, String cmd, boolean isSsl, boolean isIm) {
        String host = null;
        Config config = BTEngine.singleton().getConfig();
        if (!config.isTestServer()
                && !config.isTestCustomIp()
                && !config.isPrerServer()
                && !config.isDevServer()) {
            if (isSsl) {
                if (isIm) {
                    host = Config.FILE_HOST_IM;
                } else {
                    host = config.getFileHttpsHost();
                }
            } else {
                if (isIm) {
                    host = Config.FILE_HOST_IM;
                } else {
                    host = config.getFileHost();
                }
            }
        } else {
            if (config.isTestServer()) {
                if (isSsl) {
                    if (isIm) {
                        host = Config.FILE_HOST_TEST_IM;
                    } else {
                        host = config.getFileHttpsHost();
                    }
                } else {
                    if (isIm) {
                        host = Config.FILE_HOST_TEST_IM;
                    } else {
                        host = config.getFileHost();
                    }
                }
            } else {
                if (isSsl) {
                    host = config.getFileHttpsHost();
                } else {
                    host = config.getFileHost();
                }
            }
        }

        if (BTHttpDNS.isInitialized()) {
            if (httpDnsHostCache == null) {
                httpDnsHostCache = Collections.synchronizedMap(new HashMap<String, String>());
            }
            String protocol = "https";
            String oriHost = null;
            String hostIp = null;
            try {
                URL url = new URL(host);
                protocol = url.getProtocol();
                oriHost = url.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (BtimeSwitcher.isHttpDNSOpen()) {
                hostIp = BTHttpDNS.getIpByHostAsync(oriHost);
            }
            if (!TextUtils.isEmpty(hostIp)) {
                if (request != null) {
                    request.isUseHttpDNS = true;
                    request.oriHost = oriHost;
                }
                httpDnsHostCache.put(hostIp, oriHost);
                host = protocol + "://" + hostIp;

            } else {
                if (request != null) {
                    request.isUseHttpDNS = false;
                }
            }
        }

        return host + cmd + "?";
    }
    
    /**
     * Same host rules as resolveFileApiHost, except that when isDirect is true and server is
     * non-empty the server is used with a scheme from isSsl. IM hosts still win in production and
     * test modes, but in the other modes a direct server is used even for IM.
     */
    private static String resolveFileUrlHost(Request request, String server, String cmd, boolean isSsl, boolean isIm, boolean isDirect) {
        String host = null;
        Config config = BTEngine.singleton().getConfig();
        if (!config.isTestServer()
                && !config.isTestCustomIp()
                && !config.isPrerServer()
                && !config.isDevServer()) {
            if (isSsl) {
                if (isIm) {
                    host = Config.FILE_HOST_IM;
                } else {
                    if (isDirect && !TextUtils.isEmpty(server)) {
                        host = "https://" + server;
                    } else {
                        host = config.getFileHttpsHost();
                    }
                }
            } else {
                if (isIm) {
                    host = Config.FILE_HOST_IM;
                } else {
                    if (isDirect && !TextUtils.isEmpty(server)) {
                        host = "http://" + server;
                    } else {
                        host = config.getFileHost();
                    }
                }
            }
        } else {
            if (config.isTestServer()) {
                if (isSsl) {
                    if (isIm) {
                        host = Config.FILE_HOST_TEST_IM;
                    } else {
                        if (isDirect && !TextUtils.isEmpty(server)) {
                            host = "https://" + server;
                        } else {
                            host = config.getFileHttpsHost();
                        }
                    }
                } else {
                    if (isIm) {
                        host = Config.FILE_HOST_TEST_IM;
                    } else {
                        if (isDirect && !TextUtils.isEmpty(server)) {
                            host = "http://" + server;
                        } else {
                            host = config.getFileHost();
                        }
                    }
                }
            } else {
                // In these modes isIm plays no part, so only isDirect, server and isSsl decide the
                // host.
                if (isDirect && !TextUtils.isEmpty(server)) {
                    if (isSsl) {
                        host = "https://" + server;
                    } else {
                        host = "http://" + server;
                    }
                } else {
                    if (isSsl) {
                        host = config.getFileHttpsHost();
                    } else {
                        host = config.getFileHost();
                    }
                }
            }
        }

        if (BTHttpDNS.isInitialized()) {
            if (httpDnsHostCache == null) {
                httpDnsHostCache = Collections.synchronizedMap(new HashMap<String, String>());
            }
            String protocol = "https";
            String oriHost = null;
            String hostIp = null;
            try {
                URL url = new URL(host);
                protocol = url.getProtocol();
                oriHost = url.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (BtimeSwitcher.isHttpDNSOpen()) {
                hostIp = BTHttpDNS.getIpByHostAsync(oriHost);
            }
            if (!TextUtils.isEmpty(hostIp)) {
                if (request != null) {
                    request.isUseHttpDNS = true;
                    request.oriHost = oriHost;
                }
                httpDnsHostCache.put(hostIp, oriHost);
                host = protocol + "://" + hostIp;

            } else {
                if (request != null) {
                    request.isUseHttpDNS = false;
                }
            }
        }

        return host + cmd + "?";
    }

    @Override
    public boolean isTestCustomIp() {
        return BTEngine.singleton().getConfig().isTestCustomIp();
    }

    @Override
    public void onSSLException(Exception e) {
        long curServerTime = getCurrentServerTime();
        long curLocalTime = System.currentTimeMillis();
        if (Math.abs(curServerTime - curLocalTime) > 60000) {
            MyApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    sendCloudCommandMessage(SSL_ERROR_CAUSE_LOCAL_TIME_WRONG_MSG, msg);
                }
            });
        }
    }

    @Override
    public Map<String, String> customDefaultHttpHeaders() {
        return super.customDefaultHttpHeaders();
    }

    @Override
    public void customRequestHeaders(Request request) {
        if (request != null) {
            request.customHeaders = new HashMap<String, String>();
            request.customHeaders.put("Accept-Encoding", "gzip");

            if ("/mall/v4/orders/add".equalsIgnoreCase(request.api)) {
                request.customHeaders.put("Content-Encoding", "gzip");
            }
        }
    }

    @Override
    public int handleSycResponse(Object content) {
        int rc = 100;
        if (content != null && content instanceof CommonRes) {
            rc = ((CommonRes)content).getRc();
        }
        return rc;
    }

    @Override
    public int handleResponse(Object content) {
        int rc = 100;
        if (content instanceof CommonRes) {
            CommonRes entity = (CommonRes) content;
            rc = entity.getRc();
            notifyNetworkStatus(rc);
            int ccdVersion = 0;
            if (entity.getCcdVersion() != null) {
                ccdVersion = entity.getCcdVersion();
            }
            Config config = BTEngine.singleton().getConfig();
            if (entity.getServerTime() != null) {
                long curLocalTime = System.currentTimeMillis();
                long curServerTime = entity.getServerTime().getTime();
                // Drift of one hour (3600000) or more marks local time wrong. Flags change only on
                // the transition, so the adjust-time prompt is requested once per drift rather
                // than on every response.
                if (Math.abs(curLocalTime - curServerTime) >= 3600000L) {
                    if (config.isLocalTimeCorrect()) {
                        config.setLocalTimeCorrect(false);
                        config.setNeedShowAdjustTime(true);
                    }
                } else {
                    if (!config.isLocalTimeCorrect()) {
                        config.setLocalTimeCorrect(true);
                    }
                }
                // Every response carrying a server time resets the base pair used by
                // getCurrentServerTime, even when the drift is small.
                serverTimeBase = curServerTime;
                elapsedRealtimeBase = SystemClock.elapsedRealtime();
            }

            if (!TextUtils.isEmpty(entity.getSerAppInfo())) {
                config.setSerAppInfo(entity.getSerAppInfo());
            }
            // Only a strictly higher version triggers the refresh, so an equal or older value from
            // the server is ignored; the new version is stored first so a second response with the
            // same value does not refresh again.
            if (ccdVersion > config.getCcdVersion()) {
                config.setCcdVersion(ccdVersion);
                BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
                ImageUrlUtil.getFileConfig();
                if (BTEngine.singleton().getMsgMgr() != null) {
                    BTEngine.singleton().getMsgMgr().resetMsgGroup();
                }
            }

            // One-off refresh requested elsewhere through needRefreshConfig, done only once a user
            // id is known; the flag is cleared before the call.
            if (BTEngine.singleton().getUserMgr().getUID() > 0
                    && config.needRefreshConfig()) {
                config.setNeedRefreshConfig(false);
                BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
            }

            // rc 1006 is logged with the current user as JSON and then sent as CMD_INVALID_TOKEN
            // with arg1 set to 1008, so listeners see the same code as for a direct 1008.
            if (rc == 1006) {
                Map<String, String> args = new HashMap<String, String>();
                String userData = "";
                UserData user = BTEngine.singleton().getUserMgr().getUserData();
                if (user != null) {
                    try {
                        userData = GsonUtil.createGson().toJson(user);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                args.put("Result", userData);
                Flurry.logEvent("Error Need Sign in", args);

                Message msg = Message.obtain();
                msg.arg1 = 1008;
                sendCloudCommandMessage(CMD_INVALID_TOKEN, msg);
            } else if (rc == 1008) {
                Message msg = Message.obtain();
                msg.arg1 = rc;
                sendCloudCommandMessage(CMD_INVALID_TOKEN, msg);
            }
        }
        return rc;
    }

    private void notifyNetworkStatus(int rc) {
        // Only a success rc (0) is forwarded to IM as network status 0; failures post nothing
        // here.
        if (rc == 0) {
            ImMgr mgr = BTEngine.singleton().getImMgr();
            if (mgr != null) {
                mgr.postNetWorkStatusNotification(0);
            }
        }
    }

    /**
     * Adds appKey, token, versionCode, channel, protocol (1 for SSL, 0 otherwise), timestamp, lang
     * when absent and bodySign when given, writing into the caller's map when one is passed.
     * Entries with a null or empty key or value are left out of both the query string and the
     * signature, so HashMap order in the query does not affect the signed text.
     */
    private static String buildSignedParams(String cmd, HashMap<String, Object> params, boolean isSsl, String bodyMd5) throws TokenException {
        Config config = BTEngine.singleton().getConfig();
        String token = config.getToken();
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        params.put("appKey", config.getAppKey());
        if (token != null) {
            params.put("token", token);
        } else {
            // "/auth" is the only command allowed without a token; every other command fails with
            // TokenException, which the URL builders turn into a null result.
            if (!"/auth".equals(cmd)) {
                throw new TokenException("url: " + cmd + "  but token is null");
            }
        }
        params.put("versionCode", config.getVersionCode());
        params.put("channel", config.getChannel());
        params.put("protocol", isSsl ? 1 : 0);
        params.put("timestamp", String.valueOf(new Date().getTime()));

        if (params.get("lang") == null) {
            String lang = Config.getLangUrlParam();
            if (lang != null) {
                params.put("lang", lang);
            }
        }

        if (!TextUtils.isEmpty(bodyMd5)) {
            params.put("bodySign", bodyMd5);
        }

        ArrayList<String> valList = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            if (entry != null && entry.getValue() != null) {
                String key = entry.getKey();
                String val = entry.getValue().toString();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
                    valList.add(val);

                    if (sb.length() == 0) {
                        sb.append(key).append("=").append(val);
                    } else {
                        sb.append("&").append(key).append("=").append(val);
                    }
                }
            }
        }
        // the signature covers the parameter values in sorted order
        Collections.sort(valList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareKeys((String) o1, (String) o2);
            }

            public int compareKeys(String key1, String key2) {
                return key1.compareTo(key2);
            }
        });
        // Signed text is appSecret, then each sorted value URI-decoded, then appSecret again, e.g.
        // values "b","a" give secret+"a"+"b"+secret, which is then HMAC'd with appSecret as key
        // and appended last as sign.
        StringBuilder sb1 = new StringBuilder().append(config.getAppSecret());
        for (String val : valList) {
            sb1.append(Utils.paramURIDecode(val));
        }
        sb1.append(config.getAppSecret());
        String encryptURI = sb1.toString();
        try {
            encryptURI = Sha1Util.calculateRFC2104HMAC(encryptURI, config.getAppSecret());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        sb.append("&").append("sign").append("=").append(encryptURI);

        return sb.toString();
    }

    /**
     * Server time captured at the last response together with the elapsedRealtime reading taken at
     * that moment; 0 means no server time has been seen.
     */
    private static long serverTimeBase;
    private static long elapsedRealtimeBase;
    /**
     * Projects server time forward by the monotonic clock: base 1,000,000 taken at elapsed 500,
     * read at elapsed 2,500 gives 1,002,000. That estimate is returned only if it is at least
     * 60000 away from the device clock; otherwise the device clock is returned.
     */
    public static long getCurrentServerTime() {
        if (serverTimeBase <= 0) {
            return System.currentTimeMillis();
        }
        long elapsed = SystemClock.elapsedRealtime() - elapsedRealtimeBase;
        long eta = serverTimeBase + elapsed;
        long local = System.currentTimeMillis();
        if (Math.abs(eta - local) >= 60000) {
            return eta;
        } else {
            return local;
        }
    }

    /**
     * Hashes only non-GET requests with a body, serialized to JSON. When Content-Encoding is gzip
     * the MD5 covers the compressed bytes, otherwise the UTF-8 text. Any failure returns null,
     * which simply leaves bodySign out of the URL.
     */
    private static String computeBodyMd5(Request request) {
        if (request != null && !request.isGet && request.requestBody != null) {
            try {
                String body = GsonUtil.createGson().toJson(request.requestBody);
                if (request.customHeaders != null) {
                    String acceptEncoding = request.customHeaders.get("Content-Encoding");
                    if (!TextUtils.isEmpty(acceptEncoding) && acceptEncoding.equals("gzip")) {
                        byte[] zip = GzipUtils.compressGzipToBytes(body);
                        return MD5Digest.MD5Encode(zip);
                    } else {
                        return MD5Digest.MD5Encode(body, "utf-8");
                    }
                } else {
                    return MD5Digest.MD5Encode(body, "utf-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public int onTokenException() {
        return 1009;
    }

    /**
     * Opaque log handle passed through the core network code; it keeps the builder and whether the
     * call was a download so the final event gets the right type.
     */
    static class NetLogHolder {
        QbbNetHitBuilder builder;
        boolean isDownload;

        NetLogHolder(QbbNetHitBuilder builder) {
            this.builder = builder;
        }
    }

    /**
     * Alias of the core listener type exposed under this class; it adds no members.
     */
    public interface OnRunGetListener extends com.dw.btime.core.net.CloudCommand.OnRunGetListener {

    }

    /**
     * Alias of the core response listener; it adds no members.
     */
    public interface OnResponseListener extends com.dw.btime.core.net.CloudCommand.OnResponseListener {

    }


}
