/*
 * Integer codes for jump targets: evaluation list, evaluation detail and birth package.
 */
package com.dw.btime.parentassist;

public class ParentAssistJumpType {
    public static final int TYPE_EVALUATION_LIST = 1;
    public static final int TYPE_EVALUATION_DETAIL = 2;
    public static final int TYPE_BIRTH_PACKAGE = 3;
}
