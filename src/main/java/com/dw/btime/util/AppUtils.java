/*
 * Wraps PackageManager and ActivityManager queries about other installed apps and about this app.
 * It can tell whether a package is installed, read its label, launch it, tell whether this app's
 * process is in front, and start the system installer for an APK file. Every method is static and
 * keeps no state, and each one resolves the system service it needs from the caller's Context on
 * every call. Failures are caught and come back as false, null or a printed stack trace rather
 * than being thrown.
 */
package com.dw.btime.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

public class AppUtils {
    /**
     * 检查本地是否存在该apk
     */
    public static boolean checkApkExist(Context context, String packageName) {
        // Null or empty names return before the package manager is queried.
        if (TextUtils.isEmpty(packageName))
            return false;
        // A package that is not installed makes getPackageInfo throw NameNotFoundException, which
        // the catch turns into false.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    packageName,
                    0);
            if(packageInfo != null)
                return true;
            else
                return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取安装apk名称
     */
    public static String getAppName(Context context, String pName) {
        PackageManager pm = null;
        ApplicationInfo ai = null;
        try {
            pm = context.getPackageManager();
            ai = pm.getApplicationInfo(pName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        // The label is read only after getApplicationInfo has succeeded, so ai is set here.
        return (String) pm.getApplicationLabel(ai);
    }

    public static boolean launchApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // Any exception while resolving or starting the launch intent is swallowed and reported as
        // false.
        try {
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
            return true;
        }
        catch (Exception e) {
        }
        return false;
    }

    public static boolean isAppResume(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        boolean isFront = false;
        // From API 14 the check scans running processes; older releases look at the top running
        // task instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager
                        .getRunningAppProcesses();
                // Only entries whose process name equals this package count, and if several match,
                // the last one seen decides the result. A null list throws inside the loop and
                // lands in the catch, giving false.
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
                    if(appProcess == null)
                        continue;
                    if (appProcess.processName.equals(context.getPackageName())) {
                        // Foreground and visible importance both count as being in front.
                        if (appProcess.importance ==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                ||appProcess.importance ==ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                            isFront = true;
                        } else {
                            isFront = false;
                        }
                    }
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            try {
                // Up to 100 tasks are requested, but only the first one is examined, and its top
                // activity must belong to this package.
                List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(100);
                if (tasks != null && tasks.size() > 0) {
                    ActivityManager.RunningTaskInfo info = tasks.get(0);
                    if (info != null && info.topActivity.getPackageName().equals(context.getPackageName())) {
                        isFront = true;
                    } else {
                        isFront = false;
                    }
                }
            } catch (Exception e) {
                return false;
            }
        }
        return isFront;
    }

    public static void installApk(Context context, File apkFile) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is set so the installer can also be started from a non-activity Context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri photoURI;
            // From API 24, file Uris may not be exposed to other apps, so a FileProvider content
            // Uri is used and read permission is granted on the intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoURI = FileProvider.getUriForFile(context,
                        "com.dw.btime.fileprovider", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                photoURI = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(photoURI, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
