/*
 * Integer codes for why the evaluation detail screen opens; TYPE_FROM_DONE follows a finished
 * quiz.
 */
package com.dw.btime.parentassist;

public class ParentAssistEvaluationDetailType {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_FROM_DONE = 1;
    public static final int TYPE_FROM_JUMP_MSG = 2;
    public static final int TYPE_FROM_JUMP_MILE_STONE = 3;
}
