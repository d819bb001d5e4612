/*
 * Builds and shows a dialog explaining why a set of permissions is needed. The constructor
 * composes the message from the group labels and descriptions of each PermissionObj and creates
 * the dialog; showDialog must be called afterwards to display it. The positive button either opens
 * this app's system settings page or asks PermissionTool to request the permissions, depending on
 * goToSettings. The negative button reports every permission as denied to the activity when it
 * implements PermissionTool.PermissionCallbacks. Both buttons dismiss the dialog first.
 */
package com.dw.btime.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.dw.btime.R;
import com.dw.btime.view.dialog.BTDialog;

import java.util.Arrays;
import java.util.List;

public class PermissionRationaleDialog {

    private Dialog dialog;

    private int requestCode = 0;
    private boolean goToSettings = false;
    private Activity activity;
    private List<PermissionObj> permissions;

    public PermissionRationaleDialog(@NonNull Activity activity, final int requestCode,
                                     @NonNull List<PermissionObj> perms,
                                     @StringRes int title, @StringRes int okRes,
                                     @StringRes int cancelRes, boolean goToSettings) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.permissions = perms;
        this.goToSettings = goToSettings;

        // Labels are joined with "、" and kept out when already present in the text. A separator
        // follows each label except the one from the last list item.
        StringBuilder sb = new StringBuilder();
        for (PermissionObj permission : perms) {
            String perm = PermissionObj.getPermissionStr(activity, permission.getPermission());
            if (perm != null && sb.indexOf(perm) < 0) {
                if (perms.indexOf(permission) == perms.size() - 1) {
                    sb.append(perm);
                } else {
                    sb.append(perm);
                    sb.append("、");
                }
            }
        }

        // A trailing separator is left when the last item added nothing. For example, [CAMERA,
        // READ_CALENDAR, WRITE_CALENDAR] builds "camera、calendar、" because the duplicate calendar
        // label from the last item is skipped, and this step trims it to "camera、calendar".
        if (sb.length() > 0 && sb.lastIndexOf("、") == sb.length() - 1) {
            sb.deleteCharAt(sb.length() - 1);
        }

        String perm = activity.getString(R.string.permission_prefix, sb.toString());

        // Descriptions go through the same joining, duplicate check and trailing-separator trim as
        // the labels above.
        StringBuilder suffix = new StringBuilder();
        for (PermissionObj permission : perms) {
            String tSuffix = permission.getPermissionDescription();
            if (suffix.indexOf(tSuffix) < 0) {
                if (perms.indexOf(permission) == perms.size() - 1) {
                    suffix.append(tSuffix);
                } else {
                    suffix.append(tSuffix);
                    suffix.append("、");
                }
            }
        }
        if (suffix.length() > 0 && suffix.lastIndexOf("、") == suffix.length() - 1) {
            suffix.deleteCharAt(suffix.length() - 1);
        }
        // The joined descriptions are wrapped in permission_suffix, and then the prefix and suffix
        // are combined through permission_pre_suf into the dialog message.
        suffix = new StringBuilder(
                activity.getString(R.string.permission_suffix, suffix.toString()));

        dialog = BTDialog.createCommonDialog(activity, activity.getString(title),
                activity.getString(R.string.permission_pre_suf, perm, suffix.toString()),
                R.layout.bt_custom_hdialog, false, activity.getString(okRes),
                activity.getString(cancelRes), new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        dismissDialog();
                        if (PermissionRationaleDialog.this.goToSettings) {
                            // The application-details settings action with this package's URI
                            // opens the app's own settings page. The result comes back to the
                            // activity under requestCode.
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", PermissionRationaleDialog.this.activity.getPackageName(), null);
                            intent.setData(uri);
                            PermissionRationaleDialog.this.activity.startActivityForResult(intent, PermissionRationaleDialog.this.requestCode);
                        } else {
                            // Re-requests the same PermissionObj list directly, with no further
                            // rationale step.
                            PermissionTool.directRequestPermissions(PermissionRationaleDialog.this.activity, requestCode,
                                    PermissionRationaleDialog.this.permissions);
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        dismissDialog();
                        // Only activities implementing PermissionCallbacks are told about the
                        // refusal; any other activity just sees the dialog close.
                        if (PermissionRationaleDialog.this.activity != null && PermissionRationaleDialog.this.activity instanceof PermissionTool.PermissionCallbacks) {
                            try {
                                String[] perms = PermissionObj.getPermissions(PermissionRationaleDialog.this.permissions);
                                // getPermissions returns null for an empty list, so the denied
                                // list passed on is then null as well.
                                if (perms == null) {
                                    ((PermissionTool.PermissionCallbacks) PermissionRationaleDialog.this.activity).onPermissionsDenied(requestCode, null, true);
                                } else {
                                    ((PermissionTool.PermissionCallbacks) PermissionRationaleDialog.this.activity).onPermissionsDenied(requestCode, Arrays.asList(perms), true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Does nothing while the activity is finishing or when the dialog is already showing, so
     * repeated calls show it once.
     */
    void showDialog() {
        if(activity != null && !activity.isFinishing()){
            if(dialog != null && !dialog.isShowing()){
                dialog.show();
            }
        }
    }

    /**
     * Dismisses only a showing dialog and skips the call once the activity is finishing.
     */
    void dismissDialog() {
        if(activity != null && !activity.isFinishing()){
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }
}
