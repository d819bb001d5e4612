package com.dw.btime;

/**
 * Start-up timings (SystemClock.elapsedRealtime values, in ms) that MyApplication and Launcher fill
 * in for the first-start metric.
 */
public class PerformanceVariable {
    public static long application_onCreate_start_time;
    public static long application_onCreate_end_time;
    public static long launch_resume_time;
}
