/*
 * Holds the shared string keys, message names, numeric codes and page addresses that the hardware
 * screens use to pass data through intents and bundles. In the shown code, HdWifiListActivity uses
 * S_KEY_SSID for the SSID it receives and returns, and S_CHOOSE_WIFI_REQUEST_ID (10) as its
 * request code. That code differs from every code in IHDRequestCode.
 */
package com.dw.btime.hardware;

public class IHDConst {
    public static final String TAG="BluetoothDevice";
    public static final String TAG_IM="BluetoothDevice_Im";

    /**
     * Key names are plain strings, so a sender and a receiver must use the same constant for a
     * value to be found.
     */
    public static final String S_KEY_HD_UID = "hdUid";
    /** 账户引导页 info */
    public static final String S_KEY_BIND_INFO="bind_info";
    /** 添加闹钟 address */
    public static final String S_KEY_ADDRESS="address";
    /** 闹钟 tag */
    public static final String S_KEY_ALARM_TAG="alarm_tag";
    /** 闹钟content */
    public static final String S_KEY_ALARM_CONTENT="larm_content";

    /** 闹钟 repeat */
    public static final String S_KEY_ALARM_REPEAT="alarm_repeat";
    /** 闹钟设置模式 */
    public static final String S_KEY_ALARM_SET_MODE="alarm_set_mode";
    /** 闹钟 id */
    public static final String S_KEY_ALARM_ID="alarm_id";

    public static final String S_KEY_BID = "bid";

    /** AI 名称前缀 */
    public static final String S_PRE_AI_NAME="QBB_Story";
    public static final String S_PRE_AI_NAME1="_";
    /** productId */
    public static final String S_KEY_PRODUCT_ID="productId";

    public static final String S_PRE_HTTP="http";
    /**
     * Keys for paged requests: a start position or start id, a list id and the number of items to
     * fetch.
     */
    public static final String S_KEY_START_INDEX="startIndex";
    public static final String S_KEY_START_ID="startId";
    public static final String S_KEY_LIST_ID="listId";
    public static final String S_KEY_COUNT="count";

    public static final String S_KEY_THEME_TITLE="themeTitle";
    public static final String S_KEY_THEME_TYPE="themeType";
    public static final String S_KEY_THEME_DES="themeDes";
    public static final String S_KEY_THEME_ID="themeId";
    public static final String S_KEY_ALBUM_ID="albumId";
    public static final String S_KEY_THEME_PICTURE="themePicture";
    public static final String S_KEY_TYPE="type";
    public static final String S_KEY_HABIT_ID="hId";

    public static final String S_KEY_AUDIO_TITLE="audioTitle";
    public static final String S_KEY_AUDIO_SECRET="audioSecret";
    public static final String S_KEY_AUDIO_ID="audioId";

    public static final String S_KEY_RECOMMEND_DATA="recommend";
    public static final String S_KEY_MORE_DATA="more";

    public static final String S_KEY_TOAST_CONTENT="toast_content";

    public static final String S_KEY_DEVICE_ID="deviceId";
    /**
     * Used both ways by the Wi-Fi chooser, for the extra it is opened with and for the extra in
     * its result.
     */
    public static final String S_KEY_SSID="ssid";
    public static final String S_KEY_PASSWORD="password";
    public static final String S_KEY_DEVICE_SN="deviceSn";
    public static final String S_KEY_ROOM_ID="roomId";
    public static final String S_KEY_CONTENT="content";
    public static final String S_KEY_PLAYMODE="playmode";
    public static final String S_KEY_FROM="from";

    /**
     * Names of in-app messages. Each value must stay unique so that listeners do not receive the
     * wrong message.
     */
    public static final String S_MESSAGE_DESTROY_ACTIVITY="s_message_destroy_activity";
    public static final String S_MESSAGE_CHANGE_DEVICE="s_message_change_device";
    public static final String S_MESSAGE_CHANGE_DEVICE_RESULT="s_message_change_device_result";
    public static final String S_MESSAGE_WIFI_CHANGE="s_message_wifi_change";
    public static final String S_MESSAGE_HOME_REFRESH="s_message_home_refresh";
    public static final String S_MESSAGE_UPDATE_DEVICE="s_message_update_device";
    public static final String S_MESSAGE_UPDATE_DEVICE_STATUS="s_message_update_device_status";
    public static final String S_MESSAGE_UPDATE_CONFIG="s_message_update_config";
    public static final String S_MESSAGE_UPDATE_LIST_FOR_PRE_EDUCATION = "s_message_update_list_for_pre_education";

    public static final String S_MESSAGE_RELATE_BABY = "S_MESSAGE_RELATE_BABY";

    public static final String HD_PLAY_TIME_DEFAULT="2030";
    public static final String S_KEY_PLAY_TIME="#time#";


    /**
     * Same text that Android's WifiManager reports when the current network name cannot be read.
     */
    public static final String S_UNKNOWN_SSID="<unknown ssid>";
    /** choose wifi */
    public static final int S_CHOOSE_WIFI_REQUEST_ID=10;
    public static final int S_MAX_RANDOM_VALUE=1000;
    //默认每次获取20条数据
    public static final int S_DEFAULT_REQUEST_COUNT_SIZE=20;

    /**
     * A smaller page size of 10, alongside the default of 20 declared above.
     */
    public static final int S_DEFAULT_REQUEST_COUNT_SIZE_10=10;
    public static final int S_DEFAULT_SYNC_REQUEST_ID=-1000;

    /**
     * Two-value codes, 0 or 1, for where a flow started and for an off or on switch.
     */
    public static final int S_FROM_BIND=0;
    public static final int S_FROM_NET=1;
    public static final int S_SWITCH_OFF=0;
    public static final int S_SWITCH_ON=1;

    /*
     * 会话跳转
     * 0:新增引导页
     * 1:创建会话页
     * 2:专辑页
     * 3:详情页(设置)
     * 4:主tab
     * 5:WiFi配置
     * 6:H5 绑定到网络
     */
    /**H5 绑定到网络*/
    public static final int S_FROM_BIND_H5=6;
    /**WiFi配置*/
    public static final int S_FROM_CHOOSE_WIFI=5;
    /**主tab*/
    public static final int S_FROM_MAIN_TAB=4;
    /**详情页(设置)*/
    public static final int S_FROM_SETTING=3;
    /**专辑页*/
    public static final int S_FROM_ALBUM=2;
    /**创建会话页*/
    public static final int S_FROM_MAIN=1;

    /**
     * Unlike the addresses below, this one is neither final nor initialised here, so it reads as
     * null until some code assigns it.
     */
    public static String S_H5_GUIDE_QBB6_URL;
    /**
     * Fixed web page addresses for the guide, help and service policy pages.
     */
    public static final String S_H5_GUIDE="https://www.app.example/common/staticPage/littleBuddy";
    public static final String S_H5_HELP="https://www.app.example/common/staticPage/littleBuddyHelp";
    public static final String S_H5_SERVER_POLICY="https://static.app.example/cnt0/html/app/littleBuddy/protocol.html";

}
