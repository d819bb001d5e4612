// Stand-in for Huawei push (com.huawei.hms), which can't be had here: the push API; a token request of a connected client is answered as HMS answers it, by the token broadcast to the app's PushReceiver (onToken).
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class HuaweiPush {
    public static final Object PUSH_API = new Object();

    public static final HuaweiPushApi HuaweiPushApi = new HuaweiPushApi();

    public static final class HuaweiPushApi {
        public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            if (client != null && client.isConnected()) {
                Context context = client.getContext();
                String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                String token = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + device).getBytes(StandardCharsets.UTF_8))
                        .toString().replace("-", "");
                Intent intent = new Intent("com.huawei.android.push.intent.REGISTRATION").setPackage(context.getPackageName());
                intent.putExtra("device_token", token.getBytes(StandardCharsets.UTF_8));
                context.sendBroadcast(intent);
            }
            return new PendingResult<TokenResult>() {
                @Override
                public void setResultCallback(ResultCallback<TokenResult> callback) {
                    // the token comes by broadcast; the result itself carries nothing the app reads
                }
            };
        }
    }
}
