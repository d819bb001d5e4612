package com.dw.btime.util;

import android.content.Context;

/** Whether the apps the login offers (QQ, WeChat, Weibo) are installed. */
public class BtPackageUtils {

    public static boolean isQQInstall(Context context) {
        return AppUtils.checkApkExist(context, "com.tencent.mobileqq");
    }

    public static boolean isWechatInstall(Context context) {
        return AppUtils.checkApkExist(context, "com.tencent.mm");
    }

    public static boolean isSinaInstall(Context context) {
        return AppUtils.checkApkExist(context, "com.sina.weibo");
    }
}
