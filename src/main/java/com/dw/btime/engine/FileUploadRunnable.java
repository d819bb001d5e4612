/*
 * Uploads one local file to the "/file/upload" API on its own background thread and hands the
 * parsed FileDataRes to the listener. run() builds query parameters from the local file data and
 * gets the post URL from the cloud command. It then sends the temp file through either
 * FileUploadOkHttpUtil or an Apache multipart post, depending on BtimeSwitcher. Failures and empty
 * responses are folded into a null result, reported against the original host when HTTP DNS was
 * used, and logged through the network hit builder. mRunning is cleared only after the listener
 * has been called.
 */
package com.dw.btime.engine;

import android.text.TextUtils;

import com.dw.btime.AliAnalytics;
import com.dw.btime.core.BTSNIUrlSocketFactory;
import com.dw.btime.core.net.HttpResponse;
import com.dw.btime.core.net.Request;
import com.dw.btime.core.net.upload.FileUploadOkHttpUtil;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.LogUtils;
import com.dw.httpdns.FailCountDegradationFilter;
import com.dw.loghub.builder.QbbNetHitBuilder;
import com.google.gson.Gson;

import java.io.File;
import java.security.KeyStore;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.BasicResponseHandler;

public class FileUploadRunnable extends FileUploadBaseRunnable {
    private static final String TAG = "FileUploadRunnable";

    public FileUploadRunnable(LocalFileData data, long actId, FileUploadListener listener, long ticket, long address, int type) {
        super(data, actId, listener, ticket, address, type);
    }

