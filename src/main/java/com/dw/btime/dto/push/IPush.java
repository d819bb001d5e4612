/*
 * Groups the string and integer constants used for push handling. These are API paths for turning
 * push off and on for particular senders, action codes, push type codes, priority levels, sender
 * ids, and nested groups of message and action types. The class holds no state and defines no
 * methods.
 */
package com.dw.btime.dto.push;

public class IPush {
    public static final String APIPATH_APNS_OFF = "/apns/off";
    public static final String APIPATH_APNS_ON = "/apns/on";
    public static final String APIPATH_PUSH_OFF = "/push/off";
    public static final String APIPATH_PUSH_ON_GETUI = "/push/on/getui";
    public static final String APIPATH_PUSH_ON_XIAOMI = "/push/on/xiaomi";
    public static final String APIPATH_PUSH_ON_HUAWEI = "/push/on/huawei";

    public static final int PUSH_ACTION_NONE = 0;
    public static final int PUSH_ACTION_MSG = 1;
    public static final int PUSH_ACTION_NEWS = 2;
    public static final int PUSH_ACTION_FORUM = 3;
    public static final int PUSH_ACTION_IM = 4;

    /**
     * Push type codes run in sequence from 10000 to 10007, so they never overlap the action codes
     * 0 to 4.
     */
    public static final int PUSH_TYPE_SYSNOTI = 10000;
    public static final int PUSH_TYPE_MSG = 10001;
    public static final int PUSH_TYPE_NEWS = 10002;
    public static final int PUSH_TYPE_FORUM = 10003;
    public static final int PUSH_TYPE_LIBRARY = 10004;
    public static final int PUSH_TYPE_COMMUNITY = 10005;
    public static final int PUSH_TYPE_MAIMAI = 10006;
    public static final int PUSH_TYPE_IM = 10007;

    public static class Priority {
        public static final int INSTANT = 0;
        public static final int NORMAL = 1;
        public static final int LOW = 2;
    }

    /**
     * Sender ids run from 0 to 6 with no gaps and no repeats.
     */
    public static final int SENDER_APNS = 0;
    public static final int SENDER_BCCS = 1;
    public static final int SENDER_XINGE = 2;
    public static final int SENDER_GETUI = 3;
    public static final int SENDER_XIAOMI = 4;
    public static final int SENDER_HUAWEI = 5;
    public static final int SENDER_HUAWEI_HMS = 6;

    /**
     * The message type values skip 2, so only 1 and 3 are defined.
     */
    public static class HWHMSMessageType {
        public static final int TC = 1;
        public static final int TZL = 3;
    }

    public static class HWHMSActionType {
        public static final int SeifDef = 1;
        public static final int OpenUrl = 2;
        public static final int OpenApp = 3;
    }

}
