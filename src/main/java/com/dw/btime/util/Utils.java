package com.dw.btime.util;
import com.dw.btime.module.qbb_fun.utils.BTUriUtils;
import java.io.Closeable;

/**
 * Holds app-wide constants and two static helpers. Every member is static, so callers never need
 * an instance.
 */
public class Utils {
    /**
     * These flags are compile-time constants, so classes that read them copy the value in at
     * compile time. Changing one means recompiling every class that uses it, not just this one.
     */
    public static final boolean DEBUG = false;
    public static final boolean OPEN_LOG_UTILS = false;
    public static final String TAG = "btime";
    private static boolean initialized = false;
    public static final String FEEDBACK_SEPARATOR = "%";
    public static final String ACTION_WIFI_CHANGE_4G = "wifi_change_4g";
    public static final String ACTION_4G_CHANGE_WIFI = "4g_change_wifi";
    public static final String ACTION_UPDATE_VACC_TIP = "action_update_vacc_tip";

    /**
     * Zero is the "no id" value for requests and extras. A real id of zero could not be told apart
     * from a missing one.
     */
    public static final int INVALID_REQUEST_ID = 0;
    public static final int INVALID_EXTRA_ID = 0;
    /**
     * Avatars are bounded to 640 by 640 pixels. Covers, event images and forum images allow 1280.
     * Id-card, sale, pregnancy and event-report images allow 800.
     */
    public static final int MAX_AVATAR_WIDTH = 640;
    public static final int MAX_AVATAR_HEIGHT = 640;
    public static final int DEF_AVATAR_RADIUS = 10;
    /**
     * JPEG quality on the 0–100 scale. Avatar, cover and activity images all use 85.
     */
    public static final int AVATAR_JPG_QUALITY = 85;
    public static final int COVER_JPG_QUALITY = 85;

    public static final int MAX_COVER_WIDTH = 1280;
    public static final int MAX_COVER_HEIGHT = 1280;
    public static final int ACTIVYTY_JPG_QUALITY = 85;
    public static final int MAX_IDCARD_WIDTH = 800;
    public static final int MAX_IDCARD_HEIGHT = 800;
    public static final int MAX_SALE_APPLY_WIDTH = 800;
    public static final int MAX_SALE_APPLY_HEIGHT = 800;
    public static final int MAX_PREGNANT_WIDTH = 800;
    public static final int MAX_PREGNANT_HEIGHT = 800;
    public static final int MAX_EVENT_REPORT_WIDTH = 800;
    public static final int MAX_EVENT_REPORT_HEIGHT = 800;
    public static final int MAX_EVENT_IMG_WIDTH = 1280;
    public static final int MAX_EVENT_IMG_HEIGHT = 1280;
    public static final int MAX_FORUM_IMG_WIDTH = 1280;
    public static final int MAX_FORUM_IMG_HEIGHT = 1280;
    /**
     * The smallest and largest sizes for this photo type: 960 and 1280 pixels.
     */
    public static final int MIN_MAMIYIN_PHOTO_SIZE = 960;
    public static final int MAX_MAMIYIN_PHOTO_SIZE = 1280;
    public static final int MAX_IM_EXIF_THUMB_WIDTH = 320;
    public static final int MAX_IM_EXIF_THUMB_HEIGHT = 320;

    public static final int MAX_COMMUNITY_PHOTO_COUNT = 9;
    public static final int MAX_BABY_DYNAMIC_PHOTO_COUNT = 9;
    public static final int USER_HEAD_RADIUS = 7;

    /**
     * 960 by 540 is a 16:9 frame (960 / 540 ≈ 1.78).
     */
    public static final int DEFAULT_VIDEO_WIDTH = 960;
    public static final int DEFAULT_VIDEO_HEIGHT = 540;
    public static final int DEFAULT_VIDEO_PROFILE = 0;
    public static final int DEFAULT_VIDEO_CRF = 26;
    /**
     * 1,280,000 bits per second. The recode ceiling below is exactly twice this at 2,560,000, and
     * the soft limit is 3,000,000.
     */
    public static final int DEFAULT_VIDEO_BITRATE = 1280 * 1000;
    public static final int MAX_VIDEO_RECODE_BITRATE = 2560 * 1000;

