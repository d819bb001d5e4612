package com.dw.btime.core.net.upload;

import com.dw.btime.core.net.HttpResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Posts one file as the multipart part "file" and returns the reply text. Subclasses may add
 * headers and their own TLS set-up.
 */
public class FileUploadOkHttpUtil {
    private static final MediaType OCTET = MediaType.parse("application/octet-stream");

    private final String url;
    private final File file;

    public FileUploadOkHttpUtil(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public HashMap<String, String> customHeaders() {
        return null;
    }

    public SSLSocketFactory customSslSocketFactory() {
        return null;
    }

    public X509TrustManager customTrustManager() {
        return null;
    }

    public HostnameVerifier customHostnameVerifier() {
        return null;
    }

    /** Return code 0 with the reply text, or the HTTP status (-1 without one) with the error. */
    public HttpResponse upload() {
        int status = -1;
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS);
            SSLSocketFactory sf = customSslSocketFactory();
            X509TrustManager tm = customTrustManager();
            if (sf != null && tm != null) {
                builder.sslSocketFactory(sf, tm);
            }
            HostnameVerifier hv = customHostnameVerifier();
            if (hv != null) {
                builder.hostnameVerifier(hv);
            }
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), RequestBody.create(OCTET, file))
                    .build();
            Request.Builder rb = new Request.Builder().url(url).post(body).header("Accept", "application/json");
            Map<String, String> headers = customHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        rb.header(e.getKey(), e.getValue());
                    }
                }
            }
            try (Response response = builder.build().newCall(rb.build()).execute()) {
                status = response.code();
                ResponseBody rsp = response.body();
                String text = rsp != null ? rsp.string() : null;
                if (!response.isSuccessful()) {
                    return new HttpResponse(status, status, new java.io.IOException("HTTP " + status));
                }
                return new HttpResponse(0, status, text);
            }
        } catch (Exception e) {
            return new HttpResponse(status, status, e);
        }
    }
}
