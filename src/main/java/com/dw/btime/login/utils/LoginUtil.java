/*
 * Static helpers for the login screens: one splits a combined area code and phone string, the
 * other reports whether the privacy policy switch is set to the separate page mode.
 */
package com.dw.btime.login.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.dto.auth.IAuth;
import com.dw.btime.engine.BTEngine;

public class LoginUtil {

    /**
     * Splits only when phoneNumber is empty and areaCode holds the divider, not at its start,
     * giving exactly two parts; those parts are returned in string order, otherwise {phoneNumber,
     * areaCode}. split treats the divider as a regular expression.
     */
    public static String[] formatPhoneAndAreaCode(@NonNull Context context, @Nullable String phoneNumber, @NonNull String areaCode) {
        if (TextUtils.isEmpty(phoneNumber)) {
            String divide = context.getString(R.string.str_area_code_phone_divide);
            if (!TextUtils.isEmpty(areaCode) && areaCode.contains(divide) && !areaCode.startsWith(divide)) {
                String[] formatCodeAndPhone = areaCode.split(divide);
                if (formatCodeAndPhone != null && formatCodeAndPhone.length == 2) {
                    return formatCodeAndPhone;
                }
            }
        }
        return new String[]{phoneNumber, areaCode};
    }

    public static boolean isRegisterPolicyPage() {
        // True only when the stored switch equals the PAGE type.
        return BTEngine.singleton().getSpMgr().getPrivacyPolicySwitch() == IAuth.Privacy_Policy_Type.PAGE.intValue();
    }
}
