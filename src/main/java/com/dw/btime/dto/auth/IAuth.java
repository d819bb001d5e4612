/*
 * Holds the Integer constants TEXT, which is 0, and PAGE, which is 1; they are boxed, so compare
 * them with equals.
 */
package com.dw.btime.dto.auth;

public class IAuth {

    public static class Privacy_Policy_Type {
        public static final Integer TEXT = 0;
        public static final Integer PAGE = 1;
    }
}
