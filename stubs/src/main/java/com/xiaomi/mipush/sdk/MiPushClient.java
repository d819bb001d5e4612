// Stand-in for Xiaomi push (com.xiaomi), which can't be had here: registers with the push service; there is no push server here.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
    }
}