    public static final int MAX_IMAGE_WIDTH = 4000;
    /**
     * 3 * 60 * 1000 = 180,000, so the limit is three minutes in milliseconds.
     */
    public static final int MAX_VIDEO_DURATION = 3 * 60 * 1000;
    public static final int MAX_VIDEO_BITRATE_SOFT = 3000000;

    /**
     * Relation codes 0 to 3 are consecutive. _OTHER is 1000, well apart from them, so a range
     * check on 0..3 does not include it.
     */
    public static final int _MOM = 0;
    public static final int _DAD = 1;
    public static final int _GRANDMA = 2;
    public static final int _GRANDPA = 3;
    public static final int _OTHER = 1000;

    public static final int SIZE_MALL_SMALL = 10;
    public static final int SIZE_MALL_COMMON = 11;
    public static final int SIZE_MALL_PRICE_UNIT = 15;
    public static final int SIZE_MALL_PRICE_VALUE = 28;

    /**
     * Test and official hosts come in pairs. Every prefix ends in a slash, so whatever is appended
     * becomes the last path segment. The news pair and the article pair hold identical strings.
     */
    public static final String SHARE_RECIPE_URL_TEST = "http://test.app.example/recipe/";
    public static final String SHARE_RECIPE_URL_OFFICAL = "http://app.example/recipe/";
    public static final String SHARE_RECIPE_PLAN_URL_TEST = "http://test.app.example/recipe/plan/";
    public static final String SHARE_RECIPE_PLAN_URL_OFFICAL = "http://app.example/recipe/plan/";
    public static final String SHARE_EVENT_POST_URL_TEST = "http://test.app.example/event/post/";
    public static final String SHARE_EVENT_POST_URL_OFFICAL = "http://app.example/event/post/";
    public static final String SHARE_EVENT_TOPIC_URL_TEST = "http://test.app.example/event/topic/";
    public static final String SHARE_EVENT_TOPIC_URL_OFFICAL = "http://app.example/event/topic/";
    public static final String SHARE_NEWS_URL_TEST = "http://test.app.example/article/";
    public static final String SHARE_NEWS_URL_OFFICAL = "http://app.example/article/";
    public static final String SHARE_FOOD_URL_TEST = "http://test.app.example/food/";
    public static final String SHARE_FOOD_URL_OFFICAL = "http://app.example/food/";
    public static final String SHARE_ACT_URL_TEST = "http://test.app.example/post/";
    /**
     * Unlike the other official share prefixes, this one uses the www host.
     */
    public static final String SHARE_ACT_URL_OFFICAL = "http://www.app.example/post/";
    public static final String SHARE_ARTICLE_URL_TEST = "http://test.app.example/article/";
    public static final String SHARE_ARTICLE_URL_OFFICAL = "http://app.example/article/";
    public static final String QBB_PRIVACY_POLICY = "https://www.app.example/common/staticPage/privacyPolicy";
    public static final String BBSTORY_UPLOAD_HELP_URL = "https://www.app.example/common/staticPage/uploadPicBbs";
    public static final String BCAMERA_DOWNLOAD_URL = "http://www.app.example/common/staticPage/downloadBaoPai";
    public static final String COMMUNITY_CIVILIZE_RULE = "https://www.app.example/common/staticPage/communityRule";
    public static final String COMMUNITY_EXPERT_APPLY_RULE = "https://www.app.example/common/staticPage/expertRule";
    public static final String MALL_GROBAL_NOTICE_URL = "https://www.app.example/common/staticPage/gmxz";
    public static final String MAMIYIN_GUIDE_URL = "https://www.app.example/common/staticPage/uploadPicInfo";
    public static final String WEIGHT_HEIGHT_H5 = "https://www.app.example/common/staticPage/growthGraphIntro";
    public static final String VIDEO_CLIPPER_DOWNLOAD_URL = "http://www.app.example/apk/app-video-editor.apk";
    public static final String ICON_URL = "https://stlib.app.example/cnt0/icons/msg/group_avatar/app_msg_qq.png";
    public static final String PGNT_WEIGHT_TIP_URL = "qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522commonH5%2522%252C%2522id%2522%253A%25222lv2os0%2522%257D";
    public static final String DIAN_PING_URL = "http://m.dianping.com/wed/mobile/baby/index?cityid=*&source=qbb&utm_source=qbb_qz&utm_medium=innter_page&utm_campaign=m";
    public static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";

