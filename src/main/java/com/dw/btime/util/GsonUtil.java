package com.dw.btime.util;

import com.google.gson.JsonSyntaxException;

/** The app's Gson set-ups; see {@link com.dw.btime.core.utils.GsonUtil}. */
public class GsonUtil extends com.dw.btime.core.utils.GsonUtil {

    /** The object parsed from json, or null when json is empty or not of that shape. */
    public static <T> T convertJsonToObj(String json, Class<T> cls) {
        try {
            return createGson().fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }
}
