/*
 * Maps null or empty input to the empty string and returns any other string unchanged.
 */
package com.dw.btime.hardware.utils;

import android.text.TextUtils;

public class StringUtils {

    public static String getNoNullString(String value){
        if(TextUtils.isEmpty(value)){
            return "";
        }else{
            return value;
        }
    }
}