    /**
     * QBB_ENV and QBB_URL_VERSION end in "=" and need a value appended, such as one of the env
     * names below. QBB_URL_SOURCE is already a complete name=value pair.
     */
    public static final String QBB_ENV = "env=";
    public static final String QBB_ENV_PRER = "prer";
    public static final String QBB_ENV_PROD = "prod";
    public static final String QBB_ENV_TEST = "test";
    public static final String QBB_URL_SOURCE = "source=qbb";
    public static final String QBB_URL_VERSION = "versioncode=";

    public static final String DEFAULT_PWD = "12345";
    public static final int GUIDE_PAGE_VERSION = 4;

    public static final int ACTIVITY_CLASS_PHOTO = 1;
    public static final int ACTIVITY_CLASS_VIDEO = 2;
    public static final int ACTIVITY_CLASS_AUDIO = 4;
    /**
     * ALL is the bitwise OR of the three classes: 1 | 2 | 4 = 7. Each class is a single bit, so a
     * new class needs the next power of two (8), and ALL would have to become 15 to include it.
     */
    public static final int ACTIVITY_CLASS_ALL = 7;

    public static final String SAVED_FILE_PREFIX = "qbb6_";
    public static final String PUZZLE_FILE_PATH = "QBB6MAX_";
    public static final String DOWNLOADS_PATH = "content://downloads/download";

    public static final String KEY_NAME = "name";
    public static final String KEY_OWNER_ID = "owner_id";
    public static final String KEY_BABY_ID = "bid";
    public static final String KEY_FROM = "from";
    public static final String KEY_GROWTH_ID = "gid";
    public static final String KEY_TYPE = "type";
    public static final String KEY_SCOPE = "scope";
    public static final String KEY_START = "start";
    public static final String KEY_END = "end";
    public static final String KEY_HAS_PHOTO = "hasPhoto";
    public static final String KEY_HAS_VIDEO = "hasVideo";
    public static final String KEY_HAS_AUDIO = "hasAudio";
    public static final String KEY_COUNT = "count";
    public static final String KEY_ORDER = "order";
    public static final String KEY_ITEM_ID = "item_id";
    public static final String KEY_IDS = "ids";
    public static final String KEY_CARE_ID = "careid";
    public static final String KEY_ALBUM_ID = "album_id";
    public static final String KEY_COMMENT_ID = "commentid";
    public static final String KEY_COMMENT_TYPE = "comment_type";
    public static final String KEY_ACTI_ID = "actid";
    public static final String KEY_LOCAL_COMMENT_ID = "lcommentid";
    public static final String KEY_LOCAL_CARE_ID = "lcareid";
    public static final String KEY_LOCAL_ACTI_ID = "lactid";

    public static final String KEY_IM_USER_MSG_GET = "im_user_msg_get";
    public static final String KEY_IM_USER_MSG_GET_ASC = "im_user_msg_get_asc";
    public static final String KEY_IM_SERVICE_MSG_GET = "im_service_msg_get";
    public static final String KEY_IM_SERVICE_MSG_GET_ASC = "im_service_msg_get_asc";
    public static final String KEY_IM_ROOM_MSG_GET = "im_room_msg_get";
    public static final String KEY_IM_ROOM_MSG_GET_ASC = "im_room_msg_get_asc";

    public static final String KEY_IM_USER_MSG_SEARCH = "im_user_msg_search";
    public static final String KEY_IM_SERVICE_MSG_SEARCH = "im_service_msg_search";
    public static final String KEY_IM_ROOM_MSG_SEARCH = "im_room_msg_search";

    public static final String KEY_IM_SHOW_FILED_ICON = "im_show_field_icon";

    public static final String KEY_IM_USER_AVATAR = "im_user_avatar";

    public static final String KEY_IM_UPDATE_USER_MSG = "im_update_user_msg";

    public static final String KEY_INVITE_ID = "invite_id";
    public static final String KEY_INVITE_IS_NEW_BABY = "invite_is_new_baby";
    public static final String KEY_UPDATE_INVITE_BAR = "update_invite_bar";
    public static final String KEY_RELATIVE_UID = "relative_uid";

