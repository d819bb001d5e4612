/*
 * Request codes for the hardware screens' activity results, numbered 17 to 24 so each code
 * identifies one kind of result and none equals the Wi-Fi chooser's 10.
 */
package com.dw.btime.hardware;

public class IHDRequestCode {
    public static final int S_REQUEST_CODE_SLEEP_ALBUM=17;
    public static final int S_REQUEST_CODE_PRE_EDUCATION=18;
    public static final int S_REQUEST_CODE_ASSIST=19;

    public static final int S_REQUEST_CODE_ALARM_ADD=20;
    public static final int S_REQUEST_CODE_ALARM_REPEAT=21;
    public static final int S_REQUEST_CODE_ALARM_TAG=22;
    public static final int S_REQUEST_CODE_ALARM_AUDIO=23;
    public static final int S_REQUEST_CODE_PLAY_MODE=24;
}
