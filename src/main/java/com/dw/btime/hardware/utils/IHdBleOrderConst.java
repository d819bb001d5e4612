/*
 * Holds byte codes for the type and sub-type fields of BLE write frames, bind-status values,
 * timing values and integer status codes. Sub-type values repeat across types, so a sub-type only
 * has meaning together with its type.
 */
package com.dw.btime.hardware.utils;

public class IHdBleOrderConst {
    public final static byte S_WRITE_TYPE_MODE = 1;
    public final static byte S_WRITE_TYPE_CONFIG = 2;
    /**
     * setMode函数
     */
    public final static byte S_WRITE_SUB_MODE_BIND = 1;
    public final static byte S_WRITE_SUB_MODE_NET = 2;

    /**
     * setConfig函数
     */
    public final static byte S_WRITE_SUB_CONFIG_SSID = 1;
    public final static byte S_WRITE_SUB_CONFIG_PASSWORD = 2;
    public final static byte S_WRITE_SUB_CONFIG_START = 3;

    /**
     * Same value 2 as S_WRITE_SUB_MODE_NET and S_WRITE_SUB_CONFIG_PASSWORD.
     */
    public final static byte S_WRITE_SUB_DISCONNECT = 2;

    public final static byte S_WRITE_BIND_STATUS_FAIL_VALUE = 0;
    public final static byte S_WRITE_BIND_STATUS_SUCCESS_VALUE = 1;

    public final static byte S_WRITE_SUB_BIND_STATUS = 3;

    public final static byte S_WRITE_TYPE_OTHER = 3;
    public final static byte S_WRITE_SUB_UID = 1;

    /**
     * common
     */
    public final static long S_READ_INTERVAL = 500;
    public final static long S_WRITE_INTERVAL = 100;
    public final static long S_WRITE_TIME = 10;
    /**
     * Five times S_WRITE_TIME, which gives 50.
     */
    public final static long S_MAX_TIME = S_WRITE_TIME * 5;

    /**
     * status
     */
    public final static int S_READ_STATUS_WIFI_DEFAULT = 0;
    public final static int S_READ_STATUS_WIFI_INIT = 1;
    public final static int S_READ_STATUS_WIFI_CONNECTING = 2;
    public final static int S_READ_STATUS_WIFI_CONNECTED = 3;
    public final static int S_READ_STATUS_AUTH_ING = 4;
    public final static int S_READ_STATUS_AUTH = 5;
    /**
     * 0x80 sets only the top bit of a byte, apart from the 0 to 5 sequence.
     */
    public final static int S_READ_STATUS_WIFI_DISCONNECT = 0x80;
}