    public static final String KEY_TASK_ID = "task_id";
    public static final String KEY_TASK_WEEK = "task_week";
    public static final String KEY_REFRESH_TEACHER_LIST = "refresh_teacher_list";
    public static final String KEY_REFRESH_VACC_LIST = "refresh_vacc_list";
    public static final String KEY_REFRESH_PGNT_WEIGHT = "refresh_preg_weight";
    public static final String KEY_REFRESH_GROWTH_LIST = "refresh_growth_list";
    public static final String KEY_REFRESH_RELATIVE_LIST = "refresh_relative_list";
    public static final String KEY_REFRESH_PARENT_TASK_LIST = "refresh_parent_task_list";
    public static final String KEY_REFRESH_MSG_GROUP_LIST = "refresh_msg_group_list";

    public static final String KEY_WECHAT_PAY_RESULT = "wechat_pay_result";
    public static final String KEY_PAY_SUCCEED = "pay_succeed";
    public static final String KEY_PGNT_WEIGHT_ID = "wid";

    public static final String KEY_VACC_CALLBACK = "vacc_call_back";

    public static final String KEY_STATUS = "status";
    public static final String KEY_HISTORY_ID = "history_id";
    public static final String KEY_REPLY_NUM = "reply_num";
    public static final String KEY_REQUEST_ID = "requestId";
    public static final String KEY_SECRET = "secret";
    public static final String KEY_REFRESH = "refresh";
    public static final String NEED_REFRESH = "need_refresh";
    public static final String KEY_IS_DETAIL = "isdetail";

    public static final String KEY_EVENT_TOPIC_ID = "event_topic_id";
    public static final String KEY_EVENT_POST_ID = "event_post_id";
    public static final String KEY_LOCAL_EVENT_POST_ID = "local_event_post_id";
    public static final String KEY_EVENT_NOTICE = "event_notice";

    public static final String KEY_COMMUNITY_POST_ID = "community_post_id";
    public static final String KEY_COMMUNITY_REPLY_ID = "community_reply_id";
    public static final String KEY_COMMUNITY_COMMENT_ID = "community_comment_id";
    public static final String KEY_COMMUNITY_COMMENT_LIKE = "community_comment_like";
    public static final String KEY_COMMUNITY_POST_LIKE = "community_post_like";
    public static final String KEY_COMMUNITY_POST_COLLECT = "community_post_collect";
    public static final String KEY_COMMUNITY_LOCAL_POST_ID = "community_local_post_id";
    public static final String KEY_COMMUNITY_NOTICE = "community_notice";

    public static final String KEY_IDEA_ANSWER_ID = "idea_answer_id";
    public static final String KEY_IDEA_ANSWER_QID = "idea_answer_qid";
    public static final String KEY_IDEA_LOCAL_ANSWER_ID = "idea_local_answer_id";

    public static final String KEY_MALL_COMMENT_ID = "mall_comment_id";
    public static final String KEY_MALL_COMMENT_LIKE = "mall_comment_like";

    public static final String KEY_ERROR_INFO = "error_info";
    public static final String KEY_MONTH = "month";
    public static final String KEY_YEAR = "year";
    public static final String KEY_USE_REMOTE_ID = "im_use_remote_id";
    public static final String KEY_SHARE_TO = "share_to";
    public static final String KEY_SHARE_FROM = "share_from";

    public static final String KEY_SNS_TYPE = "sns_type";
    public static final String KEY_CLEAR_CACHE = "clear_cache";
    public static final String KEY_TREASURY_CONTENT_TYPE = "treasury_content_type";
    public static final String KEY_TREASURY_NEED_GET_CONTENT = "treasury_need_get_content";
    public static final String KEY_HOME_WORK_LOCAL_ID = "key_home_work_local_id";
    public static final String KEY_HOME_WORK_ID = "key_home_work_id";
    public static final String KEY_EVALUATION_DETAIL_CLOSE = "evaluation_list_close";

    public static final String KEY_DOWNLOAD_IS_ALBUM = "download_is_album";
    public static final String KEY_DOWNLOAD_STATE = "download_state";
    public static final String KEY_OPER_STATE = "operate_state";
    public static final String KEY_DOWNLOAD_PROGRESS_TOTAL = "download_progress_total";
    public static final String KEY_UPLOAD_PROGRESS = "upload_progress";
    public static final String KEY_UPLOAD_PROGRESS_TOTAL = "upload_progress_total";
    public static final String KEY_UPLOAD_PROGRESS_UPLOADEDSIZE = "upload_progress_uploaded_size";
    public static final String KEY_UPLOAD_PROGRESS_SCALE = "upload_progress_scale";

