/*
 * Defines the integer codes used in messages with the AI story device: command categories,
 * playback actions, results, network and battery states, alarm edits, request and response message
 * types, pose states, status message types and play modes. Each nested class holds only public
 * static final int fields, so the values are compile-time constants usable as switch labels. Each
 * class has its own numbering, so the same number means different things in different groups; for
 * example, 3 is PAUSE in MusicStatusType and LOW in BattetyStatusType.
 */
package com.dw.btime.dto.hardware.im;

public interface IAIStory {
    /**
     * Values run from 1 to 6; none of them uses 0.
     */
    class AISCmdType {
        /**
         * AIS_COMMAND 代表服务器发送 AIS 状态变更请求
         */
        public static final int AIS_COMMAND = 1;
        /**
         * AIS_RESPONSE 表示AIS客户端针对命令类型消息的响应
         */
        public static final int AIS_RESPONSE = 2;
        /**
         * AIS_STATUS_SET 表示 AIS 状态主动上报
         */
        public static final int AIS_STATUS_SET = 3;
        /**
         * AIS_STATUS_GET 表示服务器发送获取 AIS 状态请求
         */
        public static final int AIS_STATUS_GET = 4;
        /**
         * AIS_STATUS_RET 表示 AIS 上报的状态对服务器获取请求的返回
         */
        public static final int AIS_STATUS_RET = 5;
        /**
         * AIS_STATUS_COMMONBACK 表示通用回复，无携带数据
         */
        public static final int AIS_STATUS_COMMONBACK = 6;
    }

    class MusicStatusType {
        /**
         * 播放
         */
        public static final int PLAY = 1;
        /**
         * 停
         */
        public static final int STOP = 2;
        /**
         * 暂停
         */
        public static final int PAUSE = 3;
        /**
         * 上一首
         */
        public static final int PREV = 4;
        /**
         * 下一首
         */
        public static final int NEXT = 5;
        /**
         * 选择播放
         */
        public static final int SELECT = 6;
    }

    /**
     * Unlike the other groups in this interface, results start at 0: 0 is success and 1 is
     * failure.
     */
    class ResultStatus {
        /**
         * 成功
         */
        public static final int SUCCESSED = 0;
        /**
         * 失败
         */
        public static final int FAILED = 1;
    }

    class NetStatusType {
        /**
         * 联网
         */
        public static final int CONNECT = 1;
        /**
         * 与服务器断开连接
         */
        public static final int DIS_CONNECT_TO_SERVER = 2;
        /**
         * 与路由器断开连接
         */
        public static final int DIS_CONNECT_TO_ROUTER = 3;
        /**
         * 服务器断开连接
         */
        public static final int DIS_CONNECT_TO_HTTPSERVER = 4;
    }

    /**
     * Battery levels go from HIGH at 1 to LOW at 3, so a larger code means less charge.
     */
    class BattetyStatusType {
        /**
         * 电量高
         */
        public static final int HIGH = 1;
        /**
         * 电量中
         */
        public static final int MID = 2;
        /**
         * 电量低
         */
        public static final int LOW = 3;
    }

    class AISAlarmSetType {
        /**
         * 添加
         */
        public static final int ADD = 1;
        /**
         * 修改
         */
        public static final int UPDATE = 2;
        /**
         * 删除
         */
        public static final int DELETE = 3;
    }

    /**
     * Request message codes run from 1 to 14 without gaps, so a new type needs the next free
     * number, 15, to avoid a clash.
     */
    class AIStoryMessageType {
        public static final int GET_AIS_PLAYINFO = 1;
        public static final int GET_AIS_CONFIG = 2;
        public static final int SET_AIS_CONFIG = 3;
        public static final int GET_AIS_SELFCHECKINFO = 4;

        public static final int SET_AIS_PLAYACTION = 5;
        public static final int SET_AIS_TALKMIURL = 6;
        public static final int GET_AIS_AISTORYINFO = 7;
        public static final int SET_AIS_PLAYMODE = 8;

        public static final int SET_AIS_ALARM = 9;
        public static final int GET_AIS_ALARM = 10;

        /**
         * 设置宝宝名字
         */
        public static final int SET_AIS_BABY = 11;
        public static final int GET_AIS_LISTINFO = 12;

        /**
         * 获取闹钟音乐
         */
        public static final int GET_AIS_ALARM_MUSIC = 13;

        /**
         * 发送绑定关系解除
         */
        public static final int SET_AIS_UNBIND = 14;
    }

    /**
     * Declared out of numeric order. The codes cover 1 to 8, with STAND at 1 and no code for 0.
     */
    class AISPoseStatus {
        public static final int COLLISION = 8;
        public static final int STAND = 1;
        public static final int WOBBLE = 7;
        public static final int HANDSTAND = 6;
        public static final int BACKWARD = 5;
        public static final int FORWARD = 4;
        public static final int RIGHT = 3;
        public static final int LEFT = 2;
    }

    /**
     * Response codes run from 1 to 9 and are numbered separately from AIStoryMessageType, so a
     * request and its response need not share a number; for example, GET_AIS_ALARM_MUSIC is 13
     * while RE_AIS_ALARM_MUSIC is 9.
     */
    class AIStoryResponseType {
        public static final int RE_AIS_COMMONBACK = 1;
        public static final int RE_AIS_PLAYINFO = 2;
        public static final int RE_AIS_CONFIG = 3;
        public static final int RE_AIS_SELFCHECKINFO = 4;
        public static final int RE_AIS_AISTORYINFO = 5;

        public static final int RE_AIS_ALARM = 6;
        public static final int RE_AIS_ALARMBACK = 7;
        public static final int RE_AIS_LISTINFO = 8;
        public static final int RE_AIS_ALARM_MUSIC = 9;
    }

    class AIStoryStatusMessageType {
        public static final int RE_AIS_RECEIPT = 1;//回执
        public static final int RE_AIS_STATUS = 2;
        public static final int SET_AIS_STATUS = 3;
        public static final int GET_AIS_STATUS = 4;
    }

    /**
     * AISAlbumPushData documents its playMode field with these values. The codes run from 1 to 8,
     * skip 9 through 12, and then continue with FESTIVAL at 13 and BEDTIMESTORY at 14.
     */
    class AISPlayMode {
        public static final int CHILDREARING = 1;
        public static final int MYFAVORITES = 2;
        public static final int COLLECT = 3;
        public static final int COAXSLEEP = 4;
        public static final int NIGHTLIGHT = 5;
        public static final int AIDIALOGUES = 6;
        public static final int BLUETOOTH = 7;
        public static final int IDLE = 8;
        /**
         * 节日
         */
        public static final int FESTIVAL = 13;
        public static final int BEDTIMESTORY = 14;

    }

}
