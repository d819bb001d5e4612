/*
 * Declares two permission name constants as static strings, grouped in a nested permission class.
 */
package com.dw.btime;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.dw.btime.permission.MIPUSH_RECEIVE";
        public static final String btime = "getui.permission.GetuiService." + "com.dw.btime";

    }
}
