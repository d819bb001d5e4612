// Stand-in for a class of the maker's photo/video engine library (com.dw.bcap), which is not in this repository: parameter checks.
package com.dw.bcap.base;

public final class TParamChecker {
    private TParamChecker() {}

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
