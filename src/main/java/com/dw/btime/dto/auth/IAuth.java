package com.dw.btime.dto.auth;

public class IAuth {

    public static class Privacy_Policy_Type {
        public static final int TEXT = 0;
        public static final int PAGE = 1;
    }
}
