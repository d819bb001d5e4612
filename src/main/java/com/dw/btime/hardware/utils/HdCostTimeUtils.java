/*
 * Declares a log tag and a static timing map; both timing methods have empty bodies.
 */
package com.dw.btime.hardware.utils;

import java.util.HashMap;

public class HdCostTimeUtils {

    public static  final  String TAG = "COST_TIME";

    public static HashMap<Long, Long> sCostTime;

    public static void putStartTime(long time){
    }
    public static void printCostTime(long time){
    }
}
