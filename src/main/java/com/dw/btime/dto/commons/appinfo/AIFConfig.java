/*
 * Holds string constants whose values are key names such as "mall_switch" and "rn_switch",
 * gathered in one class with no state and no methods. Each value is fixed text, so code that looks
 * a key up by these strings matches only the exact characters, case included. The value, not the
 * constant name, is what is compared, and several names differ from their values.
 */
package com.dw.btime.dto.commons.appinfo;

/**
 * Used only as a holder; every member is public static final, so nothing here changes at run time.
 */
public class AIFConfig {
    public static final String MOD_AINVITE_PARENT_V1 = "invite_parent_v1";
    public static final String MOD_INVITATION_ALERT_SHEET_VISIBLE = "invitation_alert_sheet_visible";
    public static final String MOD_FILE_FAILED_USE_MD5_TIMES = "file_failed_use_md5_times";
    public static final String MOD_USE_REGION_FILE = "use_region_file";
    public static final String ACTIVITY_TITLEBAR_SEARCH_SWITCH = "activity_titlebar_search_switch";
    public static final String FD_SWITCH = "fd_switch";
    public static final String MOD_QBB_LOG_TRACK = "qbb_log_track";
    public static final String AUTHORING_DIRECT_EDITOR_SWITCH = "authoring_direct_editor_switch";
    /**
     * The name says COMMUNITY_FEED_POST_CREATETIME_SHOW, but the value is the shorter
     * "com_feed_post_time_show".
     */
    public static final String COMMUNITY_FEED_POST_CREATETIME_SHOW = "com_feed_post_time_show";
    public static final String MOD_USER_MEMBERSHIP_CENTER = "user_membership_center";
    public static final String MOD_PARENT_ASSIST_SECTION_VISIBLE = "parent_assist_section_visible";
    public static final String MOD_HTTP_DNS_SWITCH = "http_dns_switch";
    public static final String MOD_HTTPS_FAILED_USE_HTTP_WEB = "https_failed_use_http_web";
    public static final String MOD_HTTPS_FAILED_TRUST_ALLOWED = "https_failed_trust_allowed";
    public static final String MOD_USER_AVATAR_HAT_TIGER = "user_avatar_hat_tiger";
    /**
     * These three keys differ only by their "_v1", "_v2" and "_v3" suffixes, so each is a separate
     * key.
     */
    public static final String MOD_TV_SHOUFA_V1 = "tv_shoufa_v1";
    public static final String MOD_TV_SHOUFA_V2 = "tv_shoufa_v2";
    public static final String MOD_TV_SHOUFA_V3 = "tv_shoufa_v3";
    public static final String MOD_LITCLASS = "litclass_switch";
    /**
     * 控制展示商城模块
     */
    public static final String MOD_MALL_SWITCH = "mall_switch";

    public static final String RN_SWITCH = "rn_switch";

    public static final String MOD_MALL_BOTTOM_TITLE = "mall_bottom_title";

    /**
     * 商城主页是否使用RN的开关
     */
    public static final String RN_MALL_MAINPAGE_SWITCH = "rn_mall_mainpage_switch";

    /**
     * 是否展现生活频道
     */
    public static final String MOD_LIFE_SWITCH = "life_switch";

    public static final String SUPERIOR_HOME_RN_BUNDLE = "superior_home_rn_bundle";

    /**
     * 商城的推荐送礼开关控制
     */
    public static final String MOD_RECOMMEND_FOR_GIFT_SWITCH = "recommend_for_gift";
    // Android的热修复控制字段
    public static final String ANDROID_HOT_FIX_SUPPORT = "android_hot_fix_support";
    // 二维码功能开关
    public static final String QRCODE_FUNCTION_SWITCH = "qrCode_function_switch";
    // Android的Camera2接口支持
    public static final String ANDROID_CAMERA2_API_SUPPORT = "android_camera2_api_support";
    // 隐私协议版本号
    public static final String PRIVACYPOLICY_DIALOG_VERSION = "privacypolicy_dialog_version";
    public static final String MOD_TEST = "test";
    // 高清图上传开关
    public static final String HDIMAGE_UPLOAD_SWITCH="hdimage_upload_switch";
    /**
     * The value is only two characters long, unlike the snake_case keys around it.
     */
    public static final String MOD_DEFAULT = "df";
    public static final String MOD_ACTIVITY_GET_MODE = "activity_get_mode";

    public static final String MOD_GUIDE_OVERLAY_INDEX = "guide_overlay_index";


}
