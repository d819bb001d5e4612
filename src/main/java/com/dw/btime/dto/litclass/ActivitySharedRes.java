/*
 * Extends CommonRes with a single shared Activity, an Integer right value and a className string,
 * each readable through getters only.
 */
package com.dw.btime.dto.litclass;

import com.bravero.webser.litclass.api.Activity;
import com.bravero.webser.commons.api.CommonRes;

public class ActivitySharedRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    /**
     * Null when unset; unboxing it to int throws NullPointerException.
     */
    private Integer right;

    public Integer getRight() {
        return right;
    }

    private String className;

    public String getClassName() {
        return className;
    }
}
