/*
 * Null-safe emptiness checks for lists, treating null and an empty list alike.
 */
package com.dw.btime.util;

import java.util.List;

public class CollectionUtils {

    public static boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public static boolean notEmpty(List list) {
        return list != null && !list.isEmpty();
    }

}
