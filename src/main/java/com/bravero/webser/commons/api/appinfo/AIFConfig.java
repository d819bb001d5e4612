/*
 * String keys for app-info configuration: two mode values and a set of switch or setting names.
 * The class holds only public constants, so callers match on these exact strings, and changing a
 * value changes the key for every user of the constant, not just its name.
 */
package com.bravero.webser.commons.api.appinfo;

public class AIFConfig {
    public static final String MOD_TEST                                     = "test";
    public static final String MOD_DEFAULT                                  = "df";

    /**
     * HDIMAGE_UPLOAD_SWITCH is the one key here without the MOD_ prefix in its name, but its value
     * keeps the same lowercase, underscore style.
     */
    public static final String HDIMAGE_UPLOAD_SWITCH                        = "hdimage_upload_switch";
    public static final String MOD_USE_REGION_FILE                          = "use_region_file";
    public static final String MOD_GUIDE_OVERLAY_INDEX                      = "guide_overlay_index";    //引导浮层触发时机
    public static final String MOD_FILE_FAILED_USE_MD5_TIMES                = "file_failed_use_md5_times";
    public static final String MOD_HTTP_DNS_SWITCH                          = "http_dns_switch";
    public static final String MOD_LITCLASS                                 = "litclass_switch";        //小班课开关
    /**
     * The three tv_shoufa keys differ only in their v1 to v3 suffix, so each version is matched as
     * its own key.
     */
    public static final String MOD_TV_SHOUFA_V1                             = "tv_shoufa_v1";   //时光tv首发版本1
    public static final String MOD_TV_SHOUFA_V2                             = "tv_shoufa_v2";   //时光tv首发版本2
    public static final String MOD_TV_SHOUFA_V3                             = "tv_shoufa_v3";   //时光tv首发版本3
    /**
     * The constant is named MOD_AINVITE_PARENT_V1 while its value is invite_parent_v1, and
     * matching goes by the value.
     */
    public static final String MOD_AINVITE_PARENT_V1                        = "invite_parent_v1";   //相对关系邀请功能
    public static final String MOD_USER_AVATAR_HAT_TIGER                    = "user_avatar_hat_tiger";  //宝宝生肖虎头像
    public static final String MOD_MALL_SWITCH                              = "mall_switch";            //商城开关
    public static final String MOD_LIFE_SWITCH                              = "life_switch";            //生活开关
    public static final String MOD_MALL_BOTTOM_TITLE                        = "mall_bottom_title";      //底部文案
    public static final String MOD_ACTIVITY_GET_MODE                        = "activity_get_mode";      //活动获取数据
    public static final String MOD_PARENT_ASSIST_SECTION_VISIBLE            = "parent_assist_section_visible";      //育儿教程板块
    public static final String MOD_INVITATION_ALERT_SHEET_VISIBLE           = "invitation_alert_sheet_visible";     //邀请家人提醒浮层
    /**
     * Two separate keys cover https failure handling; their values differ after the https_failed_
     * prefix, so each setting is read on its own.
     */
    public static final String MOD_HTTPS_FAILED_TRUST_ALLOWED               = "https_failed_trust_allowed";         //https失败时的配置
    public static final String MOD_HTTPS_FAILED_USE_HTTP_WEB                = "https_failed_use_http_web";
    public static final String MOD_QBB_LOG_TRACK                            = "qbb_log_track";      //log跟踪
    public static final String MOD_USER_MEMBERSHIP_CENTER                   = "user_membership_center"; //会员中心
}