    public static final String RESET_AUDIO_PLAY_PROGRESS = "key_audio_play_progress";
    public static final String KEY_COMPLETED_CHAPTER_PLAY_STATE = "key_completed_chapter_play_state";
    public static final String KEY_FROM_COMMENT_TAG = "key_from_comment_tag";
    public static final String KEY_MUSIC_NOT_EXIST = "key_music_not_exist";
    public static final String KEY_SHARE_URL = "share_url";
    public static final String KEY_NEED_RESET_GESTUREPWD = "need_reset_gesture_pwd";


    public static final String KEY_LIT_CLASS_ID = "cid";
    public static final String KEY_LIT_STUDENT_ID = "sid";

    public static final String KEY_COURSE_PAY_RESULT = "key_course_pay_result";
    public static final String KEY_PARENTING_HEAD_TIP_STATUS_CHANGED = "parenting_head_tip_changed";
    public static final String KEY_COURSE_PAY_SUCCESS = "key_course_pay_success_ret";
    public static final String KEY_FAVOR_ITEM_ID = "itemid";
    public static final String IM_RED_COUNT_UPDATE = "im_red_count_update";
    public static final String IM_CHAT_RED_COUNT_CLEAR = "im_chat_red_count_clear";
    public static final String IM_LEAVE_ROOM = "im_leave_room";

    public static final String KEY_DYNAMIC_MSG = "key_dynamic_msg";

    public static final String KEY_MSG_IS_REFRESH = "baby_msg_is_refresh";
    public static final String KEY_UPDATE_ACTIVITY_AFTER_BCAMERA = "update_activity_after_bcamera";
    public static final String KEY_UPDATE_BABYINFO_TYPE = "update_babyinfo_type";

    public static final String KEY_BABY_PRE_DATE = "key_baby_pre_date";
    public static final String KEY_SLIDE_OUT_FROM_VIDEO = "key_slide_out_from_video";

    public static final String KEY_FROM_BACKGROUND = "from_background";
    public static final String KEY_FROM_BABY_DYNAMIC = "from_baby_dynamic";
    public static final String KEY_CLASS_DYNAMIC_MSG = "key_class_dynamic_msg";

    public static final String KEY_COMPLETED = "onlyCompleted";

    public static final String KEY_VERTIFY_ACTIVITY_TYPE = "key_vertify_activity_type";
    public static final int VERTIFY_ACTIVITY_GESTURE_VERTIFY = 1;
    public static final int VERTIFY_ACTIVITY_REGISTER_NEW = 2;
    public static final int VERTIFY_ACTIVITY_RESET_PWD = 3;
    public static final int VERTIFY_ACTIVITY_LOGIN_EMAIL = 4;
    public static final String KEY_FROM_COURSE_DETAIL = "key_from_course_detail";

    public static final String KEY_UPDATE_OWN_INFO = "key_update_own_info";
    public static final String KEY_COMMUNITY_CID = "community_cid";
    public static final String KEY_DAILY_NEWS_SOURCE = "key_parent_news_source";
    public static final String KEY_COMMUNITY_FROM_WELCOME = "community_from_welcome";
    public static final String KEY_COMMUNITY_FROM_USER_RECOMM = "from_community_user_recomm";
    public static final String KEY_COMMUNITY_LOG_TRACK_INFO = "community_log_track_info";

