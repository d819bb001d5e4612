/*
 * Static helpers that check, request and report Android runtime permissions; a permission counts
 * as held only when both ContextCompat's grant check and AppOpsTool agree. The list form of
 * checkPermissions marks each missing PermissionObj with why it is refused. requestPermissions
 * then asks the system only for those the runtime grant refuses. The system's answer must be
 * forwarded to onRequestPermissionsResult, which splits it into granted and denied lists for a
 * PermissionCallbacks receiver.
 */
package com.dw.btime.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dw.btime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: a permission counts as granted only when both the runtime grant and the
 * app-ops check allow it. Results reach the activity through PermissionCallbacks.
 */
public class PermissionTool {

    public interface PermissionCallbacks {
        void onPermissionsAllGranted(int requestCode, List<String> perms);

        void onPermissionsGranted(int requestCode, List<String> perms);

        /** fromRationale is true when the user cancelled the rationale dialog. */
        void onPermissionsDenied(int requestCode, List<String> perms, boolean fromRationale);
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A null context counts as not granted instead of throwing.
     */
    public static boolean checkPermission(Context context, String permission) {
        return context != null && isGranted(context, permission)
                && AppOpsTool.checkAppOpsPermission(context, permission);
    }

    /**
     * Stops at the first missing permission; an empty argument list returns true.
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!checkPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the permissions still missing, each with how it is refused, or null when all are
     * granted.
     */
    public static List<PermissionObj> checkPermissions(Context context, List<PermissionObj> permissions) {
        List<PermissionObj> missing = new ArrayList<>();
        for (PermissionObj obj : permissions) {
            // The refuse flags are OR-ed together, so a permission refused both by the grant and
            // by app-ops carries both bits.
            int refuse = PermissionObj.REFUSE_DEFAULT;
            if (!isGranted(context, obj.getPermission())) {
                refuse |= PermissionObj.REFUSE_TYPE_NEW_PERMISSION;
            }
            if (!AppOpsTool.checkAppOpsPermission(context, obj.getPermission())) {
                refuse |= PermissionObj.REFUSE_TYPE_APPOPS;
            }
            if (refuse != PermissionObj.REFUSE_DEFAULT) {
                // The PermissionObj passed in is changed in place; permissions that are held keep
                // whatever refuse type they already had.
                obj.setRefuseType(refuse);
                missing.add(obj);
            }
        }
        // An empty result becomes null, so null means nothing is missing.
        return missing.isEmpty() ? null : missing;
    }

    /**
     * Asks the system for the runtime-refused permissions. When only app-ops refuse them, asking
     * cannot help, so the activity is told at once that they are denied.
     */
    public static void requestPermissions(Activity activity, int requestCode, List<PermissionObj> permissions) {
        if (activity == null || permissions == null || permissions.isEmpty()) {
            return;
        }
        List<PermissionObj> toAsk = new ArrayList<>();
        for (PermissionObj obj : permissions) {
            // The grant is checked again here. A permission granted since checkPermissions ran but
            // still flagged is asked for anyway, and one that was never flagged but is not granted
            // now is included too.
            if ((obj.getRefuseType() & PermissionObj.REFUSE_TYPE_NEW_PERMISSION) != 0
                    || !isGranted(activity, obj.getPermission())) {
                toAsk.add(obj);
            }
        }
        // When no runtime refusal is left, only app-ops refuse these permissions. Every permission
        // passed in is then reported denied with fromRationale false, and no system request is
        // made.
        if (toAsk.isEmpty()) {
            if (activity instanceof PermissionCallbacks) {
                List<String> denied = new ArrayList<>();
                for (PermissionObj obj : permissions) {
                    denied.add(obj.getPermission());
                }
                ((PermissionCallbacks) activity).onPermissionsDenied(requestCode, denied, false);
            }
            return;
        }
        directRequestPermissions(activity, requestCode, toAsk);
    }

    public static void directRequestPermissions(Activity activity, int requestCode, List<PermissionObj> permissions) {
        // No filtering happens here; the list goes to the system as given, and a null array from
        // PermissionObj.getPermissions stops the request.
        String[] perms = PermissionObj.getPermissions(permissions);
        if (activity == null || perms == null) {
            return;
        }
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    /** goToSettings: confirming opens the app's settings page instead of asking again. */
    public static void showRationalesDialog(Activity activity, int requestCode, List<PermissionObj> permissions,
                                            boolean goToSettings) {
        if (activity == null || permissions == null || permissions.isEmpty()) {
            return;
        }
        new PermissionRationaleDialog(activity, requestCode, permissions, R.string.str_prompt,
                goToSettings ? R.string.setting : R.string.str_ok, R.string.cancel, goToSettings).showDialog();
    }

    /** Splits the system's answer into granted and denied permissions for the receiver. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object receiver) {
        if (!(receiver instanceof PermissionCallbacks) || permissions == null || grantResults == null
                || permissions.length == 0) {
            return;
        }
        // If the receiver is not a Context, the app-ops check is skipped and the system's grant
        // alone decides.
        Context context = receiver instanceof Context ? (Context) receiver : null;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Only pairs present in both arrays are read; extra entries in either array are ignored.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED
                    && (context == null || AppOpsTool.checkAppOpsPermission(context, permissions[i]))) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
        // The granted callback comes first, then exactly one of all-granted or denied. For
        // example, camera granted and microphone denied gives onPermissionsGranted([camera]) then
        // onPermissionsDenied([microphone]); if all are granted, both onPermissionsGranted and
        // onPermissionsAllGranted are called with the same list.
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted);
        }
        if (denied.isEmpty()) {
            callbacks.onPermissionsAllGranted(requestCode, granted);
        } else {
            callbacks.onPermissionsDenied(requestCode, denied, false);
        }
    }
}
