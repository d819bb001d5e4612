/*
 * Builds a new Gson with default settings on every call.
 */
package com.bravero.webser.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {

    public static Gson createGson() {
        return new GsonBuilder().create();
    }
}