    public static final String KEY_IM_MESSAGE_NOT_IN_CONTACT = "im_message_not_in_contact";
    public static final String KEY_IM_MESSAGE_STATUS = "im_message_status";
    public static final String KEY_IM_REMOTE_ID = "im_remote_id";
    public static final String KEY_IM_LOCAL_ID = "im_local_id";
    public static final String KEY_IM_USER_P2P = "im_user_p2p";
    public static final String IM_MSG_CLEAR = "im_msg_clear";
    public static final String IM_MSG_ARRIVED = "im_message_arrived";
    public static final String IM_MSG_REVOKE = "im_message_revoke";
    public static final String IM_ROOM_USER_UPDATE = "im_room_user_update";
    public static final String IM_ROOM_INFO_UPDATE = "im_room_info_update";
    public static final String IM_RECORD_UPDATE = "im_record_update";
    public static final String IM_OWN_UPDATE = "im_own_user_update";
    public static final String IM_CONNECT_STATUS_CHANGED = "im_connect_status_changed";
    public static final String IM_JOIN_ROOM_ID_LIST = "im_join_room_id_list";
    public static final String IM_NETWORK_STATUS_CHANGED = "im_network_status_changed";
    public static final String IM_UNREAD_MSG_LIST_ARRIVED = "im_unread_msg_list_arrived";
    public static final String KEY_IM_CHECK_CHATING_MSG = "im_check_chating_msg";

    public static final int CHANNEL_LIANTONG = 1009;

    public static final String MEIZU_M9 = "M9";

    /**
     * Not final. As a static boolean it is false until something assigns it.
     */
    public static boolean isAllowPlayVideoIn4G;
    public static final String[] DO_NOY_PLAY_VIDEO_DEVICES = new String[]{"L50t", "C6902", "LT29i", "C6603", "GT-I8552", "vivo Y13L"
            , "GT-S7572", "SCH-I739", "L36h", "SM-G3502C", "GT-S7508", "SCH-I699I", "L35h", "GT-I8262D"
            , "SM-G3509I", "SCH-I829", "SM-G3139D", "M35h", "HUAWEI G750-T01", "SCH-I869", "XM50t", "SCH-I679", "C6802"
            , "SM-G3502I", "1107", "S7562", "SM-G3508J", "SCH-I879", "SM-G3819D"};

    /**
     * 1 * 30 * 60 * 1000 = 1,800,000 ms, which is thirty minutes. This product fits in an int and
     * is widened only on assignment.
     */
    public static final long VISITE_NUM_TIME = 1 * 30 * 60 * 1000;

    public static final long MAX_IMAGE_SIZE = 3000000;
    /**
     * The L on the last factor makes the product long. 30 * 24 * 3600 is 2,592,000, and times 1000
     * gives 2,592,000,000 ms, which is above Integer.MAX_VALUE (2,147,483,647). Dropping the L
     * would overflow in int arithmetic before the result is widened.
     */
    public static final long ONE_MONTH = 30 * 24 * 3600 * 1000L;
    /**
     * 24 * 3600 * 1000 is 86,400,000 ms. The L keeps the whole product long, to match the field
     * type.
     */
    public static final long ONE_DAY = 24 * 3600 * 1000L;
    /**
     * 10 * 60 * 1000 = 600,000 ms.
     */
    public static final long TEN_MIN = 10 * 60 * 1000L;

    public static final String REFRESH_TIMELINE = "refresh_timeline_activity";
    public static final String REFRESH_BY_BBSTORY = "refresh_by_bbstory";
    public static final String REFRESH_FT_LIST = "refresh_ft_activity_list";

    private static Thread workerThread = null;
    private static Thread avatarUploadThread = null;

    public static final int COUNT_NEED_CHANGE_SIZE = 10;

    public static final String BABYINFO_GENDER_MALE = "m";
    public static final String BABYINFO_GENDER_FEMALE = "f";
    public static final String BABYINFO_GENDER_WEIZHI = "n";

    /**
     * The same span as ONE_DAY: 86,400,000 ms.
     */
    public static final long UPDATE_VERSION = 1 * 24 * 3600 * 1000L;

    /**
     * The long counterpart of the zero sentinels above, so long ids are compared against 0L.
     */
    public static final long INVALID_ID = 0L;

    /**
     * Not final, so it can be reassigned at run time, unlike the flags above. Code reading it sees
     * whatever value was last assigned.
     */
    public static int LOG_LEVEL = 4351;

    /**
     * Closes c and discards anything thrown, Errors included, so this call never fails. A null
     * argument does nothing. Callers cannot tell whether the close succeeded.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * Delegates to BTUriUtils, so the encoding rules and null handling are defined there.
     * paramURIDecode is the matching reverse call.
     */
    public static String paramURIEncode(String param) {
        return BTUriUtils.paramURIEncode(param);
    }

    public static String paramURIDecode(String param) {
        return BTUriUtils.paramURIDecode(param);
    }


}
