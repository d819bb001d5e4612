/*
 * Checks that the API can be reached by sending a GET to a health-check endpoint, and returns true
 * only when the server answers HTTP 200. It also classifies error codes 200, 201 and 202 as
 * network errors.
 */
package com.dw.btime.util;

import android.text.TextUtils;

import com.dw.btime.core.net.Request;
import com.dw.btime.engine.BTEngine;

import java.net.HttpURLConnection;
import java.net.URL;

public class BTNetWorkUtils extends NetWorkUtils {
    private static final String TAG = "BTNetWorkUtils";

    public static boolean checkHttpConnection() {
        HttpURLConnection conn = null;
        try {
            Request request = new Request(0, null);
            request.api = "/commons/health/check/get";
            request.isGet = true;
            // The URL is built by the engine's cloud command from the request; the request's HTTP
            // DNS fields are read only after this call.
            String urlStr = BTEngine.singleton().getCloudCommand().getApiUrl(request, "/commons/health/check/get", true, null, 1000);
            URL url = new URL(urlStr);
            conn = ((HttpURLConnection) url.openConnection());
            // When the request is flagged for HTTP DNS and has an original host name, that name is
            // sent in the Host header.
            if (request.isUseHttpDNS && !TextUtils.isEmpty(request.oriHost)) {
                conn.setRequestProperty("Host", request.oriHost);
            }
            // Only the connect timeout is set, to 3000 ms, and no read timeout is set.
            conn.setConnectTimeout(3000);
            conn.connect();
            int responseCode = conn.getResponseCode();
            // Any other status, or any exception, gives false; the finally block disconnects in
            // every case.
            if (responseCode == 200) {
                return true;
            }
        } catch (Exception e) {
            BTLog.e(TAG, "checkHttpConnection: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (null != conn) {
                conn.disconnect();
            }
        }
        return false;
    }

    public static boolean isNetworkError(int error) {
        // Only codes 200, 201 and 202 count as network errors.
        return 200 == error || 201 == error ||
                202 == error;
    }
}
