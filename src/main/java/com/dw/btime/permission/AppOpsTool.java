/*
 * Checks whether the app-ops mode of this app allows the operation tied to a runtime permission.
 * Below KITKAT every check passes. A null context or empty permission fails. A permission with no
 * app-op passes. Any exception leaves the mode at -1, which counts as refused.
 */
package com.dw.btime.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.AppOpsManagerCompat;
import android.text.TextUtils;

public class AppOpsTool {
    public static boolean checkAppOpsPermission(@NonNull Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        if (context == null || TextUtils.isEmpty(permission)) {
            return false;
        }

        Object appOpsService = context.getSystemService(Context.APP_OPS_SERVICE);
        AppOpsManager appOpsManager = (AppOpsManager) appOpsService;
        // The mode starts at -1 so a failed lookup can never equal MODE_ALLOWED.
        int mode = -1;
        try {
            String op = AppOpsManagerCompat.permissionToOp(permission);
            if (op == null) {
                return true;
            }
            int uid = android.os.Process.myUid();
            mode = appOpsManager.checkOpNoThrow(op,uid,context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * All permissions must pass, and the first failure stops the loop. A null array fails, while
     * an empty array passes.
     */
    public static boolean checkAppOpsPermissions(@NonNull Context context, @NonNull String... perms) {
        if (perms == null) {
            return false;
        }
        for (String perm : perms) {
            if (!AppOpsTool.checkAppOpsPermission(context, perm)) {
                return false;
            }
        }
        return true;
    }
}
