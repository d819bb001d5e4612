/*
 * Sends scanned QR text to the server's /commons/qrcode/info/get endpoint for resolution.
 * onResponse logs an analytics event with the scanned and returned URLs. afterResponse then passes
 * the returned URL to the caller's handleStringUrl. handleBTUrl is declared on the callback but
 * never called here.
 */
package com.dw.btime.engine;

import android.os.Bundle;
import android.text.TextUtils;

import com.dw.btime.AliAnalytics;
import com.dw.btime.dto.qrcode.QRCodeRes;
import com.dw.btime.dto.qrcode.QrcodeInfoQueryBody;
import com.dw.btime.util.bturl.BTUrl;

import java.util.HashMap;

public class QRCodeMgr extends BaseMgr {
    protected QRCodeMgr() {
        super("RPC-QRCodeMgr");
    }

    public void decodeUrl(final String url, final DecodeQRCodeCallback callback) {
        CloudCommand.OnResponseListener cloudCallback = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int err, Object data) {
                // Runs on any error code. The event is logged whenever the data is a QRCodeRes,
                // and Return_Url is added only when the returned URL is non-empty.
                if (data != null) {
                    if (data instanceof QRCodeRes) {
                        QRCodeRes res = (QRCodeRes) data;

                        HashMap<String,String> arg = new HashMap();
                        arg.put("Url", url);
                        if(!TextUtils.isEmpty(res.url)){
                            arg.put("Return_Url", res.url);
                        }
                        AliAnalytics.logEventV3("Mine", "QR_Scan", "Scan_QR", null, arg);
                    }
                }
            }

            @Override
            public void afterResponse(int id, int err, Object data, Bundle b) {
                // A null callback or a non-QRCodeRes response means the caller is never notified.
                // A QRCodeRes with a null url is still forwarded as null.
                if (callback != null && data instanceof QRCodeRes) {
                    callback.handleStringUrl(((QRCodeRes) data).url);
                }
            }
        };
        QrcodeInfoQueryBody args = new QrcodeInfoQueryBody();
        args.setScanStr(url);
        mRPCClient.runPostHttps("/commons/qrcode/info/get", null, args, QRCodeRes.class, cloudCallback);
    }

    public interface DecodeQRCodeCallback {
        void handleStringUrl(String url);
        void handleBTUrl(BTUrl url);
    }
}
