/*
 * Holds one permission request: the permission name, the text explaining why it is needed, and a
 * refuse type that starts at REFUSE_DEFAULT. The static helpers serve the rationale dialog.
 * getPermissions turns a list of these into the name array used for callbacks. getPermissionStr
 * maps a manifest permission to a shared group label, so related permissions can be named once in
 * a message.
 */
package com.dw.btime.permission;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;

import com.dw.btime.R;

import java.util.List;

public class PermissionObj {
    /**
     * Values stored by setRefuseType; this class only stores them and does not interpret them.
     */
    public static int REFUSE_DEFAULT = 0;
    public static int REFUSE_TYPE_NEW_PERMISSION = 1;
    public static int REFUSE_TYPE_APPOPS = 2;
    public static int REFUSE_TYPE_BOTH = 3;
    private int refuseType = REFUSE_DEFAULT;
    private String permission;
    private String permissionDescription;

    public PermissionObj() {
    }

    public PermissionObj(String permission, String permissionDescription) {
        this.permission = permission;
        this.permissionDescription = permissionDescription;
    }

    public int getRefuseType() {
        return refuseType;
    }

    public void setRefuseType(int refuseType) {
        this.refuseType = refuseType;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getPermissionDescription() {
        return permissionDescription;
    }

    public void setPermissionDescription(String permissionDescription) {
        this.permissionDescription = permissionDescription;
    }

    /**
     * A null or empty list gives null, not an empty array, so callers must check for null, as
     * PermissionRationaleDialog does. An entry without a permission yields a null element.
     */
    public static String[] getPermissions(List<PermissionObj> permissions) {
        if (permissions == null || permissions.isEmpty()) {
            return null;
        }

        String[] temp = new String[permissions.size()];
        for (int i = 0; i < permissions.size(); i++) {
            PermissionObj permissionObj = permissions.get(i);
            temp[i] = permissionObj.getPermission();
        }
        return temp;
    }

    /**
     * Related permissions return the same label. For example, READ_CALENDAR and WRITE_CALENDAR
     * both give the calendar string, which lets the dialog show it once. Any permission not listed
     * returns null and is left out of the message. Because this is a switch on a String, a null
     * perm throws NullPointerException.
     */
    public static String getPermissionStr(@NonNull Context context, String perm) {
        switch (perm) {
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                return context.getResources().getString(R.string.permission_calendar);
            case Manifest.permission.CAMERA:
                return context.getResources().getString(R.string.permission_camera);
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return context.getResources().getString(R.string.permission_location_network);
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return context.getResources().getString(R.string.permission_location_gps);
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
                return context.getResources().getString(R.string.permission_contact);
            case Manifest.permission.RECORD_AUDIO:
                return context.getResources().getString(R.string.permission_audio_record);
            case Manifest.permission.READ_PHONE_STATE:
                return context.getResources().getString(R.string.permission_phone_info);
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
            // This permission is matched by its literal name rather than a Manifest constant.
            case "com.android.voicemail.permission.ADD_VOICEMAIL":
            case Manifest.permission.USE_SIP:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
                return context.getResources().getString(R.string.permission_phone);
            case Manifest.permission.BODY_SENSORS:
                return context.getResources().getString(R.string.permission_body_sensors);
            case Manifest.permission.SEND_SMS:
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case Manifest.permission.RECEIVE_MMS:
                return context.getResources().getString(R.string.permission_sms);
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return context.getResources().getString(R.string.permission_external_storage);
            default:
                return null;
        }
    }
}