    @Override
    public void run() {
        // With no local file there is nothing to send: the task just marks itself finished, and
        // the listener is never called.
        if (mLocalFile == null) {
            mRunning = false;
            return;
        }
        long startTime = System.currentTimeMillis();
        android.os.Process
                .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // These are declared outside the try so the reporting after the catch blocks can read
        // whatever was reached before a failure; for example, sizeProcessed stays 0 if the failure
        // happens before the file length is read.
        FileDataRes res = null;
        QbbNetHitBuilder netHitBuilder = null;
        String postURL = null;
        long sizeProcessed = 0;
        String otherInfo = null;
        Request request = null;
        try {
            // Only optional values that are present are added, so the server never receives empty
            // keys; duration is sent in its string form.
            HashMap<String, Object> params = new HashMap<>();
            params.put("type", "file");
            if (mLocalFile.getDuration() != null) {
                params.put("duration", mLocalFile.getDuration().toString());
            }
            if (mLocalFile.getFarm() != null) {
                params.put("farm", mLocalFile.getFarm());
            }
            if (!TextUtils.isEmpty(md5String)) {
                params.put("md5", md5String);
            }
            if (mLocalFile.getOriFid() != null) {
                params.put("orgFid", mLocalFile.getOriFid());
            }
            if (!TextUtils.isEmpty(mLocalFile.getOriSecret())) {
                params.put("orgSecret", mLocalFile.getOriSecret());
            }
            // The same Request object is later read for isUseHttpDNS and oriHost, both to set the
            // Host header and to decide whether a failure is reported to the degradation filter.
            request = new Request(0, null);
            String fileApi = "/file/upload";
            request.api = fileApi;
            request.isGet = false;
            postURL = BTEngine
                    .singleton()
                    .getCloudCommand()
                    .getFileApiUrl(request, fileApi, true, params,
                            mIMUpload ? 10001 : 1000);
            // The hit builder is keyed by the host of the final URL, and requestStart marks the
            // start of the timed upload.
            netHitBuilder = new QbbNetHitBuilder(
                    CloudCommand.getUrlHost(postURL), "POST");
            netHitBuilder.property("Network_Request_Type", "Upload");
            netHitBuilder.requestStart();
            AliAnalytics.addHttpDNSLog(netHitBuilder, request);
            String source = null;
            // The upload reads the temp copy, not the source path, and its length is what the
            // success log reports as loaded bytes.
            File file = new File(mLocalFile.getUploadTempPath());
            sizeProcessed = file.length();
            if (BtimeSwitcher.isHttpUrlConnection()) {
                // A final copy is needed so the anonymous subclass below can capture the request.
                final Request tmpRequest = request;
                FileUploadOkHttpUtil fileUploadOkHttpUtil = new FileUploadOkHttpUtil(postURL,
                        file) {

                    @Override
                    public HashMap<String, String> customHeaders() {
                        // When HTTP DNS is in use, the Host header carries the original host name;
                        // returning null means no extra headers.
                        if (tmpRequest.isUseHttpDNS && tmpRequest.oriHost != null) {
                            HashMap<String, String> customHeaders = new HashMap<>();
                            customHeaders.put("Host", tmpRequest.oriHost);
                            return customHeaders;
                        }
                        return null;
                    }

                    @Override
                    public SSLSocketFactory customSslSocketFactory() {
                        SSLSocketFactory sf = null;
                        try {
                            // If the SNI socket factory cannot be built, the error is printed and
                            // null is returned.
                            sf = new BTSNIUrlSocketFactory(tmpRequest, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return sf;
                    }

                    @Override
                    public X509TrustManager customTrustManager() {
                        // use the platform's default certificate validation
                        try {
                            // Initialising with a null KeyStore loads the system trust store; the
                            // first X509TrustManager found is returned, or null if there is none
                            // or an exception occurs.
                            TrustManagerFactory factory = TrustManagerFactory
                                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                            factory.init((KeyStore) null);
                            for (TrustManager manager : factory.getTrustManagers()) {
                                if (manager instanceof X509TrustManager) {
                                    return (X509TrustManager) manager;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public HostnameVerifier customHostnameVerifier() {
                        HostnameVerifier hv = new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                // Under HTTP DNS the certificate is checked against the original
                                // host instead of the name in the URL; the check itself is
                                // delegated to the default verifier.
                                if (tmpRequest.isUseHttpDNS && tmpRequest.oriHost != null) {
                                    hostname = tmpRequest.oriHost;
                                }
                                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                            }
                        };
                        return hv;
                    }

                };
                HttpResponse httpResponse = fileUploadOkHttpUtil.upload();
                // A null response leaves source null, so Gson later returns a null result and the
                // failure path below is taken.
                if (httpResponse != null) {
                    Throwable pError = httpResponse.getThrowable();
                    // The error is rethrown so it reaches the same catch blocks as the Apache
                    // path; being a Throwable, it can land in the last one.
                    if (pError != null) {
                        throw pError;
                    }
                    Object object = httpResponse.getResponseBody();
                    // Only a String body is parsed; any other body type leaves source null.
                    if (object instanceof String) {
                        source = (String) object;
                    }
                }
            } else {
                HttpPost httpPost = new HttpPost(postURL);
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                mFileBody = new FileBodyEx(file);
                mFileBody.setProgressListener(new FileBodyEx.ProgressListener() {
                    @Override
                    public void onProgress(long sizeSent, long sizeTotal) {
                    }
                });
                entity.addPart("file", mFileBody);
                httpPost.setEntity(entity);
                // The Apache path always asks for JSON and sets the same Host override as
                // customHeaders above.
                httpPost.setHeader("Accept", "application/json");
                if (request.isUseHttpDNS && request.oriHost != null) {
                    httpPost.setHeader("Host", request.oriHost);
                }
                BasicResponseHandler responseHandler = new BasicResponseHandler();
                // The client is created first and then read under mLock, the lock shared with the
                // base class for the HTTP client.
                createHttpClient();
                HttpClient client = null;
                synchronized (mLock) {
                    client = getHttpClient();
                }
                // BasicResponseHandler returns the body as a String and throws
                // HttpResponseException for status codes of 300 or above, which sends control into
                // the first catch block.
                source = client.execute(httpPost, responseHandler);
            }
            Gson gson = GsonUtil.createGson();
            res = gson.fromJson(source, FileDataRes.class);
            // A parse that yields null counts as a host failure only while the network is up, so
            // failures while offline are not reported against the original host.
            if (BTNetWorkUtils.networkIsAvailable(BTEngine.singleton().getContext())
                    && res == null && request.isUseHttpDNS
                    && request.oriHost != null) {
                FailCountDegradationFilter.getInstance().reportFail(request.oriHost);
            }
        } catch (Exception e) {
            // Each of the three catch blocks records the message plus the stack text in otherInfo
            // for the failure log and applies the same network and HTTP DNS check before
            // reporting.
            e.printStackTrace();
            otherInfo = e.getMessage() + ":" + LogUtils.getErrorMsg(e.getStackTrace());
            if (BTNetWorkUtils.networkIsAvailable(BTEngine.singleton().getContext())
                    && request != null && request.isUseHttpDNS
                    && request.oriHost != null) {
                FailCountDegradationFilter.getInstance().reportFail(request.oriHost);
            }
        } catch (NoClassDefFoundError e) {
            // NoClassDefFoundError is an Error, so the Exception block above does not catch it.
            e.printStackTrace();
            otherInfo = e.getMessage() + ":" + LogUtils.getErrorMsg(e.getStackTrace());
            if (BTNetWorkUtils.networkIsAvailable(BTEngine.singleton().getContext())
                    && request != null && request.isUseHttpDNS
                    && request.oriHost != null) {
                FailCountDegradationFilter.getInstance().reportFail(request.oriHost);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            otherInfo = e.getMessage() + ":" + LogUtils.getErrorMsg(e.getStackTrace());
            if (BTNetWorkUtils.networkIsAvailable(BTEngine.singleton().getContext())
                    && request != null && request.isUseHttpDNS
                    && request.oriHost != null) {
                FailCountDegradationFilter.getInstance().reportFail(request.oriHost);
            }
        }
        // A null result logs a failure with error code 1007, the URL and otherInfo.
        if (res == null) {
            if (netHitBuilder != null) {
                netHitBuilder.ok(false).
                        errorCode(1007).
                        property("error_url", postURL).
                        property("other_info", otherInfo).
                        property("Network_Request_Type", "Upload");
            }
            AliAnalytics.logNetworkEvent(netHitBuilder, "Upload", false);
        } else {
            // A parsed result is logged with its byte count, and counts as ok only when rc is 0;
            // for example, rc 5 logs ok=false yet the result is still passed to the listener.
            netHitBuilder.loadBytes(sizeProcessed).ok(res.getRc() == 0).
                    property("Url", postURL).
                    property("Rc", String.valueOf(res.getRc())).
                    property("Network_Request_Type", "Upload");
            AliAnalytics.logNetworkEvent(netHitBuilder, "Upload", res.getRc() == 0);
        }
        if (mListener != null) {
            // A canceled task hands the listener null instead of the result; the third argument is
            // always null here.
            mListener.onFileUploadDone(mLocalFile, isCanceled() ? null : res, null);
        }
        // mRunning is cleared last, so isRunning stays true until after the listener has run.
        mRunning = false;
    }

}
